/*
 * Saves one change to the signed-in user's own profile in the tenant's local staff database on a
 * background thread. It then mirrors the change into the app's in-memory staff map and reports to
 * the handler. The type passed to a constructor picks the payload: 0 for a string field, 1 for a
 * telephone field, 2 for an avatar image. For audited string and telephone changes, both the
 * database write and the cache update are skipped, yet success is reported. The handler gets what
 * 0 on success and what 1 otherwise.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.bean.Tel;
import com.cyvonia.cam.android.communication.db.StaffInfoDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;

import java.util.Map;

public class ProfileSavingAsyncTask extends android.os.AsyncTask<Integer, Integer, Boolean>{

	private Handler handler = null;
	private String str = null;
	private Tel tel= null;
	private AvatarImage img = null;
	private String field = null;
	/**
	 * These constants are private, so callers pass the raw values 0, 1 or 2; any other value leads
	 * to a failure report.
	 */
	private final int STRING_TYPE = 0;
	private final int TEL_TYPE = 1;
	private final int IMG_TYPE = 2;
	private int type;
	private boolean isAudit = false;
	
	/**
	 * This constructor sets no field name and no audit flag, and the image is saved whatever the
	 * audit state.
	 */
	public ProfileSavingAsyncTask(Handler handler, AvatarImage img,int type) {
		super();
		this.handler = handler;
		this.img = img;
		this.type = type;
	}

	public ProfileSavingAsyncTask(Handler handler, String field,  Tel tel, int type, boolean isAudit) {
		super();
		this.handler = handler;
		this.tel = tel;
		this.type = type;
		this.field = field;
		this.isAudit = isAudit;
	}

	public ProfileSavingAsyncTask(Handler handler,String field ,String str, int type, boolean isAudit) {
		super();
		this.handler = handler;
		this.str = str;
		this.type = type;
		this.field = field;
		this.isAudit = isAudit;
	}
	
	

	@Override
	protected Boolean doInBackground(Integer... params) {
		StaffInfoDbHelper staffInfoDbHelper = CAMApp.getInstance().getStaffInfoDbHelper(CAMApp.getInstance().getTenant());
		
		// Stays false for a type outside 0 to 2.
		boolean result = false;		
		
		switch (type) {
		case STRING_TYPE:
			if(!isAudit){
				result =  staffInfoDbHelper.updateUserMsg(CAMApp.getInstance().getSelfId(), field, str);
			} else {
				result = true;
			}			
			break;
		case TEL_TYPE:
			if(!isAudit){
				result = staffInfoDbHelper.updateUserMsg(CAMApp.getInstance().getSelfId(), field, tel);
			} else {
				result = true;
			}			
			break;
		case IMG_TYPE:
			result = staffInfoDbHelper.updateUserMsg(CAMApp.getInstance().getSelfId(), img);
			break;

		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The cache is updated without checking result, so a failed database write still changes
		// the in-memory staff.
		switch (type) {
		case STRING_TYPE:
			if(!isAudit){
				updateAppMapCacheStr(field, str);
			}
			break;
		case TEL_TYPE:
			if(!isAudit){
				updatAppMapCacheTel(field, tel);
			}
			break;
		case IMG_TYPE:
			updateAppMapCacheImg(img);
			break;
		default:
			result = false;
			break;
		}

		Message msg = new Message();
		Log.e("save result", result+"");
		if(result){
			msg.what = 0;
		} else {
			msg.what = 1;
		}
		handler.sendMessage(msg);
	}
	
	private void updateAppMapCacheStr(String field, String str){
		
		// If the user is missing from the map, nothing happens. Only the five field names below
		// change the staff; any other name still stores the unchanged staff back.
		Map<String, Staff> staffMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
		Staff staff = staffMap.get(CAMApp.getInstance().getSelfId());
		
		if(staff != null) {
			if (field.equals("description")){
				staff.setDescription(str);
			} else if (field.equals("mobile")){
				staff.setMobile(str);
			} else if (field.equals("email")){
				staff.setEmail(str);
			} else if (field.equals("address")){
				staff.setAddress(str);
			} else if (field.equals("zipcode")) {
				staff.setZipcode(str);
			}
			
			CAMApp.getInstance().updateStaffMap(CAMApp.getInstance().getSelfId(), staff);
		}
		
	}
	
	private void updatAppMapCacheTel(String field, Tel tel){
		Map<String, Staff> staffMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
		Staff staff = staffMap.get(CAMApp.getInstance().getSelfId());
		
		if(staff != null) {
			// Only officetel and fax are recognised; other names store the staff back unchanged.
			if(field.equals("officetel")){
				staff.setOfficeTel(tel);
			} else if(field.equals("fax")){
				staff.setFax(tel);
			}
			
			CAMApp.getInstance().updateStaffMap(CAMApp.getInstance().getSelfId(), staff);
		}
		
	}

	private void updateAppMapCacheImg(AvatarImage img){
		Map<String, Staff> staffMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
		Staff staff = staffMap.get(CAMApp.getInstance().getSelfId());
		
		if(staff != null) {
			staff.setIconCustom(img);
			CAMApp.getInstance().updateStaffMap(CAMApp.getInstance().getSelfId(), staff);
		}
	}
	
	
}
