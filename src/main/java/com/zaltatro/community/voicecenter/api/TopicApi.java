/*
 * Fetches topic lists and a single picked-up topic over JSON-RPC and maps each reply into Topic
 * objects. Each public method builds a parameter table, wraps an ApiRequestFactory request in a
 * TopicRequest, and runs it with ApiClient.execute and a new TopicResponseHandler. It then hands
 * that handler a TopicParser subclass chosen for the reply's field names. The handler stores the
 * raw bytes from deliver(byte[]); deliver(Object) decodes them, sets data and calls parse(), so
 * the bytes must arrive first. Which JSON key lands in which Topic setter is fixed per parser, for
 * example like_count goes to setType and reply_count to setStatus.
 */
package com.zaltatro.community.voicecenter.api;

import net.http.client.entity.body.HttpRequest;
import net.http.client.entity.body.HttpBody;

import com.json.rpc.RpcParseException;
import com.json.rpc.UrlBuilder;
import com.json.rpc.RpcResponse;
import com.zaltatro.community.common.ApiRequestFactory;
import com.zaltatro.community.common.BaseRequestParams;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.network.ApiClient;
import com.zaltatro.framework.network.FlagHolder;
import com.zaltatro.framework.network.ResultCallback;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的话题列表业务代理
 * 
 */
public class TopicApi {

    /**
     * Single shared instance, created lazily under the synchronized getInstance.
     */
    private static TopicApi instance;

    public synchronized static TopicApi getInstance() {
	if (null == instance) {
	    instance = new TopicApi();
	}
	return instance;
    }

    /**
     * 指定ID的用户个人中心的话题列表
     * 
     * @param userId
     *            指定的用户ID
     * @param numInPage
     *            每页要显示的话题数目
     */
    public TopicParser getUserTopics(long userId, long maxTopicId,
	    long sinceTopicId , int numInPage) throws RequestException {

	// Every value here is a boxed primitive, so none can trip Hashtable's ban on null values.
	Hashtable<String, Object> params = new Hashtable<String, Object>(4);
	params.put("user_key", userId);
	params.put("last_key", maxTopicId);
	params.put("since_key", sinceTopicId);
	params.put("limit", numInPage);

	final ApiRequestFactory.ApiRequest api = ApiRequestFactory
		.listUserMessages();
	TopicRequest request = new TopicRequest(api);
	request.setParams(params);

	ResultCallback mCallback = new TopicResponseHandler();
	// TopicListParser reads the plain field names such as user_key, nickname and created_at.
	TopicParser mResponse = new TopicListParser();
	ApiClient.execute(request, mCallback);
	mCallback.deliver(mResponse);
	return mResponse;
    }
    
    /**
     * 指定ID的用户好友的话题列表
     * 
     * @param userId
     *            指定的用户ID
     * @param numInPage
     *            每页要显示的话题数目
     */
    public TopicParser getFriendTopics(long userId, long maxTopicId,
	    long sinceTopicId , int numInPage) throws RequestException {

	Hashtable<String, Object> params = new Hashtable<String, Object>(4);
	params.put("user_key", userId);
	params.put("last_key", maxTopicId);
	params.put("since_key", sinceTopicId);
	params.put("limit", numInPage);

	final ApiRequestFactory.ApiRequest api = ApiRequestFactory
		.listFeedMessages();
	TopicRequest request = new TopicRequest(api);
	request.setParams(params);

	ResultCallback mCallback = new TopicResponseHandler();
	// FriendTopicParser expects from_-prefixed sender fields plus a feed_key on every entry.
	TopicParser mResponse = new FriendTopicParser();
	ApiClient.execute(request, mCallback);
	mCallback.deliver(mResponse);
	return mResponse;
    }
    
