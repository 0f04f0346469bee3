package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.fensatec.FNApplication;
import com.fensatec.FNContext;
import com.fensatec.missions.FNMissions;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServerStub;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test against a freshly started app: Robolectric starts FNApplication from the
 * manifest, and the SDK's process-wide start is undone after each test so the next one starts
 * it again. The game's server stand-in runs once per JVM, reached through http.proxyHost.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so one server serves every test in the JVM. The proxy properties below are set only
     * once, for its port.
     */
    protected static GameServerStub server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new GameServerStub(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        // Cleared for each test, so the waits below cannot match messages or requests left by an
        // earlier test.
        UnityPlayer.messages.clear();
        server.received.clear();
    }

    @After
    public void resetProcess() throws Exception {
        stopSdk();
        FNMissions.isAccountFinished = false;
        PlayStore.reset();
    }

    /** Undoes the SDK's process-wide start, so that FNApplication.onApplicationCreate runs again. */
    public static void stopSdk() throws Exception {
        FNContext.destroyInstance();
        // The flag is a private static field, hence the reflection and the null target.
        Field started = FNApplication.class.getDeclaredField("isApplicationOnCreateCalled");
        started.setAccessible(true);
        started.setBoolean(null, false);
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Checked before idling, so a condition that never holds fails after about 10 s
            // instead of hanging.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Work posted to the main looper, such as billing callbacks, runs only when the looper
            // is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a Unity message starting with this prefix ("Native.OnSetupComplete(") and answers it. */
    public static String awaitMessage(String prefix) {
        await(prefix, () -> find(prefix) != null);
        return find(prefix);
    }

    private static String find(String prefix) {
        for (String m : UnityPlayer.messages) {
            if (m.startsWith(prefix)) {
                return m;
            }
        }
        return null;
    }

    /** Waits for the server to receive a post to this path, and answers the last one. */
    public static GameServerStub.Received awaitRequest(String path) {
        await("request " + path, () -> last(path) != null);
        return last(path);
    }

    /** Waits for a post to this path whose field has this value. */
    public static GameServerStub.Received awaitRequest(String path, String field, String value) {
        await("request " + path + " with " + field + "=" + value, () -> server.received.stream()
                .anyMatch(r -> r.path.equals(path) && value.equals(r.fields.get(field))));
        // Returns the oldest matching post, unlike the one-argument form, which returns the
        // newest.
        return server.received.stream().filter(r -> r.path.equals(path) && value.equals(r.fields.get(field))).findFirst().get();
    }

    public static GameServerStub.Received last(String path) {
        // Copied first, so posts that arrive during the scan cannot shift the indices.
        List<GameServerStub.Received> list = new ArrayList<>(server.received);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).path.equals(path)) {
                return list.get(i);
            }
        }
        return null;
    }
}
