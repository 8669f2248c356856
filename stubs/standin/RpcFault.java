/* Stand-in server (see StandInServer): a JSON-RPC error reply {"code", "message", "data"}. */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

public class RpcFault extends Exception {
    public final int code;

    public RpcFault(int code, String message) {
        super(message);
        this.code = code;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("code", code).put("message", getMessage()).put("data", JSONObject.NULL);
    }
}
