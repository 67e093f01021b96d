/*
 * Backs the attendance-audit list, where each row shows a record's name, result, date, audit
 * label, face photo and memo, and can either open that record for auditing or be ticked for a
 * batch audit. The data lives in fullList, while mList is the list the ListView actually draws;
 * the notifyDataSetChanged overloads, showAll and showUnaudited point mList at fullList or at the
 * filtered unFullList. The allowRedirect flag switches the tap mode: it is true while nothing is
 * selected, turns false on the first selection, and goes back to true when the last selection is
 * cleared. Before a record is opened or selected, noLeaveUnaudit blocks records tied to pending
 * leave bills or leave auditors and prompts the user with a dialog or a toast. The context must be
 * an AttendActivity, which receives the tapped record's id and result and launches the follow-up
 * screens.
 */
package com.cyvonia.cam.android.phone.attend.managerlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.customervisit.adapter.ListItemGridAdapter;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttendActivity;
import com.cyvonia.cam.android.phone.activity.AuditActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.view.BodyAttend;

import java.util.ArrayList;
import java.util.List;

public class AttAuditListAdapter extends BaseAdapter {
	/**
	 * Text colour for the audit label of rows that can still be audited; other rows use gray.
	 */
	static int colorListBlue = Color.rgb(110, 179, 212);
	/**
	 * List the ListView draws; it is either the same object as fullList or unFullList, so clearing
	 * it can empty the backing data.
	 */
	private ArrayList<DataAttend4Aud> mList = null;
	/**
	 * True means a row tap opens the record; false means a tap toggles its selection for batch
	 * audit.
	 */
	private boolean allowRedirect = true;
	private ArrayList<DataAttend4Aud> fullList = null;
	/**
	 * Subset of fullList filtered by audit state, rebuilt from fullList each time a filter is
	 * applied.
	 */
	private ArrayList<DataAttend4Aud> unFullList = null;
	private Context mContext;
	private BodyAttend bodyattend;
	private AttendActivity camActivityObj;
	private int picWidth;
	private ImageWorker mImageWorker;

	public AttAuditListAdapter(ArrayList<DataAttend4Aud> mList, Context context,
			BodyAttend bodyAttend) {
		// The caller's list is kept by reference, so outside changes show after the next refresh;
		// the view starts unfiltered.
		fullList = mList;
		this.mList = fullList;
		mContext = context;
		bodyattend = bodyAttend;
		// A context that is not an AttendActivity fails here with a ClassCastException.
		camActivityObj = (AttendActivity) mContext;
		picWidth = PicInfo.getPicItemWidth(context, 4, 50);
		// Reuses the app-wide ImageWorker after restore(), and only creates one through
		// getInstance when the app holds none.
		mImageWorker = CAMApp.getInstance().getImageWorkerObj();
		if (mImageWorker != null) {
			mImageWorker.restore();
		}
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(context);
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
	}

