/*
 * A dialog with a title and a ListView, inflated from dialog_tenement when it is constructed.
 * setTitle and setAdapter change the inflated views directly. showDialog attaches the view as
 * content, widens the window to 12/13 of the screen width, centres it and shows it. The content
 * view is set only in showDialog, which must be called to display anything.
 */
package com.cyvonia.cam.android.phone.util;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;

public class TenementDialog extends Dialog {

	private Context mContext;
	private ListView listView;
	private TextView titleTextView;
	private RelativeLayout titleLay;

	private RelativeLayout mView;

	public TenementDialog(Context context) {
		super(context, R.style.Dialog);
		mContext = context;
		// Touching outside does not dismiss the dialog; the back key still can, because the dialog
		// stays cancelable.
		setCanceledOnTouchOutside(false);
		initViews();
	}

	/**
	 * 设置Dialog大小和位置
	 */
	private void initDialogSize() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Integer arithmetic: a 1080 px wide screen gives 1080 * 12 / 13 = 996 px.
		params.width = dm.widthPixels * 12 / 13;
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.CENTER);
	}

	// 初始化组件
	private void initViews() {
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.dialog_tenement, null);
		titleTextView = (TextView) mView.findViewById(R.id.dialog_title_text);
		titleLay = (RelativeLayout) mView.findViewById(R.id.dialog_title);
		listView = (ListView) mView.findViewById(R.id.dialog_list);
		listView.setDivider(mContext.getResources().getDrawable(
				R.drawable.shepi_divider));	
	}

	// 设置标题文字
	public TenementDialog setTitle(String title) {
		titleTextView.setText(title);
		return this;
	}

	// 设置adapter
	public void setAdapter(ListAdapter adapter) {
		// A null adapter is ignored, which leaves any earlier adapter in place.
		if (null == adapter) {
			return;
		}
		listView.setAdapter(adapter);
		listView.setDivider(mContext.getResources().getDrawable(
				R.drawable.shepi_divider));
	}

	// 显示对话框
	public void showDialog() {
		setContentView(mView);
		initDialogSize();
		// Any Throwable from show is swallowed, so this call never throws.
		try {
			this.show();
		} catch (Throwable e) {

		}

	}

}
