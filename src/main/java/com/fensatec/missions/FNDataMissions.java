/*
 * Queues analytics reports as HTTP POST missions and sends them one by one on a single background
 * runner thread. Each add method enqueues an anonymous SendHttpRequestMission and calls runRunner,
 * which starts the thread on the first call only. To perform a mission, the runner builds a common
 * parameter map from device, user, role and attribution state, and the mission adds its event
 * fields. The map is posted as a URL-encoded form with up to five timed attempts, and the outcome
 * goes to onResult. Parameters are gathered at send time on the runner thread, so they reflect
 * shared state at that moment, not when the mission was queued.
 */
package com.fensatec.missions;

import android.os.Build;
import android.util.Log;

import com.fensatec.FNAdjustInfo;
import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.FNOnlineTimer;
import com.fensatec.analysis.FNActInfo;
import com.fensatec.data.FNAdjustData;
import com.fensatec.data.FNPayData;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.device_id.oaid.OaidV2Helper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

public class FNDataMissions {
    private static String Tag = FNDataMissions.class.getSimpleName();
    /**
     * Shared with the runner, which always takes from the front. addToQueue pushes to the front,
     * so its mission jumps ahead of pending work; the report methods append to the back and keep
     * their order.
     */
    static BlockingDeque<FNDataMissions.IMission> queue = new LinkedBlockingDeque<>();
    static FNDataMissionRunner runner = new FNDataMissionRunner(queue);

    /**
     * Guarded by the synchronized runRunner. Thread.start may be called only once, and this flag
     * prevents a second start.
     */
    static boolean isRunnerRuned = false;

    public static boolean isAccountRequestFinished = false;

    public static String xgToken;
    public static boolean isAccountFinished;


    /**
     * Called after every enqueue. The first call starts the runner, and later calls return at
     * once.
     */
    static synchronized void runRunner() {
        if (isRunnerRuned) {
            return;
        }

        isRunnerRuned = true;
        runner.start();
    }

    public static void addToQueue(FNDataMissions.IMission m) {
        Log.d(Tag, "add mission");
        queue.addFirst(m);
        runRunner();
    }


