/*
 * Hosts the approval screen: a title bar, four status tabs of ProjectFillCheckAuditFragment and a
 * bottom bar of batch actions (select all, agree, reject, cancel). onCreate builds the views in a
 * fixed order because later steps use views and sizes found by earlier ones. The pager adapter
 * keeps the four fragment fields pointing at the attached instances and records the shown tab in
 * index. The bottom buttons, the page listener, swichHandler, the broadcast receiver and
 * onActivityResult all act through those fields. Tab badge counts come from GetApplyRedCountTask
 * and are applied in showBadgeHandler.
 */
package com.cyvonia.cam.android.project.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.remind.GetApplyRedCountTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.view.ProjectFillCheckAuditFragment;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ProjectFillCheckAuditList extends BaseWatcherFragmentActivity {

  private CAMApp app;
  private LayoutProportion proportion;
  public RequestURL res;

  /**
   * One fragment per status. initTitle gives each a type argument: 0 for all, 1 for unaudited, 2
   * for audited and 3 for rejected. instantiateItem may later replace them with the instances the
   * FragmentManager holds.
   */
  private ProjectFillCheckAuditFragment allProworkListFragment;
  private ProjectFillCheckAuditFragment unAuditProworkListFragment;
  private ProjectFillCheckAuditFragment auditedProworkListFragment;
  private ProjectFillCheckAuditFragment rejectProworkListFragment;

  /**
   * Holds the fragments in pager order, not type order: position 0 unaudited, 1 rejected, 2
   * audited, 3 all. TITLE, the badge positions and every index check depend on this order.
   */
  private List<Fragment> fragments = new ArrayList<Fragment>();

  private RelativeLayout titleLay = null;
  public RelativeLayout topRigthBtnLay = null;
  public TextView title = null;
  public RelativeLayout body = null;
  public RelativeLayout backLayout = null;
  public ImageView backIcon = null;
  public ImageView topRigthImg = null;
  public TextView backText = null;

  private TabPageIndicator indicator;

  private String backStr;
  /**
   * Labels indexed by pager position, so they must stay in the same order as the fragments list.
   */
  private static final String[] TITLE = new String[] {"未审批", "已驳回", "已同意", "全部"};

  public RelativeLayout bottomLay;
  public Button selectall_btn;
  public Button pass_btn;
  public Button reject_btn;
  public Button cancel_btn;
  private LinearLayout bottomBar_layout;

  /**
   * 补签新建和审核刷新
   */
  public static final int FILL_AUDIT_AGRESS = 101;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    CheckHitUtil.initSystemBar(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.project_fill_check_list);

    // Optional label for the back button; null or empty falls back to the default text in
    // initTitle.
    backStr = getIntent().getStringExtra("back");
    app = (CAMApp) getApplication();
    proportion = app.getProportion();
    res = app.getRequestUrl();
    // Order matters. initNavigationBar finds bottomLay and reads proportion, initTitle uses the
    // title views, initBottom adds into bottomLay, and initEvent needs the buttons that initBottom
    // creates. Reordering these calls would dereference null views.
    initNavigationBar();
    initTitle();
    initBottom();
    initEvent();
  }

  /**
   * 初始化事件
   */
  private void initEvent(){

    backLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();

        // overridePendingTransition has to follow finish directly for the slide-out to apply.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
      }
    });

    topRigthBtnLay.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Started without a request code, so nothing from this launch reaches onActivityResult.
        Intent intent = new Intent();
        intent.setClass(ProjectFillCheckAuditList.this, AddProjFillCheckActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
      }
    });

    selectall_btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The batch buttons act only on the unaudited tab (index 0) and the all tab (index 3). On
        // the rejected and agreed tabs they do nothing. index is kept current by setPrimaryItem.
        if( (index == 0) && (unAuditProworkListFragment!= null)){
          unAuditProworkListFragment.selectAll();
        }
        if( (index == 3) && (allProworkListFragment != null)){
          allProworkListFragment.selectAll();
        }
      }
    });

    pass_btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if( (index == 0) && (unAuditProworkListFragment!= null)){
          unAuditProworkListFragment.pass();
        }
        if( (index == 3) && (allProworkListFragment != null)){
          allProworkListFragment.pass();
        }
      }
    });

    reject_btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if( (index == 0) && (unAuditProworkListFragment!= null)){
          unAuditProworkListFragment.reject();
        }
        if( (index == 3) && (allProworkListFragment != null)){
          allProworkListFragment.reject();
        }
      }
    });

    cancel_btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if( (index == 0) && (unAuditProworkListFragment!= null)){
          unAuditProworkListFragment.cancel();
        }
        if( (index == 3) && (allProworkListFragment != null)){
          allProworkListFragment.cancel();
        }
      }
    });
  }

  /**
   * 初始化标题栏
   */
  private void initNavigationBar(){
    titleLay = (RelativeLayout) findViewById(R.id.proj_fill_check_title_layout);
    title = (TextView) findViewById(R.id.proj_fill_check_title);
    backLayout = (RelativeLayout) findViewById(R.id.proj_fill_check_back_layout);
    topRigthBtnLay = (RelativeLayout) findViewById(R.id.proj_fill_check_right_layout);
    bottomLay = (RelativeLayout) findViewById(R.id.fill_check_bottombar);
    backIcon = (ImageView) findViewById(R.id.proj_fill_check_back_icon);
    backText = (TextView) findViewById(R.id.proj_fill_check_back_text);
    topRigthImg = (ImageView) findViewById(R.id.proj_fill_check_back_icon);
    initproportion();
  }

  /**
   * 初始化尺寸大小
   */
  private void initproportion(){
    // Sizes come from the app-wide LayoutProportion. bottomH is reused in initBottom for the
    // inflated bar's height.
    titleLay.getLayoutParams().height = proportion.titleH;
    backIcon.getLayoutParams().height = proportion.title_backH;
    backIcon.getLayoutParams().width = proportion.title_backW;
    bottomLay.getLayoutParams().height = proportion.bottomH;
  }

  /**
   * 初始化tab
   */
  private void initTitle() {
    // The add button is hidden on this screen.
    topRigthBtnLay.setVisibility(View.GONE);
    topRigthImg.setVisibility(View.VISIBLE);

    if(!StringUtil.isEmpty(backStr)){
      backText.setText(backStr);
    }else{
      backText.setText("返回");
    }

    title.setText("项目补签审批");

    ViewPager pager = (ViewPager) findViewById(R.id.proj_fill_check_pager);
    // Each fragment learns which list to show only from its type argument.
    allProworkListFragment = new ProjectFillCheckAuditFragment();
    Bundle b = new Bundle();
    b.putInt("type", 0);
    allProworkListFragment.setArguments(b);
    unAuditProworkListFragment = new ProjectFillCheckAuditFragment();
    Bundle b1 = new Bundle();
    b1.putInt("type", 1);
    unAuditProworkListFragment.setArguments(b1);
    auditedProworkListFragment = new ProjectFillCheckAuditFragment();
    Bundle b2 = new Bundle();
    b2.putInt("type", 2);
    auditedProworkListFragment.setArguments(b2);
    rejectProworkListFragment = new ProjectFillCheckAuditFragment();
    Bundle b3 = new Bundle();
    b3.putInt("type", 3);
    rejectProworkListFragment.setArguments(b3);

    fragments.add(unAuditProworkListFragment);
    fragments.add(rejectProworkListFragment);
    fragments.add(auditedProworkListFragment);
    fragments.add(allProworkListFragment);

    pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
      @Override
      public int getCount() {
        return fragments.size();
      }

      @Override
      public Fragment getItem(int position) {
        return fragments.get(position);
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment the FragmentManager already holds for this position when
        // there is one, for example after the activity is recreated, and that can differ from the
        // one built above. Reassigning the field keeps later refresh, pass, reject and cancel
        // calls aimed at the fragment actually shown.
        Object item = super.instantiateItem(container, position);
        if (position == 0) {
          unAuditProworkListFragment = (ProjectFillCheckAuditFragment) item;
        } else if (position == 1) {
          rejectProworkListFragment = (ProjectFillCheckAuditFragment) item;
        } else if (position == 2) {
          auditedProworkListFragment = (ProjectFillCheckAuditFragment) item;
        } else if (position == 3) {
          allProworkListFragment = (ProjectFillCheckAuditFragment) item;
        }
        return item;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
      }

      @Override
      public CharSequence getPageTitle(int position) {
        // The modulo keeps any position inside the four labels; position 2 maps to the third
        // label.
        return TITLE[position % TITLE.length];
      }

      @Override
      public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Records the tab now shown; the batch buttons and swichHandler read index.
        index = position;
        super.setPrimaryItem(container, position, object);
      }
    });

    indicator = (TabPageIndicator) findViewById(R.id.proj_fill_check_indicator);
    indicator.setHasSubTitle(true);
    indicator.setViewPager(pager);
    indicator.setOnPageChangeListener(new FillCheckPagerListener());

    // First badge fetch. Later fetches follow page changes, broadcasts and results.
    requestExtworkBadge();
  }

  /**初始化底层控件**/
  private void initBottom(){
    // Inflated without a parent, then added to bottomLay with an explicit full-width, bottomH-high
    // layout.
    bottomBar_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bottombar_projectaudit, null);
    bottomBar_layout.setId(R.layout.bottom_btn_view);
    pass_btn = (Button)bottomBar_layout.findViewById(R.id.projectnewaudit_pass);
    reject_btn = (Button)bottomBar_layout.findViewById(R.id.projectnewaudit_reject);
    selectall_btn = (Button)bottomBar_layout.findViewById(R.id.projectnewaudit_selectall);
    cancel_btn = (Button)bottomBar_layout.findViewById(R.id.projectnewaudit_cancel);

    pass_btn.setText("同意");
    reject_btn.setText("驳回");

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, proportion.bottomH);
    bottomLay.addView(bottomBar_layout, params);
  }

  /**
   * index is the tab shown now. preIndex is the last tab swichHandler acted on. Both start at 0,
   * which matches the first tab.
   */
  private int index;
  private int preIndex;
  /**
   * 切换页签后，对离开的页面调用cancel
   */
  private Handler swichHandler = new Handler(){

    @Override
    public void handleMessage(Message msg) {

      // On a real tab change, the tab being left is cancelled if it is one of the two batch-action
      // tabs, and then the new tab is recorded. Example: moving from tab 0 to tab 2 calls cancel
      // on the unaudited fragment and sets preIndex to 2. Moving back from 2 to 0 cancels nothing
      // and sets preIndex to 0.
      if(preIndex != index){
        if( (preIndex == 0) && (unAuditProworkListFragment != null)){
          unAuditProworkListFragment.cancel();
        }
        if( (preIndex == 3) && (allProworkListFragment != null)){
          allProworkListFragment.cancel();
        }
        preIndex = index;
      }

      super.handleMessage(msg);
    }
  };

  @Override
  protected void onResume() {
    // Registered once and kept until onDestroy, so broadcasts still arrive while the screen is
    // paused.
    if (receiver == null) {
      IntentFilter filter = new IntentFilter("project_fill_check_audit_filter");
      receiver = new RejectReceiver();
      registerReceiver(receiver, filter);
    }
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    // Unregisters only when onResume has registered the receiver.
    if(receiver != null)
      unregisterReceiver(receiver);
    super.onDestroy();
  }

  public void requestExtworkBadge() {
    // Passes 9 to the task; its result is delivered to showBadgeHandler.
    new GetApplyRedCountTask(this, showBadgeHandler, null).exe(9);
  }

  /**
   * 获取角标数
   */
  private Handler showBadgeHandler = new Handler(){

    @Override
    public void handleMessage(Message msg) {

      super.handleMessage(msg);
      // Only what == 0 is handled. Counts go to tabs 0 to 2 in pager order (unaudited, rejected,
      // agreed), so the all tab never gets a badge. A missing key reads as 0.
      if(msg.what == 0){
        if (indicator == null) {
          return;
        }
        Bundle b = msg.getData();
        indicator.setItemTodoCount(0, b.getInt("unaudit"));
        indicator.setItemTodoCount(1, b.getInt("reject"));
        indicator.setItemTodoCount(2, b.getInt("agree"));
      }
    }
  };

  /**
   * Zeroes one tab's badge immediately; the fetch that follows may set it again.
   */
  private void clearTodoBadge(int index) {
    if (indicator == null) {
      return;
    }
    indicator.setItemTodoCount(index, 0);
  }

  private class FillCheckPagerListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    // Queued rather than run inline, so the cancel of the tab being left is handled on a later
    // pass of the main looper.
    swichHandler.sendEmptyMessage(0);
      // Clears the chosen tab's badge, refetches all counts and reloads only the newly selected
      // list. A field that is still null is skipped.
      clearTodoBadge(arg0);
      requestExtworkBadge();
      switch (arg0) {
      case 0:
        if(unAuditProworkListFragment!= null){
          unAuditProworkListFragment.refresh();
        }
        break;
      case 1:
        if(rejectProworkListFragment!= null){
          rejectProworkListFragment.refresh();
        }
        break;
      case 2:
        if(auditedProworkListFragment!= null){
          auditedProworkListFragment.refresh();
        }
        break;
      case 3:
        if(allProworkListFragment!= null){
          allProworkListFragment.refresh();
        }
        break;
      }

    }
  }


  private RejectReceiver receiver;

  private class RejectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Any broadcast on project_fill_check_audit_filter reloads the badges and the unaudited and
      // all lists, the two tabs with batch actions. It then hides the bottom bar. The intent's
      // contents are not read.
      requestExtworkBadge();
      if(allProworkListFragment != null){
        allProworkListFragment.refresh();
      }
      if(unAuditProworkListFragment != null){
        unAuditProworkListFragment.refresh();
      }
      bottomLay.setVisibility(View.GONE);
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only RESULT_OK results are handled; others return before the super call.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    switch (requestCode) {
    case FILL_AUDIT_AGRESS:
        // Same reload as the broadcast receiver, except that the bottom bar keeps its visibility.
        requestExtworkBadge();
        if(allProworkListFragment != null){
          allProworkListFragment.refresh();
        }
        if(unAuditProworkListFragment != null){
          unAuditProworkListFragment.refresh();
        }
      break;
    default:
      break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
}
