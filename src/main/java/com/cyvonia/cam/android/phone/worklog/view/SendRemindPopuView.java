/*
 * A popup holding one image that, when tapped, closes itself and posts a reminder request for a
 * given log date. The popup is toggled by onClick of whatever view this object is registered on
 * and is shown as a drop-down below that view. The request body is a JSON object whose "blankdate"
 * is the date passed to the constructor, sent to the SendRemind URL through a SendPushTask.
 */
package com.cyvonia.cam.android.phone.worklog.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.worklog.serviece.task.SendPushTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 发送提醒
 */
public class SendRemindPopuView implements View.OnClickListener {
	Context mContext;
	WorkLogMainActivity mainActivity;
	ColorDrawable dw;
	LayoutProportion proportion;
	LayoutInflater inflate;
	View view;
	PopupWindow pop;
	ImageView sendRemind;

	public SendRemindPopuView(Context mContext, LayoutProportion proportion, long logdate) {
		this.mContext = mContext;
		mainActivity = (WorkLogMainActivity) mContext;
		this.proportion = proportion;
		inflate = LayoutInflater.from(mContext);
		view = inflate.inflate(R.layout.worklog_popupview_sendremind, null);
		// Popup and image widths are 70% of the layout's popup width, and the image keeps a 188:46
		// ratio. For example, a popup width of 400 gives 280 wide and 280 * 46 / 188 = 68 px tall.
		int width = (int) (proportion.pupWindowWidth * 0.7);
		pop = new PopupWindow(view, width, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, proportion.pupWindowWidth * 46 / 188));
		sendRemind = (ImageView) view.findViewById(R.id.img_sendremind);
		// A colour value of 0 gives the popup a fully transparent background.
		dw = new ColorDrawable(0);
		pop.setBackgroundDrawable(dw);
		// This replaces the layout params set a few lines above, so only this width and height
		// apply.
		view.setLayoutParams(new RelativeLayout.LayoutParams(width, proportion.pupWindowHeight));
		sendRemind.getLayoutParams().height = width * 46 / 188;
		sendRemind.getLayoutParams().width = width;
		sendRemind.setOnClickListener(new sendRemindOnclick(logdate));

	}

	@Override
	public void onClick(View view) {
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			// The x offset uses the same 0.7 factor as the width, shifting the popup left.
			// popupView_y moves it up over the anchor.
			pop.showAsDropDown(view, -(int) (proportion.xoff * 0.7), -proportion.popupView_y);
		}
		pop.update();
	}

	class sendRemindOnclick implements View.OnClickListener {
		Long logdate;

		public sendRemindOnclick(Long logDate) {
			logdate = logDate;
		}

		@Override
		public void onClick(View v) {
			pop.dismiss();
			SendPushTask logSendPush = new SendPushTask(mContext, null, null);
			HttpPost httpPost = new HttpPost(mainActivity.getRes().req(RequestURL.Path.SendRemind));
			JSONObject jsonObject = new JSONObject();
			StringEntity entity;
			try {
				// If building the JSON or the UTF-8 entity throws, the trace is printed and no
				// request is started.
				jsonObject.put("blankdate", logdate);
				entity = new StringEntity(jsonObject.toString(), "utf-8");
				httpPost.setEntity(entity);
				logSendPush.execute(new HttpJson[] { new HttpJson(httpPost) });
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
