/*
 * Binds a list of Staff records to rows of a staff picker, drawing alphabetical letter headers,
 * avatars, job codes and check marks, and turns row taps into actions on the hosting
 * SelectStaff4TransmitActivity. With selectType 0 (multi-select), a tap toggles the staff's
 * checked flag and adds or removes them through the activity, with dialogs for staff already
 * selected or sharing a name. With selectType 1, a tap finishes the activity with an Intent result
 * carrying the staff, sometimes after a forward-confirm or project-choice dialog. An ImageWorker
 * loads custom avatars; the scroll listener locks it while the list moves and, once scrolling
 * stops, unlocks it for the visible range and reports the stop position through CallBack.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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
import com.cyvonia.cam.android.utils.choosemember.db.ChooseDB;
import com.cyvonia.cam.android.utils.choosemember.view.ProjectListDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectStaff4TransmitAdapter extends BaseAdapter {
	public static final String TAG = "respone ChooseStaffAdapter";
	/**
	 * Rows of the adapter, held by reference, so flag changes made on these Staff objects show on
	 * the next bind; getCount dereferences it, so it must be non-null before the list draws.
	 */
	private ArrayList<Staff> currStaffList = null;;
	private HashMap<String, String> deptMap = null;
	/**
	 * Read at click time, not at bind time, so changing it also changes how rows that are already
	 * bound react to taps; a value of 1 also hides the checkbox.
	 */
	private int selectType = 0;//0,多选 1，单选
	private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String,Object>>();

	private Context context;
	private LayoutProportion proportion;
	/**
	 * Appended to the staff name in the dialog shown for an already-selected staff; if it is never
	 * set, string concatenation shows the text "null".
	 */
	private String message;
	/**
	 * Gets the staff id through replace() each time a single-select pick completes.
	 */
	private ChooseDB recentlyDB;
	/**
	 * Receives the uppercased first letter of the top visible row during scrolling.
	 */
	private FirstVisibleOnScroll firstVisibleOnScroll;
	/**
	 * When null, the idle-scroll position and offset are simply not reported.
	 */
	private CallBack mCallBack = null;
	private XListView mListView;
	private ImageWorker mImageWorker;
	
	public SelectStaff4TransmitAdapter(Context context,
			ArrayList<Staff> currStaffList,
			ArrayList<Dept> childDeptList,
			CAMApp myApplication,
			HashMap<String, String> deptMap,
			XListView listView) {
		this.context = context;
		proportion = myApplication.getProportion();
		this.deptMap = deptMap;
		recentlyDB = new ChooseDB(context, myApplication.getTenant());
		initCallMsgDialogList();
		this.mListView = listView;
		this.currStaffList = currStaffList;

		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		mImageWorker.restore();
		if (null == mImageWorker) {
			mImageWorker = ImageWorker.getInstance(context);
		}
		// Avatars load as thumbnails without fade-in, showing face18 while loading.
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
		// loadImage in the scroll listener dereferences mListView, so the listener is attached
		// only when a list view is given.
		if (listView != null) {
			this.mListView = listView;
			listView.setOnScrollListener(onScrollListener);
		}
	}
	
	public void setCallBack(CallBack callBack) {
		this.mCallBack = callBack;
	}
	
	/**
	 * 设置选择类型
	 * @param type
	 */
	public void setSelectType(int type){
		this.selectType = type;
	}
	
	/**
	 * 设置选择消息提示
	 * @param message
	 */
	public void setMessage(String message){
		this.message = message;
	}
	
	public void setFirstVisibleOnScroll(FirstVisibleOnScroll visibleOnScroll){
		this.firstVisibleOnScroll = visibleOnScroll;
	}

	@Override
	public int getCount() {
		// The row count is the staff list size, hidden staff included.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		StaffView sv = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_staff, null);
			sv = new StaffView();
			sv.iv_face = (CircleTextImageView)convertView
					.findViewById(R.id.iv_staff_face);
			sv.tv_name = (TextView) convertView
					.findViewById(R.id.tv_staff_name);
			sv.tv_job_number = (TextView)convertView.findViewById(R.id.tv_job_number);
			sv.tv_department = (TextView) convertView
					.findViewById(R.id.tv_staff_department);
			sv.tv_letter = (TextView) convertView
					.findViewById(R.id.tv_staff_letter);
			sv.rela_letter = (RelativeLayout) convertView
					.findViewById(R.id.rela_staff_letter);
			sv.rela_item = (RelativeLayout)convertView.findViewById(R.id.rela_staff_item);
			sv.checkedImg = (ImageView) convertView
					.findViewById(R.id.org_check_box);
			sv.iv_face.getLayoutParams().height = proportion.face;
			sv.iv_face.getLayoutParams().width = proportion.face;
			sv.rela_item.getLayoutParams().height = proportion.itemH;
			convertView.setTag(sv);
		} else {
			sv = (StaffView) convertView.getTag();
		}
		initView(position, sv);
		return convertView;
	}

	/**
	 * Fills one row: letter header, name, department, job code, avatar, check image, click handler
	 * and visibility.
	 */
	public void initView(int position, StaffView sv) {
		Staff staff = currStaffList.get(position);
		sv.iv_face.setTag(Integer.valueOf(position));
		// 增加字母项
		char i;
		// Subtracting 32 turns a lowercase ASCII letter into uppercase ('m' 109 -> 'M' 77). A
		// header shows when this row's letter differs from the previous row's; row 0 is compared
		// with '#'. Example: previous phonetic "li", current "ma" gives 'L' vs 'M', so an 'M'
		// header shows. Phonetics must be non-empty, or charAt throws.
		if (0 == position)
			i = '#';
		else
			i = (char) ((currStaffList.get(position - 1).getPhonetic())
					.charAt(0) - 32);
		if (i != (char) (staff.getPhonetic().charAt(0) - 32)) {
			char temp = (char) (staff.getPhonetic().charAt(0) - 32);
			// Only A to Z (65..90) becomes a letter header. A non-letter start such as '1' (49 -
			// 32 = 17) shows '#' at row 0 and no header anywhere else.
			if (temp > 64 && temp < 91) {
				sv.tv_letter.setText(String.valueOf((char) (temp)));
				sv.rela_letter.setVisibility(View.VISIBLE);
			} else {
				if (position == 0) {
					sv.tv_letter.setText(String.valueOf("#"));
					sv.rela_letter.setVisibility(View.VISIBLE);
				} else
					sv.rela_letter.setVisibility(View.GONE);
			}
		} else
			sv.rela_letter.setVisibility(View.GONE);

		sv.tv_name.setText(staff.getName());
		sv.tv_department.setText(deptMap.get(staff.getDeptid()));
		AvatarImage ai = staff.getIconCustom();
		String nickname = "";
		// The text avatar uses the last two characters of the name; a three-character name yields
		// its final two, and shorter names are used whole.
		if (staff.getName().length() > 2) {
			nickname = staff.getName().substring(staff.getName().length() - 2);
		} else {
			nickname = staff.getName();
		}
		//职员code
		if(!StringUtil.isEmpty(staff.getCode()) && CAMApp.isStaffCodeEnable){
			sv.tv_job_number.setVisibility(View.VISIBLE);
			sv.tv_job_number.setText(staff.getCode());
		}else
			sv.tv_job_number.setVisibility(View.GONE);
		// Type 1 parses the avatar name as a 1-based index, so name "3" picks osFaceImg[2]; a
		// non-numeric name throws NumberFormatException. Types outside 0 to 2 leave the recycled
		// view's avatar as it was.
		if (null != ai){
			switch (ai.getType()) {
			case 0:// 默认头像
				sv.iv_face.setFillColorResource(CAMApp.osFaceImg[0]);
				sv.iv_face.setText(nickname);
				break;
			case 1:// 系统头像
				sv.iv_face.setText(nickname);
				sv.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer.valueOf(ai
						.getName()) - 1]);
				sv.iv_face.setImageDrawable(null);
				break;
			case 2:// 自定义头像
				setHeadImage(sv.iv_face, ai, position, staff.getId());
				break;
			default:
				break;
			}
		}else
			sv.iv_face.setImageResource(R.drawable.chat_default_head);
		
		//处理部门过长问题
		int departmentLabelWidth = (int)sv.tv_department.getPaint().measureText(sv.tv_department.getText().toString());
		if(departmentLabelWidth > (int)(proportion.screenW * 0.4)){
			ViewGroup.LayoutParams params = sv.tv_department.getLayoutParams();
			params.width = (int)(proportion.screenW * 0.3);
		}
		
		if (staff.isChecked()) {
			sv.checkedImg.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.list_checkbox_a));
		} else {
			sv.checkedImg.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.list_checkbox_n));
		}

		// Staff already selected before this screen show as checked, and their row has no click
		// listener, so they cannot be toggled. Other rows get a new CheckOnclick bound to this
		// staff and holder on every bind.
		if (staff.isSelected()) {
			sv.checkedImg.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.list_checkbox_a));
			sv.rela_item.setOnClickListener(null);
		} else {
			sv.rela_item.setOnClickListener(new CheckOnclick(context, staff, sv));
		}

		if(selectType == 1)
			sv.checkedImg.setVisibility(View.GONE);
		else
			sv.checkedImg.setVisibility(View.VISIBLE);
		
		// Only the inner item layout collapses; the hidden staff still counts as a row.
		if (staff.isHide()) {
			sv.rela_item.setVisibility(View.GONE);
		} else {
			sv.rela_item.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds the staff and holder from bind time. The context is cast to the activity, so any other
	 * context type throws ClassCastException on the first bind of a selectable row.
	 */
	private class CheckOnclick implements View.OnClickListener {
		Staff staff;
		StaffView sv;
		SelectStaff4TransmitActivity mActivity;

		public CheckOnclick(Context context, Staff staff, StaffView holder) {
			this.staff = staff;
			sv = holder;
			mActivity = (SelectStaff4TransmitActivity) context;
		}

		@Override
		public void onClick(View v) {
			if(selectType == 0){//多选
				// Unchecking updates the image at once, clears the flag, refreshes the list and
				// removes the staff by id from the activity.
				if (staff.isChecked()) {
					sv.checkedImg.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.list_checkbox_n));
					staff.setChecked(false);
					notifyDataSetChanged();
					mActivity.removeMember(staff.getId());
				} else {
					
					//处理选择人员最大值
					if(mActivity.maxCount > 0 && mActivity.maxCount <= mActivity.addMemberList.size() - 1){
						T.show(mActivity, "最多只能选择"+ mActivity.maxCount +"人");
						return;
					}
					
					// The button set with setNegativeButton (labelled dialog_positive) performs
					// the add, and the one set with setPositiveButton only dismisses. If addMember
					// returns false, the row stays unchecked and the dialog stays open.
					if (mActivity.checkedSelect(staff)) {
						final BlueDialog mDialog = new BlueDialog(mActivity);
						mDialog.setCanceledOnTouchOutside(true);
						mDialog.setTitle("提示");
						mDialog.setMessage(staff.getName() + message);
						mDialog.setCancelable(false);
						mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
						mDialog.setPositiveButtonHeigth((int)(proportion.layoutH * .07));
						mDialog.setNegativeButtonHeigth((int)(proportion.layoutH * .07));
						mDialog
						.setNegativeButton(
								R.string.dialog_positive,
								new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										if(mActivity.addMember(staff)){
											sv.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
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
					}else{
						 // When name checking is on and a staff with the same name is already
						 // chosen, the dialog asks for a distinguishing name, prefilled with the
						 // real name. An empty or unchanged entry is rejected with a toast. On a
						 // successful add, the entered text is stored in meetnickname.
						 if(mActivity.isJudgeSameName){
							if(mActivity.checkedSameName(staff)){//姓名重复
								final BlueDialog mDialog = new BlueDialog(mActivity);
								mDialog.setCanceledOnTouchOutside(true);
								mDialog.setTitle("提示");
								mDialog.setMessage("与已选人员姓名重复，请输入备注姓名方便区分");
								mDialog.setEditText(staff.getName());
								mDialog.setCancelable(false);
								mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
								mDialog.setPositiveButtonHeigth((int)(proportion.layoutH * .07));
								mDialog.setNegativeButtonHeigth((int)(proportion.layoutH * .07));
								mDialog
								.setNegativeButton(
										R.string.dialog_positive,
										new View.OnClickListener() {
											
											@Override
											public void onClick(View arg0) {
												String nickName = mDialog.getEditText();
												if(StringUtil.isEmpty(nickName)){
													T.showShort(CAMApp.getInstance(), "姓名为空，请修改");
												}else if(staff.getName().equals(mDialog.getEditText())){
													T.showShort(CAMApp.getInstance(), "姓名重复，请修改");
												}else if(mActivity.addMember(staff)){
													sv.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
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
									sv.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
									staff.setChecked(true);
									notifyDataSetChanged();
								}
							}
						}else{
							// With name checking off, the staff is added directly and is checked
							// only if addMember accepts it.
							if(mActivity.addMember(staff)){
								sv.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
								staff.setChecked(true);
								notifyDataSetChanged();
							}
						}
					}
				}
			}else{
				// In single-select mode, tapping an already-selected staff asks for confirmation
				// first. The result code -1 equals Activity.RESULT_OK. finish() only schedules the
				// close, so the recentlyDB.replace call after it still runs.
				if(mActivity.checkedSelect(staff)){//点击的是已选人员
					final BlueDialog mDialog = new BlueDialog(mActivity);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.setTitle("提示");
					mDialog.setMessage(staff.getName() + message);
					mDialog.setCancelable(false);
					mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
					mDialog.setPositiveButtonHeigth((int)(proportion.layoutH * .07));
					mDialog.setNegativeButtonHeigth((int)(proportion.layoutH * .07));
					mDialog
					.setNegativeButton(
							R.string.dialog_positive,
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									mDialog.dismiss();
									Intent intent = new Intent();
									intent.putExtra("staff", staff);
									intent.putExtra("type", selectType);
									mActivity.setResult(-1,
											intent);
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
				}else{//点击的是待选人员
					// The keyboard is hidden before any dialog shows or the activity closes.
					mActivity.hideInputMethod();
					// In forward mode, a TransmitDialog must confirm before the staff is returned;
					// cancelling just dismisses it and leaves the picker open.
					if(mActivity.isTransmit()){//转发
						TransmitDialog transmit = new TransmitDialog(mActivity,staff.getName());
						transmit.show();
						transmit.setClicklistener(new TransmitDialog.ClickListenerInterface() {
							
							@Override
							public void doConfirm() {
								Intent intent = new Intent();
								intent.putExtra("staff", staff);
								intent.putExtra("type", selectType);
								mActivity.setResult(-1,
										intent);
								mActivity.finish();
								mActivity.overridePendingTransition(
										R.anim.push_right_in, R.anim.push_right_out);
								recentlyDB.replace(staff.getId());
							}
							
							@Override
							public void doCancel() {
								transmit.dismiss();
							}
						});
					}else{
						// With more than one project, a list dialog returns the chosen ids. With
						// exactly one, its id is used without a dialog. With none or a null list,
						// a toast shows and the activity stays open.
						if(mActivity.isChooseProject){//选择项目
							ArrayList<ProjectFaces> projectfaces = CAMApp.getInstance().getProjectFaces();
							if(projectfaces != null){
								if(projectfaces.size() > 1){
									final ProjectListDialog proDialog = new ProjectListDialog(mActivity,staff.getName(),projectfaces);
									proDialog.setProDialogListener(new ProjectListDialog.ProjectDialogListener() {
										
										@Override
										public void onSubmit(ArrayList<String> selectIds) {
											recentlyDB.replace(staff.getId());
											proDialog.dismiss();
											Intent intent = new Intent();
											intent.putExtra("staff", staff);
											intent.putExtra("type", selectType);
											intent.putExtra("projectids", selectIds);
											mActivity.setResult(-1,
													intent);
											mActivity.finish();
											mActivity.overridePendingTransition(
													R.anim.push_right_in, R.anim.push_right_out);
										}
									});
									proDialog.show();
								}else if(projectfaces.size() == 1){
									recentlyDB.replace(staff.getId());
									Intent intent = new Intent();
									intent.putExtra("staff", staff);
									intent.putExtra("type", selectType);
									ArrayList<String> selectIds = new ArrayList<String>();
									selectIds.add(projectfaces.get(0).projectid);
									intent.putExtra("projectids", selectIds);
									mActivity.setResult(-1,
											intent);
									mActivity.finish();
									mActivity.overridePendingTransition(
											R.anim.push_right_in, R.anim.push_right_out);
								}else{
									T.showShort(CAMApp.getInstance(), "没有查询到所管的项目");
								}
							}else{
								T.showShort(CAMApp.getInstance(), "没有查询到所管的项目");
							}
						}else{
							// The plain single-select result also carries the activity's itemId.
							Intent intent = new Intent();
							intent.putExtra("staff", staff);
							intent.putExtra("itemid", mActivity.itemId);
							intent.putExtra("type", selectType);
							mActivity.setResult(-1,
									intent);
							mActivity.finish();
							mActivity.overridePendingTransition(
									R.anim.push_right_in, R.anim.push_right_out);
							recentlyDB.replace(staff.getId());
						}
					}
				}
			}
			
		}
	}

	/**
	 * View holder stored as the row view's tag, so findViewById runs only when a row is inflated.
	 */
	static class StaffView {
		CircleTextImageView iv_face;
		TextView tv_name;
		TextView tv_job_number;
		TextView tv_department;
		ImageView checkedImg;
		RelativeLayout rela_letter;
		RelativeLayout rela_item;
		TextView tv_letter;
		String name;
	}

	public ArrayList<Staff> getCurrStaffList() {
		return currStaffList;
	}

	public void setCurrStaffList(ArrayList<Staff> currStaffList) {
		this.currStaffList = currStaffList;
	}

	/**
	 * Linear scan for the first staff whose uppercased first character equals section. It returns
	 * the index plus one, so a first 'B' staff at index 3 returns 4. No match returns -1, and so
	 * does any exception, such as a null or empty phonetic.
	 */
	public int getPositionForSection(int section) {
		char firstChar;
		for (int i = 0; i < getCount(); i++) {
			try {
				firstChar = currStaffList.get(i).getPhonetic().charAt(0);
			} catch (Throwable e) {
				return -1;
			}
			if (firstChar - 32 == section) {
				return i + 1;
			}
		}

		return -1;
	}

	/**
	 * Returns the uppercased first character's code, so "chen" gives 67; an invalid position or a
	 * missing or empty phonetic gives 0.
	 */
	public int getSectionForPosition(int position) {
		char firstChar;
		try {
			firstChar = currStaffList.get(position).getPhonetic().charAt(0);
		} catch (Throwable e) {
			return 0;
		}
		return firstChar - 32;
	}
	
	/**
	 * Draws a custom avatar. The upload time is parsed from the text between the first '_' and the
	 * first '.' (or the end, if there is no dot), so "a_123.png" gives 123. A parse failure is
	 * swallowed, leaving the PicInfo value unchanged. An upload time of 0 falls back to the
	 * default colour with the nickname, and a missing file id uses colour header6.
	 */
	private void setHeadImage(CircleTextImageView iv, AvatarImage ai,
			final int position, String staffId) {
		String picName = ai.getName();
		Staff back = currStaffList.get(position);
		String nickname = "";
		if (back.getName().length() > 2) {
			nickname = back.getName().substring(back.getName().length() - 2);
		} else {
			nickname = back.getName();
		}

		if (!StringUtil.isEmpty(picName)) {
			int flag = picName.indexOf(".");
			PicInfo pic = new PicInfo();
			pic.setPicName(picName);
			if(!StringUtil.isEmpty(ai.getFileId())){
				pic.setFileId(ai.getFileId());
				try {
					if(flag == -1)
						pic.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_") + 1,picName.length())));
					else
						pic.setUploadTime(Long.valueOf(picName.substring(
								picName.indexOf("_") + 1, flag)));
				} catch (Exception e) {
				}
				if(pic.getUploadTime() == 0) {
					iv.setFillColorResource(CAMApp.osFaceImg[0]);
					iv.setText(nickname);
					iv.setImageDrawable(null);
				} else{
					// The nickname text is cleared before the image request so it is not drawn
					// over the loaded picture.
					iv.setText("");
					pic.setStaffID(back.getId());
					// Requests the "small" image for this position; position also matters for the
					// load range set in loadImage.
					mImageWorker.loadImage(position, pic, iv,null,"small",new PhotoTransfer.DownloadPicCallBack() {
						
						@Override
						public void onPreExecute() {
						}
						
						@Override
						public void onPostExecute(int isSuccess) {
							// A result of 0 counts as success and triggers a list refresh 200 ms
							// later on the main looper, so rows are bound again after the
							// download; other results leave the row as drawn.
							if (isSuccess == 0) {
								new Handler(context.getMainLooper()).postDelayed(new Runnable() {
									
									@Override
									public void run() {
										notifyDataSetChanged();
									}
								}, 200);
							}
						}
					},5);
				}
			}else{
				iv.setFillColorResource(R.color.header6);
				iv.setText(nickname);
				iv.setImageDrawable(null);
			}
		}else{
			iv.setBackgroundColor(CAMApp.osFaceImg[0]);
			iv.setText(nickname);
			iv.setImageDrawable(null);
		}
	}

	/**
	 * Builds two entries, call and send SMS, each keyed by "pic" for the drawable id and "title"
	 * for the label.
	 */
	private void initCallMsgDialogList(){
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
	 * Calls lock on the avatar worker while the list is dragged or flung. When scrolling goes
	 * idle, it sets the visible range, calls unlock and reports the stop position.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
				CAMLog.v("respone checkitem", "SCROLL_STATE_IDLE");
				loadImage();
				if (mCallBack != null) {
					View v = mListView.getChildAt(0);
					mCallBack.onListenStopPosition(mListView
							.getFirstVisiblePosition());
					// The first visible position plus the top pixel offset of the first child view
					// pins the scroll state exactly; with no children the offset is 0.
					mCallBack.onListenStopTop(v == null ? 0 : v.getTop());
				}
			}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
				CAMLog.v("respone checkitem", "SCROLL_STATE_FLING");
				mImageWorker.lock();
			}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
				CAMLog.v("respone checkitem", "SCROLL_STATE_TOUCH_SCROLL");
				mImageWorker.lock();
			}
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Reports the uppercased first letter of the top visible row. An index beyond the
			// staff list or an empty phonetic throws inside the try and is only logged.
			if(null != firstVisibleOnScroll && null != currStaffList){
				try {
					Staff staff = currStaffList.get(firstVisibleItem);
					if(null != staff){
						char firstChar = (char)((staff.getPhonetic()).charAt(0) - 32);
						firstVisibleOnScroll.onScroll(firstChar);
					}
				} catch (Throwable e) {
					CAMLog.e("respone selectstaffactivity", "onscroll" + e.toString());
				}
			}
		}

		// Clamps the last visible position to the last data index, so with 20 rows and a reported
		// last position of 21, end becomes 19. It then sets that range and unlocks the worker so
		// the loads proceed.
		public void loadImage() {
			int start = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			mImageWorker.setLoadLimit(start, end);
			mImageWorker.unlock();
		}
	};

	/**
	 * Implemented by the host to receive the first visible position and its top offset each time
	 * scrolling stops.
	 */
	public static interface CallBack {
		public void onListenStopPosition(int position);

		public void onListenStopTop(int top);
	}
}
