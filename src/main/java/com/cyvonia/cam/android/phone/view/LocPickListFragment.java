/*
 * Loads a paged list of locations from the LocList endpoint and shows it with
 * LocationPickListAdapter. refreshList resets to the first page and calls requestData, which posts
 * the offset to GetLocPickListTask. The task reports back through mHandler, and updataView then
 * replaces or extends mList depending on startIndex. runRequest, hasLoadOnce and isPrepared from
 * the base class and this class decide whether a refresh is allowed. removeById edits the loaded
 * list locally without going to the server.
 */
package com.cyvonia.cam.android.phone.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.GetLocPickListTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.LocationPickListAdapter;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外勤地点列表
 */
public class LocPickListFragment extends BasePageListFragment<Map<String, Object>> {
    private LocationPickListAdapter locPickListAdapter;
    /**
     * Public switch that lets refreshList run past its other guards. onCreate and every successful
     * load clear it.
     */
    public boolean isNeedRefreshList = false;
    /** 当前页面状态，如果没有可以把type 值传进来 */
    private int state;
    /** 记录是否创建完成，否则可能会多次请求 */
    private boolean isPrepared;
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedRefreshList = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment needs an arguments Bundle, since getArguments() is read here without a null
        // check. A missing "type" value gives 0.
        state = getArguments().getInt("type", 0);
        // The first inflated view is reused across view recreation. It is detached from its old
        // parent first, because Android will not add a view that already has a parent.
        if (null != mView) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (null != parent) {
                parent.removeView(mView);
            }
        } else {
            mView = initUI(inflater, container);
        }
        // Once the view exists, refreshList is allowed to request data.
        isPrepared = true;

        return mView;
    }

    @Override
    protected void requestData() {
        // runRequest blocks any new refresh until mHandler clears it on the reply.
        runRequest = true;
        HttpPost httpPost = new HttpPost(CAMApp.getInstance()
                .getRequestUrl().req(RequestURL.Path.LocList));
        JSONObject jsonObject = new JSONObject();
        try {
            // offset carries startIndex, which refreshList sets to 0 for the first page.
            jsonObject.put("limit", 0);
            jsonObject.put("offset", startIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpPost.setEntity(entity);
        // Once the fragment is detached, no task is started.
        if (null != getActivity()) {
            new GetLocPickListTask(getActivity(), mHandler, null)
                    .execute(new HttpJson(httpPost));
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every reply clears runRequest, whatever its code.
            runRequest = false;
            switch (msg.what) {
                case 0:
                    // After one successful load, later refreshList calls do nothing unless
                    // isNeedRefreshList is set. The list is in obj and the hasmore flag is in the
                    // data Bundle.
                    hasLoadOnce = true;
                    isNeedRefreshList = false;
                    Bundle bundle = msg.getData();
                    ArrayList<Map<String, Object>> rankingList = (ArrayList<Map<String, Object>>) msg.obj;
                    boolean hasMore = bundle.getBoolean("hasmore", false);
                    updataView(rankingList, hasMore);
                    if (null != getActivity()) {
                        // A NeedDealtActivity host also receives the same list, under code 10.
                        if (getActivity() instanceof NeedDealtActivity) {
                            ((NeedDealtActivity) getActivity())
                                    .setFunctionList(10,
                                            rankingList);
                        }
                    }
                    break;
                // Code 4 shows the error page without a message. Code 2 also shows a toast when
                // obj holds a String.
                case 4:
                    showErrorPage();
                    onFinishLoad();
                    break;
                case 2:
                    showErrorPage();
                    onFinishLoad();
                    if (null != getActivity() && null != msg.obj
                            && (msg.obj instanceof String)) {
                        T.showShort(getActivity(), (String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     *刷新管理内容
     * */
    protected void refreshList(boolean showLoading) {
        // Loads when the fragment is prepared, visible, idle and not yet loaded, or whenever a
        // refresh is forced.
        if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
                || isNeedRefreshList) {
            startIndex = 0;
            if (showLoading) {
                showRefreshView();
            }
            //加载外勤地点列表
            requestData();
        }
    }

    /**
     * 更新界面
     *
     * @param newList
     * @param hasMore
     */
    private void updataView(ArrayList<Map<String, Object>> newList, boolean hasMore) {
        // Pull-to-load-more stays enabled only while the server reports more rows.
        mListView.setPullLoadEnable(hasMore);
        // A startIndex of 0 means a first page, so the new list replaces mList. The adapter is
        // created once and gets the new list after that.
        if (0 == startIndex) {
            mList = newList;
            if (null == locPickListAdapter) {
                if (null == getActivity()) {
                    return;
                }
                //适配器状态改为1
                locPickListAdapter = new LocationPickListAdapter(getActivity(), mList, 1);
            } else {
                locPickListAdapter.setList(mList);
            }
            mListView.setAdapter(locPickListAdapter);
        } else {
            // Later pages are appended to mList in place and the existing adapter is notified.
            mList.addAll(newList);
            if (locPickListAdapter == null) {
                if (null == getActivity()) {
                    return;
                }
                locPickListAdapter = new LocationPickListAdapter(getActivity(), mList, 1);
                mListView.setAdapter(locPickListAdapter);
            } else {
                locPickListAdapter.notifyDataSetChanged();
            }
        }
        // An empty result, after either replacing or appending, shows the error page instead of
        // the list.
        if(mList.size() == 0){
            showErrorPage();
        } else{
            showListView();
        }
        // onFinishLoad runs on every path that reaches here. The detached-activity returns above
        // skip it.
        onFinishLoad();
    }

    /**
     * Removes only the first entry whose "locationid" equals locationId. A null or empty id
     * returns at once, and the adapter is notified even when nothing matched.
     */
    public void removeById(String locationId){
        if(StringUtil.isEmpty(locationId)){
            return;
        }
        for(int i = 0 ; i < mList.size() ; i ++){
            if(mList.get(i) != null && locationId.equals((String)mList.get(i).get("locationid"))){
                mList.remove(i);
                if(mList.size() == 0){
                    showErrorPage();
                }
                break;
            }
        }
        if(locPickListAdapter != null){
            locPickListAdapter.notifyDataSetChanged();
        }

    }

}
