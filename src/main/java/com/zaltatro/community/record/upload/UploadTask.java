/*
 * A template for a single upload. execute() builds an UploadRequest whose headers, address and
 * body come from the subclass's addHeaders, getUrl and buildEntity, then runs it through ApiClient
 * with no result callback.
 */
package com.zaltatro.community.record.upload;

import net.http.client.entity.body.HttpRequest;

import com.zaltatro.community.common.BaseRequestParams;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.ApiClient;

import java.util.Hashtable;

public abstract class UploadTask {

	private class UploadRequest extends BaseRequestParams {
		@Override
		public Hashtable getHeaders() {
			Hashtable h = super.getHeaders();
			return addHeaders(h);
		}

		@Override
		public String getMethod() {
			return UploadTask.this.getUrl();
		}

		@Override
		public HttpRequest getBody() {
			return buildEntity();
		}

		@Override
		public int getRetryCount() {
			return 2;
		}
	}

	/**
	 * Returns false only when ApiClient.execute throws RequestException. Every error code ends the
	 * same way, since the switch has only a default branch.
	 */
	public boolean execute() {
		boolean success=true;
		UploadRequest req = new UploadRequest();
		try {
			ApiClient.execute(req, null);
		} catch (RequestException RE) {
			switch (RE.getErrorCode()) {
			default:
				break;
			}
			success=false;
		}
		return success;
	}

	public abstract Hashtable addHeaders(Hashtable h);

	public abstract HttpRequest buildEntity();
	
	public abstract String getUrl();

}
