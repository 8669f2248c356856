/*
 * Submits a new topic to the JSON-RPC URL from UrlPreferences and turns the reply into a
 * TopicResult. The constructor fills one parameter table. submit() wraps that table in a
 * TopicRequest, runs ApiClient.execute with a TopicResponseHandler, and then calls deliver on the
 * handler itself, which parses any stored response bytes and sets the result's flag and Topic. The
 * result is returned even when execute throws, so callers must check the flag rather than expect
 * an exception.
 */
package com.zaltatro.community.record.upload;

import net.http.client.entity.body.HttpRequest;
import net.http.client.entity.body.HttpBody;

import com.json.rpc.RpcParseException;
import com.json.rpc.UrlBuilder;
import com.json.rpc.RpcResponse;
import com.zaltatro.community.common.ApiRequestFactory;
import com.zaltatro.community.common.BaseRequestParams;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.ApiClient;
import com.zaltatro.framework.network.FlagHolder;
import com.zaltatro.framework.network.ResultCallback;

import java.util.Hashtable;

import org.json.JSONObject;

@SuppressWarnings({ "unused", "unchecked" })
public class TopicSubmitTask {

	// The enabled flag becomes true only after a reply has parsed into a Topic; every failure path
	// sets it to false.
	public class TopicResult extends FlagHolder {
		private Topic topic;
		
		public Topic getTopic() {
			return topic;
		}

		public void setTopic(Topic topic) {
			this.topic = topic;
		}

	}

	private class TopicRequest extends BaseRequestParams {
		@Override
		public int getRetryCount() {
			return 2;
		}

		@Override
		public HttpRequest getBody() {
			// The body is the string form of a UrlBuilder made from the submit parameters plus the
			// request id and endpoint of ApiRequestFactory.postNewMessage().
			Hashtable paramsMap = getParams2();
			// 将参数组装成请求体
			ApiRequestFactory.ApiRequest request = ApiRequestFactory
					.postNewMessage();
			String methodName = request.getRequestId();
			String api = request.getEndpoint();

			UrlBuilder ub = new UrlBuilder(api, paramsMap, methodName);

			String s = ub.toString();
			HttpBody body = new HttpBody(s);
			return body;
		}

		@Override
		public String getMethod() {
			return UrlPreferences.getPreferences().getJsonrpcUrl();
		}
	}

	private class TopicResponseHandler implements ResultCallback {

		private byte[] response;

		@Override
		public void deliver(Object t) {
			handleResponse((TopicResult) t);
		}

		@Override
		public void deliver(byte[] bytes) {
			// Bytes handed here are only stored, and parsing waits until submit calls
			// deliver(Object). With no bytes, response stays null and the result is disabled.
			response = bytes;
		}

		public void handleResponse(TopicResult t) {

			if (response == null) {
				t.setEnabled(false);
				return;
			}

			String result = new String(response);

			RpcResponse json = null;
			try {
				json = RpcResponse.parse(result);
			} catch (RpcParseException e) {
				t.setEnabled(false);
				return;
			}

			// Success needs a parsed, successful reply whose result holds every expected key; a
			// missing key or a wrong type throws inside the try and disables the result. The
			// reply's user_key, voice_hash, voice_length and image_hash fill the topic's time
			// stamp, title, like count and tag.
			if (json != null && json.isSuccess()) {
				json.getId();
				Object obj = json.getResult();

				Topic topic = null;
				try {
					JSONObject jo = new JSONObject(String.valueOf(obj));
					topic = new Topic();

					topic.setTimeStamp(jo.getLong("user_key"));
					topic.setTitle(jo.getString("voice_hash"));
					topic.setLikeCount(jo.getInt("voice_length"));
					topic.setTag(jo.getString("image_hash"));

					topic.setGlobalId(jo.getLong("message_key"));

					t.setTopic(topic);
					t.setEnabled(true);

				} catch (Exception e) {
					t.setEnabled(false);
					return;
				}
			} else {
				t.setEnabled(false);
				return;
			}
		}
	}

	private Hashtable params;

	/**
	 * 
	 * @param userKey
	 *            当前用户的标识符
	 * @param voiceHash
	 *            上传语音的hash值
	 * @param voiceLength
	 *            上传语音的长度
	 * @param imageHash
	 *            上传图片的hash值
	 * @param groupKey
	 *            类型
	 * @param voiceDb
	 *            语音质量，db
	 * @param country
	 *            国别
	 * @param province
	 *            地址信息
	 * @param city
	 *            地址信息
	 * @param road
	 *            地址信息
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 */
	public TopicSubmitTask(long userKey, String voiceHash, int voiceLength,
			String imageHash, int groupKey, int voiceDb, String country, String province,
			String city, String road, double longitude, double latitude) {
		super();
		params = new Hashtable();
		params.put("user_key", userKey);
		params.put("voice_hash", voiceHash);
		params.put("voice_length", voiceLength);
		params.put("image_hash", imageHash);
		params.put("type", groupKey);
		params.put("voice_db", voiceDb);
		// Null address parts become "" because Hashtable rejects null values. voiceHash and
		// imageHash get no such guard and must be non-null.
		params.put("country", (country == null?"":country));
		params.put("province", (province == null?"":province));
		params.put("city", (city == null?"":city));
		params.put("road", (road == null?"":road));
		params.put("longitude", longitude);
		params.put("latitude", latitude);
	}

	public TopicResult submit() {
		TopicRequest req = new TopicRequest();
		ResultCallback resp = new TopicResponseHandler();
		TopicResult result = new TopicResult();
		req.setParams(params);
		try {
			ApiClient.execute(req, resp);
		} catch (RequestException RE) {
			switch (RE.getErrorCode()) {
			default:
				break;
			}
		}
		// This runs after execute whether it returned or threw RequestException, so the result is
		// filled from whatever bytes the handler holds.
		resp.deliver(result);
		return result;
	}
}
