/*
 * Sends one JSON-RPC call, built from ApiRequestFactory.setUserReply, with a user key, a reply
 * user key and a reply key, and reads back a message key, user key and reply key. queryReply
 * passes a ReplyQueryRequest and a ReplyQueryListener to ApiClient.execute, then hands a new
 * ReplyQueryResponse to the listener's deliver(Object), which parses the bytes stored by
 * deliver(byte[]). A RequestException from execute reaches the caller, unlike in the other clients
 * of this package.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import net.http.client.entity.body.HttpBody;
import net.http.client.entity.body.HttpRequest;
import com.json.rpc.RpcError;
import com.json.rpc.RpcParseException;
import com.json.rpc.RpcResponse;
import com.json.rpc.UrlBuilder;
import com.zaltatro.community.common.ApiRequestFactory;
import com.zaltatro.community.common.ApiRequestFactory.ApiRequest;
import com.zaltatro.community.common.BaseRequestParams;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.ApiClient;
import com.zaltatro.framework.network.FlagHolder;
import com.zaltatro.framework.network.ResultCallback;

import org.json.JSONObject;

import java.util.Hashtable;

public class ReplyQueryClient {
	
	/**
	 * Created on the first getInstance call; the method is synchronized so that two threads cannot
	 * each create an instance.
	 */
	private static ReplyQueryClient instance;
	
	public static synchronized ReplyQueryClient getInstance() {
		if (instance == null) {
			instance = new ReplyQueryClient();
		}
		return instance;
	}
	
	
	public ReplyQueryResponse queryReply(long userKey, long replyUserKey, long replyKey) throws RequestException {
		// The table is local with room for three keys, so concurrent calls on the shared instance
		// do not share parameters.
		Hashtable params = new Hashtable(3);
		params.put("user_key", userKey);
		params.put("reply_user_key", replyUserKey);
		params.put("reply_key", replyKey);
		ReplyQueryListener listener = new ReplyQueryListener();
		ResultCallback c = listener;
		ReplyQueryResponse resp = new ReplyQueryResponse();
		ReplyQueryRequest request = new ReplyQueryRequest();
		request.setParams(params);
		// If execute throws, queryReply exits here and nothing is parsed or returned.
		ApiClient.execute(request, c);
		// Parsing runs after execute, on the stored bytes, into the response returned below.
		listener.deliver(resp);
		return resp;
	}
	
	
	
	
	
	/**
	 * Describes the call: the JSON-RPC URL from preferences, two retries, and a body that
	 * UrlBuilder renders from the setUserReply method name, its request id and the parameters.
	 */
	private class ReplyQueryRequest extends BaseRequestParams {

		@Override
		public int getRetryCount() {
			return 2;
		}

		@Override
		public String getMethod() {
			return UrlPreferences.getPreferences().getJsonrpcUrl();
		}

		@Override
		public HttpRequest getBody() {
			Hashtable params = getParams2();
			ApiRequest req = ApiRequestFactory.setUserReply();
			String requestId = req.getRequestId();
			String method = req.getEndpoint();
			UrlBuilder urlBuilder = new UrlBuilder(method, params, requestId);
			return new HttpBody(urlBuilder.toString());
		}
	};
	
	
	
	private class ReplyQueryListener implements ResultCallback {
		
		
		private byte[] data;

		@Override
		public void deliver(byte[] res) {
			this.data = res;
		}

		@Override
		public void deliver(Object res) {
			ReplyQueryResponse response = (ReplyQueryResponse) res;
			parseResponse(response);
		}
		
		public void parseResponse(ReplyQueryResponse res) {
			// Without bytes the response is returned as constructed.
			if(data == null){
				return;
			}
			String respStr = new String(data);
			RpcResponse result = null;
			try {
				result = RpcResponse.parse(respStr);
			} catch (RpcParseException e) {
				// A parse failure is printed and result stays null, so both branches below are
				// skipped.
				e.printStackTrace();
			}
			
			if(result != null && result.isSuccess()){
				result.getId();
				Object obj = result.getResult();
				try {
					// The result is parsed again from its string form. If any of the three keys is
					// missing or not a long, the flag is cleared, but keys set before the failure
					// remain; for example, a reply missing user_key keeps the message key already
					// set.
					JSONObject jsonObject = new JSONObject(String.valueOf(obj));
					res.setMessageKey(jsonObject.getLong("message_key"));
					res.setUserKey(jsonObject.getLong("user_key"));
					res.setReplyKey(jsonObject.getLong("reply_key"));
					res.setEnabled(true);
				} catch (Exception e) {
					res.setEnabled(false);
				} 
			}else if(result != null){
				RpcError error = result.getError();
				try {
					// Only the integer code of the error is kept. If the error's string form is
					// not JSON with a code, the response is left unchanged.
					JSONObject errorObject = new JSONObject(String.valueOf(error));
					int code = errorObject.getInt("code");
					res.setCode(code);
					res.setEnabled(false);
				} catch (Exception e) {
				} 
			}
		}
	};
	

	/**
	 * Fields stay 0 until parseResponse sets them; this class declares setters but no getters.
	 */
	public class ReplyQueryResponse extends FlagHolder {
		
		private long messageKey;
		private long userKey;
		private long replyKey;
		private int code;
		

		public void setCode(int code) {
			this.code = code;
		}

		public void setMessageKey(long messageKey) {
			this.messageKey = messageKey;
		}

		public void setUserKey(long userKey) {
			this.userKey = userKey;
		}

		public void setReplyKey(long replyKey) {
			this.replyKey = replyKey;
		}
		
	}
}
