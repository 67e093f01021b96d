/*
 * Runs a local contact search screen. An optional starting keyword and result list arrive in the
 * launching Intent. initView builds the title bar, search box and list, and attaches
 * EdtTextWatcher. initData then wires the adapter and the row click handler. After that, each
 * trimmed non-empty edit in the search box calls getDataByKeyword, which matches staff held in
 * SearchActivity's static lists by name, phonetic initials or mobile number, and can add a fixed
 * "我的电脑" entry. The dataList field is shared by the watcher, the adapter and the click handler, so
 * a row position always indexes the list that was last handed to the adapter.
 */
package com.cyvonia.cam.android.communication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.adapter.FindContactsAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.organization.utils.JudgeSearchType;
import com.cyvonia.cam.android.communication.organization.utils.SearchByType;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class FindContactsActivity extends BaseWatcherActivity {
    private EditText edt_search;
    private ImageView img_delete;
    /**
     * Current trimmed search text. It is empty when nothing is typed, and getDataByKeyword reads
     * it instead of taking a parameter.
     */
    private String keywordStr = "";
    private ListView listview;
    private FindContactsAdapter adapter;
    private String backText;
    private CAMApp app;
    private LayoutProportion lp;
    private EdtTextWatcher edtTextWatcher;
    /**
     * Rows now on screen. The watcher replaces this list on each non-empty search, and the click
     * handler indexes it by row position.
     */
    private ArrayList<ChatMessage> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatsearch);

        app = CAMApp.getInstance();
        lp = app.getProportion();
        // Either extra may be absent. initData turns a null keyword into "" and a null list into
        // an empty list.
        backText = getIntent().getStringExtra("back");
        keywordStr = getIntent().getStringExtra("extra_keyword");
        dataList = (ArrayList<ChatMessage>) getIntent().getSerializableExtra(
                "extra_datalist");
        // initView must run first, because initData uses edt_search, img_delete, listview and
        // edtTextWatcher, which initView assigns.
        initView();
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
        // With a starting keyword, the list passed in is shown as-is and the keyword is written
        // into the box.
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
                // dataList is read at click time, so it is the list most recently given to the
                // adapter.
                ChatMessage msg = dataList.get(position);
                int receiveType = msg.getReceiveType(); // receiveType
                String userIdCam = msg.getUserId(); // userIdCam或groupId
                ChatMessage cm = msg;
                // Subtracts this conversation's unread count from the global counter, refreshes
                // the badge, and then zeroes the count in memory and in the message record
                // database for this id and receive type.
                CAMActivity.commu_noread -= cm.getNoReadCount();
                CAMActivity.changeShowRedDot(2);
                cm.setNoReadCount(0);
                CAMApp.getInstance()
                        .getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                        .clearNoReadCount(userIdCam, receiveType);
                Intent intent = new Intent(FindContactsActivity.this,
                        ChatActivity.class);
                intent.putExtra("back_type", 1);
                intent.putExtra("user", userIdCam);
                intent.putExtra("receive_type", receiveType);
                // A receive type of 1 resolves a display name for a person, and any other value
                // resolves a group name.
                if (receiveType == 1) {
                    // These two fixed ids get fixed display names instead of a staff lookup.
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
        tv_title.setText("查找联系人");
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
                // Emptying the box fires afterTextChanged, which hides this button and clears the
                // list.
                edt_search.setText("");
            }
        });
    }

    // 文本的变化由本地实现
    private ArrayList<ChatMessage> getDataByKeyword() {
        // Builds result rows for keywordStr, which the watcher guarantees is non-empty. Staff
        // matches come from SearchActivity's static staffList and indexes, so those must already
        // be filled. The "我的电脑" entry, when it matches, is put first. lightStart and lightEnd mark
        // the span of the row name to highlight.
        ArrayList<ChatMessage> tmpChatMsgs = new ArrayList<ChatMessage>();
        JudgeSearchType judgeSearchType = new JudgeSearchType();
        int searchType = judgeSearchType.judgeType(keywordStr); // 0-name;1-phonetic;2-mobile
        int lightStart = 0;
        int lightEnd = 0;
        boolean myDesktopMatch = false;
        ArrayList<Staff> staffs = null;
        SearchByType sbt = new SearchByType(SearchActivity.staffList);
        switch (searchType) {
            // The name search is the fallback for every type other than 1 and 2.
            default: {
                staffs = sbt.getByName(keywordStr, SearchActivity.indexName4Staff);
                break;
            }
            case 1: {
                // The keyword is passed through PinYin.transform before the phonetic index lookup.
                // Separately, the fixed entry is matched against the lowercase keyword.
                String upper = PinYin.transform(keywordStr);
                staffs = sbt.getByPhonetic(upper, SearchActivity.indexPhonetic4Staff);
                String keyWord = keywordStr.toLowerCase();
                String pinyin = "wodediannao";
                String firstLetterStr = "wddn";
                // If the keyword is part of the initials string, the highlight covers the same
                // positions. For example, "dd" is found at index 1, giving lightStart 1 and
                // lightEnd 3.
                if (firstLetterStr.contains(keyWord)) {
                    myDesktopMatch = true;
                    lightStart = firstLetterStr.indexOf(keyWord);
                    lightEnd = lightStart + keyWord.length();
                } else {
                    // Otherwise, the entry matches only when the first letter is one of the
                    // initials and the whole keyword appears in the full spelling. The highlight
                    // start is the position of that first letter.
                    String first = keyWord.substring(0, 1);
                    if (firstLetterStr.contains(first) && pinyin.contains(keyWord)) {
                        myDesktopMatch = true;
                        lightStart = firstLetterStr.indexOf(first);
                        int endInx = lightStart;
                        if (endInx < 3) {
                            // Walks the keyword and moves endInx forward each time a letter falls
                            // in the current syllable. Example "wode": lightStart 0, so subpin is
                            // "de". "w" and "o" miss, "d" hits and endInx becomes 1, and "e"
                            // misses "dian". The loop starts at index endInx, not 0.
                            String[] subpins = new String[] { "de", "dian", "nao" };
                            String subpin = subpins[endInx];
                            for (int i = endInx; i < keyWord.length(); i++) { // keyword:wddnao
                                String s = keyWord.substring(i, i + 1);
                                if (subpin.contains(s)) {
                                    // On the last syllable, endInx advances only for an "a" or "n"
                                    // that follows an "n".
                                    if (endInx == 2) {
                                        String lastChar = keyWord.substring(i - 1, i);
                                        if (("a".equals(s) && "n".equals(lastChar)) || ("n".equals(s) && "n".equals(lastChar))) {
                                            endInx++;
                                        }
                                    } else {
                                        endInx++;
                                    }
                                    if (endInx <= 2) {
                                        subpin = subpins[endInx];
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                        // lightEnd is one past endInx. For "wode" that is 2, which highlights the
                        // first two characters.
                        lightEnd = endInx + 1;
                    }
                }
                break;
            }
            case 2: {
                staffs = sbt.getByMobile(keywordStr);
                break;
            }
        }
        if (staffs != null) {
            for (int i = 0; i < staffs.size(); i++) {
                Staff staff = staffs.get(i);
                ChatMessage staffMsg = new ChatMessage();
                staffMsg.setUserName(staff.getName());
                staffMsg.setUserId(staff.getId());
                staffMsg.lightStart = staff.lightStart;
                staffMsg.lightEnd = staff.lightEnd;
                // If the staff's end comes before its start, the highlight is widened to a single
                // character at lightStart.
                if (staff.lightEnd < staff.lightStart) {
                    staffMsg.lightEnd = staff.lightStart + 1;
                }
                // For mobile searches the row content shows the staff's default mobile number.
                if (searchType == 2) {
                    staffMsg.setContent(staff.getDefaultMobile());
                }
                tmpChatMsgs.add(staffMsg);
            }
        }
        // Also matches when the keyword is a substring of the Chinese name itself. No highlight
        // range is computed in that case, so lightStart and lightEnd stay 0.
        if ("我的电脑".contains(keywordStr) || myDesktopMatch) {
            ChatMessage desktop = new ChatMessage();
            desktop.setUserName("我的电脑");
            desktop.setUserId("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
            desktop.setReceiveType(1);
            desktop.lightStart = lightStart;
            desktop.lightEnd = lightEnd;
            // Inserted at index 0 so this entry sits above all staff matches.
            tmpChatMsgs.add(0, desktop);
        }
        return tmpChatMsgs;
    }

    /***
     * 返回
     */
    private void goback() {
        // Hides the soft keyboard before finishing and plays the right-slide exit animation.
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
            // Only the trimmed text counts, so whitespace alone behaves like an empty box.
            String tempStr = s.toString().trim();
            if (TextUtils.isEmpty(tempStr)) { // 编辑框内容为空隐藏删除按钮
                img_delete.setVisibility(View.GONE);
                keywordStr = "";
                // Clears the current list in place, which is the same list the adapter was last
                // given.
                dataList.clear();
            } else {
                img_delete.setVisibility(View.VISIBLE);
                keywordStr = tempStr;
                // Swaps in a new list. The adapter only sees it through the setList call below.
                dataList = getDataByKeyword();
            }
            adapter.setList(dataList, keywordStr);
        }
    }
}
