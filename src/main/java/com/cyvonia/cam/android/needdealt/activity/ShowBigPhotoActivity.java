/*
 * Shows the pictures passed in through the intent as a swipeable pager of full-size images,
 * opening at a given index and showing a page indicator in the title bar. onCreate reads the
 * extras, builds an ImagePagerAdapter that makes one ImageDetailFragment per PicInfo, and keeps
 * pagerPosition in step with page changes and saved state. The back button in the title and the
 * hardware back key both go through doBackAction, which returns RESULT_OK and finishes. The
 * adapter records every fragment it creates so that recycleBitmap can ask each one to release its
 * bitmap.
 */
package com.cyvonia.cam.android.needdealt.activity;

import android.content.Intent;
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

import com.cyvonia.cam.android.phone.uploadphoto.view.ImageDetailFragment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.uploadphoto.view.SlideViewGroup;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class ShowBigPhotoActivity extends BaseWatcherFragmentActivity {

    /**
     * Intent extra key for the Serializable ArrayList of PicInfo to display.
     */
    public static final String EXTRA_IMAGE_PICS  = "image_pics";
    
    /**
     * Intent extra key for the zero-based index of the picture to open first.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    /**
     * Bundle key that keeps the current page across recreation.
     */
    private static final String STATE_POSITION   = "STATE_POSITION";

    private SlideViewGroup mPager;

    private ImagePagerAdapter mAdapter;

    private RelativeLayout title;

    private TextView indicator;

    /**
     * Set from the intent, replaced by saved state if there is any, and updated on each page
     * selection.
     */
    private int pagerPosition;
    
    private ArrayList<PicInfo> picInfoList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Runs before super.onCreate and setContentView.
    	CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_filter);
    	LayoutProportion mProportion = ((CAMApp)getApplication()).getProportion();
        // With no extra the pager opens on the first picture.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

        // A missing extra leaves this null, which the adapter's getCount turns into zero pages.
        picInfoList = (ArrayList<PicInfo>) getIntent().getSerializableExtra(EXTRA_IMAGE_PICS);
        mPager = (SlideViewGroup) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), picInfoList);

        Button delete = (Button) findViewById(R.id.photo_filter_delete);
        // The delete button is hidden, so this screen can only view pictures.
        delete.setVisibility(View.GONE);
        mPager.setAdapter(mAdapter);
        title = (RelativeLayout) findViewById(R.id.upcam_photo_filter_title);
    	title.getLayoutParams().height = mProportion.titleH;
        indicator = (TextView) findViewById(R.id.photo_filter_title_text);
        RelativeLayout goBack = (RelativeLayout) findViewById(R.id.photo_filter_goback);
        ImageView title_img = (ImageView) findViewById(R.id.goback_photo_img);
        Helper.setHeightAndWidth(title_img, mProportion.title_backH, mProportion.title_backW);
        goBack.setOnClickListener(new BackListener());
        // The indicator starts with 1 whatever pagerPosition is; the listener below rewrites it
        // when the selected page changes.
        CharSequence text = getString(R.string.viewpager_indicator, 1,
                mPager.getAdapter().getCount());
        indicator.setText(text);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the third of five pages (position 2) formats the
                // indicator with 3 and 5.
                CharSequence text = getString(R.string.viewpager_indicator,
                        position + 1, mPager.getAdapter().getCount());
                pagerPosition = position;
                indicator.setText(text);
            }

        });

        // Saved state wins over the intent index, so recreation returns to the page the user last
        // viewed.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        mPager.setCurrentItem(pagerPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Reads the pager directly, and onCreate restores this value under the same key.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * 设置返回值并关闭
     */
    private void doBackAction() {
        // The caller always gets RESULT_OK with an empty intent and no data.
        setResult(RESULT_OK, new Intent());
        finish();
    }
    
    /**
     * Does nothing if the adapter was never built or has created no fragments yet.
     */
    private void recycleBitmap(){
    	if(null!=mAdapter){
    		ArrayList<ImageDetailFragment> imageDetailList = mAdapter.getImageDetailFragmentList();
    		if(null!=imageDetailList && imageDetailList.size()>0){
    			for(int i=0;i<imageDetailList.size();i++){
    				ImageDetailFragment imageDetail = imageDetailList.get(i);
    				imageDetail.recycleBitmap();
    			}
    		}
    		
    	}
    }
    
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
    	
    	/**
    	 * getItem appends every fragment it creates and nothing removes entries, so a position
    	 * recreated after paging away shows up more than once.
    	 */
    	private ArrayList<ImageDetailFragment> imageDetailList = new ArrayList<ImageDetailFragment>();

    	private ArrayList<PicInfo> picInfos;

        public ImagePagerAdapter(final FragmentManager fm,
                ArrayList<PicInfo> picInfoList) {
            super(fm);
            this.picInfos = picInfoList;
        }

        @Override
        public int getCount() {
            return picInfos == null ? 0 : picInfos.size();
        }
        
        public ArrayList<ImageDetailFragment> getImageDetailFragmentList(){
            return imageDetailList;
        }

        @Override
        public Fragment getItem(final int position) {
        	// Each page is built from the PicInfo at its position, with false and the picture's
        	// getFunction value passed through unchanged.
        	ImageDetailFragment fragment = ImageDetailFragment.newInstance(picInfos.get(position), false,
        	        picInfos.get(position).getFunction());
        	imageDetailList.add(fragment);
            return fragment;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position,
                final Object object) {
            super.destroyItem(container, position, object);
        }

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page instead of reusing the
			// existing fragments.
			return POSITION_NONE;
		}
    }

    private class BackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            doBackAction();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only the first ACTION_DOWN of the back key is handled, so held-key repeats do not run
        // doBackAction again. Returning true keeps the default back handling from running too.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0)
        {
        	doBackAction();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
