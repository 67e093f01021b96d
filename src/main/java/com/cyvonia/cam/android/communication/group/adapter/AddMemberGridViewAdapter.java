/*
 * Shows a grid of member heads for a group member picker. Each cell is a circular head showing one
 * of three things: a coloured fill with the last two characters of the name, a bundled add icon,
 * or a photo. getView reuses cells through a Holder tag and sizes each head, then hands the Staff
 * to setView, which branches on the avatar type. Photo avatars go through setHeadImage, which
 * reads a cached small file or falls back to the ImageWorker. Taps reach ImgOnclick, which
 * forwards unselected members to the HeadOnClickAlterMember listener.
 */
package com.cyvonia.cam.android.communication.group.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 可以返回已选人员集
 **/
public class AddMemberGridViewAdapter extends BaseAdapter {
	/**
	 * Held by reference: getMemberList returns this same instance, and setMemberList does not
	 * refresh the grid.
	 */
	private ArrayList<Staff> memberList;
	private LayoutProportion proportion;
	private HeadOnClickAlterMember headClickListener;
	private Context mContext;
	private ImageWorker mImageWorker;
	private Staff menber;

	public AddMemberGridViewAdapter(Context mContext, ArrayList<Staff> memberList, LayoutProportion proportion) {
		this.mContext = mContext;
		this.memberList = memberList;
		this.proportion = proportion;

		// 内存中已经存在就取，不存在就new
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		// An existing app-level worker is restored and reused, and a new instance is fetched only
		// when none exists. Either way it is then set for thumbnails, no fade and a placeholder
		// drawable.
		if (mImageWorker != null) {
			mImageWorker.restore();
		}
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(mContext);
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
	}

	public void setHeadClickListener(HeadOnClickAlterMember headClickListener) {
		this.headClickListener = headClickListener;
	}

	public ArrayList<Staff> getMemberList() {
		return memberList;
	}

	public void setMemberList(ArrayList<Staff> memberList) {
		this.memberList = memberList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero items, so getView is never asked for a position.
		return memberList != null ? memberList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (memberList != null) {
			return memberList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.gridview_item_of_add, null);
			holder = new Holder();
			holder.staffHeadImg = (CircleTextImageView) convertView.findViewById(R.id.add_staff_head);
			// The head is a square nine tenths of staff_headH, using integer division. For
			// example, 105 gives 945 / 10 = 94 pixels.
			holder.staffHeadImg.getLayoutParams().height = proportion.staff_headH * 9 / 10;
			holder.staffHeadImg.getLayoutParams().width = proportion.staff_headH * 9 / 10;

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Every bind rewrites the cell, so a recycled view never keeps the previous staff's
		// picture or text.
		setView(holder, position, memberList.get(position));
		return convertView;
	}

	private void setView(Holder holder, int position, Staff staff) {

		if (staff != null) {
			AvatarImage iconCustom = staff.getIconCustom();
			String str = staff.getName();
			// Only the last two characters are kept; for example "Alexander" shows "er". The name
			// must not be null.
			if (str.length() > 2) {
				str = str.substring(str.length() - 2);
			}
			holder.staffHeadImg.setTextColor(Color.WHITE);
			if (iconCustom != null) {
				holder.staffHeadImg.setTag(position);
				switch (iconCustom.getType()) {
				// Type 0 uses the first fill colour. The item named "添加" instead gets a white
				// fill, the add icon and no text.
				case 0:
					holder.staffHeadImg.setText(str);
					holder.staffHeadImg.setFillColorResource(CAMApp.osFaceImg[0]);
					holder.staffHeadImg.setImageDrawable(null);
					if ("添加".equals(staff.getName())) {
						holder.staffHeadImg.setFillColor(Color.WHITE);
						Bitmap bp = BitmapFactory.decodeResource(mContext.getResources(),
								R.drawable.list_headpic_add);
						holder.staffHeadImg.setImageBitmap(bp);
						holder.staffHeadImg.setText("");
					}
					break;
				case 1:
					holder.staffHeadImg.setText(str);
					// Type 1 stores a 1-based index as the avatar name, so "3" selects
					// osFaceImg[2]. A non-numeric name throws NumberFormatException.
					holder.staffHeadImg.setFillColorResource(CAMApp.osFaceImg[Integer
							.parseInt(iconCustom.getName()) - 1]);
					holder.staffHeadImg.setImageDrawable(null);
					break;
				case 2: {
					holder.staffHeadImg.setText(str);
					setHeadImage(holder.staffHeadImg, iconCustom, position, staff);
					break;
				}
				}

			} else {
				// With no avatar data, the cell gets the default head drawable behind the name
				// text.
				holder.staffHeadImg.setText(str);
				holder.staffHeadImg.setImageResource(R.drawable.chat_default_head);
			}

		}
		// A new listener is bound on each bind, so a recycled cell reports the staff it currently
		// shows.
		holder.staffHeadImg.setOnClickListener(new ImgOnclick(staff));
	}