    /**
     * 捡起一条话题
     * 
     * @param userId
     *            指定的用户ID
     */
    public TopicParser getPickupTopic(long userId) throws RequestException {

	Hashtable<String, Object> params = new Hashtable<String, Object>(1);
	// Only the user key is sent; there is no paging for a pickup.
	params.put("user_key", userId);
	
	final ApiRequestFactory.ApiRequest api = ApiRequestFactory
		.postPickup();
	TopicRequest request = new TopicRequest(api);
	request.setParams(params);

	ResultCallback mCallback = new TopicResponseHandler();
	// PickupTopicParser reads one JSON object instead of an array; it is public, so callers can
	// cast the result to read isPickedUp and getPickupMax.
	TopicParser mResponse = new PickupTopicParser();
	ApiClient.execute(request, mCallback);
	mCallback.deliver(mResponse);
	return mResponse;
    }
    
    
    /**
     * 指定区域内的话题列表
     * 
     * @param userId
     *            指定的用户ID
     * @param numInPage
     *            每页要显示的话题数目
     */
    public TopicParser getNearbyTopics(long userId,int areaType, long maxTopicId, long sinceTopicId,
	    int numInPage) throws RequestException {

	Hashtable<String, Object> params = new Hashtable<String, Object>(5);
	params.put("user_key", userId);
	// areaType is sent under the key type; this call and getNearbyTopicsByLocation share
	// NearbyTopicParser.
	params.put("type", areaType);
	params.put("last_key", maxTopicId);
	params.put("since_key", sinceTopicId);
	params.put("limit", numInPage);

	final ApiRequestFactory.ApiRequest api = ApiRequestFactory
		.listUserPickupMessages();
	TopicRequest request = new TopicRequest(api);
	request.setParams(params);

	ResultCallback mCallback = new TopicResponseHandler();
	TopicParser mResponse = new NearbyTopicParser();
	ApiClient.execute(request, mCallback);
	mCallback.deliver(mResponse);
	return mResponse;
    }
    
    /**
     * 指定地址的话题列表
     */
    public TopicParser getNearbyTopicsByLocation(long userId, long maxTopicId,
	    long sinceTopicId,int numInPage,String country, String province,String city,String road,double longitude,double latitude) 
	    		throws RequestException {

	Hashtable<String, Object> params = new Hashtable<String, Object>(10);
	params.put("user_key", userId);
	params.put("last_key", maxTopicId);
	params.put("since_key", sinceTopicId);
	params.put("limit", numInPage);
	// Null address parts become empty strings, since Hashtable throws NullPointerException on a
	// null value.
	params.put("country", country == null ? "" : country);
	params.put("province", province == null ? "" : province);
	params.put("city", city == null ? "" : city);
	params.put("road", road == null ? "" : road);
	params.put("longitude", longitude);
	params.put("latitude", latitude);

	final ApiRequestFactory.ApiRequest api = ApiRequestFactory
		.listLocalPickupMessages();
	TopicRequest request = new TopicRequest(api);
	request.setParams(params);

	ResultCallback mCallback = new TopicResponseHandler();
	// Same parser as the area call, so both endpoints have to return the from_ and message_ field
	// names it reads.
	TopicParser mResponse = new NearbyTopicParser();
	ApiClient.execute(request, mCallback);
	mCallback.deliver(mResponse);
	return mResponse;
    }
    

    /**
     * 话题列表响应数据包装类
     * 
     */
    public abstract class TopicParser extends FlagHolder {

	/**
	 * Set by the handler before parse and replaced with an error text if parse fails.
	 */
	protected String message;

	/**
	 * result.toString() of the RPC reply, set before parse(); every parser reads this field.
	 */
	protected String data;

	/**
	 * Raw list of Topic objects; null until parse builds it, and left null by PickupTopicParser
	 * when nothing is picked up.
	 */
	protected List topics;

	/**
	 * Called by the handler right after setData; a JSONException thrown here disables the
	 * response.
	 */
	public abstract void parse() throws JSONException;

	public List getTopics() {
	    return topics;
	}

	/**
	 * True when the page brought topics, so the list can grow by them.
	 */
	public boolean hasMore() {
	    // A null list and an empty list both give false, so a failed or skipped parse reads as no
	    // more topics.
	    return topics != null && !topics.isEmpty();
	}

	public void setMessage(String message) {
	    this.message = message;
	}

	public void setData(String data) {
	    this.data = data;
	}
    }

    /**
     * 话题列表包装类
     * 
     */
    private class TopicListParser extends TopicParser {

	private TopicListParser() {
	    super();
	}

