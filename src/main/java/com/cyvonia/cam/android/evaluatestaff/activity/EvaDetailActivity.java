/*
 * Shows one evaluation, read-only, from a serialized bean passed in the intent. EXTRA_DETAIL_TYPE
 * decides which bean type EXTRA_DATA is read as and which extra row is revealed. The manager view
 * reads an EvaStaff and shows the evaluated staff member's name. The staff view reads an EvaMe and
 * shows the critic. The navigation bar's back message closes the screen with a slide-out
 * animation.
 */
package com.cyvonia.cam.android.evaluatestaff.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.evaluatestaff.bean.EvaMe;
import com.cyvonia.cam.android.evaluatestaff.bean.EvaStaff;
import com.cyvonia.cam.android.evaluatestaff.view.NavigationViewCommon;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

/**
 * 评价详情
 */
public class EvaDetailActivity extends BaseWatcherActivity {
    /**
     * Callers must use this constant, because its value differs from EvaAddActivity.EXTRA_TITLE.
     */
    public static final String EXTRA_TITLE = "extra_titile";
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_DETAIL_TYPE = "extra_detail_type";
    /**
     * Values for EXTRA_DETAIL_TYPE; each one selects the bean class that EXTRA_DATA is read as.
     */
    public static final int DETAIL_TYPE_MANAGER = 0;
    public static final int DETAIL_TYPE_STAFF = 1;

    private TextView evaTv, conTv, crtTv, timeTv, staffTv;

    private NavigationViewCommon navView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evastaff_detail);
        initView();
        // Runs after initView, because it writes into the text views that initView looks up.
        setView();
    }

    private void setView() {
        // A missing type defaults to -1, which falls through to the default branch and leaves
        // every field as the layout defines it.
        int type = getIntent().getIntExtra(EXTRA_DETAIL_TYPE, -1);
        switch (type) {
            case DETAIL_TYPE_MANAGER:
                EvaStaff me = (EvaStaff)getIntent().getSerializableExtra(EXTRA_DATA);
                if (me != null) {
                    // Empty fields keep the layout's text instead of being cleared.
                    if (!StringUtil.isEmpty(me.getEvaName())) {
                        evaTv.setText(me.getEvaName());
                    }
                    if (!StringUtil.isEmpty(me.getContent())) {
                        conTv.setText(me.getContent());
                    }
                    if (!StringUtil.isEmpty(me.getStaffName())) {
                        staffTv.setText(me.getStaffName());
                    }
                    // Time is shown with TimeUtil's friendly chat format; the true flag is passed
                    // unchanged.
                    timeTv.setText(TimeUtil.getFriendlyChatTime(me.getTime(), true));
                }
                ((View) staffTv.getParent()).setVisibility(View.VISIBLE);
                break;
            case DETAIL_TYPE_STAFF:
                EvaMe em = (EvaMe)getIntent().getSerializableExtra(EXTRA_DATA);
                if (!StringUtil.isEmpty(em.getEvaName())) {
                    evaTv.setText(em.getEvaName());
                }
                if (!StringUtil.isEmpty(em.getContent())) {
                    conTv.setText(em.getContent());
                }
                if (!StringUtil.isEmpty(em.getCritic())) {
                    crtTv.setText(em.getCritic());
                }
                timeTv.setText(TimeUtil.getFriendlyChatTime(em.getTime(), true));
                ((View) crtTv.getParent()).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void initView() {
        String back = getIntent().getStringExtra("back");
        String titleStr = getIntent().getStringExtra(EXTRA_TITLE);
        RelativeLayout naviLay = (RelativeLayout)findViewById(R.id.navi_lay);
        navView = new NavigationViewCommon(this, naviHandler, back, titleStr);
        naviLay.addView(navView);
        
        evaTv = (TextView)findViewById(R.id.eva);
        conTv = (TextView)findViewById(R.id.content);
        crtTv = (TextView)findViewById(R.id.critic);
        timeTv = (TextView)findViewById(R.id.time);
        staffTv = (TextView)findViewById(R.id.staff);
    }

    /**
     * what == 1 from NavigationViewCommon closes the screen.
     */
    Handler naviHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    whenback();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The transition is overridden after finish() so the screen slides out to the right.
     */
    private void whenback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
