package com.zaltatro.community.messagecenter;

import static org.robolectric.Shadows.shadowOf;
import static com.zaltatro.community.record.ui.RecordFragmentActivityTest.md5;
import static com.zaltatro.framework.download.DownloadServiceTest.reachBinder;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.zaltatro.community.db.dao.UserDao;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.messagecenter.notify.NotificationCounter;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.CommonUtils;
import com.zaltatro.framework.download.DownloadService;
import com.zaltatro.framework.player.MediaPlaybackService;
import com.zaltatro.framework.player.MusicUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.Store;

/**
 * The stand-in server where another user liked and replied to my topic and asked to follow me, and
 * me signed in on the device, with the app on top or behind the home screen.
 */
public class MessageScene {

	public final StandInServer server;
	public final Application app = RuntimeEnvironment.getApplication();
	public final Store.User me;
	public final Store.User other;
	public final Store.Event reply;

	public MessageScene() throws Exception {
		server = StandInServer.start();
		// one counter per app process, and here one process per test
		ReflectionHelpers.setStaticField(NotificationCounter.class, "instance", null);
		me = server.store.addUser("13800000001", "");
		other = server.store.addUser("13800000002", "");
		other.nickname = "小王";
		Store.Topic topic = server.store.addTopic(me.key, "", 8, "", 1);
		callAs(other, "like.put_user_message_like", "cur_user_key", other.key, "user_key", me.key,
				"message_key", topic.key, "like_type", "like_3");
		// a voice reply, uploaded under its md5; the shadow player takes its cache file as 3 s
		byte[] voice = new byte[4000];
		String hash = md5(voice);
		server.store.files.put(hash, voice);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CommonUtils.getTempMp3Path(hash)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		callAs(other, "reply.post_user_message_reply", "cur_user_key", other.key, "user_key", me.key,
				"message_key", topic.key, "voice_hash", hash, "voice_length", 3, "title", "");
		reply = server.store.events.get(server.store.events.size() - 1);
		callAs(other, "follow.follow_other", "from_user_key", other.key, "to_user_key", me.key);

		User user = UserHolder.getCurrentUser();
		user.setUserId(me.key);
		user.setEmail(server.store.newSession(me));
		user.setProvince("3");
		UserDao.getInstance().insertUser(user);
		reachBinder(app, DownloadService.class);
		reachBinder(app, MediaPlaybackService.class);
		MusicUtils.bindToService(app, null);
		setAppOnTop(true);
	}

	public void close() {
		StandInServer.stop();
		UserHolder.getCurrentUser().reset();
	}

	/** The task on top of the device: the app's own, or the home screen's. */
	public void setAppOnTop(boolean onTop) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = onTop ? new ComponentName(app, "x") : new ComponentName("home.screen", "x");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** Calls a server method as that user's own app would: params are name, value, name, value... */
	public void callAs(Store.User user, String method, Object... params) throws Exception {
		JSONObject values = new JSONObject();
		for (int i = 0; i < params.length; i += 2) {
			values.put((String) params[i], params[i + 1]);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.PORT
				+ "/jsonrpc").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("X-Session-Key", server.store.newSession(user));
		connection.setRequestProperty("X-User-Key", String.valueOf(user.key));
		OutputStream out = connection.getOutputStream();
		out.write(new JSONObject().put("method", method).put("params", values).put("id", 1).toString()
				.getBytes("UTF-8"));
		out.close();
		JSONObject answer = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		if (answer.has("error")) {
			throw new AssertionError(method + ": " + answer.get("error"));
		}
	}

	/** Background work runs on its own threads; the main looper and its clock run until the condition holds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		for (int i = 0; (i < 1000 || System.currentTimeMillis() < end) && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not met");
		}
	}
}
