/*
 * Stand-in server (see StandInServer): the plain-HTTP file endpoints under voice_url (/voice) and
 * image_url (/image). A POST stores the raw body in store.files under its Content-MD5 header (lower
 * hex md5), refusing a body whose md5 differs. GET /voice/<hash> serves audio/mpeg and honours a
 * Range request (resumed downloads); GET /image/<hash> and /image/<hash>/<W>x<H> serve the stored
 * picture (the same bytes at every size). An unknown hash gives 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FileRoutes implements HttpHandler {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Store store;
    private final boolean voice;

    private FileRoutes(Store store, boolean voice) {
        this.store = store;
        this.voice = voice;
    }

    static void register(StandInServer server) {
        server.route("/voice", new FileRoutes(server.store, true));
        server.route("/image", new FileRoutes(server.store, false));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String base = voice ? "/voice" : "/image";
        String[] parts = exchange.getRequestURI().getPath().substring(base.length()).split("/");
        String method = exchange.getRequestMethod();
        if (parts.length > 0 && !parts[0].isEmpty()) {
            StandInServer.reply(exchange, 404, null);
        } else if ("POST".equals(method) && parts.length <= 1) {
            upload(exchange);
        } else if ("GET".equals(method) && parts.length >= 2
                && (parts.length == 2 || !voice && parts.length == 3 && parts[2].matches("\\d+x\\d+"))) {
            byte[] file;
            synchronized (store) {
                file = store.files.get(parts[1]);
            }
            StandInServer.log("GET " + exchange.getRequestURI() + (file == null ? " -> 404" : ""));
            if (file == null) {
                StandInServer.reply(exchange, 404, null);
            } else if (voice) {
                serveVoice(exchange, file);
            } else {
                boolean png = file.length > 3 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
                exchange.getResponseHeaders().set("Content-Type", png ? "image/png" : "image/jpeg");
                StandInServer.reply(exchange, 200, file);
            }
        } else {
            StandInServer.reply(exchange, 404, null);
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = StandInServer.readBody(exchange);
        String md5 = exchange.getRequestHeaders().getFirst("Content-MD5");
        if (md5 == null || !md5.equals(LikePackRoute.md5Hex(body))) {
            StandInServer.log("POST " + exchange.getRequestURI() + " -> 400 (Content-MD5 " + md5 + " does not match)");
            StandInServer.reply(exchange, 400, null);
            return;
        }
        synchronized (store) {
            store.files.put(md5, body);
        }
        StandInServer.log("POST " + exchange.getRequestURI() + " stored " + md5 + " (" + body.length + " bytes)");
        StandInServer.reply(exchange, 200, null);
    }

    private static void serveVoice(HttpExchange exchange, byte[] file) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            StandInServer.reply(exchange, 200, file);
            return;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? file.length - 1 : Math.min(Long.parseLong(m.group(2)), file.length - 1);
        if (from >= file.length || from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            StandInServer.reply(exchange, 416, null);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        StandInServer.reply(exchange, 206, Arrays.copyOfRange(file, (int) from, (int) to + 1));
    }
}
