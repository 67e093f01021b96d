/*
 * Lets the user pick several Staff entries from a list passed in by the caller and returns the
 * chosen ones. onCreate reads the candidate list ("datas") and any earlier choices ("newList"),
 * marks matching entries as checked by code, and seeds the chosen strip before SelectStaffAdapter
 * is attached. The adapter gets the shared handler, whose messages add an entry to addMemberList
 * or remove one from it. That list feeds a one-row GridView inside a HorizontalScrollView and the
 * count on the finish button. Tapping finish returns addMemberList, and onDestroy clears every
 * checked flag on datas.
 */
package com.cyvonia.cam.android.needdealt.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.group.adapter.AddMemberGridViewAdapter;
import com.cyvonia.cam.android.needdealt.adapter.SelectStaffAdapter;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class SelectStaffByIdActivity extends BaseWatcherActivity {
    private RelativeLayout titeLayout;
    private TextView tv_back;
    private ImageView img_back;
    private ListView listView;
    private CAMApp app;
    private LayoutProportion lp;
    private String backText;
    /**
     * Entries chosen so far, in the order they were added. It backs the grid adapter and is the
     * result returned by FinishOnclick.
     */
    private ArrayList<Staff> addMemberList = new ArrayList<Staff>();
    private GridView addMemberGridview;
    private AddMemberGridViewAdapter gridviewAdapter;
    private HorizontalScrollView hScrollview;
    private TextView addFinishText;
    private RelativeLayout addFinishLay;
    /**
     * Pixel width last computed by alterGridViewWidth. moveHorizontalScrollView scrolls to it to
     * reach the newest entry.
     */
    public int width;
    private RelativeLayout baffleLayout;
    private RelativeLayout noDataLayout;
    private SelectStaffAdapter staffAdapter;
    private ArrayList<Staff> datas,chooseList;
    /**
     * Base label of the finish button. A count in brackets is appended while at least one entry is
     * chosen.
     */
    private final String FINISH_STR = "完成";
    public static final String EXTRA_ID = "extra_id";
    private String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_list);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        backText = getIntent().getStringExtra("back");
        id=getIntent().getStringExtra(EXTRA_ID);
        // Earlier choices from the caller, which may be null. They are matched to datas below only
        // by code.
        chooseList=(ArrayList<Staff>) getIntent().getSerializableExtra("newList");
        initUI();
        // The grid adapter must exist before the preselection loop, since addMember notifies it.
        // initUI must run first so that addMemberGridview is set.
        gridviewAdapter = new AddMemberGridViewAdapter(this, addMemberList, lp);
        addMemberGridview.setAdapter(gridviewAdapter);
        datas=(ArrayList<Staff>) getIntent().getSerializableExtra("datas");
        if(datas!=null&&datas.size()>0){
            // The loading overlay added in initUI is turned off only in this branch. With no data,
            // the no-data layout is shown instead.
            Helper.waitingOff(baffleLayout);
            listView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            if(chooseList!=null&&chooseList.size()>0){
                // For each candidate, the first chooseList entry with the same code marks it
                // checked and adds it. The break keeps duplicates in chooseList from adding one
                // candidate twice. Codes in chooseList must be non-null, since equals is called on
                // them.
                for (int i = 0; i < datas.size(); i++) {
                    for (Staff staff : chooseList) {
                        if(staff.getCode().equals(datas.get(i).getCode())){
                            datas.get(i).setChecked(true);
                            addMember(datas.get(i));
                            break;
                        }
                    }
                }
            }
            // The handler passed here lets the adapter reach addMember and removeMember.
            staffAdapter=new SelectStaffAdapter(this,datas,app,handler,false);
            listView.setAdapter(staffAdapter);
        }else{
            T.showShort(this, "无可选人员");
            listView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View baffle = inflater.inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar1 = (ProgressBar) baffle
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar1);
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
        // The baffle with its progress bar is shown as soon as the UI is built. onCreate hides it
        // only when there is data.
        baffleLayout.addView(baffle);
        Helper.waitingOn(baffleLayout);
        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_lay);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        img_back = (ImageView) findViewById(R.id.back_list_img);
        tv_back = (TextView) findViewById(R.id.tv_back);
        TextView tv_title=(TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择人员");
        if (!TextUtils.isEmpty(backText)) {
            tv_back.setText(backText);
        }
        titeLayout.getLayoutParams().height = lp.titleH;
        img_back.getLayoutParams().height = lp.title_backH;
        img_back.getLayoutParams().width = lp.title_backW;
        listView = (ListView) findViewById(R.id.listview);
        listView.setDividerHeight(0);
        addMemberGridview = (GridView) findViewById(R.id.add_member_gridview);
        // A transparent selector keeps grid cells from drawing a highlight when pressed.
        addMemberGridview.setSelector(new ColorDrawable(0));
        hScrollview = (HorizontalScrollView) findViewById(R.id.horizontal_scrollview);
        addFinishText = (TextView) findViewById(R.id.add_finish_text);
        addFinishLay = (RelativeLayout) findViewById(R.id.add_finish_lay);
    }
    /**
     * msg.obj must be a Staff. A what of 101 adds it to the chosen list, 102 removes it by code,
     * and any other value is ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Staff staff = (Staff) msg.obj;
            switch (msg.what) {
                case 101:
                    addMember(staff);
                    break;
                case 102:
                    removeMember(staff);
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * Appends without checking for duplicates, then resizes the grid and scrolls to its end. The
     * button is then enabled with the count, so three chosen entries give FINISH_STR followed by
     * "(3)", and the finish listener is attached.
     */
    public void addMember(Staff staff) {
        addMemberList.add(staff);
        gridviewAdapter.notifyDataSetChanged();
        alterGridViewWidth();
        moveHorizontalScrollView();
        float textw = addFinishText.getPaint().measureText(
                addFinishText.getText().toString());
        int w = lp.appraise_btn_w;
        if (addMemberList.size() > 0) {
            addFinishLay.setBackgroundResource(R.drawable.btn_background);
            addFinishText.setText(FINISH_STR + "(" + addMemberList.size() + ")");
            addFinishText.setTextColor(Color.parseColor("#ffffff"));
            addFinishLay.setOnClickListener(new FinishOnclick());
        }
    }
    /**
     * Returns the chosen list under "newList" with "type" 0 and RESULT_OK, then closes with the
     * slide animation.
     */
    class FinishOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("newList", addMemberList);
            intent.putExtra("type", 0);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
    /**
     * Removes only the first entry whose code matches, so the list need not hold the same Staff
     * object. When nothing is left, the label loses its count, the button switches to the
     * btn_background2 background, and its click listener is removed so finish cannot be tapped.
     */
    public void removeMember(Staff staff) {
        for (int i = 0; i < addMemberList.size(); i++) {
            if (addMemberList.get(i).getCode().equals(staff.getCode())) {
                addMemberList.remove(i);
                break;
            }
        }
        gridviewAdapter.notifyDataSetChanged();
        alterGridViewWidth();
        moveHorizontalScrollView();
        addFinishText.setText(FINISH_STR + "(" + addMemberList.size() + ")");
        if (addMemberList.size() < 1) {
            addFinishText.setText(FINISH_STR);
            addFinishText.setTextColor(Color.parseColor("#ffffff"));
            addFinishLay.setBackgroundResource(R.drawable.btn_background2);
            addFinishLay.setOnClickListener(null);
        }
    }
    public void moveHorizontalScrollView() {
        // The 200 ms delay lets the grid take its new width before scrolling, so scrollTo(width)
        // lands at the right end.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                hScrollview.scrollTo(width, 0);
            }
        }, 200);
    }
    public void alterGridViewWidth() {
        // The width for n chosen entries is n heads plus n+1 gaps of a tenth of a head each. With
        // staff_headH 100 and n 3, that is 300 + 4*100/10 = 340; integer division truncates the
        // gap.
        int jianju = lp.staff_headH * 1 / 10;
        this.width = addMemberList.size() * lp.staff_headH
                + (addMemberList.size() + 1) * lp.staff_headH * 1 / 10;
        // This local lp shadows the LayoutProportion field, which is why this.lp is used below for
        // the column width.
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.WRAP_CONTENT);
        addMemberGridview.setLayoutParams(lp);
        addMemberGridview.setHorizontalSpacing(jianju);
        addMemberGridview.setColumnWidth(this.lp.staff_headH);
        addMemberGridview.setStretchMode(GridView.NO_STRETCH);
        // One column per chosen entry keeps all of them on a single row that the horizontal scroll
        // view can pan.
        addMemberGridview.setNumColumns(addMemberList.size());
    }
    /**
     * Leaves without calling setResult, so the caller gets the default cancelled result and no
     * selection.
     */
    private void goback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        // Clears the checked flag on every candidate, so no entry keeps this screen's selection
        // state after it closes.
        if(datas!=null&&datas.size()>0){
            for (int i = 0; i < datas.size(); i++) {
                datas.get(i).setChecked(false);
            }
        }
        super.onDestroy();
    }
}
