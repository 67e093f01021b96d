/*
 * Binds a list of WorkLog entries to recycled log_item rows, each showing one staff member's log
 * with avatar, name, text, location, photos, voice clips, comments, a monthly chart and lists of
 * staff with missing logs. getView reuses a Holder per row, refreshes the activity title and then
 * calls setView, which picks a hidden, summary-only or full layout and runs the per-part setters
 * in a set order. The ListView scroll listener locks both image workers while the list moves and
 * unlocks them for the visible range once it stops. Deletion goes from the row's delete text
 * through the shared confirmation dialog to DeleteLogTask, which removes the log, rebuilds the
 * activity's summary and blank-staff maps, re-tags logList and refreshes the list. logList is the
 * caller's list and is mutated in place.
 */
package com.cyvonia.cam.android.newlog.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.communication.view.roundedimageview.RoundedImageView;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.newlog.activity.ManagerLogListActivity;
import com.cyvonia.cam.android.newlog.bean.BlankStaff;
import com.cyvonia.cam.android.newlog.bean.NewComment;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.event.AlterLogOnclick;
import com.cyvonia.cam.android.newlog.event.FilerLog;
import com.cyvonia.cam.android.newlog.event.ShowMap;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.newlog.utils.LogUtil;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.newlog.utils.Utils;
import com.cyvonia.cam.android.newlog.view.CommentPopuview;
import com.cyvonia.cam.android.newlog.view.LogHistogram;
import com.cyvonia.cam.android.newlog.view.Y_Axis;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.checklist.CheckItemGridAdapter;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 下属日志列表Adapter
 * 
 * 
 */
public class ManagerListAdapter extends BaseAdapter {

	private CAMApp app;
	private RequestURL res;
	private Context mContext;
	private ListView listView;
	/**
	 * Caller-owned list, never copied: delete() flags entries in it and DeleteLogTask removes from
	 * it, so the activity sees the same changes.
	 */
	private ArrayList<WorkLog> logList;
	private Utils utils;
	/**
	 * One dialog and one pair of message/prompt views serve every DeleteLog listener, so whichever
	 * listener was built last decides the text shown.
	 */
	private CustomDialog mDialog;
	private RelativeLayout dialogLayout;
	private TextView message, prompt;
	/**
	 * The constructor casts the Context to this type, so the adapter only works inside a
	 * ManagerLogListActivity; its title, baffleLay and summary/blank-staff maps are written from
	 * here.
	 */
	private ManagerLogListActivity mainActivity;
	private LayoutProportion proportion;
	private PhotoTransfer transfer;
	private ImageWorker mImageWorker;
	/**
	 * Kept separate from mImageWorker so avatars get their own placeholder image
	 * (chat_default_head) while log photos use empty_photo.
	 */
	private ImageWorker mAvatarImageWorker;
	public static final int function = 2;
	private LogUtil logUtil;

