package com.cyvonia.cam.android.phone.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.activity.MyMeetingListActivity;
import com.cyvonia.cam.android.meeting.activity.NewMeetingDetailActivity;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.meetingroom.activity.LaunchMeetActivity;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.TodoAdapter;
import com.cyvonia.cam.android.phone.modle.Todobean;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;

/**
 * 会议CardView
 */

public class MeetingCardView extends RelativeLayout
{
	/*** 暂无会议 ***/
	public static final String CARD_NODATA = "暂无会议";
	
	private Context mContext;
	private CAMApp app;
	private LayoutProportion lp;
	private ImageView icon_iv, nodata_iv, more_iv;
	private ForScrollListView meeting_list;
	private RelativeLayout baffle_lay, add_lay, title_lay, grey_lay;
	private RelativeLayout more_lay, nodata_lay;
	private TextView name_tv , nodata_tv;
	private TodoAdapter adapter = null;
	/**
	 * Backs item clicks: list positions index into it, so it has to be the same list that was
	 * given to the adapter.
	 */
	private ArrayList<Todobean> meetingList = new ArrayList<Todobean>();
	/**
	 * 20 dp in pixels; it sizes the overlay spinner and pads the card height.
	 */
	private int dp20 = 0;
	
	public MeetingCardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public MeetingCardView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public MeetingCardView(Context context){
        super(context);
        mContext = context;
        app = CAMApp.getInstance();
        lp = app.getProportion();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflate(mContext, R.layout.cardview_meeting, this);
        dp20 = DensityUtil.dip2px(mContext, 20);
        
        initView();
    }
	
	/*
	 * 初始化View
	 */
	private void initView(){
		title_lay = (RelativeLayout) findViewById(R.id.meetingcard_top_Lay);
		add_lay = (RelativeLayout)findViewById(R.id.meetingcard_add_lay);
		nodata_lay = (RelativeLayout)findViewById(R.id.meetingcard_nodata_lay);
		baffle_lay = (RelativeLayout) findViewById(R.id.meetingcard_baffle_layer);
		more_lay = (RelativeLayout)findViewById(R.id.meetingcard_more_lay);
		grey_lay = (RelativeLayout)findViewById(R.id.meetingcard_grey_lay);
		
		meeting_list = (ForScrollListView)findViewById(R.id.meetingcard_list_view);
		
		icon_iv = (ImageView)findViewById(R.id.meetingcard_title_icon);
		more_iv = (ImageView)findViewById(R.id.meetingcard_more_enter);
		nodata_iv = (ImageView)findViewById(R.id.meetingcard_more_enter);
		
		name_tv = (TextView)findViewById(R.id.meetingcard_title_tv);
		nodata_tv = (TextView)findViewById(R.id.meetingcard_none_text);
		
		// The overlay spinner is sized to dp20 square further down.
		View baffleV = LayoutInflater.from(mContext).inflate(R.layout.baffle_plate, null);
		ProgressBar bar = (ProgressBar) baffleV.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(bar);
		baffle_lay.addView(baffleV);
		
		meeting_list.setFocusable(false);
		meeting_list.setDividerHeight(0);
		meeting_list.setFadingEdgeLength(0);
		meeting_list.setCacheColorHint(0);
		meeting_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each row's object is expected to be an MRBookBean, and its state is set to 0
				// before it goes to the detail screen; the context has to be an Activity for the
				// result request and the transition.
				MRBookBean book = (MRBookBean) meetingList.get(arg2).getObject();
				
				Intent intent = new Intent(mContext,
				    NewMeetingDetailActivity.class);
				intent.putExtra("back", "返回");
				book.setState(0);
				intent.putExtra("extra_bean", book);
			        
				((Activity)mContext).startActivityForResult(intent, 0);
				((Activity)mContext).overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		
		ViewGroup.LayoutParams lp1 = bar.getLayoutParams();
		lp1.height = dp20;
		lp1.width = dp20;
		
		ViewGroup.LayoutParams lp2 = title_lay.getLayoutParams();
		// Heights in timeLay_h units: title 1.3, create row 1.5 and list 3 × 1.3 = 3.9, so
		// timeLay_h 100 gives 130, 150 and 390 px.
		lp2.height = (int) (lp.timeLay_h * 1.3);
		
		ViewGroup.LayoutParams lp3 = add_lay.getLayoutParams();
		lp3.height = (int) (lp.timeLay_h * 1.5);
		
		ViewGroup.LayoutParams lp4 = meeting_list.getLayoutParams();
		lp4.height = (int) (lp.timeLay_h * 1.3 * 3);
		
		add_lay.setOnClickListener(new GotoAddMeetingClick());
		more_lay.setOnClickListener(new GotoMeetingClick());
	}

