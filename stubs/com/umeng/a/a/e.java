/*
 * Stand-in for the analytics SDK's event record: group, event name, label, count and time.
 */
package com.umeng.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class e extends JSONObject {

    public e(String group, String name, String value, int count, long time) {
        try {
            putOpt("group", group);
            putOpt("event", name);
            putOpt("label", value);
            put("count", count);
            put("time", time);
        } catch (JSONException ex) {
            // thrown only for a null name or a non-finite number
        }
    }
}
