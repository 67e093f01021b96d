/*
 * Shows ReasonBean entries as swipeable rows, each with edit and delete actions. setValue binds
 * the text and attaches ActionOnclick listeners. Edit hands the bean to the hosting
 * ReasonListActivity, while delete asks for confirmation, shows the activity's bafferlaty overlay
 * and starts a ReasonOpinionTask. The task reports back through DelHandler, which on success
 * removes the bean from the shared list and refreshes the rows, and in every case hides the
 * overlay again.
 */
package com.cyvonia.cam.android.customform.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customform.activity.ReasonListActivity;
import com.cyvonia.cam.android.customform.bean.ReasonBean;
import com.cyvonia.cam.android.customform.task.ReasonOpinionTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

public class ReasonListAdapter extends ReasonBaseSwipeAdapter {

	private Context mContext;
	private final int ITEM_CLICK = 0, EDIT_CLICK = 1, DEL_CLICK = 2;
	private LayoutProportion proportion;
	private ArrayList<ReasonBean> list;
	private ReasonListActivity mActivity;

	public ReasonListAdapter(Context mContext, CAMApp app,
			ArrayList<ReasonBean> list) {
		super();
		this.mContext = mContext;
		proportion = app.getProportion();
		// Keeps the caller's list reference, so removals in DelHandler change the caller's list as
		// well.
		this.list = list;
		// The context must be a ReasonListActivity or this cast throws. Both mContext and
		// mActivity then refer to that activity.
		mActivity = (ReasonListActivity) mContext;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and setValue is never
		// reached with it.
		if(list != null) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(list != null) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View generateView(int position, ViewGroup viewgroup) {
		// Inflates with a null parent, so layout params declared on the root of reason_item are
		// not resolved against a parent.
		return LayoutInflater.from(mContext).inflate(R.layout.reason_item, null);
	}

	@Override
	public void fillValues(int position, Holder mHolder) {
		setValue(position, mHolder);
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.reason_swipe;
	}
	
	/**
	 * Listeners are rebuilt on every bind because rows are recycled. Each new listener captures
	 * the bean of the current position, so a reused row never acts on the entry it showed before.
	 */
	private void setValue(int position, Holder holder) {
		ReasonBean bean = list.get(position);
		holder.swipeLayout.setSwipeEnabled(true);

		holder.reasonTv.setText(bean.text);
		holder.editLay.setOnClickListener(new ActionOnclick(bean, EDIT_CLICK));
		holder.delLay.setOnClickListener(new ActionOnclick(bean, DEL_CLICK));
	}

	class ActionOnclick implements View.OnClickListener {
		ReasonBean reason;
		int type;

		public ActionOnclick(ReasonBean reason, int type) {
			this.reason = reason;
			this.type = type;
		}

		@Override
		public void onClick(View v) {

			switch (type) {
			// Has no action, and no listener of this type is created here.
			case ITEM_CLICK:
				break;
			case EDIT_CLICK:
				// Collapses every open row before handing the bean to the activity's add-or-alter
				// dialog.
				ReasonListAdapter.this.closeAllExcept(null);
				((ReasonListActivity)mContext).addOrAlterDialog(reason);
				break;
			case DEL_CLICK:
				final BlueDialog mDialog = new BlueDialog(mContext);
				mDialog.setCanceledOnTouchOutside(true);
				// Button heights are 7% of the layout height, truncated to int: a layoutH of 1920
				// gives 0.07 × 1920 = 134.4, so 134.
				mDialog.setPositiveButtonHeigth((int) (0.07 * proportion.layoutH));
				mDialog.setNegativeButtonHeigth((int) (0.07 * proportion.layoutH));
				// The title and message ask the user to confirm deleting this opinion.
				mDialog.setTitle("提示");
				mDialog.setMessage("确定删除该意见吗？");
				mDialog.setCancelable(false);
				// The button set here carries the dialog_negative label and only dismisses and
				// collapses rows. The deletion itself is wired to the button set through
				// setNegativeButton below.
				mDialog.setPositiveButton(R.string.dialog_negative,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mDialog.dismiss();
								ReasonListAdapter.this.closeAllExcept(null);
							}
						});
				mDialog.setNegativeButton(R.string.dialog_positive,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mDialog.dismiss();
								ReasonListAdapter.this.closeAllExcept(null);
								// Shows the activity's busy overlay until DelHandler hides it when
								// the task reports back.
								mActivity.bafferlaty.setVisibility(View.VISIBLE);
								ReasonOpinionTask task = new ReasonOpinionTask(mContext, new DelHandler(reason), null);
								// 2 = delete operation
								task.exe(reason.id, 2, null);
							}
						});
				mDialog.showDialog();
				break;
			}
		}
	}

	/**
	 * Created inside onClick, so the Handler default constructor binds it to the UI thread's
	 * looper and handleMessage can touch views directly.
	 */
	class DelHandler extends Handler {
		ReasonBean reasonBean;
		
		public DelHandler(ReasonBean reasonBean) {
			this.reasonBean = reasonBean;
		}
		@Override
		public void handleMessage(Message msg) {
			// what 0 means the delete succeeded. what 1 carries a String in obj that is passed to
			// T.show. Any other code changes nothing but still hides the overlay.
			switch (msg.what) {
			case 0:
				// ArrayList.remove(Object) drops the first element equal to reasonBean, and then
				// the adapter redraws.
				list.remove(reasonBean);
				notifyDataSetChanged();
				break;
			case 1:
				T.show(mContext, (String)msg.obj);
				break;
			}
			mActivity.bafferlaty.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	}
}
