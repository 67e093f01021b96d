/*
 * Feeds a ListView with the contents of one shared-document folder, optionally headed by a single
 * "up" row naming the folder currently open, and handles taps on those rows. Navigation state
 * lives here: filePath is the stack of opened folders, returnList holds the up-row label, and
 * stopPos/stopTop stack the scroll position saved when each folder was entered. The adapter loads
 * no folder contents itself; it reports the opened folder through ShareCallBack and shows whatever
 * list is later passed to setList, restoring the saved scroll when that call says it is a step
 * back. A status flag switches file rows between a per-file open/download button and a checkbox
 * mode. In checkbox mode the picks gather in seleFiles and feed batchOpe, while download progress
 * is merged in from the downloadingFiles map on every bind.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.content.Context;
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
import java.util.Iterator;
import java.util.Map;

/** 
* 项目共享adapter
*/ 
public class ShareDocAdapter2 extends BaseAdapter {

    /**
     * Context used to inflate row layouts and to open files; the ListView is kept so its scroll
     * position can be read and restored.
     */
    private Context mContext = null;
    private ListView mListView = null;
    /**
     * Screen-proportion values from the app singleton; the row, icon and button sizes in getView
     * are fractions of its more_item_profileH and layoutW.
     */
    private LayoutProportion lp = null;
    
    //0：编辑状态 1：取消编辑状态
    private final int EDIT =0;
    /**
     * EDIT (0) shows the per-file load button and hides checkboxes; CANCEL (1) hides the button
     * and shows checkboxes on files. No other value is handled by setView, so any other status
     * leaves those views as a recycled row had them.
     */
    private final int CANCEL = 1;
    /**
     * Starts at EDIT, so a new adapter shows load buttons until setStatus is called.
     */
    private int status = EDIT;
    
    /**
     * Holds either nothing or exactly one name: whenDir and getLastFolder always clear it before
     * adding at most one entry. Its size therefore doubles as the "is there an up row" flag and as
     * the 0/1 offset between list positions and fileList indexes.
     */
    private ArrayList<String> returnList = null;
    /**
     * Children of the folder being shown; replaced by reference in setList, and edited in place by
     * batchOpe and whenDir.
     */
    private ArrayList<FileBean> fileList = null;
    //已选文件集合【选择文件的ID】
    private HashMap<String, FileBean> seleFiles = null; 
    //已进入的文件夹路径
    private ArrayList<FileBean> filePath = null;
    
    /**
     * Parallel stacks, one pair pushed per folder entered and popped by moveToLastPosition, giving
     * the first visible position and its top offset to restore on the way back.
     */
    private ArrayList<Integer> stopPos = null;
    private ArrayList<Integer> stopTop = null;
    /**
     * Latest idle scroll position, refreshed whenever scrolling stops; whenDir copies it onto the
     * stacks at the moment a folder is opened.
     */
    private int stop_position;
    private int stop_top;
    
    //应该显示的布局的类型
    private int ITEM_TYPE=2;
    
    /**
     * View-type codes returned by getItemViewType; they must stay within 0..getViewTypeCount()-1
     * for ListView recycling to work.
     */
    private final int ITEM_TYPE_RETURN = 0;
    private final int ITEM_TYPE_FILE = 1;
    
    /**
     * Operation codes accepted by batchOpe. Only the first three change the list; the other two
     * reach only the selection-clearing step.
     */
    private final int BATCH_CANCEL_SHARE = 8;
    private final int BATCH_DELETE = 9;
    private final int BATCH_SHARE = 10;
    
    /**
     * BATCH_DOWNLOAD makes batchOpe skip the per-file loop entirely, whatever isOpe is.
     */
    private final int BATCH_DOWNLOAD = 11;
    private final int BATCH_SAVE_YUN = 12;
    
    /**
     * Stored by setShareType; nothing else in this class reads it.
     */
    private int shareType;
    
    //查看最近浏览文件路径
    private LatelyFileDbHelper dbhelper = null;
    
    /**
     * Holders of the most recently bound row of each type; getView fills one of them and setView
     * reads it straight away, so they are only meaningful during a single getView call.
     */
    ReturnHolder rHolder = null;
    Holder holder = null;
    
    //下载文件HashMap(Key为id)       
    private HashMap<String, FileBean> downloadingFiles = null;
    
    /**
     * Optional; every callback use is null-checked, but without it whenDir leaves the old fileList
     * on screen and downloads are queued without notice.
     */
    private ShareCallBack shareCallBack = null;
    
    public void setShareCallBack(ShareCallBack shareCallBack){
        
        this.shareCallBack = shareCallBack;
    }
    
    /**
     * Host-side hooks fired on navigation, selection and download requests. onListenFolder gets
     * isReturn false when a folder is opened and true when stepping back to a parent.
     */
    public interface ShareCallBack{
        
        //监听文件夹点击
        public void onListenFolder(final FileBean fileBean, final boolean isReturn);

