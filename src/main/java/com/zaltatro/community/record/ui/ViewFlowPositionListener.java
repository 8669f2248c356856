package com.zaltatro.community.record.ui;

import com.zaltatro.community.record.widget.ViewFlow;
import com.zaltatro.framework.component.log.VoiceLog;

/**
 * Records the flow's screen position (width, height fields) and its size in pixels (quality is the
 * width, sampleRate the height: the picture space the watermark is placed in) in mRecordViewInfo.
 */
class ViewFlowPositionListener implements ViewFlow.PositionListener {

	final RecordFragmentActivity activity;

	ViewFlowPositionListener(RecordFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPositionChanged(int precursor, int successor) {
		// Fills viewSize with the x and y screen coordinates.
		activity.viewFlow.getLocationOnScreen(activity.viewSize);
		activity.mRecordViewInfo.setWidth(activity.viewSize[0]);
		activity.mRecordViewInfo.setHeight(activity.viewSize[1]);
		VoiceLog.logDebugWithTag("333", " w=" + activity.viewFlow.getMeasuredHeight() + "; h="
				+ activity.viewFlow.getMeasuredWidth());
		activity.mRecordViewInfo.setSampleRate(successor);
		activity.mRecordViewInfo.setQuality(precursor);
	}
}
