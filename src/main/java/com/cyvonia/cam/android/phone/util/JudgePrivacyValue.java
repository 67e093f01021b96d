/*
 * Returns 1 when privacyValue is 0, or when it is 1 and the staff id is in the privacy map;
 * otherwise 0.
 */
package com.cyvonia.cam.android.phone.util;

import com.cyvonia.cam.android.phone.CAMApp;

public class JudgePrivacyValue {
	
	public static int isContainId(String staffId){
		if(CAMApp.getInstance().privacyValue == 1){
			if(CAMApp.getInstance().getPrivacyStaffMap().containsKey(staffId)){
				return 1;
			}else{
				return 0;
			}
		}else if(CAMApp.getInstance().privacyValue == 0){
			return 1;
		}else{
			return 0;
		}
	}

}
