/*
 * Shows a task's attachments as rows with an icon, a name, a size, a progress bar and one action
 * button, and turns taps into download, upload, cancel, open or delete actions. setView first
 * copies status and progress from the download and upload maps, keyed by file id, onto the list
 * item, and then derives the button label from that status. Creators get a delete button, and
 * other users get a button whose action depends on the status code. Transfers are started through
 * the registered MiFileCallback, while cancels go straight to the app's transfer controllers; each
 * action ends with a redraw.
 */
package com.cyvonia.cam.android.mission.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MissionFileListAdapter extends BaseAdapter{
	
	private Context mContext;
	private LayoutProportion lp = null;
	private ArrayList<FileBean> list = null;
	/**
	 * 事件回调
	 */
	private MiFileCallback callback = null;
	/**
	 * 下载任务的map
	 */
	private HashMap<String, FileBean> downloadMap = null;
	/**
	 * 上传任务的map
	 */
	private HashMap<String ,FileBean> uploadMap = null;
    
	/**
	 * 该附件是否是任务创建者的附件.
	 */
	private boolean isMiCreator = true;
	
	
	
	public HashMap<String, FileBean> getDownloadMap() {
		return downloadMap;
	}

	/**
	 * The map object itself is replaced here. Its entries are read on every bind in setView, so
	 * changes to it appear after the next notifyDataSetChanged.
	 */
	public void setDownloadMap(HashMap<String, FileBean> downloadMap) {
		this.downloadMap = downloadMap;
	}

	public HashMap<String, FileBean> getUploadMap() {
		return uploadMap;
	}

	public void setUploadMap(HashMap<String, FileBean> uploadMap) {
		this.uploadMap = uploadMap;
	}


	
	public MissionFileListAdapter(Context mContext,
			ArrayList<FileBean> list, boolean isMiCreator) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.isMiCreator = isMiCreator;
		lp = CAMApp.getInstance().getProportion();
		// Both maps start empty, so bound items keep their own status until entries are added.
		downloadMap = new HashMap<String, FileBean>();
		uploadMap = new HashMap<String,FileBean>();
	}

	public void setMiFileCallback(MiFileCallback mcb){
		callback = mcb;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if(null == convertView){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mission_file,null);
			h = new Holder(convertView);
			convertView.setTag(h);
		}else{
			h = (Holder)convertView.getTag();
		}
		setView(position,h);
		return  convertView;
	}
    
	private void setView(final int position ,Holder h){
		final FileBean fileBean = list.get(position);
		
		if(!StringUtil.isEmpty(fileBean.getName())){
		   h.name.setText(fileBean.getName());
		}
		h.icon.setBackgroundResource(FileUtil.getFileSuffixResId(fileBean.getName()));
		h.deadline.setVisibility(View.GONE);
		h.size.setText(FileUtil.FormetFileSize(fileBean.getSize()));
		h.date.setVisibility(View.GONE);
		h.from.setVisibility(View.GONE);
		
		// Map entries overwrite the item's own status and progress. The upload map is checked
		// second, so when both maps hold the same id, its values win.
		if(null != downloadMap){
			FileBean down = downloadMap.get(fileBean.getId());
			if(null != down){
				fileBean.setStatus(down.getStatus());
				fileBean.setProgress(down.getProgress());
			}
		}
		
		if(null != uploadMap){
			FileBean up = uploadMap.get(fileBean.getId());
			if(null != up){
			   fileBean.setStatus(up.getStatus());
			   fileBean.setProgress(up.getProgress());
		    }
		}
		
		// FileUtil.getFileOpeType maps the status to one of four label cases, and 13 is the only
		// case that shows the progress bar. Any other result leaves the button text and the bar
		// visibility unchanged.
		switch(FileUtil.getFileOpeType(fileBean.getStatus())){
		    case 11:
		    	h.open.setText("查看");
		    	h.pb.setVisibility(View.GONE);
		    	break;
		    case 12:
		    	h.open.setText("继续");
		    	h.pb.setVisibility(View.GONE);
		    	break;
		    case 13:
		    	h.open.setText("暂停");
		    	h.pb.setVisibility(View.VISIBLE);
		    	h.pb.setProgress(fileBean.getProgress());
		    	break;
		    case 14:
		    	h.open.setText("下载");
		    	h.pb.setVisibility(View.GONE);
		    	break;
		    default:
		    	break;
		}
		
		h.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click acts only when the parent of the item layout carries a Holder tag. The
				// item is then re-read from the list by the position captured at bind time and
				// passed to the callback.
				Object obj = ((View)view.getParent()).getTag();
				if(obj instanceof Holder){
					FileBean fb = list.get(position);
					if(callback != null){
						callback.onListenFileDetail(fb,position);
					}
					MissionFileListAdapter.this.notifyDataSetChanged();
				}
			}
		});

		// In this branch the label set by the status switch is overwritten, so for creators the
		// button reads as delete whatever the transfer status.
		if(isMiCreator){    //创建者操作时，能删除游离附件.
			h.open.setText("删除");
			h.open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The button must sit three levels below the tagged row root for this check to
					// pass.
					Object obj = ((View)view.getParent().getParent().getParent()).getTag();
					if(obj instanceof Holder){
						if(callback != null){
							// The callback receives the id before the item is removed. The redraw
							// that follows rebinds the visible rows, so their listeners capture
							// positions that match the shortened list.
							callback.onListenFileDel(list.get(position).getId());
						}
						//删除数据
						list.remove(position);
						MissionFileListAdapter.this.notifyDataSetChanged();
					}
				}
			});
		}else{
			h.open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Object obj = ((View)view.getParent().getParent().getParent()).getTag();
					if(obj instanceof Holder){
						FileBean f = list.get(position);
						// Statuses 5, 8, 9 and 11 become 12 and start a download, and 3, 6 and 7
						// become 1 and start an upload. Status 10 uploads without a change, 1
						// cancels, 12 becomes 8 and cancels, and 0, 2 and 4 open the file. For
						// example, a row at 8 that is tapped moves to 12 and goes to
						// onListenDownload; a second tap moves it back to 8 and cancels the
						// transfer.
						switch(f.getStatus()){
				        	case 5:   //未下载
				        		CAMLog.e("missiontag", "----case DbConst.FILE_NOT_DOWNLOAD:----");
				            	f.setStatus(12);
				        		fileDownloadStart(f);
				           	    break;
				            case 8:
				           	    f.setStatus(12);
				        		fileDownloadStart(f);
				            	break;
				            case 3:
				           	    f.setStatus(1);
				 	            fileUploadStart(f);
				        	    break;
				           case 1:
				        	   fileUpDoneCancel(f);
				        	   break;
				          case 7:
				        	   f.setStatus(1);
				        	   fileUploadStart(f);
				        	   break;
				          case 6:
				        	   f.setStatus(1);
				        	   fileUploadStart(f);
				        	   break;
				          case 10:
				        	   fileUploadStart(f);
				        	   break;
				          case 0:
				        	   MissionUtil.openFile(mContext, f);
				        	   break;
				          case 2:
				        	   MissionUtil.openFile(mContext, f);
				        	   break;
				          case 4:
				        	   MissionUtil.openFile(mContext, f);
				        	   break;
				          case 12:
				        	  f.setStatus(8);  
				        	  fileUpDoneCancel(f);
				        	  break;
				          case 9:
				            f.setStatus(12); 
				        	fileDownloadStart(f);
				        	break;
				          case 11:
				        	f.setStatus(12);
				        	fileDownloadStart(f);
				        	break;
						}	
						MissionFileListAdapter.this.notifyDataSetChanged();
					}
				}
			});
		} 
		
	}
	
	
	public void setList(ArrayList<FileBean> filelist){
		this.list = null;
		// The caller's list object becomes the backing list, so deletes made here act on that same
		// list.
		list = filelist;
		this.notifyDataSetChanged();
	}
	
	public ArrayList<FileBean> getList(){
		return list;
	}
	public void updateFile(String runid ,FileBean fb){
		// Finds the first item whose id equals runid, replaces it at the same index and redraws
		// once. If nothing matches, the list stays as it was.
		for(int i = 0; i< list.size(); i++){
			if(runid.equals(list.get(i).getId())){
				list.remove(i);
				list.add(i, fb);
				this.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * 下载开始
	 * @param f 附件
	 */
	private void fileDownloadStart(FileBean f ){
		// The runnable id defaults to the file id, which gives fileUpDoneCancel a key to look the
		// transfer up by.
		if(StringUtil.isEmpty(f.getRunnableId())){
			f.setRunnableId(f.getId());
		}
		if(this.callback != null ){
			callback.onListenDownload(f);
		}
	}
	
	/**
	 * 上传开始
	 * @param f 附件
	 */
	private void fileUploadStart(final FileBean f ){
		// Items without an id are skipped, so no upload callback fires for them.
		if(f ==null || StringUtil.isEmpty(f.getId())){
			return;
		}
		if(StringUtil.isEmpty(f.getRunnableId())){
			f.setRunnableId(f.getId());
		}
		if(this.callback != null ){
			callback.onListenUpload(f);
		}
	}
	
	/**
	 * 取消任务文件上传/下载
	 * 
	 * @param f 附件
	 */
	private void fileUpDoneCancel(FileBean f ){
		// The runnable id is looked up in the single-file upload, download and multi-file upload
		// controllers, and every transfer found is stopped. With an empty runnable id nothing is
		// cancelled and this method does not redraw.
		if(f !=null && !StringUtil.isEmpty(f.getRunnableId())){
			FileUpload fileUpload = CAMApp.getInstance()
					.getSimpleFileRunnableControlInst()
					.getFileUpload(f.getRunnableId());
			DownFile downFile = CAMApp.getInstance()
					.getDownFileRunnableControlInst().getDownFile(f.getRunnableId());
			UploadFile uploadFile = CAMApp.getInstance()
					.getMultiFileUpControlInst()
					.getUploadFile(f.getRunnableId());
			if (fileUpload != null) {
				fileUpload.setCancel();
			}
			if (downFile != null) {
				downFile.stop();
			}
			if (uploadFile != null) {
				uploadFile.stop();
			}
			this.notifyDataSetChanged();
		}		
	}
	
	/**
	 * 控制部分按钮的外部控制
	 */
	public interface MiFileCallback{
		/**
		 * 点击删除，主要用于由于编辑等操作产生的游离附件的删除.
		 * @param id 附件id
		 */
		public void onListenFileDel(String id);
		/**
		 * 点击下载按钮.
		 * @param fileBean 附件
		 */
		public void onListenDownload(FileBean fileBean);
		/**
		 * 点击上传按钮.
		 * @param fileBean 附件
		 */
		public void onListenUpload(FileBean fileBean);
		/**
		 * 查看附件详情.
		 * @param fileBean
		 * @param positon
		 */
		public void onListenFileDetail(FileBean fileBean,int positon);
		
	}
	
	/**
	 * Caches a row's child views and sizes them once, at inflation, from the app's
	 * LayoutProportion.
	 */
	class Holder {
		//-item
		public RelativeLayout itemLayout = null;     //父布局
		public ImageView icon = null;  //图标
		public TextView name = null;  //名称
		public TextView size = null;   //大小
		public TextView deadline = null;  //最后期限
		public TextView date = null;  //上传时间
		public TextView from = null;  //附件来源
		public ProgressBar pb = null;  //进度条
		public ImageView select = null;  //选择
		public Button open = null;    //打开或者下载
		public RelativeLayout opeLayout = null;      //控制布局
		public RelativeLayout detailLayout = null;   //该布局包括了图标等相关内容
		
		public Holder(View v){
			icon = (ImageView)v.findViewById(R.id.recent_item_icon);
			name = (TextView)v.findViewById(R.id.recent_item_name);
			size = (TextView)v.findViewById(R.id.recent_item_size);
			deadline = (TextView)v.findViewById(R.id.recent_item_deadline);
			date = (TextView)v.findViewById(R.id.recent_item_date);
			from = (TextView)v.findViewById(R.id.recent_item_fromorto);
			pb = (ProgressBar)v.findViewById(R.id.recent_item_pb);
			select = (ImageView)v.findViewById(R.id.recent_item_select);
			open = (Button)v.findViewById(R.id.recent_item_openordownload);
			opeLayout = (RelativeLayout)v.findViewById(R.id.recent_item_ope_layout);
			detailLayout = (RelativeLayout)v.findViewById(R.id.recent_item_detail_layout);
			itemLayout = (RelativeLayout)v.findViewById(R.id.recent_item_layout);
			
			// With a more_item_profileH of 100, the row is 85 tall and the icon is 100*0.8*0.65 =
			// 52 square.
			itemLayout.getLayoutParams().height = (int)(lp.more_item_profileH*0.85);
			
			icon.getLayoutParams().height = (int)(lp.more_item_profileH*0.8*0.65);
			icon.getLayoutParams().width = (int)(lp.more_item_profileH*0.8*0.65);
			
			// With a layoutW of 1000, the control column is 200 wide and the button is 160 by 106,
			// because the int cast truncates 1000*0.2*0.8*2/3 = 106.67.
			opeLayout.getLayoutParams().width = (int)(lp.layoutW*0.2);
			
			open.getLayoutParams().width = (int)(lp.layoutW*0.2*0.8);
			open.getLayoutParams().height = (int)(lp.layoutW*0.2*0.8*2/3);
			
		}
	}
}
