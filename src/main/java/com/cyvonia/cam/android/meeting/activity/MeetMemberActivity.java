/*
 * Lists the staff passed in the "members" extra under a title chosen from the "type" extra, adding
 * a count such as "(3)" when the list is non-empty. onCreate builds an XListView in code, then
 * initView sizes the header and adds the list, initData reads the extras and sets title and back
 * label, and setValue sorts the members, builds name and phonetic indices and binds a
 * MemberAdapter that also gets a department-name map. SearchWatcher filters the same memberList
 * with those indices, picking a name, phonetic or mobile lookup from the typed text and pushing
 * the sorted result into the adapter.
 */
package com.cyvonia.cam.android.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.adapter.MemberAdapter;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.organization.utils.CreIndex;
import com.cyvonia.cam.android.communication.organization.utils.JudgeSearchType;
import com.cyvonia.cam.android.communication.organization.utils.SearchByType;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.SideBar;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetMemberActivity extends BaseWatcherActivity {
    private TextView titleTV;
    private ImageView backImg;
    private RelativeLayout back;
    private RelativeLayout titleLay;
    private RelativeLayout listBody;
    private LayoutProportion proportion;
    private CAMApp app;
    private String titleStr;
    private TextView backTv;
    /**
     * Compared against the result of JudgeSearchType.judgeType in SearchWatcher; TYPE_OTHER has no
     * case there, so such text yields an empty result.
     */
    private final int TYPE_CHINESE = 0;
    private final int TYPE_PHONETIC = 1;
    private final int TYPE_MOBILE = 2;
    private final int TYPE_OTHER = 3;
    /**
     * Extra key for a custom title, read only when type is 4; an empty value falls back to the
     * all-staff string.
     */
    public static final String INTENT_TITLE = "intent_title";

    /**
     * 会议室成员列表
     */
    private ArrayList<Staff> memberList;

    public static final String MEMBER_LIST = "memberList";

    public static final String CREATE_ID = "createId";
    private CodeName cn;
    private HashMap<String, String> deptMap;
    private ArrayList<Dept> deptList;
    private Utils utils;
    private Index4phonetic index4phonetic;
    private Index4Str index4name;
    private MemberAdapter adapter;
    private XListView listView;
    private SideBar slideBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super .onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_members);
        app = (CAMApp)getApplication();
        proportion = app.getProportion();
        titleStr = getIntent().getStringExtra(INTENT_TITLE);
        // The list is created here, before initView, because initView adds it into
        // meet_members_body; pull-to-refresh and load-more are turned off since the list is fixed.
        listView = new XListView(this);
        listView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
        listView.setDividerHeight(1);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        // Order matters: initView finds titleTV and backTv, which initData writes to, and initData
        // loads memberList, which setValue sorts and indexes.
        initView();
        initData();
        setValue();
    }

    private void initData() {
        Intent intent = getIntent();
        // The cast is unchecked; a missing extra leaves memberList null, which setValue replaces
        // with an empty list.
        memberList = (ArrayList<Staff>)intent.getSerializableExtra("members");
        int type = intent.getIntExtra("type", 0);
        boolean isSign = intent.getBooleanExtra("fromallograph", false);
        String backText = intent.getStringExtra("back_text");
        if(!StringUtil.isEmpty(backText) && backTv != null)
            backTv.setText(backText);
        // The allograph flag overrides the back label here and the title at the end, after the
        // type switch.
        if(isSign){
            backTv.setText("代签详情");
        }
        // Size stays empty for a null or empty list, so the title gets no parentheses; 3 members
        // append "(3)".
        String size = "";
        if (memberList != null&&memberList.size()>0) {
            size = String.valueOf(memberList.size());
        }
        if (!StringUtil.isEmpty(size))
            size = "(" + size + ")";
        // Types 0, 1, 3, 4 and 5 are handled; any other value, including 2, leaves the title as
        // the layout set it.
        switch (type) {
            case 0:
                titleTV.setText(getResources()
                        .getString(R.string.member_attds)
                        + size);
                break;

            case 1:
                titleTV.setText(getResources().getString(R.string.member_ccs)
                        + size);
                break;

            case 3:
                titleTV.setText(getResources().getString(R.string.nextauditors)
                        + size);
                break;
            case 4:
                if (TextUtils.isEmpty(titleStr))
                    titleTV.setText(getResources().getString(
                            R.string.phonebook_title_allstaff)
                            + size);
                else
                    titleTV.setText(titleStr + size);
                break;
            case 5:
                titleTV.setText(getResources().getString(
                        R.string.member_freeattds)
                        + size);
                break;
        }
        if(isSign){
            titleTV.setText("代签员工");
        }
    }

    private void setValue() {
        utils = new Utils();
        deptList = new ArrayList<Dept>();
        // The department map for the current tenant is turned into a list and then, through
        // CodeName, into the map the adapter receives.
        List<Dept> listDepts = utils.getDeptList(app.getDeptMap(
                CAMApp.getInstance().getTenant(), false));
        deptList.addAll(listDepts);
        cn = new CodeName();
        deptMap = cn.getDeptName(deptList);
        // Members are sorted by StaffSet before indexing, so the adapter and the search both start
        // from that order. The CreIndex object is not kept; the two index objects handed to it are
        // the ones the search later queries.
        if (memberList != null && memberList.size() > 0) {
            StaffSet.sort(memberList);
            index4phonetic = new Index4phonetic();
            index4name = new Index4Str();
            new CreIndex(memberList, index4phonetic, index4name);
            adapter = new MemberAdapter(MeetMemberActivity.this, memberList,
                    proportion, deptMap, null, listView);
            adapter.setShowLetter(false);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            memberList = new ArrayList<Staff>();
        }
    }

    private void initView() {
        titleLay = (RelativeLayout)findViewById(R.id.meet_members_title);
        backImg = (ImageView)findViewById(R.id.meet_members_back);
        back = (RelativeLayout)findViewById(R.id.meet_members_back_layout);
        backTv = findViewById(R.id.meet_member_back_tv);
        titleTV = (TextView)findViewById(R.id.meet_members_title_text);
        listBody = (RelativeLayout)findViewById(R.id.meet_members_body);
        slideBar = (SideBar)findViewById(R.id.meet_members_slidebar);
        // The side bar is sized but hidden, matching the setShowLetter(false) call on the adapter.
        slideBar.getLayoutParams().height = proportion.sideBarH;
        slideBar.setVisibility(View.GONE);
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(backImg, proportion.title_backH,
                proportion.title_backW);
        listBody.addView(listView);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This back action only finishes, with no keyboard hiding and no custom animation.
                finish();
            }
        });
    }

    class SearchWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Text is lowercased so matching sees one case; non-empty text is searched, and empty
            // text restores the full list.
            String text = s.toString().toLowerCase();
            if (text != null && text.length() != 0) {
                JudgeSearchType judgeType = new JudgeSearchType();
                int type = judgeType.judgeType(text);
                SearchByType searchType = new SearchByType(memberList);
                ArrayList<Staff> searchStaff = null;
                Log.e("tyoe", "here" + type);
                switch (type) {
                    case TYPE_CHINESE:
                        searchStaff = searchType
                                .getByName(text, index4name);
                        break;

                    case TYPE_PHONETIC:
                        // Run-together spelling is split by PinYin and the pieces joined with ";"
                        // before the phonetic lookup.
                        String[] phonetics = PinYin
                                .splitConsecutiveSpell(text);
                        searchStaff = searchType.getByPhonetic(TextUtils.join(";", phonetics),
                                index4phonetic);
                        break;

                    case TYPE_MOBILE:
                        searchStaff = searchType.getByMobile(text);
                        break;
                }
                // An unmatched type or a null lookup gives an empty list, so the adapter shows
                // nothing rather than the previous results.
                if (searchStaff == null) {
                    searchStaff = new ArrayList<Staff>();
                }
                // Both branches sort before handing the list to the adapter, so results keep the
                // same order as the initial list.
                StaffSet.sort(searchStaff);
                if (adapter != null) {
                    adapter.setCurrStaffList(searchStaff);
                    adapter.notifyDataSetChanged();
                }
            } else {
                StaffSet.sort(memberList);
                if (adapter != null) {
                    adapter.setCurrStaffList(memberList);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

}
