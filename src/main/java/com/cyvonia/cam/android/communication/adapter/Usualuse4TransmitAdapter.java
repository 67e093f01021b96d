/*
 * Binds staff rows for a picker screen, showing each person's avatar, name, optional staff code,
 * department name and a checkbox. Avatars come either from a cached file on disk or through a
 * shared ImageWorker. The scroll listener locks that worker while the list moves and unlocks it
 * for the visible range once scrolling stops. Tapping a row does one of two things, depending on
 * selectType: with 0 it toggles membership in the hosting SelectStaff4TransmitActivity; otherwise
 * it returns the chosen staff to the caller through setResult and finish, sometimes after a
 * confirmation dialog. Set selectType and message before rows are tapped, because the click
 * handlers read them.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.TransmitDialog;
import com.cyvonia.cam.android.communication.activity.SelectStaff4TransmitActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.group.view.GroupAndNavigationBar;
import com.cyvonia.cam.android.communication.util.FirstVisibleOnScroll;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.face.bean.ProjectFaces;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.photo.util.ImageLoader;
import com.cyvonia.cam.android.utils.choosemember.db.ChooseDB;
import com.cyvonia.cam.android.utils.choosemember.view.ProjectListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The context passed in must be a SelectStaff4TransmitActivity, because every row's click listener
 * casts it to that type while the row is bound.
 */
public class Usualuse4TransmitAdapter extends BaseAdapter{
	public static final String TAG = "respone ChooseStaffAdapter";
	/**
	 * Shared with the scroll listener, the section helpers and every click handler; getCount reads
	 * its size, so it must not be null once the list asks for rows.
	 */
	private ArrayList<Staff> currStaffList = null;
	/**
	 * Maps a staff member's department id to the department name shown on the row; an id missing
	 * from the map shows empty text.
	 */
	private HashMap<String, String> deptMap = null;
	private Context context; 
	private LayoutProportion proportion;
	
	/**
	 * 0 means multi-select with checkboxes that toggle. Any other value means a single pick that
	 * ends the activity, and 1 also hides the checkbox.
	 */
	private int selectType = 0;
	/**
	 * Appended directly after the staff name in the confirmation dialog shown when the activity's
	 * checkedSelect reports the staff.
	 */
	private String message;
	
	/**
	 * Holds two entries, call first and message second, each keyed by "pic" (drawable id) and
	 * "title".
	 */
	private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
	private XListView mListView;
	private ImageWorker mImageWorker;
	/**
	 * Records each staff id picked in single-pick mode through replace, keyed to the tenant given
	 * at construction.
	 */
	private ChooseDB recentlyDB;
	
	/**
	 * Optional; when set, onScroll tells it the uppercase initial of the first visible row so an
	 * index indicator can follow the list.
	 */
	private FirstVisibleOnScroll firstVisibleOnScroll;
	private GroupAndNavigationBar gnb;
	
