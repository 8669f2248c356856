package com.zaltatro.community.messagecenter.notify;

import android.content.Context;
import android.util.Log;

import com.zaltatro.community.common.ApiRequestFactory;
import com.zaltatro.community.db.dao.NoticeDao;
import com.zaltatro.community.db.entity.MessageEx;
import com.zaltatro.community.db.entity.Notice;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.component.log.VoiceLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the parameter table for each message-center call, runs it synchronously through execute
 * and returns the handler the reply was parsed into.
 */
public class MessageApi extends BaseMessageApi {

	/**
	 * Shared singleton; PollCountResponse and MessageListResponse write server totals into it as
	 * replies arrive.
	 */
	private NotificationCounter counter = null;

	public MessageApi(Context context) {
		super(context);
		counter = NotificationCounter.getInstance(context);
	}

	/**
	 * Nothing is returned. The reply only updates the counter, and that may raise a system
	 * notification.
	 */
	public void fetchPollCounts() throws RequestException {
		Hashtable params = new Hashtable(3);
		params.put("user_key", getUserKey());
		PollCountResponse response = new PollCountResponse();
		execute(params, ApiRequestFactory.getUserStat(), getToken(), response);
	}

	public NoticeListResponse fetchNotices(long sinceKey, int limit)
			throws RequestException {
		Hashtable params = new Hashtable(3);
		params.put("user_key", getUserKey());
		// A negative sinceKey leaves last_key out of the request entirely.
		if (sinceKey >= 0) {
			params.put("last_key", sinceKey);
		}
		params.put("limit", limit);
		NoticeListResponse response = new NoticeListResponse();
		execute(params, ApiRequestFactory.listUserNotifications(), getToken(),
				response);
		return response;
	}

	public MessageListResponse fetchMessages(long sinceKey, int limit)
			throws RequestException {
		Hashtable params = new Hashtable(3);
		params.put("user_key", getUserKey());
		// Unlike fetchNotices, a negative sinceKey is sent as last_key 0 (for example -1 becomes
		// 0), so last_key is always present.
		if (sinceKey >= 0) {
			params.put("last_key", sinceKey);
		} else {
			params.put("last_key", 0);
		}
		params.put("since_key", 0);
		params.put("limit", limit);
		SignedRequest request = new SignedRequest(
				ApiRequestFactory.listUserEvents(), getToken());
		MessageListResponse response = new MessageListResponse();
		execute(params, ApiRequestFactory.listUserEvents(), getToken(),
				response);
		return response;
	}

	/**
	 * type 0 agrees, 1 ignores and 2 follows. Any other value selects no request. The same type
	 * later decides how FollowResponse parses the reply.
	 */
	public FollowResponse sendFollowAction(long fromUserKey, long toUserKey,
			long userKey, int type) throws RequestException {
		Hashtable params = new Hashtable(2);
		params.put("from_user_key", fromUserKey);
		params.put("to_user_key", toUserKey);
		ApiRequestFactory.ApiRequest requestSpec = null;
		switch (type) {
		case 0:
			requestSpec = ApiRequestFactory.agreeFollow();
			break;
		case 1:
			requestSpec = ApiRequestFactory.ignoreFollow();
			break;
		case 2:
			requestSpec = ApiRequestFactory.followOther();
			break;
		default:
			break;
		}
		// The current user is recorded as the acting user and the userKey argument as the target,
		// for applyFollow.
		FollowResponse response = new FollowResponse(getUserKey(), userKey,
				type);
		execute(params, requestSpec, getToken(), response);
		return response;
	}

	/**
	 * receiverId is sent as user_key and userKey as event_key, so callers must pass them in this
	 * order.
	 */
	public EventKeyResponse fetchEventStatus(long receiverId, long userKey)
			throws RequestException {
		Hashtable params = new Hashtable(2);
		params.put("user_key", receiverId);
		params.put("event_key", userKey);
		SignedRequest request = new SignedRequest(
				ApiRequestFactory.deleteUserEvent(), getToken());
		EventKeyResponse response = new EventKeyResponse();
		execute(params, ApiRequestFactory.deleteUserEvent(), getToken(),
				response);
		VoiceLog.logDebugWithTag("msgdebug", response.toString());
		return response;
	}

	/**
	 * Same parameters as fetchEventStatus, but sent to the setUserEvent request.
	 */
	public EventKeyAsyncResponse fetchEventStatusAsync(long receiverId,
			long userKey) throws RequestException {
		Hashtable params = new Hashtable(2);
		params.put("user_key", receiverId);
		params.put("event_key", userKey);
		SignedRequest request = new SignedRequest(
				ApiRequestFactory.setUserEvent(), getToken());
		EventKeyAsyncResponse response = new EventKeyAsyncResponse();
		execute(params, ApiRequestFactory.setUserEvent(), getToken(), response);
		return response;
	}

