/*
 * Binds a list of business-trip records to the rows of an XListView and wires each row's actions
 * back to the server. getView reuses recycled rows through a Holder tag and passes each one to
 * setView, which builds the applicant summary, the per-place date lines, the status, the reason,
 * the companions and a strip of buttons. Button clicks either open another activity for a result
 * or post a request through BusinessHttp with a Handler. Before each post, baffleHandler gets
 * message 0, and the reply handlers send it message 1. A successful reply goes through
 * updateItemState, which edits the matching record in place or removes it, then fires onEmptyList
 * if the list is now empty.
 */
package com.cyvonia.cam.android.business.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.business.activity.BusinessActivity;
import com.cyvonia.cam.android.business.activity.BusinessAuditListActivity;
import com.cyvonia.cam.android.business.activity.BusinessCancelActivity;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.bean.PlaceTimeBean;
import com.cyvonia.cam.android.business.http.BusinessHttp;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Positions index straight into list, and the adapter keeps the caller's list reference rather
 * than a copy, so removals in updateItemState change the caller's list too.
 */
public class BusinessListAdapter extends BaseAdapter {

    /**
     * Backing data, read by getCount, setView and the click handlers at the moment they run, and
     * replaced as a whole by setList.
     */
    private ArrayList<Business> list = null;
    private Context mContext = null;

    private CallBack callback = null;
    private XListView mListView = null;

    /**
     * True on the approver's view: it goes into the state description and turns off both the 销差
     * button and the state-1 rule that keeps the button strip visible.
     */
    private boolean isAudit;
    private boolean isCC2Me;
    private LayoutProportion proportion;
    /**
     * Gets 0 just before a request is posted and 1 when a reply handler runs; the owner decides
     * what the two messages mean.
     */
    private Handler baffleHandler;
    /**
     * Set by the owner; 1 and 4 are the only values that give a non-audit row without the 取回
     * option its 销差 button.
     */
    public int pageType;
    private BasePageListFragment.OnEmptyList onEmptyListListener;
    /**
     * Chooses how updateItemState treats a finished item: true keeps it and rewrites its state,
     * false drops it from the list.
     */
    public boolean isOnTotalModel;

    /**
     * Returns the live list, which is how callers reach a row's record, since getItem returns
     * null.
     */
    public ArrayList<Business> getList() {
            return list;
    }

    public void setCC2Me(boolean cC2Me) {
            isCC2Me = cC2Me;
    }

    public void setCallBack(CallBack callback) {
            this.callback = callback;

    }

    /**
     * The list is kept by reference and must not be null, because getCount calls size on it.
     * listView is used by setList to stop its refresh and load-more indicators.
     */
    public BusinessListAdapter(Context mContext, ArrayList<Business> list,
                    XListView listView, BasePageListFragment.OnEmptyList onEmptyListListener,
                    Handler baffleHandler, boolean isAudit) {
            this.mContext = mContext;
            this.list = list;
            this.mListView = listView;
            this.isAudit = isAudit;
            proportion = CAMApp.getInstance().getProportion();
            this.onEmptyListListener = onEmptyListListener;
            this.baffleHandler = baffleHandler;
    }

    @Override
    public int getCount() {
            return list.size();
    }

    @Override
    public Object getItem(int position) {
            // Always null, and getItemId is always 0; code that needs a row's record reads
            // getList() by position.
            return null;
    }

