/*
 * Lists staff who are not yet bound and lets the user text them a reminder by SMS. On create, a
 * background task fetches the reminder text into sendMessage. A POST to the unbind-staff path
 * returns staff ids, and each id is resolved to a Staff from the local tenant database and
 * appended to staffList, which backs the list adapter. Picked staff go into addMemberList, shown
 * in a horizontal grid whose last entry is an add placeholder. addMember, removeMember, selectAll
 * and cancelAll keep that placeholder last, resize the grid and update the send button's count and
 * state, and the send button joins the picked mobiles into one smsto address.
 */
package com.cyvonia.cam.android.communication.staff.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.group.adapter.AddMemberGridViewAdapter;
import com.cyvonia.cam.android.communication.staff.adapter.UnbindStaffAdapter;
import com.cyvonia.cam.android.communication.staff.http.GetUnbindStaffList;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未绑定员工列表
 */
public class UnbindStaffListActivity extends BaseWatcherActivity {
    public static final String TYPE = "type";
    /**
     * Base label of the send button; a count in parentheses is appended while staff are picked.
     */
    private String finish="绑定提醒";
    private RelativeLayout listBody;// 列表体
    private HorizontalScrollView hScrollview;//下面的横向控件
    private TextView cancel;//取消按钮
    private TextView selectAll;//全部选择
    GridView addMemberGridview;//展开的列表被选中的人员
    private AddMemberGridViewAdapter gridviewAdapter;
    private RelativeLayout gobackLay;
    /**
     * Picked staff followed by the add placeholder as the last entry; addMember and
     * SendMessageClick rely on that trailing entry.
     */
    private ArrayList<Staff> addMemberList;
    private TextView addFinishText;
    private RelativeLayout addFinishLay;
    List<Dept> depts;
    UnbindStaffAdapter unbindStaffAdapter;
    private CAMApp app;
    /**
     * Reminder SMS body, written by GetSendMessageTask on a background thread and read when the
     * send button is clicked; null until that task has stored it.
     */
    String sendMessage;
    /**
     * Pixel width last computed by alterGridViewWidth, also used as the x offset that
     * moveHorizontalScrollView scrolls to.
     */
    public int width;
    private XListView staffListView;
    private LayoutProportion proportion;
    private Utils utils;
    
