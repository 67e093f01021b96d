/*
 * Backs a ranked list of departments for one of four work totals. The constructor loads the
 * tenant's departments from CAMApp and builds deptMap through Utils and CodeName, keyed by id with
 * a display string as value. getView inflates or reuses a row, then setView fills it from the
 * GHSum at that position: it looks up the name by the sum's id and picks the total's label and
 * formatter by curType. The row layout is shared with the staff list, so the avatar and department
 * views are hidden here.
 */
package com.cyvonia.cam.android.ghworkLog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.ghworkLog.bean.GHSum;
import com.cyvonia.cam.android.ghworkLog.utils.GHUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GHDeptListAdapter extends BaseAdapter{
    private Context mContext;
    private CAMApp app = CAMApp.getInstance();
    private LayoutProportion lp = app.getProportion();
   /**
    * Selects the total shown in each row: 1 to 4 each pick a label and unit in setView, and any
    * other value leaves the total text unset.
    */
   private int curType;
    private ArrayList<GHSum> mList;
    private ArrayList<Dept> deptList;
    private CodeName cn;
    private Utils utils;

    /**
     * Built once in the constructor from deptList; setView reads it with each sum's id to get the
     * text for the name field.
     */
    private HashMap<String, String> deptMap = null;
    
    public GHDeptListAdapter(Context mContext,ArrayList<GHSum> mList ,int curType){
        this.mContext = mContext;
        this.mList = mList;
        this.curType = curType;
        deptList = new ArrayList<Dept>();
        utils = new Utils();
        deptList.addAll(utils.getDeptList(app.getDeptMap(CAMApp.getInstance().getTenant(),false)));
        cn = new CodeName();
        deptMap = cn.getDeptName(deptList);
    }
    
    @Override
    public int getCount(){
        // A null or empty list gives zero rows, so the list never asks getView for a position.
        if(mList != null && mList.size() > 0){
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position){
        // Returns null for a null or empty list; otherwise an out-of-range position throws from
        // ArrayList.get.
        if(mList != null && mList.size() > 0){
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position){
        return position;
    } 

    @Override
    public View getView(int position,View contentView,ViewGroup parent){
        Holder holder;
        // Rows are recycled: a view is inflated and its Holder stored as the tag only once, and
        // later binds reuse that Holder.
        if(contentView == null){
            contentView = LayoutInflater.from(mContext).inflate(R.layout.gh_worklog_staff_item, null);
            holder = new Holder(contentView);
            contentView.setTag(holder);
        }else{
            holder = (Holder)contentView.getTag();
        }
        setView(holder,position);
        return contentView;
    }
    
    private void setView(Holder holder,int position){
        GHSum sum = mList.get(position);
        // Hidden on every bind as well as in Holder, so the shared layout never shows an avatar or
        // department line here.
        holder.head.setVisibility(View.GONE);
        holder.deptTv.setVisibility(View.GONE);
        // The rank is one-based: position 0 shows "1". Left-to-right evaluation adds 1 to the int
        // before the empty string is appended.
        holder.ranking.setText(position+1 + "");
        // A sum whose id has no entry gives null, which TextView shows as empty text.
        String name = deptMap.get(sum.getId());
        holder.staffName.setText(name);
        switch(curType){
            case 1:
                // Case 3 formats the value as money with formatMoney, and the other cases use
                // formatSum; in each case the value is first turned into a string by
                // concatenation.
                holder.phoneTv.setText("值机量："+GHUtils.formatSum(sum.getValue() + "")+"人");
                break;
            case 2:
                holder.phoneTv.setText("托运行李："+GHUtils.formatSum(sum.getValue() + "")+"件");
                break;
            case 3:
                holder.phoneTv.setText("逾重收费："+GHUtils.formatMoney(sum.getValue() + "")+"元");
                break;
            case 4:
                holder.phoneTv.setText("卡手提行李："+GHUtils.formatSum(sum.getValue() + "")+"件");
                break;
        }
    }
    
    
    private class Holder{
        private LinearLayout item;
        private CircleTextImageView head;
        private TextView ranking;
        private TextView deptTv;
        private TextView phoneTv;
        private TextView staffName;
        
        public Holder(View convertView){
            item = (LinearLayout)convertView.findViewById(R.id.gh_start_staff_item);
            head = (CircleTextImageView)convertView.findViewById(R.id.gh_start_staff_head);
            deptTv = (TextView)convertView.findViewById(R.id.gh_start_dept_name);
            ranking = (TextView)convertView.findViewById(R.id.gh_start_staff_ranking);
            phoneTv = (TextView)convertView.findViewById(R.id.gh_start_staff_phone);
            staffName = (TextView)convertView.findViewById(R.id.gh_start_staff_name);
            head.setVisibility(View.GONE);
            deptTv.setVisibility(View.GONE);
            // Sizes come from the app-wide LayoutProportion, fixing the avatar square and the row
            // height for every inflated row.
            head.getLayoutParams().height = lp.face;
            head.getLayoutParams().width = lp.face;
            item.getLayoutParams().height = lp.itemH;
        }
    }

	
}
