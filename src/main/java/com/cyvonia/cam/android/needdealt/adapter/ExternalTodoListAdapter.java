/*
 * Binds each pending-approval item to a list row: title, optional description, a selection marker,
 * the last-operation line and one button per available action. Tapping the row either opens the
 * item's detail screen or, in batch mode, reports the item id to a selection callback. Action
 * buttons branch on CAMApp.isNewEip: the new path picks an audit flow from the action's types, the
 * old path may first fetch staff, open a response or staff-selection screen, or submit directly.
 * Background tasks report back through Handlers that update the list. baffleHandler gets 0 before
 * each task starts and 1 once its result arrives.
 */
package com.cyvonia.cam.android.needdealt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customform.activity.CustomFormAuditActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.customform.task.DealWithFormTask;
import com.cyvonia.cam.android.needdealt.activity.AddSignActivity;
import com.cyvonia.cam.android.needdealt.activity.HandlerByCSActivity;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtDetailActivity;
import com.cyvonia.cam.android.needdealt.activity.ResponseActivity;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.fragment.ExternalTodoListFragment;
import com.cyvonia.cam.android.needdealt.task.AddSignTask;
import com.cyvonia.cam.android.needdealt.task.GetTodoStaffTask;
import com.cyvonia.cam.android.needdealt.task.HandleExternalTodoTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.Date;

/**
 * 功能：待办列表adapter
 */
public class ExternalTodoListAdapter extends BaseAdapter {

    /**
     * Holds the caller's list object, not a copy, so removals made here also change the caller's
     * list; setList swaps in a new reference.
     */
    private ArrayList<ExternalDealtBean> list = null;
    private Context mContext = null;
    private LayoutProportion lp;
    private XListView mListView = null;
    /**
     * Called from removeItem only when a removal leaves the list with zero items.
     */
    private BasePageListFragment.OnEmptyList onEmptyListListener;
    /**
     * Gets message 0 just before a background task starts and message 1 in every result handler,
     * so each task send is paired with one close.
     */
    private Handler baffleHandler;
    /**
     * Cast from the constructor's context, so the adapter must be built with a NeedDealtActivity
     * or the constructor throws ClassCastException; forms opened for a result go through it with
     * request code 201.
     */
    private NeedDealtActivity mActivity;
    /**
     * Public and not set by the constructor: the owner must assign it before the old-path
     * 6002/6003 actions run, since handler() starts staff selection through this fragment.
     */
    public ExternalTodoListFragment eFragment;
    private SelectCallBack selectCallBack = null;
    /**
     * Read only while binding rows, so a change takes effect on rows rebound after it.
     */
    private boolean isBatch;//批量审批

    /**
     * Gets the id of a tapped item; the adapter never flips ExternalDealtBean.isSelect itself, so
     * the receiver must update the bean and refresh for the marker to change.
     */
    public interface SelectCallBack {
        public void onListenSeleFiles(String elementid);
    }

    public ExternalTodoListAdapter(Context context,
            ArrayList<ExternalDealtBean> externalList, XListView mListView,
            BasePageListFragment.OnEmptyList onEmptyListListener, Handler baffleHandler) {
        super();
        this.mContext = context;
        lp = CAMApp.getInstance().getProportion();
        this.list = externalList;
        this.mListView = mListView;
        this.onEmptyListListener = onEmptyListListener;
        this.baffleHandler = baffleHandler;
        mActivity = (NeedDealtActivity) mContext;
    }
    
    /**
     * Does not call notifyDataSetChanged; rows already on screen keep their old row-click
     * behaviour until they are rebound.
     */
    public void setBatch(boolean isBatch){
        this.isBatch = isBatch;
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows rather than throwing.
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder hold;
        if (convertView == null) {
            convertView = View.inflate(mContext,
                    R.layout.external_todo_list_item, null);
            hold = new Holder(convertView);
            convertView.setTag(hold);
        }
        else {
            hold = (Holder) convertView.getTag();
        }

        setView(position, hold);

        return convertView;
    }

