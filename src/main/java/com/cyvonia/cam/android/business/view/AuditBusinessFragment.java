/*
 * Loads a paged list of Business audit records from the BusinessAuditList endpoint and shows them
 * in the inherited list view. requestData posts a JSON body with limit, offset and filter, plus
 * date and staff/department filters when the host is BusinessAuditListActivity.
 * GetBusinessListTask reports back through mHandler, which passes a successful page to updataView.
 * updataView replaces or appends to mList depending on startIndex and creates the adapter on first
 * use. runRequest is set before each request and cleared by every result message, and refreshList
 * uses it to avoid overlapping loads. Host screens call removeById, updateAuditState and refresh
 * to change the list after an audit.
 */
package com.cyvonia.cam.android.business.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.business.activity.BusinessAuditListActivity;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.business.adapter.BusinessListAdapter;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.task.GetBusinessListTask;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditBusinessFragment extends BasePageListFragment<Business>
{
    /**
     * Created on the first successful load and reused afterwards, so it is null until data
     * arrives; removeById and updateAuditState check for that.
     */
    private BusinessListAdapter auditBusinessAdapter;
    /**
     * Kept across onCreateView calls so the inflated layout and its list survive the fragment's
     * view being recreated.
     */
    private View mView;
    /**
     * Set once a view exists; refreshList only performs the automatic first load after this is
     * true.
     */
    private boolean isPrepared;
    /**
     * Public so a host can force a reload; refreshList honours it even after a load has finished,
     * and a successful result clears it.
     */
    public boolean isNeedRefreshList = false;
    /**
     * Sent to the server as "filter" and passed to the form screen; the value 2 also switches the
     * adapter's isOnTotalModel on.
     */
    private int type;
    private boolean isRequestBadge = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isNeedRefreshList = false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The fragment must be created with an arguments bundle, because getInt is called on it
        // without a null check.
        Bundle bundle = getArguments();
        type = bundle.getInt("type", 0);
        isRequestBadge = bundle.getBoolean("is_request_badge", false);
        // When true, requestData asks for up to 2000 rows in one page instead of 20.
        isRequestAll = bundle.getBoolean("extra_request_all", false);
        // A reused view may still be attached to its previous container, and a view can have only
        // one parent, so it is detached before being returned again.
        if (mView != null)
        {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null)
            {
                parent.removeView(mView);
            }
        }
        else
        {
            mView = initUI(inflater, container);
        }
        isPrepared = true;
        return mView;
    }
    
    /**
     * Result messages from GetBusinessListTask arrive here, and runRequest is cleared first so
     * that a new request can start after success or failure alike.
     */
    private Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            runRequest = false;
            switch (msg.what)
            {
                // what 0 carries the page as an ArrayList in obj and a "hasmore" flag in the data
                // bundle.
                case 0:
                    // 请求成功
                    hasLoadOnce = true;
                    isNeedRefreshList = false;
                    Bundle bundle = msg.getData();
                    @SuppressWarnings("unchecked")
                    ArrayList<Business> list = (ArrayList<Business>) msg.obj;
                    boolean hasMore = bundle.getBoolean("hasmore", false);
                    updataView(list, hasMore);
                    // A NeedDealtActivity host also receives the page under function id 4, the
                    // same id later sent as the "function" extra.
                    if (getActivity() != null
                            && getActivity() instanceof NeedDealtActivity)
                    {
                        ((NeedDealtActivity) getActivity())
                                .setFunctionList(4, list);
                    }
                    break;
                // what 2 is a failure; a toast is shown only when obj is a String message.
                case 2:
                    // 请求失败
                    showErrorPage();
                    onFinishLoad();
                    if (getActivity() != null && msg.obj != null
                            && msg.obj instanceof String)
                    {
                        T.showShort(getActivity(), (String) msg.obj);
                    }
                    break;
                // what 4 shows the error page with no message.
                case 4:
                    showErrorPage();
                    onFinishLoad();
                    break;
            }
            return true;
        }
    });
    
    /**
     * Builds the request body from startIndex; for example, the first page of a normal load sends
     * {"limit":20,"offset":0,"filter":type}.
     */
    protected void requestData()
    {
        runRequest = true;
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.BusinessAuditList));
        JSONObject json = new JSONObject();
        try
        {
            if (isRequestAll)
            {
                json.put("limit", 2000);
            }
            else
            {
                json.put("limit", 20);
            }
            json.put("offset", startIndex);
            json.put("filter", type);
            // Extra filters are added only when the host activity holds them, so other hosts send
            // just limit, offset and filter.
            if (getActivity() != null
                    && getActivity() instanceof BusinessAuditListActivity)
            {
                BusinessAuditListActivity businessAuditListActivity = (BusinessAuditListActivity) getActivity();
                // A time of zero or less means no bound, and the key is left out.
                if (businessAuditListActivity.startTime > 0)
                {
                    json.put("filterstarttime",
                            businessAuditListActivity.startTime);
                }
                if (businessAuditListActivity.finishTime > 0)
                {
                    json.put("filterfinishtime",
                            businessAuditListActivity.finishTime);
                }
                // Departments (type 0) and staff (type 1) share one array, with departments first.
                // For example, one department and one staff id give two objects. The array is sent
                // even when both lists are empty.
                JSONArray array = new JSONArray();
                if (businessAuditListActivity.bookDepts != null
                        && businessAuditListActivity.bookDepts.size() > 0)
                {
                    for (int i = 0; i < businessAuditListActivity.bookDepts
                            .size(); i++)
                    {
                        JSONObject bookObj = new JSONObject();
                        bookObj.put("type", 0);
                        bookObj.put("id",
                                businessAuditListActivity.bookDepts.get(i));
                        array.put(bookObj);
                    }
                }
                
                if (businessAuditListActivity.bookStaffs != null
                        && businessAuditListActivity.bookStaffs.size() > 0)
                {
                    for (int i = 0; i < businessAuditListActivity.bookStaffs
                            .size(); i++)
                    {
                        JSONObject bookObj = new JSONObject();
                        bookObj.put("type", 1);
                        bookObj.put("id",
                                businessAuditListActivity.bookStaffs.get(i));
                        array.put(bookObj);
                    }
                }
                json.put("filterstaffdepts", array);
            }
        }
        catch (JSONException e1)
        {
            // A JSON error is only logged, and the request is still sent with whatever keys were
            // added before it.
            e1.printStackTrace();
        }
        CAMLog.d("queryAudit", json.toString());
        StringEntity entity = null;
        try
        {
            // The body is encoded as UTF-8 so that non-ASCII filter values reach the server
            // unchanged.
            entity = new StringEntity(json.toString(), "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        post.setEntity(entity);
        if (getActivity() != null)
        {
            new GetBusinessListTask(getActivity(), mHandler, null)
                    .execute(new HttpJson(post));
        }
    }
    
    /**
     * Loads from offset 0 when the fragment is prepared, visible and not yet loaded, or when a
     * reload was forced. For example, a tab that has already loaded and has no forced flag does
     * nothing, and any call while a request is running returns at once.
     */
    protected void refreshList(boolean isPull)
    {
        if (runRequest)
        {
            return;
        }
        
        if ((isPrepared && isVisible && !hasLoadOnce) || isNeedRefreshList)
        {
            startIndex = 0;
            if (isPull)
            {
                showRefreshView();
            }
            requestData();
        }
    }
    
    /**
     * Applies one page from the server. When startIndex is 0 the page replaces mList; otherwise
     * the page is appended to mList.
     */
    private void updataView(ArrayList<Business> list, boolean hasMore)
    {
        // Pull-to-load-more stays enabled only while the server reports further rows.
        mListView.setPullLoadEnable(hasMore);
        if (startIndex == 0)
        {
            mList = list;
            if (auditBusinessAdapter == null)
            {
                // If the fragment is detached before the first adapter exists, the method returns
                // before the list, callback or loading state are updated.
                if (getActivity() == null)
                {
                    return;
                }
                auditBusinessAdapter = new BusinessListAdapter(getActivity(),
                        mList, mListView, new OnEmptyListListener(),
                        baffleHandler, true);
            }
            else
            {
                auditBusinessAdapter.setList(mList);
            }
            
            // setAdapter runs on every first-page load, so the list view is re-bound to the
            // replaced data.
            mListView.setAdapter(auditBusinessAdapter);
        }
        else
        {
            mList.addAll(list);
            if (auditBusinessAdapter == null)
            {
                if (getActivity() == null)
                {
                    return;
                }
                auditBusinessAdapter = new BusinessListAdapter(getActivity(),
                        mList, mListView, new OnEmptyListListener(),
                        baffleHandler, true);
                mListView.setAdapter(auditBusinessAdapter);
            }
            else
            {
                auditBusinessAdapter.notifyDataSetChanged();
            }
        }
        // Recomputed on every update, so it always follows the current type.
        auditBusinessAdapter.isOnTotalModel = type == 2 ? true : false;
        // The click callback is reinstalled on every update and captures the current type for the
        // form screen.
        auditBusinessAdapter
                .setCallBack(new BusinessListAdapter.CallBack()
                {
                    
                    @Override
                    public void onListenseleFile(Business b)
                    {
                        if (b != null)
                        {
                            Intent intent = new Intent();
                            intent.putExtra("object", b);
                            // The form screen is opened with from 7 and function 4. Because it is
                            // started from the activity with request code 1001, the result goes to
                            // the host activity rather than to this fragment.
                            intent.putExtra("from", 7);
                            intent.putExtra("filter", type);
                            intent.putExtra("function", 4);
                            if (getActivity() instanceof NeedDealtActivity)
                            {
                                intent.putExtra("is_from_needdealt", true);
                            }
                            intent.putExtra("back", "出差审批");
                            intent.setClass(getActivity(),
                                    BusinessFormActivity.class);
                            getActivity().startActivityForResult(intent,
                                    1001);
                            getActivity()
                                    .overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.push_left_out);
                        }
                    }
                });
        
        // An empty result, including an empty first page, shows the error page instead of the
        // list.
        if (mList.size() == 0)
        {
            showErrorPage();
        }
        else
        {
            showListView();
        }
        // Finishes the loading state once the page has been applied.
        onFinishLoad();
        
    }
    
    /**
     * Passed to the adapter; message 0 shows the overlay, message 1 hides it, and other values are
     * ignored.
     */
    private Handler baffleHandler = new Handler()
    {
        
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 0)
            {
                showHideBaffle(true);
            }
            else if (msg.what == 1)
            {
                showHideBaffle(false);
            }
        };
    };
    
    /**
     * Given to the adapter so that the error page appears when its list becomes empty.
     */
    private class OnEmptyListListener implements OnEmptyList
    {
        
        @Override
        public void onEmptyList()
        {
            showErrorPage();
        }
        
    };
    
    /**
     * Removes only the first entry with a matching id, and empty ids are ignored. The adapter is
     * notified after the loop even when no entry matched.
     */
    public void removeById(String id)
    {
        if (!StringUtil.isEmpty(id))
        {
            for (int i = 0; i < mList.size(); i++)
            {
                if (mList.get(i) != null && id.equals(mList.get(i).getId()))
                {
                    mList.remove(i);
                    if (mList.size() == 0)
                    {
                        showErrorPage();
                    }
                    break;
                }
                
            }
            if (auditBusinessAdapter != null)
            {
                auditBusinessAdapter.notifyDataSetChanged();
            }
        }
        
    }
    
    /**
     * Delegates the state change to the adapter and does nothing before the first load has created
     * it.
     */
    public void updateAuditState(String id, int auditState, String UniqueId)
    {
        if (auditBusinessAdapter != null)
        {
            auditBusinessAdapter.updateItemState(id, auditState, UniqueId);
            if (mList != null && mList.size() == 0)
            {
                showErrorPage();
            }
        }
    }
    
    /**
     * Unlike refreshList, this reloads from offset 0 without checking runRequest or visibility,
     * and it shows no refresh view.
     */
    public void refresh()
    {
        startIndex = 0;
        requestData();
    }
    
}
