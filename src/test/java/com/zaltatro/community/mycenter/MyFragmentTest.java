package com.zaltatro.community.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zaltatro.community.user.fragment.LoginFragmentTest.shown;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.user.attention.AttentionActivity;
import com.zaltatro.community.user.fans.FansActivity;
import com.zaltatro.community.user.fragment.UserInfoFragment;
import com.zaltatro.framework.imagecrop.ImageCropUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

/** The user centre, one's own and another user's, and following from it. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

	private StandInServer server;
	private Store.User me, other;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		me = server.store.addUser("13800138000", "");
		me.nickname = "小明";
		me.sex = "m";
		other = server.store.addUser("13800138001", "");
		other.nickname = "小红";
		other.sex = "f";
		signIn(me);
	}

	@After
	public void tearDown() {
		StandInServer.stop();
		UserHolder.getCurrentUser().reset();
	}

	/**
	 * The session key from the store is kept in the current user's email field, as MessageScene
	 * does too; switching accounts only means calling this again.
	 */
	private void signIn(Store.User account) {
		User user = UserHolder.getCurrentUser();
		user.setUserId(account.key);
		user.setUserName(account.nickname);
		user.setEmail(server.store.newSession(account));
	}

	/**
	 * Checks every 20 ms and runs the main looper each time so posted results reach the views;
	 * once 30 s pass, the final call is asserted true, so a condition that never holds fails the
	 * test instead of hanging.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !done.call();) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(true, done.call());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** One's own centre (tab "my") shows one's counts from the server and one's own topics. */
	@Test
	public void ownCentreShowsProfileAndOwnTopics() throws Exception {
		// Two topics are mine and one is the other user's, and the other user follows me, so my
		// centre should count 2 topics, 1 fan and 0 followed.
		server.store.addTopic(me.key, "v1", 3, "i1", 1);
		server.store.addTopic(me.key, "v2", 4, "i2", 1);
		server.store.addTopic(other.key, "v3", 5, "i3", 1);
		server.store.addFollow(other.key, me.key);

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.voiceListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter count includes header and footer views, so only my 2 topics may be
				// in it; the other user's topic must be left out.
				return main.findViewById(R.id.my_voiceNum) != null
						&& "2 条说说".equals(text(main, R.id.my_voiceNum))
						&& list.getAdapter().getCount() == 2 + list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		assertEquals("1 粉丝", text(main, R.id.my_fans));
		assertEquals("0 关注", text(main, R.id.my_focus));
	}

	/** On the first visit to one's own centre without topics the guide opens, and only then. */
	@Test
	public void emptyOwnCentreShowsTheGuideOnce() throws Exception {
		// Marks the guide as not yet seen, so the empty centre should open it exactly once.
		MessagePreferences.getPreferences().setGuideMy(false);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.voiceListEmpty).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(1, startedGuides(main));

		// Reloading the still-empty centre must not open the guide again; the sleep gives the
		// reload's background work time before the looper is run.
		main.findViewById(R.id.btn_load).performClick();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, startedGuides(main));
	}

	/**
	 * Drains the queue of started activities and counts the guide starts among them, so a later
	 * call sees only activities started since this one.
	 */
	private static int startedGuides(Activity activity) {
		int guides = 0;
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;) {
			if (GuideMyActivity.class.getName().equals(started.getComponent().getClassName())) {
				guides++;
			}
		}
		return guides;
	}

	/** The head in one's centre opens the big picture, and a tap on it closes it. */
	@Test
	public void headOpensTheBigPictureAndATapClosesIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the profile the centre loads names the same head
		me.logoImageHash = "avatar";
		UserHolder.getCurrentUser().setHeadUrl("avatar");
		// A 40 by 20 head tells the saved avatar apart from the square default head in the check
		// below.
		ImageCropUtils.saveBitmap(UserInfoFragment.userDirPath + "avatar",
				Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.my_userHead) != null;
			}
		});
		main.findViewById(R.id.my_userHead).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		BigUserImageActivity big = Robolectric.buildActivity(BigUserImageActivity.class, open).setup().get();
		View picture = big.findViewById(R.id.userbigpic);
		// the avatar, twice as wide as high, not the square default head
		Bitmap shown = ((BitmapDrawable) ((ImageView) picture).getDrawable()).getBitmap();
		assertEquals(shown.getWidth(), 2 * shown.getHeight());

		// A down and an up at the same point 50 ms apart make a tap on the picture.
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(big.isFinishing());
	}

	/** A cropped head leaves the centre's header picture drawable. */
	@Test
	public void cropResultKeepsTheHeaderPicture() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.userInfoLayout) != null;
			}
		});
		// The crop result is handed straight to the MyFragment on screen, carrying a 40 by 40
		// bitmap in its data extra.
		shown(main, MyFragment.class).onActivityResult(13, Activity.RESULT_OK, new Intent("inline-data")
				.putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		ImageView header = (ImageView) ((ViewGroup) main.findViewById(R.id.userInfoLayout)).getChildAt(0);
		assertFalse(((BitmapDrawable) header.getDrawable()).getBitmap().isRecycled());
	}

	/**
	 * Another user's centre: following them puts them in one's following list and one in their
	 * fans list; unfollowing takes the relation away again.
	 */
	@Test
	public void followAndUnfollowAnotherUser() throws Exception {
		// The topic passed in the topic_key extra carries the other user's key in its timeStamp
		// field and their nickname in its content.
		Topic topic = new Topic();
		topic.setTimeStamp(other.key);
		topic.setContent(other.nickname);
		Intent intent = new Intent().putExtra("topic_key", (Parcelable) topic);
		// other users' pages open from within the main screen
		Robolectric.buildActivity(MainActivity.class).setup();
		final UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.my_focus_btn) != null
						&& page.findViewById(R.id.my_focus_btn).getVisibility() == View.VISIBLE;
			}
		});

		page.findViewById(R.id.my_focus_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.my_unfocus_btn).getVisibility() == View.VISIBLE;
			}
		});
		// The server now holds a follow from me to the other user.
		assertNotNull(server.store.findFollow(me.key, other.key));

		AttentionActivity following = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		assertEquals("小红", firstName(following));

		// Signing in as the other user makes the fans list show their fans, which should be me.
		signIn(other);
		FansActivity fans = Robolectric.buildActivity(FansActivity.class).setup().get();
		assertEquals("小明", firstName(fans));

		// Back as me, so the unfollow is sent with my session.
		signIn(me);
		page.findViewById(R.id.my_unfocus_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.my_focus_btn).getVisibility() == View.VISIBLE;
			}
		});
		assertNull(server.store.findFollow(me.key, other.key));
	}

	/** The name in the first row of a following or fans list, once it has loaded. */
	public static String firstName(final Activity activity) throws Exception {
		// Waits until at least one row with a user name has been laid out, then reads the first
		// such name in the activity.
		final ListView list = (ListView) activity.findViewById(R.id.a_f_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.user_name) != null;
			}
		});
		return text(activity, R.id.user_name);
	}
}
