/*
 * Lists Wi-Fi entries from the server in pages and lets the user bind the device's current Wi-Fi
 * network to one of them. WifiPickTask does the network calls and reports back through Handlers:
 * listHandler receives list pages, adapterHanler receives the id of the row the adapter picked,
 * and pickHandler receives the result of the bind request. The refresh and loadmore flags are set
 * before each queryList call and tell listHandler whether to replace or extend the shared list. A
 * successful pick restarts from the first page, and the current SSID and BSSID are read again
 * before each pick.
 */
package com.cyvonia.cam.android.application.activity;

import android.annotation.SuppressLint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.adapter.WifiPickAdapter;
import com.cyvonia.cam.android.application.task.WifiPickTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

@SuppressLint({ "HandlerLeak", "InflateParams" }) 
public class WifiPickActivity extends BaseWatcherActivity {

	private RelativeLayout listLayout;
	private CAMApp app;
	private RelativeLayout baffleLayout;
	private WifiPickAdapter adapter;
	// Rows shown by the adapter; a refresh replaces this reference with the list carried by the
	// reply.
	private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();;
	// Optional "back" extra; when non-empty it replaces the back button label.
	private String backStr;
	private LinearLayout noDataLayout;
	private XListView listView;
	private final int Limit = 20;
	private int offset = 0;
	// Starts true so the first reply is treated as a refresh.
	private boolean refresh = true;
	private boolean loadmore = false;
	private TextView tv_wifissid;
	// SSID without quotes and BSSID of the connected network, refreshed by getWifiInfo; the pick
	// request needs both to be non-empty.
	private String ssid;
	private String mac;


 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifipick);
		app = (CAMApp) getApplication();
		
		backStr = this.getIntent().getStringExtra("back");
		initUI();
		// Overlay hidden by listHandler on the first reply.
		baffleLayout.setVisibility(View.VISIBLE);
		queryList(offset);
	}
 
    // The parameter shadows the field; callers pass the field after updating it.
    private void queryList(int offset){
		WifiPickTask wifiTask = new WifiPickTask(this, listHandler, null);
		wifiTask.getWifiList(Limit, offset);
	}
    
    private void initUI() {
    	LayoutProportion proportion = app.getProportion();
    	RelativeLayout top = (RelativeLayout)findViewById(R.id.list_top);
    	baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
    	RelativeLayout goBack = (RelativeLayout) findViewById(R.id.list_goback);
    	listLayout = (RelativeLayout) findViewById(R.id.apply_list_body);
    	noDataLayout = (LinearLayout) findViewById(R.id.apply_list_none_layout);
    	ImageView bakcIcon = (ImageView)findViewById(R.id.list_goback_icon);
    	ImageView logoIv = (ImageView)findViewById(R.id.load_logo);
    	listView = (XListView)findViewById(R.id.xListView);
    	
    	tv_wifissid = (TextView)findViewById(R.id.tv_wifissid);
    	
    	if(!TextUtils.isEmpty(backStr)){
    		TextView backTextView = (TextView)findViewById(R.id.list_goback_text);
    		backTextView.setText(backStr);
    	}
        Helper.setProgressFor6((ProgressBar) findViewById(R.id.mangerlist_baffle_progress));
    	listView.setDividerHeight(0);
    	// Pull-to-load stays off until a reply reports hasmore.
    	listView.setPullLoadEnable(false);
    	listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {//刷新
				offset = 0;
				refresh = true;
				loadmore = false;
				queryList(offset);
			}
			
			@Override
			public void onLoadMore() {//加载更多
				loadmore =true;
				refresh = false;
				// Offset is the number of rows already held, e.g. 40 after two full pages of 20.
				offset = list.size();
				refresh = false;
				queryList(offset);
			}
		});
    	
        top.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(bakcIcon, proportion.title_backH, proportion.title_backW);
        Helper.setHeightAndWidth(logoIv, proportion.titleH*5/2, proportion.titleH*5/2);

        goBack.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Fills the current Wi-Fi label once at start.
        getWifiInfo();
    }
	
	// On any exception both values become empty; with an empty SSID the label is blanked and the
	// BSSID is kept as read. Android wraps a UTF-8 SSID in double quotes, which are removed here,
	// so "\"abc\"" becomes "abc".
	private void getWifiInfo(){
		try {
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			ssid = wifiInfo.getSSID();
			mac = wifiInfo.getBSSID();
		} catch (Exception e) {
			ssid = "";
			mac = "";
		}
		if(TextUtils.isEmpty(ssid)){
			tv_wifissid.setText(" ");
			return;
		}
		try {
			Pattern p = Pattern.compile("\""); // 需要替换的字符
			Matcher m = p.matcher(ssid); 
			ssid = m.replaceAll("").trim();
		} catch (PatternSyntaxException ex) {
		}
		tv_wifissid.setText("当前wifi "+ssid);
	}
	
	
    private Handler listHandler = new Handler(new Handler.Callback() {
		
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// Every reply hides the overlay and stops both indicators before the result is
			// checked.
			baffleLayout.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			// A what of 0 means success, with the rows in obj; otherwise obj holds an optional
			// error text.
			if(msg.what==0){
				if(refresh){
					list.clear();
					// The reply's list replaces the current one; a null obj is caught by the empty
					// check below.
					list = (ArrayList<Map<String, Object>>) msg.obj;
					refresh = false;
				}
				if(loadmore){
					ArrayList<Map<String, Object>> loadList = (ArrayList<Map<String, Object>>) msg.obj;
					if(loadList!=null && loadList.size()>0){
						for(int i=0;i<loadList.size();i++){
							Map<String, Object> map = loadList.get(i);
							list.add(map);	
						}
					}
					loadmore = false;
				}
				// The hasmore flag in the message data decides pull-to-load and defaults to false.
				boolean hasmore = msg.getData().getBoolean("hasmore",false);
				listView.setPullLoadEnable(hasmore);
				if(list==null || list.size()==0){//没有数据
					noDataLayout.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);
				}else{
					// The adapter is created on the first non-empty reply and reused afterwards.
					if(adapter==null){
						adapter = new WifiPickAdapter(WifiPickActivity.this,list, adapterHanler);
						listView.setAdapter(adapter);
					}else{
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					}
					noDataLayout.setVisibility(View.GONE);
					listLayout.setVisibility(View.VISIBLE);
				}
			}else{
				String msgStr = (String) msg.obj;
				if(!TextUtils.isEmpty(msgStr)){
					T.showShort(WifiPickActivity.this, msgStr);
				}
				// On error the existing rows stay on screen; the no-data view is shown only when
				// nothing has been loaded.
				if(list==null || list.size()==0){//没有数据
					noDataLayout.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);
				}
			}
			return true;
		}
	});
    // Receives the wifi id of the row picked in the adapter, re-reads the connected network and
    // sends the bind request with that SSID and BSSID; if either is missing, a toast is shown and
    // nothing is sent.
    private Handler adapterHanler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			//wifi id
			String wifiId = (String) msg.obj;
			getWifiInfo();
			if(TextUtils.isEmpty(ssid) || TextUtils.isEmpty(mac)){
				T.showShort(WifiPickActivity.this, "获取wifi信息失败,请稍后再试");
				return true;
			}
			WifiPickTask pickTask = new WifiPickTask(WifiPickActivity.this, pickHandler, null);
			pickTask.pickWifi(wifiId,ssid,mac);
			return true;
		}
	}); 
    
    // On success, reloads from the first page as a refresh so the list shows the new state; on
    // failure, only the error text, if any, is shown.
    private Handler pickHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==0){
				T.showShort(WifiPickActivity.this, "采集成功");
				offset = 0;
				refresh = true;
				loadmore = false;
				queryList(offset);
			}else{
				String msgStr = (String) msg.obj;
				if(!TextUtils.isEmpty(msgStr)){
					T.showShort(WifiPickActivity.this, msgStr);
				}
			}
			return true;
		}
	});
    
}
