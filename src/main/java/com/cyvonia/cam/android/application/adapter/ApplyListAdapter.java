/*
 * Turns a list of AuditListbean records into approval-form rows and handles the actions a user can
 * take on each row. getView reuses a Holder of child views, and setView fills it: text lines
 * chosen by the form type, a status text and icon, a photo grid that merges server pictures with
 * pictures still uploading, and a strip of buttons. A row click goes to gotoBill, which marks the
 * record read and opens the form's detail activity. The withdraw and direct approval buttons post
 * JSON through RepealApplyTask or AuditSubmitTask, and their results remove the record from the
 * shared list. Around each request, baffleHandler gets message 0 before it starts and message 1
 * when its result arrives.
 */
package com.cyvonia.cam.android.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.activity.AuditFileterActivity;
import com.cyvonia.cam.android.application.activity.BuyApplyActivity;
import com.cyvonia.cam.android.application.activity.GeneralApplyActivity;
import com.cyvonia.cam.android.application.activity.PayApplyActivity;
import com.cyvonia.cam.android.application.activity.SalesApplyActivity;
import com.cyvonia.cam.android.application.bean.ApplyBean;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.task.RepealApplyTask;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RemindGuidamceUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter stores the caller's ArrayList itself, not a copy, so the removals made after a
 * withdraw or an approval also change the list the caller holds.
 */
public class ApplyListAdapter extends BaseAdapter {
    private ArrayList<AuditListbean> list;
    private Context mContext;
    /**
     * Supplies item_enter, which the Holder uses to size the status icon and the block icon.
     */
    private LayoutProportion proportion;
    /** 0 报销单 1销售单 2采购单 3 通用单 */
    private int type;
    /** 0 待我审批 3 抄送我的 */
    private int state;
    /**
     * Gets what 0 when a withdraw or approval request starts and what 1 when it ends. The withdraw
     * path checks it for null, but the approval path calls it directly, so approval buttons need a
     * non-null handler.
     */
    private Handler baffleHandler;// 防晃动
    /**
     * Called when a successful withdraw leaves the list empty, so the caller can show its empty
     * state.
     */
    private BasePageListFragment.OnEmptyList onEmptyList;
    /**
     * gotoBill uses it to record that a form was opened, keyed by form type, form id and a state
     * code.
     */
    private RemindGuidamceUtil dotUtil;

    /**
     * type chooses the row layout and the detail activity, and state chooses the read code and the
     * extras that gotoBill passes on.
     */
    public ApplyListAdapter(Context context, ArrayList<AuditListbean> list,
            int type, int state, BasePageListFragment.OnEmptyList onEmptyList, Handler baffleHandler) {
        this.list = list;
        this.mContext = context;
        proportion = CAMApp.getInstance().getProportion();
        this.type = type;
        this.state = state;
        this.onEmptyList=onEmptyList;
        this.baffleHandler = baffleHandler;
        dotUtil = new RemindGuidamceUtil();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The id is only the current position, so after a removal the same record gets a different id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A new row is inflated only when there is no view to recycle, and its Holder is kept in
        // the view tag so later binds can skip the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.application_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Every bind runs setView again in full, because a recycled view still shows the previous
        // row's text, visibility and buttons.
        setView(holder, position);
        return convertView;
    }

    /**
     * Caches the child views of one inflated application_list_item row.
     */
    class Holder {
        LinearLayout item;
        RelativeLayout item_body;
        TextView title;
        /** 主模块提交时间 */
        TextView time;
        TextView state;
        /** 主文本 */
        TextView content;
        /** 一级从模块文本 */
        TextView sub1;
        /** 二级从模块文本 */
        TextView sub2;
        /** 三级从模块文本 */
        TextView sub3;
        /** 四级从模块文本 */
        TextView sub4;
        NoScrollGrid photoGrid;
        RelativeLayout btnLayout;
        LinearLayout addBtnLayout;
        ImageView icon;
        ImageView dot;
        ImageView block;

