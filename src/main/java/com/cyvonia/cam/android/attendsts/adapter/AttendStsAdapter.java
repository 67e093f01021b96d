/*
 * Adapter for a ListView of department attendance statistics. Only rows whose department id equals
 * unfoldDep are expanded. getView inflates or reuses a row through Holder, and setView fills it.
 * An expanded row shows a pie chart, a check-result list, an extra leave/overtime/trip summary,
 * and tap areas that report to CallBack or open StsForStaffActivity. A scroll listener records the
 * first visible position and its top offset each time scrolling stops. Tapping the sub-department
 * link pushes that pair onto stopPos/stopTop, and setList(..., true) or moveToLastPosition(int)
 * later scrolls back to it. The Context must be an AttendStsActivity, because expanded rows cast
 * it to read the time type and current time.
 */
package com.cyvonia.cam.android.attendsts.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.attendsts.activity.AttendStsActivity;
import com.cyvonia.cam.android.attendsts.activity.StsForStaffActivity;
import com.cyvonia.cam.android.attendsts.bean.AttendSts;
import com.cyvonia.cam.android.attendsts.bean.AttendStsCheckResult;
import com.cyvonia.cam.android.attendsts.bean.AttendStsDep;
import com.cyvonia.cam.android.attendsts.pieview.PieView;
import com.cyvonia.cam.android.attendsts.util.AttendStsUtil;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.utils.calendar.LocalDate;

import java.util.ArrayList;

public class AttendStsAdapter extends BaseAdapter {

	private Context mContext = null;
	private ListView mListView = null;
	private LayoutProportion lp = null;
	private LayoutInflater mInflater;
	private ArrayList<AttendSts> list = null;
	private boolean isMonthLyType = false;// 判断是否是月的筛选状态
	/**
	 * Written only when scrolling becomes idle, so a tap during a fling records the last idle
	 * values, not the live offset.
	 */
	private int stop_position;// 当前显示第一个元素的位置
	private int stop_top;// 当前第一个元素距离列顶部的距离
	/**
	 * stopPos and stopTop act as paired stacks: every push and pop touches both, so their sizes
	 * stay equal and index i in one matches index i in the other.
	 */
	private ArrayList<Integer> stopPos = null;// 点击子部门时，记录当前第一个元素的位置，以便返回时恢复
	private ArrayList<Integer> stopTop = null;// 同上，记录滚动位置
	/**
	 * Null or empty means every row is collapsed; otherwise it is compared with
	 * AttendStsDep.getDepId() in setView and whenClickDep.
	 */
	private String unfoldDep = null;// 当前展开的部门
	private CallBack callback = null;

	public void setCallBack(CallBack callback) {
		this.callback = callback;
	}

	/**
	 * onListenUnfold fires only when a row is expanded, never when it collapses; the two leave-for
	 * methods fire from the links under the pie chart.
	 */
	public interface CallBack {
		void onListenUnfold(AttendSts attendSts, int clickPosition);
		void onListenLeaveforSub(AttendStsDep attendStsDep);
		void onListenLeaveforDetail(AttendStsDep attendStsDep);
	}

	/**
	 * A null list is replaced by an empty one, and the first row's department starts expanded. The
	 * adapter also installs its own scroll listener on listView, so it must be the list this
	 * adapter is set on.
	 */
	public AttendStsAdapter(Context context, ListView listView, ArrayList<AttendSts> list) {
		mContext = context;
		mListView = listView;
		this.list = list;
		initData();
		listener();
	}

	private void initData() {
		lp = CAMApp.getInstance().getProportion();
		mInflater = LayoutInflater.from(mContext);
		if (list == null)
			list = new ArrayList<AttendSts>();
		stopPos = new ArrayList<Integer>();
		stopTop = new ArrayList<Integer>();
		// 默认选中第一项为展开的部门ID
		if (list.size() > 0) {
			// If the first row or its department is null, nothing starts expanded.
			AttendSts firstAttSts = list.get(0);
			if (firstAttSts != null) {
				AttendStsDep dep = firstAttSts.getAttendStsDep();
				if (dep != null)
					unfoldDep = dep.getDepId();
			}
		}
	}

	private void listener() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 停止滚动
					stop_position = mListView.getFirstVisiblePosition();
					View itemView = mListView.getChildAt(0);
					// getChildAt(0) is null when no rows are shown, which yields an offset of 0.
					stop_top = (itemView == null) ? 0 : itemView.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			// Inflated with a null parent; the Holder stored as the tag is what the click handlers
			// below look for on the row root.
			convertView = mInflater.inflate(R.layout.item_attend_sts, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}

