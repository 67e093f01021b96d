/*
 * Backs a drill-down organization list in which departments are shown first and staff after them,
 * all drawn from one current department at a time. Tapping a department row makes it current,
 * pushes it onto the deptLine breadcrumb, and saves the list's scroll point on the stopPos/stopTop
 * stacks. gobackPreLeve later pops both, so those three lists must be pushed and popped together.
 * Staff rows change what taps do based on contextType and CAMApp flags: selection checkboxes, the
 * profile editor, chat, or a call/message dialog on long press. Avatars are drawn as coloured
 * initials or as photos, read from a local file or loaded through the shared ImageWorker.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.group.activity.StaffListActivity;
import com.cyvonia.cam.android.communication.model.DeptSet;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CheckDeptListActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeptAdapter extends BaseAdapter {
	/**
	 * getView and getItemViewType rely on these values. Departments take TYPE_1 and fill positions
	 * 0 to currDeptList.size()-1. Staff take TYPE_2 and follow them. Reporting two view types lets
	 * the ListView hand back only a convertView of the same type, so the tag cast in getView
	 * holds.
	 */
	final int VIEW_TYPE = 2;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	/**
	 * A value of 1 turns staff rows into checkbox selection rows. Any other value gives the
	 * navigation and contact behaviour.
	 */
	private int contextType = 0;
	/**
	 * These are parallel stacks holding the scroll position and top offset saved on each step down
	 * into a department. They must stay the same length as the extra entries in deptLine.
	 */
	private ArrayList<Integer> stopPos;
	private ArrayList<Integer> stopTop;

	/**
	 * These two lists are the children of the current department, and they are what the list
	 * displays. getCount adds their sizes together.
	 */
	private ArrayList<Dept> currDeptList = null;
	private ArrayList<Staff> currStaffList = null;
	/**
	 * The breadcrumb path from the root to the current department. Its last entry is the
	 * department being shown.
	 */
	private ArrayList<Dept> deptLine = null;
	private ArrayList<Staff> StaffList = null;
	private Context context;
	private ArrayList<Dept> deptList = null;
	private Dept currDeptment;
	private HashMap<String, String> deptMap = null;
	private boolean jumpFlag = false;
	/**
	 * These hold the values last given to setStop_position and setStop_top. DeptOnclick copies
	 * them onto the stacks when it descends.
	 */
	private int stop_position;
	private int stop_top;
	private ImageWorker mImageWorker;
	private ArrayList<Staff> selectedStaffs;
	private LayoutProportion proportion;
	private Handler handler;
	private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
	private CallMsgDlgUtil dialogUtil;
	private XListView mListView = null;

	/**
	 * Returns the live breadcrumb list, not a copy. Changes the caller makes affect navigation
	 * here.
	 */
	public ArrayList<Dept> getDeptLine() {
		return deptLine;
	}
	
	public ArrayList<Staff> getSelectedStaffs() {
		return selectedStaffs;
	}

	public void setSelectedStaffs(ArrayList<Staff> selectedStaffs) {
		this.selectedStaffs = selectedStaffs;
	}

	public int getContextType() {
		return contextType;
	}

	public void setContextType(int contextType) {
		this.contextType = contextType;
	}
	
	public Dept getCurrDeptment() {
		return currDeptment;
	}

	/**
	 * Builds a new list holding the same elements, so later changes to the argument list don't
	 * alter the breadcrumb. Passing null throws.
	 */
	public void setDeptLine(ArrayList<Dept> depts){
		deptLine=new ArrayList<Dept>();
		for(int i=0;i<depts.size();i++){
			deptLine.add(depts.get(i));
		}
	}
	public void setCurrDeptList(ArrayList<Dept> currDeptList) {
		this.currDeptList = currDeptList;
		
	}
	public ArrayList<Dept> getCurrDeptList(){
		return this.currDeptList;
	}

	public void setCurrDeptment(Dept currDeptment) {
		this.currDeptment = currDeptment;
	}
	
	/**
	 * Replaces what is shown but leaves deptLine and the scroll stacks alone. Callers must call
	 * notifyDataSetChanged themselves to redraw.
	 */
	public void setCurrDeptment(Dept currDeptment, ArrayList<Dept> deptList,ArrayList<Staff> staffList) {
		this.currDeptment = currDeptment;
		this.currDeptList = deptList;
		this.currStaffList = staffList;
	}
	
	public void setStop_position(int stop) {
		this.stop_position = stop;
	}
	
	public void setStop_top(int top) {
		this.stop_top = top;
	}

	/**
	 * The first element of deptList is taken as the root, and its own sub-departments and staff
	 * are shown first. An empty or null deptList gives an empty placeholder department instead.
	 * Either way, deptLine starts with exactly one entry.
	 */
	public DeptAdapter(Context context, ArrayList<Staff> StaffList,
			ArrayList<Dept> deptList, LayoutProportion parasProportion,
			HashMap<String, String> deptMap, XListView listView,String from, Handler handler) {
		this.context = context;
		this.StaffList = StaffList;
		this.deptList = deptList;
		this.proportion = parasProportion;
		this.handler = handler;
		this.deptMap = deptMap;
		this.mListView = listView;
		stopPos = new ArrayList<Integer>();
		stopTop = new ArrayList<Integer>();

		if (deptList != null && deptList.size() > 0) {
			Dept rootDept = deptList.get(0);
			currDeptment = rootDept;
			currDeptList = rootDept.getSubDept();
			// The root's sub-departments are passed to DeptSet.sort here, before display. Lists
			// reached later by navigation are not sorted by this adapter.
			DeptSet.sort(currDeptList);
			currStaffList = rootDept.getSubStaffs();
		} else {
			currDeptment = new Dept();
			currDeptList = new ArrayList<Dept>();
			currStaffList = new ArrayList<Staff>();
		}
		deptLine = new ArrayList<Dept>();
		deptLine.add(currDeptment);
		// Reuses the app-wide avatar worker when one exists, calling restore on it, and otherwise
		// gets one from ImageWorker.getInstance. Both paths are then set to thumbnails, no
		// fade-in, and the face18 placeholder.
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		if(mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(context);
		} else {
			mImageWorker.restore();
		}
		
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
		
		dialogUtil = new CallMsgDlgUtil(context);
	}

	@Override
	public int getCount() {
		return currDeptList.size() + currStaffList.size();
	}

	/**
	 * Rows are bound by position in initDept, not through getItem, so this always returns null.
	 */
	@Override
	public Object getItem(int arg0) {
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
		return position < currDeptList.size() ? TYPE_1 : TYPE_2;
	}
	
	public void notifyData(){
		this.notifyDataSetChanged();
	}

	/**
	 * Inflates a row and caches its child views in a holder stored as the view tag, or reuses the
	 * holder from a recycled convertView. Only the holder matching the row's type is non-null, and
	 * initDept reads only that one.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view = convertView;
		StaffView smallHolder = null;
		DeptView deptHolder = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		switch (type) {
		case TYPE_1:
			if (null == convertView) {
				view = inflater.inflate(R.layout.listview_department, parent,
						false);
				deptHolder = new DeptView();
				deptHolder.iv_icon = (ImageView) view
						.findViewById(R.id.group_icon);
				deptHolder.iv_icon.setVisibility(View.GONE);

				deptHolder.tv_name = (TextView) view
						.findViewById(R.id.tv_department_name);
				deptHolder.iv_arrow = (ImageView) view
						.findViewById(R.id.iv_department_arrow);
				deptHolder.rela_item = (RelativeLayout) view
						.findViewById(R.id.rela_dept_item);
				deptHolder.orga_lay = (RelativeLayout) view
						.findViewById(R.id.orga_lay);
				deptHolder.orgaLine = (View) view.findViewById(R.id.orga_line);

				deptHolder.deptBttomLine = (View) view
						.findViewById(R.id.deptBttomLine);
				deptHolder.deptLay = (RelativeLayout) view
						.findViewById(R.id.deptLay);
				// Row heights and the avatar size come from LayoutProportion. They are set once at
				// inflation, and recycled views keep them.
				deptHolder.rela_item.getLayoutParams().height = proportion.itemH;
				deptHolder.dept_member_count = (TextView)view.findViewById(R.id.dept_member_count);
				view.setTag(deptHolder);
			} else {
				deptHolder = (DeptView) view.getTag();
			}
			break;
		case TYPE_2:
			if (null == convertView) {
				view = inflater
						.inflate(R.layout.listview_staff, parent, false);
				smallHolder = new StaffView();
				smallHolder.iv_face = (CircleTextImageView) view
						.findViewById(R.id.iv_staff_face);
				smallHolder.tv_name = (TextView) view
						.findViewById(R.id.tv_staff_name);
				smallHolder.tv_jobnumber = (TextView) view.findViewById(R.id.tv_job_number);
				smallHolder.tv_department = (TextView) view
						.findViewById(R.id.tv_staff_department);
				smallHolder.rela_item = (RelativeLayout) view
						.findViewById(R.id.rela_staff_item);
				smallHolder.checkedImg = (ImageView) view
						.findViewById(R.id.org_check_box);
				smallHolder.partingLine = (View) view
						.findViewById(R.id.orga_parting_line);
				smallHolder.lineView =  view.findViewById(R.id.lineView);
				smallHolder.iv_face.getLayoutParams().height = proportion.face;
				smallHolder.iv_face.getLayoutParams().width = proportion.face;
				smallHolder.rela_item.getLayoutParams().height = proportion.itemH;
				view.setTag(smallHolder);
			} else {
				smallHolder = (StaffView) view.getTag();
			}

			break;
		}
		initDept(type, position, deptHolder, smallHolder);
		return view;
	}
	
	/**
	 * Counts active staff across the whole subtree by recursion, counting deleted staff as none.
	 * For example, 2 active staff here plus 3 in a child department gives 5.
	 */
	private int calculateSubStaffNum(Dept dept){
		
		int num = 0;
		
		int self = dept.getSubStaffs().size();
		
		if(self > 0){
			num = num + getNoStopStaff(dept.getSubStaffs());
		}
		
		int sub = dept.getSubDept().size();
		
		if(sub > 0){
			
			for(int i = 0; i < dept.getSubDept().size(); i++){
				
				if(dept.getSubDept().get(i).getSubDept().size() >= 0 ){

					num = num + calculateSubStaffNum(dept.getSubDept().get(i));
					
				}
			
			}
			
		}
		
		return num;
	}
	
	private int getNoStopStaff(ArrayList<Staff> list){
		
		int size = 0;
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).isDelete()) {//过滤停用的人员
				size++;
			}
		}
		
		return size;
	}
	/**
	 * Adds up active staff and trainees across a department and all its descendants. For example,
	 * 2 active staff here (1 a trainee) and a child with 3 active (0 trainees) give totalStaff 5
	 * and totalInterns 1.
	 */
	private CountResult calculateSubStaffNumAndInternshipNum(Dept dept) {
	    CountResult result = new CountResult();

	    // 获取当前部门的人员和实习生数量
	    int[] counts = getStaffCounts(dept.getSubStaffs());
	    result.totalStaff += counts[0];
	    result.totalInterns += counts[1];

	    // 遍历子部门
	    for (Dept subDept : dept.getSubDept()) {
	        CountResult subResult = calculateSubStaffNumAndInternshipNum(subDept);
	        result.totalStaff += subResult.totalStaff;
	        result.totalInterns += subResult.totalInterns;
	    }

	    return result;
	}

	// 获取当前部门的人员和实习生数量
	private int[] getStaffCounts(ArrayList<Staff> staffList) {
	    int totalStaff = 0;
	    int totalInterns = 0;

	    for (Staff staff : staffList) {
	        // Trainees are counted only among staff who are not deleted. That means totalInterns
	        // can never be more than totalStaff.
	        if (!staff.isDelete()) {// 过滤停用的人员
	            totalStaff++;
	            if (staff.isTrainee) {
	                totalInterns++;
	            }
	        }
	    }

	    return new int[]{totalStaff, totalInterns};
	}

	private class CountResult {
	    int totalStaff;
	    int totalInterns;

	}
	/**
	 * Binds one row's data and listeners. Recycled views can carry state from another row, so each
	 * branch sets visibility and listeners in both its cases.
	 */
	public void initDept(int type, int position, DeptView deptHolder,
			StaffView smallHolder) {
		switch (type) {
		case TYPE_1:
			Dept tempDept = (Dept) currDeptList.get(position);
			CountResult result =calculateSubStaffNumAndInternshipNum(tempDept);
			// A department with no active staff anywhere below it is collapsed by hiding its row
			// parts. The row still takes a position, but it shows nothing and can't be tapped.
			if(result.totalStaff==0){
				deptHolder.deptLay.setVisibility(View.GONE);
				deptHolder.rela_item.setVisibility(View.GONE);
				deptHolder.deptBttomLine.setVisibility(View.GONE);
			}else{
				// The count shows the total first. When there are trainees, it adds a note with
				// their number: totalStaff 5 with 1 trainee shows 5 followed by that note, while 0
				// trainees shows just 5.
				if (result.totalInterns > 0) {
				    int pepCount = result.totalStaff;
				    int interCount = result.totalInterns;
				    String pep = pepCount + "";
				    String intershipStr = "（其中实习生" + interCount + "人）";
					deptHolder.dept_member_count.setText(pep+intershipStr);
				} else {
					int pepCount = result.totalStaff;
					String pep = pepCount + "";
					deptHolder.dept_member_count.setText(pep);
				}
				
				deptHolder.deptLay.setVisibility(View.VISIBLE);
				deptHolder.rela_item.setVisibility(View.VISIBLE);
				deptHolder.deptBttomLine.setVisibility(View.VISIBLE);
				
				deptHolder.tv_name.setText(tempDept.getName());
				deptHolder.rela_item.setOnClickListener(new DeptOnclick(
						tempDept));
			}
			
			break;
		case TYPE_2:
			// Staff positions follow the departments. With 3 departments, position 5 maps to
			// currStaffList index 2.
			final Staff staff = (Staff) currStaffList.get(position
					- currDeptList.size());
			if (staff == null) {
				smallHolder.rela_item.setVisibility(View.GONE);
				// This break leaves the whole switch, so a null staff row skips the name, avatar
				// and job-number binding below.
				break;
			} else {
				smallHolder.iv_face.setTag(position);
				// In selection mode, a staff member already in isSelected state is drawn checked
				// and its click listener is removed, so it can't be unticked. Other staff get a
				// CheckOnclick toggle.
				if (contextType == 1) {
					smallHolder.checkedImg.setVisibility(View.VISIBLE);
					//判断是否被选择
					if(staff.isChecked()) {
						smallHolder.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
					}else {
						smallHolder.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
					}
					if(staff.isSelected()) {
						smallHolder.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
						smallHolder.rela_item.setOnClickListener(null);
					}else {
						smallHolder.rela_item.setOnClickListener(new CheckOnclick(context, staff, smallHolder));
					}
				} else {
					// Tapping yourself, or anyone while the phonebook flag is on, opens the
					// profile editor with the staff id and the age and phone visibility flags. The
					// row and the avatar get matching listeners.
					if(staff.getId().equals(CAMApp.selfId) || CAMApp.isPhonebookOpen) {//点击自己或通讯录开启时进入个人信息编辑
						smallHolder.rela_item
							.setOnClickListener(new View.OnClickListener() {
	
								@Override
								public void onClick(View v) {
									// The listener acts only when the tapped view's parent carries
									// a StaffView tag, meaning it is a staff row.
									if (((View) v.getParent()).getTag() instanceof StaffView) {
										Intent profileIntent = new Intent(
												context,
												ProfileEditingActivity.class);
	
										// 进入个人信息编辑页面
										
										if(context instanceof CheckDeptListActivity) {
											// back_type is 1001 when the host is
											// CheckDeptListActivity, and 2 for any other host.
											profileIntent.putExtra("back_type", 1001);
										}else {
											profileIntent.putExtra("back_type", 2);
										}
										
										profileIntent.putExtra("extra_staff_id",
												staff.getId());
										profileIntent.putExtra("is_show_age", staff.isShowAge());
										profileIntent.putExtra("is_show_phone", staff.isShowTelephone());
										context.startActivity(profileIntent);
										
										if(context instanceof Activity) {
											((Activity)context).overridePendingTransition(R.anim.push_left_in,
													R.anim.push_left_out);
										}
									}
	
								}
	
							});
						
						smallHolder.iv_face
							.setOnClickListener(new View.OnClickListener() {
	
								@Override
								public void onClick(View v) {
										v.startAnimation(AnimationUtils
	                                            .loadAnimation(context, R.anim.grid_item_alpha_anim));
										Intent profileIntent = new Intent(
												context,
												ProfileEditingActivity.class);
	
										// 进入个人信息编辑页面
										
										if(context instanceof CheckDeptListActivity) {
											profileIntent.putExtra("back_type", 1001);
										}else {
											profileIntent.putExtra("back_type", 2);
										}
										profileIntent.putExtra("extra_staff_id",
												staff.getId());
										profileIntent.putExtra("is_show_age", staff.isShowAge());
										profileIntent.putExtra("is_show_phone", staff.isShowTelephone());
										context.startActivity(profileIntent);
										
										if(context instanceof Activity) {
											((Activity)context).overridePendingTransition(R.anim.push_left_in,
													R.anim.push_left_out);
										}
	
								}
	
							});
					}else if(CAMApp.isChatOpen){//聊天开启时进入聊天
						smallHolder.rela_item
						.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									ChatActivity.class);
							intent.putExtra("user", staff.getId());
							intent.putExtra("receive_type",
									1);
							intent.putExtra("user_name", GetUserUtil.getStaffName(
									CAMApp.getInstance().getTenant(), staff.getId()));
							if(context instanceof Activity){
								((Activity) context)
								.startActivityForResult(intent,
										3);
								((Activity)context).overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						}

					});
					smallHolder.iv_face.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									ChatActivity.class);
							intent.putExtra("user", staff.getId());
							intent.putExtra("receive_type",
									1);
							intent.putExtra("user_name", GetUserUtil.getStaffName(
									CAMApp.getInstance().getTenant(), staff.getId()));
							if (context instanceof Activity) {
								((Activity) context)
										.startActivityForResult(intent,
												3);
								((Activity)context).overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}

						}

					});
					}else{
						// Neither mode applies, so the listeners are cleared, and a recycled view
						// keeps no handler from an earlier row.
						smallHolder.rela_item.setOnClickListener(null);	
						smallHolder.iv_face.setOnClickListener(null);
					}
					
					// Long press is wired only for other staff members with a non-empty id, and
					// only while the phonebook flag is on. Every other case clears the long-press
					// listeners.
					if(!StringUtil.isEmpty(staff.getId())&& !staff.getId().equals(CAMApp.getInstance().getSelfId())) {
						if(CAMApp.isPhonebookOpen) {
							smallHolder.iv_face.setOnLongClickListener(new View.OnLongClickListener() {
								public boolean onLongClick(View v){
									// When JudgePrivacyValue.isContainId returns 1 and isShowTel
									// is set, a notice naming the staff member is shown instead of
									// the dialog. In every other case, the call/message dialog
									// opens with the default mobile number.
									if(JudgePrivacyValue.isContainId(staff.getId())==1){
										if(CAMApp.getInstance().isShowTel){
											String name = staff.getName()+"手机号已设置隐私保护";
											T.showShort(context, name);
										}else{
											String tel = staff.getDefaultMobile();
											dialogUtil.showCallAndMsgDialog(tel, staff);
										}
									}else{
										String tel = staff.getDefaultMobile();
										dialogUtil.showCallAndMsgDialog(tel, staff);
					    			}
									return true;
								}
							});
							smallHolder.rela_item.setOnLongClickListener(new View.OnLongClickListener() {
								public boolean onLongClick(View v){
									if(JudgePrivacyValue.isContainId(staff.getId())==1){
										if(CAMApp.getInstance().isShowTel){
											String name = staff.getName()+"手机号已设置隐私保护";
											Toast.makeText(context, name, Toast.LENGTH_LONG).show();
										}else{
											String tel = staff.getDefaultMobile();
											dialogUtil.showCallAndMsgDialog(tel, staff);
										}
									}else{
										String tel = staff.getDefaultMobile();
										dialogUtil.showCallAndMsgDialog(tel, staff);
					    			}
									return true;
								}
							});
						}else{
							smallHolder.iv_face.setOnLongClickListener(null);
							smallHolder.rela_item.setOnLongClickListener(null);
						}
					}else {
						smallHolder.iv_face.setOnLongClickListener(null);
						smallHolder.rela_item.setOnLongClickListener(null);
					}
				}

			}
			smallHolder.tv_name.setText(staff.getName());
			smallHolder.tv_department.setText(staff.postShow);
			AvatarImage avatarImage = staff.getIconCustom();
			String name = "";
			// Initials are the last two characters of the name: a name "ABCD" gives "CD", and a
			// name of two or fewer characters is used whole.
			if(staff.getName().length() > 2){
				name = staff.getName().substring(staff.getName().length() - 2);
			}else {
				name = staff.getName();
			}
			//如果有工号则显示
			if (!StringUtil.isEmpty(staff.getCode()) && CAMApp.isStaffCodeEnable ) {
				smallHolder.tv_jobnumber.setVisibility(View.VISIBLE);
				smallHolder.tv_jobnumber.setText(staff.getCode());
			} else {
				smallHolder.tv_jobnumber.setVisibility(View.GONE);
			}
			
			smallHolder.iv_face.setTag(position);
			// With no avatar, the default head is used. Type 0 uses the first fill colour with
			// initials. Type 1 reads its palette index from the avatar name minus one, so name "3"
			// picks osFaceImg[2]. Type 2 loads a photo.
			if(avatarImage == null){
				smallHolder.iv_face.setImageResource(R.drawable.chat_default_head);
			}else {
				switch (avatarImage.getType()) {
				case 0:
					smallHolder.iv_face.setFillColorResource(CAMApp.osFaceImg[0]);
					smallHolder.iv_face.setText(name);
					break;
				case 1:
					smallHolder.iv_face.setText(name);
					smallHolder.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer.valueOf(avatarImage.getName())-1]);
					smallHolder.iv_face.setImageDrawable(null);
					
					break;
				case 2:
					setHeadImage(smallHolder.iv_face,avatarImage,position, staff.getId());
					
					break;
				default:
					break;
				}
			}
			
			// When the department text is measured wider than 40% of the screen, its width is
			// capped at 30%. On a screen 1080 wide, text over 432 pixels gets a width of 324.
			int sellParamLength = (int)smallHolder.tv_department.getPaint().measureText(smallHolder.tv_department.getText().toString());
			if (sellParamLength > (int)(this.proportion.screenW*0.4)) {
				smallHolder.tv_department.getLayoutParams().width = (int)(this.proportion.screenW*0.3);
			}
			smallHolder.lineView.setVisibility(View.VISIBLE);
			// Hidden staff keep their position but are collapsed to nothing. The else branch
			// restores visibility when the view is recycled for a different row.
			if(staff.isHide()) {
				smallHolder.rela_item.setVisibility(View.GONE);
			}else {
				smallHolder.rela_item.setVisibility(View.VISIBLE);
			}
			break;
		}

	}

	class DeptView {
		RelativeLayout orga_lay;
		RelativeLayout rela_item;
		RelativeLayout deptLay;
		ImageView iv_icon;
		ImageView iv_arrow;
		TextView tv_name;
		TextView dept_member_count;
		View orgaLine;
		View deptBttomLine;
	}

	class StaffView {
		RelativeLayout rela_item;
		CircleTextImageView iv_face;
		TextView tv_name;
		TextView tv_department;
		ImageView checkedImg;
		RelativeLayout groupAndNavigation;
		View partingLine;
		View lineView;
		TextView tv_jobnumber;
	}

	/**
	 * Steps back one level and needs at least two entries in deptLine. It drops the last entry,
	 * shows the new last one's children, and then restores the scroll position saved when that
	 * level was left.
	 */
	public void gobackPreLeve() {
		int count = deptLine.size();
		deptLine.remove(count - 1);
		currDeptment = deptLine.get(count - 2);
		currDeptList = currDeptment.getSubDept();
		currStaffList = currDeptment.getSubStaffs();
		this.notifyDataSetChanged();
		moveToLastPosition();
	}

	/**
	 * Builds the lists by scanning the flat deptList and StaffList, matching on superId and
	 * deptid, rather than reading the department's own child lists. It changes neither deptLine
	 * nor the scroll stacks.
	 */
	public void goToLevel(Dept dept) {
		this.currDeptment = dept;
		currDeptList = (ArrayList<Dept>) getCurrDepts(currDeptment);
		currStaffList = (ArrayList<Staff>) getCurrStaffs(currDeptment);
		this.notifyDataSetChanged();
	}

	private List<Staff> getCurrStaffs(Dept dept) {
		List<Staff> staffs = new ArrayList<Staff>();
		for (int i = 0; i < StaffList.size(); i++) {
			if (StaffList.get(i).getDeptid().equals(dept.getId())) {
				staffs.add(StaffList.get(i));
			}
		}
		return staffs;
	}

	/**
	 * Descends into the tapped department. It first sends the handler a message with what 257,
	 * arg1 set to the breadcrumb length before the push, and obj set to the department. It then
	 * swaps the lists in, pushes onto deptLine and both scroll stacks, and scrolls to the top.
	 */
	class DeptOnclick implements View.OnClickListener {
		Dept dept;

		public DeptOnclick(Dept dept) {
			this.dept = dept;
		}

		@Override
		public void onClick(View v) {
			if (((View) v.getParent()).getTag() instanceof DeptView) {
				currDeptment = dept;
				Message msg = Message.obtain();
				msg.what = 257;
				msg.arg1 = deptLine.size();
				msg.obj = currDeptment;
				handler.sendMessage(msg);
				currDeptList = currDeptment.getSubDept();
				currStaffList = currDeptment.getSubStaffs();
				deptLine.add(currDeptment);
				stopPos.add(stop_position);
				stopTop.add(stop_top);
				CAMLog.i("position", " on click stopPos=" + stop_position);
				CAMLog.i("position", "on click size=" + stopPos.size());
				notifyDataSetChanged();
				if(mListView != null) {
					mListView.setSelectionFromTop(0, 0);
				}
			}
		}

	}

	/**
	 * For each department in list, removes the first breadcrumb entry with the same id. It then
	 * removes the first entry whose id is "mygroup_code", if there is one.
	 */
	public void removeTopDept(List<Dept> list) {
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < deptLine.size(); j++) {
				if (list.get(i).getId().equals(deptLine.get(j).getId())) {
					deptLine.remove(j);
					break;
				}
			}
		}
		for (int h = 0; h < deptLine.size(); h++) {
			if ("mygroup_code".equals(deptLine.get(h).getId())) {
				deptLine.remove(h);
				break;
			}
		}
	}

	/**
	 * Clears the check flag and redraws, so the row's checkbox is shown empty on the next bind.
	 */
	public void removeMemberByBottomGrid(Staff staff) {
		staff.setChecked(false);
		this.notifyDataSetChanged();
	}
	
	public void clearTop(){
		deptLine.clear();
	}

	/**
	 * Collects departments from the flat deptList whose superId equals the given department's id,
	 * skipping any whose id is "123456".
	 */
	private List<Dept> getCurrDepts(Dept dept) {
		List<Dept> depts = new ArrayList<Dept>();
		for (int i = 0; i < deptList.size(); i++) {
			if (!deptList.get(i).getId().equals("123456")
					&& deptList.get(i).getSuperId().equals(dept.getId())) {
				depts.add(deptList.get(i));
			}
		}
		return depts;
	}

	/**
	 * Draws a photo avatar. The upload time is read from the digits after the first "_" up to the
	 * first "." or the end of the name, so "a_12345.png" gives 12345. If the name is empty, or no
	 * upload time results, initials are drawn instead.
	 */
	private void setHeadImage(CircleTextImageView imageView, AvatarImage avatarImage, final int position,String id) {

		String fileName = avatarImage.getName();
		final Staff staff = (Staff) currStaffList.get(position- currDeptList.size());
		
		String name = "";
		if(staff.getName().length() > 2){
			name = staff.getName().substring(staff.getName().length() - 2);
		}else {
			name = staff.getName();
		}
		
		if(StringUtil.isEmpty(fileName)){
			imageView.setBackgroundColor(CAMApp.osFaceImg[0]);
			imageView.setText(name);
			imageView.setImageDrawable(null);
			return;
		}
		
		PicInfo pic = null;
		int index = fileName.indexOf(".");
		pic = new PicInfo();
		pic.setPicName(fileName);
		if (!StringUtil.isEmpty(avatarImage.getFileId())) {
			pic.setFileId(avatarImage.getFileId());
		}else {
			imageView.setFillColorResource(R.color.header6);
			imageView.setText(name);
			imageView.setImageDrawable(null);
		}
		try {
			if (index == -1) { // 老id没有.
				pic.setUploadTime(Long.parseLong(fileName.substring(
						fileName.indexOf("_") + 1, fileName.length())));
			} else {
				pic.setUploadTime(Long.parseLong(fileName.substring(
						fileName.indexOf("_") + 1, index)));
			}
		} catch (Exception e) {
		}
		
		if (pic.getUploadTime() == 0){ //picname格式错误，上传时间为空
			imageView.setFillColorResource(CAMApp.osFaceImg[0]);
			imageView.setText(name);
			imageView.setImageDrawable(null);
		}
		else {
			imageView.setText("");
			pic.setStaffID(id);
			String path = FileUtils.getAvatarImagePathDir() + "/small_"
	                + ImageUtils.getCamSuffixPicName(pic);
			// A cached small copy on disk is loaded straight through ImageLoader. Only when it is
			// missing is the download handed to mImageWorker.
			File file = new File(path);
			//如果存在则直接获取本地路径，不在走worker
			if(file.exists()) {
				ImageLoader.getInstance().loadImage(path, imageView);
			}else{
				mImageWorker.loadImage(position, pic, imageView, null, "small", new PhotoTransfer.DownloadPicCallBack() {
					
					@Override
					public void onPreExecute() {
					}
					@Override
					public void onPostExecute(int result) {
						// A result of 0 schedules a redraw 200 ms later on the main looper, so the
						// row is bound again after the download finishes.
						if(result == 0){
							new Handler(context.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									notifyDataSetChanged();
								}
							}, 200);
						}
					}
				}, 5);
			}
						
		}

	}
	
	/**
	 * Posts the restore rather than doing it at once, so it runs after the current message, once
	 * the data-change call has been handled. It then pops one entry from each stack and needs both
	 * to be non-empty and mListView to be set.
	 */
	private  void moveToLastPosition() {
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
					mListView.setSelectionFromTop(stopPos.get(stopPos.size() - 1), stopTop.get(stopTop.size() - 1));
					
					stopPos.remove(stopPos.size() - 1);
					
					stopTop.remove(stopTop.size() - 1);

					for (int i = 0; i < stopPos.size(); i++) {
						
						CAMLog.i("position", "i=" + i + " stopPos=" + stopPos.get(i));
					}
			}
		}, 0);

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
	 * Toggles a staff member in selection mode. It updates the checkbox image at once, flips the
	 * checked flag, redraws, and reports the change to the host through addMember or removeMember.
	 * The context must be a StaffListActivity, because the constructor casts it.
	 */
	class CheckOnclick implements View.OnClickListener {
		StaffView staffView;
		Staff staff;
		StaffListActivity mActivity;
		
		public CheckOnclick(Context mContext, Staff staff, StaffView staffView) {
			this.staff = staff;
			this.staffView = staffView;
			mActivity = (StaffListActivity)mContext;
		}

		@Override
		public void onClick(View v) {
			if(staff.isChecked()) {
				staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
				staff.setChecked(false);
				DeptAdapter.this.notifyDataSetChanged();
				mActivity.removeMember(staff);
			}else {
				staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
				staff.setChecked(true);
				DeptAdapter.this.notifyDataSetChanged();
				mActivity.addMember(staff);
			}
		}
	}

}
