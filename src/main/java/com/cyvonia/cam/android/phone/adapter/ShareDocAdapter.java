/*
 * Shows the contents of a shared-document folder tree as list rows and handles navigation, opening
 * and selection from taps. The constructor takes the first FileBean of the given list as the
 * starting folder, lists its children and hides the last-folder bar. parFiles records each folder
 * entered, and fileList holds the rows now shown. getView sizes each row from the app's
 * LayoutProportion and hands binding to setView. In EDIT status, tapping a folder descends into it
 * and tapping a file opens DocDetailActivity; in the other status, taps toggle the file in
 * seleFiles, keyed by id, and the bottom action bar is shown.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.DocDetailActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ShareDocAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutProportion lp = null;
    /**
     * These views belong to the hosting screen. The adapter only changes their visibility or text,
     * for example the last-folder bar when entering a subfolder and the bottom bar in selection
     * mode.
     */
    private RelativeLayout lastFolderLayout = null;
    private TextView lastFolder = null;
    private LinearLayout bottomLayout = null;
    private RelativeLayout downloadLayout = null;
    private RelativeLayout canceLayout = null;
    private RelativeLayout deleLayout = null;
    private TextView download = null;
    private TextView cancel = null;
    private TextView delete = null;
    private RelativeLayout rightLayout = null;
    private TextView right = null;
    /**
     * Folder whose children are listed now; replaced each time a folder row is tapped in EDIT
     * status.
     */
    private FileBean parentFileBean = null;
    private File patentFile = null;
    /**
     * Children of the current folder; these are the rows that getCount counts and setView binds.
     */
    private ArrayList<FileBean> fileList = null;
    /**
     * Set by setView to the item being bound; it is only meaningful during that call.
     */
    private FileBean fileBean;
    /**
     * The caller's list; only its first element is used, as the root folder.
     */
    private ArrayList<FileBean> list = null;
    /**
     * Selected files keyed by FileBean id, so selecting the same id twice stores it once. It is
     * created only when the list is non-empty.
     */
    private HashMap<String, FileBean> seleFiles = null;

    /**
     * Maps a lower-case file extension to a drawable id; the "default" key is the fallback in
     * selection mode.
     */
    private HashMap<String, Integer> iconMap;
    /**
     * Folders entered so far, root first; each tap into a folder appends it.
     */
    private ArrayList<FileBean> parFiles = null;
    /**
     * The two modes of the adapter; status decides how rows are drawn and what a tap does.
     */
    private final int EDIT = 0, CANCEL = 1;

    private int status = EDIT;

    public ShareDocAdapter(Context context,
            RelativeLayout lastFolderReLayout, TextView lastFolder,
            LinearLayout bottomLayout, TextView download, TextView cancel,
            TextView delete, RelativeLayout downloadReLayout,
            RelativeLayout cancelReLayout, RelativeLayout deleReLayout,
            RelativeLayout rightLayout, TextView right, ArrayList<FileBean> list) {
        this.mContext = context;
        this.lastFolderLayout = lastFolderReLayout;
        this.lastFolder = lastFolder;
        this.bottomLayout = bottomLayout;
        this.cancel = cancel;
        this.download = download;
        this.delete = delete;
        this.downloadLayout = downloadReLayout;
        this.canceLayout = cancelReLayout;
        this.deleLayout = deleReLayout;
        this.rightLayout = rightLayout;
        this.right = right;
        this.list = list;
        lp = CAMApp.getInstance().getProportion();
        lastFolderReLayout.setVisibility(View.GONE);
        iconMap = FileUtil.getFileIconMap();
        // With an empty list there is no root folder: fileList is empty so no rows are shown, and
        // seleFiles and parFiles stay null.
        if (list.size() == 0) {
            fileList = new ArrayList<FileBean>();
        } else {
            parentFileBean = list.get(0);
            fileList = parentFileBean.getFileList();
            seleFiles = new HashMap<String, FileBean>();
            parFiles = new ArrayList<FileBean>();
            parFiles.add(parentFileBean);
        }

        listener();
    }

    private void listener() {
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    class Holder {
        RelativeLayout itemLayout;
        RelativeLayout centerLayout;
        ImageView icon;
        ImageView select;
        TextView name;
        TextView shared;
        TextView size;
        TextView date;
        ProgressBar pb;
        Button loading;
        boolean isClicked = false;
    }

    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {
        Holder holder = null;
        View view = convertView;
        if (convertView == null) {
            holder = new Holder();
            view = View.inflate(mContext, R.layout.list_item_sharedoc, null);
            holder.itemLayout = (RelativeLayout) view
                    .findViewById(R.id.item_share_layout);
            holder.icon = (ImageView) view.findViewById(R.id.item_share_icon);
            holder.name = (TextView) view.findViewById(R.id.item_share_name);
            holder.size = (TextView) view.findViewById(R.id.item_share_size);
            holder.date = (TextView) view.findViewById(R.id.item_share_date);
            holder.shared = (TextView) view.findViewById(R.id.item_share_shared);
            holder.select = (ImageView) view.findViewById(R.id.item_share_select);
            holder.pb = (ProgressBar) view.findViewById(R.id.item_share_pb);
            holder.loading = (Button) view.findViewById(R.id.item_share_loading);
            holder.centerLayout = (RelativeLayout) view
                    .findViewById(R.id.item_share_detail_layout);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Sizes are set on each bind from LayoutProportion. The row is 0.8 of more_item_profileH,
        // and the icon is a square 0.8 of more_item_otherH on each side. The middle block is 0.6
        // of layoutW, and the loading button is more_item_otherH wide and 0.7 of it high. For
        // example, more_item_otherH 100 gives an 80 by 80 icon and a 100 by 70 button.
        ViewGroup.LayoutParams le = holder.itemLayout.getLayoutParams();
        le.height = (int) ((double) lp.more_item_profileH * 0.8);
        le = holder.icon.getLayoutParams();
        le.height = (int) ((double) lp.more_item_otherH * 0.8);
        le = holder.icon.getLayoutParams();
        le.width = (int) ((double) lp.more_item_otherH * 0.8);
        le = holder.centerLayout.getLayoutParams();
        le.width = (int) ((double) lp.layoutW * 0.6);
        le = holder.loading.getLayoutParams();
        le.width = lp.more_item_otherH;
        le = holder.loading.getLayoutParams();
        le.height = (int) ((double) lp.more_item_otherH * 0.7);
        setView(position, holder);
        return view;
    }

    private void setView(final int position, final Holder holder) {
        // fileList is read at this position, so this reflects whichever folder was entered last,
        // once notifyDataSetChanged has rebound the rows.
        fileBean = fileList.get(position);
        holder.name.setText(fileBean.getName());
        // Visibility is set on every bind, so a recycled row does not keep the shared mark of an
        // earlier item.
        if (fileBean.isShared()) {
            holder.shared.setVisibility(View.VISIBLE);
        } else {
            holder.shared.setVisibility(View.GONE);
        }
        // EDIT status hides checkboxes and the bottom bar. Folders get the folder icon and a date;
        // files get an icon by suffix and a formatted size.
        if (status == EDIT) {
            holder.select.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            if (fileBean.isDirectory()) {
                holder.icon.setBackgroundResource(R.drawable.file_folder);
                holder.date.setVisibility(View.VISIBLE);
                holder.date.setText(FileUtil.transferLongToDate(Long.valueOf(fileBean.getDate())));
                holder.loading.setVisibility(View.GONE);
            } else {
                holder.icon.setBackgroundResource(FileUtil.getFileSuffixResId(fileBean.getName()));
                holder.size.setText(FileUtil.FormetFileSize(fileBean.getSize()));
                holder.size.setVisibility(View.VISIBLE);
            }
        } else {
            holder.loading.setVisibility(View.GONE);
            holder.select.setVisibility(View.VISIBLE);
            // The checked state comes from seleFiles on each bind rather than from the holder, so
            // a recycled row shows the selection of the item now in it.
            holder.isClicked = seleFiles.containsKey(fileBean.getId());
            holder.select.setBackgroundResource(holder.isClicked ? R.drawable.list_checkbox_a_small : R.drawable.list_checkbox_n_small);
            bottomLayout.setVisibility(View.VISIBLE);

            if (fileBean.isDirectory()) {
                holder.icon.setBackgroundResource(R.drawable.file_folder);
                holder.size.setVisibility(View.GONE);
            } else {
                if (!StringUtil.isEmpty(fileBean.getName())) {
                    // The extension is the text after the last dot, lower-cased. A name with no
                    // dot gives lastIndexOf -1, so the whole name is used: "Report.PDF" gives
                    // "pdf", and "README" gives "readme", which falls back to the default icon
                    // unless it is mapped.
                    String prefix = fileBean.getName().substring(
                            fileBean.getName().lastIndexOf(".") + 1,
                            fileBean.getName().length()).toLowerCase();
                    if (prefix != null && iconMap.get(prefix) != null) {
                        holder.icon.setBackgroundResource(iconMap.get(prefix));
                    } else {
                        holder.icon.setBackgroundResource(iconMap.get("default"));
                    }
                }
                holder.size.setText(FileUtil.FormetFileSize(fileBean.getSize()));
            }

            holder.date.setText(FileUtil.transferLongToDate(Long.valueOf(fileBean.getDate())));
            if (fileBean.isShared()) {
                holder.shared.setVisibility(View.VISIBLE);
            }
        }

        ViewGroup.LayoutParams le = holder.itemLayout.getLayoutParams();
        le.height = (int) ((double) lp.more_item_profileH * 0.8);

        // The listener is replaced on every bind and captures this position and holder, so a tap
        // acts on the item now shown in the row.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter status tells what a tap does; outside EDIT status, the tap toggles
                // selection.
                if (status == EDIT) {
                        if (fileList.get(position).isDirectory()) {
                            // To descend, the tapped folder becomes the current one, its children
                            // replace fileList, and it is appended to parFiles. The last-folder
                            // bar then shows its name, and the list redraws with the new children.
                            parentFileBean = fileList.get(position);
                            lastFolder.setText(fileList.get(position).getName());
                            fileList = parentFileBean.getFileList();
                            parFiles.add(parentFileBean);
                            lastFolderLayout.setVisibility(View.VISIBLE);
                            notifyDataSetChanged();
                        } else {
                            Log.e("yun", "tiaozhun:"+fileList.get(position).getSize());
                            Intent intent = new Intent(mContext, DocDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("activity", "shareDoc");
                            // The file bean goes to DocDetailActivity under "extra_file_bean",
                            // along with an "activity" value of "shareDoc".
                            bundle.putSerializable("extra_file_bean", (Serializable) fileList.get(position));
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                } else {
                    // On a toggle, the holder flag and the checkbox image flip together, and
                    // seleFiles gains or loses the item's id. notifyDataSetChanged then rebinds
                    // the rows, which read the state back from seleFiles.
                    if (holder.isClicked) {
                        holder.select.setBackgroundResource(R.drawable.list_checkbox_n_small);
                        holder.isClicked = false;
                        seleFiles.remove(fileList.get(position).getId());
                        
                    } else {
                        holder.select.setBackgroundResource(R.drawable.list_checkbox_a_small);
                        holder.isClicked = true;
                        seleFiles.put(fileList.get(position).getId(), fileList.get(position));
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }
}
