/*
 * A list row for staff who have not written a day's log, with a date label between two lines, a
 * reminder (push) icon, a divider and a clickable name text. The constructor inflates the row
 * layout, sizes the children from LayoutProportion and attaches the name click handler. The row is
 * then filled by one of the two setBalnkStaff overloads: the string and date version for the
 * current user alone, or the BlankStaff version for a group, shortened to three names plus a
 * count. Tapping the names opens BlankDetailActivity with the full list, but only for a BlankStaff
 * row counting more than three people.
 */
package com.cyvonia.cam.android.phone.worklog.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.view.roundedimageview.RoundedImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.newlog.bean.BlankStaff;
import com.cyvonia.cam.android.newlog.utils.Tools;

/**
 * 未填写人员动态添加的view
 * */
public class BlankStaffView extends RelativeLayout {

	private Context mContext;
	/** 加载未填写的人员动态加载的view */
	private RelativeLayout body;
	/** 头像图片 */
	private RoundedImageView remindIcon;
	/** 人员列表 */
	private TextView nameList;
	/** 推送信息 */
	private ImageView sendPush;
	/** 信息显示区域 */
	private RelativeLayout blankStaff;
	/** 信息的时间 */
	private TextView timeString;

	/** 标题线 */
	private View viewLine;

	/**显示在标题上的人员列表*/
	private String blanStaffName;
	private LayoutInflater inf;
	/**时间两侧的线*/
	private View line_left,line_right;
	  /**未填写日志对象*/
    private BlankStaff blank;
	/** 屏幕分配比例 */
	private LayoutProportion proportion;
	private CAMApp app;
	/**
	 * proportion and app must not be null: initValue reads proportion at once, and setBalnkStaff
	 * calls app.getLimitDay().
	 */
	public BlankStaffView(Context context,LayoutProportion proportion,CAMApp app) {
		super(context);
		mContext = context;
		this.app = app;
		inf = LayoutInflater.from(context);
		/*将动态添加些类生成的布局引入到这个视图中来*/
		body = (RelativeLayout)inf.inflate(R.layout.worklog_blanstaff,null);
		// proportion must be stored before initValue, which reads it to size the children.
		this.proportion = proportion;
		initValue();
		addView(body);
	} 

	private void initValue() {
		remindIcon =(RoundedImageView) body.findViewById(R.id.remind_icon);
		nameList = (TextView) body.findViewById(R.id.namelist);
		sendPush = (ImageView) body.findViewById(R.id.sendpush);
		blankStaff = (RelativeLayout) body.findViewById(R.id.blank_staff);
		line_left = body.findViewById(R.id.left_line);
		line_right = body.findViewById(R.id.right_line);
		timeString = (TextView) body.findViewById(R.id.time_string);
		viewLine = (View) body.findViewById(R.id.view_line);
		// 重新定义宽度
	    blankStaff.getLayoutParams().width = proportion.itemLayoutWidth;
		sendPush.getLayoutParams().height = proportion.imgeWidth;
		sendPush.getLayoutParams().width = proportion.imgeWidth;
		remindIcon.getLayoutParams().height = proportion.headWidth;
		remindIcon.getLayoutParams().width = proportion.headWidth;
		//为设置的未填写显示的文字设置点击事件
		nameList.setOnClickListener(new BlankOnclick());
	}
	
	/**
	 * blankName must not be null, since it is trimmed at once. This overload leaves the blank
	 * field as it was, so the name click only opens the detail list if the other overload filled
	 * that field earlier.
	 */
	public void setBalnkStaff(String blankName,long blankDate){
		blankName = blankName.trim();
		nameList.setText(blankName);
		nameList.setTextColor(Color.parseColor("#878787"));
		//点亮推送小喇叭，弹出提醒信息
		sendPush.setOnClickListener(new SendRemindPopuView(mContext, proportion, blankDate));		
		//判断时间是否超过限制天数
		if(!Tools.exceedTime(blankDate, app.getLimitDay())){
			// The reminder icon shows only while Tools.exceedTime reports that the date is within
			// the app's limit of days; otherwise it is removed from the layout.
			sendPush.setVisibility(View.VISIBLE);
		}else{
			sendPush.setVisibility(View.GONE);
		}

		String time = DatePeriodUtil.getFriendlyDate(blankDate,false);
		timeString.setText(time);
		// A two-character date label gets the line_width2 side lines and any longer label gets
		// line_width, so the lines fit around the text.
		if (time.length() == 2) {
			line_left.getLayoutParams().width = proportion.line_width2;
			line_right.getLayoutParams().width = proportion.line_width2;
		} else {
			line_left.getLayoutParams().width = proportion.line_width;
			line_right.getLayoutParams().width = proportion.line_width;
		}
		blanStaffName = "我还未填写"+time+"的日志";	
	}

