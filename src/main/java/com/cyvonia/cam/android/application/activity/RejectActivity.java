/*
 * Collects a rejection reason for an overtime request and submits it to the audit endpoint.
 * onCreate reads the request bean and routing flags from the intent, then binds and sizes the
 * views. Half a second later it focuses the reason field and drops down earlier reasons from
 * EditHistoryDB. Submitting posts the bean id with action 1 and the text. Task.onPostExecute then
 * saves the reason to history, sets a result for the screen that started the approval, may
 * broadcast a to-do update, and closes. The history key pair (14, 1) is shared by the read in
 * showHistoryReason and the write in Task, so saved reasons come back as suggestions.
 */
package com.cyvonia.cam.android.application.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RejectActivity extends BaseWatcherActivity {
    private LayoutProportion proportion;
    private RequestURL res;
    private InstantAutoComplete reason;
    private Button submit;
    private RelativeLayout baffleLay, btnLay, gobacklay, titleLay;
    private ProgressBar progressBar;
    private ImageView gobackImg;
    private OverTimeBean bean;
    private ArrayList<String> historyList;
    private EditHistoryDB dbHelper;
    private CAMApp app;
    private ArrayAdapter<String> reasonAdapter;
    /**
     * When true, no result intent is delivered after a successful reject.
     */
    private boolean isPush = false;
    /**
     * Decides whether the result goes to this activity or to the application's apply activity, and
     * whether that apply activity is finished too.
     */
    private boolean isFromListReject = false;//是否从列表界面点的拒绝
    /**
     * -1 means no to-do broadcast after success; any other value is sent along with the broadcast.
     */
    private int function = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_reject);
        app = (CAMApp) getApplication();
        // The history helper is obtained per tenant, so suggestions come from the current tenant's
        // store.
        dbHelper = app.getHistoryDbHelper(app.getTenant());
        proportion = app.getProportion();
        res = app.getRequestUrl();
        Intent intent = getIntent();
        // The bean must be present: both the submit handler and Task call bean.getId().
        bean = (OverTimeBean) intent.getSerializableExtra("object");
        isPush = intent.getBooleanExtra("isPush", false);
        isFromListReject = intent.getBooleanExtra("isfromlist2reject", false);
        function = intent.getIntExtra("function", -1);
        initView();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        titleLay = (RelativeLayout) findViewById(R.id.reject_top);
        gobacklay = (RelativeLayout) findViewById(R.id.reject_goback);
        gobackImg = (ImageView) findViewById(R.id.reject_goback_icon);
        btnLay = (RelativeLayout) findViewById(R.id.reject_btn);
        baffleLay = (RelativeLayout) findViewById(R.id.reject_baffle_layer);
        RelativeLayout bodyLay = (RelativeLayout) findViewById(R.id.reject_body);
        reason = (InstantAutoComplete) findViewById(R.id.reject_reason);
        progressBar = (ProgressBar) findViewById(R.id.reject_baffle_progress);
        Helper.setProgressFor6(progressBar);
        initAdater();
        submit = (Button) findViewById(R.id.reject_submit_btn);
        int height = DensityUtil.getScreenHeight(this);
        // The body gets a quarter of the screen height below the title. For example, a 1920 px
        // screen with a 120 px title gives (1920 - 120) / 4 = 450 px minimum height.
        height = (height - proportion.titleH) / 4;
        reason.getLayoutParams().width = proportion.submitW;
        bodyLay.setMinimumHeight(height);
        // The button area is three button-heights tall around a submit button of one height.
        btnLay.getLayoutParams().height = proportion.submitH * 3;
        submit.getLayoutParams().width = proportion.submitW;
        submit.getLayoutParams().height = proportion.submitH;
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
                proportion.title_backW);
        initEvent();
        // After 500 ms the field is focused and the history dropdown is opened; any error thrown
        // meanwhile is swallowed.
        delayShowHistoryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (RejectActivity.this != null) {
                        reason.requestFocus();
                        showHistoryReason();
                    }
                } catch (Throwable e) {
                }
            }
        }, 500);
    }

    private void initAdater() {
        // Starts with an empty list so the field has an adapter before history is loaded;
        // showHistoryReason later replaces it.
        reasonAdapter = new ArrayAdapter<String>(this,
                R.layout.edit_history_item, new ArrayList<String>());
        reason.setAdapter(reasonAdapter);
    }

    private void initEvent() {
        gobacklay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Helper.hideInputMethod(RejectActivity.this, reason);
                RejectActivity.this.finish();
                RejectActivity.this.overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        reason.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showHistoryReason();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = reason.getText().toString();
                // An empty reason is refused with a toast and nothing is sent; text made only of
                // whitespace passes this check.
                if (str == null || str.equals("")) {
                    Toast.makeText(RejectActivity.this, "请输入驳回原因",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Helper.hideInputMethod(RejectActivity.this, reason);
                // The overlay blocks further taps until Task.onPostExecute hides it.
                baffleLay.setVisibility(View.VISIBLE);
                Task task = new Task(RejectActivity.this, null, null);
                JSONObject data = new JSONObject();
                try {
                    HttpPost request = new HttpPost(res.req(RequestURL.Path.overTiemAudit));
                    data.put("id", bean.getId());
                    data.put("action", 1); // 1：驳回
                    data.put("reject", str);
                    StringEntity params = new StringEntity(data.toString(),
                            "utf-8");
                    request.setEntity(params);
                    task.execute(new HttpJson(request));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created with the looper of the thread that builds the activity; used only for the delayed
     * history dropdown.
     */
    private Handler delayShowHistoryHandler = new Handler();

    class Task extends BaseAsyncTask {
        public Task(Context context,
                    Handler handler,
                    HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
            super(context, handler, taskMap);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                baffleLay.setVisibility(View.GONE);
                return;
            }
            // On success, saving the reason, setting a result and closing the apply activity all
            // require the application's apply activity; without it only the broadcast and this
            // screen's closing happen.
            if (Helper.check(result)) {
                if (app.getApplyActivity() != null) {
                    if (reason != null) {
                        String inputTxt = reason.getText().toString().trim();
                        if (!StringUtil.isEmpty(inputTxt)) {
                            // A trimmed, non-empty reason goes into the same history slot that
                            // showHistoryReason reads.
                            dbHelper.replace(inputTxt, 14, 1);
                        }
                    }
                    Toast.makeText(RejectActivity.this, "审批成功", Toast.LENGTH_LONG)
                            .show();
                    // Push-launched rejects return no result. Otherwise the result carries the id,
                    // state 2 and the reason. It is set on this activity when opened from the
                    // list, and on the apply activity otherwise.
                    if (!isPush) {

                        Intent intent = new Intent();
                        intent.putExtra("id", bean.getId());
                        intent.putExtra("state", 2);
                        intent.putExtra("option", reason.getText().toString());
                        if (isFromListReject) {
                            setResult(Activity.RESULT_OK, intent);
                        } else {
                            app.getApplyActivity()
                                    .setResult(Activity.RESULT_OK, intent);
                        }
                    }

                    // When not opened from the list, the apply activity is closed as well, so both
                    // screens disappear together.
                    if (!isFromListReject) {
                        app.getApplyActivity()
                                .finish();
                    }
                }
                // The to-do broadcast goes out whenever a function was passed, even if there is no
                // apply activity.
                if (function != -1) {// 需要更新待办
                    Intent intentBroad = new Intent("upload_todo_list_filter");
                    intentBroad.putExtra("id", bean.getId());
                    intentBroad.putExtra("function", function);
                    sendBroadcast(intentBroad);
                }
                RejectActivity.this.finish();
                RejectActivity.this.overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_down_out);
            } else {
                // The failure text prefers explanation and falls back to message; it may still be
                // empty.
                String explanation = result.optString("explanation", "");
                if (explanation.equals("")) {
                    explanation = result.optString("message", "");
                }
                Toast.makeText(RejectActivity.this, explanation,
                        Toast.LENGTH_LONG).show();
            }
            // The overlay is hidden on both success and failure; on success the activity is
            // already finishing.
            baffleLay.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the title bar's back button: the keyboard is hidden and the activity
        // finishes with the same slide-out animation. false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Helper.hideInputMethod(RejectActivity.this, reason);
            RejectActivity.this.finish();
            RejectActivity.this.overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        return false;
    }

    /**
     * 显示历史缓存
     */
    private void showHistoryReason() {
        // History is reread on each call, so reasons saved by earlier rejects appear. The dropdown
        // opens only while the field is empty, so text already typed is left alone.
        historyList = dbHelper.getHistroryRecode(14, 1);
        String strtmp = reason.getText().toString();
        if (strtmp == null || strtmp.equals("")) {
            reasonAdapter = new ArrayAdapter<String>(this,
                    R.layout.edit_history_item, historyList);
            reason.setAdapter(reasonAdapter);
            reasonAdapter.notifyDataSetChanged();
            reason.showDropDown();
        }
    }
}
