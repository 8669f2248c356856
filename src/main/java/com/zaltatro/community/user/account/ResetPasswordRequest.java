/*
 * Resets a password over JSON-RPC, using a contact, its type, the new password and a verification
 * code. It returns the user key, session key, creation time and expiry that the server sends back.
 * reset fills four parameters and runs a ResetPasswordApiRequest through ApiClient.execute with a
 * ResetPasswordListener. It then gives a new ResetPasswordResponse to the listener to fill from
 * the bytes it stored. Failures are reported only through the enabled flag; the RPC error itself
 * is logged but not copied into the response.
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

public class ResetPasswordRequest {

	/**
	 * @param contact 登录的联系方式 手机或邮箱
	 * @param type 联系方式的类别
	 * @param newPassword 用户新密码
	 * @param checkCode 验证码
	 */
	public ResetPasswordResponse reset(String contact,int type,String newPassword,String checkCode) {
		
		Hashtable<String, Object> params = new Hashtable<String, Object>(4);
		
		params.put("contact", contact);
		params.put("type", type);
		params.put("new_password", newPassword);
		params.put("check_code", checkCode);
		final ResetPasswordApiRequest apiRequest = new ResetPasswordApiRequest();
		final ResetPasswordListener listener = new ResetPasswordListener();
		final ResetPasswordResponse response = new ResetPasswordResponse();
		apiRequest.setParams(params);
		
		//json
		try {
			// Errors thrown here are absorbed by the empty default case, and whatever the listener
			// holds is still parsed next.
			ApiClient.execute(apiRequest, listener);
		} catch (RequestException e) {
			switch (e.getErrorCode()) {
				default:
					break ;
			}
		}
		
		// Parsing happens here, after execute has returned, not inside the callback that received
		// the bytes.
		listener.deliver(response);
		return response;
	}
	private class ResetPasswordApiRequest extends BaseRequestParams {
	    
	    public ResetPasswordApiRequest() {
	    }
	    
	    @Override
	    public HttpRequest getBody() {
	        Hashtable<String,Object> params = getParams2() ;
	        // Uses the resetPassword descriptor for the JSON-RPC method name and request id.
	        ApiRequestFactory.ApiRequest req = ApiRequestFactory.resetPassword() ;
	        
	        String ID = req.getRequestId();
	        String method = req.getEndpoint() ;
	        UrlBuilder urlBuilder = new UrlBuilder(method, params, ID) ;
	        String jsonrpcString = urlBuilder.toString() ;
	        final HttpBody body = new HttpBody(jsonrpcString) ;
	        return body;
	    }

	    @Override
	    public String getMethod() {
	        // Posts to the configured JSON-RPC address.
	        return UrlPreferences.getPreferences().getJsonrpcUrl();
	    }

	    @Override
	    public int getRetryCount() {
	        // Reports a retry count of 2 to ApiClient.
	        return 2;
	    }
	}
	
	private class ResetPasswordListener implements ResultCallback {
	    /**
	     * Null until deliver(byte[]) runs; a null value leaves the response untouched.
	     */
	    private byte[] responseData ;
	    
	    @Override
	    public void deliver(Object response) {
	        parseResponse((ResetPasswordResponse) response);
	    }
	    
	    @Override
	    public void deliver(byte[] responseData) {
	        this.responseData = responseData;
	        
	    }
	    
	    public void parseResponse(ResetPasswordResponse response) {
	        if (null != responseData ) {
	            String respStr = new String(responseData) ;
	            RpcResponse pResponse = null ;
	            try {
	                // A parse error is printed and pResponse stays null, so the failure branch
	                // runs with nothing to log.
	                pResponse = RpcResponse.parse(respStr);
	            } catch (RpcParseException e) {
	                e.printStackTrace();
	            }
	            JSONObject jRoot = null ;
	            if( pResponse!= null && pResponse.isSuccess() ) {
	            	// Enabled stays true from here on, even if reading the result fails below.
	            	response.setEnabled(true);
	                // 返回成功了,解析数据:
	                Object id = pResponse.getId();
	                Object result = pResponse.getResult();
	                Log.d("test", "The request succeeded :");
	                Log.d("test","id : "+id) ;
	                try {
	                    jRoot = new JSONObject(result.toString()) ;
	                    // Keys are read in order. For example, a result with user_key and
	                    // session_key but no created_at keeps both keys and leaves both strings
	                    // null.
	                    response.setUserKey(jRoot.getInt("user_key"));
	                    response.setSessionKey(jRoot.getInt("session_key")) ;
	                    response.setCreatedAt(jRoot.getString("created_at"));
	                    response.setExpiresIn(jRoot.getString("expires_in"));
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }else{
	                // 返回失败
	            	response.setEnabled(false);
	            	// Only an RPC error reply reaches this logging; the caller sees just enabled
	            	// false.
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
	
	public class ResetPasswordResponse extends FlagHolder {
		
	    /**
	     * All four fields keep these defaults unless a successful reply supplies them.
	     */
	    private int userKey= 0;
	    private int sessionKey = 0;
	    private String createdAt = null;
	    private String expiresIn = null;
	    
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
}