	@Override
	public void parse() throws JSONException {
	    // A result that is not a JSON array throws out of parse, and the handler turns that into a
	    // disabled response.
	    final JSONArray resultArray = new JSONArray(this.data);
	    // Logs the full raw result on every parse.
	    VoiceLog.logDebugWithTag("Topic", "topics  " + this.data);
	    this.topics = new ArrayList();
	    for (int i = 0, count = resultArray.length(); i < count; i++) {
		// getJSONObject sits outside the try, so a non-object entry throws out of parse and fails
		// the whole page, while a missing field inside the try only skips that topic.
		final JSONObject topicObject = resultArray.getJSONObject(i);
		try {
		    Topic topic = new Topic();
		    // Keys read with get methods are required: a missing one throws JSONException, the
		    // catch prints it, and this topic is not added.
		    topic.setGlobalId(topicObject.getLong("message_key"));
		    topic.setTimeStamp(topicObject.getLong("user_key"));
		    topic.setContent(topicObject.getString("nickname"));
		    topic.setPicUrl(topicObject.getString("user_logo_key"));
		    topic.setTag(topicObject.getString("image_hash"));
		    //设置喜欢数目
		    topic.setType(topicObject.getInt("like_count"));
		    //设置评论数目
		    topic.setStatus(topicObject.getInt("reply_count"));
		    //设置语音时长
		    topic.setLikeCount(topicObject.getInt("voice_length"));
		    //设置语音URL
		    topic.setTitle(topicObject.getString("voice_hash"));
		    
		    //设置语音消息的类型
		    if (!topicObject.isNull("type")) {
			// type arrives as a string and goes through Integer.valueOf; a non-numeric value
			// throws NumberFormatException, which the JSONException catch below does not cover.
			topic.setReplyCount(Integer.valueOf(topicObject.getString("type")));
		    }
		    
		    //判断用户自己是否喜欢了该语音消息
		    if (topicObject.getInt("i_like_it") == 0) {
			// i_like_it is reduced to a flag: 0 stays 0 and any other number, say 2, becomes 1.
			topic.setSortOrder(0);
		    } else {
			topic.setSortOrder(1);
		    }
		    //设置是否喜欢语音消息过的用户信息
		    if (!topicObject.isNull("like_type")) {
			topic.setDistrict(topicObject.getString("like_type"));
		    }
		    // like_image_url is copied only when it is neither JSON null nor the literal text
		    // "null"; the empty branch leaves city unset.
		    if (topicObject.isNull("like_image_url") || topicObject.getString("like_image_url").equals("null")) {
		    } else {
			topic.setCity(topicObject.getString("like_image_url"));
		    }

		    // 设置发布的时间
		    final String postTime = topicObject.getString("created_at");
		    // getString either returns a string or throws, so this check always passes; the time
		    // is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and stored as epoch milliseconds.
		    if (postTime != null) {
			final long time = TimeFormatUtils.parseDate(postTime,
				"yyyy-MM-dd'T'HH:mm:ss").getTime();
			topic.setStartTime(time);
		    }
		    // Reached only when every required field was read, so the list holds complete topics
		    // only.
		    topics.add(topic);

		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }
	}
    }
    
    private class NearbyTopicParser extends TopicParser {

	private NearbyTopicParser() {
	    super();
	}

	@Override
	public void parse() throws JSONException {
	    // Same steps as TopicListParser but with from_ and message_ prefixed keys, e.g.
	    // from_user_key and message_created_at, and without the debug log.
	    final JSONArray resultArray = new JSONArray(this.data);
	    this.topics = new ArrayList();
	    for (int i = 0, count = resultArray.length(); i < count; i++) {
		final JSONObject topicObject = resultArray.getJSONObject(i);
		try {
		    Topic topic = new Topic();
		    topic.setGlobalId(topicObject.getLong("message_key"));
		    topic.setTimeStamp(topicObject.getLong("from_user_key"));
		    topic.setContent(topicObject.getString("from_nickname"));
		    topic.setPicUrl(topicObject.getString("from_logo_hash"));
		    topic.setTag(topicObject.getString("from_image_hash"));
		    //设置喜欢数目
		    topic.setType(topicObject.getInt("like_count"));
		    //设置评论数目
		    topic.setStatus(topicObject.getInt("reply_count"));
		    //设置语音时长
		    topic.setLikeCount(topicObject.getInt("from_voice_length"));
		    //设置语音URL
		    topic.setTitle(topicObject.getString("from_voice_hash"));
		    
		    //设置语音消息的类型
		    if (!topicObject.isNull("message_type")) {
			topic.setReplyCount(Integer.valueOf(topicObject.getString("message_type")));
		    }
		    
		    //设置性别
		    if (!topicObject.isNull("gender")) {
			// gender is stored through setLink only when present and not JSON null.
			topic.setLink(topicObject.getString("gender"));
		    }
		    
		    //判断用户自己是否喜欢了该语音消息
		    if (topicObject.getInt("I_like_it") == 0) {
			// Here the key read is I_like_it with a capital I; JSON keys are case-sensitive, so a
			// reply using i_like_it would skip every topic.
			topic.setSortOrder(0);
		    } else {
			topic.setSortOrder(1);
		    }
		    //设置是否喜欢语音消息过的用户信息
		    if (!topicObject.isNull("like_type")) {
			topic.setDistrict(topicObject.getString("like_type"));
		    }
		    if (topicObject.isNull("like_image_url") || topicObject.getString("like_image_url").equals("null")) {
		    } else {
			// Same rule as the list parser: JSON null and the text "null" both leave city unset.
			topic.setCity(topicObject.getString("like_image_url"));
		    }

		    // 设置发布的时间
		    final String postTime = topicObject
			    .getString("message_created_at");
		    if (postTime != null) {
			final long time = TimeFormatUtils.parseDate(postTime,
				"yyyy-MM-dd'T'HH:mm:ss").getTime();
			// message_created_at is parsed with the same pattern as created_at in the list parser.
			topic.setStartTime(time);
		    }
		    topics.add(topic);

		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }
	}
    }
    
