/*
 * Shows a customer's name and address in an inflated pop-up layout and wires three tap targets on
 * it. Tapping the body opens a customer detail screen, and two icons start a phone call or an SMS
 * to the customer's number. The constructor stores the context, customer and size proportions,
 * then builds everything in initView, so every listener uses the customer passed in at
 * construction. The context must be a CustomerManageActivity, because it is cast to one for the
 * slide transition.
 */
package com.cyvonia.cam.android.customerinfo.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customeraudit.activity.CACustomerDetailActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerDetailActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerManageActivity;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.T;

public class SingleWindow extends RelativeLayout {
    private CustomerManageActivity mActivity;
    private Context mContext;


    private View popView_single;
    private CustomerBean cus;
    private LayoutProportion proportion;


    public SingleWindow(Context context, CustomerBean customer,
            LayoutProportion pt) {
        super(context);
        this.mContext = context;
        // The cast throws ClassCastException if this view is created from any other kind of
        // context; mActivity is used only for overridePendingTransition.
        this.mActivity = (CustomerManageActivity) context;
        cus = customer;
        proportion = pt;
        initView();
    }

    /**
     * Inflates the layout with a null parent and adds it as this view's child, then sizes the two
     * icons and fills the text fields.
     */
    private void initView() {
        popView_single = LayoutInflater.from(mContext).inflate(
                R.layout.customer_popview_single, null);
        this.addView(popView_single);

        LinearLayout toNext = (LinearLayout) popView_single
                .findViewById(R.id.cus_popview_single);
        LinearLayout callPerson = (LinearLayout) popView_single
                .findViewById(R.id.cus_popview_phone);
        LinearLayout messageTo = (LinearLayout) popView_single
                .findViewById(R.id.cus_popview_sms);
        TextView title = (TextView) popView_single
                .findViewById(R.id.cus_popview_name);
        TextView single_text = (TextView) popView_single
                .findViewById(R.id.cus_popview_addr);
        ImageView img_call = (ImageView) popView_single
                .findViewById(R.id.cus_popview_phone_img);
        ImageView img_message = (ImageView) popView_single
                .findViewById(R.id.cus_popview_sms_img);
        // Both icons get a width of twice popview_image and a height of 0.853 of it, truncated;
        // for popview_image 60 that is 120 by 51 pixels.
        img_call.getLayoutParams().width = proportion.popview_image * 2;
        img_call.getLayoutParams().height = (int) (proportion.popview_image * 0.853);
        img_message.getLayoutParams().width = proportion.popview_image * 2;
        img_message.getLayoutParams().height = (int) (proportion.popview_image * 0.853);

        // With a null customer the two text fields keep whatever the layout set.
        if (cus != null) {
            title.setText(cus.getName().toString());
            single_text.setText(cus.getLocation().getAddress());
        }
        toNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // If either app-wide flag is set, the audit-side detail screen opens and also gets
                // a "back" label extra; otherwise the plain detail screen opens. Both receive the
                // customer under "customer" and the label under "basktext".
                if (CAMApp.isCustomerAuditOpen
                        || CAMApp.isCustomerApplyOpen) {
                    intent.setClass(mContext, CACustomerDetailActivity.class);
                    intent.putExtra("back", "返回");
                } else {
                    intent.setClass(mContext, CustomerDetailActivity.class);
                }
                intent.putExtra("customer", cus);
                intent.putExtra("basktext", "返回");
                mContext.startActivity(intent);
                // Called right after startActivity so this launch uses the left-push animations
                // instead of the default transition.
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        messageTo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendSMS(cus.getPhone());
            }
        });
        callPerson.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CellPhoneApplication.takeCall(mContext, cus.getPhone());
            }
        });
    }

    /**
     * Asks whatever app handles an smsto: URI for the number, via ACTION_SENDTO; if none is
     * installed, the ActivityNotFoundException is caught and a short toast is shown instead.
     */
    public void sendSMS(String phone) {
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        try {
            mContext.startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            T.showShort(mContext, "没找到分享的应用");
        }
    }
}
