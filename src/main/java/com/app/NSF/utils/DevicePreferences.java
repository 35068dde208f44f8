/*
 * Static helpers that store and read int, boolean and string values in one private
 * SharedPreferences file named "RegisteredDeviceId", opened afresh through get on every call. Each
 * write opens its own editor and commits synchronously, so the value is on disk when the method
 * returns, while reads fall back to a default: false for booleans and null for strings unless the
 * caller passes one.
 */
package com.app.NSF.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DevicePreferences {


    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences("RegisteredDeviceId", Context.MODE_PRIVATE);
    }

    public static void addKey(Context context, String key, int value) {
        SharedPreferences.Editor editor = get(context).edit();
        editor.putInt(key, value);
        // commit blocks the calling thread until the write is done, unlike apply.
        editor.commit();
    }

    public static void addKey(Context context, String key, Boolean value) {
        SharedPreferences.Editor editor = get(context).edit();
        // putBoolean takes a primitive, so a null Boolean throws NullPointerException when unboxed
        // here.
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static Boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static Boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static void removeKey(Context context, String key) {
        SharedPreferences.Editor editor = get(context).edit();
        editor.remove(key);
        editor.commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    /**
     * Same lookup as getString(context, key): null when the key is absent.
     */
    public static String getKey(Context context, String key) {
        return get(context).getString(key,
                null);
    }

    public static String getString(Context context, String key) {
        return get(context).getString(key, null);
    }

    public static String getString(Context context, String key, String defaultvalue) {
        return get(context).getString(key, defaultvalue);
    }

    public static void addKey(Context context, String key, String value) {
        SharedPreferences.Editor editor = get(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

}
