/*
 * Handles every click inside a message row. It walks from the clicked child to the row's
 * ViewHolder to find the message, and stops playback when a different row is touched. It then
 * plays a voice reply and marks it read, animates and clears a row, or opens the sender's profile
 * or the voice detail screen. Row removal and server checks go to the adapter's shared remove
 * listener and executor, so this class works on the adapter's list, context and pending state.
 */
package com.zaltatro.community.messagecenter.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.Comment;
import com.zaltatro.community.db.entity.MessageEx;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.mycenter.UserInfoActivity;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.AudioRouteUtil;
import com.zaltatro.community.views.VoiceView;
import com.zaltatro.community.voicecenter.voiceinfo.VoiceInfoFragmentActivity;
import com.zaltatro.framework.player.MusicUtils;

class ItemClickListener implements android.view.View.OnClickListener {

    final MessageAdapter adapter;

    ItemClickListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
           // With no list there is no message to look up, so the click is ignored.
           if(adapter.messages== null){
               return ;
           }
            MessageEx messageEx;
            // getView tags each clickable child with its row view and tags the row with its
            // ViewHolder, so two getTag steps give the position bound to this row.
            View parentView = (View) view.getTag();
            MessageAdapter.ViewHolder holder = (MessageAdapter.ViewHolder) parentView.getTag();
            messageEx = (MessageEx) adapter.messages.get(holder.position);
            
            
           // A click anywhere on a row other than the one last recorded stops current playback,
           // whether or not the voice view was hit. Clicks on the same row leave it playing, so
           // the voice case can toggle it.
           if(adapter.playingPosition != holder.position){
               adapter.playingPosition = holder.position;
               MusicUtils.stop();              
           }
            
           // Read once here because both server tasks need it; UserHolder.getCurrentUser() must
           // return a user at click time.
           long userId = UserHolder.getCurrentUser().getUserId();
           
            switch (view.getId()) {               
                // Playback toggles at once. The row is marked read in memory right away and on
                // disk on a separate thread, then the server check is queued on the executor.
                case R.id.comment_voice: {
                    if (messageEx != null) {
                        AudioRouteUtil.toggleVoice((VoiceView) view,
                                messageEx.getSubtitle());
                        holder.voiceNewTip.setVisibility(View.GONE);
                        messageEx.markRead();
                        new Thread(new MarkReadTask(this, messageEx)).start();
                        MessageAdapter.VoiceMessageCheckTask task = adapter.new VoiceMessageCheckTask(
                                userId, messageEx.getGroupId(), holder.position);
                        adapter.executor.execute(task);
                    }
                    break;
                }
                case R.id.rm_delete: {
                    // The adapter's single remove listener is loaded with this row's position and
                    // group id before the animation starts; when it ends, the listener removes the
                    // row from the list and from the local store.
                    Animation animation = AnimationUtils.loadAnimation(adapter.context, R.anim.item_anim);
                    adapter.removeListener.position = holder.position;
                    adapter.removeListener.messageId = messageEx.getGroupId();
                    animation.setAnimationListener(adapter.removeListener);
                    parentView.startAnimation(animation);

                    // The server status check runs on the executor alongside the animation; only
                    // its failure outcomes show a toast.
                    MessageAdapter.ClearMessageTask task = adapter.new ClearMessageTask(
                            userId, messageEx.getGroupId(), holder.position);
                    adapter.executor.execute(task);
                    break;
                }
                case R.id.user_head_onclick: {
                	// The profile screen gets a Topic built from the message: last time, summary
                	// and sequence fill its time stamp, content and global id under the key
                	// topic_key.
                	Topic topic =  new Topic();
                	topic.setTimeStamp(messageEx.getLastTime());
                	topic.setContent(messageEx.getSummary());
                	topic.setGlobalId(messageEx.getSequence());
                	Intent intent = new Intent(adapter.context,UserInfoActivity.class);
                	intent.putExtra("topic_key", (Parcelable) topic);
                	adapter.context.startActivity(intent);
                    break;
                }

                case R.id.comment_tip: {
                    // Playback is released before leaving for the detail screen.
                    AppUtils.releasePlayer();

                    // The detail screen takes a Topic (end time, sequence) and a Comment (last
                    // time as floor, summary, receiver id) under topic_key and comment_key; the
                    // bubble-background case below builds the same pair.
                    Topic topic = new Topic();
                    topic.setTimeStamp(messageEx.getEndTime());
                    topic.setGlobalId(messageEx.getSequence());
                    Comment comment = new Comment();
                    comment.setFloor(messageEx.getLastTime());
                    comment.setIpAddress(messageEx.getSummary());
                    comment.setUserId(messageEx.getReceiverId());
                    Intent intent = new Intent(adapter.context,
                            VoiceInfoFragmentActivity.class);
                    intent.putExtra("topic_key", (Parcelable) topic);
    				intent.putExtra("comment_key", (Parcelable) comment);
                    adapter.context.startActivity(intent);
                    break;
                }
                // Same navigation as comment_tip, but skipped when the message is null.
                case R.id.source_voice_bg_click: {
                    if (messageEx != null) {
                        AppUtils.releasePlayer();
                        Topic topic = new Topic();
                        topic.setTimeStamp(messageEx.getEndTime());
                        topic.setGlobalId(messageEx.getSequence());
                        Comment comment = new Comment();
                        comment.setFloor(messageEx.getLastTime());
                        comment.setIpAddress(messageEx.getSummary());
                        comment.setUserId(messageEx.getReceiverId());
                        Intent intent = new Intent(adapter.context,
                                VoiceInfoFragmentActivity.class);
                        intent.putExtra("topic_key", (Parcelable) topic);
        				intent.putExtra("comment_key", (Parcelable) comment);
                        adapter.context.startActivity(intent);
                    }
                    break;
                }
    		}
    }
}
