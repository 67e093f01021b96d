/*
 * Shows one level of a tree of base-data entries as list rows and turns taps into navigation or
 * selection for the hosting CustomFormBaseDataActivty. Entries with children show an arrow, and a
 * row tap asks the activity to open the next level. Leaf entries either end the activity with the
 * tapped entry as its result, or toggle a checkbox and report the change through the activity's
 * addData and removeData. selectType picks the mode, and the activity's maxCount and selectData
 * bound multi-selection. Rows are recycled through a Holder kept as the view tag, and the click
 * listeners write straight into the shared beans.
 */
package com.cyvonia.cam.android.customform.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.activity.CustomFormBaseDataActivty;
import com.cyvonia.cam.android.customform.bean.BaseDataBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.util.ArrayList;

public class BaseDataListAdapter extends BaseAdapter {
    
    private Context mContext;
    private ArrayList<BaseDataBean> dataList = new ArrayList<BaseDataBean>();
    /**
     * Set only when the context is a CustomFormBaseDataActivty; the click handlers read itemId,
     * maxCount and selectData from it, so the adapter expects to run inside that activity.
     */
    private CustomFormBaseDataActivty mActivity;
    /**
     * 0 hides the checkbox on every row and 1 makes leaf row taps toggle selection; any other
     * value shows the checkbox, but a row tap on a leaf still returns a single choice.
     */
    private int selectType = 0;
    private CAMApp app;
    private LayoutProportion lp;
    private ImageWorker mImageWorker;
    
    public BaseDataListAdapter(Context mContext,
            ArrayList<BaseDataBean> dataList,XListView lv,int selectType) {
        super();
        this.mContext = mContext;
        if(mContext instanceof CustomFormBaseDataActivty){
            mActivity = (CustomFormBaseDataActivty) mContext;
        }
        this.dataList = dataList;
        this.selectType = selectType;
        app = CAMApp.getInstance();
        lp = app.getProportion();
        // Takes the app-wide image worker and calls restore on it when one exists, or else creates
        // one from the context; either way it is switched to thumbnails with a placeholder image.
        mImageWorker = CAMApp.getInstance().getImageWorkerObj();
        if (mImageWorker != null)
        {
            mImageWorker.restore();
        }
        if (mImageWorker == null)
        {
            mImageWorker = ImageWorker.getInstance(mContext);
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.empty_photo);
    }
    
    /**
     * Keeps the caller's list by reference instead of copying it, so later changes the caller
     * makes to that list show on the next redraw.
     */
    public void updateList(ArrayList<BaseDataBean> dataList){
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an entry across updateList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Each new row is inflated once and its child views are cached in a Holder stored as the
        // tag; recycled rows reuse that Holder and are fully rebound by setView.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_select_basedata,
                    null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }
        
