/*
 * Plays voices served by a StandInServer through MusicUtils, which is bound to the
 * MediaPlaybackService and DownloadService binders. ShadowMediaPlayer is told each voice's
 * duration. voiceOnServer puts random bytes on the server under their md5 and registers the cache
 * path for that hash as playable audio. A Heard listener records one track's playback events. The
 * tests drive play, pause, resume, stop and queue advance, idling the main looper between steps
 * and comparing the recorded event sequence.
 */
package com.zaltatro.framework.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zaltatro.community.mycenter.MyFragmentTest.waitFor;
import static com.zaltatro.community.record.ui.RecordFragmentActivityTest.md5;
import static com.zaltatro.framework.download.DownloadServiceTest.reachBinder;

import android.app.Application;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.zaltatro.community.util.AudioRouteUtil;
import com.zaltatro.community.util.CommonUtils;
import com.zaltatro.community.views.VoiceView;
import com.zaltatro.framework.download.DownloadService;
import com.zaltatro.framework.download.DownloadServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import standin.StandInServer;

/**
 * Voices from the stand-in server play through MusicUtils and MediaPlaybackService.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest {

	private StandInServer server;
	private Application app;

	/** What a listener for one voice hears (progress once per run of it). */
	private static class Heard implements PlayStateListener {
		final String track;
		final List<String> events = new ArrayList<String>();

		Heard(String track) {
			this.track = track;
		}

		public IBinder asBinder() {
			return null;
		}

		public String getTrackName() {
			return track;
		}

		public void onStart() {
			events.add("start");
		}

		public void onProgress(long position, long duration) {
			// Consecutive progress calls collapse into one entry, so the event list does not
			// depend on how many ticks a run gets.
			if (events.isEmpty() || !"progress".equals(events.get(events.size() - 1))) {
				events.add("progress");
			}
		}

		public void onPause() {
			events.add("pause");
		}

		public void onResume() {
			events.add("resume");
		}

		public void onStop() {
			events.add("stop");
		}

		public void onComplete() {
			events.add("complete");
		}
	}

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		// External storage is reported as mounted before the services are bound.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		reachBinder(app, DownloadService.class);
		// Both services need their binders registered before binding; see reachBinder.
		reachBinder(app, MediaPlaybackService.class);
		DownloadServiceManager.bindDownloadService(app);
		MusicUtils.bindToService(app, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	/** A voice on the server; the shadow player treats its cache file as audio of that length. */
	private String voiceOnServer(int size, int durationMs) throws Exception {
		byte[] voice = new byte[size];
		// Seeding by size gives each voice different bytes, and so a different hash.
		new Random(size).nextBytes(voice);
		String hash = md5(voice);
		server.store.files.put(hash, voice);
		// Registers the path the voice is cached at, with its duration in ms and a preparation
		// delay of 0, so the shadow player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CommonUtils.getTempMp3Path(hash)),
				new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return hash;
	}

	@Test
	public void voicePlaysPausesResumesAndStops() throws Exception {
		String hash = voiceOnServer(40000, 3000);
		final Heard heard = new Heard(hash);
		VoiceView view = new VoiceView(app);
		MusicUtils.addListener(heard);

		AudioRouteUtil.toggleVoice(view, hash);
		// Download and preparation come before playback, so the test waits for the first progress
		// event.
		waitFor(() -> heard.events.contains("progress"));
		assertEquals(hash, MusicUtils.getCurrentPath());
		assertTrue(MusicUtils.isPlaying());

		MusicUtils.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MusicUtils.isPlaying());
		MusicUtils.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MusicUtils.isPlaying());

		// the same voice tapped again stops it
		AudioRouteUtil.toggleVoice(view, hash);
		// Idling the looper delivers the stop, after which the current path is cleared.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MusicUtils.isPlaying());
		assertNull(MusicUtils.getCurrentPath());
		// Pause and resume split the progress ticks into two entries, one before the pause and one
		// after the resume.
		assertEquals(Arrays.asList("start", "progress", "pause", "resume", "progress", "stop"), heard.events);
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> MediaPlaybackService.META_CHANGED.equals(i.getAction())));
	}

	@Test
	public void secondVoiceOfTheQueuePlaysAfterTheFirst() throws Exception {
		final String first = voiceOnServer(20000, 1000);
		final String second = voiceOnServer(30000, 1000);
		AudioFile a = new AudioFile();
		a.setPath(first);
		AudioFile b = new AudioFile();
		b.setPath(second);
		// The listener is keyed to the first voice, so it hears that voice's completion.
		final Heard heard = new Heard(first);
		MusicUtils.addListener(heard);

		MusicUtils.playAll(new AudioFile[] { a, b }, 0);
		waitFor(() -> MusicUtils.isPlaying());
		assertEquals(first, MusicUtils.getCurrentPath());

		// Each voice lasts 1000 ms, so advancing the main looper by 1100 ms carries playback past
		// the end of the first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		waitFor(() -> second.equals(MusicUtils.getCurrentPath()) && MusicUtils.isPlaying());
		assertEquals("complete", heard.events.get(heard.events.size() - 1));

		// past the last voice the queue is done
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// After the second voice ends the queue has no next entry, so nothing is current.
		assertNull(MusicUtils.getCurrentPath());
		assertFalse(MusicUtils.isPlaying());
	}
}
