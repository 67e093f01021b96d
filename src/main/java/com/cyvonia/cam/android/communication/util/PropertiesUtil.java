package com.cyvonia.cam.android.communication.util;

/**
 * 组合头像（讨论组头像由前几位成员的头像拼成）的排列：count 个头像时每格的 "x,y,width,height"，
 * 各格以 ";" 分隔，画布为 COMBINE_SIZE x COMBINE_SIZE 像素。
 */
public class PropertiesUtil {

	/** 组合头像画布的边长（像素） */
	public static final int COMBINE_SIZE = 150;
	private static final int GAP = 4;

	/**
	 * @param count 头像个数，1~9，超过 9 按 9 排
	 */
	public static String readData(int count) {
		if (count < 1) {
			count = 1;
		} else if (count > 9) {
			count = 9;
		}
		// 1 个铺满；2~4 个按 2 列；5~9 个按 3 列
		int columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
		int rows = (count + columns - 1) / columns;
		float cell = (COMBINE_SIZE - GAP * (columns + 1)) / (float) columns;
		float top = (COMBINE_SIZE - rows * cell - (rows - 1) * GAP) / 2f;
		StringBuilder sb = new StringBuilder();
		int index = 0;
		for (int r = 0; r < rows; r++) {
			// 第一行放不满时居中（如 3 个：上 1 下 2）
			int inRow = r == 0 ? count - (rows - 1) * columns : columns;
			float left = (COMBINE_SIZE - inRow * cell - (inRow - 1) * GAP) / 2f;
			for (int c = 0; c < inRow; c++) {
				float x = left + c * (cell + GAP);
				float y = top + r * (cell + GAP);
				if (index > 0) {
					sb.append(';');
				}
				sb.append(x).append(',').append(y).append(',').append(cell).append(',').append(cell);
				index++;
			}
		}
		return sb.toString();
	}
}
