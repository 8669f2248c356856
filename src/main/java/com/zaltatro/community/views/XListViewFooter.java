/*
 * Footer row for XListView that shows a hint text or a loading view, and that can be pulled out by
 * changing its content's bottom margin. setState switches between normal, ready and loading
 * displays unless the footer is marked empty; then the empty hint stays. setEmpty also toggles
 * clickability. hideContent and showContent collapse or restore the content's height.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.community.R;

public class XListViewFooter extends LinearLayout {
	private Context context;
	private View contentView;
	private View progressBar;
	private TextView hintView;
	private boolean empty = false;
	private View loadingView = null;

	public XListViewFooter(Context context) {
		super(context);
		init(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	// state: 1 ready, 2 loading, anything else normal
	public void setState(int state) {
		// While empty, only the text changes; the visibility of the hint and loading views stays
		// as setEmpty left it.
		if (empty == true) {
			hintView.setText(R.string.xlistview_footer_hint_empty);
		} else {
			// All indicators are hidden first so that exactly one is shown afterwards.
			hintView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.INVISIBLE);
			hintView.setVisibility(View.INVISIBLE);
			if (state == 1) {
				hintView.setVisibility(View.VISIBLE);
				hintView.setText(R.string.xlistview_footer_hint_ready);
			} else if (state == 2) {
				loadingView.setVisibility(View.VISIBLE);
			} else {
				hintView.setVisibility(View.VISIBLE);
				hintView.setText(R.string.xlistview_footer_hint_normal);
			}
		}
	}
	
	public void setBottomMargin(int height) {
		// Negative heights are ignored, so this method never sets the margin below zero.
		if (height < 0)
			return;
		// The cast requires contentView to sit inside a LinearLayout in the inflated layout.
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * normal status
	 */
	public void showNormalHint() {
		// Skipped while empty so that the empty hint is not overwritten.
		if (empty == false) {
			hintView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			hintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setEmpty(boolean value) {
		empty = value;
		if (empty) {
			hintView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			hintView.setText(R.string.xlistview_footer_hint_empty);
			// The footer is not clickable while empty; clearing empty restores the normal hint and
			// clickability.
			setClickable(false);
		} else {
			showNormalHint();
			setClickable(true);
		}
	}

	public boolean isEmpty() {
		return empty;
	}

	/**
	 * hide footer when disable pull load more
	 */
	public void hideContent() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		// Zero height collapses the row while the footer view stays in the list.
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	/**
	 * show footer
	 */
	public void showContent() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

	private void init(Context context) {
		this.context = context;
		// Inflated without a parent, so its root layout params are set explicitly after it is
		// added.
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		loadingView = moreView.findViewById(R.id.loading_root);
		hintView = (TextView) moreView
				.findViewById(R.id.xlistview_footer_hint_textview);
	}

}
