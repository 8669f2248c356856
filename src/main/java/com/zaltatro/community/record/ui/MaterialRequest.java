/*
 * Request parameters for fetching material image lists. The method name is built from the file
 * name and the index, and one retry is allowed.
 */
package com.zaltatro.community.record.ui;

import java.util.Hashtable;

import com.zaltatro.community.common.ApiRequestFactory;
import com.zaltatro.community.common.BaseRequestParams;

public  class MaterialRequest extends BaseRequestParams {

	public String fileName;

	private int fileIndex;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileIndex(int fileIndex) {
		this.fileIndex = fileIndex;
	}

	@Override
	public net.http.client.entity.body.HttpRequest getBody() {
		// The URL combines the image-list endpoint, these parameters and the request id.
		Hashtable<String, Object> params = this.getParams2();
		ApiRequestFactory.ApiRequest request = ApiRequestFactory.getImageList();
		String requestid = request.getRequestId();
		String endpoint = request.getEndpoint();
		String url = (new com.json.rpc.UrlBuilder(endpoint, params, requestid)).toString();
		new net.http.client.entity.body.HttpBody(url);
		return null;
	}

	@Override
	public String getMethod() {
		// Example: fileName "list" and fileIndex 3 give "list3.txt". A null fileName becomes
		// "null" through String.valueOf.
		StringBuilder result = new StringBuilder(String.valueOf(fileName)).append(fileIndex).append(".txt");
		return result.toString();
	}

	@Override
	public int getRetryCount() {
		return 1;
	}
}
