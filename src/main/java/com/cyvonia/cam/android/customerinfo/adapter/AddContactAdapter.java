/*
 * Shows a customer's contacts as list rows labelled 联系人1, 联系人2 and so on, each with a delete
 * action and a tap action. Delete asks for confirmation first. For an unsaved customer (null
 * customerId) it only drops the row from the list. Otherwise it posts the contact id to the
 * server, and DeleteTask removes the local database row and the list entry only when the response
 * passes Helper.check. Tapping a row opens AddcontactActivity, with extras and launch style chosen
 * by the type of the hosting Context. Both paths mutate the list object the caller passed in.
 */
package com.cyvonia.cam.android.customerinfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.customeraudit.activity.CACustomerDetailActivity;
import com.cyvonia.cam.android.customeraudit.activity.ModifyCActivity;
import com.cyvonia.cam.android.customerinfo.activity.AddcontactActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerDetailActivity;
import com.cyvonia.cam.android.customerinfo.bean.CustomerContact;
import com.cyvonia.cam.android.customerinfo.db.CustContactDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AddContactAdapter extends BaseAdapter {
	private ArrayList<CustomerContact> contactList = new ArrayList<CustomerContact>();
	private CAMApp app;
	private RequestURL res;
	private Context context;
	private CustContactDbHelper helper;
	/**
	 * When null, deleContact only removes the row locally; when set, deletion goes through the
	 * server and the local database.
	 */
	private String customerId;
	/**
	 * Forwarded as the "add" extra when the host is CustomerDetailActivity or ModifyCActivity.
	 */
	private boolean isAdd;
	/**
	 * Fixed for the adapter's life, because only the second constructor sets it.
	 */
	private boolean needHideDelete = false;

	public AddContactAdapter(Context context, CAMApp app,
			ArrayList<CustomerContact> contactList, String customerId,
			boolean isAdd) {
		this.context = context;
		this.app = app;
		// Database helper for the current tenant, used by DeleteTask to remove the contact row
		// after a successful server delete.
		helper = app.getCusContactDbHelper(app.getTenant());
		res = app.getRequestUrl();
		this.isAdd = isAdd;
		// The adapter keeps the caller's list reference, so removals made here are visible to the
		// caller's list too.
		this.contactList = contactList;
		this.customerId = customerId;
	}

	/**
	 * Same as the first constructor, except that the delete button can be hidden and an arrow
	 * shown instead.
	 */
	public AddContactAdapter(Context context, CAMApp app,
			ArrayList<CustomerContact> contactList, String customerId,
			boolean isAdd, boolean needHideDelete) {
		this.context = context;
		this.app = app;
		helper = app.getCusContactDbHelper(app.getTenant());
		res = app.getRequestUrl();
		this.isAdd = isAdd;
		this.contactList = contactList;
		this.customerId = customerId;
		this.needHideDelete = needHideDelete;
	}

	@Override
	public int getCount() {
		return contactList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder view;
		// The contact is fetched before the view is recycled or inflated, so the listeners below
		// bind to this row's contact.
		final CustomerContact con = contactList.get(position);
		if (convertView == null) {
			view = new Holder();
			convertView = View.inflate(context,
					R.layout.list_item_addcustomer_addcontact, null);
			view.item = (RelativeLayout) convertView.findViewById(R.id.contact_item);
			view.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			view.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			view.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			view.lineLayout = convertView.findViewById(R.id.lineLayout);
			view.img_arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
			view.item_file_divider = convertView
					.findViewById(R.id.item_file_divider);
			// The row height is set only when a view is first inflated; recycled views keep it.
			view.item.getLayoutParams().height = app.getProportion().tableRowH;
			convertView.setTag(view);
		} else {
			view = (Holder) convertView.getTag();
		}
		view.tv_name.setText(con.getName());
		// The label is 1-based, so position 0 shows 联系人1.
		view.tv_count.setText("联系人" + (position + 1));
		// needHideDelete never changes after construction, so divider and line visibility are set
		// only in this branch and never need resetting in the other one.
		if (needHideDelete) {
			view.tv_delete.setVisibility(View.GONE);
			view.img_arrow.setVisibility(View.VISIBLE);
			view.item_file_divider.setVisibility(View.GONE);
			view.lineLayout.setVisibility(View.VISIBLE);
		} else {
			view.tv_delete.setVisibility(View.VISIBLE);
			view.img_arrow.setVisibility(View.GONE);
		}
		// New listeners are attached on every bind because a recycled view still carries the
		// listeners of the row it last showed.
		view.tv_delete.setOnClickListener(new deleteListener(con));

		view.item.setOnClickListener(new itemOnclick(con, position));

		return convertView;
	}

	private class Holder {
		RelativeLayout item;
		TextView tv_name;
		TextView tv_delete;
		TextView tv_count;
		View lineLayout;
		private ImageView img_arrow;
		View item_file_divider;
	}

	class deleteListener implements View.OnClickListener {
		CustomerContact contact;

		public deleteListener(CustomerContact contact) {
			super();
			this.contact = contact;
		}

		@Override
		public void onClick(View v) {
			// The contact is deleted only from the positive button; the negative button and an
			// outside touch just close the dialog.
			final CustomDialog mDialog = new CustomDialog(context);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setTitle("提示");
			mDialog.setMessage("确定要删除该联系人吗？");
			mDialog.setCancelable(false);
			mDialog.setPositiveButton(R.string.dialog_positive,
					new android.view.View.OnClickListener() {
						public void onClick(View v) {
							deleContact(contact);
							mDialog.dismiss();
						}
					});
			mDialog.setNegativeButton(R.string.dialog_negative,
					new android.view.View.OnClickListener() {
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
			mDialog.showDialog();
		}
	}

	public void deleContact(CustomerContact contact) {
		// A null customerId takes the local-only path: there is no server request, no database
		// change and no wait state.
		if (customerId == null) {
			contactList.remove(contact);
			notifyDataSetChanged();
		} else {
			// waitOn is paired with waitOff in DeleteTask.onPostExecute, for both the cancelled
			// and the completed case.
			if (context instanceof CustomerDetailActivity) {
				((CustomerDetailActivity) context).waitOn();
			}

			// The task gets no handler and no task map, only the contact it must remove on
			// success.
			DeleteTask task = new DeleteTask(context, null, null, contact);

			HttpPost request = new HttpPost(
					res.req(RequestURL.Path.DelContact));
			JSONObject job = new JSONObject();
			try {
				// The request body is a JSON object holding only the contact id, sent as UTF-8.
				job.put("id", contact.getId());
				StringEntity entity = new StringEntity(job.toString(), "utf-8");
				request.setEntity(entity);
				task.execute(new HttpJson(request));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 在线删除联系人线程
	 */
	class DeleteTask extends BaseAsyncTask {

		CustomerContact contact;

		public DeleteTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks,
				CustomerContact contact) {
			super(context, handler, tasks);
			this.contact = contact;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// If the task was cancelled, the wait state is released and the list and database stay
			// unchanged.
			if (isCancelled()) {
				if (context instanceof CustomerDetailActivity) {
					((CustomerDetailActivity) context).waitOff();
				}
				return;
			}
			// On success the database row is deleted before the list entry, so an exception thrown
			// by the database call leaves the row visible.
			if (Helper.check(result)) {
				try {
					helper.delCustomerContact(contact.getId());
					contactList.remove(contact);
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// The toast text prefers "explanation" and falls back to "message"; if both are
				// absent the toast is empty.
				String info = result.optString("explanation", "");
				if (info.equals("")) {
					info = result.optString("message", "");
				}
				Toast.makeText(context, info, Toast.LENGTH_LONG).show();
			}
			if (context instanceof CustomerDetailActivity) {
				((CustomerDetailActivity) context).waitOff();
			}
		}

	}

	/**
	 * 单条记录的点击事件
	 */
	class itemOnclick implements View.OnClickListener {

		CustomerContact contact;
		int position;

		public itemOnclick(CustomerContact contact, int position) {
			super();
			this.contact = contact;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, AddcontactActivity.class);
			intent.putExtra("contact", contact);
			// Each host type gets different extras: CustomerDetailActivity and
			// CACustomerDetailActivity use startActivity, while ModifyCActivity and any other host
			// use startActivityForResult with request code 1004.
			if (context instanceof CustomerDetailActivity) {
				intent.putExtra("add", isAdd);
				intent.putExtra("title", "修改联系人");
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else if (context instanceof CACustomerDetailActivity) {
				// Opened from CACustomerDetailActivity, the contact is shown with extra_modify
				// false and the title 联系人.
				intent.putExtra("extra_modify", false);
				intent.putExtra("title", "联系人");
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else if (context instanceof ModifyCActivity) {
				intent.putExtra("add", isAdd);
				intent.putExtra("title", "修改联系人");
				// Only the ModifyCActivity branch passes the row position along with the contact.
				intent.putExtra("position", position);
				((Activity) context).startActivityForResult(intent, 1004);
				((Activity) context).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else {
				((Activity) context).startActivityForResult(intent, 1004);
				((Activity) context).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}

	}
}
