/*
 * Shows ExternalDealtBean approval items as rows with a title, an optional description and a
 * state, and opens a detail screen when a row is tapped. CAMApp.isNewEip picks the screen: either
 * the custom form detail, started for a result from the hosting NeedDealtActivity, or the phone
 * approval detail, started plainly. setList swaps in new data and ends the XListView's refresh and
 * load-more indicators. removeItem drops one item by id and tells the empty-list listener when the
 * last item goes.
 */
package com.cyvonia.cam.android.needdealt.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.activity.PhoneApprovalDetailActivity;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;

public class PhoneApprovalAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutProportion lp;
    private ArrayList<ExternalDealtBean> list = null;
    private NeedDealtActivity mActivity;
    private XListView mListView = null;
    private BasePageListFragment.OnEmptyList onEmptyListListener;

	public PhoneApprovalAdapter(Context mContext, ArrayList<ExternalDealtBean> list,XListView mListView,BasePageListFragment.OnEmptyList onEmptyListListener) {
        this.mContext = mContext;
        // The context must be a NeedDealtActivity, or this cast throws ClassCastException. The
        // activity is kept so that startActivityForResult can be called on it.
        this.mActivity = (NeedDealtActivity) mContext;
        lp = CAMApp.getInstance().getProportion();
        this.list = list;
        this.mListView = mListView;
        this.onEmptyListListener = onEmptyListListener;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the adapter can be attached before any data arrives.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        if (convertView == null) {
            // One Holder is created per inflated view and kept as its tag, so a recycled view
            // skips the findViewById lookups.
            convertView = View.inflate(mContext, R.layout.item_phoneapproval, null);
            mHolder = new Holder(convertView);

            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        setView(position, mHolder);
        return convertView;
    }

    class Holder {
        LinearLayout itemLayout;
        TextView tv_title;
        TextView tv_description;
        TextView tv_state;

        public Holder(View view) {
            itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_description = (TextView) view.findViewById(R.id.tv_description);
            tv_state = (TextView) view.findViewById(R.id.tv_state);
        }
    }

    private void setView(final int position, Holder mHolder) {
        final ExternalDealtBean externalDealtBean = list.get(position);
        mHolder.tv_title.setText(externalDealtBean.title);
        // A null or empty description hides the line. Visibility is set in both branches because a
        // recycled row may still carry the previous item's setting.
        if (TextUtils.isEmpty(externalDealtBean.description)) {
            mHolder.tv_description.setVisibility(View.GONE);
        } else {
        	mHolder.tv_description.setText(externalDealtBean.description);
            mHolder.tv_description.setVisibility(View.VISIBLE);
        }

        mHolder.tv_state.setText(externalDealtBean.state);

        mHolder.itemLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if(CAMApp.isNewEip){
					// This path sends detailtype 0, function 19, the id, typeid and title, with
					// request code 201 so NeedDealtActivity receives the result. The other path
					// passes typename under the "title" key and expects no result.
					Intent intent = new Intent();
                	intent.setClass(mContext, CustomFormDetailActivity.class);
		    		intent.putExtra("detailtype",0);
		    		intent.putExtra("id", externalDealtBean.id);
		    		intent.putExtra("function", 19);
		    		intent.putExtra("typeid", externalDealtBean.typeid);
		    		intent.putExtra("title", externalDealtBean.title);
		    		mActivity.startActivityForResult(intent,201);
				}else{
					Intent intent = new Intent(mContext, PhoneApprovalDetailActivity.class);
					intent.putExtra("id", externalDealtBean.id);
					intent.putExtra("typeid", externalDealtBean.typeid);
					intent.putExtra("title", externalDealtBean.typename);
					mContext.startActivity(intent);
				}
			}
        });
    }

    public void setList(ArrayList<ExternalDealtBean> list) {
        // A null list is ignored, and the loading indicators are left running.
        if (list != null) {
            this.list = null;
            this.list = list;
            notifyDataSetChanged();
            // Both indicators are stopped, which ends whichever load was in progress,
            // pull-to-refresh or load-more.
            mListView.stopLoadMore();
            mListView.stopRefresh();
        }
    }

    public void removeItem(String id) {
        // Only the first matching item is removed before break, so the index shift after remove
        // does not matter. For example, with items a, b and c, removeItem of b leaves two items
        // and no callback. Removing the final item drops the size to 0 and calls onEmptyList. An
        // empty id removes nothing but still redraws.
        if (!StringUtil.isEmpty(id)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null
                        && id.equals(list.get(i).id)) {
                    list.remove(i);
                    if (list.size() <= 0 && onEmptyListListener != null) {
                        onEmptyListListener.onEmptyList();
                    }
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }
}
