package com.zaltatro.framework.network;

import android.content.Context;
import android.content.Intent;

import b.a.a.a.v;

import com.json.rpc.RpcParseException;
import com.json.rpc.RpcResponse;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.base.RequestException;

import net.http.client.entity.body.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends a NetworkRequest over HTTP and blocks until the reply is read, so it must run off the UI
 * thread. A request with a body is POSTed to getMethod(); one without is a GET of getMethod() plus
 * getUrl() (its params as a path). The headers come from getHeaders() and the timeouts from
 * getParams() ("conn-timeout", "socket-timeout", in ms). A request that gets no reply is sent again
 * up to getRetryCount() more times; then RequestException.NETWORK_ERROR is thrown. A reply with a
 * status other than 2xx throws a RequestException with that status as its code.
 *
 * Session timeout: when a JSON-RPC reply carries error code -1002 (the server's "session timeout"),
 * execute broadcasts com.zaltatro.community.session_timeout, which the base activities handle. The
 * reply still goes to the callback, which treats it as any failed call.
 */
public class ApiClient {

	public static final String ACTION_SESSION_TIMEOUT = "com.zaltatro.community.session_timeout";

	public static final int SESSION_TIMEOUT_CODE = -1002;

	/**
	 * Receives a streamed reply: its headers, then its body in chunks, then the end.
	 */
	public interface ResponseListener {
		void onHeaders(v headers);

		/**
		 * @param total the reply's Content-Length, or -1 when the server sent none
		 */
		void onData(byte[] data, int offset, int length, int total);

		void onComplete();
	}

	/**
	 * Hands the whole reply body to callback.deliver(byte[]); a null callback drops it.
	 */
	public static void execute(NetworkRequest request, ResultCallback callback) throws RequestException {
		AppUtils.incrementRequestTimes();
		IOException failure = null;
		for (int i = 0; i <= request.getRetryCount(); i++) {
			HttpURLConnection connection = null;
			try {
				connection = open(request);
				byte[] reply = readAll(connection.getInputStream());
				checkSession(reply);
				if (callback != null) {
					callback.deliver(reply);
				}
				return;
			} catch (IOException e) {
				failure = e;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		AppUtils.incrementRequestFailTimes();
		throw new RequestException(RequestException.NETWORK_ERROR, "no reply", failure);
	}

	/**
	 * Streams the reply to listener. Only reaching the server is retried; a reply broken off while
	 * streaming throws without onComplete.
	 */
	public static void download(NetworkRequest request, ResponseListener listener) throws RequestException {
		AppUtils.incrementRequestTimes();
		HttpURLConnection connection = null;
		IOException failure = null;
		for (int i = 0; i <= request.getRetryCount() && connection == null; i++) {
			try {
				connection = open(request);
			} catch (IOException e) {
				failure = e;
			}
		}
		if (connection == null) {
			AppUtils.incrementRequestFailTimes();
			throw new RequestException(RequestException.NETWORK_ERROR, "no reply", failure);
		}
		try {
			listener.onHeaders(new v(connection.getHeaderFields()));
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				listener.onData(buffer, 0, n, connection.getContentLength());
			}
			in.close();
			listener.onComplete();
		} catch (IOException e) {
			AppUtils.incrementRequestFailTimes();
			throw new RequestException(RequestException.NETWORK_ERROR, "reply broken off", e);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Sends the request and reads the status; a status other than 2xx is thrown as its code.
	 */
	private static HttpURLConnection open(NetworkRequest request) throws IOException, RequestException {
		HttpRequest body = request.getBody();
		String url = body == null ? request.getMethod() + request.getUrl() : request.getMethod();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		Hashtable params = request.getParams();
		if (params.get("conn-timeout") instanceof Integer) {
			connection.setConnectTimeout((Integer) params.get("conn-timeout"));
		}
		if (params.get("socket-timeout") instanceof Integer) {
			connection.setReadTimeout((Integer) params.get("socket-timeout"));
		}
		Hashtable headers = request.getHeaders();
		for (Iterator i = headers.entrySet().iterator(); i.hasNext();) {
			Map.Entry header = (Map.Entry) i.next();
			connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
		}
		int status;
		try {
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", body.getContentType());
				connection.setFixedLengthStreamingMode((int) body.getContentLength());
				OutputStream out = connection.getOutputStream();
				body.writeTo(out);
				out.close();
			}
			status = connection.getResponseCode();
		} catch (IOException e) {
			connection.disconnect();
			throw e;
		}
		if (status / 100 != 2) {
			connection.disconnect();
			AppUtils.incrementRequestFailTimes();
			throw new RequestException(status, "HTTP " + status + " from " + url, null);
		}
		return connection;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void checkSession(byte[] reply) {
		try {
			RpcResponse response = RpcResponse.parse(new String(reply, "UTF-8"));
			if (!response.isSuccess() && response.getError() != null
					&& response.getError().getCode() == SESSION_TIMEOUT_CODE) {
				Context context = BaseApplication.getInstance();
				Intent intent = new Intent(ACTION_SESSION_TIMEOUT);
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}
		} catch (RpcParseException e) {
			// not a JSON-RPC reply (a file or a page): nothing to check
		} catch (IOException e) {
			// UTF-8 is always there
		}
	}
}
