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

/**
 * Adapter that flattens a list of NeedDealtBean groups into one ListView. Each group contributes
 * getItemCount() rows, and the first row of each group is its header (GROUP_TYPE); the rest are
 * child rows (CHILD_TYPE).
 */
public class AllAdapter extends BaseAdapter {

    private static final int GROUP_TYPE = 0;
    private static final int CHILD_TYPE = 1;

    public interface CallBack {

        public void onRefresh();

        public void onListenseleFile(String filePath, int id);
    }

    private CallBack callback = null;
    private ArrayList<NeedDealtBean> mList;
    private Context mContext;
    private CAMApp app;
    private NeedDealtActivity mActivity;
    private LayoutProportion lp;
    private DecimalFormat df = null;
    private ExternalDealtBean addSignBean;
    /**
     * Built once when the adapter is created for the tenant current at that moment. Later changes
     * to the staff map are not seen through this field unless the returned map is shared.
     */
    private HashMap<String, Staff> staffMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
    public AllListFragment allListFragment;
    private boolean isBatch;// 是否是批量审批

    public boolean isBatch() {
        return isBatch;
    }

    public void setBatch(boolean isBatch) {
        this.isBatch = isBatch;
    }

    private MissionListAdapter2.CallBack missionCallBack = null;
    private ImageWorker mImageWorker = null;
    private ImageWorker mImageWorker4Face = null;

