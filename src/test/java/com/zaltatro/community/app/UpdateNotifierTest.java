/*
 * Exercises the app-update flow against a server from StandInServer. Each test publishes a release
 * into the server's store, then triggers a check from the settings list or at EntryActivity
 * launch. It then waits with MyFragmentTest.waitFor for the toast, dialog, notification, install
 * intent or download state it expects. setUp binds the real DownloadService so the APK download
 * actually runs. setUp and tearDown both reset the UpdateNotifier and MessagePreferences
 * singletons so no state crosses tests.
 */
package com.zaltatro.community.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zaltatro.community.mycenter.MyFragmentTest.waitFor;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.setting.SettingFragmentActivity;
import com.zaltatro.community.splash.EntryActivity;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.download.DownloadItem;
import com.zaltatro.download.DownloadJob;
import com.zaltatro.framework.download.DownloadDbHelper;
import com.zaltatro.framework.download.DownloadService;
import com.zaltatro.framework.download.DownloadServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

/** The app update, checked from the settings screen and at launch against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotifierTest {

	private StandInServer server;
	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the update state and the prompt settings are singletons: each test starts them on its own app
		ReflectionHelpers.setStaticField(UpdateNotifier.class, "instance", null);
		ReflectionHelpers.setStaticField(MessagePreferences.class, "instance", null);
		// Hands the created DownloadService's binder to Robolectric for this component, so the
		// bind below gets a working binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				Robolectric.buildService(DownloadService.class).create().get().onBind(null));
		DownloadServiceManager.bindDownloadService(app);
		// Idling the main looper delivers the service connection before any test body runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
		ReflectionHelpers.setStaticField(UpdateNotifier.class, "instance", null);
		ReflectionHelpers.setStaticField(MessagePreferences.class, "instance", null);
	}

	/**
	 * Makes this release the server's latest, deriving its name and title from versionCode (4
	 * gives 1.4). The 200000-byte APK is filled by a Random seeded with versionCode, so the
	 * downloaded file can be compared byte for byte.
	 */
	private Store.Release publish(int versionCode, boolean mustUpdate) {
		Store.Release release = new Store.Release();
		release.versionCode = versionCode;
		release.versionName = "1." + versionCode;
		release.title = "新版本 1." + versionCode;
		release.info = "更快更稳定";
		release.mustUpdate = mustUpdate;
		release.apk = new byte[200000];
		new Random(versionCode).nextBytes(release.apk);
		server.store.latestRelease = release;
		return release;
	}

	/**
	 * Matches only a showing latest dialog whose title view reads the given text, so an older or
	 * dismissed dialog does not end the wait.
	 */
	private static Callable<Boolean> dialogTitled(final String title) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && title.equals(
						((TextView) dialog.findViewById(R.id.common_dialog_title_text)).getText().toString());
			}
		};
	}

	/** Taps "check for update" in the settings list. */
	private void checkFromSettings() {
		// setup runs the activity through resume, so its list is laid out before the click.
		SettingFragmentActivity settings = Robolectric.buildActivity(SettingFragmentActivity.class).setup().get();
		((ListView) settings.findViewById(R.id.setting_list)).performItemClick(null, 2, 2);
	}

	@Test
	public void checkWithNoNewVersionSaysSo() throws Exception {
		// No release is published here, and the expected outcome is the no-update toast rather
		// than a dialog.
		checkFromSettings();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "当前为最新版本，无需更新".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The dialog offers a newer version; accepting it downloads the APK with a notification and asks to install it. */
	@Test
	public void newVersionIsOfferedDownloadedAndInstalled() throws Exception {
		Store.Release release = publish(2, false);
		checkFromSettings();
		waitFor(dialogTitled(release.title));
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn_ok).performClick();

		// The progress notification must exist right after the click, with no wait, and its
		// content intent must open CancelUpdateActivity.
		Notification progress = shadowOf(notifications).getNotification(1238801);
		assertEquals(R.layout.notification_item, progress.contentView.getLayoutId());
		assertEquals(CancelUpdateActivity.class.getName(),
				shadowOf(progress.contentIntent).getSavedIntent().getComponent().getClassName());
		// The install intent comes only when the download ends. Then the file is compared with the
		// published APK, and the notification with id 1238801 must carry the completion ticker.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(release.apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals("新版说吧下载完成", shadowOf(notifications).getNotification(1238801).tickerText);
	}

	/** Cancelling from the notification removes it and stops the download before the install. */
	@Test
	public void cancelFromNotificationStopsDownload() throws Exception {
		Store.Release release = publish(3, false);
		checkFromSettings();
		waitFor(dialogTitled(release.title));
		// the server holds the APK until the cancel is done
		synchronized (server.store) {
			// Clicking, tapping the notification and confirming the cancel all happen inside the
			// lock, so none of it can race the end of the download.
			ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn_ok).performClick();
			Intent tapped = shadowOf(shadowOf(notifications).getNotification(1238801).contentIntent).getSavedIntent();
			CancelUpdateActivity cancel = Robolectric.buildActivity(CancelUpdateActivity.class, tapped).setup().get();
			cancel.findViewById(R.id.common_dialog_btn_ok).performClick();
			// Confirming the cancel closes the activity and removes the notification at once.
			assertTrue(cancel.isFinishing());
			assertNull(shadowOf(notifications).getNotification(1238801));
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The update download's task is looked up in the download database under
				// AppUtils.getSharedValue().
				DownloadItem task = DownloadDbHelper.getInstance().getTaskByKey(AppUtils.getSharedValue());
				return task != null && task.getState() == DownloadJob.STATE_STOPPED;
			}
		});
		// A stopped download must start no install, and its file on disk must be shorter than the
		// APK, so it was cut off partway.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(new File(DownloadDbHelper.getInstance().getTaskByKey(AppUtils.getSharedValue()).getFilePath())
				.length() < release.apk.length);
	}

	/** A forced update found at launch holds the app at the update dialog: declining it closes the app. */
	@Test
	public void forcedUpdateHoldsAppAtDialog() throws Exception {
		Store.Release release = publish(4, true);
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		waitFor(dialogTitled(release.title));
		// Declining a forced update at launch finishes the entry activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn_cancel).performClick();
		assertTrue(entry.isFinishing());
	}

	/**
	 * A forced update already offered ("update now" turns the launch prompt off) is found again by
	 * the network check at the next launch, and its dialog shows on the UI thread.
	 */
	@Test
	public void forcedUpdateOfferedBeforeShowsItsDialogOnTheUiThread() throws Exception {
		Store.Release release = publish(5, true);
		MessagePreferences prefs = MessagePreferences.getPreferences();
		// These three settings put the preferences in the state that tapping update now for
		// version 5 leaves behind.
		prefs.setBackupVersion(AppUtils.getVersionCode(app));
		prefs.setNewVersionCode(5);
		prefs.setCheckUpdateLaunch(false);
		Robolectric.buildActivity(EntryActivity.class).setup();
		waitFor(dialogTitled(release.title));
		// The dialog's view handler runs on the main looper only if the dialog was built on the UI
		// thread and not on the thread that did the network check.
		assertEquals(Looper.getMainLooper(),
				ShadowDialog.getLatestDialog().getWindow().getDecorView().getHandler().getLooper());
	}
}
