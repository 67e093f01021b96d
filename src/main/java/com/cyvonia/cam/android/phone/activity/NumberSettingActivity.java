/*
 * Number-settings screen with a title bar, a back button and two entry rows, one for check-in
 * exceptions and one for check-in explanations. onCreate inflates the layout, then initView looks
 * up the views, sizes them from the app's LayoutProportion and routes back clicks to whenBack, and
 * then listener runs. Sizing needs the proportion fetched first, and the rows share one height.
 */
package com.cyvonia.cam.android.phone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

/**
 * 编号设置
 * @ClassName: NumberSettingActivity 
 * @Description: 编号设置
 *
 */
public class NumberSettingActivity extends BaseWatcherActivity {

	private RelativeLayout titleLayout; // 标题区
	private ImageView backIcon; // 回退
	private RelativeLayout backLayout; // 回退
	private RelativeLayout checkExcepLayout; // 签到异常
	private ImageView checkExcepIcon; // 签到异常
	private RelativeLayout checkExplaLayout; // 签到说明
	private ImageView checkExplaIcon; // 签到说明

	/**
	 * Fetched in initView before any sizing line reads it.
	 */
	private LayoutProportion proportion; // 屏幕自适应对象
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_number_setting);
		
		// initView must run after setContentView, since it looks up views in the inflated layout.
		initView();
		listener();
	}

	/**
	 * @Title: initView
	 * @Description: 初始化
	*/
	private void initView() {
		
		proportion = CAMApp.getInstance().getProportion();
		
		titleLayout = (RelativeLayout) findViewById(R.id.number_title_layout);
		backIcon = (ImageView) findViewById(R.id.number_back_icon);
		backLayout = (RelativeLayout) findViewById(R.id.number_back_layout);
		checkExcepLayout = (RelativeLayout) findViewById(R.id.number_check_exception);
		checkExcepIcon = (ImageView) findViewById(R.id.number_check_exception_enter);
		checkExplaLayout = (RelativeLayout) findViewById(R.id.number_check_explanation);
		checkExplaIcon = (ImageView) findViewById(R.id.number_check_explanation_enter);
		
		// The title bar and back icon use the same proportion fields as the other title bars.
		titleLayout.getLayoutParams().height = proportion.titleH;
		
		backIcon.getLayoutParams().width = proportion.title_backW;
        backIcon.getLayoutParams().height = proportion.title_backH;
		
        // Both entry rows take the same more_item_otherH height.
        checkExcepLayout.getLayoutParams().height = proportion.more_item_otherH;
        checkExplaLayout.getLayoutParams().height = proportion.more_item_otherH;
		
		// 回退
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A back-area click delegates to whenBack instead of calling finish directly.
				whenBack();
			}
		});
	}
	
	private void listener() {
		
	}
	
	/**
     * @Description:返回
     */
    private void whenBack() {
    }
    
}
