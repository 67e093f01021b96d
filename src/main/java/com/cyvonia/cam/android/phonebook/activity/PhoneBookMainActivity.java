/*
 * Runs the phone book screen. On creation it builds a local SQL executor for the current tenant,
 * an in-memory query manager over it, and an update manager that syncs with the server starting
 * from the locally stored version. While syncing, the baffle overlay shows percentages posted to
 * ShowProHandler. When the update ends the overlay is hidden, and on success the query manager
 * loads data and the staff list is refreshed. The title toggles a combobox whose choice, delivered
 * through comboboxHandler, swaps between the department view and the staff view, and the search
 * field filters whichever of the two is showing.
 */
package com.cyvonia.cam.android.phonebook.activity;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.subview.Combobox;
import com.cyvonia.cam.android.phone.subview.KeyValue;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phonebook.db.DBPhoneBookHelper;
import com.cyvonia.cam.android.phonebook.db.SQLExecute;
import com.cyvonia.cam.android.phonebook.model.StaffSet;
import com.cyvonia.cam.android.phonebook.query.MemoryQueryManager;
import com.cyvonia.cam.android.phonebook.update.PhoneBookUpdateManager;
import com.cyvonia.cam.android.phonebook.update.UpdateListener;
import com.cyvonia.cam.android.phonebook.util.Fail;
import com.cyvonia.cam.android.phonebook.util.MsgUtil;
import com.cyvonia.cam.android.phonebook.view.DeptView;
import com.cyvonia.cam.android.phonebook.view.RightCharacterIndexView;
import com.cyvonia.cam.android.phonebook.view.StaffView;

import java.util.ArrayList;

public class PhoneBookMainActivity extends Activity {
    private RelativeLayout title;
    // 返回菜单虚拟键
    private Button goback;
    // 切换列表类型栏
    private Combobox phoneBookCombobox;
    private ImageView searchImageView;
    private ImageView searchDeleteImageView;
    private EditText searchEditText;
    private RelativeLayout searchRow;
    private LayoutProportion proportion;
    private Handler showSynProHandler;
    private MemoryQueryManager queryMng;
    private PhoneBookUpdateManager updateMng;
    private StaffView staffView;
    private DeptView deptView;
    /**
     * These two values serve as the combobox item values, as the msg.what that comboboxHandler
     * compares against, and as the contents of listViewType, which decides which list searchQuery
     * filters.
     */
    private static final int DEPT_LIST = 0;
    private static final int STAFF_LIST = 1;
    private int listViewType;
    // 电话簿主界面块
    private RelativeLayout bodyListLayout;
    // 进度栏
    private RelativeLayout baffle;
    // 同步进度
    private TextView synPro;
    // 同步进度百分比
    private final String SYN_PROGRESS = "正在同步中...";
    // 圆形进度条
    private ProgressBar synEaBar;
    // 群集中标题
    private TextView titleTextView;
    /**
     * The arrow is shown only in the all-departments style; both list views also receive it.
     */
    private ImageView titleImageView;
    // 测试搜索无结果
    private ImageView serachNooneImageView;
    private TextView serachNooneTextView;
    // 右侧索引
    private RightCharacterIndexView mCharacterIndexView;
    CAMApp app;
    private MsgUtil.SendReceive sendReceive;
    private MsgUtil.DeliverReceive deliverReceive;
    /**
     * Starts as USER_OWN_DEPT_STAFFS but is replaced in onCreate by the application's setting; it
     * is passed to both the update and the load, and decides whether the title opens the combobox.
     */
    private int phonebookType;
    private boolean isRootLayer;

