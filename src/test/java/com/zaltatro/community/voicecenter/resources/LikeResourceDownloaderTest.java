/*
 * Puts a like-sticker zip in the server store, runs LikeResourceDownloader twice and checks the
 * unpacked result. ResourceFileCopier unpacks the zip, MessagePreferences keeps the pack version,
 * and LikeResourceManager then lists the stickers by group. The second download must leave no zip
 * and the same version.
 */
package com.zaltatro.community.voicecenter.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.widget.ImageView;

import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/** The like-sticker pack, fetched by ETag and unpacked as the next start does. */
@RunWith(RobolectricTestRunner.class)
public class LikeResourceDownloaderTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// Registers 1000 total, free and available blocks for the data directory, so StatFs
		// queries on it during the download return these counts.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	@Test
	public void newPackIsFetchedOnceAndItsStickersAreOffered() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The pack holds like_info.txt, with one group "1" listing types 12 then 11, and the
		// picture 11.png for type 11.
		server.store.likePack = zip("like_info.txt", "[{\"1\":[{\"type\":\"12\",\"md5\":\"a\"},{\"type\":\"11\",\"md5\":\"b\"}]}]",
				"11.png", "sticker");

		new LikeResourceDownloader(app).download();
		// Unpacking the saved zip into the facial directory must succeed before the manager can
		// read like_info.txt.
		assertTrue(new ResourceFileCopier(app).copyFile(StoragePaths.getFacialZipPath(app), StoragePaths.getFacialDir(app)));
		String version = MessagePreferences.getPreferences().getFacialSourceVersion();
		assertFalse(version.isEmpty());
		LikeResourceManager.getInstance().loadResourceInfos(app);
		// Group 1 lists type 11 before type 12, the reverse of their order in like_info.txt.
		List stickers = (List) LikeResourceManager.getInstance().getResourcesByType().get(1);
		assertEquals("11", ((ResourceInfo) stickers.get(0)).getType());
		assertEquals("12", ((ResourceInfo) stickers.get(1)).getType());
		// the like popup, topic page and feed rows show an unpacked sticker from its picture
		assertTrue(AppUtils.setLikeImage(app, new ImageView(app), "11"));

		// the same pack again: the server answers "not modified" and nothing is saved
		new LikeResourceDownloader(app).download();
		// After an unchanged answer, no zip is left to unpack and the version stays as it was.
		assertFalse(new File(StoragePaths.getFacialZipPath(app)).exists());
		assertEquals(version, MessagePreferences.getPreferences().getFacialSourceVersion());
	}

	/**
	 * Builds a zip in memory from name, text pairs; an odd count of arguments throws
	 * ArrayIndexOutOfBoundsException on the missing text.
	 */
	private static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
			zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
		}
		// Closing writes the zip's central directory, so the bytes are read only after it.
		zip.close();
		return bytes.toByteArray();
	}
}
