/*
 * Binds mission log entries to swipeable card rows, showing the sender's avatar, name, send time,
 * progress, text and a grid of attached pictures. Logs enter through the constructor or
 * setLogList, which keep only entries whose sender is found in the current tenant's staff map,
 * while addMsg, updateLog and updatePicPro edit the held list in place and then refresh. The base
 * class asks for each row through generateView and fillValues, and fillValues hands the drawing to
 * setView and setPics. Both image workers are shared with the scroll listener, which pauses them
 * while the list moves and reopens them for the visible rows once it stops. Deleting a row is left
 * to the registered CallBack.
 */
package com.cyvonia.cam.android.mission.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.bean.Missionlog;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LogListSwipeAdapter extends LogBaseSwipeAdapter {
	private Context mContext;
	/**
	 * The adapter's own list, separate from the list passed in, so clearing it in setLogList never
	 * touches the caller's list.
	 */
	private ArrayList<Missionlog> mMsgList;
	private CAMApp app;
	private ImageWorker mAvatarImageWorker;
	private ImageWorker mImageWorker;
	/**
	 * Mission used in setView to decide whether a text entry from a mate also shows its progress;
	 * may be null, in which case no text entry adds the progress line.
	 */
	private Mission mi;
	private XListView listView;
	/**
	 * Two dialog entries for the long-press menu, built once in the constructor: index 0 holds the
	 * call icon and index 1 the message icon, matching the switch in HeadOnLongClickListener.
	 */
	private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Fixed US symbols make the decimal separator a dot whatever the device locale, so
	 * Double.valueOf in setView can parse the text that this format produces.
	 */
	DecimalFormat df = null;
	private CallBack callback = null;

	/**
	 * The missionLog argument must not be null, since the loop reads it at once; entries whose
	 * sender is not in the staff map are dropped here.
	 */
	public LogListSwipeAdapter(Context context,
			ArrayList<Missionlog> missionLog, CAMApp app, XListView listView,
			Mission mi) {
		mContext = context;
		this.mMsgList = new ArrayList<Missionlog>();
		Staff staff = null;
		for (Missionlog missionlog : missionLog) {
			staff = CAMApp.getInstance()
					.getStaffMap(CAMApp.getInstance().getTenant(), false)
					.get(missionlog.getSenderId());
			if (staff != null) {
				this.mMsgList.add(missionlog);
			}
		}
		this.app = app;
		this.listView = listView;
		this.mi = mi;
		// Keeps at most two decimals, so a progress of 0.25 formats as "0.25" and becomes 25 in
		// setView.
		df = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
		HashMap<String, Object> mapCall = new HashMap<String, Object>();
		mapCall.put("pic", R.drawable.commu_call);
		mapCall.put("title", "打电话");
		HashMap<String, Object> mapMsg = new HashMap<String, Object>();
		mapMsg.put("pic", R.drawable.commu_msg);
		mapMsg.put("title", "发短信");
		callMsgList.add(mapCall);
		callMsgList.add(mapMsg);

		/*********** 头像缓存设置 ************/

		mAvatarImageWorker = ((CAMApp) context.getApplicationContext())
				.getAvatarImageWorkerObj();
		// Falls back to the shared ImageWorker instance when the application holds no avatar
		// worker, then resets it and sets thumbnail mode and the placeholder head.
		if (mAvatarImageWorker == null) {
			mAvatarImageWorker = ImageWorker.getInstance(mContext);
		}
		mAvatarImageWorker.restore();
		mAvatarImageWorker.setIsThumb(true);
		mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);

		/*********** 图片缓存设置 ************/

		mImageWorker = CAMApp.getInstance().getImageWorkerObj();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(mContext);
		}
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);

		/*********** 网格缩略图 监听 ListView 滚动状态 如果是滚动状态 暂停图片缓存 ************/
		if (listView != null) {
			listView.setOnScrollListener(onScrollListener);
		}
	}

	public void setCallBack(CallBack callback) {
		this.callback = callback; 
	}
	
	public Mission getMi() {
		return mi;
	}

	public void setMi(Mission mi) {
		this.mi = mi;
	}

	/**
	 * A null argument is ignored and leaves the current rows as they are; otherwise the same staff
	 * filter as the constructor is applied before the refresh.
	 */
	public void setLogList(ArrayList<Missionlog> missionLog) {
		if (missionLog != null) {
			mMsgList.clear();
			Staff staff = null;
			for (Missionlog missionlog : missionLog) {
				staff = CAMApp.getInstance()
						.getStaffMap(CAMApp.getInstance().getTenant(), false)
						.get(missionlog.getSenderId());
				if (staff != null) {
					mMsgList.add(missionlog);
				}
			}
			notifyDataSetChanged();
		}
	}

	public ArrayList<Missionlog> getLogList() {
		return mMsgList;
	}

	/**
	 * New entries go to the top and are not checked against the staff map, unlike setLogList.
	 */
	public void addMsg(Missionlog missionlog) {
		mMsgList.add(0, missionlog);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (mMsgList != null) {
			return mMsgList.size();
		}
		return 0;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {

		return LayoutInflater.from(mContext).inflate(
				R.layout.item_mission_log_card_swipe, null);
	}

	@Override
	public void fillValues(final int position, Holder holder) {

		final Missionlog item = mMsgList.get(position);
		// An entry with isCome equal to 1 takes the branch in setView that shows the sender's
		// avatar and name and adds a long-press menu.
		boolean isSelf = item.getIsCome() == 1 ? true : false;
		// Rows with isCome equal to 1 and type 2 entries cannot be swiped open, so their delete
		// button cannot be reached.
		if (item.getIsCome() == 1
				|| item.getType() == 2) {
			holder.swipeLayout.setSwipeEnabled(false);
		} else {
			holder.swipeLayout.setSwipeEnabled(true);
		}

		/*********** 填入头像其它内容 ************/
		setView(holder, position, item, isSelf);
		holder.delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any open rows are closed first; an error from closing is ignored so the delete
				// check still runs.
				try {
					closeAllExcept(null);
				} catch (Throwable e1) {
				}
				// The callback fires only for an entry sent by the current user that is not type
				// 2, and only if a callback was set.
				if (!StringUtil.isEmpty(item.getSenderId())
						&& item.getSenderId().equals(
								CAMApp.getInstance().getSelfId())
						&& item.getType() != 2) {
					if (callback != null) {
						callback.onListenDel(item);
					}
				}
			}
		});
	}

	private void setView(Holder holder, int position,
			Missionlog item, boolean isSelf) {
		Staff staff = null;
		AvatarImage avatarImage = null;

		// Picks whose staff record gives the avatar: the sender's when isSelf is true, otherwise
		// the current user's; only the sender branch sets a long-press listener, and the other
		// branch clears it.
		if (isSelf) {
			/******** 对方 *********/
			
			if (!StringUtil.isEmpty(item.getSenderId())) {
				staff = CAMApp.getInstance()
						.getStaffMap(CAMApp.getInstance().getTenant(), false)
						.get(item.getSenderId());
				if (staff != null) {
					avatarImage = staff.getIconCustom();
				}

				holder.head
						.setOnClickListener(new HeadOnClickListener(item
								.getSenderId()));
				holder.head
						.setOnLongClickListener(new HeadOnLongClickListener(
								item.getSenderId()));
			}
		} else {
			/******** 自己 *********/
			staff = CAMApp.getInstance()
					.getStaffMap(CAMApp.getInstance().getTenant(), false)
					.get(CAMApp.getInstance().getSelfId());

			if (staff != null) {
				avatarImage = staff.getIconCustom();
			}
			holder.head
					.setOnClickListener(new HeadOnClickListener(CAMApp
							.getInstance().getSelfId()));
			holder.head.setOnLongClickListener(null);
		}

		// With no staff record the method returns before the name, progress, pictures, time and
		// content are set.
		if (staff == null) {
			return;
		}

		String str = staff.getName();
		// Only the last two characters of the name are kept for the text avatar, so "ABCD" is
		// drawn as "CD".
		if (str.length() > 2) {
			str = str.substring(str.length() - 2);
		}
		if (avatarImage != null) {
			holder.head.setTag(position);
			// Avatar type 0 shows the default head, type 1 draws the short name on a colour picked
			// by number, and type 2 loads a picture file.
			switch (avatarImage.getType()) {
			case 0:
				holder.head.setImageResource(R.drawable.chat_default_head);
				break;
			case 1:
				holder.head.setText(str);
				holder.head.setTextColor(0xffffffff);
				holder.head.setImageDrawable(null);
				// The avatar name holds a one-based number: a name of "3" picks
				// CAMApp.osFaceImg[2].
				holder.head
						.setFillColorResource(CAMApp.osFaceImg[Integer
								.valueOf(avatarImage.getName()) - 1]);
				break;
			case 2:
				holder.head.setText("");
				setHeadImage(holder.head, avatarImage, position,
						item.getSenderId());
				break;

			default:
				break;
			}
		} else {
			holder.head.setImageResource(R.drawable.chat_default_head);
		}

		String name = item.getSenderName();
		if (!StringUtil.isEmpty(name)) {
			holder.name.setText(name);
		}
		holder.title.setVisibility(View.GONE);
		// Progress is kept as a fraction, so 0.25 becomes 25 and 1.0 becomes 100.
		int value = (int) (Double.valueOf(df.format(item.getProgress())) * 100);
		holder.progress.setProgress(value);

		/* 填入图片的网格视图 */
		setPics(holder, item, position);

		holder.time.setText(TimeUtil.getFriendlyChatTime(item.getSendTime(),
				true));

		if (isSelf) {
			holder.name.setVisibility(View.VISIBLE);
			holder.name.setText(item.getSenderName());
		}

		// Type 0 is text, with a progress line added when the sender is a mate of the mission;
		// type 1 shows only the progress; type 2 shows only the text.
		switch (item.getType()) {
		case 0:
			if (mi != null
					&& MissionUtil.isMate(mi.getMate(), item.getSenderId())) {
				holder.content.setText(parseText(item.getContent()) + "\n"
						+ "任务进度(" + value + "%)");
			} else {
				holder.content.setText(parseText(item.getContent()));
			}

			break;
		case 1:
			holder.content.setText("任务进度(" + value + "%)");
			break;
		case 2:
			holder.content.setText(parseText(item.getContent()));
			break;
		default:
			break;
		}
	}

	private void setPics(Holder holder, final Missionlog item,
			final int position) {
		System.currentTimeMillis();
		final ArrayList<PicInfo> picInfos = item.getPics();
		// Each row with pictures gets a fresh grid adapter for its own picture list; rows without
		// pictures hide the grid.
		if (picInfos != null && picInfos.size() > 0) {
			holder.picture_gridview.setVisibility(View.VISIBLE);
			holder.picture_gridview.setSelector(new ColorDrawable(0));
			holder.picture_gridview.setAdapter(new MissionListGridAdapter(
					position, picInfos, mContext, mImageWorker, 15));
			holder.picture_gridview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							PicInfo picInfo = picInfos.get(position);
							String senderId = item.getSenderId();
							// A picture can be opened only once its upload progress is 100; for
							// the current user's own pictures an unfinished upload is started
							// again for that single picture unless the upload service is already
							// running, in which case a short notice is shown.
							if (senderId != null
									&& senderId.equals(app.getSelfId())) {
								if (picInfo.getUpload_progress() == 100) {
									view.startAnimation(AnimationUtils
											.loadAnimation(
													mContext,
													R.anim.grid_item_alpha_anim));
									imageBrower(position, picInfos);
								} else {
									if (ServiceUtil
											.isServiceRunning(
													mContext,
													"com.cyvonia.cam.android.mission.service.UploadMissionService")) {
										T.showShort(mContext, "努力上传中，请稍候...");
									} else {
										ArrayList<PicInfo> list = new ArrayList<PicInfo>();
										list.add(picInfo);
										PhotoTransfer transfer = new PhotoTransfer(
												CAMApp.getInstance(),
												CAMApp.getInstance());
										transfer.startUploadMissionService(
												list, app.getSelfId());
									}
								}
							} else {
								if (picInfo.getUpload_progress() == 100) {
									view.startAnimation(AnimationUtils
											.loadAnimation(
													mContext,
													R.anim.grid_item_alpha_anim));
									imageBrower(position, picInfos);
								}
							}

						}
					});
		} else {
			holder.picture_gridview.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the picture viewer at the tapped index, with deletion turned off and the same function
	 * code 15 that the grid adapter receives.
	 */
	private void imageBrower(int index, ArrayList<PicInfo> list) {
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", list);
		intent.putExtra("image_index", index);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 15);
		mContext.startActivity(intent);
	}

	/**
	 * Derives the upload time from the picture name: for "u_1700.png" the text between the first
	 * underscore and the first dot, "1700", is parsed, and for "u_1700" everything after the
	 * underscore.
	 */
	private void setHeadImage(ImageView imageView, AvatarImage icon,
			int position, String staffId) {
		String picName = icon.getName();
		if (!StringUtil.isEmpty(picName)) {
			int index = picName.indexOf(".");
			PicInfo picInfo = new PicInfo();
			picInfo.setPicName(picName);
			// A name that does not parse leaves the upload time at PicInfo's default, and the
			// exception is ignored.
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
			// A zero upload time, like an empty name, falls back to a fixed entry of
			// CAMApp.osFaceImg as the background.
			if (picInfo.getUploadTime() == 0) {
				imageView.setBackgroundResource(CAMApp.osFaceImg[17]);
			} else {
				picInfo.setStaffID(staffId);
				String imagePath = FileUtils.getAvatarImagePathDir()
						+ "/small_"
						+ ImageUtils.getCamSuffixPicName(picInfo);
				File imageFile = new File(imagePath);
				// A cached small copy on disk is shown directly; otherwise the avatar worker
				// fetches it, given the row position, the same kind of index the scroll listener
				// passes to setLoadLimit.
				if (imageFile.exists()) {
					ImageLoader.getInstance().loadImage(imagePath, imageView);
				} else {
					mAvatarImageWorker.loadImage(position, picInfo, imageView,
							null, "small", null, 5);
				}
			}
		} else {
			imageView.setBackgroundResource(CAMApp.osFaceImg[17]);
		}
	}

	/**
	 * Finds the log by id and then the picture by its current name; renames it when setPicName is
	 * given, stores fileId and sets isAdd to 0 when fileId is given, and always stores the
	 * progress before refreshing.
	 */
	public void updatePicPro(String logid, String picName, String setPicName,
			int progress, String fileId) {
		for (int k = 0; k < mMsgList.size(); k++) {
			if (!StringUtil.isEmpty(logid)
					&& logid.equals(mMsgList.get(k).getLogid())) {
				ArrayList<PicInfo> picInfos = mMsgList.get(k).getPics();
				if (picInfos != null && picInfos.size() > 0) {
					// Only the first picture whose name matches is updated, and the refresh
					// happens only when a match is found.
					for (int i = 0; i < picInfos.size(); i++) {
						if (!StringUtil.isEmpty(picName)
								&& !StringUtil.isEmpty(picInfos.get(i)
										.getPicName())
								&& picName.equals(picInfos.get(i).getPicName())) {
							if (!StringUtil.isEmpty(setPicName)) {
								picInfos.get(i).setPicName(setPicName);
							}
							if (!StringUtil.isEmpty(fileId)) {
								picInfos.get(i).setFileid(fileId);
								picInfos.get(i).setIsAdd(0);
							}
							picInfos.get(i).setUpload_progress(progress);
							notifyDataSetChanged();
							return;
						}
					}
				}
				// only the first log with a matching id is examined
				return;
			}
		}
	}

	/**
	 * Log content is JSON whose "text" field is shown; empty input, bad JSON or a missing field
	 * all give an empty string.
	 */
	private String parseText(String text) {
		if (!StringUtil.isEmpty(text)) {
			try {
				JSONObject json = new JSONObject(text);
				return json.optString("text", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Replaces the entry at index in place; a null log is ignored, and an index outside the list
	 * makes remove throw.
	 */
	public void updateLog(int index, Missionlog missionlog) {
		if (missionlog != null) {
			mMsgList.remove(index); 
			mMsgList.add(index,missionlog);
			this.notifyDataSetChanged();
		} 
	}
	
	/** 网格缩略图 监听 ListView 滚动状态 如果是滚动状态 暂停图片缓存 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Both workers are locked while the list is dragged or flung and reopened only when it
			// comes to rest.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				mImageWorker.lock();
				mAvatarImageWorker.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mImageWorker.lock();
				mAvatarImageWorker.lock();
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		// Limits loading to the rows on screen before unlocking each worker.
		public void loadImage() {
			int i = listView.getFirstVisiblePosition();
			int j = listView.getLastVisiblePosition();

			// The last visible position is clamped to the last data row: with 10 logs and a last
			// visible position of 11 the limit becomes 9.
			if (j >= getCount()) {
				j = getCount() - 1;
			}
			mImageWorker.setLoadLimit(i, j);
			mImageWorker.unlock();

			mAvatarImageWorker.setLoadLimit(i, j);
			mAvatarImageWorker.unlock();
		}

	};

	/**
	 * Receives a log the current user asked to delete; the adapter itself does not remove it from
	 * the list.
	 */
	public interface CallBack {
		public void onListenDel(Missionlog missionlog);
	}
	
	private class HeadOnClickListener implements View.OnClickListener {

		private String userId;

		public HeadOnClickListener(String userId) {
			this.userId = userId;
		}

		@Override
		public void onClick(View v) {
			// Does nothing for an empty id or for the fixed id written here; otherwise it opens
			// the profile screen for that staff id with back type 7.
			if (StringUtil.isEmpty(userId)
					|| "00000000000000000000000000000000".equals(userId)) {
				return;
			}
			v.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.grid_item_alpha_anim));
			Intent intent = new Intent(mContext, ProfileEditingActivity.class);
			intent.putExtra("back_type", 7);
			intent.putExtra("extra_staff_id", userId);
			mContext.startActivity(intent);
			// overridePendingTransition belongs to Activity, so the slide animation is only
			// applied when the context is one.
			if (mContext instanceof Activity) {
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}

	}

	private class HeadOnLongClickListener implements View.OnLongClickListener {

		private String userId;

		public HeadOnLongClickListener(String userId) {
			this.userId = userId;
		}

		@Override
		public boolean onLongClick(View v) {
			// The menu is shown only for a real id whose staff record has a phone number, and the
			// dialog title is that person's name.
			if (!StringUtil.isEmpty(userId)
					&& !"00000000000000000000000000000000".equals(userId)) {
				final String phone = CAMApp.getInstance().getStaffPhone(
						CAMApp.getInstance().getTenant(), userId);
				if (StringUtil.isEmpty(phone)) {
					return false;
				}
				final BlueDialog callMsgDialog = new BlueDialog(mContext);
				callMsgDialog.setCanceledOnTouchOutside(true);
				callMsgDialog.setTitle(GetUserUtil.getStaffName(CAMApp
						.getInstance().getTenant(), userId));
				// Items are taken from callMsgList, filled in the constructor: position 0 calls
				// and position 1 sends a message.
				callMsgDialog.setItems(callMsgList,
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View view, int position, long id) {
								switch (position) {
								case 0:
									callMsgDialog.dismiss();
									CellPhoneApplication.takeCall(mContext,
											phone);
									break;
								case 1:
									callMsgDialog.dismiss();
									CellPhoneApplication.takeMessage(
											mContext, phone);
									break;
								default:
									break;
								}
							}
						});
				callMsgDialog.showDialog();
				return true;
			} 
			// Returns false when no dialog is shown, so the long press is not reported as
			// consumed.
			return false;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves, so an id changes when entries are added at the
		// top.
		return position;
	}
 

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same swipe layout id from the inflated card layout.
		return R.id.mission_log_list_item_swipelay;
	}
}
