/*
 * Shows an asset's details from an AssetInfoBean passed as the extra_data extra: a title, a run of
 * cards, a divider, then titled groups, each followed by its field rows. QueryTask turns a server
 * JSON reply into such a bean through parse and reports it to a handler as what 0, or as what 101
 * on cancellation or failure. The bean tree uses the same class at every level: cardList and
 * grouplist on the root, fieldList on each group, with title and value on the leaves.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.AssetInfoBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetDetailActivity extends BaseWatcherActivity{
	private LinearLayout contentLay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asset_detail);
		initView();
		AssetInfoBean bean = (AssetInfoBean) getIntent()
				.getSerializableExtra("extra_data");
		setData(bean);
	}

	/**
	 * Views are appended to contentLay in order: all cards, one divider, then each group's title
	 * view followed by its field views. Each call appends, so a second call would duplicate the
	 * content.
	 */
	private void setData(AssetInfoBean bean) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final TextView titleTv = (TextView) findViewById(R.id.infoTitleTv);
		titleTv.setText(bean.title);

		for (int i = 0; i < bean.cardList.size(); i++) {
			AssetInfoBean temp = bean.cardList.get(i);
			View cardView = inflater.inflate(R.layout.item_asset_card, null);
			TextView cardTitleTv = (TextView) cardView
					.findViewById(R.id.titleTv);
			TextView cardValueTv = (TextView) cardView
					.findViewById(R.id.valueTv);

			cardTitleTv.setText(temp.title);
			cardValueTv.setText(temp.value);
			contentLay.addView(cardView);
		}

		View divider = inflater
				.inflate(R.layout.item_asset_card_diver, null);
		contentLay.addView(divider);

		for (int i = 0; i < bean.grouplist.size(); i++) {
			AssetInfoBean temp = bean.grouplist.get(i);
			// 每一个标题
			View groupView = inflater.inflate(R.layout.item_asset_group,
					null);
			TextView groupTitleTv = (TextView) groupView.findViewById(R.id.titleTv);
			groupTitleTv.setText(temp.title);
			contentLay.addView(groupView);

			for (int j = 0; j < temp.fieldList.size(); j++) {
				AssetInfoBean temp2 = temp.fieldList.get(j);
				// 标题下的卡片
				View groupSubView = inflater.inflate(
						R.layout.item_asset_groupsub, null);
				TextView subTitleTv = (TextView) groupSubView
						.findViewById(R.id.titleTv);
				TextView subValueTv = (TextView) groupSubView
						.findViewById(R.id.valueTv);
				subTitleTv.setText(temp2.title);
				subValueTv.setText(temp2.value);
				contentLay.addView(groupSubView);
			}
		}
	}

	private void initView() {
		TextView tvTitle;
		RelativeLayout layBarTitle;
		ImageView imgtitleBack;
		ProgressBar waitPb;
		tvTitle = (TextView) findViewById(R.id.tv_title);
		layBarTitle = (RelativeLayout) findViewById(R.id.rl_title_bar);
		imgtitleBack = (ImageView) findViewById(R.id.btn_img_close);
		waitPb = (ProgressBar) findViewById(R.id.baffle_progress);
		
		contentLay = (LinearLayout) findViewById(R.id.contentLay);

		// Back closes the page with a slide-to-the-right transition.
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AssetDetailActivity.this.finish();
				AssetDetailActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				
			}
		});
		tvTitle.setText("资产详情");
		
		LayoutProportion proportion= CAMApp.getInstance().getProportion();
		layBarTitle.getLayoutParams().height=proportion.titleH;
		Helper.setHeightAndWidth(imgtitleBack, proportion.title_backH,proportion.title_backW);
		Helper.setProgressFor6(waitPb);
		
	}
	
	/**
	 * Static, so it holds no reference to the activity and reports only through the handler passed
	 * in.
	 */
	public static class QueryTask extends BaseAsyncTask {
		public QueryTask(Context context, Handler mHandler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
			super(context, mHandler, taskMap);
		}

		/**
		 * Checks run in order: cancellation first, then Helper.check, and only a passing result is
		 * parsed. With a null handler the outcome is dropped.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(101);
				}
				return;
			}
			if (!Helper.check(result)) {
				// The error text comes from explanation, falls back to msg, and is empty if
				// neither key is present.
				String msg = result.optString("explanation", "");
				if (msg.equals("")) {
					msg = result.optString("msg", "");
				}
				if (mHandler != null) {
					Message m = new Message();
					m.what = 101;
					m.obj = msg;
					mHandler.sendMessage(m);
				}
				return;
			}
			AssetInfoBean bean = AssetDetailActivity.parse(result);
			if (mHandler != null) {
				Message m = new Message();
				m.what = 0;
				m.obj = bean;
				mHandler.sendMessage(m);
			} 
		}
		
	}
	
	/**
	 * Missing keys give empty strings through optString. cardList and grouplist are set only when
	 * their arrays exist and are non-empty; otherwise they keep whatever a new AssetInfoBean
	 * starts with.
	 */
	public static AssetInfoBean parse(JSONObject result){
		AssetInfoBean temp = new AssetInfoBean();
		temp.title = result.optString("title");
		
		JSONArray cardArray = result.optJSONArray("card");
		if (cardArray != null && cardArray.length() > 0) {
			ArrayList<AssetInfoBean> cardList = new ArrayList<AssetInfoBean>();
			for (int j = 0; j < cardArray.length(); j++) {
				JSONObject cardObj = cardArray.optJSONObject(j);
				// Entries in card or grouplist that are not JSON objects are skipped.
				if (cardObj != null) {
					AssetInfoBean tempCard = new AssetInfoBean();
					tempCard.title = cardObj.optString("title");
					tempCard.value = cardObj.optString("value");
					cardList.add(tempCard);
				}
			}
			temp.cardList = cardList;
		}
		
		// =============grouplist===================//
		JSONArray groupArray = result.optJSONArray("grouplist");
		if (groupArray != null && groupArray.length() > 0) {
			ArrayList<AssetInfoBean> groupList = new ArrayList<AssetInfoBean>();
			for (int j = 0; j < groupArray.length(); j++) {
				JSONObject groupObj = groupArray.optJSONObject(j);
				if (groupObj != null) {
					AssetInfoBean tempGroup = new AssetInfoBean();
					tempGroup.title = groupObj.optString("title");
					// A group with no fields array, or an empty one, keeps its default fieldList
					// but is still added to the list.
					JSONArray fieldsArray = groupObj.optJSONArray("fields");
					if (fieldsArray != null && fieldsArray.length() > 0) {
						// =============fields===================//
						ArrayList<AssetInfoBean> fieldList = new ArrayList<AssetInfoBean>();
						for (int k = 0; k < fieldsArray.length(); k++) {
							JSONObject tempFieldObj = fieldsArray
									.optJSONObject(k);
							AssetInfoBean tempField = new AssetInfoBean();
							tempField.title = tempFieldObj.optString("title");
							tempField.value = tempFieldObj.optString("value");
							fieldList.add(tempField);
						}
						tempGroup.fieldList = fieldList;
					}
					groupList.add(tempGroup);
				}
			}
			temp.grouplist = groupList;
		}
		return temp;
	}
}
