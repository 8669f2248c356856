/*
 * Stand-in for the analytics SDK's event record with values: event name, the values and time.
 */
package com.umeng.a.a;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class a_2 extends JSONObject {

    public a_2(String name, HashMap map, long time) {
        try {
            putOpt("event", name);
            put("values", new JSONObject(map));
            put("time", time);
        } catch (JSONException ex) {
            // thrown only for a null name
        }
    }
}
