/*
 * A list adapter that shows one row per LeaveApproved record, with the auditor's name, a result
 * label joined to the opinion, a friendly time and an avatar. getView reuses row views through a
 * Holder kept in the view tag and fills them in initView. Custom avatars are read from a local
 * "small_" file when it exists; otherwise they are queued on the ImageWorker by row position. The
 * scroll listener locks the worker during touch scrolls and flings. When scrolling goes idle, it
 * gives the worker the visible position range and then unlocks it. Tapping an avatar opens
 * ProfileEditingActivity for that auditor when CAMApp.isPhonebookOpen is set.
 */
package com.cyvonia.cam.android.phone.leave.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 请假审批记录 适配器
 */
public class ApprovedAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, not copied.
	 */
	private ArrayList<LeaveApproved> list = null;
	private Context mContext;

	/**
	 * Uses the app's avatar worker when one exists, and falls back to ImageWorker.getInstance
	 * otherwise.
	 */
	private ImageWorker mImageWorker;
	private XListView mListView;
	private LayoutProportion proportion;

	public ApprovedAdapter(Context mContext, ArrayList<LeaveApproved> list,
			XListView mListView) {
		this.mContext = mContext;
		this.list = list;
		proportion = CAMApp.getInstance().getProportion();
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(mContext);
		}
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);

		// The scroll listener is installed only for a non-null list view. With null, mListView
		// stays unset and the idle-time loadImage hook never runs.
		if (mListView != null) {
			this.mListView = mListView;
			this.mListView.setOnScrollListener(onScrollListener);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows.
		return (list != null && list.size() > 0) ? list.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// The row is inflated without a parent. Its holder is stored in the tag, so findViewById
		// runs once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.leave_approved_item, null);
			holder = new Holder();
			holder.icon = (CircleTextImageView) convertView
					.findViewById(R.id.leave_approved_item_icon);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.leave_approved_item_name);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.leave_approved_item_content);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.leave_approved_item_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so it must reset every shown field. For that
		// reason each avatar branch sets the text explicitly.
		initView(holder, position);
		return convertView;
	}

	private void initView(Holder holder, final int position) {
		final LeaveApproved approved = list.get(position);
		if (approved != null) {
			String name = "";
			// This fixed auditor id gets a fixed label and no staff lookup. The same check makes
			// the avatar click do nothing.
			if (("00000000000000000000000000000000")
					.equals(approved.auditorid)) {
				name = "系统管理员";
			} else {
				name = GetUserUtil.getStaffName(
						CAMApp.getInstance().getTenant(), approved.auditorid);
			}
			holder.nameTv.setText(name);

			String stateStr = getStateString(approved.result);
			String content = "";
			// An unknown result code gives an empty label and only the opinion is shown. Otherwise
			// the label is joined to a non-empty opinion: result 1 with opinion "ok" shows
			// "驳回:ok".
			if (StringUtil.isEmpty(stateStr)) {
				content = approved.opinion;
			} else {
				content = stateStr;
				if (!StringUtil.isEmpty(approved.opinion))
					content += ":" + approved.opinion;
			}
			holder.contentTv.setText(content);

			holder.timeTv.setText(TimeUtil.getFriendlyChatTime(
					approved.auditortime, true));

			// A second lookup in the staff map. Its name is reused as the avatar text, cut to the
			// last two characters: "ABCD" becomes "CD", and an unknown staff gives "".
			Staff staff = (Staff) CAMApp.getInstance().getStaffMap(
					CAMApp.getInstance().getTenant(), false).get(approved.auditorid);
			AvatarImage icon = null;
			if (staff != null) {
				icon = staff.getIconCustom();
				name = staff.getName();
				if (name.length() > 2)
					name = name.substring(name.length() - 2);
			} else
				name = "";

			if (icon != null) {
				switch (icon.getType()) {
				case 0:// 默认头像
					holder.icon.setText("");
					holder.icon.setFillColorResource(android.R.color.transparent);
					holder.icon.setImageResource(R.drawable.chat_default_head);
					break;
				case 1:// 系统头像
					holder.icon.setText(name);
					// The system avatar name is a 1-based index into osFaceImg: name "3" selects
					// osFaceImg[2].
					holder.icon.setFillColorResource(CAMApp.osFaceImg[Integer
							.valueOf(icon.getName()) - 1]);
					holder.icon.setTextColor(Color.WHITE);
					holder.icon.setImageDrawable(null);
					break;
				case 2:// 自定义头像
					holder.icon.setText("");
					setHeadImage(holder.icon, icon, position,
							approved.auditorid);
					break;
				default:
					break;
				}
			} else {
				holder.icon.setText("");
				holder.icon.setFillColorResource(android.R.color.transparent);
				holder.icon.setImageResource(R.drawable.chat_default_head);
			}

			holder.icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (("00000000000000000000000000000000")
							.equals(approved.auditorid)) {

					} else {
						// When CAMApp.isPhonebookOpen is false, the tap does nothing.
						if (CAMApp.isPhonebookOpen) {
							Animation alphaAnim = AnimationUtils
									.loadAnimation(mContext,
											R.anim.grid_item_alpha_anim);
							v.startAnimation(alphaAnim);
							Intent intent = new Intent(mContext,
									ProfileEditingActivity.class);
							intent.putExtra("extra_staff_id",
									approved.auditorid);
							mContext.startActivity(intent);
							// The slide transition is applied only when the context is an
							// Activity.
							if (mContext instanceof Activity)
								((Activity) mContext).overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
						}
					}
				}
			});
		}
	}

	private void setHeadImage(final CircleTextImageView image,
			AvatarImage avatarImage, final int position, String memberId) {
		String headFileName = avatarImage.getName();
		if (!StringUtil.isEmpty(headFileName)) {
			// The upload time is the text after the first "_" and before the first "." (or to the
			// end when there is no dot): "a_1700.jpg" gives 1700. A parse failure is ignored and
			// leaves the time unset.
			int suffix = headFileName.indexOf(".");
			PicInfo picInfo = new PicInfo();
			picInfo.setPicName(headFileName);
			if (!StringUtil.isEmpty(avatarImage.getFileId())) {
				picInfo.setFileId(avatarImage.getFileId());
			}
			try {
				if (suffix == -1) {
					picInfo.setUploadTime(Long.valueOf(headFileName.substring(
							headFileName.indexOf("_") + 1,
							headFileName.length())));
				} else {
					picInfo.setUploadTime(Long.valueOf(headFileName.substring(
							headFileName.indexOf("_") + 1, suffix)));
				}
			} catch (Exception e) {
			}
			// The view is tagged with its row position before either load path runs.
			image.setTag(Integer.valueOf(position));
			picInfo.setStaffID(memberId);
			// The cached file is the "small_" variant, named by ImageUtils.getCamSuffixPicName
			// from the PicInfo filled in above.
			String filePath = FileUtils.getAvatarImagePathDir() + "/small_"
					+ ImageUtils.getCamSuffixPicName(picInfo);
			File file = new File(filePath);
			if (file.exists()) {
				ImageLoader.getInstance().loadImage(filePath, image);
			} else {
				// The row position is passed here, the same index space that loadImage hands to
				// setLoadLimit.
				mImageWorker.loadImage(position, picInfo, image, null, "small",
						null, 5);
			}
		} else {
			// An empty file name falls back to the background osFaceImg[17].
			image.setBackgroundResource(CAMApp.osFaceImg[17]);
		}
	}

	/**
	 * Maps result codes 0 to 4 to labels. Any other code returns "", which initView treats as
	 * "show the opinion only".
	 */
	private String getStateString(int state) {
		String stateString = "";
		switch (state) {
		case 0:
			stateString = "通过";
			break;
		case 1:
			stateString = "驳回";
			break;
		case 2:
			stateString = "作废";
			break;
		case 3:
			stateString = "销假通过";
			break;
		case 4:
			stateString = "销假驳回";
			break;
		default:
			break;
		}
		return stateString;
	}

	class Holder {
		CircleTextImageView icon;
		RelativeLayout bg;
		TextView nameTv;
		TextView contentTv;
		TextView timeTv;
	}

	public interface ReplyMemberListener {
		public void replyMember(String memberName);
	}

	
	OnScrollListener onScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// Both kinds of active scrolling lock the worker; only the idle state releases it.
			case OnScrollListener.SCROLL_STATE_FLING:
				mImageWorker.lock();
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mImageWorker.lock();
				break;
			}
		}

		
		public void loadImage() {
			int start = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
			// Clamps the last visible position to the last row: with 5 rows and a last visible
			// position of 6, end becomes 4.
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			// The limit is set before unlocking, so the worker resumes with the current visible
			// range.
			mImageWorker.setLoadLimit(start, end);
			mImageWorker.unlock();
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
}
