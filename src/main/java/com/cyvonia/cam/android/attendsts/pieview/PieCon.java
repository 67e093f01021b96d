/*
 * Shared colour table that PieUtil.getColor indexes cyclically when painting pie slices.
 */
package com.cyvonia.cam.android.attendsts.pieview;

public class PieCon {

	public static final int[] COLORS = { -2303011, -14117407, -7292008, -2844208, -604786, -9793628 };

}
