/*
 * Shows a list of FileBean attachments, each with icon, name, size, a progress bar and one action
 * button, and turns taps into file operations. setView picks the button label and progress
 * visibility from a type derived from the bean's status, then attaches two listeners: ItemOnclick
 * for a tap on the row and OpenOnclick for the button. Both listeners read the numeric status and
 * may rewrite it. They then open the file, show its detail screen, or hand it to the download or
 * upload service. Cancelling looks up the running transfer by the bean's runnable ID in three
 * controllers held by the application object. Beans flagged as added are handled apart: the button
 * removes them from the list instead of transferring.
 */
package com.cyvonia.cam.android.application.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.activity.CreatMeetingActivity;
import com.cyvonia.cam.android.meeting.activity.MeetingDetailActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.OtherFileDetailActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.service.NewFileDownloadService;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.transfer.service.NewFileUploadService;

import java.util.ArrayList;

public class ApplyFileAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<FileBean> fileList;
    /**
     * Screen proportions taken from the application object once, when the adapter is created, and
     * used by every Holder to size its views.
     */
    private LayoutProportion lp = CAMApp.getInstance().getProportion();
    /**
     * Passed along unchanged: as the function extra to the upload service, as the downType extra
     * to the download service, and into the bean's function field before the detail screen opens.
     */
    private int function;
    private String reason;
    
    public String getReason()
    {
        return reason;
    }
    
    public void setReason(String reason)
    {
        this.reason = reason;
    }
    
    public ApplyFileAdapter(Context mContext, ArrayList<FileBean> fileList,
            int function)
    {
        super();
        this.mContext = mContext;
        this.fileList = fileList;
        this.function = function;
    }
    
    @Override
    public int getCount()
    {
        // Returns 0 for a null list, so an adapter built without files shows an empty list instead
        // of failing here.
        if(fileList != null && fileList.size() > 0)
            return fileList.size();
        else {
            return 0;
        }
    }
    
    @Override
    public Object getItem(int position)
    {
        if(fileList != null && fileList.size() > 0) {
            return fileList.get(position);
        } else {
            return null;
        }
        
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    /**
     * A row is inflated and sized only when no view is recycled, and setView rebinds it in every
     * case.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_meetdoc, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder)convertView.getTag();
        }
        
        setView(position, holder);
        
        return convertView;
    }
    
    /**
     * Binds one row. The name falls back to an empty string and the icon is chosen from the name's
     * suffix. The select mark is always hidden and the action button always shown.
     */
    private void setView(int position, Holder holder)
    {
        FileBean bean = fileList.get(position);
        // 设置名称
        String fileName = null;
        if(!StringUtil.isEmpty(bean.getName())) {
            fileName = bean.getName();
            holder.name.setText(fileName);
        }
        else {
            holder.name.setText("");
        }
        
        // 后缀
        int resId = FileUtil.getFileSuffixResId(bean.getName());
        holder.icon.setBackgroundResource(resId);
        
        // 设置大小
        holder.size.setText(FileUtil.FormetFileSize(bean.getSize()));
        holder.select.setVisibility(View.GONE);// 隐藏选择标记
        holder.open.setVisibility(View.VISIBLE);// 设置按钮显示
        // The switch covers display types 11 to 14 only; for any other value the button keeps its
        // previous text and the progress bar its previous visibility. In types 11, 14 and 12 an
        // added bean gets the delete label, and its progress bar is left as it was.
        int type = FileUtil.getFileOpeType(bean.getStatus());
        switch(type) {
            case 11:
                if(bean.isAdd()) {
                    holder.open.setText("删除");
                }
                else {
                    holder.open.setText("更多");
                    holder.pb.setVisibility(View.GONE);
                }
                break;
            case 14:
                if(bean.isAdd()) {
                    holder.open.setText("删除");
                }
                else {
                    holder.open.setText("下载");
                    holder.pb.setVisibility(View.GONE);
                    holder.pb.setProgress(bean.getProgress());
                }
                break;
            // Type 13 ignores isAdd: the button reads pause and the bar shows and logs the bean's
            // current progress.
            case 13:
                holder.open.setText("暂停");
                holder.pb.setVisibility(View.VISIBLE);
                holder.pb.setProgress(bean.getProgress());
                Log.e("recent", "pb.setProgress=" + bean.getProgress());
                break;
            case 12:
                if(bean.isAdd()) {
                    holder.open.setText("删除");
                }
                else {
                    holder.open.setText("继续");
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.pb.setProgress(bean.getProgress());
                }
                break;
        }
        // New listeners are created on each bind so they capture this row's bean, not the bean the
        // recycled view showed before.
        holder.itemLayout.setOnClickListener(new ItemOnclick(bean));
        // 增加按钮的事件监听
        holder.open.setOnClickListener(new OpenOnclick(bean));
    }
    
    /**
     * Handles a tap on the row body. Statuses 0, 2 and 4 open the local file, and the other
     * statuses repeat the button's transfer actions. Unlike OpenOnclick it does not call
     * notifyDataSetChanged itself, so a rewritten status is redrawn when something else refreshes
     * the list, such as fileUpDoneCancel.
     */
    private class ItemOnclick implements View.OnClickListener
    {
        FileBean fileBean;
        
        public ItemOnclick(FileBean fileBean)
        {
            super();
            this.fileBean = fileBean;
        }
        
        @Override
        public void onClick(View arg0)
        {
            if(fileBean != null) {
                switch(fileBean.getStatus()) {
                    case 0:
                        openFile(fileBean);
                        break;
                    case 1:
                        fileUpDoneCancel(fileBean);
                        break;
                    case 2:
                        openFile(fileBean);
                        break;
                    case 3:
                        // Statuses 3 and 7 are set to 1 and then uploaded again; status 10 uploads
                        // without a status change.
                        fileBean.setStatus(1);
                        fileUploadStart(fileBean);
                        break;
                    case 4:
                        openFile(fileBean);
                        break;
                    case 5:
                        // Status 5 depends on isAdd: an added bean is opened, and any other bean
                        // is set to 12 and downloaded, as statuses 8, 9 and 11 are.
                        if(!fileBean.isAdd()) {
                            fileBean.setStatus(12);
                            fileDownloadStart(fileBean);
                        }else {
                            openFile(fileBean);
                        }
                        break;
                    // Status 6 only changes to 1 and starts no transfer.
                    case 6:
                        fileBean.setStatus(1);
                        break;
                    case 7:
                        fileBean.setStatus(1);
                        fileUploadStart(fileBean);
                        break;
                    case 8:
                        fileBean.setStatus(12);
                        fileDownloadStart(fileBean);
                        break;
                    case 9:
                        fileBean.setStatus(12);
                        fileDownloadStart(fileBean);
                        break;
                    case 10:
                        fileUploadStart(fileBean);
                        break;
                    case 11:
                        fileBean.setStatus(12);
                        fileDownloadStart(fileBean);
                        break;
                    // 12 is the status written just before a download starts. A tap sets it to 8
                    // and stops the running transfer through fileUpDoneCancel.
                    case 12:
                        fileBean.setStatus(8);
                        fileUpDoneCancel(fileBean);
                        break;
                }
            }
        }
    }
    
    /**
     * Handles the action button and always redraws the list after acting.
     */
    private class OpenOnclick implements View.OnClickListener
    {
        FileBean fileBean;
        
        public OpenOnclick(FileBean fileBean)
        {
            super();
            this.fileBean = fileBean;
        }
        
        @Override
        public void onClick(View view)
        {
            // An added bean is removed from the backing list; no service is called for it.
            if(fileBean.isAdd()) {
                fileList.remove(fileBean);
            }
            else {
                // Uses the same status table as ItemOnclick, except that statuses 0, 2 and 4 open
                // the detail screen instead of the file. Status 5 always downloads, because added
                // beans never reach this switch.
                switch(fileBean.getStatus()) {
                    case 0:
                        goToDetial(fileBean);
                        break;
                    case 1:
                        fileUpDoneCancel(fileBean);
                        break;
                    case 2:
                        goToDetial(fileBean);
                        break;
                    case 3:
                        fileBean.setStatus(1);
                        fileUploadStart(fileBean);
                        break;
                    case 4:
                        goToDetial(fileBean);
                        break;
                    case 5:
                        fileBean.setStatus(12);
                        fileDownloadStart(fileBean);
                        break;
                    case 6:
                        fileBean.setStatus(1);
                        break;
                    case 7:
                        fileBean.setStatus(1);
                        fileUploadStart(fileBean);
                        break;
                    case 8:
                        fileBean.setStatus(12);
                        fileDownloadStart(fileBean);
                        break;
                    case 9:
                        fileBean.setStatus(12);
                        fileDownloadStart(fileBean);
                        break;
                    case 10:
                        fileUploadStart(fileBean);
                        break;
                    case 11:
                        fileBean.setStatus(12);
                        fileDownloadStart(fileBean);
                        break;
                    case 12:
                        fileBean.setStatus(8);
                        fileUpDoneCancel(fileBean);
                        break;
                }
            }
            
            // Redraws so a new label or a removed entry shows at once.
            notifyDataSetChanged();
        }
    }
    
    /**
     * Finds one row's views and sizes them from the screen proportions. It is built only for newly
     * inflated rows.
     */
    class Holder
    {
        public RelativeLayout itemLayout = null;
        public ImageView icon;
        public TextView name;
        public TextView size;
        public ProgressBar pb;
        public ImageView select;
        public Button open;
        public RelativeLayout opeLayout;
        public RelativeLayout detailLayout;
        
        public Holder(View view)
        {
            // 初始化控件
            this.icon = (ImageView)view.findViewById(R.id.meet_item_icon);
            this.name = (TextView)view.findViewById(R.id.meet_item_name);
            this.size = (TextView)view.findViewById(R.id.meet_item_size);
            this.pb = (ProgressBar)view.findViewById(R.id.meet_item_pb);
            this.select = (ImageView)view.findViewById(R.id.meet_item_select);
            this.open = (Button)view
                    .findViewById(R.id.meet_item_openordownload);
            this.opeLayout = (RelativeLayout)view
                    .findViewById(R.id.meet_item_ope_layout);
            this.detailLayout = (RelativeLayout)view
                    .findViewById(R.id.meet_item_detail_layout);
            this.itemLayout = (RelativeLayout)view
                    .findViewById(R.id.meet_item_layout);
            
            // 设置尺寸
            itemLayout.getLayoutParams().height = (int)(lp.more_item_profileH * 0.85);
            // Sizes derive from lp: the row is 0.85 of more_item_profileH and the icon 0.52 of it
            // (0.8 × 0.65). A profile height of 200 px gives a 170 px row and a 104 px square
            // icon.
            icon.getLayoutParams().height = (int)(lp.more_item_profileH * 0.8 * 0.65);
            icon.getLayoutParams().width = (int)(lp.more_item_profileH * 0.8 * 0.65);
            
            // The action column is 15% of layoutW and the button 80% of that, with a 3:2
            // width-to-height ratio. For layoutW 1080 that is a 162 px column and a 129 by 86 px
            // button after truncation.
            opeLayout.getLayoutParams().width = (int)(lp.layoutW * 0.15);
            
            open.getLayoutParams().width = (int)(lp.layoutW * 0.15 * 0.8);
            open.getLayoutParams().height = (int)(lp.layoutW * 0.15 * 0.8 * 2.0 / 3);
        }
    }
    
    /**
     * Opens OtherFileDetailActivity for the bean after writing this adapter's function into it.
     * The back label extra is set only when the context is one of the two meeting activities; for
     * any other context it is left out.
     */
    private void goToDetial(FileBean fileBean)
    {
        Intent detailIntent = new Intent(mContext, OtherFileDetailActivity.class);
        detailIntent.putExtra("lastActivity", 7);
        fileBean.function = function;
        detailIntent.putExtra("extra_file_bean", fileBean);
        if(mContext instanceof MeetingDetailActivity) {
            detailIntent.putExtra("backStr", "会议详情");
        }else if(mContext instanceof CreatMeetingActivity){
            detailIntent.putExtra("backStr", "新建会议");
        }
        mContext.startActivity(detailIntent);
        // The slide animation is applied only when the host is the meeting creation activity.
        if(mContext instanceof CreatMeetingActivity) {
            ((CreatMeetingActivity)mContext).overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
    }
    
    /**
     * Starts NewFileDownloadService with a one-element list under waitDownloadFile and the
     * adapter's function as downType.
     */
    private void fileDownloadStart(FileBean next)
    {
        // A bean with no runnable ID takes its own ID, so fileUpDoneCancel can later find the
        // download under that key.
        if(StringUtil.isEmpty(next.getRunnableId())) {
            next.setRunnableId(next.getId());
        }
        Intent serviceDown = new Intent(mContext,
                NewFileDownloadService.class);
        ArrayList<FileBean> list = new ArrayList<FileBean>();
        list.add(next);
        serviceDown.putExtra(
                "waitDownloadFile", list);
        serviceDown.putExtra("downType", function);
        mContext.startService(serviceDown);
    }
    
    /**
     * Opens the file at the bean's path. A failed open or an empty path shows a short message,
     * either that the file may have been renamed, moved or deleted or that the path is empty.
     * Added beans get no message either way.
     */
    private void openFile(FileBean fileBean)
    {
        if(!StringUtil.isEmpty(fileBean.getPath())) {
            if(!OpenFileUtil.openFile(mContext, fileBean, false,
                    fileBean.isAdd() ? false : true,
                    7)
                    && !fileBean.isAdd()) {
                T.showShort(
                        CAMApp.getInstance(),
                        "文件可能被重命名、移动或删除");
            }
        }
        else if(!fileBean.isAdd()) {
            T.showShort(
                    CAMApp.getInstance(), "文件路径为空");
        }
    }
    
    /**
     * Starts NewFileUploadService with a one-element list under extra_file_bean and the adapter's
     * function.
     */
    private void fileUploadStart(FileBean fileBean)
    {
        ArrayList<FileBean> list = new ArrayList<FileBean>();
        list.add(fileBean);
        // Any ossid left on the bean from an earlier attempt is cleared before the bean goes into
        // the intent.
        fileBean.setOssid("");
        
        Intent intent = new Intent(mContext, NewFileUploadService.class);
        intent.putExtra("function", function);
        intent.putExtra("extra_file_bean", list);
        mContext.startService(intent);
    }
    
    /**
     * Stops any transfer running for the bean. The same runnable ID is looked up in the
     * single-file upload, download and multi-file upload controllers, each one found is stopped,
     * and the list is then redrawn.
     */
    private void fileUpDoneCancel(FileBean fileBean)
    {
        // Without a runnable ID there is no key to look up, so the method returns without
        // redrawing.
        if(fileBean == null || StringUtil.isEmpty(fileBean.getRunnableId())) {
            return;
        }
        
        FileUpload fileUpload = CAMApp.getInstance()
                .getSimpleFileRunnableControlInst()
                .getFileUpload(fileBean.getRunnableId());
        DownFile downFile = CAMApp.getInstance()
                .getDownFileRunnableControlInst()
                .getDownFile(fileBean.getRunnableId());
        UploadFile multiUpFile = CAMApp.getInstance()
                .getMultiFileUpControlInst()
                .getUploadFile(fileBean.getRunnableId());
        
        if(fileUpload != null) {
            fileUpload.setCancel();
        }
        if(downFile != null) {
            downFile.stop();
        }
        if(multiUpFile != null) {
            multiUpFile.stop();
        }
        notifyDataSetChanged();
    }
}
