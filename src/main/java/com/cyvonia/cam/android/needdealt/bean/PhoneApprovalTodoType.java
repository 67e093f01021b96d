/*
 * Pairs a display name with the PhoneApprovalFragment that shows approvals of that type.
 */
package com.cyvonia.cam.android.needdealt.bean;

import com.cyvonia.cam.android.needdealt.fragment.PhoneApprovalFragment;

public class PhoneApprovalTodoType {
	public String typenname;
	public PhoneApprovalFragment frgament;

	public PhoneApprovalTodoType(String name, PhoneApprovalFragment fragement) {
		typenname = name;
		frgament = fragement;
	}
}
