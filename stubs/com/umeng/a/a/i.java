/*
 * Stand-in for the analytics SDK's record container: the records in order, as JSON.
 */
package com.umeng.a.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class i {

    private JSONArray records = new JSONArray();

    public void a(d record) {
        records.put(record);
    }

    public void a(h record) {
        records.put(record);
    }

    public void a(m record) {
        records.put(record);
    }

    public void a(e record) {
        records.put(record);
    }

    /** an event with values, under a group key */
    public void a(String key, a_2 record) {
        try {
            record.putOpt("group", key);
        } catch (JSONException ex) {
            // putOpt throws only for a null name
        }
        records.put(record);
    }

    /** whether no records are held */
    public boolean a() {
        return records.length() == 0;
    }

    public int b() {
        return records.length();
    }

    public void c() {
        records = new JSONArray();
    }

    /** adds the records of another container */
    public void a(i other) {
        for (int n = 0; n < other.records.length(); n++) {
            records.put(other.records.opt(n));
        }
    }

    /** adds the records of a JSON object written by b(JSONObject) */
    public void a(JSONObject json) {
        JSONArray stored = json.optJSONArray("records");
        for (int n = 0; stored != null && n < stored.length(); n++) {
            records.put(stored.opt(n));
        }
    }

    /** writes the records into json */
    public void b(JSONObject json) throws JSONException {
        json.put("records", records);
    }
}
