package com.zaltatro.framework.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.community.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture at the intent's data Uri (a taken photo or one picked from the gallery). The
 * extras aspectX/aspectY fix the frame's ratio, outputX/outputY the size of the result when scale
 * is true. Save returns RESULT_OK with action "inline-data" and the cropped Bitmap in the "data"
 * extra; cancel, or a picture that can't be read, returns RESULT_CANCELED.
 */
public class CropImage extends Activity implements View.OnClickListener {

    /** Pictures are read at most this many pixels on the longer side. */
    private static final int MAX_SIDE = 1024;

    private Bitmap bitmap;
    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropimage);
        Uri uri = getIntent().getData();
        bitmap = uri == null ? null : readBitmap(uri);
        if (bitmap == null) {
            Toast.makeText(this, "图片不可用", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bundle extras = getIntent().getExtras();
        cropView = (CropImageView) findViewById(R.id.crop_image);
        cropView.setImage(bitmap, extras == null ? 0 : extras.getInt("aspectX"),
                extras == null ? 0 : extras.getInt("aspectY"));
        findViewById(R.id.crop_save).setOnClickListener(this);
        findViewById(R.id.crop_discard).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_save) {
            setResult(RESULT_OK, new Intent("inline-data").putExtra("data", crop()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap crop() {
        Rect r = cropView.getCropRect();
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        int outputX = getIntent().getIntExtra("outputX", 0);
        int outputY = getIntent().getIntExtra("outputY", 0);
        if (getIntent().getBooleanExtra("scale", false) && outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        return cropped;
    }

    /** Two passes: the size first, then the picture scaled down by a power of two to MAX_SIDE. */
    private Bitmap readBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(uri, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            return decode(uri, options);
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