    public static void addRegisterReportMission(String uid) {
        // Set before queuing because the base map reads FnUid when the mission runs. A later call
        // with another uid changes it for any report still waiting in the queue.
        FNUserinfo.getInstance().FnUid = uid;

        // With the two-argument constructor, the address becomes the FN_CGI_PREFIX value plus
        // "/box/stats_sdk_new", with up to five attempts.
        FNDataMissions.queue.addLast(new FNDataMissions.SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("evt", "t_register");
                map.put("sex", "");
                map.put("tel", "");
                // Read when the mission runs, so it reflects the login type current at send time.
                map.put("login_type", FNUserinfo.getInstance().LoginType + "");
                Log.d(Tag, "run PlayerLevelReportMission");
            }
        });

        runRunner();
    }

    public static void addReportLoginMission(String uid, long registerTime, boolean isNewUser) {
        FNUserinfo.getInstance().FnUid = uid;
        FNDataMissions.queue.addLast(new FNDataMissions.SendHttpRequestMission("/app/v1/login", 5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("sex", "");
                map.put("tel", "");
                // isNewUser and registerTime are captured at enqueue time, unlike the base
                // parameters, which are read at send time.
                map.put("report_mod_new_user", isNewUser ? "1" : "0");
                map.put("report_mod_reg_time", registerTime + "");
                // Fixed to 8 here, while several other reports send FNUserinfo's current
                // LoginType.
                map.put("login_type", "8");
                Log.d(Tag, "run ReportLoginMission");
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                if (isSuccess) {
                    try {
                        Log.d(Tag, "[FN][HTTP]report login json:" + responseText);
                        JSONObject data = new JSONObject(responseText);
                        // getInt throws when ret is missing or not numeric. The catch below logs
                        // that, and the timer is not started.
                        int ret = data.getInt("ret");
                        // Only ret 0 starts the online timer. An HTTP 200 with any other ret, or a
                        // failed request, does not start it.
                        if (ret == 0) {
                            FNContext.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted to the UI thread because this callback runs on the
                                    // runner thread.
                                    FNOnlineTimer.start(FNOnlineTimer.durationPeroid, FNUserinfo.getInstance().LoginType);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.d(Tag, e.toString());
                    }
                }
            }
        });

        FNDataMissions.runRunner();
    }

    public static void addOpenIdReportMission(String uid, String sex, String tel, String profile_photo) {
        // cp_uid comes from the uid argument. fn_uid in the base map holds whatever FnUid is at
        // send time, because this method does not set it.
        FNDataMissions.queue.addLast(new FNDataMissions.SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("evt", "t_login");
                map.put("cp_uid", uid);
                map.put("sex", sex);
                map.put("tel", tel);
                map.put("login_type", FNUserinfo.getInstance().LoginType + "");
                Log.d(Tag, "run addOpenIdReportMission============================");
            }
        });
        FNDataMissions.runRunner();
    }

    public static void addOnlineReportMission(long onlineTime, int loginType) {
        FNDataMissions.queue.addLast(new FNDataMissions.SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                // 90500 ms gives 90 seconds.
                int onlineTimeInSeconds = (int) (onlineTime / 1000);
                map.put("evt", "t_online");
                String applicationMetaData = FNUtils.getApplicationMetaData("FN_APP_ID");
                // this app reports milliseconds, all others seconds
                if (applicationMetaData.equals("YOUR_FN_APP_ID")) {
                    map.put("online_time", onlineTime + "");
                } else {
                    map.put("online_time", Integer.toString(onlineTimeInSeconds));
                }
                // loginType comes from the caller, not from FNUserinfo as in the register and pay
                // reports.
                map.put("login_type", loginType + "");
                // Logs both units. The broadcast that follows runs while parameters are prepared,
                // before the POST, so listeners get the seconds value even if every attempt then
                // fails.
                Log.d(Tag, "run addOnlineReportMission:" + onlineTimeInSeconds + ",onlineTime:" + onlineTime);
                //上传在线时长位秒
                FNLifecycleBroadcast.getInstance().onReportOnlineTime(onlineTimeInSeconds);
            }
        });

        FNDataMissions.runRunner();
    }

    public static void addLevelReportMission(int level) {
        // Carries only evt and level beyond the base map.
        FNDataMissions.queue.addLast(new FNDataMissions.SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("evt", "t_levelup");
                map.put("level", "" + level);
                Log.d(Tag, "run PlayerLevelReportMission");
            }
        });

        FNDataMissions.runRunner();
    }

    public static void addLoginStepMission(int step) {
        FNDataMissions.queue.addLast(new FNDataMissions.SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("evt", "t_login_step");
                map.put("step", step + "");
                // old_user is the inverse of IsNewUser ("1" for a returning user), while
                // new_device follows IsNewDevice directly. Both flags are read at send time.
                map.put("old_user", (FNUserinfo.getInstance().IsNewUser ? "0" : "1"));
                map.put("new_device", (FNUserinfo.getInstance().IsNewDevice ? "1" : "0"));
                Log.d(Tag, "run addDrainEventReportMission");
            }
        });

        FNDataMissions.runRunner();
    }

    public static void addADReportMission(String sceneId, String adType, int ADStep, int result, String ADChannel, float income) {
        FNDataMissions.queue.addLast(new FNDataMissions.SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("evt", "t_advert_action");
                map.put("scene_id", sceneId);
                map.put("ad_type", adType);
                map.put("advert_step", "" + ADStep);
                map.put("result", "" + result);
                map.put("advert_channel", ADChannel);
                // income is a float, so string concatenation gives its Java text form; for
                // example, 0.5f is sent as "0.5".
                map.put("income", income + "");

                Log.d(Tag, "run addADReportMission");
            }
        });
        FNDataMissions.runRunner();
    }


    public static void addPayReportMission(FNPayData payData) {
        Log.d(Tag, "addPayReportMission run addPayReportMission");
        FNDataMissions.queue.addLast(new FNDataMissions.SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("evt", "t_pay_flow");
                // Each getter is read at send time. Null strings are dropped from the form by
                // encodePostParam rather than sent empty.
                map.put("order_id", payData.getOrderId());
                map.put("third_order_id", payData.getThirdOrderId());
                map.put("pay_option", payData.getPayOption());
                map.put("product_id", payData.getProductId());
                map.put("product_name", payData.getProductName());
                map.put("product_cnt", "" + payData.getProductCount());
                map.put("scene_id", "" + payData.getScene());
                map.put("pay_amt", "" + payData.getPayAmount());
                map.put("original_pay_amt", "" + payData.getPayAmount());
                map.put("login_type", FNUserinfo.getInstance().LoginType + "");
                Log.d("[FN][HTTP]payReport ", map.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                // super.onResult logs the outcome first. This override only logs the response body
                // again on success.
                super.onResult(isSuccess, responseText);
                if (isSuccess) {
                    try {
                        Log.d("[FN][HTTP]payReport", responseText);
                    } catch (Throwable thr) {
                        Log.d("FNMission", thr.getMessage(), thr);
                    }
                }
            }
        });

        FNDataMissions.runRunner();
    }

    public static void addBehaviorReportMission(FNActInfo actinfo) {
        Log.d(Tag, "addPayReportMission run addPayReportMission");
        FNDataMissions.queue.addLast(new FNDataMissions.SendHttpRequestMission("/stats/report/game_activity", 5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("evt", "t_activity");
                // Seconds since the epoch, matching the ts base field.
                map.put("event_time", String.valueOf(System.currentTimeMillis() / 1000L));
                map.put("scene", actinfo.Scene);
                map.put("activity_id", actinfo.ActivityId);
                map.put("activity_action", actinfo.Action);
                // progress carries the new-device flag and activity_rank the inverse of the
                // new-user flag, in the same encodings as the login-step report.
                map.put("progress", (FNUserinfo.getInstance().IsNewDevice ? "1" : "0"));
                map.put("activity_rank", (FNUserinfo.getInstance().IsNewUser ? "0" : "1"));
                //固定字段
                FNRoleinfo roleinfo = FNUserinfo.getRoleinfo();
                map.put("role_id", roleinfo.RoleIdStr);
                map.put("role_name", roleinfo.Name);
                map.put("zone_id", String.valueOf(roleinfo.ZoneId));
                map.put("login_type", FNUserinfo.getInstance().LoginType + "");
                Log.d("[FN][HTTP]payReport ", map.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                if (isSuccess) {
                    try {
                        Log.d("[FN][HTTP]payReport", responseText);
                    } catch (Throwable thr) {
                        Log.d("FNMission", thr.getMessage(), thr);
                    }
                }
            }
        });

        FNDataMissions.runRunner();
    }

    /**
     * Builds a new map on each call, so missions can add or overwrite keys freely. Entries whose
     * source is null stay null in the map and are then skipped by encodePostParam.
     */
    public static Map<String, String> createBaseParaMap() {
        Map<String, String> home = new HashMap<>();
        home.put("tz", FNUtils.getTimeZone());
        // Integer division drops the milliseconds; for example, 12345 ms gives 12.
        home.put("ts", String.valueOf(System.currentTimeMillis() / 1000L));
        home.put("os", "android");
        home.put("os_v", "" + Build.VERSION.SDK_INT);
        home.put("model", Build.MODEL.trim());
        home.put("fndid", FNUserinfo.getInstance().FnDeviceId);
        home.put("manufacturer", Build.MANUFACTURER);
        home.put("version", FNUtils.getAppVersionName());
        home.put("sdkVersion", FNUtils.getApplicationMetaData("FN_VERSION"));
        home.put("networkType", FNUtils.getNetworkType());
        home.put("lang", FNUtils.getLang());
        home.put("fn_uid", FNUserinfo.getInstance().FnUid);
        home.put("token", FNUserinfo.getInstance().Token);
        home.put("appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
        // appid and mappid both carry the FN_APP_ID metadata value.
        home.put("mappid", FNUtils.getApplicationMetaData("FN_APP_ID"));
        home.put("zone_id", FNUserinfo.getRoleinfo().ZoneId + "");
        home.put("role_id", FNUserinfo.getRoleinfo().RoleIdStr);
        home.put("union_id", FNUserinfo.getInstance().UnionId);
        home.put("is_gs", "0");
        home.put("ad_channel", FNAdjustData.adChannel);
        home.put("ad_account_id", FNAdjustData.adAccountId);
        home.put("ad_id", FNAdjustData.adId);
        home.put("creative_id", FNAdjustData.creativeId);
        home.put("ad_material_id", FNAdjustData.adMaterialId);
        home.put("gamePlatform", "APP");
        home.put("adjust_id", FNAdjustInfo.adjustId);
        home.put("mac1", FNContext.MAC1);
        home.put("mac2", FNContext.MAC2);


        // Fetched through the helper on every call of this method.
        String oaId = OaidV2Helper.getOaid();
        home.put("oaid", oaId);

        return home;
    }

    /**
     * Implemented by each queued report. The runner calls perform once and ignores the returned
     * success flag.
     */
    public interface IMission {
        boolean perform();
    }


    /**
     * Template for one report: perform builds the parameters, posts them with retries, and calls
     * onResult once after the attempts end.
     */
    public abstract static class SendHttpRequestMission implements FNDataMissions.IMission {
        // connect/read timeout in seconds per attempt; later attempts use 5
        private static final int[] ConnectionTimeoutConfigs = new int[]{2, 3, 4, 5};

        private String urlString;
        /**
         * Number of POST attempts. A value of 0 means no request is made, and onResult receives
         * false and null.
         */
        private int maxRetryTimes;

        public SendHttpRequestMission(String urlString, int maxRetryTimes) {
            // Example: "/stats_sdk_new" becomes the FN_CGI_PREFIX metadata value followed by
            // "/box/stats_sdk_new".
            this.urlString = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/box" + urlString;
            this.maxRetryTimes = maxRetryTimes;
        }

        public SendHttpRequestMission(String urlString) {
            // Inserts "/" itself, so a path without a leading slash yields the prefix, "/", then
            // the path, with no "/box" segment.
            this.urlString = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/" + urlString;
            this.maxRetryTimes = 5;
        }

        public SendHttpRequestMission(String subUrl, String url) {
            // Uses a fixed base address instead of the FN_CGI_PREFIX metadata, always with five
            // attempts.
            this.urlString = "https://distribution-beta.example/" + subUrl;
            this.maxRetryTimes = 5;
        }
        protected abstract void onPrepareParam(Map<String, String> param);

        /**
         * The overrides in this file call super first to keep this log line.
         */
        protected void onResult(boolean isSuccess, String responseText) {
            Log.d("[FN][HTTP]", "isSuccess:" + isSuccess + " responseText:" + responseText);
        }

        @Override
        public boolean perform() {
            // Built here on the runner thread, just before sending, then handed to the subclass,
            // which may add or replace keys.
            Map<String, String> param = FNDataMissions.createBaseParaMap();
            onPrepareParam(param);

            Log.d("[FN][HTTP]", param.toString());
            Log.d("[FN][HTTP]", "post -> " + this.urlString);

            boolean isSuccess = false;
            String responseText = null;
            // Each pass opens a new connection. The loop ends early only on HTTP 200, so non-200
            // codes and exceptions both use up an attempt.
            for (int i = 0; i < this.maxRetryTimes; ++i) {
                try {
                    URL url = new URL(this.urlString);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    // Attempt timeouts in ms are 2000, 3000, 4000, 5000, then 5000 for every
                    // further attempt, for both connecting and reading.
                    conn.setConnectTimeout(1000 * (i < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[i] : 5));
                    conn.setReadTimeout(1000 * (i < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[i] : 5));
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Cache-Control", "no-cache");
                    conn.setInstanceFollowRedirects(true);
                    OutputStream outputStream = conn.getOutputStream();
                    // encodePostParam runs inside the try, so an encoding failure is caught below
                    // and counted as a failed attempt.
                    outputStream.write(this.encodePostParam(param));
                    outputStream.flush();
                    int statusCode = conn.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        StringBuffer sb = new StringBuffer();
                        String str;
                        // Lines are joined without their line breaks and decoded with the platform
                        // default charset.
                        BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                        while (null != (str = buffer.readLine())) {
                            sb.append(str);
                        }
                        responseText = sb.toString();
                        isSuccess = true;
                        Log.d("[FN][HTTP][Response]", "received: " + responseText);
                    } else {
                        Log.d("[FN][HTTP]", "http request status code: " + statusCode);
                    }
                    conn.disconnect();
                    if (isSuccess) {
                        break;
                    }
                } catch (Exception e) {
                    Log.d("[FN][HTTP]", e.getMessage(), e);
                }
            }

            // Called after the loop. responseText stays null unless some attempt got HTTP 200.
            this.onResult(isSuccess, responseText);

            return isSuccess;
        }

        /**
         * Keys come from a HashMap, so pair order is unspecified. Null keys and values are
         * skipped.
         */
        private byte[] encodePostParam(Map<String, String> param) {
            try {
                StringBuilder builder = new StringBuilder();

                Iterator<String> set = param.keySet().iterator();
                while (set.hasNext()) {
                    String key = set.next();
                    if (key == null)
                        continue;

                    String value = param.get(key);
                    if (value == null)
                        continue;
                    // The separator goes only between pairs, so {a=1, b=x y} encodes as a=1&b=x+y,
                    // or as b=x+y&a=1, since the order is not fixed.
                    if (builder.length() > 0) {
                        builder.append("&");
                    }
                    builder.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
                }

                String urlParam = builder.toString();
                Log.d("[FN][HTTP]", "post params: " + urlParam);
                return urlParam.getBytes("UTF-8");
            } catch (Throwable thr) {
                // Checked encoding errors are rethrown unchecked, and the catch in perform treats
                // them as a failed attempt.
                throw new RuntimeException(thr);
            }
        }
    }
}
