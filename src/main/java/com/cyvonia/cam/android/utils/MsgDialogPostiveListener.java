/*
 * Handles the send button of the in-app SMS dialog that MsgUtil.sendMsg builds. It takes the text
 * from the message field, sends it to every number in the set, then clears the caller's selection
 * and closes the dialog.
 */
package com.cyvonia.cam.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.DialogReflect;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.Set;

class MsgDialogPostiveListener implements View.OnClickListener {

    private EditText msgText;
    private Context mContext;
    private Dialog mDialog;
    private MsgUtil.ClearSelectStatusListener clearListener;
    private Set<String> phoneSet;

    /**
     * phoneText is the editable message field, not a phone field; phoneSet holds the recipients.
     */
    MsgDialogPostiveListener(Context context,EditText phoneText,
            Set<String> phoneSet, Dialog dialog,MsgUtil.ClearSelectStatusListener listener) {
        this.msgText = phoneText;
        this.phoneSet = phoneSet;
        mContext = context;
        mDialog = dialog;
        clearListener = listener;
    }

    @Override
    public void onClick(View v) {
        // keepDialog runs before the empty-text check, while distoryDialog runs only after a send.
        DialogReflect.keepDialog(mDialog);
        String msgTextStr = msgText.getText().toString();
        // Empty text only shows a toast, and the dialog is not dismissed here.
        if (msgTextStr == null || msgTextStr.equals("")) {
            Toast.makeText(mContext, "发送内容为空", Toast.LENGTH_LONG).show();
            return;
        } else {
            ArrayList<String> allPhones = new ArrayList<String>();
            // A null or empty set sends with an empty recipient list.
            if (phoneSet != null && phoneSet.size() > 0 ) {
                for (String phone : phoneSet) {
                    allPhones.add(phone);
                }
            }
            CellPhoneApplication.sendSms(mContext, msgTextStr, allPhones);
            Helper.hideInputMethod(mContext, msgText);
            clearListener.onClearStatus();
            mDialog.dismiss();
            DialogReflect.distoryDialog(mDialog);
        }
    }

}
