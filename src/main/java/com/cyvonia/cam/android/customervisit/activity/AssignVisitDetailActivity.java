/*
 * Shows one assigned customer visit and the visit records filed against it. The bean passed in the
 * "extra_assign_visit" extra fills the header rows: customer, address, time, leader, content, and
 * the finished and unfinished staff. Its visit ids are then loaded through QueryVisitListTask into
 * an adapter-backed list. The bottom input bar is opened from several entry points, which share
 * commentVisitId, to and hasShowCommentInput; BtnSendOnClick reads them to post a comment. A
 * matching "add_assign_visit_filter" broadcast fetches the new record, puts it at the top and
 * moves the current user from unfinished to finished. A deletion result in DelPraiseHandler moves
 * the user back.
 */
package com.cyvonia.cam.android.customervisit.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.customervisit.adapter.CustomerVisitAdapter;
import com.cyvonia.cam.android.customervisit.bean.AssignVisitBean;
import com.cyvonia.cam.android.customervisit.bean.VisitComment;
import com.cyvonia.cam.android.customervisit.bean.VisitRecordBean;
import com.cyvonia.cam.android.customervisit.task.DoGetVisitDetailTask;
import com.cyvonia.cam.android.customervisit.task.QueryVisitListTask;
import com.cyvonia.cam.android.customervisit.task.RequestAddComment;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * 指定拜访单详情
 * @ClassName: AssignVisitDetailActivity
 */
