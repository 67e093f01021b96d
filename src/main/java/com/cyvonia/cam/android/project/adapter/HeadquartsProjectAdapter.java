/*
 * Editable list of project work entries. Each row shows the project name, the chosen hours, a
 * remark field and optional onsite yes/no boxes. Remark and onsite edits are written straight into
 * the ProjectWork objects in the list. Time picking and deletion go to the owner through the
 * Handler: MSG_TIME carries the work as obj, and MSG_DEL carries the project id as obj and the
 * position as arg1. A global app flag, read on every bind, decides whether the onsite boxes show.
 */
package com.cyvonia.cam.android.project.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.util.ArrayList;

public class HeadquartsProjectAdapter extends BaseAdapter {
    private ArrayList<ProjectWork> list = new ArrayList<ProjectWork>();
    private Context mContext = null;
    /**
     * what code sent when the hours text is tapped. The message obj is the ProjectWork.
     */
    public static final int MSG_TIME = 1001;
    /**
     * what code sent when the delete icon is tapped. The message obj is the project id and arg1 is
     * the row position.
     */
    public static final int MSG_DEL = 1002;
    private final Handler handler;
    
    /**
     * The list must be non-null, because getCount calls size on it directly.
     */
    public HeadquartsProjectAdapter(Context context,ArrayList<ProjectWork> list, Handler handler){
        this.mContext = context;
        this.handler = handler;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_projectcheck_headquarters, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (Holder)convertView.getTag();
        }
        
        final ProjectWork work = list.get(position);
        holder.nameTv.setText(work.getProject() != null ? work.getProject().getName() : "");
        // A null or empty hours value shows the "choose work duration" prompt. Hours "8" shows as
        // "8小时".
        if(TextUtils.isEmpty(work.getHours())){
            holder.timeTv.setText("选择工作时长");
        }else{
            String text = work.getHours()+"小时";
            holder.timeTv.setText(text);
        }
        
        // The tag is set before setText, so any watcher already on this reused field writes the
        // new text back to this row's own work. Watchers pile up on reuse, and each one reads the
        // tag, so all of them target the current row.
        holder.remarkEdt.setTag(position);
        holder.remarkEdt.setText(work.getRemark());
        
        final Holder holder2 = holder;
        holder.remarkEdt.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The position is read from the tag when the text changes, not captured at bind,
                // and looked up in the current list field.
                int pos = (Integer)holder2.remarkEdt.getTag();
                ProjectWork projectWork = list.get(pos);
                projectWork.setRemark(s.toString());
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        
        initOnsiteView(holder, work);
        
        holder.timeTv.setOnClickListener(view ->{
            Message msg = new Message();
            msg.obj = work;
            msg.what = MSG_TIME;
            handler.sendMessage(msg);
        });
        
        holder.delImg.setOnClickListener(view->{
            Message msg = new Message();
            // With no project, obj stays null and only arg1 identifies the row.
            if(work.getProject() != null){
                msg.obj = work.getProject().getId();
            }
            msg.what = MSG_DEL;
            msg.arg1 = position;
            handler.sendMessage(msg);
        });
        
        return convertView;
    }
    
    /**
     * The onsite flag has three values: true, false, or null for unanswered. The two boxes act
     * like radio buttons that can both be off. Unchecking the checked box while the other is off
     * sets null. With the feature off, each bind resets the flag to null.
     */
    private void initOnsiteView(Holder holder, ProjectWork work){
        if(CAMApp.getProCheckNeedOnsite()){
            holder.onsiteLay.setVisibility(View.VISIBLE);
            Boolean onsite = work.getOnsite();
            
            holder.onsiteYesCb.setChecked(onsite != null && onsite == true);
            holder.onsiteNoCb.setChecked(onsite != null && onsite == false);
            
            holder.onsiteYesCb.setOnClickListener(view -> {
                if(holder.onsiteYesCb.isChecked()){
                    holder.onsiteNoCb.setChecked(false);
                    work.setOnsite(true);
                }else if(!holder.onsiteNoCb.isChecked()){
                    work.setOnsite(null);
                }
                
            });
            
            holder.onsiteNoCb.setOnClickListener(view -> {
                if(holder.onsiteNoCb.isChecked()){
                    holder.onsiteYesCb.setChecked(false);
                    work.setOnsite(false);
                }else if(!holder.onsiteYesCb.isChecked()){
                    work.setOnsite(null);
                }
            });
        }else{
            holder.onsiteLay.setVisibility(View.GONE);
            work.setOnsite(null);
        }
    }
    
    private static class Holder{
        public TextView nameTv;
        public TextView timeTv;
        public EditText remarkEdt;
        public ImageView delImg;
        
        public LinearLayout onsiteLay;
        public CheckBox onsiteYesCb;
        public CheckBox onsiteNoCb;
        
        public Holder(View v){
            nameTv = v.findViewById(R.id.nameTv);
            timeTv = v.findViewById(R.id.timeTv);
            remarkEdt = v.findViewById(R.id.remarkEdt);
            delImg = v.findViewById(R.id.delImg);
            onsiteLay = v.findViewById(R.id.item_onsite_lay);
            onsiteYesCb = v.findViewById(R.id.item_onsite_yes_cb);
            onsiteNoCb = v.findViewById(R.id.item_onsite_no_cb);
        }
    }
    
    /**
     * Replaces the backing list and redraws. Existing remark watchers read the list field, so
     * later edits go to the new list.
     */
    public void setList(ArrayList<ProjectWork> list){
        this.list = list;
        notifyDataSetChanged();
    }
}
