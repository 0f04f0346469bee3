/*
 * Runs the nested Robolectric class Game through JUnitCore from main, printing each failure's
 * trace and exiting 0 on success or 1 otherwise. Game starts a local server stub and routes JDK
 * HTTP traffic to it as a proxy. It registers two store products, builds MainActivity, then makes
 * a series of activity calls. After each call, waitFor polls until the matching Unity message
 * (checked by sent against UnityPlayer.messages) or server request shows up. The static server
 * field is shared by the test and the lambdas; waitFor pumps the main looper so work the app posts
 * there actually runs.
 */
package com.obdaren.piggytravel.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.fensatec.FNSdk;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServerStub;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: Android (Robolectric, from the manifest) starts FNApplication and then
 * MainActivity, with the game's server stand-in running; this class then plays Unity's side and
 * makes a handful of the calls that Unity's scripts make. Each UnitySendMessage is printed as
 * "[Unity] ..." and each request the server receives as "[server] ...". It is not a test.
 */
public class UnityExample {
    /**
     * Assigned at the start of play, before any waitFor lambda reads it; it is static so the
     * nested test class and its lambdas can reach it.
     */
    static GameServerStub server;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Game.class);
        result.getFailures().forEach(f -> System.out.println("[example] failed: " + f.getTrace()));
        // The exit code gives the outcome to whatever launched the example: 0 only when every step
        // passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline of 15 seconds; after it the condition's name goes into the
        // exception message.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no " + what);
            }
            // Robolectric's main looper does not run on its own, so idling it here runs callbacks
            // the app posted to the main thread. Without this, the Unity messages those callbacks
            // send would never appear and the wait would time out.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static boolean sent(String prefix) {
        return UnityPlayer.messages.stream().anyMatch(m -> m.startsWith(prefix));
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Game {
        @Test
        public void play() throws Exception {
            // Port 0 lets the stub take any free port, which port() then reports for the proxy
            // settings.
            server = new GameServerStub(0);
            // With these JDK proxy properties, plain HTTP requests made through the JDK's URL
            // connections go to the stub, whatever host they name.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            System.out.println("[example] game server stand-in on 127.0.0.1:" + server.port());
            // what the store sells
            PlayStore.addProduct("gems_10", BillingClient.ProductType.INAPP, "10 gems", 22000000000L, "VND");
            PlayStore.addProduct("vip_month", BillingClient.ProductType.SUBS, "VIP month", 99000000000L, "VND");

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Application startup sends this account request without any Unity call; waiting for
            // it means the calls below only begin once startup has reached the stub.
            waitFor("account query", () -> server.received.stream().anyMatch(r -> r.path.equals("/box/app/account")));

            System.out.println("[example] Unity: init(false), setup(), loadProductList(\"gems_10,vip_month\")");
            activity.init(false);
            activity.setup();
            activity.loadProductList("gems_10,vip_month");
            // The prefix includes "(" so that only this exact Unity method counts, not others
            // whose names start the same way.
            waitFor("product list", () -> sent("Native.OnProductInfoBack("));

            System.out.println("[example] Unity: saveKeySharedPreference(\"lastStage\", \"7\")");
            activity.saveKeySharedPreference("lastStage", "7");
            System.out.println("[example] Unity: getKeySharedPreference(\"lastStage\") -> " + activity.getKeySharedPreference("lastStage"));

            System.out.println("[example] Unity: checkConsentStatus()");
            activity.checkConsentStatus();
            waitFor("consent status", () -> sent("Native.CMPConsentStatus("));

            System.out.println("[example] game: FNSdk.onLevelUp(5)");
            FNSdk.onLevelUp(5);
            waitFor("level report", () -> server.received.stream().anyMatch(r -> "t_levelup".equals(r.fields.get("evt"))));
            // Stopped only after the last wait, because every waitFor above may still read
            // server.received.
            server.stop();
        }
    }
}
