/*
 * Shows a paged list of notices for the category code given in the fragment arguments.
 * onCreateView builds or reuses the view and marks the fragment prepared. refreshList then starts
 * a NoticeListTask query only when the fragment is prepared, visible, idle and not yet loaded,
 * unless isNeedRefreshList forces it. The task reports back through mHandler, which hands results
 * to updataView, where startIndex decides between replacing and appending the list. startIndex,
 * runRequest, hasLoadOnce and mList come from the base class and carry state between these steps.
 */
package com.cyvonia.cam.android.eipnotice.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.eipnotice.activity.EipNoticeListActivity;
import com.cyvonia.cam.android.eipnotice.adapter.EipNoticeAdapter;
import com.cyvonia.cam.android.eipnotice.bean.NoticeBean;
import com.cyvonia.cam.android.eipnotice.task.NoticeListTask;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeFragment extends BasePageListFragment<NoticeBean>
{
    private EipNoticeAdapter adapter = null;
    
    /**
     * When true, refreshList reloads even if the list has already loaded or the fragment is not
     * visible; it is cleared after a successful load.
     */
    public boolean isNeedRefreshList = false;
    
    /**
     * Number of notices asked for per request; startIndex supplies the offset.
     */
    private int limit = 20;
    
    private String code;
    
    /**
     * Set only at the end of onCreateView, so refreshList cannot request data before mView and
     * mListView exist.
     */
    private boolean isPrepared;
    
    /**
     * Search text sent with every query, including later pages.
     */
    public String searchStr = "";
    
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
        code = this.getArguments().getString("code");
        // A view kept from an earlier call is detached from its old parent so it can be returned
        // and attached again.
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
            mListView.setOnTouchListener(new View.OnTouchListener()
            {
                
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            // 按下
                            break;
                        // Scrolling the list hides the host activity's keyboard; returning false
                        // leaves the touch to the list so it still scrolls.
                        case MotionEvent.ACTION_MOVE:
                            if (getActivity() != null
                                    && getActivity() instanceof EipNoticeListActivity)
                            {
                                ((EipNoticeListActivity)getActivity())
                                        .hideKeyBoard();
                            }
                            // 滑动
                            break;
                        
                        default:
                            break;
                    }
                    return false;
                    
                }
            });
            layout_error.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // Retry from the error page only when no request is in flight; clearing
                    // hasLoadOnce lets refreshList pass its guard.
                    if (!runRequest)
                    {
                        showRefreshView();
                        hasLoadOnce = false;
                        refreshList(true);
                    }
                    if (getActivity() != null
                            && getActivity() instanceof EipNoticeListActivity)
                    {
                        ((EipNoticeListActivity)getActivity())
                                .hideKeyBoard();
                    }
                }
            });
        }
        isPrepared = true;
        return mView;
    }
    
    private View mView;
    
    @Override
    protected void requestData()
    {
        // Set here and cleared in mHandler on every reply, so refreshList and the retry click do
        // not start a second request meanwhile.
        runRequest = true;
        NoticeListTask noticeTask = new NoticeListTask(getActivity(), mHandler,
                null);
        noticeTask.query(code, limit, startIndex, searchStr);
    }
    
    @Override
    protected void refreshList(boolean first)
    {
        // Example: after the first load hasLoadOnce is true, so a later call does nothing unless
        // isNeedRefreshList is true.
        if ((isPrepared
                && isVisible
                && !runRequest && !hasLoadOnce) || isNeedRefreshList)
        {
            // An offset of 0 makes updataView replace the list rather than append to it.
            startIndex = 0;
            if (first)
            {
                showRefreshView();
            }
            requestData();
        }
    }
    
    private Handler mHandler = new Handler(new Handler.Callback()
    {
        
        @Override
        public boolean handleMessage(Message msg)
        {
            // Cleared for every message, including unhandled what codes, so a failed request does
            // not block later ones.
            runRequest = false;
            switch (msg.what)
            {
                // Success: msg.obj is a map holding the "notices" list and the "hasmore" flag.
                case 0:
                    hasLoadOnce = true;
                    isNeedRefreshList = false;
                    HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
                    ArrayList<NoticeBean> list = (ArrayList<NoticeBean>)map.get("notices");
                    boolean hasmore = (boolean)map.get("hasmore");
                    updataView(list, hasmore);
                    break;
                // Failure with an optional String message that is shown to the user; what 4 shows
                // only the error page.
                case 1:
                    showErrorPage();
                    onFinishLoad();
                    if (getActivity() != null && msg.obj != null
                            && msg.obj instanceof String)
                        T.showShort(getActivity(), ((String)msg.obj));
                    break;
                case 4:
                    showErrorPage();
                    onFinishLoad();
                    break;
            }
            return true;
        }
    });
    
    private void updataView(ArrayList<NoticeBean> mList, boolean hasmore)
    {
        // Pull-to-load-more stays enabled only while the reply says more data exists.
        mListView.setPullLoadEnable(hasmore);
        // A first page replaces mList and rebinds the adapter; later pages are appended to the
        // existing list.
        if (startIndex == 0)
        {
            this.mList = mList;
            if (adapter == null)
            {
                // With no attached activity no adapter can be built, so the update is dropped and
                // onFinishLoad is not called.
                if (getActivity() == null)
                {
                    return;
                }
                adapter = new EipNoticeAdapter(getActivity(), mList);
            }
            else
            {
                adapter.setList(this.mList);
            }
            mListView.setAdapter(adapter);
        }
        else
        {
            this.mList.addAll(mList);
            if (adapter == null)
            {
                if (getActivity() == null)
                {
                    return;
                }
                adapter = new EipNoticeAdapter(getActivity(), mList);
                mListView.setAdapter(adapter);
            }
            else
            {
                adapter.notifyDataSetChanged();
            }
        }
        
        // The next offset equals the number of items held; for example, pages of 20 and 7 give a
        // startIndex of 27.
        startIndex = this.mList.size();
        // An empty result shows the error page instead of an empty list.
        if (this.mList.size() == 0)
            showErrorPage();
        else
            showListView();
        
        onFinishLoad();
    }
    
    /**
     * Reloads from offset 0 without checking visibility, runRequest or hasLoadOnce.
     */
    public void refresh()
    {
        showRefreshView();
        startIndex = 0;
        requestData();
    }
    
    //全部设置为已读
    public void setAllRead() {
        // Marks every loaded notice as read locally and redraws the list; nothing is sent to the
        // server here.
        if(mList != null){
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setRead(true);
            }
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        
    }
}
