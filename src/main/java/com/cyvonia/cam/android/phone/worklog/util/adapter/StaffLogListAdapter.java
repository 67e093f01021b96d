/*
 * Binds a list of WorkLog entries into list rows for a staff log view, where each row shows a date
 * header, an optional monthly line chart, the log text, address, pictures, readers and comments.
 * Pictures come from the log's own list merged with uploads still in progress from the app's
 * progress map. Row actions (delete log, delete own comment, edit log, read or comment popup, map)
 * go through a shared confirm dialog, AsyncTasks that post JSON, and two Handlers. On success
 * these mutate the WorkLog objects in worklogList in place, refresh the adapter and rewrite the
 * local .cam files. Fields such as worklog, position, readList, commentList and read are
 * overwritten on each bind and read by later helpers, so the call order inside setView matters.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.newlog.bean.Comment;
import com.cyvonia.cam.android.newlog.bean.Read;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.phone.worklog.serviece.task.DeleteImageTask;
import com.cyvonia.cam.android.phone.worklog.util.FileTools;
import com.cyvonia.cam.android.phone.worklog.util.ImageTools;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.worklog.util.Utils;
import com.cyvonia.cam.android.phone.worklog.view.LogPopuview;
import com.cyvonia.cam.android.phone.worklog.view.WorkLogMainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

public class StaffLogListAdapter extends BaseAdapter{
	/**
	 * Last summary map loaded by initLineChart; it is read under the keys "startTime" and
	 * "summaryDay".
	 */
	private HashMap<String, Object> summarys;
	private LayoutInflater inflate;
	private CAMApp app;
	/**
	 * One confirm dialog serves both log and comment deletion; its message text is set when a
	 * DeleteLog or deleteComent listener is constructed, not when the dialog opens.
	 */
	private CustomDialog mDialog;
	private RelativeLayout dialogLayout;
	private TextView message;
	private TextView prompt;
	private ArrayList<WorkLog> worklogList;
	/**
	 * Loaded from the log being bound by setCommmet, then read by showReadAndComment for the same
	 * row.
	 */
	private ArrayList<Comment> commentList;
	/**
	 * Loaded from the log being bound by setRead, then read by showReadAndComment for the same
	 * row.
	 */
	private ArrayList<Read> readList;
	/**
	 * The log most recently bound by setView; showPicInfo, removeDuplicateWithOrder and the
	 * comment delete dialog read this field instead of taking the log as an argument.
	 */
	private WorkLog worklog;
	private Context	mContext;
	/**
	 * Position most recently passed to getView; it is handed to new deleteComent listeners and to
	 * each CheckItemGridAdapter.
	 */
	private int position = 0;
	private RequestURL res;
	/**
	 * True when the last log bound through setRead had reader names; setCommmet uses it to decide
	 * whether the first comment needs its own top spacer.
	 */
	private boolean read = false;
	private WorkLogMainActivity mainActivity;
	private LayoutProportion proportion;
	/**
	 * When true, delete and edit are offered only on the current staff member's own logs, and
	 * saves write both the per-staff and the own-log file paths.
	 */
	private boolean filter = false;
	private ArrayList<HashMap<String, Object>> deletePotoList;
	private ArrayList<String> addPhotoList;
	private ImageWorker mImageWorker;
	private PhotoTransfer transfer;
	private Tools tools;
	private Utils utils;
	private String staffName;
	/**
	 * Used to build the STAFF_WORKLOG_PATH and WORKLOG_PATH file paths on delete and edit, so it
	 * must be set through setStaffId before those actions run.
	 */
	private String staffId;
	/**
	 * Source of the visible range that the scroll listener passes to the image worker.
	 */
	private ListView listView;

	public String getStaffName() {
		return staffName;
	}
	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}
	public String getStaffId() {
		return staffId;
	}
	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}
	/**
	 * The context must be a WorkLogMainActivity, because it is cast and its app, request URL and
	 * handlers are used throughout. The dialog layout is inflated once here and reused for every
	 * confirm prompt.
	 */
	public StaffLogListAdapter(Context context, ArrayList<WorkLog> worklogList, LayoutProportion proportion, boolean filter, ListView listView){
		mContext=context;
		mainActivity = (WorkLogMainActivity) context;
		this.worklogList = new ArrayList<WorkLog>();
		// The caller's list is kept by reference, replacing the empty list just made, so inserts
		// and deleted flags set here show up in the caller's list too.
		this.worklogList = worklogList;
		this.proportion = proportion;
		this.filter = filter;
		this.listView = listView;
		app = mainActivity.app;
		res = app.getRequestUrl();
		tools = new Tools();
		mDialog = new CustomDialog(mContext);
		mImageWorker = ((CAMApp)context.getApplicationContext()).getImageWorkerObj();
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
		dialogLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
		message = (TextView) dialogLayout.findViewById(R.id.dialog_message);
		prompt = (TextView) dialogLayout.findViewById(R.id.dialog_prompt);
		// The dialog cannot be dismissed by back or outside touch; it closes only through the
		// button handlers calling dismiss.
		mDialog.setCancelable(false);
		mDialog.setView(dialogLayout);
		transfer = new PhotoTransfer(context, app);
		utils = new Utils(app);
	}

	/**
	 * Locks the image worker while a touch scroll or fling is running, so no pictures load
	 * mid-scroll, and on idle restricts loading to the visible rows and unlocks it. It takes
	 * effect only once it is registered on a list.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				CAMLog.v("respone checkitem","SCROLL_STATE_IDLE");
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				CAMLog.v("respone checkitem","SCROLL_STATE_TOUCH_SCROLL");
				mImageWorker.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				CAMLog.v("respone checkitem","SCROLL_STATE_FLING");
				mImageWorker.lock();
				break;
			}
		}
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		public void loadImage() {
			int start = listView.getFirstVisiblePosition();
			int end = listView.getLastVisiblePosition();
			// The last visible position can be past the data, e.g. with a footer: with 10 logs and
			// a last visible position of 12, end is clamped to 9.
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			mImageWorker.setLoadLimit(start, end);
			mImageWorker.unlock();

		}
	};

	@Override
	public int getCount() {
		// An empty list gives 0 rows.
		int size=0;
		if (worklogList.size()>0) {
			size=worklogList.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions throw from ArrayList.get; null entries are returned as null.
		WorkLog log= worklogList.get(position);
		if (log == null){
			log = null;
		}
		return log;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when alterLog inserts a log.
		return position;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		Holder holder=null;
		// Only a fresh row is inflated and sized by inintView; a recycled row keeps its Holder in
		// the view tag, so the proportion sizes are applied once per row view.
		if (convertView==null){
			inflate = LayoutInflater.from(mContext);
			convertView=inflate.inflate(R.layout.worklog_stafflist_item, null);
			holder=new Holder();
			inintView(convertView,holder, postion);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		// Stored before setView because setCommmet and showPicInfo read this.position rather than
		// a parameter.
		this.position = postion;
		setView(convertView,holder,postion);
		return convertView;
	}


	/**
	 * Looks up every child view into the holder and applies the screen proportions, e.g. the
	 * calendar badge becomes a headWidth by headWidth square and the picture grid gets gridview_h
	 * of height.
	 */
	private void inintView(View convertView, Holder holder, int postion) {
		holder.lineChart = (RelativeLayout) convertView.findViewById(R.id.linechart);
		holder.lineChartScroll = (HorizontalScrollView) convertView.findViewById(R.id.linechart_scroll);
		holder.top_line = convertView.findViewById(R.id.top_line);
		holder.calendar = (RelativeLayout) convertView.findViewById(R.id.calendar);
		holder.lay_content = (RelativeLayout) convertView.findViewById(R.id.log_content);
		holder.staffLogcontent = (LinearLayout) convertView.findViewById(R.id.staff_logcontent);
		holder.month = (TextView) convertView.findViewById(R.id.month);
		holder.date = (TextView) convertView.findViewById(R.id.log_date);
		holder.comment_line = convertView.findViewById(R.id.staff_comment_line);
		holder.workLogType = (TextView) convertView.findViewById(R.id.staff_content_type);
		holder.workLogDetail = (TextView) convertView.findViewById(R.id.staff_content_detail);
		holder.contentTime = (TextView) convertView.findViewById(R.id.log_time);
		holder.deleteContent = (TextView) convertView.findViewById(R.id.delete_log);
		holder.pictureGridView = (GridView) convertView.findViewById(R.id.gridview);
		holder.lay_time = (RelativeLayout) convertView.findViewById(R.id.lay_time);
		holder.approver = (LinearLayout) convertView.findViewById(R.id.staff_approver);
		holder.addressflag = (ImageView) convertView.findViewById(R.id.addressflag);
		holder.addressName = (TextView) convertView.findViewById(R.id.address_name);
		holder.month_lay = (RelativeLayout) convertView.findViewById(R.id.month_lay);
		holder.read_appraise =(ImageView) convertView.findViewById(R.id.read_appraise);
		holder.linechart_lay = (LinearLayout) convertView.findViewById(R.id.linechart_lay);
		holder.linechart_date = (TextView) convertView.findViewById(R.id.linechart_date);
		holder.linechart_bottom_line = convertView.findViewById(R.id.linechart_bottom_line);
		holder.lay_gridview = (RelativeLayout) convertView.findViewById(R.id.lay_gridview);
		holder.staff_item = (RelativeLayout) convertView.findViewById(R.id.staff_item);
		holder.lay_content.getLayoutParams().width = proportion.itemLayoutWidth;
		holder.calendar.getLayoutParams().width = proportion.headWidth;
		holder.calendar.getLayoutParams().height = proportion.headWidth;
		holder.staffLogcontent.getLayoutParams().width = proportion.contentWidth;
		holder.month_lay.getLayoutParams().width = proportion.headWidth;
		holder.read_appraise.getLayoutParams().height =proportion.imgeWidth;
		holder.read_appraise.getLayoutParams().width = proportion.imgeWidth;
		holder.lay_gridview.getLayoutParams().height = proportion.gridview_h;

	}
	/**
	 * Deleted logs stay in the list and only their row is collapsed, so positions keep matching
	 * worklogList. For live logs the order is fixed: setRead clears the approver box and sets
	 * read, setCommmet appends comments using read, and showReadAndComment reads the lists both
	 * just loaded.
	 */
	public void setView(View convertView, Holder holder, int position){
		worklog= worklogList.get(position);
		boolean deleted = worklog.isDeleted();
		if(deleted){
			// Returning early for deleted logs leaves that row's listeners and contents from its
			// last bind, but the row is GONE so none of it is shown.
			showAndHideItem(false, holder, convertView);
		}else{
			showAndHideItem(true, holder, convertView);
			showAndHide(holder,worklog,position);
			holder.date.setText(Tools.getWorlogDate(worklog.getLogDate(), "date")+"");
			holder.month.setText(Tools.getWorlogDate(worklog.getLogDate(), "month")+"月");
			holder.workLogDetail.setText(worklog.getContent());
			setRead(holder, worklog);
			setCommmet(holder,worklog);
			showReadAndComment(holder, worklog);
			showPicInfo(holder);
			// New listeners are made on every bind because a recycled row view may have shown a
			// different log.
			holder.deleteContent.setOnClickListener(new DeleteLog(worklog));
			// LogPopuview reports a new read or comment back through readhandler with this
			// position.
			holder.read_appraise.setOnClickListener(new LogPopuview(res, mContext, proportion, worklog, readhandler, position));
			holder.addressName.setOnClickListener(new showMapOnclick(worklog));

		}
	}
	public void showAndHideItem(boolean show,Holder holder,  View convertView){
		if(show){
			holder.staff_item.setVisibility(View.VISIBLE);
		}else{
			holder.staff_item.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows the approver box when either the comment list or the reader list loaded by the current
	 * bind has entries; a null list counts as empty.
	 */
	public void showReadAndComment(Holder holder, WorkLog worklog2) {
		if (commentList!=null) {
			if (commentList.size()>0) {
				holder.approver.setVisibility(View.VISIBLE);
			}else{
				if ( readList!=null) {
					if ( readList.size()>0) {
						holder.approver.setVisibility(View.VISIBLE);
					}else{
						holder.approver.setVisibility(View.GONE);
					}
				}else{
					holder.approver.setVisibility(View.GONE);
				}
			}
		}else{
			if ( readList!=null) {
				if ( readList.size()>0) {
					holder.approver.setVisibility(View.VISIBLE);
				}else{
					holder.approver.setVisibility(View.GONE);
				}
			}else{
				holder.approver.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Adds one row per comment to the approver box, showing "name：content" with the name in black
	 * and the rest grey. Each row gets a long-click listener that can delete the comment. When the
	 * log has no readers, the first comment also gets a spacer above it; when it has readers,
	 * setRead already added that spacer.
	 */
	public void setCommmet(Holder holder, WorkLog worklog2) {
		commentList = worklog2.getCommentList();
		if(commentList!=null){
			for (int h = 0; h < commentList.size(); h++) {
				Comment comment = commentList.get(h);
				LinearLayout topLayout  = new LinearLayout(mContext);
				topLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,proportion.linearlay_height));
				LinearLayout linearLayout = new LinearLayout(mContext);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				// Uses the position field set in getView, which is the row being bound.
				linearLayout.setOnLongClickListener(new deleteComent(comment,position));
				linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
				if (h==0) {
					if (!read) {
						linearLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.worklog_appraise_bg));
						topLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.lpic_contact1_bg));
					}else{
						linearLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.worklog_appraise_bg));
					}
				}else{
					linearLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.worklog_appraise_bg));
				}
				TextView staffNameText = new TextView(mContext);
				staffNameText.setTextColor(Color.parseColor("#BDBDBD"));
				String satffname = comment.getStaffName()+"："+comment.getContent();
				SpannableString sbs= new SpannableString(satffname); 
				// The black span runs from 0 to the first full-width colon, i.e. the name part:
				// name "Li" and content "ok" give "Li：ok" with the span over characters 0 to 2.
				sbs.setSpan(new ForegroundColorSpan(Color.BLACK), 0, satffname.indexOf("："),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				staffNameText.setTextSize(16);
				staffNameText.setText(sbs);
				// The first comment with no readers above it fills the spacer height and is
				// vertically centred; the other comments wrap their content.
				if (h==0 && !read) {
					linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
					LinearLayout.LayoutParams la=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					la.gravity=Gravity.CENTER_VERTICAL;
					linearLayout.setPadding(10, 0, 0, 2);
					staffNameText.setLayoutParams(la);
					holder.approver.addView(topLayout);
				}else{
					linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
					LinearLayout.LayoutParams la=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					la.gravity=Gravity.CENTER_VERTICAL;
					linearLayout.setPadding(10, 0, 0, 2);
					staffNameText.setLayoutParams(la);
				}
				linearLayout.addView(staffNameText);
				holder.approver.addView(linearLayout);
			}
		}
	}

	/**
	 * Marks the log as read when any reader's staff id equals the current staff id, and builds the
	 * reader names joined by "、" with no trailing separator, e.g. readers A, B, C give "A、B、C". It
	 * is the only place the approver box is cleared, so it must run before setCommmet or comments
	 * from earlier binds would remain.
	 */
	public void setRead(Holder holder, WorkLog worklog2) {
		String ManagerReadName = "";
		worklog2.setReaded(false);
		readList = worklog2.getReadList();
		worklog2.setReaded(false);
		if (readList!=null) {
			// After the loop, readed is true when the current staff member is any of the readers.
			for (int k = 0; k < readList.size(); k++) {
				Read read = readList.get(k);
				String staff = read.getStaff();
				if (staff.equals(CAMApp.staffId)) {
					worklog2.setReaded(true);
				}
				if (k==readList.size()-1) {
					ManagerReadName += read.getStaffName();
				}else{
					ManagerReadName += read.getStaffName()+"、";
				}
			}
		}
		holder.approver.removeAllViews();
		// With no reader names the reader block is skipped and read stays false, which makes
		// setCommmet add the spacer itself.
		if (!ManagerReadName.equals("")) {
			LinearLayout topLayout  = new LinearLayout(mContext);
			topLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,proportion.linearlay_height));
			topLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.lpic_contact1_bg));
			holder.approver.addView(topLayout);
			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setOnClickListener(null);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
			ImageView img = new ImageView(mContext);
			img.setImageResource(R.drawable.lpic_yue);
			LinearLayout.LayoutParams la=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			la.gravity=Gravity.CENTER_VERTICAL;
			img.setLayoutParams(la);
			TextView text1=new TextView(mContext);
			// Records that the spacer is already in place for this row's comments.
			read=true;
			linearLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.worklog_appraise_bg));
			text1.setTextColor(mContext.getResources().getColor(R.color.black));
			text1.setTextSize(16);
			text1.setText(ManagerReadName);
			text1.setLayoutParams(la);
			linearLayout.addView(img);
			linearLayout.addView(text1);
			linearLayout.setPadding(10, 0, 0, 0);
			holder.approver.addView(linearLayout);
		}else{
			read =false ;
		}
	}
	/**
	 * Handles a tap on a picture in a row's grid, keeping its own WorkLog filled by
	 * utils.copyHashMap plus the merged picture list of that bind. The tap opens the picture
	 * browser or, for the user's own picture that has not finished uploading, shows a wait toast
	 * or starts the upload again.
	 */
	class picOnclick implements AdapterView.OnItemClickListener{
		ArrayList<PicInfo> picInfos;
		WorkLog log = new WorkLog();
		public picOnclick(WorkLog workLog2, ArrayList<PicInfo> picInfos2) {
			utils.copyHashMap(workLog2, log);
			picInfos = picInfos2;
		}
		@Override
		public void onItemClick(AdapterView<?> paramAdapterView, View view,
				int position, long id) {
			PicInfo picInfo = picInfos.get(position);
			String staffId = picInfo.getStaffID();
			// Every picture's staff id was set to the log's staff id in removeDuplicateWithOrder,
			// so this compares the log owner with CAMApp.selfId.
			if (staffId!=null && staffId.equals(CAMApp.selfId)) {
				// A picture counts as available when it has a nonzero upload time, or a zero
				// upload time with progress 100.
				if (!(picInfo.getUploadTime() == 0) ||
						(picInfo.getUploadTime() == 0 && picInfo.getUpload_progress() == 100)) {
					Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim);
					view.startAnimation(anim);
					imageBrower(position, picInfos);
				} else {
					// While the upload service is running, only a wait toast is shown; otherwise
					// the local file under FileTools.IMAGE_PATH is queued for upload to this log
					// id.
					if (ServiceUtil.isServiceRunning(mContext, "com.cyvonia.cam.android.phone.worklog.serviece.UploadImageServer")) {
						T.showShort(mContext, "努力上传中，请稍候...");
					}
					else {
						ArrayList<String> picList = new ArrayList<String>();
						String picPath = FileTools.IMAGE_PATH + File.separator + picInfo.getPicName();
						picList.add(picPath);
						transfer.uploadLogImgList(picList, log.getLogId());
					}
				}
			} else {
				// For other users' logs, every picture opens except one whose progress is 101.
				if(picInfo.getUpload_progress() != 101) {
					Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim);
					view.startAnimation(anim);
					imageBrower(position, picInfos);
				}
			}
		}
	}
	/**
	 * Measures the text width in pixels and, when it passes half the item width, makes it
	 * single-line capped at that half, e.g. itemLayoutWidth 600 and text measuring 340 give a 300
	 * px single line.
	 */
	public void setWidth(TextView tv) {
		TextPaint paint = tv.getPaint();
		int textLength = (int) paint.measureText(tv.getText().toString());
		if (textLength > (int)(proportion.itemLayoutWidth*0.5)){
			tv.setSingleLine(true);
			tv.getLayoutParams().width = (int)(proportion.itemLayoutWidth*0.5);
		}
	}

	/**
	 * Merges the bound log's pictures with its pending uploads and shows them in the grid with a
	 * new CheckItemGridAdapter and click listener; with none, the grid and its container are
	 * hidden. It reads the worklog and position fields, so it only works inside setView after both
	 * are set.
	 */
	public void showPicInfo(Holder holder){
		ArrayList<PicInfo> picInfos = getAllPicInfos(worklog.getPicList(), getWaitUploadPicInfos(worklog.getLogId()));
		if(picInfos != null && picInfos.size() > 0){
			holder.pictureGridView.setVisibility(View.VISIBLE);
			// A transparent selector removes the default highlight when a grid item is pressed.
			holder.pictureGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			holder.lay_gridview.setVisibility(View.VISIBLE);
			holder.pictureGridView.setAdapter(new CheckItemGridAdapter(position, picInfos, mContext, mImageWorker, 1));
			holder.pictureGridView.setOnItemClickListener(new picOnclick(worklog, picInfos));
		}
		else{
			holder.pictureGridView.setVisibility(View.GONE);
			holder.pictureGridView.setVisibility(View.GONE);
			holder.lay_gridview.setVisibility(View.GONE);
		}
	}
	/**
	 * Opens the picture browser at the tapped index with the whole list; is_self_can_del is always
	 * false here.
	 */
	private void imageBrower(int postion, ArrayList<PicInfo> picInfoList) {
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", picInfoList);
		intent.putExtra("image_index", postion);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 1);
		mContext.startActivity(intent);
	}
	/**
	 * Returns a new list, never null: the log's pictures followed by pending uploads, with
	 * duplicate names removed.
	 */
	private ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> hasPicInfos, ArrayList<PicInfo> waitPicInfos){
		if(hasPicInfos == null || hasPicInfos.size() == 0){
			hasPicInfos = new ArrayList<PicInfo>();
		}else{
			hasPicInfos = new ArrayList<PicInfo>(hasPicInfos);
		}
		// The log's own list is copied, so the pictures still uploading are joined to it for this
		// bind only, with their progress of now.
		hasPicInfos.addAll(waitPicInfos);
		// The first entry per name wins, so a picture already in the log beats the pending entry
		// of the same name: log [a, b] and pending [b at 40, c at 10] give [a, b from the log, c
		// at 10].
		removeDuplicateWithOrder(hasPicInfos);
		return hasPicInfos;
	}
	/**
	 * Keeps the first element for each picture name in order, rebuilding the list in place. Each
	 * element, including those shared with the log's own list through the shallow copy, also gets
	 * its staff id set to the bound log's staff id.
	 */
	private void removeDuplicateWithOrder(List<PicInfo> list) {
		  Set<String> set = new HashSet<String>();
		  List<PicInfo> newList = new ArrayList<PicInfo>();
		  Iterator<PicInfo> iter = list.iterator();
		  while (iter.hasNext()) {
			PicInfo element = iter.next();
			element.setStaffID(worklog.getStaffId());
		   // HashSet.add returns false for a name already seen, so later duplicates are dropped; a
		   // null name is kept once.
		   if (set.add(element.getPicName())){
		    newList.add(element);
		   }
		  }
		  list.clear();
		  list.addAll(newList);
	}
	/**
	 * Turns the app's upload progress entry for a log id into PicInfo objects holding only a name
	 * and a progress value. A null id or a log with no entry gives an empty list, never null.
	 */
	private ArrayList<PicInfo> getWaitUploadPicInfos(String checkid){
		ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
		if(checkid != null){
			HashMap<String, Integer> progressMap = (HashMap<String, Integer>) app.getLogUploadProgressMap().get(checkid);
			if(progressMap != null){
				// The progress map is a HashMap, so pending pictures come out in no fixed order.
				Iterator<Map.Entry<String, Integer>> iter = progressMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iter.next();
					String picName = (String) entry.getKey();
					int val = (Integer) entry.getValue();
					PicInfo picInfo = new PicInfo();
					picInfo.setPicName(picName);
					picInfo.setUpload_progress(val);
					picInfos.add(picInfo);
				}
			}
		}
		return picInfos;
	}
	/**
	 * Lays out the row header from the log's marker fields and sets the action buttons, time,
	 * address and delete padding. A "first" value in firstPosition draws the month line chart
	 * above the row. Otherwise firstTime "first" starts a day group with the calendar badge, and
	 * the chart only when monthFlag is also "first".
	 */
	public void showAndHide(Holder holder, WorkLog worklog, int postion){
		String staffId = worklog.getStaffId();
		String firstlog = worklog.getFirstLog();
		String currentPosition = worklog.getFirstPosition();
		String firstTime = worklog.getFirstTime();
		long logdate =Long.valueOf(worklog.getLogDate());
		String monthFlag = worklog.getMonthFlag();
		String name = worklog.getStaffName();
		
		long createtime=Long.valueOf(worklog.getCreateTime());
		// The top entry of the list always gets the line chart and the calendar badge, with no
		// comment line.
		if(currentPosition != null && currentPosition.equals("first")){
			initLineChart(holder, logdate, staffId);
			holder.calendar.setVisibility(View.VISIBLE);
			holder.month.setVisibility(View.VISIBLE);
			holder.comment_line.setVisibility(View.GONE);
			holder.top_line.setVisibility(View.INVISIBLE);
		}else{
			holder.linechart_bottom_line.setVisibility(View.GONE);
			if (!firstlog.equals("first")) {
				// 非第一条
				holder.calendar.setVisibility(View.VISIBLE);
				holder.month.setVisibility(View.VISIBLE);
				holder.comment_line.setVisibility(View.INVISIBLE);
				holder.top_line.setVisibility(View.GONE);
			} else {
				// 第一条
				holder.calendar.setVisibility(View.INVISIBLE);
				setStaffName(name);
				holder.month.setVisibility(View.GONE);
				holder.comment_line.setVisibility(View.VISIBLE);
				holder.top_line.setVisibility(View.GONE);
			}
			
			// A later entry of the same day hides the chart and makes the calendar and month
			// INVISIBLE, so they keep their space and the text stays aligned under the first entry
			// of that day.
			if (firstTime != null && firstTime.equals("first")) {
				if (monthFlag != null && monthFlag.equals("first")) {
					initLineChart(holder, logdate, staffId);
				} else {
					holder.linechart_bottom_line.setVisibility(View.GONE);
					holder.lineChart.setVisibility(View.GONE);
				}
				holder.top_line.setVisibility(View.VISIBLE);
				holder.calendar.setVisibility(View.VISIBLE);
				holder.comment_line.setVisibility(View.GONE);
				holder.month.setVisibility(View.VISIBLE);
			}else{
				holder.comment_line.setVisibility(View.VISIBLE);
				holder.lineChart.setVisibility(View.GONE);
				holder.calendar.setVisibility(View.INVISIBLE);
				holder.month.setVisibility(View.INVISIBLE);
				holder.top_line.setVisibility(View.INVISIBLE);
			}
		}
		
		// In filter mode only the current staff member's logs can be deleted or edited, and other
		// staff members' logs get the read and comment button instead; without filter every log
		// can be deleted or edited.
		if (filter) {
			if (staffId.equals(CAMApp.staffId)) {
				holder.deleteContent.setVisibility(View.VISIBLE);
				holder.read_appraise.setVisibility(View.GONE);
				// The edit listener gets the position so the edit flow can report back through
				// alterHandler.
				holder.lay_content.setOnClickListener(new alterWorklog(worklog,postion));
			}else{
				holder.deleteContent.setVisibility(View.GONE);
				holder.read_appraise.setVisibility(View.VISIBLE);
				holder.lay_content.setOnClickListener(null);
			}
		}else{
			holder.deleteContent.setVisibility(View.VISIBLE);
			holder.read_appraise.setVisibility(View.GONE);
			holder.lay_content.setOnClickListener(new alterWorklog(worklog,postion));
		}
		holder.workLogType.setText(worklog.getCategory());
		// The creation time is shown only for logs created today.
		if (Tools.isToday(createtime)) {
			holder.contentTime.setText(Utils.getTimeString(createtime));
			holder.contentTime.setVisibility(View.VISIBLE);
		}
		else {
			holder.contentTime.setVisibility(View.GONE);
		}
		String address = worklog.getAddress();
		// With an address, the name is shown and capped to half the width, and the delete icon
		// gets a 40 px left padding to sit after it.
		if (address!=null && !address.equals("")) {
			holder.addressName.setVisibility(View.VISIBLE);
			holder.addressflag.setVisibility(View.VISIBLE);
			holder.addressName.setText(worklog.getAddress());
			setWidth(holder.addressName);
			holder.deleteContent.setPadding(40, 0, 0, 0);
		}else{
			holder.addressflag.setVisibility(View.GONE);
			holder.addressName.setVisibility(View.GONE);
			//判断删除图标需不需要加左padding
			if (Tools.isToday(createtime)) {
				holder.deleteContent.setPadding(20, 0, 0, 0);
			}else{
				holder.deleteContent.setPadding(0, 0, 0, 0);
			}
		}
		// This runs after the filter branch. Logs older than the app's limit day never show
		// delete, and logs within the limit show it unless the filter branch hid it.
		if (Tools.exceedTime(logdate, app.getLimitDay())) {
			holder.deleteContent.setVisibility(View.GONE);
		}else if (!filter || staffId.equals(CAMApp.staffId)) {
			holder.deleteContent.setVisibility(View.VISIBLE);
		}
	}
	
	public void notifyData() {
		notifyDataSetChanged();
	}
	class headOnclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Toast.makeText(mContext, "点击头像", Toast.LENGTH_LONG).show();
		}
	}

	public static final int function = 2;
	/**
	 * Confirms and deletes one log; the constructor runs on every bind and sets the shared
	 * dialog's message to the delete-log text with the prompt hidden.
	 */
	class DeleteLog implements  View.OnClickListener{
		WorkLog worklog;
		public DeleteLog(WorkLog log) {
			this.worklog =log;
			message.setTextColor(mContext.getResources().getColor(R.color.dialog_text_color));
			message.setText(mContext.getResources().getString(R.string.deletelog));
			prompt.setVisibility(View.GONE);
		}

		@Override
		public void onClick(View paramView) {
			// The buttons are rewired on each tap, so the dialog acts on the log this listener was
			// built for.
			mDialog.setPositiveButton(R.string.submit, new View.OnClickListener() {
				public void onClick(View paramView) {
					mDialog.showDialog();
					String logId = worklog.getLogId();
					HttpPost post = new HttpPost(mainActivity.getRes()
							.req(RequestURL.Path.DeleteLog));
					DeleteLogTask task = new DeleteLogTask(worklog);
					JSONObject json = new JSONObject();
					try {
						json.put("logid", logId);
						StringEntity se = new StringEntity(json.toString(),
								"utf-8");
						post.setEntity(se);
						// execute returns at once, so the dismiss below closes the dialog before
						// the server answers; the result is handled in
						// DeleteLogTask.onPostExecute.
						task.execute(new HttpJson[] { new HttpJson(post) });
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
	 * Sends the delete request off the main thread and applies the result on it. Without a
	 * connection the request is skipped and HttpJson.err_noConnect is handed to onPostExecute
	 * instead.
	 */
	class DeleteLogTask extends AsyncTask<HttpJson, Integer, JSONObject>{
		WorkLog worklog;

		public DeleteLogTask(WorkLog worklog) {
			this.worklog=worklog;
		}

		protected void onPostExecute(JSONObject result) {
			if (this.isCancelled()) {
				super.onPostExecute(result);
			} else {
				if (Helper.check(result)) {
					try {
						JSONArray extra = result.optJSONArray("extra");
						// The first element of "extra", when present, carries the time and type
						// used to update the month summary.
						if (extra!=null && extra.length()>0) {
							JSONObject object = extra.getJSONObject(0);
							long time = object.optLong("time");
							int type = object.optInt("type");
							utils.updateSumary(time,filter, type);
						}
						Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
						// The log is only flagged, not removed, so setView collapses its row and
						// positions stay stable; Tools.setTag is rerun over the whole list after
						// the flag changes.
						worklog.setDeleted(true);
						Tools.setTag(worklogList);
						notifyData();
						String logId = worklog.getLogId();
						long logdate = Long.valueOf(worklog.getLogDate());
						String path = Utils.STAFF_WORKLOG_PATH+File.separator+staffId+File.separator+Tools.getDate(logdate)+".cam";
						// Without filter only the per-staff file is cleaned; in filter mode the
						// own-log file under WORKLOG_PATH is cleaned as well and the activity is
						// told with true.
						if (!filter) {
							utils.deleteLocationLog(logId,path);
							mainActivity.deletelog(worklog,false);
						}else{
							utils.deleteLocationLog(logId,path);
							path = Utils.WORKLOG_PATH+staffId+File.separator+Tools.getDate(logdate)+".cam";
							mainActivity.deletelog(worklog,true);
							utils.deleteLocationLog(logId,path);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// The error text comes from "explanation", then "message", and is empty when
					// neither exists.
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
		protected JSONObject doInBackground(HttpJson... paramArrayOfHttpJson) {
			ConnectionDetector cd = new ConnectionDetector(mContext);
			return cd.isConnected() ? paramArrayOfHttpJson[0].con()
					: HttpJson.err_noConnect;
		}
	}


	/**
	 * Receives results from LogPopuview. For what 0 the map holds type, position, version,
	 * commentid and content; type 1 adds a comment by the current user and stores the new version,
	 * and any other type adds the current user as a reader. For what 1 the object is an error
	 * string to show.
	 */
	Handler readhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				HashMap<String, Object> map =(HashMap<String, Object>) msg.obj;
				// The values must be boxed as Integer, Long and String; a missing type, position
				// or version fails on unboxing.
				int type = (Integer) map.get("type");
				int postion = (Integer) map.get("position");
				long version = (Long) map.get("version");
				String commentid = (String) map.get("commentid");
				String content = (String) map.get("content");
				WorkLog worklog = worklogList.get(postion);
				long logdate =Long.valueOf(worklog.getLogDate());
				// The own-log file for the log's date is always rewritten; in filter mode the
				// per-staff file is rewritten too and the activity's copy is updated.
				String path = Utils.WORKLOG_PATH+CAMApp.staffId+File.separator+Tools.getDate(logdate)+".cam"; 
				if (type==1) {
					worklog.setVersion(version);
					ArrayList<Comment> commentList = worklog.getCommentList();
					// A log without comments gets a new list attached, so the added comment is
					// stored on the log itself.
					if (commentList==null) {
						commentList = new ArrayList<Comment>();
						worklog.setCommentList(commentList);
					}
					mainActivity.hideAppriseEdit();
					Comment comment = new Comment();
					comment.setStaffName(CAMApp.uname);
					comment.setStaffId(CAMApp.staffId);
					comment.setContent(content);
					comment.setCommentId(commentid);
					commentList.add(comment);
					notifyData();
					if (filter) {
						mainActivity.alterLog(worklog);
						utils.alterWorklog(worklog,path);
						path = Utils.STAFF_WORKLOG_PATH+File.separator+staffId+File.separator+Tools.getDate(logdate)+".cam";
						utils.alterWorklog(worklog,path);
					}else{
						utils.alterWorklog(worklog,path);
					}
				}else{
					ArrayList<Read> readList = worklog.getReadList();
					if (readList==null) {
						readList = new ArrayList<Read>();
						worklog.setReadList(readList);
					}
					Read read = new Read();
					read.setStaffName(CAMApp.uname);
					read.setStaff(CAMApp.staffId);
					readList.add(read);
					notifyData();
					if (filter) {
						mainActivity.alterLog(worklog);
						utils.alterWorklog(worklog,path);
						path = Utils.STAFF_WORKLOG_PATH+File.separator+staffId+File.separator+Tools.getDate(logdate)+".cam";
						utils.alterWorklog(worklog,path);
					}else{
						utils.alterWorklog(worklog,path);
					}
				}
				break;
			case 1:
				String error =(String) msg.obj;
				Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Finds a log by id with a linear search and returns a new WorkLog filled from it by
	 * utils.copyHashMap. When no id matches, an empty new WorkLog is returned rather than null.
	 */
	public WorkLog getWorklog(String newId) {
		WorkLog worklog = new WorkLog();
		int size = worklogList.size();
		for (int i = 0; i < size; i++) {
			WorkLog log =worklogList.get(i);
			String logId = log.getLogId();
			if (logId.equals(newId)) {
				utils.copyHashMap(log, worklog);
				break;
			}
		}
		return worklog;
	}
	/**
	 * Updates the month summary once per map; each map needs a Long under "time" and an Integer
	 * under "type". A null or empty list does nothing.
	 */
	public void alterSummary(ArrayList<HashMap<String, Object>> extra,boolean filter){
		if (extra!=null && extra.size()>0) {
			for (int i = 0; i < extra.size(); i++) {
				HashMap<String, Object> map = extra.get(i);
				long time =(Long) map.get("time");
				int type = (Integer) map.get("type");
				utils.updateSumary(time, filter, type);
			}
		}
	}
	/**
	 * Inserts a log at the first day group whose date matches or is older, then also appends it
	 * when it is older than the last entry of a short list. Day numbers are whole 24-hour periods
	 * since the epoch, e.g. a logDate of 1,000,000,000 ms is day 11.
	 */
	public void alterLog(WorkLog log) {
		int size = worklogList.size();
		long newTime_ = log.getLogDate();
		// size holds the count from before the loop below, and the later append check uses it.
		long newDate = newTime_/(24*3600*1000l);
		for (int i = 0; i < size; i++) {
			WorkLog worklog = worklogList.get(i);
			String newTime = Tools.getDate(log.getLogDate());
			String oldTime = Tools.getDate(worklog.getLogDate());
			String newStaffid = log.getStaffId();
			String oldStaffid = worklog.getStaffId();
			long oldTime_ =worklog.getLogDate();
			long oldDate = oldTime_/(24*3600*1000l);
			String firstTime = worklog.getFirstTime();
			String firstPosition = worklog.getFirstPosition();
			// Only entries that start a group are compared, so the new log goes in front of a
			// whole day rather than into its middle.
			if (firstTime.equals("first") || firstPosition.equals("first")) {
				if (newTime.equals(oldTime)) {
					worklogList.add(i,log);
					Tools.setTag(worklogList);
					notifyData();
					break;
				}else{
					// With groups for days 20 and 18 and a new log on day 19, day 20 neither
					// matches nor is older, and the log is inserted before the day-18 group.
					if(newDate>oldDate){
						worklogList.add(i,log);
						Tools.setTag(worklogList);
						notifyData();
						break;
					}
				}
			}
		}
		//新日志早于列表中最后一条日志时，追加到列表末尾
		if (size > 0 && size<20) {
			WorkLog worklog = worklogList.get(size-1);
			long oldTime_ =worklog.getLogDate();
			long oldDate = oldTime_/(24*3600*1000l);
			if(newDate<oldDate){
				worklogList.add(log);
				Tools.setTag(worklogList);
				notifyData();
			}
		}
		
	}
	/**
	 * Builds old-to-new name pairs for the given photos and renames them with a RenameTask that
	 * reports to the activity's rename handler; the log id is set on the activity before the task
	 * starts.
	 */
	public void executeAdd(ArrayList<String> oldPhotoList, String mainId){
			ArrayList<HashMap<String, String>> rePicList = FileTools.getNameMapList(oldPhotoList, app);
			mainActivity.setLogId(mainId);
			RenameTask task = new RenameTask(mContext, mainActivity.getRenameFinishHandler(), 1);
			task.execute(rePicList);
	}
	/**
	 * Sends one delete request per photo, each by its own DeleteImageTask reporting to the
	 * activity's delete-image handler. The picture name is the file name with every "small_"
	 * removed, e.g. small_abc.jpg becomes abc.jpg. A null or empty list sends nothing.
	 */
	public void executeDelete(ArrayList<HashMap<String, Object>> nameList, String mainId, CAMApp app){
		if (nameList!=null && nameList.size()>0) {
				ArrayList<HashMap<String, Object>> picNmae = Tools.getPicNmae(nameList);
				for (int j = 0; j < picNmae.size(); j++) {
					HashMap<String, Object> map = picNmae.get(j);
					String path = (String) map.get("url");
					String ImgeName  = FileUtils.getPicName(path).replace("small_", "");
					DeleteImageTask task = new DeleteImageTask(mContext, mainActivity.getDeleteImageHandler(), null, mainId, ImgeName,app);
					HttpPost post = new HttpPost(res.req(RequestURL.Path.deletePicture));
					JSONObject json = new JSONObject();
					try {
						json.put("tenantid", app.getTenant());
						json.put("staffid", CAMApp.staffId);
						json.put("recordid", mainId);
						json.put("function",2 );
						json.put("picname", ImgeName);
						// The upload time is passed on from each photo's map as it is.
						json.put("uploadtime", map.get("uploadtime"));
						StringEntity se = new StringEntity(json.toString(), "utf-8");
						post.setEntity(se);
						task.execute(new HttpJson[] { new HttpJson(post) });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}
	/**
	 * Long-press handler for one comment row, capturing the comment, its author id, its id and the
	 * row position at bind time. The constructor sets the shared dialog's message to the
	 * delete-comment text.
	 */
	class deleteComent implements View.OnLongClickListener{
		Comment comment ;
		String managerId ;
		String commentId ;
		int position ;
		public deleteComent(Comment comment, int postion) {
			this.comment=comment;
			managerId = comment.getStaffId();
			commentId = comment.getCommentId();
			message.setTextColor(mContext.getResources().getColor(R.color.dialog_text_color));
			message.setText(mContext.getResources().getString(R.string.deletecommemt));
			prompt.setVisibility(View.GONE);
			this.position = postion;
		}
		public boolean onLongClick(View paramView) {
			// Only the comment's author sees the dialog; for anyone else the long press does
			// nothing.
			if (managerId.equals(CAMApp.staffId)) {
				mDialog.setPositiveButton(R.string.submit, new View.OnClickListener() {
					public void onClick(View paramView) {
						mDialog.showDialog();
						worklog.getLogId();
						HttpPost post = new HttpPost(mainActivity.getRes()
								.req(RequestURL.Path.deleteComment));
						DeleteCommentTask task = new DeleteCommentTask(comment,position);
						JSONObject json = new JSONObject();
						try {
							json.put("type", 1);
							json.put("commentid",commentId);
							StringEntity se = new StringEntity(json.toString(),
									"utf-8");
							post.setEntity(se);
							task.execute(new HttpJson[] { new HttpJson(post) });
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
			// Returning false leaves the long press unconsumed, so the view's other long-click
			// handling still runs.
			return false;
		}
	}
	/**
	 * Deletes a comment on the server and then from the log. The log and its comment list are
	 * looked up by position when the task is built, before the request is sent.
	 */
	class DeleteCommentTask extends AsyncTask<HttpJson, Integer, JSONObject>{
		WorkLog worklog;
		Comment comment ;
		int position;
		ArrayList<Comment> commentList;
		public DeleteCommentTask(Comment comment, int position) {
			worklog =worklogList.get(position);
			this.comment = comment;
			this.position = position;
			commentList = worklog.getCommentList();
		}

		protected void onPostExecute(JSONObject result) {
			if (this.isCancelled()) {
				super.onPostExecute(result);
			} else {
				if (Helper.check(result)) {
					Toast.makeText(mContext, "删除成功！", Toast.LENGTH_SHORT).show();
					// ArrayList.remove drops the first element equal to the captured comment.
					commentList.remove(comment);
					notifyDataSetChanged();
					// optLong yields 0 when the response has no version, and that 0 is stored.
					long version  = result.optLong("version");
					worklog.setVersion(version);
					String path = Utils.WORKLOG_PATH+CAMApp.staffId+File.separator+Tools.getDate(worklog.getLogDate())+".cam"; 
					// In filter mode both the own-log and the per-staff file are rewritten and the
					// activity's copy is updated; otherwise only the own-log file.
					if (filter) {
						mainActivity.alterLog(worklog);
						utils.alterWorklog(worklog,path);
						path = Utils.STAFF_WORKLOG_PATH+File.separator+staffId+File.separator+Tools.getDate(worklog.getLogDate())+".cam";
						utils.alterWorklog(worklog,path);
					}else{
						utils.alterWorklog(worklog,path);
					}
				}else{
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
		protected JSONObject doInBackground(HttpJson... paramArrayOfHttpJson) {
			ConnectionDetector cd = new ConnectionDetector(mContext);
			return cd.isConnected() ? paramArrayOfHttpJson[0].con()
					: HttpJson.err_noConnect;
		}
	}

	/**
	 * Holds a WorkLog filled by utils.copyHashMap at bind time and hands it to the activity's map
	 * view when the address is tapped.
	 */
	class showMapOnclick implements View.OnClickListener{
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
	 * Opens the edit view for a log; taps on logs past the app's limit day do nothing.
	 */
	class alterWorklog implements View.OnClickListener{
		WorkLog worklog;
		int position ;
		public alterWorklog(WorkLog log, int position) {
			worklog=log;
			this.position=position;
		}
		@Override
		public void onClick(View paramView) {
			long logDate = worklog.getLogDate();
			boolean flag  = Tools.exceedTime(logDate,app.getLimitDay());
			if (!flag) {
				mainActivity.alterWorkLog(worklog, alterHandler,position,filter);
			}
		}
	}
	/**
	 * Applies an edit reported by the activity. Message 0 carries the edited log under "worklogs",
	 * the position and the summary changes under "extra"; message 1 carries an error string.
	 */
	Handler alterHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				WorkLog worklogs = (WorkLog) map.get("worklogs");
				int position = (Integer) map.get("position");
				// The entry found by id gets the new content, address, category and date; its old
				// date is kept first to locate the old file.
				WorkLog worklog = getWorklog(worklogs.getLogId());
				long oldLog_date =worklog.getLogDate();
				worklog.setContent(worklogs.getContent());
				worklog.setAddress(worklogs.getAddress());
				worklog.setCategory(worklogs.getCategory());
				worklog.setLogDate(worklogs.getLogDate());
				mainActivity.removeBafflePater();
				mainActivity.goOutAlterLogView();
				String logid = worklogs.getLogId();
				long logdate =Long.valueOf(worklogs.getLogDate());
				String oldPath = Utils.STAFF_WORKLOG_PATH+File.separator+staffId+File.separator+Tools.getDate(oldLog_date)+".cam";
				String path = Utils.STAFF_WORKLOG_PATH+File.separator+staffId+File.separator+Tools.getDate(logdate)+".cam";
				ArrayList<HashMap<String, Object>> extra = (ArrayList<HashMap<String, Object>>) map.get("extra");
				alterSummary(extra, filter);
				if (filter) {
					// In filter mode the old file is under the current staff's own-log folder and
					// the new one under staffId's own-log folder; otherwise both are per-staff
					// files. utils.alterWorklog gets both paths because a date change moves the
					// log between day files.
					oldPath = Utils.WORKLOG_PATH+CAMApp.staffId+File.separator+Tools.getDate(oldLog_date)+".cam";
					path =  Utils.WORKLOG_PATH+staffId+File.separator+Tools.getDate(logdate)+".cam";
					utils.alterWorklog(worklogs,path,oldPath);
					mainActivity.alterWorkLog(worklog);
				}else{
					utils.alterWorklog(worklogs,path,oldPath);
				}
				// The activity is told both the new and the old date.
				mainActivity.queryLog(logdate, oldLog_date);
				ArrayList<HashMap<String, Object>> oldPhotoList = app.getOldPhotoList();
				ArrayList<String> newPhotoList = app.getNewPhotoList();
				// Missing photo lists from the app are treated as empty.
				if (newPhotoList==null) {
					newPhotoList =new ArrayList<String>();
				}
				if (oldPhotoList==null) {
					oldPhotoList = new ArrayList<HashMap<String,Object>>();
				}
				int oldPicSize = oldPhotoList.size();
				int newPicSize = newPhotoList.size();
				// With earlier photos, the added ones are renamed to the log's names and the
				// removed ones deleted on the server; with no earlier photos, every new photo is
				// renamed and nothing is deleted.
				if (oldPicSize > 0) {
					addPhotoList = tools.getAddPhotoList(oldPhotoList, newPhotoList);
					app.setBeforeRenamePhotoList(addPhotoList);
					ArrayList<String> newNameList = new ArrayList<String>();
					newNameList = FileTools.getNewNameList(addPhotoList,logid);
					deletePotoList = tools.getdeletePhotoList(oldPhotoList, newPhotoList);
					executeAdd(newNameList,logid);
					executeDelete(deletePotoList,logid,app);
				}else{
					if (newPicSize > 0) {
						app.setBeforeRenamePhotoList(app.getNewPhotoList());
						ArrayList<String> newNameList = new ArrayList<String>();
						newNameList = FileTools.getNewNameList(app.getNewPhotoList(),logid);
						executeAdd(newNameList,logid);
					}
				}
				Toast.makeText(mContext, mainActivity.getResources().getString(R.string.alterlogsucces), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String message = (String) msg.obj;
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Loads the month summary for the staff member and time and draws it as a line chart bitmap in
	 * the row. The chart and its lines are hidden when there is no summary, no day data or no
	 * bitmap. The header shows the summary start time formatted as year and month in the default
	 * locale and time zone.
	 */
	private void initLineChart(final Holder holder,final long time,final String staffID) {
		summarys = utils.getSummarys(staffID, time,filter);
		if (summarys!=null && summarys.size()>0) {
			long startTime =	(Long) summarys.get("startTime");
			SimpleDateFormat dateFm = new SimpleDateFormat("yyyy年M月");
			String t = dateFm.format(new Date(startTime));
			holder.linechart_date.setText(t);
			ArrayList<HashMap<String, Object>> summaryDay = (ArrayList<HashMap<String, Object>>) summarys.get("summaryDay");
			if (summaryDay!=null && summaryDay.size()>0) {
				holder.lineChart.setVisibility(View.VISIBLE);
				holder.top_line.setVisibility(View.VISIBLE);
				holder.linechart_bottom_line.setVisibility(View.VISIBLE);
				holder.linechart_lay.removeAllViews();
				ImageView img = new ImageView(mContext);
				Bitmap lineBimtBitmap  = ImageTools.getLineBitmap(mContext, Tools.getLineCharDate(summarys,startTime),proportion);
				if (lineBimtBitmap!=null) {
					img.setImageBitmap(lineBimtBitmap);
					holder.linechart_lay.addView(img);
					// The scroll is deferred 200 ms, after the bitmap view was added; a scroll
					// view with no laid-out content clamps any scroll to 0.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							int date =  Calendar.getInstance().get(Calendar.DATE);
							// Today's day of month is placed near the right edge: date 20, screen
							// 1080 and unit 60 give (20 - 18) * 60 = 120 px. An early date such as
							// 5 gives -780, which HorizontalScrollView clamps to the left edge.
							int scrollToX = (date - DensityUtil.getScreenWidth(mContext)/proportion.lineChart_x_unit)*proportion.lineChart_x_unit;
							holder.lineChartScroll.scrollTo(scrollToX, 0);
						}
					}, 200);
				}else{
					holder.lineChart.setVisibility(View.GONE);
					holder.top_line.setVisibility(View.GONE);
					holder.linechart_bottom_line.setVisibility(View.GONE);
				}
			}else{
				holder.lineChart.setVisibility(View.GONE);
				holder.top_line.setVisibility(View.GONE);
				holder.linechart_bottom_line.setVisibility(View.GONE);
			}
		}else{
			holder.lineChart.setVisibility(View.GONE);
			holder.top_line.setVisibility(View.GONE);
			holder.linechart_bottom_line.setVisibility(View.GONE);
		}
	}

	/**
	 * Child views of one row, looked up once in inintView and kept in the row's tag so recycled
	 * rows skip findViewById.
	 */
	class Holder{
		TextView month;
		TextView date;
		TextView workLogType;
		TextView workLogDetail;
		TextView contentTime;
		TextView deleteContent;
		View listLine;
		GridView pictureGridView;
		RelativeLayout lay_time;
		RelativeLayout lay_content;
		LinearLayout staffLogcontent;
		LinearLayout approver;
		ImageView read_appraise;
		LinearLayout linechart_lay;
		TextView linechart_date;
		TextView addressName;
		ImageView addressflag;
		HorizontalScrollView lineChartScroll;
		RelativeLayout lineChart; // 月线图
		RelativeLayout calendar; // 展示日期 如15
		View top_line;
		View comment_line;
		RelativeLayout lay_gridview;
		RelativeLayout staff_item;
		RelativeLayout month_lay;
		View linechart_bottom_line;
	}
}
