/*
 * Binds topic comments to list rows, either as text or as a playable voice clip, with the poster's
 * avatar and a time or send-state indicator. getView inflates or recycles a row, fills its
 * ViewHolder, and starts an asynchronous avatar load. onImageLoaded finds the row's avatar through
 * its tag and fills it in when the image arrives. setCurrentTime must be called before any row
 * with a nonzero getUserId is bound, and setClickListener before binding, because both values are
 * read during binding.
 */
package com.zaltatro.community.discover;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.Comment;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.ImageLoader;
import com.zaltatro.community.util.ImageUrlUtils;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.community.views.VoiceView;
import com.zaltatro.framework.imagecrop.ImageCropUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends BaseAdapter implements ImageLoader.ImageLoadCallback {

    /**
     * Raw list that callers fill directly through getComments. Every element is cast to Comment
     * when read.
     */
    private List comments = new ArrayList();
    private LayoutInflater inflater;
    private Date currentTime;
    private ImageLoader imageLoader;

    /**
     * Fallback avatar, decoded on first need and then shared by every row whose avatar is not
     * ready yet.
     */
    private Bitmap defaultAvatar;

    private Context context;

    /**
     * Snapshot of the signed-in user, taken once in the constructor. It is not refreshed if the
     * user changes later.
     */
    private User currentUser;

    /**
     * Set only when a row is first inflated, so onImageLoaded ignores callbacks that arrive before
     * any row exists.
     */
    private View parentView;

    private View.OnClickListener clickListener;

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    public CommentAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader();
        currentUser = UserHolder.getCurrentUser();
        this.context = context;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    /**
     * Returns null instead of throwing when position is at or past the end of the list.
     */
    public Comment getComment(int position) {
        Comment comment = null;
        if (comments != null && comments.size() > position) {
            comment = (Comment) comments.get(position);
        }
        return comment;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            parentView = parent;
            convertView = inflater.inflate(R.layout.discover_comment_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView)convertView.findViewById(R.id.iv_myuserhead);
            holder.name = (TextView)convertView.findViewById(R.id.text_myusername);
            holder.time = (TextView)convertView.findViewById(R.id.text_mytime);
            holder.resendButton = (Button)convertView.findViewById(R.id.btn_send_fial);
            holder.voiceView = (VoiceView)convertView.findViewById(R.id.myvoiceview);
			holder.voiceView.setClickable(true);
            holder.commentText = (TextView) convertView.findViewById(R.id.comment_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        Comment comment = (Comment)comments.get(position);
        // Comments whose getReplyCount equals the current user's id get the current name and head
        // URL written into the stored Comment itself, so the change persists beyond this row.
        if(comment.getReplyCount() == currentUser.getUserId()) {
            comment.setUserName(currentUser.getUserName());
            comment.setUserHead(currentUser.getHeadUrl());
        }
        holder.position = position;

        holder.name.setText(comment.getUserName());

        // A non-null getExtra means a text comment. Otherwise the row shows a voice clip, with
        // getAuditState as its duration and getContent as its source path.
        if (comment.getExtra() != null) {
            holder.voiceView.setVisibility(View.GONE);
            holder.commentText.setVisibility(View.VISIBLE);
            holder.commentText.setText(comment.getExtra());
        } else {
            holder.voiceView.setVisibility(View.VISIBLE);
            holder.commentText.setVisibility(View.GONE);
            holder.voiceView.setDuration(comment.getAuditState());
            holder.voiceView.setSourcePath(comment.getContent());
            holder.voiceView.syncWithPlayer();
            setVoiceWidth(holder, comment.getAuditState());
            holder.voiceView.setTag(R.id.comment_key, comment);
            holder.voiceView.setOnClickListener(clickListener);
        }
        // The comment is attached under R.id.comment_key so the shared click listener can tell
        // which comment's button was pressed.
        holder.resendButton.setTag(R.id.comment_key, comment);
        holder.resendButton.setOnClickListener(clickListener);

        int imageBorder = context.getResources().getDimensionPixelSize(
                R.dimen.common_userhead_width);
        String avatarUrl = comment.getUserHead();
        String defaultAvatarUrl = ImageUrlUtils.getTopicImageUrl(avatarUrl);
        String url = ImageUrlUtils.getSmallImageUrl(avatarUrl);
        // The position is appended to the URL, for example "a.jpg" at position 3 becomes "a.jpg3",
        // so two rows with the same avatar URL still get distinct tags.
        String tag = url + position;

        holder.avatar.setTag(tag);
        Bitmap bitmap = imageLoader.loadBitmap(context, tag, url, defaultAvatarUrl, this,
                imageBorder, imageBorder);

        // loadBitmap may return a cached bitmap right away. Otherwise the default avatar is shown
        // until onImageLoaded replaces it.
        if(bitmap != null) {
            holder.avatar.setImageBitmap(bitmap);
        } else {
            if(defaultAvatar == null) {
                defaultAvatar = ImageCropUtils.decodeBitmap(context,
                        R.drawable.icon_user_default);
            }
            holder.avatar.setImageBitmap(defaultAvatar);
        }
        // A nonzero getUserId shows elapsed time from getFromId to currentTime. Otherwise getTop 1
        // shows the sending text and getTop 2 shows the resend button. Any other getTop value
        // leaves both views as the recycled row had them.
        if(comment.getUserId() != 0) {
            holder.time.setText(TimeFormatUtils.formatTimeAgoMillis(context, comment.getFromId(), currentTime.getTime()));
            holder.time.setVisibility(View.VISIBLE);
            holder.resendButton.setVisibility(View.GONE);
        } else {
            if(comment.getTop() == 1) {
                holder.time.setText(R.string.sending_text);
                holder.time.setVisibility(View.VISIBLE);
                holder.resendButton.setVisibility(View.GONE);
            } else if(comment.getTop() == 2) {
                holder.resendButton.setVisibility(View.VISIBLE);
                holder.time.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
    
    /**
     * Scales the clip width with its length, capped at 60. With maxWidth 300 px, 30 gives 150 px
     * and 90 is capped to 300 px, each plus the view's minimum width. Negative values count as 0.
     */
    private void setVoiceWidth(ViewHolder holder, int auditState) {
        int duration = Math.max(auditState, 0);

        float maxWidth = context.getResources().getDimensionPixelSize(
                R.dimen.trend_voiceview_maxWidth);
        int maxDuration = 60;
        int size = (int) (Math.min(duration, maxDuration) * 1.0F / maxDuration * maxWidth);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.voiceView
                .getLayoutParams();
        lp.width = size + holder.voiceView.getMinWidth();
        holder.voiceView.setLayoutParams(lp);
    }

    class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView time;
        Button resendButton;
        VoiceView voiceView;
        TextView commentText;
        int position;
    }

    public void setClickListener(View.OnClickListener listener){
        this.clickListener = listener;
    }

    public List getComments() {
        return comments;
    }

    public void setCurrentTime(Date currentTime) {
        this.currentTime = currentTime;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String uri) {
        if(parentView != null) {
            // Matches the loader's uri against the tag set in getView. If that row has scrolled
            // off or been rebound to another tag, nothing is found and the bitmap is dropped.
            View view = parentView.findViewWithTag(uri);
            if(view != null && view instanceof ImageView) {
                ImageView image = (ImageView)view;
                if(bitmap != null) {
                    image.setImageBitmap(bitmap);
                }
            }
        }
    }

}
