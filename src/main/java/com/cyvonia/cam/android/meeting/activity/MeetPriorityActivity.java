/*
 * Shows a two-row list of meeting priorities and returns the tapped row's label text, not its
 * index, as RESULT_OK under "priority". The back area in the title bar shows the optional
 * "back_text" extra and closes the screen with a slide-out animation without setting a result.
 */
package com.cyvonia.cam.android.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MeetPriorityActivity extends BaseWatcherActivity {
    private String backText;
    private TextView backTv = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_priority);
        int priorityType = getIntent().getIntExtra("priority", -1);
        backText = getIntent().getStringExtra("back_text");
        initView(priorityType);
    }

    private void initView(final int priorityType){
        LayoutProportion lp = CAMApp.getInstance().getProportion();
        RelativeLayout titleBody = (RelativeLayout) findViewById(R.id.meet_priority_title);
        ImageView backView = (ImageView) findViewById(R.id.meet_priority_back);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.meet_priority_back_layout);
        backTv = (TextView) findViewById(R.id.meet_priority_back_tv);
        Helper.setHeightAndWidth(backView, lp.title_backH, lp.title_backW);
        titleBody.getLayoutParams().height = lp.titleH;
        
        ListView listView = (ListView) findViewById(R.id.meet_priority_list);
        // A fading edge length of 0 and a cache colour hint of 0 remove the list's fade and its
        // scrolling background colour; the divider is one pixel of shepi_divider.
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(0);
        listView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
        listView.setDividerHeight(1);
        // Each row is a map with a single "title" key; SimpleAdapter binds that key to the
        // leavtypeitem view in item_leave_type, and the rows appear in the order they are added.
        final ArrayList<HashMap<String, String>> priorityList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> importantMap = new HashMap<String, String>();
        importantMap.put("title", "重要");
        priorityList.add(importantMap);
        HashMap<String, String> normalMap = new HashMap<String, String>();
        normalMap.put("title", "一般");
        priorityList.add(normalMap);
        
        SimpleAdapter adapter = new SimpleAdapter(
                this, priorityList, R.layout.item_leave_type, new String[] { "title" },
                new int[] { R.id.leavtypeitem });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
               // The label itself is the result, so tapping the second row returns the string
               // "一般", and callers must match these exact strings.
               String  priority = priorityList.get(position).get("title");
               Intent data = new Intent();
               data.putExtra("priority", priority);
               setResult(RESULT_OK, data);
               finish();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        
        showBackText();
        
    }
    
    /**
     * A null or empty back_text leaves the layout's default text in place.
     */
    private void showBackText(){
        
        if(!StringUtil.isEmpty(backText)){
            backTv.setText(backText);
        }
    }
    
    /**
     * finish without setResult gives the caller RESULT_CANCELED, and the slide-right animation
     * matches the other meeting sub-screens.
     */
    private void goback(){
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