	/*
	 * 初始化高度
	 */
	public void initParams() {
		ViewGroup.LayoutParams lp1 = getLayoutParams();
		// 6.7 is the sum 1.3 + 1.5 + 3.9 of the parts sized in initView, plus dp20; timeLay_h 100
		// gives 670 px plus dp20. getLayoutParams needs the card to already have layout params, so
		// call this only after it is added to a parent.
		lp1.height = (int)(lp.timeLay_h * 6.7) + dp20;
	}
	
	
	public void setLoding(boolean loading)
	{
		if (loading)
		{
			baffle_lay.setVisibility(View.VISIBLE);;
		}
		else
		{
			baffle_lay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置编辑颜色
	 * @param isEdit
	 */
	public void setEtditModel(boolean isEdit)
	{
		if(isEdit){
			grey_lay.setVisibility(View.VISIBLE);
			// Alpha 63 of 255 gives a roughly quarter-opaque layer, and the empty listener makes
			// it swallow taps meant for the card underneath.
			grey_lay.getBackground().setAlpha(63);
			grey_lay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}else
		{
			grey_lay.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 显示无数据
	 */
	public void showNoData(){
		nodata_tv.setText(CARD_NODATA);
		nodata_lay.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示数据
	 */
	public void showData(){
		nodata_lay.setVisibility(View.GONE);
	}
	
	public void initValue(ArrayList<Todobean> list){
		// The list is kept by reference, not copied; an empty list shows the no-data text and
		// hides the list, and both branches reset the card height.
		if (list.size() > 0)
		{
			meetingList = list;
			showData();
			meeting_list.setVisibility(View.VISIBLE);
			adapter = new TodoAdapter(mContext, list);
			meeting_list.setAdapter(adapter);
			initParams();
		}else{
			showNoData();
			meeting_list.setVisibility(View.GONE);
			initParams();
		}
	}
	
	/***************************       new会议       ******************************/
	/**new会议跳转*/
	private class GotoAddMeetingClick implements OnClickListener{

        @Override
        public void onClick(View arg0) {
            // The loading overlay stays on until roomHandler receives the task's reply.
            Helper.waitingOn(baffle_lay);
            new MRBookTask(mContext, roomHandler,null).getAllRooms();
        }
	}
	
	private Handler roomHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            Helper.waitingOff(baffle_lay);
            Intent intent = new Intent(mContext, LaunchMeetActivity.class);
            // what 0 carries the room list, where a non-empty list sets extra_isnomr false and an
            // empty one true; what 2 sets true; any other code launches without the extra. The
            // result comes back under request code 404.
            switch (msg.what)
            {
                case 0:
                    ArrayList<MRBookBean> mrBookList = (ArrayList<MRBookBean>)msg.obj;
                    if (mrBookList.size() > 0)
                    {
                        intent.putExtra("extra_isnomr", false);
                    }else{
                        intent.putExtra("extra_isnomr", true);
                    }
                    break;
                case 2:
                    intent.putExtra("extra_isnomr", true);
                    break;
                default:
                    break;
            }
            ((Activity)mContext).startActivityForResult(intent, 404);
            return true;
        }
    });
	
	/***************************       查看会议       ******************************/
	private class GotoMeetingClick implements OnClickListener{

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(mContext, MyMeetingListActivity.class);
            // Opened with startActivity, so no result comes back to the card's activity.
            mContext.startActivity(intent);
        }
    }
}
