/*
 * Reads and writes one SharedPreferences value at a time. The runtime class of the default or of
 * the value picks the typed getter or putter: Integer, Long, Boolean and Float each have their own
 * call, and everything else takes the String path. The three-argument forms forward to the
 * four-argument ones with the file "setting".
 */
package com.jalrevio.movienow.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access by key. The three-argument forms use the default file, the four-argument
 * forms name the file. The type of the default (or of the value) picks the stored type.
 */
public class PreferenceMgr {

    private static final String DEFAULT_FILE = "setting";

    public static Object get(Context context, String key, Object defaultValue) {
        return get(context, DEFAULT_FILE, key, defaultValue);
    }

    public static Object get(Context context, String file, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null or String default ends here, so get(context, key, null) returns the stored string
        // or null.
        return sp.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        put(context, DEFAULT_FILE, key, value);
    }

    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored as their toString, so a Double 1.5 becomes the string "1.5"
            // and can be read back only with a String default. A null value removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
