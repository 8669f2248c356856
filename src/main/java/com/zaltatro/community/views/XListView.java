/*
 * A ListView with a pull-to-refresh header and a pull-to-load-more footer. Moves past the touch
 * slop are divided by OFFSET_RADIO. They grow the header's visible height when the list is at its
 * top, or the footer's bottom margin when the last item shows. Release either starts a refresh or
 * a load through XListViewListener, and a shared Scroller stepped in computeScroll animates the
 * header or footer back. The class is its own ListView scroll listener: it forwards events to the
 * caller's listener, tracks the item count and auto-loads when the footer scrolls into view.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zaltatro.community.R;

public class XListView extends ListView implements AbsListView.OnScrollListener {
	private XListViewHeader header;
	private XListViewFooter footer;
	/**
	 * System touch slop; moves closer than this to the down point are ignored by the pull logic.
	 */
	protected int touchSlop;
	RelativeLayout headerContent;
	/**
	 * Visible header height in pixels above which a release starts a refresh, and at which a
	 * running refresh holds the header.
	 */
	int refreshThreshold;
	private TextView headerTime;
	private AbsListView.OnScrollListener scrollListener; // user's scroll
															// listener
	private XListViewListener xListViewListener;

	private Scroller scroller; // used for scroll back
	private String tag = "XListView";
	/**
	 * Raw Y of the previous processed move; -1 between gestures, so the first event seeds it.
	 */
	private float lastRawY = -1;
	private boolean headerEnabled = true;
	private boolean refreshing = false;
	private boolean pullLoadEnabled = true;
	private boolean footerAdded = false;
	private boolean autoLoadEnabled = false;
	private boolean footerEnabled = true;
	/**
	 * Latest count from onScroll, used to tell when the last item is visible.
	 */
	private int totalItemCount;
	private boolean loading;
	/**
	 * When true, dragging leaves the header alone and releasing never refreshes.
	 */
	protected boolean pullDisabled = false;

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

		scroller = new Scroller(context, new DecelerateInterpolator());
		// Calls super directly because setOnScrollListener is overridden to store the caller's
		// listener instead.
		super.setOnScrollListener(this);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		header = new XListViewHeader(context);
		header.setClickable(true);
		headerContent = (RelativeLayout) header
				.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);

		footer = new XListViewFooter(context);
		// XListViewLayoutListener is notified on layouts of the header.
		header.getViewTreeObserver().addOnGlobalLayoutListener(
				new XListViewLayoutListener(this));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {

		// The footer is added only once, however many adapters are set.
		if (footerAdded == false) {
			footerAdded = true;
			addFooterView(footer);
		}
		footer.setClickable(true);
		header.setClickable(true);

		footer.setOnClickListener(new XListViewFooterClickListener(this));
		super.setAdapter(adapter);
	}

	public void setHeaderEnabled(boolean enabled) {
		headerEnabled = enabled;
		if (headerEnabled == false) {
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
		if (pullLoadEnabled == false) {
			footer.hideContent();
			footer.setOnClickListener(null);
		} else {
			loading = false;
			footer.showContent();
			footer.setState(0); // normal
			footer.setOnClickListener(new XListViewEmptyClickListener(this));
		}
	}

	/**
	 * stop refresh, reset header view.
	 */
	public void stopRefresh() {
		if (refreshing == true) {
			refreshing = false;
			// Because refreshing is already false here, resetHeaderHeight animates the held header
			// back to zero.
			resetHeaderHeight();
		}
	}

	/**
	 * stop load more, reset footer view.
	 */
	public void stopLoadMore() {
		if (loading == true) {
			loading = false;
			footer.setState(0); // normal
		}
	}

	public void setHeaderTime(String info) {
		headerTime.setText(info);
	}

	private void notifyXScroll() {
		if (scrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) scrollListener;
			l.onXScroll(this);
		}
	}

	private void updateHeaderHeight(float delta) {
		// Changes the visible height by delta; while idle, the header shows ready above
		// refreshThreshold and normal otherwise. setSelection(0) keeps the list pinned at the top
		// while the header grows.
		header.setVisibleHeight((int) delta + header.getVisibleHeight());
		if (headerEnabled && !refreshing) { // 未处于刷新状态，更新箭头
			if (header.getVisibleHeight() > refreshThreshold) {
				header.setState(1); // ready
			} else {
				header.setState(0); // normal
			}
		}
		setSelection(0); // scroll to top each time
	}

	/**
	 * reset header view's height.
	 */
	private void resetHeaderHeight() {
		// A zero height needs no animation; a refreshing header at or below the threshold is left
		// as is.
		int height = header.getVisibleHeight();
		if (height == 0)
			return;
		// refreshing and header isn't shown fully. do nothing.
		if (refreshing && height <= refreshThreshold) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (refreshing && height > refreshThreshold) {
			finalHeight = refreshThreshold;
		}
		scrollMode = SCROLL_MODE_HEADER;
		// Example: height 300 with threshold 120 scrolls from 300 by -180 over 400 ms when
		// refreshing, and by -300 to hide the header otherwise.
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		postInvalidate();
	}

	private void updateFooterHeight(float delta) {
		// A margin of 50 is the load-more threshold; setBottomMargin ignores negative results.
		int height = footer.getBottomMargin() + (int) delta;
		if (pullLoadEnabled && !loading) {
			if (height > 50) { // past the threshold, ready to load more
				footer.setState(1); // ready
			} else {
				footer.setState(0); // normal
			}
		}
		footer.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			scrollMode = SCROLL_MODE_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
			invalidate();
		}
	}

	/**
	 * loading blocks a second start; onLoadMore is skipped when the footer is marked empty, but
	 * loading stays true until stopLoadMore.
	 */
	final synchronized void beginLoadMore() {
		if (!loading) {
			loading = true;
			footer.setState(2); // loading
			if (xListViewListener != null && !footer.isEmpty()) {
				xListViewListener.onLoadMore();
			}
		}
	}

	private float downY = 0;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event of a gesture may arrive without ACTION_DOWN, so lastRawY is seeded here.
		if (lastRawY == -1) {
			lastRawY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastRawY = ev.getRawY();
			downY = ev.getY();
			if (xListViewListener != null && pullDisabled == false) {
				xListViewListener.onTouchDown();
			}
			break;

		case MotionEvent.ACTION_UP:
			lastRawY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Releasing beyond the threshold at the top sets refreshing, and onRefresh fires
				// only on that transition, so pulling again during a refresh does not repeat it.
				// With pullDisabled, the break also skips resetHeaderHeight.
				if (headerEnabled && header.getVisibleHeight() > refreshThreshold) {
					if (pullDisabled) {
						break;
					} else {
						header.setState(2); // refreshing
						if (xListViewListener != null && refreshing == false) {
							xListViewListener.onRefresh();
						}
						refreshing = true;
					}
				}
				resetHeaderHeight();
			} else if (footerEnabled && getLastVisiblePosition() == totalItemCount - 1) {
				if (pullLoadEnabled && footer.getBottomMargin() > 50) {
					beginLoadMore();
				}
				resetFooterHeight();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The slop test uses the distance from the down point, while deltaY is the raw Y
			// change since the last processed move.
			int moveY = (int) Math.abs(ev.getY() - downY);
			if (moveY > touchSlop) {
				final float deltaY = ev.getRawY() - lastRawY;
				lastRawY = ev.getRawY();
				updateOverscroll(deltaY);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * for code trigger refresh
	 */
	public void startRefresh() {
		if (refreshing == false) {
			// Shows the header at exactly the threshold so resetHeaderHeight leaves it in place,
			// then notifies the listener as if touched and refreshing.
			header.setVisibleHeight(refreshThreshold);
			refreshing = true;
			setSelection(0); // scroll to top
			header.setState(2); // refreshing
			resetHeaderHeight();
			if (xListViewListener != null) {
				xListViewListener.onTouchDown();
				xListViewListener.onRefresh();
			}
		}
	}

	public void loadMore() {
		if (footerEnabled && !loading) {
			// Sets the margin to 50; beginLoadMore sets loading, and resetFooterHeight animates
			// the margin back to 0.
			footer.setBottomMargin(50);
			beginLoadMore();
			resetFooterHeight();
		}
	}

	public void hideFooter() {
		if (footerEnabled) {
			footerEnabled = false;
			footer.showNormalHint();
			footer.hideContent();
			removeFooterView(footer);
		}
	}

	public void setFooterEmpty(boolean value) {
		if (value) {
			footer.setEmpty(true);
		} else {
			footer.setEmpty(false);
		}
	}

	public void showFooter() {
		if (!footerEnabled) {
			footer.showNormalHint();
			footerEnabled = true;
			footer.showContent();
			addFooterView(footer);
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setAutoLoadEnabled(boolean autoLoadEnabled) {
		this.autoLoadEnabled = autoLoadEnabled;
	}

	private void updateOverscroll(final float deltaY) {
		int firstVisibleItem = getFirstVisiblePosition();
		// The header is adjusted while already shown or on a downward drag at the top, the footer
		// while extended or on an upward drag at the bottom. Example: a 90 px drag changes the
		// header by 50 px. The footer delta is negated so an upward drag grows the margin.
		if (firstVisibleItem == 0
				&& (header.getVisibleHeight() > 0 || deltaY > 0)) {
			if (pullDisabled == false) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				notifyXScroll();
			}
		} else if (footerEnabled
				&& getLastVisiblePosition() == totalItemCount - 1
				&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
			updateFooterHeight(-deltaY / OFFSET_RADIO);
		}
	}

	private static final int SCROLL_MODE_HEADER = 0;
	private static final int SCROLL_MODE_FOOTER = 1;
	private int scrollMode;

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {

			// scrollMode, set by whichever reset method started the animation, chooses whether the
			// scroller drives the header height or the footer margin.
			if (scrollMode == SCROLL_MODE_HEADER) {
				header.setVisibleHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyXScroll();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (autoLoadEnabled && !loading && footerEnabled) {
			boolean loadMore = false;
			try {
				// Auto-loads when the footer is the last visible row; any exception from the
				// lookup leaves loadMore false.
				if (view.getPositionForView(footer) == view
						.getLastVisiblePosition()) {
					loadMore = true;
				}
			} catch (Exception e) {
			}
			if (loadMore) {
				loadMore();
			}
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private static final float OFFSET_RADIO = 1.8f; // drag distance is divided by this

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stored before forwarding so the touch handling can test for the last item.
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public void setXListViewListener(XListViewListener l) {
		xListViewListener = l;
	}

	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onXScroll when the header or footer height changes.
	 */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		public void onXScroll(View view);
	}

	public interface XListViewListener {
		public void onTouchDown();

		public void onRefresh();

		public void onLoadMore();
	}

}
