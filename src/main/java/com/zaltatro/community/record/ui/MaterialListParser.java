/*
 * Turns JSON array text into a list of MaterialItem objects. The caller sets the text with
 * setJsonText, calls parseItems, then reads getItems. The FlagHolder base carries an enabled flag,
 * which MaterialResponseHandler sets after parsing to show whether it succeeded.
 */
package com.zaltatro.community.record.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zaltatro.framework.network.FlagHolder;

public class MaterialListParser extends FlagHolder {

	/**
	 * Raw list of MaterialItem. It is null until parseItems runs, and each run replaces it with a
	 * new list.
	 */
	private List items;
	private String jsonText;

	public List getItems() {
		return items;
	}

	public void setJsonText(String jsonText) {
		this.jsonText = jsonText;
	}

	public void parseItems() throws JSONException {
		// A JSONException from any element stops the loop. Because the list is created before the
		// loop, items then holds only the elements added before the failure.
		JSONArray m__array = new JSONArray(jsonText);
		items = new ArrayList();
		for (int i = 0; i < m__array.length(); i++) {
			JSONObject element = m__array.getJSONObject(i);
			MaterialItem item = new MaterialItem();
			item.setPageIndex(element.getInt("page_index"));
			item.setImageIndex(element.getInt("image_index"));
			// The md5 key may be absent or null, and is then left unset. Every other key is
			// required, and getInt or getString throws if it is missing.
			if(!element.isNull("thumnail_image_md5")){
				item.setThumbnailMd5(element.getString("thumnail_image_md5"));
			}
			item.setThumbnailUrl(element.getString("thumnail_image_url"));
			item.setImageKey(element.getString("image_key"));
			item.setZipName(element.getString("zip_name"));
			item.setZipUrl(element.getString("zip_url"));
			items.add(item);
		}
	}

	/**
	 * Serializable holder for one material entry. The selected field is not read from JSON and
	 * starts as false.
	 */
	public class MaterialItem implements Serializable {
		private int pageIndex;
		private int imageIndex;
		private String thumbnailMd5;
		private String thumbnailUrl;

		private String imageKey;
		private String zipUrl;
		private String zipName;

		private boolean selected;

		public String getZipName() {
			return zipName;
		}

		public void setZipName(String zipName) {
			this.zipName = zipName;
		}

		public String getZipUrl() {
			return zipUrl;
		}

		public void setZipUrl(String zipUrl) {
			this.zipUrl = zipUrl;
		}

		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		public void setImageIndex(int imageIndex) {
			this.imageIndex = imageIndex;
		}

		public void setThumbnailMd5(String thumnailMd5) {
			this.thumbnailMd5 = thumnailMd5;
		}

		public String getThumbnailUrl() {
			return thumbnailUrl;
		}

		public void setThumbnailUrl(String thumbnailUrl) {
			this.thumbnailUrl = thumbnailUrl;
		}

		public void setImageKey(String imageKey) {
			this.imageKey = imageKey;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
}
