/*
 * Loads the staff attached to one node, lets the user pick some of them, and returns the picks to
 * the caller. onCreate reads the extras, builds the views with initUI and starts NodeStaffTask.
 * The task's result arrives in getStaffhandler, which fills the list and pre-checks anyone already
 * chosen. The list adapter reports picks through the second handler, which calls addMember or
 * removeMember. Those two keep addMemberList, the head-icon grid, its scroll position and the
 * finish button in step. The picks go back in the "newList" extra with RESULT_OK, either from the
 * finish button or at once in single-pick mode.
 */
package com.cyvonia.cam.android.phone.audit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.cyvonia.cam.android.phone.task.NodeStaffTask;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Iterator;

/*
* 根据节点id获取节点上的人员
*/

public class SelectStaffByNodeIdActivity extends BaseWatcherActivity {

	/**
	 * Intent extra keys for callers. The id, node id and type are passed unchanged to
	 * NodeStaffTask, and the isradio flag switches to single-pick mode.
	 */
	public static final String EXTRA_ID = "extra_id";
	public static final String EXTRA_NODEID = "extra_nodeid";
	public static final String EXTRA_TYPE = "extra_type";
	public static final String EXTRA_ISRADIO = "extra_isradio";
    private CAMApp app;
    private LayoutProportion lp;
    private TextView tv_back, tv_title, addFinishText;
    private ImageView img_back;
    private RelativeLayout searchLay, addFinishLay, titeLayout, baffleLayout,
            noDataLayout;
    private ListView listView;
    private GridView addMemberGridview;
    private HorizontalScrollView hScrollview;
    private EditText edt_scarch;
    private ImageView img_delete, img_search;
    /**
     * backText comes from the "back" extra and replaces the back label only when it is non-empty.
     */
    private String backText, id, nodeid;
    private int type;
    /**
     * Last grid width in pixels, computed by alterGridViewWidth and used by
     * moveHorizontalScrollView as its scroll target.
     */
    public int width;
    private boolean isRadio = false;

    /**
     * datas holds the task's full result, and chooseList is the caller's preselection.
     * addMemberList holds the current picks and is the list given to gridviewAdapter, so changes
     * to it show after notifyDataSetChanged.
     */
    private ArrayList<Staff> datas, chooseList;
    private ArrayList<Staff> addMemberList = new ArrayList<Staff>();
    private AddMemberGridViewAdapter gridviewAdapter;
    private SelectStaffAdapter staffAdapter;

