/*
 * Loads a list of staff from a background task, lets the user mark some of them, and posts the
 * marked ids through UnbindStaffTask, then drops those staff from the list once the reply reports
 * success. onCreate builds the adapter over bindStaffs and starts GetBindStaffsTask, whose reply
 * on handler fills bindStaffs from the tenant's staff map, sorts it and shows it. The adapter is
 * given showHandler, which shows or hides the action menu and keeps selectStaffs in step with
 * marked rows. The confirm button runs doPost, and sendRequestHandler applies the result.
 * baffleLayout covers the screen from each request until its handler runs, and search only swaps
 * the rows shown, never bindStaffs itself.
 */
package com.cyvonia.cam.android.unbindphone.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.organization.utils.CreIndex;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.BaffleView;
import com.cyvonia.cam.android.unbindphone.adapter.UnbindListAdapter;
import com.cyvonia.cam.android.unbindphone.task.GetBindStaffsTask;
import com.cyvonia.cam.android.unbindphone.task.UnbindStaffTask;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class UnbindExceedTimesActivity extends BaseWatcherActivity {

    /**
     * Cover layer holding a BaffleView, made visible when a request starts and hidden by whichever
     * handler receives the reply.
     */
    private RelativeLayout baffleLayout;
    private CodeName cn;
    private CAMApp app;
    /**
     * The full loaded list; the adapter is pointed back at this same list after search, cancel,
     * select-all and removal, while search results are separate lists.
     */
    private ArrayList<Staff> bindStaffs;
    private RelativeLayout nodataLayout;
    private ArrayList<Dept> deptList;
    private Context context;
    private UnbindListAdapter adapter;
    private LayoutProportion proportion;
    /**
     * Department lookup built from deptList in onCreate and handed to the adapter.
     */
    private HashMap<String, String> deptMap;
    private Utils utils;
    private Index4Str index4name;
    private Index4phonetic index4phonetic;
    private Button cancel;
    private Button selectAll;
    private Button confirm;
    /**
     * Message codes for showHandler; the adapter receives that handler in its constructor.
     */
    public static final int SHOWMENU = 1;
    public static final int HIDEMENU = 2;
    public static final int SELECTSTAFF = 3;
    public static final int UNSELECTSTAFF = 4;
    private LinearLayout menu;
    private RelativeLayout list_lay;
    private ListView listView;
    /**
     * Ids of the marked staff, in the order they were marked; doPost sends this list as it stands.
     */
    private ArrayList<String> selectStaffs;
    private RelativeLayout staffSearch;
    private ImageView deleteBtn;
    private ImageView search_img;
    private EditText searchBox;
    private TextView title;
    /**
     * Tenant staff lookup by id, read once in onCreate; ids from the fetch that are not in it
     * never reach the list.
     */
    private HashMap<String, Staff> staffHashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unbind_phone_activity);
        app = (CAMApp) this.getApplication();
        bindStaffs = new ArrayList<Staff>();
        cn = new CodeName();
        staffHashMap = app.getStaffMap(app.getTenant(), false);
        context = this;
        deptList = new ArrayList<Dept>();
        selectStaffs = new ArrayList<String>();
        utils = new Utils();
        index4name = new Index4Str();
        index4phonetic = new Index4phonetic();
        deptList.addAll(utils.getDeptList(app.getDeptMap(
                CAMApp.getInstance().getTenant(), false)));
        deptMap = cn.getDeptName(deptList);
        // Must be set before initView, which reads proportion.searchH, title_backH and
        // title_backW.
        proportion = app.getProportion();
        // The adapter wraps bindStaffs while it is still empty; it is attached to listView only
        // after initView, because initView is what creates listView.
        adapter = new UnbindListAdapter(bindStaffs, this, proportion, deptMap,
                showHandler);
        initView();
        // The title keeps its layout text unless the starting intent carries a non-empty "back"
        // extra.
        String text = getIntent().getStringExtra("back");
        if (text != null && !text.equals("")) {
            title.setText(text);
        }
        listView.setAdapter(adapter);
        // The reply arrives on handler, which also hides the baffle shown on the next line.
        new GetBindStaffsTask(this, handler, null).doPost();
        baffleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Resets every row's selected flag; unlike setSelectTag it tolerates a null or empty list.
     */
    private void clearSelectStatus() {
        if (bindStaffs != null && bindStaffs.size() > 0) {
            for (int i = 0; i < bindStaffs.size(); i++) {
                bindStaffs.get(i).setSelected(false);
            }
        }
    }

    /**
     * Sets the same flag on every loaded row; callers pair it with adapter.setStaffs so the rows
     * redraw.
     */
    private void setSelectTag(boolean isSelected) {
        for (int i = 0; i < bindStaffs.size(); i++) {
            bindStaffs.get(i).setSelected(isSelected);
        }
    }

    private void initView() {
        RelativeLayout back = (RelativeLayout) this
                .findViewById(R.id.goout_select_lay);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.select_staff_list_back_text);
        BaffleView baffleView = new BaffleView(this);
        baffleLayout = (RelativeLayout) findViewById(R.id.baffle_layer);
        baffleLayout.addView(baffleView);
        cancel = (Button) findViewById(R.id.cancel);
        selectAll = (Button) findViewById(R.id.select_all);
        confirm = (Button) findViewById(R.id.unbind);
        // Unmarks all rows, empties the selection and hides the menu, so nothing stale is posted
        // later.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelectTag(false);
                adapter.setStaffs(bindStaffs);
                selectStaffs.clear();
                menu.setVisibility(View.GONE);
            }
        });
        selectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks every row and replaces selectStaffs with every id, so pressing this twice,
                // or after picking rows by hand, leaves no duplicate ids in the list that is
                // posted.
                setSelectTag(true);
                adapter.setStaffs(bindStaffs);
                selectStaffs.clear();
                for (int i = 0; i < bindStaffs.size(); i++) {
                    selectStaffs.add(bindStaffs.get(i).getId());
                }
            }
        });
        // doPost sends selectStaffs even when nothing is marked.
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doPost();
            }
        });
        menu = (LinearLayout) findViewById(R.id.menu);
        list_lay = (RelativeLayout) findViewById(R.id.list_lay);
        // The list view is created in code rather than the layout and placed inside list_lay.
        listView = new ListView(this);
        list_lay.addView(listView);
        staffSearch = (RelativeLayout) findViewById(R.id.staff_search);
        // Search bar height comes from the app's proportion values.
        staffSearch.getLayoutParams().height = proportion.searchH;
        deleteBtn = (ImageView) findViewById(R.id.search_delete);
        search_img = (ImageView) findViewById(R.id.search_image);
        searchBox = (EditText) findViewById(R.id.search_box);

        // Tapping anywhere on the bar moves focus to the box, which also triggers the layout
        // switch in the focus listener below.
        staffSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBox.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 切换软键盘
            }
        });

        // Focused: the icon sits at the left edge with a 10 px margin and the box sits to its
        // right. Unfocused: the box is centred and the icon sits to its left.
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.setMargins(10, 0, 0, 0);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    search_img.setLayoutParams(lp);

                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp1.addRule(RelativeLayout.RIGHT_OF, R.id.search_image);
                    lp1.addRule(RelativeLayout.CENTER_VERTICAL);
                    searchBox.setLayoutParams(lp1);

                } else {
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
                    searchBox.setLayoutParams(lp2);
                    RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp3.addRule(RelativeLayout.CENTER_VERTICAL);
                    lp3.addRule(RelativeLayout.LEFT_OF, R.id.search_box);
                    search_img.setLayoutParams(lp3);
                }

            }
        });

        // 添加change监听器
        searchBox.addTextChangedListener(new TextWatcher() {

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
                // The query is lowercased before searching; an empty query restores the full list
                // and hides the clear button.
                String str = s.toString().toLowerCase();
                if (str == null || str.length() == 0) {
                    deleteBtn.setVisibility(View.GONE);
                    adapter.setStaffs(bindStaffs);
                } else {
                    deleteBtn.setVisibility(View.VISIBLE);
                    ArrayList<Staff> result = ChooseUtil.search(bindStaffs, str,
                            true);
                    // A null result shows an empty list instead of leaving the previous rows on
                    // screen.
                    if (result == null) {
                        ArrayList<Staff> nul = new ArrayList<Staff>();
                        adapter.setStaffs(nul);
                    } else {
                        // Logs the hit count; result is already known to be non-null here.
                        CAMLog.e("mlog", "result=" + (result == null ? "null"
                                : "" + result.size()));
                        adapter.setStaffs(result);
                    }

                }
            }
        });
        // Clearing the text triggers afterTextChanged with an empty string, which restores
        // bindStaffs and hides this button.
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchBox.setText("");
            }
        });

        listView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
        listView.setDividerHeight(1);
        nodataLayout = (RelativeLayout) findViewById(R.id.nodata_lay);

        ImageView backView = (ImageView) findViewById(R.id.goout_select);
        Helper.setHeightAndWidth(backView, proportion.title_backH,
                proportion.title_backW);
    }

    /**
     * Driven by the adapter: toggles the menu and adds or removes a staff's id in selectStaffs as
     * rows are marked or unmarked.
     */
    Handler showHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SHOWMENU:
                menu.setVisibility(View.VISIBLE);
                break;
            case HIDEMENU:
                menu.setVisibility(View.GONE);
                break;
            case SELECTSTAFF:
                Staff staff = (Staff) msg.obj;
                // No duplicate check here, so an id posted twice is added twice.
                selectStaffs.add(staff.getId());
                break;
            case UNSELECTSTAFF:
                Staff staff_ = (Staff) msg.obj;
                // ArrayList.remove(Object) drops only the first match; select-all clears the list
                // before adding, so each id is held once.
                if (selectStaffs.contains(staff_.getId())) {
                    selectStaffs.remove(staff_.getId());
                }
                break;

            }
        }
    };

    /**
     * Reply from GetBindStaffsTask; what 0 carries an ArrayList of staff ids in obj.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The baffle is hidden for every reply code, but only code 0 changes the list.
            baffleLayout.setVisibility(View.GONE);
            if (msg.what == 0) {
                staffids = (ArrayList<String>) msg.obj;
                if (staffids != null && staffids.size() > 0) {
                    for (int i = 0; i < staffids.size(); i++) {
                        // For example, with ids [a, b, c] and only a and c in staffHashMap, two
                        // rows are added and b is skipped.
                        Staff temp = staffHashMap.get(staffids.get(i));
                        if (temp != null) {
                            bindStaffs.add(temp);
                        }
                    }
                    // Starts every loaded row unmarked, matching the empty selectStaffs.
                    clearSelectStatus();
                    // Sorted before indexing so index4phonetic and index4name are built over the
                    // order the adapter shows.
                    StaffSet.sort(bindStaffs);
                    new CreIndex(bindStaffs, index4phonetic, index4name);
                    adapter.setStaffs(bindStaffs);
                    nodataLayout.setVisibility(View.GONE);
                    list_lay.setVisibility(View.VISIBLE);
                } else {
                    // A null or empty id list shows the no-data view in place of the list.
                    nodataLayout.setVisibility(View.VISIBLE);
                    list_lay.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Holds the last id list received by handler.
     */
    private ArrayList<String> staffids;
    /**
     * Reply from UnbindStaffTask: 0 means success, 2 carries a message to show, and other codes
     * are ignored.
     */
    Handler sendRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            baffleLayout.setVisibility(View.GONE);
            switch (msg.what) {
            case 0:
                // For each selected id, scans bindStaffs and removes rows whose id matches.
                for (int i = 0; i < selectStaffs.size(); i++) {
                    String staffid = selectStaffs.get(i);
                    for (int j = 0; j < bindStaffs.size(); j++) {
                        if (bindStaffs.get(j).getId().equals(staffid)) {
                            bindStaffs.remove(j);
                        }
                    }
                }

                // Clears flags and selection so the remaining rows start unmarked.
                setSelectTag(false);
                selectStaffs.clear();

                // When every row has been removed, the no-data view replaces the list.
                if (bindStaffs.size() == 0) {
                    nodataLayout.setVisibility(View.VISIBLE);
                    list_lay.setVisibility(View.GONE);
                }
                menu.setVisibility(View.GONE);
                adapter.setStaffs(bindStaffs);
                T.showShort(context, "成功解除绑定限制");
                break;
            case 2:
                // Shows the text the task put in obj; the list and selection stay as they were.
                T.showShort(context, msg.obj.toString());
                break;
            default:
                break;
            }
        }
    };

    /**
     * Shows the baffle first; sendRequestHandler hides it when the reply comes back.
     */
    private void doPost() {
        baffleLayout.setVisibility(View.VISIBLE);
        UnbindStaffTask task = new UnbindStaffTask(this, sendRequestHandler,
                null);
        task.doPost(selectStaffs);
    }

}
