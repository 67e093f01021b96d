/*
 * Lists invited members as rows of an avatar plus an editable meeting nickname, writing edits
 * straight back into each Staff's meetnickname. Editing relies on shared state: touching a name
 * field records that row's position, and gaining focus attaches the single shared TextWatcher
 * while losing focus detaches it. The watcher then writes into the staff at the recorded position.
 * getView rebinds recycled rows, restores focus to the recorded row and draws the avatar as
 * initials or a server image through the application's ImageWorker, whose loading pauses while the
 * list scrolls. Tapping an avatar opens that member's profile editing screen.
 */
package com.cyvonia.cam.android.videomeeting.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

public class InviteRenameAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Staff> memberList;
	/**
	 * The row whose name field was last touched. It starts at 0, so the first row requests focus
	 * on its first bind, and the watcher writes into this row's staff.
	 */
	private int selectedEditTextPosition = 0;
	
	private ImageWorker mImageWorker;
	private ListView mListView;

	public InviteRenameAdapter(Context mContext,
			ArrayList<Staff> memberList , ListView mListView) {
		this.memberList = memberList;
		this.mContext = mContext;
		this.mListView = mListView;
		
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		mImageWorker.restore();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(mContext);
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
		
		// Scroll-driven locking of avatar loads is only set up when a list view is given, since
		// loadImage reads mListView.
		if(mListView != null){
			this.mListView = mListView;
			this.mListView.setOnScrollListener(onScrollListener);
		}
	}

	@Override
	public int getCount() {
		return (memberList != null && memberList.size() > 0) ? memberList.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list; otherwise the position must be within range.
		return (memberList != null && memberList.size() > 0) ? memberList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// View-holder reuse: a row is inflated and its two views are looked up once, then fetched
		// from the tag when the row is recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_invite_staff_rename, null);
			holder = new Holder();
			holder.staffhead = (CircleTextImageView) convertView
					.findViewById(R.id.iv_staff_face);
			holder.staffmemo = (EditText) convertView.findViewById(R.id.et_staff_name);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The listeners and position tag are refreshed on every bind, so a recycled field reports
		// its current row rather than the row it was created for.
		holder.staffmemo.setOnTouchListener(new EditOntouchListener());
		holder.staffmemo.setOnFocusChangeListener(new EditFocusChangeListener());
		holder.staffmemo.setTag(position);
		// Focus follows the recorded position rather than the view, so when rows are recycled
		// during scrolling the cursor stays with the same member.
		if (selectedEditTextPosition != -1 && position == selectedEditTextPosition) {
			holder.staffmemo.requestFocus();
		} else {
			holder.staffmemo.clearFocus();
		}
		Staff staff = memberList.get(position);
		// 设置头像
		setHead(staff, holder , position);
		// 设置姓名
		setNameMemo(staff, holder);
		holder.staffmemo.setBackgroundResource(R.drawable.btn_white_bg_n);
		// Stores the position under a separate key so it does not overwrite the Holder kept as the
		// plain tag.
		convertView.setTag(R.id.invite_list_item_backgroud, position);
		holder.staffhead.setOnClickListener(new HeadOnClickListener(staff.getId()));
		return convertView;
	}

	private void setNameMemo(Staff staff, Holder holder) {
		// A non-empty meeting nickname wins over the staff name, so edits survive rebinding.
		if (!StringUtil.isEmpty(staff.meetnickname)) {
			holder.staffmemo.setText(staff.meetnickname);
		} else {
			holder.staffmemo.setText(staff.getName());
		}
	}

	/**
	 * Follows the same avatar rules as the invite list, but with osFaceImg[5] as the default
	 * color. Type 0 or no icon gives initials, type 1 treats the icon name as a 1-based color
	 * index ("2" picks osFaceImg[1]), and type 2 loads a server picture.
	 */
	private void setHead(Staff staff, Holder holder , int position) {

		String fullname = staff.getName();
		if (fullname.length() > 2) {
			fullname = fullname
					.substring(fullname.length() - 2, fullname.length());
		}
		AvatarImage icon = staff.getIconCustom();
		if (icon != null) {
			switch (icon.getType()) {
			case 0:
				holder.staffhead.setFillColorResource(CAMApp.osFaceImg[5]);
				holder.staffhead.setText(fullname);
				holder.staffhead.setImageDrawable(null);
				break;
			case 1:
				holder.staffhead.setText(fullname);
				holder.staffhead
						.setFillColor(
								mContext
										.getResources()
										.getColor(
												CAMApp.osFaceImg[Integer
														.valueOf(icon
																.getName())
														.intValue() - 1]));
				holder.staffhead.setImageDrawable(null);
				break;
			case 2:
				holder.staffhead.setText("");
				setHeadImage(holder.staffhead, icon, position, staff.getId());
				break;
			default:
				break;
			}
		} else {
			holder.staffhead.setFillColorResource(CAMApp.osFaceImg[5]);
			holder.staffhead.setText(fullname);
			holder.staffhead.setImageDrawable(null);
		}
	}

	private class Holder {
		public CircleTextImageView staffhead;
		public EditText staffmemo;
	}

	/**
	 * Only the focused field carries the shared watcher, so text set on other rows while binding
	 * is not written back into the list.
	 */
	private class EditFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			final EditText notipet = (EditText) v;
			if (hasFocus) {
				notipet.addTextChangedListener(mTextWatcher);
			} else {
				notipet.removeTextChangedListener(mTextWatcher);
			}
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Writes to the staff at the last touched position, not to the row in the field's own
			// tag, so it relies on the touch listener having run first.
			if (selectedEditTextPosition != -1) {
				Staff staff = (Staff) getItem(selectedEditTextPosition);
				staff.meetnickname = s.toString();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private class EditOntouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// This listener runs before the EditText's own touch handling, so the position is
			// recorded before focus and the watcher arrive. Returning false lets the field still
			// take focus and place the cursor.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				EditText editText = (EditText) v;
				selectedEditTextPosition = (Integer) editText.getTag();
			}
			return false;
		}
	}

	private class HeadOnClickListener implements View.OnClickListener {

			private String userId;

		public HeadOnClickListener(String id) {
			this.userId = id ;
		}

		/**
		 * Does nothing for an empty id or for the one fixed id compared below. Otherwise it plays
		 * the alpha animation and starts ProfileEditingActivity with back_type 0 and the staff id,
		 * using a left slide when the context is an Activity.
		 */
		@Override
		public void onClick(View v) {
			if (!StringUtil.isEmpty(userId)){
				if(!"00000000000000000000000000000000".equals(userId)){
					v.startAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.grid_item_alpha_anim));
					Intent intent = new Intent(mContext,
							ProfileEditingActivity.class);
					intent.putExtra("back_type", 0);
					intent.putExtra("extra_staff_id", userId);
					mContext.startActivity(intent);
					if (mContext instanceof Activity)
						((Activity) mContext).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
				
				}
			}
		}
	}
	
	/**
	 * Locks the ImageWorker during touch scrolling and flinging; on idle, it limits loading to the
	 * visible rows and unlocks.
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

		// end is clamped to the last index, so 5 members with a reported last position of 5 gives
		// 4; start is used as reported.
		public void loadImage() {
			int start = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
			if (end >= getCount())
				end = getCount() - 1;
			mImageWorker.setLoadLimit(start, end);
			mImageWorker.unlock();
		}
	};
	
	/**
	 * The upload time comes from the file name between the first underscore and the first dot, so
	 * "x_42.png" gives 42. A failed parse that leaves 0 shows initials on osFaceImg[0].
	 */
	private void setHeadImage(final CircleTextImageView head, AvatarImage icon,
			final int position, final String staffId) {

		String serverFileName = icon.getName();
		String nickName = "";
		Staff staff = memberList.get(position);
		if (staff.getName().length() > 2) {
			nickName = staff.getName().substring(staff.getName().length() - 2,
					staff.getName().length());
		} else {
			nickName = staff.getName();
		}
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
				if (info.getUploadTime() == 0) {
					// 未找到时间，属于异常，显示nickName，默认颜色
					head.setFillColorResource(CAMApp.osFaceImg[0]);
					head.setText(nickName);
					head.setImageDrawable(null);
				} else {
					// 成功找到上传时间，加载服务器文件
					head.setText("");
					info.setStaffID(staffId);
					// On result 0, a refresh is posted to the main looper after 200 ms, rebinding
					// every row and re-running the focus logic in getView.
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
				// A file name without a file id falls back to initials on header6.
				head.setFillColorResource(R.color.header6);
				head.setText(nickName);
				head.setImageDrawable(null);
			}
		} else {
			// With no file name, only the background color and initials are set.
			head.setBackgroundColor(CAMApp.osFaceImg[0]);
			head.setText(nickName);
		}
	}
}