    /**
     * A recycled row still carries the previous item's text, visibility, listeners and buttons, so
     * each branch here sets both the shown and hidden state instead of changing only one side.
     */
    private void setView(int position, final Holder hold) {

        final ExternalDealtBean externalDealtBean = list.get(position);
        hold.tv0.setText(externalDealtBean.title);
        String desc = externalDealtBean.description;
        // Hidden with GONE rather than INVISIBLE, so an item with no description takes no vertical
        // space.
        if (!StringUtil.isEmpty(desc)) {
            hold.tv1.setVisibility(View.VISIBLE);
            hold.tv1.setText(desc);
        }
        else {
            hold.tv1.setVisibility(View.GONE);
        }
        // The marker reflects isSelect at bind time only; SelectOnclick reports the tap and relies
        // on the receiver to change the bean and rebind.
        if (externalDealtBean.isSelect) {
            hold.img_externalSelect
                    .setBackgroundResource(R.drawable.item_selected);
        }
        else {
            hold.img_externalSelect
                    .setBackgroundResource(R.drawable.item_unselect);
        }
        // The selection area always reports the tap, whether or not batch mode is on.
        hold.externalSelect_lay.setOnClickListener(new SelectOnclick(
                externalDealtBean));
        // In batch mode the whole row body also acts as a selection toggle, so tapping a row
        // selects it instead of opening its detail.
        if (isBatch) {
            hold.formLay.setOnClickListener(new SelectOnclick(externalDealtBean));
        } else {
            hold.formLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new path opens CustomFormDetailActivity for a result (request code 201)
                    // using the item title; the old path starts NeedDealtDetailActivity without a
                    // result and passes typename as the title.
                    if (CAMApp.isNewEip) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, CustomFormDetailActivity.class);
                        intent.putExtra("detailtype", 0);
                        intent.putExtra("id", externalDealtBean.id);
                        intent.putExtra("function", 9797);
                        intent.putExtra("typeid", externalDealtBean.typeid);
                        intent.putExtra("title", externalDealtBean.title);
                        mActivity.startActivityForResult(intent, 201);
                    } else {
                        Intent intent = new Intent(mContext,
                                NeedDealtDetailActivity.class);
                        intent.putExtra("id", externalDealtBean.id);
                        intent.putExtra("typeid", externalDealtBean.typeid);
                        intent.putExtra("title", externalDealtBean.typename);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
        ArrayList<CustAction> actionList = externalDealtBean.actionList;

        // Buttons are rebuilt from scratch each bind; removeAllViews is needed because a recycled
        // row would otherwise keep the earlier item's buttons on top of the new ones.
        if (actionList != null && actionList.size() > 0) {
            hold.buttonsLayout.setVisibility(View.VISIBLE);
            hold.buttonsLayout.removeAllViews();
            for (int i = 0; i < actionList.size(); i++) {
                final CustAction customAction = actionList.get(i);
                // Null entries in the action list are skipped, so the button count can be lower
                // than the list size.
                if (customAction != null) {
                    View view = LayoutInflater.from(mContext).inflate(
                            R.layout.external_btns_item, null);
                    Button btn = (Button) view.findViewById(R.id.btn);
                    btn.setText(customAction.name);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Sizes are in dp converted to pixels for the screen density: 10dp side
                    // margins and 8dp by 4dp padding.
                    int margin = DensityUtil.dip2px(mContext, 10);
                    params.setMargins(margin, 0, margin, 0);
                    int padding_lr = DensityUtil.dip2px(mContext, 8);
                    int padding_tb = DensityUtil.dip2px(mContext, 4);
                    btn.setPadding(padding_lr, padding_tb, padding_lr, padding_tb);
                    btn.setLayoutParams(params);
                    // Each button gets its own listener holding this item and this action, so a
                    // tap acts on the row's item and not on whatever the recycled row shows later.
                    btn.setOnClickListener(new ExternalDealtActionListener(
                            externalDealtBean, customAction));
                    hold.buttonsLayout.addView(view);
                }
            }

        } else {

            hold.buttonsLayout.setVisibility(View.GONE);
        }
        // Builds the last-operation line from two optional parts: a formatted date plus a space
        // when optinfoTime is positive, then staff and action joined by a space when both are
        // present. With time 0, staff "A" and action "B" the line is "A B"; with time 0 and no
        // staff the line stays empty and is hidden.
        String optInfo = "";
        if (externalDealtBean.optinfoTime > 0) {
            // A formatting exception leaves optInfo empty, so the row falls back to the
            // staff/action part or is hidden.
            try {
                optInfo = DateFormatUtil.SHORT_DATE_WITH_YEAR
                        .format(new Date(externalDealtBean.optinfoTime)) + " ";
            } catch (Exception e) {
            }
        }
        if (!TextUtils.isEmpty(externalDealtBean.optinfoStaff)
                && !TextUtils.isEmpty(externalDealtBean.optinfoAction)) {
            optInfo += externalDealtBean.optinfoStaff + " "
                    + externalDealtBean.optinfoAction;
        }
        if (TextUtils.isEmpty(optInfo)) {
            hold.tv_optinfo.setVisibility(View.GONE);
        } else {
            hold.tv_optinfo.setText(optInfo);
            hold.tv_optinfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row, not once per bind.
     */
    class Holder {

        ImageView formDot;
        TextView tv0, tv1, tv2, tv3, tv4, auditors, nextAuditors,
                memberTv, tv_optinfo;
        NoScrollGrid grid;
        RelativeLayout siteLay, externalSelect_lay;
        LinearLayout formLay, buttonsLayout;
        ImageView img_externalSelect;

        public Holder(View convertView) {

            formLay = (LinearLayout) convertView
                    .findViewById(R.id.external_todo_item_form);
            formDot = (ImageView) convertView
                    .findViewById(R.id.external_todo_item_dot);
            tv0 = (TextView) convertView
                    .findViewById(R.id.external_todo_item_tv0);
            tv1 = (TextView) convertView
                    .findViewById(R.id.external_todo_item_tv1);
            siteLay = (RelativeLayout) convertView
                    .findViewById(R.id.external_todo_item_site);
            tv2 = (TextView) convertView
                    .findViewById(R.id.external_todo_item_tv2);
            tv3 = (TextView) convertView
                    .findViewById(R.id.external_todo_item_tv3);
            tv4 = (TextView) convertView
                    .findViewById(R.id.external_todo_item_tv4);
            auditors = (TextView) convertView
                    .findViewById(R.id.external_todo_item_audit);
            nextAuditors = (TextView) convertView
                    .findViewById(R.id.external_todo_item_nextaudit);
            tv_optinfo = (TextView) convertView
                    .findViewById(R.id.tv_optinfo);
            memberTv = (TextView) convertView
                    .findViewById(R.id.external_todo_item_member);
            grid = (NoScrollGrid) convertView
                    .findViewById(R.id.external_todo_item_grid);
            // A transparent ColorDrawable as selector stops the grid from drawing a highlight when
            // cells are pressed.
            grid.setSelector(new ColorDrawable(0));

            buttonsLayout = (LinearLayout) convertView
                    .findViewById(R.id.horizontalScrollView_ll);
            
            externalSelect_lay = (RelativeLayout) convertView
                    .findViewById(R.id.externalSelect_lay);
            img_externalSelect = (ImageView) convertView
                    .findViewById(R.id.img_externalSelect);

        }
    }

    /**
     * A null argument is ignored and the current list kept. After a non-null list is stored the
     * XListView's load-more and refresh indicators are stopped, so this is the call that ends a
     * pull or page load.
     */
    public void setList(ArrayList<ExternalDealtBean> list) {
        if (list != null) {
            this.list = null;
            this.list = list;
            notifyDataSetChanged();
            mListView.stopLoadMore();
            mListView.stopRefresh();
        }
    }

    /**
     * Removes only the first item whose id matches, then stops. An empty id removes nothing but
     * still refreshes. The empty-list callback fires only when this removal leaves zero items.
     */
    public void removeItem(String id) { //处理事件之后移除
        if (!StringUtil.isEmpty(id)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null
                        && id.equals(list.get(i).id)) {
                    list.remove(i);
                    if (list.size() <= 0) { // 列表数据为空时 回调
                        if (onEmptyListListener != null) {
                            onEmptyListListener.onEmptyList();
                        }
                    }
                    break;
                }
            }

        }
        notifyDataSetChanged();

    }

