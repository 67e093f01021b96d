/*
 * Browses the external storage folder tree in a ListView and lets the user tick files, subject to
 * a size limit, an empty-file check and a count limit. filePath is a stack of folders from the
 * storage root down to the current folder. returnList holds at most one name; when it is present,
 * an "up" row takes position 0 and every file row shifts down by one. Folder contents are built by
 * getFileList on a background thread and applied on the main thread only if that load is still the
 * latest and its folder is still on top of the stack. Entering a folder saves the last stopped
 * scroll position, and going up restores it after the reload; path and selection changes are
 * reported through LocalCallBack.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.activity.FileActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 本地文件
 *
 */
public class LocalFileAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts as "/" and is replaced by the storage path when storage is available; it is only read
     * in the constructor.
     */
    private String rootPath = "/";// sd卡根目录
    /**
     * Empty at the root and one folder name below it, so its size is both the count of extra rows
     * and the offset between row positions and fileList indexes.
     */
    private ArrayList<String> returnList = null;// 上一级文件夹
    private ArrayList<File> fileList = null;// 文件列表
    /**
     * Navigation stack: index 0 is the storage root and the last element is the folder being
     * shown. It stays empty when no storage is found.
     */
    private ArrayList<File> filePath = null;// 文件路径
    /**
     * Selected files keyed by path, so a file can be ticked only once. The map is never cleared on
     * navigation, so selections made in different folders add up.
     */
    private HashMap<String, File> seleFiles = null;// 选择的文件对象
    /**
     * Holders shared between getView and setView; each keeps the last holder bound, and setView
     * uses only the one matching ITEM_TYPE.
     */
    Holder holder;
    ReturnHolder rHolder = null;


    /**
     * Maximum byte length of a file that may be ticked.
     */
    private long limitSize;
    /**
     * Maximum number of ticked files; setMaxNum can change it later.
     */
    private int maxNum;
    private int limitNum;
    private LayoutProportion lp = null;
    private HashMap<String, Integer> iconMap;
    private ListView mListView = null;

    // 滑动监听
    private int stop_position;
    private int stop_top;
    private View loadingView = null;

    private LocalCallBack localCallBack = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Incremented by every loadFileList call; a finished load whose number no longer matches is
     * dropped.
     */
    private int loadVersion = 0;

    /**
     * Parallel stacks of saved scroll positions, one pair per folder entered. moveToLastPosition
     * pops them.
     */
    private ArrayList<Integer> stopPos = null;
    private ArrayList<Integer> stopTop = null;

    /**
     * Type of the row being bound. getView sets it and setView reads it, so the two must run one
     * after the other on the main thread.
     */
    private int ITEM_TYPE = 2;
    private final int ITEM_TYPE_RETURN = 0; // 返回上一级
    private final int ITEM_TYPE_FILE = 1;

    /**
     * limitSize caps each file's bytes, and maxNum caps how many files can be ticked.
     */
    public LocalFileAdapter(Context context, ListView listView, long limitSize, int limitNum, int maxNum) {
        this.mContext = context;
        this.mListView = listView;
        this.limitSize = limitSize;
        this.maxNum = maxNum;
        this.limitNum = limitNum;
        lp = CAMApp.getInstance().getProportion();
        iconMap = FileUtil.getFileIconMap();
        // Done before the branches so that hideLoading in the no-storage branch can find the
        // loading view.
        initLoadingView();

        if (FileUtil.isSdAvailable()) {
            rootPath = FileUtil.getSdPath();
            File file = new File(rootPath);
            returnList = new ArrayList<String>();
            fileList = new ArrayList<File>();
            filePath = new ArrayList<File>();
            // The root is pushed before loading, because the load result is applied only when the
            // loaded folder equals the last element of filePath.
            filePath.add(file);
            seleFiles = new HashMap<String, File>();
            stopPos = new ArrayList<Integer>();
            stopTop = new ArrayList<Integer>();
            listener();
            loadFileList(file, null);
        } else {
            // Lists are still created here so getCount and the navigation methods never see null.
            // filePath stays empty, and no load or scroll listener is started.
            returnList = new ArrayList<String>();
            fileList = new ArrayList<File>();
            filePath = new ArrayList<File>();
            seleFiles = new HashMap<String, File>();
            stopPos = new ArrayList<Integer>();
            stopTop = new ArrayList<Integer>();
            hideLoading();
            T.show(mContext, "没有检测到sd卡", Toast.LENGTH_SHORT);
        }
    }

    public void setLocalCallBack(LocalCallBack localCallBack) {
        this.localCallBack = localCallBack;
    }


    /**
     * Affects later ticks only; files already selected beyond a lower limit stay selected.
     */
    public void setMaxNum(int num) {
        this.maxNum = num;
    }

    @Override
    public int getCount() {
        // Below the root one "up" row is added; for example, 5 files in a subfolder give 6 rows.
        return fileList.size() + returnList.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The "up" row exists only at position 0, and only when a folder below the root is shown.
        int p;
        if (position == 0 && returnList.size() != 0) {
            p = ITEM_TYPE_RETURN;
        } else {
            p = ITEM_TYPE_FILE;
        }
        return p;
    }

    @Override
    public Object getItem(int position) {
        // Rows do not go through getItem; setView reads the File from fileList itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Stored in a field so that setView, called below, binds the same type.
        ITEM_TYPE = getItemViewType(position);

        // With two view types the ListView hands back a recycled view of the same type, so the tag
        // cast in the else branch matches.
        if (convertView == null) {
            switch (ITEM_TYPE) {
                case ITEM_TYPE_RETURN:
                    convertView = View.inflate(mContext,
                            R.layout.item_superior_folder, null);
                    rHolder = new ReturnHolder();
                    rHolder.layout = (RelativeLayout) convertView
                            .findViewById(R.id.superior_folder_layout);
                    rHolder.icon = (ImageView) convertView
                            .findViewById(R.id.superior_folder_icon);
                    rHolder.name = (TextView) convertView
                            .findViewById(R.id.superior_folder);
                    convertView.setTag(rHolder);

                    ViewGroup.LayoutParams plp = rHolder.layout.getLayoutParams();
                    // The "up" row is 0.8 of more_item_profileH tall, and its icon is half of
                    // that; for example, 100 gives a row of 80 and an icon of 40.
                    plp.height = (int) (lp.more_item_profileH * 0.8);
                    ViewGroup.LayoutParams ply = rHolder.icon.getLayoutParams();
                    ply.height = (int) (lp.more_item_profileH * 0.8 * 0.5);
                    ply.width = (int) (lp.more_item_profileH * 0.8 * 0.5);

                    break;
                case ITEM_TYPE_FILE:
                    holder = new Holder();
                    convertView = View.inflate(mContext,
                            R.layout.list_item_localdoc, null);
                    holder.icon = (ImageView) convertView
                            .findViewById(R.id.item_local_file_icon);
                    holder.name = (TextView) convertView
                            .findViewById(R.id.item_local_file_name);
                    holder.size = (TextView) convertView
                            .findViewById(R.id.item_local_file_size);
                    holder.date = (TextView) convertView
                            .findViewById(R.id.item_local_file_date);
                    holder.selectLayout = (RelativeLayout) convertView
                            .findViewById(R.id.item_local_file_select_layout);
                    holder.layout = (RelativeLayout) convertView
                            .findViewById(R.id.item_local_layout);
                    holder.select = (ImageView) convertView
                            .findViewById(R.id.item_local_file_select);
                    convertView.setTag(holder);

                    // File rows use the same height. The checkbox column is 0.2 of layoutW, and
                    // the icon is 0.6 of the row height (48 when more_item_profileH is 100).
                    ViewGroup.LayoutParams llp = holder.layout.getLayoutParams();
                    llp.height = (int) (lp.more_item_profileH * 0.8);
                    ViewGroup.LayoutParams lly = holder.selectLayout.getLayoutParams();
                    lly.width = (int) (lp.layoutW * 0.2);

                    ViewGroup.LayoutParams fly = holder.icon.getLayoutParams();
                    fly.height = (int) (lp.more_item_profileH * 0.8 * 0.6);
                    fly.width = (int) (lp.more_item_profileH * 0.8 * 0.6);
                    break;
            }
        } else {
            switch (ITEM_TYPE) {
                case ITEM_TYPE_RETURN:
                    rHolder = (ReturnHolder) convertView.getTag();
                    break;
                case ITEM_TYPE_FILE:
                    holder = (Holder) convertView.getTag();
                    break;
            }
        }

        setView(position, holder, rHolder);

        return convertView;
    }

    /**
     * Fills a row from the current state and installs its click handler. The "up" row calls
     * getLastFolder, and a file row either enters a folder or toggles a file's selection.
     */
    private void setView(final int position, final Holder holder, ReturnHolder rHolder) {
        switch (ITEM_TYPE) {
            case ITEM_TYPE_RETURN:
                // The "up" row shows the name of the current folder, the top of filePath.
                if (filePath.get(filePath.size() - 1).getName() != null) {
                    rHolder.name.setText(filePath.get(filePath.size() - 1)
                            .getName());
                }
                rHolder.layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Acts only when the clicked layout's parent carries a ReturnHolder tag.
                        if (((View) v.getParent()).getTag() instanceof ReturnHolder) {
                            getLastFolder();
                        }
                    }
                });
                break;
            case ITEM_TYPE_FILE:
                final File f;
                // Skips the "up" row: with it present, position 3 maps to fileList index 2.
                if (returnList.size() == 0) {
                    f = fileList.get(position);
                } else {
                    f = fileList.get(position - 1);
                }
                if (!StringUtil.isEmpty(f.getName()))
                    holder.name.setText(f.getName());

                holder.date.setText(FileUtil.transferLongToDate(Long.valueOf(f
                        .lastModified())));
                // Folders get no size and no checkbox, so only plain files can be ticked. A file's
                // checkbox state comes from looking up its path in seleFiles.
                if (f.isDirectory()) {
                    holder.icon.setBackgroundResource(R.drawable.file_folder);
                    holder.size.setVisibility(View.GONE);
                    holder.select.setVisibility(View.GONE);
                } else {
                    holder.icon.setBackgroundResource(FileUtil.getFileSuffixResId(f
                            .getName()));
                    holder.size.setVisibility(View.VISIBLE);
                    holder.size.setText(FileUtil.FormetFileSize(f.length()));
                    holder.select.setVisibility(View.VISIBLE);
                    if (seleFiles.get(f.getPath()) == null) {
                        holder.select
                                .setBackgroundResource(R.drawable.list_checkbox_n_small);
                    } else {
                        holder.select
                                .setBackgroundResource(R.drawable.list_checkbox_a_small);
                    }
                }

                // The file is looked up again from position at click time instead of reusing f.
                holder.layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (((View) v.getParent()).getTag() instanceof Holder) {
                            final File f1;
                            if (returnList.size() == 0) {
                                f1 = fileList.get(position);
                            } else {
                                f1 = fileList.get(position - 1);
                            }

                            if (f1.isDirectory()) {
                                // Pushes the folder and makes it the "up" row. It empties the list
                                // so the old contents are not shown while loading, saves the
                                // scroll position recorded when scrolling last stopped, and jumps
                                // to the top before starting the load.
                                filePath.add(f1);
                                returnList.clear();
                                returnList.add(f1.getName());
                                fileList.clear();
                                if (localCallBack != null) {
                                    localCallBack.onListefilePath(filePath);
                                }
                                stopPos.add(stop_position);
                                stopTop.add(stop_top);
                                notifyDataSetChanged();
                                mListView.setSelectionFromTop(0, 0);
                                loadFileList(f1, null);
                            } else {
                                // A ticked file is unticked. Otherwise checks run in order: over
                                // limitSize, empty (a long length below 0.1 means 0 bytes), then
                                // the count. For example, with maxNum 3 and 3 files ticked, a
                                // fourth is refused, and the message appears only when the context
                                // is a FileActivity.
                                if (seleFiles.get(f1.getPath()) != null) {
                                    holder.select
                                            .setBackgroundResource(R.drawable.list_checkbox_n_small);
                                    seleFiles.remove(f1.getPath());
                                } else {
                                    if (f1.length() > limitSize) {
                                        T.showLong(
                                                mContext,
                                                "文件“" + f1.getName() + "”大小超过"
                                                        + FileUtil
                                                        .FormetFileSize(limitSize));
                                    } else {
                                        if (f1.length() < 0.1) {
                                            T.showLong(
                                                    mContext,
                                                    "文件“" + f1.getName() + "”为空文件");
                                        } else {
                                            if (seleFiles.size() >= maxNum) {
                                                if (mContext instanceof FileActivity) {
                                                    T.showShort(CAMApp.getInstance(),
                                                            ((FileActivity) mContext)
                                                                    .getLimitMsg());
                                                }
                                            } else {
                                                holder.select
                                                        .setBackgroundResource(R.drawable.list_checkbox_a_small);
                                                seleFiles.put(f1.getPath(), f1);
                                            }
                                        }
                                    }
                                }
                                // Fires after every tap on a file, including taps whose selection
                                // was refused.
                                if (localCallBack != null) {
                                    localCallBack.onListenseleFiles(seleFiles);
                                }
                            }
                        }
                    }
                });
                break;
        }
    }

    class ReturnHolder {
        RelativeLayout layout;
        ImageView icon;
        TextView name;
    }

    class Holder {
        RelativeLayout layout = null;
        ImageView icon, select;
        TextView name, size, date;
        RelativeLayout selectLayout;
    }

    /**
     * Runs on the loader thread. For a camera folder it first uses the media store listing,
     * already newest first, if that listing is not empty. Otherwise it lists the folder directly:
     * a camera folder keeps even unreadable entries and is sorted by time, and any other folder
     * keeps readable entries sorted by FileUtil.sortFile. A null folder or a failed listFiles
     * gives an empty list.
     */
    ArrayList<File> getFileList(File file) {
        ArrayList<File> fileList = new ArrayList<File>();
        if (file != null) {
            boolean isCameraDirectory = isCameraDirectory(file);
            if (isCameraDirectory) {
                ArrayList<File> cameraFiles = getCameraFileList(file);
                if (cameraFiles != null && cameraFiles.size() > 0) {
                    return cameraFiles;
                }
            }

            File[] files = file.listFiles();
            if (files != null) {
                File temp;
                for (int i = 0; i < files.length; i++) {
                    temp = files[i];
                    if (temp != null && (isCameraDirectory || temp.canRead())) {
                        fileList.add(temp);
                    }
                }
                if (isCameraDirectory) {
                    // Each timestamp is read once before sorting, so the comparator sees fixed
                    // values during the sort.
                    final HashMap<String, Long> modifiedMap = new HashMap<String, Long>();
                    File f;
                    for (int i = 0; i < fileList.size(); i++) {
                        f = fileList.get(i);
                        if (f != null) {
                            modifiedMap.put(f.getPath(), f.lastModified());
                        }
                    }
                    // 按修改时间倒序，时间相同按名称排序
                    Collections.sort(fileList, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            if (f1 != null && f2 != null) {
                                Long modified1 = modifiedMap.get(f1.getPath());
                                Long modified2 = modifiedMap.get(f2.getPath());
                                // Newest first: with f1 at 100 and f2 at 200 the result is 100, so
                                // 1 is returned and f2 sorts ahead. Equal times fall back to a
                                // case-insensitive name order.
                                long result = (modified2 == null ? 0
                                        : modified2) - (modified1 == null ? 0 : modified1);
                                return (result > 0) ? 1 : ((result < 0) ? -1 : f1.getName().compareToIgnoreCase(f2.getName()));
                            }
                            return (f1 == null) ? -1 : 1;
                        }
                    });
                } else {
                    FileUtil.sortFile(fileList);
                }
            }
        }
        return fileList;
    }

    /**
     * Asks the media store for every indexed path that starts with the folder path, newest first.
     * The prefix match also returns entries in subfolders, so only paths whose parent equals the
     * folder are kept. Any failure yields an empty list, which makes getFileList fall back to
     * listFiles, and the cursor is closed in every case.
     */
    private ArrayList<File> getCameraFileList(File file) {
        ArrayList<File> result = new ArrayList<File>();
        Cursor cursor = null;
        try {
            String directoryPath = file.getAbsolutePath();
            // The trailing separator keeps a folder such as "/DCIM/Camera" from matching paths in
            // "/DCIM/Camera2".
            if (!directoryPath.endsWith(File.separator)) {
                directoryPath += File.separator;
            }
            String[] projection = new String[]{MediaStore.Files.FileColumns.DATA};
            String selection = MediaStore.Files.FileColumns.DATA + " LIKE ?";
            String[] args = new String[]{directoryPath + "%"};
            cursor = mContext.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    projection, selection, args, "date_modified DESC");
            if (cursor != null) {
                String path;
                File item;
                File parent;
                int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                while (cursor.moveToNext()) {
                    path = cursor.getString(dataIndex);
                    if (!StringUtil.isEmpty(path)) {
                        item = new File(path);
                        parent = item.getParentFile();
                        // 只保留直接位于该目录下的文件
                        if (parent != null && parent.equals(file)) {
                            result.add(item);
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            result.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * Separators and case are normalised first, so "/storage/emulated/0/DCIM/Camera" matches
     * "/dcim/camera".
     */
    private boolean isCameraDirectory(File file) {
        if (file == null) {
            return false;
        }
        String path = file.getAbsolutePath();
        if (path == null) {
            return false;
        }
        path = path.replace('\\', '/').toLowerCase();
        return path.endsWith("/dcim/camera");
    }

    /**
     * The loading views are looked up in the ListView's parent. Without a parent, loadingView
     * stays null, and showLoading and hideLoading do nothing.
     */
    private void initLoadingView() {
        if (mListView != null && mListView.getParent() instanceof View) {
            View root = (View) mListView.getParent();
            loadingView = root.findViewById(R.id.local_file_loading);
            Helper.setProgressFor6((ProgressBar) root.findViewById(R.id.local_file_loading_progress));
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The folder is listed off the main thread, and the result is posted back. It is applied only
     * if no newer load started and the folder is still current. The loading view is hidden, and
     * onLoaded runs, only when the result is applied, so a superseded reload skips its scroll
     * restore.
     */
    private void loadFileList(final File file, final Runnable onLoaded) {
        final int requestVersion = ++loadVersion;
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<File> list = getFileList(file);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 忽略过期的加载结果
                        if (requestVersion != loadVersion) {
                            return;
                        }
                        if (filePath == null || filePath.size() == 0) {
                            return;
                        }
                        File currentFolder = filePath.get(filePath.size() - 1);
                        if (currentFolder == null || !currentFolder.equals(file)) {
                            return;
                        }
                        fileList = list;
                        hideLoading();
                        notifyDataSetChanged();
                        if (onLoaded != null) {
                            onLoaded.run();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Scroll state 0 is the idle state; the first visible row and its top offset are saved each
     * time scrolling stops.
     */
    private void listener() {
        /**
         * 监听list的滚动状态
         */
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                if (scrollState == 0) {// 停止
                    stop_position = mListView.getFirstVisiblePosition();
                    View firstVisView = mListView.getChildAt(0);
                    stop_top = (firstVisView == null) ? 0 : firstVisView
                            .getTop();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * The restore is posted to the current looper instead of running inline, then the last saved
     * pair is popped. One pair was pushed for each folder entered, so the stacks hold an entry
     * whenever a folder is left.
     */
    private void moveToLastPosition() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setSelectionFromTop(stopPos.get(stopPos.size() - 1), stopTop.get(stopTop.size() - 1));
                stopPos.remove(stopPos.size() - 1);
                stopTop.remove(stopTop.size() - 1);
            }
        }, 0);
    }

    /**
     * 上一级文件夹
     */
    public boolean getLastFolder() {

        // Pops the current folder, and keeps the "up" row only when the new current folder is
        // below the root. If a folder remains, it reloads it, restores its scroll position and
        // returns false. It returns true once the stack is emptied. For example, [root, A, B]
        // becomes [root, A] with "up" row "A" and returns false, while [root] becomes [] and
        // returns true.
        if (filePath.size() > 0) {
            filePath.remove(filePath.size() - 1);
        }
        returnList.clear();
        if (filePath.size() > 1) {
            returnList.add(filePath.get(filePath.size() - 1).getName());
        }
        if (filePath.size() > 0) {
            fileList.clear();
            if (filePath != null) {
                localCallBack.onListefilePath(filePath);
            }

            notifyDataSetChanged();
            loadFileList(filePath.get(filePath.size() - 1), new Runnable() {
                @Override
                public void run() {
                    moveToLastPosition();
                }
            });
            return false;
        } else {
            return true;
        }
    }

    /**
     * The adapter passes its own filePath list and seleFiles map, not copies.
     */
    public interface LocalCallBack {
        void onListefilePath(ArrayList<File> filepath);

        void onListenseleFiles(HashMap<String, File> seleFiles);
    }

}
