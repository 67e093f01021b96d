/*
 * Shows a confirm dialog that names a staff member and passes its two button taps to a callback
 * supplied by the caller. The constructor inflates the layout, fills the views through initBody
 * and then widens the window. TransmitClickListener routes each tap by view id to doConfirm or
 * doCancel on the listener stored by setClicklistener.
 */
package com.cyvonia.cam.android.communication;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;

public class TransmitDialog extends Dialog {

	private LinearLayout body = null;
	private TextView title, message, canelButton, sendButton;
	private ClickListenerInterface clickListenerInterface;

	private Context mContext;
	private String mStaffName;

	public interface ClickListenerInterface {

		public void doConfirm();

		public void doCancel();
	}

	public TransmitDialog(Context context, String staffName) {
		super(context);
		this.mContext = context;
		this.mStaffName = staffName;
		body = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.dialog_transmit, null);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(body);
		initBody();
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = mContext.getResources().getDisplayMetrics();
		// The width is 80% of the screen width, truncated to int: a display 1080 pixels wide gives
		// 864.
		lp.width = (int)(d.widthPixels * 0.8); 
		dialogWindow.setAttributes(lp);
	}

	public void initBody() {
		title = (TextView) findViewById(R.id.dialog_transmit_sendto);
		message = (TextView) findViewById(R.id.dialog_transmit_staff_name);
		canelButton = (TextView) findViewById(R.id.dialog_transmit_canel_text);
		sendButton = (TextView) findViewById(R.id.dialog_transmit_comit_text);

		message.setText(mStaffName);

		canelButton.setOnClickListener(new TransmitClickListener());
		sendButton.setOnClickListener(new TransmitClickListener());
	}

	/**
	 * Call this before either button can be tapped, because onClick calls the stored listener
	 * without checking it.
	 */
	public void setClicklistener(ClickListenerInterface cli) {
		this.clickListenerInterface = cli;
	}

	public class TransmitClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Cancel and send share this handler class; the view id picks the callback, and any
			// other id does nothing.
			switch (v.getId()) {
			case R.id.dialog_transmit_comit_text:
				clickListenerInterface.doConfirm();
				break;
				
			case R.id.dialog_transmit_canel_text:
				clickListenerInterface.doCancel();
				break;	
				
			default:
				break;
				
			}
		}

	}
}
