/*
 * Shows a dialog with one cyclic wheel for picking a count from 1 to 10, or a first entry meaning
 * no display, and reports the pick to the caller's Handler. Each wheel change reaches an internal
 * handler that refreshes the label under the wheel. The OK button sends the selected index under
 * the caller-supplied message code and then closes the dialog.
 */
package com.cyvonia.cam.android.phone.subview;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.subview.wheelutil.ArrayWheelAdapter;
import com.cyvonia.cam.android.phone.subview.wheelutil.WheelView;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;

public class NumeralSelect extends Dialog implements View.OnClickListener {

	private Context mContext;
	private LinearLayout body = null;
	private Handler numeralHandler;
	private WheelView numWheel;
	private Button btn_ok;
	/**
	 * The index equals the count shown: index 0 is the no-display entry and index n holds the
	 * label for n, so the selected index can be sent as the number itself.
	 */
	private String[] numArray = {"不显示","1  ","2  ","3  ","4  ","5  ","6  ","7  ",
			"8  ","9  ","10"};
	private int type;
	private TextView showNumber;
	private int fontSize = 30;
	
	private Handler mNumberHandler = new Handler(){
		public static final int changeFlag = 1001;

		@Override
		public void handleMessage(Message msg) {
			 // Only messages with what 1001 refresh the label; index 0 prints the no-display text
			 // and any other index prints its number, e.g. index 4 prints 4.
			 if(msg.what == changeFlag) {
				 if(showNumber != null){
					 if (numWheel.getCurrentItem() == 0) {
						 showNumber.setText("当前选择条数：不显示");
					} else {
						 showNumber.setText("当前选择条数："
								 + String.valueOf(numWheel.getCurrentItem()));
					}
				 }
			 }
		}
	};
	
	/**
	 * type becomes msg.what of the result, so one Handler can tell several selectors apart;
	 * tapping outside closes the dialog without sending anything.
	 */
	public NumeralSelect(Context context, int theme, Handler h ,int type) {
		super(context, theme);
		mContext = context;
		this.numeralHandler = h;
		this.type = type;
		this.setCanceledOnTouchOutside(true);
		body = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.numeral_select, null);
		// The font size has to be read before initDateWheel, which copies it into the wheel.
		fontSize = Helper.getWheelFontSize(mContext);
		initDateWheel();
		setContentView(body);
	}

	private void initDateWheel() {
        showNumber = (TextView) this.body.findViewById(R.id.numeral_show);
		numWheel = (WheelView) this.body.findViewById(R.id.numeral_wheel);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Width follows screen width in integer math: 1080 px gives 1080*12*9/520 = 224 px.
		numWheel.getLayoutParams().width = (dm.widthPixels*12)*9/520;
		btn_ok = (Button) body.findViewById(R.id.numeral_OkButton);
		btn_ok.setOnClickListener(this);
		numWheel.setChangeHandler(mNumberHandler);
		numWheel.setAdapter(new ArrayWheelAdapter<String>(numArray));
		numWheel.setLabel("");
		numWheel.TEXT_SIZE = fontSize;
		// The wheel opens on index 3, the entry for 3, until setLastSetDateTime picks another.
		numWheel.setCurrentItem(3);
		numWheel.setCyclic(true);
        numWheel.setWheelBgTrans();
	}

	/**
	 * tag must be the no-display text or a plain decimal from 0 to 10; a padded label like those
	 * in numArray makes Integer.valueOf throw NumberFormatException.
	 */
	public void setLastSetDateTime(String tag) {
		if(!StringUtil.isEmpty(tag) && tag.equals("不显示")){
			numWheel.setCurrentItem(0);
		} else {
			numWheel.setCurrentItem(Integer.valueOf(tag));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.numeral_OkButton) {
			Message msg = new Message();
			// obj carries the index as a boxed Integer: 0 for no display, otherwise the count.
			msg.obj = numWheel.getCurrentItem();
			msg.what = type;
			numeralHandler.sendMessage(msg);
			this.dismiss();
		}

	}
}
