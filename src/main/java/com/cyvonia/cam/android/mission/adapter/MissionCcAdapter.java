/*
 * Binds a list of Staff records to rows that show a round avatar, the name and the department, and
 * turns taps on those rows into navigation. getView reuses rows through ItemViewCache and sizes
 * them from the LayoutProportion. It then picks the avatar source: a coloured text badge, a cached
 * small image file, or a download whose success callback binds the rows again. A row tap opens the
 * profile screen or a chat, an avatar tap opens the profile, and a long press on another person's
 * row offers a call or message dialog. The staff list is shared with the caller.
 */
package com.cyvonia.cam.android.mission.adapter;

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

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MissionCcAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Supplies the pixel sizes applied on every bind: item_face for the avatar's width and height,
	 * and itemH for the row height.
	 */
	private LayoutProportion ss;

	private ArrayList<Staff> staffList = null;

	/**
	 * These are the rows actually shown. The constructor makes this the same list object as
	 * staffList, or an empty list when none is given.
	 */
	private ArrayList<Staff> currStaffList = null;

	private ImageWorker mImageWorker;

	private HashMap<String, String> deptMap = null;

	private String missId;

	/**
	 * Builds the call-or-message dialog shown on a long press.
	 */
	private CallMsgDlgUtil dialogUtil;

	private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();

	public MissionCcAdapter(Context context, ArrayList<Staff> staffList,
			LayoutProportion ss, String missId) {
		this.context = context;
		this.staffList = staffList;
		this.ss = ss;
		this.missId = missId;
		if (staffList != null) {
			currStaffList = staffList;
		} else {
			currStaffList = new ArrayList<Staff>();
		}
		dialogUtil = new CallMsgDlgUtil(context);

		// Uses the application-wide avatar ImageWorker and creates one only when the app has none.
		// Either way it is reset and set to load thumbnails without fade-in, with the default head
		// image shown while loading.
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(context);
		}
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.chat_default_head);
	}

	@Override
	public int getCount() {
		return currStaffList.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		ItemViewCache holder;
		if (view == null) {
			view = LayoutInflater.from(context)
					.inflate(R.layout.item_mission_cc, null);
			holder = new ItemViewCache();
			holder.face = (CircleTextImageView) view
					.findViewById(R.id.item_mission_cc_face);
			holder.name = (TextView) view
					.findViewById(R.id.item_mission_cc_name);
			holder.depart = (TextView) view
					.findViewById(R.id.item_mission_cc_depart);
			holder.itemLayout = (RelativeLayout) view
					.findViewById(R.id.item_mission_cc_layout);
			holder.faceLayout = (RelativeLayout) view
					.findViewById(R.id.item_mission_cc_face_layout);
			view.setTag(holder);
		} else {
			holder = (ItemViewCache) view.getTag();
		}

		// These sizes are applied on each bind, recycled rows included, so every row takes the
		// current proportions.
		holder.face.getLayoutParams().height = ss.item_face;
		holder.face.getLayoutParams().width = ss.item_face;

		holder.itemLayout.getLayoutParams().height = ss.itemH;

		final Staff s = currStaffList.get(position);
		holder.face.setTag(position);
		if (s != null) {
			holder.itemLayout.setVisibility(View.VISIBLE);

			// The badge text is the last two characters of the name, so "abcd" shows "cd". Names
			// of two or fewer characters stay whole.
			String temName = s.getName();
			if (temName.length() > 2) {
				temName = temName.substring(temName.length() - 2);
			}

			AvatarImage iconCustom = s.getIconCustom();
			if (iconCustom != null) {
				// Type 1 is a text badge. The icon name is a 1-based index into CAMApp.osFaceImg,
				// so name "3" picks osFaceImg[2] as the fill colour. The image is cleared so the
				// colour and the text show.
				if (iconCustom.getType() == 1) {
					holder.face.setText(temName);
					holder.face
							.setFillColorResource(CAMApp.osFaceImg[Integer
									.parseInt(iconCustom.getName()) - 1]);
					holder.face.setImageDrawable(null);
				} else if (iconCustom.getType() == 2) {
					holder.face.setText("");
					String picName = iconCustom.getName();
					if (!StringUtil.isEmpty(picName)) {
						int idx = picName.indexOf(".");
						PicInfo picInfo = new PicInfo();
						picInfo.setPicName(picName);

						String name = s.getName();
						if (name.length() > 2) {
							name = name.substring(name.length() - 2);
						}

						// Without a file id there is nothing to fetch, so the header6 colour with
						// the name badge is used instead.
						if (StringUtil.isEmpty(iconCustom.getFileId())) {
							holder.face
									.setFillColorResource(R.color.header6);
							holder.face.setText(name);
							holder.face.setImageDrawable(null);
						} else {

							picInfo.setFileId(iconCustom.getFileId());
							// the upload time is the part of the picture name after "_"
							try {
								// The upload time is read from after the first "_" up to the first
								// "." (or to the end when there is no dot): "a_1500.jpg" gives
								// 1500. A parse failure is caught and ignored.
								if (idx == -1) {
									picInfo.setUploadTime(Long
											.valueOf(picName
													.substring(picName
															.indexOf("_") + 1,
															picName.length())));
								} else {
									picInfo.setUploadTime(Long
											.valueOf(picName
													.substring(picName
															.indexOf("_") + 1,
															idx)));
								}
							} catch (Exception e) {
							}

							// A zero upload time falls back to the osFaceImg[0] colour with the
							// name badge.
							if (picInfo.getUploadTime() == 0) {
								holder.face
										.setFillColorResource(CAMApp.osFaceImg[0]);
								holder.face.setText(name);
								holder.face.setImageDrawable(null);
							} else {
								holder.face.setText("");
								picInfo.setStaffID(s.getId());
								// This is the path of the locally cached small image for this
								// picture, inside the avatar directory.
								String fileName = FileUtils
										.getAvatarImagePathDir()
										+ "/small_"
										+ ImageUtils
												.getCamSuffixPicName(picInfo);

								// A cached file is loaded straight into the face view. Otherwise
								// the ImageWorker fetches the small version for this position.
								if (new File(fileName).exists()) {
									ImageLoader.getInstance().loadImage(
											fileName, holder.face);
								} else {
									mImageWorker.loadImage(position, picInfo,
											holder.face, null, "small",
											new PhotoTransfer.DownloadPicCallBack() {

												@Override
												public void onPreExecute() {
												}

												@Override
												public void onPostExecute(
														final int status) {
													// On status 0, notifyDataSetChanged is posted to the
													// main looper 200 ms later so it runs on the UI
													// thread. The next bind then finds the file on disk
													// and loads it from there.
													if (status == 0) {
														Handler handler = new Handler(
																context.getMainLooper());
														handler.postDelayed(
																new Runnable() {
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
					} else {
						// An empty picture name shows the fixed osFaceImg[17] image, the same one
						// used when the staff member has no custom icon.
						holder.face
								.setImageResource(CAMApp.osFaceImg[17]);
					}

				}
			} else {
				holder.face.setImageResource(CAMApp.osFaceImg[17]);
			}

			if (!StringUtil.isEmpty(s.getName())) {
				holder.name.setText(s.getName());
			}

			// The field is cleared first so a recycled row never keeps another person's
			// department. The name is looked up in the current tenant's department database.
			holder.depart.setText("");
			if (s.getDeptid() != null) {
				Dept dept = CAMApp.getInstance()
						.getDeptInfoDbHelper(CAMApp.getInstance().getTenant())
						.getDept(s.getDeptid());
				if (dept != null) {
					String depName = dept.getName();
					if (!StringUtil.isEmpty(depName)) {
						holder.depart.setText(depName);
					}
				}
			}

			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row layout's parent is the inflated item view, which carries the
					// ItemViewCache tag, so the check passes for rows built by this adapter.
					Object tag = ((View) v.getParent()).getTag();
					if (tag instanceof ItemViewCache) {
						// An empty id, or the signed-in user's own id, opens the profile screen.
						// Anyone else opens ChatActivity with their id, name and receive_type 1.
						// Both screens get back_type 5 and slide in from the left when the context
						// is an Activity.
						if (StringUtil.isEmpty(s.getId())
								|| s.getId().equals(
										CAMApp.getInstance().getSelfId())) {
							Intent intentProfile = new Intent(context,
									ProfileEditingActivity.class);
							intentProfile.putExtra("back_type", 5);
							intentProfile.putExtra("extra_staff_id",
									s.getId());
							context.startActivity(intentProfile);
							if (context instanceof Activity) {
								((Activity) context).overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
							}
						} else {
							Intent intentChat = new Intent(context,
									ChatActivity.class);
							intentChat.putExtra("back_type", 5);
							intentChat.putExtra("user", s.getId());
							intentChat.putExtra("receive_type", 1);
							intentChat.putExtra("user_name", s.getName());
							context.startActivity(intentChat);
							if (context instanceof Activity) {
								((Activity) context).overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
							}
						}
					}
				}
			});

			holder.face.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The avatar plays grid_item_alpha_anim and then opens the profile screen,
					// whoever the staff member is.
					v.startAnimation(AnimationUtils.loadAnimation(context,
							R.anim.grid_item_alpha_anim));
					Intent intentProfile = new Intent(context,
							ProfileEditingActivity.class);
					intentProfile.putExtra("back_type", 5);
					intentProfile.putExtra("extra_staff_id", s.getId());
					context.startActivity(intentProfile);
					if (context instanceof Activity) {
						((Activity) context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}

				}
			});
			// Long-press listeners are cleared for oneself and for staff without an id, because a
			// recycled row may still carry listeners set up for another person.
			if (StringUtil.isEmpty(s.getId())
					|| s.getId().equals(CAMApp.getInstance().getSelfId())) {
				holder.face.setOnLongClickListener(null);
				holder.itemLayout.setOnLongClickListener(null);
			} else {
				holder.face
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								// When JudgePrivacyValue.isContainId returns 1 and
								// CAMApp.isShowTel is true, the only result is a toast saying this
								// person's phone number is set to private. Every other case opens
								// the call/message dialog with the default mobile number.
								// Returning true consumes the press, so no click follows.
								if (JudgePrivacyValue.isContainId(s.getId()) == 1) {
									if (CAMApp.getInstance().isShowTel) {
										Toast.makeText(context, s.getName()
												+ "的手机号已设置为隐私",
												Toast.LENGTH_LONG).show();
									} else {
										final String tel = s
												.getDefaultMobile();
										dialogUtil.showCallAndMsgDialog(tel, s);
									}
								} else {
									final String tel = s.getDefaultMobile();
									dialogUtil.showCallAndMsgDialog(tel, s);
								}

								return true;
							}
						});

				holder.itemLayout
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								// This applies the same privacy check and dialog as the avatar's
								// long press.
								if (JudgePrivacyValue.isContainId(s.getId()) == 1) {
									if (CAMApp.getInstance().isShowTel) {
										Toast.makeText(context, s.getName()
												+ "的手机号已设置为隐私",
												Toast.LENGTH_LONG).show();
									} else {
										final String tel = s
												.getDefaultMobile();
										dialogUtil.showCallAndMsgDialog(tel, s);
									}
								} else {
									final String tel = s.getDefaultMobile();
									dialogUtil.showCallAndMsgDialog(tel, s);
								}
								return true;
							}
						});

			}
		} else {
			// A null entry hides its row instead of binding it.
			holder.itemLayout.setVisibility(View.GONE);
		}

		return view;
	}

	public ArrayList<Staff> getCurrStaffList() {
		return currStaffList;
	}

	/**
	 * Holds the views of one row, found once at inflation and kept as the item view's tag.
	 */
	static class ItemViewCache {
		public CircleTextImageView face;
		public TextView name;
		public TextView depart;
		public RelativeLayout itemLayout;
		public RelativeLayout faceLayout;
	}

	/**
	 * Replaces the shown list without calling notifyDataSetChanged, so callers must refresh the
	 * view themselves.
	 */
	public void setCurrStaffList(ArrayList<Staff> currStaffList) {
		this.currStaffList = currStaffList;
	}
}
