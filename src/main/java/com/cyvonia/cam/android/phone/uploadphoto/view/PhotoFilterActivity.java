/*
 * Shows a set of images full screen in a swipeable pager and lets the user delete the current one,
 * returning what is left to the caller. onCreate reads intent extras, and the `function` code
 * together with `isSelfCanDel` decides whether the inner adapter pages over plain path strings
 * (`fileList`) or over a `PicInfo` list. `pagerPosition` is shared between the page listener,
 * which updates it, and the delete dialog, which removes that entry and refreshes the adapter. For
 * codes 2 and 31 each deletion is also broadcast. Back and the back key both return the current
 * `urls` array as the result.
 */
package com.cyvonia.cam.android.phone.uploadphoto.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.activity.OtherFileDetailActivity;
import com.cyvonia.cam.android.phone.activity.YunFileDetailActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringArrayUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.view.CheckMemoView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.File;
import java.util.ArrayList;

public class PhotoFilterActivity extends BaseWatcherFragmentActivity {
	
    /**
     * Bundle key for the page on screen; a restored value overrides EXTRA_IMAGE_INDEX in onCreate.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
   
    /**
     * Intent extra keys read in onCreate; EXTRA_IMAGE_URLS carries a String[] for the path codes
     * and an ArrayList<PicInfo> for every other code.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_MAX = "image_max";
    public static final String EXTRA_IS_SELF_CAN_DEL = "is_self_can_del";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_MAXNUM = "image_max_num";
    public static final String EXTRA_FUNCTION="function";
    
    private ImagePagerAdapter mAdapter;
    private SlideViewGroup mPager;
    /**
     * Index of the page on screen, set from the intent, then by onPageSelected, and read by the
     * delete dialog to choose what to remove.
     */
    private int pagerPosition;
    private boolean isMax;
    private boolean isSelfCanDel;//是否可以删除照片
    /**
     * Full array returned to the caller on back; realUrls is the shown prefix, one entry shorter
     * unless isMax caps it to a fixed count.
     */
    private String[] urls;
    private String[] realUrls;
    private RelativeLayout title;
    private TextView indicator;
    private LayoutProportion proportion;
    private String logId;
    /**
     * Also read by the inner adapter's getCount and getItem, so it must be set before the adapter
     * is attached to the pager.
     */
    private int function;//进入页面的方式
    
    private ArrayList<PicInfo> picInfoList;
    
