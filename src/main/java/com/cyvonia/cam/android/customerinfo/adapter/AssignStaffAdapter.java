/*
 * Feeds a swipeable list of staff members, each showing an avatar, a name and a department name,
 * and removes a staff member from the list when that row's delete button is clicked. The
 * constructor builds a department id-to-name map once and configures the ImageWorker used for
 * avatars. fillValues binds each row, and setImg picks the avatar style from the avatar type.
 * Custom avatars load from a local "small_" file when one exists. Otherwise they are downloaded,
 * and a successful download schedules a list refresh.
 */
package com.cyvonia.cam.android.customerinfo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AssignStaffAdapter extends StaffSwipeAdapter {

	private ArrayList<Staff> staffList;
	private LayoutProportion proportion;
	private Context context;
	private RequestURL res;
	private Utils utils;
	private CodeName cn;
	private HashMap<String, String> deptMap = null;// 部门id到name的map
	private ArrayList<Dept> deptList;
	private ImageWorker mImageWorker;

	public AssignStaffAdapter(Context context, CAMApp app,
			ArrayList<Staff> staffList) {
		this.context = context;
		proportion = app.getProportion();
		res = app.getRequestUrl();
		this.staffList = staffList;
		deptList = new ArrayList<Dept>();
		utils = new Utils();
		// The department map is built once here, so later department changes are not reflected
		// until a new adapter is created.
		deptList.addAll(utils.getDeptList(app.getDeptMap(
				CAMApp.getInstance().getTenant(), false)));
		cn = new CodeName();
		deptMap = cn.getDeptName(deptList);

		// The app-wide avatar worker is used when one exists; otherwise ImageWorker.getInstance
		// supplies one. The settings below then apply to whichever worker was obtained.
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(context);
		}
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
	}

	@Override
	public int getCount() {
		return staffList.size();
	}

	@Override
	public Object getItem(int position) {
		return staffList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Types outside 0 to 2 change nothing, so a recycled view keeps the previous row's avatar.
	 */
	private void setImg(Staff staff, final Holder holder, int position) {
		AvatarImage avatarImage = staff.getIconCustom();
		if (avatarImage != null) {
			switch (avatarImage.getType()) {
			case 0:// 默认头像
				holder.face.setImageResource(R.drawable.chat_default_head);
				break;
			case 1: // 名字头像
				// Only the last two characters of the name are shown, so 张三丰 becomes 三丰.
				String shortName = staff.getName();
				if (shortName.length() > 2) {
					shortName = shortName.substring(shortName.length() - 2);
				}
				holder.face.setText(shortName);
				// The avatar name holds a 1-based colour index, so "3" selects osFaceImg[2]; a
				// non-numeric name throws NumberFormatException.
				holder.face.setFillColorResource(CAMApp.osFaceImg[Integer
						.valueOf(avatarImage.getName()) - 1]);
				holder.face.setTextColor(Color.WHITE);
				holder.face.setImageDrawable(null);
				break;
			case 2: // 自定义头像
				holder.face.setText("");
				setHeadImage(holder.face, avatarImage, position, staff);
				break;
			}
		} else {// 默认头像
			holder.face.setImageResource(R.drawable.chat_default_head);
		}
	}

	/**
	 * 设置自定义头像
	 * 
	 * @param imageview
	 * @param avatarImage
	 * @param position
	 */
	private void setHeadImage(final CircleTextImageView imageview,
			AvatarImage avatarImage, final int position, final Staff staff) {
		// An empty photo name sets only the background and leaves text and drawable as they were.
		String photoName = avatarImage.getName();
		if (StringUtil.isEmpty(photoName)) {
			imageview.setBackgroundResource(CAMApp.osFaceImg[17]);
			return;
		}
		int point = photoName.indexOf(".");
		PicInfo staffHeadPic = new PicInfo();

		staffHeadPic.setPicName(photoName);

		String shortName = staff.getName();
		if (shortName.length() > 2) {
			shortName = shortName.substring(shortName.length() - 2);
		}
		// Without a file id there is nothing to download, so the initials are drawn on the header6
		// colour.
		if (StringUtil.isEmpty(avatarImage.getFileId())) {
			imageview.setFillColorResource(R.color.header6);
			imageview.setText(shortName);
			imageview.setImageDrawable(null);
		} else {
			// 获取文件标识符 从服务器下载图片
			staffHeadPic.setFileId(avatarImage.getFileId());
			try {
				// The upload time is the text after the first "_", ending at the first "." or at
				// the end of the string, so "a_12345.jpg" gives 12345. Without a "_", indexOf
				// returns -1 and parsing starts at index 0.
				if (point == -1) {
					staffHeadPic.setUploadTime(Long.valueOf(photoName.substring(photoName.indexOf("_") + 1, photoName.length())));
				} else {
					staffHeadPic.setUploadTime(Long.valueOf(photoName.substring(photoName.indexOf("_") + 1, point)));
				}
			} catch (Exception e) {
			}
			// If parsing failed, the exception is swallowed and the upload time stays unset; a
			// zero value falls back to initials on osFaceImg[0].
			if (staffHeadPic.getUploadTime() == 0) {
				imageview.setFillColorResource(CAMApp.osFaceImg[0]);
				imageview.setText(shortName);
				imageview.setImageDrawable(null);
			} else {
				imageview.setText("");
				// 获取头像照片名称
				staffHeadPic.setStaffID(staff.getId());
				// The cached thumbnail path is the avatar directory plus "small_" plus the name
				// from getCamSuffixPicName.
				String imagePath = FileUtils.getAvatarImagePathDir()
						+ File.separator
						+ "small_"
						+ ImageUtils
								.getCamSuffixPicName(staffHeadPic);
				File imageFile = new File(imagePath);
				if (imageFile.exists()) {
					ImageLoader.getInstance().loadImage(
							imagePath, imageview);
				} else {
					mImageWorker.loadImage(position, staffHeadPic,
							imageview, null, "small",
							new PhotoTransfer.DownloadPicCallBack() {

								@Override
								public void onPreExecute() {
								}

								@Override
								public void onPostExecute(int resultCode) {
									// Result code 0 schedules notifyDataSetChanged on the main
									// looper after 200 ms, so the rows are bound again.
									if (resultCode == 0) {
										new Handler(context.getMainLooper())
												.postDelayed(
														new Runnable() {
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
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// The row is inflated without a parent; StaffSwipeAdapter then calls fillValues to bind
		// it.
		return LayoutInflater.from(context).inflate(
				R.layout.list_item_assignstaff, null);
	}

	@Override
	public void fillValues(int position, Holder holder) {
		final Staff staff = staffList.get(position);
		// For a null staff entry only swiping, the face size and the delete listener are set; the
		// texts and avatar keep whatever the view showed before.
		if (staff != null) {
			setImg(staff, holder, position);
			holder.tv_name.setText(staff.getName());
			// An id missing from deptMap gives null, which shows an empty department.
			holder.tv_depart.setText(deptMap.get(staff.getDeptid()));
		}
		holder.swipeLayout.setSwipeEnabled(true);
		holder.face.getLayoutParams().height = proportion.face;
		holder.face.getLayoutParams().width = proportion.face;
		// A new listener is attached on each bind so a recycled row never deletes the staff member
		// it showed before.
		holder.deleteButton.setOnClickListener(new deleteOnclick(staff));
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.staff_list_item_swipe;
	}

	/**
	 * 删除按钮的点击事件
	 * 
	 */
	class deleteOnclick implements View.OnClickListener {

		Staff staff;

		public deleteOnclick(Staff staff) {
			this.staff = staff;
		}

		@Override
		public void onClick(View v) {
			// remove(Object) drops the first entry equal to this staff member. All open swipe
			// items are closed before the refresh.
			staffList.remove(staff);
			// 移除成员的时候,把已经展开的条目收起
			closeAllExcept(null);
			notifyDataSetChanged();
		}
	}

}
