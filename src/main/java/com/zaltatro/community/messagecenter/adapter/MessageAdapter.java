/*
 * Binds the message-center list, where each row shows a sender name, a relative time, an avatar
 * and a source image, plus a voice reply, text or a like image depending on message type. getView
 * caches child views in a ViewHolder and tags every clickable child with its row, so the shared
 * ItemClickListener can find the position. Image loads finish in HeadImageCallback and
 * VoiceImageCallback, which look views up in listParent by tag. Background work posts codes
 * handled in onMessage, and deletion goes through ItemRemoveListener or the shrinking loop, both
 * of which edit the same messages list.
 */
package com.zaltatro.community.messagecenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.MessageDao;
import com.zaltatro.community.db.entity.MessageEx;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.messagecenter.notify.MessageApi;
import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.ImageLoader;
import com.zaltatro.community.util.ImageUrlUtils;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.community.views.VoiceView;
import com.zaltatro.framework.component.base.RequestException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 说明:消息中心列表的ListViewAdapter
 */
@SuppressWarnings("rawtypes")
public class MessageAdapter extends ListAdapter2 {

    /**
     * Raw list of MessageEx rows shared with the click listener and background tasks;
     * replaceMessages swaps its contents rather than the list itself, so those references stay
     * valid.
     */
    List messages = null;
    Context context = null;
    private Activity activity = null;
    private ImageLoader imageLoader = null;
    /**
     * The ListView passed to getView, captured when a row is first inflated; image callbacks
     * search it by tag, so it stays null until getView has inflated at least one row.
     */
    ViewGroup listParent = null;
    User currentUser = null;
    private MessageApi dataSource = null;
    /**
     * Handler codes for onMessage. msgRefresh must stay 0x00010001, because
     * UserInfoRefreshTask posts that literal value.
     */
    private final int msgRefresh = 0x00010001;
    private final int msgShrink = 0x00010002;
    private final int msgFound = 0x00010003;
    private final int msgDeleteFail = 0x00010004;
    private final int msgNetError = 0x00010005;
    private final int msgVoiceFound = 0x00010006;
    private final int msgVoiceFail = 0x00010007;
    /**
     * Row being shrunk by the msgShrink loop; pendingHolder below names the message deleted when
     * that row reaches its minimum, so both must be set before msgShrink is posted.
     */
    private View animatingView = null;
    private ViewHolder pendingHolder = null;
    /**
     * One listener is reused for every delete animation; ItemClickListener fills in its position
     * and id before each start.
     */
    ItemRemoveListener removeListener = new ItemRemoveListener();
    ThreadPoolExecutor executor = null;
    /**
     * Target size passed to the loader for the source image; the avatar uses the
     * message_userhead_width dimension for both sides instead.
     */
    private int imageWidth = 210;
    private int imageHeight = 140;
    /**
     * One listener serves all rows; it reads the row from the clicked view's tag, so it holds no
     * per-row state.
     */
    private View.OnClickListener clickListener = new ItemClickListener(this);
    Bitmap defaultAvatar = null;
    /**
     * rowHeight holds the last measured height while a row shrinks; restoreHeight is written back
     * to the row's layout params once its message is removed.
     */
    private int rowHeight = 0;
    private int restoreHeight = 0; 
    /**
     * Position of the row last clicked; a click on any other row stops playback first.
     */
    int playingPosition;

