/*
 * Backs a staff-picker list: each row shows a staff member's name, optional code, department name
 * looked up by department id, avatar and check box. Clicks are handled against the hosting
 * SelectStaffActivity. In multi-select mode (selectType 0) a click adds or removes the member
 * there and redraws the row. In any other mode it returns the chosen staff through an activity
 * result and records the id in ChooseDB. Avatars load through a shared ImageWorker, which the
 * scroll listener locks while the list moves and unlocks for the visible range once scrolling
 * stops.
 */
package com.cyvonia.cam.android.utils.choosemember.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.TransmitDialog;
import com.cyvonia.cam.android.communication.TransmitDialog.ClickListenerInterface;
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
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer.DownloadPicCallBack;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.choosemember.db.ChooseDB;
import com.cyvonia.cam.android.utils.choosemember.view.ProjectListDialog;
import com.cyvonia.cam.android.utils.choosemember.view.ProjectListDialog.ProjectDialogListener;

import java.util.ArrayList;
import java.util.HashMap;

public class UsualuseListAdapter extends BaseAdapter {
	public static final String TAG = "respone ChooseStaffAdapter";
	private Context context;

	private ArrayList<Staff> currStaffList = null;
	/**
	 * Department id to display name, read in initView to fill the department column; a missing id
	 * yields null text.
	 */
	private HashMap<String, String> deptMap = null;
	private LayoutProportion proportion;
	private GroupAndNavigationBar gnb;
	// 0 表示多选，其他值表示选中后直接返回结果
	private int selectType = 0;
	private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
	private String message;
	/**
	 * Records the id of each staff member returned in single-select mode, always through
	 * replace(staff.getId()).
	 */
	private ChooseDB recentlyDB;
	/**
	 * List this adapter drives; loadImage reads its visible range, so it must be non-null whenever
	 * the scroll listener fires.
	 */
	private XListView mListView;
	private ImageWorker mImageWorker;

	/**
	 * 标记第一个List元素的Asc码值，用于字符跳转的判断
	 */
	private FirstVisibleOnScroll firstVisibleOnScroll;

	/**
	 * The ChooseDB is opened for the app's current tenant. The image worker is configured for
	 * small thumbnails without fade-in, with a placeholder while loading. The scroll listener is
	 * attached only when a list is passed, so without one images are never throttled by scrolling.
	 */
	public UsualuseListAdapter(Context context,
			ArrayList<Staff> currStaffList, ArrayList<Dept> depts,
			CAMApp app, HashMap<String, String> deptMap, XListView mListView) {
		this.context = context;
		this.proportion = app.getProportion();
		this.deptMap = deptMap;
		recentlyDB = new ChooseDB(context, app.getTenant());
		initCallMsgDialogList();
		this.mListView = mListView;

		// The list is held by reference, so later changes made by the caller show up on the next
		// getCount/getView without copying.
		this.currStaffList = currStaffList;

		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		mImageWorker.restore();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(context);
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);

