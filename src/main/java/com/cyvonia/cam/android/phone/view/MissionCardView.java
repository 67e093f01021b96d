package com.cyvonia.cam.android.phone.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.newmission.bean.NewMission;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.TodoAdapter;
import com.cyvonia.cam.android.phone.modle.Todobean;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;

public class MissionCardView extends RelativeLayout {
    private RelativeLayout title_lay = null, add_lay = null,
            nodata_lay = null, baffle_lay = null, more_lay = null,
            grey_lay = null;
    private ImageView icon_iv = null, more_iv = null, nodata_iv = null;
    private TextView name_tv = null, nodata_tv = null;
    private ForScrollListView mission_list = null;
    /**
     * Starts empty and is replaced by the caller's list in initValue; item clicks index into it.
     */
    private ArrayList<Todobean> missionList = new ArrayList<Todobean>();
    private TodoAdapter adapter;
    private LayoutProportion lp;
    private CAMApp app;
    public final static String CARD_NODATA = "暂无任务";
    private int dp20 = 0;
    private Context mContext;

    /**
     * The layout is inflated before initView so the findViewById calls there can find the
     * children.
     */
    public MissionCardView(Context context) {
        super(context);
        this.mContext = context;
        app = CAMApp.getInstance();
        lp = app.getProportion();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.cardview_mission, this);
        dp20 = DensityUtil.dip2px(context, 20);
        initView();
    }

    public MissionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MissionCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoding(boolean isLoading) {
        if (isLoading) {
            baffle_lay.setVisibility(View.VISIBLE);
        } else {
            baffle_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Passing a null listener still marks the overlay clickable, so in edit mode it absorbs taps
     * on the card below.
     */
    public void setEtditModel(boolean isEdit) {
        if (isEdit) {
            grey_lay.setVisibility(View.VISIBLE);
            grey_lay.getBackground().setAlpha(63);
            grey_lay.setOnClickListener(null);
        } else {
            grey_lay.setVisibility(View.GONE);
        }
    }

    public void showNoData() {
        nodata_tv.setText(CARD_NODATA);
        nodata_lay.setVisibility(View.VISIBLE);
    }

    public void showData() {
        nodata_lay.setVisibility(View.GONE);
    }

    private void initView() {
        title_lay = (RelativeLayout) this.findViewById(R.id.missioncard_top_Lay);
        add_lay = (RelativeLayout) this
                .findViewById(R.id.missioncard_add_lay);
        nodata_lay = (RelativeLayout) this
                .findViewById(R.id.missioncard_nodata_lay);
        baffle_lay = (RelativeLayout) this
                .findViewById(R.id.missioncard_baffle_layer);
        more_lay = (RelativeLayout) this
                .findViewById(R.id.missioncard_more_lay);
        grey_lay = (RelativeLayout) this
                .findViewById(R.id.missioncard_grey_lay);		

        icon_iv = (ImageView) this.findViewById(R.id.missioncard_title_icon);
        more_iv = (ImageView) this.findViewById(R.id.missioncard_more_enter);
        nodata_iv = (ImageView) this.findViewById(R.id.missioncard_none_img);		

        name_tv = (TextView) this.findViewById(R.id.missioncard_title_tv);
        nodata_tv = (TextView) this.findViewById(R.id.missioncard_none_text);
        mission_list = (ForScrollListView) this
                .findViewById(R.id.missioncard_list_view);
        mission_list.setFocusable(false);
        mission_list.setDividerHeight(0);
        mission_list.setFadingEdgeLength(0);
        mission_list.setCacheColorHint(0);
        mission_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                NewMission mission = (NewMission) missionList.get(arg2)
                        .getObject();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("id", mission.id);
                Intent intent = new Intent();
                intent.setClass(mContext, NewMissionActivity.class);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addCategory("com.moon.android.intent.category.WEEX");
                // The mission id goes out twice, as missionid and inside the map under "id",
                // alongside page 14.
                intent.putExtra("page", 14);
                intent.putExtra("missionid", mission.id);
                intent.putExtra("map", map);
                intent.putExtra("url",
                        "file://assest/mission/AddCompleteMissionView.js");
                // The second putExtra overwrites the url under the same key, so project mode opens
                // the detail script instead.
                if (CAMApp.missionMode == 1) {
                    intent.putExtra("url",
                            "file://assest/mission/ProjectMissionViewDetail.js");
                }
                mContext.startActivity(intent);
            }
        });
        // Inflated with a null root, so the plate has no LayoutParams until addView gives it some.
        // That is why it is sized only after being added.
        View progressLay = LayoutInflater.from(mContext).inflate(
                R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) progressLay
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        baffle_lay.addView(progressLay);

        progressLay.getLayoutParams().height = dp20;
        progressLay.getLayoutParams().width = dp20;

        // With timeLay_h 100, the header is 130 pixels and the add row is 150.
        title_lay.getLayoutParams().height = (int) (lp.timeLay_h * 1.3);
        add_lay.getLayoutParams().height = (int) (lp.timeLay_h * 1.5);

        add_lay.setOnClickListener(new GotoAddMissionClick());
        more_lay.setOnClickListener(new GotoMissionClick());
    }

    /**
     * Card height is dp20 + timeLay_h*6.7. For example, 60 + 670 = 730 when dp20 is 60 and
     * timeLay_h is 100. The card must already have LayoutParams.
     */
    public void initParams() {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = dp20 + (int) (lp.timeLay_h * 6.7);
    }

    public void initValue(ArrayList<Todobean> todobeans) {
        if (todobeans.size() > 0) {
            missionList = todobeans;
            this.showData();
            mission_list.setVisibility(View.VISIBLE);
            adapter = new TodoAdapter(mContext, todobeans);
            mission_list.setAdapter(adapter);
            initParams();
        } else {
            showNoData();
            mission_list.setVisibility(View.GONE);
            initParams();
        }
    }

    /**
     * Casts the context to Activity, so the card must live in an Activity, which receives the
     * result under request code 405.
     */
    private class GotoAddMissionClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, NewMissionActivity.class);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory("com.moon.android.intent.category.WEEX");
            intent.putExtra("page", 1);
            intent.putExtra("url",
                    "file://assest/mission/AddSimpleMissionView.js");
            if (CAMApp.missionMode == 1) {
                intent.putExtra("url",
                        "file://assest/mission/AddProjectMissionView.js");
            }
            ((Activity) mContext).startActivityForResult(intent,
                    405);
        }
    }

    /**
     * Opens the mission list script, passing a fixed back label and isproceed set to true.
     */
    private class GotoMissionClick implements OnClickListener {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            intent.setClass(mContext, NewMissionActivity.class);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory("com.moon.android.intent.category.WEEX");
            intent.putExtra("url", "file://assest/mission/MissionListView.js");
            if (CAMApp.missionMode == 1) {
                intent.putExtra("url",
                        "file://assest/mission/ProjectMissionListView.js");
            }
            intent.putExtra("back", "首页");
            intent.putExtra("isproceed", true);
            mContext.startActivity(intent);
        }
    }
}
