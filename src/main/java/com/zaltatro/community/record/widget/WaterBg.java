package com.zaltatro.community.record.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.community.R;
import com.zaltatro.community.record.entity.RecordItem;

/**
 * The veil over a page's picture, under its watermark: conceal_color over the picture's size, as
 * BitmapUtils.addWatermark lays it over the posted image.
 */
public class WaterBg extends View {

    private RecordItem item;
    private int width;
    private int height;

    public WaterBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(RecordItem item) {
        this.item = item;
        invalidate();
    }

    /**
     * The picture's size in pixels.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (item != null) {
            canvas.drawColor(getResources().getColor(R.color.conceal_color));
        }
    }
}