    // 采集结果：what为0表示成功并广播刷新待办，否则提示错误信息
    private Handler pickHandler = new Handler(new Handler.Callback() {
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
            // Returning true marks the message as handled, so no further handling runs.
            return true;
        }
    });

    /**
     * Pauses image loading while the list moves and resumes it when it stops, so fling scrolling
     * does not queue loads for rows that are only passing through.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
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

        // Limits loading to the rows on screen. The last visible position can include a footer
        // beyond the data rows, so end is clamped to getCount()-1. For example, with 10 items and
        // last visible position 10, end becomes 9.
        public void loadImage() {
            // mListView is set only when a list was passed to the constructor, and only then is
            // this listener attached, so it is non-null whenever this runs.
            int start = mListView.getFirstVisiblePosition();
            int end = mListView.getLastVisiblePosition();
            if (end >= getCount()) {
                end = getCount() - 1;
            }
            mImageWorker.setLoadLimit(start, end);
            mImageWorker.unlock();
        }
    };
    private ListView mListView = null;

    /**
     * Replaces the backing list without notifying the list. Call notifyDataSetChanged afterwards
     * for the change to appear.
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

    private Handler baffleHandler;

    /**
     * The context must be a NeedDealtActivity because it is cast without a check. Both image
     * workers come from the application object and are configured for thumbnails with their own
     * placeholders. The scroll listener is attached only when listview is non-null.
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
        mImageWorker.restore();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(mContext);
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.empty_photo);
        if (listview != null) {
            mListView = listview;
            mListView.setOnScrollListener(onScrollListener);
        }
        // Formats numbers with at most two decimals and no trailing zeros: 1.50 becomes "1.5" and
        // 2.0 becomes "2".
        df = new DecimalFormat("0.##");

        mImageWorker4Face = CAMApp.getInstance().getAvatarImageWorkerObj();
        mImageWorker4Face.restore();

        if (mImageWorker4Face == null) {
            mImageWorker4Face = ImageWorker.getInstance(context);
        }
        mImageWorker4Face.setIsThumb(true);
        // Avatars appear without the fade-in animation and use their own placeholder, unlike the
        // main worker.
        mImageWorker4Face.setImageFadeIn(false);
        mImageWorker4Face.setLoadingImage(R.drawable.face18);

    }

    /**
     * Total row count is the sum of every group's getItemCount(), headers included. A null or
     * empty list yields 0.
     */
    @Override
    public int getCount() {
        int i = 0;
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
     * A position is a header only when it equals the running start offset of some group. For
     * example, groups of sizes 3 and 2 give headers at 0 and 3 and children at 1, 2 and 4.
     * Out-of-range positions and a null list report GROUP_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        if (mList == null || position < 0 || position >= getCount()) {
            return GROUP_TYPE;
        }
        int base = 0;
        for (NeedDealtBean bean : mList) {
            int groupSize = bean.getItemCount();
            // A group with getItemCount() of 0 adds nothing to base, so the next group's header
            // falls at the same offset and this check returns on the earlier group.
            int subPositon = position - base;
            if (subPositon == 0) {
                return GROUP_TYPE;
            }
            base += groupSize;
        }
        return CHILD_TYPE;

    }

    /**
     * Walks the groups with a running offset and hands the group-relative index to the owning
     * bean. Index 0 of a bean is its header item. Returns null for a null list or a position
     * outside 0..getCount()-1.
     */
    @Override
    public Object getItem(int position) {
        if (mList == null || position < 0 || position >= getCount()) {
            return null;
        }
        int base = 0;
        for (NeedDealtBean bean : mList) {
            int groupSize = bean.getItemCount();
            int subPositon = position - base;
            if (subPositon < groupSize) {
                return bean.getItem(subPositon);
            }
            base += groupSize;

        }
        return null;
    }

    /**
     * Inflates and tags a different layout for each view type. A recycled convertView is assumed
     * to carry the holder class that matches the type reported by getItemViewType, which the list
     * guarantees when both view types are reported to it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        GroupHolder groupHolder;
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
                DealtBean d = (DealtBean) getItem(position);
                // If getItem returns null, the recycled view is returned with whatever content it
                // held before.
                if (d != null) {
                    int j = d.getFunction();
                    // These three function codes have no fixed label in the switch below. Their
                    // header shows the bean's own typename with a shared icon instead.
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
                DealtBean d = (DealtBean) getItem(position);
                // A null item leaves the recycled row unchanged, including the visibility it had
                // before, because hide() runs only inside setview.
                if (d != null) {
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
     * Header for a fixed function code. The label shows the count in parentheses, so a count of 5
     * for code 2 renders "请假(5)". Codes not listed leave the text and icon of the recycled header
     * untouched. The nested list is always hidden for headers.
     */
    private void setview(GroupHolder holder, int j, int count) {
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
     * Header for codes labelled by name. A null name is concatenated as the text "null".
     */
    private void setview(GroupHolder holder, String name, int count) {
        holder.listViwe.setVisibility(View.GONE);
        holder.typeTv.setText(name + "(" + count + ")");
        holder.typeIcon.setBackgroundResource(R.drawable.todo_external);
    }

    /**
     * Dispatches a child row to the view builder for its function code. The cast of obj must match
     * the bean type the code produces; a mismatch throws ClassCastException. Unlisted codes show
     * the row with every section hidden.
     */
    private void setview(Holder holder, Object obj, int function, int position) {
        // Must run before the switch. Rows are recycled across function codes, so every optional
        // section is reset to GONE first and each builder turns on only what it uses.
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
            default:
                break;
        }
    }


    /**
     * Resets every optional part of a child row to GONE. Any new section added to Holder must also
     * be hidden here, or it will show stale content on recycled rows of other types.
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
        holder.siteLay.setVisibility(View.GONE);
        holder.connect.setVisibility(View.GONE);
        holder.grid.setVisibility(View.GONE);
        holder.repealBtn.setVisibility(View.GONE);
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
     * Caches the views of a header row so recycled rows skip findViewById.
     */
    class GroupHolder {
        ImageView typeIcon;
        TextView typeTv;
        ForScrollListView listViwe;
        LinearLayout typeLay;

        public GroupHolder(View convertView) {
            typeIcon = (ImageView) convertView
                    .findViewById(R.id.need_dealt_item_type_iocn);
            typeTv = (TextView) convertView
                    .findViewById(R.id.need_dealt_item_type);
            listViwe = (ForScrollListView) convertView
                    .findViewById(R.id.need_dealt_list);
            typeLay = (LinearLayout) convertView
                    .findViewById(R.id.need_dealt_item_type_lay);

        }
    }

}