    /**
     * Unbound staff loaded by DownloadStaffData; handed to unbindStaffAdapter and walked by
     * selectAll and cancelAll.
     */
    private List<Staff> staffList = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unbind_staff_list);
        app = (CAMApp)getApplication();
        staffList = new ArrayList<Staff>();
        utils = new Utils();
        addMemberList = new ArrayList<Staff>();
        // The list view is built in code, not taken from the layout; initView adds it into
        // listBody.
        staffListView = new XListView(this);
        depts = new ArrayList<Dept>();
        proportion = app.getProportion();

       //获取提醒短信内容
		new GetSendMessageTask().execute();
		// The download starts before initView builds unbindStaffAdapter; its onPostExecute uses
		// that adapter, which initView creates later in this same onCreate.
		getStaffList();
        initView();
		
		
        staffListView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
        staffListView.setDividerHeight(1);
        // Pull-to-refresh and load-more are both disabled below, so these callbacks only stop a
        // refresh indicator if one is shown.
        staffListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                staffListView.stopRefresh();
            }
            @Override
            public void onLoadMore() {
            }
        });
        staffListView.setPullRefreshEnable(false);
        staffListView.setPullLoadEnable(false);
        
    }

	/**
	 * Posts to the unbind-staff path with no handler or task map; the response is used only in
	 * DownloadStaffData.onPostExecute.
	 */
	private void getStaffList() {
			DownloadStaffData download = new DownloadStaffData(UnbindStaffListActivity.this,null,null);
			HttpPost httpPost = new HttpPost(app.getRequestUrl().req(RequestURL.Path.UnbindStaffs));
			download.execute(new HttpJson[] { new HttpJson(httpPost) });
	}
	
    public void initView(){
        listBody = (RelativeLayout)findViewById(R.id.list_lay);
        hScrollview = (HorizontalScrollView) findViewById(R.id.horizontal_scrollview);

        cancel = (TextView) findViewById(R.id.cancel);
        selectAll = (TextView) findViewById(R.id.select_all);
        addMemberGridview = (GridView)findViewById(R.id.add_member_gridview);

        // Seeds the empty picked list with the add placeholder before the grid adapter is made, so
        // addMember has a valid size-1 index to insert before.
        addImag(addMemberList);
        addMemberGridview.setSelector(new ColorDrawable(0));
        // Departments for the current tenant are read from the local database and given to the
        // list adapter together with staffList, which is still empty here.
        depts = CAMApp.getInstance().getDeptInfoDbHelper(CAMApp.getInstance().getTenant()).getDepts(false);
        unbindStaffAdapter = new UnbindStaffAdapter(this, staffList,depts,proportion);
        staffListView.setAdapter(unbindStaffAdapter);
        listBody.addView(staffListView);
        addFinishLay = (RelativeLayout)findViewById(R.id.add_finish_lay);
        addFinishLay.setOnClickListener(new SendMessageClick());
        addFinishText = (TextView)findViewById(R.id.add_finish_text);
        gridviewAdapter = new AddMemberGridViewAdapter(this,addMemberList,proportion);

        // gobackLay is only assigned at the end of initView; these listeners read it when clicked,
        // by which time it is set.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAll();
                gobackLay.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);
                selectAll.setVisibility(View.GONE);
            }
        });
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
            }
        });
        // Tapping a head in the bottom grid unpicks that staff in both the picked list and the
        // list adapter.
        gridviewAdapter.setHeadClickListener(new AddMemberGridViewAdapter.HeadOnClickAlterMember() {
            @Override
            public void alterMember(Staff staff) {
                removeMember(staff);
                if(unbindStaffAdapter != null){
                	unbindStaffAdapter.removeMemberByBottomGrid(staff);
                }
             }
         });
        addMemberGridview.setAdapter(gridviewAdapter);
        gridviewAdapter.notifyDataSetChanged();
        // width is still zero here, so this first scroll goes to the start.
        moveHorizontalScrollView();
        
        gobackLay = (RelativeLayout)findViewById(R.id.commu_title_left_layout);
		ImageView gobackImage = (ImageView)findViewById(R.id.commu_title_left_image);
		LayoutProportion layoutProportion = CAMApp.getInstance().getProportion();
		Helper.setHeightAndWidth(gobackImage, layoutProportion.title_backH,layoutProportion.title_backW);
		gobackLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

    }

    /**
     * The scroll runs 200 ms later on a main-thread Handler and uses whatever width holds at that
     * moment, bringing the grid's right end, with the placeholder, into view.
     */
    public void moveHorizontalScrollView(){
        new Handler().postDelayed(new Runnable(){
            public void run() {
                hScrollview.scrollTo(width,0); // 改变滚动条的位置  
            }   
          }, 200) ;
    }
    /**
     * Precondition: addMemberList is not empty, since the new staff is inserted at size-1, just
     * before the trailing placeholder; on an empty list that index is -1 and add throws. size is
     * read before the insert, so it counts the placeholder and equals the new number of picked
     * staff: placeholder plus two picked gives size 3 and the label finish(3).
     */
    public void addMember(Staff staff){
        int size = addMemberList.size();
        // Any entry, even just the placeholder, swaps the back button for cancel and select-all.
        if(size>0){ 
            gobackLay.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
            selectAll.setVisibility(View.VISIBLE);
        }
        addMemberList.add(size-1,staff);
        gridviewAdapter.notifyDataSetChanged();
        
        alterGridViewWidth();
        moveHorizontalScrollView();
        TextPaint textPaint = addFinishText.getPaint();
        textPaint.measureText(addFinishText.getText().toString()); 
        int imgwidth = proportion.appraise_btn_w;
        // More than one entry means at least one real staff is picked, so the send button gets its
        // active background and a click listener.
        if(addMemberList.size()>1){
            addFinishLay.setBackgroundResource(R.drawable.btn_background);
            addFinishText.setText(finish+"("+size+")");
            addFinishText.setTextColor(Color.parseColor("#ffffff"));
            addFinishLay.setOnClickListener(new SendMessageClick());
        }
    }
    /**
     * Builds a fresh placeholder Staff for the end of the picked list, with id 345 and name 添加;
     * its icon name is kept as given.
     */
    public static Staff getAddImag(){
        Staff add = new Staff();
        AvatarImage image = new AvatarImage();
        image.setName("2130838352");
        add.setIconCustom(image);
        add.setName("添加");
        add.setId("345");
        return add;
    }
    /**
     * Appends a placeholder when the list is empty or when its last entry's id is not 123;
     * otherwise the list is left unchanged.
     */
    public static void addImag(ArrayList<Staff> list){
        int size = list.size();
        if(size>0){
            Staff staff = list.get(size-1);
            if(!staff.getId().equals("123")){ 
                list.add(getAddImag());
            }
        }else{
            list.add(getAddImag());
        }
    }
    /**
     * Removes only the first entry whose id matches. size is taken before removal and includes the
     * placeholder, so size-2 is the remaining picked count: three picked plus placeholder gives
     * size 4 and the label finish(2).
     */
    public void removeMember(Staff staff){
        int size = addMemberList.size();
        for(int i=0;i<size;i++){
            Staff staffMem = addMemberList.get(i);
          if(staffMem.getId().equals(staff.getId())){
              addMemberList.remove(staffMem);
              break;
          }
        }
        // Only an empty list, with no placeholder left, brings the back button back.
        if(addMemberList.size()<=0){ 
           
            gobackLay.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
            selectAll.setVisibility(View.GONE);
            
        }
        gridviewAdapter.notifyDataSetChanged();
        alterGridViewWidth();
        moveHorizontalScrollView();
        addFinishText.setText(finish+"("+(size-2)+")");
        // Only the placeholder is left, so the count is dropped and the send button loses its
        // listener and takes the inactive background.
        if(addMemberList.size()<2){
            addFinishText.setText(finish);
            addFinishText.setTextColor(Color.parseColor("#ffffff"));
            addFinishLay.setBackgroundResource(R.drawable.btn_background2);
            addFinishLay.setOnClickListener(null);
        }
    }
    /**
     * Sizes the grid as one row with a column per entry: each head is staff_headH wide, with a
     * tenth of that between columns. With staff_headH 100 and three entries, width is 300 +
     * 100*4/10 = 340; the division truncates in integer arithmetic.
     */
    public void alterGridViewWidth(){
        int size = addMemberList.size();
        width = proportion.staff_headH*size+proportion.staff_headH*(size+1)*1/10;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
         LinearLayout.LayoutParams.WRAP_CONTENT);
         addMemberGridview.setLayoutParams(params);
         addMemberGridview.setHorizontalSpacing(proportion.staff_headH*1/10); // 缩短间隔
         addMemberGridview.setColumnWidth(proportion.staff_headH);
         addMemberGridview.setStretchMode(GridView.NO_STRETCH);
         addMemberGridview.setNumColumns(addMemberList.size());
    }

    /**
     * Checks and adds every loaded staff through addMember, which resizes and rescrolls the grid
     * once per staff. The label is then set from staffList's size, overriding the counts addMember
     * wrote.
     */
    public void selectAll(){
        int size = addMemberList.size();
        if(size>0){
            // 保留最后的添加图标，移除已选人员
            while(addMemberList.size()>1){
                addMemberList.remove(0);
            }
        }
        for(int i =0; i < staffList.size(); i++){
        	staffList.get(i).setChecked(true);
        	addMember(staffList.get(i));
        }
        addFinishText.setText(finish+"("+staffList.size()+")");
        unbindStaffAdapter.setCurrStaffList(staffList);
        gridviewAdapter.setMemberList(addMemberList);
        unbindStaffAdapter.notifyData();
        gridviewAdapter.notifyDataSetChanged();
        addFinishLay.setOnClickListener(new SendMessageClick());
    }
    /**
     * Unchecks and removes each loaded staff, then clears and reseeds the list with one
     * placeholder, so entries not in staffList are dropped too. After that the list holds only the
     * placeholder, so the final branch always resets the send button to its inactive state.
     */
    public void cancelAll(){
            for(int j =0 ; j < staffList.size(); j++){
            	staffList.get(j).setChecked(false);
                removeMember(staffList.get(j));
            }
        unbindStaffAdapter.setCurrStaffList(staffList);
        addMemberList.clear();
        addImag(addMemberList);
        gridviewAdapter.setMemberList(addMemberList);
        unbindStaffAdapter.notifyData();
        gridviewAdapter.notifyDataSetChanged();
        if(addMemberList.size()<2){
            addFinishText.setText(finish);
            addFinishText.setTextColor(Color.parseColor("#ffffff"));
            addFinishLay.setBackgroundResource(R.drawable.btn_background2);
            addFinishLay.setOnClickListener(null);
        }
    }
    
    
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // The back key closes the screen and is reported as handled; other keys go to the base
        // class.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
       
    }

    // 发送信息
     class SendMessageClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Collects the mobile of every entry except the last, which is the placeholder.
            List<String> strings = new ArrayList<String>();
            for (int i = 0; i < addMemberList.size() - 1; i++) {
                Staff staff = (Staff)addMemberList.get(i);
                strings.add(staff.getDefaultMobile());
            }
            // List.toString joins with comma and space inside brackets, so stripping the brackets
            // leaves recipients like "A, B" for the smsto URI.
            String array = strings.toString();
            array = array.replace("[", "").replace("]", "");
            Uri uri = Uri.parse("smsto:"+array);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            // The body is sendMessage as it stands at click time.
            intent.putExtra("sms_body", sendMessage);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(UnbindStaffListActivity.this, "邀请失败", Toast.LENGTH_SHORT).show();
            }
        }
       
    }

     /**
      * Fetches the reminder text off the main thread and stores it straight into sendMessage;
      * nothing is done on completion.
      */
     class GetSendMessageTask extends android.os.AsyncTask<Void, Void, Void>{

 		@Override
 		protected Void doInBackground(Void... params) {
			GetUnbindStaffList test = new GetUnbindStaffList();
			sendMessage = test.getSendMessage();
 			return null;
 		}
	}
     
     
     
 	/**
 	 * Receives the unbind-staff response; getStaffList gives the base class no handler or task
 	 * map.
 	 */
 	class DownloadStaffData extends BaseAsyncTask{

 		public DownloadStaffData(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
 			super(context, handler, asyncTasks);
 		}

 		@Override
 		protected void onPostExecute(JSONObject result) {
 			// Base handling runs first, then the staffs array is parsed.
 			super.onPostExecute(result);
 			try {
 				// Each element's staffid is looked up in the current tenant's local staff table
 				// and the result is appended to staffList. A missing key raises JSONException,
 				// which is only logged, leaving the rows added so far without an adapter refresh.
 				JSONArray array = result.getJSONArray("staffs");
 				for(int i = 0 ; i<array.length();i++){
 					JSONObject obj = array.getJSONObject(i);
 					String staffid = obj.getString("staffid");
 					Staff staff = app.getStaffInfoDbHelper(app.getTenant()).selectStaff(staffid);
 					staffList.add(staff);
 				}
 				// The adapter is reset to staffList and redrawn once, after all rows are added.
 				unbindStaffAdapter.setCurrStaffList(staffList);
 				unbindStaffAdapter.notifyDataSetChanged();
 			} catch (JSONException e) {
 				e.printStackTrace();
 			}
         }
 	}
 	
 	/**
 	 * Message codes: 0 shows a no-data toast; 2 carries a staff list in obj that replaces the
 	 * adapter's list when non-empty; others are ignored.
 	 */
 	Handler handler = new Handler(){

 		@Override
 		public void handleMessage(Message msg) {
 			switch (msg.what) {
            case 0:
                Toast.makeText(UnbindStaffListActivity.this, "没有数据", Toast.LENGTH_LONG).show();
                break;
            case 2:
                List<Staff> list = (List<Staff>)msg.obj;
                if(list.size()>0){
                    unbindStaffAdapter.setCurrStaffList(list);
                    unbindStaffAdapter.notifyData();
                    // Replaces the gridviewAdapter field with a new adapter over addMemberList;
                    // the grid view keeps the adapter it was given in initView.
                    gridviewAdapter = new AddMemberGridViewAdapter(UnbindStaffListActivity.this, addMemberList,  proportion);
                    gridviewAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
 		}
 		
 	};
}
