/*
 * Handles the send button of the message dialog that MsgUtil builds. When the typed text is
 * non-empty, it sends the text to every number in the set and saves each send. It then hides the
 * keyboard, tells the caller to clear its selection and closes the dialog. If the text is empty,
 * it shows a toast and leaves the dialog open.
 */
package com.cyvonia.cam.android.phonebook.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.util.DialogReflect;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.Set;

class MsgDialogPostiveListener implements View.OnClickListener {

	MsgDialogPostiveListener(Context context,EditText msgText,Set<String> phoneSet,Dialog dialog,MsgUtil.ClearSelectStatusListener listener){
		this.msgText = msgText;
		this.phoneSet = phoneSet;
		this.mContext = context;
		this.mDialog = dialog;
		this.clearListener = listener;
	}
	
	private Context mContext;
	private EditText msgText;
	private Dialog mDialog;
	private Set<String> phoneSet;
	private MsgUtil.ClearSelectStatusListener clearListener;
	
	@Override
	public void onClick(View v) {
		DialogReflect.keepDialog(mDialog);
		String msg = msgText.getText().toString();
		// Whitespace-only text passes this check and is sent.
		if(msg != null && !msg.equals("")){
			// Type 2 goes into the provider's type column for each saved copy, and true makes
			// sendMsg save one record per recipient.
			MsgUtil.sendMsg(mContext, phoneSet, msg, 2, true);
			Helper.hideInputMethod(mContext, msgText);
			clearListener.onClearStatus();
			mDialog.dismiss();
			DialogReflect.distoryDialog(mDialog);
		}else{
			Toast.makeText(mContext, "发送内容为空", Toast.LENGTH_LONG).show();
			
		}
		
	}
	
}
