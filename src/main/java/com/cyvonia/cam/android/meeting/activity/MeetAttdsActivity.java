/*
 * Shows a meeting's members grouped by their reply. onCreate reads four member lists from the
 * launching intent, turns on a waiting overlay and hands the lists to SortMemberAttdsTask along
 * with sortHandler. When the handler gets message 0, it hides the overlay, joins the returned
 * staff lists in a fixed order and passes them, with a counts array, to the adapter. The
 * department code-to-name map is built once in initView, before the task starts, and given to the
 * adapter.
 */
package com.cyvonia.cam.android.meeting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.bean.MeetMember;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.meeting.adapter.MeetAttdsAdapter;
import com.cyvonia.cam.android.meeting.task.SortMemberAttdsTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MeetAttdsActivity extends BaseWatcherActivity
{
    private XListView memberAttdsList;
    private MeetAttdsAdapter mMeetAttdsAdapter;
    private HashMap<String, String> deptMap;
    private RelativeLayout baffleLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_membersattds);
        ArrayList<MeetMember> attds = (ArrayList<MeetMember>)getIntent().getSerializableExtra("extra_reply_attds");
        ArrayList<MeetMember> noAttds = (ArrayList<MeetMember>)getIntent().getSerializableExtra("extra_reply_noattds");
        ArrayList<MeetMember> unConfirmedMemberList = (ArrayList<MeetMember>)getIntent()
                .getSerializableExtra("extra_noreplys");
        ArrayList<MeetMember> checkList = (ArrayList<MeetMember>)getIntent().getSerializableExtra("extra_check");
        // initView must run before waitingOn, because baffleLayout is only assigned inside
        // initView.
        initView();
        Helper.waitingOn(baffleLayout);
        // The sorted results come back only through sortHandler, so the overlay stays up until
        // that handler runs.
        new SortMemberAttdsTask(sortHandler, attds, noAttds,
                unConfirmedMemberList, checkList).execute(0);
    }
    
    private void initView()
    {
        LayoutProportion proportion = CAMApp.getInstance().getProportion();
        LayoutInflater inflater = LayoutInflater.from(this);
        View baffeView = inflater.inflate(R.layout.baffle_plate, null);
        ProgressBar progress = (ProgressBar)baffeView
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progress);
        RelativeLayout title = (RelativeLayout) findViewById(R.id.meet_memberattds_title);
        ImageView back = (ImageView) findViewById(R.id.meet_memberattds_back);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.meet_memberattds_back_layout);
        baffleLayout = (RelativeLayout) findViewById(R.id.meet_memberattds_baffle);
        // The progress overlay is attached here and hidden at once. onCreate shows it again only
        // once the whole view is set up.
        baffleLayout.addView(baffeView);
        Helper.waitingOff(baffleLayout);
        memberAttdsList = (XListView) findViewById(R.id.meet_memberattds_list);
        memberAttdsList
                .setDivider(getResources().getDrawable(R.drawable.divider_bg));
        memberAttdsList.setDividerHeight(1);
        memberAttdsList.setFadingEdgeLength(0);
        // 0x00000000 is a fully transparent ARGB colour, so list scrolling draws no cache
        // background over the dividers.
        memberAttdsList.setCacheColorHint(0x00000000);
        // Pull-to-load and pull-to-refresh are both off, so the list is filled only once, from the
        // sort result.
        memberAttdsList.setPullLoadEnable(false);
        memberAttdsList.setPullRefreshEnable(false);
        Helper.setHeightAndWidth(back, proportion.title_backH,
                proportion.title_backW);
        title.getLayoutParams().height = proportion.titleH;
        backLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goback();
            }
        });
       
        Utils utils = new Utils();
        ArrayList<Dept> deptList = new ArrayList<Dept>();
        deptList.addAll(utils.getDeptList(CAMApp.getInstance().getDeptMap(
                CAMApp.getInstance().getTenant(), false)));
        // deptMap must exist before updateList builds the adapter. That holds because initView
        // finishes before the task is started.
        deptMap = new CodeName().getDeptName(deptList);
    }

    /**
     * The adapter is built from the first params and counts only. Later calls only call
     * notifyDataSetChanged on that adapter.
     */
    private void updateList(ArrayList<Staff> params , int[] counts) {
        if (mMeetAttdsAdapter == null) {
            mMeetAttdsAdapter = new MeetAttdsAdapter(this, params, counts, memberAttdsList, deptMap);
            memberAttdsList.setAdapter(mMeetAttdsAdapter);
        }
        mMeetAttdsAdapter.notifyDataSetChanged();
    }
    
    /**
     * The handler is created while the activity is constructed, so handleMessage runs on that
     * thread and can touch views.
     */
    private Handler sortHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // The overlay is hidden for every message, including ones whose what is not 0.
            Helper.waitingOff(baffleLayout);
            if (msg.what == 0) {
                Bundle bundle = (Bundle) msg.obj;
                ArrayList<Staff> params = new ArrayList<Staff>();
                // The order of these addAll calls sets the row order: checked members, then
                // attending, then not attending, then no reply. Each of the four keys must hold a
                // list, since addAll throws NullPointerException on null.
                params.addAll((ArrayList<Staff>) bundle.getSerializable("extra_check"));
               
                params.addAll((ArrayList<Staff>) bundle.getSerializable("extra_attds"));
                params.addAll((ArrayList<Staff>) bundle.getSerializable("extra_noattds"));
                params.addAll((ArrayList<Staff>) bundle.getSerializable("extra_noreplys"));
                updateList(params, bundle.getIntArray("extra_counts"));
            }
            super.handleMessage(msg);
        }
        
    };
    
    private void goback() {
        finish();
        // Called right after finish, so the slide-right animations apply to this activity closing.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
