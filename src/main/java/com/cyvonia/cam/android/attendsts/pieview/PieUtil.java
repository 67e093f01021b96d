/*
 * Stateless helpers for the pie view: measure a string's pixel width under a Paint, cut a string
 * down to a pixel limit with a two-dot tail, and pick a slice colour from PieCon.COLORS.
 */
package com.cyvonia.cam.android.attendsts.pieview;

import android.graphics.Paint;
import android.graphics.Rect;

public class PieUtil {
	
	public static int getTextWidth(String text,Paint pt){
        Rect bounds = new Rect();
        pt.getTextBounds(text, 0, text.length(), bounds);
        Integer textWidth = bounds.width();
        return textWidth;
	}
	
	public static String getShortText(String text,Paint pt,int limit){
		String finalText = "";
		int i = 0;
		String oneStr;
		while(i < text.length()){
			oneStr = Character.toString(text.charAt(i));
			// The width is measured before the next character is added, so the result can run up
			// to one character past the limit before the loop stops.
			if(getTextWidth(finalText, pt) <= limit){
				finalText += oneStr;
			}else{
				// Swapping the last two characters for ".." keeps the length unchanged; a result
				// of two characters or fewer is cut without dots.
				if(finalText.length() > 2){
					finalText = finalText.substring(0, finalText.length() - 2);
					finalText += "..";
				}
				break;
			}
			i++;
		}
		return finalText;
	}

	/**
	 * Positions wrap around the six-entry table, so 7 gives index 1; pos must be non-negative.
	 */
	public static int getColor(int pos) {
		if (pos < PieCon.COLORS.length) {
			return PieCon.COLORS[pos];
		} else {
			return PieCon.COLORS[pos % PieCon.COLORS.length];
		}
	}
}
