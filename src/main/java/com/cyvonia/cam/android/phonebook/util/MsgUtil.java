/*
 * Sends SMS text to groups of phone numbers in one of two ways. It either sends directly through
 * SmsManager, reporting sent and delivered results as toasts, or it opens the system compose
 * screen with the numbers and body prefilled. On one checked brand and model, or when opening the
 * compose screen throws, it shows an in-app dialog instead. That dialog's send button goes back
 * into the direct sendMsg path through MsgDialogPostiveListener, and saveMsg copies each sent text
 * into the SMS content provider.
 */
package com.cyvonia.cam.android.phonebook.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony.TextBasedSmsColumns;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MsgUtil {

	/**
	 * Actions of the sent and delivered PendingIntents in sendMsg; SendReceive and DeliverReceive
	 * get results only when registered with IntentFilters for these actions.
	 */
	public static final String SENT_SMS_ACTION="SENT_SMS_ACTION";
	public static final String DELIVERED_SMS_ACTION="DELIVERED_SMS_ACTION";
	
	public static final Uri SMS_URI = Uri.parse("content://sms/");
	public static final Uri SMS_FAILED_URI = Uri.parse("content://sms/failed");
	
	/**
	 * Lets the caller reset its selection state once a message has been handed off or sent.
	 */
	public interface ClearSelectStatusListener{
		void onClearStatus();
	}
	
	/**
	 * The receivers are inner, non-static classes, so they can only be created through an MsgUtil
	 * instance, which these factories supply.
	 */
	public SendReceive getSendReceive(){
		return new SendReceive();
	}
	
	public DeliverReceive getDeliverReceive(){
		return new DeliverReceive();
	}
	
	public class SendReceive extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The result code carries the SmsManager send outcome, and any code other than
			// RESULT_OK, including the radio and no-service errors, shows the failure toast.
			switch(getResultCode()){
				case Activity.RESULT_OK:
					Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
		
	}
	
	public class DeliverReceive extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent is not inspected, so every delivery report shows the success toast.
			Toast.makeText(context, "对方接收成功", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Sends the text to each number in phoneSet, and when isSave is true it inserts one record per
	 * number through saveMsg with the given type.
	 */
	public static void sendMsg(Context context,Set<String> phoneSet,String msgText,int type,boolean isSave){
		SmsManager smsManager = SmsManager.getDefault();
		Intent send = new Intent(SENT_SMS_ACTION);
		// Both PendingIntents use request code 0 and flags 0, so every part and every recipient
		// shares the same two intents, and the receivers cannot tell which number or part a result
		// belongs to.
		PendingIntent sendPI = PendingIntent.getBroadcast(context, 0, send, 0);
		Intent delive = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, delive, 0);
		
		for(String phonenum:phoneSet){
			// 70 characters is the single-message limit for UCS-2 text, so longer text is split by
			// divideMessage and each part is sent as its own message.
			if(msgText.length()>70){
				List<String> msgList = smsManager.divideMessage(msgText);
				for(String msg:msgList){
					smsManager.sendTextMessage(phonenum, null, msg, sendPI, deliverPI);
				}
			}else{
				smsManager.sendTextMessage(phonenum, null, msgText, sendPI, deliverPI);
			}
			//发短信后的存储
			if(isSave){
				// Saves the whole text once per recipient, not once per part.
				saveMsg(context, phonenum, msgText, type);
			}
		}
	}
	
	/**
	 * Joins the numbers with ';', for example {"123","456"} gives "smsto:123;456" in the set's
	 * iteration order, and opens the compose screen with the body prefilled. On the MI 3W Xiaomi
	 * device, or if anything throws, it shows an editable message dialog instead.
	 */
	public static void sendMsg(final Context context,final Set<String> phoneSet,final String msg,final ClearSelectStatusListener listener){
		StringBuilder sb = new StringBuilder();
		Iterator<String> iterator = phoneSet.iterator();
		while(iterator.hasNext()){
			String phonenum = iterator.next();
			sb.append(phonenum);
			sb.append(";");
		}
		String phoneNums;
		phoneNums = sb.toString();
		// Drops the trailing ';', while an empty set leaves the string empty and skips this step,
		// giving just "smsto:".
		if(phoneNums != null && phoneNums.trim().length() != 0){
			phoneNums = phoneNums.substring(0, phoneNums.length() - 1);
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:" + phoneNums));
		// The prefilled body travels in the sms_body extra, and a null msg adds no extra.
		if(msg!=null){
			intent.putExtra("sms_body", msg);
		}
		try{
			if(Build.MODEL.equals("MI 3W")&&Build.BRAND.equals("Xiaomi")){
				final CustomDialog dialog = new CustomDialog(context);
				dialog.setCancelable(true);
				final EditText msgContent = new EditText(context);
				msgContent.setText(msg);
				dialog.setTitle("请输入短信内容")
					  .setView(msgContent)
					  .setPositiveButton("发送", new MsgDialogPostiveListener(context,msgContent,phoneSet,dialog,listener))
					  .setNegativeButton(R.string.dialog_negative, new View.OnClickListener() {
						public void onClick(View v) {
							Helper.hideInputMethod(context, msgContent);
							dialog.dismiss();
						}
					}).showDialog();
			}else{
				context.startActivity(intent);
				// The selection is cleared right after launch, before the user has actually sent
				// anything.
				listener.onClearStatus();
			}
		}catch (Throwable e) {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.setCancelable(true);
			final EditText msgContent = new EditText(context);
			msgContent.setText(msg);
			dialog.setTitle("请输入短信内容")
				  .setView(msgContent)
				  .setPositiveButton("发送", new MsgDialogPostiveListener(context,msgContent,phoneSet,dialog,listener))
				  .setNegativeButton(R.string.dialog_negative, new View.OnClickListener() {
					public void onClick(View v) {
						Helper.hideInputMethod(context, msgContent);
						dialog.dismiss();
					}
				}).showDialog();
		}
		
	}
	
	/**
	 * Compared against Build.BRAND and Build.MODEL in the contact-list sendMsg.
	 */
	public static final String BRABD = "Xiaomi";
	public static final String MODEL = "MI 3W";
	/**
	 * Follows the same flow as the set-based overload but starts from contacts. It joins their
	 * numbers for the URI, collects them into a set for direct sending, and joins their names for
	 * a read-only field shown above the message box in the dialog.
	 */
	public static void sendMsg(final Context context,ArrayList<RegisterModel> contactList,final String msg,final ClearSelectStatusListener listener){
		StringBuilder sb = new StringBuilder();
		String name = "";
		final Set<String> phoneSet = new HashSet<String>();
		Iterator<RegisterModel> iterator = contactList.iterator();
		while(iterator.hasNext()){
			RegisterModel model = iterator.next();
			String phonenum = model.getPhone();
			sb.append(phonenum);
			// Each name keeps a trailing ';', for example "Ann;Bob;", and a null name appears as
			// "null".
			name += (model.getName())+";";
			// HashSet collapses duplicates, so the dialog path sends once per distinct number
			// while the URI built from sb keeps every occurrence.
			phoneSet.add(model.getPhone());
			sb.append(";");
		}
		String phoneNums;
		phoneNums = sb.toString();
		if(phoneNums != null && phoneNums.trim().length() != 0){
			phoneNums = phoneNums.substring(0, phoneNums.length() - 1);
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:" + phoneNums));
		if(msg!=null){
			intent.putExtra("sms_body", msg);
		}
		try{
			if(Build.MODEL.equals(MODEL)&&Build.BRAND.equals(BRABD)){
				final CustomDialog dialog = new CustomDialog(context);
				// Set non-cancelable, unlike the fallback dialog below, so only its two buttons
				// close it.
				dialog.setCancelable(false);
				final EditText msgContent = new EditText(context);
				final EditText nameEdit = new EditText(context);
				nameEdit.setText(name);
				// The names field is display-only, since the send button uses phoneSet and not
				// this text.
				nameEdit.setEnabled(false);
				nameEdit.setFocusable(false);
				LinearLayout linearLayout = new LinearLayout(context);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT); 
				la.gravity = Gravity.CENTER_VERTICAL; 
				nameEdit.setLayoutParams(la);
				linearLayout.addView(nameEdit);
				linearLayout.addView(msgContent);
				msgContent.setText(msg);
				dialog.setTitle("请输入短信内容")
					  .setView(linearLayout)
					  .setPositiveButton("发送", new MsgDialogPostiveListener(context,msgContent,phoneSet,dialog,listener))
					  .setNegativeButton(R.string.dialog_negative, new View.OnClickListener() {
						public void onClick(View v) {
							Helper.hideInputMethod(context, msgContent);
							dialog.dismiss();
						}
				}).showDialog();
			}else{
				context.startActivity(intent);
				listener.onClearStatus();
			}
		}catch (Throwable e) {
			// Rebuilds the same names-plus-message layout, but cancelable, for the case where
			// launching the compose screen failed.
			final CustomDialog dialog = new CustomDialog(context);
			dialog.setCancelable(true);
			final EditText msgContent = new EditText(context);
			final EditText nameEdit = new EditText(context);
			nameEdit.setText(name);
			nameEdit.setEnabled(false);
			nameEdit.setFocusable(false);
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT); 
			la.gravity = Gravity.CENTER_VERTICAL; 
			nameEdit.setLayoutParams(la);
			linearLayout.addView(nameEdit);
			linearLayout.addView(msgContent);
			msgContent.setText(msg);
			dialog.setTitle("请输入短信内容")
				  .setView(linearLayout)
				  .setPositiveButton("发送", new MsgDialogPostiveListener(context,msgContent,phoneSet,dialog,listener))
				  .setNegativeButton(R.string.dialog_negative, new View.OnClickListener() {
					public void onClick(View v) {
						Helper.hideInputMethod(context, msgContent);
						dialog.dismiss();
					}
			}).showDialog();
		}
		
	}
	
	public static void saveMsg(Context context,String phoneNum,String msgText,int type){
		int readState = 0;//信息是否已读 0:没读 1:读过
		ContentValues cv = new ContentValues();
		cv.put(TextBasedSmsColumns.DATE, System.currentTimeMillis());
		cv.put(TextBasedSmsColumns.BODY, msgText);
		cv.put(TextBasedSmsColumns.READ, readState);
		cv.put(TextBasedSmsColumns.TYPE, type);
		cv.put(TextBasedSmsColumns.ADDRESS, phoneNum);
		context.getContentResolver().insert(SMS_URI, cv);
	}
}
