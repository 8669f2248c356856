/*
 * Sends a feedback form to the server and reads the reply. submitFeedback puts the contact and
 * comment into a form map and calls the inherited execute with the feedback endpoint, the current
 * token and a fresh FeedbackResult, then returns that result. The result's onResponse parses the
 * reply body and records whether it succeeded.
 */
package com.zaltatro.community.setting;

import android.content.Context;

import java.util.Hashtable;

import org.json.JSONObject;

import com.zaltatro.community.common.ApiRequestFactory;
import com.zaltatro.community.messagecenter.notify.BaseMessageApi;
import com.zaltatro.framework.component.base.RequestException;

public class FeedbackTask extends BaseMessageApi {

	public FeedbackTask(Context ctx) {
		super(ctx);
	}

	public FeedbackResult submitFeedback(String connect, String comment) throws RequestException {
		
		// Hashtable rejects null values, so a null connect or comment throws NullPointerException
		// before any request is made.
		Hashtable<String, String> values = new Hashtable<String, String>();
		values.put("connect", connect);
		values.put("comment", comment);
		
		FeedbackResult result = new FeedbackResult();
		// A RequestException from execute propagates to the caller; otherwise the returned result
		// holds what onResponse parsed.
		execute(values, ApiRequestFactory.postFeedback(), getToken(), result);
		return result;
	}
	/**
	 * Success means the body is JSON with a "result" object holding a "feedback_key" string; bad
	 * JSON or a missing object or key leaves feedbackSuccess false.
	 */
	public class FeedbackResult extends ResponseHandler {
		private boolean feedbackSuccess = false;
		
		@Override
		public void onResponse(byte[] responseString) {
			String feedbackKey = null;
			// The bytes are decoded with the platform default charset.
			String responseData = new String(responseString);
			
			try {
				JSONObject jsonObject = new JSONObject(responseData);
				JSONObject resultObject = jsonObject.getJSONObject("result");
				feedbackKey = resultObject.getString("feedback_key");
				if(feedbackKey !=null){
				feedbackSuccess = true;
				}
			} catch (Exception e) {
				feedbackSuccess = false;
			} 
			
		}
		public boolean isSuccess() {
			return feedbackSuccess;
		}
		
	}

}
