/*
 * Each static setter writes one key and calls commit(), which blocks until the write is stored,
 * and each getter reads that key back with a default when it was never written.
 */
package com.hk.cam.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings: the P2P server host, each device's access password (local, and the one the
 * server reports) and the mute flag.
 */
public class SharedPreferencesMaganger {
    private static final String NAME = "setting";

    /**
     * Every accessor goes through this, so all keys live in the one private "setting" file.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setHost(Context context, String ip) {
        get(context).edit().putString("host", ip).commit();
    }

    public static String getHost(Context context) {
        return get(context).getString("host", "");
    }

    /**
     * The key is the prefix joined to the id with no separator, so device "A1" uses key "pwdA1".
     */
    public static void setPwd(Context context, String devid, String pwd) {
        get(context).edit().putString("pwd" + devid, pwd).commit();
    }

    /**
     * An unknown device gives "", the same as a stored empty password.
     */
    public static String getPwd(Context context, String devid) {
        return get(context).getString("pwd" + devid, "");
    }

    public static void setWanPwd(Context context, String devid, String pwd) {
        get(context).edit().putString("wanPwd" + devid, pwd).commit();
    }

    public static String getWanPwd(Context context, String devid) {
        return get(context).getString("wanPwd" + devid, "");
    }

    public static void setMute(Context context, boolean mute) {
        get(context).edit().putBoolean("mute", mute).commit();
    }

    public static boolean getMute(Context context) {
        return get(context).getBoolean("mute", false);
    }
}
