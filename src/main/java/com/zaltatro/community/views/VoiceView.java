/*
 * A voice-clip player widget: a full-size SeekBar serves as the progress fill, with play, pause
 * and buffering indicators at the left and the clip length in seconds at the right. syncWithPlayer
 * compares sourcePath with what MusicUtils is playing, sets the matching state and registers this
 * view as a PlayStateListener; the player callbacks then drive setState, setProgress and setMax
 * until reset or detachFromPlayer unregisters it. Every touch is intercepted by the view itself,
 * so the seek bar cannot be dragged.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.framework.player.MusicUtils;
import com.zaltatro.framework.player.PlayStateListener;

public class VoiceView extends RelativeLayout implements PlayStateListener {

	/**
	 * Each state selects one indicator: STATE_PLAYING shows playIcon with its animation,
	 * STATE_PAUSE shows pauseIcon, STATE_BUFFERING the progress spinner.
	 */
	private static final int STATE_PLAYING = 0;
	private static final int STATE_PAUSE = 1;
	private static final int STATE_BUFFERING = 2;

	private SeekBar seekBar;
	ImageView playIcon;
	private ImageView pauseIcon;
	private ProgressBar bufferProgress;
	private TextView durationText;
	private String sourcePath;
	/**
	 * Read from attribute index 0, 100 pixels by default; getMinWidth returns a dimension resource
	 * instead of this value.
	 */
	private int minWidth = 0;
	/**
	 * -1 means no custom drawable, so initViews keeps R.drawable.seekbar.
	 */
	private int iconResId = -1;
	private int lastState = -1;

	public VoiceView(Context context) {
		super(context);
		initViews(context);
	}

	public VoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read before initViews because it picks the progress drawable from
		// iconResId.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.VoiceView);
		minWidth = a.getDimensionPixelSize(0, 100);
		iconResId = a.getResourceId(1, -1);
		a.recycle();

		initViews(context);
	}

	public VoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.VoiceView);
		minWidth = a.getDimensionPixelSize(0, 100);
		iconResId = a.getResourceId(1, -1);
		a.recycle();

		initViews(context);
	}

	private void initViews(Context context) {
		seekBar = new SeekBar(context);
		seekBar.setLayoutParams(new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		seekBar.setPadding(0, 0, 0, 0);
		// A fully transparent thumb hides the seek knob so only the progress fill shows.
		seekBar.setThumb(new ColorDrawable(0x00000000));
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.seekbar);
		if (iconResId != -1) {
			drawable = context.getResources().getDrawable(iconResId);
		}
		drawable = tintLayers(drawable);
		seekBar.setProgressDrawable(drawable);
		seekBar.setFocusable(false);
		addView(seekBar);

		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout statusLayout = (RelativeLayout) inflater.inflate(
				R.layout.voice_status, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The indicators and duration text take the view's XML padding as margins; setPadding(0,
		// 0, 0, 0) at the end then lets the seek bar fill the whole view while they stay inset.
		lp.leftMargin = getPaddingLeft();
		statusLayout.setLayoutParams(lp);
		addView(statusLayout);

		playIcon = (ImageView) statusLayout.findViewById(R.id.iv_player);
		pauseIcon = (ImageView) statusLayout.findViewById(R.id.iv_pause);
		bufferProgress = (ProgressBar) statusLayout.findViewById(R.id.pb_buffer);

		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.rightMargin = getPaddingRight();
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		durationText = new TextView(context);
		durationText.setLayoutParams(lp);
		durationText.setTextColor(Color.BLACK);
		durationText.setText("0''");
		durationText.setSingleLine(true);
		float density = context.getResources().getDisplayMetrics().scaledDensity;
		// setTextSize takes scaled pixels, so the pixel dimension is divided by scaledDensity: 36
		// pixels at density 3 becomes 12 sp, which renders as 36 pixels again.
		durationText.setTextSize(getResources().getDimensionPixelOffset(R.dimen.trend_voiceview_textSize) * 1f / density);
		addView(durationText);

		setPadding(0, 0, 0, 0);
		setProgress(0);
		setMax(0);
	}

	/**
	 * Rebuilds a LayerDrawable, recursing into nested layers, and copies each layer id to the same
	 * index so SeekBar can still find its background and progress layers by id; any other drawable
	 * is returned unchanged.
	 */
	private Drawable tintLayers(Drawable drawable) {
		if (drawable instanceof LayerDrawable) {
			LayerDrawable mLayers = (LayerDrawable) drawable;
			int count = mLayers.getNumberOfLayers();
			Drawable[] results = new Drawable[count];
			for (int i = 0; i < count; i++) {
				Drawable d = mLayers.getDrawable(i);
				d = tintLayers(d);
				results[i] = d;
			}

			LayerDrawable result = new LayerDrawable(results);
			for (int i = 0; i < count; i++) {
				result.setId(i, mLayers.getId(i));
			}

			return result;
		} else {
			return drawable;
		}
	}

	/**
	 * Returning true sends every touch to this view's own handlers, so no child, including the
	 * seek bar, ever receives one.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	public void setState(int state) {
		if (state == lastState) {
			return;
		}
		switch (state) {
			case STATE_PLAYING:
				showPlayingIcon();
				break;
			case STATE_PAUSE:
				showPauseIcon();
				break;
			case STATE_BUFFERING:
				showBufferingIcon();
				break;
		}
	}

	private void showPlayingIcon() {
		playIcon.setVisibility(View.VISIBLE);
		// The play icon's background animation is started only if it isn't running already.
		if (playIcon.getBackground() instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) playIcon.getBackground();
			if (!ad.isRunning()) {
				ad.start();
			}
		}
		pauseIcon.setVisibility(View.INVISIBLE);
		bufferProgress.setVisibility(View.INVISIBLE);
		Log.v("voice","starImageStatusAnimain");
	}

	private void showPauseIcon() {
		playIcon.setVisibility(View.INVISIBLE);
		pauseIcon.setVisibility(View.VISIBLE);
		bufferProgress.setVisibility(View.INVISIBLE);
	}

	private void showBufferingIcon() {
		playIcon.setVisibility(View.INVISIBLE);
		pauseIcon.setVisibility(View.INVISIBLE);
		bufferProgress.setVisibility(View.VISIBLE);
	}

	public int getMinWidth() {
		return getContext().getResources().getDimensionPixelSize(R.dimen.trend_voiceview_minWidth);
	}

	/**
	 * 设置音频时长
	 * 
	 * @param duration
	 */
	public void setDuration(int duration) {
		// Durations outside 0 to 999 show as 0; 15 shows as 15''.
		if (duration < 0 || duration > 999) {
			duration = 0;
		}
		durationText.setText(String.format("%d''", duration));
	}

	public void setPlayIconResource(int resId) {
		setPlayIcon(getContext().getResources().getDrawable(resId));
	}

	public void setPlayIcon(Drawable d) {
		// If the old background was a running animation, the new one, when also an
		// AnimationDrawable, is stopped and started again so the animation carries over.
		boolean running = false;
		if (playIcon.getBackground() instanceof AnimationDrawable) {
			AnimationDrawable bg = (AnimationDrawable) playIcon.getBackground();
			running = bg.isRunning();
		}

		playIcon.setBackgroundDrawable(d);

		if (running) {
			if (playIcon.getBackground() instanceof AnimationDrawable) {
				AnimationDrawable ad = (AnimationDrawable) playIcon
						.getBackground();
				if (ad.isRunning()) {
					ad.stop();
				}
				ad.start();

			}
		}
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}

	public void setMax(int max) {
		seekBar.setMax(max);
	}

	/**
	 * Returns to the idle look: progress 0, play icon with its animation stopped on frame 0, and
	 * this view removed from the player's listeners.
	 */
	public void reset() {
		setProgress(0);
		setState(STATE_PLAYING);
		if (playIcon.getBackground() instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) playIcon.getBackground();
			ad.stop();
			ad.selectDrawable(0);
		}
		MusicUtils.removeListener(this);
		Log.v("voice","normal");
	}

	public void onBuffering() {
		setState(STATE_BUFFERING);
		Log.v("voice","onBuffering");
	}

	public void onProgress(int position, int duration) {
		Log.v("voice","position="+position+" duration="+duration);
		setState(STATE_PLAYING);
		setProgress(position);
		setMax(duration);
	}

	public void onPlaying() {
		setState(STATE_PAUSE);
	}

	public void onCompletion() {
		Log.v("voice","onCompletion");
		setState(STATE_PLAYING);
		// VoiceStopTask runs 400 ms later on this view's message queue.
		postDelayed(new VoiceStopTask(this), 400);
	}
	
	/**
	 * Same visual reset as reset(), but this view stays registered with the player.
	 */
	public void onStop2() {
		Log.v("voice","onCompletion");
		setState(STATE_PLAYING);
		setProgress(0);
		if (playIcon.getBackground() instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) playIcon.getBackground();
			ad.stop();
			ad.selectDrawable(0);
		}
	}

	/**
	 * Posts VoiceResetTask to run on a later pass of the UI message queue rather than immediately.
	 */
	public void resetLater() {
		post(new VoiceResetTask(this));
	}

	public void syncWithPlayer() {
		// When the player holds another path, this view is reset and unregistered. For its own
		// path: prepared and playing shows progress, prepared and not playing shows the pause
		// indicator at the current position, not prepared but waiting for download shows
		// buffering, and otherwise the indicator is left as is; the listener is added in every
		// own-path case.
		if (!MusicUtils.isPlayingPath(getSourcePath())) {
			reset();
		} else {
			if (MusicUtils.isPrepared()) {
				int position = (int) MusicUtils.getPosition();
				int duration = (int) MusicUtils.getDuration();
				if (MusicUtils.isPlaying()) {
					onProgress(position, duration);
				} else {
					onPlaying();
					setProgress(position);
					setMax(duration);
				}
			} else {
				if (MusicUtils.isWaitingForDownload()) {
					onBuffering();
				}
			}
			MusicUtils.addListener(this);
		}
	}

	public void detachFromPlayer() {
		MusicUtils.removeListener(this);
	}

	/**
	 * This listener has no binder behind it.
	 */
	@Override
	public IBinder asBinder() {
		return null;
	}

	@Override
	public String getTrackName() {
		return sourcePath;
	}

	@Override
	public void onStart() {
		onBuffering();
	}

	@Override
	public void onProgress(long position, long duration) {
		// Long values are narrowed by cast, keeping only their low 32 bits.
		onProgress((int)position, (int)duration);
		
	}

	@Override
	public void onPause() {
		setState(STATE_PAUSE);
	}

	@Override
	public void onStop() {
		onCompletion();
	}

	@Override
	public void onComplete() {
		resetLater();
	}

	@Override
	public void onResume() {

		// Resets progress and the play animation like reset(), but leaves the listener registered.
		setProgress(0);
		setState(STATE_PLAYING);
		if (playIcon.getBackground() instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) playIcon.getBackground();
			ad.stop();
			ad.selectDrawable(0);
		}
		
		Log.v("voice","onMetaChange");
	}
	
	
}
