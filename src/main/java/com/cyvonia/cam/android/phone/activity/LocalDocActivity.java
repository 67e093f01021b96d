/*
 * Lists local files through LocalDocAdapter, lets the user select files in an edit mode, and
 * queues the selection for upload. Each selected file becomes a FileBean, and
 * UploadFileDbReplaceAsyncTask writes the beans into the tenant's LatelyFileDbHelper. onCreate
 * must build the navigation bar, then the body (which creates the adapter), then the listeners,
 * because each step uses fields the one before sets. The adapter reports back through
 * LocalCallBack: the current folder path list drives back-key navigation, and the selected-file
 * map drives the bottom bar and is read when upload is clicked.
 */
package com.cyvonia.cam.android.phone.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.LocalDocAdapter;
import com.cyvonia.cam.android.phone.asynctask.UploadFileDbReplaceAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class LocalDocActivity extends BaseWatcherActivity {
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private RelativeLayout rightLayout = null;
    private TextView right = null;
    private RelativeLayout bodyView = null;
    private RelativeLayout bodyLayout = null;
    private ListView mListView = null;
    private LinearLayout bottomLayout = null;
    private TextView tarFolder = null;
    private ImageView tarFolderIcon = null;
    private Button upload = null;
    private RelativeLayout tarFolderLayout = null;
    private RelativeLayout uploadLayout = null;
    private ImageView enter;// 目标文件夹
    private LayoutProportion lp = null;
    private final String backStr = "云盘";
    private final String titleStr = "本机文件";
    private final String leftBracket = "(";
    private final String rightBracket = ")";
    private final String TARGET_FOLDER_DEFAULT = "我的云盘";
    /**
     * The two values of status; the adapter receives the same int through setStatus.
     */
    private final int EDIT = 0, CANCEL = 1;
    /**
     * Starts in EDIT, matching the "编辑" text that initNavigationBar puts on the right button.
     */
    private int status = EDIT;// 0:编辑状态，1：取消状态
    /**
     * Last non-empty selection reported by onListenseleFiles; it is read when upload is clicked.
     */
    private HashMap<String, File> uploadFiles = null;
    /**
     * Folder path last reported by the adapter; a size of 1 makes onKeyDown close the screen
     * instead of moving up a folder.
     */
    private ArrayList<File> filePath = null;
    private LocalDocAdapter adapter;
    /**
     * Tenant-specific database obtained in onCreate and handed to the upload task.
     */
    private LatelyFileDbHelper dbHelper = null;
    /**
     * tarFloderId is copied into each FileBean and also passed to the upload task.
     */
    private String tarFolderStr = null, tarFloderId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_bar);
        // The helper is looked up with the current tenant, so uploads are recorded per tenant.
        dbHelper = CAMApp.getInstance().getLatelyFileDbHelper(
                CAMApp.getInstance().getTenant());
        // Order matters: initNavigationBar sets lp and body for initBody, and initBody creates the
        // adapter that listener() registers a callback on.
        initNavigationBar();
        initBody();
        listener();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void listener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tarFolderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        rightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the mode. Leaving CANCEL clears the adapter's selection and goes back to
                // "编辑"; leaving EDIT shows "取消" so the next tap can cancel.
                switch (status) {
                    case CANCEL:
                        if (adapter != null) {
                            adapter.clearSeleFiles();
                        }
                        right.setText("编辑");
                        status = EDIT;
                        break;
                    case EDIT:
                        right.setText("取消");
                        status = CANCEL;
                        break;
                    default:
                        break;
                }
                if (adapter != null) {
                    // The adapter is told every mode change so its rows match the new mode.
                    adapter.setStatus(status);
                }
            }
        });
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload always returns to EDIT first; this adapter call has no null check and
                // depends on initBody having created the adapter before listener() ran.
                status = EDIT;
                right.setText("编辑");
                adapter.setStatus(status);
                if (uploadFiles != null) {
                    bottomLayout.setVisibility(View.GONE);
                    ArrayList<FileBean> beans = new ArrayList<FileBean>();
                    // Entries with a null key, or whose lookup returns null, are skipped, so beans
                    // can be shorter than the map.
                    for (Iterator<Map.Entry<String, File>> it = uploadFiles.entrySet().iterator(); it.hasNext();) {
                        Map.Entry<String, File> entry = it.next();
                        String key = entry.getKey();
                        if (key == null) {
                            continue;
                        }
                        File file = uploadFiles.get(key);
                        if (file == null) {
                            continue;
                        }
                        // A random UUID hashed with MD5 becomes the id and is also used as the
                        // runnable id, so the record and its transfer share one key.
                        String id = MD5.encode(UUID.randomUUID().toString());
                        FileBean bean = new FileBean();
                        bean.setDate(CAMApp.getServerTimeLong());
                        bean.setId(id);// 文件id为runnable的id
                        bean.setParent("00000000000000000000000000000000");
                        bean.setRunnableId(id);
                        String fileName = file.getName();
                        bean.setName(fileName);// 本地和云端的文件名称都一致
                        bean.setOriName(fileName);
                        bean.setTarFolderId(tarFloderId);
                        bean.setPath(file.getPath());
                        bean.setPhonetic(PinYin.transform(file.getName()));// 文件名的拼音
                        // Size and directory flag are read from the file at click time, not when
                        // it was selected.
                        bean.setSize(file.length());
                        bean.setRecent(true);
                        bean.setStatus(6);
                        bean.setDirectory(file.isDirectory());
                        bean.setDescription("存到云盘");
                        bean.setType(2);
                        beans.add(bean);
                    }
                    // The selection is cleared only after the loop has copied what it needs into
                    // beans.
                    if (adapter != null) {
                        adapter.clearSeleFiles();
                    }
            // No task starts when every entry was skipped.
            if (beans.size() > 0) {
                new UploadFileDbReplaceAsyncTask(beans, LocalDocActivity.this, dbHelper, tarFloderId).execute(0);
            }
                }
            }
        });
        adapter.setLocalCallBack(new LocalDocAdapter.LocalCallBack() {
            @Override
            public void onListefilePath(ArrayList<File> filepath) {
                // Replaced on each navigation report and read by onKeyDown.
                LocalDocActivity.this.filePath = filepath;
            }

            @Override
            public void onListenseleFiles(
                    final HashMap<String, File> files, final int pos) {
                // A null map is ignored and an empty one hides the bar; otherwise the bar shows
                // the count, so three selected files give "开始上传(3)".
                if (files != null) {
                    int size = files.size();
                    if (size == 0) {
                        bottomLayout.setVisibility(View.GONE);
                    }
                    else {
                        bottomLayout.setVisibility(View.VISIBLE);
                        upload.setText("开始上传(" + size + ")");
                        // Only non-empty selections are stored here.
                        LocalDocActivity.this.uploadFiles = files;
                        // After 100 ms, row pos, the one the adapter reported, is selected in the
                        // list again.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                adapter.setSelection(pos);
                            }
                        }, 100);
                    }
                }
            }
        });
    }

    private void initBody() {
        // Inflated without a parent and then added into body, so initNavigationBar must have set
        // body and lp first.
        bodyView = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.body_localdoc, null);
        bodyLayout = (RelativeLayout) bodyView
                .findViewById(R.id.local_body_layout);
        mListView = (ListView) bodyView.findViewById(R.id.local_file_list);
        bottomLayout = (LinearLayout) bodyView.findViewById(R.id.local_bottom_layout);
        tarFolder = (TextView) bodyView.findViewById(R.id.local_target_folder);
        tarFolderIcon = (ImageView) bodyView
                .findViewById(R.id.local_target_folder_icon);
        upload = (Button) bodyView.findViewById(R.id.local_upload);
        tarFolderLayout = (RelativeLayout) bodyView
                .findViewById(R.id.local_target_folder_layout);
        enter = (ImageView) bodyView.findViewById(R.id.local_target_folder_enter);
        uploadLayout = (RelativeLayout) bodyView
                .findViewById(R.id.local_upload_layout);
        mListView.setFadingEdgeLength(0);
        mListView.setCacheColorHint(0);
        tarFolder.setText(TARGET_FOLDER_DEFAULT);
        body.addView(bodyView);
        tarFolderLayout.getLayoutParams().height = lp.more_item_otherH;
        // The icon side is 0.48 of more_item_profileH; for example, 100 gives (int) 48.0 = 48.
        tarFolderIcon.getLayoutParams().height = (int) (lp.more_item_profileH * 0.8 * 0.6);
        tarFolderIcon.getLayoutParams().width = (int) (lp.more_item_profileH * 0.8 * 0.6);
        upload.getLayoutParams().height = lp.more_item_otherH;

        enter.getLayoutParams().height = lp.item_enter;
        enter.getLayoutParams().width = lp.item_enter;

        // The adapter is created here, before listener() registers its callback on it.
        adapter = new LocalDocAdapter(this, mListView);
        mListView.setAdapter(adapter);
    }

    private void initNavigationBar() {
        // lp is set here and is also used by initBody for list and icon sizes.
        lp = CAMApp.getInstance().getProportion();
        titleLayout = (RelativeLayout) this
                .findViewById(R.id.navigation_title_layout);
        title = (TextView) this.findViewById(R.id.navigation_title);
        body = (RelativeLayout) this.findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout) this
                .findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) this.findViewById(R.id.navigation_back_icon);
        backText = (TextView) this.findViewById(R.id.navigation_back_text);
        rightLayout = (RelativeLayout) this
                .findViewById(R.id.navigation_right_layout);
        right = (TextView) this
                .findViewById(R.id.navigation_right_text);
        rightLayout.setVisibility(View.VISIBLE);
        title.setText(titleStr);
        backText.setText(backStr);
        right.setText("编辑");
        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // filePath stays null until the adapter reports a path, and back then closes the
            // screen. A one-element path is the top folder and also closes; a deeper path calls
            // getLastFolder to move up.
            if (filePath != null) {
                if (filePath.size() == 1) {
                    finish();
                }
                else {
                    adapter.getLastFolder();
                }
            }
            else {
                finish();
            }
            // Every back key press is consumed, so the default back handling never runs for this
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
