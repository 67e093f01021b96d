/*
 * Orders PicInfo items newest first by last-modified time; a null on either side counts as equal.
 */
package com.cyvonia.cam.android.photo.util;

import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.Comparator;

public class PicComparator implements Comparator<PicInfo> {

	public int compare(PicInfo lhs, PicInfo p2) {
		if (lhs!=null&&p2!=null) {
			if (lhs.getLastModified()>p2.getLastModified()) {
				return -1;
			}else if (lhs.getLastModified()<p2.getLastModified()) {
				return 1;
			}else {
				return 0;
			}
		}else{
			return 0;
		}
		
	}
}
