/*
 * Shows phone-number change requests in three swipeable tabs: pending, approved and rejected. Each
 * tab is a PhoneAuditFragment that learns its tab from a "type" argument of 0, 1 or 2. onCreate
 * reads the back-label extra, binds and sizes the views, then builds the pager and tab indicator.
 * It also wires the back button and registers a broadcast receiver. Broadcasts on
 * "upload_todo_list_filter" push changes into the pending fragment, flag the other two tabs for
 * reload and ask for a fresh pending-count badge. The receiver is unregistered in onDestroy.
 */
package com.cyvonia.cam.android.phonenumber.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phonenumber.fragment.PhoneAuditFragment;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PhoneAuditListActivity extends BaseWatcherFragmentActivity {
    
    public static final int REQUEST_CODE_AUDIT = 33;
    private static final String[] TITLE = new String[]{"待审批","已通过","已驳回"};
    
    public LinearLayout bottomLay,btnLay0,btnLay1,btnLay2,btnLay3;
    public TextView btnTv0,btnTv1,btnTv2,btnTv3;
    
    private RelativeLayout titeLay, backLay;
    private ImageView backImg;
    private TextView backTv, titleTv;
    private String backStr;
    private ViewPager pager;
    private TabPageIndicator indicator;
    private PhoneAuditFragment unAuditPhoneFragment, agressPhoneFragment, rejectPhoneFragment;
    
    /**
     * Holds the three tab fragments in page order. The pager adapter serves pages straight from
     * this list, so index 0 must stay the pending tab.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private LayoutProportion lp = null;
    
    // 接收审批通过界面记录，刷新待审批列表需要此receiver
    private UpdateReceiver receiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_audit);
        
        // Must be read before initView, which uses it as the back label.
        backStr = getIntent().getStringExtra("back");
        // initView has to run before initFragmenet, because initFragmenet sets the adapter on the
        // pager that initView looks up.
        initView();
        initFragmenet();
        initEvent();
        registerUploadBroad();
    }
    
    /**
     * 注册广播
     */
    private void registerUploadBroad() {
        String filter = "upload_todo_list_filter";
        IntentFilter intentFilter = new IntentFilter(filter);
        // Registers at most once, so a repeat call does not add a second registration; onDestroy
        // unregisters only when a receiver exists.
        if (receiver == null) {
            receiver = new UpdateReceiver();
            registerReceiver(receiver, intentFilter);
        }
    }
    
    private void initEvent(){
        backLay.setOnClickListener(new backListener());
    }
    
    private void initFragmenet() {
        unAuditPhoneFragment = findPagerFragment(0);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        // Only the pending tab gets is_request_badge set to true; the approved and rejected tabs
        // receive only their type.
        bundle.putBoolean("is_request_badge", true);
        unAuditPhoneFragment.setArguments(bundle);
        agressPhoneFragment = findPagerFragment(1);
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 1);
        agressPhoneFragment.setArguments(bundle1);
        rejectPhoneFragment = findPagerFragment(2);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 2);
        rejectPhoneFragment.setArguments(bundle2);
        
        
        fragments.add(unAuditPhoneFragment);
        fragments.add(agressPhoneFragment);
        fragments.add(rejectPhoneFragment);
        pager.setAdapter(new FragmentPagerAdapter(this.getSupportFragmentManager()) {
        	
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
        		// After the activity is recreated, the fragment manager may hand back an existing
        		// fragment rather than the one in the list. Pointing the field at the instance
        		// actually shown lets the broadcast receiver update the visible pending list.
        		Object item = super.instantiateItem(container, position);
        		if (position == 0) {
        			unAuditPhoneFragment = (PhoneAuditFragment) item;
        		}
        		return item;
        	}
        	
        	@Override
        	public void destroyItem(ViewGroup container, int position, Object object) {
        		super.destroyItem(container, position, object);
        	}
        	
        	@Override
        	public CharSequence getPageTitle(int position) {
        		// The modulo keeps the index inside the three titles; for example, position 4
        		// gives 4 % 3 = 1, the approved title.
        		return TITLE[position % TITLE.length];
        	}
        	
        	@Override
        	public void setPrimaryItem(ViewGroup container, int position, Object object) {
        		super.setPrimaryItem(container, position, object);
        	}
        });
        indicator = (TabPageIndicator) findViewById(R.id.phone_audit_indicator);
        indicator.setHasSubTitle(true);
        indicator.setViewPager(pager);
    }
    
    private PhoneAuditFragment findPagerFragment(int position) {
        // FragmentPagerAdapter tags each page it adds as android:switcher:<pager view
        // id>:<position>. After recreation this lookup finds the restored fragment for that page,
        // and a new fragment is made only when none exists.
        Fragment f = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.phone_audit_pager + ":" + position);
        return f instanceof PhoneAuditFragment ? (PhoneAuditFragment) f : new PhoneAuditFragment();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        if(receiver != null){
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
    
    public void refresh() {
        // Only sets isNeedRefreshList on the approved and rejected fragments instead of reloading
        // them now; the receiver calls this after entries are removed from the pending list.
        if (agressPhoneFragment != null) {
            agressPhoneFragment.isNeedRefreshList = true;
        }
        if (rejectPhoneFragment != null) {
            rejectPhoneFragment.isNeedRefreshList = true;
        }
    }
    
    private void initView() {
        lp = CAMApp.getInstance().getProportion();
        titeLay = (RelativeLayout) findViewById(R.id.phone_audit_title_layout);
        backLay = (RelativeLayout) findViewById(R.id.phone_audit_back_layout);
        bottomLay = (LinearLayout) findViewById(R.id.need_dealt_bottom_lay);
        btnLay0 = (LinearLayout) findViewById(R.id.need_dealt_bottom_btn0);
        btnLay1 = (LinearLayout) findViewById(R.id.need_dealt_bottom_btn1);
        btnLay2 = (LinearLayout) findViewById(R.id.need_dealt_bottom_btn2);
        btnLay3 = (LinearLayout) findViewById(R.id.need_dealt_bottom_btn3);
        btnTv0 = (TextView) findViewById(R.id.need_dealt_bottom_btntv0);
        btnTv1 = (TextView) findViewById(R.id.need_dealt_bottom_btntv1);
        btnTv2 = (TextView) findViewById(R.id.need_dealt_bottom_btntv2);
        btnTv3 = (TextView) findViewById(R.id.need_dealt_bottom_btntv3);
        backImg = (ImageView) findViewById(R.id.phone_audit_back_icon);
        backTv = (TextView) findViewById(R.id.phone_audit_back_text);
        indicator = (TabPageIndicator) findViewById(R.id.phone_audit_indicator);
        pager = (ViewPager) findViewById(R.id.phone_audit_pager);
        titleTv = (TextView) findViewById(R.id.phone_audit_title);
        
        if(!StringUtil.isEmpty(backStr)){
            backTv.setText(backStr);
        }else{
            backTv.setText("返回");
        }
        titleTv.setText("更换号码审批");
        
        // Title bar and back icon take their sizes from the app-wide LayoutProportion rather than
        // from the layout file.
        titeLay.getLayoutParams().height = lp.titleH;
        backImg.getLayoutParams().height = lp.title_backH;
        backImg.getLayoutParams().width = lp.title_backW;
        
        // The bottom bar is 90% of the standard bottom height; for example, a bottomH of 100 gives
        // (int)(100 * .9) = 90.
        bottomLay.getLayoutParams().height = (int)(lp.bottomH*.9);
    }
    
    /**
     * 返回
     */
    class backListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            whenback();
        }
    }
    
    private void whenback(){
            finish();
            // Called right after finish so the closing screen slides out to the right.
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning true consumes the back key, so the default handling does not also close the
    	// activity without the slide animation.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		whenback();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 更新未审批个数
     */
    public void setTabBadge(){
        if(indicator!= null){
            // Takes the pending count held by the app object and shows it on tab 0, the pending
            // tab.
            int count = CAMApp.getInstance().getPhoneAudit();
            indicator.setItemTodoCount(0, count);
        }
    }
    
    /**
     * 接收广播，刷新UI
     *
     */
    private class UpdateReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context arg0, Intent intent) {
            int function = intent.getIntExtra("function", -1);
            String id = intent.getStringExtra("id");
            ArrayList<String> removeIds = intent.getStringArrayListExtra("ids");
            
            // A non-empty single id means one pending entry changed, and it is handed to updata.
            if (!StringUtil.isEmpty(id)) {
                unAuditPhoneFragment.updata(id);
            }
            
            // A non-empty ids list removes those entries from the pending tab and flags the other
            // two tabs stale. The badge request below runs on every broadcast, even one carrying
            // neither extra.
            if (removeIds != null && removeIds.size() > 0) {
                unAuditPhoneFragment.removeByIds(removeIds);
                refresh();
            }
            // 更新待处理tab上个数
            unAuditPhoneFragment.requestBadge();
        }
        
    }
}
