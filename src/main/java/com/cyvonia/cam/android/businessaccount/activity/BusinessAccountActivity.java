/*
 * Loads the company account summary once on creation. It shows the service phone, the date the
 * balance is expected to last until, the balance and the logo. onCreate builds the views, shows
 * the loading overlay and starts GetAccountInfoTask, whose reply reaches handler. The bill row
 * opens BillListActivity and the phone row dials the loaded number.
 */
package com.cyvonia.cam.android.businessaccount.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.businessaccount.bean.AccountInfoBean;
import com.cyvonia.cam.android.businessaccount.task.GetAccountInfoTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.listener.LoadBitmapListenser;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class BusinessAccountActivity extends BaseWatcherActivity {

	private TextView phoneTv, tipTv;
	private ImageView logoImg;
	private ImageWorker mImageWorker;
	private TextView amountTv;
	private String backText;
	private RelativeLayout baffleLayout;
	private ImageView img_back;
	private LayoutProportion lp;
	/**
	 * Last successful result; null until it arrives, which the phone click checks before dialing.
	 */
	private AccountInfoBean bean;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_businessaccount);
		CAMApp app = CAMApp.getInstance();
		lp = app.getProportion();
		backText = this.getIntent().getStringExtra("back");
		initUI();
		// Shown before the task starts; handler hides it on any reply, success or error.
		baffleLayout.setVisibility(View.VISIBLE);
		GetAccountInfoTask task = new GetAccountInfoTask(this,
				handler, null);
		task.exe();
		// Reuses the app-wide image worker if there is one, otherwise gets an instance. It is set
		// to thumbnail mode with the logo drawable as the loading image, and handler uses it to
		// fetch the logo.
		this.mImageWorker = app.getImageWorkerObj();
        if(this.mImageWorker == null) {
            this.mImageWorker = ImageWorker.getInstance(this);
        } else {
            this.mImageWorker.restore();
        }
        this.mImageWorker.setIsThumb(true);
        this.mImageWorker.setLoadingImage(R.drawable.logo);
	}

    /**
     * On success, what is 0 and obj is an AccountInfoBean; any other what carries an error message
     * in obj, shown as a short toast.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            baffleLayout.setVisibility(View.GONE);
            if(msg.what == 0){
                    bean = (AccountInfoBean) msg.obj;
                    if (bean != null) {
                        phoneTv.setText(bean.customerphone);
                        StringBuilder tip = new StringBuilder();
                        tip.append("当前账户余额预计可以使用到  ")
                        .append(DateFormatUtil.SHORT_DATE_WITH_YEAR.format(bean.expiredate));
                        tipTv.setText(tip.toString());
                        amountTv.setText(ApplyUtil
                                .getSum(bean.remain));
                        // The logo is fetched only when the account has a logo file id; the
                        // picture name is derived from that id.
                        if (!TextUtils.isEmpty(bean.logofileid)) {
                            PicInfo picInfo = new PicInfo();
                            picInfo.setPicName(PhotoTransfer
                                    .getCamSuffixPicName(bean.logofileid));
                            picInfo.setFileId(bean.logofileid);
                            mImageWorker.loadImage(0, picInfo,
                            		logoImg, (LoadBitmapListenser) null, "small",
                                    (PhotoTransfer.DownloadPicCallBack) null,
                                    29);
                        }
                    }
            }else{
            	T.showShort(BusinessAccountActivity.this, msg.obj.toString());
            }
            return true;
        }
    });
    
    /**
     * Finds and sizes the views that handler fills, and wires the back, bill and phone rows;
     * onCreate calls it before starting the task.
     */
    private void initUI() {
    	LayoutInflater inflate = LayoutInflater.from(this);
		View baffleView = inflate.inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) baffleView
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);

		// The progress view sits inside baffleLayout; onCreate and handler only toggle its
		// visibility.
		baffleLayout.addView(baffleView);
		Helper.waitingOff(baffleLayout);
		RelativeLayout titleLay = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLay.getLayoutParams().height = lp.titleH;
		RelativeLayout back_lay = (RelativeLayout) findViewById(R.id.back_lay);
		back_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goback();
			}
		});
		img_back = (ImageView) findViewById(R.id.back_list_img);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		amountTv = (TextView) findViewById(R.id.amountTv);
		tipTv = (TextView) findViewById(R.id.tipTv);
		logoImg = (ImageView) findViewById(R.id.logoImg);
		
		if(!TextUtils.isEmpty(backText)){
			tv_back.setText(backText);
		}
		img_back.getLayoutParams().height = lp.title_backH;
		img_back.getLayoutParams().width = lp.title_backW;
		View billTv = findViewById(R.id.billTv);
		billTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BusinessAccountActivity.this, BillListActivity.class);
				// BillListActivity shows this "back" extra as its back label.
				intent.putExtra("back", "企业账户");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		phoneTv = (TextView) findViewById(R.id.phoneTv);
		phoneTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dials only once the data has loaded and the number is non-empty.
				if(bean != null && !TextUtils.isEmpty(bean.customerphone)){
					CellPhoneApplication.takeCall(BusinessAccountActivity.this, bean.customerphone);
				}
			}
		});
	}

	/**
	 * Shared by the back row and the back key, so both use the same slide-out animation.
	 */
	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
