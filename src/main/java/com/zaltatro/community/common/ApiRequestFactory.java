/*
 * Maps each server operation to a new ApiRequest that pairs a request id with an endpoint name of
 * the form group.action. Every factory method is static, takes no arguments and builds a fresh
 * object on each call, so callers never share an instance. The class holds no state of its own.
 * Callers pick an operation by calling its factory and then read the id and endpoint through the
 * getters.
 */
package com.zaltatro.community.common;

public final class ApiRequestFactory {
	/**
	 * Value holder whose two fields are set only by the constructor and read through getters; it
	 * has no setters.
	 */
	public static class ApiRequest {
		private String requestId;
		private String endpoint;
		
		/**
		 * Stores both strings as given without checking for null, so a null id or endpoint reaches
		 * the getters unchanged.
		 */
		public ApiRequest(String requestId, String endpoint) {
			this.requestId = requestId;
			this.endpoint = endpoint;
		}
		
		public String getRequestId() {
			return this.requestId;
		}
		
		/**
		 * The part before the dot names the group of related operations, for example the follow.*
		 * endpoints built by the follow factories below.
		 */
		public String getEndpoint() {
			return this.endpoint;
		}
	}
	
	public static ApiRequest listUserEvents() {
		return new ApiRequest("request_id_0002", "event.list_user_event");
	}

	/**
	 * Ids are not unique across factories. request_id_0007 is returned by deleteUserEvent,
	 * setUserEvent, getUser, sendCode, verifyCode, signUp, otherLogin, modifyPassword and
	 * resetPassword, so only the endpoint string tells those requests apart.
	 */
	public static ApiRequest deleteUserEvent() {
		return new ApiRequest("request_id_0007", "event.delete_user_event");
	}

	public static ApiRequest setUserEvent() {
		return new ApiRequest("request_id_0007", "event.set_user_event");
	}

	public static ApiRequest listUserNotifications() {
		return new ApiRequest("request_id_0003", "notification.list_user_notification");
	}

	public static ApiRequest getUserStat() {
		return new ApiRequest("request_id_0004", "user.get_user_stat");
	}

	public static ApiRequest qqLogin() {
		return new ApiRequest("request_id_0005", "auth.qq_login");
	}
	
	public static ApiRequest sinaLogin() {
		return new ApiRequest("request_id_0006", "auth.sina_login");
	}

	public static ApiRequest getUser() {
		return new ApiRequest("request_id_0007", "user.get_user");
	}

	public static ApiRequest putUser() {
		return new ApiRequest("request_id_0008", "user.put_user");
	}

	public static ApiRequest listUserMessages() {
		return new ApiRequest("request_id_0009", "message.list_user_message");
	}

	public static ApiRequest putMessageLike() {
		return new ApiRequest("request_id_0010", "like.put_user_message_like");
	}
	
	public static ApiRequest deleteMessageLike() {
		return new ApiRequest("request_id_0011", "like.delete_user_message_like");
	}
	
	public static ApiRequest postNewMessage() {
		return new ApiRequest("request_id_0012", "message.post_new_message");
	}
	
	public static ApiRequest listFeedMessages() {
		return new ApiRequest("request_id_0013", "message.list_user_feed_message");
	}
	
	public static ApiRequest getMyFollowing() {
		return new ApiRequest("request_id_0014", "follow.get_my_following");
	}
	
	public static ApiRequest getMyFollowers() {
		return new ApiRequest("request_id_0015", "follow.get_my_followers");
	}
	
	public static ApiRequest agreeFollow() {
		return new ApiRequest("request_id_0016", "follow.agree_follow");
	}
	
	public static ApiRequest ignoreFollow() {
		return new ApiRequest("request_id_0017", "follow.ignore_follow");
	}
	
	public static ApiRequest followOther() {
		return new ApiRequest("request_id_0018", "follow.follow_other");
	}
	
	public static ApiRequest cancelFollow() {
		return new ApiRequest("request_id_0019", "follow.cancel_follow");
	}
	
	public static ApiRequest listMessageReplies() {
		return new ApiRequest("request_id_0020", "reply.list_user_message_reply");
	}
	
	public static ApiRequest postPickup() {
		return new ApiRequest("request_id_0021", "pickup.post_user_pickup");
	}
	
	public static ApiRequest postReply() {
		return new ApiRequest("request_id_0022", "reply.post_user_message_reply");
	}
	
	/**
	 * Uses the reply group like postReply, but its endpoint carries an extra _reply suffix.
	 */
	public static ApiRequest postReplyToReply() {
		return new ApiRequest("request_id_0023", "reply.post_user_message_reply_reply");
	}
	
	public static ApiRequest checkAndroidUpdate() {
		return new ApiRequest("request_id_0024", "update.android_update");
	}
	
	public static ApiRequest getRelationInfo() {
		return new ApiRequest("request_id_0025", "follow.get_relation_info");
	}
	
	//删除评论
	public static ApiRequest deleteReply() {
		return new ApiRequest("request_id_0026", "reply.delete_user_message_reply");
	}
	//删除消息
	public static ApiRequest deleteMessage() {
		return new ApiRequest("request_id_0027", "message.delete_user_message");
	}
	
	//发送新反馈
	public static ApiRequest postFeedback() {
		return new ApiRequest("request_id_0028", "feedback.post_new_feedback");
	}
	
	//查询一条消息
	public static ApiRequest getMessage() {
		return new ApiRequest("request_id_0029", "message.get_user_message");
	}
	
	//获取背景图片列表
	public static ApiRequest getImageList() {
		return new ApiRequest("request_id_0030", "background.get_image_list");
	}
	//发送验证码
	public static ApiRequest sendCode() {
		return new ApiRequest("request_id_0007", "check.send_code");
	}
	//验证码校验
	public static ApiRequest verifyCode() {
		return new ApiRequest("request_id_0007", "check.verify_code");
	}
	
	/**
	 * Shares request_id_0030 with getImageList, so these two requests differ only in their
	 * endpoint.
	 */
	public static ApiRequest listMessageLikes() {
		return new ApiRequest("request_id_0030", "like.list_user_message_like");
	}
	
	public static ApiRequest getReplyInfo() {
		return new ApiRequest("request_id_0031", "reply.get_message_reply_info");
	}
	
	public static ApiRequest setUserReply() {
		return new ApiRequest("request_id_0032", "reply.set_user_reply");
	}
	
	public static ApiRequest signUp() {
		return new ApiRequest("request_id_0007", "sign.sign_up");
	}
	
	public static ApiRequest otherLogin() {
		return new ApiRequest("request_id_0007", "auth.other_login");
	}
	/**
	 * 密码修改
	 */
	public static ApiRequest modifyPassword() {
		return new ApiRequest("request_id_0007", "password.modify");
	}
	/**
	 * 密码重置
	 */
	public static ApiRequest resetPassword() {
		return new ApiRequest("request_id_0007", "password.reset");
	}
	
	/**
	 * The two pickup listing factories take ids 0033 and 0034, and their endpoints differ only by
	 * the local_ part.
	 */
	public static ApiRequest listUserPickupMessages() {
		return new ApiRequest("request_id_0033", "pickup.list_user_pickup_message");
	}
	
	public static ApiRequest listLocalPickupMessages() {
		return new ApiRequest("request_id_0034", "pickup.list_user_local_pickup_message");
	}
}
