/*
 * Binds a list of Related entries to rows with each sender's name, avatar, a friendly timestamp
 * and either the comment text or a praise icon. getView reuses a Holder per row, setView resolves
 * the sender through the staff map and then the tenant database, and loadAvatar picks a default
 * head, a coloured initials circle or a photo. Photos come from the local small_ file when present
 * or are downloaded through the shared ImageWorker. The scroll listener locks that worker while
 * the list moves and, once idle, unlocks it for only the visible rows.
 */
package com.cyvonia.cam.android.customervisit.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.customervisit.activity.RelatedActivity;
import com.cyvonia.cam.android.customervisit.bean.Related;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.HashMap;

public class RelatedAdapter extends BaseAdapter {
	/**
	 * Rows are read by position with no copy, so the caller must call notifyDataSetChanged after
	 * changing this list.
	 */
	private ListData<Related> mList;
	private CAMApp app;
	private HashMap<String, Staff> staffMap;
	private LayoutProportion proportion;

	private Context mContext;
	private ImageWorker mImageWorker = null;

	public RelatedAdapter(Context context, CAMApp app,
			XListView list, ListData<Related> sponserList) {
		this.mContext = context;
		this.app = app;
		this.mList = sponserList;
		proportion = app.getProportion();

		// Sender id to Staff lookup for the current tenant, loaded once here and not refreshed
		// afterwards.
		staffMap = app.getStaffMap(app.getTenant(), true);

		// Reuses the app-wide avatar worker and restores it if one exists, otherwise creates one.
		// Either way it is set to load thumbnails without a fade-in and to show face18 while a
		// load is pending.
		mImageWorker = CAMApp.getInstance()
				.getAvatarImageWorkerObj();
		if (mImageWorker != null)
			mImageWorker.restore();
		if (mImageWorker == null)
			mImageWorker = ImageWorker.getInstance(context);
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
		// The scroll listener is attached only when a list is given, and it is the only code that
		// reads mListView.
		if (list != null) {
			mListView = list;
			mListView.setOnScrollListener(onScrollListener);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		if (mList != null && mList.size() > 0) {
			return mList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		if (mList != null && mList.size() > 0) {
			return mList.get(arg0);
		}
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Inflates the layout and looks up its children only once per recycled view. The Holder
		// travels with the view as its tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.related_list_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		setView(holder, position);
		return convertView;
	}

	private void setView(Holder holder, int position) {

		// Records the row position on the head view before the avatar is loaded into it.
		holder.headImg.setTag(position);
		Related content = mList.get(position);
		holder.commentTv.setText(content.getContent());

		Staff staff = staffMap.get(content.getSender());
		if (staff != null) {
			holder.nameTv.setText(staff.getName());
		} else {
			holder.nameTv.setText("");
		}

		String time = TimeUtil.getFriendlyChatTime(
				content.getCreateTime(), true);
		holder.timeTv.setText(time);

		// Type 0 is a comment and shows its text. Any other type hides the text and shows the
		// praise icon.
		if (content.getType() == 0) {
			holder.commentTv.setVisibility(View.VISIBLE);
			holder.praiseIcon.setVisibility(View.GONE);
		} else {
			holder.commentTv.setVisibility(View.GONE);
			holder.praiseIcon.setVisibility(View.VISIBLE);
		}

		if (staffMap != null
				&& !StringUtil.isEmpty(content
						.getSender())) {
			Staff member = staffMap.get(content.getSender());
			// A sender missing from the cached map is looked up in the tenant's staff database,
			// but only when a tenant is set.
			if (member == null && !StringUtil.isEmpty(app.getTenant()))
				member = app.getStaffInfoDbHelper(app.getTenant())
						.selectStaff(content.getSender());

			if (member != null) {
				holder.nameTv.setText(member.getName());

				loadAvatar(member.getIconCustom(), holder.headImg, position,
						member);

				holder.headImg.setOnClickListener(new FaceOnclick(member));

			} else {
				// An unknown sender gets the default head and no click listener. A listener left
				// on a recycled view by an earlier row is cleared.
				loadAvatar(null, holder.headImg, position, member);
				holder.headImg.setOnClickListener(null);
			}

		} else {
			loadAvatar(null, holder.headImg, position, null);
			holder.headImg.setOnClickListener(null);
		}
	}

	private void loadAvatar(AvatarImage avatar, CircleTextImageView holderHead,
			int position, Staff staff) {

		String name = "";
		if (staff != null) {
			name = staff.getName();
			// Initials are the last two characters of the name. For example, "abcd" becomes "cd".
			if (name.length() > 2) {
				name = name.substring(name.length() - 2);
			}
		}
		if (avatar != null) {
			switch (avatar.getType()) {
			// Type 0 shows the stock head, type 1 shows a coloured circle with the initials, and
			// type 2 shows a photo. Any other type leaves the view as it was recycled.
			case 0:
				holderHead.setImageResource(R.drawable.chat_default_head);
				break;
			case 1:
				holderHead.setText(name);
				// The avatar name is parsed as a 1-based index into osFaceImg. For example, "3"
				// selects osFaceImg[2]. A non-numeric name throws a NumberFormatException.
				holderHead.setFillColorResource(CAMApp.osFaceImg[Integer
						.valueOf(avatar.getName()) - 1]);

				holderHead.setImageDrawable(null);

				// -1 is the int value of opaque white.
				holderHead.setTextColor(-1);
				break;
			case 2:
				holderHead.setText("");
				setHeadImage(holderHead, avatar, position, staff);
				break;
			default:
				break;
			}
		} else {
			holderHead.setImageResource(R.drawable.chat_default_head);
		}
	}

	/**
	 * Opens the staff profile for a tapped avatar. Navigation happens only when the context is a
	 * RelatedActivity, and the push-left transition is applied after the start.
	 */
	class FaceOnclick implements View.OnClickListener {
		Staff staff;

		public FaceOnclick(Staff staff) {
			this.staff = staff;
		}

		@Override
		public void onClick(View v) {
			v.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.grid_item_alpha_anim));
			Intent intent = new Intent(mContext, ProfileEditingActivity.class);
			intent.putExtra("extra_staff_id", staff.getId());
			if (mContext instanceof RelatedActivity) {
				((RelatedActivity) mContext).startActivity(intent);
				((RelatedActivity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}

	}

	/**
	 * The upload time is the digits between the first "_" and the first ".", or the end of the
	 * name if there is no "."; for "a_1700.jpg" it is 1700. A parse failure is swallowed and
	 * leaves the time as PicInfo holds it. A time of 0 falls back to an initials circle.
	 */
	private void setHeadImage(CircleTextImageView holderHead,
			AvatarImage avatar, int position, Staff staff) {

		String picName = avatar.getName();
		if (!StringUtil.isEmpty(picName)) {
			int index = picName.indexOf(".");
			PicInfo picInfo = new PicInfo();
			picInfo.setPicName(picName);
			String name = staff.getName();
			if (name.length() > 2) {
				name = name.substring(name.length() - 2);
			}
			if (!StringUtil.isEmpty(avatar.getFileId())) {
				picInfo.setFileId(avatar.getFileId());
				try {
					if (index == -1) {
						picInfo.setUploadTime(Long.valueOf(picName.substring(
								picName.indexOf("_") + 1, picName.length())));
					} else {
						picInfo.setUploadTime(Long.valueOf(picName.substring(
								picName.indexOf("_") + 1, index)));
					}

				} catch (Exception e) {
				}

				if ((picInfo.getUploadTime() == 0)) {
					holderHead.setFillColorResource(CAMApp.osFaceImg[0]);

					holderHead.setText(name);
					holderHead.setImageDrawable(null);

				} else {
					holderHead.setText("");
					picInfo.setStaffID(staff.getId());
					String picPath = FileUtils.getAvatarImagePathDir()
							+ "/small_"
							+ ImageUtils.getCamSuffixPicName(picInfo);
					// A cached small_ copy on disk is shown directly, and only a missing one is
					// downloaded through the worker.
					if (new File(picPath).exists()) {
						ImageLoader
								.getInstance().loadImage(picPath, holderHead);
					} else {
						mImageWorker.loadImage(position, picInfo, holderHead,
								null, "small",
								new PhotoTransfer.DownloadPicCallBack() {

									@Override
									public void onPreExecute() {

									}

									@Override
									public void onPostExecute(int result) {
										// On a result of 0 the list is redrawn 200 ms later on the
										// main thread, so rows bind again and pick up the
										// downloaded file from disk.
										if (0 == result) {
											Handler handler = new Handler(
													mContext.getMainLooper());
											handler.postDelayed(new Runnable() {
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
				holderHead.setFillColorResource(R.color.header6);
				holderHead.setText(name);
				holderHead.setImageDrawable(null);
			}

		} else {
			holderHead.setBackgroundResource(CAMApp.osFaceImg[17]);
		}
	}

	class Holder {
		RelativeLayout itemBody;
		RelativeLayout contentInerLay;
		RelativeLayout headLay;
		TextView nameTv;
		TextView commentTv;
		TextView timeTv;

		LinearLayout contentOutLay;
		TextView contextTv;

		ImageView praiseIcon;

		CircleTextImageView headImg;

		public Holder(View convertView) {
			itemBody = (RelativeLayout) convertView
					.findViewById(R.id.related_item_body);

			contentOutLay = (LinearLayout) convertView
					.findViewById(R.id.content_lay);
			contentInerLay = (RelativeLayout) convertView
					.findViewById(R.id.content_tv_lay);

			headLay = (RelativeLayout) convertView.findViewById(R.id.head_lay);
			nameTv = (TextView) convertView.findViewById(R.id.related_name);
			commentTv = (TextView) convertView
					.findViewById(R.id.related_comment);
			timeTv = (TextView) convertView.findViewById(R.id.related_time);

			contextTv = (TextView) convertView.findViewById(R.id.content_tv);
			praiseIcon = (ImageView) convertView.findViewById(R.id.praise_icon);

			headImg = (CircleTextImageView) convertView
					.findViewById(R.id.related_head);

			// Sizes the avatar and the content box from the screen proportions. The box is one
			// fifth of the layout width and 70% of the item height.
			headImg.getLayoutParams().height = proportion.face;
			headImg.getLayoutParams().width = proportion.face;

			contentInerLay.getLayoutParams().width = proportion.layoutW / 5;
			contentInerLay.getLayoutParams().height = (int) (proportion.itemH * 0.7);

			nameTv.setMaxWidth(proportion.layoutW / 3);

			int pad = (int) (proportion.tableRowH * 0.25);
			headLay.setPadding(0, pad, 0, pad);

			int textPad = (int) (proportion.tableRowH * 0.22);
			nameTv.setPadding(0, textPad, 0, 0);
			timeTv.setPadding(10, textPad, 0, 0);
			commentTv.setPadding(0, 0, 0, (int) (proportion.tableRowH * 0.1));

			RelativeLayout.LayoutParams pms = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			pms.setMargins(0, pad, 0, pad);
			// The outer content layout is always hidden in these rows.
			contentOutLay.setVisibility(View.GONE);

		}

	}

	private XListView mListView;

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// Fling and touch scrolling lock the worker so no avatars load while rows fly past.
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				CAMLog.v("respone checkitem", "SCROLL_STATE_FLING");
				mImageWorker.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				CAMLog.v("respone checkitem", "SCROLL_STATE_IDLE");
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				CAMLog.v("respone checkitem", "SCROLL_STATE_TOUCH_SCROLL");
				mImageWorker.lock();
				break;
			default:
				break;
			}

		}

		public void loadImage() {
			int start = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
			// Clamps the last visible position to the final adapter index. For example, visible
			// positions 3 to 10 with 8 rows give the limit 3 to 7. Only that range is unlocked for
			// loading.
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			mImageWorker.setLoadLimit(start, end);
			mImageWorker.unlock();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
}
