package com.fensatec.util.device_id.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.fensatec.util.MKUtil;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;

/**
 * Looks up the advertising ids and caches them in MKUtil; the static getters read the cache.
 */
public class OaidV2Helper {
    public interface AppIdsUpdater {
        void onIdsValid();
    }

    /**
     * The vendor certificate asset; when the app ships it, the certified lookup reports the ids.
     */
    public static final String ASSET_FILE_NAME_CERT = "oaid_cert.pem";

    private final AppIdsUpdater updater;

    /**
     * updater may be null; the callbacks check for that.
     */
    public OaidV2Helper(AppIdsUpdater updater) {
        this.updater = updater;
    }

    /**
     * Asks the device for its OAID; a found id is cached, and the updater hears of every answer.
     */
    public void getDeviceIds(Context context) {
        DeviceID.getOAID(context, new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                // An empty result leaves any earlier cached OAID in place.
                if (!TextUtils.isEmpty(result)) {
                    MKUtil.encode("oaid", result);
                }
                // Called on success and on error alike. onIdsValid means the lookup finished, not
                // that an id was found.
                if (updater != null) {
                    updater.onIdsValid();
                }
            }

            @Override
            public void onOAIDGetError(Exception error) {
                if (updater != null) {
                    updater.onIdsValid();
                }
            }
        });
    }

    /**
     * Gives "" when no OAID has ever been cached.
     */
    public static String getOaid() {
        return MKUtil.decodeString("oaid");
    }

    public static String getVaid() {
        return MKUtil.decodeString("vaid");
    }

    public static String getAaid() {
        return MKUtil.decodeString("aaid");
    }
}
