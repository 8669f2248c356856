/* Stand-in for the JSON-RPC client library (see UrlBuilder): one reply, {"id","result"} or {"id","error"}. */
package com.json.rpc;

import org.json.JSONException;
import org.json.JSONObject;

public class RpcResponse {
    private final JSONObject reply;

    private RpcResponse(JSONObject reply) {
        this.reply = reply;
    }

    public static RpcResponse parse(String text) throws RpcParseException {
        try {
            JSONObject reply = new JSONObject(text);
            if (!reply.has("result") && !reply.has("error")) {
                throw new RpcParseException("neither result nor error: " + text, null);
            }
            return new RpcResponse(reply);
        } catch (JSONException e) {
            throw new RpcParseException("not a JSON-RPC reply", e);
        }
    }

    public boolean isSuccess() {
        return reply.isNull("error");
    }

    public Object getId() {
        return reply.opt("id");
    }

    public Object getResult() {
        return reply.opt("result");
    }

    /** The error, or null for a successful reply. */
    public RpcError getError() {
        JSONObject error = reply.optJSONObject("error");
        return error == null ? null : new RpcError(error);
    }
}
