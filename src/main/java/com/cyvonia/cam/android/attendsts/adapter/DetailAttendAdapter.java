/*
 * Fills a list of daily attendance rows, one per DailyAttend, each showing a staff name plus a
 * check-in and a check-out cell. getView inflates a row only when no recycled view is offered and
 * caches its child views in a Holder stored as the view's tag; setView then maps each side's
 * result type to either an icon-and-time layout or a plain text label. Clicking a side can open a
 * BlueDialog listing that side's individual check records through CheckRecordAdapter. The screen
 * proportion read in initData sizes both the rows and the dialog list, so initData must run before
 * any row is built.
 */
package com.cyvonia.cam.android.attendsts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.attendsts.bean.DailyAttend;
import com.cyvonia.cam.android.attendsts.bean.SimpleAttend;
import com.cyvonia.cam.android.attendsts.bean.SimpleCheck;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

//考勤统计界面考勤详情适配器
public class DetailAttendAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater;
	/**
	 * Screen proportion from the app instance; tableRowH sizes each row and each dialog entry.
	 */
	private LayoutProportion lp = null;
	/**
	 * Held by reference; a null list from the constructor is replaced by an empty one in initData,
	 * so getCount returns 0 instead of throwing.
	 */
	private ArrayList<DailyAttend> list = null;

	public DetailAttendAdapter(Context context,ArrayList<DailyAttend> mlist) {
		mContext = context;
		list = mlist;
		initData();
	}

	private void initData() {
		lp = CAMApp.getInstance().getProportion();
		mInflater = LayoutInflater.from(mContext);
		if (list == null) {
			list = new ArrayList<DailyAttend>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows read the list directly by position, so getItem returns null and getItemId returns 0
		// for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_attend_sts_daily,
					null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Runs for both freshly inflated and recycled rows, rebinding texts, icons, visibility and
		// click listeners to the record at this position.
		setView(position, holder);
		return convertView;
	}

	private void setView(final int position, Holder holder) {
		final DailyAttend att = list.get(position);
		final SimpleAttend workOn;
		final SimpleAttend workOff;
		if (att != null) {
			// 人员姓名
			if (!StringUtil.isEmpty(att.getStaffName())) {
				holder.staffNameTv.setText(att.getStaffName());
			}
			// 上班
			workOn = att.getWorkOn();
			if (workOn != null) {
				// Types 0, 1 and 2 show the centre layout (icon plus time) and hide the text
				// label; type 3 does the reverse and shows the checkResult text. Any other value
				// leaves the views as they are.
				switch (workOn.getCheckResultType()) {
				case 0: //正常
					//显示中间时间控件布局
					holder.checkInCenterLay.setVisibility(View.VISIBLE);
					holder.checkInTv2.setVisibility(View.GONE);
					holder.checkInImg.setBackgroundResource(R.drawable.check_result_yes24);
					holder.checkInTv.setVisibility(View.VISIBLE);
					// The time text is written only when the check time is non-empty.
					if (!StringUtil.isEmpty(workOn.getCheckTime())) {
						holder.checkInTv.setText(workOn.getCheckTime());
					}
					break;
				case 1: //存疑
					holder.checkInCenterLay.setVisibility(View.VISIBLE);
					holder.checkInTv2.setVisibility(View.GONE);
					holder.checkInImg.setBackgroundResource(R.drawable.check_result_doubt24);
					holder.checkInTv.setVisibility(View.VISIBLE);
					if (!StringUtil.isEmpty(workOn.getCheckTime())) {
						holder.checkInTv.setText(workOn.getCheckTime());
					}
					break;
				case 2: //缺卡
					//显示中间时间控件布局
					holder.checkInCenterLay.setVisibility(View.VISIBLE);
					holder.checkInTv2.setVisibility(View.GONE);
					holder.checkInImg.setBackgroundResource(R.drawable.check_result_none24);
					// The "missing" state (on and off work alike) hides the time view when there
					// is no time, and shows it again when a time exists.
					if (StringUtil.isEmpty(workOn.getCheckTime())) {//无时间时隐藏时间
						holder.checkInTv.setVisibility(View.GONE);
					}else {
						holder.checkInTv.setVisibility(View.VISIBLE);
						holder.checkInTv.setText(workOn.getCheckTime());
					}

					break;
				case 3://请假/加班
					//显示中文文字控件布局
					holder.checkInCenterLay.setVisibility(View.GONE);
					holder.checkInTv2.setVisibility(View.VISIBLE);
					if (!StringUtil.isEmpty(workOn.getCheckResult())) {
						holder.checkInTv2.setText(workOn.getCheckResult());
					}
					break;
				default:
					break;
				}
			}

			// 下班
			workOff = att.getWorkOff();
			if (workOff != null) {
				// Mirrors the check-in switch using the check-out views and the same result-type
				// codes.
				switch (workOff.getCheckResultType()) {
				case 0:
					holder.checkOutCenterLay.setVisibility(View.VISIBLE);
					holder.checkOutTv2.setVisibility(View.GONE);
					holder.checkOutImg.setBackgroundResource(R.drawable.check_result_yes24);
					holder.checkOutTv.setVisibility(View.VISIBLE);
					if (!StringUtil.isEmpty(workOff.getCheckTime())) {
						holder.checkOutTv.setText(workOff.getCheckTime());
					}
					break;
				case 1:
					holder.checkOutCenterLay.setVisibility(View.VISIBLE);
					holder.checkOutTv2.setVisibility(View.GONE);
					holder.checkOutImg.setBackgroundResource(R.drawable.check_result_doubt24);
					holder.checkOutTv.setVisibility(View.VISIBLE);
					if (!StringUtil.isEmpty(workOff.getCheckTime())) {
						holder.checkOutTv.setText(workOff.getCheckTime());
					}
					break;
				case 2:
					holder.checkOutCenterLay.setVisibility(View.VISIBLE);
					holder.checkOutTv2.setVisibility(View.GONE);
					holder.checkOutImg.setBackgroundResource(R.drawable.check_result_none24);
					if (StringUtil.isEmpty(workOff.getCheckTime())) {//无时间时隐藏时间
						holder.checkOutTv.setVisibility(View.GONE);
					}else {
						holder.checkOutTv.setVisibility(View.VISIBLE);
						holder.checkOutTv.setText(workOff.getCheckTime());
					}
					break;
				case 3:
					
					holder.checkOutCenterLay.setVisibility(View.GONE);
					holder.checkOutTv2.setVisibility(View.VISIBLE);
					if (!StringUtil.isEmpty(workOff.getCheckResult())) {
						holder.checkOutTv2.setText(workOff.getCheckResult());
					}
					break;
				default:
					break;
				}
			}
			// 上班监听点击打卡记录
			holder.checkInLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Walks three levels up from the clicked layout and goes on only if that
					// ancestor carries a Holder tag, which getView sets on each row's root view.
					View parentView = (View) v.getParent().getParent()
							.getParent();
					if (workOn != null && parentView.getTag() instanceof Holder) {
						final ArrayList<SimpleCheck> checkList = workOn
								.getCheckList();
						// Types 2 and 3 never open the dialog; type 0 opens it only with more than
						// one check; type 1 and other values open it whenever reached. For
						// example, type 0 with one check does nothing, type 0 with two checks
						// shows both.
						if (workOn.getCheckResultType() != 2
								&& workOn.getCheckResultType() != 3
								&& (workOn.getCheckResultType() != 0 || (checkList != null && checkList
										.size() > 1))) {
							// att, workOn and workOff are final locals captured when the row is
							// bound; a later bind of the same recycled row sets new listeners that
							// capture the new record.
							showCheckRecordDialog(checkList,
									att.getStaffName(), mContext
											.getResources().getString(
													R.string.work_on_check));
						}
					}
				}
			});
			// 下班监听点击打卡记录
			holder.checkOutLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View parentView = (View) v.getParent().getParent()
							.getParent();
					if (workOff != null && parentView.getTag() instanceof Holder) {
						final ArrayList<SimpleCheck> checkList = workOff
								.getCheckList();
						// Same opening rule as the check-in side, applied to the check-out result
						// and its check list.
						if (workOff.getCheckResultType() != 2
								&& workOff.getCheckResultType() != 3
								&& (workOff.getCheckResultType() != 0 || (checkList != null && checkList
										.size() > 1))) {
							showCheckRecordDialog(checkList,
									att.getStaffName(), mContext
											.getResources().getString(
													R.string.work_out_check));
						}
					}
				}
			});
		}
	}

	//显示打卡记录
	private void showCheckRecordDialog(ArrayList<SimpleCheck> checkList,
			String staffName, String checkType) {
		// No dialog is built when the staff name or title is empty or there are no checks to list.
		if (StringUtil.isEmpty(staffName) || StringUtil.isEmpty(checkType)
				|| checkList == null || checkList.size() == 0) {
			return;
		}
		
		ArrayList<SimpleCheck> sCheckList = new ArrayList<SimpleCheck>();
		
		final BlueDialog mDialog = new BlueDialog(mContext);
		
		RelativeLayout messageView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_attend_sts_check_record, null);
		ListView recordList = (ListView)messageView.findViewById(R.id.check_record_list);
		TextView workOnOff = (TextView)messageView.findViewById(R.id.work_on_off);
		workOnOff.setText(checkType);
		
		//校正ListView高度
		ViewGroup.LayoutParams lp = recordList.getLayoutParams();
		// The local lp shadows the field, hence this.lp. Each entry is 80% of tableRowH, truncated
		// before multiplying by the count: tableRowH 100 gives 80 per entry, so 3 checks give a
		// list 240 pixels tall.
		lp.height = (int)(this.lp.tableRowH * 0.8) * checkList.size();
		
		// The dialog list shows the same checkList passed in, one entry per check.
		recordList.setAdapter(new CheckRecordAdapter(mContext, checkList));
		mDialog.setIconInvisible();
		mDialog.setTitle(staffName);
		mDialog.setView(messageView);
		mDialog.setCancelable(true);
		// Button height is 80% of the title height, read again from the app's proportion rather
		// than the cached field.
		mDialog.setPositiveButtonHeigth((int)(CAMApp.getInstance().getProportion().titleH * 0.8));
		mDialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The only action of the confirm button is closing the dialog; setCancelable also
				// lets it be dismissed by back or outside touch.
				mDialog.dismiss();
			}
		});
		mDialog.showDialog();
	}

	/**
	 * Caches each row's child views so recycled rows skip findViewById; it is created only when a
	 * row is inflated.
	 */
	private class Holder {
		LinearLayout attendLay;		//打卡时间总布局
		TextView staffNameTv;		//人员姓名
		RelativeLayout checkInLay;	//上班打卡总布局
		
		RelativeLayout checkInCenterLay;	//打卡状态+上班考勤时间布局
		ImageView checkInImg;		//上班打卡状态
		TextView checkInTv;			//上班时间
		TextView checkInTv2;			//请假/加班
		RelativeLayout checkOutLay;	//下班打卡总布局
		
		RelativeLayout checkOutCenterLay;	//下班时间+打卡状态布局
		ImageView checkOutImg;		//下班打卡状态
		TextView checkOutTv;			//下班时间
		TextView checkOutTv2;			//请假/加班

		@SuppressWarnings("deprecation")
		public Holder(View view) {
			attendLay = (LinearLayout) view
					.findViewById(R.id.attend_lay);
			staffNameTv = (TextView) view.findViewById(R.id.staff_name);
			checkInLay = (RelativeLayout) view.findViewById(R.id.checkin_lay);
			checkInCenterLay = (RelativeLayout) view.findViewById(R.id.checkin_center_lay);
			checkInImg = (ImageView) view.findViewById(R.id.checkin_icon);
			checkInTv = (TextView) view.findViewById(R.id.checkin_time);
			checkInTv2 = (TextView) view.findViewById(R.id.checkin_time2);
			checkOutLay = (RelativeLayout) view.findViewById(R.id.checkout_lay);
			checkOutCenterLay = (RelativeLayout) view.findViewById(R.id.checkout_center_lay);
			checkOutImg = (ImageView) view.findViewById(R.id.checkout_icon);
			checkOutTv = (TextView) view.findViewById(R.id.checkout_time);
			checkOutTv2 = (TextView) view.findViewById(R.id.checkout_time2);
			
			ViewGroup.LayoutParams llLp = attendLay.getLayoutParams();
			// Uses the adapter's lp field; the row height is set once per inflated row to 95% of
			// tableRowH, so tableRowH 100 gives a 95-pixel row.
			llLp.height = (int) (lp.tableRowH * 0.95);
		}
	}
}
