/*
 * Shows CmsContent items in swipe rows with swiping turned off. fillValues sets the title color by
 * read state, a top marker, the author and time, and an optional picture. The picture comes from
 * the first source that has it: the application LRU cache, a local file decoded on a thread pool
 * by SetMapTask, or a download by CustFormPicDownloadUtil whose refresh callback redraws the list
 * on the UI thread. The image view's tag holds the picture path, so an async result is not shown
 * on a row that was rebound meanwhile. The list is held by reference and replaced through setList.
 */
package com.cyvonia.cam.android.nvwa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvonia.cam.android.customform.bean.LruCacheUnit;
import com.cyvonia.cam.android.customform.listener.LoadPicListenser;
import com.cyvonia.cam.android.customform.util.CustFormPicDownloadUtil;
import com.cyvonia.cam.android.nvwa.activity.NvwaCmsListActivity;
import com.cyvonia.cam.android.nvwa.bean.CmsContent;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

public class CmsListAdapter extends BaseCmsSwipeAdapter {
	/**
	 * Put before the time only when an author is shown, so the time stands apart from the author
	 * text.
	 */
	public static final String SPACE_STR = "  ";
	private Context mContext;
	private ArrayList<CmsContent> list = new ArrayList<CmsContent>();
	private Handler handler;
	private ImageWorker mImageWorker;
	private CAMApp app;
	private CustFormPicDownloadUtil util;
	
	/**
	 * Reuses the application's ImageWorker when there is one, calling restore on it, and otherwise
	 * gets one from ImageWorker.getInstance. Either way it is set to thumbnail mode with the
	 * empty-photo placeholder.
	 */
	public CmsListAdapter(Context mContext, ArrayList<CmsContent> list,Handler handler){
		this.mContext = mContext;
        app = CAMApp.getInstance();
		this.handler = handler;
		this.list = list;
		util = new CustFormPicDownloadUtil();
		mImageWorker = CAMApp.getInstance().getImageWorkerObj();
		if(mImageWorker==null){
			mImageWorker=ImageWorker.getInstance(mContext);
		}else{
			mImageWorker.restore();
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// Inflated with no parent, so the root's layout attributes are not resolved against the
		// list at this point.
		View v = LayoutInflater.from(mContext).inflate(R.layout.cms_list_item, null);
		return v;
	}
	
	
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Keeps the caller's list by reference, so later changes the caller makes to it appear on the
	 * next redraw.
	 */
	public void setList(ArrayList<CmsContent> list){
		this.list = list ;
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

	/**
	 * The swipe manager uses this id to find the SwipeLayout inside a row; it matches the id that
	 * BaseCmsSwipeAdapter reads.
	 */
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipeLayout ;
	}

	@Override
	public void fillValues(int position, Holder holder) {
		final CmsContent content = list.get(position);
		// Swiping is disabled on every row, so here the SwipeLayout only serves as the row
		// container.
		holder.swipeLayout.setSwipeEnabled(false);
		// The top view is hidden only on the first row and shown on every other row, reset on each
		// bind because rows are recycled.
		if(position==0){
			holder.topView.setVisibility(View.GONE);
		}else{
			holder.topView.setVisibility(View.VISIBLE);
		}
		holder.tv_topic.setText(content.title);
		if(content.hasRead){
            holder.tv_topic.setTextColor(Color.parseColor("#999999"));
        }else{
            holder.tv_topic.setTextColor(Color.parseColor("#333333"));
        }
		if(content.isTop){
			holder.tv_istop.setVisibility(View.VISIBLE);
		}else {
			holder.tv_istop.setVisibility(View.GONE);
		}
		String timeStr = content.time;
		if(StringUtil.isEmpty(content.author)){
			holder.tv_autor.setVisibility(View.GONE);
		}else{
			holder.tv_autor.setVisibility(View.VISIBLE);
			holder.tv_autor.setText(content.author);
			// Example: with author "A" and time "10:00", the author view shows "A" and the time
			// view shows two spaces then "10:00". With no author, the author view is hidden and
			// the time has no leading spaces.
			timeStr = SPACE_STR+timeStr;
		}
		holder.tv_time.setText(timeStr);
		if(content.picInfo==null){
			holder.img_pic.setVisibility(View.GONE);
		}else{
			holder.img_pic.setVisibility(View.VISIBLE);
			// The file name is the picture's MD5 string plus ".cam" in the custom-form folder. The
			// same path is the LRU cache key and the image view's tag.
			String path=FileUtils.getCustomForm()+File.separator+content.picInfo.getMD5String()+".cam";
			holder.img_pic.setTag(path);
        	File file=new File(path);
        	LruCacheUnit unit=app.getCacheUnit(path);
            // A cached bitmap is shown at once, with no background work.
            if(unit!=null&&unit.bitmap!=null){
            	holder.img_pic.setImageBitmap(unit.bitmap);
            } else if (file.exists()) {
                // A recycled row rebound to another item has another tag, so this task's bitmap
                // is not shown on it.
                new SetMapTask(holder.img_pic,path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
            } else {
                // Used when neither the cache nor the file has the picture. onRefresh redraws
                // every row on the UI thread only when the context is NvwaCmsListActivity; with
                // any other context nothing is redrawn.
                util.loadImage(content.picInfo, holder.img_pic, content.picInfo.mediaType, new LoadPicListenser() {
                    @Override
                    public void onRefresh(View view) {
                    	if(mContext instanceof NvwaCmsListActivity){
                    		((NvwaCmsListActivity)mContext).runOnUiThread(new Runnable() {
                    			
                    			@Override
                    			public void run() {
                    				notifyDataSetChanged();
                    			}
                    		});
                    	}
                    }
                });
            }
		}
	}
	/**
	 * Decodes the file at path off the UI thread. It captures the image view's tag at creation and
	 * shows the bitmap only if the view still carries that tag when decoding ends.
	 */
	class SetMapTask extends AsyncTask<String, Integer, String>{
        Bitmap bitmap;
        ImageView imgView;
        String path;
        Object tag;
        public SetMapTask(ImageView imgView,String path){
            this.imgView=imgView;
            this.path=path;
            this.tag=imgView.getTag();
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(bitmap!=null){
                // Null-safe tag comparison: a tag captured as null matches only a view whose tag
                // is still null.
                if (tag == null ? imgView.getTag() == null : tag.equals(imgView.getTag())) {
                    imgView.setImageBitmap(bitmap);
                }
                // Cached even when not shown, so a later bind for the same path takes the cache
                // branch.
                LruCacheUnit unit=new LruCacheUnit(bitmap,0,0);
                app.getLruCache().put(path, unit);
            }
        }
        @Override
        protected String doInBackground(String... params) {
            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inJustDecodeBounds=false;
            // decodeFile returns null when the file cannot be decoded, and onPostExecute then
            // neither shows nor caches anything.
            bitmap = BitmapFactory.decodeFile(path);
            return null;
        }
        
    }
}
