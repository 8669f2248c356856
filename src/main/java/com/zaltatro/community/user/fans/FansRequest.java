/*
 * Wraps the followers API: getFans asks for a page of the current user's followers, and
 * queryRelation sends a cancel-follow request. Each call builds a Hashtable of parameters and
 * hands execute a ResponseHandler. That handler's onResponse parses the JSON body into fields read
 * after execute returns.
 */
package com.zaltatro.community.user.fans;

import android.content.Context;

import com.zaltatro.community.common.ApiRequestFactory;
import com.zaltatro.community.db.entity.Fans;
import com.zaltatro.community.messagecenter.notify.BaseMessageApi;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.framework.component.base.RequestException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansRequest extends BaseMessageApi{
	
	public FansRequest(Context c){
		super(c);
	}

	public FansListResult getFans(long lastkey, int pageSize) throws RequestException{
		Hashtable para = new Hashtable();
		para.put("user_key", getUserKey());
        para.put("limit", pageSize);
        // A negative key, such as the activity's -1, leaves out last_key and asks for the first
        // page.
        if(lastkey >= 0){
        	para.put("last_key", lastkey);
        }
        
		FansListResult result = new FansListResult();
		
		execute(para, ApiRequestFactory.getMyFollowers(), getToken(), result);    
		
		return result;
	}
	
	public class FansListResult extends ResponseHandler{
		private List fans = null;
		
		@Override
		public void onResponse(byte[] data) {
			// Decodes with the platform default charset.
			String jsonString = new String(data);
			try {
				// Expects a "result" array with one entry per follower; a missing field or
				// unparsable created_at makes the whole page null rather than partial.
				JSONObject bodys = new JSONObject(jsonString);
				JSONArray  array = bodys.getJSONArray("result");
				int length = array.length();
				fans = new ArrayList();
				for(int i = 0; i < length; i++){
					JSONObject temp = array.getJSONObject(i);
					Fans fan = new Fans();
					fan.setRelationKey(temp.getLong("relation_key"));
					fan.setFollowerUserKey(temp.getLong("follower_user_key"));
					fan.setNickname(temp.getString("nickname"));
					fan.setLogoImageHash(temp.getString("logo_image_hash"));
					fan.setCreatedAt(TimeFormatUtils.parseDate(temp.getString("created_at"), "yyyy-MM-dd'T'HH:mm:ss").getTime());
					
					// Each fan records the current user's key, which RemoveClickListener passes as
					// the target of the cancel request.
					fan.setUserKey(FansRequest.this.getUserKey());
					
					fans.add(fan);
				}
			} catch (Exception e) {
				fans = null;
				e.printStackTrace();
			}
			
		}
		
		public List getFans(){
			return fans;
		}
	
	}
	
	public RelationResult queryRelation(long fromUserKey, long toUserKey) throws RequestException {
		Hashtable para = new Hashtable();
		para.put("from_user_key", fromUserKey);
		para.put("to_user_key", toUserKey);
		RelationResult result = new RelationResult();
		execute(para, ApiRequestFactory.cancelFollow(), getToken(), result);    
        return result;
	}
	
	public class RelationResult extends ResponseHandler{
		private boolean success = false;
		
		@Override
		public void onResponse(byte[] data) {
			String jsonString = new String(data);
			try {
				JSONObject object = new JSONObject(jsonString);
				// A missing or non-boolean "result" leaves success false.
				success = object.getBoolean("result");
			} catch (JSONException e1) {
				success = false;
				e1.printStackTrace();
			}
		}

		public boolean isSuccess() {
			return success;
		}

	}
}
