/*
 * Binds a list of NewsBean items into swipeable rows showing the title, an optional headline
 * marker, an optional thumbnail, a shortened department and an info line with the publish time and
 * comment count. The swipe base class asks for the swipe layout id, inflates rows through
 * generateView and binds them in fillValues. The delete button asks for confirmation, then starts
 * NewsOperationTask.collect(newsid, false) with a PostHandler. When the result arrives, that
 * handler removes the matching item from the shared list and refreshes, and the owner's Handler is
 * sent codes 0, 1 and 555 along the way.
 */
package com.cyvonia.cam.android.news.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.news.bean.NewsBean;
import com.cyvonia.cam.android.news.task.NewsOperationTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

public class NewsAdapter extends BaseNewsSwipeAdapter{
	private ArrayList<NewsBean> list = new ArrayList<NewsBean>();
	private Context mContext;
	private Handler handler;
	private boolean isSwipeEnabled;
	public static final String SPACE_STR = "  ";
	/**
	 * Configured in the constructor; when the app already holds a worker, the thumb mode and
	 * placeholder set here change that shared object.
	 */
	private ImageWorker mImageWorker;
	
	public NewsAdapter(Context context, ArrayList<NewsBean> list,
			Handler handler,boolean isSwipeEnabled) {
		super();
		this.mContext = context;
		this.handler = handler;
		this.list = list;
		this.isSwipeEnabled = isSwipeEnabled;
		// Reuses the app-wide worker and calls restore on it; only when the app has none is one
		// obtained from ImageWorker.getInstance, and that one is not restored.
		mImageWorker = CAMApp.getInstance().getImageWorkerObj();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(context);
		} else {
			mImageWorker.restore();
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipeLayout;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		return LayoutInflater.from(mContext).inflate(R.layout.item_news, null);
	}

	@Override
	public void fillValues(final int position,final Holder holder) {
         final NewsBean bean = list.get(position);
         holder.swipeLayout.setSwipeEnabled(isSwipeEnabled);
         if(position==0){
        	 holder.topView.setVisibility(View.GONE);
         } else{
        	 holder.topView.setVisibility(View.VISIBLE);
         }
         holder.tv_topic.setText(bean.title);
         // The headline marker shows only when swiping is disabled, so in swipe mode every row
         // hides it whatever isheadline says.
         if(bean.isheadline&&!isSwipeEnabled){
        	 holder.tv_istop.setVisibility(View.VISIBLE);
         } else{
        	 holder.tv_istop.setVisibility(View.GONE);
         }
         if(TextUtils.isEmpty(bean.thumb)){
        	 holder.img_pic.setVisibility(View.GONE);
         } else{
        	 holder.img_pic.setVisibility(View.VISIBLE);
        	 PicInfo pic = new PicInfo();
 			 // The thumb value is used both as the file id and, through getCamSuffixPicName, to
 			 // derive the picture name.
 			 pic.setPicName(PhotoTransfer.getCamSuffixPicName(bean.thumb));
 			 pic.setFileId(bean.thumb);
 			 mImageWorker.loadImage(position, pic,holder.img_pic,null,"small",null,29);
         }
         
         String dept = "";
         if(!TextUtils.isEmpty(bean.dept)){
        	 // Names longer than 8 characters keep their first 8, then get "..." and SPACE_STR; a
        	 // 12-character name becomes 8 + 3 + 2 = 13 characters, while shorter names are kept
        	 // whole.
        	 if(bean.dept.length()>8){
				dept = bean.dept.substring(0, 8) + "..." + SPACE_STR;
			}else{
				dept = bean.dept;
			}
         }
         holder.tv_dept.setText(dept);
         // the department is shown separately; the info line only keeps a gap for it
         String info = !TextUtils.isEmpty(dept)? SPACE_STR:"";
         if(bean.publishtime>0){
    		info += DatePeriodUtil.getFriendlyDate(bean.publishtime, true);
         }
        	 
         // The separator is added only to a non-empty string: with a department and a time, info
         // is two spaces, the date, two spaces, then the count; with neither, it is the count
         // alone; with a department but publishtime 0, four spaces precede the count.
         info += !TextUtils.isEmpty(info)? SPACE_STR:"";
         info += bean.commentcount + "评论";
         holder.tv_info.setText(info);
         
         holder.deleteButton.setOnClickListener(new View.OnClickListener () {
			
			@Override
			public void onClick(View v) {
				final CustomDialog blueDialog=new CustomDialog(mContext);
				blueDialog.setCancelable(false);
				blueDialog.setCanceledOnTouchOutside(false);
				blueDialog.setTitle("提示");
				blueDialog.setMessage("是否要删除该新闻？");
				blueDialog.setPositiveButton("是",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Code 0 is sent and the row is closed before the server call; the list
						// itself changes only later, in PostHandler.
						handler.sendEmptyMessage(0);
						closeItem(position);
						// The handler captures newsid rather than position, because positions
						// shift once other rows are removed before this result arrives.
						new NewsOperationTask(mContext, new PostHandler(bean.newsid), null).collect(bean.newsid, false);
						blueDialog.dismiss();
					}
				});
				blueDialog.setNegativeButton("否",new View.OnClickListener () {
					@Override
					public void onClick(View v) {
						blueDialog.dismiss();
					}
				});
				blueDialog.showDialog();
			}
		});
	}
	
	/**
	 * A what of 0 is treated as success and removes the item; any other value shows a failure
	 * toast. Code 1 goes to the owner first in both cases, and the handler is bound to the looper
	 * of the click callback that creates it.
	 */
	private class PostHandler extends Handler {

		private String id;

		public PostHandler(String id) {
			this.id = id;
		}

		@Override
		public void handleMessage(Message msg) {
			if (handler != null) {
				handler.sendEmptyMessage(1);
			}
			if (msg.what == 0) {
				// Only the first item with a matching id is removed and 555 is sent if the list
				// becomes empty; if no item matches, for example after setList replaced the list,
				// nothing is removed.
				for (int i = 0; i < list.size(); i++) {
					if (id.equals(list.get(i).newsid)) {
						list.remove(i);
						if(list.size()==0){
							handler.sendEmptyMessage(555);
						}
						notifyDataSetChanged();
						break;
					}
				}
			} else {
				T.showShort(CAMApp.getInstance(), "操作失败，请稍后再试");

			}
			super.handleMessage(msg);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Swaps the backing list reference; pending PostHandlers search whichever list is current when
	 * their result arrives.
	 */
	public void setList(ArrayList<NewsBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
 }
