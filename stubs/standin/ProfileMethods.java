/*
 * Stand-in server (see StandInServer): the user centre. Saving a profile (user.put_user), a user's
 * profile with the caller's relation to them (follow.get_relation_info), following and unfollowing,
 * removing a fan, and the lists of the users one follows and of one's fans. The follow graph is
 * store.follows; following someone also leaves them a "following" notice. A profile counts the
 * user's topics in store.topics.
 */
package standin;

import org.json.JSONArray;

import standin.TopicMethods.Json;

public class ProfileMethods {

    public static final int NO_SUCH_IMAGE = -1010;
    public static final int CANNOT_FOLLOW_SELF = -1011;

    static void register(StandInServer server) {
        server.method("user.put_user", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User user = TopicMethods.own(call, "user_key");
                String logo = call.string("logo_image_hash");
                // the avatar must have been uploaded to image_url first
                if (!logo.isEmpty() && !call.store.files.containsKey(logo)) {
                    throw new RpcFault(NO_SUCH_IMAGE, "no such image " + logo);
                }
                user.nickname = call.string("nickname");
                user.sex = call.string("gender");
                user.age = call.string("age");
                user.logoImageHash = logo;
                return TopicMethods.object("user_key", user.key);
            }
        });
        server.method("follow.get_relation_info", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User me = TopicMethods.own(call, "from_user_key");
                Store.User other = user(call.store, call.number("to_user_key"));
                int followers = 0, following = 0, topics = 0;
                for (Store.Follow follow : call.store.follows) {
                    followers += follow.to == other.key ? 1 : 0;
                    following += follow.from == other.key ? 1 : 0;
                }
                for (Store.Topic topic : call.store.topics) {
                    topics += topic.userKey == other.key ? 1 : 0;
                }
                Store.Follow mine = call.store.findFollow(me.key, other.key);
                return new Json().put("nickname", other.nickname).put("gender", other.sex)
                        .put("age", other.age).put("logo_image_hash", other.logoImageHash)
                        .put("follower_count", followers).put("following_count", following)
                        .put("is_my_follower", call.store.findFollow(other.key, me.key) != null)
                        .put("is_my_following", mine != null)
                        .put("relation_key", mine == null ? "" : String.valueOf(mine.key))
                        .put("message_count", topics).object;
            }
        });
        server.method("follow.follow_other", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User me = TopicMethods.own(call, "from_user_key");
                Store.User other = user(call.store, call.number("to_user_key"));
                if (other.key == me.key) {
                    throw new RpcFault(CANNOT_FOLLOW_SELF, "cannot follow oneself");
                }
                boolean isNew = call.store.findFollow(me.key, other.key) == null;
                if (isNew) {
                    call.store.addFollow(me.key, other.key);
                    call.store.addNotice(other.key, "following", me.key, "关注了你");
                }
                return new Json().put("ret", true).put("new_follow", isNew).object;
            }
        });
        // from stops following to: sent by from (unfollow) or by to (removing a fan)
        server.method("follow.cancel_follow", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User me = call.user();
                long from = call.number("from_user_key"), to = call.number("to_user_key");
                if (me.key != from && me.key != to) {
                    throw new RpcFault(TopicMethods.NOT_YOURS, "not your relation");
                }
                return call.store.follows.remove(call.store.findFollow(from, to));
            }
        });
        server.method("follow.get_my_following", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                return relations(call, true);
            }
        });
        server.method("follow.get_my_followers", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                return relations(call, false);
            }
        });
    }

    /**
     * One page of the caller's relations, newest first: those older than last_key (when given and
     * above 0), at most limit.
     */
    static JSONArray relations(Call call, boolean following) throws RpcFault {
        Store.User me = TopicMethods.own(call, "user_key");
        int limit = (int) call.number("limit");
        long lastKey = call.params.optLong("last_key", 0);
        JSONArray page = new JSONArray();
        for (int i = call.store.follows.size() - 1; i >= 0 && page.length() < limit; i--) {
            Store.Follow follow = call.store.follows.get(i);
            if ((following ? follow.from : follow.to) != me.key || lastKey > 0 && follow.key >= lastKey) {
                continue;
            }
            Store.User other = call.store.users.get(following ? follow.to : follow.from);
            page.put(new Json().put("relation_key", follow.key)
                    .put(following ? "following_user_key" : "follower_user_key", other.key)
                    .put("nickname", other.nickname).put("logo_image_hash", other.logoImageHash)
                    .put("created_at", MessageMethods.date(follow.createdAt)).object);
        }
        return page;
    }

    static Store.User user(Store store, long key) throws RpcFault {
        Store.User user = store.users.get(key);
        if (user == null) {
            throw new RpcFault(AccountMethods.NO_SUCH_USER, "no such user");
        }
        return user;
    }
}
