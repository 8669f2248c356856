/*
 * Checks a verification code for a contact over JSON-RPC, sending the contact type, the contact,
 * the code and its purpose, and returns a VerifyCodeResponse. verify builds the table and runs a
 * VerifyCodeApiRequest with a VerifyCodeListener through ApiClient.execute. It then hands a new
 * response to the listener, which parses the bytes it kept. Success sets only the enabled flag; a
 * failed RPC call also records the server's error code and message.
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
 * 验证码校验接口
 *
 */
public class VerifyCodeRequest {

	/**
	 * @param type 联系方式的类别
	 * @param contact 手机或邮箱
	 * @param checkCode 验证码
	 * @param reason 验证码的用途
	 */
	public VerifyCodeResponse verify(int type,String contact,String checkCode,int reason) {
		
		Hashtable<String, Object> params = new Hashtable<String, Object>(4);

		params.put("type", type);
		params.put("contact", contact);
		params.put("check_code", checkCode);
		params.put("reason", reason);
		final VerifyCodeApiRequest apiRequest = new VerifyCodeApiRequest();
		final VerifyCodeListener listener = new VerifyCodeListener();
		final VerifyCodeResponse response = new VerifyCodeResponse();
		apiRequest.setParams(params);
		
		//json
		try {
			// A RequestException is absorbed by the empty default case, and the listener is still
			// asked to parse.
			ApiClient.execute(apiRequest, listener);
		} catch (RequestException e) {
			switch (e.getErrorCode()) {
				default:
					break ;
			}
		}
		
		// The response is filled here; without reply bytes it keeps its initial state, with a null
		// message.
		listener.deliver(response);
		return response;
	}
	
	public class VerifyCodeResponse extends FlagHolder {
		/**
		 * Filled only from a failed RPC reply; it stays 0 on success, when no bytes arrived, and
		 * when the body cannot be parsed.
		 */
		private int errorCode ;
		private String message ;
		
		public void setErrorCode(int errCode){
			this.errorCode = errCode;
		}
		
		public String getMessage() {
			return message;
		}
		
		public void setMessage(String text){
			this.message = text;
		}
		
	}
	
	
	private class VerifyCodeApiRequest extends BaseRequestParams {
	    
	    public VerifyCodeApiRequest() {
	    }
	    
	    @Override
	    public HttpRequest getBody() {
	        Hashtable<String,Object> params = getParams2() ;
	        // Uses the verifyCode descriptor for the method name and request id in the body.
	        ApiRequestFactory.ApiRequest req = ApiRequestFactory.verifyCode() ;
	        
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
	
	private class VerifyCodeListener implements ResultCallback {
	    /**
	     * Null until deliver(byte[]) runs; parseResponse skips all work while it is null.
	     */
	    private byte[] responseData ;
	    
	    @Override
	    public void deliver(Object response) {
	        parseResponse((VerifyCodeResponse) response);
	    }
	    
	    @Override
	    public void deliver(byte[] responseData) {
	        this.responseData = responseData;
	        
	    }
	    
	    public void parseResponse(VerifyCodeResponse response) {
	        if (null != responseData) {
	            String respStr = new String(responseData) ;
	            Log.d("test","respStr="+respStr) ;
	            RpcResponse pResponse = null ;
	            try {
	                // A parse failure leaves pResponse null, so enabled becomes false but no code
	                // or message is recorded.
	                pResponse = RpcResponse.parse(respStr);
	            } catch (RpcParseException e) {
	                e.printStackTrace();
	            }
	            JSONObject jRoot = null ;
	            if( pResponse!= null && pResponse.isSuccess() ) {
	            	response.setEnabled(true);
	                // 返回成功了,解析数据:
	                Object id = pResponse.getId();
	                Object result = pResponse.getResult();
	                Log.d("test", "The request succeeded :");
	                Log.d("test","id : "+id) ;
	                Log.d("test","result : "+result) ;
	                try {
	                    // Nothing from the result is copied; success is signalled by enabled
	                    // alone.
	                    jRoot = new JSONObject(result.toString());
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }else{
	                // 返回失败
	                response.setEnabled(false);
	                if (pResponse != null) {
	                    RpcError error = pResponse.getError() ;
	                    // Copies the server's code and message so the caller can tell why
	                    // verification failed.
	                    response.setErrorCode(error.getCode());
	                    response.setMessage(error.getMessage());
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
