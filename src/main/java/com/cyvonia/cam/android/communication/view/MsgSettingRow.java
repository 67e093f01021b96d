/*
 * A settings-list row that shows one message setting from a MsgSettingBean with an on/off
 * SlipButton, an optional category header, an explanation icon and, for settings that take staff,
 * a row naming the chosen staff. Turning the switch on or off posts the new state at once through
 * the inner MsgSetTask. Picking staff is a round trip: the row tells its SelectListener, opens
 * SelectStaffActivity from the hosting MsgSettingActivity, and the host is expected to hand the
 * result back through setStaff and then call setTask to post it. selectStaff holds the Staff
 * objects shown, while staffIds holds the ids that query sends.
 */
package com.cyvonia.cam.android.communication.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.ExplainActivity;
import com.cyvonia.cam.android.communication.activity.MsgSettingActivity;
import com.cyvonia.cam.android.communication.bean.MsgSettingBean;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.SlipButton;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgSettingRow extends RelativeLayout {

    private Context mContext;
    private CAMApp app;
    private MsgSettingBean msb;
    private LayoutProportion proportion;

    private LinearLayout body;
    private RelativeLayout blankLay;
    private RelativeLayout settingLay;
    private RelativeLayout staffLay;
    private TextView categoryTv;
    private TextView nameTv;
    private TextView staffTv;
    private ImageView enter;
    private ImageView explainImg;
    private SlipButton slipBtn;

    private boolean checkState;

    /**
     * Id-to-Staff lookup fetched once in the constructor; setValue uses it to turn the bean's
     * stored ids into Staff objects.
     */
    private HashMap<String, Staff> staffMap;
    private ArrayList<String> staffIds = new ArrayList<String>();
    private ArrayList<Staff> selectStaff = new ArrayList<Staff>();

    private SelectListener listener;

    /**
     * The order of the four init calls matters: initView finds the child views the others use, and
     * initEvent runs last, so setValue's setStatus call happens before any change listener is
     * registered.
     */
    public MsgSettingRow(Context context, CAMApp app, SelectListener selectListener,
            MsgSettingBean msb) {
        super(context);
        this.mContext = context;
        this.app = app;
        this.proportion = app.getProportion();
        this.staffMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
        this.msb = msb;
        this.listener = selectListener;

        initView();
        initParam();
        setValue();
        initEvent();
    }

    /**
     * On each toggle, the staff row is shown only when the switch is on and the bean takes staff.
     * The new state is then posted together with the current staffIds.
     */
    SlipButton.OnChangedListener onChangedListener = new SlipButton.OnChangedListener() {
        @Override
        public void OnChanged(boolean checkState) {
            MsgSettingRow.this.checkState = checkState;
            if (MsgSettingRow.this.checkState) {
                if (msb.isHasStaff()) {
                    staffLay.setVisibility(View.VISIBLE);
                } else {
                    staffLay.setVisibility(View.GONE);
                }
            } else {
                staffLay.setVisibility(View.GONE);
            }
            MsgSetTask task = new MsgSetTask(mContext, null, null);
            task.query(checkState);
        }
    };

    private void initEvent() {
        slipBtn.SetOnChangedListener(onChangedListener);
        staffLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the picker needs a non-empty manager staff map; otherwise a short toast
                // is shown and nothing else happens.
                if (app.getManagerStaffMap() == null
                        || app.getManagerStaffMap().size() <= 0) {
                    T.showShort(mContext, "未获取到所管理的员工");
                    return;
                }
                // The listener is told which row and bean started the pick before the picker
                // opens. This call runs even when the context is not a MsgSettingActivity and no
                // picker is launched.
                listener.onSelect(MsgSettingRow.this, msb);
                Intent selectStaffIntent = new Intent(mContext, SelectStaffActivity.class);
                selectStaffIntent.putExtra("is_manager", true);
                selectStaffIntent.putExtra("hasSelf", false);
                // The current selection goes to the picker as "newList", so it opens with these
                // staff already chosen.
                selectStaffIntent.putExtra("newList", selectStaff);
                if (mContext instanceof MsgSettingActivity) {
                    ((MsgSettingActivity) mContext).startActivityForResult(
                            selectStaffIntent, 9527);
                    ((MsgSettingActivity) mContext).overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            }
        });

        explainImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bean's tip and name to ExplainActivity. It uses the same request code
                // 9527 as the staff picker and is launched only from a MsgSettingActivity.
                Intent expplainIntent = new Intent(mContext, ExplainActivity.class);
                expplainIntent.putExtra("tip", msb.getTip());
                expplainIntent.putExtra("name", msb.getName());
                if (mContext instanceof MsgSettingActivity) {
                    ((MsgSettingActivity) mContext).startActivityForResult(
                            expplainIntent, 9527);
                    ((MsgSettingActivity) mContext).overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            }
        });
    }

    /**
     * Replaces the selection and the label; data must not be null because addAll is called on it.
     * staffIds is cleared here and rebuilt by setStaffTv. Nothing is posted until setTask is
     * called.
     */
    public void setStaff(ArrayList<Staff> data) {
        selectStaff.clear();
        staffIds.clear();
        selectStaff.addAll(data);
        setStaffTv(data);
    }

    /**
     * Builds the label from at most two names and appends every staff id to staffIds. One staff
     * gives "A"; two give "A、B"; three give "A、B等3人", because the first name gets a "、" whenever
     * more follow and only index 0 and 1 are named.
     */
    private void setStaffTv(ArrayList<Staff> staffs) {
        String str = "";
        if (staffs != null && staffs.size() > 0) {
            int allSize = staffs.size();
            for (int i = 0; i < staffs.size(); i++) {
                Staff s = staffs.get(i);
                if (i == 0) {
                    if (allSize > 1) {
                        str += s.getName() + "、";
                    } else {
                        str += s.getName();
                    }
                } else if (i == 1) {
                    str += s.getName();
                }
                staffIds.add(s.getId());
            }
            if (staffs.size() > 2) {
                str += "等" + staffs.size() + "人";
            }
        }
        staffTv.setText(str);
    }

    /**
     * Posts one setting change; it is built with a null handler and task map, so its only visible
     * outcome is the error toast in onPostExecute.
     */
    public class MsgSetTask extends BaseAsyncTask {

        public MsgSetTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
            super(context, handler, tasks);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            if (isCancelled() == true) {
                return;
            }
            // When Helper.check rejects the response, the "explanation" text is shown, falling
            // back to "message" if that is empty.
            if (Helper.check(json) == false) {
                String message = json.optString("explanation", "");
                if (message.equals("")) {
                    message = json.optString("message", "");
                }
                T.showShort(mContext, message);
            }
        }

        /**
         * Sends {"isopen", "settingid"} and adds "staffids" only when the row's staffIds list is
         * non-empty, so an empty selection omits the key. The JSON is posted as UTF-8 on the
         * thread-pool executor.
         */
        public void query(boolean isOpen) {
            CAMApp app = CAMApp.getInstance();
            HttpPost post = new HttpPost(
                    app.getRequestUrl().req(RequestURL.Path.Sysmsgsetting));
            JSONObject obj = new JSONObject();
            try {
                obj.put("isopen", isOpen);
                obj.put("settingid", msb.getId());
                if (staffIds != null && staffIds.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < staffIds.size(); i++) {
                        array.put(staffIds.get(i));
                    }
                    obj.put("staffids", array);
                }
                StringEntity postEntity = new StringEntity(obj.toString(), "utf-8");
                post.setEntity(postEntity);
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
            } catch (Exception e) {
            }

        }
    }

    /**
     * Re-posts the current switch state with the current staffIds, for example after setStaff has
     * changed the selection.
     */
    public void setTask() {
        MsgSetTask task = new MsgSetTask(mContext, null, null);
        task.query(checkState);
    }

    private void initParam() {
        settingLay.getLayoutParams().height = DensityUtil.dip2px(mContext, 48);
        staffLay.getLayoutParams().height = DensityUtil.dip2px(mContext, 48);
        enter.getLayoutParams().height = proportion.item_enter;
        enter.getLayoutParams().width = proportion.item_enter;
        slipBtn.getLayoutParams().height = DensityUtil.dip2px(mContext, 32);
        // The width keeps a 52:30 ratio to the 32 dp height. If 32 dp converts to 64 px, the width
        // is 64 * 52 / 30 = 110 px after integer division.
        slipBtn.getLayoutParams().width = DensityUtil.dip2px(mContext, 32) * 52 / 30;
        explainImg.getLayoutParams().height = DensityUtil.dip2px(mContext, 20);
        explainImg.getLayoutParams().width = DensityUtil.dip2px(mContext, 20);

    }

    private void setValue() {
        if (msb != null) {
            // The category header appears only on a row whose bean is marked first, so each
            // category title is drawn once above its group.
            if (msb.isFirst()) {
                categoryTv.setVisibility(View.VISIBLE);
                categoryTv.setText(msb.getTypeName());
            } else {
                categoryTv.setVisibility(View.GONE);
            }
            if (!StringUtil.isEmpty(msb.getTip())) {
                explainImg.setVisibility(View.VISIBLE);
            } else {
                explainImg.setVisibility(View.GONE);
            }
            nameTv.setText(msb.getName());
            checkState = msb.isopen();
            slipBtn.setStatus(checkState);
            // The staff row is shown only for beans that take staff and are currently open; the
            // blank spacer is considered only for beans without staff.
            if (msb.isHasStaff()) {
                if (msb.isopen()) {
                    staffLay.setVisibility(View.VISIBLE);
                } else {
                    staffLay.setVisibility(View.GONE);
                }
                staffTv.setText("");

                if (msb.getStaffIds() != null) {
                    staffIds.addAll(msb.getStaffIds());
                    for (int i = 0; i < msb.getStaffIds().size(); i++) {
                        // Ids with no entry in staffMap are skipped, so the label shows only staff
                        // known locally.
                        Staff staff = staffMap.get(msb.getStaffIds().get(i));
                        if (staff != null) {
                            selectStaff.add(staff);
                        }
                    }
                    setStaffTv(selectStaff);
                }
            } else {
                staffLay.setVisibility(View.GONE);
                if (msb.isShowBlankTag()) {
                    blankLay.setVisibility(View.VISIBLE);
                } else {
                    blankLay.setVisibility(View.GONE);
                }
            }

        }
    }

    private void initView() {
        body = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.msg_setting_row, null);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(body, bodyParams);

        blankLay = (RelativeLayout) body.findViewById(R.id.msg_setting_blank);
        settingLay = (RelativeLayout) body.findViewById(R.id.msg_setting_inner_lay);
        staffLay = (RelativeLayout) body.findViewById(R.id.setting_staff_lay);
        categoryTv = (TextView) body.findViewById(R.id.setting_category);
        nameTv = (TextView) body.findViewById(R.id.msg_setting_name);
        staffTv = (TextView) body.findViewById(R.id.setting_staff_tv);
        enter = (ImageView) body.findViewById(R.id.setting_staff_enter);
        explainImg = (ImageView) body.findViewById(R.id.no_check_explain_img);
        slipBtn = (SlipButton) body.findViewById(R.id.setting_slipbutton);
    }

    /**
     * Callback through which the host learns which row and bean opened the staff picker, so it can
     * route the picker's result back to that row's setStaff.
     */
    public interface SelectListener {
        public void onSelect(MsgSettingRow row, MsgSettingBean msb);
    }

}
