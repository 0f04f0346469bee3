/*
 * Stand-in for the Unity engine's UnityPlayerActivity: a plain activity that, like Unity's, makes
 * itself UnityPlayer.currentActivity and takes a new intent as its own. No engine view is created.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
