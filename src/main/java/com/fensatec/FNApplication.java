/*
 * Application entry point that performs one-time SDK setup: onCreate delegates to
 * onApplicationCreate, which loads the native OAID library outside overseas builds, registers the
 * device identifier library and then hands control to FNContext's initialisation.
 * attachBaseContext, which Android calls before onCreate, switches off push auto-init by
 * reflection unless the CGI prefix meta-data carries the domain suffix checked there.
 */
package com.fensatec;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.util.FNUtils;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;

import java.lang.reflect.Method;

public class FNApplication extends Application {
    private static boolean isApplicationOnCreateCalled = false;
    private static String Tag = "FNApplication";
    @Override
    public void onCreate() {
        Log.d("FNApplication", "onCreate");
        super.onCreate();
        onApplicationCreate(this);
    }

    /**
     * Being public and static, it can also be called from another Application class; the static
     * flag turns every later call, including the one from onCreate, into a no-op.
     */
    public static void onApplicationCreate(Application application) {
        if(isApplicationOnCreateCalled) return;
        isApplicationOnCreateCalled = true;
        Log.e(Tag, "FN application created");

        if(!FNUtils.IsOverseas(application)) {
            System.loadLibrary("msaoaidsec");
        }

        DeviceIdentifier.register(application);
        FNContext.getInstance().onLifecycleApplicationCreate(application);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);

        String cgi_prefix = FNUtils.getApplicationMetaData(context, "FN_CGI_PREFIX");
        Log.e(Tag, "attachBaseContext");
        // overseas builds leave XGPush untouched
        if (!TextUtils.isEmpty(cgi_prefix) && cgi_prefix.contains(".fensatec.com")) {
            Log.e(Tag, "attachBaseContext IsOverseas");
            return;
        }

        // disable XGPush auto init when the push SDK is present
        try {
            // Reflection avoids a compile-time dependency: if the class or its static setter is
            // absent, the exception is caught and logged and startup continues.
            Class<?> XGConfig = Class.forName("com.tencent.android.tpush.XGPushConfig");
            Method setAutoInit = XGConfig.getMethod("setAutoInit", boolean.class);
            setAutoInit.invoke(null, false);
            Log.d(Tag, "attachBaseContext XGPushConfig exist");
        } catch (Exception e) {
            Log.d(Tag, "attachBaseContext XGPushConfig not exist");
            e.printStackTrace();
        }

    }
}
