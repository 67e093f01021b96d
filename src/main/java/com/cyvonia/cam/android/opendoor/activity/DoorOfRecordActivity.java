/*
 * Shows the paged list of door-open records for the current tenant and device in a pull-to-refresh
 * list. Each page is requested by posting a JSON body to the door-record URL through one of two
 * background tasks, and both tasks report back to the same Handler. On success the handler appends
 * the page to one shared list, sets the adapter, and turns pull-to-load on or off from the
 * "hasmore" flag. The paging offset is kept both in a field and in the application-wide value, and
 * the handler copies the application value back into the field after each reply.
 */
package com.cyvonia.cam.android.opendoor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.opendoor.adapter.DoorOfRecordAdapter;
import com.cyvonia.cam.android.opendoor.bean.DoorOfRecord;
import com.cyvonia.cam.android.opendoor.bean.TheRecordList;
import com.cyvonia.cam.android.opendoor.task.DoorOfRecordTask;
import com.cyvonia.cam.android.opendoor.task.RefreshTheRecord;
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
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * 开门记录
 */
public class DoorOfRecordActivity extends BaseWatcherActivity {

    private RelativeLayout toOpenDoorRL; // 返回开门按钮
    private TextView backOpenTheDoor;
	private ImageView backopenimg;
    private CAMApp openDoorApp;
    /**
     * Sent as "offset" in every request, set to 0 by pull-to-refresh, and overwritten from
     * CAMApp's offset whenever a page arrives.
     */
    public int offset = 0;// 分页偏移量
    public TextView nodatatv;// 没有页面时候的显示
    private RelativeLayout bafflaLayout,nodataTop_layout;// 等待页面布局
    private RelativeLayout nodataLayout,recordTittleLayout;// 没有页面时候的显示布局
    private XListView doorOfRecordDataXListView;
    private TheRecordList recordList;
    private DoorOfRecordAdapter RecordAdapter;
    private List<DoorOfRecord> doorRecordData;
    /**
     * Copied from each successful reply; while true, pull-to-load stays on so onLoadMore can fetch
     * the next page.
     */
    private boolean hasmore;// 是否有更多
    /**
     * Always 1 here; sent as "verifytype" alongside the device code as "verifycontent".
     */
    private int verifytype;
    private String deviceCode;
    private String tenantid;
    /**
     * Page size sent as "limit" in both kinds of request.
     */
    private final int rowCount = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    // Runs before super.onCreate so the status-bar setup is in place before the layout is set.
	    CheckHitUtil.initSystemBar(this); //沉浸式通知栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorofrecord);
        openDoorApp = (CAMApp) getApplication();
        tenantid = openDoorApp.getTenant();
        deviceCode = openDoorApp.getDeviceCode();
        verifytype = 1;
        // Resets the application-wide offset, which the handler later reads back into the field,
        // so a new screen starts from the first page.
        CAMApp.getInstance().setOffset(0);
        // Must run before refreshData, which turns on the waiting overlay held in bafflaLayout.
        initView();
        // Created before the first request because the handler appends each page to this list.
        doorRecordData = new ArrayList<DoorOfRecord>();
        refreshData();

