/*
 * Binds a list of dates on which staff have not written their work log. Each row shows up to three
 * names with a head count, a send-reminder icon and a date label, and the last row can also show a
 * date divider for the surrounding log. Rows reuse their views through a Holder kept in the view's
 * tag, and setView rebinds every field on each call. Tapping a row opens a detail page with the
 * full name list, but only when more than three people are involved.
 */
package com.cyvonia.cam.android.newlog.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.view.roundedimageview.RoundedImageView;
import com.cyvonia.cam.android.newlog.activity.BlankDetailActivity;
import com.cyvonia.cam.android.newlog.activity.ManagerLogListActivity;
import com.cyvonia.cam.android.newlog.bean.BlankStaff;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.newlog.view.RemindPopuView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;

public class BlankListAdapter extends BaseAdapter{

	private ArrayList<BlankStaff> blankstaffList;  //未写日志人员列表
	private Context mContext;
	/**
	 * Supplies the proportion sizes, the request URL and the day limit that decides whether the
	 * reminder icon shows.
	 */
	private CAMApp app;
	private RequestURL res;
	private WorkLog log;
	/**
	 * Together with the log, decides whether the last row shows the date divider.
	 */
	private boolean iscenter;   //是否是centerdata;
	private LayoutProportion proportion;
	
	public BlankListAdapter(Context context,CAMApp app,ArrayList<BlankStaff> blankstaffList,WorkLog log,boolean iscenter){
		this.mContext = context;
		this.app = app;
		this.res = app.getRequestUrl();
		this.log = log;
		this.iscenter = iscenter;
		proportion = app.getProportion();
		this.blankstaffList = blankstaffList;
	}
	
