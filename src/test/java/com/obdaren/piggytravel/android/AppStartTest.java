/*
 * Starts MainActivity through its full Robolectric lifecycle and checks what startup leaves
 * behind: a working key-value store, a network receiver, the messenger page id, a live handler
 * thread, the activity registered as FNContext's game activity, and an account request that
 * carries the app id. It then shows that connectivity broadcasts reach Unity only while the
 * activity lives.
 */
package com.obdaren.piggytravel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.fensatec.FNContext;
import com.unity3d.player.UnityPlayer;
import com.obdaren.facebookmessengerhelper.FacebookMessengerHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppTest;

public class AppStartTest extends AppTest {

    @Test
    public void startsApplicationThenMainActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        activity.saveKeySharedPreference("k", "v");
        assertEquals("v", activity.getKeySharedPreference("k"));
        assertNotNull(activity.netReceiver);
        assertEquals("YOUR_MESSENGER_PAGE_ID", FacebookMessengerHelper.getFacebookMessengerPageId());
        assertTrue(activity.handlerThread.isAlive());
        assertEquals(activity, FNContext.getInstance().getGameActivity());
        // the overseas start queries the account
        assertEquals("YOUR_FN_APP_ID", awaitRequest("/box/app/account").fields.get("appid"));

        // the network receiver follows broadcasts until the activity is destroyed
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitMessage("Native.OnNetConnectionChanged(");
        controller.pause().stop().destroy();
        // Clearing first means any message found afterwards came from the broadcast sent after
        // destroy.
        UnityPlayer.messages.clear();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers any pending broadcast, so an empty list shows the
        // receiver no longer hears broadcasts rather than being slow.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
