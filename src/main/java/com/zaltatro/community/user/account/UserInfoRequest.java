/*
 * Fetches a user's profile by user key over JSON-RPC and returns the nickname, gender, age and
 * logo image hash as strings. fetch puts the key in the table and runs a UserInfoApiRequest
 * through ApiClient.execute with a UserInfoListener. It then gives a fresh UserInfoResponse to the
 * listener, which parses the reply bytes it kept. Besides RequestException, fetch also swallows
 * any other Exception from execute, so such failures still lead to the parse step.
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

public class UserInfoRequest {

	/**
	 * 根据userKey获取用户信息
	 * @param userKey  用户的key
	 */
	public UserInfoResponse fetch(long userKey){
		
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);

		//用户user_key
		params.put("user_key", userKey);
		
		final UserInfoApiRequest apiRequest = new UserInfoApiRequest();
		final UserInfoListener listener = new UserInfoListener();
		final UserInfoResponse response = new UserInfoResponse();
		apiRequest.setParams(params);
		
		//json
		try {
			// Both catch clauses discard the failure; the second covers any other Exception from
			// execute, including runtime ones.
			ApiClient.execute(apiRequest, listener);
		} catch (RequestException e) {
			switch (e.getErrorCode()) {
				default:
					break ;
			}
		} catch (Exception e) {
		}
		
		// If no bytes arrived, every field of the returned response stays null.
		listener.deliver(response);
		return response;
		
	}
	
	public class UserInfoResponse extends FlagHolder {
		
		/**
		 * All four profile fields are strings, including age; each stays null unless a successful
		 * reply carries it.
		 */
		private String nickname ;
		private String gender ;
		private String age ;
		private String logoImageHash ;
		
		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

	    public String getGender() {
	        return gender;
	    }
	    
	    public void setGender(String gender){
	        this.gender = gender;
	    }
	    
	    public String getAge() {
	        return age;
	    }
	    
	    public void setAge(String age){
	        this.age = age;
	    }
		
	    public String getLogoImageHash() {
            return logoImageHash;
        }
        
        public void setLogoImageHash(String logoImageHash){
            this.logoImageHash = logoImageHash;
        }
	    
	}
	
	
	private class UserInfoApiRequest extends BaseRequestParams {
	    
	    public UserInfoApiRequest() {
	    }
	    
	    @Override
	    public HttpRequest getBody() {
	        Hashtable<String,Object> params = getParams2() ;
	        // The getUser descriptor provides the JSON-RPC method name and request id; the only
	        // param is user_key.
	        ApiRequestFactory.ApiRequest req = ApiRequestFactory.getUser() ;
	        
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
	
	private class UserInfoListener implements ResultCallback {
	    /**
	     * Stored by deliver(byte[]) and read later by parseResponse; a null value skips parsing
	     * entirely.
	     */
	    private byte[] responseData ;
	    
	    @Override
	    public void deliver(Object response) {
	        parseResponse((UserInfoResponse) response);
	    }
	    
	    @Override
	    public void deliver(byte[] responseData) {
	        this.responseData = responseData;
	        
	    }
	    
	    public void parseResponse(UserInfoResponse response) {
	        if (null != responseData) {
	            String respStr = new String(responseData) ;
	            Log.d("test","respStr="+respStr) ;
	            RpcResponse pResponse = null ;
	            try {
	                // On a parse error pResponse stays null, and the else branch sets enabled
	                // false without logging.
	                pResponse = RpcResponse.parse(respStr);
	            } catch (RpcParseException e) {
	                e.printStackTrace();
	            }
	            JSONObject jRoot = null ;
	            if( pResponse!= null && pResponse.isSuccess() ) {
	            	// Enabled is set before the fields are read, so a partial result still counts
	            	// as success.
	            	response.setEnabled(true);
	                // 返回成功了,解析数据:
	                Object id = pResponse.getId();
	                Object result = pResponse.getResult();
	                Log.d("test", "The request succeeded :");
	                Log.d("test","id : "+id) ;
	                Log.d("test","result : "+result) ;
	                try {
	                    jRoot = new JSONObject(result.toString()) ;
	                    // Keys are read in order; for example, a reply without gender keeps
	                    // nickname but leaves gender, age and logo_image_hash null.
	                    response.setNickname(jRoot.getString("nickname"));
	                    response.setGender(jRoot.getString("gender"));
	                    response.setAge(jRoot.getString("age"));
	                    response.setLogoImageHash(jRoot.getString("logo_image_hash"));
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }else{
	                // 返回失败
	            	response.setEnabled(false);
	            	// Only an RPC error reply is logged; an unparseable body just leaves enabled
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
	

}
