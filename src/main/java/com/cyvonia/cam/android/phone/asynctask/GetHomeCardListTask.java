/*
 * Fetches the home-screen function card list and converts each server entry into a
 * FunctionCardBean. queryHomeList posts an empty JSON object to the HomeList path on
 * THREAD_POOL_EXECUTOR. onPostExecute builds the cards in server order and sends what 0 with the
 * list. A cancelled task sends what 4, and a reply that fails Helper.check sends the base class's
 * logic-error message.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FunctionCardBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Function2CardUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取首页功能列表
 * 
 */
public class GetHomeCardListTask extends BaseAsyncTask {
    /**
     * Filled by onPostExecute and handed to the handler by reference, so the receiver gets this
     * same list object.
     */
    private ArrayList<FunctionCardBean> cardList = new ArrayList<FunctionCardBean>();;
	
    public GetHomeCardListTask(Context mContext, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(mContext, mHandler, taskMap);
		this.mContext = mContext;
		this.mHandler = mHandler;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
    	super.onPostExecute(result);
		if (isCancelled()){
		    mHandler.sendEmptyMessage(4);
		    return;
		}
		if(Helper.check(result)){
			try {
				// getJSONArray throws if functionlist is missing; the catch then logs the error
				// and no message is sent at all.
				JSONArray cardListArr = result.getJSONArray("functionlist");
				int listLength = cardListArr.length();
				for(int i = 0;i<listLength ; i++){
					JSONObject functionCard = cardListArr.optJSONObject(i);
					int functionNumber;
					boolean isUsing;
					boolean isStick;
					FunctionCardBean card = new FunctionCardBean();
					functionNumber = functionCard.optInt("serial");
					isUsing = functionCard.optBoolean("isusing");
					isStick = functionCard.optBoolean("isstick");
					//可将从服务端获得的功能号转换为服务端对应的卡片号，方便内容判别，显示区分
					card.setFunctionNumber(functionNumber);
					// The card number is looked up from the server's serial and the card name from
					// that card number, so both follow the serial.
					card.setCardNumber(Function2CardUtil.getCardNumber(functionNumber));
					card.setUsing(isUsing);
					// cardSerial records the position in the reply, so the third entry gets 2 and
					// the server's ordering is kept.
					card.setCardSerial(i);
					card.setStick(isStick);
					card.setCardName(Function2CardUtil.getCardName(card.getCardNumber()));
					cardList.add(card);
				}
				Message msg = new Message();
				msg.what = 0;
				msg.obj = cardList;
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}
	
	public void queryHomeList() {
		
		JSONObject json = new JSONObject();
		StringEntity entity;
		try {
			// An empty object is the whole request body; the path alone selects the data.
			entity = new StringEntity(json.toString(), "utf-8");
			HttpPost post = new HttpPost(CAMApp
					.getInstance().getRequestUrl().req(RequestURL.Path.HomeList));
			post.setEntity(entity);
			executeOnExecutor(THREAD_POOL_EXECUTOR,
					new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();			
		}

	}
}