    private class FriendTopicParser extends TopicParser {

	private FriendTopicParser() {
	    super();
	}

	@Override
	public void parse() throws JSONException {
	    // Same as NearbyTopicParser except gender comes from from_user_gender and feed_key is also
	    // required.
	    final JSONArray resultArray = new JSONArray(this.data);
	    this.topics = new ArrayList();
	    for (int i = 0, count = resultArray.length(); i < count; i++) {
		final JSONObject topicObject = resultArray.getJSONObject(i);
		try {
		    Topic topic = new Topic();
		    topic.setGlobalId(topicObject.getLong("message_key"));
		    topic.setTimeStamp(topicObject.getLong("from_user_key"));
		    topic.setContent(topicObject.getString("from_nickname"));
		    topic.setPicUrl(topicObject.getString("from_logo_hash"));
		    topic.setTag(topicObject.getString("from_image_hash"));
		    //设置喜欢数目
		    topic.setType(topicObject.getInt("like_count"));
		    //设置评论数目
		    topic.setStatus(topicObject.getInt("reply_count"));
		    //设置语音时长
		    topic.setLikeCount(topicObject.getInt("from_voice_length"));
		    //设置语音URL
		    topic.setTitle(topicObject.getString("from_voice_hash"));
		    
		    //设置性别
		    if (!topicObject.isNull("from_user_gender")) {
			topic.setLink(topicObject.getString("from_user_gender"));
		    }
		    //设置语音消息的类型
		    if (!topicObject.isNull("message_type")) {
			topic.setReplyCount(Integer.valueOf(topicObject.getString("message_type")));
		    }
		    
		    //判断用户自己是否喜欢了该语音消息
		    if (topicObject.getInt("I_like_it") == 0) {
			topic.setSortOrder(0);
		    } else {
			topic.setSortOrder(1);
		    }
		    //设置是否喜欢语音消息过的用户信息
		    if (!topicObject.isNull("like_type")) {
			topic.setDistrict(topicObject.getString("like_type"));
		    }
		    if (topicObject.isNull("like_image_url") || topicObject.getString("like_image_url").equals("null")) {
		    } else {
			topic.setCity(topicObject.getString("like_image_url"));
		    }
		    // feed_key is read with getLong, so an entry without it is skipped like any other
		    // missing required field.
		    topic.setLastUpdate(topicObject.getLong("feed_key"));
		    // 设置发布的时间
		    final String postTime = topicObject
			    .getString("message_created_at");
		    if (postTime != null) {
			final long time = TimeFormatUtils.parseDate(postTime,
				"yyyy-MM-dd'T'HH:mm:ss").getTime();
			topic.setStartTime(time);
		    }
		    topics.add(topic);

		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }
	}
    }
    
    /**
     * Reads the single-object pickup reply; its two extra fields survive parse, so they are
     * meaningful even when no topic is returned.
     */
    public class PickupTopicParser extends TopicParser {

	/**
	 * If the server returns an empty object, these defaults remain: picked up is true, the max is
	 * 30, and topics stays null.
	 */
	private boolean pickedUp = true;
	private int pickupMax = 30;
   	
	public PickupTopicParser() {
	    super();
	}

