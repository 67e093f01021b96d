/*
 * Shows meeting photos from a list of PicInfo in a swipeable pager, with a page counter in the
 * title bar and a delete button shown only when the current photo may be removed. onCreate reads
 * the flags and the list from the intent or the saved state, then hands the same list to
 * ImagePagerAdapter, which builds one ImageDetailFragment per page and records each one so their
 * bitmaps can be recycled on exit. The page listener and the delete dialog apply the same
 * visibility rule and rewrite the counter, and both rely on pagerPosition as the shared current
 * index. Confirming a delete removes the photo from the shared list, broadcasts its index and
 * data, and refreshes the pager. Leaving by back, or after the last photo is deleted, returns the
 * current list as RESULT_OK under PICLIST.
 */
package com.cyvonia.cam.android.meeting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.uploadphoto.view.ImageDetailFragment;
import com.cyvonia.cam.android.phone.uploadphoto.view.SlideViewGroup;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会议图片浏览
 */
public class MeetPhotoFilterActivity extends BaseWatcherFragmentActivity {

    private CAMApp app;
	private SlideViewGroup mPager;
	private ImagePagerAdapter mAdapter;

	private TextView indicator;

	/**
	 * Index of the shown page: it starts from EXTRA_IMAGE_INDEX, is replaced by a saved position,
	 * is updated on every page selection, and is the index the delete dialog removes and
	 * broadcasts.
	 */
	private int pagerPosition;
	private RelativeLayout title;
	private LayoutProportion lp;
	private Button deleteButton;
	public static final String PICLIST = "piclist";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	
	public static final String  EXTRA_IMAGE_MAX= "image_max";
	public static final String  EXTRA_IMAGE_INDEX= "image_index";
	public static final String  EXTRA_IMAGE_MAXNUM= "image_max_num";
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IS_SELF_CAN_DEL= "is_self_can_del";
    public static final String EXTRA_CAN_DEL_ALL= "extra_can_del_all";
    public static final String EXTRA_MEET_TYPE= "type";
    public static final String EXTRA_FUNCTION= "function";
    /**
     * isSelfCanDel allows deleting photos whose staff ID equals the user's own ID, while canDelAll
     * allows deleting any photo; in both cases meetType 3 still hides the button.
     */
    private boolean isSelfCanDel,canDelAll;
	private boolean isMax;
	private int meetType;
	private int function;
	/**
	 * The adapter gets this same reference through setPicList, so a removal here changes the
	 * adapter's count.
	 */
	private ArrayList<PicInfo> picInfoList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		app = (CAMApp) getApplication();
		lp = app.getProportion();
		setContentView(R.layout.activity_photo_filter);
		LayoutProportion lp = ((CAMApp) getApplication())
				.getProportion();
		
		isMax = getIntent().getBooleanExtra(EXTRA_IMAGE_MAX, false);	
		isSelfCanDel = getIntent().getBooleanExtra(EXTRA_IS_SELF_CAN_DEL, false);
		canDelAll = getIntent().getBooleanExtra(EXTRA_CAN_DEL_ALL, false);
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		getIntent().getIntExtra(EXTRA_IMAGE_MAXNUM, 0);
		meetType = getIntent().getIntExtra(EXTRA_MEET_TYPE, 0);
		function = getIntent().getIntExtra(EXTRA_FUNCTION,0);
		
