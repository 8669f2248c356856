/*
 * Stand-in server (see StandInServer): the app update. update.android_update (POSTed to update_url)
 * answers with store.latestRelease, the release an operator published, and says whether it is newer
 * than the caller's version_code; the release's APK is served on GET /apk/v<code>.apk.
 * Feedback (feedback.post_new_feedback) is in TopicMethods, which shares it with reports.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import standin.TopicMethods.Json;

import java.io.IOException;

class SettingMethods {

    static void register(final StandInServer server) {
        server.method("update.android_update", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                call.string("app_name");
                long installed = call.number("version_code");
                Store.Release release = call.store.latestRelease;
                if (release == null) {
                    return new Json().put("new_version", false).put("version_code", installed)
                            .put("version_name", "").put("version_url", "").object;
                }
                return new Json().put("new_version", release.versionCode > installed)
                        .put("version_code", release.versionCode).put("version_name", release.versionName)
                        .put("version_url", "http://127.0.0.1:" + StandInServer.PORT + apkPath(release))
                        .put("title", release.title).put("version_info", release.info)
                        .put("must_update", release.mustUpdate ? 1 : 0).object;
            }
        });
        server.route("/apk/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] apk = null;
                synchronized (server.store) {
                    Store.Release release = server.store.latestRelease;
                    if (release != null && exchange.getRequestURI().getPath().equals(apkPath(release))) {
                        apk = release.apk;
                    }
                }
                StandInServer.log("GET " + exchange.getRequestURI() + (apk == null ? " -> 404" : ""));
                if (apk == null || !"GET".equals(exchange.getRequestMethod())) {
                    StandInServer.reply(exchange, 404, null);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                StandInServer.reply(exchange, 200, apk);
            }
        });
    }

    private static String apkPath(Store.Release release) {
        return "/apk/v" + release.versionCode + ".apk";
    }
}
