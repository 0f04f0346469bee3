/*
 * Stand-in for the Unity engine's UnityPlayer (a whole engine is not rebuilt here). It carries the
 * Android side's answers: each UnitySendMessage is printed and kept in `messages` for the caller
 * that plays Unity's side.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, as "object.method(message)", oldest first. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        messages.add(line);
        System.out.println("[Unity] " + line);
    }
}