        setView(position,holder);
        return convertView;
    }
    
    private void setView(int position,Holder holder){
        BaseDataBean bean = dataList.get(position);
        if(bean.haschild){
            holder.arrowImg.setVisibility(View.VISIBLE);
        }else{
            holder.arrowImg.setVisibility(View.GONE);
        }
        if(selectType == 0){
            //查看
            holder.selectImg.setVisibility(View.GONE);
        }else{
            // Non-choosable entries still show an icon, the delete-voice drawable, in place of a
            // checkbox; neither listener selects them.
            if(bean.choosable){
                if(bean.isSelected){
                    holder.selectImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_checkbox_a));
                }else{
                    holder.selectImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_checkbox_n));
                }
            }else{
                holder.selectImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.del_voice_icon));
            }
        }
        // New listeners are attached on every bind so that they capture this position's bean, not
        // the one a recycled row showed before.
        holder.item.setOnClickListener(new ItemOnclick(holder,bean));
        holder.selectImg.setOnClickListener(new IconOnclick(holder,bean));
        
        holder.titleTv.setText(bean.name);
        // The code text is cleared as well as hidden, so a recycled row never keeps a previous
        // entry's code.
        if(bean.showCode){
            holder.subTv.setVisibility(View.VISIBLE);
            holder.subTv.setText(bean.code);
        }else{
            holder.subTv.setVisibility(View.GONE);
            holder.subTv.setText("");
        }
    }
    
    /**
     * Handles taps on the whole row. Entries with children go one level down in every mode; for
     * leaves the outcome depends on selectType and choosable.
     */
    class ItemOnclick implements View.OnClickListener{
        Holder holder;
        BaseDataBean bean;
        
        public ItemOnclick(Holder holder,BaseDataBean bean) {
            super();
            this.holder = holder;
            this.bean = bean;
        }
        
        @Override
        public void onClick(View view) {
            if(bean.haschild){
                CustomFormBaseDataActivty activity = (CustomFormBaseDataActivty) mContext;
                activity.goNextLevel(bean);
            }else{
                // Single-choice path: the chosen bean and the activity's itemId go back to the
                // caller as RESULT_OK data, and the activity then finishes with a slide-out
                // animation.
                if(selectType != 1){
                    if(bean.choosable){
                        Intent intent = new Intent();
                        intent.putExtra("basedata", bean);
                        intent.putExtra("itemid", mActivity.itemId);
                        if(mContext instanceof CustomFormBaseDataActivty){
                            ((CustomFormBaseDataActivty)mContext).setResult(Activity.RESULT_OK, intent);
                            ((CustomFormBaseDataActivty)mContext).finish();
                            ((CustomFormBaseDataActivty)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                    }
                }else{
                    if(bean.choosable){
                        if(!bean.isSelected){
                            // A positive maxCount is a cap, and zero or less means no limit. With
                            // maxCount 3 and three entries already in selectData, a fourth tap
                            // shows the limit toast and leaves the entry unselected.
                            if(mActivity.maxCount > 0 && mActivity.maxCount <= mActivity.selectData.size()){
                                T.show(mActivity, "最多只能选择"+mActivity.maxCount+"个");
                            }else{
                                holder.selectImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_checkbox_a));
                                bean.isSelected = true;
                                // notifyDataSetChanged redraws every visible row, and setView then
                                // draws the same checkbox state from isSelected.
                                notifyDataSetChanged();
                                CustomFormBaseDataActivty activity = (CustomFormBaseDataActivty) mContext;
                                activity.addData(bean);
                            }
                        }else{
                            // Deselecting is never limited by maxCount.
                            holder.selectImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_checkbox_n));
                            bean.isSelected = false;
                            notifyDataSetChanged();
                            CustomFormBaseDataActivty activity = (CustomFormBaseDataActivty) mContext;
                            activity.removeData(bean);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Handles taps on the checkbox icon alone. Wherever the icon is visible, it toggles like a
     * multi-select row tap, even when selectType is not 1, and it never navigates or returns a
     * result.
     */
    class IconOnclick implements View.OnClickListener{
        Holder holder;
        BaseDataBean bean;
        
        public IconOnclick(Holder holder,BaseDataBean bean) {
            super();
            this.holder = holder;
            this.bean = bean;
        }
        
        @Override
        public void onClick(View view) {
            if(bean.choosable){
                if(!bean.isSelected){
                    if(mActivity.maxCount > 0 && mActivity.maxCount <= mActivity.selectData.size()){
                        T.show(mActivity, "最多只能选择"+mActivity.maxCount+"个");
                    }else{
                        holder.selectImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_checkbox_a));
                        bean.isSelected = true;
                        notifyDataSetChanged();
                        CustomFormBaseDataActivty activity = (CustomFormBaseDataActivty) mContext;
                        activity.addData(bean);
                    }
                }else{
                    holder.selectImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_checkbox_n));
                    bean.isSelected = false;
                    notifyDataSetChanged();
                    CustomFormBaseDataActivty activity = (CustomFormBaseDataActivty) mContext;
                    activity.removeData(bean);
                }
            }
        }
    }
    
    /**
     * Looks up the row's child views once and sizes them from the app's layout proportions. With
     * itemH 100, the body is at least 50 tall and the checkbox is 30 by 30; the arrow is 0.8 of
     * item_enter on each side.
     */
    private class Holder {
        RelativeLayout item;
        LinearLayout body;
        ImageView selectImg;
        ImageView arrowImg;
        TextView titleTv;
        TextView subTv;
        
        public Holder(View v) {
            item = (RelativeLayout) v.findViewById(R.id.database_item);
            body = (LinearLayout) v.findViewById(R.id.basedata_item_body);
            selectImg = (ImageView) v.findViewById(R.id.basedata_img_select);
            arrowImg = (ImageView) v.findViewById(R.id.basedata_img_right);
            titleTv = (TextView) v.findViewById(R.id.basedata_item_title_tv);
            subTv = (TextView) v.findViewById(R.id.basedata_item_sub_tv);
            body.setMinimumHeight((int) (lp.itemH * 0.5));
            selectImg.getLayoutParams().height = (int) (lp.itemH * 0.30);
            selectImg.getLayoutParams().width = (int) (lp.itemH * 0.30);
            arrowImg.getLayoutParams().height = (int) (lp.item_enter * 0.8);
            arrowImg.getLayoutParams().width = (int) (lp.item_enter * 0.8);
        }
    }
}
