/*
 * Sends one JSON-RPC call with a user key and a message key and reports success through a
 * FlagHolder. ApiClient.execute gets a MessageRequest, whose body uses the deleteMessage endpoint
 * and request id and goes to the JSON-RPC URL with 2 retries. It also gets a
 * MessageResponseHandler that keeps the raw reply. Afterwards requestMessages calls deliver with
 * the holder, which parses that reply and sets the flag.
 */
package com.zaltatro.community.mycenter;

import android.util.Log;

import net.http.client.entity.body.HttpRequest;
import net.http.client.entity.body.HttpBody;

import com.json.rpc.RpcError;
import com.json.rpc.RpcParseException;
import com.json.rpc.UrlBuilder;
import com.json.rpc.RpcResponse;
import com.zaltatro.community.common.ApiRequestFactory;
import com.zaltatro.community.common.BaseRequestParams;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.ApiClient;
import com.zaltatro.framework.network.FlagHolder;
import com.zaltatro.framework.network.ResultCallback;

import java.util.Hashtable;

public class MessageApi {
	
	public FlagHolder requestMessages(
			long user_key,
			long message_key){
		Hashtable<String, Object> params = new Hashtable<String, Object>(2);
		params.put("user_key", user_key);
		params.put("message_key", message_key);
		
		MessageRequest request = new MessageRequest();
		ResultCallback callback = new MessageResponseHandler();
		FlagHolder result = new FlagHolder();
		request.setParams(params);
		// After a RequestException the method still goes on to deliver. If no bytes arrived, the
		// holder is returned as it was built.
		try {
			ApiClient.execute(request, callback);
		} catch (RequestException requestExceptione) {
			// TODO: this code needs to handle error instead of silently ignore
			switch (requestExceptione.getErrorCode()) {
			default:
				break;
			}
		}
		// Must follow execute, because handleResponse reads the bytes that execute passed in
		// through deliver(byte[]).
		callback.deliver(result);
		return result;
	}
	
	/**
	 * A two-step result: deliver(byte[]) stores the reply, and deliver(Object) casts its argument
	 * to FlagHolder and applies the reply to it.
	 */
	private class MessageResponseHandler	implements ResultCallback{
		private byte[] responseBytes;
		@Override
		public void deliver(Object result) {
			this.handleResponse((FlagHolder) result);
		}
		@Override
		public void deliver(byte[] contents) {
			this.responseBytes = contents;
		}
		
		public void handleResponse(FlagHolder holder) {
			if (responseBytes != null) {							
				String respStr = new String(responseBytes);
				Log.d("test", "respStr=" + respStr);
				RpcResponse resp = null;
				try {
					resp = RpcResponse.parse(respStr);
				} catch (RpcParseException e) {
					e.printStackTrace();
				}
				// The flag is true only for a parsed, successful response. A parse failure or an
				// RPC error sets it false.
				if (resp != null && resp.isSuccess() == true) {
					holder.setEnabled(true);
					Object id = resp.getId();
	                Object result = resp.getResult();
	                Log.d("test", "The request succeeded :");
	                Log.d("test", "id : " + id);
	                Log.d("test", "result : " + result);
				}else {
					holder.setEnabled(false);
					if (resp != null) {
						RpcError error = resp.getError();
						Log.d("test", "The request failed :");
		                Log.d("test", "error.code :" + error.getCode());
		                Log.d("test", "error.message :" + error.getMessage());
		                Log.d("test", "error.data :" + error.getData());
					}
				}
			}
		}
	}
	
	private class MessageRequest extends BaseRequestParams {
		@Override
		public HttpRequest getBody() {
			Hashtable<String, Object> params = getParams2();
			ApiRequestFactory.ApiRequest request = ApiRequestFactory.deleteMessage();
			String id = request.getRequestId();
			String method = request.getEndpoint();
			UrlBuilder url = new UrlBuilder(method, params, id);
			HttpBody contentBody = new HttpBody(url.toString());
			return contentBody;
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

}
