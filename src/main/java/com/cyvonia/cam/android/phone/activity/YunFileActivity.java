/*
 * Shows the user's cloud-drive folder listing, lets the user move between folders, and runs batch
 * download, share, cancel-share and delete on selected entries. Each folder load reads the cache
 * first: readDB loads the local table in a background task, DBHandler sends it to sorting, and
 * SortHander shows it and then calls postLs. CloudHandler parses the server reply for postLs,
 * keeps the entries of that folder and sorts them, and SortHander swaps them in and stores them
 * only when they differ. The adapter reports selection, folder changes, the folder path and single
 * downloads through YunCallBack, and these land in seleFiles, folderId and filePath. Batch results
 * arrive on cancelHander and deleteHander, which update the two local database helpers and report
 * to the adapter through batchOpe.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.YunFileAdapter;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.asynctask.SortFilebeanAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.YunSelectAllFilesAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.YunUpdateFilesAsyncTask;
import com.cyvonia.cam.android.phone.bean.ArrayListBean;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.service.FileDownloadService;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.db.ShareDocDbHelper;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YunFileActivity extends BaseWatcherActivity
{
    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;

    private RelativeLayout rightLayout = null;
    private TextView right = null;

    private final String backStr = "云盘";
    private final String titleStr = "我的云盘";

    private RelativeLayout bodyView = null;
    private RelativeLayout bodyLayout = null;
    private ListView mListView = null;
    private RelativeLayout emptyPageLayout = null;

    private LinearLayout bottomLayout = null;
    private RelativeLayout downloadLayout = null;
    private RelativeLayout canceLayout = null;
    private RelativeLayout shareLayout = null;
    private RelativeLayout deleLayout = null;

    private TextView download = null;
    private TextView cancel = null;
    private TextView share = null;
    private TextView delete = null;

    private View progressbar = null;
    private RelativeLayout pbLayout = null;
    private TextView pbText = null;

    private View empPage = null;
    private LayoutProportion lp = null;
    private String selfId = null;
    private YunFileAdapter adapter = null;
    private ArrayList<FileBean> list = null;

    /**
     * EDIT and CANCEL are the two values of status, and the adapter gets them through setStatus.
     * EDIT means browsing with the action bar hidden, and CANCEL means selection mode with the
     * bottom bar shown.
     */
    private final int EDIT = 0;
    private final int CANCEL = 1;
    private int status = EDIT;

    /**
     * Progress beans from the download broadcast are gathered here by file id, so a later
     * broadcast for the same id replaces the earlier bean.
     */
    private DownloadFileProgress downloadFileProgress = null;
    private HashMap<String, FileBean> downloadingFiles;
    /**
     * Latest selection map reported by the adapter, keyed by file id. Each batch click handler
     * reads it after resetStatus has run.
     */
    private HashMap<String, FileBean> seleFiles = null;
    /**
     * Current folder path as reported by the adapter. onKeyDown reads it to decide between leaving
     * the activity and going up one folder.
     */
    private ArrayList<FileBean> filePath = null;

    /**
     * Folder whose contents are on screen. Adapter folder callbacks change it, onResume reloads
     * it, and SortHander compares server results against it so that a stale reply is ignored.
     */
    private String folderId = "00000000000000000000000000000000";
    private LatelyFileDbHelper dbHelpter = null;
    private ShareDocDbHelper shareHelpter = null;
    /**
     * Operation codes passed to adapter.batchOpe together with a success flag, so the adapter
     * knows which batch action finished.
     */
    private final int BATCH_DELETE = 9;
    private final int BATCH_SHARE = 10;
    private final int BATCH_SHARE_CANCEL = 11;
    private final int BATCH_DOWNLOAD = 12;
    /**
     * Request code for ShareDocSettingActivity, matched in onActivityResult.
     */
    private final int CODE_SHARE_SETTING = 2016;
    /**
     * Beans picked in the share click, kept until onActivityResult writes them to the databases.
     */
    private ArrayList<FileBean> shareSetList;

    /**
     * The initialisation order matters. setContentView must come before initNavigationBar looks up
     * its views. initNavigationBar sets lp and body, which initBody uses. initBody creates the
     * adapter and layouts that listener() wires up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CheckHitUtil.initSystemBar(this);

        super.onCreate(savedInstanceState);
        // Gets or creates the single receiver instance and registers it for the progress broadcast
        // action.
        registerDownloadFileProgress();
        // Both database helpers are scoped to the current tenant and stay null-checked wherever
        // they are used.
        dbHelpter = CAMApp.getInstance()
                .getLatelyFileDbHelper(CAMApp.getInstance().getTenant());
        shareHelpter = CAMApp.getInstance()
                .getShareDocDbHelper(CAMApp.getInstance().getTenant());
        downloadingFiles = new HashMap<String, FileBean>();
        this.setContentView(R.layout.navigation_bar);
        initNavigationBar();
        initBody();
        listener();
    }

    /**
     * Re-registers the progress receiver and reloads the current folder each time the activity
     * comes to the front, for example after the share settings screen closes.
     */
    @Override
    protected void onResume()
    {
        registerDownloadFileProgress();
        readDB(false, folderId);
        super.onResume();
    }

    /**
     * Only the receiver is released here; the database helpers are not closed by this activity.
     */
    @Override
    protected void onDestroy()
    {
        unRegisterDownloadFileProgress();
        super.onDestroy();
    }

    /**
     * Only RESULT_OK from the share settings screen is acted on; any other result code returns at
     * once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != RESULT_OK)
        {
            return;
        }

        switch (requestCode)
        {
            case CODE_SHARE_SETTING:
                // Records every bean chosen in the share click in the share table, under the
                // user's own id and type 4.
                if (shareHelpter != null)
                {
                    shareHelpter.replaceFile(shareSetList,
                            CAMApp.getInstance().getSelfId(),
                            4);
                }
                if (dbHelpter != null)
                {
                    // Only beans flagged recent also get their shared flag set in the recent-files
                    // table.
                    for (int i = 0; i < shareSetList.size(); i++)
                    {
                        FileBean bean = shareSetList.get(i);
                        if (bean != null && !StringUtil.isEmpty(bean.getId()))
                        {
                            if (bean.isRecent())
                            {
                                dbHelpter.updateFileIsShare(bean.getId(), true);
                            }
                        }
                    }
                }
                // Tells the adapter that the batch share finished successfully.
                if (adapter != null)
                {
                    adapter.batchOpe(BATCH_SHARE, true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Attaches every click handler and the adapter callback. It must run after initBody, because
     * it uses adapter, progressbar and the bottom-bar layouts that initBody creates.
     */
    private void listener()
    {
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                YunFileActivity.this.finish();
            }
        });
        adapter.setYunCallBack(new YunFileAdapter.YunCallBack()
        {

            // Enables the four action buttons when at least one entry is selected and greys them
            // out when the map is empty, then keeps the map for the batch handlers. A null map is
            // ignored and leaves the previous selection in place.
            @Override
            public void onListenSeleFiles(HashMap<String, FileBean> map)
            {
                if (map != null)
                {
                    if (map.size() > 0)
                    {
                        textColorCliclable();
                    }
                    else
                    {
                        textColorUncliclable();
                    }
                    seleFiles = null;
                    seleFiles = map;
                }
            }

            // Null paths are ignored, so filePath keeps its last non-null value.
            @Override
            public void onListenFilePath(ArrayList<FileBean> filepath)
            {
                if (filepath != null)
                {
                    filePath = filepath;
                }
            }

            // Downloads one file that the adapter asked for. If the recent-files table is
            // available, the file is first stored as a recent entry with status 13, its own id as
            // runnable id and an extend JSON holding the server time under recenttime. The
            // download service is then started with a one-element list. A file with an empty id is
            // skipped entirely.
            @Override
            public void onListenDownloadingFile(FileBean file)
            {
                if (file != null)
                {
                    if (!StringUtil.isEmpty(file.getId()))
                    {
                        if (dbHelpter != null)
                        {
                            file.setDescription("来自云盘");
                            file.setRecent(true);
                            file.setStatus(13);
                            file.setRunnableId(file.getId());

                            // If put throws, the exception is only printed and the extend text is
                            // the empty object "{}".
                            JSONObject object = new JSONObject();
                            try
                            {
                                object.put("recenttime",
                                        CAMApp.getInstance().getServerTimeLong());
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            file.setExtend(object.toString());

                            dbHelpter.replaceFile(file);
                        }

                        // The service reads the list from the waitDownloadFile extra, the same key
                        // the batch download uses.
                        Intent intent = new Intent(YunFileActivity.this,
                                FileDownloadService.class);
                        ArrayList<FileBean> list = new ArrayList<FileBean>();
                        list.add(file);
                        intent.putExtra("waitDownloadFile", list);
                        startService(intent);
                    }
                }
            }

            // Entering a folder or going back both change folderId first and then reload from the
            // cache, passing along whether this was a step back.
            @Override
            public void onListenFolder(FileBean file, boolean isBackLastFolder)
            {
                if (file != null)
                {
                    folderId = file.getId();
                    readDB(isBackLastFolder, file.getId());
                }
            }
        });

        // Toggles selection mode. Going into CANCEL shows the bottom bar and greys the buttons if
        // nothing is selected yet. Leaving it clears the adapter's selection map and hides the
        // bar. In both cases the new mode is then pushed to the adapter.
        rightLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (status)
                {
                    case EDIT:
                        right.setText("取消");
                        status = CANCEL;
                        bottomLayout.setVisibility(View.VISIBLE);
                        if (seleFiles == null || seleFiles.size() == 0)
                        {
                            textColorUncliclable();
                        }
                        break;
                    case CANCEL:
                        if (adapter != null)
                        {
                            adapter.clearMap();
                        }
                        right.setText("编辑");
                        status = EDIT;
                        bottomLayout.setVisibility(View.GONE);
                        break;
                }
                if (adapter != null)
                {
                    adapter.setStatus(status);
                }
            }
        });
        // Batch share. Every selected entry with an id, folders included, is flagged shared, added
        // to shareSetList and passed by id to ShareDocSettingActivity. The databases are updated
        // only later, in onActivityResult, and only if that screen returns RESULT_OK.
        shareLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Leaves selection mode but keeps seleFiles, because resetStatus does not call
                // clearMap; the loop below still needs the selection.
                resetStatus();
                if (seleFiles != null && seleFiles.size() != 0)
                {
                    JSONArray array = new JSONArray();
                    ArrayList<String> fileids = new ArrayList<String>();
                    shareSetList = new ArrayList<FileBean>();

                    Set<Entry<String, FileBean>> entry = seleFiles.entrySet();
                    for (Iterator<Entry<String, FileBean>> iter = entry
                            .iterator(); iter.hasNext();)
                    {
                        Entry<String, FileBean> element = (Entry<String, FileBean>) iter
                                .next();
                        String fileid = (String) element.getKey();
                        if (!StringUtil.isEmpty(fileid))
                        {
                            FileBean file = seleFiles.get(fileid);
                            if (file != null && !StringUtil.isEmpty(file.getId()))
                            {
                                // （文件夹也可以共享）
                                array.put(file.getId());
                                fileids.add(file.getId());
                                file.setShared(true);
                                shareSetList.add(file);
                            }
                        }
                    }
                    if (adapter != null)
                    {
                        if (array.length() > 0)
                        {
                            Intent intent = new Intent(YunFileActivity.this,
                                    ShareDocSettingActivity.class);
                            intent.putExtra("fileids", fileids);
                            // The ishare extra is sent as false.
                            intent.putExtra("ishare", false);
                            startActivityForResult(intent, CODE_SHARE_SETTING);
                        }
                        else
                        {
                            // No usable id was selected, so the adapter is told the batch share
                            // failed.
                            adapter.batchOpe(BATCH_SHARE, false);
                        }
                    }
                }
            }
        });
        // Batch cancel-share. Only entries currently flagged shared are collected and flagged
        // unshared before the request is sent. Each entry that was not shared produces its own
        // toast. The server is called with operation code 4, and cancelHander handles the reply.
        canceLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                resetStatus();
                if (seleFiles != null && seleFiles.size() != 0)
                {
                    JSONArray array = new JSONArray();
                    ArrayList<FileBean> files = new ArrayList<FileBean>();

                    Set<Entry<String, FileBean>> entry = seleFiles.entrySet();
                    for (Iterator<Entry<String, FileBean>> iter = entry
                            .iterator(); iter.hasNext();)
                    {
                        Entry<String, FileBean> element = (Entry<String, FileBean>) iter
                                .next();
                        String fileid = (String) element.getKey();
                        if (!StringUtil.isEmpty(fileid))
                        {
                            FileBean file = seleFiles.get(fileid);
                            if (file != null && !StringUtil.isEmpty(file.getId()))
                            {
                                // （文件夹也可以共享）
                                if (file.isShared())
                                {
                                    array.put(file.getId());
                                    file.setShared(false);
                                    files.add(file);
                                }
                                else
                                {
                                    T.showShort(YunFileActivity.this,
                                            file.getName() + "已是未共享文件");
                                }
                            }
                        }
                    }
                    if (adapter != null)
                    {
                        if (array.length() > 0)
                        {
                            // 调用取消共享的接口
                            DocumentHttp.post(YunFileActivity.this,
                                    new cancelHander(files), array, 4);
                            // The progress overlay stays up until cancelHander hides it.
                            progressbar.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // Nothing selected was shared, so the request is skipped and the
                            // adapter gets a failed result.
                            T.showShort(YunFileActivity.this,
                                    "所选文件未共享，无需取消共享");
                            adapter.batchOpe(BATCH_SHARE_CANCEL, false);
                        }
                    }
                }
            }
        });
        // Batch download. Entries with status 4 are only listed in a toast and are not downloaded.
        // Other entries with an id are marked as recent with status 13, type 2 and a recenttime
        // stamp. Every non-null entry is written back with replaceFile. No entry is classified
        // unless dbHelpter is non-null, so without it nothing is sent to the service.
        downloadLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                resetStatus();
                if (seleFiles != null && seleFiles.size() != 0)
                {
                    Set<Entry<String, FileBean>> entry = seleFiles.entrySet();
                    Iterator<Entry<String, FileBean>> iter = entry.iterator();
                    ArrayList<FileBean> files = new ArrayList<FileBean>();
                    ArrayList<FileBean> files2 = new ArrayList<FileBean>();
                    while (iter.hasNext())
                    {
                        Entry<String, FileBean> element = (Entry<String, FileBean>) iter
                                .next();
                        String fileid = (String) element.getKey();
                        if (!StringUtil.isEmpty(fileid))
                        {
                            FileBean file = seleFiles.get(fileid);
                            if (file != null)
                            {
                                CAMLog.e("mcloud",
                                        "debug 批量下载 fileId=" + file.getId() + " runnableid=" + file.getRunnableId());
                                if (dbHelpter != null)
                                {
                                    // Status 4 entries go to files2 and only appear in the "no
                                    // download needed" toast.
                                    if (file.getStatus() == 4)
                                    {
                                        files2.add(file);
                                    }
                                    else if (!StringUtil.isEmpty(file.getId()))
                                    {
                                        // setDescription is called twice on this path, and the
                                        // later value is the one stored.
                                        file.setDescription("存到云盘");
                                        file.setRecent(true);
                                        file.setStatus(13);

                                        JSONObject object = new JSONObject();
                                        try
                                        {
                                            object.put("recenttime", CAMApp.getInstance()
                                                    .getServerTimeLong());
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        file.setExtend(object.toString());
                                        file.setRecent(true);
                                        file.setType(2);
                                        file.setDescription("我的云盘");
                                        files.add(file);
                                    }
                                    // Runs for status 4 entries and for entries with an empty id
                                    // as well as for the ones queued to download.
                                    dbHelpter.replaceFile(file);
                                }
                            }
                        }
                    }

                    // Builds a toast with one line per status 4 file name under a heading line.
                    if (files2.size() > 0)
                    {
                        StringBuffer sb = new StringBuffer();

                        if (files2.size() > 0)
                        {
                            sb.append("如下文件可直接查看，无需下载：" + "\n");
                            for (int i = 0; i < files2.size(); i++)
                            {
                                sb.append(files2.get(i).getName() + "\n");
                            }
                        }
                        String content = sb.toString();
                        if (!StringUtil.isEmpty(content))
                        {
                            T.showShort(CAMApp.getInstance(), content);
                        }
                    }
                    // The service is started only when at least one file qualified. All of them
                    // travel in one list under waitDownloadFile.
                    if (files.size() > 0)
                    {
                        Intent intent = new Intent(YunFileActivity.this,
                                FileDownloadService.class);
                        intent.putExtra("waitDownloadFile", files);
                        startService(intent);
                    }
                    // Always reported with false once a selection was processed, whatever the
                    // service later does.
                    if (adapter != null)
                    {
                        adapter.batchOpe(BATCH_DOWNLOAD, false);
                    }
                }
            }
        });

        // Batch delete. Every selected entry with an id, folders included, is sent to the server
        // with operation code 2. The overlay is shown, and deleteHander updates the databases and
        // the adapter when the reply arrives.
        deleLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                resetStatus();
                if (seleFiles != null && seleFiles.size() != 0)
                {
                    JSONArray array = new JSONArray();
                    ArrayList<FileBean> fileids = new ArrayList<FileBean>();

                    Set<Entry<String, FileBean>> entry = seleFiles.entrySet();
                    for (Iterator<Entry<String, FileBean>> iter = entry
                            .iterator(); iter.hasNext();)
                    {
                        Entry<String, FileBean> element = (Entry<String, FileBean>) iter
                                .next();
                        String fileid = (String) element.getKey();
                        if (!StringUtil.isEmpty(fileid))
                        {
                            FileBean file = seleFiles.get(fileid);
                            if (file != null && !StringUtil.isEmpty(file.getId()))
                            {
                                // （包括文件夹）
                                array.put(file.getId());
                                fileids.add(file);
                            }
                        }
                    }
                    if (adapter != null)
                    {
                        DocumentHttp.post(YunFileActivity.this,
                                new deleteHander(fileids),
                                array,
                                2);
                        probarVisible();
                    }
                }
            }
        });

        // An empty click listener makes the overlay clickable, so it swallows taps while it is
        // shown instead of letting them reach the list underneath.
        progressbar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
    }

    /**
     * Inflates the list page, the progress overlay and the empty-state page, and sizes them from
     * lp. This needs layout, body and lp from initNavigationBar to be set already.
     */
    private void initBody()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        bodyView = (RelativeLayout) inflater.inflate(R.layout.body_yunfile, null);
        emptyPageLayout = (RelativeLayout) bodyView
                .findViewById(R.id.yun_empty_layout);
        mListView = (ListView) bodyView.findViewById(R.id.yun_file_list);
        // A zero fade length and cache color hint turn off the list's edge fade and scrolling
        // background tint.
        mListView.setFadingEdgeLength(0);
        mListView.setCacheColorHint(0);
        bottomLayout = (LinearLayout) bodyView.findViewById(R.id.yun_bottom_layout);

        download = (TextView) bodyView.findViewById(R.id.yun_download);
        share = (TextView) bodyView.findViewById(R.id.yun_share);
        cancel = (TextView) bodyView.findViewById(R.id.yun_cancel);
        delete = (TextView) bodyView.findViewById(R.id.yun_delete);

        downloadLayout = (RelativeLayout) bodyView.findViewById(R.id.yun_download_layout);
        shareLayout = (RelativeLayout) bodyView.findViewById(R.id.yun_share_layout);
        canceLayout = (RelativeLayout) bodyView.findViewById(R.id.yun_cancel_layout);
        deleLayout = (RelativeLayout) bodyView.findViewById(R.id.yun_delete_layout);
        body.addView(bodyView);

        // The overlay is added on top of the whole root layout, and its inner layout is stretched
        // to the full screen height.
        progressbar = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.progressbar_file, null);
        Helper.setProgressFor6((ProgressBar) progressbar
                .findViewById(R.id.progressbar));
        pbLayout = (RelativeLayout) progressbar.findViewById(R.id.progressbar_layout);
        pbText = (TextView) progressbar.findViewById(R.id.progress_text);
        pbLayout.getLayoutParams().height = lp.screenH;
        layout.addView(progressbar);

        empPage = (RelativeLayout) inflater.inflate(R.layout.body_no_data, null);
        LinearLayout noDataHeightLayout = (LinearLayout) empPage.findViewById(R.id.body_no_data_height);
        ImageView noDataIcon = (ImageView) empPage.findViewById(R.id.body_no_data_icon);
        TextView noDataText = (TextView) empPage.findViewById(R.id.body_no_data_text);
        // Pushes the empty-state content down to about the vertical middle. For example, layoutH
        // 1000, itemH 100 and face 50 give 500 - (100 + 100) / 2 = 400.
        noDataHeightLayout.getLayoutParams().height = (int) (lp.layoutH
                / 2 - (lp.itemH + lp.face * 2) / 2);
        noDataHeightLayout.getLayoutParams().width = lp.face * 2;
        // The icon height is 2.3 × face, and its width keeps a 39:29 ratio. With face 50 the
        // height is 115 and the width is 50 × 2.3 × 39 / 29 ≈ 154.66, which the int cast truncates
        // to 154.
        noDataIcon.getLayoutParams().height = (int) (2.3 * lp.face);
        noDataIcon.getLayoutParams().width = (int) (lp.face * 2.3 * 39.0 / 29.0);
        emptyPageLayout.addView(empPage);

        bottomLayout.getLayoutParams().height = lp.more_item_otherH;
        list = new ArrayList<FileBean>();
        // The adapter is bound to this ListView and owns the file list, selection map and folder
        // navigation that it reports back through YunCallBack.
        adapter = new YunFileAdapter(this, mListView);
        mListView.setAdapter(adapter);
    }

    /**
     * Looks up the shared title bar from navigation_bar, shows the right-hand edit button and
     * sizes the bar and back icon from the app's proportion object.
     */
    private void initNavigationBar()
    {
        selfId = CAMApp.getInstance().getSelfId();
        // lp must be set here, before initBody uses it for sizing.
        lp = CAMApp.getInstance().getProportion();
        layout = (RelativeLayout) findViewById(R.id.layout);
        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        body = (RelativeLayout) findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);

        rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
        right = (TextView) findViewById(R.id.navigation_right_text);
        rightLayout.setVisibility(View.VISIBLE);

        title.setText(titleStr);
        backText.setText(backStr);
        right.setText("编辑");

        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;

    }

    /**
     * The receiver comes from getDownloadFileReceiver, so onCreate and onResume register the same
     * instance.
     */
    private void registerDownloadFileProgress()
    {
        IntentFilter filter = new IntentFilter("file_progress_intent_filter");
        downloadFileProgress = getDownloadFileReceiver();
        registerReceiver(downloadFileProgress, filter);
    }

    /**
     * The null check only guards against the receiver never having been created.
     */
    private void unRegisterDownloadFileProgress()
    {
        if (downloadFileProgress != null)
        {
            unregisterReceiver(downloadFileProgress);
        }
    }

    /**
     * Creates the receiver lazily on first use and returns the same instance on every later call.
     */
    private DownloadFileProgress getDownloadFileReceiver()
    {
        if (downloadFileProgress == null)
        {
            downloadFileProgress = new DownloadFileProgress();
        }
        return downloadFileProgress;
    }

    /**
     * Asks the server for the listing of _folderId. The reply goes to a CloudHandler that keeps
     * the unmodified _folderId for its parent comparison.
     */
    private void postLs(boolean isBackLastFolder, boolean showLoadingDlg,
            String _folderId)
    {
        String tmpfolderId = _folderId;
        // When FileUtil treats the id as the root, the request is sent with an empty folder id
        // instead.
        if (FileUtil.isRootFile(_folderId))
        {
            tmpfolderId = "";
        }

        DocumentHttp.post(this,
                new CloudHandler(_folderId, isBackLastFolder),
                0,
                showLoadingDlg,
                tmpfolderId,
                null,
                null);
        probarVisible();
    }

    /**
     * First step of every folder load. A background task reads the cached entries of _folderId and
     * hands them to a DBHandler, while the overlay covers the list.
     */
    private void readDB(boolean isBackLastFolder, String _folderId)
    {
        new YunSelectAllFilesAsyncTask(
                new DBHandler(isBackLastFolder, _folderId),
                _folderId).execute(0);
        probarVisible();
    }

    /**
     * Handles a server listing. It checks the reply with Helper.check, turns each item of the
     * files array into a FileBean, and fills in status, recent flag and description from the local
     * table by id. Only entries whose parent equals this handler's folderId are kept, and those
     * are sent to a sort task whose SortHander has isFromDB false. On a failed check the reply's
     * explanation text is shown as a toast.
     */
    private class CloudHandler extends Handler
    {
        private boolean isBackLastFolder = false;
        private String folderId = null;

        public CloudHandler(String _folderId, boolean isback)
        {
            folderId = _folderId;
            isBackLastFolder = isback;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The overlay is hidden first, so it also disappears when the reply is null or
            // malformed.
            probarGone();
            if (msg != null)
            {
                if (msg.obj != null)
                {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject != null)
                    {
                        if (Helper.check(jsonObject))
                        {
                            JSONArray array = jsonObject.optJSONArray("files");
                            if (array != null)
                            {
                                ArrayList<FileBean> listTmp = new ArrayList<FileBean>();
                                for (int i = 0; i < array.length(); i++)
                                {
                                    JSONObject item = array.optJSONObject(i);
                                    if (item != null)
                                    {
                                        FileBean file = new FileBean();
                                        String id = item.optString("fileid");
                                        file.setParent(item.optString("parent"));
                                        // An empty parent is replaced by the same constant
                                        // folderId starts with, so those entries match when that
                                        // folder is requested.
                                        if (StringUtil.isEmpty(file.getParent()))
                                        {
                                            file.setParent(
                                                    "00000000000000000000000000000000");
                                        }
                                        file.setId(id);
                                        file.setOssid(item.optString("ossid"));
                                        String name = item.optString("name");
                                        file.setName(name);
                                        file.setSize(item.optLong("size"));
                                        file.setDirectory(item.optBoolean("isfolder"));
                                        file.setShared(item.optBoolean("isshare"));
                                        file.setDate(item.optLong("createtime"));
                                        file.setPath(dbHelpter.getFilepath(id));

                                        if (dbHelpter != null
                                                && !StringUtil.isEmpty(id))
                                        {

                                            // -1 from the table means the id is not stored
                                            // locally, and such entries get status 5.
                                            int status = dbHelpter.getStatusByRecid(id);
                                            if (status != -1)
                                            {
                                                file.setStatus(status);
                                            }
                                            else
                                            {
                                                file.setStatus(5);
                                            }
                                            file.setRecent(dbHelpter
                                                    .getRecentByRecid(id));
                                            file.setDescription(dbHelpter
                                                    .getDescriptionByRecid(id));
                                        }
                                        // Every server entry is marked as a cloud entry of type 2,
                                        // with its runnable id equal to its file id.
                                        file.setYun(true);
                                        file.setRunnableId(id);
                                        CAMLog.e("mcloud",
                                                "debug CloudHandler fileId=" + file.getId() + " runid=" + file.getRunnableId());
                                        if (!StringUtil.isEmpty(name))
                                        {
                                            // The phonetic form of the name is only computed for
                                            // non-empty names.
                                            file.setPhonetic(PinYin.transform(name));
                                        }
                                        file.setType(2);
                                        file.setYun(true);
                                        // Drops entries that belong to any other folder.
                                        if (file.getParent().equals(folderId))
                                        {
                                            listTmp.add(file);
                                        }
                                    }
                                }

                                // 排序
                                new SortFilebeanAsyncTask(
                                        new SortHander(isBackLastFolder, false,
                                                folderId, listTmp),
                                        listTmp).execute(0);
                            }
                        }
                        else
                        {
                            String explanation = jsonObject
                                    .optString("explanation");
                            if (explanation != null)
                            {
                                T.showShort(YunFileActivity.this,
                                        explanation);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives a sorted list for folderId and updates the screen. A cached list (isFromDB true) is
     * shown at once and then followed by a server request. A server list is applied only if it is
     * still for the current folder and differs from what the adapter shows.
     */
    private class SortHander extends Handler
    {
        private boolean isBackLastFolder = false;
        private ArrayList<FileBean> mList = null;
        private boolean isFromDB = false;
        private String folderId;

        public SortHander(boolean isBack, boolean _isFromDB, String _folderId,
                ArrayList<FileBean> cameraList)
        {
            isBackLastFolder = isBack;
            mList = cameraList;
            isFromDB = _isFromDB;
            folderId = _folderId;
        }

        @Override
        public void handleMessage(Message msg)
        {
            probarGone();
            if (msg != null)
            {
                // Only what == 0 from the sort task is handled; other codes just hide the overlay.
                switch (msg.what)
                {
                    case 0:
                        // The empty page depends on this list's size, and this runs before the
                        // current-folder check below.
                        if (mList != null && mList.size() != 0)
                        {
                            emptyPageLayout.setVisibility(View.GONE);

                        }
                        else
                        {
                            emptyPageLayout.setVisibility(View.VISIBLE);
                        }
                        if (isFromDB)
                        {
                            if (adapter != null)
                            {
                                adapter.setList(mList, isBackLastFolder);
                            }
                            // Passing false for showLoadingDlg means the server refresh after the
                            // cache load shows no loading dialog of its own.
                            postLs(isBackLastFolder, false, folderId);
                        }
                        else
                        {
                            // If the user has moved to another folder while the request was
                            // running, folderId no longer matches and the reply is ignored.
                            if (adapter != null && folderId.equals(YunFileActivity.this.folderId))
                            {
                                CAMLog.i("mcloud",
                                        "isEqual=" + FileUtil.isEqual(mList,
                                                adapter.getList()));
                                // Only a changed listing replaces the adapter list and is written
                                // back to the cache by YunUpdateFilesAsyncTask.
                                if (!FileUtil.isEqual(mList, adapter.getList()))
                                {
                                    adapter.setList(mList, false);
                                    new YunUpdateFilesAsyncTask(folderId, mList)
                                            .execute(0);
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Receives the cached entries of folderId as an ArrayListBean and sends them to sorting. A
     * null bean or null list ends the load without a server request.
     */
    private class DBHandler extends Handler
    {
        private boolean isBackLastFolder = false;
        private String folderId = null;

        public DBHandler(boolean isBack, String _folderId)
        {
            isBackLastFolder = isBack;
            folderId = _folderId;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The overlay is hidden and then shown again while the sort task runs, and SortHander
            // hides it afterwards.
            probarGone();
            if (msg != null)
            {
                ArrayListBean arrayListBean = (ArrayListBean) msg.obj;
                if (arrayListBean != null)
                {
                    ArrayList<FileBean> mList = arrayListBean.getList();
                    if (mList != null)
                    {
                        new SortFilebeanAsyncTask(
                                new SortHander(isBackLastFolder, true, folderId,
                                        mList),
                                mList).execute(0);
                        probarVisible();
                    }
                }
            }

        }
    }

    /**
     * Turns on all four batch buttons. Delete gets its own text color, and the other three share
     * one color.
     */
    private void textColorCliclable()
    {
        download.setTextColor(0xFF299DFC);
        cancel.setTextColor(0xFF299DFC);
        share.setTextColor(0xFF299DFC);
        delete.setTextColor(0xFFEF4372);
        downloadLayout.setClickable(true);
        canceLayout.setClickable(true);
        shareLayout.setClickable(true);
        deleLayout.setClickable(true);
    }

    /**
     * Greys out all four batch buttons with one shared color and makes them non-clickable.
     */
    private void textColorUncliclable()
    {
        download.setTextColor(0xFFBCBCBC);
        share.setTextColor(0xFFBCBCBC);
        cancel.setTextColor(0xFFBCBCBC);
        delete.setTextColor(0xFFBCBCBC);
        downloadLayout.setClickable(false);
        canceLayout.setClickable(false);
        shareLayout.setClickable(false);
        deleLayout.setClickable(false);
    }

    /**
     * Leaves selection mode like the cancel branch of the edit toggle, except that the adapter's
     * selection map is not cleared.
     */
    private void resetStatus()
    {
        right.setText("编辑");
        status = EDIT;
        bottomLayout.setVisibility(View.GONE);
        if (adapter != null)
        {
            adapter.setStatus(status);
        }
    }

    /**
     * Handles the cancel-share reply for the beans already flagged unshared. On success, recent
     * beans have their shared flag cleared in the recent-files table, and their share-table rows
     * for the user's own id and type 4 are removed. Failures show the server's explanation when it
     * is not empty.
     */
    private class cancelHander extends Handler
    {
        private ArrayList<FileBean> list = null;

        public cancelHander(ArrayList<FileBean> fileidList)
        {
            list = fileidList;
        }

        @Override
        public void handleMessage(Message msg)
        {
            progressbar.setVisibility(View.GONE);
            // Stays false for a null message, a null object or a failed check, so the adapter is
            // told the batch failed.
            boolean isSuccess = false;
            if (msg != null)
            {
                if (msg.obj != null)
                {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject != null)
                    {
                        if (Helper.check(jsonObject))
                        {
                            isSuccess = true;
                            T.showShort(YunFileActivity.this, "已取消共享");
                            // Both helpers must be non-null; otherwise the local tables are left
                            // unchanged.
                            if (dbHelpter != null && shareHelpter != null)
                            {
                                for (int i = 0; i < list.size(); i++)
                                {
                                    FileBean bean = list.get(i);
                                    if (bean != null && !StringUtil.isEmpty(bean.getId()))
                                    {
                                        if (bean.isRecent())
                                        {
                                            dbHelpter.updateFileIsShare(bean.getId(), false);
                                            shareHelpter.deleteFile(bean.getId(),
                                                    CAMApp.getInstance().getSelfId(),
                                                    4);
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            String explanation = jsonObject.optString("explanation");
                            if (!StringUtil.isEmpty(explanation))
                            {
                                T.showShort(YunFileActivity.this, explanation);
                            }
                        }
                    }
                }
            }
            // Runs on every reply, including empty ones, so the adapter always learns the outcome
            // of the batch.
            if (adapter != null)
            {
                adapter.batchOpe(BATCH_SHARE_CANCEL, isSuccess);
            }
        }
    }

    /**
     * Handles the batch delete reply. On success each bean's local rows are updated, and if the
     * adapter's list is as long as the deleted list the empty page is shown. Failures show the
     * explanation text.
     */
    private class deleteHander extends Handler
    {
        private ArrayList<FileBean> list = null;

        public deleteHander(ArrayList<FileBean> fileidList)
        {
            list = fileidList;
        }

        @Override
        public void handleMessage(Message msg)
        {
            probarGone();
            // Success is set only when the reply passes Helper.check.
            boolean isSuccess = false;
            if (msg != null)
            {
                if (msg.obj != null)
                {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject != null)
                    {
                        if (Helper.check(jsonObject))
                        {
                            isSuccess = true;
                            T.showShort(YunFileActivity.this, "已删除");
                            if (dbHelpter != null)
                            {
                                for (int i = 0; i < list.size(); i++)
                                {
                                    FileBean bean = list.get(i);
                                    if (bean != null
                                            && !StringUtil.isEmpty(bean.getId()))
                                    {
                                        // Recent entries keep their local row with the cloud flag
                                        // cleared; all other entries have their row deleted.
                                        if (bean.isRecent())
                                        {
                                            dbHelpter.updateIsYun(bean.getId(),
                                                    false);
                                        }
                                        else
                                        {
                                            dbHelpter.deleFile(bean.getId());
                                        }
                                        // A bean flagged shared also loses its share-table row for
                                        // the user's own id and type 4.
                                        if (bean.isShared() && shareHelpter != null)
                                        {
                                            shareHelpter.deleteFile(bean.getId(),
                                                    CAMApp.getInstance().getSelfId(),
                                                    4);
                                        }
                                    }
                                }
                            }

                            if (adapter != null)
                            {
                                // Compares counts only. For example, a folder showing 3 entries
                                // with all 3 deleted switches to the empty page.
                                if (adapter.getFileList().size() == list.size())
                                {
                                    emptyPageLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        else
                        {
                            String explanation = jsonObject.optString("explanation");
                            if (!StringUtil.isEmpty(explanation))
                            {
                                T.showShort(YunFileActivity.this, explanation);
                            }
                        }
                    }
                }
            }
            // Always reports the delete outcome to the adapter, with false when the reply failed.
            adapter.batchOpe(BATCH_DELETE, isSuccess);
        }
    }

    /**
     * Both overlay helpers do nothing until initBody has created progressbar.
     */
    private void probarVisible()
    {
        if (progressbar != null)
        {
            progressbar.setVisibility(View.VISIBLE);
        }
    }

    private void probarGone()
    {
        if (progressbar != null)
        {
            progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the FileBean from extra_file_bean in each progress broadcast, stores it by id and
     * passes the whole map to the adapter. Broadcasts without a bean are ignored.
     */
    private class DownloadFileProgress extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            FileBean file = (FileBean) intent.getSerializableExtra("extra_file_bean");
            if (file != null && downloadingFiles != null)
            {
                downloadingFiles.put(file.getId(), file);
                adapter.setDownloadingFiles(downloadingFiles);
            }
        }
    }

    /**
     * The back key first steps up one folder through the adapter. It closes the activity when no
     * path has been reported yet or the path is empty, and in every case the key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (filePath != null)
            {
                if (filePath.size() == 0)
                {
                    finish();
                }
                else
                {
                    // The adapter handles the step up and reports the new folder through
                    // onListenFolder with the back flag.
                    adapter.getLastFolder();
                }
            }
            else
            {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
