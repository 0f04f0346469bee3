/*
 * Wraps a single private SharedPreferences file, "PiggyTravelConfig", for string key-value storage
 * behind the activity's save, get and remove calls. The file is opened in the constructor, each
 * method returns early if no instance was obtained, and writes use commit, so they finish before
 * the method returns.
 */
package com.obdaren.baseapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

//键值存储
public class PiggyTravelSharedPreferences {
    SharedPreferences mSharedPre = null;
    private String mSharedPreferencesName = "PiggyTravelConfig";

    public PiggyTravelSharedPreferences(Context context)
    {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        mSharedPre = context.getSharedPreferences(mSharedPreferencesName,0);
    }

    public void saveKeySharedPreference(String key,String value)
    {

        Log.i("[PiggyTravel All]", "PiggyTravelSharedPreferences setUserInfo mSharedPre == null，" +  (mSharedPre == null));
        Log.i("[PiggyTravel All]", "PiggyTravelSharedPreferences setUserInfo，key = " + key + "/ value:" + value);
        SharedPreferences sp = mSharedPre;
        if (sp == null)
            return;

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes to disk synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    public void removeKeySharedPreference(String key)
    {
        SharedPreferences sp = mSharedPre;
        if (sp == null)
            return;

        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    public String getKeySharedPreference(String key){

        Log.i("[PiggyTravel All]", "PiggyTravelSharedPreferences getUseInfo mSharedPre == null，" +  (mSharedPre == null));
        SharedPreferences sp = mSharedPre;
        if (sp == null)
            return "";
        // A missing key yields "", so a stored empty string and an absent key look the same.
        return sp.getString(key, "");
    }
}
