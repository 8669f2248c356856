/*
 * Locks the tab radio buttons while the view flow switches and unlocks them when it ends. It uses
 * activity.ready as the shared flag that TabCheckedChangeListener checks. At the end of a switch,
 * it also takes the item at index precursor in the current mode's adapter as the current item and
 * marks its view selected.
 */
package com.zaltatro.community.record.ui;

import android.widget.RadioButton;

import com.zaltatro.community.R;
import com.zaltatro.community.record.entity.RecordItem;
import com.zaltatro.community.record.widget.ViewFlow;

class ViewFlowListener implements ViewFlow.SwitchListener {

	final RecordFragmentActivity activity;

	ViewFlowListener(RecordFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwitchFinished(int precursor) {
		// A precursor of -1 skips the item update but still unlocks the tabs. A mode other than 1,
		// 2 or 4 keeps the previous current item and selects its view again.
		if (precursor != -1) {
			if (activity.mode == 1) {
				activity.currentItem = (RecordItem) activity.talkAdapter.getItem(precursor);
			} else if (activity.mode == 2) {
				activity.currentItem = (RecordItem) activity.singAdapter.getItem(precursor);
			} else if (activity.mode == 4) {
				activity.currentItem = (RecordItem) activity.howAdapter.getItem(precursor);
			}
			activity.viewFlow.setSelectedView(activity.currentItem.getView());
		}
		activity.ready = false;
		activity.radioGroup.setEnabled(true);
		((RadioButton) activity.findViewById(R.id.record_fragment_talk_radio)).setEnabled(true);
		((RadioButton) activity.findViewById(R.id.record_fragment_sing_radio)).setEnabled(true);
		((RadioButton) activity.findViewById(R.id.record_fragment_joke_radio)).setEnabled(true);
	}

	@Override
	public void onSwitchStarted() {
		activity.ready = true;
		activity.radioGroup.setEnabled(false);
		((RadioButton) activity.findViewById(R.id.record_fragment_talk_radio)).setEnabled(false);
		((RadioButton) activity.findViewById(R.id.record_fragment_sing_radio)).setEnabled(false);
		((RadioButton) activity.findViewById(R.id.record_fragment_joke_radio)).setEnabled(false);
	}
}
