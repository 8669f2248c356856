package com.zaltatro.community.record.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a page's watermark (the views DrawTextToImageAdapter builds) at its natural size. The
 * adapter places it once with layout() at the watermark's spot in the picture; that spot becomes its
 * margins, so the parent's later layout passes keep it. A long press on it broadcasts long_click and its release
 * long_click_up (RecordFragmentActivity marks the watermark while it is held).
 */
public class WaterMarkViewGroup extends ViewGroup implements View.OnLongClickListener {

    private boolean placed;
    private boolean held;

    public WaterMarkViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!placed && getLayoutParams() instanceof MarginLayoutParams) {
            // the first layout is the adapter's: it keeps the spot as margins for the parent
            placed = true;
            ((MarginLayoutParams) getLayoutParams()).leftMargin = l;
            ((MarginLayoutParams) getLayoutParams()).topMargin = t;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        held = true;
        getContext().sendBroadcast(new Intent("com.zaltatro.community.long_click"));
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (held && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            held = false;
            getContext().sendBroadcast(new Intent("com.zaltatro.community.long_click_up"));
        }
        return handled;
    }
}
