package com.cyvonia.cam.android.customervisit.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.customervisit.adapter.CustomerVisitAdapter;
import com.cyvonia.cam.android.customervisit.bean.VisitComment;
import com.cyvonia.cam.android.customervisit.bean.VisitRecordBean;
import com.cyvonia.cam.android.customervisit.task.QueryVisitListTask;
import com.cyvonia.cam.android.customervisit.task.RequestAddComment;
import com.cyvonia.cam.android.customervisit.util.SoftKeyBoardListener;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class CustomerVisitActivity extends BaseWatcherActivity {
    private CAMApp app;
    private RequestURL res;
    private RelativeLayout titleLayout;
    // 遮罩Layout
    private RelativeLayout baffleLayout;
    private XListView listView;
    private CustomerVisitAdapter visitrecordAdapter;
    // 客户拜访的adapter
    private CustomerVisitAdapter customerVisitAdapter;
    private LayoutProportion proportion;
    // 从统计页进入时按客户、员工、月份筛选；从工作记录/推送进入时只看该条拜访
    private String customerId;
    private String staffId;
    private long startTime;
    private long endTime;
    private String visitId;
    private TextView titleText;
    private RelativeLayout nodataLayout;
    private RelativeLayout addLay;
    private View headView;
    private ImageView img_add;
    private ListData<VisitRecordBean> visitList = new ListData<VisitRecordBean>();
    
    /********************** 评论相关 **********************/
    private RelativeLayout rl_input_comment;
    private EditText edt_comment;
    private InputMethodManager inputManager;
    private boolean hasShowCommentInput = false;
    private String commentVisitId = null;
    private Button btn_send;
    private int screenHeight;
    public static int keyboardHeight;
    private int statusBarHeight;
    private int pagerIndex;
    private int currentPosition;
    private PicProReceiver mPicProReceiver;
    private int offSet = 0;
    // 回复评论时的对方
    private String replyTo;
    
    private LayoutProportion layoutProportion;
    
    /**********************请求状态**********************/
    public static final int DEL_VISIT_SUC = 1000;
    public static final int PRAISE_VISIT_SUC = 2000; //点赞成功
    public static final int CANCEL_PRAISE_VISIT_SUC = 2001; //取消点赞成功
    public static final int COMMENT_VISIT_SUC = 3000; //评论成功
    public static final int SHOW_PROGRESS_BAFFLE_PLATE = 9700;
    public static final int HIDE_PROGRESS_BAFFLE_PLATE = 9800;
    
    /********************** activity相关  **********************/
    public static final int ACTIVITY_FOR_RESULT_ADD_VISIT_SUC = 0; //添加拜访记录
    public static final int ACTIVITY_FOR_RESULT_DETAIL = 9701; //拜访记录详情

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The system bar is set up before super.onCreate and before the layout is set.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customervisit);
        app = (CAMApp) getApplication();
        res = ((CAMApp) getApplication()).getRequestUrl();
        proportion = app.getProportion();
        Intent intent = getIntent();
        customerId = intent.getStringExtra("customer");
        staffId = intent.getStringExtra("staffid");
        visitId = intent.getStringExtra("visitid");
        initDateRange(intent.getStringExtra("date"));
        initUI();
        // The first load shows the waiting cover; pull-to-refresh later does not.
        getUpdateData(true, true);
        registerPicProReceiver();
    }

    protected void onDestroy() {
        unRegisterPicProReceiver();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
        //添加拜访记录成功
        case ACTIVITY_FOR_RESULT_ADD_VISIT_SUC:
            if(resultCode == RESULT_OK){
                VisitRecordBean bean = (VisitRecordBean)data.getSerializableExtra("extra_add_visit");
                // A record can be added before the first list load has returned, so the adapter is
                // built here too, with the same comment listener as in updateAdapter.
                if (customerVisitAdapter== null) {
                  if(visitList == null){
                      visitList = new ListData<VisitRecordBean>();
                  }
                    customerVisitAdapter = new CustomerVisitAdapter(this,
                        listView, visitList, new DelPraiseHandler(), false, aHandler);
                    customerVisitAdapter.setCommentListener(new CustomerVisitAdapter.CommentOnClickListener() {
                        @Override
                        public void onClick(String visitId, int pagerIndex) {
                            //滑倒第一页
                            if(listView != null ){
                                if(pagerIndex == 0 ){
                                    customerVisitAdapter.notifyDataSetChanged();
                                    listView.smoothScrollToPosition(pagerIndex);
                                }
                            }
                            commentVisitId = visitId;
                            showOrHideInput();
                        }
                    });
                }
              // A null extra still rebinds and redraws the list but adds nothing and leaves the
              // empty-state view as it is.
              if (bean != null) {
                  customerVisitAdapter.addVisit(bean);
                  if(nodataLayout != null){
                      nodataLayout.setVisibility(View.GONE);
                  }
              }
              if (listView != null) {
                  listView.setAdapter(customerVisitAdapter);
              }
              customerVisitAdapter.notifyDataSetChanged();
            }
            break;
            
        //拜访记录详情返回
        case ACTIVITY_FOR_RESULT_DETAIL:
            if(resultCode == RESULT_OK){
                String id = data.getStringExtra("extra_visit_id");
                int praiseCount = data.getIntExtra("extra_praise_count", 0);
                int commentNum = data.getIntExtra("extra_comment_count", 0);
                // A count of 0 in the reply is treated as no change and is not written to the
                // adapter.
                if (customerVisitAdapter != null && praiseCount != 0) {
                  customerVisitAdapter.updatePraiseCount(id, praiseCount);
                }
                if (customerVisitAdapter != null && commentNum != 0) {
                  customerVisitAdapter.updateCommentCount(id, commentNum);
                }
            }
            break;
            
            
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private int getOffset() {
        int articleHeight = rl_input_comment.getHeight();
        int titleHeight = titleLayout.getHeight();
        int keyboardActionHeight = DensityUtil.dip2px(this, 40);
        // Visible list height above the input bar while the keyboard is open. Example: screen
        // 1920, keyboard 800, action row 40dp = 120 at 3x density, input bar 150, title 144,
        // status bar 72 gives 1920-800-120-150-144-72 = 634 px. If keyboardHeight is still 0
        // because no keyboard event has arrived yet, the result is too large by the keyboard
        // height.
        int listViewVisibleHeight = screenHeight   - keyboardHeight - keyboardActionHeight - articleHeight - titleHeight - statusBarHeight;
        CAMLog.i("size", "articleHeight:"+articleHeight + "titleHeight" + titleHeight + "keyboardHeight" + keyboardHeight + "statusBarHeight" + statusBarHeight);
        CAMLog.i("size", "listViewVisibleHeight" + listViewVisibleHeight);
        return listViewVisibleHeight;
    }
    
    private Handler aHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
          // The adapter posts this when a comment is started from a row. The bundle must carry
          // "commentId" and "position"; a missing position reads as 0.
          rl_input_comment.setVisibility(View.VISIBLE);
          rl_input_comment.bringToFront();
          edt_comment.setText("");
          edt_comment.requestFocus();
          Bundle b = msg.getData();
          commentVisitId=b.getString("commentId");
          replyTo = null;
          edt_comment.setHint("说点什么吧");
          currentPosition = b.getInt("position");
          // The keyboard is requested 50 ms after focus so the EditText is visible and focused
          // first. The list is repositioned at 100 ms, after the keyboard request, because
          // getOffset depends on keyboardHeight.
          new Handler().postDelayed(new Runnable() {
              public void run() {
                  // 2 is the value of InputMethodManager.SHOW_FORCED.
                  inputManager.showSoftInput(edt_comment, 2);
              }

          }, 50);
          tHandler.sendEmptyMessageDelayed(0, 100);
            return true;
        }
    });
    
    private Handler tHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
              // Runs 100 ms after the comment input opens, so the keyboard has had time to show
              // and keyboardHeight is filled in before the offset is computed.
              int offset = getOffset();
              // currentPosition equal to the adapter count plus header count means the last row
              // was tapped. There is no row below it to place, so jump to it and keep the list
              // scrolled to the bottom.
              if((customerVisitAdapter.getCount()+listView.getHeaderViewsCount()) == (currentPosition)){
                  listView.setSelection(currentPosition);
                  listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
              }else{
                  // currentPosition is advanced here, and then one more is added in the
                  // setSelectionFromTop call. The row placed at the offset is therefore two past
                  // the position read from the message. Only message what 0 moves the list; other
                  // values only change the transcript mode.
                  currentPosition += 1;
                  if(msg.what == 0){
                  listView.setSelectionFromTop(currentPosition+1,offset);
                  }
                  CAMLog.i("position", currentPosition +":"+offset);
                  // The scroll-to-bottom mode set for the last row must be turned off again here,
                  // or later data changes keep jumping the list to the end.
                  listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
              }
              
              return true;
        }
    });

    private void initUI() {
        layoutProportion = ((CAMApp)getApplication()).getProportion();
        LayoutInflater mInflater = LayoutInflater.from(this);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titleLayout.getLayoutParams().height = layoutProportion.titleH;
        
        RelativeLayout backLay = (RelativeLayout) findViewById(R.id.back_layout);
        
        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        Helper.setHeightAndWidth(imgBack, layoutProportion.title_backH, layoutProportion.title_backW);
        
        addLay = (RelativeLayout) findViewById(R.id.visit_add_lay);
        titleText = (TextView) findViewById(R.id.title_text);

        backLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        View view = mInflater.inflate(R.layout.baffle_plate, null);
        ProgressBar proBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(proBar);

        baffleLayout = (RelativeLayout) findViewById(R.id.customer_visit_baffle);
        baffleLayout.addView(view);
        Helper.waitingOff(baffleLayout);

        listView = (XListView) findViewById(R.id.listview);
        listView.setDividerHeight(0);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                getUpdateData(true, false);
            }

            @Override
            public void onLoadMore() {
                getUpdateData(false, false);
            }
        });
        // Any touch on the list closes the comment input. Returning false lets the list still
        // scroll and handle clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Helper.hideInputMethod(CustomerVisitActivity.this, edt_comment);
                rl_input_comment.setVisibility(View.GONE);
                hasShowCommentInput = false;
                return false;
            }
        });
        /*********************** 评论相关控件 ***********************/
        rl_input_comment = (RelativeLayout) findViewById(R.id.rl_input_comment);
        edt_comment = (EditText) findViewById(R.id.edt_comment);
        inputManager = (InputMethodManager) edt_comment.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // A reported height of 0 is ignored, so keyboardHeight keeps the last nonzero
                // keyboard height. It is static, so the value is shared by every instance of this
                // screen.
                if(height != 0){
                keyboardHeight = height;
                }
            }

            @Override
            public void keyBoardHide(int height) {
                if(height != 0){
                keyboardHeight = height;
               }
            }
        });
        // statusBarHeight stays 0 when the platform dimension is not found, and getOffset then
        // counts the status bar as part of the list.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
       }
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new BtnSendOnClick());
        
        img_add = (ImageView) findViewById(R.id.visit_add_img);
        nodataLayout = (RelativeLayout) findViewById(R.id.customer_visit_none_layout);
        Helper.setHeightAndWidth((ImageView) findViewById(R.id.customer_visit_none_img),
                layoutProportion.titleH * 3 / 2, layoutProportion.titleH * 3 / 2);
        addLay.setOnClickListener(new AddListener());
    }

    /**
     * 评论输入条弹出后回报其在屏幕上的位置，用于把被回复的评论滚到输入条上方
     */
    public interface CommentDialogListener {
        void onShow(int[] location);
    }

    /**
     * 统计页传来的月份（yyyy年M月）换算成当月的起止时间
     */
    private void initDateRange(String date) {
        if (StringUtil.isEmpty(date)) {
            return;
        }
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy年M月", Locale.CHINA).parse(date));
            startTime = c.getTimeInMillis();
            c.add(Calendar.MONTH, 1);
            endTime = c.getTimeInMillis() - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 标题显示列表第一条可见记录的拜访日期
     */
    public void setTiTle(long visitTime) {
        if (titleText != null) {
            titleText.setText(new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(visitTime));
        }
    }

    public void showBaffleLayout(boolean show) {
        if (show) {
            Helper.waitingOn(baffleLayout);
        } else {
            Helper.waitingOff(baffleLayout);
        }
    }

    /**
     * 点某条评论：回复该评论的发送人
     */
    public void showCommentDialog(VisitComment comment, View view) {
        if (comment == null) {
            return;
        }
        commentVisitId = comment.getVisitid();
        replyTo = comment.getSender();
        rl_input_comment.setVisibility(View.VISIBLE);
        rl_input_comment.bringToFront();
        edt_comment.setText("");
        edt_comment.setHint("回复" + GetUserUtil.getStaffName(app.getTenant(), comment.getSender()));
        edt_comment.requestFocus();
        Helper.showInputMethod(CustomerVisitActivity.this, edt_comment);
        hasShowCommentInput = true;
    }

    private void showOrHideInput() {
        // Toggles the input panel. hasShowCommentInput must match the panel's visibility, so every
        // other place that hides the panel also clears it.
        if (hasShowCommentInput == false) {
            rl_input_comment.setVisibility(View.VISIBLE);
            edt_comment.requestFocus();
            Helper.showInputMethod(CustomerVisitActivity.this, edt_comment);
            hasShowCommentInput = true;
        } else {
            rl_input_comment.setVisibility(View.GONE);
            Helper.hideInputMethod(CustomerVisitActivity.this, edt_comment);
            hasShowCommentInput = false;
        }
    }

    private class BtnSendOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String content = edt_comment.getText().toString();
            if (StringUtil.isEmpty(content)) {
                T.showShort(app, "评论内容不能为空");
                return;
            }
            // With no visit chosen, a non-empty comment is silently not sent and the input stays
            // open.
            if (!StringUtil.isEmpty(commentVisitId)) {
                Helper.hideInputMethod(CustomerVisitActivity.this, edt_comment);
                hasShowCommentInput = false;
                Handler h = new DelPraiseHandler();
                //显示遮罩
                h.sendEmptyMessage(SHOW_PROGRESS_BAFFLE_PLATE);
                VisitComment comment = new VisitComment();
                // The comment id is made on the client, as the MD5 of a random UUID, so each send
                // gets a new id.
                comment.setId(MD5.encode(UUID.randomUUID().toString()));
                comment.setVisitid(commentVisitId);
                comment.setCommenttime(System.currentTimeMillis());
                comment.setContent(content);
                comment.setSender(app.getSelfId());
                comment.setTo(replyTo);
                replyTo = null;
                RequestAddComment.post(CustomerVisitActivity.this, comment, h);
            }
        }
    }

    private void updateList() {
        // A null or empty list shows the empty-state view and still binds visitList, so the
        // adapter exists and shows records loaded later.
        if (visitList != null && visitList.size() > 0) {
            nodataLayout.setVisibility(View.GONE);
            updateAdapter(visitList);
        } else {
            nodataLayout.setVisibility(View.VISIBLE);
            updateAdapter(visitList);
        }
    }

    private void updateAdapter(ListData<VisitRecordBean> visitList) {
        // The adapter is created once and then keeps its first list. Later calls only redraw.
        if (customerVisitAdapter == null) {
            customerVisitAdapter = new CustomerVisitAdapter(this, listView, visitList,
                     new DelPraiseHandler(), false, aHandler);
            customerVisitAdapter.setCommentListener(new CustomerVisitAdapter.CommentOnClickListener() {
                @Override
                public void onClick(String visitId, int position) {
                    //滑倒第一页
                    if(listView != null ){
                        if(position == 0 ){
                            customerVisitAdapter.notifyDataSetChanged();
                            listView.smoothScrollToPosition(position);
                        }
                    }
                  commentVisitId = visitId;
                  showOrHideInput();
                }
            });
            listView.setAdapter(customerVisitAdapter);
        }
        customerVisitAdapter.notifyDataSetChanged();
    }

    private class DelPraiseHandler extends Handler {
        public void handleMessage(Message msg) {
            String id;
            switch (msg.what) {
            // 101 only hides the waiting cover; it carries no data.
            case 101:
                Helper.waitingOff(baffleLayout);
                break;
            case DEL_VISIT_SUC:
                Helper.waitingOff(baffleLayout);
                id = (String) msg.obj;
                if (customerVisitAdapter != null) {
                    customerVisitAdapter.delVisit(id);
                }
                // The empty-state view is shown again once the last record is deleted.
                if (customerVisitAdapter!= null && customerVisitAdapter.getCount() == 0
                        && nodataLayout != null) {
                    nodataLayout.setVisibility(View.VISIBLE);
                }
                break;
            case PRAISE_VISIT_SUC:
                Helper.waitingOff(baffleLayout);
                id = (String) msg.obj;
                if (customerVisitAdapter != null) {
                    customerVisitAdapter.updatePraise(id);
                }
                break;
            case CANCEL_PRAISE_VISIT_SUC:
                Helper.waitingOff(baffleLayout);
                id = (String) msg.obj;
                if (customerVisitAdapter != null) {
                    customerVisitAdapter.cancelPraise(id);
                }
                break;
            // msg.obj must be the VisitComment that was sent. Its visit id chooses the row to
            // update.
            case COMMENT_VISIT_SUC :
                Helper.waitingOff(baffleLayout);
                edt_comment.setText("");
                rl_input_comment.setVisibility(View.GONE);
                hasShowCommentInput = false;
                VisitComment comment = (VisitComment) msg.obj;
                if (customerVisitAdapter != null) {
                    customerVisitAdapter.updateComment(comment.getVisitid(), comment);
                }
                break;
            case SHOW_PROGRESS_BAFFLE_PLATE:
                Helper.waitingOn(baffleLayout);
                break;
            case HIDE_PROGRESS_BAFFLE_PLATE:
                Helper.waitingOff(baffleLayout);
                break;
            }
            // Runs for every message, including unknown ones, after the switch.
            super.handleMessage(msg);
        }
    }

    private void getUpdateData(boolean isRefresh, boolean isShow) {
        if (isShow && baffleLayout != null) {
            Helper.waitingOn(baffleLayout);
        }
        // A refresh asks from offset 0; load-more asks from the number of records already held.
        // With 40 loaded, the next page is records 40 to 59 at page size 20. offSet is a field
        // because listHandler reads it later to decide whether to clear the list.
        offSet = isRefresh ? 0 : visitList.size();
          QueryVisitListTask task = new QueryVisitListTask(this, listHandler,
                  null);
          if (!StringUtil.isEmpty(visitId)) {
              ArrayList<String> ids = new ArrayList<String>();
              ids.add(visitId);
              task.exeByIds(ids);
          } else if (customerId != null || staffId != null || startTime > 0) {
              task.exe(20, offSet, staffId, null, customerId, null, startTime, endTime);
          } else {
              // Page size 20; the task reports back on listHandler.
              task.exe(20, offSet);
          }
    }
    
    
    @SuppressLint("HandlerLeak") private final Handler listHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // The waiting cover is hidden on every reply, success or error, so a failed load does
            // not leave the screen blocked.
            if (baffleLayout != null) {
                Helper.waitingOff(baffleLayout);
            }
            if (msg.what == 0) {
                Bundle b = msg.getData();
                boolean more = b.getBoolean("hasmore");
                ListData<VisitRecordBean> list = (ListData<VisitRecordBean>)msg.obj;
                // Only a reply to an offset-0 request replaces the list; any other reply is
                // appended. Starting a second request before the first returns changes offSet
                // under the first reply.
                if(offSet == 0){
                    visitList.clear();
                }
                visitList.add(list.getArrayList());
                updateList();
                // Pull-to-load stays enabled only while the server reports more data.
                listView.setPullLoadEnable(more);
            } else {
                T.showShort(CustomerVisitActivity.this, (String) msg.obj);
            }
            // Both refresh and load-more indicators are stopped whichever one started the request.
            if (listView != null) {
                listView.stopRefresh();
                listView.stopLoadMore();
            }
            return true;
        }
    });
    
    private class AddListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(CustomerVisitActivity.this, AddVisitRecordActivity.class);
            startActivityForResult(intent, ACTIVITY_FOR_RESULT_ADD_VISIT_SUC);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
    
    /**
     * Back is handled on the first key-down only, to avoid repeats. Returning false still lets
     * other keys pass to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return false;
    }

    // 图片上传进度广播
    private class  PicProReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            //得到发送广播的租户信息
            String cotent = intent.getStringExtra("tenant");
            if(StringUtil.isEmpty(cotent)){
            }else{
                //只处理当前租户发送的广播
                if(cotent.equals(app.getTenant())){
                    String upId = intent.getStringExtra("recordid");
                    String oldName = intent.getStringExtra("oldname");
                    String newName = intent.getStringExtra("newname");
                    // Progress defaults to 0 when the extra is missing.
                    int pi = intent.getIntExtra("progress", 0);
                    if(StringUtil.isEmpty(upId)||StringUtil.isEmpty(oldName)){
                    }else{
                        if(customerVisitAdapter != null){
                            customerVisitAdapter.updatePicPro(upId,oldName,newName,pi);
                        }
                    }
                }
            }
        }
    }
    
    private PicProReceiver getPicProReceiver() {
        if (mPicProReceiver == null) {
            mPicProReceiver = new PicProReceiver();
        }
        return mPicProReceiver;
    }

    private void registerPicProReceiver() {
        IntentFilter broadcastFilter = new IntentFilter("update_visit_progress_intent_filter");
        // Registered in onCreate and removed in onDestroy. getPicProReceiver reuses one instance,
        // so the same object is unregistered.
        mPicProReceiver = getPicProReceiver();
        registerReceiver(mPicProReceiver, broadcastFilter);
    }
    
    private void unRegisterPicProReceiver() {
        // unregisterReceiver throws if the receiver is not registered. Any error here is swallowed
        // so destruction continues.
        try {
            if (mPicProReceiver != null) {
                unregisterReceiver(mPicProReceiver);
            }
        } catch (Throwable e) {
        }
    }
    
}
