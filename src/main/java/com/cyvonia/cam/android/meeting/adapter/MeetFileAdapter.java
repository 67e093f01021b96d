/*
 * Binds a list of meeting file entries (FileBean) to rows that show an icon, a name and one action
 * button whose label, colour and progress bar depend on the file's status and on whether the entry
 * is newly added. Each row gets two click listeners: one on the button and one on the whole row.
 * Both branch on the raw status and do one of three things: open the file, start a download or
 * upload service, or cancel a running transfer. Most of these paths then call notifyDataSetChanged
 * so the list redraws from the mutated beans. Deleting an uploaded file is confirmed in a dialog
 * and then announced by broadcast rather than done here.
 */
package com.cyvonia.cam.android.meeting.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.cyvonia.cam.android.meeting.activity.NewMeetingDetailActivity;
import com.cyvonia.cam.android.meeting.service.MeetFileDownloadService;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.OtherFileDetailActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.transfer.service.NewFileUploadService;

import java.util.ArrayList;

public class MeetFileAdapter extends BaseAdapter{

	private ArrayList<FileBean> fileList;
	private Context mContext;
	/**
	 * When false, newly added entries hide their action button instead of showing the blue delete
	 * label.
	 */
	private boolean canDelete=true;//是否显示删除按钮
	/**
	 * Lets the detail screen and the file opener offer deletion even for files whose staff id
	 * differs from the current user's.
	 */
	public boolean canDelAll=false;//删除权限，对上传的文件
	/**
	 * Passed in by the caller and compared with 3 and 4 when deciding whether the delete button is
	 * offered on the detail screen or in the file opener.
	 */
	private int type;
	private String reason;
	private LayoutProportion lp;
	
	public String getReason() {
		return reason;
	}

	public MeetFileAdapter(Context context,ArrayList<FileBean>list,int type) {
		mContext = context;
		fileList = list;
		this.type=type;
		lp=CAMApp.getInstance().getProportion();
	}

