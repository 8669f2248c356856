/*
 * Logs in with a third-party access token and user id over JSON-RPC, choosing the parameter names
 * and the endpoint by a numeric type string. login parses the type into mType, fills the table,
 * and runs a ThirdPartyLoginApiRequest with a ThirdPartyLoginListener through ApiClient.execute.
 * getBody reads mType again to pick the endpoint, so both places must agree for the same call. The
 * listener then fills a ThirdPartyLoginResponse from the stored reply bytes, with the session key
 * kept as a string.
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

/**
 * 第三方帐号登陆接口
 *
 */
public class ThirdPartyLoginRequest {

	/**
	 * Set by login and read by getBody; it holds the type from the most recent login call on this
	 * instance.
	 */
	private int mType;
	/**
	 * @param type 登陆方式  1：腾讯，其他：新浪微博
	 * @param accessToken 用户accessToken
	 * @param openId 腾讯为openid，新浪微博为uid（各开放平台提供的用户唯一id）
	 */
	public ThirdPartyLoginResponse login(String type,String accessToken,String openId) {
		
		Hashtable<String, Object> params = new Hashtable<String, Object>(3);
		// A non-numeric type throws NumberFormatException here, before any request is sent.
		mType = Integer.parseInt(type);
		// For example, type "1" sends access_token, oauth_consumer_key and openid; any other
		// number, such as "2", sends only access_token and uid.
		if (mType == 1) {
			params.put("access_token", accessToken);
			params.put("oauth_consumer_key", "YOUR_QQ_APP_ID");
			params.put("openid", openId);
		}else {
			params.put("access_token", accessToken);
			params.put("uid", openId);
		}
		
		final ThirdPartyLoginApiRequest apiRequest = new ThirdPartyLoginApiRequest();
		final ThirdPartyLoginListener listener = new ThirdPartyLoginListener();
		final ThirdPartyLoginResponse response = new ThirdPartyLoginResponse();
		apiRequest.setParams(params);
		//json
		try {
			// Every RequestException case hits the empty default, so the method continues and
			// parses whatever bytes arrived.
			ApiClient.execute(apiRequest, listener);
		} catch (RequestException e) {
			switch (e.getErrorCode()) {
				default:
					break ;
			}
		}
		
		listener.deliver(response);
		return response ;
	}
	
	private class ThirdPartyLoginApiRequest extends BaseRequestParams {
	    
	    public ThirdPartyLoginApiRequest() {}
	    
	    @Override
	    public HttpRequest getBody() {
	        Hashtable<String,Object> params = getParams2() ;
	        ApiRequestFactory.ApiRequest req;
	        // This must match the branch in login: type 1 pairs the openid parameters with
	        // qqLogin, and every other type pairs uid with sinaLogin.
	        if (mType == 1) {
	        	req = ApiRequestFactory.qqLogin();
			}else {
				req = ApiRequestFactory.sinaLogin();
			}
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
	        return 2;
	    }
	    
	    
	}
	
	private class ThirdPartyLoginListener implements ResultCallback {
	    /**
	     * Kept from deliver(byte[]) for parseResponse; if it is null, nothing is set on the
	     * response.
	     */
	    private byte[] responseData ;
	    
	    @Override
	    public void deliver(Object response) {
	        parseResponse((ThirdPartyLoginResponse) response);
	    }
	    
	    @Override
	    public void deliver(byte[] responseData) {
	        this.responseData = responseData;
	        
	    }
	    
	    public void parseResponse(ThirdPartyLoginResponse response) {
	        if (null != responseData) {
	            String respStr = new String(responseData) ;
	            RpcResponse pResponse = null ;
	            try {
	                // A parse failure leaves pResponse null, which leads to enabled false without
	                // logging.
	                pResponse = RpcResponse.parse(respStr);
	            } catch (RpcParseException e) {
	                e.printStackTrace();
	            }
	            JSONObject jRoot = null ;
	            if( pResponse!= null && pResponse.isSuccess() ) {
	            	// Success is set first, and the JSON catch below can undo it, so enabled true
	            	// in the end means all three keys were read.
	            	response.setEnabled(true);
	                // 返回成功了,解析数据:
	                Object id = pResponse.getId();
	                Object result = pResponse.getResult();
	                Log.d("test", "The request succeeded :");
	                Log.d("test","id : "+id) ;
	                try {
	                    // Keys are read in order, and a missing one leaves the later fields at
	                    // their defaults and sets enabled to false.
	                    jRoot = new JSONObject(result.toString()) ;
	                    response.setUserKey(jRoot.getInt("user_key"));
	                    // session_key is read as a string here, unlike the integer session keys in
	                    // the other login responses.
	                    response.setSessionKey(jRoot.getString("session_key")) ;
	                    response.setExpiresIn(jRoot.getString("expires_in"));
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    response.setEnabled(false);
	                }
	            }else{
	                // 返回失败
	            	response.setEnabled(false);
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
	
	public class ThirdPartyLoginResponse extends FlagHolder {
		
	    private int userKey= 0;
	    /**
	     * Null until a successful reply supplies session_key; it is held as text rather than as a
	     * number.
	     */
	    private String sessionKey = null ;
	    private String expiresIn = null;
	    
	    public int getUserKey() {
	        return userKey;
	    }
	    
	    public void setUserKey(int uk){
	        this.userKey = uk;
	    }
	    
	    public String getSessionKey() {
	        return sessionKey;
	    }
	    
	    public void setSessionKey(String sk){
	        this.sessionKey = sk;
	    }
	    
	    public void setExpiresIn(String eI){
	        this.expiresIn = eI;
	    }
	    
	    public String getExpiresIn() {
	        return expiresIn;
	    }
	    
	}
}
