/*
 * Fetches the like-animation package in the background: startDownload spawns a thread that hands a
 * LikeResourceRequest to ApiClient.download with a DownloadCallback, which fills the
 * package-private fields below as headers and data arrive. The request sends the stored package
 * version as If-None-Match.
 */
package com.zaltatro.community.voicecenter.resources;

import android.content.Context;

import com.zaltatro.community.R;
import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.common.BaseRequestParams;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.CommonUtils;
import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.network.ApiClient;

import net.http.client.entity.body.HttpRequest;

import java.io.FileOutputStream;
import java.util.Hashtable;

/**
 * <p>资源文件下载器<p>
 * 
 */
public class LikeResourceDownloader {

	/**
	 * Target file path, set by DownloadCallback only when free storage is sufficient.
	 */
	String localPath;
	String contentMd5;
	String etag;
	long contentLength;
	Context context;

	public LikeResourceDownloader(Context context) {
		super();
		this.context = context;
	}

	FileOutputStream outputStream;

	public void startDownload() {
		new Thread(new DownloadTask(this)).start();
	}

	/**
	 * 下载
	 */
	public void download() {
		LikeResourceRequest request = new LikeResourceRequest();

		try {
			ApiClient.download(request, listener);
		} catch (Exception e) {
		}
	}

	/**
	 * Created once per downloader, so every download from this instance shares this callback and
	 * the fields above.
	 */
	private ApiClient.ResponseListener listener = new DownloadCallback(this);

	private class LikeResourceRequest extends BaseRequestParams {

		protected Hashtable headers;

		@Override
		public String getMethod() {

			// With debug logging on, the test URL resource is used instead of the production one.
			if (VoiceLog.isDebugEnabled()) {
				return context.getString(R.string.like_image_url_test);
			}

			return context.getString(R.string.like_image_url);
		}

		@Override
		public int getRetryCount() {
			return 1;
		}

		@Override
		public HttpRequest getBody() {
			return null;
		}

		@Override
		public Hashtable getParams2() {
			return headers;
		}

		@Override
		public String getUrl() {

			if (this.headers == null || this.headers.size() < 0) {
				return "";
			}

			// Joins the table's values into a path, e.g. values a and b give "/a/b"; Hashtable
			// iteration order is not defined, so neither is segment order, and an empty table
			// gives "".
			StringBuilder builder = new StringBuilder();
			builder.append("/");
			for (Object key : headers.keySet()) {

				builder.append(headers.get(key)).append("/");
			}
			builder.deleteCharAt(builder.length() - 1);

			return builder.toString();
		}

		@Override
		public void setParams(Hashtable headers) {
			this.headers = headers;
		}

		@Override
		public Hashtable getHeaders() {
			Hashtable headers = super.getHeaders();
			headers.put("If-None-Match", MessagePreferences.getPreferences().getFacialSourceVersion());
			User user = UserHolder.getCurrentUser();
			if (user != null) {
				// Session headers are added only for a user with both an email and a nonzero id.
				if (user.getEmail() != null && user.getUserId() != 0) {
					headers.put("X-Session-Key", user.getEmail());
					headers.put("X-User-Key", String.valueOf(user.getUserId()));
				}
			}
			headers.put("X-API-Key", CommonUtils.buildUserAgent(CommunityApplication.getInstance()));
			return headers;
		}
	}
}
