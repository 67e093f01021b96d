/*
 * Enum of six chart colours, each pairing a lookup index with a packed colour int; toPieColor
 * scans values() for a matching index and falls back to RED, so 9 gives RED.
 */
package com.cyvonia.cam.android.attendsts.pieview;

public enum PieColor {
	RED(0, -1407356), BLUE(1, -7156495), GREEN(2, -7292008), PURPLE(3,
			-2844208), YELLOW(4, -604786), GRAY(5, -9793628);
	private int code;
	private int num;

	private PieColor(int num, int code) {
		this.code = code;
		this.num = num;
	}

	public int getCode() {
		return code;
	}

	public int getNum() {
		return num;
	}

	public static PieColor toPieColor(int num) {
		PieColor[] colors = PieColor.values();
		for (PieColor p : colors) {
			if (p.getNum() == num) {
				return p;
			}
		}
		return PieColor.RED;
	}
}
