/* Stand-in for the JSON-RPC client library (see UrlBuilder): a reply that is not a JSON-RPC reply. */
package com.json.rpc;

public class RpcParseException extends Exception {
    public RpcParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
