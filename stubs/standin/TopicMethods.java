/*
 * Stand-in server (see StandInServer): topics and their likes, as Store keeps them (store.topics,
 * store.likes). A user's topics and the trend feed (one's own topics and those of the users one
 * follows, store.follows), newest first and paged by key; one topic; deleting one's own topic;
 * liking a topic with a sticker (which leaves the author a "like" event), unliking, and a topic's
 * likes; reports and feedback, which share one call. The like-sticker pack is served on
 * /like_image (see LikePackRoute).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TopicMethods {

    public static final int NO_SUCH_TOPIC = -1001;
    public static final int NOT_YOURS = -1009;
    public static final int EMPTY_TEXT = -1012;

    static void register(StandInServer server) {
        server.method("message.list_user_message", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User me = call.user();
                long userKey = call.number("user_key");
                JSONArray list = new JSONArray();
                for (Store.Topic topic : page(call)) {
                    if (topic.userKey == userKey && list.length() < call.number("limit")) {
                        list.put(topic(call.store, topic, me, false));
                    }
                }
                return list;
            }
        });
        server.method("message.list_user_feed_message", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User me = own(call, "user_key");
                JSONArray list = new JSONArray();
                for (Store.Topic topic : page(call)) {
                    if ((topic.userKey == me.key || call.store.findFollow(me.key, topic.userKey) != null)
                            && list.length() < call.number("limit")) {
                        list.put(topic(call.store, topic, me, true));
                    }
                }
                return list;
            }
        });
        server.method("message.get_user_message", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                return topic(call.store, topic(call), call.user(), false);
            }
        });
        server.method("message.delete_user_message", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                own(call, "user_key");
                Store.Topic topic = topic(call);
                call.store.topics.remove(topic);
                for (Iterator<Store.Like> i = call.store.likes.iterator(); i.hasNext();) {
                    if (i.next().topicKey == topic.key) {
                        i.remove();
                    }
                }
                for (Store.Event event : call.store.events) {
                    if (event.topicKey == topic.key) {
                        event.topicExists = false;
                    }
                }
                return object("message_key", topic.key);
            }
        });
        server.method("like.put_user_message_like", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User me = own(call, "cur_user_key");
                Store.Topic topic = topic(call);
                String likeType = call.string("like_type");
                Store.Like like = call.store.findLike(topic.key, me.key);
                if (like == null) {
                    like = new Store.Like();
                    like.key = call.store.nextKey();
                    like.topicKey = topic.key;
                    like.userKey = me.key;
                    call.store.likes.add(like);
                }
                like.likeType = likeType;
                like.createdAt = System.currentTimeMillis();
                if (topic.userKey != me.key) {
                    Store.Event event = call.store.addEvent(topic.userKey, "like", me.key, topic);
                    event.likeType = likeType;
                }
                return object("like_key", like.key);
            }
        });
        server.method("like.delete_user_message_like", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User me = own(call, "cur_user_key");
                Store.Topic topic = topic(call);
                call.store.likes.remove(call.store.findLike(topic.key, me.key));
                return object("message_key", topic.key);
            }
        });
        server.method("like.list_user_message_like", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                long topicKey = call.number("message_key");
                long last = call.number("last_key");
                JSONArray list = new JSONArray();
                for (int i = call.store.likes.size() - 1; i >= 0 && list.length() < call.number("limit"); i--) {
                    Store.Like like = call.store.likes.get(i);
                    if (like.topicKey == topicKey && (last <= 0 || like.key < last)) {
                        Store.User user = call.store.users.get(like.userKey);
                        list.put(new Json().put("like_key", like.key).put("message_key", like.topicKey)
                                .put("like_user_key", like.userKey).put("like_user_logo_hash", user.logoImageHash)
                                .put("like_type", like.likeType).object);
                    }
                }
                return list;
            }
        });
        // a report of a topic and the settings' feedback are the same call; the sender may be
        // signed out
        server.method("feedback.post_new_feedback", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                String comment = call.string("comment").trim();
                if (comment.isEmpty()) {
                    throw new RpcFault(EMPTY_TEXT, "empty feedback");
                }
                Store.User user = call.store.sessionUser(call.sessionKey);
                call.store.feedbacks.add(new String[] {user == null ? "" : String.valueOf(user.key),
                        call.string("connect"), comment});
                return object("feedback_key", call.store.nextKey());
            }
        });
        LikePackRoute.register(server);
    }

    /** The signed-in user, who must be the one the param names. */
    static Store.User own(Call call, String param) throws RpcFault {
        Store.User me = call.user();
        if (call.number(param) != me.key) {
            throw new RpcFault(NOT_YOURS, param + " is not the signed-in user");
        }
        return me;
    }

    /** The standing topic of message_key by user_key, its author. */
    static Store.Topic topic(Call call) throws RpcFault {
        Store.Topic topic = call.store.findTopic(call.number("message_key"));
        if (topic == null || topic.userKey != call.number("user_key")) {
            throw new RpcFault(NO_SUCH_TOPIC, "no such topic");
        }
        return topic;
    }

    /** The topics newest first between last_key and since_key (0: no bound). */
    static List<Store.Topic> page(Call call) throws RpcFault {
        long last = call.number("last_key");
        long since = call.number("since_key");
        List<Store.Topic> page = new ArrayList<Store.Topic>();
        for (int i = call.store.topics.size() - 1; i >= 0; i--) {
            Store.Topic topic = call.store.topics.get(i);
            if ((last <= 0 || topic.key < last) && topic.key > since) {
                page.add(topic);
            }
        }
        return page;
    }

    /** A topic as the lists and the topic call give it; the feed's keys are from_ prefixed. */
    static JSONObject topic(Store store, Store.Topic topic, Store.User me, boolean feed) {
        Store.User author = store.users.get(topic.userKey);
        int likeCount = 0;
        for (Store.Like like : store.likes) {
            likeCount += like.topicKey == topic.key ? 1 : 0;
        }
        Store.Like mine = store.findLike(topic.key, me.key);
        String from = feed ? "from_" : "";
        Json json = new Json().put("message_key", topic.key)
                .put(feed ? "from_user_key" : "user_key", topic.userKey)
                .put(from + "nickname", author.nickname)
                .put(feed ? "from_logo_hash" : "user_logo_key", author.logoImageHash)
                .put(from + "image_hash", topic.imageHash)
                .put("like_count", likeCount)
                .put("reply_count", topic.replyCount)
                .put(from + "voice_length", topic.voiceLength)
                .put(from + "voice_hash", topic.voiceHash)
                .put(feed ? "message_type" : "type", topic.type)
                .put(feed ? "I_like_it" : "i_like_it", mine == null ? 0 : 1)
                .put(feed ? "message_created_at" : "created_at",
                        MessageMethods.date(topic.createdAt));
        if (feed) {
            json.put("feed_key", topic.key).put("from_user_gender", author.sex);
        }
        if (mine != null) {
            json.put("like_type", mine.likeType);
        }
        return json.object;
    }

    static JSONObject object(String name, Object value) {
        return new Json().put(name, value).object;
    }

    /** A JSONObject built in one expression. */
    static class Json {
        final JSONObject object;

        Json() {
            this(new JSONObject());
        }

        /** Adds to an object built elsewhere. */
        Json(JSONObject object) {
            this.object = object;
        }

        Json put(String name, Object value) {
            try {
                object.put(name, value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }
    }
}
