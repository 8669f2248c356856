/*
 * Pages through an adapter sideways. Child i is the adapter view at firstPosition+i, laid out at x
 * = (firstPosition+i)*width, and the page is shown by scrolling to current*width. fill rebuilds
 * that window of children. A drag moves scrollX directly, and snapTo starts a Scroller animation.
 * The settle runnable advances it each frame, and once it finishes it sets current, refills and
 * tells the page listener. targetPosition is shared by touch, layout and settle: -1 means no page
 * is settling.
 */
package com.zaltatro.community.record.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.zaltatro.community.R;

/**
 * Horizontally paged adapter view: one adapter view per page, the width of the flow. Only the shown
 * page and sidebuffer pages on each side exist as children; they are built again from the adapter
 * when the page or the data changes. A horizontal drag or fling moves one page; a drag that is not
 * horizontal leaves the touch to the page (its watermark texts stay clickable).
 */
public class ViewFlow extends AdapterView<Adapter> {

    /**
     * Told when a page switch starts (a drag) and when it has settled on a page; -1 when there is
     * no page to show.
     */
    public interface PageChangeListener {
        void onSwitchStarted();

        void onSwitchFinished(int position);
    }

    /**
     * The same listener as PageChangeListener, under the name its implementers use.
     */
    public interface SwitchListener extends PageChangeListener {
    }

    /**
     * Told the flow's width and height in pixels once it is laid out, and again when they change.
     */
    public interface PositionListener {
        void onPositionChanged(int precursor, int successor);
    }

    /**
     * In pixels per second, because computeCurrentVelocity is given 1000 ms. A release faster than
     * this moves one page in the fling's direction, however far the finger was dragged.
     */
    private static final int SNAP_VELOCITY = 600;

    private Adapter adapter;
    private final DataSetObserver dataObserver = new DataObserver();
    /**
     * The default of 2 keeps at most five children: the shown page and two on each side.
     */
    private int sideBuffer;
    private int current = -1;
    /**
     * The adapter position of child 0; onLayout uses it to place each child at its page's x.
     */
    private int firstPosition;
    /**
     * The page that snapTo is animating toward, or -1. While it is set, onLayout does not reset
     * the scroll.
     */
    private int targetPosition = -1;
    private View selectedView;
    private CircleFlowIndicator indicator;
    private PageChangeListener pageChangeListener;
    private PositionListener positionListener;
    /**
     * The last size given to the position listener, so the listener is told only on a change.
     * Starting at 0, the first non-empty layout is always reported.
     */
    private int reportedWidth;
    private int reportedHeight;

