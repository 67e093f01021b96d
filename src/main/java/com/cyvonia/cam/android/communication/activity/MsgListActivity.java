/*
 * Shows message notifications as one tab per message type. On create it reads the optional back
 * text and the supervise or to-do id extras, and builds the title bar. It then asks MsgTypeTask
 * for the types. Through typeHandler it builds a ViewPager with a TabPageIndicator whose pages are
 * SystemMsgFragment instances, held in the shared fragments and title lists. When either id extra
 * is present, the type query is narrowed to that id and the settings and read-all buttons are
 * hidden. A receiver registered in onCreate and removed in onDestroy forwards "broadcast_actions"
 * intents to each page.
 */
package com.cyvonia.cam.android.communication.activity;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.communication.adapter.MsgAdapter;
import com.cyvonia.cam.android.communication.bean.MsgType;
import com.cyvonia.cam.android.communication.bean.Msgbean;
import com.cyvonia.cam.android.communication.task.AllReadTask;
import com.cyvonia.cam.android.communication.task.MsgTypeTask;
import com.cyvonia.cam.android.communication.view.SystemMsgFragment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MsgListActivity extends BaseWatcherFragmentActivity {
    // 返回按扭所在的layout
    private RelativeLayout backLay;
    // 返回按钮
    private ImageView backImg;
    // 返回的文字
    private TextView backTv;
    private CAMApp app;
    private RequestURL res;
    // 消息设置 全部已读
    private ImageView settingImg, readAllImg;
    private TextView titleTv;
    private RelativeLayout titeLay;
    private LayoutProportion lp;
    private XListView listView;
    private ArrayList<Msgbean> list;
    private MsgAdapter adapter;
    private int limit = 20;
    private int offset = 0;
    private boolean hasmore = false;// 在加载的时候 判断是否还有更多的数据
    private boolean refresh = true;
    private boolean loadmore = false;

    private RelativeLayout rigthLay, readAlllay;
    private RelativeLayout bodyLay, noneLay;
    private ImageView noneImg;
    private LayoutInflater inflater;

    /** 遮罩图层 */
    private RelativeLayout baffleLayout;

    /**
     * Pager adapter backed by the fragments and title lists below; it has no pages of its own.
     */
    private SystemmsgFragmentAdapter fragmentPagerAdapter;
    /**
     * Pages in tab order, filled by setPage; the adapter writes back the instances the
     * FragmentManager actually attaches, so the handlers and the receiver reach the attached
     * pages.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Tab titles kept parallel to fragments: title i names page i.
     */
    private ArrayList<String> title = new ArrayList<String>();
    private ViewPager pager;
    // 类型索引线
    private TabPageIndicator indicator;
    private String backStr;
    // 专管过跳过来的
    public String superviseId;
    // 待办跳转的
    public String urgeTodoId;
    /**
     * Created lazily by getReceiver, so it stays null until registerActionbtnReceiver runs.
     */
    private ActionbtnReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(MsgListActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg_list);
        app = (CAMApp) getApplication();
        res = app.getRequestUrl();
        lp = app.getProportion();
        Intent intent = getIntent();
        backStr = intent.getStringExtra("back");
        inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both ids are read before initView, which hides the settings and read-all buttons when
        // either one is non-empty.
        superviseId = getIntent().getStringExtra("superviseid");
        urgeTodoId = getIntent().getStringExtra("urgetodoid");

        // Order matters: initView needs backStr and the two ids read above and creates
        // baffleLayout, which queryType shows; the adapter must exist before queryType because
        // typeHandler's initPager attaches it to the pager.
        initView();
        initParams();
        initEvent();
        initFragmentAdapter();
        queryType();
        registerActionbtnReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterActionbtnReceiver();
    }

    private void initView() {
        titeLay = (RelativeLayout) this
                .findViewById(R.id.systemmsg_list_title_layout);
        backLay = (RelativeLayout) this
                .findViewById(R.id.systemmsg_list_back_layout);
        backImg = (ImageView) this.findViewById(R.id.systemmsg_list_back_icon);
        // 消息设置
        settingImg = (ImageView) this.findViewById(R.id.msg_stting_img);
        readAllImg = (ImageView) this.findViewById(R.id.read_all_img);
        backTv = (TextView) this.findViewById(R.id.systemmsg_list_back_text);
        titleTv = (TextView) this.findViewById(R.id.systemmsg_list_title);
        bodyLay = (RelativeLayout) this.findViewById(R.id.systemmsg_list_body);
        noneLay = (RelativeLayout) this
                .findViewById(R.id.systemmsg_list_none_layout);
        rigthLay = (RelativeLayout) this
                .findViewById(R.id.systemmsg_list_title_rigth);
        // 全部已读
        readAlllay = (RelativeLayout) this.findViewById(R.id.read_all_lay);
        noneImg = (ImageView) this.findViewById(R.id.none_img);
        // The empty-state image is a square of 2.5 title heights, e.g. titleH 96 gives 96*5/2 =
        // 240 by 240 in integer math.
        Helper.setHeightAndWidth(noneImg, lp.titleH * 5 / 2, lp.titleH * 5 / 2);

        // The loading mask is inflated without a parent and added to bodyLay hidden; queryType
        // shows it, and the failure and empty-list paths hide it again.
        baffleLayout = (RelativeLayout) inflater.inflate(
                R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) baffleLayout
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        bodyLay.addView(baffleLayout);
        baffleLayout.setVisibility(View.GONE);

        // Falls back to the default back label when no "back" extra was passed.
        if (!StringUtil.isEmpty(backStr)) {
            backTv.setText(backStr);
        } else {
            backTv.setText("返回");
        }

        titleTv.setText("消息通知");
        if (!StringUtil.isEmpty(superviseId) || !StringUtil.isEmpty(urgeTodoId)) {
            rigthLay.setVisibility(View.GONE);
            readAlllay.setVisibility(View.GONE);
        }
    }

    private void initParams() {
        // Sizes the title bar and back icon from the app's LayoutProportion so they scale with the
        // screen.
        titeLay.getLayoutParams().height = lp.titleH;
        backImg.getLayoutParams().height = lp.title_backH;
        backImg.getLayoutParams().width = lp.title_backW;

        settingImg.getLayoutParams().height = lp.title_backH;
        // The settings icon keeps a 40:38 width-to-height ratio, e.g. title_backH 38 gives width
        // 40; the read-all icon below is square.
        settingImg.getLayoutParams().width = lp.title_backH * 40 / 38;

        readAllImg.getLayoutParams().height = lp.title_backH;
        readAllImg.getLayoutParams().width = lp.title_backH;
    }

    private void initEvent() {
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgListActivity.this.finish();
                // Applied after finish so the slide-right animation plays for this screen's exit.
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        // 进入 消息设置
        rigthLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MsgListActivity.this, MsgSettingActivity.class);
                // Opens the settings screen with the opposite slide direction from the back
                // button.
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // 全部已读
        readAlllay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply arrives on allReadHandler: 0 marks every page read, and 101 shows the
                // returned text.
                new AllReadTask(MsgListActivity.this, allReadHandler, null)
                        .req(1);
            }
        });
    }

    private void initFragmentAdapter() {
        // Builds a fresh adapter over the shared lists; it shows nothing until setPage fills them.
        fragmentPagerAdapter = null;
        fragmentPagerAdapter = new SystemmsgFragmentAdapter(
                getSupportFragmentManager());
    }

    private void queryType() {
        baffleLayout.setVisibility(View.VISIBLE);
        MsgTypeTask msgTypeTask = new MsgTypeTask(MsgListActivity.this,
                typeHandler, null);
        // A supervise id takes precedence over a to-do id and is queried with 0, the to-do id with
        // 1; with neither, all types are queried.
        if (!StringUtil.isEmpty(this.superviseId)) {
            msgTypeTask.query(0, this.superviseId);
        } else if (!StringUtil.isEmpty(this.urgeTodoId)) {
            msgTypeTask.query(1, this.urgeTodoId);
        } else {
            msgTypeTask.query();
        }
    }

    private void initPager(ArrayList<MsgType> typeList) {
        // Only a non-empty list builds the tabs; a null or empty list shows the empty-state layout
        // and hides the mask instead.
        if (typeList != null && typeList.size() > 0) {
            RelativeLayout tabLay = (RelativeLayout) inflater.inflate(
                    R.layout.tab_and_pager, null);
            bodyLay.addView(tabLay);
            pager = (ViewPager) tabLay.findViewById(R.id.need_dealt_pager);
            // setPage must fill fragments and title before the adapter is set, because getCount
            // and getPageTitle read those lists.
            this.setPage(typeList);
            indicator = (TabPageIndicator) tabLay
                    .findViewById(R.id.need_dealt_indicator);
            pager.setAdapter(fragmentPagerAdapter);
            fragmentPagerAdapter.notifyDataSetChanged();
            indicator.setHasSubTitle(true);
            // The indicator builds its tabs from the pager's adapter, so it is bound only after
            // setAdapter.
            indicator.setViewPager(pager);
            indicator.setOnPageChangeListener(new PageChangeListener());
        } else if (noneLay != null) {
            noneLay.setVisibility(View.VISIBLE);
            baffleLayout.setVisibility(View.GONE);
        }
    }

    private Handler allReadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Each page is cast to SystemMsgFragment; setPage adds only that type, so the cast
                // holds.
                if (fragments.size() > 0) {
                    for (int i = 0; i < fragments.size(); i++) {
                        SystemMsgFragment fragment = (SystemMsgFragment) fragments
                                .get(i);
                        fragment.setAllRead();
                    }
                }
                T.show(MsgListActivity.this, "消息通知全部已读");
                break;
            case 101:
                T.show(MsgListActivity.this, (String) msg.obj);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * what 0 carries the type list, which may be null or empty and is handled in initPager; what 1
     * carries an error text, shown before falling back to the empty state.
     */
    private Handler typeHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:// 请求成功
                ArrayList<MsgType> typeList = (ArrayList<MsgType>) msg.obj;
                initPager(typeList);
                break;
            case 1:// 请求失败
                T.showShort(MsgListActivity.this, (String) msg.obj);
                noneLay.setVisibility(View.VISIBLE);
                baffleLayout.setVisibility(View.GONE);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * All callbacks are empty, so page changes trigger no extra work here.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class SystemmsgFragmentAdapter extends FragmentPagerAdapter {

        public SystemmsgFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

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
            // The FragmentManager may hand back an existing fragment for this position instead of
            // calling getItem, e.g. after the activity is recreated; storing it in fragments keeps
            // read-all and the action broadcasts aimed at the page actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside title; with equal-sized lists, as setPage builds
            // them, it equals position, e.g. position 2 of 3 titles gives 2.
            return title.get(position % title.size());
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }

    private void setPage(ArrayList<MsgType> typeList) {
        // Clearing both lists first keeps a repeated call from appending duplicate pages and
        // titles.
        fragments.clear();
        title.clear();
        SystemMsgFragment fragment = null;
        for (int i = 0; i < typeList.size(); i++) {
            MsgType msgType = typeList.get(i);
            title.add(msgType.getName());
            fragment = new SystemMsgFragment();
            Bundle bundle = new Bundle();
            // Each page receives only its type code under "type"; adding the title and the
            // fragment in the same iteration keeps the two lists aligned.
            bundle.putInt("type", msgType.getType());
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    private ActionbtnReceiver getReceiver() {
        // A single lazily created instance means unregistration gets the same object that was
        // registered.
        if (receiver == null) {
            receiver = new ActionbtnReceiver();
        }
        return receiver;
    }

    /**
     * 注册广播
     */
    private void registerActionbtnReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_actions");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, getReceiver(), intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 注销广播
     */
    private void unregisterActionbtnReceiver() {
        // unregisterReceiver throws if the receiver is not registered; catching and logging the
        // error keeps onDestroy from failing.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Throwable t) {
            CAMLog.e("respone", t.toString());
        }
    }

    private class ActionbtnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every non-null page gets the same message id and "actions" list.
            String msgId = intent.getStringExtra("id");
            ArrayList extList = (ArrayList) intent
                    .getSerializableExtra("actions");
            if (fragments != null && fragments.size() > 0) {
                SystemMsgFragment fragment = null;
                for (int i = 0; i < fragments.size(); i++) {
                    fragment = (SystemMsgFragment) fragments.get(i);
                    if (fragment != null) {
                        // The catch is per page, so one page that throws does not stop the others
                        // from being updated.
                        try {
                            fragment.updateActions(msgId, extList);
                        } catch (Throwable t) {
                            CAMLog.e("respone", t.toString());
                        }

                    }
                }
            }
        }
    }

}