	/**
	 * 设置是否显示删除按钮
	 */
	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}
	
	public void setReason(String reason) {
		this.reason = reason;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		if (fileList != null && fileList.size() > 0) {
			return fileList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise an out-of-range position still throws
		// from ArrayList.get.
		if (fileList != null && fileList.size() > 0) {
			return fileList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are recycled: a row is inflated and its Holder attached as the tag only once, and
		// later binds reuse that tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_meetdoc, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}

	/**
	 * 给控件赋值。
	 *
	 * @param position
	 * @param holder
	 */
	private void setView(int position, Holder holder) {
		// Every bind resets each view it touches, because a recycled row still carries the
		// previous file's text, visibility and listeners.
		FileBean fileBean = fileList.get(position);
		if (!StringUtil.isEmpty(fileBean.getName())) {
			holder.name.setText(fileBean.getName());
		} else {
			holder.name.setText("");
		}
		holder.icon.setBackgroundResource(FileUtil.getFileSuffixResId(fileBean
				.getName()));
		// The size text is filled in but then hidden, as is the selection mark.
		holder.size.setText(FileUtil.FormetFileSize(fileBean.getSize()));
		holder.size.setVisibility(View.GONE);
		holder.select.setVisibility(View.GONE);
		// Made visible again here because an earlier bind of this recycled row may have set it to
		// GONE when canDelete was false.
		holder.open.setVisibility(View.VISIBLE);
		// The stored status is first mapped to an operation type by FileUtil, and only the results
		// 11 to 14 change the button. For 11, 12 and 14, a newly added entry shows either the blue
		// delete label or no button at all; any other entry shows a white action label. For 12 and
		// 13 the progress bar also shows the bean's progress.
		switch (FileUtil.getFileOpeType(fileBean.getStatus())) {
		case 11:
			if (!fileBean.isAdd()) {
				holder.open.setText("更多");
				holder.pb.setVisibility(View.GONE);
				holder.open.setTextColor(Color.parseColor("#299dfc"));
				holder.open.setBackgroundResource(R.drawable.btn_white_bg_x);
			}else{
				if(canDelete)
				{
					holder.open.setText("删除");
					holder.open.setTextColor(Color.parseColor("#ffffff"));
					holder.open.setBackgroundResource(R.drawable.btn_blue_bg_x);
				}else{
					holder.open.setVisibility(View.GONE);
				}
			}
			break;
		case 12:
			if (!fileBean.isAdd()) {
				holder.open.setText("继续");
				holder.pb.setVisibility(View.VISIBLE);
				holder.pb.setProgress(fileBean.getProgress());
				holder.open.setTextColor(Color.parseColor("#299dfc"));
				holder.open.setBackgroundResource(R.drawable.btn_white_bg_x);
			}else{
				if(canDelete)
				{
					holder.open.setText("删除");
					holder.open.setTextColor(Color.parseColor("#ffffff"));
					holder.open.setBackgroundResource(R.drawable.btn_blue_bg_x);
				}else{
					holder.open.setVisibility(View.GONE);
				}
			}
			break;
		case 13:
			holder.open.setText("暂停");
			holder.pb.setVisibility(View.VISIBLE);
			holder.pb.setProgress(fileBean.getProgress());
			holder.open.setTextColor(Color.parseColor("#299dfc"));
			holder.open.setBackgroundResource(R.drawable.btn_white_bg_x);
			Log.e("recent", "pb.setProgress="+fileBean.getProgress());
			break;
		case 14:
			if (!fileBean.isAdd()) {
				holder.open.setText("下载");
				holder.pb.setVisibility(View.GONE);
				holder.pb.setProgress(fileBean.getProgress());
				holder.open.setTextColor(Color.parseColor("#299dfc"));
				holder.open.setBackgroundResource(R.drawable.btn_white_bg_x);
			}else{
				if(canDelete)
				{
					holder.open.setText("删除");
					holder.open.setTextColor(Color.parseColor("#ffffff"));
					holder.open.setBackgroundResource(R.drawable.btn_blue_bg_x);
				}else{
					holder.open.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
		// New listeners are created on every bind so that they capture the bean of this position
		// rather than the bean a recycled row showed before.
		holder.itemLayout.setOnClickListener(new ItemOnclick(fileBean));
		holder.open.setOnClickListener(new OpenOnclick(fileBean));
	}

	private class OpenOnclick implements View.OnClickListener {
		FileBean fileBean;

		public OpenOnclick(FileBean fileBean) {
			this.fileBean = fileBean;
		}

		@Override
		public void onClick(View v) {
			// Added entries are only removed from the adapter's list; the notify at the end then
			// drops the row.
			if (fileBean.isAdd()) {
				fileList.remove(fileBean);

			} else {
				// Unlike setView, this switches on the raw status rather than on the mapped
				// operation type. In several branches the status is changed before the transfer
				// starts, so the redraw after the switch already shows the new state.
				switch (fileBean.getStatus()) {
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
			notifyDataSetChanged();
		}
	}

	/**
	 * Opens the detail screen for the bean and decides whether it shows a delete button. When type
	 * is not 3, the button is shown if the file's staff id equals the current user's id or
	 * canDelAll is set. The caller's screen class picks the back-button caption, and only
	 * CreatMeetingActivity gets a slide-in transition.
	 */
	private void goToDetial(FileBean fileBean) {
		Intent intent = new Intent(mContext, OtherFileDetailActivity.class);
		intent.putExtra("lastActivity", 7);
		if(type!=3)
		{
			// getStaffId is dereferenced directly, so a bean without a staff id throws here.
			if(fileBean.getStaffId().equals(CAMApp.getInstance().getSelfId())||canDelAll)
			{
				intent.putExtra("extra_show_delbtn", true);
			}
		}else{
			if(type==4&&StringUtil.isEmpty(reason))
			{
				intent.putExtra("extra_show_delbtn", true);
			}
		}
		// The bean itself is changed before it is put in the intent, so the adapter's copy keeps
		// this function value afterwards.
		fileBean.function =19;
		intent.putExtra("extra_file_bean", fileBean);
		if(mContext instanceof MeetingDetailActivity)
		{
			intent.putExtra("backStr", "会议详情");
		}else if(mContext instanceof CreatMeetingActivity)
		{
			intent.putExtra("backStr", "新建会议");
		}else if(mContext instanceof NewMeetingDetailActivity)
		{
			intent.putExtra("backStr", "会议详情");
		}
		mContext.startActivity(intent);
		if (mContext instanceof CreatMeetingActivity) {
			((CreatMeetingActivity) mContext).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private class ItemOnclick implements View.OnClickListener {

		FileBean fileBean;

		public ItemOnclick(FileBean fileBean) {
			this.fileBean = fileBean;
		}

		@Override
		public void onClick(View v) {
			// Row taps share most transitions with the button, but they open files where the
			// button opens details. For status 1 the row cancels the transfer and then asks to
			// delete the file.
			if (fileBean != null) {
				switch (fileBean.getStatus()) {
				case 0:
					openFile(fileBean);
					break;
				case 1:
					fileUpDoneCancel(fileBean);
					delete(fileBean);
					break;
				case 2:
					openFile(fileBean);
					break;
				case 3:
					delete(fileBean);
					break;
				case 4:
					openFile(fileBean);
					break;
				case 5:
					// A newly added entry has no remote copy to fetch, so tapping it opens the
					// local file instead of downloading.
					if(!fileBean.isAdd())
					{
						fileBean.setStatus(12);
						fileDownloadStart(fileBean);
					}else{
						openFile(fileBean);
					}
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
		}
	}

	private void fileDownloadStart(FileBean bean) {
		// The runnable id is the key that fileUpDoneCancel later uses to find this transfer, so it
		// falls back to the file id when unset.
		if (StringUtil.isEmpty(bean.getRunnableId())) {
			bean.setRunnableId(bean.getId());
		}
		Intent downloadIntent = new Intent(mContext, MeetFileDownloadService.class);
		// The service takes a list, so the single bean is wrapped in a one-element list.
		ArrayList<FileBean> waitDownList = new ArrayList<FileBean>();
		waitDownList.add(bean);
		downloadIntent.putExtra("waitDownloadFile", waitDownList);
		downloadIntent.putExtra("downType", 19);
		mContext.startService(downloadIntent);
	}

	/**
	 * Uses the same delete-button rule as goToDetial. For newly added entries both failure toasts
	 * are suppressed.
	 */
	private void openFile(FileBean fileB) {
		boolean delBtn=false;
		if(type!=3)
		{
			if(fileB.getStaffId().equals(CAMApp.getInstance().getSelfId())||canDelAll)
			{
				delBtn=true;
			}
		}else{
			if(type==4&&StringUtil.isEmpty(reason))
			{
				delBtn=true;
			}
		}
		if (!StringUtil.isEmpty(fileB.getPath())) {
			// OpenFileUtil reports false when it cannot open the file, and only then is the
			// renamed, moved or deleted message shown.
			if(!OpenFileUtil.openFile(mContext, fileB,delBtn,!fileB.isAdd(),7))
			{
				if(!fileB.isAdd())
				{
					T.showShort(CAMApp.getInstance(),
							"文件可能被重命名、移动或删除");
				}
			}
		} else {
			if(!fileB.isAdd())
			{
				T.showShort(CAMApp.getInstance(),
						"文件路径为空");
			}
		}
	}

	private void fileUploadStart(FileBean bean) {

		ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
		fileBeans.add(bean);
		// The bean's ossid is cleared to an empty string before it is handed to the upload
		// service.
		bean.setOssid("");
		Intent fileUploadIntent = new Intent(
				mContext,
				NewFileUploadService.class);
		fileUploadIntent.putExtra(
				"function",
				19);
		fileUploadIntent.putExtra(
				"extra_file_bean",
				fileBeans);
		mContext.startService(fileUploadIntent);
	}

	private void fileUpDoneCancel(FileBean fileBean) {

		// Without a runnable id there is no transfer to look up, so nothing is cancelled and the
		// list is not redrawn.
		if (fileBean == null || StringUtil.isEmpty(fileBean.getRunnableId())) {
			return;
		}

		// The same id is looked up in all three transfer registries, simple upload, download and
		// multi-part upload, and every match found is stopped. This lets one call cancel whichever
		// kind of transfer the bean belongs to.
		FileUpload fileUp = CAMApp.getInstance()
				.getSimpleFileRunnableControlInst()
				.getFileUpload(fileBean.getRunnableId());
		DownFile downFile = CAMApp.getInstance()
				.getDownFileRunnableControlInst()
				.getDownFile(fileBean.getRunnableId());
		UploadFile upFile= CAMApp.getInstance()
				.getMultiFileUpControlInst()
				.getUploadFile(fileBean.getRunnableId());
		
		if (fileUp != null) {
			fileUp.setCancel();
		}
		if (downFile != null) {
			downFile.stop();
		}
		if(upFile!=null)
		{
			upFile.stop();
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's views and sizes them from the screen proportions once, when the row is
	 * inflated.
	 */
	class Holder {
		public ImageView icon;
		public TextView name;
		public TextView size;
		public ProgressBar pb;
		public ImageView select;
		public Button open;
		public RelativeLayout opeLayout = null;
		public RelativeLayout detailLayout = null;
		public RelativeLayout itemLayout = null;

		public Holder(View v) {
			icon = (ImageView) v.findViewById(R.id.meet_item_icon);
			name = (TextView) v.findViewById(R.id.meet_item_name);
			size = (TextView) v.findViewById(R.id.meet_item_size);
			pb = (ProgressBar) v.findViewById(R.id.meet_item_pb);
			select = (ImageView) v.findViewById(R.id.meet_item_select);
			open = (Button) v.findViewById(R.id.meet_item_openordownload);
			opeLayout = (RelativeLayout) v
					.findViewById(R.id.meet_item_ope_layout);
			detailLayout = (RelativeLayout) v
					.findViewById(R.id.meet_item_detail_layout);
			itemLayout = (RelativeLayout) v
					.findViewById(R.id.meet_item_layout);
			// The icon is a square of 0.8 × 0.65 = 0.52 of more_item_profileH; for example, 100
			// gives 52 pixels on each side.
			icon.getLayoutParams().height = (int) (lp.more_item_profileH*0.8*0.65);
			icon.getLayoutParams().width=(int) (lp.more_item_profileH*0.8*0.65);
			itemLayout.getLayoutParams().height = (int) (lp.more_item_profileH*0.85);
			// The button column takes 15% of layoutW, and the button takes 80% of that at a 3:2
			// width-to-height ratio. For layoutW 1000 that gives a column of 150 and a button of
			// 120 by about 80.
			opeLayout.getLayoutParams().width=(int) (lp.layoutW*0.15);
			open.getLayoutParams().width=(int) (lp.layoutW*0.15*0.8);
			open.getLayoutParams().height=(int) (lp.layoutW*0.15*0.8*2/3);
		}
	}

	/**
	 * Only asks for confirmation and broadcasts the deletion; neither fileList nor the server is
	 * touched here, so whatever receives file_del_intent_filter must do the actual removal.
	 */
	private void delete(final FileBean fileBean) {
		final CustomDialog mDialog = new CustomDialog(mContext);
		mDialog.setTitle("提示");
		mDialog.setCancelable(true);
		mDialog.setMessage("是否删除该文件？");
		mDialog.setNegativeButton("否", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.setPositiveButton("是", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Intent intent = new Intent("file_del_intent_filter");
				intent.putExtra("fileid", fileBean.getId());
				intent.putExtra("id", fileBean.getId());
				intent.putExtra("file", fileBean);
				mContext.sendBroadcast(intent);
			}
		});
		mDialog.showDialog();
	}
}
