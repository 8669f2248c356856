/*
 * Describes one HTTP request, giving its url, headers, params, body, method name and retry count.
 */
package com.zaltatro.framework.network;

import net.http.client.entity.body.HttpRequest;

import java.util.Hashtable;

public interface NetworkRequest {
	public String getUrl();
	public Hashtable getHeaders();
	public Hashtable getParams();
	public HttpRequest getBody();

	public String getMethod();
	public int getRetryCount();
}
