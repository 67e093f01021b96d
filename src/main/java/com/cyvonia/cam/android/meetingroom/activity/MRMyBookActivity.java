/*
 * Shows a paged list of the user's room bookings, loaded with MRBookTask and filtered by the room
 * id, date and type taken from the launching intent. Every load goes through queryList, and its
 * reply arrives on listHandler. That handler either replaces or appends to the list depending on
 * isRefresh, and turns pull-to-load on or off from the "hasmore" flag. Row actions from
 * MyBookAdapter arrive on adapterHandler, which can cancel a meeting, cancel a booking or open
 * meeting creation. Both cancel paths report to cancelBookHandler, which reloads from offset 0 on
 * success, and baffleLayout stays visible from each request until its reply.
 */
package com.cyvonia.cam.android.meetingroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.meeting.activity.CreatMeetingActivity;
import com.cyvonia.cam.android.meeting.task.RequestCancelMeet;
import com.cyvonia.cam.android.meetingroom.adapter.MyBookAdapter;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class MRMyBookActivity extends BaseWatcherFragmentActivity {

    private CAMApp app;
    private LayoutProportion lp;
    
    /**
     * Sent as the last argument of getMyBookList, and it is -1 when the intent has no "type"
     * extra.
     */
    private int state;
    private RelativeLayout titeLayout, noDataLayout, baffleLayout;
    private ImageView img_back;
    private TextView tv_back;
    private String backText;
    private XListView listView;
    private MyBookAdapter adapter;
    /**
     * True means the next list reply replaces the list, false means it is appended. It starts true
     * so that the first load replaces the list.
     */
    private boolean isRefresh = true;
    /**
     * Its size also serves as the paging offset, because onLoadMore sends list.size() as the start
     * position.
     */
    private ArrayList<MRBookBean> list = new ArrayList<MRBookBean>();// 显示的明细list
    private String roomId;
    private String cancelBookId = "";
    /**
     * Request code used to spot the return from CreatMeetingActivity in onActivityResult.
     */
    private final int FORRESULT_ADDNOTIFY = 1001; // 预订
    
    /**
     * Read from the "datetime" extra, defaulting to 0 when missing, and forwarded unchanged to
     * every query.
     */
    private long dateTime = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_mrmanage);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        Intent intent = getIntent();
        backText = intent.getStringExtra("back");
        roomId = intent.getStringExtra("data");
        dateTime = intent.getLongExtra("datetime", 0);
        state = intent.getIntExtra("type", -1);
        initUI();
        // Shows the waiting overlay before the first request, and listHandler hides it when the
        // reply arrives.
        baffleLayout.setVisibility(View.VISIBLE);
        // First page starts at offset 0 with 20 rows.
        queryList(0, 20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled or failed return leaves the current list as it
        // is.
        if (-1 == resultCode) {
            if (requestCode == FORRESULT_ADDNOTIFY) {
                // 刷新
                baffleLayout.setVisibility(View.VISIBLE);
                isRefresh = true;
                queryList(0, 20);
            }
        }
    }

    private void queryList(int next, int count) {
        // The order is swapped here: count comes before next. For example, with 40 rows loaded,
        // onLoadMore calls queryList(40, 20), which becomes getMyBookList(20, 40, ...).
        new MRBookTask(this, listHandler, null).getMyBookList(count, next, dateTime, roomId, state);
    }
    
    private void initUI() {
        // The progress view is inflated into baffleLayout once, and later calls only toggle
        // baffleLayout's visibility.
        View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        Helper.setProgressFor6((ProgressBar) view.findViewById(R.id.progressBar1));
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
        baffleLayout.addView(view);
        Helper.waitingOff(baffleLayout);
        // The search and add areas of the shared activity_mrmanage layout are hidden on this
        // screen.
        findViewById(R.id.searchLayout).setVisibility(View.GONE);
        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout back_lay = (RelativeLayout) findViewById(R.id.back_lay);
        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        img_back = (ImageView) findViewById(R.id.back_list_img);
        tv_back = (TextView) findViewById(R.id.tv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("我的预订");
        // The empty-state image is a square 2.5 title heights wide, so a titleH of 96 gives 240 by
        // 240.
        Helper.setHeightAndWidth((ImageView) findViewById(R.id.leavehistory_list_none_img),
                lp.titleH * 5 / 2, lp.titleH * 5 / 2);
        // The layout's default back label stays when no "back" extra was passed.
        if (!TextUtils.isEmpty(backText))
            tv_back.setText(backText);
        listView = (XListView) findViewById(R.id.listview);
        listView.setDividerHeight(0);
        // Load-more stays off until a reply reports "hasmore".
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                queryList(0, 20);
            }

            @Override
            public void onLoadMore() {
                isRefresh = false;
                queryList(list.size(), 20);
            }
        });
        titeLayout.getLayoutParams().height = lp.titleH;
        img_back.getLayoutParams().height = lp.title_backH;
        img_back.getLayoutParams().width = lp.title_backW;
        findViewById(R.id.addLayout).setVisibility(View.GONE);
    }

    /**
     * Shared by the back area and the back key, so both leave with the same slide-right animation.
     */
    private void goback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the default finish, which lacks this animation, from
        // running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Receives row actions from MyBookAdapter, and in every handled case msg.obj is the MRBookBean
     * of the tapped row.
     */
    private Handler adapterHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Asks for a reason before cancelling the meeting, and the dialog cannot be
                // dismissed by cancelling.
                case 668:
                    //取消会议
                    final String canelId = ((MRBookBean)msg.obj).getMeetingid();
                    final CustomDialog mDialog = new CustomDialog(MRMyBookActivity.this);
                    RelativeLayout layout = (RelativeLayout) LayoutInflater.from(MRMyBookActivity.this).inflate(
                            R.layout.dialog_face_audit_reason, null);
                    final EditText edt_reason = (EditText) layout.findViewById(R.id.face_audit_reason);
                    edt_reason.getLayoutParams().height = lp.tableRowH;
                    mDialog.setTitle("取消原因");
                    mDialog.setView(layout);
                    mDialog.setCancelable(false);
                    mDialog.setPositiveButton("确定", new View.OnClickListener() {

                        public void onClick(View v) {
                            String deleteReason = edt_reason.getText().toString().trim();
                            // A blank or whitespace-only reason shows a toast and leaves the
                            // dialog open, so nothing is sent.
                            if (StringUtil.isEmpty(deleteReason)) {
                                Toast.makeText(MRMyBookActivity.this, "必须填写取消原因", 1).show();
                            } else {
                                mDialog.dismiss();
                                baffleLayout.setVisibility(View.VISIBLE);
                                // The overlay stays up until cancelBookHandler either hides it or
                                // triggers the reload.
                                RequestCancelMeet.post(MRMyBookActivity.this, canelId, deleteReason, cancelBookHandler);
                            }
                        }
                    });
                    mDialog.setNegativeButton("放弃", new View.OnClickListener() {

                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
                    mDialog.showDialog();
                    return true;
                    
                // Opens CreatMeetingActivity prefilled with the booking's id, times and location.
                // A RESULT_OK return reloads the list in onActivityResult.
                case 667:
                    MRBookBean findbook = (MRBookBean)msg.obj;
                    Intent intent = new Intent(MRMyBookActivity.this, CreatMeetingActivity.class);
                    intent.putExtra("bookid", findbook.getBookid());
                    intent.putExtra("back", "我的预订");
                    intent.putExtra("starttime", findbook.getStartTime());
                    intent.putExtra("endtime", findbook.getEndTime());
                    intent.putExtra("location", findbook.getLocation());
                    startActivityForResult(intent, FORRESULT_ADDNOTIFY);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    return true;
                // Asks for confirmation, then cancels the whole booking by its booking id through
                // MRBookTask.bookCancel.
                case 669:
                    final CustomDialog blueDialog = new CustomDialog(MRMyBookActivity.this);
                    blueDialog.setCancelable(false);
                    blueDialog.setCanceledOnTouchOutside(false);
                    blueDialog.setTitle("提示");
                    blueDialog.setNegativeButton("放弃", new View.OnClickListener() {

                        public void onClick(View v) {
                            blueDialog.dismiss();
                        }
                    });
                    final String bookid = ((MRBookBean)msg.obj).getBookid();
                    blueDialog.setMessage("是否取消预订？");
                    blueDialog.setPositiveButton("确定", new View.OnClickListener() {

                        public void onClick(View v) {
                            //取消预订
                            baffleLayout.setVisibility(View.VISIBLE);
                            new MRBookTask(MRMyBookActivity.this,cancelBookHandler,null).bookCancel(bookid);
                            blueDialog.dismiss();
                        }
                    });
                    blueDialog.showDialog();
                    return true;
                    default:
                        break;
            }
            // Unknown codes are also marked as handled.
            return true;
        }
    });
    
    /**
     * 取消会议后回调Handler
     */
    private Handler cancelBookHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            // what 0 means success, so the list reloads from the first page and the overlay stays
            // up until listHandler hides it. Otherwise obj carries the error text, if any.
            if (msg.what == 0) {
                baffleLayout.setVisibility(View.VISIBLE);
                isRefresh = true;
                queryList(0, 20);
            } else {
                baffleLayout.setVisibility(View.GONE);
                String errMsg = (String)msg.obj;
                if (!TextUtils.isEmpty(errMsg)) {
                    T.showShort(MRMyBookActivity.this, errMsg);
                }
            }
            return true;
        }
    });
    
    private Handler listHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Hides the overlay and stops both pull indicators before branching, so any reply,
            // good or bad, ends the waiting state.
            baffleLayout.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            if (msg.what == 0) {
                ArrayList<MRBookBean> l = (ArrayList<MRBookBean>) msg.obj;
                // A refresh swaps in the returned list and hands it to the adapter with setList.
                // An append adds into the list instance last given to the adapter, so
                // notifyDataSetChanged is enough.
                if (isRefresh) {
                    list = l;
                    if (adapter == null) {
                        adapter = new MyBookAdapter(MRMyBookActivity.this, list, adapterHandler);
                listView.setAdapter(adapter);
                    } else {
                        adapter.setList(list);
                    }
            } else {
                list.addAll(l);
                if (adapter == null) {
                    adapter = new MyBookAdapter(MRMyBookActivity.this, list, adapterHandler);
                listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
            // After any successful reply, later replies append until onRefresh, onActivityResult
            // or a successful cancel sets this back to true.
            isRefresh = false;
            // A missing "hasmore" counts as false, which turns load-more off.
            boolean hasmore = msg.getData().getBoolean("hasmore", false);
            listView.setPullLoadEnable(hasmore);
            // Switches between the empty view and the list after every successful reply, so a
            // refresh that returns no rows shows the empty view.
            if (list == null || list.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            String errMsg = (String)msg.obj;
            if (!TextUtils.isEmpty(errMsg)) {
                T.showShort(MRMyBookActivity.this, errMsg);
            }
            // On failure, the empty view appears only if nothing has been loaded yet, and rows
            // that are already shown stay visible.
            if (list == null || list.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
            
            return true;
        }
    });

   
   
}
