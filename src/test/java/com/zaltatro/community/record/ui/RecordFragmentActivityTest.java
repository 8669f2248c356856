package com.zaltatro.community.record.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zaltatro.community.mycenter.MyFragmentTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.TopicDao;
import com.zaltatro.community.db.dao.UserDao;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.record.entity.RecordSettings;
import com.zaltatro.community.record.resource.ImageDownloader;
import com.zaltatro.community.record.resource.TempFileCleaner;
import com.zaltatro.community.record.util.TopicSendManager;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.CommonUtils;
import com.zaltatro.community.util.FileUtils;
import com.zaltatro.community.util.StorageDirs;
import com.zaltatro.community.util.StoragePaths;
import com.zaltatro.framework.location.BaiduLocationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Mic mic = new Mic();
    private StandInServer server;
    private Store.User me;

    /** The host's microphone: a 440 Hz tone; once it has given `limit` samples it waits to be let go. */
    public static class Mic implements ShadowAudioRecord.AudioRecordSource {
        volatile int limit;
        public final CountDownLatch hold = new CountDownLatch(1);
        final AtomicInteger given = new AtomicInteger();

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            if (given.get() >= limit) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    return 0;
                }
            }
            for (int n = 0; n < size; n++) {
                buffer[offset + n] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (given.get() + n) / 8000));
            }
            given.addAndGet(size);
            return size;
        }

        /** Holds the record button while the microphone gives that many samples, then lets it go. */
        public void press(View button, int samples) throws Exception {
            limit = given.get() + samples;
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
            waitFor(() -> given.get() >= limit);
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            hold.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // one send queue and one location client per app process, and here one process per test
        ReflectionHelpers.setStaticField(TopicSendManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BaiduLocationHelper.class, "instance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // a fresh card: what an earlier test left there stays out
        FileUtils.deleteRecursively(StoragePaths.appDir);
        StorageDirs.createStorageDirs();
        ShadowAudioRecord.setSource(mic);
        me = server.store.addUser("13800000001", "");
        me.nickname = "小李";
        User user = UserHolder.getCurrentUser();
        user.setUserId(me.key);
        user.setUserName(me.nickname);
        user.setEmail(server.store.newSession(me));
        user.setProvince("3");
        UserDao.getInstance().insertUser(user);
    }

    @After
    public void tearDown() {
        mic.hold.countDown();
        StandInServer.stop();
        UserHolder.getCurrentUser().reset();
    }

    /** Holding the record button while the microphone gives 4 s makes a 4'' recording, its MP3 that long. */
    @Test
    public void recordingBecomesMp3OfItsLength() throws Exception {
        RecordFragmentActivity activity = openRecordScreen();

        record(activity, 32768);

        assertEquals(4, activity.mRecordDuration);
        assertEquals(View.VISIBLE, activity.mVoiceView.getVisibility());
        // the recording as the microphone gave it (16-bit samples at 8 kHz) and its MP3
        double seconds = new File(activity.mRecordFilePath).length() / 16000.0;
        byte[] mp3 = Files.readAllBytes(new File(CommonUtils.toMp3FileName(activity.mRecordFilePath)).toPath());
        // all of it, and no more than the encoder's lead-in and last frame besides
        assertTrue(mp3Seconds(mp3) >= seconds && mp3Seconds(mp3) < seconds + 0.3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_send_btn).getVisibility());
    }

    /** A press shorter than the 2 s minimum is dropped with a warning: there is nothing to post. */
    @Test
    public void tooShortRecordingIsDropped() throws Exception {
        final RecordFragmentActivity activity = openRecordScreen();

        mic.press(activity.findViewById(R.id.record_btn), 8192);
        waitFor(() -> activity.findViewById(R.id.record_warn_bg).getVisibility() == View.VISIBLE);

        assertNull(activity.mRecordFilePath);
        assertEquals(0, new File(StoragePaths.audioRecordDir).list().length);
        assertEquals(View.GONE, activity.findViewById(R.id.record_send_btn).getVisibility());
    }

    /** A material chosen in the material centre is downloaded, unzipped and becomes the shown picture. */
    @Test
    public void chosenMaterialIsDownloadedAndShown() throws Exception {
        addMaterial("sea", 150, 100);
        RecordFragmentActivity activity = openRecordScreen();

        activity.findViewById(R.id.more_btn).performClick();
        Activity picker = Robolectric.buildActivity(BackPicFragmentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final GridView grid = picker.findViewById(R.id.gridViewPic);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.ivMaterialView).performClick();
        waitFor(() -> "sea/sea".equals(activity.currentItem.getTitle()));

        assertTrue(new File(StoragePaths.typeDir + "sea/sea.txt").isFile());
        assertEquals(6, activity.talkList.size());
        ImageView picture = ((View) activity.currentItem.getView().getParent()).findViewById(R.id.water_mark_iamge);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(150, shown.getWidth());
        assertTrue(picker.isFinishing());
    }

    /** After an empty answer, a tap on the empty text asks again, and reaching the end then loads the next page. */
    @Test
    public void materialRetryKeepsPaging() throws Exception {
        RecordFragmentActivity activity = openRecordScreen();
        activity.findViewById(R.id.more_btn).performClick();
        final BackPicFragmentActivity picker = Robolectric.buildActivity(BackPicFragmentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> picker.localLoaded);
        for (int i = 0; i < 7; i++) {
            addMaterial("m" + i, 150, 100);
        }

        picker.findViewById(R.id.text_empty).performClick();
        final GridView grid = picker.findViewById(R.id.gridViewPic);
        waitFor(() -> grid.getChildCount() == 6);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(grid, "mOnScrollListener"))
                .onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> grid.getAdapter().getCount() == 7);
    }

    /** After the server could not be reached, a tap on the empty text asks it again and shows its materials. */
    @Test
    public void materialRetryAfterANetworkErrorShowsTheMaterials() throws Exception {
        RecordFragmentActivity activity = openRecordScreen();
        activity.findViewById(R.id.more_btn).performClick();
        StandInServer.stop();
        final BackPicFragmentActivity picker = Robolectric.buildActivity(BackPicFragmentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> picker.localLoaded);
        server = StandInServer.start();
        for (int i = 0; i < 7; i++) {
            addMaterial("m" + i, 150, 100);
        }

        picker.findViewById(R.id.text_empty).performClick();
        final GridView grid = picker.findViewById(R.id.gridViewPic);
        waitFor(() -> grid.getChildCount() == 6);
    }

    /** Editing the watermark's text in the editor changes the text on the picture. */
    @Test
    public void editedWatermarkTextIsShown() {
        RecordFragmentActivity activity = openRecordScreen();

        textOnPicture(activity).performClick();
        Activity editor = Robolectric.buildActivity(EdittextActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.edittext)).setText("今天真开心");
        editor.findViewById(R.id.confirm_btn).performClick();
        idle();

        assertEquals("今天真开心", textOnPicture(activity).getText().toString());
    }

    /**
     * Posting uploads the voice and the picture; the topic then stands on the server, with the
     * place it was recorded at, and in the poster's own list.
     */
    @Test
    public void postedTopicIsOnServerAndInOwnList() throws Exception {
        RecordFragmentActivity activity = openRecordScreen();
        locate();
        record(activity, 32768);

        activity.findViewById(R.id.record_send_btn).performClick();
        waitFor(() -> !server.store.topics.isEmpty() && sentTopic() != null);

        Store.Topic posted = server.store.topics.get(0);
        assertEquals(me.key, posted.userKey);
        assertEquals(4, posted.voiceLength);
        assertEquals(1, posted.type);
        assertEquals("中国", posted.country);
        assertEquals(22.54, posted.latitude, 0);
        assertEquals(114.06, posted.longitude, 0);
        assertEquals(md5(server.store.files.get(posted.voiceHash)), posted.voiceHash);
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(server.store.files.get(posted.imageHash)));
        assertEquals(600, picture.getWidth());
        assertEquals(400, picture.getHeight());
        assertEquals(posted.key, sentTopic().getGlobalId());
        assertTrue(activity.isFinishing());
    }

    /** A post while the server is down stays in the send queue and goes out when sent again. */
    @Test
    public void failedPostStaysQueuedAndResends() throws Exception {
        RecordFragmentActivity activity = openRecordScreen();
        record(activity, 32768);
        String session = UserHolder.getCurrentUser().getEmail();
        StandInServer.stop();

        activity.findViewById(R.id.record_send_btn).performClick();
        waitFor(() -> hasBroadcast("com.zaltatro.community.topic_send_fail"));
        List<Topic> queued = TopicDao.getInstance().queryUserFeeds(me.key);
        assertEquals(1, queued.size());

        // the server is back, with its data
        server = StandInServer.start();
        server.store.users.put(me.key, me);
        server.store.sessions.put(session, me.key);
        TopicSendManager.getInstance(app).sendTopic(queued.get(0), false);
        waitFor(() -> sentTopic() != null);

        assertEquals(1, server.store.topics.size());
        assertTrue(TopicDao.getInstance().queryUserFeeds(me.key).isEmpty());
    }

    /**
     * The watermark-template pack is downloaded with its ETag, not fetched again while unchanged,
     * unpacked at the next start, and then gives the recording screen its templates.
     */
    @Test
    public void templatePackIsDownloadedAndUsed() throws Exception {
        byte[] pack = zip("talk/talk.txt", template("talk/pack", ""), "talk/pack_300x200.jpg", jpeg(120, 80));
        server.store.templatePacks.put("300x200", pack);
        File downloaded = new File(StoragePaths.getWaterSourceZipPath(app));

        new ImageDownloader(app).download();
        assertEquals("\"" + md5(pack) + "\"", MessagePreferences.getPreferences().getWaterSourceVersion());
        new TempFileCleaner(app).clean();
        assertFalse(downloaded.exists());
        new ImageDownloader(app).download();
        assertFalse(downloaded.exists());

        RecordFragmentActivity activity = openRecordScreen();
        assertEquals("talk/pack", activity.currentItem.getTitle());
        assertEquals(1, activity.talkList.size());
    }

    /** Posting with no recording made is refused. */
    @Test
    public void postWithoutRecordingIsRefused() {
        RecordFragmentActivity activity = openRecordScreen();

        activity.findViewById(R.id.record_send_btn).performClick();
        idle();

        assertEquals(app.getString(R.string.record_file_not_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(TopicDao.getInstance().queryUserFeeds(me.key).isEmpty());
        assertTrue(server.store.topics.isEmpty());
    }

    /**
     * The recording screen, as the main screen's record button opens it; the main screen then
     * pauses and stops beneath it, as on a phone (its discover page's star animations stop).
     */
    private RecordFragmentActivity openRecordScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.record).performClick();
        main.pause();
        RecordFragmentActivity record = Robolectric.buildActivity(RecordFragmentActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        main.stop();
        return record;
    }

    /** Records for that many samples of the microphone's; the recording is then ready to post. */
    private void record(final RecordFragmentActivity activity, int samples) throws Exception {
        mic.press(activity.findViewById(R.id.record_btn), samples);
        waitFor(() -> activity.mRecordFilePath != null
                && activity.findViewById(R.id.record_send_btn).getVisibility() == View.VISIBLE);
    }

    /** The host's location service gives a fix in Shenzhen. */
    private void locate() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    /** The editable text of the watermark on the shown picture. */
    private static TextView textOnPicture(RecordFragmentActivity activity) {
        ViewGroup watermark = (ViewGroup) ((ViewGroup) activity.currentItem.getView()).getChildAt(0);
        for (int i = 0; i < watermark.getChildCount(); i++) {
            if (watermark.getChildAt(i).getTag() instanceof RecordSettings) {
                return (TextView) watermark.getChildAt(i);
            }
        }
        throw new AssertionError("no editable text");
    }

    /** The user's topic as the device keeps it, once the server gave it its key. */
    private Topic sentTopic() {
        List<Topic> own = TopicDao.getInstance().queryUserTopics(me.key, 0, 10);
        return own.isEmpty() ? null : own.get(0);
    }

    private boolean hasBroadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** A material whose zip holds its template (one text to edit) and its picture. */
    private void addMaterial(String name, int width, int height) throws Exception {
        Store.Material material = new Store.Material();
        material.name = name;
        material.thumbnail = jpeg(width, height);
        material.zip = zip(name + "/" + name + ".txt", template(name + "/" + name, ""),
                name + "/" + name + "_300x200.jpg", jpeg(width, height),
                name + "/" + name + "_600x400.jpg", jpeg(width * 4, height * 4));
        server.store.materials.add(material);
    }

    /** A template list of one picture (title; from the assets when assetPath is set) with a text to edit. */
    private static byte[] template(String title, String assetPath) throws Exception {
        return ("[{\"x\":20,\"y\":30,\"width\":300,\"height\":120,\"baseBackground\":\"" + title
                + "\",\"baseBackgroundId\":\"" + assetPath + "\",\"views\":[{\"type\":2,\"id\":1,\"content\":\"海边\","
                + "\"width\":200,\"height\":60,\"markBackground\":\"\",\"length\":20,\"color\":-1,\"size\":12,"
                + "\"maxLines\":2,\"rule\":\"-1a9a0a0a0a0\"}]}]").getBytes("UTF-8");
    }

    /** A zip of the entries: name, content, name, content... */
    private static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry((String) entries[i]));
            out.write((byte[]) entries[i + 1]);
        }
        out.close();
        return zip.toByteArray();
    }

    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    public static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /** Seconds of sound in an MP3 of MPEG 2/2.5 layer III frames (576 samples each). */
    private static double mp3Seconds(byte[] mp3) {
        int[] kbps = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int frames = 0;
        int rate = 8000;
        for (int i = 0; i + 4 <= mp3.length; frames++) {
            assertEquals(0xFFE, ((mp3[i] & 0xFF) << 4) | ((mp3[i + 1] & 0xE0) >> 4));
            int b2 = mp3[i + 2] & 0xFF;
            rate = (mp3[i + 1] & 0x08) != 0 ? new int[] {22050, 24000, 16000}[(b2 >> 2) & 3]
                    : new int[] {11025, 12000, 8000}[(b2 >> 2) & 3];
            i += 72000 * kbps[b2 >> 4] / rate + ((b2 >> 1) & 1);
        }
        return frames * 576.0 / rate;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
