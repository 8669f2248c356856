/*
 * Fetches one user's relation profile over JSON-RPC and returns it in a ProfileResult.
 * requestProfile stores toUserKey in a field and runs a ProfileRequest through ApiClient.execute.
 * The request body uses the getRelationInfo endpoint and goes to the JSON-RPC URL with 2 retries,
 * and a ProfileResponseHandler keeps the raw reply. deliver then parses that reply into the
 * result. The handler reads the field during parsing, so one instance must not run two requests at
 * once.
 */
package com.zaltatro.community.mycenter;

import android.util.Log;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import net.http.client.entity.body.HttpRequest;
import net.http.client.entity.body.HttpBody;

import com.json.rpc.RpcError;
import com.json.rpc.RpcParseException;
import com.json.rpc.UrlBuilder;
import com.json.rpc.RpcResponse;
import com.zaltatro.community.common.ApiRequestFactory;
import com.zaltatro.community.common.BaseRequestParams;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.ApiClient;
import com.zaltatro.framework.network.FlagHolder;
import com.zaltatro.framework.network.ResultCallback;

public class ProfileApi {
	
	/**
	 * The handler reads this as the profile id, and it is valid only during the requestProfile
	 * call that set it.
	 */
	private long toUserKey;
	
	public ProfileResult requestProfile(long fromUserKey, long toUserKey) {
		this.toUserKey = toUserKey;
		Hashtable<String, Object> params = new Hashtable<String, Object>(3);
		params.put("from_user_key", fromUserKey);
		params.put("to_user_key", toUserKey);
		
		ProfileRequest request = new ProfileRequest();
		ResultCallback callback = new ProfileResponseHandler();
		ProfileResult profileResult = new ProfileResult();
		request.setParams(params);
		
		// After a RequestException parsing still runs. With no bytes received, the result keeps
		// its initial flag, gets no message and has no profile.
		try {
			ApiClient.execute(request, callback);
		} catch (RequestException requestExceptione) {
			// TODO: this code needs to handle error instead of silently ignore
			switch (requestExceptione.getErrorCode()) {
			default:
				break;
			}
		}
		
		// Must come after execute, so that the stored reply bytes exist; this call fills
		// profileResult.
		callback.deliver(profileResult);
		
		return profileResult;
		
	}

/**
 * deliver(byte[]) stores the reply, and deliver(Object) casts to ProfileResult and parses into it,
 * so the Object overload must be given a ProfileResult.
 */
private class ProfileResponseHandler implements ResultCallback{
		
		private byte[] responseBytes;
		@Override
		public void deliver(Object result) {
			this.handleResponse((ProfileResult) result);
		}
		@Override
		public void deliver(byte[] contents) {
			this.responseBytes = contents;
		}
		
		public void handleResponse(ProfileResult profileResult) {
			if (responseBytes != null) {							
				String respStr = new String(responseBytes);
				Log.d("test", "respStr=" + respStr);
				RpcResponse resp = null;
				try {
					resp = RpcResponse.parse(respStr);
				} catch (RpcParseException e) {
					e.printStackTrace();
				}
				// Success sets the flag and message before the profile is parsed; a parse failure
				// resets them and leaves no profile.
				if (resp != null && resp.isSuccess() == true) {
					profileResult.setEnabled(true);
					profileResult.setMessage("获取数据成功！");
					Object id = resp.getId();
	                Object result = resp.getResult();
	                Log.d("test", "The request succeeded :");
	                Log.d("test", "id : " + id);
	                Log.d("test", "result : " + result);
	                
	                // MyCenterItem fields are reused. Title holds nickname, imageUrl gender and
	                // videoUrl age, while subtitle holds logo_image_hash. Width and height hold
	                // the follower and following counts, selected and visible the two follow
	                // flags, remark relation_key and sortOrder message_count.
	                MyCenterItem profile = new MyCenterItem();
	                try {
						// getString, getInt and getBoolean throw on a missing key or a wrong type,
						// so any one absent field fails the whole parse.
						JSONObject jsonObject = new JSONObject(result.toString());
						profile.setId(toUserKey);
						profile.setTitle(jsonObject.getString("nickname"));
						profile.setImageUrl(jsonObject.getString("gender"));
						profile.setVideoUrl(jsonObject.getString("age"));
						profile.setSubtitle(jsonObject.getString("logo_image_hash"));
						profile.setWidth(jsonObject.getInt("follower_count"));
						profile.setHeight(jsonObject.getInt("following_count"));
						profile.setSelected(jsonObject.getBoolean("is_my_follower"));
						profile.setVisible(jsonObject.getBoolean("is_my_following"));
						profile.setRemark(jsonObject.getString("relation_key"));
						profile.setSortOrder(jsonObject.getInt("message_count"));
						
					} catch (JSONException e) {
						e.printStackTrace();
						profileResult.setEnabled(false);
						profileResult.setMessage("获取数据失败！");
						profile = null;
					}
	                profileResult.setProfile(profile);
				} else {
					profileResult.setEnabled(false);
					profileResult.setMessage("获取数据失败！");
					if (resp != null) {
						RpcError error = resp.getError();
						Log.d("test", "The request failed :");
		                Log.d("test", "error.code :" + error.getCode());
		                Log.d("test", "error.message :" + error.getMessage());
		                Log.d("test", "error.data :" + error.getData());
					}
				}
			}
		}

	}

	
	private class ProfileRequest extends BaseRequestParams {
		@Override
		public HttpRequest getBody() {
			Hashtable<String, Object> params = getParams2();
			ApiRequestFactory.ApiRequest request = ApiRequestFactory.getRelationInfo();
			String id = request.getRequestId();
			String method = request.getEndpoint();
			UrlBuilder url = new UrlBuilder(method, params, id);
			HttpBody contentBody = new HttpBody(url.toString());
			return contentBody;
		}
	
		@Override
		public String getMethod() {
			return UrlPreferences.getPreferences().getJsonrpcUrl();
		}
	
		@Override
		public int getRetryCount() {
			return 2;
		}
	}
	
	/**
	 * Carries the FlagHolder flag plus the parsed profile, which is null on failure, and a status
	 * message.
	 */
	public class ProfileResult extends FlagHolder {
		private MyCenterItem profile;
		private String message;
		
		public MyCenterItem getProfile() {
			return profile;
		}
		
		public void setProfile(MyCenterItem profile) {
			this.profile = profile;
		}

		public void setMessage(String message) {
			this.message = message;
		}
		
	}
		
			
}
