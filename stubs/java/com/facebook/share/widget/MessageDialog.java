/*
 * Stand-in for the Facebook SDK's MessageDialog (see com.facebook.CallbackManager). It shares by
 * starting Messenger (com.facebook.orca) for a result under its request code; the outcome comes
 * back through the activity's result and the CallbackManager.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {
    public static final String MESSENGER_PACKAGE = "com.facebook.orca";
    private static final int DEFAULT_REQUEST_CODE = 0xface + 1;

    private final Activity activity;
    private int requestCode = DEFAULT_REQUEST_CODE;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    /** True when Messenger is installed. */
    public static boolean canShow(Class<?> contentType) {
        Context context = ActivityThread.currentApplication();
        try {
            context.getPackageManager().getPackageInfo(MESSENGER_PACKAGE, 0);
            return ShareLinkContent.class.isAssignableFrom(contentType);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback, int requestCode) {
        this.requestCode = requestCode;
        registerCallback(callbackManager, callback);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(requestCode, callback);
    }

    public void show(ShareLinkContent content) {
        if (!canShow(ShareLinkContent.class)) {
            throw new FacebookException("Messenger is not installed");
        }
        // The link goes to Messenger as plain shared text; the SDK instead reaches Messenger
        // through its own platform intent and protocol.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(MESSENGER_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, content.toText());
        activity.startActivityForResult(intent, requestCode);
    }
}