	public Usualuse4TransmitAdapter(Context context, ArrayList<Staff> currStaffList
			, ArrayList<Dept> currDeptList, CAMApp camApp, HashMap<String, String> deptMap, XListView mListView){
		this.context = context;
		this.proportion = camApp.getProportion();
		this.deptMap = deptMap;
		// Built before the list and worker are wired, so the call and message entries exist from
		// construction on.
		recentlyDB = new ChooseDB(context, camApp.getTenant());
		initCallMsgDialogList();

		this.mListView = mListView;
		this.currStaffList = currStaffList;
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		// restore() is called only on a worker supplied by the app; a null one falls back below.
		if(mImageWorker != null){
			mImageWorker.restore();
		}
		if(mImageWorker == null){
			mImageWorker = ImageWorker.getInstance(context);
		}
		
		// Thumbnail mode, no fade and a placeholder face, applied to whichever worker was chosen,
		// shared or per-context.
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
		// Without a list view, no scroll listener is attached, so the worker is never locked or
		// unlocked from here.
		if(mListView != null){
			this.mListView = mListView;
			mListView.setOnScrollListener(onScrollListener);
		}
	}

	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}
	
	public void setMessage(String message){
		this.message = message;
	}
	
	public void setFirstVisibleOnScroll(FirstVisibleOnScroll firstVisibleOnScroll){
		this.firstVisibleOnScroll = firstVisibleOnScroll;
	}
	
	/**
	 * Image loading follows the scroll state. Touch and fling lock the worker, so rows that flash
	 * past queue nothing, and idle sets the visible range as the load limit before unlocking.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState)
            {
                // 当不滚动时  
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
			    	CAMLog.v("respone checkitem", "SCROLL_STATE_IDLE");
                	loadImage(); // 加载图片  
                    break;  
                // 滚动时  
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  
			    	CAMLog.v("respone checkitem", "SCROLL_STATE_TOUCH_SCROLL");
                	mImageWorker.lock(); // 锁定图片  
                    break;  
                // 滚动类型：fling型，用户滚动屏幕后离开屏幕，由于惯性仍然在滚动  
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  
			    	CAMLog.v("respone checkitem", "SCROLL_STATE_FLING");
                	mImageWorker.lock(); // 锁定图片  
                    break;  
                default:  
                    break;  
  
            }  
        }
  
        @Override  
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
			// Uses firstVisibleItem directly as a list index. Any failure, such as an index past
			// the end or an empty phonetic string, is caught and logged, so scrolling never throws
			// from here.
			if(firstVisibleOnScroll != null && currStaffList != null){
				try {
					Staff staff = currStaffList.get(firstVisibleItem);
					if (null != staff) {
						char first = staff.getPhonetic().charAt(0);
						// Subtracting 32 turns an ASCII lowercase letter into its uppercase form,
						// for example 'w' (119) becomes 'W' (87); this only holds when the
						// phonetic string starts with a lowercase letter.
						char strData = (char) (first - 32);
						firstVisibleOnScroll.onScroll(strData);
					}
				} catch (Throwable e) {
					CAMLog.e("respone selectstaffactivity","onscroll" + e.toString());
				}
			}
        }  
  
        public void loadImage()  
        {  
        	int startPosition =  mListView.getFirstVisiblePosition();
            int endPosition = mListView.getLastVisiblePosition();  
  
            int count = getCount();  
            // The last visible position can go past the data, for example with footer rows: with
            // 10 staff and a last visible position of 12, the end is clamped to 9.
            endPosition = endPosition >= count ? count - 1 : endPosition;  
            
			mImageWorker.setLoadLimit(startPosition, endPosition);  
			
			mImageWorker.unlock();// 加载图片  
        }

    };

	@Override
	public int getCount() {
		return currStaffList.size();
	}

	/**
	 * No item object or id is exposed; callers reach row data through getCurrStaffList instead.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StaffView staffView;
		// Inflates and sizes a row only when no recycled view is given. Recycled rows reuse the
		// StaffView holder stored in the tag and keep the face and item sizes taken from
		// LayoutProportion.
		if (convertView == null) {
			convertView =  LayoutInflater.from(context).inflate(R.layout.listview_staff, null);
			staffView = new StaffView();
			staffView.iv_face = (CircleTextImageView) convertView.findViewById(R.id.iv_staff_face);
			staffView.tv_name = (TextView)convertView.findViewById(R.id.tv_staff_name);
			staffView.tv_code = (TextView)convertView.findViewById(R.id.tv_job_number);
			staffView.tv_department = (TextView)convertView.findViewById(R.id.tv_staff_department);
			staffView.tv_letter = (TextView)convertView.findViewById(R.id.tv_staff_letter);
			staffView.rela_letter = (RelativeLayout)convertView.findViewById(R.id.rela_staff_letter);
			staffView.rela_item = (RelativeLayout)convertView.findViewById(R.id.rela_staff_item);
			staffView.checkedImg = (ImageView)convertView.findViewById(R.id.org_check_box);

			staffView.iv_face.getLayoutParams().height = proportion.face;
			staffView.iv_face.getLayoutParams().width = proportion.face;
			staffView.rela_item.getLayoutParams().height = proportion.itemH;
			convertView.setTag(staffView);
		} else {
			staffView = (StaffView) convertView.getTag();
		}
		initView(position, staffView);
		return convertView;
	}
	
	/**
	 * Rebinds every visible part of a recycled row, so each branch sets both states, visible or
	 * gone and checked or unchecked, to avoid leftovers from the previous staff member.
	 */
	public void initView(int position, StaffView staffView){
		Staff staff = currStaffList.get(position);
		// The face view is tagged with its row position, which the ImageWorker receives along with
		// the position when loading.
		staffView.iv_face.setTag(position);
		staffView.rela_letter.setVisibility(View.GONE);
		staffView.tv_name.setText(staff.getName());
		// The code line shows only when the staff has a non-empty code and the app-wide flag is
		// on.
		if(!StringUtil.isEmpty(staff.getCode()) && CAMApp.isStaffCodeEnable){
			staffView.tv_code.setVisibility(View.VISIBLE);
			staffView.tv_code.setText(
					staff.getCode());
			}else{
				staffView.tv_code.setVisibility(View.GONE);
			}

		staffView.tv_department.setText(deptMap.get(staff.getDeptid()));
		
		AvatarImage icon = staff.getIconCustom();
		String nickname = staff.getName();
		// Text avatars use the last two characters of the name, for example "abcd" becomes "cd";
		// shorter names are kept whole.
		if(nickname.length() > 2){
			nickname = nickname.substring(nickname.length() - 2);
		}
		if (icon != null) {
			// Type 0 is a text avatar on the first fill colour. Type 1 is a text avatar whose
			// colour index is the numeric icon name minus one. Type 2 is a picture loaded by
			// setHeadImage. Other types leave the face view as it was.
			switch (icon.getType()) {
			case 0:
				staffView.iv_face.setText(nickname);
				staffView.iv_face
						.setFillColorResource(CAMApp.osFaceImg[0]);
				staffView.iv_face.setImageDrawable(null);
				break;
			case 1:
				staffView.iv_face.setText(nickname);
				// The icon name must be a decimal number from 1 to the length of osFaceImg; "3",
				// for example, picks osFaceImg[2].
				staffView.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer
						.parseInt(icon.getName()) - 1]);
				staffView.iv_face.setImageDrawable(null);
				break;
			case 2:
				staffView.iv_face.setText("");
				setHeadImage(staffView.iv_face, icon, position ,staff);
				break;
			default:
				break;
			}
		} else {
			staffView.iv_face
					.setImageResource(R.drawable.chat_default_head);
		}
		
		int textWidth = (int) staffView.tv_department.getPaint().measureText(
				staffView.tv_department.getText().toString());
		// If the department text measures wider than 40% of the screen, the view is narrowed to
		// 30%. On a 1000-pixel screen, text measuring 450 pixels gets a 300-pixel view.
		if (textWidth > (int) (proportion.screenW * 0.4)) {
			ViewGroup.LayoutParams layout = staffView.tv_department.getLayoutParams();
			layout.width = (int) (proportion.screenW * 0.3);
		}
		
		if (staff.isChecked()) {
			staffView.checkedImg.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.list_checkbox_a));
		}else{
			staffView.checkedImg.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.list_checkbox_n));
		}

		// An already selected staff member always shows as checked, overriding isChecked above,
		// and gets no click listener, so the row cannot be toggled off here.
		if (staff.isSelected()) {
			staffView.checkedImg.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.list_checkbox_a));
			staffView.rela_item.setOnClickListener(null);
		} else {
			staffView.rela_item.setOnClickListener(new CheckOnclick(context, staff, staffView));
		}
		
		if(selectType == 1){
			staffView.checkedImg.setVisibility(View.GONE);
		}else{
			staffView.checkedImg.setVisibility(View.VISIBLE);
		}
		
		// Hidden staff keep their slot in the adapter; only the inner item layout is set to gone.
		if (staff.isHide()) {
			staffView.rela_item.setVisibility(View.GONE);
		}else{
			staffView.rela_item.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Picks the avatar source. A missing file id falls back to a text avatar. An upload time that
	 * is missing or 0 falls back to a stock face. Otherwise it uses the small cached file if
	 * present, and if not, asks the ImageWorker to fetch it.
	 */
	private void setHeadImage(CircleTextImageView imageView, AvatarImage icon,
			 int position ,Staff staff){
		String picName = icon.getName();
		if (!StringUtil.isEmpty(picName)) {
			int idx = picName.indexOf(".");
			PicInfo pci = new PicInfo();// 获取通讯录头像
			pci.setPicName(picName);
			if (!StringUtil.isEmpty(icon.getFileId())) {
				pci.setFileId(icon.getFileId());
			} else {
				String name = staff
						.getName();
				if (name.length() > 2) {
					name = name.substring(name.length() - 2);
				}
				// 本地头像
				imageView.setFillColorResource(R.color.header6);
				imageView.setText(name);
				imageView.setImageDrawable(null);
				return;
			}
			// The upload time is the text after the first underscore, up to the first dot or the
			// end of the name: "a_1700.jpg" gives 1700 and "a_1700" also gives 1700. A parse
			// failure is ignored, so the time stays as PicInfo held it.
			try {
				if (idx == -1) {
					long timeF = Long.valueOf(picName.substring(picName
							.indexOf("_") + 1, picName.length()));
					pci.setUploadTime(timeF);
				} else {
					long timeF = Long.valueOf(picName.substring(picName
							.indexOf("_") + 1, idx));
					pci.setUploadTime(timeF);
				}
			} catch (Exception e) {
			}
			if (pci.getUploadTime() == 0) {
				imageView.setBackgroundResource(CAMApp.osFaceImg[17]);
				return;
			} else {
				// The staff id is set before the name is built, because getCamSuffixPicName reads
				// this PicInfo to form the cached file name.
				pci.setStaffID(staff.getId());
				String file = FileUtils.getAvatarImagePathDir()
						+ "/small_" + ImageUtils.getCamSuffixPicName(pci);
				File file2 = new File(file);
				if (file2.exists()) {
					ImageLoader.getInstance().loadImage(file, imageView);
				} else {
					// The position lets the worker match the request against the load limit set
					// when scrolling went idle.
					mImageWorker.loadImage(position, pci, imageView, null,
							"small", null, 5);
				}
			}
		} else {
			imageView.setBackgroundResource(CAMApp.osFaceImg[17]);
		}
	}
	
	public ArrayList<Staff> getCurrStaffList() {
		return currStaffList;
	}
	
	public void setCurrStaffList(ArrayList<Staff> currStaffList) {
		this.currStaffList = currStaffList;
	}
	
	/**
	 * Returns the row index plus one for the first staff member whose uppercased initial equals
	 * section. It returns -1 if none matches, or as soon as any row before the match has no
	 * readable phonetic initial.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			char first;
			try {
				first = currStaffList.get(i).getPhonetic().charAt(0);
			} catch (Throwable e) {
				return -1;
			}
			if (first - 32 == section) {
				return i + 1;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the uppercased initial code of the row's phonetic string, for example 'm' becomes
	 * 77. It returns 0 when the row or its phonetic string cannot be read.
	 */
	public int getSectionForPosition(int position) {
		char first;
		try {
			first = currStaffList.get(position).getPhonetic().charAt(0);
		} catch (Throwable e) {
			return 0;
		}
		return first - 32;
	}
	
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
	
	/**
	 * Holder kept in each row view's tag so getView looks up child views once per inflated row.
	 */
	static class StaffView{
		ImageView checkedImg;
		CircleTextImageView iv_face;
		TextView tv_name;
		TextView tv_code;
		TextView tv_department;
		TextView tv_letter;
		RelativeLayout rela_letter;
		RelativeLayout rela_item;
		String name;
	}
	
	/**
	 * One listener per bound row. It keeps the staff member and holder of that binding and reads
	 * selectType and message from the adapter at click time.
	 */
	private class CheckOnclick implements View.OnClickListener{
		SelectStaff4TransmitActivity mActivity;
		Staff staff;
		StaffView staffView;
		public CheckOnclick(Context context, Staff staff, StaffView staffView){
			this.staff = staff;
			this.staffView = staffView;
			mActivity = (SelectStaff4TransmitActivity) context;
		}
		
		@Override
		public void onClick(View v) {
			// Multi-select: a checked staff member is unchecked and removed from the activity by
			// id; an unchecked one goes through limit, duplicate and same-name checks before being
			// added.
			if(selectType == 0){
				if(staff.isChecked()){
					staffView.checkedImg.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.list_checkbox_n));
					staff.setChecked(false);
					notifyDataSetChanged();
					mActivity.removeMember(staff.getId());
				}else{
					// With maxCount 5, adding is refused once addMemberList holds 6 entries (5 <=
					// 6 - 1), and allowed while it holds 5.
					if(mActivity.maxCount > 0 && mActivity.maxCount <= mActivity.addMemberList.size() - 1){
						T.show(mActivity, "最多只能选择" + mActivity.maxCount + "人");
						return;
					}
					
					// When the activity's checkedSelect reports the staff, the member is added
					// only after the user confirms in a dialog that shows the name followed by
					// message.
					if(mActivity.checkedSelect(staff)){
						final BlueDialog mDialog = new BlueDialog(mActivity);
						mDialog.setCanceledOnTouchOutside(true);
						mDialog.setTitle("提示");
						mDialog.setMessage(staff.getName() + message);
						mDialog.setCancelable(false);
						mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
						mDialog.setPositiveButtonHeigth((int)(proportion.layoutH * 0.07));
						mDialog.setNegativeButtonHeigth((int)(proportion.layoutH * 0.07));
						// The button labelled with dialog_positive confirms; the row is marked
						// checked only if the activity accepts the add, and otherwise the dialog
						// stays open.
						mDialog.setNegativeButton(R.string.dialog_positive, 
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if(mActivity.addMember(staff)){
											staffView.checkedImg
											.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
											staff.setChecked(true);
											notifyDataSetChanged();
											mDialog.dismiss();
										}
									}
								});
						mDialog.setPositiveButton(R.string.dialog_negative,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mDialog.dismiss();
									}
								});
						mDialog.showDialog();
					}else if (mActivity.isJudgeSameName && mActivity.checkedSameName(staff)) {
						final BlueDialog mDialog = new BlueDialog(mActivity);
						mDialog.setCanceledOnTouchOutside(true);
						mDialog.setTitle("提示");
						mDialog.setMessage("与已选人员姓名重复，请输入备注姓名方便区分");
						mDialog.setEditText(staff.getName());
						mDialog.setCancelable(false);
						mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
						mDialog.setPositiveButtonHeigth((int)(proportion.layoutH * 0.07));
						mDialog.setNegativeButtonHeigth((int)(proportion.layoutH * 0.07));
						mDialog.setNegativeButton(R.string.dialog_positive, 
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if(StringUtil.isEmpty(mDialog.getEditText())){
											T.showShort(CAMApp.getInstance(), "姓名为空，请修改");
											return;
										}else if(staff.getName().equals(mDialog.getEditText())){
											T.showShort(CAMApp.getInstance(), "姓名重复，请修改");
											return;
										}
										if (mActivity.addMember(staff)) {
											staffView.checkedImg
													.setBackgroundDrawable(context
															.getResources()
															.getDrawable(
																	R.drawable.list_checkbox_a));
											staff.setChecked(true);
											staff.meetnickname = mDialog.getEditText();
											notifyDataSetChanged();
											mDialog.dismiss();
										}
									}
								});
						mDialog.setPositiveButton(R.string.dialog_negative,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mDialog.dismiss();
									}
								});
						mDialog.showDialog();
					}else{
						if(mActivity.addMember(staff)){
							staffView.checkedImg.setBackgroundDrawable(context
									.getResources().getDrawable(
											R.drawable.list_checkbox_a));
							staff.setChecked(true);
							notifyDataSetChanged();
						}
					}
				}

			}else{			
					// Single pick: the input method is hidden first. The checks then run in order
					// (checkedSelect, isTransmit, isChooseProject) and the first true one decides
					// the path; every path that finishes returns the staff and type and records
					// the id in recentlyDB.
					mActivity.hideInputMethod();	
				
					if(mActivity.checkedSelect(staff)){
						final BlueDialog mDialog = new BlueDialog(mActivity);
						mDialog.setCanceledOnTouchOutside(true);
						mDialog.setTitle("提示");
						mDialog.setMessage(staff.getName() + message);
						mDialog.setCancelable(false);
						mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
						mDialog.setPositiveButtonHeigth((int)(proportion.layoutH * 0.07));
						mDialog.setNegativeButtonHeigth((int)(proportion.layoutH * 0.07));
						mDialog.setNegativeButton(R.string.dialog_positive, 
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {  
										mDialog.dismiss();
										Intent intent = new Intent();
										intent.putExtra("staff", staff);
										intent.putExtra("type", selectType);
										mActivity.setResult(mActivity.RESULT_OK, intent);
										mActivity.finish();
										recentlyDB.replace(staff.getId());
									}
								});
						mDialog.setPositiveButton(R.string.dialog_negative,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mDialog.dismiss();
									}
								});
						mDialog.showDialog();
					}else if(mActivity.isTransmit()){
						final TransmitDialog transmit = new TransmitDialog(mActivity, staff.getName());
						transmit.show();
						transmit.setClicklistener(new TransmitDialog.ClickListenerInterface() {
							@Override
							public void doConfirm() {
								Intent intent = new Intent();
								intent.putExtra("staff", staff);
								intent.putExtra("type", selectType);
								mActivity.setResult(mActivity.RESULT_OK, intent);
								mActivity.finish();
								mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
								recentlyDB.replace(staff.getId());
							}

							@Override
							public void doCancel() {
								transmit.dismiss();
							}
						});						
					}else if(mActivity.isChooseProject){
						ArrayList<ProjectFaces> listProject = CAMApp.getInstance().getProjectFaces();
						if(listProject != null){
							// With more than one project, the user picks ids in a dialog. With
							// exactly one, its id is returned without asking. With none, or a null
							// list, a toast is shown and the activity stays open.
							if(listProject.size() > 1){
								final ProjectListDialog proDialog = new ProjectListDialog(mActivity,
										staff.getName(), listProject);
								proDialog.setProDialogListener(new ProjectListDialog.ProjectDialogListener() {										
									@Override
									public void onSubmit(ArrayList<String> idList) {
										recentlyDB.replace(staff.getId());
										proDialog.dismiss();
										Intent intent = new Intent();
										intent.putExtra("staff", staff);
										intent.putExtra("type", selectType);
										intent.putExtra("projectids", idList);
										mActivity.setResult(mActivity.RESULT_OK, intent);
										mActivity.finish();
										mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
									}
								});
								proDialog.show();
							}else if(listProject.size() == 1){
								recentlyDB.replace(staff.getId());
								Intent intent = new Intent();
								intent.putExtra("staff", staff);
								intent.putExtra("type", selectType);
								ArrayList<String> idList = new ArrayList<String>();
								idList.add(listProject.get(0).projectid);
								intent.putExtra("projectids", idList);
								mActivity.setResult(mActivity.RESULT_OK, intent);
								mActivity.finish();
								mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}else{
								T.showShort(CAMApp.getInstance(), "没有查询到所管的项目");
							}
						}else{
							T.showShort(CAMApp.getInstance(), "没有查询到所管的项目");
						}
					}else{					
						// Default path, the only one that also returns the activity's itemId with
						// the staff.
						Intent intent = new Intent();
						intent.putExtra("staff", staff);
						intent.putExtra("itemid", mActivity.itemId);	
						intent.putExtra("type", selectType);
						mActivity.setResult(mActivity.RESULT_OK, intent);
						mActivity.finish();
						mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						recentlyDB.replace(staff.getId());
					}
			}
		}
		
	}

}
