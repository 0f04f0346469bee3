/*
 * On each connectivity broadcast, checks the active network and sends "true" or "false" to Unity's
 * Native.OnNetConnectionChanged. CheckNetConnection can also be called directly to push the
 * current state.
 */
package com.obdaren.baseapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

/**
 * Follows connectivity and Wi-Fi broadcasts and tells Unity whether the network is connected.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
	private static final String UNITY_OBJECT_NAME = "Native";
	private static final String UNITY_METHOD_NAME = "OnNetConnectionChanged";

	@Override
	public void onReceive(Context context, Intent intent) {
		CheckNetConnection(context);
	}

	// 把当前网络状态（"true"/"false"）发给 Unity
	public static void CheckNetConnection(Context context) {
		// String.valueOf turns the boolean into exactly "true" or "false", the text Unity
		// receives.
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_METHOD_NAME, String.valueOf(NetworkConnected(context)));
	}

	public static boolean NetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Having no connectivity service, or no active network, counts as disconnected.
		return info != null && info.isConnected();
	}
}