    private final Scroller scroller;
    private final int touchSlop;
    private final int maxVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float lastX;
    private boolean dragging;

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
        sideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
        a.recycle();
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Shows the adapter from its first page; the page listener is told at the next setSelection.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // Unregister the old adapter first, so its later changes no longer rebuild this flow.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // fill clamps this to the adapter and turns it into -1 when the adapter is empty or null.
        current = 0;
        fill();
    }

    /**
     * Jumps to the page (clamped to the adapter) and tells the page listener.
     */
    @Override
    public void setSelection(int position) {
        // Stopping first keeps a pending settle from overwriting the page chosen here.
        stopSettling();
        current = position;
        fill();
        // Before the first layout the width is 0; onLayout scrolls to current then, since nothing
        // is settling or dragging.
        if (getWidth() > 0) {
            scrollTo(current * getWidth(), 0);
        }
        if (pageChangeListener != null) {
            // The listener gets the clamped page, so it gets -1 for an empty adapter.
            pageChangeListener.onSwitchFinished(current);
        }
    }

    @Override
    public View getSelectedView() {
        return selectedView;
    }

    public void setSelectedView(View view) {
        selectedView = view;
    }

    public void setCurrentView(View view) {
        setSelectedView(view);
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        updateIndicator();
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnPositionListener(PositionListener listener) {
        positionListener = listener;
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Builds the pages around current again; current is kept inside the adapter (-1 when empty).
     */
    private void fill() {
        int count = getCount();
        // Example: count 5 and current 7 give 4. Count 0 gives max(0, -1) = 0, which the next line
        // replaces with -1.
        current = Math.max(0, Math.min(current, count - 1));
        if (count == 0) {
            current = -1;
        }
        removeAllViewsInLayout();
        // Example: current 4, sideBuffer 2 and count 5 build positions 2 to 4. For an empty flow,
        // last is -1 and no child is added.
        firstPosition = Math.max(0, current - sideBuffer);
        int last = Math.min(count - 1, current + sideBuffer);
        for (int position = firstPosition; position <= last; position++) {
            // No convertView is passed, so every rebuild asks the adapter for new page views.
            View child = adapter.getView(position, null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(child, -1, params, true);
        }
        updateIndicator();
        requestLayout();
        invalidate();
    }

    private void updateIndicator() {
        if (indicator != null) {
            indicator.setPosition(current, getCount());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // An exact height is passed on to the pages. Otherwise they measure without limit, and the
        // flow takes the tallest, as resolveSize allows.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Example: a width of 1080 and firstPosition 2 put child 0 at x 2160, child 1 at 3240.
            int x = (firstPosition + i) * width;
            child.layout(x, 0, x + width, child.getMeasuredHeight());
        }
        // During a drag or a settle the scroll belongs to the touch or the animation; jumping to
        // current here would break it.
        if (targetPosition == -1 && !dragging) {
            scrollTo(Math.max(current, 0) * width, 0);
        }
        int height = bottom - top;
        // The listener's two arguments receive the width and the height.
        if (positionListener != null && (width != reportedWidth || height != reportedHeight)) {
            reportedWidth = width;
            reportedHeight = height;
            positionListener.onPositionChanged(width, height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // a touch while a page settles catches it; the switch goes on from there
                dragging = stopSettling();
                break;
            case MotionEvent.ACTION_MOVE:
                // A horizontal move past the touch slop takes the gesture. Any other move leaves
                // it with the page's own views.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true sends the rest of the gesture to this view's onTouchEvent.
        return dragging;
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        if (pageChangeListener != null) {
            pageChangeListener.onSwitchStarted();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An empty flow takes no touch, which also keeps snapTo from clamping against a count of
        // 0.
        if (getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                // The |= keeps a drag that onInterceptTouchEvent already caught from a settling
                // page.
                dragging |= stopSettling();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    startDrag(x);
                }
                if (dragging) {
                    int max = (getCount() - 1) * getWidth();
                    // The scroll follows the finger, kept within 0 and (count-1)*width. Example:
                    // scrollX 500, lastX 300 and x 200 give 600.
                    int scrollX = (int) Math.max(0, Math.min(max, getScrollX() + lastX - x));
                    scrollTo(scrollX, 0);
                    lastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                    float velocity = velocityTracker.getXVelocity();
                    // The page nearest the scroll: a width of 1080 and scrollX 1700 give
                    // round(1.57) = 2. Math.max guards a zero width.
                    int page = Math.round((float) getScrollX() / Math.max(getWidth(), 1));
                    // A positive velocity is the finger moving right, so the flow goes back a
                    // page. A fling counts from current, not from the nearest page.
                    if (velocity > SNAP_VELOCITY && current > 0) {
                        page = current - 1;
                    } else if (velocity < -SNAP_VELOCITY && current < getCount() - 1) {
                        page = current + 1;
                    }
                    snapTo(page);
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled drag animates back to the page it started from.
                    snapTo(current);
                }
                endTouch();
                break;
        }
        return true;
    }

    /**
     * Stops a settling page where it is; true if one was settling.
     */
    private boolean stopSettling() {
        boolean settling = targetPosition != -1;
        // The scroll stays where the animation had brought it. removeCallbacks keeps the settle
        // runnable from reporting a page afterwards.
        scroller.forceFinished(true);
        removeCallbacks(settle);
        targetPosition = -1;
        return settling;
    }

    private void endTouch() {
        dragging = false;
        // Recycled and nulled, so each gesture obtains a fresh tracker.
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private void snapTo(int page) {
        page = Math.max(0, Math.min(page, getCount() - 1));
        targetPosition = page;
        int dx = page * getWidth() - getScrollX();
        // The animation lasts 2 ms per pixel, up to 400 ms; dx 150 takes 300 ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 400));
        // Removing any queued settle first keeps a single chain of frames running.
        removeCallbacks(settle);
        postOnAnimation(settle);
    }

    /**
     * Moves the settling page one animation frame on; once settled, builds the pages around the
     * new one and reports it.
     */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            // While the scroller is still animating, the runnable reposts itself for the next
            // frame.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            } else if (targetPosition != -1) {
                current = targetPosition;
                targetPosition = -1;
                // Rebuilding around the new page resets firstPosition. The following layout
                // scrolls exactly to current*width, since nothing is settling any longer.
                fill();
                if (pageChangeListener != null) {
                    pageChangeListener.onSwitchFinished(current);
                }
            }
        }
    };

    private class DataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // A data change rebuilds the pages around current, clamped to the new count; the page
            // listener is not told.
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    }
}
