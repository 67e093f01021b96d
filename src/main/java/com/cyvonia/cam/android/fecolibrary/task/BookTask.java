/*
 * Sends library requests as JSON POST bodies on the thread pool and turns the replies into handler
 * messages. Each public method builds the URL from a RequestURL path, fills a JSONObject, wraps it
 * in a UTF-8 StringEntity, and executes the task; onPostExecute handles the reply for all of them
 * the same way. A reply accepted by Helper.check becomes an ArrayList of BookBean parsed from
 * "list", sent as what 0 with canadd and hasmore in the data bundle. A cancelled task sends what
 * 4, and any other reply goes through createLogicErrorMsg.
 */
package com.cyvonia.cam.android.fecolibrary.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.fecolibrary.bean.BookBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookTask extends BaseAsyncTask
{

	public BookTask (Context context , Handler handler ,HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> set)
	{
		super (context , handler ,set);
	}
	/**
	 * 搜索
	 * @param category
	 * @param content
	 * @param startIndex
	 */
	public void search (String category , String content ,int startIndex){
		// Content and category are sent only when non-empty; limit is fixed at 20 and offset is
		// startIndex, so the second page uses offset 20.
		HttpPost post = new HttpPost (CAMApp.getInstance ().getRequestUrl ().req (RequestURL.Path.BookSearch));

		JSONObject json = new JSONObject ();

		try
		{
			if (!TextUtils.isEmpty(content)){
				json.put ("content" ,content);
			}
			if (!TextUtils.isEmpty(category)){
				json.put ("category" ,category);
			}
			json.put ("limit" ,20);
			json.put ("offset" ,startIndex);

		}
		catch (JSONException e)
		{
			// If a put fails, the exception is printed and the request is still sent with the
			// fields put so far.
			e.printStackTrace ();
		}
		CAMLog.d ("BookSearch" , json.toString ());

		StringEntity entity = null;
		try
		{
			// If the encoding were rejected, entity would stay null and be set on the post as it
			// is.
			entity = new StringEntity (json.toString () , "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace ();
		}

		post.setEntity (entity);

		executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR , new HttpJson (post));
	}

	/**
	 * 操作
	 * @param isbn
	 * @param operate 操作类型
	 * @param category
	 */
   public void operate (String isbn , int operate ,String category){
	   HttpPost post;
	   // Operate code 0 maps to BookLend, 1 to BookBack and 2 to BookAdd; any other value falls
	   // back to the BookLend path.
	   switch (operate){
		   case 0:
			    post = new HttpPost (CAMApp.getInstance ().getRequestUrl ().req (RequestURL.Path.BookLend));
			   break;
		   case 1:
			   post = new HttpPost (CAMApp.getInstance ().getRequestUrl ().req (RequestURL.Path.BookBack));
			   break;
		   case 2:
			    post = new HttpPost (CAMApp.getInstance ().getRequestUrl ().req (RequestURL.Path.BookAdd));
			   break;
		   default:
			    post = new HttpPost (CAMApp.getInstance ().getRequestUrl ().req (RequestURL.Path.BookLend));
			   break;
	   }

		JSONObject json = new JSONObject ();

		try
		{
			json.put ("isbn" ,isbn);

			// The category is added only when non-empty; isbn is always put.
			if (!TextUtils.isEmpty (category))
			{
				json.put ("category" , category);
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace ();
		}
		CAMLog.d ("BookOperate" , json.toString ());

		StringEntity entity = null;
		try
		{
			entity = new StringEntity (json.toString () , "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace ();
		}

		post.setEntity (entity);

		executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR , new HttpJson (post));
	}


	/**
	 * 获取借阅记录
	 *
	 * @param state
	 * @param limit
	 * @param offset  开始条数
	 */
	public void lendRecord (int state , int limit , int offset){
		HttpPost post = new HttpPost (CAMApp.getInstance ().getRequestUrl ().req (RequestURL.Path.BookLendRecord));

		JSONObject json = new JSONObject ();

		try
		{
			// State, limit and offset are always sent, with no empty checks, unlike search.
			json.put ("state" ,state);
			json.put ("limit" ,limit);
			json.put ("offset" ,offset);

		}
		catch (JSONException e)
		{
			e.printStackTrace ();
		}
		CAMLog.d ("BookLendRecord" , json.toString ());

		StringEntity entity = null;
		try
		{
			entity = new StringEntity (json.toString () , "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace ();
		}

		post.setEntity (entity);

		executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR , new HttpJson (post));
	}

	/**
	 * 获取权限
	 */
	public void getAddAuth(){
		HttpPost post = new HttpPost (CAMApp.getInstance ().getRequestUrl ().req (RequestURL.Path.BookAddAuth));

		StringEntity entity = null;
		try
		{
			// This request carries an empty body rather than a JSON object.
			entity = new StringEntity ("" , "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace ();
		}

		post.setEntity (entity);

		executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR , new HttpJson (post));
	}

	@Override protected void onPostExecute (JSONObject result) {
		super.onPostExecute (result);
		// A cancelled task sends only what 4 and skips parsing, so handlers still get a reply and
		// can reset their state.
		if (isCancelled ()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage (4);
			}
			return;
		}
		if (Helper.check (result)) {
			// response ok
			ArrayList<BookBean> dataList = new ArrayList<BookBean> ();
			try{
				// getJSONArray throws when "list" is missing or is not an array, and the catch
				// below swallows it, so an empty or partly filled list is still sent as a success.
				JSONArray listArray = result.getJSONArray ("list");

				if (listArray != null && listArray.length () > 0){
					for (int i = 0; i < listArray.length () ; i++){
						JSONObject json = listArray.getJSONObject (i);
						BookBean bean = new BookBean ();

						bean.setIsbn (json.optString ("isbn"));
						bean.setAddress (json.optString ("address"));
						bean.setAuthor (json.optString ("author"));
						bean.setCategory (json.optString ("category"));
						bean.setImage (json.optString ("image"));
						bean.setInventory (json.optInt ("inventory"));
						// The display name comes from the "stdname" key, not from "name".
						bean.setName (json.optString ("stdname"));
						bean.setPubdate (json.optString ("pubdate"));
						bean.setPublisher (json.optString ("publisher"));
						bean.setState (json.optInt ("state"));
						bean.setTags (json.optString ("tags"));
						bean.setTranslator (json.optString ("translator"));

						// optLong and optInt give 0 when a key is absent, so a missing expired
						// value hides the adapter's expired marker.
						bean.setBorrowdate (json.optLong ("borrowdate"));
						bean.setReturndate (json.optLong ("returndate"));
						bean.setExpired (json.optInt ("expired"));

						dataList.add (bean);
					}
				}
			} catch (JSONException e){

			}
			if (mHandler != null) {
				Message msg = new Message ();
				msg.obj = dataList;

				Bundle bundle = new Bundle();
				// Both flags default to false when absent, which turns load-more off in
				// BorrowHistoryFragment.
				bundle.putBoolean("canadd" , result.optBoolean ("canadd"));
				bundle.putBoolean("hasmore" , result.optBoolean ("hasmore"));
				msg.setData (bundle);

				msg.what = 0;
				mHandler.sendMessage (msg);
			}

		} else {

			if (mHandler != null) {
				mHandler.sendMessage (createLogicErrorMsg (result));
			}
		}
	}

}
