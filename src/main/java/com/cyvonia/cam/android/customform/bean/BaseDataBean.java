/*
 * Serializable base-data entry whose equality depends only on baseid. The other fields hold its
 * code, name, display value and selection state.
 */
package com.cyvonia.cam.android.customform.bean;

import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.io.Serializable;

public class BaseDataBean implements Serializable{
	public String baseid;
	public String code;
	public String name;
	public boolean haschild;
	public boolean isSelected;
	public boolean showCode;
	public String showvalue;
	public int type;
	public boolean choosable;
	@Override
	public boolean equals(Object o) {
		// Two beans are equal only when this baseid is non-empty by StringUtil.isEmpty and equals
		// the other's baseid. With an empty baseid the bean is unequal to everything, itself
		// included.
		if(!StringUtil.isEmpty(baseid) && o != null && o instanceof BaseDataBean) {
			BaseDataBean bean = (BaseDataBean) o;
			return baseid.equals(bean.baseid);
		}
		return false;
	}
}
