/*
 * Backs a staff picker list in which each row shows a staff member's avatar, name, optional job
 * code, post text and check box, plus a letter header wherever the phonetic initial changes. Row
 * clicks go through CheckOnclick. In multi-select mode (selectType 0) it adds or removes members
 * on the hosting SelectStaffActivity; in any other mode it hands the chosen staff back through
 * setResult and finishes that activity. Avatars load through the shared ImageWorker, which the
 * scroll listener locks while the list moves and unlocks for just the visible rows once scrolling
 * stops. The staff list, each Staff's checked flag and selectType are state shared by row
 * rendering and click handling.
 */
package com.cyvonia.cam.android.utils.choosemember.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.TransmitDialog;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.FirstVisibleOnScroll;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.face.bean.ProjectFaces;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.choosemember.db.ChooseDB;
import com.cyvonia.cam.android.utils.choosemember.view.ProjectListDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class StaffListAdapter extends BaseAdapter{
	public static final String TAG = "respone ChooseStaffAdapter";
	/**
	 * Rows are drawn straight from this list by index. setCurrStaffList swaps it without calling
	 * notifyDataSetChanged, so the caller must refresh the list afterwards.
	 */
	ArrayList<Staff> currStaffList = null;  
	HashMap<String, String> deptMap = null;
	LayoutProportion proportion;
	Context context;
	/**
	 * 0 means multi-select with check boxes. 1 hides the check boxes. Any value other than 0 makes
	 * a click return a single staff member and close the activity.
	 */
	int selectType = 0;
	private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Records the id of each staff member returned in single-choice mode, through replace.
	 */
	private ChooseDB recentlyDB;
	private FirstVisibleOnScroll firstVisibleOnScroll;
	/**
	 * Appended to the staff name as the text of the confirmation dialog shown when checkedSelect
	 * reports a conflict.
	 */
	private String message;
	/**
	 * Needs a context that is a SelectStaffActivity, because CheckOnclick casts it. A null
	 * mListView leaves scroll handling unregistered, and loadImage later reads mListView.
	 */
	public StaffListAdapter(Context context, ArrayList<Staff> staffListi, ArrayList<Dept> deptList,CAMApp app,
			HashMap<String, String> deptMap,XListView mListView) {
		this.context = context;
		this.proportion = app.getProportion();
		this.deptMap = deptMap;
		this.recentlyDB = new ChooseDB(context, app.getTenant());
		initCallMsgDialogList();
		this.mListView = mListView;
		this.currStaffList = staffListi;
		this.mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		mImageWorker.restore();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(context);
		}
		// Sets thumbnail mode, no fade-in and a placeholder face on the shared worker, so these
		// settings also apply to its other users.
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
		if (mListView != null) {
			this.mListView = mListView;
			mListView.setOnScrollListener(onScrollListener);
		}
	}
	
	/**
	 * Receives the first visible position and its top offset each time scrolling settles, so a
	 * caller can restore the scroll position.
	 */
	private CallBack mCallBack = null;
	
	public void setCallBack(CallBack call) {
		mCallBack = call;
	}
	
	public void setSelectType(int type){
		this.selectType = type;
	}
	
	public void setMessage(String message){
		this.message = message;
	}
	
	public void setFirstVisibleOnScroll(FirstVisibleOnScroll first) {
		this.firstVisibleOnScroll = first;
	}

	/**
	 * Counts every entry, including those flagged hidden. Hidden rows stay in the list but
	 * collapse their item layout in initView.
	 */
	@Override
	public int getCount() {
		return currStaffList.size();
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
		StaffView view = null;
		// Uses the view-holder pattern: the child views are looked up once per inflated row, kept
		// in the tag, and reused when the row is recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_staff, null);
			view = new StaffView();
			view.iv_face = (CircleTextImageView) convertView
					.findViewById(R.id.iv_staff_face);
			view.tv_name = (TextView) convertView
					.findViewById(R.id.tv_staff_name);
			view.tv_job_number = (TextView) convertView
					.findViewById(R.id.tv_job_number);
			view.tv_department = (TextView) convertView
					.findViewById(R.id.tv_staff_department);
			view.tv_letter = (TextView) convertView
					.findViewById(R.id.tv_staff_letter);

			view.rela_letter = (RelativeLayout) convertView
					.findViewById(R.id.rela_staff_letter);
			view.rela_item = (RelativeLayout) convertView
					.findViewById(R.id.rela_staff_item);
			view.checkedImg = (ImageView) convertView.findViewById(R.id.org_check_box);

			// Sizes the avatar and the row from the app-wide LayoutProportion rather than from the
			// XML layout.
			view.iv_face.getLayoutParams().height = proportion.face;
			view.iv_face.getLayoutParams().width = proportion.face;

			view.rela_item.getLayoutParams().height = proportion.itemH;
			convertView.setTag(view);
		} else {
			view = (StaffView) convertView.getTag();
		}
		initView(position, view);

		return convertView;

	}

	/**
	 * Binds one row from currStaffList at position. It draws the letter header, name, post, job
	 * code, avatar, check state and click handler. Every branch sets visibility both ways, because
	 * recycled rows carry the state of the row they last showed.
	 */
	public void initView(int position, StaffView view) {
		Staff staff = currStaffList.get(position);
		// Subtracting 32 turns a lowercase ASCII initial into uppercase, e.g. phonetic "li" gives
		// 'l' (108) minus 32, which is 'L' (76). Row 0 compares against '#' as its previous
		// letter.
		char Cletterb = '#';
		view.iv_face.setTag(position);
		if (position == 0){
			Cletterb = '#';
		}
		else{
			Cletterb = (char) (currStaffList.get(position - 1).getPhonetic().charAt(0) - 32);
		}
		char Cletterc = (char) (staff.getPhonetic().charAt(0) - 32);
		// Example: the previous row is "li" and this row is "ma", so 'L' differs from 'M' and a
		// header "M" is shown. A non-letter initial such as '1' becomes 17, which falls outside
		// A–Z, so only row 0 shows '#' and later rows show no header.
		if (Cletterb != Cletterc) {
			if (Cletterc > 'A' - 1 && Cletterc < 'Z' + 1) {
				view.tv_letter.setText(String.valueOf(Cletterc));
				view.rela_letter.setVisibility(View.VISIBLE);
			} else {
				if (position == 0) {
					view.tv_letter.setText("#");
					view.rela_letter.setVisibility(View.VISIBLE);
				} else {
					view.rela_letter.setVisibility(View.GONE);
				}
			}

		} else {
			view.rela_letter.setVisibility(View.GONE);
		}

		view.tv_name.setText(staff.getName());
		view.tv_department.setText(staff.postShow);
		AvatarImage heads = staff.getIconCustom();
		String name = null;
		// Avatar text uses the last two characters of the name, e.g. a five-character name keeps
		// characters four and five.
		if (staff.getName().length() > 2) {
			name = staff.getName().substring(
					staff.getName().length() - 2);
		} else {
			name = staff.getName();
		}
		// The job code appears only when the staff member has one and the app-wide
		// isStaffCodeEnable flag is on.
		if(!StringUtil.isEmpty(staff.getCode()) && CAMApp.isStaffCodeEnable){
			view.tv_job_number.setVisibility(View.VISIBLE);
			view.tv_job_number.setText(staff.getCode());
		}else{
			view.tv_job_number.setVisibility(View.GONE);
		}
		// Type 0 draws the first fill color with the name text. Type 1 reads the avatar name as a
		// 1-based index into CAMApp.osFaceImg, so "3" selects entry 2. Type 2 loads a picture. Any
		// other type leaves the recycled avatar unchanged.
		if (heads != null) {
			switch (heads.getType()) {
			case 0:
				view.iv_face.setFillColorResource(CAMApp.osFaceImg[0]);
				view.iv_face.setText(name);
				break;
			case 1:
				view.iv_face.setText(name);
				view.iv_face.setFillColorResource(
						CAMApp.osFaceImg[Integer.valueOf(heads.getName()) - 1]);
				view.iv_face.setImageDrawable(null);
				break;
			case 2:
				setHeadImage(view.iv_face,heads,position,staff.getId());
				break;
			}
		} else {
			view.iv_face.setImageResource(R.drawable.chat_default_head);
		}
		// Post text measured wider than 40% of the screen narrows the field to 30%. For example,
		// on a 1080 px screen, text over 432 px gets a width of 324.
		TextPaint mTextPaint = view.tv_department.getPaint();
		int departTextWidth = (int) mTextPaint.measureText(view.tv_department
				.getText().toString());
		int maxWidth = (int) (proportion.screenW * 0.4);
		if (departTextWidth > maxWidth) {
			view.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);
		}
		// isChecked drives the box image. isSelected then forces it checked and removes the click
		// handler, so staff chosen earlier cannot be toggled here.
		if (staff.isChecked()) {
			view.checkedImg.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.list_checkbox_a));
		} else {
			view.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
		}
		if(staff.isSelected()){
			view.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
			view.rela_item.setOnClickListener(null);
		}else{
			view.rela_item.setOnClickListener(new CheckOnclick(context, staff, view));
		}
		// The box is hidden only for type 1; the row click handler stays attached either way.
		if(selectType == 1){
			view.checkedImg.setVisibility(View.GONE);
		}else{
			view.checkedImg.setVisibility(View.VISIBLE);
		}
		if(staff.isHide()){
			view.rela_item.setVisibility(View.GONE);
		}else{
			view.rela_item.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Shows either a downloaded picture or a colored circle with the last two name characters. The
	 * circle is used when there is no picture name, no file id, or no parseable upload time.
	 */
	private void setHeadImage(CircleTextImageView img, AvatarImage heads,int position,String staffId) {
		String headPicName = heads.getName();
		Staff staff = currStaffList.get(position);
		
		String nickName = null;
		if (staff.getName().length() > 2) {
			nickName = staff.getName().substring(staff.getName().length() - 2);
		} else {
			nickName = staff.getName();
		}
		if (!StringUtil.isEmpty(headPicName)) {
			// Upload time is the text after the first '_' up to the first '.', or up to the end
			// when there is no '.'. For example, "x_1700.jpg" yields 1700.
			int lastDis = headPicName.indexOf(".");

			PicInfo picinfo = new PicInfo();
			picinfo.setPicName(headPicName);
			// Without a file id nothing can be downloaded, so the header6 color with the short
			// name is shown and loading is skipped.
			if (StringUtil.isEmpty(heads.getFileId())) {
				img.setImageBitmap(null);
				img.setFillColorResource(R.color.header6);
				img.setText(nickName);
				img.setImageDrawable(null);
				return;
			}
			picinfo.setFileId(heads.getFileId());
			// A name that does not parse is ignored here, and the zero check below decides whether
			// to fall back.
			try {
				if (lastDis == -1) {
					picinfo.setUploadTime(Long.valueOf(headPicName
							.substring(headPicName.indexOf("_") + 1,
									headPicName.length())));
				} else {
					picinfo.setUploadTime(Long.valueOf(headPicName
							.substring(headPicName.indexOf("_") + 1, lastDis)));
				}
			} catch (Exception e) {
			}
			if (picinfo.getUploadTime() == 0) {
				img.setImageBitmap(null);
				img.setFillColorResource(CAMApp.osFaceImg[0]);
				img.setText(nickName);
				return;
			}
			// Clears the initials so they do not draw over the picture on a recycled row.
			img.setText("");
			picinfo.setStaffID(staff.getId());

			Bitmap userIcon = null;
			// The position is passed so the worker can match the result to its row and respect the
			// visible-range limit set in loadImage.
			mImageWorker.loadImage(position, picinfo, img, userIcon,
					"small", new PhotoTransfer.DownloadPicCallBack() {

						@Override
						public void onPreExecute() {
						}

						@Override
						public void onPostExecute(int result) {
							// 0 means the avatar was downloaded
							if (result == 0) {
								// The redraw is posted to the main looper after 200 ms, so this
								// callback may run off the UI thread, and getView then rebinds the
								// rows that have the new picture.
								Handler handler = new Handler(context
										.getMainLooper());
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										notifyDataSetChanged();
									}
								}, 200);
							}
						}

					}, 5);
		} else {
			// This branch sets a background color where the other fallbacks call
			// setFillColorResource.
			img.setImageBitmap(null);
			img.setBackgroundColor(CAMApp.osFaceImg[0]);
			img.setText(nickName);
			img.setImageDrawable(null);
		}
	}
	public ArrayList<Staff> getCurrStaffList() {
		return currStaffList;
	}

	public void setCurrStaffList(ArrayList<Staff> currStaffList) {
		this.currStaffList = currStaffList;
	}
	
	/**
	 * Click handler for one row. It holds the row's Staff and holder and acts on the hosting
	 * SelectStaffActivity, which is also the context passed to the adapter.
	 */
	private class CheckOnclick implements View.OnClickListener {
		Staff staff = null;

		StaffView spv;
		SelectStaffActivity mActivity;

		public CheckOnclick(Context context, Staff staff, StaffView spv) {
			this.staff = staff;
			this.spv = spv;
			mActivity = (SelectStaffActivity) context;
		}
		
		@Override 
		public void onClick(View v) {
			// Multi-select: clicking a checked row unchecks it, and clicking an unchecked row
			// tries to add it. In every case, the outcome goes through the activity's member lists
			// and then notifyDataSetChanged.
			if (selectType == 0) {
				if(staff.isChecked()){
					// A non-zero result means the staff member is in an active meeting. Removing
					// them then needs expel permission and a confirmation, and the id is stored on
					// the Staff before it goes to addExpelStaff.
					final long meetuserid = mActivity.checkedInAVMeeting(staff);
					if(meetuserid != 0){
						if(mActivity.isEnableExpel){
							final BlueDialog mDialog = new BlueDialog(mActivity);
							mDialog.setCanceledOnTouchOutside(true);
							mDialog.setTitle("提示");
							mDialog.setMessage(String.format("确认将%s踢出吗？", staff.getName()));
							mDialog.setCancelable(false);
							mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
							mDialog.setPositiveButtonHeigth((int) (proportion.layoutH * 0.07));
							mDialog.setNegativeButtonHeigth((int) (proportion.layoutH * 0.07));
							// In each dialog here, the button set with setNegativeButton and
							// labeled dialog_positive carries the confirm action, and the
							// setPositiveButton one only dismisses.
							mDialog.setNegativeButton(R.string.dialog_positive,new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									staff.meetuserid = meetuserid;
									mActivity.addExpelStaff(staff);
									spv.checkedImg.setBackgroundDrawable(context.getResources()
											.getDrawable(R.drawable.list_checkbox_n));
									staff.setChecked(false);
									notifyDataSetChanged();
									mActivity.removeMember(staff);
									mDialog.dismiss();
								}
							});
							mDialog.setPositiveButton(R.string.dialog_negative, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									mDialog.dismiss();
								}
							});
							mDialog.showDialog();
						}else{
							T.showShort(mActivity, "主持人才能将参会人移出会议");
						}
					}else{
						spv.checkedImg.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.list_checkbox_n));
						staff.setChecked(false);
						notifyDataSetChanged();
						mActivity.removeMember(staff);
					}
					
				}else{
					// A maxCount of 0 or less means no limit. Otherwise the add is refused with a
					// toast once maxCount is no greater than the size of addMemberList minus one.
					if(mActivity.maxCount > 0  && mActivity.maxCount <= (mActivity.addMemberList.size()-1)){
						T.show(mActivity, "最多只能选择"+mActivity.maxCount+"人");
						return;
					}
					// When checkedSelect is true, the add waits for the user to confirm a dialog
					// showing the name plus message. The box is checked only if addMember
					// succeeds.
					if (mActivity.checkedSelect(staff)) {
						final BlueDialog mDialog = new BlueDialog(mActivity);
						mDialog.setCanceledOnTouchOutside(true);
						mDialog.setTitle("提示");
						mDialog.setMessage(staff.getName()+message);
						mDialog.setCancelable(false);
						mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
						mDialog.setPositiveButtonHeigth((int) (proportion.layoutH * 0.07));
						mDialog.setNegativeButtonHeigth((int) (proportion.layoutH * 0.07));
						mDialog.setNegativeButton(R.string.dialog_positive,new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(mActivity.addMember(staff)){
									spv.checkedImg.setBackgroundDrawable(context.getResources()
											.getDrawable(R.drawable.list_checkbox_a));
									staff.setChecked(true);
									notifyDataSetChanged();
									mDialog.dismiss();
								}
							}
						});
						mDialog.setPositiveButton(R.string.dialog_negative, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mDialog.dismiss();
							}
						});
						mDialog.showDialog();
					} else {
						// With same-name checking on, a duplicate name opens an editable dialog
						// prefilled with the name.
						if(mActivity.isJudgeSameName){
							if(mActivity.checkedSameName(staff)){
								final BlueDialog mDialog = new BlueDialog(mActivity);
								mDialog.setCanceledOnTouchOutside(true);
								mDialog.setTitle("提示");
								mDialog.setMessage("与已选人员姓名重复，请输入备注姓名方便区分");
								mDialog.setEditText(staff.getName());
								mDialog.setCancelable(false);
								mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
								mDialog.setPositiveButtonHeigth((int) (proportion.layoutH * 0.07));
								mDialog.setNegativeButtonHeigth((int) (proportion.layoutH * 0.07));
								mDialog.setNegativeButton(R.string.dialog_positive,new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The edited name must be non-empty and differ from the
										// original. It is stored as meetnickname only after
										// addMember succeeds, and the dialog stays open on any
										// failure.
										if(StringUtil.isEmpty(mDialog.getEditText())){
											T.showShort(CAMApp.getInstance(), "姓名为空，请修改");
										}
										else if(staff.getName().equals(mDialog.getEditText())){
											T.showShort(CAMApp.getInstance(), "姓名重复，请修改");
										}
									else  if(mActivity.addMember(staff)){
											spv.checkedImg.setBackgroundDrawable(context.getResources()
													.getDrawable(R.drawable.list_checkbox_a));
											staff.setChecked(true);
											staff.meetnickname = mDialog.getEditText();
											notifyDataSetChanged();
											mDialog.dismiss();
									}
										
									}
								});
								mDialog.setPositiveButton(R.string.dialog_negative, new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mDialog.dismiss();
									}
								});
								mDialog.showDialog();
							}else if(mActivity.addMember(staff)){
								spv.checkedImg.setBackgroundDrawable(context.getResources()
										.getDrawable(R.drawable.list_checkbox_a));
								staff.setChecked(true);
								notifyDataSetChanged();
							}
						}else{ 
							if(mActivity.addMember(staff)){
								spv.checkedImg.setBackgroundDrawable(context.getResources()
										.getDrawable(R.drawable.list_checkbox_a));
								staff.setChecked(true);
								notifyDataSetChanged();
							}
						}
					}
				}
			} else {
				// Single-choice: the result intent carries the Staff under "staff" and the mode
				// under "type". Some paths also add "projectids" or "itemid". The id is recorded
				// in recentlyDB on every path that finishes.
				if (mActivity.checkedSelect(staff)) {
					final BlueDialog mDialog = new BlueDialog(mActivity);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.setTitle("提示");
					mDialog.setMessage(staff.getName()+message);
					mDialog.setCancelable(false);
					mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
					mDialog.setPositiveButtonHeigth((int) (proportion.layoutH * 0.07));
					mDialog.setNegativeButtonHeigth((int) (proportion.layoutH * 0.07));
					mDialog.setNegativeButton(R.string.dialog_positive,new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
							Intent intent = new Intent();
							intent.putExtra("staff", staff);
							intent.putExtra("type", selectType);
							mActivity.setResult(Activity.RESULT_OK, intent);
							mActivity.finish();
							recentlyDB.replace(staff.getId());
						}
					});
					mDialog.setPositiveButton(R.string.dialog_negative,new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
					mDialog.showDialog();
					
				} else {
					// Hides the keyboard before any dialog or finish, since a search field may
					// still hold focus.
					mActivity.hideInputMethod();
					if(mActivity.isTransmit()){
						final TransmitDialog transmit = new TransmitDialog(mActivity, staff.getName());
						transmit.show();
						transmit.setClicklistener(new TransmitDialog.ClickListenerInterface() {
							
							@Override
							public void doConfirm() {
								Intent intent = new Intent();
								intent.putExtra("staff", staff);
								intent.putExtra("type", selectType);
								mActivity.setResult(Activity.RESULT_OK, intent);
								mActivity.finish();
								mActivity.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
								recentlyDB.replace(staff.getId());
								
							}
							
							@Override
							public void doCancel() {
								transmit.dismiss();
							}
						});
					}else if(mActivity.isChooseProject){
						// With several managed projects the user picks from a dialog. With exactly
						// one, its id is sent without asking. With none, or a null list, a toast
						// is shown and the activity stays open.
						ArrayList<ProjectFaces> projects = CAMApp.getInstance().getProjectFaces();
						if(projects != null){
							if(projects.size() > 1){
								final ProjectListDialog proDialog = new ProjectListDialog(mActivity, staff.getName(), projects);
								proDialog.setProDialogListener(new ProjectListDialog.ProjectDialogListener() {
									
									@Override
									public void onSubmit(ArrayList<String> ids) {
										recentlyDB.replace(staff.getId());
										proDialog.dismiss();
										Intent intent = new Intent();
										intent.putExtra("staff", staff);
										intent.putExtra("type", selectType);
										intent.putExtra("projectids", ids);
										mActivity.setResult(Activity.RESULT_OK, intent);
										mActivity.finish();
										mActivity.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
									}
								});
								proDialog.show();
							}else if(projects.size() == 1){
								recentlyDB.replace(staff.getId());
								Intent intent = new Intent();
								intent.putExtra("staff", staff);
								intent.putExtra("type", selectType);
								ArrayList<String> ids = new ArrayList<String>();
								ids.add(projects.get(0).projectid);
								intent.putExtra("projectids", ids);
								mActivity.setResult(Activity.RESULT_OK, intent);
								mActivity.finish();
								mActivity.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
							}else {
								T.showShort(CAMApp.getInstance(), "没有查询到所管的项目");
							}
						}else 
							T.showShort(CAMApp.getInstance(), "没有查询到所管的项目");
					}else {
						// Default single choice: returns immediately with the activity's itemId
						// added to the result.
						Intent intent = new Intent();
						intent.putExtra("staff", staff);
						intent.putExtra("itemid", mActivity.itemId);
						intent.putExtra("type", selectType);
						mActivity.setResult(Activity.RESULT_OK, intent);
						mActivity.finish();
						mActivity.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
						recentlyDB.replace(staff.getId());
					}
				}
			}
		}
	}

	/**
	 * Section is an uppercase initial code as produced by the minus-32 step. It returns the first
	 * matching index plus one, and returns -1 when nothing matches or an entry has no phonetic
	 * text.
	 */
	public int getPositionForSection(int section) {
		char letter;
		for (int i = 0; i < getCount(); i++) {
			try {
				letter = currStaffList.get(i)
						.getPhonetic().charAt(0);
			} catch (Throwable e) {
				return -1;
			}
			if (letter - 32 == section) {
				// list position is shifted by one for the list header
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * Inverse lookup: the initial of the row at position minus 32, e.g. 'm' gives 77 ('M'). Any
	 * failure, such as an empty phonetic or an out-of-range position, returns 0.
	 */
	public int getSectionForPosition(int position) {
		char letter;

		try {
			letter = currStaffList.get(
					position).getPhonetic().charAt(0);
		} catch (Throwable e) {
			return 0;
		}
		return letter - 32;
	}
	/**
	 * Fills callMsgList with two entries, each mapping "pic" to a drawable id and "title" to a
	 * caption.
	 */
	private void initCallMsgDialogList() {
		HashMap<String, Object> call = new HashMap<String, Object>();
		call.put("pic", R.drawable.commu_call);
		call.put("title", "打电话");
		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("pic", R.drawable.commu_msg);
		msg.put("title", "发短信");
		callMsgList.add(call);
		callMsgList.add(msg);

	}
	
	/**
	 * Holder cached in each row view's tag, so recycled rows skip findViewById.
	 */
	static class StaffView {
		CircleTextImageView iv_face;
		TextView tv_letter;
		TextView tv_name;
		TextView tv_job_number;
		TextView tv_department;
		RelativeLayout rela_item;
		RelativeLayout rela_letter;
		String name;
		ImageView checkedImg;
	}
	
	private XListView mListView;
	private ImageWorker mImageWorker;
	/**
	 * Pauses avatar loading while the list moves and resumes it for the visible rows once
	 * scrolling settles.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// When idle, it resumes loading and reports the first visible position and the top of
			// child 0, or 0 when there is no child.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				CAMLog.v("respone checkitem", "SCROLL_STATE_IDLE");
				loadImage();
				if (mCallBack != null) {
					View v = mListView.getChildAt(0);
					mCallBack.onListenStopPosition(mListView
							.getFirstVisiblePosition());
					mCallBack.onListenStopTop(v == null ? 0 : v.getTop());
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				CAMLog.v("respone checkitem", "SCROLL_STATE_TOUCH_SCROLL");
				// Locking stops the worker from starting downloads for rows that are only passing
				// through.
				mImageWorker.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				CAMLog.v("respone checkitem", "SCROLL_STATE_FLING");
				mImageWorker.lock();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Reports the uppercase initial of the first visible row, e.g. for an index bar.
			// Errors such as an index past the list end are logged and ignored.
			if (firstVisibleOnScroll != null && currStaffList != null ){
				try {
				    Staff moment = currStaffList.get(firstVisibleItem);
					if(moment != null){
						char mFirstVisibleitem = moment.getPhonetic().charAt(0);
						mFirstVisibleitem -= 32;
						firstVisibleOnScroll.onScroll(mFirstVisibleitem);
					}
				} catch (Throwable e) {
             CAMLog.e("respone selectstaffactivity", "onscroll" + e.toString());
				}
			}
		}

		// Limits loading to the visible index range and then unlocks the worker. The end is
		// clamped to the last entry, e.g. a last visible position of 12 with 10 entries becomes 9.
		public void loadImage() {
			int startLimit = mListView.getFirstVisiblePosition();
			int endLimit = mListView.getLastVisiblePosition();
			if (endLimit >= getCount()) {
				endLimit = getCount() - 1;
			}
			mImageWorker.setLoadLimit(startLimit, endLimit);
			mImageWorker.unlock();
		}

	};
	/**
	 * Implemented by the owner to save the list's resting scroll position, fed from the idle state
	 * in onScrollStateChanged.
	 */
	public interface CallBack {
		public abstract void onListenStopPosition(int endPosition);

		public abstract void onListenStopTop(int endTop);
	}
}
