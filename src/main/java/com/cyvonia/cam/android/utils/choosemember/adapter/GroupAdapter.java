/*
 * Backs a list with two row types for picking staff. Group rows (currGroupList) come first and
 * staff rows (currStaffList) follow, so any position below currGroupList.size() is a group.
 * Tapping a group row swaps the group rows for that group's staff, records the group in groupLine
 * and pushes the current scroll offset onto stopPos/stopTop. gobackPreLeve and choiceLeve go back
 * up and restore that saved offset once the list has relaid out. Row 0 carries a
 * GroupAndNavigationBar whose title is the groupLine path and whose visibility follows jumpFlag.
 * Tapping a staff row either toggles that staff in the activity's selection or finishes
 * SelectStaffActivity with the staff as its result, in some cases after a confirmation or project
 * dialog.
 */
package com.cyvonia.cam.android.utils.choosemember.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.BitmapBean;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.face.bean.ProjectFaces;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.choosemember.db.ChooseDB;
import com.cyvonia.cam.android.utils.choosemember.view.GroupAndNavigationBar;
import com.cyvonia.cam.android.utils.choosemember.view.ProjectListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The constructor and CheckOnclick cast their Context to SelectStaffActivity, so any other Context
 * throws ClassCastException.
 */
public class GroupAdapter extends BaseAdapter {

	private CAMApp app;

	private LayoutProportion proportion;
	private Context context;

	private SelectStaffActivity mActivity;
	/**
	 * Group rows shown first; getCount, getItemViewType and the staff index in initGroup all
	 * depend on groups coming before staff.
	 */
	private ArrayList<Group> currGroupList = null;
	/**
	 * Staff rows, reached by subtracting currGroupList.size() from the list position.
	 */
	private ArrayList<Staff> currStaffList = null;
	/**
	 * Path of entered groups; strLine joins it into the navigation title, and choiceLeve offers it
	 * as choices.
	 */
	private ArrayList<Group> groupLine = null;

	/**
	 * Full staff pool that getcurrStaffs searches by id.
	 */
	private ArrayList<Staff> staffList = null;

	/**
	 * Top-level groups, appended back into currGroupList when navigation returns to the top.
	 */
	private ArrayList<Group> groupList = null;

	/**
	 * Maps a staff's dept id to the department text shown on staff rows.
	 */
	private HashMap<String, String> deptMap = null;

	/**
	 * Suffix appended to the staff name in the confirmation dialog that opens when checkedSelect
	 * is true.
	 */
	private String message;

	/**
	 * Group currently opened; null at the top level.
	 */
	private Group currGroup;
	/**
	 * selectedType:0 多选 1单选
	 */
	private int selectType = 0;
	private ArrayList<Staff> selectedStaffs;
	/**
	 * Bar most recently built for row 0; GroupOnclick captures it and the navigation methods call
	 * it.
	 */
	private GroupAndNavigationBar gnb;

	/**
	 * True while a group is open; decides whether the bar on row 0 is shown.
	 */
	private boolean jumpFlag = false;

	private String toastTip;
	/**
	 * getItemViewType returns TYPE_1 (0) or TYPE_2 (1), both below this count, as ListView
	 * recycling requires.
	 */
	final int VIEW_TYPE = 2;

	// 这两个常量是视图类型，共两种视图模板
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	private List<BitmapBean> bitmapBeans;

	/**
	 * Fixed at 2 here, so the checkbox block in initGroup always runs; it is also passed to each
	 * GroupAndNavigationBar.
	 */
	private int contextType = 2;

