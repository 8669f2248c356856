/*
 * Binds followed users to list rows, each showing the nickname and an avatar loaded asynchronously
 * from the user's image hash. replaceFocusList copies a new list into the adapter's own list and
 * refreshes the view. getView fills rows and reuses them through FocusViewHolder. listParent and
 * defaultAvatar are package fields read by AvatarLoadCallback, which finds rows inside listParent
 * by their tag.
 */
package com.zaltatro.community.user.attention;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.Focus;
import com.zaltatro.community.messagecenter.adapter.ListAdapter2;
import com.zaltatro.community.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FocusAdapter extends ListAdapter2 {
    private List focusList = null;
    private Context context = null;
    private ImageLoader imageLoader = null;
    /**
     * Set on the first inflate, so it is null until getView has built a row.
     */
    ViewGroup listParent = null;
    Bitmap defaultAvatar = null;

    public FocusAdapter(Context context) {
        super(context);
        this.context = context;
        focusList = new ArrayList();
        imageLoader = new ImageLoader();
        // Decoded once here and shared by every row that lacks an avatar.
        defaultAvatar = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_user_default);
    }

    /**
     * Clears and refills the adapter's own list rather than keeping the caller's, so later changes
     * to the caller's list show only after the next call.
     */
    public void replaceFocusList(List newItems) {
        this.focusList.clear();
        focusList.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return focusList.size();
    }

    @Override
    public Object getItem(int position) {
        return focusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FocusViewHolder holder;
        if (convertView == null) {
            // Captures the parent so that avatar callbacks can later search it for tagged views.
            listParent = parent;
            convertView = View.inflate(context, R.layout.a_f_item, null);
            holder = new FocusViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.user_head);
            holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
            holder.cancelButton = (Button) convertView.findViewById(R.id.cancel);
            holder.cancelButton.setVisibility(View.GONE);
            holder.avatarContainer = (ViewGroup) convertView.findViewById(R.id.user_head_onclick);
            convertView.setTag(holder);
        } else {
            holder = (FocusViewHolder) convertView.getTag();
        }
        try {
            holder.position = position;
            Focus aboutItem = (Focus) focusList.get(position);
            holder.nameView.setText(aboutItem.getUserHead());
            // A followed user id of exactly 10000 is drawn in red, and every other id in the
            // common text color; setting the color on both branches also resets recycled rows.
            if (aboutItem.getFocusUserId() == 10000) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.text_common_color));
            }

            String hash = aboutItem.getSign();
            if (hash != null && !hash.equals("")) {
                int resolution = context.getResources().getDimensionPixelSize(R.dimen.common_userhead_width);
                String fileName = toThumbUrl(hash);
                String path = toAvatarUrl(hash);
                String tag;
                // The tag joins the avatar URL with the row position. Two rows showing the same
                // user therefore get different tags, and AvatarLoadCallback finds only the view
                // still bound to this request.
                tag = path + position;
                holder.avatarView.setTag(tag);
                Bitmap avatar = imageLoader.loadBitmap(context, tag, path, fileName, new AvatarLoadCallback(FocusAdapter.this),
                        resolution, resolution);

                // A null return shows the default avatar; the AvatarLoadCallback passed above
                // handles the bitmap when it arrives.
                if (avatar == null) {
                    holder.avatarView.setImageBitmap(defaultAvatar);
                } else {
                    holder.avatarView.setImageBitmap(avatar);
                    fadeIn(holder.avatarView);
                }
            } else {
                // Clearing the tag keeps any pending avatar callback from finding this recycled
                // row.
                holder.avatarView.setTag(null);
                holder.avatarView.setImageBitmap(defaultAvatar);
            }
        } catch (Exception e) {
            // Any exception while binding is printed, and the row is returned as it stands.
            e.printStackTrace();
        }
        return convertView;
    }

    private static class FocusViewHolder {
        ImageView avatarView;
        TextView nameView;
        Button cancelButton;
        ViewGroup avatarContainer;
        int position;
    }

}
