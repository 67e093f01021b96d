/*
 * Draws a span of text in a caller-given color with no underline. Tapping it sets a flag on the
 * host detail activity, when that is the context, and then opens the call-and-message dialog built
 * for the given staff member.
 */
package com.cyvonia.cam.android.customform.bean;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.util.CommentAtDlgUtil;
import com.cyvonia.cam.android.news.bean.CommentStaff;

/**
 * 文本中可点击无下划线样式设置类
 */
public class NoLineClickSpan extends ClickableSpan {

	private Context context;
	private CommentStaff staff;
	private String colorStr;
	private CommentAtDlgUtil utils;

	public NoLineClickSpan(Context context, CommentStaff staff, String colorStr) {
		this.context = context;
		this.staff = staff;
		this.colorStr = colorStr;
		// The dialog helper is built once per span, so every click reuses it.
		utils = new CommentAtDlgUtil(context, staff);
	}

	@Override
	public void onClick(View widget) {
		if (context instanceof CustomFormDetailActivity) {
			((CustomFormDetailActivity) context).clickSpan = true;
		}
		utils.showCallAndMsgDialog();
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Color.parseColor throws IllegalArgumentException on a malformed color string, so
		// colorStr must be parseable.
		ds.setColor(Color.parseColor(colorStr));
		ds.setUnderlineText(false);
	}

}
