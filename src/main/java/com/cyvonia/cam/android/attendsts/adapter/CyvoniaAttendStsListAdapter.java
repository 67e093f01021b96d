/*
 * Adapts a list of attendance statistics items into three row kinds, chosen by each item's
 * itemType: department rows, monthly per-staff count rows, and daily check-in/check-out rows.
 * getView inflates the matching layout when no recycled view is given, keeps a view holder in the
 * view's tag, and reads it back from convertView on reuse before binding the item's fields.
 * Department rows pass taps to the DeptCallBack, so setDeptCallBack must be called before any
 * department row is tapped. Check-detail rows can open a BlueDialog that lists the individual
 * check records through CheckRecordAdapter. Column widths and row heights come from the
 * LayoutProportion read once in the constructor.
 */
package com.cyvonia.cam.android.attendsts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.attendsts.bean.CyvoniaAttendStsDetail;
import com.cyvonia.cam.android.attendsts.bean.SimpleAttend;
import com.cyvonia.cam.android.attendsts.bean.SimpleCheck;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.ArrayList;

public class CyvoniaAttendStsListAdapter extends BaseAdapter{
	/**
	 * Backing data for getCount and getView; it must be non-null because getCount calls size() on
	 * it directly.
	 */
	private ArrayList<CyvoniaAttendStsDetail> list;
	private Context mContext;
	
	/**
	 * View type ids handed to the ListView for recycling; they must stay in the range 0 to
	 * TYPECOUNT - 1, and a recycled view is only reused for a row of the same id.
	 */
	public static final int DEPT_TYPE = 0;
	public static final int MONTH_STS_TYPE = 1;
	public static final int CHECK_DETAIL_TYPE = 2;
	
	// 部门统计路径回调
	private DeptCallBack deptCallBack = null;
	
	/**
	 * Has to equal the number of distinct values getItemViewType can return (three), or recycled
	 * views of one kind could be handed to rows of another.
	 */
	private static final int TYPECOUNT = 3;

	/**
	 * Screen proportions used to size the monthly columns, the daily row height and the record
	 * dialog list.
	 */
	private LayoutProportion lp = null;
	
	/**
	 * Captures the shared LayoutProportion here, so every row built by this adapter uses the same
	 * sizes.
	 */
	public CyvoniaAttendStsListAdapter(Context context,
			ArrayList<CyvoniaAttendStsDetail> list) {
		mContext = context;
		lp = CAMApp.getInstance().getProportion();
		this.list = list;
	}
	
	public ArrayList<CyvoniaAttendStsDetail> getList() {
		return list;
	}
	
	public void setDeptCallBack(DeptCallBack deptCallBack) {
		this.deptCallBack = deptCallBack;
	}
	
	public DeptCallBack getDeptCallBack() {
		return deptCallBack;
	}
	
