/*
 * Lets the user add a remark to one abnormal attendance record, which arrives as the
 * ABNORMAL_CHECKED intent extra. onCreate takes the screen proportions and request URL builder
 * from the application object and reads the record, then initView sizes the views and fills the
 * reason box from any memo the record already has. initEvent wires the back area and the submit
 * button. Submit posts the memo and the record id as JSON through AddMomeTask while a baffle layer
 * covers the screen. On success the matching entry in the application's shared abnormal list takes
 * the new memo and the screen closes; otherwise the server's reason is shown in a toast.
 */
package com.cyvonia.cam.android.phone.checklist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.attend.managerlist.AbnormalChecked;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 考勤异常备注
 */
public class AbnormalAttRemarkActivity extends BaseWatcherActivity {

    private CAMApp app;

    private ProjectWork work;

    private RequestURL res;

    private RelativeLayout baffleLay, titleLay, gobacklay, btnLay;

    private ImageView gobackImg;

    private LayoutProportion proportion;

    private TextView explain;

    private InstantAutoComplete reason;

    private Button submit;

    private ArrayAdapter<String> reasonAdapter;

    private EditHistoryDB dbHelper;

    private ArrayList<String> historyList;

    /**
     * The record being annotated. initView reads its memo without a null check, so callers must
     * always supply the ABNORMAL_CHECKED extra.
     */
    private AbnormalChecked amChecked;

    private boolean isPush = false;

    /**
     * Intent extra key under which callers pass the serializable AbnormalChecked record.
     */
    public static final String ABNORMAL_CHECKED = "abnormal_checked";