    @Override
    public long getItemId(int position) {
            return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A row is inflated only when no recycled view is given. The Holder is cached on the
            // root view's tag so later binds skip findViewById, and the click check in setView
            // depends on that tag.
            if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.item_business, null);
                    holder = new Holder();
                    holder.icon = (ImageView) convertView
                                    .findViewById(R.id.item_business_left_icon);
                    holder.dot = (ImageView) convertView
                                    .findViewById(R.id.item_business_dot);
                    holder.who = (TextView) convertView
                                    .findViewById(R.id.item_business_who);
                    holder.place = (TextView) convertView
                                    .findViewById(R.id.item_business_place);
                    holder.start = (TextView) convertView
                                    .findViewById(R.id.item_business_start);
                    holder.status = (TextView) convertView
                                    .findViewById(R.id.item_business_status);
                    holder.reason = (TextView) convertView
                                    .findViewById(R.id.item_business_reason);
                    holder.staffs = (TextView) convertView
                                    .findViewById(R.id.item_business_staffs);
                    holder.btnLayout = (RelativeLayout) convertView
                                    .findViewById(R.id.btnLayout);
                    holder.addBtnLayout = (LinearLayout) convertView
                                    .findViewById(R.id.addBtnLayout);
                    holder.layout = (RelativeLayout) convertView
                                    .findViewById(R.id.item_business_layout);
                    convertView.setTag(holder);
            } else {
                    holder = (Holder) convertView.getTag();
            }

            // Each bind resets the whole row, since a recycled view still shows the previous
            // record's texts, visibility and buttons.
            setView(position, holder);
            return convertView;
    }

    private void setView(final int position, Holder holder) {
            Business business = list.get(position);
            // States 1 and 2 each get their own icon; every other state, including 0 and -1,
            // shares the third icon.
            if (business.getState() == 1) {
                    holder.icon
                                    .setBackgroundResource(R.drawable.list_left_jbtongguo);
            } else if (business.getState() == 2) {
                    holder.icon.setBackgroundResource(R.drawable.list_left_jbbohui);
            } else {
                    holder.icon.setBackgroundResource(R.drawable.list_left_djbaishenpi);
            }
            if (business.isRead()) {
                    holder.dot.setVisibility(View.GONE);
            } else {
                    holder.dot.setVisibility(View.GONE);
            }
            if (business != null) {
                    // 申请人
                    StringBuffer stringBuffer = new StringBuffer();
                    if (!StringUtil.isEmpty(business.getApplicantName())) {
                            // Names longer than five chars are cut: a seven-char name keeps its
                            // first five chars followed by "...". The count is in Java chars, not
                            // visible characters.
                            if(business.getApplicantName().length()>5) {
                            		stringBuffer.append(business.getApplicantName().substring(0,5));
                            		stringBuffer.append("...");
                            } else {
                            		stringBuffer.append(business.getApplicantName());
                            }
                    }
                    // 时长
                    if (!StringUtil.isEmpty(business.getCity())) {
                        // A record with a city reads as the applicant, " 出差", the city and the
                        // duration built from days and hours, with "(销差)" added when isResumework
                        // is set. A record without a city reads "取消出差(销差)" and its date line is
                        // hidden.
                        stringBuffer.append(" 出差"
                                        + business.getCity()
                                        + BusinessUtil.getTimeStr(business.getDays(),
                                                        business.getHours()));
                        if(business.isResumework){
                        		stringBuffer.append("(销差)");
                        }
                        holder.start.setVisibility(View.VISIBLE);
                    } else {
                        stringBuffer.append("取消出差(销差)");
                        holder.start.setVisibility(View.GONE);
                    }
                    // trim drops the leading space left when there is no applicant name.
                    holder.who.setText(stringBuffer.toString().trim());
                    StringBuffer buffer = new StringBuffer();
                    // One line per place: the place, a space and a period. isHideHour picks the
                    // day-only period format over the one that includes times.
                    if (business.getPlaceTimeBeans() != null
                                    && business.getPlaceTimeBeans().size() > 0) {
                            // Inside this block the local list shadows the adapter's field of the
                            // same name.
                            ArrayList<PlaceTimeBean> list = business.getPlaceTimeBeans();
                            for (int i = 0; i < list.size(); i++) {
                                    PlaceTimeBean placeTimeBean = list.get(i);
                                    // For records under 销差, places flagged isDelete are skipped.
                                    // Each remaining place shows its real start and finish only
                                    // when both are positive and falls back to the planned dates
                                    // otherwise, so a realStarttime of 0 with a realfinishtime set
                                    // still shows the planned range.
                                    if(business.isResumework){
                                    	if(!placeTimeBean.isDelete){
                                        // 出差地点
                                        buffer.append(placeTimeBean.getPlace() + " ");
                                      //销假时间优先
                                        if(placeTimeBean.realStarttime>0&&placeTimeBean.realfinishtime>0){
                                        	buffer.append(business.isHideHour() ? Helper
                                                  .getPeriodDayString(new Date(placeTimeBean.realStarttime),
                                                                    new Date(placeTimeBean.realfinishtime))
                                                  : Helper.getPeriodString(
                                                                    new Date(placeTimeBean.realStarttime),
                                                                    new Date(placeTimeBean.realfinishtime)));
                                        
                                          buffer.append("\n");
                                        }else{
                                        buffer.append(business.isHideHour() ? Helper
                                                        .getPeriodDayString(new Date(placeTimeBean.getStartDate()),
                                                                        new Date(placeTimeBean.getEndDate()))
                                                        : Helper.getPeriodString(
                                                                        new Date(placeTimeBean.getStartDate()),
                                                                        new Date(placeTimeBean.getEndDate())));
                                        buffer.append("\n");
                                        }
                                      }
                                    }else{
	                                    // 出差地点
	                                    buffer.append(placeTimeBean.getPlace() + " ");
	                                    buffer.append(business.isHideHour() ? Helper
	                                                    .getPeriodDayString(new Date(placeTimeBean.getStartDate()),
	                                                                    new Date(placeTimeBean.getEndDate()))
	                                                    : Helper.getPeriodString(
	                                                                    new Date(placeTimeBean.getStartDate()),
	                                                                    new Date(placeTimeBean.getEndDate())));
	                                    buffer.append("\n");
                                    }
                            }
                    } else {
                            // Without place entries, a single line comes from the record's own
                            // city and start/end times, with no trailing newline.
                            buffer.append(business.getCity() + " ");
                            buffer.append(business.isHideHour() ? Helper
                                            .getPeriodDayString(new Date(business.getStart()),
                                                            new Date(business.getEnd())) : Helper
                                            .getPeriodString(new Date(business.getStart()),
                                                            new Date(business.getEnd())));
                    }
                    String startTime = buffer.toString();
                    // trim removes the newline after the last place line, so the view does not end
                    // in a blank line.
                    holder.start.setText(startTime.trim());
                    // 审批状态文字
                    holder.status.setText(BusinessUtil.getStateDescription(isAudit,
                                    business.applystate, business.getState(),
                                    business.nextAuditors, business.approveds));
                    // 原因
                    holder.reason.setText(business.getReason());
                    // 同行人

                    String staffsStr = GetAttdsCCsUtil.getNameStringByIdList(business
                                    .getMates());
                    // Companion names come from the mates id list, and the field is hidden when
                    // the joined names are empty.
                    if (StringUtil.isEmpty(staffsStr)) {
                            holder.staffs.setVisibility(View.GONE);
                    } else {
                            holder.staffs.setVisibility(View.VISIBLE);
                            holder.staffs.setText(staffsStr);
                    }

                    // A new listener is made on every bind and captures this bind's position. It
                    // reads list at click time, so it acts on whatever record sits at that index
                    // by then.
                    holder.layout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                    // Acts only when the clicked layout's direct parent is the
                                    // root view that carries the Holder tag.
                                    if (((View) v.getParent()).getTag() instanceof Holder) {
                                            Business business = list.get(position);
                                            // The record is marked read before it is handed off;
                                            // callback is optional, and without it the click does
                                            // nothing more.
                                            business.setRead(true);
                                            if (callback != null) {
                                                    callback.onListenseleFile(business);
                                            }
                                    }
                            }
                    });
                    // 按钮
                    holder.addBtnLayout.removeAllViews();
                    // addBtnLayout is emptied just above, so buttons never pile up on a recycled
                    // row. 取回 takes precedence: a record that can be withdrawn gets that button
                    // even on pages 1 and 4.
                    if(business.iscanback){
                    	holder.btnLayout.setVisibility(View.VISIBLE);
                    	  View viewItem = LayoutInflater.from(mContext).inflate(
                                  R.layout.external_btns_item, null);
                      Button everyBtn = (Button) viewItem.findViewById(R.id.btn);
                      everyBtn.setText("取回");
                      LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(
                                      LinearLayout.LayoutParams.WRAP_CONTENT,
                                      LinearLayout.LayoutParams.WRAP_CONTENT);
                      int btnDp = DensityUtil.dip2px(mContext, 10);
                      btnparams.setMargins(btnDp, 0, btnDp, 0);
                      int btnpaddingDp = DensityUtil.dip2px(mContext, 16);
                      TextView textView = new TextView(mContext);
                      textView.setTextSize(17);
                      int textWidth = (int) textView.getPaint().measureText("取回");
                      // Button width is the text width measured at size 17 plus 16dp of padding on
                      // each side. If the text measures 68px and 16dp converts to 32px, the width
                      // is 68 + 2 × 32 = 132px. The width is written into the layout params the
                      // button already has from external_btns_item.
                      everyBtn.getLayoutParams().width = textWidth + btnpaddingDp * 2;
                      everyBtn.setOnClickListener(new RepealListener(business));
                      holder.addBtnLayout.addView(viewItem);
                    }else if(!isAudit && ( pageType == 1||pageType == 4)){
                    	holder.btnLayout.setVisibility(View.VISIBLE);
                  	  View viewItem = LayoutInflater.from(mContext).inflate(
                                R.layout.external_btns_item, null);
                    Button everyBtn = (Button) viewItem.findViewById(R.id.btn);
                    everyBtn.setText("销差");
                    LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    int btnDp = DensityUtil.dip2px(mContext, 10);
                    btnparams.setMargins(btnDp, 0, btnDp, 0);
                    int btnpaddingDp = DensityUtil.dip2px(mContext, 16);
                    TextView textView = new TextView(mContext);
                    textView.setTextSize(17);
                    int textWidth = (int) textView.getPaint().measureText("销差");
                    everyBtn.getLayoutParams().width = textWidth + btnpaddingDp * 2;
                    everyBtn.setOnClickListener(new CancelBusiness(business));
                    holder.addBtnLayout.addView(viewItem);
                  }else{
                    	holder.btnLayout.setVisibility(View.GONE);
                    }
                    
                    // Server-supplied actions add one button each, after any 取回 or 销差 button; null
                    // entries are skipped.
                    if (business.actionBeans != null && business.actionBeans.size() > 0) {
                            holder.btnLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < business.actionBeans.size(); i++) {
                                    ActionBean actionBean = business.actionBeans.get(i);
                                    if (actionBean != null) {
                                            View viewItem = LayoutInflater.from(mContext).inflate(
                                                            R.layout.external_btns_item, null);
                                            Button everyBtn = (Button) viewItem
                                                            .findViewById(R.id.btn);
                                            everyBtn.setText(actionBean.name);
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                            int dp = DensityUtil.dip2px(mContext, 10);
                                            params.setMargins(dp, 0, dp, 0);
                                            int paddingDp = DensityUtil.dip2px(mContext, 16);
                                            TextView btnTextView = new TextView(mContext);
                                            btnTextView.setTextSize(17);
                                            // Same sizing rule as the buttons above, measured on
                                            // the action's own name.
                                            int btnWidth = (int) btnTextView.getPaint().measureText(actionBean.name);
                                            everyBtn.getLayoutParams().width = btnWidth + paddingDp * 2;
                                            everyBtn.setOnClickListener(new ActionClickListener(actionBean, business));
                                            holder.addBtnLayout.addView(viewItem);
                                    }
                            }
                     }else{
                    	// With no actions, this sets the final visibility and overrides the choice
                    	// made above. The strip stays shown for 取回 or for a non-audit record in
                    	// state 1, so a 销差 button added for page 1 or 4 is hidden whenever the
                    	// state is not 1.
                    	if(business.iscanback || (!isAudit && business.getState()==1)){
                  	  		holder.btnLayout.setVisibility(View.VISIBLE);
                    	}else{
                    		holder.btnLayout.setVisibility(View.GONE);
                    	}
                    }
            	}
    }

    /**
     * Lets the owner react to a row tap; it receives the record after the record has been marked
     * read.
     */
    public interface CallBack {
            void onListenseleFile(Business business);
    }

    /**
     * Views looked up once per inflated row and reused on every later bind of that row.
     */
    class Holder {
            RelativeLayout layout = null;
            ImageView icon;
            ImageView dot;
            TextView who;
            TextView place;
            TextView start;
            TextView status;
            TextView reason;
            TextView staffs;
            RelativeLayout btnLayout;
            LinearLayout addBtnLayout;
    }

    /**
     * Handles the reply to an action post for one record id; message.obj is cast to a JSONObject.
     */
    private class AgreeHandler extends Handler {
            private String id;
            private String actionName;

            public AgreeHandler(String id, String actionName) {
                    this.id = id;
                    this.actionName = actionName;
            }

            @Override
            public void handleMessage(Message message) {
                    super.handleMessage(message);
                    if (message == null || message.obj == null) {
                            return;
                    }
                    if (baffleHandler != null) {
                            baffleHandler.sendEmptyMessage(1);
                    }
                    JSONObject json = (JSONObject) message.obj;
                    if (json != null) {
                            // Helper.check decides success. On success the app's business-approval
                            // counter is decremented and, on the audit list screen, the badge is
                            // requested again.
                            if (Helper.check(json)) {
                                    if (mContext != null) {
                                            CAMApp.getInstance().minusBusinessApproval();
                                            if (mContext instanceof BusinessAuditListActivity) {
                                                    ((BusinessAuditListActivity) mContext)
                                                                    .requestBadge();
                                            }
                                    }
                                    // Runs before the fragment refresh and the broadcast, so the
                                    // adapter's own list already shows the change: state 1 in
                                    // total mode, removal otherwise.
                                    updateItemState(id, 1, null);
                                    if (mContext != null) {
                                            if (mContext instanceof BusinessAuditListActivity) {
                                                    if (mContext != null) {
                                                            ((BusinessAuditListActivity) mContext).refreshListFragment(
                                                                            id, 1);
                                                    }
                                            }
                                    }

                                    // Broadcast with function 4 and the record id, telling any
                                    // receiver registered for this action which record was
                                    // handled.
                                    Intent intent = new Intent("upload_todo_list_filter");
                                    intent.putExtra("function", 4);
                                    intent.putExtra("id", id);
                                    mContext.sendBroadcast(intent);

                                    // Checked after updateItemState, so removing the last record
                                    // triggers onEmptyList.
                                    if (onEmptyListListener != null) {
                                            if (list != null && list.size() == 0) {
                                                    onEmptyListListener.onEmptyList();
                                            }
                                    }
                                    // The server's explanation replaces the default success text
                                    // when it is present.
                                    String res = json.optString("explanation");
                                    if (!StringUtil.isEmpty(res)) {
                                            T.showShort(CAMApp.getInstance(), res);
                                    } else {
                                            T.showShort(CAMApp.getInstance(), "审批成功");
                                    }
                            } else {
                                    // On failure the explanation is shown as given; optString
                                    // yields an empty string when the key is missing.
                                    String res = json.optString("explanation");
                                    T.showShort(CAMApp.getInstance(), res);
                            }
                    }
            }
    }

    /**
     * Runs one server-defined action on one record.
     */
    private class ActionClickListener implements View.OnClickListener {

            private ActionBean actionBean;
            private Business business;

            public ActionClickListener(ActionBean actionBean, Business business) {
                    this.actionBean = actionBean;
                    this.business = business;
            }

            @Override
            public void onClick(View v) {
                    // Actions with rows need more input, so they open AuditActionActivity for
                    // request code 9700, passing the action, the cc list, the record id and type
                    // 3. mContext must be an Activity or the cast fails.
                    if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0) {
                    	
                            Intent intent = new Intent(mContext, AuditActionActivity.class);
                            intent.putExtra("action", actionBean);
                            JSONArray ccArray = BusinessUtil.toJSONArray(business.getCc());
                            if (ccArray != null) {
                            	
                                    intent.putExtra("extra_cc", ccArray.toString());
                            }
                            intent.putExtra("auditid", business.getId());
                            intent.putExtra("type", 3);
                            ((Activity) mContext).startActivityForResult(intent,
                                            9700);
                            ((Activity) mContext).overridePendingTransition(
                                            R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                            // Actions without rows post at once, or only after confirmation when
                            // the action carries a dialog message. Both paths send the same
                            // request, with cc and mates as JSON arrays.
                            if (StringUtil.isEmpty(actionBean.dialogMessge)) {
                                    // 审批
                                    baffleHandler.sendEmptyMessage(0);
                                    BusinessHttp.post(mContext, new AgreeHandler(business.getId(),
                                                    actionBean.name), business.getId(),
                                                    actionBean.action, null,
                                                    BusinessUtil.toJSONArray(business.getCc()),
                                                    BusinessUtil.toJSONArray(business.getMates()));
                            } else {
                                    final CustomDialog mDialog = new CustomDialog(mContext);
                                    mDialog.setCancelable(false);
                                    mDialog.setTitle("提示");
                                    mDialog.setMessage(actionBean.dialogMessge);
                                    // The positive slot holds 取消 and only dismisses the dialog;
                                    // the negative slot holds 确定 and posts the action.
                                    mDialog.setPositiveButton("取消",new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                    mDialog.dismiss();
                                            }
                                    });
                                    mDialog.setNegativeButton("确定",new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                    mDialog.dismiss();
                                                    // 审批
                                                    baffleHandler.sendEmptyMessage(0);
                                                    BusinessHttp.post(mContext,new AgreeHandler(business.getId(),
                                                                            actionBean.name),business.getId(),
                                                                            actionBean.action,null,
                                                                            BusinessUtil.toJSONArray(business.getCc()),
                                                                            BusinessUtil.toJSONArray(business.getMates()));
                                            }
                                    });
                                    mDialog.showDialog();
                            }
                    }
            }
    }

    /**
     * A null argument is ignored and the current list stays. Otherwise the new list is shown and
     * the XListView's refresh and load-more indicators are stopped.
     */
    public void setList(ArrayList<Business> bList) {
            if (bList == null) {
                    return;
            }
            list = null;
            list = bList;
            notifyDataSetChanged();
            mListView.stopLoadMore();
            mListView.stopRefresh();
    }

    public void updateItemState(String id, int state, String reject) {
            // Total mode keeps the record and stamps the new state, CAMApp.uname as the auditor
            // and, when given, the reject text; only the first record with a matching id is
            // changed.
            if (isOnTotalModel) {
                    for (int i = 0; i < list.size(); i++) {
                            if (list.get(i) != null) {
                                    if (id.equals(list.get(i).getId())) {
                                            list.get(i).setState(state);
                                            list.get(i).setAuditor(CAMApp.uname);
                                            if (!StringUtil.isEmpty(reject)) {
                                                    list.get(i).setReject(reject);
                                            }
                                            break;
                                    }
                            }
                    }
            } else {
                    // Otherwise the first record with that id is removed; an empty id removes
                    // nothing.
                    if (!StringUtil.isEmpty(id)) {
                            for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i) != null) {
                                            if (id.equals(list.get(i).getId())) {
                                                    list.remove(i);
                                                    break;
                                            }
                                    }
                            }
                    }
            }
            // Notified in both modes, even when no id matched.
            notifyDataSetChanged();
    }
    /**
     * Posts a withdrawal for one record; the reply goes to CancelHandler.
     */
    private class RepealListener  implements View.OnClickListener {

    	private Business business;
    	public RepealListener(Business business){
    		this.business = business;
    	}
		@Override
		public void onClick(View v) {
			if (baffleHandler != null) {
	            baffleHandler.sendEmptyMessage(0);
	        }
			BusinessHttp.post(mContext, new CancelHandler(business.getId()), business.getId());
		}	
    }
    private class CancelHandler extends Handler {
        private String id;

        public CancelHandler(String id) {
                this.id = id;
        }

        @Override
        public void handleMessage(Message message) {
	         // Message 1 goes out before the empty-message check, so it is sent for every reply
	         // this handler receives.
	         if (baffleHandler != null) {
	             baffleHandler.sendEmptyMessage(1);
	         }
                if (message == null || message.obj == null) {
                        return;
                }
                JSONObject json = (JSONObject) message.obj;
                if (json != null) {
                        if (Helper.check(json)) {
                                T.showShort(CAMApp.getInstance(), "已取回");
                                // Sets state -1 in total mode. Otherwise the record is removed,
                                // which can empty the list and fire onEmptyList.
                                updateItemState(id, -1, null);
	                        if (onEmptyListListener != null) {
	                            if (list != null && list.size() == 0) {
	                                    onEmptyListListener.onEmptyList();
	                            }
	                        }
                        } else {
                        		 String res = json.optString("explanation");
                                 T.showShort(CAMApp.getInstance(), res);
                        }
                }
        }
    }
/**
 * Opens BusinessCancelActivity with the record as the "data" extra and request code 10; from any
 * context that is not a BusinessActivity, the click does nothing.
 */
private class CancelBusiness implements View.OnClickListener {

    	private Business business;
    	
    	public CancelBusiness(Business business){
    		this.business = business;
    	}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, BusinessCancelActivity.class);
			intent.putExtra("data", business);
			if (mContext instanceof BusinessActivity) {
				((BusinessActivity) mContext).startActivityForResult(intent, 10);
			}
		}
		    	
    }	
}
