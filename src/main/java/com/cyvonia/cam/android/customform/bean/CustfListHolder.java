/*
 * View holder that caches a list row's background, text, media grid and state views.
 */
package com.cyvonia.cam.android.customform.bean;

import android.view.View;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;

public class CustfListHolder {
	public View bgView;
	public TextView tv_text;
	public NoScrollGrid gv_media;
	public TextView tv_state;
}
