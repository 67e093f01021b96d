/*
 * Lists the people who have read a notice, looking each one up by staff id in the app-wide staff
 * map for the current tenant and hiding the row when the map or the staff entry is missing. A
 * found row shows the name, department, optional job number, an avatar and the reading time if one
 * was recorded. The avatar is either a coloured text circle built from the name's last two
 * characters or a downloaded image chosen in setHeadImage. When the phonebook flag is on and the
 * person is not the current user, taps open the profile screen and long presses offer call or
 * message unless privacy settings block it.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.ReadPersonInfo;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 已读人员适配器
 * */
public class NoticeReadingPersonAdapter extends BaseAdapter {

	private Context mContext;
	private Handler mHandler;
	/**
	 * Read directly by getCount, so setNewList must never pass null.
	 */
	private ArrayList<ReadPersonInfo> personList = new ArrayList<ReadPersonInfo>();
	/**
	 * Department id to display name, looked up with each staff's department id.
	 */
	private HashMap<String, String> deptMap = null;
	private ImageWorker mImageWorker;
	private CallMsgDlgUtil dialogUtil;
	private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
	private LayoutProportion proportion;

	/**
	 * Reuses the app-wide avatar image worker and restores it when present, otherwise gets one
	 * from ImageWorker; either way it is set to thumbnails, no fade-in and a default loading face.
	 */
	public NoticeReadingPersonAdapter(Context context, Handler handler,
			ArrayList<ReadPersonInfo> list, HashMap<String, String> deptMap2) {
		this.deptMap = deptMap2;
		proportion = CAMApp.getInstance().getProportion();
		initCallMsgDialogList();
		mContext = context;
		mHandler = handler;
		personList = list;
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
		dialogUtil = new CallMsgDlgUtil(context);
	}

	@Override
	public int getCount() {
		return personList.size();
	}

