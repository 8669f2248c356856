package com.zaltatro.community.voicecenter.voiceinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.user.UserHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Store;

/** J18: reporting a topic. */
@RunWith(RobolectricTestRunner.class)
public class ReportFragmentActivityTest {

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

	/** An empty report is refused on the phone; a written one reaches the server and the screen closes. */
	@Test
	public void emptyReportIsRefusedAndAWrittenOneIsSent() throws Exception {
		Store.User account = server.store.addUser("13800138000", "");
		User user = UserHolder.getCurrentUser();
		user.setUserId(account.key);
		user.setEmail(server.store.newSession(account));
		ReportFragmentActivity activity = Robolectric.buildActivity(ReportFragmentActivity.class).setup().get();
		EditText text = (EditText) activity.findViewById(R.id.suggestion_message);
		((EditText) activity.findViewById(R.id.connect_way)).setText("13800138000");

		text.setText("   ");
		activity.findViewById(R.id.common_title_btn).performClick();
		assertEquals("您还未输入举报内容哦!", ShadowToast.getTextOfLatestToast());

		text.setText("不良内容");
		activity.findViewById(R.id.common_title_btn).performClick();
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals(1, server.store.feedbacks.size());
		assertArrayEquals(new String[] {String.valueOf(account.key), "13800138000", "不良内容"},
				server.store.feedbacks.get(0));
		assertEquals("举报成功，感谢您的支持!", ShadowToast.getTextOfLatestToast());
	}
}
