/*
 * Click handler whose taps call beginLoadMore on its XListView, the same action as
 * XListViewEmptyClickListener.
 */
package com.zaltatro.community.views;

import android.view.View;

class XListViewFooterClickListener implements android.view.View.OnClickListener {

    final XListView listView;

    XListViewFooterClickListener(XListView xlistview) {
        listView = xlistview;
    }

    public void onClick(View view) {
        listView.beginLoadMore();
    }
}
