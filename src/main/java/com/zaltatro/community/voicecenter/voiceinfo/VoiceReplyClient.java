/*
 * Sends one JSON-RPC call built from ApiRequestFactory.deleteReply for a given reply and reports
 * the outcome. sendVoiceReply stores the voice hash and message key in fields, runs a
 * VoiceReplyRequest through ApiClient.execute with a VoiceReplyListener, and swallows any
 * RequestException. It then passes a new VoiceReplyResponse to the listener, which copies those
 * fields into it. Success depends only on isSuccess, since the result body is not read, and
 * overlapping calls on one instance share the fields.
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

public class VoiceReplyClient {

	private Hashtable params;
	/**
	 * Set per call and copied into the response by the listener on both the success and the error
	 * path.
	 */
	private String voiceHash;
	private long messageKey;
	
	
	/**
	 * replyUserKey is sent as message_key and also kept as messageKey. For example, a replyUserKey
	 * of 42 gives message_key 42 in the request and a getMessageKey() of 42 on success.
	 */
	public VoiceReplyResponse sendVoiceReply(long userKey, long replyUserKey, long replyKey, String voiceHash){
		this.params = new Hashtable();
		this.params.put("user_key", userKey);
		this.params.put("message_key", replyUserKey);
		this.params.put("reply_key", replyKey);
		this.voiceHash = voiceHash;
		this.messageKey = replyUserKey;
		VoiceReplyRequest request = new VoiceReplyRequest();
		ResultCallback listener = new VoiceReplyListener();
		VoiceReplyResponse response = new VoiceReplyResponse();
		request.setParams(this.params);
		try {
			ApiClient.execute(request, listener);
		} catch (RequestException e) {
			// The switch has only a default case, so every error code falls through and the
			// listener still runs on whatever bytes it holds.
			switch (e.getErrorCode()) {
			default:
				break;
			}
		}
		// Runs after execute, on the bytes the listener stored, and fills the response in place.
		listener.deliver(response);
		return response;
	}
	
	
	private class VoiceReplyRequest extends BaseRequestParams {

		@Override
		public HttpRequest getBody() {
			Hashtable params = getParams2();
			// The method name and request id come from deleteReply; the parameter table holds
			// user_key, message_key and reply_key.
			ApiRequest req = ApiRequestFactory.deleteReply();
			String requestId = req.getRequestId();
			String method = req.getEndpoint();
			UrlBuilder urlBuilder = new UrlBuilder(method, params, requestId);
			HttpRequest body = new HttpBody(urlBuilder.toString());
			return body;
		}

		@Override
		public String getMethod() {
			String url = UrlPreferences.getPreferences().getJsonrpcUrl();
			return url;
		}

		@Override
		public int getRetryCount() {
			return 2;
		}

	};
	
	
	
	
	
	private class VoiceReplyListener implements ResultCallback {

		private byte[] data;

		@Override
		public void deliver(byte[] res) {
			this.data = res;
		}

		@Override
		public void deliver(Object res) {
			VoiceReplyResponse response = (VoiceReplyResponse) res;
			parseResponse(response);
		}

		public void parseResponse(VoiceReplyResponse res) {
			// Without bytes nothing is set: voiceHash stays null, and messageKey and code stay 0.
			if (data == null) {
				return;
			}
			String respStr = new String(data);
			RpcResponse result;
			try {
				result = RpcResponse.parse(respStr);
			} catch (RpcParseException e) {
				return;
			}
			if (result != null && result.isSuccess()) {
				result.getId();
				// The result value is fetched but not used, so any successful RPC reply counts as
				// success.
				result.getResult();
				res.setEnabled(true);
				res.setVoiceHash(voiceHash);
				res.setMessageKey(messageKey);
			} else if (result != null) {
				// On an RPC error messageKey stays 0 while voiceHash is set. If the error's string
				// form is not JSON with a code, nothing is set, not even voiceHash.
				RpcError error = result.getError();
				try {
					JSONObject errorObject = new JSONObject(
							String.valueOf(error));
					int code = errorObject.getInt("code");
					res.setCode(code);
					res.setVoiceHash(voiceHash);
					res.setEnabled(false);
				} catch (Exception e) {
				}
			}
		}
	};
	
	
	
	/**
	 * Outcome of one call. messageKey is set only on success, and code only on an RPC error that
	 * carries one.
	 */
	public class VoiceReplyResponse extends FlagHolder {
		private String voiceHash;
		private int code;
		private long messageKey;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getVoiceHash() {
			return voiceHash;
		}

		public void setVoiceHash(String voiceHash) {
			this.voiceHash = voiceHash;
		}

		public long getMessageKey() {
			return messageKey;
		}

		public void setMessageKey(long messageKey) {
			this.messageKey = messageKey;
		}
	}
	
}
