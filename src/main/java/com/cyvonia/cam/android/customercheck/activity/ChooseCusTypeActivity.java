/*
 * Shows a selectable list of type names and returns the chosen one to the calling activity.
 * onCreate builds the screen, then getList shows the loading overlay and starts a GetCusCheckTask
 * whose reply reaches handler, which hides the overlay, swaps the adapter's data and switches
 * between the list and the empty-state view. A row choice arrives through adapterHandler, which
 * returns the name under EXTRA_DATA with RESULT_OK and closes the screen through goback.
 */
package com.cyvonia.cam.android.customercheck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customercheck.adapter.CustomerTypeAdapter;
import com.cyvonia.cam.android.customercheck.task.GetCusCheckTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class ChooseCusTypeActivity extends BaseWatcherActivity {
    /**
     * Key under which the selected type name is put in the result Intent.
     */
    public static final String EXTRA_DATA = "extra_data";
    
	private LayoutProportion lp;
	private RelativeLayout baffleLayout,noDataLayout;
	private XListView listView;
	private CustomerTypeAdapter adapter;
	/**
	 * Starts empty so the adapter built in initUI has a list before any reply arrives; handler
	 * later replaces this reference with the received list.
	 */
	private ArrayList<String> list = new ArrayList<String>();
    private String backText;
    
	/**
	 * Handles the task reply: what 0 carries an ArrayList<String> in obj, and any other what
	 * carries an error whose text is toasted while the previous list stays in place.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			if (msg.what == 0) {
				list = (ArrayList<String>) msg.obj;
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			} else {
			    T.showShort(ChooseCusTypeActivity.this,msg.obj.toString());
			}
			
			// Runs after both branches, so a failed first load, with the list still empty, shows
			// the no-data layout.
			if(list.size() == 0){
			    listView.setVisibility(View.GONE);
			    noDataLayout.setVisibility(View.VISIBLE);
			}else{
			    listView.setVisibility(View.VISIBLE);
			    noDataLayout.setVisibility(View.GONE);
			}

			return true;
		}

	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_mslist);
		lp = CAMApp.getInstance().getProportion();
        // Optional label for the back button; initUI keeps the layout's own text when it is null
        // or empty.
        backText = this.getIntent().getStringExtra("back");
		initUI();
		getList();
	}
	
	private void getList(){
        baffleLayout.setVisibility(View.VISIBLE);
        GetCusCheckTask task = new GetCusCheckTask(this, handler, null);
        task.getTypeList();
	}
	

	private void initUI() {
		View v = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar pBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(pBar);
		
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("选择工作类型");

		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		noDataLayout = (RelativeLayout)findViewById(R.id.nodataLayout);
		baffleLayout.addView(v);
		Helper.waitingOff(baffleLayout);

		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		RelativeLayout backlay = (RelativeLayout) findViewById(R.id.back_lay);
		backlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goback();
			}
		});
		ImageView backImg = (ImageView) findViewById(R.id.back_list_img);
		
		TextView backText1 = (TextView) findViewById(R.id.tv_back);
		ImageView nodeataImg = (ImageView)findViewById(R.id.leavehistory_list_none_img);
		// The empty-state image is square at 2.5 title heights, e.g. 100 by 100 px when titleH is
		// 40; integer division drops any fraction.
		Helper.setHeightAndWidth(nodeataImg, lp.titleH * 5 / 2, lp.titleH * 5 / 2);
		if (!TextUtils.isEmpty(backText)) {
			backText1.setText(backText);
		}

		listView = (XListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		listView.setPullLoadEnable(false);
		findViewById(R.id.img_add).setVisibility(View.GONE);
		listView.setPullLoadEnable(false);
		titleLayout.getLayoutParams().height = lp.titleH;
		backImg.getLayoutParams().height = lp.title_backH;
		backImg.getLayoutParams().width = lp.title_backW;
		findViewById(R.id.searchLayout).setVisibility(View.GONE);

		adapter = new CustomerTypeAdapter(this, list, adapterHandler);
		listView.setAdapter(adapter);

	}

	/**
	 * Rows report a selection here with the type name as msg.obj; the result is set before goback
	 * so the caller receives it when this activity finishes.
	 */
	private Handler adapterHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
		      String typeName = (String) msg.obj;
		      Intent intent = new Intent();
		      intent.putExtra(EXTRA_DATA, typeName);
		      setResult(RESULT_OK, intent);
		      goback();
			return true;
		}

	});

    private void goback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same exit as the back area, so the slide animation
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
