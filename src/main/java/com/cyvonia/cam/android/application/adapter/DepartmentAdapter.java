/*
 * Shows one level of an organisation tree as a staff-picker list, with the current department's
 * sub-departments first and then its staff. Tapping a department appends it to deptLine, the path
 * from the root, and swaps currDeptList and currStaffList. choiceLeve and gobackPreLeve trim that
 * path back, and each change ends in notifyDataSetChanged so getView rebinds. The row at position
 * 0 carries a freshly built GroupAndNavigationBar titled with the joined path, and jumpFlag
 * records whether that bar is visible. Staff rows either toggle a checked state reported to the
 * hosting SelectStaffActivity, return one picked staff, or (when contextType is not 2) open a
 * profile or chat and offer call and message on long press.
 */
package com.cyvonia.cam.android.application.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.group.view.GroupAndNavigationBar;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.communication.view.roundedimageview.RoundedImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class DepartmentAdapter extends BaseAdapter {
	/**
	 * Sub-departments of currDeptment, listed first; any position below this list's size is a
	 * department row.
	 */
	private ArrayList<Dept> currDeptList = null;
	/**
	 * Staff of currDeptment, listed after the departments; a staff row's index here is its
	 * position minus the size of currDeptList.
	 */
	private ArrayList<Staff> currStaffList = null;
	/**
	 * Departments opened so far, from the root at index 0 to currDeptment as the last entry; the
	 * navigation title and the choiceLeve menu are built from it.
	 */
	private ArrayList<Dept> deptLine = null;
	private ArrayList<Staff> StaffList = null;
	private Context context;

	private ArrayList<Dept> deptList = null;
	/**
	 * Maps a staff's department id to the name shown under the staff name.
	 */
	private HashMap<String, String> deptMap = null;
	private LayoutProportion proportion;
	/**
	 * True while below the root level; the position-0 row reads it to decide whether the
	 * navigation bar and its divider line are visible.
	 */
	private boolean jumpFlag = false;

	private ImageWorker mImageWorker;

	/**
	 * Two row layouts: TYPE_1 for departments and TYPE_2 for staff, matching getViewTypeCount and
	 * getItemViewType.
	 */
	final int VIEW_TYPE = 2;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	/**
	 * Value 2 gives staff rows the checkbox-picking behaviour; any other value makes staff rows
	 * open a profile or chat and offer call and message instead.
	 */
	private int contextType = 2;
	/**
	 * Bar built by the most recent binding of position 0; it is replaced on each such binding and
	 * is what the navigation methods show, hide or retitle.
	 */
	private GroupAndNavigationBar gnb;
	/**
	 * 0 lets staff rows toggle a checked state for several picks; any other value makes a tap
	 * return one staff to the activity, and 1 also hides the checkbox.
	 */
	private int selectType = 0;
	private ArrayList<Staff> selectedStaffs;
	private String toastTip;
	private Dept currDeptment;

	public int getSelectType() {
		return selectType;
	}

	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}

	public ArrayList<Dept> getDeptLine() {
		return deptLine;
	}
	
	public ArrayList<Staff> getSelectedStaffs() {
		return selectedStaffs;
	}
	public void setSelectedStaffs(ArrayList<Staff> selectedStaffs) {
		this.selectedStaffs = selectedStaffs;
	}
	public Dept getCurrDeptment() {
		return currDeptment;
	}
	public void setDeptLine(ArrayList<Dept> deptLine) {
		this.deptLine = deptLine;
	}
	
	
	public void setCurrDeptList(ArrayList<Dept> currDeptList) {
		this.currDeptList = currDeptList;
	}
	public void setCurrDeptment(Dept currDeptment) {
		this.currDeptment = currDeptment;
	}
	/**
	 * Set by casting the constructor's context, so any context other than SelectStaffActivity
	 * makes the constructor throw ClassCastException.
	 */
	private SelectStaffActivity mActivity;

	public DepartmentAdapter(Context context, ArrayList<Staff> staffList,
			ArrayList<Dept> deptList, LayoutProportion proportion,
			HashMap<String, String> deptMap) {
		this.context = context;
		mActivity = (SelectStaffActivity) context;
		this.StaffList = staffList;
		this.deptList = deptList;
		this.proportion = proportion;
		this.deptMap = deptMap;
		initCallMsgDialogList();
		// The first entry of deptList is taken as the root, so deptList must be non-empty;
		// deptLine starts holding only that root.
		currDeptment = deptList.get(0);
		currDeptList = currDeptment.getSubDept();
		currStaffList = currDeptment.getSubStaffs();
		deptLine = new ArrayList<Dept>();
		deptLine.add(currDeptment);

		// The app-wide avatar worker is reused after restore when present, otherwise one comes
		// from ImageWorker; either way it loads thumbnails without fade-in and shows face18 while
		// loading.
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		if (mImageWorker != null) {
			mImageWorker.restore();
		}
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(context);
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);

	}

	/**
	 * Text appended to a staff name in the confirmation dialog that CheckOnclick shows when
	 * checkedSelect returns true.
	 */
	private String message;
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setCantClickable(String tip) {
		this.toastTip = tip;
	}

	@Override
	public int getCount() {
		// Example: 3 sub-departments and 5 staff give 8 rows, positions 0 to 2 for departments and
		// 3 to 7 for staff.
		return currDeptList.size() + currStaffList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getItemViewType(int position) {
		// Departments take the leading positions, so any position at or past the size of
		// currDeptList is a staff row.
		if (position < currDeptList.size())
			return TYPE_1;
		else
			return TYPE_2;
	}

	public void notifyData() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeptView deptView = null;
		StaffView staffView = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			switch (type) {
			case TYPE_1:
				convertView = inflater.inflate(R.layout.listview_department,
						parent, false);
				deptView = new DeptView();
				deptView.tv_name = (TextView) convertView
						.findViewById(R.id.tv_department_name);
				deptView.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_dept_icon);
				deptView.iv_arrow = (ImageView) convertView
						.findViewById(R.id.iv_department_arrow);
				deptView.rela_item = (RelativeLayout) convertView
						.findViewById(R.id.rela_dept_item);
				deptView.orga_lay = (RelativeLayout) convertView
						.findViewById(R.id.orga_lay);
				deptView.orgaLine = convertView.findViewById(R.id.orga_line);
				deptView.rela_item.getLayoutParams().height = proportion.itemH;
				deptView.iv_icon.getLayoutParams().height = proportion.face;
				deptView.iv_icon.getLayoutParams().width = proportion.face;
				convertView.setTag(deptView);
				break;
			case TYPE_2:
				convertView = inflater.inflate(R.layout.listview_staff, parent,
						false);
				staffView = new StaffView();
				staffView.iv_face = (RoundedImageView) convertView
						.findViewById(R.id.iv_staff_face);
				staffView.tv_name = (TextView) convertView
						.findViewById(R.id.tv_staff_name);
				staffView.tv_department = (TextView) convertView
						.findViewById(R.id.tv_staff_department);
				staffView.rela_item = (RelativeLayout) convertView
						.findViewById(R.id.rela_staff_item);
				staffView.groupAndNavigation = (RelativeLayout) convertView
						.findViewById(R.id.group_and_navigation);
				staffView.checkedImg = (ImageView) convertView
						.findViewById(R.id.org_check_box);
				staffView.partingLine = convertView
						.findViewById(R.id.orga_parting_line);
				staffView.iv_face.getLayoutParams().height = proportion.face;
				staffView.iv_face.getLayoutParams().width = proportion.face;
				staffView.rela_item.getLayoutParams().height = proportion.itemH;
				convertView.setTag(staffView);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				deptView = (DeptView) convertView.getTag();
				break;
			case TYPE_2:
				staffView = (StaffView) convertView.getTag();
				break;
			}
		}
		initDept(type, position, deptView, staffView);
		return convertView;
	}

	/**
	 * Binds one row of the current level; for staff rows it also picks the click behaviour from
	 * contextType and selectType and the avatar source from the image type.
	 */
	public void initDept(int type, final int position, DeptView deptView,
			StaffView staffView) {
		switch (type) {
		case TYPE_1:
			final Dept d = currDeptList.get(position);
			Log.e("current dep", d.getName());
			deptView.tv_name.setText(d.getName().toString());
			// Only the first row carries the navigation bar; each binding of position 0 builds a
			// new bar, stores it in gnb and titles it from deptLine through strLine.
			if (position == 0) {
					// Clears any bar left in a recycled row so bars do not pile up in the
					// container.
					deptView.orga_lay.removeAllViews();
					gnb = new GroupAndNavigationBar(context, proportion, 0,
							contextType, null);
					strLine(gnb);
					gnb.hideGroupLay();
					if (jumpFlag) {
						gnb.showAndHide(true);
						deptView.orgaLine.setVisibility(View.VISIBLE);
					} else {
						gnb.showAndHide(false);
						deptView.orgaLine.setVisibility(View.GONE);
					}
					deptView.orga_lay.addView(gnb);
					deptView.orga_lay.setVisibility(View.VISIBLE);
			}else {
				deptView.orga_lay.setVisibility(View.GONE);
				deptView.orgaLine.setVisibility(View.GONE);
			}
			// The listener captures gnb as it stands at bind time: the bar from the latest binding
			// of position 0, or null if there has been none.
			deptView.rela_item.setOnClickListener(new DeptOnclick(gnb, d));
			break;
		case TYPE_2:
			// Staff index is offset by the department rows; with 3 departments, position 4 reads
			// staff 1.
			final Staff staff = currStaffList.get(position - currDeptList.size());
			staffView.iv_face.setTag(position);

			// A staff row sits at position 0 only when the level has no sub-departments, so the
			// bar then goes into the first staff row.
			if (position == 0) {
				gnb = new GroupAndNavigationBar(context, proportion, 0,
						contextType, null);
				strLine(gnb);
				gnb.hideGroupLay();
				if (jumpFlag) {
					gnb.showAndHide(true);
					staffView.partingLine.setVisibility(View.VISIBLE);
					staffView.groupAndNavigation.setVisibility(View.VISIBLE);
				} else {
					staffView.partingLine.setVisibility(View.GONE);
					staffView.groupAndNavigation.setVisibility(View.GONE);
					gnb.showAndHide(false);
				}
				// As in the department branch, old children are removed before the new bar is
				// added.
				staffView.groupAndNavigation.removeAllViews();
				staffView.groupAndNavigation.addView(gnb);
			} else {
				staffView.groupAndNavigation.setVisibility(View.GONE);
				staffView.partingLine.setVisibility(View.GONE);
			}
			// Checkbox mode: the drawable follows isChecked, but isSelected forces the checked
			// drawable and removes the click listener, so a staff marked selected cannot be
			// toggled from this list.
			if (contextType == 2) {
				if (staff.isChecked()) {
					staffView.checkedImg.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.list_checkbox_a));
				} else {
					staffView.checkedImg.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.list_checkbox_n));
				}
				if (staff.isSelected()) {
					staffView.checkedImg.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.list_checkbox_a));
					staffView.rela_item.setOnClickListener(null);
				} else {
					staffView.rela_item.setOnClickListener(new CheckOnclick(
							context, staff, staffView));
				}
				// With selectType 1 the checkbox is hidden, since a tap returns the staff at once.
				if (selectType == 1) {
					staffView.checkedImg.setVisibility(View.GONE);
				} else {
					staffView.checkedImg.setVisibility(View.VISIBLE);
				}
			} else {
				// Row tap checks that the parent's tag is a StaffView. If CAMApp reports a chat as
				// open, it opens ChatActivity with this staff; otherwise it opens the profile
				// page. Both use back_type 2 and a left push animation.
				staffView.rela_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						View itemView = (View) v.getParent();
						Object tag = itemView.getTag();
						if (tag instanceof StaffView) {
							if (!CAMApp.getInstance().isChatOpened()) {
								Intent toProfileIntent = new Intent(context,
										ProfileEditingActivity.class);
								toProfileIntent.putExtra("back_type", 2);
								toProfileIntent.putExtra(
										"extra_staff_id",
										staff.getId());
								context.startActivity(toProfileIntent);
								if (context instanceof Activity) {
									((Activity) context)
											.overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
								}
							} else {
								Intent toChatIntent = new Intent(context,
										ChatActivity.class);
								toChatIntent.putExtra("back_type", 2);
								toChatIntent.putExtra("user",
										staff.getId());
								toChatIntent.putExtra("receive_type", 1);
								toChatIntent.putExtra("user_name", staff
										.getName());
								context.startActivity(toChatIntent);
								if (context instanceof Activity) {
									((Activity) context)
											.overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
								}
							}
						}
					}
				});
				// Tapping the avatar opens the profile page whatever the chat state, after a short
				// alpha animation on the face.
				staffView.iv_face.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Animation animation = AnimationUtils.loadAnimation(
								context, R.anim.grid_item_alpha_anim);
						v.startAnimation(animation);

						Intent toProfileIntent = new Intent(context,
								ProfileEditingActivity.class);
						toProfileIntent.putExtra("back_type", 2);
						toProfileIntent.putExtra("extra_staff_id",
								staff.getId());
						context.startActivity(toProfileIntent);

						if (context instanceof Activity) {
							((Activity) context)
									.overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
						}
					}
				});
				// Staff with no id and the signed-in user get no call and message menu on long
				// press.
				if (StringUtil.isEmpty(staff.getId())
						|| staff.getId().equals(
								CAMApp.getInstance().getSelfId())) {
					staffView.iv_face.setOnLongClickListener(null);
					staffView.rela_item.setOnLongClickListener(null);
				} else {
					staffView.iv_face
							.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									String phone = staff.getDefaultMobile();
									showCallAndMsgDialog(phone, staff);
									return true;
								}
							});
					staffView.rela_item
							.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									String phone = staff.getDefaultMobile();
									showCallAndMsgDialog(phone, staff);
									return true;
								}
							});
				}
			}
			staffView.tv_name.setText(staff.getName());
			// A department id missing from deptMap yields null, which leaves the department text
			// empty.
			staffView.tv_department.setText(deptMap.get(staff.getDeptid()));
			AvatarImage image = staff.getIconCustom();
			if (image != null) {
				// The avatar type picks the source; for type 1 the name is a 1-based index into
				// CAMApp.osFaceImg, so name "3" uses index 2, and a non-numeric name throws
				// NumberFormatException.
				switch (image.getType()) {
				case 0:// 无头像
					staffView.iv_face
							.setImageResource(R.drawable.chat_default_head);
					break;
				case 1:// 表情头像
					staffView.iv_face
							.setImageResource(CAMApp.osFaceImg[Integer
									.valueOf(image.getName()) - 1]);
					break;
				case 2:// 自定义头像
					setHeadImage(staffView.iv_face, image, position,
							staff.getId());
					break;
				}
			} else {
				staffView.iv_face.setImageResource(R.drawable.chat_default_head);
			}

			// Long department names are narrowed: on a 1080-pixel-wide screen, text wider than 432
			// pixels sets the view to 324 pixels.
			TextPaint paint = staffView.tv_department.getPaint();
			int textLength = (int) paint.measureText(staffView.tv_department
					.getText().toString());

			if (textLength > (int) (proportion.screenW * 0.4)) {
				staffView.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);
			}
			// Hidden staff keep their position in the count, but their row content is collapsed.
			if (staff.isHide()) {
				staffView.rela_item.setVisibility(View.GONE);
			} else {
				staffView.rela_item.setVisibility(View.VISIBLE);
			}
			break;
		}

	}

	/**
	 * Opens a sub-department: shows the bar, sets jumpFlag, makes dept current, appends it to
	 * deptLine and redraws. The bar title is rebuilt from the longer path when position 0 is bound
	 * again.
	 */
	class DeptOnclick implements OnClickListener {
		GroupAndNavigationBar gnb;
		Dept dept;

		public DeptOnclick(GroupAndNavigationBar gnb, Dept dept) {
			this.gnb = gnb;
			this.dept = dept;
		}

		@Override
		public void onClick(View v) {
			View itemView = (View) v.getParent();
			Object tag = itemView.getTag();
			if (tag instanceof DeptView) {
				if (deptLine.size() >= 1) {
					gnb.showAndHide(true);
					jumpFlag = true;
				}
				currDeptment = dept;

				currDeptList = currDeptment.getSubDept();
				currStaffList = currDeptment.getSubStaffs();
				// An empty department gets one hidden staff, added to the list returned by
				// getSubStaffs, so the list keeps a row at position 0 to hold the navigation bar.
				if (currDeptList.size() <= 0 && currStaffList.size() <= 0) {
					Staff staff = new Staff();
					staff.setId("123456");
					staff.setName("test");
					staff.setDeptid("23456");
					staff.setDelete(false);
					staff.setHide(true);
					currStaffList.add(staff);
				}
				deptLine.add(currDeptment);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Offers every ancestor of the current department, which is deptLine minus its last entry, in
	 * a dialog. With path A/B/C the items are A and B; picking B (which 1) sets the title "A/B",
	 * makes B current and trims deptLine to A, B. Picking A (which 0) also hides the bar and
	 * clears jumpFlag. With only the root in deptLine the dialog has no items.
	 */
	public void choiceLeve() {
		int size = deptLine.size();
		final String[] superArray = new String[size - 1];
		for (int i = 0; i < size - 1; i++) {
			superArray[i] = deptLine.get(i).getName();
		}

		AlertDialog.Builder selectSuper = new AlertDialog.Builder(context);

		selectSuper.setItems(superArray, new DialogInterface.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					gnb.showAndHide(false);
					jumpFlag = false;
				}
				// The title joins the names from the root up to and including the chosen item.
				String str = superArray[0];
				if (which != 0)
					for (int i = 1; i <= which; i++) {
						str = str + "/" + superArray[i];
					}
				gnb.setNavigationTitle(str);
				currDeptment = deptLine.get(which);
				currDeptList = currDeptment.getSubDept();
				currStaffList = currDeptment.getSubStaffs();
				// Removes from the end so the indices at or below which stay valid.
				for (int i = deptLine.size() - 1; i > which; i--) {
					deptLine.remove(i);
				}

				notifyDataSetChanged();
			}
		});

		AlertDialog superListDialog = selectSuper.create();
		superListDialog.setCanceledOnTouchOutside(true);
		superListDialog.show();
	}

	/**
	 * 返回上一级部门
	 */
	public void gobackPreLeve() {
		// Removes the last department; size is read before removal, so size - 2 is the new last
		// entry (with size 3, index 2 goes and index 1 becomes current). With only the root left,
		// get(-1) throws IndexOutOfBoundsException. Back at the root the bar is hidden; otherwise
		// its title is rebuilt.
		int size = deptLine.size();
		deptLine.remove(size - 1);
		currDeptment = deptLine.get(size - 2);
		currDeptList = currDeptment.getSubDept();
		currStaffList = currDeptment.getSubStaffs();
		if (deptLine.size() == 1) {
			gnb.showAndHide(false);
			jumpFlag = false;
		} else {
			strLine(gnb);
			jumpFlag = true;
		}
		
		notifyDataSetChanged();
	}

	/**
	 * Derives an upload time from the avatar name, taking the text after the first underscore up
	 * to the first dot, or to the end if there is no dot. "ab_1500.jpg" gives 1500; with no
	 * underscore indexOf returns -1, so "1500.jpg" also gives 1500. A parse failure is swallowed.
	 * An empty name, or an upload time of 0, shows a stock face from osFaceImg; otherwise the
	 * worker loads this staff's small image.
	 */
	private void setHeadImage(RoundedImageView face, AvatarImage ai,
			int position, String senderId) {
		final String name = ai.getName();
		if (!StringUtil.isEmpty(name)) {
			int index = name.indexOf(".");
			PicInfo picInfo = new PicInfo();
			picInfo.setPicName(name);
			if (index == -1) {
				try {
					long uploadTime = Long.valueOf(name.substring(
							name.indexOf("_") + 1, name.length()));
					picInfo.setUploadTime(uploadTime);
				} catch (Exception e) {
				}
			} else {
				try {
					long uploadTime = Long.valueOf(name.substring(
							name.indexOf("_") + 1, index));
					picInfo.setUploadTime(uploadTime);
				} catch (Exception e) {
				}
			}
			if (picInfo.getUploadTime() == 0) {
				face.setBackgroundResource(CAMApp.osFaceImg[17]);
			} else {
				picInfo.setStaffID(senderId);
				mImageWorker.loadImage(position, picInfo, face, null,
						"small", null, 5);
			}
		} else {
			face.setBackgroundResource(CAMApp.osFaceImg[17]);
		}
	}

	/**
	 * Holder for department rows, kept as the row's tag so recycled rows skip findViewById.
	 */
	class DeptView {
		TextView tv_name;

		ImageView iv_icon;
		ImageView iv_arrow;
		RelativeLayout rela_item;
		RelativeLayout orga_lay;
		View orgaLine;
	}

	/**
	 * Holder for staff rows, kept as the row's tag; iv_face also carries the row position as its
	 * own tag.
	 */
	class StaffView {
		RoundedImageView iv_face;
		TextView tv_name;
		TextView tv_department;
		RelativeLayout rela_item;
		RelativeLayout groupAndNavigation;
		ImageView checkedImg;
		View partingLine;
	}

	/**
	 * Handles taps on staff rows in checkbox mode; changes go both to the Staff object and to the
	 * activity's member list through addMember and removeMember.
	 */
	class CheckOnclick implements OnClickListener {
		Staff staff;
		StaffView staffView;
		SelectStaffActivity mActivity;

		public CheckOnclick(Context context, Staff staff, StaffView staffView) {
			this.staff = staff;
			this.staffView = staffView;
			mActivity = (SelectStaffActivity) context;
		}

		@Override
		public void onClick(View v) {
			// selectType 0 toggles: unchecking takes effect at once, while checking first shows a
			// confirmation dialog whenever checkedSelect returns true.
			if (selectType == 0) {
				
				if (staff.isChecked()) {
					staffView.checkedImg.setBackgroundDrawable(context
							.getResources()
							.getDrawable(R.drawable.list_checkbox_n));
					staff.setChecked(false);
					notifyDataSetChanged();
					mActivity.removeMember(staff);
				} else {
					if (mActivity.checkedSelect(staff)) {			
						final BlueDialog mDialog = new BlueDialog(mActivity);
						mDialog.setCanceledOnTouchOutside( true);
						mDialog.setTitle("提示");
						String msg = staff.getName() + message;
						mDialog.setMessage(msg);
						mDialog.setCancelable( false);
						mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
						// The button set through setNegativeButton, labelled dialog_positive, is
						// the one that confirms the check; the other button only dismisses.
						mDialog.setNegativeButton(
								R.string.dialog_positive, new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										staffView.checkedImg
												.setBackgroundDrawable(context
														.getResources()
														.getDrawable(
																R.drawable.list_checkbox_a));
										staff.setChecked(true);
										notifyDataSetChanged();
										mActivity.addMember(staff);
										mDialog.dismiss();
									}
								});
						mDialog.setPositiveButton(R.string.dialog_negative,
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										mDialog.dismiss();
									}
								});
						mDialog.showDialog();
					} else {
						staffView.checkedImg.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.list_checkbox_a));
						staff.setChecked(true);
						notifyDataSetChanged();
						mActivity.addMember(staff);
					}
				}
			} else {
				// Single pick: the staff and selectType go back to the caller in a RESULT_OK
				// intent and the activity finishes, after the same confirmation when checkedSelect
				// returns true.
				if (mActivity.checkedSelect(staff)) {
					final BlueDialog mDialog = new BlueDialog(mActivity);
					mDialog.setCanceledOnTouchOutside( true);
					mDialog.setTitle("提示");
					String msg = staff.getName() + message;
					mDialog.setMessage(msg);
					mDialog.setCancelable( false);
					mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
					mDialog.setNegativeButton(R.string.dialog_positive, new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mDialog.dismiss();
	
								Intent intent = new Intent();
								intent.putExtra("staff", staff);
								intent.putExtra("type", selectType);
								mActivity.setResult(mActivity.RESULT_OK, intent);
								mActivity.finish();
							}
						});
					mDialog.setPositiveButton(R.string.dialog_negative,
							new OnClickListener() {
	
								@Override
								public void onClick(View v) {
									mDialog.dismiss();
								}
							});
					mDialog.showDialog();
				} else {
					Intent intent = new Intent();
					intent.putExtra("staff", staff);
					intent.putExtra("type", selectType);
					mActivity.setResult(mActivity.RESULT_OK, intent);
					mActivity.finish();
				}
			}
		}
	}

	/**
	 * Joins deptLine names with "/" from the root, so Company then Sales gives "Company/Sales",
	 * and sets the result as the bar title.
	 */
	private void strLine(GroupAndNavigationBar gnb) {
		String str = "";
		for (int i = 0; i < deptLine.size(); i++) {
			Dept dept = deptLine.get(i);
			if (i == 0) {
				str = dept.getName();
			} else {
				str = str + "/" + dept.getName();
			}
		}
		gnb.setNavigationTitle(str);
	}


	/**
	 * Unchecks a member removed from outside the list and rebinds so its checkbox updates.
	 */
	public void removeMemberByBottomGrid(Staff member) {
		member.setChecked(false);
		this.notifyDataSetChanged();
	}

	/**
	 * The null check covers the time before any position-0 row has been bound.
	 */
	public void showAndHideNavigationBar(boolean show) {
		if (gnb != null)
			gnb.showAndHide(show);
	}

	public ArrayList<Staff> getCurrStaffList() {
		return currStaffList;
	}
	public void setCurrStaffList(ArrayList<Staff> currStaffList) {
		this.currStaffList = currStaffList;
	}
	
	public boolean isJumpFlag() {
		return jumpFlag;
	}

	public void setJumpFlag(boolean jumpFlag) {
		this.jumpFlag = jumpFlag;
	}

