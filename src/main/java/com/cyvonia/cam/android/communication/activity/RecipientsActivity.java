/*
 * Lets the user choose who receives a notice: everyone, their own department, or an assigned set
 * of departments and staff shown in a grid. onCreate reads the current selection and the caller's
 * permission limits from the launching intent, builds the views, hides the options the permission
 * type does not allow, and marks the current choice. Option clicks, the grid adapter's handler and
 * a confirmed result for request GOTOSELECTRECIPIENTS all replace or edit the shared
 * selectRecipients and then rebuild the grid. The confirm button hands the selection back to the
 * caller with result code EXTRA_SELECTOK.
 */
package com.cyvonia.cam.android.communication.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.communication.adapter.SelectPersonAdapter;
import com.cyvonia.cam.android.communication.bean.RecipientsInfo;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class RecipientsActivity extends NavigationBaseActivity {
    private RelativeLayout title_lay, back_lay, select_lay, myDept_lay,
            all_lay, assignDept_lay, baffle_lay, bottomBtn_lay, selected_lay;
    private View myDept_line, allPerson_line;
    private LinearLayout selectList_lay;
    private GridView selectList_lv;
    private Button confirm_btn;
    private ImageView myDept_iv, allPerson_iv, assignDept_iv, back_iv;
    private CAMApp app;
    private LayoutProportion lp;
    /**
     * Selection type codes stored in RecipientsInfo's type; each option row's listener carries
     * one, and initUsuLay and initPermissionSelectLay compare stored types against the same
     * numbers.
     */
    public static final int SELECTTYPE_ALL = 0;
    public static final int SELECTTYPE_MYDEPT = 1;
    public static final int SELECTTYPE_ASSIGN = 2;
    /**
     * Request code checked in onActivityResult; the EXTRA_ values are the result codes this screen
     * sends back on confirm or cancel.
     */
    public static final int GOTOSELECTRECIPIENTS = 110;
    public static final int EXTRA_SELECTCACENL = 5;
    public static final int EXTRA_SELECTOK = 10;
    public static final int RESULT_RECIPIENTS = 120;
    /**
     * selectRecipients is the working selection shared by the click listeners, the handler and
     * onActivityResult; permissionRecipients is only read, to choose visible rows and to pass to
     * the adapter.
     */
    private RecipientsInfo selectRecipients, permissionRecipients;
    private SelectPersonAdapter adapter;
    /**
     * Picks what an AffirmClick does; initView wires only AFFIRM_CONFIRM.
     */
    public static final int AFFIRM_CONFIRM = 0;
    public static final int AFFIRM_CANCEL = 1;
    public static final String ADD_DATA = "添加";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipients);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // Both extras are Serializable RecipientsInfo objects. There is no default for
        // "perrecipients", so the caller must supply it, because initPermissionSelectLay reads its
        // type straight away.
        selectRecipients = (RecipientsInfo) getIntent().getSerializableExtra("recipients");
        permissionRecipients = (RecipientsInfo) getIntent().getSerializableExtra("perrecipients");
        // With no prior selection, start as type 2 (SELECTTYPE_ASSIGN) with empty lists, so
        // initSelectLay can sum list sizes and initUsuLay marks the assign row.
        if (selectRecipients == null) {
            selectRecipients = new RecipientsInfo();
            selectRecipients.setType(2);
            selectRecipients.setDeptList(new ArrayList<String> ());
            selectRecipients.setStaffList(new ArrayList<String> ());
        }

        app = CAMApp.getInstance();
        lp = app.getProportion();
        // Order matters: lp must be loaded before initView sizes the views, and initView must find
        // the views and build the grid before the two later steps use them.
        initView();
        initPermissionSelectLay();
        initUsuLay();
    }

    private void initView() {
        title_lay = (RelativeLayout) findViewById(R.id.recipients_title_lay);
        back_lay = (RelativeLayout) findViewById(R.id.announce_title_backrecent_layout);
        select_lay = (RelativeLayout) findViewById(R.id.recipients_selected_lay);
        myDept_lay = (RelativeLayout) findViewById(R.id.recipients_mydept_lay);
        all_lay = (RelativeLayout) findViewById(R.id.recipients_allperson_lay);
        assignDept_lay = (RelativeLayout) findViewById(R.id.recipients_assigndept_lay);
        baffle_lay = (RelativeLayout) findViewById(R.id.recipients_baffle_lay);
        myDept_line = (View) findViewById(R.id.recipients_mydept_line);
        allPerson_line = (View) findViewById(R.id.recipients_allperson_line);
        // Inflates the shared loading plate, a progress bar, into baffle_lay.
        View baffle_v = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
                null);
        ProgressBar baffle_pb = (ProgressBar) baffle_v
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(baffle_pb);
        baffle_lay.addView(baffle_v);
        selectList_lay = (LinearLayout) findViewById(R.id.recipients_selectlist_lay);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        selectList_lv = (GridView) findViewById(R.id.recipients_selectlist_lv);
        myDept_iv = (ImageView) findViewById(R.id.recipients_mydept_iv);
        allPerson_iv = (ImageView) findViewById(R.id.recipients_allperson_iv);
        assignDept_iv = (ImageView) findViewById(R.id.recipients_assigndept_iv);
        back_iv = (ImageView) findViewById(R.id.announce_title_backrecent_image);
        // All three rows use the same check image; which one appears is set only through
        // visibility, in initUsuLay and SelectTypeClick.
        myDept_iv.setBackgroundResource(R.drawable.item_selected);
        allPerson_iv.setBackgroundResource(R.drawable.item_selected);
        assignDept_iv.setBackgroundResource(R.drawable.item_selected);
        // Sizes come from the app-wide LayoutProportion so rows and the title bar scale with the
        // screen.
        title_lay.getLayoutParams().height = lp.titleH;
        myDept_lay.getLayoutParams().height = lp.tableRowH;
        all_lay.getLayoutParams().height = lp.tableRowH;
        assignDept_lay.getLayoutParams().height = lp.tableRowH;
        // Four recipients per grid row, spanning the screen width less 20dp converted to pixels;
        // for example, a 1080px screen at density 3 gives 1080 - 60 = 1020px.
        selectList_lv.setNumColumns(4);
        selectList_lv.getLayoutParams().width = lp.screenW
                - DensityUtil.dip2px(this, 20);
        selectList_lay.getLayoutParams().width = lp.screenW
                - DensityUtil.dip2px(this, 20);
        back_iv.getLayoutParams().height = lp.title_backH;
        back_iv.getLayoutParams().width = lp.title_backW;
        Helper.setHeightAndWidth(confirm_btn, lp.submitH, lp.submitW);
        back_lay.setOnClickListener(new BackOnClick());
        myDept_lay
                .setOnClickListener(new SelectTypeClick(SELECTTYPE_MYDEPT));
        all_lay.setOnClickListener(new SelectTypeClick(SELECTTYPE_ALL));
        assignDept_lay
                .setOnClickListener(new SelectTypeClick(SELECTTYPE_ASSIGN));
        confirm_btn.setOnClickListener(new AffirmClick(AFFIRM_CONFIRM));
        // First build of the grid; it is built again after every change to the selection.
        initSelectLay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the picker replaces the selection; any other request or
        // result code keeps the current one. In that case data must carry a "recipients" extra.
        if (requestCode == GOTOSELECTRECIPIENTS
                && resultCode == RecipientsActivity.EXTRA_SELECTOK) {
            selectRecipients = (RecipientsInfo) data
                    .getSerializableExtra("recipients");
            ArrayList<String> deptList = selectRecipients.getDeptList();
            ArrayList<String> staffList = selectRecipients.getStaffList();
            if (null != deptList && deptList.size() > 0) {
                selectRecipients.setDeptList(deptList);
            }
            if (null != staffList && staffList.size() > 0) {
                selectRecipients.setStaffList(staffList);
            }
            initSelectLay();
        }
    }

    /**
     * Builds a fresh adapter on each call from the current selection and permission info, with a
     * new handler through which the adapter can send an updated selection back. The grid is
     * measured, then its height is capped at six title heights once there are more than 12 entries
     * (three full rows of four), so longer lists scroll inside it; for example, 8 departments plus
     * 5 staff give 13, so the height becomes lp.titleH * 6.
     */
    private void initSelectLay() {
        adapter = new SelectPersonAdapter(this,
                new SelectedRecipientsHandler(), selectRecipients,
                permissionRecipients);
        selectList_lv.setAdapter(adapter);
        selectList_lv.measure(0, 0);
        if ((selectRecipients.getDeptList().size() + selectRecipients
                .getStaffList().size()) > 12) {
            selectList_lv.getLayoutParams().height = lp.titleH * 6;
        }
    }

    private void initPermissionSelectLay() {
        // Permission type 0 shows every row, type 1 hides the everyone row, and any other value
        // also hides my department. The assign row is never hidden here.
        if (permissionRecipients.getType() == 0) {
            all_lay.setVisibility(View.VISIBLE);
            allPerson_line.setVisibility(View.VISIBLE);
            myDept_lay.setVisibility(View.VISIBLE);
            myDept_line.setVisibility(View.VISIBLE);
        } else if (permissionRecipients.getType() == 1) {
            all_lay.setVisibility(View.GONE);
            allPerson_line.setVisibility(View.GONE);
            myDept_lay.setVisibility(View.VISIBLE);
            myDept_line.setVisibility(View.VISIBLE);
        } else {
            all_lay.setVisibility(View.GONE);
            allPerson_line.setVisibility(View.GONE);
            myDept_lay.setVisibility(View.GONE);
            myDept_line.setVisibility(View.GONE);
        }
        // A type of -1 shows the assign mark; initUsuLay, run right after, shows it as well, since
        // -1 falls into its else branch.
        if (selectRecipients.getType() == -1) {// 指定通报对象
            assignDept_iv.setVisibility(View.VISIBLE);
        }
        initSelectLay();
    }

    private void initUsuLay() {
        // Types 0 and 1 mark everyone and my department; any other value, including 2 and -1,
        // marks the assign row.
        if (selectRecipients.getType() == 0) {// 全部
            myDept_iv.setVisibility(View.GONE);
            allPerson_iv.setVisibility(View.VISIBLE);
            assignDept_iv.setVisibility(View.GONE);
        } else if (selectRecipients.getType() == 1) {// 我的部门
            myDept_iv.setVisibility(View.VISIBLE);
            allPerson_iv.setVisibility(View.GONE);
            assignDept_iv.setVisibility(View.GONE);
        } else {
            myDept_iv.setVisibility(View.GONE);
            allPerson_iv.setVisibility(View.GONE);
            assignDept_iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On AFFIRM_CONFIRM, returns selectRecipients under "recipients" with EXTRA_SELECTOK, the same
     * key and code that onActivityResult here accepts. Any other type returns EXTRA_SELECTCACENL
     * with no data.
     */
    private class AffirmClick implements View.OnClickListener {
        private int type = 0;

        public AffirmClick(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            if (type == AFFIRM_CONFIRM) {
                Intent intent = new Intent();
                intent.putExtra("recipients", selectRecipients);
                setResult(EXTRA_SELECTOK, intent);
                finish();
            } else {
                setResult(EXTRA_SELECTCACENL);
                finish();
            }
        }
    }

    private class SelectTypeClick implements View.OnClickListener {
        private int type = 0;

        public SelectTypeClick(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // Only the type changes; the department and staff lists are kept. So switching to
            // everyone and then back to assign keeps the earlier picks. The switch has no default,
            // so a type outside 0 to 2 would be stored without changing any mark.
            selectRecipients.setType(type);
            switch (type) {
                case SELECTTYPE_ALL:
                    myDept_iv.setVisibility(View.GONE);
                    allPerson_iv.setVisibility(View.VISIBLE);
                    assignDept_iv.setVisibility(View.GONE);
                    break;
                case SELECTTYPE_MYDEPT:
                    myDept_iv.setVisibility(View.VISIBLE);
                    allPerson_iv.setVisibility(View.GONE);
                    assignDept_iv.setVisibility(View.GONE);
                    break;

                case SELECTTYPE_ASSIGN:
                    myDept_iv.setVisibility(View.GONE);
                    allPerson_iv.setVisibility(View.GONE);
                    assignDept_iv.setVisibility(View.VISIBLE);
                    break;
            }
            initSelectLay();
        }
    }

    private class BackOnClick implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Leaves without setting a result in this class.
            onBackPressed();
            finish();
        }
    }

    /**
     * Created with the no-argument Handler constructor on the thread that runs initSelectLay, the
     * UI thread here, so messages are handled there. A message with what 0 carries a replacement
     * RecipientsInfo in obj; other codes are ignored. It only stores the object and does not
     * rebuild the grid.
     */
    private class SelectedRecipientsHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                selectRecipients = (RecipientsInfo) message.obj;
            }
        }
    }
}
