/*
 * Shows the items related to the current user and opens a record's detail screen when one is
 * tapped. query picks a refresh (offset 0) or load-more (offset equals the current count), stores
 * that choice in refresh, and starts RequestRelatedTask. reqHandler then replaces or appends the
 * returned items in mList, enables pull-to-load from the "hasmore" flag, and switches between the
 * list and the empty view. VisitReceiver is registered in onResume and unregistered in onDestroy.
 * It listens for delete broadcasts from the detail screen and removes the matching entries.
 */
package com.cyvonia.cam.android.customervisit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.customervisit.adapter.RelatedAdapter;
import com.cyvonia.cam.android.customervisit.bean.Related;
import com.cyvonia.cam.android.customervisit.task.RequestRelatedTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.util.ArrayList;

public class RelatedActivity extends NavigationBaseActivity{
    
    private XListView listView;
    
    private RelatedAdapter adapter;
    private CAMApp app;
    private RequestURL res;
    
    private int pagerIndex;
    private ListData<Related> mList;
    /**
     * Mode of the latest query. reqHandler reads it to choose between clearing and appending, so
     * it applies to whichever response arrives next.
     */
    private boolean refresh=true;
    private VisitReceiver visitReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        app=(CAMApp)getApplication();
        res=app.getRequestUrl();
        pagerIndex=0;
        mList=new ListData<Related>();
        
        app.setRelated(0);
        
        initTitle();
        
        initListView();
        
        initEvent();
        nodatatext.setText("暂时还没有任何数据哦！");
        nodatatext.setTextSize(14);
    }
    
    @Override
    protected void onResume(){
        // The null check registers the receiver only once, although onResume runs on every return
        // to this screen. It stays registered while paused, until onDestroy.
        if(visitReceiver==null){
            IntentFilter filter = new IntentFilter("file_visit_intent_filter");
            visitReceiver = new VisitReceiver();
            registerReceiver(visitReceiver, filter);
        }
        super.onResume();
    }
    
    @Override
    protected void onDestroy(){
        if(visitReceiver!=null){
            unregisterReceiver(visitReceiver);
        }
        super.onDestroy();
    }
    
    private void initEvent()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // the list view has a header row, so positions are shifted by one
                Related  related = (Related) mList.get(position-1);
                Intent intent = new Intent();
                intent.setClass(RelatedActivity.this, CustomervisitDetialActivity.class);
                // The item's sender is passed as the reply target, so the detail screen opens as a
                // reply to that sender.
                intent.putExtra("id", related.getVisitid());
                intent.putExtra("to", related.getSender());
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        // Tapping the empty view retries as a refresh with the overlay shown.
        nodataLay.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                query(true, true);
            }
        });
    }
    
    private void initListView()
    {
        listView = new XListView(this);
        body.addView(listView, Helper.fillparent);
        listView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
        // Load-more stays off until a response reports hasmore.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener()
        {

            @Override
            public void onRefresh()
            {
                query(true, false);
            }

            @Override
            public void onLoadMore()
            {
                query(false, false);
            }
        });
        adapter = new RelatedAdapter(this,app, listView, mList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The first load is a refresh with the overlay shown.
        query(true,true);
    }
    
    private final Handler reqHandler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(@NonNull Message msg)
        {
            // Every result, success or failure, hides the overlay and stops both the refresh and
            // load-more indicators.
            baffleLayer.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            // Code 0 is success. Any other code shows msg.obj's text, and the current items are
            // left unchanged.
            if (msg.what == 0)
            {
                if (refresh)
                {
                    mList.clear();
                }
                
                
                ArrayList<Related> list = (ArrayList<Related>) msg.obj;
                // Appends the whole page. After a refresh the list was cleared first, so it holds
                // only this page.
                mList.add(list);   
                adapter.notifyDataSetChanged();
                Bundle data = msg.getData();
                // If hasmore is missing, it defaults to false and load-more is disabled.
                listView.setPullLoadEnable(data.getBoolean("hasmore", false));
            }
            else
            {
                T.showLong(RelatedActivity.this, msg.obj.toString());
            }
            
            // The empty view is shown only when nothing is loaded, including after a failed first
            // load.
            if (mList.size() > 0)
            {
                listView.setVisibility(View.VISIBLE);
                nodataLay.setVisibility(View.GONE);
            }
            else
            {
                listView.setVisibility(View.GONE);
                nodataLay.setVisibility(View.VISIBLE);
            }
            return true;
        }
    });

    
    /**
     * Passes 20 and an offset to the task. With 40 items loaded, a load-more passes 40, while a
     * refresh always passes 0.
     */
    public void query(boolean bRefresh, boolean showDialog){
        if (showDialog)
        {
            baffleLayer.setVisibility(View.VISIBLE);
        }
        refresh = bRefresh;
        int index;
        if (refresh){
            index = 0;
        }else{
            index = mList.size();
        }
        new RequestRelatedTask(this, reqHandler, null).exe(20, index);
    }
    
    private void initTitle() {
        title.setText("与我相关");
        backText.setText("客户拜访");
        
    }
    
    public class VisitReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent){

            int type=intent.getIntExtra("type", -1);
            String id=intent.getStringExtra("id");
            
            // type 1000: a visit record was deleted, drop it from the list
            if(type==1000 && id!=null && !id.equals("")){
                // Rebuilds the list without every entry whose visit id matches. For entries with
                // visit ids A, B and A, deleting A leaves only B.
                ArrayList tmpList=new ArrayList<Related>();
                for(int i=0;i<mList.size();i++){
                    Related customer=(Related) mList.get(i);
                    if(!id.equals(customer.getVisitid())){
                        tmpList.add(customer);
                    }
                }
                
                mList.clear();
                mList.add(tmpList);
                // A new adapter is built over the filtered list and attached in place of the old
                // one.
                adapter=new RelatedAdapter(RelatedActivity.this, app, listView, mList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
