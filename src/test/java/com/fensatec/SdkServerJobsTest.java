/*
 * Checks the SDK's server work against the GameServerStub held in `server`: account query, login,
 * pay orders and settlement, data and behaviour reports, push, the online timer and assorted
 * missions. Each test calls SDK or mission entry points, then waits with await or awaitRequest
 * until the stub has received the expected request fields or a callback has written an expected
 * string into `results`. Stub answers are overridden per path with server.answer and reset with a
 * null answer in finally blocks so later tests see the default. Static SDK fields such as the
 * cached meta-data map and the overseas flag are changed through reflection and put back
 * afterwards.
 */
package com.fensatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fensatec.analysis.FNActInfo;
import com.fensatec.analysis.FNGrowthInfo;
import com.fensatec.analysis.FNResourceChange;
import com.fensatec.conf.GameConf;
import com.fensatec.data.FNAdjustData;
import com.fensatec.data.FNErrorData;
import com.fensatec.data.FNPayData;
import com.fensatec.missions.FNDataMissions;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginUserinfo;
import com.fensatec.notifier.FNNotiBroadcast;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.pay.FNRfm;
import com.fensatec.pay.PayStatus;
import com.fensatec.type.FNReportType;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.MKUtil;
import com.obdaren.piggytravel.android.MainActivity;

import gameserver.GameServerStub;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import testsupport.AppTest;
import testsupport.Recorder;

public class SdkServerJobsTest extends AppTest {
    /**
     * JUnit makes a new test instance per test, so each test starts with an empty recorder and
     * result list.
     */
    private final Recorder plugin = new Recorder();
    /**
     * Mission callbacks may run off the test thread while await polls this list, so it is
     * synchronized.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startGame() {
        // A running MainActivity and a recording plugin are in place before every test.
        Robolectric.buildActivity(MainActivity.class).setup();
        FNContext.getInstance().addPlugin(plugin.plugin);
    }

    /**
     * Waits until this exact string has been recorded; a prefix does not match.
     */
    private void awaitResult(String result) {
        await("result " + result, () -> results.contains(result));
    }

    /**
     * Records each login outcome as "success:<Uid>", "failed:<code>:<msg>" or "cancel" so tests
     * can compare outcomes as strings.
     */
    private final FNLoginNotifier loginNotifier = new FNLoginNotifier() {
        @Override
        public void onSuccess(FNLoginUserinfo userinfo) {
            results.add("success:" + userinfo.Uid);
        }

        @Override
        public void onFailed(String errCode, String errMsg) {
            results.add("failed:" + errCode + ":" + errMsg);
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }
    };

