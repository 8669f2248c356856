/*
 * List adapter over PopupLikeView's items that shows one icon per entry, chosen by
 * AppUtils.setLikeImage from each ResourceInfo's type. The count and item lookups read
 * popupView.items directly at each call.
 */
package com.zaltatro.community.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaltatro.community.R;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.voicecenter.resources.ResourceInfo;

class PopupLikeAdapter extends BaseAdapter {
    final PopupLikeView popupView;

    PopupLikeAdapter(PopupLikeView popupLikeView) {
        popupView = popupLikeView;
    }

    public int getCount() {
        return popupView.items.size();
    }

    public Object getItem(int i) {
        return popupView.items.get(i);
    }

    /**
     * The position is used as the item id.
     */
    public long getItemId(int i) {
        return (long) i;
    }

    /**
     * Reuses a recycled row when one is given, taking its ArrowHolder from the tag. Otherwise it
     * inflates a new row and caches the icon view in a holder, so findViewById runs only once per
     * inflated row.
     */
    public View getView(int i, View view, ViewGroup viewgroup) {
        PopupLikeView.ArrowHolder holder = null;
        if (view == null) {
            holder = new PopupLikeView.ArrowHolder();
            view = LayoutInflater.from(popupView.context).inflate(
                    R.layout.popup_like_item, null);
            holder.arrow = (ImageView) view
                    .findViewById(R.id.iv_icon);
            view.setTag(holder);
        } else {
            holder = (PopupLikeView.ArrowHolder) view.getTag();
        }

        // Every item must be a ResourceInfo, or this cast throws ClassCastException.
        ResourceInfo mResourceInfo = (ResourceInfo) popupView.items.get(i);
        AppUtils.setLikeImage(popupView.context, holder.arrow,
                mResourceInfo.getType());

        return view;
    }
}
