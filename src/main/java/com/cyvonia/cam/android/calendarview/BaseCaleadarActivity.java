package com.cyvonia.cam.android.calendarview;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;

import java.util.HashMap;

/**
 * 带日历的页面的基类：设置布局后依次调用 initView、initData。
 */
public abstract class BaseCaleadarActivity extends Activity {

	protected CAMApp app;
	protected LayoutProportion lp;
	protected HashMap<String, Staff> staffHashMap;

	protected abstract int getLayoutId();

	protected abstract void initView();

	protected abstract void initData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		staffHashMap = app.getStaffMap(app.getTenant(), false);
		setContentView(getLayoutId());
		initView();
		initData();
	}

	/** 状态栏用深色文字和图标（浅色标题栏上） */
	protected void setStatusBarDarkMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = getWindow().getDecorView();
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
}
