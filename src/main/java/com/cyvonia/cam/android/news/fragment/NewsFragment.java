/*
 * Shows one category of news as a paged list and opens a detail screen when a row is tapped.
 * requestData starts GetNewsListTask with the category and current startIndex, and the task posts
 * to mHandler, which either calls updataView or shows an error. updataView replaces the list when
 * startIndex is 0 and appends otherwise, creating NewsAdapter on first use with baffleHandler.
 * After the detail screen returns, the comment count it reports is written into the matching row.
 * The runRequest, hasLoadOnce and isNeedRefreshList flags decide whether refreshList may start a
 * new request.
 */
package com.cyvonia.cam.android.news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyvonia.cam.android.news.activity.NewsDetailActivity;
import com.cyvonia.cam.android.news.adapter.NewsAdapter;
import com.cyvonia.cam.android.news.bean.NewsBean;
import com.cyvonia.cam.android.news.task.GetNewsListTask;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;

public class NewsFragment extends BasePageListFragment<NewsBean> {
    private NewsAdapter adapter;
    private String categoryid;
    /**
     * Becomes true once onCreateView has run; refreshList will not auto-load before that.
     */
    private boolean isPrepared;
    /**
     * When true, refreshList reloads even if a page was already loaded or a request is running; a
     * successful load clears it.
     */
    public boolean isNeedRefreshList = false;
    /**
     * Kept across onCreateView calls so the same list and its state are reused rather than
     * inflated again.
     */
    private View mView;

    /**
     * Handles GetNewsListTask results: what 0 carries the page in obj and a hasmore flag in the
     * data bundle; any other what is a failure whose obj, if present, is text shown as a toast.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Cleared for both outcomes so refreshList can start a later request.
            runRequest = false;
            if (msg.what != 0) {
                // A failure shows the error page only when nothing is loaded yet; rows already
                // shown stay visible.
                if (mList.size() == 0) {
                    showErrorPage();
                } else {
                    showListView();
                }
                if (getActivity() != null) {
                    if (msg.obj != null) {
                        T.showShort(getActivity(), (String) msg.obj);
                    }
                }
                onFinishLoad();
            } else {
                // Marks the first successful load, so refreshList no longer auto-loads just
                // because the fragment is visible.
                hasLoadOnce = true;
                isNeedRefreshList = false;
                Bundle bundle = msg.getData();
                ArrayList<NewsBean> list = (ArrayList<NewsBean>) msg.obj;
                boolean hasmore = bundle.getBoolean("hasmore", false);
                updataView(list, hasmore);
            }
            return true;
        }
    });

    // 显示挡板
    private Handler baffleHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // NewsAdapter sends what 0 to show the baffle and what 1 to hide it; any other value
            // is consumed with no effect.
            if (msg.what == 0) {
                showHideBaffle(true);
            }else if(msg.what == 1){
                showHideBaffle(false);
            }
            return true;
        }
    });

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedRefreshList = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read on every onCreateView; a missing or empty id makes GetNewsListTask leave categoryid
        // out of the request.
        categoryid = getArguments().getString("categoryid");
        // A cached view is detached from its old parent first, because Android rejects adding a
        // View that still has a parent.
        if (mView != null) {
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
    protected View initUI(LayoutInflater inflater, ViewGroup container) {
        View view = super.initUI(inflater, container);
        // Any touch on the list closes open adapter items; returning false lets the list still
        // handle scrolling and clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (adapter != null) {
                    adapter.closeAllExcept(null);
                }

                return false;
            }
        });
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (adapter != null) {
                    adapter.closeAllExcept(null);
                }
                // The click position is shifted by one, so list position 1 maps to mList index 0.
                NewsBean news = mList.get(arg2 - 1);
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                intent.putExtra("data", news);
                intent.putExtra("back", "新闻");
                // Request code 1001 is the one onActivityResult checks to read back newsid and
                // commentcount.
                startActivityForResult(intent, 1001);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        return view;
    }

    @Override
    protected void requestData() {
        // Set before the task starts so refreshList will not launch a second request while this
        // one runs.
        runRequest = true;
        new GetNewsListTask(getActivity(), mHandler, null).exe(categoryid, false, startIndex);
    }

    @Override
    protected void refreshList(boolean showPD) {
        // && binds tighter than ||, so isNeedRefreshList alone forces a reload; otherwise all four
        // conditions must hold, e.g. prepared, visible, idle and not yet loaded.
        if (isPrepared && isVisible && !runRequest && !hasLoadOnce || isNeedRefreshList) {
            startIndex = 0;
            if (showPD) {
                showRefreshView();
            }
            requestData();
        }
    }

    /**
     * With startIndex 0 the received list replaces mList and is handed to the adapter; otherwise
     * its items are appended and the adapter is notified. Sets whether pull-to-load-more is
     * enabled from hasmore.
     */
    private void updataView(ArrayList<NewsBean> list, boolean hasmore) {
        mListView.setPullLoadEnable(hasmore);
        if (startIndex == 0) {
            mList = list;
            if (adapter == null) {
                // If the fragment has no activity yet, it returns before creating the adapter,
                // choosing a page or calling onFinishLoad.
                if (getActivity() == null) {
                    return;
                }
                adapter = new NewsAdapter(getActivity(), list, baffleHandler,false);
            } else {
                adapter.setList(mList);
            }
            mListView.setAdapter(adapter);
        } else {
            mList.addAll(list);
            if (adapter == null) {
                if (getActivity() == null) {
                    return;
                }
                adapter = new NewsAdapter(getActivity(), list, baffleHandler,false);
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();

            }
        }
        if (mList.size() == 0) {
            showErrorPage();
        } else {
            showListView();
        }
        onFinishLoad();
    }

    /**
     * Unlike refreshList, always reloads from the first page, with no checks of visibility or
     * running requests.
     */
    public void refresh() {
        startIndex = 0;
        showRefreshView();
        requestData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // The detail screen reports which news item it showed and its current comment
                    // count; the count defaults to 0.
                    String newsid = data.getStringExtra("newsid");
                    int count = data.getIntExtra("commentcount", 0);
                    upDataCommentCount(newsid, count);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Updates only the first row whose newsid matches, then redraws; it does nothing for an empty
     * id, no list or no adapter.
     */
    public void upDataCommentCount(String newsId, int commentCount) {
        if (TextUtils.isEmpty(newsId) || mList == null || adapter == null) {
            return;
        }
        for (int i = 0; i < mList.size(); i++) {
            String id = mList.get(i).newsid;
            if (newsId.equals(id)) {
                mList.get(i).commentcount = commentCount;
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

}