		mPager = (SlideViewGroup) findViewById(R.id.pager);
		// The adapter keeps its own copy of the isSelfCanDel flag and passes it to every fragment
		// it creates.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),isSelfCanDel);
		deleteButton=(Button) findViewById(R.id.photo_filter_delete);
		// The list is read back from the saved state, else from the intent, and is required: it is
		// indexed at once below, so a missing extra or an index outside the list throws during onCreate.
		if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_IMAGE_URLS)) {
			picInfoList = (ArrayList<PicInfo>)savedInstanceState.getSerializable(EXTRA_IMAGE_URLS);
		} else {
			picInfoList = (ArrayList<PicInfo>)getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
		}
		mAdapter.setPicList(picInfoList);
		// The button is made visible here, but the ownership rule further down decides its final
		// state for the first photo.
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(new DeleteListsener());
		// The button is sized from the title bar height, so a titleH of 100 gives a height of 70
		// and a width of 65 after the int cast truncates.
		deleteButton.getLayoutParams().height=(int)(lp.titleH*0.7);
		deleteButton.getLayoutParams().width=(int)(lp.titleH*0.65);
		mPager.setAdapter(mAdapter);

		title = (RelativeLayout) findViewById(R.id.upcam_photo_filter_title);
		title.getLayoutParams().height = lp.titleH;
		indicator = (TextView) findViewById(R.id.photo_filter_title_text);
		
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.photo_filter_goback);
		Helper.setHeightAndWidth((ImageView) findViewById(R.id.goback_photo_img),
				lp.title_backH, lp.title_backW);
		backLayout.setOnClickListener(new BackListener());
		
		// The same rule runs again on page change and after a delete. Because && binds tighter
		// than ||, canDelAll alone is enough; an empty staff ID never matches the own-ID case; and
		// meetType 3 hides the button in every case.
		PicInfo picInfo = picInfoList.get(pagerPosition);
		if(isSelfCanDel && !TextUtils.isEmpty(picInfo.getStaffID()) && picInfo.getStaffID().equals(CAMApp.getInstance().getSelfId()) || canDelAll){
		    if(meetType!=3){
		        deleteButton.setVisibility(View.VISIBLE);
		    }
		    else{
		        deleteButton.setVisibility(View.GONE);

		    }
		}
		else{
		    deleteButton.setVisibility(View.GONE);
		}
		
		// The counter is first filled with page 1 and the adapter's total; onPageSelected later
		// writes the real page number.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
			    
			    // position is zero-based, so the counter shows position + 1; for example, index 2
			    // of 5 shows page 3 of 5.
			    PicInfo picInfo = picInfoList.get(position);
			    if(isSelfCanDel && !TextUtils.isEmpty(picInfo.getStaffID()) && picInfo.getStaffID().equals(CAMApp.getInstance().getSelfId()) || canDelAll){
                    if(meetType!=3){
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                    else{
                        deleteButton.setVisibility(View.GONE);

                    }
                }
                else{
                    deleteButton.setVisibility(View.GONE);
                }
			    
				String text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
				pagerPosition = position;
				indicator.setText(text);
			}
		});
		// A restored position replaces the intent's EXTRA_IMAGE_INDEX before the pager moves to
		// it.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mPager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		 // The page index and the current list are saved, so deletions made before recreation
		 // are kept.
		 outState.putInt(STATE_POSITION, mPager.getCurrentItem());
		 outState.putSerializable(EXTRA_IMAGE_URLS, picInfoList);
	}

	public void move(){
		
	}
	
	 /**
	  * Releases the bitmaps of the fragments the adapter has created, then returns the list,
	  * including any deletions, to the caller as RESULT_OK under PICLIST.
	  */
	 public void doBackAction(){
	     recycleBitmap();
         Intent data = new Intent();
         data.putExtra(PICLIST, picInfoList);
         setResult(RESULT_OK, data);
         finish();
    }

    private class BackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            doBackAction();
        }
    }
	    
    /**
     * imageDetailList holds every fragment getItem has returned, because destroyItem does not
     * remove entries, so this loop visits each of them.
     */
    private void recycleBitmap(){
        if(mAdapter != null){
            ArrayList<ImageDetailFragment> imageDetailFragmentList = mAdapter.getImageDetailFragmentList();
            
            if(imageDetailFragmentList != null && imageDetailFragmentList.size() != 0){
                for(int i = 0; i < imageDetailFragmentList.size(); i++){
                    imageDetailFragmentList.get(i).recycleBitmap();
                }
            }
        }
    }
    
    /**
     * Only the first ACTION_DOWN of the back key, with a repeat count of 0, runs doBackAction and
     * is consumed; repeats and the key-up go on to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) {
                doBackAction();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
	/**
	 * Pages come from picInfos through FragmentStatePagerAdapter. getItemPosition returns
	 * POSITION_NONE, so notifyDataSetChanged rebuilds every page; this is what keeps the pages in
	 * step after a delete shifts the indexes.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		
		private String[] fileList;
		private ArrayList<PicInfo> picInfos;
		private ArrayList<ImageDetailFragment> imageDetailList = new ArrayList<ImageDetailFragment>();
		private boolean isSelfCanDel;
		
		public ImagePagerAdapter(FragmentManager fm,boolean isSelfdel) {
			super(fm);
			this.isSelfCanDel = isSelfdel;

		}
		public void setPicList(ArrayList<PicInfo> picInfos){
		    this.picInfos = picInfos;
		}
        
		public ArrayList<ImageDetailFragment> getImageDetailFragmentList() {
            return imageDetailList;
        }

		@Override
		public int getCount() {
			// A null list gives zero pages.
			return picInfos == null ? 0 : picInfos.size();
		}

		@Override
		public Fragment getItem(int position) {
	        // Each fragment is built from that page's PicInfo, the delete flag and function, and
	        // is appended to imageDetailList, so a page that is built again adds another entry.
	        ImageDetailFragment mFragment = ImageDetailFragment.newInstance(picInfos.get(position),isSelfCanDel,function);
	        imageDetailList.add(mFragment);
	        return mFragment;
		}
		
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        super.destroyItem(container, position, object);
	    }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
	}
	
    /**
     * Asks for confirmation first; only the positive button changes the list, and the negative
     * button only closes the dialog.
     */
    private class DeleteListsener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            AlertDialog alertDialog = new AlertDialog.Builder(MeetPhotoFilterActivity.this)
                    .setTitle("是否删除这张照片")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The index and the PicInfo are put into the broadcast before remove,
                            // because afterwards that index holds the next photo.
                            Intent intent = new Intent();
                            intent.setAction("com.cyvonia.action.broadcast");
                            intent.putExtra("uploadImgFlag", "deleteImg");
                            intent.putExtra("picIndex", pagerPosition);
                            intent.putExtra("picinfo",(Serializable) picInfoList.get(pagerPosition));
                            picInfoList.remove(pagerPosition);

                            sendBroadcast(intent);
                            
                            // When the last photo has been deleted, the activity ends at once and
                            // returns the empty list under PICLIST.
                            if (picInfoList.size() <= 0){
                               Intent data = new Intent();
                               data.putExtra(PICLIST, picInfoList);
                               setResult(RESULT_OK, data);
                               finish();
                               
                            }
                            else{
                                // pagerPosition is left unchanged, so the rule and the counter now
                                // use the photo that moved into that index: deleting index 1 of 4
                                // leaves the counter at page 2 of 3.
                                mAdapter.setPicList(picInfoList);
                                mAdapter.notifyDataSetChanged();
                                
                                PicInfo picInfo = picInfoList.get(pagerPosition);
                                if(isSelfCanDel && !TextUtils.isEmpty(picInfo.getStaffID()) && picInfo.getStaffID().equals(CAMApp.getInstance().getSelfId()) || canDelAll){
                                    if(meetType!=3){
                                        deleteButton.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        deleteButton.setVisibility(View.GONE);

                                    }
                                }
                                else{
                                    deleteButton.setVisibility(View.GONE);
                                }
                                
                                CharSequence text = getString(R.string.viewpager_indicator, 
                                        pagerPosition+1, 
                                        mPager.getAdapter().getCount());
                                indicator.setText(text);
                            }
                        }
                    }).setNegativeButton("取消", null).show();
        
        }
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
}
