/*
 * Holds the account fields that GetAccountInfoTask parses from the response's account object.
 */
package com.cyvonia.cam.android.businessaccount.bean;

import java.io.Serializable;

public class AccountInfoBean implements Serializable {

	public String logofileid;
	public double remain;
	public long expiredate;
	public String customerphone;
	
}
