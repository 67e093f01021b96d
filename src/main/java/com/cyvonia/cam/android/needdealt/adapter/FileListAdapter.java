/*
 * Binds a list of FileBean attachments to rows that show an icon, the name, a formatted size and
 * one action button. The button label and a progress bar follow each file's download status. On
 * every bind, a row takes its status and progress from the downloadingFiles entry with the same
 * URL, and setDownloadFiles swaps that map in from outside. Button clicks change the status to 12
 * (start) or 8 (pause), and then hand the bean to RecentCallBack, stop its running DownFile or
 * open the finished file. A failed local open marks the file as 5, both in the bean and in the
 * tenant's external file database.
 */
package com.cyvonia.cam.android.needdealt.adapter;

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

import com.cyvonia.cam.android.needdealt.db.ExternalFileDbHelper;
import com.cyvonia.cam.android.needdealt.utils.NeedDealUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.utils.DiscernPhoneModelUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FileListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutProportion lp = null; 
	private ArrayList<FileBean> list = null;
	private RecentCallBack recentCallBack = null;
	/**
	 * Keyed by file URL. Entries override the status and progress of the list bean with the same
	 * URL. It starts empty, and setDownloadFiles ignores null, so it is never null after
	 * construction.
	 */
	private HashMap<String, FileBean> downloadingFiles= null;
	
	public FileListAdapter(Context mContext, ArrayList<FileBean> list){
		this.mContext = mContext;
		this.list = list;
		// Screen proportions from the app singleton, used by getView to size each row.
		lp = CAMApp.getInstance().getProportion();
		downloadingFiles = new HashMap<String, FileBean>();
	}
	
	public void setRecentCallBack(RecentCallBack recentCallBack){
		this.recentCallBack = recentCallBack;
	}
	
	@Override
	public int getCount() {
		return  list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {	
		final Holder holder;
		// The Holder is stored as the view tag so recycled rows reuse it. The click handlers also
		// check this tag to confirm that the clicked view belongs to a row.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_autoincreview_filelistitem, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.recent_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.attachment_item_name);
			holder.size =(TextView) convertView.findViewById(R.id.attachment_item_size);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.attachment_item_pb);
			holder.open = (Button) convertView.findViewById(R.id.recent_item_openordownload);
			holder.opeLayout = (RelativeLayout) convertView.findViewById(R.id.recent_item_ope_layout);
			holder.attLay = (RelativeLayout) convertView.findViewById(R.id.attachment_item_layout);
			holder.attDetaiLay = (RelativeLayout) convertView.findViewById(R.id.attachment_item_detail_layout);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.recent_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Sizes are reapplied on every bind, recycled views included. For example, with
		// more_item_profileH 100 the row is 85 high, the icon is 39x39 (100*0.6*0.65) and the
		// detail layout is 52 high. With layoutW 1000 the operation area is 200 wide and the
		// button is 160 by 106 (1000*0.2*0.8*2/3, truncated).
		ViewGroup.LayoutParams params = holder.itemLayout.getLayoutParams();
		params.height = (int) (lp.more_item_profileH * 0.85);
		
		params = holder.icon.getLayoutParams();
		params.height = (int) (lp.more_item_profileH * 0.6 * 0.65);
		params = holder.icon.getLayoutParams();
		params.width = (int) (lp.more_item_profileH * 0.6 * 0.65);
		
		params = holder.opeLayout.getLayoutParams();
		params.width = (int) (lp.layoutW * 0.2);
		
		params = holder.open.getLayoutParams();
		params.width = (int) (lp.layoutW * 0.2 * 0.8);
		
		params = holder.open.getLayoutParams();
		params.height = (int) (lp.layoutW * 0.2 * 0.8 * 2 / 3);
		
		params = holder.attDetaiLay.getLayoutParams();
		params.height = (int) (lp.more_item_profileH * 0.8 * 0.65);
		
		holder.attLay.setVisibility(View.VISIBLE);
		setView(position, holder);
		return convertView;
	}
	
	private void setView(final int position, final Holder holder){
		// The list bean itself is updated from the downloading copy below, so click handlers that
		// read it later see the live status.
		final FileBean bean = list.get(position);
		if (!StringUtil.isEmpty(bean.getName())) {
			holder.name.setText(bean.getName());
		}
		holder.icon.setBackgroundResource(NeedDealUtil.getFileSuffixResId(bean.getName()));
		String filesize = "";
		// A size of 0.1 or less shows as blank, so FormetFileSize only receives positive sizes.
		if(bean.getSize() > 0.1){
			filesize = FileUtil.FormetFileSize(bean.getSize());
		}
		holder.size.setText(filesize);
		if(downloadingFiles != null){
			FileBean tmpBean = downloadingFiles.get(bean.getUrl());
			if(tmpBean != null){
				bean.setStatus(tmpBean.getStatus());
				bean.setProgress(tmpBean.getProgress());
			}
		}
		// getFileOpeType turns the raw status into an operation code. Only code 13 shows the
		// progress bar, filled with the bean's progress. Any unlisted code gets the same label and
		// hidden bar as 14.
		switch (FileUtil.getFileOpeType(bean.getStatus())) {
		case 11:// 查看
			holder.open.setText("查看");
			holder.pb.setVisibility(View.GONE);
			break;
		case 12:// 继续
			holder.open.setText("继续");
			holder.pb.setVisibility(View.GONE);
			break;
		case 13:// 暂停
			holder.open.setText("暂停");
			holder.pb.setVisibility(View.VISIBLE);
			holder.pb.setProgress(bean.getProgress());
			break;
		case 14:// 下载
			holder.open.setText("下载");
			holder.pb.setVisibility(View.GONE);
			break;
		default:
			holder.open.setText("下载");
			holder.pb.setVisibility(View.GONE);
			break;
		}
		
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The Holder tag sits on the row layout's parent. The bean is read again by
				// position at click time, so the status reflects changes made after binding.
				if (((View) v.getParent()).getTag() instanceof Holder) {
					final FileBean bean = list.get(position);
					// Only status 4 opens the file on a row tap. Every other status just redraws.
					if(bean.getStatus() == 4){	
						openFile(bean);
					}
					notifyDataSetChanged();
				}
			}
		});
		
		holder.open.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button sits three levels below the tagged row view.
				if (((View) v.getParent().getParent().getParent()).getTag() instanceof Holder) {
					final FileBean bean = list.get(position);
					// Statuses 0, 5, 8, 9 and 11 all set 12 and start a download, 12 becomes 8 and
					// stops, and 4 opens the file. For example, a file at 8 tapped once becomes 12
					// and goes to the callback, and tapped again it returns to 8 and its DownFile
					// is stopped.
					switch (bean.getStatus()) {
					case 0:
						bean.setStatus(12);//开始下载
						fileDownloadStart(bean);
						break;
					case 4: //下载完成
						openFile(bean);
						break;
					case 5:
						bean.setStatus(12);//开始下载
						fileDownloadStart(bean);
						break;
					case 8:
						bean.setStatus(12);//开始下载
						fileDownloadStart(bean);
						break;
					case 9:
						bean.setStatus(12);//开始下载
						fileDownloadStart(bean);
						break;
					case 11:
						bean.setStatus(12);//开始下载
						fileDownloadStart(bean);
						break;
					case 12: //暂停
						bean.setStatus(8);
						fileUpDoneCancel(bean);
						break;
					default:
						break;
					}
					notifyDataSetChanged();
				}
			}
		});
	}
	
    class Holder {
		public RelativeLayout itemLayout = null;;
		public ImageView icon;
		public TextView name;
		public TextView size;
		public ProgressBar pb;
		public Button open;
		public RelativeLayout opeLayout;
		public RelativeLayout attLay;
		public RelativeLayout attDetaiLay;
	}
    
    public void setList(ArrayList<FileBean> list) {
		// The adapter keeps the caller's list object, so later changes made through the caller
		// show up on the next redraw.
		this.list = null;
    	this.list = list;
    	notifyDataSetChanged();
	}
    
    public ArrayList<FileBean> getList(){
    	return list;
    }
    
	public void setDownloadFiles(HashMap<String, FileBean> downloadingFiles){
		// A null map is ignored and the previous map stays in use.
		if(downloadingFiles != null){
			this.downloadingFiles = downloadingFiles;
			notifyDataSetChanged();
		}
	}
	
	private void fileDownloadStart(FileBean bean) {
		// When no runnable id is set, it defaults to the URL, and fileUpDoneCancel later uses this
		// id to look up the DownFile.
		if (StringUtil.isEmpty(bean.getRunnableId())) {
			bean.setRunnableId(bean.getUrl());
		}
		if(recentCallBack != null){
			// Starting the transfer is left to the callback. Without one, the status becomes 12
			// but no download begins here.
			recentCallBack.onListenDownloadingFile(bean);
		}
	}
	
	private void openFile(FileBean bean){
		if (DiscernPhoneModelUtils.useKKFileViewModel()) {
			OpenFileUtil.openKKFileView(mContext, bean.getUrl(),bean.getName());
		}else{
			if (!OpenFileUtil.openFile(mContext,FileUtils.getExternalTodoPicPathDir(), bean.getName())) {
				notDownload(bean);
			}
		}
	}
	
	private void notDownload(FileBean bean){
		// Status 5 is set in memory and saved by URL for the current tenant. A later button tap
		// then takes case 5 and restarts the download.
		bean.setStatus(5);
		notifyDataSetChanged();
		ExternalFileDbHelper externalFileDbHelper = CAMApp.getInstance()
				.getExternalDbHelper(CAMApp.getInstance().getTenant());
		if (externalFileDbHelper != null) {
			externalFileDbHelper.updateFileStatus(
					bean.getUrl(), 5);
		}
	}
	
	private void fileUpDoneCancel(FileBean bean) {
		// Without a runnable id there is nothing to look up, so nothing stops here. The caller's
		// own notifyDataSetChanged still runs.
		if (bean != null
				&& !StringUtil.isEmpty(bean.getRunnableId())) {
			DownFile downfile = CAMApp.getInstance()
					.getDownFileRunnableControlInst()
					.getDownFile(bean.getRunnableId());
			if(downfile != null){
				downfile.stop();
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Of these methods, the adapter calls only onListenDownloadingFile.
	 */
	public interface RecentCallBack{
		public void onListenDownloadingFile(FileBean bean);
		public void onListenFileSize(int size);
		public void onListenSeleFiles(HashMap<String, FileBean> selectFiles);
	}
}
