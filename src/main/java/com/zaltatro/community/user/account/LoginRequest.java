/*
 * Logs a user in with a contact, its type and a password over JSON-RPC. It returns a LoginResponse
 * holding the user key, session key, creation time and expiry from the reply. login builds the
 * parameter table and runs a LoginApiRequest through ApiClient.execute with a LoginListener. It
 * then hands a fresh LoginResponse to the listener, which parses the bytes it kept. A
 * RequestException is dropped, so success shows only through the enabled flag; on an RPC error,
 * the server's code is copied into errorCode.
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

public class LoginRequest {
    
    /**
     * @param contact 手机号或邮箱
     * @param type 联系方式类型
     * @param password 用户密码
     */
    public LoginResponse login(String contact, int type, String password){
        
        Hashtable<String,Object> map = new Hashtable<String, Object>(3);
        map.put("contact", contact);
        map.put("type", type);
        map.put("password", password);
        
        final LoginApiRequest apiRequest = new LoginApiRequest();
        final LoginListener listener = new LoginListener();
        final LoginResponse response = new LoginResponse();
        apiRequest.setParams(map);
        try {
            // A RequestException ends here without effect, because its only case is an empty
            // default; the parse below still runs.
            ApiClient.execute(apiRequest, listener);
        } catch (RequestException e) {
            switch (e.getErrorCode()) {
                default:
                    break ;
            }
        }
        
        // Get the response data.
        listener.deliver(response);
        return response ;
    }
    
    public class LoginResponse extends FlagHolder {
        private int userKey = 0;
        private int sessionKey = 0;
        private String createdAt = null;
        private String expiresIn = null;
        
        /**
         * Holds the RpcError code of a failed reply; it stays 0 on success, when no bytes arrived,
         * and when the body cannot be parsed.
         */
        private int errorCode ;
        
        public int getErrorCode() {
        	return errorCode;
        }
        
        public void setErrorCode(int errCode){
            this.errorCode = errCode;
        }
        
        public int getUserKey() {
            return userKey;
        }
        
        public void setUserKey(int uk){
            this.userKey = uk;
        }
        
        public int getSessionKey() {
            return sessionKey;
        }
        
        public void setSessionKey(int sk){
            this.sessionKey = sk;
        }
        
        public void setCreatedAt(String cA){
            this.createdAt = cA;
        }
        
        public String getExpiresIn() {
            return expiresIn;
        }
        
        public void setExpiresIn(String eI){
            this.expiresIn = eI;
        }
     }
     
    private class LoginListener implements ResultCallback {
    	
        /**
         * Set by deliver(byte[]); parseResponse does nothing while it is null.
         */
        private byte[] responseData ;
        
        @Override
        public void deliver(Object response) {
            parseResponse((LoginResponse) response);
        }
        
        @Override
        public void deliver(byte[] responseBytes) {
            responseData = responseBytes;
            
        }
        
        public void parseResponse(LoginResponse response) {
            if (null != responseData ) {
                String respStr = new String(responseData) ;
                RpcResponse pResponse = null;
                try {
                    // A parse error is printed and leaves pResponse null, which sends control to
                    // the failure branch without an error code.
                    pResponse = RpcResponse.parse(respStr);
                } catch (RpcParseException e) {
                    e.printStackTrace();
                }
                JSONObject jRoot = null ;
                if( pResponse!= null && pResponse.isSuccess() ) {
                	// Enabled is set to true before any result field is read.
                	response.setEnabled(true);
                    // 返回成功了,解析数据:
                    Object id = pResponse.getId();
                    Object result = pResponse.getResult();
                    Log.d("test", "The request succeeded :");
                    Log.d("test","id : "+id) ;
                    try {
                        jRoot = new JSONObject(result.toString());
                        // Fields are read in order, and the first missing or mistyped key throws.
                        // For example, a reply without session_key keeps userKey but leaves
                        // sessionKey at 0 and both strings null, with enabled still true.
                        response.setUserKey(jRoot.getInt("user_key"));
                        response.setSessionKey(jRoot.getInt("session_key"));
                        response.setCreatedAt(jRoot.getString("created_at"));
                        response.setExpiresIn(jRoot.getString("expires_in")) ;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{
                	response.setEnabled(false);
                    // 返回失败
                    if (pResponse != null) {
                        RpcError error = pResponse.getError() ;
                        // Only an RPC error reply records a code; an unparseable body leaves
                        // errorCode at 0.
                        response.setErrorCode(error.getCode());
                        Log.d("test", "The request failed :");
                        Log.d("test", "error.code :" + error.getCode());
                        Log.d("test", "error.message :" + error.getMessage());
                        Log.d("test", "error.data :" + error.getData());
                    }
                }
            }
        }
        
        
     }
     
    private class LoginApiRequest extends BaseRequestParams {
        
        public LoginApiRequest() {}
        
        @Override
        public HttpRequest getBody() {
            Hashtable<String,Object> params = getParams2() ;
            // The otherLogin descriptor supplies the JSON-RPC method name and request id; the
            // params are the contact, type and password set in login.
            ApiRequestFactory.ApiRequest req = ApiRequestFactory.otherLogin();
            
            String ID = req.getRequestId();
            String method = req.getEndpoint() ;
            UrlBuilder urlBuilder = new UrlBuilder(method, params, ID) ;
            String jsonrpcString = urlBuilder.toString() ;
            final HttpBody body = new HttpBody(jsonrpcString) ;
            return body;
        }

        @Override
        public String getMethod() {
            // The HTTP target is the configured JSON-RPC address, not the method name.
            return UrlPreferences.getPreferences().getJsonrpcUrl();
        }

        @Override
        public int getRetryCount() {
            // Reports a retry count of 2 to ApiClient.
            return 2;
        }
        
        
    }

}
