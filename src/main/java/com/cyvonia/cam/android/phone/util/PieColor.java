/*
 * Six chart colours, each pairing an index num with an int colour code. toPieColor finds a colour
 * by its index and returns RED when no index matches.
 */
package com.cyvonia.cam.android.phone.util;

public enum PieColor {

	RED(0, -1407356), BLUE(1, -7156495), GREEN(2, -7292008), PURPLE(3, -2844208), YELLOW(
			4, -604786), GRAY(5, -9793628);

	private int code;
	private int num;

	PieColor(int num, int code) {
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
		for (PieColor pc : values()) {
			if (pc.getNum() == num) {
				return pc;
			}
		}
		return PieColor.RED;
	}

}
