/*
 * Opens the check-in list for one staff member on one day. It builds an Intent with
 * ChecklistIntent.createIntent from the year, month, day, name and id stored at construction. It
 * then starts that Intent from the stored context.
 */
package com.cyvonia.cam.android.phone.view.attend.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cyvonia.cam.android.phone.checklist.ChecklistIntent;

/**
 * 【部分相关打卡】跳转打卡列表界面监听器
 * 
 */
public class StaffCheckListListener implements View.OnClickListener {
	private Context mContext = null;
	private int mYear;
	private int mMonth;
	private int mDay;
	private String staffname;
	private String staffid;

	/**
	 * The name comes before the id in both this constructor and createIntent. The date parts are
	 * passed on unchanged, with no conversion.
	 */
	public StaffCheckListListener(Context context, int mYear, int mMonth,
			int mDay, String staffName, String staffid) {
		this.mYear = mYear;
		this.mMonth = mMonth;
		this.mDay = mDay;
		this.staffid = staffid;
		this.staffname = staffName;
		this.mContext = context;
	}

	@Override
	public void onClick(View v) {
		Intent intent = ChecklistIntent.createIntent(mContext, mYear, mMonth,
				mDay, staffname, staffid);
		mContext.startActivity(intent);

	}

}
