package testsupport;

import android.media.MediaDrm;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The test device's Widevine DRM: the JVM has no DRM, so this gives the device a fixed unique id.
 */
@Implements(MediaDrm.class)
public class ShadowMediaDrm {
    @Implementation
    protected void __constructor__(UUID uuid) {
    }

    /**
     * The same bytes for any property name, so every run sees one device id.
     */
    @Implementation
    protected byte[] getPropertyByteArray(String name) {
        return "test-device-widevine-id".getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected void close() {
    }
}
