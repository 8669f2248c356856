/*
 * Stand-in for the HTTP client library the app was built with (outside code that can't be had):
 * the body of a request, which ApiClient writes out.
 */
package net.http.client.entity.body;

import java.io.IOException;
import java.io.OutputStream;

public abstract class HttpRequest {
    public abstract String getContentType();

    /** The length in bytes. */
    public abstract long getContentLength();

    public abstract void writeTo(OutputStream out) throws IOException;
}
