package com.cyvonia.cam.android.phone.dragview.adapter;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AbstractActivityGroup;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.activity.OfficeActivity;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.dragview.intf.OnDataChangeListener;

import java.util.ArrayList;

/**
 * 首页常用功能的格子：type 999 为“添加”，-1 为空位，其余为功能。
 * 点“添加”打开工作台的常用功能编辑；点功能经工作台的 gotoActivity 打开；编辑模式下显示删除标记。
 */
public class ScrollAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<FunctionBean> mList;
    private ArrayList<FunctionBean> mFunctions;
    private boolean isEdit;
    private OnDataChangeListener dataChangeListener;

    public ScrollAdapter(Context context, ArrayList<FunctionBean> list,
            ArrayList<FunctionBean> functions, boolean edit) {
        mContext = context;
        mList = list;
        mFunctions = functions;
        isEdit = edit;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public FunctionBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.scroll_function_item, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.scroll_item_icon);
        TextView name = (TextView) view.findViewById(R.id.scroll_item_name);
        ImageView del = (ImageView) view.findViewById(R.id.scroll_item_del);
        final FunctionBean bean = mList.get(position);
        if (bean.getType() == -1) {
            view.setVisibility(View.INVISIBLE);
            return view;
        }
        icon.setImageResource(bean.getIconID());
        name.setText(bean.getName());
        boolean real = bean.getType() != 999;
        del.setVisibility(isEdit && real ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    return;
                }
                if (bean.getType() == 999) {
                    addFunction();
                } else {
                    openFunction(bean);
                }
            }
        });
        return view;
    }

    /** 打开工作台的常用功能编辑，结果回到首页 */
    private void addFunction() {
        Intent intent = new Intent(mContext, OfficeActivity.class);
        intent.putExtra(OfficeActivity.FROM, OfficeActivity.FROM_CHECK);
        Activity activity = (Activity) mContext;
        activity.startActivityForResult(intent, CheckedActivity.ADD_FUNCTION_FLAG);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /** 功能跳转与工作台一致：交给主界面中的工作台页 */
    private void openFunction(FunctionBean bean) {
        Activity parent = ((Activity) mContext).getParent();
        if (!(parent instanceof ActivityGroup)) {
            return;
        }
        Activity office = ((ActivityGroup) parent).getLocalActivityManager()
                .getActivity("OfficeActivity");
        if (office == null && parent instanceof AbstractActivityGroup) {
            // 工作台页尚未创建时先建立它
            ((AbstractActivityGroup) parent).switchContainerView(1);
            office = ((ActivityGroup) parent).getLocalActivityManager()
                    .getActivity("OfficeActivity");
        }
        if (office instanceof OfficeActivity) {
            ((OfficeActivity) office).gotoActivity(bean);
        }
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        if (dataChangeListener != null) {
            dataChangeListener.ondataChange();
        }
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        dataChangeListener = listener;
    }

    public OnDataChangeListener getOnDataChangeListener() {
        return dataChangeListener;
    }

    /** 当前的功能顺序（不含“添加”和空位） */
    public ArrayList<FunctionBean> getCurrentFuncList() {
        ArrayList<FunctionBean> list = new ArrayList<FunctionBean>();
        for (FunctionBean fb : mList) {
            if (fb.getType() != -1 && fb.getType() != 999) {
                list.add(fb);
            }
        }
        return list;
    }
}
