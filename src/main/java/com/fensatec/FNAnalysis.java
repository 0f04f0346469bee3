/*
 * Collects game analytics: the report methods tag caller JSON and hand it to FNMissions under a
 * stats path, the lifecycle hooks (loading done, register, login, level-up) queue FNMissions
 * report missions, and the ad-video hooks fan out to every registered IAnalysisProvider. Providers
 * come from factories registered with addAnalysisFactory and built by addProviderFromFactory,
 * which FNContext runs during its application-create setup; factories added after that are used
 * only if it is called again. Each provider is also passed to FNContext.addPlugin, so it sits in
 * both lists. The load duration measured by onLoadingComplete is the value later sent with
 * register and login.
 */
package com.fensatec;

import android.content.Context;
import android.util.Log;

import com.fensatec.missions.FNDataMissions;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FNAnalysis {
    /**
     * Builds a provider from the context; returning null makes addProviderFromFactory skip that
     * factory.
     */
    public interface IAnalysisProviderFactory{
        IAnalysisProvider create(FNContext fnCtx);
    }

    public interface IProviderHandler{
        void handleProvider(IAnalysisProvider plugin);
    }

    private static String Tag = "FNAnalysis";

    protected FNContext fnCtx;
    protected List<IAnalysisProvider> providers = new ArrayList<>();
    protected Context appCtx;

    public FNAnalysis(FNContext ctx) {
        this.fnCtx = ctx;
        this.appCtx = ctx.getApplicationContext();
    }
    /**
     * Mutates the caller's object: event_type is set, replacing any existing value, before it is
     * sent; if the put throws, nothing is sent.
     */
    public void reportGoodsBehavior(JSONObject data) {
        try {
            data.put("event_type", "goods");
            FNMissions.reportActivityBehavior(data, "/stats/report/goods_flow");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same path and handling as reportGoodsBehavior; only the event_type value differs.
     */
    public void reportGrowthBehavior(JSONObject data) {
        try {
            data.put("event_type", "growth");
            FNMissions.reportActivityBehavior(data, "/stats/report/goods_flow");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the object as given, with no event_type added.
     */
    public void reportActivityBehavior(JSONObject data) {
        FNMissions.reportActivityBehavior(data, "/stats/report/game_activity");
    }

    public void addAnalysisFactory(IAnalysisProviderFactory factory) {
        analysisProviderFactories.add(factory);
    }
    public void addProviderFromFactory() {
        // HashSet iteration order is unspecified, so providers may be created in any order; the
        // same factory instance added twice is called only once.
        for(IAnalysisProviderFactory f : analysisProviderFactories) {
            IAnalysisProvider provider = f.create(fnCtx);
            if(null == provider) continue;
            addAnalysisProvider(provider);
        }
    }
    /**
     * The local list is deduplicated by equals, and FNContext.addPlugin does its own check, so
     * repeated calls leave one entry in each list.
     */
    public void addAnalysisProvider(IAnalysisProvider provider) {
        if(!providers.contains(provider)) {
            providers.add(provider);
        }
        fnCtx.addPlugin(provider);
    }
    public void forEachProviders(IProviderHandler handler) {
        // Size is re-read on each pass, so a provider added by a handler during iteration is also
        // visited.
        for (int i = 0; i < providers.size(); i++) {
            handler.handleProvider(providers.get(i));
        }
    }

    /**
     * Millisecond epoch timestamps; a gameLaunchTime of 0 means unknown and suppresses the
     * duration calculation below.
     */
    public long gameLaunchTime = 0;
    public long gameStartTime = 0;
    public long appLoadDuration = 0;
    public long lastResumeTime = 0;
    public long lastPauseTime = 0;
    Set<IAnalysisProviderFactory> analysisProviderFactories = new HashSet<>();
    public void onLoadingComplete() {
        Log.d(Tag, "onLoadingComplete");
        long nowGameStartTime = new Date().getTime();
        // loading durations of a minute or more are not recorded
        long offset = 60 * 1000;
        // Example: launch at 1,000,000 and now 1,004,500 stores 4,500 ms; a 65,000 ms gap leaves
        // appLoadDuration at its previous value, which is 0 unless it was set earlier.
        if(gameLaunchTime != 0 && nowGameStartTime - gameLaunchTime < offset) {
            appLoadDuration = nowGameStartTime - gameLaunchTime;
            Log.d("FNAnalysis", "game loading duration: " + appLoadDuration + "ms");
        }
    }
    public void onPlayerRegister(String loginType, String fnUid) {
        Log.d(Tag, "onPlayerRegister("+loginType+", " + fnUid + ")");
        // Sends whatever appLoadDuration holds, so a call before onLoadingComplete reports 0 or an
        // earlier value.
        FNMissions.addAppLoadTimeReportMission(appLoadDuration);
    }
    /**
     * Behaves like the six-argument overload with isGs false; level is only logged.
     */
    public void onPlayerLogin(String loginType, String fnUid, int zone_id, int role_id, int level) {
        Log.d(Tag, "onPlayerLogin("+loginType+", " + fnUid + ", " + level + ")");

        FNMissions.addAppLoadTimeReportMission(appLoadDuration);
        if(FNUtils.IsOverseas(null)) {
            FNDataMissions.addOpenIdReportMission(fnUid, "", "", loginType);
        }
        FNMissions.addPlayerUIDReportMission(fnUid, zone_id, role_id, false);
    }

    public void onPlayerLogin(String loginType, String fnUid, int zone_id, int role_id, int level, boolean isGs) {
        Log.d(Tag, "onPlayerLogin(" + loginType + ", " + fnUid + ", " + level + ")");

        FNMissions.addAppLoadTimeReportMission(appLoadDuration);
        if(FNUtils.IsOverseas(null)) {
            FNDataMissions.addOpenIdReportMission(fnUid, "", "", loginType);
        }
        FNMissions.addPlayerUIDReportMission(fnUid, zone_id, role_id, isGs);
    }

    public void onPlayerLevelUp(int level) {
        Log.d(Tag, "onPlayerLevelUp("+level+")");
        FNMissions.addPlayerLevelReportMission(level);
    }

    public void onPlayerLogout() {
        Log.d("FNAnalysis", "onPlayerLogout()");
    }

    /**
     * Providers are notified before the report mission is queued; the play-start and play-complete
     * hooks below only notify providers and queue nothing.
     */
    public void onADVideoButtonShow(String action) {
        Log.d(Tag, "onADVideoButtonShow()");
        forEachProviders((plugin)->{
            plugin.onADVideoButtonShow(action);
        });

        FNMissions.addAdVideoButtonShowReportMission(action);
    }

    public void onADVideoPlayStart(String action, String channel_name) {
        Log.d(Tag, "onADVideoPlayStart()");
        forEachProviders((plugin)->{
            plugin.onADVideoPlayStart(action, channel_name);
        });
    }

    public void onADVideoPlayComplete(String action, String channel_name) {
        Log.d(Tag, "onADVideoPlayComplete()");
        forEachProviders((plugin)->{
            plugin.onADVideoPlayComplete(action, channel_name);
        });
    }
}
