/*
 * Builds and shows a dialog offering to call, text or chat with one staff member, plus helpers
 * that list a Staff's phone numbers, look up a cached avatar, and format office and fax numbers.
 * The held staff drives both the action list and the click handlers, so the list must be rebuilt
 * whenever staff changes, which setStaff does. Call and message rows appear only when the staff
 * has a phone, and click positions map directly to list positions. Avatar lookup uses the
 * ImageWorker set up in the constructors and the ImageCache singleton.
 */
package com.cyvonia.cam.android.customform.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.bean.Tel;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.news.bean.CommentStaff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageCache;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class CommentAtDlgUtil {

	/**
	 * Dialog rows, each a map with a drawable id under "pic" and a label under "title"; a row's
	 * position decides its click action.
	 */
	private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();

	private Context context;
	private ImageCache mImageCache;
	private ImageWorker mAvatarImageWorker;
	/**
	 * Must be set before initCallMsgDialogList or showCallAndMsgDialog runs, since both read its
	 * fields directly.
	 */
	private CommentStaff staff;
	
	/**
	 * Leaves staff null and callMsgList empty, so setStaff must be called before showing the
	 * dialog; the application context must be a CAMApp because it is cast to one.
	 */
	public CommentAtDlgUtil(Context context) {
		this.context = context;
		mImageCache = ImageCache.getInstance();
		// Uses the app's avatar worker when CAMApp holds one, otherwise the ImageWorker singleton,
		// then sets it to thumbnails with the default head as placeholder.
		this.mAvatarImageWorker = ((CAMApp)(context.getApplicationContext())).getAvatarImageWorkerObj();
		if (this.mAvatarImageWorker == null) {
			this.mAvatarImageWorker = ImageWorker.getInstance(context);
		}
		this.mAvatarImageWorker.restore();
		this.mAvatarImageWorker.setIsThumb(true);
		this.mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);
	}

	public CommentAtDlgUtil(Context context, CommentStaff staff) {
		this.context = context;
		this.staff = staff;
		mImageCache = ImageCache.getInstance();
		this.mAvatarImageWorker = ((CAMApp)(context.getApplicationContext())).getAvatarImageWorkerObj();
		if (this.mAvatarImageWorker == null) {
			this.mAvatarImageWorker = ImageWorker.getInstance(context);
		}
		this.mAvatarImageWorker.restore();
		this.mAvatarImageWorker.setIsThumb(true);
		this.mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);
		
		// The action list is built at once here, so staff must be non-null.
		initCallMsgDialogList();
	}
	
	public CommentStaff getStaff() {
		return staff;
	}

	public void setStaff(CommentStaff staff) {
		this.staff = staff;
		// Clearing first keeps rows from piling up each time staff changes.
		callMsgList.clear();
		initCallMsgDialogList();
	}

	/**
	 * 构造弹出对话框list数据
	 *
	 */
	private void initCallMsgDialogList() {

		// Order matters: the click handler maps position 0 to call, 1 to message and 2 to chat, so
		// call and message go in first and only when a phone exists; otherwise chat is the one
		// row, at position 0.
		HashMap<String, Object> call = new HashMap<String, Object>();
		call.put("pic", com.cyvonia.cam.android.phone.R.drawable.commu_call);
		call.put("title", "打电话");
		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("pic", com.cyvonia.cam.android.phone.R.drawable.commu_msg);
		msg.put("title", "发短信");
		HashMap<String, Object> chat = new HashMap<String, Object>();
		chat.put("pic", com.cyvonia.cam.android.phone.R.drawable.commu_chat);
		chat.put("title", "沟通");
		if(!StringUtil.isEmpty(staff.phone)){
			callMsgList.add(call);
			callMsgList.add(msg);
		}
		callMsgList.add(chat);
	}
	/**
	 * 显示打电话和发短信、沟通选择对话框
	 *
	 */
	public void showCallAndMsgDialog() {
		final BlueDialog callMsgDialog = new BlueDialog(context);
		callMsgDialog.setCanceledOnTouchOutside(true);

		callMsgDialog.setTitle(staff.staffName);
		if(!StringUtil.isEmpty(staff.phone)){
			// With a phone, positions follow callMsgList: 0 dials, 1 opens messaging, 2 opens the
			// chat screen.
			callMsgDialog.setItems(callMsgList, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
										long arg3) {
					switch (arg2) {
						case 0:
							CellPhoneApplication.takeCall(context, staff.phone);
							callMsgDialog.dismiss();
							break;
						case 1:
							CellPhoneApplication.takeMessage(context, staff.phone);
							callMsgDialog.dismiss();
							break;
						case 2:
							callMsgDialog.dismiss();
							// The chat screen gets the staff id as "user", receive_type 1 and a
							// display name from GetUserUtil; it starts only when context is an
							// Activity, with request code 3 and a slide-left transition.
							Intent intent = new Intent(context,
									ChatActivity.class);
							intent.putExtra("user", staff.staffId);
							intent.putExtra("receive_type", 1);
							intent.putExtra("user_name", GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), staff.staffId));
							if (context instanceof Activity) {
								((Activity) context).startActivityForResult(intent, 3);
								((Activity) context).overridePendingTransition(
										R.anim.push_left_in, R.anim.push_left_out);
							}
							break;
					}
				}

			});
		}else{
			// Without a phone the list holds only the chat row, so any click opens the chat.
			callMsgDialog.setItems(callMsgList, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
										long arg3) {
					callMsgDialog.dismiss();
					Intent intent = new Intent(context,
							ChatActivity.class);
					intent.putExtra("user", staff.staffId);
					intent.putExtra("receive_type", 1);
					intent.putExtra("user_name", GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), staff.staffId));
					if (context instanceof Activity) {
						((Activity) context).startActivityForResult(intent, 3);
						((Activity) context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				}

			});
		}

		callMsgDialog.showDialog();
	}
	
	/**
	 * 显示打电话或发短信时选择电话号码
	 *
	 */
	private void showPhoneNumberDialog(Staff s, final boolean isSendMessage) {
		// isSendMessage is passed as getNumber's office flag, so message targets leave out the
		// office number.
		final ArrayList<HashMap<String, Object>> numbers = getNumber(s,isSendMessage);
		final BlueDialog callMsgDialog = new BlueDialog(context);
		callMsgDialog.setCanceledOnTouchOutside(true);
		callMsgDialog.setTitle("选择电话号码");
		callMsgDialog.setPhoneNumberItems(numbers, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// Positions 0 to 2 cover the three rows getNumber can return at most; each dials
				// or texts the number stored under "title".
				switch (arg2) {
					case 0: {
						HashMap<String, Object> number = numbers.get(0);
						if (isSendMessage) {
							CellPhoneApplication.takeMessage(context,
									(String) number.get("title"));
						} else {
							CellPhoneApplication.takeCall(context,
									(String) number.get("title"));
						}
						callMsgDialog.dismiss();
						break;
					}
					case 1: {
						HashMap<String, Object> number = numbers.get(1);
						if (isSendMessage) {
							CellPhoneApplication.takeMessage(context,
									(String) number.get("title"));
						} else {
							CellPhoneApplication.takeCall(context,
									(String) number.get("title"));
						}
						callMsgDialog.dismiss();
						break;
					}
					case 2: {
						HashMap<String, Object> number = numbers.get(2);
						if (isSendMessage) {
							CellPhoneApplication.takeMessage(context,
									(String) number.get("title"));
						} else {
							CellPhoneApplication.takeCall(context,
									(String) number.get("title"));
						}
						callMsgDialog.dismiss();
						break;
					}
				}
			}

		});
		callMsgDialog.showDialog();
	}
	
	/**
	 * Reads the mobile field as a JSON array and returns its first element: ["a","b"] gives "a",
	 * while empty input, an empty array or text that does not parse as an array gives "".
	 */
	private String getOtherMobile(String mobile) {
		if(!StringUtil.isEmpty(mobile)) {
			try {
				JSONArray array = new JSONArray(mobile);
				return array.optString(0, "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * 获取电话号码
	 *
	 * @param getOffice
	 *            为true时不获取办公电话
	 * @return 电话号码列表
	 */
	public ArrayList<HashMap<String, Object>> getNumber(Staff s,boolean getOffice) {
		// The default mobile is always the first row, even if empty; the second mobile and the
		// office number follow only when non-empty, so the list holds one to three rows.
		ArrayList<HashMap<String, Object>> numbers = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> number = new HashMap<String, Object>();
		number.put("title", s.getDefaultMobile());
		numbers.add(number);
		if(!StringUtil.isEmpty(s.getMobile())) {
			number = new HashMap<String, Object>();
			number.put("title", getOtherMobile(s.getMobile()));
			numbers.add(number);
		}
		if (!getOffice && s.getOfficeTel() != null
				&& !StringUtil.isEmpty(s.getOfficeTel().getNumber())) {
			number = new HashMap<String, Object>();
			number.put("title", s.getOfficeTel().getNumber());
			numbers.add(number);
		}

		return numbers;
	}
	
	public Bitmap getStaffFace(Staff s) {
		// Only a custom avatar of type 2 with a non-empty name is looked up; anything else returns
		// null.
		AvatarImage ai = s.getIconCustom();
		if(ai != null 
				&& ai.getType() == 2
				&& !StringUtil.isEmpty(ai.getName())) {
			Bitmap bitmap = null;
			PicInfo avatar = new PicInfo();
			avatar.setPicName(ai.getName());
			if(!StringUtil.isEmpty(ai.getFileId())) {
				avatar.setFileId(ai.getFileId());
			}

			// The upload time is the text after the first "_" up to the first "." or the end:
			// "u_1500.png" and "u_1500" both give 1500, and "1500.png", having no "_", starts at
			// index 0.
			boolean isFull = ai.getName().indexOf(".") == -1;
			// A slice that is not a number is ignored, leaving the upload time as PicInfo already
			// held it.
			try {
				if (isFull) {
					avatar.setUploadTime(Long.valueOf(ai.getName().substring(ai.getName().indexOf("_")+1, ai.getName().length())));
				} else {
					avatar.setUploadTime(Long.valueOf(ai.getName().substring(ai.getName().indexOf("_")+1, ai.getName().indexOf("."))));
				}
			} catch (Exception e) {

			}

			// Nothing here fetches the image; the result is whatever ImageCache.loadBitmap returns
			// for the key built from "small", the picture name and 5.
			if (avatar.getUploadTime() != 0) {
				avatar.setStaffID(CAMApp.getInstance().getSelfId());
				String key = mAvatarImageWorker.generateCacheKey(
						"small", avatar.getPicName(), 5);
				bitmap = mImageCache.loadBitmap(key);
				return bitmap;
			}
		}
		return null;
	}
         
	 public String getOfficeTel(Staff s){
    	
	    	// A null staff or a missing office tel gives null.
	    	if(s == null){
	    		return null;
	    	}
	    	
	    	String tel = null;
	    	Tel t = s.getOfficeTel();
	    	if(t != null){
	    		String areaCode = t.getAreaCode();
	    		String number = t.getNumber();
	    		String extension = t.getExtension();
	    		// Empty parts are left out: area "010", number "1234" and extension "8" give
	    		// "010-1234-8", and with no area code "1234-8".
	    		if(null != areaCode && areaCode.length() != 0){
	    			number = areaCode + "-" + number;
	    		}
				if(null != extension && extension.length() != 0){
					number = number + "-" + extension;
				}
				tel = number;
	    	}
	    	
	    	return tel;
	    }
	
	
	 public String getFax(Staff s){
	    	
	    	// Formats the fax the same way as getOfficeTel, but s must be non-null, since this
	    	// method reads it without a check.
	    	String fax = null;
	    	Tel f = s.getFax();
	    	if(f != null){
	    		String areaCode = f.getAreaCode();
	    		String number = f.getNumber();
	    		String extension = f.getExtension();
	    		if(null != areaCode && areaCode.length() != 0){
	    			number = areaCode + "-" + number;
	    		}
				if(null != extension && extension.length() != 0){
					number = number + "-" + extension;
				}
				fax = number;
	    	}
	    	return fax;
	    }
	 
}
