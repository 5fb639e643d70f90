/*
 * Holds an app manifest that load() parses into a static JSONObject and reads it leniently:
 * missing keys, unconvertible values or an unloaded manifest give "" for strings, 0 for ints and
 * null for objects instead of an exception. MyJSONObject applies the same rules to nested objects.
 */
package com.iflytek.vaf.mobie;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App的清单参数，由JSON字符串加载
 */
public class Manifest {
    /**
     * Wraps a nested JSONObject; the getters here only build it from a non-null object, so its
     * catch blocks deal with missing keys.
     */
    public static class MyJSONObject {
        private JSONObject mJson = null;
        public MyJSONObject(JSONObject json) {
            mJson = json;
        }
        public String getString(String key) {
            String value = "";
            try {
                value = mJson.getString(key);
            } catch (Exception e) {
            }
            return value;
        }
        public int getInt(String key) {
            int value = 0;
            try {
                value = mJson.getInt(key);
            } catch (Exception e) {
            }
            return value;
        }
        /**
         * Unlike the other getters, a missing or non-object key prints a stack trace before
         * returning null.
         */
        public MyJSONObject getJSONObject(String key) {
            JSONObject result = null;
            try {
                result = mJson.getJSONObject(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result == null ? null : new MyJSONObject(result);
        }
    }
    private static JSONObject   mJson = null;
    public static String getString(String key) {
        String value = "";
        try {
            value = mJson.getString(key);
        } catch (Exception e) {
        }
        return value;
    }
    public static int getInt(String key) {
        int value = 0;
        try {
            value = mJson.getInt(key);
        } catch (Exception e) {
        }
        return value;
    }
    public static MyJSONObject getJSONObject(String key) {
        JSONObject result = null;
        try {
            result = mJson.getJSONObject(key);
        } catch (Exception e) {
        }
        return result == null ? null : new MyJSONObject(result);
    }
    /**
     * A failed parse keeps the previously loaded manifest, so the getters go on returning the old
     * values; before any successful load every getter returns its default.
     */
    public static void load(String data) {
        try {
            mJson = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
