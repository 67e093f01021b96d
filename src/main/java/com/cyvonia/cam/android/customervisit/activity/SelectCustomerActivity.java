/*
 * Shows a list of customers to pick from, with a letter side bar and a search box, filled from
 * local storage and refreshed after a server request. initData first renders the locally stored
 * customers, then posts a version-based server request whose reply triggers a second local read
 * that also clears the baffle. Each local delivery replaces customerList and builds a new
 * mAdapter, optionally narrowed by the caller's customerMap of id to name. Searching either
 * filters customerList locally or, when CAMApp.ci_IsServiceSearch is set, sends a debounced server
 * query whose reply lands in cusSearchHandler. Both search routes end in setSearchList, and
 * clearing the box puts customerList back.
 */
package com.cyvonia.cam.android.customervisit.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.view.SideBar;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.util.SearchCustomer;
import com.cyvonia.cam.android.customervisit.adapter.SelectCustomerAdapter;
import com.cyvonia.cam.android.customervisit.task.QueryContactTask;
import com.cyvonia.cam.android.customervisit.task.ReadCustomerTask;
import com.cyvonia.cam.android.customervisit.task.RequestGetCustomers;
import com.cyvonia.cam.android.customervisit.task.SearchCusTask;
import com.cyvonia.cam.android.customervisit.util.Debouncer;
import com.cyvonia.cam.android.customervisit.util.SortCustomerUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class SelectCustomerActivity extends BaseWatcherActivity{
    private CAMApp app;
    private LayoutProportion layoutProportion;
	private Context mContext;
	/**
	 * Master list from the latest local read; search results go only into the adapter and never
	 * replace this field, which is why clearing the search can restore it.
	 */
	ArrayList<CustomerBean> customerList;
	SelectCustomerAdapter mAdapter;
	XListView customerListView;
	SideBar slideBar = null;
	RelativeLayout nodataLayout;//搜索无数据提示
    private RelativeLayout titleLayout;
    private RelativeLayout rela_search;
    private RelativeLayout btn_titleback;
    private EditText et_search;
    /**
     * Optional id-to-name filter from the intent; null means every stored customer is listed.
     */
    private HashMap<String, String> customerMap = null;
    public static final String EXTRA_CUSTOMER_ID = "extra_customer_id";
	public static final String EXTRA_CUSTOMER_NAME = "extra_customer_name";
	RelativeLayout baffleLayout;
	ImageView iv_delete;
	 Debouncer debouncer;
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_select);
		app = (CAMApp) getApplication();
        layoutProportion = app.getProportion();
        mContext = this;
        // Read before initData because ReadCustomersHandler consults it on each delivery.
        customerMap = (HashMap<String, String>) getIntent().getSerializableExtra("customerMap");
		initView();
		initData();
	}

   private void initView(){
	   View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
        
        btn_titleback = (RelativeLayout) findViewById(R.id.select_customer_out_blankview);
        ImageView btn_img_back = (ImageView)findViewById(R.id.select_customer_out_blankview_img);
        titleLayout = (RelativeLayout) findViewById(R.id.select_customer_title);
        rela_search = (RelativeLayout) findViewById(R.id.select_customer_search);
        et_search = (EditText) findViewById(R.id.select_customer_search_text);
        iv_delete = (ImageView)findViewById(R.id.select_customer_search_delete);
        customerListView = (XListView) findViewById(R.id.select_customer_list);

        customerListView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
		customerListView.setDividerHeight(1);

        customerListView.setFadingEdgeLength(0);
        customerListView.setCacheColorHint(0);
        // Pull-to-refresh and load-more are both switched off; rows come only from the tasks
        // started in initData and from searches.
        customerListView.setPullLoadEnable(false);
        customerListView.setPullRefreshEnable(false);

		baffleLayout = (RelativeLayout)findViewById(R.id.select_customer_baffle);
		baffleLayout.addView(view);
		Helper.waitingOff(baffleLayout);
		
		nodataLayout = (RelativeLayout) findViewById(R.id.select_customer_none_layout);
		TextView nodataTxt = (TextView) findViewById(R.id.select_customer_none_text);
		ImageView nodataImg = (ImageView) findViewById(R.id.select_customer_none_img);
		
		nodataTxt.setText(CAMApp.ci_NoSearchDataTip);
		slideBar = (SideBar) findViewById(R.id.select_customer_slidebar);
		slideBar.getLayoutParams().height = layoutProportion.sideBarH;
		
		Helper.setHeightAndWidth(btn_img_back, layoutProportion.title_backH, layoutProportion.title_backW);
        Helper.setHeightAndWidth(nodataImg, (layoutProportion.titleH*3/2), (layoutProportion.titleH*3/2));
        titleLayout.getLayoutParams().height = layoutProportion.titleH;
        rela_search.getLayoutParams().height = layoutProportion.searchH;
        
        slideBar.setOnTouchingLetterChangedListener(new SliderbarListener());
        
        // A single debouncer with an 800 ms window serves every keystroke of the server search and
        // is cancelled in onDestroy.
        debouncer = new Debouncer(800,TimeUnit.MILLISECONDS);
        
        et_search.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable edit) {
            	String str = edit.toString().toLowerCase();
            	// str comes from toString and is never null here, so the length test alone picks
            	// the branch.
            	if(null != str && str.length() != 0){
            		iv_delete.setVisibility(View.VISIBLE);
            		
            		if(CAMApp.ci_IsServiceSearch){
            			// The lambda rechecks the live box because the user may have cleared it
            			// during the wait, but it still queries with the str captured at this
            			// keystroke.
            			debouncer.debounce(()-> {
							if(et_search.getText().length() == 0){
								return;
							}
							Helper.waitingOn(baffleLayout);
							new SearchCusTask(SelectCustomerActivity.this, cusSearchHandler, null).query(str);
						});
			        	return;
            		}
            		
            		// Local filtering needs the loaded list; before the first read arrives, typing
            		// only changes the clear icon.
            		if(null == customerList || customerList.size()<=0){
                		return;
                	}
            		SearchCustomer se = new SearchCustomer(customerList);
            		ArrayList<CustomerBean> list = se.search(str);
            		setSearchList(list);
                	
                }else{
                	iv_delete.setVisibility(View.GONE);
                	// For an empty query, show the no-data panel if nothing is loaded; otherwise
                	// put the sorted full list back into the adapter.
                	if(null == customerList || customerList.size()<=0){
                		slideBar.setVisibility(View.GONE);
                		customerListView.setVisibility(View.GONE);
                		nodataLayout.setVisibility(View.VISIBLE);
                		return;
                	}
                	SortCustomerUtil.sort(customerList);
                	if(null != mAdapter){
						mAdapter.setList(customerList);
	            		mAdapter.notifyDataSetChanged();
					}
                	
            		slideBar.setVisibility(View.VISIBLE);
            		customerListView.setVisibility(View.VISIBLE);
            		nodataLayout.setVisibility(View.GONE);
                }

            }
        });
        
        btn_titleback.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
        
        
        iv_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				et_search.setText("");
			}
		});
   }
   
 
   /**
    * Receives server search replies: what 0 carries the matched list in obj, and any other what
    * carries text passed to T.showShort. The baffle is hidden first. A reply that arrives after
    * the box was cleared is dropped, so it cannot replace the restored full list.
    */
   final Handler cusSearchHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(@NonNull Message msg) {
			Helper.waitingOff(baffleLayout);
			if(et_search.getText().length() == 0){
				return true;
			}
			if(msg.what == 0){
				ArrayList<CustomerBean> clist = (ArrayList<CustomerBean>)msg.obj;
				setSearchList(clist);
			}
			else{
				T.showShort(SelectCustomerActivity.this, msg.obj.toString());
			}
			return true;
		}
   	});
   
    /**
     * Shared by local and server search. A null or empty result hides the list and side bar and
     * shows the no-data panel. Otherwise the result is sorted and set on the adapter if one exists
     * yet, so a search made before the first read completes only changes visibility.
     */
    final void setSearchList(ArrayList<CustomerBean> clist){
    	if(null!=clist && clist.size()>0){
    		SortCustomerUtil.sort(clist);
			if(null != mAdapter){
				mAdapter.setList(clist);
				mAdapter.notifyDataSetChanged();
			}
	    	
			customerListView.setVisibility(View.VISIBLE);
	    	nodataLayout.setVisibility(View.GONE);
	    	slideBar.setVisibility(View.VISIBLE);
    	}else{
    		customerListView.setVisibility(View.GONE);
        	nodataLayout.setVisibility(View.VISIBLE);
        	slideBar.setVisibility(View.GONE);
    	}
    }
   
	private void initData(){
		Helper.waitingOn(baffleLayout);
		// The first local read passes false, so the baffle stays up until the server reply decides
		// what happens next. The request carries the stored customer version for the current
		// tenant.
		new ReadCustomerTask(new ReadCustomersHandler(false)).execute(0);
		RequestGetCustomers.post(this, CAMApp.getInstance().getSpCustomerVersionUtil(CAMApp.getInstance().getTenant()).getVersion(), requestCustomersHandler);
		// the customers' contacts too: the contact picker reads them from the local store
		new QueryContactTask(this).execute();
	}
	
	private Handler requestCustomersHandler = new Handler(){

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// Codes 0, 101 and 9702 all cause a second read from local storage, this time
				// hiding the baffle. Any other code hides the baffle and keeps the cached list.
				new ReadCustomerTask(new ReadCustomersHandler(true)).execute(0);
				break;
			case 101:
				new ReadCustomerTask(new ReadCustomersHandler(true)).execute(0);
				break;
			case 9702:
				new ReadCustomerTask(new ReadCustomersHandler(true)).execute(0);
				break;
			default:
				// Any other code keeps whatever the first local read rendered.
				Helper.waitingOff(baffleLayout);
				break;
			}
		}
	};
	
	/**
	 * Handles one local read. isNeedHideBaffle is false for the startup read and true for the read
	 * after the server reply, so a successful read clears the baffle only in the second pass.
	 */
	private class ReadCustomersHandler extends Handler{
		private boolean isNeedHideBaffle = false;
		public ReadCustomersHandler(boolean isNeedHideBaffle){
			this.isNeedHideBaffle = isNeedHideBaffle;
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(null!=msg.obj && msg.obj instanceof Bundle){
					Bundle b = (Bundle) msg.obj;
					customerList = (ArrayList<CustomerBean>) b.getSerializable("extra_customers");
					if(null == customerList || customerList.size()<=0){
                		customerListView.setVisibility(View.GONE);
                		slideBar.setVisibility(View.GONE);
                		nodataLayout.setVisibility(View.VISIBLE);
                		if(isNeedHideBaffle){
                			Helper.waitingOff(baffleLayout);
                		}
                		break;
                	}
					slideBar.setVisibility(View.VISIBLE);
                	nodataLayout.setVisibility(View.GONE);
                	customerListView.setVisibility(View.VISIBLE);
                	// With a map, a customer is kept only when its name equals the map's value for
                	// its id. For example, map {c1: Ann} keeps c1 named Ann, drops c1 named Bob,
                	// and drops c2 because its lookup gives null.
                	if (customerMap != null) {
        				ArrayList<CustomerBean> updateCustomerList = new ArrayList<CustomerBean>();
        				for (int i = 0; i < customerList.size(); i++) {
        					if (customerList.get(i).getName().equals(customerMap.get(customerList.get(i).getCustomerid()))){
        						updateCustomerList.add(customerList.get(i));
        					}
        				}
        				customerList = updateCustomerList;
        				SortCustomerUtil.sort(customerList);
        				// A new adapter is built and attached on each delivery, and
        				// isFirstLetterVisible receives the same list before the adapter is set on
        				// the view.
        				mAdapter = new SelectCustomerAdapter(mContext,updateCustomerList);
        				mAdapter.isFirstLetterVisible(updateCustomerList);
        				customerListView.setAdapter(mAdapter);
        				if(isNeedHideBaffle){
                			Helper.waitingOff(baffleLayout);
                		}
        				mAdapter.notifyDataSetChanged();
        			} else {
        				SortCustomerUtil.sort(customerList);
        				mAdapter = new SelectCustomerAdapter(mContext,customerList);
        				mAdapter.isFirstLetterVisible(customerList);
        				customerListView.setAdapter(mAdapter);
        				if(isNeedHideBaffle){
                			Helper.waitingOff(baffleLayout);
                		}
        				mAdapter.notifyDataSetChanged();
        			}
                	
				}
				break;
			default:
				// A failed read hides the baffle whichever flag this handler was created with.
				customerListView.setVisibility(View.GONE);
        		slideBar.setVisibility(View.GONE);
        		nodataLayout.setVisibility(View.VISIBLE);
        		Helper.waitingOff(baffleLayout);
				break;
			}
			super.handleMessage(msg);
		}
		
	}
	
	/**
	 * Maps side-bar letters to list rows. "#" jumps to the top; any other letter goes to the row
	 * getPositionForSection reports for its first character, and -1 means no such section, so the
	 * list stays where it is. Touches before the first adapter exists are ignored.
	 */
	private class SliderbarListener implements SideBar.OnTouchingLetterChangedListener {
    	public void onTouchingLetterChanged(String s) {
			if(null == mAdapter){
				return;
			}
    		if (s.equals("#")&&customerListView!=null) {
		    	customerListView.setSelection(0);
		    	return;
		    }
    		int position = mAdapter.getPositionForSection(s.charAt(0));
        	if(position!=-1 && customerListView!=null){
        		customerListView.setSelection(position);
        	}
    	}
    }
	
	/**
	 * Shared exit for the title button and the Back key, closing with the right-push animation
	 * pair.
	 */
	private void goBack() {
		SelectCustomerActivity.this.finish();
		SelectCustomerActivity.this.overridePendingTransition(
				R.anim.push_right_in,   
                R.anim.push_right_out
                ); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed and routed through goBack for the same exit animation; other keys go to
		// the base class.
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the debouncer created in initView once the screen is torn down.
		debouncer.cancel();
	}

}
