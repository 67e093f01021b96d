/*
 * Shows the PicInfo list passed in the launching intent as swipeable full-screen pages, with a
 * title reading the current position over the total. When deletion is allowed, a confirmed delete
 * removes the current picture and shifts a name-to-index map so later indices still match. It then
 * refreshes the pager and broadcasts the removed index, or returns the emptied list as the result
 * and finishes. A receiver registered in onResume and unregistered in onDestroy applies upload
 * rename and progress broadcasts to the matching picture through that map. Leaving by the back
 * button or back key recycles page bitmaps and returns the current list with RESULT_OK.
 */
package com.cyvonia.cam.android.newlog.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.ImageDetailFragment;
import com.cyvonia.cam.android.phone.uploadphoto.view.SlideViewGroup;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 带图片筛选器的ViewPager
 * */
public class LogPhotoFilterActivity extends BaseWatcherFragmentActivity {
    
    /**
     * Bundle key for the current page index, written in onSaveInstanceState and read back near the
     * end of onCreate so a recreated activity reopens the same page.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_FUNCTION = "function";
    public static final String EXTRA_IMAGE_MAX = "image_max";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_MAXNUM = "image_max_num";
    public static final String EXTRA_IS_SELF_CAN_DEL = "is_self_can_del";
    public static final String PICLIST = "piclist";
    private  CAMApp app;
    private LayoutProportion lp;
    private ImagePagerAdapter mAdapter;
    private SlideViewGroup mPager;
    private TextView indicator;
    private RelativeLayout title;
    private boolean isMax = false;
    /**
     * Index of the page on screen; set from the intent extra, then the saved state, then each page
     * selection, and used by the delete dialog as the index to remove.
     */
    private int pagerPosition;
    /**
     * When true, the delete button is shown and each page fragment is created with this flag.
     */
    private boolean isSelfCanDel;
    private int function;
    /**
     * Picture list from the intent; the adapter holds this same list object, so removals here
     * change what the pager counts and shows.
     */
    private ArrayList<PicInfo> picInfoList;
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // Runs before super.onCreate, ahead of the base activity setup and the content view.
        CheckHitUtil.initSystemBar(this);
        super.onCreate( savedInstanceState );
        app = (CAMApp)getApplication();
        lp = app.getProportion();
        setContentView( R.layout.activity_photo_filter );
        LayoutProportion lp = ((CAMApp)this.getApplication()).getProportion();
        isMax = getIntent().getBooleanExtra(EXTRA_IMAGE_MAX, false);
        isSelfCanDel = getIntent().getBooleanExtra(EXTRA_IS_SELF_CAN_DEL, false);
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        getIntent().getIntExtra(EXTRA_IMAGE_MAXNUM, 0);
        function =  getIntent().getIntExtra(EXTRA_FUNCTION, 0);
        mPager = (SlideViewGroup) findViewById( R.id.pager );
        mAdapter = new ImagePagerAdapter( getSupportFragmentManager(), isSelfCanDel) ;
        Button deleteBtn = (Button) this.findViewById(R.id.photo_filter_delete);  
        // Read under the literal key equal to EXTRA_IMAGE_URLS; a missing extra leaves the list
        // null, which genMap accepts and getCount reports as zero pages.
        picInfoList = (ArrayList<PicInfo>)getIntent().getSerializableExtra("image_urls");
        // The index map must exist before any delete or progress broadcast is handled.
        genMap(picInfoList);
        mAdapter.setPicList(picInfoList);
        if(isSelfCanDel){
        	deleteBtn.setVisibility(View.VISIBLE);
        	deleteBtn.setOnClickListener(new DeleteListsener());
        }else{
        	deleteBtn.setVisibility(View.GONE);  
        }
        // Delete button size scales from the title height: with titleH 100 it becomes 70 high and
        // 65 wide, the int casts truncating any fraction.
        android.view.ViewGroup.LayoutParams deleteHW = deleteBtn.getLayoutParams();
        deleteHW.height = (int)(lp.titleH * 0.7);
        deleteHW.width = (int)(lp.titleH * 0.65);
        mPager.setAdapter( mAdapter );
        
