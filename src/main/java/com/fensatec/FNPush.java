/*
 * Thin static entry points that turn push requests into FNMissions missions, with arguments passed
 * through unchanged. The three delay-push methods share one mission call and differ only in the
 * action string "add", "update" or "del".
 */
package com.fensatec;

import com.fensatec.missions.FNMissions;

import org.json.JSONObject;

public class FNPush {
    private static final String TAG = "FNPush";
    public static void InstantPush(JSONObject pushClickIntentData) {
        FNMissions.addInstantPushMission(pushClickIntentData);
    }

    public static void DelayPush(String pushIntentFlag, JSONObject pushClickIntentData,int triggerType,int needToast,String title,String content) {
        FNMissions.addDelayPushMission(pushIntentFlag, pushClickIntentData, triggerType,needToast, "add",title,content);
    }
    public static void UpdateDelayPush(String pushIntentFlag, JSONObject pushClickIntentData,int triggerType,int needToast,String title,String content) {
        FNMissions.addDelayPushMission(pushIntentFlag, pushClickIntentData, triggerType,needToast,"update",title,content);
    }
    public static void DelDelayPush(String pushIntentFlag,int triggerType) {
        // Deleting passes only the flag and the trigger type, so the payload is an empty JSON
        // object and the title and content are empty strings.
        FNMissions.addDelayPushMission(pushIntentFlag, new JSONObject(), triggerType,10, "del","","");
    }
    public static void BindPush(String role_id, String push_addr,String project_id) {
        FNMissions.addPushBindMission(role_id,push_addr,project_id);
    }
}