public class AssignVisitDetailActivity extends NavigationBaseActivity {
    /**
     * The assignment being shown, read from the launching intent. detailReqHandler and
     * setDelVisitBack change its staff lists in place and then call initValue to redraw the header
     * from it.
     */
    private AssignVisitBean bean;
    private CAMApp app;
    /**
     * Maps a staff id to a Staff for the current tenant. Ids missing from the map are skipped in
     * the staff rows, and the leader name is then left unset.
     */
    private HashMap<String, Staff> staffMap;
    private CustomerInfoDbHelper dbHelper;
    private CustomerBean cusBean;
    private ScrollView bodyLay;
    private ForScrollListView listView;
    private RelativeLayout cusLay, addressLay, finishStaffLay, unFinishStaffLay,
            leaderLay, timeLay, msgLay, contentLay;
    private TextView custNameTv, addressTv, timeTv, leaderTv, finishStaffTv,
            unFinishStaffTv, contentTv, msgTv;
    private ImageView addressEnter, finishStaffEnter, unFinishStaffEnter;
    private View blowFinishLine, blowUnFinishLine;
    private CustomerVisitAdapter customerVisitAdapter;
    /**
     * List position of the record being commented on. It is set from the "position" value in
     * aHandler's bundle and moved forward by tHandler.
     */
    private int currentPosition;
    /**
     * Id of the staff member a comment replies to; an empty string means a plain comment. Every
     * path that hides the input bar resets it, except the back key.
     */
    private String to, customerId;
    /**
     * Pixel heights that getOffset subtracts from; statusBarHeight stays 0 if the system dimension
     * cannot be found.
     */
    private int screenHeight, statusBarHeight;
    private boolean cancel = false;
    public static final int SELECT_CUSTOMER = 101;
    public static final int SELECT_ADDRESS = 102;
    public static final int SELECT_STAFF = 103;
    private String customerid;
    private long startTime;
    private long endTime;
    private DatePickerDialog dateDialog;
    private int dateType = 0;
    private LayoutProportion proportion;
    private ArrayList<Staff> staffList;
    /**
     * Records shown by the adapter. initAssignList replaces this instance before building the
     * adapter, so the adapter and both request handlers share that later list.
     */
    private ListData<VisitRecordBean> mList;
    private AddAssingVisitReceiver addAssignVisitReceiver;
    /**
     * Visit id the next sent comment is attached to. BtnSendOnClick does nothing while it is null
     * or empty.
     */
    private String commentVisitId = null;
    /**
     * Whether the bottom input bar is open. showOrHideInput uses it to toggle, and every path that
     * closes the bar resets it.
     */
    private boolean hasShowCommentInput = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(AssignVisitDetailActivity.this);
        super.onCreate(savedInstanceState);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        dbHelper = app.getCustomerDbHelper(app.getTenant());
        bean = (AssignVisitBean) getIntent()
                .getSerializableExtra("extra_assign_visit");
        staffMap = app.getStaffMap(app.getTenant(), false);
        mList = new ListData<VisitRecordBean>();
        // Raw pixel height of the default display, used only by getOffset.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The status bar height is looked up by name among the platform's "android" dimension
        // resources. An id of 0 means it was not found, and the height then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // Order matters: initBody inflates the layout and finds the views that initParam,
        // initEvent and initValue dereference. initAssignList runs last because it needs the list
        // view and the bean's visit ids.
        initTiTle();
        initBody();
        initParam();
        initEvent();
        initValue();
        initAssignList();
    }

    @Override
    protected void onResume() {
        // Registered on the first resume only; the null check stops repeated resumes from
        // registering twice. It stays registered until onDestroy, so broadcasts sent while another
        // screen is in front are still handled.
        if (addAssignVisitReceiver == null) {
            addAssignVisitReceiver = new AddAssingVisitReceiver();
            IntentFilter filter = new IntentFilter("add_assign_visit_filter");
            registerReceiver(addAssignVisitReceiver, filter);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (addAssignVisitReceiver != null) {
            unregisterReceiver(addAssignVisitReceiver);
        }
        super.onDestroy();
    }

    /**
     * Reacts only when the broadcast "id" equals this assignment's id, then fetches the single
     * record named by "visitid" through doGetDetail.
     */
    public class AddAssingVisitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String id = intent.getStringExtra("id");
            String visitId = intent.getStringExtra("visitid");
            int state = intent.getIntExtra("state", -1);
            if (id != null && id.equals(bean.getId())) {
                doGetDetail(visitId);
            }
        }
    }

    /**
     * Renders the bean into the header. It can run again after the bean changes, and each staff
     * row and its divider are set visible or gone in both branches, so a rerun reflects the
     * updated id lists.
     */
    private void initValue() {
        if (bean != null) {
            custNameTv.setText(bean.getCustomerName());
            ChatLocation location = bean.getLocation();
            if (location != null) {
                addressTv.setText(location.getAddress());
            } else {
                addressEnter.setVisibility(View.GONE);
            }
            // The period text is built from the bean's start and end times, taken as epoch
            // milliseconds.
            String timeText = Helper.getPeriodString(new Date(bean.getStartTime()), new Date(bean.getEndTime()));
            timeTv.setText(timeText);
            contentTv.setText(bean.getContent());
            Staff leader = staffMap.get(bean.getLeaderId());
            if (leader != null) {
                leaderTv.setText(leader.getName());
            }
            // 评论标题
            msgTv.setText("拜访情况");
            // 未拜访人员
            boolean leaderIsUnfinish = false;
            if (bean.getUnfinishedId() != null
                    && bean.getUnfinishedId().size() > 0) {
                staffList = new ArrayList<Staff>();
                int num = 0;
                // Only ids that resolve in staffMap are counted and listed. For 5 ids with 1
                // unknown, num is 4, the text reads "A、B等4人" and the arrow is shown.
                for (int i = 0; i < bean.getUnfinishedId().size(); i++) {
                    Staff staff = staffMap.get(bean.getUnfinishedId().get(i));
                    if (staff != null) {
                        num++;
                        staffList.add(staff);
                        if (staff.getId().equals(bean.getLeaderId())) {
                            leaderIsUnfinish = true;
                        }
                    }
                }
                setStaffText(staffList, unFinishStaffTv);
                unFinishStaffLay.setVisibility(View.VISIBLE);
                blowUnFinishLine.setVisibility(View.VISIBLE);
                // The arrow appears only when more than two names are hidden behind the summary
                // that setStaffText builds.
                if (num > 2) {
                    unFinishStaffEnter.setVisibility(View.VISIBLE);
                } else {
                    unFinishStaffEnter.setVisibility(View.GONE);
                }
            } else {
                unFinishStaffLay.setVisibility(View.GONE);
                blowUnFinishLine.setVisibility(View.GONE);
            }
            // 已拜访人员
            if (bean.getFinishedId() != null
                    && bean.getFinishedId().size() > 0) {
                staffList = new ArrayList<Staff>();
                int num = 0;
                for (int i = 0; i < bean.getFinishedId().size(); i++) {
                    Staff staff = staffMap.get(bean.getFinishedId().get(i));
                    if (staff != null) {
                        num++;
                        staffList.add(staff);
                    }
                }
                setStaffText(staffList, finishStaffTv);
                finishStaffLay.setVisibility(View.VISIBLE);
                blowFinishLine.setVisibility(View.VISIBLE);

                if (num > 2) {
                    finishStaffEnter.setVisibility(View.VISIBLE);
                } else {
                    finishStaffEnter.setVisibility(View.GONE);
                }
            } else {
                finishStaffLay.setVisibility(View.GONE);
                blowFinishLine.setVisibility(View.GONE);
            }

            // 负责人
            if (bean.getLeaderId().equals(app.getSelfId())) {
                leaderLay.setVisibility(View.GONE);
                // 未拜访
                if (!bean.isSelfFinish() && leaderIsUnfinish) {
                    topRigthBtnLay.setVisibility(View.VISIBLE);
                }
            } else {
                if (!bean.isSelfFinish()) {
                    topRigthBtnLay.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * 显示拜访列表
     * @Title: initAssignList
     */
    private void initAssignList() {
        // A zero height with a null divider removes the separators between records.
        listView.setDividerHeight(0);
        listView.setDivider(null);
        mList = new ListData<VisitRecordBean>();
        // Any touch on the list hides the keyboard and the input bar and clears the reply target.
        // Returning false lets the list still scroll and handle the touch.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Helper.hideInputMethod(AssignVisitDetailActivity.this,
                        bottomEdit);
                bottomLay.setVisibility(View.GONE);
                to = "";
                hasShowCommentInput = false;
                return false;
            }
        });
        // The adapter reports praise, comment and delete results to a DelPraiseHandler. It sends
        // requests to comment on a given position to aHandler.
        customerVisitAdapter = new CustomerVisitAdapter(this, listView, mList,
                new DelPraiseHandler(), true, aHandler);
        customerVisitAdapter
                .setCommentListener(new CustomerVisitAdapter.CommentOnClickListener() {

                    // For the first record the list is refreshed and scrolled to the top first.
                    // Then the target visit is recorded and the bar toggled, so a second tap on
                    // the same button closes it.
                    @Override
                    public void onClick(String visitId, int position) {
                        if (listView != null && position == 0) {
                            customerVisitAdapter.notifyDataSetChanged();
                            listView.smoothScrollToPosition(position);
                        }
                        commentVisitId = visitId;
                        showOrHideInput();
                    }
                });
        listView.setAdapter(customerVisitAdapter);
        customerVisitAdapter.notifyDataSetChanged();
        // 当有数据才启动task
        if (bean.getVisits() != null && bean.getVisits().size() > 0) {
            Helper.waitingOn(baffleLayer);
            new QueryVisitListTask(this, idsReqHandler, null).exeByIds(bean
                    .getVisits());
        }
    }

    /**
     * 设置评论回复隐藏
     * @Title: showOrHideInput
     */
    private void showOrHideInput() {
        // Opening focuses the edit box and shows the keyboard. Closing also clears the reply
        // target, so a later plain comment is not sent as a reply.
        if (!hasShowCommentInput) {
            bottomLay.setVisibility(View.VISIBLE);
            bottomEdit.setHint("说点什么吧");
            bottomEdit.requestFocus();
            Helper.showInputMethod(this, bottomEdit);
            hasShowCommentInput = true;
        } else {
            bottomLay.setVisibility(View.GONE);
            Helper.hideInputMethod(this, bottomEdit);
            hasShowCommentInput = false;
            to = "";
        }
    }

    /**
     * 回复评论
     * @Title: showCommentDialog
     * @param comment 评论对象
     * @param view view对象
     */
    public void showCommentDialog(VisitComment comment, View view) {
        // Records the tapped view's screen position, then opens the bar with a cleared edit box.
        // The reply target is set only when the sender resolves in staffMap and is not the current
        // user. The keyboard is requested 50 ms later, and the view's Y is sent to handler after
        // 100 ms, which scrolls the list so the tapped comment lines up with the bar.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        bottomLay.setVisibility(View.VISIBLE);
        bottomEdit.setText("");
        bottomEdit.requestFocus();
        // Both ids are taken from the comment's visit id; commentVisitId is what BtnSendOnClick
        // attaches the reply to.
        customerId = comment.getVisitid();
        Staff staff = staffMap.get(comment.getSender());
        commentVisitId = comment.getVisitid();
        if (staff != null
                && !comment.getSender().equals(
                CAMApp.getInstance().getSelfId())) {
            String sender = "回复" + staff.getName() + ":";
            bottomEdit.setHint(sender);
            to = staff.getId();
        } else {
            bottomEdit.setHint("说点什么吧");
            to = "";
        }

        // This second check decides the final hint. It overrides the one chosen above, while `to`
        // keeps the value set there.
        if (comment.getSender().equals(CAMApp.getInstance().getSelfId())) {
            bottomEdit.setHint("说点什么吧");
        } else {
            if (staff != null) {
                bottomEdit.setHint("回复：" + staff.getName());
            }
        }
        // Posted 50 ms later, after the bar has been made visible and focused above.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Helper.showInputMethod(AssignVisitDetailActivity.this,
                        bottomEdit);
            }
        }, 50);
        Message message = Message.obtain();
        message.arg1 = location[1];
        handler.sendMessageDelayed(message, 100);
    }

    /**
     * Receives the tapped view's screen Y in arg1 and scrolls the list so that point moves to
     * where the input bar ends up.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            final int posOfY = msg.arg1;
            showDialogOfComment(new CustomerVisitActivity.CommentDialogListener() {

                @Override
                public void onShow(int[] location) {
                    // For example, a tapped view at y=900 with the bar at y=600 gives diff 300, so
                    // the list scrolls its content up by 300 pixels over 100 ms.
                    int diff = posOfY - location[1];
                    listView.smoothScrollBy(diff, 100);
                }
            });
        };
    };

    private void showDialogOfComment(
            final CustomerVisitActivity.CommentDialogListener listener) {
        // The bar's position is read 100 ms later, so it is measured after the layout has had time
        // to settle with the bar visible.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    int[] location = new int[2];
                    bottomLay.getLocationOnScreen(location);
                    listener.onShow(location);
                }
            }
        }, 100);
    }

    /**
     * 设置本人删除拜访单后的返回变化
     * @Title: setDelVisitBack
     * @param visitid
     */
    private void setDelVisitBack(String visitid) {
        // Reverses the changes detailReqHandler makes: the visit button is shown again and the
        // first occurrence of the current user is removed from the finished ids. The user is then
        // appended to the unfinished ids, and the header is redrawn from the changed bean.
        topRigthBtnLay.setVisibility(View.VISIBLE);
        ArrayList<String> finishIds = bean.getFinishedId();
        if (finishIds != null && finishIds.size() > 0) {
            for (int i = 0; i < finishIds.size(); i++) {
                if (finishIds.get(i).equals(app.getSelfId())) {
                    finishIds.remove(i);
                    break;
                }
            }
        }
        ArrayList<String> unFinishids = bean.getUnfinishedId();
        // A bean with no unfinished list gets a new one, so the append below cannot dereference
        // null.
        if (unFinishids == null) {
            unFinishids = new ArrayList<String>();
        }
        unFinishids.add(app.getSelfId());
        bean.setUnfinishedId(unFinishids);
        initValue();
    }

    /**
     * 执行拜访详情查询
     * @Title: doGetDetail
     * @param visitid
     */
    private void doGetDetail(String visitid) {
        // Shows the waiting layer; detailReqHandler turns it off and applies the returned record.
        Helper.waitingOn(baffleLayer);
        new DoGetVisitDetailTask(this, detailReqHandler, null).exe(visitid);
    }

    private void initBody() {
        // Inflated without a parent and then added to the base activity's body container, below
        // the title bar set up by initTiTle.
        bodyLay = (ScrollView) LayoutInflater.from(this).inflate(R.layout.assign_visit_detail_body, null);
        body.addView(bodyLay);
        cusLay = (RelativeLayout) bodyLay.findViewById(R.id.detail_assign_visit_cus_lay);
        addressLay = (RelativeLayout) bodyLay.findViewById(R.id.detail_assign_visit_addr_lay);
        timeLay = (RelativeLayout) bodyLay.findViewById(R.id.detail_assign_visit_time_lay);
        leaderLay = (RelativeLayout) bodyLay.findViewById(R.id.detail_assign_visit_leader_lay);
        contentLay = (RelativeLayout) bodyLay.findViewById(R.id.detail_assign_visit_content_lay);
        finishStaffLay = (RelativeLayout) bodyLay.findViewById(R.id.detail_finish_staff_lay);
        unFinishStaffLay = (RelativeLayout) bodyLay.findViewById(R.id.detail_unfinish_staff_lay);
        msgLay = (RelativeLayout) bodyLay.findViewById(R.id.detail_assign_visit_msg_lay);
        listView = (ForScrollListView) bodyLay.findViewById(R.id.detail_assign_visit_list);

        custNameTv = (TextView) bodyLay.findViewById(R.id.detail_assign_visit_cus_name);
        addressTv = (TextView) bodyLay.findViewById(R.id.detail_assign_visit_addr);
        timeTv = (TextView) bodyLay.findViewById(R.id.detail_assign_visit_time);
        leaderTv = (TextView) bodyLay.findViewById(R.id.detail_assign_visit_leader);
        finishStaffTv = (TextView) bodyLay.findViewById(R.id.detail_finish_staff);
        unFinishStaffTv = (TextView) bodyLay.findViewById(R.id.detail_unfinish_staff);
        contentTv = (TextView) bodyLay.findViewById(R.id.detail_assign_visit_content);
        msgTv = (TextView) bodyLay.findViewById(R.id.detail_assign_visit_msg);

        addressEnter = (ImageView) bodyLay.findViewById(R.id.detail_assign_visit_addr_enter);
        finishStaffEnter = (ImageView) bodyLay.findViewById(R.id.detail_finish_staff_enter);
        unFinishStaffEnter = (ImageView) bodyLay.findViewById(R.id.detail_unfinish_staff_enter);
        blowFinishLine = bodyLay.findViewById(R.id.detail_blow_finish_line);
        blowUnFinishLine = bodyLay.findViewById(R.id.detail_blow_unfinish_line);

        startTime = System.currentTimeMillis();
        endTime = System.currentTimeMillis();
    }

    private void initParam() {
        // Fixed rows take the app-wide row height from LayoutProportion. The content row gets only
        // a minimum height, so long text can make it taller.
        cusLay.getLayoutParams().height = proportion.tableRowH;
        addressLay.getLayoutParams().height = proportion.tableRowH;
        finishStaffLay.getLayoutParams().height = proportion.tableRowH;
        unFinishStaffLay.getLayoutParams().height = proportion.tableRowH;
        timeLay.getLayoutParams().height = proportion.tableRowH;
        leaderLay.getLayoutParams().height = proportion.tableRowH;
        contentLay.setMinimumHeight(proportion.tableRowH);
        // The three arrow icons are square, sized to the common enter-icon size.
        addressEnter.getLayoutParams().height = proportion.item_enter;
        addressEnter.getLayoutParams().width = proportion.item_enter;
        finishStaffEnter.getLayoutParams().height = proportion.item_enter;
        finishStaffEnter.getLayoutParams().width = proportion.item_enter;
        unFinishStaffEnter.getLayoutParams().height = proportion.item_enter;
        unFinishStaffEnter.getLayoutParams().width = proportion.item_enter;
    }

    private void initEvent() {
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
        // Opens the staff screen with type 0 for finished staff. A missing or empty list makes the
        // row inert.
        finishStaffLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bean.getFinishedId() == null
                        || bean.getFinishedId().size() <= 0) {
                    return;
                }
                // 跳转到显示人员界面
                Intent intent = new Intent(AssignVisitDetailActivity.this,
                        AssignVisitStaffActivity.class);
                intent.putExtra("extra_staffs", bean);
                intent.putExtra("type", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        // Same screen with type 1, for the unfinished staff.
        unFinishStaffLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bean.getUnfinishedId() == null
                        || bean.getUnfinishedId().size() <= 0) {
                    return;
                }
                // 跳转到显示人员界面
                Intent intent = new Intent(AssignVisitDetailActivity.this,
                        AssignVisitStaffActivity.class);
                intent.putExtra("extra_staffs", bean);
                intent.putExtra("type", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        // Passes the whole bean to FinishAssignVisitActivity. This screen hears about the result
        // only through the "add_assign_visit_filter" broadcast handled by its receiver.
        topRigthBtnLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AssignVisitDetailActivity.this,
                        FinishAssignVisitActivity.class);
                intent.putExtra("extra_assign_visit", bean);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        addressLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The map opens only when the bean has a location. Otherwise the tap does nothing,
                // and initValue has already hidden the arrow.
                LocationViewActivityIntent intent = new LocationViewActivityIntent();
                if (bean.getLocation() != null) {
                    intent.setLat(bean.getLocation().getLatitude());
                    intent.setLng(bean.getLocation().getLongitude());
                    intent.setRadius(0d);
                    intent.setAddr(bean.getLocation().getAddress());
                    intent.setFromPush(false);
                    intent.setFromType(4);
                    intent.startActivityWithAnimation(AssignVisitDetailActivity.this);
                }
            }
        });
        sendBtn.setOnClickListener(new BtnSendOnClick());
    }

    /**
     * 评论发送
     */
    private class BtnSendOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Empty content is rejected with a message. Without a target visit nothing happens and
            // the bar stays open.
            String content = bottomEdit.getText().toString();
            if (StringUtil.isEmpty(content)) {
                T.showShort(app, "评论内容不能为空");
                return;
            }
            if (!StringUtil.isEmpty(commentVisitId)) {
                Helper.hideInputMethod(AssignVisitDetailActivity.this,
                        bottomEdit);
                hasShowCommentInput = false;
                // What 9700 is sent to the same handler that RequestAddComment reports to, so it
                // turns the waiting layer on. Case 3000 later clears the bar and inserts the
                // comment into the adapter.
                DelPraiseHandler handler = new DelPraiseHandler();
                handler.sendEmptyMessage(9700);
                VisitComment comment = new VisitComment();
                // The comment id is the MD5 of a random UUID string. The time is the device clock
                // in milliseconds, and the reply target comes from `to`.
                comment.setId(MD5.encode(UUID.randomUUID().toString()));
                comment.setVisitid(commentVisitId);
                comment.setCommenttime(System.currentTimeMillis());
                comment.setContent(content);
                comment.setSender(app.getSelfId());
                comment.setTo(to);
                RequestAddComment.post(AssignVisitDetailActivity.this, comment,
                        handler);
            }
        }
    }

    /**
     * 回复评论
     * @Title: replyComment
     * @param comment 评论对象
     * @param isSelf
     */
    public void replyComment(VisitComment comment, boolean isSelf) {
        // Opens the bar for a reply. The reply target is set only when the sender resolves in
        // staffMap and isSelf is false; otherwise the comment is a plain one. Unlike
        // showCommentDialog, it does not change commentVisitId, clear the text or scroll.
        bottomLay.setVisibility(View.VISIBLE);
        bottomEdit.requestFocus();
        Staff staff = staffMap.get(comment.getSender());
        if (staff != null && !isSelf) {
            String sender = "回复" + staff.getName() + ":";
            bottomEdit.setHint(sender);
            to = staff.getId();
        } else {
            to = "";
            bottomEdit.setHint("说点什么吧");
        }
        Helper.showInputMethod(AssignVisitDetailActivity.this, bottomEdit);
        hasShowCommentInput = true;
    }

    /**
     * 设置员工
     * @Title: setStaffText
     * @param staffList 员工列表
     * @param textView 显示控件
     */
    public void setStaffText(ArrayList<Staff> staffList, TextView textView) {
        // Names up to two staff and summarises the rest: one gives "A", two give "A、B", and four
        // give "A、B等4人". An empty list clears the text.
        int num = staffList.size();
        if (num == 0) {
            textView.setText("");
        } else if (num == 1) {
            textView.setText(staffList.get(0).getName());
        } else if (num == 2) {
            String staffText = staffList.get(0).getName() + "、";
            staffText += staffList.get(1).getName();
            textView.setText(staffText);
        } else {
            String staffText = staffList.get(0).getName() + "、";
            staffText += staffList.get(1).getName();
            staffText += "等" + num + "人";
            textView.setText(staffText);
        }
    }

    /**
     * Computes the top offset that tHandler passes to setSelectionFromTop. It subtracts from the
     * screen height the keyboard height kept in CustomerVisitActivity, 40dp, the bottom bar, the
     * base layout and the status bar. The header is the message row plus six rows of cusLay
     * height, or five when the leader row is hidden. Example: 2400 - 800 - 120 - 150 - 150 - (120
     * + 6*120) - 75 = 265.
     */
    private int getOffset() {
        int bottomHeight = bottomLay.getHeight();
        int layoutHeight = layout.getHeight();
        int titleHeight = cusLay.getHeight();
        int bodyHeight = msgLay.getHeight();
        if (leaderLay.getVisibility() == View.VISIBLE) {
            bodyHeight += (titleHeight * 6);
        } else {
            bodyHeight += (titleHeight * 5);
        }
        int dp40 = DensityUtil.dip2px(AssignVisitDetailActivity.this, 40);
        return screenHeight - CustomerVisitActivity.keyboardHeight - dp40
                - bottomHeight - layoutHeight - bodyHeight - statusBarHeight;
    }

    private void initTiTle() {
        backText.setText("返回");
        title.setText("指定拜访单详情");
        topRigthBtnText.setText("拜访");
    }

    /**
     * When currentPosition equals the adapter count plus header views, it points past the last
     * record. The list then selects it and switches to always-scroll transcript mode. Otherwise
     * the position is advanced and transcript mode reset. The item is positioned at the offset
     * only for what 0; aHandler sends 9, so that path only advances and resets. Example: 3
     * records, no headers, position 3 takes the first branch.
     */
    private Handler tHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int offset = getOffset();
            if (customerVisitAdapter.getCount()
                    + listView.getHeaderViewsCount() == currentPosition) {
                listView.setSelection(currentPosition);
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            } else {
                currentPosition++;
                if (msg.what == 0) {
                    listView.setSelectionFromTop(currentPosition + 1, offset);
                }
                Log.i("position", currentPosition + ":" + offset);
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }
        }
    };
    /**
     * The adapter's request to comment on a record. The bundle supplies the visit id under
     * "commentId" and the list position under "position". The text is cleared, the bar brought in
     * front of other views, the keyboard requested after 50 ms and tHandler run after 100 ms.
     */
    private Handler aHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            bottomLay.setVisibility(View.VISIBLE);
            bottomLay.bringToFront();
            bottomEdit.setText("");
            bottomEdit.requestFocus();
            Bundle bund = msg.getData();
            commentVisitId = bund.getString("commentId");
            currentPosition = bund.getInt("position");
            bottomEdit.setHint("说点什么吧");
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Helper.showInputMethod(AssignVisitDetailActivity.this,
                            bottomEdit);
                }
            }, 50);
            tHandler.sendEmptyMessageDelayed(9, 100);
        };
    };
    /**
     * What 0 means success, with a ListData of records in obj that is appended to the shared list.
     * Otherwise obj holds the text shown to the user. Returning true consumes the message.
     */
    private final Handler idsReqHandler = new Handler(msg -> {
        Helper.waitingOff(baffleLayer);
        if (msg.what == 0) {
            ListData<VisitRecordBean> list = (ListData<VisitRecordBean>) msg.obj;
            mList.add(list.getArrayList());
            customerVisitAdapter.notifyDataSetChanged();
        } else {
            T.showShort(AssignVisitDetailActivity.this, (String) msg.obj);
        }
        return true;
    });
    /**
     * On success the new record is put at index 0 and the visit button hidden. The current user is
     * appended to the finished ids and marked self-finished, and their first entry is removed from
     * the unfinished ids. initValue then redraws the header. A null record changes nothing apart
     * from turning the waiting layer off.
     */
    private final Handler detailReqHandler = new Handler(msg -> {
        Helper.waitingOff(baffleLayer);
        if (msg.what == 0) {
            VisitRecordBean list = (VisitRecordBean) msg.obj;
            if (list != null && mList != null) {
                mList.add(0, list);
                customerVisitAdapter.notifyDataSetChanged();
                topRigthBtnLay.setVisibility(View.GONE);
                // 已拜访加入自己
                ArrayList<String> finishIds = bean.getFinishedId();
                if (finishIds == null) {
                    finishIds = new ArrayList<String>();
                }
                finishIds.add(app.getSelfId());
                bean.setFinishedId(finishIds);
                bean.setSelfFinish(true);
                // 未拜访删除自己
                ArrayList<String> unFinishIds = bean.getUnfinishedId();
                if (unFinishIds != null && unFinishIds.size() > 0) {
                    for (int i = 0; i < unFinishIds.size(); i++) {
                        if (unFinishIds.get(i).equals(app.getSelfId())) {
                            unFinishIds.remove(i);
                            break;
                        }
                    }
                }
                initValue();
            }
        } else {
            T.showShort(AssignVisitDetailActivity.this, (String) msg.obj);
        }
        return true;
    });
    /**
     * Dispatches results by what: 2000 and 2001 update or cancel a praise in the adapter, 3000
     * resets the input bar and adds the posted comment, and 9700 turns the waiting layer on. 1000
     * removes a deleted visit, and 101 and 9800 only turn the layer off. Other values fall through
     * to the base handler alone.
     */
    private class DelPraiseHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2000:
                    Helper.waitingOff(baffleLayer);
                    String publicId = (String) msg.obj;
                    if (customerVisitAdapter != null) {
                        customerVisitAdapter.updatePraise(publicId);
                    }
                    break;
                case 2001:
                    Helper.waitingOff(baffleLayer);
                    publicId = (String) msg.obj;
                    if (customerVisitAdapter != null) {
                        customerVisitAdapter.cancelPraise(publicId);
                    }
                    break;
                case 3000:
                    Helper.waitingOff(baffleLayer);
                    bottomEdit.setText("");
                    bottomLay.setVisibility(View.GONE);
                    hasShowCommentInput = false;
                    to = "";
                    VisitComment comment = (VisitComment) msg.obj;
                    if (customerVisitAdapter != null) {
                        customerVisitAdapter.updateComment(
                                comment.getVisitid(), comment);
                    }
                    break;
                case 9700:
                    Helper.waitingOn(baffleLayer);
                    break;
                case 1000:
                    Helper.waitingOff(baffleLayer);
                    // Besides removing the record from the adapter, the header is rolled back
                    // through setDelVisitBack. A "file_del_visit_filter" broadcast then carries
                    // both the visit id and this assignment's id to other listeners.
                    String visitid = (String) msg.obj;
                    if (customerVisitAdapter != null) {
                        customerVisitAdapter.delVisit(visitid);
                    }
                    setDelVisitBack(visitid);
                    // 同时发广播给文件
                    Intent intent = new Intent("file_del_visit_filter");
                    intent.putExtra("visitid", visitid);
                    intent.putExtra("id", bean.getId());
                    sendBroadcast(intent);
                    break;
                case 101:
                case 9800:
                    Helper.waitingOff(baffleLayer);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first closes an open input bar and clears its text. Only when the bar is
        // already hidden does it leave the screen with the same slide-out animation as the title
        // back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomLay.getVisibility() == View.VISIBLE) {
                bottomEdit.setText("");
                bottomLay.setVisibility(View.GONE);
                hasShowCommentInput = false;
            } else {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
    }
}
