/*
 * Lets the user choose a work-log type from a list fetched over HTTP and returns the chosen title
 * to the caller as the "type" extra. onCreate lays out the screen, then queryType shows a blocking
 * overlay and starts a SelectLogTypeTask that is given handler. The handler hides the overlay and,
 * on a list result, binds the list to the ListView. The isAlter extra only changes the back
 * label's text.
 */
package com.cyvonia.cam.android.newlog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.newlog.task.SelectLogTypeTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class TypeListActivity extends  BaseWatcherActivity{
	private RelativeLayout titleLay;
	private RelativeLayout gobacklay;
	private ImageView gobackImg;
	private TextView title;
	private TextView goBackText;
	private RequestURL res;
	private ListView listView;
	private LayoutProportion proportion ;
	private CAMApp app;
	private RelativeLayout baffleLay;
	private ArrayList<Map<String, Object>> logTypeList;
	private boolean isAlter = false;
	/**
	 * Built on the thread that constructs the activity, so it can touch views. Every message hides
	 * the overlay first; what 1 carries the list in obj, while what 2 swaps in an empty list. Item
	 * clicks later read whichever list was set last.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			baffleLay.setVisibility(View.GONE);
			switch (msg.what) {
				case 1:
				    logTypeList =  (ArrayList<Map<String, Object>>) msg.obj;					
	                // Each row shows the map's "title" entry in the leavtypeitem text view; any
	                // other keys in the map are not displayed.
	                SimpleAdapter adapter = new SimpleAdapter(
                        TypeListActivity.this, logTypeList,
                        R.layout.item_leave_type, new String[]{"title"},
                        new int[]{R.id.leavtypeitem});
	                listView.setAdapter(adapter);
					break;
                case 2:
                    logTypeList = new ArrayList<Map<String, Object>>();
                    break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 CheckHitUtil.initSystemBar(this);	
		 setContentView(R.layout.activity_typelist);
		 app=(CAMApp) getApplication();
		 res=app.getRequestUrl();
		 proportion = app.getProportion();
		 // isAlter has to be read before initView, which picks the back label from it.
		 isAlter = getIntent().getBooleanExtra("isAlter", false);
		 initView();
		 queryType();
		 super.onCreate(savedInstanceState);
	}
	
	private void initView(){
		titleLay=(RelativeLayout) findViewById(R.id.typelist_top);
		gobacklay=(RelativeLayout) findViewById(R.id.typelist_goback);
		gobackImg=(ImageView) findViewById(R.id.typelist_goback_icon);
		title=(TextView) findViewById(R.id.typelist_title);
		goBackText=(TextView) findViewById(R.id.typelist_goback_text);
		
		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
				proportion.title_backW);
		
		listView = (ListView)findViewById(R.id.typelist);
		baffleLay = (RelativeLayout) findViewById(R.id.typelist_baffle_layer);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.typelist_baffle_progress);
		Helper.setProgressFor6(progressBar);
		title.setText("类别");
		// One of two fixed labels is shown, chosen by isAlter.
		if (isAlter) {
			goBackText.setText("修改日志");
		} else {
			goBackText.setText("添加日志");
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int location, long id) {
				Intent intent = new Intent();
				// location indexes the same list that the adapter was built from, so the tapped
				// row's title is returned; -1 is Activity.RESULT_OK.
				String preTypeName = (String) logTypeList.get(location).get("title");
				intent.putExtra("type", preTypeName);
				TypeListActivity.this.setResult(-1, intent);
				finish();
				// Both exits use the same slide animation, applied right after finish.
				overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
			}
		
		});
	
		gobacklay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
	}
	
	private void queryType(){   
    	// The overlay stays visible until the handler receives a message of any kind.
    	baffleLay.setVisibility(View.VISIBLE);
    	HttpPost post=new HttpPost(res.req(RequestURL.Path.WorkLogType));
        // The task receives the handler; the what codes 1 and 2 handled above are the replies this
        // screen acts on.
        SelectLogTypeTask task=new SelectLogTypeTask(TypeListActivity.this, handler, null);
        task.execute(new HttpJson(post));        
    }
	public boolean onKeyDown(int paramInt, KeyEvent kevent) {		
		// Back finishes with the slide animation, but false is returned for every key, so no event
		// is reported as consumed.
		if (paramInt == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
	                R.anim.push_right_out);
		}
		return false;
	}


}
