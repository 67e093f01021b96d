/*
 * Builds a vertical form inside a scroll view from a list of ViewBean entries, picking a row
 * layout by each entry's type code. The rows are title/value text, a clickable row that posts a
 * Message to the entry's Handler, collapsible audit and nested-table sections, up to three image
 * thumbnails, and up to two file rows. File rows register their progress bar and status text in
 * maps keyed by file URL. updateFileView uses these maps to refresh the rows and to store the
 * newest FileBean, which the row click listeners then prefer. getFile syncs each file's status
 * with the tenant's external file database and, on Wi-Fi, starts the download service.
 */
package com.cyvonia.cam.android.needdealt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.application.activity.SalesApplyActivity;
import com.cyvonia.cam.android.needdealt.activity.FileListActivity;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtDetailActivity;
import com.cyvonia.cam.android.needdealt.activity.PhoneApprovalDetailActivity;
import com.cyvonia.cam.android.needdealt.activity.PicListActivity;
import com.cyvonia.cam.android.needdealt.activity.ShowBigPhotoActivity;
import com.cyvonia.cam.android.needdealt.adapter.AuditlistAdapter;
import com.cyvonia.cam.android.needdealt.adapter.EipAuditlistAdapter;
import com.cyvonia.cam.android.needdealt.bean.ViewBean;
import com.cyvonia.cam.android.needdealt.db.ExternalFileDbHelper;
import com.cyvonia.cam.android.needdealt.utils.ExternalFileDownloadService;
import com.cyvonia.cam.android.needdealt.utils.NeedDealUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.DiscernPhoneModelUtils;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class AutoincrementView extends ScrollView {
	/**
	 * Used for inflation and for the instanceof checks that pick adapters and table parsers, so
	 * the view expects the hosting activity as its context.
	 */
	private Context mContext;
	
	/**
	 * All three maps are keyed by file URL and shared by every file row, including rows built by
	 * the recursive table calls; a later put with the same URL replaces the earlier entry.
	 */
	public HashMap<String,ProgressBar> pbarMap=new HashMap<String, ProgressBar>();
	public HashMap<String,TextView> tviewMap=new HashMap<String, TextView>();
	/**
	 * Holds the latest bean passed to updateFileView, which FileLayoutListener reads in place of
	 * the bean it captured at build time.
	 */
	public HashMap<String,FileBean> fileMap=new HashMap<String, FileBean>();
	
	public AutoincrementView(Context context) {
		super(context);
		mContext = context;
	}
	
	public AutoincrementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public AutoincrementView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Call at most once per view: ScrollView accepts a single direct child and throws
	 * IllegalStateException on a second addView.
	 */
	public void initUI(ArrayList<ViewBean> datas, LayoutProportion mLayoutProportion){
		addView(getView(datas,mLayoutProportion));
	}
	
	/**
	 * Returns a new vertical LinearLayout with one inflated row per entry, in list order; type
	 * codes other than 1, 2, 4, 5, 6 and 7 add nothing. Case 5 calls this method recursively for
	 * nested tables, so nested file rows also register in the shared maps.
	 */
	public View getView(ArrayList<ViewBean> datas, LayoutProportion mLayoutProportion){
		LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(  
				LinearLayout.LayoutParams.MATCH_PARENT,  
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		LinearLayout mLayout = new LinearLayout(mContext);
		mLayout.setLayoutParams(layoutParams);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		 for(int i=0;i<datas.size();i++){
			 switch (datas.get(i).getType()) {
			case 1:
				final View v=inflater.inflate(R.layout.item_autoincreview_textview, null);
				TextView tv_title=(TextView) v.findViewById(R.id.tv_title);
				TextView tv_content=(TextView) v.findViewById(R.id.tv_content);
				tv_title.setText(datas.get(i).getName());
				tv_content.setText(datas.get(i).getValue());
				mLayout.addView(v);
				break;
			case 2:
				final View rowv=inflater.inflate(R.layout.item_autoincreview_textviewrrow, null);
				TextView tv_content1=(TextView) rowv.findViewById(R.id.tv_content);
				final String name = datas.get(i).getName();
				final String noshowvalue = datas.get(i).noshowValue;
				// TextUtils.isEmpty also covers null, so a missing name shows as empty text.
				if(TextUtils.isEmpty(name)){
					tv_content1.setText("");
				}else{
					tv_content1.setText(datas.get(i).getName());
				}
				// Handler and data type are copied into finals so the listener can capture them;
				// each click sends a fresh Message whose what is the entry's data type, with the
				// displayed name and the hidden value in its Bundle.
				final Handler handler = datas.get(i).handler;
				final int dataType = datas.get(i).getDataType();
				rowv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Message msg=new Message();
						msg.what=dataType;
						Bundle data=new Bundle();
						data.putString("name", name);
						data.putString("value", noshowvalue);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				});
				mLayout.addView(rowv);
				break;
			case 4:
				final View view_sorttitle=inflater.inflate(R.layout.item_autoincreview_viewtitle, null);
				RelativeLayout topLayout = (RelativeLayout) view_sorttitle.findViewById(R.id.topLayout);
				final ImageView img_arrow=(ImageView) view_sorttitle.findViewById(R.id.img_arrow);
				TextView tv_title1=(TextView) view_sorttitle.findViewById(R.id.tv_content);
				tv_title1.setText(datas.get(i).getName());
				final LinearLayout contentLayout=(LinearLayout) view_sorttitle.findViewById(R.id.contentLayout);
				NestListView sublistView=new NestListView(mContext);
				sublistView.setFadingEdgeLength(0);
				sublistView.setDividerHeight(0);
				// The adapter depends on the hosting activity; with any other context the list
				// gets no adapter, and the section shows only its title.
				if(mContext instanceof SalesApplyActivity){
					sublistView.setAdapter(new AuditlistAdapter(mContext, datas.get(i).getAuditBeans()));
				}else if(mContext instanceof NeedDealtDetailActivity){
					sublistView.setAdapter(new EipAuditlistAdapter(mContext,datas.get(i).getAuditBeans()));
				} else if (mContext instanceof PhoneApprovalDetailActivity) {
					sublistView.setAdapter(new EipAuditlistAdapter(mContext,datas.get(i).getAuditBeans()));
				}
				contentLayout.addView(sublistView);
				// isexpand sets only the initial state; the click handler below toggles from the
				// current visibility and keeps the arrow drawable in step.
				if(datas.get(i).isexpand){
					contentLayout.setVisibility(View.VISIBLE);
					img_arrow.setBackgroundResource(R.drawable.list_arrownup_n);
				}else{
					contentLayout.setVisibility(View.GONE);
					img_arrow.setBackgroundResource(R.drawable.list_arrowdown_n);
				}
				topLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (contentLayout.isShown()) {
							contentLayout.setVisibility(View.GONE);
							img_arrow.setBackgroundResource(R.drawable.list_arrowdown_n);
						} else {
							contentLayout.setVisibility(View.VISIBLE);
							img_arrow.setBackgroundResource(R.drawable.list_arrownup_n);
						}
					}
				});
				mLayout.addView(view_sorttitle);
				break;
			case 5:
				final View sublistv=inflater.inflate(R.layout.item_autoincreview_viewtitle, null);
				RelativeLayout topLayoutTable = (RelativeLayout) sublistv.findViewById(R.id.topLayout);
				final ImageView img_arrowTable=(ImageView) sublistv.findViewById(R.id.img_arrow);
				TextView tv_titletable=(TextView) sublistv.findViewById(R.id.tv_content);
				tv_titletable.setText(datas.get(i).getName());
				final LinearLayout contentLayoutTable=(LinearLayout) sublistv.findViewById(R.id.contentLayout);
				// Uses isexpandSubList, a flag separate from case 4's isexpand, for the initial
				// state.
				if(datas.get(i).isexpandSubList){
					contentLayoutTable.setVisibility(View.VISIBLE);
					img_arrowTable.setBackgroundResource(R.drawable.list_arrownup_n);
				}else{
					contentLayoutTable.setVisibility(View.GONE);
					img_arrowTable.setBackgroundResource(R.drawable.list_arrowdown_n);
				}
				// The section is added only when the value is non-empty, the context is one of the
				// two detail activities, and parseDatas returns at least one row; otherwise the
				// inflated view is dropped. Example: a value that parses to three rows renders
				// those rows through a recursive getView inside the collapsible body.
				if(!TextUtils.isEmpty(datas.get(i).getValue())){
					if(mContext instanceof NeedDealtDetailActivity){
						NeedDealtDetailActivity needtask = (NeedDealtDetailActivity) mContext;
						ArrayList<ViewBean> tableDatas=needtask.parseDatas(datas.get(i).getValue());
						if(tableDatas.size()>0){
							contentLayoutTable.addView(getView(tableDatas,mLayoutProportion));
							topLayoutTable.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (contentLayoutTable.isShown()) {
										contentLayoutTable.setVisibility(View.GONE);
										img_arrowTable.setBackgroundResource(R.drawable.list_arrowdown_n);
									} else {
										contentLayoutTable.setVisibility(View.VISIBLE);
										img_arrowTable.setBackgroundResource(R.drawable.list_arrownup_n);
									}
								}
							});
							mLayout.addView(sublistv);
						}
					}else if(mContext instanceof PhoneApprovalDetailActivity){
						PhoneApprovalDetailActivity needtask = (PhoneApprovalDetailActivity) mContext;
						ArrayList<ViewBean> tableDatas=needtask.parseDatas(datas.get(i).getValue());
						if(tableDatas.size()>0){
							contentLayoutTable.addView(getView(tableDatas,mLayoutProportion));
							topLayoutTable.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (contentLayoutTable.isShown()) {
										contentLayoutTable.setVisibility(View.GONE);
										img_arrowTable.setBackgroundResource(R.drawable.list_arrowdown_n);
									} else {
										contentLayoutTable.setVisibility(View.VISIBLE);
										img_arrowTable.setBackgroundResource(R.drawable.list_arrownup_n);
									}
								}
							});
							mLayout.addView(sublistv);
						}
					}
				}
				break;
			case 6:
				final View view_image=inflater.inflate(R.layout.item_autoincreview_image, null);
				final String titleText=datas.get(i).getName();
				TextView tv_itle=(TextView) view_image.findViewById(R.id.tv_title);
				tv_itle.setText(titleText);
				// Each entry in getDatas() must be a HashMap with a String under url; every
				// PicInfo gets function code 1100.
				final ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
				for (int j = 0; j < datas.get(i).getDatas().size(); j++) {
					PicInfo picBean = new PicInfo();
					picBean.setUrl((String) ((HashMap) datas.get(i).getDatas().get(j)).get("url"));
					picBean.setFunction(1100);
					picInfos.add(picBean);
				}
				TextView tv_sum=(TextView) view_image.findViewById(R.id.tv_sum);
				ImageView img_pic1=(ImageView) view_image.findViewById(R.id.img_pic1);
				ImageView img_pic2=(ImageView) view_image.findViewById(R.id.img_pic2);
				ImageView img_pic3=(ImageView) view_image.findViewById(R.id.img_pic3);
				// Thumbnails are filled from the third down to the first, and slots beyond the
				// list size are hidden. Example: with two images the third slot and the count link
				// are hidden, indexes 1 and 0 load, and each tap opens the big-photo viewer at
				// that slot's index. The count link to the full list appears only with three or
				// more images.
				if(picInfos.size()>=3){
					loadImag(picInfos.get(2).getUrl(),img_pic3,2);
					tv_sum.setText("共"+picInfos.size()+"张>");
					tv_sum.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(mContext,PicListActivity.class);
							intent.putExtra("datas",picInfos);
							intent.putExtra("text",titleText);
							mContext.startActivity(intent);
						}
					});
					img_pic3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							imageBrower(2, picInfos);
						}
					});
				}else{
					img_pic3.setVisibility(View.GONE);
					tv_sum.setVisibility(View.GONE);
				}
				if(picInfos.size()>=2){
					loadImag(picInfos.get(1).getUrl(),img_pic2,1);
					img_pic2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							imageBrower(1, picInfos);
						}
					});
				}else{
					img_pic2.setVisibility(View.GONE);
				}
				if(picInfos.size()>=1){
					loadImag(picInfos.get(0).getUrl(),img_pic1,0);
					img_pic1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							imageBrower(0, picInfos);
						}
					});
				}else{
					img_pic1.setVisibility(View.GONE);
				}
				mLayout.addView(view_image);
				break;
			case 7:
				final View view_file=inflater.inflate(R.layout.item_autoincreview_file, null);
				final String fileTitleStr=datas.get(i).getName();
				TextView tv_title3=(TextView) view_file.findViewById(R.id.tv_title);
				tv_title3.setText(fileTitleStr);
				final ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
				for (int j = 0; j < datas.get(i).getDatas().size(); j++) {
					FileBean fileBean = new FileBean();
					fileBean.setUrl((String) ((HashMap) datas.get(i).getDatas().get(j)).get("url"));
					fileBean.setName((String) ((HashMap) datas.get(i).getDatas().get(j)).get("name"));
					// size must be a decimal string; Long.parseLong throws NumberFormatException
					// on a missing or malformed value, which aborts the whole build.
					fileBean.setSize(Long.parseLong((String) ((HashMap) datas.get(i).getDatas().get(j)).get("size")));
					fileBeans.add(fileBean);
				}
				TextView tv_sum1=(TextView) view_file.findViewById(R.id.tv_sum);
				RelativeLayout fileLayout1 = (RelativeLayout) view_file.findViewById(R.id.fileLayout1);
				ImageView img_file1=(ImageView) view_file.findViewById(R.id.img_file1);
				TextView tv_file1=(TextView) view_file.findViewById(R.id.tv_file1);
				TextView tv_filesize1=(TextView) view_file.findViewById(R.id.tv_filesize1);
				final ProgressBar pb_file1=(ProgressBar) view_file.findViewById(R.id.pb_file1);
				RelativeLayout fileLayout2 = (RelativeLayout) view_file.findViewById(R.id.fileLayout2);
				ImageView img_file2=(ImageView) view_file.findViewById(R.id.img_file2);
				TextView tv_file2=(TextView) view_file.findViewById(R.id.tv_file2);
				TextView tv_filesize2=(TextView) view_file.findViewById(R.id.tv_filesize2);
				final ProgressBar pb_file2=(ProgressBar) view_file.findViewById(R.id.pb_file2);
				
				// The second file is handled first. getFile must run before the status is read,
				// because it overwrites the bean's status from the database. Status 5 shows the
				// download prompt in place of the parsed status text.
				if(fileBeans.size()>=2){
					FileBean fileBean=fileBeans.get(1);
					tv_file2.setText(fileBean.getName());
					getFile(fileBean);
					String fileStatus = FileUtil.parseFileStatus(fileBean.getStatus());
					if (fileBean.getStatus() == 5) {
						tv_filesize2.setText("点击下载");
					} else {
						tv_filesize2.setText(fileStatus);
					}
					img_file2.setBackgroundResource(NeedDealUtil.getFileSuffixResId(fileBean.getName()));
					// Registering by URL lets updateFileView reach this row; if both files share a
					// URL, the first file's views, put later, win.
					pbarMap.put(fileBean.getUrl(), pb_file2);
					tviewMap.put(fileBean.getUrl(), tv_filesize2);
					fileLayout2.setOnClickListener(new FileLayoutListener(fileBean));
					fileLayout2.setVisibility(View.VISIBLE);
				}else{
					// With fewer than two files the count link is hidden as well, so it appears
					// only for two or more files, even though its text is set below whenever there
					// is at least one.
					fileLayout2.setVisibility(View.GONE);
					tv_sum1.setVisibility(View.GONE);
				}
				if(fileBeans.size()>=1){
					FileBean fileBean=fileBeans.get(0);
					// A lone file gets a wider name field, capped at 230 dp.
					if(fileBeans.size()==1){
						tv_file1.setMaxWidth(DensityUtil.dip2px(mContext, 230));
					}
					tv_file1.setText(fileBean.getName());
					getFile(fileBean);
					String fileStatus = FileUtil.parseFileStatus(fileBean.getStatus());
					if (fileBean.getStatus() == 5) {
						fileStatus = "点击下载";
					}
					tv_filesize1.setText(fileStatus);
					img_file1.setBackgroundResource(NeedDealUtil.getFileSuffixResId(fileBean.getName()));
					pbarMap.put(fileBean.getUrl(), pb_file1);
					tviewMap.put(fileBean.getUrl(), tv_filesize1);
					fileLayout1.setOnClickListener(new FileLayoutListener(fileBean));
					tv_sum1.setText("共"+fileBeans.size()+"个>");
					tv_sum1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(mContext,FileListActivity.class);
							intent.putExtra("datas",fileBeans);
							intent.putExtra("text",fileTitleStr);
							mContext.startActivity(intent);
						}
					});
				}else{
					fileLayout1.setVisibility(View.GONE);
				}
				mLayout.addView(view_file);
				break;
			default:
				break;
			}
		 }
		 return mLayout;
	}
	
	private class FileLayoutListener implements OnClickListener{
		private FileBean fBean;
		
		public FileLayoutListener(FileBean fileBean){
			fBean=fileBean;
		}
		
		@Override
		public void onClick(View v) {
			FileBean fileBean=fileMap.get(fBean.getUrl());
			if(fileBean!=null){
				fBean=fileBean;
			}
			if (fBean.getStatus() == 4) { // 启动手机里已存在的该文件
				if (DiscernPhoneModelUtils.useKKFileViewModel()){
					OpenFileUtil.openKKFileView(mContext,fBean.getUrl(),fBean.getName());
				}else{
					OpenFileUtil.openFile(mContext, FileUtils.getExternalTodoPicPathDir(), fBean.getName());
				}
			} else if (fBean.getStatus() != 12&&!TextUtils.isEmpty(fBean.getUrl())) {
				loadFile(fBean);
			}
		}
	}
	
	/**
	 * Refreshes the file row registered for the bean's URL: it sets the progress, shows the bar
	 * only while the status is 12, and replaces the status text. Views missing from the maps are
	 * skipped, but the bean is stored either way so the next row click uses it.
	 */
	public void updateFileView(FileBean fBean){
		ProgressBar pb_file=pbarMap.get(fBean.getUrl());
		if(pb_file!=null){
			pb_file.setProgress(fBean.getProgress());
			if(fBean.getStatus()==12){
				pb_file.setVisibility(View.VISIBLE);
			}else{
				pb_file.setVisibility(View.GONE);
			}
		}
		TextView tv_filesize=tviewMap.get(fBean.getUrl());
		if(tv_filesize!=null){
			String fileText=FileUtil.parseFileStatus(fBean.getStatus());
			tv_filesize.setText(fileText);
		}
		fileMap.put(fBean.getUrl(), fBean);
	}
	
	/**
	 * Opens the viewer on the full picture list, starting at the tapped thumbnail's index.
	 */
	private void imageBrower(int position, ArrayList<PicInfo> picInfos) {
		Intent intent = new Intent(mContext, ShowBigPhotoActivity.class);
		intent.putExtra("image_pics", picInfos);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
	
    /**
     * Uses the app-wide ImageWorker when present, else the singleton for this context. Because the
     * worker is shared, restore() is called and the thumbnail, no-fade and placeholder settings
     * are reapplied before each load, so this load uses its own settings whatever an earlier
     * caller set.
     */
    private void loadImag(String url,ImageView picView,int position){
    	ImageWorker mImageWorker = CAMApp.getInstance().getImageWorkerObj();
		if (null == mImageWorker) {
			mImageWorker = ImageWorker.getInstance(mContext);
		}
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
		mImageWorker.loadImage4Url(url,picView,position);
    }
    
    /**
     * Starts ExternalFileDownloadService with a one-element list and download type 1100; a bean
     * with no runnable id gets its URL as the id before it is sent.
     */
    private void loadFile(FileBean fBean){
		Intent downloadFileIntent = new Intent(mContext,ExternalFileDownloadService.class);
		ArrayList<FileBean> fBeans = new ArrayList<FileBean>();
		if(StringUtil.isEmpty(fBean.getRunnableId())){
		    fBean.setRunnableId(fBean.getUrl());
		}
		fBeans.add(fBean);
		downloadFileIntent.putExtra("waitDownloadFile", fBeans);
		downloadFileIntent.putExtra("downType", 1100);
		mContext.startService(downloadFileIntent);
	}
	
	/**
	 * Returns early on an empty URL. A URL unknown to the tenant's database is inserted, with
	 * status 0 changed to 5 first; a known URL copies the stored status onto the item, so callers
	 * see the persisted state. Auto-download runs only on Wi-Fi and only for statuses 12, 5 and 0.
	 * Example: a new file with status 0 is saved as 5 and, on Wi-Fi, downloaded at once.
	 */
	private void getFile(FileBean item) {
		if (TextUtils.isEmpty(item.getUrl())) {
			return;
		}
		ExternalFileDbHelper externalDbHelper = CAMApp.getInstance().getExternalDbHelper(CAMApp.getInstance().getTenant());
		final FileBean fBean = externalDbHelper.getFileByUrl(item.getUrl());
		if (fBean == null) {
			if (item.getStatus() == 0) {
				item.setStatus(5);
			}
			externalDbHelper.replaceFile(item);
		} else {
			item.setStatus(fBean.getStatus());
		}
		// wifi网络下才自动下载
		if (!NeedDealUtil.isWifi(mContext) || StringUtil.isEmpty(item.getUrl())) {
			return;
		}
		// 加载文件
		switch (item.getStatus()) {
		case 12:
		case 5:
		case 0:
			loadFile(item);
			break;
		default:
			break;
		}
	}
}
