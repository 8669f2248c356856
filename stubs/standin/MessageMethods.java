/*
 * Stand-in server (see StandInServer): the message centre. A user's events (likes and replies on the
 * user's topics) and notices (text notices, follow requests) as Store keeps them: list them, count
 * them for the poll, mark an event read, delete one, and answer a follow request.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.TopicMethods.Json;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageMethods {

    public static final int NO_SUCH_EVENT = -1001;

    static void register(StandInServer server) {
        server.method("event.list_user_event", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User user = TopicMethods.own(call, "user_key");
                long last = call.number("last_key");
                long since = call.params.optLong("since_key");
                int limit = (int) call.number("limit");
                JSONArray list = new JSONArray();
                for (int i = call.store.events.size() - 1; i >= 0 && list.length() < limit; i--) {
                    Store.Event event = call.store.events.get(i);
                    if (event.userKey == user.key && !event.deleted && (last <= 0 || event.key < last)
                            && event.key > since) {
                        list.put(event(call.store, event));
                    }
                }
                return list;
            }
        });
        server.method("event.set_user_event", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.Event event = ownEvent(call);
                event.read = true;
                return eventKeys(event);
            }
        });
        server.method("event.delete_user_event", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.Event event = ownEvent(call);
                event.deleted = true;
                return eventKeys(event);
            }
        });
        server.method("notification.list_user_notification", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User user = TopicMethods.own(call, "user_key");
                long last = call.params.optLong("last_key");
                int limit = (int) call.number("limit");
                JSONArray list = new JSONArray();
                for (int i = call.store.notices.size() - 1; i >= 0 && list.length() < limit; i--) {
                    Store.Notice notice = call.store.notices.get(i);
                    if (notice.userKey == user.key && (last <= 0 || notice.key < last)) {
                        Store.User from = call.store.users.get(notice.fromUserKey);
                        list.put(new Json().put("key", notice.key).put("user_key", notice.userKey)
                                .put("type", notice.type).put("content", notice.content)
                                .put("from_user_key", notice.fromUserKey).put("from_user_name", from.nickname)
                                .put("logo_image_hash", from.logoImageHash).put("created_at", date(notice.createdAt))
                                .object);
                    }
                }
                return list;
            }
        });
        server.method("user.get_user_stat", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User user = TopicMethods.own(call, "user_key");
                int events = 0, notices = 0, followers = 0, following = 0;
                for (Store.Event event : call.store.events) {
                    events += event.userKey == user.key ? 1 : 0;
                }
                for (Store.Notice notice : call.store.notices) {
                    notices += notice.userKey == user.key ? 1 : 0;
                }
                for (Store.Follow follow : call.store.follows) {
                    followers += follow.to == user.key ? 1 : 0;
                    following += follow.from == user.key ? 1 : 0;
                }
                Integer feeds = call.store.feedCounts.get(user.key);
                return new Json().put("event_count", events).put("notification_count", notices)
                        .put("follower_count", followers).put("following_count", following)
                        .put("feed_count", feeds == null ? 0 : feeds).object;
            }
        });
        server.method("follow.agree_follow", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                long from = call.number("from_user_key");
                Store.User user = TopicMethods.own(call, "to_user_key");
                boolean open = answer(call.store, from, user.key, 0);
                boolean newFollow = open && call.store.findFollow(from, user.key) == null;
                if (newFollow) {
                    call.store.addFollow(from, user.key);
                }
                return new Json().put("ret", open).put("new_follow", newFollow).object;
            }
        });
        server.method("follow.ignore_follow", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                return answer(call.store, call.number("from_user_key"),
                        TopicMethods.own(call, "to_user_key").key, 1);
            }
        });
    }

    /** Answers the open follow requests from one user to another; false when none is open. */
    static boolean answer(Store store, long from, long to, int answer) {
        boolean open = false;
        for (Store.Notice notice : store.notices) {
            if (notice.userKey == to && notice.fromUserKey == from && "following".equals(notice.type)
                    && notice.answer == -1) {
                notice.answer = answer;
                open = true;
            }
        }
        return open;
    }

    static Store.Event ownEvent(Call call) throws RpcFault {
        Store.User user = TopicMethods.own(call, "user_key");
        long key = call.number("event_key");
        for (Store.Event event : call.store.events) {
            if (event.key == key && event.userKey == user.key && !event.deleted) {
                return event;
            }
        }
        throw new RpcFault(NO_SUCH_EVENT, "no such event");
    }

    static JSONObject eventKeys(Store.Event event) {
        return new Json().put("user_key", event.userKey).put("event_key", event.key).object;
    }

    static JSONObject event(Store store, Store.Event event) {
        Store.User from = store.users.get(event.fromUserKey);
        Store.User owner = store.users.get(event.userKey);
        int total = 0;
        for (Store.Event each : store.events) {
            total += each.userKey == event.userKey ? 1 : 0;
        }
        Json item = new Json().put("event_type", event.type).put("event_key", event.key)
                .put("message_is_useful", event.topicExists ? 1 : 0)
                .put("reply_is_useful", event.replyExists ? 1 : 0)
                .put("reply_to_is_useful", event.replyToExists ? 1 : 0)
                .put("source_user_key", owner.key).put("source_user_nickname", owner.nickname)
                .put("source_user_logo_hash", owner.logoImageHash)
                .put("source_voice_key", event.topicVoiceKey).put("source_voice_len", event.topicVoiceLength)
                .put("source_image_hash", event.topicImageHash).put("message_image_hash", event.topicImageHash)
                .put("topic_key", event.topicKey).put("topic_user_key", event.topicUserKey)
                .put("from_user_key", from.key).put("from_user_nickname", from.nickname)
                .put("from_user_logo_hash", from.logoImageHash)
                .put("comment_title", event.replyText).put("like_type", event.likeType)
                .put("is_read", event.read ? 1 : 0).put("event_count", total)
                .put("created_at", date(event.createdAt));
        if (!"like".equals(event.type)) {
            item.put("from_voice_key", event.replyVoiceKey).put("from_voice_len", event.replyVoiceLength)
                    .put("reply_key", event.replyKey);
        }
        return item.object;
    }

    static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(time));
    }
}
