/*
 * Drives the profile screens under Robolectric against a StandInServer started for each test, then
 * checks the result in three places: the server's stored account, the shared current User and that
 * user's database row. setUp pairs the current user with a new account and session. tearDown stops
 * the server and resets that user, so each test starts from the same state. Two tests go through
 * the entry flow that asks for a missing profile. The third goes through settings, a gallery pick
 * and CropImage to a new avatar.
 */
package com.zaltatro.community.user.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.UserDao;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.mycenter.MyFragmentTest;
import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.setting.SettingFragmentActivity;
import com.zaltatro.community.splash.EntryActivity;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.Md5Calculator;
import com.zaltatro.framework.imagecrop.CropImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.StandInServer;
import standin.Store;

/** Completing and editing one's profile, with a new avatar. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest {

	private StandInServer server;
	/**
	 * The server-side account that the app's requests change; the tests read its fields directly.
	 */
	private Store.User account;
	private User user;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A user is registered in the server store; its key and a fresh session are copied into
		// the current user below.
		account = server.store.addUser("13800138000", "");
		user = UserHolder.getCurrentUser();
		user.setUserId(account.key);
		// The session string from newSession is kept in the user's email field.
		user.setEmail(server.store.newSession(account));
		user.setLevel(1);
		user.setProvince("3");
	}

	@After
	public void tearDown() {
		StandInServer.stop();
		// Resetting the shared current user keeps one test's identity and profile from carrying
		// into the next.
		UserHolder.getCurrentUser().reset();
	}

	/** The app starts with a session whose profile is still empty, so it asks for the profile. */
	private EntryActivity openProfileToComplete() throws Exception {
		// The token holds a time one day ahead: now plus 24 * 3600 * 1000 = 86,400,000 ms.
		user.setToken(String.valueOf(System.currentTimeMillis() + 24 * 3600 * 1000L));
		UserDao.getInstance().insertUser(user);
		MessagePreferences.getPreferences().setBackupVersion(AppUtils.getVersionCode(RuntimeEnvironment.getApplication()));
		final EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		// Polls until the nickname field exists, which is when the profile form has been shown.
		MyFragmentTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return entry.findViewById(R.id.userNickName) != null;
			}
		});
		return entry;
	}

	/** The nickname and sex chosen are saved on the server, in the signed-in user and in its row. */
	@Test
	public void completedProfileIsSaved() throws Exception {
		final EntryActivity entry = openProfileToComplete();
		((EditText) entry.findViewById(R.id.userNickName)).setText("小红");
		((RadioButton) entry.findViewById(R.id.girl)).setChecked(true);
		((EditText) entry.findViewById(R.id.userAge)).setText("20");
		// The title button submits the form; the activity finishes only after the save has gone
		// through, which the wait below relies on.
		entry.findViewById(R.id.common_title_btn).performClick();

		MyFragmentTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return entry.isFinishing();
			}
		});
		// Sex is sent as a one-letter code: the girl button gives "f".
		assertEquals("小红", account.nickname);
		assertEquals("f", account.sex);
		assertEquals("20", account.age);
		assertEquals("小红", user.getUserName());
		// The entity keeps the name in userName and the sex code in nickname, as these checks read
		// them.
		assertEquals("f", user.getNickname());
		// queryUser with two null arguments returns the stored row that the save rewrote.
		User row = UserDao.getInstance().queryUser(null, null);
		assertEquals("小红", row.getUserName());
		assertEquals("f", row.getNickname());
	}

	/** Without a nickname, or without a sex, nothing is sent. */
	@Test
	public void emptyNicknameOrNoSexIsRefused() throws Exception {
		EntryActivity entry = openProfileToComplete();
		((EditText) entry.findViewById(R.id.userNickName)).setText("小明");
		entry.findViewById(R.id.common_title_btn).performClick();
		// Idling the main looper lets the posted toast appear before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("必须选择性别", ShadowToast.getTextOfLatestToast());

		((RadioButton) entry.findViewById(R.id.boy)).setChecked(true);
		((EditText) entry.findViewById(R.id.userNickName)).setText("  ");
		entry.findViewById(R.id.common_title_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

		// The pause and a further idle give any request sent despite the refusals time to land, so
		// the still-empty nickname on both sides shows that none was sent.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", account.nickname);
		assertEquals("", user.getUserName());
	}

	/** A picture from the gallery is cropped, uploaded and saved as the avatar. */
	@Test
	public void pickedPictureIsCroppedAndUploadedAsTheAvatar() throws Exception {
		// The account and user start with a complete profile; only the avatar changes in this
		// test.
		account.nickname = "小明";
		account.sex = "m";
		user.setUserName("小明");
		user.setNickname("m");
		UserDao.getInstance().insertUser(user);
		File picture = File.createTempFile("picked", ".png");
		// A 600 x 450 PNG in a temp file serves as the picked picture.
		ImageIO.write(new BufferedImage(600, 450, BufferedImage.TYPE_INT_RGB), "png", picture);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "gallery";
		gallery.activityInfo.name = "Gallery";
		// Registering a resolver for the GET_CONTENT image intent lets the package manager find a
		// gallery to handle the pick.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, gallery);

		SettingFragmentActivity settings = Robolectric.buildActivity(SettingFragmentActivity.class).setup().get();
		((ListView) settings.findViewById(R.id.setting_list)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		View page = settings.getSupportFragmentManager().findFragmentById(R.id.SettingLayout).getView();
		page.findViewById(R.id.userIcon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The avatar tap opens a popup menu; its library item starts the pick.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_FromLib).performClick();

		ShadowActivity host = shadowOf(settings);
		Intent picked = host.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picked.getAction());
		// Answering the pick with the temp file's URI makes the page start the crop activity next.
		host.receiveResult(picked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = host.getNextStartedActivityForResult().intent;
		// CropImage runs with the page's own crop intent, and its save returns the crop in the
		// "data" extra.
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		cropper.findViewById(R.id.crop_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		Bitmap cropped = shadowOf(cropper).getResultIntent().getParcelableExtra("data");
		// From the 600 x 450 picture, the crop comes back 400 x 400.
		assertEquals(400, cropped.getWidth());
		assertEquals(400, cropped.getHeight());
		host.receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		// The MD5 of the temp image written from the crop is taken before saving, because the app
		// names the stored avatar by that hash.
		final String hash = Md5Calculator.getInstance().digestFile(new File(UserInfoFragment.userTempImagePath));

		page.findViewById(R.id.common_title_btn).performClick();
		// the change_head broadcast comes last, once the avatar is stored
		MyFragmentTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
				return !sent.isEmpty() && "com.zaltatro.community.change_head".equals(sent.get(sent.size() - 1).getAction());
			}
		});
		// The same hash appears as the user's head URL, as the file name under userDirPath, as the
		// account's logo hash and as a key in the server's files.
		assertEquals(hash, user.getHeadUrl());
		assertTrue(new File(UserInfoFragment.userDirPath + hash).exists());
		assertEquals(hash, account.logoImageHash);
		assertTrue(server.store.files.containsKey(hash));
	}
}
