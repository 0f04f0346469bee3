package com.fensatec;

import org.json.JSONObject;

/**
 * A channel plugin that also takes analysis events; FNAnalysis registers each provider as a
 * plugin on FNContext.
 */
public interface IAnalysisProvider extends IFNPlugin {
    void onADVideoButtonShow(String tag);

    void onADVideoPlayStart(String tag, String type);

    void onADVideoPlayComplete(String tag, String type);

    /**
     * A generic event, identified by id, with its fields in params.
     */
    void onLogEvent(int id, JSONObject params);
}
