/* Stand-in server (see StandInServer): one JSON-RPC call with its params and the caller's session. */
package standin;

import org.json.JSONObject;

public class Call {
    public final Store store;
    public final String method;
    public final JSONObject params;
    /** X-Session-Key and X-User-Key headers, null when absent. */
    public final String sessionKey;
    public final String userKeyHeader;

    Call(Store store, String method, JSONObject params, String sessionKey, String userKeyHeader) {
        this.store = store;
        this.method = method;
        this.params = params;
        this.sessionKey = sessionKey;
        this.userKeyHeader = userKeyHeader;
    }

    /** The signed-in user, as a real server checks it: the session key must belong to the user key. */
    public Store.User user() throws RpcFault {
        Store.User user = store.sessionUser(sessionKey);
        if (user == null || userKeyHeader == null || !userKeyHeader.equals(String.valueOf(user.key))) {
            throw new RpcFault(-1002, "session timeout");
        }
        return user;
    }

    public String string(String name) throws RpcFault {
        if (!params.has(name)) {
            throw new RpcFault(-32602, "missing param " + name);
        }
        return params.optString(name);
    }

    public long number(String name) throws RpcFault {
        if (!params.has(name)) {
            throw new RpcFault(-32602, "missing param " + name);
        }
        return params.optLong(name);
    }
}