	public void setBalnkStaff(BlankStaff blankStaff) {

		this.blank = blankStaff;
		// Names are split on the "、" separator. For "A、B、C、D" the length is 4, the text is
		// "A、B、C等4人还未填写当天日志", or "我、A、B、C等5人…" when isBlank is set. An empty name string still
		// splits to one empty element, so the count is 1.
		String[] blanknames = blankStaff.getBlanknames().split("、");
		int length = blanknames.length;
		String name = "";
		if (length >= 3) {
			name = blanknames[0] + "、" + blanknames[1] + "、" + blanknames[2];
		} else if(length == 2){
			name = blanknames[0] + "、" + blanknames[1];
		} else if(length == 1){
			name = blanknames[0];
		}
		// isBlank puts "我" (the current user) in front and counts one more person.
		if (blankStaff.isBlank()) {
			name = "我、" + name + "等" + (length + 1) + "人还未填写当天日志";
		} else {
			name = name + "等" +(length) + "人还未填写当天日志";
		}
		nameList.setText(name);
		nameList.setTextColor(Color.parseColor("#878787"));
		// 点亮推送小喇叭，弹出提醒信息
		sendPush.setOnClickListener(new SendRemindPopuView(mContext,
				proportion, blankStaff.getBlankDate()));
		// 判断时间是否超过限制天数
		if (!Tools.exceedTime(blankStaff.getBlankDate(), app.getLimitDay())) {
			sendPush.setVisibility(View.VISIBLE);
		} else {
			sendPush.setVisibility(View.GONE);
		}

		String time = DatePeriodUtil.getFriendlyDate(
				blankStaff.getBlankDate(), false);
		timeString.setText(time);
		if (time.length() == 2) {
			line_left.getLayoutParams().width = proportion.line_width2;
			line_right.getLayoutParams().width = proportion.line_width2;
		} else {
			line_left.getLayoutParams().width = proportion.line_width;
			line_right.getLayoutParams().width = proportion.line_width;
		}
	}
	
	/**未填写人员超过3人时显示完整的人员列表*/
	class  BlankOnclick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// len stays 0 when no BlankStaff was set, so such rows never open the detail screen.
			int len = 0;
			if (blank != null) {
				String time = DatePeriodUtil.getFriendlyDate(
						blank.getBlankDate(), false);
				String blankNames = blank.getBlanknames();
				String nameLst[] = blankNames.split("、");
				len = nameLst.length;
				if (blank.isBlank()) {
					// The detail text uses the whole name string, unlike the row, which shows at
					// most three names.
					blanStaffName = "我、" + blankNames + "还未填写" + time + "的日志";
					len = len + 1;
				} else {
					blanStaffName = blankNames + "还未填写" + time + "的日志";
				}
			}
			// Only rows counting more than three people open the list: three names plus the
			// current user gives 4 and opens it, while three names alone give 3 and do not.
			if (len > 3) {
				Intent detailIn = new Intent();
				detailIn.putExtra("blankname", blanStaffName);
				// mContext must be a WorkLogMainActivity here, because it is cast to one to start
				// the activity.
				detailIn.setClass(mContext, BlankDetailActivity.class);
				((WorkLogMainActivity) mContext).startActivity(detailIn);
				// The slide animation is set right after startActivity so that it applies to this
				// transition.
				if (mContext instanceof Activity) {
					((Activity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			}
			
		}
		
	}

	/**
	 * Shows or hides the divider line at the top of the row.
	 */
	public void showLine(boolean isShow) {
		if (isShow) {
			viewLine.setVisibility(View.VISIBLE);
		}else {
			viewLine.setVisibility(View.GONE);
		}
	}
}
