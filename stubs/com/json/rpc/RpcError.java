/* Stand-in for the JSON-RPC client library (see UrlBuilder): the error object of a failed call. */
package com.json.rpc;

import org.json.JSONObject;

public class RpcError {
    private final JSONObject error;

    RpcError(JSONObject error) {
        this.error = error;
    }

    public int getCode() {
        return error.optInt("code");
    }

    public String getMessage() {
        return error.optString("message", null);
    }

    public Object getData() {
        return error.isNull("data") ? null : error.opt("data");
    }

    /** The error's JSON text, {"code":..., "message":..., "data":...}. */
    @Override
    public String toString() {
        return error.toString();
    }
}
