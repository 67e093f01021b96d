/*
 * Backs a list of file attachments. Each row shows a FileBean's name and formatted size. Tapping
 * the row body tries to open the file, and tapping the delete area removes that entry and
 * refreshes the list. The adapter keeps the caller's ArrayList itself, so removals made here
 * change that same list object. A Holder caches each row's views in the row's tag, and setView
 * rebinds the texts and fresh click listeners on every getView call because rows are recycled
 * across positions.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

public class AttachmentListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Null is tolerated by getCount and getItem, which then report zero rows and null; setView and
     * the delete handler assume the list is non-null.
     */
    private ArrayList<FileBean> list = null;
    private LayoutProportion proportion;

    public AttachmentListAdapter(Context mContext,
            ArrayList<FileBean> attachmentList, CAMApp camApp) {
        this.mContext = mContext;
        this.list = attachmentList;
        // Only the proportion is kept from the app object; Holder reads its row height and layout
        // width when a row is first inflated.
        this.proportion = camApp.getProportion();
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled row already carries its Holder in the tag, so the findViewById lookups run
        // once per inflated row rather than on every bind.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.attachment_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        setView(position, holder);
        return convertView;
    }

    private void setView(int position, Holder holder) {

        FileBean file = list.get(position);
        // 设置第一行数据
        holder.fileNameTv.setText(file.getName());
        // 设置第二行数据
        holder.fileSizeTv.setText(FileUtil.FormetFileSize(file.getSize()));
        // New listeners are attached on each bind so that a recycled row acts on the FileBean at
        // its current position rather than the one it was built for.
        holder.delLay.setOnClickListener(new DelOnclick(file));
        holder.itemLay.setOnClickListener(new ItemOnclick(file));
    }

    class DelOnclick implements View.OnClickListener {

        FileBean bean;

        public DelOnclick(FileBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {

            // Matches by id rather than by position, so the listener removes its own entry even
            // after earlier rows were deleted. Only the first entry with that id is removed, and
            // the loop breaks right after the removal and refresh.
            for (int i = 0; i < list.size(); i++) {
                FileBean fileB = list.get(i);
                if (bean.getId().equals(fileB.getId())) {
                    list.remove(fileB);
                    AttachmentListAdapter.this.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    class ItemOnclick implements View.OnClickListener {

        FileBean bean;

        public ItemOnclick(FileBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {

            // An empty path and a failed open each show a toast, but only for beans whose isAdd()
            // is false; otherwise the tap shows nothing.
            if (!StringUtil.isEmpty(bean.getPath())) {
                if (!OpenFileUtil.openFile(mContext, bean, false, false, 5)) {
                    if (!bean.isAdd()) {
                        T.showShort(CAMApp.getInstance(), "文件可能被重命名、移动或删除");
                    }
                }
            } else {
                if (!bean.isAdd()) {
                    T.showShort(CAMApp.getInstance(), "文件路径为空");
                }
            }
        }

    }

    class Holder {

        RelativeLayout itemLay;

        RelativeLayout delLay;

        TextView fileNameTv;

        TextView fileSizeTv;

        public Holder(View convertView) {
            itemLay = (RelativeLayout) convertView.findViewById(R.id.body_lay);
            delLay = (RelativeLayout) convertView
                    .findViewById(R.id.del_btn_lay);
            fileNameTv = (TextView) convertView
                    .findViewById(R.id.file_name_tv);
            fileSizeTv = (TextView) convertView
                    .findViewById(R.id.file_size_tv);

            // Fixes the row height and caps the name width at 60 percent of the layout width; a
            // layoutW of 1080 gives a maximum of 648 after the int cast.
            itemLay.getLayoutParams().height = proportion.tableRowH;
            fileNameTv.setMaxWidth((int) (proportion.layoutW * 0.6));
        }

    }

}
