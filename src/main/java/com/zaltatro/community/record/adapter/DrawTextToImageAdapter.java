/*
 * Feeds RecordItem rows to a list view, each row a background picture under an overlay of image
 * and text views built from the item's RecordSettings tags. getView picks the source by the item's
 * file path. When a path is set, pictures come from app assets through loadAssetBitmap; when it is
 * empty, they are decoded from files under StoragePaths.typeDir through decodeBitmap. Each overlay
 * child is placed in a RelativeLayout by rules parsed from marker strings, with margins scaled by
 * toPx or toPxSmall. Clicking an editable text child opens an editor through one of the two
 * listener classes.
 */
package com.zaltatro.community.record.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.record.entity.RecordItem;
import com.zaltatro.community.record.entity.RecordSettings;
import com.zaltatro.community.record.util.BitmapUtils;
import com.zaltatro.community.record.widget.WaterBg;
import com.zaltatro.community.record.widget.WaterMarkViewGroup;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.FileUtils;
import com.zaltatro.community.util.ScreenSize;
import com.zaltatro.community.util.StoragePaths;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DrawTextToImageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Raw list owned by the adapter; getView casts every element to RecordItem, so any other
     * element type fails with ClassCastException when its row is drawn.
     */
    private ArrayList items;
    /**
     * Package-private so that ViewTagEditorListener and ViewTagEditorListenerTwo can start the
     * editor activity from it.
     */
    Context context;
    /**
     * Separates the six fields of each marker rule string. It is passed to String.split, which
     * reads it as a regular expression. Being a public static field, any change to it applies to
     * every adapter instance.
     */
    public static String delimiter = "a";

    /**
     * Keeps the context for resources, assets and density lookups, and starts with an empty list
     * so getCount returns 0 before setData is called.
     */
    public DrawTextToImageAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList();
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * do not reach the adapter. A null argument leaves the current rows in place. The method does
     * not notify observers, so the list view only shows the new rows after notifyDataSetChanged is
     * called.
     */
    public void setData(ArrayList items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the row position itself, so an id follows the position and not the item, and it
     * changes whenever setData reorders the rows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or reuses one row. It takes the four child views from the holder, sizes the
     * background and picture to the layout size, and loads the picture. It then appends a
     * RelativeLayout of overlay children to the watermark group. The asset branch and the storage
     * branch build the same child kinds but differ in how images are loaded, how some margins are
     * scaled and which click listener is attached.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        RecordItem item = (RecordItem) items.get(position);
        // Inflates and caches child lookups only for a new row; a recycled convertView brings its
        // ViewHolder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.draw_text_to_image_view, null);
            holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
            holder.image = (ImageView) convertView.findViewById(R.id.water_mark_iamge);
            holder.background = (WaterBg) convertView.findViewById(R.id.water_mark_view_bg);
            holder.waterMarkGroup = (WaterMarkViewGroup) convertView.findViewById(R.id.water_mark_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Gives the item the watermark group of the row that is showing it right now; with
        // recycling, the same group can later belong to a different item.
        item.setView(holder.waterMarkGroup);
        holder.background.setItem(item);
        // getTopicLayoutSize is read as {width, height}: index 1 sets the background height here,
        // and both indexes size the picture below.
        holder.background.getLayoutParams().height = AppUtils.getTopicLayoutSize(context)[1];

        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        params.height = AppUtils.getTopicLayoutSize(context)[1];
        params.width = AppUtils.getTopicLayoutSize(context)[0];
        // Passes the same width and height to the background view, so the background and the
        // picture share one size.
        holder.background.setSize(params.width, params.height);
        // A non-empty file path selects the asset branch; an empty or null path falls through to
        // the storage branch, which uses the title instead.
        if (!TextUtils.isEmpty(item.getFilePath())) {
            String path = item.getFilePath();
            // With water set to true, loadAssetBitmap appends a density-dependent size suffix to
            // the path, and the asset bitmap found there becomes the row picture.
            holder.image.setImageBitmap(loadAssetBitmap(path, true));
            // Each RecordSettings in the tag list becomes at most one overlay child, chosen by
            // getBitRate. A value that matches none of the five type constants adds nothing. A
            // null or empty list adds no overlay at all.
            ArrayList<RecordSettings> paths = (ArrayList<RecordSettings>) item.getTags();
            if (paths != null && paths.size() > 0) {
                RelativeLayout rl = new RelativeLayout(context);
                rl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                for (int i = 0; i < paths.size(); i++) {
                    RecordSettings settings = paths.get(i);
                    if (settings.getBitRate() == RecordSettings.TYPE_ONE) {
                        ImageView imageView = new ImageView(context);
                        // The channel value becomes the view id, so marker rules of sibling
                        // children can use it as their anchor.
                        imageView.setId(settings.getChannels());
                        imageView.setImageBitmap(loadAssetBitmap(settings.getOutputPath(), false));
                        // Quality and sample rate act as the minimum width and height in pixels,
                        // and FIT_XY stretches the bitmap to fill them.
                        imageView.setMinimumWidth(settings.getQuality());
                        imageView.setMinimumHeight(settings.getSampleRate());
                        imageView.setScaleType(ScaleType.FIT_XY);
                        ArrayList<String> relative = settings.getMarkers();
                        LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        // Each rule splits into anchor id, RelativeLayout verb, then top, bottom,
                        // left and right margins. For example, "5a3a10a0a4a0" adds verb 3 relative
                        // to view 5, with top margin 10 and left margin 4. Every rule's verb
                        // accumulates on the one params object, but each rule overwrites the
                        // margins, so only the last rule's margins survive. A rule with fewer than
                        // six parts, or with a non-numeric part, throws.
                        for (String rule : relative) {
                            String[] args = rule.split(delimiter);
                            childParams.addRule(Integer.valueOf(args[1]), Integer.valueOf(args[0]));
                            // In this asset branch, image margins for this type are used as raw
                            // pixels; the text types and the storage branch pass margins through
                            // toPx.
                            childParams.topMargin = Integer.valueOf(args[2]);
                            childParams.bottomMargin = Integer.valueOf(args[3]);
                            childParams.leftMargin = Integer.valueOf(args[4]);
                            childParams.rightMargin = Integer.valueOf(args[5]);

                        }
                        rl.addView(imageView, childParams);
                    } else if (settings.getBitRate() == RecordSettings.TYPE_FOUR) {
                        TextView textView = new TextView(context);
                        textView.setId(settings.getChannels());
                        // The cut is written back into the settings object, so the shortened name
                        // stays in the shared settings for later draws.
                        if (settings.getName().length() > 8) {
                            settings.setName(settings.getName().substring(0, 8));
                        }
                        textView.setText(settings.getName());
                        textView.setTextColor(settings.getVolume());
                        textView.setSingleLine();
                        // toTextSizePx multiplies the configured size by 1.5. setTextSize(float)
                        // reads the result as scaled pixels.
                        textView.setTextSize(toTextSizePx(context, settings.getMinDuration()));
                        // Shadow with radius 2, offset 1.3 right and down, in opaque black, shared
                        // by all text kinds.
                        textView.setShadowLayer(2.0F, 1.3F, 1.3F, 0xff000000);
                        ArrayList<String> relative = settings.getMarkers();
                        LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        for (String rule : relative) {
                            String[] args = rule.split(delimiter);
                            childParams.addRule(Integer.valueOf(args[1]), Integer.valueOf(args[0]));
                            childParams.topMargin = toPx(context, Integer.valueOf(args[2]));
                            childParams.bottomMargin = toPx(context, Integer.valueOf(args[3]));
                            childParams.leftMargin = toPx(context, Integer.valueOf(args[4]));
                            childParams.rightMargin = toPx(context, Integer.valueOf(args[5]));
                        }
                        rl.addView(textView, childParams);
                    } else if (settings.getBitRate() == RecordSettings.TYPE_TWO) {
                        TextView textView = new TextView(context);
                        textView.setId(settings.getChannels());
                        textView.setText(settings.getName());
                        textView.setTextColor(settings.getVolume());
                        textView.setTextSize(toTextSizePx(context, settings.getMinDuration()));
                        // A format of 1 means one line at its natural size. Any other value fixes
                        // the box to quality by sample rate pixels and allows up to format lines,
                        // for example format 3 gives at most three lines.
                        if (settings.getFormat() == 1) {
                            textView.setSingleLine();

                        } else {
                            textView.setWidth(settings.getQuality());
                            textView.setHeight(settings.getSampleRate());
                            textView.setMaxLines(settings.getFormat());
                        }
                        textView.setShadowLayer(2.0F, 1.3F, 1.3F, 0xff000000);
                        // An empty output path clears the background. Otherwise the asset at that
                        // path, loaded without a size suffix, is drawn behind the text.
                        if (TextUtils.isEmpty(settings.getOutputPath())) {
                            textView.setBackgroundDrawable(null);
                        } else {
                            textView.setBackgroundDrawable(BitmapUtils.toDrawable(loadAssetBitmap(settings.getOutputPath(), false)));
                        }
                        // The settings object is stored as the view tag because the click listener
                        // reads it back from the view to fill the editor.
                        textView.setTag(settings);
                        textView.setOnClickListener(new ViewTagEditorListenerTwo(this));
                        ArrayList<String> relative = settings.getMarkers();
                        LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                        for (String rule : relative) {
                            String[] args = rule.split(delimiter);
                            childParams.addRule(Integer.valueOf(args[1]), Integer.valueOf(args[0]));
                            childParams.topMargin = toPx(context, Integer.valueOf(args[2]));
                            childParams.bottomMargin = toPx(context, Integer.valueOf(args[3]));
                            childParams.leftMargin = toPx(context, Integer.valueOf(args[4]));
                            childParams.rightMargin = toPx(context, Integer.valueOf(args[5]));
                        }
                        rl.addView(textView, childParams);
                    } else if (settings.getBitRate() == RecordSettings.TYPE_THREE) {
                        TextView textView = new TextView(context);
                        textView.setId(settings.getChannels());
                        textView.setText(settings.getName());
                        textView.setTextColor(settings.getVolume());
                        textView.setTextSize(toTextSizePx(context, settings.getMinDuration()));
                        textView.setSingleLine();

                        textView.setShadowLayer(2.0F, 1.3F, 1.3F, 0xff000000);
                        ArrayList<String> relative = settings.getMarkers();
                        LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                        for (String rule : relative) {
                            String[] args = rule.split(delimiter);
                            childParams.addRule(Integer.valueOf(args[1]), Integer.valueOf(args[0]));
                            childParams.topMargin = toPx(context, Integer.valueOf(args[2]));
                            childParams.bottomMargin = toPx(context, Integer.valueOf(args[3]));
                            childParams.leftMargin = toPx(context, Integer.valueOf(args[4]));
                            childParams.rightMargin = toPx(context, Integer.valueOf(args[5]));
                        }
                        rl.addView(textView, childParams);
                    } else if (settings.getBitRate() == RecordSettings.TYPE_FIVE) {
                        ImageView imageView = new ImageView(context);
                        imageView.setId(settings.getChannels());
                        imageView.setImageBitmap(loadAssetBitmap(settings.getOutputPath(), false));
                        imageView.setMinimumWidth(settings.getQuality());
                        imageView.setMinimumHeight(settings.getSampleRate());
                        imageView.setScaleType(ScaleType.FIT_XY);
                        ArrayList<String> relative = settings.getMarkers();
                        LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        for (String rule : relative) {
                            String[] args = rule.split(delimiter);
                            childParams.addRule(Integer.valueOf(args[1]), Integer.valueOf(args[0]));
                            childParams.topMargin = toPxSmall(context, Integer.valueOf(args[2]));
                            childParams.bottomMargin = toPxSmall(context, Integer.valueOf(args[3]));
                            childParams.leftMargin = toPxSmall(context, Integer.valueOf(args[4]));
                            childParams.rightMargin = toPxSmall(context, Integer.valueOf(args[5]));
                        }
                        rl.addView(imageView, childParams);
                    }
                }
                // The group receives a new RelativeLayout on every call; nothing here removes
                // children added when the row was drawn before.
                holder.waterMarkGroup.addView(rl);
                // Positions the group at left = duration, top = size, with width = status and
                // height = position. For example, 10, 20, 100 and 50 give bounds (10, 20, 110,
                // 70).
                holder.waterMarkGroup.layout(item.getDuration(), item.getSize(), item.getDuration() + item.getStatus(), item.getSize() + item.getPosition());
                // UNSPECIFIED specs let the group report its natural size, which is not limited by
                // the row.
                int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                holder.waterMarkGroup.measure(widthMeasureSpec, heightMeasureSpec);
                // Copying the measured size into the layout params keeps that size on the next
                // layout pass of the parent.
                ViewGroup.LayoutParams pa = holder.waterMarkGroup.getLayoutParams();
                pa.width = holder.waterMarkGroup.getMeasuredWidth();
                pa.height = holder.waterMarkGroup.getMeasuredHeight();

            }

        } else {
            // Storage branch: the title names the picture file under StoragePaths.typeDir, and
            // decodeBitmap adds the density-dependent size suffix.
            String title = item.getTitle();
            Bitmap mBackground = decodeBitmap(StoragePaths.typeDir + title, true, 0, 0);
            if (mBackground != null) {
                holder.image.setImageBitmap(mBackground);
            } else {
                // When the file cannot be decoded, decodeBitmap returns null, and a bundled logo
                // drawable is shown as the background instead.
                holder.image.setBackgroundResource(R.drawable.background_logo);
            }

        // Builds the same five child kinds as the asset branch, but image children are decoded
        // from storage files and scaled to quality by sample rate.
        ArrayList<RecordSettings> paths = (ArrayList<RecordSettings>) item.getTags();
        if (paths != null && paths.size() > 0) {
            RelativeLayout rl = new RelativeLayout(context);
            rl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < paths.size(); i++) {
                RecordSettings settings = paths.get(i);
                if (settings.getBitRate() == RecordSettings.TYPE_ONE) {
                    ImageView imageView = new ImageView(context);
                    imageView.setId(settings.getChannels());
                    // Reads the file directly under typeDir without a size suffix and scales it to
                    // the configured minimum size, so the bitmap already matches the view bounds.
                    imageView.setImageBitmap(decodeBitmap(StoragePaths.typeDir + settings.getOutputPath(), false, settings.getQuality(), settings
                            .getSampleRate()));

                    imageView.setMinimumWidth(settings.getQuality());
                    imageView.setMinimumHeight(settings.getSampleRate());
                    imageView.setScaleType(ScaleType.FIT_XY);
                    ArrayList<String> relative = settings.getMarkers();
                    LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    for (String rule : relative) {
                        String[] args = rule.split(delimiter);
                        childParams.addRule(Integer.valueOf(args[1]), Integer.valueOf(args[0]));
                        // Unlike the asset branch, image margins of this type are scaled by toPx
                        // here.
                        childParams.topMargin = toPx(context, Integer.valueOf(args[2]));
                        childParams.bottomMargin = toPx(context, Integer.valueOf(args[3]));
                        childParams.leftMargin = toPx(context, Integer.valueOf(args[4]));
                        childParams.rightMargin = toPx(context, Integer.valueOf(args[5]));

                    }
                    rl.addView(imageView, childParams);
                } else if (settings.getBitRate() == RecordSettings.TYPE_FOUR) {
                    TextView textView = new TextView(context);
                    textView.setId(settings.getChannels());
                    if (settings.getName().length() > 8) {
                        settings.setName(settings.getName().substring(0, 8));
                    }
                    textView.setText(settings.getName());
                    textView.setTextColor(settings.getVolume());
                    textView.setSingleLine();
                    textView.setTextSize(toTextSizePx(context, settings.getMinDuration()));
                    textView.setShadowLayer(2.0F, 1.3F, 1.3F, 0xff000000);
                    ArrayList<String> relative = settings.getMarkers();
                    LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    for (String rule : relative) {
                        String[] args = rule.split(delimiter);
                        childParams.addRule(Integer.valueOf(args[1]), Integer.valueOf(args[0]));
                        childParams.topMargin = toPx(context, Integer.valueOf(args[2]));
                        childParams.bottomMargin = toPx(context, Integer.valueOf(args[3]));
                        childParams.leftMargin = toPx(context, Integer.valueOf(args[4]));
                        childParams.rightMargin = toPx(context, Integer.valueOf(args[5]));
                    }
                    rl.addView(textView, childParams);
                } else if (settings.getBitRate() == RecordSettings.TYPE_TWO) {
                    TextView textView = new TextView(context);
                    textView.setId(settings.getChannels());
                    textView.setText(settings.getName());
                    textView.setTextColor(settings.getVolume());
                    textView.setTextSize(toTextSizePx(context, settings.getMinDuration()));
                    if (settings.getFormat() == 1) {
                        textView.setSingleLine();

                    } else {

                        textView.setWidth(settings.getQuality());
                        textView.setHeight(settings.getSampleRate());
                        textView.setMaxLines(settings.getFormat());

                    }

                    textView.setShadowLayer(2.0F, 1.3F, 1.3F, 0xff000000);
                    if (TextUtils.isEmpty(settings.getOutputPath())) {
                        textView.setBackgroundDrawable(null);
                    } else {
                        // The text background still comes from app assets, even in the storage
                        // branch.
                        textView.setBackgroundDrawable(BitmapUtils.toDrawable(loadAssetBitmap(settings.getOutputPath(), false)));
                    }
                    textView.setTag(settings);
                    // This branch attaches ViewTagEditorListener, while the asset branch attaches
                    // ViewTagEditorListenerTwo; both read the settings tag and open the same
                    // editor.
                    textView.setOnClickListener(new ViewTagEditorListener(this));
                    ArrayList<String> relative = settings.getMarkers();
                    LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                    for (String rule : relative) {
                        String[] args = rule.split(delimiter);
                        childParams.addRule(Integer.valueOf(args[1]), Integer.valueOf(args[0]));
                        childParams.topMargin = toPx(context, Integer.valueOf(args[2]));
                        childParams.bottomMargin = toPx(context, Integer.valueOf(args[3]));
                        childParams.leftMargin = toPx(context, Integer.valueOf(args[4]));
                        childParams.rightMargin = toPx(context, Integer.valueOf(args[5]));
                    }
                    rl.addView(textView, childParams);
                } else if (settings.getBitRate() == RecordSettings.TYPE_THREE) {
                    TextView textView = new TextView(context);
                    textView.setId(settings.getChannels());
                    textView.setText(settings.getName());
                    textView.setTextColor(settings.getVolume());

                    textView.setTextSize(toTextSizePx(context, settings.getMinDuration()));
                    textView.setSingleLine();
                    textView.setShadowLayer(2.0F, 1.3F, 1.3F, 0xff000000);
                    ArrayList<String> relative = settings.getMarkers();
                    LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                    for (String rule : relative) {
                        String[] args = rule.split(delimiter);
                        childParams.addRule(Integer.valueOf(args[1]), Integer.valueOf(args[0]));
                        childParams.topMargin = toPx(context, Integer.valueOf(args[2]));
                        childParams.bottomMargin = toPx(context, Integer.valueOf(args[3]));
                        childParams.leftMargin = toPx(context, Integer.valueOf(args[4]));
                        childParams.rightMargin = toPx(context, Integer.valueOf(args[5]));
                    }
                    rl.addView(textView, childParams);
                } else if (settings.getBitRate() == RecordSettings.TYPE_FIVE) {
                    ImageView imageView = new ImageView(context);
                    imageView.setId(settings.getChannels());
                    imageView.setImageBitmap(decodeBitmap(StoragePaths.typeDir + settings.getOutputPath(), false, settings.getQuality(), settings
                            .getSampleRate()));
                    imageView.setMinimumWidth(settings.getQuality());
                    imageView.setMinimumHeight(settings.getSampleRate());
                    imageView.setScaleType(ScaleType.FIT_XY);
                    ArrayList<String> relative = settings.getMarkers();
                    LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    for (String rule : relative) {
                        String[] args = rule.split(delimiter);
                        childParams.addRule(Integer.valueOf(args[1]), Integer.valueOf(args[0]));
                        childParams.addRule(Integer.valueOf(args[1]), Integer.valueOf(args[0]));
                        // toPxSmall keeps margins unchanged at density 1.5 and above, and halves
                        // them below that.
                        childParams.topMargin = toPxSmall(context, Integer.valueOf(args[2]));
                        childParams.bottomMargin = toPxSmall(context, Integer.valueOf(args[3]));
                        childParams.leftMargin = toPxSmall(context, Integer.valueOf(args[4]));
                        childParams.rightMargin = toPxSmall(context, Integer.valueOf(args[5]));
                    }
                    rl.addView(imageView, childParams);
                }
            }
            holder.waterMarkGroup.addView(rl);
            holder.waterMarkGroup.layout(item.getDuration(), item.getSize(), item.getDuration() + item.getStatus(), item.getSize() + item.getPosition());
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.waterMarkGroup.measure(widthMeasureSpec, heightMeasureSpec);
            ViewGroup.LayoutParams pa = holder.waterMarkGroup.getLayoutParams();
            pa.width = holder.waterMarkGroup.getMeasuredWidth();
            pa.height = holder.waterMarkGroup.getMeasuredHeight();

        }
        }

        // The same view is returned whether it was inflated or recycled; the holder tag set on
        // first inflation stays on it.
        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; an instance is stored as
     * the convertView tag.
     */
    static class ViewHolder {
        WaterBg background;
        RelativeLayout root;
        ImageView image;
        WaterMarkViewGroup waterMarkGroup;
    }

    /**
     * Loads a bitmap from app assets. When water is set, the path gets a density-dependent size
     * suffix: on an HSCREEN density, "bg/one" becomes "bg/one_450x300.jpg", otherwise
     * "bg/one_300x200.jpg". A missing asset returns null instead of throwing.
     */
    private Bitmap loadAssetBitmap(String defaultPath, boolean water) {
        Bitmap bit = null;
        if (water) {
            if (AppUtils.getScreenDensity(context) == ScreenSize.HSCREEN) {
                defaultPath = defaultPath + "_" + "450x300.jpg";
            } else {
                defaultPath = defaultPath + "_" + "300x200.jpg";
            }
        }
        InputStream in = null;
        // An IOException from opening the asset is swallowed, so bit stays null and callers
        // receive no bitmap.
        try {
            in = context.getResources().getAssets().open(defaultPath);
            bit = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
        } finally {
            // Runs whether or not opening failed, so the stream is closed on both paths.
            FileUtils.closeQuietly(in);
        }
        return bit;
    }

    /**
     * File counterpart of loadAssetBitmap. With water set, it adds the same size suffix and
     * decodes the file unscaled, ignoring width and height. Otherwise it decodes the plain path
     * and scales the result to width by height. BitmapFactory.decodeFile returns null when the
     * file is missing or cannot be decoded.
     */
    private Bitmap decodeBitmap(String defaultPath, boolean water, int width, int height) {
        Bitmap bit = null;
        if (water) {
            if (AppUtils.getScreenDensity(context) == ScreenSize.HSCREEN) {
                defaultPath = defaultPath + "_" + "450x300.jpg";
            } else {
                defaultPath = defaultPath + "_" + "300x200.jpg";
            }
            bit = BitmapFactory.decodeFile(defaultPath);
        } else {
            // The decoded bitmap goes straight into scaleBitmap, including when decodeFile
            // returned null.
            bit = BitmapUtils.scaleBitmap(BitmapFactory.decodeFile(defaultPath), width, height);
        }
        return bit;
    }

    /**
     * Returns size × 1.5 rounded half up, whatever the screen density: 14 gives 21 and 15 gives
     * 23.
     */
    public static int toTextSizePx(Context context, float size) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (size * 1.5 + 0.5);

    }

    /**
     * Halves the value, truncating, on screens below density 1.5: 15 gives 7 at density 1.0. On
     * all other screens it returns the value truncated to int.
     */
    public static int toPxSmall(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        if (density < 1.5) {
            return (int) (dp * 0.5);
        }
        return (int) (dp);
    }

    //按屏幕密度缩放配置中的边距值。
    public static int toPx(Context context, float dp) {
        // Uses density 1.5 as the baseline: values there are returned truncated to int.
        float density = context.getResources().getDisplayMetrics().density;
        // Above the baseline, margins grow in proportion: density 3.0 turns 10 into 20.
        if (density > 1.5f) {
            return (int) ((float) (density / 1.5) * dp);
        } else if (density < 1.5) {
            return (int) (dp * (0.9));
        } else {
            return (int) (dp);
        }

    }

}
