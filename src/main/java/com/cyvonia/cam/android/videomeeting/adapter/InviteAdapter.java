/*
 * Backs a swipeable list of meeting invitees, where each row shows either an internal staff member
 * with avatar and department or an external contact with name and mobile number. The base swipe
 * adapter gets a row view from generateView and binds it through fillValues. Both the row's delete
 * button and delInviteStaff remove entries from the shared staff list and then refresh. Avatars
 * are drawn as two-character initials on a color or fetched from the server through the
 * application's ImageWorker. Its loading is locked while the attached ListView scrolls and
 * unlocked for the visible range once scrolling stops.
 */
package com.cyvonia.cam.android.videomeeting.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class InviteAdapter extends BaseSwipeAdapter {

	private Context mContext;

	private ArrayList<Staff> list = null;
	
	private LayoutProportion proportion;

	/**
	 * Read on each bind in fillValues, so a change takes effect for rows bound after the next
	 * refresh.
	 */
	public boolean isSwipeEnabled = true;
	
	/** 配置人员列表dept的MAP*/
	private HashMap<String, Dept> deptMap;
	
	private ImageWorker mImageWorker;

	private ListView mListView;

	/**
	 * Removes only the first entry whose id matches, then refreshes. The id must be non-null
	 * because equals is called on it.
	 */
	public void delInviteStaff(String id) {// 删除内部人员
		for (int i = 0; i < list.size(); i++) {
			if(id.equals(list.get(i).getId())){
				list.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	
		
	}
	
	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list show up on
	 * the next refresh.
	 */
	public void setList(ArrayList<Staff> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public InviteAdapter(Context mContext, ArrayList<Staff> list,
			HashMap<String, Dept> deptMap ,ListView mListView) {
		this.mContext = mContext;
		this.list = list;
		this.deptMap = deptMap;
		proportion = CAMApp.getInstance().getProportion();
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		mImageWorker.restore();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(mContext);
		}
		// Thumbnails without fade-in, with face18 shown as the loading image.
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
		
		// The scroll listener, and the mListView field that loadImage reads, are only set when a
		// list view is passed; without one, no scroll-driven lock or unlock happens.
		if(mListView != null){
			this.mListView = mListView;
			mListView.setOnScrollListener(onScrollListener);
		}
	
	}
	
	/**
	 * Pauses avatar loading while the user drags or flings and, once scrolling stops, limits loads
	 * to the rows in view before unlocking.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				CAMLog.v("respone checkitem", "SCROLL_STATE_IDLE");
				loadImage();
				break;
			case SCROLL_STATE_FLING:
				CAMLog.v("respone checkitem", "SCROLL_STATE_FLING");
				mImageWorker.lock();
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				CAMLog.v("respone checkitem", "SCROLL_STATE_TOUCH_SCROLL");
				mImageWorker.lock();
				break;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		// Clamps the last visible position to the last item index; for example, with 8 items and a
		// reported last position of 8, end becomes 7.
		public void loadImage() {
			int start = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
			if (end >= getCount())
				end = getCount() - 1;
			mImageWorker.setLoadLimit(start, end);
			mImageWorker.unlock();
		}
	};

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.invite_list_item_swipelay;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.item_invite_staff, null);
		return v;
	}

	@Override
	public void fillValues(final int position, Holder holder) {
		final Staff staff = list.get(position);
		// An empty id marks an external contact, shown with name and default mobile instead of
		// avatar and department.
		if (StringUtil.isEmpty(staff.getId())) {// 外部人员
			holder.externalLay.setVisibility(View.VISIBLE);
			holder.staffLay.setVisibility(View.GONE);
			// The external heading appears only on the first row of a run of external contacts.
			// For ids [a, "", ""], row 1 shows it because row 0 has an id, and row 2 hides it.
			if ((position == 0) || !StringUtil.isEmpty(list.get(position - 1).getId())) {
				holder.externalTitleTv.setVisibility(View.VISIBLE);
			}else {
				holder.externalTitleTv.setVisibility(View.GONE);
			}
			holder.nameTv.setText(staff.getName());
			holder.phoneTv.setText(staff.getDefaultMobile());
		} else {
			// Rows are recycled, so every visibility is set explicitly in both branches.
			holder.externalTitleTv.setVisibility(View.GONE);
			holder.externalLay.setVisibility(View.GONE);
			holder.staffLay.setVisibility(View.VISIBLE);
			String fullname = staff.getName();
			holder.name.setText(fullname);
			setDeptName(holder.titleright, staff.getDeptid());
			// Measures the department name with the view's paint; if it is wider than 40% of the
			// screen, the view width is capped, e.g. 432 px on a 1080 px wide screen.
			int mesureLen = (int) holder.titleright.getPaint().measureText(
					holder.titleright.getText().toString());
			if (mesureLen > (int) (proportion.screenW * 0.4)) {
				ViewGroup.LayoutParams layoutParams = holder.titleright
						.getLayoutParams();
				layoutParams.width = (int) (proportion.screenW * 0.4);
			}
			// Initials are the last two characters, so a three-character name keeps its second and
			// third characters.
			if (fullname.length() > 2) {
				fullname = fullname
						.substring(fullname.length() - 2, fullname.length());
			}
			AvatarImage icon = staff.getIconCustom();
			if (icon != null) {
				switch (icon.getType()) {
				case 0:
					holder.head.setFillColorResource(CAMApp.osFaceImg[0]);
					holder.head.setText(fullname);
					holder.head.setImageDrawable(null);
					break;
				// For type 1, the icon name holds a 1-based index into osFaceImg, so name "3"
				// picks osFaceImg[2].
				case 1:
					holder.head.setText(fullname);
					holder.head
							.setFillColor(
									mContext
											.getResources()
											.getColor(
													CAMApp.osFaceImg[Integer
															.valueOf(icon
																	.getName())
															.intValue() - 1]));
					holder.head.setImageDrawable(null);
					break;
				// Type 2 is a server-stored picture; the text is cleared before setHeadImage
				// chooses between a download and initials.
				case 2:
					holder.head.setText("");
					setHeadImage(holder.head, icon, position, staff.getId());
					break;
				default:
					break;
				}
			} else {
				holder.head.setFillColorResource(CAMApp.osFaceImg[0]);
				holder.head.setText(fullname);
				holder.head.setImageDrawable(null);
			}
		}
		holder.swipeLayout.setSwipeEnabled(isSwipeEnabled);

		// The listener captures the position at bind time, and notifyDataSetChanged rebinds every
		// row, so each button gets the fresh index after a removal.
		holder.delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the swipe state is tried first, and any failure is swallowed so that the
				// entry is still removed.
				try {
					closeItem(position);
					closeAllExcept(null);
				} catch (Throwable ex) {
				}
				list.remove(position);
				notifyDataSetChanged();
			}
		});

	}
	
	/**
	 * Sets text only when a department with a non-empty name is found for the id; otherwise the
	 * TextView keeps the text it had.
	 */
	private void setDeptName(TextView titleright2, String id) {
		if(deptMap != null && deptMap.size() > 0){
			Dept dept =  deptMap.get(id);
			if(dept != null && ! StringUtil.isEmpty(dept.getName()))
				titleright2.setText(dept.getName());
		}
	}

	private void setHeadImage(final CircleTextImageView head, AvatarImage icon,
			final int position, final String staffId) {

		String serverFileName = icon.getName();
		String nickName = "";
		Staff staff = list.get(position);
		if (staff.getName().length() > 2) {
			nickName = staff.getName().substring(staff.getName().length() - 2,
					staff.getName().length());
		} else {
			nickName = staff.getName();
		}
		// The upload time is parsed from the file name between the first underscore and the first
		// dot, so "abc_1700.jpg" gives 1700. Without a dot the parse runs to the end, and without
		// an underscore it starts at index 0.
		if (!StringUtil.isEmpty(serverFileName)) {
			int insDot = serverFileName.indexOf(".");
			PicInfo info = new PicInfo();
			info.setPicName(serverFileName);
			if (!StringUtil.isEmpty(icon.getFileId())) {
				info.setFileId(icon.getFileId());
				try {
					if (insDot == -1) {
						info.setUploadTime(Long.valueOf(serverFileName
								.substring(serverFileName.indexOf("_") + 1,
										serverFileName.length())));
					} else {
						info.setUploadTime(Long.valueOf(serverFileName
								.substring(serverFileName.indexOf("_") + 1,
										insDot)));
					}
				} catch (Exception e) {
				}
				// A parse failure is swallowed and leaves the upload time PicInfo already held; a
				// time of 0 falls back to initials on the first face color.
				if (info.getUploadTime() == 0) {
					// 未找到时间，属于异常，显示nickName，默认颜色
					head.setFillColorResource(CAMApp.osFaceImg[0]);
					head.setText(nickName);
					head.setImageDrawable(null);
				} else {
					// 成功找到上传时间，加载服务器文件
					head.setText("");
					info.setStaffID(staffId);
					// The download is keyed by row position. On result 0, a refresh is posted to
					// the main looper 200 ms later, so the rows are rebound on the UI thread after
					// the callback returns.
					mImageWorker
							.loadImage(position, info, head, null, "small",
									new PhotoTransfer.DownloadPicCallBack() {
										@Override
										public void onPreExecute() {
										}
										@Override
										public void onPostExecute(int result) {
											if (result == 0) {
												new Handler(mContext
														.getMainLooper())
														.postDelayed(
																new Runnable() {
																	@Override
																	public void run() {
																			notifyDataSetChanged();
																	}
																}, 200);
											}
										}
									},
							5);
				}
			}
			// 不是服务器文件，使用nickName，默认颜色
			else {
				// A file name without a file id is drawn as initials on the header6 color.
				head.setFillColorResource(R.color.header6);
				head.setText(nickName);
				head.setImageDrawable(null);
			}
		} else {
			// With no file name, this branch sets the background color and initials rather than
			// the fill color.
			head.setBackgroundColor(CAMApp.osFaceImg[0]);
			head.setText(nickName);
		}
	}

}
