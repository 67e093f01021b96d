/*
 * Shows a paged, pull-to-refresh list of allograph records fetched from the server. onCreate
 * builds the views and requests the first page. getAllographList posts limit and offset as JSON
 * through GetAllographListTask, which replies to getAllographHandler. The handler reads the
 * isFirst, isReset and isLoadMore flags set by the list listener to decide whether the new page
 * replaces the list or is appended by joinAllographList. offset advances by the size of the last
 * page received, and any reply code other than 0 empties the list and shows the no-data view.
 */
package com.cyvonia.cam.android.allograph.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.allograph.adapter.AllographAdapter;
import com.cyvonia.cam.android.allograph.model.Allograph;
import com.cyvonia.cam.android.allograph.task.GetAllographListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AllographListActivity extends BaseWatcherActivity {

    // 控件
    private RelativeLayout baffle_layout, body_layout, goback_layout,
            nodata_layout, title_layout;
    private XListView allograph_lv;
    private AllographAdapter adapter;

    private ImageView goback_icon, nodataimg;

    private CAMApp app;
    private LayoutProportion lp;

    /**
     * The list the adapter currently shows. After a first load or a refresh it is the same object
     * as returnList, and load-more appends to it in place.
     */
    private ArrayList<Allograph> allographList = new ArrayList<Allograph>();
    /**
     * The last page delivered by the task; onLoadMore adds its size to offset.
     */
    private ArrayList<Allograph> returnList = new ArrayList<Allograph>();

    // 网络
    private int limit = 20, offset = 0;
    /**
     * isFirst is cleared only by a successful reply, so after a failed first request the next
     * success still takes the first-load branch. isReset and isLoadMore are set by the list
     * listener before each request and read when the reply arrives.
     */
    private boolean hasMore = false, isReset = false, isLoadMore = false,
            isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allographlist);

        app = CAMApp.getInstance();
        lp = app.getProportion();
        initView();
        // Neither isReset nor isLoadMore is set for this first request, so its reply goes through
        // the isFirst branch of the handler.
        getAllographList(offset);

    }

    /*
     * 功能：查出布局里面的所有控件
     */
    private void initView() {
        baffle_layout = (RelativeLayout) findViewById(R.id.allographlist_baffle_layer);
        title_layout = (RelativeLayout) findViewById(R.id.allographlist_top);
        goback_layout = (RelativeLayout) findViewById(R.id.allographlist_goback);
        body_layout = (RelativeLayout) findViewById(R.id.allographlist_body);
        nodata_layout = (RelativeLayout) findViewById(R.id.allographlist_none_layout);

        allograph_lv = (XListView) findViewById(R.id.allographlist_list);
        Helper.setProgressFor6((ProgressBar) findViewById(R.id.allographlist_baffle_progress));

        goback_icon = (ImageView) findViewById(R.id.allographlist_goback_icon);
        nodataimg = (ImageView) findViewById(R.id.allographlist_none_img);

        // 事件
        goback_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllographListActivity.this.onBackPressed();
                AllographListActivity.this.finish();
            }
        });

        allograph_lv.setDivider(getResources().getDrawable(
                R.drawable.shepi_divider));
        allograph_lv.setDividerHeight(1);
        allograph_lv.setFadingEdgeLength(0);
        allograph_lv.setCacheColorHint(0);
        // Both pulls start enabled; the handler later turns load-more off when the server reports
        // no further pages.
        allograph_lv.setPullLoadEnable(true);
        allograph_lv.setPullRefreshEnable(true);

        allograph_lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging from zero and marks the reply to replace the whole list
                // rather than append to it.
                offset = 0;
                isReset = true;
                isLoadMore = false;
                getAllographList(offset);
            }

            @Override
            public void onLoadMore() {
                isLoadMore = true;
                isReset = false;
                // Example: with limit 20, a first page of 20 rows makes the next request ask for
                // offset 20; if that page returns 7 rows, the one after asks for offset 27.
                offset = offset + returnList.size();
                getAllographList(offset);
            }
        });

        initProporttion();
    }

    /*
     * 功能：初始化控件上的图片比例
     */
    private void initProporttion() {
        title_layout.getLayoutParams().height = lp.titleH;
        // Example: on a 1080-pixel-wide screen the width becomes (int) 376.74 = 376 and the height
        // (int)(0.8333333333 × 376) = 313.
        nodataimg.getLayoutParams().width = (int) (0.34883672f * lp.screenW);
        nodataimg.getLayoutParams().height = (int) (0.8333333333f * nodataimg
                .getLayoutParams().width);
        goback_icon.getLayoutParams().height = lp.title_backH;
        goback_icon.getLayoutParams().width = lp.title_backW;
    }

    /*
     * 功能：分页请求列表数据
     */
    private void getAllographList(int offset) {

        JSONObject requestObj = new JSONObject();
        try {
            // limit is always 20. The offset parameter shadows the field, so the request carries
            // whatever value the caller passes.
            requestObj.put("limit", limit);
            requestObj.put("offset", offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity postingString = null;
        try {
            postingString = new StringEntity(requestObj.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The overlay shown here is hidden by the handler on every reply, whatever its code.
        Helper.waitingOn(baffle_layout);
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.AllographList));
        request.setEntity(postingString);
        // The task performs the post and later sends getAllographHandler a Message; a what of 0
        // carries the page under "allographlist" and a "hasmore" flag in its data bundle.
        GetAllographListTask task = new GetAllographListTask(this,
                getAllographHandler);
        HttpJson httpJson = new HttpJson(request);
        task.execute(httpJson);
    }

    /*
     * 功能：处理返回之后的数据
     */
    private Handler getAllographHandler = new Handler() {
        // Built with the no-argument Handler constructor as a field, so it is bound to the looper
        // of the thread that constructs the activity, and replies are handled there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Helper.waitingOff(baffle_layout);
            allograph_lv.stopLoadMore();
            allograph_lv.stopRefresh();
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    allograph_lv.stopLoadMore();
                    allograph_lv.stopRefresh();
                    returnList = (ArrayList<Allograph>) bundle
                            .get("allographlist");
                    hasMore = bundle.getBoolean("hasmore");
                    // When a page reports hasmore as false, pull-to-load is turned off.
                    allograph_lv.setPullLoadEnable(hasMore);

                    // Branch order matters: isFirst wins even when isReset is also set. The
                    // adapter is given the list object itself, so later in-place appends reach it
                    // through setNewList.
                    if (isFirst) {
                        allographList = new ArrayList<Allograph>();
                        allographList = returnList;
                        adapter = new AllographAdapter(allographList,
                                AllographListActivity.this);
                        allograph_lv.setAdapter(adapter);
                        isFirst = false;
                    } else if (isReset) {
                        allographList = new ArrayList<Allograph>();
                        allographList = returnList;
                        adapter = new AllographAdapter(allographList,
                                AllographListActivity.this);
                        allograph_lv.setAdapter(adapter);
                    } else if (isLoadMore) {
                        // isLoadMore is cleared here, but isReset stays false until the next
                        // refresh sets it.
                        allographList = joinAllographList(returnList);
                        adapter.setNewList(allographList);
                        isLoadMore = false;
                    }

                    // A successful but empty reply, such as a first page with no rows, shows the
                    // no-data view.
                    if (allographList.size() == 0) {
                        nodata_layout.setVisibility(View.VISIBLE);
                    } else {
                        nodata_layout.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    // On a failure code the last known hasMore is kept and the list is replaced
                    // with a new empty one, so the no-data view always becomes visible.
                    allograph_lv.setPullLoadEnable(hasMore);
                    allographList = new ArrayList<Allograph>();
                    adapter = new AllographAdapter(allographList,
                            AllographListActivity.this);
                    allograph_lv.setAdapter(adapter);
                    if (allographList.size() == 0) {
                        nodata_layout.setVisibility(View.VISIBLE);
                    } else {
                        nodata_layout.setVisibility(View.GONE);
                    }
                    break;
                // Handled exactly like code 1.
                case 2:
                    allograph_lv.setPullLoadEnable(hasMore);
                    allographList = new ArrayList<Allograph>();
                    adapter = new AllographAdapter(allographList,
                            AllographListActivity.this);
                    allograph_lv.setAdapter(adapter);
                    if (allographList.size() == 0) {
                        nodata_layout.setVisibility(View.VISIBLE);
                    } else {
                        nodata_layout.setVisibility(View.GONE);
                    }
                    break;
                // Any other code is also handled like code 1.
                default:
                    allograph_lv.setPullLoadEnable(hasMore);
                    allographList = new ArrayList<Allograph>();
                    adapter = new AllographAdapter(allographList,
                            AllographListActivity.this);
                    allograph_lv.setAdapter(adapter);
                    if (allographList.size() == 0) {
                        nodata_layout.setVisibility(View.VISIBLE);
                    } else {
                        nodata_layout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    // 获得ArrayList组合
    public ArrayList<Allograph> joinAllographList(
            ArrayList<Allograph> allographList) {
        // The parameter shadows the field, and this.allographList is the list on screen. When that
        // list is null or empty, the incoming list becomes the shown list. Otherwise each incoming
        // element is added in order, so a page [a, b] after [x, y] gives [x, y, a, b], and the
        // same mutated object is returned.
        if (this.allographList == null || this.allographList.size() == 0) {
            this.allographList = allographList;
        } else {
            int length = allographList.size();
            for (int i = 0; i < length; i++) {
                this.allographList.add(allographList.get(i));
            }
        }
        return this.allographList;
    }
}