	@Override
	public int getCount() {
		if(blankstaffList != null){
			return blankstaffList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(blankstaffList != null){
			return blankstaffList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder{
		
		LayoutInflater inf;
		
		RelativeLayout item;      //一个item
		
		RelativeLayout dateLine;   //时间线
		
		RoundedImageView remindIcon; //提醒图标
		
		TextView timeString;      //时间
		
		TextView dateText;        //日期
		
		View line_left;			   //线条左边
		
		View line_right;           //线条右边
		
		TextView nameList;        //name字符串
		
		View viewLine;			   //上部线条
			
		ImageView sendPush;       //发送按钮
		
		RelativeLayout blankStaff;
		/**
		 * Sizes are applied here, once per inflated row, because recycled rows keep the holder and
		 * its layout params.
		 */
		public Holder(View view) {
			item = (RelativeLayout)view.findViewById(R.id.blank_item);
			dateLine = (RelativeLayout)view.findViewById(R.id.date_line_lay);
			remindIcon = (RoundedImageView)view.findViewById(R.id.remind_icon);
			nameList = (TextView)view.findViewById(R.id.namelist);
			sendPush = (ImageView)view.findViewById(R.id.sendpush);
			blankStaff = (RelativeLayout)view.findViewById(R.id.blank_staff);
			line_left = (View)view.findViewById(R.id.left_line);
			line_right = (View)view.findViewById(R.id.right_line);
			timeString = (TextView)view.findViewById(R.id.time_string);
			dateText = (TextView)view.findViewById(R.id.date_text);
			viewLine = (View)view.findViewById(R.id.view_line);
			
			blankStaff.getLayoutParams().width = proportion.itemLayoutWidth;
			sendPush.getLayoutParams().height = proportion.imgeWidth;
			sendPush.getLayoutParams().width = proportion.imgeWidth;
			remindIcon.getLayoutParams().height = proportion.headWidth;
			remindIcon.getLayoutParams().width = proportion.headWidth;
		}
		
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.worklog_blanstaff, null); 
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				// A recycled row keeps its holder, so setView must reset every visibility it may
				// have changed before.
				holder = (Holder) convertView.getTag();
			}
		setView(holder,position);
		return convertView;
	}
	
	private void setView(Holder holder,int position){
		BlankStaff blankStaff;
		// Names come as one string joined by "、", and only the first three are shown. For
		// "A、B、C、D", size is 4 and the text is "A、B、C等4人…". An empty string still splits into one
		// element, so size is 1.
		blankStaff = blankstaffList.get(position);
		String blankStaffName = "";
		int size = blankStaff.getBlanknames().split("、").length;
		if(size >= 3){
			String tempStr = blankStaff.getBlanknames().split("、")[0]+"、"+blankStaff.getBlanknames().split("、")[1]
					+"、"+blankStaff.getBlanknames().split("、")[2];
			blankStaffName = tempStr;
		}else if(size == 2){
			String tempStr = blankStaff.getBlanknames().split("、")[0]+"、"+blankStaff.getBlanknames().split("、")[1];
			blankStaffName = tempStr;
		}else if(size == 1){
			String tempStr = blankStaff.getBlanknames().split("、")[0];
			blankStaffName = tempStr;
		}
		String name = "";
		// When the viewer is also blank, "我" is put in front and counted, so "A、B" gives
		// "我、A、B等3人…".
		if(blankStaff.isBlank()){
		    name = "我、"+blankStaffName+"等"+(size+1)+"人还未填写当天日志"; 
		}else{
			name = blankStaffName+"等"+size+"人还未填写当天日志";
		}
		holder.nameList.setText(name);
		holder.nameList.setTextColor(Color.parseColor("#878787"));
		// The send icon shows only while Tools.exceedTime reports false for the blank date against
		// the app's limit day minus one.
		if(!Tools.exceedTime(blankStaff.getBlankDate(), app.getLimitDay() - 1)){   //如果在发送限制的天数前，显示发送图标
			holder.sendPush.setVisibility(View.VISIBLE);
		}else{
			holder.sendPush.setVisibility(View.GONE);
		}
		
    	String details = DatePeriodUtil.getFriendlyDate(blankStaff.getBlankDate(), false);
    	holder.timeString.setText(details);
    	// A two-character friendly date gets the narrower line_width2 side lines, and any other
    	// length gets line_width.
    	if(details.length() == 2){
    		holder.line_left.getLayoutParams().width = proportion.line_width2;
    		holder.line_right.getLayoutParams().width = proportion.line_width2;
    	}else{
    		holder.line_left.getLayoutParams().width = proportion.line_width;
    		holder.line_right.getLayoutParams().width = proportion.line_width;
    	}
		// Only the last row can show a divider. All other rows hide both the date line and the top
		// line, so a recycled row can't keep either.
		if(position == (blankstaffList.size() - 1)){
			//如果不是被删除的日志，并且不是之前的第一条，需要添加日期线。
		    //如果centerdata没被删除，日志存在first，并且在第一条，如果日志存在不同的时间，没有日志显示日期线。
			if(!log.isDeleted() && (log.getFirstTime() != null && log.getFirstTime().equals("first")) && log.getLogDate() != blankStaff.getBlankDate() && iscenter){
				holder.viewLine.setVisibility(View.GONE);
				holder.dateLine.setVisibility(View.VISIBLE);
		    	String details2 = DatePeriodUtil.getFriendlyDate(log.getLogDate(), false);
		    	holder.dateText.setText(details2);
			}else{                          //在第一条非first，按照原来显示就可以了
			    holder.dateLine.setVisibility(View.GONE);
			    holder.viewLine.setVisibility(View.VISIBLE);
			}
		}else{
			holder.dateLine.setVisibility(View.GONE);
			holder.viewLine.setVisibility(View.GONE);
		}
		
		// A new listener is set on each bind, so a recycled row never keeps the previous item's
		// date.
		holder.sendPush.setOnClickListener(new RemindPopuView(mContext,proportion,blankStaff.getBlankDate(),res));
		
		holder.item.setOnClickListener(new BlankOnclick(blankStaff));
		
	}
	
	/***********实现未写日志人员详情页*****************/
	class BlankOnclick implements OnClickListener{

		BlankStaff blank;
		String blanStaffName;
		public BlankOnclick(BlankStaff blank){
			this.blank = blank;
		}

		@Override
		public void onClick(View arg0) {
			if(blank != null){
				String date =  DatePeriodUtil.getFriendlyDate(blank.getBlankDate(), false);
				String names = blank.getBlanknames();
				int len = names.split("、").length;
				if(blank.isBlank()){
					blanStaffName = "我、"+names+"还未填写"+date+"的日志";
					len++;
				}else{
					blanStaffName = names+"还未填写"+date+"的日志";
				}
				if(len > 3){
					Intent intent = new Intent();
					intent.putExtra("blankname", blanStaffName);
					intent.setClass(mContext, BlankDetailActivity.class);
					((ManagerLogListActivity)mContext).startActivity(intent);
					if (mContext instanceof Activity) {
						((ManagerLogListActivity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			}
			
		}
		
	}
}
