/*
 * Asks the server over JSON-RPC to send a verification code to a contact, giving the contact type
 * and the code's purpose, and returns a ReportResponse. report builds the table and runs a
 * ReportApiRequest with a ReportListener through ApiClient.execute. It then logs the response and
 * hands it to the listener, which parses the bytes it kept from deliver(byte[]). Only a failure
 * carries data back: an RPC error fills errorCode and message, while a successful reply just sets
 * the enabled flag.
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
import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.network.ApiClient;
import com.zaltatro.framework.network.FlagHolder;
import com.zaltatro.framework.network.ResultCallback;

import net.http.client.entity.body.HttpBody;
import net.http.client.entity.body.HttpRequest;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportRequest {

	/**
	 * @param contact 手机或邮箱
	 * @param type 联系方式的类别
	 * @param reason 验证码的用途
	 */
	public ReportResponse report(String contact,int type,int reason) {
		
		Hashtable<String, Object> params = new Hashtable<String, Object>(3);
		
		params.put("contact", contact);
		params.put("type", type);
		params.put("reason", reason);
		final ReportApiRequest apiRequest = new ReportApiRequest();
		final ReportListener listener = new ReportListener();
		final ReportResponse response = new ReportResponse();
		apiRequest.setParams(params);
	
		//json
		try {
			// A RequestException falls to the empty default case, so the method moves on, and the
			// response reflects only what the listener stored.
			ApiClient.execute(apiRequest, listener);
		} catch (RequestException e) {
			switch (e.getErrorCode()) {
				default:
					break ;
			}
		}
		
		// This is logged before deliver runs, so it shows the response in its unparsed state.
		VoiceLog.logDebugWithTag("devuser",response.toString());
		
		listener.deliver(response);
		return response;
	}
	
	public class ReportResponse extends FlagHolder {
		
		/**
		 * The error code and message come from the RpcError of a failed reply; they stay 0 and
		 * null on success or when the body cannot be parsed.
		 */
		private int errorCode;
		private String message;
		
	    public int getErrorCode() {
	        return errorCode;
	    }
	    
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
	
	
	private class ReportApiRequest extends BaseRequestParams {
	    
	    public ReportApiRequest() {}
	    
	    @Override
	    public HttpRequest getBody() {
	        Hashtable<String,Object> params = getParams2() ;
	        // The sendCode descriptor gives the JSON-RPC method name and request id for the body.
	        ApiRequestFactory.ApiRequest req = ApiRequestFactory.sendCode() ;
	        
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
	
	private class ReportListener implements ResultCallback {
	    /**
	     * Holds the raw reply between deliver(byte[]) and parseResponse; while it is null, nothing
	     * is parsed.
	     */
	    private byte[] responseData ;
	    
	    @Override
	    public void deliver(Object response) {
	        parseResponse((ReportResponse) response);
	    }
	    
	    @Override
	    public void deliver(byte[] responseData) {
	        this.responseData = responseData;
	        
	    }
	    
	    public void parseResponse(ReportResponse response) {
	        if (null != responseData) {
	            String respStr = new String(responseData) ;
	            Log.d("test","respStr="+respStr) ;
	            RpcResponse pResponse = null ;
	            try {
	                // On a parse error pResponse stays null, and the failure branch runs with no
	                // error details set.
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
	                    // Success sets only the enabled flag; no result field is copied into the
	                    // response.
	                    jRoot = new JSONObject(result.toString());
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }else{
	                // 返回失败
	                response.setEnabled(false);
	                if (pResponse != null) {
	                    RpcError error = pResponse.getError();
	                    // Copies the server's error code and message so the caller can show why
	                    // the request failed.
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