    /**
     * Handles one action button; holds the item and the action bound when the row was drawn, and
     * owns the Handlers that receive its tasks' results.
     */
    private class ExternalDealtActionListener implements View.OnClickListener {

        private CustAction actionBean;
        private ExternalDealtBean externalDealtBean;

        public ExternalDealtActionListener(ExternalDealtBean bean,
                CustAction actionBean) {
            super();
            this.actionBean = actionBean;
            this.externalDealtBean = bean;
        }

        @Override
        public void onClick(View v) {

            // Checks run in order: a null item does nothing, an empty id shows a toast, then the
            // EIP flag picks the new or old flow. On the old flow, actions with isrequeststaff
            // fetch the staff list first and continue in postHandler; others go straight to
            // handler().
            if (externalDealtBean == null) {
                return;
            }
            if (!StringUtil.isEmpty(externalDealtBean.id)) {
                if (!CAMApp.isNewEip) {
                    if (actionBean.isrequeststaff) {
                        baffleHandler.sendEmptyMessage(0);
                        new GetTodoStaffTask(mContext, postHandler, null)
                                .exe(externalDealtBean.id);

                    } else {
                        handler();
                    }
                } else {
                    newHandler(actionBean);
                }
            } else {

                T.showShort(CAMApp.getInstance(), "单据id为空");
            }
        }

