/*
 * Shows the discussion entries for the item whose id comes from the launching intent, and lets the
 * user post new ones. AttendanceChatTask loads the list and reports to chatHandler.
 * AttendanceChatAddTask posts the typed text and reports to addHandler, which clears the input on
 * success and reloads the list. Each successful load also broadcasts "upload_todo_list_filter"
 * with the id and function 27.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.AttendanceChatAdapter;
import com.cyvonia.cam.android.phone.task.AttendanceChatAddTask;
import com.cyvonia.cam.android.phone.task.AttendanceChatTask;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 *  考勤讨论列表
 */
public class AttendanceChatListActivity extends BaseWatcherActivity {

  // 返回按钮
  private String backStr;

  // 标题
  private String titleStr;
  /**
   * Key sent to both tasks and put into the broadcast after each successful load.
   */
  private String id;
  private XListView listView;
  private RelativeLayout baffleLayout;
  private boolean first = false;
  private LayoutProportion lp;
  private EditText contentEdt;

  private RelativeLayout noDataLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState){
    CheckHitUtil.initSystemBar(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_attendance_chat_list);
    backStr = getIntent().getStringExtra("back");
    titleStr = getIntent().getStringExtra("title");
    id = getIntent().getStringExtra("id");
    lp = CAMApp.getInstance().getProportion();
    initView();
    queryList(id);
  }

  private void initView(){
    LayoutInflater inflater = LayoutInflater.from(this);
    // The overlay holds a progress bar inflated from the shared baffle plate; the send button
    // shows it and the handlers hide it.
    View progressView = inflater.inflate(R.layout.baffle_plate, null);
    Helper.setProgressFor6((ProgressBar) progressView
        .findViewById(R.id.progressBar1));
    baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
    noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
    baffleLayout.addView(progressView);
    Helper.waitingOff(baffleLayout);
    RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
    RelativeLayout title_lay = (RelativeLayout) findViewById(R.id.back_lay);
    title_lay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v){
        goback();
      }
    });

    ImageView imageView = (ImageView) findViewById(R.id.back_list_img);
    TextView titleTv = (TextView) findViewById(R.id.tv_back);
    ImageView leavehistoryNone = (ImageView) findViewById(R.id.leavehistory_list_none_img);
    // The empty-list image is square at 2.5 title heights using integer math: titleH 101 gives
    // 505/2 = 252 pixels per side.
    Helper.setHeightAndWidth(leavehistoryNone, 5 * lp.titleH / 2, 5 * lp.titleH / 2);

    // The back label keeps its layout text unless the "back" extra is non-empty.
    if(!TextUtils.isEmpty(backStr)){
      titleTv.setText(backStr);
    }
    listView = (XListView) findViewById(R.id.listview);
    listView.setDividerHeight(0);
    // Only pull-to-refresh is enabled, which re-runs queryList; onLoadMore is therefore left
    // empty.
    listView.setPullLoadEnable(false);
    listView.setPullRefreshEnable(true);
    listView.setXListViewListener(new XListView.IXListViewListener() {
      @Override
      public void onRefresh(){
        queryList(id);
      }

      @Override
      public void onLoadMore(){

      }
    });
    titleLayout.getLayoutParams().height = lp.titleH;
    imageView.getLayoutParams().height = lp.title_backH;
    imageView.getLayoutParams().width = lp.title_backW;
    TextView title = (TextView) findViewById(R.id.tv_title);
    title.setText(titleStr);

    contentEdt = (EditText) findViewById(R.id.contentEdt);
    Button sendBtn = (Button) findViewById(R.id.sendBtn);
    sendBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v){
        // The text is trimmed, so input that is only whitespace is refused with a toast and no
        // request is made.
        String content = contentEdt.getText().toString().trim();
        if(TextUtils.isEmpty(content)){
          T.showLong(AttendanceChatListActivity.this, "请输入内容");
          return;
        }
        // On success the overlay stays up through the reload until chatHandler hides it; on
        // failure addHandler hides it.
        baffleLayout.setVisibility(View.VISIBLE);
        AttendanceChatAddTask attendanceChatAddTask = new AttendanceChatAddTask(
            AttendanceChatListActivity.this, addHandler, null);
        attendanceChatAddTask.exe(id, content);
      }
    });

  }

  private void queryList(String id){
    if(first){
      baffleLayout.setVisibility(View.VISIBLE);
      first = false;
    }
    AttendanceChatTask attendanceChatTask = new AttendanceChatTask(
        AttendanceChatListActivity.this, chatHandler, null);
    attendanceChatTask.exe(id);
  }

  /**
   * Each reply hides the overlay and stops the refresh spinner whatever the result; what 0 means
   * success, and any other value shows msg.obj as text.
   */
  private final Handler chatHandler = new Handler(new Handler.Callback() {

    @Override
    public boolean handleMessage(@NonNull Message msg){
      baffleLayout.setVisibility(View.GONE);
      listView.stopRefresh();
      if(msg.what == 0){
        Intent broadcast = new Intent("upload_todo_list_filter");
        broadcast.putExtra("id", id);
        broadcast.putExtra("function", 27);
        sendBroadcast(broadcast);
        ArrayList list = (ArrayList) msg.obj;
        // A null or empty result hides the list and shows the no-data view; otherwise a new
        // adapter replaces the old one on each load.
        if(list == null || list.size() == 0){
          listView.setVisibility(View.GONE);
          noDataLayout.setVisibility(View.VISIBLE);
        }else{
          listView.setVisibility(View.VISIBLE);
          noDataLayout.setVisibility(View.GONE);
          AttendanceChatAdapter adapter = new AttendanceChatAdapter(AttendanceChatListActivity.this, list);
          listView.setAdapter(adapter);
        }
      }else{
        T.showLong(AttendanceChatListActivity.this, msg.obj.toString());
      }
      return true;
    }
  });

  private final Handler addHandler = new Handler(new Handler.Callback() {

    @Override
    public boolean handleMessage(@NonNull Message msg){
      if(msg.what == 0){
        // The input is cleared only after a successful post, so text that failed to send stays for
        // a retry.
        contentEdt.setText("");
        queryList(id);
      }else{
        baffleLayout.setVisibility(View.GONE);
        T.showLong(AttendanceChatListActivity.this, msg.obj.toString());
      }
      return true;
    }
  });

  private void goback(){
    this.finish();
    this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
  }
}
