/*
 * Shows RecordBean records as rows whose bodies are built from each record's formDatas, with one
 * child view per form item chosen by dataType (text, picture or location). getView reuses row
 * views through Holder, and setView runs the same steps on every bind. addView creates any child
 * views the row lacks, keyed by itemId. hideView hides every child, and setValue passes each of
 * the record's items to its view's setData. Tapping the checkbox or row toggles isSelected and
 * reports the change to the hosting RecordListActivty through addData/removeData, while tapping
 * the body opens a detail screen picked by functionType and typeId. Picture loading is locked
 * while the list scrolls and unlocked for the visible range when scrolling stops.
 */
package com.cyvonia.cam.android.supervise.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.application.activity.BuyApplyActivity;
import com.cyvonia.cam.android.application.activity.GeneralApplyActivity;
import com.cyvonia.cam.android.application.activity.OvertimeActivity;
import com.cyvonia.cam.android.application.activity.SalesApplyActivity;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.bean.CustfListFormData;
import com.cyvonia.cam.android.expensemanage.activity.BaoXiaoActivty;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtDetailActivity;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.leave.AuditDetailActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.supervise.activity.RecordListActivty;
import com.cyvonia.cam.android.supervise.bean.RecordBean;
import com.cyvonia.cam.android.supervise.listview.RecordListItemLocationView;
import com.cyvonia.cam.android.supervise.listview.RecordListItemPicView;
import com.cyvonia.cam.android.supervise.listview.RecordListItemTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecordListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Replaced as a whole by the constructor and updateList, and read directly by getCount,
     * getItem and setView, so it must not be null while the list is shown.
     */
    private ArrayList<RecordBean> dataList = new ArrayList<RecordBean>();
    /**
     * The adapter-level type id handed to every picture item's setData; GoDetailOnclick uses the
     * record's own typeId or the activity's instead.
     */
    private String typeId;
    private LayoutProportion lp;
    private CAMApp app;
    /**
     * Set only when the context is a RecordListActivty; every detail screen in GoDetailOnclick is
     * started through it with request code 100.
     */
    private RecordListActivty mActivity;
    private ImageWorker mImageWorker;
    /**
     * One params object shared by every child added in addView: full width, height taken from the
     * content.
     */
    private ViewGroup.LayoutParams bgViewParams;
    private XListView mListView;

    public RecordListAdapter(Context context, ArrayList<RecordBean> list,
            XListView listView, String typeId) {
        mContext = context;
        if (mContext instanceof RecordListActivty) {
            mActivity = (RecordListActivty) mContext;
        }
        bgViewParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dataList = list;
        this.typeId = typeId;
        app = CAMApp.getInstance();
        lp = CAMApp.getInstance().getProportion();
        mImageWorker = CAMApp.getInstance().getImageWorkerObj();
        mImageWorker.restore();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        }
        // Picture views get thumbnails and show the empty_photo placeholder until their image
        // arrives.
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.empty_photo);
        mImageWorker.setLoadingImage(R.drawable.empty_photo);
        // The scroll listener is wired only when a list is given, because loadImage reads
        // mListView for the visible range.
        if (listView != null) {
            mListView = listView;
            mListView.setOnScrollListener(onScrollListener);
        }
    }

    /**
     * Swaps in the given list reference and redraws; selection lives on the beans, so checked
     * states carry over only when the same bean objects are passed.
     */
    public void updateList(ArrayList<RecordBean> list) {
        dataList = list;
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
        // The position doubles as the id, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A Holder is built once per inflated row and kept in its tag, so its map of child views
        // survives recycling.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.record_listitem, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        setView(position, holder);
        return convertView;
    }

    /**
     * Caches a row's fixed views and, in map, the child views already added to body keyed by form
     * itemId. A recycled row keeps its map, so a child for a given itemId is created once per row
     * view and reused by any later record that has the same itemId.
     */
    class Holder {
        RelativeLayout item;
        LinearLayout body;
        ImageView selectImg;
        ImageView arrowImg;
        HashMap<String, RelativeLayout> map = new HashMap<String, RelativeLayout>();

        public Holder(View view) {
            item = (RelativeLayout) view.findViewById(R.id.record_item);
            body = (LinearLayout) view.findViewById(R.id.record_item_body);
            selectImg = (ImageView) view.findViewById(R.id.record_img_select);
            arrowImg = (ImageView) view.findViewById(R.id.record_img_right);
            // Sizes follow the screen proportions: with itemH at 100, the body is at least 50 high
            // and the checkbox is 30 by 30; the arrow is 0.8 of item_enter on each side.
            body.setMinimumHeight((int) (0.5 * lp.itemH));
            android.view.ViewGroup.LayoutParams imgParam = selectImg
                    .getLayoutParams();
            imgParam.height = (int) (0.3 * lp.itemH);
            imgParam.width = (int) (0.3 * lp.itemH);
            imgParam = arrowImg.getLayoutParams();
            imgParam.height = (int) (0.8 * lp.item_enter);
            imgParam.width = (int) (0.8 * lp.item_enter);
        }
    }

    /**
     * addView must run before setValue so that the itemId lookups find views. hideView runs in
     * between and hides every child, so only the setData calls that setValue makes for this
     * record's own items decide what the row shows.
     */
    private void setView(int postion, Holder cacheHolder) {
        RecordBean itemBean = dataList.get(postion);
        addView(itemBean, cacheHolder);
        hideView(cacheHolder);
        setValue(itemBean, cacheHolder, postion);
        // The checkbox image is reset on every bind because a recycled row still carries the
        // previous record's image.
        if (itemBean.isSelected) {
            cacheHolder.selectImg.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.list_checkbox_a));
        } else {
            cacheHolder.selectImg.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.list_checkbox_n));
        }
        // The arrow is shown only for typeId "999", the type GoDetailOnclick sends to
        // NewMissionActivity.
        if (itemBean.typeId.equals("999")) {
            cacheHolder.arrowImg.setVisibility(View.VISIBLE);
        } else {
            cacheHolder.arrowImg.setVisibility(View.GONE);
        }
        // New listeners are attached on every bind so that clicks on a recycled row act on the
        // record it now shows.
        cacheHolder.selectImg.setOnClickListener(new ItemOnclick(cacheHolder,
                itemBean));
        cacheHolder.item.setOnClickListener(new ItemOnclick(cacheHolder,
                itemBean));
        cacheHolder.body.setOnClickListener(new GoDetailOnclick(itemBean));
    }

    /**
     * Hides all of body's children, including those created for itemIds the current record lacks.
     */
    private void hideView(Holder cacheHolder) {
        int count = cacheHolder.body.getChildCount();
        for (int i = 0; i < count; i++) {
            ((RelativeLayout) cacheHolder.body.getChildAt(i))
                    .setVisibility(View.GONE);
        }
    }

    /**
     * For each form item whose itemId has no view yet in this row, creates one by dataType: 0
     * text, 1 picture, 2 location. Items of any other type get no view, and setValue then finds
     * nothing for them. A text view's flag is true only when its item is first in the list at
     * creation time, and a reused view keeps that flag: a view made for index 0 stays flagged even
     * if a later record has that itemId at index 2.
     */
    public void addView(RecordBean itemBean, Holder cacheHolder) {
        if (itemBean.formDatas != null && itemBean.formDatas.size() > 0) {
            for (int i = 0; i < itemBean.formDatas.size(); i++) {
                CustfListFormData formData = itemBean.formDatas.get(i);
                if (!cacheHolder.map.containsKey(formData.itemId)) {
                    switch (formData.dataType) {
                    case 0: {
                        RecordListItemTextView view = null;
                        if (i == 0) {
                            view = new RecordListItemTextView(mContext,
                                    formData, true);
                        } else {
                            view = new RecordListItemTextView(mContext,
                                    formData, false);
                        }
                        cacheHolder.body.addView(view, bgViewParams);
                        cacheHolder.map.put(formData.itemId, view);
                    }
                        break;
                    // The picture view is built without its form item; its content arrives later
                    // through setValue together with typeId and position.
                    case 1: {
                        RecordListItemPicView view = new RecordListItemPicView(
                                mContext, mImageWorker);
                        cacheHolder.body.addView(view, bgViewParams);
                        cacheHolder.map.put(formData.itemId, view);
                    }
                        break;
                    case 2: {
                        RecordListItemLocationView view = new RecordListItemLocationView(
                                mContext, formData);
                        cacheHolder.body.addView(view, bgViewParams);
                        cacheHolder.map.put(formData.itemId, view);
                    }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Looks up each item's view by itemId and calls setData; a missing view is skipped. The cast
     * follows the current item's dataType, so an itemId must keep the same dataType across records
     * that share a row.
     */
    public void setValue(RecordBean itemBean, Holder cacheHolder, int postion) {
        if (itemBean.formDatas != null && itemBean.formDatas.size() > 0) {
            for (int i = 0; i < itemBean.formDatas.size(); i++) {
                CustfListFormData formData = itemBean.formDatas.get(i);
                switch (formData.dataType) {
                case 0: {
                    RecordListItemTextView view = (RecordListItemTextView) cacheHolder.map
                            .get(formData.itemId);
                    if (view != null) {
                        view.setData(formData);
                    }
                }
                    break;
                case 1: {
                    RecordListItemPicView view = (RecordListItemPicView) cacheHolder.map
                            .get(formData.itemId);
                    if (view != null) {
                        // Besides the form item, the picture view gets the adapter's typeId and
                        // the row position.
                        view.setData(formData, typeId, postion);
                    }
                }
                    break;
                case 2: {
                    RecordListItemLocationView view = (RecordListItemLocationView) cacheHolder.map
                            .get(formData.itemId);
                    if (view != null) {
                        view.setData(formData);
                    }
                }
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Dragging or flinging locks the image worker so that rows passing by start no loads; only the
     * idle state calls loadImage, which limits loading to the visible rows and unlocks.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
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

        // Clamps the last visible position to the last data index: with positions 3 to 12 visible
        // and a count of 10, end becomes 9 and the load limit is 3 to 9.
        public void loadImage() {
            int start = mListView.getFirstVisiblePosition();
            int end = mListView.getLastVisiblePosition();
            if (end >= getCount())
                end = getCount() - 1;
            mImageWorker.setLoadLimit(start, end);
            mImageWorker.unlock();
        }
    };

    /**
     * Shared by the checkbox and the whole row, so both toggle selection in the same way.
     */
    class ItemOnclick implements View.OnClickListener {
        Holder holder;
        RecordBean itemBean;

        public ItemOnclick(Holder holder, RecordBean itemBean) {
            this.holder = holder;
            this.itemBean = itemBean;
        }

        @Override
        public void onClick(View v) {
            // Selection asks the activity first and marks the bean only when addData returns true,
            // so a refused add leaves the row unchecked. Deselection clears the flag and redraws
            // before calling removeData, and it never checks a result.
            if (!itemBean.isSelected) {
                boolean addFlag = ((RecordListActivty) mContext)
                        .addData(itemBean);
                if (addFlag) {
                    holder.selectImg
                            .setBackgroundDrawable(mContext.getResources()
                                    .getDrawable(R.drawable.list_checkbox_a));
                    itemBean.isSelected = true;
                    notifyDataSetChanged();
                }
            } else {
                holder.selectImg.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.list_checkbox_n));
                itemBean.isSelected = false;
                notifyDataSetChanged();
                ((RecordListActivty) mContext).removeData(itemBean);
            }
        }

    }

    /**
     * Records with functionType 0 open a fixed screen chosen by parsing the record's typeId as an
     * int, so that typeId must be a numeric string or parseInt throws. Any other functionType
     * opens a custom-form detail screen.
     */
    class GoDetailOnclick implements View.OnClickListener {
        RecordBean bean;

        public GoDetailOnclick(RecordBean b) {
            this.bean = b;
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            if (bean.functionType == 0) {
                switch (Integer.parseInt(bean.typeId)) {
                case 1:
                    intent = new Intent();
                    intent.setClass(mContext, AuditDetailActivity.class);
                    intent.putExtra("back_text", "返回");
                    intent.putExtra("pushType", 2);
                    // The leave id travels through app.setPushId rather than an intent extra;
                    // cases 2, 8, 9 and 7 use the same route with the keys extworkid or applyid.
                    HashMap<String, Object> leaveids = new HashMap<String, Object>();
                    leaveids.put("leaveid", bean.id);
                    app.setPushId(leaveids);
                    mActivity.startActivityForResult(intent, 100);
                    break;
                case 2:
                    intent = new Intent();
                    intent.putExtra("pushType", 20);
                    intent.putExtra("isAuditor", true);
                    intent.putExtra("isPush", true);
                    intent.putExtra("isAdd", false);
                    intent.setClass(mContext, OvertimeActivity.class);
                    intent.putExtra("back", "返回");
                    HashMap<String, Object> overtimeId = new HashMap<String, Object>();
                    overtimeId.put("extworkid", bean.id);
                    app.setPushId(overtimeId);
                    mActivity.startActivityForResult(intent, 100);
                    break;
                case 3:
                    intent = new Intent();
                    // The business trip id goes as the busitravelid extra, with from set to 8.
                    intent.setClass(mContext, BusinessFormActivity.class);
                    intent.putExtra("from", 8);
                    intent.putExtra("busitravelid", bean.id);
                    mActivity.startActivityForResult(intent, 100);
                    break;
                case 8:
                    intent = new Intent();
                    intent.putExtra("isAdd", false);
                    intent.putExtra("pushType", 25);
                    intent.putExtra("back", "返回");
                    HashMap<String, Object> saleApplyId = new HashMap<String, Object>();
                    saleApplyId.put("applyid", bean.id);
                    app.setPushId(saleApplyId);
                    // A static global set before launch tells the apply screens which kind is
                    // opening: 1 here, 2 for buy and 3 for general.
                    CAMApp.APPLY_TYPE = 1;
                    intent.setClass(mContext, SalesApplyActivity.class);
                    mActivity.startActivityForResult(intent, 100);
                    break;
                case 9:
                    intent = new Intent();
                    intent.putExtra("isAdd", false);
                    intent.putExtra("pushType", 25);
                    intent.putExtra("back", "返回");
                    HashMap<String, Object> buyApplyId = new HashMap<String, Object>();
                    buyApplyId.put("applyid", bean.id);
                    app.setPushId(buyApplyId);
                    CAMApp.APPLY_TYPE = 2;
                    intent.setClass(mContext, BuyApplyActivity.class);
                    mActivity.startActivityForResult(intent, 100);
                    break;
                case 7:
                    intent = new Intent();
                    intent.putExtra("isAdd", false);
                    intent.putExtra("pushType", 25);
                    intent.putExtra("back", "返回");
                    HashMap<String, Object> generalApplyId = new HashMap<String, Object>();
                    generalApplyId.put("applyid", bean.id);
                    app.setPushId(generalApplyId);
                    CAMApp.APPLY_TYPE = 3;
                    intent.setClass(mContext, GeneralApplyActivity.class);
                    mActivity.startActivityForResult(intent, 100);
                    break;
                case 10:
                    intent = new Intent();
                    // The expense id is passed both as the id extra and inside the bxdetail map,
                    // together with two categories and a url extra.
                    intent.setClass(mContext, BaoXiaoActivty.class);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", bean.id);
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("id", bean.id);
                    intent.putExtra("pushType", 61);
                    intent.putExtra("bxdetail", (HashMap<String, String>) map);
                    intent.addCategory("com.moon.android.intent.category.WEEX");
                    intent.putExtra("url",
                            "file://assest/expensemanage/BXAuditDetailView.js");
                    mActivity.startActivityForResult(intent, 100);
                    break;
                case 999:
                    intent = new Intent();
                    intent.setClass(mContext, NewMissionActivity.class);
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addCategory("com.moon.android.intent.category.WEEX");
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("id", bean.id);
                    intent.putExtra("page", 14);
                    intent.putExtra("missionid", bean.id);
                    intent.putExtra("map", (HashMap<String, String>) param);
                    // This url is the default; when CAMApp.missionMode is 1 the second putExtra
                    // with the same key replaces it.
                    intent.putExtra("url",
                            "file://assest/mission/AddCompleteMissionView.js");
                    if (CAMApp.missionMode == 1) {
                        intent.putExtra("url",
                                "file://assest/mission/ProjectMissionViewDetail.js");
                    }
                    mActivity.startActivityForResult(intent, 100);
                    break;
                // A tap on any other typeId opens nothing.
                default:
                    break;
                }
            } else {// 自定义流程
                // isNewEip picks between CustomFormDetailActivity, which gets detailtype 0, and
                // NeedDealtDetailActivity. Both receive the record id plus the activity's typeId
                // and titleStr rather than the record's own.
                if (CAMApp.isNewEip) {
                    intent = new Intent();
                    intent.setClass(mContext, CustomFormDetailActivity.class);
                    intent.putExtra("detailtype", 0);
                    intent.putExtra("id", bean.id);
                    intent.putExtra("typeid", mActivity.typeId);
                    intent.putExtra("title", mActivity.titleStr);
                    mActivity.startActivityForResult(intent, 100);
                } else {
                    intent = new Intent(mContext, NeedDealtDetailActivity.class);
                    intent.putExtra("id", bean.id);
                    intent.putExtra("typeid", mActivity.typeId);
                    intent.putExtra("title", mActivity.titleStr);
                    mActivity.startActivityForResult(intent, 100);
                }
            }
        }
    }
}
