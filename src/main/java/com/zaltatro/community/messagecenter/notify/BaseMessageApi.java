package com.zaltatro.community.messagecenter.notify;

import android.content.Context;

import net.http.client.entity.body.HttpRequest;
import net.http.client.entity.body.HttpBody;

import com.json.rpc.UrlBuilder;
import com.zaltatro.community.common.ApiRequestFactory;
import com.zaltatro.community.common.BaseRequestParams;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.ApiClient;
import com.zaltatro.framework.network.FlagHolder;
import com.zaltatro.framework.network.ResultCallback;

import java.util.Hashtable;

public class BaseMessageApi {

	protected Context context = null;

	public BaseMessageApi(Context context) {
		this.context = context;
	}

	/**
	 * Blocking: the request is sent first, then the stored body is handed to the handler. If no
	 * body arrived, the handler never runs and keeps its defaults.
	 */
	public void execute(Hashtable params, ApiRequestFactory.ApiRequest requestSpec,
			String tag, ResponseHandler response) throws RequestException {
		ResultCallback cb = null;
		SignedRequest request = new SignedRequest(requestSpec, tag);
		cb = new ResponseCallback();
		request.setParams(params);
		ApiClient.execute(request, cb);
		cb.deliver(response);
	}

	public long getUserKey() {
		return UserHolder.getCurrentUser().getUserId();
	}

	protected String getToken() {
		return UrlPreferences.getPreferences().getJsonrpcUrl();
	}

	public abstract class ResponseHandler extends FlagHolder {
		public abstract void onResponse(byte[] paramArrayOfByte);
	}

	/**
	 * Keeps the raw response body and hands it to a handler afterwards.
	 */
	public class ResponseCallback implements ResultCallback {

		/**
		 * Stays null until ApiClient delivers bytes. deliver(ResponseHandler) checks for this.
		 */
		private byte[] body;

		@Override
		public void deliver(Object paramObject) {
			deliver((ResponseHandler) paramObject);
		}

		@Override
		public void deliver(byte[] paramArrayOfByte) {
			this.body = paramArrayOfByte;
		}

		public void deliver(ResponseHandler handler) {
			if (body != null) {
				handler.onResponse(body);
			}
		}
	}

	public class SignedRequest extends BaseRequestParams {

		private ApiRequestFactory.ApiRequest requestSpec = null;
		String tag = null;

		public SignedRequest(ApiRequestFactory.ApiRequest requestSpec, String tag) {
			this.requestSpec = requestSpec;
			this.tag = tag;
		}

		@Override
		public String getMethod() {
			return tag;
		}

		@Override
		public int getRetryCount() {
			// Each request may be retried up to 2 times.
			return 2;
		}

		@Override
		public HttpRequest getBody() {
			Hashtable params = getParams2();
			String reqMethod = requestSpec.getRequestId();
			String reqPath = requestSpec.getEndpoint();
			UrlBuilder builder = new UrlBuilder(reqPath, params, reqMethod);
			String url = builder.toString();
			return new HttpBody(url);
		}

	}
	
	
}
