/*
 * Stand-in server (see StandInServer): the like-sticker pack on /like_image (like_image_url), the zip
 * in store.likePack (like_info.txt and the sticker pictures). Its ETag is the md5 of the zip; a GET
 * whose If-None-Match holds that ETag gets 304 with no body, any other the zip with its Etag,
 * Content-MD5 (lower hex md5 of the body) and Content-Length. With no pack there is nothing: 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class LikePackRoute implements HttpHandler {

    private final Store store;

    private LikePackRoute(Store store) {
        this.store = store;
    }

    static void register(StandInServer server) {
        server.route("/like_image", new LikePackRoute(server.store));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] pack;
        synchronized (store) {
            pack = store.likePack;
        }
        if (!"GET".equals(exchange.getRequestMethod()) || pack == null) {
            StandInServer.log(exchange.getRequestMethod() + " /like_image -> 404");
            StandInServer.reply(exchange, 404, null);
            return;
        }
        replyWithEtag(exchange, pack, "application/zip");
    }

    /**
     * The zip with its ETag (the quoted md5): 304 when If-None-Match holds it, else 200 with Etag,
     * Content-MD5 and the content type (none when null).
     */
    static void replyWithEtag(HttpExchange exchange, byte[] zip, String contentType) throws IOException {
        String md5 = md5Hex(zip);
        String etag = "\"" + md5 + "\"";
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            StandInServer.log("GET " + exchange.getRequestURI() + " -> 304");
            StandInServer.reply(exchange, 304, null);
            return;
        }
        exchange.getResponseHeaders().set("Etag", etag);
        exchange.getResponseHeaders().set("Content-MD5", md5);
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        StandInServer.log("GET " + exchange.getRequestURI() + " -> " + zip.length + " bytes, Etag " + etag);
        StandInServer.reply(exchange, 200, zip);
    }

    static String md5Hex(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
