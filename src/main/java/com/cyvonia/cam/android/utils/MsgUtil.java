/*
 * Starts an SMS to a list of registered contacts. sendMsg normally hands the recipients and text
 * to the system SMS app through an ACTION_SENDTO intent. On one phone model, or when launching
 * that intent throws, it shows an in-app dialog whose send button is a MsgDialogPostiveListener
 * instead. ClearSelectStatusListener is the caller's callback for clearing its selection once the
 * message is handed off. SendReceive and DeliverReceive toast the sent and delivered results; as
 * inner classes, they are created through an MsgUtil instance.
 */
package com.cyvonia.cam.android.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.register.bean.RegisterModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MsgUtil {

    /**
     * Builds three forms of the recipient list from phoneBeans: a semicolon-joined number string
     * for the smsto: URI, a semicolon-joined name string for the dialog, and a set of numbers
     * without duplicates for the in-app sender. On the intent path, the listener is called right
     * after the activity starts; on the dialog path, only the send button calls it.
     */
    public static void sendMsg(final Context context,
            ArrayList<RegisterModel> phoneBeans, String content, final ClearSelectStatusListener listener) {
        final StringBuilder phoneStr = new StringBuilder();
        String phoNames = "";
        final Set<String> phoneSet = new HashSet<String>();
        for (RegisterModel bo : phoneBeans) {
            String phoneAddr = bo.getPhone();
            phoneStr.append(phoneAddr);
            phoNames += (bo.getName()) + ";";
            phoneSet.add(phoneAddr);
            phoneStr.append(";");
        }
        String phoStr = phoneStr.toString();
        if (phoStr != null && phoStr.trim().length() != 0) {
            // Drops the trailing separator: numbers 138 and 139 give "138;139;", which becomes
            // "138;139". With no recipients the string is empty, the cut is skipped, and the URI
            // is just "smsto:".
            phoStr = phoStr.substring(0, phoStr.length() - 1);
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + phoStr));
        if (content != null) {
            intent.putExtra("sms_body", content);
        }
        try {
            // On this model and brand, the SMS app is skipped and the text is edited and sent from
            // the in-app dialog, which is set not cancelable.
            if(Build.MODEL.equals(MODEL) && Build.BRAND.equals(BRABD)){
                final CustomDialog dialog = new CustomDialog(context);
                dialog.setCancelable(false);

                final EditText msgContent = new EditText(context);

                // The names field is disabled, so only the message field can be edited.
                final EditText names = new EditText(context);
                names.setText(phoNames);
                names.setEnabled(false);
                names.setFocusable(false);
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                names.setLayoutParams(params);
                layout.addView(names);
                layout.addView(msgContent);
                msgContent.setText(content);
                dialog.setTitle("请输入短信内容").setView(layout).setPositiveButton("发送", new MsgDialogPostiveListener(context,msgContent,phoneSet,dialog,listener)).setNegativeButton(R.string.dialog_negative,
                        new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Helper.hideInputMethod(context, msgContent);
                        dialog.dismiss();
                    }
                });
                dialog.showDialog();
                // Returns so that the intent is not started as well.
                return;
            }
            context.startActivity(intent);
            listener.onClearStatus();
        } catch (Throwable e) {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setCancelable(true);

            final EditText msgContent = new EditText(context);

            final EditText names = new EditText(context);
            names.setText(phoNames);
            names.setEnabled(false);
            names.setFocusable(false);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            names.setLayoutParams(params);
            layout.addView(names);
            layout.addView(msgContent);
            msgContent.setText(content);
            dialog.setTitle("请输入短信内容").setView(layout).setPositiveButton("发送", new MsgDialogPostiveListener(context,msgContent,phoneSet,dialog,listener)).setNegativeButton(R.string.dialog_negative,
                    new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Helper.hideInputMethod(context, msgContent);
                    dialog.dismiss();
                }
            });
            dialog.showDialog();
        }
    }

    public static final Uri SMS_URI = Uri.parse("content://sms/");
    public static final Uri SMS_FAILED_URI = Uri.parse("content://sms/failed");
    public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    public static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    /**
     * Exact Build.MODEL and Build.BRAND values that send sendMsg to the in-app dialog.
     */
    public static final String MODEL = "MI 3W";
    public static final String BRABD = "Xiaomi";

    public SendReceive getSendReceive(){
        return new SendReceive();
    }

    public DeliverReceive getDeliverReceive(){
        return new DeliverReceive();
    }
    public class SendReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any result code other than RESULT_OK counts as a failure.
            if (getResultCode() != Activity.RESULT_OK) {
                Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class DeliverReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the same toast for every delivery broadcast without checking its result.
            Toast.makeText(context, "对方接收成功", Toast.LENGTH_SHORT).show();
        }
    }

    public interface ClearSelectStatusListener{
        void onClearStatus();
    }
}
