/*
 * A bottom-anchored sheet showing one button per BottomOptionBean, which reports the tapped option
 * to a Handler supplied by the caller. The constructor builds the buttons at once, while itemId
 * and maxCount are read only when a button is tapped, so their setters only need to run before a
 * tap. showDialog attaches the content and then pins the window to the bottom at full width. A tap
 * sends MSG_SELECTED with the bean as obj and dismisses; the cancel button, a tap on the root view
 * or a tap outside dismisses without any message.
 */
package com.cyvonia.cam.android.customform.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyvonia.cam.android.customform.bean.BottomOptionBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.ArrayList;

public class BottomSelectDialog extends Dialog
{
    /**
     * Message.what value that the caller's handler checks to recognise a selection from this
     * dialog.
     */
    public final static int MSG_SELECTED = 666;
    public View mView;
    private Context context;
    private LayoutInflater mInflater;
    private LinearLayout llyt_option;
    private ArrayList<BottomOptionBean> dataList;
    private Handler handler;
    private LayoutProportion lp;
    private int maxCount;
    private String itemId;
    private Button btn_cancel;
    /**
     * dataList is set after initViews but before initData, which reads it; a null list gives no
     * option buttons.
     */
    public BottomSelectDialog(Context context, Handler handler, ArrayList<BottomOptionBean> datas)
    {
        super(context, R.style.Dialog);
        this.context = context;
        this.handler = handler;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        lp = CAMApp.getInstance().getProportion();
        initViews();
        
        dataList = datas;
        initData();
    }
    
    private void initViews()
    {
        mInflater = LayoutInflater.from(context);
        mView = mInflater.inflate(R.layout.layout_bottom_select, null);
        llyt_option = (LinearLayout) mView.findViewById(R.id.llyt_option);
        btn_cancel = (Button) mView.findViewById(cn.bertsir.zbar.R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The cancel button is 80% of the itemH value from the CAMApp proportions, the same height
        // as each option button.
        ViewGroup.LayoutParams layoutParams = btn_cancel.getLayoutParams();
        layoutParams.height = (int) (lp.itemH*0.8);
    }
    
    /**
     * Removing the decor padding lets the MATCH_PARENT width reach both screen edges; the height
     * wraps the buttons.
     */
    private void initDialogSize()
    {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomFadeInDialog);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height =  WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
     
    }
    
    /**
     * An exception from show() is printed and not rethrown.
     */
    public void showDialog()
    {
        setContentView(mView);
        initDialogSize();
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The background depends on position: the first button gets top corners, the last gets bottom
     * corners, and the rest get all corners. A single option matches i == 0 and so gets only the
     * top-corner background. bean2 is a final copy so the click listener can capture it.
     */
    private void initData()
    {
        if (dataList != null)
        {
            int padding = DensityUtil.dip2px(context, 12);
            int btnColor = Color.parseColor("#d9d9d9");
            BottomOptionBean bean;
            for (int i = 0; i < dataList.size(); i++)
            {
                bean = dataList.get(i);
                final BottomOptionBean bean2 = bean;
                Button btn = new Button(context);
                btn.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) (lp.itemH*0.8)));
                if (i == 0)
                {
                    btn.setBackgroundResource(R.drawable.set_top_corner_x);
                }
                else if (i == dataList.size() - 1)
                {
                    btn.setBackgroundResource(R.drawable.set_bottom_x);
                }
                else
                {
                    btn.setBackgroundResource(R.drawable.item_allcorner_bg_x);
                }
                btn.setGravity(Gravity.CENTER);
                btn.setText(bean.getText());
                btn.setTextColor(Color.parseColor("#0079FF"));
                btn.setTextSize(20);
                
                btn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // A new Message and Bundle are built on each click, so "itemid" and
                        // "maxcount" carry the values set when the button is tapped.
                        Message msg = new Message();
                        msg.what = MSG_SELECTED;
                        msg.obj = bean2;
                        Bundle bundle = new Bundle();
                        bundle.putString("itemid", itemId);
                        bundle.putInt("maxcount", maxCount);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        dismiss();
                    }
                });
                
                llyt_option.addView(btn);
            }
            
        }
    }

    /**
     * Passed back under "itemid" in every selection message.
     */
    public void setItemId(String itemid) {
        this.itemId = itemid;
    }

    /**
     * Passed back under "maxcount"; stays 0 if never set.
     */
    public void setMaxCount(int max) {
        this.maxCount = max;
    }

}
