/*
 * Serializable, cloneable record whose identity rests on its id alone. clone copies each field
 * into a new instance, and both equals and hashCode read only id.
 */
package com.cyvonia.cam.android.customervisit.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

public class CusMarketBean implements Serializable, Cloneable{

	public String id;
	public String name;
	public String parentId;
	public boolean isSelectable;
	public boolean isSelected = false;
	public int level = 0;
	@NonNull
	@Override
	public CusMarketBean clone(){
		CusMarketBean mark = new CusMarketBean();
		mark.id = id;
		mark.name = name;
		mark.parentId = parentId;
		mark.isSelectable = isSelectable;
		mark.isSelected = isSelected;
		mark.level = level;
		return mark;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return this.id.equals(((CusMarketBean)obj).id);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, and any other id uses the id's own hash, which matches equality
		// by id.
		return id == null ? 0 : id.hashCode();
	}
}
