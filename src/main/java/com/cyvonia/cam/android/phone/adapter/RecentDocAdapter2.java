/*
 * Backs a list of recent files in which each row shows a FileBean's name, type icon, size,
 * deadline, date and description, plus either an action button or a selection checkbox depending
 * on the mode. At bind time each row takes status and progress from download and upload maps
 * supplied by the host, keyed by file id. Taps open the file, hand a transfer to the
 * RecentCallBack, stop a running transfer through the app's runnable controllers, or toggle the
 * file in the selected map. batchOpe later removes the selected files from the list and from the
 * recent-file database. Transfer starts and selection changes reach the host only after
 * setRecentCallBack has been called.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.OtherFileDetailActivity;
import com.cyvonia.cam.android.phone.activity.YunFileDetailActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentDocAdapter2 extends BaseAdapter {
    private LayoutProportion lp = null;
    private Context mContext = null;
    private ArrayList<FileBean> list = null;

    /**
     * Mode values for status: in EDIT each row shows its action button, and in CANCEL each row
     * shows a selection checkbox and taps toggle selection.
     */
    private final int EDIT = 0;
    private final int CANCEL = 1;
    private int status = EDIT;

    /**
     * Operation codes accepted by batchOpe; only BATCH_DELETE removes anything, and batch records
     * the last code passed in.
     */
    private final int BATCH_SHARE = 7;
    private final int BATCH_DELETE = 8;
    private int batch = 0;

    private RecentCallBack recentCallBack = null;

    /**
     * Host hooks: a file handed over for upload or download, the current selection after each
     * toggle, and a size of 0 once a batch delete leaves the list empty.
     */
    public interface RecentCallBack {
        public void onListenUploadingFile(FileBean bean);

        public void onListenDownloadingFile(FileBean bean);

        public void onListenSeleFiles(HashMap<String, FileBean> selFiles);

        public void onListenFileSize(int size);
    }

    public void setRecentCallBack(RecentCallBack recentCallBack) {
        this.recentCallBack = recentCallBack;
    }

    /**
     * Selected files keyed by file id. The two transfer maps are replaced wholesale by the setters
     * and are held by reference, so later changes the host makes to them show up on the next
     * refresh. sharedFiles stays null until setSharedFiles is called.
     */
    private HashMap<String, FileBean> seleFiles = null;
    private HashMap<String, FileBean> downloadingFiles = null;
    private HashMap<String, FileBean> uploadingFiles = null;
    private HashMap<String, FileBean> sharedFiles = null;// 已经分享好的
    private LatelyFileDbHelper latelyHelper = null;

    /**
     * The caller's list is kept rather than copied, so removals in batchOpe and updates in
     * updateFile change the caller's list too.
     */
    public RecentDocAdapter2(Context context, ArrayList<FileBean> list) {
        this.mContext = context;
        this.list = list;
        this.lp = CAMApp.getInstance().getProportion();
        this.seleFiles = new HashMap<String, FileBean>();
        this.downloadingFiles = new HashMap<String, FileBean>();
        this.uploadingFiles = new HashMap<String, FileBean>();
        this.latelyHelper = CAMApp.getInstance().getLatelyFileDbHelper(
                CAMApp.getInstance().getTenant());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * View cache stored as the row's tag; the click listeners also check that tag to confirm the
     * click came from a bound row.
     */
    class Holder {
        public ImageView icon;
        public TextView name, size, deadline, date, from;
        public ProgressBar pb;
        public ImageView select;
        public Button open;
        public RelativeLayout opeLayout, detailLayout;
        public RelativeLayout itemLayout = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles convertView when given, so every field set in setView must be rewritten for
        // each row or it keeps the old row's value.
        View v = convertView;
        Holder holder = null;
        if (v == null) {
            holder = new Holder();
            v = LayoutInflater.from(mContext).inflate(R.layout.item_recentdoc,
                    null);
            holder.icon = (ImageView) v.findViewById(R.id.recent_item_icon);
            holder.name = (TextView) v.findViewById(R.id.recent_item_name);
            holder.size = (TextView) v.findViewById(R.id.recent_item_size);
            holder.deadline = (TextView) v
                    .findViewById(R.id.recent_item_deadline);
            holder.date = (TextView) v.findViewById(R.id.recent_item_date);
            holder.from = (TextView) v.findViewById(R.id.recent_item_fromorto);
            holder.pb = (ProgressBar) v.findViewById(R.id.recent_item_pb);
            holder.select = (ImageView) v.findViewById(R.id.recent_item_select);
            holder.open = (Button) v.findViewById(R.id.recent_item_openordownload);
            holder.opeLayout = (RelativeLayout) v.findViewById(R.id.recent_item_ope_layout);
            holder.detailLayout = (RelativeLayout) v.findViewById(R.id.recent_item_detail_layout);
            holder.itemLayout = (RelativeLayout) v.findViewById(R.id.recent_item_layout);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        // Sizes are reapplied on every bind from the app-wide proportions. For example,
        // more_item_profileH = 100 gives a row height of 85 and a square icon of 100 * 0.8 * 0.65
        // = 52; layoutW = 1080 gives an action area 216 wide and a button 172 wide by 115 high
        // (1080 * 0.16 * 2 / 3 = 115.2, truncated).
        ViewGroup.LayoutParams lp1 = holder.itemLayout.getLayoutParams();
        lp1.height = (int) (lp.more_item_profileH * 0.85);

        ViewGroup.LayoutParams lp2 = holder.icon.getLayoutParams();
        lp2.height = (int) (lp.more_item_profileH * 0.8 * 0.65);
        lp2.width = (int) (lp.more_item_profileH * 0.8 * 0.65);

        ViewGroup.LayoutParams lp3 = holder.opeLayout.getLayoutParams();
        lp3.width = (int) (lp.layoutW * 0.2);

        ViewGroup.LayoutParams lp4 = holder.open.getLayoutParams();
        lp4.width = (int) (lp.layoutW * 0.2 * 0.8);
        lp4.height = (int) (lp.layoutW * 0.2 * 0.8 * 2 / 3);

        setView(position, holder);
        return v;
    }

    private void setView(final int position, final Holder holder) {
        FileBean file = list.get(position);
        // Text fields are written with the value when non-empty and cleared otherwise, so a
        // recycled row does not keep the previous row's name, deadline or description.
        if (!StringUtil.isEmpty(file.getName())) {
            holder.name.setText(file.getName());
        } else {
            holder.name.setText("");
        }
        holder.icon.setBackgroundResource(FileUtil.getFileSuffixResId(file
                .getName()));
        if (!StringUtil.isEmpty(file.getDeadLine())) {
            holder.deadline.setText(file.getDeadLine());
        } else {
            holder.deadline.setText("");
        }
        holder.size.setText(FileUtil.FormetFileSize(file.getSize()));

        // The date prefers a nonzero "recenttime" in the extend JSON and falls back to the bean's
        // own date. If extend is not valid JSON, the exception is printed and the date view is
        // left unwritten.
        String extend = file.getExtend();
        if (!StringUtil.isEmpty(extend)) {
            JSONObject extenJsonObj;
            try {
                extenJsonObj = new JSONObject(extend);
                long time = extenJsonObj.optLong("recenttime", 0);
                if (time != 0) {
                    holder.date.setText(FileUtil.transferLongToDate(time));
                } else {
                    holder.date.setText(FileUtil.transferLongToDate(file
                            .getDate()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            holder.date.setText(FileUtil.transferLongToDate(file.getDate()));
        }
        if (!StringUtil.isEmpty(file.getDescription())) {
            holder.from.setText(file.getDescription());
        } else {
            holder.from.setText("");
        }

        // Live transfer state is copied into the list bean itself, upload after download, so an id
        // present in both maps ends up with the upload entry's status and progress.
        if (downloadingFiles != null) {
            FileBean downloadFile = downloadingFiles.get(file.getId());
            if (downloadFile != null) {
                file.setStatus(downloadFile.getStatus());
                file.setProgress(downloadFile.getProgress());
            }
        }
        if (uploadingFiles != null) {
            FileBean uploadFile = uploadingFiles.get(file.getId());
            if (uploadFile != null) {
                file.setStatus(uploadFile.getStatus());
                file.setProgress(uploadFile.getProgress());
            }
        }

        // The checkbox image is refreshed on every bind, so a recycled row cannot show another
        // file's selection.
        if (seleFiles != null) {
            FileBean sFile = seleFiles.get(file.getId());
            if (sFile != null) {
                holder.select.setBackgroundResource(R.drawable.list_checkbox_a_small);
            } else {
                holder.select.setBackgroundResource(R.drawable.list_checkbox_n_small);
            }
        }

        // The shared flag is set on the bean held in sharedFiles, found by the row's id.
        if (sharedFiles != null) {
            FileBean sFile = sharedFiles.get(file.getId());
            if (sFile != null) {
                sFile.setShared(true);// 添加分享标志
            }
        }

        // The raw status is first reduced by getFileOpeType to one of four display cases, which
        // set the button label and choose whether the progress bar or the date and description
        // lines are shown. Only case 13 shows the progress bar with the bean's progress.
        switch (FileUtil.getFileOpeType(file.getStatus())) {
        case 11:
            holder.open.setText("更多");
            holder.deadline.setVisibility(View.GONE);
            holder.pb.setVisibility(View.GONE);
            holder.date.setVisibility(View.VISIBLE);
            holder.from.setVisibility(View.VISIBLE);
            break;
        case 12:
            holder.open.setText("继续");
            holder.deadline.setVisibility(View.VISIBLE);
            holder.pb.setVisibility(View.GONE);
            holder.date.setVisibility(View.VISIBLE);
            holder.from.setVisibility(View.VISIBLE);
            break;
        case 13:
            holder.open.setText("暂停");
            holder.deadline.setVisibility(View.VISIBLE);
            holder.pb.setVisibility(View.VISIBLE);
            holder.pb.setProgress(file.getProgress());
            holder.date.setVisibility(View.GONE);
            holder.from.setVisibility(View.GONE);
            break;
        case 14:
            holder.open.setText("下载");
            holder.deadline.setVisibility(View.VISIBLE);
            holder.pb.setVisibility(View.GONE);
            holder.date.setVisibility(View.VISIBLE);
            holder.from.setVisibility(View.VISIBLE);
            break;
        }
        // Mode decides last which of the button and the checkbox is visible, overriding nothing
        // set above. A status value other than EDIT or CANCEL leaves both as the recycled view had
        // them.
        if (status == EDIT) {
            holder.select.setVisibility(View.GONE);
            holder.open.setVisibility(View.VISIBLE);
        } else if (status == CANCEL) {
            holder.open.setVisibility(View.GONE);
            holder.select.setVisibility(View.VISIBLE);
        }

        // The item layout's parent must carry a Holder tag, otherwise the click is ignored. The
        // bean is read again by position at click time, so it reflects any status merged since
        // binding.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View parent = (View) v.getParent();
                Object o = parent.getTag();
                if (!(o instanceof Holder)) {
                    return;
                }

                FileBean file = list.get(position);
                // In EDIT mode the raw status picks the action. Statuses 0, 2 and 4 open the file.
                // Statuses 3, 6 and 7 are set to 1 and queued for upload, while 10 is queued
                // without a change. Statuses 5, 8, 9 and 11 are set to 12 and queued for download.
                // Status 1 stops the transfer, and 12 is set to 8 and then stopped.
                if (status == EDIT) {
                    switch (file.getStatus()) {
                    case 0:
                        openFile(file);
                        break;
                    case 1:
                        fileUpDoneCancel(file);
                        break;
                    case 2:
                        openFile(file);
                        break;
                    case 3:
                        file.setStatus(1);
                        fileUploadStart(file);
                        break;
                    case 4:
                        openFile(file);
                        break;
                    case 5:
                        file.setStatus(12);
                        fileDownloadStart(file);
                        break;
                    case 6:
                        file.setStatus(1);
                        fileUploadStart(file);
                        break;
                    case 7:
                        file.setStatus(1);
                        fileUploadStart(file);
                        break;
                    case 8:
                        file.setStatus(12);
                        fileDownloadStart(file);
                        break;
                    case 9:
                        file.setStatus(12);
                        fileDownloadStart(file);
                        break;
                    case 10:
                        fileUploadStart(file);
                        break;
                    case 11:
                        file.setStatus(12);
                        fileDownloadStart(file);
                        break;
                    case 12:
                        file.setStatus(8);
                        fileUpDoneCancel(file);
                        break;
                    }
                } else if (status == CANCEL) {
                    // In CANCEL mode a selected file is deselected. An unselected file with status
                    // 1 or 12 is refused with a toast, and any other unselected file is selected.
                    // The host then receives the whole map after every tap.
                    FileBean sFile = seleFiles.get(file.getId());
                    if (sFile != null) {
                        holder.select.setBackgroundResource(R.drawable.list_checkbox_n_small);
                        seleFiles.remove(file.getId());
                    } else if (file.getStatus() == 1) {
                        T.showShort(CAMApp.getInstance(), "该文件正在上传");
                    } else if (file.getStatus() == 12) {
                        T.showShort(CAMApp.getInstance(), "该文件正在下载");
                    } else {
                        holder.select.setBackgroundResource(R.drawable.list_checkbox_a_small);
                        seleFiles.put(file.getId(), file);
                    }
                    if (recentCallBack != null) {
                        recentCallBack.onListenSeleFiles(seleFiles);
                    }
                }
                // Rebinds every row so that status changes made above show up.
                notifyDataSetChanged();
            }
        });
        holder.open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's view three levels up must carry the Holder tag, which ties this
                // check to the nesting in item_recentdoc.
                View parent = (View) v.getParent().getParent().getParent();
                Object o = parent.getTag();
                if (!(o instanceof Holder)) {
                    return;
                }
                FileBean file = list.get(position);
                // Same status table as a row tap, except that statuses 0, 2 and 4 open a detail
                // screen instead of the file. The cloud detail screen is chosen when
                // isJumpYunDetailActivity accepts the bean, and the other detail screen otherwise,
                // which also receives lastActivity 4.
                switch (file.getStatus()) {
                case 0:
                    if (FileUtil.isJumpYunDetailActivity(file)) {
                        Intent intent = new Intent(mContext,
                                YunFileDetailActivity.class);
                        intent.putExtra("isFromMyShareFile", false);
                        intent.putExtra("backStr", "最近文件");
                        intent.putExtra("extra_file_bean", file);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext,
                                OtherFileDetailActivity.class);
                        intent.putExtra("lastActivity", 4);
                        intent.putExtra("extra_file_bean", file);
                        intent.putExtra("backStr", "最近文件");
                        mContext.startActivity(intent);
                    }
                    break;
                case 1:
                    fileUpDoneCancel(file);
                    break;
                case 2:
                    if (FileUtil.isJumpYunDetailActivity(file)) {
                        Intent intent = new Intent(mContext,
                                YunFileDetailActivity.class);
                        intent.putExtra("isFromMyShareFile", false);
                        intent.putExtra("backStr", "最近文件");
                        intent.putExtra("extra_file_bean", file);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext,
                                OtherFileDetailActivity.class);
                        intent.putExtra("lastActivity", 4);
                        intent.putExtra("extra_file_bean", file);
                        intent.putExtra("backStr", "最近文件");
                        mContext.startActivity(intent);
                    }
                    break;
                case 3:
                    file.setStatus(1);
                    fileUploadStart(file);
                    break;
                case 4:
                    if (FileUtil.isJumpYunDetailActivity(file)) {
                        Intent intent = new Intent(mContext,
                                YunFileDetailActivity.class);
                        intent.putExtra("isFromMyShareFile", false);
                        intent.putExtra("backStr", "最近文件");
                        intent.putExtra("extra_file_bean", file);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext,
                                OtherFileDetailActivity.class);
                        intent.putExtra("lastActivity", 4);
                        intent.putExtra("extra_file_bean", file);
                        intent.putExtra("backStr", "最近文件");
                        mContext.startActivity(intent);
                    }
                    break;
                case 5:
                    file.setStatus(12);
                    fileDownloadStart(file);
                    break;
                case 6:
                    file.setStatus(1);
                    fileUploadStart(file);
                    break;
                case 7:
                    file.setStatus(1);
                    fileUploadStart(file);
                    break;
                case 8:
                    file.setStatus(12);
                    fileDownloadStart(file);
                    break;
                case 9:
                    file.setStatus(12);
                    fileDownloadStart(file);
                    break;
                case 10:
                    fileUploadStart(file);
                    break;
                case 11:
                    file.setStatus(12);
                    fileDownloadStart(file);
                    break;
                case 12:
                    file.setStatus(8);
                    fileUpDoneCancel(file);
                    break;
                }
                notifyDataSetChanged();
            }
        });
    }

   

    /**
     * Switching mode rebinds all rows but leaves seleFiles as it is, so the host calls clearMap or
     * batchOpe to drop a previous selection.
     */
    public void setStatus(int status) {
        this.status = status;
        notifyDataSetChanged();
    }

    /**
     * Replaces the backing list by reference; seleFiles keeps any ids already selected.
     */
    public void setList(ArrayList<FileBean> list) {
        this.list = null;
        this.list = list;
        notifyDataSetChanged();
    }

    public ArrayList<FileBean> getList() {
        return list;
    }

    /**
     * Swaps in the new bean at the index of the first bean whose id equals taskId, so the row
     * keeps its place. If no id matches, nothing changes and no refresh happens.
     */
    public void updateFile(String taskId, FileBean fileBean) {
        for (int i = 0; i < list.size(); i++) {
            String id = list.get(i).getId();
            if (taskId.equals(id)) {
                list.remove(i);
                list.add(i, fileBean);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The new bean is always inserted at the top first, so the search also scans that bean. When
     * an id matches and the upload map holds taskId, that upload entry is marked as cloud and
     * given status BATCH_SHARE (7), and status 7 queues an upload again on the next tap.
     */
    public void addUpdateFile(String taskId, FileBean fileBean) {
        list.add(0, fileBean);
        for (int i = 0; i < list.size(); i++) {
            String id = list.get(i).getId();
            if (taskId.equals(id)) {
                if (uploadingFiles != null) {
                    FileBean uploadingFile = uploadingFiles.get(taskId);
                    if (uploadingFile != null) {
                        uploadingFiles.get(taskId).setYun(true);
                        uploadingFiles.get(taskId).setStatus(BATCH_SHARE);
                    }
                }
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null map is ignored and the previous map stays in use, which keeps setView's merge
     * working.
     */
    public void setDownloadFiles(HashMap<String, FileBean> downloadFiles) {
        if (downloadFiles != null) {
            this.downloadingFiles = downloadFiles;
            notifyDataSetChanged();
        }
    }

    public void setUploadFiles(HashMap<String, FileBean> uploadFiles) {
        if (uploadFiles != null) {
            this.uploadingFiles = uploadFiles;
            notifyDataSetChanged();
        }
    }

    /**
     * 添加文件到下载队列
     */
    private void fileDownloadStart(FileBean file) {
        // A missing runnable id defaults to the file id, so that fileUpDoneCancel can later find
        // this task under the same key.
        if (StringUtil.isEmpty(file.getRunnableId())) {
            file.setRunnableId(file.getId());
        }
        if (recentCallBack != null) {
            recentCallBack.onListenDownloadingFile(file);
        }
    }

    /**
     * 打开文件
     */
    private void openFile(FileBean file) {
        // With a stored path the file is opened as is. If that fails and the path does not contain
        // the file name, the name is appended and the open is tried once more. Otherwise a toast
        // reports that the file may have been renamed, moved or deleted.
        if (!(StringUtil.isEmpty(file.getPath()))) {
            if (!OpenFileUtil.openFile(mContext, file, false, true,
                    100)) {
                if (file.getPath().indexOf(file.getName()) == -1) {
                    String path = file.getPath() + File.separator
                            + file.getName();
                    file.setPath(path);
                    if (!OpenFileUtil.openFile(mContext, file, false, true,
                            100)) {
                        T.showShort(CAMApp.getInstance(), "文件可能被重命名、移动或删除");
                    }
                } else {
                    T.showShort(CAMApp.getInstance(), "文件可能被重命名、移动或删除");
                }
            }
        } else {
            // Without a stored path, the cloud download folder is tried first and then the chat
            // file folder, using the original name when one is set. The bean's path is overwritten
            // at each try, so the last path tried stays on the bean.
            String path;
            String oriName = file.getOriName();
            path = FileUtils.getCloudPathDir() + File.separator
                    + (StringUtil.isEmpty(oriName) ? file.getName() : file.getOriName());
            file.setPath(path);
            if (!OpenFileUtil.openFile(mContext, file, false, true,
                        100)) {
                path = FileUtils.getChatFilePathDir() + File.separator
                        + (StringUtil.isEmpty(oriName) ? file.getName() : file.getOriName());
                file.setPath(path);
                if (!OpenFileUtil.openFile(mContext, file, false, true,
                        100)) {
                    T.showShort(CAMApp.getInstance(), "文件可能被重命名、移动或删除");
                }
            }
        }
    }

    /**
     * 添加文件到上传队列
     */
    private void fileUploadStart(FileBean file) {
        // Does nothing for a null bean or one without an id; the host's callback is what actually
        // queues the upload.
        if (file != null) {
            if (!StringUtil.isEmpty(file.getId())) {
                if (recentCallBack != null) {
                    recentCallBack.onListenUploadingFile(file);
                }
            }
        }
    }

    /**
     * 取消上传或下载
     */
    private void fileUpDoneCancel(FileBean file) {
        if (file != null) {
            // The runnable id is looked up in all three transfer controllers, and every task found
            // under it is stopped. A bean with no runnable id is left untouched and no refresh
            // happens.
            if (!StringUtil.isEmpty(file.getRunnableId())) {
                FileUpload fileUpload = CAMApp.getInstance().getSimpleFileRunnableControlInst()
                        .getFileUpload(file.getRunnableId());
                DownFile downFile = CAMApp.getInstance().getDownFileRunnableControlInst()
                        .getDownFile(file.getRunnableId());
                UploadFile uploadFile = CAMApp.getInstance().getMultiFileUpControlInst()
                        .getUploadFile(file.getRunnableId());
                if (fileUpload != null) {
                    fileUpload.setCancel();
                }
                if (downFile != null) {
                    downFile.stop();
                }
                if (uploadFile != null) {
                    uploadFile.stop();
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 批量删除和批量分享
     * 
     * @param bat
     */
    public void batchOpe(int bat, boolean isOpen) {
        // Any code other than BATCH_DELETE only clears the selection, so batch sharing is left to
        // the host.
        batch = bat;
        if (seleFiles != null) {
            if (bat == BATCH_DELETE) {
                // Each selected bean is matched against the list with equals, and only the first
                // match is removed. A cloud file keeps its database row but is marked as no longer
                // recent, while a local file's row is deleted. The inner loop stops right after
                // its removal, so the list is never changed while it is still being iterated.
                for (Map.Entry<String, FileBean> entry : seleFiles.entrySet()) {
                    String key = entry.getKey();
                    if (!StringUtil.isEmpty(key)) {
                        FileBean sFile = seleFiles.get(key);
                        if (sFile != null) {
                            if (bat == BATCH_DELETE) {
                                for (int i = 0; i < list.size(); i++) {
                                    FileBean file = list.get(i);
                                    if (file != null && file.equals(sFile)) {
                                        list.remove(file);
                                        if (latelyHelper != null) {
                                            if (file.isYun()) {
                                                latelyHelper.updateIsRecent(file.getId(), false);
                                            } else {
                                                latelyHelper.deleFile(file.getId());
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // The host hears a size only when the deletes empty the list, and that size is
                // always 0.
                if (list.size() == 0) {
                    if (recentCallBack != null) {
                        recentCallBack.onListenFileSize(0);
                    }
                }
            }
            // The selection is cleared for every code, and all rows are rebound so the checkboxes
            // reset.
            seleFiles.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 清除已选择文件数据
     * 
     */

    public void clearMap() {
        // Clears the selection without telling the host through onListenSeleFiles; only the
        // checkboxes are redrawn.
        if (seleFiles != null) {
            seleFiles.clear();
            notifyDataSetChanged();
        }
    }

    public HashMap<String, FileBean> getSharedFiles() {
        return sharedFiles;
    }

    /**
     * The map is held by reference; the shared flag is applied to its beans during the rebind that
     * follows.
     */
    public void setSharedFiles(HashMap<String, FileBean> sharedFiles) {
        this.sharedFiles = null;
        this.sharedFiles = sharedFiles;
        notifyDataSetChanged();
    }

}