	@Override
	public void parse() throws JSONException {
		// The result must be a JSON object; an empty object keeps the defaults and returns without
		// touching topics.
		final JSONObject topicObject = new JSONObject(this.data);
		if (topicObject.length() > 0) {
		    // Both keys are required once the object is non-empty; pickup_exhaust decides whether
		    // a topic is read at all.
		    this.pickedUp = topicObject.getBoolean("pickup_exhaust");
		    this.pickupMax = topicObject.getInt("pickup_max");
		    if (pickedUp) {
			// No per-field catch here: any missing key throws out of parse and the handler
			// disables the whole response. When pickup_exhaust is false, topics stays null and
			// hasMore returns false.
			this.topics = new ArrayList();
			Topic topic = new Topic();
			    topic.setGlobalId(topicObject.getLong("message_key"));
			    topic.setTimeStamp(topicObject.getLong("user_key"));
			    //设置用户昵称
			    topic.setContent(topicObject.getString("nickname"));
			    //设置用户logo的URL
			    topic.setPicUrl(topicObject.getString("user_logo_key"));
			    //话题消息的头像标识
			    topic.setTag(topicObject.getString("image_hash"));
			    //设置喜欢数目
			    topic.setType(topicObject.getInt("like_count"));
			    //设置评论数目
			    topic.setStatus(topicObject.getInt("reply_count"));
			    //设置语音时长
			    topic.setLikeCount(topicObject.getInt("voice_length"));
			    //设置语音URL
			    topic.setTitle(topicObject.getString("voice_hash"));
			    
			    //设置性别
			    topic.setLink(topicObject.getString("gender"));
			    //设置语音消息的类型
			    if (!topicObject.getString("type").equals("null")) {
				// type is compared with the literal text "null" rather than checked with isNull; a
				// non-numeric value throws NumberFormatException from Integer.valueOf.
				topic.setReplyCount(Integer.valueOf(topicObject.getString("type")));
			    } 
			    //判断用户自己是否喜欢了该语音消息
			    if (topicObject.getInt("i_like_it") == 0) {
				// Same 0 or 1 reduction as the list parser, read from lower-case i_like_it.
				topic.setSortOrder(0);
			    } else {
				topic.setSortOrder(1);
			    }
			    
			    // 设置发布的时间
			    final String postTime = topicObject
				    .getString("created_at");
			    if (postTime != null) {
				final long time = TimeFormatUtils.parseDate(postTime,
					"yyyy-MM-dd'T'HH:mm:ss").getTime();
				// created_at is parsed with the same yyyy-MM-dd'T'HH:mm:ss pattern into epoch
				// milliseconds.
				topic.setStartTime(time);
			    }
			this.topics.add(topic);
		    }
		}
	}
	
	public boolean isPickedUp(){
	    return pickedUp;
	}
	
	public int getPickupMax() {
	    return pickupMax;
	}
    }
    
    private class TopicResponseHandler implements ResultCallback {

	private byte[] responseBytes;

	@Override
	public void deliver(Object data) {
	    // Casts to TopicParser, so any other argument throws ClassCastException.
	    handleResponse((TopicParser) data);
	}

	@Override
	public void deliver(byte[] responseBytes) {
	    // Only stores the bytes; parsing waits for deliver(Object).
	    this.responseBytes = responseBytes;
	}

	public void handleResponse(TopicParser response) {
	    // Without stored bytes the response is untouched: enabled flag, message and topics keep
	    // their initial values.
	    if (responseBytes != null) {
		RpcResponse json = null;
		try {
		    // Decodes with the platform default charset; a parse failure leaves json null and
		    // falls to the failure branch.
		    json = RpcResponse.parse(new String(responseBytes));
		} catch (RpcParseException e) {
		    e.printStackTrace();
		}
		if (json != null && json.isSuccess()) {
		    final Object container = json.getResult();
		    // The message is set before parse, so on failure the catch overwrites it and on
		    // success it stays.
		    response.setMessage("\u83b7\u53d6\u6570\u636e\u6210\u529f\uff01");
		    // Must precede parse(), which reads data from the field.
		    response.setData(container.toString());
		    try {
			response.parse();
			response.setEnabled(true);
		    } catch (JSONException e) {
			e.printStackTrace();
			// A JSONException from any parser disables the response while leaving data and any
			// topics already built in place.
			response.setEnabled(false);
			response.setMessage("\u89e3\u6790json\u6570\u636e\u51fa\u9519!");
		    }
		} else {
		    // Covers both an unparseable RPC reply and one that reports no success.
		    response.setEnabled(false);
		    response.setMessage("\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff01");
		}
	    }
	}
    }

    private class TopicRequest extends BaseRequestParams {

	private ApiRequestFactory.ApiRequest config;

	private TopicRequest(ApiRequestFactory.ApiRequest config)
	{
	    this.config = config;
	}

	@Override
	public String getMethod() {
	    // Read from preferences on every call, so a changed URL applies to the next request.
	    return UrlPreferences.getPreferences().getJsonrpcUrl();
	}

	@Override
	public int getRetryCount() {
	    // Fixed retry count for every topic request.
	    return 2;
	}

	@Override
	public HttpRequest getBody() {
	    final Hashtable<String, Object> params = getParams2();

	    // Endpoint, parameter table and request id are combined by UrlBuilder; its string form
	    // becomes the HTTP body.
	    UrlBuilder builder = new UrlBuilder(config.getEndpoint(), params,
		    config.getRequestId());
	    return new HttpBody(builder.toString());
	}
    }

}
