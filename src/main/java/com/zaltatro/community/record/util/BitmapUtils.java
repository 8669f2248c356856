/*
 * Static bitmap helpers: decode a file, draw a tinted background with a watermark on top, write a
 * compressed image to disk, and scale through a matrix. scaleBitmap goes through transformBitmap,
 * which retries once after an out-of-memory error and returns a 1x1 bitmap instead of null.
 */
package com.zaltatro.community.record.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zaltatro.community.R;
import com.zaltatro.framework.imagecrop.ImageCropUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap loadBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return ImageCropUtils.decodeFile(path);
    }

    public static Bitmap addWatermark(Context context, Bitmap bkBitmap, Bitmap watermarkBitmap, int x, int y) {
        Bitmap newBitmap = null;
        // Returns null when either bitmap is null. Otherwise the result is an ARGB_8888 bitmap the
        // size of the background, and any part of the watermark placed past its edges at (x, y) is
        // clipped.
        if (bkBitmap != null && watermarkBitmap != null) {
            int w = bkBitmap.getWidth();
            int h = bkBitmap.getHeight();
            int ww = watermarkBitmap.getWidth();
            int wh = watermarkBitmap.getHeight();
            newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newBitmap);
            cv.drawBitmap(bkBitmap, 0, 0, null);
            // Fills the whole canvas with the conceal_color resource before the watermark is
            // drawn, so only the background is tinted.
            cv.drawColor(context.getResources().getColor(R.color.conceal_color));
            cv.drawBitmap(watermarkBitmap, x, y, null);
            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();
        }
        return newBitmap;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        // Returns false without touching the disk for a null bitmap or an empty path.
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        boolean isSuccess = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // Quality 80 applies to lossy formats; PNG ignores it. A file that cannot be opened
            // leaves isSuccess false.
            isSuccess = bitmap.compress(format, 80, fos);
        } catch (FileNotFoundException e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // 关闭失败视为保存失败
                    return false;
                }
            }
        }
        return isSuccess;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        if(bitmap == null){
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Example: a 200x100 bitmap scaled to 100x100 gives factors 0.5 and 1.0, applied to the
        // full source rectangle.
        float scaleWidth = (float) newWidth / w;
        float scaleHeight = (float) newHeight / h;
        matrix.postScale(scaleWidth, scaleHeight);
        return transformBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    public static Bitmap transformBitmap(Bitmap bitmap, int x, int y, int width, int height, Matrix matrix, boolean flag) {
        Bitmap newBitmap = null;
        // Null or recycled input skips creation and falls through to the 1x1 result, so this
        // method never returns null.
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                newBitmap = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
            } catch (OutOfMemoryError e) {
                // Requests a garbage collection and tries once more; a second failure also ends in
                // the 1x1 result.
                System.gc();
                newBitmap = null;
                try {
                    newBitmap = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
                } catch (OutOfMemoryError e2) {
                }
            } catch (Exception e) {
            }
        }
        // 失败时返回1x1的占位图
        if (newBitmap == null) {
            newBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        }
        return newBitmap;
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        return new BitmapDrawable(bitmap);
    }
}
