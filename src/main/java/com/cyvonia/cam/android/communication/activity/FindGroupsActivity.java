/*
 * Runs a local group search screen that uses the same launch extras, layout and adapter as the
 * contact search. Typing a trimmed non-empty keyword calls getDataByKeyword. That method first
 * lists groups whose own name matches, then groups that have a member matching by name or phonetic
 * initials, and drops any group already listed. Group, staff and index data come from
 * SearchActivity's static fields. Clicking a row clears its unread state and opens ChatActivity
 * with the group's id and name. The dataList field is shared by the watcher, adapter and click
 * handler, so row positions follow the latest results.
 */
package com.cyvonia.cam.android.communication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.adapter.FindContactsAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.organization.utils.JudgeSearchType;
import com.cyvonia.cam.android.communication.organization.utils.SearchByType;
import com.cyvonia.cam.android.communication.organization.utils.SearchGroupsByIndex;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class FindGroupsActivity extends BaseWatcherActivity {

    private EditText edt_search;
    private ImageView img_delete;
    private String keywordStr = "";
    private ListView listview;
    private FindContactsAdapter adapter;
    private String backText;
    private CAMApp app;
    private LayoutProportion lp;
    /**
     * This initial list is replaced in onCreate by the Intent extra. initData puts an empty list
     * back if that extra is absent.
     */
    private ArrayList<ChatMessage> dataList = new ArrayList<ChatMessage>();
    private RelativeLayout baffleLayout;
    private EdtTextWatcher edtTextWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatsearch);

        app = CAMApp.getInstance();
        lp = app.getProportion();
        backText = getIntent().getStringExtra("back");
        keywordStr = getIntent().getStringExtra("extra_keyword");
        dataList = (ArrayList<ChatMessage>) getIntent().getSerializableExtra(
                "extra_datalist");
        initView();
        // initData depends on the views and watcher that initView sets up, so the order matters.
        initData();
    }

    /***
     * 初始化数据
     */
    private void initData() {
        if (dataList == null) {
            dataList = new ArrayList<ChatMessage>();
        }
        if (keywordStr == null) {
            keywordStr = "";
        }

        adapter = new FindContactsAdapter(this, dataList, false);
        if (!TextUtils.isEmpty(keywordStr)) {
            adapter.setList(dataList, keywordStr);
            // 设置文本并不会触发文本变化
            edt_search.removeTextChangedListener(edtTextWatcher);
            edt_search.setText(keywordStr);
            edt_search.setSelection(keywordStr.length()); // 将光标移至文本末尾
            edt_search.addTextChangedListener(edtTextWatcher);
            img_delete.setVisibility(View.VISIBLE);
        }
        
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Reads the current dataList, so the position matches the rows the adapter last
                // received.
                ChatMessage msg = dataList.get(position);
                int receiveType = msg.getReceiveType(); // receiveType
                String userIdCam = msg.getUserId(); // userIdCam或groupId
                ChatMessage cm = msg;
                // Subtracts this row's unread count from the global counter, refreshes the badge,
                // and zeroes the count in memory and in the database for this id and receive type.
                CAMActivity.commu_noread -= cm.getNoReadCount();
                CAMActivity.changeShowRedDot(2);
                cm.setNoReadCount(0);
                CAMApp.getInstance()
                        .getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                        .clearNoReadCount(userIdCam, receiveType);
                Intent intent = new Intent(FindGroupsActivity.this,
                        ChatActivity.class);
                intent.putExtra("back_type", 1);
                intent.putExtra("user", userIdCam);
                intent.putExtra("receive_type", receiveType);
                // Rows built by getDataByKeyword always have receive type 2, so they take the
                // group name branch. The staff branch applies only to rows passed in through the
                // Intent.
                if (receiveType == 1) {
                    if ("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(userIdCam)) {
                        intent.putExtra("user_name", "我的电脑");
                    } else {
                        if ("00000000000000000000000000000000"
                                .equals(userIdCam)) {
                            intent.putExtra("user_name", "系统管理员");
                        } else {
                            intent.putExtra("user_name", GetUserUtil
                                    .getStaffName(CAMApp.getInstance()
                                            .getTenant(), userIdCam));
                        }
                    }

                } else {
                    intent.putExtra("user_name", GetUserUtil.getGroupName(
                            CAMApp.getInstance().getTenant(), userIdCam));
                }
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        
    }

    // 文本的变化是本地实现，返回结果包含讨论组名，人员名字，所在组(人名)
    private ArrayList<ChatMessage> getDataByKeyword() {
        // Returns groups whose name matches first, then groups matched through a member, with no
        // group id repeated. Every group entry uses the group id as both user id and group id and
        // has receive type 2.
        ArrayList<ChatMessage> tmpChatMsgs = new ArrayList<ChatMessage>();
        JudgeSearchType judgeSearchType = new JudgeSearchType();
        // Mobile matches get no separate branch, so every type except 1 uses the name index.
        int searchType = judgeSearchType.judgeType(keywordStr);  // 1-phonetic;其他-name
        ArrayList<Group> filterGroup = null;
        SearchByType sbt = null;
        switch (searchType) {
            default: {
                filterGroup = SearchGroupsByIndex.getByName(keywordStr, SearchActivity.indexName4Group, SearchActivity.groups);
                break;
            }
            case 1: {
                String upper = PinYin.transform(keywordStr);
                filterGroup = SearchGroupsByIndex.getByPhonetic(upper, SearchActivity.indexPhonetic4Group, SearchActivity.groups);
                // sbt is created only on the phonetic path. It is used only when searchType is 1,
                // so it is never dereferenced while null.
                sbt = new SearchByType(SearchActivity.staffList);
                break;
            }
        }
        if (filterGroup != null) {  // 按组名搜索
            for (int i = 0; i < filterGroup.size(); i++) {
                Group gp = filterGroup.get(i);
                ChatMessage msgg = new ChatMessage();
                msgg.setUserName(gp.getName());
                msgg.setUserId(gp.getId());
                msgg.setGroupId(gp.getId());
                msgg.lightStart = gp.lightStart;
                msgg.lightEnd = gp.lightEnd;
                // If the group's end comes before its start, the highlight is widened to a single
                // character at lightStart.
                if (gp.lightEnd < gp.lightStart) {
                    msgg.lightEnd = gp.lightStart + 1;
                }
                msgg.setReceiveType(2);
                tmpChatMsgs.add(msgg);
            }
        }
        
        //名字/拼音　搜索
        ArrayList<ChatMessage> tmpGroups = new ArrayList<ChatMessage>();
        ArrayList<Staff> filterStaff = null;
        // The phonetic member search repeats the keyword transform and looks up staff in the
        // phonetic staff index.
        if (searchType == 1) {
            String upper = PinYin.transform(keywordStr);
            filterStaff = sbt.getByPhonetic(upper, SearchActivity.indexPhonetic4Staff);
        }
        
        if(SearchActivity.groups != null){  //按组内人员搜索
            for (int i = 0; i < SearchActivity.groups.size(); i++) {
                Group gn = SearchActivity.groups.get(i);
                ChatMessage msgg = new ChatMessage();
                msgg.setUserName(gn.getName());
                msgg.setUserId(gn.getId());
                msgg.setGroupId(gn.getId());
                msgg.setReceiveType(2);
                if (searchType != 1) {  //搜索人员名字
                    // Plain substring test on each member name. The first member that matches is
                    // recorded as the row's search text, and the group is added once.
                    for (int j = 0; j < gn.getSubStaff().size(); j++) {
                        if (((Staff) gn.getSubStaff().get(j)).getName().contains(keywordStr)) {
                            msgg.isLightSubStaffName = true;
                            msgg.showContent4Search = ((Staff) gn.getSubStaff().get(j)).getName();
                            tmpGroups.add(msgg);
                            break;
                        }
                    }
                } else {    //搜索人员拼音
                    if (filterStaff != null && filterStaff.size() > 0) {
                        // The labelled break ends both loops on the first member whose id is in
                        // the phonetic results. Staff are tried in result order, so the highlight
                        // comes from the first matching staff in filterStaff.
                        staffLoop:
                        for (int k = 0; k < filterStaff.size(); k++) {
                            for (int j = 0; j < gn.getSubStaff().size(); j++) {
                                if (((Staff) gn.getSubStaff().get(j)).getId().equals(filterStaff.get(k).getId())) {
                                    msgg.isLightSubStaffName = true;
                                    msgg.showContent4Search = ((Staff) gn.getSubStaff().get(j)).getName();
                                    msgg.lightStart = filterStaff.get(k).lightStart;
                                    msgg.lightEnd = filterStaff.get(k).lightEnd;
                                    // As with group names, a reversed range becomes a single
                                    // character at lightStart.
                                    if (filterStaff.get(k).lightEnd < filterStaff.get(k).lightStart) {
                                        msgg.lightEnd = filterStaff.get(k).lightStart + 1;
                                    }
                                    tmpGroups.add(msgg);
                                    break staffLoop;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Removes member-based rows for groups already listed by name. Walking backward keeps each
        // removal from shifting indices that have not been checked yet. Example: with group names
        // matching groups A and C, and members matching A, B and C, only B remains.
        for (int k = tmpGroups.size() - 1; k >= 0; k--) {
            for (int j = 0; j < tmpChatMsgs.size(); j++) {
                if (tmpGroups.get(k).getUserId().equals(tmpChatMsgs.get(j).getUserId())) {
                    tmpGroups.remove(k);
                    break;
                }
            }
        }
        // Member-based rows are appended after the name matches.
        tmpChatMsgs.addAll(tmpGroups);
        return tmpChatMsgs;
    }

    /***
     * 初始化视图
     */
    private void initView() {
        findViewById(R.id.categoryLay).setVisibility(View.GONE);
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titleLayout.getLayoutParams().height = lp.titleH;
        ImageView back_list_img = (ImageView) findViewById(R.id.back_list_img);
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        back_list_img.getLayoutParams().height = lp.title_backH;
        back_list_img.getLayoutParams().width = lp.title_backW;
        if (!TextUtils.isEmpty(backText)) {
            tv_back.setText(backText);
        }
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("查找讨论组");
        RelativeLayout back_lay = (RelativeLayout) findViewById(R.id.back_lay);
        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goback();
            }
        });
        listview = (ListView) findViewById(R.id.listview);
        listview.setVisibility(View.VISIBLE);
        listview.setDividerHeight(0);
        edt_search = (EditText) findViewById(R.id.searcHEdt);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        edtTextWatcher = new EdtTextWatcher();
        edt_search.addTextChangedListener(edtTextWatcher);
        findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_search.setText("");
            }
        });
        // Fills baffleLayout with an inflated baffle_plate view whose progress bar is styled by
        // Helper.setProgressFor6.
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
	    LayoutInflater inflater = LayoutInflater.from(this);
	    View view_baffle_plate = inflater
	            .inflate(R.layout.baffle_plate, null);
	    ProgressBar progressBar = (ProgressBar) view_baffle_plate
	            .findViewById(R.id.progressBar1);
	    Helper.setProgressFor6(progressBar);
	    baffleLayout.addView(view_baffle_plate);
    }

    /***
     * 返回
     */
    private void goback() {
        // Hides the soft keyboard, finishes, and plays the right-slide exit animation.
        Helper.hideInputMethod(this, edt_search);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private class EdtTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is trimmed, so whitespace alone is treated like an empty box.
            String tempStr = s.toString().trim();
            if (TextUtils.isEmpty(tempStr)) { // 编辑框内容为空隐藏删除按钮
                img_delete.setVisibility(View.GONE);
                keywordStr = "";
                // Clears the shared list in place rather than replacing it.
                dataList.clear();
            } else {
                img_delete.setVisibility(View.VISIBLE);
                keywordStr = tempStr;
                // Replaces the shared list. The setList call below passes it to the adapter, and
                // the click handler reads it from the field.
                dataList = getDataByKeyword();
            }
            adapter.setList(dataList, keywordStr);
        }
    }
}
