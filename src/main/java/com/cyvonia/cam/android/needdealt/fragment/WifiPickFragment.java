/*
 * Shows a paged list of Wi-Fi entries, map rows with an "id" key, and lets the user pick the Wi-Fi
 * they are connected to for one entry. Loading follows a chain: refreshList, then requestData,
 * then mHandler, then updataView, which also passes each loaded page to NeedDealtActivity. A tap
 * in WifiPickAdapter reaches adapterHanler with a type id. That handler reads the current
 * connection through getWifiInfo and submits it. pickHandler then removes the entry and broadcasts
 * its id to the to-do list.
 */
package com.cyvonia.cam.android.needdealt.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.application.adapter.WifiPickAdapter;
import com.cyvonia.cam.android.application.task.WifiPickTask;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.Map;

public class WifiPickFragment extends BasePageListFragment<Map<String, Object>> {

    private View mView;
    private WifiPickAdapter adapter;
    /**
     * Forces one reload in refreshList; mHandler clears it after a successful load.
     */
    public boolean isNeedRefreshList = false;

    /**
     * Set in onCreateView; refreshList loads nothing until a view exists.
     */
    private boolean isPrepared;
    
    // wifi信息
    private String ssid;
    /**
     * Filled by getWifiInfo, mac with the access point's BSSID; both become empty strings when
     * reading fails.
     */
    private String mac;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedRefreshList = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mView != null) {
            // The cached view may still belong to the old container, and Android rejects a view
            // that already has a parent.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = initUI(inflater, container);
        }
        isPrepared = true;
        return mView;
    }
    
    @Override
    protected void requestData() {
        // Blocks further refreshes until mHandler receives the reply.
        runRequest = true;
        new WifiPickTask(getActivity(), mHandler, null).getWifiList(20, startIndex);
    }

    @Override
    protected void refreshList(boolean showRefreshView) {
        // Because && binds tighter than ||, isNeedRefreshList triggers a load even during a
        // running request.
        if (isPrepared && isVisible && !runRequest && !hasLoadOnce || isNeedRefreshList) {
            startIndex = 0;
            if (showRefreshView) {
                showRefreshView();
            }
            requestData();
        }
    }
    
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            runRequest = false;
            if (msg.what == 0) {
                hasLoadOnce = true; // 有效的数据加载成功后,之后到可见的view无需刷新
                // Cleared here so a forced refresh happens once, not on every later visit.
                isNeedRefreshList = false;
                // A missing extra reads as false, which turns pull-to-load-more off.
                boolean hasmore = msg.getData().getBoolean("hasmore", false);
                ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) msg.obj;
                updataView(list, hasmore);
                
                // 将列表数据返回给更多页
                if (getActivity() != null && getActivity() instanceof NeedDealtActivity) {
                    ((NeedDealtActivity) getActivity()).setFunctionList(14, list);
                }
            } else {
                showErrorPage();
                onFinishLoad();
                String result = (String) msg.obj;
                // The toast is skipped when the reply carries no error text.
                if (!TextUtils.isEmpty(result)) {
                    T.showShort(getActivity(), result);
                }
            }
            return true;
        }
    });
    
    private Handler adapterHanler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            // Wi-Fi is read at tap time, so the submitted SSID and BSSID reflect the connection at
            // that moment.
            String typeid = (String) msg.obj;
            // 获得连接的wifi名称和mac
            getWifiInfo();
            // Empty values also cover the exception case in getWifiInfo, so nothing is submitted
            // without both values.
            if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(mac)) {
                T.showShort(getActivity(), "获取wifi信息失败,请稍后再试");
            } else {
                new WifiPickTask(getActivity(), pickHandler, null).pickWifi(typeid, ssid, mac);
            }
            return true;
        }
    });
    
    private void updataView(ArrayList<Map<String, Object>> list, boolean hasmore) {
        mListView.setPullLoadEnable(hasmore);
        // startIndex 0 replaces mList and reuses the adapter; later pages append and only notify
        // it.
        if (startIndex == 0) {
            mList = list;
            if (adapter == null) {
                // Without an activity the adapter can't be built, so the method returns without
                // onFinishLoad.
                if (getActivity() == null) return;
                adapter = new WifiPickAdapter(getActivity(), mList, adapterHanler);
            }
            else {
                adapter.setList(mList);
                adapter.notifyDataSetChanged();
            }
            mListView.setAdapter(adapter);
        } else {
            mList.addAll(list);
            if (adapter == null) {
                if (getActivity() == null) return;
                adapter = new WifiPickAdapter(getActivity(), mList, adapterHanler);
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // An empty result shows the error page in place of the list.
        if (mList.size() == 0) {
            showErrorPage();
        } else {
            showListView();
        }
        onFinishLoad();
    }
    
    private Handler pickHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            // On success msg.obj holds the picked entry's id, which is removed here and sent in
            // the broadcast with function 14.
            if (msg.what == 0) {
                T.showShort(CAMApp.getInstance(), "采集成功");
                //删除掉条目,广播通知列表刷新数据
                String id = (String) msg.obj;
                removeById(id);
                Intent intent = new Intent("upload_todo_list_filter");
                intent.putExtra("function", 14);
                intent.putExtra("id", id);
                // The application context is used, since getActivity() is null once the fragment
                // is detached.
                CAMApp.getInstance().sendBroadcast(intent);
            } else {
                String result = (String) msg.obj;
                // Failure text is shown only when present.
                if (!TextUtils.isEmpty(result))
                    T.showShort(CAMApp.getInstance(), result);
            }
            return true;
        }
    });

    /**
     * 获得wifi信息
     */
    private void getWifiInfo() {
        try {
            // Any exception, including getActivity() being null after detach, is caught, and both
            // fields are blanked so adapterHanler reports failure.
            WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            ssid = info.getSSID();
            mac = info.getBSSID();
        } catch (Exception e) {
            ssid = "";
            mac = "";
        }
    }
    
    /**
     * 根据传过来的条目id删除数据
     * @param id
     */
    public void removeById(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < mList.size(); i++) {
                // Matches on each row's "id" value and removes only the first hit, stopping there.
                if (mList.get(i) != null && id.equals((String) mList.get(i).get("id"))) {
                    mList.remove(i);
                    if (mList.size() == 0) {
                        showErrorPage();
                    }
                    break;
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
