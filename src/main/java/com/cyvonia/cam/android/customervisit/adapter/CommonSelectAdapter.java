/*
 * Shows a list of CommonBean choices: each row has a title, an optional description line and, in
 * multiple mode, a checkbox. In multiple mode a tap flips the bean's isSelected flag in place and
 * redraws, so the caller reads the choices back from its own list. In single mode a tap sends the
 * tapped bean to the given Handler as the obj of a Message. updateList swaps in a new list and
 * redraws.
 */
package com.cyvonia.cam.android.customervisit.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customervisit.bean.CommonBean;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class CommonSelectAdapter extends BaseAdapter
{
    private final Context context;
    private ArrayList<CommonBean> list;
    private final Handler handler;
    /**
     * Fixed at construction, it decides both whether checkboxes are shown and what a tap does.
     */
    private final boolean isMultiple;
    
    
    public CommonSelectAdapter(Context context,Handler handler,ArrayList<CommonBean> list ,boolean isMultiple)
    {
       this.list = list;
       this.handler = handler;
       this.context = context;
       this.isMultiple = isMultiple;
    }
    
    /**
     * Keeps the passed list itself rather than a copy, so isSelected changes made by later taps
     * land in the caller's beans.
     */
    public void updateList(ArrayList<CommonBean> list)
    {
        this.list = list;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return list.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Rows are bound only when a context was supplied; otherwise the incoming convertView is
        // returned as it came.
        if(context != null)
        {
            ViewHolder holder = null;
            if(convertView == null)
            {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_vist_common_select, null);
                holder.contentTv = (TextView)convertView.findViewById(R.id.contentTv);
                holder.subTv = (TextView)convertView.findViewById(R.id.subTv);
                holder.selectImg = (ImageView)convertView.findViewById(R.id.selectImg);
                holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.itemLay);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            
           final CommonBean bean = list.get(position);
           // Falls back to name when title is empty; for example, title "" and name "Shop A" shows
           // "Shop A".
           final String title = !TextUtils.isEmpty(bean.title) ? bean.title:bean.name;
           holder.contentTv.setText(title);
           
           if(TextUtils.isEmpty(bean.des))
           {
               // Both visibilities are set explicitly because a recycled row may still carry
               // another bean's state.
               holder.subTv.setVisibility(View.GONE);
           }
           else
           {
               holder.subTv.setVisibility(View.VISIBLE);
               holder.subTv.setText(bean.des);
           }
           
           if(isMultiple)
           {
               holder.selectImg.setVisibility(View.VISIBLE);
               // The checked or unchecked drawable is chosen from the flag on each bind, so the
               // checkbox follows the flag after notifyDataSetChanged.
               if(bean.isSelected){
                   holder.selectImg.setBackgroundResource(R.drawable.list_checkbox_a_small);
               }
               else
               {
                   holder.selectImg.setBackgroundResource(R.drawable.list_checkbox_n_small);
               }
           }
           else
           {
               holder.selectImg.setVisibility(View.GONE);
           }
           
           // A new listener is set on every bind so it captures the bean now at this position, not
           // the one a recycled row last showed.
           holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                if(isMultiple)
                {
                    bean.isSelected = !bean.isSelected;
                    notifyDataSetChanged();
                }
                else
                {
                    // The message carries only the bean in obj; what keeps its default of 0.
                    Message m = new Message();
                    m.obj = bean;
                    handler.sendMessage(m);
                }
            }
        });
           
            
        }
        return convertView;
    }
    
    private static class ViewHolder
    {
        private RelativeLayout itemLayout;
        private TextView contentTv;
        private TextView subTv;
        private ImageView selectImg;
    }
}
