/*
 * Base activity for recording screens. It wires the record, mode, send and voice-preview views
 * from the subclass's layout and drives the recording panel through numbered UI messages in
 * onMessage, calling empty hooks that subclasses override. publishTopic, sendComment and
 * publishCommentById post codes 101, 102 and 103 to handleWorkerMessage. That handler hashes and
 * renames the audio and image files, inserts a database row and hands the row to a send manager.
 * An AudioRecorder is created in each onResume and released in onPause.
 */
package com.zaltatro.community.record.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.db.dao.CommentDao;
import com.zaltatro.community.db.dao.TopicDao;
import com.zaltatro.community.db.entity.Comment;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.record.entity.RecordItem;
import com.zaltatro.community.record.entity.RecordSettings;
import com.zaltatro.community.record.util.BitmapUtils;
import com.zaltatro.community.record.util.TopicSendManager;
import com.zaltatro.community.util.CommonUtils;
import com.zaltatro.community.util.FileUtils;
import com.zaltatro.community.util.Md5Calculator;
import com.zaltatro.community.util.Md5Digest;
import com.zaltatro.community.util.StoragePaths;
import com.zaltatro.community.views.VoiceView;
import com.zaltatro.community.voicecenter.voiceinfo.CommentSendManager;
import com.zaltatro.framework.audiorecord.AudioRecorder;
import com.zaltatro.framework.component.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.imagecrop.ImageCropUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaseRecordFragmentActivity extends BaseCommonTitleFragmentActivity {
    /**
     * Mic icons for the volume bands of ten, decoded lazily in onMessage so each drawable is
     * decoded once, and freed by recycleBitmaps.
     */
    private Bitmap mMicIconLevel1;
    private Bitmap mMicIconLevel2;
    private Bitmap mMicIconLevel3;
    private Bitmap mMicIconLevel4;
    private Bitmap mMicIconLevel5;
    private Bitmap mMicIconLevel6;
    private Bitmap mMicIconLevel7;
    private Bitmap mMicIconLevel8;
    private Bitmap mMicIconLevel9;

    /**
     * Last value received with message 107, shown as the voice view's progress.
     */
    private int mVolumeLevel;
    /**
     * Broadcast choice for a saved comment: 1 and 2 each select an action in handleWorkerMessage,
     * and the value is reset to 0 after sending.
     */
    private int mShareTarget;

    private TextView mTextTime;
    /**
     * 声音图标
     */
    private ImageView mImageViewMic;


    protected Button mButtonRecord;
    protected Button mButtonKeyboardMode;
    protected Button mButtonVoiceMode;
    protected EditText mEditTextInput;
    protected boolean mIsRecording = false;

    VoiceView mVoiceView;
    Button mButtonSend;
    /**
     * Supplies reference width and height (getQuality, getSampleRate) that map the watermark's
     * on-screen position and size onto the composed image.
     */
    protected RecordSettings mRecordViewInfo;
    String mFilePath;
    /**
     * Raw recording path; its mp3 form comes from CommonUtils.toMp3FileName. Both are deleted in
     * onDestroy, and sendComment sets this to null for text-only comments.
     */
    String mRecordFilePath;

    int mRecordElapsed;
    /**
     * Peak volume seen in message 100, stored on a published topic through setFlag2.
     */
    int mMaxVolume = 0;
    /**
     * Recorded length, used to size the voice view and stored on topics (setLikeCount) and voice
     * comments (setAuditState).
     */
    int mRecordDuration = 0;

    private RelativeLayout mRecordView;
    protected AudioRecorder mAudioRecorder;

    private View mWarnBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecordViewInfo = new RecordSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause releases the recorder, so a new one is made and its listener attached on every
        // resume.
        mAudioRecorder = new AudioRecorder();
        mAudioRecorder.setListener(mRecorderListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop any preview playback before the activity leaves the foreground.
        if (mVoiceView != null) {
            mVoiceView.setTag(true);
            mVoiceView.onStop2();
        }
        mAudioRecorder.releaseAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the raw recording and its mp3 form; after a topic or voice comment is saved, the
        // worker has already deleted the raw file and renamed the mp3.
        FileUtils.deleteRecursively(mRecordFilePath);
        FileUtils.deleteRecursively(CommonUtils.toMp3FileName(mRecordFilePath));
        VoiceLog.logDebugWithTag("333", "mRecordFilePath="+mRecordFilePath);
    }

    /**
     * 释放图片资源
     */
    protected void recycleBitmaps() {
        // Only call this once the mic animation is no longer shown: the fields keep their
        // references, and the loader in onMessage reloads a bitmap only when its field is null.
        if (mMicIconLevel1 != null && !mMicIconLevel1.isRecycled()) {
            mMicIconLevel1.recycle();
        }
        if (mMicIconLevel2 != null && !mMicIconLevel2.isRecycled()) {
            mMicIconLevel2.recycle();
        }
        if (mMicIconLevel3 != null && !mMicIconLevel3.isRecycled()) {
            mMicIconLevel3.recycle();
        }
        if (mMicIconLevel4 != null && !mMicIconLevel4.isRecycled()) {
            mMicIconLevel4.recycle();
        }
        if (mMicIconLevel5 != null && !mMicIconLevel5.isRecycled()) {
            mMicIconLevel5.recycle();
        }
        if (mMicIconLevel6 != null && !mMicIconLevel6.isRecycled()) {
            mMicIconLevel6.recycle();
        }
        if (mMicIconLevel7 != null && !mMicIconLevel7.isRecycled()) {
            mMicIconLevel7.recycle();
        }
        if (mMicIconLevel8 != null && !mMicIconLevel8.isRecycled()) {
            mMicIconLevel8.recycle();
        }
        if (mMicIconLevel9 != null && !mMicIconLevel9.isRecycled()) {
            mMicIconLevel9.recycle();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after each setContentView in a subclass. A missing record button or mic image
        // throws at once. The send button and voice view are optional and null-checked; the mode
        // buttons and input field are used unchecked and must exist.
        mButtonRecord = (Button) findViewById(R.id.record_btn);
        if (mButtonRecord == null) {
            throw new RuntimeException(
                    "Your content must have a Button whose id attribute is " +
                            "'R.id.record_btn'");
        }
        mButtonRecord.setOnLongClickListener(mRecordLongClickListener);
        mButtonRecord.setOnTouchListener(mRecordTouchListener);

        mButtonKeyboardMode = (Button) findViewById(R.id.mode_keyboard_btn);
        mButtonVoiceMode = (Button) findViewById(R.id.mode_voice_btn);

        mButtonKeyboardMode.setOnClickListener(mKeyboardClickListener);
        mButtonVoiceMode.setOnClickListener(mVoiceModeClickListener);

        mEditTextInput = (EditText) findViewById(R.id.record_edittext);
        mEditTextInput.addTextChangedListener(mInputTextWatcher);

        mButtonSend = (Button) findViewById(R.id.record_send_btn);
        if (mButtonSend != null) {
            mButtonSend.setOnClickListener(mSendClickListener);
        }

        mImageViewMic = (ImageView) findViewById(R.id.record_mic_animation);
        if (mImageViewMic == null) {
            throw new RuntimeException(
                    "Your content must have a ImageView whose id attribute is " +
                            "'R.id.record_mic_animation'");
        }
        // mRecordView and mTextTime are used unchecked in messages 103, 108, 109 and 112, so the
        // layout must provide them too.
        mRecordView = (RelativeLayout) findViewById(R.id.record_mic_animation_layout);
        mTextTime = (TextView) findViewById(R.id.record_time_text);
        mVoiceView = (VoiceView) findViewById(R.id.record_toggle_btn);
        if (mVoiceView != null) {
            // Starts with tag true, the same value set each time playback is stopped or the
            // duration is refreshed.
            mVoiceView.setTag(true);
            mVoiceView.setOnClickListener(mVoiceViewClickListener);
        }
        getLayoutInflater();
        mWarnBg = findViewById(R.id.record_warn_bg);
    }

    /**
     * Both send-button helpers assume the layout has record_send_btn, since mButtonSend is only
     * assigned from it.
     */
    protected void setSendButtonVisibility(int visibility) {
        mButtonSend.setVisibility(visibility);
    }

    protected void setSendButtonText(String title) {
        mButtonSend.setText(title);
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                // 按音量等级切换麦克风图片
                int value = (Integer) msg.obj;
                if (value > mMaxVolume) {
                    mMaxVolume = value;
                }
                switch (value / 10) {
                    case 0:
                        if (mMicIconLevel1 == null) {
                            mMicIconLevel1 = ImageCropUtils.decodeResource(getApplicationContext(),
                                    R.drawable.record_image_mic_1);
                        }
                        mImageViewMic.setImageBitmap(mMicIconLevel1);
                        break;
                    case 1:
                        if (mMicIconLevel2 == null) {
                            mMicIconLevel2 = ImageCropUtils.decodeResource(getApplicationContext(),
                                    R.drawable.record_image_mic_2);
                        }
                        mImageViewMic.setImageBitmap(mMicIconLevel2);
                        break;
                    case 2:
                        if (mMicIconLevel3 == null) {
                            mMicIconLevel3 = ImageCropUtils.decodeResource(getApplicationContext(),
                                    R.drawable.record_image_mic_3);
                        }
                        mImageViewMic.setImageBitmap(mMicIconLevel3);
                        break;
                    case 3:
                        if (mMicIconLevel4 == null) {
                            mMicIconLevel4 = ImageCropUtils.decodeResource(getApplicationContext(),
                                    R.drawable.record_image_mic_4);
                        }
                        mImageViewMic.setImageBitmap(mMicIconLevel4);
                        break;
                    case 4:
                        if (mMicIconLevel5 == null) {
                            mMicIconLevel5 = ImageCropUtils.decodeResource(getApplicationContext(),
                                    R.drawable.record_image_mic_5);
                        }
                        mImageViewMic.setImageBitmap(mMicIconLevel5);
                        break;
                    case 5:
                        if (mMicIconLevel6 == null) {
                            mMicIconLevel6 = ImageCropUtils.decodeResource(getApplicationContext(),
                                    R.drawable.record_image_mic_6);
                        }
                        mImageViewMic.setImageBitmap(mMicIconLevel6);
                        break;
                    case 6:
                        if (mMicIconLevel7 == null) {
                            mMicIconLevel7 = ImageCropUtils.decodeResource(getApplicationContext(),
                                    R.drawable.record_image_mic_7);
                        }
                        mImageViewMic.setImageBitmap(mMicIconLevel7);
                        break;
                    case 7:
                        if (mMicIconLevel8 == null) {
                            mMicIconLevel8 = ImageCropUtils.decodeResource(getApplicationContext(),
                                    R.drawable.record_image_mic_8);
                        }
                        mImageViewMic.setImageBitmap(mMicIconLevel8);
                        break;
                    case 8:
                        if (mMicIconLevel9 == null) {
                            mMicIconLevel9 = ImageCropUtils.decodeResource(getApplicationContext(),
                                    R.drawable.record_image_mic_9);
                        }
                        mImageViewMic.setImageBitmap(mMicIconLevel9);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 101: {
                // 显示警告背景，500毫秒后隐藏
                if (mVoiceView != null) {
                    mVoiceView.setTag(true);
                    mVoiceView.setDuration(mRecordDuration);
                    updateVoiceViewWidth(mVoiceView, mRecordDuration);
                }
                if (mWarnBg != null) {
                    mWarnBg.setVisibility(View.VISIBLE);
                }
                handler.removeMessages(110);
                handler.sendEmptyMessageDelayed(110, 500L);
                break;
            }
            case 104: {
                // No break: after the toast, the max-length case runs the same completion steps as
                // 102.
                showToast("已经达到最大录音时间，录音已停止");
                // 继续按录音完成处理
            }
            case 102: {
                // Recording finished: show the preview sized to the recorded duration and shift
                // the record button's padding, then let the subclass react in onRecordReady.
                if (mVoiceView != null) {
                    mVoiceView.setVisibility(View.VISIBLE);
                    mVoiceView.setTag(true);
                    mVoiceView.setMax(mRecordDuration);
                    mVoiceView.setDuration(mRecordDuration);
                    updateVoiceViewWidth(mVoiceView, mRecordDuration);
                }
                mButtonRecord.setPadding(getResources().getDimensionPixelSize(R.dimen.record_btn_paddingLeft), 0, 0, 0);
                onRecordReady();
                break;
            }
            case 103: {
                // Hide the recording panel and reset the timer text to 0''.
                mRecordView.setVisibility(View.GONE);
                mTextTime.setText(String.format("%d''", 0));
                break;
            }
            case 106: {
                if (mVoiceView != null) {
                    mVoiceView.setTag(true);
                    // Forward playback completion to the voice view through its PlayStateListener
                    // interface.
                    try {
                        ((com.zaltatro.framework.player.PlayStateListener) mVoiceView).onComplete();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 107: {
                mVolumeLevel = (Integer) msg.obj;
                if (mVoiceView != null) {
                    mVoiceView.setProgress(mVolumeLevel);
                }
                break;
            }
            case 108: {
                // 开始录音
                mAudioRecorder.stopPlayback(true);
                mFilePath = CommonUtils.newRecordPath();
                mRecordElapsed = 0;
                VoiceLog.logDebugWithTag("333", "按下=mFilePath=" + mFilePath);
                mRecordView.setVisibility(View.VISIBLE);
                mAudioRecorder.start3(mFilePath);
                break;
            }
            case 109: {
                // 停止录音
                mAudioRecorder.stop();
                mRecordView.setVisibility(View.GONE);
                mTextTime.setText(String.format("%d''", 0));
                break;
            }
            case 110: {
                mWarnBg.setVisibility(View.GONE);
                break;
            }
            case 111: {
                onRecordCancelled();
                break;
            }
            case 112: {
                // Elapsed seconds are shown with the same format, for example 12''.
                int elapsedTime = (Integer) msg.obj;
                mTextTime.setText(String.format("%d''", elapsedTime));
                break;
            }
            case 113: {
                showToast("录音失败,请退出当前界面，重新开始录音");
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Width grows linearly with duration, reaching the full trend_voiceview_maxWidth at 60, plus
     * the view's minimum width; negative durations count as 0. For example, duration 15 with a 240
     * px maximum gives 60 px plus the minimum. The view's layout params must be RelativeLayout
     * params.
     */
    void updateVoiceViewWidth(VoiceView voiceView, int duration) {
        int rate = Math.max(duration, 0);
        int width = (int) (rate * 1f / 60f * getResources().getDimensionPixelSize(R.dimen.trend_voiceview_maxWidth));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voiceView.getLayoutParams();
        layoutParams.width = width + voiceView.getMinWidth();
        voiceView.setLayoutParams(layoutParams);
    }


    /**
     * Empty hooks for subclasses. Of these, onRecordReady, onRecordCancelled and onSaveComplete
     * are called from this class's message handlers.
     */
    protected void onRecordPrepare() {
    }

    protected void onRecordBegin() {
    }

    protected void onRecordAbort() {
    }

    protected void onRecordEnd() {
    }

    protected void onRecordReady() {
    }

    protected void onRecordCancelled() {
    }

    protected void onSaveComplete() {
    }

    /**
     * Picks the play animation by the given value: 2, 3 and 4 each have their own, and anything
     * else gets the default. The parameter shadows the field of the same name.
     */
    protected void setVoiceAnimation(int mRecordDuration) {
        if (mRecordDuration == 2) {
            mVoiceView.setPlayIconResource(R.anim.anim_voice_sing);
        } else if (mRecordDuration == 3) {
            mVoiceView.setPlayIconResource(R.anim.anim_voice_joke);
        } else if (mRecordDuration == 4) {
            mVoiceView.setPlayIconResource(R.anim.anim_voice_how_do);
        } else {
            mVoiceView.setPlayIconResource(R.anim.anim_voice_player);
        }
    }

    /**
     * 对voice信息的分享
     */
    protected void publishTopic(int topicId, RecordItem item, User user, View watermark) {
        // Publishing needs the mp3 form of the recording; without it a toast is shown and nothing
        // is queued.
        File file = new File(CommonUtils.toMp3FileName(mRecordFilePath));
        if (!file.exists() || !file.isFile()) {
            showToast(getString(R.string.record_file_not_exist));
            return;
        }
        // The watermark snapshot is written here, named by the current time, and its path travels
        // to the worker in the item's description.
        String imagePath = StoragePaths.trendDir + System.currentTimeMillis() + ".png";
        saveWatermarkImage(watermark, imagePath);
        // Holds user fields, recording duration, peak volume, topic id and location from the
        // application. Cover holds the raw recording path, which the worker uses to find the mp3
        // and then delete the raw file.
        Topic topic = new Topic();
        topic.setTimeStamp(Long.valueOf(user.getUserId()));
        topic.setContent(user.getUserName());
        topic.setPicUrl(user.getHeadUrl());
        topic.setLink(user.getNickname());
        topic.setLikeCount(mRecordDuration);
        topic.setFlag2(mMaxVolume);                                // 音量大小
        topic.setReplyCount(topicId);                              // 话题id
        topic.setViewCount(0);
        topic.setAddress(CommunityApplication.getInstance().getCountry());
        topic.setPhone(CommunityApplication.getInstance().getProvince());
        topic.setRemark(CommunityApplication.getInstance().getCity());
        topic.setNote(CommunityApplication.getInstance().getDistrict());
        topic.setLatitude(CommunityApplication.getInstance().getLatitude());
        topic.setLongitude(CommunityApplication.getInstance().getLongitude());
        topic.setStartTime(System.currentTimeMillis());
        topic.setCover(mRecordFilePath);
        // Topic and item go into a Bundle as Serializable; worker case 101 reads them back under
        // "topic" and "talk".
        Message msg = new Message();
        msg.what = 101;
        Bundle b = new Bundle();
        b.putSerializable("topic", topic);
        item.setDescription(imagePath);
        b.putSerializable("talk", item);
        msg.setData(b);
        sendWorkerMessage(msg);
    }


    /**
     * 发送评论信息
     */
    protected void sendComment(Comment comment, String extra, int shareTarget) {
        // An empty extra means a voice comment: the raw recording must exist, and its duration
        // goes into the audit state. Otherwise it is a text comment: the record path is cleared so
        // the comment has no picture, which steers the worker to the text branch.
        if (TextUtils.isEmpty(extra)) {
            File file = new File(mRecordFilePath);
            if (!file.exists() || !file.isFile()) {
                showToast(getString(R.string.record_file_not_exist));
                return;
            }
            comment.setAuditState(mRecordDuration);
        } else {
            mRecordFilePath = null;
            comment.setAuditState(0);
        }
        // Remembered for the broadcast that worker case 102 sends after a successful insert.
        mShareTarget = shareTarget;
        comment.setUserId(0L);
        comment.setStatus(0);
        comment.setType(0);
        comment.setTop(1);
        comment.setPicture(mRecordFilePath);
        comment.setFromId(System.currentTimeMillis());
        comment.setExtra(extra);
        Message msg = new Message();
        msg.what = 102;
        msg.obj = comment;
        sendWorkerMessage(msg);
    }

    public void publishCommentById(String voiceKey, int shareTarget) {
        // Resends an already stored comment found by its key; worker case 103 marks it top 1 and
        // enqueues it again.
        mShareTarget = shareTarget;
        Message msg = new Message();
        msg.what = 103;
        msg.obj = voiceKey;
        sendWorkerMessage(msg);
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case 101: {
                // The background comes from the storage directory by title when the item has no
                // file path, otherwise from assets; both add the "_600x400.jpg" suffix. If neither
                // decodes, nothing is saved or sent.
                Bundle bundle = msg.getData();
                Topic topic = (Topic) bundle.getSerializable("topic");
                RecordItem item = (RecordItem) bundle.getSerializable("talk");
                Bitmap bottom;
                if (TextUtils.isEmpty(item.getFilePath())) {// 无资源路径时从本地目录读取
                    bottom = loadFileBitmap(StoragePaths.typeDir + item.getTitle() + "_600x400.jpg");
                } else {
                    bottom = loadAssetBitmap(item.getFilePath() + "_600x400.jpg");
                }
                if (bottom == null) {
                    break;
                }
                String filePath = CommonUtils.getTrendPathById(System.currentTimeMillis());
                // The background is scaled to the draw size and the watermark placed
                // proportionally. For example, draw width 600, item duration 150 and quality 300
                // give controlLeft 300; controlTop uses size, draw height and sample rate the same
                // way.
                Bitmap scaledBottom = BitmapUtils.scaleBitmap(bottom,
                        getResources().getDimensionPixelSize(R.dimen.draw_image_width),
                        getResources().getDimensionPixelSize(R.dimen.draw_image_height));
                int controlLeft = (int) ((float)getResources().getDimensionPixelSize(R.dimen.draw_image_width)
                        * item.getDuration() / mRecordViewInfo.getQuality());
                int controlTop = (int) ((float)getResources().getDimensionPixelSize(R.dimen.draw_image_height)
                        * item.getSize() / mRecordViewInfo.getSampleRate());
                // The top layer is the PNG written by saveWatermarkImage, whose path arrived in
                // the item's description.
                Bitmap top = BitmapFactory.decodeFile(item.getDescription());
                Bitmap composed = BitmapUtils.addWatermark(getApplicationContext(), scaledBottom, top, controlLeft, controlTop);

                BitmapUtils.saveBitmap(composed, filePath, Bitmap.CompressFormat.JPEG);
                scaledBottom.recycle();
                bottom.recycle();
                composed.recycle();
                // The composed image and the mp3 are each renamed to a path built from their own
                // MD5, so hashing must come before renaming. The hashes are stored as tag and
                // title, and then the raw recording at cover is deleted.
                String md5 = Md5Calculator.getInstance().digestFile(new File(filePath));
                topic.setTag(md5);
                FileUtils.renameFile(filePath, CommonUtils.getTrendPath(md5));
                filePath = CommonUtils.toMp3FileName(topic.getCover());
                md5 = Md5Calculator.getInstance().digestFile(new File(filePath));
                topic.setTitle(md5);
                FileUtils.renameFile(filePath, CommonUtils.getMp3Path(md5));
                FileUtils.deleteRecursively(topic.getCover());
                // An id of -1 stops here; only a stored topic with its id is passed on to
                // onSaveComplete and the send manager.
                long id = TopicDao.getInstance().insert(topic);
                if (id != -1L) {
                    topic.setTopicId(id);
                    onSaveComplete();
                    TopicSendManager.getInstance(this).sendTopic(topic, true);
                }
                break;
            }
            case 102: {
                Comment comment = (Comment) msg.obj;
                // Voice comment: the mp3 is hashed, the hash becomes the content, the file is
                // renamed to the hash path and the raw file is deleted. Text comment: the content
                // is a hex digest of the text plus the current time, so identical texts still get
                // different keys.
                if (!TextUtils.isEmpty(comment.getPicture())) {
                    String newPath = CommonUtils.toMp3FileName(comment.getPicture());
                    String md5 = Md5Calculator.getInstance().digestFile(new File(newPath));
                    comment.setContent(md5);
                    FileUtils.renameFile(newPath, CommonUtils.getMp3Path(md5));
                    FileUtils.deleteRecursively(comment.getPicture());
                } else {
                    comment.setContent(new Md5Digest().hexDigest(comment.getExtra() + System.currentTimeMillis()));
                }
                // After a successful insert, a share target of 1 or 2 selects the broadcast
                // carrying the comment as a Parcelable. Resetting to 0 keeps a later comment from
                // reusing a stale target.
                long id = CommentDao.getInstance().insertComment(comment);
                if (id != -1L) {
                    comment.setId(id);
                    if (mShareTarget == 1) {
                        Intent intent = new Intent("com.zaltatro.community.comment_to_discover");
                        intent.putExtra("comment_key", (Parcelable) comment);
                        sendBroadcast(intent);
                        mShareTarget = 0;
                    } else if (mShareTarget == 2) {
                        Intent intent = new Intent("com.zaltatro.community.comment_to_voiceinfo");
                        intent.putExtra("comment_key", (Parcelable) comment);
                        sendBroadcast(intent);
                        mShareTarget = 0;
                    }
                    onSaveComplete();
                    CommentSendManager.getInstance(this).enqueue(comment);
                }
                break;
            }
            case 103: {
                String voiceKey = (String) msg.obj;
                // The query result is used unchecked, so the key must match a stored comment.
                Comment comment = CommentDao.getInstance().queryByVoiceKey(voiceKey);
                comment.setTop(1);
                CommentSendManager.getInstance(this).enqueue(comment);
                break;
            }
            default: {
                break;
            }
        }
    }

    public void saveWatermarkImage(View view, String path) {
        // Measures with no size limits, then lays the view out again at its current position and
        // size before capturing it; l, t, r and b are only logged.
        int iw = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int ih = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(iw, ih);
        int l = view.getLeft();
        int t = view.getTop();
        int r = l + mRecordViewInfo.getQuality();
        int b = t + mRecordViewInfo.getSampleRate();
        VoiceLog.logDebugWithTag("333", " l=" + l + " t=" + t + " r=" + r + " b=" + b);
        view.layout(view.getLeft(), view.getTop(),
                view.getLeft() + view.getWidth(),
                view.getTop() + view.getHeight());
        VoiceLog.logDebugWithTag("333", "view.getScrollX()=" + view.getScrollX() + ";view.getScrollY()=" + view.getScrollY());

        try {
            view.setDrawingCacheEnabled(true);
            // Takes the drawing-cache snapshot and scales it by draw size over reference size. For
            // example, draw width 600, quality 300 and a 100 px wide snapshot give 200 px. Any
            // failure is only logged, so the PNG may be missing when the worker decodes it.
            Bitmap bitmap = view.getDrawingCache();
            bitmap = Bitmap.createBitmap(bitmap);
            // 按绘制图片尺寸缩放截图
            bitmap = BitmapUtils.scaleBitmap(bitmap,
                    (int)((float)getResources().getDimensionPixelSize(R.dimen.draw_image_width) / mRecordViewInfo.getQuality() * bitmap.getWidth()),
                    (int)((float)getResources().getDimensionPixelSize(R.dimen.draw_image_height) / mRecordViewInfo.getSampleRate() * bitmap.getHeight()));
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

        } catch (Exception e) {
            VoiceLog.logDebugWithTag("333", "合成水印图失败" + e.getMessage());
        }
    }


    /**
     * Listener objects are built during construction with this activity. They are attached in
     * onContentChanged, except mRecorderListener, which onResume attaches to each new recorder.
     */
    private View.OnClickListener mVoiceViewClickListener = new RecordToggleClickListener(this);

    boolean mWarnShown = false;
    private View.OnLongClickListener mRecordLongClickListener = new RecordLongClickListener(this);

    protected void showKeyboardButton() {
        mButtonKeyboardMode.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener mKeyboardClickListener = new ShowRecordPanelClickListener(this);

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

    }

    private View.OnClickListener mVoiceModeClickListener = new ShowPreviewPanelClickListener(this);

    private View.OnTouchListener mRecordTouchListener = new RecordTouchListener(this);


    private View.OnClickListener mSendClickListener = new ActionClickListener(this);

    private TextWatcher mInputTextWatcher = new InputTextWatcher(this);

    private AudioRecorder.RecordListener mRecorderListener = new RecordAudioCallback(this);

    /**
     * Opens the asset and decodes it. An IOException yields null, and the stream is closed in
     * finally either way.
     */
    private Bitmap loadAssetBitmap(String fileName) {
        InputStream bm = null;
        try {
            bm = getApplicationContext().getResources().getAssets().open(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(bm);
            return bitmap;
        } catch (IOException e) {
        } finally {
            FileUtils.closeQuietly(bm);
        }
        return null;
    }

    /**
     * Returns null when the file cannot be decoded, which the worker treats as having no
     * background.
     */
    private Bitmap loadFileBitmap(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }


}
