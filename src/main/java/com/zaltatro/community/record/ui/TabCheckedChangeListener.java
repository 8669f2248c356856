/*
 * Maps the talk, sing and joke radio buttons to modes 1, 2 and 4, and shows the matching page and
 * voice animation. While a view flow switch is running, which ViewFlowListener marks by setting
 * ready, the mode does not change.
 */
package com.zaltatro.community.record.ui;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaltatro.community.R;

class TabCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

	final RecordFragmentActivity activity;

	TabCheckedChangeListener(RecordFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// During a switch, the newly checked button is just checked again, and the mode and page
		// stay as they were.
		if (activity.ready) {
			if (checkedId == R.id.record_fragment_talk_radio) {
				((RadioButton) activity.findViewById(R.id.record_fragment_talk_radio)).setChecked(true);
			} else if (checkedId == R.id.record_fragment_sing_radio) {
				((RadioButton) activity.findViewById(R.id.record_fragment_sing_radio)).setChecked(true);
			} else if (checkedId == R.id.record_fragment_joke_radio) {
				((RadioButton) activity.findViewById(R.id.record_fragment_joke_radio)).setChecked(true);
			}
		} else {
			switch (checkedId) {
			case R.id.record_fragment_talk_radio:
				activity.mode = 1;
				activity.showTalkPage();
				// mode is assigned first because setVoiceAnimation takes the updated value.
				activity.setVoiceAnimation(activity.mode);
				break;
			case R.id.record_fragment_sing_radio:
				activity.mode = 2;
				activity.showSingPage();
				activity.setVoiceAnimation(activity.mode);
				break;
			case R.id.record_fragment_joke_radio:
				activity.mode = 4;
				activity.showHowPage();
				activity.setVoiceAnimation(activity.mode);
				break;
			default:
				break;
			}
		}
	}
}