/**
 * Entries for the long-press dialog; their order matters because showCallAndMsgDialog maps
 * position 0 to a call and 1 to a message. The field initializer runs before the constructor body,
 * so the list exists when initCallMsgDialogList fills it.
 */
private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String,Object>>();
	
	private void initCallMsgDialogList() {
		HashMap<String, Object> mapCall = new HashMap<String, Object>();
		mapCall.put("pic", R.drawable.commu_call);
		mapCall.put("title", "打电话");
		HashMap<String, Object> mapMsg = new HashMap<String, Object>();
		mapMsg.put("pic", R.drawable.commu_msg);
		mapMsg.put("title", "发短信");	

		callMsgList.add(mapCall);
		callMsgList.add(mapMsg);
	}
	
	/**
	 * Does nothing when the staff has no default mobile number; otherwise a dialog titled with the
	 * staff name dismisses itself before starting the call or the message.
	 */
	private void showCallAndMsgDialog(final String phone, final Staff staff) {
		if (!StringUtil.isEmpty(phone)) {
			final BlueDialog callMsgDialog = new BlueDialog(context);
			callMsgDialog.setCanceledOnTouchOutside( true);
			callMsgDialog.setTitle(staff.getName());
			callMsgDialog.setItems(callMsgList, new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:// call
						callMsgDialog.dismiss();
						CellPhoneApplication.takeCall(context, phone);
						break;
					case 1:// send msg
						callMsgDialog.dismiss();
						CellPhoneApplication.takeMessage(context, phone);
						break;
					}
				}
			});
			callMsgDialog.showDialog();
		}
	}

}
