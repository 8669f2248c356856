/*
 * Downloads a background image sized by screen density and streams the response into
 * ImageDownloadListener. The package-private fields are the state that the listener fills in
 * during one download: the target path, the open file stream, the expected MD5 and the Etag.
 * start2 runs download() on a new thread; download() builds the request from a key table, hands it
 * to ApiClient and swallows any exception.
 */
package com.zaltatro.community.record.resource;

import android.content.Context;

import net.http.client.entity.body.HttpRequest;

import com.zaltatro.community.R;
import com.zaltatro.community.common.BaseRequestParams;
import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.ScreenSize;
import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.network.ApiClient;
import com.zaltatro.framework.network.ApiClient.ResponseListener;

import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Set;

public class ImageDownloader {
	
	private ResponseListener listener = new ImageDownloadListener(this);
	Context context;
	FileOutputStream outputStream;
	String filePath;
	String contentMd5;
	String etag;
	
	public ImageDownloader(Context context){
		this.context = context;
	}
	
	public void start2(){
		new Thread(new DownloadStarter(this)).start();
	}
	
	public void download() {
		ImageRequest request = new ImageRequest();
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put("2", "background");
		// High-density screens ask for 450x300, and every other density asks for 300x200.
		if(ScreenSize.HSCREEN == AppUtils.getScreenDensity(context)){
			hashtable.put("1", "450x300");
		} else{
			hashtable.put("1", "300x200");
		}
		
		request.setParams(hashtable);
		try {
			ApiClient.download(request, listener);
		} catch(Exception e) {
			
		}
	}

	private class ImageRequest extends BaseRequestParams {

		protected Hashtable params2;
		
		@Override
		public Hashtable getParams2() {
			return params2;
		}

		@Override
		public void setParams(Hashtable params2) {
			this.params2 = params2;
		}

		@Override
		public Hashtable getHeaders() {
			Hashtable oldHeaders = super.getHeaders();
			// Sends the version saved after the last verified download, so under standard HTTP
			// rules the server may answer Not Modified when its Etag has not changed.
			oldHeaders.put("If-None-Match", MessagePreferences.getPreferences().getWaterSourceVersion());
			return oldHeaders ;
		}

		@Override
		public String getUrl() {
			// Joins the table's values into a path in keySet iteration order, so {2=background,
			// 1=300x200} gives /background/300x200 or /300x200/background. An empty table yields
			// "" because the lone slash is deleted.
			if (params2 == null || params2.size() < 0) {
				return "";
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("/");
				Set<String> s = params2.keySet();
				for (String key : s) {
					sb.append(params2.get(key) + "/");
				}
				sb.deleteCharAt(sb.length() - 1);
				return sb.toString();
			}
		}

		@Override
		public String getMethod() {
			if (VoiceLog.isDebugEnabled()) {
				String url = context.getString(R.string.record_image_url_test);
				return url;
			} else {
				return context.getString(R.string.record_image_url);
			}
		}

		@Override
		public int getRetryCount() {
			return 1;
		}

		@Override
		public HttpRequest getBody() {
			return null;
		}
	}
}
