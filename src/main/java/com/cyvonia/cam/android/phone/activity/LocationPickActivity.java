/*
 * Shows a list of locations fetched from the server and, while in front, keeps a periodic device
 * location fix available to other classes. onCreate posts a LocList request, shows a spinner, and
 * hands the reply to DoQueryLocationList, which either builds mList and its adapter or shows the
 * empty view. Tapping an item opens CAMMapActivity for that location, and when a position comes
 * back, onActivityResult removes that row. Location updates start in onResume only when a network
 * connection is present and stop in onPause. Each fix is stored in the static mLocation, which
 * getLocation reads.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.LocationPickListAdapter;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationPickActivity extends BaseWatcherActivity{
    public RelativeLayout bafflePlate = null;
    private CAMApp app = null;
    private AlertDialog.Builder mDialog = null;
    private RequestURL requestUrl = null;
    private List<Map<String, Object>> mList = null;
    private ListView mListView = null;
    private LocationPickListAdapter mListAdapter = null;
    private RelativeLayout title = null;//导航栏
    private LayoutProportion proportion = null;
    private RelativeLayout backLayout = null;//返回键布局
    private ImageView goback = null;
    private TextView backText = null;
    private String backStr = null;
    
	/**
	 * Created and configured in onCreate, then started and stopped with the activity's resume and
	 * pause.
	 */
	private LocationClient position = null;// 定位  
	private LocationClientOption option = null;
	/**
	 * Static, so the last fix outlives this activity and is shared by every caller of getLocation;
	 * it is null until the first fix arrives.
	 */
	public static BDLocation mLocation = null;
	private MyLocationListenner listener = new MyLocationListenner();
    
	private LinearLayout nodata;// 无数据的布局
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(LocationPickActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locationpick);
        app = (CAMApp) getApplication();
        backStr = getIntent().getStringExtra("back");
        proportion = app.getProportion();
        
        mListView = (ListView) findViewById(R.id.location_pick_list);
        title = (RelativeLayout) findViewById(R.id.location_pick_title);
        backText = (TextView) findViewById(R.id.loc_pick_back_tv);
        
        //转圈圈
        bafflePlate = (RelativeLayout) LayoutInflater.from(
                LocationPickActivity.this).inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar1 = (ProgressBar) bafflePlate
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar1);
        RelativeLayout r = (RelativeLayout) findViewById(R.id.location_baffle_plate);
        // The spinner overlay sits in the location_baffle_plate container and is toggled through
        // Helper.waitingOn and waitingOff.
        r.addView(bafflePlate);
        title.getLayoutParams().height = proportion.titleH;//导航栏高度设置
        
        mDialog = new AlertDialog.Builder(this);
        requestUrl = app.getRequestUrl();
        requestUrl.req(RequestURL.Path.LocList);
        
        // JSON参数
        JSONObject jsDataDetail = new JSONObject();
        try{
        	// The body sent is {"limit":-1,"offset":0}, wrapped as a UTF-8 string entity.
        	jsDataDetail.put("limit", -1);
        	jsDataDetail.put("offset", 0);
        }catch(JSONException e){
        	e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsDataDetail.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final HttpPost request = new HttpPost(requestUrl.req(RequestURL.Path.LocList));
        request.setEntity(entity);
        HttpJson httpJson = new HttpJson(request);
        
        // The spinner is switched on before the task starts and is switched off again on every
        // path of onPostExecute.
        Helper.waitingOn(bafflePlate);//开启转圈圈
        new DoQueryLocationList(this, null, null)
                .execute(httpJson);
        
        nodata = (LinearLayout) findViewById(R.id.layout_error);
		backLayout = (RelativeLayout) findViewById(R.id.loc_pick_back_layout);
		goback = (ImageView) findViewById(R.id.loc_pick_back);

		ImageView img = (ImageView) findViewById(R.id.load_logo);
		// The logo is a square 2.5 title heights wide with integer division: titleH 48 gives 120
		// px, titleH 45 gives 112.
		int imgHeight = proportion.titleH * 5 / 2;
		Helper.setHeightAndWidth(img, imgHeight, imgHeight);
		
		goback.getLayoutParams().width = proportion.title_backW;
		goback.getLayoutParams().height = proportion.title_backH;
		
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				LocationPickActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		//返回键文字
		if(!StringUtil.isEmpty(backStr)){
			// A caller can set the label through the "back" extra; a null or empty value falls
			// back to the default text.
			backText.setText(backStr);
		}else{
			backText.setText("返回");
		}
		
		//初始化定位
		option = new LocationClientOption();
		// Coordinates come as bd09ll, and with a 4000 ms scan span fixes keep repeating while the
		// client runs rather than arriving once.
		option.setOpenGps(true);//打开GPS
		option.setTimeOut(20);
		option.setCoorType("bd09ll");
		option.setScanSpan(4000);//设置发起定位请求的间隔时间为4000ms
		// The privacy flag is set before the client is constructed, and the client is given the
		// application context rather than this activity.
		try {
			//隐私政策需要
			LocationClient.setAgreePrivacy(true);
			position = new LocationClient(CAMApp.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 注册监听函数
 		position.registerLocationListener(listener);
 		// Listener and options are attached once here; onResume only starts the client.
 		position.setLocOption(option);
    }
    
    @Override
	protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // With a connection the client starts; otherwise mDialog gets a no-network title and an
        // exit button whose click ends the whole process through System.exit(0).
        if (app.cd.isConnected()) {
           position.start();
        } else {
            mDialog.setTitle("没有检测到网络连接").setMessage(null).setView(null)
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            System.exit(0);
                        }
                    });
        }
        super.onResume();
    }

    /**
     * Stopping here pairs with the start in onResume, so no fixes are requested while the screen
     * is not in front.
     */
    @Override
    protected void onPause() {
    	// 停止定位
 		position.stop();
        super.onPause();
    }
    public class MyLocationListenner implements BDLocationListener {  
		@Override
		public void onReceiveLocation(BDLocation location) {  
			// Each fix overwrites the shared static, so readers get the latest one.
			mLocation = location;
		}
	}  

    /**
     * Callable without an instance; it returns null before any fix has been received and may
     * return a fix from an earlier instance of this screen.
     */
    public static BDLocation getLocation(){
    	return mLocation;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	// Only a result carrying a "position" int other than -1 changes the list; the request code
    	// is not checked.
    	if(data != null){
    		if(data.hasExtra("position")){
    			int position = data.getIntExtra("position", -1);
    			if(position != -1){
    				// After the removal the list view is refreshed, and when the last row goes,
    				// the empty view is shown.
    				mList.remove(position);
    				mListAdapter.notifyDataSetChanged();
    				if(mList.size() == 0){
    					showNodata();
    				}
    			}
    		}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /** 无数据显示*/
	public void showNodata() {
		nodata.setVisibility(View.VISIBLE);
	}
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on the first ACTION_DOWN only (repeat count 0), closing with the same
		// slide animation as the on-screen back row; the event still goes on to super afterwards.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				if (event.getRepeatCount() == 0) {
					finish();
					LocationPickActivity.this.overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);
				}
				break;

			default:
				break;
			}

		}
		return super.dispatchKeyEvent(event);
	}
    
	/**
	 * 获取记录
	 */
	@SuppressWarnings("hiding")
	class DoQueryLocationList extends BaseAsyncTask {
        /**
         * Runs the location list query; the JSON reply arrives in onPostExecute.
         */
        public DoQueryLocationList(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
            super(context, handler, taskList);
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // A cancelled task shows the empty view and removes the spinner without reading the
            // reply.
            if (this.isCancelled()) {
            	nodata.setVisibility(View.VISIBLE);
            	Helper.waitingOff(bafflePlate);
                return;
            }
            // A reply that fails Helper.check goes to the empty view in the else branch.
            if (Helper.check(json)) {
                JSONArray array = null;
                try {
                    // If "locationlist" is missing, array stays null and the loop below is skipped.
                    array = json.getJSONArray("locationlist");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Rows are gathered in a fresh buffer and swapped into mList only when there is at
                // least one.
                List<Map<String, Object>> mBuffer = new ArrayList<Map<String, Object>>();
                for (int i = 0; array != null && i < array.length(); i++) {
                	Map<String, Object>mSend = new HashMap<String, Object>();
                    try {
                        // Each row map holds locationtitle and locationid as strings and state as
                        // an int that defaults to 3; for example
                        // {"locationtitle":"A","locationid":"7"} gives state 3.
                        JSONObject object = (JSONObject) array.get(i);
                        mSend.put("locationtitle", object.getString("locationtitle"));
                        mSend.put("locationid", object.getString("locationid"));
                        mSend.put("state", object.optInt("state", 3));
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The map is added even if reading failed part way, so an item missing
                    // locationid keeps only its title, and one missing locationtitle yields an
                    // empty map.
                    mBuffer.add(mSend);
                }
                if (mBuffer.size() == 0) {
              		nodata.setVisibility(View.VISIBLE);
                }else{
                	mList = mBuffer;
                	mListAdapter = new LocationPickListAdapter(LocationPickActivity.this, mList, 1);
                	mListView.setAdapter(mListAdapter);
                	// 点地点进入地图采集，采集成功后按返回的 position 从列表移除
                	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                		@Override
                		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                			Intent intent = new Intent(LocationPickActivity.this, CAMMapActivity.class);
                			intent.putExtra("locationid", (String) mList.get(pos).get("locationid"));
                			// Request code 2 is not checked on return; only the position extra
                			// that comes back decides which row is removed.
                			intent.putExtra("listIndex", pos);
                			startActivityForResult(intent, 2);
                		}
                	});
                }
            } else {
            	nodata.setVisibility(View.VISIBLE);
            }
            // Reached by both the filled-list and no-data paths, so the spinner is cleared once
            // the reply has been handled.
            Helper.waitingOff(bafflePlate);
        }
    }
}
