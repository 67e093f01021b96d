/*
 * Backs a four-column GridView of group members, where each cell shows a round avatar and the
 * member's name. The count is padded with blank cells so the last row is full, and getView draws
 * those padded positions empty. An avatar is drawn in one of three ways: as a two-character label
 * on a fill color, as a small file already on disk, or as a download requested from the
 * ImageWorker held by CAMApp, where a successful download posts a redraw 200ms later.
 * onScrollListener locks that worker while the grid moves. Once the grid is idle, it limits
 * loading to the visible positions and unlocks the worker.
 */
package com.cyvonia.cam.android.communication.group.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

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
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {

	private static final int COLUMN_NUM = 4;
	private Context mContext;
	private ArrayList<Staff> memberList;// 查看群信息的时候就代表群人员列表
	private Staff menber;
	/**
	 * Read at every bind in setView. When false, the last member's cell shows the add icon instead
	 * of an avatar.
	 */
	public boolean isReadOnlyGroup = false;// 是否为只读群聊

	private LayoutProportion proportion;
	private boolean groupInfo = true;
	private GridView mGridView;
	private ImageWorker mImageWorker;

	/**
	 * 构造函数，可指定是否为只读群聊
	 * 
	 * @param context
	 * @param gridView
	 * @param staffs
	 * @param proportion
	 * @param isReadOnlyGroup
	 */
	public GridViewAdapter(Context context, GridView gridView,
			ArrayList<Staff> staffs, LayoutProportion proportion,
			boolean isReadOnlyGroup) {
		this.mContext = context;
		this.memberList = staffs;
		this.proportion = proportion;
		this.mGridView = gridView;
		this.isReadOnlyGroup = isReadOnlyGroup;

		// The shared avatar worker is reused, with ImageWorker.getInstance as the fallback when
		// it is absent. restore() runs after that fallback.
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(context);
		}
		mImageWorker.restore();
		// Thumbnail mode and the face18 placeholder are set on the worker held by CAMApp, which
		// GroupListAdapter also takes and configures.
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.face18);
	}

	/**
	 * 构造函数，可指定是否为查看群信息
	 * 
	 * @param context
	 * @param gridView
	 * @param staffs
	 * @param groupInfo
	 * @param proportion
	 */
	public GridViewAdapter(Context context, GridView gridView,
			ArrayList<Staff> staffs, boolean groupInfo,
			LayoutProportion proportion) {
		this.mContext = context;
		this.memberList = staffs;
		this.mGridView = gridView;
		this.proportion = proportion;

		// Same worker setup as the read-only constructor. isReadOnlyGroup keeps its false default
		// here, so the last member's cell becomes the add icon.
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(context);
		}
		mImageWorker.restore();
		// Fade-in is turned off only in this form. The other constructor does not set it.
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.face18);
		this.groupInfo = groupInfo;
	}

	/**
	 * 加滚动监听.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		/**
		 * 静止时加载可见项的图片，滚动时暂停加载
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Touch scroll and fling both lock the worker. Only the idle state releases it,
			// through loadImage.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            	int last =view.getLastVisiblePosition();
            	int count = view.getCount();
                loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mImageWorker.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				mImageWorker.lock();
				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) { 
			int last =view.getLastVisiblePosition();
        	int count = view.getCount();
		}

		public void loadImage()  
        {  
            // The load window is the grid's visible range, clamped so it never passes the
            // adapter's last position. For example, visible positions 12..19 with getCount() 16
            // give a window of 12..15.
            int start = mGridView.getFirstVisiblePosition();  
            int end = mGridView.getLastVisiblePosition();  
            if (end >= getCount())  
            {  
                end = getCount() - 1;  
            }  
            mImageWorker.setLoadLimit(start, end);  
            mImageWorker.unlock();  
        }  
		
	};
		
		 
	@Override
	public int getCount() {
		// Adds the blank padding from getExtraSize. An empty list still yields four blank cells, 6
		// members yield 8, and a null list yields 0.
		return memberList != null ? memberList.size()
				+ getExtraSize(memberList.size()) : 0;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; cells are bound from memberList by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Views are inflated once and reused through the Holder stored as the tag. The avatar is
		// sized square at 80% of proportion.itemH only on inflation, and recycled views keep that
		// size.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.group_gridview_item,
					null);
			holder = new Holder();
			holder.staffHeadImg = (CircleTextImageView) convertView
					.findViewById(R.id.staff_head);
			holder.staffName = (TextView) convertView
					.findViewById(R.id.group_staff_name);
			holder.staffHeadImg.getLayoutParams().height = (int) (proportion.itemH * 0.8);
			holder.staffHeadImg.getLayoutParams().width = (int) (proportion.itemH * 0.8);
			holder.itemLayout = convertView;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// When padding exists, positions at or past memberList.size() are blanks: white fill, no
		// text, no image, and the last-row bottom padding.
		if (getExtraSize(memberList.size()) != 0) {// 不整除
			if (position < memberList.size()) {
				setView(holder, position, memberList.get(position));
			} else {
				setBottomMargin(holder.staffName);
				holder.staffHeadImg.setFillColor(Color.WHITE);
				holder.staffHeadImg.setText("");
				holder.staffHeadImg.setImageDrawable(null);
				holder.staffName.setText("");
			}
		} else {
			// With no padding, every position maps to a member, so the index is in range.
			setView(holder, position, memberList.get(position));
		}
		return convertView;
	}

	/**
	 * Groups positions into rows of four to choose the bottom padding, then draws the avatar
	 * according to its type. The label is the name's last two characters, so "ABCD" gives "CD";
	 * names of two or fewer characters are used whole.
	 */
	private void setView(Holder holder, int position, Staff staff) {
		int staffCount = memberList.size();
		// 获取行数
		int size1 = position + 1;
		// Rows are 1-based and rounded up. Position 5 gives row 2, and 7 members give 2 rows, so
		// position 5 is in the last row and gets the bottom padding.
		int row1 = size1 / 4 + (size1 % 4 == 0 ? 0 : 1);
		// 获取行数
		int row2 = staffCount / 4 + (staffCount % 4 == 0 ? 0 : 1);
		if (row1 == row2) {// 最后一行需要底部的间隔
			setBottomMargin(holder.staffName);
		} else {// 其他行不需要底部的间隔
			holder.staffName.setPadding(0, 0, 0, 0);
		}
		String tempName;
		if (staff.getName().length() > 2) {
			tempName = staff.getName().substring(
					staff.getName().length() - 2, staff.getName()
							.length());
		} else {
			tempName = staff.getName();
		}
		// 只读群聊最后一项不添加“添加联系人” "+"号
		if (position == staffCount - 1 && !isReadOnlyGroup) {
			// The last member's avatar is replaced by the add_staff_icon resource on a transparent
			// fill. That member's name is still written below.
			holder.staffHeadImg.setText("");
			holder.staffHeadImg.setFillColor(Color.TRANSPARENT);
			Bitmap addBitmap = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.add_staff_icon);
			holder.staffHeadImg.setImageBitmap(addBitmap);
		} else if (staff != null) {
			holder.staffHeadImg.setTag(position);
			AvatarImage img = staff.getIconCustom();
			if (img != null) {
				// Type 0 uses the first color of CAMApp.osFaceImg with the label, type 1 uses a
				// color chosen by the icon name, and type 2 uses a picture. Other types change
				// nothing on the avatar, and a member without a custom icon gets
				// chat_default_head.
				switch (img.getType()) {
				case 0:
					holder.staffHeadImg
							.setFillColorResource(CAMApp.osFaceImg[0]);
					holder.staffHeadImg.setText(tempName);
					holder.staffHeadImg.setImageDrawable(null);
					break;
				case 1:
					holder.staffHeadImg.setText(tempName);
					// The icon name is a 1-based color number, so name "3" selects
					// CAMApp.osFaceImg[2]. A non-numeric name throws NumberFormatException.
					int faceImgIndex = Integer.valueOf(img.getName()) - 1;
					int color = CAMApp.osFaceImg[faceImgIndex];
					holder.staffHeadImg.setFillColor(mContext.getResources()
							.getColor(color));
					holder.staffHeadImg.setImageDrawable(null);
					break;
				case 2:
					setHeadImage(holder.staffHeadImg, img, position,staff.getId());
					break;
				}

			} else {
				holder.staffHeadImg
						.setImageResource(R.drawable.chat_default_head);
			}
		}

		// 人名
		if (staff != null && !StringUtil.isEmpty(staff.getName())) {
			holder.staffName.setText(staff.getName());
		}
	}

	/**
	 * 计算每行凑满4个item还需补充的空项数
	 * 
	 * @param count
	 * @return
	 */
	public static int getExtraSize(int count) {

		// Returns the blanks needed to fill the last row of four: 0 members give 4, 3 give 1, 5
		// give 3, and 8 give 0. Counts up to four are always padded to exactly one full row.
		if (count <= 4) {
			return 4 - count;
		} else {
			int position = count % 4;
			if (position == 0) {
				return 0;
			} else {
				return 4 - position;
			}
		}
	}

	class Holder {
		View itemLayout;
		CircleTextImageView staffHeadImg;
		TextView staffName;
	}

	public void addStaff(Staff staff) {
	}

	/**
	 * 设置底部的间隔
	 * 
	 * @param view
	 */
	private void setBottomMargin(View view) {
		// Applies 15dp of bottom padding, converted to pixels with DensityUtil.dip2px. Only
		// last-row and blank cells get it.
		view.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 15));
	}

	/**
	 * 获取图片的圆角效果
	 * 
	 * @param bitmap
	 * @param radius
	 * @return
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
		// Returns a new ARGB_8888 bitmap of the same size whose corners outside the rounded
		// rectangle are transparent; a 100x100 input with radius 10 loses a 10px arc at each
		// corner. The paint color only has to be opaque, because SRC_IN keeps the source pixels
		// wherever the rounded shape was drawn.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = radius;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		// The rounded rectangle is drawn first, and the bitmap is drawn over it with the same
		// paint using the SRC_IN transfer mode.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	
	private void setHeadImage(CircleTextImageView serviceAvatarImg,
			AvatarImage img, int postition,String staffId) {
		String customName = img.getName();
		String firstName = "";
		// The member is read again from memberList by position to build the label. staffId is only
		// passed on to the download.
		Staff bean = memberList.get(postition);

		if (bean.getName().length() > 2) {
			firstName = bean.getName().substring(
					bean.getName().length() - 2, bean.getName()
							.length());
		} else {
			firstName = bean.getName();
		}
		// An icon without a name falls back to the label, with the first osFaceImg value set as a
		// background color rather than a fill.
		if (StringUtil.isEmpty(customName)) {
			serviceAvatarImg.setBackgroundColor(CAMApp.osFaceImg[0]);
			serviceAvatarImg.setText(firstName);
			return;
		}
		int dot = customName.indexOf(".");
		PicInfo picInfo = new PicInfo();
		picInfo.setPicName(customName);

		if (!StringUtil.isEmpty(img.getFileId())) {
			// 远程头像，下载头像
			picInfo.setFileId(img.getFileId());
			// The upload time is the text between the first '_' and the first '.', or the end of
			// the name when there is no dot, so "x_123.png" gives 123. A parse failure is
			// swallowed and leaves the PicInfo value unchanged.
			try {
				if (dot != -1) {
					picInfo.setUploadTime(Long.valueOf(customName.substring(
							customName.indexOf("_") + 1, dot)));
				} else {
					picInfo.setUploadTime(Long.valueOf(customName.substring(
							customName.indexOf("_") + 1, customName.length())));
				}
			} catch (Exception e) {

			}
			// An upload time of 0 shows the label and no picture.
			if (picInfo.getUploadTime() == 0) {
				serviceAvatarImg.setFillColorResource(CAMApp.osFaceImg[0]);
				serviceAvatarImg.setText(firstName);
				serviceAvatarImg.setImageDrawable(null);
			} else {
				serviceAvatarImg.setText("");
				picInfo.setStaffID(staffId);
				// The small copy is looked for in the avatar directory under "small_" plus the
				// name from ImageUtils.getCamSuffixPicName. When it exists, it is loaded from disk
				// without the worker.
				String avatarImgPath = FileUtils
						.getAvatarImagePathDir() + "/small_"
						+ ImageUtils.getCamSuffixPicName(picInfo);
				if (new File(avatarImgPath).exists()) {
					ImageLoader.getInstance().loadImage(avatarImgPath,
							serviceAvatarImg);
				} else {
					// Otherwise the worker fetches the small version into this view, keyed by the
					// grid position.
					mImageWorker.loadImage(postition, picInfo, serviceAvatarImg, null, "small",
							new PhotoTransfer.DownloadPicCallBack() {

								@Override
								public void onPreExecute() {
								}

								@Override
								public void onPostExecute(int resultCode) {
									// Result code 0 triggers a redraw, posted on the main looper
									// after 200ms, so getView runs again for the shown cells.
									if (resultCode == 0) {
										Handler h = new Handler(
												mContext.getMainLooper());
										h.postDelayed(new Runnable() {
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
		} else {
			// Without a remote file id, the label is shown on the header6 color.
			serviceAvatarImg.setFillColorResource(R.color.header6);

			serviceAvatarImg.setText(firstName);
			serviceAvatarImg.setImageDrawable(null);
		}
	}
}