	public void setNewList(ArrayList<ReadPersonInfo> list) {
		this.personList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The new holder is only used when a view is inflated; a recycled view supplies its own
		// from the tag.
		StaffView cache = new StaffView();
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_readingperson, null);
			cache.rela_item = (RelativeLayout) convertView
					.findViewById(R.id.rela_staff_item);
			cache.iv_face = (CircleTextImageView) convertView
					.findViewById(R.id.iv_staff_face);
			cache.tv_name = (TextView) convertView
					.findViewById(R.id.tv_staff_name);
			cache.tv_job_number = (TextView) convertView
					.findViewById(R.id.tv_job_number);
			cache.tv_department = (TextView) convertView
					.findViewById(R.id.tv_staff_department);
			cache.tv_readingtime = (TextView) convertView
					.findViewById(R.id.tv_staff_readingtime);
			// 设置头像大小
			cache.iv_face.getLayoutParams().height = proportion.face;
			cache.iv_face.getLayoutParams().width = proportion.face;
			cache.rela_item.getLayoutParams().height = proportion.itemH;
			convertView.setTag(cache);
		} else {
			cache = (StaffView) convertView.getTag();
		}
		// The row shows only if the staff map exists and holds this reader's staff id; otherwise
		// it is set to GONE.
		if (CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false) != null) {
			final Staff staff = (Staff) CAMApp.getInstance()
					.getStaffMap(CAMApp.getInstance().getTenant(), false)
					.get(personList.get(position).getStaffId());
			if (staff != null) {
				cache.rela_item.setVisibility(View.VISIBLE);
				cache.tv_name.setText(staff.getName());
				cache.tv_department.setText(deptMap.get(staff.getDeptid()));
				AvatarImage image = staff.getIconCustom();
				String staffName = "";
				// Text avatars use the last two characters of the name, e.g. a five-character name
				// gives its final two, and a name of two or fewer is used whole.
				if (staff.getName().length() > 2) {
					staffName = staff.getName().substring(
							staff.getName().length() - 2);
				} else {
					staffName = staff.getName();
				}
				// The job number shows only when the staff has a code and the app-wide code flag
				// is on.
				if (!StringUtil.isEmpty(staff.getCode())
						&& CAMApp.isStaffCodeEnable) {
					cache.tv_job_number.setVisibility(View.VISIBLE);
					cache.tv_job_number.setText(staff.getCode());
				} else {
					cache.tv_job_number.setVisibility(View.GONE);
				}

				if (image != null) {
					// Type values other than 0, 1 and 2 leave the face as the recycled row had it.
					switch (image.getType()) {
					case 1:// 1文字头像
						cache.iv_face.setText(staffName);
						// The image name holds a one-based colour index, e.g. "3" picks
						// osFaceImg[2]; a non-numeric name throws NumberFormatException.
						cache.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer
								.valueOf(image.getName()) - 1]);
						cache.iv_face.setImageDrawable(null);
						break;
					case 0:// 0系统头像
						cache.iv_face.setFillColorResource(CAMApp.osFaceImg[0]);
						cache.iv_face.setText(staffName);
						cache.iv_face.setImageDrawable(null);
						break;
					case 2:// 2用户头像
						setHeadImage(cache.iv_face, image, staff, position,
								staff.getId());
						break;

					}
				} else {
					cache.iv_face.setImageResource(R.drawable.chat_default_head);
				}
				// 部门的显示范围
				int length = (int) cache.tv_department.getPaint().measureText(
						cache.tv_department.getText().toString());
				if (length > (int) (proportion.screenW * 0.4)) {
					cache.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);
				}
				// A reading time of -1 hides the time view.
				if (personList.get(position).getReadingTime() != -1) {
					cache.tv_readingtime.setVisibility(View.VISIBLE);
					cache.tv_readingtime.setText(TimeUtil
							.getFriendlyChatTime(personList.get(position)
									.getReadingTime(), true));
				} else {
					cache.tv_readingtime.setVisibility(View.GONE);
				}
				// Taps and long presses are wired only for another staff member with a non-empty
				// id while the phonebook flag is on.
				if (!StringUtil.isEmpty(staff.getId())
						&& !staff.getId().equals(
								CAMApp.getInstance().getSelfId())) {
					if (CAMApp.isPhonebookOpen) {
						cache.iv_face.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								v.startAnimation(AnimationUtils.loadAnimation(
										mContext, R.anim.grid_item_alpha_anim));
								Intent intent = new Intent(mContext,
										ProfileEditingActivity.class);
								intent.putExtra("extra_staff_id", staff.getId());
								mContext.startActivity(intent);
								if (mContext instanceof Activity) {
									((Activity) mContext)
											.overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
								}

							}
						});
						cache.iv_face
								.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										// When the privacy check returns 1 and isShowTel is set, a
										// toast replaces the dialog; in every other case the call
										// and message dialog opens with the default mobile.
										if (JudgePrivacyValue.isContainId(staff
												.getId()) == 1) {
											if (CAMApp.getInstance().isShowTel) {
												Toast.makeText(
														mContext,
														staff.getName()
																+ "手机号已设置隐私保护",
														Toast.LENGTH_LONG).show();
											} else {
												String tel = staff
														.getDefaultMobile();
												dialogUtil
														.showCallAndMsgDialog(
																tel, staff);
											}
										} else {
											String tel = staff
													.getDefaultMobile();
											dialogUtil.showCallAndMsgDialog(
													tel, staff);
										}
										// Returning true consumes the long press, so the click
										// listener does not also fire.
										return true;
									}
								});

						cache.rela_item
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext,
												ProfileEditingActivity.class);
										intent.putExtra("extra_staff_id",
												staff.getId());
										mContext.startActivity(intent);
										if (mContext instanceof Activity) {
											((Activity) mContext)
													.overridePendingTransition(
															R.anim.push_left_in,
															R.anim.push_left_out);
										}
									}
								});
						cache.rela_item
								.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										if (JudgePrivacyValue.isContainId(staff
												.getId()) == 1) {
											if (CAMApp.getInstance().isShowTel) {
												Toast.makeText(
														mContext,
														staff.getName()
																+ "手机号已设置隐私保护",
														Toast.LENGTH_LONG).show();
											} else {
												String tel = staff
														.getDefaultMobile();
												dialogUtil
														.showCallAndMsgDialog(
																tel, staff);
											}
										} else {
											String tel = staff
													.getDefaultMobile();
											dialogUtil.showCallAndMsgDialog(
													tel, staff);
										}
										return true;
									}
								});
					} else {
						// Long presses are cleared so a recycled row keeps none from an earlier
						// person.
						cache.iv_face.setOnLongClickListener(null);
						cache.rela_item.setOnLongClickListener(null);

					}
				} else {
					cache.iv_face.setOnLongClickListener(null);
					cache.rela_item.setOnLongClickListener(null);
				}

			} else {
				// A staff id missing from the map hides the row but keeps its slot in the count.
				cache.rela_item.setVisibility(View.GONE);
			}

		} else {
			cache.rela_item.setVisibility(View.GONE);
		}

		return convertView;
	}

	private void setHeadImage(final CircleTextImageView face,
			final AvatarImage image, final Staff staff, final int position,
			String id) {
		// The upload time is parsed from the image name, from just after the first "_" to the
		// first "." or the end, e.g. "p_1500.jpg" gives 1500. A parse failure is ignored, and an
		// upload time of 0 falls back to the text avatar.
		String userpicName = image.getName();
		String staffName = "";
		if (staff.getName().length() > 2) {
			staffName = staff.getName().substring(staff.getName().length() - 2);
		} else {
			staffName = staff.getName();
		}
		if (!StringUtil.isEmpty(userpicName)) {
			int transitionIndex = userpicName.indexOf(".");
			final PicInfo picInfo = new PicInfo();
			picInfo.setPicName(userpicName);
			if (!StringUtil.isEmpty(image.getFileId())) {
				picInfo.setFileId(image.getFileId());
				try {
					if (transitionIndex == -1) {
						picInfo.setUploadTime(Long.valueOf(userpicName
								.substring(userpicName.indexOf("_") + 1,
										userpicName.length())));
					} else {
						picInfo.setUploadTime(Long.valueOf(userpicName
								.substring(userpicName.indexOf("_") + 1,
										transitionIndex)));
					}
				} catch (Exception e) {
				}
				if (picInfo.getUploadTime() == 0) {
					face.setFillColorResource(CAMApp.osFaceImg[0]);
					face.setText(staffName);
					face.setImageDrawable(null);
				} else {
					face.setText("");
					picInfo.setStaffID(staff.getId());
					// The face text is cleared before loading so the image is not drawn under the
					// initials.
					mImageWorker.loadImage(position, picInfo, face, null,
							"small", new PhotoTransfer.DownloadPicCallBack() {

								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(int pos) {
									// When the callback reports position 0, a refresh is posted to
									// the main looper 200 ms later.
									if (pos == 0) {
										Handler mHandler = new Handler(
												mContext.getMainLooper());
										mHandler.postDelayed(new Runnable() {

											@Override
											public void run() {
												NoticeReadingPersonAdapter.this
														.notifyDataSetChanged();
											}
										}, 200);

									}

								}
							}, 5);

				}

			} else {// 没有文件ID，显示文字头像
				// Has an image name but no file id, so a text avatar is drawn on a fixed colour.
				face.setFillColorResource(R.color.header6);
				face.setText(staffName);
				face.setImageDrawable(null);
			}
		} else {
			// An empty image name draws initials on a background colour instead of the fill colour
			// used elsewhere.
			face.setBackgroundColor(CAMApp.osFaceImg[0]);
			face.setText(staffName);
			face.setImageDrawable(null);
		}

	}

	/**
	 * Builds two menu entries, call first and message second, each with "pic" and "title" keys.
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

	@Override
	public Object getItem(int position) {
		// Always returns null and getItemId returns 0, so rows cannot be fetched through these
		// methods.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Row views cached in the view's tag so recycled rows skip the findViewById calls and the size
	 * setup.
	 */
	static class StaffView {
		RelativeLayout rela_item, rela_letter;
		CircleTextImageView iv_face;
		TextView tv_name, tv_department, tv_readingtime, tv_job_number;
		String name;

	}
}
