/*
 * Fetches the total and new reply counts for one message and user over JSON-RPC. fetchReplyCount
 * puts the keys in a table, and CountHttpTask turns them into a request for the getReplyInfo
 * endpoint. After ApiClient.execute runs, CountResponseParser fills a CommentReplyCount from the
 * stored response. A RequestException propagates to the caller, while response errors are reported
 * through the result object.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import com.zaltatro.community.common.ApiRequestFactory;
import com.zaltatro.community.common.BaseRequestParams;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.ApiClient;
import com.zaltatro.framework.network.ResultCallback;

import java.util.Hashtable;

import org.json.JSONObject;

public class CommentReplyCountLoader {

	private static CommentReplyCountLoader instance;

	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public synchronized static CommentReplyCountLoader getInstance() {
		if(instance==null) {
			instance=new CommentReplyCountLoader();
		}
		return instance;
	}
	
	public CommentReplyCount fetchReplyCount(long current_user_key,long message_key,long user_key)
			throws RequestException {		
		Hashtable params = new Hashtable(3); 
		
		params.put("cur_user_key", current_user_key);
		params.put("message_key", message_key);
		params.put("user_key", user_key);
		
		CountHttpTask task = new CountHttpTask();
		task.setParams(params);
		ResultCallback responseParser = new CountResponseParser();
		CommentReplyCount replyCount = new CommentReplyCount();
		// deliver(replyCount) must follow execute, because the parser fills the result only from
		// bytes stored by deliver(byte[]). If none arrived, the result is returned untouched.
		ApiClient.execute(task, responseParser);
		responseParser.deliver(replyCount);
		return replyCount;
	}
	
	private class CountHttpTask extends BaseRequestParams {
		@Override
		public String getMethod() {
			return UrlPreferences.getPreferences().getJsonrpcUrl();
		}

		@Override
		public int getRetryCount(){
			return 2;
		}
		
		@Override
		public net.http.client.entity.body.HttpRequest getBody() {
			Hashtable params = getParams2();
			ApiRequestFactory.ApiRequest request;
			request = ApiRequestFactory.getReplyInfo();		
			final String reqId = request.getRequestId();
			final String url = request.getEndpoint();
			com.json.rpc.UrlBuilder urlBuilder = new com.json.rpc.UrlBuilder(url, params, reqId);
			return new net.http.client.entity.body.HttpBody(urlBuilder.toString());
		}
	}
	
	/**
	 * Works in two steps: deliver(byte[]) stores the raw body, and deliver(Object) parses it into
	 * the given CommentReplyCount.
	 */
	private class CountResponseParser implements ResultCallback{
		private byte[] body;

		@Override
		public void deliver(Object object) {
			CommentReplyCount replyCount = (CommentReplyCount) object;
			parseCountResponse(replyCount);
		}

		@Override
		public void deliver(byte[] bys) {
			body = bys;
		}
		
		public void parseCountResponse(CommentReplyCount replyCount)
		{
			// A null body or an unparsable response leaves the result unchanged, and
			// RpcParseException is only printed. The body is decoded with the platform default
			// charset.
			if (body!=null) {
				String respose = new String(body);
				com.json.rpc.RpcResponse resultObj = null;
				
				try {
					resultObj = com.json.rpc.RpcResponse.parse(respose);
				} catch (com.json.rpc.RpcParseException e) {
					e.printStackTrace();
				}
				
				if (resultObj!=null&&resultObj.isSuccess()) {
					resultObj.getId();
					Object jsonObj = resultObj.getResult();
					try {
						// Any missing key or non-numeric value falls into the catch and marks the
						// result disabled, possibly after some fields were already set.
						JSONObject jObject = new JSONObject(String.valueOf(jsonObj));
						replyCount.setMessageKey(jObject.getLong("message_key"));
						replyCount.setUserKey(jObject.getLong("user_key"));
						replyCount.setTotalReplyCount(jObject.getInt("total_reply_cnt"));
						replyCount.setNewReplyCount(jObject.getInt("new_reply_cnt"));
						replyCount.setEnabled(true);
					} catch (Exception e) {
						replyCount.setEnabled(false);
					}
				}else if (resultObj!=null) {
					// The error object is turned into a string and reparsed to read its code. If
					// that fails, the exception is swallowed and the enabled flag is left as it
					// was.
					com.json.rpc.RpcError object = resultObj.getError();
					try {
						JSONObject jObject = new JSONObject(String.valueOf(object));
						int code = jObject.getInt("code");
						replyCount.setErrorCode(code);
						replyCount.setEnabled(false);
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