	public int getSelectType() {
		return selectType;
	}

	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}

	public ArrayList<Group> getGroupLine() {
		return groupLine;
	}

	/**
	 * @return the selectedStaffs
	 */
	public ArrayList<Staff> getSelectedStaffs() {
		return selectedStaffs;
	}

	/**
	 * @param selectedStaffs
	 *            the selectedStaffs to set
	 */
	public void setSelectedStaffs(ArrayList<Staff> selectedStaffs) {
		this.selectedStaffs = selectedStaffs;

	}

	public Group getcurrGroup() {
		return currGroup;
	}

	public void setGroupLine(ArrayList<Group> groupLine) {
		this.groupLine = groupLine;
	}

	public void setCurrGroupList(ArrayList<Group> currGroupList) {
		this.currGroupList = currGroupList;
	}

	/**
	 * @return the currGroupList
	 */
	public ArrayList<Group> getCurrGroupList() {
		return currGroupList;
	}

	public void setcurrGroup(Group currGroup) {
		this.currGroup = currGroup;
	}

	/**
	 * @param stop_position
	 *            the stop_position to set
	 */
	public void setStop_position(int stop_position) {
		this.stop_position = stop_position;
	}

	/**
	 * @param stop_top
	 *            the stop_top to set
	 */
	public void setStop_top(int stop_top) {
		this.stop_top = stop_top;
	}

	public void setGroupList(ArrayList<Group> groupList) {
		this.groupList = groupList;
	}

	public GroupAdapter(Context context, ArrayList<Staff> staffList,
			ArrayList<Group> groupList, CAMApp app,
			HashMap<String, String> map, XListView view, boolean hasSelf) {
		// The context is kept both as a plain Context for inflation and as the activity for
		// callbacks.
		this.context = context;
		this.app = app;
		mActivity = (SelectStaffActivity) context;
		this.staffList = staffList;
		this.groupList = groupList;
		this.hasSelf = hasSelf;
		proportion = app.getProportion();
		deptMap = map;
		mListView = view;
		initCallMsgDialogList();
		currGroupList = new ArrayList<Group>();
		currStaffList = new ArrayList<Staff>();
		groupLine = new ArrayList<Group>();
		stopPos = new ArrayList<Integer>();
		stopTop = new ArrayList<Integer>();
		// With a null or empty groupList every row list stays empty and getCount returns 0.
		if (groupList != null && groupList.size() > 0) {
			currGroupList.addAll(groupList);
			groupLine.add(groupList.get(0));
		}
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		mImageWorker.restore();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(context);

		}
		// Avatars load as thumbnails with no fade-in and show face18 while loading.
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
		// Tenant-scoped store that gets the id of each staff picked in single-select mode.
		recentlyDB = new ChooseDB(context, app.getTenant());
	}

	/**
	 * With 1, tapping a group hands that group to the activity rather than opening it.
	 */
	private int selectWay = 0;// 0 选择多人 1选择单个部门

	/**
	 * selectWay: 0 选择多人 1选择单个部门
	 */
	public int getSelectWay() {
		return selectWay;
	}

	/**
	 * selectWay: 0 选择多人 1选择单个部门
	 */
	public void setSelectWay(int selectWay) {
		this.selectWay = selectWay;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCantClickable(String cant_clickable) {
		this.toastTip = cant_clickable;
	}

	@Override
	public int getCount() {
		// E.g. 3 groups and 5 staff give 8 rows: positions 0–2 are groups and 3–7 are staff.
		return currGroupList.size() + currStaffList.size();
	}

	@Override
	public Object getItem(int arg) {

		// Always null, so callers must read currGroupList/currStaffList directly.
		return null;
	}

	@Override
	public long getItemId(int arg) {

		return arg;
	}

	// 把视图种类返回2种
	@Override
	public int getViewTypeCount() {

		return VIEW_TYPE;
	}

	// 根据position 获取视图的模板，是哪一种模板
	@Override
	public int getItemViewType(int position) {
		// With 3 groups, position 2 is TYPE_1 and position 3 is TYPE_2.
		if (position < currGroupList.size()) {

			return TYPE_1;

		} else {

			return TYPE_2;

		}
	}

	public void notifyData() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder that matches the row type gets filled; the other stays null for
		// initGroup.
		GroupView v1 = null;
		StaffView v2 = null;

		// 获取当前要显示的item 的类型
		int type = getItemViewType(position);
		// 根据类型选择加载的布局

		if (convertView == null) {
			// A new row is inflated only when ListView has none of this type to recycle, and its
			// holder is stored as the tag.
			LayoutInflater inflater = LayoutInflater.from(context);
			switch (type) {
			case TYPE_1:
				convertView = inflater.inflate(R.layout.listview_department,
						parent, false);
				v1 = new GroupView();
				v1.tv_name = (TextView) convertView
						.findViewById(R.id.tv_department_name);
				v1.iv_icon = (ImageView) convertView
						.findViewById(R.id.group_icon);
				v1.iv_arrow = (ImageView) convertView
						.findViewById(R.id.iv_department_arrow);
				v1.rela_item = (RelativeLayout) convertView
						.findViewById(R.id.rela_dept_item);
				v1.orga_lay = (RelativeLayout) convertView
						.findViewById(R.id.orga_lay);
				v1.orgaLine = convertView.findViewById(R.id.orga_line);
				v1.memberCount = (TextView) convertView
						.findViewById(R.id.dept_member_count);
				// Row height and icon size come from the app's LayoutProportion rather than the
				// layout XML.
				v1.rela_item.getLayoutParams().height = proportion.itemH;
				v1.iv_icon.getLayoutParams().height = proportion.face;
				v1.iv_icon.getLayoutParams().width = proportion.face;
				convertView.setTag(v1);
				break;
			case TYPE_2:
				convertView = inflater.inflate(R.layout.listview_staff, parent,
						false);
				v2 = new StaffView();
				v2.iv_face = (CircleTextImageView) convertView
						.findViewById(R.id.iv_staff_face);
				v2.tv_name = (TextView) convertView
						.findViewById(R.id.tv_staff_name);
				v2.tv_code = (TextView) convertView
						.findViewById(R.id.tv_job_number);
				v2.tv_department = (TextView) convertView
						.findViewById(R.id.tv_staff_department);
				v2.rela_item = (RelativeLayout) convertView
						.findViewById(R.id.rela_staff_item);
				v2.groupAndNavigation = (RelativeLayout) convertView
						.findViewById(R.id.group_and_navigation);
				v2.checkedImg = (ImageView) convertView
						.findViewById(R.id.org_check_box);
				v2.partingLine = convertView
						.findViewById(R.id.orga_parting_line);

				v2.iv_face.getLayoutParams().height = proportion.face;
				v2.iv_face.getLayoutParams().width = proportion.face;
				v2.rela_item.getLayoutParams().height = proportion.itemH;
				convertView.setTag(v2);
				break;

			}

		} else {
			// ListView recycles rows per view type, so the tag here holds the holder created for
			// the same type.
			switch (type) {
			case TYPE_1:
				v1 = (GroupView) convertView.getTag();
				break;
			case TYPE_2:
				v2 = (StaffView) convertView.getTag();
				break;
			}
		}
		// Binding is shared with initGroup, which gets v1 for group rows and v2 for staff rows.
		initGroup(type, position, v1, v2);
		return convertView;
	}

	public void initGroup(int type, int position, GroupView v1, StaffView v2) {
		switch (type) {
		case TYPE_1:
			Group currentGroup = currGroupList.get(position);
			Log.e("current dep", currentGroup.getName());
			v1.tv_name.setText(currentGroup.getName().toString());
			// When hasSelf is false the shown count is one below getSubStaff().size(), e.g. 5 sub
			// staff display as 4.
			if (hasSelf)
				v1.memberCount.setText(currGroupList.get(position)
						.getSubStaff().size() + "");
			else
				v1.memberCount.setText(currGroupList.get(position)
						.getSubStaff().size() - 1 + "");
			// Each bind of row 0 builds a new navigation bar; the container is emptied first so a
			// recycled row 0 never holds two bars.
			if (position == 0) {

				v1.orga_lay.removeAllViews();
				gnb = new GroupAndNavigationBar(context, proportion, 0,
						contextType);
				strLine(gnb);
				gnb.hideGroupLay();
				if (jumpFlag) {
					gnb.showAndHide(true);
					v1.orgaLine.setVisibility(View.VISIBLE);
				} else {
					gnb.showAndHide(false);
					v1.orgaLine.setVisibility(View.GONE);
				}
				v1.orga_lay.addView(gnb);
				v1.orga_lay.setVisibility(View.VISIBLE);

			} else {
				v1.orga_lay.setVisibility(View.GONE);
				v1.orgaLine.setVisibility(View.GONE);
			}

			// The listener keeps the gnb value current at bind time, which for row 0 is the bar
			// just built.
			v1.rela_item.setOnClickListener(new GroupOnclick(gnb, currentGroup));

			break;
		case TYPE_2:
			// E.g. position 5 with 3 group rows binds currStaffList.get(2).
			Staff currentStaff = currStaffList.get(position - currGroupList
					.size());
			// Row position is the tag, and setHeadImage passes the same position to loadImage.
			v2.iv_face.setTag(position);
			// A staff row is at position 0 only when there are no group rows, such as after
			// GroupOnclick clears currGroupList.
			if (position == 0) {

				gnb = new GroupAndNavigationBar(context, proportion, 0,
						contextType);
				strLine(gnb);
				gnb.hideGroupLay();
				if (jumpFlag) {
					gnb.showAndHide(true);
					v2.partingLine.setVisibility(View.VISIBLE);
					v2.groupAndNavigation.setVisibility(View.VISIBLE);
				} else {
					v2.partingLine.setVisibility(View.GONE);
					v2.groupAndNavigation.setVisibility(View.GONE);
					gnb.showAndHide(false);
				}
				// As in the group branch, the slot is cleared first, so rebinding a recycled row 0
				// replaces the old bar.
				v2.groupAndNavigation.removeAllViews();
				v2.groupAndNavigation.addView(gnb);
			} else {
				v2.groupAndNavigation.setVisibility(View.GONE);
				v2.partingLine.setVisibility(View.GONE);
			}

			// isChecked sets the checkbox state first; isSelected then forces it on and drops the
			// click listener, so a preselected staff cannot be toggled.
			if (contextType == 2) {
				if (currentStaff.isChecked()) {

					v2.checkedImg.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.list_checkbox_a));
				} else {
					v2.checkedImg.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.list_checkbox_n));
				}
				if (currentStaff.isSelected()) {
					v2.checkedImg.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.list_checkbox_a));
					v2.rela_item.setOnClickListener(null);
				} else {
					v2.rela_item.setOnClickListener(new CheckOnclick(context,
							currentStaff, v2));

				}

				// In single-select mode the checkbox is hidden, but the row click still goes to
				// CheckOnclick.
				if (selectType == 1) {
					v2.checkedImg.setVisibility(View.GONE);
				} else {
					v2.checkedImg.setVisibility(View.VISIBLE);
				}
			}
			v2.tv_name.setText(currentStaff.getName());
			v2.tv_department.setText(deptMap
					.get(currentStaff.getDeptid()));
			AvatarImage avatarCustom = currentStaff.getIconCustom();
			String name = currentStaff.getName();
			// Job number shows only when the staff has a code and the app-wide flag allows it.
			if (StringUtil.isEmpty(currentStaff.getCode())
					|| !CAMApp.isStaffCodeEnable) {
				v2.tv_code.setVisibility(View.GONE);

			} else {
				v2.tv_code.setVisibility(View.VISIBLE);
				v2.tv_code.setText(currentStaff.getCode());
			}

			// Text avatars use the last two characters, e.g. "abcd" becomes "cd"; names of two or
			// fewer characters stay whole.
			if (name.length() > 2) {
				name = name.substring(name.length() - 2);
			}

			// Type 1 reads the avatar name as a 1-based index into osFaceImg, e.g. "3" picks
			// osFaceImg[2]; non-numeric text throws NumberFormatException. Type 2 loads a picture
			// through setHeadImage.
			if (avatarCustom != null) {
				switch (avatarCustom.getType()) {
				case 0:
					v2.iv_face.setImageResource(R.drawable.chat_default_head);
					break;
				case 1:
					v2.iv_face.setText(name);
					v2.iv_face
							.setFillColorResource(CAMApp.osFaceImg[Integer
									.valueOf(avatarCustom.getName()) - 1]);
					v2.iv_face.setImageDrawable(null);
					break;
				case 2:
					v2.iv_face.setText("");
					setHeadImage(v2.iv_face, avatarCustom, position,
							currentStaff);
					break;
				default:
					break;
				}
			} else {
				v2.iv_face.setImageResource(R.drawable.chat_default_head);
			}

			// If the department text measures wider than 40% of the screen it is narrowed to 30%,
			// e.g. with screenW 1080 text over 432 px gets width 324.
			int length = (int) (v2.tv_department.getPaint()
					.measureText(v2.tv_department.getText().toString()));

			if (length > (int) (0.4 * proportion.screenW)) {
				v2.tv_department.getLayoutParams().width = (int) (0.3 * proportion.screenW);
			}

			// Hidden staff keep their position in the adapter; only the item layout collapses.
			if (currentStaff.isHide()) {
				v2.rela_item.setVisibility(View.GONE);
			} else {
				v2.rela_item.setVisibility(View.VISIBLE);
			}

			break;
		}
	}

	/**
	 * Needs a non-empty groupLine, a built gnb and a saved stopPos/stopTop entry, all of which a
	 * group tap in GroupOnclick sets up.
	 */
	public void gobackPreLeve() {

		int size = groupLine.size();
		groupLine.remove(size - 1);
		currGroup = null;

		// addAll appends, so this relies on GroupOnclick having emptied currGroupList when the
		// group was opened.
		currGroupList.addAll(groupList);
		currStaffList.clear();
		gnb.showAndHide(false);
		jumpFlag = false;
		mActivity.hideInputMethod();
		mActivity.setSearchBoxHit();
		mActivity.setSearchBoxEmpty();
		// The data is refreshed before the scroll restore, which moveToLastPosition posts so it
		// runs after the list has taken the new rows.
		notifyDataSetChanged();
		moveToLastPosition();

	}

	/**
	 * Lists the groupLine names in a dialog; picking entry which returns to the top-level groups
	 * and restores the scroll offset saved at that depth.
	 */
	public void choiceLeve() {

		final int size = groupLine.size();
		final String[] superArray = new String[size];
		for (int i = 0; i < size; i++) {
			superArray[i] = groupLine.get(i).getName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setItems(superArray, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the first entry hides the bar and clears jumpFlag; other choices leave the
				// bar in its current state.
				if (which == 0) {
					gnb.showAndHide(false);
					jumpFlag = false;
				}
				gnb.setNavigationTitle(superArray[0]);
				currGroupList.addAll(groupList);
				// currGroup is read before groupLine.clear(); in the other order get(which) would
				// index an empty list.
				currGroup = groupLine.get(which);
				currStaffList.clear();
				groupLine.clear();
				notifyDataSetChanged();
				// Entries at index which and deeper are dropped from the scroll stacks.
				moveToRandomPosition(which);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Resets navigation state without calling notifyDataSetChanged and without touching
	 * stopPos/stopTop.
	 */
	public void gobackclean() {

		if (groupLine.size() > 0) {
			groupLine.remove(groupLine.size() - 1);
		}
		groupLine.clear();
		currGroup = null;
		if (currGroupList.size() < 0) {
			currGroupList.addAll(groupList);
		}

		currStaffList.clear();

		// gnb is null until some row 0 has been bound, hence the check.
		if (gnb != null) {
			gnb.showAndHide(false);
		}
		jumpFlag = false;
	}

	/**
	 * 加载头像图片
	 */
	private void setHeadImage(CircleTextImageView headFace, AvatarImage faceInfo, int i,
			Staff staff) {
		// The upload time is the number after the first "_", up to the first "." or the end, e.g.
		// "a_42.png" gives 42; any parse error is swallowed.
		String name = faceInfo.getName();
		if (!StringUtil.isEmpty(name)) {
			int firstDot = name.indexOf(".");
			PicInfo picInfo = new PicInfo();
			picInfo.setPicName(name);
			if (!StringUtil.isEmpty(faceInfo.getFileId())) {
				picInfo.setFileId(faceInfo.getFileId());
				try {
					if (firstDot == -1) {
						picInfo.setUploadTime(Long.valueOf(name.substring(
								name.indexOf("_") + 1, name.length())));
					} else {
						picInfo.setUploadTime(Long.valueOf(name.substring(
								name.indexOf("_") + 1, firstDot)));
					}
				} catch (Exception e) {
				}
				// An upload time of 0 falls back to the fixed osFaceImg[17] background instead of
				// loading a picture.
				if (picInfo.getUploadTime() == 0) {
					headFace.setBackgroundResource(CAMApp.osFaceImg[17]);
				} else {
					picInfo.setStaffID(staff.getId());
					// The row position is the load key and "small" the requested size.
					mImageWorker.loadImage(i, picInfo, headFace,
							null, "small", null, 5);
				}
			} else {
				// Without a file id the avatar becomes text: the last two characters of the staff
				// name on the header6 colour.
				String staffName = staff.getName();
				String defaultName = "";
				if (staffName.length() > 2) {
					defaultName = staffName.substring(staffName.length() - 2);
				} else {
					defaultName = staffName;
				}
				headFace.setFillColorResource(R.color.header6);
				headFace.setText(defaultName);
				headFace.setImageDrawable(null);
			}
		} else {
			headFace.setBackgroundResource(CAMApp.osFaceImg[17]);
		}

	}

	private ImageWorker mImageWorker;

	private void strLine(GroupAndNavigationBar gnb2) {
		String str = "";
		// E.g. groups A, B, C give "A/B/C"; an empty groupLine gives "".
		for (int i = 0; i < groupLine.size(); i++) {
			Group tmp = groupLine.get(i);
			String name = tmp.getName();
			if (i == 0) {
				str = name;
			} else {
				str = str + "/" + name;
			}
		}
		gnb2.setNavigationTitle(str);
	}

	public ArrayList<Staff> getcurrStaffs(String CurrentGroupID) {

		ArrayList<Staff> resultList = new ArrayList<Staff>();

		// Staff ids for the group come from the app under the current tenant and are matched
		// against staffList by linear search.
		ArrayList<String> subStaffList = app.getStaffidList(CAMApp.getInstance()
				.getTenant(), CurrentGroupID);
		for (int i = 0; i < subStaffList.size(); i++) {
			String staffid = subStaffList.get(i);
			for (int j = 0; j < staffList.size(); j++) {
				// The first match wins; ids with no matching Staff are skipped, and a repeated id
				// adds the same Staff twice.
				if (staffList.get(j).getId().equals(staffid)) {
					resultList.add(staffList.get(j));
					break;
				}
			}
		}
		// The result is sorted by StaffSet before it replaces the staff rows.
		StaffSet.sort(resultList);
		return resultList;
	}

	/**
	 * Parallel stacks of list position and top offset: GroupOnclick pushes to both together and
	 * the move methods pop both, so they stay the same length.
	 */
	private ArrayList<Integer> stopPos = null;
	private ArrayList<Integer> stopTop = null;

	private void moveToLastPosition() {
		Handler handler = new Handler();
		// A zero delay still defers the scroll until the current message is done, after
		// notifyDataSetChanged has run; with an empty stack get(-1) throws.
		handler.postDelayed(new Runnable() {
			public void run() {
				mListView.setSelectionFromTop(stopPos.get(stopPos.size() - 1),
						stopTop.get(stopTop.size() - 1));
				stopPos.remove(stopPos.size() - 1);
				stopTop.remove(stopTop.size() - 1);
			}
		}, 0);
	}

	/**
	 * E.g. with 3 saved entries and level 1 it scrolls to entry 1, then removes entries 2 and 1,
	 * leaving entry 0.
	 */
	private void moveToRandomPosition(final int level) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				mListView.setSelectionFromTop(stopPos.get(level),
						stopTop.get(level));
				for (int i = stopPos.size() - 1; i >= level; i--) {
					stopPos.remove(i);
					stopTop.remove(i);
				}
			}
		}, 0);
	}

	private XListView mListView;

	/**
	 * Only the checked flag and the display change; the activity's member list is not touched
	 * here.
	 */
	public void removeMemberByBottomGrid(Staff staff) {

		staff.setChecked(false);
		notifyDataSetChanged();

	}

	/**
	 * GroupOnclick tells group rows apart by finding this holder type on the clicked view's
	 * parent.
	 */
	class GroupView {
		TextView tv_name;
		ImageView iv_arrow, iv_icon;
		RelativeLayout rela_item, orga_lay;
		View orgaLine;
		TextView memberCount;
	}

	class StaffView {
		CircleTextImageView iv_face;
		TextView tv_name, tv_code, tv_department;
		RelativeLayout rela_item, groupAndNavigation;
		ImageView checkedImg;
		View partingLine;
	}

	private boolean hasSelf;
	private ChooseDB recentlyDB;

	class GroupOnclick implements View.OnClickListener {

		GroupAndNavigationBar gnb;
		Group group;

		public GroupOnclick(GroupAndNavigationBar gnb, Group group) {
			this.gnb = gnb;
			this.group = group;
		}

		@Override
		public void onClick(View v) {
			// selectWay 1 hands the tapped group back to the activity and skips navigation.
			if (selectWay == 1) {
				mActivity.selectGroupFinish(group);
			} else {
				// The tap opens the group only when the clicked view's parent carries a GroupView
				// tag, which getView sets on the inflated row root.
				if (((View) v.getParent()).getTag() instanceof GroupView) {

					gnb.showAndHide(true);
					jumpFlag = true;
					currGroup = group;
					currGroupList.clear();
					// Group rows are dropped and only the group's staff are listed, so nested
					// groups are not shown.
					currStaffList = getcurrStaffs(currGroup
							.getId());
					// A hidden Staff entry keeps a row 0 in the list, where initGroup attaches the
					// navigation bar.
					if (currGroupList.size() <= 0 && currStaffList.size() <= 0) {
						Staff tmp = new Staff();
						tmp.setId("123456");
						tmp.setName("test");
						tmp.setDelete(false);
						tmp.setHide(true);
						currStaffList.add(tmp);
					}
					// groupLine is reset to just the opened group, so the path is one level deep
					// after a tap.
					groupLine.clear();
					groupLine.add(currGroup);

					// The offsets set through setStop_position/setStop_top before the tap are
					// pushed so going back can restore them.
					stopPos.add(stop_position);
					stopTop.add(stop_top);
					mActivity.setSearchBoxHit();
					mActivity.setSearchBoxEmpty();
					mActivity.hideInputMethod();
					notifyDataSetChanged();
					if (mListView != null) {
						// The new staff list starts at the top.
						mListView.setSelectionFromTop(0, 0);
					}
				}
			}

		}
	}

	/**
	 * Latest scroll position and top offset given by the activity, pushed onto stopPos/stopTop
	 * when a group is opened.
	 */
	private int stop_position;
	private int stop_top;

	class CheckOnclick implements View.OnClickListener {

		Staff staff;
		StaffView staffView;
		/**
		 * This mActivity shadows the outer field and comes from the same cast of the Context.
		 */
		SelectStaffActivity mActivity;

		public CheckOnclick(Context context, Staff staff, StaffView staffView) {
			this.staff = staff;
			this.staffView = staffView;
			mActivity = (SelectStaffActivity) context;
		}

		@Override
		public void onClick(View v) {

			// Multi-select toggles the staff; unchecking also removes it from the activity's
			// members.
			if (selectType == 0) {// 多选
				if (staff.isChecked()) {
					staffView.checkedImg
							.setBackgroundDrawable(context.getResources()
									.getDrawable(R.drawable.list_checkbox_n));
					staff.setChecked(false);
					notifyDataSetChanged();
					mActivity.removeMember(staff);

				} else {

					// 判断 选中人数小于最大人数
					if (mActivity.maxCount > 0
							&& mActivity.maxCount <= mActivity.addMemberList
									.size() - 1) {
						T.show(mActivity, "最多只能选择"
										+ mActivity.maxCount + "人");
						return;
					}

					// When checkedSelect is true a confirmation dialog shows; its negative-slot
					// button, labelled dialog_positive, does the add, and the positive slot,
					// labelled dialog_negative, only dismisses.
					if (mActivity.checkedSelect(staff)) {
						final BlueDialog mDialog = new BlueDialog(mActivity);
						mDialog.setCanceledOnTouchOutside(true);
						mDialog.setTitle("提示");
						mDialog.setMessage(staff.getName() + message);
						mDialog.setCancelable(false);
						mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
						mDialog.setPositiveButtonHeigth((int) (proportion.layoutH * 0.07));
						mDialog.setNegativeButtonHeigth((int) (proportion.layoutH * 0.07));
						mDialog.setNegativeButton(R.string.dialog_positive,
								new View.OnClickListener() {

									@Override
									public void onClick(View view) {

										// If addMember returns false the dialog stays open and the
										// staff stays unchecked.
										if (mActivity.addMember(staff)) {
											staffView.checkedImg
													.setBackgroundDrawable(context
															.getResources()
															.getDrawable(
																	R.drawable.list_checkbox_a));
											staff.setChecked(true);
											notifyDataSetChanged();
											mDialog.dismiss();
										}

									}
								});
						mDialog.setPositiveButton(R.string.dialog_negative,
								new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										mDialog.dismiss();
									}
								});
						mDialog.showDialog();

					} else {

						if (mActivity.addMember(staff)) {
							staffView.checkedImg
									.setBackgroundDrawable(context
											.getResources()
											.getDrawable(
													R.drawable.list_checkbox_a));
							staff.setChecked(true);
							notifyDataSetChanged();

						}

					}

				}
			} else {// 单选返回相应的人员

				// In single-select mode a confirmed pick returns the staff and type as the
				// activity result, finishes, and records the id in recentlyDB.
				if (mActivity.checkedSelect(staff)) {
					final BlueDialog mDialog = new BlueDialog(mActivity);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.setTitle("提示");
					mDialog.setMessage(staff.getName() + message);
					mDialog.setCancelable(false);
					mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
					mDialog.setPositiveButtonHeigth((int) (proportion.layoutH * 0.07));
					mDialog.setNegativeButtonHeigth((int) (proportion.layoutH * 0.07));
					mDialog.setNegativeButton(R.string.dialog_positive,
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									mDialog.dismiss();
									Intent intent = new Intent();
									intent.putExtra("staff", staff);
									intent.putExtra("type", selectType);
									mActivity.setResult(
											SelectStaffActivity.RESULT_OK,
											intent);
									mActivity.finish();
									recentlyDB.replace(staff.getId());
								}
							});
					mDialog.setPositiveButton(R.string.dialog_negative,
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									mDialog.dismiss();
								}
							});
					mDialog.showDialog();
				} else {

					// When projects must be chosen, the project count decides: more than one opens
					// ProjectListDialog, exactly one uses that project's id, and none or null only
					// shows a toast and stays on the screen.
					if (mActivity.isChooseProject) {
						final ArrayList<ProjectFaces> projects = CAMApp
								.getInstance().getProjectFaces();
						if (projects != null) {
							if(projects.size() > 1){
						final ProjectListDialog proDialog = new ProjectListDialog(
								mActivity, staff.getName(), projects);
						proDialog
								.setProDialogListener(new ProjectListDialog.ProjectDialogListener() {

									@Override
									public void onSubmit(
											ArrayList<String> projectids) {
										recentlyDB.replace(staff.getId());
										proDialog.dismiss();
										Intent intent = new Intent();
										intent.putExtra("staff", staff);
										intent.putExtra("type", selectType);
										intent.putExtra("projectids",
												projectids);
										mActivity.setResult(
												SelectStaffActivity.RESULT_OK,
												intent);
										mActivity.finish();
										mActivity
												.overridePendingTransition(
														R.anim.push_right_in,
														R.anim.push_right_out);

									}
								});
						proDialog.show();
							}else if(projects.size() == 1){
								recentlyDB.replace(staff.getId());
								Intent intent = new Intent();
								intent.putExtra("staff", staff);
								intent.putExtra("type", selectType);
								ArrayList<String> projectids = new ArrayList<String>();
								projectids.add(projects.get(0).projectid);
								intent.putExtra("projectids",
										projectids);
								mActivity.setResult(
										SelectStaffActivity.RESULT_OK,
										intent);
								mActivity.finish();
								mActivity
										.overridePendingTransition(
												R.anim.push_right_in,
												R.anim.push_right_out);
							}else{
								T
								.showShort(
										CAMApp.getInstance(),
										"没有查询到所管的项目");
							}
						}else{
							T
							.showShort(
									CAMApp.getInstance(),
									"没有查询到所管的项目");
						}

					} else {
						// A plain single pick also returns the activity's itemId with the result.
						mActivity.hideInputMethod();
						Intent intent = new Intent();
						intent.putExtra("staff", staff);
						intent.putExtra("itemid", mActivity.itemId);
						intent.putExtra("type", selectType);
						mActivity.setResult(SelectStaffActivity.RESULT_OK,
								intent);
						recentlyDB.replace(staff.getId());
						mActivity.finish();
						mActivity.overridePendingTransition(
								R.anim.push_right_in, R.anim.push_right_out);
					}
				}

			}

		}

	}

	public ArrayList<Staff> getCurrStaffList() {

		// Returns the live list, so changes made by the caller show on the next refresh.
		return currStaffList;
	}

	public void setCurrStaffList(ArrayList<Staff> tmpList) {
		this.currStaffList = tmpList;

	}

	/**
	 * Hides the current bar view directly and clears jumpFlag; the next bind of row 0 builds a new
	 * bar from jumpFlag.
	 */
	public void showAndHideNavigationBar() {

		if (gnb != null) {
			jumpFlag = false;
			gnb.setVisibility(View.GONE);
		}

	}

	public boolean isJumpFlag() {
		return jumpFlag;
	}

	public void setJumpFlag(boolean jumpFlag) {
		this.jumpFlag = jumpFlag;
	}

	private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Builds the call and message entries in that order, each keyed by "pic" (drawable id) and
	 * "title".
	 */
	private void initCallMsgDialogList() {
		HashMap<String, Object> callMap = new HashMap<String, Object>();
		callMap.put("pic", R.drawable.commu_call);
		callMap.put("title", "打电话");

		HashMap<String, Object> msgMap = new HashMap<String, Object>();
		msgMap.put("pic", R.drawable.commu_msg);
		msgMap.put("title", "发短信");

		callMsgList.add(callMap);
		callMsgList.add(msgMap);
	}
}
