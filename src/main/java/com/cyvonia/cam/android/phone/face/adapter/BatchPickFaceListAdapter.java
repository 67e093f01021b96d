/*
 * List adapter with one row per collected face: photo, name, department, status, and a project
 * name header where the project changes from the row above. Thumbnails come from a shared
 * ImageWorker. It is locked while the list moves and unlocked for the visible range when scrolling
 * stops. Tapping a row opens CollectFaceActivity. A long press asks to remove the member from the
 * project and runs ModifyMemberTask. DelMemberHandler then drops the row, reports an empty list
 * and broadcasts the removal. A baffle handler gets 0 to show and 1 to hide an overlay around that
 * task. setList, updateStatus and getPicList let the owner swap, patch or read the data.
 */
package com.cyvonia.cam.android.phone.face.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.face.activity.CollectFaceActivity;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.face.bean.ProjectFaces;
import com.cyvonia.cam.android.phone.face.task.ModifyMemberTask;
import com.cyvonia.cam.android.phone.face.utils.CollectUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;

public class BatchPickFaceListAdapter extends BaseAdapter {
	public boolean isOnTotalModel;
	private ArrayList<CollectFace> list = null;
	private Context mContext = null;
	private LayoutProportion lp = null;
	private XListView mListView = null;
	
	private ImageWorker mImageWorker = null;
	private ArrayList<ProjectFaces> projectFaces;
	private Handler baffleHandler;
	private BasePageListFragment.OnEmptyList onEmptyListener;
	/**
	 * projectFaces comes from the app and decides whether the first row may show a project header.
	 * The scroll listener is installed only when a list view is given.
	 */
	public BatchPickFaceListAdapter(Context mContext,
									ArrayList<CollectFace> list,
									XListView listView,
									Handler baffleHandler,
									BasePageListFragment.OnEmptyList onEmptyListener) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.baffleHandler = baffleHandler;
		this.onEmptyListener = onEmptyListener;
		lp = CAMApp.getInstance().getProportion();
		projectFaces = CAMApp.getInstance().getProjectFaces();
		mImageWorker = CAMApp.getInstance().getFaceAuditImageWorkerObj();
		mImageWorker.restore();
		if(mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(mContext);
		}
		// Loads thumbnails with no fade-in, showing the tx drawable until each image arrives.
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.tx);
		if (listView != null) {
			this.mListView = listView;
			this.mListView.setOnScrollListener(onScrollListener);
		}
	}

	/**
	 * On a fling or touch scroll, the worker is locked so no images load while the list moves.
	 * When idle, loadImage limits loading to the visible rows and unlocks it.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mImageWorker.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					loadImage();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageWorker.lock();
					break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {

		}

		public void loadImage() {
			int start = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
			// The last visible position can run past the data rows. Clamping keeps the limit
			// inside the list, e.g. count 10 and last visible 11 gives end 9.
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			mImageWorker.setLoadLimit(start, end);
			mImageWorker.unlock();
		}
	};

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Callers get null and id 0 for every position, so row data must be read through getList.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Rows reuse the Holder stored in the view's tag. The row click handler checks that tag before
	 * opening the detail screen.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_batch_pick_face,null);
			holder = new Holder();
			holder.icon = (ImageView)convertView.findViewById(R.id.item_pick_face_icon);
			holder.who = (TextView)convertView.findViewById(R.id.item_pick_face_name);
			holder.NO = (TextView)convertView.findViewById(R.id.item_pick_face_NO);
			holder.dep = (TextView)convertView.findViewById(R.id.item_pick_face_dept);
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.item_pick_face_layout);
			holder.status = (TextView)convertView.findViewById(R.id.item_pick_face_status);
			holder.projectTv = (TextView)convertView.findViewById(R.id.item_pick_face_project_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}

	private void setView(int position, Holder holder) {
		ViewGroup.LayoutParams lp_all = holder.status.getLayoutParams();
		// Status column takes 20% of layout width. The row is tableRowH_Reason tall and the icon
		// is a square at 80% of that, e.g. 100 gives 80x80.
		lp_all.width = (int)(this.lp.layoutW * 0.2);
		holder.layout.getLayoutParams().height = lp.tableRowH_Reason;
		holder.icon.getLayoutParams().height = (int)(lp.tableRowH_Reason*0.8);
		holder.icon.getLayoutParams().width = (int)(lp.tableRowH_Reason*0.8);
		
		final CollectFace b = this.list.get(position);
		if(b != null)
		{
			// The first row shows its project name only when the app has more than one project and
			// the name is not blank.
			if (position == 0)
			{
				if (projectFaces != null && projectFaces.size() > 1) {
					if (!StringUtil.isEmpty(b.projectname)) {
						holder.projectTv.setVisibility(View.VISIBLE);
						holder.projectTv.setText(b.projectname);
					}else {
						holder.projectTv.setVisibility(View.GONE);
					}
				}else {
					holder.projectTv.setVisibility(View.GONE);
				}
			}
			else {
				// Later rows show a header only when the previous row has a non-blank projectid
				// that differs, e.g. projects A, A, B put a header on the third row.
				CollectFace ba1 = list.get(position - 1);
				if (ba1 != null && !StringUtil.isEmpty(ba1.projectid) 
						&& !ba1.projectid.equals(b.projectid)) {
					if (!StringUtil.isEmpty(b.projectname)) {
						holder.projectTv.setVisibility(View.VISIBLE);
						holder.projectTv.setText(b.projectname);
					}else {
						holder.projectTv.setVisibility(View.GONE);
					}
				}else {
					holder.projectTv.setVisibility(View.GONE);
				}
			}
			setFaceImage(holder.icon,b,position);
			
			holder.who.setText(b.getStaName());
			holder.status.setText(CollectUtil.getStatusStr4Pick(b.getStatus()));
		
			if(!StringUtil.isEmpty(b.getDepName()))
			{
				holder.dep.setText(b.getDepName());
			}
			else
			{
				holder.dep.setText("");
			}
			holder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(((View)v.getParent()).getTag() instanceof Holder)
					{
						Intent intent=new Intent();
						intent.setClass(mContext, CollectFaceActivity.class);
						intent.putExtra("staffid", b.getStaffid());
						intent.putExtra("isHidePickPhoto",false);
						intent.putExtra("cf",b);
						mContext.startActivity(intent);
					}
				}
			});
			// The long-press listener captures the staff ID, name and project ID at bind time.
			holder.layout.setOnLongClickListener(new RemoveMemberListemer(b));
		}
	}
	
	class Holder {
		RelativeLayout layout = null;
		ImageView icon;
		TextView who;
		TextView NO;
		TextView dep;
		TextView status;
		TextView projectTv;
	}
	
		private class RemoveMemberListemer implements View.OnLongClickListener 
		{
			
			private String staffid;
			private String projectid;
			private String staffname;
			
			
			public RemoveMemberListemer(CollectFace b) {
				super();
				this.staffid = b.getStaffid();
				
				this.staffname = b.getStaName();
				this.projectid = b.projectid;
			}


			/**
			 * The removal runs from the negative-button slot, labelled dialog_positive. The
			 * positive slot, labelled dialog_negative, only dismisses.
			 */
			@Override
			public boolean onLongClick(View v) 
			{
					final BlueDialog mDialog = new BlueDialog(mContext);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.setTitle("提示");	
					mDialog.setMessage("确认将" +staffname + "移除该项目?");
					mDialog.setCancelable(false);
					mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
					mDialog.setPositiveButtonHeigth((int)(lp.layoutH * 0.07));
					mDialog.setNegativeButtonHeigth((int)(lp.layoutH * 0.07));
					mDialog.setNegativeButton(R.string.dialog_positive,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.dismiss();
								// Both IDs are required; otherwise a toast is shown and no task
								// runs.
								if (!StringUtil.isEmpty(projectid) && !StringUtil.isEmpty(staffid)) {
									// The overlay is raised before the task, and DelMemberHandler
									// lowers it for any reply. The task receives a one-element
									// project list and the staff ID.
									showBaffle(true);
									ArrayList<String> projects = new ArrayList<String>();
									projects.add(projectid);
									new ModifyMemberTask(mContext, new DelMemberHandler(staffid,projectid), null, 1)
									.exe(projects, staffid);
								}else {
									T.showShort(CAMApp.getInstance(), "项目ID为空或员工ID为空");
								}
							}
						});
					mDialog.setPositiveButton(R.string.dialog_negative,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.dismiss();
							}
						});
					mDialog.showDialog();
				
			return true;
			}
			
		}
		/**
		 * what 0 removes only the first row matching both staff and project ID, then fires
		 * onEmptyList if nothing is left. It refreshes the list and broadcasts the removal. The
		 * broadcast is sent whenever the list was non-empty, even if no row matched. what 2 shows
		 * a String payload as a toast. Other codes only hide the overlay.
		 */
		private class DelMemberHandler extends Handler  
		{
			private String staffid;
			private String projectid;
			public DelMemberHandler(String staffid, String projectid) {
				super();
				this.staffid = staffid;
				this.projectid = projectid;
			}

			@Override
			public void handleMessage(Message msg) 
			{
				showBaffle(false);
				switch (msg.what) 
				{
				case 0:
					if (BatchPickFaceListAdapter.this.list != null && BatchPickFaceListAdapter.this.list.size() > 0) {
						int size = BatchPickFaceListAdapter.this.list.size();
						for(int i = 0;i < size;i++) {
							CollectFace cf = BatchPickFaceListAdapter.this.list.get(i);
							if (cf != null
									&& staffid.equals(cf.getStaffid())
									&& projectid.equals(cf.projectid)) {
								BatchPickFaceListAdapter.this.list.remove(i);
								if (BatchPickFaceListAdapter.this.list.size() == 0) {
									if (onEmptyListener != null) {
										onEmptyListener.onEmptyList();
									}
								}
								break;
							}
						}
						if (BatchPickFaceListAdapter.this != null) {
							BatchPickFaceListAdapter.this.notifyDataSetChanged();
						}
						sendRemoveBroad(staffid, projectid);
					}
					break;
				case 2:
					if (msg.obj != null && msg.obj instanceof String) {
						String res = (String) msg.obj;
						T.showShort(CAMApp.getInstance(), res);
					}
					break;
				}
				super.handleMessage(msg);
			}
		}
		/**
		 * Sends 0 to show and 1 to hide; does nothing without a handler.
		 */
		private void showBaffle(boolean show) {
			if (baffleHandler != null) {
				if (show) {
					baffleHandler.sendEmptyMessage(0);
				}else {
					baffleHandler.sendEmptyMessage(1);
				}
			}
		}
		/**
		 * Broadcasts "intent_filter_remove_member" with the staff and project IDs, so receivers
		 * can drop the member too.
		 */
		private void sendRemoveBroad(String staffid,String projectid) {
			if (mContext != null) {
				Intent intent = new Intent("intent_filter_remove_member");
				intent.putExtra("staffid", staffid);
				intent.putExtra("projectid", projectid);
				mContext.sendBroadcast(intent);
			}
		}
		/**
		 * A null list is ignored. Otherwise the given list becomes the adapter's list, the view
		 * refreshes, and the list's load-more and refresh indicators stop.
		 */
		public void setList(ArrayList<CollectFace> list) {
			if (list != null) {
				this.list = null;
				this.list = list;
				BatchPickFaceListAdapter.this.notifyDataSetChanged();
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}

		public ArrayList<CollectFace> getList() {
			return list;
		}
		
		/**
		 * Only rows with a non-blank file ID give an entry, so positions in the result need not
		 * match list positions.
		 */
		public ArrayList<PicInfo> getPicList() {
			ArrayList<PicInfo> temp = new ArrayList<PicInfo>();
			if (this.list != null) {
				int size = this.list.size();
				for (int i = 0; i < size; i++) {
					CollectFace cf = this.list.get(i);
					if (cf != null) {
						PicInfo info = new PicInfo();
						String fileid = cf.getFileId();
						if (!StringUtil.isEmpty(fileid)) {
							info.setFileId(fileid);
							info.setPicName(PhotoTransfer.getCamSuffixPicName(fileid));
							temp.add(info);
						}
					}
				}
			}
			return temp;
		}
		
		/**
		 * Updates every row with that staff ID, since one staff member can appear under several
		 * projects. The file path changes only when a non-blank one is given. A blank staff ID
		 * skips the refresh.
		 */
		public void updateStatus(String staffid,int status,String filePath) {
			if (!StringUtil.isEmpty(staffid)) {
				for (int i = 0; i < this.list.size(); i++) {
					CollectFace cf = this.list.get(i);
					if (cf != null) {
						if (staffid.equals(cf.getStaffid())) {
							cf.setStatus(status);
							if (!StringUtil.isEmpty(filePath)) {
								cf.setFilePath(filePath);
							}
						}
					}
				}
				this.notifyDataSetChanged();
			}
		}
		
		/**
		 * A local path takes priority, and only the part after the last '/' is used, e.g.
		 * "/sdcard/cam/abc.jpg" gives "abc.jpg". Otherwise the file ID plus ".cam" is used. If
		 * neither exists, an empty PicInfo is still passed to the worker. A null face shows the
		 * placeholder.
		 */
		private void setFaceImage(ImageView iView_icon, CollectFace cf,int position) {
			if (cf != null) {
				PicInfo pi = new PicInfo();
				String filePath = cf.getFilePath();
				if (!StringUtil.isEmpty(filePath)) {
					int lastIndex = filePath.lastIndexOf("/");
					filePath = filePath.substring(lastIndex + 1);
					pi.setPicName(filePath);
				}else {
					if (!StringUtil.isEmpty(cf.getFileId())) {
						pi.setFileId(cf.getFileId());
						pi.setPicName(cf.getFileId() + ".cam");
					}
				}
				mImageWorker.loadImage(position, pi, iView_icon, null,
						"small", null, 14);
			}else {
				iView_icon.setImageResource(R.drawable.tx);
			}
		}
}