        toOpenDoorRL.setOnClickListener(new backOpen());
    }

    public void initView() {
        LayoutProportion proportion = openDoorApp.getInstance()
                .getProportion();
        View view = LayoutInflater.from(this).inflate(
                R.layout.baffle_plate, null);
        ProgressBar dialog = (ProgressBar) view
                .findViewById(R.id.progressBar1);  //等待界面
        // The progress bar lives in a separately inflated view that is added to bafflaLayout
        // below; waitingOn and waitingOff then show and hide that container.
        Helper.setProgressFor6(dialog);
        toOpenDoorRL = (RelativeLayout) findViewById(R.id.opendoor_goback_open_list);
        backOpenTheDoor = (TextView) findViewById(R.id.meet_list_back);
        nodatatv = (TextView) findViewById(R.id.doorofrecord_none_text);
        ImageView noDataImg = (ImageView) findViewById(R.id.doorofrecord_none_img);
        backopenimg = (ImageView) findViewById(R.id.record_list_back);
        nodataLayout = (RelativeLayout) findViewById(R.id.doorofrecord_none_layout);
        bafflaLayout = (RelativeLayout) findViewById(R.id.doorrecord_list_baffle);

        nodataTop_layout = (RelativeLayout) findViewById(R.id.doorofrecord_top);
        recordTittleLayout = (RelativeLayout) findViewById(R.id.doorrecord_title);

        bafflaLayout.addView(view);
        Helper.waitingOff(bafflaLayout);
        Helper.setHeightAndWidth(backopenimg, proportion.title_backH, proportion.title_backW);
        // The empty-state image is sized from the screen: with screenW 1080 its width is (int)
        // 376.7 = 376 and its height is 376*10/12, so 313.
        noDataImg.getLayoutParams().width = (int) (proportion.screenW*0.34883672f);
        noDataImg.getLayoutParams().height = (int) (noDataImg.getLayoutParams().width*10f/12f);

        recordTittleLayout.getLayoutParams().height = proportion.titleH;
        // The top area of the empty state takes about a fifth of the screen height, e.g. (int)
        // (1920*0.196) = 376.
        nodataTop_layout.getLayoutParams().height = (int) (proportion.screenH*0.1960784f);


        doorOfRecordDataXListView = (XListView) findViewById(R.id.doorofrecord_list_list);
        doorOfRecordDataXListView.setDivider(getResources().getDrawable(
                R.drawable.divider_bg));
        doorOfRecordDataXListView.setDividerHeight(1);
        doorOfRecordDataXListView.setFadingEdgeLength(0);
        doorOfRecordDataXListView.setCacheColorHint(0);
        // Pull-to-load stays off until a reply reports more pages.
        doorOfRecordDataXListView.setPullLoadEnable(false);
        doorOfRecordDataXListView
                .setXListViewListener(new XListView.IXListViewListener() {

                    @Override
                    public void onRefresh() {
                        // Restarts paging and swaps in a new list, so the handler appends the
                        // first page to an empty list instead of to the rows already shown.
                        offset = 0;
                        doorRecordData = new ArrayList<DoorOfRecord>();
                        if ((nodataLayout.getVisibility() == View.VISIBLE)) {
                            nodataLayout.setVisibility(View.GONE);
                        }
                        refreshData();
                    }

                    @Override
                    public void onLoadMore() {
                        loadDoorRecord();
                    }
                });

    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        JSONObject sbJson = new JSONObject();
        try {
            sbJson.put("tenantid", tenantid);
            sbJson.put("verifytype", verifytype);
            sbJson.put("verifycontent", deviceCode);
            sbJson.put("offset", offset);
            sbJson.put("limit", rowCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity requestEntity = null;
        try {
            requestEntity = new StringEntity(sbJson.toString(), HTTP.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shows the waiting overlay; both handler cases hide it again.
        Helper.waitingOn(bafflaLayout);
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.OpenDoorRecid));
        request.setEntity(requestEntity);
        new RefreshTheRecord(DoorOfRecordActivity.this, loadDoorRecordHandler)
                .execute(new HttpJson(request));
    }



    /**
     * 加载开门记录
     */
    public void loadDoorRecord() {
        JSONObject sbJson = new JSONObject();
        try {
            sbJson.put("tenantid", tenantid);
            sbJson.put("verifytype", verifytype);
            sbJson.put("verifycontent", deviceCode);
            sbJson.put("offset", offset);
            sbJson.put("limit", rowCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity requestEntity = null;
        try {
            requestEntity = new StringEntity(sbJson.toString(), HTTP.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Helper.waitingOn(bafflaLayout);
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.OpenDoorRecid));
        request.setEntity(requestEntity);
        new DoorOfRecordTask(DoorOfRecordActivity.this, loadDoorRecordHandler)
                .execute(new HttpJson(request));
    }



    /**
     * Appends every item of mList to the shared list in place and returns that same list, so the
     * adapter keeps holding the list that grows.
     */
    public List<DoorOfRecord> getDoorOfRecordData(List<DoorOfRecord> mList) {
        for (int i = 0; i < mList.size(); i++) {
            doorRecordData.add(mList.get(i));
        }
        return doorRecordData;
    }


    /**
     * Created while the activity is constructed, so it runs on that thread; what 0 means success
     * with data in the bundle and what 1 means failure.
     */
    public Handler loadDoorRecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Ends whichever indicator, refresh or load-more, started this request.
                    doorOfRecordDataXListView.stopLoadMore();
                    doorOfRecordDataXListView.stopRefresh();
                    Helper.waitingOff(bafflaLayout);
                    Bundle bundle = msg.getData();
                    // Takes the offset from the application-wide value, not from anything computed
                    // in this class.
                    offset = CAMApp.getInstance().getOffset();
                    hasmore = bundle.getBoolean("hasmore");
                    recordList = (TheRecordList) bundle.getSerializable("opendoordata");
                    List<DoorOfRecord> mRoomData = recordList.getDoorOfRecordData();
                    doorRecordData = getDoorOfRecordData(mRoomData);
                    if (doorRecordData.size() == 0 || doorRecordData == null) {
                        // The "no records" message appears only when the whole list is empty at
                        // offset 0; an empty later page leaves the placeholder hidden.
                        if (offset==0) {
                            nodatatv.setText("暂无开门记录");
                            nodataLayout.setVisibility(View.VISIBLE);
                        }else {
                            nodataLayout.setVisibility(View.GONE);
                        }
                    } else {
                        nodataLayout.setVisibility(View.GONE);
                    }
                    // The adapter is created on the first reply only; later replies pass it the
                    // same growing list.
                    if (RecordAdapter == null) {
                        RecordAdapter = new DoorOfRecordAdapter(DoorOfRecordActivity.this, doorRecordData);
                        doorOfRecordDataXListView.setAdapter(RecordAdapter);
                    } else {
                        RecordAdapter.updateAdapter(doorRecordData);
                    }
                    if (hasmore) {
                        doorOfRecordDataXListView.setPullLoadEnable(true);
                    } else {
                        // With no more pages, the application offset is reset to 0 so the next
                        // screen starts from the first page, and pull-to-load is turned off.
                        CAMApp.getInstance().setOffset(0);
                        doorOfRecordDataXListView.setPullLoadEnable(false);
                    }
                    break;
                }

                case 1:
                    // 加载数据失败时
                    doorOfRecordDataXListView.stopRefresh();
                    doorOfRecordDataXListView.stopLoadMore();
                    Helper.waitingOff(bafflaLayout);
                    // On failure, rows shown so far are dropped by giving the list a new empty
                    // adapter, and the "no records" message is shown.
                    doorRecordData = new ArrayList<DoorOfRecord>();
                    RecordAdapter = new DoorOfRecordAdapter(DoorOfRecordActivity.this, doorRecordData);
                    doorOfRecordDataXListView.setAdapter(RecordAdapter);
                    nodatatv.setText("暂无开门记录");
                    nodataLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    

    public class backOpen implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Runs the normal back action and then finishes this activity explicitly.
            onBackPressed();
            DoorOfRecordActivity.this.finish();
        }
    }

}
