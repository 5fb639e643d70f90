/*
 * Stores a short and a long device ID parsed from JSON with "short" and "long" keys, kept in
 * static fields that the getters return.
 */
package com.iflytek.vaf.mobie;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceID {
    public static String gShort = "";
    public static String gLong = "";

    public static String getShort() {
        return gShort;
    }

    public static String getLong() {
        return gLong;
    }

    public static void load(String data) {
        try {
            JSONObject dataJson = new JSONObject(data);
            // Both keys are read before gShort changes and "short" before gLong, so bad JSON or a
            // missing key leaves both IDs at their old values.
            String shortId = dataJson.getString("short");
            gLong = dataJson.getString("long");
            gShort = shortId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
