/*
 * Binds a list of FileBean records to rows of a recent-documents list and tracks the user's picks
 * among them. The adapter has two modes set through setStatus: in EDIT each row shows an action
 * button and a tap opens a detail screen, and in CANCEL each row shows a checkbox and taps toggle
 * the file in a selection map. Picks are limited by a per-file size ceiling, a ban on empty files
 * and a maximum count. After every selection tap, the whole selection map is passed to a
 * RecentCallBack. Action-button taps move the bean's status and redraw the list.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.cyvonia.cam.android.communication.activity.FileActivity;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.DocDetailActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentDocAdapter extends BaseAdapter{
	private static final String TAG = "respone recent adapter";
	public static final int EDIT = 0;
	public static final int CANCEL = 1;
	private Context mContext;
	private LayoutProportion lp=null;
	private ArrayList<FileBean> list=null;
	/**
	 * Rows start in checkbox mode until setStatus switches them.
	 */
	private int status = CANCEL;
	/**
	 * Cap on picked files; the constructor replaces the -1 default, and a cap of 0 or less refuses
	 * every pick because seleFiles.size() >= maxNum is then always true.
	 */
	private int maxNum = -1;
	private int maxMum;
	private RecentCallBack recentCallBack = null;
	/**
	 * Keyed by file id, so two beans sharing an id take one slot; entries outlive redraws and mode
	 * switches.
	 */
	private HashMap<String, FileBean> seleFiles = null;// 选择的文件
	private HashMap<String, Integer> downLoadingFiles = null;//正在下载的文件
	/**
	 * Per-file ceiling compared against getSize(); it is also shown, formatted by FormetFileSize,
	 * in the refusal toast.
	 */
	private long limitSize = 0;
	private int limitNum;
	/**
	 * The caller's list is kept by reference, not copied, so later edits to it appear after
	 * notifyDataSetChanged.
	 */
	public RecentDocAdapter(Context context,ArrayList<FileBean> fileList,
			long singleLimit,int singleNum,int maxChooseNum){
		mContext = context;
		list = fileList;
		limitSize = singleLimit;
		limitNum = singleNum;
		maxNum = maxChooseNum;
		lp=CAMApp.getInstance().getProportion();
		seleFiles = new HashMap<String, FileBean>();
		downLoadingFiles = new HashMap<String, Integer>();
	}
	
	/**
	 * Existing picks are kept; a cap lowered below the current count only blocks further picks.
	 */
	public void setMaxNum(int num){
		maxNum = num;
	}
	
	public void setRecentCallBack(RecentCallBack callBack){
		recentCallBack = callBack;
	}
	
	public int getCount(){
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Uses the view-holder pattern: the row is inflated and looked up once, then reused through
	 * its tag, while sizes and contents are reapplied on every call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			holder = new Holder();
			convertView=LayoutInflater.from(mContext).inflate(
					R.layout.list_item_recentdoc, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.recent_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.recent_item_name);
			holder.size = (TextView) convertView.findViewById(R.id.recent_item_size);
			holder.deadline = (TextView) convertView.findViewById(R.id.recent_item_deadline);
			holder.date = (TextView) convertView.findViewById(R.id.recent_item_date);
			holder.from = (TextView) convertView.findViewById(R.id.recent_item_fromorto);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.recent_item_pb);
			holder.select = (ImageView) convertView.findViewById(R.id.recent_item_select);
			holder.open = (Button) convertView.findViewById(R.id.recent_item_openordownload);
			holder.opeLayout = (RelativeLayout) convertView.findViewById(R.id.recent_item_ope_layout);
			holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.recent_item_detail_layout);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.recent_item_layout);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// Sizes come from the app-wide proportions; with more_item_profileH = 200 the row is 170
		// high and the icon 104 square.
		ViewGroup.LayoutParams LayoutParams = holder.itemLayout.getLayoutParams();
		LayoutParams.height=(int) (lp.more_item_profileH*0.85);
		
		LayoutParams = holder.icon.getLayoutParams();
		LayoutParams.height = (int) (lp.more_item_profileH*0.8*0.65);
		LayoutParams = holder.icon.getLayoutParams();
		LayoutParams.width = (int) (lp.more_item_profileH*0.8*0.65);
		
		// With layoutW = 1000 the action area is 150 wide and the button 120 wide by 80 high.
		LayoutParams = holder.opeLayout.getLayoutParams();
		LayoutParams.width = (int) (lp.layoutW*0.15);
		LayoutParams = holder.open.getLayoutParams();
		LayoutParams.width = (int) (lp.layoutW*0.15*0.8);
		LayoutParams = holder.open.getLayoutParams();
		LayoutParams.height = (int) (lp.layoutW*0.15*0.8*2/3);
		
		setView(position, holder);
		return convertView;
	}
	
	/**
	 * Fills one row from the bean at position and installs fresh click listeners capturing that
	 * position and holder.
	 */
	private void setView(final int position,final Holder holder){
		final FileBean bean = list.get(position);
		if (!StringUtil.isEmpty(bean.getName())) {
			holder.name.setText(bean.getName());
		} else {
			holder.name.setText("");
		}
		holder.icon.setBackgroundResource(FileUtil.getFileSuffixResId(bean.getName()));
		
		// A deadline is shown only when the bean's status allows it and a deadline string exists,
		// otherwise it is blanked so a recycled row shows none.
		if(FileUtil.isShowDeadLineInRecentList(bean.getStatus())
				&& !StringUtil.isEmpty(bean.getDeadLine())){
			holder.deadline.setText(bean.getDeadLine()+"到期");
		}else {
			holder.deadline.setText("");
		}
		holder.size.setText(FileUtil.FormetFileSize(bean.getSize()));
		holder.date.setText(TimeUtil.getRecentFileFriendlyTime(bean.getDate()));
		if(!StringUtil.isEmpty(bean.getDescription())){
			holder.from.setText(bean.getDescription());
		}else{
			holder.from.setText("");
		}
		if(status == EDIT){
			holder.select.setVisibility(View.GONE);
			holder.open.setVisibility(View.VISIBLE);
			// The bean status is mapped to a display type that picks the button label and whether
			// progress or date and sender are visible.
			switch (FileUtil.getFileOpeType(bean.getStatus())) {
			case 14:
				holder.open.setText("下载");
				holder.deadline.setVisibility(View.VISIBLE);
				holder.pb.setVisibility(View.GONE);
				holder.pb.setProgress(bean.getProgress());
				holder.date.setVisibility(View.VISIBLE);
				holder.from.setVisibility(View.VISIBLE);
				break;
			case 13:
				holder.open.setText("暂停");
				holder.deadline.setVisibility(View.VISIBLE);
				holder.pb.setVisibility(View.VISIBLE);
				holder.pb.setProgress(bean.getProgress());
				Log.e("recent", "pb.setProgress="+bean.getProgress());
				holder.date.setVisibility(View.GONE);
				holder.from.setVisibility(View.GONE);
				break;
			case 12:
				holder.open.setText("继续");
				holder.deadline.setVisibility(View.VISIBLE);
				holder.pb.setVisibility(View.VISIBLE);
				holder.pb.setProgress(bean.getProgress());
				holder.date.setVisibility(View.GONE);
				holder.from.setVisibility(View.GONE);
				break;
			case 11:
				holder.open.setText("查看");
				holder.deadline.setVisibility(View.GONE);
				holder.pb.setVisibility(View.GONE);
				holder.date.setVisibility(View.VISIBLE);
				holder.from.setVisibility(View.VISIBLE);
				break;
			// Other types leave the button label and visibilities from the row's previous binding.
			default:
				break;
			}
		}else if(status == CANCEL){
			holder.open.setVisibility(View.GONE);
			holder.select.setVisibility(View.VISIBLE);
			if (seleFiles.get(bean.getId())!=null ) {
				holder.select.setBackgroundResource(R.drawable.list_checkbox_a_small);
			}else{
				holder.select.setBackgroundResource(R.drawable.list_checkbox_n_small);
			}
		}
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (((View) v.getParent()).getTag() instanceof Holder) {
				}
			}
		});
		// Set on every bind, this replaces any listener on the row, so the captured position
		// always matches the row's current data.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The item layout's parent is the row root carrying the Holder tag.
				if (((View) v.getParent()).getTag() instanceof Holder) {
					FileBean proBean = list.get(position);
					if (status == EDIT) {//编辑状态下，不可多选,点击跳转到详细信息页面
						if(proBean.getStatus() == 4)
						{Log.e("recent", "打开文件");
						}else{
							Intent docIntent = new Intent(mContext,DocDetailActivity.class);
							Bundle docBundle = new Bundle();
							docBundle.putString("activity", "recentDoc");
							docBundle.putSerializable("extra_file_bean", proBean);
							docIntent.putExtras(docBundle);
							mContext.startActivity(docIntent);
							Log.e("recent", "跳转到文件详情界面");
						}
					} else if (status == CANCEL) {//选择状态下，可以多选
						// A tap on a picked file unpicks it without any limit checks.
						if (seleFiles.get(proBean.getId())!=null ) {//取消选择
							holder.select.setBackgroundResource(R.drawable.list_checkbox_n_small);
							seleFiles.remove(proBean.getId());
						}else{//选择一个文件
							// Checks run in order: size ceiling, empty file, then count; with
							// limitSize 100 a size-150 file is refused before the count is even
							// looked at.
							if (proBean.getSize()>limitSize) {//判断选择的文件是否大于单个文件大小限制
								T.showLong(mContext,
										"文件“"+proBean.getName()+"”"+"大小超过"+FileUtil.FormetFileSize(limitSize) );
								
							} else if (proBean.getSize()<0.1) {//判断选择的文件是否为空文件
								T.showLong(mContext,
										"文件“"+proBean.getName()+"”"+"为空文件");
								
							}else if(seleFiles.size()>=maxNum  ){//判断是否超过最大的传送数目
								if (mContext instanceof FileActivity) {
									T.showShort(CAMApp.getInstance(), ((FileActivity) mContext).getLimitMsg());
								}
							}else {//满足条件，选中
								holder.select.setBackgroundResource(R.drawable.list_checkbox_a_small);
								seleFiles.put(proBean.getId(), proBean);
							}
						}
						// The callback gets the live map, not a copy, after every selection tap,
						// including refused ones.
						if (recentCallBack!=null) {
							recentCallBack.onListenSeleFiles(seleFiles);
						}
					}
					notifyDataSetChanged();
				}
			}
		});
		// The button sits three levels below the row root that holds the Holder tag.
		holder.open.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (((View) v.getParent().getParent().getParent())
						.getTag() instanceof Holder) {
					FileBean proBean = list.get(position);
					// Status 5 becomes 12 and reports the position for download; 1 becomes 6; 3,
					// 6, 7, 8, 9 and 11 become 1.
					switch (proBean.getStatus()) {
					case 1:
						proBean.setStatus(6);
						break;
					case 3:
						proBean.setStatus(1);
						break;
					case 5:
						proBean.setStatus(12);
						if(recentCallBack != null){
							recentCallBack.onListenDownloadFilePosition(position);
						}
						break;
					case 6:
						proBean.setStatus(1);
						break;
					case 7:
						proBean.setStatus(1);
						break;
					case 8:
						proBean.setStatus(1);
						break;
					case 9:
						proBean.setStatus(1);
						break;
					case 11:
						proBean.setStatus(1);
						break;
					// Statuses not listed are left unchanged, though the list is still redrawn.
					default:
						break;
					}
					notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Switching mode redraws every row and keeps the current picks.
	 */
	public void setStatus(int status){
		this.status = status;
		notifyDataSetChanged();
	}
	
	/**
	 * The old list is cleared before the reference is replaced, so the list object passed to the
	 * constructor, or to an earlier call, is emptied too.
	 */
	public void setList(ArrayList<FileBean> files){
		list.clear();
		list = null;
		list = files;
		notifyDataSetChanged();
	}
	
	/**
	 * Caches a row's child views so getView looks them up only once per inflated row.
	 */
	class Holder{
		public ImageView icon;
		public TextView name;
		public TextView size;
		public TextView deadline;
		public TextView from;
		public TextView date;
		public Button open;
		public ImageView select;
		public ProgressBar pb;
		public RelativeLayout opeLayout;
		public RelativeLayout detailLayout;
		public RelativeLayout itemLayout = null;
	}
	
	/**
	 * Receives the selection map after each selection tap and the position of a row whose button
	 * started a download.
	 */
	public interface RecentCallBack{
		public void onListenSeleFiles(HashMap<String, FileBean> files);
		public void onListenDownLoadingFiles(HashMap<String, Integer> files);
		public void onListenDownloadFilePosition(int position);
	}
	
}
