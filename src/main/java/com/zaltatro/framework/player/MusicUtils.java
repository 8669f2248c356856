/*
 * Starts and binds the playback service and keeps the remote interface it returns in the shared
 * static `service`. It also wraps that interface in static calls. Each wrapper does nothing, or
 * returns false, null or -1, when no service is connected or the remote call throws. Callers must
 * call bindToService and wait for the connection callback before the other methods take effect.
 * Unbinding every token clears `service` again.
 */
package com.zaltatro.framework.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public class MusicUtils {

	/**
	 * Set by onServiceConnected and cleared on disconnect or when the last binding is removed;
	 * while it is null, every wrapper below is a no-op.
	 */
	public static MediaPlaybackService2 service = null;
	/**
	 * Maps each bind call's own ContextWrapper to its connection wrapper, so the token returned
	 * from that call is what finds the entry again.
	 */
	private static HashMap bindings = new HashMap();

	/**
	 * This method will attempt to bind to the Music service.
	 * 
	 * @param context
	 *            The Context to use
	 * @return A token for unbinding, or null if binding failed
	 */
	public static ServiceToken bindToService(Context context,
			ServiceConnection connection) {
		ContextWrapper contextWrapper = new ContextWrapper(context);
		// The service is started before binding, so it stays up beyond any single binding.
		contextWrapper.startService(new Intent(contextWrapper,
				MediaPlaybackService.class));
		ServiceConnectionWrapper connectionWrapper = new ServiceConnectionWrapper(
				connection);
		// Bind flags of 0 leave out auto-create, so the startService call above is what brings the
		// service into being.
		if (contextWrapper.bindService(new Intent()
				.setClass(contextWrapper, MediaPlaybackService.class),
				connectionWrapper, 0)) {
			bindings.put(contextWrapper, connectionWrapper);
			return new ServiceToken(contextWrapper);
		}
		Log.e("Music", "Failed to bind to service");
		return null;
	}

	/**
	 * Unbinds from the Music service.
	 * 
	 * @param token
	 *            The token returned when binding
	 */
	public static void unbindFromService(ServiceToken token) {
		if (token == null) {
			Log.e("MusicUtils", "Trying to unbind with null token");
			return;
		}
		ContextWrapper contextWrapper = token.context;
		// remove returns null for a token that was never registered or was already unbound, so a
		// second unbind only logs.
		ServiceConnectionWrapper binder = (ServiceConnectionWrapper) bindings
				.remove(contextWrapper);
		if (binder == null) {
			Log.e("MusicUtils", "Trying to unbind for unknown Context");
			return;
		}
		contextWrapper.unbindService(binder);
		// `service` is dropped only once no binding remains, because other bindings still share
		// it.
		if (bindings.isEmpty()) {
			service = null;
		}
	}

	public static class ServiceToken {
		ContextWrapper context;

		ServiceToken(ContextWrapper context) {
			this.context = context;
		}
	}

	private static class ServiceConnectionWrapper implements ServiceConnection {

		ServiceConnection connection;

		ServiceConnectionWrapper(ServiceConnection connection) {
			this.connection = connection;
		}

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder binder) {
			// All bindings share the one static field, so each connection overwrites it with the
			// latest binder.
			service = MediaPlaybackService2.Stub.asInterface(binder);
			if (connection != null) {
				connection.onServiceConnected(className, binder);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if (connection != null) {
				connection.onServiceDisconnected(className);
			}
			// The field is cleared after the caller's callback runs, so the callback can still see
			// the old interface.
			service = null;
		}
	}

	/**
	 * Plays a list of audio files. This is a convenience method.
	 * 
	 * @param list
	 *            The audios to play.
	 */
	public static void playAll(AudioFile[] list, int position) {
		// An unbound service is logged with the same "empty list" message as an empty list.
		if (list.length == 0 || service == null) {
			Log.d("MusicUtils", "attempt to play empty song list");
			return;
		}
		try {
			long audioId = service.getAudioId();
			int pos = service.getQueuePosition();
			// The call resumes instead of re-enqueuing only when position, current id and the
			// whole queue all match. For example, list [x, y] with position 1, while the service
			// sits at 1 playing y's id with an equal queue, resumes. Position -1 skips this check
			// and enqueues from 0.
			if (position != -1 && pos == position
					&& audioId == list[position].getId()
					&& Arrays.equals(list, service.getQueue())) {
				service.resume();
				return;
			} else {
				if (position < 0) {
					position = 0;
				}
				service.enqueue(list, position);
				return;
			}
		} catch (RemoteException e) {
			// A failed remote call is swallowed, so playback may simply not start.
			return;
		}
	}

	public static void play(AudioFile audiobook) {
		if (audiobook == null || service == null) {
			Log.d("MusicUtils", "attempt to play empty song list");
			return;
		}
		// A single file is played as a one-element list starting at index 0.
		playAll(new AudioFile[] { audiobook }, 0);
	}

	public static void resume() {
		if (service != null) {
			try {
				service.resume();
			} catch (RemoteException e) {
			}
		}
	}

	public static void pause() {
		if (service != null) {
			try {
				service.pause();
			} catch (RemoteException e) {
			}
		}
	}

	public static void stop() {
		if (service != null) {
			try {
				service.stop();
			} catch (RemoteException e) {
			}
		}
	}

	public static boolean isPlaying() {
		if (service != null) {
			try {
				return service.isPlaying();
			} catch (RemoteException e) {
				return false;
			}
		}
		return false;
	}

	public static void addListener(PlayStateListener listener) {
		if (service != null) {
			try {
				service.registerCallback(listener);
			} catch (RemoteException e) {
			}
		}
	}

	public static void removeListener(PlayStateListener listener) {
		if (service != null) {
			try {
				service.unregisterCallback(listener);
			} catch (RemoteException e) {
			}
		}
	}

	public static String getCurrentPath() {
		if (service != null) {
			try {
				return service.getCurrentPath();
			} catch (RemoteException e) {
			}
		}
		return null;
	}

	public static void next() {
		if (service != null) {
			try {
				// This clears the service's queue; no separate advance call is made.
				service.clearQueue();
			} catch (RemoteException e) {
			}
		}
	}

	public static boolean isPrepared() {
		if (service != null) {
			try {
				return service.isPrepared();
			} catch (RemoteException e) {
				return false;
			}
		}
		return false;
	}

	public static boolean isWaitingForDownload() {
		if (service != null) {
			try {
				return service.isWaitingForDownload();
			} catch (RemoteException e) {
				return false;
			}
		}
		return false;
	}

	public static boolean isPlayingPath(String path) {
		if (service != null) {
			String songPath;
			try {
				songPath = service.getCurrentPath();
				// The comparison ignores case, and an empty or null current path always gives
				// false.
				if (!TextUtils.isEmpty(songPath)
						&& songPath.equalsIgnoreCase(path)) {
					return true;
				}
			} catch (RemoteException e) {
			}
		}
		return false;
	}

	public static long getPosition() {
		if (service != null) {
			try {
				return service.getPosition();
			} catch (RemoteException e) {
			}
		}
		// -1 marks an unbound or failed call, which keeps it distinct from a real position of 0.
		return -1L;
	}

	public static long getDuration() {
		if (service != null) {
			try {
				return service.getDuration();
			} catch (RemoteException e) {
			}
		}
		return -1L;
	}

	private static StringBuilder formatBuilder = new StringBuilder();
	private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
	private static final Object[] formatArgs = new Object[5];

}
