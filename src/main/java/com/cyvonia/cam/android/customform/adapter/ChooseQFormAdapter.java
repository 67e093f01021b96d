/*
 * Lists quoted forms, lets the user tick them, and draws each form's attributes as extra rows
 * styled through a per-item style map. Ticks go both to the bean's isSelected flag and to
 * selectMap, keyed by bean id; selectMap is the caller's own map, so the caller sees the selection
 * directly. The public isAtBill and enable flags pick the mode. With enable true, isAtBill shows a
 * delete icon that removes the row, and otherwise the checkbox is shown. In every mode a tap on
 * the row body toggles the tick, and after each toggle a ChooseQuotedFormActivity host is told to
 * refresh its bottom text.
 */
package com.cyvonia.cam.android.customform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.customform.activity.ChooseQuotedFormActivity;
import com.cyvonia.cam.android.customform.bean.Attribute;
import com.cyvonia.cam.android.customform.bean.CustfPluginListItem;
import com.cyvonia.cam.android.customform.bean.QuotedFormBean;
import com.cyvonia.cam.android.customform.view.listview.ListItemLocationView;
import com.cyvonia.cam.android.customform.view.listview.ListItemTextView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ChooseQFormAdapter extends BaseAdapter {
    
    private Context mContext;
    private ArrayList<QuotedFormBean> mList = new ArrayList<QuotedFormBean>();
    /**
     * Insertion-ordered, so entries come out in the order they were ticked; a form that is
     * unticked and then ticked again moves to the end.
     */
    private LinkedHashMap<String, QuotedFormBean> selectMap = new LinkedHashMap<String, QuotedFormBean>();
    private Handler handler;
    /**
     * Both flags are read on every bind, so a change takes effect on the next
     * notifyDataSetChanged; the Holder background, however, depends on isAtBill only when the row
     * is first inflated.
     */
    public boolean isAtBill = false;
    public boolean enable = false;
    private LayoutProportion lp;
    /**
     * Keyed by attribute itemid; decides which attributes get a view and what type of view.
     */
    private HashMap<String, CustfPluginListItem> styles;
    
    public ChooseQFormAdapter(Context mContext,
            ArrayList<QuotedFormBean> mList, LinkedHashMap<String, QuotedFormBean> selectMap, Handler handler,
            HashMap<String, CustfPluginListItem> styles) {
        super();
        this.mContext = mContext;
        this.mList = mList;
        this.selectMap = selectMap;
        this.handler = handler;
        this.styles = styles;
        lp = CAMApp.getInstance().getProportion();
    }
    
    @Override
    public int getCount() {
        return mList.size();
    }
    
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }
    
    /**
     * Like the constructor, this keeps the caller's list by reference, so DelClick removals change
     * that list too.
     */
    public void setList(ArrayList<QuotedFormBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chooseqform_item,
                    null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }
        
        setView(position, holder);
        return convertView;
    }
    
    /**
     * 填充选中状态及属性内容
     */
    private void setView(int position, Holder holder) {
        QuotedFormBean bean = mList.get(position);
        // 判断是否是单据和能否编辑
        if (isAtBill && enable) {
            holder.delImg.setVisibility(View.VISIBLE);
            // The listener captures the position of this bind; each deletion triggers a rebind,
            // which hands the rows fresh positions.
            holder.delImg.setOnClickListener(new DelClick(bean, position));
        }
        else {
            holder.delImg.setVisibility(View.GONE);
        }
        if (!isAtBill && enable) {
            holder.selectImg.setVisibility(View.VISIBLE);
        }
        else {
            holder.selectImg.setVisibility(View.GONE);
        }
        // The body listener is attached even when the checkbox is hidden, so in bill mode or with
        // enable false a body tap still toggles selection and updates selectMap.
        holder.selectImg.setOnClickListener(new SelectOnclick(holder, bean));
        holder.body.setOnClickListener(new SelectOnclick(holder, bean));
        
        if (bean.isSelected) {
            holder.selectImg.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.list_checkbox_a));
        }
        else {
            holder.selectImg.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.list_checkbox_n));
        }
        
        addView(holder, bean.attributes);
    }
    
    /**
     * Attribute views are rebuilt on each bind; views from the previous bind are removed first.
     * Only item types 1 (text) and 9 (location) produce views. An attribute whose
     * itemid has no entry in styles (no style shown for it) gets no view.
     */
    private void addView(Holder holder, ArrayList<Attribute> list) {
        // Rows are recycled, so the views added for the previous form must come out of the body
        // before this form's views are added; holder.map records exactly those views.
        if (holder.map != null) {
            for (RelativeLayout oldView : holder.map.values()) {
                holder.body.removeView(oldView);
            }
        }
        holder.map = new HashMap<String, RelativeLayout>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Attribute attribute = list.get(i);
                if (styles.get(attribute.itemid) == null) {
                    continue;
                }
                // 1: 文本, 9: 位置
                switch (styles.get(attribute.itemid).itemType) {
                    case 1:
                        ListItemTextView textView = new ListItemTextView(
                                mContext, styles.get(attribute.itemid));
                        // The value is "name:" when showname is set, followed by the row text when
                        // showvalue is set and rowData exists. With both flags set, name "Qty" and
                        // text "5" give "Qty:5"; with neither flag it is empty.
                        String value = "";
                        if (styles.get(attribute.itemid).showname) {
                            value = attribute.name + ":";
                        }
                        if (styles.get(attribute.itemid).showvalue
                                && attribute.rowData != null) {
                            value = value + attribute.rowData.text;
                        }
                        // Only the attribute at index 0 of the list passes true, so if that
                        // attribute has no style, no view receives true.
                        if (i == 0) {
                            textView.setText(value, true);
                        }
                        else {
                            textView.setText(value, false);
                        }
                        // 表单编辑页面修改和单据界面背景颜色区分
                        if (isAtBill) {
                            textView.setBackgroundColor(Color.parseColor("#F4F4F4"));
                        }
                        holder.body.addView(textView);
                        // Keyed by attribute name and used only to remove these views on the next
                        // bind.
                        holder.map.put(attribute.name, textView);
                        break;
                    case 9:
                        ListItemLocationView locationView = new ListItemLocationView(
                                mContext, styles.get(attribute.itemid));
                        String address = "";
                        if (styles.get(attribute.itemid).showname) {
                            address = attribute.name + ":";
                        }
                        // A null rowData or location leaves only the name part in the address.
                        if (styles.get(attribute.itemid).showvalue &&
                                attribute.rowData != null &&
                                attribute.rowData.location != null) {
                            address = address + attribute.rowData.location.address;
                        }
                        // 表单编辑页面修改和单据界面背景颜色区分
                        if (isAtBill) {
                            locationView.setBackgroundColor(Color.parseColor("#F4F4F4"));
                        }
                        locationView.setAddress(address);
                        holder.body.addView(locationView);
                        holder.map.put(attribute.name, locationView);
                        break;
                }
            }
        }
    }
    
    class Holder {
        RelativeLayout item;
        LinearLayout body;
        ImageView selectImg;
        ImageView delImg;
        HashMap<String, RelativeLayout> map;
        
        public Holder(View v) {
            item = (RelativeLayout) v.findViewById(R.id.qform_item);
            body = (LinearLayout) v.findViewById(R.id.qform_item_body);
            selectImg = (ImageView) v.findViewById(R.id.qform_img_select);
            delImg = (ImageView) v.findViewById(R.id.qform_img_right);
            // Sizes scale with itemH: with itemH 100 the body is at least 50 tall and both icons
            // are 35 by 35.
            body.setMinimumHeight((int) (lp.itemH * 0.5));
            selectImg.getLayoutParams().height = (int) (lp.itemH * 0.35);
            selectImg.getLayoutParams().width = (int) (lp.itemH * 0.35);
            delImg.getLayoutParams().height = (int) (lp.itemH * 0.35);
            delImg.getLayoutParams().width = (int) (lp.itemH * 0.35);
            // Applied once, when the row is inflated; rebinding does not reset this background.
            if (isAtBill) {
                item.setBackgroundColor(Color.parseColor("#F4F4F4"));
            }
        }
    }
    
    /**
     * Shared by the checkbox and the row body, so both toggle the same bean.
     */
    class SelectOnclick implements View.OnClickListener
    {
        Holder holder;
        QuotedFormBean bean;
        
        public SelectOnclick(Holder holder, QuotedFormBean bean) {
            super();
            this.holder = holder;
            this.bean = bean;
        }
        
        @Override
        public void onClick(View view) {
            if (!bean.isSelected) {
                holder.selectImg.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.list_checkbox_a));
                bean.isSelected = true;
                // notifyDataSetChanged makes setView redraw the checkbox from isSelected, which
                // matches the drawable just set.
                notifyDataSetChanged();
                // put overwrites any entry with the same id, so a form is held once in the map.
                selectMap.put(bean.id, bean);
            }
            else {
                holder.selectImg.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.list_checkbox_n));
                bean.isSelected = false;
                notifyDataSetChanged();
                selectMap.remove(bean.id);
            }
            // Only a ChooseQuotedFormActivity host is told to refresh its bottom text; other hosts
            // get no callback.
            if (mContext instanceof ChooseQuotedFormActivity) {
                ((ChooseQuotedFormActivity) mContext).setBottomTv();
            }
        }
    }
    
    class DelClick implements View.OnClickListener
    {
        QuotedFormBean bean;
        int position;
        
        public DelClick(QuotedFormBean bean, int position) {
            super();
            this.bean = bean;
            this.position = position;
        }
        
        @Override
        public void onClick(View view) {
            // Removes the entry at the bound position from the list the caller also holds;
            // selectMap is left unchanged.
            mList.remove(position);
            notifyDataSetChanged();
        }
    }
}
