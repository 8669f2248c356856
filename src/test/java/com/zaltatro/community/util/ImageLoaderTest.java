/*
 * Checks ImageLoader against a StandInServer holding one PNG. A missing bitmap is fetched in the
 * background and handed to the callback under its key. Once its file is written, it loads even
 * with the server stopped.
 */
package com.zaltatro.community.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zaltatro.community.mycenter.MyFragmentTest.waitFor;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

/** The pictures of every list: fetched once into their file, then served from the caches. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	@Test
	public void pictureIsDeliveredOnceUnderItsKeyAndThenCached() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 x 8 PNG is stored on the server under "cafe"; nothing is stored under "gone".
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.store.files.put("cafe", png.toByteArray());
		Application app = RuntimeEnvironment.getApplication();
		final Map<String, Bitmap> delivered = new HashMap<String, Bitmap>();
		ImageLoader.ImageLoadCallback callback = (bitmap, key) -> delivered.put(key, bitmap);
		String path = StoragePaths.trendDir + "cafe";
		ImageLoader loader = new ImageLoader();

		// Nothing is cached yet, so loadBitmap returns null and fetches in the background.
		assertNull(loader.loadBitmap(app, "cafe:0", "http://127.0.0.1:18080/image/cafe", path, callback));
		assertNull(loader.loadBitmap(app, "gone:1", "http://127.0.0.1:18080/image/gone",
				StoragePaths.trendDir + "gone", callback));
		waitFor(() -> !delivered.isEmpty());
		// The pause and idle let a late callback for "gone" arrive before the test asserts a
		// single delivery.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, delivered.size());
		assertNotNull(delivered.get("cafe:0"));
		assertTrue(new File(path).exists());
		// A failed fetch writes no file.
		assertFalse(new File(StoragePaths.trendDir + "gone").exists());

		// With the server stopped, a new key for the same path still returns a bitmap at once,
		// from the caches.
		StandInServer.stop();
		assertNotNull(loader.loadBitmap(app, "cafe:2", "http://127.0.0.1:18080/image/cafe", path, callback));
	}
}
