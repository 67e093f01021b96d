/*
 * Shows the attendance ranking list for one period, with pull-to-refresh and load-more.
 * Construction inflates the layout, sets up the avatar image worker and starts the first ranking
 * query. Each query's result arrives on a fresh RankingHandler, which stops the list indicators,
 * hides the waiting overlay, and then replaces or appends the rows before creating or updating the
 * adapter. Likes tapped in the adapter run a like query whose LikeHandler marks that staff in the
 * adapter or shows the error text. The list listener and RankingHandler share offset, isLoadMore
 * and the two row lists.
 */
package com.cyvonia.cam.android.attendrank.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.attendrank.adapter.AttendRankingAdapter;
import com.cyvonia.cam.android.attendrank.bean.AttendRankingBean;
import com.cyvonia.cam.android.attendrank.bean.UnreadMsgBean;
import com.cyvonia.cam.android.attendrank.task.QueryAttendRankingTask;
import com.cyvonia.cam.android.attendrank.task.QueryLikeTask;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.evaluatestaff.view.NoDataView;
import com.cyvonia.cam.android.attendsts.view.WaitingForView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendRankBodyView extends RelativeLayout {
    public static final String TAG = "AttendRankBodyView";
    private XListView xListView;
    private ImageWorker mImageWorker4Face;
    private RelativeLayout nodataLay;
    private RelativeLayout waitLay;
    private RelativeLayout unreadBgLay;
    private CircleTextImageView unreadFace;
    private TextView unreadTv;
    private ImageView unreadImg;
    private LinearLayout unreadLay;

    private CAMApp app;
    private LayoutProportion lp;
    private HashMap<String, Staff> staffMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
    /**
     * Rows the adapter currently shows; replaced on refresh, extended on load-more, reset to empty
     * on failure.
     */
    private ArrayList<AttendRankingBean> checkLists = new ArrayList<>();
    /**
     * Rows from the most recent successful response only.
     */
    private ArrayList<AttendRankingBean> requestCheckLists = new ArrayList<>();
    private AttendRankingBean selfRanking;
    private AttendRankingAdapter adapter;
    private UnreadMsgBean unreadMsgBean;
    private ArrayList<Staff> cover;

    /**
     * True until the first successful response, so only queries made before then show the full
     * waiting overlay; later pulls rely on the list's own indicator.
     */
    private boolean isFirst = true;
    private boolean hasMore;


    private int limit = 20;
    private int offset = 0;
    /**
     * Set by the list listener and read by RankingHandler to choose between appending and
     * replacing; offset grows only on load-more successes and returns to 0 on refresh or failure.
     */
    private boolean isLoadMore = false;
    /**
     * Passed unchanged to the ranking task and the adapter; the one-argument constructor leaves it
     * at 0.
     */
    private int period;
    private View unreadUnderline;

    public AttendRankBodyView(Context context, int period) {
        super(context);
        this.period = period;
        initView();
        initData();
    }

    public AttendRankBodyView(Context context) {
        super(context);
        initView();
        initData();
    }

    public void clearUnreadMsg() {
        if (adapter != null) {
            adapter.clearUnreadMsg();
        }
    }

    /**
     * Each call builds a new RankingHandler, so each response is handled once, whichever list
     * action started it.
     */
    private void queryAttendRanking() {
        new QueryAttendRankingTask(getContext(), new RankingHandler(), null).exe(period);
        if (isFirst) {
            waitLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * initView has already run and set waitLay, so the overlay is shown before the first query.
     * The app's shared avatar worker is reused after restore(); a new one is made only when the
     * app has none.
     */
    private void initData() {
        if (waitLay != null) {
            waitLay.setVisibility(View.VISIBLE);
        }
        mImageWorker4Face = CAMApp.getInstance().getAvatarImageWorkerObj();
        if (mImageWorker4Face == null) {
            mImageWorker4Face = ImageWorker.getInstance(getContext());
        } else {
            mImageWorker4Face.restore();
        }
        mImageWorker4Face.setIsThumb(true);
        mImageWorker4Face.setImageFadeIn(false);
        mImageWorker4Face.setLoadingImage(R.drawable.face18);
        queryAttendRanking();
    }

    /**
     * Appends the latest page to the shown rows. When nothing is shown yet, the response list
     * itself becomes the shown list rather than being copied into it.
     */
    private void getAllCheckList() {
        int size = requestCheckLists.size();
        if (checkLists == null || checkLists.size() == 0) {
            checkLists = requestCheckLists;
        } else {
            for (int j = 0; j < size; j++) {
                checkLists.add(requestCheckLists.get(j));
            }
        }
    }

    /**
     * Called on the first success and again after any failure, each time replacing the adapter
     * with one built from the current fields. The callback sends the adapter's like taps to
     * queryLike.
     */
    private void initAdapter() {
        adapter = new AttendRankingAdapter(getContext(), checkLists, selfRanking,cover, period, unreadMsgBean);
        xListView.setAdapter(adapter);
        adapter.setRankCallback(new AttendRankingAdapter.RankCallback() {
            @Override
            public void onListenLike(String staffId) {
                queryLike(staffId);
            }
        });

    }

    /**
     * Each like gets its own LikeHandler holding staffId, so the reply marks the staff that was
     * tapped.
     */
    private void queryLike(String staffId) {
        new QueryLikeTask(getContext(), new LikeHandler(staffId), null).exe(staffId);
    }


    /**
     * Pull-to-refresh is on and load-more starts off; only refresh resets offset, and both actions
     * re-run the same query.
     */
    private void initView() {
        RelativeLayout lay = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_attend_ranking_list, null);
        addView(lay);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        //信息列表
        xListView = (XListView) findViewById(R.id.xlistview);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
        xListView.setDividerHeight(1);
        xListView.setFadingEdgeLength(0);
        xListView.setCacheColorHint(0);
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                isLoadMore = false;
                queryAttendRanking();
            }

            @Override
            public void onLoadMore() {
                isLoadMore = true;
                queryAttendRanking();
            }
        });
        waitLay = (RelativeLayout) lay.findViewById(R.id.wait_layout);
        WaitingForView wait = new WaitingForView(getContext(), null);
        waitLay.addView(wait);

        nodataLay = (RelativeLayout) findViewById(R.id.checkrecord_nodata_lay);
        NoDataView nodata = new NoDataView(getContext(), 1);
        nodataLay.addView(nodata);

    }


    /**
     * what 0 is success with the result in the message Bundle; what 2 is failure; any other code
     * only stops the indicators and hides the overlay.
     */
    private class RankingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            xListView.stopLoadMore();
            xListView.stopRefresh();
            if (waitLay != null) {
                waitLay.setVisibility(View.GONE);
            }

            switch (msg.what) {
                case 0:
                    Bundle b = msg.getData();
                    unreadMsgBean = (UnreadMsgBean) b.getSerializable("bundle_unread_message");
                    cover = (ArrayList<Staff>) b.getSerializable("bundle_cover");
                    selfRanking = (AttendRankingBean) b.getSerializable("bundle_self_ranking");
                    requestCheckLists = (ArrayList<AttendRankingBean>) b.getSerializable("bundle_ranking");
                    // Example: 20 rows shown and load-more returns 15, so offset becomes 20 + 15 =
                    // 35 and the shown list grows to 35 rows.
                    if (isLoadMore) {
                        offset = offset + requestCheckLists.size();
                        getAllCheckList();
                    } else {
                        checkLists = requestCheckLists;
                    }
                    if (adapter == null) {
                        initAdapter();
                    } else {
                        adapter.setNewCheckList(checkLists, selfRanking, cover);
                    }

                    // A null or empty row list shows the no-data view over the list.
                    if (checkLists != null && checkLists.size() != 0) {
                        nodataLay.setVisibility(View.GONE);
                    } else {
                        nodataLay.setVisibility(View.VISIBLE);
                    }
                    // Set only on success, so after a failure the next query shows the waiting
                    // overlay again.
                    isFirst = false;
                    break;
                // Failure clears the rows, resets offset, rebinds an empty adapter and turns
                // load-more off; isFirst keeps its value.
                case 2:
                    checkLists = new ArrayList<>();
                    offset = 0;
                    initAdapter();
                    xListView.setPullLoadEnable(false);
                    nodataLay.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the reply to one like request: what 0 marks staffId liked, and what 2 shows msg.obj
     * as a long toast.
     */
    private class LikeHandler extends Handler {
        String staffId;

        public LikeHandler(String staffId) {
            this.staffId = staffId;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (adapter != null) {
                        adapter.setLiked(staffId);
                    }
                    break;
                case 2:
                    T.showLong(getContext(), "" + (String) msg.obj);
                    break;
                default:
                    break;
            }
        }

    }

}
