/*
 * Sends like-related JSON-RPC calls (add a like, remove a like, list a message's likes) and turns
 * each reply into a LikeResponse. Each public method fills a Hashtable of parameters, wraps an
 * ApiRequestFactory request in a LikeRequest, and runs it with ApiClient.execute and a new
 * LikeResponseHandler. It then calls deliver(Object) on that handler with a new response object,
 * so the stored reply bytes are parsed into it. The handler keeps the bytes between its two
 * deliver calls, so deliver(byte[]) has to run first; without stored bytes the returned response
 * is left as constructed.
 */
package com.zaltatro.community.voicecenter.api;

import net.http.client.entity.body.HttpRequest;
import net.http.client.entity.body.HttpBody;

import com.json.rpc.RpcParseException;
import com.json.rpc.UrlBuilder;
import com.json.rpc.RpcResponse;
import com.zaltatro.community.common.ApiRequestFactory;
import com.zaltatro.community.common.BaseRequestParams;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.community.voicecenter.resources.CommentLike;
import com.zaltatro.framework.component.base.RequestException;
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
 * 用户的点赞业务
 *
 */
public class LikeApi {

    /**
     * Single shared instance, created lazily by getInstance; that method is synchronized so two
     * threads cannot each create one.
     */
    private static LikeApi instance;

    public synchronized static LikeApi getInstance() {
        if (null == instance) {
            instance = new LikeApi();
        }
        return instance;
    }

    /**
     * 提交点赞请求
     *
     * @param curUserKey  当前用户ID
     * @param userKey     当前话题的用户ID
     * @param messageKey  当前话题的ID
     * @param likeUserKey 点赞类型
     */
    public LikeResponse getUserLikeStatus(long curUserKey, long userKey, long messageKey, String likeUserKey) throws RequestException {
        // Hashtable rejects null values, so a null likeUserKey throws NullPointerException here;
        // the three long keys are boxed and can never be null.
        Hashtable<String, Object> params = new Hashtable<String, Object>(4);
        params.put("cur_user_key", curUserKey);
        params.put("user_key", userKey);
        params.put("message_key", messageKey);
        params.put("like_type", likeUserKey);

        // The putMessageLike request supplies the endpoint and request id that LikeRequest.getBody
        // writes into the body.
        final ApiRequestFactory.ApiRequest api = ApiRequestFactory.putMessageLike();
        LikeRequest request = new LikeRequest(api);
        request.setParams(params);

        // A new handler per call, so the reply bytes it holds are never shared between requests.
        ResultCallback mCallback = new LikeResponseHandler();
        LikeResponse mResponse = new LikeResponse();
        ApiClient.execute(request, mCallback);
        // Runs after execute so the handler parses bytes it already holds. LikeResponse.parse does
        // nothing, so on success only data, the enabled flag and the message change, and getLikes
        // stays null.
        mCallback.deliver(mResponse);
        return mResponse;
    }

    /**
     * 取消点赞请求
     *
     * @param curUserKey 当前用户的ID
     * @param userKey    当前话题的用户ID
     * @param messageKey 当前话题的ID
     */
    public LikeResponse getLikeStatus(long curUserKey, long userKey, long messageKey) throws RequestException {
        // Same keys as the put call minus like_type.
        Hashtable<String, Object> params = new Hashtable<String, Object>(3);
        params.put("cur_user_key", curUserKey);
        params.put("user_key", userKey);
        params.put("message_key", messageKey);

        // Only the request from deleteMessageLike differs from the put call; parameters, handler
        // and response type follow the same path.
        final ApiRequestFactory.ApiRequest api = ApiRequestFactory.deleteMessageLike();
        LikeRequest request = new LikeRequest(api);
        request.setParams(params);

        ResultCallback mCallback = new LikeResponseHandler();
        LikeResponse mResponse = new LikeResponse();
        ApiClient.execute(request, mCallback);
        mCallback.deliver(mResponse);
        return mResponse;
    }

    /**
     * 获取单条话题的喜欢列表
     *
     * @param messageKey 当前话题的ID(要查询的话题)
     * @param lastKey    上次获取到的最后一条记录的ID
     * @param numInPage  每次获取的数目
     */
    public LikeResponse getLikesPage(long messageKey, long lastKey, int numInPage) throws RequestException {
        // No user key is sent; the page is picked by message_key, last_key and limit alone.
        Hashtable<String, Object> params = new Hashtable<String, Object>(3);
        params.put("message_key", messageKey);
        params.put("last_key", lastKey);
        params.put("limit", numInPage);

        final ApiRequestFactory.ApiRequest api = ApiRequestFactory.listMessageLikes();
        LikeRequest request = new LikeRequest(api);
        request.setParams(params);

        ResultCallback mCallback = new LikeResponseHandler();
        // A LikeListParser is passed so the handler's parse call fills the likes list; the
        // declared return type is the base LikeResponse, and callers read the list through
        // getLikes.
        LikeListParser mResponse = new LikeListParser();
        ApiClient.execute(request, mCallback);
        mCallback.deliver(mResponse);
        return mResponse;
    }

    /**
     * 点赞响应数据包装类
     *
     */
    public class LikeResponse extends FlagHolder {

