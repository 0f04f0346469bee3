/*
 * Plain holder for one logged-in user's fields, filled once by the constructor and left public for
 * direct reads and writes.
 */
package com.fensatec.notifier;

public class FNLoginUserinfo
{
    public String Uid;
    public String Nick;
    public String Avatar;
    public String Token;
    public String DeviceId;
    public int LoginType;

    public FNLoginUserinfo(String uid, String nick, String avatar, String token, String deviceid, int loginType)
    {
        Uid = uid;
        Nick = nick;
        Avatar = avatar;
        Token = token;
        DeviceId = deviceid;
        LoginType = loginType;
    }

    @Override
    public String toString()
    {
        // LoginType is an int but is formatted with %s, which prints its decimal value, and the
        // trailing newline lets the result go straight into a log line.
        return String.format("Uid:%s, nick:%s, avatar:%s, token:%s, deviceid:%s, loginType:%s\n", Uid, Nick, Avatar,
            Token, DeviceId, LoginType);
    }
}
