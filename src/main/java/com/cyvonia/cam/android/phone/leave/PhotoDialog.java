/*
 * Dialog that lets the user pick a photo from the album or take one with the camera, or cancel. A
 * pick sends CHOOSE_ALBUM or CHOOSE_CAM to the supplied handler and closes the dialog. Cancel, or
 * a touch outside the dialog, just closes it.
 */
package com.cyvonia.cam.android.phone.leave;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyvonia.cam.android.phone.R;

public class PhotoDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Message codes sent to chooseHandler.
	 */
	public static final int CHOOSE_ALBUM = 0;
	public static final int CHOOSE_CAM = 1;
	private LinearLayout body = null;
	private Button pickPhotoBtn;
	private Button takePhotoBtn;
	private Handler chooseHandler;
	
	public PhotoDialog(Context context, int theme, Handler chooseHandler)
	{
		super(context, theme);
		this.setCanceledOnTouchOutside(true);
		this.chooseHandler = chooseHandler;
		LayoutInflater inflater = LayoutInflater.from(context);
		body = (LinearLayout) inflater.inflate(R.layout.choose_avatar, null);
		initBtns();
		this.setContentView(body);
	}
	
	private void initBtns()
	{
		pickPhotoBtn = (Button) body.findViewById(R.id.choose_album);
		takePhotoBtn = (Button) body.findViewById(R.id.choose_cam);
		Button cancelBtn = (Button) body.findViewById(R.id.choose_cancel);
		
		pickPhotoBtn.setOnClickListener(this);
		takePhotoBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		// The button ids come from the choose_avatar layout.
		switch (v.getId())
		{
		case R.id.choose_cam:
		{
			chooseHandler.sendEmptyMessage(CHOOSE_CAM);
			this.dismiss();
			break;
		}
		case R.id.choose_album:
		{
			chooseHandler.sendEmptyMessage(CHOOSE_ALBUM);
			this.dismiss();
			break;
		}
		case R.id.choose_cancel:
		{
			this.dismiss();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Removes the album option, leaving only the camera and cancel buttons.
	 */
	public void hidePickPhotoView()
	{
		pickPhotoBtn.setVisibility(View.GONE);
	}
}
