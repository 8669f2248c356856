/*
 * Fetches one message by user key and message key over JSON-RPC and maps it into a Topic.
 * fetchTopic builds a new parameter table, runs a TopicRequest through ApiClient.execute with a
 * TopicListener, and swallows any RequestException. It then passes a new TopicResponse to the
 * listener's deliver(Object), which parses the stored bytes. On success the response carries the
 * Topic and a set flag; on an RPC error it carries the server's error code.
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
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.ApiClient;
import com.zaltatro.framework.network.FlagHolder;
import com.zaltatro.framework.network.ResultCallback;

import org.json.JSONObject;

import java.util.Date;
import java.util.Hashtable;

public class TopicClient {
	
	/**
	 * Replaced on each fetchTopic call and handed to the request through setParams.
	 */
	private Hashtable params;

	public TopicResponse fetchTopic(long userKey, long messageKey) {
		this.params = new Hashtable();
		this.params.put("user_key", userKey);
		this.params.put("message_key", messageKey);
		TopicRequest request = new TopicRequest();
		ResultCallback listener = new TopicListener();
		TopicResponse response = new TopicResponse();
		request.setParams(this.params);
		try {
			ApiClient.execute(request, listener);
		} catch (RequestException e) {
			// Every code reaches the default case, so the method continues and parses whatever
			// bytes were delivered.
			switch (e.getErrorCode()) {
			default:
				break;
			}
		}
		// Runs after execute so that the listener already holds the raw bytes; the response is
		// filled in place.
		listener.deliver(response);
		return response;
	}

	private class TopicRequest extends BaseRequestParams {

		@Override
		public HttpRequest getBody() {
			Hashtable params = getParams2();
			// The body is rendered by UrlBuilder from the getMessage method name, its request id,
			// and the user and message keys.
			ApiRequest req = ApiRequestFactory.getMessage();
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

	private class TopicListener implements ResultCallback {

		private byte[] data;

		@Override
		public void deliver(byte[] res) {
			this.data = res;
		}

		@Override
		public void deliver(Object res) {
			TopicResponse response = (TopicResponse) res;
			parseResponse(response);
		}

		public void parseResponse(TopicResponse res) {
			// Missing bytes or an RPC parse failure return early and leave the response as
			// constructed.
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
					JSONObject messageObject = new JSONObject(String.valueOf(obj));
					Topic topic = new Topic();
					// Fields go into the Topic setters named here as written: like_count goes to
					// setType, reply_count to setStatus, voice_length to setLikeCount and
					// voice_hash to setTitle.
					topic.setGlobalId(messageObject.getLong("message_key"));
					topic.setTimeStamp(messageObject.getLong("user_key"));
					topic.setContent(messageObject.getString("nickname"));
					topic.setPicUrl(messageObject.getString("user_logo_key"));
					topic.setTag(messageObject.getString("image_hash"));
					topic.setType(messageObject.getInt("like_count"));
					topic.setStatus(messageObject.getInt("reply_count"));
					topic.setLikeCount(messageObject.getInt("voice_length"));
					topic.setTitle(messageObject.getString("voice_hash"));
					// The text "null" skips this step. Any other value is parsed as an integer and
					// stored through setReplyCount, and a non-numeric value throws
					// NumberFormatException, which the catch below turns into a cleared flag.
					if (!messageObject.getString("type").equals("null")) {
						Integer type = Integer.valueOf(messageObject.getString("type"));
						topic.setReplyCount(type.intValue());
					}
					// 判断是否点击过喜欢
					int i_like_it = messageObject.getInt("i_like_it");
					// i_like_it is reduced to 0 or 1: 0 stays 0, and any other value, such as 2 or
					// -1, becomes 1.
					if (i_like_it == 0) {
						topic.setSortOrder(0);
					} else {
						topic.setSortOrder(1);
					}

					// 判断赞的图片和类型值
					if (!messageObject.isNull("like_image_url")) {
						// isNull is true for a JSON null or a missing key, and in that case city
						// and district are left unset.
						String iamge_hash = messageObject.getString("like_image_url");
						topic.setCity(iamge_hash);
					}

					if (!messageObject.isNull("like_type")) {
						String like_type = messageObject.getString("like_type");
						topic.setDistrict(like_type);
					}

					// created_at is required, because getString throws when the key is absent and
					// the catch clears the flag. The parsed date is stored as epoch milliseconds.
					String topicCreateTime = messageObject.getString("created_at");
					if (topicCreateTime != null) {
						Date ensureDate = TimeFormatUtils.parseDate(topicCreateTime, "yyyy-MM-dd'T'HH:mm:ss");
						topic.setStartTime(ensureDate.getTime());
					}
					res.setEnabled(true);
					res.setTopic(topic);

				} catch (Exception e) {
					res.setEnabled(false);
				}
			} else {
				RpcError error = result.getError();
				try {
					JSONObject errorObject = new JSONObject(String
							.valueOf(error));
					// Only the integer code of the error is kept. A failure is printed and leaves
					// the response unchanged.
					int code = errorObject.getInt("code");
					res.setCode(code);
					res.setEnabled(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * topic stays null until a successful parse, and code stays 0 unless an RPC error carried one.
	 */
	public class TopicResponse extends FlagHolder {
		private int code;
		private Topic topic;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public Topic getTopic() {
			return topic;
		}

		public void setTopic(Topic topic) {
			this.topic = topic;
		}
	}

}