	/**
	 * Ticks every visible record that has neither leave ids nor an unallowed message and counts
	 * the rest; for example, with 5 rows of which 2 have leave bills, 3 get ticked and the toast
	 * reports 2. Earlier selections are kept.
	 */
	public void selectAll() {
		if (mList != null) {
			int countHasLeaveBill = 0;// 若考勤记录关联有待审批请假单,则引导user核对时不选中本条记录
			for (int i = 0; i < mList.size(); i++) {
				DataAttend4Aud data = mList.get(i);
				if ((data.getLeaveIdList() == null || data.getLeaveIdList()
						.size() == 0)
						&& StringUtil.isEmpty(data.getUnallowed())) {

					mList.get(i).setSelect(true);
				} else {
					countHasLeaveBill++;
				}

			}
			if (countHasLeaveBill > 0) {
				// A partial block reports the count; if every row is blocked, the message says
				// there is nothing to check.
				if (countHasLeaveBill < mList.size()) {
					T.showLong(mContext, "有" + countHasLeaveBill
							+ "项考勤记录有待审批请假单，请等待请假单审批完成再核对");
				} else {
					T.showLong(mContext, "没有可核对的考勤");
				}
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Clears the selection on all of fullList, including rows hidden by the current filter, so no
	 * stale ticks survive a mode change.
	 */
	public void setAllowRedirect(boolean allowRedirect) {
		this.allowRedirect = allowRedirect;
		if (fullList != null) {
			for (int i = 0; i < fullList.size(); i++) {
				fullList.get(i).setSelect(false);
			}
		}

		notifyDataSetChanged();
	}

	public ArrayList<DataAttend4Aud> getList() {
		return mList;
	}

	/**
	 * Does not refresh the view; the caller must call notifyDataSetChanged afterwards.
	 */
	public void clearAttAudList() {
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Click handler for the checkbox area, bound to one record so recycled rows act on the record
	 * they currently show.
	 */
	class SelectClick implements View.OnClickListener {
		private DataAttend4Aud sData;

		public SelectClick(DataAttend4Aud data) {
			sData = data;
		}

		@Override
		public void onClick(View v) {
			bodyattend.hideAuditFilter();
			if (camActivityObj != null) {
				camActivityObj.changeAttAuditListHeaderArrowState();
			}
			// Removing the last selection hides the batch bar and returns row taps to opening the
			// record.
			if (sData.isSelect()) {
				sData.setSelect(false);
				if (getSelectIds().size() == 0) {
					bodyattend.hideBatchBar();
					allowRedirect = true;
				}
			} else {
				// Passing allowRedirect means the first selection gets the full dialog, while
				// later attempts only get a toast.
				if (noLeaveUnaudit(sData, allowRedirect)) {
					bodyattend.showBatchBar();
					allowRedirect = false;
					sData.setSelect(true);
				}
			}

			notifyDataSetChanged();
		}

	}

	class Holder {
		RelativeLayout bg;
		TextView title;
		TextView subleft;
		TextView titleright;
		TextView remakRemind;
		NoScrollGrid picGrid;
		DataAttend4Aud data;
		RelativeLayout selectPartLayout;
		ImageView select;
		int myposition;

	}

	@Override
	public View getView(final int myposition, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.att_aud_list_item, null);
			holder = new Holder();
			holder.select = (ImageView) convertView
					.findViewById(R.id.att_select);
			holder.selectPartLayout = (RelativeLayout) convertView
					.findViewById(R.id.att_audit_list_item_right_layout);
			holder.picGrid = (NoScrollGrid) convertView
					.findViewById(R.id.att_aud_item_pic_gridview);
			holder.bg = (RelativeLayout) convertView
					.findViewById(R.id.attaud);
			holder.title = (TextView) convertView
					.findViewById(R.id.att_aud_item_title);
			holder.titleright = (TextView) convertView
					.findViewById(R.id.attaud_title_right);
			holder.subleft = (TextView) convertView
					.findViewById(R.id.attaud__sub_left);
			holder.remakRemind = (TextView) convertView
					.findViewById(R.id.remark_remind);
			holder.myposition = myposition;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Rows are always bound from mList, so positions refer to the current filtered view.
		final DataAttend4Aud data = mList.get(myposition);
		holder.title.setText(data.getName() + " " + data.getAudresult());
		holder.subleft.setText(data.getDateStr() + data.getCheck());
		holder.titleright.setText(data.getAuditStr());

		holder.data = data;
		holder.bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bodyattend.hideAuditFilter();
				if (camActivityObj != null) {
					// 顶部ListHeader的箭头显示状态更新
					camActivityObj.changeAttAuditListHeaderArrowState();
				}
				Holder tmpHolder = (Holder) v.getTag();
				camActivityObj.setAttend_id(tmpHolder.data.getId());
				camActivityObj.setAuditResult(tmpHolder.titleright
						.getText().toString());
				// In open mode a tap audits the single record unless leave bills block it; in
				// selection mode it toggles the tick, and the batch bar is already showing.
				if (allowRedirect) {

					if (noLeaveUnaudit(tmpHolder.data, true)) {
						bodyattend.setAuditList2Autid(tmpHolder.data, false);
					}
				} else {

					if (tmpHolder.data.isSelect()) {
						tmpHolder.data.setSelect(false);
						if (getSelectIds().size() == 0) {
							bodyattend.hideBatchBar();
							allowRedirect = true;
						}
					} else {
						if (noLeaveUnaudit(tmpHolder.data, false)) {
							allowRedirect = false;
							tmpHolder.data.setSelect(true);
						}
					}
					notifyDataSetChanged();
				}
			}
		});

		setSelectImg(data.isSelect(), holder.select);
		// 设置附件
		setPics(holder, data.getFacepicid(), myposition);

		// Blue means still auditable: not yet audited and canaudit set.
		if (!data.isAudit() && data.isCanaudit()) {
			holder.titleright.setTextColor(colorListBlue); // 可审批
		} else {
			holder.titleright.setTextColor(Color.GRAY); // 不可审批
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.selectPartLayout
				.getLayoutParams();
		// Only auditable records show a clickable checkbox; for the others, the right-hand area
		// aligns to the bottom instead of the centre.
		if (data.isCanaudit()) {
			holder.select.setVisibility(ImageView.VISIBLE);
			holder.select.setClickable(true);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.selectPartLayout.setLayoutParams(params);
			holder.selectPartLayout.setOnClickListener(new SelectClick(data));
			holder.select.setOnClickListener(new SelectClick(data));
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			holder.selectPartLayout.setLayoutParams(params);
			holder.select.setClickable(false);
			holder.select.setVisibility(ImageView.GONE);
		}

		// The memo is cleared when this record has none, so a recycled row shows no other
		// record's memo.
		if (data.getStaffMemo() != null && !data.getStaffMemo().equals("")) {
			holder.remakRemind.setText(data.getStaffMemo());
		} else {
			holder.remakRemind.setText("");
		}
		return convertView;
	}

	/**
	 * Offers to jump to the leave-bill audit screen; the result returns to AttendActivity under
	 * request code 80.
	 */
	private void showAuditDialog(Context context, final String dataId,
			String unallowed, String Title, String PositiveBtnTxt,
			String NegativeBtnTxt, final ArrayList<String> list) {
		final CustomDialog mDialog = new CustomDialog(context);
		RelativeLayout dialog_view = (RelativeLayout) LayoutInflater.from(
				context).inflate(R.layout.dialog_attend_check, null);
		TextView message = (TextView) dialog_view
				.findViewById(R.id.dialog_attend_check);
		if (!StringUtil.isEmpty(unallowed)) {
			message.setText(unallowed);
		}
		mDialog.setTitle(Title);
		mDialog.setView(dialog_view);
		mDialog.setCancelable(true);
		mDialog.setPositiveButton(PositiveBtnTxt, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(mContext, AuditActivity.class);
				// A single leave bill id is passed directly; with several, no id is sent.
				if (list.size() == 1) {
					intent.putExtra("leavebillid", list.get(0));
				}
				intent.putExtra("backstr", "核对记录");
				((AttendActivity) mContext).startActivityForResult(intent, 80);
				((AttendActivity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		mDialog.setNegativeButton(NegativeBtnTxt, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.showDialog();
	}

	/**
	 * Lets the user reach a leave auditor by SMS, phone or chat; all three buttons act on the
	 * staff member at the contact adapter's current selection.
	 */
	private void showContactDialog(String unallowed,
			final ArrayList<Staff> list) {
		if (list == null)
			return;
		final CustomDialog mDialog = new CustomDialog(mContext);
		final RelativeLayout dialog_view = (RelativeLayout) LayoutInflater
				.from(mContext).inflate(
						R.layout.dialog_attend_check_contact_auditor, null);
		RelativeLayout listFrame = (RelativeLayout) dialog_view
				.findViewById(R.id.attend_check_contact_list_layout);

		// The list frame height fits the entries; for example, with tableRowH 100, two entries
		// give (int)55*2 = 110 px and three or more give (int)63*3 = 189 px, so longer lists
		// scroll. Zero or one entry collapses the frame to 0.
		switch (list.size()) {
		case 0:
			listFrame.getLayoutParams().height = 0;
			break;
		case 1:
			listFrame.getLayoutParams().height = 0;
			break;
		case 2:
			listFrame.getLayoutParams().height = (int) (CAMApp.getInstance()
					.getProportion().tableRowH * 0.55) * 2;
			break;
		default:
			listFrame.getLayoutParams().height = (int) (CAMApp.getInstance()
					.getProportion().tableRowH * 0.63) * 3;
		}

		ListView listView = (ListView) dialog_view
				.findViewById(R.id.attend_check_contact_list);
		TextView message = (TextView) dialog_view
				.findViewById(R.id.attend_check_contact_message);
		if (!StringUtil.isEmpty(unallowed)) {
			message.setText(unallowed);
		}
		final AttCheckContactDialogAdapter mAdapter = new AttCheckContactDialogAdapter(
				mContext, list);
		listView.setAdapter(mAdapter);
		mDialog.setTitle("联系审批人");
		mDialog.setView(dialog_view);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setPositiveButton("短信", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Staff data = list.get(mAdapter.getSelect());
				// SMS and call both need a default mobile number; without one, the dialog stays
				// open and a toast appears.
				if (!StringUtil.isEmpty(data.getDefaultMobile())) {
					mDialog.dismiss();
					CellPhoneApplication.takeMessage(mContext,
							data.getDefaultMobile(), "您有待审批的请假单，请到示例应用审批。");
					((AttendActivity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				} else {
					T.showShort(mContext, "电话号码缺失");
				}
			}
		});
		mDialog.setNegativeButtonBgBlue();
		mDialog.setNegativeButton("电话", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Staff data = list.get(mAdapter.getSelect());
				if (!StringUtil.isEmpty(data.getDefaultMobile())) {
					mDialog.dismiss();
					CellPhoneApplication.takeCall(((AttendActivity) mContext),
							list.get(mAdapter.getSelect()).getDefaultMobile());
					((AttendActivity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				} else {
					T.showShort(mContext, "电话号码缺失");
				}
			}
		});
		mDialog.setNeutralButtonBgBlue();
		mDialog.setNeutralButton("沟通", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Clears the unread count for this staff member before opening the chat with their
				// id, type 1 and display name.
				CAMApp.getInstance()
						.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
						.clearNoReadCount(list.get(mAdapter.getSelect()).getId(), 1);
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("user", list.get(mAdapter.getSelect()).getId());
				intent.putExtra("receive_type", 1);
				intent.putExtra("user_name", GetUserUtil.getStaffName(CAMApp
						.getInstance().getTenant(), list.get(mAdapter
						.getSelect()).getId()));
				((AttendActivity) mContext).startActivity(intent);
				((AttendActivity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		mDialog.showDialog();
	}

	/**
	 * Builds at most one picture entry, from the face photo id, at full upload progress; with no
	 * id the grid is hidden so a recycled row shows no other record's photo.
	 */
	private void setPics(Holder holder, String facePicId, int index) {

		ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
		if (!StringUtil.isEmpty(facePicId)) {
			PicInfo picInfo = new PicInfo();
			picInfo.setFileId(facePicId);
			String suffixPicName = PhotoTransfer
					.getCamSuffixPicName(facePicId);
			picInfo.setPicName(suffixPicName);
			picInfo.setUpload_progress(100);
			picList.add(picInfo);
		}
		if (picList.size() > 0) {

			holder.picGrid.setVisibility(View.VISIBLE);
			holder.picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// A new grid adapter is made on every bind, sized to picWidth and sharing the
			// adapter's ImageWorker.
			ListItemGridAdapter picAdapter = new ListItemGridAdapter(index, picList, mContext,
					mImageWorker, 11);
			picAdapter.setListItemGridWidth(picWidth);
			holder.picGrid.setAdapter(picAdapter);
		} else {
			holder.picGrid.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true only if the record has no leave ids and no leave auditors. If it has leave ids,
	 * a non-empty unallowed message is shown, as a dialog when iscollectSelect is true or as the
	 * unallowed2 toast when it is false. If it has leave auditors, the contact dialog or the toast
	 * is shown instead.
	 */
	private boolean noLeaveUnaudit(DataAttend4Aud data,
			boolean iscollectSelect) {

		if (data.getLeaveIdList() != null && data.getLeaveIdList().size() > 0) {
			if (!StringUtil.isEmpty(data.getUnallowed())) {
				if (iscollectSelect)
					showAuditDialog(mContext, data.getId(), data.getUnallowed(), "提示",
							"去审批", "取消", data.getLeaveIdList());
				else
					T.showLong(mContext, data.getUnallowed2());
			}
			return false;
		} else if (data.getLeaveAuditor() != null
				&& data.getLeaveAuditor().size() > 0) {
			if (iscollectSelect)
				showContactDialog(data.getUnallowed(), data.getLeaveAuditor());
			else
				T.showLong(mContext, data.getUnallowed2());
			return false;
		}
		return true;
	}

	/**
	 * 全部显示或筛选显示
	 * 
	 * @param type
	 *            0：显示全部 1：未审批 2：已审批
	 */
	public void notifyDataSetChanged(int type) {
		// Type 0 shows fullList; types 1 and 2 rebuild unFullList from fullList as the unaudited
		// or audited records; any other value only refreshes.
		if (type == 0) {
			if (fullList != null) {
				mList = fullList;
			}
		} else if (type == 1) {
			if (unFullList != null) {
				updateUnauditList();
				mList = unFullList;
			}
			// The list is rebuilt from scratch, so the updateUnauditList result above is replaced
			// straight away.
			unFullList = new ArrayList<DataAttend4Aud>();
			for (int i = 0; i < fullList.size(); i++) {
				if (!fullList.get(i).isAudit()) {
					unFullList.add(fullList.get(i));
				}
			}
			mList = unFullList;
			
			// An empty filtered list shows the activity's no-data view, but only while it is in
			// attend mode.
			if ((mList.size()<=0) && (camActivityObj.isAttend())) {
				Helper.showNoData(camActivityObj.noData);
			}
			
		}else if (type == 2) {
			unFullList = null;
			unFullList = new ArrayList<DataAttend4Aud>();
			if (fullList != null) {
				for (int i = 0; i < fullList.size(); i++) {
					if (fullList.get(i).isAudit()) {
						unFullList.add(fullList.get(i));
					}
				}
			}
			mList = unFullList;
			
			if ((mList.size()<=0) && (camActivityObj.isAttend())) {
				Helper.showNoData(camActivityObj.noData);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 全部显示或筛选显示
	 * 
	 * @param isShowAll
	 *            true：显示全部 false：未审批
	 */
	public void notifyDataSetChanged(boolean isShowAll) {
		// true acts like type 0 and false like type 1 of the int overload.
		if (isShowAll) {
			if (fullList != null) {
				mList = fullList;
			}
		} else {
			if (unFullList != null) {
				updateUnauditList();
				mList = unFullList;
			}
			unFullList = new ArrayList<DataAttend4Aud>();
			for (int i = 0; i < fullList.size(); i++) {
				if (!fullList.get(i).isAudit()) {
					unFullList.add(fullList.get(i));
				}
			}
			mList = unFullList;
			
			if ((mList.size()<=0) &&(camActivityObj.isAttend())) {
				Helper.showNoData(camActivityObj.noData);
			}
		}
		notifyDataSetChanged();
	}

	private void setSelectImg(boolean isSelect, ImageView select) {
		if (isSelect) {
			select.setBackgroundResource(R.drawable.list_checkbox_a);
		} else {
			select.setBackgroundResource(R.drawable.list_checkbox_n);
		}
	}

	/**
	 * Scans only mList, so selected records hidden by the current filter are not returned.
	 */
	public List<DataAttend4Aud> getSelectIds() {
		ArrayList<DataAttend4Aud> res = new ArrayList<DataAttend4Aud>();
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).isSelect()) {
					res.add(mList.get(i));
				}
			}
		}
		return res;
	}

	@Deprecated
	public int showUnaudited() {
		// Builds unFullList lazily and returns the number of unaudited rows; with no fullList at
		// all, it shows an empty list and returns 0.
		if (unFullList == null) {
			if (fullList == null) {
				mList = new ArrayList<DataAttend4Aud>();
				notifyDataSetChanged();
				return 0;
			}
			unFullList = new ArrayList<DataAttend4Aud>();
			for (int i = 0; i < fullList.size(); i++) {
				if (!fullList.get(i).isAudit()) {
					unFullList.add(fullList.get(i));
				}
			}
		}
		mList = unFullList;
		// Which overload refreshes depends on whether the server reports audit status; both
		// rebuild the unaudited list.
		if (CAMApp.isServerHasAuditStatus) {
			notifyDataSetChanged(1);
		} else {
			notifyDataSetChanged(false);
		}
		return mList.size();
	}

	/**
	 * Returns 0 when there is no backing list.
	 */
	public int showAll() {
		mList = fullList;
		notifyDataSetChanged();
		if (mList != null) {
			return mList.size();
		}
		return 0;
	}

	/**
	 * Drops records that have been audited since the filter was built. Stepping i back keeps the
	 * element that shifted into the freed slot: with [A audited, B audited], removing A at 0 moves
	 * B to 0, and i goes to -1 so B is checked next.
	 */
	private void updateUnauditList() {
		if (unFullList != null) {
			for (int i = 0; i < unFullList.size(); i++) {
				if (unFullList.get(i).isAudit()) {
					unFullList.remove(i);
					i--;
				}
			}
		}
	}

	/**
	 * Clears whichever list is shown, which empties fullList too when no filter is active.
	 */
	public void clearList() {
		if (mList != null && mList.size() > 0) {
			mList.clear();
		}
		notifyDataSetChanged();
	}
}
