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

	public synchronized static CommentReplyCountLoader getInstance() {
		if(instance==null) {
			instance=new CommentReplyCountLoader();
		}
		return instance;
	}
	
	/**
	 * Unlike CommentReplyRequest, transport errors propagate to the caller as RequestException.
	 */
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
			// Up to 2 retries for this request.
			return 2;
		}
		
		@Override
		public b.a.a.a.c.h getBody() {
			Hashtable params = getParams2();
			ApiRequestFactory.ApiRequest request;
			request = ApiRequestFactory.getReplyInfo();		
			final String reqId = request.getRequestId();
			final String url = request.getEndpoint();
			com.a.a.f urlBuilder = new com.a.a.f(url, params, reqId);
			return new b.a.a.a.c.i(urlBuilder.toString());
		}
	}
	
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
		
		/**
		 * With no body delivered, replyCount keeps its defaults.
		 */
		public void parseCountResponse(CommentReplyCount replyCount)
		{
			if (body!=null) {
				String respose = new String(body);
				com.a.a.g resultObj = null;
				
				try {
					resultObj = com.a.a.g.a(respose);
				} catch (com.a.a.d e) {
					e.printStackTrace();
				}
				
				if (resultObj!=null&&resultObj.f()) {
					resultObj.g();
					Object jsonObj = resultObj.d();
					try {
						JSONObject jObject = new JSONObject(String.valueOf(jsonObj));
						replyCount.setMessageKey(jObject.getLong("message_key"));
						replyCount.setUserKey(jObject.getLong("user_key"));
						// The counts are read as int and widened to long. If any field is missing,
						// the result is disabled.
						replyCount.setTotalReplyCount(jObject.getInt("total_reply_cnt"));
						replyCount.setNewReplyCount(jObject.getInt("new_reply_cnt"));
						replyCount.setEnabled(true);
					} catch (Exception e) {
						replyCount.setEnabled(false);
					}
				}else if (resultObj!=null) {
					com.a.a.a_2 object = resultObj.e();
					// If the error payload has no parsable code, replyCount is left unchanged.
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
