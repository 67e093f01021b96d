/*
 * Processes the server's reply about welcome-page pictures in two stages. onPostExecute reads the
 * version, builds SplashImgBean entries from changed_pics and a name list from del_pics. If both
 * arrays are absent it only stores the version; otherwise it starts GetAllLoginPicTask, whose
 * reply reaches getAllLoginPicInfo. That handler keeps the changed pictures whose names are not in
 * the received list and either hands everything to UpdateLoginPicDbTask or starts
 * DownloadLoginPicService. Server errors go to the constructor's handler as what 101 with the
 * error text.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.SplashImgBean;
import com.cyvonia.cam.android.communication.service.DownloadLoginPicService;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检测欢迎页图片是否更新
 */
public class CheckLoginPicTask extends BaseAsyncTask {
    public static final String TAG = "respone querydepttask";
    /**
     * changedList and delPicList are filled in onPostExecute and read later in getAllLoginPicInfo,
     * so they carry state between the two stages; both start empty and are only appended to.
     */
    private ArrayList<SplashImgBean> changedList = new ArrayList<SplashImgBean>();
    private ArrayList<String> delPicList = new ArrayList<String>();
    /**
     * Comes from the reply (optLong gives 0 when the key is missing), and is either saved directly
     * or passed to the download service.
     */
    private long version;
    private CAMApp app;
    /**
     * The constructor's handler kept under its own name; in this class it is used only to report
     * server errors.
     */
    private Handler mhandler;

    public CheckLoginPicTask(Context context, Handler mHandler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> executingUrls, CAMApp app) {
        super(context, mHandler, executingUrls);
        this.mhandler = mHandler;
        this.app = app;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        if (isCancelled()) {
            return;
        }

        if (Helper.check(result)) {
            version = result.optLong("version");
            JSONArray chartedArray = result.optJSONArray("changed_pics");// 有变化的欢迎页
            JSONArray delArray = result.optJSONArray("del_pics");
            // A null or empty array adds nothing to changedList.
            if (chartedArray != null && chartedArray.length() > 0) {
                for (int i = 0; i < chartedArray.length(); i++) {
                    JSONObject chartedOperation = chartedArray
                            .optJSONObject(i);
                    // Entries that are not JSON objects are skipped instead of failing the whole
                    // list.
                    if (chartedOperation == null) {
                        continue;
                    }
                    // Missing fields fall back to 0 for the three times, 2 for duration and "" for
                    // url; optString without a default yields "" for a missing name.
                    SplashImgBean param = new SplashImgBean(chartedOperation.optString("name"),
                            chartedOperation.optLong("starttime", 0), chartedOperation.optLong("endtime", 0),
                            chartedOperation.optLong("createtime", 0), chartedOperation.optInt("duration", 2),
                            chartedOperation.optString("url", ""));

                    JSONArray heads = chartedOperation.optJSONArray("heads");
                    if (heads != null) {
                        // heads is stored as its JSON text, not as parsed values.
                        param.setHeads(heads.toString());
                    }

                    changedList.add(param);
                    CAMLog.v("respone checkloginpic",
                            "start" + DateFormatUtil.BDLOCATION_TIME.format(chartedOperation.optLong("starttime", 0)));
                    CAMLog.v("respone checkloginpic",
                            "end" + DateFormatUtil.BDLOCATION_TIME.format(chartedOperation.optLong("endtime", 0)));
                }
            }

            if (delArray != null && delArray.length() > 0) {
                for (int i = 0; i < delArray.length(); i++) {
                    String jsonObject = delArray.optString(i);
                    // Empty names are dropped, so delPicList holds only non-empty strings.
                    if (!StringUtil.isEmpty(jsonObject)) {
                        delPicList.add(jsonObject);
                    }
                }
            }

            //如果没有增量，则保存最新版本号即可
            if (chartedArray == null && delArray == null) {
                CAMApp.getInstance().setLoginPicVersion(version);
            } else {
                //获取所有的欢迎页信息
                GetAllLoginPicTask task = new GetAllLoginPicTask(getAllLoginPicInfo);
                task.execute(0);
            }

        } else {
            // The text is explanation, falling back to message; when both are missing the handler
            // receives an empty string.
            String ex = result.optString("explanation", "");
            if (ex.equals("")) {
                ex = result.optString("message", "");
            }
            Message msg = new Message();
            msg.what = 101;
            msg.obj = ex;
            mhandler.sendMessage(msg);
        }
    }


    /**
     * 获取全量获欢迎页列表结果
     */
    private Handler getAllLoginPicInfo = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            try {
                // Only what 0 is acted on; any other code just falls through to
                // super.handleMessage.
                if (msg.what == 0) {
                    ArrayList<SplashImgBean> remoteList = (ArrayList<SplashImgBean>) msg.obj;

                    //筛选需要下载的欢迎页，本地已下载的跳过下载
                    ArrayList<SplashImgBean> downloadList = new ArrayList<SplashImgBean>();

                    for (int i = 0; i < changedList.size(); i++) {
                        // Matching is by name through isExist; a changed picture whose name is
                        // already in the received list is not downloaded again.
                        if (!isExist(remoteList, changedList.get(i).getName())) {
                            downloadList.add(changedList.get(i));
                        }
                    }

                    if (downloadList.size() <= 0) {
                        //无需下载，直接更新物理删除，更新逻辑删除，更新创建本地版本号
                        CAMApp.getInstance().setLoginPicVersion(version);
                        // The fresh Handler has no handleMessage override, so
                        // UpdateLoginPicDbTask's completion message is not acted on.
                        UpdateLoginPicDbTask task = new UpdateLoginPicDbTask(new Handler(),
                                changedList, delPicList);
                        task.execute(0);
                    } else {
                        //有图片需要下载，去下载服务下载
                        boolean isRun = ServiceUtil
                                .isServiceRunning(
                                        CAMApp.getInstance(),
                                        "com.cyvonia.cam.android.communication.service.DownloadLoginPicService");
                        if (!isRun) {
                            Intent intent = new Intent(CAMApp.getInstance(),
                                    DownloadLoginPicService.class); //生成Intent对象

                            // The service receives downloadList along with the version,
                            // changedList and delPicList that the no-download branch would
                            // otherwise apply directly.
                            intent.putExtra("extra_download_pics", downloadList);
                            intent.putExtra("extra_download_verison", version);
                            intent.putExtra("extra_changed_pics", changedList);
                            intent.putExtra("extra_del_pics", delPicList);

                            CAMApp.getInstance().startService(intent);
                        }
                    }
                }
            } catch (Exception e) {

            }
            // Exceptions in the block above, such as a cast failure on msg.obj, are swallowed, and
            // super.handleMessage still runs.
            super.handleMessage(msg);
        }
    };

    /**
     * 检查列表中是否存在指定名称的欢迎页
     */
    private boolean isExist(ArrayList<SplashImgBean> groupList, String url) {
        if (groupList != null && groupList.size() > 0) {
            for (int i = 0; i < groupList.size(); i++) {
                if (groupList.get(i) != null
                        && !StringUtil.isEmpty(groupList.get(i).getName())
                        && groupList.get(i).getName().equals(url)) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }
}
