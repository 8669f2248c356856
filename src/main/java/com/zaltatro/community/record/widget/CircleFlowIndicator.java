/*
 * Draws a row of page circles for ViewFlow, which calls setPosition with the shown page and the
 * page count. A change of count measures the row again, and any call redraws it. The colours and
 * the radius come from styled attributes, with a default radius of 4dp.
 */
package com.zaltatro.community.record.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.community.R;

/**
 * One circle for each page of a ViewFlow: the shown page filled with fillColor, the others ringed
 * with strokeColor.
 */
public class CircleFlowIndicator extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private int current = -1;
    private int count;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
        fillPaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_fillColor, 0xff1e5aa0));
        strokePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_strokeColor, 0xff888888));
        radius = a.getDimension(R.styleable.CircleFlowIndicator_radius,
                4 * context.getResources().getDisplayMetrics().density);
        a.recycle();
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The ring's stroke is a third of the radius. onDraw shrinks a ring's radius by half the
        // stroke, so the ring's outer edge lines up with the filled circle's edge.
        strokePaint.setStrokeWidth(radius / 3);
    }

    /**
     * Called by the ViewFlow whenever its page or its number of pages changes.
     */
    void setPosition(int current, int count) {
        // Only the count changes the measured width, so only then is a new layout needed; a new
        // page alone just redraws.
        boolean resize = count != this.count;
        this.current = current;
        this.count = count;
        if (resize) {
            requestLayout();
        }
        invalidate();
    }

    /**
     * Example: count 3 and radius 4 give 3*3*4 - 4 = 32 px of width, which is three 8 px circles
     * with two 4 px gaps. A count of 0 gives -radius, which Math.max below lifts to 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // circles of 2r with a gap of r between them
        int width = (int) (count * 3 * radius - radius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, 0), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            // Circle i is centred at left padding + r + 3r*i, keeping the same 3r step that
            // onMeasure counts.
            float x = getPaddingLeft() + radius + i * 3 * radius;
            // When current is -1 (an empty flow), every circle is drawn as a ring.
            canvas.drawCircle(x, y, i == current ? radius : radius - strokePaint.getStrokeWidth() / 2,
                    i == current ? fillPaint : strokePaint);
        }
    }
}