    public MessageAdapter(Context ctx, Activity hostActivity) {
        super(ctx);
        context = ctx;
        activity = hostActivity;
        messages = new ArrayList();
        dataSource = new MessageApi(ctx);
        // Server checks run on the core threads; further ones wait in an unbounded queue, so a
        // burst of clicks loses none.
        executor = new ThreadPoolExecutor(2, 5, 3l, TimeUnit.SECONDS,
                new LinkedBlockingQueue(), new ThreadPoolExecutor.DiscardOldestPolicy());
        imageLoader = new ImageLoader();
        currentUser = UserHolder.getCurrentUser();
        // Decoded once and reused for rows with no avatar URL, for loads not yet finished and for
        // failed loads.
        defaultAvatar = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_user_default);

    }

    /**
     * 更新消息列表
     */
    public void replaceMessages(List list) {
        // Clearing and then adding keeps the same list object that the click listener and tasks
        // read; a null argument makes addAll throw after the list has already been emptied.
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 刷新用户头像和用户名
     */
    public void refreshUserInfo() {
        // The refresh runs off the UI thread and ends by posting msgRefresh, which redraws the
        // list.
        new Thread(new UserInfoRefreshTask(this)).start();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when a row above is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        // Children are looked up only when a fresh row is inflated; recycled rows reuse the holder
        // stored in the row's tag.
        if (view == null) {
            listParent = parent;
            view = View.inflate(context, R.layout.message_rm_item, null);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) view.findViewById(R.id.user_head);
            holder.nameText = (TextView) view
                    .findViewById(R.id.user_name_content);
            holder.timeText = (TextView) view.findViewById(R.id.time);
            holder.voiceView = (VoiceView) view
                    .findViewById(R.id.comment_voice);
            holder.voiceNewTip = (ImageView) view
                    .findViewById(R.id.voice_new_tip);
            holder.sourceVoiceBg = (ImageView) view
                    .findViewById(R.id.source_voice_bg);

            holder.fastReplayImg = (ImageView) view
                    .findViewById(R.id.fast_replay_img);
            holder.deleteText = (TextView) view.findViewById(R.id.rm_delete);
            holder.rootView = (ViewGroup) view
                    .findViewById(R.id.message_rm_item_root);
            holder.commentTipView = (ImageView) view
                    .findViewById(R.id.comment_tip);
            holder.avatarClickArea = (ViewGroup) view
                    .findViewById(R.id.user_head_onclick);
            holder.voiceClickArea = (ViewGroup) view
                    .findViewById(R.id.source_voice_bg_click);
            holder.commentText = (TextView) view.findViewById(R.id.comment_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A recycled row may still carry the delete animation of a removed item, so it is cleared
        // before rebinding.
        view.clearAnimation();
        try {
            // Position is rewritten on every bind because the holder follows the recycled view,
            // not the message.
            holder.position = position;
            MessageEx message = (MessageEx) messages.get(position);
            Date createDate = new Date(message.getCreateTime());
            holder.timeText.setText(TimeFormatUtils.formatTimeAgo(context, createDate,
                    new Date()));
            // Click targets are tagged with the row, not the holder, so the listener reaches the
            // holder in two getTag steps. sourceVoiceBg's tag is replaced by the image key below
            // when the message has an image URL.
            holder.sourceVoiceBg.setTag(view);
            holder.deleteText.setTag(view);
            holder.deleteText.setOnClickListener(clickListener);
            holder.commentTipView.setTag(view);
            holder.commentTipView.setOnClickListener(clickListener);
            holder.avatarClickArea.setTag(view);
            holder.avatarClickArea.setOnClickListener(clickListener);
            holder.voiceClickArea.setTag(view);
            holder.voiceClickArea.setOnClickListener(clickListener);
            // The unread dot and comment text are reset on each bind because recycled rows keep
            // whatever the previous message set.
            holder.voiceNewTip.setVisibility(View.GONE);
            holder.commentText.setText(null);
            /**
             * 设置消息默认的背影色
             */
            holder.sourceVoiceBg.setImageResource(R.drawable.record_img_bg02);

            // Types 1 and 2 render a reply the same way and type 0 renders a like; other types get
            // only the shared time, avatar and image binding.
            switch (message.getMsgType()) {
                case 1: {
                    // A non-empty title is shown as grey text, and an empty title with
                    // getUnreadCount() of 0 also takes the text branch. Otherwise getUnreadCount()
                    // serves as the voice length and the voice view shows, with the new-message
                    // dot while the message is unread.
                    if(!TextUtils.isEmpty(message.getTitle())){
                        holder.commentText.setVisibility(View.VISIBLE);
                        holder.voiceView.setVisibility(View.GONE);
                        holder.commentText.setText(Html.fromHtml("<font color='#828282'>" + message.getTitle()
                                + "</font>"));
                        holder.voiceNewTip.setVisibility(View.GONE);
                    }else if (message.getUnreadCount() == 0) {
                        holder.commentText.setVisibility(View.VISIBLE);
                        holder.voiceView.setVisibility(View.GONE);
                        holder.voiceNewTip.setVisibility(View.GONE);
                        holder.commentText.setText(Html.fromHtml("<font color='#828282'>" + message.getTitle()
                                + "</font>"));
                    } else {
                        holder.commentText.setVisibility(View.GONE);
                        holder.voiceView.setVisibility(View.VISIBLE);
                        if (message.isRead()) {
                            holder.voiceNewTip.setVisibility(View.GONE);
                        } else {
                            holder.voiceNewTip.setVisibility(View.VISIBLE);
                        }
                    }
                    
                    holder.commentTipView.setVisibility(View.VISIBLE);
                    holder.fastReplayImg.setVisibility(View.GONE);
                    // When getLastTime() equals 10000 the sender's name is drawn in red, otherwise
                    // in dark grey, followed by "replied to me".
                    if (message.getLastTime() == 10000) {
                        holder.nameText.setText(Html.fromHtml("<font color='#FF0000'>" + message.getSummary()
                                + "</font> <font color='#828282'>回复了我</font>"));
                    } else {
                        holder.nameText.setText(Html.fromHtml("<font color='#272727'>" + message.getSummary()
                                + "</font> <font color='#828282'>回复了我</font>"));
                    }
                    holder.voiceView.setDuration(message.getUnreadCount());
                    holder.voiceView.setSourcePath(message.getSubtitle());
                    holder.voiceView.syncWithPlayer();
                    holder.voiceView.setTag(view);
                    holder.voiceView.setOnClickListener(clickListener);
                    // The bubble width grows with the same count used as the duration.
                    updateVoiceWidth(holder.voiceView, message.getUnreadCount());
                    break;
                }
                case 2: {
                    if(!TextUtils.isEmpty(message.getTitle())){
                        holder.commentText.setVisibility(View.VISIBLE);
                        holder.voiceView.setVisibility(View.GONE);
                        holder.voiceNewTip.setVisibility(View.GONE);
                        holder.commentText.setText(Html.fromHtml("<font color='#828282'>" + message.getTitle()
                                + "</font>"));
                    }else if (message.getUnreadCount() == 0) {
                        holder.commentText.setVisibility(View.VISIBLE);
                        holder.voiceView.setVisibility(View.GONE);
                        holder.voiceNewTip.setVisibility(View.GONE);
                        holder.commentText.setText(Html.fromHtml("<font color='#828282'>" + message.getTitle()
                                + "</font>"));
                    } else {
                        holder.commentText.setVisibility(View.GONE);
                        holder.voiceView.setVisibility(View.VISIBLE);
                        if (message.isRead()) {
                            holder.voiceNewTip.setVisibility(View.GONE);
                        } else {
                            holder.voiceNewTip.setVisibility(View.VISIBLE);
                        }
                    }
                    holder.commentTipView.setVisibility(View.VISIBLE);
                    holder.fastReplayImg.setVisibility(View.GONE);
                    if (message.getLastTime() == 10000) {
                        holder.nameText.setText(Html.fromHtml("<font color='#FF0000'>" + message.getSummary()
                                + "</font> <font color='#828282'>回复了我</font>"));
                    } else {
                        holder.nameText.setText(Html.fromHtml("<font color='#272727'>" + message.getSummary()
                                + "</font> <font color='#828282'>回复了我</font>"));
                    }
                    holder.voiceView.setDuration(message.getUnreadCount());
                    holder.voiceView.setSourcePath(message.getSubtitle());
                    holder.voiceView.syncWithPlayer();
                    holder.voiceView.setTag(view);
                    holder.voiceView.setOnClickListener(clickListener);
                    updateVoiceWidth(holder.voiceView, message.getUnreadCount());
                    break;
                }
                case 0: {
                    holder.voiceView.setVisibility(View.GONE);
                    holder.commentTipView.setVisibility(View.GONE);
                    holder.voiceNewTip.setVisibility(View.GONE);
                    holder.fastReplayImg.setVisibility(View.VISIBLE);
                    holder.commentText.setText(null);
                    // Same red-or-grey rule on 10000 as for replies, followed by "rated me".
                    if (message.getLastTime() == 10000) {
                        holder.nameText.setText(Html.fromHtml("<font color='#FF0000'>" + message.getSummary()
                                + "</font> <font color='#828282'>评价了我</font>"));
                    } else {
                        holder.nameText.setText(Html.fromHtml("<font color='#272727'>" + message.getSummary()
                                + "</font> <font color='#828282'>评价了我</font>"));
                    }
                    // The like image comes from the remark, falling back to like_1 when
                    // AppUtils.setLikeImage returns false.
                    String remark = message.getRemark();
                    if (!AppUtils.setLikeImage(context,holder.fastReplayImg, remark)) {
                        holder.fastReplayImg.setImageResource(R.drawable.like_1);
                        fadeIn(holder.fastReplayImg);
                    }
                    holder.voiceNewTip.setVisibility(View.GONE);
                    break;
                }
                default: {
                    break;
                }
            }
            // The avatar key is position-specific: headKey plus the position becomes both the view
            // tag and the loader's first key, so HeadImageCallback only finds the view still bound
            // to that position. A synchronous hit is shown at once; otherwise the default avatar
            // stays until the callback runs.
            String urlHead = message.getExtraInfo();
            if (urlHead != null && !urlHead.equals("")) {
                int defaultSize = context.getResources().getDimensionPixelSize(R.dimen.message_userhead_width);
                String topicImageUrl = ImageUrlUtils.getTopicImageUrl(urlHead);
                String headKey = toAvatarUrl(urlHead);
                String sn = headKey + position;
                holder.avatarView.setTag(sn);
                Bitmap bitmap = imageLoader.loadBitmap(context, sn,
                        headKey, topicImageUrl,
                        new HeadImageCallback(this), defaultSize, defaultSize);
                if (bitmap == null) {
                    holder.avatarView.setImageBitmap(defaultAvatar);
                } else {
                    holder.avatarView.setImageBitmap(bitmap);
                    fadeIn(holder.avatarView);
                }
            } else {
                holder.avatarView.setImageBitmap(defaultAvatar);
            }

            // The source image is loaded the same way, but a miss sets nothing, so the
            // record_img_bg02 background applied earlier stays until VoiceImageCallback supplies a
            // bitmap.
            String urlSource = message.getImageUrl();
            if (urlSource != null && !urlSource.equals("")) {
                String topicImageUrl = ImageUrlUtils.getUserImageUrl(urlSource);
                String imageKey = ImageUrlUtils.getLargeImageUrl(urlSource);
                System.out.println(imageKey);
                String sn = imageKey + position;
                holder.sourceVoiceBg.setTag(sn);
                Bitmap bitmap = imageLoader.loadBitmap(context, sn,
                        imageKey, topicImageUrl,
                        new VoiceImageCallback(this), imageWidth, imageHeight);
                if (bitmap != null) {
                    holder.sourceVoiceBg.setImageBitmap(bitmap);
                    fadeIn(holder.sourceVoiceBg);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * Width scales linearly from the view's minimum width at duration 0 to the preferred length at
     * 60. With a preference of 300, a minimum of 60 and a duration of 30: (300 - 60) / 60 * 30 +
     * 60 = 180. Negative durations are clamped to 0 and give the minimum width.
     */
    private void updateVoiceWidth(VoiceView voiceView, int duration) {
        int length = MessagePreferences.getPreferences().getRmVoiceLength();
        duration = Math.max(duration, 0);
        ViewGroup.LayoutParams lp = voiceView.getLayoutParams();
        lp.width = (int) ((length - voiceView.getMinWidth()) * 1.0f / 60 * duration)
                + voiceView.getMinWidth();
        voiceView.setLayoutParams(lp);
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case msgShrink: {
                // 逐步缩小行高，缩到底后删除该条消息
                if (animatingView != null) {
                    ViewGroup.LayoutParams lp = animatingView.getLayoutParams();
                    // Each pass measures the row, shrinks it by 30 px (never below 1) and reposts
                    // itself with no delay. For example, a 100 px row goes to 70, 40, 10 and 1,
                    // and the pass that measures 3 or less deletes the message.
                    rowHeight = animatingView.getBottom()
                            - animatingView.getTop();
                    // pendingHolder.position picks the message to delete from the store and the
                    // list, so it must still point at the shrinking row. Height and visibility are
                    // restored before notifyDataSetChanged so the recycled view can be reused.
                    if (rowHeight <= 3) {
                        MessageDao
                                .getInstance()
                                .deleteMessage(
                                        ((MessageEx) messages
                                                .get(pendingHolder.position))
                                                .getGroupId());
                        messages.remove(pendingHolder.position);
                        Log.e("rmadpter", "view height: ==" + rowHeight);
                        lp.height = restoreHeight;
                        animatingView.setLayoutParams(lp);
                        animatingView.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                        animatingView = null;
                        break;
                    }

                    Log.i("rmadpter", "view height: ==" + rowHeight);
                    rowHeight = Math.max(rowHeight - 30, 1);
                    lp.height = rowHeight;
                    animatingView.setLayoutParams(lp);
                    postEmptyMessageDelayed(msgShrink, 0);
                }
                break;
            }

            // Posted by UserInfoRefreshTask after it edits names and avatar URLs.
            case msgRefresh: {
                notifyDataSetChanged();
                break;
            }
            // Failure toasts: msgDeleteFail and msgVoiceFail both say server data is lost and
            // cannot be cleared, and msgNetError says the network is poor and clearing failed.
            case msgDeleteFail: {
                Toast.makeText(context,
                        "服务端数据丢失，不能清除！", Toast.LENGTH_SHORT).show();
                break;
            }
            case msgVoiceFail: {
                Toast.makeText(context,
                        "服务端数据丢失，不能清除！", Toast.LENGTH_SHORT).show();
                break;
            }
            case msgNetError: {
                Toast.makeText(context,
                        "网络情况不理想，清除信息失败！", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Caches a row's child views; position is its only state and is rewritten on every bind.
     */
    static class ViewHolder {
        int position;
        ImageView avatarView;
        TextView nameText;
        TextView commentText;
        TextView timeText;
        VoiceView voiceView;
        ImageView commentTipView;
        ViewGroup avatarClickArea;
        ViewGroup voiceClickArea;
        ImageView voiceNewTip;
        ImageView sourceVoiceBg;
        ImageView fastReplayImg;
        TextView deleteText;
        ViewGroup rootView;
    }

    /**
     * Runs when the delete animation ends: removes the row at position from the list, deletes
     * messageId from the local store, then redraws. Exceptions are printed, and the redraw still
     * happens.
     */
    class ItemRemoveListener implements Animation.AnimationListener {

        int position = 0;
        long messageId = 0l;

        @Override
        public void onAnimationEnd(Animation animation) {
            if (messages != null) {
                try {
                    messages.remove(position);
                    MessageDao.getInstance().deleteMessage(messageId);
                    messages.remove(messageId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    /**
     * Asks the server for the event status of a cleared message's group. An event key above 0
     * posts msgFound with the position in arg1 and the id, cut to int, in arg2; any other key
     * posts msgDeleteFail, and a RequestException posts msgNetError.
     */
    class ClearMessageTask implements Serializable, Runnable {

        private long userId = -1l;
        private long messageId = -1l;
        private int state = 0;
        private int position = -1;

        public ClearMessageTask(long userId, long messageId, int position) {
            super();
            this.userId = userId;
            this.messageId = messageId;
            this.position = position;
        }

        @Override
        public void run() {
            MessageApi.EventKeyResponse response = null;
            try {
                response = dataSource.fetchEventStatus(userId, messageId);
                Message msg = new Message();
                msg.arg1 = position;
                msg.arg2 = (int) messageId;
                if (response.getEventKey() > 0) {
                    msg.what = msgFound;
                } else {
                    msg.what = msgDeleteFail;
                }
                postMessage(msg);
            } catch (RequestException e) {
                postEmptyMessage(msgNetError);
                e.printStackTrace();
            }

        }

    }

    /**
     * Same check through fetchEventStatusAsync after a voice reply is played, posting
     * msgVoiceFound or msgVoiceFail instead.
     */
    class VoiceMessageCheckTask implements Serializable, Runnable {

        private long userId = -1l;
        private long messageId = -1l;
        private int state = 0;
        private int position = -1;

        public VoiceMessageCheckTask(long userId, long messageId, int position) {
            super();
            this.userId = userId;
            this.messageId = messageId;
            this.position = position;
        }

        @Override
        public void run() {
            MessageApi.EventKeyAsyncResponse response = null;
            try {
                response = dataSource.fetchEventStatusAsync(userId, messageId);
                Message msg = new Message();
                msg.arg1 = position;
                msg.arg2 = (int) messageId;
                if (response.getEventKey() > 0) {
                    msg.what = msgVoiceFound;
                } else {
                    msg.what = msgVoiceFail;
                }
                postMessage(msg);
            } catch (RequestException e) {
                postEmptyMessage(msgNetError);
                e.printStackTrace();
            }

        }

    }
}
