/*
 * Runs DownloadServiceManager against the download service's own binder and a StandInServer that
 * serves the bytes in store.files under /voice/ plus their key. Heard collects a job's state
 * changes and releases a latch when the job stops, finishes or fails, so tests block on last() or
 * ended instead of sleeping. One test cancels a job on its first downloading state, then starts it
 * again to show that the second job continues from the saved length. The other test asks for a key
 * the server lacks.
 */
package com.zaltatro.framework.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.download.DownloadEventAdapter;
import com.zaltatro.download.DownloadItem;
import com.zaltatro.download.DownloadJob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The download service fetches files from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private static final String VOICE_URL = "http://127.0.0.1:" + StandInServer.PORT + "/voice/";

	private StandInServer server;
	private File saveFile;

	/** What a job's listener hears, until the job ends. */
	private static class Heard extends DownloadEventAdapter {
		/**
		 * A copy-on-write list and volatile fields, since callbacks may come from a thread other
		 * than the one reading them in the test.
		 */
		final List<Integer> states = new CopyOnWriteArrayList<Integer>();
		final CountDownLatch ended = new CountDownLatch(1);
		volatile int error;
		volatile long startedAt = -1;

		@Override
		public void onStateChanged(DownloadItem item, int state) {
			states.add(state);
			if (state == DownloadJob.STATE_STARTED) {
				// Records the bytes already read when a job starts; for a resumed job this should
				// equal what the cancelled one saved.
				startedAt = item.getHaveRead();
			}
			if (state == DownloadJob.STATE_STOPPED || state == DownloadJob.STATE_FINISHED) {
				ended.countDown();
			}
		}

		@Override
		public void onError(DownloadItem item, int errorCode) {
			error = errorCode;
			ended.countDown();
		}

		int last() throws InterruptedException {
			// Fails the test if the job has not ended within 10 s, rather than reading a
			// half-filled list.
			assertTrue(ended.await(10, TimeUnit.SECONDS));
			return states.get(states.size() - 1);
		}
	}

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		saveFile = new File(app.getCacheDir(), "download/voice.mp3");
		// The binder is registered before binding so that the bind call receives it; idling the
		// main looper then delivers the connection.
		reachBinder(app, DownloadService.class);
		DownloadServiceManager.bindDownloadService(app);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** bindService reaches the service's own binder, as on a device. */
	public static void reachBinder(Application app, Class<? extends Service> service) {
		Intent intent = new Intent(app, service);
		// Maps the service's intent to the binder that a freshly created instance returns from
		// onBind, so bindService connects to it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
				Robolectric.buildService(service).create().get().onBind(intent));
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	@Test
	public void fetchesWithProgressAndResumesAfterACancel() throws Exception {
		byte[] voice = new byte[300000];
		// A fixed seed gives the same 300000 bytes on each run.
		new Random(1).nextBytes(voice);
		final String url = VOICE_URL + "abc123";
		server.store.files.put("abc123", voice);

		Heard cancelled = new Heard() {
			@Override
			public void onStateChanged(DownloadItem item, int state) {
				super.onStateChanged(item, state);
				if (state == DownloadJob.STATE_DOWNLOADING) {
					// Removing the task on its first downloading state stops it part way and
					// leaves a partial file.
					DownloadServiceManager.removeTask(url);
				}
			}
		};
		assertTrue(DownloadServiceManager.download(url, saveFile.getPath(), cancelled));
		assertEquals(DownloadJob.STATE_STOPPED, cancelled.last());
		assertFalse(DownloadServiceManager.isTaskRunning(url));
		long saved = saveFile.length();
		assertTrue(saved > 0 && saved < voice.length);

		Heard resumed = new Heard();
		DownloadServiceManager.download(url, saveFile.getPath(), resumed);
		assertEquals(DownloadJob.STATE_FINISHED, resumed.last());
		// The resumed job starts at the saved file length, not at zero.
		assertEquals(saved, resumed.startedAt);
		assertTrue(resumed.states.contains(DownloadJob.STATE_DOWNLOADING));
		assertArrayEquals(voice, Files.readAllBytes(saveFile.toPath()));
		DownloadItem row = DownloadDbHelper.getInstance().getTaskByKey(url);
		// The database row ends with the full length read and the finished state.
		assertEquals(voice.length, row.getHaveRead());
		assertEquals(DownloadJob.STATE_FINISHED, row.getState());
	}

	@Test
	public void missingFileEndsInAnError() throws Exception {
		Heard heard = new Heard();
		DownloadServiceManager.download(VOICE_URL + "nothere", saveFile.getPath(), heard);
		assertTrue(heard.ended.await(10, TimeUnit.SECONDS));
		assertEquals(DownloadJob.ERROR_FILE_NOT_FOUND, heard.error);
		assertFalse(heard.states.contains(DownloadJob.STATE_FINISHED));
		assertFalse(DownloadServiceManager.isTaskRunning(VOICE_URL + "nothere"));
	}
}
