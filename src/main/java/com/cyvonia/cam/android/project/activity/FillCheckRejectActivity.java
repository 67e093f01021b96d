/*
 * Collects a rejection reason for one or more overtime or missed-sign-in requests and submits them
 * to the audit endpoint in one request. The requests arrive as a map from id to bean in the
 * "fillchecks" extra, and only the map keys are sent. A successful reply triggers two broadcasts
 * before the screen closes: one to the to-do list, sent only when a function was given, and one on
 * "project_fill_check_audit_filter", which closes the detail screen that opened this one.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.task.FillCheckAutitTask;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FillCheckRejectActivity extends BaseWatcherActivity {

    private RelativeLayout titleLay;
    private RelativeLayout gobacklay;
    private ImageView gobackImg;
    private TextView titleTv;
    private RelativeLayout reasonLay;
    private RelativeLayout btnLay;
    private Button submit;
    private InstantAutoComplete reason;
    private RequestURL res;
    private CAMApp app;
    private LayoutProportion proportion;
    /**
     * Requests to reject, keyed by id. Only the keys are read; null keys are skipped when building
     * the request.
     */
    private HashMap<String, ProjectFillCheckBean> list;
    private JSONArray ids;
    private ArrayAdapter<String> reasonAdapter;
    private EditHistoryDB dbHelper;
    private ArrayList<String> historyList;
    private int function;
    private boolean isPush = false;
    private RelativeLayout baffleLay;
    private boolean isBatch = false;
    /**
     * Ids sent in the last submit, reused in the success broadcasts as an ArrayList<String> extra.
     */
    private ArrayList<String> idList = new ArrayList<String>();
    private ProjectWork work;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_fill_check_reject);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        res = app.getRequestUrl();

        Intent intent = getIntent();
        function = intent.getIntExtra("function", -1);

        // This cast assumes the caller put a HashMap<String, ProjectFillCheckBean>, as
        // FillCheckDetaillActivity does.
        list = (HashMap<String, ProjectFillCheckBean>) intent.getSerializableExtra("fillchecks");
        initView();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        titleLay = (RelativeLayout) findViewById(R.id.reject_top);
        gobacklay = (RelativeLayout) findViewById(R.id.reject_goback);
        gobackImg = (ImageView) findViewById(R.id.reject_goback_icon);
        titleTv = (TextView) findViewById(R.id.reject_title);
        btnLay = (RelativeLayout) findViewById(R.id.reject_btn);
        baffleLay = (RelativeLayout) findViewById(R.id.reject_baffle_layer);
        Helper.setProgressFor6((ProgressBar)findViewById(R.id.reject_baffle_progress));
        reasonLay = (RelativeLayout) findViewById(R.id.reject_body);
        reason = (InstantAutoComplete) findViewById(R.id.reject_reason);
        submit = (Button) findViewById(R.id.reject_submit_btn);

        // Gives the reason area a quarter of the screen height below the title bar, using integer
        // division. For example, a 1920 px screen with a 150 px title gives (1920 - 150) / 4 = 442
        // px as the minimum height.
        int util = (DensityUtil.getScreenHeight(this) - proportion.titleH) / 4;
        reason.getLayoutParams().width = proportion.submitW;
        reasonLay.setMinimumHeight(util);

        // The button bar is three button heights tall, so the submit button has a margin around
        // it.
        btnLay.getLayoutParams().height = proportion.submitH * 3;
        submit.getLayoutParams().width = proportion.submitW;
        submit.getLayoutParams().height = proportion.submitH;

        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);

        initEvent();
    }

    private void initEvent() {

        gobacklay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Helper.hideInputMethod(FillCheckRejectActivity.this, reason);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        reason.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // A reason that is blank after trimming is refused with a toast and nothing is sent.
        // Otherwise the baffle layer blocks input, and every non-null key is added to both the
        // JSON id array and idList. Then {"action":1,"ids":[...],"reason":...} is posted, and
        // auditHandler receives the result.
        submit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                String reasonStr = reason.getText().toString().trim();
                if (reasonStr == null || reasonStr.equals("")) {
                    Toast.makeText(FillCheckRejectActivity.this, "必须填写驳回原因",
                            Toast.LENGTH_LONG).show();
                } else {
                    Helper.waitingOn(baffleLay);
                    ids = new JSONArray();

                    Set<Map.Entry<String, ProjectFillCheckBean>> set = list
                            .entrySet();
                    for (Iterator<Map.Entry<String, ProjectFillCheckBean>> it = set
                            .iterator(); it.hasNext();) {

                        JSONObject params = new JSONObject();
                        Map.Entry<String, ProjectFillCheckBean> entry = (Map.Entry<String, ProjectFillCheckBean>) it.next();
                        if (entry.getKey() != null) {
                            try {
                                ids.put(entry.getKey());
                                idList.add(entry.getKey());
                            } catch (Exception e) {
                            }
                        }
                    }

                    FillCheckAutitTask task = new FillCheckAutitTask(
                            FillCheckRejectActivity.this, auditHandler, null);
                    HttpPost post = new HttpPost(res.req(RequestURL.Path.FillCheckAudit));

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("action", 1);
                        obj.put("ids", ids);

                        // The field's text is sent as typed, not the trimmed copy used for the
                        // empty check above.
                        obj.put("reason", reason.getText());

                        StringEntity entity = new StringEntity(obj.toString(),
                                "utf-8");
                        post.setEntity(entity);
                        task.execute(new HttpJson(post));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Tapping anywhere in the body area opens the keyboard for the reason field.
        reasonLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Helper.showInputMethod(FillCheckRejectActivity.this, reason);
            }
        });
    }

    /**
     * what 0 means the rejection succeeded. The ids go to the to-do list (only when a function was
     * given) and to the detail screen's receiver, which finishes on receipt. The keyboard is
     * hidden and this screen closes. what 1 shows the server's error text and leaves the reason in
     * place so the user can retry. The baffle is hidden for every message.
     */
    Handler auditHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                if (function != -1) {
                    Intent intent = new Intent(
                            "upload_todo_list_filter");
                    intent.putExtra("function", function);
                    intent.putExtra("ids", idList);
                    sendBroadcast(intent);
                }

                Intent intent = new Intent("project_fill_check_audit_filter");
                intent.putExtra("fillchecks", idList);
                intent.putExtra("reason", reason.getText());
                sendBroadcast(intent);

                Toast.makeText(FillCheckRejectActivity.this, "审批成功",
                        Toast.LENGTH_LONG).show();
                FillCheckRejectActivity.this.finish();
                FillCheckRejectActivity.this.overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_right_out);
                Helper.hideInputMethod(FillCheckRejectActivity.this, reason);
                Helper.waitingOff(baffleLay);
                break;
            case 1:
                Helper.waitingOff(baffleLay);
                Toast.makeText(FillCheckRejectActivity.this, (String) msg.obj,
                        Toast.LENGTH_LONG).show();
                break;
            }
            baffleLay.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };

    /**
     * The back key hides the keyboard first, so it doesn't stay over the previous screen, then
     * finishes with the slide-right animation. The method returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Helper.hideInputMethod(FillCheckRejectActivity.this, reason);
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        return false;
    }
}
