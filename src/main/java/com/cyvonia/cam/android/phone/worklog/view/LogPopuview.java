/*
 * Click listener that toggles a popup under the clicked view, holding two image buttons for
 * marking a work log as read and for appraising it. The read button posts a JSON body with the log
 * id and type 2 to the ReadQuery address through a new ReadChangTask, which receives the handler
 * and list position, then closes the popup. The appraise button closes the popup and asks
 * WorkLogMainActivity to open its edit box for that log. The context must be that activity,
 * because the constructor casts it.
 */
package com.cyvonia.cam.android.phone.worklog.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.phone.worklog.serviece.task.ReadChangTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LogPopuview implements View.OnClickListener {

	Context mContext;
	RequestURL res;
	LayoutInflater inflate;
	ImageView read_img, appraise_img;
	View view;

	PopupWindow pop;
	int position;
	WorkLogMainActivity mainActivity;
	LayoutProportion proportion;

	Handler readhandler;

	ColorDrawable dw;

	private boolean readed;

	public LogPopuview(RequestURL rsu, Context con,
			LayoutProportion proportion, WorkLog log, Handler handler, int i) {
		mContext = con;
		// This cast fails with a ClassCastException unless the context is a WorkLogMainActivity.
		mainActivity = (WorkLogMainActivity) con;
		this.proportion = proportion;
		this.readhandler = handler;
		inflate = LayoutInflater.from(mContext);
		res = rsu;
		readed = log.isReaded();
		position = i;
		view = inflate.inflate(R.layout.worklog_popupview_appraise, null);
		pop = new PopupWindow(view, proportion.pupWindowWidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				proportion.pupWindowHeight));
		read_img = (ImageView) view.findViewById(R.id.read_img);
		appraise_img = (ImageView) view.findViewById(R.id.appraise_img);
		// 这里的pushWindow默认是没有ｂａｃｋ背景的，为了出现软件的其它地方也会消失
		dw = new ColorDrawable(0);
		pop.setBackgroundDrawable(dw);
		// These layout params replace the ones set earlier, fixing both the width and the height.
		view.setLayoutParams(new RelativeLayout.LayoutParams(proportion.pupWindowWidth,
				proportion.pupWindowHeight));

		// Each image takes half the popup width less a margin, at a 134:46 ratio. For a popup
		// width of 300, the appraise image is 140 wide and 140*46/134 = 48 high, and the read
		// image is 145 by 49.
		appraise_img.getLayoutParams().height = (proportion.pupWindowWidth / 2 - 10) * 46 / 134;
		appraise_img.getLayoutParams().width = (proportion.pupWindowWidth / 2 - 10);

		read_img.getLayoutParams().height = (proportion.pupWindowWidth / 2 - 5) * 46 / 134;
		read_img.getLayoutParams().width = (proportion.pupWindowWidth / 2 - 5);
		// An already-read log gets no listener on the read image, so tapping it does nothing.
		if (!readed) {
			read_img.setOnClickListener(new ReadOrAppraiseOnclick(log, 2));
		} else {
			read_img.setOnClickListener(null);
		}

		appraise_img.setOnClickListener(new ReadOrAppraiseOnclick(log, 1));

	}

	@Override
	public void onClick(View v) {
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			// The negative offsets move the popup left and up relative to the anchor's lower-left
			// corner.
			pop.showAsDropDown(v,
					-proportion.xoff,-proportion.popupView_y);
		}
		pop.update();
	}

	class ReadOrAppraiseOnclick implements View.OnClickListener {

		WorkLog wlog;
		int rtype;

		/**
		 * type 1.表示点评，2.表示已阅
		 * */
		public ReadOrAppraiseOnclick(WorkLog log, int type) {
			wlog = log;
			rtype = type;
		}

		@Override
		public void onClick(View v) {
			// A new task is built for each click and carries the list position so that the handler
			// can update the matching row.
			ReadChangTask aic = new ReadChangTask(mContext, readhandler, null,
					position, rtype,"");
			HttpPost httppost = new HttpPost(
					res.req(RequestURL.Path.ReadQuery));
			JSONObject jso = new JSONObject();
			try {
				if (rtype == 2) {
					jso.put("logid", wlog.getLogId());
					jso.put("type", 2);
					// The body is encoded as UTF-8. Encoding and JSON errors end in the catch
					// below, which leaves the popup open.
					StringEntity str = new StringEntity(jso.toString(), "utf-8");
					httppost.setEntity(str);
					aic.execute(new HttpJson(httppost));
					pop.dismiss();
				} else {
					pop.dismiss();
					// The appraise path closes the popup first, then hands the log, handler,
					// position and type 1 to the activity's edit box.
					mainActivity.showEditText(wlog, readhandler,position,rtype);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
