/*
 * Shows a list of KnowWayBean options where tapping a row selects it and clears every other, so at
 * most one is selected. A selected row shows a tick image and, if its bean needs input, a text
 * field. Text typed there is written back to the bean by an EditTextWatcher attached once per
 * created row. The watcher finds the current bean through the holder's position, which every bind
 * updates. getSelected returns the chosen bean.
 */
package com.cyvonia.cam.android.register.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.register.bean.KnowWayBean;

import java.util.ArrayList;

public class KnowWayAdapter extends BaseAdapter {

    private ArrayList<KnowWayBean> list;
    private Context context;

    public KnowWayAdapter(Context context, ArrayList<KnowWayBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // With a null context no row is built and convertView is returned as passed, which may be
        // null.
        if (context != null) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_knowway, null);
                holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                holder.nameEdt = (EditText) convertView
                        .findViewById(R.id.nameEdt);
                holder.selectImg = (ImageView) convertView
                        .findViewById(R.id.selectImg);
                holder.imputLay = (LinearLayout) convertView
                        .findViewById(R.id.imputLay);
                holder.itemLayout = (RelativeLayout) convertView
                        .findViewById(R.id.itemLayout);
                // The watcher is added only when the row is created, so a recycled EditText never
                // gains a second watcher.
                holder.nameEdt.addTextChangedListener(new EditTextWatcher(holder));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final KnowWayBean bean = list.get(position);
            // Must be set before setText below, since the watcher fired by setText writes to
            // list.get(holder.position).
            holder.position = position;
            holder.nameTv.setText(bean.name);
            // Always reset the text so a recycled EditText never keeps another row's input; the
            // bean's original value is restored after the watcher fires.
            final String inputStr = bean.inputStr;
            holder.nameEdt.setText(inputStr);
            // Example: a bean whose inputStr is null shows an empty field, the watcher stores ""
            // in it, and this line puts null back.
            bean.inputStr = inputStr;
            if (bean.isSelect) {
                holder.selectImg.setImageResource(R.drawable.item_selected);
                // The input area appears only for a selected bean that needs input.
                if(bean.needInput){
                    holder.imputLay.setVisibility(View.VISIBLE);
                }else{
                    holder.imputLay.setVisibility(View.GONE);
                }
            }else {
                holder.selectImg.setImageResource(R.drawable.item_unselect);
                holder.imputLay.setVisibility(View.GONE);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The toggled value is taken before every bean is cleared, so tapping an
                    // unselected row selects only it and tapping the selected row leaves none
                    // selected.
                    boolean isSelect = !bean.isSelect;
                    int i = 0;
                    for (; i < list.size(); i++) {
                        list.get(i).isSelect = false;
                    }
                    bean.isSelect = isSelect;
                    // Redraws all rows so tick images and input areas match the new selection.
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    /**
     * Returns the first selected bean, or null when none is selected.
     */
    public KnowWayBean getSelected() {
        int i = 0;
        for (; i < list.size(); i++) {
            if (list.get(i).isSelect) {
                return list.get(i);
            }
        }
        return null;
    }

    private class ViewHolder { // 优化listview
        private RelativeLayout itemLayout;
        private TextView nameTv;
        private EditText nameEdt;
        private ImageView selectImg;
        private LinearLayout imputLay;
        /**
         * Position of the row this holder is currently bound to, read by its EditTextWatcher.
         */
        private int position;
    }

    private class EditTextWatcher implements TextWatcher {
        ViewHolder holder;
        
        public EditTextWatcher(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String string = s.toString();
            // TextUtils.isEmpty is true for null or zero length, so any empty input is stored as
            // "".
            if(TextUtils.isEmpty(string)){
                string = "";
            }
            list.get(holder.position).inputStr = string;
        }
    }
}
