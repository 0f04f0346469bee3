package com.fensatec.util.device_id.drm;

import android.media.MediaDrm;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Device id from the Widevine DRM unique id, hashed with the app id so that apps do not share it.
 */
public class DrmDevideId {
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /**
     * MD5 hex of the DRM id and appId; "" when the device has no Widevine DRM.
     */
    public static String getMd5DeviceId(String appId) {
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] id = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The DRM id goes in first, then appId. A null appId hashes the DRM id alone. The same
            // device and appId always give the same hash.
            md5.update(id);
            if (appId != null) {
                md5.update(appId.getBytes("UTF-8"));
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                // %02x keeps leading zeros, so the result is always 32 hex characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Throwable t) {
            return "";
        } finally {
            // Released in finally, so failure paths close the MediaDrm as well.
            if (mediaDrm != null) {
                mediaDrm.close();
            }
        }
    }
}