    /**
     * The content view is set and every view is looked up and wired before super.onCreate runs, so
     * the views already exist when the base class's onCreate executes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        CheckHitUtil.initSystemBar(this);

        setContentView(R.layout.activity_remark);

        app = (CAMApp) getApplication();

        proportion = app.getProportion();

        res=app.getRequestUrl();

        amChecked = (AbnormalChecked)getIntent().getSerializableExtra(ABNORMAL_CHECKED);

        initView();

        super.onCreate(savedInstanceState);
    }


    private void initView() {

        titleLay = (RelativeLayout) findViewById(R.id.remark_top);
        gobacklay = (RelativeLayout) findViewById(R.id.remark_goback);

        gobackImg = (ImageView) findViewById(R.id.remark_goback_icon);
        explain = (TextView) findViewById(R.id.explain_tv);
        btnLay = (RelativeLayout) findViewById(R.id.remark_btn);

        baffleLay = (RelativeLayout) findViewById(R.id.remark_baffle_layer);
        ProgressBar baffleBar = (ProgressBar) findViewById(R.id.remark_baffle_progress);
        Helper.setProgressFor6(baffleBar);

        RelativeLayout body = (RelativeLayout) findViewById(R.id.remark_body);

        reason = (InstantAutoComplete) findViewById(R.id.remark_reason);
        submit = (Button) findViewById(R.id.remark_submit_btn);

        // Minimum body height is a quarter of the screen height left below the title bar; for
        // example, a 1920 px screen with a 160 px title gives (1920 - 160) / 4 = 440 px.
        int height = (DensityUtil.getScreenHeight(this) - proportion.titleH) / 4;

        reason.getLayoutParams().width = (proportion.submitW);
        body.setMinimumHeight(height);
        // The button area is three submit-button heights tall, which leaves space around the
        // single button.
        btnLay.getLayoutParams().height = (proportion.submitH * 3);
        submit.getLayoutParams().width = proportion.submitW;
        submit.getLayoutParams().height = (proportion.submitH);
        titleLay.getLayoutParams().height = (proportion.titleH);
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
                proportion.title_backW);
        explain.setText("补填备注会通知主管重新核对考勤结果，备注只能补填一次，请谨慎填写。");

        // The explanation text is assigned but the view stays hidden, so it never appears on this
        // screen.
        explain.setVisibility(View.GONE);
        // The box is prefilled only when the existing memo is non-null and non-empty; otherwise it
        // keeps its layout default.
        if (amChecked.getMemo() != null && !amChecked.getMemo().equals("")) {
            reason.setText(amChecked.getMemo());
        }

        initEvent();
    }

    private void initAdater() {
        reasonAdapter = new ArrayAdapter<String>(this, R.layout.edit_history_item, new ArrayList<String>());
        reason.setAdapter(reasonAdapter);
    }

    private void initEvent() {

        gobacklay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                Helper.hideInputMethod(AbnormalAttRemarkActivity.this, reason);

                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);

            }
        });

        reason.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                // The text is trimmed first, so input made only of spaces counts as empty: a toast
                // asks for a reason and no request is sent.
                String memo = reason.getText().toString().trim();
                if(memo == null || memo.equals("")){
                    Toast.makeText(AbnormalAttRemarkActivity.this, "请输入原因", Toast.LENGTH_LONG).show();
                    return;
                }

                // The baffle blocks further taps while the request runs; AddMomeTask.onPostExecute
                // hides it again.
                baffleLay.setVisibility(View.VISIBLE);

                // Passes no handler and no task list to BaseAsyncTask, so this request is not
                // tracked in any shared task map.
                AddMomeTask momeTask = new AddMomeTask(AbnormalAttRemarkActivity.this, null, null);

                HttpPost request = new HttpPost(res.req(RequestURL.Path.AtdAddmemo));
                JSONObject data = new JSONObject();
                try{
                    data.put("memo", memo);
                    data.put("id", amChecked.getId());
                    // The body is UTF-8 JSON of the form {"memo": text, "id": record id}. A
                    // failure while building it is only printed, and then the task is not
                    // executed.
                    request.setEntity(new StringEntity(data.toString(), "utf-8"));
                    momeTask.execute(new HttpJson(request));
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Back is handled like the on-screen back area: keyboard hidden, activity finished,
     * slide-right animation. The method returns false for every key, back included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Helper.hideInputMethod(this, reason);

            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);

        }
        return false;
    }

    /**
     * Only when the reason box is empty does this swap in an adapter built from the history
     * records and open the drop-down; text that is already typed is left alone.
     */
    private void showHistoryReason() {
        historyList = dbHelper.getHistroryRecode(14, 1);
        String content = reason.getText().toString();
        if (content != null && !content.equals("")) {//reason already has content, leave it as is
        } else {
            reasonAdapter = new ArrayAdapter<String>(this, R.layout.edit_history_item, historyList);
            reason.setAdapter(reasonAdapter);
            reasonAdapter.notifyDataSetChanged();
            reason.showDropDown();
        }

    }



    /**
     * Sends the add-memo request and applies the result on the UI thread when it completes.
     */
    class AddMomeTask extends BaseAsyncTask {

        public AddMomeTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
            super(context, handler, taskList);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A cancelled task returns before touching the shared list or the views.
            if (isCancelled()) {
                return;
            }
            if (Helper.check(result)) {
                // Updates the cached record in the application's shared abnormal list in place. It
                // matches by id and stops at the first match, so the list shows the new memo after
                // this screen closes.
                ArrayList<AbnormalChecked> abnormallist = app.getDataAttend().getAbnormallist();
                for(int i = 0; i < abnormallist.size(); i++){
                    AbnormalChecked checked = abnormallist.get(i);
                    if(checked.getId().equals(amChecked.getId())){
                        // Reads the box again and trims it the same way as at submit, so the
                        // cached memo matches the text that was sent.
                        checked.setMemo(reason.getText().toString().trim());
                        break;
                    }
                }

                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                // The server's "explanation" field is preferred, with "message" as the fallback;
                // if both are missing, the toast is empty.
                String des = result.optString("explanation",
                        "");
                if (des.equals("")) {
                    des = result
                            .optString("message", "");
                }
                Toast.makeText(AbnormalAttRemarkActivity.this,
                        des, Toast.LENGTH_LONG).show();
            }

            // Runs after both outcomes, so the baffle is cleared even when the screen is already
            // finishing.
            baffleLay.setVisibility(View.GONE);
        }
    }
}
