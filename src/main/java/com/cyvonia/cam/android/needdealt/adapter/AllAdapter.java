/*
 * Builds the single pending-items list from NeedDealtBean groups: each group supplies one header
 * row followed by its item rows, and getView picks one of two layouts by position. A child row is
 * drawn by the setter chosen from its integer function code, after hide has reset the shared
 * Holder views. Click listeners keep the item and its function code, then open detail or reject
 * screens, toggle batch selection through CallBack, or start network tasks. The result handlers
 * close the waiting overlay through baffleHandler and broadcast "upload_todo_list_filter" with the
 * function and id so the owning list can drop or refresh that item.
 */
package com.cyvonia.cam.android.needdealt.adapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.expensemanage.bean.BaoXiaoBean;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.meetingroom.bean.MRAuditBean;
import com.cyvonia.cam.android.mission.adapter.MissionListAdapter2;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.bean.DealtBean;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.bean.NeedDealtBean;
import com.cyvonia.cam.android.needdealt.fragment.AllListFragment;
import com.cyvonia.cam.android.needdealt.fragment.AllTodoListFragment;
import com.cyvonia.cam.android.newmission.bean.NewMission;
import com.cyvonia.cam.android.nvwa.bean.NvwaTodo;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.bean.AttendanceChatBean;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.rulechange.bean.RuleChange;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.business.bean.PlaceTimeBean;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.patchcheck.common.PatcheckUtil;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.checklist.CheckItemGridAdapter;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.transfer.adapter.ListPicGridAdapter;
import java.util.Date;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import com.cyvonia.cam.android.application.bean.ApplyBean;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.needdealt.bean.FaceAuditBean;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.project.bean.Project;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Spannable;
import com.cyvonia.cam.android.application.task.WifiPickTask;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.customeraudit.activity.CAuditDetailActivity;
import com.cyvonia.cam.android.customeraudit.activity.RejectCustomerActivity;
import com.cyvonia.cam.android.customeraudit.task.DoAuditCustomerTask;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.schedulemanager.adapter.ShiftRecordTextAdapter;
import com.cyvonia.cam.android.schedulemanager.utils.ScheduleUtil;
import android.graphics.Paint;
import android.text.TextUtils.TruncateAt;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.baidu.location.BDLocation;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.meeting.activity.AuditMeetingDetailActivity;
import com.cyvonia.cam.android.meeting.task.RequestCancelMeet;
import com.cyvonia.cam.android.meetingroom.activity.RejectMRActivity;
import com.cyvonia.cam.android.meetingroom.task.DoAuditMRTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.RequestURL;
import java.io.UnsupportedEncodingException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.customervisit.adapter.ListItemGridAdapter;
import com.cyvonia.cam.android.needdealt.task.AddSignTask;
import com.cyvonia.cam.android.needdealt.task.HandleExternalTodoTask;
import com.cyvonia.cam.android.phone.activity.AuditActivity;
import com.cyvonia.cam.android.phone.activity.leave.AuditDetailActivity;
import com.cyvonia.cam.android.phone.activity.leave.ResumeWorkDetailActivity;
import com.cyvonia.cam.android.phone.attend.managerlist.AttCheckContactDialogAdapter;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.leave.model.LeaveExtraInfo;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import android.os.Bundle;
import com.cyvonia.cam.android.application.activity.BuyApplyActivity;
import com.cyvonia.cam.android.application.activity.GeneralApplyActivity;
import com.cyvonia.cam.android.application.activity.OvertimeActivity;
import com.cyvonia.cam.android.application.activity.OvertimeCheckDetalActivity;
import com.cyvonia.cam.android.application.activity.PayApplyActivity;
import com.cyvonia.cam.android.application.activity.SalesApplyActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.expensemanage.activity.BaoXiaoActivty;
import com.cyvonia.cam.android.meeting.activity.MeetingDetailActivity;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtDetailActivity;
import com.cyvonia.cam.android.needdealt.activity.PhoneApprovalDetailActivity;
import com.cyvonia.cam.android.nvwa.activity.NvwaWebActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckAuditFormActivity;
import com.cyvonia.cam.android.patchclock.activity.PatchClockAuditFormActivity;
import com.cyvonia.cam.android.phone.activity.AttAuditActivity;
import com.cyvonia.cam.android.phone.activity.AttendanceChatListActivity;
import com.cyvonia.cam.android.phone.activity.CAMMapActivity;
import com.cyvonia.cam.android.phone.face.activity.PhotoFilterActivity2;
import com.cyvonia.cam.android.phone.view.attend.listener.LocationClickListener;
import com.cyvonia.cam.android.phonenumber.activity.PhoneAuditFormActivity;
import com.cyvonia.cam.android.project.activity.FillCheckDetaillActivity;
import com.cyvonia.cam.android.project.activity.ProjectCheckAuditActivity;
import com.cyvonia.cam.android.project.activity.ProjectWorkDetailActivity;
import com.cyvonia.cam.android.rulechange.activity.RuleChangeActivity;
import com.cyvonia.cam.android.schedulemanager.activity.AddChangeShiftActivity;
import java.io.Serializable;
import java.util.Calendar;
import com.cyvonia.cam.android.application.activity.ManagerAuditor;
import com.cyvonia.cam.android.application.activity.RejectActivity;
import com.cyvonia.cam.android.application.task.AuditOvertimeTask;
import com.cyvonia.cam.android.business.activity.RejectActvity;
import com.cyvonia.cam.android.business.http.BusinessHttp;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.patchcheck.activity.AgreeAttendResultActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckRejectActvity;
import com.cyvonia.cam.android.patchclock.activity.PatchClockRejectActvity;
import com.cyvonia.cam.android.patchclock.task.PatchClockAuditTask;
import com.cyvonia.cam.android.phone.activity.leave.RejectLeaveActivity;
import com.cyvonia.cam.android.schedulemanager.activity.AddRejectReasonActivity;
import com.cyvonia.cam.android.schedulemanager.task.ChangeShiftAuditTask;
import org.json.JSONArray;
import android.annotation.SuppressLint;
import com.cyvonia.cam.android.customform.activity.CustomFormAuditActivity;
import com.cyvonia.cam.android.customform.task.DealWithFormTask;
import com.cyvonia.cam.android.expensemanage.task.ExpenseAuditTask;
import com.cyvonia.cam.android.needdealt.activity.AddSignActivity;
import com.cyvonia.cam.android.needdealt.activity.HandlerByCSActivity;
import com.cyvonia.cam.android.needdealt.activity.ResponseActivity;
import com.cyvonia.cam.android.needdealt.task.GetTodoStaffTask;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import java.util.UUID;
import com.cyvonia.cam.android.application.task.WorkAuditTask;

/**
 * Keeps no row data besides mList; every position is mapped back to a group and an index inside it
 * on each call, so after setmList the caller must call notifyDataSetChanged for the list to
 * redraw.
 */
public class AllAdapter extends BaseAdapter {

    /**
     * View type ids returned by getItemViewType. ListView uses them as indexes into its recycle
     * bins, so they must stay within 0 to getViewTypeCount() - 1, which here means exactly 0 and
     * 1.
     */
    private static final int GROUP_TYPE = 0;
    private static final int CHILD_TYPE = 1;

    /**
     * Implemented by the owning screen. onRefresh is called after a custom-form action reports
     * state 2, and onListenseleFile receives the id and function code of an item whose selection
     * tick was tapped.
     */
    public interface CallBack {

        /**
         * Asked for when the server says the list must be reloaded rather than just one item
         * removed.
         */
        public void onRefresh();
        
        /**
         * Receives an item id and its function code; the owner is expected to flip that item's
         * selection and redraw.
         */
        public void onListenseleFile(String tag,int postion);
	}

    /**
     * Stays null until setCallBack is called; SelectOnclick and AuditHandler call it without a
     * null check, so it must be set before any row can be tapped.
     */
    private CallBack callback = null;
    /**
     * Groups in display order. A group's getItemCount counts its header too, because index 0 of
     * each group is drawn as the header row.
     */
    private ArrayList<NeedDealtBean> mList;
    private Context mContext;
    private CAMApp app;
    /**
     * The same object as mContext, cast once in the constructor; used for starting screens,
     * transitions and reading the attendance type list.
     */
    private NeedDealtActivity mActivity;
    /**
     * Screen-proportion sizes shared by the app, used for button, row and dialog dimensions.
     */
    private LayoutProportion lp;
    private DecimalFormat df = null;
    /**
     * The external item whose add-sign or copy action is in progress. It is set just before the
     * staff picker opens and read later by addSign and cc, once the owner hands back the chosen
     * staff.
     */
    private ExternalDealtBean addSignBean;
    /**
     * Staff by id for the current tenant, loaded once when the adapter is built; attendance rows
     * read it to draw the applicant's avatar.
     */
    private HashMap<String, Staff> staffMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
    /**
     * Set by the owner; the staff picker is started through this fragment so that its result
     * (request 1006 or 1001) returns to the fragment, not to the activity.
     */
    public AllListFragment allListFragment;
    /**
     * In batch mode a tap anywhere on a selectable row toggles its selection instead of opening
     * the detail screen.
     */
    private boolean isBatch;// 是否是批量审批

    public boolean isBatch() {
        return isBatch;
    }

    public void setBatch(boolean isBatch) {
        this.isBatch = isBatch;
    }

    private MissionListAdapter2.CallBack missionCallBack = null;
    /**
     * Loads attachment thumbnails and face photos; it is locked while the list scrolls and
     * unlocked for the visible range when scrolling stops.
     */
    private ImageWorker mImageWorker = null;
    /**
     * Separate loader for staff avatars, set up without fade-in and with its own placeholder.
     */
    private ImageWorker mImageWorker4Face = null;

