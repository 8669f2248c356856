/*
 * Routes clicks on the title button to BaseTitleFragment.onButtonClicked, an empty hook that
 * subclasses override to act.
 */
package com.zaltatro.framework.component.base;

import android.view.View;

class FragmentButtonClickListener implements View.OnClickListener {
    final BaseTitleFragment fragment;

    FragmentButtonClickListener(BaseTitleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onButtonClicked();
    }
}
