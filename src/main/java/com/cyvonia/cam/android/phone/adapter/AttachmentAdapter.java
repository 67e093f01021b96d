/*
 * Binds a list of FileBean entries to list rows, showing each file's name, size, type icon, a
 * progress bar and an action button whose label depends on the file's transfer status. Several
 * maps keyed by file id hold selected, downloading, uploading and shared files. setView reads them
 * on every bind to copy status and progress onto the row's bean and to pick the checkbox image.
 * Row taps and button taps switch on the bean's status number to open the file, ask the
 * RecentCallBack to start a download or upload, or stop running transfer tasks. Each public
 * mutator ends with notifyDataSetChanged so visible rows redraw.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.Manifest;
import android.app.Activity;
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

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.OtherFileDetailActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.ysbing.ypermission.PermissionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter {
	private LayoutProportion lp = null;
	private Context mContext = null;
	private ArrayList<FileBean> list = null;
	/**
	 * EDIT and CANCEL are the two values of status: EDIT shows each row's action button and hides
	 * its checkbox, and CANCEL does the reverse.
	 */
	private final int EDIT = 0;
	private final int CANCEL = 1;
	private int status = EDIT;

	/**
	 * batchOpe stores its ope argument here, and only BATCH_DELETE changes the list.
	 */
	private final int BATCH_SHARE = 7;
	private final int BATCH_DELETE = 8;
	private int batch = 0;

	/**
	 * Every call on the callback is guarded by a null check, so requests made before
	 * setRecentCallBack are dropped.
	 */
	private RecentCallBack recentCallBack = null;
	// 已选择的文件HashMap
	private HashMap<String, FileBean> seleFiles = null;
	// 当前是在下载任务中的文件HashMap，用来显示下载进度
	private HashMap<String, FileBean> downloadingFiles = null;
	// 当前是在上传任务中的文件HashMap，用来显示上传进度
	private HashMap<String, FileBean> uploadingFiles = null;
	// 已共享的文件HashMap
	private HashMap<String, FileBean> sharedFiles = null;
	// 数据库操作对象
	private LatelyFileDbHelper latelyHelper = null;

	/**
	 * The list is kept by reference, so removals in batchOpe and replacements in updateFile also
	 * change the caller's list.
	 */
	public AttachmentAdapter(Context context, ArrayList<FileBean> list) {
		this.mContext = context;
		this.list = list;
		lp = CAMApp.getInstance().getProportion();
		seleFiles = new HashMap<String, FileBean>();
		downloadingFiles = new HashMap<String, FileBean>();
		uploadingFiles = new HashMap<String, FileBean>();
		// The recent-files helper is bound to the tenant that is current at construction time.
		latelyHelper = CAMApp.getInstance()
				.getLatelyFileDbHelper(CAMApp.getInstance().getTenant());
	}

	public void setRecentCallBack(RecentCallBack recentCallBack) {
		this.recentCallBack = recentCallBack;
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
	public long getItemId(int arg0) {
		// The position doubles as the row id.
		return arg0;
	}
	
	private String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE };
	
	/**
	 * Only read access is requested before a file is opened.
	 */
	private String[] readPermissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE };

	/**
	 * A recycled convertView is reused through its Holder tag, which avoids repeated findViewById
	 * calls. Sizes are reapplied on every bind from LayoutProportion; for example,
	 * more_item_profileH 100 gives an 85 px row and a 52 px square icon (100*0.8*0.65).
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_attachement, null);

			holder.icon = (ImageView) convertView
					.findViewById(R.id.recent_item_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.attachment_item_name);
			holder.size = (TextView) convertView
					.findViewById(R.id.attachment_item_size);
			holder.pb = (ProgressBar) convertView
					.findViewById(R.id.attachment_item_pb);
			holder.select = (ImageView) convertView
					.findViewById(R.id.recent_item_select);
			holder.open = (Button) convertView
					.findViewById(R.id.recent_item_openordownload);
			
			holder.opeLayout = (RelativeLayout) convertView
					.findViewById(R.id.recent_item_ope_layout);
			holder.attLay = (RelativeLayout) convertView
					.findViewById(R.id.attachment_item_layout);
			holder.attDetaiLay = (RelativeLayout) convertView
					.findViewById(R.id.attachment_item_detail_layout);

			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.recent_item_layout);

			// The click listeners look for this tag up the parent chain to confirm that a tap came
			// from a bound row.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.itemLayout.getLayoutParams().height = (int) ((lp.more_item_profileH * 0.85));
		holder.icon.getLayoutParams().height =(int) ( lp.more_item_profileH * 0.8 * 0.65) ;
		holder.icon.getLayoutParams().width =(int) ( lp.more_item_profileH * 0.8 * 0.65);
		// The button is 80% of the action column, which is 20% of the layout width, and its height
		// keeps a 3:2 ratio. For example, layoutW 1000 gives a 200 px column and a 160 x 106 px
		// button.
		holder.opeLayout.getLayoutParams().width = (int) (lp.layoutW * 0.2);
		holder.open.getLayoutParams().width = (int) (lp.layoutW * 0.2 * 0.8);
		holder.open.getLayoutParams().height = (int) (lp.layoutW * 0.2 * 0.8 * 2.0 / 3.0);
		holder.attDetaiLay.getLayoutParams().height = (int) (lp.more_item_profileH * 0.8 * 0.65);

		holder.attLay.setVisibility(View.VISIBLE);
		setView(position, holder);
		return convertView;
	}

	private void setView(final int position, Holder holder) {
		FileBean bean = list.get(position);
		if (!StringUtil.isEmpty(bean.getName())) {
			holder.name.setText(bean.getName());
		}
		holder.icon.setBackgroundResource(FileUtil.getFileSuffixResId(bean
				.getName()));
		holder.size.setText(FileUtil.FormetFileSize(bean.getSize()));

		// 判断文件是否在下载/上传任务中
		if (downloadingFiles != null) {
			FileBean f = downloadingFiles.get(bean.getId());
			if (f != null) {
				bean.setStatus(f.getStatus());
				bean.setProgress(f.getProgress());
			}
		}
		if (uploadingFiles != null) {
			FileBean f = uploadingFiles.get(bean.getId());
			if (f != null) {
				bean.setStatus(f.getStatus());
				bean.setProgress(f.getProgress());
			}
		}
		// 判断是否为选择状态
		if (seleFiles != null) {
			FileBean f = seleFiles.get(bean.getId());
			if (f != null) {
				holder.select.setBackgroundResource(R.drawable.list_checkbox_a_small);
			} else {
				holder.select.setBackgroundResource(R.drawable.list_checkbox_n_small);
			}
		}
		if (sharedFiles != null) {
			FileBean f = sharedFiles.get(bean.getId());
			if (f != null) {
				f.setShared(true);
			}
		}

		// Only result 13 shows the progress bar. Any result outside 11 to 14 leaves the button
		// text from the row's previous bind.
		switch (FileUtil.getFileOpeType(bean.getStatus())) {
		case 11:
			holder.open.setText("更多");
			holder.pb.setVisibility(View.GONE);
			break;

		case 12:
			holder.open.setText("继续");
			holder.pb.setVisibility(View.GONE);
			break;

		case 13:
			holder.open.setText("暂停");
			holder.pb.setVisibility(View.VISIBLE);
			holder.pb.setProgress(bean.getProgress());
			break;

		case 14:
			holder.open.setText("下载");
			holder.pb.setVisibility(View.GONE);
			break;

		default:
			break;
		}

		if (status == EDIT) {
			holder.select.setVisibility(View.GONE);
			holder.open.setVisibility(View.VISIBLE);
		} else if (status == CANCEL) {
			holder.open.setVisibility(View.GONE);
			holder.select.setVisibility(View.VISIBLE);
		}
		// On a tap the bean is re-read by index, so the listener acts on whatever bean sits at
		// that position at tap time. Statuses 0, 2 and 4 open the file, and 5, 8 and 9 become 12
		// and start a download. The adapter refreshes in every case.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (((View) arg0.getParent()).getTag() instanceof Holder) {
					FileBean bean = list.get(position);
					switch(bean.getStatus()){
					case 0:
						openFile(bean);
						break;
					case 2:
						openFile(bean);
						break;
					case 4:
						openFile(bean);
						break;
					case 5:
						bean.setStatus(12);
						fileDownloadStart(bean);
						break;
					case 8:
						bean.setStatus(12);
						fileDownloadStart(bean);
						break;
					case 9:
						bean.setStatus(12);
						fileDownloadStart(bean);
						break;
					default:
						break;
					}
					notifyDataSetChanged();
				}
			}
		});
		holder.open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Three parents up is the row view that carries the Holder tag.
				if (((View) arg0.getParent().getParent().getParent())
						.getTag() instanceof Holder) {
					FileBean bean = list.get(position);
					// function is set before the switch, so it is marked even when no case
					// matches.
					bean.function = 13;
					// Statuses 0, 2 and 4 open the detail screen with the bean as an extra.
					// Statuses 1 and 12 stop running tasks, with 12 first becoming 8. Statuses 3,
					// 6 and 7 become 1 and restart the upload, and 10 uploads without a status
					// change. Statuses 5, 8, 9 and 11 become 12 and start a download.
					switch (bean.getStatus()) {
					case 0:
					case 2:
					case 4:
						Intent intent = new Intent(mContext,
								OtherFileDetailActivity.class);
						intent.putExtra("lastActivity", 5);
						intent.putExtra("extra_file_bean", bean);
						intent.putExtra("backStr",
								"公告详情");
						mContext.startActivity(intent);
						break;
					case 1:
						fileUpDoneCancel(bean);
						break;
					case 3:
						bean.setStatus(1);
						fileUploadStart(bean);
						break;
					case 5:
						bean.setStatus(12);
						fileDownloadStart(bean);
						break;
					case 6:
						bean.setStatus(1);
						fileUploadStart(bean);
						break;
					case 7:
						bean.setStatus(1);
						fileUploadStart(bean);
						break;
					case 8:
						bean.setStatus(12);
						fileDownloadStart(bean);
						break;
					case 9:
						bean.setStatus(12);
						fileDownloadStart(bean);
						break;
					case 10:
						fileUploadStart(bean);
						break;
					case 11:
						bean.setStatus(12);
						fileDownloadStart(bean);
						break;
					case 12:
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

	/**
	 * Switches every row between action mode and selection mode on the next redraw.
	 */
	public void setStatus(int status) {
		this.status = status;
		notifyDataSetChanged();
	}

	public void setList(ArrayList<FileBean> list) {
		this.list = null;
		this.list = list;
		notifyDataSetChanged();
	}
	public ArrayList<FileBean> getList(){
		return list;
	}

	/**
	 * Replaces the first entry whose id matches and keeps its position. If nothing matches,
	 * nothing changes and no redraw happens. id must be non-null because equals is called on it.
	 */
	public void updateFile(String id, FileBean bean) {
		for (int i = 0; i < list.size(); i++) {
			if (id.equals(list.get(i).getId())) {
				list.remove(i);
				list.add(i, bean);
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * The new bean is inserted at index 0 before the search, so a new bean that carries oldId
	 * matches itself. When the matching id is also in uploadingFiles, that upload record gets
	 * setYun(true) and status 7, which the action button later treats as an upload to restart.
	 */
	public void addUpdateFile(String oldId, FileBean bean) {
		list.add(0, bean);
		for (int i = 0; i < list.size(); i++) {
			if (oldId.equals(list.get(i).getId())) {
				if (uploadingFiles != null && uploadingFiles.get(oldId) != null) {
					uploadingFiles.get(oldId).setYun(true);
					uploadingFiles.get(oldId).setStatus(7);
				}
				break;
			}
		}
		notifyDataSetChanged();
	}

	class Holder {
		public RelativeLayout itemLayout = null;

		public ImageView icon;

		public TextView name, size;

		public ProgressBar pb;

		public ImageView select;

		public RelativeLayout opeLayout, attLay, attDetaiLay;

		public Button open;
	}

	/**
	 * The adapter calls onListenDownloadingFile and onListenUploadingFile to start transfers, and
	 * onListenFileSize with 0 after a batch delete empties the list.
	 */
	public interface RecentCallBack {
		public void onListenFileSize(int size);

		public void onListenSeleFiles(HashMap<String, FileBean> mSeleFiles);

		public void onListenDownloadingFile(FileBean file);
		
		public void onListenUploadingFile(FileBean file);
	}

	/**
	 * A null map is ignored, so the previous map stays in place. The map is held by reference, so
	 * its owner's later changes appear on the next redraw.
	 */
	public void setDownloadFiles(HashMap<String, FileBean> downloadingFiles) {
		if (downloadingFiles != null) {
			this.downloadingFiles = downloadingFiles;
			notifyDataSetChanged();
		}
	}

	public void setUploadFiles(HashMap<String, FileBean> uploadingFiles) {
		if (uploadingFiles != null) {
			this.uploadingFiles = uploadingFiles;
			notifyDataSetChanged();
		}
	}

	/**
	 * The runnable id defaults to the file id so that fileUpDoneCancel can later find the task by
	 * that key. The transfer itself is started by the callback.
	 */
	private void fileDownloadStart(FileBean file) {
		if (StringUtil.isEmpty(file.getRunnableId())) {
			file.setRunnableId(file.getId());
		}
		if (recentCallBack != null) {
			recentCallBack.onListenDownloadingFile(file);
		}
	}
	
	/**
	 * 文件打开功能
	 * @param file
	 */
	private void openFile(final FileBean file) {
		// On grant, the file is opened only when it has a path, and a toast appears when the path
		// is empty or opening fails. On denial, the settings dialog is shown only when the context
		// is an Activity that is not finishing.
		Helper.getPermission(mContext, readPermissions,
				new PermissionManager.PermissionsListener() {

					@Override
					public void onPermissionGranted() {
						if (!StringUtil.isEmpty(file.getPath())) {
							if (!OpenFileUtil.openFile(mContext, file, false, true, 5)) {
								T.showShort(CAMApp.getInstance(),
										"文件可能被重命名、移动或删除");
							}
						} else {
							T.showShort(
									CAMApp.getInstance(),
									"文件路径为空");
						}
					}

					@Override
					public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedPermissionList) {
						super.onPermissionDenied(deniedPermissionList);
						if (mContext instanceof Activity && !((Activity)mContext).isFinishing()) {
							Helper.showGoSettingDlg(
									((Activity) mContext),
									deniedPermissionList);
						}
					}
				});
	}

	/**
	 * The request is dropped when the id is empty or no callback is set, even though callers have
	 * already changed the bean's status.
	 */
	private void fileUploadStart(FileBean bean) {
		if (bean != null && !StringUtil.isEmpty(bean.getId())
				&& recentCallBack != null) {
			recentCallBack.onListenUploadingFile(bean);
		}
	}

	/**
	 * The same runnable id is looked up in the single-upload, download and multi-upload
	 * controllers, and each task found is stopped. A bean without a runnable id causes no lookup
	 * and no redraw.
	 */
	private void fileUpDoneCancel(FileBean bean) {
		if (bean != null && !StringUtil.isEmpty(bean.getRunnableId())) {
			FileUpload fl = CAMApp.getInstance()
					.getSimpleFileRunnableControlInst()
					.getFileUpload(bean.getRunnableId());
			DownFile df = CAMApp.getInstance().getDownFileRunnableControlInst()
					.getDownFile(bean.getRunnableId());
			UploadFile uf = CAMApp.getInstance().getMultiFileUpControlInst()
					.getUploadFile(bean.getRunnableId());

			if (fl != null) {
				fl.setCancel();
			}
			if (df != null) {
				df.stop();
			}

			if (uf != null) {
				uf.stop();
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * For a delete, each selected bean is matched against the list with equals and removed. The
	 * break after the removal stops the index loop from running on over the shrunk list. Beans
	 * with isYun true only lose their recent flag in the database, and the others are deleted from
	 * it. The selection is cleared for any ope.
	 */
	public void batchOpe(int ope, boolean isAll) {
		batch = ope;
		if (seleFiles != null) {
			if (batch == BATCH_DELETE) {
				for (String key : seleFiles.keySet()) {

					if (!StringUtil.isEmpty(key)) {
						FileBean bean = seleFiles.get(key);
						if (bean != null && batch == BATCH_DELETE) {
							for (int i = 0; i < list.size(); i++) {
								FileBean lb = list.get(i);
								if (lb != null) {
									if (lb.equals(bean)) {
										list.remove(lb);
										if (latelyHelper != null) {
											if (lb.isYun()) {
												latelyHelper
														.updateIsRecent(lb
																.getId(),
																false);
											} else {
												latelyHelper.deleFile(lb
														.getId());
											}
										}
										break;
									}
								}
							}
						}
					}
				}
				// The callback hears only about an emptied list, not about other size changes.
				if (list.size() == 0) {
					if (recentCallBack != null) {
						recentCallBack.onListenFileSize(0);
					}
				}
			}
			seleFiles.clear();
			notifyDataSetChanged();
		}
	}

	public HashMap<String, FileBean> getSharedFiles() {
		return sharedFiles;
	}

	/**
	 * Only setView reads this map, and on the next redraw it marks the map's entries for visible
	 * rows as shared.
	 */
	public void setSharedFiles(HashMap<String, FileBean> sharedFiles) {
		this.sharedFiles = null;
		this.sharedFiles = sharedFiles;
		notifyDataSetChanged();
	}
}
