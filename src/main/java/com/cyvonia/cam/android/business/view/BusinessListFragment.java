/*
 * Loads and shows a paged list of Business records from the BusinessList endpoint, with the page's
 * type argument sent as the server filter. requestData posts limit 20, offset startIndex and
 * filter type. GetBusinessListTask reports back through mHandler, which passes successful pages to
 * updataView to replace or extend mList. updataView configures the shared adapter from the type,
 * which controls pageType, the copy-to-me mode and the extras used when an item opens the form
 * screen. Hosts call refresh or removeById to update the list after changes made elsewhere.
 */
package com.cyvonia.cam.android.business.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.business.adapter.BusinessListAdapter;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.task.GetBusinessListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessListFragment extends BasePageListFragment<Business>
{
    /**
     * Null until the first successful page arrives; removeById uses it without a check, so it must
     * only be called after a load.
     */
    private BusinessListAdapter auditBusinessAdapter;
    private View mView;
    private boolean isPrepared;
    /**
     * Public so a host can force a reload; a forced reload is honoured even while a request is
     * running, and success clears it.
     */
    public boolean isNeedRefreshList = false;
    /**
     * Selects the server filter, the adapter's pageType, copy-to-me mode for 3, and the form
     * extras and request code used when an item is tapped.
     */
    private int type;
    public boolean isPassPage;
    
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
        Bundle bundle = getArguments();
        type = bundle.getInt("type", 0);
        
        // A cached view is detached from its old parent because a view can be attached to only one
        // parent at a time.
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
        // Marks the view as ready so refreshList may perform the first automatic load.
        isPrepared = true;
        return mView;
    }
    
    private Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Cleared for every result type so that a later refresh is not blocked.
            runRequest = false;
            switch (msg.what)
            {
                // On success, obj holds the page as an ArrayList and the data bundle holds the
                // "hasmore" flag.
                case 0:
                    // 请求成功
                    hasLoadOnce = true;
                    isNeedRefreshList = false;
                    Bundle bundle = msg.getData();
                    @SuppressWarnings("unchecked")
                    ArrayList<Business> list = (ArrayList<Business>) msg.obj;
                    boolean hasMore = bundle.getBoolean("hasmore", false);
                    updataView(list, hasMore);
                    break;
                case 2:
                    // 请求失败
                    showErrorPage();
                    onFinishLoad();
                    // The toast expects obj to be the error message text.
                    if (getActivity() != null && msg.obj != null)
                    {
                        T.showShort(getActivity(), (String) msg.obj);
                    }
                    break;
                case 4:
                    showErrorPage();
                    onFinishLoad();
                    break;
            }
            return true;
        }
    });
    
    /**
     * Sends a fixed page size of 20; for example, with startIndex 20 and type 1 the body is
     * {"limit":20,"offset":20,"filter":1}.
     */
    protected void requestData()
    {
        runRequest = true;
        HttpPost post = new HttpPost(
                CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.BusinessList));
        JSONObject json = new JSONObject();
        try
        {
            json.put("limit", 20);
            json.put("offset", startIndex);
            json.put("filter", type);
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        
        StringEntity entity = null;
        try
        {
            // The JSON text is sent as a UTF-8 body.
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
     * The runRequest check covers only the automatic first load, so a forced reload can start a
     * second request while one is still running.
     */
    protected void refreshList(boolean isPull)
    {
        if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
                || isNeedRefreshList)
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
     * Same flow as the audit list: a page at startIndex 0 replaces mList, a later page is
     * appended, and the adapter is built on first use with audit mode off.
     */
    private void updataView(ArrayList<Business> list, boolean hasMore)
    {
        mListView.setPullLoadEnable(hasMore);
        if (startIndex == 0)
        {
            mList = list;
            if (auditBusinessAdapter == null)
            {
                if (getActivity() == null)
                {
                    return;
                }
                auditBusinessAdapter = new BusinessListAdapter(getActivity(),
                        mList, mListView, new OnEmptyListListener(),
                        baffleHandler, false);
                // pageType and copy-to-me mode are set only when the adapter is created, since
                // type does not change for this fragment.
                auditBusinessAdapter.pageType = type;
                auditBusinessAdapter.setCC2Me(type == 3 ? true : false);
            }
            else
            {
                auditBusinessAdapter.setList(mList);
            }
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
                        baffleHandler, false);
                auditBusinessAdapter.pageType = type;
                auditBusinessAdapter.setCC2Me(type == 3 ? true : false);
                mListView.setAdapter(auditBusinessAdapter);
            }
            else
            {
                auditBusinessAdapter.notifyDataSetChanged();
            }
        }
        
        auditBusinessAdapter
                .setCallBack(new BusinessListAdapter.CallBack()
                {
                    
                    @Override
                    public void onListenseleFile(Business b)
                    {
                        if (b != null)
                        {
                            // The item is marked read before opening, so the list can show it as
                            // read when it is redrawn.
                            b.setRead(true);
                            Intent intent = new Intent();
                            intent.putExtra("object", b);
                            // Types 0, 1 and 2 open the form as from 5, type 3 as from 3 and type
                            // 4 as from 6. Types 1 and 4 also show the cancel button. Other values
                            // send no "from" extra.
                            switch (type)
                            {
                                case 0:
                                    intent.putExtra("from", 5);
                                    break;
                                case 1:
                                    intent.putExtra("from", 5);
                                    intent.putExtra("showcancelbtn", true);
                                    break;
                                case 2:
                                    intent.putExtra("from", 5);
                                    break;
                                case 3:
                                    intent.putExtra("from", 3);
                                    break;
                                case 4:
                                    intent.putExtra("from", 6);
                                    intent.putExtra("showcancelbtn", true);
                                    break;
                            }
                            intent.putExtra("back", "出差");
                            intent.setClass(getActivity(),
                                    BusinessFormActivity.class);
                            // Type 1 uses request code 10 and all other types use 9797, so the
                            // host activity can tell which page the result came from.
                            if (type == 1)
                            {
                                getActivity().startActivityForResult(intent, 10);
                            }else{
                                getActivity().startActivityForResult(intent,
                                        9797);
                            }
                            
                            getActivity()
                                    .overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.push_left_out);
                        }
                    }
                });
        
        // An empty result shows the error page instead of the list.
        if (mList.size() == 0)
        {
            showErrorPage();
        }
        else
        {
            showListView();
        }
        onFinishLoad();
        
    }
    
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
    
    private class OnEmptyListListener implements OnEmptyList
    {
        
        @Override
        public void onEmptyList()
        {
            showErrorPage();
        }
        
    };
    
    /**
     * Removes the first entry with a matching id and refreshes the adapter at once. Ids that
     * StringUtil.isEmpty reports as empty are ignored.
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
                    auditBusinessAdapter.notifyDataSetChanged();
                    if (mList.size() == 0)
                    {
                        showErrorPage();
                    }
                    break;
                }
                
            }
        }
    }
    
    /**
     * Forces a reload from offset 0 with the refresh view shown, whatever the visibility or load
     * state.
     */
    public void refresh()
    {
        startIndex = 0;
        showRefreshView();
        requestData();
    }
    
}
