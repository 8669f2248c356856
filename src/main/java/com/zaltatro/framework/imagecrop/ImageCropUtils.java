package com.zaltatro.framework.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static bitmap helpers. The decoders return null for a missing or undecodable source; the
 * transforms return a new bitmap and leave the source to the caller.
 */
public class ImageCropUtils {

    /**
     * Decodes a drawable resource. decodeBitmap, loadBitmap and loadResourceBitmap are the same
     * call under other names.
     */
    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap decodeBitmap(Context context, int resId) {
        return decodeResource(context, resId);
    }

    public static Bitmap loadBitmap(Context context, int resId) {
        return decodeResource(context, resId);
    }

    public static Bitmap loadResourceBitmap(Context context, int resId) {
        return decodeResource(context, resId);
    }

    /**
     * Decodes an image file; loadBitmap(String) is the same call.
     */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeFile(path);
    }

    /**
     * Writes the bitmap as PNG, making the parent folders first. A failed write leaves no file.
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("PNG encoding failed");
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file.delete();
        }
    }

    /**
     * Cuts the centred square out of the bitmap, the 1:1 shape of a cropped avatar.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
    }

    /**
     * Rounds the corners with a radius of a tenth of the shorter side.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // only the pixels inside the rounded rectangle take the picture
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
