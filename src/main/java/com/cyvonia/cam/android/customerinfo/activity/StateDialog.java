/*
 * A dialog that lists the "title" value of each map in a list. Tapping a row sends that row's map
 * to the caller's handler as the message object, then closes the dialog.
 */
package com.cyvonia.cam.android.customerinfo.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.List;

/**
 * 客户状态选择dialog
 */
public class StateDialog extends Dialog {

    private Context context;
    private ListView listview;
    private List<HashMap<String, Object>> list; 
    private Handler chooseHandler;
    
    public StateDialog(Context context, int theme, Handler chooseHandler, List<HashMap<String, Object>> list){
        super(context, theme);
        // Tapping outside closes the dialog without sending a message, so the handler hears
        // nothing on a cancel.
        this.setCanceledOnTouchOutside(true);
        this.chooseHandler = chooseHandler;
        this.context = context;
        this.list = list;
        this.listview = new ListView(context);
        initList();
        this.setContentView(listview, Helper.fillparent);
    }
    
    private void initList(){
        SimpleAdapter mSimpleAdapter = new SimpleAdapter(context, list,
                R.layout.item_leave_type, new String[] { "title" },
                new int[] { R.id.leavtypeitem });
        Drawable d = context.getResources().getDrawable(R.drawable.shepi_divider);   
        listview.setDivider(d); 
        listview.setAdapter(mSimpleAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The map sent is the same object from the caller's list. Message.what keeps its
                // default of 0.
                HashMap<String, Object> map = list.get(position);
                Message msg = new Message();
                msg.obj = map;
                chooseHandler.sendMessage(msg);
                dismiss();
               
            }

        });
    }
}
