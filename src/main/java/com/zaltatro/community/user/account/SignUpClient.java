/*
 * Registers an account through a JSON-RPC sign_up call and returns the keys the server issues.
 * signUp puts the type, contact, check code and new password into a Hashtable and runs a
 * SignUpRequest through ApiClient.execute with a SignUpResponseHandler. It then passes a new
 * SignUpResult to the handler's deliver(Object). The handler parses only the bytes stored earlier
 * by deliver(byte[]). On success it copies user_key, session_key, created_at and expires_in from
 * the JSON result into SignUpResult; on failure it clears the result's flag.
 */
package com.zaltatro.community.user.account;

import android.util.Log;

import com.json.rpc.RpcError;
import com.json.rpc.RpcParseException;
import com.json.rpc.RpcResponse;
import com.json.rpc.UrlBuilder;
import com.zaltatro.community.common.ApiRequestFactory;
import com.zaltatro.community.common.BaseRequestParams;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.ApiClient;
import com.zaltatro.framework.network.FlagHolder;
import com.zaltatro.framework.network.ResultCallback;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import net.http.client.entity.body.HttpBody;
import net.http.client.entity.body.HttpRequest;

public class SignUpClient {
    public SignUpResult signUp(int type, String contact, String checkCode, String newPassword) {
        // Hashtable rejects null values, so a null contact, check code or password throws
        // NullPointerException; type is boxed to an Integer.
        Hashtable hashtable = new Hashtable(4);
        hashtable.put("type", type);
        hashtable.put("contact", contact);
        hashtable.put("check_code", checkCode);
        hashtable.put("new_password", newPassword);

        SignUpRequest request = new SignUpRequest();
        ResultCallback resultCallback = new SignUpResponseHandler();
        SignUpResult result = new SignUpResult();
        request.setParams(hashtable);

        // A RequestException is swallowed and delivery still runs, so the returned result reflects
        // only bytes the handler actually received.
        try {
            ApiClient.execute(request, resultCallback);
        } catch (RequestException e) {
            switch (e.getErrorCode()) {
                default:
                    break;
            }
        }
        resultCallback.deliver(result);
        return result;
    }

    /**
     * Builds the body the same way as the profile call, but with the endpoint and request id from
     * ApiRequestFactory.signUp().
     */
    private class SignUpRequest extends BaseRequestParams {

        @Override
        public HttpRequest getBody() {
            Hashtable hashtable = this.getParams2();
            ApiRequestFactory.ApiRequest apiRequest = ApiRequestFactory.signUp();
            String requestId = apiRequest.getRequestId();
            String endpoint = apiRequest.getEndpoint();
            String urlReq = new UrlBuilder(endpoint, hashtable, requestId).toString();
            return new HttpBody(urlReq);
        }

        @Override
        public String getMethod() {
            return UrlPreferences.getPreferences().getJsonrpcUrl();
        }

        @Override
        public int getRetryCount() {
            return 2;
        }
    }

    private class SignUpResponseHandler implements ResultCallback {
        private byte[] responseBytes;

        @Override
        public void deliver(Object o) {
            this.parseResponse((SignUpResult) o);
        }

        @Override
        public void deliver(byte[] bytes) {
            this.responseBytes = bytes;
        }

        /**
         * Does nothing when no bytes were stored, leaving the result with its default flag and
         * zero keys.
         */
        public void parseResponse(final SignUpResult result) {
            if (this.responseBytes != null) {
                String respStr = new String(this.responseBytes);
                RpcResponse response = null;
                try {
                    response = RpcResponse.parse(respStr);
                } catch (RpcParseException e) {
                    e.printStackTrace();
                }
                // A reply that fails to parse leaves response null and is treated as a failure.
                if (response != null && response.isSuccess()) {
                    result.setEnabled(true);
                    final Object id = response.getId();
                    final Object resultObj = response.getResult();
                    Log.d("test", "The sign_up request succeeded :");
                    Log.d("test", "id : " + id);
                    // The flag is already true at this point. If a key is missing or has the wrong
                    // type, JSONException stops the copy partway: fields set before it keep their
                    // values and the rest stay 0 or null. For example, a result without
                    // session_key leaves userKey filled and sessionKey 0.
                    try {
                        // The result value is turned back into text and reparsed as a JSONObject
                        // before the four fields are read.
                        JSONObject jsonObject = new JSONObject(resultObj.toString());
                        result.setUserKey(jsonObject.getInt("user_key"));
                        result.setSessionKey(jsonObject.getInt("session_key"));
                        result.setCreatedAt(jsonObject.getString("created_at"));
                        result.setExpiresIn(jsonObject.getString("expires_in"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Error details are logged only; nothing from the server's error reaches the
                    // caller besides the cleared flag.
                    result.setEnabled(false);
                    // an unparseable response carries no error details
                    if (response != null) {
                        final RpcError error = response.getError();
                        Log.d("test", "The sign_up request failed :");
                        Log.d("test", "error.code :" + error.getCode());
                        Log.d("test", "error.message :" + error.getMessage());
                        Log.d("test", "error.data :" + error.getData());
                    }
                }
            }
        }
    }

    /**
     * Carries the sign-up outcome: the inherited flag, two integer keys, and the two time values
     * kept as the server's strings.
     */
    public class SignUpResult extends FlagHolder {
        private int userKey;
        private int sessionKey;
        private String createdAt;
        private String expiresIn;

        public int getUserKey() {
            return this.userKey;
        }

        public void setUserKey(int userKey) {
            this.userKey = userKey;
        }

        public int getSessionKey() {
            return sessionKey;
        }

        public void setSessionKey(int sessionKey) {
            this.sessionKey = sessionKey;
        }

        public void setCreatedAt(String date) {
            this.createdAt = date;
        }

        public String getExpiresIn() {
            return this.expiresIn;
        }

        public void setExpiresIn(String date) {
            this.expiresIn = date;
        }
    }
}
