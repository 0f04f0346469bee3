/*
 * Holds one game activity event as four public strings and turns them into a JSON object whose
 * keys match the report's field names.
 */
package com.fensatec.analysis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One game activity event: scene, activity id, action and progress.
 */
public class FNActInfo {
    public String Scene;
    public String ActivityId;
    public String Action;
    public String Progress;

    public FNActInfo(String scene, String activityId, String action, String progress) {
        this.Scene = scene;
        this.ActivityId = activityId;
        this.Action = action;
        this.Progress = progress;
    }

    /**
     * Keys match the fields of the game_activity report.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so any null field is simply
            // left out of the object.
            json.put("scene", this.Scene);
            json.put("activity_id", this.ActivityId);
            json.put("activity_action", this.Action);
            json.put("progress", this.Progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
