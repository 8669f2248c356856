/*
 * Handles a row's remove button: the ViewHolder tagged on the button gives the row's current
 * position, and a RemoveFanTask for that fan is queued on the adapter's executor. The fan is then
 * removed from the list at once, before the server answers.
 */
package com.zaltatro.community.user.fans;

import android.view.View;

import com.zaltatro.community.db.entity.Fans;

class RemoveClickListener implements View.OnClickListener{
	final FansAdapter adapter;

	RemoveClickListener(FansAdapter adapter) {
		this.adapter = adapter;
	}

	
	@Override
	public void onClick(View v) {
		FansAdapter.ViewHolder holder = (FansAdapter.ViewHolder)v.getTag();
		
		Fans fan = (Fans) adapter.fans.get(holder.position);
		
		FansAdapter.RemoveFanTask task = adapter.new RemoveFanTask(fan.getFollowerUserKey(), fan.getUserKey(), fan.getRelationKey());
		adapter.executor.execute(task);
		
		// remove(int) shifts later fans down one index; the redraw rebinds holder positions to
		// match.
		adapter.fans.remove(holder.position);
		adapter.notifyDataSetChanged();
	}
	
}
