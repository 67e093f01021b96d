/*
 * Runs a batch attendance-check screen that switches between two views stacked in one body layout:
 * a BatchAllAudit list built from the records passed in the launching intent, and a ListView of
 * attendance types to pick from. The texts of the title and back labels double as the screen
 * state. The back button, the system back key and the list callbacks all read or set these texts
 * to decide which view is showing. Picking a type hands its title to the audit list and returns to
 * it. The list's hide callback clears the waiting overlay, sets result 1 and closes the activity.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.AuditResultListAdapter;
import com.cyvonia.cam.android.phone.attend.managerlist.BatchAllAudit;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.view.BodyAttend;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Map;

public class BatchAuditActivity extends BaseWatcherActivity {

    private LayoutProportion proportion;

    private RelativeLayout title_layout;// 标题栏
    private RelativeLayout body_layout;// 正文栏
    private RelativeLayout baffle_layout;// 正在等待中的缓冲
    private RelativeLayout goback_layout;

    /**
     * This label and AUDITTYPE and BATCHAUDIT below are compared with equals in the back handlers,
     * so whatever text is set on the labels is the only record of which view is showing and must
     * match these strings exactly.
     */
    private static String AUDITLIST = "考勤核对";

    private ListView auditTypeView;// 考勤类型
    private TextView title_tv;
    private TextView goBack_tv;
    private static String AUDITTYPE = "考勤类型";
    private static String BATCHAUDIT = "批量核对";
    private AuditResultListAdapter lvTypeAdapter;// 考勤类型适配器
    /**
     * Type rows read from the launching bundle; each map's "title" entry is the type name handed
     * to the audit list on click.
     */
    private ArrayList<Map<String, Object>> lvTypeList = null;// 考勤类型数据集合
    private BatchAllAudit mbatchAllAuditView;// 审核列表
    private ArrayList<DataAttend4Aud> selectList = null;// 已选列表

    private RequestURL requestUrl;// 访问地址
    private ArrayList<Map<String, Object>> audtiType;
    /**
     * Held only for the public accessors below; nothing in this activity reads it.
     */
    private String AuditReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batchaudit);
        requestUrl = CAMApp.getInstance().getRequestUrl();
        proportion = CAMApp.getInstance().getProportion();
        // Precondition: the intent carries this bundle with "audittype" and "selectlist" entries,
        // since the bundle is dereferenced directly.
        Bundle bundle = getIntent().getBundleExtra("batchaudtidata");
        lvTypeList = (ArrayList<Map<String, Object>>) bundle.get("audittype");
        selectList = (ArrayList<DataAttend4Aud>) bundle.get("selectlist");
        initView();
    }

    public void initView() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        title_layout = (RelativeLayout) findViewById(R.id.batchaudit_title);;// 标题栏
        body_layout = (RelativeLayout) findViewById(R.id.batchaudit_body);

        baffle_layout = (RelativeLayout) findViewById(R.id.batchaudit_baffle);;// 正在等待中的缓冲
        goback_layout = (RelativeLayout) findViewById(R.id.batchaudit_goback_more_list);
        // 返回键
        ImageView goback_pic = (ImageView) findViewById(R.id.batchaudit_goback_list_img);
        LayoutProportion pro = CAMApp.getInstance().getProportion();
        Helper.setHeightAndWidth(goback_pic, pro.title_backH, pro.title_backW);
        // 缓冲界面
        View v = mInflater.inflate(R.layout.baffle_plate, null);
        ProgressBar loading_progress = (ProgressBar) v.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(loading_progress);
        baffle_layout.addView(v);
        title_tv = (TextView) findViewById(R.id.batchaudit_text);
        goBack_tv = (TextView) findViewById(R.id.batchaudit_goback_text);
        /** 批量审核界面 审核列表 **/
        mbatchAllAuditView = new BatchAllAudit(this, proportion, new BodyAttend.BatchAuditHideListener() {
            @Override
            public void hide() {
                goBack_tv.setText(AUDITLIST);
                title_tv.setText(BATCHAUDIT);
                Helper.waitingOff(baffle_layout);
                BatchAuditActivity.this.setResult(1);
                BatchAuditActivity.this.finish();
            }
        }, new BodyAttend.BatchPickAttendTypeListener() {
            @Override
            public void pick() {
                // 返回按钮 换成 批量审核界面 标题 换成 选择类型 显示审核类型
                goBack_tv.setText(BATCHAUDIT);
                title_tv.setText(AUDITTYPE);
                auditTypeView.setVisibility(View.VISIBLE);
                mbatchAllAuditView.setVisibility(View.GONE);
            }
        }, requestUrl);
        // 从审核列表里传递过来选择了的列表
        if (selectList != null && selectList.size() > 0) {
            // 审核列表里添加列表
            mbatchAllAuditView.show(selectList);
        }
        /** 批量审核界面 考勤类型界面初始化 通过此listview选择考勤类型 **/
        auditTypeView = (ListView) mInflater.inflate(R.layout.bodyleavetype, null);
        auditTypeView.setCacheColorHint(0);
        auditTypeView.setFadingEdgeLength(0);
        // Starts hidden so the audit list is the first view the user sees.
        auditTypeView.setVisibility(View.GONE);
        // 考勤类型列表 选择考勤事项 listViewItem 点击事件
        auditTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes lvTypeList directly because the adapter below is built on that
                // same list, so row order and list order always agree.
                Map<String, Object> map = (Map<String, Object>) lvTypeList.get(position);
                String type = (String) map.get("title");
                // 审核列表考勤类型 换成选择的考勤事项
                mbatchAllAuditView.setType(type);
                // 标题 换成 批量审核界面 返回按钮 换成 考勤核对 显示批量审核界面
                title_tv.setText(BATCHAUDIT);
                goBack_tv.setText(AUDITLIST);
                auditTypeView.setVisibility(View.GONE);
                mbatchAllAuditView.setVisibility(View.VISIBLE);
            }
        });
        // 考勤类型表单初始化
        lvTypeAdapter = new AuditResultListAdapter(this, lvTypeList);
        auditTypeView.setAdapter(lvTypeAdapter);
        lvTypeAdapter.notifyDataSetChanged();
        // 将以上两个界面添加进去
        body_layout.addView(mbatchAllAuditView, Helper.fillparent);
        // Added after the audit list, so it lies on top in the RelativeLayout; the handlers keep
        // exactly one of the two VISIBLE at a time.
        body_layout.addView(auditTypeView, Helper.fillparent);

        /*************** 标题栏监听 根据 标题 进活动 *****************************************/
        // 事件 返回键
        goback_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果不是从审核类型界面退出 就回到上级界面 否则 就切换到批量审核列表界面
                if (goBack_tv.getText().toString().equals(AUDITLIST)) {
                    onBackPressed();
                } else {
                    gotoAuditListTitleChange();
                }
            }
        });
    }

    // 获取审核原因
    public String getAuditReason() {
        return AuditReason;
    }

    // 设置审核原因
    public void setAuditReason(String result) {
        this.AuditReason = result;
    }

    /**
     * 隐藏软键盘
     * 
     * @param editText
     *            输入框
     */

    public void hideSoftKeyboard(EditText editText) {
        // The EditText's window token identifies which window's keyboard to close; flag 0 requests
        // no special hide behaviour.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 重载方法 按下返回键时动作
     */
    @Override
    public void onBackPressed() {
        // 如果标题现在显示AUDITTYPE, 切换回批量审核列表界面
        if (title_tv.getText().toString().equals(AUDITTYPE)) {
            // The title reads AUDITTYPE only while the type list is showing, as set by the pick
            // callback.
            gotoAuditListTitleChange();
        } else {
            // 直接返回上级界面
            super.onBackPressed();
        }
    }

    /**
     * 显示审核列表界面
     */
    public void gotoAuditListTitleChange() {
        // 返回按钮显示考勤核对
        goBack_tv.setText(AUDITLIST);
        // 显示批量审核
        title_tv.setText(BATCHAUDIT);
        // 隐藏考勤类型,显示批量审核列表
        auditTypeView.setVisibility(View.GONE);
        // Resetting both labels here puts the state texts back to the list state, so the next back
        // press or back-button tap leaves the activity.
        mbatchAllAuditView.setVisibility(View.VISIBLE);
    }

    public RelativeLayout getBatchAuditLayout() {
        // Exposes the waiting overlay that initView filled with the progress plate, so other code
        // can drive it; the hide callback switches it off with Helper.waitingOff.
        return baffle_layout;
    }
}
