/*
 * Keeps the record screen in step with four broadcast actions. A watermark text change renames
 * tags. A finished download and unzip loads a new item into the list for the current mode. The
 * long-click and release actions switch the current item's background between pressed and default.
 */
package com.zaltatro.community.record.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.community.R;
import com.zaltatro.community.record.entity.RecordItem;
import com.zaltatro.community.record.entity.RecordSettings;
import com.zaltatro.community.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class MaterialRefreshReceiver extends BroadcastReceiver {

	final RecordFragmentActivity activity;

	MaterialRefreshReceiver(RecordFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.zaltatro.community.refresh_watermark".equals(action)) {
			// Only tags whose bit rate equals TYPE_TWO get the new text. All three adapters are
			// refreshed whatever the mode.
			for (RecordSettings settings : (List<RecordSettings>) activity.currentItem.getTags()) {
				if (settings.getBitRate() == RecordSettings.TYPE_TWO) {
					settings.setName(intent.getStringExtra("text"));
				}
			}
			activity.talkAdapter.notifyDataSetChanged();
			activity.singAdapter.notifyDataSetChanged();
			activity.howAdapter.notifyDataSetChanged();
		} else if ("com.zaltatro.community.material_down_and_unzip_finish".equals(action)) {
			String zipName = intent.getStringExtra("material_unzip_path");
			// Example: zip name "pack" gives typeDir + "pack/pack.txt" where the file separator is
			// "/".
			String dir = StoragePaths.typeDir + zipName + File.separator + zipName + ".txt";
			ArrayList<RecordItem> items = activity.parseItems(dir, true);

			// A null or empty result leaves the current item and the lists unchanged. Only the
			// first parsed item is used.
			if (items != null && items.size() > 0) {
				activity.currentItem = items.get(0);
				activity.viewFlow.setSelectedView(activity.currentItem.getView());

				// Modes 1, 2 and 4 are the talk, sing and joke tabs set by
				// TabCheckedChangeListener. Any other mode selects the item without adding it to a
				// list.
				if (activity.mode == 1) {
					activity.addTalkItem(items.get(0));
					activity.talkAdapter.setData(activity.talkList);
					activity.talkAdapter.notifyDataSetChanged();
					activity.viewFlow.setSelection(activity.talkAdapter.getCount() - 1);
				} else if (activity.mode == 2) {
					activity.addSingItem(items.get(0));
					activity.singAdapter.setData(activity.singList);
					activity.singAdapter.notifyDataSetChanged();
					activity.viewFlow.setSelection(activity.singAdapter.getCount() - 1);
				} else if (activity.mode == 4) {
					activity.addHowItem(items.get(0));
					activity.howAdapter.setData(activity.howList);
					activity.howAdapter.notifyDataSetChanged();
					activity.viewFlow.setSelection(activity.howAdapter.getCount() - 1);
				}
			}
		} else if ("com.zaltatro.community.long_click".equals(action)) {
			activity.currentItem.getView().setBackgroundResource(R.drawable.water_selector_pressed);
		} else if ("com.zaltatro.community.long_click_up".equals(action)) {
			activity.currentItem.getView().setBackgroundResource(R.drawable.water_selector_default);
		}
	}
}
