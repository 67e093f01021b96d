/*
 * Shows a paged, pull-to-refresh list of work logs, either for the staff member passed in the
 * "staff" extra or, when none is given, for everyone, with a button that opens the add-log screen.
 * Queries run through GHQueryWorkLog and report back on queryHandler, where the offset, isRefresh
 * and loadmore fields set by the list listener decide whether results replace or extend the shared
 * list. Comment and praise actions open a bottom input bar; sending goes through GHCommentTask,
 * whose results reach commentHandler and are applied to the adapter by log id. A receiver,
 * registered on the first resume and removed on destroy, forwards photo upload progress to the
 * adapter, and results from child screens add, update or mark rejected logs in place.
 */
package com.cyvonia.cam.android.ghworkLog.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customervisit.util.SoftKeyBoardListener;
import com.cyvonia.cam.android.ghworkLog.adapter.GHManagerLogAdapter;
import com.cyvonia.cam.android.ghworkLog.bean.GHLogComment;
import com.cyvonia.cam.android.ghworkLog.bean.GHPraises;
import com.cyvonia.cam.android.ghworkLog.bean.GHWokLog;
import com.cyvonia.cam.android.ghworkLog.task.GHCommentTask;
import com.cyvonia.cam.android.ghworkLog.task.GHQueryWorkLog;
import com.cyvonia.cam.android.ghworkLog.utils.GHUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class GHStaffWorkLogActivity extends NavigationBaseActivity{

    /**
     * Request codes for child screens, matched in onActivityResult.
     */
    public static final int ADD_LOG = 0;
    public static final int ALTER_LOG = 1;
    public static final int REJECT_LOG = 2;
    public static final int COMMENT = 0;
    /**
     * Message code checked in commentHandler for results of deleting a comment or cancelling a
     * praise.
     */
    public static final int COMMENT_SUCESS = 4;
    /**
     * Static, so it outlives this instance; the keyboard listener overwrites it with every nonzero
     * height it reports.
     */
    public static int keyboardHeight;
    /**
     * logId is the log the next sent comment targets; to holds the reply target's staff id and is
     * reset to "" whenever the input bar closes.
     */
    private String logId, to;
    private ArrayList<GHWokLog> list;
    private GHManagerLogAdapter adapter;
    private XListView listView;
    private boolean isRefresh;
    /**
     * offset is the start index of the next query and limit the page size.
     */
    private int offset, limit = 20;
    private boolean loadmore;
    private Staff staff;
    private LayoutProportion lp;
    private PopupWindow popupWindow;
    private HashMap<String, Staff> staffMap;
    private CAMApp app;
    private int statusBarHeight, screenHeight;
    private boolean hasShowCommentInput;
    private long lastKeyboardShowTime = 0;
    private DatePickerDialog dateDialog;

    private PicProReceiver mPicProReceiver;
    private int currentPosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: staff must be read before initTitle, which picks the title from it, and
        // the list and adapter must exist before query, because queryHandler writes to both. The
        // cover layer stays up until the first reply hides it.
        super.onCreate(savedInstanceState);
        
        app = (CAMApp) getApplication();
        lp = app.getProportion();
        staffMap = app.getStaffMap(app.getTenant(), true);
        staff = (Staff) getIntent().getSerializableExtra("staff");
       
        initTitle();
        initView();
        initEvent();
        initListView();
        baffleLayer.setVisibility(View.VISIBLE);
        query();
    }
    @Override
    protected void onResume() {
        // onResume runs on every return to the foreground; the null check keeps the receiver
        // registered once, and it stays registered while paused until onDestroy.
        if (mPicProReceiver == null) {
            mPicProReceiver = new PicProReceiver();
            IntentFilter filter = new IntentFilter("pic_update_gh_worklog_progress_filter");
            registerReceiver(mPicProReceiver, filter);
        }
        
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        if (mPicProReceiver != null) {
            unregisterReceiver(mPicProReceiver);
        }
        super.onDestroy();
    }
    
    /**
     * Paging starts disabled and is switched on only when a reply reports hasmore. The adapter
     * gets commentHandler so its own comment and praise actions report results here.
     */
    private void initListView(){
        list = new ArrayList<GHWokLog>();
        listView = new XListView(this);
        listView.setDividerHeight(0);
        listView.setPullLoadEnable(false);

        body.addView(listView,Helper.fillparent);
        
        adapter = new GHManagerLogAdapter(this, list, commentHandler,listView,false);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setXListViewListener(new XListView.IXListViewListener() {
            
            @Override
            public void onRefresh() {
                // A refresh restarts at offset 0, but the list is cleared only when the reply
                // arrives, so old rows stay visible meanwhile.
                offset = 0;
                isRefresh = true;
                loadmore = false;
                query();
                
            }
            
            @Override
            public void onLoadMore() {
                isRefresh = false;
                // The next page starts after the rows already shown: with 20 rows loaded, the
                // query asks for rows from index 20.
                offset = list.size();
                loadmore = true;
                query();                
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent ev) { //点击消失评论框
                hideAppriseEdit();
                return false;
            }
        });
        
    }
    

    
    /**
     * Reads offset and limit at call time; the staff filter is set only when a staff was passed
     * in. The reply arrives asynchronously on queryHandler.
     */
    public void query() {
        GHQueryWorkLog worklog = new GHQueryWorkLog(this, queryHandler, null);
        worklog.setOffset(offset);
        if(staff != null){
        	worklog.setStaff(staff.getId());
        }
        worklog.setLimit(limit);
        worklog.query();
    }
    
    /**
     * Hides the bar and keyboard and discards typed text, but leaves to and hasShowCommentInput as
     * they are.
     */
    public void hideAppriseEdit() {
        bottomLay.setVisibility(View.GONE);
        Helper.hideInputMethod(this, bottomEdit);
        bottomEdit.setText("");
    
    }

    private Handler queryHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Success: obj is a map holding the "worklogs" page and the "hasmore" flag.
            case 0:
                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                ArrayList<GHWokLog> tempList = (ArrayList<GHWokLog>) map
                        .get("worklogs");
                boolean hasmore = (Boolean) map.get("hasmore");
                // hasmore decides whether the load-more footer is offered for the next page.
                listView.setPullLoadEnable(hasmore);
                // On refresh a fresh adapter is bound to the same list before it is cleared, so
                // after the page below is appended the list holds only the first page.
                if (isRefresh) {
                    adapter = new GHManagerLogAdapter(GHStaffWorkLogActivity.this,
                            list, commentHandler,listView,false);
                    listView.setAdapter(adapter);
                    list.clear();
                    listView.stopRefresh();
                    isRefresh = false;
                }
                if (loadmore) {
                    listView.stopLoadMore();
                    loadmore = false;
                }
                
                // Both refresh and load-more append here; GHUtils.setTag is rerun over the whole
                // list after every change so tags follow the new order.
                list.addAll(tempList);
                GHUtils.setTag(list);
                adapter.notifyDataSetChanged();
                if(list.size() >0){
                	 nodataLay.setVisibility(View.GONE);
                }else{
                	 nodataLay.setVisibility(View.VISIBLE);
                }
                break;
            // Failures carry a message string; the list is left unchanged and only the spinners
            // and flags are reset so the next pull can start.
            case 1:
            case 2:
                String result = (String) msg.obj;
                T.showShort(GHStaffWorkLogActivity.this, result);
                if (isRefresh) {
                    listView.stopRefresh();
                    isRefresh = false;
                }
                if (loadmore) {
                    listView.stopLoadMore();
                    loadmore = false;
                }
                break;
            }
        
            // Runs for every message code, so the cover from onCreate is always removed once a
            // reply arrives.
            baffleLayer.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    
    };

    private Handler commentHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
              
            // A posted comment: the bar is cleared and closed, the reply target reset, and the
            // adapter merges the returned comment into the log with that id.
            case 2:
                Helper.waitingOff(baffleLayer);
                bottomEdit.setText("");
                bottomLay.setVisibility(View.GONE);
                to = "";
                hasShowCommentInput = false; 
                GHLogComment comment = (GHLogComment) msg.obj;
                
                if (adapter != null) {
                    adapter.updateComment(comment.getLogid(), comment);// 回调更新某条评论
                }
                break;
            // A praise result, applied by praise id and log id.
            case 3:
                Helper.waitingOff(baffleLayer);
                
                GHPraises praises = (GHPraises) msg.obj;
                if (adapter != null) {
                    adapter.updatePraise(praises.getId(), praises.getLogId());// 回调更新某条点赞
                }
                
                break;
            
            // obj is a map whose "type" picks the action: 1 removes the comment with "id" from log
            // "logid", any other value cancels the praise on that log.
            case COMMENT_SUCESS:
                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                int type = (Integer) map.get("type");
                String logid = (String) map.get("logid");
                if (type == 1) {
                    String id = (String) map.get("id");
                    adapter.DelComment(id, logid);
                } else {
                    adapter.cancelPraise(logid);
                }
                break;
            default:
                break;
            }
            
        };
    };
    
    /**
     * Relays upload progress broadcasts to the adapter, ignoring any whose tenant is empty or
     * differs from the current one.
     */
    private class PicProReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String tenant = intent.getStringExtra("tenant");
            if(StringUtil.isEmpty(tenant) || !tenant.equals(app.getTenant())){
                return;
            }
            String recordId = intent.getStringExtra("recordid");
            String oldPath = intent.getStringExtra("oldname");
            String smallPath = intent.getStringExtra("newname");
            int progress = intent.getIntExtra("progress", 0);
            // Record id and old path are required; the new path may be empty and progress defaults
            // to 0.
            if (StringUtil.isEmpty(recordId) || StringUtil.isEmpty(oldPath)){
                return;
            }
            if(adapter != null){
                adapter.updatePicPro(recordId, oldPath, smallPath, progress);
            }
        }
    }
    
    /**
     * With a staff the title is that staff's name and the add button stays hidden; otherwise a
     * generic title and the image-only right button are shown. The back label comes from the
     * "back" extra when present.
     */
    private void initTitle() {
        String back = getIntent().getStringExtra("back");
        if (staff != null) {
            title.setText(staff.getName());
        } else {
            title.setText("工作日志");
            
            topRigthBtnLay.setVisibility(View.VISIBLE);
            topRigthImg.setVisibility(View.VISIBLE);
            topRigthBtnText.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(back)) {
            backText.setText(back);
        } else {
            backText.setText("返回");
        }
        
    }
   
    private void initView() {
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");

        // getIdentifier returns 0 when the platform dimension is missing, leaving statusBarHeight
        // at 0.
        if (resourceId > 0) {
            
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            
        }
       
        
    }
    
    private void initEvent() {
        topRigthImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GHStaffWorkLogActivity.this, GHAddWorkLogActivity.class);
                // The new log comes back through onActivityResult under ADD_LOG.
                startActivityForResult(intent, ADD_LOG);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        sendBtn.setOnClickListener(new BtnSendOnClick());
        // Both callbacks record the last nonzero keyboard height.
        SoftKeyBoardListener.setListener(this,
                new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    
                    @Override
                    public void keyBoardShow(int height) {
                        if (height != 0) {
                        	keyboardHeight = height;
                        }
                    }
                    
                    @Override
                    public void keyBoardHide(int height) {
                        if (height != 0) {
                        	keyboardHeight = height;
                        }
                    }
                });
        
    }

    private class BtnSendOnClick implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            // Empty text shows a toast; with no target log the click does nothing and the keyboard
            // stays open.
            String substance = bottomEdit.getText().toString();
            if (StringUtil.isEmpty(substance)) {
                T.showShort(app, "评论内容不能为空");
            } else {
                if (StringUtil.isEmpty(logId)) {
                    return;
                }
                Helper.hideInputMethod(GHStaffWorkLogActivity.this,
                        bottomEdit);
                hasShowCommentInput = false;
                GHCommentTask comment = new GHCommentTask(
                		GHStaffWorkLogActivity.this, commentHandler,
                        null);
                comment.setContent(substance);
                // Type 1 sends a comment; the result reaches commentHandler with what 2, which
                // closes the bar.
                comment.setType(1);
                comment.setLogId(logId);
                comment.commentOrPriase();
            }
            
        }
    }
    
    /**
     * Opens the input bar for commenting on the given log and sets logId from it. The keyboard is
     * shown after 50 ms and the scroll step queued after 60 ms, and showDialogOfComment waits a
     * further 100 ms, so the bar is measured about 160 ms after the call, once the keyboard has
     * started moving the layout.
     */
    public void showEditText(GHWokLog msg, int position, View view) {
        bottomLay.setVisibility(View.VISIBLE);
        bottomEdit.bringToFront();
        
        logId = msg.getId();
        
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                
                Helper.showInputMethod(GHStaffWorkLogActivity.this,
                        bottomEdit);
                
            }
        }, 50);
        
        bottomEdit.setFocusable(true);
        bottomEdit.requestFocus();
        bottomEdit.setFocusableInTouchMode(true);
        
        Message message =  Message.obtain();
        message.obj = view;
        showCommentHandler.sendMessageDelayed(message,  60);
       
    }
    
    /**
     * Lines the tapped row up with the input bar: it reads the row's screen Y, later the bar's,
     * and scrolls by the difference over 600 ms. For a row at y=900 and the bar at y=600 the delta
     * is 300, moving the row up to the bar.
     */
    Handler showCommentHandler = new Handler(){
        public void handleMessage(Message msg) {
            View  view = (View) msg.obj;    
            
            int[] parent = new int[2];
            // When listView is null the array stays {0, 0}, so parentY is 0.
            if(listView != null){
                view.getLocationOnScreen(parent);
            }
            final int parentY = parent[1];
            showDialogOfComment(new GHMangerWorkLogActivity.CommentDialogListener() {
                
                @Override
                public void onShow(int[] location) {
                   int delta  =  parentY - location[1];
                    listView.smoothScrollBy( delta ,600 );  
                }
            });
      
        };
    };
    /**
     * Opens the input bar to reply to a comment, recording the clicked view's screen position
     * before the keyboard shifts the layout.
     */
    public void showCommentDialog(GHLogComment logs, View view) {
    	final int[] location = new int[2];
        view.getLocationOnScreen(location);
        bottomLay.setVisibility(View.VISIBLE);
        bottomEdit.setText("");
        bottomEdit.requestFocus();
       
        Staff staff = staffMap.get(logs.getSender());
        
        logId = logs.getLogid();
        // The reply target is set only when the sender is known and is not the current user;
        // otherwise to is cleared and a neutral hint shown.
        if (staff != null
                && !logs.getSender().equals(
                        CAMApp.getInstance().getSelfId())) {
            String name = "回复" + staff.getName() + ":";
            bottomEdit.setHint(name);
            to = staff.getId();
        } else {
            bottomEdit.setHint("说点什么吧");
            to = "";
        }
        
        // Overrides the hint set above: for another known sender it becomes the "回复：name" form,
        // for the current user the neutral hint.
        if (logs.getSender().equals(
                CAMApp.getInstance().getSelfId())) {
            bottomEdit.setHint("说点什么吧");
        } else {
            if (staff != null) {
                bottomEdit.setHint("回复：" + staff.getName());
            }
        }
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                
                Helper.showInputMethod(GHStaffWorkLogActivity.this,
                        bottomEdit);
                
            }
        }, 50);
        
        Message msg = Message.obtain();
        // The view's Y travels in arg1; this 100 ms delay plus the one in showDialogOfComment lets
        // the bar settle before measuring.
        msg.arg1 = location[1];
        handler.sendMessageDelayed(msg, 100);
        
    }
    
  //评论弹出监听接口
    public interface CommentDialogListener{
        /**
         * location is the input field's screen position as [x, y], filled in showDialogOfComment.
         */
        void onShow(int[] location);
    }
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            final int posOfY = msg.arg1;
            showDialogOfComment(new GHMangerWorkLogActivity.CommentDialogListener() {
                
                @Override
                public void onShow(int[] location) {
                    // Same alignment as showCommentHandler, using the Y captured in
                    // showCommentDialog and a 500 ms scroll.
                    int delta = (posOfY - (location[1]));
                    listView.smoothScrollBy(delta, 500);
                }
            });    
            
        }
    };
    

    /**
     * Waits 100 ms so the bar has been laid out above the keyboard, then passes its screen
     * position to the listener; a null listener does nothing.
     */
    private void showDialogOfComment(final GHMangerWorkLogActivity.CommentDialogListener listener) {
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if(listener != null){
                    int[]  location =  new int[2];
                    bottomEdit.getLocationOnScreen(location);
                    listener.onShow(location);
                }
                
            }
        },100);
        
    }
    
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 1f is fully opaque; lower values dim the whole window.
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }    
    /**
     * Restores full opacity when the popup is dismissed.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
        
    }

    /**
     * Dismisses only a popup that is showing, drops the reference and restores full opacity.
     */
    private void closePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            backgroundAlpha(1f);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open input bar and clears the reply target without leaving;
        // otherwise it finishes with the slide-right animation. Both cases consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomLay.getVisibility() == View.VISIBLE) {
                bottomLay.setVisibility(View.GONE);
                to = "";
                hasShowCommentInput = false; 
               
                return true;
            } else {
                finish();  
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child screens change nothing.
        if(resultCode != RESULT_OK){
            return;
        }
        
        switch (requestCode) {
            // A new log is inserted at the top and the empty view hidden.
            case ADD_LOG:
                GHWokLog bean = (GHWokLog) data
                        .getSerializableExtra("worklog");
                if (bean != null) {
                    nodataLay.setVisibility(View.GONE);
                    list.add(0, bean);
                    GHUtils.setTag(list);
                    adapter.notifyDataSetChanged();
                }
                break;
            
            // The adapter replaces the edited log in place.
            case ALTER_LOG:
                GHWokLog log = (GHWokLog) data
                        .getSerializableExtra("worklog");
                if (log != null) {
                    adapter.updateLog(log);
                }
                
                break;
            
            case REJECT_LOG:
                // A rejected log is updated by id with the rejection text; a missing id is
                // ignored.
                String id = data.getStringExtra("id");
                String msg = data.getStringExtra("content");
                if (!StringUtil.isEmpty(id)) {
                    adapter.updateByReject(id, msg);
                }
                break;
            
            default:
                break;
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
}
