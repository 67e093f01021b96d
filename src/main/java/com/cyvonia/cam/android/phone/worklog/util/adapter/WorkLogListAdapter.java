/*
 * Binds a list of work logs into a ListView, one row per log, and handles the row actions:
 * deleting a log or comment, editing, commenting or marking read, opening pictures and opening the
 * map. Each getView call stores the row's log and index in the fields worklog and position.
 * setView then runs a fixed chain of helpers that read those fields, so the helpers only describe
 * the right row during a bind. The upper and lower parts of a row (names of staff who have not
 * written logs, the summary chart, avatar, dashed lines) are chosen from string flags on each
 * WorkLog and from Utils queries. Network work runs in AsyncTasks that update worklogList and the
 * local day file, edits and comments come back through two Handlers, and the scroll listener
 * pauses and resumes both image workers.
 */
package com.cyvonia.cam.android.phone.worklog.util.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.roundedimageview.RoundedImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.checklist.CheckItemGridAdapter;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.task.RenameTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.RequestURL.Path;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.newlog.bean.BlankStaff;
import com.cyvonia.cam.android.newlog.bean.Comment;
import com.cyvonia.cam.android.newlog.bean.Read;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.phone.worklog.serviece.task.DeleteImageTask;
import com.cyvonia.cam.android.phone.worklog.util.FileTools;
import com.cyvonia.cam.android.phone.worklog.util.ImageTools;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.worklog.util.Utils;
import com.cyvonia.cam.android.phone.worklog.view.BlankStaffView;
import com.cyvonia.cam.android.phone.worklog.view.LogPopuview;
import com.cyvonia.cam.android.phone.worklog.view.WorkLogMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logs flagged deleted stay in worklogList and in getCount, and setView only hides their item; a
 * confirmed server deletion in DeleteLogTask removes the log from the list.
 */
public class WorkLogListAdapter extends BaseAdapter {
	/**
	 * Cast to WorkLogMainActivity in the constructor, so the adapter must be built with that
	 * activity as its context.
	 */
	private Context mContext;
	/**
	 * Flag for setBlankStaff that fills the missing_worklog_name block above the row's log.
	 */
	private static final int ADD_BLANKSTAFF_UP = 0;
	/**
	 * Flag for setBlankStaff that fills the proviousBlankStaffName block at the bottom of the row.
	 */
	private static final int ADD_BLANKSTAFF_DOWN = 1;

	/**
	 * Held by reference: setList replaces it, delete flags an entry and DeleteLogTask removes one,
	 * so the caller's list changes with it.
	 */
	private ArrayList<WorkLog> worklogList = new ArrayList<WorkLog>();
	private WorkLogMainActivity mainActivity;
	private LayoutInflater inflate;
	private LayoutProportion proportion;
	private Tools tools;
	/**
	 * The log of the row being bound; setView sets it and setVaule, showPicInfo and
	 * removeDuplicateWithOrder read it, so calling those helpers outside setView works on
	 * whichever row was bound last.
	 */
	private WorkLog worklog;
	/**
	 * Loads the picture thumbnails in each row's grid; locked while the list scrolls and unlocked
	 * for the visible range at rest.
	 */
	private ImageWorker mImageWorker = null;
	/**
	 * Loads uploaded avatars, with its own placeholder image apart from the picture worker.
	 */
	private ImageWorker mAvatarImageWorker = null;
	private boolean ishasdate = true;
	/**
	 * Staff whose logs are listed; passed to each Utils blank-staff and summary query and used in
	 * alterHandler's file paths, while the other file paths here use CAMApp.staffId.
	 */
	private String staffId;
	// 是否是第一天
	private boolean firstFlag;
	// 是否是最后一天false:不是,true:是
	private boolean lastFlag;
	/**
	 * One dialog shared by DeleteLog and deleteComent; each rewrites the message text and both
	 * buttons before showing it, so the listener built or tapped last decides its content.
	 */
	private CustomDialog mDialog;
	private RelativeLayout dialogLayout;
	private TextView message;
	private TextView prompt;
	/**
	 * Set in showViewDesign to the staff name of the latest bound row whose FirstLog or FirstTime
	 * flag is "first".
	 */
	private String staffName;
	private ArrayList<HashMap<String, Object>> summaryList;
	/**
	 * The summary map loaded by the latest initChar call.
	 */
	private HashMap<String, Object> summarys;
	/**
	 * Used by picOnclick to resend an own picture whose upload has not finished.
	 */
	private PhotoTransfer transfer;
	/**
	 * Reads and writes the local log files and answers the blank-staff and summary queries.
	 */
	private Utils utils;
	// 添加附件集合
	private ArrayList<String> addPhotoList;
	// 删除附件集合
	private ArrayList<HashMap<String, Object>> deletePotoList;

	private CAMApp app;

	/**
	 * Sent as the "function" field of each picture deletion request built in executeDelete.
	 */
	public static final int function = 2;
	/**
	 * Taken from app.getRequestUrl in the constructor; resolves the picture deletion path and is
	 * handed to LogPopuview.
	 */
	private RequestURL res = null;
	// 当前逻辑的上一条没写日志集合
	private ArrayList<BlankStaff> blankStaffList;
	// 最后一个人没写日志的集合
	private ArrayList<BlankStaff> blankList;
	// 评论集合
	private ArrayList<Comment> commentList;
	/**
	 * Read list of the row being bound; set by setRead and checked by showReadAndComment.
	 */
	private ArrayList<Read> readList;
	/**
	 * Index of the row being bound, stored in getView before setView, so the listeners and grid
	 * adapter created during the bind carry that row's index.
	 */
	private int position = 0;
	/**
	 * True when setRead added a reader row for the current log; serComment then leaves out its own
	 * header strip for the first comment, as the reader row already has one.
	 */
	private boolean read = false;
	/**
	 * While true, the last live row does not get the footer list of staff who have not written
	 * logs.
	 */
	private Boolean loadMore = false;
	/**
	 * Gives the first and last visible positions to setTitle and to the scroll listener.
	 */
	private ListView listView;

	public Boolean getLoadMore() {
		return loadMore;
	}

	public void setLoadMore(Boolean loadMore) {
		this.loadMore = loadMore;
	}

	public boolean isIshasdate() {
		return ishasdate;
	}

	public void setIshasdate(boolean ishasdate) {
		this.ishasdate = ishasdate;
	}

	public ArrayList<HashMap<String, Object>> getSummaryList() {
		return summaryList;
	}

	public void setSummaryList(ArrayList<HashMap<String, Object>> summaryList) {
		this.summaryList = summaryList;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	/**
	 * Needs a WorkLogMainActivity context and reads the app, request URLs and image workers
	 * through it; each worker comes from CAMApp when present, otherwise from
	 * ImageWorker.getInstance.
	 */
	public WorkLogListAdapter(Context context,
			ArrayList<WorkLog> worklogList, LayoutProportion proportion,
			ListView listView) {
		mContext = context;
		this.worklogList = worklogList;
		this.proportion = proportion;
		mainActivity = (WorkLogMainActivity) mContext;
		mImageWorker = ((CAMApp) context.getApplicationContext())
				.getImageWorkerObj();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(context);
		}
		// Both workers are switched to thumbnails, the picture worker with the empty photo
		// placeholder and the avatar worker with the default head.
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);

