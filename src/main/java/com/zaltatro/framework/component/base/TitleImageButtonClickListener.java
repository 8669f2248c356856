/*
 * Forwards title image button clicks, with the clicked view, to the activity's
 * onTitleImageButtonClicked hook, which is empty by default.
 */
package com.zaltatro.framework.component.base;

import android.view.View;

class TitleImageButtonClickListener implements View.OnClickListener {

    final BaseCommonTitleFragmentActivity activity;

    TitleImageButtonClickListener(BaseCommonTitleFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onTitleImageButtonClicked(v);
    }
}
