/*
 * Shows one tab of customers read from the current tenant's local customer database, with the tab
 * chosen by the integer "type" argument: 4 shows every customer, 5 only those whose attention flag
 * is 1, and any other value queries customers of that type. Loading goes through requestData,
 * which reads and sorts the list newest first and posts it as message 4 to mHandler. The handler
 * calls updataView, which replaces or extends mList, feeds the adapter and switches between the
 * list and the empty page. refreshList allows a load only when the fragment is prepared, visible,
 * idle and not yet loaded, unless isNeedRefreshList forces one.
 */
package com.cyvonia.cam.android.customerinfo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.customerinfo.activity.AddCustomerActivity;
import com.cyvonia.cam.android.customerinfo.adapter.CustomerListAdapter;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.leave.http.RequestLeave;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemFragment extends BasePageListFragment<CustomerBean> {

	/**
	 * Root view kept across onCreateView calls so the inflated layout is reused instead of
	 * rebuilt.
	 */
	private View mView;
	/**
	 * Set once the view exists; refreshList will not load before then.
	 */
	private boolean isPrepared;
	private CustomerListAdapter customerListAdapter;
	/**
	 * Tab selector read from the arguments in onCreateView; 4 and 5 are handled specially, any
	 * other value is passed to getCustomerBeansByType.
	 */
	public int type;
	/**
	 * When true, refreshList reloads even after a load has already happened; the handler clears it
	 * after a successful load.
	 */
	public boolean isNeedRefreshList = false;
	private ArrayList<CustomerBean> beans;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNeedRefreshList = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() must be non-null, so the fragment has to be created with an arguments
		// bundle.
		type = getArguments().getInt("type", 0);
		// A cached view may still be attached to its previous container; it has to be detached
		// before being returned again, because Android refuses to add a view that already has a
		// parent.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = initUI(inflater, container);
			initErrText();
		}
		// Load-more paging is switched off; each load reads the complete list from the database.
		mListView.setPullLoadEnable(false);
		this.isPrepared = true;
		return mView;
	}

	/**
	 * Reloads this tab's list straight from the database and hands it to the adapter without going
	 * through mHandler; if no adapter exists yet, it is first created over mList.
	 */
	public void notifyData(CustomerBean bean) {
		if (customerListAdapter == null) {
			customerListAdapter = new CustomerListAdapter(getActivity(), mList,
					type);
		}

		if (type == 5) {
			List<CustomerBean> listCar = CAMApp
					.getInstance()
					.getCustomerDbHelper(CAMApp.getInstance().getTenant())
					.getCustomerBeans();
			ArrayList<CustomerBean> listC = new ArrayList<CustomerBean>();

			for (int i = 0; i < listCar.size(); i++) {
				if (listCar.get(i).getAttention() == 1)
					listC.add(listCar.get(i));

			}
			sort(listC, true);
			customerListAdapter.setCurreList(listC);
			customerListAdapter.notifyDataSetChanged();
		} else if (type == 4) {
			beans = CAMApp
					.getInstance()
					.getCustomerDbHelper(CAMApp.getInstance().getTenant())
					.getCustomerBeans();
			sort(beans, true);
			customerListAdapter.setCurreList(beans);
			customerListAdapter.notifyDataSetChanged();
		} else {
			beans = CAMApp
					.getInstance()
					.getCustomerDbHelper(CAMApp.getInstance().getTenant())
					.getCustomerBeansByType(type);
			sort(beans, true);
			customerListAdapter.setCurreList(beans);
			customerListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the add-customer screen with request code 1000 and the push_left animations; the
	 * result comes back to this fragment's onActivityResult.
	 */
	class CreateCustomerListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),
					AddCustomerActivity.class);
			startActivityForResult(intent, 1000);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}

	}

	private void initErrText() {
		// The characters "[+]" sit at offsets 2 to 4 and are covered by the icon span below, so
		// the span offsets must change if this text is edited.
		String txt = "点击[+]添加客户信息,距离签单又近了一步!";
		SpannableString spanString = SpannableString.valueOf(txt);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.none_add);
		// If the icon cannot be decoded, none of the empty-page text, its click listener or its
		// image is set.
		if (bitmap != null) {
			int bitmapHeight = bitmap.getHeight();
			int bitmapWidth = bitmap.getWidth();
			int scaleWidth = DensityUtil.dip2px(getActivity(), 20f);
			int scaleHeight = DensityUtil.dip2px(getActivity(), 34.666668f);
			Matrix matrix = new Matrix();
			// Scale factors divide dp-based pixel targets by the decoded icon's dimensions, so the
			// drawn icon size follows screen density rather than the source image size.
			matrix.postScale((float) scaleWidth / bitmapHeight, (float) scaleHeight
					/ bitmapWidth);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
					bitmapHeight, matrix, true);
			// 用图标替换文字中的"[+]"
			spanString.setSpan(
					new ImageSpan(getActivity(), bitmap, ImageSpan.ALIGN_BOTTOM),
					2,
					5,
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_explain.setText(spanString);
			tv_explain.setTextSize(14);
			// Tapping the empty-page hint opens the add-customer screen, the same as the "[+]" it
			// shows.
			tv_explain.setOnClickListener(new CreateCustomerListener());
			Bitmap explainBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.no_customer_data);
			iv_none.setImageBitmap(explainBitmap);
		}
	}

	@Override
	protected void requestData() {
		// Marks a load as in flight so refreshList will not start another; mHandler clears the
		// flag when any message arrives.
		runRequest = true;
		Message msg = Message.obtain();
		ArrayList<CustomerBean> listC = new ArrayList<CustomerBean>();
		if (type == 4 || type == 5) {
			beans = CAMApp
					.getInstance()
					.getCustomerDbHelper(CAMApp.getInstance().getTenant())
					.getCustomerBeans();
			// 类型5只保留已关注的客户
			if (type == 5) {
				for (int i = 0; i < beans.size(); i++) {
					if (beans.get(i).getAttention() == 1)
						listC.add(beans.get(i));
				}
				beans = listC;
			}
		} else {
			beans = CAMApp
					.getInstance()
					.getCustomerDbHelper(CAMApp.getInstance().getTenant())
					.getCustomerBeansByType(type);
		}
		// The database read runs on the calling thread; only the delivery goes through mHandler,
		// so the view update happens on the handler's looper.
		sort(beans, true);
		msg.what = 4;
		msg.obj = beans;
		mHandler.sendMessage(msg);
	}

	/**
	 * Sorts in place by createTime. With order true the comparison sign is inverted: times 100 and
	 * 200 compare as negative, that becomes 1, so 200 comes first. A null entry compares equal to
	 * anything.
	 */
	private void sort(ArrayList<CustomerBean> list, final boolean order) {
		Collections.sort(list, new Comparator<CustomerBean>() {

			@SuppressWarnings("unchecked")
			public int compare(CustomerBean brandBean,
					CustomerBean brandBean2) {
				if ((brandBean != null) && (brandBean2 != null)) {
					try {
						long str1 = brandBean.getCreateTime();
						long str2 = brandBean2.getCreateTime();

						// order为true时按createtime降序
						int i = ((Comparable<Long>) str1).compareTo(str2);
						if (order) {
							if (i < 0)
								i = 1;
							else if (i > 0)
								i = -1;
							else
								i = 0;
						} else {
							// 升序：保持原比较结果
						}
						return i;
					} catch (Exception localException) {
						return 0;
					}
				}
				return 0;
			}
		});
	}

	/**
	 * Example: on first display, with isPrepared and isVisible true and runRequest and hasLoadOnce
	 * false, a load starts; once hasLoadOnce is set, later calls do nothing unless
	 * isNeedRefreshList is true.
	 */
	protected void refreshList(boolean isShowRefresh) {
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
				|| isNeedRefreshList) {
			startIndex = 0;
			if (isShowRefresh)
				showRefreshView();
			requestData();
		}
	}

	/**
	 * startIndex 0 means a fresh load that replaces mList; any other value appends the new
	 * entries. If no activity is attached when the adapter has to be created, it returns early
	 * without switching pages or calling onFinishLoad.
	 */
	private void updataView(ArrayList<CustomerBean> beans) {
		if (startIndex == 0) {
			mList = beans;
			if (customerListAdapter == null) {
				if (getActivity() == null)
					return;
				sort(mList, true);
				customerListAdapter = new CustomerListAdapter(getActivity(),
						mList, type);
			} else {
				sort(mList, true);
				customerListAdapter.setCurreList(mList);
			}
			// The adapter is set again even when it already existed, so the list view is re-bound
			// to the replaced data.
			if (mListView != null)
				mListView.setAdapter(customerListAdapter);
		} else {
			sort(beans, true);
			mList.addAll(beans);
			if (customerListAdapter == null) {
				if (getActivity() == null)
					return;
				customerListAdapter = new CustomerListAdapter(getActivity(),
						mList, type);
				if (mListView != null)
					mListView.setAdapter(customerListAdapter);
			} else {
				customerListAdapter.notifyDataSetChanged();
			}
		}
		// An empty result shows the empty page with the add-customer hint built in initErrText.
		if (mList.size() == 0) {
			showErrorPage();
		} else {
			showListView();
		}
		onFinishLoad();
	}

	/**
	 * Created without a Looper argument, so it delivers on the looper of the thread that
	 * constructs the fragment. Message codes: 4 delivers a loaded list, 3 clears mList, 1 and 2
	 * show the empty page, and 2 also shows msg.obj as a short toast string.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// Cleared for every message, so a finished or failed request does not block later
			// refreshList calls.
			runRequest = false;
			switch (msg.what) {
			case 4:
				hasLoadOnce = true;
				isNeedRefreshList = false;
				ArrayList list = (ArrayList) msg.obj;
				ArrayList<CustomerBean> beans = (ArrayList<CustomerBean>) msg.obj;
				updataView(beans);
				break;
			case 3:
				mList.clear();
				break;
			case 1:
				showErrorPage();
				onFinishLoad();
				break;
			case 2:
				showErrorPage();
				onFinishLoad();
				if (getActivity() != null && msg.obj != null) {
					T.showShort(getActivity(), (String) msg.obj);
				}
				break;
			}
			return true;
		}
	});

	/**
	 * Removes only the first customer whose id matches and refreshes the adapter; a null or empty
	 * id is ignored. The adapter must exist once mList holds entries.
	 */
	public void removeById(String id) {
		if (StringUtil.isEmpty(id)) {
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) != null && id.equals(mList.get(i).getCustomerid())) {
				mList.remove(i);
				customerListAdapter.notifyDataSetChanged();
				if (mList.size() == 0) {
					showErrorPage();
				}
				break;
			}
		}
	}


	/**
	 * Its only effect is showing the empty page when an adapter exists and the list is empty.
	 */
	public void updateAuditState(String audit_id, int state, String auditMan) {
		if (customerListAdapter != null && mList != null) {
			if (mList.size() == 0) {
				showErrorPage();
			}
		}
	}

	/**
	 * Reloads unconditionally, skipping refreshList's checks and the refresh indicator.
	 */
	public void refresh() {

		startIndex = 0;
		requestData();
	}

	/**
	 * Delegates to RequestLeave with the caller's handler, so the responses go there rather than
	 * to this fragment's mHandler; a null context does nothing.
	 */
	public void doQueryAuditLeaveById(Context context, Handler mHandler,
			String audit_id) {
		if (context != null) {
			RequestLeave.postLeaveAuditById(context, mHandler, audit_id);
		}

	}

}
