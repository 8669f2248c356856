/*
 * Plays a fade-in animation on list item views at most once per view tag, so rows that are rebound
 * while scrolling do not animate again. It remembers up to ten recent tags in insertion order and
 * forgets the oldest one when an eleventh is added, so a tag that was forgotten can animate again.
 * Subclasses call fadeIn from their view-building code.
 */
package com.zaltatro.community.voicecenter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;

import com.zaltatro.community.R;

import java.util.HashSet;
import java.util.LinkedHashSet;

public abstract class FadeInAdapter extends BaseAdapter {
  private int maxVisible = 10;

  protected Context context;

  // 已经执行过淡入动画的视图标签
  private HashSet animatedTags = new LinkedHashSet();

  public FadeInAdapter(Context context) {
    this.context = context;
  }

  public void fadeIn(View result) {
    fadeIn(result, 300);
  }

  protected void fadeIn(View result, long delay) {
    // The view's tag must be a String, because the cast fails otherwise. The tag is the only key
    // for deciding whether this view has already animated.
    String tag = (String) result.getTag();

    if (animatedTags.contains(tag)) {
      return;
    }

    animatedTags.add(tag);

    Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
    animation.setDuration(600);
    animation.setStartOffset(delay);
    animation.setInterpolator(new DecelerateInterpolator());
    result.startAnimation(animation);

    // Eviction runs after the add. With maxVisible 10, adding the eleventh tag makes the size 11,
    // and the set's first, oldest-inserted tag is dropped because a LinkedHashSet iterates in
    // insertion order.
    if (isOverLimit()) {
      animatedTags.remove(animatedTags.iterator().next());
    }
  }

  private boolean isOverLimit() {
    return animatedTags.size() > maxVisible;
  }
}
