/*
 * Backs the flow-center ListView, where each row is built from a FlowCenterBean's row details and
 * gets action buttons and a click target. getView reuses a Holder that caches the detail views per
 * bean id and row index. A click either opens a flow-specific screen through FlowIntentUtil or,
 * for type 15, requests face data through FaceHttp. faceHandler receives that reply and opens the
 * photo viewer. General action buttons hand their bean and action to FlowAuditUtils. The scroll
 * listener locks the shared ImageWorker while scrolling and unlocks it for the visible range when
 * idle. delData removes one bean, refreshes, and shows the activity's empty layout when nothing is
 * left.
 */
package com.cyvonia.cam.android.flowcenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.flowcenter.bean.FlowCenterBean;
import com.cyvonia.cam.android.flowcenter.bean.FlowRowDetail;
import com.cyvonia.cam.android.flowcenter.utils.FlowAuditUtils;
import com.cyvonia.cam.android.flowcenter.utils.FlowCenterUtil;
import com.cyvonia.cam.android.flowcenter.utils.FlowIntentUtil;
import com.cyvonia.cam.android.flowcenter.view.FlowListItemLocationView;
import com.cyvonia.cam.android.flowcenter.view.FlowListItemPicView;
import com.cyvonia.cam.android.flowcenter.view.FlowListItemTextView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.face.activity.PhotoFilterActivity2;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.face.http.FaceHttp;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowCenterListAdapter extends BaseAdapter {

    private Context mContext;
    private FlowCenterListActivity mActivity;
    private ArrayList<FlowCenterBean> mList;
    private LayoutProportion lp;
    private ListView mListView;
    private ImageWorker mImageWorker;
    private CAMApp app;
    /**
     * Prefix for the Holder cache keys built in addView.
     */
    private String pre = "item";

    private FlowAuditUtils auditUtils;
    private FlowIntentUtil intentUtil;

    /**
     * The context must be a FlowCenterListActivity, because the cast below would throw otherwise.
     * The adapter later uses that activity to toggle its baffler and to show its empty layout.
     */
    public FlowCenterListAdapter(Context context,
            ArrayList<FlowCenterBean> list, ListView listView) {
        mContext = context;
        mActivity = (FlowCenterListActivity) mContext;
        mList = list;
        app = CAMApp.getInstance();
        lp = CAMApp.getInstance().getProportion();
        mListView = listView;
        lp = CAMApp.getInstance().getProportion();
        mImageWorker = CAMApp.getInstance().getImageWorkerObj();
        mImageWorker.restore();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.empty_photo);
        // onScrollListener is declared further down, but field initializers run before the
        // constructor body, so it is already set when it is registered here.
        if (listView != null) {
            listView.setOnScrollListener(onScrollListener);
        }
        initUtils();
    }

    /**
     * The audit helper receives this adapter as well as the context.
     */
    private void initUtils() {
        auditUtils = new FlowAuditUtils(mContext, this);
        intentUtil = new FlowIntentUtil();
    }

    @Override
    public int getCount() {
        // A null or empty list both give 0 rows.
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
        // Standard view recycling: a new row and Holder are made only when convertView is null;
        // otherwise the Holder is taken from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.flowcenter_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        setView(position, holder);
        return convertView;
    }

    /**
     * Builds the row contents first and then replaces the body's click listener, so the recycled
     * row responds for the current bean.
     */
    private void setView(int position, Holder holder) {
        FlowCenterBean bean = mList.get(position);
        addView(holder, bean, position);
        holder.body.setOnClickListener(new ItemOnclick(bean));
    }

    /**
     * Rebuilds the row body from bean.rowDetails and then adds the action buttons. When rowDetails
     * is null or empty, nothing here runs: the body and button area keep whatever the recycled row
     * last held.
     */
    public void addView(Holder holder, FlowCenterBean bean, int pos) {
        if (bean.rowDetails != null && bean.rowDetails.size() > 0) {
            // Each cached detail view in holder.map was added to this same body earlier, so
            // clearing the body first detaches them and they can be added again without already
            // having a parent.
            holder.body.removeAllViews();
            for (int i = 0; i < bean.rowDetails.size(); i++) {
                FlowRowDetail detail = bean.rowDetails.get(i);
                View view = null;
                // The key combines the prefix, the bean id and the row index, so id "37" at index
                // 2 gives "item37_2". A recycled row that shows the same bean again reuses its
                // existing detail views instead of creating new ones.
                String key = pre + bean.id + "_" + i;
                switch (detail.type) {
                case 0:
                    if (holder.map.get(key) != null) {
                        FlowListItemTextView tempView = (FlowListItemTextView) holder.map
                                .get(key);
                        view = tempView;
                    } else {
                        FlowListItemTextView mTextView;
                        // Only the first detail row is created with the flag set to true.
                        if (i == 0) {
                            mTextView = new FlowListItemTextView(mContext,
                                    detail, true);
                        } else {
                            mTextView = new FlowListItemTextView(mContext,
                                    detail, false);
                        }
                        holder.map.put(key, mTextView);
                        view = mTextView;
                    }
                    holder.body.addView(view);
                    break;
                case 1:
                    if (holder.map.get(key) != null) {
                        FlowListItemPicView tempView = (FlowListItemPicView) holder.map
                                .get(key);
                        view = tempView;
                    } else {
                        // The picture view gets the shared ImageWorker and the list position,
                        // which ties its loading to the range set by loadImage.
                        FlowListItemPicView mPicView = new FlowListItemPicView(
                                mContext, bean, detail, mImageWorker, pos);
                        holder.map.put(key, mPicView);
                        view = mPicView;
                    }
                    holder.body.addView(view);
                    break;
                case 2:
                    if (holder.map.get(key) != null) {
                        FlowListItemLocationView tempView = (FlowListItemLocationView) holder.map
                                .get(key);
                        view = tempView;
                    } else {
                        FlowListItemLocationView mLocView = new FlowListItemLocationView(
                                mContext, detail);
                        holder.map.put(key, mLocView);
                        view = mLocView;
                    }
                    holder.body.addView(view);
                    break;
                // Detail types other than 0, 1 and 2 add nothing to the body.
                default:
                    break;
                }
            }
            // functiontype 0 uses the bean's general actions; any other value uses its custom-form
            // actions.
            if (bean.functiontype == 0) {
                setGeneralAction(holder, bean);
            } else {
                setCustomFormAction(holder, bean);
            }
        }
    }

    /**
     * Shows one inflated button per non-null ActionBean and hides the whole button area when the
     * list is null or empty. btnLay is cleared first, so buttons from a recycled row don't pile
     * up.
     */
    private void setGeneralAction(Holder holder, FlowCenterBean bean) {
        if (bean.generalActions != null && bean.generalActions.size() > 0) {
            holder.btnOutLay.setVisibility(View.VISIBLE);
            holder.btnLay.removeAllViews();
            for (int i = 0; i < bean.generalActions.size(); i++) {
                ActionBean actionBean = bean.generalActions.get(i);
                if (actionBean != null) {
                    View btnView = LayoutInflater.from(mContext).inflate(
                            R.layout.external_btns_item, null);
                    Button btn = (Button) btnView.findViewById(R.id.btn);
                    btn.setText(actionBean.name);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    int margin = DensityUtil.dip2px(mContext, 8);
                    params.setMargins(margin, 0, margin, 0);
                    margin = DensityUtil.dip2px(mContext, 16);
                    TextView tv = new TextView(mContext);
                    tv.setTextSize(17);
                    // The width is the name's text width measured at size 17 plus twice the 16 dip
                    // margin. For example, a 60 px name with dip2px(16) returning 32 gives 60 + 64
                    // = 124 px.
                    int len = (int) tv.getPaint().measureText(actionBean.name);
                    btn.getLayoutParams().width = len + margin * 2;
                    btn.setOnClickListener(new FlowBtnActionListener(bean,
                            actionBean));
                    holder.btnLay.addView(btnView);
                }
            }
        } else {
            holder.btnOutLay.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the bean and action of one button and passes both to FlowAuditUtils.action on click.
     */
    private class FlowBtnActionListener implements View.OnClickListener {

        private FlowCenterBean fcBean;
        private ActionBean actionBean;

        public FlowBtnActionListener(FlowCenterBean fcBean,
                ActionBean actionBean) {
            this.actionBean = actionBean;
            this.fcBean = fcBean;
        }

        @Override
        public void onClick(View v) {
            auditUtils.action(fcBean, actionBean);
        }
    }

    /**
     * Like setGeneralAction, but the buttons keep wrap-content sizing with explicit padding and
     * margins, and each can have its own background color.
     */
    private void setCustomFormAction(Holder holder, FlowCenterBean bean) {
        if (bean.customformActions != null && bean.customformActions.size() > 0) {
            holder.btnOutLay.setVisibility(View.VISIBLE);
            holder.btnLay.removeAllViews();
            for (int i = 0; i < bean.customformActions.size(); i++) {
                CustAction custAction = bean.customformActions.get(i);
                if (custAction != null) {
                    View btnView = LayoutInflater.from(mContext).inflate(
                            R.layout.external_btns_item, null);
                    Button btn = (Button) btnView.findViewById(R.id.btn);
                    btn.setText(custAction.name);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    int margin = DensityUtil.dip2px(mContext, 10);
                    params.setMargins(margin, 0, margin, 0);
                    margin = DensityUtil.dip2px(mContext, 8);
                    int margin2 = DensityUtil.dip2px(mContext, 4);
                    btn.setPadding(margin, margin2, margin, margin2);
                    btn.setLayoutParams(params);
                    // A color of 0 keeps the layout's own button background. Any other value
                    // replaces it with a solid fill that has 10 px rounded corners.
                    if (custAction.color != 0) {
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setColor(custAction.color);
                        drawable.setCornerRadius(10);
                        // setBackground exists only from API 16, so older devices use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT < 16) {
                            btn.setBackgroundDrawable(drawable);
                        } else {
                            btn.setBackground(drawable);
                        }
                    }
                    btn.setOnClickListener(new CusActionListener(bean,
                            custAction));
                    holder.btnLay.addView(btnView);
                }
            }
        } else {
            holder.btnOutLay.setVisibility(View.GONE);
        }
    }

    private class CusActionListener implements View.OnClickListener {

        private FlowCenterBean fcBean;
        private CustAction custAction;

        public CusActionListener(FlowCenterBean fcBean, CustAction custAction) {
            this.fcBean = fcBean;
            this.custAction = custAction;
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Routes a row click by the bean's function type. A general flow picks its screen from the
     * numeric typeid, while a custom-form flow always opens the custom form.
     */
    private class ItemOnclick implements View.OnClickListener {

        FlowCenterBean bean;
        HashMap<String, String> param = new HashMap<String, String>();;
        int type = 0;

        public ItemOnclick(FlowCenterBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            if (bean.functiontype == 0) {
                // typeid must hold a decimal integer, or Integer.parseInt throws
                // NumberFormatException and the click fails.
                type = Integer.parseInt(bean.typeid);
                switch (type) {
                case 1:
                    intentUtil.gotoLeave(mContext, bean);
                    break;
                case 2:
                    intentUtil.gotoOvertime(mContext, bean);
                    break;
                case 3:
                    intentUtil.gotoBusiness(mContext, bean);
                    break;
                case 4:
                    intentUtil.gotoPatcheCheck(mContext, bean);
                    break;
                case 5:
                    intentUtil.gotoFillCheck(mContext, bean);
                    break;
                case 6:
                    intentUtil.gotoChangShift(mContext, bean);
                    break;
                case 7:
                    // Types 7, 8 and 9 share one screen and pass their type code through.
                    intentUtil.gotoApply(mContext, bean, 7);
                    break;
                case 8:
                    intentUtil.gotoApply(mContext, bean, 8);
                    break;
                case 9:
                    intentUtil.gotoApply(mContext, bean, 9);
                    break;
                case 10:
                    intentUtil.gotoBaoxiao(mContext, bean);
                    break;
                case 11:
                    intentUtil.gotoCustomer(mContext, bean);
                    break;
                case 12:
                    intentUtil.gotoMetting(mContext, bean);
                    break;
                case 13:
                    intentUtil.gotoProjectFill(mContext, bean);
                    break;
                case 14:
                    intentUtil.gotoAlterPhone(mContext, bean);
                    break;
                case 15:
                    // Shows the activity's baffler before the asynchronous face request;
                    // faceHandler hides it again when the reply arrives.
                    mActivity.setBafflerVisible(true);
                    FaceHttp.postFace(mContext, faceHandler, bean.id);
                    break;
                case 16:
                    intentUtil.gotoRuleChangeForm(mContext, bean);
                    break;
                // Types 85 and 86 are recognized but do nothing on click.
                case 85:
                case 86:
                    break;
                default:
                    // Any typeid without a case passes a fixed message to T.show.
                    T.show(mContext, "客户端版本过低，请升级版本");
                    break;
                }
            } else {
                intentUtil.gotoCustomForm(mContext, bean);
            }
        }

    }

    /**
     * Handles the FaceHttp reply on the looper of the thread that built the adapter, with msg.obj
     * expected to be a JSONObject. It ends by hiding the baffler, whether the request succeeded or
     * failed.
     */
    private Handler faceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject json = (JSONObject) msg.obj;
            // On success, the "faceinfo" array is read; if that array is missing, no screen opens,
            // but the baffler is still hidden below.
            if (Helper.check(json)) {
                JSONArray array = json.optJSONArray("faceinfo");
                if (array != null) {
                    ArrayList<CollectFace> faceList = new ArrayList<CollectFace>();
                    ArrayList<Object> urlList = new ArrayList<Object>();
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            CollectFace face = null;
                            JSONObject item = (JSONObject) array.get(i);
                            if (item != null) {
                                face = new CollectFace();
                                face.setFaceId(item.optString("faceid"));
                                face.setFileId(item.optString("fileid"));
                                face.setStaName(item.optString("staffname"));
                                face.setDepName(item.optString("deptname"));
                                face.setStatus(item.optInt("state"));
                                // Only faces with a non-empty faceid are kept, and faceList and
                                // urlList grow together, so index i refers to the same face in
                                // both.
                                if (!StringUtil.isEmpty(face.getFaceId())) {
                                    faceList.add(face);
                                    urlList.add(FlowCenterUtil.getPicInfo(face));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Opens PhotoFilterActivity2 at the first face, passing the full face and URL
                    // lists and the first face's status. Nothing opens when no entry had a faceid.
                    if (faceList.size() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("image_index", 0);
                        intent.putExtra("image_max_num", urlList.size());
                        intent.putExtra("back", "返回");
                        intent.putExtra("object", (Serializable) faceList.get(0));
                        intent.putExtra("faceList", faceList);
                        intent.putExtra("image_urls", urlList);
                        intent.putExtra("function", 14);
                        intent.putExtra("status", faceList.get(0).getStatus());
                        intent.setClass(mContext, PhotoFilterActivity2.class);
                        intent.putExtra("type", 6);
                        // "function" is put twice with the same value 14; the later put replaces
                        // the earlier one.
                        intent.putExtra("function", 14);
                        mContext.startActivity(intent);
                    }
                }
            } else {
                // The error text comes from "explanation", falls back to "message", and is an
                // empty string when neither is present.
                String error = json.optString("explanation", "");
                if (error.equals("")) {
                    error = json.optString("message", "");
                }
                T.show(mContext, error);
            }
            mActivity.setBafflerVisible(false);
        }
    };

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Image loading is locked for touch scrolling and flinging and released only on idle,
            // so rows passed over quickly don't start fetches.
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

        // Clamps the last visible position to getCount() - 1: with 10 items, a reported position
        // of 10 becomes 9. Then loading is limited to that range and unlocked.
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

    /**
     * Removes the first bean whose id equals delBean.id, refreshes the list, and shows the
     * activity's noneLay once the list is empty. delBean.id must be non-null.
     */
    public void delData(FlowCenterBean delBean) {
        for (FlowCenterBean bean : mList) {
            if (delBean.id.equals(bean.id)) {
                // The loop breaks right after the removal, because continuing to iterate a list
                // that was just changed would throw ConcurrentModificationException.
                mList.remove(bean);
                break;
            }
        }
        notifyDataSetChanged();
        if (mList.size() <= 0) {
            mActivity.noneLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only swaps the reference; the list view changes after notifyDataSetChanged.
     */
    public void setList(ArrayList<FlowCenterBean> list) {
        mList = list;
    }

    /**
     * Caches the row's body and button layouts. It also keeps its own map of detail views created
     * for this row, keyed as in addView.
     */
    private class Holder {
        LinearLayout body, btnLay;
        RelativeLayout btnOutLay;
        HashMap<String, RelativeLayout> map = new HashMap<String, RelativeLayout>();

        public Holder(View convertView) {
            body = (LinearLayout) convertView
                    .findViewById(R.id.flowcenter_list_item_body);
            btnOutLay = (RelativeLayout) convertView
                    .findViewById(R.id.flowcenter_list_item_btn_out);
            btnLay = (LinearLayout) convertView
                    .findViewById(R.id.flowcenter_list_item_btns);
        }
    }
}
