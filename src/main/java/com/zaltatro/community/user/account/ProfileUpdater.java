/*
 * Sends a profile update for one user as a JSON-RPC call and reports whether the server accepted
 * it. updateProfile packs the five fields into a Hashtable and hands a ProfileRequest and a
 * ProfileResponseHandler to ApiClient.execute. It then calls the handler's deliver(Object) with a
 * fresh ProfileResult. ProfileRequest turns the table into the request body and names the JSON-RPC
 * URL. The handler keeps raw bytes from deliver(byte[]) and parses them only when deliver(Object)
 * arrives, so the bytes must be stored before that second call.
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

import net.http.client.entity.body.HttpBody;
import net.http.client.entity.body.HttpRequest;

public class ProfileUpdater {
    public ProfileResult updateProfile(long userKey, String nickname, String gender, String age, String logoImageHash) {
        // Hashtable rejects null values, so a null nickname, gender, age or image hash throws
        // NullPointerException here; userKey is boxed to a Long.
        Hashtable hashtable = new Hashtable(5);
        hashtable.put("user_key", userKey);
        hashtable.put("nickname", nickname);
        hashtable.put("gender", gender);
        hashtable.put("age", age);
        hashtable.put("logo_image_hash", logoImageHash);
        ProfileUpdater.ProfileRequest request = new ProfileRequest();
        ResultCallback resultCallback = new ProfileResponseHandler();
        ProfileUpdater.ProfileResult result = new ProfileResult();
        request.setParams(hashtable);

        // A RequestException is caught and ignored, so control still reaches deliver below; the
        // result then depends only on whether response bytes were stored.
        try {
            ApiClient.execute(request, resultCallback);
        } catch (RequestException e) {
            switch (e.getErrorCode()) {
                default:
                    break;
            }
        }
        // Parsing happens here, synchronously, after execute has returned, and fills the same
        // result object that is returned.
        resultCallback.deliver(result);
        return result;
    }

    /**
     * Builds the body for the update call: the stored parameters, plus the endpoint and request id
     * from ApiRequestFactory.putUser(), go through UrlBuilder, and the resulting text is wrapped
     * in an HttpBody.
     */
    private class ProfileRequest extends BaseRequestParams {

        @Override
        public HttpRequest getBody() {
            Hashtable hashtable = this.getParams2();
            ApiRequestFactory.ApiRequest apiRequest = ApiRequestFactory.putUser();
            String requestId = apiRequest.getRequestId();
            String endpoint = apiRequest.getEndpoint();
            String urlReq = new UrlBuilder(endpoint, hashtable, requestId).toString();
            return new HttpBody(urlReq);
        }

        /**
         * Supplies the JSON-RPC URL held in UrlPreferences, not an HTTP verb.
         */
        @Override
        public String getMethod() {
            return UrlPreferences.getPreferences().getJsonrpcUrl();
        }

        @Override
        public int getRetryCount() {
            return 2;
        }
    }

    public class ProfileResult extends FlagHolder {
        private String message;

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Holds the raw reply between the two deliver calls; each updateProfile call creates its own
     * instance, so replies never mix.
     */
    private class ProfileResponseHandler implements ResultCallback {
        private byte[] responseBytes;

        @Override
        public void deliver(Object o) {
            this.parseResponse((ProfileResult) o);
        }

        @Override
        public void deliver(byte[] bytes) {
            this.responseBytes = bytes;
        }

        public void parseResponse(final ProfileResult result) {
            // With no stored bytes, the result is left exactly as constructed.
            if (this.responseBytes != null) {
                String respStr = new String(this.responseBytes);
                Log.d("test", "respStr=" + respStr);
                RpcResponse response = null;
                try {
                    response = RpcResponse.parse(respStr);
                } catch (RpcParseException e) {
                    e.printStackTrace();
                }
                // A parse failure leaves response null, which falls into the failure branch with
                // the flag set to false.
                if (response != null && response.isSuccess()) {
                    result.setEnabled(true);
                    result.setMessage("获取数据成功！");
                    final Object id = response.getId();
                    final Object resultObj = response.getResult();
                    Log.d("test", "The request succeeded :");
                    Log.d("test", "id : " + id);
                    Log.d("test", "result : " + resultObj);

                } else {
                    result.setEnabled(false);
                    result.setMessage("获取数据失败！");
                    // an unparseable response carries no error details
                    if (response != null) {
                        final RpcError error = response.getError();
                        Log.d("test", "The request failed :");
                        Log.d("test", "error.code :" + error.getCode());
                        Log.d("test", "error.message :" + error.getMessage());
                        Log.d("test", "error.data :" + error.getData());
                    }
                }
            }
        }
    }
}
