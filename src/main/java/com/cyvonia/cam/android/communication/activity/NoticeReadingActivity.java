/*
 * Shows which people have or have not read one notice, whose name, ID and read count arrive as the
 * intent extras "name", "id" and "readcount". Each request goes through QueryReadStatusTask with
 * the current tab, a page size of 20 and an offset, and its reply comes back to a
 * ReadStatusHandle. The flags isFirst and isRefresh decide whether a reply replaces the shown list
 * or adds to it. Tab clicks and pull-to-refresh reset offset to 0, while load-more keeps it. After
 * each successful reply, offset becomes the size of the list now shown.
 */
package com.cyvonia.cam.android.communication.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.adapter.NoticeReadingPersonAdapter;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.ReadPersonInfo;
import com.cyvonia.cam.android.communication.task.QueryReadStatusTask;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeReadingActivity extends BaseWatcherActivity {
	
	private CAMApp app;//全局的实例
	private LayoutProportion lp;//屏幕的长宽及比例
	/**
	 * Starts at 0, which is QUEST_NOREAD, so the first load lists unread people; this matches the
	 * unread underline that initView makes visible.
	 */
	private int queryType = 0;// 查询类型
	/**
	 * The page size sent with each query; with offset it picks the window, so a second page asks
	 * for 20 rows starting at 20.
	 */
	private int DEFAULT_COUNT = 20;// 每次查询的数量
	private int offset = 0;// 偏移量
	
	private String noticeName ;//系统消息名称
	private String noticeId ;//系统消息ID
	private int readPerson;//查看已读人员的人数
	/**
	 * While true, getNoticeReading shows the waiting overlay, and the handler builds a new adapter
	 * in place of appending.
	 */
	private boolean isFirst = true;// 用于判断是不是第一次加载
	private boolean isLodingMore = false;// 用于判断是不是加载更多
	private boolean isRefresh = false;// 判断是不是刷新
	private boolean hasMore = false;// 有更多数据
	
	public final static int QUEST_NOREAD = 0;// 查看未读
	public final static int QUEST_READ = 1;// 查看已读
	
	private NoticeReadingPersonAdapter adapter;//查看已读适配器
	private ArrayList<Dept> depts = new ArrayList<Dept>();//存取看板消息的Dept信息
	private HashMap<String, String> deptMap = null;// 部门名称dept id的集合
	/**
	 * Holds only the latest page from a reply; allstaffList is what the adapter shows, and the two
	 * can be the same list object after getAllPersonList.
	 */
	private ArrayList<ReadPersonInfo> staffList=new ArrayList<ReadPersonInfo>();//查看已读人员的信息集合
	private ArrayList<ReadPersonInfo> allstaffList=new ArrayList<ReadPersonInfo>();//点击加载更多的人员集合
	
	private RelativeLayout titleRLy;
	private RelativeLayout readStatusRLy;
	private RelativeLayout bodyRLy;
	private XListView staffList_xv;//查看已读未读的list
	
	private RelativeLayout noData_rv;//无数据布局
	private RelativeLayout baffle_plate_rv;//等待
	
	private RelativeLayout title_noRead_rv;//未读按钮
	private RelativeLayout title_read_rv;//已读按钮
	private RelativeLayout back_rv;//返回按钮
	private TextView noticeName_tv;  //看板消息名称
	private TextView noticeValue_tv;//看板消息人数
	private TextView title_read_tv;//已读
	private TextView title_noread_tv;//未读
	private TextView title_read_subtv;//已读底部line
	private TextView title_noread_subtv;//未读底部line
	private TextView nodata_tv;//无数据提示
	private ImageView nodata_iv;//无数据图片
	private ImageView readperson_title_img;//返回图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticereading);
		
		noticeName = getIntent().getStringExtra("name");
		noticeId = getIntent().getStringExtra("id");
		// Defaults to 0; it is shown only when the reply is code 2 or 4.
		readPerson = getIntent().getIntExtra("readcount",0);
		
		// deptMap is built from these only when the list is non-empty; otherwise null is passed to
		// the adapter.
		depts = CAMApp.getInstance().getDepts();
		app = CAMApp.getInstance();
		lp = app.getProportion();
		
		initView();
		getNoticeReading(noticeId);
	}
	
	private void initView() {
		titleRLy = (RelativeLayout) findViewById(R.id.noticereading_title_lay);
		readStatusRLy = (RelativeLayout) findViewById(R.id.noticereading_readstatus_lay);
		bodyRLy = (RelativeLayout) findViewById(R.id.noticereading_body_lay);
		staffList_xv = (XListView) findViewById(R.id.noticereading_stafflist_xv);
		baffle_plate_rv = (RelativeLayout) findViewById(R.id.noticereading_baffle_lay);
		title_noRead_rv = (RelativeLayout) findViewById(R.id.noticereading_title_noread_layout);
		title_read_rv = (RelativeLayout) findViewById(R.id.noticereading_title_read_layout);
		back_rv = (RelativeLayout) findViewById(R.id.noticereading_title_backrecent_layout);
		noData_rv = (RelativeLayout) findViewById(R.id.noticereading_nodata_lay);
		
		noticeName_tv = (TextView) findViewById(R.id.noticereading_name_tv);
		noticeValue_tv = (TextView) findViewById(R.id.noticereading_value_tv);
		title_read_tv = (TextView) findViewById(R.id.noticereading_title_read_text);
		title_noread_tv = (TextView) findViewById(R.id.noticereading_title_noread_text);
		title_read_subtv = (TextView) findViewById(R.id.noticereading_title_read_text_sub);
		title_noread_subtv = (TextView) findViewById(R.id.noticereading_title_noread_sub);
		nodata_tv = (TextView) findViewById(R.id.noticereading_nodata_text);
		nodata_iv = (ImageView) findViewById(R.id.noticereading_nodata_img);
		readperson_title_img = (ImageView) findViewById(R.id.noticereading_title_backrecent_image);
		
		View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(bar);
		baffle_plate_rv.addView(view);
		
		title_read_tv.setText("已读 ");
		title_noread_subtv.setVisibility(View.VISIBLE);
		
		readperson_title_img.getLayoutParams().height = lp.title_backH;
		readperson_title_img.getLayoutParams().width = lp.title_backW;
		titleRLy.getLayoutParams().height = lp.titleH;
		// No-data image is about 0.349 of the screen width, with height 5/6 of that: screenW 1080
		// gives width 376 and height 313.
		nodata_iv.getLayoutParams().width = (int)(lp.screenW*0.34883672f);
		nodata_iv.getLayoutParams().height = (int)((nodata_iv.getLayoutParams().width)*0.8333333f);
		
		staffList_xv.setDivider(getResources().getDrawable(R.drawable.shepi_divider)); //设置分割线
		staffList_xv.setDividerHeight(1);//设置分割线的高度
		staffList_xv.setFadingEdgeLength(0);
		staffList_xv.setCacheColorHint(0);
		// Load-more stays off until a successful reply reports hasmore as true.
		staffList_xv.setPullLoadEnable(false);
		staffList_xv.setPullRefreshEnable(true);
		
		staffList_xv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// isFirst is left false here, so no overlay shows and getAllPersonList takes the
				// isRefresh branch to replace the rows.
				isRefresh = true;
				isLodingMore = false;
				offset = 0;
				getNoticeReading(noticeId);
			}

			@Override
			public void onLoadMore() {
				// offset keeps the value from the last reply, so the query continues after the
				// rows already shown.
				isLodingMore = true;
				isRefresh = false;
				getNoticeReading(noticeId);
			}
		});
		
		title_read_rv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				title_read_subtv.setSelected(true);
				title_read_subtv.setVisibility(View.VISIBLE);
				title_noread_subtv.setSelected(false);
				title_noread_subtv.setVisibility(View.INVISIBLE);
				
				// Setting isFirst brings back the overlay and makes the reply rebuild the adapter
				// for the new tab from offset 0.
				queryType = QUEST_READ;
				isFirst = true;
				offset = 0;
				
				getNoticeReading(noticeId);
			}
		});
		
		title_noRead_rv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				title_read_subtv.setSelected(true);
				title_read_subtv.setVisibility(View.INVISIBLE);
				title_noread_subtv.setSelected(false);
				title_noread_subtv.setVisibility(View.VISIBLE);
				
				queryType = QUEST_NOREAD;
				isFirst = true;
				offset = 0;
				
				getNoticeReading(noticeId);
			}
		});
		
		back_rv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
				finish();
			}
		});
	}
	
	private void getNoticeReading(String id) {
		if(isFirst){
			// Refresh and load-more show no overlay; their own indicators are stopped by the
			// handler when the reply arrives.
			Helper.waitingOn(baffle_plate_rv);
		}
		
		// A new handler is made for each request; Handler's no-argument constructor binds it to
		// the calling thread's Looper, here the main thread, so handleMessage may touch views.
		QueryReadStatusTask task = new QueryReadStatusTask(NoticeReadingActivity.this,new ReadStatusHandle(),null);
		task.queryReadStatus(id, queryType, DEFAULT_COUNT, offset);
	}
	
	/**
	 * On a first load or a refresh, the shown list becomes the new page itself, by reference. On
	 * load-more, the page is appended: 20 rows plus a page of 7 gives 27, and offset then becomes
	 * 27.
	 */
	private void getAllPersonList() {
		if(isFirst){
			allstaffList = staffList;
		}else{
			if(isRefresh){
				allstaffList = staffList;
			}else{
				int len = staffList.size();
				for (int i = 0; i < len; i++) {
					allstaffList.add(staffList.get(i));
				}
			}
		}
	}
	
	private class ReadStatusHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply code, including unknown ones, clears the overlay and both list
			// indicators before the switch.
			Helper.waitingOff(baffle_plate_rv);
			staffList_xv.stopLoadMore();
			staffList_xv.stopRefresh();
			// 0: 查询成功；2、4: 显示无数据提示
			switch (msg.what) {
			case 0:
				Bundle data = msg.getData();
				// The reply carries the keys "sum", "peopleofnub", "hasmore" and "stafflist". A
				// missing number key makes the cast unbox null and throw.
				int sum = (Integer)data.get("sum");
				int numofpeople = (Integer)data.get("peopleofnub");
				hasMore = (Boolean)data.get("hasmore");
				staffList = new ArrayList<ReadPersonInfo>();
				staffList = (ArrayList<ReadPersonInfo>)data.get("stafflist");
				if (staffList != null && staffList.size() > 0) {
					getAllPersonList();
					// deptMap is rebuilt from the departments on each non-empty reply, so the
					// adapter always receives the latest mapping.
					if(depts.size() > 0){
						CodeName deptName = new CodeName();
						deptMap = deptName.getDeptName(depts);
					}
					// A first page needs a new adapter bound to the list view; later pages reuse
					// it and only swap in the list.
					if(isFirst){
						adapter =  new NoticeReadingPersonAdapter(NoticeReadingActivity.this,null,allstaffList,deptMap);
						staffList_xv.setAdapter(adapter);
					}else{
						adapter.setNewList(allstaffList);
					}
					
					noData_rv.setVisibility(View.GONE);
				} else {
					// An empty page swaps in an adapter over that page's own list, so no rows
					// show, and the message names the current tab.
					adapter =  new NoticeReadingPersonAdapter(NoticeReadingActivity.this,null,staffList,deptMap);
					staffList_xv.setAdapter(adapter);
					if(queryType == QUEST_READ){
						nodata_tv.setText("无已读人数");
					}else{
						nodata_tv.setText("无未读人数");
					}
					noData_rv.setVisibility(View.VISIBLE);
				}
				// The reply's hasmore flag alone decides whether pulling up can request another
				// page.
				staffList_xv.setPullLoadEnable(hasMore);
				noticeName_tv.setText(noticeName);
				if(queryType == QUEST_READ){
					// For example, 12 of 30 read shows "12已读/30全部".
					noticeValue_tv.setText(numofpeople+"已读/"+sum+"全部");
				}else{
					noticeValue_tv.setText(numofpeople+"未读/"+sum+"全部");
				}
				// The next query starts after every row now shown; the flags reset so later
				// replies append unless a refresh or tab click sets them again.
				offset = allstaffList.size();
				isFirst = false;
				isRefresh = false;
				isLodingMore = false;
				break;
			// Codes 2 and 4 are handled the same way: the intent's read count is shown and rows
			// kept from earlier pages stay unless this was a first load. The flags and offset are
			// not changed, so a failed first load leaves isFirst true.
			case 2:
				noticeName_tv.setText(noticeName);
				noticeValue_tv.setText(readPerson+"");
				if(isFirst){
					allstaffList = new ArrayList<ReadPersonInfo>();
				}
				adapter =  new NoticeReadingPersonAdapter(NoticeReadingActivity.this,null,allstaffList,deptMap);
				staffList_xv.setAdapter(adapter);
				nodata_tv.setText("暂时没有任何数据哦");
				noData_rv.setVisibility(View.VISIBLE);
				break;
			case 4:
				noticeName_tv.setText(noticeName);
				noticeValue_tv.setText(readPerson+"");
				if(isFirst){
					allstaffList = new ArrayList<ReadPersonInfo>();
				}
				adapter =  new NoticeReadingPersonAdapter(NoticeReadingActivity.this,null,allstaffList,deptMap);
				staffList_xv.setAdapter(adapter);
				nodata_tv.setText("暂时没有任何数据哦");
				noData_rv.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
}
