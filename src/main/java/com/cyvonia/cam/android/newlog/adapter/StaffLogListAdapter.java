/*
 * Renders a staff member's work logs in a ListView, one timeline row per WorkLog. getView reuses
 * rows through a Holder, and setView fills each row in turn: header, date and chart visibility
 * from the log's "first" markers, text and buttons, comments, voice clips, a picture grid that
 * merges server pictures with ones still uploading, and click handlers. A delete runs from a
 * shared confirm dialog, through DeleteLogTask, back to the owning StaffLogListActivity, which
 * must be the Context passed in. The scroll listener locks the shared ImageWorker while the list
 * moves and unlocks it for the visible range once scrolling stops.
 */
package com.cyvonia.cam.android.newlog.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.newlog.activity.StaffLogListActivity;
import com.cyvonia.cam.android.newlog.bean.Comment;
import com.cyvonia.cam.android.newlog.bean.NewComment;
import com.cyvonia.cam.android.newlog.bean.Read;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.event.AlterLogOnclick;
import com.cyvonia.cam.android.newlog.event.ShowMap;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.newlog.utils.LogUtil;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.newlog.utils.Utils;
import com.cyvonia.cam.android.newlog.view.CommentPopuview;
import com.cyvonia.cam.android.newlog.view.LoglinearGraph;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.checklist.CheckItemGridAdapter;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class StaffLogListAdapter extends BaseAdapter {
    /**
     * Sent as the "function" extra to the photo viewer for the current user's own logs; everyone
     * else's logs send 1 instead.
     */
    public static final int function = 2;
    private ListView listView;
    /**
     * Log last bound by setView. showPicInfo reads this field rather than a parameter, so it is
     * only correct when called during setView, after the field has been assigned.
     */
    private WorkLog worklog;
    private Context mContext;
    /**
     * The constructor replaces this with the caller's list reference itself, so alterLog's inserts
     * also change the list the activity holds.
     */
    private ArrayList<WorkLog> worklogList = new ArrayList<WorkLog>();
    private LayoutInflater inflate;
    private PhotoTransfer transfer;
    private StaffLogListActivity mActivity;
    private Utils utils;
    private HashMap<String, Object> summarys;
    /**
     * One dialog view shared by every row's delete confirmation; each DeleteLog constructor
     * rewrites the message text and hides the prompt.
     */
    private RelativeLayout dialogLayout;
    private TextView message, prompt;
    private CAMApp app;
    private LayoutProportion proportion;
    private ImageWorker mImageWorker;
    private CustomDialog mDialog;
    /**
     * Row most recently passed to getView; showPicInfo hands it to CheckItemGridAdapter for the
     * row being bound.
     */
    private int position = 0;
    private boolean read = false;
    /**
     * When true, showAndHide picks delete or appraise per row by comparing the log's staff id with
     * CAMApp.staffId; the flag is also passed to AlterLogOnclick and to summary updates.
     */
    private boolean filter = false;
    private Tools tools;
    private RequestURL res = null;
    private ArrayList<String> addPhotoList;
    private ArrayList<HashMap<String, Object>> deletePotoList;
    private String staffName;

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    private ArrayList<Comment> commentList;
    private ArrayList<Read> readList;

    /**
     * The context must be a StaffLogListActivity, because the cast below throws ClassCastException
     * for any other Context.
     */
    public StaffLogListAdapter(Context context,
            ArrayList<WorkLog> worklogList, CAMApp app, ListView listView) {
        this.mContext = context;
        mActivity = (StaffLogListActivity) context;
        this.worklogList = worklogList;
        this.app = app;
        proportion = app.getProportion();
        res = app.getRequestUrl();
        this.listView = listView;
        tools = new Tools();
        LogUtil.mkdir();

        mDialog = new CustomDialog(mContext);

        // Reuses the app-wide ImageWorker and calls restore() on it when one exists; otherwise it
        // takes one from ImageWorker.getInstance.
        mImageWorker = CAMApp.getInstance().getImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        } else {
            mImageWorker.restore();
        }
        // Grid pictures load as thumbnails and show the empty_photo image until each bitmap
        // arrives.
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.empty_photo);

        // Inflated once here and reused for all delete confirmations; message and prompt are
        // edited in place later.
        dialogLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.dialog_message, null);
        message = (TextView) dialogLayout.findViewById(R.id.dialog_message);
        prompt = (TextView) dialogLayout.findViewById(R.id.dialog_prompt);
        // Not cancelable, so the dialog closes only through its submit or cancel buttons.
        mDialog.setCancelable(false);
        mDialog.setView(dialogLayout);

        transfer = new PhotoTransfer(context, app);
        utils = new Utils(app);

        // listView may be null; in that case no scroll listener is attached and loadImage never
        // runs, so the image worker's lock state is not driven by scrolling.
        if (listView != null) {
            listView.setOnScrollListener(onScrollListener);
        }
    }

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    @Override
    public int getCount() {
        // An empty list gives 0 rows.
        if (worklogList.size() > 0) {
            return worklogList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        // Returns the WorkLog at i, or null if that slot holds null; an index outside the list
        // throws from ArrayList.get.
        WorkLog worklog = worklogList.get(i);
        if (worklog != null) {
            return worklog;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {

        // The row position serves as the id, so ids move whenever alterLog inserts a log above a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is inflated and its Holder built only when there is no recycled view; recycled
        // rows get their Holder back from the tag.
        if (convertView == null) {
            inflate = LayoutInflater.from(mContext);
            convertView = inflate.inflate(R.layout.staff_log_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Recorded before binding because showPicInfo reads this field instead of a parameter.
        this.position = position;
        setView(convertView, holder, position);
        return convertView;
    }

    /**
     * A deleted log keeps its row but collapses staffItem to GONE, and nothing else is rebound.
     * Order matters for live logs: setValue runs after showAndHide and sets deleteContent and
     * readAppraise in every branch, and initLineChart sets lineChart and topLine in every branch,
     * so their settings are the ones the row ends with.
     */
    public void setView(View convertView, Holder holder, int position) {
        worklog = worklogList.get(position);
        if (worklog.isDeleted()) {
            showAndHideItem(false, holder, convertView);
        } else {
            showAndHideItem(true, holder, convertView);
            showAndHide(holder, worklog, position);
            setValue(holder, worklog);
            initLineChart(holder, worklog);
            setComment(holder, worklog);
            showPicInfo(holder);
            setVoice(holder, worklog, position);
            setEvent(holder, worklog, position);
        }
    }

    /**
     * A new LogVioiceAdapter is built on every bind. Logs without voice clips hide the list so a
     * recycled row shows none.
     */
    private void setVoice(Holder holder, WorkLog worklog, int position) {
        if (worklog.getVoiceList() != null && worklog.getVoiceList().size() > 0) {
            holder.voiceListView.setAdapter(new LogVioiceAdapter(mContext, worklog,
                    worklog.getVoiceList(), worklog.getStaffId(),false));
            holder.voiceListView.setDividerHeight(0);
            holder.voiceListView.setVisibility(View.VISIBLE);
        } else {
            holder.voiceListView.setVisibility(View.GONE);
        }

    }

    /**
     * New listeners are set on every bind so a recycled row never acts on the log it showed
     * before. Building DeleteLog also resets the shared dialog text.
     */
    private void setEvent(Holder holder, WorkLog worklog, int position) {
        holder.readAppraise.setOnClickListener(new CommentPopuview(res, mContext, proportion, worklog, position, holder.dividerLine));
        holder.deleteContent.setOnClickListener(new DeleteLog(worklog));
        holder.addressName.setOnClickListener(new ShowMap(mContext, worklog, app));
        holder.staffItem
                .setOnClickListener(new AlterLogOnclick(mContext, worklog, app, filter));
    }

    /**
     * Fills the day number and the month, which gets a "月" suffix. Delete shows only on the user's
     * own logs when Tools.exceedTime returns false for the app's limit-day count less one; the
     * appraise icon shows only on other staff's logs.
     */
    private void setValue(Holder holder, WorkLog worklog) {
        holder.date.setText(Tools.getWorlogDate(worklog.getLogDate(), "date")
                + "");
        holder.month.setText(Tools.getWorlogDate(worklog.getLogDate(), "month")
                + "月");
        holder.workLogDetail.setText(worklog.getContent());
        if (worklog.getStaffId().equals(app.getSelfId())) {
            holder.readAppraise.setVisibility(View.GONE);
            if (!Tools.exceedTime(worklog.getLogDate(), app.getLimitDay() - 1)) {
                holder.deleteContent.setVisibility(View.VISIBLE);
            } else {
                holder.deleteContent.setVisibility(View.GONE);
            }

        } else {
            holder.deleteContent.setVisibility(View.GONE);
            holder.readAppraise.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A new CommentAdapter is set on each bind; the list is hidden when the log has no comments.
     */
    private void setComment(Holder holder, WorkLog worklog) {
        ArrayList<NewComment> commentList = worklog.getNewCommentList();
        if (commentList != null && commentList.size() > 0) {
            holder.approverList.setDividerHeight(0);
            holder.approverList.setVisibility(View.VISIBLE);
            holder.approverList.setAdapter(new CommentAdapter(mContext, app, commentList,
                    worklog));
        } else {
            holder.approverList.setVisibility(View.GONE);
        }
    }

    public void showAndHideItem(boolean isShow, Holder holder, View convert) {
        if (isShow) {
            holder.staffItem.setVisibility(View.VISIBLE);
        } else {
            holder.staffItem.setVisibility(View.GONE);
        }
    }

    /**
     * Merges the log's server pictures with pictures still uploading for its log id. The
     * ColorDrawable(0) selector is fully transparent, which removes the pressed highlight on grid
     * cells.
     */
    public void showPicInfo(Holder holder) {
        ArrayList<PicInfo> picInfos = getAllPicInfos(worklog.getPicList(), getWaitUploadPicInfos(worklog.getLogId()));
        if (picInfos != null && picInfos.size() > 0) {
            holder.pictureGridView.setVisibility(View.VISIBLE);
            holder.pictureGridView.setSelector(new ColorDrawable(0));
            holder.lay_gridview.setVisibility(View.VISIBLE);
            holder.pictureGridView.setAdapter(new CheckItemGridAdapter(position, picInfos, mContext, mImageWorker, 1));
            holder.pictureGridView.setOnItemClickListener(new picOnclick(worklog, picInfos));
        } else {
            holder.pictureGridView.setVisibility(View.GONE);
            holder.pictureGridView.setVisibility(View.GONE);
            holder.lay_gridview.setVisibility(View.GONE);
        }

    }

    /**
     * For the user's own log, the viewer gets the log id, is told deletion is allowed, and
     * receives function 2. Any other staff id, including null, gets deletion off and function 1.
     */
    private void imageBrower(int position, ArrayList<PicInfo> urls2, WorkLog worklog2) {
        Intent intent = new Intent(mContext, PhotoFilterActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        if (worklog2.getStaffId() != null && worklog2.getStaffId().equals(app.getSelfId())) {
            intent.putExtra("logid", worklog2.getLogId());
            intent.putExtra("is_self_can_del", true);
            intent.putExtra("function", function);
        } else {
            intent.putExtra("is_self_can_del", false);
            intent.putExtra("function", 1);
        }
        mContext.startActivity(intent);
    }

    /**
     * A null or empty server list becomes a new list; otherwise a copy is made, so the log's own
     * list is never changed by the merge below.
     */
    private ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> remoteUrls, ArrayList<PicInfo> localPathInfos) {
        if (remoteUrls == null || remoteUrls.size() == 0) {
            remoteUrls = new ArrayList<>();
        } else {
            // A copy of the log's own list, so the pending pictures are merged for this bind only.
            remoteUrls = new ArrayList<>(remoteUrls);
        }
        // Afterwards remoteUrls holds the merged result in place, capped as described in
        // removeDuplicateWithOrder.
        removeDuplicateWithOrder(remoteUrls, localPathInfos);
        return remoteUrls;
    }

    /**
     * Server pictures always come first and keep their order. With none, every pending picture is
     * taken, with no cap and no name check. With 1 to 8, pending pictures are appended in order
     * while the total is under 9 and their name is not already a server name; for example, server
     * a,b,c with pending b,d gives a,b,c,d, and 7 server pictures with pending x,y,z gives 9 items
     * and drops z. With 9 or more, every pending picture is dropped. Pending names are not checked
     * against each other. localPathInfos must not be null.
     */
    private void removeDuplicateWithOrder(ArrayList<PicInfo> remoteUrls, List<PicInfo> localPathInfos) {
        HashMap<String, String> remoteUrlsMap = new HashMap<>();//用于判断重复
        List localPathL = new ArrayList();

        if (remoteUrls.size() <= 0) {
            localPathL.addAll(localPathInfos);
        } else if (remoteUrls.size() < 9) {
            for (int i = 0; i < remoteUrls.size(); i++) {
                localPathL.add(remoteUrls.get(i));
                remoteUrlsMap.put(remoteUrls.get(i).getPicName(), remoteUrls.get(i).getPicName());
            }
            for (PicInfo path : localPathInfos) {
                if (localPathL.size() < 9 && StringUtil.isEmpty(remoteUrlsMap.get(path.getPicName()))) {
                    localPathL.add(path);
                }
            }
        } else {
            localPathL.addAll(remoteUrls);
        }
        // Replaces the contents of the caller's list in place, so the caller needs no return
        // value.
        remoteUrls.clear();
        remoteUrls.addAll(localPathL);

    }

    /**
     * Never returns null; a null log id or a log with no progress entry gives an empty list, which
     * removeDuplicateWithOrder relies on.
     */
    private ArrayList<PicInfo> getWaitUploadPicInfos(String logId) {
        ArrayList<PicInfo> adapterlist = new ArrayList<PicInfo>();
        if (logId == null)
            return adapterlist;
        // Per-log map from picture name to upload progress, kept on the app object. It is a
        // HashMap, so the order of the pending pictures is not guaranteed.
        HashMap<String, Integer> map = (HashMap<String, Integer>) app.getLogUploadProgressMap().get(logId);
        if (map != null) {
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                String key = entry.getKey();
                int progress = entry.getValue().intValue();
                CAMLog.v("respone", "listadapter picname" + key + " val" + progress);
                PicInfo pinfo = new PicInfo();
                // Each pending picture is stamped with the current user's id, so picOnclick treats
                // it as the user's own. Its upload time is left at the default, which is what
                // routes a tap on it to the re-upload branch.
                pinfo.setStaffID(CAMApp.selfId);
                pinfo.setPicName(key);
                pinfo.setUpload_progress(progress);
                adapterlist.add(pinfo);
            }
        }
        return adapterlist;
    }

    /**
     * Picks the timeline decorations from the log's markers. A log whose firstPosition is "first"
     * shows the calendar, month and chart with no top line. Otherwise firstLog chooses between a
     * full date and an invisible calendar. If firstTime is "first", the date header is forced on
     * and the chart shows only when monthFlag is also "first", with a bottom line in its place
     * otherwise.
     */
    public void showAndHide(Holder holder, WorkLog worklog, int position) {
        String staffId = worklog.getStaffId();
        String firstLog = worklog.getFirstLog();
        String firstPosition = worklog.getFirstPosition();
        String firstTime = worklog.getFirstTime();
        long logData = Long.valueOf(worklog.getLogDate());

        String monthFlag = worklog.getMonthFlag();
        String staffName = worklog.getStaffName();

        long createTime = Long.valueOf(worklog.getCreateTime());
        // Only these three markers are null-checked; firstLog is compared with equals below, so it
        // must not be null on rows that reach that branch.
        if (firstPosition != null && firstPosition.equals("first")) {
            holder.calendar.setVisibility(View.VISIBLE);
            holder.month.setVisibility(View.VISIBLE);
            holder.comment_line.setVisibility(View.GONE);
            holder.topLine.setVisibility(View.INVISIBLE);
            holder.lineChart.setVisibility(View.VISIBLE);
            holder.lineChartBottomLine.setVisibility(View.GONE);

        } else {
            holder.lineChartBottomLine.setVisibility(View.GONE);
            if (!firstLog.equals("first")) {
                holder.calendar.setVisibility(View.VISIBLE);
                holder.month.setVisibility(View.VISIBLE);
                holder.comment_line.setVisibility(View.INVISIBLE);
                holder.topLine.setVisibility(View.GONE);
            } else {
                holder.calendar.setVisibility(View.INVISIBLE);
                // Stores this log's staff name on the adapter, where callers can read it through
                // getStaffName.
                setStaffName(staffName);
                holder.month.setVisibility(View.GONE);
                holder.comment_line.setVisibility(View.VISIBLE);
                holder.topLine.setVisibility(View.GONE);
            }

            if (firstTime != null && firstTime.equals("first")) {
                if (monthFlag != null && monthFlag.equals("first")) {
                    holder.lineChart.setVisibility(View.VISIBLE);
                } else {
                    holder.lineChart.setVisibility(View.GONE);
                    holder.lineChartBottomLine.setVisibility(View.VISIBLE);
                }
                holder.topLine.setVisibility(View.VISIBLE);
                holder.calendar.setVisibility(View.VISIBLE);
                holder.comment_line.setVisibility(View.GONE);
                holder.month.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the calendar and month space, so rows that
                // continue a day stay aligned with the day's first row.
                holder.comment_line.setVisibility(View.VISIBLE);
                holder.lineChart.setVisibility(View.GONE);
                holder.calendar.setVisibility(View.INVISIBLE);
                holder.month.setVisibility(View.INVISIBLE);
                holder.topLine.setVisibility(View.INVISIBLE);
            }
        }

        // Without the filter every row starts with delete shown and appraise hidden. With it,
        // other staff's rows also lose the content click listener. setValue later sets both
        // buttons again.
        if (filter) {
            if (staffId.equals(CAMApp.staffId)) {
                holder.deleteContent.setVisibility(View.VISIBLE);
                holder.readAppraise.setVisibility(View.GONE);
            } else {
                holder.deleteContent.setVisibility(View.GONE);
                holder.readAppraise.setVisibility(View.VISIBLE);
                holder.contentLay.setOnClickListener(null);
            }
        } else {
            holder.deleteContent.setVisibility(View.VISIBLE);
            holder.readAppraise.setVisibility(View.GONE);
        }

        holder.workLogType.setText(worklog.getCategory());
        // The creation time is shown only for logs created today.
        if (Tools.isToday(createTime)) {
            holder.contentTime.setText(Utils.getTimeString(createTime));
            holder.contentTime.setVisibility(View.VISIBLE);
        } else {
            holder.contentTime.setVisibility(View.GONE);
        }

        String address = worklog.getAddress();
        if (address != null && !address.equals("")) {
            holder.addressName.setVisibility(View.VISIBLE);
            holder.addressflag.setVisibility(View.VISIBLE);
            holder.addressName.setText(worklog.getAddress());
            // Runs only while the address is visible, because it measures the text just set.
            setWidth(holder.addressName);
        } else {
            holder.addressflag.setVisibility(View.GONE);
            holder.addressName.setVisibility(View.GONE);
        }

        // Hides delete once Tools.exceedTime reports the log date past the app's limit-day count
        // less one.
        if (Tools.exceedTime(logData, app.getLimitDay() - 1)) {
            holder.deleteContent.setVisibility(View.GONE);
        } else {
            holder.deleteContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Measures the rendered text width in pixels with the view's own Paint. If the text is wider
     * than half the item width, the view is forced to a single line at half width; for example,
     * with itemLayoutWidth 600, a 420 px address is cut to 300 px on one line.
     */
    public void setWidth(TextView address) {
        int width = (int) address.getPaint().measureText(address.getText().toString());
        if (width > (int) (proportion.itemLayoutWidth * 0.5)) {
            address.setSingleLine(true);
            address.getLayoutParams().width = (int) (proportion.itemLayoutWidth * 0.5);
        }
    }

    class DeleteLogTask extends BaseAsyncTask {
        WorkLog worklog;

        public DeleteLogTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap, WorkLog worklog2) {
            super(context, handler, taskMap);
            this.worklog = worklog2;
        }

        /**
         * Every path except the success one that reaches deleteLog hides the baffle overlay that
         * the delete click showed. The success path hides it as well, after the activity has
         * removed the log.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (this.isCancelled()) {
                try {
                    mActivity.baffleLay.setVisibility(View.GONE);
                } catch (Exception e) {

                }
                return;
            }
            if (Helper.check(result)) {
                try {
                    // The first element of "extra" carries a time and a type, which
                    // utils.updateSumary uses to adjust the monthly summary before the row is
                    // removed.
                    JSONArray extra = result.optJSONArray("extra");
                    if (extra != null && extra.length() > 0) {
                        JSONObject job = extra.getJSONObject(0);
                        long time = job.optLong("time");
                        int type = job.optInt("type");
                        utils.updateSumary(time, filter, type);
                    }
                    Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT)
                            .show();
                    // The activity removes the log by id. The adapter's own list is the same one
                    // the activity passed in, so the row disappears on the next refresh.
                    mActivity.deleteLog(worklog.getLogId());
                } catch (Exception e) {
                    mActivity.baffleLay.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            } else {
                // Shows the server's "explanation", or its "message" when the explanation is empty
                // or missing.
                String explanation = result.optString("explanation", "");
                String msg = "";
                if (explanation.equals("")) {
                    msg = result.optString("message", "");
                } else {
                    msg = explanation;
                }
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
                        .show();
            }
            mActivity.baffleLay.setVisibility(View.GONE);
        }
    }

    class DeleteLog implements View.OnClickListener {

        WorkLog worklog;

        /**
         * Built on every bind, so the shared dialog's text and colour are reset each time a row is
         * bound, not only when delete is tapped.
         */
        public DeleteLog(WorkLog worklog2) {
            this.worklog = worklog2;
            message.setTextColor(mContext.getResources().getColor(
                    R.color.dialog_text_color));
            message.setText(mContext.getResources().getString(
                    R.string.deletelog));
            prompt.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The buttons are re-registered on each tap so that the shared dialog always acts on
            // the log of the row that was tapped.
            mDialog.setPositiveButton(R.string.submit,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.showDialog();
                            // The overlay blocks the screen until DeleteLogTask hides it in
                            // onPostExecute.
                            mActivity.baffleLay.setVisibility(View.VISIBLE);
                            String logid = worklog.getLogId();
                            HttpPost httpPost = new HttpPost(res
                                    .req(RequestURL.Path.DeleteLog));
                            DeleteLogTask dlTask = new DeleteLogTask(mContext,
                                    null, null, worklog);
                            JSONObject dljsonObject = new JSONObject();
                            try {
                                // The request body is the JSON object {"logid": id}, encoded as
                                // UTF-8.
                                dljsonObject.put("logid", logid);
                                StringEntity entity = new StringEntity(
                                        dljsonObject.toString(), "utf-8");
                                httpPost.setEntity(entity);
                                HttpJson logjson = new HttpJson(httpPost);
                                dlTask.execute(logjson);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Dismissed right after the task is queued; the result arrives later
                            // in DeleteLogTask.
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

    public void notifyData() {
        this.notifyDataSetChanged();
    }

    private void initLineChart(Holder holder, WorkLog worklog) {
        // Overwrites the shared summarys field on every bind. "startTime" must be present as a
        // Long, because the cast unboxes it.
        summarys = worklog.getSummarys();
        if (summarys != null && summarys.size() > 0) {
            long startTime = (Long) summarys.get("startTime");
            // Formats the chart caption as year and month, for example 2023年5月.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
            String date = sdf.format(new Date(startTime));
            holder.linechart_date.setText(date);
            ArrayList<HashMap<String, Object>> mapList = (ArrayList<HashMap<String, Object>>) summarys
                    .get("summaryDay");
            if (mapList != null && mapList.size() > 0) {
                holder.lineChart.setVisibility(View.VISIBLE);
                holder.topLine.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams temp = holder.linegraph
                        .getLayoutParams();
                // The chart height comes from the screen proportions. The width is one x unit per
                // point from Tools.getLineCharDate: with a 40 px unit and 31 points, the graph is
                // 1240 px wide.
                temp.height = proportion.lineChartHeight;

                ArrayList<HashMap<String, Object>> mapList2 = Tools
                        .getLineCharDate(summarys, startTime);
                holder.linegraph.getLayoutParams().width = proportion.lineChart_x_unit
                        * mapList2.size();
                holder.linegraph.setValue(mapList2, app);
            } else {
                holder.lineChart.setVisibility(View.GONE);
                holder.topLine.setVisibility(View.GONE);
            }

        } else {
            holder.lineChart.setVisibility(View.GONE);
            holder.topLine.setVisibility(View.GONE);
        }
    }

    /**
     * Each map must hold "time" as a Long and "type" as an Integer; each entry is passed to
     * utils.updateSumary with the given filter flag.
     */
    public void alterSummary(ArrayList<HashMap<String, Object>> data, boolean filter) {
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                HashMap<String, Object> map = data.get(i);
                utils.updateSumary((Long) map.get("time"), filter, (Integer) map.get("type"));
            }
        }
    }

    /**
     * Inserts a newly published log into the newest-first list. Only rows that start a day
     * (firstTime or firstPosition is "first") are candidates, and the new log goes before the
     * first one with the same date string or an older day. Tools.setTag is run on the list and the
     * view is refreshed after the insert.
     */
    public void alterLog(WorkLog worklog2) {
        int temp = worklogList.size();
        // Day index since the epoch, from whole divisions of milliseconds by 86,400,000; for
        // example, 1,700,000,000,000 ms gives day 19675.
        long nowPosi = worklog2.getLogDate() / (1000 * 60 * 60 * 24);
        for (int a = 0; a < temp; a++) {
            WorkLog log = worklogList.get(a);
            String nowDay = Tools.getDate(worklog2.getLogDate());
            //发布的时间
            String oldDay = Tools.getDate(log.getLogDate());
            //当前缓存的时间
            String staId = worklog2.getStaffId();
            //员工ID
            String staff = log.getStaffId();
            long lastPosi = log.getLogDate() / (1000 * 60 * 60 * 24);
            String lastTime = log.getFirstTime();
            String fistpon = log.getFirstPosition();
            // Both markers must not be null on every existing row, since equals is called on them.
            if (lastTime.equals("first") || fistpon.equals("first")) {
                if (nowDay.equals(oldDay)) {
                    worklogList.add(a, worklog2);
                    Tools.setTag(worklogList);
                    notifyData();
                    break;
                } else if (nowPosi > lastPosi) {
                    worklogList.add(a, worklog2);
                    Tools.setTag(worklogList);
                    notifyData();
                    break;
                }
            }
        }
        // temp is the size before any insert. With fewer than 20 rows, the log is appended when
        // the list was empty or its day is older than that of the entry at temp − 1; with 20 or
        // more rows, an older log is not appended.
        if (temp < 20) {
            if (temp == 0 || nowPosi < (worklogList.get(temp - 1).getLogDate()
                    / (1000 * 60 * 60 * 24))) {
                worklogList.add(worklog2);
                Tools.setTag(worklogList);
                notifyData();
            }
        }
    }


    /**
     * Looks up each sub-view once per inflated row and sizes the content, calendar and icons from
     * LayoutProportion. staff_log_item must contain every id used here, or the sizing lines at the
     * end throw on a null view.
     */
    class Holder {
        RelativeLayout lineChart;
        HorizontalScrollView lineChartScroll;
        LinearLayout staffLogcontent;
        LinearLayout contentLay;
        TextView date;
        TextView month;
        RelativeLayout calendar;
        View topLine;
        View comment_line;
        View listLine;
        ImageView readAppraise;
        TextView workLogType;
        TextView workLogDetail;
        TextView contentTime;
        TextView deleteContent;
        ForScrollListView voiceListView;
        View dividerLine;
        LinearLayout staffItem;

        TextView addressName;
        ImageView addressflag;
        ForScrollListView approverList;
        LoglinearGraph linegraph;
        GridView pictureGridView;
        RelativeLayout month_lay;
        RelativeLayout layTime;
        LinearLayout lineChartLay;
        RelativeLayout lay_gridview;
        TextView linechart_date;
        View lineChartBottomLine;

        public Holder(View convertView) {

            lineChart = (RelativeLayout) convertView.findViewById(R.id.linechart);
            linegraph = (LoglinearGraph) convertView.findViewById(
                    R.id.lineargraph);
            lineChartScroll = (HorizontalScrollView) convertView.findViewById(R.id.linechart_scroll);
            topLine = (View) convertView.findViewById(R.id.top_line);
            calendar = (RelativeLayout) convertView.findViewById(R.id.calendar);
            contentLay = (LinearLayout) convertView.findViewById(R.id.log_content);
            staffLogcontent = (LinearLayout) convertView.findViewById(R.id.staff_logcontent);
            month = (TextView) convertView.findViewById(R.id.month);
            date = (TextView) convertView.findViewById(R.id.log_date);
            comment_line = (View) convertView.findViewById(R.id.staff_comment_line);
            dividerLine = (View) convertView.findViewById(R.id.divider_line);
            workLogType = (TextView) convertView.findViewById(R.id.staff_content_type);
            workLogDetail = (TextView) convertView.findViewById(R.id.staff_content_detail);
            contentTime = (TextView) convertView.findViewById(R.id.log_time);
            deleteContent = (TextView) convertView.findViewById(R.id.delete_log);
            pictureGridView = (GridView) convertView.findViewById(R.id.gridview);
            layTime = (RelativeLayout) convertView.findViewById(R.id.lay_time);
            approverList = (ForScrollListView) convertView.findViewById(R.id.staff_approver);
            voiceListView = (ForScrollListView) convertView.findViewById(R.id.log_voice_list);
            addressflag = (ImageView) convertView.findViewById(R.id.addressflag);
            addressName = (TextView) convertView.findViewById(R.id.address_name);
            month_lay = (RelativeLayout) convertView.findViewById(R.id.month_lay);
            readAppraise = (ImageView) convertView.findViewById(R.id.read_appraise);
            lineChartLay = (LinearLayout) convertView.findViewById(R.id.linechart_lay);
            linechart_date = (TextView) convertView.findViewById(R.id.linechart_date);
            lineChartBottomLine = (View) convertView.findViewById(R.id.linechart_bottom_line);
            lay_gridview = (RelativeLayout) convertView.findViewById(R.id.lay_gridview);
            staffItem = (LinearLayout) convertView.findViewById(R.id.staff_item);
            contentLay.getLayoutParams().width = proportion.itemLayoutWidth;
            calendar.getLayoutParams().width = proportion.headWidth;
            calendar.getLayoutParams().height = proportion.headWidth;
            month_lay.getLayoutParams().width = proportion.headWidth;

            readAppraise.getLayoutParams().height = proportion.imgeWidth;

            readAppraise.getLayoutParams().width = proportion.imgeWidth;
            addressflag.getLayoutParams().height = proportion.addressFlagWidth;
            addressflag.getLayoutParams().width = proportion.addressFlagWidth;
        }
    }

    class headOnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A duration of 1 equals the Toast.LENGTH_LONG constant.
            Toast.makeText(mContext, "点击头像", 1).show();
        }

    }



    /**
     * Holds its own WorkLog, filled from the bound log by utils.copyHashMap, and the merged
     * picture list shown in the grid. A tap's position therefore indexes that same merged list.
     */
    class picOnclick implements AdapterView.OnItemClickListener {

        WorkLog log = new WorkLog();
        ArrayList<PicInfo> local;

        public picOnclick(WorkLog worklog, ArrayList<PicInfo> pictureghList) {
            utils.copyHashMap(worklog, log);
            this.local = pictureghList;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position,
                long id) {
            PicInfo picInfo = local.get(position);
            String staffID = picInfo.getStaffID();
            // Only pictures stamped with the current user's id can be re-uploaded; other staff's
            // pictures go straight to the viewer below.
            if (staffID != null && staffID.equals(CAMApp.selfId)) {
                // The condition reduces to an upload time of 0 with progress other than 100. If
                // the upload service is running, the user is told to wait; otherwise the single
                // file is re-sent from FileTools.IMAGE_PATH under this log's id.
                if (picInfo.getUploadTime() == 0
                        && (picInfo.getUploadTime() != 0 || picInfo
                        .getUpload_progress() != 100)) {
                    if (ServiceUtil.isServiceRunning(mContext, "com.cyvonia.cam.android.phone.worklog.serviece.UploadImageServer")) {
                        T.showShort(mContext, "努力上传中，请稍候...");
                    } else {
                        ArrayList<String> localpaths = new ArrayList<>();
                        localpaths.add(FileTools.IMAGE_PATH + File.separator + picInfo.getPicName());

                        transfer.uploadLogImgList(localpaths, log.getLogId());
                    }
                    return;
                }
                itemView.startAnimation(AnimationUtils.loadAnimation(mContext,
                        R.anim.grid_item_alpha_anim));
                imageBrower(position, local, log);
                return;
            }
            // Other staff's pictures open in the viewer for any progress value except 101.
            if (picInfo.getUpload_progress() != 101) {
                itemView.startAnimation(AnimationUtils.loadAnimation(mContext,
                        R.anim.grid_item_alpha_anim));
                imageBrower(position, local, log);
            }
        }
    }

    /**
     * Keeps the image worker from loading while the list is dragged or flung, and lets it load
     * only the visible rows once scrolling stops.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    CAMLog.v("respone checkitem", "SCROLL_STATE_IDLE");
                    loadImage();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    CAMLog.v("respone checkitem", "SCROLL_STATE_TOUCH_SCROLL");
                    mImageWorker.lock();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    CAMLog.v("respone checkitem", "SCROLL_STATE_FLING");
                    mImageWorker.lock();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

        /*
         * 下载图片
         */
        public void loadImage() {
            // end is clamped to the last log index: with 10 logs and a last visible position of
            // 11, end becomes 9. The load range is set before unlock so that the worker resumes on
            // the visible rows only.
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();
            if (end >= getCount()) {
                end = getCount() - 1;
            }
            mImageWorker.setLoadLimit(start, end);
            mImageWorker.unlock();
        }
    };

}
