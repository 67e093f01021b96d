/*
 * Shows the home pop-up: a grid of shortcut functions from FunctionUtil, with a rotating close
 * icon and two ways to dismiss it. onCreate finds views, then starts the close-icon rotation and
 * sizes the title and grid. It then wires the close handlers and fills the grid through
 * HomeGridViewAdapter. onActivityResult decides whether the pop-up stays after a child activity
 * returns.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.HomeGridViewAdapter;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.util.FunctionUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;

/**
 * 首页弹出框
 */
public class HomeDialogActivity extends BaseWatcherActivity {
	private CAMApp app;
	private LayoutProportion lp;
	private GridView gridView;
	private HomeGridViewAdapter adapter;
	private RelativeLayout closeLay, btn;
	private ImageView closeImg;
	private RotateAnimation animation;
	public RelativeLayout baffleLayout;
	private ArrayList<FunctionBean> functionList;
	private FunctionUtil fUtil;
	/**
	 * Request code that onActivityResult requires, together with RESULT_OK and CAMApp.isShowAD, to
	 * keep the dialog open.
	 */
	public static final int FORRESULT_SHOWAD = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_dialog);

		app = CAMApp.getInstance();
		lp = app.getProportion();
		fUtil = app.getFunctionUtil();
		setView();
		setAnimation();
		setLayoutParams();
		initEvent();
		setGridView();
	}

	public void setAnimation() {
		// Rotates the close icon from 0 to 45 degrees about its own centre, once, over 500 ms.
		animation = new RotateAnimation(0, 45f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		animation.setRepeatCount(0);
		closeImg.startAnimation(animation);
		// setFillAfter keeps the icon at 45 degrees once the animation ends instead of snapping
		// back.
		animation.setFillAfter(true);
	}

	private void setView() {
		closeLay = (RelativeLayout) findViewById(R.id.home_dialog_top);
		closeImg = (ImageView) findViewById(R.id.home_dialog_close_img);
		gridView = (GridView) findViewById(R.id.home_dialog_gridview);
		btn = (RelativeLayout) findViewById(R.id.home_dialog_btn);
		baffleLayout = (RelativeLayout) findViewById(R.id.home_dlg_baffle);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(bar);
		// The baffle overlay with its progress bar is attached and then passed to
		// Helper.waitingOff.
		baffleLayout.addView(view);
		Helper.waitingOff(baffleLayout);
		btn = (RelativeLayout) findViewById(R.id.home_dialog_btn);
	}

	private void initEvent() {
		closeLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The top bar closes with the push-right transition; the bottom button closes with
				// the default transition.
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Height is screen height minus the top of the visible frame; for example, 1920 px with a
		// 72 px top gives 1848.
		params.height = outMetrics.heightPixels - frame.top;
		params.width = outMetrics.widthPixels;

	}

	private void setLayoutParams() {
		closeLay.getLayoutParams().height = lp.titleH;
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// The grid is 80% of the layout width; for example, a layoutW of 1080 gives 864.
		params.width = (int) (lp.layoutW * 0.8);
		setWindow();
	}

	private void setGridView() {
		functionList = new ArrayList<FunctionBean>();
		functionList.addAll(fUtil.getShortcutFunction());
		adapter = new HomeGridViewAdapter(this, app, functionList);
		gridView.setAdapter(adapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Finishes unless all three hold: the result is OK, the request code is FORRESULT_SHOWAD
		// and isShowAD is on.
		if(resultCode!=Activity.RESULT_OK || requestCode!=FORRESULT_SHOWAD || !CAMApp.isShowAD){
			finish();
		}
	}
}
