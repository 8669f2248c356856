package com.zaltatro.community.mycenter;

import android.util.Log;

import b.a.a.a.c.h;
import b.a.a.a.c.i;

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

/**
 * Sends user_key and message_key to the deleteMessage endpoint and reports success through a
 * FlagHolder.
 */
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
		try {
			// Blocks until the call finishes; request errors are caught and dropped here.
			ApiClient.execute(request, callback);
		} catch (RequestException requestExceptione) {
			// TODO: this code needs to handle error instead of silently ignore
			switch (requestExceptione.getErrorCode()) {
			default:
				break;
			}
		}
		// Runs whether or not execute failed. Without response bytes the holder is left as
		// constructed.
		callback.deliver(result);
		return result;
	}
	
	/**
	 * Receives the raw bytes from ApiClient first, then parses them when handed the result holder.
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
				// Decoded with the platform default charset.
				String respStr = new String(responseBytes);
				Log.d("test", "respStr=" + respStr);
				g resp = null;
				try {
					resp = g.a(respStr);
				} catch (d e) {
					e.printStackTrace();
				}
				// A parse failure leaves resp null and counts as a failed request.
				if (resp != null && resp.f() == true) {
					holder.setEnabled(true);
					Object id = resp.g();
	                Object result = resp.d();
	                Log.d("test", "The request succeeded :");
	                Log.d("test", "id : " + id);
	                Log.d("test", "result : " + result);
				}else {
					holder.setEnabled(false);
					if (resp != null) {
						a_2 error = resp.e();
						Log.d("test", "The request failed :");
		                Log.d("test", "error.code :" + error.a());
		                Log.d("test", "error.message :" + error.getMessage());
		                Log.d("test", "error.data :" + error.b());
					}
				}
			}
		}
	}
	
	/**
	 * Posts to the configured JSON-RPC URL with the deleteMessage endpoint, the params and its
	 * request id; retried twice.
	 */
	private class MessageRequest extends BaseRequestParams {
		@Override
		public h getBody() {
			Hashtable<String, Object> params = getParams2();
			ApiRequestFactory.ApiRequest request = ApiRequestFactory.deleteMessage();
			String id = request.getRequestId();
			String method = request.getEndpoint();
			f url = new f(method, params, id);
			i contentBody = new i(url.toString());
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
