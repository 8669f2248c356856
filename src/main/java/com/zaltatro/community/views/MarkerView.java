/*
 * An ImageView that reports every touch event to an optional OnMarkerTouchListener after its own
 * default handling.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MarkerView extends ImageView {
	private OnMarkerTouchListener listener;
	public MarkerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (listener != null)
			listener.onTouch(this, event);
		// Always returning true claims the whole gesture, so MOVE and UP events keep arriving here
		// and reach the listener even when ImageView alone would not consume them.
		return true;
	}

	public void setListener(OnMarkerTouchListener listener) {
		this.listener = listener;
	}

	public interface OnMarkerTouchListener {
		public void onTouch(MarkerView markerView, MotionEvent ev);
	}
}