        Holder(View convertView) {
            item = (LinearLayout) convertView.findViewById(R.id.apply_list_item);
            item_body = (RelativeLayout) convertView.findViewById(R.id.apply_item_body);
            title = (TextView) convertView.findViewById(R.id.apply_staffname);
            time = (TextView) convertView.findViewById(R.id.apply_time);
            state = (TextView) convertView.findViewById(R.id.state_text);
            content = (TextView) convertView.findViewById(R.id.apply_content);
            sub1 = (TextView) convertView.findViewById(R.id.apply_content_sub);
            sub2 = (TextView) convertView
                    .findViewById(R.id.apply_content_sub_sub);
            sub3 = (TextView) convertView
                    .findViewById(R.id.apply_content_sub_sub_one);
            sub4 = (TextView) convertView
                    .findViewById(R.id.apply_content_sub_sub_two);
            photoGrid = (NoScrollGrid) convertView
                    .findViewById(R.id.apply_list_item_grid);
            // 此GRIDVIEW的点击变色不要
            photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            btnLayout = (RelativeLayout) convertView
                    .findViewById(R.id.btnLayout);
            addBtnLayout = (LinearLayout) convertView
                    .findViewById(R.id.addBtnLayout);
            icon = (ImageView) convertView.findViewById(R.id.item_icon);
            dot = (ImageView) convertView.findViewById(R.id.apply_dot);
            block = (ImageView) convertView.findViewById(R.id.item_block_icon);
            // Both icons become square at 0.8 times item_enter, and the cast truncates. For
            // example, an item_enter of 101 gives 80.8, which becomes 80 px.
            android.view.ViewGroup.LayoutParams iconParams = icon
                    .getLayoutParams();
            iconParams.height = (int) (proportion.item_enter * 0.8);
            iconParams.width = (int) (proportion.item_enter * 0.8);

            iconParams = block.getLayoutParams();
            iconParams.height = (int) (proportion.item_enter * 0.8);
            iconParams.width = (int) (proportion.item_enter * 0.8);
        }
    }

