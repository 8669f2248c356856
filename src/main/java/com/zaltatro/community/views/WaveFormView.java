/*
 * Draws a waveform as a list of per-column bar drawables and lets callers recolour ranges of them.
 * Each entry in bars is drawn barWidth pixels further right than the one before. Each is drawn
 * twice, the second copy one bar-height lower. setRangeDrawable and setProgressDrawable swap the
 * inner drawable of CursorDrawable entries. A tap paints the bars up to the touch point as played
 * and reports the tapped fraction to OnTouchProgressListener.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WaveFormView extends View {
	private Drawable normalDrawable = new ColorDrawable(Color.GRAY);

	private Drawable cursorDrawable = new ColorDrawable(Color.RED);

	private Drawable playedDrawable = new ColorDrawable(Color.RED);
	/**
	 * Holds CursorDrawable entries; both range setters cast each element to CursorDrawable.
	 */
	private List bars = new ArrayList();

	private int barWidth = 1;

	/**
	 * Bounds of signed 16-bit sample values.
	 */
	public static int maxSample = 0x8000;
	public static int minSample = -0x8000;

	public WaveFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WaveFormView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawBars(canvas);
	}

	private void drawBars(Canvas canvas) {

		drawAllBars(canvas);

	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// Bars 1 to x take the played drawable and bars x+1 up to the width take the normal
			// one, using the 1-based indexing of setRangeDrawable.
			setRangeDrawable(1, (int) event.getX(), playedDrawable);
			setRangeDrawable((int) event.getX() + 1, getWidth(),
					normalDrawable);

			if (listener != null) {
				// Tap position as a fraction of the content width, e.g. width 210 with padding 10
				// on each side and a tap at x=110 gives 100/190.
				int x = (int) event.getX() - getPaddingLeft();
				int r = getWidth() - getPaddingLeft() - getPaddingRight();
				listener.onProgressChanged(x * 1.0f / r);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		postInvalidate();
		// Returns true so the view keeps receiving the rest of the gesture.
		return true;
	}

	// from and to are 1-based, both inclusive

	void setRangeDrawable(int from, int to, Drawable drawable) {
		// Nothing happens when from lies past the last bar or the list is empty; to is clamped, so
		// from=1, to=40 on 30 bars sets indices 0 to 29.
		if (bars.size() < from)
			return;
		int end = Math.min(to, bars.size());

		if (bars.size() <= 0)
			return;

		for (int i = from; i <= end; i++) {
			CursorDrawable cd = (CursorDrawable) bars.get(i - 1);
			cd.setDrawable(drawable);
		}
	}

	void setProgressDrawable(float t1, float t2, Drawable drawable) {
		// Fractions are scaled by the content width into 0-based indices, from inclusive and to
		// exclusive: width 200 with t1=0.25 and t2=0.5 sets bars 50 to 99.
		int from = (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) * t1);
		int to = (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) * t2);

		if (bars.size() < from)
			return;
		int end = Math.min(to, bars.size());

		if (bars.size() <= 0)
			return;

		for (int i = from; i < end; i++) {
			CursorDrawable cd = (CursorDrawable) bars.get(i);
			cd.setDrawable(drawable);
		}

		postInvalidate();
	}

	private void drawAllBars(Canvas canvas) {
		for (int i = 0; i < bars.size(); i++) {
			drawBar(canvas, i, (Drawable) bars.get(i));
		}
	}

	private void drawBar(Canvas canvas, int i, Drawable d) {
		Rect b = d.getBounds();
		// Moves the bounds to column i, draws, draws again one height lower, then moves back so
		// the stored top is unchanged for the next frame.
		b.offsetTo(barWidth * i, b.top);
		d.draw(canvas);
		b.offset(0, b.height());
		d.draw(canvas);

		b.offset(0, -b.height());
	}

	private int getCenterY() {
		return getHeight() / 2;
	}

	public Drawable getCursorDrawable() {
		return cursorDrawable;
	}

	public class CursorDrawable extends Drawable {
		private Drawable drawable;
		WaveFormView view;

		public void draw(Canvas canvas) {

			// A one-pixel-wide strip at the bar's left edge, centred vertically on the view and
			// twice the bar's height.
			Rect bounds = new Rect(getBounds().left, view.getCenterY()
					- getBounds().height(), getBounds().left + 1, view
					.getCenterY() + getBounds().height());

			// A ColorDrawable is drawn with the canvas clipped to the strip, and save and restore
			// keep the clip local; any other drawable just gets the strip as its bounds; null
			// draws nothing.
			if (drawable != null && !(drawable instanceof ColorDrawable)) {
				drawable.setBounds(bounds);
				drawable.draw(canvas);
				return;
			} else if (drawable instanceof ColorDrawable) {
				ColorDrawable c = (ColorDrawable) drawable;
				canvas.save();
				canvas.clipRect(bounds);
				c.setBounds(bounds);
				c.draw(canvas);
				canvas.restore();
			}
		}

		public void setDrawable(Drawable d) {
			this.drawable = d;
		}

		public void setAlpha(int alpha) {
		}

		public void setColorFilter(ColorFilter cf) {
		}

		public int getOpacity() {
			return 0;
		}
	}

	private OnTouchProgressListener listener;

	public void setListener(OnTouchProgressListener listener) {
		this.listener = listener;
	}

	public interface OnTouchProgressListener {
		void onProgressChanged(float p);
	}
}
