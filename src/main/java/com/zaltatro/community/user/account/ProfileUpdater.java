package com.zaltatro.community.user.account;

import android.util.Log;

import com.a.a.a_2;
import com.a.a.d;
import com.a.a.f;
import com.a.a.g;
import com.zaltatro.community.common.ApiRequestFactory;
import com.zaltatro.community.common.BaseRequestParams;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.ApiClient;
import com.zaltatro.framework.network.FlagHolder;
import com.zaltatro.framework.network.ResultCallback;

import java.util.Hashtable;

import b.a.a.a.c.h;
import b.a.a.a.c.i;

public class ProfileUpdater {
    /**
     * Sends one profile update and blocks until the request finishes. Hashtable rejects null
     * values, so every String argument must be non-null.
     */
    public ProfileResult updateProfile(long userKey, String nickname, String gender, String age, String logoImageHash) {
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

        // A RequestException is swallowed here. The result is still parsed below from whatever
        // bytes were delivered, and is returned unfilled if none were.
        try {
            ApiClient.execute(request, resultCallback);
        } catch (RequestException e) {
            switch (e.getCode()) {
                default:
                    break;
            }
        }
        // ApiClient.execute hands the raw reply to deliver(byte[]). This call must come after it,
        // because parsing reads the stored bytes.
        resultCallback.deliver(result);
        return result;
    }

    /**
     * Builds a JSON-RPC call to the putUser endpoint with the params set in updateProfile.
     */
    private class ProfileRequest extends BaseRequestParams {

        @Override
        public h buildRequest() {
            Hashtable hashtable = this.getParams2();
            ApiRequestFactory.ApiRequest apiRequest = ApiRequestFactory.putUser();
            String requestId = apiRequest.getRequestId();
            String endpoint = apiRequest.getEndpoint();
            String urlReq = new f(endpoint, hashtable, requestId).toString();
            return new i(urlReq);
        }

        @Override
        public String getBaseUrl() {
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
     * Collects the raw reply first and parses it only when deliver(Object) is called with the
     * result.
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
            if (this.responseBytes != null) {
                // Decodes with the platform default charset, which is UTF-8 on Android.
                String respStr = new String(this.responseBytes);
                Log.d("test", "respStr=" + respStr);
                g response = null;
                try {
                    response = g.a(respStr);
                } catch (d e) {
                    e.printStackTrace();
                }
                // A reply counts as a success only if it parsed and reports success. The returned
                // result object is only logged, not stored.
                if (response != null && response.f()) {
                    result.setEnabled(true);
                    result.setMessage("获取数据成功！");
                    final Object id = response.g();
                    final Object resultObj = response.d();
                    Log.d("test", "The request succeeded :");
                    Log.d("test", "id : " + id);
                    Log.d("test", "result : " + resultObj);

                } else {
                    result.setEnabled(false);
                    result.setMessage("获取数据失败！");
                    // an unparseable response carries no error details
                    if (response != null) {
                        final a_2 error = response.e();
                        Log.d("test", "The request failed :");
                        Log.d("test", "error.code :" + error.a());
                        Log.d("test", "error.message :" + error.getMessage());
                        Log.d("test", "error.data :" + error.b());
                    }
                }
            }
        }
    }
}
