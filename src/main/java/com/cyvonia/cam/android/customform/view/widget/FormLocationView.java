/*
 * Renders one custom-form location field whose value is the CustfLocation held in locInfo.
 * Depending on locateType, a tap either fetches the position through CustfLocUtil, which writes
 * into the review text, or opens CustfLocationActivity for a result with the current location
 * preselected. setData loads the saved row and applies its enabled or hidden state, and setAddress
 * stores and shows a chosen location. getSubmitJSON turns locInfo into a lat/lng/address object or
 * flags a missing required value on the host activity.
 */
package com.cyvonia.cam.android.customform.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.customform.activity.CustfLocationActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormAuditActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfLocation;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.util.CustfLocUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import org.json.JSONObject;

public class FormLocationView extends RelativeLayout {
    private RelativeLayout item, body;
    private TextView tv_title, tv_review;
    private Button btn_right;
    private Context mContext;
    private LayoutProportion lp;
    private CAMApp app;
    private CustfPluginItem param;
    private String itemId;
    private CustfFormRowData rowData;
    public CustfLocation locInfo;

    private CustfLocUtil locUtil;

    public FormLocationView(Context context, CAMApp app, CustfPluginItem param) {
        super(context);
        this.mContext = context;
        this.app = app;
        this.param = param;
        itemId = param.itemId;
        lp = app.getProportion();
        // rowData is still null at this point; setData rebuilds locUtil around the row once a row
        // is supplied.
        locUtil = new CustfLocUtil(mContext, rowData);
        initView();
        initEvent();
    }

    private void initEvent() {
        // Fields with state 1 get no click listener at all.
        if (param.state != 1) {
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (param.locateType == 0) {
                        locUtil.loc(tv_review, param.itemId);
                    } else if (param.locateType == 1) {
                        Intent intent = new Intent();
                        intent.setClass(mContext,
                                CustfLocationActivity.class);
                        // The current location is passed with an accuracy of 0.0f so the picker
                        // can start from it.
                        if (locInfo != null) {
                            intent.putExtra("location", new ChatLocation(locInfo.lat,
                                    locInfo.lng, 0.0f, locInfo.address));

                        }
                        // The context is cast to Activity to request the result with request code
                        // 102, so this path needs an Activity context.
                        intent.putExtra("itemid", param.itemId);
                        ((Activity)mContext).startActivityForResult(intent,
                                102);
                    }
                }
            });
        }
    }

    public void setData(CustfFormRowData data) {
        this.rowData = data;
        locInfo = rowData.location;
        locUtil = new CustfLocUtil(mContext, rowData);
        // A row with no location leaves the address text empty.
        setAddress(data.location);
        // State 0 enables the row and shows the right button, state 1 disables the row and hides
        // the button, and state 2 hides the whole field; other states change nothing.
        switch (data.state) {
            case 0:
                item.setEnabled(true);
                btn_right.setVisibility(View.VISIBLE);
                break;
            case 1:
                item.setEnabled(false);
                btn_right.setVisibility(View.GONE);
                break;
            case 2:
                this.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void setAddress(CustfLocation location) {
        this.locInfo = location;
        // A null location clears the text rather than leaving an older address on screen.
        tv_review.setText(locInfo != null ? locInfo.address : "");
    }

    /**
     * Returns null for rows with a state above 0. It returns an empty JSONObject when no location
     * is set, after a required field has set the host's message if none was set yet, and also when
     * building the object throws, because that exception is swallowed.
     */
    public JSONObject getSubmitJSON() {
        if (rowData != null && rowData.state > 0) {
            return null;
        }
        try {
            if (locInfo != null) {
                JSONObject locJson = new JSONObject();
                locJson.put("lat", locInfo.lat);
                locJson.put("lng", locInfo.lng);
                locJson.put("address", locInfo.address);
                return locJson;
            } else {
                if (param.notNull) {
                    if (mContext instanceof CustomFormDetailActivity) {
                        if (StringUtil.isEmpty(((CustomFormDetailActivity) mContext).hasError)) {
                            ((CustomFormDetailActivity) mContext).hasError = "请设置" + param.name;
                        }
                    } else if (mContext instanceof CustomFormAuditActivity) {
                        if (StringUtil.isEmpty(((CustomFormAuditActivity) mContext).hasError)) {
                            ((CustomFormAuditActivity) mContext).hasError = "请设置" + param.name;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return new JSONObject();
    }

    private void initView() {
        item = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.customform_plugin_location, this);
        body = (RelativeLayout) item.findViewById(R.id.rl_bg);
        tv_title = (TextView) item.findViewById(R.id.tv_title);
        btn_right = (Button) item.findViewById(R.id.btn_right);
        tv_title.setText(param.name);
        tv_review = (TextView) item.findViewById(R.id.tv_review);
        // Only locateType 1 shows the right button at first, and state 1 then hides it again.
        if (param.locateType == 0) {
            tv_review.setHint("点击获取位置");
        } else if (param.locateType == 1) {
            tv_review.setHint("点击选择位置");
            btn_right.setVisibility(View.VISIBLE);
        }
        if (param != null) {
            if (param.state == 1) {
                item.setEnabled(false);
                btn_right.setVisibility(View.GONE);
            }
        }
        btn_right.getLayoutParams().height = lp.item_enter;
        btn_right.getLayoutParams().width = lp.item_enter ;
        body.setMinimumHeight(lp.tableRowH);
        // Pads the review text so one line sits centred in the row: with tableRowH 100 and a title
        // text size of 24 px, (100 - 24 × 1.4166) / 2 gives about 33 px above and below.
        int vPadding = (int) ((lp.tableRowH - tv_title.getTextSize() * 1.4166f) / 2);
        tv_review.setPadding(0, vPadding, 0, vPadding);
    }

}
