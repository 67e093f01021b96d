/*
 * Shows a card with the newest notice titles. The Context-only constructor inflates the layout,
 * sizes views from the app's LayoutProportion, wires the list to an adapter and starts a
 * NoticeListTask while the loading overlay is visible. The reply arrives in mHandler. That handler
 * refills the shared messageList, refreshes the adapter, switches between the list and the no-data
 * view and then sets the card's height. Tapping a row marks the notice read, both through
 * NoticeReadTask and locally, and opens it. Tapping "more" opens the full list, but only when the
 * host context is a CheckedActivity.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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

import com.cyvonia.cam.android.communication.bean.Msgbean;
import com.cyvonia.cam.android.eipnotice.activity.EipNoticeActivity;
import com.cyvonia.cam.android.eipnotice.activity.EipNoticeListActivity;
import com.cyvonia.cam.android.eipnotice.bean.NoticeBean;
import com.cyvonia.cam.android.eipnotice.task.NoticeListTask;
import com.cyvonia.cam.android.eipnotice.task.NoticeReadTask;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EIPNoticeCardView extends RelativeLayout {
    private Context mContext;
    /** 请求条数 **/
    private int limit = 3;
    /**
     * Always sent as zero, so each query asks for the first page of up to limit notices.
     */
    private int offset = 0;// 默认偏移
    private RelativeLayout title_lay;
    /** 更多按钮 **/
    private RelativeLayout more_lay;
    /** 无数据提示UI **/
    private RelativeLayout nodata_lay;
    /** 加载UI **/
    private RelativeLayout baffle_lay;
    /** 编辑状态灰色覆盖层 **/
    private RelativeLayout grey_lay;
    private ImageView icon_iv;
    private TextView name_tv;
    private ImageView more_iv;
    private ImageView nodata_iv;
    private TextView nodata_tv;
    private ForScrollListView listView;
    private MsgAdapter adapter;
    private ArrayList<NoticeBean> messageList;
    private LayoutProportion lp;
    public static final String CARD_NODATA = "暂无消息";
    
    /**
     * Twenty dp converted to pixels in the constructor. It is used for the progress bar's size and
     * the card's extra height, so it must be set before initView runs.
     */
    private int dp20 = 0;
    
    /**
     * Created with no Looper, so it delivers on the thread that built the card. NoticeListTask
     * reports here; what == 0 means success, with the notices in msg.obj under the "notices" key.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            /** 数据请求返回撤销加载状态 **/
            baffle_lay.setVisibility(View.GONE);
            // Any other what value leaves the previous messageList untouched, so a failed refresh
            // keeps the old rows on screen.
            if (msg.what == 0) {
                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                ArrayList<NoticeBean> list = (ArrayList<NoticeBean>) map.get("notices");

                
                // Removes only the element at index 3, so a four-item reply is cut to the three
                // rows the card shows.
                if (list != null && list.size() > 3) {
                    list.remove(3);
                }
                
                // messageList is the same instance the adapter holds, so it is changed in place
                // rather than replaced, and notifyDataSetChanged below picks it up.
                messageList.clear();
                messageList.addAll(list);
            }

            adapter.notifyDataSetChanged();
            
            // An empty result shows the "no data" text and hides the list; queryList makes the
            // list visible again on the next request.
            if (messageList.size() <= 0) {
            	showNoData();
                listView.setVisibility(View.GONE);
            } else {
            	
                nodata_lay.setVisibility(View.GONE);
            }
            
            initParams();
        };
    };

    /**
     * Only the Context constructor inflates and wires the card; this one and the three-argument
     * one only call super.
     */
    public EIPNoticeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EIPNoticeCardView(Context context) {
        super(context);
        mContext = context;
        
        // lp must be read before initParam, which sizes every view from it.
        lp = CAMApp.getInstance().getProportion();
        dp20 = DensityUtil.dip2px(mContext, 20f);
        
        initView();

        initParam();

        initList();

        initEvent();

        // The overlay is shown before the request, and mHandler hides it when the reply arrives,
        // whether or not it succeeded.
        baffle_lay.setVisibility(View.VISIBLE);
        queryList();
    }

    public EIPNoticeCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** init参数设置 **/
    private void initParam() {
        // The title takes 1.3 time-row heights and the list gets what remains of checkedMap_h. For
        // example, timeLay_h 100 and checkedMap_h 500 give a title of 130 and a list of 370.
        title_lay.getLayoutParams().height = (int) (lp.timeLay_h * 1.3);
        listView.getLayoutParams().height = lp.checkedMap_h - (int) ((lp.timeLay_h * 1.3));
        icon_iv.getLayoutParams().width = (int) (lp.layoutW * 0.053);
        // Keeps a 51:48 width-to-height ratio. For example, layoutW 1080 gives a width of 57 and a
        // height of (int)2747.52 / 51 = 53.
        icon_iv.getLayoutParams().height = (int) (lp.layoutW * 0.053 * 48) / 51;
    }

    /** 事件处理 **/
    private void initEvent() {
        more_lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, EipNoticeListActivity.class);
                // Any other host context makes this click do nothing.
                if (mContext instanceof CheckedActivity) {
                    ((CheckedActivity) mContext).startActivity(intent);
                    ((CheckedActivity) mContext).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoticeBean bean = messageList.get(position);
                // The read report uses a fresh Handler whose replies are not inspected. The row is
                // marked read locally right away, without waiting for the server.
                new NoticeReadTask(mContext, new Handler(), null).query(bean.getId());

                Intent intent = new Intent();
                intent.setClass(mContext, EipNoticeActivity.class);
                // Passed as a Serializable or Parcelable extra, so the detail screen gets a copy
                // of the bean.
                intent.putExtra("notice", bean);
                if (mContext instanceof CheckedActivity) {
                    ((CheckedActivity) mContext).startActivity(intent);
                    ((CheckedActivity) mContext).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }
                bean.setRead(true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** 初始化view **/
    private void initView() {
        inflate(mContext, R.layout.cardview_message, this);

        title_lay = (RelativeLayout) findViewById(R.id.messagecard_title);

        more_lay = (RelativeLayout) findViewById(R.id.messagecard_more_lay);
        nodata_lay = (RelativeLayout) findViewById(R.id.messagecard_nodata_lay);
        baffle_lay = (RelativeLayout) findViewById(R.id.messagecard_baffle_lay);
        grey_lay = (RelativeLayout) findViewById(R.id.messagecard_grey_lay);

        icon_iv = (ImageView) findViewById(R.id.messagecard_icon);
        more_iv = (ImageView) findViewById(R.id.messagecard_more);
        nodata_iv = (ImageView) findViewById(R.id.messagecard_none_img);
        nodata_tv = (TextView) findViewById(R.id.messagecard_none_text);
        name_tv = (TextView) findViewById(R.id.messagecard_cardname);
        icon_iv.setBackgroundResource(R.drawable.card_notice);
        name_tv.setText("新闻通知");

        listView = (ForScrollListView) findViewById(R.id.messagecard_list);
        listView.setFocusable(false);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(0x00000000);


        View view = LayoutInflater.from(mContext).inflate(R.layout.baffle_plate, null);
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar1);
        // The progress bar's size is forced to dp20 square after inflating; this relies on dp20
        // already having been computed.
        Helper.setProgressFor6(bar);

        bar.getLayoutParams().height = dp20;
        bar.getLayoutParams().width =  dp20;
        baffle_lay.addView(view);
    }

    /** 无数据显示 **/
    public void showNoData() {
        nodata_tv.setText(CARD_NODATA);
        nodata_lay.setVisibility(View.VISIBLE);
    }

    /** 初始化list **/
    public void initList() {
        listView.setDividerHeight(0);
        messageList = new ArrayList<NoticeBean>();
        adapter = new MsgAdapter(mContext, messageList);
        listView.setAdapter(adapter);

    }

    /** 请求list **/
    public void queryList() {
        listView.setVisibility(View.VISIBLE);

        // Results come back through mHandler; limit 3 and offset 0 fix the request to the first
        // three notices.
        new NoticeListTask(mContext, mHandler, null).query("00000000000000000000000000000000", limit, offset, null);
    }


    /** 数据返回后更新卡片高度 **/
    private void initParams() {

        // Card height is 5.2 time-row heights plus 20 dp. For example, timeLay_h 100 and dp20 40
        // give 560. This assumes the card already has layout params from its parent when the reply
        // arrives.
        getLayoutParams().height = (int) (lp.timeLay_h * 5.2) + dp20;
    };


    /** messageBean数据转换 **/
    private ArrayList<Msgbean> changeJson(JSONArray jsr) {
        ArrayList<Msgbean> list = new ArrayList<Msgbean>();

        if (null != jsr && jsr.length() > 0) {
            try {
                for (int i = 0; i < jsr.length(); i++) {
                    JSONObject jso = jsr.getJSONObject(i);
                    Msgbean bean = new Msgbean();
                    bean.setId(jso.optString("id"));
                    bean.setContent(jso.optString("msg"));
                    bean.setTitle(jso.optString("title"));
                    bean.setTime(jso.optLong("time"));
                    bean.setSender(jso.optString("sender"));
                    bean.setHasRead(jso.optBoolean("hasread"));
                    bean.setFunction(jso.optInt("function", -1));
                    list.add(bean);
                }

            } catch (Exception e) {
            }
        }
        return list;
    }

    /** 编辑状态 **/
    public void setEtditModel(boolean bool) {
        if (bool) {
            grey_lay.setVisibility(View.VISIBLE);
            // 63 of 255 is about a quarter opacity for the grey layer.
            grey_lay.getBackground().setAlpha(63);

            // An empty listener makes the overlay clickable, so it absorbs taps instead of passing
            // them to the list and buttons beneath it while in edit mode.
            grey_lay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        } else {
            grey_lay.setVisibility(View.GONE);
        }
    }

    /** 设置加载状态 **/
    public void setLoading(boolean bool) {
        if (bool) {
            baffle_lay.setVisibility(View.VISIBLE);
        } else {
            baffle_lay.setVisibility(View.GONE);
        }
    }

    /***
     * 功能 通知列表 适配器
     ***/
    public class MsgAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<NoticeBean> mList;

        public MsgAdapter(Context mContext, ArrayList<NoticeBean> list) {
            this.mContext = mContext;
            this.mList = list;
        }

        @Override
        public int getCount() {
            // A null or empty list reports zero rows, so getView is never asked for a position.
            if (null != mList && mList.size() > 0) {
                return mList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (null != mList && mList.size() > 0) {
                return mList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable when the list is refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            View view = convertView;

            // Rows are recycled. The Holder is created once per inflated view and kept in its tag,
            // and setView then overwrites the text on every bind.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.todo_item, null);

                holder = new Holder(view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            setView(holder, position);

            return view;
        }

        /** view设置*/
        private void setView(Holder holder, int position) {
            NoticeBean bean = mList.get(position);

            holder.todoTv.setText(bean.getTitle());

        }

        class Holder {
            //@formatter:off
			TextView todoTv;
			ImageView dot;
			//@formatter:on

            public Holder(View contentView) {
                todoTv = (TextView) contentView.findViewById(R.id.todo_text);
                dot = (ImageView) contentView.findViewById(R.id.todo_img);

                dot.setEnabled(false);
                dot.setVisibility(View.GONE);
            }
        }
    }

}
