/*
 * Binds a list of Topic records to reusable list rows that show a name, a voice bar, like and
 * comment counts, a status line and up to three images loaded in the background. getView recycles
 * rows through a ViewHolder stored in the row's tag. It also tags each image view with a key made
 * of a local URL and the row position. When ImageLoader later calls onImageLoaded, that key is
 * searched for under the last parent seen, so a row that has since been rebound for another
 * position carries a different key and is not overwritten. Callers fill the list through addTopics
 * or addTopicsAt, set the click listener and reference time, and call cancelImageLoads to drop
 * pending loads.
 */
package com.zaltatro.community.voicecenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.ImageLoader;
import com.zaltatro.community.util.ImageUrlUtils;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.community.views.VoiceView;
import com.zaltatro.framework.component.log.VoiceLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TopicListAdapter extends FadeInAdapter implements ImageLoader.ImageLoadCallback{

    private LayoutInflater inflater;
    /**
     * Backing list for every row; getCount reports its size, and both add methods write into it
     * directly.
     */
    private List<Topic> topics = new ArrayList<Topic>();
    private ImageLoader imageLoader;
    /**
     * Reference point for the "time ago" text. It is fixed when the adapter is built and changes
     * only through setCurrentTime.
     */
    private Date currentTime = new Date();
    private View.OnClickListener itemClickListener;
    /**
     * Captured once at construction; getView compares each topic against this user without
     * re-reading UserHolder.
     */
    private User currentUser;
    /**
     * Set only when a new row is inflated. It stays null until then, so image callbacks that
     * arrive earlier are dropped by onImageLoaded.
     */
    private View parentView;

    /**
     * Decoded once per adapter and reused as the placeholder for every head image that is not yet
     * cached.
     */
    private Bitmap defaultHeadBitmap = null;

    /**
     * When false, getView hides the sex icon on every row regardless of the topic's link value.
     */
    private boolean showSex=true;
    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    /**
     * Same setup as the two-argument constructor with showSex left at true.
     */
    public TopicListAdapter(final Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = new ImageLoader();
        currentUser = UserHolder.getCurrentUser();

        defaultHeadBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_user_default);
    }

    public TopicListAdapter(final Context context, boolean showSex) {
        super(context);
        this.showSex=showSex;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = new ImageLoader();
        currentUser = UserHolder.getCurrentUser();

        defaultHeadBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_user_default);
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    /**
     * Returns null instead of throwing when position is at or past the end; getItem relies on
     * this.
     */
    public Topic getTopic(int position) {
        if(topics!=null&&topics.size()>position)
        {
            return topics.get(position);
        }
        return null;
    }

    /**
     * Uses the position as the id, so ids shift when addTopicsAt inserts rows ahead of existing
     * ones.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds one row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    class ViewHolder {
        ImageView backgroundImage;
        LinearLayout userInfoLayout;
        ImageView userHead;
        ImageView sexIcon;
        TextView userName;
        TextView timeText;
        Button resendButton;
        ImageView likeIcon;
        LinearLayout likeLayout;
        TextView likeCount;
        ImageView commentIcon;
        TextView commentCount;
        VoiceView voiceView;
        int position;
        View voiceBackground;
    }
    public View getView(int position, View convertView, ViewGroup parent) {

        // 存放所有的控件id
        final ViewHolder holder;
        // 下面：若convertView为null，则新建一个view并给holder（view的tag） 中的所有控件赋值
        if (convertView == null) {
            parentView = parent;
            convertView = inflater
                    .inflate(R.layout.trend_topic_item, null);
            holder = new ViewHolder();
            holder.backgroundImage = (ImageView) convertView.findViewById(R.id.iv_background_pic);
            holder.userHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
            holder.userInfoLayout = (LinearLayout) convertView.findViewById(R.id.click_userinfo);
            holder.sexIcon = (ImageView) convertView.findViewById(R.id.iv_user_sex);
            holder.userName = (TextView) convertView.findViewById(R.id.text_username);
            holder.timeText = (TextView) convertView.findViewById(R.id.text_time);
            holder.resendButton = (Button) convertView.findViewById(R.id.btn_send_fial);
            holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.ll_layout_like);
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_like);
            holder.likeCount = (TextView) convertView.findViewById(R.id.tv_like_count);
            holder.commentIcon = (ImageView) convertView.findViewById(R.id.iv_comment);
            holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            holder.voiceView = (VoiceView) convertView.findViewById(R.id.voiceview);
            holder.voiceView.setClickable(true);
            holder.voiceBackground = convertView.findViewById(R.id.trend_topic_voice_bg);
            // 将上面findViewById（）的view，设置给view的tag,用于以后view的复用，调用该findviewById()次数太多的话，会影响效率，
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Unlike getTopic, this indexes the list directly.
        final Topic tp = topics.get(position);
        //判断为自己则获取自己的名字和头像
        if(tp.getTimeStamp()==currentUser.getUserId()){
            tp.setContent(currentUser.getUserName());
            tp.setPicUrl(currentUser.getHeadUrl());
        }

        //判断ID为秘书则显示名字为红色，否则显示正常色
        if(tp.getTimeStamp() ==Integer.parseInt(context.getResources().getString(R.string.secretary))){
            holder.userName.setTextColor(context.getResources().getColor(R.color.red));
        }else{
            holder.userName.setTextColor(context.getResources().getColor(R.color.trend_userinfo_username_color));
        }
        holder.position = position;
        holder.userName.setText(tp.getContent());
        // getLikeCount feeds both the voice duration and, below, the bar width.
        holder.voiceView.setDuration(tp.getLikeCount());
        holder.voiceView.setSourcePath(tp.getTitle());
        holder.voiceView.syncWithPlayer();
        setVoiceViewWidth(holder, tp.getLikeCount());
        // The shared click listener tells rows apart by the Topic stored under trend_topic_key;
        // the like layout also carries the layout_like view under a second key.
        holder.likeLayout.setTag(R.id.trend_topic_key, tp);
        holder.likeLayout.setTag(R.id.trend_like_view_key, convertView.findViewById(R.id.layout_like));
        holder.commentIcon.setTag(R.id.trend_topic_key, tp);
        holder.userInfoLayout.setTag(R.id.trend_topic_key, tp);
        holder.voiceView.setTag(R.id.trend_topic_key, tp);
        holder.resendButton.setTag(R.id.trend_topic_key, tp);
        holder.likeLayout.setOnClickListener(itemClickListener);
        holder.commentIcon.setOnClickListener(itemClickListener);
        holder.userInfoLayout.setOnClickListener(itemClickListener);
        holder.voiceView.setOnClickListener(itemClickListener);
        holder.resendButton.setOnClickListener(itemClickListener);
        // Counts above 100000 are capped in the text: 100001 shows "100000+", while 100000 shows
        // "100000".
        if(tp.getType()>100000){
            holder.likeCount.setText("100000+");
        }else {
            holder.likeCount.setText(String.format("%d",tp.getType()));
        }
        if(tp.getStatus()>100000){
            holder.commentCount.setText("100000+");
        }else {
            holder.commentCount.setText(String.valueOf(tp.getStatus()));
        }
        // The icon appears only for a link of exactly "m" or "f". A null link, any other value or
        // showSex false sets GONE, which also clears a VISIBLE state left by a recycled row.
        if (tp.getLink() != null && showSex){
            if (tp.getLink().equals("m")){
                holder.sexIcon.setVisibility(View.VISIBLE);
                holder.sexIcon.setImageResource(R.drawable.m);
            }else if(tp.getLink().equals("f")){
                holder.sexIcon.setVisibility(View.VISIBLE);
                holder.sexIcon.setImageResource(R.drawable.f);
            }else {
                holder.sexIcon.setVisibility(View.GONE);
            }
        }else {
            holder.sexIcon.setVisibility(View.GONE);
        }

        // 下面：设置headpic等数据
        int donwloadImageWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.common_userhead_width);

        String imageUrl = tp.getPicUrl();
        String providerUrl = ImageUrlUtils.getTopicImageUrl(imageUrl);
        final String localUrl = ImageUrlUtils.getSmallImageUrl(imageUrl);

        // Appending the position keeps keys distinct when two rows share an image. For local URL u
        // at position 3 the key is "u:3", and the same string goes on the view as its tag.
        final String headKey = localUrl + ":" + Integer.toString(position);
        holder.userHead.setTag(headKey);

        // A non-null result is shown at once with a fade. On null the default head stays until
        // onImageLoaded finds this view by its tag.
        Bitmap cached = imageLoader.loadBitmap(context, headKey, localUrl,
                providerUrl, this, donwloadImageWidth, donwloadImageWidth);
        if (cached != null) {
            holder.userHead.setImageBitmap(cached);
            fadeIn(holder.userHead);
        } else {
            holder.userHead.setImageBitmap(defaultHeadBitmap);
        }
        // The voice background is resized on every bind, taking width from index 0 and height from
        // index 1 of getTopicLayoutSize.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.voiceBackground.getLayoutParams();
        int[] size = AppUtils.getTopicLayoutSize(context);
        layoutParams.width = size[0];
        layoutParams.height = size[1];
        holder.voiceBackground.setLayoutParams(layoutParams);

        // Both the remote and local background URLs come from tp.getTag(); unlike the head image,
        // no target size is passed.
        String bgImageUrl = ImageUrlUtils.getGroupImageUrl(tp.getTag());
        String bgLocalUrl = ImageUrlUtils.getLargeImageUrl(tp.getTag());
        final String bgKey = bgLocalUrl + ":" + Integer.toString(position);
        holder.backgroundImage.setTag(bgKey);

        Bitmap bgCached = imageLoader.loadBitmap(context, bgKey, bgLocalUrl,
                bgImageUrl, this);
        if (bgCached != null) {
            holder.backgroundImage.setImageBitmap(bgCached);
            fadeIn(holder.backgroundImage);
        } else {
            holder.backgroundImage.setImageResource(R.drawable.background_logo);
        }

        // Clearing the tag first means a key left from this row's earlier binding cannot match a
        // late callback when the icon comes from setLikeImage or the default drawable.
        holder.likeIcon.setTag(null);
        // When setLikeImage does not set the icon itself, getCity is used directly as the local
        // path and a photo URL is built from getDistrict. An empty city falls back to
        // default_like.
        if (!AppUtils.setLikeImage(context, holder.likeIcon, tp.getDistrict())) {
            if (!TextUtils.isEmpty(tp.getCity())) {
                String iconImageUrl = ImageUrlUtils.getPhotoUrl(tp.getDistrict());
                String iconLocalUrl = tp.getCity();
                final String iconKey = iconLocalUrl + ":" + Integer.toString(position);
                holder.likeIcon.setTag(iconKey);

                Bitmap iconCached = imageLoader.loadBitmap(context, iconKey, iconLocalUrl,
                        iconImageUrl, this);
                if (iconCached != null) {
                    holder.likeIcon.setImageBitmap(iconCached);
                    fadeIn(holder.likeIcon);
                } else {
                    holder.likeIcon.setImageResource(R.drawable.default_like);
                }
            } else {
                holder.likeIcon.setImageResource(R.drawable.default_like);
            }
        }

        // A non-zero global id shows relative time from getStartTime against currentTime and hides
        // the resend button. Otherwise flag 0 shows the sending text, and flag 2 shows only the
        // resend button.
        if (tp.getGlobalId() != 0) {
            holder.timeText.setText(TimeFormatUtils.formatTimeAgoMillis(context,
                    tp.getStartTime(), currentTime.getTime()));
            holder.timeText.setVisibility(View.VISIBLE);
            holder.resendButton.setVisibility(View.GONE);
        } else if (tp.getFlag() == 0) {
            holder.timeText.setText(R.string.sending_text);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.resendButton.setVisibility(View.GONE);
        } else if (tp.getFlag() == 2) {
            holder.resendButton.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.GONE);
        }

        // getReplyCount picks the play animation: 2, 3 and 4 each have their own, and every other
        // value uses the default player animation.
        if(tp.getReplyCount() == 2){
            holder.voiceView.setPlayIconResource(R.anim.anim_voice_sing);
        } else if(tp.getReplyCount() == 3){
            holder.voiceView.setPlayIconResource(R.anim.anim_voice_joke);
        } else if(tp.getReplyCount() == 4){
            holder.voiceView.setPlayIconResource(R.anim.anim_voice_how_do);
        } else {
            holder.voiceView.setPlayIconResource(R.anim.anim_voice_player);
        }

        return convertView;
    }

    // 按时长（以60秒为满）比例计算语音条宽度
    private void setVoiceViewWidth(ViewHolder holder, int duration) {
        // The width grows linearly with duration and the voice view's minimum width is added on
        // top. For example, with maxWidth 200 px a duration of 30 gives 30/60 × 200 = 100 px plus
        // the minimum width; negative durations count as 0.
        int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.trend_voiceview_maxWidth);
        int width = (int) (Math.max(duration, 0) * 1.0f / 60 * maxWidth);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.voiceView.getLayoutParams();
        layoutParams.width = width + holder.voiceView.getMinWidth();
        holder.voiceView.setLayoutParams(layoutParams);
    }

    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only rows bound after this call use the new time; rows already on screen keep their text
     * until they are rebound.
     */
    public void setCurrentTime(Date date) {
        this.currentTime = date;
    }

    /**
     * Returns the adapter's own backing list, so changes made through it alter the rows directly.
     */
    public List isOverLimit() {
        return topics;
    }

    /**
     * Appends with no refresh call of its own; rows change only when the list view next rebinds.
     */
    public void addTopics(List list) {
        topics.addAll(list);
    }

    /**
     * index must lie between 0 and the current size, or List.addAll throws
     * IndexOutOfBoundsException.
     */
    public void addTopicsAt(int index, List list) {
        topics.addAll(index, list);
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String imageIdentifier) {
        if (parentView != null) {
            View view = parentView.findViewWithTag(imageIdentifier);
            if (view != null && view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    fadeIn(imageView);
                    VoiceLog.logError("读取到图05");
                }
            }
        }
    }

    /**
     * Forwards to the loader so queued loads for this adapter stop calling back.
     */
    public void cancelImageLoads() {
        imageLoader.cancelAll();
    }


}
