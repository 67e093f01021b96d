/*
 * Shows a customer's contacts in a list so one can be picked, with a search box, a letter side bar
 * and a dialog for adding a new contact. onCreate picks one of three data paths. If
 * CAMApp.ci_IsServiceSearch is set, queryContact posts a request and QueryTask fills the list from
 * the response. Otherwise a non-empty list passed in the intent is shown as is, or
 * InitContactdapter loads, sorts and letter-marks contacts from the local database. The list and
 * adapter fields are shared by every path: search filtering always starts from list, and
 * addHandler appends new contacts to it. adapter stays null until one of these paths builds it, so
 * every listener checks it first.
 */
package com.cyvonia.cam.android.customervisit.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.util.FirstVisibleOnScroll;
import com.cyvonia.cam.android.communication.view.SideBar;
import com.cyvonia.cam.android.customerinfo.bean.CustomerContact;
import com.cyvonia.cam.android.customerinfo.db.CustContactDbHelper;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.customervisit.adapter.ContactAdapter;
import com.cyvonia.cam.android.customervisit.task.AddContactTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectContactsActivity extends BaseWatcherActivity
{
    /**
     * Intent extra keys; onCreate reads the contact-list and customer-id keys from the starting
     * intent.
     */
    public static final String EXTRA_CONTACT_ID = "extra_contact_id";
    public static final String EXTRA_CONTACT_NAME = "extra_contacts_name";
    public static final String EXTRA_CUSTOMER_ID = "extra_custoner_id";
    public static final String EXTRA_CONTACT_LIST = "extra_contacts_list";
    private CAMApp app;
    private LayoutProportion proportion;
    private XListView listView;
    private String customerId;
    private String nameStr;
    /**
     * Full, unfiltered contact set; search results are always computed from it, and new contacts
     * are appended to it; null until the intent or a loading task supplies it.
     */
    private ArrayList<CustomerContact> list;
    /**
     * Null until data has loaded; the search, side-bar and add paths each check for null before
     * touching it.
     */
    private ContactAdapter adapter;
    // 侧边条
    private SideBar slideBar;
    private RelativeLayout titleLay, backLay, searchLay, listBody;
    private ImageView backImg, searchImg, delImg, img_add;
    private EditText searchBox;
    private CustomDialog customDialog;
    private EditText reasonEdt;
    private View searchLine;
    /**
     * bafflerLay is the loading overlay inflated into bafflerBody; Helper.waitingOn and waitingOff
     * are called on bafflerBody around each server request.
     */
    private RelativeLayout bafflerLay, bafflerBody;
    private CustContactDbHelper dbHelper;
    /**
     * Empty-state view, shown by QueryTask when no contacts result and hidden again once a contact
     * is added.
     */
    private RelativeLayout nodataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_select_contacts);
        
        app = (CAMApp)getApplication();
        proportion = app.getProportion();
        dbHelper = app.getCusContactDbHelper(app.getTenant());
        // Unchecked cast; when the extra is absent, list is null and the non-service path below
        // falls through to the database load.
        list = (ArrayList<CustomerContact>)getIntent().getSerializableExtra(EXTRA_CONTACT_LIST);
        // Order matters: initView fills the view fields that initListView (listBody),
        // initSearchBox, initParams (backImg, searchLay) and initEvent all dereference.
        initView();
        initListView();
        initSearchBox();
        initParams();
        initEvent();
        if (CAMApp.ci_IsCanAddCus)
        {
            img_add.setVisibility(View.VISIBLE);
        }
        // Read before either queryContact or the add dialog can run, since both send customerId.
        customerId = getIntent().getStringExtra(EXTRA_CUSTOMER_ID);
        // Server mode has no letter index or local search, so the side bar and search row are
        // hidden before the fetch starts.
        if(CAMApp.ci_IsServiceSearch){
        	slideBar.setVisibility(View.GONE);
            searchLay.setVisibility(View.GONE);
            searchLine.setVisibility(View.GONE);
        	queryContact();
        }else{
	        // A preloaded list is shown without sorting or first-letter marking and without the
	        // scroll callbacks, so the side bar and search row are hidden here as well.
	        if(list != null && list.size() > 0){
	            adapter = new ContactAdapter(SelectContactsActivity.this, app, list, listView);
	            listView.setAdapter(adapter);
	            slideBar.setVisibility(View.GONE);
	            searchLay.setVisibility(View.GONE);
	            searchLine.setVisibility(View.GONE);
	        }else{
	        	// 联系人数据
	            new InitContactdapter().execute("");
	        }
        }
    }

    // 初始化View
    private void initView()
    {
        titleLay = (RelativeLayout)findViewById(R.id.select_contact_title);
        backLay = (RelativeLayout)findViewById(R.id.back_select_lay);
        searchLay = (RelativeLayout)findViewById(R.id.contact_search);
        listBody = (RelativeLayout)findViewById(R.id.contact_list_lay);
        bafflerBody = (RelativeLayout)findViewById(R.id.choose_contact_baffle_layout);
        slideBar = (SideBar)findViewById(R.id.choose_contact_slidebar);
        searchBox = (EditText)findViewById(R.id.contact_search_box);
        searchImg = (ImageView)findViewById(R.id.contact_search_image);
        backImg = (ImageView)findViewById(R.id.back_select_img);
        delImg = (ImageView)findViewById(R.id.contact_search_delete);
        searchLine = (View)findViewById(R.id.contact_line);
        img_add = (ImageView)findViewById(R.id.img_add);
        // 初始化加载动画
        bafflerLay = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        // The overlay fills the whole body and starts hidden; it is shown only while a request is
        // pending.
        bafflerBody.addView(bafflerLay, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        bafflerLay.setVisibility(View.GONE);
        Helper.setProgressFor6((ProgressBar)bafflerLay.findViewById(R.id.progressBar1));
        nodataLayout = (RelativeLayout)findViewById(R.id.nodataLay);
        ImageView imgnodata = (ImageView)findViewById(R.id.customer_visit_none_img);
        Helper.setHeightAndWidth(imgnodata, proportion.titleH * 3, proportion.titleH * 3);
    }

    // 初始化列表控件
    private void initListView()
    {
        // The list view is created in code and attached to listBody, which initView must already
        // have found.
        listView = new XListView(this);
        listView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
        listView.setDividerHeight(1);
        listView.setXListViewListener(new XListView.IXListViewListener()
        {
            @Override
            public void onRefresh()
            {
                // Both pull gestures are disabled below, so this only ends a refresh if one is
                // ever started.
                listView.stopRefresh();
            }

            @Override
            public void onLoadMore()
            {

            }
        });
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listBody.addView(listView);
    }

    // 初始化页面参数
    private void initParams()
    {

        // 返回按钮
        Helper.setHeightAndWidth(backImg, proportion.title_backH, proportion.title_backW);
        // 搜索框
        searchLay.getLayoutParams().height = proportion.searchH;
    }

    // 初始化搜索框
    private void initSearchBox()
    {
        // 回车按钮监听
        searchBox.setOnKeyListener(onEnterKey);
        // EditView焦点变化监听
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Focused: the icon is pinned to the left edge with a 10px margin and the box sits
                // to its right. Unfocused: the box is centred and the icon sits just left of it.
                if (hasFocus)
                {
                    RelativeLayout.LayoutParams searchImgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    searchImgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    searchImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    searchImgParams.setMargins(10, 0, 0, 0);
                    searchImg.setLayoutParams(searchImgParams);
                    RelativeLayout.LayoutParams searchBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    searchBoxParams.addRule(RelativeLayout.RIGHT_OF, R.id.contact_search_image);
                    searchBoxParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    searchBox.setLayoutParams(searchBoxParams);
                }
                else
                {
                    RelativeLayout.LayoutParams searchImgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    searchImgParams.addRule(RelativeLayout.LEFT_OF, R.id.contact_search_box);
                    searchImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    searchImg.setLayoutParams(searchImgParams);
                    RelativeLayout.LayoutParams searchBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    searchBoxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    searchBox.setLayoutParams(searchBoxParams);
                }
            }
        });
        searchLay.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                searchBox.requestFocus();
                // toggleSoftInput switches the keyboard state instead of forcing it open, so
                // tapping while the keyboard is up can close it.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); // 获取InputMethodManager组件
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 设置输入法组件状态

            }
        });
        searchBox.addTextChangedListener(new TextChangListener());
    }

    // 回车方法
    View.OnKeyListener onEnterKey = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // The key action is not checked, so both the down and up events of Enter hide the
            // keyboard and clear focus; returning true consumes the key, so no newline reaches the
            // box.
            if (keyCode == KeyEvent.KEYCODE_ENTER)
            {
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                searchBox.clearFocus();
                return true;
            }
            return false;
        }
    };

    /**
     * 自定义的文本监听器
     * 
     */
    class TextChangListener implements TextWatcher
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            // The query is lower-cased and always run against the full list, so deleting
            // characters widens the results. For example, going from "li" back to "l" searches
            // list again with "l".
            String str = s.toString();
            str = str.toLowerCase();
            // Empty text restores the full list and hides the clear icon.
            if (str == null || str.length() == 0)
            {
                delImg.setVisibility(View.GONE);
                // While data is still loading adapter is null, so typed text only toggles the
                // clear icon and nothing is filtered.
                if (adapter != null)
                {
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                delImg.setVisibility(View.VISIBLE);
                ArrayList<CustomerContact> searchList = CustomerToolKit.search(list, str);
                if (adapter != null)
                {
                    adapter.setList(searchList);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
    }

    // 事件
    private void initEvent()
    {
        delImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Setting empty text fires afterTextChanged, which restores the full list and
                // hides this icon.
                searchBox.setText("");
            }
        });

        backLay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (searchBox != null)
                {
                    // The keyboard is hidden before finish so it does not stay open over the
                    // previous screen.
                    Helper.hideInputMethod(SelectContactsActivity.this, searchBox);
                }
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        slideBar.setOnTouchingLetterChangedListener(new SliderbarListener());
        img_add.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The dialog and its EditText are built once and reused; the text is cleared and
                // both buttons are re-attached on every open.
                if(customDialog == null)
                {
                    customDialog = new CustomDialog(SelectContactsActivity.this);
                    RelativeLayout reasonLayout = (RelativeLayout)LayoutInflater.from(SelectContactsActivity.this)
                            .inflate(R.layout.dialog_face_audit_reason, null);
                    reasonEdt = (EditText)reasonLayout.findViewById(R.id.face_audit_reason);
                    reasonEdt.setHint("请输入联系人名称");
                    customDialog.setCancelable(false);
                    customDialog.setView(reasonLayout);
                    customDialog.setTitle("添加联系人");
                }
                reasonEdt.setText("");
                customDialog.setPositiveButton("确定", new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // Stored in a field because addHandler reads it later, when the task
                        // reports back.
                        nameStr = reasonEdt.getText().toString();
                        if (TextUtils.isEmpty(nameStr))
                        {
                            T.showShort(SelectContactsActivity.this, "请填写名称");
                            return;
                        }
                        Helper.hideInputMethod(SelectContactsActivity.this, reasonEdt);
                        // The overlay stays up until addHandler turns it off, whether the add
                        // succeeded or failed.
                        Helper.waitingOn(bafflerBody);
                        new AddContactTask(SelectContactsActivity.this, addHandler, null).exe(
                                customerId, nameStr);
                        // Dismissed only after a non-empty name is submitted; an empty name leaves
                        // the dialog open showing a toast.
                        customDialog.dismiss();
                    }

                });
                customDialog.setNegativeButton("取消", new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        customDialog.dismiss();
                    }

                });
                customDialog.showDialog();

            }
        });
    }
    
    /**
     * Receives AddContactTask's result. what == 0 means success, with obj holding the new contact
     * id; any other value carries an error message string in obj.
     */
    private final Handler addHandler = new Handler(new Handler.Callback()
    {        
        @Override
        public boolean handleMessage(@NonNull Message msg)
        {
            Helper.waitingOff(bafflerBody);
            if(msg.what == 0)
            {
                CustomerContact customercontact = new CustomerContact();
                customercontact.setId(msg.obj.toString());
                customercontact.setName(nameStr);
                customercontact.setCustomerid(customerId);
                // The contact is cached locally only in database mode, because server mode never
                // reads the local database.
                if(!CAMApp.ci_IsServiceSearch){
                	app.getCusContactDbHelper(app.getTenant()).replaceContact(customercontact);
                }
                // 列表可能尚未加载（如服务端查询无结果）
                if (list == null)
                {
                    list = new ArrayList<CustomerContact>();
                }
                list.add(customercontact);
                // When no adapter exists yet (for example, after an empty server result), one is
                // built over the new list and the list view is made visible again.
                if (adapter == null)
                {
                    adapter = new ContactAdapter(SelectContactsActivity.this, app, list, listView);
                    listView.setAdapter(adapter);
                    listView.setVisibility(View.VISIBLE);
                }else{
                    adapter.notifyDataSetChanged();
                }
                nodataLayout.setVisibility(View.GONE);
            }
            else
            {
                T.showShort(SelectContactsActivity.this, (String)msg.obj);
            }
            
            return true;
        }
    });

    private class SliderbarListener implements SideBar.OnTouchingLetterChangedListener
    {

        @Override
        public void onTouchingLetterChanged(String s)
        {
            // "#" jumps to the top. Any other letter uses the adapter's first position for that
            // character, and -1 (no contact under that letter) leaves the scroll unchanged.
            if (adapter != null)
            {
                // 该字母首次出现的位置
                if (s.equals("#") && listView != null)
                {
                    listView.setSelection(0);
                }
                else
                {
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1 && listView != null)
                    {
                        listView.setSelection(position);
                    }
                }
            }
        }
    }
    
    private void queryContact()
    {
        // If building the request throws, the exception is printed and no task runs.
        Helper.waitingOn(bafflerBody);
        // Passed a null handler and null task map; results are handled entirely in onPostExecute
        // below.
        QueryTask task = new QueryTask(SelectContactsActivity.this, null, null);
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.Contact));
        JSONObject jobj = new JSONObject();
        try
        {
            // The request body is {"version":0,"customerid":<customerId>}, encoded as UTF-8.
            jobj.put("version", 0);
            jobj.put("customerid", customerId);
            StringEntity se = new StringEntity(jobj.toString(), "utf-8");
            request.setEntity(se);
            task.execute(new HttpJson(request));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    class QueryTask extends BaseAsyncTask
    {
        public QueryTask(Context context, Handler h, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map)
        {
            super(context, h, map);
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            // If the task was cancelled, only the overlay is cleared and the list stays unchanged.
            super.onPostExecute(result);
            if(isCancelled())
            {
                Helper.waitingOff(bafflerBody);
                return;
            }
            
            if(Helper.check(result))
            {
                try
                {
                    JSONArray changeJArray = result.optJSONArray("changelist");
                    // A missing or empty changelist leaves list as it was, so a list passed in
                    // through the intent survives an empty response.
                    if(changeJArray != null && changeJArray.length() > 0)
                    {
                        ArrayList<CustomerContact> tempList = new ArrayList<CustomerContact>();
                        CustomerToolKit toolKit = new CustomerToolKit();
                        for(int i = 0;i<changeJArray.length(); i++)
                        {
                            JSONObject obj = changeJArray.getJSONObject(i);
                            CustomerContact contact = toolKit.changContactJson(obj);
                            contact.setPhonetic(null);
                            tempList.add(contact);
                        }
                        // list is replaced only after every entry has parsed; an exception partway
                        // through keeps the previous list.
                        list = tempList;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // The error text falls back from "explanation" to "message", and then to an empty
                // toast if neither is present.
                String expStr = result.optString("explanation", "");
                if(expStr.equals(""))
                {
                    expStr = result.optString("message", "");
                }
                Toast.makeText(SelectContactsActivity.this, expStr, Toast.LENGTH_LONG)
                        .show();
            }
            // Whichever list resulted, the view shows either it or the empty-state layout, and the
            // overlay is then cleared.
            if(list != null && list.size() > 0)
            {
                adapter = new ContactAdapter(SelectContactsActivity.this, app, list, listView);
                listView.setAdapter(adapter);
                nodataLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            else
            {
                nodataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            Helper.waitingOff(bafflerBody);
        }
    }

    /**
     * Loads local contacts off the main thread; the Drawable result is always null and the String
     * argument is ignored.
     */
    class InitContactdapter extends android.os.AsyncTask<String, Integer, Drawable>
    {

        @Override
        protected Drawable doInBackground(String... params)
        {
            // Runs on the background thread and assigns the shared field, which onPostExecute then
            // reads on the main thread.
            list = dbHelper.getCustomerContacts();
            // Sorting and first-letter marking both happen before the adapter is built, so the
            // list is ordered and flagged when first shown.
            CustomerToolKit.sort(list);
            CustomerToolKit.isFirstLetterVisible(list);
            return null;
        }

        @Override
        protected void onPostExecute(Drawable result)
        {
            super.onPostExecute(result);

            adapter = new ContactAdapter(SelectContactsActivity.this, app, list, listView);
            listView.setAdapter(adapter);
            // As the list scrolls, the side bar highlights the first letter reported by the
            // adapter.
            adapter.setFirstVisibleOnScroll(new FirstVisibleOnScroll()
            {

                @Override
                public void onScroll(char firstLetter)
                {
                    if (slideBar != null)
                    {
                        slideBar.setLightLetter(firstLetter);
                    }
                }
            });
            // The adapter reports where scrolling stopped, and these callbacks store that position
            // and top offset back into the same adapter.
            adapter.setCallBack(new ContactAdapter.CallBack()
            {

                @Override
                public void onListenStopPosition(int position)
                {
                    if (adapter != null)
                    {
                        adapter.setStop_position(position);
                    }
                }

                @Override
                public void onListenStopTop(int top)
                {
                    if (adapter != null)
                    {
                        adapter.setStop_top(top);
                    }

                }
            });
        }
    }
}
