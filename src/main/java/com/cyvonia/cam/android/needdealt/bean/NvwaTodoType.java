/*
 * Pairs a display name with the NvwaTodoFragment that shows to-dos of that type.
 */
package com.cyvonia.cam.android.needdealt.bean;

import com.cyvonia.cam.android.nvwa.fragment.NvwaTodoFragment;

public class NvwaTodoType {
	public String typenname;
	public NvwaTodoFragment frgament;

	public NvwaTodoType(String typenname, NvwaTodoFragment frgament) {
		this.typenname = typenname;
		this.frgament = frgament;
	}
}
