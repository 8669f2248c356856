/*
 * Restores the fragment's window alpha whenever the popup this listener is attached to closes, by
 * any path.
 */
package com.zaltatro.community.mycenter;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
  final MyFragment fragment;

	PopupDismissListener(MyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDismiss() {
		fragment.restoreWindowAlpha();
	}
}
