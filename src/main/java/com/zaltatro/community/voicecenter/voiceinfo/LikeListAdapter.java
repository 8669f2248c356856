/*
 * Backs a list of CommentLike rows, each showing a user avatar and a like icon. getView binds a
 * row and asks ImageLoader for each bitmap under a tag of path plus ":" plus position, showing a
 * cached bitmap or a default. When a load finishes later, onImageLoaded finds the ImageView whose
 * plain tag equals that string inside the remembered parent and sets the bitmap. Likes are
 * appended through addLike, which does not notify observers.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaltatro.community.R;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.ImageLoader;
import com.zaltatro.community.util.ImageLoader.ImageLoadCallback;
import com.zaltatro.community.util.ImageUrlUtils;
import com.zaltatro.community.voicecenter.resources.CommentLike;
import com.zaltatro.framework.imagecrop.ImageCropUtils;

import java.util.ArrayList;
import java.util.List;

public class LikeListAdapter extends BaseAdapter implements ImageLoadCallback {

	/**
	 * The same list object is returned by getLikes, so changes made by callers alter what getCount
	 * and getView see.
	 */
	private List likes = new ArrayList();
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Decoded in the constructor; getView and bindLikeIcon reload it from resources only if it is
	 * still null.
	 */
	private Bitmap defaultUserBitmap = null;
	private Bitmap defaultLikeBitmap = null;
	private View.OnClickListener clickListener;
	private View listView;

	public LikeListAdapter(Context context,
			View.OnClickListener clickListener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = new ImageLoader();
		this.defaultUserBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.icon_user_default);
		this.defaultLikeBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.like_1);
		this.clickListener = clickListener;
	}

	public void addLike(CommentLike like) {
		likes.add(like);

	}

	public List getLikes() {
		return this.likes;
	}

	@Override
	public int getCount() {
		return this.likes.size();
	}

	@Override
	public Object getItem(int position) {
		return this.likes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		CommentLike like = (CommentLike) this.likes.get(position);
		ViewHolder holder = null;
		if (v == null) {
			// The parent is kept on first inflate so onImageLoaded can search it by tag. Bitmaps
			// that arrive before any row is inflated are dropped.
			listView = parent;
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.fast_like_item,null);
			holder.avatar = (ImageView)v.findViewById(R.id.iv_user_head);
			holder.icon = (ImageView)v.findViewById(R.id.iv_icon);
			v.setTag(holder);
		}else {
			holder = (ViewHolder) v.getTag();
		}
		
		// The keyed tag carries the like for the click listener. The plain tag set below is
		// separate, and it is what onImageLoaded looks up.
		holder.avatar.setTag(R.id.fast_comment_item_img, like);
		holder.avatar.setOnClickListener(clickListener);
		// getNickname supplies the avatar key. It feeds two URL helpers: one gives the full
		// download URL and the other gives the small-image path used as the cache root and tag
		// prefix.
		String avatarUrl = like.getNickname();
		String url = ImageUrlUtils.getTopicImageUrl(avatarUrl);
		String rootPath = ImageUrlUtils.getSmallImageUrl(avatarUrl);
		// Adding the position keeps tags unique per row when two likes share an avatar. For
		// example, path p at rows 0 and 3 gives the tags "p:0" and "p:3", so a late bitmap lands
		// only in its own row.
		String avatarTag = rootPath + ":" + position;
		holder.avatar.setTag(avatarTag);
		Bitmap likeBitmap = imageLoader.loadBitmap(context, avatarTag,rootPath, url, this);
		// A null bitmap means the image is not available yet. The default avatar is shown and
		// onImageLoaded replaces it if the load completes.
		if (likeBitmap == null) {
			if (defaultUserBitmap == null) {
				defaultUserBitmap = ImageCropUtils.loadResourceBitmap(context,R.drawable.icon_user_default);
			}
			holder.avatar.setImageBitmap(defaultUserBitmap);
		} else {
			holder.avatar.setImageBitmap(likeBitmap);
		}

		
		// The icon tag is cleared first, so a recycled row keeps no old tag when AppUtils draws
		// the like image itself.
		holder.icon.setTag(null);
		// When AppUtils.setLikeImage returns false, the icon is loaded here from the like's own
		// data instead.
		if(!AppUtils.setLikeImage(context, holder.icon, like.getAvatarUrl())){
			this.bindLikeIcon(position, holder, like);
		}
		return v;

	}

	
	/**
	 * Cache of row views, stored as the inflated row's tag so that recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		ImageView avatar;
		ImageView icon;
	}

	
	private void bindLikeIcon(int position, ViewHolder holder, CommentLike like){
		// Without content there is no cache key, so the default like bitmap is shown and no load
		// starts.
		if (like.getContent()== null) {
			holder.icon.setImageBitmap(defaultLikeBitmap);
		} else {
			// The download URL comes from getAvatarUrl, while the cache root and tag come from
			// getContent. For example, content c at position 2 gives the tag "c:2".
			String url = ImageUrlUtils.getPhotoUrl(like.getAvatarUrl());
			String rootPath = like.getContent();
			String hashTag = rootPath + ":" + position ;
			holder.icon.setTag(hashTag);
			Bitmap likeBitmap = imageLoader.loadBitmap(context, hashTag,rootPath, url, this);
			if (likeBitmap == null) {
				if (defaultLikeBitmap == null) {
					defaultLikeBitmap = ImageCropUtils.loadResourceBitmap(context,R.drawable.like_1);
				}
				holder.icon.setImageBitmap(defaultLikeBitmap);

			} else {
				holder.icon.setImageBitmap(likeBitmap);
			}
		}
	}
	
	
	@Override
	public void onImageLoaded(Bitmap bitmap, String hashTag) {
		if (this.listView != null) {
			View v = this.listView.findViewWithTag(hashTag);
			if (v != null && v instanceof ImageView) {
				ImageView imageView = (ImageView) v;
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}
}