        title = (RelativeLayout)this.findViewById( R.id.upcam_photo_filter_title );
        title.getLayoutParams().height = lp.titleH;
        indicator = (TextView) findViewById( R.id.photo_filter_title_text );
        RelativeLayout back = (RelativeLayout) findViewById(R.id.photo_filter_goback);
        ImageView backIcon = (ImageView) findViewById(R.id.goback_photo_img);
        Helper.setHeightAndWidth(backIcon , lp.title_backH,lp.title_backW);
        back.setOnClickListener( new BackListener() );

        // The indicator starts at page 1; onPageSelected rewrites it whenever the selection
        // changes.
        CharSequence text = getString( R.string.viewpager_indicator, 1, mPager.getAdapter().getCount() );
        indicator.setText( text );
       
        // 更新下标
        mPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged( int state ) {

            }

            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {

            }

            @Override
            public void onPageSelected( int position ) {

                // Shows a one-based position: selecting index 2 of 5 pages passes 3 and 5 to the
                // format string.
                String text = getString(R.string.viewpager_indicator,
                        position + 1, mPager.getAdapter().getCount());
                // Kept in step with the pager so the delete dialog removes the picture on screen.
                pagerPosition = position;
                indicator.setText(text);
            }

        } );

        // A saved position takes precedence over the EXTRA_IMAGE_INDEX value read above.
        if ( savedInstanceState != null ) {
            pagerPosition = savedInstanceState.getInt( STATE_POSITION );
        }
        
        mPager.setCurrentItem( pagerPosition );
    }
    /**
     * Maps each non-empty picture name, as first received, to its current index in picInfoList;
     * the receiver uses it to find a picture even after its name has been changed.
     */
    private HashMap<String,Integer> oldNameMap = null;
    /**
     * Always builds a new map; on null or empty input it stays empty rather than null, and a name
     * that appears twice keeps its later index.
     */
    private void genMap(ArrayList<PicInfo> picInfoList){
    	oldNameMap = new HashMap<String,Integer>();
    	if(picInfoList!=null && picInfoList.size()>0){
	    	for(int i =0; i<picInfoList.size();i++){
	    		String picuri = picInfoList.get(i).getPicName();
	    		if(StringUtil.isEmpty(picuri)){
	    			continue;
	    		}
	    		oldNameMap.put(picuri, i);
	    	}
    	}
    }

    /**
     * Keeps map indices matching the list after picInfoList.remove(removed): that entry is dropped
     * and every larger index drops by one. Example: names a, b, c at 0, 1, 2; removing 1 leaves a
     * at 0 and c at 1.
     */
    private void shiftMap(int removed){
    	// Removal goes through the iterator because removing through the map during iteration
    	// would throw ConcurrentModificationException.
    	Iterator<Map.Entry<String,Integer>> it = oldNameMap.entrySet().iterator();
    	while(it.hasNext()){
    		Map.Entry<String,Integer> e = it.next();
    		if(e.getValue()==removed){
    			it.remove();
    		}else if(e.getValue()>removed){
    			e.setValue(e.getValue()-1);
    		}
    	}
    }
    
    @Override
	protected void onResume() {
    	// Registers only once; nothing unregisters it until onDestroy, so updates keep arriving
    	// while the activity is paused.
    	if(mPicProReceiver==null){
    		IntentFilter iFilter = new IntentFilter("update_mission_progress_intent_filter"); 
    		mPicProReceiver = new PicProReceiver();
    		registerReceiver(mPicProReceiver, iFilter);
    	}
		super.onResume();
	}


    @Override
    public void onSaveInstanceState( Bundle outState ) {
        // Saves the pager's own current item rather than pagerPosition.
        outState.putInt( STATE_POSITION, mPager.getCurrentItem() );
    }

    /**
     * 将原图地址转成相应大小图片地址
     */
    private String[] picList2StringArray( ArrayList<PicInfo> picList, int flag ) {
        // The array has one slot more than the list; the last slot holds the placeholder
        // drawable's resource id as text, and path slots stay null for any flag other than 2 or
        // 22.
        String[] list = new String[ picList.size()+1 ];
        for ( int i = 0; i < picList.size(); i++ ) {
            // Album pictures (getIsAdd 2) use their own directory plus name; others use a small_
            // copy, under FileTools.IMAGE_PATH with a separator for flag 2, or appended directly
            // to the work-log directory for flag 22.
            switch ( flag ) {
                // 小图
                case 2:
                    if ( picList.get( i ).getIsAdd() == 2 ) {
                        // 相册图片显示图片
                        list[i] = picList.get( i ).getImgeDirectory()
                                + picList.get( i ).getPicName();//源文件
                    } else {
                        // 相机拍摄的显示压缩图片
                        list[i] = FileTools.IMAGE_PATH
                                + File.separator
                                + "small_"
                                + picList.get( i ).getPicName();//压缩样本
                    }
                    break;
                case 22:
                    if ( picList.get( i ).getIsAdd() == 2 ) {
                        // 相册图片显示图片
                        list[i] = picList.get( i ).getImgeDirectory()
                                + picList.get( i ).getPicName();//源文件
                    } else {
                        // 相机拍摄的显示压缩图片
                        list[i] = FileUtils.getGHWorklogPicPathDir()
                                + "small_"
                                + picList.get( i ).getPicName();//压缩样本
                    }
                    break;
            }
        }
        // Example: two pictures give a three-slot array, paths at 0 and 1 and the placeholder id
        // at 2.
        list[list.length-1] = String.valueOf(R.drawable.list_pic_quesheng) ;
        return list;
    }


    /**
     * Creates one ImageDetailFragment per picture from the shared list and keeps each fragment it
     * creates so recycleBitmap can reach them later.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<PicInfo> picInfos;
        private boolean isSelfCanDel;

        /**
         * Grows by one on each getItem call; destroyItem does not remove entries.
         */
        private ArrayList<ImageDetailFragment> imageDetailList = new ArrayList<ImageDetailFragment>();
        public void setPicList(ArrayList<PicInfo> picInfos){
        	this.picInfos=picInfos;
        }
        public ArrayList<PicInfo> getPicList(){
        	return picInfos;
        }
        public ImagePagerAdapter( FragmentManager fm, boolean isSelfCanDel) {
            super( fm );
            this.isSelfCanDel = isSelfCanDel;
        }

        @Override
        public int getCount() {
            // Reads the list size live, so a removal from picInfoList shows at the next
            // notifyDataSetChanged.
            return picInfos == null ? 0 : picInfos.size();
        }
        public  ArrayList<ImageDetailFragment> getImageDetailFragmentList() {
            return imageDetailList;
        }

        @Override
        public Fragment getItem( int position ) {
           ImageDetailFragment  fragment = ImageDetailFragment.newInstance(picInfos.get(position),
    				   isSelfCanDel, function);
            imageDetailList.add(fragment);
            return fragment;
        }

        @Override
        public void destroyItem( ViewGroup container, int position, Object object ) {
            super.destroyItem( container, position, object );
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes notifyDataSetChanged recreate every page, so pages after a
            // deletion or rename are rebuilt from the updated PicInfo objects.
            return POSITION_NONE;

         }
    }

    /**
     * Asks for confirmation before deleting the picture at pagerPosition; the cancel button only
     * closes the dialog.
     */
    private class DeleteListsener implements View.OnClickListener{
        
        @Override
        public void onClick( View v ) {
            
            new AlertDialog.Builder(LogPhotoFilterActivity.this)
            .setTitle("是否删除这张照片") 
            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    // The list removal and the map shift use the same index so the two stay
                    // aligned.
                    picInfoList.remove(pagerPosition);
                    shiftMap(pagerPosition);
                    if(picInfoList.size()>0){
						int deleIndex = pagerPosition;
                    	mAdapter.setPicList(picInfoList);
                        mAdapter.notifyDataSetChanged();
                        // The indicator keeps pagerPosition+1 against the new count: removing
                        // index 1 of 3 shows 2 of 2.
                        CharSequence text = getString( R.string.viewpager_indicator,pagerPosition+1, mPager.getAdapter().getCount() );
                        indicator.setText( text );
                        
                        // Tells other listeners which position was removed, under uploadImgFlag
                        // deleteImg and picIndex.
                        Intent intent=new Intent();
                        intent.setAction("com.cyvonia.action.broadcast");
                        intent.putExtra("uploadImgFlag", "deleteImg");
                        intent.putExtra("picIndex", deleIndex);
                        LogPhotoFilterActivity.this.sendBroadcast(intent);
                    }
					// Once the last picture is gone, the empty list is returned as the result and
					// the screen closes; no delete broadcast is sent in that case.
					if(picInfoList.size() <= 0){
						Intent intent=new Intent();
						intent.putExtra(PICLIST, picInfoList);
						LogPhotoFilterActivity.this.setResult(RESULT_OK, intent);
						finish();
					}

                }
            }).setNegativeButton("取消",null).show();
        }   
    } 
    private class BackListener implements View.OnClickListener {

        @Override
        public void onClick( View v ) {

            doBackAction();
        }
    }
    
    /**
     * 回收图片并返回图片列表
     * */
    public void doBackAction(){
        // Bitmaps are freed before finishing; the result carries the list after any deletions and
        // renames.
        recycleBitmap();
        Intent intent = new Intent();
        intent.putExtra(PICLIST, picInfoList);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * Calls recycleBitmap on every fragment the adapter has created, including ones the pager has
     * already destroyed.
     */
    private void recycleBitmap(){
        if(mAdapter!=null){
            ArrayList<ImageDetailFragment> detailList = mAdapter.getImageDetailFragmentList();
            if(detailList!=null && detailList.size()!=0){
                for(int size=0; size<detailList.size();size++){
                    ImageDetailFragment fragment = detailList.get(size);
                    fragment.recycleBitmap();
                }
            }
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of the back key is handled, so a held key does not finish
        // twice; all other key events take the default dispatch.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() ==
                KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            doBackAction();return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    public void move(){
    	
    }
    @Override
    protected void onDestroy() {
    	// The null check matches the one-time registration in onResume.
    	if(mPicProReceiver!=null){
    		unregisterReceiver(mPicProReceiver);  
    	}
		super.onDestroy();
	}
    /**
     * Ignores broadcasts whose tenant differs from the app's, that lack recordid, oldname or
     * newname, or whose oldname is not in the map; otherwise it renames the matched picture,
     * stores its progress and redraws the pages.
     */
    private class PicProReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String tenant = intent.getStringExtra("tenant");
			if(!StringUtil.isEmpty(tenant)&&tenant.equals(app.getTenant())){
				String recordid = intent.getStringExtra("recordid");
				String oldname = intent.getStringExtra("oldname");
				String newname = intent.getStringExtra("newname");
				// Progress defaults to 0 when the extra is absent.
				int progress = intent.getIntExtra("progress", 0);
				if(StringUtil.isEmpty(recordid)||StringUtil.isEmpty(oldname)||
						oldNameMap==null||StringUtil.isEmpty(newname)||oldNameMap.get(oldname)==null){
					return;
				}
				// oldNameMap keeps the original names after a rename, and its indices are
				// shifted on each deletion so they follow the current list.
				mAdapter.getPicList().get(oldNameMap.get(oldname)).setPicName(newname);
				mAdapter.getPicList().get(oldNameMap.get(oldname)).setUpload_progress(progress);
				mAdapter.notifyDataSetChanged();
				CAMLog.e("filterpicrec", "oldname="+oldname+"newname="+newname);
			}
		}
    	
    }
    /**
     * Null until the first onResume registers the receiver.
     */
    private PicProReceiver mPicProReceiver;
}
