package com.obdaren.piggytravel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fensatec.FNContext;
import com.obdaren.facebookmessengerhelper.FacebookMessengerHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTest;

public class AppStartTest extends AppTest {

    @Test
    public void startsApplicationThenMainActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.saveKeySharedPreference("k", "v");
        assertEquals("v", activity.getKeySharedPreference("k"));
        assertNotNull(activity.netReceiver);
        assertEquals("YOUR_MESSENGER_PAGE_ID", FacebookMessengerHelper.getFacebookMessengerPageId());
        assertTrue(activity.handlerThread.isAlive());
        assertEquals(activity, FNContext.getInstance().getGameActivity());
        // the overseas start queries the account
        assertEquals("YOUR_FN_APP_ID", awaitRequest("/box/app/account").fields.get("appid"));
    }
}
