/*
 * Binds Comment objects to comment_item rows. Each row shows a coloured title, either a text body
 * or a sized voice player, a time or send-state label, and an avatar loaded through ImageLoader.
 * Rows reuse views through ViewHolder, and all clickable views share one listener that finds its
 * row's Comment through tags keyed by view id. Avatar results reach rows through
 * AvatarLoadCallback, which matches the plain tag set on each avatar view.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.Comment;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.ImageLoader;
import com.zaltatro.community.util.ImageUrlUtils;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.community.views.VoiceView;
import com.zaltatro.framework.imagecrop.ImageCropUtils;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Raw list; every read casts its entries to Comment.
	 */
	private ArrayList comments;
	private Bitmap defaultAvatar;
	private Topic topic;
	private ImageLoader avatarLoader;
	private View.OnClickListener clickListener;
	/**
	 * Key supplied by the caller; when it equals the current user's id, isEnabled enables every
	 * row that is not being sent.
	 */
	private long userKey;

	public CommentListAdapter(Context context,View.OnClickListener listener,long key) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		comments = new ArrayList();
		avatarLoader = new ImageLoader();
		this.clickListener = listener;
		this.userKey = key;
	}

	/**
	 * Appends in order and ignores null. Neither add method notifies observers, so callers call
	 * notifyDataSetChanged afterwards.
	 */
	public void addComments(ArrayList comments) {
		if (comments != null) {
			this.comments.addAll(comments);
		}
	}

	public void addComment(Comment comment) {
		if (comment!=null) {
			comments.add(0,comment);
		}
	}

	public ArrayList getComments() {
		return comments;
	}

	/**
	 * A row is disabled while sending, meaning getTop() is 1 and getUserId() is still 0. Otherwise
	 * it is enabled if the comment's getReplyCount() or the adapter's userKey equals the current
	 * user's id. Example: user 7, userKey 3 and getReplyCount() 7 give true.
	 */
	@Override
	public boolean isEnabled(int position) {
		long replyid=((Comment) comments.get(position)).getReplyCount();
		int stastic=((Comment) comments.get(position)).getTop();
		long user_key=((Comment) comments.get(position)).getUserId();
		
		if (1==stastic&&user_key==0) {
			return false;
		} else if(replyid==UserHolder.getCurrentUser().getUserId()){
			return true;
		} else {
			return userKey==UserHolder.getCurrentUser().getUserId();
		}
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every field is rewritten on each call because a recycled convertView still holds the
	 * previous comment's text, visibility, tags and avatar.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = (Comment) comments.get(position);

		ViewHolder holder;
		
		if (convertView==null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.comment_item_user_img);
			holder.titleText = (TextView) convertView.findViewById(R.id.comment_item_title_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.comment_item_time_text);
			holder.voiceView = (VoiceView) convertView.findViewById(R.id.comment_item_voiceview);
			holder.contentText = (TextView) convertView.findViewById(R.id.comment_item_text);
			holder.commentButton = (Button) convertView.findViewById(R.id.comment_item_comment_btn);
			holder.commentButton.setOnClickListener(clickListener);
			holder.avatarView.setOnClickListener(clickListener);
			holder.voiceView.setOnClickListener(clickListener);
			holder.timeText.setOnClickListener(clickListener);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// names belonging to the secretary account are shown in red
		if (0 == comment.getFloor())
		{
			SpannableString ssb = new SpannableString(comment.getUserName()+" 回复"+ "  ");
			int titleLen = comment.getUserName().length();
			// R.string.secretary is parsed as an integer on every comparison, so a non-numeric
			// value throws NumberFormatException. Only the first titleLen characters, the name,
			// get the red span.
			if(comment.getReplyCount()== Integer.parseInt(context.getResources().getString(R.string.secretary)))
			{
				ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, titleLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_common_color)), titleLen,ssb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_common_color)), 0,ssb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.titleText.setText(ssb);
		} else {
			SpannableString ssb = new SpannableString(comment.getUserName()+" 回复"+ "  " +comment.getIpAddress());
			int titleLen = comment.getUserName().length();
			int serveraddressLen = comment.getIpAddress().length();
			// When both match, the name is red, the next four characters use the common colour,
			// and the rest is red. For name "Ann" this gives red 0–3, common 3–7 and red from 7,
			// so the second padding space and the address are red.
			if(comment.getReplyCount()== Integer.parseInt(context.getResources().getString(R.string.secretary))
					&&comment.getFloor()== Integer.parseInt(context.getResources().getString(R.string.secretary)))
			{
				ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, titleLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_common_color)), titleLen,titleLen+4,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new ForegroundColorSpan(Color.RED), titleLen+4,ssb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else if(comment.getReplyCount()== Integer.parseInt(context.getResources().getString(R.string.secretary)))
			{
				ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, titleLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_common_color)), titleLen,ssb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else if(comment.getFloor()== Integer.parseInt(context.getResources().getString(R.string.secretary)))
			{
				// When only getFloor() matches, red covers just the trailing address, located by
				// counting its length back from the end.
				ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_common_color)), 0, ssb.length()-serveraddressLen,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new ForegroundColorSpan(Color.RED), ssb.length()-serveraddressLen,ssb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
			ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_common_color)), 0,ssb.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.titleText.setText(ssb);
		}

		// A non-empty getExtra() marks a text comment, which hides the voice player and the read
		// marker. Otherwise the voice view takes getContent() as its source and getAuditState() as
		// its duration.
		if(!TextUtils.isEmpty(comment.getExtra())){
			holder.voiceView.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText(comment.getExtra());
			convertView.findViewById(R.id.iv_read_tip).setVisibility(View.GONE);
		}else{
			holder.voiceView.setVisibility(View.VISIBLE);
			holder.contentText.setVisibility(View.GONE);
			holder.voiceView.setDuration(comment.getAuditState());
			holder.voiceView.setSourcePath(comment.getContent());
			holder.voiceView.syncWithPlayer();
			// The read marker is not kept in the holder, so it is found by id and stored on the
			// voice view under comment_read_view_key, where the click listener can reach it.
			holder.voiceView.setTag(R.id.comment_read_view_key, convertView.findViewById(R.id.iv_read_tip));
			setVoiceWidth(holder.voiceView, comment.getAuditState());
			holder.voiceView.setTag(R.id.comment_item_voiceview,comment);
			
			// The unread marker shows only when getReplyCount() differs from the current user's id
			// and getLiked() is 0.
			if (UserHolder.getCurrentUser().getUserId()!=(comment.getReplyCount())) {
				if(comment.getLiked()==0){
					convertView.findViewById(R.id.iv_read_tip).setVisibility(View.VISIBLE);
				} else{
					convertView.findViewById(R.id.iv_read_tip).setVisibility(View.GONE);
				}
			} else {
				convertView.findViewById(R.id.iv_read_tip).setVisibility(View.GONE);
			}	
		}
		holder.commentButton.setTag(R.id.comment_item_comment_btn,comment);
		holder.avatarView.setTag(R.id.comment_item_user_img,comment);
		holder.timeText.setTag(R.id.comment_item_time_text,comment);
		// A non-zero getUserId() is the server key that CommentSendManager stores on success, so
		// the label shows the time since getFromId() and is disabled. With 0, a getTop() of 1
		// means sending; any other value means the send failed, and that is the only state that
		// leaves the label enabled and clickable.
		if(comment.getUserId()!=0)
		{
			holder.timeText.setText(TimeFormatUtils.formatTimeAgoMillis(context, comment.getFromId(), System.currentTimeMillis()));
			holder.timeText.setEnabled(false);
			holder.timeText.setTextColor(context.getResources().getColor(R.color.trend_userinfo_time_color));
		}else {
			if (1==comment.getTop()) {
				holder.timeText.setText("发送中...");
				holder.timeText.setEnabled(false);
				holder.timeText.setTextColor(context.getResources().getColor(R.color.trend_userinfo_time_color));
			} else {
				holder.timeText.setText("点击重发");
				holder.timeText.setEnabled(true);
				holder.timeText.setTextColor(context.getResources().getColor(R.color.send_fial_color));
			}
		}
		// load avatar
		int avatarSize = context.getResources().getDimensionPixelSize(R.dimen.common_userhead_width);
		String avatarPath = comment.getUserHead();
		
		String smallAvatarPath = ImageUrlUtils.getTopicImageUrl(avatarPath);
		String mQuroom=ImageUrlUtils.getSmallImageUrl(avatarPath);
		
		// Appending the position keeps tags distinct between rows that share an avatar URL. A
		// recycled view gets a new tag, so a late result for its old position finds no view.
		String mSmallAvatarPathTemp = mQuroom+String.valueOf(position);
		holder.avatarView.setTag(mSmallAvatarPathTemp);
		// A non-null return is shown at once. Otherwise the default avatar, decoded once and
		// cached, stays until the callback sets the bitmap on the view still tagged with this key.
		Bitmap bitmap = avatarLoader.loadBitmap(context, mSmallAvatarPathTemp, mQuroom, smallAvatarPath, new AvatarLoadCallback(this, parent), avatarSize, avatarSize);
		if (bitmap==null) {
			if (defaultAvatar==null) {
				defaultAvatar = ImageCropUtils.decodeResource(context, R.drawable.icon_user_default);	
			}
			holder.avatarView.setImageBitmap(defaultAvatar);
		} else {
			holder.avatarView.setImageBitmap(bitmap);
		}
		
		return convertView;
	}
	
	/**
	 * Adds a share of the maximum width, proportional to time over 60, to the minimum width.
	 * Example: time 30 and a maximum of 200 px give ratio 0.5, so 100 px plus getMinWidth().
	 * Negative times count as 0, and times above 60 give a ratio above 1.
	 */
	public void setVoiceWidth(VoiceView voiceView,int time)
	{
		float ratio=(1.f*Math.max(time, 0))/60;
		int maxdpWidth=context.getResources().getDimensionPixelSize(R.dimen.trend_voiceview_maxWidth);
		int voiceViewWidth = (int) (ratio * maxdpWidth);
		// The cast requires the voice view's parent to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) voiceView.getLayoutParams();
		params.width = voiceViewWidth+voiceView.getMinWidth();
		voiceView.setLayoutParams(params);
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	public void cancelAvatarLoads() {
		avatarLoader.cancelAll();
	}

	static class ViewHolder {		
		ImageView avatarView;
		TextView titleText;
		TextView timeText;
		VoiceView voiceView;
		TextView contentText;
		Button commentButton;
	}
}
