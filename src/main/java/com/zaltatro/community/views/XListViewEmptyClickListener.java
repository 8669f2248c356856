/*
 * Click handler whose taps call beginLoadMore on its XListView. XListViewFooterClickListener does
 * the same.
 */
package com.zaltatro.community.views;

import android.view.View;

class XListViewEmptyClickListener implements android.view.View.OnClickListener {

    final XListView listView;

    XListViewEmptyClickListener(XListView xlistview) {
        listView = xlistview;
    }

    public void onClick(View view) {
        listView.beginLoadMore();
    }
}
