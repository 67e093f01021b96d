/*
 * Provides a full-width form action button that reports taps to a Handler. The constructor stores
 * the action and handler, inflates the layout, sets the label and height, and then wires the click
 * listener. Each tap sends a new Message whose obj is the CustAction and whose what tells plain
 * actions from extended ones.
 */
package com.cyvonia.cam.android.customform.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

/**
 * 
 * 按钮View
 * 
 */
public class FormButton extends LinearLayout {

    /**
     * Sent when action.type is -1.
     */
    public static final int BTN_CLICK = 0;// 按钮点击
    
    /**
     * Sent for every other action.type.
     */
    public static final int BTN_EXTEND_CLICK = 1;// 扩展按钮点击

    private LinearLayout body;

    private Handler mHandler;

    private Context mContext;

    private CustAction action;

    private CAMApp app;

    private LayoutProportion proportion;

    private TextView btn;

    public FormButton(Context context, CustAction action,
            CAMApp app, Handler handler) {
        super(context);
        mContext = context;
        mHandler = handler;
        this.action = action;
        this.app = app;
        proportion = app.getProportion();
        initView();

        initEvent();

    }

    private void initEvent() {
        body.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Message msg = new Message();
                
                // Only -1 counts as a plain button; any other type, including 0, is sent as an
                // extended click.
                if (action.type == -1) {
                	msg.what = BTN_CLICK;
                }
                else {
                	msg.what = BTN_EXTEND_CLICK;
                }
                msg.obj = action;
                // The handler must be non-null; a message is sent on every tap.
                mHandler.sendMessage(msg);
            }
        });

    }

    private void initView() {
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Weight 1 lets several buttons in one horizontal parent share its width equally.
        lp.weight = 1.0f;
        this.setLayoutParams(lp);
        
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.customform_button, this);
        // Inflating with this as root returns this, so body is the button view itself.
        body = (LinearLayout)view;
        btn = (TextView)body.findViewById(R.id.form_btn);

        btn.getLayoutParams().height = proportion.submitH;

        btn.setText(action.name);
    }

}
