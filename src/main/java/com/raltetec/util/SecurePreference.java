/*
 * Wraps one SharedPreferences file, named by Constant.prefName, in a static field. Because the
 * field is static, the constructor must run before any call to the static getString or setString.
 * Every write commits synchronously.
 */
package com.raltetec.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SecurePreference {
    /**
     * The field is static, so each new instance replaces the store for every caller, including the
     * static methods.
     */
    static SharedPreferences share_pref;

    public SecurePreference(Context activity) {
        share_pref = activity.getSharedPreferences(Constant.prefName, Context.MODE_PRIVATE);
    }

    public void setPrefData(String userid, String username, String password, String quickblox_id) {
        SharedPreferences.Editor e = share_pref.edit();
        e.putString(Constant.userid, userid);
        e.putString(Constant.username, username);
        e.putString(Constant.password, password);
        e.putString(Constant.quickblox_id, quickblox_id);
        // commit() writes on the calling thread and returns success. The result is ignored here.
        e.commit();
    }

    public static void setString(String key, String value) {
        share_pref.edit().putString(key, value).commit();
    }

    /**
     * Returns Default when the key has never been written.
     */
    public static String getString(String key, String Default) {
        return share_pref.getString(key, Default);
    }

    public void setInteger(String key, int value) {
        share_pref.edit().putInt(key, value).commit();
    }
    public void setBoolean(String key,boolean value) {
        share_pref.edit().putBoolean(key, value).commit();
    }


    public boolean getBoolean(String key,boolean Default) {
        return share_pref.getBoolean(key, Default);
    }

}
