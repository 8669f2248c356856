/*
 * Fetches one page of replies to a message over JSON-RPC and turns them into Comment objects.
 * fetchComments builds the parameter table and hands a CommentListRequest and a
 * CommentListListener to ApiClient.execute. It then passes an empty CommentListResponse to the
 * listener's deliver(Object), which parses the bytes the listener stored through deliver(byte[]).
 * A RequestException from execute is caught, so the caller gets a response object instead of the
 * exception; the enabled flag and code tell whether it holds comments.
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
import com.zaltatro.community.db.entity.Comment;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.ApiClient;
import com.zaltatro.framework.network.FlagHolder;
import com.zaltatro.framework.network.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class CommentListClient {
	
	/**
	 * Parameter table of the latest fetchComments call. It is replaced on every call and handed to
	 * the request through setParams, so overlapping calls on one instance share it.
	 */
	private Hashtable params;
	
	
	/**
	 * since_key is sent as 0 on every call, so only lastKey and limit move the page window.
	 */
	public CommentListResponse fetchComments(long userKey, long messageKey, long lastKey, int limit){
		this.params = new Hashtable();
		this.params.put("user_key", userKey);
		this.params.put("message_key", messageKey);
		this.params.put("last_key", lastKey);
		this.params.put("since_key", 0);
		this.params.put("limit", limit);
		CommentListRequest request = new CommentListRequest();
		ResultCallback listener = new CommentListListener();
		CommentListResponse response = new CommentListResponse();
		request.setParams(this.params);
		try {
			ApiClient.execute(request, listener);
		} catch (RequestException e) {
			// The switch has only a default case, so every error code falls through and the method
			// goes on to parse whatever bytes were delivered.
			switch (e.getErrorCode()) {
			default:
				break;
			}
		}
		// Parsing runs here, after execute, on the bytes the listener kept; the response is filled
		// in place and then returned.
		listener.deliver(response);
		return response;
	}
	
	/**
	 * Describes the message-replies call: the JSON-RPC URL from preferences, two retries, and a
	 * body that UrlBuilder renders from the listMessageReplies method name, its request id and the
	 * parameter table.
	 */
	private class CommentListRequest extends BaseRequestParams {

		@Override
		public HttpRequest getBody() {
			Hashtable params = getParams2();
			ApiRequest req = ApiRequestFactory.listMessageReplies();
			String requestId = req.getRequestId();
			String method = req.getEndpoint();
			UrlBuilder urlBuilder = new UrlBuilder(method, params, requestId);
			HttpRequest body = new HttpBody(urlBuilder.toString());
			return body;
		}

		@Override
		public String getMethod() {
			// The URL is read from preferences on each call, so a changed value applies to the
			// next request.
			String url = UrlPreferences.getPreferences().getJsonrpcUrl();
			return url;
		}

		@Override
		public int getRetryCount() {
			return 2;
		}

	};
	
	/**
	 * Callback in two steps: deliver(byte[]) only stores the raw reply, and deliver(Object) parses
	 * it into the given response, which must be a CommentListResponse or the cast fails.
	 */
	private class CommentListListener implements ResultCallback {

		private byte[] data;

		@Override
		public void deliver(byte[] res) {
			this.data = res;
		}

		@Override
		public void deliver(Object res) {
			CommentListResponse response = (CommentListResponse) res;
			parseResponse(response);
		}

		public void parseResponse(CommentListResponse res) {
			// With no bytes, or bytes that fail RPC parsing, the response keeps its initial state:
			// comments null and code 0.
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
				Object obj = result.getResult();
				try {
					// The RPC result is parsed again from its string form as a JSON array with one
					// object per reply. Any missing key or wrong type throws JSONException, which
					// drops the whole page, including rows already built, and clears the flag.
					JSONArray replies = new JSONArray(String.valueOf(obj));
					int length = replies.length();
					ArrayList commentsList = new ArrayList();
					for (int i = 0; i < length; i++) {
						JSONObject reply = (JSONObject) replies.get(i);
						Comment comment = new Comment();
						// Each server field goes into the Comment setter named here as written.
						// For example, reply_message_key goes to setCreateTime and reply_key to
						// setUserId, and CommentLongClickListener reads these back through the
						// matching getters.
						comment.setIpAddress(reply.getString("reply_to_user_nickname"));
						comment.setFloor(reply.getLong("reply_to_user_key"));
						comment.setReplyCount(reply.getLong("reply_user_key"));
						comment.setContent(reply.getString("reply_voice_hash"));
						comment.setAuditState(reply.getInt("reply_voice_length"));
						comment.setCreateTime(reply.getLong("reply_message_key"));
						// The creation time is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and
						// stored as epoch milliseconds through setFromId.
						Date createTime = TimeFormatUtils.parseDate(reply.getString("reply_create_at"),"yyyy-MM-dd'T'HH:mm:ss");
						comment.setFromId(createTime.getTime());
						comment.setUserHead(reply.getString("reply_user_logo_hash"));
						comment.setUserName(reply.getString("reply_user_logo_nickname"));
						comment.setUserId(reply.getLong("reply_key"));
						comment.setExtra(reply.getString("reply_title"));
						comment.setLiked(reply.getInt("is_read"));
						commentsList.add(comment);
					}
					res.setEnabled(true);
					res.setComments(commentsList);
				} catch (JSONException e) {
					res.setEnabled(false);
				}

			} else {
				if (result == null) {
					return;
				}
				// Only the integer code of the error is kept. If the error's string form is not
				// JSON with a code, the exception is swallowed and the response is left unchanged.
				RpcError error = result.getError();
				try {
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
	 * Result holder: comments stays null until a successful parse, and code stays 0 unless the
	 * server returned an error that carries one.
	 */
	public class CommentListResponse extends FlagHolder {
		private ArrayList comments;
		private int code;

		public ArrayList getComments() {
			return comments;
		}

		public void setComments(ArrayList comments) {
			this.comments = comments;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}
	}

}
