/*
 * Queues server requests, called missions here, on one shared deque and starts a single background
 * runner to work through them. Most public methods wrap an anonymous SendHttpRequestMission. Its
 * onPrepareParam adds request-specific fields to the common map that createBaseParaMap builds. Its
 * onResult parses the reply, updates shared SDK state such as FNUserinfo, GameConf or
 * FNAdjustData, and passes a result to a handler. Some requests go to the head of the deque
 * through addFirst or offerFirst, the others to the tail through addLast. perform posts the map
 * form-encoded with retries, then reports the outcome through onOverCount and onResult, in that
 * order.
 */
package com.fensatec.missions;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.FNAdjustInfo;
import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.FNMsgCheck;
import com.fensatec.FNOnlineTimer;
import com.fensatec.FNSdk;
import com.fensatec.analysis.FNActInfo;
import com.fensatec.conf.GameConf;
import com.fensatec.data.FNAdjustData;
import com.fensatec.pay.FNRfm;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.Jsonutil.JsonMap;
import com.fensatec.util.MKUtil;
import com.fensatec.util.device_id.oaid.OaidV2Helper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FNMissions
{
	private static String Tag = "FNMissions";
	/**
	 * Shared by every mission method and handed to the runner when the class loads. Missions added
	 * with addFirst or offerFirst sit ahead of everything already queued, while addLast missions
	 * wait behind it. LinkedBlockingDeque built without a capacity is bounded only by
	 * Integer.MAX_VALUE, so the add and offer calls here do not fail for lack of room.
	 */
	static BlockingDeque<IMission> queue = new LinkedBlockingDeque<IMission>();
	/**
	 * Built once around the shared deque; runRunner is the only place that starts it.
	 */
	static FNMissionRunner runner = new FNMissionRunner(queue);
	/**
	 * Read and written only inside the synchronized runRunner, so runner.start is reached at most
	 * once for the life of the process even when several threads enqueue at the same time.
	 */
	static boolean isRunnerRuned = false;
	/**
	 * True while an account query is queued or has succeeded. addQueryAccountInfoMission returns
	 * early while it is set. The account mission clears it again when its request fails, the reply
	 * has a non-zero ret, or applying the reply throws.
	 */
	public static boolean isAccountFinished;
	/**
	 * Becomes true only after an account reply with ret 0 has been applied to FNUserinfo and
	 * GameConf; nothing in this class resets it.
	 */
	public static boolean isAccountRequestFinished = false;
	/**
	 * Lets addAppLoadTimeReportMission queue its report only once per process.
	 */
	private static boolean isDurationReported = false;
	/**
	 * Called after every enqueue. The first call starts the runner, and later calls only log and
	 * return. Missions added before that first call stay in the deque until the runner starts.
	 */
	static synchronized void runRunner() 
	{
	    Log.d(Tag, "isRunnerRuned+"+isRunnerRuned);
		if(isRunnerRuned)return;
		isRunnerRuned = true;
		runner.start();
	}
	/**
	 * Push token that several missions send as xg_token. It is read when a mission prepares its
	 * parameters, not when the mission is queued, so a value set after queueing still goes out.
	 * While it is null, encodePostParam leaves the field out of the body.
	 */
	public static String xgToken;
	/**
	 * Puts a mission the caller has built at the head of the deque, then makes sure the runner is
	 * started.
	 */
	public static void addToQueue(IMission mission) {
		Log.d(Tag, "add mission");
        queue.addFirst(mission);
        runRunner();
    }

    /**
     * Queues an open-id report at the head of the deque. The four arguments appear only in the
     * log. The request itself sends FnUid from FNUserinfo as open_id, read when the mission runs.
     */
    public static void addPlayerUIDReportMission(String openid,int zoneid, int rid, boolean isgs)
    {
        Log.d(Tag,"addPlayerUIDReportMission:{"+"openid:"+openid +",zondid:"+zoneid+",rid:"+rid +",isgs"+isgs+"}");
        queue.addFirst(new SendHttpRequestMission("/stats_sdk_new",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("report_type", "openId");
                map.put("type", "1");
                map.put("sub_type", "3");
                map.put("open_id", FNUserinfo.getInstance().FnUid);
                // A null xgToken means the field is omitted from the form body rather than sent
                // empty.
                map.put("xg_token", xgToken);
                Log.d("FNMission", "run PlayerUIDReportMission");
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText)
            {
                Log.d(Tag,"PlayerUIDReportMission onResult:"+isSuccess+","+responseText);
                super.onResult(isSuccess, responseText);
            }
        });
        runRunner();
    }

    /**
     * Only the first call in the process queues a report. The flag is set before the request runs,
     * so a send that fails is not retried by a later call.
     */
    public static void addAppLoadTimeReportMission(final long duration) {
        if (isDurationReported) {
            return;
        }

        isDurationReported = true;
        queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("report_type", "loadtime");
                map.put("type", "15");
                map.put("sub_type", "1");
                // duration goes out unchanged as decimal text; for example 1500 becomes "1500".
                map.put("value", String.valueOf(duration));
                Log.d(Tag, "run AppLoadTimeReportMission:" + duration);
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText)
            {
                Log.d(Tag,"AppLoadTimeReportMission onResult:"+isSuccess+","+responseText);
                super.onResult(isSuccess, responseText);
            }
        });
        runRunner();
    }

    /**
     * Sends caller-supplied data to the given path, which is appended after the /box prefix,
     * together with login and role context read when the mission runs.
     */
    public static void reportActivityBehavior(final JSONObject data, String url) {
        queue.addLast(new SendHttpRequestMission(url,5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("login_type", String.valueOf(FNUserinfo.getInstance().LoginType));
                // Seconds since the epoch by integer division; for example 1700000000123 ms
                // becomes 1700000000.
                map.put("event_time", String.valueOf(new Date().getTime() / 1000));
                map.put("is_gs", FNUserinfo.getRoleinfo().IsGs ? "1" : "0");
                map.put("gamePlatform", "APP");

                // The base map's open_id holds FnUid. When no Openid is known, this replaces it
                // with the device id.
                if (TextUtils.isEmpty(FNUserinfo.getInstance().Openid)) {
                    map.put("open_id", FNUserinfo.getInstance().FnDeviceId);
                }

                Log.d(Tag, "reportActivityBehavior:" + map);

                // The entries of data are copied last, so a key that data shares with the base or
                // context fields wins. The try encloses the whole loop, so a JSONException stops
                // copying at that key and the remaining keys are not sent.
                Iterator<String> it = data.keys();
                try {
                    while(it.hasNext()){
                        String key = it.next();
                        String val = data.getString(key);
                        map.put(key, val);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("reportActivityBehavior", "" + responseText);
            }
        });
        runRunner();
    }

    /**
     * Asks the server for ad attribution and, when the reply's ret is 0, stores the returned
     * fields in the static FNAdjustData fields for later use.
     */
    public static void addSyncAdjustMission() {
        queue.addLast(new SendHttpRequestMission("/app/adjust/sync",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("hash", "");
                // Read from MKUtil storage under the key GpsAdid when the mission runs; a null
                // result is left out of the form body.
                String gpsadid = MKUtil.decodeString("GpsAdid");
                map.put("gpsAdid", gpsadid);
                map.put("fireAdid", "");
                map.put("idfv", "");
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText)
            {
                super.onResult(isSuccess, responseText);
                // The reply is parsed here even when isSuccess is false, in which case
                // responseText is null.
                JsonMap map = JsonMap.parse(responseText);
                if (map.getInt("ret") == 0) {
                    map = map.getJsonMap("data");
                    FNAdjustData.adChannel = map.getString("ad_channel");
                    FNAdjustData.adAccountId = map.getString("ad_account_id");
                    FNAdjustData.adId = map.getString("ad_id");
                    FNAdjustData.creativeId = map.getString("creative_id");
                    FNAdjustData.adMaterialId = map.getString("ad_material_id");
                    Log.d(Tag, "[HTTP]adChannel=" + map.getString("adChannel"));
                }
            }
        });
        runRunner();
    }

    /**
     * Reports play time to the stats endpoint in whole seconds and tells the lifecycle broadcast
     * the same value.
     */
    public static void addEventReportGameTime(final long duration) {
        queue.addLast(new SendHttpRequestMission("/stats_sdk_new",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                // The cast applies to duration before the division, which then truncates; for
                // example 65432 ms becomes 65.
                int value = (int)duration / 1000;
                map.put("report_type", "duration");
                map.put("type", "1");
                map.put("sub_type", "12");
                map.put("value", String.valueOf(value));
                Log.d(Tag, "run addEventReportGameTime:" + duration);
                // The broadcast fires when the runner prepares this mission, before the request is
                // sent and whatever its outcome, not when the mission is queued.
                FNLifecycleBroadcast.getInstance().onReportOnlineTime(value);
            }
        });
        runRunner();
    }

    /**
     * Sends the player level as the extra field; nothing is done with the reply beyond the default
     * log.
     */
    public static void addPlayerLevelReportMission(final int level) {
        queue.addLast(new SendHttpRequestMission("/stats_sdk_new",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("report_type", "normal");
                map.put("type", "16");
                map.put("sub_type", "1");
                map.put("extra", String.valueOf(level));
                Log.d(Tag, "run PlayerLevelReportMission");
            }
        });
        runRunner();
    }

    /**
     * Sends an analytics event whose sub_type is chosen by the caller.
     */
    public static void addEventReportMission(final String subType) {
        queue.addLast(new SendHttpRequestMission("/stats_sdk_new",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("report_type", "analytics");
                map.put("type", "10");
                // Both flags are read when the mission runs. IsReportedOpenid is filled by a
                // successful account reply, so an event sent earlier carries whatever value was
                // present before that reply.
                map.put("extra", FNUserinfo.getInstance().IsReportedOpenid ? "1" : "0");
                map.put("uuid", FNUserinfo.getInstance().IsNewDevice ? "1" : "0");
                map.put("sub_type", subType);
                Log.d(Tag, "run EventReportMission:" + map);
            }
        });
        runRunner();
    }

    /**
     * Reports that a rewarded-video button was shown for the given scene.
     */
    public static void addAdVideoButtonShowReportMission(final String scene) {
        queue.addLast(new SendHttpRequestMission("/stats_sdk_new",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("report_type", "normal");
                map.put("video_sence", scene);
                map.put("type", "5");
                map.put("sub_type", "6");
                Log.d(Tag, "run AdVideoButtonShowReportMission");
            }

        });
        runRunner();
    }

    /**
     * Start and complete reports share type 2 and differ only in sub_type: 4 here, 6 in the
     * complete report.
     */
    public static void addAdVideoPlayStartReportMission(final String scene, final String advId, final int adMoney,final String platform) {
        queue.addLast(new SendHttpRequestMission("/stats_sdk_new",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("report_type", "normal");
                map.put("video_sence", scene);
                map.put("type", "2");
                map.put("sub_type", "4");
                map.put("extra", advId);
                // The concatenation turns the int into decimal text; for example 30 becomes "30".
                map.put("value", ""+adMoney);
                map.put("uuid",platform);
                Log.d(Tag, "run AdVideoPlayStartReportMission");
            }

        });
        runRunner();
    }

    /**
     * Same fields as the start report with sub_type 6, marking that the video played to the end.
     */
    public static void addAdVideoPlayCompleteReportMission(final String scene, final String advId, final int adMoney,final String platform) {
        queue.addLast(new SendHttpRequestMission("/stats_sdk_new",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("report_type", "normal");
                map.put("video_sence", scene);
                map.put("type", "2");
                map.put("sub_type", "6");
                map.put("extra", advId);
                map.put("value", ""+adMoney);
                map.put("uuid",platform);
                Log.d(Tag, "run AdVideoPlayCompleteReportMission");
            }

        });
        runRunner();
    }

    /**
     * Forwards every key of data to the instant-push endpoint.
     */
    public static void addInstantPushMission(final JSONObject data) {

        queue.addLast(new SendHttpRequestMission("/app/push/instant",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                // A JSONException ends the copy at that key, because the try encloses the whole
                // loop.
                Iterator<String> it = data.keys();
                try {
                    while(it.hasNext()){
                        String key = it.next();
                        String val = data.getString(key);
                        map.put(key, val);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Written after the copy, so it overrides any xg_token that data carried.
                map.put("xg_token", xgToken);
                Log.d(Tag, "run addPushMission");
            }
        });
        runRunner();
    }

    /**
     * Asks the server to schedule a push from a template after the given delay.
     */
    public static void addDelayPushMission(final String templateId, final JSONObject params, final int extra, final int delay, final String opType,
                                           final String transParams, final String image) {

        queue.addLast(new SendHttpRequestMission("/app/push/delay",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("target", FNUserinfo.getInstance().FnUid);
                map.put("template_id", templateId);
                // A null params is sent as an empty string. Other null string arguments, such as
                // opType or image, are dropped from the body by encodePostParam.
                if (params == null) {
                    map.put("params", "");
                } else {
                    map.put("params", params.toString());
                }
                map.put("delay", "" + delay);
                map.put("xg_token", xgToken);
                map.put("extra", "" + extra);
                map.put("optype", opType);
                map.put("trans_params", transParams);
                map.put("image", image);

                Log.d("FNMission", "run addPushMission");
            }
        });
        runRunner();
    }

    /**
     * Binds a push user id, nickname and language to the current device.
     */
    public static void addPushBindMission(final String pushUid, final String nick, final String lang) {
        queue.addLast(new SendHttpRequestMission("/app/push/bind",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("pushUid", pushUid);
                map.put("nick", nick);
                Log.d("[FN][HTTP] push bind", MKUtil.decodeString("firebase_token"));
                // The token is read from MKUtil storage under "firebase_token" when the mission
                // runs, so a token saved after queueing is still sent.
                map.put("push_token", MKUtil.decodeString("firebase_token"));
                map.put("lang", lang);

                Log.d("FNMission", "run addPushBindMission");
            }
        });

        runRunner();
    }

    /**
     * Reports a failed payment's error code and getType; the reply is only logged.
     */
    public static void addPayFailReportMissioin(final int errCode, final int getType) {
        Log.d(Tag, "addPayFailReportMissioin run addPayFailReportMissioin");
        queue.addLast(new SendHttpRequestMission("/app/payfail",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("errCode", ""+errCode);
                map.put("getType", ""+getType);
                Log.d("[FN][HTTP]pay_fail ", map.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText){
                super.onResult(isSuccess, responseText);
                if(isSuccess){
                    try{
                        Log.d("[FN][HTTP]payfail", responseText);
                    } catch (Throwable t) {
                        Log.d("FNMission",t.getMessage(),t);
                    }
                }
            }
        });
        runRunner();
    }
    /**
     * Queues the login request at the head of the deque and reports a start, suc or fail activity
     * around it. On ret 0 the reply fills GameConf and FNUserinfo, may fire the registration
     * broadcast, and starts the online timer. The handler gets exactly one result code: either the
     * over-count code from onOverCount or the code worked out in onResult.
     */
    public static void addLoginMission(final int loginType, final Map<String, String> params, final FNLoginHandler handler) {
        Log.d(Tag,"addLoginMission run addLoginMission:"+queue.size());
        // Reported at call time, before the request has run.
        FNSdk.reportActivityBehavior(new FNActInfo("100", "login", "start", FNUserinfo.getInstance().IsNewDevice ? "1" : "0"));
        // offerFirst on the unbounded deque behaves like addFirst, so the login request goes ahead
        // of all queued work.
        queue.offerFirst(new SendHttpRequestMission("/app/login",5) {
            // Set by onOverCount, which perform calls before onResult, so onResult can see that
            // the handler has already been told.
            private boolean isOverCount = false;

            @Override
            public void onPrepareParam(Map<String, String> map) {
                // Caller params are copied over the base map first. xg_token, login_type and
                // push_token are written after them and win on a shared key.
                for(Map.Entry<String, String> entry : params.entrySet()) {
                    map.put(entry.getKey(), entry.getValue());
                }
                map.put("xg_token", xgToken);
                map.put("login_type", ""+loginType);
                Log.d(Tag, "[FN][HTTP]login push_token"+MKUtil.decodeString("firebase_token"));
                map.put("push_token", MKUtil.decodeString("firebase_token"));
                Log.d("[FN][HTTP]login ", map.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText){
                super.onResult(isSuccess, responseText);
                // The codes that reach the handler are -1002 when no HTTP 200 reply came, -1001
                // when parsing or applying the reply threw, and otherwise the server's ret.
                int ret = -1002;

                if(isSuccess){
                    try{
                        Log.d(Tag,"[FN][HTTP]login type = "+loginType+"json:"+responseText);
                        JSONObject o = new JSONObject(responseText);
                        ret = o.getInt("ret");

                        if(ret == 0){
                            FNSdk.reportActivityBehavior(new FNActInfo("100", "login", "suc", FNUserinfo.getInstance().IsNewDevice ? "1" : "0"));
                            o = o.getJSONObject("data");
                            // GameConf and FNUserinfo are updated first. A later missing key
                            // throws and turns ret into -1001, even though these updates have
                            // already been applied.
                            GameConf.initLoginInfo(o);
                            FNUserinfo.getInstance().initUserInfo(o);
                            // Only when this check is true are the ad attribution fields copied
                            // from the login data, and each of them must be present or getString
                            // throws.
                            boolean isOverseas = FNUtils.IsOverseas(null);
                            if(isOverseas){
                                FNAdjustData.adChannel = o.getString("ad_channel");
                                FNAdjustData.adAccountId = o.getString("ad_account_id");
                                FNAdjustData.adId = o.getString("ad_id");
                                FNAdjustData.creativeId = o.getString("creative_id");
                                FNAdjustData.adMaterialId = o.getString("ad_material_id");
                            }
                            // getBoolean throws if is_new_user is absent, which also ends in -1001
                            // before the online timer is started.
                            boolean is_new_user = o.getBoolean("is_new_user");
                            if (is_new_user){
                                FNLifecycleBroadcast.getInstance().onRegistration();
                            }

                            // The online timer is started on the game activity's UI thread with
                            // the login type of this request.
                            FNContext.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FNOnlineTimer.start(FNOnlineTimer.durationPeroid, loginType);
                                }
                            });
                        }
                        else{
                            FNSdk.reportActivityBehavior(new FNActInfo("100", "login", "fail", FNUserinfo.getInstance().IsNewDevice ? "1" : "0"));
                        }
                    }
                    catch (Throwable t) {
                        ret = -1001;
                        Log.d(Tag,t.getMessage(),t);
                    }
                }
                // After an over count the handler already has -1203.
                if (null != handler && !isOverCount) {
                    final int finalIRet = ret;
                    // The result is posted to the UI thread handler rather than delivered on the
                    // runner's thread.
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onLoginResult(finalIRet, "");
                        }
                    });
                }
            }

            @Override
            protected void onOverCount() {
                super.onOverCount();
                isOverCount = true;
                if (null != handler) {
                    handler.onLoginResult(-1200 - 3, "Over Count");
                }
            }
        });
        Log.d(Tag,"addLoginMission queue length:"+queue.size());
        runRunner();
	}

    /**
     * Queues an account-bind request at the head of the deque. It sends the caller's params plus
     * MTKey as the token, and hands the server's ret and msg to the handler on the UI thread.
     */
    public static void addBindFacebookMission(final int loginType, final Map<String, String> params, final FNLoginHandler handler) {

        Log.d(Tag,"addBindFacebookMission run addBindFacebookMission:"+queue.size());
        queue.addFirst(new SendHttpRequestMission("/account/bind", 5) {

        @Override
        public void onPrepareParam(Map<String, String> map) {
            for(Map.Entry<String, String> entry : params.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
        }

            // Written after the params copy, so MTKey overrides any token the caller passed.
            map.put("token", FNUserinfo.getInstance().MTKey);
            map.put("login_type", ""+loginType);
            Log.d("[FN][HTTP]BindFacebook ", map.toString());
        }

        @Override
        protected void onResult(boolean isSuccess, String responseText){
            super.onResult(isSuccess, responseText);
            // The handler gets -1002 with an empty message when no HTTP 200 reply came, and -1001
            // when the reply cannot be parsed.
            int ret = -1002;
            String errMessage = "";

            if(isSuccess){
                try{
                    Log.d(Tag,"[FN][HTTP]BindFacebook type = "+loginType+"json:"+responseText);
                    JSONObject o = new JSONObject(responseText);

                    ret = o.getInt("ret");
                    // A reply without msg throws here and reports -1001, even though ret was
                    // already parsed.
                    errMessage = o.getString("msg");

                    if(ret == 0){
                    }
                }
                catch (Throwable t) {
                    ret = -1001;
                    Log.d(Tag,t.getMessage(),t);
                }
            }

            if (null != handler) {
                final int finalIRet = ret;
                final String  finalMsg = errMessage;
                FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onLoginResult(finalIRet, finalMsg);
                    }
                });
            }
        }

        });
        Log.d(Tag,"BindFacebook queue length:"+queue.size());
        runRunner();
    }

    /**
     * Asks for the friends list using MTKey. Only a result code reaches the handler; the list
     * itself is not passed on.
     */
    public static void addFriendsListMission(final FNLoginHandler handler) {

        Log.d(Tag,"addFriendsListMission run addFriendsListMission");

        queue.addLast(new SendHttpRequestMission("/friends", 5) {

            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("token", FNUserinfo.getInstance().MTKey);
                Log.d("[FN][HTTP]friends ", map.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                super.onResult(isSuccess, responseText);
                // The final codes are 0 on success, -1000 for any non-zero server ret, -1001 on a
                // parse failure, and -1002 when no reply came.
                int ret = -1002;

                if(isSuccess){
                    try{
                        Log.d(Tag,"[FN][HTTP]friends json:"+responseText);
                        JSONObject o = new JSONObject(responseText);

                        ret = o.getInt("ret");

                        if(ret == 0){

                        }
                        else{
                            // Every non-zero server ret is folded into -1000, so the handler
                            // cannot tell server error codes apart.
                            ret = -1000;
                        }
                    }
                    catch (Throwable t) {
                        ret = -1001;
                        Log.d(Tag,t.getMessage(),t);
                    }
                }
                if (null != handler) {
                    final int finalIRet = ret;
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onLoginResult(finalIRet, "");
                        }
                    });
                }
            }

        });

        runRunner();
    }

    /**
     * Queues a red-packet info query at the head of the deque, sending start as zone_open_time,
     * and forwards the raw reply to the handler.
     */
    public static void addRedPacketInfoMission(final long start, final FNResponseHandler handler) {
        Log.d(Tag, "addRedPacketInfoMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/redenvelop/info",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                // The long is sent as decimal text; for example 1600000 becomes "1600000".
                map.put("zone_open_time", String.valueOf(start));
                Log.d("[FN][HTTP]packetInfo", map.toString());
            }

            @Override
            protected void onResult(final boolean isSuccess, final String responseText){
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]redPacketInfo", "" + responseText);
                if (null != handler) {
                    // The handler gets isSuccess and the raw text on the UI thread; when isSuccess
                    // is false the text is null. A JSONException thrown by the handler is printed
                    // and dropped.
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag,"addRedPacketInfoMission queue length:"+queue.size());
        runRunner();
    }

    /**
     * Claims the reward for one task id and forwards the raw reply to the handler on the UI
     * thread.
     */
    public static void addRedPacketGetTaskRewardMission(final String id, final FNResponseHandler handler) {
        Log.d(Tag, "addRedPacketGetTaskRewardMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/redenvelop/collect",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("task_id", id);
                Log.d("[FN][HTTP]redPacketGet", map.toString());
            }

            @Override
            protected void onResult(final boolean isSuccess, final String responseText){
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]redPacketGet", "" + responseText);
                if (null != handler) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag,"addRedPacketGetTaskRewardMission queue length:"+queue.size());
        runRunner();
    }

    /**
     * Sends an auth code and id to the bind endpoint and forwards the raw reply, or a null text on
     * failure, to the handler on the UI thread.
     */
    public static void addBindWXMission(final String code, final String id, final FNResponseHandler handler) {
        Log.d(Tag,"addBindWXMission:"+queue.size());
        queue.addFirst(new SendHttpRequestMission("/app/bind",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("auth_code", code);
                map.put("id", id);
                Log.d("[FN][HTTP]BindWX", map.toString());
            }

            @Override
            protected void onResult(final boolean isSuccess, final String responseText){
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]redPacketBind", "" + responseText);
                if (null != handler) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag,"addBindWXMission queue length:"+queue.size());
        runRunner();
    }

    /**
     * Sends role_id and level. These role_id and level entries replace the values of the same keys
     * that createBaseParaMap took from the current role info.
     */
    public static void addRedPacketLevelUpMission(final String id, final String level, final FNResponseHandler handler) {
        Log.d(Tag,"addRedPacketLevelUpMission:"+queue.size());
        // The path is appended after /box like every other two-argument mission.
        queue.addFirst(new SendHttpRequestMission("/levelup",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("role_id", id);
                map.put("level", level);
                Log.d("[FN][HTTP]login ", map.toString());
            }

            @Override
            protected void onResult(final boolean isSuccess, final String responseText){
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]packetLevel", "" + responseText);
                if (null != handler) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag,"addRedPacketLevelUpMission queue length:"+queue.size());
        runRunner();
    }

    /**
     * Reports a payment amount to the red-packet endpoint at the head of the deque and forwards
     * the raw reply.
     */
    public static void addRedPacketPayReportMission(final String amount, final FNResponseHandler handler) {
        Log.d(Tag,"addRedPacketLevelUpMission:"+queue.size());
        queue.addFirst(new SendHttpRequestMission("/redenvelop/test/payment",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                // The amount is sent exactly as the caller formatted it, since it is already a
                // String.
                map.put("amount", amount);
                Log.d("[FN][HTTP]packetPay", map.toString());
            }

            @Override
            protected void onResult(final boolean isSuccess, final String responseText){
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]packetPay", "" + responseText);
                if (null != handler) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag,"addRedPacketLevelUpMission queue length:"+queue.size());
        runRunner();
    }

    /**
     * Queues the device account query that fills device identity, game configuration and privacy
     * state. On ret 0 it also fires the account-finished, anti-addiction and, for new devices,
     * device-active broadcasts. The handler, if any, is called once with the outcome.
     */
    static public void addQueryAccountInfoMission(final FNRequestFinishedListener handler) {
        Log.d(Tag,"addQueryAccountInfoMission run QueryAccountInfoMission");

        // The flag is set before the request runs, so concurrent or repeated calls queue only one
        // account query. A query that fails or is refused clears it again so a later call can retry.
        if(isAccountFinished){
            Log.d(Tag,"addQueryAccountInfoMission run QueryAccountInfoMission isAccountFinished");
            return;
        }
        isAccountFinished  = true;

        queue.addFirst(new SendHttpRequestMission("/app/account",5) {

            @Override
            public void onPrepareParam(Map<String, String> map) {
                // GpsAdid is read from MKUtil storage when the mission runs; a null result is not
                // sent.
                String gpsadid = MKUtil.decodeString("GpsAdid");
                map.put("gpsAdid", gpsadid);
                Log.d("[FN][HTTP]ACCOUNT ", map.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText){
                super.onResult(isSuccess, responseText);
                // ret stays -1000 when no reply arrived, so the check below clears the guard flag.
                int ret = -1000;

                if(isSuccess){
                    try  {
                        Log.d("[FN][HTTP]ACCOUNT RESP", responseText);
                        JSONObject o = new JSONObject(responseText);

                        ret = o.getInt("ret");

                        if(ret == 0){
                            o = o.getJSONObject("data");
                            // All three values are read before any state changes, so a missing key
                            // here throws before initDeviceinfo runs.
                            boolean isNew = o.getBoolean("is_new");
                            String fnDeviceId   = o.getString("fn_device_id");
                            String accountToken  = o.getString("account_token");

                            FNUserinfo.getInstance().initDeviceinfo(fnDeviceId, accountToken, isNew);
                            FNUserinfo.getInstance().IsReportedOpenid = o.getBoolean("is_reported_openid");
                            // GameConf is configured from the same data object that also carries
                            // the privacy and adjust fields read below.
                            GameConf.initConf(o);
                            FNSdk.onLogEvent(0);

                            FNContext.isCheckPrivacy = o.getBoolean("privacy_checked");
                            FNLifecycleBroadcast.getInstance().onAntiAddictCountDown();
                            Log.d(Tag, "isAccountRequestFinished set to true");
                            // Set before FNAdjustInfo.initToken runs. If that step or a later one
                            // throws, this flag stays true while isSuccess turns false and
                            // isAccountFinished is cleared.
                            isAccountRequestFinished = true;
                            FNAdjustInfo.initToken(o.getJSONObject("adjust_info"));
                            FNLifecycleBroadcast.getInstance().onAccountRequestFinished();
                            Log.d(Tag, "onAccountRequestFinished");

                            if (isNew) {
                                FNLifecycleBroadcast.getInstance().onDeviceActive();
                            }

                        }
                    } catch (Throwable t) {
                        // Reassigning the parameter makes both the guard reset and the handler see
                        // a failure.
                        isSuccess = false;
                        Log.d(Tag,t.getMessage(),t);
                    }
                }
                if (!isSuccess || ret != 0) {
                    isAccountFinished = false;
                }
                if (handler != null) {
                    // Called directly on the thread running perform, not posted. It receives true
                    // whenever a reply arrived and applying it did not throw, so a non-zero ret
                    // still reports true.
                    handler.onRequestFinished(isSuccess);
                }
            }

            @Override
            protected void onOverCount() {
                super.onOverCount();
                isAccountFinished = false;
            }
        });

        runRunner();
    }

    /**
     * Sends the current oaid and the passed-in GpsAdid to the device sync endpoint; the reply is
     * only logged.
     */
    static public void addSyncDeviceIdMission(final String GpsAdid) {
        queue.addLast(new SendHttpRequestMission("/app/device/sync",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                // Read when the mission runs, so an oaid that arrives after queueing is still
                // sent.
                map.put("oaid", OaidV2Helper.getOaid());
                map.put("gpsAdid", GpsAdid);
                map.put("fireAdid", "11");
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText){
                super.onResult(isSuccess, responseText);
            }

        });
        runRunner();
    }

    public static void addRedPackCashOutMission(final String amount, final String roleId,
                                                final FNResponseHandler handler) {
        Log.d(Tag,"addRedPackCashOutMission:"+queue.size());
        queue.addFirst(new SendHttpRequestMission("/redenvelop/withdraw",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("amount", amount);
                map.put("roleId", roleId);
                Log.d("[FN][HTTP]packetCashOut", map.toString());
            }

            @Override
            protected void onResult(final boolean isSuccess, final String responseText){
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]packetCashOut", "" + responseText);
                if (null != handler) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag,"addRedPacketInfoMission queue length:"+queue.size());
        runRunner();
    }
    /**
     * Forwards every key of data to the rfm list endpoint and passes the returned array to
     * FNRfm.rfmHandler.
     */
    static public void addRfmListMission(final JSONObject data) {
        Log.d(Tag,"addRfmListMission run addRfmListMission");

        queue.addLast(new SendHttpRequestMission("/rfm/list",5) {

            @Override
            public void onPrepareParam(Map<String, String> map) {
                Log.d("addRfmListMission", ""+map.toString());
                // Unlike the push and activity missions, the try here wraps a single key, so a key
                // that fails is skipped and the rest are still sent. get().toString() sends
                // numbers and nested objects as their text.
                Iterator<String> it = data.keys();
                while(it.hasNext()){
                    String key = it.next();
                    String val = null;
                    try {
                        val = data.get(key).toString();
                        map.put(key, val);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(Tag, "run QueryAccountInfoMission");
                }
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText){
                super.onResult(isSuccess, responseText);
                int ret = -1000;

                if(isSuccess){
                    try  {
                        Log.d("[FN][HTTP]RFM", responseText);
                        JSONObject o = new JSONObject(responseText);

                        ret = o.getInt("ret");

                        // A ret of 0 passes the data array; any other ret passes an empty array.
                        // When no reply arrived, or parsing throws, rfmHandler is not called at
                        // all.
                        if(ret == 0){
                            JSONArray rfmArray = o.getJSONArray("data");
                            FNRfm.rfmHandler.onResponse(ret, rfmArray);
                        }
                        else {
                            FNRfm.rfmHandler.onResponse(ret, new JSONArray());
                        }
                    } catch (Throwable t) {
                        ret = -1001;
                        Log.d(Tag, t.getMessage()+t);
                    }
                }
            }

        });
        runRunner();
    }
    /**
     * Posts only the base parameters to the registration-postback endpoint and logs the reply.
     */
    public static void addRegPostbackedMission(){
        Log.d(Tag, "[FN][HTTP]postback1");
        queue.addLast(new SendHttpRequestMission("/app/client_regpostbacked",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                Log.d("[FN][HTTP]postback2", map.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText){
                super.onResult(isSuccess, responseText);
                if(isSuccess){
                    Log.d("[FN][HTTP]reg_postback3", responseText);
                }
            }
        });
        runRunner();
    }

    /**
     * Sends caller data to the verification-code endpoint and passes a code to the callback on the
     * UI thread.
     */
    public static void getVerifyCodeMission(final JSONObject data, final FNLoginHandler callback){
        Log.d(Tag,"run getVerifyCodeMission");

        queue.addLast(new SendHttpRequestMission("/app/vcode",5) {

            @Override
            public void onPrepareParam(Map<String, String> map) {
                Log.d("getVerifyCodeMission", ""+map.toString());
                // Each key is copied inside its own try, so one bad value does not stop the
                // others.
                Iterator<String> it = data.keys();
                while(it.hasNext()){
                    String key = it.next();
                    String val = null;
                    try {
                        val = data.get(key).toString();
                        map.put(key, val);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(Tag, "run getVerifyCodeMission");
                }
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText){
                super.onResult(isSuccess, responseText);
                // ret starts at 0 and changes only when a reply arrives. It becomes the parsed
                // ret, or -1000 when parsing fails.
                int ret = 0;

                if(isSuccess){
                    try {
                        Log.d("[FN][HTTP]VCode",responseText);
                        JSONObject o = new JSONObject(responseText);
                        ret = o.getInt("ret");
                    } catch (Throwable t) {
                        ret = -1000;
                        Log.d(Tag,t.getMessage());
                    }
                }
                if (null != callback) {
                    final int finalIRet = ret;
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoginResult(finalIRet, "");
                        }
                    });
                }
            }
        });
        runRunner();
    }

    /**
     * Queues a content check at the head of the deque and reports the verdict to
     * FNMsgCheck.msgCheckHandler.
     */
    public static void addMsgCheckMission(final String content) {
        Log.d(Tag,"addMsgCheckMission run addMsgCheckMission");
        queue.addFirst(new SendHttpRequestMission("/app/msgSecCheck",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {

                map.put("content", content);
                Log.d("addMsgCheckMission", ""+map.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);

                if(isSuccess){
                    try {
                        Log.d("[FN][HTTP]RFM", responseText);
                        JSONObject o = new JSONObject(responseText);
                        int ret = o.getInt("ret");
                        // The handler gets the original content back only when ret is 0, and an
                        // empty string otherwise. When no reply arrived, or parsing throws, it is
                        // not called.
                        FNMsgCheck.msgCheckHandler.onResponse(ret, ret == 0 ? content : "");

                    } catch (Throwable t) {
                        Log.d(Tag, t.getMessage()+t);
                    }
                }
            }
        });
        runRunner();
    }

    /**
     * Posts only the base parameters to the privacy-read endpoint at the head of the deque.
     */
    public static void addReadPrivacyMission() {
        Log.d(Tag,"run addReadPrivacyMission");

        queue.addFirst(new SendHttpRequestMission("/app/v1/privacy_read",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {


                Log.d(Tag, ""+map.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);

                if(isSuccess){
                    try {
                        Log.d("[FN][HTTP]PrivacyRead", responseText);
                    } catch (Throwable t) {
                        Log.d(Tag, t.getMessage()+t);
                    }
                }
            }
        });
        runRunner();
    }

    /**
     * Fetches the placement-id replacements for one ad type and hands them to fnReplaceResult as a
     * key-to-id map.
     */
    public static void getPlacementIdMission(final String adType, final FNReplaceResult fnReplaceResult) {
        Log.d(Tag,"run getPlacementIdMission");
        queue.addFirst(new SendHttpRequestMission("/app/video_ad_conf",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                // Clearing drops every base parameter, so this request carries only appid and
                // ad_type.
                map.clear();
                String appId = FNUtils.getApplicationMetaData("FN_APP_ID");
                map.put("appid", appId);
                map.put("ad_type",adType);
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("==============", "" + responseText);
                // A LinkedHashMap keeps the keys in the order the JSON iterator returned them.
                Map<String, String> replaceMap = new LinkedHashMap<String, String>();

                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    // A failed request, a missing "data" or ad-type entry, or a value that is not a
                    // string gives the callback an empty map.
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    JSONObject adTypeObj = dataObj.optJSONObject(adType);
                    Iterator<String> iterator = adTypeObj.keys();
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        // The cast throws ClassCastException for a non-string value, which the
                        // catch below handles through RuntimeException.
                        String newPid = (String)adTypeObj.get(key);
                        replaceMap.put(key,newPid);
                    }
                } catch (JSONException | RuntimeException e) {
                    replaceMap.clear();
                }
                // Called on the thread running perform, once per mission, with either the full
                // mapping or an empty map.
                fnReplaceResult.onResponse(replaceMap);
            }
        });
        runRunner();
    }

    /**
     * Posts purchase details to the client pay callback endpoint and forwards the raw reply to the
     * handler on the UI thread.
     */
    public static void addPayPostbackMission(final String contentType, final String title, final String pid, final String paymethod, final int amount, final FNResponseHandler handler) {
        Log.d(Tag,"addPayPostbackMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/ad/client_pay/callback",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("content_type", contentType);
                map.put("title", title);
                map.put("pid", pid);
                map.put("paymethod", paymethod);
                // The int amount becomes decimal text; for example 499 becomes "499".
                map.put("amount", "" + amount);

                Log.d("[FN][HTTP]postback1", map.toString());
            }

            @Override
            protected void onResult(final boolean isSuccess, final String responseText){
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]postback2", "" + responseText);
                if (null != handler) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag,"addPayPostbackMission queue length:" + queue.size());
        runRunner();
    }

    /**
     * Reports an amount and report id to the pay report endpoint at the head of the deque; the
     * reply is only logged.
     */
    public static void reportPayPostbackMission(final int amount, final int reportId) {
        Log.d(Tag,"reportPayPostbackMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/ad/client_pay/report",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                map.put("amount", "" + amount);
                map.put("report_id", "" + reportId);

                Log.d("[FN][HTTP]rpostback", map.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText){
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]rpostback", "" + responseText);
            }
        });
        Log.d(Tag,"reportPayPostbackMission queue length:" + queue.size());
        runRunner();
    }

	/**
	 * Builds the fields every mission sends, reading app metadata, device identifiers and the
	 * current user and role state. perform calls it once per mission before onPrepareParam, so
	 * subclasses can override any key, and all retries send the same snapshot. Any null value here
	 * is left out by encodePostParam rather than sent empty.
	 */
	public static Map<String, String> createBaseParaMap(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", FNUtils.getPackageName());
		map.put("appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
		map.put("project_id", FNUtils.getApplicationMetaData("FN_APP_ID"));
        map.put("qq_appid", FNUtils.getApplicationMetaData("FN_QQ_APP_ID"));
		map.put("version", FNUtils.getAppVersionName());
        map.put("XG_V2_ACCESS_ID", FNUtils.getApplicationMetaData("XG_V2_ACCESS_ID"));
        map.put("XG_ACCESS_KEY", FNUtils.getApplicationMetaData("XG_V2_ACCESS_ID"));
        map.put("XG_VIVO_APPID", FNUtils.getApplicationMetaData("XG_VIVO_APPID"));
        map.put("XG_VIVO_APPKEY", FNUtils.getApplicationMetaData("XG_VIVO_APPKEY"));
        map.put("sdkVersion", FNUtils.getApplicationMetaData("FN_VERSION"));
        map.put("ads", FNUtils.getApplicationMetaData("FN_CHANNEL_ID"));
        map.put("oaid", OaidV2Helper.getOaid());
        map.put("vaid", OaidV2Helper.getVaid());
        map.put("aaid", OaidV2Helper.getAaid());
        map.put("cnAdid", FNContext.cnAdid);
        map.put("guid", FNContext.guid);
        map.put("drmid", FNContext.drmid);
        map.put("emulator", FNContext.is_emulator ? "1" : "0");
        map.put("channel_type", FNUserinfo.getInstance().ChannelId);
		map.put("networkType", FNUtils.getNetworkType());
		map.put("model",Build.MODEL.trim());
		map.put("brand", Build.BRAND);
		map.put("manufacturer", Build.MANUFACTURER); /* E.g. HUAWEI/Xiaomi/... */
		map.put("os_v", Build.VERSION.RELEASE);
		map.put("os", "android");
		map.put("device", "android");

		map.put("channel", "android");
		map.put("lang", FNUtils.getLang());
		map.put("time_zone", FNUtils.getTimeZone());
		map.put("boot_time", String.valueOf(FNUtils.bootTime()));
        map.put("agent", FNContext.UserAgent);
        map.put("mac1", FNContext.MAC1);
        map.put("mac2", FNContext.MAC2);
        map.put("android_id", FNContext.ANDROIDID);
        map.put("imei", FNContext.IMEI);
        map.put("device_name", FNContext.DeviceName);
        // Seconds fixed at map creation; for example 1700000000999 ms gives 1700000000. Retries
        // reuse this value.
        map.put("system_time", String.valueOf(System.currentTimeMillis() / 1000));

		map.put("_openid", FNUserinfo.getInstance().Openid);
        map.put("_union_id", FNUserinfo.getInstance().UnionId);
        map.put("_mini_open_id", FNUserinfo.getInstance().MiniOpenid);
        map.put("gamePlatform", "APP");
        // open_id and fn_uid both carry FnUid, while fn_device_id_v1 and fn_deviceid both carry
        // FnDeviceId. Some missions overwrite open_id.
        map.put("open_id", FNUserinfo.getInstance().FnUid);
        map.put("loginType", ""+FNUserinfo.getInstance().LoginType);


        map.put("zt_deviceid", MKUtil.decodeString("ztDeviceId"));

        map.put("fn_uid", FNUserinfo.getInstance().FnUid);
        map.put("fn_device_id_v1", FNUserinfo.getInstance().FnDeviceId);
        map.put("fn_deviceid", FNUserinfo.getInstance().FnDeviceId);
        map.put("adjust_id", FNAdjustInfo.adjustId);
        map.put("adjust_token", FNUtils.getApplicationMetaData("FN_ADJUST_TOKEN"));
        map.put("account_token", FNUserinfo.getInstance().Token);

        map.put("firstInstallTime", String.valueOf(FNUtils.getPackageInfo().firstInstallTime));
        map.put("lastUpdateTime", String.valueOf(FNUtils.getPackageInfo().lastUpdateTime));
        // The numeric role fields are concatenated into decimal text, so they are always present.
        // srole_id and cp_uid are dropped when null.
        map.put("zone_id", "" + FNUserinfo.getRoleinfo().ZoneId);
        map.put("role_id", "" + FNUserinfo.getRoleinfo().RoleId);
        map.put("srole_id", FNUserinfo.getRoleinfo().RoleIdStr);
        map.put("cp_uid", FNUserinfo.getRoleinfo().Uid);
        map.put("zone_open_at", "" + FNUserinfo.getRoleinfo().OpenZoneTime);
        map.put("lvl", "" + FNUserinfo.getRoleinfo().Level);
        // The enum's ordinal is sent, so reordering the constants of GameConf.minorLevel changes
        // the number the server receives.
        map.put("fcm_minor", ""+GameConf.minorLevel.ordinal());
        map.put("fcm_switch",""+GameConf.fcmStich);
        map.put("is_realnamed", GameConf.isRealNamed ? "1" : "0");
        map.put("need_realnamed", GameConf.needRealName ? "1" : "0");
        map.put("is_client_postback", GameConf.isClientPostback ? "1" : "0");

		return map;
	}

    /**
     * Creates a store order at the head of the deque. The callback gets the server ret and the
     * returned FPBOrderID on the UI thread.
     */
    public static void addPayOrderMission(final String title, final String pid, final String storePid, final String price, final String params,
                                          final String desc, final FNLoginHandler callback) {
        Log.d(Tag,"addPayOrder:"+queue.size());
        // res is the result of offerFirst and is only logged below; on the unbounded deque it is
        // true.
        boolean res = queue.offerFirst(new SendHttpRequestMission("/../wxpay/google/order",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                try {
                    map.put("title", title);
                    map.put("pid", pid);
                    map.put("store_pid", storePid);
                    // Concatenating a String with "" leaves it unchanged, but a null price becomes
                    // the text "null". Unlike a null field, that value is sent.
                    map.put("price", ""+price);
                    map.put("params", params);
                    map.put("desc", desc);

                    Log.d("[FN][HTTP]addPayOrder", map.toString());
                } catch (Exception e){
                    Log.d("[FN][HTTP]addPayOrder", "出错");
                    e.printStackTrace();
                }
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText){
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]PayOrderResp", "" + responseText);

                // ret stays -1 when no reply arrived. It becomes -1000 when parsing throws, and
                // otherwise the server's value.
                int ret = -1;
                String FPBOrderID = "";

                if(isSuccess){
                    try{
                        Log.d("[FN][HTTP]PayOrderResp", responseText);
                        JSONObject o = new JSONObject(responseText);
                        ret = o.getInt("ret");

                        // When data is missing, optJSONObject returns null and the call on it
                        // throws. That sets ret to -1000 even though ret was already parsed.
                        // optString gives "" when the id is absent.
                        FPBOrderID = o.optJSONObject("data").optString("FPBOrderID");

                    }
                    catch(Throwable t){
                        ret = -1000;
                        Log.d(Tag,t.getMessage());
                    }
                }

                if ( null != callback) {
                    final int finalIRet = ret;
                    final String finalFPBOrderID = FPBOrderID;
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The order id travels in the message argument of onLoginResult.
                            callback.onLoginResult(finalIRet, finalFPBOrderID);
                        }
                    });
                }
            }
        });

        Log.d(Tag,"addPayPostbackMission queue length:" + queue.size() + res);
        runRunner();
    }

    /**
     * Settles a purchase with the caller's params at the head of the deque. The callback gets the
     * ret and the raw reply text, which is null when no reply arrived.
     */
    public static void addPaySuccessMission(final Map<String,String> params, final FNLoginHandler callback) {
        Log.d(Tag,"addPaySuccess:"+queue.size());
        queue.addFirst(new SendHttpRequestMission("/../wxpay/google/settle",5) {
            @Override
            public void onPrepareParam(Map<String, String> map) {
                for(Map.Entry<String, String> entry : params.entrySet()) {
                    map.put(entry.getKey(), entry.getValue());
                }

                Log.d("[FN][HTTP]addPaySuccess", map.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, final String responseText){
                super.onResult(isSuccess, responseText);

                // The codes follow the order mission: -1 when no reply arrived, -1000 on a parse
                // failure, otherwise the server's ret.
                int ret = -1;

                if(isSuccess){
                    try{
                        Log.d("[FN][HTTP]addPaySuccess", responseText);
                        JSONObject o = new JSONObject(responseText);
                        ret = o.getInt("ret");
                    }
                    catch(Throwable t){
                        ret = -1000;
                        Log.d(Tag,t.getMessage());
                    }
                }

                if ( null != callback) {
                    final int finalIRet = ret;
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoginResult(finalIRet, responseText);
                        }
                    });
                }
            }
        });
        Log.d(Tag,"addPayPostbackMission queue length:"+queue.size());
        runRunner();
    }

	/**
	 * Unit of work held in the deque. SendHttpRequestMission returns true only after some attempt
	 * got HTTP 200.
	 */
	public interface IMission
	{
		boolean perform();
	}
	
	/**
	 * A POST to one endpoint. Subclasses add fields in onPrepareParam and read the reply in
	 * onResult. perform runs both on the calling thread.
	 */
	public abstract static class SendHttpRequestMission implements IMission
	{
		private String urlString = null;
        /**
         * Default for the single-argument constructors; the two-argument constructor replaces it,
         * and every mission in this class passes 5.
         */
        private int maxRetryTimes = 5;
        /**
         * Connect and read timeouts, in seconds, for attempts 0 to 3; later attempts fall back to
         * 5 s. With five attempts the timeouts run 2, 3, 4, 5 and 5 s.
         */
        private final static int[] ConnectionTimeoutConfigs = {2, 3, 4, 5};
		/**
		 * Receives the base map already filled, so entries put here override base keys.
		 */
		protected abstract void onPrepareParam(final Map<String, String> map);
        /**
         * Subclasses call super first, so every reply is logged before their own handling.
         */
        protected void onResult(boolean isSuccess, String responseText) {
            Log.d("[FN][HTTP]", "isSuccess:" + isSuccess + " responseText:" + responseText);
        }

        /**
         * The metadata prefix, "/box" and the path are concatenated as given. For example, prefix
         * P with "/app/login" gives P/box/app/login, and a "/.." segment is kept in the string.
         */
        public SendHttpRequestMission(final String uriPath, int maxRetryTimes) {
            this.urlString = FNUtils.getApplicationMetaData("FN_CGI_PREFIX")+"/box"+uriPath;
            this.maxRetryTimes = maxRetryTimes;
        }

        /**
         * Joins the prefix and path with "/" and no /box segment, keeping the default of 5
         * attempts.
         */
        public SendHttpRequestMission(final String uriPath){
            this.urlString = FNUtils.getApplicationMetaData("FN_CGI_PREFIX")+"/"+uriPath;
        }

        /**
         * The second argument is not used. It only selects this constructor, which builds the URL
         * on a fixed base instead of the metadata prefix.
         */
        public SendHttpRequestMission(final String uriPath, String ignored){
            this.urlString ="https://distribution-beta.example/" + uriPath;
        }
		
		public boolean perform() {
            Log.d("[FN][HTTP]", "start createBaseParaMap");

			// Built once, before any attempt, so every retry posts the same body.
			final Map<String, String> map = createBaseParaMap();
            onPrepareParam(map);

            Log.d("[FN][HTTP]", map.toString());
            Log.d("[FN][HTTP]", "post -> " + this.urlString);

            String response = null;
            boolean isSuccess = false;
            boolean isOrverCount = false;
            // Each attempt opens a fresh connection. A non-200 status ends the attempt without an
            // exception, so the loop moves on to the next attempt.
            for(int i=0;i<maxRetryTimes;i++){
                try {
                    URL url = new URL(this.urlString);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    // Attempt index 2 gives 4 * 1000 = 4000 ms; index 4 falls past the table and
                    // gets 5000 ms.
                    connection.setConnectTimeout((i < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[i] : 5) * 1000);
                    connection.setReadTimeout((i < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[i] : 5) * 1000);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Cache-Control", "no-cache");
                    connection.setInstanceFollowRedirects(true);

                    OutputStream os = connection.getOutputStream();
                    // Encoding happens inside the try, so a RuntimeException from it counts as a
                    // failed attempt.
                    byte[] b = encodePostParam(map);
                    os.write(b);
                    os.flush();

                    StringBuffer sb = new StringBuffer();
                    int status = connection.getResponseCode();

                    if (status == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                        String line = "";
                        // readLine drops line breaks, so a multi-line body arrives joined; for
                        // example "{" and "}" become "{}".
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }

                        isSuccess = true;
                        response = sb.toString();
                        Log.d("[FN][HTTP][Response]", "received: " + response);

                    } else {
                        Log.d("[FN][HTTP]", "http request status code: " + status);
                    }

                    connection.disconnect();
                    // Only a 200 ends the loop early; every other status leaves isSuccess false
                    // and uses another attempt.
                    if(status == HttpURLConnection.HTTP_OK){
                        break;
                    }
                } catch(Exception e) {
                    Log.d("[FN][HTTP]", e.getMessage(), e);
                    // only an exception on the fifth attempt counts as over count
                    if(i == 4) isOrverCount = true;
                }
            }

            // onOverCount runs before onResult, so a subclass can set state that onResult then
            // reads, as the login mission does.
            if(isOrverCount){
                onOverCount();
            }

            // Runs on every path. The response is null unless some attempt got HTTP 200.
            onResult(isSuccess, response);

			return isSuccess;
		}

        protected void onOverCount() {
            Log.d(Tag, "It's Over.");
        }

		/**
		 * Turns the map into an application/x-www-form-urlencoded body. Pairs follow the map's key
		 * iteration order, which a HashMap does not tie to insertion. Entries with a null key or
		 * value are skipped.
		 */
		private byte[] encodePostParam(final Map<String,String> params) {
			try {
				StringBuilder sb = new StringBuilder();
				for(String k: params.keySet()){
					if(k == null) continue;
					String v = params.get(k);
					if(v == null) continue;
					// The separator goes before every pair but the first, so the body has no
					// leading or trailing "&".
					if(sb.length() > 0) sb.append("&");
					sb.append(URLEncoder.encode(k,"UTF-8"));
					sb.append("=");
					// Both key and value are UTF-8 URL-encoded; for example "a b" becomes "a+b"
					// and "x&y" becomes "x%26y".
					sb.append(URLEncoder.encode(v,"UTF-8"));
				}
				String ps = sb.toString();
				Log.d("[FN][HTTP]", "post params: " + ps);
				return ps.getBytes("UTF-8");
			}
			catch(Throwable t){
				// The checked UnsupportedEncodingException cannot escape as it is, so any failure
				// is rethrown unchecked and perform's catch treats it as a failed attempt.
				throw new RuntimeException(t);
			}
		}
		
	}

}