	private void setView(final int position, Holder holder) {
		// Assumes neither the row nor its department is null, since sd is dereferenced at once.
		final AttendSts data = list.get(position);
		final AttendStsDep sd = data.getAttendStsDep();
		holder.depNameTv.setText(sd.getDepName());
		holder.depNumberTv.setText(AttendStsUtil.spellDepNumber(sd.getDepNumber()));
		holder.depNameTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Climbs six parents to the row root and acts only if that view carries the Holder
				// tag. The count of getParent calls must match the nesting depth of the name view
				// in item_attend_sts.
				View itemView = (View) v.getParent().getParent().getParent().getParent().getParent().getParent();
				Object object = itemView.getTag();
				if (object instanceof Holder) {
					whenClickDep(sd, data, position);
				}
			}
		});
		// Measured width is 0 until the row has been laid out, so the minimum width is applied
		// only when a recycled, already measured row is bound.
		if (holder.depNameLay.getMeasuredWidth() > 0)
			holder.depNameTv.setMinWidth(holder.depNameLay.getMeasuredWidth());
		holder.depLay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The whole department header is two levels below the row root, so it toggles the
				// row the same way as the name.
				View itemView = (View) v.getParent().getParent();
				Object object = itemView.getTag();
				if (object instanceof Holder) {
					whenClickDep(sd, data, position);
				}
			}
		});
		// 如果部门未被展开
		if (StringUtil.isEmpty(unfoldDep) || !unfoldDep.equals(sd.getDepId())) {
			holder.arrowImg.setBackgroundResource(R.drawable.arrow_down_2x);
			holder.stsLay.setVisibility(RelativeLayout.GONE);
		} else {
			holder.arrowImg.setBackgroundResource(R.drawable.arrow_up_2x);
			holder.stsLay.setVisibility(RelativeLayout.VISIBLE);
			// 设置饼图
			int layH = (int) (lp.screenH * 0.2174);// 饼图区域高度
			holder.pieViewLay.getLayoutParams().height = layH;
			// The label switches to person-days in monthly mode and head count in daily mode.
			holder.pieView.setData(data.getAttendNeed(), data.getAttendReal(), isMonthLyType ? "出勤人天" : "出勤人数", layH);
			if (sd.isHasSubDep()) {
				holder.leaveForSubLay.setVisibility(RelativeLayout.VISIBLE);
			} else {
				holder.leaveForSubLay.setVisibility(RelativeLayout.GONE);
			}
			// The per-department detail link appears only in daily mode and only when the
			// department has more than zero people.
			if (!isMonthLyType && sd.getDepNumber() > 0) {
				holder.leaveForDetailLay.setVisibility(RelativeLayout.VISIBLE);
			} else {
				holder.leaveForDetailLay.setVisibility(RelativeLayout.GONE);
			}
			// The separator is made invisible whenever at least one link below the pie is shown,
			// and visible only when both are hidden.
			if (sd.isHasSubDep() || (!isMonthLyType && sd.getDepNumber() > 0))
				holder.pieUnderLine.setVisibility(View.INVISIBLE);
			else
				holder.pieUnderLine.setVisibility(View.VISIBLE);

			// 初始化异常情况
			ArrayList<AttendStsCheckResult> crsList = data.getCheckResultStsList();
			if (crsList == null || crsList.size() == 0) {
				holder.crsList.setVisibility(View.GONE);
			} else {
				holder.crsList.setVisibility(View.VISIBLE);
				// A new CheckResultStsAdapter is created on every bind of an expanded row.
				holder.crsList.setAdapter(new CheckResultStsAdapter(mContext, crsList));
			}

			// 初始化另一种格式的考勤情况
			ArrayList<AttendStsCheckResult> crsExtraList = data.getCheckResultStsExtraList();
			if (crsExtraList == null || crsExtraList.size() == 0) {
				holder.crsUnderline.setVisibility(View.GONE);
				holder.extraHeadTv.setVisibility(View.GONE);
				holder.extralay.setVisibility(View.GONE);
			} else {
				holder.extraHeadTv.setVisibility(View.VISIBLE);
				holder.extralay.setVisibility(View.VISIBLE);
				// Entries are mapped by index: 0 is leave, 1 is overtime, 2 is business trip; any
				// entry past index 2 is ignored.
				for (int i = 0; i < crsExtraList.size(); i++) {
					AttendStsCheckResult checkItem = crsExtraList.get(i);
					switch (i) {
					case 0:
						holder.leaveTv.setText(checkItem.getCheckResult());
						holder.leaveImg.setBackgroundResource(AttendStsUtil.getLeaveColorRecId(checkItem.getExtraSum()));
						holder.leaveNOTv.setText(String.valueOf(checkItem.getExtraSum()));
						break;
					case 1:
						holder.overworkTv.setText(checkItem.getCheckResult());
						holder.overworkImg.setBackgroundResource(AttendStsUtil.getOverworkColorRecId(checkItem.getExtraSum()));
						holder.overworkNOTv.setText(String.valueOf(checkItem.getExtraSum()));
						break;
					case 2:
						holder.busiTv.setText(checkItem.getCheckResult());
						holder.busiImg.setBackgroundResource(AttendStsUtil.getBusinessColorRecId(checkItem.getExtraSum()));
						holder.busiNOTv.setText(String.valueOf(checkItem.getExtraSum()));
						break;
					}
				}
			}

				// 初始化饼图下的两个点击区域
				holder.leaveForSubLay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The link's row root is four levels up; without the Holder tag the tap
						// does nothing.
						View itemView = (View) v.getParent().getParent().getParent().getParent();
						Object object = itemView.getTag();
						if (object instanceof Holder) {
							// The row is read again from list at tap time, so it uses whatever
							// list holds at that position now.
							AttendSts as = list.get(position);
							AttendStsDep as_dep = as.getAttendStsDep();
							// The scroll position is pushed before the callback, so a later
							// setList(..., true) or moveToLastPosition(int) can return to it.
							stopPos.add(stop_position);
							stopTop.add(stop_top);
							// 选中事件
							if (callback != null)
								callback.onListenLeaveforSub(as_dep);
						}
					}
				});
				holder.leaveForDetailLay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						View itemView = (View) v.getParent().getParent().getParent().getParent();
						Object object = itemView.getTag();
						if (object instanceof Holder) {
							AttendSts as = list.get(position);
							if (callback != null)
								callback.onListenLeaveforDetail(as.getAttendStsDep());
						}
					}
				});

				// 初始化考勤提示情况
				holder.checkTipLay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Five levels up reaches the row root from the tip header.
						View itemView = (View) v.getParent().getParent().getParent().getParent().getParent();
						Object object = itemView.getTag();
						if (object instanceof Holder) {
							AttendSts as = list.get(position);
							ArrayList<String> tips = as.getTips();
							// The tip dialog opens only when the row has at least one tip string.
							if (tips != null && tips.size() > 0)
								showTipDialog(tips);
						}
					}
				});

				// 点击异常情况列表跳转到个人详情
				final Intent intent = new Intent(mContext, StsForStaffActivity.class);
				intent.putExtra("deptid", sd.getDepId());
				intent.putExtra("deptname", sd.getDepName());
				long startTime = 0;
				long endTime = 0;
				// Time type 0 sends the current time as both start and end. Any other type spans
				// from day 1 to the day given by getMaximumValue() of the month that holds the
				// current time.
				if (((AttendStsActivity) mContext).getTimeType() == 0) {
					startTime = ((AttendStsActivity) mContext).getCurrTime();
					endTime = ((AttendStsActivity) mContext).getCurrTime();
				} else {
					LocalDate ld = new LocalDate(((AttendStsActivity) mContext).getCurrTime());
					startTime = ld.withDayOfMonth(1).getDate().getTime();
					endTime = ld.withDayOfMonth(ld.getMaximumValue()).getDate().getTime();
				}
				LocalDate ld_temp = new LocalDate(startTime);
				int year = ld_temp.getYear();
				// The "month" extra carries getMonthOfYear() plus one; the year, month and day
				// extras always describe startTime.
				int month = ld_temp.getMonthOfYear() + 1;
				int day = ld_temp.getDayOfMonth();
				intent.putExtra("year", year);
				intent.putExtra("month", month);
				intent.putExtra("day", day);
				intent.putExtra("starttime", startTime);
				intent.putExtra("endtime", endTime);
				intent.putExtra("datetype", ((AttendStsActivity) mContext).getTimeType());
				holder.crsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						// The type codes sent are 0 for the check-result list, 1 for leave, 2 for
						// overtime and 3 for business trip.
						intent.putExtra("type", 0);
						mContext.startActivity(intent);
					}
				});
				holder.leaveForBottomLay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intent.putExtra("type", 1);
						mContext.startActivity(intent);
					}
				});
				holder.overTimeForBottomLay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intent.putExtra("type", 2);
						mContext.startActivity(intent);
					}
				});
				holder.tripForBottomLay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intent.putExtra("type", 3);
						mContext.startActivity(intent);
					}
				});
		}
	}

	/**
	 * Caches one row's views so recycled rows skip findViewById; the click handlers also use its
	 * presence as a tag to confirm they reached a row root.
	 */
	private class Holder {
		RelativeLayout arrowLay;
		ImageView arrowImg;
		TextView depNameTv;// 部门名称
		LinearLayout depNameLay;
		TextView depNumberTv;// 部门人数
		RelativeLayout stsLay;// 包含饼图以及饼图下到最后面的所有内容
		PieView pieView;// 饼图区域
		RelativeLayout pieViewLay;// 饼图父容器
		RelativeLayout leaveForSubLay;// 饼图下的“查看各子部门今日考勤” 布局
		RelativeLayout leaveForDetailLay;// 饼图下的“查看各部门考勤情况” 布局
		RelativeLayout leaveForDetailSubLay;
        View pieUnderLine;// 饼图下面第一条灰色分割线
        RelativeLayout checkTipLay;// 饼图下面考勤提示布局
		private ForScrollListView crsList;// 饼图下面考勤异常列表
		private View crsUnderline;// 饼图下面第二条灰色分割线
		private TextView extraHeadTv;// 饼图下面额外的一种考勤情况的头部分
		private LinearLayout extralay;// 饼图下面额外的一种考勤情况的主体部分
		private ImageView leaveImg, overworkImg, busiImg;//额外的一种考勤情况中三种圆点
		private TextView leaveTv, overworkTv, busiTv, leaveNOTv, overworkNOTv, busiNOTv;
		private RelativeLayout depLay;//部门总的布局
		private RelativeLayout leaveForBottomLay;//底部统计区域，请假统计
		private RelativeLayout overTimeForBottomLay;//底部统计区域，加班统计
		private RelativeLayout tripForBottomLay;//底部统计区域，出差统计

		Holder(View view) {
			arrowLay = (RelativeLayout) view.findViewById(R.id.arrow_lay);
			arrowImg = (ImageView) view.findViewById(R.id.arrow);
			depNameTv = (TextView) view.findViewById(R.id.name);
			depNameLay = (LinearLayout) view.findViewById(R.id.name_lay);
			depNumberTv = (TextView) view.findViewById(R.id.number);
			stsLay = (RelativeLayout) view.findViewById(R.id.sts_lay);
			pieView = (PieView) view.findViewById(R.id.pie);
			pieViewLay = (RelativeLayout) view.findViewById(R.id.pie_lay);
			leaveForSubLay = (RelativeLayout) view.findViewById(R.id.leave_for_sub_lay);
			leaveForDetailLay = (RelativeLayout) view.findViewById(R.id.leave_for_detail_lay);
			leaveForDetailSubLay = (RelativeLayout) view.findViewById(R.id.leave_for_detail_sub_lay);
            pieUnderLine = view.findViewById(R.id.pie_underline);
            checkTipLay = (RelativeLayout) view.findViewById(R.id.check_title_lay);
			crsList = (ForScrollListView) view.findViewById(R.id.check_list);
			crsUnderline = view.findViewById(R.id.check_list_underline);
			extraHeadTv = (TextView) view.findViewById(R.id.check_extra_head);
			extralay = (LinearLayout) view.findViewById(R.id.check_extra_body);
			leaveImg = (ImageView) view.findViewById(R.id.leave_icon);
			overworkImg = (ImageView) view.findViewById(R.id.overwork_icon);
			busiImg = (ImageView) view.findViewById(R.id.business_icon);
			leaveTv = (TextView) view.findViewById(R.id.leave);
			overworkTv = (TextView) view.findViewById(R.id.overwork);
			busiTv = (TextView) view.findViewById(R.id.business);
			leaveNOTv = (TextView) view.findViewById(R.id.leave_number);
			overworkNOTv = (TextView) view.findViewById(R.id.overwork_number);
			busiNOTv = (TextView) view.findViewById(R.id.business_number);
			depLay = (RelativeLayout) view.findViewById(R.id.dep_layout);
			leaveForBottomLay = (RelativeLayout) view.findViewById(R.id.leave_statistics_lay);
			overTimeForBottomLay = (RelativeLayout) view.findViewById(R.id.overtime_statistics_lay);
			tripForBottomLay = (RelativeLayout) view.findViewById(R.id.trip_statistics_lay);
		}
	}

	// 当点击部门时
	private void whenClickDep(AttendStsDep sd, AttendSts as, int clickPosition) {
		// 如果原先的部门已被展开则收起
		if (!StringUtil.isEmpty(unfoldDep) && unfoldDep.equals(sd.getDepId())) {
			// Tapping the expanded department clears unfoldDep and collapses it; tapping any other
			// department makes it the only expanded id.
			unfoldDep = null;
			notifyDataSetChanged();
		} else {
			unfoldDep = sd.getDepId();
			// Rebinding every row makes the previously expanded row collapse; the callback runs
			// after that rebind is requested.
			notifyDataSetChanged();
			if (callback != null)
				callback.onListenUnfold(as, clickPosition);
		}
	}

	/**
	 * A null list becomes empty. With isNecessaryMoved true, the last saved scroll position is
	 * popped, so at least one position must already have been pushed, or the get in
	 * moveToLastPosition throws.
	 */
	public void setList(ArrayList<AttendSts> list, boolean isNecessaryMoved) {
		if (list == null)
			this.list = new ArrayList<AttendSts>();
		else
			this.list = list;
		notifyDataSetChanged();
		if (isNecessaryMoved)
			moveToLastPosition();
	}

	/**
	 * Takes effect on the next rebind only; this setter does not call notifyDataSetChanged.
	 */
	public void setMonthLyType(boolean isMonthLyType) {
		this.isMonthLyType = isMonthLyType;
	}

	/**
	 * Same as above: the caller must refresh the list for the new expanded id to show.
	 */
	public void setUnfoldDep(String unfoldDep) {
		this.unfoldDep = unfoldDep;
	}

	// 移动到最后记录的位置，并移除该记录
	private void moveToLastPosition() {
		// The 200 ms delay lets the list lay out the new data before the selection is set. new
		// Handler() binds to the calling thread's Looper, so this must run on a thread that has
		// one.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Restores the top entry of both stacks, then pops it, so successive calls walk
				// back one level each.
				mListView.setSelectionFromTop(stopPos.get(stopPos.size() - 1), stopTop.get(stopTop.size() - 1));
				stopPos.remove(stopPos.size() - 1);
				stopTop.remove(stopTop.size() - 1);
			}
		}, 200);
	}

	// 移动到指定记录的位置，并移除其后的记录
	public void moveToLastPosition(final int clickTag) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// clickTag indexes the stacks; the entry at clickTag is kept and only those after
				// it are removed. Example: with three entries and clickTag 0, the list scrolls to
				// entry 0 and entries 2 and 1 are dropped, leaving one.
				mListView.setSelectionFromTop(stopPos.get(clickTag), stopTop.get(clickTag));
				for (int i = stopPos.size() - 1; i > clickTag; i--) {
					stopPos.remove(i);
				}
				for (int i = stopTop.size() - 1; i > clickTag; i--) {
					stopTop.remove(i);
				}
			}
		}, 200);
	}
	
	//点击提示按钮之后显示对话框
	private void showTipDialog(ArrayList<String> tipList) {
		final BlueDialog mDialog = new BlueDialog(mContext);
		RelativeLayout dialogLay = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_attend_sts_tip, null);
		RelativeLayout layout = (RelativeLayout) dialogLay.findViewById(R.id.dialog_attend_sts_tip_layout);
		ListView listView = (ListView) dialogLay.findViewById(R.id.tip_list);
		// The dialog body is fixed at two table-row heights; longer tip lists scroll inside
		// tip_list.
		layout.getLayoutParams().height = lp.tableRowH * 2; // 固定高度为2个单元格的高度
		listView.setAdapter(new TipAdapter(mContext, tipList));
		mDialog.setIconInvisible();
		mDialog.setTitle("说明");
		mDialog.setView(dialogLay);
		mDialog.setCancelable(true);
		// The OK button is 80% of the app's title bar height.
		mDialog.setPositiveButtonHeigth((int) (CAMApp.getInstance().getProportion().titleH * 0.8));
		mDialog.setPositiveButton("确定", new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.showDialog();
	}
}
