/*
 * Check-in screen body: one BigClock card is built per CheckRule (turn), and the card at index
 * clockLoc stands in front. Touch on the pad rotates the cards left or right, or opens the check
 * list for the front turn. The check-in and check-out buttons hand the front rule and check type
 * to one shared CheckLocationListener, then start a location check. When a check succeeds, the
 * buttons and lights are redrawn. A one-second Timer posts to a Handler that redraws the front
 * clock from server time. clocksUnfold must run before any swipe has an effect.
 */
package com.cyvonia.cam.android.phone.view;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.RotateAnim;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.check.CheckLocationListener;
import com.cyvonia.cam.android.phone.check.DoCheck;
import com.cyvonia.cam.android.phone.checklist.CheckListActivity;
import com.cyvonia.cam.android.phone.util.CheckRule;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class BodyCheck extends BodyBase {

	final int left = 0, mid = 1, right = 2;
	int music;
	public BigClock[] clocksArray;
	/**
	 * Index of the front card, used for both clocksArray and rules, which are the same length.
	 */
	public int clockLoc;
	public int totalTurns = 1;
	/**
	 * Set only by clocksUnfold. Until then, both move methods return at once.
	 */
	private boolean hasFirstUnfold = false;
	private LayoutProportion proprotion;
	private LocationClient position = null;
	private LocationClientOption option = null;
	private CheckLocationListener listener;
	private CAMApp app;
	private CheckedActivity pActivity = null;

	private RelativeLayout division_bodytop = null;
	private Context mCotnext = null;

	private Button checkin = null;
	private Button checkout = null;
	private RelativeLayout clocksHolder = null;
	/**
	 * Digit drawables, indexed by a decimal digit 0 to 9.
	 */
	int[] digitalClockImage = { R.drawable.d0, R.drawable.d1, R.drawable.d2,
			R.drawable.d3, R.drawable.d4, R.drawable.d5, R.drawable.d6,
			R.drawable.d7, R.drawable.d8, R.drawable.d9 };
	SoundPool sp;
	/**
	 * 5 * 60 * 1000 = 300000 ms.
	 */
	public static final long LOCATING_WAIT_TIME = 5 * 60 * 1000;
	private RelativeLayout touchPad = null;
	private CheckRule[] rules = null;

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds this view. The redraw therefore runs there, not on the Timer's thread.
	 */
	final Handler clockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Date time = CAMApp.getServerTime();
				changeDigitalClock(time);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the Timer's background thread and only posts message 1, because views must be
	 * changed on the thread that owns them.
	 */
	TimerTask clockTask = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			clockHandler.sendMessage(message);
		}
	};

	public BodyCheck(Context context, final LayoutProportion pro,
			CAMApp capApp, RequestURL url, CheckRule[] rules) {
		super(context);
		proprotion = pro;
		mCotnext = context;
		pActivity = (CheckedActivity) mCotnext;
		this.app = capApp;

		{
			LayoutParams mlp = Helper.fillparent;
			this.setLayoutParams(mlp);
		}
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		RelativeLayout checkView = (RelativeLayout) layoutInflater.inflate(
				R.layout.bodycheck, null);
		addView(checkView);

		division_bodytop = (RelativeLayout) checkView
				.findViewById(R.id.division_checkbodytop);
		division_bodytop.getLayoutParams().height = pro.division_bodytopH;

		clocksHolder = (RelativeLayout) checkView
				.findViewById(R.id.clocks_holder);
		// The holder is as tall as one card, since every card stacks in the same place.
		clocksHolder.getLayoutParams().height = pro.clockBackgroudH;

		touchPad = (RelativeLayout) checkView.findViewById(R.id.touchpad);
		touchPad.setOnTouchListener(new TouchPadListener());

		checkin = (Button) checkView.findViewById(R.id.checkin);
		// checkinH is passed as both height and width, so each button is square.
		setLayoutParams(checkin, pro.checkinH, pro.checkinH);

		checkout = (Button) checkView.findViewById(R.id.checkout);
		setLayoutParams(checkout, pro.checkinH, pro.checkinH);

		this.rules = rules;
		fillClocksArray(pro, rules);
		
		// A scan span of 5000 asks for a fix every 5 s while the client runs. The client is the
		// app-wide instance, so these options replace whatever options it had before.
		option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setTimeOut(20);
		option.setOpenGps(true);
		option.setIsNeedAddress(true); 
		position = CAMApp.getInstance().getLocationClientInstance();
		position.setLocOption(option);
		
		// The listener starts with the front turn's rule; each press of a check button hands it the
		// rule of the turn then in front.
		listener = new CheckLocationListener(pActivity, new MyClockCheckListener(), position, null, rules[clockLoc], false);
		listener.setIsMapLoc(false);
		{
			checkin.setOnClickListener(new CheckClickListener(true));
			checkout.setOnClickListener(new CheckClickListener(false));
		}
		// Registered only after both click listeners exist, so results reach a fully set-up
		// listener.
		position.registerLocationListener(listener);
		
		
		Timer clockTimer = new Timer();
		// A delay of 0 draws the time at once, and then every 1000 ms.
		clockTimer.schedule(clockTask, 0, 1000);
	}
	
	/**
	 * On success, it redraws the lights of every card. showButtonPermission acts only for the
	 * front index, so only the buttons follow the front rule. It then tells the listener that the
	 * check is finished. A failed check changes nothing here.
	 */
	public class MyClockCheckListener implements DoCheck.CheckFinishListener
	{   
        @Override
        public void onCheckSuccess(boolean isCheckIn, boolean needCheckin, boolean needCheckout) {  
        	int count = rules.length;
        	for(int i = 0; i < count; i++){
        		showButtonPermission(i);
        		showLightsStatus(i);
        	}
        	if(listener!=null){
        		listener.setCheckFinish();
        	}
        }
        
        @Override
        public void onCheckFail(){
        }
	}   
	
	/**
	 * Makes one card per rule. With more than two turns the front is index 1, so a card sits on
	 * each side. For example, 3 rules give clockLoc 1, flanked by cards 0 and 2. Otherwise the
	 * front is 0. Any exception, such as a null turn name or a JSON error, is caught, and the card
	 * is still added with whatever text it had by then.
	 */
	private void fillClocksArray(final LayoutProportion pro, CheckRule[] rules) {
		totalTurns = rules.length;
		if (totalTurns > 2) {
			clockLoc = 1;
		} else {
			clockLoc = 0;
		}
		clocksArray = new BigClock[totalTurns];
		for (int i = 0; i < totalTurns; i++) {
			BigClock tmp = new BigClock(mCotnext, pro);
			try {
				// For a turn name other than the marker string, up to two descriptions fill the
				// labels, and a missing one clears its label. For the marker, only worktime1 is
				// set: to the first description, or to a fixed text when there is none.
				if (!rules[i].getTurnName().equals("\u65e0")) {
					JSONArray descriptions = rules[i].getWorkTimeDesc();
					if (descriptions.length() >= 1) {
						tmp.worktime1.setText(descriptions.getString(0));
					} else {
						tmp.worktime1.setText("");
					}
					if (descriptions.length() >= 2) {
						tmp.worktime2.setText(descriptions.getString(1));
					} else {
						tmp.worktime2.setText("");
					}
					showButtonPermission(i);
				} else {
					JSONArray descriptions = rules[i].getWorkTimeDesc();
					if (descriptions == null || descriptions.length() <= 0) {
						tmp.worktime1.setText("\u672a\u542f\u7528\u8003\u52e4");
					} else {
						tmp.worktime1
								.setText(descriptions.getString(0));
					}
				}
			} catch (Exception e) {
			}
			clocksArray[i] = tmp;
			clocksHolder.addView(tmp);
		}
		// addView stacks each later card on top, so the front card has to be raised once all are
		// added.
		clocksArray[clockLoc].bringToFront();
	}
	
	/**
	 * Acts only when i is the front index. For an available rule both buttons are clickable. With
	 * permission, each button shows its done drawable (_d) if that step is done, else _n. Without
	 * permission, both show _d but stay clickable. For an unavailable rule, both show _d and are
	 * not clickable.
	 */
	public void showButtonPermission(int i) {
		if (i == clockLoc) {
			CheckRule rule = rules[i];
			if (rule.isAvaiable()) {
				checkin.setClickable(true);
				checkout.setClickable(true);
				if (rule.getPermission()) {
					if (rule.haveStartWork()) {
						checkin.setBackgroundResource(R.drawable.startwork_d);
					} else {
						checkin.setBackgroundResource(R.drawable.startwork_n);
					}
					if (rule.haveStopWork()) {
						checkout.setBackgroundResource(R.drawable.stopwork_d);
					} else {
						checkout.setBackgroundResource(R.drawable.stopwork_n);
					}
				} else {
					checkButtonUnailable();
				}
			} else {
				checkButtonUnailable();
				checkin.setClickable(false);
				checkout.setClickable(false);
			}
		}
	}

	/**
	 * Lights mirror the start and stop flags of the rule, and both go dark for an unavailable
	 * rule.
	 */
	public void showLightsStatus(int i) {
		CheckRule rule = rules[i];
		if (rule.isAvaiable()) {
			clocksArray[i].setLight1Bright(rule.haveStartWork());
			clocksArray[i].setLight2Bright(rule.haveStopWork());
		} else {
			clocksArray[i].setLight1Bright(false);
			clocksArray[i].setLight2Bright(false);
		}
	}
	
	private void checkButtonUnailable(){
        checkin.setBackgroundResource(R.drawable.startwork_d);
        checkout.setBackgroundResource(R.drawable.stopwork_d);		
	}

	/**
	 * Brings the card after the front one forward: the old front turns from 0 to -45 degrees and
	 * the new one from 45 to 0. With more than two turns, only the front card and its two
	 * neighbours stay visible. For example, with 4 turns and clockLoc 1: card 0 hides, clockLoc
	 * becomes 2, and card 3 shows. With 2 turns it moves only from 0 to 1. At the last card
	 * nothing happens.
	 */
	protected void clockMoveToLeft() {
		if (!hasFirstUnfold) {
			return;
		}
		if (totalTurns == 1) {
			return;
		}
		if (totalTurns == 2) {
			if (clockLoc == 0) {
				applyRotation(0, -45, clocksArray[0], R.anim.clock_mid_left);
				applyRotation(45, 0, clocksArray[1], R.anim.clock_right_mid);
				clockLoc = 1;
				showButtonPermission(clockLoc);
				clocksArray[clockLoc].bringToFront();
			}
		} else {
			if (clockLoc == 0) {
				// The new front is raised before its animation so it draws above card 0 while
				// turning.
				clocksArray[1].bringToFront();
				applyRotation(0, -45, clocksArray[0], R.anim.clock_mid_left);
				applyRotation(45, 0, clocksArray[1], R.anim.clock_right_mid);
				clocksArray[2].setVisibility(View.VISIBLE);
				clockLoc = 1;
				showButtonPermission(clockLoc);
				clocksArray[clockLoc].bringToFront();
			} else if (clockLoc == totalTurns - 1) {
			} else {
				clocksArray[clockLoc - 1].setVisibility(View.GONE);
				applyRotation(0, -45, clocksArray[clockLoc],
						R.anim.clock_mid_left);
				clockLoc = clockLoc + 1;
				showButtonPermission(clockLoc);
				applyRotation(45, 0, clocksArray[clockLoc],
						R.anim.clock_right_mid);
				clocksArray[clockLoc].bringToFront();
				if (clockLoc < totalTurns - 1) {
					clocksArray[clockLoc + 1].setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Mirror of clockMoveToLeft: the card before the front comes forward from -45 degrees. At
	 * index 0 nothing happens. From the last card of three or more, the new front is at least 1,
	 * so clockLoc - 1 is always a valid card to show.
	 */
	protected void clockMoveToRight() {
		if (!hasFirstUnfold) {
			return;
		}
		if (totalTurns == 1) {
			return;
		}
		if (totalTurns == 2) {
			if (clockLoc == 0) {
			} else {
				applyRotation(0, 45, clocksArray[1], R.anim.clock_mid_right);
				applyRotation(-45, 0, clocksArray[0], R.anim.clock_left_mid);
				clockLoc = 0;
				showButtonPermission(clockLoc);
				clocksArray[clockLoc].bringToFront();
			}
		} else {
			if (clockLoc == 0) {
			} else if (clockLoc != totalTurns - 1) {
				clocksArray[clockLoc + 1].setVisibility(View.GONE);
				applyRotation(0, 45, clocksArray[clockLoc],
						R.anim.clock_mid_right);
				clockLoc = clockLoc - 1;
				showButtonPermission(clockLoc);
				applyRotation(-45, 0, clocksArray[clockLoc],
						R.anim.clock_left_mid);
				clocksArray[clockLoc].bringToFront();
				if (clockLoc > 0) {
					clocksArray[clockLoc - 1].setVisibility(View.VISIBLE);
				}
			} else {
				applyRotation(0, 45, clocksArray[clockLoc],
						R.anim.clock_mid_right);
				clockLoc = clockLoc - 1;
				showButtonPermission(clockLoc);
				clocksArray[clockLoc].bringToFront();
				applyRotation(-45, 0, clocksArray[clockLoc],
						R.anim.clock_left_mid);
				clocksArray[clockLoc - 1].setVisibility(View.VISIBLE);
			}
		}
	}

	class TouchPadListener implements View.OnTouchListener {

		/**
		 * x and y of the last ACTION_DOWN.
		 */
		float[] point = new float[2];

		// 0: move clocks right, 2: move clocks left, 1: open the check list
		private int leftOrRight(float x, float y) {
			int result = 2;
			float move = x - point[0];
			// A horizontal movement under 15 px counts as a tap. For example, with screenW 900: x
			// 700 gives 2, x 200 gives 0, and x 450 gives 1. A longer drag gives 0 when it ends to
			// the right of where it started, else 2.
			if (Math.abs(move) < 15) {
				// a tap: decided by the screen third it lands in
				if (x > proprotion.screenW * 2 / 3) {
					result = 2;
				} else if (x < proprotion.screenW / 3) {
					result = 0;
				} else {
					result = 1;
				}
			} else if (x > point[0]) {
				result = 0;
			} else {
				result = 2;
			}
			return result;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Returns true for every event, because a view that declines ACTION_DOWN gets no
			// ACTION_UP afterwards.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				point[0] = event.getX();
				point[1] = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				int loc = leftOrRight(event.getX(), event.getY());
				if (loc == 0) {
					clockMoveToRight();
				} else if (loc == 2) {
					clockMoveToLeft();
				} else {
					// A tap in the middle third opens the check list for the front rule's turn
					// name.
					CheckRule rule = rules[clockLoc];
					gotoCheckList(rule.getTurnName());
				}
				break;
			}
			return true;
		}
	}

	/**
	 * Takes height before width.
	 */
	private void setLayoutParams(View v, int h, int w) {
		v.getLayoutParams().height = h;
		v.getLayoutParams().width = w;
	}

	/**
	 * Marks one step as done: the button takes its done drawable, and the front card's matching
	 * light turns on.
	 */
	public void setCheckInOrOutDone(boolean isCheckIn) {
		if (isCheckIn) {
			checkin.setBackgroundResource(R.drawable.startwork_d);
			clocksArray[clockLoc].setLight1Bright(true);
		} else {
			checkout.setBackgroundResource(R.drawable.stopwork_d);
			clocksArray[clockLoc].setLight2Bright(true);
		}
	}

	/**
	 * Only the front card is redrawn, so other cards keep the last time they showed. Each field
	 * splits into tens and units. For example, 14:07:35 gives 1, 4, 0, 7, 3, 5.
	 */
	public void changeDigitalClock(Date time) {
		clocksArray[clockLoc].aClock.changeTime();
		int hour = time.getHours();
		int min = time.getMinutes();
		int sec = time.getSeconds();
		int h1 = hour / 10;
		int h2 = hour % 10;
		int m1 = min / 10;
		int m2 = min % 10;
		int s1 = sec / 10;
		int s2 = sec % 10;
		clocksArray[clockLoc].digitalClockH1.setImageResource(digitalClockImage[h1]);
		clocksArray[clockLoc].digitalClockH2.setImageResource(digitalClockImage[h2]);
		clocksArray[clockLoc].digitalClockM1.setImageResource(digitalClockImage[m1]);
		clocksArray[clockLoc].digitalClockM2.setImageResource(digitalClockImage[m2]);
		clocksArray[clockLoc].digitalClockS1.setImageResource(digitalClockImage[s1]);
		clocksArray[clockLoc].digitalClockS2.setImageResource(digitalClockImage[s2]);
	}

	@Override
	public void doAsyncTask() {
	}

	class CheckClickListener implements View.OnClickListener {

		/**
		 * true for check-in, false for check-out.
		 */
		private boolean checkType;

		CheckClickListener(boolean checkType) {
			this.checkType = checkType;
		}

		@Override
		public void onClick(View v) {
			
			if(listener!=null){
				listener.setCheckType(checkType);
				// The rule is read at click time, because the front card may have changed since
				// construction.
				listener.setRule(rules[clockLoc]);
			}
			
			NotificationManager manager = (NotificationManager) mCotnext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Clears any notification posted under id 153 before going on.
			manager.cancel(153);

			boolean isFakeLocation = app.isUserMockLocation();

			// A mock location takes precedence over a lost connection in choosing which message to
			// show. Neither case starts a check.
			if ((!app.cd.isConnected()) || isFakeLocation) {
				if (isFakeLocation) {
					Helper.showShutOffFakeLoaction(mCotnext, "\u4e0d\u7b7e\u4e86");
				} else {
					new AlertDialog.Builder(mCotnext).setTitle("\u8bf7\u6253\u5f00\u7f51\u7edc").show();
				}
			} else {
				
				// Shows the waiting state on the activity, then resets the listener's location
				// count before starting the check.
				Helper.waitingOn(pActivity.bafflePlate);
				listener.resetLocationTimes();
				listener.check();
			}
		}
	}

	private void gotoCheckList(String turnname) {
		Intent intent = new Intent();
		intent.setClass(mCotnext, CheckListActivity.class);
		intent.putExtra("turnname", turnname);
		mCotnext.startActivity(intent);
	}

	/**
	 * Plays the XML animation rid together with a RotateAnim from start to end degrees about the
	 * view's centre, over 500 ms. The centre comes from the current size, so before layout it is
	 * 0,0. fillAfter on the set keeps each card in its end pose until its next animation.
	 */
	public void applyRotation(float start, float end, View v, int rid) {
		final float centerX = v.getWidth() / 2.0f;
		final float centerY = v.getHeight() / 2.0f;
		final RotateAnim rotation = new RotateAnim(start, end, centerX,
				centerY);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		Animation an = AnimationUtils.loadAnimation(mCotnext, rid);
		AnimationSet mAnimationSet = new AnimationSet(true);
		mAnimationSet.addAnimation(an);
		mAnimationSet.addAnimation(rotation);
		mAnimationSet.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		v.startAnimation(mAnimationSet);
	}

	/**
	 * Turns every card after the front to +45 degrees, and the one card before it to -45. For
	 * example, with 3 turns and clockLoc 1, card 2 goes to +45 and card 0 to -45. It then enables
	 * the move methods.
	 */
	public void clocksUnfold() {
		for (int i = clockLoc + 1; i < totalTurns; i++) {
			applyRotation(0, 45, clocksArray[i], R.anim.clock_mid_right);
		}
		{
			if (clockLoc - 1 >= 0) {
				applyRotation(0, -45, clocksArray[clockLoc - 1],
						R.anim.clock_mid_left);
			}
		}
		hasFirstUnfold = true;
	}
	
	@Deprecated
	public void unregisterLocationListener(){
		// Unregisters from the app-wide client, then stops the client if it is running.
		position.unRegisterLocationListener(listener);
		if (position.isStarted()) {
            position.stop();
        }
	}

	/**
	 * Only the drawable changes; clickability stays as it was.
	 */
	public void setCheckBtnStatus(boolean isCheckIn) {
		if (isCheckIn) {
			checkin.setBackgroundResource(R.drawable.mapcheck_checkin_gray_btn_x);
		} else {
			checkout.setBackgroundResource(R.drawable.mapcheck_checkout_gray_btn_x);
		}
	}
}
