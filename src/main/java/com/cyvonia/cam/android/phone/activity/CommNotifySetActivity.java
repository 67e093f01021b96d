/*
 * Shows three notification switches, a master enable plus sound and vibration, and keeps them in
 * step with flags held on the CAMApp singleton. onCreate binds the views, sizes them, loads each
 * switch from its CAMApp flag, and greys out sound and vibration when the master flag is off. Each
 * toggle writes its new state straight back to CAMApp, and the master toggle also enables or
 * disables the other two. Leaving through the title back row or the back key sends all three
 * current states through ReqCommNotifySet and closes the screen with a right-slide animation.
 */
package com.cyvonia.cam.android.phone.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.ReqCommNotifySet;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.view.SlipButton;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class CommNotifySetActivity extends BaseWatcherActivity {
	private CAMApp app;

	private ImageView backImageView;
	private SlipButton slipBnComuEnable, slipBnComuSound, slipBnComuVibrator;
	private TextView soundTextView,vibratorTextView;

	private RelativeLayout commuNotifyEnbaleLayout = null, commuSoundLayout = null;
	private RelativeLayout commuVibratorLayout = null;
	private RelativeLayout titleLayout = null, backLayout = null;
	private RelativeLayout baffleLayout = null, bafflePlate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The system bar is set up before super.onCreate runs.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		app = CAMApp.getInstance();
		setContentView(R.layout.activity_commusetting);
		// initView has to run first, since sizing, loading the switches and adding listeners all
		// use the fields it fills.
		initView();

		initLayoutSize();
		initCommuNotifyEnable(app.isCommuNotifyEnable());
		initCommuSoundInfo(app.isCommuSound());
		initCommuVibratorInfo(app.isCommuVibrator());
		// Sound and vibration start greyed and disabled when the master flag is off, matching what
		// the master listener does later.
		if(app.isCommuNotifyEnable()){
			enableSoundVibrator();
		}else {
			disableSoundVibrator();
		}
		// Listeners go on only after every switch already holds its stored state.
		initListener();
	}


	private void initView() {
		LayoutInflater lif = LayoutInflater.from(this);
		titleLayout = (RelativeLayout) findViewById(R.id.activity_commnotify_title_layout);
		backLayout = (RelativeLayout) findViewById(R.id.activity_commnotify_back_layout);
		commuNotifyEnbaleLayout = (RelativeLayout) findViewById(R.id.enable_commu_notify);
		commuSoundLayout = (RelativeLayout) findViewById(R.id.commu_sound_setting);
		commuVibratorLayout = (RelativeLayout) findViewById(R.id.commu_vibrator_setting);

		baffleLayout = (RelativeLayout) findViewById(R.id.commnotify_set_baffle);
		// Inflated with no parent and attached to baffleLayout further down, so the plate carries
		// no layout params from its container.
		bafflePlate = (RelativeLayout) lif.inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) bafflePlate.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);

		backImageView = (ImageView) findViewById(R.id.activity_commnotify_title_back);
		slipBnComuEnable = (SlipButton) findViewById(R.id.slipbutton_commu_notify);
		slipBnComuSound = (SlipButton) findViewById(R.id.slipbutton_commu_sound);
		slipBnComuVibrator = (SlipButton) findViewById(R.id.slipbutton_commu_vibrator);

		soundTextView = (TextView) findViewById(R.id.comm_sound_text);
		vibratorTextView = (TextView) findViewById(R.id.comm_vibrator_text);
		baffleLayout.addView(bafflePlate);

		// Called right after the plate is attached, so the screen starts in the state this helper
		// sets.
		Helper.waitingOff(baffleLayout);
	}

	private void initLayoutSize() {
		LayoutProportion lp = CAMApp.getInstance().getProportion();

		Helper.setHeightAndWidth(backImageView, lp.title_backH, lp.title_backW);
		titleLayout.getLayoutParams().height = lp.titleH;

		// All three rows get the same height, more_item_otherH, from the shared LayoutProportion.
		commuNotifyEnbaleLayout.getLayoutParams().height = lp.more_item_otherH;
		commuSoundLayout.getLayoutParams().height = lp.more_item_otherH;
		commuVibratorLayout.getLayoutParams().height = lp.more_item_otherH;
	}
	private void initCommuVibratorInfo(boolean ison) {
		slipBnComuVibrator.setStatus(ison);
	}
	private void initCommuSoundInfo(boolean ison) {
		slipBnComuSound.setStatus(ison);
	}
	private void initCommuNotifyEnable(boolean ison) {
		slipBnComuEnable.setStatus(ison);
	}

	private void initListener() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads all three switches at the moment of leaving, so the request holds the
				// final state after any number of toggles.
				ReqCommNotifySet.requestNotifySetting(CommNotifySetActivity.this,
						slipBnComuEnable.getStatus(), slipBnComuSound.getStatus(),
						slipBnComuVibrator.getStatus());
				CommNotifySetActivity.this.finish();
				CommNotifySetActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		slipBnComuEnable.SetOnChangedListener(new SlipButton.OnChangedListener() {
			public void OnChanged(boolean checkState) {
				if(checkState){
					enableSoundVibrator();
				}else {
					disableSoundVibrator();
				}
				// Enabling or disabling the two sub-switches leaves their own on/off state, and
				// their CAMApp flags, as they were.
				app.setCommuNotifyEnable(checkState);
			}
		});

		slipBnComuSound.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				app.setCommuSound(checkState);
			}
		});

		slipBnComuVibrator.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				app.setCommuVibrator(checkState);
			}
		});
	}

	private void changeCommuNotifyEnbaleConfig(boolean checkState) {
		PropertiesConfig pc = new PropertiesConfig();

		// Stores the flag under "comu_notify_enable" as the text "true" or "false" from
		// String.valueOf.
		pc.saveProperty(this, "comu_notify_enable",
				String.valueOf(checkState));
	}

	private void enableSoundVibrator(){
		slipBnComuSound.setEnable();
		slipBnComuVibrator.setEnable();
		soundTextView.setTextColor(getResources().getColor(R.color.item_title));
		vibratorTextView.setTextColor(getResources().getColor(R.color.item_title));
	}

	private void disableSoundVibrator(){
		slipBnComuSound.setDisable();
		slipBnComuVibrator.setDisable();
		soundTextView.setTextColor(getResources().getColor(R.color.item_title_disable));
		vibratorTextView.setTextColor(getResources().getColor(R.color.item_title_disable));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same as a click on the title back row: send the request, finish, slide out
		// to the right.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ReqCommNotifySet.requestNotifySetting(CommNotifySetActivity.this,
					slipBnComuEnable.getStatus(), slipBnComuSound.getStatus(),
					slipBnComuVibrator.getStatus());
			CommNotifySetActivity.this.finish();
			CommNotifySetActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

		// Returns true for every key code, so no key event reaches the superclass handler.
		return true;
	}

}