		if (mListView != null) {
			this.mListView = mListView;
			mListView.setOnScrollListener(onScrollListener);
		}
	}

	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setFirstVisibleOnScroll(
			FirstVisibleOnScroll firstVisibleOnScroll) {
		this.firstVisibleOnScroll = firstVisibleOnScroll;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Requires currStaffList to be non-null; the constructor and setCurrStaffList store it as
	 * given.
	 */
	@Override
	public int getCount() {
		return currStaffList.size();
	}

	/**
	 * Uses the view-holder pattern: a StaffView is built once per inflated row and stored as the
	 * tag. Recycled rows skip findViewById and only rebind data in initView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StaffView view = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_staff, null);
			view = new StaffView();
			view.iv_face = (CircleTextImageView) convertView
					.findViewById(R.id.iv_staff_face);
			view.tv_name = (TextView) convertView
					.findViewById(R.id.tv_staff_name);
			view.tv_code = (TextView) convertView
					.findViewById(R.id.tv_job_number);
			view.tv_department = (TextView) convertView
					.findViewById(R.id.tv_staff_department);
			view.tv_letter = (TextView) convertView
					.findViewById(R.id.tv_staff_letter);
			view.rela_letter = (RelativeLayout) convertView
					.findViewById(R.id.rela_staff_letter);
			view.rela_item = (RelativeLayout) convertView
					.findViewById(R.id.rela_staff_item);
			view.checkedImg = (ImageView) convertView
					.findViewById(R.id.org_check_box);

			// Sizes are applied only on inflation, because a recycled row keeps the layout params
			// it was given here.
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
	 * Rebinds every row property on each call, because a recycled row still carries the previous
	 * staff member's state. Visibility, check image, click listener and avatar are all reset
	 * rather than set only in one branch.
	 */
	public void initView(final int position, StaffView view) {
		final Staff staff = currStaffList.get(position);
		view.iv_face.setTag(position);
		// The letter header is always hidden in this list, so no section letters are drawn even
		// though section lookups exist below.
		view.rela_letter.setVisibility(View.GONE);
		view.tv_name.setText(staff.getName());
		if (!StringUtil.isEmpty(staff.getCode()) && CAMApp.isStaffCodeEnable) {
			view.tv_code.setVisibility(View.VISIBLE);
			view.tv_code.setText(staff.getCode());
		} else {
			view.tv_code.setVisibility(View.GONE);
		}
		view.tv_department.setText(deptMap.get(staff.getDeptid()));
		AvatarImage icon = staff.getIconCustom();
		// Avatar text is the last two characters of the name, e.g. a four-character name "ABCD"
		// shows "CD"; names of one or two characters are used whole.
		String headName = staff.getName();
		if (headName.length() > 2) {
			headName = headName.substring(headName.length() - 2);
		}
		if (icon != null) {
			// Type 0 uses the first fill colour. Type 1 treats the icon name as a 1-based colour
			// index, e.g. name "3" picks osFaceImg[2]. Type 2 loads a picture file. Other types
			// leave the avatar view untouched.
			switch (icon.getType()) {
			case 0:
				view.iv_face.setText(headName);
				view.iv_face.setFillColorResource(CAMApp.osFaceImg[0]);
				view.iv_face.setImageDrawable(null);
				break;
			case 1:
				view.iv_face.setText(headName);
				view.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer
						.parseInt(icon.getName()) - 1]);
				view.iv_face.setImageDrawable(null);
				break;
			case 2:
				view.iv_face.setText("");
				setHeadImage(view.iv_face, icon, position);
				break;
			}
		} else {
			view.iv_face.setImageResource(R.drawable.chat_default_head);
		}
		// If the department text would take more than 40% of the screen width it is capped at 30%.
		// For example, on a 1080-pixel screen text measuring 500 exceeds 432 and the view is set
		// to 324 pixels wide.
		int f1 = (int) view.tv_department.getPaint().measureText(
				view.tv_department.getText().toString());
		if (f1 > (int) (proportion.screenW * 0.4)) {
			view.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);
		}

		// The checked state sets the box first; a selected staff member then overrides it to the
		// ticked image. Setting the listener to null leaves that row with nothing to run on click.
		if (staff.isChecked()) {
			view.checkedImg.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.list_checkbox_a));
		} else {
			view.checkedImg.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.list_checkbox_n));
		}
		if (staff.isSelected()) {
			view.checkedImg.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.list_checkbox_a));
			view.rela_item.setOnClickListener(null);
		} else {
			// Building CheckOnclick casts the context to SelectStaffActivity, so this adapter only
			// works when created with that activity as its context.
			view.rela_item.setOnClickListener(new CheckOnclick(context,
					staff, view));
		}
		// Only selectType 1 hides the check box; 0 and every other value keep it visible.
		if (selectType == 1) {
			view.checkedImg.setVisibility(View.GONE);
		} else {
			view.checkedImg.setVisibility(View.VISIBLE);
		}
		if (staff.isHide()) {
			view.rela_item.setVisibility(RelativeLayout.GONE);
		} else {
			view.rela_item.setVisibility(RelativeLayout.VISIBLE);
		}
	}

	/**
	 * Draws an avatar of type 2, whose icon name is the stored picture file name. With no file
	 * name, or no file id, it falls back to the coloured circle with the two-character name.
	 * Otherwise it derives an upload time from the name and asks the image worker to fetch the
	 * small picture.
	 */
	private void setHeadImage(final CircleTextImageView faceView,
			AvatarImage icon, int position) {
		String filePath = icon.getName();

		String headName;
		Staff staff = currStaffList.get(position);
		if (staff.getName().length() > 2) {
			headName = staff.getName().substring(
					staff.getName().length() - 2);
		} else {
			headName = staff.getName();
		}

		if (!StringUtil.isEmpty(filePath)) {
			// The upload time is the text between the first "_" and the first ".", or up to the
			// end when there is no dot. For example, "head_1700.jpg" gives 1700. With no "_" the
			// index is -1 + 1 = 0, so "1700.jpg" also gives 1700.
			int suffix = filePath.indexOf(".");
			PicInfo pi = new PicInfo();
			pi.setPicName(filePath);
			if (!StringUtil.isEmpty(icon.getFileId())) {
				pi.setFileId(icon.getFileId());
				try {
					if (suffix == -1) {
						pi.setUploadTime(Long.valueOf(filePath.substring(
								filePath.indexOf("_") + 1, filePath.length())));
					} else {
						pi.setUploadTime(Long.valueOf(filePath.substring(
								filePath.indexOf("_") + 1, suffix)));
					}

				} catch (Exception e) {
				}
				// A zero upload time means no picture can be requested, so the text avatar is
				// drawn and loading is skipped.
				if (pi.getUploadTime() == 0) {
					faceView.setImageBitmap(null);
					faceView.setFillColorResource(CAMApp.osFaceImg[0]);
					faceView.setText(headName);
					return;
				}
				faceView.setText("");

				pi.setStaffID(staff.getId());
				mImageWorker.loadImage(position, pi, faceView, null, "small",
						new DownloadPicCallBack() {

							@Override
							public void onPreExecute() {

							}

							@Override
							public void onPostExecute(int result) {
								// On a result of 0 the list is redrawn 200 ms later through a
								// Handler on the main looper. The adapter change therefore runs on
								// the UI thread even if the callback arrives on another thread.
								if (result == 0) {
									Handler handler = new Handler(
											context.getMainLooper());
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
				faceView.setImageBitmap(null);
				faceView.setFillColorResource(R.color.header6);
				faceView.setText(headName);
				faceView.setImageDrawable(null);
			}
		} else {
			faceView.setImageBitmap(null);
			faceView.setBackgroundColor(CAMApp.osFaceImg[0]);
			faceView.setText(headName);
			faceView.setImageDrawable(null);
		}
	}

	/**
	 * Holds a row's child views so getView can rebind without looking them up again.
	 */
	static class StaffView {
		CircleTextImageView iv_face;
		TextView tv_name;
		TextView tv_code;
		TextView tv_department;
		TextView tv_letter;
		ImageView checkedImg;
		RelativeLayout rela_letter;
		RelativeLayout rela_item;
		String name;
	}

	/**
	 * Click handler bound to one staff member and the row holder showing them. Dialog callbacks
	 * close over both, so the row is updated immediately before notifyDataSetChanged rebinds it.
	 */
	private class CheckOnclick implements OnClickListener {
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
			if (selectType == 0) {
				if (staff.isChecked()) {
					// A non-zero id from checkedInAVMeeting means the member is already in a
					// meeting. Removing them then needs the expel permission and a confirmation; a
					// zero id just unchecks and removes.
					long meetuserid = mActivity.checkedInAVMeeting(staff);
					if (meetuserid != 0) {
						if (mActivity.isEnableExpel) {
							final BlueDialog mDialog = new BlueDialog(mActivity);
							mDialog.setCanceledOnTouchOutside(true);
							mDialog.setTitle("提示");
							mDialog.setMessage(String.format("确认将%s踢出吗？",
									staff.getName()));
							mDialog.setCancelable(false);
							mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
							mDialog.setPositiveButtonHeigth((int) (proportion.layoutH * 0.07));
							mDialog.setNegativeButtonHeigth((int) (proportion.layoutH * 0.07));
							// The confirming action is wired to the negative button with the
							// dialog_positive label. The positive button, labelled
							// dialog_negative, only dismisses. The same layout is used in every
							// dialog here.
							mDialog.setNegativeButton(R.string.dialog_positive,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											// The meeting user id is stored on the staff before
											// addExpelStaff so the activity receives it with the
											// staff object.
											staff.meetuserid = meetuserid;
											mActivity.addExpelStaff(staff);
											staffView.checkedImg
													.setBackgroundDrawable(context
															.getResources()
															.getDrawable(
																	R.drawable.list_checkbox_n));
											staff.setChecked(false);
											notifyDataSetChanged();
											mActivity.removeMember(staff);
											mDialog.dismiss();
										}
									});
							mDialog.setPositiveButton(
									R.string.dialog_negative,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											mDialog.dismiss();
										}
									});
							mDialog.showDialog();
						}else {
							T.showShort(mActivity, "主持人才能将参会人移出会议");
						}
					}else {
						staffView.checkedImg.setBackgroundDrawable(context
								.getResources().getDrawable(
										R.drawable.list_checkbox_n));
						staff.setChecked(false);
						notifyDataSetChanged();
						mActivity.removeMember(staff);
					}
				} else {
					// Rejects new picks once the member list has grown past the limit. For
					// example, with maxCount 5, a list of 6 gives 5 <= 5 and is refused, while a
					// list of 5 gives 5 <= 4 and is allowed. A maxCount of 0 or less disables the
					// check.
					if (mActivity.maxCount > 0
							&& mActivity.maxCount <= ((mActivity.addMemberList.size() - 1))) {
						T.show(mActivity,
								"最多只能选择" + mActivity.maxCount + "人");
						return;
					}
					// When checkedSelect reports the staff needs confirmation, the dialog text is
					// the name followed by the message set through setMessage. The member is added
					// only after the user confirms.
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
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										// The box is ticked and the staff marked checked only if
										// the activity accepts the addition, so a refused add
										// leaves the dialog open.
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
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										mDialog.dismiss();
									}
								});
						mDialog.showDialog();
					} else if (mActivity.isJudgeSameName
							&& mActivity.checkedSameName(staff)) {// 判断是否姓名重复
						final BlueDialog mDialog = new BlueDialog(mActivity);
						mDialog.setCanceledOnTouchOutside(true);
						mDialog.setTitle("提示");
						mDialog.setMessage("与已选人员姓名重复，请输入备注姓名方便区分");
						mDialog.setEditText(staff.getName());
						mDialog.setCancelable(false);
						mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
						mDialog.setPositiveButtonHeigth((int) (proportion.layoutH * 0.07));
						mDialog.setNegativeButtonHeigth((int) (proportion.layoutH * 0.07));
						mDialog.setNegativeButton(R.string.dialog_positive,
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (StringUtil.isEmpty(mDialog
												.getEditText())) {
											T.showShort(
													CAMApp.getInstance(),
													"姓名为空，请修改");
										} else {
											if (staff.getName().equals(
													mDialog.getEditText())) {
												T.showShort(
														CAMApp.getInstance(),
														"姓名重复，请修改");
											} else {
												if (mActivity.addMember(staff)) {
													staffView.checkedImg
															.setBackgroundDrawable(context
																	.getResources()
																	.getDrawable(
																			R.drawable.list_checkbox_a));
													staff.setChecked(true);
													// The entered remark is kept as meetnickname on the
													// staff only after a successful addMember.
													staff.meetnickname = mDialog
															.getEditText();
													notifyDataSetChanged();
													mDialog.dismiss();
												}
											}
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
					} else {
						// Plain case: add directly, and tick the row only if the activity accepted
						// it.
						if (mActivity.addMember(staff)) {
							staffView.checkedImg
									.setBackgroundDrawable(context
											.getResources().getDrawable(
													R.drawable.list_checkbox_a));
							staff.setChecked(true);
							notifyDataSetChanged();
						}
					}
				}
			} else {
				// Single-select mode: every path that completes ends the activity with RESULT_OK
				// and an Intent carrying "staff" and "type". The keyboard is hidden first so it
				// does not stay over the dialogs.
				mActivity.hideInputMethod();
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
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									mDialog.dismiss();
									Intent data = new Intent();
									data.putExtra("staff", staff);
									data.putExtra("type", selectType);
									mActivity.setResult(
											Activity.RESULT_OK, data);
									mActivity.finish();
									// The recent-use record is written after finish() is
									// requested; finish only schedules the close, so this line
									// still runs.
									recentlyDB.replace(staff.getId());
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
					// Forwarding asks for confirmation in a TransmitDialog and returns the staff
					// only on confirm.
					if (mActivity.isTransmit()) {
						final TransmitDialog transmit = new TransmitDialog(
								mActivity, staff.getName());
						transmit.show();
						transmit.setClicklistener(new ClickListenerInterface() {
							@Override
							public void doConfirm() {
								Intent data = new Intent();
								data.putExtra("staff", staff);
								data.putExtra("type", selectType);
								mActivity.setResult(Activity.RESULT_OK, data);
								mActivity.finish();
								mActivity.overridePendingTransition(
										R.anim.push_right_in,
										R.anim.push_right_out);
								recentlyDB.replace(staff.getId());
							}

							@Override
							public void doCancel() {
								transmit.dismiss();
							}

						});

					} else if (mActivity.isChooseProject) {
						final ArrayList<ProjectFaces> props = CAMApp
								.getInstance().getProjectFaces();
						// Project choice: several projects open a picker and return the chosen
						// ids. Exactly one project returns its id without asking. An empty or null
						// list shows a toast and returns nothing.
						if (props != null) {
							if (props.size() > 1) {
								final ProjectListDialog proDialog = new ProjectListDialog(mActivity, staff.getName() , props);
								proDialog.setProDialogListener(new ProjectDialogListener() {
									@Override
									public void onSubmit(ArrayList<String> ids) {
										recentlyDB.replace(staff.getId());
										proDialog.dismiss();
										Intent data = new Intent();
										data.putExtra("staff", staff);
										data.putExtra("type", selectType);
										data.putExtra("projectids", ids);
										mActivity.setResult(Activity.RESULT_OK, data);
										mActivity.finish();
										mActivity.overridePendingTransition(
												R.anim.push_right_in,
												R.anim.push_right_out);
									}
								});
								proDialog.show();
							} else if (props.size() == 1) {
								recentlyDB.replace(staff.getId());
								Intent data = new Intent();
								data.putExtra("staff", staff);
								data.putExtra("type", selectType);
								ArrayList<String> ids = new ArrayList<String>();
								ids.add(props.get(0).projectid);
								data.putExtra("projectids", ids);
								mActivity.setResult(Activity.RESULT_OK, data);
								mActivity.finish();
								mActivity.overridePendingTransition(
										R.anim.push_right_in,
										R.anim.push_right_out);
							} else {
								T.showShort(CAMApp.getInstance(), "没有查询到所管的项目");
							}
						}else {
							T.showShort(CAMApp.getInstance(), "没有查询到所管的项目");
						}
					} else {
						// Default single-select result also carries the activity's itemId so the
						// caller can match the pick to its request.
						Intent data = new Intent();
						data.putExtra("staff", staff);
						data.putExtra("itemid", mActivity.itemId);
						data.putExtra("type", selectType);
						mActivity.setResult(Activity.RESULT_OK, data);
						mActivity.finish();
						mActivity.overridePendingTransition(
								R.anim.push_right_in, R.anim.push_right_out);
						recentlyDB.replace(staff.getId());
					}
				}
			}
		}
	}

	public ArrayList<Staff> getCurrStaffList() {
		return currStaffList;
	}

	/**
	 * Only swaps the reference; it does not redraw, so callers call notifyDataSetChanged
	 * afterwards.
	 */
	public void setCurrStaffList(ArrayList<Staff> currStaffList) {
		this.currStaffList = currStaffList;
	}

	/**
	 * 如果该列表为字符列表，则根据Section值获取第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String s = null;
			char c;
			try {
				s = currStaffList.get(i).getPhonetic();
				c = s.charAt(0);
			} catch (Throwable e) {
				return -1;
			}
			if (c - 32 == section) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * 如果该列表为字符列表，则根据position值获取Section
	 */
	public int getSectionForPosition(int position) {
		String s = null;
		char c;
		try {
			s = currStaffList.get(position).getPhonetic();
			c = s.charAt(0);
		} catch (Throwable e) {
			return 0;
		}
		return c - 32;
	}

	private void initCallMsgDialogList() {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pic", R.drawable.commu_call);
		map.put("title", "打电话");
		HashMap<String, Object> mapMsg = new HashMap<String, Object>();
		mapMsg.put("pic", R.drawable.commu_msg);
		mapMsg.put("title", "发短信");
		callMsgList.add(map);
		callMsgList.add(mapMsg);
	}

	/**
	 * Throttles avatar loading. Touch scrolling and flinging lock the image worker so rows
	 * scrolled past do not start downloads. When the list comes to rest, loadImage limits loading
	 * to the visible range and unlocks it.
	 */
	OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				CAMLog.v("respone checkitem", "SCROLL_STATE_TOUCH_SCROLL");
				mImageWorker.lock();
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				CAMLog.v("respone checkitem", "SCROLL_STATE_FLING");
				mImageWorker.lock();
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				CAMLog.v("respone checkitem", "SCROLL_STATE_IDLE");
				loadImage();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Reports the first visible row's letter, shifted the same way as
			// getSectionForPosition, so an index bar can follow the scroll. Errors such as an
			// index past the list or an empty phonetic are only logged.
			if (firstVisibleOnScroll != null && currStaffList != null) {
				try {
					Staff staff = currStaffList
							.get(firstVisibleItem);
					if (staff != null) {
						char c = staff
								.getPhonetic().charAt(0);
						c = (char) (c - 32);
						firstVisibleOnScroll.onScroll(c);
					}
				} catch (Throwable e) {
					CAMLog.e("respone selectstaffactivity", "onscroll"
							+ e.toString());
				}
			}
		}

		// The last visible position is clamped to the last staff index so the load limit never
		// points past the list. For example, with 10 staff and a last visible position of 11 the
		// limit ends at 9.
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

}
