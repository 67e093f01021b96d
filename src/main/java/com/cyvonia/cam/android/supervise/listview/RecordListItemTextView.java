/*
 * Two-column read-only row: the left label shows the data's text and the right column shows its
 * rightText. Styling is fixed at construction from showTitle and rightTextType, while setData only
 * replaces the texts and the visibility.
 */
package com.cyvonia.cam.android.supervise.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.bean.CustfListFormData;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

/**
 * 列表字段，只做展示，两列
 *
 */
public class RecordListItemTextView extends RelativeLayout{

	public RecordListItemTextView(Context context, CustfListFormData data, boolean showTitle){
		super(context);
		mContext = context;
		this.data = data;
		this.showTitle = showTitle;
		setVisibility(View.GONE);
		// data must be non-null at construction because setStyle reads rightTextType, and initView
		// must come first to create both TextViews.
		initView();
		setStyle();
	}
	
	private TextView letfTv;
	private TextView rightTv;
	private boolean showTitle;//是否展示字段的名称(左边)
	private RelativeLayout body;
	private CustfListFormData data;
	private Context mContext;
	/**
	 * Field initializers run right after super(context), so lp is ready before initView reads it.
	 */
	private LayoutProportion lp = CAMApp.getInstance().getProportion();
	/**
	 * 根据是否展示self(左边的内容)的标题，及  右边内容的样式是否展示
	 */
	public void setStyle(){
		
		if(showTitle){
			letfTv.setTextColor(Color.parseColor("#333333"));
			letfTv.setTextSize(17);
		}else{
			letfTv.setTextColor(Color.parseColor("#999999"));
			letfTv.setTextSize(14);
		}
		//0普通文本，1复选框
		if(data.rightTextType == 0){
			rightTv.setTextColor(Color.parseColor("#999999"));
			rightTv.setTextSize(14);
		}else{
			rightTv.setTextColor(Color.parseColor("#333333"));
			rightTv.setTextSize(17);
		} 
	}
	
	
	public void setData(CustfListFormData data){
		this.data = data;
		setText();
	}
	
	
	public void setText(){
			if(!StringUtil.isEmpty(data.text)){
				letfTv.setText(data.text);
				setVisibility(View.VISIBLE);
			}else{
				// Hiding the row hides the right column too, even though rightTv is set visible
				// below.
				setVisibility(View.GONE);
			}
			rightTv.setText(data.rightText);
			rightTv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 布局初始化
	 */
	private void initView(){
		body = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.record_list_textview, this);
		letfTv = (TextView) body.findViewById(R.id.record_left_tv);
		rightTv = (TextView) body.findViewById(R.id.record_right_tv);
		// Example: a layoutW of 1080 caps the right column at 216.
		rightTv.setMaxWidth((int)((lp.layoutW)*0.2));
	}
}
