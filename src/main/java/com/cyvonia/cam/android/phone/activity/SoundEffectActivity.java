/*
 * Shows a list of sound choices from a SoundEffectAdapter and lets the user pick one, then hands
 * the pick back to the calling screen. initNavigationBar and initBody look up the views and build
 * the adapter, and listener then wires the back and save taps. The back tap, the save tap and the
 * hardware back key all end in whenBack, so the caller always gets RESULT_OK with the adapter's
 * current checkSound. Only the save tap calls saveCheckSound first.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.SoundEffectAdapter;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class SoundEffectActivity extends BaseWatcherActivity {

	private LayoutProportion lp = null;

	private RelativeLayout navlayout = null;

	private RelativeLayout titleLayout = null;

	private TextView title = null;

	@SuppressWarnings("unused")
	private RelativeLayout body = null;

	private RelativeLayout backLayout = null;

	private ImageView backIcon = null;

	private TextView backText = null;

	private RelativeLayout saveLayout = null;

	private TextView saveText = null;
	
	private ListView mListView = null;
	
	private SoundEffectAdapter adapter = null;

	private String backStr = "设置";

	private String titleStr = "打卡提示音";

	private String saveStr = "保存";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound_effect);
		// listener must run after these two, because it uses backLayout, saveLayout and adapter,
		// which they set.
		initNavigationBar();
		initBody();
		listener();
	}

	private void listener() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				whenBack();
			}
		});
		saveLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// If adapter is null, the save tap does nothing and the screen stays open, whereas
				// the back tap still finishes.
				if(adapter!=null)
				{
					// saveCheckSound runs before whenBack, which reads checkSound and then
					// releases the adapter.
					adapter.saveCheckSound();
					whenBack();
				}
			}
		});
	}
	
	private void initBody(){
		
		mListView = (ListView)findViewById(R.id.soe_ringlist);
		adapter = new SoundEffectAdapter(this, mListView);
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(0);
		mListView.setAdapter(adapter);
		// Single-choice mode lets only one row be checked at a time.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	private void initNavigationBar() {
		lp = CAMApp.getInstance().getProportion();
		navlayout = (RelativeLayout) findViewById(R.id.soe_navigation_layout);
		titleLayout = (RelativeLayout) findViewById(R.id.soe_navigation_title_layout);
		title = (TextView) findViewById(R.id.soe_navigation_title);
		backLayout = (RelativeLayout) findViewById(R.id.soe_navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.soe_navigation_back_icon);
		backText = (TextView) findViewById(R.id.soe_navigation_back_text);
		saveLayout = (RelativeLayout) findViewById(R.id.soe_navigation_right_layout);
		saveText = (TextView) findViewById(R.id.soe_navigation_right_text);
		saveLayout.setVisibility(View.VISIBLE);
		title.setText(titleStr);
		backText.setText(backStr);
		saveText.setText(saveStr);
		// These sizes come from the app-wide LayoutProportion, so the bar and icon follow its
		// computed values, not the layout file.
		navlayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
	}

	// Returns the chosen sound to the caller and releases the adapter's player
	private void whenBack() {
		Intent i = new Intent();
		if (adapter != null) {
			// The pick goes under the key "title", even on a plain back without saving.
			i.putExtra("title", adapter.checkSound);
			adapter.release();
		}
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true stops the default back handling, so the screen closes only through
		// whenBack; other keys go to super.
		case KeyEvent.KEYCODE_BACK:
			whenBack();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
