package com.zaltatro.framework.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * CropImage's picture with its crop frame. The frame keeps the asked aspect ratio and stays inside
 * the picture: dragging inside it moves it, dragging near a corner resizes it. The frame is kept
 * in picture pixels, so getCropRect does not depend on the view's size.
 */
public class CropImageView extends View {

    private Bitmap bitmap;
    private int aspectX, aspectY;
    /** The frame, in picture pixels. */
    private final RectF frame = new RectF();
    private final Matrix toView = new Matrix();
    private final Matrix toBitmap = new Matrix();
    private final Paint shade = new Paint();
    private final Paint border = new Paint();

    private static final int NONE = 0, MOVE = 1, RESIZE = 2;
    private int mode = NONE;
    /** While resizing: the corner that stays put. */
    private float anchorX, anchorY;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x99000000);
        border.setColor(0xffff8c00);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * The frame starts centred, four fifths of the largest one with that ratio. A ratio of 0 lets
     * the frame take any shape.
     */
    public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
        this.bitmap = bitmap;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if (w * aspectY > h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
        }
        w = w * 4 / 5;
        h = h * 4 / 5;
        float left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
        frame.set(left, top, left + w, top + h);
        updateMatrix();
        invalidate();
    }

    /** The frame in picture pixels. */
    public Rect getCropRect() {
        Rect r = new Rect();
        frame.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return r;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /** The picture is fitted into the view and centred. */
    private void updateMatrix() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(),
                (float) getHeight() / bitmap.getHeight());
        toView.setScale(scale, scale);
        toView.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                (getHeight() - bitmap.getHeight() * scale) / 2);
        toView.invert(toBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, toView, null);
        RectF f = new RectF();
        toView.mapRect(f, frame);
        RectF all = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        toView.mapRect(all);
        // the picture outside the frame is shaded
        canvas.drawRect(all.left, all.top, all.right, f.top, shade);
        canvas.drawRect(all.left, f.bottom, all.right, all.bottom, shade);
        canvas.drawRect(all.left, f.top, f.left, f.bottom, shade);
        canvas.drawRect(f.right, f.top, all.right, f.bottom, shade);
        canvas.drawRect(f, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        toBitmap.mapPoints(p);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // a corner is hit within 24dp of it
            float reach = toBitmap.mapRadius(24 * getResources().getDisplayMetrics().density);
            mode = NONE;
            float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                    {frame.left, frame.bottom}, {frame.right, frame.bottom}};
            for (int i = 0; i < 4; i++) {
                if (Math.abs(p[0] - corners[i][0]) <= reach && Math.abs(p[1] - corners[i][1]) <= reach) {
                    mode = RESIZE;
                    anchorX = corners[3 - i][0];
                    anchorY = corners[3 - i][1];
                    break;
                }
            }
            if (mode == NONE && frame.contains(p[0], p[1])) {
                mode = MOVE;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mode == MOVE) {
                move(p[0] - lastX, p[1] - lastY);
            } else if (mode == RESIZE) {
                resize(p[0], p[1]);
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mode = NONE;
            break;
        }
        lastX = p[0];
        lastY = p[1];
        return true;
    }

    private void move(float dx, float dy) {
        dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
        dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
        frame.offset(dx, dy);
    }

    /** The dragged corner follows the finger, the opposite one stays; at least 32 pixels. */
    private void resize(float x, float y) {
        float maxW = x < anchorX ? anchorX : bitmap.getWidth() - anchorX;
        float maxH = y < anchorY ? anchorY : bitmap.getHeight() - anchorY;
        float w = Math.max(32, Math.min(maxW, Math.abs(x - anchorX)));
        float h = Math.max(32, Math.min(maxH, Math.abs(y - anchorY)));
        if (aspectX > 0 && aspectY > 0) {
            // the smaller side decides, so the frame fits both limits
            if (w * aspectY > h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
        }
        float left = x < anchorX ? anchorX - w : anchorX;
        float top = y < anchorY ? anchorY - h : anchorY;
        frame.set(left, top, left + w, top + h);
    }
}
