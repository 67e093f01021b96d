/*
 * Shows the groups from TransmitChooseActivity's static lists so the user can pick one or several,
 * then returns the picks to the caller. In single-select mode a tap finishes at once with a
 * one-item list. In multi-select mode the chosen items collect in selectMemberList, which the list
 * adapter, the bottom head strip and the Finish button all read. A search box swaps the list for
 * groups found by name or pinyin and for groups whose members match. onCreate must read the intent
 * extras before initView and initData, and initData must run after initView because it binds
 * adapters to the views that initView finds.
 */
package com.cyvonia.cam.android.communication.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.adapter.AddChatGridViewAdapter;
import com.cyvonia.cam.android.communication.adapter.TransmitChooseAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.organization.utils.JudgeSearchType;
import com.cyvonia.cam.android.communication.organization.utils.SearchByType;
import com.cyvonia.cam.android.communication.organization.utils.SearchGroupsByIndex;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class SelectGroupActivity extends BaseWatcherActivity {

    private ListView listview;
    private LayoutProportion lp;
    private CAMApp app;
    private RelativeLayout baffleLayout;
    private EditText edt_search;
    private ImageView img_delete;
    private EdtTextWatcher edtTextWatcher;
    private String backText;
    private String keywordStr = "";
    private TransmitChooseAdapter adapter;
    private ArrayList<ChatMessage> dataList = new ArrayList<ChatMessage>();
    private GridView addMemberGridview;
    private AddChatGridViewAdapter gridviewAdapter;
    private RelativeLayout bottomLay;
    /**
     * Upper limit for multi-select; the handler enforces it only when the value is above zero.
     */
    public int maxChooseMember = 9;
    private RelativeLayout addFinishLay;
    private TextView addFinishText;
    /**
     * Pixel width of the head strip, written by alterGridViewWidth and read later by the delayed
     * scroll.
     */
    public int width;
    private HorizontalScrollView hScrollview;
    /** 是否是单选 */
    private boolean isSingleSelect;
    /** 打开界面，已经选中的成员 */
    private ArrayList<ChatMessage> selectMemberList = new ArrayList<ChatMessage>();
    /** 选中状态通知 */
    private Handler adapterHandler = new Handler(new Handler.Callback() {

        // Receives the adapter's selection messages; msg.obj is the tapped ChatMessage.
        @Override
        public boolean handleMessage(Message msg) {
            ChatMessage msg2 = (ChatMessage)msg.obj;
            // 多选
            if (!isSingleSelect){
                // Any entry whose id the tapped id ends with is removed first, so a re-add never
                // leaves a duplicate and a deselect simply ends here.
                for (int i = 0; i < selectMemberList.size(); i++) {
                    if (msg2.getUserId().endsWith(
                            selectMemberList.get(i).getUserId())) {
                        selectMemberList.remove(i);
                        break;
                    }
                }
                // The item is added back only when its isSelect flag is false; with the limit of 9
                // and 9 already chosen, a tenth add shows a toast and returns before updateBottom.
                if (!msg2.isSelect){
                    if (maxChooseMember > 0 &&
                            selectMemberList.size() >= maxChooseMember){
                        T.showShort(SelectGroupActivity.this, "最多可选" + maxChooseMember + "个");
                        return true;
                    }
                    selectMemberList.add(msg2);
                }
                updateBottom();
            } else {
                // Single-select ends the screen right away, returning the tapped group as a
                // one-element list under "newList".
                Intent resultData = new Intent();
                ArrayList<ChatMessage> newList = new ArrayList<ChatMessage>();
                newList.add(msg2);
                resultData.putExtra("newList", newList);
                setResult(RESULT_OK, resultData);
                finish();
            }
            return true;
        }
        
    });

    public static final String EXTRA_ISSINGLE = "extra_issingle";
    public static final String EXTRA_SELECTDATA = "select_data";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatsearch);
        app = CAMApp.getInstance();
        lp = app.getProportion();

        backText = getIntent().getStringExtra("back");
        // Single-select is the default when the caller sends no flag.
        isSingleSelect = getIntent().getBooleanExtra(EXTRA_ISSINGLE, true);
        // Replaces the empty list with the caller's preselected items, so earlier choices show as
        // selected.
        selectMemberList =
                (ArrayList<ChatMessage>)getIntent().getSerializableExtra(EXTRA_SELECTDATA);

        initView();
        initData();
    }

    private void initData() {
        // Each group becomes a ChatMessage whose user id and group id are both the group id, with
        // receive type 2 marking it as a group.
        for (int i = 0; i < TransmitChooseActivity.groups.size(); i++) {
            Group g = TransmitChooseActivity.groups.get(i);
            ChatMessage msg = new ChatMessage();
            msg.setUserName(g.getName());
            msg.setUserId(g.getId());
            msg.setGroupId(g.getId());
            msg.setReceiveType(2);// 群组
            dataList.add(msg);
        }
        adapter = new TransmitChooseAdapter(SelectGroupActivity.this, dataList, false, isSingleSelect,
                adapterHandler);
        adapter.setSelectList(selectMemberList);
        listview.setAdapter(adapter);
        // 选中的头像：
        gridviewAdapter = new AddChatGridViewAdapter(SelectGroupActivity.this,
                selectMemberList, lp, 0);
        gridviewAdapter
                .setHeadClickListener(new AddChatGridViewAdapter.HeadOnClickAlterMember() {

                    @Override
                    public void alterMember(ChatMessage msg) {
                        // Tapping a head removes the matching entry with the same endsWith test
                        // the handler uses.
                        for (int i = 0; i < selectMemberList.size(); i++) {
                            if (msg.getUserId().endsWith(
                                    selectMemberList.get(i).getUserId())) {
                                selectMemberList.remove(i);
                                break;
                            }
                        }
                        updateBottom();

                    }
                });
        addMemberGridview.setAdapter(gridviewAdapter);
        // Draws the initial state for any preselected items.
        updateBottom();
    }

    /**
     * 选中状态改变，更新底部布局
     */
    public void updateBottom() {
        // Re-pushes the shared list so the list's check marks follow additions and removals from
        // either the list or the head strip.
        adapter.setSelectList(selectMemberList);
        gridviewAdapter.notifyDataSetChanged();
        alterGridViewWidth();
        moveHorizontalScrollView();
        
        // With items chosen, the button shows the count, e.g. three picks give "完成(3)", and
        // returns the list; with none, its listener is cleared so it cannot finish.
        if (selectMemberList.size() > 0) {
            addFinishLay.setBackgroundResource(R.drawable.btn_background);
            addFinishText.setText("完成("
                    + selectMemberList.size() + ")");
            addFinishText.setTextColor(Color.parseColor("#ffffff"));
            addFinishLay.setOnClickListener(new FinishOnclick());
        } else {
            addFinishText.setText("完成");
            addFinishText.setTextColor(Color.parseColor("#ffffff"));
            addFinishLay.setBackgroundResource(R.drawable.btn_background2);
            addFinishLay.setOnClickListener(null);
        }
        
    }

    /** 根据关键字查询数据 **/
    private ArrayList<ChatMessage> getDataByKeyword() {
        // This local list shadows the field; the watcher assigns the result to the field.
        ArrayList<ChatMessage> dataList = new ArrayList<ChatMessage>();
        JudgeSearchType judgeType = new JudgeSearchType();
        // Type 1 selects the pinyin path; any other value matches by name.
        int type = judgeType.judgeType(keywordStr);

        ArrayList<Group> resGroup = null;
        SearchByType sbt = null;
        ArrayList<Staff> resStaff = null;

        // 匹配群组，和包含在群组中的成员
        if (type != 1) {// 按名称匹配
            resGroup = SearchGroupsByIndex
                    .getByName(keywordStr,
                            TransmitChooseActivity.indexName4Group,
                            TransmitChooseActivity.groups);

        } else {// 按拼音匹配
            // The keyword is turned into pinyin before the phonetic group and staff indexes are
            // searched.
            String keyword = PinYin.transform(keywordStr);
            resGroup = SearchGroupsByIndex
                    .getByPhonetic(keyword,
                            TransmitChooseActivity.indexPhonetic4Group,
                            TransmitChooseActivity.groups);
            // 再在成员中查找
            sbt = new SearchByType(
                    TransmitChooseActivity.staffList);

        }
        if (resGroup != null) {// 先添加匹配到的群组
            for (int i = 0; i < resGroup.size(); i++) {
                Group g = resGroup.get(i);
                ChatMessage msg = new ChatMessage();
                msg.setUserName(g.getName());
                msg.setUserId(g.getId());
                msg.setGroupId(g.getId());
                msg.lightStart = g.lightStart;
                msg.lightEnd = g.lightEnd;
                // A highlight end below its start is reset to start plus one, e.g. start 3 and end
                // 0 become 3 and 4.
                if (g.lightEnd < g.lightStart) {// 结束位置小于起始位置时修正
                    msg.lightEnd = g.lightStart + 1;
                }
                msg.setReceiveType(2);// 群组
                dataList.add(msg);
            }
        }
        ArrayList<ChatMessage> otherDataLis = new ArrayList<ChatMessage>();

        if (type == 1) {// 按拼音查找人员
            String keyword = PinYin.transform(keywordStr);
            resStaff = sbt.getByPhonetic(keyword,
                    TransmitChooseActivity.indexPhonetic4Staff);
        }

        // Second pass: every group is checked again for a matching member, building a fresh
        // ChatMessage that highlights the member name instead of the group name.
        for (int i = 0; i < TransmitChooseActivity.groups.size(); i++) {
            Group g = TransmitChooseActivity.groups.get(i);
            ChatMessage msg = new ChatMessage();
            msg.setUserName(g.getName());
            msg.setUserId(g.getId());
            msg.setGroupId(g.getId());
            msg.setReceiveType(2);// 群组
            if (type != 1) { // 遍历子成员，是否满足条件
                // Name path: plain substring test on member names; the first hit is enough for the
                // group.
                for (int j = 0; j < g.getSubStaff().size(); j++) {
                    if (g.getSubStaff().get(j).getName()
                            .contains(keywordStr)) {
                        msg.isLightSubStaffName = true;
                        msg.showContent4Search = (g.getSubStaff().get(j)
                                .getName());
                        otherDataLis.add(msg);
                        break;
                    }
                }
            } else {
                if (resStaff != null && resStaff.size() > 0) {

                    // Pinyin path: matched staff are compared by id with the group's members, and
                    // the first hit sets the highlight range from that staff record and ends both
                    // loops via isJump.
                    for (int k = 0; k < resStaff.size(); k++) {
                        boolean isJump = false;
                        for (int j = 0; j < g.getSubStaff().size(); j++) {
                            if (g.getSubStaff().get(j).getId()
                                    .equals(resStaff.get(k).getId())) {
                                msg.isLightSubStaffName = true;
                                msg.showContent4Search = (g.getSubStaff().get(j)
                                        .getName());

                                msg.lightStart = resStaff.get(k).lightStart;
                                msg.lightEnd = resStaff.get(k).lightEnd;
                                if (resStaff.get(k).lightEnd < resStaff.get(k).lightStart) {// 结束位置小于起始位置时修正
                                    msg.lightEnd = resStaff.get(k).lightStart + 1;
                                }
                                otherDataLis.add(msg);
                                isJump = true;
                                break;
                            }
                        }
                        if (isJump) {
                            break;
                        }
                    }
                }

            }

        }
        // 去除和已经匹配的群组重复的
        for (int i = otherDataLis.size() - 1; i >= 0; i--) {
            for (int j = 0; j < dataList.size(); j++) {
                if (otherDataLis.get(i).getUserId()
                        .equals(dataList.get(j).getUserId())) {
                    otherDataLis.remove(i);
                    break;
                }
            }
        }
        // 最后添加按成员匹配到的群组：
        dataList.addAll(otherDataLis);
        return dataList;
    }

    private void initView() {
        findViewById(R.id.categoryLay).setVisibility(View.GONE);
        // 标题布局
        RelativeLayout titleLay = (RelativeLayout) findViewById(R.id.titleLayout);
        LayoutParams titleLp = titleLay.getLayoutParams();
        titleLp.height = lp.titleH;
        // 返回区
        ImageView back_list_img = (ImageView) findViewById(R.id.back_list_img);
        // 返回文字
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        // 返回背景区
        LayoutParams backLp = back_list_img.getLayoutParams();
        backLp.height = lp.title_backH;
        backLp.width = lp.title_backW;
        // Caller-supplied back label replaces the layout's default only when not empty.
        if (!TextUtils.isEmpty(backText)){
            tv_back.setText(backText);
        }
        ((TextView)findViewById(R.id.tv_title)).setText("讨论组");
        findViewById(R.id.back_lay).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        
        // 联系人列表
        listview = (ListView) findViewById(R.id.listview);
        listview.setVisibility(View.VISIBLE);
        listview.setDividerHeight(0);
        // 搜索框
        edt_search = (EditText) findViewById(R.id.searcHEdt);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        // 设置文本监听
        edtTextWatcher = new EdtTextWatcher();
        edt_search.addTextChangedListener(edtTextWatcher);
        findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which takes its empty-keyword path.
                edt_search.setText("");
            }
        });
        // 挡板
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        // Inflates the loading overlay with a progress bar into baffleLayout.
        View baffleLay = LayoutInflater.from(SelectGroupActivity.this).inflate(
                R.layout.baffle_plate, null);
        ProgressBar pb = (ProgressBar) baffleLay
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(pb);
        baffleLayout.addView(baffleLay);


        bottomLay = (RelativeLayout) findViewById(R.id.bottomLay);
        // The head strip and Finish button only serve multi-select, so the bottom bar is hidden in
        // single mode.
        if (isSingleSelect) {
            bottomLay.setVisibility(View.GONE);
        } else {
            bottomLay.setVisibility(View.VISIBLE);
        }
        
        addMemberGridview = (GridView) findViewById(R.id.add_member_gridview);
        addMemberGridview.setSelector(new ColorDrawable(0)); // 设置点击背景透明
        addFinishLay = (RelativeLayout) findViewById(R.id.add_finish_lay);
        hScrollview = (HorizontalScrollView) findViewById(R.id.horizontal_scrollview);
        addFinishText = (TextView) findViewById(R.id.add_finish_text);
       
    }
    
    
    /** 返回前一界面 **/
    private void goback() {
        // Hides the keyboard before finishing; the slide animation is set after finish().
        Helper.hideInputMethod(this, edt_search);
        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    /** 输入关键字监听 **/
    private class EdtTextWatcher implements TextWatcher {


        @Override
        public void afterTextChanged(Editable editable) {

            // Keywords are trimmed, so input of only spaces counts as empty.
            String keyword = editable.toString().trim();
            // Empty input hides the delete icon and clears the list being shown.
            if (TextUtils.isEmpty(keyword)) {
                img_delete.setVisibility(View.GONE);
                keywordStr = "";
                dataList.clear();
            } else {
                img_delete.setVisibility(View.VISIBLE);
                keywordStr = keyword;
                // Non-empty input replaces the field with a new result list from getDataByKeyword.
                dataList = getDataByKeyword();
            }
            // Runs for both branches so the adapter always gets the current list with its keyword.
            adapter.setList(dataList,keywordStr);
        }
        

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {


        }

    }

    /**
     * 动态调整选中头像列表宽度
     */
    public void alterGridViewWidth() {

        // n heads of size h plus n+1 gaps of h/10 in integer maths, e.g. n=3 and h=100 give 300 +
        // 4*100/10 = 340.
        width = (selectMemberList.size()) * lp.staff_headH
                + (selectMemberList.size() + 1) * lp.staff_headH * 1 / 10;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addMemberGridview.setLayoutParams(params);
        // Spacing and column width match the terms above so the set width fits the n columns
        // exactly.
        addMemberGridview.setHorizontalSpacing((int) lp.staff_headH * 1 / 10);
        addMemberGridview.setColumnWidth(lp.staff_headH);
        addMemberGridview.setStretchMode(GridView.NO_STRETCH);
        // One column per chosen item keeps all heads on a single row inside the horizontal
        // scroller.
        addMemberGridview.setNumColumns(selectMemberList.size());
    }

    /**
     * 延时移动滚动条
     */
    public void moveHorizontalScrollView() {
        // Scrolls to the strip's right end after 200 ms, letting the resized grid lay out first so
        // the newest head is in view.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                hScrollview.scrollTo(width, 0);
            }
        }, 200);
    }

    /**
     * 点击完成处理
     */
    class FinishOnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Hides the keyboard when the search box exists before returning.
            if (edt_search != null) {
                Helper.hideInputMethod(SelectGroupActivity.this, edt_search);
            }
            Intent resultData = new Intent();
            // Returns the whole shared selection under the same "newList" key the single-select
            // path uses.
            resultData.putExtra("newList", selectMemberList);
            setResult(RESULT_OK, resultData);
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    }

}
