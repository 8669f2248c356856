/*
 * Shows a short toast with the given text using the MultiPlayer's context; MultiPlayer posts it
 * through its handler.
 */
package com.zaltatro.framework.player;

import android.widget.Toast;

class ToastRunnable implements Runnable {
	final MultiPlayer multiPlayer;
	private final String message;

	ToastRunnable(MultiPlayer multiPlayer, String message) {
		this.multiPlayer = multiPlayer;
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(multiPlayer.context, message, Toast.LENGTH_SHORT).show();
	}
}