        /**
         * Set by the handler to one of its fixed strings, depending on which branch ran; null
         * until a reply with bytes has been handled.
         */
        protected String message;

        /**
         * Holds result.toString() of the RPC reply; LikeListParser parses this field, not the
         * argument passed to parse.
         */
        protected String data;

        /**
         * Raw list of CommentLike objects; null until a subclass parse builds it.
         */
        protected List likes;

        public void setMessage(String message) {
            this.message = message;
        }

        public void setData(String data) {
            this.data = data;
        }

        /**
         * Empty in the base class, so a plain LikeResponse never gets a likes list.
         */
        public void parse(String data) throws JSONException {
        }

        public List getLikes() {
            return likes;
        }

    }

    /**
     * 喜欢列表包装类
     *
     */
    public class LikeListParser extends LikeResponse {

        public LikeListParser() {
            super();
        }

        @Override
        public void parse(String data) throws JSONException {

            // Reads this.data, which the handler sets just before calling parse; the data argument
            // is not read. A result that is not a JSON array throws JSONException, which the
            // handler turns into a disabled response.
            final JSONArray resultArray = new JSONArray(this.data);
            // The list is replaced on every parse, so an empty array yields an empty list, not
            // null.
            this.likes = new ArrayList();
            for (int i = 0, count = resultArray.length(); i < count; i++) {
                // Any exception for one element is printed and that element skipped, so one bad
                // entry does not drop the rest of the page.
                try {
                    final JSONObject likeObject = resultArray.getJSONObject(i);
                    CommentLike like = new CommentLike();
                    // Each key is copied only when present and not JSON null, so absent fields
                    // keep the CommentLike defaults. For example {"like_key":7,"like_type":null}
                    // sets only the like id, to 7.
                    if (!likeObject.isNull("like_key"))
                        like.setLikeId(likeObject.getLong("like_key"));
                    if (!likeObject.isNull("message_key"))
                        like.setUserId(likeObject.getLong("message_key"));
                    if (!likeObject.isNull("like_user_key"))
                        like.setCommentId(likeObject.getLong("like_user_key"));
                    if (!likeObject.isNull("like_user_logo_hash"))
                        like.setNickname(likeObject.getString("like_user_logo_hash"));
                    if (!likeObject.isNull("like_type"))
                        like.setAvatarUrl(likeObject.getString("like_type"));
                    if (!likeObject.isNull("like_image_url"))
                        like.setContent(likeObject.getString("like_image_url"));

                    likes.add(like);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class LikeResponseHandler implements ResultCallback {

        private byte[] responseBytes;

        @Override
        public void deliver(Object data) {
            // Casts to LikeResponse, so any other argument throws ClassCastException.
            handleResponse((LikeResponse) data);
        }

        @Override
        public void deliver(byte[] responseBytes) {
            // Only stores the bytes; parsing waits until deliver(Object) supplies the response to
            // fill.
            this.responseBytes = responseBytes;
        }

        public void handleResponse(LikeResponse response) {
            // With no stored bytes nothing is set: the enabled flag and the message keep what they
            // already held.
            if (responseBytes != null) {
                RpcResponse json = null;
                try {
                    // Decodes with the platform default charset. A parse failure is only printed
                    // and leaves json null, which falls to the failure branch below.
                    json = RpcResponse.parse(new String(responseBytes));
                } catch (RpcParseException e) {
                    e.printStackTrace();
                }
                if (json != null && json.isSuccess()) {
                    final Object container = json.getResult();
                    // data has to be set before parse because LikeListParser reads the field
                    // rather than its argument.
                    response.setData(container.toString());
                    try {
                        response.parse(json.getId().toString());
                        // Enabled becomes true only when parse returns without a JSONException.
                        response.setEnabled(true);
                        response.setMessage("\u83b7\u53d6\u6570\u636e\u6210\u529f\uff01");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure disables the response even though data was already set
                        // above.
                        response.setEnabled(false);
                        response.setMessage("json\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01");
                    }
                } else {
                    // Reached when the reply could not be parsed as RPC or is not a success.
                    response.setEnabled(false);
                    response.setMessage("\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff01");
                }
            }
        }
    }

    private class LikeRequest extends BaseRequestParams {

        /**
         * Request chosen by the calling method; getBody reads its endpoint and request id.
         */
        private ApiRequestFactory.ApiRequest config;

        private LikeRequest(ApiRequestFactory.ApiRequest config)
        {
            this.config = config;
        }

        @Override
        public String getMethod() {
            // The JSON-RPC URL is read from preferences on every call, so a changed setting
            // applies to the next request.
            return UrlPreferences.getPreferences().getJsonrpcUrl();
        }

        @Override
        public int getRetryCount() {
            // Fixed retry count handed to the client for every like request.
            return 2;
        }

        @Override
        public HttpRequest getBody() {
            final Hashtable<String, Object> params = getParams2();

            // UrlBuilder combines endpoint, parameter table and request id; its string form is
            // sent as the HTTP body.
            UrlBuilder builder = new UrlBuilder(config.getEndpoint(), params, config.getRequestId());
            return new HttpBody(builder.toString());
        }
    }

}