	public class PollCountResponse extends ResponseHandler {
		@Override
		public void onResponse(byte[] paramArrayOfByte) {
			// Decodes with the platform default charset.
			String content = new String(paramArrayOfByte);
			Log.i("polling", content);
			try {
				// All five counts are read before any is stored, so a reply missing one key leaves
				// the counter untouched.
				JSONObject rootJson = new JSONObject(content)
						.getJSONObject("result");
				int event_counts = rootJson.getInt("event_count");
				int comm_counts = rootJson.getInt("notification_count");
				int follower_counts = rootJson.getInt("follower_count");
				int following_counts = rootJson.getInt("following_count");
				int voice_hot_counts = rootJson.getInt("feed_count");
				counter.setTotalEvents(event_counts);
				counter.setTotalNotices(comm_counts);
				System.out.println("ntTotalNums:" + comm_counts);
				counter.setEventCount(follower_counts);
				counter.setStoredEventCount(following_counts);
				counter.setTotalFeeds(voice_hot_counts);
				// Runs after every total is stored, so getNewTotal sees this poll's values rather
				// than the previous ones.
				counter.onNewMessages(counter.getNewTotal());
			} catch (JSONException e) {

			}
		}
	}

	/**
	 * notices is null until a reply is parsed and again after any parse failure. An empty result
	 * array gives an empty list.
	 */
	public class NoticeListResponse extends ResponseHandler {
		private List notices = null;

		public List getNotices() {
			return notices;
		}

