/*
 * Sends a password change as a JSON-RPC call and turns the reply into a ChangePasswordResponse.
 * changePassword fills a parameter table and hands a ChangePasswordApiRequest and a
 * ChangePasswordListener to ApiClient.execute. It then passes an empty response to the listener,
 * which parses the bytes it stored in deliver(byte[]). The listener carries state between its two
 * deliver calls, and the response is filled only after execute returns. A request failure is
 * swallowed, so the caller learns the outcome only from the response's enabled flag.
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

import net.http.client.entity.body.HttpBody;
import net.http.client.entity.body.HttpRequest;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest {

	/**
	 * @param userKey 用户user key
	 * @param oldPassword 用户老密码
	 * @param newPassword 用户新密码
	 */
    public ChangePasswordResponse changePassword(int userKey,String oldPassword,String newPassword) {
        
        Hashtable<String, Object> params = new Hashtable<String, Object>(3);
        
        params.put("user_key", userKey);
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        final ChangePasswordApiRequest apiRequest = new ChangePasswordApiRequest();
		final ChangePasswordListener listener = new ChangePasswordListener();
		final ChangePasswordResponse response = new ChangePasswordResponse();
        apiRequest.setParams(params);
        
        //json
        try {
            // Every RequestException error code falls to the empty default case, so the method
            // goes on to the parse step with whatever bytes the listener holds, possibly none.
            ApiClient.execute(apiRequest, listener);
        } catch (RequestException e) {
            switch (e.getErrorCode()) {
                default:
                    break ;
            }
        }
        
        // Calling deliver(Object) with the new response triggers parseResponse; if no bytes
        // arrived, the response keeps its initial state.
        listener.deliver(response);
        return response;
        
    }
    
    private class ChangePasswordApiRequest extends BaseRequestParams {
        
        public ChangePasswordApiRequest() {
        }
        
        @Override
        public HttpRequest getBody() {
            // The JSON-RPC body takes its method name and request id from the modifyPassword
            // descriptor, and its params from the table set in changePassword.
            Hashtable<String,Object> params = getParams2() ;
            ApiRequestFactory.ApiRequest req = ApiRequestFactory.modifyPassword() ;
            
            String ID = req.getRequestId();
            String method = req.getEndpoint() ;
            UrlBuilder urlBuilder = new UrlBuilder(method, params, ID) ;
            String jsonrpcString = urlBuilder.toString() ;
            final HttpBody body = new HttpBody(jsonrpcString) ;
            return body;
        }

        @Override
        public String getMethod() {
            // The HTTP target is the configured JSON-RPC address; the per-call method name travels
            // in the body instead.
            return UrlPreferences.getPreferences().getJsonrpcUrl();
        }

        @Override
        public int getRetryCount() {
            // Reports a retry count of 2 to ApiClient for this call.
            return 2;
        }
        
        
    }
    
    private class ChangePasswordListener implements ResultCallback {
        /**
         * Holds the raw reply bytes from deliver(byte[]) until parseResponse reads them; it is
         * null until then.
         */
        private byte[] responseData ;
        
        @Override
        public void deliver(Object response) {
            parseResponse((ChangePasswordResponse) response);
        }
        
        @Override
        public void deliver(byte[] responseData) {
            this.responseData = responseData;
            
        }
        
        public void parseResponse(ChangePasswordResponse response) {
            if (null != responseData ) {
                // The bytes are decoded with the platform default charset.
                String respStr = new String(responseData) ;
                Log.d("test","respStr="+respStr) ;
                RpcResponse pResponse = null ;
                try {
                    // A parse failure is only printed, which leaves pResponse null, so the failure
                    // branch below runs.
                    pResponse = RpcResponse.parse(respStr);
                } catch (RpcParseException e) {
                    e.printStackTrace();
                }
                JSONObject jRoot = null ;
                if( pResponse!= null && pResponse.isSuccess() ) {
                	// Enabled is set before the result is read, so a result without an integer
                	// user_key still reports success, with userKey left at 0.
                	response.setEnabled(true);
                    // 返回成功了,解析数据:
                    Object id = pResponse.getId();
                    Object result = pResponse.getResult();
                    Log.d("test", "The request succeeded :");
                    Log.d("test","id : "+id) ;
                    Log.d("test","result : "+result) ;
                    try {
                        jRoot = new JSONObject(result.toString());
                        response.setUserKey(jRoot.getInt("user_key"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                	// This branch is reached both for an RPC error reply and for an unparseable
                	// body; only an error reply has details to log.
                	response.setEnabled(false);
                    // 返回失败
                    if (pResponse != null) {
                        RpcError error = pResponse.getError() ;
                        Log.d("test", "The request failed :");
                        Log.d("test", "error.code :" + error.getCode());
                        Log.d("test", "error.message :" + error.getMessage());
                        Log.d("test", "error.data :" + error.getData());
                    }
                }
            }
        }
    }
    
    public class ChangePasswordResponse extends FlagHolder {
        
        /**
         * Stays 0 unless a successful reply carried user_key.
         */
        private int userKey= 0;
        
        public void setUserKey(int uk){
            this.userKey = uk;
        }
        
    }
}
