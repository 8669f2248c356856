/*
 * Shows a user's avatar full screen in a DragImageView. The picture comes from the file at
 * headSavePath when that file exists, and otherwise from ImageLoader by user id. The built-in
 * default icon is used when both extras are empty, or while nothing cached is available, and an
 * ImageLoadResultListener may later swap in the downloaded picture. Each picture is scaled to
 * screen width by scaleBitmap and shown by setupImageView, and an ImageLayoutListener sizes the
 * view once the status bar is measured.
 */
package com.zaltatro.community.mycenter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.zaltatro.community.R;
import com.zaltatro.community.util.FileUtils;
import com.zaltatro.community.util.ImageLoader;
import com.zaltatro.community.util.ImageUrlUtils;
import com.zaltatro.framework.component.base.BaseFragmentActivity;
import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.imagecrop.DragImageView;
import com.zaltatro.framework.imagecrop.ImageCropUtils;

public class BigUserImageActivity extends BaseFragmentActivity {

	ProgressBar progressBar;
	DragImageView imageView;

	/**
	 * Static, so all instances share it and each onCreate overwrites it.
	 */
	private static String headSavePath;

	BigUserImageActivity self;

	int screenWidth;
	int screenHeight;

	int statusBarHeight;
	private ViewTreeObserver layoutObserver;

	Bitmap originalBitmap;
	Bitmap scaledBitmap;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_big_pic);
		self = this;

		// Both extras are compared with equals in loadImage, so the intent must carry headSavePath
		// and userid, empty when not set. A null in either makes loadImage throw, and that throw
		// ends in the error toast in initViews.
		Bundle data = getIntent().getExtras();
		headSavePath = data.getString("headSavePath");
		userId = data.getString("userid");
		initViews();
	}

	public void initViews() {
		WindowManager wm = getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		
		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setVisibility(View.VISIBLE);

		imageView = (DragImageView) this.findViewById(R.id.userbigpic);

		// If loading fails, an image-error toast is shown and the message is logged under devuser.
		// The progress bar then stays visible.
		try {
			loadImage();
		} catch (Exception e) {
			showToast("图片异常");
			VoiceLog.logDebugWithTag("devuser", e.getMessage());
		}
	}

	final void setupImageView() {
		imageView.setImageBitmap(scaledBitmap);
		imageView.setActivity(this);

		layoutObserver = imageView.getViewTreeObserver();
		layoutObserver.addOnGlobalLayoutListener(new ImageLayoutListener(this));
	}

	private void loadImage() {
		if (headSavePath.equals("") && userId.equals("")) {
			originalBitmap = ImageCropUtils.loadBitmap(getApplicationContext(),
					R.drawable.icon_user_default);

			scaledBitmap = scaleBitmap(originalBitmap, screenWidth, screenHeight);
			setupImageView();
			originalBitmap.recycle();
			progressBar.setVisibility(View.GONE);
		} else {
			if (FileUtils.fileExistsQuietly(headSavePath)) {
				originalBitmap = ImageCropUtils.loadBitmap(headSavePath);

				scaledBitmap = scaleBitmap(originalBitmap, screenWidth, screenHeight);
				setupImageView();
				// createBitmap can hand back the source object itself when no scaling is needed,
				// and recycling it then would destroy the bitmap just shown.
				if (originalBitmap != scaledBitmap) {
					originalBitmap.recycle();
				}
				progressBar.setVisibility(View.GONE);
			} else {
				String url=ImageUrlUtils.getTopicImageUrl(userId);
				String cacheKey = getCacheKey(userId);
				String key = cacheKey+"001";
				// Returns a bitmap at once when one is cached. Otherwise the default icon is shown
				// now, and the callback replaces it if a non-null download arrives.
				Bitmap bitmap = new ImageLoader().loadBitmap(self, key, cacheKey,
						url, new ImageLoadResultListener(this)
						, -1, -1);

				if (bitmap != null) {
					originalBitmap = bitmap;
				} else {
					originalBitmap = ImageCropUtils.loadBitmap(getApplicationContext(),
							R.drawable.icon_user_default);
				}

				scaledBitmap = scaleBitmap(originalBitmap, screenWidth, screenHeight);
				setupImageView();
				if (originalBitmap != scaledBitmap) {
					originalBitmap.recycle();
				}
				progressBar.setVisibility(View.GONE);
			}
				
		}
	}

	/**
	 * Returns null for a null or empty string, else the small-image URL built from it; here it is
	 * given the user id.
	 */
	public String getCacheKey(String imageUrl) {
		return TextUtils.isEmpty(imageUrl) ? null : ImageUrlUtils
				.getSmallImageUrl(imageUrl);
	}

	/**
	 * Scales both axes by newWidth / width, so the result is exactly newWidth wide and keeps its
	 * aspect ratio, whatever newHeight is. For a 400x300 bitmap on a 1080x1920 screen the factor
	 * is 2.7, which gives 1080x810.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidht, scaleWidht);
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newBitmap;
	}

}
