/*
 * Keeps the process-wide login state. A lazily created singleton holds device, account, binding
 * and channel fields, and a static slot outside it holds the current FNRoleinfo, created empty on
 * the first getInstance or getRoleinfo. initUserInfo fills the account fields from a JSON object,
 * and resetUserInfo blanks most of them and resets the shared role in place. initRoleInfo or
 * initRole swap in another role, which LevelUp then writes to.
 */
package com.fensatec.user;

import com.fensatec.type.FNLoginType;
import com.fensatec.util.MKUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class FNUserinfo {
    private static String Tag = FNUserinfo.class.getSimpleName();
    private static FNUserinfo smInstance;
    private static FNRoleinfo role;
    
    public String FnDeviceId = "";
    public String Token = "";
    public String ztDeviceId = "";
    public String ztSession = "";
    public boolean IsNewDevice = false;
    public boolean IsNewUser = false;
    public String FnUid = "";
    public String Nick = "";
    public String Avatar = "";
    public String ChannelId = "";
    public String PlatDeviceId = "";
    public String PlatId = "";
    public int LoginType = 0;
    public long LoginAt = 0;
    public String Ads = "";
    public String Adspos = "";
    public String MTKey = "";

    public boolean IsReportedOpenid = false;
    public boolean IsBindWx = false;
    public boolean IsBindTel = false;
    public String Openid = "";
    public String UnionId = "";
    public String MiniOpenid = "";

    public static FNUserinfo getInstance() {
        if (smInstance == null) {
            synchronized (FNUserinfo.class) {
                if (smInstance == null) {
                    smInstance = new FNUserinfo();
                }
                if (role == null) {
                    FNUserinfo.getRoleinfo();
                }
            }
        }
        return smInstance;
    }
    
    public static FNRoleinfo getRoleinfo() {
        if (role == null) {
            synchronized (FNUserinfo.class) {
                if (role == null) {
                    role = new FNRoleinfo();
                }
            }
        }
        return role;
    }
    
    public void initDeviceinfo(String fnDeviceId,String token,boolean isNew) {
        FnDeviceId = fnDeviceId;
        Token = token;
        IsNewDevice = isNew;
    }

    public void initChannelType(String loginType) {
        ChannelId = loginType;
    }

    // JSONObject's getters throw JSONException for a missing key or a wrong type, so a failure
    // part way leaves the fields read before it already overwritten.
    public void initUserInfo(JSONObject obj) throws JSONException {
        FnDeviceId = obj.getString("fn_deviceid");
        FnUid = obj.getString("fn_uid");

        Nick = obj.getString("nickname");
        Avatar = obj.getString("headimgurl");

        ChannelId = obj.getString("channel_id");
        PlatDeviceId = obj.getString("plat_deviceid");
        PlatId = obj.getString("plat_id");
        Openid = obj.getString("openid");
        UnionId = obj.getString("union_id");
        MiniOpenid = obj.getString("mini_openid");

        // The dialog and data login types are ignored, leaving the previously stored LoginType in place.
        int lt = obj.getInt("login_type");
        if (lt != FNLoginType.LoginTypeDialog && lt != FNLoginType.LoginTypeData) {
            LoginType = lt;
        }
        LoginAt = obj.getLong("login_at");
        // The "is_new" flag fills IsReportedOpenid, while IsNewUser comes from "is_new_user".
        IsReportedOpenid = obj.getBoolean("is_new");
        IsBindTel = obj.getBoolean("is_bind_tel");
        IsBindWx = obj.getBoolean("is_bind_wx");
        IsNewUser = obj.getBoolean("is_new_user");
        ztDeviceId = obj.getString("zt_deviceid");
        ztSession = obj.getString("zt_session");
        MTKey = obj.getString("mt_key");
        MKUtil.encode("ztDeviceId",ztDeviceId);
    }
    
    // Returns true and keeps the current role when both roles are non-null with equal ZoneId;
    // otherwise it stores _role, null included, and returns false. Zone 3 over zone 3 gives true,
    // while zone 5 over zone 3 replaces the role.
    public boolean initRoleInfo(FNRoleinfo _role) {
        if (_role != null && FNUserinfo.role != null) {
            if (_role.ZoneId == FNUserinfo.role.ZoneId) {
                return true;
            }
        }
        FNUserinfo.role = _role;
        return false;
    }

    public void initRole(FNRoleinfo _role) {
        FNUserinfo.role = _role;
    }
        
    // Token, ztDeviceId, ztSession, MTKey, LoginType, LoginAt and the bind flags are left as they
    // are.
    public void resetUserInfo() {
        FnDeviceId = "";
        FnUid  = "";
        Nick = "";
        Avatar = "";
        ChannelId  = "";
        PlatDeviceId  = "";
        PlatId  = "";
        Openid = "";
        UnionId = "";
        MiniOpenid = "";
        IsReportedOpenid = false;
        if (role != null) {
            // Reset in place, so anyone holding this role object sees the cleared values.
            role.reset();
        }
    }
    
    // Needs a non-null shared role; after initRole(null) this throws NullPointerException.
    public void LevelUp(int lv) {
        role.Level = lv;
    }
}
