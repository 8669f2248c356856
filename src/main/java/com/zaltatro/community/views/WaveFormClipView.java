/*
 * Lets the user pick a sub-range of a waveform by dragging two marker children left and right over
 * it. The three children are found by resource IDs read from XML attributes, resolved lazily on
 * each layout pass, and placed from the stored pixel edges startX and endX. MarkerView reports
 * touches back through onTouch. A move shifts the marker by a clamped offset and turns the marker
 * edges into fractions of the content width. Those fractions recolour the waveform bars through
 * setProgressDrawable and are passed to the OnRangeChangeListener.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.community.R;

public class WaveFormClipView extends RelativeLayout implements
		MarkerView.OnMarkerTouchListener {

	/**
	 * Resource IDs of the start marker, end marker and waveform children; -1 means the attribute
	 * was absent, and that child is then never looked up.
	 */
	private int startMarkerId = -1;
	private int endMarkerId = -1;
	private int waveFormId = -1;

	private MarkerView startMarker;
	private MarkerView endMarker;

	/**
	 * X of the last ACTION_DOWN on a marker, as given by the marker's event; each move measures
	 * its offset from here.
	 */
	private int touchDownX;

	//左右标记点相对于视图左起点的坐标
	private int startX = -1;
	/**
	 * startX is the left edge of the start marker and endX the right edge of the end marker; -1
	 * means not yet set, and findViews replaces them with 0 and the content width.
	 */
	private int endX = -1;
	private WaveFormView waveForm;
	/**
	 * Drawable applied to the bars outside the selected range.
	 */
	private Drawable overlayDrawable = new ColorDrawable(Color.GRAY);

	private OnRangeChangeListener listener;
	private boolean markersHidden = false;

	public WaveFormClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public WaveFormClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	/**
	 * Indices 0, 1 and 2 of the WaveFormClipView styleable are the start marker, end marker and
	 * waveform IDs, defaulting to -1; recycle must come after the last read.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.WaveFormClipView);
		startMarkerId = array.getResourceId(0, -1);
		endMarkerId = array.getResourceId(1, -1);
		waveFormId = array.getResourceId(2, -1);
		array.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Children are resolved after super.onLayout so that layoutViews can override the
		// RelativeLayout positions of the markers with the dragged ones.
		findViews();
		layoutViews();
	}

	private void findViews() {
		if (startX == -1) {
			startX = 0;
		}

		if (endX == -1
				) {
			// Width inside the horizontal padding, e.g. 480 wide with 20 padding on each side
			// gives 440, so the end marker starts flush with the right content edge.
			endX = getWidth() - getPaddingLeft() - getPaddingRight();
		}

		// Each child is looked up only once; if an ID names a child of another type, the cast
		// throws.
		if (startMarker == null && startMarkerId != -1) {
			startMarker = (MarkerView) findViewById(startMarkerId);
			startMarker.setListener(this);
		}

		if (endMarker == null && endMarkerId != -1) {
			endMarker = (MarkerView) findViewById(endMarkerId);
			endMarker.setListener(this);
		}

		if (waveForm == null && waveFormId != -1) {
			waveForm = (WaveFormView) findViewById(waveFormId);
		}
		updateMarkerVisibility();
	}

	private void layoutViews() {
		if (waveForm != null) {
			// Missing params, or a WRAP_CONTENT width, are replaced with MATCH_PARENT so the
			// waveform spans the view; the new size takes effect on the layout pass that
			// setLayoutParams requests.
			if (waveForm.getLayoutParams() == null) {
				RelativeLayout.LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				waveForm.setLayoutParams(params);
			} else if (waveForm.getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
				RelativeLayout.LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				waveForm.setLayoutParams(params);
			} else {
				// Keeps the waveform's horizontal position but pins its top to the top padding.
				int left = waveForm.getLeft();
				int top = getPaddingTop();
				int right = left + waveForm.getMeasuredWidth();
				int bottom = top + waveForm.getMeasuredHeight();
				waveForm.layout(left, top, right, bottom);
			}
		}

		if (startMarker != null) {
			int left = startX;
			int top = startMarker.getTop();
			int right = left + startMarker.getMeasuredWidth();
			int bottom = top + startMarker.getMeasuredHeight();
			startMarker.layout(left, top, right, bottom);
		}

		if (endMarker != null) {
			// The end marker is right-aligned to endX, so its right edge, not its left, tracks the
			// end of the range.
			int left = endX - endMarker.getMeasuredWidth();
			int top = endMarker.getTop();
			int right = left + endMarker.getMeasuredWidth();
			int bottom = top + endMarker.getMeasuredHeight();
			endMarker.layout(left, top, right, bottom);
		}

	}

	@Override
	public void onTouch(MarkerView marker, MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = (int) e.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			moveMarker(marker, e);
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Redraws after every action, including DOWN and UP.
		invalidate();
	}

	private void moveMarker(MarkerView marker, MotionEvent e) {
		// Offset from the down point, clamped so the markers neither cross nor leave the content
		// area.
		int delta = (int) (e.getX() - touchDownX);
		delta = clampOffset(marker, delta);
		marker.offsetLeftAndRight(delta);
		
		boolean start = false;
		
		// Content width, used as the denominator for every fraction below.
		int w = getWidth() - getPaddingLeft() - getPaddingRight();

		if (endX == -1) {
			endX = 1;
		}
		
		startX = Math.max(startX, 0);

		
		// Only the moved marker's edge is read back from its new layout; the other edge keeps its
		// stored value.
		if (marker == startMarker) {
			start = true;
			startX = startMarker.getLeft();
			if (waveForm != null) {
				waveForm.setProgressDrawable(0.0f, startX * 1.0f / w,
						overlayDrawable);
			}

		} else if (marker == endMarker) {
			start = false;
			endX = endMarker.getRight();
			if (waveForm != null) {
				waveForm.setProgressDrawable(endX * 1.0f / w,
						1.0f, overlayDrawable);
				waveForm.postInvalidate();
			}

		}
		
		// Paints the selected range with the waveform's cursor drawable, over the grey sides set
		// just above. Example: w=400, startX=100, endX=300 repaints bars 100 to 299.
		if (waveForm != null) {
			waveForm.setProgressDrawable(startX * 1.0f / w, endX * 1.0f / w,
					waveForm.getCursorDrawable());
			waveForm.postInvalidate();
		}
		
		// The listener gets whether the start marker moved, plus both edges as fractions, e.g.
		// 0.25 and 0.75 for the numbers above.
		if (listener != null) {
			listener.onRangeChanged(start, startX * 1.0f / w,
					endX* 1.0f / w);
		}
		
	}

	/**
	 * Shrinks delta so a move stops exactly at a boundary. The start marker's right edge may not
	 * pass the end marker's left, and its left may not go below 0. The end marker's left may not
	 * pass the start marker's right, and its right may not go beyond the content width. Example:
	 * start right=150, end left=160, delta=20 gives 170, which is trimmed by 10 to delta=10.
	 */
	private int clampOffset(MarkerView marker, int delta) 
	{
		if (startMarker == marker)
		{
			//如果撑到endMarker，就不让其再动
			if (endMarker != null && startMarker.getRight() + delta > endMarker.getLeft()) {
				delta -= startMarker.getRight() + delta - endMarker.getLeft();
			}
			//如果到头了，就不让其再动
			else if (startMarker.getLeft() + delta < 0) {
				delta -= startMarker.getLeft() + delta;
			}
		} 
		else if (endMarker == marker) 
		{
			//如果到startMarker了，就不让其再动
			if (startMarker != null && endMarker.getLeft() + delta < startMarker.getRight()) {
				delta -= endMarker.getLeft() + delta - startMarker.getRight();
			} 
			//如果到头了，就不让其再动
			else {
				if (endMarker.getRight() + delta > getWidth()
						- getPaddingLeft() - getPaddingRight()) {
					delta -= endMarker.getRight() + delta - (getWidth()
							- getPaddingLeft() - getPaddingRight());
				}
			}
		}

		return delta;
	}

	public void setListener(OnRangeChangeListener listener) {
		this.listener = listener;
	}

	public interface OnRangeChangeListener {
		void onRangeChanged(boolean startOrEnd, float start, float end);
	}

	/**
	 * INVISIBLE rather than GONE keeps the markers in the layout while hiding them.
	 */
	private void updateMarkerVisibility() {
		if (markersHidden) {
			if (startMarker != null) {
				startMarker.setVisibility(View.INVISIBLE);
			}
			if (endMarker != null) {
				endMarker.setVisibility(View.INVISIBLE);
			}
		} else {
			if (startMarker != null) {
				startMarker.setVisibility(View.VISIBLE);
			}
			if (endMarker != null) {
				endMarker.setVisibility(View.VISIBLE);
			}
		}
	}

}
