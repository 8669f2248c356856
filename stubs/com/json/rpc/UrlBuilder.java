/*
 * Stand-in for the JSON-RPC client library the app was built with (outside code that can't be had):
 * builds the text of one JSON-RPC request with named params.
 */
package com.json.rpc;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class UrlBuilder {
    private final String method;
    private final Map params;
    private final String id;

    public UrlBuilder(String method, Map params, String id) {
        this.method = method;
        this.params = params;
        this.id = id;
    }

    /** {"method":..., "params":{...}, "id":...} */
    @Override
    public String toString() {
        try {
            JSONObject request = new JSONObject();
            request.put("method", method);
            request.put("params", params == null ? new JSONObject() : new JSONObject(params));
            request.put("id", id);
            return request.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
