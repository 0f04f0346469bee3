/*
 * Copies text to the system clipboard and reads it back for the game. Writing uses the context
 * passed in. Reading uses UnityPlayer.currentActivity, so it only works once Unity has set that
 * activity.
 */
package com.obdaren.baseapp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

// 剪切板读写
public class ClipboardTools {

	public static void copyTextToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the whole primary clip with one plain-text item.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/**
	 * Reads through Unity's current activity; "" when the clipboard holds no text.
	 */
	public static String getTextFromClipboard() {
		ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = clipboard.getPrimaryClip();
		// The checks run in this order so getItemAt(0) is only called when an item exists. A clip
		// whose first item has no text, such as one that holds only a URI, also gives "".
		if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
			return "";
		}
		return clip.getItemAt(0).getText().toString();
	}
}
