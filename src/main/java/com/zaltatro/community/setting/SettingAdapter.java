/*
 * Feeds the settings ListView with one row per string in items, inflated from setting_item and
 * reused through a ViewHolder stored as the view's tag. Each position from 0 to 3 has its own
 * fixed arrangement of name, new icon, tip text and arrow, so the items array must follow that
 * order. The feedbackEnabled flag, set in the constructor or by setFeedbackEnabled, picks whether
 * row 2 shows the new icon or the tip, and changing it redraws the list.
 */
package com.zaltatro.community.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.user.UserHolder;

public class SettingAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private String[] items;
	
	/**
	 * Controls only row 2; SettingFragment fills it from the update check's isNewVersion.
	 */
	private boolean feedbackEnabled = false;
	
	public SettingAdapter(Context context, String[] items, boolean feedbackedNew) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.items = items;
		
		this.feedbackEnabled = feedbackedNew;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		TextView titleText;
		Button newIcon;
		TextView nameText;
		TextView tipText;
		ImageView arrowIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final String itemStr = items[position];
		
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated with a null parent, so the row root's layout parameters are not applied
			// against the list.
			convertView = inflater.inflate(R.layout.setting_item, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.setting_item_title_text);
			holder.newIcon = (Button) convertView.findViewById(R.id.setting_item_new_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.setting_item_name_text);
			holder.arrowIcon = (ImageView) convertView.findViewById(R.id.setting_item_arrow_icon);
			holder.tipText = (TextView) convertView.findViewById(R.id.setting_item_tip_text);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each case sets every visibility because a recycled view may carry another row's state;
		// positions above 3 keep whatever the recycled view had.
		holder.titleText.setText(itemStr);
		switch(position) {
			case 0:
				holder.newIcon.setVisibility(View.GONE);
				holder.nameText.setVisibility(View.VISIBLE);
				// Row 0 shows the current user's name, so UserHolder must have a current user
				// while this list is shown.
				holder.nameText.setText(UserHolder.getCurrentUser().getUserName());
				holder.arrowIcon.setVisibility(View.VISIBLE);
				holder.tipText.setVisibility(View.GONE);
				break;
			case 1:
				holder.newIcon.setVisibility(View.GONE);
				holder.nameText.setVisibility(View.INVISIBLE);
				holder.arrowIcon.setVisibility(View.VISIBLE);
				holder.tipText.setVisibility(View.GONE);
				break;
			case 2:
				// For example, with feedbackEnabled true row 2 shows the new icon and hides the
				// tip; with false it hides the icon and shows the tip. The arrow is gone either
				// way.
				if(feedbackEnabled) {
					holder.newIcon.setVisibility(View.VISIBLE);
					holder.tipText.setVisibility(View.GONE);
				}
				else {
					holder.newIcon.setVisibility(View.GONE);
					holder.tipText.setVisibility(View.VISIBLE);
				}
				holder.nameText.setVisibility(View.INVISIBLE);
				holder.arrowIcon.setVisibility(View.GONE);
				break;
			case 3:
				holder.newIcon.setVisibility(View.GONE);
				holder.nameText.setVisibility(View.INVISIBLE);
				holder.arrowIcon.setVisibility(View.VISIBLE);
				holder.tipText.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		return convertView;
	}
	
	/**
	 * notifyDataSetChanged makes the list call getView again, so row 2 picks up the new flag.
	 */
	public void setFeedbackEnabled(boolean enabled) {
		feedbackEnabled = enabled;
		notifyDataSetChanged();
	}
}
