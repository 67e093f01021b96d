/*
 * Backs a ListView of entrust records, binding each record's staff name, state label, remark,
 * joined flow names and time period into a recycled row layout. Rows reuse a Holder kept in the
 * view tag. A scroll listener shares the ImageWorker with the adapter: it locks image loading
 * while the list moves and, once it stops, limits loading to the visible positions and unlocks.
 * setList swaps the backing list without refreshing the view.
 */
package com.cyvonia.cam.android.flowcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.flowcenter.bean.Entrust;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.supervise.bean.FlowFunctionBean;

import java.util.ArrayList;
import java.util.Date;

public class EntrustListAdapter extends BaseAdapter {
    
    /**
     * Locks image loading during touch scrolling and flinging, then on idle calls loadImage so
     * that only the rows left on screen fetch their images.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 滚动暂停时预加载可视范围数据图片
                loadImage();
                break;
            // 正在滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mImageWorker.lock();
                break;
            // 快速滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mImageWorker.lock();
                break;
            default:
                break;
            }
        }
        
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            
        }
        
        // Reads the visible range from mListView. This is only reached through this listener,
        // which the constructor registers only when a list view is given, so mListView is non-null
        // here.
        public void loadImage() {
            int start = mListView.getFirstVisiblePosition();
            int end = mListView.getLastVisiblePosition();
            // The last visible position can reach past the data, for example 10 when getCount() is
            // 10, so end is clamped to 9, the last valid index.
            if (end >= getCount()) {
                end = getCount() - 1;
            }
            
            mImageWorker.setLoadLimit(start, end);
            mImageWorker.unlock();
        }
    };
    private ListView mListView;
    
    private Context mContext;
    private ArrayList<Entrust> mList;
    private LayoutProportion lp;
    private ImageWorker mImageWorker;
    
    /**
     * Prefers the application-wide ImageWorker and falls back to ImageWorker.getInstance when the
     * app holds none. It then resets the worker and sets thumbnail mode and the placeholder image
     * before any row asks for a picture.
     */
    public EntrustListAdapter(Context context, ArrayList<Entrust> list,
            ListView listView) {
        mContext = context;
        mList = list;
        lp = CAMApp.getInstance().getProportion();
        mListView = listView;
        mImageWorker = CAMApp.getInstance().getImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        }
        mImageWorker.restore();
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.empty_photo);
        if (listView != null) {
            listView.setOnScrollListener(onScrollListener);
        }
    }
    
    @Override
    public int getCount() {
        // A null or empty list both give 0, so the list view shows no rows.
        if (mList != null && mList.size() > 0) {
            return mList.size();
        }
        return 0;
    }
    
    @Override
    public Object getItem(int position) {
        if (mList != null && mList.size() > 0) {
            return mList.get(position);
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
        // Inflates a new row and its Holder only when there is no recycled view; otherwise the
        // Holder stored in the tag is reused and its views are rebound.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.entrust_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }
        setView(position, holder);
        return convertView;
    }
    
    private void setView(int position, Holder holder) {
        // Every field of the reused Holder is set or cleared here, because a recycled row still
        // carries the last record it showed.
        Entrust bean = mList.get(position);
        holder.titleTv.setText("委托" + bean.staffname);
        // Maps state 0, 1 and 2 to fixed labels; any other value leaves the label unchanged.
        switch (bean.state) {
        case 0:
            holder.stateTv.setText("未开始");
            break;
        case 1:
            holder.stateTv.setText("委托中");
            break;
        case 2:
            holder.stateTv.setText("已结束");
            break;
        default:
            break;
        }
        // The remark view is shown only for a non-empty remark and is set to GONE otherwise, so
        // the row takes no space for it.
        if (!StringUtil.isEmpty(bean.remark)) {
            holder.remark.setVisibility(View.VISIBLE);
            holder.remark.setText(bean.remark);
        }
        else {
            holder.remark.setVisibility(View.GONE);
        }
        // Calls getFlowStr only when flows holds at least one entry, because that method reads
        // bean.flows without a null check.
        if (bean.flows != null && bean.flows.size() > 0) {
            holder.flowTv.setText(getFlowStr(bean));
        }
        else {
            holder.flowTv.setText("");
        }
        // new Date treats starttime and endtime as milliseconds since the epoch, and
        // Helper.getPeriodString formats the pair.
        holder.timeTv.setText(Helper.getPeriodString(new Date(bean.starttime),
                new Date(bean.endtime)));
        holder.body.setOnClickListener(new ItemOnclick(bean));
    }
    
    /**
     * Joins each flow's text with "、" and leaves no separator after the last one, so the texts A,
     * B and C give "A、B、C". bean.flows must be non-null.
     */
    public String getFlowStr(Entrust bean) {
        String str = "";
        for (int i = 0; i < bean.flows.size(); i++) {
            FlowFunctionBean subBean = bean.flows.get(i);
            if (i < bean.flows.size() - 1) {
                str = str + subBean.text + "、";
            }
            else {
                str = str + subBean.text;
            }
        }
        return str;
    }
    
    /**
     * Only replaces the reference; rows change after notifyDataSetChanged is called.
     */
    public void setList(ArrayList<Entrust> list) {
        mList = list;
    }
    
    private class ItemOnclick implements View.OnClickListener {
        
        Entrust bean;
        
        public ItemOnclick(Entrust bean) {
            this.bean = bean;
        }
        
        @Override
        public void onClick(View v) {
            
        }
    }
    
    /**
     * Caches the row's child views, looked up once per inflated row.
     */
    private class Holder {
        LinearLayout body;
        TextView titleTv;
        TextView stateTv;
        TextView flowTv, remark;
        TextView timeTv;
        
        public Holder(View convertView) {
            body = (LinearLayout) convertView
                    .findViewById(R.id.entrust_list_item_body);
            titleTv = (TextView) convertView
                    .findViewById(R.id.entrust_list_item_title_tv);
            stateTv = (TextView) convertView
                    .findViewById(R.id.entrust_list_item_state_tv);
            flowTv = (TextView) convertView
                    .findViewById(R.id.entrust_list_item_flow_tv);
            remark = (TextView) convertView
                    .findViewById(R.id.entrust_list_item_remark_tv);
            timeTv = (TextView) convertView
                    .findViewById(R.id.entrust_list_item_time_tv);
        }
    }
}
