/*
 * Posts one voice or text reply over JSON-RPC and returns the outcome as a ReplyResult. The
 * constructor copies Comment fields into request parameters, send runs ReplyHttpTask through
 * ApiClient.execute, and ReplyResponseParser turns the stored response bytes into a new Comment on
 * the result. A non-zero reply key selects the reply-to-reply endpoint instead of the plain reply
 * one.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import com.zaltatro.community.common.ApiRequestFactory;
import com.zaltatro.community.common.BaseRequestParams;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.community.db.entity.Comment;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.network.ApiClient;
import com.zaltatro.framework.network.FlagHolder;
import com.zaltatro.framework.network.ResultCallback;

import java.util.Hashtable;

import org.json.JSONObject;

public class CommentReplyRequest {
	private Hashtable params;
	private long replyKey;

	public CommentReplyRequest(Comment comment) {
		params = new Hashtable();
		params.put("cur_user_key", comment.getReplyCount());
		params.put("user_key", comment.getUpdateTime());
		params.put("message_key", comment.getCreateTime());

		replyKey = comment.getLikeCount();
		VoiceLog.logDebugWithTag("333", "cur_user_key="+comment.getReplyCount()+" user_key="+comment.getFloor()+" message_key="+comment.getCreateTime()+" mReplyKey="+replyKey);
		// reply_key is sent only when non-zero, and getBody uses the same test to pick the
		// endpoint.
		if (replyKey!=0) {
			params.put("reply_key", replyKey);
		}

		// Hashtable rejects null values, hence the empty-string fallbacks for voice_hash and
		// title.
		if (comment.getContent()!=null) {
			params.put("voice_hash", comment.getContent());
		} else {
			params.put("voice_hash", "");
		}
		params.put("voice_length", comment.getAuditState());
		
		if (comment.getExtra()!=null) {
			params.put("title", comment.getExtra());
		} else {
			params.put("title", "");
		}
	}

	/**
	 * A RequestException from execute is caught and ignored, so it does not reach the caller. The
	 * result is then filled only if response bytes were stored; otherwise it comes back without
	 * its flag or comment set.
	 */
	public ReplyResult send()
	{
		ReplyHttpTask httpTask = new ReplyHttpTask();
		ResultCallback responseParser = new ReplyResponseParser();
		ReplyResult replyResult = new ReplyResult();
		
		httpTask.setParams(params);
		
		try {
			ApiClient.execute(httpTask, responseParser);
		} catch (RequestException e) {
			switch (e.getErrorCode()) {
				default:
					break;
			}
		}
		
		responseParser.deliver(replyResult);

		return replyResult;
	}

	private class ReplyHttpTask extends BaseRequestParams {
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
			

			if (replyKey != 0) {
				request = ApiRequestFactory.postReplyToReply();
			}else {
				request = ApiRequestFactory.postReply();
			}
			
			final String reqId = request.getRequestId();
			final String url = request.getEndpoint();
			com.json.rpc.UrlBuilder urlBuilder = new com.json.rpc.UrlBuilder(url, params, reqId);
			return new net.http.client.entity.body.HttpBody(urlBuilder.toString());
		}
	}
	
	private class ReplyResponseParser implements ResultCallback{
		private byte[] body;

		@Override
		public void deliver(Object object) {
			ReplyResult result = (ReplyResult) object;
			parseReplyResponse(result);
		}

		@Override
		public void deliver(byte[] bys) {
			body = bys;
		}

		public void parseReplyResponse(ReplyResult result) {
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
						JSONObject jObject = new JSONObject(String.valueOf(jsonObj));
						// On success the fields map onto a new Comment: user_key to floor,
						// voice_hash to content, voice_length to audit state, message_key to
						// create time, and reply_key to user id. CommentSendManager reads that
						// user id back as the new comment's key.
						Comment comment = new Comment();
						comment.setFloor(jObject.getLong("user_key"));
						comment.setContent(jObject.getString("voice_hash"));
						comment.setAuditState(jObject.getInt("voice_length"));
						comment.setCreateTime(jObject.getLong("message_key"));
						comment.setUserId(jObject.getLong("reply_key"));
						result.setComment(comment);
						result.setEnabled(true);
					} catch (Exception e) {
						result.setEnabled(false);
					}
				}else if (resultObj!=null) {
					com.json.rpc.RpcError object2 =resultObj.getError();
					try {
						JSONObject jObject2 = new JSONObject(String.valueOf(object2));
						int code = jObject2.getInt("code");
						result.setErrorCode(code);
						result.setEnabled(false);
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	/**
	 * Declared as a non-static inner class, so each instance holds a reference to the request that
	 * created it.
	 */
	public class ReplyResult extends FlagHolder{
		private Comment comment;
		private int errorCode;
		
		public Comment getComment() {
			return comment;
		}
		public void setComment(Comment comment) {
			this.comment = comment;
		}
		public int getErrorCode() {
			return errorCode;
		}
		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}
	}
}
