/*
 * A full-screen dialog for picking base-data entries, one at a time or several at once, set up
 * from a Bundle whose keys are the EXTRA_ constants. The constructor reads the bundle, builds the
 * views, copies the preselected beans into selectMap and then calls requestData; showDialog must
 * be called afterwards to attach the content and show the window. Two Handlers change state on the
 * main thread: updateHandler applies a load result and resets the runRequest and firstRequest
 * flags, and viewHandler takes item taps (MSG_SELECTED) and level changes (MSG_SELECT_LEVEL).
 * selectMap is the shared selection, which the confirm button or a single-mode tap turns into the
 * ResultListener callback.
 */
package com.cyvonia.cam.android.customform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.adapter.BaseDataListAdapter;
import com.cyvonia.cam.android.customform.bean.BaseDataBean;
import com.cyvonia.cam.android.customform.util.BaseDataUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phone.view.BaffleView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 基础数据
 */
public class BaseDataChooseDialog extends Dialog
{
    /**选择模式*/
    public static final String EXTRA_BASEDATA_MODEL = "extra_basedata_model";
    /**控件id*/
    public static final String EXTRA_ID = "extra_id";
    /**
     * Item id read from the bundle; requestData goes ahead only when both this and the control id
     * are non-empty.
     */
    public static final String EXTRA_ITEMID = "extra_itemid";
    /**PageTitle*/
    public static final String EXTRA_PAGETITLE = "extra_pagetitle";
    /**ISNOTNULL*/
    public static final String EXTRA_ISNOTNULL = "extra_isnotnull";
    /**已选数据*/
    public static final String EXTRA_SELECT_DATAS = "extra_select_datas";
    /**选择模式：单选*/
    public static final int MODE_RADIO = 0;
    /**选择模式：多选*/
    public static final int MODE_MULTIPLE = 1;
    /**
     * Message.what values handled by viewHandler: MSG_SELECTED toggles or picks a bean, and
     * MSG_SELECT_LEVEL moves into the tapped bean's level.
     */
    public static final int MSG_SELECTED = 100;
    public static final int MSG_SELECT_LEVEL = 101;
    
    private Context mContext;
    private View mView;
    private LayoutProportion layoutProportion;
    /**选择模式*/
    private int model;
    /**控件id*/
    private String id;
    private String itemId;
    /**PageTitle*/
    private String pagetitle;
    
    /**
     * Trimmed search text, captured when the keyboard search action fires and reset to empty by
     * the delete icon.
     */
    private String searchStr;
    /**正在请求*/
    private boolean runRequest = false;
    /**第一次刷新*/
    private boolean firstRequest = true;
    
    private LinearLayout ll_basedata;
    private HorizontalScrollView hs_basedata;
    
    private LinearLayout ll_selectdata;
    private HorizontalScrollView hs_selectdata;
    private RelativeLayout baffleLay,rl_selectlay;
    private LinearLayout noDataLay;
    private XListView listView;
    private BaseDataListAdapter adapter;
    private RelativeLayout rl_title,rl_back;
    private TextView tv_confirm;
    
    private ResultListener resultListener;
    private ArrayList<BaseDataBean> selectlist;
    
    private EditText edt_search;
    private ImageView img_search,img_delete;
    /**
     * Current selection keyed by baseid. The LinkedHashMap keeps insertion order, so confirm
     * returns beans in the order they were picked, and a repeated baseid replaces its value
     * without adding a second entry.
     */
    private LinkedHashMap<String, BaseDataBean> selectMap = new LinkedHashMap<String, BaseDataBean>();
    
    /**
     * Paging offset: 0 on refresh or level change, and the size of dataList on load-more.
     */
    private int offset = 0;
    private ArrayList<BaseDataBean> dataList;
    
    /**
     * baseid of the bean whose level was last entered through MSG_SELECT_LEVEL.
     */
    private String parent;
    /**
     * Receives the control id, the chosen beans and the string that
     * BaseDataUtil.convertBaseDataList2Str builds from them.
     */
    public interface ResultListener
    {
        public void onResult(String id, ArrayList<BaseDataBean> datas,String sp);
    }
    public void setResultListener(ResultListener listener)
    {
        this.resultListener = listener;
    }
    
