package com.zaltatro.community.record.ui;

import com.zaltatro.community.record.widget.ViewFlow;
import com.zaltatro.framework.component.log.VoiceLog;

/**
 * Records the flow's screen position and the switch indexes in recordViewInfo.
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
		activity.mRecordViewInfo.setScreenX(activity.viewSize[0]);
		activity.mRecordViewInfo.setScreenY(activity.viewSize[1]);
		VoiceLog.logDebugWithTag("333", " w=" + activity.viewFlow.getMeasuredHeight() + "; h="
				+ activity.viewFlow.getMeasuredWidth());
		activity.mRecordViewInfo.setSuccessor(successor);
		activity.mRecordViewInfo.setPrecursor(precursor);
	}
}
