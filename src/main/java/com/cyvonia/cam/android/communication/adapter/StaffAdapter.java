/*
 * Binds a sorted list of staff records to the rows of an address-book list, drawing each row's
 * name, job number or mobile, post text, a letter header and a round avatar. The constructor sorts
 * the list through StaffSet, sets up the shared avatar image worker for thumbnails and registers
 * its scroll listener on the given list view. getView inflates or reuses a row holder and initView
 * fills it. Avatar downloads are locked while the list is dragged or flung, and unlocked for the
 * visible range once scrolling stops. Section helpers and scroll callbacks all take an uppercase
 * letter from the first character of each staff's phonetic string.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.FirstVisibleOnScroll;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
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
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 员工适配器（通讯录）
 */
public class StaffAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read resources, start activities and reach the main looper for delayed
	 * refreshes.
	 */
	private Context context;
	/** 当前员工列表 */
	private ArrayList<Staff> currStaffList = null;

	private HashMap<String, String> deptMap = null;
	/** 通话信息 */
	private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Supplies the avatar size, row height and screen width used when sizing rows.
	 */
	private LayoutProportion proportion;

	/**
	 * Receives the first visible position and its top offset each time scrolling stops; when null
	 * nothing is reported.
	 */
	private StaffCallBack staffCallBack = null;

	/**
	 * When true every row hides its letter header, whatever its neighbours hold.
	 */
	private boolean isHideLetterLayout = false;

	/**
	 * Read on every initView call, so a change shows on the next bind.
	 */
	public boolean isHideRightPadding = false;

	/**
	 * Only together with a staff's isShowPhone4Search flag does this make a row show the default
	 * mobile instead of the staff code.
	 */
	public boolean isSearch = false;

	/**
	 * Gets the letter of the first visible row on every scroll event, not only when scrolling
	 * stops.
	 */
	private FirstVisibleOnScroll firstVisibleOnScroll;

	/**
	 * Source of the first and last visible positions and the top child; when null the scroll
	 * listener is never registered, so images are never unlocked by it.
	 */
	private XListView mListView;
	/**
	 * Shared loader for remote avatars; it is locked during scrolling and limited to the visible
	 * range when idle.
	 */
	private ImageWorker mImageWorker;

	/**
	 * Shows the call-or-message dialog for long presses.
	 */
	private CallMsgDlgUtil dialogUtil;

	/**
	 * Takes effect only on rows bound after the call.
	 */
	public void setHideLetterLayout(boolean isHideLetterLayout) {
		this.isHideLetterLayout = isHideLetterLayout;
	}
	/** 回调监听 */
	public void setCallBack(StaffCallBack back) {
		this.staffCallBack = back;
	}
	
	public void setFirstVisibleOnScroll(FirstVisibleOnScroll firstVisibleOnScroll) {
		this.firstVisibleOnScroll = firstVisibleOnScroll;
	}

	/**
	 * 回调监听
	 * 
	 */
	public interface StaffCallBack {
		public void onListenStopPosition(final int position);// 滚动停止时，显示item的位置

		public void onListeStopTop(final int top);// 滚动停止时,显示item的top
	}

	/***
	 * 构造函数
	 * 
	 * @param staffList
	 * @param deptMap
	 */
	public StaffAdapter(Context context, ArrayList<Staff> staffList,
			LayoutProportion proportion, HashMap<String, String> deptMap,
			XListView listView, String tenant) {
		this.context = context;
		this.proportion = proportion;
		this.deptMap = deptMap;
		this.mListView = listView;
		// Sorting in place before storing matters because letter headers compare each row with the
		// one before it; setCurrStaffList does not sort, so a list given there must already be in
		// order.
		StaffSet.sort(staffList);
		this.currStaffList = staffList;

		// Prefers the worker held by the app instance and falls back to the singleton only when
		// that is null.
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj(); 
		if (null == mImageWorker) {
			mImageWorker = ImageWorker.getInstance(context);
		}
		// Reconfigures the possibly shared worker for thumbnails with no fade and the face18
		// placeholder while a picture loads.
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);

		if (listView != null) {
			this.mListView = listView;
			mListView.setOnScrollListener(onScrollListener);
		}
		
		dialogUtil = new CallMsgDlgUtil(context);
	}

	@Override
	public int getCount() {
		// The list must be non-null here, since no null check guards the size call.
		return currStaffList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows cannot be fetched through getItem, which always returns null; callers read them
		// through getCurrStaffList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StaffView staffView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_staff, null);
			staffView = new StaffView();

			staffView.iv_face = (CircleTextImageView) convertView
					.findViewById(R.id.iv_staff_face);
			staffView.tv_name = (TextView) convertView
					.findViewById(R.id.tv_staff_name);
			staffView.tv_jobnumber = (TextView) convertView.findViewById(R.id.tv_job_number);
			staffView.tv_department = (TextView) convertView
					.findViewById(R.id.tv_staff_department);
			staffView.tv_letter = (TextView) convertView
					.findViewById(R.id.tv_staff_letter);
			staffView.rela_letter = (RelativeLayout) convertView
					.findViewById(R.id.rela_staff_letter);
			staffView.rela_item = (RelativeLayout) convertView
					.findViewById(R.id.rela_staff_item);
			staffView.rightPaddingView = convertView.findViewById(R.id.rightPaddingView);
			staffView.lineView = convertView.findViewById(R.id.lineView);
			
			((View) staffView.iv_face).getLayoutParams().height = proportion.face;
			((View) staffView.iv_face).getLayoutParams().width = proportion.face;
			// Sizes are set only at inflation, because a reused view keeps the sizes it already
			// has.
			staffView.rela_item.getLayoutParams().height = proportion.itemH;

			// The holder is stored as the tag; the item click listener later checks its parent's
			// tag is a StaffView.
			convertView.setTag(staffView);
		} else {
			staffView = (StaffView) convertView.getTag();
		}
		initView(position, staffView);

		return convertView;
	}

	static class StaffView {
		public CircleTextImageView iv_face;
		public TextView tv_name;
		public TextView tv_jobnumber;
		public TextView tv_department;
		public TextView tv_letter;
		public RelativeLayout rela_letter;
		public RelativeLayout rela_item;
		public View rightPaddingView;
		public RelativeLayout groupAndNavigation;
		public View lineView;
		public String name;
	}


	/**
	 * 界面设置
	 */
	public void initView(int pos, StaffView staffView) {
		// A null entry hides the whole row and skips all binding.
		final Staff staff = currStaffList.get(pos);
		if (null == staff) {
			staffView.rela_item.setVisibility(View.GONE);
			return;
		}
		staffView.rela_item.setVisibility(View.VISIBLE);
		staffView.lineView.setVisibility(View.VISIBLE);
		staffView.iv_face.setTag(pos);
		if (isHideLetterLayout) {
			staffView.rela_letter.setVisibility(View.GONE);
		} else {
			char before = 0;
			// 显示当前头像的首字母
			if (pos != 0 && currStaffList.get(pos - 1) != null) {
				before = (char) (currStaffList.get(pos - 1).getPhonetic()
						.charAt(0) - 32);
			} else {
				before = '#';
			}
			char current = (char) (staff.getPhonetic().charAt(0) - 32);
			if (before != current) {
				// 65 to 90 is 'A' to 'Z'. A phonetic starting with a digit such as '1' (49) gives
				// 17, so it gets a '#' header only at position 0, and later non-letter rows hide
				// theirs.
				if (current > 64 && current < 91) {
					staffView.tv_letter.setText(String.valueOf(current));
					staffView.rela_letter.setVisibility(View.VISIBLE);
				} else {
					if (pos == 0) {
						staffView.tv_letter.setText("#");
						staffView.rela_letter.setVisibility(View.VISIBLE);
					} else {
						staffView.rela_letter.setVisibility(View.GONE);
					}
				}
			} else {
				staffView.rela_letter.setVisibility(View.GONE);
			}
		}
		
		//隐藏右边的padding空间
		if(isHideRightPadding){
			staffView.rightPaddingView.setVisibility(View.GONE);
		}
		else{
			staffView.rightPaddingView.setVisibility(View.VISIBLE);
		}
		staffView.tv_name.setText(staff.getName());
		//显示job_number
		if(staff.isShowPhone4Search && isSearch){
			staffView.tv_jobnumber.setVisibility(View.VISIBLE);		
			staffView.tv_jobnumber.setText(staff.getDefaultMobile());
		}else if(!StringUtil.isEmpty(staff.getCode()) && CAMApp.isStaffCodeEnable) {
			//添加显示员工编码
			staffView.tv_jobnumber.setVisibility(View.VISIBLE);		
			staffView.tv_jobnumber.setText(staff.getCode());
		}else{
			staffView.tv_jobnumber.setVisibility(View.GONE);
		}
		staffView.tv_department.setText(staff.postShow);
			//头像
			AvatarImage avatar = staff.getIconCustom();
			
			// The avatar text is the last two characters of the name, so "ABCD" shows "CD", and
			// names of two or fewer characters are used whole.
			String face = staff.getName();
			String name = "";
			if (face.length() > 2) {
				name = face.substring(face.length() - 2);
			} else {
				name = face;
			}
			if(avatar!=null){
				// Type 0 draws the default fill with initials, type 1 picks a fill colour from the
				// avatar name as a one-based index into CAMApp.osFaceImg (name "3" uses element
				// 2), and type 2 loads a photo.
				switch (avatar.getType()) {
				case 0:
					// 设置默认头像
					staffView.iv_face.setFillColorResource(CAMApp.osFaceImg[0]);
					staffView.iv_face.setText(name);// 默认头像的颜色属性值重新定义
					staffView.iv_face.setImageDrawable(null);
					break;
				case 1:
					staffView.iv_face.setText(name);
					staffView.iv_face.setTextColor(Color.WHITE);
					staffView.iv_face.setFillColor(context.getResources().getColor(
							Integer.valueOf(CAMApp.osFaceImg[Integer.valueOf(avatar
									.getName()) - 1])));
					staffView.iv_face.setImageDrawable(null);
					break;
				case 2:
					setHeadImage(staffView.iv_face, avatar, pos, staff.getId());
					break;
				default:
					break;
				}
			}else{
				staffView.iv_face.setImageResource(R.drawable.chat_default_head);
			}
		
		// A department text wider than 40% of the screen is narrowed to 30%; with screenW 1080 the
		// limit is 432 px and the new width 324 px.
		int width = (int)staffView.tv_department.getPaint().measureText(staffView.tv_department.getText().toString());
		if (width > (int) (proportion.screenW *0.4)) {
			staffView.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);
		}
		//人脉添加跳转点击事件
		if(staff.getId().equals(CAMApp.selfId) || CAMApp.isPhonebookOpen){
			staffView.rela_item.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					// Only acts when the row's parent carries the StaffView holder set in getView.
					if(((View)v.getParent()).getTag() instanceof StaffView){
						Intent it = new Intent(context,
								ProfileEditingActivity.class);
						it.putExtra("back_type", 2);
						it.putExtra("is_show_age", staff.isShowAge());
						it.putExtra("is_show_phone", staff.isShowTelephone());
						it.putExtra("extra_staff_id", staff.getId());
						context.startActivity(it);
						if (context instanceof Activity) {
							((Activity) context).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
						}
					}
					
				}
			});
			staffView.iv_face.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// The avatar plays a short alpha animation, then opens the same profile
						// screen as the row click.
						v.startAnimation(AnimationUtils.loadAnimation(
								context,
								R.anim.grid_item_alpha_anim));
						// 进入到个人名片
						Intent it = new Intent(context,
								ProfileEditingActivity.class);
						it.putExtra("back_type", 2);
						it.putExtra("is_show_age", staff.isShowAge());
						it.putExtra("is_show_phone", staff.isShowTelephone());
						it.putExtra("extra_staff_id", staff.getId());
						context.startActivity(it);
						if (context instanceof Activity) {
							((Activity) context).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
						}
					}
			});
		}else if(CAMApp.isChatOpen){
			//聊天打开，但是人脉关闭
			staffView.rela_item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ChatActivity.class);
					// The chat screen is only opened when the context is an Activity, with request
					// code 3 for its result.
					intent.putExtra("user", staff.getId());
					intent.putExtra("receive_type", 1);
					intent.putExtra(
							"user_name",
							GetUserUtil.getStaffName(
									CAMApp.getInstance().getTenant(),
									staff.getId()));
					if (context instanceof Activity) {
						((Activity) context).startActivityForResult(intent, 3);
						((Activity) context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
			staffView.iv_face.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ChatActivity.class);
					intent.putExtra("user", staff.getId());
					intent.putExtra("receive_type", 1);
					intent.putExtra(
							"user_name",
							GetUserUtil.getStaffName(
									CAMApp.getInstance().getTenant(),
									staff.getId()));
					if (context instanceof Activity) {
						((Activity) context).startActivityForResult(intent, 3);
						((Activity) context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
			
		}else{
			staffView.rela_item.setOnClickListener(null);
			staffView.iv_face.setOnClickListener(null);
		}
		
		//通讯录长按拨号或发短信
		if(StringUtil.isEmpty(staff.getId()) || staff.getId().equals(CAMApp.getInstance().getSelfId())){
			staffView.iv_face.setOnLongClickListener(null);
			staffView.rela_item.setOnLongClickListener(null);
		}else if(CAMApp.isPhonebookOpen){
			staffView.iv_face.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// When the id check returns 1 and isShowTel is set, only a privacy toast is
					// shown; every other case opens the call-or-message dialog.
					int isContainId = JudgePrivacyValue.isContainId(staff.getId());
					if (isContainId == 1) {
						if (CAMApp.getInstance().isShowTel) {
							Toast.makeText(context,
									staff.getName()+"手机号已设置隐私保护",
									Toast.LENGTH_LONG).show();							
						}else {
							String phoneNumber = staff.getDefaultMobile();
							dialogUtil.showCallAndMsgDialog(phoneNumber, staff);
						}
						
					} else {
						String phoneNumber = staff.getDefaultMobile();
						dialogUtil.showCallAndMsgDialog(
								phoneNumber, staff);
					}
					// Returning true consumes the long press so no click fires after it.
					return true;
				}
			});
			staffView.rela_item.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					int isContainId = JudgePrivacyValue.isContainId(staff.getId());
					if (isContainId == 1) {
						if (CAMApp.getInstance().isShowTel) {
							Toast.makeText(context,
									staff.getName()+"手机号已设置隐私保护",
									Toast.LENGTH_LONG).show();							
						}else {
							String phoneNumber = staff.getDefaultMobile();
							dialogUtil.showCallAndMsgDialog(phoneNumber, staff);
						}
						
					} else {
						String phoneNumber = staff.getDefaultMobile();
						dialogUtil.showCallAndMsgDialog(
								phoneNumber, staff);
					}
					return true;
				}
			});
		}else{
			staffView.iv_face.setOnLongClickListener(null);
			staffView.rela_item.setOnLongClickListener(null);
		}
	}

	/**
	 * 读取员工头像
	 * 
	 * @param face
	 * @param avatar
	 * @param position
	 * @param staffID
	 */
	private void setHeadImage(CircleTextImageView face, AvatarImage avatar,
			final int position, String staffID) {
		String temName = avatar.getName();
		Staff staff = currStaffList.get(position);
		String face1 = staff.getName();
		String name = "";
		if (face1.length() > 2) {
			name = face1.substring(face1.length() - 2);
		} else {
			name = face1;
		}

		// With an empty avatar name the default fill and initials are drawn instead.
		if (!StringUtil.isEmpty(temName)) {
			int suffixIndex = temName.indexOf(".");
			PicInfo bean = new PicInfo();
			bean.setPicName(temName);// 本地图片名称

			if (!StringUtil.isEmpty(avatar.getFileId())) {
				bean.setFileId(avatar.getFileId());// 如果服务器上的fileId存在，就说明有头像
				try {
					// The upload time is the text between the first '_' and the first '.', or the
					// end if there is no dot: "u_12345.jpg" gives 12345. A parse failure is
					// swallowed.
					if (suffixIndex == -1) {
						bean.setUploadTime(Long.valueOf(temName.substring(
								temName.indexOf("_") + 1, temName.length())));// 设置上传时间

					} else {
						bean.setUploadTime(Long.valueOf(temName.substring(
								temName.indexOf("_") + 1, suffixIndex)));// 设置上传时间

					}
				} catch (Exception e) {
				}
				// An upload time still at zero after parsing means no usable photo, so initials
				// are drawn.
				if (bean.getUploadTime() == 0) {
					// 已经初始化为默认头像
					face.setImageBitmap(null);
					face.setFillColorResource(CAMApp.osFaceImg[0]);
					face.setText(name);// 默认头像的颜色属性值重新定义
				} else {
					face.setText("");
					bean.setStaffID(staffID);
					// A cached small copy on storage is loaded directly; otherwise the worker
					// downloads it for this position.
					String mPath = FileUtils.getAvatarImagePathDir() + "/small_"
							+ ImageUtils.getCamSuffixPicName(bean);
					File file = new File(mPath);
					if (file.exists()) {
						//sd卡已经保存了员工图片，直接加载即可
						ImageLoader.getInstance().loadImage(mPath, face);
					} else {
						// 从网络加载头像，成功后刷新列表
						mImageWorker.loadImage(position, bean, face, null,
								"small", new PhotoTransfer.DownloadPicCallBack() {
									@Override
									public void onPreExecute() {
									}

									@Override
									public void onPostExecute(int code) {
										// On result code 0 a refresh is posted 200 ms later on the
										// main looper, so rows are rebound and the cached-file
										// check runs again.
										if (code == 0) {
											new Handler(context
													.getMainLooper())
													.postDelayed(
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
			} else {
				// Without a server file id the row shows initials on the header6 colour in white.
				face.setImageBitmap(null);
				face.setFillColorResource(R.color.header6);
				face.setTextColor(Color.WHITE);
				face.setText(name);
				face.setImageDrawable(null);
			}
		} else {
			// 已经初始化为默认头像
			face.setImageBitmap(null);
			face.setBackgroundColor(CAMApp.osFaceImg[0]);
			face.setText(name);
		}
	}

	// 获取当前员工集合
	public ArrayList<Staff> getCurrStaffList() {
		return currStaffList;
	}

	/**
	 * Neither sorts the new list nor notifies the list view; the caller must do both.
	 */
	public void setCurrStaffList(ArrayList<Staff> currStaffList) {
		this.currStaffList = currStaffList;
	}

	/**
	 * Scans from the top and returns the first matching index plus one: if 'L' (76) first appears
	 * at index 4 the result is 5. No match, or any exception such as a null phonetic, gives -1.
	 */
	public int getPositionForSection(int section) {
		int position = 0;
		for (int i = 0; i < getCount(); i++) {
			try {
				if ((currStaffList.get(i).getPhonetic().charAt(0) - 32) == section) {
					position = i;
					return position+1;
				}
			} catch (Throwable e) {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Returns the uppercase code of the row's first phonetic character, or 0 when the row, its
	 * phonetic or the index fails.
	 */
	public int getSectionForPosition(int pos) {
		try {
			return currStaffList.get(pos).getPhonetic().charAt(0) - 32;
		} catch (Throwable e) {
			return 0;
		}
	}

	OnScrollListener onScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// Loading only when idle keeps downloads to rows the user has stopped on.
				loadImage();
				if (staffCallBack != null) {
					staffCallBack.onListenStopPosition(mListView
							.getFirstVisiblePosition());
					View v = mListView.getChildAt(0);
					// Reports 0 when the list has no child views.
					staffCallBack.onListeStopTop(v == null ? 0 : v.getTop());
				}
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// Dragging and flinging both lock the worker so no avatar loads start mid-scroll.
				mImageWorker.lock();
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				mImageWorker.lock();
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			
			// Errors such as an index past the end of the list are swallowed, so the letter
			// callback is simply skipped.
			if(firstVisibleOnScroll != null && currStaffList !=null ){
				try {
					Staff staff = currStaffList.get(firstVisibleItem);
					if (staff != null) {
					    char letter = (char) (staff.getPhonetic().charAt(0) - 32);
					    firstVisibleOnScroll.onScroll(letter);
					}
				} catch (Throwable t) {
				}
			}
		}

		// 加载头像
		public void loadImage() {
			// 获取当前屏幕显示的数据项
			int start = mListView.getFirstVisiblePosition();
			// The last visible position is clamped to the last row: with 10 rows and last visible
			// 11 the end becomes 9.
			int end = mListView.getLastVisiblePosition();
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			// The range is set before unlocking so the worker resumes only for visible rows.
			mImageWorker.setLoadLimit(start, end);
			mImageWorker.unlock();
		}
	};
}
