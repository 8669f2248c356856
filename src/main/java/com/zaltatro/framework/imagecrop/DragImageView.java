/*
 * Keeps one Matrix as the whole mapping from drawable pixels to the view: fit resets it to the
 * fitted scale, touch moves add translations and scales on top of it, and clamp corrects it after
 * every change before it is applied. zoom tracks only the extra scale over the fitted one, so
 * pinching is bounded relative to the fit. fit runs whenever the drawable, the view size or the
 * display area changes, which drops any zoom and drag. moved tells a tap from a gesture, so only a
 * plain tap finishes the activity.
 */
package com.zaltatro.framework.imagecrop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Shows a picture full screen: one finger drags it, two fingers zoom it (1x to 4x), and a tap
 * closes the activity set with setActivity. The picture starts centred in the display area given
 * by setDisplayWidth/setDisplayHeight (the view's own size until then).
 */
public class DragImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private Activity activity;
    private int displayWidth;
    private int displayHeight;

    private final Matrix matrix = new Matrix();
    /**
     * The multiplier over the fitted scale, kept from 1 to MAX_ZOOM by the pinch code; fit sets it
     * back to 1.
     */
    private float zoom = 1f;
    private float lastX, lastY;
    private float lastSpan;
    /**
     * Set once a drag passes the touch slop or a second finger lands; ACTION_UP reads it to decide
     * whether the touch was a tap.
     */
    private boolean moved;
    private final int touchSlop;

    public DragImageView(Context context) {
        this(context, null);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each setter refits at once, so with only the width set the height still comes from
     * getHeight().
     */
    public void setDisplayWidth(int width) {
        displayWidth = width;
        fit();
    }

    public void setDisplayHeight(int height) {
        displayHeight = height;
        fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private int areaWidth() {
        return displayWidth > 0 ? displayWidth : getWidth();
    }

    private int areaHeight() {
        return displayHeight > 0 ? displayHeight : getHeight();
    }

    /** Scales the picture to fit the display area and centres it, at zoom 1. */
    private void fit() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || areaWidth() <= 0 || areaHeight() <= 0) {
            return;
        }
        float scale = Math.min((float) areaWidth() / d.getIntrinsicWidth(),
                (float) areaHeight() / d.getIntrinsicHeight());
        zoom = 1f;
        matrix.setScale(scale, scale);
        clamp();
    }

    /**
     * Keeps the picture on screen: a side smaller than the area is centred, a larger one may not
     * leave a gap at either edge.
     */
    private void clamp() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        float dx = shift(r.left, r.right, areaWidth());
        float dy = shift(r.top, r.bottom, areaHeight());
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * Returns the offset that puts one axis in place, e.g. start 0, end 200, size 400 gives 100
     * (centred), while start 50, end 650, size 400 gives -50, moving the left edge back to 0.
     */
    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            moved = false;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            lastSpan = span(event);
            // A second finger makes the touch a gesture, so lifting all fingers afterwards does
            // not close the activity.
            moved = true;
            break;
        case MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() >= 2) {
                float span = span(event);
                // lastSpan is 0 right after a finger lifts, so that move only records a new
                // starting span instead of scaling.
                if (lastSpan > 0) {
                    // The factor is what brings zoom to the clamped target, e.g. zoom 3 with the
                    // span doubling gives 6, capped to 4, so factor 4/3; scaling pivots on the
                    // midpoint of the first two fingers.
                    float factor = Math.max(1f, Math.min(MAX_ZOOM, zoom * span / lastSpan)) / zoom;
                    zoom *= factor;
                    matrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                    clamp();
                }
                lastSpan = span;
            } else {
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                // lastX/lastY stay at the down point until the slop is passed, so the whole
                // distance moved so far is applied in the first accepted step.
                if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                    matrix.postTranslate(dx, dy);
                    clamp();
                    lastX = event.getX();
                    lastY = event.getY();
                }
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // the finger that stays goes on dragging from where it is
            int rest = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(rest);
            lastY = event.getY(rest);
            lastSpan = 0;
            break;
        case MotionEvent.ACTION_UP:
            if (!moved && activity != null) {
                activity.finish();
            }
            break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
