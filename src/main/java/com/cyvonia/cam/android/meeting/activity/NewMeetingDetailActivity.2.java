package com.cyvonia.cam.android.meeting.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.adapter.MsgAdapter;
import com.cyvonia.cam.android.meeting.bean.MeetAttdsCCs;
import com.cyvonia.cam.android.meeting.bean.MeetMember;
import com.cyvonia.cam.android.meeting.task.GetMeetMsgListTask;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meeting.util.MeetReplyInputBar;
import com.cyvonia.cam.android.meeting.view.MeetSummaryBody;
import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.bean.MRConfigBean;
import com.cyvonia.cam.android.meetingroom.task.BookAddOrModifyTask;
import com.cyvonia.cam.android.meetingroom.task.GetMRConfigTask;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.meetingsummary.activity.ModifyMSActivity;
import com.cyvonia.cam.android.needdealt.view.NestListView;
import com.cyvonia.cam.android.news.bean.CommentBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.leave.adapter.AuditTrackAdapter;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListViewFooter;
import com.cyvonia.cam.android.schedule.utils.ScheduleUtils;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak", "InflateParams" })
public class NewMeetingDetailActivity extends BaseWatcherActivity{
    private RelativeLayout noMsgLay;
    private ForScrollListView msgListview;
    private LinearLayout msgFooterLay,auditLay;
    private InstantAutoComplete edt_theme;
    private TextView tv_state,memberAttdsTv,tv_cost,submitTv;
    private NestListView auditListview;
    
    private CAMApp app;
    /*** 网络请求返回的数据存入该数据类中 **/
    private MRBookBean meetingBean;
    private String backStr,msgParentId,pushMeetId;
    private SimpleDateFormat format;
    private boolean isPresenter,isConvener;
    private RelativeLayout bottomBtnLay,bottomReplayParentLay;
    private MeetReplyInputBar replyInputBar;
    private MeetSummaryBody summaryDetailBody;
    private LinearLayout summaryDetailLay;
    
