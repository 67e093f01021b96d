/*
 * Shows the pictures passed in the intent as swipeable pages, with a "current of total" title and
 * the delete button hidden. onCreate reads the picture list and start index, builds one
 * ImageDetailFragment per page through ImagePagerAdapter, and keeps pagerPosition in step with the
 * selected page. Both the title's back area and the Back key go through doBackAction. It calls
 * recycleBitmap on the adapter's fragment list and then returns the picture list to the caller
 * with RESULT_OK.
 */
package com.cyvonia.cam.android.photo.activity;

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

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.uploadphoto.view.ImageDetailFragment;
import com.cyvonia.cam.android.phone.uploadphoto.view.SlideViewGroup;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * @Description 图片过滤页
 */
public class NewPhotoFilterActivity extends BaseWatcherFragmentActivity
{
    private RelativeLayout title;
    private ArrayList<PicInfo> picInfoList;
    private LayoutProportion lp;
    private CAMApp app;
    private SlideViewGroup mPager;
    private ImagePagerAdapter mAdapter;
    /**
     * Index of the page shown. It starts from EXTRA_IMAGE_INDEX, is replaced by the saved value
     * after recreation, and is updated on each page selection.
     */
    private int pagerPosition;
    private TextView indicator;
    /**
     * Bundle key for the page index written in onSaveInstanceState.
     */
    private static final String STATE_POSITION = "STATE_POSITION";

    public final static String EXTRA_IMAGE_MAX = "image_max";
    public final static String EXTRA_IS_SELF_CAN_DEL = "is_self_can_del";
    public final static String EXTRA_IMAGE_URLS = "image_urls";
    public final static String EXTRA_FUNCTION = "function";
    public final static String PICLIST = "piclist";
    public final static String EXTRA_IMAGE_INDEX = "image_index";
    public final static String EXTRA_IMAGE_MAXNUM = "image_max_num";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        app = (CAMApp) getApplication();
        lp = app.getProportion();
        setContentView(R.layout.activity_photo_filter);
        LayoutProportion lp = ((CAMApp) getApplication()).getProportion();
        // Defaults to the first page when the intent carries no index.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        mPager = (SlideViewGroup) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        Button deleteBtn = (Button) findViewById(R.id.photo_filter_delete);
        // The same list is returned to the caller in doBackAction. If the extra is missing, the
        // list is null and the adapter reports zero pages.
        picInfoList = (ArrayList<PicInfo>) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
        mAdapter.setPicList(picInfoList);
        deleteBtn.setVisibility(View.GONE);
        mPager.setAdapter(mAdapter);
        title = (RelativeLayout) findViewById(R.id.upcam_photo_filter_title);
        title.getLayoutParams().height = lp.titleH;
        indicator = (TextView) findViewById(R.id.photo_filter_title_text);
        RelativeLayout goBack = (RelativeLayout) findViewById(R.id.photo_filter_goback);
        ImageView goBackImg = (ImageView) findViewById(R.id.goback_photo_img);
        Helper.setHeightAndWidth(goBackImg, lp.title_backH, lp.title_backW);
        goBack.setOnClickListener(new BackListener());
        // The first label always shows page 1. With three pictures it is formatted with 1 and 3
        // until a page selection replaces it.
        String text = getString(R.string.viewpager_indicator, 1, mPager
                .getAdapter().getCount());
        indicator.setText(text);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0)
            {
                // arg0 is zero-based, so selecting the second of three pages formats 2 and 3.
                String text = getString(R.string.viewpager_indicator, arg0 + 1,
                        mPager.getAdapter().getCount());
                pagerPosition = arg0;
                indicator.setText(text);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });
        // A saved position takes priority over the intent's start index, because it is read after
        // that index and before setCurrentItem.
        if (savedInstanceState != null)
        {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        mPager.setCurrentItem(pagerPosition);

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves the page the pager actually shows, so that onCreate can restore it.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    private class BackListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            doBackAction();
        }
    }

    /**
     * Shared exit path for the back area and the Back key. The result intent carries picInfoList
     * under PICLIST and is set before finish, so the caller receives it.
     */
    private void doBackAction()
    {

        recycleBitmap();
        Intent i = new Intent();
        i.putExtra(PICLIST, picInfoList);
        NewPhotoFilterActivity.this.setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Asks each fragment in the adapter's imageDetailList to recycle its bitmap. It does nothing
     * when the adapter is null or the list is null or empty.
     */
    private void recycleBitmap()
    {
        if (mAdapter != null)
        {
            ArrayList<ImageDetailFragment> list = mAdapter
                    .getImageDetailFragmentList();
            if (list == null || list.size() == 0)
            {
                return;
            }
            for (int i = 0; i < list.size(); i++)
            {
                ImageDetailFragment idf = list.get(i);
                idf.recycleBitmap();
            }
        }
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter
    {

        private String[] fileList;
        private ArrayList<PicInfo> picInfos;
        /**
         * Read by recycleBitmap through getImageDetailFragmentList.
         */
        private ArrayList<ImageDetailFragment> imageDetailList = new ArrayList<ImageDetailFragment>();;

        public ImagePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        public void setPicList(ArrayList<PicInfo> picInfos)
        {
            this.picInfos = picInfos;
        }

        public ArrayList<ImageDetailFragment> getImageDetailFragmentList()
        {
            return imageDetailList;
        }

        /**
         * Reports zero pages until setPicList receives a non-null list.
         */
        @Override
        public int getCount()
        {
            if (picInfos == null)
            {
                return 0;
            } else
            {
                return picInfos.size();
            }
        }

        /**
         * Creates a new fragment for the picture at this position each time the pager asks, shown
         * in CHECK_SHOW mode.
         */
        @Override
        public Fragment getItem(int position)
        {
            ImageDetailFragment mImageDetailFragment = ImageDetailFragment
                    .newInstance(picInfos.get(position), false, ImageDetailFragment.CHECK_SHOW);
            return mImageDetailFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
        }

        /**
         * POSITION_NONE makes the pager treat every existing page as changed. As a result, a data
         * set change rebuilds all fragments instead of reusing them.
         */
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only the first Back press-down is handled here; key repeats and other actions go to the
        // default handling. Returning true consumes the press, so doBackAction sets the result.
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
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
