/*
 * Base for network requests. It turns a caller-supplied parameter table into a query-like path,
 * adds session and API-key headers, and chooses timeouts by connection type. The table must be
 * supplied through setParams before getUrl has anything to render.
 */
package com.zaltatro.community.common;

import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.CommonUtils;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.network.NetworkRequest;
import com.zaltatro.framework.network.NetworkUtils;

import java.util.Hashtable;
import java.util.Iterator;

public abstract class BaseRequestParams implements NetworkRequest {

	protected Hashtable params;

	@Override
	public String getUrl() {
		// With a table holding a=1 and b=2 this yields "/a=1&b=2", in Hashtable iteration order
		// rather than insertion order. An empty table builds "/", which the delete below removes,
		// giving "".
		if (this.params != null && this.params.size() >= 0) {
			StringBuilder sb = new StringBuilder();

			sb.append("/");
			for (Iterator i = this.params.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				sb.append(key).append("=").append(this.params.get(key)).append("&");
			}

			// Removes the last character, which is the trailing '&' after a non-empty loop.
			sb.deleteCharAt(sb.length() - 1);

			return sb.toString();
		}
		return "";
	}

	/**
	 * Returns the table passed to setParams, unlike getParams, which builds a new timeout table on
	 * every call.
	 */
	public Hashtable getParams2() {
		return this.params;
	}

	public void setParams(Hashtable params) {
		this.params = params;
	}
	
	@Override
	public Hashtable getHeaders() {
		Hashtable headers = new Hashtable();
		User user = UserHolder.getCurrentUser();
		
		// Session headers are sent only for a current user with an email and a nonzero id, while
		// X-API-Key is sent in every case.
		if ( user!=null && user.getEmail()!=null && user.getUserId()!=0 ) {
			headers.put("X-Session-Key", user.getEmail());
			headers.put("X-User-Key", String.valueOf(user.getUserId()));
		}
		
		headers.put("X-API-Key", CommonUtils.buildUserAgent(CommunityApplication.getInstance()));
		
		return headers;
	}

	@Override
	public Hashtable getParams() {
		Hashtable params = new Hashtable();
		String type = NetworkUtils.getNetworkType2(BaseApplication.getInstance());

		// Any type other than "wifi", including an unknown one, gets 20000 instead of 15000 for
		// both timeouts.
		if ("wifi".equals(type)) {
			params.put("conn-timeout", 15000);
			params.put("socket-timeout", 15000);
		} else {
			params.put("conn-timeout", 20000);
			params.put("socket-timeout", 20000);
		}

		return params;
	}
}
