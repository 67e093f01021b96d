/*
 * Backs a ListView of HasDealtBean records, drawing each row's title, description and optional
 * content and state text, plus one button per CustAction. Tapping a row opens
 * CustomFormDetailActivity; tapping a button goes through ExternalDealtActionListener, which
 * either submits the action straight away through DealWithFormTask, asks for confirmation first,
 * or opens CustomFormAuditActivity. Results come back on AuditHandler or AgreeHandler, which drop
 * finished records through removeItem or ask the listener to refresh. Every network step sends 0
 * to baffleHandler before it starts, and the handlers send 1 when a result arrives. addSign and cc
 * later reuse the record stored in addSignBean.
 */
package com.cyvonia.cam.android.customform.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customform.activity.CustomFormAuditActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.customform.task.DealWithFormTask;
import com.cyvonia.cam.android.hasdealt.bean.HasDealtBean;
import com.cyvonia.cam.android.needdealt.activity.AddSignActivity;
import com.cyvonia.cam.android.needdealt.activity.HandlerByCSActivity;
import com.cyvonia.cam.android.needdealt.activity.ResponseActivity;
import com.cyvonia.cam.android.needdealt.task.AddSignTask;
import com.cyvonia.cam.android.needdealt.task.HandleExternalTodoTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import java.util.ArrayList;

/***
 * 筛选 列表
 *
 */
public class FilterListAdapter extends BaseAdapter {

	/**
	 * Must be an Activity, since the constructor casts it to mActivity for startActivityForResult.
	 */
	private Context mContext;
	private Activity mActivity;
	private ArrayList<HasDealtBean> list;
	/**
	 * Record whose staff selection is pending; set when action 6002 or 6003 opens
	 * SelectStaffActivity, and read by addSign and cc.
	 */
	private HasDealtBean addSignBean;
	private Handler baffleHandler;// 转圈handler;
	/**
	 * Receives onEmptyList when removeItem empties the list, and refreshList when an audit result
	 * reports an opinion count of 2.
	 */
	private FilterListAdapterListener onEmptyListListener;

