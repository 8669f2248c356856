/*
 * Menu item handler that runs MainActivity.shouldStopPlayer and returns true, so the click counts
 * as handled.
 */
package com.zaltatro.community.main;

import android.view.MenuItem;

class ExitMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity outerActivity;

    ExitMenuItemClickListener(MainActivity outerActivity) {
        this.outerActivity = outerActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        outerActivity.shouldStopPlayer();
        return true;
    }
}
