/*
 * Hosts a three-tab approval list (pending, approved, all). Each tab is an
 * AuditPatchCheckFragment, told apart by a "type" argument of 0, 1 or 2. When started with an "id"
 * extra, the activity first opens PatcheckAuditFormActivity for that record, and uses the "from"
 * value it returns to retitle the screen. When a result arrives under REQUEST_CODE_AUDIT, it hides
 * the bottom action bar, clears the pending-tab selection and refreshes the pending badge. It then
 * removes the handled ids from the pending tab, rewrites their state in the all tab and flags the
 * approved tab to reload. The back key and the back button both leave through whenback.
 */
package com.cyvonia.cam.android.patchcheck.activity;

import android.app.Activity;
import android.content.Intent;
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

import com.cyvonia.cam.android.patchcheck.common.PatcheckUtil;
import com.cyvonia.cam.android.patchcheck.fragment.AuditPatchCheckFragment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AuditListActivity;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PatcheckAuditListActivity extends BaseWatcherFragmentActivity {

    /**
     * Audit list category: read from the "filter" extra (default 0), then replaced by the "from"
     * value the push form returns, and passed to PatcheckUtil.getAuditListTitleStr for the title.
     */
    private int filter;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private LayoutProportion lp = null;
    private TabPageIndicator indicator;
    /**
     * The pending and all references are reassigned in instantiateItem, so they point at the
     * fragments the pager actually shows rather than only the ones built in initBody; the approved
     * reference is never reassigned.
     */
    private AuditPatchCheckFragment unAuditPatchCheckFragment;
    private AuditPatchCheckFragment auditedPatchCheckFragment;
    private AuditPatchCheckFragment allPatchCheckFragment;
    /**
     * Tab labels, indexed by pager position 0, 1 and 2 in the same order the fragments are added.
     */
    private static final String[] TITLE = new String[] {"待审批", "已审批",
            "全部"};
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * onCreate overwrites this with the "back" extra, which may be null; initNavigationBar then
     * falls back to a default label.
     */
    private String backStr="审批";

    /**
     * Bottom action bar and its four buttons, looked up in initNavigationBar; the bar is hidden on
     * every tab change and on every audit result.
     */
    public  LinearLayout bottomLay;
    public  TextView    cancelTv;
    public  TextView    allTv;
    public  TextView    rejectTv;
    public  TextView    agreeTv;
    /**
     * Results under this code carry "id" or "ids" together with "state", "option", "result" and
     * "ccs", and are applied to the tab fragments in onActivityResult.
     */
    public final static int REQUEST_CODE_AUDIT = 9797;
    private final int REQUEST_CODE_PUSH=1;//来自推送
    /**
     * When true, whenback opens AuditListActivity before finishing, so leaving does not drop the
     * user out of the audit screens.
     */
    private boolean isFromPush=false;
    private String pushId=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        filter = intent.getIntExtra("filter", 0);
        pushId=intent.getStringExtra("id");
        backStr= intent.getStringExtra("back");
        // The form is launched before setContentView, but its result only arrives later through
        // onActivityResult, by which time the title view exists.
        if (!StringUtil.isEmpty( pushId ))
        {
            Intent it=new Intent();
            it.setClass( this, PatcheckAuditFormActivity.class );
            it.putExtra( "id", pushId );

            startActivityForResult( it, REQUEST_CODE_PUSH );
        }
        setContentView(R.layout.activity_audit_businesslist);
        initNavigationBar();
        initBody();
        listener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PUSH:
                    if (data != null) {
                        // If the form omits "from", the filter becomes -1 and the title is chosen
                        // for that value.
                        filter = data.getIntExtra( "from", -1 );

                        if ( title != null )
                        {
                            title.setText( PatcheckUtil.getAuditListTitleStr( filter ) );
                        }
                    }
                    break;
                case REQUEST_CODE_AUDIT:
                    bottomLay.setVisibility(View.GONE);

                    if (unAuditPatchCheckFragment != null) {
                        unAuditPatchCheckFragment.clearSelect();
                    }
                    if (data != null) {
                        String aid = data.getStringExtra( "id" );
                        // A missing "state" defaults to 1; the same state, option, result and cc
                        // list are applied to every id in this result.
                        int aState = data.getIntExtra( "state", 1 );
                        String aOption = data.getStringExtra( "option" );
                        String aResult = data.getStringExtra( "result" );
                        ArrayList<String> aCCS = data.getStringArrayListExtra( "ccs" );

                        // The badge count is read from CAMApp, not worked out from the lists here,
                        // so it reflects whatever that global holds at this moment.
                        setTabBadge();
                        
                        // Single-record path: the record leaves the pending tab, is updated in
                        // place in the all tab, and the approved tab is marked to reload on its
                        // next showing instead of being patched.
                        if (!StringUtil.isEmpty( aid )) {
                            if (unAuditPatchCheckFragment != null) {
                                unAuditPatchCheckFragment.removeById( aid );
                            }
                            if (allPatchCheckFragment != null) {
                                allPatchCheckFragment.updateAuditState( aid,
                                        aState, aOption, aResult, aCCS );
                            }
                            if (auditedPatchCheckFragment != null) {
                                auditedPatchCheckFragment.isNeedRefreshList = true;
                            }
                        }
                        // Batch path: a result may carry an "ids" list as well as, or instead of,
                        // "id", and both are processed; empty entries are skipped.
                        ArrayList<String> aids = data.getStringArrayListExtra( "ids" );
                        if (aids != null) {
                            for (int i = 0; i < aids.size(); i++) {
                                String s = aids.get( i );
                                if (!StringUtil.isEmpty( s )) {
                                    if (unAuditPatchCheckFragment != null) {
                                        unAuditPatchCheckFragment.removeById( s );
                                    }
                                    if (allPatchCheckFragment != null) {
                                        allPatchCheckFragment.updateAuditState(
                                                s, aState, aOption, aResult, aCCS );
                                    }
                                }
                            }
                            if ( auditedPatchCheckFragment != null )
                            {
                                auditedPatchCheckFragment.isNeedRefreshList = true;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void listener() {
        backLayout.setOnClickListener(
                v -> whenback()
                );
    }

    private void initBody() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.managerlist_audit_pager);
        unAuditPatchCheckFragment = new AuditPatchCheckFragment();

        Bundle unAuditBundle = new Bundle();
        // Only the pending tab is asked to request the badge count.
        unAuditBundle.putInt("type", 0);
        unAuditBundle.putBoolean("is_request_badge", true);
        unAuditPatchCheckFragment.setArguments(unAuditBundle);

        auditedPatchCheckFragment = new AuditPatchCheckFragment();

        Bundle auditedBundle = new Bundle();
        auditedBundle.putInt("type", 1);
        auditedPatchCheckFragment.setArguments(auditedBundle);
        allPatchCheckFragment = new AuditPatchCheckFragment();

        Bundle allBundle = new Bundle();
        allBundle.putInt("type", 2);
        allPatchCheckFragment.setArguments(allBundle);

        fragments.add(unAuditPatchCheckFragment);
        fragments.add(auditedPatchCheckFragment);
        fragments.add(allPatchCheckFragment);

        // getItem hands back the prebuilt instances from the fragments list, so the tab count
        // always equals that list's size (3).
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super.instantiateItem may return a fragment the manager already holds, for
                // example after re-creation, rather than the list entry, so the field is pointed
                // at whatever is actually attached.
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    unAuditPatchCheckFragment = (AuditPatchCheckFragment) item;
                } else if (position == 2) {
                    allPatchCheckFragment = (AuditPatchCheckFragment) item;
                }
                return item;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The modulo keeps the index inside TITLE even if the adapter reports more pages
                // than there are labels.
                return TITLE[position % TITLE.length];
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position,
                                       Object object) {
                super.setPrimaryItem(container, position, object);
            }
        });

        indicator = (TabPageIndicator) findViewById(R.id.managerlist_audit_indicator);
        indicator.setHasSubTitle(true);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                if (bottomLay != null) {
                    bottomLay.setVisibility(View.GONE);
                }

                if (unAuditPatchCheckFragment != null) {
                    unAuditPatchCheckFragment.clearSelect();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    private void initNavigationBar() {
        lp = CAMApp.getInstance().getProportion();

        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);

        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);

        title.setText("考勤修正审批");
        if (!StringUtil.isEmpty(backStr)) {
            backText.setText(backStr);
        } else {
            backText.setText("返回");
        }

        // Navigation bar sizes come from the app-wide LayoutProportion rather than from the layout
        // XML.
        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;

        bottomLay = findViewById(R.id.bottomLay);
        cancelTv = findViewById(R.id.cancelTv);
        allTv = findViewById(R.id.allTv);
        rejectTv = findViewById(R.id.rejectTv);
        agreeTv = findViewById(R.id.agreeTv);
        // The bottom bar gets 90% of lp.bottomH, truncated by the int cast; for example, 101 gives
        // 90.
        bottomLay.getLayoutParams().height = (int) (lp.bottomH * 0.9);
    }

    /**
     * Shared exit path for the back button and the hardware back key.
     */
    private void whenback() {
        if( isFromPush){
            startActivity( new Intent( this, AuditListActivity.class ) );
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the default back handling never runs and
        // whenback alone decides how the screen closes.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            whenback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tab 0 (pending) is the only tab that shows a to-do count.
     */
    public void setTabBadge() {
        if (indicator != null) {
            indicator.setItemTodoCount(0, CAMApp.getInstance().getPatchcheckApproval());
        }
    }

}