	public FilterListAdapter(Context mContext, ArrayList<HasDealtBean> list,
			FilterListAdapterListener onEmptyListListener, Handler baffleHandler) {
		super();
		this.mContext = mContext;
		// Throws ClassCastException unless the context passed in is an Activity.
		this.mActivity = (Activity) this.mContext;
		this.list = list;
		this.onEmptyListListener = onEmptyListListener;
		this.baffleHandler = baffleHandler;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before data arrives.
		if (null == list) {
			return 0;
		}
		return list.size();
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
		Holder holder = null;
		// View-holder reuse: a new row is inflated and its views are looked up once, then recycled
		// rows reuse the Holder stored in their tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_filterlist, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}

	class Holder {
		LinearLayout itemLayout;
		TextView tv_title;
		TextView tv_description;
		TextView tv_state;
		TextView tv_content;
		LinearLayout btnsContentLay;
		RelativeLayout btnsLay;

		public Holder(View convertView) {
			itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
			tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			tv_description = (TextView) convertView.findViewById(R.id.tv_description);
			tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			btnsLay = (RelativeLayout) convertView.findViewById(R.id.btnsLay);
			btnsContentLay = (LinearLayout) convertView.findViewById(R.id.btnsContentLay);

		}
	}

	/**
	 * Rebinds every view of a possibly recycled row, so each field is set or hidden on every call
	 * rather than only when present.
	 */
	private void setView(int position, Holder h) {
		final HasDealtBean externalDealtBean = list.get(position);
		h.tv_title.setText(externalDealtBean.title);
		h.tv_description.setText(externalDealtBean.description);

		// 内容
		if (TextUtils.isEmpty(externalDealtBean.content)) {
			h.tv_content.setVisibility(View.GONE);
		} else {
			h.tv_content.setVisibility(View.VISIBLE);
			h.tv_content.setText(externalDealtBean.content);
		}

		// 说明
		if (TextUtils.isEmpty(externalDealtBean.state)) {
			h.tv_state.setVisibility(View.GONE);
		} else {
			h.tv_state.setVisibility(View.VISIBLE);
			h.tv_state.setText(externalDealtBean.state);
		}

		// With no actions, the whole button bar is hidden instead of being left empty.
		if (null != externalDealtBean.actions && externalDealtBean.actions.size() > 0) {

			h.btnsLay.setVisibility(View.VISIBLE);
			// Recycled rows still hold the previous record's buttons, so they are cleared before
			// rebuilding.
			h.btnsContentLay.removeAllViews();
			for (int i = 0; i < externalDealtBean.actions.size(); i++) {
				final CustAction actionBean = externalDealtBean.actions.get(i);

				// Null entries in the action list are skipped and get no button.
				if (null != actionBean) {
					View btnsitemView = LayoutInflater.from(mContext).inflate(R.layout.external_btns_item, null);
					Button btn = (Button) btnsitemView.findViewById(R.id.btn);
					btn.setText(actionBean.name);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// 10 dp of horizontal margin between buttons and 8 dp by 4 dp of padding,
					// converted to pixels for the current screen density.
					int margin = DensityUtil.dip2px(mContext, 10);
					lp.setMargins(margin, 0, margin, 0);
					int hmargin = DensityUtil.dip2px(mContext, 8);
					int vmargin = DensityUtil.dip2px(mContext, 4);
					btn.setPadding(hmargin, vmargin, hmargin, vmargin);
					btn.setLayoutParams(lp);
					// Each button keeps its own record and action, so a click acts on the row it
					// was drawn for even after the row is recycled.
					btn.setOnClickListener(new ExternalDealtActionListener(externalDealtBean, actionBean));
					h.btnsContentLay.addView(btnsitemView);
				}
			}
		} else {
			h.btnsLay.setVisibility(View.GONE);
		}
		h.itemLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, CustomFormDetailActivity.class);
				// Opens the detail page with a detail type of 0 and a function of 19, using
				// request code 201, the same code the audit page uses.
				int detailtype = 0;// 审批页类型
				intent.putExtra("detailtype", detailtype);
				intent.putExtra("id", externalDealtBean.id);
				intent.putExtra("function", 19);
				intent.putExtra("typeid", externalDealtBean.typeid);
				intent.putExtra("title", externalDealtBean.title);
				mActivity.startActivityForResult(intent, 201);
			}
		});

	}

	/**
	 * A null argument is ignored and the current list is kept.
	 */
	public void setList(ArrayList<HasDealtBean> list) {
		if (list != null) {
			this.list = null;
			this.list = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * 删除
	 * 
	 * @param id
	 */
	public void removeItem(String id) {
		// Only the first record with a matching id is removed. The data-set-changed notice still
		// fires when the id is empty or nothing matches.
		if (!StringUtil.isEmpty(id)) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != null && id.equals(list.get(i).id)) {
					list.remove(i);
					// onEmptyList fires only when this removal leaves the list with no items, and
					// only if a listener was given.
					if (list.size() <= 0&&onEmptyListListener!=null) {
						onEmptyListListener.onEmptyList();
					}
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 表单按钮事件
	 */
	private class ExternalDealtActionListener implements OnClickListener {

		private CustAction actionBean;
		private HasDealtBean externalDealtBean;

		public ExternalDealtActionListener(HasDealtBean externalDealtBean, CustAction actionBean) {
			this.actionBean = actionBean;
			this.externalDealtBean = externalDealtBean;
		}

		@Override
		public void onClick(View v) {
			// A record without an id shows an error through T and starts nothing.
			if (externalDealtBean != null) {
				if (!StringUtil.isEmpty(externalDealtBean.id)) {
					newHandler(actionBean);
				} else {
					T.showShort(CAMApp.getInstance(), "单据id为空");
				}
			}
		}

		/**
		 * Chooses the flow from action.types. With exactly one type, its type code decides: 0
		 * submits now, 1 asks first, 2 to 4 open the audit page. More than one type also opens the
		 * audit page, and an empty list submits now. For example, a single type of 3 starts
		 * CustomFormAuditActivity with formid, typeid and the action under request code 201.
		 */
		private void newHandler(final CustAction action) {

			if (action.types.size() == 1) {
				switch (action.types.get(0).type) {
				// 0 直接审批，1 需确认，2-4 进入审批页
				case 0:
					// Message 0 shows the busy state; AuditHandler sends 1 when the task reports
					// back.
					baffleHandler.sendEmptyMessage(0);
					new DealWithFormTask(mContext, new AuditHandler(action), null).query(externalDealtBean.id,
							externalDealtBean.typeid, action.id, null, null);
					break;
				case 1:
					showFormDialog(action);
					break;
				case 2:

					Intent intent = new Intent();
					intent.putExtra("formid", externalDealtBean.id);
					intent.putExtra("typeid", externalDealtBean.typeid);
					intent.putExtra("action", action);
					intent.setClass(mContext, CustomFormAuditActivity.class);
					mActivity.startActivityForResult(intent, 201);
					break;
				case 3:
					Intent backintent = new Intent();
					backintent.putExtra("formid", externalDealtBean.id);
					backintent.putExtra("typeid", externalDealtBean.typeid);
					backintent.putExtra("action", action);
					backintent.setClass(mContext, CustomFormAuditActivity.class);
					mActivity.startActivityForResult(backintent, 201);
					break;

				case 4:
					Intent passintent = new Intent();
					passintent.putExtra("formid", externalDealtBean.id);
					passintent.putExtra("typeid", externalDealtBean.typeid);
					passintent.putExtra("action", action);
					passintent.setClass(mContext, CustomFormAuditActivity.class);
					mActivity.startActivityForResult(passintent, 201);
					break;

				default:
					break;
				}
			} else if (action.types.size() > 1) { // 组合选项
				Intent intent = new Intent();
				intent.putExtra("formid", externalDealtBean.id);
				intent.putExtra("typeid", externalDealtBean.typeid);
				intent.putExtra("action", action);
				intent.setClass(mContext, CustomFormAuditActivity.class);
				mActivity.startActivityForResult(intent, 201);
			} else {// 组合为0
				// With no types at all, the action is submitted directly, the same as type 0.
				baffleHandler.sendEmptyMessage(0);
				new DealWithFormTask(mContext, new AuditHandler(action), null).query(externalDealtBean.id,
						externalDealtBean.typeid, action.id, null, null);
			}

		}

		private Handler postHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				baffleHandler.sendEmptyMessage(1);
				switch (msg.what) {
				case 0:
					ArrayList datas = (ArrayList) msg.obj;
					if (null != datas && datas.size() > 0) {
						Intent intent = new Intent(mContext, HandlerByCSActivity.class);
						intent.putExtra("extra_max_content_num", actionBean.responselength);
						intent.putExtra("typeid", externalDealtBean.typeid);
						intent.putExtra("id", externalDealtBean.id);
						intent.putExtra("action", actionBean.action);
						intent.putExtra("title", actionBean.name);
						intent.putExtra("requireresponse", actionBean.requireresponse);

						intent.putExtra("datas", datas);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						handler();
					}
					break;
				default:
					T.showShort(mContext, (String) msg.obj);
					break;
				}
				return true;
			}
		});

		/**
		 * Dialog text is the first type's message, or empty when there are no types.
		 */
		public void showFormDialog(final CustAction action) {
			formDialog = new BlueDialog(mActivity);
			formDialog.setCanceledOnTouchOutside(true);
			formDialog.setTitle("提示");
			formDialog.setCancelable(false);
			String msg = "";
			if (action.types != null && action.types.size() > 0) {
				msg = action.types.get(0).message;
			}
			formDialog.setMessage(msg);
			// The button set with setPositiveButton shows the dialog_negative string and only
			// closes the dialog. The one set with setNegativeButton shows dialog_positive and
			// submits the action.
			formDialog.setPositiveButton(R.string.dialog_negative, new OnClickListener() {
				@Override
				public void onClick(View v) {

					formDialog.dismiss();
				}
			});
			formDialog.setNegativeButton(R.string.dialog_positive, new OnClickListener() {

				@Override
				public void onClick(View v) {
					baffleHandler.sendEmptyMessage(0);
					new DealWithFormTask(mContext, new AuditHandler(action), null).query(externalDealtBean.id,
							externalDealtBean.typeid, action.id, null, null);
					formDialog.dismiss();
				}
			});
			formDialog.showDialog();
		}

		/**
		 * Branch order matters. Action 6003 is checked first and always goes to staff selection,
		 * with request code 1006. Next, any positive response length opens a text page:
		 * AddSignActivity for 6002, ResponseActivity otherwise. Only a 6002 with no response
		 * length reaches staff selection under 1001. Everything else is submitted through
		 * HandleExternalTodoTask. For example, action 6002 with a response length of 200 opens
		 * AddSignActivity with extra_max_content_num 200.
		 */
		private void handler() {
			if (actionBean.action == 6003) {
				// Stored so that cc can submit against this record once staff have been chosen.
				addSignBean = externalDealtBean;
				Intent i = new Intent(mContext, SelectStaffActivity.class);
				mActivity.startActivityForResult(i, 1006);
				((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			} else if (actionBean.responselength > 0) {
				Intent intent = new Intent(mContext, ResponseActivity.class);
				if (actionBean.action == 6002) {
					intent = new Intent(mContext, AddSignActivity.class);
				}
				intent.putExtra("extra_max_content_num", actionBean.responselength);
				intent.putExtra("typeid", externalDealtBean.typeid);
				intent.putExtra("id", externalDealtBean.id);
				intent.putExtra("action", actionBean.action);
				intent.putExtra("opinioncount", actionBean.opinionCount);
				intent.putExtra("ableaduitopinion", actionBean.ableAduitOpinion);

				intent.putExtra("requireresponse", actionBean.requireresponse);

				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else if (actionBean.action == 6002) {
				// Stored so that addSign can submit against this record once staff have been
				// chosen.
				addSignBean = externalDealtBean;
				Intent i = new Intent(mContext, SelectStaffActivity.class);
				mActivity.startActivityForResult(i, 1001);
				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			} else {
				baffleHandler.sendEmptyMessage(0);
				new HandleExternalTodoTask(mContext, new AgreeHandler(externalDealtBean), null).exe(
						externalDealtBean.id, actionBean.action, null, false);
			}
		}

		private BlueDialog formDialog;

		/**
		 * Receives the DealWithFormTask result. For what 0, msg.obj must be an Integer opinion
		 * count, because it is unboxed without a check.
		 */
		class AuditHandler extends Handler {
			CustAction action;

			public AuditHandler(CustAction action) {
				this.action = action;
			}

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0: // 直接的审批
					T.show(mContext, action.name + "成功");
					int curOpinionCount = (Integer) msg.obj;
					// A count of 1 means the record is finished and is removed. A count of 2 hands
					// the update to the listener's refreshList without sending 1 here. Any other
					// count only ends the busy state and keeps the row.
					if (curOpinionCount == 1) {
						baffleHandler.sendEmptyMessage(1);
						removeItem(externalDealtBean.id);

					} else if (curOpinionCount == 2) {
						onEmptyListListener.refreshList();
					} else {
						baffleHandler.sendEmptyMessage(1);
					}
					notifyDataSetChanged();
					break;
				// Code 101 carries a String message in msg.obj; codes other than 0 and 101 send
				// nothing to baffleHandler.
				case 101:
					baffleHandler.sendEmptyMessage(1);
					T.show(mContext, (String) msg.obj);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	}

	/***
	 * 同意 拒绝
	 */
	private class AgreeHandler extends Handler {
		/**
		 * Result handler for HandleExternalTodoTask and AddSignTask. It ends the busy state first,
		 * whatever the result code.
		 */
		HasDealtBean bean; // 记录

		public AgreeHandler(HasDealtBean bean) {
			this.bean = bean;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (baffleHandler != null) {
				baffleHandler.sendEmptyMessage(1);
			}
			switch (msg.what) {
			case 0: // 同意
				String message = null;
				// A non-String obj makes the cast throw. The exception is swallowed and the fixed
				// success text is shown instead.
				try {
					message = (String) msg.obj;
				} catch (Exception e) {
				}

				if (TextUtils.isEmpty(message)) {
					T.showShort(CAMApp.getInstance(), "审批成功");
				} else {
					T.showShort(CAMApp.getInstance(), message);
				}
				// A successful result removes the handled record by id, which may trigger
				// onEmptyList.
				removeItem(bean.id);
				break;
			case 2:

				// Code 2 shows obj only when it is a String; any other payload is silently
				// ignored.
				if (null != msg.obj && msg.obj instanceof String) {
					String msg1 = (String) msg.obj;
					T.showShort(CAMApp.getInstance(), msg1);
				}
				break;
			case 4:
				T.showShort(CAMApp.getInstance(), "操作取消");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 加签提交
	 * 
	 * @param array
	 */
	public void addSign(ArrayList<String> array) {
		baffleHandler.sendEmptyMessage(0);

		// Submits the chosen user ids as added signers; the outcome is handled by AgreeHandler,
		// which removes the record on success.
		new AddSignTask(mContext, new AgreeHandler(addSignBean), null).submit(addSignBean.id, null, array);
	}

	/**
	 * 添加抄送后命令
	 * 
	 * @param userIds
	 */
	public void cc(ArrayList<String> userIds) {
		baffleHandler.sendEmptyMessage(0);

		new HandleExternalTodoTask(mContext, new AgreeHandler(addSignBean), null).cc(addSignBean.id, userIds);
	}

	/**
	 * Implemented by the host screen; removeItem calls onEmptyList, and AuditHandler calls
	 * refreshList.
	 */
	public interface FilterListAdapterListener {
		public void onEmptyList();

		public void refreshList();
	}

}
