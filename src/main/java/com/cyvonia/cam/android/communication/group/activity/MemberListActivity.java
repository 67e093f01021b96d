/*
 * Lists the members of one group, found from the "recid" extra, with a search box and a letter
 * side bar. initData turns the app's stored staff ids into Staff objects, and initView wires the
 * views and adds a code-built XListView to the body. setValue then sorts the members, places the
 * creator given by the CREATE_ID extra, builds search indexes and attaches a MemberAdapter.
 * setValue must come after initData because it reads the intent that initData stores. Typing
 * filters the list, and clearing the box restores the full sorted list.
 */
package com.cyvonia.cam.android.communication.group.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.communication.adapter.MemberAdapter;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.organization.utils.CreIndex;
import com.cyvonia.cam.android.communication.organization.utils.SearchByType;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.SideBar;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MemberListActivity extends BaseWatcherActivity {

    private CAMApp app;
    private LayoutProportion proportion;
    private XListView listView;
    private RelativeLayout titleLay;
    private ImageView backImg;
    private RelativeLayout searchLay;
    private RelativeLayout searchBoxLay;
    private EditText seachEdit;
    private ImageView searchImg;
    private ImageView deleteImg;
    private RelativeLayout back;
    private RelativeLayout listBody;
    private SideBar slideBar = null;

    private ArrayList<Staff> memberList;
    private HashMap<String, Staff> staffMap;
    private MemberAdapter adapter;
    private Intent intent;
    private Index4phonetic index4phonetic;
    private Index4Str index4name;
    private ArrayList<Dept> deptList;
    private HashMap<String, String> deptMap;
    private CodeName cn;
    private String createId;
    private Utils util;
    private Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memberlist);
        app = (CAMApp) this.getApplication();
        proportion = app.getProportion();
        util = new Utils();
        // The list is built in code with dividers and both pull actions turned off; initView adds
        // it to listBody.
        listView = new XListView(this);
        listView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
        listView.setDividerHeight(1);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        initData();
        initView();
        setValue();
    }

    private void initData() {
        staffMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
        intent = getIntent();
        String groupid = intent.getStringExtra("recid");
        // memberList is still null on first run, so the list is always built from the id list,
        // dropping ids missing from staffMap.
        ArrayList<Staff> staffList = memberList;
        if (staffList == null || staffList.size() <= 0) {
            staffList = new ArrayList<>();
            ArrayList<String> staffidList = app
                    .getStaffidList(CAMApp.getInstance().getTenant(), groupid);

            for (int i = 0; i < staffidList.size(); i++) {
                String s = staffidList.get(i);
                Staff staff = staffMap.get(s);
                if (staff != null) {
                    staffList.add(staff);
                }
            }
            memberList = staffList;
        }
    }

    private void setValue() {
        utils = new Utils();
        deptList = new ArrayList<Dept>();
        // Department names for the adapter come from the tenant's department map, turned into an
        // id-to-name map by CodeName.
        deptList.addAll(utils.getDeptList(app.getDeptMap(CAMApp.getInstance()
                .getTenant(), false)));
        cn = new CodeName();
        deptMap = cn.getDeptName(deptList);
        createId = intent.getStringExtra(CREATE_ID);

        // With no members no adapter is created, and memberList becomes an empty list so later
        // searches get a non-null list. The side bar and the search both check adapter for null.
        if (memberList != null && memberList.size() > 0) {
            StaffSet.sort(memberList);
            util.setCreatorLocation(memberList, createId);
            index4phonetic = new Index4phonetic();
            index4name = new Index4Str();
            // Builds the phonetic and name indexes over memberList.
            new CreIndex(memberList, index4phonetic, index4name);

            adapter = new MemberAdapter(this, memberList, proportion, deptMap,
                    createId, listView);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            memberList = new ArrayList<Staff>();
        }
    }

    private void initView() {
        titleLay = (RelativeLayout) findViewById(R.id.member_title_lay);
        backImg = (ImageView) findViewById(R.id.goback_group_img);
        searchLay = (RelativeLayout) findViewById(R.id.member_search_lay);
        searchBoxLay = (RelativeLayout) findViewById(R.id.member_search_box_lay);
        back = (RelativeLayout) findViewById(R.id.back_group_lay);
        searchImg = (ImageView) findViewById(R.id.member_search_img);
        seachEdit = (EditText) findViewById(R.id.member_search_box);
        deleteImg = (ImageView) findViewById(R.id.member_delete_img);
        listBody = (RelativeLayout) findViewById(R.id.list_body);
        slideBar = (SideBar) findViewById(R.id.member_slidebar);

        // Heights come from the app's proportion object so the bars match other screens.
        slideBar.getLayoutParams().height = proportion.sideBarH;
        titleLay.getLayoutParams().height = proportion.titleH;
        searchLay.getLayoutParams().height = proportion.phonebookSearchRowH;
        searchBoxLay.getLayoutParams().height = proportion.searchH;
        Helper.setHeightAndWidth(backImg, proportion.title_backH,
                proportion.title_backW);
        listBody.addView(listView);

        seachEdit.addTextChangedListener(new SearchWatcher());
        slideBar.setOnTouchingLetterChangedListener(new SliderbarListener());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seachEdit.setText("");
            }
        });
    }

    /**
     * Jumps the list to the touched letter. "#" goes to the top, and any other letter uses the
     * first position of that section from the adapter. A result of -1 means no member has that
     * letter, so the list does not move.
     */
    private class SliderbarListener implements
            SideBar.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            if (adapter != null) {
                if (s.equals("#") && listView != null) {
                    listView.setSelection(0);
                } else {
                    int i = adapter.getPositionForSection(s.charAt(0));
                    if (i != -1 && listView != null) {
                        listView.setSelection(i);
                    }
                }
            }
        }
    }

    class SearchWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The typed text is lowercased before it is used to match.
            String result = s.toString().toLowerCase();
            // Empty text restores the full list, sorted again and with the creator placed again,
            // and hides the clear icon.
            if (result == null || result.length() == 0) {
                StaffSet.sort(memberList);
                util.setCreatorLocation(memberList, createId);
                deleteImg.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.setCurrStaffList(memberList);
                    adapter.notifyDataSetChanged();
                }

            } else {
                deleteImg.setVisibility(View.VISIBLE);
                new SearchByType(memberList);
                // A null search result becomes an empty list, so the adapter shows no rows instead
                // of the full list. The filtered list is then sorted and the creator placed the
                // same way as the full list.
                ArrayList<Staff> staffList = ChooseUtil
                        .search(memberList, result, true);
                if (staffList == null) {
                    staffList = new ArrayList<Staff>();
                }

                StaffSet.sort(staffList);
                util.setCreatorLocation(staffList, createId);
                if (adapter != null) {
                    adapter.setCurrStaffList(staffList);
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Intent extra keys; CREATE_ID names the creator id read in setValue.
     */
    public static final String MEMBER_LIST = "memberList";
    public static final String CREATE_ID = "createId";
}