        /**
         * Result of GetTodoStaffTask. what 0 with a non-empty list opens HandlerByCSActivity with
         * the whole list as "datas"; what 0 with an empty or null list falls back to handler() as
         * if no staff were requested; any other what treats obj as an error string.
         */
        private  Handler postHandler = new Handler(
                new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        baffleHandler.sendEmptyMessage(1);
                        if (msg.what == 0) {
                            ArrayList postLists = (ArrayList) msg.obj;
                            if (postLists != null && postLists.size() > 0) {
                                Intent intent = new Intent(mContext,
                                        HandlerByCSActivity.class);
                                intent.putExtra("extra_max_content_num",
                                        actionBean.responselength);
                                intent.putExtra(
                                        "typeid",
                                        externalDealtBean.typeid);
                                // 表单id
                                intent.putExtra("id", externalDealtBean.id);
                                intent.putExtra("action", actionBean.action);
                                intent.putExtra("title", actionBean.name);
                                // 意见必填
                                intent.putExtra("requireresponse",
                                        actionBean.requireresponse);
                                // 抄送、加签所有数据集合
                                intent.putExtra("datas", postLists);
                                mContext.startActivity(intent);
                                ((Activity) mContext)
                                        .overridePendingTransition(
                                                R.anim.push_left_in,
                                                R.anim.push_left_out);
                            } else {
                                handler();
                            }

                        } else {
                            T.showShort(mContext, (String) msg.obj);
                        }
                        return true;
                    }
                });

        /**
         * Result of DealWithFormTask. what 0 with obj equal to 1 removes this item by object
         * reference and refreshes; what 101 shows the error text. Removing here bypasses
         * removeItem, so the empty-list callback is not invoked from this path. Message 1 goes to
         * baffleHandler for every what.
         */
        Handler auditHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                case 0:
                    if (((Integer) msg.obj) == 1) { //审批成功
                        list.remove(externalDealtBean);
                    }
                    notifyDataSetChanged();
                    break;

                case 101: //审批失败
                    T.show(mContext, (String) msg.obj);
                    break;
                default:
                    break;
                }
                baffleHandler.sendEmptyMessage(1);
                super.handleMessage(msg);
            }

        };

        private BlueDialog formDialog;

        /**
         * Chooses the new-EIP flow from action.types. With exactly one type: 0 submits at once, 1
         * asks first in a dialog, 2 to 4 open CustomFormAuditActivity for result 201 with the same
         * extras, and other values do nothing. With two or more types the audit screen always
         * opens; with zero types nothing happens.
         */
        private void newHandler(CustAction action) {
            //单个审批
            if (action.types.size() == 1) {
                switch (action.types.get(0).type) {
                case 0:
                    baffleHandler.sendEmptyMessage(0);
                    new DealWithFormTask(mContext, auditHandler, null).query(
                            externalDealtBean.id,
                            externalDealtBean.typeid,
                            action.id, null,
                            null);
                    break;
                case 1: //需要弹框询问
                    showFormDialog(action);
                    break;
                case 2:
                    Intent intent1 = new Intent();
                    intent1.putExtra("formid", externalDealtBean.id);
                    intent1.putExtra("typeid", externalDealtBean.typeid);
                    intent1.putExtra("action", action);
                    intent1.putExtra("function", 9797);
                    intent1.setClass(mContext, CustomFormAuditActivity.class);
                    mActivity.startActivityForResult(intent1, 201);
                    break;
                case 3:
                    Intent intent2 = new Intent();
                    intent2.putExtra("formid", externalDealtBean.id);
                    intent2.putExtra("typeid", externalDealtBean.typeid);
                    intent2.putExtra("function", 9797);
                    intent2.putExtra("action", action);
                    intent2.setClass(mContext, CustomFormAuditActivity.class);
                    mActivity.startActivityForResult(intent2, 201);
                    break;
                case 4:
                    Intent intent3 = new Intent();
                    intent3.putExtra("formid", externalDealtBean.id);
                    intent3.putExtra("typeid", externalDealtBean.typeid);
                    intent3.putExtra("function", 9797);
                    intent3.putExtra("action", action);
                    intent3.setClass(mContext, CustomFormAuditActivity.class);
                    mActivity.startActivityForResult(intent3, 201);
                    break;

                default:
                    break;
                }
            } else {//多个审批人 都会跳转

                if (action.types.size() > 1) {
                    Intent intent = new Intent();
                    intent.putExtra("formid", externalDealtBean.id);
                    intent.putExtra("typeid", externalDealtBean.typeid);
                    intent.putExtra("function", 9797);
                    intent.putExtra("action", action);
                    intent.setClass(mContext, CustomFormAuditActivity.class);
                    mActivity.startActivityForResult(intent, 201);
                }

            }
        }

        /**
         * The dialog text comes from the first type's message, or stays empty when types is null
         * or empty. The button set through setPositiveButton only closes the dialog; the one set
         * through setNegativeButton submits the form and then closes it.
         */
        public void showFormDialog(final CustAction action) {
            formDialog = new BlueDialog(mActivity);
            formDialog.setCanceledOnTouchOutside(true);
            formDialog.setTitle("提示");
            formDialog.setCancelable(false);
            String message = "";
            if (action.types != null && action.types.size() > 0) {
                message = action.types.get(0).message;
            }
            formDialog.setMessage(message);
            formDialog.setPositiveButton(R.string.dialog_negative,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            formDialog.dismiss();
                        }
                    });
            formDialog.setNegativeButton(R.string.dialog_positive,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            baffleHandler.sendEmptyMessage(0);
                            new DealWithFormTask(mContext, auditHandler, null).query(
                                    externalDealtBean.id,
                                    externalDealtBean.typeid,
                                    action.id, null,
                                    null);
                            formDialog.dismiss();
                        }
                    });
            formDialog.showDialog();
        }

        /**
         * Old-path dispatch, checked in this order: action 6003 starts staff selection with
         * request code 1006; any action with responselength above 0 opens a response screen;
         * action 6002 with no response length starts staff selection with request code 1001;
         * everything else submits directly. For example 6002 with responselength 200 opens
         * AddSignActivity, and 6002 with 0 opens SelectStaffActivity.
         */
        private void handler() {

            if (actionBean.action == 6003) {
                // 加签
                addSignBean = externalDealtBean;
                Intent intent = new Intent(mContext,
                        SelectStaffActivity.class);
                // Started through the fragment, so the result arrives in the fragment's
                // onActivityResult; the two staff paths use different request codes (1006 here,
                // 1001 below), so the result can be told apart.
                eFragment
                        .startActivityForResult(
                                intent,
                                1006);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in,
                        R.anim.push_left_out);
                return;
            } else if (actionBean.responselength > 0) { // 意见可填

                Intent intent = new Intent(
                        mContext, ResponseActivity.class);

                // Same extras either way; only the target screen changes, with 6002 opening
                // AddSignActivity instead of ResponseActivity.
                if (actionBean.action == 6002) {
                    intent = new Intent(
                            mContext,
                            AddSignActivity.class);
                }
                // 意见长度
                intent.putExtra(
                        "extra_max_content_num",
                        actionBean.responselength);
                intent.putExtra(
                        "typeid",
                        externalDealtBean.typeid);
                // 表单id
                intent.putExtra("id", externalDealtBean.id);
                intent.putExtra(
                        "action",
                        actionBean.action);
                intent.putExtra(
                        "opinioncount",
                        actionBean.opinionCount);
                intent.putExtra(
                        "ableaduitopinion",
                        actionBean.ableAduitOpinion);
                // 意见必填
                intent.putExtra(
                        "requireresponse",
                        actionBean.requireresponse);
                mContext.startActivity(intent);
                ((Activity) mContext)
                        .overridePendingTransition(
                                R.anim.push_left_in,
                                R.anim.push_left_out);

            } else if (actionBean.action == 6002) {
                // 加签
                addSignBean = externalDealtBean;
                Intent intent = new Intent(mContext,
                        SelectStaffActivity.class);
                eFragment
                        .startActivityForResult(
                                intent,
                                1001);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in,
                        R.anim.push_left_out);

            } else { //非意见类
                baffleHandler.sendEmptyMessage(0);
                // A new AgreeHandler per submission, bound to this item, so the result removes the
                // right row even if the row has since been recycled.
                new HandleExternalTodoTask(mContext, new AgreeHandler(externalDealtBean),
                        null).exe(externalDealtBean.id,
                                actionBean.action, null, false);
            }

        }

    }

    /**
     * Shared across all rows: holds the last item that started a staff selection, overwritten by
     * each one. addSign and cc must run only after such a selection, or they dereference null.
     */
    private ExternalDealtBean addSignBean;

    /**
     * Result handler shared by direct submissions, add-sign and cc. It sends 1 to baffleHandler
     * when that is non-null, then acts on what: 0 success, 2 server error text, 4 cancelled.
     */
    private class AgreeHandler extends Handler {

        ExternalDealtBean bean;

        public AgreeHandler(ExternalDealtBean bean) {
            this.bean = bean;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (baffleHandler!=null) {
                baffleHandler.sendEmptyMessage(1);
            }
            switch (msg.what) {
            case 0:
                // obj may be absent or not a String; the cast failure is swallowed and a default
                // success toast is shown instead of server text.
                String result = null;
                try {
                    result = (String) msg.obj;
                }
                catch (Exception e) {
                }
                if (TextUtils.isEmpty(result)) {
                    T.showShort(CAMApp.getInstance(), "审批成功");
                }
                else {
                    T.showShort(CAMApp.getInstance(), result);
                }
                // Removed locally first, then a "upload_todo_list_filter" broadcast carries
                // function, typeid, id and the action from arg1 so other receivers can drop the
                // same item.
                removeItem(bean.id);
                Intent intent = new Intent("upload_todo_list_filter");
                intent.putExtra("function", 9797);
                intent.putExtra("typeid", bean.typeid);
                intent.putExtra("id", bean.id);
                intent.putExtra("action", msg.arg1);
                mContext.sendBroadcast(intent);
                break;
            // 服务端返回错误
            case 2:
                if (msg.obj != null
                        && msg.obj instanceof String) {
                    T.showShort(CAMApp.getInstance(), (String) msg.obj);
                }
                break;
            // 操作取消
            case 4:
                T.showShort(CAMApp.getInstance(), "操作取消");
                break;
            }
        }

    }

    /**
     * Must follow a staff selection that set addSignBean; submits the chosen staff ids for that
     * item and reports through AgreeHandler, which removes the item on success.
     */
    public void addSign(ArrayList<String> selectstaffids) {
        baffleHandler.sendEmptyMessage(0);
        AddSignTask task = new AddSignTask(
                mContext,
                new AgreeHandler(
                        addSignBean),
                null);
        task.submit(addSignBean.id, null, selectstaffids);
    }

    /**
     * Same precondition as addSign: uses addSignBean's id and sends the selected staff ids through
     * HandleExternalTodoTask.cc, with the same AgreeHandler success path.
     */
    public void cc(ArrayList<String> selectstaffids) {
        baffleHandler.sendEmptyMessage(0);
        HandleExternalTodoTask handleTodoTask = new HandleExternalTodoTask(
                mContext, new AgreeHandler(
                        addSignBean),
                null);
        handleTodoTask.cc(addSignBean.id, selectstaffids);
    }
    
    private class SelectOnclick implements View.OnClickListener{
        ExternalDealtBean bean;
        
        public SelectOnclick(ExternalDealtBean bean){
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            // With no callback set the tap is ignored, so batch selection only works after
            // setSelectCallBack.
            if (null!=selectCallBack) {
                 selectCallBack.onListenSeleFiles(bean.id);
            }
        }
        
    }
    
    public void setSelectCallBack(SelectCallBack selectCallBack){
        this.selectCallBack = selectCallBack;
    }
    
}