	/**
	 * Replaces the whole list and calls notifyDataSetChanged so the ListView asks for all rows
	 * again.
	 */
	public void setList(ArrayList<CyvoniaAttendStsDetail> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPECOUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// itemType 0 maps to a department row and 2 to a check-detail row; 1 and any other value
		// fall through to the monthly statistics row.
		if (list.get(position).itemType == 0) {
			return DEPT_TYPE;
		}
		if (list.get(position).itemType == 2) {
			return CHECK_DETAIL_TYPE;
		}
		return MONTH_STS_TYPE;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// All three holders are created on every call, but only the one matching valueInt is
		// filled or replaced from the tag and then used.
		View view = null;
		DeptViewHolder deptVH = new DeptViewHolder();
		MonthDetailViewHolder mnthViewHolder = new MonthDetailViewHolder();
		CheckViewHolder checkVH = new CheckViewHolder();
		final CyvoniaAttendStsDetail data = list.get(position);
		int valueInt = getItemViewType(position);
		// A fresh row is inflated, its child views are looked up once and kept in a holder set as
		// the tag, so later binds skip findViewById.
		if (convertView == null) {
			switch (valueInt) {
			case DEPT_TYPE:
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_cyvonia_attend_sts_dept, parent, false);
				deptVH.depPathTv = (TextView) view.findViewById(R.id.dep);
				deptVH.depPathUnderline = view.findViewById(R.id.dep_underline);
				deptVH.itemLay = (RelativeLayout) view.findViewById(R.id.dep_lay);
				deptVH.depLay = (RelativeLayout) view
				.findViewById(R.id.dep_lay);
				view.setTag(deptVH);
				break;
			case MONTH_STS_TYPE:
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_attend_sts_month_detail, parent, false);
				mnthViewHolder.monthDetailLay = (LinearLayout) view.findViewById(R.id.month_detail_lay);
				mnthViewHolder.staffNameTv = (TextView) view
				.findViewById(R.id.staff_name_tv);
				mnthViewHolder.attentionIcon = (ImageView) view.findViewById(R.id.attention_icon);
				mnthViewHolder.needCheckTv = (TextView) view
				.findViewById(R.id.month_need_check_tv);
				mnthViewHolder.leaveTv = (TextView) view
				.findViewById(R.id.month_leave_tv);
				mnthViewHolder.offsiteTv = (TextView) view
				.findViewById(R.id.month_offsite_tv);
				mnthViewHolder.absenteeismTv = (TextView) view
				.findViewById(R.id.month_absenteeism_tv);
				mnthViewHolder.missedcardTv = (TextView) view
				.findViewById(R.id.month_missedcard_tv);
				mnthViewHolder.abnormalTv = (TextView) view
				.findViewById(R.id.month_abnormal_tv);
				mnthViewHolder.notapprovedTv = (TextView) view
				.findViewById(R.id.month_notapproved_tv);
				// Fixed fractions of the layout width size the monthly columns; the first column
				// also gives up 15dp, converted to pixels.
				mnthViewHolder.needCheckTv
				.getLayoutParams().width = (int) (lp.layoutW * 0.17) - DensityUtil.dip2px(mContext, 15);
				mnthViewHolder.leaveTv
				.getLayoutParams().width = (int) (lp.layoutW * 0.11);
				mnthViewHolder.offsiteTv
				.getLayoutParams().width = (int) (lp.layoutW * 0.16);
				mnthViewHolder.absenteeismTv
				.getLayoutParams().width = (int) (lp.layoutW * 0.11);
				mnthViewHolder.missedcardTv
				.getLayoutParams().width = (int) (lp.layoutW * 0.11);
				mnthViewHolder.abnormalTv
				.getLayoutParams().width = (int) (lp.layoutW * 0.17);
				// The last column takes whatever width is left after the other six, with the three
				// 0.11 columns truncated as one product; for layoutW 1080 that is 1080 - 183*2 -
				// 356 - 172 = 186.
				int lastWidth = lp.layoutW - (int) (lp.layoutW * 0.17) * 2
						- (int) (lp.layoutW * 0.11 * 3) - (int) (lp.layoutW * 0.16);
				mnthViewHolder.notapprovedTv
				.getLayoutParams().width = lastWidth;
				view.setTag(mnthViewHolder);
				break;
			case CHECK_DETAIL_TYPE:
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_attend_sts_daily, parent, false);
				checkVH.attendLay = (LinearLayout) view.findViewById(R.id.attend_lay);
				checkVH.staffNameTv = (TextView) view
				.findViewById(R.id.staff_name);
				checkVH.checkInLay = (RelativeLayout) view
				.findViewById(R.id.checkin_lay);
				checkVH.checkInCenterLay = (RelativeLayout) view
				.findViewById(R.id.checkin_center_lay);
				checkVH.checkInImg = (ImageView) view
				.findViewById(R.id.checkin_icon);
				checkVH.checkInTv = (TextView) view
				.findViewById(R.id.checkin_time);
				checkVH.checkInTv2 = (TextView) view
				.findViewById(R.id.checkin_time2);
				checkVH.checkOutLay = (RelativeLayout) view
				.findViewById(R.id.checkout_lay);
				checkVH.checkOutCenterLay = (RelativeLayout) view
				.findViewById(R.id.checkout_center_lay);
				checkVH.checkOutImg = (ImageView) view
				.findViewById(R.id.checkout_icon);
				checkVH.checkOutTv = (TextView) view
				.findViewById(R.id.checkout_time);
				checkVH.checkOutTv2 = (TextView) view
				.findViewById(R.id.checkout_time2);
				// Daily rows are 95% of the table row height; for a tableRowH of 100 that gives 95
				// px.
				checkVH.attendLay.getLayoutParams().height = 
						(int) (lp.tableRowH * 0.95);
				view.setTag(checkVH);
				break;
			default:
				break;
			}

		} else {
			// The ListView only passes a convertView built for the same view type, so the tag cast
			// in each case matches the holder stored at inflation.
			view = convertView;
			switch (valueInt) {
			case DEPT_TYPE:
				deptVH = (DeptViewHolder) view.getTag();
				break;
			case MONTH_STS_TYPE:
				mnthViewHolder = (MonthDetailViewHolder) view.getTag();
				break;
			case CHECK_DETAIL_TYPE:
				checkVH = (CheckViewHolder) view.getTag();
				break;
			default:
				break;
			}
		}
		switch (valueInt) {
		case DEPT_TYPE:
			// Shows the department path when it is non-empty and otherwise falls back to the name.
			if (StringUtil.isEmpty(data.path)) {
				deptVH.depPathTv.setText(data.name);
			} else {
				deptVH.depPathTv
						.setText(data.path);
			}
			// A new listener is attached on every bind, so a recycled row always reports the item
			// it currently shows and not the earlier one.
			deptVH.depLay.setOnClickListener(new DeptOnclick(data));
			break;
		case MONTH_STS_TYPE:
			mnthViewHolder.staffNameTv.setText(String.valueOf(data.staffName));
			mnthViewHolder.needCheckTv.setText(String.valueOf(data.needCheckCount));
			mnthViewHolder.leaveTv.setText(data.leaveCount);
			mnthViewHolder.offsiteTv.setText(String.valueOf(data.offsiteCount));
			mnthViewHolder.absenteeismTv.setText(String.valueOf(data.absenteeismCount));
			// Each of these color strings must be accepted by Color.parseColor, which throws an
			// exception for a color it cannot parse.
			mnthViewHolder.absenteeismTv.setTextColor(Color.parseColor(data.absenteeismColor));
			mnthViewHolder.missedcardTv.setText(String.valueOf(data.missedCardCount));
			mnthViewHolder.missedcardTv.setTextColor(Color.parseColor(data.missedCardColor));
			mnthViewHolder.abnormalTv.setText(String.valueOf(data.abnormalCount));
			mnthViewHolder.abnormalTv.setTextColor(Color.parseColor(data.abnormalColor));
			mnthViewHolder.notapprovedTv.setText(String.valueOf(data.notApprovedCount));
			// Visibility is set in both branches because a recycled row may still carry the icon
			// state of the previous item.
			if (data.isAttention) {
				mnthViewHolder.attentionIcon.setVisibility(View.VISIBLE);
			} else {
				mnthViewHolder.attentionIcon.setVisibility(View.GONE);
			}
			break;
		case CHECK_DETAIL_TYPE:
			if (data != null) {
				if (!StringUtil.isEmpty(data.name)) {
					checkVH.staffNameTv.setText(data.name);
				}
				final SimpleAttend workOn = data.workOn;
				if (workOn != null) {
					// Result type 0 shows the yes icon, 1 the doubt icon and 2 the none icon, each
					// with the time when it is non-empty; type 2 hides the time view when there is
					// no time. Type 3 hides the icon block and shows the checkResult text instead,
					// and any other value leaves the recycled views unchanged.
					switch (workOn.getCheckResultType()) {
					case 0:
						checkVH.checkInCenterLay.setVisibility(View.VISIBLE);
						checkVH.checkInTv2.setVisibility(View.GONE);
						checkVH.checkInImg
								.setBackgroundResource(R.drawable.check_result_yes24);
						checkVH.checkInTv.setVisibility(View.VISIBLE);
						if (!StringUtil.isEmpty(workOn.getCheckTime())) {
							checkVH.checkInTv
									.setText(workOn.getCheckTime());
						}
						break;
					case 1:
						checkVH.checkInCenterLay.setVisibility(View.VISIBLE);
						checkVH.checkInTv2.setVisibility(View.GONE);
						checkVH.checkInImg
								.setBackgroundResource(R.drawable.check_result_doubt24);
						checkVH.checkInTv.setVisibility(View.VISIBLE);
						if (!StringUtil.isEmpty(workOn.getCheckTime())) {
							checkVH.checkInTv
									.setText(workOn.getCheckTime());
						}
						break;
					case 2:
						checkVH.checkInCenterLay.setVisibility(View.VISIBLE);
						checkVH.checkInTv2.setVisibility(View.GONE);
						checkVH.checkInImg
								.setBackgroundResource(R.drawable.check_result_none24);
						if (StringUtil.isEmpty(workOn.getCheckTime())) {
							checkVH.checkInTv
									.setVisibility(View.GONE);
						} else {
							checkVH.checkInTv
									.setVisibility(View.VISIBLE);
							checkVH.checkInTv
									.setText(workOn.getCheckTime());
						}
						break;
					case 3:
						checkVH.checkInCenterLay.setVisibility(View.GONE);
						checkVH.checkInTv2.setVisibility(View.VISIBLE);
						if (!StringUtil.isEmpty(workOn.getCheckResult())) {
							checkVH.checkInTv2
									.setText(workOn.getCheckResult());
						}
						break;
					default:
						break;
					}
				}
				final SimpleAttend workOff = data.workOff;
				if (workOff != null) {
					// Uses the same type-to-icon mapping as check-in on the check-out views, but
					// here only the time text is set; the check-out time view's visibility is not
					// toggled.
					switch (workOff.getCheckResultType()) {
					case 0:
						checkVH.checkOutCenterLay.setVisibility(View.VISIBLE);
						checkVH.checkOutTv2.setVisibility(View.GONE);
						checkVH.checkOutImg
								.setBackgroundResource(R.drawable.check_result_yes24);
						if (!StringUtil.isEmpty(workOff.getCheckTime())) {
							checkVH.checkOutTv
									.setText(workOff.getCheckTime());
						}
						break;
					case 1:
						checkVH.checkOutCenterLay.setVisibility(View.VISIBLE);
						checkVH.checkOutTv2.setVisibility(View.GONE);
						checkVH.checkOutImg
								.setBackgroundResource(R.drawable.check_result_doubt24);
						if (!StringUtil.isEmpty(workOff.getCheckTime())) {
							checkVH.checkOutTv
									.setText(workOff.getCheckTime());
						}
						break;
					case 2:
						checkVH.checkOutCenterLay.setVisibility(View.VISIBLE);
						checkVH.checkOutTv2.setVisibility(View.GONE);
						checkVH.checkOutImg
								.setBackgroundResource(R.drawable.check_result_none24);
						if (!StringUtil.isEmpty(workOff.getCheckTime())) {
							checkVH.checkOutTv
									.setText(workOff.getCheckTime());
						}
						break;
					case 3:
						checkVH.checkOutCenterLay.setVisibility(View.GONE);
						checkVH.checkOutTv2.setVisibility(View.VISIBLE);
						if (!StringUtil.isEmpty(workOff.getCheckResult())) {
							checkVH.checkOutTv2
									.setText(workOff.getCheckResult());
						}
						break;
					default:
						break;
					}
				}
				// The check-in and check-out cells capture data, workOn and workOff through final
				// locals, so each listener acts on the item bound at this call.
				checkVH.checkInLay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Acts only when the row has a check-in and the view three parents above the
						// tapped layout carries a CheckViewHolder tag, so the click is tied to a
						// check-detail row.
						if (workOn != null && ((View) v.getParent().getParent().getParent()).getTag() instanceof CheckViewHolder) {
							// The dialog is skipped for types 2 and 3, and for type 0 unless there
							// is more than one record; for example, type 0 with one record does
							// nothing, while type 1 always calls showCheckRecordDialog, which
							// itself returns on a null or empty list.
							ArrayList<SimpleCheck> mList = workOn.getCheckList();
							if (workOn.getCheckResultType() != 2 && 
									workOn.getCheckResultType() != 3 && 
									(workOn.getCheckResultType() != 0 || mList != null && mList.size() > 1)) {
								showCheckRecordDialog(mList, data.name, mContext.getResources().getString(R.string.work_on_check));
							}
						}
					}
				});
				
				// Same rule as the check-in tap, but it uses the check-out records and the
				// work_out_check title.
				checkVH.checkOutLay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (workOff != null && ((View) v.getParent().getParent().getParent()).getTag() instanceof CheckViewHolder) {
							ArrayList<SimpleCheck> mList = workOff.getCheckList();
							if (workOff.getCheckResultType() != 2 && 
									workOff.getCheckResultType() != 3 &&
									(workOff.getCheckResultType() != 0 || mList != null && mList.size() > 1)) {
								showCheckRecordDialog(mList, data.name, mContext.getResources().getString(R.string.work_out_check));
							}
						}
					}
				});
			}
			break;
		default:
			break;
		}
		return view;
	}
	
	/**
	 * Holder for department rows, kept in the row view's tag.
	 */
	public class DeptViewHolder {
		TextView depPathTv;
		View depPathUnderline;
		RelativeLayout depLay;
		RelativeLayout itemLay;
	}
	
	/**
	 * Holder for monthly rows; the column widths are fixed once at inflation, so reuse only
	 * rebinds text, colors and the icon.
	 */
	public class MonthDetailViewHolder {
		LinearLayout monthDetailLay;
		TextView staffNameTv;
		ImageView attentionIcon;
		TextView needCheckTv;
		TextView leaveTv;
		TextView offsiteTv;
		TextView absenteeismTv;
		TextView missedcardTv;
		TextView abnormalTv;
		TextView notapprovedTv;
	}
	
	/**
	 * Holder for daily rows; each side has a center layout with an icon and time, plus a second
	 * text view used only for result type 3.
	 */
	public class CheckViewHolder {
		LinearLayout attendLay;
		TextView staffNameTv;
		RelativeLayout checkInLay;
		RelativeLayout checkInCenterLay;
		ImageView checkInImg;
		TextView checkInTv;
		TextView checkInTv2;
		RelativeLayout checkOutLay;
		RelativeLayout checkOutCenterLay;
		ImageView checkOutImg;
		TextView checkOutTv;
		TextView checkOutTv2;
	}
	

	/**
	 * Binds one department item to its row's click so the callback gets that row's data.
	 */
	class DeptOnclick implements View.OnClickListener {
		CyvoniaAttendStsDetail data;
		public DeptOnclick(CyvoniaAttendStsDetail data){
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			// Calls deptCallBack directly, so a tap before setDeptCallBack throws a
			// NullPointerException.
			deptCallBack.goChild(data);
		}	
	}
	
	/**
	 * Lets the hosting screen react when a department row is tapped, receiving that row's item.
	 */
	public interface DeptCallBack {
		public void goChild(CyvoniaAttendStsDetail data);
	}

	/**
	 * Builds and shows a dialog titled with the staff name that lists each check record, with the
	 * on/off label above the list.
	 */
	private void showCheckRecordDialog (final ArrayList<SimpleCheck> mList, String staffName, String workOnOff) {
		// Returns without showing anything when the staff name or label is empty or there are no
		// records.
		if (StringUtil.isEmpty(staffName) || 
				StringUtil.isEmpty(workOnOff) || mList == null || mList.size() == 0) {
			return;
		}
		final ArrayList<String> mList2 = new ArrayList<String>();
		final BlueDialog mDialog = new BlueDialog(mContext);
		final RelativeLayout moreLay = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_attend_sts_check_record, null);
		ListView recordLv = (ListView) moreLay.findViewById(R.id.check_record_list);
		TextView workOnOffTv = (TextView) moreLay.findViewById(R.id.work_on_off);
		workOnOffTv.setText(workOnOff);
		// Fixes the list height to one 80% table row per record; for a tableRowH of 100 and three
		// records that is 80 * 3 = 240 px.
		recordLv.getLayoutParams().height = (int) (lp.tableRowH * 0.8) * mList.size();
		recordLv.setAdapter(new CheckRecordAdapter(mContext, mList));
		mDialog.setIconInvisible();
		mDialog.setTitle(staffName);
		mDialog.setView(moreLay);
		mDialog.setCancelable(true);
		// The button height is 80% of the app title height, read again from CAMApp rather than
		// from lp.
		mDialog.setPositiveButtonHeigth((int) (CAMApp
				.getInstance().getProportion().titleH * 0.8));
		// The only button just dismisses the dialog, and setCancelable(true) also lets the user
		// close it without pressing the button.
		mDialog.setPositiveButton("确定", new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.showDialog();
	}

}
