package com.cyvonia.cam.android.evaluatestaff.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

/**
 * 评价员工的标题栏：返回、可下拉的标题、发表评价、我的评价
 * 点击时向Handler发送：1 返回，2 发表评价，3 我的评价，4 标题
 */
public class NavigationViewCommon extends RelativeLayout {

	public static final int MESSAGE_GOBACK = 1;
	public static final int MESSAGE_ADD = 2;
	public static final int MESSAGE_MINE = 3;
	public static final int MESSAGE_TITLE = 4;

	private Handler mHandler;
	private TextView titleTv;
	private ImageView addImg;
	private TextView mineTv;

	public NavigationViewCommon(Context context, Handler mHandler, String backName, String titleStr) {
		super(context);
		this.mHandler = mHandler;
		View root = LayoutInflater.from(context).inflate(R.layout.view_navigation_common, null);
		addView(root);
		titleTv = (TextView) findViewById(R.id.title);
		TextView backText = (TextView) findViewById(R.id.navigation_back_text);
		addImg = (ImageView) findViewById(R.id.navigation_right_create);
		mineTv = (TextView) findViewById(R.id.navigation_right_text);
		if (!StringUtil.isEmpty(titleStr)) {
			titleTv.setText(titleStr);
		}
		if (!StringUtil.isEmpty(backName)) {
			backText.setText(backName);
		}
		setClick(findViewById(R.id.navigation_back_layout), MESSAGE_GOBACK);
		setClick(addImg, MESSAGE_ADD);
		setClick(mineTv, MESSAGE_MINE);
	}

	private void setClick(View view, final int what) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(what);
				}
			}
		});
	}

	public void setTitile(String title) {
		titleTv.setText(title);
	}

	public void showAddImg() {
		findViewById(R.id.navigation_right_layout).setVisibility(View.VISIBLE);
		addImg.setVisibility(View.VISIBLE);
		addImg.setImageResource(R.drawable.function_add);
	}

	public void showMineImg() {
		findViewById(R.id.navigation_right_layout).setVisibility(View.VISIBLE);
		mineTv.setVisibility(View.VISIBLE);
		mineTv.setText("我的");
	}

	/** 标题可点开时间菜单，箭头向下 */
	public void setTitleArrowDown() {
		setClick(titleTv, MESSAGE_TITLE);
		titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
	}

	/** 时间菜单打开时箭头向上 */
	public void setTitleArrowUp() {
		titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_top, 0);
	}
}