    /**
     * 设置列表数据
     * 
     * @param holder
     * @param position
     */
    private void setView(Holder holder, final int position) {
        // Each optional line is shown or hidden in both branches, so a recycled row never keeps a
        // line from the record it showed before.
        final AuditListbean bean = list.get(position);
        if (bean.isRead()) {// 查看过的已读
            holder.dot.setVisibility(View.GONE);
        } else {
            holder.dot.setVisibility(View.GONE);
        }
        final ApplyBean applyBean = bean.getApplyBean();
        // The case numbers follow the type field: 0 expense claim, 1 sales, 2 purchase and 3
        // general. Any other value leaves the text views as the recycled view had them.
        switch (type) {
            case 0:
                holder.title.setText(applyBean.getPurpose());
                // The payment type is joined with the sum, which ApplyUtil.fmtMicrometer groups by
                // thousands, and the yuan sign.
                holder.content.setText(applyBean.getPaytype() + " "
                        + ApplyUtil.fmtMicrometer(applyBean.getSum()) + "元");
                // new Date(long) reads the pay date as milliseconds since the epoch, and
                // LEAVE_DATE_FORMATE turns it into the text for sub1.
                String dateStr = DateFormatUtil.LEAVE_DATE_FORMATE
                        .format(new Date(applyBean.getPayDate()));
                if (!StringUtil.isEmpty(dateStr)) {
                    holder.sub1.setVisibility(View.VISIBLE);
                    holder.sub1.setText(dateStr);
                } else {
                    holder.sub1.setVisibility(View.GONE);
                }
                // The ids of approvers who have already acted become a name string. An empty
                // result hides the line, so forms that nobody has approved yet show no approver
                // line.
                String auditorStrPay = GetAttdsCCsUtil.getNameStringByIdList(bean.getAuditorIds());
                if (!StringUtil.isEmpty(auditorStrPay)) {
                    holder.sub2.setVisibility(View.VISIBLE);
                    holder.sub2.setText("已审批人：" + auditorStrPay);
                } else {
                    holder.sub2.setVisibility(View.GONE);
                }
                String nextAuditorStrPay = GetAttdsCCsUtil
                        .getNameStringByIdList(bean.nextAuditors);
                if (!StringUtil.isEmpty(nextAuditorStrPay)) {
                    holder.sub3.setVisibility(View.VISIBLE);
                    holder.sub3.setText("下一审批人：" + nextAuditorStrPay);
                } else {
                    holder.sub3.setVisibility(View.GONE);
                }
                // A non-empty business id means the claim is linked to a business trip form, and
                // this matches the extra button added further down.
                if (applyBean.getBusinessId() != null
                        && !applyBean.getBusinessId().equals("")) {
                    holder.sub4.setVisibility(View.VISIBLE);
                    holder.sub4.setText("已关联出差单");
                } else {
                    holder.sub4.setVisibility(View.GONE);
                }
                break;
            case 1:
                holder.title.setText(applyBean.getGoods());
                // The sales period comes from the start and end times, read as epoch milliseconds.
                String duration = Helper.getPeriodString(
                        new Date(applyBean.getStarttime()),
                        new Date(applyBean.getEndtime()));
                holder.content.setText(duration);
                String theme = applyBean.getTheme();
                if (!StringUtil.isEmpty(theme)) {
                    holder.sub1.setVisibility(View.VISIBLE);
                    holder.sub1.setText(theme);
                } else {
                    holder.sub1.setVisibility(View.GONE);
                }
                String shop = applyBean.getShop();
                if (!StringUtil.isEmpty(shop)) {
                    holder.sub2.setVisibility(View.VISIBLE);
                    holder.sub2.setText(shop);
                } else {
                    holder.sub2.setVisibility(View.GONE);
                }
                String auditorStrSale = GetAttdsCCsUtil
                        .getNameStringByIdList(bean.getAuditorIds());
                if (!StringUtil.isEmpty(auditorStrSale)) {
                    holder.sub3.setVisibility(View.VISIBLE);
                    holder.sub3.setText("已审批人：" + auditorStrSale);
                } else {
                    holder.sub3.setVisibility(View.GONE);
                }
                String nextAuditorStrSale = GetAttdsCCsUtil
                        .getNameStringByIdList(bean.nextAuditors);
                if (!StringUtil.isEmpty(nextAuditorStrSale)) {
                    holder.sub4.setVisibility(View.VISIBLE);
                    holder.sub4.setText("下一审批人：" + nextAuditorStrSale);
                } else {
                    holder.sub4.setVisibility(View.GONE);
                }
                break;
            case 2:
                holder.title.setText(applyBean.getGoods());
                holder.content.setText("总额："
                        + ApplyUtil.fmtMicrometer(applyBean.getSum()) + "元");
                holder.sub1.setVisibility(View.VISIBLE);
                // The quantity line is always shown. The amount goes through Double.valueOf before
                // ApplyUtil.getSum formats it.
                holder.sub1.setText("数量："
                        + ApplyUtil.getSum(Double.valueOf(applyBean.getAmount())));
                // The unit price line is hidden only for an empty value or the exact string "0". A
                // value such as "0.00" is still shown.
                if (StringUtil.isEmpty(applyBean.getUnitprice())
                        || "0".equals(applyBean.getUnitprice())) {
                    holder.sub2.setVisibility(View.GONE);
                } else {
                    holder.sub2.setVisibility(View.VISIBLE);
                    holder.sub2.setText("单价："
                            + ApplyUtil
                                    .fmtMicrometer(applyBean.getUnitprice())
                            + "元");
                }
                String auditorStrBuy = GetAttdsCCsUtil
                        .getNameStringByIdList(bean.getAuditorIds());
                if (!StringUtil.isEmpty(auditorStrBuy)) {
                    holder.sub3.setVisibility(View.VISIBLE);
                    holder.sub3.setText("已审批人：" + auditorStrBuy);
                } else {
                    holder.sub3.setVisibility(View.GONE);
                }
                String nextAuditorStrBuy = GetAttdsCCsUtil
                        .getNameStringByIdList(bean.nextAuditors);
                if (!StringUtil.isEmpty(nextAuditorStrBuy)) {
                    holder.sub4.setVisibility(View.VISIBLE);
                    holder.sub4.setText("下一审批人：" + nextAuditorStrBuy);
                } else {
                    holder.sub4.setVisibility(View.GONE);
                }
                break;

            case 3:
                holder.title.setText(applyBean.getTheme());
                // An empty or null detail shows placeholder text, so the main line is never blank.
                String detail = (applyBean.getDetail() == null || applyBean
                        .getDetail().equals("")) ? "未填写内容" : applyBean.getDetail();
                holder.content.setText(detail);
                String compAuditor = GetAttdsCCsUtil
                        .getNameStringByIdList(bean.getAuditorIds());
                if (!StringUtil.isEmpty(compAuditor)) {
                    holder.sub1.setVisibility(View.VISIBLE);
                    holder.sub1.setText("已审批人：" + compAuditor);
                } else {
                    holder.sub1.setVisibility(View.GONE);
                }
                String nextAuditorStrComp = GetAttdsCCsUtil
                        .getNameStringByIdList(bean.nextAuditors);
                if (!StringUtil.isEmpty(nextAuditorStrComp)) {
                    holder.sub2.setVisibility(View.VISIBLE);
                    holder.sub2.setText("下一审批人：" + nextAuditorStrComp);
                } else {
                    holder.sub2.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        // The status text uses both the audit state and the apply state, plus the next and past
        // approvers. The icon depends on the audit state alone.
        int auditState = bean.getState();
        int applystate = bean.applystate;
        String stateStr = BusinessUtil.getWorkAuditStateDescription(false, applystate, auditState, bean.nextAuditors,bean.approveds);
        holder.state.setText(stateStr);
        // The four icon cases cover audit states 0 to 3. Any other value keeps whatever background
        // the recycled icon already had.
        switch (auditState) {
            case 0:
                holder.icon.setBackgroundResource(R.drawable.list_left_jbtongguo);
                break;
            case 1:
                holder.icon.setBackgroundResource(R.drawable.list_left_jbbohui);
                break;
            case 2:
                holder.icon.setBackgroundResource(R.drawable.list_left_djbaishenpi);
                break;
            case 3:
                holder.icon.setBackgroundResource(R.drawable.daishenpi);
                break;
            default:
                break;
        }
        // 后台图片信息列表，不包括待提交的图片
        final ArrayList<PicInfo> picInfos = createPicInfo(bean.getPicturids()); 
        // 待上传的图片
        ArrayList<PicInfo> waitingPics = getWaitUploadPicInfos(bean.getId());
        // Server pictures come first and pending uploads are appended, and duplicates by picture
        // name are dropped. An entry that is already listed wins over a later one with the same
        // name.
        final ArrayList<PicInfo> allPicInfos = getAllPicInfos(picInfos, waitingPics);
        if (allPicInfos != null && allPicInfos.size() > 0) {
            holder.photoGrid.setVisibility(View.VISIBLE);
            // A new grid adapter is built on every bind, so the grid always shows this row's
            // merged picture list.
            ApplyItemGridAdapter gridAdapter = new ApplyItemGridAdapter(0,
                    allPicInfos, mContext, CAMApp.getInstance()
                            .getImageWorkerObj(), 8);
            holder.photoGrid.setAdapter(gridAdapter);
            holder.photoGrid
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            // Here position is the index within the grid, not the row. Entries
                            // whose upload progress is 101 get no animation and do not open the
                            // viewer.
                            if (allPicInfos.get(position)
                                    .getUpload_progress() != 101) {
                                Animation alphaAnim = AnimationUtils
                                        .loadAnimation(mContext,
                                                R.anim.grid_item_alpha_anim);
                                view.startAnimation(alphaAnim);
                                imageBrower(position, allPicInfos);
                            }
                        }
                    });
        } else {
            holder.photoGrid.setVisibility(View.GONE);
        }

