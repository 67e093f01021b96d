/*
 * Fills a ListView with file and folder entries, plus an optional back row on top, and handles
 * folder navigation, multi-selection and per-file download actions through row clicks. Entering a
 * folder pushes it onto filePath and pushes the current scroll position onto stopPos/stopTop. It
 * then empties the list and asks the YunCallBack to load the folder; a back step pops the path,
 * and a later setList with isMove true restores the saved scroll. The status field switches
 * between browse mode, where clicks open, resume or pause files, and selection mode, where clicks
 * toggle entries in seleFiles for batchOpe to apply and clear. Download state arrives through
 * setDownloadingFiles and is copied onto list beans as rows are drawn.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.YunFileDetailActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class YunFileAdapter extends BaseAdapter
{
    /**
     * Context used to inflate rows, start the detail screen and open local files.
     */
    private Context mContext;

    /**
     * The list this adapter fills; the constructor installs a scroll listener on it and
     * moveToLastPosition scrolls it back.
     */
    private ListView mListView;

    /**
     * Screen proportions from the application object; every row, icon and button size in getView
     * is a fraction of its more_item_profileH or layoutW.
     */
    private LayoutProportion lp = null;

    /**
     * Browse mode value of status: checkboxes are hidden and clicks act on files directly.
     */
    private final int EDIT = 0;

    /**
     * Selection mode value of status: file rows show checkboxes and clicks toggle them.
     */
    private final int CANCEL = 1;

    /**
     * Current mode, changed through setStatus; the click handlers read this field when clicked, so
     * a mode change also affects rows already on screen.
     */
    private int status = EDIT;

    /**
     * Holds the label of the back row and has zero or one entry, because whenDir and getLastFolder
     * clear it before adding; its size also decides whether list positions are shifted by one.
     */
    private ArrayList<String> returnList = null;

    /**
     * Entries of the current folder; list position p maps to index p when returnList is empty and
     * to p - 1 otherwise.
     */
    private ArrayList<FileBean> fileList = null;

    /** 选中的文件列表 */
    private HashMap<String, FileBean> seleFiles = null;

    /**
     * Stack of entered folders, innermost last; whenDir pushes, getLastFolder pops, and the whole
     * stack goes to onListenFilePath after each change.
     */
    private ArrayList<FileBean> filePath = null;

    /**
     * First-visible positions saved by whenDir and popped by moveToLastPosition; kept entry for
     * entry in step with stopTop.
     */
    private ArrayList<Integer> stopPos = null;

    /**
     * Top pixel offsets of the first visible row, paired with the same index in stopPos.
     */
    private ArrayList<Integer> stopTop = null;

    /**
     * Type of the row being bound, written by getView and read by setView; the starting value 2
     * matches neither row type.
     */
    private int ITEM_TYPE = 2;

    private final int ITEM_TYPE_RETURN = 0;

    private final int ITEM_TYPE_FILE = 1;

    /** 返回上级文件夹条 */
    ReturnHolder rHolder = null;

    /** 文件条 */
    Holder holder = null;

    /**
     * Recent-file store for the current tenant, used only by notDownload.
     */
    private LatelyFileDbHelper dbHelpter = null;

    /** 正在下载的文件集合 */
    private HashMap<String, FileBean> downloadingFiles = null;

    /** 批量删除 */
    private final int BATCH_DELETE = 9;

    /** 批量分享 */
    private final int BATCH_SHARE = 10;

    /** 批量取消分享 */
    private final int BATCH_SHARE_CANCEL = 11;

    /** 下载 */
    private final int BATCH_DOWNLOAD = 12;

    private int maxNum = -1;

    /**
     * Last resting first-visible position and top offset, written by the scroll listener and
     * snapshotted by whenDir.
     */
    private int stop_position;

    private int stop_top;

    /** 回调 */
    private YunCallBack yunCallBack = null;

    /**
     * Creates every collection up front so the accessors work before the first setList, and hooks
     * the scroll listener onto listView at once.
     */
    public YunFileAdapter(Context context, ListView listView)
    {
        this.mContext = context;
        this.mListView = listView;
        lp = CAMApp.getInstance().getProportion();
        seleFiles = new HashMap<String, FileBean>();
        downloadingFiles = new HashMap<String, FileBean>();
        filePath = new ArrayList<FileBean>();

        // The helper is picked by the tenant current at construction and is not switched
        // afterwards.
        dbHelpter = CAMApp.getInstance().getLatelyFileDbHelper(
                CAMApp.getInstance().getTenant());

        returnList = new ArrayList<String>();
        stopPos = new ArrayList<Integer>();
        stopTop = new ArrayList<Integer>();

        fileList = new ArrayList<FileBean>();
        listener();
    }

    /**
     * Returns the live list object, so changes made through it by the caller show on the next
     * notifyDataSetChanged.
     */
    public ArrayList<FileBean> getFileList()
    {
        return fileList;
    }

    public void setMaxNum(int maxNum)
    {
        this.maxNum = maxNum;
    }

    public void setYunCallBack(YunCallBack yunCallBack)
    {
        this.yunCallBack = yunCallBack;
    }

    /**
     * Records the position only when scrolling comes to rest, so whenDir saves a resting position
     * rather than one taken mid-fling.
     */
    private void listener()
    {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == SCROLL_STATE_IDLE)
                {
                    stop_position = mListView.getFirstVisiblePosition();
                    View view1 = mListView.getChildAt(0);
                    // With no child views, as in an empty list, the offset falls back to 0.
                    stop_top = view1 == null ? 0 : view1.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
            }
        });
    }

    @Override
    public int getCount()
    {
        // One extra row for the back entry inside a folder: 3 files in a subfolder give 4 rows, 3
        // files at the top give 3.
        return this.fileList.size() + this.returnList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Rows are bound straight from fileList in setView, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Two layouts, back row and file row, so the ListView only recycles a row into a row of
        // the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only the first row can be the back row, and only while returnList holds a label.
        if (position == 0 && returnList.size() != 0)
        {
            return ITEM_TYPE_RETURN;
        }
        else
        {
            return ITEM_TYPE_FILE;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Kept in the field because setView switches on the field rather than its type argument.
        ITEM_TYPE = getItemViewType(position);
        // New rows inflate their layout, build a holder, store it as the view tag and size their
        // children; recycled rows just take the holder back from the tag.
        if (convertView == null)
        {
            switch (ITEM_TYPE)
            {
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
                    // Back row height is 0.8 of more_item_profileH and its icon half of that: 200
                    // gives a 160 row and an 80 by 80 icon.
                    rHolder.layout.getLayoutParams().height = (int) (lp.more_item_profileH * 0.8);
                    rHolder.icon.getLayoutParams().height = (int) (lp.more_item_profileH
                            * 0.8 * 0.5);
                    rHolder.icon.getLayoutParams().width = (int) (lp.more_item_profileH
                            * 0.8 * 0.5);

                    break;
                case ITEM_TYPE_FILE:
                    convertView = View.inflate(mContext,
                            R.layout.item_yunfile, null);
                    holder = new Holder();
                    holder.icon = (ImageView) convertView
                            .findViewById(R.id.item_yun_icon);
                    holder.name = (TextView) convertView
                            .findViewById(R.id.item_yun_name);
                    holder.size = (TextView) convertView
                            .findViewById(R.id.item_yun_size);
                    holder.date = (TextView) convertView
                            .findViewById(R.id.item_yun_date);
                    holder.shared = (TextView) convertView
                            .findViewById(R.id.item_yun_shared);
                    holder.select = (ImageView) convertView
                            .findViewById(R.id.item_yun_select);
                    holder.pb = (ProgressBar) convertView
                            .findViewById(R.id.item_yun_pb);
                    holder.loading = (Button) convertView
                            .findViewById(R.id.item_yun_loading);
                    holder.loadLayout = (RelativeLayout) convertView
                            .findViewById(R.id.item_yun_loading_layout);
                    holder.layout = (RelativeLayout) convertView
                            .findViewById(R.id.item_yun_layout);

                    convertView.setTag(holder);
                    // File row height is 0.85 of more_item_profileH and its icon 0.52 of it: 200
                    // gives a 170 row and a 104 by 104 icon.
                    holder.layout.getLayoutParams().height = (int) (lp.more_item_profileH * 0.85);
                    // The action column takes a fifth of layoutW, so 1000 gives a 200-wide column.
                    holder.loadLayout.getLayoutParams().width = (int) (lp.layoutW * 0.2);
                    holder.icon.getLayoutParams().height = (int) (lp.more_item_profileH
                            * 0.8 * 0.65);
                    holder.icon.getLayoutParams().width = (int) (lp.more_item_profileH
                            * 0.8 * 0.65);
                    // The button is 0.16 of layoutW wide and two thirds of that high: 1000 gives
                    // 160 by 106, the cast dropping the fraction of 106.67.
                    holder.loading.getLayoutParams().height = (int) (lp.layoutW
                            * 0.2 * 0.8 * 2 / 3);
                    holder.loading.getLayoutParams().width = (int) (lp.layoutW
                            * 0.2 * 0.8);
                    break;

                default:
                    break;
            }
        }
        else
        {
            switch (ITEM_TYPE)
            {
                case ITEM_TYPE_RETURN:
                    rHolder = (ReturnHolder) convertView.getTag();
                    break;
                case ITEM_TYPE_FILE:
                    holder = (Holder) convertView.getTag();
                    break;

                default:
                    break;
            }
        }
        // Both holder fields are passed; only the one matching ITEM_TYPE is used, and the other
        // may belong to an earlier row or be null.
        setView(position, holder, rHolder, ITEM_TYPE);
        return convertView;
    }

    /**
     * Binds one row and attaches its click handlers; the handlers capture position and look the
     * bean up again when clicked, so they act on whatever fileList holds at that index then.
     */
    private void setView(final int position, Holder holder,
            ReturnHolder rHolder, int type)
    {
        switch (ITEM_TYPE)
        {
            case ITEM_TYPE_RETURN:
                // Here position is 0, the only position the back row can have.
                if (returnList.get(position) != null)
                {
                    rHolder.name.setText(returnList.get(position));
                }

                rHolder.layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        // Acts only when the clicked layout's parent row carries a ReturnHolder
                        // tag.
                        if (((View) v.getParent()).getTag() instanceof ReturnHolder)
                        {
                            getLastFolder();
                        }
                    }
                });

                break;
            case ITEM_TYPE_FILE:
                final FileBean bean;

                // Skips over the back row: with a label shown, row 1 is fileList index 0.
                if (returnList.size() == 0)
                {
                    bean = fileList.get(position);
                }
                else
                {
                    bean = fileList.get(position - 1);
                }

                // Copies status and progress from the downloading entry with the same id onto the
                // list bean, so a reloaded list still shows transfers started earlier.
                if (downloadingFiles != null)
                {
                    FileBean downingBean = downloadingFiles.get(bean.getId());
                    if (downingBean != null)
                    {
                        bean.setStatus(downingBean.getStatus());
                        bean.setProgress(downingBean.getProgress());
                    }

                }

                // Checkbox image by whether the id is in seleFiles; in browse mode the box is
                // hidden further down anyway.
                if (seleFiles != null)
                {
                    FileBean sBean = (FileBean) seleFiles.get(bean.getId());
                    if (sBean != null)
                    {
                        holder.select
                                .setBackgroundResource(R.drawable.list_checkbox_a_small);
                    }
                    else
                    {
                        holder.select
                                .setBackgroundResource(R.drawable.list_checkbox_n_small);
                    }
                }

                if (bean.isDirectory())
                {
                    holder.icon.setBackgroundResource(R.drawable.file_folder);
                }
                else
                {
                    int resId = FileUtil.getFileSuffixResId(bean.getName());
                    holder.icon.setBackgroundResource(resId);
                }

                // A null or empty name clears the text so a recycled row does not keep its
                // previous name.
                if (!StringUtil.isEmpty(bean.getName()))
                {
                    holder.name.setText(bean.getName());
                }
                else
                {
                    holder.name.setText("");
                }

                // The badge set here can be hidden again by the operation-kind switch further
                // down.
                if (bean.isShared())
                {
                    holder.shared.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.shared.setVisibility(View.GONE);
                }

                // Browse mode: folders show only their date; files show size and the action
                // column, and only this branch attaches the button listener.
                if (status == EDIT)
                {
                    holder.select.setVisibility(View.GONE);

                    if (bean.isDirectory())
                    {
                        holder.date.setVisibility(View.VISIBLE);
                        holder.date.setText(FileUtil.transferLongToDate(bean
                                .getDate()));
                        holder.loadLayout.setVisibility(View.GONE);
                        holder.size.setVisibility(View.GONE);
                        holder.pb.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.size.setText(FileUtil.FormetFileSize(bean
                                .getSize()));
                        holder.size.setVisibility(View.VISIBLE);
                        holder.loading.setVisibility(View.VISIBLE);
                        holder.date.setText(FileUtil.transferLongToDate(bean
                                .getDate()));
                        holder.loadLayout.setVisibility(View.VISIBLE);

                        // The button re-reads the bean at click time and acts on its status code;
                        // codes not listed return without effect.
                        holder.loading.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v)
                            {
                                // Fires only when the view three levels above the button carries a
                                // Holder tag.
                                if (((View) v.getParent().getParent()
                                        .getParent()).getTag() instanceof Holder)
                                {
                                    FileBean fileBean;

                                    if (returnList.size() == 0)
                                    {
                                        fileBean = fileList.get(position);
                                    }
                                    else
                                    {
                                        fileBean = fileList.get(position - 1);
                                    }

                                    // Codes 5, 8 and 9 set 12, mark the bean recent and pass it to
                                    // fileDownloadStart; 12 sets 8 and stops the transfer; 4 opens
                                    // the detail screen and returns; 2 and 9 break out to the
                                    // detail-screen launch after the switch.
                                    switch (fileBean.getStatus())
                                    {
                                        case 2:
                                            break;
                                        case 4:
                                        {
                                            Intent intent = new Intent(
                                                    mContext,
                                                    YunFileDetailActivity.class);
                                            intent.putExtra(
                                                    "isFromMyShareFile",
                                                    false);
                                            intent.putExtra(
                                                    "extra_file_bean",
                                                    fileBean);
                                            intent.putExtra(
                                                    "backStr",
                                                    "我的云盘");
                                            mContext.startActivity(intent);
                                        }
                                            return;
                                        case 5:
                                            /** 继续下载 */
                                            fileBean.setStatus(12);
                                            fileBean.setRecent(true);

                                            fileDownloadStart(fileBean);
                                            return;
                                        case 8:
                                            fileBean.setStatus(12);
                                            fileBean.setRecent(true);

                                            fileDownloadStart(fileBean);
                                            return;
                                        case 9:
                                            fileBean.setStatus(12);
                                            fileBean.setRecent(true);

                                            fileDownloadStart(fileBean);
                                            break;
                                        case 12:
                                            /** 暂停下载 */
                                            fileBean.setStatus(8);
                                            fileBean.setRecent(true);

                                            // The button path does not call notifyDataSetChanged,
                                            // so the label changes on the next refresh, for
                                            // example from setDownloadingFiles.
                                            fileDownloadCancel(fileBean);
                                            return;
                                        default:
                                            return;
                                    }

                                    // 打开文件详情
                                    Intent intent = new Intent(mContext,
                                            YunFileDetailActivity.class);
                                    intent.putExtra(
                                            "isFromMyShareFile",
                                            false);
                                    intent.putExtra(
                                            "extra_file_bean",
                                            fileBean);
                                    intent.putExtra(
                                            "backStr",
                                            "我的云盘");
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                    }

                }
                else if (status == CANCEL)
                {

                    // Selection mode hides the button; folders hide the checkbox so they can only
                    // be entered, files show it.
                    holder.loading.setVisibility(View.GONE);
                    if (seleFiles.get(bean.getId()) != null)
                    {
                        holder.select
                                .setBackgroundResource(R.drawable.list_checkbox_a_small);
                    }
                    else
                    {
                        holder.select
                                .setBackgroundResource(R.drawable.list_checkbox_n_small);
                    }

                    if (bean.isDirectory())
                    {
                        holder.select.setVisibility(View.GONE);
                        holder.size.setVisibility(View.GONE);
                        holder.date.setVisibility(View.VISIBLE);
                        holder.date.setText(FileUtil.transferLongToDate(bean
                                .getDate()));
                        holder.loadLayout.setVisibility(View.GONE);
                        holder.pb.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.select.setVisibility(View.VISIBLE);
                        holder.size.setVisibility(View.VISIBLE);
                        holder.size.setText(FileUtil.FormetFileSize(bean
                                .getSize()));
                        holder.loadLayout.setVisibility(View.VISIBLE);
                    }
                    // In selection mode the date text is set for folders and files alike.
                    holder.date.setText(FileUtil.transferLongToDate(bean
                            .getDate()));
                }

                // FileUtil maps the raw status to one of four operation kinds, each setting the
                // button label; of these only 13 shows the progress bar with the bean's progress
                // and hides the date, 12 and 13 also hide the shared badge, and other values leave
                // the views as set above.
                switch (FileUtil.getFileOpeType(bean.getStatus()))
                {
                    case 11:
                        holder.loading.setText("更多");
                        holder.date.setVisibility(View.VISIBLE);
                        holder.pb.setVisibility(View.GONE);
                        break;
                    case 12:
                        holder.loading.setText("继续");

                        holder.date.setVisibility(View.VISIBLE);
                        holder.shared.setVisibility(View.GONE);
                        holder.pb.setVisibility(View.GONE);
                        break;
                    case 13:
                        holder.loading.setText("暂停");

                        /** 下载中显示进度条 */
                        holder.date.setVisibility(View.GONE);
                        holder.shared.setVisibility(View.GONE);

                        holder.pb.setVisibility(View.VISIBLE);
                        holder.pb.setProgress(bean.getProgress());
                        holder.shared.setVisibility(View.GONE);
                        break;
                    case 14:
                        holder.loading.setText("下载");

                        holder.date.setVisibility(View.VISIBLE);
                        holder.pb.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }

                // Whole-row click: in browse mode folders are entered and files handled by status
                // code; in selection mode files are toggled in seleFiles.
                holder.layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        // Acts only when the layout's parent is a file row.
                        if (((View) v.getParent()).getTag() instanceof Holder)
                        {
                            FileBean fileBean;

                            if (returnList.size() == 0)
                            {
                                fileBean = fileList.get(position);
                            }
                            else
                            {
                                fileBean = fileList.get(position - 1);
                            }

                            if (status == EDIT)
                            {
                                if (fileBean.isDirectory())
                                {
                                    whenDir(fileBean);
                                }
                                else
                                {
                                    // The same status codes as the button, except that 2 and 4
                                    // open the local file, and 9 only starts the download again,
                                    // as 5 and 8 do. notifyDataSetChanged runs after every
                                    // branch so the row shows the new status.
                                    switch (fileBean.getStatus())
                                    {
                                        case 2:
                                            openFile(fileBean);
                                            break;
                                        case 4:
                                            openFile(fileBean);
                                            break;
                                        case 5:
                                            /** 继续下载 */
                                            fileBean.setStatus(12);
                                            fileBean.setRecent(true);

                                            fileDownloadStart(fileBean);
                                            break;
                                        case 8:
                                            fileBean.setStatus(12);
                                            fileBean.setRecent(true);

                                            fileDownloadStart(fileBean);
                                            break;
                                        case 9:
                                            fileBean.setStatus(12);
                                            fileBean.setRecent(true);

                                            fileDownloadStart(fileBean);
                                            break;
                                        case 12:
                                            /** 暂停下载 */
                                            fileBean.setStatus(8);
                                            fileBean.setRecent(true);

                                            fileDownloadCancel(fileBean);
                                            break;
                                        default:
                                            break;
                                    }

                                    notifyDataSetChanged();
                                }
                            }
                            else if (status == CANCEL)
                            {
                                // Folders are entered even in selection mode, since they cannot be
                                // selected.
                                if (fileBean.isDirectory())
                                {
                                    whenDir(fileBean);
                                }
                                else
                                {
                                    CAMLog.e("mcloud", "debug whenclick fileId="
                                            + fileBean.getId() + " runid="
                                            + fileBean.getRunnableId());

                                    // Toggle: a selected file is removed; an unselected one is
                                    // added unless its status is 12, which shows a toast and
                                    // leaves the selection unchanged. Only the captured row's
                                    // checkbox is redrawn, with no full refresh.
                                    if (seleFiles.get(fileBean
                                            .getId()) != null)
                                    {
                                        holder.select
                                                .setBackgroundResource(R.drawable.list_checkbox_n_small);
                                        seleFiles
                                                .remove(fileBean
                                                        .getId());
                                    }
                                    else if (fileBean
                                            .getStatus() == 12)
                                    {
                                        T.showShort(CAMApp
                                                .getInstance(), "该文件正在下载");
                                    }
                                    else
                                    {
                                        holder.select
                                                .setBackgroundResource(R.drawable.list_checkbox_a_small);
                                        seleFiles
                                                .put(fileBean
                                                        .getId(),
                                                        fileBean);
                                    }
                                    // Sends the live map after every click on a file, including
                                    // the refused case.
                                    if (yunCallBack != null)
                                    {
                                        yunCallBack
                                                .onListenSeleFiles(seleFiles);
                                    }
                                }
                            }
                        }

                    }
                });

                break;

            default:
                break;
        }
    }

    /** 当点击的文件是文件夹时 */
    private void whenDir(FileBean fileBean)
    {
        // Saves navigation state before leaving: the folder joins filePath, its name becomes the
        // back-row label, and the current scroll snapshot is pushed for the way back. Entering B
        // from A gives filePath [A, B] and a back row reading B.
        filePath.add(fileBean);

        returnList.clear();
        returnList.add(fileBean.getName());

        stopPos.add(stop_position);
        stopTop.add(stop_top);

        // Without a callback the path and scroll stacks still grow, but the list is not cleared
        // and no folder load is requested.
        if (yunCallBack != null)
        {
            fileList.clear();
            notifyDataSetChanged();

            yunCallBack.onListenFilePath(filePath);
            yunCallBack.onListenFolder(fileBean, false);
        }
    }

    /**
     * Takes EDIT (0) or CANCEL (1); any other value makes setView skip both mode branches. Redraws
     * at once so every visible row switches mode.
     */
    public void setStatus(int st)
    {
        status = st;
        notifyDataSetChanged();
    }

    /**
     * Restores and pops the newest saved position after 100 ms, so the new rows are laid out
     * first; each call needs one entry pushed earlier by whenDir, and the Handler binds to the
     * calling thread's looper.
     */
    private void moveToLastPosition()
    {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run()
            {
                mListView.setSelectionFromTop(
                        stopPos.get(stopPos.size() - 1),
                        stopTop.get(stopTop.size() - 1));

                stopPos.remove(stopPos.size() - 1);
                stopTop.remove(stopTop.size() - 1);
            }
        }, 100);
    }

    /**
     * Views of a file row, kept in the row tag so recycled rows skip findViewById.
     */
    class Holder
    {
        ImageView icon;

        TextView name;

        TextView size;

        TextView date;

        TextView shared;

        ImageView select;

        Button loading;

        ProgressBar pb;

        RelativeLayout layout;

        RelativeLayout loadLayout;
    }

    /**
     * Views of the back row, kept in its tag.
     */
    class ReturnHolder
    {
        ImageView icon;

        TextView name;

        RelativeLayout layout;
    }

    /**
     * Pops the innermost folder and asks the callback to load its parent with isGetLast true. From
     * [A, B] it drops B, labels the back row A and loads A; from [A] the path empties, the back
     * row disappears and a new bean with a fixed id is sent. An empty path does nothing, and the
     * scroll stacks are popped later through setList with isMove.
     */
    public void getLastFolder()
    {
        if (filePath != null)
        {
            if (filePath.size() > 0)
            {
                FileBean fileBean = new FileBean();
                fileBean.setId("00000000000000000000000000000000");
                filePath.remove(filePath.size() - 1);
                returnList.clear();
                if (filePath.size() > 0)
                {
                    returnList.add(filePath.get(filePath.size() - 1).getName());
                    fileBean = filePath.get(filePath.size() - 1);
                }

                // No redraw happens here; the cleared list shows on the next notifyDataSetChanged,
                // such as the one in setList.
                if (yunCallBack != null)
                {
                    fileList.clear();
                    yunCallBack.onListenFilePath(filePath);
                    yunCallBack.onListenFolder(fileBean, true);
                }
            }
        }
    }

    /**
     * Adopts the caller's map as the downloading set and redraws; null is ignored and the previous
     * map kept. fileDownloadStart later adds to this same map object.
     */
    public void setDownloadingFiles(HashMap<String, FileBean> downingFiles)
    {
        if (downingFiles != null)
        {
            this.downloadingFiles = downingFiles;
            notifyDataSetChanged();
        }
    }

    /**
     * Swaps in the caller's list object and redraws; with isMove true it also restores the scroll
     * saved by the latest whenDir. A null list is ignored.
     */
    public void setList(ArrayList<FileBean> list, boolean isMove)
    {
        if (list != null)
        {
            // The previous list object is emptied before being dropped, so a reference taken
            // earlier from getList or getFileList ends up empty.
            fileList.clear();
            fileList = null;
            fileList = list;
            notifyDataSetChanged();

            if (isMove)
            {
                moveToLastPosition();
            }
        }
    }

    /**
     * Same live list object as getFileList.
     */
    public ArrayList<FileBean> getList()
    {
        return fileList;
    }

    /**
     * 批量操作 操作类型:9:批量删除 10:批量分享 11:批量去除分享
     */
    public void batchOpe(int type, boolean isSuc)
    {
        // Applies a finished batch result: on success, delete drops the selected beans from
        // fileList, share and unshare set their shared flag, and download or failure change
        // nothing. In every case the selection is then cleared, the callback told and the list
        // redrawn. Matching uses FileBean.equals, and each selected bean affects at most the first
        // equal entry.
        if (seleFiles != null)
        {
            switch (type)
            {
                case BATCH_DELETE:
                    if (isSuc)
                    {
                        FileBean tempBean = null;
                        for (Map.Entry<String, FileBean> entry : seleFiles
                                .entrySet())
                        {
                            String key = (String) entry.getKey();
                            // Entries whose id key is empty are skipped.
                            if (!StringUtil.isEmpty(key))
                            {
                                tempBean = seleFiles.get(key);
                                if (tempBean != null)
                                {
                                    for (int i = 0; i < fileList.size(); i++)
                                    {
                                        FileBean bean = fileList.get(i);
                                        if (bean != null && bean.equals(tempBean))
                                        {
                                            // Breaking right after the removal keeps the index
                                            // loop from walking over the shifted entries.
                                            fileList.remove(bean);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    break;
                case BATCH_SHARE:
                    if (isSuc)
                    {
                        FileBean bean = null;
                        FileBean tempBean = null;
                        for (Map.Entry<String, FileBean> entry : seleFiles
                                .entrySet())
                        {
                            String key = (String) entry.getKey();
                            if (!StringUtil.isEmpty(key))
                            {
                                tempBean = seleFiles.get(key);
                                if (tempBean != null)
                                {
                                    for (int i = 0; i < fileList.size(); i++)
                                    {
                                        bean = fileList.get(i);
                                        if (bean != null && bean.equals(tempBean))
                                        {
                                            bean.setShared(true);
                                            break;
                                        }
                                    }
                                }
                            }

                        }
                    }

                    break;
                case BATCH_SHARE_CANCEL:
                    if (isSuc)
                    {
                        FileBean bean = null;
                        FileBean tempBean = null;
                        for (Map.Entry<String, FileBean> entry : seleFiles
                                .entrySet())
                        {
                            String key = (String) entry.getKey();
                            if (!StringUtil.isEmpty(key))
                            {
                                tempBean = seleFiles.get(key);
                                if (tempBean != null)
                                {
                                    for (int i = 0; i < fileList.size(); i++)
                                    {
                                        bean = fileList.get(i);
                                        if (bean != null && bean.equals(tempBean))
                                        {
                                            bean.setShared(false);
                                            break;
                                        }
                                    }
                                }
                            }

                        }
                    }
                    break;
                case BATCH_DOWNLOAD:
                    break;

                default:
                    break;
            }

            // The same map object is emptied, so anyone holding it from onListenSeleFiles sees it
            // empty.
            seleFiles.clear();
            if (yunCallBack != null)
            {
                yunCallBack.onListenSeleFiles(seleFiles);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Drops the selection and redraws without telling the callback, unlike batchOpe.
     */
    public void clearMap()
    {
        if (seleFiles != null)
        {
            seleFiles.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Records the bean under its id in the downloading map and hands it to
     * onListenDownloadingFile; no transfer is started in this class. Beans with an empty id are
     * ignored.
     */
    private void fileDownloadStart(FileBean fileBean)
    {
        if (fileBean != null)
        {
            if (!StringUtil.isEmpty(fileBean.getId()))
            {
                if (downloadingFiles != null)
                {
                    downloadingFiles.put(fileBean.getId(), fileBean);
                    if (yunCallBack != null)
                    {
                        yunCallBack.onListenDownloadingFile(fileBean);
                    }
                }
            }
        }
    }

    /**
     * Stops the transfer found by the bean's runnable id in the application's download control;
     * the bean stays in downloadingFiles with the status the caller set. Beans without a runnable
     * id are ignored.
     */
    private void fileDownloadCancel(FileBean fileBean)
    {
        if (fileBean != null)
        {
            if (!StringUtil.isEmpty(fileBean.getRunnableId()))
            {
                DownFile df = CAMApp.getInstance()
                        .getDownFileRunnableControlInst()
                        .getDownFile(fileBean.getRunnableId());
                if (df != null)
                {
                    df.stop();
                }
            }
        }
    }

    /**
     * Sets status 5 in memory and in the recent-file store, and calls the path and original-name
     * updates for this id; openFile calls it when no local copy of a type 2 file opens.
     */
    private void notDownload(FileBean fileBean)
    {
        fileBean.setStatus(5);
        notifyDataSetChanged();

        if (dbHelpter != null)
        {
            dbHelpter.updateFileStatus(fileBean.getId(),
                    5);
            dbHelpter.updateFilePath(fileBean.getId());
            dbHelpter.updateFileOriName(fileBean.getId());
        }
    }

    /** 打开文件 */
    private void openFile(FileBean fileBean)
    {
        // With a stored path it tries that path, and if opening fails and the path lacks the name,
        // retries with the name appended: "/dl" with "a.pdf" gives "/dl/a.pdf". Without a path it
        // builds one from oriName, or name when oriName is empty, in a directory chosen by type.
        // Each tried path stays on the bean even when opening fails.
        if (!StringUtil.isEmpty(fileBean.getPath()))
        {
            boolean isOpened = OpenFileUtil.openFile(mContext, fileBean, false, true, 100);
            if (!isOpened)
            {
                // A path that already contains the name is not retried.
                if (fileBean.getPath().indexOf(fileBean.getName()) == -1)
                {
                    fileBean.setPath(fileBean.getPath() + File.separator
                            + fileBean.getName());
                    if (!OpenFileUtil.openFile(mContext, fileBean, false, true, 100))
                    {
                        T.showShort(CAMApp.getInstance(), "文件可能被重命名、移动或删除");
                    }
                }
                else
                {
                    T.showShort(CAMApp.getInstance(), "文件可能被重命名、移动或删除");
                }
            }
        }
        else
        {
            String oriName = fileBean.getOriName();
            // Type 2 tries the cloud directory, then the chat-file directory, and calls
            // notDownload if both fail; types 1 and 3 try one directory and show a toast on
            // failure; other types do nothing.
            if (fileBean.getType() == 2)
            {
                fileBean.setPath(FileUtils.getCloudPathDir()
                        + File.separator
                        + (StringUtil.isEmpty(oriName) ? fileBean.getName()
                                : fileBean.getOriName()));
                if (!OpenFileUtil.openFile(mContext, fileBean, false, true, 100))
                {
                    fileBean.setPath(FileUtils.getChatFilePathDir()
                            + File.separator
                            + (StringUtil.isEmpty(oriName) ? fileBean.getName()
                                    : fileBean.getOriName()));
                    if (!OpenFileUtil.openFile(mContext, fileBean, false, true, 100))
                    {
                        notDownload(fileBean);
                    }
                }

            }
            else if (fileBean.getType() == 1)
            {
                fileBean.setPath(FileUtils.getChatFilePathDir()
                        + File.separator
                        + (StringUtil.isEmpty(oriName) ? fileBean.getName()
                                : fileBean.getOriName()));
                if (!OpenFileUtil.openFile(mContext, fileBean, false, true, 100))
                {
                    T.showShort(CAMApp.getInstance(), "文件可能被重命名、移动或删除");
                }
            }
            else if (fileBean.getType() == 3)
            {
                fileBean.setPath(FileUtils.getCloudPathDir()
                        + File.separator
                        + (StringUtil.isEmpty(oriName) ? fileBean.getName()
                                : fileBean.getOriName()));
                if (!OpenFileUtil.openFile(mContext, fileBean, false, true, 100))
                {
                    T.showShort(CAMApp.getInstance(), "文件可能被重命名、移动或删除");
                }

            }
        }
    }

    /**
     * How the host screen hears of selection changes, the folder path, folder loads (isGetLast
     * true from getLastFolder, false from whenDir) and files to download; every method receives
     * the adapter's live objects.
     */
    public interface YunCallBack
    {
        /** 监听被选中的文件 */
        public void onListenSeleFiles(HashMap<String, FileBean> seleFiles);

        /** 监听当前的文件路径 */
        public void onListenFilePath(ArrayList<FileBean> filePath);

        /** 监听当前文件夹 */
        public void onListenFolder(FileBean fileBean, boolean isGetLast);

        /** 监听当前下载中文件 */
        public void onListenDownloadingFile(FileBean fileBean);
    }
}
