/*
 * Holds one game role's zone, ids, name, level and account data; getRoleId reconciles the numeric
 * and text forms of the id, and reset zeroes RoleId, ZoneId and Level and blanks the name.
 */
package com.fensatec.user;

import android.text.TextUtils;

public class FNRoleinfo
{
    public int RoleId;
    public String RoleIdStr;
    public int ZoneId;
    public String Name;
    public boolean IsGs;
        
    public int Level;

    public long OpenZoneTime;

    public String Uid; //游戏传进来的账号id
    public String Avatar; //游戏传进来的账号头像
    
    public FNRoleinfo(){
    }
    
    public String getRoleId() {
        String id;
        // The number is used only when no text id is set and it is positive: RoleId 42 with
        // RoleIdStr null yields "42".
        if (TextUtils.isEmpty(RoleIdStr) && RoleId > 0) {
            id = "" + RoleId;
        }else {
            id = RoleIdStr;
        }
        return id;
    }
    
    //角色id为字符串类型
    public FNRoleinfo(int _zid, String _roleId, String _name) {
        ZoneId = _zid;
        RoleIdStr = _roleId;
        Name = _name;
        IsGs = false;
    }

    public FNRoleinfo(int _zid, String _roleId, String _name, boolean _gs, String uid, String avatar) {
        ZoneId = _zid;
        Name = _name;
        IsGs = _gs;
        if (TextUtils.isEmpty(Name)) {
            Name = _roleId;
        }
        // A non-numeric id such as "abc" makes Integer.parseInt throw NumberFormatException.
        RoleId = Integer.parseInt(_roleId);
        RoleIdStr = _roleId;
        Uid = uid;
        Avatar = avatar;
    }
    
    public void reset(){
        RoleId = 0;
        ZoneId = 0;
        Level = 0;
        IsGs = false;
        Name = "";
    }
}
