/*
 * Changes the password of a locally signed-in account. The test opens the profile page from row 0
 * of the settings list, then the password page from the profile page. It submits a wrong old
 * password and expects an error with the stored hash unchanged. It then submits the right one and
 * expects the success dialog and the store holding the hash of the new password.
 */
package com.zaltatro.community.user.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.zaltatro.community.user.fragment.LoginFragmentTest.shown;
import static com.zaltatro.community.user.fragment.LoginFragmentTest.type;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.setting.SettingFragmentActivity;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

/**
 * Changing the password while logged in: settings, the profile page, then the password page.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordFragmentTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
		UserHolder.getCurrentUser().reset();
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		final Store.User account = server.store.addUser("13800138000", CommonUtils.md5Hex("abc123"));
		User user = UserHolder.getCurrentUser();
		user.setUserId(account.key);
		user.setEmail(server.store.newSession(account));
		user.setProvince("3");
		user.setUserName("小明");
		user.setNickname("m");
		// The settings activity is built only after the current user is filled, since the pages it
		// opens read that user.
		final SettingFragmentActivity settings = Robolectric.buildActivity(SettingFragmentActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.setting_list);
		// Passes the first child view as the clicked row for position 0, the profile entry.
		list.performItemClick(list.getChildAt(0), 0, 0);
		LoginFragmentTest.waitFor("the profile page", new Callable<Boolean>() {
			public Boolean call() {
				return shown(settings, UserInfoFragment.class) != null;
			}
		});
		shown(settings, UserInfoFragment.class).getView().findViewById(R.id.modifyPswL).performClick();
		// One idle is enough here because opening the password page is a local fragment change
		// with no server round trip.
		shadowOf(Looper.getMainLooper()).idle();
		final Fragment page = shown(settings, ModifyPasswordFragment.class);

		// Off by one character from the stored "abc123".
		type(page, R.id.oldpsw, "abc124");
		type(page, R.id.newpsw, "def456");
		page.getView().findViewById(R.id.common_title_btn).performClick();
		final TextView tips = (TextView) page.getView().findViewById(R.id.errTips);
		LoginFragmentTest.waitFor("the error", new Callable<Boolean>() {
			public Boolean call() {
				return tips.getText().toString().equals("旧密码不匹配，请重新输入");
			}
		});
		// The failed attempt must leave the stored hash unchanged.
		assertEquals(CommonUtils.md5Hex("abc123"), account.password);

		// Only the old password is retyped, because the new-password field still holds "def456".
		type(page, R.id.oldpsw, "abc123");
		page.getView().findViewById(R.id.common_title_btn).performClick();
		LoginFragmentTest.waitFor("the done dialog", LoginFragmentTest.dialogSays("用户密码修改成功！"));
		assertEquals(CommonUtils.md5Hex("def456"), account.password);
	}
}
