/*
 * Shows recent markets as rows with a name and, for selectable beans, a checkbox. A tap flips the
 * bean's isSelected flag in place and redraws, so the selection is read back from the list given
 * to the constructor or to updateList. Rows of beans that are not selectable keep an empty
 * checkbox space and ignore taps.
 */
package com.cyvonia.cam.android.customervisit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customervisit.bean.CusMarketBean;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class RecentMarketAdapter extends BaseAdapter
{
    private final Context context;
    private ArrayList<CusMarketBean> list;
    
    public RecentMarketAdapter(Context context,ArrayList<CusMarketBean> list)
    {
       this.list = list;
       this.context = context;
    }
    
    /**
     * A null or empty list gives 0 rows.
     */
    @Override
    public int getCount()
    {
        if(list != null && list.size() > 0)
        {
            return list.size();
        }
        return 0;
    }
    
    @Override
    public Object getItem(int position)
    {
        if(list != null && list.size() > 0)
        {
            return list.get(position);
        }
        return null;
    }
    
    /**
     * Keeps the passed list reference rather than a copy, then redraws.
     */
    public void updateList(ArrayList<CusMarketBean> list)
    {
        this.list = list;
        notifyDataSetChanged();
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        
        if(convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_cus_recent_market, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder)convertView.getTag();
        }
        
        final CusMarketBean bean = list.get(position);
        holder.nameTv.setText(bean.name);
        // Both branches set the checkbox visibility, since a recycled row may have shown another
        // bean's state.
        if(bean.isSelectable)
        {
            holder.selectImg.setVisibility(View.VISIBLE);
            if(bean.isSelected)
            {
                holder.selectImg.setBackgroundResource(R.drawable.list_checkbox_a_small);
            }
            else
            {
                holder.selectImg.setBackgroundResource(R.drawable.list_checkbox_n_small);
            }
        }
        else
        {
            // INVISIBLE rather than GONE keeps the checkbox's space, so the names of all rows stay
            // aligned.
            holder.selectImg.setVisibility(View.INVISIBLE);
        }
        
        holder.itemLay.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                bean.isSelected = !bean.isSelected;
                notifyDataSetChanged();
            }
        });
        // Must follow setOnClickListener, which makes the view clickable; this turns rows of
        // unselectable beans back to not clickable, so taps on them do nothing.
        holder.itemLay.setClickable(bean.isSelectable);
        return convertView;
    }
    
    /**
     * Looks up the row's views once when the row is inflated; getView stores the holder as the tag
     * for reuse.
     */
    public static class Holder
    {
        public LinearLayout itemLay;
        public TextView nameTv;
        public ImageView selectImg;
        
        public Holder(View convertView)
        {
            itemLay = (LinearLayout)convertView.findViewById(R.id.itemLay);
            nameTv = (TextView)convertView.findViewById(R.id.nameTv);
            selectImg = (ImageView)convertView.findViewById(R.id.selected_img);
        }
    }
}