	private void setHeadImage(CircleTextImageView imageView, AvatarImage avatarImage, int position, Staff staff) {

		String name = avatarImage.getName();
		if (StringUtil.isEmpty(name)) {
			imageView.setImageDrawable(null);
			imageView.setBackgroundResource(CAMApp.osFaceImg[17]);
			return;
		}
		int index = name.indexOf(".");
		PicInfo sourcePhotoInfo = new PicInfo();
		sourcePhotoInfo.setPicName(name);
		// Without a file id no download is possible, so the cell falls back to a text head on the
		// header6 colour.
		if (!StringUtil.isEmpty(avatarImage.getFileId())) {
			sourcePhotoInfo.setFileId(avatarImage.getFileId());
		} else {
			String str2 = staff.getName();
			String str = str2;
			if (str2.length() > 2) {
				str = str2.substring(str2.length() - 2);
			}
			imageView.setFillColorResource(R.color.header6);
			imageView.setText(str);
			imageView.setImageDrawable(null);
			return;
		}
		// 文件名中"_"之后（扩展名之前）的部分为上传时间
		try {
			// The upload time is taken from the text after the first underscore. For "u_12345.jpg"
			// that is "12345", cut off before the dot, or running to the end if there is no dot. A
			// parse error is swallowed, and the zero check below then picks the fallback
			// background.
			if (index == -1) {
				sourcePhotoInfo
						.setUploadTime(Long.valueOf(name.substring(name.indexOf("_") + 1, name.length())));
			} else {
				sourcePhotoInfo
						.setUploadTime(Long.valueOf(name.substring(name.indexOf("_") + 1, index)));
			}
		} catch (Exception e) {

		}
		if (sourcePhotoInfo.getUploadTime() == 0) {
			imageView.setImageDrawable(null);
			imageView.setBackgroundResource(CAMApp.osFaceImg[17]);
		} else {

			// The staff id is set before the cached file name is built from this PicInfo. If the
			// "small_" file exists it is loaded from disk; otherwise the worker fetches it for
			// this position.
			sourcePhotoInfo.setStaffID(staff.getId());
			String path = FileUtils.getAvatarImagePathDir()
					+ "/small_" + ImageUtils.getCamSuffixPicName(sourcePhotoInfo);
			File file = new File(path);
			if (file.exists()) {
				ImageLoader.getInstance().loadImage(path, imageView);
			} else {
				mImageWorker.loadImage(position, sourcePhotoInfo, imageView, null, "small", null, 5);
			}
		}
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {

		// Makes a same-size ARGB_8888 bitmap and clears it to transparent. It paints a gray
		// rounded rectangle with the given corner radius, then draws the source over it with the
		// same anti-aliased paint. The input bitmap is left unchanged.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = radius;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Caches the head view so recycled cells skip findViewById.
	 */
	class Holder {
		CircleTextImageView staffHeadImg;
	}

	/**
	 * Receives a tapped staff that is neither selected nor the add item.
	 */
	public interface HeadOnClickAlterMember {
		public void alterMember(Staff staff);
	}

	// 点击头像：已选中的人员不可编辑，“添加”项不处理，其余交给监听器
	class ImgOnclick implements View.OnClickListener {
		Staff staff;

		public ImgOnclick(Staff staff) {
			this.staff = staff;
		}

		@Override
		public void onClick(View v) {
			// Selected members show a long toast and never reach the listener.
			if (staff.isSelected()) {
				Toast.makeText(mContext, "不可编辑", Toast.LENGTH_LONG).show();
			} else {

				if ("添加".equals(staff.getName())) {
				} else {
					// The alpha animation plays even when no listener has been set.
					v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim));
					if (headClickListener != null) {
						headClickListener.alterMember(staff);
					}
				}

			}
		}

	}

	public void addStaff(Staff mStaff) {
	}

}
