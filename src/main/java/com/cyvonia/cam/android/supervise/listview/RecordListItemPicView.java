/*
 * Read-only row that shows a form field's pictures in a non-scrolling grid and opens a full-screen
 * viewer on tap. setData maps the field's type string to a function code, then picks one of two
 * sources: file entries when the hosting activity's functionType is 1, otherwise the picture list.
 * Each source gets its own adapter and viewer. An empty or null list hides the row, which also
 * starts hidden.
 */
package com.cyvonia.cam.android.supervise.listview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.customform.adapter.CustFormListPicGridAdapter;
import com.cyvonia.cam.android.customform.bean.CustfListFormData;
import com.cyvonia.cam.android.customform.bean.CustfPluginListItem;
import com.cyvonia.cam.android.customform.plugin.voice.FileInfo;
import com.cyvonia.cam.android.customform.view.photoview.instance.MediaGalleryActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.supervise.activity.RecordListActivty;
import com.cyvonia.cam.android.utils.transfer.adapter.ListPicGridAdapter;

import java.io.File;
import java.util.ArrayList;

public class RecordListItemPicView extends RelativeLayout{

	public RecordListItemPicView(Context context, ImageWorker imageWorker) {
		super(context);
		mContext = context;
		
		// Only a RecordListActivty host is kept, and setData reads its functionType, so setData
		// requires that host.
		if (mContext instanceof RecordListActivty) {
			mActivity = (RecordListActivty)mContext;
		}
		
		mImageWorker = imageWorker;
		setVisibility(View.GONE);
		initView();
	}

	private RelativeLayout body;
	private NoScrollGrid picGrid;
	
	private Context mContext;
	private RecordListActivty mActivity;
	
	private CustFormListPicGridAdapter adapter;
	private ListPicGridAdapter picAdapter;
	private CustfListFormData data;
	
	private int function;
	private int position;
	private CustfPluginListItem style;
	private ImageWorker mImageWorker;
	
	/**
	 * 加载图片列表文件
	 * @param data
	 */
	public void setData(CustfListFormData data, String typeValue, int position){
		this.data = data;
		this.position = position;
		try{
				// Example: "23" through "26" all give function 8, and "15" gives 1. A null or
				// non-numeric string makes parseInt throw, which is swallowed, and unknown numbers
				// fall to default; either way function keeps its earlier value, which is 0 on
				// first use.
				int typeint = Integer.parseInt(typeValue);
				switch (typeint) {
				case 0:
					function = 0;
					break;
				case 15:
					function = 1;
					break;
				case 17:
					function = 9;
					break;
				case 13:
					function = 20;
					break;
				case 10:
					function = 14;
					break;
				case 2:
					function = 0;
					break;
				case 6:
					function = 24;
					break;
				case 23:
				case 24:
				case 25:
				case 26:
					function = 8;
					break;
				case 48:
					function = 22;
					break;
				case 11:
					function = 11;
					break;
				default:
					break;
				}
		}catch(Exception e){
			
		}
		if(mActivity.functionType == 1){//eip图片
			setEipPics(data.files);
		}else{//其他
			setPics(data.picList);
		}
	}
	
	private void setEipPics(final ArrayList<FileInfo> pics){
		if(pics != null && pics.size() > 0){
			setVisibility(View.VISIBLE);
			picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// This path does not use the mapped function or the row position; it passes 0 and 22
			// instead.
			adapter = new CustFormListPicGridAdapter(0, pics, mContext, mImageWorker, 22);
			picGrid.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.grid_item_alpha_anim));
					imageEipBrower(position, pics);
				}
			});
		}else{
			setVisibility(View.GONE);
		}
	}
	
	private void setPics(final ArrayList<PicInfo> pics){
		if(pics != null && pics.size() > 0){
			setVisibility(View.VISIBLE);
			picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// Unlike the file path, this adapter gets the row position and the mapped function
			// code.
			picAdapter = new ListPicGridAdapter(position, pics, mContext, mImageWorker, function);
			picGrid.setAdapter(picAdapter);
			picAdapter.notifyDataSetChanged();
			picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.grid_item_alpha_anim));
					imageBrower(position, pics);
				}
			});
		}else{
			setVisibility(View.GONE);
		}
	}
	
	private void imageEipBrower(int position, ArrayList<FileInfo> files) {
		Intent intent = new Intent();
		intent.setClass(mContext,com.cyvonia.cam.android.customform.view.photoview.instance.MediaGalleryActivity.class);
		intent.putExtra("needdelete", false);
		intent.putExtra("list", transformFile(files));  
		intent.putExtra("offset", position);
		mContext.startActivity(intent);
	}
	
	private void imageBrower(int position, ArrayList<PicInfo> pics) {
	    Intent intent = new Intent(mContext,PhotoFilterActivity.class);
		intent.putExtra("image_urls", pics);
		intent.putExtra("image_index", position);
		intent.putExtra("is_self_can_del", false);
		// The function extra is always 1 here, independent of the mapped function field.
		intent.putExtra("function", 1);
		mContext.startActivity(intent);
	}
	
	/**
	 * Each FileInfo becomes a FileBean whose thumbnail and name point at a local cache file in the
	 * custom-form folder, named from the MD5 string plus ".cam". files must not be null.
	 */
	private ArrayList<FileBean> transformFile(ArrayList<FileInfo> files){
		
		ArrayList<FileBean> beans = new ArrayList<FileBean>();
		for(int j=0; j<files.size();j++){
			FileInfo info = files.get(j);
			FileBean bean = new FileBean();
			String localPath = FileUtils.getCustomForm()+File.separator+info.getMD5String()+".cam";
			bean.thumbPath = localPath;
			bean.mediaType = info.mediaType;
			bean.setSize(info.getFileSize());
			// 0 图片，1 语音
			if(bean.mediaType==0){
				bean.setPath(localPath);
			}else if((bean.mediaType == 1)){
				// Voice entries get the local path only when the cached file is already complete:
				// an expected size of 2048 with 1024 bytes on disk leaves the path unset. Other
				// media types are given no path here.
				if(new File(localPath).exists() && FileUtil.getFileSizes(localPath)>=bean.getSize()){
					bean.setPath(localPath);
					
				}
			}
			bean.setName(info.getMD5String()+".cam");
			// The remote URL is set for every entry, including those left without a local path.
			bean.setUrl(info.getUrl());
			beans.add(bean);
			
		}
		return beans;
	}
	
	private void initView(){
		body = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.form_list_picview,this);
		picGrid = (NoScrollGrid) body.findViewById(R.id.form_list_pic_grid);
	}
	
}
