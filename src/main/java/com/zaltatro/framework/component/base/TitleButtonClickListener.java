/*
 * Forwards title button clicks to the activity's onTitleButtonClicked hook, which does nothing
 * until a subclass overrides it.
 */
package com.zaltatro.framework.component.base;

import android.view.View;

class TitleButtonClickListener implements View.OnClickListener {

    final BaseCommonTitleFragmentActivity activity;

    TitleButtonClickListener(BaseCommonTitleFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onTitleButtonClicked();
    }
}