    /**
     * The bundle is read before initView because initView uses pagetitle and model, and initView
     * runs before requestData because requestData shows baffleLay. With a null bundle, model stays
     * 0 (MODE_RADIO) and id stays null, so requestData takes its error branch.
     */
    public BaseDataChooseDialog(Context context, Bundle bundle)
    {
        super(context, R.style.fullscreendialog);
        mContext = context;
        layoutProportion = CAMApp.getInstance().getProportion();
        if (bundle != null)
        {
            model = bundle.getInt(EXTRA_BASEDATA_MODEL, MODE_RADIO);
            id = bundle.getString(EXTRA_ID);
            itemId = bundle.getString(EXTRA_ITEMID);
            pagetitle = bundle.getString(EXTRA_PAGETITLE);
            // Unchecked cast; if the key is absent, selectlist is null and initData skips it.
            selectlist = (ArrayList<BaseDataBean>) bundle.getSerializable(EXTRA_SELECT_DATAS);
        }
        else
        {
            selectlist = new ArrayList<BaseDataBean>();
        }
        initView();
        initData();
        requestData();
    }

    private void initView()
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mView = inflater.inflate(R.layout.dialog_basedata_list, null);
        View mbaffleview = inflater.inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) mbaffleview.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        baffleLay = (RelativeLayout) mView.findViewById(R.id.baffle_lay);
        baffleLay.addView(mbaffleview);
        
        hs_basedata = (HorizontalScrollView) mView.findViewById(R.id.nav_basedata_view);
        // The navigation strip height is fixed at 40dp, converted to pixels for this screen.
        hs_basedata.getLayoutParams().height = DensityUtil.dip2px(mContext, 40);
        ll_basedata = (LinearLayout) mView.findViewById(R.id.sel_basedata);
        rl_selectlay = (RelativeLayout) mView.findViewById(R.id.scroll_inner_lay);
        hs_selectdata = (HorizontalScrollView) mView.findViewById(R.id.select_scroll);
        edt_search = (EditText) mView.findViewById(R.id.edt_search);
        img_search = (ImageView) mView.findViewById(R.id.img_search);
        img_delete = (ImageView) mView.findViewById(R.id.img_delete);
        View searchLayout = mView.findViewById(R.id.searchLayout);
        searchLayout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                edt_search.requestFocus();
                Helper.showInputMethod(mContext, edt_search);
            }
        });
        // When focused, the search icon sits at the left with a 10px margin and the text sits to
        // its right. When not focused, the text is centered and the icon sits to its left, so the
        // pair reads as a centered hint.
        edt_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layout.addRule(RelativeLayout.CENTER_VERTICAL);
                    layout.setMargins(10, 0, 0, 0);
                    img_search.setLayoutParams(layout);

                    RelativeLayout.LayoutParams layout2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    layout2.addRule(RelativeLayout.RIGHT_OF,
                            R.id.img_search);
                    layout2.addRule(RelativeLayout.CENTER_VERTICAL);
                    edt_search.setLayoutParams(layout2);
                } else {
                    RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    layout.addRule(RelativeLayout.LEFT_OF,
                            R.id.edt_search);
                    layout.addRule(RelativeLayout.CENTER_VERTICAL);
                    img_search.setLayoutParams(layout);

                    RelativeLayout.LayoutParams layout2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layout2.addRule(RelativeLayout.CENTER_IN_PARENT);
                    edt_search.setLayoutParams(layout2);
                }
                    edt_search.setSingleLine();
            }
        });

        // The delete icon shows only when the trimmed text is non-empty, so text made only of
        // spaces still hides it.
        edt_search.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}
            
            @Override
            public void afterTextChanged(Editable s)
            {
                String temp = s.toString().trim();
                if (temp != null && temp.length() != 0)
                {
                    img_delete.setVisibility(View.VISIBLE);
                }
                else
                {
                    img_delete.setVisibility(View.GONE);
                }
            }
        });
        // On the search action, empty trimmed text is rejected and the event is consumed;
        // otherwise the keyboard is hidden and requestData runs. Other actions return false so the
        // default handling goes on.
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    searchStr = edt_search.getText().toString().trim();
                    if (TextUtils.isEmpty(searchStr))
                    {
                        T.showShort(mContext, "请输入搜索内容");
                        img_delete.setVisibility(View.GONE);
                        return true;
                    }
                    Helper.hideInputMethod(mContext, edt_search);
                    requestData();
                    return true;
                }
                
                return false;
            }
        });
        // Setting the text to "" also fires afterTextChanged, which hides this icon again.
        img_delete.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                edt_search.setText("");
                searchStr = "";
            }
        });
        ll_selectdata = (LinearLayout) mView.findViewById(R.id.select_lay);
        
        BaffleView baffleView = new BaffleView(mContext);
        baffleLay.addView(baffleView);
        
        noDataLay = (LinearLayout) mView.findViewById(R.id.layout_error);
        
        rl_title = (RelativeLayout) mView.findViewById(R.id.rl_title);
        rl_title.getLayoutParams().height = layoutProportion.titleH;
        
        rl_back = (RelativeLayout) mView.findViewById(R.id.rl_back);
        ImageView img_back = (ImageView) mView.findViewById(R.id.img_back);
        Helper.setHeightAndWidth(img_back, layoutProportion.title_backH, layoutProportion.title_backW);
        TextView tv_title = (TextView) mView.findViewById(R.id.tv_title);
        if (!StringUtil.isEmpty(pagetitle))
            tv_title.setText(pagetitle);
        tv_confirm = (TextView) mView.findViewById(R.id.tv_confirm);
        // Single mode needs no confirm button because a tap in changeSelView reports the choice
        // and closes the dialog.
        if (model == MODE_RADIO) // 单选模式不用确定键
        {
            tv_confirm.setVisibility(View.GONE);
        }
        
        listView = (XListView) mView.findViewById(R.id.listview);
        
        rl_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        
        // Pull-to-refresh and load-more start off; updateList turns load-more on when a result
        // reports more data.
        listView.setDividerHeight(0);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        
        noDataLay.setOnClickListener(new NodataOnClick());
        listView.setXListViewListener(new ListListener());
        tv_confirm.setOnClickListener(new BtnConfirmOnClick());
    }
    
    /**
     * Fills selectMap from the preselected beans. A later bean with the same baseid overwrites the
     * earlier value but keeps the earlier position in the order.
     */
    private void initData()
    {
        if (selectlist != null && selectlist.size() > 0)
        {
            for (BaseDataBean model : selectlist)
            {
                selectMap.put(model.baseid, model);
            }
        }
    }
    
    /**
     * setContentView runs before initDialogSize, which then sets the window size. Any Throwable
     * from show() is swallowed, so if the dialog cannot be shown it simply stays hidden and
     * nothing is thrown to the caller.
     */
    public void showDialog()
    {
        setContentView(mView);
        initDialogSize();
        try
        {
            show();
        }
        catch (Throwable e)
        {}
    }
    
    private void initDialogSize()
    {
        // 初始化dialog宽高
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Stretches the window to the display's full pixel width and height.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        getWindow().setAttributes(lp);
    }
    
    /**
     * Sets runRequest only when both ids are present, which makes onRefresh and onLoadMore ignore
     * calls until updateHandler clears the flag. The baffle is shown only on a first request, so
     * later pages do not cover the list.
     */
    private void requestData()
    {
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(itemId))
        {
            runRequest = true;
            if (firstRequest)
            {
                baffleLay.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            T.showLong(mContext, "数据类型错误");
        }
    }
    
    /**
     * Resets firstRequest so that a retry from the no-data area shows the loading baffle again.
     */
    private class NodataOnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            firstRequest = true;
            requestData();
        }
    }
    
    private class BtnConfirmOnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // In multiple mode the selected beans are copied in insertion order and handed to the
            // listener, if one is set, with their converted string. The dialog is dismissed even
            // when nothing is selected.
            if (model == MODE_MULTIPLE)
            {
                ArrayList<BaseDataBean> result = new ArrayList<BaseDataBean>();
                for(Map.Entry<String, BaseDataBean> entry : selectMap.entrySet())
                {
                    BaseDataBean value = entry.getValue();
                    result.add(value);
                }
                if (resultListener != null)
                {
                    String sp = BaseDataUtil.convertBaseDataList2Str(result);
                    resultListener.onResult(id, result,sp);
                }
                dismiss();
            }
            else
            {
                if (selectMap.size() <= 0)
                {
                    T.showShort(CAMApp.getInstance(), "请至少选择一项");
                }
                else
                {
                    for(Map.Entry<String, BaseDataBean> entry : selectMap.entrySet ())
                    {
                        BaseDataBean value = entry.getValue();
                    }
                }
            }
        }
    }
    
    /**
     * Runs for every result, success or not: it stops the list's refresh and load-more indicators,
     * hides the baffle and clears both flags so the next refresh or load-more is accepted. what 0
     * means success with a bean list in obj; any other value carries an optional error string in
     * obj.
     */
    private Handler updateHandler = new Handler(new Handler.Callback()
    {
        
        @Override
        public boolean handleMessage(Message msg)
        {
            listView.stopRefresh();
            listView.stopLoadMore();
            
            if (baffleLay != null)
            {
                baffleLay.setVisibility(View.GONE);
            }
            runRequest = false;
            firstRequest = false;
            if (msg.what == 0)
            {
                ArrayList<BaseDataBean> datas = (ArrayList<BaseDataBean>) msg.obj;
                // Builds the bean tree with BaseDataUtil before the list is shown.
                BaseDataUtil.buildBaseDataTree(datas);
                
                // 用来对比选择
                if (selectlist != null && selectlist.size() > 0)
                {
                    for (BaseDataBean model : selectlist)
                    {
                        addData(model);
                    }
                }
                Bundle data = msg.getData();
                // getBoolean returns false when "hasmore" is missing, so load-more stays off in
                // that case.
                boolean more = data.getBoolean("hasmore");
                updateList(datas, more);
                // In multiple mode the confirm button is always shown after a successful load,
                // with the count when there is one: three selected beans give "确定(3)", none give
                // "确定".
                if (model == MODE_MULTIPLE)
                {
                    if (selectMap.size() > 0)
                    {
                        tv_confirm.setVisibility(View.VISIBLE);
                        tv_confirm.setText("确定(" + selectMap.size() + ")");
                    }
                    else
                    {
                        tv_confirm.setVisibility(View.VISIBLE);
                        tv_confirm.setText("确定");
                    }
                }
            }
            else
            {
                // A null or empty error string falls back to the "请求失败" text; the confirm button
                // is then hidden and the no-data layout replaces the list.
                String errorMsg = (String)msg.obj;
                if (TextUtils.isEmpty(errorMsg))
                {
                    T.showShort(CAMApp.getInstance(), "请求失败");
                }
                else
                {
                    T.showShort(CAMApp.getInstance(), errorMsg);
                }
                tv_confirm.setVisibility(View.GONE);
                showView(noDataLay, true);
                showView(listView, false);
            }
            return false;
        }
    });

    /**
     * 选中数据或进入下一层级
     * */
    private Handler viewHandler = new Handler(new Handler.Callback()
    {
        
        @Override
        public boolean handleMessage(Message msg)
        {
            // A tap goes to changeSelView. A level change stores the bean's baseid as parent,
            // resets the offset to 0 and sets firstRequest, so the new level starts from its first
            // page with the baffle shown.
            if (msg.what == MSG_SELECTED)
            {
                BaseDataBean bean = (BaseDataBean) msg.obj;
                changeSelView(bean);
            }
            else if (msg.what == MSG_SELECT_LEVEL)
            {
                BaseDataBean bean = (BaseDataBean) msg.obj;
                parent = bean.baseid;
                offset = 0;
                firstRequest = true;
                requestData();
            }
            return false;
        }
    });

    private void addData(BaseDataBean model)
    {
        rl_selectlay.setVisibility(View.GONE);
    }

    /**
     * 延时滚动到最右端
     *
     * */
    public void slideScrollView()
    {
        // The 100 ms delay lets the strip finish pending layout before fullScroll(FOCUS_RIGHT)
        // shows its right end.
        hs_selectdata.postDelayed(new Runnable()
        {
            public void run()
            {
                hs_selectdata.fullScroll(View.FOCUS_RIGHT);
            }

        }, 100);
    }
    
    /**
     * Removes the first child of ll_selectdata whose tag equals the bean's baseid. The break
     * matters because removing a child shifts later indices and leaves count stale. Each child
     * must be a RelativeLayout with a non-null tag, or the cast or equals throws.
     */
    private void removerData(BaseDataBean model)
    {
        int count = ll_selectdata.getChildCount();
        for (int i = 0; i < count; i++)
        {
            RelativeLayout layout = (RelativeLayout) ll_selectdata.getChildAt(i);
            if (layout.getTag().equals(model.baseid))
            {
                ll_selectdata.removeView(layout);
                break;
            }
        }
    }
    
    /**
     * Multiple mode toggles the bean: picking A and then B gives "确定(2)", and tapping A again
     * leaves "确定(1)". At zero the strip is hidden and the label goes back to "确定", while the
     * button stays visible. Single mode replaces the whole selection with this bean, reports it as
     * a one-element list and dismisses.
     */
    private void changeSelView(BaseDataBean bean)
    {
        if (model == MODE_MULTIPLE)
        {
            if (selectMap.containsKey(bean.baseid))
            {
                // 有就删除
                selectMap.remove(bean.baseid);
                removerData(bean);
            }
            else
            {
                // 没有就添加
                selectMap.put(bean.baseid, bean);
                addData(bean);
                slideScrollView();
            }
            if (selectMap.size() > 0)
            {
                tv_confirm.setText("确定(" + selectMap.size() + ")");
                tv_confirm.setVisibility(View.VISIBLE);
            }
            else
            {
                rl_selectlay.setVisibility(View.GONE);
                tv_confirm.setText("确定");
            }
            // Redraws the list so each row's checked state follows selectMap.
            adapter.notifyDataSetChanged();
        }
        else
        {
            selectMap.clear();
            selectMap.put(bean.baseid, bean);
            addData(bean);
            adapter.notifyDataSetChanged();
            ArrayList<BaseDataBean> sList = new ArrayList<BaseDataBean>();
            sList.add(bean);
            if (resultListener != null)
            {
                String sp = BaseDataUtil.convertBaseDataList2Str(sList);
                resultListener.onResult(id, sList,sp);
            }
            dismiss();
        }
    }
    
    /**
     * Both callbacks are ignored while runRequest is set, so loads do not overlap. Refresh starts
     * again at offset 0, and load-more continues after what is loaded: with 20 beans in dataList
     * the next offset is 20.
     */
    private class ListListener implements XListView.IXListViewListener
    {
        @Override
        public void onRefresh()
        {
            if (!runRequest)
            {
                offset = 0;
                requestData();
            }
        }
        
        @Override
        public void onLoadMore()
        {
            if (!runRequest)
            {
                offset = dataList.size();
                requestData();
            }
        }
    }
    
    /**
     * Load-more follows hasmore, and the list is kept in dataList for the next offset. A null or
     * empty list swaps the list view for the no-data layout.
     */
    private void updateList(ArrayList<BaseDataBean> list, boolean hasmore)
    {
        listView.setPullLoadEnable(hasmore);
        dataList = list;
        if (adapter == null)
        {
            listView.setAdapter(adapter);
        }
        else
        {
            adapter.updateList(dataList);
        }
        if (dataList==null || dataList.size()<=0)
        {
            showView(noDataLay, true);
            showView(listView, false);
        }
        else
        {
            showView(noDataLay, false);
            showView(listView, true);
        }
        
    }
    
    /**
     * Does nothing for a null view. It uses GONE rather than INVISIBLE, so a hidden view takes no
     * space.
     */
    private void showView(View v, boolean isShow)
    {
        if (v != null)
        {
            if (isShow)
            {
                v.setVisibility(View.VISIBLE);
            }
            else
            {
                v.setVisibility(View.GONE);
            }
        }
    }
    
}