        // Marking the bean read changes the in-memory record before gotoBill runs. A click only
        // goes further when the clicked view carries a Holder tag.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof Holder) {
                    // 设置已读记录
                    bean.setRead(true);
                    gotoBill(bean);
                }
            }
        });

        // Buttons are added as child views on every bind, so they must be cleared first, or a
        // recycled row would pile up buttons from earlier rows.
        holder.addBtnLayout.removeAllViews();
        // A record that can be withdrawn gets a withdraw button first, ahead of any approval
        // buttons.
        if (bean.iscanback) {
            // 可取回
            holder.btnLayout.setVisibility(View.VISIBLE);
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.external_btns_item, null);
            Button button = (Button) view.findViewById(R.id.btn);
            button.setText("取回");
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int horizontalMargin = DensityUtil.dip2px(mContext, 10);
            llp.setMargins(horizontalMargin, 0, horizontalMargin, 0);
            int horizontalPadding = DensityUtil.dip2px(mContext, 16);
            TextView textView = new TextView(mContext);
            textView.setTextSize(17);
            // The button width is the caption's width as measured by a temporary 17sp TextView,
            // plus 16dp of padding on each side. For example, a 68 px caption at density 2 gives
            // 68 + 2 × 32 = 132 px.
            int width = (int) (textView.getPaint().measureText("取回"));
            button.getLayoutParams().width = width + horizontalPadding * 2;
            // RepealListener keeps this bean so that the later result can find and remove the same
            // record.
            button.setOnClickListener(new RepealListener(bean));
            holder.addBtnLayout.addView(view);
        } else {
            holder.btnLayout.setVisibility(View.GONE);
        }
        // One button is added per non-null ActionBean. The else-if hides the strip only when there
        // is also no withdraw button, so a withdraw-only row keeps it visible.
        if (bean.actionBeans != null && bean.actionBeans.size() > 0) {
            // 有审批action
            holder.btnLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < bean.actionBeans.size(); i++) {
                ActionBean actionBean = bean.actionBeans.get(i);
                if (actionBean != null) {
                    View view = LayoutInflater.from(mContext).inflate(
                            R.layout.external_btns_item, null);
                    Button button = (Button) view.findViewById(R.id.btn);
                    button.setText(actionBean.name);
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    int horizontalMargin = DensityUtil.dip2px(mContext, 10);
                    llp.setMargins(horizontalMargin, 0, horizontalMargin, 0);
                    int horizontalPadding = DensityUtil.dip2px(mContext, 16);
                    TextView textView = new TextView(mContext);
                    textView.setTextSize(17);
                    int width = (int) (textView.getPaint()
                            .measureText(actionBean.name));
                    button.getLayoutParams().width = width + horizontalPadding
                            * 2;
                    // Each approval button gets a listener holding its own action and the row's
                    // record.
                    button.setOnClickListener(new ActionClickListener(
                            actionBean, bean));
                    holder.addBtnLayout.addView(view);

                }
            }
        } else if (!bean.iscanback) {
            holder.btnLayout.setVisibility(View.GONE);
        }
        // A linked business trip adds a third kind of button after the others and makes the strip
        // visible even when it has no other buttons.
        if (bean.getBusinessId() != null && !bean.getBusinessId().equals("")) {
            // 关联了出差单
            holder.btnLayout.setVisibility(View.VISIBLE);
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.external_btns_item, null);
            Button button = (Button) view.findViewById(R.id.btn);
            button.setText("查看出差单");
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int horizontalMargin = DensityUtil.dip2px(mContext, 10);
            llp.setMargins(horizontalMargin, 0, horizontalMargin, 0);
            int horizontalPadding = DensityUtil.dip2px(mContext, 16);
            TextView textView = new TextView(mContext);
            textView.setTextSize(17);
            int width = (int) (textView.getPaint().measureText("查看出差单"));
            button.getLayoutParams().width = width + horizontalPadding * 2;
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Opens the linked business trip form with a back-label, the business id and a
                    // "from" code of 9.
                    Intent intent = new Intent(mContext,
                            BusinessFormActivity.class);
                    intent.putExtra("back", "报销申请");
                    intent.putExtra("businessId", applyBean.getBusinessId());
                    intent.putExtra("from", 9);
                    mContext.startActivity(intent);
                }
            });
            holder.addBtnLayout.addView(view);
        }

    }

    /** 取回事件 */
    private class RepealListener implements View.OnClickListener {
        private AuditListbean auditListbean;

        public RepealListener(AuditListbean auditListbean) {
            this.auditListbean = auditListbean;
        }

        @Override
        public void onClick(View view) {
            // 点击事件加入防抖动
            if (baffleHandler != null) {
                // Locks the screen before the request. If building the request throws, the task
                // never runs, so no message 1 follows this 0.
                baffleHandler.sendEmptyMessage(0);
            }
            // A new handler per click ties the reply to this record alone, not to whichever row
            // the view shows later.
            RepealHandler repealHandler = new RepealHandler(auditListbean);
            RepealApplyTask task = new RepealApplyTask(mContext, repealHandler,
                    null);
            JSONObject jsonObject = new JSONObject();

            HttpPost httpPost;
            try {
                // The cancel endpoint receives the form id and form type as a UTF-8 JSON body.
                httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                        .req(RequestURL.Path.cancel));

                jsonObject.put("applyid", auditListbean.getId());
                jsonObject.put("applytype", auditListbean.getType());

                StringEntity se = new StringEntity(jsonObject.toString(),
                        "utf-8");

                httpPost.setEntity(se);

                HttpJson httpJson = new HttpJson(httpPost);
                task.execute(httpJson);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 取回回调 */
    private class RepealHandler extends Handler {
        private AuditListbean auditListbean;

        public RepealHandler(AuditListbean auditListbean) {
            this.auditListbean = auditListbean;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply, whatever its code, sends message 1 to release the lock set by message
            // 0.
            if (baffleHandler != null) {
                baffleHandler.sendEmptyMessage(1);
            }
            switch (msg.what) {
                case 0:// list刷新
                    if (!StringUtil.isEmpty(auditListbean.getId())) {
                        // The search matches by id and skips null entries. It stops at the first
                        // removal, because the indices shift once an item is gone.
                        for (int i = 0; i < list.size(); i++) {
                            String id;
                            if (list.get(i) != null)
                                id = list.get(i).getId();
                            else
                                continue;
                            if (auditListbean.getId().equals(id)) {
                                list.remove(i);
                                notifyDataSetChanged();
                                // After the last record is removed, the owner is told that the
                                // list is now empty.
                                if (list != null && list.size() == 0 && onEmptyList != null)
                                {
                                    onEmptyList.onEmptyList();
                                }
                                break;
                            }
                        }
                    }

                    break;
                // Only a String payload is shown, and any other object is ignored.
                case 2:// toast错误提示
                    if (msg.obj != null && msg.obj instanceof String) {
                        T.showShort(CAMApp.getInstance(),
                                ((String) msg.obj));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** 列表项点击跳转单据详情 */
    public void gotoBill(AuditListbean listBean) {
        Intent intent = new Intent();
        intent.putExtra("object", listBean);
        intent.putExtra("isAdd", false);

        switch (type) {
            case 0:
                if (state == 3) {
                    dotUtil.setRead(0, listBean.getId(),4);
                }
                else
                {
                    dotUtil.setRead(0, listBean.getId(), RemindGuidamceUtil.getWorkApplyState(listBean.getState()));
                }
                intent.setClass(mContext, PayApplyActivity.class);
                break;
            case 1:
                if (state == 3) {
                    dotUtil.setRead(1, listBean.getId(),4);
                }
                else
                {
                    dotUtil.setRead(1, listBean.getId(), RemindGuidamceUtil.getWorkApplyState(listBean.getState()));
                }
                intent.setClass(mContext, SalesApplyActivity.class);
                break;
            case 2:
                if (state == 3) {
                    dotUtil.setRead(2, listBean.getId(),4);
                }
                else
                {
                    dotUtil.setRead(2, listBean.getId(), RemindGuidamceUtil.getWorkApplyState(listBean.getState()));
                }
                intent.setClass(mContext, BuyApplyActivity.class);
                break;
            case 3:
                if (state == 3) {
                    dotUtil.setRead(3, listBean.getId(),4);
                }
                else
                {
                    dotUtil.setRead(3, listBean.getId(), RemindGuidamceUtil.getWorkApplyState(listBean.getState()));
                }
                intent.setClass(mContext, GeneralApplyActivity.class);
                break;
            default:
                break;
        }

        // Only state 0, the list of forms waiting for my approval, opens the detail screen in
        // approval mode.
        if (state == 0) {
            // 待我审批
            intent.putExtra("iswaitAudit", true);
        } else {
            intent.putExtra("iswaitAudit", false);
        }
        if (state == 3) { // 抄送我的
            intent.putExtra("fromCCList", true);
        }
        // The raw list state is also passed on, so the detail screen can tell the list modes apart
        // beyond these two flags.
        intent.putExtra("state", state);
        ((Activity) mContext).startActivityForResult(intent,101);
        ((Activity) mContext).overridePendingTransition(
                R.anim.push_left_in, R.anim.push_left_out);
    }

    /** 刷新列表数据 */
    public void setList(ArrayList<AuditListbean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Runs a direct approval request and, on success, removes the record and broadcasts the
     * change.
     */
    class AuditSubmitTask extends BaseAsyncTask {
        private AuditListbean auditBean;
        public ActionBean actionBean;

        public AuditSubmitTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap,
                AuditListbean bean) {
            super(context, handler, taskMap);
            this.auditBean = bean;
        }

        @Override
        protected void onPostExecute(JSONObject results) {
            super.onPostExecute(results);
            // A cancelled task still sends message 1, so the lock is never left on.
            if (isCancelled()) {
                baffleHandler.sendEmptyMessage(1);
                return;
            }
            // On success the record is removed with List.remove(Object), unlike the id scan in
            // RepealHandler.
            if (Helper.check(results)) {
                list.remove(auditBean);
                notifyDataSetChanged();
                // The empty-list callback runs only when the host is AuditFileterActivity. In
                // other hosts the list just becomes empty.
                if (list.size() <= 0 && mContext instanceof AuditFileterActivity) {
                    // 当审批页面用applyfiltertactivity复用时，处理空列表背景显示。
                    onEmptyList.onEmptyList();
                }
                // Other screens learn about the approved form through the upload_list_filter
                // broadcast, which carries its id and state.
                Intent intent = new Intent("upload_list_filter");
                intent.putExtra("id", auditBean.getId());
                intent.putExtra("state", auditBean.getState());
                // 发出通过
                mContext.sendBroadcast(intent);
            } else {
                // The error text is taken from explanation, or from message if that is empty. If
                // both are missing, an empty toast is shown.
                String str = results.optString("explanation", "");
                if (str.equals(""))
                    str = results.optString("message", "");
                Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
            }
            baffleHandler.sendEmptyMessage(1);
        }
    }

    /** 审批按钮点击事件 */
    private class ActionClickListener implements View.OnClickListener {
        private ActionBean actionBean;
        private AuditListbean auditBean;

        public ActionClickListener(ActionBean actionBean, AuditListbean auditBean) {
            this.actionBean = actionBean;
            this.auditBean = auditBean;
        }

        @Override
        public void onClick(View view) {
            if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0) {
                // The result comes back to the host Activity with request code 101, the same code
                // gotoBill uses, together with the action, the form type, the id and a type code
                // of 7.
                Intent i = new Intent(mContext, AuditActionActivity.class);
                i.putExtra("action", actionBean);
                i.putExtra("extra_applytype", auditBean.getType());
                i.putExtra("auditid", auditBean.getId());
                i.putExtra("type",7);
                ((Activity) mContext).startActivityForResult(i,
                        101);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            } else {
                // 点击事件加入防抖动
                baffleHandler.sendEmptyMessage(0);

                // The task is created with no handler and no task map, so its onPostExecute is
                // what updates the list.
                AuditSubmitTask auditTask = new AuditSubmitTask(mContext, null,
                        null, auditBean);
                auditTask.actionBean = actionBean;

                HttpPost httpPost;
                JSONObject jsonObject = new JSONObject();

                try {
                    httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                            .req(RequestURL.Path.audit));

                    // The body carries the form id, the form type and the action code. A "ccs"
                    // array is added only when the record has at least one carbon-copy entry.
                    jsonObject.put("applyid", auditBean.getId());
                    jsonObject.put("applytype", auditBean.getType());
                    jsonObject.put("result", actionBean.action);
                    JSONArray ccJSONArray = new JSONArray();
                    if (auditBean.getCcs() != null
                            && auditBean.getCcs().size() > 0) {
                        for (int i = 0; i < auditBean.getCcs().size(); i++) {
                            ccJSONArray.put(auditBean.getCcs().get(i));
                        }
                        if (ccJSONArray.length() > 0)
                            jsonObject.put("ccs", ccJSONArray);
                    }

                    StringEntity se = new StringEntity(jsonObject.toString(),
                            "utf-8");
                    httpPost.setEntity(se);

                    HttpJson httpJson = new HttpJson(httpPost);
                    auditTask.execute(httpJson);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles a post reply: what 0 sends the same upload_list_filter broadcast as a successful
     * approval, and any other code shows msg.obj as a String toast.
     */
    private class PostHandler extends Handler {
        private AuditListbean auditBean;

        public PostHandler(AuditListbean auditBean) {
            this.auditBean = auditBean;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is sent before the branch, so the lock is released for success and failure
            // alike.
            baffleHandler.sendEmptyMessage(1);
            if (msg.what == 0) {
                Intent intent = new Intent(
                        "upload_list_filter");
                intent.putExtra("id", auditBean.getId());
                intent.putExtra("state", auditBean.getState());
                // 发出通过
                mContext.sendBroadcast(intent);
            } else {
                T.showShort(mContext, (String) msg.obj);
            }
        }
    }

    // 获取待上传的图片
    private ArrayList<PicInfo> getWaitUploadPicInfos(String applyId) {
        // Reads the app-wide progress map, keyed by form id, whose inner map goes from picture
        // name to upload progress. The result is never null, and its order follows the HashMap,
        // not the order in which pictures were added.
        ArrayList<PicInfo> waitPic = new ArrayList<PicInfo>();
        if (applyId == null) {
            return waitPic;
        }
        HashMap<String, Integer> map = (HashMap<String, Integer>) CAMApp.getInstance()
                .getUploadApplyProgressMap().get(applyId);
        if (map != null) {
            Iterator<Map.Entry<String, Integer>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Integer> entry = it.next();
                String picname = entry.getKey();
                // Unboxing the progress value needs a non-null Integer for every picture name.
                int val = entry.getValue();
                CAMLog.v("respone", "listadapter picname" + picname + " val"
                        + val);
                PicInfo pic = new PicInfo();
                pic.setPicName(picname);
                pic.setUpload_progress(val);
                waitPic.add(pic);
            }
            return waitPic;
        } else {
            return waitPic;
        }

    }

    // 获取后台图片信息列表
    private ArrayList<PicInfo> createPicInfo(ArrayList<String> picName) {
        // Returns null, not an empty list, when there are no ids. Each entry keeps the raw server
        // id as its file id and shows the suffixed name.
        if (picName != null && picName.size() > 0) {
            ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
            for (int i = 0; i < picName.size(); i++) {
                PicInfo pic = new PicInfo();
                // 展示图片名称带cam后缀
                pic.setPicName(PhotoTransfer.getCamSuffixPicName(picName.get(i)));
                // 后台文件id
                pic.setFileId(picName.get(i));
                // 后台图片,默认上传完毕,值为100
                pic.setUpload_progress(100);
                picInfos.add(pic);
            }
            return picInfos;
        } else {
            return null;
        }
    }

    // 合并后台图片集合和前台未提交的图片
    private ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> backPics,ArrayList<PicInfo> waitingUploads) {
        // The server list is changed in place and returned. waitingUploads must not be null, and
        // getWaitUploadPicInfos never returns null.
        if (backPics == null || backPics.size() == 0) {
            backPics = new ArrayList<PicInfo>();
        }
        backPics.addAll(waitingUploads);
        removeDuplicateWithOrder(backPics);
        return backPics;
    }

    /**
     * 列表去重
     * 
     * @param list
     */
    private void removeDuplicateWithOrder(List<PicInfo> list) {
        // Keeps the first entry for each picture name and keeps their order, changing the list in
        // place. For example, names a, b, a, c become a, b, c. A null name is kept only the first
        // time it appears.
        Set<String> set = new HashSet<String>();
        List<PicInfo> newList = new ArrayList<PicInfo>();
        for (int i = 0; i < list.size(); i++) {
            PicInfo element = list.get(i);
            if (set.add(element.getPicName())) {
                newList.add(element);
            }
        }
        list.clear();
        list.addAll(newList);
    }

    // 打开图片浏览
    private void imageBrower(int position, ArrayList<PicInfo> urls2) {
        // The viewer gets the full merged list and the tapped index, with deleting turned off.
        Intent intent = new Intent(mContext, PhotoFilterActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        intent.putExtra("is_self_can_del", false);
        intent.putExtra("function",
                8);
        mContext.startActivity(intent);
    }
}