	public ManagerListAdapter(Context context,
			ArrayList<WorkLog> objects, CAMApp app,
			ListView listView) {
		this.logList = objects;
		this.listView = listView;
		this.app = app;
		res = app.getRequestUrl();
		proportion = app.getProportion();
		mContext = context;
		// Throws ClassCastException if the Context is any other kind of Activity or Context.
		mainActivity = (ManagerLogListActivity) mContext;
		utils = new Utils(app);
		logUtil = new LogUtil();
		mDialog = new CustomDialog(mContext);
		dialogLayout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.dialog_message, null);
		message = (TextView) dialogLayout.findViewById(R.id.dialog_message);
		prompt = (TextView) dialogLayout.findViewById(R.id.dialog_prompt);
		mDialog.setCancelable(false);
		mDialog.setView(dialogLayout);
		LogUtil.mkdir();
		transfer = new PhotoTransfer(context, app);
		// Both workers come from the application object first and fall back to
		// ImageWorker.getInstance only when the application has none.
		mImageWorker = ((CAMApp) mContext.getApplicationContext())
				.getImageWorkerObj();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(mContext);
		}
		mAvatarImageWorker = ((CAMApp) mContext.getApplicationContext())
				.getAvatarImageWorkerObj();
		if (mAvatarImageWorker == null) {
			mAvatarImageWorker = ImageWorker.getInstance(mContext);
		}
		// Each worker is reset, switched to thumbnails and given a placeholder before any row is
		// bound, because getView may load images immediately.
		mAvatarImageWorker.restore();
		mAvatarImageWorker.setIsThumb(true);
		mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);

		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
		// The scroll listener is attached only when a ListView is passed, but setTitle and
		// loadImage read listView without a null check, so rendering needs a non-null listView.
		if (listView != null) {
			listView.setOnScrollListener(onScrollListener);
		}
	}

	@Override
	public int getCount() {
		return logList != null ? logList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not guard the index; positions must lie between 0 and size
		// minus one.
		return logList != null ? logList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.log_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Runs on every bind so the activity title follows the date of the first visible row as
		// the list scrolls.
		setTitle();
		setView(holder, position);
		return convertView;
	}

	/**
	 * Puts the date of the first visible log into the activity title. When the first visible
	 * position is past the end (for example 5 logs and position 5, which can happen when the list
	 * shrinks), the last log, index 4, is used instead; an empty logList would still fail at the
	 * get call.
	 */
	public void setTitle() {
		int firstIndex = listView.getFirstVisiblePosition();
		if (logList.size() <= firstIndex) {
			firstIndex = logList.size() - 1;
		}
		WorkLog workLog = logList.get(firstIndex);
		String title = DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(
				workLog.getLogDate()));
		mainActivity.title.setText(title);
	}

	/**
	 * Chooses among three layouts: deleted logs collapse the whole row, logs flagged empty show
	 * only the chart and blank-staff lists, and normal logs show everything. In the full branch,
	 * showViewDesign runs before the blank-staff setters because those setters hide logLine and
	 * dateLine again when their lists are present; swapping the order would let showViewDesign
	 * turn those lines back on.
	 */
	private void setView(Holder holder, int position) {
		WorkLog workLog = logList.get(position);
		holder.headportrait.setTag(position);
		boolean isDelete = workLog.isDeleted();
		boolean isNodata = workLog.isEmpty();
		if (isDelete) {
			showAndHideItem(false, holder);
		} else if (isNodata) {
			showAndHideItem(true, holder);
			initChar(holder, workLog);
			setPreBank(holder,workLog);
			setCenterBank(holder,workLog);
			setLastBank(holder,workLog);
			// These three are hidden after the blank-staff setters have run, so a summary-only row
			// never shows a recycled row's log body, date line or comments.
			holder.logLay.setVisibility(View.GONE);
			holder.dateLine.setVisibility(View.GONE);
			holder.praiseAndComment.setVisibility(View.GONE);
		} else {
			showAndHideItem(true, holder);
			holder.dateLine.setVisibility(View.VISIBLE);
			holder.logLay.setVisibility(View.VISIBLE);
			showViewDesign(workLog, holder, position);
			setVaule(holder, workLog);
			// Staff details are looked up by staff id in the current tenant's staff map; a missing
			// entry gives null, which setHead treats as the default avatar.
			Map staffMap=CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
			Staff staff=(Staff) staffMap.get(workLog.getStaffId());
			setHead(holder,staff, position, workLog);
			showPicInfo(holder, workLog, position);
			setVoice(holder, workLog, position);
			initChar(holder, workLog);
			setPreBank(holder,workLog);
			setCenterBank(holder,workLog);
			setLastBank(holder,workLog);
			setComment(holder,workLog);
			setEvent(holder, workLog, position);
		}
	}

	/**
	 * A fresh LogVioiceAdapter is created on each bind; the list is hidden when the log has no
	 * voice entries or the list is null.
	 */
	private void setVoice(Holder holder, WorkLog workLog, int position) {
		if (workLog.getVoiceList() != null
				&& workLog.getVoiceList().size() > 0) {
			holder.logVoiceList.setAdapter(new LogVioiceAdapter(mContext,
					workLog,
					workLog.getVoiceList(), workLog.getStaffId(), false));
			holder.logVoiceList.setDividerHeight(0);
			holder.logVoiceList.setVisibility(View.VISIBLE);
		} else {
			holder.logVoiceList.setVisibility(View.GONE);
		}
	}

	/**
	 * All listeners are rebuilt on every bind, so each recycled row acts on the WorkLog it
	 * currently shows. The avatar gets both a long-click (contact popup) and a click (profile
	 * page).
	 */
	private void setEvent(Holder holder, WorkLog workLog, int position) {
		holder.appraiseIcon.setOnClickListener(new CommentPopuview(res, mContext,
				proportion, workLog, position, holder.dividerLine));
		holder.deleteText.setOnClickListener(new DeleteLog(workLog));
		holder.headportrait.setOnLongClickListener(new nameOnclick(
				mContext, workLog));
		holder.staffName.setOnClickListener(new FilerLog(mContext, workLog));
		holder.headportrait.setOnClickListener(new FaceOnclick(workLog));
		// The whole-row click is attached only while the work-log apply feature flag is on.
		if (CAMApp.isWorklogApplyOpen) {
			holder.item.setOnClickListener(new AlterLogOnclick(
					mContext, workLog, app, false));
		}
		holder.address.setOnClickListener(new ShowMap(mContext,
				workLog, app));
	}
	
	/**
	 * Uses the "first" markers the tagging step put on each WorkLog to decide which separators,
	 * chart, avatar and name a row shows. When firstPosition is "first" the row opens the list and
	 * gets chart, avatar, name and date line. Otherwise getFirstLog() is dereferenced without a
	 * null check, so it must be set; firstTime "first" starts a new date group and monthFlag
	 * "first" adds the chart and top line.
	 */
	public void showViewDesign(WorkLog workLog, Holder holder,
			int position) {
		String frisetLog = workLog.getFirstLog();
		String frisetPosition = workLog.getFirstPosition();
		String friTime = workLog.getFirstTime();
		String monthFlag = workLog.getMonthFlag();
		String staffName = workLog.getStaffName();
		if (frisetPosition != null && frisetPosition.equals("first")) {
			holder.chartLay.setVisibility(View.VISIBLE);
			holder.headportrait.setVisibility(View.VISIBLE);
			holder.staffName.setVisibility(View.VISIBLE);
			holder.logLine.setVisibility(View.GONE);
			holder.topLine.setVisibility(View.GONE);
			holder.dateLine.setVisibility(View.VISIBLE);
		} else {
			// A non-first log from the same author keeps the avatar's space (INVISIBLE) but
			// removes the name, so the row lines up under the earlier entry.
			if (!frisetLog.equals("first")) {
				holder.headportrait.setVisibility(View.INVISIBLE);
				holder.staffName.setVisibility(View.GONE);
			} else {
				holder.headportrait.setVisibility(View.VISIBLE);
				holder.staffName.setVisibility(View.VISIBLE);
				holder.staffName.setText(staffName);
			}
			if (friTime != null && friTime.equals("first")) {
				if (monthFlag != null && monthFlag.equals("first")) {
					holder.chartLay.setVisibility(View.VISIBLE);
					holder.headportrait.setVisibility(View.VISIBLE);
					holder.topLine.setVisibility(View.VISIBLE);
				} else {
					holder.chartLay.setVisibility(View.GONE);
					holder.headportrait.setVisibility(View.INVISIBLE);
				}
				// These settings run after the month branch, so the avatar ends up VISIBLE in both
				// month cases.
				holder.dateLine.setVisibility(View.VISIBLE);
				holder.staffName.setVisibility(View.VISIBLE);
				holder.headportrait.setVisibility(View.VISIBLE);
				holder.logLine.setVisibility(View.GONE);
			} else {
				holder.chartLay.setVisibility(View.GONE);
				holder.dateLine.setVisibility(View.GONE);
				holder.logLine.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Picks the avatar style from the staff member's custom icon type. Type 0 shows the default
	 * head; type 1 draws the last two characters of the name (for example "ABCDE" becomes "DE") on
	 * a fill colour from CAMApp.osFaceImg at index name minus one, so an icon name "3" uses
	 * osFaceImg[2]; type 2 loads an uploaded picture. Any other type leaves the recycled view as
	 * it was.
	 */
	private void setHead(Holder holder,Staff staff, int position, WorkLog workLog) {
		if (staff != null) {
			String headText = staff.getName();
			if (headText.length() > 2) {
				headText = headText.substring(headText.length() - 2);
			}
			AvatarImage avatar = staff.getIconCustom();
			if (avatar != null) {
				switch (avatar.getType()) {
				case 0:
					holder.headportrait
							.setImageResource(R.drawable.chat_default_head);
					break;
				case 1:
					holder.headportrait.setText(headText);
					holder.headportrait
							.setFillColorResource(CAMApp.osFaceImg[Integer
									.valueOf(avatar.getName()) - 1]);
					holder.headportrait.setTextColor(Color.WHITE);
					holder.headportrait.setImageDrawable(null);
					break;
				case 2:
					holder.headportrait.setText("");
					setHeadImage(holder.headportrait, avatar, position,
							workLog.getStaffId());
					break;
				default:
					break;
				}
			} else {
				holder.headportrait.setImageResource(R.drawable.chat_default_head);
			}
		} else {
			holder.headportrait.setImageResource(R.drawable.chat_default_head);
		}
	}

	/**
	 * Derives the upload time from the avatar file name: the digits after the first "_" up to the
	 * first "." or to the end. For example "abc_1234.jpg" gives 1234 and "abc_1234" also gives
	 * 1234. A zero upload time uses the fallback background instead of a download.
	 */
	private void setHeadImage(CircleTextImageView imageView,
			AvatarImage avatar, int position, String staffId) {
		String avatarName = avatar.getName();
		if (!StringUtil.isEmpty(avatarName)) {
			int index = avatarName.indexOf(".");
			PicInfo picInfo = new PicInfo();
			picInfo.setPicName(avatarName);
			if (!StringUtil.isEmpty(avatar.getFileId())) {
				picInfo.setFileId(avatar.getFileId());
			}
			try {
				if (index == -1) {
					picInfo.setUploadTime(Long.valueOf(avatarName
							.substring(avatarName.indexOf("_") + 1,
									avatarName.length())));
				} else {
					picInfo.setUploadTime(Long.valueOf(avatarName
							.substring(avatarName.indexOf("_") + 1, index)));
				}
			} catch (Exception e) {
			}
			if (picInfo.getUploadTime() == 0) {
				imageView.setBackgroundResource(CAMApp.osFaceImg[17]);
			} else {
				picInfo.setStaffID(staffId);
				mAvatarImageWorker.loadImage(position, picInfo, imageView,
						null, "small",
						new PhotoTransfer.DownloadPicCallBack() {

							@Override
							public void onPreExecute() {
							}

							// A result of 0 schedules notifyDataSetChanged 200 ms later on the
							// main looper, so the rows are rebound and pick up the loaded avatar;
							// any other result leaves the row as is.
							@Override
							public void onPostExecute(int result) {
								if (result == 0) {
									Handler handler = new Handler(mContext
											.getMainLooper());
									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
											notifyDataSetChanged();
										}
									}, 200);
								}
							}
						}, 5);
			}
		} else {
			imageView.setBackgroundResource(CAMApp.osFaceImg[17]);
		}
	}

	/**
	 * Pictures still being uploaded for this log are collected first, then merged with the server
	 * list so a single grid can show both; the grid is hidden when the merged list is empty.
	 */
	public void showPicInfo(Holder holder, WorkLog workLog, int position) {
		ArrayList<PicInfo> picInfos = getWaitUploadPicInfos(workLog.getLogId());
		picInfos = getAllPicInfos(workLog.getPicList(), picInfos, workLog);
		if (picInfos != null && picInfos.size() > 0) {
			holder.photoGrid.setVisibility(View.VISIBLE);
			// A transparent ColorDrawable removes the grid's default press highlight; picOnclick
			// plays its own animation instead.
			holder.photoGrid.setSelector(new ColorDrawable(0));
			holder.photoGrid.setVisibility(View.VISIBLE);
			holder.photoGrid
					.setAdapter(new CheckItemGridAdapter(position, picInfos,
							mContext, mImageWorker, 1));
			holder.photoGrid.setOnItemClickListener(new picOnclick(workLog,
					picInfos));
		} else {
			holder.photoGrid.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles taps on the photo grid; it holds the merged picture list that was built for the same
	 * bind, so grid positions match list indexes.
	 */
	class picOnclick implements AdapterView.OnItemClickListener {

		ArrayList<PicInfo> picInfos;
		WorkLog log = new WorkLog();

		public picOnclick(WorkLog log, ArrayList<PicInfo> picInfos) {
			// The listener fills its own WorkLog from the bound log through LogUtil.copyHashMap
			// rather than keeping a reference to it.
			LogUtil.copyHashMap(log, this.log);
			this.picInfos = picInfos;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PicInfo picInfo = picInfos.get(position);
			String staffID = picInfo.getStaffID();
			// For the user's own pictures the condition reduces to an upload time of 0 with
			// progress other than 100, which retries the upload; any other own picture opens the
			// browser.
			if (staffID != null && staffID.equals(CAMApp.selfId)) {
				if (picInfo.getUploadTime() == 0
						&& (picInfo.getUploadTime() != 0 || picInfo
								.getUpload_progress() != 100)) {
					ArrayList<String> picNames = new ArrayList<String>();
					// The retry is skipped while the upload service, looked up by class name, is
					// already running, and the user gets a short toast instead.
					if (ServiceUtil
							.isServiceRunning(
									mContext,
									"com.cyvonia.cam.android.phone.worklog.serviece.UploadImageServer")) {
						T.showShort(mContext, "努力上传中，请稍候...");
					} else {
						picNames.add(FileTools.IMAGE_PATH + File.separator
								+ picInfo.getPicName());
						transfer.uploadLogImgList(picNames, log.getLogId());
					}
				} else {
					view.startAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.grid_item_alpha_anim));
					imageBrower(position, picInfos, log);
				}
			} else {
				// Another user's picture opens in the browser unless its progress is 101; with 101
				// a tap does nothing.
				if (picInfo.getUpload_progress() != 101) {
					view.startAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.grid_item_alpha_anim));
					imageBrower(position, picInfos, log);
				}
			}
		}
	}

	/**
	 * Opens PhotoFilterActivity at the tapped index with the whole list. Only the author's own log
	 * passes the log id and allows deletion, with function 2; others get function 1 and no delete.
	 */
	private void imageBrower(int position, ArrayList<PicInfo> images,
			WorkLog log) {
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", images);
		intent.putExtra("image_index", position);
		if (log.getStaffId() != null
				&& log.getStaffId().equals(app.getSelfId())) {
			intent.putExtra("logid", log.getLogId());
			intent.putExtra("is_self_can_del", true);
			intent.putExtra("function", 2);
		} else {
			intent.putExtra("is_self_can_del", false);
			intent.putExtra("function", 1);
		}
		mContext.startActivity(intent);
	}

	/**
	 * Returns a copy of the server list, or a new empty list when it is null or empty, with the
	 * pending pictures merged in place by removeDuplicateWithOrder; the log's own list is untouched.
	 */
	private ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> picInfos,
			ArrayList<PicInfo> waitUploadPicInfos, WorkLog log) {
		// Copying the server list means the merge below only changes this copy and never the log's
		// own picture list.
		if (picInfos == null || picInfos.size() == 0) {
			picInfos = new ArrayList<PicInfo>();
		} else {
			picInfos = new ArrayList<PicInfo>(picInfos);
		}
		removeDuplicateWithOrder(picInfos, waitUploadPicInfos);
		return picInfos;
	}

	/**
	 * 去除待上传list与已上传list中相重复名字的图片
	 * 
	 * @param picInfos 已上传list
	 * @param waitUploadPicInfos 待上传list
	 */
	private void removeDuplicateWithOrder(ArrayList<PicInfo> picInfos,
			List<PicInfo> waitUploadPicInfos) {
		HashMap<String, String> logImgList = new HashMap<String, String>();
		List<PicInfo> allPicInfos = new ArrayList<PicInfo>();
		// The merge is capped at 9 pictures. With no server pictures all pending ones are taken
		// without the cap; with fewer than 9 server pictures, pending ones are appended in map
		// order while the total is under 9 and their name isn't already used, so 3 server pictures
		// plus 8 pending ones with one shared name gives 3 + 6 = 9. With 9 or more server
		// pictures, pending ones are left out.
		if (picInfos.size() <= 0) {
			allPicInfos.addAll(waitUploadPicInfos);
		} else if (picInfos.size() < 9) {
			for (int i = 0; i < picInfos.size(); i++) {
				allPicInfos.add(picInfos.get(i));
				logImgList.put(picInfos.get(i).getPicName(), picInfos.get(i)
						.getPicName());
			}
			PicInfo i;
			for (Iterator<PicInfo> it = waitUploadPicInfos.iterator(); it
					.hasNext();) {
				i = it.next();
				if (allPicInfos.size() < 9
						&& StringUtil.isEmpty(logImgList.get(i.getPicName()))) {
					allPicInfos.add(i);
				}
			}
		} else {
			allPicInfos.addAll(picInfos);
		}
		// add all (with removing multi item)
		picInfos.clear();
		picInfos.addAll(allPicInfos);
	}

	/**
	 * Reads the application's upload-progress map for this log, a map from picture name to
	 * progress, and turns each entry into a PicInfo owned by the current user. A null log id or no
	 * entry gives an empty list, never null.
	 */
	private ArrayList<PicInfo> getWaitUploadPicInfos(String logId) {
		ArrayList<PicInfo> picInfoLst = new ArrayList<PicInfo>();
		if (logId == null) {
			return picInfoLst;
		}
		HashMap<String, Integer> data = (HashMap<String, Integer>) app.getLogUploadProgressMap().get(
				logId);
		if (data != null) {
			for (Map.Entry<String, Integer> dat : data.entrySet()) {
				String picName = dat.getKey();
				int progress = dat.getValue();
				CAMLog.v("respone", "listadapter picname" + picName + " val"
						+ progress);
				PicInfo picInfo = new PicInfo();
				picInfo.setStaffID(CAMApp.selfId);
				picInfo.setPicName(picName);
				picInfo.setUpload_progress(progress);
				picInfoLst.add(picInfo);
			}
		}
		return picInfoLst;
	}

	/**
	 * For the current user's own log the name shows "我", the appraise icon keeps its space but is
	 * hidden, and delete shows only if the log is still inside the limit-day window and the apply
	 * feature is on. For other staff the real name and appraise icon show and delete is hidden.
	 */
	public void setVaule(Holder holder, WorkLog workLog) {
		if (workLog.getStaffId().equals(CAMApp.staffId)) {
			holder.staffName.setText("我");
			// The window passed is limit-day minus one; for example a limit of 3 checks the log
			// date against 2 days.
			boolean beyondthree = Tools.exceedTime(workLog.getLogDate(),
					app.getLimitDay() - 1);
			if (beyondthree) {
				holder.deleteText.setVisibility(View.GONE);
			} else {
				if (!CAMApp.isWorklogApplyOpen) {
					holder.deleteText.setVisibility(View.GONE);
				} else {
					holder.deleteText.setVisibility(View.VISIBLE);
				}
			}
			holder.appraiseIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.staffName.setText(workLog.getStaffName());
			holder.deleteText.setVisibility(View.GONE);
			holder.appraiseIcon.setVisibility(View.VISIBLE);
		}
		holder.logType.setText(workLog.getCategory());
		String address = workLog.getAddress();
		// The creation time is shown only for logs dated today; older logs rely on the friendly
		// date text set at the end.
		if (Tools.isToday(workLog.getLogDate())) {
			String time = DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(
					workLog.getCreateTime()));
			holder.logTime.setVisibility(View.VISIBLE);
			holder.logTime.setText(time);
		} else {
			holder.logTime.setVisibility(View.GONE);
		}
		if ((address == null || address.equals(""))) {
			holder.locationflag.setVisibility(View.GONE);
			holder.address.setVisibility(View.GONE);
		} else {
			holder.address.setVisibility(View.VISIBLE);
			holder.locationflag.setVisibility(View.VISIBLE);
			holder.address.setText(workLog.getAddress());
			// This left padding is set only when an address is shown; a row recycled for a log
			// without an address keeps whatever padding it already had.
			holder.deleteText.setPadding(20, 0, 0, 0);
		}
		if (workLog.getContent() == null || workLog.getContent().equals("")) {
			holder.logDetial.setVisibility(View.GONE);
		} else {
			holder.logDetial.setText(workLog.getContent());
			holder.logDetial.setVisibility(View.VISIBLE);
		}
		String dateText = DatePeriodUtil
				.getFriendlyDate(workLog.getLogDate(), false);
		holder.dateText.setText(dateText);
	}
	
	/**
	 * The first of three blank-staff lists built from the log's pre, center and last lists. Each
	 * gets a new BlankListAdapter and hides the list when its list is empty or null; the center
	 * one passes true as the last argument while the other two pass false.
	 */
	private void setPreBank(Holder holder, WorkLog workLog) {
		ArrayList<BlankStaff> preList = workLog.getBlankstaffListPre();
		if (preList != null && preList.size() > 0) {
			holder.preMissingLogList.setDividerHeight(0);
			holder.preMissingLogList.setVisibility(View.VISIBLE);
			holder.preMissingLogList.setAdapter(new BlankListAdapter(
					mContext, app, preList, workLog, false));
			holder.logLine.setVisibility(View.GONE);
		} else {
			holder.preMissingLogList.setVisibility(View.GONE);
		}
	}

	/**
	 * A non-empty center list also removes the date line and log line, which is why it must run
	 * after showViewDesign.
	 */
	private void setCenterBank(Holder holder, WorkLog workLog) {
		ArrayList<BlankStaff> centerList = workLog.getBlankstaffListCenter();
		if (centerList != null && centerList.size() > 0) {
			holder.centerMissingLogList.setDividerHeight(0);
			holder.centerMissingLogList.setVisibility(View.VISIBLE);
			holder.centerMissingLogList.setAdapter(new BlankListAdapter(
					mContext, app, centerList, workLog, true));
			holder.dateLine.setVisibility(View.GONE);
			holder.logLine.setVisibility(View.GONE);
		} else {
			holder.centerMissingLogList.setVisibility(View.GONE);
		}
	}

	private void setLastBank(Holder holder, WorkLog workLog) {
		ArrayList<BlankStaff> bottomList = workLog.getBlankstaffListlast();
		if (bottomList != null && bottomList.size() > 0) {
			holder.lastMissingLogList.setDividerHeight(0);
			holder.lastMissingLogList.setVisibility(View.VISIBLE);
			holder.lastMissingLogList.setAdapter(new BlankListAdapter(
					mContext, app, bottomList, workLog, false));
		} else {
			holder.lastMissingLogList.setVisibility(View.GONE);
		}
	}

	/**
	 * A new CommentAdapter is created from the log's comment list on each bind; the list is hidden
	 * when it has no comments.
	 */
	private void setComment(Holder holder, WorkLog workLog) {
			ArrayList<NewComment> newCommentList = workLog.getNewCommentList();
			if (newCommentList != null && newCommentList.size() > 0) {
				holder.praiseAndComment.setDividerHeight(0);
				holder.praiseAndComment.setVisibility(View.VISIBLE);
				holder.praiseAndComment.setAdapter(new CommentAdapter(
						mContext, app, newCommentList, workLog));
			} else {
				holder.praiseAndComment.setVisibility(View.GONE);
			}
	}

	/**
	 * Builds the monthly chart from the log's summary map. startTime and finishTime are unboxed
	 * from Long, so both keys must be present once summarys is non-null. The chart width is
	 * filledDays.length times x_unit plus 30, with at least 5 units: with x_unit 20, 10 filled
	 * days give 230 and 4 or fewer give 130. The height is the layout's chartHeight times 1.12, so
	 * 200 becomes 224. A null summary map leaves the chart views as the recycled row had them.
	 */
	private void initChar(Holder holder, WorkLog workLog) {
		HashMap<String, Object> summarys = workLog.getSummarys();
		if (summarys != null) {
			if (summarys != null) {
				long startTime = (Long) summarys
						.get("startTime");
				long finishTime = (Long) summarys
						.get("finishTime");
				String explainText = "";
				String start = Utils.getTiemStr(startTime);
				String end = Utils.getTiemStr(finishTime);
				explainText = "(" + start + "-" + end
						+ ")";
				holder.chartExplain.setText("本月日志填写情况 " + explainText);

				// The chart shows only when staffSumarys has entries; otherwise both the chart and
				// its baffle are hidden.
				ArrayList staffSumaryList = (ArrayList) summarys
						.get("staffSumarys");
				if (staffSumaryList != null && staffSumaryList.size() > 0) {
					HashMap<String, Object> chartBeanMap = Tools.getdate(summarys);
					int[] filledDays = (int[]) chartBeanMap.get("filledday");
					int scroolw;
					if (filledDays != null && filledDays.length > 4) {
						scroolw = filledDays.length * proportion.x_unit + 30;
					}else{
						scroolw=5 * proportion.x_unit + 30;
					}
					double chartH = proportion.chartHeight;
					chartH=chartH*1.12;
					holder.charView.getLayoutParams().width = scroolw;
					holder.charView.getLayoutParams().height = (int) chartH;
					holder.charView.setValue(chartBeanMap,app);
					holder.chartLay.setVisibility(View.VISIBLE);
					holder.chartBaffle.setVisibility(View.GONE);
				} else {
					holder.chartBaffle.setVisibility(View.GONE);
					holder.chartLay.setVisibility(View.GONE);
				}
			} else {
				holder.chartBaffle.setVisibility(View.GONE);
				holder.chartLay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Marks only the first log whose id matches as deleted instead of removing it, re-tags the
	 * list so the "first" markers move, and refreshes the list; setView then collapses the flagged
	 * row.
	 */
	public void delete(WorkLog workLog) {
		int length = logList.size();
		String logid = workLog.getLogId();
		for (int i = 0; i < length; i++) {
			WorkLog log = logList.get(i);
			if (log.getLogId().equals(logid)) {
				log.setDeleted(true);
				break;
			}
		}
		Tools.setTag(logList);
		notifyData();
	}

	private ArrayList<HashMap<String, Object>> deletePotoList;

	/**
	 * Click listener for a row's delete text. Its constructor resets the shared dialog's message
	 * and hides the prompt, so this runs on every bind, not only when delete is tapped.
	 */
	class DeleteLog implements View.OnClickListener {

		WorkLog worklog;
		public DeleteLog(WorkLog worklog) {
			message.setTextColor(mContext.getResources().getColor(
					R.color.dialog_text_color));
			message.setText(mContext.getResources().getString(R.string.deletelog));
			prompt.setVisibility(View.GONE);
			this.worklog = worklog;
		}

		@Override
		public void onClick(View v) {
			// The buttons are set on the shared dialog at click time so the confirm action deletes
			// this listener's log. Confirming shows the activity's baffle, posts the log id as
			// JSON in UTF-8 to the DeleteLog endpoint through DeleteLogTask and closes the dialog;
			// the baffle stays until the task finishes.
			mDialog.setPositiveButton(R.string.submit,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mainActivity.baffleLay.setVisibility(View.VISIBLE);
							mDialog.showDialog();

							String logid = worklog.getLogId();
							HttpPost httpRequest = new HttpPost(app.getRequestUrl().req(RequestURL.Path.DeleteLog));
							DeleteLogTask deleteTask = new DeleteLogTask(
									mContext, null, null, worklog);
							JSONObject json = new JSONObject();
							try {
								json.put("logid", logid);
								StringEntity entity = new StringEntity(json
										.toString(), "utf-8");
								httpRequest.setEntity(entity);
								deleteTask.execute(new HttpJson(httpRequest));
							} catch (Exception e) {
								e.printStackTrace();
							}
							mDialog.dismiss();
						}
					}).setNegativeButton(R.string.cancel,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
			mDialog.showDialog();
		}
	}

	/**
	 * Finishes a delete request on the UI thread and hides the activity's baffle on every path,
	 * including cancellation and errors.
	 */
	class DeleteLogTask extends BaseAsyncTask {

		WorkLog worklog;

		public DeleteLogTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks,
				WorkLog worklog) {
			super(context, handler, tasks);
			this.worklog = worklog;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			if (isCancelled()) {
				try {
					mainActivity.baffleLay.setVisibility(View.GONE);
				} catch (Exception e) {
				}
				return;
			}
			// On success, the order matters: the server's extra[0] time and type update the
			// summaries first, the log is removed, then both activity maps are cleared and rebuilt
			// for the current user before LogUtil.setTag recomputes the markers, so the tags are
			// never built from stale maps. The local copy is then deleted from WORKLOG_PATH, the
			// user id, the log's date and ".cam".
			if (Helper.check(json)) {
				try {
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
					JSONArray array = json.optJSONArray("extra");
					if (array != null && array.length() > 0) {
						JSONObject object = array.getJSONObject(0);
						long logTime = object.optLong("time");
						int state = object.optInt("type");
						utils.updateSumary(logTime, false, state);
					}
					logList.remove(worklog);
					mainActivity.getSummaryMap().clear();
					mainActivity.getBlankStaffMap().clear();
					logUtil.addToBSMap(mainActivity.getBlankStaffMap(),
							utils.getAllBlankStaff(app.getSelfId()));
					utils.getTenSumary(mainActivity.getSummaryMap(),
							app.getSelfId());
					LogUtil.setTag(logList, mainActivity.getSummaryMap(),
							mainActivity.getBlankStaffMap(), true);
					notifyData();
					String logId = worklog.getLogId();
					long time = Long.valueOf(worklog.getLogDate());
					String filePath = Utils.WORKLOG_PATH + app.getSelfId()
							+ File.separator + Tools.getDate(time) + ".cam";
					utils.deleteLocationLog(logId, filePath);
				} catch (Exception e) {
					mainActivity.baffleLay.setVisibility(View.GONE);
					e.printStackTrace();
				}
			} else {
				// The error text prefers "explanation" and falls back to "message"; if both are
				// missing an empty toast is shown.
				String error = json.optString("explanation", "");
				if (error.equals("")) {
					error = json.optString("message", "");
				}
				Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
			}
			mainActivity.baffleLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the author's profile page with a slide-in transition, only when the phonebook feature
	 * flag is on and the Context is the log list activity.
	 */
	class FaceOnclick implements View.OnClickListener {

		WorkLog log;

		public FaceOnclick(WorkLog log) {
			this.log = log;
		}

		@Override
		public void onClick(View v) {
			if (CAMApp.isPhonebookOpen) {
				v.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.grid_item_alpha_anim));
				Intent i = new Intent(mContext, ProfileEditingActivity.class);
				i.putExtra("extra_staff_id",
						log.getStaffId());
				if (mContext instanceof ManagerLogListActivity) {
					((ManagerLogListActivity) mContext)
							.startActivity(i);
					((ManagerLogListActivity) mContext)
							.overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
				}
			}
		}
	}

	/**
	 * Long-press listener on the avatar that shows a popup with the author's name and call and
	 * message rows. The popup and its views are built and sized from LayoutProportion in the
	 * constructor, so each bind of a row builds a new one.
	 */
	class nameOnclick implements View.OnLongClickListener {

		Context mContext;
		WorkLog worklog;
		LayoutInflater inflate;
		View view;
		PopupWindow pop;
		LinearLayout ringup, sendMessage, head;
		TextView name_text, callphone_text, semdmessage_text;
		ImageView head_img, phone_img, mesaage_img;
		ColorDrawable dw;

		public nameOnclick(Context mContext, WorkLog worklog) {
			this.mContext = mContext;
			this.worklog = worklog;
			inflate = LayoutInflater.from(this.mContext);
			view = inflate.inflate(R.layout.call_message_dialog, null);
			pop = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			ringup = (LinearLayout) view.findViewById(R.id.call_lay);
			sendMessage = (LinearLayout) view.findViewById(R.id.send_message);
			head = (LinearLayout) view.findViewById(R.id.staff_name);
			name_text = (TextView) view.findViewById(R.id.name_text);
			callphone_text = (TextView) view
					.findViewById(R.id.callphone_text);
			semdmessage_text = (TextView) view
					.findViewById(R.id.semdmessage_text);
			head_img = (ImageView) view.findViewById(R.id.head_img);
			phone_img = (ImageView) view.findViewById(R.id.phone_img);
			mesaage_img = (ImageView) view.findViewById(R.id.mesaage_img);
			name_text.setText(worklog.getStaffName());
			dw = new ColorDrawable(0);
			pop.setBackgroundDrawable(dw);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			ringup.getLayoutParams().width = proportion.popupView_w;
			ringup.getLayoutParams().height = proportion.popView_h;
			sendMessage.getLayoutParams().height = proportion.popView_h;
			sendMessage.getLayoutParams().width = proportion.popupView_w;
			head.getLayoutParams().height = proportion.popupView_img_h;
			head.getLayoutParams().width = proportion.popupView_w;
			head_img.setPadding(proportion.paddingleft, 0, 0, 0);
			mesaage_img.setPadding(proportion.paddingleft, 0, 0, 0);
			name_text.setPadding(proportion.paddingleft, 0, 0, 0);
			callphone_text.setPadding(proportion.paddingleft, 0, 0, 0);
			semdmessage_text.setPadding(proportion.paddingleft, 0, 0,
					0);
			phone_img.setPadding(proportion.paddingleft, 0, 0, 0);
		}

		/**
		 * A second long press while the popup is showing closes it. Returning false leaves the
		 * long press unconsumed, so the avatar's click listener can also fire when the finger
		 * lifts.
		 */
		@Override
		public boolean onLongClick(View v) {
			pop.setTouchable(true);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				pop.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
			pop.update();
			sendMessage.setOnClickListener(new ringupAndSendMessage(
					worklog, 1));
			ringup.setOnClickListener(new ringupAndSendMessage(worklog,
					0));
			return false;
		}
	}

	/**
	 * The flag is 1 when attached to the message row and 0 for the call row.
	 */
	class ringupAndSendMessage implements View.OnClickListener {
		WorkLog worklog;
		int flag;

		public ringupAndSendMessage(WorkLog worklog, int flag) {
			this.worklog = worklog;
			this.flag = flag;
		}

		@Override
		public void onClick(View v) {
			switch (flag) {
			case 0:
				break;

			case 1:
				break;
			}

		}
	}

	public void notifyData() {
		notifyDataSetChanged();
	}

	/**
	 * Looks up each view of log_item once and sizes the avatar, icons, photo grid, chart and
	 * y-axis from LayoutProportion; since this runs only when a row is inflated, recycled rows
	 * keep these sizes. The address width is capped at 60% of layoutH, so a layoutH of 1000 allows
	 * 600.
	 */
	class Holder {
		LinearLayout item, chartLay, graphicLay, logLay;
		RelativeLayout dateLine, chartBaffle;
		LogHistogram charView;
		ForScrollListView logVoiceList, preMissingLogList,
				centerMissingLogList, lastMissingLogList, praiseAndComment;
		NoScrollGrid photoGrid;
		RoundedImageView chartIcon;
		TextView chartExplain, dateText, staffName, logType,
				logDetial, deleteText, address, logTime;
		CircleTextImageView headportrait;
		ImageView locationflag, appraiseIcon;
		HorizontalScrollView scrollView;
		View logLine, dividerLine, topLine;
		Y_Axis yAxis;

		public Holder(View view) {
			item = (LinearLayout) view.findViewById(R.id.item);
			chartLay = (LinearLayout) view.findViewById(R.id.chart_lay);
			graphicLay = (LinearLayout) view
					.findViewById(R.id.graphic_lay);
			charView = (LogHistogram) view.findViewById(R.id.char_view);
			dateLine = (RelativeLayout) view.findViewById(R.id.dateLineLay);
			logLay = (LinearLayout) view.findViewById(R.id.log_lay);
			chartBaffle = (RelativeLayout) view.findViewById(R.id.chart_baffle);
			logVoiceList = (ForScrollListView) view.findViewById(R.id.log_voice_list);
			dividerLine = view.findViewById(R.id.divider_line);
			preMissingLogList = (ForScrollListView) view.findViewById(R.id.missing_log_pre);
			centerMissingLogList = (ForScrollListView) view.findViewById(R.id.missing_log_center);
			lastMissingLogList = (ForScrollListView) view
					.findViewById(R.id.missing_log_last);
			praiseAndComment = (ForScrollListView) view.findViewById(R.id.praise_and_comment);
			scrollView = (HorizontalScrollView) view.findViewById(R.id.chart_scroll);
			dateText = (TextView) view.findViewById(R.id.date_text);
			staffName = (TextView) view.findViewById(R.id.staff_name);
			logType = (TextView) view.findViewById(R.id.log_type);
			logDetial = (TextView) view.findViewById(R.id.content_detail);
			logTime = (TextView) view.findViewById(R.id.log_time);
			deleteText = (TextView) view.findViewById(R.id.delete);
			address = (TextView) view.findViewById(R.id.location_name);
			chartExplain = (TextView) view.findViewById(R.id.chart_explain);
			photoGrid = (NoScrollGrid) view.findViewById(R.id.picture_gridview);
			chartIcon = (RoundedImageView) view.findViewById(R.id.chart_icon);
			headportrait = (CircleTextImageView) view.findViewById(R.id.headportrait);
			locationflag = (ImageView) view.findViewById(R.id.locationflag);
			appraiseIcon = (ImageView) view.findViewById(R.id.read_and_appraise);
			logLine = view.findViewById(R.id.log_line);
			topLine = view.findViewById(R.id.item_top_line);
			yAxis = (Y_Axis) view.findViewById(R.id.y_axis);
			headportrait.getLayoutParams().width = proportion.headWidth;
			headportrait.getLayoutParams().height = proportion.headWidth;
			locationflag.getLayoutParams().height = proportion.addressFlagWidth;
			locationflag.getLayoutParams().width = proportion.addressFlagWidth;
			appraiseIcon.getLayoutParams().height = proportion.imgeWidth;
			appraiseIcon.getLayoutParams().width = proportion.imgeWidth;
			chartIcon.getLayoutParams().height = proportion.headWidth;
			chartIcon.getLayoutParams().width = proportion.headWidth;
			photoGrid.getLayoutParams().height = proportion.gridview_h;
			chartLay.setMinimumHeight(proportion.layoutH/4);
			chartBaffle.setMinimumHeight(proportion.layoutH/4);
			yAxis.getLayoutParams().width = proportion.chartPadding+1;
			yAxis.getLayoutParams().height = proportion.chartHeight+10;
			double layoutW = (double) proportion.layoutH;
			address.setMaxWidth((int) (layoutW*0.6));
			yAxis.setValue(app);
		}

	}

	/**
	 * Only the row's item layout is collapsed, so a deleted log takes no height while keeping its
	 * list position.
	 */
	public void showAndHideItem(boolean isShow, Holder holder) {
		if (isShow) {
			holder.item.setVisibility(View.VISIBLE);
		} else {
			holder.item.setVisibility(View.GONE);
		}
	}

	public void resetImageworker() {
		if (mImageWorker != null) {
			mImageWorker.setLoadingImage(R.drawable.empty_photo);
		}
	}

	/**
	 * Stops both image workers while the list is dragged or flung and restarts them, limited to
	 * the visible rows, once scrolling stops.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当前是停止滑动
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				CAMLog.v("respone checkitem", "SCROLL_STATE_IDLE");
				loadImage();
				break;
			// 正在滚动
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				CAMLog.v("respone checkitem", "SCROLL_STATE_TOUCH_SCROLL");
				mImageWorker.lock();
				mAvatarImageWorker.lock();
				break;
			// 手指抛动时
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				CAMLog.v("respone checkitem", "SCROLL_STATE_FLING");
				mImageWorker.lock();
				mAvatarImageWorker.lock();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		// The last visible position can be past the adapter's end, for example 6 when getCount is
		// 5, so it is clamped to getCount minus one before both workers get the load range and are
		// unlocked.
		public void loadImage() {
			int start = listView.getFirstVisiblePosition();
			int end = listView.getLastVisiblePosition();
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			mImageWorker.setLoadLimit(start, end);
			mImageWorker.unlock();
			mAvatarImageWorker.setLoadLimit(start, end);
			mAvatarImageWorker.unlock();
		}
	};
}
