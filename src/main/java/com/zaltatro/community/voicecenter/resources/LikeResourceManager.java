/*
 * Builds a shared map from type number (1 to 4) to a list of ResourceInfo sorted by numeric type,
 * parsed from a JSON info file in app storage or, when that file is absent, empty or malformed,
 * from the bundled asset facial/like_info.txt. In the empty or malformed case it also clears the
 * saved package version and starts a new LikeResourceDownloader.
 */
package com.zaltatro.community.voicecenter.resources;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.util.FileUtils;
import com.zaltatro.community.util.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 资源管理类，读取资源文件信息，并组合成字典格式，方便其它模块查询调用
 * 
 */
public class LikeResourceManager {

	private static LikeResourceManager instance;

	public Map getResourcesByType() {
		return resourcesByType;
	}

	/**
	 * Keys are Integer 1 to 4 and values are lists of ResourceInfo; getResourcesByType returns
	 * this same map, so a reload changes what callers already hold.
	 */
	private Map resourcesByType;// 按类型编号分组的资源信息列表

	public static LikeResourceManager getInstance() {
		if (instance == null) {
			instance = new LikeResourceManager();
		}
		return instance;
	}

	public LikeResourceManager() {

		this.resourcesByType = new HashMap();
	}

	/**
	 * 读取动画信息json文件
	 */
	public void loadResourceInfos(Context context) {
		String info = StoragePaths.getLikeInfoPath(context);
		boolean isFile = new File(info).exists();
		if (isFile) {
			String text = readFileText(info);
			// readFileText returns null on a read error, so an unreadable file and an empty one
			// both take this branch.
			if (TextUtils.isEmpty(text)) {
				loadDefaultResourceInfos(context);
				MessagePreferences.getPreferences().setFacialSourceVersion("");
				new LikeResourceDownloader(context).startDownload();
			} else {
				// Cleared first so types absent from the new file do not linger; on a parse error
				// the defaults are loaded over whatever was filled.
				resourcesByType.clear();
				try {
					JSONArray result = new JSONArray(text);
					for (int i = 0; i < result.length(); i++) {
						JSONObject oj = result.getJSONObject(i);
						// Each array element contributes at most one type: keys 1 to 4 are tried
						// in order and only the first non-null one is read, so
						// {"1":[...],"2":[...]} yields only type 1; a later element with the same
						// key replaces the earlier list.
						if (!oj.isNull(String.valueOf(1))) {
							JSONArray jzones = oj.getJSONArray(String.valueOf(1));
							List data = parseResourceInfos(jzones);
							resourcesByType.put(1, data);
						} else if (!oj.isNull(String.valueOf(2))) {
							JSONArray jzones = oj.getJSONArray(String.valueOf(2));
							List data = parseResourceInfos(jzones);
							resourcesByType.put(2, data);
						} else if (!oj.isNull(String.valueOf(3))) {
							JSONArray jzones = oj.getJSONArray(String.valueOf(3));
							List data = parseResourceInfos(jzones);
							resourcesByType.put(3, data);
						} else if (!oj.isNull(String.valueOf(4))) {
							JSONArray jzones = oj.getJSONArray(String.valueOf(4));
							List data = parseResourceInfos(jzones);
							resourcesByType.put(4, data);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// 如果解析异常，损坏就用本地默认
					// 1.把版本号清空2，从新下载动画包
					MessagePreferences.getPreferences().setFacialSourceVersion("");
					new LikeResourceDownloader(context).startDownload();
					// 3加载本地
					loadDefaultResourceInfos(context);
				}
			}
		} else {
			loadDefaultResourceInfos(context);
		}
	}

	/**
	 * 解析文件明细
	 * 
	 * @throws JSONException
	 */
	private List parseResourceInfos(JSONArray jresource) throws JSONException {
		List data = new ArrayList();
		for (int i = 0; i < jresource.length(); i++) {
			// Each entry needs string fields type and md5; a missing one throws JSONException to
			// the caller.
			JSONObject jridx = jresource.getJSONObject(i);
			ResourceInfo rinfo = new ResourceInfo();
			rinfo.setType(jridx.getString("type"));
			rinfo.setMd5(jridx.getString("md5"));
			data.add(rinfo);
		}
		try {
			// Sorts by type parsed as an integer; a non-numeric type makes the sort throw, which
			// is caught and the list returned anyway.
			Collections.sort(data, new ResourceInfoComparator(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	private void loadDefaultResourceInfos(Context context) {
		String json = readAssetText(context, "facial/like_info.txt");
		try {
			JSONArray result = new JSONArray(json);
			// Cleared only after the text parses as a JSON array, so a malformed asset leaves the
			// map as it was.
			resourcesByType.clear();
			for (int i = 0; i < result.length(); i++) {
				JSONObject oj = result.getJSONObject(i);
				if (!oj.isNull(String.valueOf(1))) {
					JSONArray jzones = oj.getJSONArray(String.valueOf(1));
					List data = parseResourceInfos(jzones);
					resourcesByType.put(1, data);
				} else if (!oj.isNull(String.valueOf(2))) {
					JSONArray jzones = oj.getJSONArray(String.valueOf(2));
					List data = parseResourceInfos(jzones);
					resourcesByType.put(2, data);
				} else if (!oj.isNull(String.valueOf(3))) {
					JSONArray jzones = oj.getJSONArray(String.valueOf(3));
					List data = parseResourceInfos(jzones);
					resourcesByType.put(3, data);
				} else if (!oj.isNull(String.valueOf(4))) {
					JSONArray jzones = oj.getJSONArray(String.valueOf(4));
					List data = parseResourceInfos(jzones);
					resourcesByType.put(4, data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String readAssetText(Context context, String fileName) {
		String text = null;
		BufferedReader in = null;
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
			in = new BufferedReader(inputStreamReader);
			String line;

			// Lines are joined with no separator, which keeps JSON valid but drops line breaks;
			// the result is null on any read error and "" for an empty asset.
			text = "";
			while ((line = in.readLine()) != null) {
				text += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			FileUtils.closeQuietly(in);
		}
		return text;
	}

	public String readFileText(String fileName) {
		String text = null;
		BufferedReader in = null;
		try {
			FileInputStream inputSteam = new FileInputStream(fileName);
			InputStreamReader inputStreamReader = new InputStreamReader(inputSteam);
			in = new BufferedReader(inputStreamReader);
			String line;

			// Same line joining as readAssetText, reading from a file path instead of an asset.
			text = "";
			while ((line = in.readLine()) != null) {
				text += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			FileUtils.closeQuietly(in);
		}
		return text;
	}
}
