/*
 * A home card whose name is set to "自定义". Tapping its main area starts HomeDIYActivity for a
 * result with request code 1024. setEdit lays a translucent grey overlay over the card in edit
 * mode.
 */
package com.cyvonia.cam.android.phone.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.HomeDIYActivity;

/**
 * 自定义卡片
 */
public class DIYCardView extends RelativeLayout{

	private RelativeLayout main_lay, grey_lay;
	
	private ImageView diy_icon;
	
	private TextView diy_name;
	
	private CAMApp app;
	private Context mContext;
	private LayoutProportion lp;
	
	/**
	 * Only this constructor inflates and binds the views. The attribute constructors leave the
	 * view fields null.
	 */
	public DIYCardView(Context context) {
		super(context);
		this.mContext = context;
		app = CAMApp.getInstance();
		lp = app.getProportion();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflate(mContext, R.layout.cardview_diy, this);
		initView();
	}

	public DIYCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DIYCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initView(){
		main_lay = (RelativeLayout)findViewById(R.id.diycard_main_lay);
		grey_lay = (RelativeLayout)findViewById(R.id.diycard_grey_lay);
		diy_icon = (ImageView)findViewById(R.id.diycard_icon);
		diy_name = (TextView)findViewById(R.id.diycard_name);
		diy_name.setText("自定义");
		
		main_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The context is cast to Activity in order to start for a result, so the card must
				// live in an Activity. That activity receives the result with code 1024.
				Intent intent = new Intent(mContext, HomeDIYActivity.class);
				((Activity)mContext).startActivityForResult(intent, 1024);
			}
		});
	}

	public void setEdit(boolean isEdit) {
		if(isEdit){
			grey_lay.setVisibility(VISIBLE);
			// Alpha 63 of 255 gives about a quarter opacity. The empty listener makes the overlay
			// clickable, so taps on it are consumed.
			grey_lay.getBackground().setAlpha(63);
			grey_lay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			grey_lay.setVisibility(GONE);
		}
	}
}