    // 采集结果：what为0表示成功并广播刷新待办，否则提示错误信息
    private Handler pickHandler = new Handler(new Handler.Callback() {
        // On success msg.obj carries the picked item's id, which is broadcast with function 14 so
        // the list can remove that row; on failure msg.obj is an error text, and an empty one
        // shows nothing.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                T.showShort(mContext, "采集成功");
                String id = (String) msg.obj;
                Intent intent = new Intent("upload_todo_list_filter");
                intent.putExtra("function", 14);
                intent.putExtra("id", id);
                mContext.sendBroadcast(intent);
            } else {
                String errorMsg = (String) msg.obj;
                if (!TextUtils.isEmpty(errorMsg)) {
                    T.showShort(mContext, errorMsg);
                }
            }
            return true;
        }
    });

    /**
     * Pauses image decoding while the list is dragged or flung and resumes it for the visible rows
     * once scrolling settles, so images are not fetched for rows that only flash past.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the three standard scroll states are handled; an idle state triggers loading
            // and the other two lock the loader.
            switch (scrollState) {
                // 当不滚动的时候
                case SCROLL_STATE_IDLE:
                    CAMLog.v("respone checkitem", "SCROLL_STATE_IDLE");
                    loadImage();
                    break;
                // 正在滚动
                case SCROLL_STATE_TOUCH_SCROLL:
                    CAMLog.v("respone checkitem", "SCROLL_STATE_TOUCH_SCROLL");
                    mImageWorker.lock();
                    break;
                // 快速滑动
                case SCROLL_STATE_FLING:
                    CAMLog.v("respone checkitem", "SCROLL_STATE_FLING");
                    mImageWorker.lock();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

        }

        // Limits loading to the rows currently on screen, then releases the lock set during
        // scrolling.
        public void loadImage() {
            int start = mListView.getFirstVisiblePosition();
            int end = mListView.getLastVisiblePosition();
            // The list can report a last visible position past the adapter's last index; with 10
            // rows a reported 11 is cut back to 9 so the load limit stays inside the data.
            if (end >= getCount()) {
                end = getCount() - 1;
            }
            mImageWorker.setLoadLimit(start, end);
            mImageWorker.unlock();
        }
    };
    /**
     * Null when the constructor got no list; in that case no scroll listener is installed and
     * loadImage is never reached.
     */
    private ListView mListView = null;

    /**
     * Replaces the groups only; it does not notify, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setmList(ArrayList<NeedDealtBean> mList) {
        this.mList = mList;
    }

    public void setCallBack(CallBack callback) {
        this.callback = callback;
    }

    public void setMissionCallBack(MissionListAdapter2.CallBack missionCallBack) {

        this.missionCallBack = missionCallBack;
    }

    /**
     * The owner's handler for the waiting overlay: callers send 0 before starting a request and
     * the result handlers send 1 to close it.
     */
    private Handler baffleHandler;

    /**
     * The context must be a NeedDealtActivity, because it is cast directly; the list is optional
     * and only enables pause-while-scrolling image loading.
     */
    public AllAdapter(Context context, ArrayList<NeedDealtBean> list,
            XListView listview, AllTodoListFragment.OnEmptyList onEmptyList, Handler baffleHandler) {
        mContext = context;
        app = (CAMApp) mContext.getApplicationContext();
        mActivity = (NeedDealtActivity) mContext;
        this.baffleHandler = baffleHandler;
        mList = list;

        lp = CAMApp.getInstance().getProportion();
        mImageWorker = ((CAMApp) context.getApplicationContext()).getImageWorkerObj();
        // Reusing the app-wide loader means clearing any lock or limit left by another screen
        // before this list uses it.
        mImageWorker.restore();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(mContext);
        }
        // Rows show thumbnails only, with the empty-photo drawable until each image arrives.
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.empty_photo);
        // With no list view the scroll listener is skipped, and the image worker stays in whatever
        // lock state restore left it.
        if (listview != null) {
            mListView = listview;
            mListView.setOnScrollListener(onScrollListener);
        }
        df = new DecimalFormat("0.##");

        // The avatar loader is configured separately so avatars use a face placeholder and appear
        // without a fade.
        mImageWorker4Face = CAMApp.getInstance().getAvatarImageWorkerObj();
        mImageWorker4Face.restore();

        if (mImageWorker4Face == null) {
            mImageWorker4Face = ImageWorker.getInstance(context);
        }
        mImageWorker4Face.setIsThumb(true);
        mImageWorker4Face.setImageFadeIn(false);
        mImageWorker4Face.setLoadingImage(R.drawable.face18);

    }

    /**
     * Returns the total rows across all groups, headers included; for groups whose counts are 3
     * and 2 this gives 5.
     */
    @Override
    public int getCount() {
        int i = 0;
        // A null or empty list yields 0, which shows the list as empty.
        if (mList != null && mList.size() > 0) {
            for (NeedDealtBean b : mList) {
                int j = b.getItemCount();
                i += j;
            }
        } else {
            i = 0;
        }

        return i;
    }

    /**
     * Walks the groups adding their sizes; a position equal to a group's starting offset is that
     * group's header.
     */
    @Override
    public int getItemViewType(int position) {
        // Positions outside 0 to getCount() - 1, or a null list, fall back to the header type.
        if (mList == null || position < 0 || position >= getCount()) {
            return GROUP_TYPE;
        }
        // base is the first flat position of the current group; with counts 3 and 2 the headers
        // sit at 0 and 3.
        int base = 0;
        for (NeedDealtBean bean : mList) {
            int groupSize = bean.getItemCount();
            int subPositon = position - base;
            // Only an offset of exactly 0 marks a header; any other offset moves on to the next
            // group.
            if (subPositon == 0) {
                return GROUP_TYPE;
            }
            base += groupSize;
        }
        // A position that never matched a group start is an item row; with counts 3 and 2,
        // positions 1, 2 and 4 end up here.
        return CHILD_TYPE;

    }

    /**
     * Maps a flat position to the group's own item; with counts 3 and 2, position 4 gives offset 1
     * in the second group, so bean.getItem(1) is returned.
     */
    @Override
    public Object getItem(int position) {
        // Out of range or null list returns null, which getView checks before binding.
        if (mList == null || position < 0 || position >= getCount()) {
            return null;
        }
        int base = 0;
        for (NeedDealtBean bean : mList) {
            int groupSize = bean.getItemCount();
            int subPositon = position - base;
            // The first group whose size exceeds the offset owns the position; otherwise its size
            // is added to base and the next group is tried.
            if (subPositon < groupSize) {
                return bean.getItem(subPositon);
            }
            base += groupSize;

        }
        return null;
    }

    /**
     * Inflates or reuses a layout per view type and binds it; a recycled view always matches the
     * type because ListView only offers a convertView from the same type's bin.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        GroupHolder groupHolder;
        // Header rows use need_dealt_item with a GroupHolder tag, item rows use
        // need_dealt_inner_list_item with a Holder tag; the tag cast depends on that pairing.
        switch (getItemViewType(position)) {
            case GROUP_TYPE: {
                if (convertView == null) {
                    LayoutInflater mInflater = LayoutInflater.from(mContext);
                    convertView = mInflater.inflate(
                            R.layout.need_dealt_item, null);
                    groupHolder = new GroupHolder(convertView);
                    convertView.setTag(groupHolder);
                } else {
                    groupHolder = (GroupHolder) convertView.getTag();
                }
                // The header item is a DealtBean carrying the function code, the group name and
                // the item count.
                DealtBean d = (DealtBean) getItem(position);
                if (d != null) {
                    int j = d.getFunction();
                    // These three function codes show the group's own typename with a shared icon;
                    // every other code maps to a fixed label and icon in setview.
                    if (j == 9797
                            || j == 19
                            || j == 26) {
                        setview(groupHolder, d.typename, d.getCount());
                    } else {
                        setview(groupHolder, d.getFunction(), d.getCount());
                    }
                }
            }
                break;
            case CHILD_TYPE: {
                if (convertView == null) {
                    LayoutInflater mInflater = LayoutInflater.from(mContext);
                    convertView = mInflater.inflate(
                            R.layout.need_dealt_inner_list_item, null);
                    holder = new Holder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                // Item rows are also DealtBean wrappers whose object is the real record for that
                // function.
                DealtBean d = (DealtBean) getItem(position);
                if (d != null) {
                    // The position is passed on so image loaders can tie each request to its row.
                    setview(holder, d.getObject(),
                            d.getFunction(), position);
                }

            }
                break;

            default:
                break;
        }
        return convertView;

    }

    /**
     * Writes "<label>(count)" and the matching icon for a known function code; a code not listed
     * changes neither, so a new kind of group needs a case here.
     */
    private void setview(GroupHolder holder, int j, int count) {
        // The nested list inside the header layout is never shown by this adapter.
        holder.listViwe.setVisibility(View.GONE);
        switch (j) {
            case 4:
                holder.typeTv.setText("出差" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_bussiness);
                break;
            case 2:
                holder.typeTv.setText("请假" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_leave);
                break;
            case 1:
                holder.typeTv.setText("考勤" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_checkin);
                break;
            case 3:
                holder.typeTv.setText("加班" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_overtime);
                break;
            case 5:
                holder.typeTv.setText("考勤修正" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_patcheck);
                break;
            case 6:
                holder.typeTv.setText("人脸识别" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_face);
                break;
            case 7:
                holder.typeTv.setText("工作申请" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_apply);
                break;
            case 12:
                holder.typeTv.setText("任务" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_mission);
                break;
            case 8:
                holder.typeTv.setText("更换号码" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_phone);
                break;
            case 9:
                holder.typeTv.setText("项目工作" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_project);
                break;
            case 18:
                holder.typeTv.setText("调换班" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_changeshift);
                break;
            case 11:
                holder.typeTv.setText("会议" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_meeting);
                break;
            // Function 20 shares the meeting label with function 11 but uses a different icon.
            case 20:
                holder.typeTv.setText("会议" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_mraudit);
                break;
            case 10:
                holder.typeTv.setText("位置采集" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_loc_collect);
                break;
            case 14:
                holder.typeTv.setText("WIFI采集" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_wifipick);
                break;
            case 15:
                holder.typeTv.setText("项目补签审批" + "(" + count + ")");
                holder.typeIcon
                        .setBackgroundResource(R.drawable.todo_proj_fill_check);
                break;
            case 16:
                holder.typeTv.setText("项目考勤确认" + "(" + count + ")");
                holder.typeIcon
                        .setBackgroundResource(R.drawable.todo_proj_check_affirm);
                break;
            case 17:
                holder.typeTv.setText("补签" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.patch_clock_apply_2x);
                break;
            case 21:
                holder.typeTv.setText("加班考勤确认" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_overtime_check);
                break;
            case 22:
                holder.typeTv.setText("客户信息审核" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_caaudit);
                break;
            case 24:
                holder.typeTv.setText("报销审批" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_baoxiao_audit);
                break;
            case 27:
                holder.typeTv.setText("考勤沟通" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_caaudit);
                break;
            case 25:
                holder.typeTv.setText("考勤变更审批" + "(" + count + ")");
                holder.typeIcon.setBackgroundResource(R.drawable.todo_rule_change);
                break;

            default:
                break;
        }
    }

    /**
     * Used for the function codes whose label comes from the server, so the count is appended to
     * the given name and the shared external icon is used.
     */
    private void setview(GroupHolder holder, String name, int count) {
        holder.listViwe.setVisibility(View.GONE);
        holder.typeTv.setText(name + "(" + count + ")");
        holder.typeIcon.setBackgroundResource(R.drawable.todo_external);
    }

    /**
     * Resets the recycled holder, then fills only the block for this function; the object must be
     * the type that the case casts to, or a ClassCastException follows.
     */
    private void setview(Holder holder, Object obj, int function, int position) {
        // The holder may last have shown a different kind of item, so everything goes back to the
        // hidden baseline first.
        hide(holder);
        switch (function) {

            case 1:
                setCheckView(holder, (DataAttend4Aud) obj, position);
                break;
            case 2:
                setLevalView(holder, position, (Map<String, Object>) obj);
                break;
            case 3:
                setOvertimeView(holder, (OverTimeBean) obj);
                break;
            case 4:
                setBussinessView(holder, (Business) obj);
                break;
            case 5:
                setPatcheckView(holder, (Patcheck) obj, position);
                break;
            case 17:
                setPatchClockView(holder, (PatchClock) obj);
                break;
            case 18:
                setChangeShiftView(holder, (ChangeShift) obj);
                break;
            case 6:
                setFaceAuditView(holder, position, (CollectFace) obj);
                break;
            case 7:
                setApplyView(holder, position, (AuditListbean) obj);
                break;
            case 24:
                setBaoXiaoView(holder, (BaoXiaoBean) obj);
                break;
            case 8:
                setPhoneAuditView(holder, (PhoneNO) obj);
                break;
            case 9:
                setProjectView(holder, (ProjectWork) obj);
                break;
            case 15:
                setProjFillChecView(holder, (ProjectFillCheckBean) obj);
                break;
            case 16:
                setProjCheckAffiramView(holder, (ProjectCheckbean) obj);
                break;
            case 21:
                setOvertimeCheckAffiramView(holder, (OvertimeCheckBean) obj);
                break;
            case 10:
                setLocCollectView(holder, (Map<String, Object>) obj);
                break;
            case 14:
                setWifiPickView(holder, (Map<String, Object>) obj);
                break;
            case 25:
                setRuleChageView(holder, (RuleChange) obj);
                break;
            case 12:
                setMissionView(holder, (NewMission) obj, position);
                break;
            case 11:
                setMeetingView(holder, (MeetingBean) obj);
                break;
            case 20:
                setMRauditView(holder, (MRAuditBean) obj);
                break;
            case 22:
                setCustomerAuditView(holder, (CustomerBean) obj);
                break;
            case 27:
                setAttChatView(holder, (AttendanceChatBean) obj);
                break;
            case 9797:
                setExternalView(holder, (ExternalDealtBean) obj, 9797);
                break;
            case 19:
                setPhoneApprovalView(holder, (ExternalDealtBean) obj, 19);
                break;
            case 26:
                setNvwaView(holder, (NvwaTodo) obj);
                break;
            // Unknown function codes leave the row in its reset state with no click action.
            default:
                break;
        }
    }


    /**
     * Sets the baseline each setter relies on: every block and optional line hidden, while the
     * fixed agree and reject buttons and the dynamic button row are visible.
     */
    public void hide(Holder holder) {
        holder.formLay.setVisibility(View.GONE);
        holder.checkLay.setVisibility(View.GONE);
        holder.changShiftLay.setVisibility(View.GONE);
        holder.faceLay.setVisibility(View.GONE);
        holder.missionLay.setVisibility(View.GONE);
        holder.btnLay.setVisibility(View.GONE);
        holder.externalBtnParent.setVisibility(View.GONE);
        holder.externalSelect_lay.setVisibility(View.GONE);
        holder.formDot.setVisibility(View.GONE);
        holder.tv0.setVisibility(View.GONE);
        holder.tv_phoneApprovalTitle.setVisibility(View.GONE);
        holder.tv_phoneApprovalContent.setVisibility(View.GONE);
        holder.tv1.setVisibility(View.GONE);
        holder.tv2.setVisibility(View.GONE);
        holder.tv3.setVisibility(View.GONE);
        holder.tv4.setVisibility(View.GONE);
        holder.checkTv0.setVisibility(View.GONE);
        holder.checkTv1.setVisibility(View.GONE);
        holder.memberTv.setVisibility(View.GONE);
        holder.nextAuditors.setVisibility(View.GONE);
        holder.auditors.setVisibility(View.GONE);
        holder.siteLay.setVisibility(View.GONE);
        holder.connect.setVisibility(View.GONE);
        holder.grid.setVisibility(View.GONE);
        holder.repealBtn.setVisibility(View.GONE);
        // These three stay visible in the baseline; setters that do not use them hide their parent
        // blocks or hide the buttons themselves.
        holder.agreeBtn.setVisibility(View.VISIBLE);
        holder.rejcetBtn.setVisibility(View.VISIBLE);
        holder.buttonsLayout.setVisibility(View.VISIBLE);
        holder.wifiPickLayout.setVisibility(View.GONE);
        holder.caLayout.setVisibility(View.GONE);
        holder.mrAuditLayout.setVisibility(View.GONE);
        holder.pcConfirmLay.setVisibility(View.GONE);
        holder.checkAuditLayout.setVisibility(View.GONE);
        holder.baoXiaoLay.setVisibility(View.GONE);
        holder.attChatLay.setVisibility(View.GONE);
        holder.nvwaLayout.setVisibility(View.GONE);
        holder.nvwaOneLay.setVisibility(View.GONE);
        holder.nvwaTwoLay.setVisibility(View.GONE);
        holder.nvwaInfoLay.setVisibility(View.GONE);
        holder.nvwaOneLeftTv.setVisibility(View.GONE);
        holder.nvwaOneRightTv.setVisibility(View.GONE);
        holder.nvwaTwoLeftTv.setVisibility(View.GONE);
        holder.nvwaTwoRight.setVisibility(View.GONE);
    }


    /**
     * Caches the header row's views so findViewById runs once per inflated header.
     */
    class GroupHolder {
        ImageView typeIcon;
        TextView typeTv;
        ForScrollListView listViwe;
        LinearLayout typeLay;
        public GroupHolder(View convertView) {
            this.typeIcon = (ImageView) convertView
                    .findViewById(R.id.need_dealt_item_type_iocn);
            this.typeTv = (TextView) convertView
                    .findViewById(R.id.need_dealt_item_type);
            this.listViwe = (ForScrollListView) convertView
                    .findViewById(R.id.need_dealt_list);
            this.typeLay = (LinearLayout) convertView
                    .findViewById(R.id.need_dealt_item_type_lay);
        }
	}
	
	/**
	 * Attendance check row: title, date line, one face picture, a selection tick when the record
	 * can be audited, and the applicant's avatar.
	 */
	private void setCheckView(Holder holder, final DataAttend4Aud item,
	        final int position)
	{
		holder.checkLay.setVisibility(View.VISIBLE);
		holder.detail_face.setVisibility(View.VISIBLE);
		holder.checkTitle.setText(item.getName() + " " + item.getAudresult());
		holder.subleft.setText(item.getDateStr() + item.getCheck());
		holder.checkStateTv.setText(item.getAuditStr());
		setPics(holder, item.getFacepicid(), position);
		
		// Only records the current user may audit show the tick; the others stay out of batch
		// selection.
		if (item.isCanaudit())
		{
			holder.selectIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.selectIcon.setVisibility(View.GONE);
		}
		// The drawable mirrors the item's own selected flag, so the state survives view recycling.
		if (item.isSelect())
		{
			holder.selectIcon.setBackgroundResource(R.drawable.item_selected);
		}
		else
		{
			holder.selectIcon.setBackgroundResource(R.drawable.item_unselect);
		}
		// The tick area always toggles selection; the row itself only toggles in batch mode and
		// otherwise opens the detail.
		holder.checkSelectLay.setOnClickListener(new SelectOnclick(item, 1));
		if (isBatch)
		{
			holder.checkLay.setOnClickListener(new SelectOnclick(item, 1));
		}
		else
		{
			holder.checkLay.setOnClickListener(new itemOnclick(item, 1));
		}
		
		// An empty location or the literal "none" marker hides the location line.
		if (StringUtil.isEmpty(item.getLocation())
		        || item.getLocation().equals("无"))
		{
			holder.checkTv0.setVisibility(View.GONE);
		}
		else
		{
			holder.checkTv0.setVisibility(View.VISIBLE);
			holder.checkTv0.setText("位置:" + item.getLocation());
		}
		// The staff memo is hidden under the same two conditions as the location.
		if (TextUtils.isEmpty(item.getStaffMemo())
		        || "无".equals(item.getStaffMemo()))
		{
			holder.checkTv1.setVisibility(View.GONE);
		}
		else
		{
			holder.checkTv1.setVisibility(View.VISIBLE);
			holder.checkTv1.setText("原因说明:" + item.getStaffMemo());
		}
		
		// 获取头像信息
		final Staff staff = staffMap.get(item.getStaffId());
		// The avatar and its click are set only when the staff id is found in staffMap.
		if (null != staff)
		{
			String name = "";
			// Names longer than two characters keep only their last two for the text avatar; a
			// four-character name keeps characters three and four.
			if (staff.getName().length() > 2)
			{
				name = staff.getName().substring(staff.getName().length() - 2,
				        staff.getName().length());
			}
			else
			{
				name = staff.getName();
			}
			if (!StringUtil.isEmpty(name))
			{
				AvatarImage icon = staff.getIconCustom();
				if (icon != null)
				{
					// Type 0 shows the default head, type 1 a coloured circle with the short name,
					// type 2 a downloaded photo.
					switch (icon.getType())
					{
						case 0:
							holder.detail_face
							        .setImageResource(R.drawable.chat_default_head);
							break;
						case 1:
							holder.detail_face.setText(name);
							// The icon name holds a 1-based colour number, so a name of "3" picks
							// osFaceImg[2]; a non-numeric name throws NumberFormatException.
							holder.detail_face
							        .setFillColorResource(CAMApp.osFaceImg[Integer
							                .valueOf(icon.getName()) - 1]);
							holder.detail_face.setImageDrawable(null);
							holder.detail_face.setTextColor(Color.WHITE);
							
							break;
						// Clearing the text first stops a recycled text avatar from showing over
						// the photo.
						case 2:
							holder.detail_face.setText("");
							setHeadImage(holder.detail_face, icon, position,
							        staff);
							break;
					}
				}
				else
				{
					holder.detail_face
					        .setImageResource(R.drawable.chat_default_head);
				}
			}
			// Tapping the avatar opens that staff member's profile with a slide transition.
			holder.detail_face.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Animation anim = AnimationUtils.loadAnimation(mContext,
					        R.anim.grid_item_alpha_anim);
					v.startAnimation(anim);
					Intent intent = new Intent(mContext,
					        ProfileEditingActivity.class);
					intent.putExtra("extra_staff_id", staff.getId());
					mContext.startActivity(intent);
					if (mContext instanceof Activity)
					{
						((Activity) mContext).overridePendingTransition(
						        R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
		}
	}
	
	/**
	 * Leave row drawn from a map; "audit_state" and "canaudit" are unboxed directly, so both keys
	 * must be present or a NullPointerException follows.
	 */
	private void setLevalView(final Holder holder, final int position,
	        final Map<String, Object> item)
	{
		holder.formLay.setVisibility(View.VISIBLE);
		holder.tv1.setVisibility(View.VISIBLE);
		holder.tv0.setVisibility(View.VISIBLE);
		int state = (Integer) item.get("audit_state");
		final boolean isCanAudit = (Boolean) item.get("canaudit");
		// A missing or empty next-auditor list hides the line; otherwise the ids are turned into a
		// name string.
		final Object object = item.get("nextauditors");
		if (object == null)
		{
			holder.nextAuditors.setVisibility(View.GONE);
		}
		else
		{
			ArrayList<String> nextAuditors = (ArrayList<String>) object;
			if (nextAuditors.size() > 0)
			{
				holder.nextAuditors.setVisibility(View.VISIBLE);
				holder.nextAuditors.setText(
				        "下一审批人:" + GetAttdsCCsUtil.getNameStringByIdList(
				                nextAuditors));
			}
			else
			{
				holder.nextAuditors.setVisibility(View.GONE);
			}
		}
		
		holder.tv0.setText((String) item.get("title"));
		holder.tv1.setText((String) item.get("info"));
		// When set, the second department is shown in a wrap-content line with a 20dp left indent.
		String dept = (String) item.get("seconddept");
		if (!StringUtil.isEmpty(dept))
		{
			holder.tv2.setVisibility(View.VISIBLE);
			holder.tv2.setText(dept);
			LinearLayout.LayoutParams paramsl = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.WRAP_CONTENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.tv2.setLayoutParams(paramsl);
			holder.tv2.setPadding(DensityUtil.dip2px(mContext, 20), 1, 0, 0);
		}
		else
		{
			holder.tv2.setVisibility(View.GONE);
			holder.tv2.setText("");
		}
		// A reason equal to just the label prefix means no reason was entered, so the line is
		// hidden.
		if ("请假事由：".equals(item.get("reason")))
		{
			holder.tv3.setVisibility(View.GONE);
		}
		else
		{
			holder.tv3.setVisibility(View.VISIBLE);
			holder.tv3.setText((String) item.get("reason"));
		}
		
		// A non-blank time exception is shown in red as a warning; blank text of only spaces
		// counts as none.
		String exception = (String) item.get("timeexception");
		if (exception != null && exception.trim().length() != 0)
		{
			holder.tv4.setVisibility(View.VISIBLE);
			holder.tv4.setTextColor(Color.parseColor("#ff0000"));
			holder.tv4.setText("提示：" + exception);
		}
		else
		{
			holder.tv4.setVisibility(View.GONE);
		}
		
		// Button size is reset here because another kind of item may have resized the same buttons
		// on a recycled view.
		Helper.setHeightAndWidth(holder.agreeBtn,
		        lp.auditItemButtonH, lp.auditItemButtonW);
		Helper.setHeightAndWidth(holder.rejcetBtn,
		        lp.auditItemButtonH, lp.auditItemButtonW);
		
		holder.stateTv.setText((String) item.get("state"));
		// Attachments go into a three-column grid and tapping one opens the full-size browser.
		final ArrayList<PicInfo> picInfos = (ArrayList<PicInfo>) item.get(
		        "picinfos");
		if (picInfos != null && picInfos.size() > 0)
		{
			holder.grid.setVisibility(View.VISIBLE);
			holder.grid.setAdapter(new CheckItemGridAdapter(position, picInfos,
			        mContext, mImageWorker, 3));
			// A progress of 101 is skipped, so a failed picture is never opened in the browser.
			holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
				        int pos, long id)
				{
					// 101 marks a picture whose upload failed
					if (picInfos.get(pos)
					        .getUpload_progress() != 101)
					{
						Animation anim = AnimationUtils.loadAnimation(mContext,
						        R.anim.grid_item_alpha_anim);
						view.startAnimation(anim);
						imageBrower(pos, picInfos);
					}
				}
			});
		}
		else
		{
			holder.grid.setVisibility(View.GONE);
		}
		// Tapping the row opens the leave detail built from this same map.
		holder.formLay.setOnClickListener(new itemOnclick(item, 2));
		
		// Server-defined action buttons replace the fixed ones when the list is not empty.
		ArrayList<ActionBean> actionList = (ArrayList<ActionBean>) item
		        .get("actionlist");
		if (actionList != null && actionList.size() > 0)
		{
			// The dynamic row is shared by every kind of item, so buttons from a previously bound
			// item are removed before adding new ones.
			holder.buttonsLayout.removeAllViews();
			holder.externalBtnParent.setVisibility(View.VISIBLE);
			for (int i = 0; i < actionList.size(); i++)
			{
				ActionBean bean = actionList.get(i);
				if (bean != null)
				{
					View view = LayoutInflater.from(mContext).inflate(
					        R.layout.external_btns_item, null);
					Button button = (Button) view.findViewById(R.id.btn);
					button.setText(bean.name);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					        LinearLayout.LayoutParams.WRAP_CONTENT,
					        LinearLayout.LayoutParams.WRAP_CONTENT);
					// Each button gets 10dp side margins and 8dp by 4dp padding, the same spacing
					// used by every dynamic button row in this adapter.
					int b = DensityUtil.dip2px(mContext, 10);
					params.setMargins(b, 0, b, 0);
					int left = DensityUtil.dip2px(mContext, 8);
					int right = DensityUtil.dip2px(mContext, 4);
					button.setPadding(left, right, left, right);
					button.setLayoutParams(params);
					// Each button keeps its own action and the leave map, so a tap submits that
					// action for this leave.
					button.setOnClickListener(
					        new LeavelClickListener(bean, item));
					holder.buttonsLayout.addView(view);
				}
			}
		}
		else
		{
			holder.externalBtnParent.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Overtime row: the title joins the applicant, the overtime kind and the hours, the second
	 * line shows the period, and server actions replace the fixed buttons.
	 */
	private void setOvertimeView(final Holder holder, final OverTimeBean bean)
	{
		holder.formLay.setVisibility(View.VISIBLE);
		holder.tv1.setVisibility(View.VISIBLE);
		holder.tv0.setVisibility(View.VISIBLE);
		String title = "";
		StringBuilder info = new StringBuilder();
		ArrayList<String> auditors = bean.getStaffs();
		// Applicant names longer than five characters are cut to five plus "...", so a
		// seven-character name shows its first five characters.
		if (!StringUtil.isEmpty(bean.getApplyName()))
		{
			if (bean.getApplyName().length() > 5)
			{
				title += bean.getApplyName().substring(0, 5);
				title += "...";
			}
			else
			{
				title += bean.getApplyName();
			}
		}
		int type = bean.getType();
		// A space goes between name and kind only when a name was added, so a nameless title
		// starts with the kind.
		String blank = StringUtil.isEmpty(title) ? "" : " ";
		if (type == 0)
		{
			title += blank + "其他加班";
		}
		else if (type == 1)
		{
			title += blank + "工作日加班";
		}
		else if (type == 2)
		{
			title += blank + "双休日加班";
		}
		else if (type == 3)
		{
			title += blank + "法定节假日加班";
		}
		else if (type == 4)
		{
			title += blank + "值班";
		}
		
		// Whole hours print without a decimal: 8.0 becomes " 8小时" while 7.5 keeps " 7.5小时".
		int hours = (int) bean.getHours();
		if (hours == bean.getHours())
		{
			title += " " + hours + "小时";
		}
		else
		{
			title += " " + bean.getHours() + "小时";
		}
		
		holder.tv0.setText(title);
		
		// The period string is built from the start and end millisecond times.
		info.append(Helper.getPeriodString(new Date(bean.getStartTime()),
		        new Date(bean.getEndTime())));
		
		holder.tv1.setText(info);
		
		int state = bean.getState();
		// The state text comes from a shared lookup of the numeric overtime state.
		holder.stateTv.setText(ApplyUtil.getOvertimeState(state));
		// The fixed buttons are hidden because overtime decisions come only from the server action
		// list.
		holder.repealBtn.setVisibility(View.GONE);
		holder.agreeBtn.setVisibility(View.GONE);
		holder.rejcetBtn.setVisibility(View.GONE);
		
		// Each action button submits through OverTimeClickListener with this bean.
		if (bean.actionBeans != null && bean.actionBeans.size() > 0)
		{
			holder.buttonsLayout.removeAllViews();
			holder.externalBtnParent.setVisibility(View.VISIBLE);
			for (int i = 0; i < bean.actionBeans.size(); i++)
			{
				ActionBean bean1 = bean.actionBeans.get(i);
				if (bean1 != null)
				{
					View view = LayoutInflater.from(mContext).inflate(
					        R.layout.external_btns_item, null);
					Button button = (Button) view.findViewById(R.id.btn);
					button.setText(bean1.name);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					        LinearLayout.LayoutParams.WRAP_CONTENT,
					        LinearLayout.LayoutParams.WRAP_CONTENT);
					int a = DensityUtil.dip2px(mContext, 10);
					params.setMargins(a, 0, a, 0);
					int left = DensityUtil.dip2px(mContext, 8);
					int right = DensityUtil.dip2px(mContext, 4);
					button.setPadding(left, right, left, right);
					button.setLayoutParams(params);
					button.setOnClickListener(
					        new OverTimeClickListener(bean1, bean));
					holder.buttonsLayout.addView(view);
				}
			}
		}
		else
		{
			holder.externalBtnParent.setVisibility(View.GONE);
		}
		if (StringUtil.isEmpty(bean.getReason()))
		{
			holder.tv2.setVisibility(View.GONE);
		}
		else
		{
			holder.tv2.setVisibility(View.VISIBLE);
			holder.tv2.setText(bean.getReason());
		}
		// The staff ids are resolved to names; an empty result hides the members line.
		String nextAuditors = GetAttdsCCsUtil
		        .getNameStringByIdList(auditors);
		if (StringUtil.isEmpty(nextAuditors))
		{
			holder.memberTv.setVisibility(View.GONE);
		}
		else
		{
			holder.memberTv.setVisibility(View.VISIBLE);
			holder.memberTv.setText(nextAuditors);
		}
		// Tapping the row opens the overtime form in auditor mode.
		holder.formLay.setOnClickListener(new itemOnclick(bean, 3));
	}
	
	/**
	 * Business-trip row: applicant and destination in the title, one line per stop and its period,
	 * reason, travel mates, and server actions.
	 */
	private void setBussinessView(final Holder holder, final Business business)
	{
		holder.formLay.setVisibility(View.VISIBLE);
		holder.tv1.setVisibility(View.VISIBLE);
		holder.tv2.setVisibility(View.VISIBLE);
		holder.tv0.setVisibility(View.VISIBLE);
		if (business != null)
		{
			// The title is trimmed at the end, so a missing applicant leaves no leading space
			// before the destination.
			StringBuffer title = new StringBuffer();
			if (!StringUtil.isEmpty(business.getApplicantName()))
			{
				if (business.getApplicantName().length() > 5)
				{
					title.append(business.getApplicantName()
					        .substring(0, 5));
					title.append("...");
				}
				else
				{
					title.append(business.getApplicantName());
				}
			}
			if (!StringUtil.isEmpty(business.getCity()))
			{
				title.append(" 出差" + business.getCity()
				        + BusinessUtil.getTimeStr(business.getDays(),
				                business.getHours()));
			}
			holder.tv0.setText(title.toString()
			        .trim());
			StringBuffer business_time = new StringBuffer();
			// With per-stop entries each gets its own line; otherwise the trip's city and overall
			// range are used.
			if (business.getPlaceTimeBeans() != null
			        && business.getPlaceTimeBeans()
			                .size() > 0)
			{
				ArrayList<PlaceTimeBean> pbs = business.getPlaceTimeBeans();
				PlaceTimeBean ptb = null;
				for (int i = 0; i < pbs.size(); i++)
				{
					ptb = pbs.get(i);
					// Trips that hide hours show day-only periods, other trips show full date-time
					// periods.
					if (business.isHideHour())
					{
						business_time.append(ptb.getPlace() + " ");
						business_time
						        .append(Helper
						                .getPeriodDayString(
						                        new Date(ptb
						                                .getStartDate()),
						                        new Date(ptb.getEndDate())));
						business_time.append("\n");
					}
					else
					{
						business_time.append(ptb.getPlace() + " ");
						business_time
						        .append(Helper
						                .getPeriodString(
						                        new Date(ptb
						                                .getStartDate()),
						                        new Date(ptb.getEndDate())));
						business_time.append("\n");
					}
				}
			}
			else
			{
				// The single-destination fallback uses the trip's own start and end.
				business_time.append(business.getCity() + " ");
				if (business.isHideHour())
				{
					business_time
					        .append(Helper
					                .getPeriodDayString(
					                        new Date(business.getStart()),
					                        new Date(business.getEnd())));
				}
				else
				{
					business_time
					        .append(Helper
					                .getPeriodString(
					                        new Date(business.getStart()),
					                        new Date(business.getEnd())));
				}
			}
			// Trimming removes the newline added after the last stop.
			String time = business_time.toString();
			holder.tv1.setText(time.trim());
			
			int approvedSize = 0;
			if (business.nextAuditors != null)
			{
				approvedSize = business.nextAuditors.size();
			}
			// The state text is derived from the apply state, the current state and the next and
			// approved auditor lists.
			holder.stateTv.setText(
			        BusinessUtil.getStateDescription(true, business.applystate,
			                business.getState(), business.nextAuditors,
			                business.approveds));
			holder.tv2.setText(business.getReason());
			// Travel mates are shown as names; an empty result hides the line.
			String attends = GetAttdsCCsUtil
			        .getNameStringByIdList(business.getMates());
			if (StringUtil.isEmpty(attends))
			{
				holder.memberTv.setVisibility(View.GONE);
			}
			else
			{
				holder.memberTv.setVisibility(View.VISIBLE);
				holder.memberTv.setText(attends);
			}
			
			// Fixed listeners are attached, but the fixed buttons are hidden just below so only
			// the dynamic action buttons are seen.
			holder.agreeBtn.setOnClickListener(new AgreeListener(business, 4));
			holder.rejcetBtn.setOnClickListener(
			        new RejectListener(business, 4));
			holder.formLay.setOnClickListener(new itemOnclick(business, 4));
			holder.agreeBtn.setVisibility(View.GONE);
			holder.rejcetBtn.setVisibility(View.GONE);
			// Each action button submits through BussActionListener with this trip.
			if (business.actionBeans != null
			        && business.actionBeans.size() > 0)
			{
				holder.buttonsLayout.removeAllViews();
				holder.externalBtnParent.setVisibility(View.VISIBLE);
				for (int i = 0; i < business.actionBeans.size(); i++)
				{
					ActionBean bean = business.actionBeans.get(i);
					if (bean != null)
					{
						View view = LayoutInflater.from(mContext).inflate(
						        R.layout.external_btns_item, null);
						Button button = (Button) view.findViewById(R.id.btn);
						button.setText(bean.name);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						        LinearLayout.LayoutParams.WRAP_CONTENT,
						        LinearLayout.LayoutParams.WRAP_CONTENT);
						int a = DensityUtil.dip2px(mContext, 10);
						params.setMargins(a, 0, a, 0);
						int left = DensityUtil.dip2px(mContext, 8);
						int right = DensityUtil.dip2px(mContext, 4);
						button.setPadding(left, right, left, right);
						button.setLayoutParams(params);
						button.setOnClickListener(
						        new BussActionListener(bean, business));
						holder.buttonsLayout.addView(view);
					}
				}
			}
			else
			{
				holder.externalBtnParent.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Attendance-correction row in its own layout: applicant, request text, the exception summary,
	 * pictures, reason, state and a selection tick.
	 */
	private void setPatcheckView(final Holder holder, final Patcheck patcheck,
	        final int position)
	{
		holder.checkAuditLayout.setVisibility(View.VISIBLE);
		// The applicant is cut to five characters plus "..." when longer.
		StringBuffer who = new StringBuffer();
		if (!StringUtil.isEmpty(patcheck.getApplicant()))
		{
			if (patcheck.getApplicant().length() > 5)
			{
				who.append(patcheck.getApplicant().substring(0, 5));
				who.append("...");
			}
			else
			{
				who.append(patcheck.getApplicant());
			}
		}
		if (!StringUtil.isEmpty(who.toString()))
		{
			holder.checkAuditWhoTv.setText(who.toString());
		}
		if (!StringUtil.isEmpty(patcheck.getApply()))
		{
			holder.checkAuditApplyTv
			        .setText(" 申请 " + patcheck.getApply());
		}
		// The subtitle combines the record date and its exception code through the shared
		// formatter.
		holder.checkAuditSubleftTv.setText(
		        PatcheckUtil.getExcStr(patcheck.getDate(), patcheck.getExc()));
		// Pictures use a three-column grid with a transparent selector and the list adapter.
		final ArrayList<PicInfo> picInfos = patcheck.getPicList();
		if (picInfos != null && picInfos.size() > 0)
		{
			holder.checkAuditPicGrid.setVisibility(View.VISIBLE);
			holder.checkAuditPicGrid.setNumColumns(3);
			holder.checkAuditPicGrid
			        .setSelector(new ColorDrawable(Color.TRANSPARENT));
			holder.checkAuditPicGrid
			        .setAdapter(new ListPicGridAdapter(position, picInfos,
			                mContext, mImageWorker, 24));
			holder.checkAuditPicGrid.setOnItemClickListener(
			        new AdapterView.OnItemClickListener()
			        {
				        
				        @Override
				        public void onItemClick(AdapterView<?> parent,
				                View view, int pos, long id)
				        {
					        // Only pictures at progress 100 open the browser here.
					        if (picInfos.get(pos)
					                .getUpload_progress() == 100)
					        {
						        Animation anim = AnimationUtils.loadAnimation(
						                mContext, R.anim.grid_item_alpha_anim);
						        view.startAnimation(anim);
						        imageBrower(pos, picInfos);
					        }
				        }
			        });
		}
		else
		{
			holder.checkAuditPicGrid.setVisibility(View.GONE);
		}
		if (StringUtil.isEmpty(patcheck.getWhy()))
		{
			holder.checkAuditReasonTv.setVisibility(View.GONE);
		}
		else
		{
			holder.checkAuditReasonTv.setVisibility(View.VISIBLE);
			holder.checkAuditReasonTv.setText(patcheck.getWhy());
		}
		holder.checkAuditTitlerightTv
		        .setText(PatcheckUtil.getStateStr(patcheck.getState()));
		
		// The tick mirrors the record's selected flag, so the state survives recycling.
		if (patcheck.isSelect)
		{
			holder.checkAuditSelectImg
			        .setImageResource(R.drawable.item_selected);
		}
		else
		{
			holder.checkAuditSelectImg
			        .setImageResource(R.drawable.item_unselect);
		}
		holder.checkAuditSelectImg.setOnClickListener(
		        new SelectOnclick(patcheck, 5));
		// In batch mode the whole row toggles selection; otherwise it opens the correction audit
		// form.
		if (isBatch)
		{
			holder.checkAuditLayout.setOnClickListener(
			        new SelectOnclick(patcheck, 5));
		}
		else
		{
			holder.checkAuditLayout.setOnClickListener(
			        new itemOnclick(patcheck, 5));
		}
	}

    /**
     * Make-up check row: applicant with the check kind, the friendly check time, the address, the
     * reason, and agree and reject buttons while still pending.
     */
    private void setPatchClockView(
            Holder holder, PatchClock pc)
    {
        holder.formLay.setVisibility(View.VISIBLE);
        holder.tv1.setVisibility(View.VISIBLE);
        holder.tv0.setVisibility(View.VISIBLE);
        StringBuffer applyName = new StringBuffer();
        // The applicant is cut to five characters plus "..." when longer.
        if (!StringUtil.isEmpty(pc.getApplicant())) {
            if (pc.getApplicant().length() > 5) {
                applyName.append(
                        pc.getApplicant().substring(
                                0, 5)).append("...");
            } else {
                applyName.append(pc.getApplicant());
            }

        }
        if (!StringUtil.isEmpty(applyName.toString())) {
            holder.tv0.setText(applyName.toString());
            // checkType 1 means sign-out; every other value is shown as sign-in.
            applyName.append(" ");// 签到 or 签退
            applyName.append(
                    pc.getCheckType() == 1 ? "签退"
                            : "签到");
            holder.tv0.setText(applyName.toString());
        }
        // The second argument asks the formatter to include the time in the friendly date text.
        holder.tv1.setText(TimeUtil
                .getFriendlyChatTime(
                        pc.getCheckDate(), true));
        // The address line is shown only when a location with a non-empty address exists.
        if (pc.getCheckLoc() != null
                && !StringUtil.isEmpty(pc
                        .getCheckLoc().getAddress())) {
            holder.tv2.setVisibility(View.VISIBLE);
            holder.tv2.setText(pc.getCheckLoc()
                    .getAddress());
        } else {
            holder.tv2.setVisibility(View.GONE);
        }
        if (StringUtil.isEmpty(pc.getWhy())) {
            holder.tv3.setVisibility(View.GONE);
        } else {
            holder.tv3.setVisibility(View.VISIBLE);
            holder.tv3.setText(pc.getWhy());
        }
        holder.stateTv.setText(PatcheckUtil
                .getStateStr(pc.getState()));
        // The fixed buttons are relabelled because another kind may have renamed them on a
        // recycled view.
        holder.agreeBtn.setText("同意");
        holder.rejcetBtn.setText("驳回");
        Helper.setHeightAndWidth(
                holder.agreeBtn,
                lp.auditItemButtonH,
                lp.auditItemButtonW);
        Helper.setHeightAndWidth(
                holder.rejcetBtn,
                lp.auditItemButtonH,
                lp.auditItemButtonW);
        holder.agreeBtn.setOnClickListener(new AgreeListener(
                pc, 17));
        holder.rejcetBtn.setOnClickListener(new RejectListener(
                pc, 17));
        holder.formLay
                .setOnClickListener(new itemOnclick(
                        pc, 17));
        // Only state 0 shows the buttons; decided records are view-only.
        if (pc.getState() == 0) {
            holder.btnLay.setVisibility(View.VISIBLE);
        } else {
            holder.btnLay.setVisibility(View.GONE);
        }
    }

    /**
     * Collects every face item of the first function-6 group into two lists kept at the same
     * indexes, so the photo browser can open at the tapped face.
     */
    private FaceAuditBean getFaceAuditBean()
    {
        ArrayList<CollectFace> cfs = new ArrayList<CollectFace>();
        ArrayList<PicInfo> pics = new ArrayList<PicInfo>();
        for (int i = 0; i < mList.size(); i++) {
            NeedDealtBean nd = mList.get(i);
            // Only the first group with function 6 is read; the loop breaks after it.
            if (nd != null
                    && nd.getFunction() == 6) {
                ArrayList cpis = nd.getFunctionList();
                if (cpis != null) {
                    for (int j = 0; j < cpis.size(); j++) {
                        CollectFace cf = (CollectFace) cpis
                                .get(j);
                        cfs.add(cf);

                        // getPicInfo always returns an object, so the picture list stays as long
                        // as the face list even when a face has no file id.
                        PicInfo picInfo = getPicInfo(cf);
                        pics.add(picInfo);
                    }
                }
                break;
            }
        }
        FaceAuditBean fab = new FaceAuditBean(cfs, pics);
        return fab;
    }

    /**
     * Face-audit row: photo, name, department and a selection tick shown only for status 2.
     */
    private void setFaceAuditView(
            Holder holder, int position, CollectFace cf)
    {
        holder.faceLay.setVisibility(View.VISIBLE);
        // Status 2 is the only state that shows the selection area.
        if (cf.getStatus() == 2) {
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.faceSelect.setVisibility(View.VISIBLE);
        } else {
            holder.rightLayout.setVisibility(View.GONE);
            holder.faceSelect.setVisibility(View.GONE);
        }
        // The photo is requested through the image worker using the row position.
        setFaceImage(holder.face, cf, position);
        holder.nanme.setText(cf.getStaName());
        if (!StringUtil.isEmpty(cf.getDepName())) {
            holder.dept.setText(cf.getDepName());
        }

        if (cf.isSelect()) {
            holder.faceSelect
                    .setBackgroundResource(R.drawable.item_selected);
        } else {
            holder.faceSelect
                    .setBackgroundResource(R.drawable.item_unselect);
        }
        holder.rightLayout
                .setOnClickListener(new SelectOnclick(
                        cf, 6));
        // Batch mode toggles selection on a row tap; otherwise the face browser opens.
        if (isBatch) {
            holder.faceLay
                    .setOnClickListener(new SelectOnclick(
                            cf, 6));
        } else {
            holder.faceLay
                    .setOnClickListener(new itemOnclick(
                            cf, 6));
        }
    }

    /**
     * Requests the small version of the face photo; a record without a file id leaves the image
     * view unchanged.
     */
    private void setFaceImage(
            ImageView iv, CollectFace cf, int pos)
    {
        if (cf != null
                && !StringUtil.isEmpty(cf
                        .getFileId())) {
            PicInfo pi = new PicInfo();
            pi.setFileId(cf.getFileId());
            // The picture name is the file id plus ".cam", the same naming createPicInfo uses.
            pi.setPicName(cf.getFileId() + ".cam");
            mImageWorker.loadImage(
                    pos, pi, iv, null,
                    "small", null,
                    14);
        }
    }

    /**
     * Work-application row; the lines depend on the application type (0 to 3), followed by
     * pictures, auditors, state and server actions.
     */
    private void setApplyView(
            Holder holder, int pos, AuditListbean au)
    {
        holder.formLay.setVisibility(View.VISIBLE);
        holder.checkLay.setVisibility(View.GONE);
        holder.tv1.setVisibility(View.VISIBLE);
        holder.tv0.setVisibility(View.VISIBLE);
        // The link button is sized to the standard audit button height.
        holder.connect.getLayoutParams().height = lp.auditItemButtonH;
        int applyType = au.getType();
        // 获取申请表的数据
        final ApplyBean ap = au.getApplyBean();
        // Types 0 to 3 each fill the title and detail lines differently; other types leave only
        // the shared parts.
        switch (applyType) {
            case 0:
                holder.tv0.setText(ap.getPurpose());
                holder.tv1.setText(ap.getPaytype()
                        + " "
                        + ApplyUtil.fmtMicrometer(ap
                                .getSum()) + "元");
                // The pay date is always formatted, so the date line shows whenever the formatter
                // returns text.
                String time = DateFormatUtil.LEAVE_DATE_FORMATE
                        .format(new Date(ap
                                .getPayDate()));
                if (!StringUtil.isEmpty(time)) {
                    holder.tv2.setVisibility(View.VISIBLE);
                    holder.tv2.setText(time);
                } else {
                    holder.tv2.setVisibility(View.GONE);
                }
                // The link to a business trip and its note are shown only when a business id is
                // present.
                if (ap.getBusinessId() == null
                        || ap.getBusinessId().equals(
                                "")) {
                    holder.connect
                            .setVisibility(View.GONE);
                    holder.tv3.setVisibility(View.GONE);
                } else {
                    holder.connect
                            .setVisibility(View.VISIBLE);
                    holder.tv3.setVisibility(View.VISIBLE);
                    holder.tv3.setText("已关联出差单");
                }
                // The link opens that trip's form, passing the id and a source code of 9.
                holder.connect
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(
                                    View v)
                            {
                                Intent intent = new Intent(
                                        mContext,
                                        BusinessFormActivity.class);
                                intent.putExtra(
                                        "back",
                                        "待办事项");
                                intent.putExtra(
                                        "businessId",
                                        ap.getBusinessId());
                                intent.putExtra(
                                        "from",
                                        9);
                                mContext.startActivity(intent);
                            }
                        });
                break;
            case 1:
                holder.tv0.setText(ap.getGoods());
                String leavetime = Helper
                        .getPeriodString(
                                new Date(ap
                                        .getStarttime()),
                                new Date(ap
                                        .getEndtime()));
                holder.tv1.setText(leavetime);
                String again = ap.getTheme();
                if (!StringUtil.isEmpty(again)) {
                    holder.tv2.setVisibility(View.VISIBLE);
                    holder.tv2.setText(again);
                } else {
                    holder.tv2.setVisibility(View.GONE);
                }
                String address = ap.getShop();
                if (!StringUtil.isEmpty(address)) {
                    holder.tv3.setVisibility(View.VISIBLE);
                    holder.tv3.setText(address);
                } else {
                    holder.tv3.setVisibility(View.GONE);
                }
                break;
            // Type 2 always shows the quantity line, and shows the total only when a sum exists.
            case 2:
                holder.tv2.setVisibility(View.VISIBLE);
                holder.tv0.setText(ap.getGoods());
                if (ap.getSum() != null
                        && !ap.getSum().equals("")) {
                    holder.tv1.setText("总额："
                            + ApplyUtil
                                    .fmtMicrometer(ap
                                            .getSum())
                            + "元");
                }
                // The amount is parsed with Double.valueOf, so a non-numeric amount throws
                // NumberFormatException.
                holder.tv2.setText("数量："
                        + ApplyUtil.getSum(Double.valueOf(ap
                                .getAmount())));
                // A unit price of "0" or empty hides the unit-price line.
                if (!StringUtil.isEmpty(ap
                        .getUnitprice())
                        && !"0".equals(ap
                                .getUnitprice())) {
                    holder.tv3.setVisibility(View.VISIBLE);
                    holder.tv3.setText("单价："
                            + ApplyUtil
                                    .fmtMicrometer(ap
                                            .getUnitprice())
                            + "元");
                } else {
                    holder.tv3.setVisibility(View.GONE);
                }
                break;
            case 3:
                holder.tv0.setText(ap.getTheme());
                // An empty detail is replaced with a "not filled in" text so the line is never
                // blank.
                String detail = ap.getDetail() != null
                        && !ap.getDetail().equals("")
                                ? ap.getDetail() : "未填写内容";
                holder.tv1.setText(detail);
                break;
            default:
                break;
        }
        // Picture ids become PicInfo objects marked fully uploaded; null means none, which hides
        // the grid.
        ArrayList<PicInfo> pis = createPicInfo(au
                .getPicturids());
        if (pis != null && pis.size() > 0) {
            holder.grid.setVisibility(View.VISIBLE);

            CheckItemGridAdapter adapter = new CheckItemGridAdapter(
                    pos, pis, mContext, mImageWorker,
                    8);
            holder.grid.setAdapter(adapter);
            holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(
                        AdapterView<?> arg0, View view,
                        int arg2, long arg3)
                {
                    int process = pis.get(arg2)
                            .getUpload_progress();
                    // Pictures at progress 101 are not opened; createPicInfo sets 100, so ids from
                    // the server always open.
                    if (process != 101) {
                        view.startAnimation(AnimationUtils
                                .loadAnimation(
                                        mContext,
                                        R.anim.grid_item_alpha_anim));
                        imageBrower4Apply(
                                arg2, pis);
                    }
                }
            });
        } else {
            holder.grid.setVisibility(View.GONE);
        }
        int state = au.getState();
        // Approved auditors are shown as names with a prefix; an empty result hides the line.
        String auditor = GetAttdsCCsUtil
                .getNameStringByIdList(au
                        .getAuditorIds());
        if (!StringUtil.isEmpty(auditor)) {
            holder.auditors.setVisibility(View.VISIBLE);
            holder.auditors.setText("已审批人："
                    + auditor);
        } else {
            holder.auditors.setVisibility(View.GONE);
        }
        String nextAuditor = GetAttdsCCsUtil
                .getNameStringByIdList(au.nextAuditors);
        if (!StringUtil.isEmpty(nextAuditor)) {
            holder.nextAuditors
                    .setVisibility(View.VISIBLE);
            holder.nextAuditors
                    .setText("下一审批人："
                            + nextAuditor);
        } else {
            holder.nextAuditors
                    .setVisibility(View.GONE);
        }
        // 0 passed, 1 rejected, 3 revoked; 2 means in progress, shown as waiting for me or waiting
        // for the next auditor.
        switch (state) {
            case 0:
                holder.stateTv.setText("通过");
                break;
            case 1:
                holder.stateTv.setText("驳回");
                break;
            case 2:
                // A current auditor equal to the logged-in user, or no current auditor at all,
                // shows pending; any other auditor shows waiting for the next one.
                if (au.getPresentauditor() != null
                        && !au.getPresentauditor()
                                .equals("")) {
                    if (au.getPresentauditor()
                            .equals(CAMApp
                                    .getInstance()
                                    .getSelfId())) {
                        holder.stateTv.setText("待审批");
                    } else {
                        holder.stateTv
                                .setText("等待下一审批人");
                    }
                } else {
                    holder.stateTv.setText("待审批");
                }
                break;
            case 3:
                holder.stateTv.setText("撤销");
                break;
            default:
                break;
        }
        // Each action button submits through ApplyActionListener with this application.
        if (au.actionBeans != null
                && au.actionBeans.size() > 0) {
            holder.buttonsLayout.removeAllViews();
            holder.externalBtnParent
                    .setVisibility(View.VISIBLE);
            for (int i = 0; i < au.actionBeans.size(); i++) {
                ActionBean bean = au.actionBeans.get(i);
                if (bean != null) {
                    View buttonLayout = LayoutInflater
                            .from(mContext)
                            .inflate(
                                    R.layout.external_btns_item,
                                    null);
                    Button btn = (Button) buttonLayout
                            .findViewById(R.id.btn);
                    btn.setText(bean.name);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    int marginSize = DensityUtil
                            .dip2px(mContext, 10);
                    layoutParams.setMargins(
                            marginSize,
                            0,
                            marginSize,
                            0);
                    int hPaddingSize = DensityUtil
                            .dip2px(mContext, 8);
                    int vPaddingSize = DensityUtil
                            .dip2px(mContext, 4);
                    btn.setPadding(
                            hPaddingSize,
                            vPaddingSize,
                            hPaddingSize,
                            vPaddingSize);
                    btn.setLayoutParams(layoutParams);
                    btn.setOnClickListener(new ApplyActionListener(
                            bean, au));
                    holder.buttonsLayout
                            .addView(buttonLayout);
                }
            }

        } else {
            holder.externalBtnParent
                    .setVisibility(View.GONE);
        }
        // Tapping the row opens the matching application screen, chosen by type in itemOnclick.
        holder.formLay
                .setOnClickListener(new itemOnclick(
                        au, 7));
    }

    /**
     * Expense row: a type icon, title, state, sum and time, then a rejection or next-auditor line
     * and server actions.
     */
    private void setBaoXiaoView(
            Holder holder, BaoXiaoBean bean)
    {
        holder.formLay.setVisibility(View.VISIBLE);
        holder.checkLay.setVisibility(View.GONE);
        holder.baoXiaoLay.setVisibility(View.VISIBLE);
        holder.tv2.setVisibility(View.VISIBLE);
        holder.tv3.setVisibility(View.VISIBLE);
        // Types 0 to 5 pick an icon; other types keep whatever icon the recycled view held.
        switch (bean.type) {
            case 0:
                holder.baoXiaoIcon
                        .setBackgroundResource(R.drawable.other_account);
                break;
            case 1:
                holder.baoXiaoIcon
                        .setBackgroundResource(R.drawable.communicate_account);
                break;
            case 2:
                holder.baoXiaoIcon
                        .setBackgroundResource(R.drawable.bx_business_icon);
                break;
            case 3:
                holder.baoXiaoIcon
                        .setBackgroundResource(R.drawable.traffic_account);
                break;
            case 4:
                holder.baoXiaoIcon
                        .setBackgroundResource(R.drawable.purchase_account);
                break;
            case 5:
                holder.baoXiaoIcon
                        .setBackgroundResource(R.drawable.repast_account);
                break;
        }
        holder.baoXiaoTitle.setText(bean.typeName);
        holder.stateTv.setText(bean.state);
        holder.tv2.setText(bean.sum);
        holder.tv3.setText(bean.time);
        // The rejection text shows first, but a next auditor replaces it: reject "x" with auditor
        // "y" shows the next-auditor line, reject only shows "x", and neither hides the line.
        if (!StringUtil.isEmpty(bean.reject)) {
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv4.setText(bean.reject);
        } else {
            holder.tv4.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(bean.auditor)) {
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv4.setText("下一审批人：" + bean.auditor);
        } else if (StringUtil.isEmpty(bean.reject)) {
            holder.tv4.setVisibility(View.GONE);
        }
        // Each action button submits through BaoXiaoActionListener with this expense.
        if (bean.actionBeans != null
                && bean.actionBeans.size() > 0) {
            holder.buttonsLayout.removeAllViews();
            holder.externalBtnParent
                    .setVisibility(View.VISIBLE);
            for (int i = 0; i < bean.actionBeans
                    .size(); i++) {
                ActionBean actionBean = bean.actionBeans
                        .get(i);
                if (actionBean != null) {
                    View buttonLayout = LayoutInflater
                            .from(mContext)
                            .inflate(
                                    R.layout.external_btns_item,
                                    null);
                    Button btn = (Button) buttonLayout
                            .findViewById(R.id.btn);
                    btn.setText(actionBean.name);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    int marginSize = DensityUtil
                            .dip2px(mContext, 10);
                    layoutParams.setMargins(
                            marginSize,
                            0,
                            marginSize,
                            0);
                    int hPaddingSize = DensityUtil
                            .dip2px(mContext, 8);
                    int vPaddingSize = DensityUtil
                            .dip2px(mContext, 4);
                    btn.setPadding(
                            hPaddingSize,
                            vPaddingSize,
                            hPaddingSize,
                            vPaddingSize);
                    btn.setLayoutParams(layoutParams);
                    btn.setOnClickListener(new BaoXiaoActionListener(
                            actionBean, bean));
                    holder.buttonsLayout
                            .addView(buttonLayout);
                }
            }
        } else {
            holder.externalBtnParent
                    .setVisibility(View.GONE);
        }
        // Tapping the row opens the expense detail by id.
        holder.formLay
                .setOnClickListener(new itemOnclick(
                        bean,
                        24));
    }

    /**
     * Phone-number change row in the check layout: name, department, old and new numbers, with
     * selection allowed only while status is 0.
     */
    private void setPhoneAuditView(
            Holder holder, PhoneNO ph)
    {
        holder.checkLay.setVisibility(View.VISIBLE);
        holder.checkTv0.setVisibility(View.VISIBLE);
        holder.checkStateTv.setText("待审批");
        if (ph != null) {
            // Status 0 is the only selectable state; other statuses hide the tick.
            if (ph.getStatus() == 0) {
                holder.selectIcon
                        .setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon
                        .setVisibility(View.GONE);
            }
            holder.checkTitle.setText(ph
                    .getStaffName());
            if (!StringUtil.isEmpty(ph.getDeptName())) {
                holder.subleft.setText(ph
                        .getDeptName());
            }

            // The old number is always shown, prefixed by its label.
            holder.checkTv0.setText("原手机号："
                    + ph.getOld());
            if (!StringUtil.isEmpty(ph.getYoung())) {
                holder.checkTv1.setVisibility(View.VISIBLE);
                holder.checkTv1.setText("新手机号："
                        + ph.getYoung());
            } else {
                holder.checkTv1.setVisibility(View.VISIBLE);
            }
            // The tick mirrors the record's selected flag.
            if (ph.isSelect()) {
                holder.selectIcon
                        .setBackgroundResource(R.drawable.item_selected);
            } else {
                holder.selectIcon
                        .setBackgroundResource(R.drawable.item_unselect);
            }
            // The tick area toggles selection; the row toggles in batch mode and otherwise opens
            // the audit form.
            holder.checkSelectLay
                    .setOnClickListener(new SelectOnclick(
                            ph, 8));
            if (isBatch) {
                holder.checkLay
                        .setOnClickListener(new SelectOnclick(
                                ph,
                                8));
            } else {
                holder.checkLay
                        .setOnClickListener(new itemOnclick(
                                ph,
                                8));
            }
        }

    }

    /**
     * Project work-hour row: project title, staff hours or mission progress, remark, state and a
     * selection tick for unexpired pending items.
     */
    private void setProjectView(
            Holder holder, ProjectWork proWork)
    {
        holder.checkLay.setVisibility(View.VISIBLE);
        holder.detail_face.setVisibility(View.GONE);
        Project project = proWork.getProject();
        // Confidential projects show only their code, or a "no code set" text when the code is
        // empty.
        boolean hasCode = !StringUtil.isEmpty(project
                .getCode());
        if (project.isConfidential) {
            String projectCode = hasCode ? project
                    .getCode() : "暂未设置项目编号";
            holder.checkTitle.setText(projectCode);
        } else {
            // Non-confidential projects with a code show the name, an ideographic space, then the
            // code in grey.
            if (hasCode) {
                String projectInfo = project
                        .getName()
                        + "\u3000"
                        + project.getCode();
                int len = project.getName()
                        .length() + 1;
                SpannableString span = new SpannableString(
                        projectInfo);
                // project code shown in grey after the name
                span.setSpan(
                        new ForegroundColorSpan(0xff999999),
                        len, projectInfo.length(), 33);
                // Flag 33 is Spannable.SPAN_EXCLUSIVE_EXCLUSIVE.
                holder.checkTitle.setText(span);
            } else {
                holder.checkTitle.setText(project
                        .getName());
            }
        }

        holder.stateTv.setVisibility(View.VISIBLE);
        if (proWork.isSelected()) {
            holder.selectIcon
                    .setBackgroundResource(R.drawable.item_selected);
        } else {
            holder.selectIcon
                    .setBackgroundResource(R.drawable.item_unselect);
        }
        // Only state 0 that has not passed its deadline can be selected; INVISIBLE keeps the
        // tick's space so the layout does not shift.
        if (proWork.getState() == 0) {
            if (proWork.isExceedTime()) {
                holder.selectIcon
                        .setVisibility(View.INVISIBLE);
                holder.selectIcon
                        .setOnClickListener(null);
            } else {
                holder.selectIcon
                        .setVisibility(View.VISIBLE);
            }
        } else {
            holder.selectIcon
                    .setVisibility(View.INVISIBLE);
        }
        // With a mission, the subtitle is the mission title and the next line shows staff, hours
        // and progress percent; without one, staff and hours go into the subtitle.
        if (!StringUtil.isEmpty(proWork.missionTitle)) {
            holder.subleft
                    .setText(proWork.missionTitle);
            holder.checkTv0.setVisibility(View.VISIBLE);
            holder.checkTv0.setText(proWork
                    .getStaffName()
                    + " " + proWork.getHours() + "小时\u2000"
                    + proWork.missionProgress + "%");
            if (!StringUtil.isEmpty(proWork
                    .getRemark())) {
                holder.checkTv1
                        .setVisibility(View.VISIBLE);
                holder.checkTv1
                        .setText("备注："
                                + proWork.getRemark());
            }
        } else {
            holder.subleft.setText(proWork
                    .getStaffName()
                    + " "
                    + proWork.getHours() + "小时");
            if (!StringUtil.isEmpty(proWork
                    .getRemark())) {
                holder.checkTv0
                        .setVisibility(View.VISIBLE);
                holder.checkTv0.setText("备注："
                        + proWork.getRemark());
            }
        }
        // State 0 is unconfirmed, marked expired when past the deadline; 1 is confirmed; 2 and 3
        // both show void.
        switch (proWork.getState()) {
            case 0:
                if (proWork.isExceedTime()) {
                    holder.checkStateTv
                            .setText("未确认(过期)");
                } else {
                    holder.checkStateTv
                            .setText("未确认");
                }
                break;
            case 1:
                holder.checkStateTv.setText("已确认");
                break;
            case 2:
                holder.checkStateTv.setText("已作废");
                break;
            case 3:
                holder.checkStateTv.setText("已作废");
                break;
            default:
                break;
        }
        holder.checkSelectLay
                .setOnClickListener(new SelectOnclick(
                        proWork,
                        9));
        if (isBatch) {
            holder.checkLay
                    .setOnClickListener(new SelectOnclick(
                            proWork,
                            9));
        } else {
            holder.checkLay
                    .setOnClickListener(new itemOnclick(
                            proWork,
                            9));
        }
    }

	/**
	 * Shift-change row: a title with applicant and kind, the shift entries, a reason and server
	 * action buttons.
	 */
	@SuppressWarnings("static-access")
	private void setChangeShiftView(final Holder holder, final ChangeShift info) {
		holder.changShiftLay.setVisibility(View.VISIBLE);
		String title = "";
		// The applicant's name is added only when it is someone else; the user's own requests show
		// the kind alone.
		if (!CAMApp.getInstance().getSelfId().equals(info.applyStaff)) {
			title = GetUserUtil.getStaffName(CAMApp.getInstance()
					.getTenant(), info.applyStaff);
		}
		String staffState = ScheduleUtil.getState(info.getState());
		holder.shiftState.setText(staffState);
		// Type 0 is substitute, 1 swap and 2 time off in lieu; other types add no suffix.
		switch (info.getType()) {
		case 0:
			title = title + "替班单";
			break;
		case 1:
			title = title + "换班单";
			break;
		case 2:
			title = title + "调休单";
			break;
		}
		holder.shifTitle.setText(title);
		// Shift entries appear in a nested list; more than three entries also show the "more"
		// hint.
		if (info.shiftList != null && info.shiftList.size() > 0) {
			holder.listView.setVisibility(View.VISIBLE);
			holder.listView.setAdapter(new ShiftRecordTextAdapter(mContext,
					info.shiftList, info));
			if (info.shiftList.size() > 3) {
				holder.shiftMore.setVisibility(View.VISIBLE);
			} else {
				holder.shiftMore.setVisibility(View.GONE);
			}
		} else {
			holder.listView.setVisibility(View.GONE);
			holder.shiftMore.setVisibility(View.GONE);
		}

		if (!StringUtil.isEmpty(info.getReason())) {
			holder.shiftReason.setVisibility(View.VISIBLE);
			holder.shiftReason.setText(info.getReason());
		} else {
			holder.shiftReason.setVisibility(View.GONE);
		}

		// Each action button submits through ChangShiftOnclick with this record.
		if (info.actionBeans != null && info.actionBeans.size() > 0) {
			// 动态添加按钮
			holder.externalBtnParent.setVisibility(View.VISIBLE);
			holder.buttonsLayout.removeAllViews();
			for (int i = 0; i < info.actionBeans.size(); i++) {
				ActionBean bean = info.actionBeans.get(i);
				if (bean != null) {
					View btnLayout = LayoutInflater
							.from(mContext).inflate(
									R.layout.external_btns_item, null);
					Button externalBtn = (Button) btnLayout
							.findViewById(R.id.btn);
					externalBtn.setText(bean.name);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					int margin = DensityUtil.dip2px(mContext, 10f);
					params.setMargins(margin, 0, margin, 0);
					int paddingLeftRight = DensityUtil.dip2px(
							mContext, 8f);
					int paddingTopBottom = DensityUtil.dip2px(
							mContext, 4f);
					externalBtn.setPadding(paddingLeftRight, paddingTopBottom,
							paddingLeftRight, paddingTopBottom);
					externalBtn.setLayoutParams(params);
					externalBtn.setOnClickListener(new ChangShiftOnclick(bean, info));
					holder.buttonsLayout.addView(btnLayout);
				}
			}
		} else {
			holder.externalBtnParent.setVisibility(View.GONE);
		}
		// Tapping the row opens the shift-change screen, in audit or view mode depending on its
		// state.
		holder.changShiftLay
				.setOnClickListener(new itemOnclick(info, 18));
	}
	    
		//提交处理审核操作结果
		private class CAPostHandler extends Handler {
			/**
			 * Audit id of the customer record; it is broadcast on success so the list can drop
			 * that row.
			 */
			private String id;
			public CAPostHandler(String auditId) {
				super();
				this.id = auditId;
			}

			/**
			 * Closes the overlay first, then broadcasts function 22 with the id on what 0, or
			 * shows msg.obj as the error text.
			 */
			@Override
			public void handleMessage(Message msg) {
				if (null != baffleHandler) {
					baffleHandler.sendEmptyMessage(1);
				}
				if (msg.what == 0) {
					Intent intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", 22);
					intent.putExtra("id",id);
					mContext.sendBroadcast(intent);
				} else {
					T.showShort(CAMApp.getInstance(), (String)msg.obj);
				}
				
				super.handleMessage(msg);
			}
	}

	/**
	 * Project make-up check row: project title, the date, a tick selectable only while
	 * unconfirmed, and a state label.
	 */
	private void setProjFillChecView(Holder holder,ProjectFillCheckBean checkbean){
		holder.checkLay.setVisibility(View.VISIBLE);
		// Uses the same confidential and grey-code title scheme as setProjectView.
		boolean isProjectCode =!StringUtil.isEmpty(checkbean.projectCode);
		
		if(checkbean.isConfidential){
			String code="暂未设置项目编号";
			if( isProjectCode){
				code = checkbean.projectCode;
			}	
			holder.checkTitle.setText(code);
			
		}else{
			if(isProjectCode){
				String title=checkbean.getProjectName()+"　"+checkbean.projectCode;
				// The span starts after the name and the one-character full-width space.
				int i=checkbean.getProjectName().length()+1;
				SpannableString span=new SpannableString(title);
				ForegroundColorSpan colorSpan=new ForegroundColorSpan(0xFF999999);
				span.setSpan(colorSpan, i, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.checkTitle.setText(span);
			}else{
				holder.checkTitle.setText(checkbean.getProjectName());
			}
		}
		
		// The date is shown in the leave date format.
		String period=DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(checkbean.getDate()));
		holder.subleft.setText(period);
		holder.stateTv.setVisibility(View.VISIBLE);
		holder.selectIcon.setVisibility(View.VISIBLE);
		if(checkbean.isSelect()){
			holder.selectIcon.setBackgroundResource(R.drawable.item_selected);
		}else{
			holder.selectIcon.setBackgroundResource(R.drawable.item_unselect);
		}
		// Only state 0 can be selected; INVISIBLE keeps the tick's space.
		if(checkbean.getState()==0){
			holder.selectIcon.setVisibility(View.VISIBLE);
		}else{
			holder.selectIcon.setVisibility(View.INVISIBLE);
		}
		
		// 0 unconfirmed, 1 agreed, 2 rejected; other states leave the previous text.
		switch (checkbean.getState()) {
		case 0:
			holder.checkStateTv.setText("未确认");
			break;

		case 1:
			holder.checkStateTv.setText("已同意");
			break;
		case 2:
			holder.checkStateTv.setText("已驳回");
			break;
		}
		holder.checkSelectLay.setOnClickListener(new SelectOnclick(checkbean, 15));
		if(isBatch)
			holder.checkLay.setOnClickListener(new SelectOnclick(checkbean, 15));
		else
			holder.checkLay.setOnClickListener(new itemOnclick(checkbean, 15));
	}
	
	/**
	 * Overtime attendance-confirmation row: staff, type and real hours in the title, the period, a
	 * result line and a state label.
	 */
	private void setOvertimeCheckAffiramView(Holder holder, OvertimeCheckBean checkbean){
		holder.checkLay.setVisibility(View.VISIBLE);
		holder.detail_face.setVisibility(View.GONE);
		String staffName = checkbean.getStaffName();
		// Names longer than six characters are cut to five plus "...", so a seven-character name
		// keeps five and a six-character name is kept whole.
		if(staffName.length()>6){
			staffName = staffName.substring(0, 5)+"...";
		}
		holder.checkTitle.setText(staffName+" "+checkbean.getType()+" "+checkbean.getRealHour()+"小时");
		// The period runs from the start to the finish time.
		String period=Helper.getPeriodString(
				new Date(checkbean.getStarTime()),
				new Date(checkbean.getFinishTime()));
		holder.subleft.setText(period);
		if(checkbean.isSelect()){
			holder.selectIcon.setBackgroundResource(R.drawable.item_selected);
		}else{
			holder.selectIcon.setBackgroundResource(R.drawable.item_unselect);
		}
		holder.checkSelectLay.setOnClickListener(new SelectOnclick(checkbean, 21));
		if(isBatch)
			holder.checkLay.setOnClickListener(new SelectOnclick(checkbean, 21));
		else
			holder.checkLay.setOnClickListener(new itemOnclick(checkbean, 21));
		// The result text is always shown for this kind.
		holder.checkTv0.setVisibility(View.VISIBLE);
		holder.checkTv0.setText(checkbean.getResult());
		holder.checkStateTv.setVisibility(View.VISIBLE);
		// 1 unconfirmed, 2 confirmed, 3 void; other states leave the previous label.
		switch (checkbean.getState()) {
		case 1:
			holder.checkStateTv.setText("未确认");
			break;
		case 2:
			holder.checkStateTv.setText("已确认");
			break;
		case 3:
			holder.checkStateTv.setText("已作废");
			break;
		}
		holder.checkLay.setOnClickListener(new itemOnclick(checkbean, 21));
		
	}
	
	/**
	 * Project attendance-confirmation row in the form layout: staff and work count, post, project
	 * title, state, and a confirmation tick.
	 */
	private void setProjCheckAffiramView(Holder holder,ProjectCheckbean checkbean) {
		 holder.formLay.setVisibility(View.VISIBLE);
		 holder.checkLay.setVisibility(View.GONE);
		holder.pcConfirmLay.setVisibility(View.VISIBLE);
		holder.btnLay.setVisibility(View.GONE);
		holder.tv0.setVisibility(View.VISIBLE);
		holder.tv1.setVisibility(View.VISIBLE);
		holder.tv2.setVisibility(View.VISIBLE);
		
		// The work count is shown followed by its unit.
		holder.tv0.setText(checkbean.getStaffName()+" "+checkbean.getWorkCount()+"个工");
		holder.tv1.setText(checkbean.getPostName());
		
		// Uses the same confidential and grey-code title scheme as the other project rows, written
		// into tv2.
		boolean isProjectCode =!StringUtil.isEmpty(checkbean.projCode);
		
		if(checkbean.isConfidential){
			String code="暂未设置项目编号";
			if( isProjectCode){
				code = checkbean.projCode;
			}	
			holder.tv2.setText(code);
			
		}else{
			if(isProjectCode){
				String title=checkbean.getProjName()+"　"+checkbean.projCode;
				int i=checkbean.getProjName().length()+1;
				SpannableString span=new SpannableString(title);
				ForegroundColorSpan colorSpan=new ForegroundColorSpan(0xFF999999);
				span.setSpan(colorSpan, i, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tv2.setText(span);
			}else{
				holder.tv2.setText(checkbean.getProjName());
			}
		}
		
		
		// A 20 pixel bottom padding separates the project line from the row edge.
		holder.tv2.setPadding(0, 0, 0, 20);
		holder.stateTv.setVisibility(View.VISIBLE);
		
		// 0 unconfirmed, 1 confirmed, 2 void.
		switch (checkbean.getState()) {
		case 0:
			holder.stateTv.setText("未确认");
			break;

		case 1:
			holder.stateTv.setText("已确认");
			break;
		case 2:
			holder.stateTv.setText("已作废");
			break;
		}
		// The confirmation tick mirrors the record's selected flag.
		if(checkbean.isSelect()){
			holder.pcConfirmSelectImg
					.setBackgroundResource(R.drawable.item_selected);
		}else{
			holder.pcConfirmSelectImg
					.setBackgroundResource(R.drawable.item_unselect);
		}
		// The tick area always toggles selection; the form toggles in batch mode and otherwise
		// opens the confirm screen.
		holder.pcConfirmLay.setOnClickListener(new SelectOnclick(checkbean, 16));
		if(isBatch)
			holder.formLay.setOnClickListener(new SelectOnclick(checkbean, 16));
		else
			holder.formLay.setOnClickListener(new itemOnclick(checkbean, 16));

	}

	/**
	 * Location-collection row: the fixed agree and reject buttons are repurposed as confirm
	 * collection and view map.
	 */
	private void setLocCollectView(Holder holder, Map<String, Object> map) {
		holder.formLay.setVisibility(View.VISIBLE);
		holder.btnLay.setVisibility(View.VISIBLE);
		holder.tv0.setVisibility(View.VISIBLE);
		holder.tv0.setText((String) map.get("locationtitle"));
		// The state value is unboxed directly, so the "state" key must hold an Integer.
		switch ((Integer) map.get("state")) {
		case 0:
			holder.stateTv.setText("待采集");
			break;
		case 1:
			holder.stateTv.setText("待审核");
			break;
		case 2:
			holder.stateTv.setText("已审核");
			break;
		}
		holder.agreeBtn.setText("确认采集");
		holder.rejcetBtn.setText("查看地图");
		// These buttons use the location-pick size instead of the audit button size.
		Helper.setHeightAndWidth(holder.agreeBtn, lp.locPickButtonH, lp.locPickButtonW);
		Helper.setHeightAndWidth(holder.rejcetBtn, lp.locPickButtonH, lp.locPickButtonW);
		// Confirm submits the current device location for this entry, marked as coming from the
		// list button (1).
		holder.agreeBtn.setOnClickListener(new AgreeListener(map, 10));
		// The view-map button reuses itemOnclick, which opens the map screen for this location id.
		holder.rejcetBtn.setOnClickListener(new itemOnclick(map, 10));
	}
	
	/**
	 * Wi-Fi collection row: alias, state text, and a collect button shown only while collection is
	 * pending.
	 */
	@SuppressWarnings("static-access")
	private void setWifiPickView(Holder holder,final Map<String, Object> map) {
		holder.wifiPickLayout.setVisibility(View.VISIBLE);
		
		holder.tv_wifiPickName.setText((String) map
				.get("alias"));
		int state = 0;
		// A missing or non-Integer state falls back to 0, which counts as pending.
		try {
			state = (Integer) map.get("state");
		} catch (Exception e) {
			
		}

		// The button is resized to the location-pick dimensions.
		holder.btn_wifiPick.getLayoutParams().height = app.getProportion().locPickButtonH;
		holder.btn_wifiPick.getLayoutParams().width = app.getProportion().locPickButtonW;
		String status="";
		// States other than 0, 1 and 2 leave the status text empty and the button as last set.
		if (state==0) {
			status="待采集";
			holder.btn_wifiPick.setVisibility(View.VISIBLE);
		} else if (state==1) {
			status="待审核";
			holder.btn_wifiPick.setVisibility(View.INVISIBLE);
		} else if (state==2) {
			status="已审核";
			holder.btn_wifiPick.setVisibility(View.INVISIBLE);
		}

		// Tapping reads the Wi-Fi network the device is connected to and submits it for this
		// entry.
		holder.btn_wifiPick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String wifiNameStr = "";
				String bssidStr = "";
				// Any failure reading the network clears the name, which leads to the error toast
				// below.
				try {
					WifiManager wifiManager = (WifiManager) mContext
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					wifiNameStr = wifiInfo.getSSID();
					bssidStr = wifiInfo.getBSSID();
				} catch (Exception e) {
					wifiNameStr = "";
				}

				// Both the network name and the access point id are required before a submit.
				if (TextUtils.isEmpty(wifiNameStr)
						|| TextUtils.isEmpty(bssidStr)) {
					T.showShort(mContext, "获取wifi信息失败,请稍后再试");
				} else {
					// The result comes back through pickHandler, which shows success or the error
					// text.
					WifiPickTask pickTask = new WifiPickTask(mContext,
							pickHandler, null);
					pickTask.pickWifi((String)map
							.get("id"), wifiNameStr, bssidStr);
				}
			}
		});

		holder.tv_wifiPickStatus.setText(status);
	}
	
	/**
	 * Attendance-chat row: name and description, with a tap that opens the chat list for that
	 * record.
	 */
	private void setAttChatView(Holder holder, AttendanceChatBean chatBean) {
		holder.attChatLay.setVisibility(View.VISIBLE);
		holder.attChatContentTv.setText(chatBean.description);
		holder.attChatNameTv.setText(chatBean.name);
		holder.attChatLay.setOnClickListener(new itemOnclick(chatBean, 27));
	}
	
	//客户审核的ui
	private void setCustomerAuditView(Holder holder, final CustomerBean cb) {
		// Customer-audit row: name, type, state, address, applicant and apply type, plus agree and
		// reject buttons while pending.
		holder.caLayout.setVisibility(View.VISIBLE);
		
		//客户名称
		holder.tv_caName.setText(cb.getName());
		
		//类型
		CustomerToolKit ctk = new CustomerToolKit();
		// An empty type text shows a "no type" placeholder instead of the labelled line.
		if (TextUtils.isEmpty(ctk.getTypeString(cb.getType()))) {
			holder.tv_caType.setText("暂无类型");
		} else {
			holder.tv_caType.setText("类型：" + ctk.getTypeString(cb.getType()));
		}
		
		//当前状态
		holder.tv_caStatus.setText("状态：" + ctk.getStateString(cb.getState()));
		
		//地址
		if (TextUtils.isEmpty(cb.getAddress())) {
			holder.tv_caAddress.setText("暂无地址");
		} else {
			holder.tv_caAddress.setText("地址：" + cb.getAddress());
		}
		
		//申请人
		holder.tv_caStaff.setText("申请人：" + cb.getStaffName());
		
		// The apply type text comes from a static lookup on the numeric code.
		holder.tv_caApplyType.setText("申请类型："	+ CustomerToolKit.getApplyType(cb.getApplyType()));
		
		// 0 pending shows the buttons, 1 passed and 2 rejected hide them, and 2 also shows the
		// reject reason; other values clear the state.
		switch (cb.getAuditState()) {
		case 0:
			//状态：待审核
			holder.tv_caState.setText("待审核");
			holder.tv_caReject.setVisibility(View.GONE);
			holder.caBtnsLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			//状态：通过
			holder.tv_caState.setText("已通过");
			holder.tv_caReject.setVisibility(View.GONE);
			holder.caBtnsLayout.setVisibility(View.GONE);
			break;
		case 2:
			//状态：驳回
			holder.tv_caState.setText("已驳回");
			holder.tv_caReject.setVisibility(View.VISIBLE);
			holder.tv_caReject.setText("驳回原因：" + cb.getReason());
			holder.caBtnsLayout.setVisibility(View.GONE);
			break;
		default:
			holder.tv_caState.setText("");
			holder.tv_caReject.setVisibility(View.GONE);
			holder.caBtnsLayout.setVisibility(View.GONE);
			break;
		}
		
		//通过
		holder.btn_caAgree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Agreeing first asks for confirmation in a dialog.
				final CustomDialog mDialog = new CustomDialog(mContext);
				mDialog.setTitle("提示");
				mDialog.setCancelable(true);
				mDialog.setMessage("是否审核通过该条客户信息？");
				mDialog.setNegativeButton("放弃", new View.OnClickListener() {
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				mDialog.setPositiveButton("通过", new View.OnClickListener() {
					public void onClick(View v) {

						// The overlay opens before the request; CAPostHandler closes it and
						// reports the result for this audit id.
						if (null != baffleHandler) {
							baffleHandler.sendEmptyMessage(0);
						}
						// Action 0 is sent with no reason.
						DoAuditCustomerTask dcTask = new DoAuditCustomerTask(
								mContext, new CAPostHandler(cb.getAuditId()), null);
						dcTask.exe(cb.getAuditId(), 0, null);
						mDialog.dismiss();
					}
				});
				mDialog.showDialog();
			}
		});
		
		//驳回
		holder.btn_caReject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rejecting opens a screen that collects the reason for this audit id.
				Intent intent = new Intent(mContext, RejectCustomerActivity.class);
				intent.putExtra("auditid", cb.getAuditId());
				mContext.startActivity(intent);
			}
		});

		holder.caLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The detail screen opens in audit mode with request code 1002, so its result goes
				// back to the activity.
				Intent intent = new Intent(mContext, CAuditDetailActivity.class);
				intent.putExtra("back", "待办");
				intent.putExtra("auditid", cb.getAuditId());
				intent.putExtra("extra_isaudit",true);
				((Activity) mContext).startActivityForResult(intent, 1002);
			}
		});
	}

	/**
	 * Meeting-room audit row; while pending it builds its own agree and reject buttons, and once
	 * rejected it shows the reason.
	 */
	private void setMRauditView(final Holder holder,
			final MRAuditBean data) {

		holder.mrAuditLayout.setVisibility(View.VISIBLE);
		holder.mr_theme.setText(data.getName());
		holder.mr_time.setText(data.getGroup());
		holder.mr_place.setText(data.getTitle());
		holder.mr_covener.setText(Helper.getPeriodString(
				new Date(data.getStartTime()), new Date(data.getEndTime())));
		holder.mr_applyTv.setText(data.applyName);
		holder.mr_applyTv.setVisibility(View.VISIBLE);
		holder.mr_reasonTv.setVisibility(View.GONE);
		// The button area is hidden and emptied first, so only a pending record shows buttons.
		String stateStr = "";
		holder.mr_meet_btns.setVisibility(View.GONE);
		holder.mr_addBtnLayout.removeAllViews();
		// 0 pending, 1 passed, 2 rejected; other states leave the state text empty.
		switch (data.getState()) {
		case 0: {
			stateStr = "待审批";
			holder.mr_meet_btns.setVisibility(View.VISIBLE);
			View btn0 = LayoutInflater.from(mContext).inflate(
					R.layout.btn_mymeets_item, null);
			Button btn = (Button) btn0.findViewById(R.id.btn);
			btn.setText("同意");
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The margin params built here are not attached; the button width below is what sizes
			// it.
			int p = DensityUtil.dip2px(mContext, 10);
			param.setMargins(p, 0, p, 0);
			int p2 = DensityUtil.dip2px(mContext, 16);
			TextView fakeTv = new TextView(mContext);
			fakeTv.setTextSize(14);
			// The width is the text width measured at size 14 plus 16dp on each side.
			int textW = (int) fakeTv.getPaint().measureText("同意");
			btn.getLayoutParams().width = textW + 2 * p2;
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (baffleHandler != null) {
						baffleHandler.sendEmptyMessage(0);
					}
					// Agree runs the audit task with action 0; PostHandler closes the overlay and
					// broadcasts function 20 with this audit id.
					DoAuditMRTask task = new DoAuditMRTask(mContext,
							new PostHandler(data.getAuditid()), null);
					String code = data.getAuditid();
					task.exe(code, null, 0);
				}
			});
			holder.mr_addBtnLayout.addView(btn0);

			View btn1 = LayoutInflater.from(mContext).inflate(
					R.layout.btn_mymeets_item, null);
			btn = (Button) btn1.findViewById(R.id.btn);
			btn.setText("驳回");
			param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p = DensityUtil.dip2px(mContext, 10);
			param.setMargins(p, 0, p, 0);
			p2 = DensityUtil.dip2px(mContext, 16);
			fakeTv = new TextView(mContext);
			fakeTv.setTextSize(14);
			textW = (int) fakeTv.getPaint().measureText("驳回");
			btn.getLayoutParams().width = textW + 2 * p2;
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reject opens a screen that collects the reason for this audit id.
					Intent intent = new Intent(mContext, RejectMRActivity.class);
					intent.putExtra("auditid", data.getAuditid());
					mContext.startActivity(intent);

				}
			});
			holder.mr_addBtnLayout.addView(btn1);

		}
			break;
		case 1:
			stateStr = "已通过";
			break;
		case 2:
			stateStr = "已驳回";
			if (!TextUtils.isEmpty(data.getReason())) {
				holder.mr_reasonTv.setVisibility(View.VISIBLE);
				holder.mr_reasonTv.setText(data.getReason());
			}
			break;
		}
		holder.mr_titleright.setText(stateStr);
		// Tapping the row opens the meeting audit detail with the whole bean.
		holder.mrAuditLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						AuditMeetingDetailActivity.class);
				intent.putExtra("back", "待办");
				intent.putExtra("extra_bean", data);
				mContext.startActivity(intent);

			}
		});
	}

	/**
	 * Meeting row: theme, time, place and convener name, an unread dot, and a cancel button when
	 * the user is the convener.
	 */
	private void setMeetingView(Holder holder, MeetingBean bean) {

		holder.formLay.setVisibility(View.VISIBLE);
		holder.tv1.setVisibility(View.VISIBLE);
		// 会议标题
		holder.tv0.setVisibility(View.VISIBLE);
		holder.tv0.setText(bean.getTheme());

		String time = "";
		String address = "";

		// An empty place hides the place line.
		address = StringUtil.isEmpty(bean.getPlace()) ? "" : bean.getPlace();// 会议地点
		time = Helper.getPeriodString(new Date(bean.getStarttime()), new Date(
				bean.getFinishtime()));// 会议时间
		holder.tv1.setText(time);
		String manager = bean.getConvener();// 会议主持人

		if (StringUtil.isEmpty(address))
			holder.tv2.setVisibility(View.GONE);
		else {
			holder.tv2.setVisibility(View.VISIBLE);
			holder.tv2.setText(address);
		}

		if (StringUtil.isEmpty(manager))
			holder.tv3.setVisibility(View.GONE);
		else {

			holder.tv3.setVisibility(View.VISIBLE);

			String managerName = GetUserUtil.getStaffName(CAMApp.getInstance()
					.getTenant(), manager);
			holder.tv3.setText(managerName);

		}

		// 会议当前状态
		holder.stateTv.setText("未开始");
		// Resetting the paint flags to anti-alias only clears any strike-through or underline left
		// by a recycled view.
		holder.tv0.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);

		// 设置按钮高度
		Helper.setHeightAndWidth(holder.agreeBtn, lp.auditItemButtonH,
				lp.auditItemButtonW);

		// 显示红点

		if (bean.getIsread() == 1) {

			// isread 1 hides the dot; any other value shows the meeting as unread.
			holder.formDot.setVisibility(View.GONE);

		} else {
			holder.formDot.setVisibility(View.VISIBLE);
		}

		// With no convener the button area keeps the hidden baseline.
		if (!StringUtil.isEmpty(bean.getConvener())) {

			if (bean.getConvener().equals(CAMApp.getInstance().getSelfId())) {
				holder.btnLay.setVisibility(View.VISIBLE);
				holder.rejcetBtn.setVisibility(View.GONE);
				holder.agreeBtn.setText("取消");
				// The agree button is relabelled cancel and opens the cancel-reason dialog through
				// RejectListener.
				holder.agreeBtn.setOnClickListener(new RejectListener(bean, 11));
			} else {
				holder.btnLay.setVisibility(View.GONE);
			}
		}

		// Opening the row also marks the meeting read, in itemOnclick.
		holder.formLay.setOnClickListener(new itemOnclick(bean, 11));

	}

	/**
	 * Mission row: title, time, leader, progress, an optional parent task and an optional reminder
	 * message.
	 */
	private void setMissionView(Holder holder, NewMission mission,
			final int position) {
		holder.missionLay.setVisibility(View.VISIBLE);
		holder.titleTv.setText(mission.title);
		holder.subTv.setText(mission.timestr);
		holder.leaderTv.setText(mission.leader);
		holder.progressTv.setText(mission.progress + "%");
		if (!StringUtil.isEmpty(mission.parenttaskName)) {
			holder.parentTv.setText(mission.parenttaskName);
			holder.parentTv.setVisibility(View.VISIBLE);
		} else {
			holder.parentTv.setVisibility(View.GONE);
		}
		if (!StringUtil.isEmpty(mission.urgeorMsg)) {
			holder.urgeorTv.setText(mission.urgeorMsg);
			holder.urgeorTv.setVisibility(View.VISIBLE);
		} else {
			holder.urgeorTv.setVisibility(View.GONE);
		}
		// The row opens this mission; the parent line opens the parent task instead.
		holder.missionLay.setOnClickListener(new MissionItemOnclick(mission,
				false));
		holder.parentTv.setOnClickListener(new MissionItemOnclick(mission, true));

	}

	/**
	 * External to-do row with a selection tick and server-defined actions; the last argument from
	 * setview is always 9797 and is passed on as the action listener's function.
	 */
	private void setExternalView(Holder holder, ExternalDealtBean bean,
			final int position) {
		holder.formLay.setVisibility(View.VISIBLE);
		holder.stateTv.setVisibility(View.VISIBLE);
		holder.externalSelect_lay.setVisibility(View.VISIBLE);
		holder.tv0.setVisibility(View.VISIBLE);
		// The state is blanked because this kind has no state text.
		holder.stateTv.setText("");
		holder.tv0.setText(bean.title);
		String content = bean.description;
		if (!StringUtil.isEmpty(content)) {
			holder.tv1.setVisibility(View.VISIBLE);
			holder.tv1.setText(content);
		} else
			holder.tv1.setVisibility(View.GONE);

		// The tick mirrors the item's selected flag.
		if (bean.isSelect)
			holder.img_externalSelect
					.setBackgroundResource(R.drawable.item_selected);
		else
			holder.img_externalSelect
					.setBackgroundResource(R.drawable.item_unselect);
		// The tick area always toggles selection; the form toggles in batch mode and otherwise
		// opens the detail.
		holder.externalSelect_lay.setOnClickListener(new SelectOnclick(bean,
				9797));
		if (isBatch)
			holder.formLay.setOnClickListener(new SelectOnclick(bean, 9797));
		else {
			holder.formLay.setOnClickListener(new itemOnclick(bean, 9797));

		}
		// 每个任务指定一个FormLayout,分别控制
		ArrayList<CustAction> trustInfos = bean.actionList;

		// Each action builds one button with the shared spacing.
		if (trustInfos != null && trustInfos.size() > 0) {
			holder.externalBtnParent.setVisibility(View.VISIBLE);
			holder.buttonsLayout.removeAllViews();
			for (int i = 0; i < trustInfos.size(); i++) {
				CustAction beanTmp = trustInfos.get(i);
				if (beanTmp != null) {
					View btn0 = LayoutInflater.from(mContext).inflate(
							R.layout.external_btns_item, null);
					Button btn = (Button) btn0.findViewById(R.id.btn);
					btn.setText(beanTmp.name);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					int p = DensityUtil.dip2px(mContext, 10);
					param.setMargins(p, 0, p, 0);
					int p2 = DensityUtil.dip2px(mContext, 8);
					int p3 = DensityUtil.dip2px(mContext, 4);
					btn.setPadding(p2, p3, p2, p3);
					btn.setLayoutParams(param);
					// Each listener keeps the item, its action and the function code.
					btn.setOnClickListener(new ExternalDealtActionListener(bean,
							beanTmp, position));
					holder.buttonsLayout.addView(btn0);
				}
			}
		} else {
			holder.externalBtnParent.setVisibility(View.GONE);
		}
	}

	// 自定义审批
	private void setPhoneApprovalView(Holder holder, ExternalDealtBean bean,
			final int position) {
		// Custom approval row: title, optional content and a state, with no action buttons.
		holder.formLay.setVisibility(View.VISIBLE);
		holder.stateTv.setVisibility(View.VISIBLE);
		holder.tv_phoneApprovalTitle.setVisibility(View.VISIBLE);
		holder.stateTv.setText(bean.state);
		holder.tv_phoneApprovalTitle.setText(bean.title);
		String content = bean.description;
		if (!StringUtil.isEmpty(content)) {
			holder.tv_phoneApprovalContent.setVisibility(View.VISIBLE);
			holder.tv_phoneApprovalContent.setText(content);
		} else
			holder.tv_phoneApprovalContent.setVisibility(View.GONE);
		// Tapping opens the detail in the new or old form viewer, depending on the app flag.
		holder.formLay.setOnClickListener(new itemOnclick(bean, 19));
		holder.externalBtnParent.setVisibility(View.GONE);
	}

	// 规则变更
	private void setRuleChageView(Holder holder, RuleChange myapply) {
		// Attendance-rule change row: type, applicant, state, then rule and explanation lines
		// whose layout depends on the type.
		holder.formLay.setVisibility(View.VISIBLE);
		holder.checkLay.setVisibility(View.GONE);
		holder.baoXiaoLay.setVisibility(View.GONE);

		holder.tv0.setVisibility(View.VISIBLE);
		holder.tv1.setVisibility(View.VISIBLE);
		holder.tv2.setVisibility(View.VISIBLE);
		holder.tv3.setVisibility(View.VISIBLE);
		holder.tv4.setVisibility(View.VISIBLE);
		holder.stateTv.setVisibility(View.VISIBLE);

		holder.tv0.setText(myapply.type);// 设置单据type

		holder.tv1.setText("申请人：" + myapply.staff);

		holder.stateTv.setText(myapply.status);// 设置当前状态

		// All three lines share one params object with wrap-content size.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		holder.tv2.setLayoutParams(params);
		holder.tv3.setLayoutParams(params);
		holder.tv4.setLayoutParams(params);
		// Lines are indented 20dp with 1 pixel top and 10dp bottom padding.
		int p10 = DensityUtil.dip2px(mContext, 20);
		int p1 = 1;
		int p_9 = DensityUtil.dip2px(mContext, 10);
		holder.tv2.setPadding(p10, p1, 0, p_9);
		holder.tv3.setPadding(p10, p1, 0, p_9);
		holder.tv4.setPadding(p10, p1, 0, p_9);

		// For the project-reason type three lines are shown; each empty value prints "none".
		if (myapply.type.equals("项目原因")) {

			holder.tv2.setText("项目："
					+ (StringUtil.isEmpty(myapply.explain) ? "无"
							: myapply.explain));
			holder.tv3.setText("考勤规则："
					+ (StringUtil.isEmpty(myapply.rule) ? "无" : myapply.rule));
			holder.tv4.setText("说明："
					+ (StringUtil.isEmpty(myapply.explain) ? "无"
							: myapply.explain));

		} else {

			// Other types show the rule line, an explanation line only when one exists, and hide
			// tv4.
			holder.tv2
					.setText("考勤规则："
							+ (StringUtil.isEmpty(myapply.rule) ? "无"
									: myapply.rule));

			if (StringUtil.isEmpty(myapply.explain)) {
				holder.tv3.setVisibility(View.GONE);
			} else {
				holder.tv3.setVisibility(View.VISIBLE);
				holder.tv3
						.setText("说明："
								+ (StringUtil.isEmpty(myapply.explain) ? "无"
										: myapply.explain));
			}

			holder.tv4.setVisibility(View.GONE);

		}

		// This kind has no action buttons; hide makes the row visible again for the next item
		// bound here.
		holder.buttonsLayout.setVisibility(View.GONE);

		holder.formLay.setOnClickListener(new itemOnclick(myapply, 25));
	}

	/**
	 * Result handler for meeting-room audits, keeping the audit id to broadcast.
	 */
	private class PostHandler extends Handler {
		String id;

		public PostHandler(String id2) {
			super();
			this.id = id2;
		}

		/**
		 * Closes the overlay, then broadcasts function 20 with the id on what 0, or shows msg.obj
		 * as the error text.
		 */
		@Override
		public void handleMessage(android.os.Message msg) {
			if (baffleHandler != null) {
				baffleHandler.sendEmptyMessage(1);
			}
			if (msg.what == 0) {

				Intent intent = new Intent("upload_todo_list_filter");
				intent.putExtra("function", 20);
				intent.putExtra("id", id);
				mContext.sendBroadcast(intent);
			} else {
				T.showShort(CAMApp.getInstance(), (String) msg.obj);
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Row for this to-do kind: up to two pairs of labels, each shown only when its flag is set,
	 * then name-value info lines.
	 */
	private void setNvwaView(Holder holder, final NvwaTodo nvwaTodo) {
		holder.nvwaLayout.setVisibility(View.VISIBLE);
		// 2个lable
		if (nvwaTodo.isShowLabelOne) {
			// Either label in a pair makes its shared line visible.
			holder.nvwaOneLay.setVisibility(View.VISIBLE);
			holder.nvwaOneLeftTv.setVisibility(View.VISIBLE);
			holder.nvwaOneLeftTv.setText(nvwaTodo.labelOne);
		}
		if (nvwaTodo.isShowLabelTwo) {
			holder.nvwaOneLay.setVisibility(View.VISIBLE);
			holder.nvwaOneRightTv.setVisibility(View.VISIBLE);
			holder.nvwaOneRightTv.setText(nvwaTodo.labelTwo);
		}
		// 2个lable
		if (nvwaTodo.isShowLabelThree) {
			holder.nvwaTwoLay.setVisibility(View.VISIBLE);
			holder.nvwaTwoLeftTv.setVisibility(View.VISIBLE);
			holder.nvwaTwoLeftTv.setText(nvwaTodo.labelThree);
		}
		if (nvwaTodo.isShowLabelFour) {
			holder.nvwaTwoLay.setVisibility(View.VISIBLE);
			holder.nvwaTwoRight.setVisibility(View.VISIBLE);
			holder.nvwaTwoRight.setText(nvwaTodo.labelFour);
		}

		// info
		if (nvwaTodo.infos != null && nvwaTodo.infos.size() > 0) {
			// Info lines are rebuilt on every bind because the container is reused across items.
			holder.nvwaInfoLay.setVisibility(View.VISIBLE);
			holder.nvwaInfoLay.removeAllViews();
			for (int i = 0; i < nvwaTodo.infos.size(); i++) {
				HashMap map = nvwaTodo.infos.get(i);
				// Each info map gives one "name：value" line.
				String info = (String) map.get("name") + "：" + (String) map.get("value");
				TextView label = new TextView(mContext);
				// Lines stay on one row and end with an ellipsis when too long.
				label.setSingleLine(true);
				label.setEllipsize(TruncateAt.END);
				label.setText(info);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				label.setPadding(0, DensityUtil.dip2px(mContext, 5), 0, 0);
				label.setLayoutParams(param);
				holder.nvwaInfoLay.addView(label);
			}
		}
		// 单击
		holder.nvwaLayout.setOnClickListener(new itemOnclick(nvwaTodo, 26));
	}

	/**
	 * Submits the device's current location for a location-collection entry; a missing fix or zero
	 * coordinates only shows a toast.
	 */
	private void doSubmitLocationPick(Map<String, Object> map, int from) {
		String locationid = (String) map.get("locationid");
		// The location comes from the hosting activity's last fix.
		BDLocation location = NeedDealtActivity.getLocation();
		// Zero longitude or latitude is treated as no fix.
		if (location != null && !Helper.isZero(location.getLongitude())
				&& !Helper.isZero(location.getLatitude())) {

			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.LocPick));
			JSONObject jo = new JSONObject();
			try {
				jo.put("locationid", locationid);
				// from tells the server how the pick was made; the list button passes 1.
				jo.put("postion_method", from);
				jo.put("lng", location.getLongitude());
				jo.put("lat", location.getLatitude());
				// The fix radius is sent as its accuracy.
				jo.put("accuracy", location.getRadius());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StringEntity s = null;
			// Encoding errors are only printed, so the post still goes out with a null body.
			try {
				s = new StringEntity(jo.toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpPost.setEntity(s);
			// The task broadcasts function 10 with the location id on success.
			LocationPickSubmit submit = new LocationPickSubmit(mContext, null,
					null, map);

			submit.execute(new HttpJson[] { new HttpJson(httpPost) });
		} else

			T.showShort(CAMApp.getInstance(), "无法获取当前位置");
	}

	// 进入图片浏览页
	private void imageBrower(int index, ArrayList<PicInfo> infos) {
		// Opens the picture browser read-only at the tapped index, with function 3.
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", infos);
		intent.putExtra("image_index", index);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 3);
		mContext.startActivity(intent);

	}

	// 进入图片浏览页
	private void imageBrower4Apply(int index, ArrayList<PicInfo> infos) {
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", infos);
		intent.putExtra("image_index", index);
		intent.putExtra("is_self_can_del", false);
		// Same as imageBrower, but tagged with function 8 for application pictures.
		intent.putExtra("function", 8);
		mContext.startActivity(intent);
	}

	// 会议取消理由弹窗
	public void showMeetDialog(final MeetingBean data) {

		// Cancel-reason dialog for meetings the user convenes; cancelling requires a non-empty
		// reason.
		final CustomDialog mDialog = new CustomDialog(mContext);
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.dialog_face_audit_reason, null);
		final EditText reason = (EditText) view
				.findViewById(R.id.face_audit_reason);
		// The reason box is one table row tall.
		reason.getLayoutParams().height = lp.tableRowH;
		mDialog.setTitle("取消原因");
		mDialog.setView(view);
		// Not cancellable, so only the two buttons close it.
		mDialog.setCancelable(false);
		mDialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = reason.getText().toString().trim();
				// An empty reason keeps the dialog open and shows a long toast.
				if (!StringUtil.isEmpty(msg)) {
					mDialog.dismiss();
					if (baffleHandler != null) {
						baffleHandler.sendEmptyMessage(0);
					}
					// The result goes to AgreeHandler with function 11, which closes the overlay
					// and removes the meeting on success.
					RequestCancelMeet.post(mContext, data.getId(), msg,
							new AgreeHandler(data, 11));

				} else {
					Toast.makeText(CAMApp.getInstance(), "必须填写取消原因",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		mDialog.setNegativeButton("放弃", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mDialog.dismiss();

			}
		});

		mDialog.showDialog();

	}

	// 取消后广播更新view
	private void sendMeetReadBroad(String id) {

		// Broadcast that tells the list this meeting was read; update_mission 1 is sent along with
		// the id.
		Intent intent = new Intent("upload_todo_list_filter");
		intent.putExtra("function", 11);
		intent.putExtra("id", id);
		intent.putExtra("update_mission", 1);
		// No broadcast is sent when the context is gone.
		if (mContext != null) {
			mContext.sendBroadcast(intent);
		}
	}//头像异步加载器

	/**
	 * Returns a list with at most one picture, empty when the record has no file id.
	 */
	public ArrayList<PicInfo> getPicList(CollectFace collect) {
		ArrayList<PicInfo> pictures = new ArrayList<PicInfo>();
		if (collect != null) {
			PicInfo picInfo = new PicInfo();
			String fileId = collect.getFileId();
			if (!StringUtil.isEmpty(fileId)) {
                picInfo.setFileId(fileId);
                picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(fileId));
                pictures.add(picInfo);
			}
		}
		return pictures;
	}
	
	/**
	 * Always returns a PicInfo, blank when there is no file id, which keeps the face and picture
	 * lists in getFaceAuditBean at matching indexes.
	 */
	private PicInfo getPicInfo(CollectFace collect) {
		PicInfo picInfo = new PicInfo();
		if (collect != null) {
			String fileId = collect.getFileId();
			if (!StringUtil.isEmpty(fileId)) {
				picInfo.setFileId(fileId);
				picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(fileId));
			}
		}
		return picInfo;
	}
	
	
    //Start----------------------------------请假审批明细--------------------------------------------------
    private void goAuditBillDetail(boolean isResumeWork, String timeexception,
            String leaveid, String auditid, String stateString, int state,
            String staffName, String seconddeptName, String leavetype,
            String reason, String reject, String auditor,
            ArrayList<PicInfo> picInfos, long start, long end, double days,
            float hours, ArrayList<String> ccs, long resumeEnd,
            int resumeJustDaysInt, Double resumeJustHours,
            String resumeReason, ArrayList<String> nextAuditors,
            String staffId, String outavailabledaysexception,
            ArrayList<LeaveApproved> items,
            String typetip, boolean isCanAudit,
            long createTime, String applicant,
            String applicantname, boolean isSpreadTrack,
            boolean isAddCcs, ArrayList<ActionBean> actionList,
            boolean iscanback, boolean houreditenable,
            double routedays,double routehours,
            double old_routedays,double old_routehours,
            String replaceMan, long resume_start, String policy, ArrayList<LeaveExtraInfo> extralist,long birthdate,
            String subtype, boolean hasResumeWork) {
        // Opens either the resume-work detail or the leave audit detail, then adds the extras both
        // share; the result comes back with request code 9700.
        Intent intent = new Intent();
        // For resume work, the new period and reason are the main extras and the original leave's
        // values go into the extra_resume_* keys.
        if (isResumeWork) { // resume
            intent.setClass(mContext, ResumeWorkDetailActivity.class);
            intent.putExtra("extra_is_self_list", false);
            intent.putExtra("starttime", start);
            // finishtime here is the original finish (resumeEnd), while the leave's own end is
            // passed as the expected resume date.
            intent.putExtra("finishtime", resumeEnd);
            // resumeJustHours is unboxed, so a null value throws NullPointerException.
            intent.putExtra("days", resumeJustDaysInt);
            intent.putExtra("hours_f", resumeJustHours.floatValue());
            
            intent.putExtra("reason", resumeReason);
            intent.putExtra("extra_resume_start", resume_start);
            intent.putExtra("extra_resume_end", end); // 预计销假日期
            intent.putExtra("extra_resume_total_day", days);
            intent.putExtra("extra_resume_total_hour", (float) hours);
            intent.putExtra("extra_resume_reason", reason);
            
            intent.putExtra("typetip", typetip);
        } else { // audit
            // The audit detail gets the leave's own period, days, hours, reason, rejection,
            // auditor and any availability exception.
            intent.setClass(mContext, AuditDetailActivity.class);
            intent.putExtra("starttime", start);
            intent.putExtra("finishtime", end);
            intent.putExtra("days", days);
            intent.putExtra("hours_f", (float) hours);
            intent.putExtra("reason", reason);
            intent.putExtra("reject", reject);
            intent.putExtra("auditor", auditor);
            intent.putExtra("outavailabledaysexception",
                    outavailabledaysexception);
            intent.putExtra("typetip", typetip);
        }
        // When opened from AuditActivity the back label repeats that screen's title; otherwise the
        // generic back text is used.
        if (mContext != null && (mContext instanceof AuditActivity)) {
            intent.putExtra("back_text", ((AuditActivity) mContext).getTitleText());
        } else {
            intent.putExtra("back_text", mContext.getResources().getString(R.string.back));
        }
        // Function 2 marks the detail as a leave item, so its result maps back to leave rows.
        intent.putExtra("function", 2);
        intent.putExtra("approved", items);
        intent.putExtra("nextauditors", nextAuditors);
        intent.putExtra("timeexception", timeexception);
        intent.putExtra("leaveid", leaveid);
        intent.putExtra("auditid", auditid);
        intent.putExtra("state", state);
        intent.putExtra("state_string", stateString);
        intent.putExtra("extra_staff_name", staffName);
        intent.putExtra("seconddept", seconddeptName);
        intent.putExtra("leavetype", leavetype);
        intent.putExtra("extra_resume_pic_list", picInfos);
        intent.putExtra("extra_resume_ccs", ccs);
        intent.putExtra("staffid", staffId);
        intent.putExtra("canaudit", isCanAudit);
        intent.putExtra("createtime", createTime);
        intent.putExtra("isspreadtrack", isSpreadTrack);
        intent.putExtra("isaddccs", isAddCcs);
        intent.putExtra("iscanback", iscanback);
        intent.putExtra("houreditenable", houreditenable);
        
        intent.putExtra("applicant", applicant);
        intent.putExtra("applicantname", applicantname);
        intent.putExtra("actionlist", actionList);
        intent.putExtra("routedays", routedays);
        intent.putExtra("routehours", routehours);
        intent.putExtra("old_routedays", old_routedays);
        intent.putExtra("old_routehours", old_routehours);
        
        intent.putExtra("replaceman", replaceMan);
        intent.putExtra("birthdate", birthdate);
        intent.putExtra("extralist", extralist);
        intent.putExtra("policy", policy);
        intent.putExtra("subtype", subtype);
        // The context must be an Activity, because startActivityForResult is called on the cast.
        intent.putExtra("hasResumeWork", hasResumeWork);
		((Activity)mContext).startActivityForResult(intent, 9700);
    }
    //End----------------------------------请假审批明细--------------------------------------------------
    
    public ArrayList<PicInfo> createPicInfo(ArrayList<String> picIdList) {
        // Null or empty input returns null, not an empty list; callers check for null.
        if (picIdList != null && picIdList.size() > 0) {
            ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
            for (int i = 0; i < picIdList.size(); i++) {
                PicInfo picInfo = new PicInfo();
                // Each id becomes a picture named id plus ".cam".
                picInfo.setPicName(picIdList.get(i) + ".cam");
                picInfo.setFileId(picIdList.get(i));
                // Progress 100 marks each picture as fully uploaded, so grid taps open it.
                picInfo.setUpload_progress(100);
                picList.add(picInfo);
            }
            return picList;
        } else {
            return null;
        }
    }
    
    /**
     * Shows at most one face picture in a four-column grid; without a file id the grid is hidden.
     */
    private void setPics(Holder holder, String fileId, int bottom) {
        ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
        
        if (!StringUtil.isEmpty(fileId)) {
            PicInfo picInfo=new PicInfo();
            picInfo.setFileId(fileId);
            picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(fileId));
            picInfo.setUpload_progress(100);
            picList.add(picInfo);
        }
        
        if(picList.size()>0){
            holder.grid4Multi.setVisibility(View.VISIBLE);
            holder.grid4Multi.setSelector(new ColorDrawable(Color.TRANSPARENT));
            ListItemGridAdapter gridAdapter = new ListItemGridAdapter(bottom, picList,
                    mContext,mImageWorker,11);
            
            // Four columns and a 50-unit allowance decide the item width through
            // PicInfo.getPicItemWidth.
            int col = 4;
            gridAdapter.setListItemGridWidth(PicInfo.getPicItemWidth(mContext, col, 50));
            holder.grid4Multi.setAdapter(gridAdapter);
        }else{
            holder.grid4Multi.setVisibility(View.GONE);
        }
    }
    
    // 图片点击事件，跳转大图查看界面
    private void imageBrower4Mission(int position, ArrayList<PicInfo> array) {
        // Opens the picture browser read-only with function 15.
        Intent intent = new Intent(mContext, PhotoFilterActivity.class);
        intent.putExtra("image_urls", array);
        intent.putExtra("image_index", position);
        intent.putExtra("is_self_can_del", false);
        intent.putExtra("function", 15);
        mContext.startActivity(intent);
    }
    
    /**
     * Returns true only when the attendance record has no linked leave bills and no leave auditors
     * to contact; otherwise it explains why and returns false.
     */
    private boolean noLeaveUnaudit(DataAttend4Aud at, boolean isFromAll) {
        // Linked leave bills always block: true from a row tap shows a dialog leading to their
        // audit, a tick tap shows a long toast.
        if(at.getLeaveIdList()!=null&&at.getLeaveIdList().size()>0){
            // Nothing is shown when the server gave no reason text, but false is still returned.
            if(!StringUtil.isEmpty(at.getUnallowed())){
                if(isFromAll){
                    showAuditDialog(mContext,at.getId(),
                            at.getUnallowed(),
                            "提示",
                            "去审批",
                            "取消",
                            at.getLeaveIdList());
                }else{
                    T.showLong(mContext, at.getUnallowed2());
                }
            }
            return false;
        }else{
            // With no bills but leave auditors, the user is offered a way to contact them.
            if(at.getLeaveAuditor()!=null&&at.getLeaveAuditor().size() != 0){
                if(isFromAll){
                    showContactDialog(at.getUnallowed(), at.getLeaveAuditor());
                }else{
                    T.showLong(mContext, at.getUnallowed2());
                }
                return false;
            }else{
                // No blockers: the caller may open the record or toggle its selection.
                return true;
            }
        }
    }
    
    /**
     * Contact dialog listing auditors, with SMS, call and chat buttons acting on the staff member
     * selected in the list.
     */
    private void showContactDialog(String message, final ArrayList<Staff> list) {
        if(list == null){
            return;
        }
        final CustomDialog mDialog = new CustomDialog(mContext);
        RelativeLayout contactView = (RelativeLayout)LayoutInflater.from(mContext).
                                        inflate(R.layout.dialog_attend_check_contact_auditor, null);
        RelativeLayout listLay = (RelativeLayout)contactView.
                findViewById(R.id.attend_check_contact_list_layout);
        // The list height depends on the count: 0 or 1 gives 0, 2 gives two short rows, 3 or more
        // three taller rows.
        switch (list.size()) {
        case 0:
            listLay.getLayoutParams().height = 0;
            break;
        case 1:
            listLay.getLayoutParams().height = 0;
            break;
        case 2:
            ViewGroup.LayoutParams lp = listLay.getLayoutParams();
            // Each row height is truncated before doubling; with tableRowH 100 the list is 55 * 2
            // = 110 pixels.
            lp.height = (int)(CAMApp.getInstance().getProportion().tableRowH*0.55)*2;
            break;
        default:
            ViewGroup.LayoutParams lpp = listLay.getLayoutParams();
            // With tableRowH 100 this gives 63 * 3 = 189 pixels, enough for three rows.
            lpp.height = (int)(CAMApp.getInstance().getProportion().tableRowH*0.63)*3;
        }
        final ListView listView = (ListView)contactView.findViewById(R.id.attend_check_contact_list);
        TextView titleContent = (TextView)contactView.findViewById(R.id.attend_check_contact_message);
        if(!StringUtil.isEmpty(message)){
            titleContent.setText(message);
        }
        final AttCheckContactDialogAdapter mAdapter = new AttCheckContactDialogAdapter(mContext, list);
        listView.setAdapter(mAdapter);
        
        mDialog.setTitle("联系审批人");
        mDialog.setView(contactView);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setPositiveButton("短信", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's selected index picks the staff member; a missing mobile number
                // keeps the dialog open and shows a toast.
                Staff mStaff = list.get(mAdapter.getSelect());
                if (!StringUtil.isEmpty(mStaff.getDefaultMobile())) {
                    mDialog.dismiss();
                    CellPhoneApplication.takeMessage(mContext, mStaff.getDefaultMobile(), "您有待审批的请假单，请到哒咔办公审批。");
                    mActivity.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                } else {
                    T.showShort(mContext, "电话号码缺失");
                }
            }
        });
        mDialog.setNegativeButtonBgBlue();
        // Calling needs the same mobile check as SMS.
        mDialog.setNegativeButton("电话", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmpty(list.get(mAdapter.getSelect()).getDefaultMobile())) {
                    mDialog.dismiss();
                    CellPhoneApplication.takeCall(mContext, list.get(mAdapter.getSelect()).getDefaultMobile());
                    ((Activity)mContext).overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                } else {
                    T.showShort(mContext, "电话号码缺失");
                }
            }
        });
        mDialog.setNeutralButtonBgBlue();
        // Chat clears that staff member's unread count before opening the chat screen.
        mDialog.setNeutralButton("沟通", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                .clearNoReadCount(list.get(mAdapter.getSelect()).getId(), 1);
                Intent chatIntent = new Intent(mContext, ChatActivity.class);
                chatIntent.putExtra("user", list.get(mAdapter.getSelect()).getId());
                chatIntent.putExtra("receive_type", 1);
                chatIntent.putExtra("user_name",GetUserUtil
                        .getStaffName(CAMApp.getInstance().getTenant(), list.get(mAdapter.getSelect()).getId()));
                mActivity.startActivity(chatIntent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        mDialog.showDialog();
    }
    
    /**
     * Dialog that leads to the leave audit screen; with exactly one leave bill its id is passed so
     * that bill opens directly.
     */
    private void showAuditDialog(Context context, final String hintKey, final String message, String title,
            String blueText, String grayText, final ArrayList<String> leaveBillIdList) {
       
        final CustomDialog mDialog = new CustomDialog(context);
        RelativeLayout auditView = (RelativeLayout)LayoutInflater.from(context).
                                        inflate(R.layout.dialog_attend_check, null);
        TextView titleContent = (TextView)auditView.findViewById(R.id.dialog_attend_check);
        if(!StringUtil.isEmpty(message)){
            titleContent.setText(message);
        }
        mDialog.setTitle(title);
        mDialog.setView(auditView);
        mDialog.setCancelable(true);
        // Request code 80 returns the audit result to the activity.
        mDialog.setPositiveButton(blueText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(mContext, AuditActivity.class);
                if(leaveBillIdList.size()==1){
                    intent.putExtra("leavebillid", leaveBillIdList.get(0));
                }
                intent.putExtra("backstr", "核对记录");
                ((Activity)mContext).startActivityForResult(intent, 80);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        mDialog.setNegativeButton(grayText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.showDialog();
    }
    
    /**
     * Posts a leave decision with the audit id, the action code and an optional reason;
     * baffleHandler must be set, since it is used without a check.
     */
    private void doSubmitAuditdata(String auditId, int action, String reason) {
        // 显示等待框
        baffleHandler.sendEmptyMessage(0);
        // The JSON body is built here and sent by AuditSubmit on a background thread.
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.LAud));
        // 设置参数
        JSONObject params = new JSONObject();
        try {
            params.put("auditid", auditId);
            params.put("action", action);
            // A null reason leaves the key out of the body.
            if (reason != null) {
                params.put("reason", reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An encoding failure is only printed and leaves a null entity.
        StringEntity se = null;
        try {
            se = new StringEntity(params.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(se);
        // AuditSubmit broadcasts function 2 with the audit id on success and toasts failure
        // otherwise.
        AuditSubmit mAuditSubmit = new AuditSubmit(action, auditId);
        mAuditSubmit.execute(new HttpJson(post));
    }

    /**
     * Draws a photo avatar when the icon has a file id and a readable upload time; otherwise a
     * default face or a coloured circle with initials.
     */
    private void setHeadImage(CircleTextImageView face, AvatarImage imageData, int fromType, Staff staff) {
        String name=imageData.getName();
        if(!StringUtil.isEmpty(name)){
            // The upload time is the number after the first underscore, up to the dot or the end:
            // "x_123.jpg" gives 123.
            int pos=name.indexOf(".");
            PicInfo picInfo=new PicInfo();
            picInfo.setPicName(name);
            String fontStr=staff.getName();
            // The fallback circle text is the last two characters of the staff name.
            if(fontStr.length()>2){
                fontStr=fontStr.substring(fontStr.length()-2);
            }
            if(!StringUtil.isEmpty(imageData.getFileId())){
                picInfo.setFileId(imageData.getFileId());
                try{
                    if(pos==-1){
                        picInfo.setUploadTime(Long.valueOf(name.substring(name.indexOf("_")+1, name.length())));
                    }else{
                        picInfo.setUploadTime(Long.valueOf(name.substring(name.indexOf("_")+1, pos)));
                    }
                }catch(Exception e){
                    
                }
                
                // A time of 0, including one that failed to parse, shows the default face
                // background instead of loading.
                if(picInfo.getUploadTime()==0){
                    face.setBackgroundResource(CAMApp.osFaceImg[17]);
                }else{
                    picInfo.setStaffID(staff.getId());
                    mImageWorker4Face.loadImage(fromType,picInfo, face,null,"small",null,5);
                }
            }else{
                // With a name but no file id, a coloured circle with the name's last two
                // characters is shown.
                face.setFillColorResource(R.color.header6);
                face.setTextColor(Color.WHITE);
                face.setText(fontStr);
                face.setImageDrawable(null);
            }
        }else{
            // No icon name at all falls back to the default face background.
            face.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }
    
    /**
     * Adds signers to the external item saved in addSignBean; the owner calls this after the staff
     * picker returns.
     */
    public void addSign(ArrayList<String> tocs) {
        baffleHandler.sendEmptyMessage(0);
        // AgreeHandler with 9797 closes the overlay and broadcasts the item's removal on success.
        AddSignTask mAddSign = new AddSignTask(mContext,
                new AgreeHandler(addSignBean,9797), null);
        mAddSign.submit(addSignBean.id, null, tocs);
    }
    
    /**
     * Copies the saved external item to the chosen staff; the result goes to the same handler as
     * addSign.
     */
    public void cc(ArrayList<String> tocs) {
        // 显示等待框
        baffleHandler.sendEmptyMessage(0);
        HandleExternalTodoTask markReadHandler = new HandleExternalTodoTask(
                mContext, new AgreeHandler(addSignBean,9797), null);
        markReadHandler.cc(addSignBean.id,tocs);
    }
    
    //-------------------对外标准化加签 End-------------------------------

    @Override
    public long getItemId(int position) {
        // Positions are used as ids because items have no stable numeric id.
        return position;
    }
    
    /**
     * Must match the two type constants returned by getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    /**
     * One item layout holds a block for every kind of item; setters show one block and hide resets
     * the rest.
     */
    class Holder {
        RelativeLayout siteLay;
        TextView auditors,nextAuditors;
        RelativeLayout externalSelect_lay;
        ImageView img_externalSelect;
        Button connect;
        TextView memberTv;
        TextView stateTv;
        LinearLayout nvwaLayout;

        TextView tv_phoneApprovalTitle;
        TextView tv_phoneApprovalContent;
        /**
         * Generic text lines reused with different meaning by each kind.
         */
        TextView tv0,tv1,tv2,tv3,tv4;
        LinearLayout formLay;
        ImageView formDot;
        NoScrollGrid grid;
        
        TextView checkTitle;
        TextView checkStateTv;
        TextView checkTv0,checkTv1;
        LinearLayout checkLay,checkSelectLay;
        TextView subleft;
        ImageView selectIcon;
        
        public TextView shiftReason;
        TextView shiftState;
        public TextView shiftMore;
        public RelativeLayout changShiftLay;
        public ForScrollListView listView;
        TextView shifTitle;
        NoScrollGrid grid4Multi;

        LinearLayout btnLay;
        Button agreeBtn;
        Button rejcetBtn;
        Button repealBtn;
        LinearLayout buttonsLayout;
        RelativeLayout externalBtnParent;
        /**
         * The face selection area, sized in the constructor to 20% of the layout width.
         */
        RelativeLayout rightLayout = null;
        
        RelativeLayout pcConfirmLay;
        ImageView pcConfirmSelectImg;
        
        RelativeLayout faceLay;
        ImageView face,faceSelect;
        TextView nanme,nunber,dept;
        View bottomLine;
        private CircleTextImageView detail_face;
        
        LinearLayout leftLay,rightLay;
        TextView titleTv,subTv,leaderTv,urgeorTv,parentTv,progressTv;
        ImageView enter;
        RelativeLayout missionLay;
        
        RelativeLayout wifiPickLayout;
        TextView tv_wifiPickName;
        TextView tv_wifiPickStatus;
        Button btn_wifiPick;
        
        public RelativeLayout caLayout;
        public TextView tv_caName;
        public TextView tv_caType;
        public TextView tv_caStatus;
        public TextView tv_caAddress;
        public TextView tv_caApplyType;
        public TextView tv_caState;
        public TextView tv_caStaff;
        public TextView tv_caReject;
        public Button btn_caAgree;
        public Button btn_caReject;
        
        private RelativeLayout baoXiaoLay;
        private TextView baoXiaoTitle;
        private ImageView baoXiaoIcon;
        
        public LinearLayout caBtnsLayout;
        
        // 会议审核
        RelativeLayout mrAuditLayout;
        
        TextView mr_theme,
                mr_titleright,
                mr_time,
                mr_place,
                mr_covener,
                mr_applyTv,
                mr_reasonTv;
        
        LinearLayout mr_addBtnLayout,mr_meet_btns;
        
        // 巡店补签
        RelativeLayout checkAuditLayout;
        
        TextView checkAuditWhoTv,
                checkAuditApplyTv,
                checkAuditTitlerightTv,
                checkAuditSubleftTv;
        
        NoScrollGrid checkAuditPicGrid;
        ImageView checkAuditSelectImg;
        
        TextView checkAuditReasonTv;
        
        RelativeLayout nvwaOneLay, nvwaTwoLay;
        LinearLayout nvwaInfoLay;
        TextView nvwaOneLeftTv, nvwaOneRightTv, nvwaTwoLeftTv, nvwaTwoRight;
        
        LinearLayout attChatLay;
        TextView attChatNameTv;
        TextView attChatContentTv;
        
        /**
         * Finds every view once and applies proportion-based sizes that do not change between
         * binds.
         */
        public Holder(View v)
        {
            formLay = (LinearLayout) v.findViewById(R.id.need_dealt_item_form);
            checkLay = (LinearLayout) v.findViewById(R.id.need_dealt_item_check);
            
            detail_face = (CircleTextImageView) v.findViewById(R.id.iv_staff_face);
            
            changShiftLay = (RelativeLayout)v.findViewById(R.id.changshift_lay);
            nvwaLayout = (LinearLayout)v.findViewById(R.id.nvwa_bill_layout);
            listView = (ForScrollListView) v.findViewById(R.id.changeshiftlist_listview);
            formDot = (ImageView) v.findViewById(R.id.need_dealt_item_dot);
            tv0 = (TextView) v.findViewById(R.id.need_dealt_item_tv0);
            shifTitle = (TextView) v.findViewById(R.id.changeshift_title);
            shiftMore = (TextView)v.findViewById(R.id.changeshiftlist_more);
            shiftState = (TextView)v.findViewById(R.id.changeshift_state);
            tv1 = (TextView) v.findViewById(R.id.need_dealt_item_tv1);
            tv_phoneApprovalTitle = (TextView) v.findViewById(
                    R.id.tv_phoneapprovaltitle);
            tv_phoneApprovalContent = (TextView) v.findViewById(
                    R.id.tv_phoneapprovalcontent);
            stateTv = (TextView) v.findViewById(R.id.need_dealt_item_state);
            
            siteLay = (RelativeLayout) v.findViewById(R.id.need_dealt_item_site);
            tv2 = (TextView) v.findViewById(R.id.need_dealt_item_tv2);
            tv3 = (TextView) v.findViewById(R.id.need_dealt_item_tv3);
            tv4 = (TextView) v.findViewById(R.id.need_dealt_item_tv4);
            shiftReason = (TextView)v.findViewById(R.id.changeshiftlist_reason);
            
            auditors = (TextView) v.findViewById(R.id.need_dealt_item_audit);
            nextAuditors = (TextView) v.findViewById(R.id.need_dealt_item_nextaudit);
            
            externalSelect_lay = (RelativeLayout) v.findViewById(R.id.externalSelect_lay);
            img_externalSelect = (ImageView) v.findViewById(R.id.img_externalSelect);
            
            connect = (Button) v.findViewById(R.id.apply_connect);
            
            memberTv = (TextView) v.findViewById(R.id.need_dealt_item_member);
            
            grid = (NoScrollGrid) v.findViewById(R.id.need_dealt_item_grid);
            // A transparent selector stops the grid from highlighting taps.
            grid.setSelector(new ColorDrawable(0));
            
            checkTitle = (TextView) v.findViewById(R.id.need_dealt_check_title);
            checkStateTv = (TextView) v.findViewById(R.id.need_dealt_check_state);
            subleft = (TextView) v.findViewById(R.id.need_dealt_check_subleft);
            checkTv0 = (TextView) v.findViewById(R.id.need_dealt_check_tv0);
            checkTv1 = (TextView) v.findViewById(R.id.need_dealt_check_tv1);
            checkSelectLay = (LinearLayout) v.findViewById(R.id.need_dealt_check_select_lay);
            selectIcon = (ImageView) v.findViewById(R.id.need_dealt_select_icon);
            grid4Multi = (NoScrollGrid) v.findViewById(R.id.item_check_gridview);
            
            btnLay = (LinearLayout) v.findViewById(R.id.need_dealt_btns);
            agreeBtn = (Button) v.findViewById(R.id.need_dealt_btn_agree);
            rejcetBtn = (Button) v.findViewById(R.id.need_dealt_btn_reject);
            repealBtn = (Button) v.findViewById(R.id.need_dealt_btn_repeal);
            
            buttonsLayout = (LinearLayout) v.findViewById(R.id.horizontalScrollView_ll);
            
            externalBtnParent = (RelativeLayout) v.findViewById(R.id.externalBtnParent);
            
            // =====PC端确认=====
            pcConfirmLay = (RelativeLayout) v.findViewById(R.id.pcConfirmLay);
            pcConfirmSelectImg = (ImageView) v.findViewById(R.id.pcConfirmSelectImg);
            
            // 人脸识别
            faceLay = (RelativeLayout) v.findViewById(R.id.need_dealt_face_layout);
            rightLayout = (RelativeLayout) v.findViewById(R.id.need_dealt_face_right);
            face = (ImageView) v.findViewById(R.id.need_dealt_face_icon);
            nanme = (TextView) v.findViewById(R.id.need_dealt_face_name);
            nunber = (TextView) v.findViewById(R.id.need_dealt_face_NO);
            dept = (TextView) v.findViewById(R.id.need_dealt_face_dept);
            faceSelect = (ImageView) v.findViewById(R.id.need_dealt_face_select);
            
            bottomLine = v.findViewById(R.id.need_dealt_bottom_line);
            
            // 报销item
            baoXiaoLay = (RelativeLayout) v.findViewById(R.id.baoxiao_item_lay);
            baoXiaoTitle = (TextView) v.findViewById(R.id.baoxiao_title_tv);
            baoXiaoIcon = (ImageView) v.findViewById(R.id.baoxiao_type_icon);
            
            // 适配
            ViewGroup.LayoutParams paramss = checkSelectLay.getLayoutParams();
            // The tick area takes a quarter of the layout width so it is easy to hit.
            paramss.width = (int) (lp.layoutW * 0.25);
            
            Helper.setHeightAndWidth(agreeBtn,
                    lp.auditItemButtonH,
                    lp.auditItemButtonW);
            Helper.setHeightAndWidth(rejcetBtn,
                    lp.auditItemButtonH,
                    lp.auditItemButtonW);
            Helper.setHeightAndWidth(repealBtn,
                    lp.auditItemButtonH,
                    lp.auditItemButtonW);
            
            // The face row is one reason-row high and the photo is a square at 80% of that height.
            ViewGroup.LayoutParams param2 = rightLayout.getLayoutParams();
            param2.width = (int) (lp.layoutW * 0.2);
            
            ViewGroup.LayoutParams param3 = faceLay.getLayoutParams();
            param3.height = lp.tableRowH_Reason;
            
            ViewGroup.LayoutParams param4 = face.getLayoutParams();
            param4.height = (int) (lp.tableRowH_Reason * 0.8);
            
            ViewGroup.LayoutParams param5 = face.getLayoutParams();
            param5.width = (int) (lp.tableRowH_Reason * 0.8);
            
            // ====== 任务=====
            leftLay = (LinearLayout) v.findViewById(R.id.mission_left_lay);
            rightLay = (LinearLayout) v.findViewById(R.id.mission_right_lay);
            titleTv = (TextView) v.findViewById(R.id.mission_title_tv);
            subTv = (TextView) v.findViewById(R.id.mission_sub_tv);
            leaderTv = (TextView) v.findViewById(R.id.mission_leader_tv);
            urgeorTv = (TextView) v.findViewById(R.id.mission_urgeor_tv);
            parentTv = (TextView) v.findViewById(R.id.mission_parent_tv);
            progressTv = (TextView) v.findViewById(R.id.mission_progress_tv);
            enter = (ImageView) v.findViewById(R.id.mission_enter_img);
            
            // Mission mode 0 shows the arrow at 0.6 of item_enter high and width scaled by 24/42;
            // item_enter 70 gives 42 by 24 pixels.
            if (CAMApp.missionMode == 0)
            {
                ViewGroup.LayoutParams p_enter = enter.getLayoutParams();
                p_enter.height = (int) (lp.item_enter * 0.6);
                ViewGroup.LayoutParams p_enter2 = enter.getLayoutParams();
                p_enter2.width = (int) (lp.item_enter * 0.6 * 24 / 42);
                enter.setVisibility(View.VISIBLE);
            }
            else
            {
                ViewGroup.LayoutParams p_enter = enter.getLayoutParams();
                p_enter.height = (int) (lp.item_enter * 0.6);
                ViewGroup.LayoutParams p_enter2 = enter.getLayoutParams();
                // Other mission modes keep the height but shrink the arrow to zero width and hide
                // it.
                p_enter2.width = 0;
                enter.setVisibility(View.INVISIBLE);
            }
            
            ViewGroup.LayoutParams p_mrijl = rightLay.getLayoutParams();
            p_mrijl.width = (int) (lp.layoutW * 0.2);
            
            missionLay = (RelativeLayout) v.findViewById(R.id.item_mission_layout);
            
            // ===== wifiPick======
            wifiPickLayout = (RelativeLayout)v.findViewById(R.id.wifiPickLayout);
            tv_wifiPickName = (TextView)v.findViewById(R.id.tv_wifiPickName);
            tv_wifiPickStatus = (TextView)v.findViewById(R.id.tv_wifiPickStatus);
            btn_wifiPick = (Button)v.findViewById(R.id.btn_wifiPick);
            
            // ===== 新客户审批=====
            tv_caName = (TextView)v.findViewById(R.id.tv_caName);
            tv_caType = (TextView)v.findViewById(R.id.tv_caType);
            tv_caStatus = (TextView)v.findViewById(R.id.tv_caStatus);
            tv_caAddress = (TextView)v.findViewById(R.id.tv_caAddress);
            tv_caApplyType = (TextView)v.findViewById(R.id.tv_caApplyType);
            tv_caStaff = (TextView)v.findViewById(R.id.tv_caStaff);
            tv_caState = (TextView)v.findViewById(R.id.tv_caState);
            
            btn_caAgree = (Button)v.findViewById(R.id.btn_caAgree);
            btn_caReject = (Button)v.findViewById(R.id.btn_caReject);
            tv_caReject = (TextView)v.findViewById(R.id.tv_caReject);
            
            caLayout = (RelativeLayout)v.findViewById(R.id.customerAudititem);
            
            caBtnsLayout = (LinearLayout)v.findViewById(R.id.caItembuttons);
            
            Helper.setHeightAndWidth(btn_caAgree,
                    lp.auditItemButtonH,
                    lp.auditItemButtonW);
            Helper.setHeightAndWidth(btn_caReject,
                    lp.auditItemButtonH,
                    lp.auditItemButtonW);
            
            // ===== 会议审核=====
            mrAuditLayout = (RelativeLayout)v.findViewById(R.id.mrAuditLayout);
            mr_theme = (TextView)v.findViewById(R.id.meet_list_item_theme);
            mr_titleright = (TextView)v.findViewById(R.id.meet_list_item_covener);
            mr_time = (TextView)v.findViewById(R.id.meet_list_item_time);
            mr_place = (TextView)v.findViewById(R.id.meet_list_item_place);
            mr_covener = (TextView)v.findViewById(R.id.meet_list_item_covene);
            mr_applyTv = (TextView)v.findViewById(R.id.applyTv);
            mr_reasonTv = (TextView)v.findViewById(R.id.reasonTv);
            
            mr_addBtnLayout = (LinearLayout)v.findViewById(R.id.addBtnLayout);
            mr_meet_btns = (LinearLayout)v.findViewById(R.id.meet_btns);
            
            // ===== 巡店补签=====
            checkAuditLayout = (RelativeLayout)v.findViewById(R.id.item_patcheck_audit_layout);
            
            checkAuditWhoTv = (TextView)v.findViewById(R.id.item_patcheck_audit_who);
            checkAuditApplyTv = (TextView)v.findViewById(R.id.item_patcheck_audit_apply);
            checkAuditTitlerightTv = (TextView)v.findViewById(R.id.item_patcheck_audit_state);
            checkAuditSubleftTv = (TextView)v.findViewById(R.id.item_patcheck_audit_subleft);
            
            checkAuditPicGrid = (NoScrollGrid)v.findViewById(R.id.patcheck_audit_pic_grid);
            checkAuditSelectImg = (ImageView)v.findViewById(R.id.checkAuditSelectImg);
            checkAuditReasonTv = (TextView)v.findViewById(R.id.item_patcheck_audit_reason);
            
            // =====女娲=====
            nvwaOneLay = (RelativeLayout)v.findViewById(R.id.nvwa_one_lay);
            nvwaTwoLay = (RelativeLayout)v.findViewById(R.id.nvwa_two_lay);
            nvwaInfoLay = (LinearLayout)v.findViewById(R.id.nvwa_info_lay);
            nvwaOneLeftTv = (TextView)v.findViewById(R.id.nvwa_one_left);
            nvwaOneRightTv = (TextView)v.findViewById(R.id.nvwa_one_right);
            nvwaTwoLeftTv = (TextView)v.findViewById(R.id.nvwa_two_left);
            nvwaTwoRight = (TextView)v.findViewById(R.id.nvwa_two_right);
            // =====chat=====
            attChatLay = (LinearLayout)v.findViewById(R.id.attChatLay);
            attChatNameTv = (TextView)v.findViewById(R.id.attChatNameTv);
            attChatContentTv = (TextView)v.findViewById(R.id.attChatContentTv);
            
            // The nested shift list draws no dividers between entries.
            listView.setDividerHeight(0);
            listView.setDivider(null);
        }
	}
    
    /**
     * Background request for a leave decision; the result closes the overlay and updates the list.
     */
    class AuditSubmit extends AsyncTask<HttpJson, Integer, JSONObject>
    {
        private int action;
        private String auditid;
        
        AuditSubmit(int action,String auditid)
        {
            super();
            this.action = action;
            this.auditid = auditid;
        }
        
        @Override
        protected JSONObject doInBackground(HttpJson... params)
        {
            ConnectionDetector detector = new ConnectionDetector(mContext);
            if (detector.isConnected())
            {
                // Only runs the request when a connection is available.
                return params[0].con();
            }
            else
            {
                // Offline returns the shared no-connection result, which counts as a failure
                // below.
                return HttpJson.err_noConnect;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            // The overlay is closed first whatever the outcome.
            baffleHandler.sendEmptyMessage(1);
            // On success the leave with this audit id is broadcast as function 2 so the list drops
            // it.
            if (Helper.check(result))
            {
                Intent intent = new Intent("upload_todo_list_filter");
                intent.putExtra("function",2);
                intent.putExtra("id",auditid);
                mContext.sendBroadcast(intent);
                T.showShort(CAMApp.getInstance(), "审批成功");
            }
            else
            {
                T.showShort(CAMApp.getInstance(), "审批失败");
            }
            
            super.onPostExecute(result);
        }
        
    }
    
    /**
     * Opens the detail screen for a row, chosen by function code; the bean is cast to the type
     * that code carries.
     */
    private class itemOnclick implements View.OnClickListener
    {
        Object bean;
        int function;
        
        public itemOnclick(Object bean, int function)
        {
            super();
            this.bean = bean;
            this.function = function;
        }
        
        @Override
        public void onClick(View v) {
            switch (function) {
            // An attendance record opens only when noLeaveUnaudit passes; otherwise that method
            // explains what blocks it.
            case 1:
                DataAttend4Aud mManagerBean = (DataAttend4Aud) bean;
                if (noLeaveUnaudit(mManagerBean, true)) {
                    Intent intent = new Intent(mContext, AttAuditActivity.class);
                    Bundle bundle = new Bundle();
                    String result = mManagerBean.getAtdresult();
                    String audType = !mManagerBean.isAudit() && mManagerBean.isCanaudit()
                            ? mManagerBean.getAudresult() : mManagerBean.getAudresult();
                    int checkType = mManagerBean.getChecktype();
                    String workTitle;
                    // 0 is the sign-in time, 1 the sign-out time, -1 an empty title; other values
                    // leave the title null.
                    if (checkType == 0) {
                        workTitle = "签到时间";
                    } else if (checkType == 1) {
                        workTitle = "签退时间";
                    } else if (checkType == -1) {
                        workTitle = "";
                    } else {
                        workTitle = null;
                    }
                    long checkTime = mManagerBean.getCheckTime();
                    String workInfo;
                    // A check time of 0 means no valid punch record.
                    if (checkTime == 0L) {
                        workInfo = "无有效打卡记录";
                    } else {
                        workInfo = DateFormatUtil.SHORT_TIME.format(Long.valueOf(checkTime));
                    }
                    String name = mManagerBean.getName();
                    String location = mManagerBean.getLocation();
                    String staffMemo = mManagerBean.getStaffMemo();
                    // A blank memo is sent as "none".
                    String memo = staffMemo.trim().length() == 0 ? "无" : staffMemo;
                    String mark = mManagerBean.getMark();
                    // title shown on the detail page: "<name> <month>月<day>日"
                    String titleContent;
                    // The detail title is "<name> <month>月<day>日"; Calendar months start at 0, so
                    // 1 is added.
                    if (mManagerBean.getDate() != 0L) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(mManagerBean.getDate());
                        titleContent = mManagerBean.getName() + " " + (calendar.get(Calendar.MONTH) + 1) + "月"
                                + calendar.get(Calendar.DAY_OF_MONTH) + "日";
                    } else {
                        titleContent = null;
                    }
                    if (!mManagerBean.getLocation().equals("无")) {
                        new LocationClickListener(CAMApp.getInstance(), mContext,
                                mManagerBean.getLat(), mManagerBean.getLng(), titleContent,
                                mManagerBean.getAccuracy(), workTitle + workInfo, memo,
                                mManagerBean.getLocation());
                    }
                    String attendId = mManagerBean.getId();
                    String staffId = mManagerBean.getStaffId();
                    double lat = mManagerBean.getLat();
                    double lng = mManagerBean.getLng();
                    double accuracy = mManagerBean.getAccuracy();
                    boolean canaudit = mManagerBean.isCanaudit();
                    ArrayList<ProjectWork> projWorkList = mManagerBean.getProjWorkList();
                    long date = mManagerBean.getDate();
                    bundle.putString("result", result);
                    bundle.putString("audtype", audType);
                    bundle.putString("worktitle", workTitle);
                    bundle.putString("workinfo", workInfo);
                    bundle.putString("name", name);
                    bundle.putString("location", location);
                    bundle.putString("staffmemo", memo);
                    bundle.putString("mark", mark);
                    if (titleContent != null) {
                        bundle.putString("titlecontent", titleContent);
                    }
                    bundle.putDouble("lat", lat);
                    bundle.putDouble("lng", lng);
                    bundle.putDouble("accuracy", accuracy);
                    bundle.putBoolean("canaudit", canaudit);
                    bundle.putSerializable("projectworklist", projWorkList);
                    bundle.putString("id", attendId);
                    bundle.putString("staffid", staffId);
                    bundle.putLong("date", date);
                    // The attendance audit types are passed only when the activity has loaded
                    // them.
                    if (mActivity.getAttTypeList() != null) {
                        bundle.putSerializable("audittype", mActivity.getAttTypeList());
                    }
                    intent.putExtra("attaudit", bundle);
                    intent.putExtra("back", mContext.getResources()
                            .getString(R.string.back));
                    mActivity.startActivity(intent);
                }
                break;
            // Missing old_* and route keys fall back to -1, 0 or empty; the other keys are unboxed
            // directly and must be present.
            case 2:
                HashMap<String,Object> map=(HashMap<String,Object>)bean;
                long old_final_time=map.get("old_finishtime")==null ? -1:(Long)map.get("old_finishtime");
                int total_day=map.get("old_total_day")==null ? 0:(Integer)map.get("old_total_day");
                double total_hour=map.get("old_total_hour")==null?0.0:(Double)map.get("old_total_hour");
                String old_leave_reason=map.get("old_reason")==null?"":(String)map.get("old_reason");
                Object objNext=map.get("nextauditors");
                Object objApprovedMans=map.get("approved");
                ArrayList approvedMans=objApprovedMans==null?null:(ArrayList)objApprovedMans;
                ArrayList nextauditors = objNext==null?null:(ArrayList)objNext;
                boolean isSpreadTrack=(Boolean)map.get("isspreadtrack");
                boolean isAddCcs=(Boolean)map.get("isaddccs");
                ArrayList actionList=(ArrayList)map.get("actionlist");
                boolean isCanBack=(Boolean)map.get("iscanback");
                boolean hourEditenable=(Boolean)map.get("houreditenable");
                double routedays=map.get("routedays")==null?0.0:(Double)map.get("routedays");
                double routehours=map.get("routehours")==null?0.0:((Double)map.get("routehours"));
                double old_routedays=map.get("old_routedays")==null?0.0:((Double)map.get("old_routedays"));
                double old_routehours=map.get("old_routehours")==null?0.0:((Double)map.get("old_routehours"));
                String replaceman=(String)map.get("replaceman");
                long actualstarttime = (Long)map.get("actualstarttime");
                String policy = (String)map.get("policy");
                // The type tip is read from the entry whose key is the leavetype value itself.
                String leavetypename = (String)map.get((String)map.get("leavetype"));
                String subtype = (String)map.get("subtype");
                boolean hasResumeWork = (Boolean)map.get("hasResumeWork");
                long birthdate = (Long)map.get("birthdate");
                ArrayList extralist = (ArrayList)map.get("extralist");
                // Arguments go by position: old_finishtime, old_total_day, old_total_hour and
                // old_reason fill the resume end, days, hours and reason.
                goAuditBillDetail((Boolean)map.get("is_resume_work"),(String)map.get("timeexception"),(String)map.get("leaveid"),(String)map.get("id"), (String)map.get("state"),
                        (Integer)map.get("audit_state"), (String)map.get("staff"), (String)map.get("seconddept"),
                        (String)map.get("leavetype"), (String)map.get("reason"), (String)map.get("reject"), (String)map.get("auditor"),
                        (ArrayList)map.get("picinfos"), (Long)map.get("starttime"), (Long)map.get("finishtime"),
                        (Double)map.get("days"), (Float)map.get("hours_f"), (ArrayList)map.get("ccs"), old_final_time,total_day,total_hour,old_leave_reason,nextauditors,(String)map.get("staffid"),(String)map.get("outavailabledaysexception"),approvedMans,leavetypename,(Boolean)map.get("canaudit"),(Long)map.get("createtime"),(String)map.get("applicant"),(String)map.get("applicantname"),
                         isSpreadTrack,isAddCcs,actionList,
                        isCanBack,hourEditenable,routedays,routehours,old_routedays,old_routehours,replaceman,actualstarttime,policy,extralist,birthdate,subtype,hasResumeWork);
                break;
            case 3:
                Intent overtimeintent = new Intent();
                overtimeintent.putExtra("object", (OverTimeBean)bean);
                overtimeintent.putExtra("isAdd", false);
                overtimeintent.putExtra("isAuditor", true);
                overtimeintent.putExtra("function", function);
                overtimeintent.setClass(mContext, OvertimeActivity.class);
                // Request 9701 returns the overtime result to the activity.
                mActivity.startActivityForResult(overtimeintent, 9701);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // The trip form opens from the to-do source with filter 0.
            case 4:
                Intent intent = new Intent();
                intent.putExtra("object", (Business)bean);
                intent.putExtra("from", 7);
                intent.putExtra("filter", 0);
                intent.putExtra("function", function);
                intent.putExtra("is_from_needdealt", true);
                intent.setClass(mContext, BusinessFormActivity.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // The correction audit form opens with source 0.
            case 5:
                Patcheck patcheck = (Patcheck)bean;
                Intent patchCheckintent = new Intent ();
                patchCheckintent.putExtra("object", patcheck);
                patchCheckintent.putExtra("from", 0);
                patchCheckintent.putExtra("function", function);
                patchCheckintent.putExtra("is_from_needdealt", true);
                patchCheckintent.setClass(mContext, PatcheckAuditFormActivity.class);
                mActivity.startActivity(patchCheckintent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 6:
                CollectFace face = (CollectFace)bean;
                // The tapped face's index in the full face list picks the browser's start page; a
                // face not found starts at 0.
                FaceAuditBean audit = getFaceAuditBean();
                ArrayList<CollectFace> faceList = audit.getCollectFaces();
                ArrayList<PicInfo> image_urls = audit.getPicinfos();
                int image_index = 0;
                if(faceList.indexOf(face) != -1){
                    image_index = faceList.indexOf(face);
                }
                Intent faceintent = new Intent();
                faceintent.putExtra("image_index", image_index);
                faceintent.putExtra("image_max_num", image_urls.size());
                faceintent.putExtra("object", face);
                faceintent.putExtra("faceList", faceList);
                faceintent.putExtra("image_urls", image_urls);
                // The same function extra is written twice with the same value, 14.
                faceintent.putExtra("function", 14);
                faceintent.putExtra("status", 2);
                faceintent.setClass(mContext, PhotoFilterActivity2.class);
                faceintent.putExtra("type", function);
                faceintent.putExtra("function", 14);
                mActivity.startActivity(faceintent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 7://支付、销售、比价、通用
                AuditListbean auditbean = (AuditListbean)bean;
                Intent payintent = new Intent();
                payintent.putExtra("object", auditbean);
                payintent.putExtra("isAdd", false);
                payintent.putExtra("isAuditor", true);
                payintent.putExtra("iswaitAudit",true);
                payintent.putExtra("function", function);
                // A type outside 0 to 3 has no screen here, so only a notice is shown.
                switch (auditbean.getType()) {
                case 0:
                    payintent.setClass(mContext, PayApplyActivity.class);
                    break;
                case 1:
                    payintent.setClass(mContext, SalesApplyActivity.class);
                    break;
                case 2:
                    payintent.setClass(mContext, BuyApplyActivity.class);
                    break;
                case 3:
                    payintent.setClass(mContext, GeneralApplyActivity.class);
                    break;
                default:
                    T.showLong(mContext, "当前版本暂不支持查看该信息，请下载新版本");
                    return;
                }
                mActivity.startActivity(payintent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // The phone audit form gets the record plus the generic back label.
            case 8:
                Intent auditIntent = new Intent();
                auditIntent.putExtra("object", (Serializable)bean);
                auditIntent.putExtra("function", function);
                auditIntent.putExtra("back", mContext.getResources().getString(R.string.back));
                auditIntent.setClass(mContext, PhoneAuditFormActivity.class);
                mActivity.startActivity(auditIntent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
                
            // Request 100 returns the work-hour detail result to the activity.
            case 9:
                ProjectWork mProjectWork = (ProjectWork) bean;
                Intent worItent = new Intent();
                worItent.setClass(mContext, ProjectWorkDetailActivity.class);
                worItent.putExtra("projectWork", mProjectWork);
                worItent.putExtra("from", 2);
                worItent.putExtra("function", function);
                mActivity.startActivityForResult(worItent, 100);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            
            // The map screen opens for this location with request 1.
            case 10:
                Map<String, Object> locations = (Map<String, Object>)bean;
                String locationid = (String)locations.get("locationid");
                Intent attenintent = new Intent();
                attenintent.setClass(mContext, CAMMapActivity.class);
                attenintent.putExtra("locationid", locationid);
                attenintent.putExtra("function", function);
                attenintent.putExtra("is_from_needdealt", true);
                mActivity.startActivityForResult(attenintent, 1);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
                
            case 11:
                MeetingBean meetingBean = (MeetingBean)bean;
                // The meeting is marked read in memory and in the local database before its detail
                // opens.
                meetingBean.setIsread(1);
                CAMApp.getInstance().getMeetingDbHelper(
                        CAMApp.getInstance().getTenant()).cleartNoReadCount(meetingBean.getId());
                Intent mettingIntent = new Intent(mContext,
                        MeetingDetailActivity.class);
                mettingIntent.putExtra("old_detail_meetingbean", meetingBean);
                mettingIntent.putExtra("type", 0);
                mettingIntent.putExtra("is_from_needdealt", true);
                ((Activity)mContext).startActivityForResult(mettingIntent, 0);
                ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                // The broadcast lets other lists clear the unread mark for this meeting.
                sendMeetReadBroad(meetingBean.getId());
                break;
            case 15:
                ProjectFillCheckBean fillCheck = (ProjectFillCheckBean) bean;
                Intent fillCheckIntent = new Intent();
                fillCheckIntent.setClass(mContext, FillCheckDetaillActivity.class);
                fillCheckIntent.putExtra("fillcheck", fillCheck);
                fillCheckIntent.putExtra("function", 15);
                fillCheckIntent.putExtra("from", 2);
                mContext.startActivity(fillCheckIntent);
                break;
            case 16:
                ProjectCheckbean projectCheck = (ProjectCheckbean) bean;
                Intent projectCheckIntent = new Intent();
                projectCheckIntent.setClass(mContext, ProjectCheckAuditActivity.class);
                projectCheckIntent.putExtra("checkbean", projectCheck);
                projectCheckIntent.putExtra("function", 16);
                projectCheckIntent.putExtra("from", 2);
                mContext.startActivity(projectCheckIntent);
                break;
            case 17:
                PatchClock patchClock = (PatchClock) bean;
                Intent patchClockIntent = new Intent();
                patchClockIntent.putExtra("object", patchClock);
                patchClockIntent.putExtra("from", 0);
                patchClockIntent.putExtra("function", function);
                patchClockIntent.putExtra("is_from_needdealt", true);
                patchClockIntent.setClass(mContext, PatchClockAuditFormActivity.class);
                mActivity.startActivity(patchClockIntent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 21:
                OvertimeCheckBean overtimeCheck=(OvertimeCheckBean)bean;
                Intent checkItent = new Intent ();
                checkItent.setClass(mContext, OvertimeCheckDetalActivity.class);
                checkItent.putExtra("back", "返回");
                checkItent.putExtra("overtime_check", overtimeCheck);
                checkItent.putExtra("from_check", true);
                checkItent.putExtra("function", function);
                ((Activity)mContext).startActivity(checkItent);
                ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // An empty id shows a toast and opens nothing.
            case 19:
                ExternalDealtBean externalDealt = (ExternalDealtBean)bean;
                String id = externalDealt.id;
                if(StringUtil.isEmpty(id)){
                    T.showShort(CAMApp.getInstance(), "单据id为空");
                }else{
                    // The new viewer opens for request 201 with the item's title; the old one gets
                    // its type name as the title.
                    if(CAMApp.isNewEip){
                        Intent intent2 = new Intent();
                        intent2.setClass(mContext, CustomFormDetailActivity.class);
                        intent2.putExtra("detailtype", 0);
                        intent2.putExtra("id", externalDealt.id);
                        intent2.putExtra("typeid", externalDealt.typeid);
                        intent2.putExtra("title", externalDealt.title);
                        mActivity.startActivityForResult(intent2, 201);
                    }else{
                        Intent eipItent = new Intent(mContext,PhoneApprovalDetailActivity.class);
                        eipItent.putExtra("id", id);
                        eipItent.putExtra("typeid", externalDealt.typeid);
                        eipItent.putExtra("title", externalDealt.typename);
                        mContext.startActivity(eipItent);
                    }
                }
                break;
            case 9797:
                ExternalDealtBean dealtBean = (ExternalDealtBean)bean;
                String dealtId = dealtBean.id;
                if(StringUtil.isEmpty(dealtId)){
                    T.showShort(CAMApp.getInstance(), "单据id为空");
                }else{
                    if(CAMApp.isNewEip){
                        Intent formIntent = new Intent();
                        formIntent.setClass(mContext, CustomFormDetailActivity.class);
                        formIntent.putExtra("detailtype", 0);
                        formIntent.putExtra("id", dealtBean.id);
                        formIntent.putExtra("typeid", dealtBean.typeid);
                        formIntent.putExtra("title", dealtBean.title);
                        mActivity.startActivityForResult(formIntent, 201);
                    }else{
                        Intent detailIntent = new Intent(mContext, NeedDealtDetailActivity.class);
                        detailIntent.putExtra("id", dealtId);
                        detailIntent.putExtra("typeid", dealtBean.typeid);
                        detailIntent.putExtra("title", dealtBean.typename);
                        mContext.startActivity(detailIntent);
                    }
                }
                break;
            case 26:
                NvwaTodo todo = (NvwaTodo) bean;
                Intent intent3 = new Intent();
                intent3.setClass(mContext, NvwaWebActivity.class);
                intent3.putExtra("type", 0);
                intent3.putExtra("typeid", todo.defineCode);
                intent3.putExtra("url", todo.url);
                intent3.putExtra("id", todo.id);
                intent3.putExtra("taskid", todo.taskId);
                mContext.startActivity(intent3);
                break;
            case 24:
                BaoXiaoBean bxBean = (BaoXiaoBean)bean;
                Intent bxIent = new Intent ();
                bxIent.setClass(mContext, BaoXiaoActivty.class);
                HashMap<String, Object> bxDetailMap = new HashMap<String, Object>();
                bxDetailMap.put("id", bxBean.id);
                // The expense detail is opened with these categories and a script path, plus the
                // id both directly and in a map.
                bxIent.addCategory(Intent.CATEGORY_DEFAULT);
                bxIent.putExtra("id", bxBean.id);
                bxIent.putExtra("bxdetail", bxDetailMap);
                bxIent.addCategory("com.moon.android.intent.category.WEEX");
                bxIent.putExtra("url", "file://assest/expensemanage/BXAuditDetailView.js");
                mContext.startActivity(bxIent);
                break;
            case 25:
                RuleChange ruleChange = (RuleChange)bean;
                Intent ruleIntent = new Intent ();
                ruleIntent.setClass(mContext, RuleChangeActivity.class);
                ruleIntent.putExtra("function",2);
                ruleIntent.putExtra("id",ruleChange.id);
                mContext.startActivity(ruleIntent);
                break;
            case 27:
                AttendanceChatBean chatBean = (AttendanceChatBean)bean;
                Intent attendChatIntent = new Intent();
                attendChatIntent.setClass(mContext, AttendanceChatListActivity.class);
                attendChatIntent.putExtra("back", "待办");
                attendChatIntent.putExtra("title", "考勤沟通");
                attendChatIntent.putExtra("id", chatBean.id);
                mContext.startActivity(attendChatIntent);
                break;
            // State 1 opens view-only; other states open in audit mode.
            case 18:
                ChangeShift mChange = (ChangeShift) bean;
                Intent intent2 = new Intent(mContext,
                        AddChangeShiftActivity.class);
                intent2.putExtra("back", "返回");
                intent2.putExtra("shiftid", mChange.getId());
                intent2.putExtra("cc", false);
                intent2.putExtra("function", 18);
                if (mChange.getState() == 1) {
                    intent2.putExtra("from", 2);
                    intent2.putExtra("isaudit", false);
                } else {
                    intent2.putExtra("from", 1);
                    intent2.putExtra("isaudit", true);
                }
                ((Activity)mContext).startActivity(intent2);
                ((Activity)mContext).overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;

            default:
                break;
            }
            
        }
	}
	/**
	 * 直接同意handler
	 * 
	 */
	private class AgreeHandler extends Handler {
		/**
		 * Function code of the item, which decides how the result message is read.
		 */
		int function;
		Object bean;

		/**
		 * Built per request with the item it concerns, so a success can broadcast that item's id.
		 */
		public AgreeHandler(Object bean, int function) {
			this.function = function;
			this.bean = bean;
		}

		/**
		 * These six codes have no agree result handled here, so their messages are ignored.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (function == 1 || function == 2 || function == 6
					|| function == 8 || function == 9 || function == 10) {
				return;
			}

			Intent intent = null;
			switch (function) {
			// Function 4 reads a JSON result from msg.obj and closes the overlay only when that
			// object is present.
			case 4:
				if (msg != null && msg.obj != null) {
					// 先关闭挡板
					if (baffleHandler != null) {
						baffleHandler.sendEmptyMessage(1);
					}
					JSONObject obj = (JSONObject) msg.obj;
					if (obj != null) {
						if (Helper.check(obj)) {
							T.showShort(CAMApp.getInstance(),
									"审批成功");
							Business bean = (Business) this.bean;
							intent = new Intent("upload_todo_list_filter");
							intent.putExtra("function", function);
							intent.putExtra("id", bean.getId());
							mContext.sendBroadcast(intent);
						} else {
							// On failure the server's explanation text is shown.
							String s = obj.optString("explanation");
							T.showShort(CAMApp.getInstance(), s);
						}
					}
				}
				break;
			// JSON result; success also lowers the app's pending-correction count by one.
			case 5:
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(1);
				}
				JSONObject obj = (JSONObject) msg.obj;
				if (obj != null) {
					if (Helper.check(obj)) {
						T.showShort(mContext, "已同意");
						Patcheck b = (Patcheck) this.bean;
						CAMApp.getInstance().minusPatchcheckApproval(1);
						intent = new Intent("upload_todo_list_filter");
						intent.putExtra("id", b.getId());
						intent.putExtra("function", 5);
						mContext.sendBroadcast(intent);
					} else {
						// An empty explanation falls back to a generic "try again later" text.
						String s = obj.optString("explanation");
						if (!StringUtil.isEmpty(s)) {
							T.showShort(mContext, s);
						} else {
							T.showShort(mContext, "审批失败，请稍候再试");
						}
					}
				}
				break;
			// what 0 is success; otherwise msg.obj holds the error text.
			case 7:
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(1);
				}
				if (msg.what == 0) {
					AuditListbean bean = (AuditListbean) this.bean;
					intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", function);
					intent.putExtra("id", bean.getId());
					mContext.sendBroadcast(intent);
					T.showShort(mContext, "审批成功");
				} else {
					T.showShort(mContext, (String) msg.obj);
				}

				break;
			// what 0 removes the meeting; 101 means the cancel failed.
			case 11:
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(1);
				}
				switch (msg.what) {
				case 0:
					MeetingBean bean = (MeetingBean) this.bean;
					intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", function);
					intent.putExtra("id", bean.getId());
					mContext.sendBroadcast(intent);
					break;
				case 101:
					T.showShort(CAMApp.getInstance(), "取消失败，请稍后再试");
					break;
				default:
					break;
				}

				break;
			// Same handling as function 5, including the count decrement, for make-up check
			// records.
			case 17:
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(1);
				}
				JSONObject d = (JSONObject) msg.obj;
				if (d != null) {
					if (Helper.check(d)) {
						T.showShort(mContext, "已同意");
						PatchClock b = (PatchClock) this.bean;
						CAMApp.getInstance().minusPatchcheckApproval(1);
						intent = new Intent("upload_todo_list_filter");
						intent.putExtra("id", b.getId());
						intent.putExtra("function", 17);
						mContext.sendBroadcast(intent);
					} else {
						String s = d.optString("explanation");
						if (!StringUtil.isEmpty(s)) {
							T.showShort(mContext, s);
						} else {
							T.showShort(mContext, "审批失败，请稍候再试");
						}
					}
				}
				break;
			// what 0 broadcasts with state 2; what 1 shows the error text when one is given.
			case 18:
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(1);
				}
				switch (msg.what) {
				case 0:
					intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", 18);
					intent.putExtra("id", ((ChangeShift) bean).getId());
					intent.putExtra("state", 2);
					mContext.sendBroadcast(intent);
					// State 1 records report an agreed swap (type 1) or an agreed substitute
					// (other types); other states report approval.
					if (((ChangeShift) bean).getState() == 1) {
						if (((ChangeShift) bean).getType() == 1) {
							T.showShort(CAMApp.getInstance(),
									"已同意换班");
						} else {
							T.showShort(CAMApp.getInstance(),
									"已同意替班");
						}
					} else {
						T.showShort(CAMApp.getInstance(),
								"审批成功");
					}
					break;
				case 1:
					if (msg.obj != null && msg.obj instanceof String)
						T.showShort(CAMApp.getInstance(),
								(String) msg.obj);
					break;
				default:
					break;
				}

				break;
			// The text from getErrReason is shown for both success and failure.
			case 24:
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(1);
				}
				JSONObject json = (JSONObject) msg.obj;
				String msgString = Helper.getErrReason(json);
				if (Helper.check(json)) {
					intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", 24);
					intent.putExtra("id", ((BaoXiaoBean) bean).id);
					mContext.sendBroadcast(intent);
					T.showShort(CAMApp.getInstance(), msgString);
				} else {
					T.showShort(mContext, msgString);
				}
				break;
			// what 0 reads the id from the message data and the action from arg1; 2 shows the
			// error text, 4 means the user cancelled.
			case 3:
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(1);
				}
				switch (msg.what) {
				case 0:
					T.showShort(CAMApp.getInstance(),
							"审批成功");

					String id = msg.getData().getString("id");
					Intent inte = new Intent("upload_todo_list_filter");
					inte.putExtra("function", function);
					inte.putExtra("id", id);
					inte.putExtra("action", msg.arg1);
					mContext.sendBroadcast(inte);
					break;
				case 2:
					if (msg.obj != null && msg.obj instanceof String)
						T.showShort(CAMApp.getInstance(),
								(String) msg.obj);
					break;
				case 4:
					T.showShort(CAMApp.getInstance(),
							"取消操作");
					break;
				default:
					break;
				}
				break;
			// what 0 broadcasts the type id, id and action; 2 shows the error text, 4 means
			// cancelled.
			case 9797:
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(1);
				}
				switch (msg.what) {
				case 0:
					ExternalDealtBean bea = (ExternalDealtBean) this.bean;
					Intent intent2 = new Intent("upload_todo_list_filter");
					intent2.putExtra("function", function);
					intent2.putExtra("typeid", bea.typeid);
					intent2.putExtra("id", bea.id);
					intent2.putExtra("action", msg.arg1);
					mContext.sendBroadcast(intent2);
					break;
				case 2:
					if (msg.obj != null && msg.obj instanceof String)
						T.showShort(CAMApp.getInstance(), (String) msg.obj);
					break;
				case 4:
					T.showShort(CAMApp.getInstance(), "操作取消");
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

		};
	}

	/**
	 * 换班审批
	 * 
	 * 
	 */
	private class ShiftRejectHandler extends Handler {
		/**
		 * The shift-change record being rejected.
		 */
		Object bean;

		public ShiftRejectHandler(Object bean) {
			this.bean = bean;
		}

		/**
		 * Closes the overlay, then on what 0 removes the row with state 2, or on what 1 shows the
		 * error text.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 先关闭挡板
			if (baffleHandler != null) {
				baffleHandler.sendEmptyMessage(1);
			}
			switch (msg.what) {
			case 0:
				Intent intent = new Intent("upload_todo_list_filter");
				intent.putExtra("function", 18);
				intent.putExtra("id", ((ChangeShift) bean).getId());
				intent.putExtra("state", 2);
				mContext.sendBroadcast(intent);
				// State 1 records report the refused swap; others report approval.
				if (((ChangeShift) bean).getState() == 1) {

					T.showShort(CAMApp.getInstance(), "已拒绝换班");
				} else {
					T.showShort(CAMApp.getInstance(), "审批成功");
				}
				break;
			case 1:
				if (msg.obj != null && msg.obj instanceof String)
					T.showShort(CAMApp.getInstance(), (String) msg.obj);
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Toggles batch selection by handing the item's id and function to the owner; codes not listed
	 * do nothing.
	 */
	private class SelectOnclick implements View.OnClickListener {
		int function;
		Object bean;

		public SelectOnclick(Object bean, int function) {
			this.bean = bean;
			this.function = function;
		}

		@Override
		public void onClick(View v) {
			switch (function) {
			// Face items are identified by face id, not by record id.
			case 6:
				callback.onListenseleFile(((CollectFace) bean).getFaceId(), function);
				break;
			case 5:
				callback.onListenseleFile(((Patcheck) bean).getId(), function);
				break;
			case 1:
				DataAttend4Aud att = (DataAttend4Aud) bean;
				// An attendance record is selectable only when noLeaveUnaudit passes; otherwise a
				// toast explains why.
				if (noLeaveUnaudit(att, false)) {
					callback.onListenseleFile(att.getId(), function);
				}
				break;
			case 16:
				callback.onListenseleFile(((ProjectCheckbean) bean).getId(), function);
				break;
			case 21:
				callback.onListenseleFile(((OvertimeCheckBean) bean).getId(), function);
				break;
			case 15:
				callback.onListenseleFile(((ProjectFillCheckBean) bean).getId(), function);
				break;
			case 8:
				callback.onListenseleFile(((PhoneNO) bean).getId(), function);
				break;
			case 9:
				callback.onListenseleFile(((ProjectWork) bean).getId(), function);
				break;
			case 9797:
				callback.onListenseleFile(((ExternalDealtBean) bean).id, function);
				break;
			default:
				break;
			}
		};
	}

    /**
     * Handles reject and cancel taps per function; codes 1, 6, 8, 9 and 10 do nothing here.
     */
    private class RejectListener implements View.OnClickListener
    {
        int function;
        private Object bean;

        public RejectListener(Object bean, int function)
        {
            this.bean = bean;
            this.function = function;
        }

        @Override
        public void onClick(View v)
        {
            switch (function)
            {
            case 1:
            case 6:
            case 8:
            case 9:
                return;

            // A leave is rejected in a screen that collects the reason, with action 2 and request
            // 9700.
            case 2:
                String auditid0 = (String) ((Map<String, Object>) bean)
                        .get("id");
                // An empty audit id only shows a toast.
                if (!StringUtil.isEmpty(auditid0))
                {
                    Intent intent = new Intent(mContext,
                            RejectLeaveActivity.class);
                    intent.putExtra("auditid", auditid0);
                    intent.putExtra("action", 2);
                    intent.putExtra("function", function);
                    ((Activity) mContext).startActivityForResult(intent,
                            9700);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }
                else
                {
                    T.showShort(mContext, "auditid为空");
                }
                break;
            // The overtime reject screen returns with request 9701.
            case 3:
                OverTimeBean overTimeBean = (OverTimeBean) bean;
                Intent intent = new Intent();
                intent.putExtra("object", overTimeBean);
                intent.putExtra("function", function);
                intent.setClass(mContext, RejectActivity.class);
                ((Activity) mContext).startActivityForResult(intent,
                        9701);
                break;
            case 4:
                Intent rejectintent = new Intent(mContext, RejectActvity.class);
                rejectintent.putExtra("object", (Business) bean);
                rejectintent.putExtra("function", function);
                mActivity.startActivity(rejectintent);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            // Corrections are rejected in a screen that also carries the copy list, with request
            // 9797.
            case 5:
                Patcheck pc = (Patcheck) bean;
                Intent pcrintent = new Intent();
                pcrintent.putExtra("from", 3);
                pcrintent.putExtra("function", function);
                pcrintent.putExtra("ccs", pc.getCc());
                pcrintent.putExtra("object", pc);
                pcrintent.setClass(mContext, PatcheckRejectActvity.class);
                ((Activity) mContext).startActivityForResult(pcrintent,
                        9797);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 17:
                PatchClock pc1 = (PatchClock) bean;
                Intent i = new Intent();
                i.putExtra("from", 3);
                i.putExtra("function", function);
                i.putExtra("ccs", pc1.getCc());
                i.putExtra("object", pc1);
                i.setClass(mContext, PatchClockRejectActvity.class);
                ((Activity) mContext).startActivityForResult(i,
                        9797);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Applications open the auditor screen with agree set to false.
            case 7:
                AuditListbean auditListBean = (AuditListbean) bean;
                intent = new Intent();
                intent.setClass(mContext, ManagerAuditor.class);
                intent.putExtra("object", auditListBean);
                intent.putExtra("function", function);
                intent.putExtra("agree", false);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;

            case 10:
                return;

            // State 1 asks for confirmation and submits action 1 directly; other states open a
            // reason screen with request 43.
            case 18:
                final ChangeShift changeShift = (ChangeShift) bean;
                if (changeShift.getState() == 1)
                {
                    final BlueDialog mDialog = new BlueDialog(mContext);

                    mDialog.setCanceledOnTouchOutside(true);
                    // Dialog buttons are 7% of the layout height.
                    mDialog.setPositiveButtonHeigth((int) (lp.layoutH * 0.07));
                    mDialog.setNegativeButtonHeigth((int) (lp.layoutH * 0.07));
                    if (changeShift.getType() == 1)
                    {
                        mDialog.setTitle("提示");
                        mDialog.setMessage("是否确认不换班");
                        mDialog.setCancelable(false);
                        // 添加按钮
                        mDialog.setPositiveButtonBgRose();
                        // The rose-coloured positive button is labelled cancel and only closes the
                        // dialog; the negative button is labelled confirm and submits.
                        mDialog.setPositiveButton("取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                    }

                                });
                        mDialog.setNegativeButton("确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                        if (baffleHandler != null)
                                            baffleHandler.sendEmptyMessage(0);
                                        ChangeShiftAuditTask changeShiftAuditTask = new ChangeShiftAuditTask(
                                                mContext,
                                                new ShiftRejectHandler(
                                                        changeShift), null);
                                        changeShiftAuditTask.changeShiftAudit(
                                                changeShift.getId(), 1, null);
                                    }

                                });
                        // 最后一步显示出一个dialog
                        mDialog.showDialog();
                    }
                    else
                    {
                        mDialog.setTitle("提示");
                        mDialog.setMessage("是否确认不替班");
                        mDialog.setCancelable(false);
                        // 添加按钮
                        mDialog.setPositiveButtonBgRose();
                        mDialog.setPositiveButton("取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                    }

                                });
                        mDialog.setNegativeButton("确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                        if (baffleHandler != null)
                                            baffleHandler.sendEmptyMessage(0);
                                        ChangeShiftAuditTask changeShiftAuditTask = new ChangeShiftAuditTask(
                                                mContext,
                                                new ShiftRejectHandler(
                                                        changeShift), null);
                                        changeShiftAuditTask.changeShiftAudit(
                                                changeShift.getId(), 1, null);
                                    }

                                });
                        // 最后一步显示出一个dialog
                        mDialog.showDialog();
                    }
                }
                else
                {
                    // Non-state-1 records collect a rejection reason before submitting.
                    Intent changeintent = new Intent(mContext,
                            AddRejectReasonActivity.class);
                    changeintent.putExtra("id", changeShift.getId());
                    changeintent.putExtra("function",
                            18);
                    ((Activity) mContext).startActivityForResult(changeintent,
                            43);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
                
            // Meetings are cancelled through the reason dialog.
            case 11:
                MeetingBean meetingBean = (MeetingBean) bean;
                showMeetDialog(meetingBean);
                break;

            }

        }
    }

    /**
     * Handles agree and submit taps per function; codes 1, 6, 8 and 9 do nothing here.
     */
    private class AgreeListener implements View.OnClickListener
    {
        private Object bean;
        int function;

        public AgreeListener(Object bean, int function)
        {
            this.bean = bean;
            this.function = function;
        }

        @Override
        public void onClick(final View v)
        {
            switch (function)
            {
            case 1:
            case 6:
            case 8:
            case 9:
                return;
            // Pending leave: a time exception first asks to continue; then the app flag decides
            // between a reason screen and a direct submit.
            case 2:
                /** 待审 */
                final Map<String, Object> hashMap = (Map<String, Object>) bean;
                final String auditid = (String) hashMap.get("id");
                String timeException = (String) hashMap.get("timeexception");
                if (StringUtil.isEmpty(timeException))
                {
                    // When agreeing needs a reason, the reject-leave screen is reused with action
                    // 1.
                    if (CAMApp.isLeaveAgreeNeedReason)
                    {
                        Intent intent = new Intent(mContext,
                                RejectLeaveActivity.class);
                        intent.putExtra("auditid", auditid);
                        intent.putExtra("action", 1);
                        intent.putExtra("function",
                                2);
                        ((Activity) mContext).startActivityForResult(intent,
                                9700);
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                    }
                    else
                    {
                        // Direct agree posts action 1 with no reason.
                        doSubmitAuditdata(auditid, 1, null);
                    }
                }
                else
                {
                    final CustomDialog dialog = new CustomDialog(mContext);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("是否继续审批?");
                    dialog.setTitle("提示");
                    dialog.setMessage(buffer.toString());
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (CAMApp.isLeaveAgreeNeedReason)
                            {
                                Intent intent = new Intent(mContext,
                                        RejectLeaveActivity.class);
                                intent.putExtra("auditid", auditid);
                                intent.putExtra("action", 1);
                                intent.putExtra("function",
                                        2);
                                ((Activity) mContext).startActivityForResult(
                                        intent, 9700);
                                ((Activity) mContext)
                                        .overridePendingTransition(
                                                R.anim.push_left_in,
                                                R.anim.push_left_out);
                            }
                            else
                            {
                                doSubmitAuditdata(auditid, 1, null);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }

                    });
                    dialog.showDialog();
                }
                break;
            // Overtime agree posts the id, action 0 and the staff list, and the handler reports
            // the result.
            case 3:
                OverTimeBean overTimeBean = (OverTimeBean) bean;
                baffleHandler.sendEmptyMessage(0);
                JSONObject jsonObject = new JSONObject();
                try
                {
                    HttpPost request = new HttpPost(CAMApp.getInstance()
                            .getRequestUrl().req(RequestURL.Path.overTiemAudit));
                    jsonObject.put("id", overTimeBean.getId());
                    jsonObject.put("action", 0);
                    JSONArray staffJSONArray = new JSONArray();
                    ArrayList<String> staffs = overTimeBean.getStaffs();
                    if (null != staffs && staffs.size() > 0)
                    {
                        for (int j = 0; j < staffs.size(); j++)
                        {
                            staffJSONArray.put(staffs.get(j));
                        }
                    }
                    jsonObject.put("staffs", staffJSONArray);
                    StringEntity stringEntity = new StringEntity(
                            jsonObject.toString(), "utf-8");
                    request.setEntity(stringEntity);
                    AuditOvertimeTask task = new AuditOvertimeTask(mContext,
                            new AgreeHandler(overTimeBean, function), null,
                            overTimeBean, 1);
                    task.execute(new HttpJson(request));
                }
                catch (Exception e)
                {
                    // Any failure while building the request closes the overlay again.
                    baffleHandler.sendEmptyMessage(1);
                    e.printStackTrace();
                }

                return;
            // Trips post action 0 along with their copy list and mates.
            case 4:
                if (baffleHandler != null)
                {
                    baffleHandler.sendEmptyMessage(0);
                }
                Business business = (Business) bean;
                BusinessHttp.post(mContext, new AgreeHandler(business, function),
                        business.getId(), 0, null,
                        BusinessUtil.toJSONArray(business.getCc()),
                        BusinessUtil.toJSONArray(business.getMates()));
                return;
            // Corrections open the agree screen for a final result, with request 9797.
            case 5:
                Patcheck pc = (Patcheck) bean;
                Intent i = new Intent();
                i.putExtra("attendId", pc.getAttendId());
                i.putExtra("id", pc.getId());
                i.putExtra("ccs", pc.getCc());
                i.putExtra("function", 5);
                i.setClass(mContext, AgreeAttendResultActivity.class);
                ((Activity) mContext).startActivityForResult(i,
                        9797);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
                return;
            case 17:
                    PatchClock pc1 = (PatchClock) bean;
                    PatchClockAuditTask patchClockAuditTask = new PatchClockAuditTask(mContext,
                            new AgreeHandler(pc1, 17),
                            null);
                    // A null or empty copy list is sent as null.
                    patchClockAuditTask.exe(pc1.getId(), 0, null,
                            pc1.getCc()!=null && pc1.getCc().size()>0?pc1.getCc():null);
                      if (baffleHandler != null) {
                              baffleHandler.sendEmptyMessage(0);
                      }
                return;
            case 7:
                AuditListbean auditListBean = (AuditListbean) bean;
                Intent intent = new Intent();
                intent.setClass(mContext, ManagerAuditor.class);
                intent.putExtra("function", function);
                intent.putExtra("object", auditListBean);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                return;
            // Location entries submit the current fix with method 1.
            case 10:
                Map<String, Object> map = (Map<String, Object>) bean;
                doSubmitLocationPick(map, 1);
                return;
            // State 1 asks for confirmation before agreeing; other states submit action 0 straight
            // away.
            case 18:
                final ChangeShift changeShift = (ChangeShift) bean;
                if (changeShift.getState() == 1)
                {
                    final BlueDialog mDialog = new BlueDialog(mContext);

                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setPositiveButtonHeigth((int) (lp.layoutH * 0.07));
                    mDialog.setNegativeButtonHeigth((int) (lp.layoutH * 0.07));
                    if (changeShift.getType() == 1)
                    {
                        mDialog.setTitle("提示");
                        mDialog.setMessage("是否确认换班");
                        mDialog.setCancelable(false);
                        // 添加按钮
                        mDialog.setPositiveButtonBgRose();
                        mDialog.setPositiveButton("取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                    }

                                });
                        mDialog.setNegativeButton("确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                        if (baffleHandler != null)
                                            baffleHandler.sendEmptyMessage(0);
                                        ChangeShiftAuditTask changeShiftAuditTask = new ChangeShiftAuditTask(
                                                mContext, new AgreeHandler(
                                                        changeShift,
                                                        18),
                                                null);
                                        changeShiftAuditTask.changeShiftAudit(
                                                changeShift.getId(), 0, null);
                                    }

                                });
                        // 最后一步显示出一个dialog
                        mDialog.showDialog();
                    }
                    else
                    {
                        mDialog.setTitle("提示");
                        mDialog.setMessage("是否确认替班");
                        mDialog.setCancelable(false);
                        // 添加按钮
                        mDialog.setPositiveButtonBgRose();
                        mDialog.setPositiveButton("取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                    }

                                });
                        mDialog.setNegativeButton("确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                        if (baffleHandler != null)
                                            baffleHandler.sendEmptyMessage(0);
                                        ChangeShiftAuditTask changeShiftAuditTask = new ChangeShiftAuditTask(
                                                mContext, new AgreeHandler(
                                                        changeShift,
                                                        18),
                                                null);
                                        changeShiftAuditTask.changeShiftAudit(
                                                changeShift.getId(), 0, null);
                                    }

                                });
                        // 最后一步显示出一个dialog
                        mDialog.showDialog();
                    }
                }
                else
                {
                    // Non-state-1 records are agreed without a dialog.
                    if (baffleHandler != null)
                        baffleHandler.sendEmptyMessage(0);
                    ChangeShiftAuditTask changeShiftAuditTask = new ChangeShiftAuditTask(
                            mContext, new AgreeHandler(changeShift,
                                    18), null);
                    changeShiftAuditTask.changeShiftAudit(changeShift.getId(),
                            0, null);
                }
                return;
            }
        }

    }

	/**
	 * Runs a server-defined action on an external item; which path is taken depends on the app's
	 * form mode and the action's settings.
	 */
	private class ExternalDealtActionListener implements
			android.view.View.OnClickListener {
		/**
		 * The action whose button was tapped.
		 */
		private CustAction actionBean;
		private ExternalDealtBean externalDealtBean;
		/**
		 * Kept as a field so the dialog's buttons can dismiss it.
		 */
		private BlueDialog formDialog;
		/**
		 * Function code sent with broadcasts and screens; the setview path always gives 9797.
		 */
		private int function;

		public ExternalDealtActionListener(ExternalDealtBean externalDealtBean,
				CustAction actionBean,int function) {
			this.actionBean = actionBean;
			this.externalDealtBean = externalDealtBean;
			this.function = function;
		}

		/**
		 * Receives the staff list request; a non-empty list opens the picker screen, an empty one
		 * runs the action directly.
		 */
		@SuppressLint("HandlerLeak")
		private Handler postHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// The overlay opened before the staff request is closed first.
				baffleHandler.sendEmptyMessage(1);
				switch (msg.what) {
				case 0:
					ArrayList datas = (ArrayList) msg.obj;
					if (datas != null && datas.size() > 0) {
						Intent intent = new Intent(mContext,
								HandlerByCSActivity.class);// 单条处理选择活动人
						intent.putExtra("extra_max_content_num",
								actionBean.responselength);
						intent.putExtra("typeid", externalDealtBean.typeid);
						intent.putExtra("id", externalDealtBean.id);
						intent.putExtra("action", actionBean.action);
						intent.putExtra("title", actionBean.name);
						intent.putExtra("requireresponse",
								actionBean.requireresponse);
						intent.putExtra("datas", datas);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					} else {
						// With no staff to choose the action goes through handler() as if none
						// were requested.
						handler();
					}
					break;
				default:
					// Any other result shows msg.obj as an error text.
					String str = (String) msg.obj;
					T.showShort(mContext, str);
					break;
				}

				return true;
			}
		});

		@Override
		public void onClick(View v) {

			if (externalDealtBean != null) {
				if (!StringUtil.isEmpty(externalDealtBean.id)) {
					// The older form mode may first ask the server for staff; the newer mode goes
					// through newHandler.
					if (!CAMApp.isNewEip) {
						if (actionBean.isrequeststaff) {
							baffleHandler.sendEmptyMessage(0);
							new GetTodoStaffTask(mContext, postHandler, null)
									.exe(externalDealtBean.id);
						} else {
							handler();
						}
					} else {
						newHandler(actionBean,function);
					}
				} else {
					// An item without an id cannot be acted on.
					T.showShort(CAMApp.getInstance(), "单据id为空");
				}
			}
		}

		/**
		 * Result of a custom-form action in the newer mode; it reports success or error and always
		 * closes the overlay.
		 */
		class AuditHandler extends Handler {
			CustAction action;

			public AuditHandler(CustAction action) {
				this.action = action;
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					T.show(mContext, action.name + "成功");
					// A state of 1 means the item is finished and is taken off the lists (the
					// same update the older decision sends); a state of 2 asks the owner to
					// reload through the callback; any other state only redraws.
					int state = (Integer) msg.obj;
					if (state == 1) {// 处理完成
						Intent intent = new Intent("upload_todo_list_filter");
						intent.putExtra("function", function);
						intent.putExtra("typeid", externalDealtBean.typeid);
						intent.putExtra("id", externalDealtBean.id);
						mContext.sendBroadcast(intent);
					} else if (state == 2) {
						callback.onRefresh();
					}
					notifyDataSetChanged();
					break;
				// 101 carries an error text in msg.obj.
				case 101:
					String str = (String) msg.obj;
					T.show(mContext, str);
					break;
				default:
					break;
				}
				baffleHandler.sendEmptyMessage(1);
				super.handleMessage(msg);
			}

		}

		/**
		 * A single type 0 submits at once, type 1 asks first, and types 2 to 4 open the audit
		 * screen; several types also open that screen, and none submits at once.
		 */
		private void newHandler(final CustAction action, int function) {
			if (action.types.size() == 1) {
				switch (action.types.get(0).type) {
				// Type 0 submits with no extra input.
				case 0:
					baffleHandler.sendEmptyMessage(0);
					new DealWithFormTask(mContext, new AuditHandler(action),
							null).query(externalDealtBean.id,
							externalDealtBean.typeid, action.id, null, null);
					break;
				// Type 1 shows the type's message and waits for confirmation.
				case 1:
					showFormDialog(action);
					break;
				case 2:
					Intent intent1 = new Intent();
					intent1.putExtra("formid", externalDealtBean.id);
					intent1.putExtra("typeid", externalDealtBean.typeid);
					intent1.putExtra("action", action);
					intent1.putExtra("function", function);
					intent1.setClass(mContext, CustomFormAuditActivity.class);
					mActivity.startActivityForResult(intent1,
							201);
					break;
				case 3:
					Intent intent2 = new Intent();
					intent2.putExtra("formid", externalDealtBean.id);
					intent2.putExtra("typeid", externalDealtBean.typeid);
					intent2.putExtra("action", action);
					intent2.putExtra("function", function);
					intent2.setClass(mContext, CustomFormAuditActivity.class);
					mActivity.startActivityForResult(intent2,
							201);
					break;
				case 4:
					Intent intent = new Intent();
					intent.putExtra("formid", externalDealtBean.id);
					intent.putExtra("typeid", externalDealtBean.typeid);
					intent.putExtra("function", function);
					intent.putExtra("action", action);
					intent.setClass(mContext, CustomFormAuditActivity.class);
					mActivity.startActivityForResult(intent,
							201);
					break;
				default:
					break;

				}
			} else if (action.types.size() > 1) {
				// Several input types need the full audit screen, returning with request 201.
				Intent intent = new Intent();
				intent.putExtra("formid", externalDealtBean.id);
				intent.putExtra("typeid", externalDealtBean.typeid);
				intent.putExtra("function", function);
				intent.putExtra("action", action);
				intent.setClass(mContext, CustomFormAuditActivity.class);
				mActivity.startActivityForResult(intent, 201);
			} else {
				// An empty type list submits with no extra input.
				baffleHandler.sendEmptyMessage(0);
				new DealWithFormTask(mContext, new AuditHandler(action), null)
						.query(externalDealtBean.id, externalDealtBean.typeid,
								action.id, null, null);
			}
		}

		/**
		 * Confirmation dialog for a type-1 action, showing the first type's message.
		 */
		public void showFormDialog(final CustAction action) {
			formDialog = new BlueDialog(mActivity);
			formDialog.setCanceledOnTouchOutside(true);
			formDialog.setTitle("提示");
			formDialog.setCancelable(false);
			String message = "";
			// No types leaves the message empty.
			if (action.types != null && action.types.size() > 0) {
				message = action.types.get(0).message;
			}
			formDialog.setMessage(message);
			// The positive slot shows the negative text and only closes; the negative slot shows
			// the positive text and submits.
			formDialog.setPositiveButton(R.string.dialog_negative,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							formDialog.dismiss();
						}
					});
			formDialog.setNegativeButton(R.string.dialog_positive,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							baffleHandler.sendEmptyMessage(0);
							new DealWithFormTask(mContext, new AuditHandler(
									action), null).query(externalDealtBean.id,
									externalDealtBean.typeid, action.id, null,
									null);
							formDialog.dismiss();
						}

					});
			formDialog.showDialog();
		}

		/**
		 * Older-mode dispatch by action code and response length: some codes pick staff first,
		 * actions needing a response open a text screen, the rest submit at once.
		 */
		private void handler() {
			// Action 6003 saves the item and opens the staff picker through the fragment with
			// request 1006.
			if (actionBean.action == 6003) {
				addSignBean = externalDealtBean;
				Intent intent = new Intent(mContext, SelectStaffActivity.class);
				allListFragment.startActivityForResult(intent,
						1006);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else if (actionBean.responselength > 0) {
				// A response length above 0 opens a text screen limited to that length.
				Intent intent = new Intent(mContext, ResponseActivity.class);// 不要活动人
				// Action 6002 uses the add-sign screen instead of the plain response screen.
				if (actionBean.action == 6002) {
					intent = new Intent(mContext, AddSignActivity.class);
				}
				intent.putExtra("extra_max_content_num",
						actionBean.responselength);
				intent.putExtra("typeid", externalDealtBean.typeid);
				intent.putExtra("id", externalDealtBean.id);
				intent.putExtra("action", actionBean.action);
				intent.putExtra("opinioncount", actionBean.opinionCount);
				intent.putExtra("ableaduitopinion", actionBean.ableAduitOpinion);
				intent.putExtra("requireresponse", actionBean.requireresponse);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else {
				// Action 6002 without a response saves the item and opens the staff picker with
				// request 1001.
				if (actionBean.action == 6002) {
					addSignBean = externalDealtBean;
					Intent intent = new Intent(mContext,
							SelectStaffActivity.class);
					allListFragment.startActivityForResult(intent,
							1001);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				} else {
					// Every other action is submitted directly and reported through AgreeHandler
					// 9797.
					baffleHandler.sendEmptyMessage(0);
					new HandleExternalTodoTask(mContext, new AgreeHandler(
							externalDealtBean, 9797), null).exe(
							externalDealtBean.id, actionBean.action, null,
							false);
				}

			}
		}

	}

	/**
	 * Posts a location pick and, on success, broadcasts function 10 with the location id.
	 */
	class LocationPickSubmit extends BaseAsyncTask {
		Map<String, Object> locMap;

		public LocationPickSubmit(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> maps,
				Map<String, Object> locMap) {
			super(context, handler, maps);
			this.locMap = locMap;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			// A cancelled task reports nothing.
			if (isCancelled()) {
				// 如果任务被取消，则直接返回
				return;
			}
			if (Helper.check(jsonObject)) {
				String locId = (String) locMap.get("locationid");
				Intent intent = new Intent("upload_todo_list_filter");
				intent.putExtra("function", 10);
				intent.putExtra("id", locId);
				mContext.sendBroadcast(intent);
				T.showShort(CAMApp.getInstance(), "采集成功");
			} else {
				T.showShort(CAMApp.getInstance(), "提交失败");
			}
		}
	}

	/**
	 * Runs a server-defined action on a shift change; actions with input rows open the audit
	 * screen, others may confirm first and then submit.
	 */
	private class ChangShiftOnclick implements View.OnClickListener {
		ActionBean actionBean;
		ChangeShift data;

		public ChangShiftOnclick(ActionBean actionBean, ChangeShift data) {
			this.actionBean = actionBean;
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			// Actions with rows open the audit screen with type 100 and request 101.
			if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0) {
				Intent intent = new Intent(mContext, AuditActionActivity.class);
				intent.putExtra("action", actionBean);
				intent.putExtra("auditid", data.getId());
				intent.putExtra("function", 18);
				intent.putExtra("type", 100);
				((Activity) mContext).startActivityForResult(intent,
						101);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);

			} else {
				// A dialog message means the action must be confirmed first.
				if (!StringUtil.isEmpty(actionBean.dialogMessge)) {
					final CustomDialog mDialog = new CustomDialog(mContext);
					mDialog.setCancelable(false);
					mDialog.setTitle("提示");
					mDialog.setMessage(actionBean.dialogMessge);
					mDialog.setPositiveButton("取消",
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mDialog.dismiss();
								}
							});
					// The negative slot holds confirm and submits the action code.
					mDialog.setNegativeButton("确定",
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mDialog.dismiss();
									baffleHandler.sendEmptyMessage(0);
									new ChangeShiftAuditTask(mContext,
											new ChangShiftHandler(actionBean,
													data), null)
											.changeShiftAudit(data.getId(),
													actionBean.action, null);
								}
							});
					mDialog.showDialog();
				} else {
					// With no message the action is submitted straight away.
					baffleHandler.sendEmptyMessage(0);
					new ChangeShiftAuditTask(mContext, new ChangShiftHandler(
							actionBean, data), null).changeShiftAudit(
							data.getId(), actionBean.action, null);
				}
			}

		}
	}

	/**
	 * Result of a shift action; what 0 removes the row, what 1 shows the error.
	 */
	private class ChangShiftHandler extends Handler {

		ActionBean actionBean;
		ChangeShift data;

		public ChangShiftHandler(ActionBean actionBean, ChangeShift data) {
			this.actionBean = actionBean;
			this.data = data;
		}

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				// The overlay is closed for every non-null message.
				baffleHandler.sendEmptyMessage(1);
				switch (msg.what) {
				case 0:
					Intent intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", 18);
					intent.putExtra("id", data.getId());
					intent.putExtra("state", 2);
					mContext.sendBroadcast(intent);
					// An empty server text shows "<action name>成功" instead.
					if (StringUtil.isEmpty((String) msg.obj)) {
						T.showShort(CAMApp.getInstance(), actionBean.name
								+ "成功");
					} else {
						T.showShort(CAMApp.getInstance(), (String) msg.obj);
					}
					break;
				case 1:
					if (msg.obj != null && msg.obj instanceof String) {
						T.showShort(CAMApp.getInstance(), (String) msg.obj);
					}
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * Opens a mission, or its parent when isparent is set, in the mission screen.
	 */
	class MissionItemOnclick implements View.OnClickListener {
		NewMission mi;
		boolean isparent;

		public MissionItemOnclick(NewMission mi, boolean isparent) {
			this.mi = mi;
			this.isparent = isparent;
		}

		@Override
		public void onClick(View v) {
			// The id put first is replaced below by the one chosen for the target.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", mi.id);
			Intent intent = new Intent();
			intent.setClass(mContext, NewMissionActivity.class);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory("com.moon.android.intent.category.WEEX");
			intent.putExtra("page", 14);
			if (isparent) {
				map.put("id", mi.parenttaskId);
				intent.putExtra("missionid", mi.parenttaskId);
			} else {
				map.put("id", mi.id);
				intent.putExtra("missionid", mi.id);
			}
			intent.putExtra("map", map);
			// Mission mode 0 picks one script view, other modes the project mission view.
			if(CAMApp.missionMode == 0){
				intent.putExtra("url", "file://assest/mission/AddCompleteMissionView.js");
			}else{
				intent.putExtra("url", "file://assest/mission/ProjectMissionViewDetail.js");
			}
			mContext.startActivity(intent);
		}
	}

	// 费用审批
	private class BaoXiaoActionListener implements
			android.view.View.OnClickListener {
		/**
		 * The action whose button was tapped.
		 */
		private ActionBean actionBean;
		private BaoXiaoBean bean;

		public BaoXiaoActionListener(ActionBean actionBean, BaoXiaoBean bean) {
			this.actionBean = actionBean;
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			// Actions with rows open the audit screen with type 12 and request 9700.
			if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0) {
				Intent intent = new Intent(mContext, AuditActionActivity.class);
				intent.putExtra("action", actionBean);
				JSONArray jsonArrayu = BusinessUtil.toJSONArray(bean.ccs);
				// The copy list is passed only when it exists and the expense allows adding
				// copies.
				if (jsonArrayu != null && bean.isaddccs) {
					intent.putExtra("extra_cc", jsonArrayu.toString());
				}
				intent.putExtra("auditid", bean.id);
				intent.putExtra("function", 24);
				intent.putExtra("type", 12);
				((Activity) mContext).startActivityForResult(intent,
						9700);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);

			} else {
				// Without rows the action is submitted with an empty opinion.
				baffleHandler.sendEmptyMessage(0);
				if (bean.isaddccs) {
					ArrayList<String> ccs = bean.ccs;
				}
				new ExpenseAuditTask(mContext, new AgreeHandler(bean,
						24), null)
						.submit(bean.id, actionBean.action, "", null, null,
								null);
			}
		}

	}

    /**
     * Runs a server-defined action on overtime; actions with rows open the audit screen, others
     * post directly.
     */
    private class OverTimeClickListener implements OnClickListener
    {
        private ActionBean actionBean;
        private OverTimeBean bean;

        public OverTimeClickListener(ActionBean actionBean, OverTimeBean bean)
        {
            this.actionBean = actionBean;
            this.bean = bean;
        }

        @Override
        public void onClick(View v)
        {
            // Actions with rows open the audit screen with type 2, the copy list and request 9701.
            if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0)
            {
                Intent intent = new Intent(mContext,
                        AuditActionActivity.class);
                intent.putExtra("action", actionBean);
                JSONArray cc = BusinessUtil.toJSONArray(bean.getCcs());
                if (cc != null) {
                    intent.putExtra("extra_cc", cc.toString());
                }
                intent.putExtra("auditid", bean.getId());
                intent.putExtra("function", 3);
                intent.putExtra("type", 2);
                ((Activity) mContext).startActivityForResult(intent,
                        9701);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }
            else
            {
                // The JSON body carries action 0, while the task itself is given the tapped action
                // code.
                OverTimeBean bean = this.bean;
                baffleHandler.sendEmptyMessage(0);
                JSONObject jsonObject = new JSONObject();
                HttpPost httpPost;
                try
                {
                    RequestURL requestURL = CAMApp.getInstance()
                            .getRequestUrl();
                    httpPost = new HttpPost(
                            requestURL
                                    .req(RequestURL.Path.overTiemAudit));
                    jsonObject.put("id", bean.getId());
                    jsonObject.put("action", 0);
                    JSONArray staffList = new JSONArray();
                    ArrayList<String> lisc = bean.getStaffs();
                    if(lisc!=null&&lisc.size()>0)
                    {
                        for(int i = 0;i<lisc.size();i++)
                        {
                            staffList.put(lisc.get(i));
                        }
                    }
                    jsonObject.put("staffs", staffList);
                    httpPost.setEntity(new StringEntity(jsonObject
                            .toString(), "utf-8"));
                    HttpJson json = new HttpJson(
                            httpPost);
                    // Results go to AgreeHandler 3, which broadcasts the id and action on success.
                    new AuditOvertimeTask(mContext,
                            new AgreeHandler(bean, 3), null,
                            bean, actionBean.action).execute(json);
                }
                catch (Exception e)
                {
                    baffleHandler
                            .sendEmptyMessage(1);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs a server-defined action on a business trip; actions with rows open the audit screen,
     * others post directly.
     */
    private class BussActionListener implements OnClickListener
    {
        private ActionBean actionBean;
        private Business business;

        public BussActionListener(ActionBean actionBean,
                Business business)
        {
            this.actionBean = actionBean;
            this.business = business;
        }

        @Override
        public void onClick(View v)
        {
            // Actions with rows open the audit screen with type 3 and request 9700.
            if (actionBean.rowBeans != null
                    && actionBean.rowBeans.size() > 0)
            {
                Intent intent = new Intent(mContext,
                        AuditActionActivity.class);
                intent.putExtra("action", actionBean);
                JSONArray cc = BusinessUtil.toJSONArray(business
                        .getCc());
                if (cc != null)
                {
                    intent.putExtra("extra_cc", cc.toString());
                }
                intent.putExtra("auditid", business.getId());
                intent.putExtra("function", 4);
                intent.putExtra("type", 3);
                ((Activity) mContext).startActivityForResult(
                        intent, 9700);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }
            else
            {
                baffleHandler
                        .sendEmptyMessage(0);
                if (baffleHandler != null)
                {
                    baffleHandler
                            .sendEmptyMessage(0);
                }
                // The post carries the action code with the trip's copy list and mates.
                BusinessHttp.post(
                        mContext,
                        new AgreeHandler(business,
                                4), business.getId(),
                        actionBean.action, null,
                        BusinessUtil
                                .toJSONArray(business
                                        .getCc()),
                        BusinessUtil
                                .toJSONArray(business
                                        .getMates()));
            }
        }
    }

    /**
     * Runs a server-defined action on a leave; actions with rows open the audit screen, others
     * submit, asking first when a time exception exists.
     */
    private class LeavelClickListener implements OnClickListener
    {
        private ActionBean actionBean;
        private Map<String, Object> bean;

        public LeavelClickListener(ActionBean actionBean,
                Map<String, Object> bean)
        {
            this.actionBean = actionBean;
            this.bean = bean;
        }

        @Override
        public void onClick(View v)
        {
            final String auditid = (String) bean.get("id");
            String timeexception =  (String) bean.get("timeexception");
            // Actions with rows open the audit screen with type 1 and request 9700.
            if (actionBean.rowBeans != null
                    && actionBean.rowBeans.size() > 0) {
                Intent intent = new Intent(mContext,
                        AuditActionActivity.class);
                intent.putExtra("action", actionBean);
                intent.putExtra("auditid", auditid);
                intent.putExtra("function", 2);
                intent.putExtra("type", 1);
                ((Activity) mContext).startActivityForResult(
                        intent, 9700);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            } else {
                // With no time exception the action is submitted at once.
                if (StringUtil.isEmpty(timeexception)) {
                    doSubmitAuditdata(auditid,
                            actionBean.action, null);
                }else {
                    // A time exception exists: ask for confirmation before submitting
                    final CustomDialog mDialog = new CustomDialog(mContext);
                    StringBuffer msg = new StringBuffer();
                    msg.append("是否继续审批?");
                    mDialog.setTitle("提示");
                    mDialog.setMessage(msg.toString());
                    mDialog.setCancelable(false);
                    mDialog.setPositiveButton("确定",
                            new OnClickListener() {

                                public void onClick(View v) {
                                    doSubmitAuditdata(auditid,
                                            actionBean.action, null);
                                    mDialog.dismiss();
                                }
                            });
                    mDialog.setNegativeButton("取消",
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
    }

    /**
     * Runs a server-defined action on a work application; actions with rows open the audit screen,
     * others submit through WorkAuditTask.
     */
    private class ApplyActionListener implements
            OnClickListener {
        private ActionBean actionBean;
        private AuditListbean auditListbean;

        public ApplyActionListener(ActionBean actionBean,
                AuditListbean auditListbean) {
            this.actionBean = actionBean;
            this.auditListbean = auditListbean;
        }

        @Override
        public void onClick(View v) {
            // Actions with rows open the audit screen with request 9700.
            if (actionBean.rowBeans != null
                    && actionBean.rowBeans.size() > 0) {
                Intent intent = new Intent(mContext,
                        AuditActionActivity.class);
                intent.putExtra("action", actionBean);
                JSONArray cc = BusinessUtil.toJSONArray(auditListbean.getCcs());
                // The copy list is passed only when it exists and the application allows adding
                // copies.
                if (cc != null && auditListbean.isaddccs) {
                    intent.putExtra("extra_cc", cc.toString());
                }
                intent.putExtra("auditid", auditListbean.getId());
                intent.putExtra("function", 7);
                // Map the apply type to the audit type passed on
                int audittype = 7;
                // Type 0 maps to audit type 10, 1 to 8 and 2 to 9; any other type, such as 3,
                // keeps 7.
                switch (auditListbean.getType()) {
                case 0:
                    audittype = 10;
                    break;
                case 1:
                    audittype = 8;
                    break;
                case 2:
                    audittype = 9;
                    break;
                }
                intent.putExtra("extra_applytype", auditListbean.getType());
                intent.putExtra("type", audittype);
                ((Activity) mContext).startActivityForResult(
                        intent, 9700);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            } else {
                // Without rows the action is submitted directly and reported through AgreeHandler
                // 7.
                baffleHandler.sendEmptyMessage(0);
                ArrayList cc;
                // Copies are sent only when the application allows adding them.
                if (auditListbean.isaddccs) {
                    cc = auditListbean.getCcs();
                } else {
                    cc = null;
                }
                new WorkAuditTask(mContext, new AgreeHandler(
                        auditListbean, 7), null).exe(
                        auditListbean.getId(), auditListbean.getType(),
                        actionBean, cc);
            }
        }
    }
}
