/*
 * Runs a shake-to-pick screen: accelerometer readings past a per-axis threshold, or two quick
 * taps, fly a star along a Bezier path. The end of that flight posts a request to a background
 * worker, which asks TopicApi for a topic and answers through UI messages. A topic makes the star
 * scale out and opens OpenTopicActivity, a "not picked up" answer shows the daily limit for three
 * seconds, and failures show a toast. canShake gates the whole cycle: it is cleared when a flight
 * starts and set again on error, when the limit notice hides, on resume and when the toggle
 * changes. While shaking is enabled, two background loops in a small thread pool keep posting
 * meteor and twinkling-star animations onto reused image views until stopAnimations shuts the pool
 * down.
 */
package com.zaltatro.community.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.main.BaseFragment;
import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.AnimationHelper;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.voicecenter.api.TopicApi;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.imagecrop.ImageCropUtils;
import com.zaltatro.framework.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ShakeStarFragment extends BaseFragment implements
		SensorEventListener, View.OnClickListener, View.OnTouchListener {

	/**
	 * Codes 0-4 are handled by onMessage through the UI queue. 257 goes to handleWorkerMessage
	 * through the background queue. Keep the two sets apart.
	 */
	private static final int MSG_PICKUP_ERROR = 0;
	private static final int MSG_PICKUP_SUCCESS = 1;
	private static final int MSG_PICKUP_SUCCESS_SCALE_OUT = 2;
	private static final int MSG_FLY_AWAY = 3;
	private static final int MSG_HIDE_PICKUP_STATE = 4;
	private static final int MSG_REQUEST_PICK_UP_TOPIC = 257;

	private FragmentActivity activity;
	private SensorManager sensorManager;
	/**
	 * level is only handed to setIndexArgument; nothing else in this class reads it.
	 */
	public static ShakeStarFragment newInstance(int level) {
		ShakeStarFragment fragment = new ShakeStarFragment();
		fragment.setIndexArgument(level);
		return fragment;
	}

	private String logTag = "HomeFragment";

	/**
	 * Holds the topic from MSG_PICKUP_SUCCESS until the scale-out ends and
	 * MSG_PICKUP_SUCCESS_SCALE_OUT opens it; it is cleared after use, so a repeated message opens
	 * nothing.
	 */
	private Topic pickedTopic;
	
	private TextView pickupText;

	/** x轴阈值 */
	private float thresholdX = 15;

	/** y轴阈值 */
	private float thresholdY = 15;

	/** z轴阈值 */
	private float thresholdZ = 15;

	/**
	 * The star that flies on a shake; it is hidden by a zero-scale image matrix, not by changing
	 * its visibility.
	 */
	ImageView starImage;
	
	/** 摇一摇功能是否开启 */
	private boolean shakeEnabled = true;

	/** 表明当前是否可以摇 */
	private boolean canShake = false;
	
	/** 一天最多摘取数 */
	private int pickupLimit = 30;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// The root view consumes touches, so onTouch can see a double tap anywhere on the screen.
		view.setOnTouchListener(this);
		MainActivity.setDiscoverFragment(this);
		starImage = (ImageView) view.findViewById(R.id.iv_move_start);
		pickupText = (TextView) view.findViewById(R.id.text_pickup);
		cryImage = (ImageView) view.findViewById(R.id.iv_cry);
		guideImage = (ImageView) view.findViewById(R.id.iv_guide);
		rootLayout = (RelativeLayout) view.findViewById(R.id.root_view);
		handImage = (ImageView) view.findViewById(R.id.shake_phone);
		shakeStartText = (TextView) view.findViewById(R.id.shack_start_text);

		View talk = view.findViewById(R.id.talk_layout);
		talk.setOnClickListener(this);
		shakeLayout = (LinearLayout) view.findViewById(R.id.layout_shake_phone);
		flickerStar1 = (ImageView) view.findViewById(R.id.flicker_stars1);
		flickerStar2 = (ImageView) view.findViewById(R.id.flicker_stars2);
		flickerStar3 = (ImageView) view.findViewById(R.id.flicker_stars3);
		flickerStar1.startAnimation(AnimationHelper.createBlinkAnimation());
		flickerStar2.startAnimation(AnimationHelper.createBlinkAnimation());
		flickerStar3.startAnimation(AnimationHelper.createBlinkAnimation());

		// Start with the star and the pickup notice collapsed; onResume then shows the shake hint.
		setStarImageVisible(false);
		updatePickupState(false);
		return view;
	}

	private LinearLayout shakeLayout;
	/**
	 * visible restores an identity matrix, and hidden scales the image to 0,0. The view stays laid
	 * out either way, which startFlyAnimation relies on when it reads getLeft and getTop.
	 */
	private void setStarImageVisible(boolean visible) {
		Matrix matrix = new Matrix();
		if (!visible) {
			matrix.setScale(0, 0);
		}
		starImage.setImageMatrix(matrix);
	}
	/**
	 * Shown, the text carries pickupLimit and the cry and guide images get an identity matrix;
	 * hidden, the text is emptied and both images are scaled to 0,0. Visibility is only ever set
	 * to VISIBLE here.
	 */
	private void updatePickupState(boolean visible) {
		Matrix matrix = new Matrix();
		if(!visible){
			matrix.setScale(0, 0);
			pickupText.setText("");
		}else{
			pickupText.setText(String.format("一天只能摘取%d颗星星噢", pickupLimit));
			pickupText.setVisibility(View.VISIBLE);
		}
		cryImage.setImageMatrix(matrix);
		guideImage.setImageMatrix(matrix);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity.setDiscoverFragment(this);
		activity = getActivity();
		// The sensor is registered here and unregistered only in onDestroy, so events keep
		// arriving while paused; canShake is what blocks them.
		sensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		registerSensor();
		
		// Lower X,Y,Z thresholds for model M040
		if (Build.MODEL.equals("M040")) {
			thresholdX = 12;
			thresholdY = 12;
			thresholdZ = 12;
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.talk_layout:
			Intent intent = new Intent(getActivity(), LatestTalkFragmentActivity.class);
			getActivity().startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerSensor; this class registers the sensor only from onActivityCreated.
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing canShake stops the still-registered sensor and touch handlers from starting a
		// pick while paused.
		this.canShake = false;
		if (shakeEnabled) {
			stopAnimations();
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// showShakeHint posts MSG_HIDE_PICKUP_STATE, which resets the notice and sets canShake
		// again on the UI queue.
		if (shakeEnabled) {
			startAnimations();
		}
		this.canShake = true;
		showShakeHint();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 传感器信息改变时执行该方法
		float x = event.values[0]; // x轴方向的重力加速度，向右为正
		float y = event.values[1]; // y轴方向的重力加速度，向前为正
		float z = event.values[2]; // z轴方向的重力加速度，向上为正

		// 只处理加速度传感器
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && shakeEnabled) {
			// Axes are tested one at a time, not combined: with thresholds of 15, a reading of (3,
			// -16, 9) counts through y, while (10, 10, 10) does not.
			if (Math.abs(x) >= thresholdX || Math.abs(y) >= thresholdY
					|| Math.abs(z) >= thresholdZ) {
				Log.v(logTag, "[摇一摇]");
				if (canShake) {
					onShakeDetected();
				}
			}
		}
	}

	/**
	 * Switching on restarts the spawners, drops any pending fly-away or hide message and collapses
	 * the notice; switching off stops the spawners. canShake is set true in both cases.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		super.onCheckedChanged(buttonView, isChecked);
		if (isChecked) {
			startAnimations();
			showShakeHint();
			handler.removeMessages(MSG_FLY_AWAY);
			handler.removeMessages(MSG_HIDE_PICKUP_STATE);
			updatePickupState(false);
			getView().requestLayout();
		} else {
			stopAnimations();
		}
		this.canShake = true;
		shakeEnabled = isChecked;
	}
	
	/**
	 * Resets the star and shows the prompt; the hide message it posts sets canShake true once it
	 * runs.
	 */
	private void showShakeHint() {
		shakeLayout.setVisibility(View.VISIBLE);
		setStarImageVisible(false);
		starImage.setAnimation(null);
		sendEmptyMessage(MSG_HIDE_PICKUP_STATE);
	}
	
	/**
	 * Shared entry for sensor and double-tap triggers. With no network it only toasts and leaves
	 * canShake as it was.
	 */
	public void onShakeDetected() {
		if(!NetworkUtils.isNetworkAvailable(getActivity())){
			Toast.makeText(getActivity(), R.string.network_error_tips, Toast.LENGTH_SHORT).show();
		}else{
			// Checked again because this method is public. Clearing canShake before the flight
			// makes further events during the flight and the request do nothing.
			if (canShake) {
				canShake = false;
				shakeLayout.setVisibility(View.INVISIBLE);
				startFlyAnimation();
			}
		}
	}
	
	private void startFlyAnimation() {
		BezierAnimation ba = new BezierAnimation(0.0f, 1.0f,0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		List<Point> pointList = new ArrayList<Point>();
		// The last point is (0,0). For a star at left 100, top 300 and height 40, the points are
		// (-100, -320), (-200, 300) and (0, 0).
		pointList.add(new Point(-starImage.getLeft(), -starImage
				.getTop()- starImage.getHeight()/2));
		pointList.add(new Point(-starImage.getLeft() * 2, starImage.getTop()));
		pointList.add(new Point(0,0));

		ba.setPoints(pointList);
		ba.setDuration(600);
		setStarImageVisible(true);
		starImage.clearAnimation();
		starImage.startAnimation(ba);
		ba.setAnimationListener(flyListener);
	}

	/**
	 * Returning true consumes every event on the root view; only ACTION_DOWN is examined.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			long currentTouchTime = System.currentTimeMillis();
			// Two downs less than 500 ms apart count as a shake, for example at t=1000 and t=1300.
			// A fast tap doesn't update lastTouchTime, so a third tap is still measured from the
			// first one.
			if (currentTouchTime - lastTouchTime < 500) {
				if (canShake) {
					onShakeDetected();
				}
			}else{
				lastTouchTime = currentTouchTime;
			}
		}
		return true;
	}

	
	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		// Only the views are reset here; showPickupError already set canShake on the worker
		// thread.
		case MSG_PICKUP_ERROR:
			String errMsg = msg.getData().getString(
					"sysstem_prompt_key");
			Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
			shakeLayout.setVisibility(View.VISIBLE);
			setStarImageVisible(false);
			starImage.setAnimation(null);
			break;
		// Fill-after keeps the star at its final scale, and scaleOutListener posts
		// MSG_PICKUP_SUCCESS_SCALE_OUT when the animation ends.
		case MSG_PICKUP_SUCCESS:
			pickedTopic = (Topic) msg.getData().getParcelable("topic");
			Animation scaleOutAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.scale_out_anim);
			scaleOutAnimation.setFillAfter(true);
			scaleOutAnimation.setFillEnabled(true);
			
			scaleOutAnimation.setAnimationListener(scaleOutListener);
			starImage.startAnimation(scaleOutAnimation);
			break;
		case MSG_PICKUP_SUCCESS_SCALE_OUT:
			// The Topic goes into a Bundle under "topic", and that Bundle is itself the intent
			// extra named "topic".
			if (pickedTopic != null) {
				Intent intent = new Intent(getActivity(), OpenTopicActivity.class);
				Bundle b = new Bundle();
				b.putParcelable("topic", pickedTopic);
				intent.putExtra("topic", b);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.fade_in_anim,
						R.anim.fade_out_anim);
				// Cleared so that the topic is opened only once.
				pickedTopic = null;
			}
			break;
		// Limit reached: the notice shows pickupLimit and the prompt stays hidden. Removing any
		// earlier hide message before scheduling a new one at 3000 ms leaves one timer, so the
		// notice gets its full three seconds; canShake stays false until that timer fires.
		case MSG_FLY_AWAY:
			setStarImageVisible(false);
			starImage.setAnimation(null);
			updatePickupState(true);
			
			this.shakeLayout.setVisibility(View.INVISIBLE);
			handler.removeMessages(MSG_HIDE_PICKUP_STATE);
			handler.sendEmptyMessageDelayed(
					MSG_HIDE_PICKUP_STATE, 3 * 1000);
			getView().requestLayout();
			break;
		// End of a notice or hint: shaking is allowed again from here.
		case MSG_HIDE_PICKUP_STATE:
			this.canShake = true;
			shakeLayout.setVisibility(View.VISIBLE);
			updatePickupState(false);
			getView().requestLayout();
			break;
		default:
			break;
		}
	}

	/**
	 * Called from handleWorkerMessage. canShake is set here, before the toast message reaches the UI
	 * queue.
	 */
	private void showPickupError(){
		this.canShake = true;
		Message message = new Message();
		Bundle data = new Bundle();
		// This key must match the one MSG_PICKUP_ERROR reads in onMessage.
		data.putString("sysstem_prompt_key",
				getString(R.string.pickup_error));
		message.setData(data);
		message.what = MSG_PICKUP_ERROR;
		sendMessage(message);
	}
	/**
	 * Handles the request posted by flyListener through sendWorkerEmptyMessage. All view
	 * changes go back through sendMessage or the UI handler.
	 */
	@Override
	protected void handleWorkerMessage(Message msg) {
		// 后台任务完成
		switch (msg.what) {
		case MSG_REQUEST_PICK_UP_TOPIC:
			try {
				User user = UserHolder.getCurrentUser();
				// With no current user, the request is sent with id 0.
				long userId = 0;
				if (user != null) {
					userId = user.getUserId();
				}
				// The call blocks this worker thread; a RequestException ends in the catch and is
				// reported like any other failure.
				TopicApi.PickupTopicParser pickupTopicParser = (TopicApi.PickupTopicParser) TopicApi
						.getInstance().getPickupTopic(userId);
				// Success with isPickedUp and at least one topic sends the first topic. Success
				// with isPickedUp but no topics, or no success at all, is an error. Success
				// without isPickedUp stores the server's maximum and shows the limit notice.
				if(pickupTopicParser.isSuccess()){
					if(pickupTopicParser.isPickedUp()){
						List<Topic> topicList = pickupTopicParser.getTopics();
						if (topicList != null && topicList.size() > 0) {
							// If canShake became true while the request ran (for example through
							// onResume or onCheckedChanged), the topic is dropped without any
							// message.
							if(!canShake){
								Message message = new Message();
								Bundle data = new Bundle();
								data.putParcelable("topic", topicList.get(0));
								message.setData(data);
								message.what = MSG_PICKUP_SUCCESS;
								sendMessage(message);
							}
						}else {
							showPickupError();
						}
					}else{
						// Written on the worker thread and read by updatePickupState on the UI
						// thread when MSG_FLY_AWAY is handled.
						pickupLimit = pickupTopicParser.getPickupMax();
						handler.removeMessages(MSG_FLY_AWAY);
						sendEmptyMessage(MSG_FLY_AWAY);
					}
				}else{
					showPickupError();
				}
			} catch (RequestException e) {
				e.printStackTrace();
				showPickupError();

			}
			break;
		default:
			break;
		}
	}

	/** 注册加速度传感器 */
	private void registerSensor() {
		// Only the default accelerometer is registered, at normal rate; onSensorChanged still
		// checks the sensor type.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

	}

	private ImageView cryImage;

	private ImageView guideImage;

	/**
	 * Background loop that sleeps a random 240 to 4000 ms beyond meteorDelay, then posts one to
	 * three MeteorTasks to the UI thread. meteorDelay is rewritten by each MeteorTask, so every
	 * meteor sets the length of the next pause.
	 */
	class MeteorSpawner implements Runnable {

		private MeteorSpawner() {
		}

		@Override
		public void run() {
			// Ends when stopped is set; shutdownNow also interrupts the sleep, and the catch then
			// breaks out.
			while (!stopped && screenSize != null && meteorViews != null) {
				try {
					Thread.sleep(AnimationHelper.randomInRange(meteorDelay + 240, meteorDelay + 4000));
					int num = AnimationHelper.randomInRange(1, 3);
					for (int i = 0; i < num; i++) {
						int x = AnimationHelper.randomInRange(
								(int) (screenSize[0] * (0.5)),
								(int) (screenSize[0] * (1.05)));

						// x starts between half the width and 5% beyond the right edge, and y sits
						// 30% of the height above the top. yEnd is chosen so that x - xEnd equals
						// yEnd - y. For example, with a 1080x1920 screen, x=900, y=-576 and
						// xEnd=200 give yEnd=124, a gap of 700 both ways.
						int y = -(int) (screenSize[1] * (0.3));
						int xEnd = AnimationHelper.randomInRange(0, x / 3);
						int yEnd = x - xEnd+y;
						getActivity().runOnUiThread(
								new MeteorTask(this, x, y, xEnd, yEnd));
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		};
	}

	/**
	 * Runs on the UI thread. It draws a new meteorDelay of 1000 to 4500 ms, cycles meteorIndex
	 * round the fixed view pool, chooses a bitmap and starts the slide.
	 */
	class MeteorTask implements Runnable {

		private final int startX;
		private final int startY;
		private final int offsetX;
		private final int offsetY;
		final MeteorSpawner spawner;

		MeteorTask(MeteorSpawner spawner, int x, int y, int xMove, int yMove) {
			this.spawner = spawner;
			this.startX = x;
			this.startY = y;
			this.offsetX = xMove;
			this.offsetY = yMove;
		}

		@Override
		public void run() {
			meteorDelay = AnimationHelper.randomInRange(1000, 4500);
			boolean bigger = false;
			if (meteorIndex >= meteorViews.length) {
				meteorIndex = 0;
			}
			// Values 0, 13, 14 and 21 pick slot 0; 1, 4, 7, 8, 15, 16 and 22 pick slot 1; 2, 3,
			// 17, 18 and 23 pick slot 2 with brightFlag false; 5, 19, 20 and 24 pick slot 3; 9 to
			// 12 pick slots 4 to 7 and set bigger; any unlisted value picks slot 2 with brightFlag
			// true. A null slot keeps the view's previous bitmap and brightFlag.
			switch (AnimationHelper.randomInRange(0, 26)) {
			case 0:
			case 13:
			case 14:
			case 21:
				if (meteorBitmaps[0] != null) {
					meteorViews[meteorIndex].setImageBitmap(meteorBitmaps[0]);
					brightFlag = true;
				}
				break;
			case 1:
			case 4:
			case 7:
			case 8:
			case 15:
			case 16:
			case 22:
				if (meteorBitmaps[1] != null) {
					meteorViews[meteorIndex].setImageBitmap(meteorBitmaps[1]);
					brightFlag = true;
				}
				break;
			case 2:
			case 3:
			case 17:
			case 18:
			case 23:
				if (meteorBitmaps[2] != null) {
					meteorViews[meteorIndex].setImageBitmap(meteorBitmaps[2]);
					brightFlag = false;
				}

				break;
			case 5:
			case 19:
			case 20:
			case 24:
				if (meteorBitmaps[3] != null) {
					meteorViews[meteorIndex].setImageBitmap(meteorBitmaps[3]);
					brightFlag = false;
				}
				break;
			case 9:
				if (meteorBitmaps[4] != null) {
					meteorViews[meteorIndex].setImageBitmap(meteorBitmaps[4]);
					brightFlag = true;
					bigger = true;
				}
				break;
			case 10:
				if (meteorBitmaps[5] != null) {
					meteorViews[meteorIndex].setImageBitmap(meteorBitmaps[5]);
					brightFlag = true;
					bigger = true;
				}
				break;
			case 11:
				if (meteorBitmaps[6] != null) {
					meteorViews[meteorIndex].setImageBitmap(meteorBitmaps[6]);
					brightFlag = true;
					bigger = true;
				}
				break;
			case 12:
				if (meteorBitmaps[7] != null) {
					meteorViews[meteorIndex].setImageBitmap(meteorBitmaps[7]);
					brightFlag = true;
					bigger = true;
				}
				break;
			default:
				if (meteorBitmaps[2] != null) {
					meteorViews[meteorIndex].setImageBitmap(meteorBitmaps[2]);
					brightFlag = true;
				}
				break;
			}

			// For example, 3000 becomes 1000. The reduced value is both passed to animateSlide and
			// left in meteorDelay for the spawner's next sleep.
			if (bigger) {
				meteorDelay /= 3;
			}
			// The index moves on after this view is used, and the wrap check above resets it once
			// it reaches the pool length.
			AnimationHelper.animateSlide(screenSize,
					meteorViews[meteorIndex++], startX, startY, offsetX,
					offsetY, meteorDelay, brightFlag,bigger);
		}

	}

	/**
	 * Background loop that posts batches of 3 to 7 stars. Each star waits its own 200 to 1500 ms
	 * twinkleDelay, and each batch is followed by a pause of minTwinkleDelay + 350 ms. Stars land
	 * at least 50 px from the side edges and between 50 px and two fifths of the screen height.
	 */
	class TwinkleSpawner implements Runnable {

		private TwinkleSpawner() {
		}

		@Override
		public void run() {
			while (!stopped) {
				try {
					int randomStarNum = AnimationHelper.randomInRange(3, 7);
					starSpawnCount = 0;
					while (starSpawnCount < randomStarNum) {
						int x = AnimationHelper
								.randomInRange(50, screenSize[0] - 50);
						int y = AnimationHelper.randomInRange(50,
								screenSize[1] * 2 / 5);
						int starSize = AnimationHelper.randomInRange(3, 6);
						twinkleDelay = AnimationHelper.randomInRange(200, 1500);
						int rotateDelay = AnimationHelper.randomInRange(400,
								2000);
						// The expression reduces to lastTwinkleDelay - twinkleDelay, which is kept
						// only if it is larger than the current minimum; otherwise the minimum
						// becomes this rotateDelay. For example, last 1800, twinkle 300 and rotate
						// 600 give 1500 if that beats the old value; last 600, twinkle 500 and
						// rotate 1000 give 1000.
						if (lastTwinkleDelay > twinkleDelay + rotateDelay) {
							minTwinkleDelay = lastTwinkleDelay
									- (twinkleDelay + rotateDelay)
									+ rotateDelay > minTwinkleDelay ? lastTwinkleDelay
									- (twinkleDelay + rotateDelay)
									+ rotateDelay
									: minTwinkleDelay;
						} else {
							minTwinkleDelay = rotateDelay;
						}
						// StarTask reads this shared field when it runs, instead of capturing a
						// value.
						lastTwinkleDelay = rotateDelay;
						Thread.sleep(twinkleDelay);
						getActivity().runOnUiThread(
								new StarTask(this, x, y, starSize));
						starSpawnCount++;
					}
					Thread.sleep(minTwinkleDelay + 350);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		};

	}

	/**
	 * Runs on the UI thread. It wraps starIndex round the pool of 15 views, chooses a star bitmap
	 * and starts the rotating image at the spawner's position and size.
	 */
	class StarTask implements Runnable {

		private final int posX;
		private final int posY;
		private final int size;
		final TwinkleSpawner spawner;

		StarTask(TwinkleSpawner spawner, int x, int y, int size) {
			this.spawner = spawner;
			this.posX = x;
			this.posY = y;
			this.size = size;
		}

		@Override
		public void run() {
			boolean dimFlag = false;
			if (starIndex >= smallStarViews.length) {
				starIndex = 0;
			}
			// Values 0 and 5 pick slot 1 and set dimFlag; 1, 2, 4, 10, 12 and 13 pick slot 2; 3
			// picks slot 0; any unlisted value picks slot 3. A null slot keeps the previous
			// bitmap.
			switch (AnimationHelper.randomInRange(0, 15)) {
			case 0:
			case 5:
				if (starBitmaps[1] != null) {
					smallStarViews[starIndex].setImageBitmap(starBitmaps[1]);
					dimFlag = true;
				}
				break;
			case 1:
			case 2:
			case 4:
			case 10:
			case 12:
			case 13:
				if (starBitmaps[2] != null) {
					smallStarViews[starIndex].setImageBitmap(starBitmaps[2]);
				}

				break;
			case 3:
				if (starBitmaps[0] != null) {
					smallStarViews[starIndex].setImageBitmap(starBitmaps[0]);
				}

				break;
			default:
				if (starBitmaps[3] != null) {
					smallStarViews[starIndex].setImageBitmap(starBitmaps[3]);
				}

				break;
			}
			AnimationHelper.showRotatingImage(getActivity(), smallStarViews[starIndex++],
					posX, posY, size, lastTwinkleDelay, dimFlag);
		}

	}

	/**
	 * Filled once by startAnimations; in the spawners, index 0 bounds x and index 1 bounds y.
	 */
	int[] screenSize = null;

	/**
	 * Only the end of the flight matters: it queues the pickup request on the worker, so the
	 * network call starts after the animation.
	 */
	private Animation.AnimationListener flyListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			sendWorkerEmptyMessage(MSG_REQUEST_PICK_UP_TOPIC);

		}

	};
	
	/**
	 * -1 makes the first tap always count as a slow one.
	 */
	protected long lastTouchTime = -1;

	/**
	 * The topic opens only after the scale-out finishes, through a UI message.
	 */
	private Animation.AnimationListener scaleOutListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			sendEmptyMessage(MSG_PICKUP_SUCCESS_SCALE_OUT);

		}

	};

	/**
	 * Created and decoded on the first startAnimations and reused after that, so restarts add no
	 * more views to rootLayout.
	 */
	ImageView[] smallStarViews = null;
	ImageView[] meteorViews = null;
	Bitmap[] starBitmaps = null;
	Bitmap[] meteorBitmaps = null;

	/**
	 * Replaced on every startAnimations; stopAnimations shuts down the current one.
	 */
	private ThreadPoolExecutor executor = null;
	private RelativeLayout rootLayout = null;
	private ImageView handImage=null;
	private ImageView flickerStar1=null;
	private ImageView flickerStar2=null;
	private ImageView flickerStar3=null;
	
	private TextView shakeStartText=null;

	/**
	 * Two core threads, one per spawner. Because of the two-slot queue with DiscardOldestPolicy,
	 * any extra submission drops the oldest queued runnable instead of throwing.
	 */
	private void registerStopHandler() {

		executor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(2),
				new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	/**
	 * A fresh pool is created first, because stopAnimations leaves the previous one shut down.
	 */
	private void startAnimations() {
		registerStopHandler();
		if (screenSize == null) {
			screenSize = AppUtils
					.getScreenSize((Context) getActivity());
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		if (meteorViews == null) {
			meteorViews = new ImageView[meteorCount];
			for (int i = 0; i < meteorViews.length; i++) {
				ImageView meteorView = new ImageView(getActivity());
				rootLayout.addView(meteorView, params);
				meteorView.setVisibility(View.INVISIBLE);
				meteorViews[i] = meteorView;
			}
		}
		if (smallStarViews == null) {
			smallStarViews = new ImageView[starCount];
			for (int i = 0; i < starCount; i++) {
				ImageView starView = new ImageView(getActivity());
				rootLayout.addView(starView, params);
				starView.setVisibility(View.INVISIBLE);

				smallStarViews[i] = starView;
			}
		}
		Context mAppContext = getActivity().getApplicationContext();
		if (starBitmaps == null) {
			starBitmaps = new Bitmap[4];
			starBitmaps[0] = ImageCropUtils.decodeResource(mAppContext,
					R.drawable.star_1);
			starBitmaps[1] = ImageCropUtils.decodeResource(mAppContext,
					R.drawable.star_2);
			starBitmaps[2] = ImageCropUtils.decodeResource(mAppContext,
					R.drawable.star_3);
			starBitmaps[3] = ImageCropUtils.decodeResource(mAppContext,
					R.drawable.star_4);
		}
		if (meteorBitmaps == null) {
			meteorBitmaps = new Bitmap[8];
			meteorBitmaps[0] = ImageCropUtils.decodeResource(mAppContext,
					R.drawable.meteor_1);
			meteorBitmaps[1] = ImageCropUtils.decodeResource(mAppContext,
					R.drawable.meteor_2);
			meteorBitmaps[2] = ImageCropUtils.decodeResource(mAppContext,
					R.drawable.meteor_3);
			meteorBitmaps[3] = ImageCropUtils.decodeResource(mAppContext,
					R.drawable.meteor_4);
			meteorBitmaps[4] = ImageCropUtils.decodeResource(mAppContext,
					R.drawable.s_meteor_1);
			meteorBitmaps[5] = ImageCropUtils.decodeResource(mAppContext,
					R.drawable.s_meteor_2);
			meteorBitmaps[6] = ImageCropUtils.decodeResource(mAppContext,
					R.drawable.s_meteor_3);
			meteorBitmaps[7] = ImageCropUtils.decodeResource(mAppContext,
					R.drawable.s_meteor_4);
		}

		// Cleared just before the spawners are submitted, since both loops exit while it is true.
		stopped = false;
		executor.execute(new MeteorSpawner());
		executor.execute(new TwinkleSpawner());
		
		Animation handAnimationExtended = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rock_hand);
		handImage.startAnimation(handAnimationExtended);
	}

	/**
	 * volatile because it is written on the UI thread and read by both spawner loops.
	 */
	private volatile boolean stopped = false;

	/**
	 * shutdownNow interrupts the sleeping spawners, whose catch blocks break out; the flag covers
	 * a loop that is between sleeps.
	 */
	private void stopAnimations() {
		if (executor != null) {
			executor.shutdownNow();
		}
		stopped = true;

	}

	/**
	 * Fixed pool sizes; MeteorTask and StarTask reuse these views in turn.
	 */
	private final int starCount = 15;// 背景动画 数量

	private final int meteorCount = 7;// 流星 数量

	/**
	 * Shared by the meteor spawner thread and MeteorTask; it stays 500 until the first task
	 * replaces it.
	 */
	int meteorDelay = 500;
	int meteorIndex = 0;
	int starSpawnCount = 0;
	int starIndex = 0;
	int flickerCounter = 1;
	int lastTwinkleDelay = 0;
	int minTwinkleDelay = 1;
	private int twinkleDelay = 1;
	boolean brightFlag = true;
	


}
