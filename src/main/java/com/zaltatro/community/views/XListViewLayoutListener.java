/*
 * Layout listener that copies the header content's height into XListView's refreshThreshold after
 * layout, then unregisters itself, so later layouts leave the threshold unchanged.
 */
package com.zaltatro.community.views;

class XListViewLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {

	final XListView listView;

	XListViewLayoutListener(XListView xlistview) {
		listView = xlistview;
	}

	public void onGlobalLayout() {
		int i = listView.headerContent.getHeight();
		listView.refreshThreshold = i;
		listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
