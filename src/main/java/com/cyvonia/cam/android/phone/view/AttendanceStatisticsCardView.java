/*
 * Renders a dashboard card of attendance statistics: a pie chart, a flowing row of check-result
 * labels with counts, and a title row whose "more" area opens a statistics screen. The constructor
 * inflates the card layout, and initView wires the child views, adds a loading overlay and sizes
 * the rows from the app's LayoutProportion. Callers toggle the overlay with setLoding, then pass
 * an AttendSts to initValue. initValue drops results whose counts total zero, feeds the pie,
 * rebuilds the label row, and switches to the no-data state if nothing remains. Both paths rewrite
 * the card's own layout height, so the card must already have LayoutParams from a parent before
 * initValue or showNoData runs.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.attendsts.activity.AttendStsActivity;
import com.cyvonia.cam.android.attendsts.activity.CyvoniaAttendStsActivity;
import com.cyvonia.cam.android.attendsts.bean.AttendSts;
import com.cyvonia.cam.android.attendsts.bean.AttendStsCheckResult;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.attendsts.pieview.PieData;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;

public class AttendanceStatisticsCardView extends RelativeLayout {
	
	/**
	 * Holds 20dp converted to pixels. It sizes the loading spinner and is added as padding in
	 * every card-height sum.
	 */
	private int dp20 = 0;
	public static final String CARD_NODATA = "暂无统计";

	private CAMApp app;
	private LayoutProportion lp;
	private Context mContext;
	private RelativeLayout title_lay,body_lay,more_lay,nodata_lay,baffle_lay;//grey_lay 编辑模式下遮罩层
	private FlowLayout normal_list_fl;
	private RelativeLayout normal_list_lay,grey_lay;
	private ImageView icon_iv,more_iv,nodata_iv;
	private TextView name_tv,nodata_tv;
	
	private PieView attenStsPieView;//考勤统计饼状图
	
	public AttendanceStatisticsCardView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AttendanceStatisticsCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public AttendanceStatisticsCardView(Context context) {
		super(context);
		mContext=context;
		app =  CAMApp.getInstance();
		lp = app.getProportion();
		LayoutInflater.from(mContext);
		inflate(mContext, R.layout
				.cardview_attendancestatistics, this);
		// This is computed after inflating and before initView, because initView reads it to size
		// the progress bar.
		dp20 = DensityUtil.dip2px(mContext, 20);
		initView();
	}

	private void initView() {
		title_lay = (RelativeLayout)findViewById(R.id.attendancestatisticscard_title);
		body_lay = (RelativeLayout)findViewById(R.id.attendancestatisticscard_body_lay);
		more_lay = (RelativeLayout)findViewById(R.id.attendancestatisticscard_more_lay);
		nodata_lay = (RelativeLayout)findViewById(R.id.attendancestatisticscard_nodata_lay);
		baffle_lay = (RelativeLayout)findViewById(R.id.attendancestatisticscard_baffle_lay);
		grey_lay = (RelativeLayout)findViewById(R.id.attendancestatisticscard_grey_lay);
		
		normal_list_lay = (RelativeLayout)findViewById(R.id.attendancestatisticscard_abnormallist_lay);
		normal_list_fl = (FlowLayout)findViewById(R.id.attendancestatisticscard_abnormallist);
		
		icon_iv =(ImageView)findViewById(R.id.attendancestatisticscard_icon);
		more_iv =(ImageView)findViewById(R.id.attendancestatisticscard_more);
		nodata_iv =(ImageView)findViewById(R.id.attendancestatisticscard_none_img);
		
		name_tv =(TextView)findViewById(R.id.attendancestatisticscard_cardname);
		nodata_tv =(TextView)findViewById(R.id.attendancestatisticscard_none_text);
		
		attenStsPieView = (PieView) findViewById(R.id.attendancestatisticscard_pieview);
		attenStsPieView.setFocusable(false);
		
		
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		// With a null root the plate's root layout attributes are ignored; it gets default params
		// when added to baffle_lay, and the spinner is resized to dp20 square afterwards.
		View view = mInflater.inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		baffle_lay.addView(view);
		progressBar.getLayoutParams().height = dp20;
		progressBar.getLayoutParams().width = dp20;
		
		//参数矫正
		title_lay.getLayoutParams().height = (int)(lp.timeLay_h*1.3);
		// Body and loading overlay share one height, four title rows, so the overlay spans the
		// same height as the body; with timeLay_h = 100 the title is 130 px and both are 520 px.
		body_lay.getLayoutParams().height = (int)((lp.timeLay_h*1.3)*4);
		baffle_lay.getLayoutParams().height = (int)((lp.timeLay_h*1.3)*4);
		
		more_lay.setOnClickListener(new GotoAttendanceStatisticsClick());
	}
	
	//true 显示加载遮罩
	public void setLoding(boolean isLoad) {
		// GONE rather than INVISIBLE, so the hidden overlay also takes no layout space.
		if(isLoad)
			baffle_lay.setVisibility(VISIBLE);
		else
			baffle_lay.setVisibility(GONE);
	}
	
	/**
	 * @描述:无数据页面
	 */
	public void showNoData(){
		nodata_tv.setText(CARD_NODATA);
		nodata_lay.setVisibility(VISIBLE);
		normal_list_fl.setVisibility(GONE);
		attenStsPieView.setVisibility(GONE);
		//重新计算卡片总高度
		ViewGroup.LayoutParams lp2 = getLayoutParams();
		// The no-data height ignores the title and body params; with timeLay_h = 100 and dp20 = 40
		// the card becomes 690 px. getLayoutParams is null on an unattached view, which would
		// throw here.
		lp2.height = (int)(lp.timeLay_h*6.5)+dp20;
	}
	/**
	 * @描述:有数据页面
	 */
	public void showData(){
		nodata_lay.setVisibility(GONE);
	}
	
	/**
	 * Shows the list and pie first; if filtering leaves nothing, showNoData hides them again. A
	 * null attendStat throws on the next call.
	 */
	public void initValue(AttendSts attendStat) {
		showData();
		normal_list_fl.setVisibility(VISIBLE);
		attenStsPieView.setVisibility(VISIBLE);
		
		//考勤统计饼状图数据
		 ArrayList<PieData> pieData = abnornal2PieData(attendStat.getCheckResultStsList());
		 // abnornal2PieData returns a fresh list, so the else branch is reached when every result
		 // totals zero (or the list is empty).
		 if(pieData != null && pieData.size() > 0){
			 attenStsPieView.setData(pieData);
			 // Passes the unfiltered list; initAbnornalListLay applies the same positive-sum test,
			 // so labels and slices appear in the same order.
			 initAbnornalListLay(attendStat.getCheckResultStsList());
		 }else{
			 showNoData();
		 }
	}
	
	
	/**
	 * 改变显示模式(普通模式/编辑模式)
	 * @param editModel
	 * true,编辑模式,给卡片添加遮罩,防止点击等处理
	 * false,普通模式
	 */
	public void setEtditModel(boolean editModel){
		// Alpha 63 of 255 gives roughly a quarter-opaque veil. The empty listener consumes taps so
		// views under the overlay do not react; the layout must define a background or
		// getBackground returns null.
		if(editModel){
			grey_lay.setVisibility(VISIBLE);
			grey_lay.getBackground().setAlpha(63);
			grey_lay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}else{
			grey_lay.setVisibility(GONE);
		}
	}
	
	/**
	 * 异常统计列表
	 * @param abnormalList
	 */
	public void initAbnornalListLay(ArrayList<AttendStsCheckResult> abnormalList) {
		int abonornalNum = abnormalList.size();
		//具体统计列表
		normal_list_fl.removeAllViews();
		// Despite its name this holds a width: the screen width, narrowed below to the labels'
		// total width when that is smaller, and then passed to the flow layout's measure.
		int maxH = lp.screenW;
		int listShowW = 0;//实际显示宽度
		for (int i = 0; i < abonornalNum; i++) {
			int sum = abnormalList.get(i).getCheckOutSum()+ abnormalList.get(i).getCheckInSum();
			if(sum > 0){
				CheckResultView abnormalView = new CheckResultView(mContext);
				// Builds HTML such as "正常(<font …>5</font>)" for 3 check-ins plus 2 check-outs,
				// adding a full-width space as separator when the list has more than one entry.
				String result = abnormalList.get(i).getCheckResult()
						+ "(<font color='#6EB3D4'>"
						+ sum+ "</font>)"+(abonornalNum>1?"　":"");
				int color = getColor(abnormalList.get(i).getCheckResult());
				abnormalView.setShowData(color, result);
				normal_list_fl.addView(abnormalView);
				// Each label is measured right after being added so its width can be summed.
				abnormalView.measure(-2, -2);
				int cur_W = abnormalView.getMeasuredWidth();
				listShowW += cur_W;
			}
		}
		// When all labels fit in one screen width, the flow layout shrinks to their total; for
		// example labels of 300 and 250 px on a 1080 px screen give 550 px. Otherwise it keeps the
		// screen width and wraps.
		if(listShowW < lp.screenW){
			normal_list_fl.getLayoutParams().width = listShowW;
			maxH = listShowW;
		}
		normal_list_fl.measure(maxH, -2);
		int normalH = normal_list_fl.getMeasuredHeight();
		//重新计算卡片总高度
		ViewGroup.LayoutParams lp2 = getLayoutParams();
		// Card height is title + body + measured list + padding, e.g. 130 + 520 + 60 + 40 = 750
		// px.
		lp2.height = title_lay.getLayoutParams().height+body_lay.getLayoutParams().height+normalH+dp20;
	}
	
	
	/**
	 * 异常统计结果转换成饼状图所需数据
	 * @param list
	 * @return
	 */
	private ArrayList<PieData> abnornal2PieData(ArrayList<AttendStsCheckResult> list){
		// Each kept result becomes one slice valued at check-ins plus check-outs, coloured by
		// result name, so equal names get equal colours.
		ArrayList<PieData> data = new ArrayList<PieData>();
		int len = list.size();
		for(int i = 0; i<len; i++){
			PieData pD;
			//过滤掉无数据
			if(list.get(i).getCheckInSum()+list.get(i).getCheckOutSum()<=0)
				continue;
			pD = new PieData();
			pD.setValue(list.get(i).getCheckInSum()+list.get(i).getCheckOutSum());
			pD.setColor(getColor(list.get(i).getCheckResult()));
			data.add(pD);
		}
		return data;
	}
	
	
	/**
	 * Matching is exact; any unlisted name falls through to white, and a null name throws on
	 * equals.
	 */
	private int getColor(String s) {
		if (s.equals("正常")) {
			return Color.parseColor("#32B0E3");
		} else if (s.equals("异地打卡")) {
			return Color.parseColor("#A3C950");
		} else if (s.equals("异地打卡")) {
			return Color.parseColor("#FFE67B");
		} else if (s.equals("迟到/早退")) {
			return Color.parseColor("#F4B98D");
		} else if (s.equals("无位置打卡")) {
			return Color.parseColor("#FDAD3A");
		} else if (s.equals("未打卡")) {
			return Color.parseColor("#F0938C");
		} else if (s.equals("未识别")) {
			return Color.parseColor("#6FCDB3");
		} else if (s.equals("识别失败")) {
			return Color.parseColor("#FCB849");
		} else {
			return Color.parseColor("#FFFFFF");
		}
	}

	/**********饼状图设置********/
	//获取饼图颜色
	private int getColor(int i) {
		if (i == 0) {
			return Color.parseColor("#99D7F3");
		} else if (i == 1) {
			return Color.parseColor("#FFE67B");
		} else if (i == 2) {
			return Color.parseColor("#66ECD0");
		} else if (i == 3) {
			return Color.parseColor("#FFAFCC");
		} else if (i == 4) {
			return Color.parseColor("#F3918F");
		} else if (i == 5) {
			return Color.parseColor("#67D3AC");
		} else if (i == 6) {
			return Color.parseColor("#67D3AC");
		} else {
			return Color.parseColor("#DCDCDC");
		}
	}
	//测试显示
	private ArrayList<AttendStsCheckResult> getTestData(ArrayList<AttendStsCheckResult> list){
		int len = 7;
		for(int i = 0; i<len; i++){
			AttendStsCheckResult res = list.get(i);
			switch (i) {
			case 0:
				res.setCheckInSum(1215132);
				break;
			case 1:
				res.setCheckInSum(12312);
				break;
			case 2:
				res.setCheckInSum(11342);
				break;
			case 3:
				res.setCheckInSum(12322);
				break;
			case 5:
				res.setCheckInSum(34242);
				break;
			case 6:
				res.setCheckInSum(124243);
				break;
			default:
				break;
			}
		}
		return list;
	}
	/**
	 * 获取结果通用数据
	 * @param i
	 * @return
	 */
	private String getresult(int i) {
		if (i == 0) {
			return "正常";
		} else if (i == 1) {
			return "异地";
		} else if (i == 2) {
			return "迟到/早退";
		} else if (i == 3) {
			return "无位置打卡";
		} else if (i == 4) {
			return "未打卡";
		} else if (i == 5) {
			return "未识别";
		} else if (i == 6) {
			return "识别失败";
		} else {
			return "异地";
		}
	}

	/**
	 * @描述:跳转考勤统计页面
	 */
	private class GotoAttendanceStatisticsClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The card's Context must be a CheckedActivity because the launch below casts it; any
			// other Context throws ClassCastException on click.
			Intent it = null;
			// The target screen depends on the app-wide CAMApp.isCyvoniaStatistics flag. Both are
			// started for a result with request code 406, so the caller's result handler must
			// check that same code.
			if (CAMApp.isCyvoniaStatistics) {
				it = new Intent(mContext, CyvoniaAttendStsActivity.class);
			} else {
				it = new Intent(mContext, AttendStsActivity.class);
			}
			((CheckedActivity) mContext).startActivityForResult(it,
                    406);
		}
	}
}
