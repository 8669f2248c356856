/*
 * Routes clicks on the title back image to BaseTitleFragment.onBackClicked, which by default
 * finishes the host activity.
 */
package com.zaltatro.framework.component.base;

import android.view.View;

class FragmentBackClickListener implements View.OnClickListener {
    final BaseTitleFragment fragment;

    FragmentBackClickListener(BaseTitleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onBackClicked();
    }
}