		mAvatarImageWorker = ((CAMApp) context.getApplicationContext())
				.getAvatarImageWorkerObj();
		if (mAvatarImageWorker == null) {
			mAvatarImageWorker = ImageWorker.getInstance(context);
		}
		mAvatarImageWorker.restore();
		mAvatarImageWorker.setIsThumb(true);
		mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);

		// The app is read from the activity's field, so the activity must have it set before the
		// adapter is built.
		app = mainActivity.app;
		tools = new Tools();
		res = app.getRequestUrl();
		mDialog = new CustomDialog(mContext);
		// The dialog body is inflated once; message and prompt are kept as fields so each delete
		// listener can rewrite them.
		dialogLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.dialog_message, null);
		message = (TextView) dialogLayout.findViewById(R.id.dialog_message);
		prompt = (TextView) dialogLayout.findViewById(R.id.dialog_prompt);
		mDialog.setCancelable(false);
		mDialog.setView(dialogLayout);
		this.listView = listView;
		// PhotoTransfer and Utils are both built on the same app instance the activity holds.
		transfer = new PhotoTransfer(context, app);
		utils = new Utils(app);
	}

	/**
	 * Only the picture worker's placeholder is set again; the avatar worker keeps its own.
	 */
	public void resetImageworker() {
		if (mImageWorker != null) {
			mImageWorker.setLoadingImage(R.drawable.empty_photo);
		}
	}

	/**
	 * Deleted logs are counted too, as they stay in the list and setView hides them; a null list
	 * gives 0.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (worklogList != null) {
			count = worklogList.size();

		}
		return count;
	}

	/**
	 * With a null list a new plain Object is returned instead of null; an index outside the list
	 * throws from ArrayList.get.
	 */
	@Override
	public Object getItem(int position) {
		Object object = new Object();
		if (worklogList != null) {
			object = worklogList.get(position);
		}
		return object;
	}

	/**
	 * The row index doubles as the id, so an id follows the position, not the log, when the list
	 * changes.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * The adapter keeps the given list itself, so later changes by the caller show after the next
	 * notify.
	 */
	public void setList(ArrayList<WorkLog> worklogList) {
		this.worklogList = worklogList;
		this.notifyDataSetChanged();
	}

	public void notifyDate() {
		this.notifyDataSetChanged();
	}

	/**
	 * Uses the Holder pattern: a row view is inflated and sized once, then reused with the Holder
	 * stored in its tag. position is stored before setTitle and setView since the bind helpers
	 * read that field, and every bind also resets the activity title from the first visible log.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			inflate = LayoutInflater.from(mContext);
			convertView = inflate.inflate(R.layout.worklog_mainlist_item, null);
			holder = new Holder();
			// Sizes from LayoutProportion are set only here, when a row is first inflated;
			// recycled rows keep them.
			inintView(convertView, holder, position);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		this.position = position;
		setTitle();
		setView(convertView, holder, position);

		return convertView;
	}

	/**
	 * Fills the Holder with the row's views and sets widths and heights from LayoutProportion so
	 * rows scale with the screen.
	 */
	private void inintView(View view, Holder holder, int position) {
		holder.graphic = (RelativeLayout) view.findViewById(R.id.graphic);
		holder.time_line = (RelativeLayout) view.findViewById(R.id.time_line);
		holder.missing_worklog_name = (LinearLayout) view
				.findViewById(R.id.missing_worklog_name);
		holder.logcontent = (RelativeLayout) view.findViewById(R.id.logcontent);
		holder.worklog_content = (LinearLayout) view
				.findViewById(R.id.worklog_content);
		holder.line_left = view.findViewById(R.id.line_left);
		holder.line_right = view.findViewById(R.id.line_right);
		holder.comment_line = view.findViewById(R.id.comment_line);
		holder.item_line = view.findViewById(R.id.item_line);
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.headportrait = (RoundedImageView) view
				.findViewById(R.id.headportrait);
		holder.workLogType = (TextView) view.findViewById(R.id.content_type);
		holder.workLogDetail = (TextView) view
				.findViewById(R.id.content_detail);
		holder.contentTime = (TextView) view.findViewById(R.id.content_time);
		holder.locationName = (TextView) view.findViewById(R.id.location_name);
		holder.locationFlag = (ImageView) view.findViewById(R.id.locationflag);
		holder.readAndAppraise = (ImageView) view
				.findViewById(R.id.read_and_appraise);
		holder.pictureGridView = (GridView) view
				.findViewById(R.id.picture_gridview);
		holder.location = (RelativeLayout) view.findViewById(R.id.location);
		holder.calendarText = (TextView) view.findViewById(R.id.calendar_text);
		holder.calendarImg = (RoundedImageView) view
				.findViewById(R.id.calendar_img);
		holder.scrollView = (HorizontalScrollView) view
				.findViewById(R.id.chart_scroll);
		holder.chartLayout = (LinearLayout) view.findViewById(R.id.chart_lay);
		holder.delete_log = (TextView) view.findViewById(R.id.delete);
		holder.charrt_y = (LinearLayout) view.findViewById(R.id.charrt_y);
		holder.gridview = (RelativeLayout) view.findViewById(R.id.gridview);
		holder.proviousBlankStaffName = (LinearLayout) view
				.findViewById(R.id.provious_blankstaff_name);
		holder.item = (RelativeLayout) view.findViewById(R.id.item);
		// 屏幕宽度
		holder.logcontent.getLayoutParams().width = proportion.itemLayoutWidth;
		holder.headportrait.getLayoutParams().width = proportion.headWidth;
		holder.headportrait.getLayoutParams().height = proportion.headWidth;
		holder.locationFlag.getLayoutParams().height = proportion.addressFlagWidth;
		holder.locationFlag.getLayoutParams().width = proportion.addressFlagWidth;
		holder.readAndAppraise.getLayoutParams().height = proportion.imgeWidth;
		holder.readAndAppraise.getLayoutParams().width = proportion.imgeWidth;
		holder.approver = (LinearLayout) view.findViewById(R.id.approver);
		// 工作总结日历头像
		holder.calendarImg.getLayoutParams().height = proportion.headWidth;
		holder.calendarImg.getLayoutParams().width = proportion.headWidth;
		// 明细
		holder.graphic.getLayoutParams().width = proportion.itemLayoutWidth;
		holder.scrollView.getLayoutParams().width = proportion.EditText_w;
		holder.pictureGridView.getLayoutParams().height = proportion.gridview_h;
		holder.gridview.getLayoutParams().height = proportion.gridview_h;

	}

	/**
	 * Shows the date of the first visible log as the activity title; a first visible position past
	 * the end falls back to the last log, e.g. 5 logs and position 7 give index 4.
	 */
	public void setTitle() {
		int start = listView.getFirstVisiblePosition();
		if (worklogList.size() <= start) {
			start = worklogList.size() - 1;
		}
		WorkLog firstLog = worklogList.get(start);
		mainActivity.setTiTle(firstLog.getLogDate());
	}

	/**
	 * Same with a given index; an index equal to the size steps back by one, e.g. 5 logs and index
	 * 5 use index 4.
	 */
	public void setTitle(int start) {
		if (worklogList.size() <= start) {
			start = start - 1;
		}
		WorkLog firstLog = worklogList.get(start);
		mainActivity.setTiTle(firstLog.getLogDate());
	}

	/**
	 * A deleted log only hides the item. Otherwise the helpers run in a set order: showViewDesign,
	 * then setVaule, then setRead before serComment, because setRead clears the approver block and
	 * sets the read flag serComment depends on; showReadAndComment follows both as it reads the
	 * comment and read lists they stored.
	 */
	@SuppressWarnings("unchecked")
	public void setView(View view, Holder holder, final int position) {
		worklog = worklogList.get(position);
		boolean deleded = worklog.isDeleted();
		if (deleded) {
			showAndHideItem(false, holder, view);
		} else {
			showAndHideItem(true, holder, view);
			
			final long logdate = Long.valueOf(worklog.getLogDate());
			String staff = worklog.getStaffId();
			//展示头顶显示设计
			showViewDesign(worklog, holder, logdate, position);
			setVaule(holder, staff, logdate);
			setRead(holder, worklog);
			serComment(holder, worklog);
			showReadAndComment(holder);
			showPicInfo(holder);
			// The author is looked up by staff id in the tenant's staff map; an unknown staff or
			// one without an avatar gets the default head.
			Staff staffObj = (Staff) CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).get(staff);

			if (staffObj != null) {
				AvatarImage image = staffObj.getIconCustom();
				if (image != null) {
					// Type 0 is the default head, type 1 a built-in face whose name is a 1-based
					// index into CAMApp.osFaceImg (name "3" picks osFaceImg[2]), type 2 an
					// uploaded image loaded through setHeadImage; any other type leaves whatever
					// image the recycled view had.
					switch (image.getType()) {
					case 0:
						holder.headportrait
								.setImageResource(R.drawable.chat_default_head);

						break;
					case 1:
						int resId = Integer.valueOf(image.getName());
						holder.headportrait
								.setImageResource(CAMApp.osFaceImg[resId - 1]);
						break;
					case 2:
						setHeadImage(holder.headportrait, image, position,
								staff);
						break;
					default:
						break;
					}
				} else {
					holder.headportrait
							.setImageResource(R.drawable.chat_default_head);
				}
			} else {
				holder.headportrait
						.setImageResource(R.drawable.chat_default_head);
			}
			// Tapping the avatar or the name asks the activity to filter the list to this log's
			// staff.
			holder.headportrait.setOnClickListener(new filterOnclick(worklog));

			// LogPopuview gets readhandler and the row index; readhandler uses that index to find
			// the log when a read or comment succeeds.
			holder.readAndAppraise.setOnClickListener(new LogPopuview(res, mContext,
					proportion, worklog, readhandler, position));

			holder.name.setOnClickListener(new filterOnclick(worklog));
			holder.delete_log.setOnClickListener(new DeleteLog(worklog));
			// The map listener gets its own WorkLog, filled from this log when the row is bound.
			holder.locationName.setOnClickListener(new showMapOnclick(worklog));
		}

	}

	/**
	 * Takes the upload time from the avatar name, between the first "_" and the first "." or the
	 * end: "x_123.jpg" and "x_123" both give 123, and a name without "_" is read from its start,
	 * so "456" gives 456.
	 */
	private void setHeadImage(RoundedImageView face, AvatarImage ai,
			int position, String senderId) {
		String name = ai.getName();
		if (!StringUtil.isEmpty(name)) {
			int index = name.indexOf(".");
			PicInfo picInfo = new PicInfo();
			picInfo.setPicName(name);
			if (!StringUtil.isEmpty(ai.getFileId())) {
				picInfo.setFileId(ai.getFileId());
			}
			if (index == -1) {
				// A name that does not parse as a number leaves the upload time unset and the
				// error is dropped.
				try {
					long uploadTime = Long.valueOf(name.substring(
							name.indexOf("_") + 1, name.length()));
					picInfo.setUploadTime(uploadTime);
				} catch (Exception e) {
				}
			} else {
				try {
					long uploadTime = Long.valueOf(name.substring(
							name.indexOf("_") + 1, index));
					picInfo.setUploadTime(uploadTime);
				} catch (Exception e) {
				}
			}
			// Without an upload time the avatar is not requested; a fixed face from osFaceImg is
			// set as the background instead.
			if (picInfo.getUploadTime() == 0) {
				face.setBackgroundResource(CAMApp.osFaceImg[17]);
			} else {
				picInfo.setStaffID(senderId);
				// The "small" image is requested from the avatar worker with the row index; that
				// worker is paused while the list scrolls.
				mAvatarImageWorker.loadImage(position, picInfo, face, null,
						"small", null, 5);
			}
		} else {
			face.setBackgroundResource(CAMApp.osFaceImg[17]);
		}

	}

	/**
	 * Hiding uses GONE, so a deleted log's row takes no height in the list.
	 */
	public void showAndHideItem(boolean show, Holder holder, View view) {
		if (show) {
			holder.item.setVisibility(View.VISIBLE);
		} else {
			holder.item.setVisibility(View.GONE);
		}

	}

	/**
	 * The reader and comment block shows when either list has entries: no comments and two readers
	 * show it, while null or empty lists on both sides hide it.
	 */
	public void showReadAndComment(Holder holder) {
		if (commentList != null) {
			if (commentList.size() > 0) {
				holder.approver.setVisibility(View.VISIBLE);
			} else if (readList != null) {
				if (readList.size() > 0) {
					holder.approver.setVisibility(View.VISIBLE);
				} else {
					holder.approver.setVisibility(View.GONE);
				}
			} else {
				holder.approver.setVisibility(View.GONE);
			}
		} else {
			if (readList != null) {
				if (readList.size() > 0) {
					holder.approver.setVisibility(View.VISIBLE);
				} else {
					holder.approver.setVisibility(View.GONE);
				}
			} else {
				holder.approver.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Shows the stored pictures together with those still uploading for this log; the grid gets a
	 * new CheckItemGridAdapter on each bind, built with the row index, and its selector is made
	 * transparent.
	 */
	@SuppressWarnings("unchecked")
	public void showPicInfo(Holder holder) {
		ArrayList<PicInfo> picInfos = getAllPicInfos(worklog.getPicList(),
				getWaitUploadPicInfos(worklog.getLogId()));
		if (picInfos != null && picInfos.size() > 0) {
			holder.pictureGridView.setVisibility(View.VISIBLE);
			holder.pictureGridView.setSelector(new ColorDrawable(0));
			holder.gridview.setVisibility(View.VISIBLE);
			holder.pictureGridView.setAdapter(new CheckItemGridAdapter(
					position, picInfos, mContext, mImageWorker, 1));
			// The click listener keeps the merged list, so a tap opens the same pictures the grid
			// shows.
			holder.pictureGridView.setOnItemClickListener(new picOnclick(
					worklog, picInfos));
		} else {
			holder.pictureGridView.setVisibility(View.GONE);
			holder.gridview.setVisibility(View.GONE);
		}

	}

	/**
	 * Appends one row per comment after what setRead put into the approver block, which setRead
	 * clears first. Each row shows "name：content" with the name in black, and tapping it goes to
	 * deleteComent, which only acts on the user's own comments.
	 */
	public void serComment(Holder holder, WorkLog worklog) {
		commentList = worklog.getCommentList();
		if (commentList != null) {
			for (int h = 0; h < commentList.size(); h++) {
				Comment comment = commentList.get(h);
				LinearLayout topLayout = new LinearLayout(mContext);
				// This header strip is added only before the first comment and only when setRead
				// added no reader row.
				topLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, proportion.linearlay_height));
				LinearLayout linearLayout = new LinearLayout(mContext);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				linearLayout.setOnClickListener(new deleteComent(comment, position));
				TextView staffNameText = null;
				if (h == 0) {
					if (!read) {
						topLayout.setBackgroundDrawable(mContext
								.getResources().getDrawable(
										R.drawable.lpic_contact1_bg));
						linearLayout.setBackgroundDrawable(mContext
								.getResources().getDrawable(
										R.drawable.worklog_appraise_bg));
					} else {
						linearLayout.setBackgroundDrawable(mContext
								.getResources().getDrawable(
										R.drawable.worklog_appraise_bg));
					}

				} else {
					linearLayout.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.worklog_appraise_bg));
				}
				staffNameText = new TextView(mContext);
				staffNameText.setTextColor(Color.parseColor("#848484"));
				// The separator is a fullwidth colon and the black span ends at its first
				// occurrence, so for "A：ok" only "A" is black; a fullwidth colon inside the name
				// ends the span there.
				String satffname = comment.getStaffName() + "："
						+ comment.getContent();
				SpannableString sbs = new SpannableString(satffname);
				sbs.setSpan(
						new ForegroundColorSpan(Color.BLACK),
						0,
						satffname.indexOf("："),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				staffNameText.setTextSize(16);
				staffNameText.setText(sbs);
				// Both branches set the same parameters and padding; the only difference is the
				// header strip added for the first comment.
				if (h == 0 && !read) {
					linearLayout.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					la.gravity = Gravity.CENTER_VERTICAL;
					linearLayout.setPadding(10, 0, 0, 2);
					staffNameText.setLayoutParams(la);
					holder.approver.addView(topLayout);
				} else {
					 linearLayout .setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					 LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					 la.gravity = Gravity.CENTER_VERTICAL;
					 linearLayout.setPadding(10, 0, 0, 2);
					 staffNameText.setLayoutParams(la);
				}
				linearLayout.addView(staffNameText);
				holder.approver.addView(linearLayout); // 将textview放入对应日期的layout中 
				
			}
		}
	}

	/**
	 * Picks the row's upper layout from string flags on the log, each compared with "first":
	 * FirstPosition for the top row of the list, FirstLog for whether avatar and name show,
	 * FirstTime for whether blank-staff names lead the row, with MonthFlag also choosing whether
	 * the summary chart is drawn. It then decides whether the footer of staff who have not written
	 * logs appears, for the last live row or for a log marked as a month's last day.
	 */
	public void showViewDesign(WorkLog worklog, Holder holder, long logdate,
			int position) {
		String firstlog = worklog.getFirstLog();
		String currentPosition = worklog.getFirstPosition();
		String firstTime = worklog.getFirstTime();
		String monthFlag = worklog.getMonthFlag();
		String name = worklog.getStaffName();
		boolean momthLastDay = worklog.isMomthLastDay();
		// 如果第一条日志
		if (currentPosition != null && currentPosition.equals("first")) {
			// 获取第一条未填写日志人员名字
			if (currentPosition != null && currentPosition.equals("first")) {
				// 0 stands where the later call passes the previous log's date, as the top row has
				// no row above it.
				blankStaffList = utils.getBlankStaffList(staffId, logdate, 0,
						firstFlag);
			}

			// Names go above the log first; initChar then hides the chart area again when there is
			// nothing to chart.
			setBlankStaff(blankStaffList, holder, ADD_BLANKSTAFF_UP, logdate);
			holder.graphic.setVisibility(View.VISIBLE);
			initChar(holder, logdate);
			holder.headportrait.setVisibility(View.VISIBLE);
			holder.comment_line.setVisibility(View.GONE);
			holder.item_line.setVisibility(View.GONE);
			holder.name.setVisibility(View.VISIBLE);
		} else {
			// 如果是某个月中一组逻辑中间第一条
			// firstTime是每个月的第一条日志，对于firstTime，前面该加没写日志的布局，头像布局，隐藏虚线
			holder.time_line.setVisibility(View.GONE);
			// 以下布局显示根据当前日志第一天是第一条布局的(显示头像,虚线显示)
			if (!firstlog.equals("first")) {
				// INVISIBLE keeps the avatar's space, so the text lines up with rows that show
				// one.
				holder.headportrait.setVisibility(View.INVISIBLE);
				holder.name.setVisibility(View.GONE);
				holder.comment_line.setVisibility(View.VISIBLE);
				holder.item_line.setVisibility(View.INVISIBLE);

			} else {
				holder.headportrait.setVisibility(View.VISIBLE);
				setStaffName(name);
				holder.name.setVisibility(View.VISIBLE);
				holder.comment_line.setVisibility(View.GONE);
				holder.item_line.setVisibility(View.VISIBLE);
			}

			// 下面布局显示通用布局设计(月初和没有日志时显示布局的设计)
			if (firstTime != null && firstTime.equals("first")) {
				// MonthFlag "first" draws the chart; otherwise the chart and item line are hidden
				// and the dashed line shown, though the lines just after this branch reset the
				// avatar and dashed line in both cases.
				if (monthFlag != null && monthFlag.equals("first")) {
					initChar(holder, logdate);
					holder.headportrait.setVisibility(View.VISIBLE);
					holder.comment_line.setVisibility(View.GONE);

				} else {
					holder.graphic.setVisibility(View.GONE);
					holder.item_line.setVisibility(View.GONE);
					holder.comment_line.setVisibility(View.VISIBLE);
					holder.headportrait.setVisibility(View.INVISIBLE);
				}
				// These settings override the branch above: avatar visible and dashed line gone
				// either way, so that branch only changes the chart and the item line.
				setStaffName(name);
				holder.name.setVisibility(View.VISIBLE);
				holder.headportrait.setVisibility(View.VISIBLE);
				holder.comment_line.setVisibility(View.GONE);
				// 获取上一条日志与当前日志之间没有写日志的人员名字
				WorkLog previousLog = Tools.getPreViousWorkLog(worklogList,
						position);
				// The previous row's log date is passed with this one, matching the top-row query
				// where 0 takes its place.
				blankStaffList = utils.getBlankStaffList(staffId, logdate,
						previousLog.getLogDate(), firstFlag);
				setBlankStaff(blankStaffList, holder, ADD_BLANKSTAFF_UP,
						logdate);
			} else {
				// A log that neither starts the list nor a block hides the chart, the names above
				// and the time line.
				holder.graphic.setVisibility(View.GONE);
				holder.missing_worklog_name.setVisibility(View.GONE);
				holder.time_line.setVisibility(View.GONE);
			}
		}

		// Finds the last log not flagged deleted: with five logs where indices 3 and 4 are
		// deleted, index becomes 2; if all are deleted it stays at the last index.
		int index = worklogList.size() - 1;
		for (int i = worklogList.size() - 1; i >= 0; i--) {
			WorkLog lastList = worklogList.get(i);
			boolean deleteLock = lastList.isDeleted();
			if (!deleteLock) {
				index = i;
				break;
			}
		}

		// 如果应该写日志的那个人没有写日志，那么列表最后一条上面要显示没有写日志的人的名字，并且该逻辑也是这个月的最后一天的逻辑
		if (position == index && !loadMore) {
			// Only when loadMore is false does the last live row query Utils for this staff and
			// date and list the names below it.
			blankList = utils.getBlankStaffList(staffId, logdate);
			if (blankList != null && blankList.size() > 0) {
				setBlankStaff(blankList, holder, ADD_BLANKSTAFF_DOWN, logdate);
				holder.proviousBlankStaffName.setVisibility(View.VISIBLE);
			} else {
				holder.proviousBlankStaffName.setVisibility(View.GONE);
			}
		} else if (momthLastDay) {
			// 如果不是列表的最后一个item,但是属于最后一天的逻辑，同样显示出没有填写日志的人的名字
			blankList = null;
			// A log marked as a month's last day uses the month-end query instead.
			blankList = utils.getMonthLastDayBlankStaff(staffId, logdate);
			if (blankList != null && blankList.size() > 0) {
				setBlankStaff(blankList, holder, ADD_BLANKSTAFF_DOWN, logdate);
				holder.proviousBlankStaffName.setVisibility(View.VISIBLE);
			} else {
				holder.proviousBlankStaffName.setVisibility(View.GONE);
			}
		} else {
			// 如果不是列表最后一个item也不是月末的最后一天
			holder.proviousBlankStaffName.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the block above (UP) or below (DOWN) a row with a BlankStaffView for each entry that
	 * has names or is marked blank; entries with neither are skipped. The block shows when at
	 * least one entry qualifies, and the list must not be null.
	 */
	public void setBlankStaff(ArrayList<BlankStaff> blankStaffList,
			Holder holder, int flag, long logdate) {
		switch (flag) {
		// 设置未填写日志名字(展示在头顶)
		case ADD_BLANKSTAFF_UP:
			// An empty list hides the names block and shows the time line instead.
			int size = blankStaffList.size(); // 第一条没有填写日志的人数
			if (size > 0) {
				int length = blankStaffList.size();
				BlankStaff lastblankStaff = blankStaffList.get(length - 1);
				// The last entry's date and this log's date are compared as strings from
				// Tools.getDate to choose whether the final view draws its line.
				String blakdate = Tools.getDate(lastblankStaff.getBlankDate());
				lastblankStaff.getBlanknames();
				String dateString = Tools.getDate(logdate);
				holder.missing_worklog_name.removeAllViews();
				// The loop stops at the first entry with names or the blank mark; visible ends
				// false only when no entry has either.
				boolean visible = true;
				for (int i = 0; i < size; i++) {
					BlankStaff blankStaff = blankStaffList.get(i);
					String blanStaffName = blankStaff.getBlanknames();
					boolean isBank = blankStaff.isBlank();
					if (blanStaffName != null && !blanStaffName.equals("")) {
						visible = true;
						break;
					} else if (isBank) {
						visible = true;
						break;
					} else {
						visible = false;
					}
				}
				if (visible) {
					holder.missing_worklog_name.setVisibility(View.VISIBLE);
					holder.time_line.setVisibility(View.GONE);
				} else {
					holder.missing_worklog_name.setVisibility(View.GONE);
					holder.time_line.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < size; i++) {
					BlankStaff blankStaff = blankStaffList.get(i);
					String blanStaffName = blankStaff.getBlanknames();
					if (blanStaffName != null && !blanStaffName.equals("")) {
						BlankStaffView blank = new BlankStaffView(mContext,
								proportion, app);
						blank.setBalnkStaff(blankStaff);
						// Only the last entry may draw its line, and only when its date string
						// equals this log's; otherwise the row's time line is shown under it, e.g.
						// a last entry on the log's own day draws the line, one on an earlier day
						// shows the time line.
						if (i == size - 1) {
							// 如果是列表中最后一个
							if (!dateString.equals(blakdate)) {
								// 如果当前日志不是当月最后一条逻辑
								blank.showLine(false);
								holder.time_line.setVisibility(View.VISIBLE);
							} else {
								blank.showLine(true);
							}
						} else {
							blank.showLine(false);
						}

						holder.missing_worklog_name.addView(blank);

					} else if (blankStaff.isBlank()) {
						BlankStaffView blank = new BlankStaffView(mContext,
								proportion, app);
						blank.setBalnkStaff(blanStaffName,
								blankStaff.getBlankDate());
						blanStaffName = "我还未填写当天日志";
						blank.setBalnkStaff(blanStaffName,
								blankStaff.getBlankDate());
						// This choice is overwritten by the index check just below, which settles
						// the line for the entry.
						if (!dateString.equals(blakdate)) {
							blank.showLine(false);
						} else {
							blank.showLine(true);
						}
						holder.missing_worklog_name.addView(blank);
						if (i == size - 1) {
							// 如果是列表中最后一个
							if (!dateString.equals(blakdate)) {
								// 如果当前日志不是当月最后一条逻辑
								blank.showLine(false);
								holder.time_line.setVisibility(View.VISIBLE);
							} else {
								blank.showLine(true);
							}
						} else {
							blank.showLine(false);
						}
					}

				}
			} else {
				holder.missing_worklog_name.setVisibility(View.GONE);
				holder.time_line.setVisibility(View.VISIBLE);
			}
			break;
		// 设置未填写日志名字(展示在尾部)
		case ADD_BLANKSTAFF_DOWN:
			// Unlike UP, visibility is set before the size check, and named entries here never
			// draw a line; only a last blank entry on the log's own day does.
			int length = blankStaffList.size();
			holder.proviousBlankStaffName.removeAllViews();
			boolean visible = true;
			for (int i = 0; i < length; i++) {
				BlankStaff blankStaff = blankStaffList.get(i);
				String blanStaffName = blankStaff.getBlanknames();
				boolean isBank = blankStaff.isBlank();
				if (blanStaffName != null && !blanStaffName.equals("")) {
					visible = true;
					break;
				} else if (isBank) {
					visible = true;
					break;
				} else {
					visible = false;
				}
			}
			if (visible) {
				holder.proviousBlankStaffName.setVisibility(View.VISIBLE);
			} else {
				holder.proviousBlankStaffName.setVisibility(View.GONE);

			}
			if (length > 0) {
				BlankStaff lastblankStaff = blankStaffList.get(length - 1);
				String blakdate = Tools.getDate(lastblankStaff.getBlankDate());
				String dateString = Tools.getDate(logdate);
				for (int i = 0; i < length; i++) {
					BlankStaff blankStaff = blankStaffList.get(i);
					String blanStaffName = blankStaff.getBlanknames();
					if (blanStaffName != null && !blanStaffName.equals("")) {
						BlankStaffView blank = new BlankStaffView(mContext,
								proportion, app);
						blank.setBalnkStaff(blankStaff);
						blank.showLine(false);
						holder.proviousBlankStaffName.addView(blank);
					} else if (blankStaff.isBlank()) {
						BlankStaffView blank = new BlankStaffView(mContext,
								proportion, app);
						blank.setBalnkStaff(blanStaffName,
								blankStaff.getBlankDate());
						blanStaffName = "我还未填写当天日志";
						blank.setBalnkStaff(blanStaffName,
								blankStaff.getBlankDate());
						if (!dateString.equals(blakdate)) {
							blank.showLine(false);
						} else {
							blank.showLine(true);
						}

						holder.proviousBlankStaffName.addView(blank);
						if (i == length - 1) {
							if (!dateString.equals(blakdate)) {
								blank.showLine(false);
							} else {
								blank.showLine(true);
							}
						} else {
							blank.showLine(false);
						}
					}
				}
			} else {
				// An empty list hides the footer and shows the time line.
				holder.proviousBlankStaffName.setVisibility(View.GONE);
				holder.time_line.setVisibility(View.VISIBLE);
			}
			break;

		}
	}

	/**
	 * Joins reader names with "、", so readers A, B, C give "A、B、C", and marks the log as read by
	 * the current user when any reader's staff id equals CAMApp.staffId. It clears the approver
	 * block, then adds a header strip, the reader row with an icon, and a one-pixel divider when
	 * the joined text is not empty.
	 */
	public void setRead(Holder holder, WorkLog worklog) {
		String ManagerReadName = "";
		readList = worklog.getReadList();
		// Reset on each bind, so the flag reflects only the current read list.
		worklog.setReaded(false);
		if (readList != null) {
			for (int k = 0; k < readList.size(); k++) {
				Read read = readList.get(k);
				String staffId = read.getStaff();
				if (staffId.equals(CAMApp.staffId)) {
					worklog.setReaded(true);
				}
				if (k == readList.size() - 1) {
					ManagerReadName += read.getStaffName();
				} else {
					ManagerReadName = ManagerReadName + read.getStaffName()
							+ "、";
				}

			}
		}
		holder.approver.removeAllViews();
		if (!ManagerReadName.equals("")) {
			LinearLayout topLayout = new LinearLayout(mContext);
			topLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, proportion.linearlay_height));
			topLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.lpic_contact1_bg));
			holder.approver.addView(topLayout);
			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setOnClickListener(null);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			ImageView img = new ImageView(mContext);
			img.setImageResource(R.drawable.lpic_yue);
			img.setPadding(0, 0, 5, 0);
			LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			la.gravity = Gravity.CENTER;
			img.setLayoutParams(la);
			TextView text1 = null;
			// The loop's local Read named read is out of scope here, so this sets the adapter
			// field serComment checks.
			read = true;
			linearLayout.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.worklog_appraise_bg));
			text1 = new TextView(mContext);
			text1.setTextColor(mContext.getResources().getColor(R.color.black));
			text1.setTextSize(16);
			text1.setText(ManagerReadName);
			text1.setLayoutParams(la);
			linearLayout.addView(img);
			linearLayout.addView(text1);
			linearLayout.setPadding(10, 0, 0, 0);

			holder.approver.addView(linearLayout);
			View view = new View(mContext);

			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			view.setPadding(10, 0, 10, 0);
			view.setBackgroundColor(Color.parseColor("#D1D1D1"));
			holder.approver.addView(view); // 将textview放入对应日期的layout中	
		} else {
			// With no reader text, the first comment row adds the header strip itself.
			read = false;
		}
	}

	/**
	 * For the user's own log the name reads "我" (me), the content opens the editor, delete shows
	 * only while Tools.exceedTime is false for app.getLimitDay, and the read/comment button is
	 * hidden with its space kept; for other logs the name is shown, editing and delete are off and
	 * the button shows.
	 */
	public void setVaule(Holder holder, String staff, long logdate) {
		if (staff.equals(CAMApp.staffId)) {
			holder.name.setText("我");
			holder.logcontent
					.setOnClickListener(new alterWorklog(worklog, position));
			boolean isExceed = Tools.exceedTime(logdate, app.getLimitDay());
			if (isExceed) {
				holder.delete_log.setVisibility(View.GONE);
			} else {
				holder.delete_log.setVisibility(View.VISIBLE);
			}
			holder.readAndAppraise.setVisibility(View.INVISIBLE);
		} else {
			// 如果不是自己写的log
			holder.name.setText(worklog.getStaffName());
			holder.logcontent.setOnClickListener(null);
			holder.delete_log.setVisibility(View.GONE);
			// 头像点赞
			holder.readAndAppraise.setVisibility(View.VISIBLE);
		}

		holder.workLogType.setText(worklog.getCategory());
		String address = worklog.getAddress();
		// The creation time is shown only for logs dated today.
		if (Tools.isToday(logdate)) {
			String createTime = DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(
					worklog.getCreateTime()));
			holder.contentTime.setVisibility(View.VISIBLE);
			holder.contentTime.setText(createTime);
		} else {
			holder.contentTime.setVisibility(View.GONE);
		}
		// With an address the location text is capped by setWidth and delete gets left padding 20;
		// without one that padding is 20 only for today's logs and 0 otherwise.
		if (address != null && !address.equals("")) {
			holder.locationName.setVisibility(View.VISIBLE);
			holder.locationFlag.setVisibility(View.VISIBLE);
			holder.locationName.setText(worklog.getAddress());
			setWidth(holder.locationName);
			 holder.delete_log.setPadding(20,0, 0, 0);
		} else {
			holder.locationFlag.setVisibility(View.GONE);
			holder.locationName.setVisibility(View.GONE);
			long createlong = Long.valueOf(worklog.getCreateTime());
			boolean today = Tools.isToday(logdate);
			if (today) {
				holder.delete_log.setPadding(20, 0, 0, 0);
			} else {
				holder.delete_log.setPadding(0, 0, 0, 0);
			}
		}
		holder.workLogDetail.setText(worklog.getContent());
		// A two-character friendly date narrows the lines on each side to line_width2; longer ones
		// use line_width.
		String time = DatePeriodUtil.getFriendlyDate(logdate, false);

		holder.time.setText(time);
		if (time.length() == 2) {
			holder.line_left.getLayoutParams().width = proportion.line_width2;
			holder.line_right.getLayoutParams().width = proportion.line_width2;
		} else {
			holder.line_left.getLayoutParams().width = proportion.line_width;
			holder.line_right.getLayoutParams().width = proportion.line_width;
		}

	}

	/**
	 * Caps a text at half the item width on one line when its measured width is larger: with
	 * itemLayoutWidth 600, text measuring 350 gets width 300, while 250 is left as it is.
	 */
	public void setWidth(TextView tv) {
		TextPaint paint = tv.getPaint();
		String str = tv.getText().toString();
		int textLength = (int) paint.measureText(str);
		if (textLength > (int) (proportion.itemLayoutWidth * 0.5))

		{
			tv.setSingleLine(true);
			tv.getLayoutParams().width = (int) (proportion.itemLayoutWidth * 0.5);
		}

	}

	/**
	 * Returns a new list of the stored pictures followed by the uploading ones, with duplicate
	 * names dropped keeping the first, so a stored picture wins over an upload entry of the same
	 * name: stored a, b with uploads b, c give a, b, c with the stored b.
	 */
	private ArrayList<PicInfo> getAllPicInfos(
			ArrayList<PicInfo> hasPicInfos,
			ArrayList<PicInfo> waitPicInfos) {
		if (hasPicInfos == null || hasPicInfos.size() == 0) {
			hasPicInfos = new ArrayList<PicInfo>();
		} else {
			hasPicInfos = new ArrayList<PicInfo>(hasPicInfos);
		}
		// The log's own list is copied, so the pictures still uploading are joined to it for this
		// bind only, with their progress of now.
		hasPicInfos.addAll(waitPicInfos);

		// Also stamps the log's staff id on each entry left in the list.
		removeDuplicateWithOrder(hasPicInfos);

		return hasPicInfos;
	}

	/**
	 * Keeps the first PicInfo for each picture name, in order, using a HashSet of names, and
	 * writes the current log's staff id onto every element; the elements are the same objects the
	 * log's own picture list holds. picOnclick compares that id with CAMApp.selfId.
	 */
	private void removeDuplicateWithOrder(List<PicInfo> list) {
		Set<String> set = new HashSet<String>();
		List<PicInfo> newList = new ArrayList<PicInfo>();
		for (Iterator<PicInfo> iter = list.iterator(); iter.hasNext();) {
			PicInfo element = iter.next();
			element.setStaffID(worklog.getStaffId());
			if (set.add(element.getPicName()))
				newList.add(element);
		}
		list.clear();
		list.addAll(newList);
	}

	/**
	 * Turns CAMApp's upload progress map for this log id, picture name to progress, into PicInfos
	 * carrying only name and progress; a null id or no map gives an empty list, and the order
	 * follows the HashMap, not the upload order.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<PicInfo> getWaitUploadPicInfos(String checkid) {
		ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
		if (checkid == null) {
			return picInfos;
		}
		HashMap<String, Integer> progressMap = (HashMap<String, Integer>) app.getLogUploadProgressMap()
				.get(checkid);
		if (progressMap == null) {
			return picInfos;
		}
		Set<Map.Entry<String, Integer>> entrySet = progressMap.entrySet();
		for (Iterator<Map.Entry<String, Integer>> iter = entrySet.iterator(); iter
				.hasNext();) {
			Map.Entry<String, Integer> entry = iter.next();
			String picName = entry.getKey();
			int val = entry.getValue();
			CAMLog.v("respone", "listadapter picname" + picName + " val" + val);
			PicInfo picInfo = new PicInfo();
			picInfo.setPicName(picName);
			picInfo.setUpload_progress(val);
			picInfos.add(picInfo);
		}
		return picInfos;
	}

	/**
	 * Opens the picture viewer at the tapped index with the full list, deletion off and function
	 * 1.
	 */
	private void imageBrower(int position, ArrayList<PicInfo> picInfoList) {

		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", picInfoList);
		intent.putExtra("image_index", position);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 1);
		mContext.startActivity(intent);
	}

	/**
	 * Loads the summary for this staff and date: startTime and finishTime (Long) give the
	 * "(start-finish)" text, and a chart bitmap is drawn when "staffSumarys" has entries. The
	 * chart area, item line and y axis are hidden when there is no summary, no staff entries or no
	 * bitmap.
	 */
	@SuppressWarnings("unchecked")
	private void initChar(Holder holder, long date) {
		summarys = utils.getSummarys(staffId, date);
		if (summarys != null && summarys.size() > 0) {
			long startTime = (Long) summarys.get("startTime");
			long finishTime = (Long) summarys.get("finishTime");
			String start = DateFormatUtil.SHORT_DATE
					.format(new Date(startTime));
			String finish = DateFormatUtil.SHORT_DATE
					.format(new Date(finishTime));
			String time = "(" + start + "-" + finish + ")";// 时间段
			holder.calendarText.setText(time);
			ArrayList<HashMap<String, Object>> staffSummary = (ArrayList<HashMap<String, Object>>) summarys
					.get("staffSumarys");
			if (staffSummary != null && staffSummary.size() > 0) {
				holder.graphic.setVisibility(View.VISIBLE);
				holder.item_line.setVisibility(View.VISIBLE);
				holder.charrt_y.setVisibility(View.VISIBLE);
				holder.charrt_y.removeAllViews();
				holder.chartLayout.removeAllViews();// 每次重新画图之前需要移除原来的
				ImageView img_y = new ImageView(mContext);// y轴图片
				img_y.setImageBitmap(ImageTools.getChartY(mContext, proportion));
				holder.charrt_y.addView(img_y);
				ImageView img = new ImageView(mContext);
				Bitmap chartBitmap = ImageTools.getChartView(mContext,
						Tools.getdate(summarys), proportion);
				if (chartBitmap != null) {
					img.setImageBitmap(chartBitmap);
					holder.chartLayout.addView(img);
				} else {
					holder.graphic.setVisibility(View.GONE);
					holder.item_line.setVisibility(View.GONE);
					holder.charrt_y.setVisibility(View.GONE);
				}
			} else {
				// 如果没有相关数据
				holder.graphic.setVisibility(View.GONE);
				holder.item_line.setVisibility(View.GONE);
				holder.charrt_y.setVisibility(View.GONE);
			}

		} else {
			holder.graphic.setVisibility(View.GONE);
			holder.item_line.setVisibility(View.GONE);
			holder.charrt_y.setVisibility(View.GONE);
		}

	}

	/**
	 * Flags the first log with the same id as deleted instead of removing it, so setView hides its
	 * row; Tools.setTag then runs over the list before the redraw.
	 */
	public void delete(WorkLog log) {
		int size = worklogList.size();
		String logid = log.getLogId();
		for (int i = 0; i < size; i++) {
			WorkLog worklog = worklogList.get(i);
			String currnetId = worklog.getLogId();
			if (currnetId.equals(logid)) {
				worklog.setDeleted(true);
				break;
			}
		}
		Tools.setTag(worklogList);
		notifyData();
	}

	public void notifyData() {
		notifyDataSetChanged();
	}

	/**
	 * Deletes a comment on the server; it takes the row's log and that log's comment list when
	 * constructed, so later changes to worklogList do not change which log is updated.
	 */
	class DeleteCommentTask extends
			AsyncTask<HttpJson, Integer, JSONObject> {
		ArrayList<Comment> commentList;
		Comment comment;
		int position;
		WorkLog worklog;

		public DeleteCommentTask(Comment comment, int position) {
			this.worklog = worklogList.get(position);
			this.comment = comment;
			this.position = position;
			this.commentList = worklog.getCommentList();
		}

		/**
		 * On success the new version from the response is stored, the comment leaves the log's
		 * list, rows are redrawn and the day file at WORKLOG_PATH/staff/date.cam is rewritten; a
		 * failing version read is only printed. On failure the "explanation" text is shown, or
		 * "message" when that is empty, and a cancelled task does nothing.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			if (isCancelled()) {
				super.onPostExecute(result);
			} else {
				if (Helper.check(result)) {
					try {
						 long version = result.getLong("version");
						 worklog.setVersion(version);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Toast.makeText(mContext,
								"删除成功！",
								Toast.LENGTH_SHORT).show();
					 // Removed by object from the list captured in the constructor, which is the
					 // log's own comment list.
					 commentList.remove(comment);
					 notifyDataSetChanged();
					 String path = Utils.WORKLOG_PATH + CAMApp.staffId + File.separator + Tools.getDate(worklog.getLogDate()) + ".cam";
					 utils.alterWorklog(worklog, path);

				} else {
					String message = result.optString("explanation", "");
					if (message.equals("")) {
						message = result.optString("message", "");
					}
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		}

		/**
		 * Offline, the fixed HttpJson.err_noConnect result is returned without trying the request,
		 * and onPostExecute handles it like any other result.
		 */
		@Override
		protected JSONObject doInBackground(HttpJson... params) {
			ConnectionDetector cd = new ConnectionDetector(mContext);
			if (cd.isConnected()) {
				return params[0].con();
			} else {
				return HttpJson.err_noConnect;
			}
		}
	}

	/**
	 * Confirms and sends the deletion of one log.
	 */
	class DeleteLog implements OnClickListener {
		WorkLog worklog;

		public DeleteLog(WorkLog log) {
			// The shared dialog text is set when the listener is built, that is, during binding,
			// and again when the button is tapped.
			message.setTextColor(mContext.getResources().getColor(
					R.color.dialog_text_color));
			message.setText(mContext.getResources()
					.getString(R.string.deletelog));
			prompt.setVisibility(View.GONE);
			this.worklog = log;

		}

		/**
		 * Each tap sets both buttons again for this log; the positive one sends {"logid": id} to
		 * Path.DeleteLog through DeleteLogTask and closes the dialog. The activity's blocking
		 * layer is shown before the request and hidden in DeleteLogTask after a successful delete.
		 */
		@Override
		public void onClick(View paramView) {
			message.setText(mContext.getResources().getString(R.string.deletelog));
			mDialog.setPositiveButton(R.string.submit, new OnClickListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onClick(View paramView) {
					mDialog.showDialog();
					String logId = worklog.getLogId();
					HttpPost post = new HttpPost(mainActivity.getRes().req(
							Path.DeleteLog));
					mainActivity.showBafflePlate();
					DeleteLogTask dTask = new DeleteLogTask(worklog);
					JSONObject json = new JSONObject();
					try {
						json.put("logid", logId);
						StringEntity stringEntity = new StringEntity(json.toString(),
								"utf-8");
						post.setEntity(stringEntity);
						dTask.execute(new HttpJson(post));

					} catch (Exception e) {
						e.printStackTrace();
					}

					mDialog.dismiss();
				}
			}).setNegativeButton(R.string.cancel, new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.showDialog();

		}

	}

	/**
	 * On success the first "extra" entry from the server, if any, updates the summary by its time
	 * and type; the log is then removed from the list, Tools.setTag runs again, the activity is
	 * told, the blocking layer is hidden and the log is deleted from its local day file.
	 */
	class DeleteLogTask extends AsyncTask<HttpJson, Integer, JSONObject> {
		WorkLog worklog;

		public DeleteLogTask(WorkLog worklog) {
			this.worklog = worklog;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (isCancelled()) {
				super.onPostExecute(result);
			} else {
				if (Helper.check(result)) {
					CAMLog.d("respone", result.toString());
					try {
						Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT)
								.show();
						JSONArray extra = result.optJSONArray("extra");
						if (extra != null && extra.length() > 0) {
							JSONObject object = extra.getJSONObject(0);
							long time = object.optLong("time");
							int type = object.optInt("type");
							utils.updateSumary(time, false, type);
						}

						// Removed by object, not by index, so rows shifted since the tap do not
						// matter.
						worklogList.remove(worklog);
						Tools.setTag(worklogList);
						notifyData();
						mainActivity.deletelog(worklog, false);
						String logId = worklog.getLogId();
						long logdate = Long.valueOf(worklog.getLogDate());
						String path = Utils.WORKLOG_PATH + CAMApp.staffId
								+ File.separator + Tools.getDate(logdate)
								+ ".cam";
						mainActivity.hideBafflePlate();
						utils.deleteLocationLog(logId, path);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					String message = result.optString("explanation", "");
					if (message.equals("")) {
						message = result.optString("message", "");
					}
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected JSONObject doInBackground(HttpJson... params) {
			ConnectionDetector cd = new ConnectionDetector(mContext);
			if (cd.isConnected()) {
				return params[0].con();
			} else {
				return HttpJson.err_noConnect;
			}
		}
	}

	/**
	 * Opens the editor for one of the user's own logs, carrying the row index given at bind time.
	 */
	class alterWorklog implements OnClickListener {
		WorkLog worklog;
		int position;

		public alterWorklog(WorkLog log, int position) {
			this.worklog = log;
			this.position = position;
		}

		/**
		 * The time limit is checked again at tap time, since the row may have been bound before
		 * the log passed the limit; the editor's result comes back through alterHandler.
		 */
		@Override
		public void onClick(View paramView) {
			long logDate = worklog.getLogDate();
			boolean isExceed = Tools.exceedTime(logDate, app.getLimitDay());
			if (!isExceed) {
				mainActivity.alterWorkLog(worklog, alterHandler, position, false);
			}

		}
	}

	/**
	 * Builds its own WorkLog through utils.copyHashMap when the row is bound and shows that one on
	 * the map.
	 */
	class showMapOnclick implements OnClickListener {
		WorkLog log = new WorkLog();

		public showMapOnclick(WorkLog worklog) {
			utils.copyHashMap(worklog, log);
		}

		@Override
		public void onClick(View v) {
			mainActivity.showMapView(log);
		}

	}

	/**
	 * Created by nameOnclick with flag 1 for the message item and 0 for the call item.
	 */
	class ringupAndSendMessage implements OnClickListener {
		WorkLog worklog;
		int flag;

		public ringupAndSendMessage(WorkLog log, int flag) {
			this.worklog = log;
			this.flag = flag;
		}

		@Override
		public void onClick(View paramView) {
			switch (flag) {
			case 1:

				break;

			default:
				break;
			}

		}

	}

	/**
	 * Long-click popup with the staff name and call and message items; the popup is built once per
	 * listener and sized from LayoutProportion.
	 */
	class nameOnclick implements OnLongClickListener {
		WorkLog worklog;
		/**
		 * Shadows the adapter's mContext with the context given to this listener, which is used
		 * for inflation.
		 */
		Context mContext;
		LayoutInflater inflate;
		View view;
		PopupWindow pop;
		LinearLayout ringup;
		LinearLayout sendMessage;
		LinearLayout head;
		TextView name_text;
		TextView callphone_text;
		TextView semdmessage_text;
		ImageView head_img;
		ImageView phone_img;
		ImageView mesaage_img;
		ColorDrawable dw;

		public nameOnclick(Context context, WorkLog log) {
			this.mContext = context;
			worklog = log;
			inflate = LayoutInflater.from(mContext);
			view = inflate.inflate(R.layout.call_message_dialog, null);
			pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			ringup = (LinearLayout) view.findViewById(R.id.call_lay);
			sendMessage = (LinearLayout) view.findViewById(R.id.send_message);
			head = (LinearLayout) view.findViewById(R.id.staff_name);
			name_text = (TextView) view.findViewById(R.id.name_text);
			callphone_text = (TextView) view.findViewById(R.id.callphone_text);
			semdmessage_text = (TextView) view
					.findViewById(R.id.semdmessage_text);
			head_img = (ImageView) view.findViewById(R.id.head_img);
			phone_img = (ImageView) view.findViewById(R.id.phone_img);
			mesaage_img = (ImageView) view.findViewById(R.id.mesaage_img);
			name_text.setText(log.getStaffName());

			dw = new ColorDrawable(Color.TRANSPARENT);
			pop.setBackgroundDrawable(dw);
			view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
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
			semdmessage_text.setPadding(proportion.paddingleft, 0, 0, 0);
			phone_img.setPadding(proportion.paddingleft, 0, 0, 0);

		}

		/**
		 * Each long click toggles the popup, centred on the view, and sets both item listeners
		 * again; returning false leaves the long click unconsumed.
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
			sendMessage.setOnClickListener(new ringupAndSendMessage(worklog, 1));
			ringup.setOnClickListener(new ringupAndSendMessage(worklog, 0));

			return false;
		}

	}

	/**
	 * Views of one row, found once in inintView and kept in the row view's tag.
	 */
	class Holder {

		RelativeLayout graphic;
		View line_left;
		View line_right;
		View comment_line;
		View item_line;
		TextView name;
		RoundedImageView headportrait;
		TextView workLogType;
		TextView workLogDetail;
		TextView locationName;
		ImageView locationFlag;
		TextView time;
		LinearLayout worklog_content;
		ImageView readAndAppraise;
		GridView pictureGridView;
		RelativeLayout location;
		RoundedImageView calendarImg;
		TextView calendarText;
		LinearLayout chartLayout;
		HorizontalScrollView scrollView;
		TextView contentTime;
		TextView delete_log;
		RelativeLayout logcontent;
		LinearLayout approver;
		LinearLayout charrt_y;
		RelativeLayout gridview;
		LinearLayout missing_worklog_name;
		RelativeLayout time_line;
		LinearLayout proviousBlankStaffName;
		RelativeLayout item;

	}

	/**
	 * Opens or resends a tapped picture in a row's grid.
	 */
	class picOnclick implements OnItemClickListener {
		WorkLog log = new WorkLog();
		ArrayList<PicInfo> picInfos;

		/**
		 * The log is copied into this listener's own WorkLog through utils.copyHashMap; its id is
		 * used when resending.
		 */
		public picOnclick(WorkLog worklog, ArrayList<PicInfo> picInfos) {
			utils.copyHashMap(worklog, log);
			this.picInfos = picInfos;

		}

		@Override
		public void onItemClick(AdapterView<?> paramAdapterView, View view,
				int position, long id) {
			PicInfo picInfo = picInfos.get(position);
			// staffID was written in removeDuplicateWithOrder from the log's author.
			String staffId = picInfo.getStaffID();
			if (staffId != null && staffId.equals(CAMApp.selfId)) {
				// The condition comes down to upload time 0 with progress other than 100: an own
				// picture with progress 40 and no upload time is resent, or only a wait message
				// shows if the upload service is running; with progress 100 it is opened.
				if (picInfo.getUploadTime() == 0
						&& (picInfo.getUploadTime() != 0 || picInfo
								.getUpload_progress() != 100)) {
					if (ServiceUtil
							.isServiceRunning(mContext,
									"com.cyvonia.cam.android.phone.worklog.serviece.UploadImageServer")) {
						T.showShort(mContext, "努力上传中，请稍候...");
					} else {
						ArrayList<String> picList = new ArrayList<String>();
						// The resend reads the file from FileTools.IMAGE_PATH by picture name and
						// sends it for this log id.
						String picPath = FileTools.IMAGE_PATH + File.separator
								+ picInfo.getPicName();
						picList.add(picPath);
						transfer.uploadLogImgList(picList, log.getLogId());
					}
				} else {
					Animation animation = AnimationUtils.loadAnimation(
							mContext, R.anim.grid_item_alpha_anim);
					view.startAnimation(animation);
					imageBrower(position, picInfos);
				}
			} else {
				// Other staff's pictures open unless their progress is 101.
				if (picInfo.getUpload_progress() != 101) {
					Animation animation = AnimationUtils.loadAnimation(
							mContext, R.anim.grid_item_alpha_anim);
					view.startAnimation(animation);
					imageBrower(position, picInfos);
				}
			}

		}

	}

	/**
	 * 评论删除
	 */
	class deleteComent implements OnClickListener {
		/**
		 * Comment to delete; the constructor also rewrites the shared dialog text during each
		 * bind.
		 */
		Comment comment;
		String staffId;
		String commentId;
		int position;
		RelativeLayout dialogLayout;

		public deleteComent(Comment comment, int position) {
			this.comment = comment;
			this.staffId = comment.getStaffId();
			this.commentId = comment.getCommentId();
			message.setTextColor(mContext.getResources().getColor(
					R.color.dialog_text_color));
			message.setText(mContext.getResources()
					.getString(R.string.deletecommemt));
			prompt.setVisibility(View.GONE);
			this.position = position;

		}

		/**
		 * Only the comment's author, whose staff id equals CAMApp.staffId, gets the dialog; the
		 * body carries type 1 and the comment id, and the task gets the row index captured at
		 * bind.
		 */
		@Override
		public void onClick(View paramView) {
			if (staffId.equals(CAMApp.staffId)) {
				message.setText(mContext.getResources().getString(
						R.string.deletecommemt));
				mDialog.setPositiveButton(R.string.submit,
						new OnClickListener() {

							@SuppressWarnings("unchecked")
							@Override
							public void onClick(View paramView) {
								mDialog.showDialog();

								HttpPost post = new HttpPost(mainActivity
										.getRes().req(Path.deleteComment));

								DeleteCommentTask dTask = new DeleteCommentTask(
										comment, position);
								JSONObject json = new JSONObject();
								try {
									json.put("type", 1);
									json.put("commentid", commentId);
									StringEntity stringEntity = new StringEntity(
											json.toString(), "utf-8");
									post.setEntity(stringEntity);
									dTask.execute(new HttpJson(post));

								} catch (Exception e) {
									e.printStackTrace();
								}

								mDialog.dismiss();
							}
						}).setNegativeButton(R.string.cancel,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								mDialog.dismiss();
							}
						});
				mDialog.showDialog();
			}
		}
	}

	/**
	 * Asks the activity to filter the list to the tapped log's author.
	 */
	class filterOnclick implements OnClickListener {
		WorkLog worklog;

		public filterOnclick(WorkLog worklog) {
			this.worklog = worklog;
		}

		@Override
		public void onClick(View paramView) {
			mainActivity.fileterStaffLog(worklog);
		}
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public boolean isFirstFlag() {
		return firstFlag;
	}

	public void setFirstFlag(boolean firstFlag) {
		this.firstFlag = firstFlag;
	}

	public boolean isLastFlag() {
		return lastFlag;
	}

	public void setLastFlag(boolean lastFlag) {
		this.lastFlag = lastFlag;
	}

	/**
	 * Handles the editor's result. Case 0 carries "worklogs", "position" and "extra": the matching
	 * log gets the new content, address, category and date, the record is written to the new day
	 * file with the old path given too, summaries are updated, the activity requeries both dates
	 * and the pictures are reconciled. Case 1 shows the error text.
	 */
	Handler alterHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				WorkLog newLog = (WorkLog) map.get("worklogs");
				int position = (Integer) map.get("position");
				// getWorklog returns a separate WorkLog filled from the list entry, or an empty
				// one when the id is not in the list.
				WorkLog currentLog = getWorklog(newLog.getLogId());
				long oldLogDate = currentLog.getLogDate();
				currentLog.setContent(newLog.getContent());
				currentLog.setAddress(newLog.getAddress());
				currentLog.setCategory(newLog.getCategory());
				currentLog.setLogDate(newLog.getLogDate());
				mainActivity.removeBafflePater();
				mainActivity.goOutAlterLogView();
				String logId = currentLog.getLogId();
				long logdate = Long.valueOf(newLog.getLogDate());
				// When the edit moved the log to another day, the old and new paths name two
				// different day files; both use the adapter's staffId.
				String oldPath = Utils.WORKLOG_PATH + staffId + File.separator
						+ Tools.getDate(oldLogDate) + ".cam";
				String path = Utils.WORKLOG_PATH + staffId + File.separator
						+ Tools.getDate(logdate) + ".cam";
				utils.alterWorklog(newLog, path, oldPath);
				alterSummary((ArrayList<HashMap<String, Object>>) map
						.get("extra"));
				mainActivity.queryLog(logdate, oldLogDate);// 因为移动了日志位置
				ArrayList<HashMap<String, Object>> oldPhotoList = app
						.getOldPhotoList();
				ArrayList<String> newPhotoList = app.getNewPhotoList();
				// A null photo list is treated as empty.
				if (newPhotoList == null) {
					newPhotoList = new ArrayList<String>();
				}
				if (oldPhotoList == null) {
					oldPhotoList = new ArrayList<HashMap<String, Object>>();
				}
				int oldSize = oldPhotoList.size();
				int newSize = newPhotoList.size();
				// With no old pictures every new one is renamed and sent; otherwise Tools works
				// out the added and removed pictures, the added ones are renamed and sent and the
				// removed ones are deleted on the server.
				if (oldSize <= 0) {
					// 原来没有图片，只需添加新图片
					if (newSize > 0) {
						app.setBeforeRenamePhotoList(app.getNewPhotoList());
						ArrayList<String> nameList = new ArrayList<String>();
						nameList = FileTools.getNewNameList(
								app.getNewPhotoList(), logId);
						executeAdd(nameList, logId);
					}
				} else {
					addPhotoList = tools.getAddPhotoList(oldPhotoList,
							newPhotoList);
					app.setBeforeRenamePhotoList(addPhotoList);
					ArrayList<String> nameList = new ArrayList<String>();
					nameList = FileTools.getNewNameList(addPhotoList, logId);
					deletePotoList = tools.getdeletePhotoList(oldPhotoList,
							newPhotoList);
					executeAdd(nameList, logId);
					executeDelete(deletePotoList, logId, app);
				}
				// The editor view is closed and the success toast shown whether or not picture
				// work was started.
				mainActivity.goOutAddLogView();
				Toast.makeText(
						mContext,
						mainActivity.getResources().getString(
								R.string.alterlogsucces), Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				String message = (String) msg.obj;
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Each map needs a Long "time" and an Integer "type"; another type throws on the cast.
	 */
	public void alterSummary(ArrayList<HashMap<String, Object>> list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> map = list.get(i);
				long time = (Long) map.get("time");
				int type = (Integer) map.get("type");
				utils.updateSumary(time, false, type);
			}
		}
	}

	/**
	 * Pairs the new names through FileTools and starts a RenameTask; the log id is set on the
	 * activity first, and the task reports to the activity's rename-finish handler.
	 */
	@SuppressWarnings("unchecked")
	public void executeAdd(ArrayList<String> nameList, String logId) {
		ArrayList<HashMap<String, String>> combinList = FileTools
				.getNameMapList(nameList, app);
		mainActivity.setLogId(logId);
		RenameTask rTask = new RenameTask(mContext,
				mainActivity.getRenameFinishHandler(), 1);
		rTask.execute(combinList);
	}

	/**
	 * 删除服务器上的附件
	 * 
	 * @param nameList
	 * @param logId
	 * @param app
	 */
	public void executeDelete(ArrayList<HashMap<String, Object>> nameList,
			String logId, CAMApp app) {
		// Starts one DeleteImageTask per picture. The name is FileUtils.getPicName's result with
		// "small_" removed, e.g. "small_p1.jpg" becomes "p1.jpg"; the body carries tenant, staff,
		// log id, function 2, that name and the stored upload time.
		if (nameList != null && nameList.size() > 0) {
			ArrayList<HashMap<String, Object>> picNameList = Tools
					.getPicNmae(nameList);
			for (int i = 0; i < picNameList.size(); i++) {
				HashMap<String, Object> map = picNameList.get(i);
				String path = (String) map.get("url");
				String ImgeName = FileUtils.getPicName(path).replace("small_",
						"");
				DeleteImageTask dTask = new DeleteImageTask(mContext,
						mainActivity.getDeleteImageHandler(), null, logId,
						ImgeName, app);
				HttpPost post = new HttpPost(res.req(Path.deletePicture));
				JSONObject json = new JSONObject();// 把JSON数据转入JSONObject
				try {
					json.put("tenantid", app.getTenant());
					json.put("staffid", CAMApp.staffId);
					json.put("recordid", logId);
					json.put("function", function);
					json.put("picname", ImgeName);
					json.put("uploadtime", map.get("uploadtime"));
					StringEntity stringEntity = new StringEntity(
							json.toString(), "utf-8");
					post.setEntity(stringEntity);
					dTask.execute(new HttpJson(post));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Linear search by id; the first match is copied into a new WorkLog through utils.copyHashMap,
	 * and an unknown id gives an empty WorkLog.
	 */
	public WorkLog getWorklog(String newId) {
		WorkLog worklog = new WorkLog();
		for (int i = 0; i < worklogList.size(); i++) {
			WorkLog log = worklogList.get(i);
			if (log.getLogId().equals(newId)) {
				utils.copyHashMap(log, worklog);
				break;
			}
		}
		return worklog;
	}

	/**
	 * Handles LogPopuview results. Case 0 finds the log by the given index, stores the new
	 * version, appends a comment (type 1) or a read record for the current user, creating the list
	 * when null, then redraws and rewrites the day file; case 1 shows the error text.
	 */
	Handler readhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				int type = (Integer) map.get("type"); // 1表示评论
				int position = (Integer) map.get("position");
				long version = (Long) map.get("version");
				String content = (String) map.get("content");
				String commentId = (String)map.get("commentid");
				WorkLog worklog = worklogList.get(position);
				long logdate = Long.valueOf(worklog.getLogDate());
				worklog.setVersion(version);
				String path = Utils.WORKLOG_PATH + CAMApp.staffId + File.separator
						+ Tools.getDate(logdate) + ".cam";
				 // For a comment the activity's input box is hidden before the comment is added.
				 if(type==1){
					  ArrayList<Comment> comments =worklog.getCommentList();
					  if(comments==null){
						  comments = new ArrayList<Comment>();
						  worklog.setCommentList(comments);
					  }
					  mainActivity.hideAppriseEdit();
					  Comment comment = new Comment();
					  comment.setStaffName(CAMApp.uname);
					  comment.setStaffId(CAMApp.staffId);
					  comment.setContent(content);
					  comment.setCommentId(commentId);
					  comments.add(comment);
					  notifyData();
					  utils.alterWorklog(worklog, path);
				 }else{
					ArrayList<Read> readlist = worklog.getReadList();
					if (readlist == null) {
						readlist = new ArrayList<Read>();
						worklog.setReadList(readlist);
					}
					Read read = new Read();
					read.setStaffName(CAMApp.uname);
					read.setStaff(CAMApp.staffId);
					readlist.add(read);
					notifyData();
					utils.alterWorklog(worklog, path);
				}
				break;
			case 1:
				String error = (String) msg.obj;
				Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Pauses both image workers while the list is dragged or flung and resumes them when it comes
	 * to rest.
	 */
	OnScrollListener onScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				CAMLog.v("respone checkitem", "SCROLL_STATE_IDLE");
				loadImage();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				CAMLog.v("respone checkitem", "SCROLL_STATE_TOUCH_SCROLL");
				mImageWorker.lock();
				mAvatarImageWorker.lock();
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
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

		// Limits loading to the visible rows before unlocking; the last index is clamped to
		// getCount() - 1, e.g. 10 rows with a last visible position of 11 give 9.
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
