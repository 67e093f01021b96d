/*
 * Full-screen overlay for auditing a batch of attendance records at once. show receives the
 * records, the result row calls the pick listener, setType writes the chosen result, and the user
 * types a reason with suggestions drawn from saved history. Submit sends the record ids, reason
 * and result through HttpJson on a DoSubmitBatch task. On success the task writes auditor, time,
 * reason and result into each record in place and broadcasts the ids. Visibility changes only
 * through show and hide, because the public setVisibility does nothing; hide clears the inputs and
 * notifies the hide listener.
 */
package com.cyvonia.cam.android.phone.attend.managerlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttendActivity;
import com.cyvonia.cam.android.phone.activity.BatchAuditActivity;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.view.BodyAttend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchAllAudit extends RelativeLayout {

    /**
     * Keys of the submit request body, which looks like
     * {"attendance_ids":["a","b"],"mark":"...","audresult":"..."}.
     */
    public static final String JK_MARK = "mark"; // 核对原因
    public static final String JK_IDS = "attendance_ids"; // 签到签退id 数组
    public static final String JK_RESULT = "audresult"; // 考勤核对结果

    private RelativeLayout body;
    private RelativeLayout billBody;
    private RelativeLayout resultLay;
    private RelativeLayout resultTextLay;
    private RelativeLayout remarkLay;
    private RelativeLayout btnLay;
    private View batchLine;
    private Button bn_submit;
    private Button bn_cancel;
    private ImageView arrows;
    private Context mContext;
    public InstantAutoComplete et_remark;
    private TextView tv_tpye;
    /**
     * Records being audited. show sets this list, and cancel or a failed submit clears it. After a
     * successful submit the same list objects are changed in place, so callers holding this list
     * see the new audit fields.
     */
    private List<DataAttend4Aud> ids;
    private BodyAttend.BatchAuditHideListener listener;
    private RequestURL requestUrl;
    /** 历史记录 */
	private ArrayList<String> historyList;
	private ArrayAdapter<String> reasonAdapter;
	private EditHistoryDB dbHelper;
    /**
     * Set only when the context is an AttendActivity or a BatchAuditActivity. Otherwise it stays
     * null, every instanceof branch below is skipped, and no waiting indicator is shown and no
     * reason is stored on a host.
     */
    private Activity pActivity;
    /**
     * First entry of the last successful response's auditinfolist, or null when that entry is
     * missing.
     */
    private JSONObject dayJson;

	private BodyAttend.BatchPickAttendTypeListener pickListener;
	
    public BatchAllAudit(Context context, LayoutProportion p,
            BodyAttend.BatchAuditHideListener listener, BodyAttend.BatchPickAttendTypeListener pickListener,RequestURL requestUrl) {
        super(context);
        this.requestUrl = requestUrl;
        this.pickListener = pickListener;
        this.listener = listener;
        this.setBackgroundColor(Color.WHITE);
        // A clickable view consumes the touches it receives, so taps on the overlay do not reach
        // the views beneath it.
        this.setClickable(true);
        this.setLayoutParams(Helper.fillparent);
        mContext = context;
        setBackgroundResource(R.color.defer_dialog_bg);
        CAMApp app = CAMApp.getInstance();
        // Reasons are saved with replace and loaded with getHistroryRecode, both called with the
        // same 8, 1 arguments, so saved reasons come back as suggestions.
        dbHelper = app.getHistoryDbHelper(app.getTenant());
        if (mContext instanceof AttendActivity) {
            pActivity = (AttendActivity) mContext;
        } else if (mContext instanceof BatchAuditActivity) {
            pActivity = (BatchAuditActivity) mContext;
        }
        body = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.batch_audit, this, true);
        body.setLayoutParams(Helper.fillparent);
        billBody = (RelativeLayout) findViewById(R.id.batch_bill);

        resultLay = (RelativeLayout) findViewById(R.id.batch_result_lay);
        resultTextLay = (RelativeLayout) findViewById(R.id.result_lay);
        remarkLay = (RelativeLayout) findViewById(R.id.batch_remark_lay);
        btnLay = (RelativeLayout) findViewById(R.id.batch_btn_lay);

        batchLine = findViewById(R.id.batch_line);

        arrows = (ImageView) findViewById(R.id.rigth_arrows);

        bn_submit = (Button) findViewById(R.id.batch_all_button_submit);
        bn_cancel = (Button) findViewById(R.id.batch_all_button_cancel);

        // Each button is 36% of the screen width, e.g. (int)(1080 * .36) = 388 px on a 1080 px
        // wide screen.
        bn_submit.getLayoutParams().height = p.baButtonH;
        bn_submit.getLayoutParams().width = (int) (p.screenW * .36);
        bn_cancel.getLayoutParams().height = p.baButtonH;
        bn_cancel.getLayoutParams().width = (int) (p.screenW * .36);

        // The button row gets 20/96 of the screen height using integer math, e.g. 1920 * 20 / 96 =
        // 400 px.
        btnLay.getLayoutParams().height = p.screenH * 20 / 96;

        Helper.setHeightAndWidth(arrows, (int) (p.aaRowH * 0.4),
                (int) (p.aaRowH * 0.4));

        resultLay.getLayoutParams().height = p.aaRowH;
        resultLay.getLayoutParams().width = (int) (p.screenW * 0.9);
        remarkLay.getLayoutParams().width = (int) (p.screenW * 0.9);
        btnLay.getLayoutParams().width = (int) (p.screenW * 0.8);
        tv_tpye = (TextView) findViewById(R.id.batch_all_type);
        tv_tpye.getLayoutParams().width = (int) (p.attBillW * 0.3);
        // Hides the keyboard before asking the pick listener for a result; the text that setType
        // later writes into tv_tpye is what submit reads.
        resultTextLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Helper.hideInputMethod(mContext, et_remark);
				pickListener.pick();
			}
		});
        
        et_remark = (InstantAutoComplete) findViewById(R.id.batch_all_remark);
        remarkLay.setMinimumHeight(p.baRemarkH);
        
        initAdater();
        // Calls super because this class's own setVisibility ignores all calls; the panel starts
        // hidden until show.
        super.setVisibility(View.GONE);
        bn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Helper.hideInputMethod(mContext, et_remark);
                // The waiting indicator appears only under BatchAuditActivity, so every early
                // return below must switch it off again.
                if(pActivity instanceof BatchAuditActivity){
                	Helper.waitingOn(((BatchAuditActivity) pActivity)
                            .getBatchAuditLayout());
                }
                String audresult = tv_tpye.getText().toString();
                // An empty result means nothing was picked, so submission stops with a prompt and
                // no request is sent.
                if (audresult == null || audresult.length() <= 0) {
                	if(pActivity instanceof BatchAuditActivity){
                		Helper.waitingOff(((BatchAuditActivity) pActivity)
                                .getBatchAuditLayout());
                	}
                    Toast.makeText(mContext, "请选择考勤核对结果",Toast.LENGTH_LONG).show();
                    return;
                } else {
                    JSONArray ids_json = new JSONArray();
                    for (int i = 0; i < ids.size(); i++) {
                        ids_json.put(ids.get(i).getId());
                    }
                    JSONObject req = new JSONObject();
                    try {
                        req.put(JK_IDS, ids_json);
                        req.put(JK_MARK, et_remark.getText().toString());
                        req.put(JK_RESULT, audresult);
                        // Also stores the reason on the host activity, so onPostExecute can copy
                        // it into each record's mark.
                        if(pActivity instanceof BatchAuditActivity){
                        	((BatchAuditActivity) pActivity).setAuditReason(et_remark
                    				.getText().toString());
                        }else if(pActivity instanceof AttendActivity){
                        	((AttendActivity) pActivity).setAuditReason(et_remark
                    				.getText().toString());
                        }
                    } catch (JSONException e) {
                        // If a JSON error occurs, the request is still sent with whatever keys
                        // were put before the failure.
                        e.printStackTrace();
                    }
                    HttpJson task = HttpJson.create(req,requestUrl.req(RequestURL.Path.AtdAudit));
                    // The chosen result goes to the task so it can be written into every record
                    // after the server accepts the audit.
                    new DoSubmitBatch(mContext, audresult).execute(task);
                }

            }
        });

        bn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pActivity instanceof BatchAuditActivity) {
                    ((BatchAuditActivity) pActivity)
                            .hideSoftKeyboard(et_remark);
                } else if (pActivity instanceof AttendActivity) {
                    ((AttendActivity)pActivity).hideSoftKeyboard(et_remark);
                }
                // Dropping the list before hide means the next show must supply the records again.
                ids = null;
                hide();
            }
        });
        
        et_remark.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				showHistoryReason();
				// Returning false still lets the text field handle the touch normally after the
				// suggestions are prepared.
				return false;
			}
		});
    }

    /**
     * Starts with an empty suggestion list; showHistoryReason swaps in the saved history whenever
     * the field is empty.
     */
    private void initAdater(){
    	reasonAdapter = new ArrayAdapter<String>(mContext,R.layout.edit_history_item, new ArrayList<String>());
        et_remark.setAdapter(reasonAdapter);
    }
    
    class DoSubmitBatch extends BaseAsyncTask {
        private String type;
        /**
         * Captures the list reference when the task is created, so a cancel that nulls the outer
         * field during the request does not affect the records updated here.
         */
        private List<DataAttend4Aud> ids = BatchAllAudit.this.ids;
        public DoSubmitBatch(Context context, String type) {
            super(context, null, null);
            this.type = type;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A cancelled task leaves both the panel and the records untouched.
            if (this.isCancelled()) {
                return;
            }
            if (Helper.check(result)) {
                ArrayList<DataAttend4Aud> current = new ArrayList<DataAttend4Aud>();
                ArrayList<String> currentIds = new ArrayList<String>();
                JSONArray auditinfolist = result.optJSONArray("auditinfolist");
                if (auditinfolist != null) {
                    // Only the first entry supplies auditor and time; when it is missing, the
                    // server clock and CAMApp.uname are used instead.
                    dayJson = auditinfolist.optJSONObject(0);

                    String mark = et_remark.getText().toString().trim();
                    if(!StringUtil.isEmpty(mark)){
                        // Only non-blank reasons are saved to history.
                        dbHelper.replace(mark, 8, 1);
                    }

                    Date optDate = new Date(dayJson == null ? CAMApp
                            .getServerTimeLong() : dayJson.optLong("audittime")); // 核对日期时间
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                    // Every record in the batch gets the same auditor, time, reason and result,
                    // including records that were already audited.
                    for (int i = 0; i < ids.size(); i++) {
                        currentIds.add(ids.get(i).getId());
                        if (!ids.get(i).isAudit()) {
                            current.add(ids.get(i));
                        }
                        ids.get(i).setAuditor(
                                dayJson == null ? CAMApp.uname : dayJson
                                        .optString("auditor", ""));// 核对人
                        ids.get(i).setAudittime(sdf.format(optDate));
                        if (pActivity instanceof BatchAuditActivity) {
                        	ids.get(i).setMark(
                                    ((BatchAuditActivity) pActivity)
                                            .getAuditReason());// 核对原因
                        } else if (pActivity instanceof AttendActivity) {
                        	ids.get(i).setMark(
                                    ((AttendActivity) pActivity)
                                            .getAuditReason());// 核对原因
                        }
                        ids.get(i).setAudit(true);// 已核对
                        ids.get(i).setAuditStatus("已核对");// 已核对
                        ids.get(i).setAudresult(type);
                    }
                }

                // Sent on every success. When auditinfolist is missing, the loop above never runs
                // and the ids extra is an empty list.
                Intent ac = new Intent("upload_todo_list_filter");
                ac.putExtra("function", 1);
                ac.putExtra("ids", currentIds);
                mContext.sendBroadcast(ac);

                Toast.makeText(mContext, "核对成功", Toast.LENGTH_LONG).show();
                hide();
            } else {
                // On failure the records are dropped, the panel closes, and the server's error
                // reason is shown.
                BatchAllAudit.this.ids = null;
                hide();
                Toast.makeText(mContext, Helper.getErrReason(result), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Returns false and stays hidden for a null or empty list, so the caller can tell nothing was
     * opened. Otherwise it keeps the caller's list object itself.
     */
    public boolean show(List<DataAttend4Aud> ids) {
        if (ids == null || ids.size() == 0) {
            return false;
        } else {
            this.ids = ids;
            super.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Clears the reason and result so the next show starts blank, then notifies the listener. Used
     * by cancel and by both submit outcomes.
     */
    public void hide() {
        super.setVisibility(View.GONE);
        et_remark.setText("");
        tv_tpye.setText("");
        listener.hide();
    }

    public void setType(String type) {
        tv_tpye.setText(type);
    }
    
    /**
     * Ignores outside visibility changes, so only show, hide and the constructor, which call
     * super, can change it.
     */
    @Override
    public void setVisibility(int visibility) {};
    
    /**
     * With text present, the field filters its own suggestions. When the field is empty, the full
     * history goes into a new adapter and the drop-down opens, and any error thrown while showing
     * it is ignored.
     */
    private void showHistoryReason() {
		historyList = dbHelper.getHistroryRecode(8, 1);
		String text = et_remark.getText().toString();
		if(text!=null && !text.equals("")){
			et_remark.actionFilter();
		}else{
			reasonAdapter = new ArrayAdapter<String>(mContext,R.layout.edit_history_item, historyList);
			et_remark.setAdapter(reasonAdapter);
			reasonAdapter.notifyDataSetChanged();
			try {
				et_remark.showDropDown();
			} catch (Throwable th) {
			}
		}
	}

}
