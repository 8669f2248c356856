/*
 * Sends back-image clicks to shouldStopPlayer on BaseCommonTitleFragmentActivity, whose default
 * body is empty, so nothing happens unless a subclass overrides it.
 */
package com.zaltatro.framework.component.base;

import android.view.View;

class TitleBackClickListener implements View.OnClickListener {

    final BaseCommonTitleFragmentActivity activity;

    TitleBackClickListener(BaseCommonTitleFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.shouldStopPlayer();
    }
}
