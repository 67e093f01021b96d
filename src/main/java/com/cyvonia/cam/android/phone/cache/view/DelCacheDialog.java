/*
 * Confirmation dialog for clearing one cache category. It shows a prompt naming cacheName. The
 * delete button sends a DEL_ALBUM message carrying that name to the caller's Handler and then
 * closes the dialog, while cancel or a touch outside only closes it.
 */
package com.cyvonia.cam.android.phone.cache.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyvonia.cam.android.phone.R;

public class DelCacheDialog extends Dialog implements View.OnClickListener {
	private LinearLayout body = null;
	private Handler chooseHandler = null;
	public final static int DEL_ALBUM = 0;
	private String cacheName = "";

	public DelCacheDialog(final Context context, int theme,
			Handler chooseHandler, String cacheName) {
		super(context, theme);
		super.setCanceledOnTouchOutside(true);
		this.chooseHandler = chooseHandler;
		this.cacheName = cacheName;
		LayoutInflater layout = LayoutInflater.from(context);
		body = (LinearLayout) layout
				.inflate(R.layout.cache_del_avatar, null);
		initBtns();
		super.setContentView(body);
	}

	private void initBtns() {
		Button btnReminder = (Button) body
				.findViewById(R.id.cache_reminder_cam);
		Button btnDelAlbum = (Button) body
				.findViewById(R.id.cache_del_album);
		Button btnCancel = (Button) body.findViewById(R.id.cache_del_cancel);
		btnReminder.setText("确定清除" + cacheName + "缓存？");
		// The prompt button serves only as a label; with no listener, tapping it does nothing.
		btnReminder.setOnClickListener(null);
		btnDelAlbum.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cache_del_cancel:
			dismiss();
			break;
		case R.id.cache_del_album:
			Message msg = new Message();
			msg.what = DEL_ALBUM;
			// The name travels with the message so one Handler can tell which cache category to
			// clear.
			msg.obj = cacheName;
			chooseHandler.sendMessage(msg);
			dismiss();
			break;
		}
	}
}