    /**
     * These four values are used only when function is 100, to open a file detail screen.
     */
    private FileBean fileBean;
    private int fileType;
    private boolean fileShowdebtn;
    private boolean showFileRightBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_filter);
        proportion = ((CAMApp) getApplication()).getProportion();
        isMax = getIntent().getBooleanExtra(EXTRA_IMAGE_MAX, false);
        isSelfCanDel = getIntent().getBooleanExtra(EXTRA_IS_SELF_CAN_DEL, false);
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        // Used only when isMax is true in the path-string branch below.
        int maxPicNum = getIntent().getIntExtra(EXTRA_IMAGE_MAXNUM, 0);
        logId = getIntent().getStringExtra("logid");
        function = getIntent().getIntExtra(EXTRA_FUNCTION, 0);
        mPager = (SlideViewGroup) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
        		isSelfCanDel);
        
        fileBean = (FileBean)getIntent().getSerializableExtra("extra_file_bean");
        fileType = getIntent().getIntExtra("type", 0);
        fileShowdebtn = getIntent().getBooleanExtra("show_del_btn", false);
        showFileRightBtn = getIntent().getBooleanExtra("show_right_btn", false);
        
        Button deletephoto_btn = (Button) findViewById(R.id.photo_filter_delete);
        
        // This set of function codes pages through plain path strings. It matches the set tested
        // in getCount and getItem, so the adapter's fileList is filled here for those codes.
        if (isSelfCanDel && (function == 0 || function == 3
        		|| function == 8 || function == 9 || function == 15|| function == 17
        		|| function == 20 || function == 22|| function == 24 || function == 25
        		|| function == 27)) {
        	urls = getIntent().getStringArrayExtra(PhotoFilterActivity.EXTRA_IMAGE_URLS);
            // Example: urls of 4 entries with isMax false gives 3 realUrls, urls[0..2]; with isMax
            // true, maxPicNum entries are copied, so maxPicNum must not exceed urls.length.
            realUrls = new String[isMax ? maxPicNum : urls.length - 1];
            for (int i = 0; i < realUrls.length; i++) {
                realUrls[i] = urls[i];
            }
            
            // The adapter pages over realUrls, so the page count for these codes is
            // realUrls.length.
            mAdapter.setFileList(realUrls);
            deletephoto_btn.setVisibility(View.VISIBLE);
            deletephoto_btn.setOnClickListener(new DeleteListsener());
        }else if(function == 2 || function == 31){
        	picInfoList = (ArrayList<PicInfo>) getIntent().getSerializableExtra(PhotoFilterActivity.EXTRA_IMAGE_URLS);
        	// picList2StringArray appends one placeholder, so with isMax false realUrls ends up
        	// the same size as picInfoList.
        	urls = picList2StringArray(picInfoList, function);
        	realUrls = new String[isMax ? CheckMemoView.maxPhotoNum : urls.length - 1];
            for (int i = 0; i < realUrls.length; i++) {
                realUrls[i] = urls[i];
            }
            // The pages come from picInfoList here; realUrls only tracks how many remain, for the
            // delete handler's last-page check.
            mAdapter.setPicList(picInfoList);
            if(isSelfCanDel){
            	deletephoto_btn.setVisibility(View.VISIBLE);
                deletephoto_btn.setOnClickListener(new DeleteListsener());
            }
            
        }
        else {
        	// Any other code, or a path code with isSelfCanDel false, pages over a PicInfo list
        	// with no delete button.
        	picInfoList = (ArrayList<PicInfo>) getIntent().getSerializableExtra(
        			PhotoFilterActivity.EXTRA_IMAGE_URLS);
            mAdapter.setPicList(picInfoList);
        	deletephoto_btn.setVisibility(View.GONE);
        }
        // Runs after the branches above, so for code 100 it overrides their visibility and turns
        // the button into a "more" button that opens the detail screen.
        if(function == 100){
        	if(showFileRightBtn){
        		deletephoto_btn.setVisibility(View.VISIBLE);
        	}else{
        		deletephoto_btn.setVisibility(View.GONE);
        	}
        	deletephoto_btn.setBackgroundResource(R.drawable.show_more);
        	deletephoto_btn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				gotoDetail();
    			}
    		});
        }
        // Attached only after the adapter's list is filled, so the first getCount already sees the
        // data.
        mPager.setAdapter(mAdapter);

        title = (RelativeLayout) findViewById(R.id.upcam_photo_filter_title);
        title.getLayoutParams().height = proportion.titleH;

        indicator = (TextView) findViewById(R.id.photo_filter_title_text);
        indicator.setMaxWidth((int)(proportion.layoutW * 0.65));

        RelativeLayout goback = (RelativeLayout) findViewById(R.id.photo_filter_goback);
        ImageView goback_photo_img = (ImageView) findViewById(R.id.goback_photo_img);
        Helper.setHeightAndWidth(goback_photo_img, proportion.title_backH,
                proportion.title_backW);

        goback.setOnClickListener(new BackListener());
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager
                .getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Page index is 0-based, the text 1-based: index 0 of 5 pages reads as 1 and 5.
                CharSequence text = getString(R.string.viewpager_indicator,
                        arg0 + 1, mPager.getAdapter().getCount());

              pagerPosition = arg0;
                indicator.setText(text);
            }

        });
        // A saved position wins over the intent's start index.
        if (savedInstanceState!=null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        mPager.setCurrentItem(pagerPosition);
    }

    private void gotoDetail() {
    	// fileType 100 opens the cloud file detail screen; any other value opens the other-file
    	// screen and passes fileType on as lastActivity.
    	if(fileType == 100){
    		Intent intent = new Intent(this, YunFileDetailActivity.class);
			intent.putExtra("isFromMyShareFile", false);
			intent.putExtra("extra_file_bean", fileBean);
			startActivity(intent);
    	}else{
    		Intent intent = new Intent(this, OtherFileDetailActivity.class);
    		intent.putExtra("lastActivity", fileType);
    		intent.putExtra("extra_show_delbtn", fileShowdebtn);
    		intent.putExtra("extra_file_bean", fileBean);
			this.startActivity(intent);
    	}
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved here and read back in onCreate to reopen the same page.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }
    private class BackListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
        	doBackAction();
		}
    }
    
    /**
     * 将图片数据列表转换为字符串数组，末尾追加一个缺省图片
     */
	private String[] picList2StringArray(ArrayList<PicInfo> picList,int fun) {
		// One slot more than the list holds. Code 2 uses directory plus name for isAdd 2 and the
		// "small_" copy under FileTools.IMAGE_PATH otherwise; code 31 uses getPath; any other code
		// leaves the slots null. Example: 3 pictures give 4 entries, the last being the
		// placeholder.
		String[] picArray = new String[picList.size()+1];
		for (int i = 0; i < picList.size(); i++) {
			if(fun==2){
				if(picList.get(i).getIsAdd()==2){
					picArray[i] = picList.get(i).getImgeDirectory()+picList.get(i).getPicName();
				}else{
				picArray[i] = FileTools.IMAGE_PATH + File.separator +
								"small_" + picList.get(i).getPicName();
				}
			}else if(fun==31){
				picArray[i] = picList.get(i).getPath();
			}
		}
		// The placeholder is the drawable resource id written as a decimal string.
		picArray[picList.size()] =String.valueOf(R.drawable.list_pic_quesheng);
		return picArray;
	}

	/**
	 * 回退：回收图片，返回剩余的图片地址并关闭页面
	 */
	public void doBackAction() {
		// Image references are released before finishing; urls is returned with RESULT_OK even
		// when nothing was deleted.
		recycleBitmap();
		Intent intent = new Intent();
    	intent.putExtra("urls", urls);
		setResult(RESULT_OK,intent);
		finish();
	}

	private class DeleteListsener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(PhotoFilterActivity.this)
                    .setTitle("是否删除这张照片")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // urls is replaced before the count check, so both branches
                                    // below return or keep the updated array.
                                    urls = StringArrayUtil.move(urls, pagerPosition);
                                    // realUrls holds at most one entry, so the viewer closes
                                    // instead of refreshing the pager.
                                    if (realUrls.length <=1) {
                                    	Intent intent = new Intent();
                                        intent.putExtra("urls", urls);
                                        setResult(RESULT_OK, intent);
                                        PhotoFilterActivity.this.finish();
                                        if(function==2 || function == 31){
                                        	Intent mIntent = new Intent();
                                            // A non-empty logId picks the per-log action and is
                                            // sent along; otherwise the generic action is used.
                                            // Receivers tell deletions apart by uploadImgFlag and
                                            // picIndex.
                                            if(logId != null && !logId.equals("")){
                                                mIntent.setAction("delete_pic_intent_filter");
                                                mIntent.putExtra("logid", logId);
                                            }else{
                                                mIntent.setAction("com.cyvonia.action.broadcast");
                                            }
                                            mIntent.putExtra("uploadImgFlag", "deleteImg");
                                            mIntent.putExtra("picIndex", 0);
                                            sendBroadcast(mIntent);
                                        }
                                    }else{
                                        realUrls = StringArrayUtil.move(realUrls,
                                        		pagerPosition);
                                        if(function==2 || function == 31){
                                        	// Captured before removal so the broadcast carries the
                                        	// position of the removed picture.
                                        	int index = pagerPosition;
                                        	// The adapter holds this same list, and
                                        	// getItemPosition returning POSITION_NONE makes
                                        	// notifyDataSetChanged rebuild every page from it.
                                        	picInfoList.remove(pagerPosition);
                                        	mAdapter.setPicList(picInfoList);
                                            mAdapter.notifyDataSetChanged();
                                            // Example: deleting page 2 of 4 leaves pagerPosition
                                            // at 1, and the text reads 2 of 3 for the picture that
                                            // moved into that slot.
                                            CharSequence text = getString(
                                                    R.string.viewpager_indicator,
                                                    pagerPosition + 1, mPager.getAdapter().getCount());        
                                            indicator.setText(text);
                                            Intent mIntent = new Intent();
                                            if(logId != null && !logId.equals("")){
                                                mIntent.setAction("delete_pic_intent_filter");
                                                mIntent.putExtra("logid", logId);
                                            }else{
                                                mIntent.setAction("com.cyvonia.action.broadcast");
                                            }
                                            mIntent.putExtra("uploadImgFlag", "deleteImg");
                                            mIntent.putExtra("picIndex", index);
                                            sendBroadcast(mIntent);
                                        }else{
                                        	 // The path codes page over realUrls, so the shortened
                                        	 // array is handed back before the refresh.
                                        	 mAdapter.setFileList(realUrls);
                                             mAdapter.notifyDataSetChanged();

                                             CharSequence text = getString(
                                                     R.string.viewpager_indicator,
                                                     pagerPosition + 1, mPager.getAdapter().getCount());
                                             indicator.setText(text);
                                        }
                                        
                                    }
                                }
                            }).setNegativeButton("取消", null).show();
        }
	}
	
	 /**
     * 回收已创建页面的图片引用
     */
    private void recycleBitmap(){
    	if(mAdapter != null){
    		// getItem adds every fragment it creates and nothing removes them, so this walks every
    		// page built so far, not only those still attached.
    		ArrayList<ImageDetailFragment> list = mAdapter.getImageDetailFragmentList();
    	if(list != null && list.size() != 0){
    		for(int i=0; i<list.size(); i++){
    			list.get(i).recycleBitmap();
    		}
    	}
      }
    }

    /**
     * Inner, non-static class, so getCount and getItem read the activity's current function value.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<ImageDetailFragment>   imageDetailList =  new ArrayList<ImageDetailFragment>();
        private String[] fileList;
        private ArrayList<PicInfo> picInfos;
        private boolean isSelfCanDel;
		public ImagePagerAdapter(FragmentManager fm,
				boolean isSelfCanDel) {
            super(fm);
            this.isSelfCanDel = isSelfCanDel;
        }
        
        public void setFileList(String[] fl) {
            this.fileList = fl;
        }
        
        public void setPicList(ArrayList<PicInfo> infos) {
            this.picInfos = infos;
        }
        
        /**
		 * 功能描述：获取 imageDetailList 属性内容
		 */
		public ArrayList<ImageDetailFragment> getImageDetailFragmentList() {
			return imageDetailList;
		}

        @Override
        public int getCount() {
            // The set of codes must match the one in getItem and onCreate, or the count would come
            // from a different list than the pages.
            return isSelfCanDel && (function == 0 || function == 3 
            		|| function == 8 || function == 9|| function == 15
            		|| function == 17|| function == 20|| function == 22
            		|| function == 24|| function == 27 || function == 25)  ?
                    (fileList != null ? fileList.length : 0) : 
                    (picInfos != null ? picInfos.size() : 0);
        }

        @Override
        public Fragment getItem(int position) {
            if(isSelfCanDel && (function == 0 || function == 3 
            		|| function == 8 || function == 9|| function == 15
            		|| function == 17|| function == 20|| function == 22
            		|| function == 24 || function == 27 || function == 25)){
            	ImageDetailFragment fragment = ImageDetailFragment.newInstance(fileList[position], isSelfCanDel);
            	imageDetailList.add(fragment);
            	return fragment;
            }else{
                // PicInfo pages also receive the function code.
                ImageDetailFragment fragment = ImageDetailFragment.newInstance(picInfos.get(position), isSelfCanDel,function);
                imageDetailList.add(fragment);
                return fragment;
            }
            
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        	super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed, so after a deletion the pager recreates its pages and
            // the remaining items shift into place.
            return POSITION_NONE;
        }
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first back-key press is handled, so a held key does not finish twice; returning
		// true stops the default back handling, which would close without setting the result.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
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
