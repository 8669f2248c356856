package com.zaltatro.community.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

/**
 * The base of VerticalSeekBar: a progress bar drawn upright, filling from the bottom, whose
 * progress follows a finger dragged along it.
 */
public abstract class AbsVerticalSeekBar extends ProgressBar {

    private boolean dragging;

    public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The bar measures and lays out as a horizontal one with width and height swapped, and is
     * then drawn turned by -90 degrees.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            dragging = true;
            onStartTrackingTouch();
            trackTouch(event);
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragging) {
                trackTouch(event);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                trackTouch(event);
                dragging = false;
                onStopTrackingTouch();
            }
            break;
        }
        return true;
    }

    /**
     * The touch height above the bottom padding, as a share of the track (0 to 1).
     */
    private void trackTouch(MotionEvent event) {
        int track = getHeight() - getPaddingTop() - getPaddingBottom();
        float y = getHeight() - getPaddingBottom() - event.getY();
        float scale = track <= 0 ? 0f : Math.max(0f, Math.min(1f, y / track));
        setProgressInternal(scale, true);
    }

    void setProgressInternal(float scale, boolean fromUser) {
        setProgress((int) (scale * getMax()));
    }

    protected void onStartTrackingTouch() {
    }

    protected void onStopTrackingTouch() {
    }
}
