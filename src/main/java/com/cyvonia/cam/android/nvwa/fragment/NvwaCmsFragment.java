/*
 * Paged list fragment that loads the articles of one category, named in its arguments, and opens a
 * tapped article in the web activity. requestData starts a list task whose reply arrives on
 * mHandler; success feeds updataView, which replaces the list when startIndex is 0 and appends
 * otherwise, then chooses between the error page and the list. The flags runRequest, hasLoadOnce
 * and isVisible, inherited from the base class, plus isPrepared, let refreshList load once after
 * the view exists and is visible, unless isNeedRefreshList forces a reload. A second handler given
 * to the adapter shows or hides the baffle overlay.
 */
package com.cyvonia.cam.android.nvwa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyvonia.cam.android.nvwa.activity.NvwaWebActivity;
import com.cyvonia.cam.android.nvwa.adapter.CmsListAdapter;
import com.cyvonia.cam.android.nvwa.bean.CmsContent;
import com.cyvonia.cam.android.nvwa.task.NvwaCmsListTask;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;

public class NvwaCmsFragment extends BasePageListFragment<CmsContent>
{
    private String categoryid;
    private String categoryName;
    private CmsListAdapter adapter;
    private boolean isPrepared;
    private View mView;
    /**
     * When true, refreshList reloads even after a first load; reset in onCreate and by each
     * successful reply.
     */
    public boolean isNeedRefreshList = false;
    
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
        Bundle args = getArguments();
        categoryid = args.getString("categoryid");
        categoryName = args.getString("categoryname");
        // The view is kept across onCreateView calls; a reused view is first detached from its old
        // parent, since Android won't add a view that still has a parent.
        if (null != mView)
        {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (null != parent)
            {
                parent.removeView(mView);
            }
        }
        else
        {
            mView = initUI(inflater, container);
        }
        // From here refreshList may request data.
        isPrepared = true;
        return mView;
    }

    @Override
    protected View initUI(LayoutInflater inflater, ViewGroup container)
    {
        View view = super.initUI(inflater, container);
        // Any touch on the list calls closeAllExcept(null) on the adapter; returning false leaves
        // the touch to the list's normal scrolling and clicking.
        mListView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (null != adapter)
                {
                    adapter.closeAllExcept(null);
                }
                return false;
            }
        });
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                    long id)
            {
                if (null != adapter)
                {
                    adapter.closeAllExcept(null);
                }
                // position is offset by the list header
                CmsContent cmsContent = mList.get(position-1);
                // Marks the article read and redraws before leaving, so the list shows it as read
                // on return.
                cmsContent.hasRead = true;
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(getActivity(),
                        NvwaWebActivity.class);
                intent.putExtra("url", cmsContent.url);
                intent.putExtra("showtitle", true);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        return view;
    }

    @Override
    protected void requestData()
    {
        // Set before the task starts so refreshList won't send a second request; the handler
        // clears it on any reply.
        runRequest = true;
        NvwaCmsListTask cmsListTask = new NvwaCmsListTask(getActivity(),
                mHandler, null);
        cmsListTask.query(categoryid, startIndex);
    }

    @Override
    protected void refreshList(boolean showRefreshView)
    {
        // Loads only when prepared, visible, idle and never loaded, or when forced; a forced
        // reload skips the in-flight check. E.g. after one successful load, a call does nothing
        // unless isNeedRefreshList is true.
        if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
                || isNeedRefreshList)
        {
            // Back to the first page, so the reply replaces the list instead of appending.
            startIndex = 0;
            if (showRefreshView)
            {
                showRefreshView();
            }
            
            requestData();
            return;
        }
    }

    private void updataView(ArrayList<CmsContent> list, boolean hasmore)
    {
        // Pull-to-load-more stays on only while the reply reports more items.
        mListView.setPullLoadEnable(hasmore);
        if (startIndex == 0)
        {
            mList = list;

            if (null == adapter)
            {
                // With no activity attached no adapter can be built, so this reply is dropped.
                if (null == getActivity())
                {
                    return;
                }
                adapter = new CmsListAdapter(getActivity(), list, baffleHandler);
            }
            else
            {
                adapter.setList(mList);
            }
            mListView.setAdapter(adapter);
        }
        else
        {
            mList.addAll(list);
            if (null == adapter)
            {
                if (null == getActivity())
                {
                    return;
                }
                adapter = new CmsListAdapter(getActivity(), list, baffleHandler);
                mListView.setAdapter(adapter);
            }
            else
            {
                adapter.notifyDataSetChanged();
            }
        }
        // Checked after both replace and append: an empty result shows the error page instead of
        // the list.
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

    private Handler mHandler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            runRequest = false;
            // what 0 is success, with the page in obj and hasmore in the data bundle; any other
            // code is a failure whose obj, if present, is a message string.
            if (msg.what == 0)
            {
                hasLoadOnce = true;
                isNeedRefreshList = false;
                Bundle b = msg.getData();
                @SuppressWarnings("unchecked")
                ArrayList<CmsContent> list = (ArrayList<CmsContent>) msg.obj;
                boolean hasmore = b.getBoolean("hasmore", false);
                updataView(list, hasmore);
            }
            else
            {
                // On failure items already loaded stay visible; only an empty list falls back to
                // the error page.
                if (mList.size() == 0)
                {
                    showErrorPage();
                }
                else
                {
                    showListView();
                }
                if (null != getActivity() && null != msg.obj)
                {
                    T.showShort(getActivity(), (String) msg.obj);
                }
                onFinishLoad();
            }
            return true;
        }

    });

    /**
     * Passed to the adapter: what 0 shows the baffle, 1 hides it, other codes are ignored.
     */
    private Handler baffleHandler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                showHideBaffle(true);
            }
            else if (msg.what == 1)
            {
                showHideBaffle(false);
            }
            return true;
        }

    });
    
    /**
     * Reloads from the first page unconditionally, bypassing the checks in refreshList.
     */
    public void refresh()
    {
        startIndex = 0;
        showRefreshView();
        requestData();
    }
}
