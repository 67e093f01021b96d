/*
 * Lets the user pick items from one of two lists of CommonBean, chosen by EXTRA_TYPE: visit types,
 * returned together through a submit button, or projects, which also get a search box. Both lists
 * are cached in static fields. When the cached list is empty, GetVistTypeTask fetches it and
 * replies to handler with what 0 and the list, or with an error string. Typed search text is
 * filtered on a worker thread by ProSearchUtil, and SearchHandler applies the result on the main
 * thread. The result goes back through setResult under EXTRA_DATA: either the one bean posted by
 * the adapter or the list of selected beans.
 */
package com.cyvonia.cam.android.customervisit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customervisit.adapter.CommonSelectAdapter;
import com.cyvonia.cam.android.customervisit.bean.CommonBean;
import com.cyvonia.cam.android.customervisit.task.GetVistTypeTask;
import com.cyvonia.cam.android.customervisit.util.ProSearchUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectVistTypeOrProjectActivity extends BaseWatcherActivity{
	/**
	 * Only the value SELECTED_TYPE gives type mode; any other value, including a missing extra,
	 * gives project mode.
	 */
	public static final String EXTRA_TYPE= "extra_type";
	public static final String SELECTED_PROJECT = "select_project";
	public static final String SELECTED_TYPE = "select_type";
	
	public static final String EXTRA_DATA = "extra_data";
	/** selected CommonBean hashmap: key-id or code*/
	public static final String EXTRA_SELECT_MAP = "extra_selected_map";
	
	private RelativeLayout baffleLayout;
	private RelativeLayout noDataLayout;
	private LayoutProportion lp;
	private ListView listView;
	private String selectType;
	private String backText;
	
	/**
	 * These static caches are filled by handler after a successful fetch, so later openings of
	 * this screen skip the network call for as long as the class stays loaded.
	 */
	private static ArrayList<CommonBean> typeList;
	private static ArrayList<CommonBean> parojecList;
	
	/**
	 * This points at the cached list itself, so the isSelected flags written in initListView land
	 * on the shared cached beans.
	 */
	private ArrayList<CommonBean> dataList;
	private RelativeLayout searchLay;
	private EditText searchEdit;
	private ImageView delImg;
	private CommonSelectAdapter adapter;
	/**
	 * what codes for SearchHandler: the worker thread sends START_SEARCH first and FINISH_SEARCH
	 * with the filtered list last.
	 */
	private final int START_SEARCH = 0;
	private final int FINISH_SEARCH = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_list);
		lp = CAMApp.getInstance().getProportion();
		// Optional label for the back button; it is applied in initUI only when it is non-empty.
		backText = getIntent().getStringExtra("back");
		selectType = getIntent().getStringExtra(EXTRA_TYPE);
		initUI();
		if(SELECTED_TYPE.equals(selectType)){
			dataList = typeList;
		}else{
			searchLay.setVisibility(View.VISIBLE);
			dataList = parojecList;
		}
		// A null or empty cache both lead to a fetch, and the baffle overlay covers the list until
		// handler runs.
		if(dataList!=null&&dataList.size()!=0){
			initListView();
		}else{
			Helper.waitingOn(baffleLayout);
			if(SELECTED_TYPE.equals(selectType)){
				new GetVistTypeTask(this, handler, null).getVistType();
			}else{
				new GetVistTypeTask(this, handler, null).getVistProject();
			}
		}
	}

	private final Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// The overlay is removed for both outcomes, before the result is checked.
			Helper.waitingOff(baffleLayout);
			// what 0 means msg.obj holds the fetched list; any other what means msg.obj is an
			// error text, which is shown before switching to the no-data layout.
			if(msg.what==0){
				dataList = (ArrayList<CommonBean>) msg.obj;
				if(SELECTED_TYPE.equals(selectType)){
					typeList = dataList;
				}else{
					parojecList = dataList;
				}
				initListView();
			}else{
				T.showShort(SelectVistTypeOrProjectActivity.this, (String)msg.obj);
				listView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
			return true;
		}
	});

	/**
	 * Each bean's isSelected is overwritten, so flags left on the shared cache by an earlier use
	 * are reset. A bean counts as selected when its id or its code is a key in EXTRA_SELECT_MAP.
	 * For example, a map key "A1" marks a bean whose code is "A1" even if its id differs. A
	 * missing map leaves every bean unselected.
	 */
	private void initListView() {
		if(dataList!=null&&dataList.size()>0){
			HashMap<String, CommonBean> extraMap = (HashMap<String,CommonBean>) getIntent().getSerializableExtra(EXTRA_SELECT_MAP);
			if (extraMap==null) {
			    extraMap = new HashMap<String, CommonBean>();
            }
			for (CommonBean commonBean : dataList) {
			    commonBean.isSelected = extraMap.containsKey(commonBean.id)||extraMap.containsKey(commonBean.code);
            }
			listView.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			// The last argument is true only in type mode.
			adapter = new CommonSelectAdapter(this, adapterHandler, dataList, SELECTED_TYPE.equals(selectType));
			listView.setAdapter(adapter);
		}else{
			listView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The adapter posts a single bean in msg.obj, and the screen closes with that bean as the
	 * result.
	 */
	private final Handler adapterHandler= new Handler((Message msg) -> {
        CommonBean commonBean = (CommonBean)msg.obj;
        Intent intent=new Intent();
        intent.putExtra(EXTRA_DATA, commonBean);
        SelectVistTypeOrProjectActivity.this.setResult(RESULT_OK, intent);
        goback();
        return true;
    });
	private void initUI() {
		LayoutInflater inflater = LayoutInflater.from(this);
    	// This overlay view is added to baffleLayout, which is shown and hidden both while a list
    	// is fetched and during a search.
    	View baffle = inflater.inflate(R.layout.baffle_plate,null);
    	ProgressBar progress = (ProgressBar) baffle.findViewById(R.id.progressBar1);
    	Helper.setProgressFor6(progress);
    	baffleLayout = (RelativeLayout)findViewById(R.id.baffleLayout);
    	noDataLayout = (RelativeLayout)findViewById(R.id.nodataLayout);
    	baffleLayout.addView(baffle);
		
    	searchLay = (RelativeLayout)findViewById(R.id.searchLay);
    	searchEdit = (EditText) findViewById(R.id.search_box);
    	delImg = (ImageView) findViewById(R.id.search_delete);
    	RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.back_lay);
		layout.setOnClickListener( (View v) -> {
            goback();
        });
		ImageView backImg = (ImageView) findViewById(R.id.back_list_img);
		TextView backTv = (TextView)findViewById(R.id.tv_back);
		TextView titleTv = (TextView)findViewById(R.id.tv_title);
		if(SELECTED_TYPE.equals(selectType)){
			titleTv.setText("拜访/跟进类型");
			
			TextView tvSubmit = (TextView)findViewById(R.id.tv_submit);
			tvSubmit.setVisibility(View.VISIBLE);
			// Collects every bean flagged isSelected in dataList. If nothing is selected or the
			// list was never loaded, an empty list is returned.
			tvSubmit.setOnClickListener((View v) -> {
		    	ArrayList<CommonBean> selectedList = new ArrayList<CommonBean>();
		    	if (dataList!=null) {
			    	for (CommonBean commonBean : dataList) {
						if (commonBean.isSelected) {
							selectedList.add(commonBean);
						}
					}
	            }
			    Intent intent=new Intent();
			    intent.putExtra(EXTRA_DATA, selectedList);
			    SelectVistTypeOrProjectActivity.this.setResult(RESULT_OK, intent);
				goback();
			});
		}else{
			titleTv.setText("关联销售项目");
		}
		
		if(!TextUtils.isEmpty(backText)){
			backTv.setText(backText);
		}
		// Title and back-icon sizes come from the app-wide LayoutProportion rather than from the
		// layout file.
		titleLayout.getLayoutParams().height = (int) lp.titleH;
		backImg.getLayoutParams().height = lp.title_backH;
		backImg.getLayoutParams().width = lp.title_backW;
		
		listView = (ListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		findViewById(R.id.group_bottom_lay).setVisibility(View.GONE);
		
    	// The IME search key only hides the keyboard, and false lets default handling continue;
    	// the filtering itself is driven by TextChangListener.
    	searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	             if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	 Helper.hideInputMethod(SelectVistTypeOrProjectActivity.this, searchEdit);
	             }
	             return false;
	         }
		});
    	searchEdit.setHint("搜索项目名称");
    	searchEdit.addTextChangedListener(new TextChangListener());
    	delImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text triggers afterTextChanged with an empty query, which restores
				// the full list and hides this icon.
				searchEdit.setText("");
			}
		});
	}
	
	/**
	 * Every exit path goes through here so that the closing slide animation is the same.
	 */
	private void goback() {
		finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	 
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * The query is lowercased before it is passed to ProSearchUtil. An empty query restores
	 * dataList at once without a thread. Any other change starts a new worker thread.
	 */
	private class TextChangListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			final String edit = s.toString().toLowerCase();
			if(edit==null||edit.length()==0){
				delImg.setVisibility(View.GONE);
				if (adapter!=null) {
					adapter.updateList(dataList);
			    }
			    return;
			}
			delImg.setVisibility(View.VISIBLE);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					// SearchHandler binds to the main looper in its constructor, so its messages
					// touch views on the UI thread even though they are sent from this worker.
					SearchHandler searchHandler = new SearchHandler();
					searchHandler.sendEmptyMessage(START_SEARCH);
					ArrayList<CommonBean> searchedList = (ArrayList<CommonBean>) ProSearchUtil.search(dataList, edit);
					Message msg = new Message();
					msg.what = FINISH_SEARCH;
					msg.obj = searchedList;
					searchHandler.sendMessage(msg);
				}
			});
			thread.start();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
	}
	
	/**
	 * START_SEARCH shows the overlay; FINISH_SEARCH hides it and swaps the adapter's list.
	 */
	private class SearchHandler extends Handler{
		public SearchHandler() {
			super(SelectVistTypeOrProjectActivity.this.getMainLooper());
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case START_SEARCH:
					if (baffleLayout!=null) {
						baffleLayout.setVisibility(View.VISIBLE);
					}
					break;
				case FINISH_SEARCH:
					if (baffleLayout!=null) {
						baffleLayout.setVisibility(View.GONE);
					}
					// If the box was emptied while the search ran, the full list is shown instead
					// of the filtered result.
					if(searchEdit != null && StringUtil.isEmpty(searchEdit.getText().toString())){
						if (adapter!=null) {
							adapter.updateList(dataList);
							adapter.notifyDataSetChanged();
						}
		                break;
					}
					if (adapter!=null) {
						ArrayList<CommonBean> searchedList=(ArrayList<CommonBean>) msg.obj;
						adapter.updateList(searchedList);
						adapter.notifyDataSetChanged();
				    }
					break;
			}
		}
	}
}
