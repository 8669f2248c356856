/*
 * Stand-in for the analytics SDK's record file: keeps the records (as JSON) in the app's private
 * preferences on this device.
 */
package com.umeng.a;

import android.content.Context;

import com.umeng.a.a.i;

import org.json.JSONException;
import org.json.JSONObject;

public class k {

    private static final String FILE = "analytics_records";

    public static void a(Context context, i records, String key) {
        JSONObject json = new JSONObject();
        try {
            records.b(json);
        } catch (JSONException e) {
            return;
        }
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, json.toString()).commit();
    }

    /** null when nothing is stored under key */
    public static JSONObject a(Context context, String key) {
        String text = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null);
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