    /** 会议室选择 */
    private final int FORRESULT_CHOOSEMEETROOM = 1001;
    /** 参会人员选择 */
    private final int FORRESULT_ATTDS = 1002;
    /** 抄送人员选择 */
    private final int FORRESULT_CCS = 1003;
    /** 主持人选择 */
    private final int FORRESULT_HOST = 1004;
    /** 到会提醒 */
    private final int FORRESULT_REMIND = 1005;
    /** 签到设置见面 */
    private final int FORRESULT_CHECK = 1006;
    /** 重复会议设置界面 */
    private final int FORRESULT_REPEAT = 1009;
    /** 重复会议结束时间选择界面 */
    private final int FORRESULT_REPEATEND = 1010;
    /** 收费服务页面 */
    private final int FORRESULT_COSTSERVICE = 1011;
    //发送文件
    private final int FORRESULT_FILE=1012;
    private final int FORRESULT_SELECTEXTERNAL=1013;
    // Request codes for results started from this screen. Each one must stay distinct so
    // onActivityResult can route the reply.
    private final int FORRESULT_PERMISSION=9797;
    private long startTime, endTime,mrstartTime, mrendTime, scheduleDay;
    private ArrayList<Staff> externalList = new ArrayList<>();
    /** 讨论列表 */
    private ArrayList<CommentBean> msgList = new ArrayList<CommentBean>();
    private boolean hasMsgMore = false, isRunMsgMore = false, isRefresh = true;
    private XListViewFooter mFooterView;
    private boolean click_able = true;
    private ArrayList<Staff> attdsChoiced = new ArrayList<Staff>(), ccsChoiced = new ArrayList<Staff>();
    private boolean hasModifyFinish = false;
    private String scheduleId;
    private ArrayList<PicInfo> delPicList = new ArrayList<PicInfo>();
    private ArrayList<FileBean> delFileList = new ArrayList<FileBean>();
    private ArrayList<CompensatesBean> paidservices = new ArrayList<CompensatesBean>();
    /** 是否是由待办信息进入 **/
    private boolean isFromNeedDealt = false;
    private HashMap<String,FileBean> seleFiles=null;
    // 是否是新建重复会议
    private boolean isRepeatMeet = false;
    // The default slot size is used until the room configuration is read.
    private int timespace = 5;
    private boolean fees = false;
    private boolean paidservice = false;
    private boolean servicecount = false;
    private boolean serviceprice = false;
    private boolean writemembers = false;
    private ArrayList<MeetMember> oldNoReplyList = new ArrayList<MeetMember>(),
            oldReplyNoAttdList = new ArrayList<MeetMember>(),
            oldReplyAttdList = new ArrayList<MeetMember>(),
            oldCheckList = new ArrayList<MeetMember>();
    // Handles the reply to fetching one meeting by its id. The overlay is hidden before anything
    // else so it never stays up, even on failure. On success only the first bean of the list is
    // used, and an empty list leaves the screen unfilled without any message.
    private Handler getDataHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            baffleLayout.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        ArrayList<MRBookBean> beans = (ArrayList<MRBookBean>) msg.obj;
                        if (beans != null && beans.size() > 0) {
                            meetingBean = beans.get(0);
                            initData(meetingBean);
                            new AutomaticTask().execute("");
                        }
                    }
                    break;
                default:
                    // On failure the message object is shown as text, so every sender must put a
                    // non-null message there or this line throws.
                    T.showShort(NewMeetingDetailActivity.this, msg.obj.toString());
                    break;
            }

            return true;
        }
    });
    /** 修改重复会议 **/
    private Handler repeatHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0://本次
                    Helper.waitingOn(baffleLayout);
                    new BookAddOrModifyTask(NewMeetingDetailActivity.this, saveHandler, null).exe(meetingBean, false,servicecount,serviceprice);
                    break;
                case 1://此后
                    Helper.waitingOn(baffleLayout);
                    new BookAddOrModifyTask(NewMeetingDetailActivity.this, saveHandler, null).exe(meetingBean, true,servicecount,serviceprice);
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    // Same choice for cancelling: 0 cancels this occurrence, 1 cancels this and later ones.
    private Handler dialogCancelHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0://本次
                    cancel(true, false);
                    break;
                case 1://此后
                    cancel(true, true);
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    // Save result. The submit button is re-enabled first, so a failed save can be retried.
    private Handler saveHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            submitTv.setClickable(true);
            Helper.waitingOff(baffleLayout);
            switch (msg.what) {
                case 0:
                    T.showShort(CAMApp.getInstance(), "提交成功");
                    Intent intent = new Intent("refresh_list_filter");
                    // Type 1 asks the schedule list to refresh fully when the meeting no longer
                    // falls in the day it was opened from. scheduleDay -1 means the screen was not
                    // opened from a schedule.
                    if (scheduleDay != -1 && !ScheduleUtils.isInclude(scheduleDay, startTime, endTime)) {
                        intent.putExtra("type", 1);
                    }
                    intent.putExtra("id", scheduleId);
                    intent.putExtra("title", edt_theme.getText().toString());
                    sendBroadcast(intent);
                    setResult(RESULT_OK);
                    goback();
                    break;
                default:
                    T.showShort(CAMApp.getInstance(), msg.obj.toString());
                    break;
            }

            return true;
        }
    });
    
    
    /** 取消会议 */
    private Handler cancelHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            baffleLayout.setVisibility(View.GONE);
            switch (msg.what) {
            case 0:
                // 更新待办
                Intent todointent = new Intent("upload_todo_list_filter");
                // Function 11 together with the booking id tells the to-do list which entry to
                // update.
                todointent.putExtra("function", 11);
                todointent.putExtra("id", meetingBean.getBookid());
                sendBroadcast(todointent);
                // 更新排班ui
                Intent intent = new Intent("refresh_list_filter");
                intent.putExtra("type", 1);
                intent.putExtra("id", scheduleId);
                sendBroadcast(intent);

                setResult(RESULT_OK);
                T.showShort(CAMApp.getInstance(), "取消成功");
                goback();

                break;
            case 101:
                T.showShort(CAMApp.getInstance(), "取消失败，请稍后再试");
                break;
            default:
                break;
            }
            return true;
        }
    });

    private MyLocationListenner mLocListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetdetail_new);
        meetingBean = (MRBookBean) getIntent().getSerializableExtra("extra_bean");
        pushMeetId = getIntent().getStringExtra("extra_push_meetid");
        isFromNeedDealt = getIntent().getBooleanExtra("is_from_needdealt", false);
        scheduleId = getIntent().getStringExtra("extra_schedule_meetid");
        scheduleDay = getIntent().getLongExtra("extra_schedule_day", -1);
        backStr = getIntent().getStringExtra("back");
        app = CAMApp.getInstance();
        seleFiles= new HashMap<>();
        // Minute precision, for example "2020-01-02 09:30".
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        initListView(-1);
        // The room configuration is loaded once into the application object and reused. When it is
        // absent the screen waits for mrConfigHandler, which then calls showData, so the meeting
        // is never shown before the configuration flags are set.
        if (CAMApp.getInstance().mrConfigBean == null) {
            baffleLayout.setVisibility(View.VISIBLE);
            new GetMRConfigTask(this, mrConfigHandler, null).getMRConfig();
        } else {
            timespace = CAMApp.getInstance().mrConfigBean.timespace;
            fees = CAMApp.getInstance().mrConfigBean.fees;
            paidservice = CAMApp.getInstance().mrConfigBean.paidservice;
            servicecount = CAMApp.getInstance().mrConfigBean.servicecount;
            serviceprice = CAMApp.getInstance().mrConfigBean.serviceprice;
            writemembers = CAMApp.getInstance().mrConfigBean.writemembers;
            showData();
        }
    }

    // Picks the data source. A bean passed in the intent is shown at once. Otherwise the push id
    // is used to fetch the meeting, and with neither only a toast is shown.
    private void showData() {
        if (meetingBean != null) {
            initData(meetingBean);
            new AutomaticTask().execute("");
        } else {
            if (TextUtils.isEmpty(pushMeetId)) {
                T.showShort(NewMeetingDetailActivity.this, "无数据");
            } else {
                baffleLayout.setVisibility(View.VISIBLE);
                MRBookTask task = new MRBookTask(this, getDataHandler, null);
                task.getMyMeet(pushMeetId);
            }
        }
    }

    class AutomaticTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            automaticDownLoad();
            return null;
        }
    }

    /**
     * 初始化数据
     *
     * @param bean 传进来的会议类
     */
    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    private void initData(MRBookBean bean) {
        // A new summary view is added on each call. Calling this twice for the same screen would
        // stack two summary views in the layout.
        summaryDetailBody=new MeetSummaryBody(NewMeetingDetailActivity.this,bean.getBookid(),bean.getTopic(),bean.summaryid);
        summaryDetailLay.addView(summaryDetailBody);
        // Both pairs start equal. The mr pair keeps the times as loaded, while startTime and
        // endTime are the ones read when saving.
        mrstartTime = bean.getStartTime();
        startTime = bean.getStartTime();
        mrendTime = bean.getEndTime();
        endTime = bean.getEndTime();
        // The presenter flag is also written to a static field of ModifyMSActivity, so that screen
        // reads whatever meeting was opened here last.
        if (bean.presenter != null && !TextUtils.isEmpty(bean.presenter.getId())
                && bean.presenter.getId().equals(CAMApp.getInstance().getSelfId())){
            ModifyMSActivity.isPresenter = true;
            isPresenter = true;
        }
        else {
            ModifyMSActivity.isPresenter = false;
            isPresenter = false;
        }
        // convener is dereferenced without a null check, unlike presenter, so a bean without a
        // convener fails here.
        if (bean.convener.equals(app.getSelfId())) {
            isConvener = true;
        } else {
            isConvener = false;
        }
        tv_state.setText(GetAttdsCCsUtil.getMyMeetStateStr(bean.getState()));
        MeetAttdsCCs attdsCCs = GetAttdsCCsUtil.getAttdsCCs(bean.members);
        oldNoReplyList = attdsCCs.noReplys;
        oldReplyNoAttdList = attdsCCs.replyNoAttds;
        oldReplyAttdList = attdsCCs.replyAttds;
        oldCheckList = attdsCCs.checkAttds;
        memberAttdsTv.setText(GetAttdsCCsUtil.getMeetAttdMembers(attdsCCs.counts));

        // Only states 0, 3 and 4 set needListenBack. Rejected meetings (2) also get the cancel
        // action turned into a delete. Unknown states show only the common fields.
        switch (bean.getState()) {
            case 0:// 未开始
                needListenBack = true;
                initHasPassMeet(bean, false);
                break;
            case 1:// 待审核
                initUnAudit(bean);
                break;
            case 2:// 已驳回
                initReject(bean);
                cancel2Del(bean);
                break;
            case 3:// 进行中
                needListenBack = true;
                initHasPassMeet(bean, false);
                break;
            case 4:// 已结束
                needListenBack = true;
                initHasPassMeet(bean, true);
                break;
            case 5:// 已取消
                initCancel(bean);
                break;
            default:
                break;
        }
        msgAdapter = new MsgAdapter(this, msgList, adapterHandeler);
        msgListview.setAdapter(msgAdapter);
        // Discussion messages are loaded only for meetings that are neither pending audit (1) nor
        // rejected (2). The first page is offset 0 with 20 items.
        if (bean.getState() != 2 && bean.getState() != 1) {
            GetMeetMsgListTask task = new GetMeetMsgListTask(NewMeetingDetailActivity.this, meetMsgHandler, null);
            task.exe(bean.getBookid(), 0, 20);
        }
        if (bean.auditrecordlist != null && bean.auditrecordlist.size() > 0) {
            auditLay.setVisibility(View.VISIBLE);
            AuditTrackAdapter adapter = new AuditTrackAdapter(this, bean.auditrecordlist);
            auditListview.setAdapter(adapter);
        } else {
            auditLay.setVisibility(View.GONE);
        }
    }

    
    // Merges one page of discussion messages. isRefresh decides whether the page replaces the list
    // or is appended to it. isRunMsgMore is cleared at the end in every case, so a new load-more
    // can start even after an error.
    private Handler meetMsgHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            mFooterView.setState(0);
            if (msg.what == 0) {
                ArrayList<CommentBean> beans = (ArrayList<CommentBean>) msg.obj;
                Bundle bundle = msg.getData();
                if (isRefresh) {
                    msgList.clear();
                }
                msgList.addAll(beans);
                hasMsgMore = bundle.getBoolean("hasmore", false);
                if (hasMsgMore) {
                    mFooterView.show();
                } else {
                    mFooterView.hide();
                }
                msgAdapter.notifyDataSetChanged();
            } else {
                T.showShort(NewMeetingDetailActivity.this, (String) msg.obj);
            }
            // Visibility follows the adapter count, not the outcome of this request. A failed
            // refresh therefore keeps the earlier messages on screen.
            if (msgAdapter.getCount() > 0) {
                msgListview.setVisibility(View.VISIBLE);
                msgFooterLay.setVisibility(View.VISIBLE);
                noMsgLay.setVisibility(View.GONE);
            } else {
                msgListview.setVisibility(View.GONE);
                msgFooterLay.setVisibility(View.GONE);
                noMsgLay.setVisibility(View.VISIBLE);
            }
            isRunMsgMore = false;
            return true;
        }
    });
    
    
    // Message 102 comes from the adapter when a comment's reply is tapped. It turns the input bar
    // into a reply to that comment (type 1) and swaps the bottom buttons for the reply bar. Other
    // codes are ignored.
    private Handler adapterHandeler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 102://讨论回复点击事件
                    CommentBean commentBean = (CommentBean) msg.obj;
                    if (replyInputBar != null) {
                        msgParentId = commentBean.commentid;
                        replyInputBar.setReplyReceiver(commentBean.commentid);
                        replyInputBar.setReplyType(1);
                        replyInputBar.requestEtFocus();
                        replyInputBar.setHint("回复 " + commentBean.staffname);
                        bottomBtnLay.setVisibility(View.GONE);
                        bottomReplayParentLay.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return true;
        }
    });

    private boolean needListenBack = false;
    private MsgAdapter msgAdapter;
    public RelativeLayout baffleLayout;

    
    // showData runs even when the configuration request fails or returns null. In that case the
    // meeting is shown with the field defaults, for example timespace stays 5 and every fee flag
    // stays false.
    private Handler mrConfigHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Helper.waitingOff(baffleLayout);
            if (msg.what == 0) {
                MRConfigBean mrConfigBean = (MRConfigBean) msg.obj;
                if (mrConfigBean != null) {
                    timespace = mrConfigBean.timespace;
                    fees = mrConfigBean.fees;
                    paidservice = mrConfigBean.paidservice;
                    servicecount = mrConfigBean.servicecount;
                    serviceprice = mrConfigBean.serviceprice;
                    writemembers = mrConfigBean.writemembers;
                }
            }
            showData();

            return true;
        }
    });

    // Fee calculation result. Code 0 formats the amount, and code 2 clears the amount and shows
    // the error text. The null checks cover replies that arrive before the view is bound.
    private Handler calFeesHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Helper.waitingOff(baffleLayout);
            switch (msg.what) {
                case 0:
                    if (tv_cost != null) {
                        tv_cost.setText(ApplyUtil.Money_Format.format(msg.obj));
                    }
                    break;
                case 2:
                    if (tv_cost != null) {
                        tv_cost.setText("");
                    }
                    T.showShort(NewMeetingDetailActivity.this, (String) msg.obj);
                    break;
            }
        }

    };

}