    /**
     * Finish button label; while anything is picked the count is appended in parentheses.
     */
    private final String FINISH_STR = "完成";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_list);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        backText = getIntent().getStringExtra("back");

        id = getIntent().getStringExtra(EXTRA_ID);
        nodeid = getIntent().getStringExtra(EXTRA_NODEID);
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        isRadio = getIntent().getBooleanExtra(EXTRA_ISRADIO, false);
        
        // chooseList is null when the caller passes no "newList"; getStaffhandler checks for that
        // before using it.
        chooseList = (ArrayList<Staff>) getIntent().getSerializableExtra(
                "newList");
        // initUI must run before the grid adapter is attached and before the task starts, because
        // both use the views it looks up.
        initUI();

        // 加号适配器
        gridviewAdapter = new AddMemberGridViewAdapter(this, addMemberList, lp);
        addMemberGridview.setAdapter(gridviewAdapter);
        // 获取员工信息
        Helper.waitingOn(baffleLayout);
        // The result comes back to getStaffhandler: what 0 with the staff list in obj, or any
        // other what with an error message string in obj.
        new NodeStaffTask(this, getStaffhandler, null).exe(id, type, nodeid);
    }

    private void initUI() {
        // The progress view is inflated separately and placed inside baffleLayout, which
        // Helper.waitingOn and waitingOff then toggle.
        View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
                null);
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(bar);
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
        baffleLayout.addView(view);

        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout backLay = (RelativeLayout) findViewById(R.id.back_lay);
        backLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goback();
            }
        });
        img_back = (ImageView) findViewById(R.id.back_list_img);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择人员");
        if (!TextUtils.isEmpty(backText)) {
            tv_back.setText(backText);
        }

        // Title bar and back icon sizes come from the app-wide LayoutProportion, not from the
        // layout file.
        titeLayout.getLayoutParams().height = lp.titleH;
        img_back.getLayoutParams().height = lp.title_backH;
        img_back.getLayoutParams().width = lp.title_backW;

        listView = (ListView) findViewById(R.id.listview);
        listView.setDividerHeight(0);

        addMemberGridview = (GridView) findViewById(R.id.add_member_gridview);
        // A transparent selector, so tapping a head icon in the picked-member grid shows no
        // highlight.
        addMemberGridview.setSelector(new ColorDrawable(0));
        hScrollview = (HorizontalScrollView) findViewById(R.id.horizontal_scrollview);

        addFinishText = (TextView) findViewById(R.id.add_finish_text);
        addFinishLay = (RelativeLayout) findViewById(R.id.add_finish_lay);
        // In single-pick mode the bottom bar with the grid and finish button is hidden, because
        // one tap returns immediately.
        if (isRadio) {
            findViewById(R.id.group_bottom_lay).setVisibility(View.GONE);
        }

        searchLay = (RelativeLayout) findViewById(R.id.searchLay);
        searchLay.setVisibility(View.VISIBLE);
        findViewById(R.id.searchLine).setVisibility(View.VISIBLE);

        edt_scarch = (EditText) findViewById(R.id.search_box);
        img_delete = (ImageView) findViewById(R.id.search_delete);
        img_search = (ImageView) findViewById(R.id.search_image);
        searchLay.getLayoutParams().height = lp.searchH;

        // A tap anywhere on the search bar focuses the box and toggles the soft keyboard.
        searchLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edt_scarch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        img_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which restores the full list.
                edt_scarch.setText("");
            }
        });

        edt_scarch.addTextChangedListener(new TextChangListener());
        edt_scarch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focused, the search icon moves to the left edge with a 10px margin and the
                // box follows to its right. When unfocused, the box is centred and the icon sits
                // just left of it.
                if (hasFocus) {
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params1.addRule(RelativeLayout.CENTER_VERTICAL);
                    params1.setMargins(10, 0, 0, 0);
                    img_search.setLayoutParams(params1);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params2.addRule(RelativeLayout.RIGHT_OF, R.id.search_image);
                    params2.addRule(RelativeLayout.CENTER_VERTICAL);
                    edt_scarch.setLayoutParams(params2);
                } else {
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params1.addRule(RelativeLayout.LEFT_OF, R.id.search_box);
                    params1.addRule(RelativeLayout.CENTER_VERTICAL);
                    img_search.setLayoutParams(params1);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                    edt_scarch.setLayoutParams(params2);
                }
            }
        });
    }

    // 获取员工
    private Handler getStaffhandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The overlay is removed before branching, so it also disappears on error.
            Helper.waitingOff(baffleLayout);
            switch (msg.what) {
                case 0:
                    datas = (ArrayList<Staff>) msg.obj;
                    if (datas != null && datas.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);

                        // Each loaded staff whose code matches a chooseList entry is checked and
                        // added to addMemberList. For example, with datas A, B, C and chooseList
                        // [B], B is checked and the button reads "完成(1)". chooseList entries that
                        // are absent from datas are not carried into the new selection.
                        if (chooseList != null && chooseList.size() > 0) {
                            Staff staff;
                            for (int i = 0; i < datas.size(); i++) {
                                for (Iterator iterator = chooseList.iterator(); iterator
                                        .hasNext();) {
                                    staff = (Staff) iterator.next();
                                    if (staff.getCode().equals(
                                            datas.get(i).getCode())) {
                                        datas.get(i).setChecked(true);
                                        addMember(datas.get(i));
                                        break;
                                    }
                                }
                            }
                        }

                        // The adapter receives the selection handler, which is how list taps reach
                        // addMember and removeMember.
                        staffAdapter = new SelectStaffAdapter(
                                SelectStaffByNodeIdActivity.this, datas,
                                SelectStaffByNodeIdActivity.this.app, handler, isRadio);
                        listView.setAdapter(staffAdapter);
                    } else {
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                // Any what other than 0 is treated as a failure: obj is cast to String and shown
                // as a toast, and the empty view is shown.
                default:
                    T.showShort(SelectStaffByNodeIdActivity.this,
                            (String) msg.obj);
                    listView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    break;
            }
            return true;
        }
    });

    /**
     * Receives selection changes from SelectStaffAdapter: what 101 selects the staff in obj and
     * 102 deselects it.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Staff staff = (Staff) msg.obj;
            switch (msg.what) {
                case 101:
                    // In single-pick mode the selection is replaced by this one staff and returned
                    // straight away. Execution still continues to addMember below after finish()
                    // is called.
                    if (isRadio){
                        addMemberList.clear();
                        addMemberList.add(staff);
                        Intent intent = new Intent();
                        intent.putExtra("newList", addMemberList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);
                    }
                    addMember(staff);
                    break;
                case 102:
                    removeMember(staff);
                    break;
            }
            return true;
        }
    });

    /**
     * Appends without a duplicate check, then resizes the grid, scrolls it to the end, and enables
     * the finish button with the new count. For example, a second pick gives "完成(2)" on
     * btn_background with FinishOnclick attached.
     */
    public void addMember(Staff staff) {
        addMemberList.add(staff);
        gridviewAdapter.notifyDataSetChanged();
        alterGridViewWidth();
        moveHorizontalScrollView();
        int FullWidth =
                (int) addFinishText.getPaint().measureText(
                        addFinishText.getText().toString())
                        + (2 * lp.appraise_btn_w);
        int wid = lp.appraise_btn_w;
        if (addMemberList.size() > 0) {
            addFinishLay.setBackgroundResource(R.drawable.btn_background);
            addFinishText.setText(FINISH_STR + "(" + addMemberList.size() + ")");
            addFinishText.setTextColor(Color.parseColor("#ffffff"));
            addFinishLay.setOnClickListener(new FinishOnclick());
        }
    }

    /**
     * Removes the first entry whose code matches, so a different Staff object for the same person
     * is still found. The grid, scroll position and button are then refreshed.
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
        // The count label is set first and then overwritten below when nothing is left.
        addFinishText.setText(FINISH_STR + "(" + addMemberList.size() + ")");
        // With no picks the button shows the plain label on btn_background2 and loses its click
        // listener, so tapping it does nothing.
        if (addMemberList.size() < 1) {
            addFinishText.setText(FINISH_STR);
            addFinishText.setTextColor(Color.parseColor("#ffffff"));
            addFinishLay.setBackgroundResource(R.drawable.btn_background2);
            addFinishLay.setOnClickListener(null);
        }
    }

    /**
     * Returns addMemberList in "newList" with RESULT_OK. It is only attached while at least one
     * staff is picked.
     */
    class FinishOnclick implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.putExtra("newList", addMemberList);
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    }

    public void moveHorizontalScrollView() {
        // A new Handler on the UI thread delays the scroll by 200ms, so it runs after the width
        // set by alterGridViewWidth has been applied. Scrolling to that width shows the newest
        // head icon at the right end.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                hScrollview.scrollTo(width, 0);
            }
        }, 200);
    }

    public void alterGridViewWidth() {
        // Width is n heads plus n+1 gaps, each gap a tenth of a head. For example, with
        // staff_headH 100 and 3 picks: 300 + 4 * 10 = 340. The gap uses integer division, so 95
        // gives a gap of 9.
        width =
                addMemberList.size() * lp.staff_headH
                        + (addMemberList.size() + 1) * lp.staff_headH * 1 / 10;
        android.widget.LinearLayout.LayoutParams params =
                new android.widget.LinearLayout.LayoutParams(width,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        addMemberGridview.setLayoutParams(params);
        addMemberGridview.setHorizontalSpacing(lp.staff_headH * 1 / 10);
        addMemberGridview.setColumnWidth(lp.staff_headH);
        addMemberGridview.setStretchMode(GridView.NO_STRETCH);
        // One column per pick keeps the grid to a single row. With no picks this sets 0 columns.
        addMemberGridview.setNumColumns(addMemberList.size());
    }  
    /***
     * EditText搜索
     *
     */
    private class TextChangListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // Only the query is lowercased; names and mobile numbers are compared as stored, using
            // contains.
            String delStr = arg0.toString().toLowerCase();
            ArrayList<Staff> curr = null;
            // An empty query hides the clear button and shows the full datas list again.
            if (TextUtils.isEmpty(delStr)) {
                img_delete.setVisibility(View.GONE);
                curr = datas;
            } else {
                img_delete.setVisibility(View.VISIBLE);
                // Before the task returns, datas is null, so curr stays null and the empty view is
                // shown.
                if (datas != null) {
                    curr = new ArrayList<Staff>();
                    for (int i = 0; i < datas.size(); i++) {
                        if (datas.get(i).getName().contains(delStr)
                                || datas.get(i).getDefaultMobile().contains(delStr)) {
                            curr.add(datas.get(i));
                        }
                    }

                }
            }

            // Checked flags are recomputed against addMemberList, matching by id rather than by
            // code, so the filtered rows reflect the current picks.
            if(curr !=null && curr.size() > 0){
                for(int i= 0 ;i<curr.size();i++){
                    curr.get(i).setChecked(false);
                    for (int j = 0; j < addMemberList.size(); j++) {
                        if (curr.get(i).getId()
                                .equals(addMemberList.get(j).getId())) {
                            curr.get(i).setChecked(true);
                            break;
                        }
                    }
                }

                // No adapter exists yet if the load returned nothing or failed, so one is created
                // here for the filtered list.
                if(staffAdapter ==null){
                    staffAdapter = new SelectStaffAdapter(
                            SelectStaffByNodeIdActivity.this, curr,
                            SelectStaffByNodeIdActivity.this.app, handler, isRadio);
                    listView.setAdapter(staffAdapter);
                }else{
                    staffAdapter.setCurrStaffList(curr);
                    staffAdapter.notifyDataSetChanged();
                }
                listView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
            }else{
                listView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
         }
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no "newList".
     */
    private void goback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goback so it plays the same slide-out animation; other keys
        // keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        // Clears the checked flags set on the loaded Staff objects, so they do not stay set after
        // the screen closes.
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                datas.get(i).setChecked(false);
            }
        }
        super.onDestroy();
    }
}
