/* Stand-in for the HTTP client library (see HttpRequest): a string body, sent as UTF-8 text. */
package net.http.client.entity.body;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class HttpBody extends HttpRequest {
    private final byte[] content;

    public HttpBody(String text) {
        this.content = text.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getContentType() {
        return "text/plain; charset=UTF-8";
    }

    @Override
    public long getContentLength() {
        return content.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
    }
}
