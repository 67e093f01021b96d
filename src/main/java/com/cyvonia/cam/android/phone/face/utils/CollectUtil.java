/*
 * Filters a CollectFace list by a search key and maps integer status codes to Chinese display
 * labels.
 */
package com.cyvonia.cam.android.phone.face.utils;

import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;
import java.util.Locale;

public class CollectUtil {

	public static ArrayList<CollectFace> search(String key,
			ArrayList<CollectFace> staffs) {
		ArrayList<CollectFace> result = new ArrayList<CollectFace>();
		if (staffs != null) {
			// A key starting with a digit, '/' or '+' is matched against the name only; any other
			// key may also match the simple or whole spelling, all lowercased in Locale.CHINESE so
			// the match ignores case.
			if (key.matches("^([0-9]|[/+]).*")) {
				for (CollectFace staff : staffs) {
					if (!StringUtil.isEmpty(staff.getStaName())
							&& staff.getStaName()
									.toLowerCase(Locale.CHINESE)
									.contains(
											key.toLowerCase(Locale.CHINESE))) {
						// The contains check, which uses the entry's equals, keeps an entry that
						// appears twice in the input from being added twice.
						if (!result.contains(staff))
							result.add(staff);
					}
				}
			} else {
				for (CollectFace staff : staffs) {
					// In this branch, staff missing any of the three fields are skipped entirely,
					// even when the name alone would match.
					if (!StringUtil.isEmpty(staff.getStaName())
							&& !StringUtil.isEmpty(staff.getSimpleSpell())
							&& !StringUtil.isEmpty(staff.getWholeSpell())) {
						if (staff.getStaName()
								.toLowerCase(Locale.CHINESE)
								.contains(
										key.toLowerCase(Locale.CHINESE))
								|| staff.getSimpleSpell()
										.toLowerCase(Locale.CHINESE)
										.contains(
												key.toLowerCase(Locale.CHINESE))
								|| staff.getWholeSpell()
										.toLowerCase(Locale.CHINESE)
										.contains(
												key.toLowerCase(Locale.CHINESE))) {
							if (!result.contains(staff))
								result.add(staff);
						}
					}
				}
			}
		}
		// The list is empty, never null, when staffs is null or nothing matches.
		return result;
	}



	/**
	 * Maps 0, 1 and 2 to the passed, rejected and pending-approval labels; any other code yields
	 * an empty string.
	 */
	public static String getStatusStr(int colStatus) {
		String statusStr = "";
		switch (colStatus) {
		case 0:
			statusStr = "已通过";
			break;
		case 1:
			statusStr = "已驳回";
			break;
		case 2:
			statusStr = "待审批";
			break;
		default:
			break;
		}

		return statusStr;
	}

	/**
	 * Codes 1 to 3 share the not-collected label, and 6 to 9 are recognising, recognition failed,
	 * uploading and upload failed; 4, 5 and unlisted codes give an empty string.
	 */
	public static String getStatusStr4Pick(int colStatus) {
		String statusStr = "";
		switch (colStatus) {
		case 0:
			statusStr = "已采集";
			break;
		case 1:
			statusStr = "未采集";
			break;
		case 2:
			statusStr = "未采集";
			break;
		case 3:
			statusStr = "未采集";
			break;
			
		case 6:
			statusStr = "识别中";
			break;
		case 7:
			statusStr = "识别失败";
			break;
		case 8:
			statusStr = "上传中";
			break;
		case 9:
			statusStr = "上传失败";
			break;
		default:
			break;
		}

		return statusStr;
	}
}