		@Override
		public void onResponse(byte[] paramArrayOfByte) {
			String content = new String(paramArrayOfByte);
			try {
				JSONObject rootJson = new JSONObject(content);
				JSONArray array = rootJson.getJSONArray("result");
				notices = new ArrayList();

				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					Notice t = new Notice();
					t.setSenderId(item.getLong("key"));
					t.setSendTime(item.getLong("user_key"));
					String type = item.getString("type");
					// Types other than text and following leave the notice type unset.
					if (type.equals("text")) {
						t.setNoticeType(0);
					} else if (type.equals("following")) {
						t.setNoticeType(1);
					}
					t.setContent(item.getString("content"));
					t.setCreateTime(item.getLong("from_user_key"));
					t.setSenderName(item.getString("from_user_name"));
					t.setExtra(item.getString("logo_image_hash"));
					long expire = TimeFormatUtils.parseDate(
							item.getString("created_at"),
							"yyyy-MM-dd'T'HH:mm:ss").getTime();
					t.setExpireTime(expire);
					notices.add(t);
				}
			} catch (JSONException e) {
				// One malformed item discards the whole list, not just that item.
				notices = null;
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * If the reply cannot be parsed, both keys stay 0.
	 */
	public class EventKeyResponse extends ResponseHandler {
		private long userKey, eventKey;

		@Override
		public void onResponse(byte[] paramArrayOfByte) {
			String content = new String(paramArrayOfByte);
			try {
				JSONObject rootJson = new JSONObject(content);
				JSONObject item = rootJson.getJSONObject("result");
				setUserKey(item.getLong("user_key"));
				setEventKey(item.getLong("event_key"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public long getEventKey() {
			return eventKey;
		}

		public void setEventKey(long eventKey) {
			this.eventKey = eventKey;
		}

		public void setUserKey(long userKey) {
			this.userKey = userKey;
		}

	}

	/**
	 * Parses exactly like EventKeyResponse; on failure both keys stay 0.
	 */
	public class EventKeyAsyncResponse extends ResponseHandler {
		private long userKey, eventKey;

		@Override
		public void onResponse(byte[] paramArrayOfByte) {
			String content = new String(paramArrayOfByte);
			try {
				JSONObject rootJson = new JSONObject(content);
				JSONObject item = rootJson.getJSONObject("result");
				setUserKey(item.getLong("user_key"));
				setEventKey(item.getLong("event_key"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public long getEventKey() {
			return eventKey;
		}

		public void setEventKey(long eventKey) {
			this.eventKey = eventKey;
		}

		public void setUserKey(long userKey) {
			this.userKey = userKey;
		}

	}

	/**
	 * messages is null until a reply is parsed and after any parse failure. One bad row drops
	 * every row.
	 */
	public class MessageListResponse extends ResponseHandler {
		private List messages = null;

		public List getMessages() {
			return messages;
		}

		@Override
		public void onResponse(byte[] paramArrayOfByte) {
			String content = new String(paramArrayOfByte);
			try {
				JSONObject rootJson = new JSONObject(content);
				JSONArray array = rootJson.getJSONArray("result");
				messages = new ArrayList();

				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					MessageEx t = new MessageEx();
					String eventType = item.getString("event_type");
					// like maps to 0 and reply to 1. Every other event_type maps to 2 and reads
					// the extra reply_to_is_useful field.
					if (eventType.equals("like")) {
						t.setMsgType(0);
						t.setSourceType(item.getInt("message_is_useful"));
						t.setPlatform(1);
						t.setPriority(1);
					} else if (eventType.equals("reply")) {
						t.setMsgType(1);
						t.setSourceType(item.getInt("message_is_useful"));
						t.setPlatform(item.getInt("reply_is_useful"));
						t.setPriority(1);
					} else {
						t.setMsgType(2);
						t.setSourceType(1);
						t.setPlatform(item.getInt("reply_is_useful"));
						t.setPriority(item.getInt("reply_to_is_useful"));

					}
					// Fields read with isNull guards are optional. Unguarded getString or getInt
					// calls are required, and a missing one throws and fails the list.
					if (!item.isNull("event_key")) {
						t.setGroupId(item.getLong("event_key"));
					}
					t.setUserName(item.getString("source_user_nickname"));
					t.setUserHead(item.getString("source_voice_key"));
					t.setDirection(item.getInt("source_voice_len"));
					t.setPayload(item.getString("source_image_hash"));
					t.setSummary(item.getString("from_user_nickname"));
					// Like rows (type 0) may omit these three fields.
					if (t.getMsgType() != 0) {
						t.setSubtitle(item.getString("from_voice_key"));
						t.setUnreadCount(item.getInt("from_voice_len"));
						t.setReceiverId(item.getLong("reply_key"));
					}
					t.setTitle(item.getString("comment_title"));
					if (!item.isNull("topic_key")) {
						t.setSequence(item.getLong("topic_key"));
					}
					if (!item.isNull("from_user_key")) {
						t.setLastTime(item.getLong("from_user_key"));
					}
					t.setExtraInfo(item.getString("from_user_logo_hash"));
					if (!item.isNull("source_user_key")) {
						t.setSendTime(item.getLong("source_user_key"));
					}
					t.setText(item.getString("source_user_logo_hash"));
					long expire = TimeFormatUtils.parseDate(
							item.getString("created_at"),
							"yyyy-MM-dd'T'HH:mm:ss").getTime();
					t.setCreateTime(expire);
					// Called once per row, so the last row carrying event_count decides what
					// clearEvents later marks as seen.
					if (!item.isNull("event_count")) {
						counter.setSavedEvents(item.getInt("event_count"));
					}
					if (!item.isNull("topic_user_key")) {
						t.setEndTime(item.getLong("topic_user_key"));
					}
					if (!item.isNull("message_type")) {
						t.setShowType(item.getInt("message_type"));
					}
					if (!item.isNull("like_type")) {
						t.setRemark(item.getString("like_type"));
					}
					if (!item.isNull("is_read")) {
						t.setReadState(item.getInt("is_read"));
					}
					if (!item.isNull("message_image_hash")) {
						t.setImageUrl(item.getString("message_image_hash"));
					}
					messages.add(t);
				}
			} catch (JSONException e) {
				messages = null;
				e.printStackTrace();
			}
		}
	}

	/**
	 * followed stays false until the server confirms. newFollow keeps its default true for the
	 * ignore action, which never reads it.
	 */
	public class FollowResponse extends ResponseHandler {
		private long userKey = -1, targetKey = -1;
		private int type = -1;
		private boolean followed = false, newFollow = true;

		public FollowResponse(long userKey, long targetKey, int type) {
			this.userKey = userKey;
			this.targetKey = targetKey;
			this.type = type;
		}

		/**
		 * Local state changes only after a confirmed reply, so a failed or unparsed call leaves
		 * the stored notice alone.
		 */
		public void applyFollow() {
			if (followed) {
				NoticeDao.getInstance().updateState(userKey, targetKey, type);
			}
		}

		public boolean isFollowed() {
			return followed;
		}

		public boolean isNewFollow() {
			return newFollow;
		}

		@Override
		public void onResponse(byte[] paramArrayOfByte) {
			String content = new String(paramArrayOfByte);
			try {
				JSONObject rootJson = new JSONObject(content);
				// the ignore action answers with a bare boolean result
				if (type != 1) {
					JSONObject item = rootJson.getJSONObject("result");
					followed = item.getBoolean("ret");
					newFollow = item.getBoolean("new_follow");
				} else {
					followed = rootJson.getBoolean("result");
				}
			} catch (JSONException e) {
				// A parse failure counts as not followed, so applyFollow does nothing afterwards.
				followed = false;
				e.printStackTrace();
			}
		}
	}

}
