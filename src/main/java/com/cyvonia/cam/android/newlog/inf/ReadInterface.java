/*
 * Callback that hands over a path, a log id and its voice records.
 */
package com.cyvonia.cam.android.newlog.inf;

import com.cyvonia.cam.android.newlog.bean.WorkLogVoice;

import java.util.ArrayList;

public interface ReadInterface{
	public void onRead(String path,String logid,ArrayList<WorkLogVoice> voiceList);
	
}
