/*
 * Shows a card of the newest system messages fetched from the server, listing their titles and
 * opening a detail screen when one is tapped. The one-argument constructor inflates the layout,
 * sizes views from the app's LayoutProportion, wires the click handlers, shows the loading overlay
 * and starts queryList. QueryTask's onPostExecute refills messageList in place, because MsgAdapter
 * holds that same list instance. It then hides the overlay, switches between the list and the
 * no-data panel, and resizes the card. Tapping an item opens the detail screen, sends a read mark
 * through ReadTask and flags the item read locally.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.MsgDetailActivity;
import com.cyvonia.cam.android.communication.activity.MsgListActivity;
import com.cyvonia.cam.android.communication.bean.ActionBean;
import com.cyvonia.cam.android.communication.bean.LinkBillBean;
import com.cyvonia.cam.android.communication.bean.Msgbean;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageAndNotificationCardView extends RelativeLayout {
    private RelativeLayout title_lay = null, more_lay = null,
            nodata_lay = null, baffle_lay = null, grey_lay = null;
    private ImageView icon_iv = null, more_iv = null, nodata_iv = null;
    private TextView name_tv = null,nodata_tv = null;
    private ForScrollListView listView = null;
    private ArrayList<Msgbean> messageList;
    private MsgAdapter adapter;
    private LayoutProportion lp;
    public static final String CARD_NODATA = "暂无消息";
    /**
     * limit is the page size that queryList sends. queryList sends a literal 0 as the offset
     * rather than this field.
     */
    private int limit = 3, offset = 0;
    /**
     * Pixel value of 20dp, computed once in the constructor and reused for the progress bar size
     * and the card height.
     */
    private int dp20 = 0;
    private Context mContext;

    public MessageAndNotificationCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }
    /**
     * initView must run first because initParam, initList and initEvent all read the views it
     * looks up. The overlay is made visible before queryList so it covers the card until
     * QueryTask's onPostExecute hides it.
     */
    public MessageAndNotificationCardView(Context context) {
        super(context);
        this.mContext = context;
        CAMApp app = CAMApp.getInstance();
        lp = app.getProportion();
        dp20 = DensityUtil.dip2px(mContext, 20);
        initView();
        initParam();
        initList();
        initEvent();
        baffle_lay.setVisibility(View.VISIBLE);
        queryList();
    }

    public MessageAndNotificationCardView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The header takes 1.3 times timeLay_h and the list gets the rest of checkedMap_h. For
     * example, with timeLay_h 100 and checkedMap_h 500, the header is 130 and the list is 370.
     */
    private void initParam() {
        title_lay.getLayoutParams().height = (int) (lp.timeLay_h * 1.3);
        listView.getLayoutParams().height = lp.checkedMap_h
                - (int) (lp.timeLay_h * 1.3);

        icon_iv.getLayoutParams().width = (int) (lp.layoutW * 0.053);
        // The cast applies to the product before the integer division by 51. With layoutW 1080
        // this gives 1080*0.053*48 = 2747.52, cast to 2747, then divided by 51 to give 53, against
        // a width of 57, keeping roughly a 51:48 ratio.
        icon_iv.getLayoutParams().height = (int) (lp.layoutW * 0.053 * 48) / 51;
    }

    private void initEvent() {

        more_lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(mContext, MsgListActivity.class);
                // The screen is started only when the context is a CheckedActivity, so the slide
                // animation can be applied; otherwise the tap does nothing.
                if(mContext instanceof CheckedActivity){
                    ((CheckedActivity) mContext).startActivity(intent);
                    ((CheckedActivity) mContext).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // arg2 indexes messageList directly, which matches the row order because the
                // adapter wraps this same list.
                Msgbean msgbean = messageList.get(arg2);
                Intent intent = new Intent();
                intent.setClass(mContext, MsgDetailActivity.class);
                intent.putExtra("msgbean", msgbean);
                if(mContext instanceof CheckedActivity){
                    ((CheckedActivity) mContext).startActivity(intent);
                    ((CheckedActivity) mContext).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }

                // The item is marked read locally right away without waiting for the server reply,
                // and notifyDataSetChanged redraws the rows.
                readQuery(msgbean);
                msgbean.setHasRead(true);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Posts {"id": ..., "hasread": true} to the same Sysmsg path that queryList uses. If building
     * the JSON or the entity throws, the trace is printed and no request is sent. It uses plain
     * execute, unlike queryList's shared thread pool.
     */
    private void readQuery(Msgbean msg) {
        ReadTask readTask = new ReadTask(mContext, null, null);
        HttpPost req = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.Sysmsg));
        JSONObject param = new JSONObject();
        try {
            param.put("id", msg.getId());
            param.put("hasread", true);
            HttpJson hJson = new HttpJson(req);
            StringEntity entity = new StringEntity(param.toString(), "utf-8");
            req.setEntity(entity);
            readTask.execute(hJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the card layout into this view, looks up every child and styles the list. It then
     * adds the baffle plate, a progress bar sized 20dp square, inside baffle_lay.
     */
    private void initView() {
        inflate(mContext, R.layout.cardview_message, this);
        title_lay = (RelativeLayout) this.findViewById(R.id.messagecard_title);
        more_lay = (RelativeLayout) this
                .findViewById(R.id.messagecard_more_lay);
        nodata_lay = (RelativeLayout) this
                .findViewById(R.id.messagecard_nodata_lay);
        baffle_lay = (RelativeLayout) this
                .findViewById(R.id.messagecard_baffle_lay);
        grey_lay = (RelativeLayout) this
                .findViewById(R.id.messagecard_grey_lay);

        icon_iv = (ImageView) this.findViewById(R.id.messagecard_icon);
        more_iv = (ImageView) this.findViewById(R.id.messagecard_more);
        nodata_iv = (ImageView) this.findViewById(R.id.messagecard_none_img);

        nodata_tv = (TextView) this.findViewById(R.id.messagecard_none_text);
        name_tv = (TextView) this.findViewById(R.id.messagecard_cardname);

        listView = (ForScrollListView) this.findViewById(R.id.messagecard_list);
        listView.setFocusable(false);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(0);
        View baffle = LayoutInflater.from(mContext).inflate(R.layout.baffle_plate,
                null);
        ProgressBar progressBar = (ProgressBar) baffle
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        // The progress bar already has LayoutParams from its parent in the baffle_plate layout, so
        // it can be sized before the plate is added.
        progressBar.getLayoutParams().height = dp20;
        progressBar.getLayoutParams().width = dp20;
        baffle_lay.addView(baffle);
    }

    public void showNoData() {
        nodata_tv.setText(CARD_NODATA);
        nodata_lay.setVisibility(View.VISIBLE);
    }
    
    /**
     * The adapter is bound to this messageList instance, so later updates must change its contents
     * rather than assign a new list.
     */
    public void initList() {
        listView.setDividerHeight(0);
        messageList = new ArrayList<Msgbean>();
        adapter = new MsgAdapter(mContext, messageList);
        listView.setAdapter(adapter);
    }

    /**
     * Makes the list visible again, since an earlier empty result may have hidden it. It then
     * requests the first limit messages from offset 0 on ThreadUtilUnlimited's pool. Each call
     * fetches that first page again, and its result replaces the list.
     */
    public void queryList() {
        listView.setVisibility(View.VISIBLE);
        QueryTask queryTask = new QueryTask(mContext, null, null);
        HttpPost req = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.Sysmsg));
        JSONObject param = new JSONObject();
        try {
            param.put("limit", limit);
            param.put("offset", 0);
            StringEntity entity = new StringEntity(param.toString(), "utf-8");
            req.setEntity(entity);
            HttpJson hJson = new HttpJson(req);
            queryTask.executeOnExecutor(
                    ThreadUtilUnlimited.getThreadPoolExecutor(), hJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the card height to dp20 + timeLay_h*5.2. For example, dp20 = 60 and timeLay_h = 100
     * give 60 + 520 = 580. It changes the existing LayoutParams, so the card must already have
     * some, as it does once it is added to a parent.
     */
    private void initParams() {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = dp20 + (int) (lp.timeLay_h * 5.2);
    }

    /**
     * Shows only each message's title. mList is the outer messageList, so the rows follow whatever
     * QueryTask puts into it.
     */
    public class MsgAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<Msgbean> mList;

        public MsgAdapter(Context context, ArrayList<Msgbean> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero rows, so the list shows nothing.
            int count = 0;
            if (mList != null && mList.size() > 0) {
                count = mList.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            if (mList != null && mList.size() > 0) {
                item = mList.get(position);
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled rows keep their Holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.todo_item, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (Holder)convertView.getTag();
            }
            setView(holder, position);
            return convertView;
        }

        private void setView(Holder holder, int position){
            Msgbean bean = mList.get(position);

            holder.todoTv.setText(bean.getTitle());
        }
        class Holder{
            TextView todoTv;
            ImageView dot;
            public Holder(View view) {
                todoTv = (TextView) view.findViewById(R.id.todo_text);
                dot = (ImageView)view.findViewById(R.id.todo_img);
                dot.setEnabled(false);
                dot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps each element of sysmsglist to a Msgbean. Missing fields take the opt defaults (empty
     * string, 0, false); function defaults to -1 and an action's enable defaults to true. Entries
     * in actions or links that are not objects are skipped. A null or empty array yields an empty
     * list. If getJSONObject throws, the loop stops and the items parsed so far are returned. For
     * example, [{"id":"a","title":"T"}] gives one bean with title "T", time 0, hasRead false,
     * function -1 and no actions or links.
     */
    private ArrayList<Msgbean> changeJson(JSONArray array) {
        ArrayList<Msgbean> todoList = new ArrayList<Msgbean>();
        if (array != null) {
            if (array.length() > 0) {
                try {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        Msgbean item = new Msgbean();
                        item.setId(json.optString("id"));
                        item.setContent(json.optString("msg"));
                        item.setTitle(json.optString("title"));
                        item.setTime(json.optLong("time"));
                        item.setSender(json.optString("sender"));
                        item.setHasRead(json.optBoolean("hasread"));
                        item.setFunction(json.optInt("function", -1));
                        JSONArray actionArray = json.optJSONArray("actions");
                        if(actionArray != null){
                            int len = actionArray.length();
                            for(int k = 0; k < len; k++){
                                JSONObject actionObj = actionArray.optJSONObject(k);
                                if(actionObj != null){
                                    ActionBean action = new ActionBean();
                                    action.code = actionObj.optString("code");
                                    action.title = actionObj.optString("title");
                                    action.color = actionObj.optInt("color");
                                    action.enable = actionObj.optBoolean("enable", true);
                                    item.addAction(action);
                                }
                            }
                        }
                        JSONArray linksArray = json.optJSONArray("links");
                        if(linksArray != null){
                            int len = linksArray.length();
                            for(int k = 0; k < len; k++){
                                JSONObject linkObj = linksArray.optJSONObject(k);
                                if(linkObj != null){
                                    LinkBillBean link = new LinkBillBean();
                                    link.offset = linkObj.optInt("offset");
                                    link.limit = linkObj.optInt("limit");
                                    link.recordid = linkObj.optString("recordid");
                                    link.billname = linkObj.optString("billname");
                                    link.typeId = linkObj.optString("typeid");
                                    link.function = linkObj.optInt("function", -1);
                                    item.addLinkBillBean(link);
                                }
                            }
                        }
                        todoList.add(item);
                    }
                } catch (Exception e) {
                }
            }
        }
        return todoList;
    }
    /**
     * Handles the read-mark reply. It does nothing beyond the base class, so the UI does not
     * change on the result.
     */
    class ReadTask extends BaseAsyncTask{

        public ReadTask(Context context, Handler uiHandler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
            super(context, uiHandler, taskMap);
        }
        
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (isCancelled())
                return;
        }
    }
    class QueryTask extends BaseAsyncTask {

        public QueryTask(Context context, Handler uiHandler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
            super(context, uiHandler, taskMap);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A cancelled query only removes the overlay; the list and panels stay as they were.
            if (isCancelled()) {
                baffle_lay.setVisibility(View.GONE);
                return;
            }
            // On success the contents are swapped in place through clear and addAll, keeping the
            // adapter's list reference valid.
            if (Helper.check(result)) {
                JSONArray array = result.optJSONArray("sysmsglist");
                messageList.clear();
                messageList.addAll(changeJson(array));
            } else {
                String expl = result.optString("explanation", "");
                if (expl.equals("")) {
                    String message = result.optString("message", "");
                }
            }
            
            adapter.notifyDataSetChanged();
            baffle_lay.setVisibility(View.GONE);
            // An empty result shows the no-data text and hides the list; a non-empty one hides the
            // no-data panel.
            if (messageList.size() <= 0) {
                showNoData();
                listView.setVisibility(View.GONE);
            } else {
                nodata_lay.setVisibility(View.GONE);
            }
            initParams();

        }
    }

    /**
     * In edit mode the grey overlay is drawn at alpha 63 of 255, about a quarter opacity. Its
     * empty click listener makes it clickable, so taps stop at the overlay instead of reaching the
     * card below.
     */
    public void setEtditModel(boolean isEdit) {
        if (isEdit) {
            grey_lay.setVisibility(View.VISIBLE);
            grey_lay.getBackground().setAlpha(63);
            grey_lay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                }
            });
        } else {
            grey_lay.setVisibility(View.GONE);
        }
    }
    /**
     * Shows or hides the loading overlay that the constructor first makes visible.
     */
    public void setLoading(boolean isLoading){
        if (isLoading) {
            baffle_lay.setVisibility(View.VISIBLE);
        } else {
            baffle_lay.setVisibility(View.GONE);
        }
    }
}
