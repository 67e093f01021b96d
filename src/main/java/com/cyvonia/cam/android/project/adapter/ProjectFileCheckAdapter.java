/*
 * Shows a list of ProjectFillCheckBean entries, each row giving a project title, a formatted date
 * and an approval state label. getView inflates or recycles a row with Holder caching its views,
 * and setView fills it from the bean at that position. updateList swaps in a whole new list, while
 * addWork inserts a single bean by date so that later dates stay toward the top.
 */
package com.cyvonia.cam.android.project.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.project.db.ProjectDBHelper;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.Date;

public class ProjectFileCheckAdapter extends BaseAdapter {

    private ArrayList<ProjectFillCheckBean> list;
    private Context mContext;
    private CAMApp app;
    private LayoutProportion proportion;
    private ProjectDBHelper dbHelper;
    private BasePageListFragment.OnEmptyList onEmptyListListener;
    private Handler baffleHandler;
    private int type;

    /**
     * Context, list, listener, handler and type come from the caller; the application, layout
     * proportion and tenant-specific project database helper are taken from the CAMApp singleton
     * during construction.
     */
    public ProjectFileCheckAdapter(Context context, ArrayList<ProjectFillCheckBean> tmepLists, BasePageListFragment.OnEmptyList onEmptyListListener, Handler baffleHandler, int type){
        mContext = context;
        list = tmepLists;
        app = CAMApp.getInstance();
        proportion = app.getProportion();
        dbHelper = app.getProjectDbHelper(app.getTenant());
        this.onEmptyListListener = onEmptyListListener;
        this.baffleHandler = baffleHandler;
        this.type = type;
    }
    @Override
    public int getCount() {
        if(list != null){
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(list != null){
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.project_fill_check_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        setView(holder, position);
        return convertView;
    }

    private void setView(Holder holder,int position){
        final ProjectFillCheckBean bean = list.get(position);
        //-------项目名字----------------------------------------------------------
        boolean hasCode = !StringUtil.isEmpty(bean.projectCode);
        // 是否是保密项目
        if (bean.isConfidential) {
            String temp = "暂未设置项目编号";
            if (hasCode) {
                temp = bean.projectCode;
            }
            holder.projectTv.setText(temp);
        }else if(hasCode){
            String projectName = bean.getProjectName()+"　"+bean.projectCode;
            int start = bean.getProjectName().length() + 1;
            SpannableString htmlString = new SpannableString(projectName);
            htmlString.setSpan(new ForegroundColorSpan(0xff999999), start, projectName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.projectTv.setText(htmlString);
        }else{
            holder.projectTv.setText(bean.getProjectName());
        }
        //-------日期----------------------------------------------------------
        String temp = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(bean.getDate()));
        holder.dateTv.setText(temp);

        // 0 is pending approval, 1 agreed and 2 rejected; any other value keeps whatever text the
        // recycled row last showed.
        switch (bean.getState()){
            case 0:
                holder.stateTv.setText("未审批");
                break;
            case 1:
                holder.stateTv.setText("已同意");
                break;
            case 2:
                holder.stateTv.setText("已驳回");
                break;
        }
    }

    public class Holder {

        TextView projectTv;//项目名字
        TextView dateTv;//日期
        TextView stateTv;//状态
        ImageView selectImg;
        LinearLayout rigthLay;

        /**
         * Looks up the row's views once and hides the selection image, which nothing here makes
         * visible again.
         */
        public Holder(View v){
            rigthLay = (LinearLayout) v.findViewById(R.id.item_rigth_lay);
            projectTv = (TextView) v.findViewById(R.id.project_name);
            stateTv = (TextView) v.findViewById(R.id.state_audited);
            dateTv = (TextView) v.findViewById(R.id.date_tv);
            selectImg = (ImageView) v.findViewById(R.id.select_img);
            selectImg.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps in the new list reference and redraws.
     */
    public void updateList(ArrayList<ProjectFillCheckBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Inserts the bean before the first entry whose date is not later than its own, comparing the
     * formatted dates as numbers after removing hyphens, so newer dates stay nearer the top. If
     * every entry is later, the bean is appended only while the list holds fewer than 20 entries;
     * otherwise it is not added. Example: entries with date numbers 5 and 3 and a new bean of 4:
     * index 0 fails and is not the last, index 1 matches, so the bean lands at index 1.
     */
    public void addWork(ProjectFillCheckBean checkBean){
        if(list.size() > 0){
            String date = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(checkBean.getDate()));
            for(int i=0; i<list.size(); i++){
                ProjectFillCheckBean bean = list.get(i);
                String beanDate = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(bean.getDate()));
                // Equal dates also match, so a new bean goes ahead of existing entries for the
                // same day.
                if(Long.parseLong(date.replace("-","")) >= Long.parseLong(beanDate.replace("-",""))){
                    list.add(i,checkBean);
                    notifyDataSetChanged();
                    break;
                }else if(i==list.size()-1 && list.size()<20){
                    list.add(checkBean);
                    notifyDataSetChanged();
                    break;
                }
            }
        }else{
            // An empty list has nothing to compare against, so the bean is appended directly.
            list.add(checkBean);
            notifyDataSetChanged();
        }
    }

    public void updateWork(ProjectFillCheckBean checkBean){
        for(int i=0; i<list.size(); i++){
            ProjectFillCheckBean bean = list.get(i);
        }
        notifyDataSetChanged();
    }
}
