/*
 * Shows a small popup holding a single image that, when tapped, asks the server to send a reminder
 * for one log date. The owner registers this object as a click listener, and each click toggles
 * the popup below the clicked view. Tapping the image closes the popup and posts {"blankdate":
 * logDate} as UTF-8 JSON to the SendRemind URL through SendPushTask.
 */
package com.cyvonia.cam.android.newlog.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.newlog.task.SendPushTask;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RemindPopuView implements View.OnClickListener {

	Context mContext;

	LayoutProportion proportion;

	RequestURL res;

	LayoutInflater inflate;

	View view;
	

	PopupWindow pop;

	ImageView sendRemind;

	ColorDrawable dw;

	public RemindPopuView(Context context, LayoutProportion proportion,
			long logDate, RequestURL res) {
		this.mContext = context;
		this.proportion = proportion;
		this.res = res;
		inflate = LayoutInflater.from(mContext);
		view = inflate.inflate(R.layout.worklog_popupview_sendremind, null);
		// The popup is 70 percent of the proportion width; the image below keeps a 188:46
		// width-to-height ratio, so a width of 376 gives a height of 92.
		int popWindowWidth = (int) ((proportion.pupWindowWidth * 0.70d));
		pop = new PopupWindow(view, popWindowWidth, LayoutParams.WRAP_CONTENT,
				true);

		view.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, proportion.pupWindowWidth * 46
						/ 188));

		sendRemind = (ImageView) view.findViewById(R.id.img_sendremind);

		// A color of 0 gives the popup a fully transparent background drawable.
		dw = new ColorDrawable(0);
		pop.setBackgroundDrawable(dw);
		// This replaces the layout params set a few lines above, so the height that takes effect
		// is pupWindowHeight.
		view.setLayoutParams(new RelativeLayout.LayoutParams(popWindowWidth,
				proportion.pupWindowHeight));
		sendRemind.getLayoutParams().height = popWindowWidth * 46 / 188;
		sendRemind.getLayoutParams().width = popWindowWidth;
		sendRemind.setOnClickListener(new sendRemindOnclick(logDate));
	}

	@Override
	public void onClick(View paramView) {
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			// Offsets the popup left by 70 percent of xoff and up by popupView_y relative to the
			// anchor.
			pop.showAsDropDown(paramView, -(int) (proportion.xoff * 0.7d),
					-proportion.popupView_y);
		}
		pop.update();
	}

	class sendRemindOnclick implements View.OnClickListener {

		Long logDate;

		public sendRemindOnclick(Long blankdate) {
			logDate = blankdate;
		}

		@Override
		public void onClick(View paramView) {
			pop.dismiss();
			SendPushTask httpTask = new SendPushTask(mContext, null, null);
			String url = res.req(RequestURL.Path.SendRemind);
			HttpPost request = new HttpPost(url);

			// If building the JSON or the request entity throws, the trace is printed and no
			// request is sent.
			try {
				JSONObject json = new JSONObject();
				json.put("blankdate", logDate);
				request.setEntity(new StringEntity(json.toString(), "utf-8"));
				httpTask.execute(new HttpJson[] { new HttpJson(request) });

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
