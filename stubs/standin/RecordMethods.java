/*
 * Stand-in server (see StandInServer): posting a topic and the recording screen's resources.
 * message.post_new_message posts a topic (store.topics) once its voice and picture are uploaded
 * (store.files, by FileRoutes). /material serves the background materials of store.materials: the
 * list pages info/<WxH>/<n>.txt (a bare JSON array of PAGE items, n from 1; a page past the end is
 * 404, as a missing file), the thumbnails thumb/<name>.jpg and the zips zip/<name>.zip.
 * /record_image/background/<WxH> serves the watermark-template pack of store.templatePacks with its
 * ETag (the md5 of the zip): 304 when If-None-Match holds it, else the zip with Etag and
 * Content-MD5; 404 when there is no pack of that size.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;

import standin.TopicMethods.Json;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecordMethods {

    public static final int NO_SUCH_VOICE = -1020;
    static final int PAGE = 6;

    private static final Pattern LIST = Pattern.compile("/material/info/(450x300|300x200)/(\\d+)\\.txt");
    private static final Pattern FILE = Pattern.compile("/material/(?:thumb/(.+)\\.jpg|zip/(.+)\\.zip)");
    private static final Pattern PACK = Pattern.compile("/record_image/background/(450x300|300x200)");

    static void register(final StandInServer server) {
        server.method("message.post_new_message", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User me = TopicMethods.own(call, "user_key");
                String voice = call.string("voice_hash");
                String image = call.string("image_hash");
                // both files are uploaded before the topic is posted
                if (!call.store.files.containsKey(voice)) {
                    throw new RpcFault(NO_SUCH_VOICE, "no such voice " + voice);
                }
                if (!call.store.files.containsKey(image)) {
                    throw new RpcFault(ProfileMethods.NO_SUCH_IMAGE, "no such image " + image);
                }
                Store.Topic topic = call.store.addTopic(me.key, voice, (int) call.number("voice_length"), image,
                        (int) call.number("type"));
                topic.voiceDb = (int) call.number("voice_db");
                topic.country = call.string("country");
                topic.province = call.string("province");
                topic.city = call.string("city");
                topic.road = call.string("road");
                topic.longitude = call.params.optDouble("longitude");
                topic.latitude = call.params.optDouble("latitude");
                return new Json().put("user_key", me.key).put("voice_hash", voice)
                        .put("voice_length", topic.voiceLength).put("image_hash", image)
                        .put("message_key", topic.key).object;
            }
        });
        server.route("/material", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = null;
                synchronized (server.store) {
                    Matcher list = LIST.matcher(path);
                    Matcher file = FILE.matcher(path);
                    if (list.matches()) {
                        body = listPage(server.store, Integer.parseInt(list.group(2)),
                                "http://" + exchange.getRequestHeaders().getFirst("Host"));
                    } else if (file.matches()) {
                        for (Store.Material material : server.store.materials) {
                            if (material.name.equals(file.group(1))) {
                                body = material.thumbnail;
                            } else if (material.name.equals(file.group(2))) {
                                body = material.zip;
                            }
                        }
                    }
                }
                StandInServer.log("GET " + path + (body == null ? " -> 404" : " -> " + body.length + " bytes"));
                StandInServer.reply(exchange, body == null ? 404 : 200, body);
            }
        });
        server.route("/record_image", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Matcher m = PACK.matcher(exchange.getRequestURI().getPath());
                byte[] pack;
                synchronized (server.store) {
                    pack = m.matches() ? server.store.templatePacks.get(m.group(1)) : null;
                }
                if (pack == null) {
                    StandInServer.log("GET " + exchange.getRequestURI() + " -> 404");
                    StandInServer.reply(exchange, 404, null);
                    return;
                }
                LikePackRoute.replyWithEtag(exchange, pack, null);
            }
        });
    }

    /** Page n (from 1) of the material list, or null past the end. */
    private static byte[] listPage(Store store, int n, String host) throws IOException {
        int from = (n - 1) * PAGE;
        if (n < 1 || from >= store.materials.size()) {
            return null;
        }
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(from + PAGE, store.materials.size()); i++) {
            Store.Material material = store.materials.get(i);
            page.put(new Json().put("page_index", n).put("image_index", i - from + 1)
                    .put("thumnail_image_md5", LikePackRoute.md5Hex(material.thumbnail))
                    .put("thumnail_image_url", host + "/material/thumb/" + material.name + ".jpg")
                    .put("image_key", material.name)
                    .put("zip_name", material.name + ".zip")
                    .put("zip_url", host + "/material/zip/" + material.name + ".zip").object);
        }
        return page.toString().getBytes("UTF-8");
    }
}
