package com.cyvonia.cam.android.customform.view.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;

import java.util.ArrayList;

/**
 * 表单附件列表。上传状态：1 上传中（进度），2 已上传，3 失败（可重传，由 CallBack 交回表单项）；
 * 可编辑（state 0）时本地添加的附件可删除，删除由 "file_del_intent_filter" 广播交给表单页，
 * 带附件所在表单项的 itemid 和附件 id。
 */
public class FileAdapter extends BaseAdapter {

	public interface CallBack {
		void reUpload(FileBean file);
	}

	private Context mContext;
	private ArrayList<FileBean> fileList;
	private String itemId;
	private int state;
	private CallBack callBack;

	/**
	 * @param type 附件类别，表单附件为 -1
	 */
	public FileAdapter(Context context, ArrayList<FileBean> list, int type, String itemId, int state) {
		this.mContext = context;
		this.fileList = list;
		this.itemId = itemId;
		this.state = state;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return fileList == null ? 0 : fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_autoincreview_filelistitem, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.recent_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.attachment_item_name);
			holder.size = (TextView) convertView.findViewById(R.id.attachment_item_size);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.attachment_item_pb);
			holder.open = (Button) convertView.findViewById(R.id.recent_item_openordownload);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final FileBean bean = fileList.get(position);
		holder.name.setText(StringUtil.isEmpty(bean.getName()) ? "" : bean.getName());
		holder.icon.setBackgroundResource(FileUtil.getFileSuffixResId(bean.getName()));
		holder.size.setText(bean.getSize() > 0 ? FileUtil.FormetFileSize(bean.getSize()) : "");
		holder.pb.setVisibility(View.GONE);
		holder.open.setVisibility(View.GONE);
		holder.open.setOnClickListener(null);
		switch (bean.getStatus()) {
		case 1:
			holder.pb.setVisibility(View.VISIBLE);
			holder.pb.setProgress(bean.getProgress());
			break;
		case 3:
			holder.open.setVisibility(View.VISIBLE);
			holder.open.setText("重传");
			holder.open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callBack != null) {
						callBack.reUpload(bean);
					}
				}
			});
			break;
		default:
			if (state == 0 && bean.isAdd()) {
				holder.open.setVisibility(View.VISIBLE);
				holder.open.setText("删除");
				holder.open.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent("file_del_intent_filter");
						intent.putExtra("itemid", itemId);
						intent.putExtra("id", bean.getId());
						mContext.sendBroadcast(intent);
					}
				});
			}
			break;
		}
		return convertView;
	}

	private static class Holder {
		ImageView icon;
		TextView name;
		TextView size;
		ProgressBar pb;
		Button open;
	}
}
