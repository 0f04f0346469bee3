/*
 * Stand-in for the Unity engine's UnityPlayerActivity: a plain activity that, like Unity's, makes
 * itself UnityPlayer.currentActivity. No engine view is created.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