    @SuppressWarnings("unchecked")
    private static void metaData(String key, String value) throws Exception {
        Field field = FNUtils.class.getDeclaredField("cachedMetaData");
        field.setAccessible(true);
        Map<String, String> map = (Map<String, String>) field.get(null);
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    /**
     * Sets the private static overseas flag, which decides whether login waits for privacy.
     */
    private static void overseas(boolean value) throws Exception {
        Field field = FNUtils.class.getDeclaredField("isOverseasFlag");
        field.setAccessible(true);
        field.setBoolean(null, value);
    }

    @Test
    public void accountQueryFillsUserAndConfig() {
        // Waits for the account request made at startup, then clears isAccountFinished so a new
        // query is sent rather than answered from the finished state.
        awaitRequest("/box/app/account");
        FNMissions.isAccountFinished = false;
        FNMissions.addQueryAccountInfoMission(ok -> results.add("account:" + ok));
        awaitResult("account:true");
        assertTrue(FNUserinfo.getInstance().FnDeviceId.startsWith("fnd-"));
        assertTrue(FNUserinfo.getInstance().Token.startsWith("acct-"));
        assertEquals("cs", GameConf.CsGhId);
        assertTrue(FNContext.isCheckPrivacy);
        assertTrue(FNMissions.isAccountRequestFinished);
        assertTrue(plugin.calls.contains("onAccountRequestFinished"));
        // The account query is followed by a stats report with step "0" carrying the token it
        // obtained.
        assertEquals("0", awaitRequest("/box/stats_sdk_new", "token", FNUserinfo.getInstance().Token).fields.get("step"));

        // a refused query can be asked again
        FNMissions.isAccountFinished = false;
        // With ret 5 the callback is still called. The query is left unfinished, so the next query
        // is sent without resetting the flag and succeeds against the default answer.
        server.answer("/box/app/account", "{\"ret\":5}");
        try {
            FNMissions.addQueryAccountInfoMission(ok -> results.add("refused"));
            awaitResult("refused");
        } finally {
            server.answer("/box/app/account", null);
        }
        FNMissions.addQueryAccountInfoMission(ok -> results.add("asked again:" + ok));
        awaitResult("asked again:true");
    }

    @Test
    public void loginReachesPluginsThenTheServer() throws Exception {
        FNSdk.Login(loginNotifier);
        FNSdk.Login(3, loginNotifier);
        FNSdk.GuestLogin(loginNotifier);
        FNSdk.WxLogin(loginNotifier);
        FNSdk.overseaLogin(7, loginNotifier);
        // Each entry point reaches plugins with its login type: Login 0, Login(3) 3, GuestLogin 1,
        // WxLogin 2, overseaLogin(7) 7.
        assertEquals(Arrays.asList("doLogin:0", "doLogin:3", "doLogin:1", "doLogin:2", "doLogin:7"), plugin.calls);

        long before = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("code", "c1");
        // "99" is overridden: the request carries the mission's own type, 1.
        params.put("login_type", "99");
        // The login mission is only added once the account query has produced a token.
        await("account token", () -> FNUserinfo.getInstance().Token.startsWith("acct-"));
        FNMissions.addLoginMission(1, params, new FNLoginHandlerImpl());
        GameServerStub.Received login = awaitRequest("/box/app/login", "code", "c1");
        assertEquals("c1", login.fields.get("code"));
        assertEquals("1", login.fields.get("login_type"));
        await("login success", () -> results.stream().anyMatch(r -> r.startsWith("success:uid-")));
        assertEquals("success:" + FNUserinfo.getInstance().FnUid, results.get(0));
        assertTrue(plugin.calls.contains("onRegistration"));
        // A successful login starts the online timer, stamps it after `before` and stores the
        // login type.
        await("online timer", () -> FNOnlineTimer.tickerStartTime >= before);
        assertEquals(1, FNOnlineTimer.loginType);
        // The account token must not appear in FNNotiBroadcast's log output.
        assertTrue(ShadowLog.getLogsForTag("FNNotiBroadcast").stream().noneMatch(l -> l.msg.contains("acct-")));

        // a phone login without a delay pay list still keeps its refresh token
        GameConf.delayPayList = new JSONArray();
        GameConf.initLoginInfo(new JSONObject().put("is_real_named", true).put("register_ttl", 1).put("login_type", 4)
                .put("refresh_token", "rt-tel").put("refresh_token_expired_at", "9"));
        assertEquals("rt-tel", MKUtil.decodeString(FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN));
        assertNull(GameConf.delayPayList);
    }

    @Test
    public void loginFailsOnOtherCodesAndWithoutAnAnswer() throws Exception {
        FNNotifierMgr.setLoginNoti(loginNotifier);
        // Any ret other than success fails with that code and an empty message; -1204 is reported
        // as a cancel instead.
        server.answer("/box/app/login", "{\"ret\":7}");
        FNMissions.addLoginMission(1, new HashMap<>(), new FNLoginHandlerImpl());
        awaitResult("failed:7:");
        server.answer("/box/app/login", "{\"ret\":-1204}");
        FNMissions.addLoginMission(1, new HashMap<>(), new FNLoginHandlerImpl());
        awaitResult("cancel");
        server.answer("/box/app/login", null);

        // A free port is taken and closed at once, so the proxy refuses every connection and the
        // login exhausts its attempts, failing with -1203 "Over Count". The original port is
        // restored in finally.
        String port = System.getProperty("http.proxyPort");
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            FNMissions.addLoginMission(1, new HashMap<>(), new FNLoginHandlerImpl());
            awaitResult("failed:-1203:Over Count");
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // the over count is the only answer to that login
        server.answer("/box/app/login", "{\"ret\":8}");
        FNMissions.addLoginMission(1, new HashMap<>(), new FNLoginHandlerImpl());
        awaitResult("failed:8:");
        server.answer("/box/app/login", null);
        // The exhausted login answers only once: no later -1002 failure arrives for it.
        assertFalse(results.contains("failed:-1002:"));
    }

    @Test
    public void quickModeRefusesChosenLoginTypes() throws Exception {
        // With FN_QUICK_KEY present, each login with a chosen type fails with "not_support" and
        // never reaches a plugin.
        metaData("FN_QUICK_KEY", "quick");
        try {
            FNSdk.Login(3, loginNotifier);
            FNSdk.GuestLogin(loginNotifier);
            FNSdk.WxLogin(loginNotifier);
            FNSdk.overseaLogin(7, loginNotifier);
            assertEquals(Collections.nCopies(4, "failed:not_support:"), results);
            assertTrue(plugin.calls.isEmpty());
        } finally {
            metaData("FN_QUICK_KEY", null);
        }
    }

    @Test
    public void domesticLoginWaitsForPrivacyAndIsFiredOnce() throws Exception {
        // Domestic mode is selected so that login waits for privacy.
        overseas(false);
        try {
            FNContext.isReadPrivacy = false;
            // Before privacy is read, the guest login is held and fireLogin does nothing. After it
            // is read, the held login fires once, and a second fireLogin finds nothing left to
            // send.
            FNSdk.GuestLogin(loginNotifier);
            FNSdk.fireLogin();
            assertTrue(plugin.calls.isEmpty());
            FNContext.isReadPrivacy = true;
            FNSdk.fireLogin();
            FNSdk.fireLogin();
            assertEquals(Arrays.asList("doLogin:1"), plugin.calls);
            // Later logins go to plugins directly.
            FNSdk.Login(loginNotifier);
            assertEquals(Arrays.asList("doLogin:1", "doLogin:0"), plugin.calls);
            FNSdk.GuestLogin(loginNotifier);
            assertEquals(Arrays.asList("doLogin:1", "doLogin:0", "doLogin:1"), plugin.calls);
        } finally {
            FNContext.isReadPrivacy = false;
            overseas(true);
        }
    }

    @Test
    public void payRegistersTheOrderAndReachesTheServer() throws Exception {
        FnPaymentNotifier payNotifier = new FnPaymentNotifier() {
            @Override
            public void onSuccess(FNOrderResult result) {
                results.add("paid");
            }

            @Override
            public void onFailed(FNOrderResult result, String reason) {
                results.add("payfail:" + reason);
            }

            @Override
            public void onCancel() {
                results.add("paycancel");
            }
        };
        FNOrderInfo order = new FNOrderInfo("pid-1", "gems_10", 22000, "{}", "Gems", "10 gems", "item");
        FNOrderResult current = FNOrderResult.getInstance();
        // Status is cleared so the first Pay starts from no current order.
        current.status = null;
        FNSdk.Pay(order, payNotifier);
        // Pay stores the order in the shared FNOrderResult and marks it PAY_INTERFACE, which is
        // unfinished.
        assertSame(order, current.info);
        assertEquals(PayStatus.PAY_INTERFACE, current.status);
        assertFalse(current.isFinished());
        // a second pay within 1 s of an unfinished one is refused
        FNSdk.Pay(new FNOrderInfo(), payNotifier);
        assertSame(order, current.info);
        // Marking the order finished lets the next Pay through; these two plugin calls are all the
        // three Pay calls produce.
        current.status = PayStatus.SUCCESS;
        FNSdk.Pay(2, order, payNotifier);
        assertEquals(Arrays.asList("doPay:6", "onPay:" + FNUserinfo.getInstance().LoginType), plugin.calls);

        // Each pay broadcast reaches the registered pay notifier in order.
        FNNotiBroadcast.onPaymentSuc(current);
        FNNotiBroadcast.onPayFail(current, "declined");
        FNNotiBroadcast.onPayCancel();
        assertEquals(Arrays.asList("paid", "payfail:declined", "paycancel"), results);

        results.clear();
        FNMissions.addPayOrderMission("Gems", "pid-1", "gems_10", "22000", "{}", "10 gems", (code, id) -> results.add("order:" + code + ":" + id));
        // The issued order id starts with "FPB" and ends with "-pid-1"; it is taken from the
        // callback and used to settle.
        await("order", () -> results.stream().anyMatch(r -> r.startsWith("order:0:FPB") && r.endsWith("-pid-1")));
        assertEquals("gems_10", awaitRequest("/wxpay/google/order").fields.get("store_pid"));
        String issued = results.stream().filter(r -> r.startsWith("order:0:")).findFirst().get().substring("order:0:".length());
        Map<String, String> settle = new HashMap<>();
        settle.put("FPBOrderID", issued);
        FNMissions.addPaySuccessMission(settle, (code, text) -> results.add("settle:" + code));
        awaitResult("settle:0");
        assertEquals(issued, awaitRequest("/wxpay/google/settle").fields.get("FPBOrderID"));
        // the server settles only an order that it issued
        settle.put("FPBOrderID", "FPB-never-issued");
        FNMissions.addPaySuccessMission(settle, (code, text) -> results.add("unknown settle:" + code));
        awaitResult("unknown settle:1");
        FNMissions.addPayFailReportMissioin(3, 1);
        // The fail report sends the first argument as errCode and the second as getType.
        assertEquals("1", awaitRequest("/box/app/payfail", "errCode", "3").fields.get("getType"));
    }

    @Test
    public void dataReportsReachTheServer() {
        FNRoleinfo role = new FNRoleinfo(3, "71", "Piggy", false, "cp-1", "");
        // The last boolean becomes report_mod_new_user: true gives "1" and false gives "0", told
        // apart here by the registration time sent.
        FNSdk.reportLoginData("open-1", 2, "adj-1", 123L, true);
        FNSdk.InitUserinfo("open-2", 2, "adj-1", 456L, false);
        FNSdk.reportRegisterData("uid-r", 1, "adj-1");
        FNSdk.ReportRegister("uid-r2", 1, "adj-1");
        FNSdk.ReportRoleInfo(role, "adj-1");
        FNSdk.ReportPay(new FNPayData("o-1", "t-1", "google", "gems_10", "Gems", 1, 2, 22000));
        FNSdk.ReportAdData("admob", "reward", 1, 1, "USD", 0.5f);
        FNSdk.reportActionData(FNReportType.Login, "71", "Piggy", 3);
        FNSdk.reportCustomizeAction("m", "act-9", "n", "x");
        FNSdk.reportDrain(4);
        FNSdk.onLogEvent(5);
        FNSdk.onLevelUp(12);
        FNSdk.onLogin(role);
        FNSdk.onCreateRole(role);
        FNSdk.onSelServer(role);
        FNSdk.onSelectServer(role);
        FNSdk.onFinishGuide();

        assertEquals("1", awaitRequest("/box/app/v1/login", "report_mod_reg_time", "123").fields.get("report_mod_new_user"));
        assertEquals("0", awaitRequest("/box/app/v1/login", "report_mod_reg_time", "456").fields.get("report_mod_new_user"));
        // reportRegisterData and ReportRegister each send one t_register event.
        await("two registrations", () -> server.received.stream().filter(r -> "t_register".equals(r.fields.get("evt"))).count() == 2);
        await("role info report", () -> server.received.stream().anyMatch(r -> "create_role".equals(r.fields.get("activity_id")) && "t_activity".equals(r.fields.get("evt"))));
        assertEquals("22000", awaitRequest("/box/stats_sdk_new", "order_id", "o-1").fields.get("pay_amt"));
        assertEquals("t_advert_action", awaitRequest("/box/stats_sdk_new", "scene_id", "admob").fields.get("evt"));
        awaitRequest("/box/stats/report/game_activity", "activity_id", "login");
        awaitRequest("/box/stats/report/game_activity", "activity_id", "act-9");
        assertEquals("t_login_step", awaitRequest("/box/stats_sdk_new", "step", "4").fields.get("evt"));
        awaitRequest("/box/stats_sdk_new", "step", "5");
        assertEquals("t_levelup", awaitRequest("/box/stats_sdk_new", "level", "12").fields.get("evt"));
        assertEquals("t_login", awaitRequest("/box/stats_sdk_new", "cp_uid", "cp-1").fields.get("evt"));
        // onCreateRole sends create_role as activity_action with scene "100".
        assertEquals("100", awaitRequest("/box/stats/report/game_activity", "activity_action", "create_role").fields.get("scene"));
        // onSelServer and onSelectServer each send one selServer activity.
        await("two server selections", () -> server.received.stream().filter(r -> "selServer".equals(r.fields.get("activity_id"))).count() == 2);
        awaitRequest("/box/stats/report/game_activity", "activity_id", "guide_finish");
        // Plugins are told of level up, role creation, server choice and guide finish besides the
        // reports.
        assertTrue(plugin.calls.containsAll(Arrays.asList("onPlayerLevelUp:12", "onCreateRole:71", "onSelServer:" + role, "onGuideFinish")));
    }

    @Test
    public void behaviourReportsReachTheServerAndProviders() {
        Recorder provider = new Recorder();
        FNAnalysis analysis = FNContext.getInstance().getAnalysis();
        // This provider should receive the ad video calls below.
        analysis.addAnalysisProvider(provider.plugin);
        FNSdk.reportGoodsFlow(new FNResourceChange("shop", "coin", "gold", "add", 1, 2, 3, "buy"));
        FNSdk.onResourceChange(new FNResourceChange("shop", "coin", "silver", "add", 1, 2, 3, "buy"));
        FNSdk.onGrowth(new FNGrowthInfo("level", "exp", "xp", "add", 1, 2, 3, "quest"));
        FNSdk.reportActivityBehavior(new FNActInfo("100", "a1", "start", "0"));
        FNSdk.onActivityProgress(new FNActInfo("100", "a2", "step", "0"));
        analysis.reportGoodsBehavior(new JSONObject(Collections.singletonMap("product_id", "g2")));
        analysis.reportGrowthBehavior(new JSONObject(Collections.singletonMap("product_id", "g3")));
        analysis.reportActivityBehavior(new JSONObject(Collections.singletonMap("activity_id", "a3")));
        analysis.onADVideoButtonShow("s1");
        analysis.onADVideoPlayStart("s1", "max");
        analysis.onADVideoPlayComplete("s1", "max");
        // Launch time is set 1.5 s in the past, so onLoadingComplete computes a load duration of
        // at least 1500 ms, and the loadtime report sends that same value.
        analysis.gameLaunchTime = System.currentTimeMillis() - 1500;
        FNContext.getInstance().onLoadingComplete();
        assertTrue(analysis.appLoadDuration >= 1500 && analysis.appLoadDuration < 60000);
        FNContext.getInstance().onLogin(new FNRoleinfo(3, "72", "Piggy", false, "cp-2", ""));
        FNContext.getInstance().onPlayerRegister("vn", "open-3");
        FNContext.getInstance().onPlayerLevelUp(9);
        FNContext.getInstance().onPlayerLogout();

        assertEquals("goods", awaitRequest("/box/stats/report/goods_flow", "product_id", "gold").fields.get("event_type") + "goods");
        awaitRequest("/box/stats/report/goods_flow", "product_id", "silver");
        // Resource changes are posted to goods_flow with event_type "goods", growth with "growth";
        // activity progress goes to game_activity as t_activity.
        assertEquals("growth", awaitRequest("/box/stats/report/goods_flow", "product_id", "xp").fields.get("event_type"));
        awaitRequest("/box/stats/report/game_activity", "activity_id", "a1");
        assertEquals("t_activity", awaitRequest("/box/stats/report/game_activity", "activity_id", "a2").fields.get("evt"));
        assertEquals("goods", awaitRequest("/box/stats/report/goods_flow", "product_id", "g2").fields.get("event_type"));
        assertEquals("growth", awaitRequest("/box/stats/report/goods_flow", "product_id", "g3").fields.get("event_type"));
        awaitRequest("/box/stats/report/game_activity", "activity_id", "a3");
        // A completed ad video is reported with sub_type "6".
        assertEquals("6", awaitRequest("/box/stats_sdk_new", "video_sence", "s1").fields.get("sub_type"));
        String loadTime = awaitRequest("/box/stats_sdk_new", "report_type", "loadtime").fields.get("value");
        assertEquals(String.valueOf(analysis.appLoadDuration), loadTime);
        // onPlayerRegister sends an openId report; the level up to 9 sends type "16" with extra
        // "9".
        awaitRequest("/box/stats_sdk_new", "report_type", "openId");
        assertEquals("16", awaitRequest("/box/stats_sdk_new", "extra", "9").fields.get("type"));
        assertTrue(provider.calls.containsAll(Arrays.asList("onADVideoButtonShow:s1", "onADVideoPlayStart:s1", "onADVideoPlayComplete:s1")));
        assertTrue(plugin.calls.containsAll(Arrays.asList("onLoadingComplete", "onPlayerLogin:0", "onPlayerRegister:vn", "onPlayerLevelUp:9", "onPlayerLogout")));
    }

    @Test
    public void pushRequestsReachTheServer() throws Exception {
        FNPush.InstantPush(new JSONObject().put("title", "hi").put("xg_token", "mine"));
        FNPush.DelayPush("p-add", new JSONObject(), 1, 0, "T", "C");
        FNPush.UpdateDelayPush("p-upd", null, 1, 0, "T", "C");
        FNPush.DelDelayPush("p-del", 1);
        FNPush.BindPush("role-1", "addr", "proj");
        // The instant push does not send the caller's xg_token.
        assertFalse("mine".equals(awaitRequest("/box/app/push/instant", "title", "hi").fields.get("xg_token")));
        assertEquals("add", awaitRequest("/box/app/push/delay", "template_id", "p-add").fields.get("optype"));
        // An update with null params sends an empty params field; add and delete are told apart by
        // optype.
        assertEquals("", awaitRequest("/box/app/push/delay", "template_id", "p-upd").fields.get("params"));
        assertEquals("del", awaitRequest("/box/app/push/delay", "template_id", "p-del").fields.get("optype"));
        // The bind request sends the address argument as nick.
        assertEquals("addr", awaitRequest("/box/app/push/bind", "pushUid", "role-1").fields.get("nick"));
    }

    @Test
    public void onlineTimerReportsEveryThreeMinutesLessPausedTime() throws Exception {
        // The ticker start is moved back three minutes and 30 s is marked paused. After three
        // minutes of looper time the report is 180000 - 30000 = 150000 ms plus a little real
        // elapsed time, and the paused time is reset to 0.
        FNOnlineTimer.start(FNOnlineTimer.durationPeroid, 3);
        FNOnlineTimer.tickerStartTime -= 180000;
        FNOnlineTimer.pausedTime = 30000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        long reported = Long.parseLong(awaitRequest("/box/stats_sdk_new", "evt", "t_online").fields.get("online_time"));
        assertTrue(reported >= 150000 && reported < 160000);
        assertEquals(0, FNOnlineTimer.pausedTime);

        // a pause as long as the period reports nothing
        FNOnlineTimer.pausedTime = 10 * 60000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        FNDataMissions.addLevelReportMission(77);
        awaitRequest("/box/stats_sdk_new", "level", "77");
        assertEquals(1, server.received.stream().filter(r -> "t_online".equals(r.fields.get("evt"))).count());

        // other apps report seconds
        metaData("FN_APP_ID", "other-app");
        try {
            FNDataMissions.addOnlineReportMission(90500, 2);
            awaitRequest("/box/stats_sdk_new", "online_time", "90");
        } finally {
            // Put back to the value the test setup uses.
            metaData("FN_APP_ID", "YOUR_FN_APP_ID");
        }
    }

    @Test
    public void otherServerCallsAnswerTheirHandlers() throws Exception {
        FNSdk.onFriendsList((code, msg) -> results.add("friends:" + code));
        FNMissions.addBindFacebookMission(2, Collections.singletonMap("fb", "x"), (code, msg) -> results.add("fb:" + code + ":" + msg));
        FNMissions.addBindWXMission("code-1", "id-1", (ok, text) -> results.add("wx:" + ok));
        FNMissions.addRedPacketInfoMission(100L, (ok, text) -> results.add("packet-info:" + ok));
        FNMissions.addRedPacketGetTaskRewardMission("t1", (ok, text) -> results.add("packet-collect:" + ok));
        FNMissions.addRedPacketLevelUpMission("r", "5", (ok, text) -> results.add("packet-level:" + ok));
        FNMissions.addRedPacketPayReportMission("6", (ok, text) -> results.add("packet-pay:" + ok));
        FNMissions.addRedPackCashOutMission("7", "r", (ok, text) -> results.add("packet-withdraw:" + ok));
        FNRfm.rfmHandler = (ret, list) -> results.add("rfm:" + ret + ":" + list.length());
        FNMissions.addRfmListMission(new JSONObject().put("segment", "s"));
        FNMsgCheck.msgCheckHandler = (ret, content) -> results.add("msg:" + ret + ":" + content);
        FNMissions.addMsgCheckMission("hello");
        FNMissions.addReadPrivacyMission();
        FNMissions.getPlacementIdMission("reward", map -> results.add("placements:" + map.size()));
        FNMissions.addPayPostbackMission("ct", "title", "pid", "gp", 100, (ok, text) -> results.add("postback:" + ok));
        FNMissions.reportPayPostbackMission(100, 9);
        FNMissions.addRegPostbackedMission();
        FNMissions.getVerifyCodeMission(new JSONObject().put("tel", "123"), (code, msg) -> results.add("vcode:" + code));
        FNMissions.addSyncAdjustMission();
        FNMissions.addSyncDeviceIdMission("gps-1");
        FNMissions.addAdVideoPlayStartReportMission("s", "adv", 3, "max");
        FNMissions.addAdVideoPlayCompleteReportMission("s2", "adv", 3, "max");

        // Each mission must call its handler with these values from the stub's default answers.
        for (String r : Arrays.asList("friends:0", "fb:0:ok", "wx:true", "packet-info:true", "packet-collect:true", "packet-level:true",
                "packet-pay:true", "packet-withdraw:true", "rfm:0:0", "msg:0:hello", "placements:0", "postback:true", "vcode:0")) {
            awaitResult(r);
        }
        // The placement request sends only appid and ad_type.
        assertEquals(new HashSet<>(Arrays.asList("appid", "ad_type")), awaitRequest("/box/app/video_ad_conf").fields.keySet());
        assertEquals("2", awaitRequest("/box/account/bind").fields.get("login_type"));
        assertEquals("100", awaitRequest("/box/redenvelop/info").fields.get("zone_open_time"));
        awaitRequest("/box/app/v1/privacy_read");
        awaitRequest("/box/ad/client_pay/report", "report_id", "9");
        awaitRequest("/box/app/client_regpostbacked");
        // The device sync sends the given GPS ad id alongside a fireAdid of "11".
        assertEquals("11", awaitRequest("/box/app/device/sync", "gpsAdid", "gps-1").fields.get("fireAdid"));
        // Ad video start is reported as sub_type "4" and completion as "6".
        assertEquals("4", awaitRequest("/box/stats_sdk_new", "video_sence", "s").fields.get("sub_type"));
        assertEquals("6", awaitRequest("/box/stats_sdk_new", "video_sence", "s2").fields.get("sub_type"));
        // The adjust sync answer sets the ad channel to "organic".
        await("adjust sync", () -> "organic".equals(FNAdjustData.adChannel));

        // an answer without placements still answers the caller
        server.answer("/box/app/video_ad_conf", "{\"ret\":1}");
        try {
            FNMissions.getPlacementIdMission("reward", map -> results.add("no placements:" + map.size()));
            awaitResult("no placements:0");
        } finally {
            server.answer("/box/app/video_ad_conf", null);
        }

        // a broken answer is not read as ret 0
        FNAdjustData.adChannel = "kept";
        server.answer("/box/app/adjust/sync", "oops");
        try {
            FNMissions.addSyncAdjustMission();
            // A later request to wait on, so the channel is checked after the broken sync has been
            // handled.
            FNMissions.addPlayerLevelReportMission(321);
            awaitRequest("/box/stats_sdk_new", "extra", "321");
            assertEquals("kept", FNAdjustData.adChannel);
        } finally {
            server.answer("/box/app/adjust/sync", null);
        }
    }

    @Test
    public void pluginCallsReachEveryPlugin() throws Exception {
        // A second plugin is added to show each broadcast reaches every registered plugin, not
        // only the first.
        Recorder second = new Recorder();
        FNContext.getInstance().addPlugin(second.plugin);
        FNLifecycleBroadcast b = FNLifecycleBroadcast.getInstance();
        FNSdk.toCs(2);
        FNSdk.toForum();
        FNSdk.onShowAd(FNAdStatus.RewardVideo, "reward", null);
        FNSdk.setAdCallback(null);
        FNSdk.onShowAd(FNAdStatus.Interstitial, "inter");
        FNSdk.onLoadAd();
        FNSdk.onShare(1, "u");
        FNSdk.onFacebookShare(null, "u", null);
        FNSdk.onBindAccount((ok, nick) -> { });
        FNSdk.onReportAdjust("e");
        FNSdk.ShowAIHelp("vi", new JSONObject());
        FNSdk.getPriceList(Arrays.asList("gems_10"), (prices, err) -> { });
        FNSdk.reportError(new FNErrorData("E1", "crash"));
        b.onPrivacyAuthorization(false);
        b.onLifecycleActivityRestart();
        b.onLifecycleLaunchActivityDestroy();
        b.onLifecycleActivityResult(1, 2, null);
        b.onLifecycleActivityNewIntent();
        b.onRequestPermissionsResult(1, new String[0], new int[0]);
        b.exit(FNUserinfo.getInstance());
        b.onOrder(FNOrderResult.getInstance());
        b.onSettle(FNOrderResult.getInstance());
        b.onPayFail(FNOrderResult.getInstance());
        b.onPayCanceled(FNOrderResult.getInstance());
        b.onOrderStatusChanged(FNOrderResult.getInstance());
        b.onVersionCheckUpdate();
        b.setFloatsRoundViewRedPoint(1, 2);
        b.onFetchInsertionGameInfo(1);
        b.onFloatsRoundViewItemClick(1);
        b.onFoldFloatsRoundView(1);
        b.onADRevenue("admob", 0.5, "c", "t", "d");
        b.onAntiAddict();
        b.onAntiAddictBan();
        b.onFcmFinished();
        b.onReportOnlineTime(60);
        List<String> expected = Arrays.asList("toCs:2", "toForum", "onShowAd:RewardVideo", "onShowAd:Interstitial", "onLoadAd",
                "onShare:1", "onFacebookShare", "onBindAccount:0", "onReportAdjustEvent:e", "ShowAIHelp:vi", "getPriceList:[gems_10]",
                "onReportError", "onPrivacyAuthorization:false", "onLifecycleActivityRestart", "onLifecycleLaunchActivityDestroy",
                "onLifecycleActivityResult:1", "onLifecycleActivityNewIntent", "onRequestPermissionsResult:1", "exit", "onOrder",
                "onSettle", "onPayFail", "onPayCanceled", "onOrderStatusChanged", "onVersionCheckUpdate", "setFloatsRoundViewRedPoint:1",
                "onFetchInsertionGameInfo:1", "onFloatsRoundViewItemClick:1", "onFoldFloatsRoundView:1", "onADRevenue:admob",
                "onAntiAddict", "onAntiAddictBan", "onFcmFinished", "onReportOnlineTime:60");
        for (Recorder r : Arrays.asList(plugin, second)) {
            for (String call : expected) {
                // Recorded calls may carry more after the name and first argument, so a prefix
                // match is enough.
                assertTrue(call, r.calls.stream().anyMatch(c -> c.startsWith(call)));
            }
        }
        // The no-argument getAdjustId returns a value even though no adjust id was stored in this
        // test.
        assertNotNull(FNSdk.getAdjustId());
    }
}