        //文件路径
        public void onListenFilePath(ArrayList<FileBean> filePath);
        
        //已选择文件集合
        public void onListenSeleFiles(HashMap<String, FileBean> seleFiles);
        //下载任务
        public void onListenDownloadingFile(FileBean downloadFile);
        
        //详情
        public void onListenDetailFile(FileBean fileBean);
        
    }
    
    /**
     * Builds empty collections so every later null-check on them passes, fetches the recent-file
     * database for the current tenant and hooks the list's scroll listener.
     */
    public ShareDocAdapter2(Context context, ListView listView) {

        this.mContext = context;
        this.mListView = listView;
       
        lp = CAMApp.getInstance().getProportion();
        
        seleFiles = new HashMap<String, FileBean>();
        downloadingFiles = new HashMap<String, FileBean>();
        filePath = new ArrayList<FileBean>();
        returnList = new ArrayList<String>();
        stopPos = new ArrayList<Integer>();
        stopTop = new ArrayList<Integer>();
        fileList = new ArrayList<FileBean>();
        
        dbhelper = CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant());
        
        listener();
        
    }
    
    /**
     * Tracks where the user stopped scrolling so that opening a folder can remember the spot.
     */
    private void listener(){
        
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            
                // Only the idle state is recorded; positions during flings are ignored, so the
                // saved spot is where the list last came to rest.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                   
                    stop_position= mListView.getFirstVisiblePosition();
                      // 获得第一个item在第一个可见position的top位置距离，为负值
                    View cellView = mListView.getChildAt(0);
                    // The first child's top is zero or negative when partly scrolled off, e.g. -40
                    // if 40 px of it are hidden; setSelectionFromTop later reuses this value to
                    // restore the exact offset. An empty list has no child and stores 0.
                    stop_top = (cellView == null ? 0 : cellView.getTop());     
                }
            } 
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
               
            }
        });
    }
    
    
    @Override
    public int getCount() {
     
        // With an up row present, 7 files give a count of 8; the extra position 0 is the up row.
        return fileList.size()+ returnList.size();
    }
    
    @Override
    public Object getItem(int position) {
      
        // Rows are never looked up by item; setView and the click handlers index fileList
        // directly.
        return null;
    }
    
    @Override  
    public int getItemViewType(int position) {  
        
        // Only position 0 can be the up row, and only while returnList holds its single name;
        // every other position is a file.
        if(position==0 && returnList.size()==1){
            
            return ITEM_TYPE_RETURN;
            
        }else{
            
            return ITEM_TYPE_FILE;
            
        }
       
    }  
    
    @Override  
    public int getViewTypeCount() {  
        // Two layouts, matching ITEM_TYPE_RETURN and ITEM_TYPE_FILE, so ListView keeps a separate
        // recycle pool for each.
        return 2;  
    }  
    
    @Override
    public long getItemId(int position) {
    
        // Position doubles as ID, so IDs are not stable when the list changes.
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            
        // The type is worked out again for each position, so a recycled view is cast to the holder
        // that matches it.
        ITEM_TYPE = getItemViewType(position);
        
        // A new view is inflated, its holder tagged on and its sizes set once; recycled views skip
        // the sizing because they keep the sizes set when they were made.
        if(convertView == null){
            
            switch (ITEM_TYPE) {
           
            case ITEM_TYPE_FILE:
                
                convertView = View.inflate(mContext, R.layout.item_sharedoc, null);
                holder = new Holder();
                holder.icon = (ImageView) convertView.findViewById(R.id.item_share_icon);
                holder.name = (TextView) convertView.findViewById(R.id.item_share_name);
                holder.size = (TextView) convertView.findViewById(R.id.item_share_size);
                holder.date = (TextView) convertView.findViewById(R.id.item_share_date);
                holder.shared = (TextView) convertView.findViewById(R.id.item_share_shared);
                holder.select = (ImageView) convertView.findViewById(R.id.item_share_select);
                holder.pb = (ProgressBar) convertView.findViewById(R.id.item_share_pb);
                holder.loading = (Button) convertView.findViewById(R.id.item_share_loading);
                holder.loadLayout = (RelativeLayout) convertView.findViewById(R.id.item_share_loading_layout);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_share_layout);

                convertView.setTag(holder);
                
                //convertView
                ViewGroup.LayoutParams lpParams = holder.layout.getLayoutParams();
                // Heights are fractions of the proportion unit; with more_item_profileH of 100 a
                // file row is 85 px high and its icon 52 px square (100*0.80*0.65).
                lpParams.height = (int)(lp.more_item_profileH*0.85);
                
                //左边加载
                ViewGroup.LayoutParams loadParams = holder.loadLayout.getLayoutParams();
                // With layoutW of 1000 the left loading area is 200 px wide.
                loadParams.width = (int)(lp.layoutW*0.20);
                
                //icon
                ViewGroup.LayoutParams iconParams = holder.icon.getLayoutParams();
                iconParams.height = (int)(lp.more_item_profileH*0.80*0.65);
                iconParams.width = (int)(lp.more_item_profileH*0.80*0.65);

                //loding
                ViewGroup.LayoutParams lodingParams = holder.loading.getLayoutParams();
                // Same example: button width 1000*0.20*0.8 = 160, height 160*2/3 = 106.67, cut to
                // 106 by the int cast.
                lodingParams.height = (int)(lp.layoutW*0.20*0.8*2/3);
                lodingParams.width = (int)(lp.layoutW*0.20*0.8);
                
                break;

            case ITEM_TYPE_RETURN:
                
                convertView = View.inflate(mContext, R.layout.item_superior_folder, null);
                rHolder = new ReturnHolder();

                rHolder.layout = (RelativeLayout) convertView.findViewById(R.id.superior_folder_layout);
                rHolder.icon = (ImageView) convertView.findViewById(R.id.superior_folder_icon);
                rHolder.name = (TextView) convertView.findViewById(R.id.superior_folder);
                
                convertView.setTag(rHolder);
                
                //convertView
                ViewGroup.LayoutParams returnlpParams = rHolder.layout.getLayoutParams();
                // Up-row height uses 0.80 of the unit, so with 100 it is 80 px high and its icon
                // 40 px square.
                returnlpParams.height = (int)(lp.more_item_profileH*0.80);
                //icon
                ViewGroup.LayoutParams returnParams = rHolder.icon.getLayoutParams();
                returnParams.height = (int)(lp.more_item_profileH*0.80*0.5);
                returnParams.width = (int)(lp.more_item_profileH*0.80*0.5);
                
                break;

            default:
                break;
            }
            
        }else{
            
            // Recycled view: take back the holder made when it was inflated, chosen by this
            // position's type.
            switch (ITEM_TYPE) {
            
            case ITEM_TYPE_FILE:
                
                holder = (Holder) convertView.getTag();
           
                break;
                
            case ITEM_TYPE_RETURN:
                
                rHolder = (ReturnHolder) convertView.getTag();

                break;

            default:
                break;
            }
        }
       
        // Both holder fields are passed, but setView reads only the one matching ITEM_TYPE; the
        // other may be stale or null.
        setView(position, holder, rHolder,ITEM_TYPE);
        return convertView;
    }
    
    /**
     * View cache for the up row.
     */
    class ReturnHolder{
        
        RelativeLayout layout;
        ImageView icon;
        TextView name;
        
    }
    
    /**
     * View cache for a file or folder row; the click handlers bound in setView capture the
     * instance for the position they were bound to.
     */
    class Holder{

        RelativeLayout layout;
        ImageView icon;
        TextView name;
        TextView size;
        TextView date;
        TextView shared;
        ImageView select;
        ProgressBar pb;
        
        Button loading;
        //左边加载布局
        RelativeLayout loadLayout;
    }
    
    /**
     * Binds one row. For files it merges download progress, sets checkbox, icon, size, date and
     * the load button from the file's status, then lets the EDIT/CANCEL mode choose which views
     * show, and finally installs tap handlers. Because views are recycled, every branch must set
     * the visibility of each view it cares about, or values from another row remain.
     */
    private void setView(final int position, final Holder holder, final ReturnHolder rHolder, int viewType){
        
        switch (viewType) {
        
        case ITEM_TYPE_FILE: //文件项布局
            
            final FileBean fileBean ;
            
            // Skip the up row when it is present: position 3 then shows fileList.get(2).
            if(returnList.size() == 0){//没有返回上一级
                
                fileBean = fileList.get(position);
                
            }else{
                //Return上一级的项为【position - 1】
                fileBean = fileList.get(position-1);
            }
            
            // The download map is keyed by file ID; when this file is in it, its status and
            // progress are copied onto the list bean, so a refreshed map shows up on the next
            // notifyDataSetChanged without rebuilding fileList.
            if(downloadingFiles != null && !StringUtil.isEmpty(fileBean.getId())){
            
                //根据fileID判断该文件是否处于下载状态,是则对fileBean进行状态和进度的更新
                FileBean downloadingFileBean = downloadingFiles.get(fileBean.getId());
                if(downloadingFileBean != null){

                    fileBean.setStatus(downloadingFileBean.getStatus());
                    fileBean.setProgress(downloadingFileBean.getProgress());
                }
                
            }
                
            // The checkbox image follows membership of the ID in seleFiles and is set even when
            // the box is hidden, so switching to CANCEL shows the right state.
            if(seleFiles !=null){
                
                //设置勾选Select背景颜色
                FileBean file = seleFiles.get(fileBean.getId());
                if( file != null){
                    
                    //选中状态设置背景颜色
                    holder.select.setBackgroundResource(R.drawable.list_checkbox_a_small);
                    
                }else{
                  
                    //非选中状态
                    holder.select.setBackgroundResource(R.drawable.list_checkbox_n_small);
                    
                }
            }
                
            //设置icon背景
            if(fileBean.isDirectory()){
                
                //文件夹
                holder.icon.setBackgroundResource(R.drawable.file_folder);
                // Folders have no size, so the size text is hidden rather than left holding a
                // recycled file's value.
                holder.size.setVisibility(View.GONE);
                
            }else{
                
                // File icon is picked from the name's suffix, and the size is formatted for
                // display.
                holder.icon.setBackgroundResource(FileUtil.getFileSuffixResId(fileBean.getName()));
                //设置显示文件size
                holder.size.setText(FileUtil.FormetFileSize(fileBean.getSize()));
                holder.size.setVisibility(View.VISIBLE);
            }
            
            // An empty name leaves whatever text the recycled view had.
            if(!StringUtil.isEmpty(fileBean.getName())){
                
                //fileName
                holder.name.setText(fileBean.getName());
            }
            
            // Made visible here, then hidden again by each of the four operation types; an
            // unmatched type leaves it showing.
            holder.shared.setVisibility(View.VISIBLE);
            //day 
            holder.date.setText(FileUtil.transferLongToDate(fileBean.getDate()));
            
            //根据文件状态来获取文件的操作类型
            int type = FileUtil.getFileOpeType(fileBean.getStatus());
            
            //设置文件加载Loding类型
            switch (type) {
                
            // FileUtil maps the file status to one of four button modes (11 to 14) that set the
            // button text and decide between date and progress bar; only mode 13 shows the
            // progress bar and hides the date.
            case 11://更多
                
                //修改按钮文字
                holder.loading.setText("更多");
                //Date 显示
                holder.date.setVisibility(View.VISIBLE);
                //共享状态隐藏
                holder.shared.setVisibility(View.GONE);
                //进度条隐藏
                holder.pb.setVisibility(View.GONE);
                
                break;

            case 12://继续
                
                //修改按钮文字
                holder.loading.setText("继续");
                //Date 显示
                holder.date.setVisibility(View.VISIBLE);
                //共享状态隐藏
                holder.shared.setVisibility(View.GONE);
                //进度条隐藏
                holder.pb.setVisibility(View.GONE);
                
                break;
                
            case 14:// 下载
                
                //修改按钮文字
                holder.loading.setText("下载");
                //Date 显示
                holder.date.setVisibility(View.VISIBLE);
                //共享状态隐藏
                holder.shared.setVisibility(View.GONE);
                //进度条隐藏
                holder.pb.setVisibility(View.GONE);
                
                break;

            // Labelled "暂停", this is the only mode that shows progress, taken from the value
            // merged in from downloadingFiles above.
            case 13: // 暂停
                
                //修改按钮文字
                holder.loading.setText("暂停");
                //Date 隐藏
                holder.date.setVisibility(View.GONE);
                //共享状态隐藏
                holder.shared.setVisibility(View.GONE);
                //进度条显示
                holder.pb.setVisibility(View.VISIBLE);
                holder.pb.setProgress(fileBean.getProgress());

                break;
                
            default:
                break;
            }
            
            // EDIT mode: checkboxes are hidden for all rows; folders also lose the whole left
            // loading area, while files get it with the button attached.
            if(status == EDIT){
                
                //隐藏勾选框
                holder.select.setVisibility(View.GONE);
                
                // The folder branch resets date, size, progress and button visibility explicitly,
                // undoing whatever the operation-type switch or a recycled file row left.
                if(fileBean.isDirectory()){ //文件夹
                    
                    //Data显示
                    holder.date.setVisibility(View.VISIBLE);
                    holder.date.setText(FileUtil.transferLongToDate(fileBean.getDate()));
                        
                    holder.loadLayout.setVisibility(View.GONE);
                    holder.size.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.GONE);
                    holder.loading.setVisibility(View.GONE);
                    
                }else{//文件
                    
                    //左侧加载显示
                    holder.loadLayout.setVisibility(View.VISIBLE);
                    
                    //Size 显示
                    holder.size.setText(FileUtil.FormetFileSize(fileBean.getSize()));
                    holder.size.setVisibility(View.VISIBLE);
                    //Loading显示
                    holder.loading.setVisibility(View.VISIBLE);
                    
                    //Date 显示
                    holder.date.setText(FileUtil.transferLongToDate(fileBean.getDate()));
                    
                    // A new listener is set on each bind, replacing the one from the view's
                    // previous position, so the captured position always matches what is shown.
                    holder.loading.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            
                            // Acts only if the view three parents above the button carries a
                            // Holder tag, so the click belongs to a file row.
                            if( ((View)v.getParent().getParent().getParent()).getTag() instanceof Holder){
                                
                                FileBean loadingFileBean;
                                
                                // The file is re-read from fileList at click time with the same
                                // up-row offset, so status changes made since binding are seen.
                                if(returnList.size() == 0){//没有返回上一级
                                    
                                    loadingFileBean = fileList.get(position);
                                    
                                }else{
                                    //Return上一级的项为【position - 1】
                                    loadingFileBean = fileList.get(position-1);
                                }
                                
                                // Statuses 2 and 4 open the detail callback; 12 is set to 8 and
                                // its running task stopped; 5, 8 and 9 are set to 12 and queued.
                                // Any other status does nothing but the refresh below.
                                switch (loadingFileBean.getStatus()) {
                                          
                                    case 2:
                                        
                                        //调用预览
                                        if(shareCallBack !=null){
   
                                            shareCallBack.onListenDetailFile(loadingFileBean);
                                        }
                                        
                                        break;
                                        
                                    case 4:
                                        
                                        //调用预览
                                        if(shareCallBack !=null){
                                            
                                            shareCallBack.onListenDetailFile(loadingFileBean);
                                            
                                        }
                                        break;
                                        
                                    // Status changes before the stop call, so the next bind
                                    // already shows the new mode even if stopping fails.
                                    case 12: // 正在下载,则暂停
                                        
                                        loadingFileBean.setStatus(8);
                                        fileDownloadCancel(loadingFileBean);
                                        
                                        break;
                                    
                                    // Status is set before queuing so the bean handed to
                                    // onListenDownloadingFile already carries 12.
                                    case 5: //开始下载
                                        
                                        loadingFileBean.setStatus(12);
                                        fileDownloadStart(loadingFileBean);
                                        
                                        break;
                                        
                                    case 8:
                                        
                                        loadingFileBean.setStatus(12);
                                        fileDownloadStart(loadingFileBean);
                                        
                                        break;
                                        
                                    case 9:
                                        
                                        loadingFileBean.setStatus(12);
                                        fileDownloadStart(loadingFileBean);
                                      
                                        break;
                                        
                                    default:
                                        break;
                                }
                                
                            }
                            
                            // Runs on every click, inside or outside the Holder check, so the
                            // button text and progress reflect the status just set.
                            notifyDataSetChanged();
                        }
                    });
                    
                }
                
            }else if (status == CANCEL){
                
                //隐藏Loading按钮
                holder.loading.setVisibility(View.GONE);
                
                // CANCEL mode: the button is hidden for every row; folders show date only and no
                // checkbox, files show size and checkbox.
                if(fileBean.isDirectory()){//文件夹
                    
                    //隐藏Size
                    holder.size.setVisibility(View.GONE);
                    //显示Date
                    holder.date.setVisibility(View.VISIBLE);
                    holder.date.setText(FileUtil.transferLongToDate(fileBean.getDate()));
                    
                    //隐藏左侧
                    holder.loadLayout.setVisibility(View.GONE);
                    
                    //设置进度条
                    holder.pb.setVisibility(View.GONE);
                    
                    //设置勾选框隐藏
                    holder.select.setVisibility(View.GONE);
                    
                }else{ //文件
                 
                    //显示左侧
                    holder.loadLayout.setVisibility(View.VISIBLE);
                    
                    //显示Size
                    holder.size.setVisibility(View.VISIBLE);
                    
                    //Size 显示
                    holder.size.setText(FileUtil.FormetFileSize(fileBean.getSize()));
                    
                    //显示勾选框
                    holder.select.setVisibility(View.VISIBLE);
                }
                
                //day 
                holder.date.setText(FileUtil.transferLongToDate(fileBean.getDate()));

            }
            
            //添加点击事件
            holder.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Acts only if the row's parent carries a Holder tag; the up row is handled by
                    // its own listener.
                    if( ((View)v.getParent()).getTag() instanceof Holder){
                        
                        FileBean clickFile ;
                        
                        // Same up-row offset as at bind time, re-read at click time.
                        if(returnList.size() == 0){//没有返回上一级
                            
                            clickFile = fileList.get(position);
                            
                        }else{
                            //Return上一级的项为【position - 1】
                            clickFile = fileList.get(position-1);
                            
                        }
                        
                        //判断是否打开已经显示
                        if(status == EDIT){//打开状态,
                       
                            // In EDIT mode tapping a folder opens it; tapping a file acts on its
                            // status.
                            if(clickFile.isDirectory()){//文件夹
                                
                                //处于打开状态 如果点击文件夹,则打开文件夹
                                whenDir(clickFile);
                                
                            }else{//文件
                                
                                // Same status rules as the load button, except 2 and 4 open the
                                // file locally through openFile instead of the detail callback.
                                switch (clickFile.getStatus()) {
                                    
                                case 2:
                                    
                                    openFile(clickFile);
                                    
                                    break;
                                    
                                case 4:
                                    
                                    openFile(clickFile);
                                    
                                    break;
                                    
                                case 12://正在下载中
                                    
                                    // BATCH_CANCEL_SHARE is 8, the same status the load button
                                    // sets when stopping a download.
                                    clickFile.setStatus(BATCH_CANCEL_SHARE);
                                    
                                    fileDownloadCancel(clickFile);
                                    break;
                                    
                                case 5://开始下载
                                    
                                    clickFile.setStatus(12);
                                    
                                    fileDownloadStart(clickFile);
                                    
                                    break;
                                    
                                case 8:
                                    
                                    clickFile.setStatus(12);
                                    
                                    fileDownloadStart(clickFile);
                                    
                                    break;
                                    
                                case 9:
                                    
                                    clickFile.setStatus(12);
                                    
                                    fileDownloadStart(clickFile);
                                    
                                    break;
                                    
                                default:
                                    
                                    break;
                                }
                            }
                            
                        }else if(status == CANCEL){//编辑状态
                                
                            // In CANCEL mode folders still open on tap; only files take part in
                            // selection.
                            if(clickFile.isDirectory()){//文件夹
                                
                                //如果点击文件夹,则打开文件夹
                                whenDir(clickFile);
                                
                            }else{//文件,对文件选中与否状态的改变
                                    
                                //键的HashMap中存在该文件则取消选中
                                if(seleFiles.get(clickFile.getId()) != null){ 
                                  
                                    // Tapping a selected file clears its checkbox and removes its
                                    // ID, so selection is a toggle keyed by file ID.
                                    holder.select.setBackgroundResource(R.drawable.list_checkbox_n_small);
                                    
                                    seleFiles.remove(clickFile.getId());
                                    
                                }else{
                                    //正在下载的文件不让添加，给出提示
                                    
                                    if(clickFile.getStatus() == 12){
                                        
                                        // A file with status 12 cannot be added; the toast is
                                        // shown and seleFiles stays unchanged.
                                        T.showShort(CAMApp.getInstance(), "该文件正在下载");
                                        
                                    }else{
                                        
                                        holder.select.setBackgroundResource(R.drawable.list_checkbox_a_small);
                                        seleFiles.put(clickFile.getId(), clickFile);
                                    }

                                }
                                
                                // The host gets the live map after every file tap, including a
                                // refused add where nothing changed.
                                if (shareCallBack != null) {
                                    
                                    //将选中的文件回调
                                    shareCallBack.onListenSeleFiles(seleFiles);
                                    
                                }
                                
                            }
                        }
                    }
                }
            });

            break;
            
        case ITEM_TYPE_RETURN: //上一级
            
            // Position 0 is the only up-row position, so this reads the single name in returnList.
            rHolder.name.setText(returnList.get(position));
         
            //返回上一级项的点击事件
            rHolder.layout.setOnClickListener(new View.OnClickListener() {

                // Tapping the up row goes back one folder through getLastFolder, after the
                // parent-tag check confirms it is the up row.
                @Override
                public void onClick(View v) {

                    //如果是returnList项
                    if( ((View)v.getParent()).getTag() instanceof ReturnHolder){
                        
                        //获取上一级目录
                        getLastFolder();
                     
                    }
                }
            });
            
            break;

        default:
            break;
        }
        
        
    }
    
    //设置编辑状态
    public void setStatus(int status) {
        
        // Refresh so every visible row rebinds with the new mode.
        this.status = status;
        
        notifyDataSetChanged();
    }
    
    //when type is dir
    private void whenDir(FileBean fileBean){
        
        //文件路径添加
        filePath.add(fileBean);
        
        //清除上一级的目录
        returnList.clear();
        // The up row now names the folder just entered, replacing any previous label.
        returnList.add(fileBean.getName()); 
        
        // Saves the spot being left; moveToLastPosition pops it when setList later gets isBack
        // true.
        stopPos.add(stop_position);
        stopTop.add(stop_top);
        
        // Only with a callback is the list emptied and the host told, so an unhooked adapter
        // records the path but keeps the old rows.
        if(shareCallBack !=null){
            //清除文件集合fileList
            fileList.clear();
            notifyDataSetChanged();
            
            shareCallBack.onListenFilePath(filePath);
            shareCallBack.onListenFolder(fileBean, false);
        }
    }
    
    /**
     * Restores the scroll position saved when the folder now shown again was opened. The 100 ms
     * delay lets the ListView lay out the new rows first.
     */
    private void moveToLastPosition(){
        
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                
                // Reads the top of both stacks, then pops them, so each call consumes one saved
                // pair; empty stacks make get(-1) throw inside the posted task.
                mListView.setSelectionFromTop(stopPos.get(stopPos.size()-1), stopTop.get(stopTop.size()-1));
                
                //删除最后一项
                stopPos.remove(stopPos.size()-1);
                stopTop.remove(stopTop.size()-1);
            }
        },100);
        
    }
    
    //设置集合list
    private void getList(FileBean fileBean){
        
        // A null folder bean gives an empty list; otherwise its children are sorted in place and
        // used, with an empty list when it has none.
        if(fileBean == null){
            
            fileList = new ArrayList<FileBean>();
            
        }else{
            
            fileList = fileBean.getFileList();
            
            FileUtil.sortFileBean(fileList);
            
            if(fileList == null){
                
                fileList = new ArrayList<FileBean>();
            
            }
        }
        
        //更新listView视图
        notifyDataSetChanged();
    }
    
    //返回上一级目录
    public void getLastFolder(){
        
        // Nothing happens at the top level, where filePath is empty.
        if(filePath !=null && filePath.size()>0){
        
            // Default target when the path becomes empty: a fresh bean carrying only the fixed ID
            // that the callback receives for the top level.
            FileBean fileBean = new FileBean();
            //设置fileBean ID,根据Id确定父节点(Root节点)
            fileBean.setId("00000000000000000000000000000000");
            
            // Pop the folder being left.
            filePath.remove(filePath.size()-1);
        
            //清空上一级返回Item项
            returnList.clear();
            
            //得到FilePath中的返回文件
            if(filePath.size() > 0){
                
              //根据id得到上一级目录Item项
                returnList.add(filePath.get(filePath.size()-1).getName()); 
                // With folders still on the path, the new last one becomes both the up-row label
                // and the folder reported back; at the top level returnList stays empty, so the up
                // row disappears.
                fileBean = filePath.get(filePath.size()-1);
            }

            // isReturn true tells the host this is a step back.
            if(shareCallBack !=null){
                
                //当前节点文件集合
                shareCallBack.onListenFilePath(filePath);
                shareCallBack.onListenFolder(fileBean, true);
            }
        }
        
    }

    //刷新下载任务
    public void setDownloadingFiles(HashMap<String, FileBean> fileBeans){
        
        if(fileBeans != null){
            
            // Stores the given map itself, not a copy, so later puts by fileDownloadStart land in
            // the caller's map too; null is ignored and the old map kept.
            this.downloadingFiles = fileBeans;
            //更新
            notifyDataSetChanged();
        }
        
    }
    
    //给集合赋值
    public void setList(ArrayList<FileBean> finalList ,boolean isBack){
        
        // A null list is ignored, leaving the current rows.
        if(finalList!=null){
        
            fileList = null;
            fileList = finalList;
            //刷新视图
            notifyDataSetChanged();
            
            //[后退]滚动到之前滚过的位置
            if(isBack){
                
                // On a step back the scroll saved by whenDir is restored; on a forward open the
                // list keeps its current scroll.
                this.moveToLastPosition();
            }
       
        }
    }
    
    //获取集合
    public ArrayList<FileBean> getList(){
        
        // Returns the live list, so callers' edits change what the adapter shows.
        return fileList;
    }
    
    /**
     * Queues a file by putting it in downloadingFiles under its ID, replacing any earlier entry
     * with that ID, then hands it to the host. Files with an empty ID are skipped.
     */
    private void fileDownloadStart(FileBean fileBean){
        
        //添加到下载集合
        if(fileBean != null && !StringUtil.isEmpty(fileBean.getId())){
            //TODO 缺少判断文件是否正在下载
            
            if(downloadingFiles != null){
                
                downloadingFiles.put(fileBean.getId(), fileBean);
                
                if(shareCallBack != null){
                                      
                    shareCallBack.onListenDownloadingFile(fileBean);
                }
            }
        }
                
    }
    
    private void fileDownloadCancel(FileBean fileBean){
        
        //从下载队列中找到正在下载的文件,
        if(fileBean != null && !StringUtil.isEmpty(fileBean.getRunnableId())){
                
            // The running task is looked up by the file's runnable ID; a file that never got one,
            // or whose task is gone, is left alone.
            DownFile downFile = CAMApp.getInstance().getDownFileRunnableControlInst().getDownFile(fileBean.getRunnableId());
            
            if(downFile != null){
                
                downFile.stop();
            }
        }
        
    }
    
    /**
     * Applies a batch action to every selected file still in fileList, then always clears the
     * selection and tells the host, even when isOpe is false or the type is BATCH_DOWNLOAD.
     * BATCH_CANCEL_SHARE and BATCH_DELETE drop the file from the list and update the database, and
     * BATCH_SHARE marks it shared.
     */
    public void batchOpe(int type,boolean isOpe){
        
        if(seleFiles != null){
             
            // isOpe false or BATCH_DOWNLOAD skips straight to clearing the selection.
            if(type != BATCH_DOWNLOAD &&isOpe){
                
                FileBean value;
                String key;
                      
                Map.Entry<String, FileBean> entry;
                
                // Iterates selected entries; entries with an empty ID key are passed over.
                for(Iterator<Map.Entry<String, FileBean>> iter = seleFiles.entrySet().iterator(); iter.hasNext(); ) {
                    
                    entry = iter.next();                                        
                    key = entry.getKey();
                    
                    if(!StringUtil.isEmpty(key)){

                        //HashMap中根据key取出value
                        value = seleFiles.get(key);
                        
                        // Each selected file is matched against fileList with equals, so the match
                        // rule is FileBean's equals.
                        if(value !=null){
                            
                            
                            // Linear search per selected file, so n selections over m rows cost up
                            // to n*m comparisons.
                            for(int i=0;i<fileList.size();i++){
                                
                                FileBean currentFileBean = fileList.get(i);
                                
                                if(currentFileBean!=null && currentFileBean.equals(value)){
                                    
                                    switch (type) {
                                    
                                    // Cancelling a share removes the row and records the file as
                                    // not shared in the database.
                                    case BATCH_CANCEL_SHARE://取消共享
                                        
                                        //从当前FileList中将其移除
                                        fileList.remove(currentFileBean);
                                        
                                        //数据库根据ID更新
                                        if(dbhelper != null){
                                            
                                            dbhelper.updateFileIsShare(currentFileBean.getId(), false);
                                            
                                        }
                                        
                                        break;

                                    // Deleting removes the row and the file's database entry.
                                    case BATCH_DELETE://删除
                                        
                                        fileList.remove(currentFileBean);
                                        
                                        if(dbhelper != null){
                                            
                                            dbhelper.deleFile(currentFileBean.getId());
                                            
                                        }
                                        
                                        break;
                                        
                                    // Sharing keeps the row and only flags the bean.
                                    case BATCH_SHARE://共享文件
                                        
                                        currentFileBean.setShared(true);
                                        
                                        break;
                                        
                                    default:
                                        break;
                                    }
                                    
                                    // Stops the index loop right after the first match, so a
                                    // removal never leaves the loop running over shifted indexes.
                                    break;
                                }
                                
                            }
                           
                        }
                        
                    }
                
                }
                
            }
            
            //清空所有的已选择文件
            seleFiles.clear();
            
            // The host gets the now-empty map so it can reset its selection display.
            if(shareCallBack !=null){
      
                shareCallBack.onListenSeleFiles(seleFiles);
                
            }
            
            notifyDataSetChanged();
            
        }
        
    }
    
    /**
     * Drops all picks without applying any action and redraws the checkboxes, without telling the
     * host.
     */
    public void clearMap(){
        
        if(seleFiles != null){
            
            seleFiles.clear();
            
            notifyDataSetChanged(); 
        }
    }
    
    /**
     * Stores the type only.
     */
    public void setShareType(int type){
        
        shareType = type;
    }
    
    /**
     * Same live list as getList().
     */
    public ArrayList<FileBean> getFileList(){
        
        return fileList;
    }
    
    /**
     * Opens a downloaded file from local storage, trying up to two locations before showing a
     * "moved or deleted" toast. It does nothing when there is no database helper.
     */
    private void openFile(FileBean file) {
        if (dbhelper != null) {
            // The stored path and original name are looked up by file ID and written onto the
            // bean, since OpenFileUtil reads the path from it.
            String filePath = dbhelper
                    .getFilepath(file.getId());
            String oriName = dbhelper.getOriName(file.getId());
            file.setPath(filePath);
            file.setOriName(oriName);
            CAMLog.e("mcloud", "openFile filePath=" + filePath
                    + " originName=" + oriName);
            // A stored path is tried as is first; the two folder locations below are only used
            // when no path was recorded.
            if (!StringUtil.isEmpty(filePath)) {
                
                // If opening fails and the stored path lacks the file name, the name is appended
                // and tried once more; a path that already contains the name gets the toast at
                // once.
                if (!OpenFileUtil.openFile(mContext, file, false, true,
                        100)) {
                    
                    // 路径中不含文件名时补上文件名再打开
                    if (file.getPath().indexOf(file.getName()) == -1) {
                        
                        // E.g. a stored path of "/x/docs" and name "a.pdf" becomes
                        // "/x/docs/a.pdf".
                        file.setPath(file.getPath() + File.separator
                                + file.getName());
                        
                        if (!OpenFileUtil.openFile(mContext, file, false,
                                true, 100)) {
                            
                            T.showShort(CAMApp.getInstance(),
                                    "文件可能被重命名、移动或删除");
                        }
                    } else {
                        
                        T.showShort(CAMApp.getInstance(),
                                "文件可能被重命名、移动或删除");
                    }
                }
                
            } else {
                
                // Without a stored path the cloud directory is tried, using the original name when
                // the database had one and the display name otherwise.
                file.setPath(FileUtils.getCloudPathDir() + File.separator
                        + (StringUtil.isEmpty(oriName) ? file.getName() : file.getOriName()));
                if (!OpenFileUtil.openFile(mContext, file, false, true,
                        100)) {
                    
                    // Last try: the same name under the chat file directory.
                    file.setPath(FileUtils.getChatFilePathDir()
                            + File.separator + (StringUtil.isEmpty(oriName) ? file.getName() : file.getOriName()));
                    if (!OpenFileUtil.openFile(mContext, file, false, true,
                            100)) {
                        
                        T.showShort(CAMApp.getInstance(),
                                "文件可能被重命名、移动或删除");
                    }
                }
            }
        }
    }
}
