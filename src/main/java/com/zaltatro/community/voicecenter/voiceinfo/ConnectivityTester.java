/*
 * Sends one request to a fixed external web address and logs whatever body comes back. ping builds
 * an empty parameter table, passes a PingRequest and a PingListener to ApiClient.execute, and
 * swallows any RequestException, so the caller gets no result and the only trace is the debug log.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import net.http.client.entity.body.HttpRequest;
import com.zaltatro.community.common.BaseRequestParams;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.network.ApiClient;
import com.zaltatro.framework.network.ResultCallback;

import java.util.Hashtable;

public class ConnectivityTester {
	private Hashtable params;

	/**
	 * userKey and messageKey are not used; the parameter table is always empty.
	 */
	public void ping(long userKey, long messageKey) {
		this.params = new Hashtable();
		PingRequest ping_request = new PingRequest();
		ResultCallback listener = new PingListener();
		ping_request.setParams(this.params);
		try {
			ApiClient.execute(ping_request, listener);
		} catch (RequestException e) {
			switch (e.getErrorCode()) {
			default:
				break;
			}
		}
	}
	
	private class PingRequest extends BaseRequestParams {
		
		@Override
		public HttpRequest getBody() {
			return null;
		}

		@Override
		public String getMethod() {
			String url = "http://www.baidu.com";
			return url;
		}

		@Override
		public int getRetryCount() {
			// One retry, against two in the JSON-RPC clients of this package.
			return 1;
		}

	};
	
	private class PingListener implements ResultCallback {
		@Override
		public void deliver(byte[] res) {
			if (res != null) {
				// Only the byte callback acts. The body is decoded with the platform default
				// charset and logged under the tag "test".
				VoiceLog.logDebugWithTag("test","respStr=" + new String(res));
			}
		}

		@Override
		public void deliver(Object res) {

		}
	};

}
