/*
 * Stand-in server (see StandInServer): the replies (comments) on a topic, as Store keeps them
 * (store.replies; the topic's replyCount follows them). A topic's replies, newest first and paged by
 * key; its reply counts; a text or voice reply to the topic or to one of its replies (which leaves
 * the author replied to a "reply" or "reply_reply" event); deleting a reply, by its author or the
 * topic's; and the topic's author marking a reply heard.
 */
package standin;

import org.json.JSONArray;

public class CommentMethods {

    static void register(StandInServer server) {
        server.method("reply.list_user_message_reply", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                call.user();
                Store.Topic topic = TopicMethods.topic(call);
                long last = call.number("last_key");
                JSONArray list = new JSONArray();
                for (int i = call.store.replies.size() - 1; i >= 0 && list.length() < call.number("limit"); i--) {
                    Store.Reply reply = call.store.replies.get(i);
                    if (reply.topicKey == topic.key && (last <= 0 || reply.key < last)) {
                        Store.User user = call.store.users.get(reply.userKey);
                        Store.User to = call.store.users.get(reply.replyToUserKey);
                        list.put(new TopicMethods.Json().put("reply_key", reply.key)
                                .put("reply_message_key", reply.topicKey).put("reply_user_key", reply.userKey)
                                .put("reply_user_logo_nickname", user.nickname)
                                .put("reply_user_logo_hash", user.logoImageHash)
                                .put("reply_to_user_key", reply.replyToUserKey)
                                .put("reply_to_user_nickname", to == null ? "" : to.nickname)
                                .put("reply_voice_hash", reply.voiceHash).put("reply_voice_length", reply.voiceLength)
                                .put("reply_title", reply.text).put("is_read", reply.read ? 1 : 0)
                                .put("reply_create_at", MessageMethods.date(reply.createdAt)).object);
                    }
                }
                return list;
            }
        });
        server.method("reply.get_message_reply_info", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User me = TopicMethods.own(call, "cur_user_key");
                Store.Topic topic = TopicMethods.topic(call);
                int unheard = 0;
                for (Store.Reply reply : call.store.replies) {
                    if (reply.topicKey == topic.key && reply.userKey != topic.userKey && !reply.read) {
                        unheard++;
                    }
                }
                return new TopicMethods.Json().put("message_key", topic.key).put("user_key", topic.userKey)
                        .put("total_reply_cnt", topic.replyCount)
                        .put("new_reply_cnt", me.key == topic.userKey ? unheard : 0).object;
            }
        });
        StandInServer.Method post = new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User me = TopicMethods.own(call, "cur_user_key");
                Store.Topic topic = TopicMethods.topic(call);
                Store.Reply reply = new Store.Reply();
                reply.topicKey = topic.key;
                reply.userKey = me.key;
                reply.voiceHash = call.string("voice_hash");
                reply.voiceLength = (int) call.number("voice_length");
                reply.text = call.string("title");
                if (reply.text.isEmpty() && !call.store.files.containsKey(reply.voiceHash)) {
                    throw new RpcFault(RecordMethods.NO_SUCH_VOICE, "no such voice " + reply.voiceHash);
                }
                Store.Reply answered = null;
                if (call.method.endsWith("_reply_reply")) {
                    answered = find(call.store, topic, call.number("reply_key"));
                    reply.replyToKey = answered.key;
                    reply.replyToUserKey = answered.userKey;
                }
                reply.key = call.store.nextKey();
                reply.createdAt = System.currentTimeMillis();
                call.store.replies.add(reply);
                topic.replyCount++;
                long to = answered == null ? topic.userKey : answered.userKey;
                if (to != me.key) {
                    Store.Event event = call.store.addEvent(to, answered == null ? "reply" : "reply_reply", me.key,
                            topic);
                    event.replyKey = reply.key;
                    event.replyVoiceKey = reply.voiceHash;
                    event.replyVoiceLength = reply.voiceLength;
                    event.replyText = reply.text;
                }
                return new TopicMethods.Json().put("user_key", topic.userKey).put("voice_hash", reply.voiceHash)
                        .put("voice_length", reply.voiceLength).put("message_key", topic.key)
                        .put("reply_key", reply.key).object;
            }
        };
        server.method("reply.post_user_message_reply", post);
        server.method("reply.post_user_message_reply_reply", post);
        server.method("reply.delete_user_message_reply", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User me = call.user();
                call.number("user_key");
                Store.Topic topic = call.store.findTopic(call.number("message_key"));
                if (topic == null) {
                    throw new RpcFault(TopicMethods.NO_SUCH_TOPIC, "no such topic");
                }
                Store.Reply reply = find(call.store, topic, call.number("reply_key"));
                if (reply.userKey != me.key && topic.userKey != me.key) {
                    throw new RpcFault(TopicMethods.NOT_YOURS, "neither your reply nor your topic");
                }
                call.store.replies.remove(reply);
                topic.replyCount--;
                for (Store.Event event : call.store.events) {
                    if (event.replyKey == reply.key) {
                        event.replyExists = false;
                    }
                }
                for (Store.Reply answer : call.store.replies) {
                    if (answer.replyToKey == reply.key) {
                        for (Store.Event event : call.store.events) {
                            if (event.replyKey == answer.key) {
                                event.replyToExists = false;
                            }
                        }
                    }
                }
                return new TopicMethods.Json().put("message_key", topic.key).put("reply_key", reply.key).object;
            }
        });
        server.method("reply.set_user_reply", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User me = TopicMethods.own(call, "user_key");
                call.number("reply_user_key");
                long key = call.number("reply_key");
                for (Store.Reply reply : call.store.replies) {
                    Store.Topic topic = call.store.findTopic(reply.topicKey);
                    if (reply.key == key && topic != null) {
                        // only the topic's author hearing it makes it read
                        reply.read |= topic.userKey == me.key;
                        return new TopicMethods.Json().put("message_key", topic.key).put("user_key", me.key)
                                .put("reply_key", reply.key).object;
                    }
                }
                throw new RpcFault(TopicMethods.NO_SUCH_TOPIC, "no such reply");
            }
        });
    }

    /** The standing reply of that key on the topic. */
    static Store.Reply find(Store store, Store.Topic topic, long key) throws RpcFault {
        for (Store.Reply reply : store.replies) {
            if (reply.key == key && reply.topicKey == topic.key) {
                return reply;
            }
        }
        throw new RpcFault(TopicMethods.NO_SUCH_TOPIC, "no such reply");
    }
}
