/*
 * Binds fans to list rows, each showing a nickname, an avatar and a remove button. Avatars come
 * from ImageLoader: a bitmap it returns is shown at once, and ImageLoadCallback, given the same
 * tag, finds the row's image view under headParent. The shared RemoveClickListener reads the row's
 * ViewHolder, queues a RemoveFanTask on executor and drops the row locally.
 */
package com.zaltatro.community.user.fans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.Fans;
import com.zaltatro.community.messagecenter.adapter.ListAdapter2;
import com.zaltatro.community.util.ImageLoader;
import com.zaltatro.framework.component.base.RequestException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FansAdapter extends ListAdapter2{

	/**
	 * Held by reference: setFans stores the caller's list, so removals made here also change the
	 * activity's list.
	 */
	List fans;
	private Context context = null;
	private ImageLoader imageLoader = null;
	/**
	 * Parent of the rows, recorded when a row is inflated; ImageLoadCallback searches it for image
	 * views by tag.
	 */
	ViewGroup headParent = null;
	private FansRequest request = null;
	ThreadPoolExecutor executor = null;
	Bitmap defaultHead = null;
	private View.OnClickListener clickListener = new RemoveClickListener(this);  
	
	
	public FansAdapter(Context context){
		super(context);
		this.context = context;
		this.fans = new ArrayList();
		
		this.imageLoader = new ImageLoader(); 
		this.request = new FansRequest(context);
		// Removals run on the core threads; further ones wait in an unbounded queue, so none is
		// discarded.
		executor = new ThreadPoolExecutor(2, 5, 3, TimeUnit.SECONDS, 
				new LinkedBlockingQueue(), new ThreadPoolExecutor.DiscardOldestPolicy());
		defaultHead = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_user_default);
	}
	
	
	public void setFans(List fans){
		this.fans = fans;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return fans.size();
	}

	@Override
	public Object getItem(int position) {
		return fans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null; 
		
		if(convertView == null){
			headParent = parent;
			convertView = View.inflate(context, R.layout.a_f_item, null);
			holder = new ViewHolder();
			holder.headView = (ImageView)convertView.findViewById(R.id.user_head);
			holder.nameView = (TextView)convertView.findViewById(R.id.user_name);
			holder.cancelButton = (Button)convertView.findViewById(R.id.cancel);
			holder.cancelButton.setText("移除粉丝");
			holder.headContainer = (ViewGroup)convertView.findViewById(R.id.user_head_onclick);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		try{
			holder.position = position;
			Fans fan = (Fans) fans.get(position);
			holder.nameView.setText(fan.getNickname());
			// A follower whose key equals 10000 is named in red; other rows are reset to the
			// common color, which recycled views need.
			if (fan.getFollowerUserKey() == 10000L) {
				holder.nameView.setTextColor(context.getResources().getColor(R.color.red));
			}else {
				holder.nameView.setTextColor(context.getResources().getColor(R.color.text_common_color));
			}
			// The button carries the holder, whose position is updated on every bind, so a click
			// acts on the row the view now shows.
			holder.cancelButton.setTag(holder);
			holder.cancelButton.setOnClickListener(clickListener);
			
			String hash = fan.getLogoImageHash();// image hash
			// No hash means no avatar; clearing the tag keeps a late callback for this view's old
			// tag from finding it.
			if(hash == null || hash.equals("")){
				holder.headView.setTag(null);
				holder.headView.setImageBitmap(defaultHead);
			}else{
				
				int screenWidth = context.getResources().getDimensionPixelSize(R.dimen.common_userhead_width);
				int screenHeight = screenWidth;
				String filePath = toThumbUrl(hash);
				String url =  toAvatarUrl(hash);
				// Tag combines URL and position, so once the view is recycled for another row the
				// old tag no longer matches and a late image is not drawn there.
				String tag = url +position;
				holder.headView.setTag(tag);
				
				Bitmap b = imageLoader.loadBitmap(context, 
						tag, 
						url, 
						filePath, 
						new ImageLoadCallback(this),
						screenWidth,
						screenHeight);
				
				// A null return shows the default head for now.
				if(b == null){
					holder.headView.setImageBitmap(defaultHead);
				}else{
					holder.headView.setImageBitmap(b);
					fadeIn(holder.headView);
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return convertView;
	}

	static class ViewHolder{
		ImageView headView = null;
		TextView nameView = null;
		Button cancelButton = null;
		int position;
		ViewGroup headContainer = null;
	}
	

	/**
	 * Asks the server to drop the follow from fromUserKey to toUserKey; the result is not read and
	 * errors are only printed, so the row already removed from the list stays removed.
	 */
	class RemoveFanTask implements Serializable, Runnable{
		long fromUserKey = -1;
		long toUserKey = -1;
		long relationKey = -1;
		public RemoveFanTask(long fromUserKey, long toUserKey, long relationKey){
			this.fromUserKey = fromUserKey;
			this.toUserKey = toUserKey;
			this.relationKey = relationKey;
		}
		@Override
		public void run() {
			try {
				request.queryRelation(fromUserKey, toUserKey);
			} catch (RequestException e) {
				e.printStackTrace();
			}
		}
		
	}
}
