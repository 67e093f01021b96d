/*
 * Turns a list of CustfListData records into ListView rows whose layout comes from the item
 * formats that DefinitionFileHelper returns for one definition name. Each recycled row builds its
 * child views once in Holder, one per format, keyed by itemId. Each bind hides those children and
 * passes the record's formDatas entries to the matching child. Tapping a row body opens
 * CustomFormDetailActivity for a result. A scroll listener on the ListView locks the shared
 * ImageWorker while the list moves, and when the list goes idle it limits loading to the visible
 * positions and unlocks it.
 */
package com.cyvonia.cam.android.customform.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormListActivity;
import com.cyvonia.cam.android.customform.bean.CustfListData;
import com.cyvonia.cam.android.customform.bean.CustfListFormData;
import com.cyvonia.cam.android.customform.bean.CustfPluginListItem;
import com.cyvonia.cam.android.customform.file.DefinitionFileHelper;
import com.cyvonia.cam.android.customform.view.listview.ListItemLocationView;
import com.cyvonia.cam.android.customform.view.listview.ListItemPicView;
import com.cyvonia.cam.android.customform.view.listview.ListItemTextView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FormDataListAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * The constructor's context cast to the list activity; it starts the detail screen for a
     * result.
     */
    private CustomFormListActivity mActivity;
    private ArrayList<CustfListData> mList;
    private LayoutProportion lp;
    /**
     * The item formats shared by every row; Holder builds one child view per entry.
     */
    private ArrayList<CustfPluginListItem> styles;
    /**
     * The app-wide image worker that picture children load through; the scroll listener locks and
     * unlocks it.
     */
    private ImageWorker mImageWorker;
    private ListView mListView;

    public FormDataListAdapter(Context context,ArrayList<CustfListData> list,ListView listView,String defName){
        
        this.mContext = context;
        // The context must be a CustomFormListActivity, or this cast throws ClassCastException.
        mActivity = (CustomFormListActivity)mContext;
        this.mList = list;
        mListView = listView;
        
        // The formats are read once here, so every row has the same set of child views.
        styles = DefinitionFileHelper.getCPLList(context, defName);
        
        lp = CAMApp.getInstance().getProportion();
        
        mImageWorker = CAMApp.getInstance().getImageWorkerObj();
        mImageWorker.restore();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(mContext);
        }
        // Rows show thumbnails, with the empty_photo drawable as the placeholder while a picture
        // loads.
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.empty_photo);
        // The listener is attached only when a ListView is given; loadImage reads visible
        // positions from mListView.
        if (listView != null) {
            listView.setOnScrollListener(onScrollListener);
        }
    }
    
    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        if(mList != null && mList.size()>0){
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // For a null or empty list this returns null; otherwise the position must be a valid
        // index.
        if(mList != null && mList.size()>0){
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
        // Children are built only when a row is inflated, in the Holder constructor, and are
        // reused through the view tag; setView rebinds data on every call.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.form_data_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }
        setView(position,holder);
        return convertView;
    }

    private class Holder {
        /**
         * Maps itemId to the child view built for that format, so setValue can find the view for
         * each form datum.
         */
        HashMap<String, RelativeLayout> map = new HashMap<String, RelativeLayout>();
        
        LinearLayout body;

        LinearLayout btnLay;

        Button agresBtn;

        Button rejectBtn;

        Button repealBtn;
        
        public Holder(View parent) {
            this.body = (LinearLayout) parent
                    .findViewById(R.id.form_list_item_body);

            this.btnLay = (LinearLayout) parent
                    .findViewById(R.id.form_list_item_btns);
            agresBtn = (Button) parent
                    .findViewById(R.id.form_list_item_btn_agree);
            rejectBtn = (Button) parent
                    .findViewById(R.id.form_list_item_btn_reject);
            repealBtn = (Button) parent
                    .findViewById(R.id.form_list_item_btn_repeal);
            // With no formats, the map stays empty and setValue has no child to fill.
            if (styles != null && styles.size() > 0) {
                // Clears whatever the inflated body already held so that only format-built
                // children remain.
                body.removeAllViews();
                // Only the first text item gets setStyle(true). For example, with item types [1,
                // 0, 0], the text view at index 1 is styled first and the one at index 2 is not.
                boolean frist = true;
                for (int i = 0; i < styles.size(); i++) {
                    CustfPluginListItem itemFormat = styles.get(i);
                    // Type 0 builds a text view, 1 a picture view backed by the shared image
                    // worker, and 2 a location view; any other type adds nothing.
                    switch (itemFormat.itemType) {
                    case 0:
                        ListItemTextView listItemTxt = new ListItemTextView(
                                mContext, itemFormat);
                        if (frist) {
                            listItemTxt.setStyle(frist);
                            frist = false;
                        } else {
                            listItemTxt.setStyle(false);
                        }

                        body.addView(listItemTxt);
                        // If two formats share an itemId, both views are added but the later put
                        // replaces the earlier one, so only the last receives data.
                        map.put(itemFormat.itemId, listItemTxt);
                        break;
                    case 1:
                        ListItemPicView listItemPic = new ListItemPicView(
                                mContext, itemFormat, mImageWorker);
                        body.addView(listItemPic);
                        map.put(itemFormat.itemId, listItemPic);
                        break;
                    case 2:
                        ListItemLocationView listItemLocation = new ListItemLocationView(
                                mContext, itemFormat);
                        body.addView(listItemLocation);
                        map.put(itemFormat.itemId, listItemLocation);
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        
        
    }
    
    private void setView(int position, Holder holder){
        CustfListData listDtata = mList.get(position);
        // 设置具体正文内容
        setValue(listDtata, holder);
        // A new listener is set on each bind so that a tap carries the record now shown in this
        // recycled row.
        holder.body.setOnClickListener(new ItemOnclick(listDtata));
    }
    
    private void setValue(CustfListData listData, Holder holder) {
        // Every child starts GONE on each bind. This method never sets visibility again, so
        // whether a child shows rests on its setData.
        hideView(holder);
        if (listData.formDatas != null && listData.formDatas.size() > 0) {
            Iterator<Map.Entry<String, CustfListFormData>> iterator = listData.formDatas
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, CustfListFormData> entry = iterator.next();
                CustfListFormData item = entry.getValue();
                try {
                    // dataType picks the class the map entry is cast to. If the entry was built
                    // for another type, the ClassCastException is swallowed by the catch below and
                    // that datum is skipped.
                    switch (item.dataType) {
                    case 0:
                        ListItemTextView listItemTxt = (ListItemTextView) holder.map
                                .get(item.itemId);
                        // Null when no format declared this itemId, so data for an undeclared item
                        // is ignored.
                        if (listItemTxt != null) {
                            listItemTxt.setData(item);
                        }
                        break;
                    case 1:
                        ListItemPicView listItemPic = (ListItemPicView) holder.map
                                .get(item.itemId);
                        if (listItemPic != null) {
                            listItemPic.setData(item);
                        }
                        break;
                    case 2:
                        ListItemLocationView listItemLocation = (ListItemLocationView) holder.map
                                .get(item.itemId);
                        if (listItemLocation != null) {
                            listItemLocation.setData(item);
                        }
                        break;
                    default:
                        break;
                    }
                   
                } catch (Exception e) {
                }
                    
            }
        }
    }
    /**
     * 每次容器设置值之前先隐藏所有的子view
     * @param holder
     */
    private void hideView(Holder holder) {
        int childCount = holder.body.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = holder.body.getChildAt(i);
            view.setVisibility(View.GONE);
        }
    }

    private class ItemOnclick implements View.OnClickListener {

        CustfListData bean;

        public ItemOnclick(CustfListData bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, CustomFormDetailActivity.class);
            // The id, typeid and title extras are added only when the context is the list
            // activity; the whole record is always passed as "datas".
            if (mContext instanceof CustomFormListActivity) {
                intent.putExtra("id", bean.id);
                intent.putExtra("typeid",
                        ((CustomFormListActivity) mContext).functionBean.getId());
                intent.putExtra("title",
                        ((CustomFormListActivity) mContext).functionBean.getName());
            }
            intent.putExtra("datas", bean);
            // The result comes back to the list activity's onActivityResult with request code 201.
            mActivity.startActivityForResult(intent, 201);
        }

    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the ListView to
     * redraw.
     */
    public void setList(ArrayList<CustfListData> list){
        this.mList = list;
    }
    
    
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fling and touch scrolling both lock the image worker; loading resumes only when
            // scrolling reaches idle.
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mImageWorker.lock();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                loadImage();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mImageWorker.lock();
                break;
            default:
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }

        // Clamps the last visible position to the last data index. For example, with 10 records
        // and a last visible position of 10, end becomes 9. With 0 records, end becomes -1.
        public void loadImage() {
            int start = mListView.getFirstVisiblePosition();
            int end = mListView.getLastVisiblePosition();
            if (end >= getCount()) {
                end = getCount() - 1;
            }
            mImageWorker.setLoadLimit(start, end);
            mImageWorker.unlock();
        }
    };
}
