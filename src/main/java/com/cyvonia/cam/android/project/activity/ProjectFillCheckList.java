/*
 * Shows the user's records in four status tabs of ProjectFillCheckFragment under a title bar whose
 * right button opens AddProjFillCheckActivity for a result. onCreate sizes the title bar and
 * builds the tabs before wiring the buttons, since initEvent needs the views found by
 * initNavigationBar. When the add screen returns RESULT_OK, the all and unaudited lists are
 * reloaded. Badge counts come from GetApplyRedCountTask and are refetched on each tab change.
 */
package com.cyvonia.cam.android.project.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.cyvonia.cam.android.project.view.ProjectFillCheckFragment;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ProjectFillCheckList extends BaseWatcherFragmentActivity {

  private CAMApp app;
  private LayoutProportion proportion;

  /**
   * Type arguments from initTitle: 0 all, 1 unaudited, 2 audited, 3 rejected. Only the first two
   * fields are rebound by the adapter.
   */
  private ProjectFillCheckFragment allProworkListFragment;
  private ProjectFillCheckFragment unAuditProworkListFragment;
  private ProjectFillCheckFragment auditedProworkListFragment;
  private ProjectFillCheckFragment rejectProworkListFragment;

  /**
   * Pager order: position 0 all, 1 unaudited, 2 rejected, 3 audited. TITLE and the badge positions
   * follow this order.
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
   * Labels in pager order, which here starts with the all list, unlike the approval screen.
   */
  private static final String[] TITLE = new String[] {"全部", "未审批", "已驳回", "已同意"};

  /**
   * Request code for the add screen; onActivityResult reloads lists only for this code.
   */
  private static final int ADD_FILL_CHECK = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    CheckHitUtil.initSystemBar(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.project_fill_check_list);

    // Optional back label; null or empty falls back to the default text in initTitle.
    backStr = getIntent().getStringExtra("back");
    app = (CAMApp) getApplication();
    proportion = app.getProportion();
    // initNavigationBar must run first because initTitle and initEvent use the views it finds.
    initNavigationBar();
    initTitle();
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

        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
      }
    });

    topRigthBtnLay.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(ProjectFillCheckList.this, AddProjFillCheckActivity.class);
        // Opened for a result so that a saved record can trigger a list reload in
        // onActivityResult.
        startActivityForResult(intent, ADD_FILL_CHECK);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
    backIcon = (ImageView) findViewById(R.id.proj_fill_check_back_icon);
    backText = (TextView) findViewById(R.id.proj_fill_check_back_text);
    topRigthImg = (ImageView) findViewById(R.id.proj_fill_check_back_icon);
    initproportion();
  }

  /**
   * 初始化尺寸大小
   */
  private void initproportion(){
    // Unlike the approval screen, no bottom bar is sized here, because this layout gets none
    // added.
    titleLay.getLayoutParams().height = proportion.titleH;
    backIcon.getLayoutParams().height = proportion.title_backH;
    backIcon.getLayoutParams().width = proportion.title_backW;
  }

  /**
   * 初始化tab
   */
  private void initTitle() {
    // The add button is shown on this screen.
    topRigthBtnLay.setVisibility(View.VISIBLE);
    topRigthImg.setVisibility(View.VISIBLE);

    if(!StringUtil.isEmpty(backStr)){
      backText.setText(backStr);
    }else{
      backText.setText("返回");
    }

    title.setText("项目补签/加班");

    ViewPager pager = (ViewPager) findViewById(R.id.proj_fill_check_pager);
    allProworkListFragment = new ProjectFillCheckFragment();
    Bundle b = new Bundle();
    b.putInt("type", 0);
    allProworkListFragment.setArguments(b);
    unAuditProworkListFragment = new ProjectFillCheckFragment();
    Bundle b1 = new Bundle();
    b1.putInt("type", 1);
    unAuditProworkListFragment.setArguments(b1);
    auditedProworkListFragment = new ProjectFillCheckFragment();
    Bundle b2 = new Bundle();
    b2.putInt("type", 2);
    auditedProworkListFragment.setArguments(b2);
    rejectProworkListFragment = new ProjectFillCheckFragment();
    Bundle b3 = new Bundle();
    b3.putInt("type", 3);
    rejectProworkListFragment.setArguments(b3);

    // Added in pager order, which differs from type order; the badge positions in showBadgeHandler
    // depend on it.
    fragments.add(allProworkListFragment);
    fragments.add(unAuditProworkListFragment);
    fragments.add(rejectProworkListFragment);
    fragments.add(auditedProworkListFragment);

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
        // super may return an instance the FragmentManager already holds. Only positions 0 and 1
        // are rebound, and those are the two fields onActivityResult refreshes; the rejected and
        // audited fields keep the instances built above.
        Object item = super.instantiateItem(container, position);
        if (position == 0) {
          allProworkListFragment = (ProjectFillCheckFragment) item;
        } else if (position == 1) {
          unAuditProworkListFragment = (ProjectFillCheckFragment) item;
        }
        return item;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
      }

      @Override
      public CharSequence getPageTitle(int position) {
        // The modulo keeps any position inside the four labels.
        return TITLE[position % TITLE.length];
      }

      @Override
      public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
      }
    });

    indicator = (TabPageIndicator) findViewById(R.id.proj_fill_check_indicator);
    indicator.setHasSubTitle(true);
    indicator.setViewPager(pager);
    indicator.setOnPageChangeListener(new FillCheckPagerListener());

    // First badge fetch; later ones follow each tab change.
    requestExtworkBadge();
  }

  public void requestExtworkBadge() {
    // Passes 8 to the task, where the approval screen passes 9; the result is delivered to
    // showBadgeHandler.
    new GetApplyRedCountTask(this, showBadgeHandler, null).exe(8);
  }

  /**
   * 获取角标数
   */
  private Handler showBadgeHandler = new Handler(){

    @Override
    public void handleMessage(Message msg) {

      super.handleMessage(msg);
      // Only what == 0 is handled. Counts go to tabs 1 to 3 (unaudited, rejected, agreed), so tab
      // 0, the all list, never gets a badge. A missing key reads as 0.
      if(msg.what == 0){
        if (indicator == null) {
          return;
        }
        Bundle b = msg.getData();
        indicator.setItemTodoCount(1, b.getInt("unaudit"));
        indicator.setItemTodoCount(2, b.getInt("reject"));
        indicator.setItemTodoCount(3, b.getInt("agree"));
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
      // A tab change here only clears that tab's badge and refetches counts. No list is reloaded,
      // unlike the approval screen.
      clearTodoBadge(arg0);
      requestExtworkBadge();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // super runs first. Only RESULT_OK with ADD_FILL_CHECK reloads the all and unaudited lists,
    // and badges are not refetched here.
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    switch(requestCode){
    case ADD_FILL_CHECK:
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
  }
}