    /**
     * The receivers are created once per activity instance, so the same objects are registered in
     * onResume and unregistered in onPause on every cycle.
     */
    public PhoneBookMainActivity() {
        sendReceive = new MsgUtil().getSendReceive();
        deliverReceive = new MsgUtil().getDeliverReceive();
        phonebookType = CAMApp.USER_OWN_DEPT_STAFFS;
        isRootLayer = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonebook_main);
        // The cast requires the application object to be a CAMApp.
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        phonebookType = app.getPhonebookStyle();
        baffle = (RelativeLayout) findViewById(R.id.phonebook_baffle);
        showSynProHandler = new ShowProHandler();
        // The same executor backs the query manager and supplies the local version number sent
        // during the update.
        SQLExecute executer = new SQLExecute(new DBPhoneBookHelper(this), CAMApp
                .getInstance().getTenant());
        queryMng = new MemoryQueryManager(executer);
        updateMng = new PhoneBookUpdateManager(app.getRequestUrl(), this,
                CAMApp.getInstance().getTenant(), showSynProHandler);
        // 设置本地版本号，之后发送该版本号到服务器，已版本号对比更新模式
        updateMng.setVersion(executer.queryVersion());
        // 开始数据更新
        updateMng.update(new UpdateListener() {
            @Override
            public void success() {
                // The in-memory load starts only after a successful sync and receives the sync
                // task's data. staffView is assigned by initLayout at the end of onCreate, so this
                // callback has to run after onCreate returns.
                queryMng.load(new MemoryQueryManager.LoadFinishListener() {
                    @Override
                    public void success() {
                        staffView.notifyNewData(queryMng.getAllStaff()
                                .getALL());
                    }

                    @Override
                    public void fail(Fail fail) {
                        // TODO
                        // 此处应添加加载失败提示
                    }
                }, phonebookType, updateMng.geTask().getData());
                // The overlay is hidden as soon as the load is requested, not when it finishes.
                baffle.setVisibility(View.GONE);
                // The title becomes clickable after any update outcome, whatever phonebookType is.
                title.setClickable(true);
            }

            @Override
            public void fail(Fail fail) {
                // A failed sync only removes the overlay, and nothing is loaded into memory.
                baffle.setVisibility(View.GONE);
                title.setClickable(true);
            }
        }, phonebookType);
        // STAFF_LIST matches the combobox's default selection and the staff view, which is stacked
        // visible on top.
        listViewType = STAFF_LIST;
        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasts carrying exactly these action strings reach the two SMS receivers.
        IntentFilter sendFilter = new IntentFilter();
        sendFilter.addAction("SENT_SMS_ACTION");
        IntentFilter deliverFilter = new IntentFilter();
        deliverFilter.addAction("DELIVERED_SMS_ACTION");
        // 注册短信送达广播监听
        registerReceiver(deliverReceive, deliverFilter);
        // 注册短信发送广播监听
        registerReceiver(sendReceive, sendFilter);
    }

    /**
     * The title, search row and combobox must be built first, because both list views are
     * constructed with searchEditText, phoneBookCombobox and titleImageView. initTitle in turn
     * needs baffle, which onCreate sets beforehand.
     */
    private void initLayout() {
        initTitle();
        initSearchRow();
        initCombobox();

        staffView = new StaffView(this, queryMng, null, proportion, searchEditText,
                phoneBookCombobox, titleImageView);
        deptView = new DeptView(this, queryMng, proportion, searchEditText,
                phoneBookCombobox, titleImageView);
        bodyListLayout = (RelativeLayout) findViewById(R.id.phone_book_body_list_layout);
        // The department view is added first and hidden, and the staff view is added above it, so
        // the staff list shows at start.
        bodyListLayout.addView(deptView, Helper.fillparent);
        deptView.setVisibility(View.GONE);
        bodyListLayout.addView(staffView, Helper.fillparent);
        mCharacterIndexView = (RightCharacterIndexView) findViewById(R.id.rightCharacterListView);
        // The right-hand index view starts hidden.
        mCharacterIndexView.setVisibility(View.GONE);
    }

    private void initSearchRow() {
        searchRow = (RelativeLayout) findViewById(R.id.phonebook_search_bg);
        // Every size here comes from the screen proportion object rather than from the layout
        // file.
        searchRow.getLayoutParams().height = proportion.phonebookSearchRowH;
        searchImageView = (ImageView) findViewById(R.id.phonebook_search_imagebtn);
        searchDeleteImageView = (ImageView) findViewById(R.id.phonebook_search_delete_btn);
        RelativeLayout leftMarginLayout = (RelativeLayout) findViewById(R.id.search_left_margin_block);
        RelativeLayout rightMarginLayout = (RelativeLayout) findViewById(R.id.search_delete_right_margin_block);

        leftMarginLayout.getLayoutParams().width = proportion.phonebookSearchBtnMarginLeftW;
        // Both margin blocks take the left-margin width, so the search and delete icons are inset
        // equally.
        rightMarginLayout.getLayoutParams().width = proportion.phonebookSearchBtnMarginLeftW;
        searchImageView.getLayoutParams().height = proportion.phonebookSearchBtnH;
        searchImageView.getLayoutParams().width = proportion.phonebookSearchBtnH;

        searchDeleteImageView.getLayoutParams().height = proportion.phonebookSearchBtnH;
        searchDeleteImageView.getLayoutParams().width = proportion.phonebookSearchBtnH;

        /*
         * 添加搜索过滤
         */
        searchEditText = (EditText) findViewById(R.id.phonebook_search_edittext);
        // Each edit triggers a full search. The text is read back from the field itself rather
        // than from the Editable argument.
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = searchEditText.getText().toString();
                searchQuery(key);

            }
        });

        searchDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text already fires the watcher with an empty string. The explicit
                // null call then runs the same empty-key branch a second time.
                searchEditText.setText("");
                searchQuery(null);
            }
        });
    }

    /**
     * For the staff list, an empty or null key shows all staff, and any other key shows the query
     * result. For the department list, an empty key redisplays the current department, while a key
     * is matched against all staff and the hits are kept only if they belong to the current
     * department. A null query result clears the list and shows the no-result overlay in either
     * mode.
     */
    private void searchQuery(String str) {
        if (listViewType == STAFF_LIST) {
            StaffSet staffSet;
            if (str == null || str.length() == 0) {
                staffSet = queryMng.getAllStaff();
                showSearchNoone(false);
            } else {
                /*
                 * 添加搜索用户
                 */
                staffSet = queryMng.queryStaff(str);
            }
            if (staffSet == null) {
                staffView.clearData();
                showSearchNoone(true);
            } else {
                showSearchNoone(false);
                staffView.notifyNewData(staffSet.getALL());
            }
        } else {
            deptView.getBottomVisible();
            if (str == null || str.length() == 0) {
                // Setting the current department to itself makes the view redisplay that
                // department unfiltered.
                deptView.setCurrentDept(deptView.getCurrentDept());
                showSearchNoone(false);
            } else {
                StaffSet staffSet = queryMng.queryStaff(str);
                if (staffSet == null) {
                    deptView.notifyQueriedStaff(null);
                    showSearchNoone(true);
                } else {
                    // The filtered set starts empty and collects only matches inside the current
                    // department. For example, if 5 staff match the key and 2 belong to the
                    // department, then 2 are shown.
                    StaffSet finalStaffSet = new StaffSet();
                    /*
                     * 遍历选出部门下的符合查找条件的联系人
                     */
                    for (int i = 0; i < staffSet.getALL().size(); i++) {
                        if (queryMng.isStaffBelongDept(deptView.getCurrentDept(),
                                staffSet.get(i))) {
                            finalStaffSet.add(staffSet.get(i));
                        }
                    }
                    if (finalStaffSet == null) {
                        deptView.notifyQueriedStaff(null);
                        showSearchNoone(true);
                    } else {
                        showSearchNoone(false);
                        deptView.notifyQueriedStaff(finalStaffSet.getALL());
                    }
                }
            }
        }
    }

    private void initTitle() {
        title = (RelativeLayout) findViewById(R.id.phone_book_title);
        title.getLayoutParams().height = proportion.titleH;
        goback = (Button) findViewById(R.id.phonebook_gobackmore);
        goback.getLayoutParams().width = proportion.titleButtonW;
        goback.getLayoutParams().height = proportion.titleButtonH;
        titleTextView = (TextView) findViewById(R.id.phonebook_title_textview);
        titleImageView = (ImageView) findViewById(R.id.phonebook_title_image);
        /*
         * 根据配置来选择是否需要下拉列表的三角
         */
        if (phonebookType == CAMApp.ALL_DEPTS_STAFFS_STYLE) {
            titleImageView.setVisibility(View.VISIBLE);
            title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (showCombobox()) {
                        titleImageView
                                .setImageResource(R.drawable.arrow_top);
                    } else {
                        titleImageView
                                .setImageResource(R.drawable.arrow_down);
                    }
                }
            });
            title.setClickable(true);
        } else {
            titleImageView.setVisibility(View.GONE);
            title.setClickable(false);
        }

        // Leaving through this button uses the same slide-right animation as the back key.
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneBookMainActivity.this.finish();
                PhoneBookMainActivity.this.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        // The progress text is looked up on the whole activity, while the progress bar and the
        // no-result views are searched for inside the baffle overlay.
        synPro = (TextView) findViewById(R.id.syn_eab_process);
        synEaBar = (ProgressBar) baffle.findViewById(R.id.syn_eab_progress);
        serachNooneImageView = (ImageView) baffle.findViewById(R.id.search_noone);
        serachNooneTextView = (TextView) baffle.findViewById(R.id.search_noone_textview);
    }

    private void initCombobox() {
        // Each entry pairs a display label with one of the list-type constants. comboboxHandler
        // checks msg.what against these same constants.
        ArrayList<KeyValue<String, Integer>> map = new ArrayList<KeyValue<String, Integer>>();
        map.add(new KeyValue<String, Integer>("部门", DEPT_LIST));
        map.add(new KeyValue<String, Integer>("员工", STAFF_LIST));
        phoneBookCombobox = new Combobox(this, comboboxHandler, map, proportion);
        // The default must match the initial listViewType of STAFF_LIST.
        phoneBookCombobox.setDefaultSelectButton(STAFF_LIST);
        RelativeLayout body = (RelativeLayout) findViewById(R.id.phone_book_body);
        body.addView(phoneBookCombobox);
        // The combobox stays hidden until the title is tapped.
        phoneBookCombobox.setVisibility(View.GONE);
    }

    /**
     * Toggles the combobox and returns true only when this call made it visible. The title click
     * uses the result to choose the arrow direction.
     */
    public boolean showCombobox() {
        boolean result = false;
        if (phoneBookCombobox.getVisibility() == View.VISIBLE) {
            phoneBookCombobox.setVisibility(View.GONE);
        } else {
            phoneBookCombobox.setVisibility(View.VISIBLE);
            result = true;
        }
        return result;
    }

    /**
     * Reuses the sync overlay as the no-result message by hiding its progress bar and text. Hiding
     * it removes the whole overlay, including any sync progress.
     */
    private void showSearchNoone(boolean isShow) {
        if (isShow) {
            baffle.setVisibility(View.VISIBLE);
            synEaBar.setVisibility(View.GONE);
            synPro.setVisibility(View.GONE);
            serachNooneImageView.setVisibility(View.VISIBLE);
            serachNooneTextView.setVisibility(View.VISIBLE);
            serachNooneTextView.setText("没有联系人");
        } else {
            baffle.setVisibility(View.GONE);
        }

    }

    /**
     * Handles a combobox choice. listViewType is assigned before the search text is cleared,
     * because clearing fires the watcher, and searchQuery must then act on the newly chosen list.
     */
    Handler comboboxHandler = new Handler() {
        public void handleMessage(Message msg) {
            titleImageView.setImageResource(R.drawable.arrow_down);
            listViewType = msg.what;
            searchEditText.setText("");
            if (msg.what == STAFF_LIST) {
                searchEditText.setHint(R.string.phonebook_search_staff);
                deptView.setVisibility(View.GONE);
                staffView.setVisibility(View.VISIBLE);
                staffView.refreshSelectStaffBottom();
                // Switching to staff always reloads the complete staff set, discarding any earlier
                // filter.
                staffView.notifyNewData(queryMng.getAllStaff().getALL());
                titleTextView.setText(R.string.phonebook_title_allstaff);

            } else if (msg.what == DEPT_LIST) {
                searchEditText.setHint(R.string.phonebook_search_dept);
                deptView.setVisibility(View.VISIBLE);
                deptView.refreshBottom();
                staffView.setVisibility(View.GONE);
                titleTextView.setText(R.string.phonebook_title_dept);
                /*
                 * 刷新当前电话簿界面
                 */
                deptView.setCurrentDept(deptView.getCurrentDept());
            }
            // The keyboard is hidden after every switch, so the new list is not covered.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        }
    };

    /**
     * The back key is always consumed. If either view shows its bottom bar, back clears the
     * selections and stays on the screen; otherwise it closes the screen with the slide-right
     * animation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (staffView.getBottomVisible() == View.VISIBLE
                    || deptView.getBottomVisible() == View.VISIBLE) {
                staffView.clearSelectStateListAndMap();
                deptView.clearSelectState();
            } else {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so each receiver is registered only while
        // the screen is in the foreground.
        unregisterReceiver(deliverReceive);
        unregisterReceiver(sendReceive);
    }

    @Override
    protected void onDestroy() {
        // staffView is null if onCreate never reached initLayout.
        if (staffView != null) {
            staffView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Clearing fires the text watcher, which re-runs searchQuery with an empty key and restores
     * the unfiltered list.
     */
    public void clearSearchText() {
        searchEditText.setText("");
    }

    /**
     * This handler is given to the update manager and writes each progress value into the overlay
     * text. The value in msg.obj is placed between the prefix and a percent sign, so an obj of 40
     * yields the prefix followed by "40%".
     */
    private class ShowProHandler extends Handler {
        public void handleMessage(Message msg) {
            String showProString = SYN_PROGRESS + msg.obj + "%";
            synPro.setText(showProString);
            super.handleMessage(msg);
        }

    }

}
