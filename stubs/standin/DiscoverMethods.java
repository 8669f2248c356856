/*
 * Stand-in server (see StandInServer): discover. A shake picks up a random standing topic of another
 * user, at most store.pickupMax a day for each user (store.pickups keeps when each user picked one);
 * the latest talk lists the standing topics newest first and paged by key: all of them, only those
 * of male ("m") or female ("f") authors (Store.User.sex), or only those posted in a given city
 * (Store.Topic.city, as the poster's location gave it).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.TopicMethods.Json;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class DiscoverMethods {

    private static final Random RANDOM = new Random();

    static void register(StandInServer server) {
        server.method("pickup.post_user_pickup", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User me = TopicMethods.own(call, "user_key");
                List<Long> picked = call.store.pickups.get(me.key);
                if (picked == null) {
                    picked = new ArrayList<Long>();
                    call.store.pickups.put(me.key, picked);
                }
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                int pickedToday = 0;
                for (long at : picked) {
                    pickedToday += at >= today.getTimeInMillis() ? 1 : 0;
                }
                // the client reads pickup_exhaust true as "here is a topic"
                if (pickedToday >= call.store.pickupMax) {
                    return new Json().put("pickup_exhaust", false).put("pickup_max", call.store.pickupMax).object;
                }
                List<Store.Topic> others = new ArrayList<Store.Topic>();
                for (Store.Topic topic : call.store.topics) {
                    if (topic.userKey != me.key) {
                        others.add(topic);
                    }
                }
                // nothing to pick up: an empty answer
                if (others.isEmpty()) {
                    return new JSONObject();
                }
                picked.add(System.currentTimeMillis());
                Store.Topic topic = others.get(RANDOM.nextInt(others.size()));
                return new Json(TopicMethods.topic(call.store, topic, me, false)).put("pickup_exhaust", true)
                        .put("pickup_max", call.store.pickupMax).put("gender", call.store.users.get(topic.userKey).sex)
                        .object;
            }
        });
        // type 1 all, 2 male authors only, 3 female authors only
        server.method("pickup.list_user_pickup_message", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                long type = call.number("type");
                String sex = type == 2 ? "m" : type == 3 ? "f" : null;
                return list(call, sex, null);
            }
        });
        server.method("pickup.list_user_local_pickup_message", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                return list(call, null, call.string("city"));
            }
        });
    }

    /** A page of the latest topics, of authors of the sex and posted in the city given (null: any). */
    static JSONArray list(Call call, String sex, String city) throws RpcFault {
        Store.User me = TopicMethods.own(call, "user_key");
        JSONArray list = new JSONArray();
        for (Store.Topic topic : TopicMethods.page(call)) {
            String authorSex = call.store.users.get(topic.userKey).sex;
            if ((sex == null || sex.equals(authorSex)) && (city == null || city.equals(topic.city))
                    && list.length() < call.number("limit")) {
                list.put(new Json(TopicMethods.topic(call.store, topic, me, true)).put("gender", authorSex).object);
            }
        }
        return list;
    }
}
