package com.cyvonia.cam.android.needdealt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.application.adapter.AttendanceChat4TodoAdapter;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.AttendanceChatBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceChatFragment extends BasePageListFragment<AttendanceChatBean> {

     public boolean isNeedRefreshList = false;
     private AttendanceChat4TodoAdapter adapter;
     private boolean isPrepared;
     private View mView;

     @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          isNeedRefreshList = false;
     }

     @Override
     public View onCreateView(LayoutInflater inflater,
          ViewGroup container, Bundle savedInstanceState) {
          // The cached view is detached from its old parent before being returned again, because a
          // view can have only one parent.
          if (mView != null) {
               ViewGroup parent = (ViewGroup) mView.getParent();
               if (parent != null) {
                    parent.removeView(mView);
               }
          } else {
               mView = initUI(inflater, container);
          }
          isPrepared = true;
          return mView;
     }

     @Override
     protected void requestData() {
          // Marks a request in flight before the task starts, so later refresh and load-more
          // triggers are ignored until mHandler clears it.
          runRequest = true;
          AttendanceChatTodoTask attendanceChatTodoTask = new AttendanceChatTodoTask(
               getActivity(), mHandler, null);
          attendanceChatTodoTask.exe();
     }

     @Override
     protected void refreshList(boolean clearOldInfo) {
          if ((!isPrepared || !isVisible || runRequest || hasLoadOnce)
               && !isNeedRefreshList) {
               return;
          }
          startIndex = 0;
          if (clearOldInfo) {
               showRefreshView();
          }
          requestData();
     }

     private Handler mHandler = new Handler(new Handler.Callback() {

          @SuppressWarnings("unchecked")
          @Override
          public boolean handleMessage(Message msg) {
               runRequest = false;
               // what 0 carries the bean list in msg.obj; any other value, including the cancel
               // case, shows the error page.
               if (msg.what == 0) {
                    ArrayList<AttendanceChatBean> list = (ArrayList<AttendanceChatBean>) msg.obj;
                    updataView(list);
               } else {
                    showErrorPage();
                    onFinishLoad();
                    // The toast uses the application context, so it does not depend on the
                    // fragment being attached.
                    com.cyvonia.cam.android.phone.util.T.showShort(CAMApp.getInstance() ,(String) msg.obj);
               }
               return true;
          }
     });

     private void updataView(ArrayList<AttendanceChatBean> list) {
          // Replies that arrive before initUI has found the list are dropped.
          if (mListView == null)
               return;
          // The whole list arrives in one reply, so load-more is turned off.
          mListView.setPullLoadEnable(false);
          if (startIndex == 0) {
               mList = list;
               if (adapter == null) {
                    if (getActivity() == null) {
                         return;
                    }
                    adapter = new AttendanceChat4TodoAdapter(
                         getActivity(), mList);
               } else {
                    adapter.setList(mList);
               }
               mListView.setAdapter(adapter);
          } else {
               mList.addAll(list);
               if (adapter == null) {
                    if (getActivity() == null) {
                         return;
                    }
                    adapter = new AttendanceChat4TodoAdapter(
                         getActivity(), mList);
                    mListView.setAdapter(adapter);
               } else {
                    adapter.notifyDataSetChanged();
               }
          }
          if (mList.size() == 0) {
               showErrorPage();
          } else {
               showListView();
          }
          onFinishLoad();
     }
     
     public void removeById(String bizId) {
          // Compares bizId with each bean's id and removes only the first match; an empty id
          // changes nothing.
          if (!TextUtils.isEmpty(bizId)) {
               for (int i = 0; i < mList.size(); i++) {
                    if ((mList.get(i) != null)
                         && (bizId.equals(mList.get(i).id))) {
                         mList.remove(i);
                         if (mList.size() == 0) {
                              showErrorPage();
                         }
                         break;
                    }
               }
               if (adapter != null){
                    adapter.notifyDataSetChanged();
               }
          }
     }
     
     /**
      * Being static, it holds no reference to the fragment; results reach the fragment only
      * through the handler given to the constructor.
      */
     private static class AttendanceChatTodoTask extends BaseAsyncTask {
          public AttendanceChatTodoTask(Context context,
               Handler handler,
               HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> task) {
               super(context, handler, task);
          }
          
          public void exe(){
               HttpPost request  = new HttpPost(
                    CAMApp.getInstance().getRequestUrl()
                         .req(RequestURL.Path.Todo));
               JSONObject json = new JSONObject();
               try {
                    // The request carries only this function code, and onPostExecute filters the
                    // reply on the same value.
                    json.put("function", 27);
               } catch (JSONException e) {
                    e.printStackTrace();
               }
               CAMLog.d("Todo", json.toString());
               StringEntity entity = null;
               try {
                    entity = new StringEntity(json.toString(), "utf-8");
               } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
               }
               request.setEntity(entity);
               executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
                    new HttpJson(request));
          }
          @SuppressWarnings("unchecked")
          @Override
          protected void onPostExecute(JSONObject json) {
               super.onPostExecute(json);
               // A cancelled task sends what 4 instead of parsing the reply.
               if(isCancelled()){
                    if(null != mHandler)
                         mHandler.sendEmptyMessage(4);
                    return;
               }
               // Helper.check decides success; otherwise the reply is turned into an error message
               // by createLogicErrorMsg.
               if(Helper.check(json)){
                    JSONArray todos = json.optJSONArray("todos");
                    ArrayList<AttendanceChatBean> list = new ArrayList<>();
                    AttendanceChatBean bean;
                    if(null != todos){
                         for(int i =0 ;i < todos.length(); i++){
                              JSONObject jsonObject = todos.optJSONObject(i);
                              if(null != jsonObject){
                                   // Entries with a different function value are skipped; a
                                   // missing field falls back to 9797, which never equals 27, so
                                   // that entry is skipped too.
                                   if(jsonObject.optInt("function",9797) != 27)
                                        continue;
                                   JSONArray contents = jsonObject.optJSONArray("contents");
                                   if(null == contents || contents.length() <=0)
                                        break;
                                   for(int j = 0; j < contents.length(); j++){
                                        JSONObject content = contents.optJSONObject(j);
                                        bean = new AttendanceChatBean();
                                        // optString returns an empty string for a missing field,
                                        // so beans never hold null for these fields.
                                        bean.id = content.optString("id");
                                        bean.description = content.optString("description");
                                        bean.name = content.optString("name");
                                        list.add(bean);
                                   }
                                   break;
                              }
                         }
                    }
                    // Without a handler the parsed list is discarded.
                    if(mHandler == null)
                         return;
                    Message msg = new Message();
                    msg.obj = list;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
               }else{
                    if(null != mHandler)
                         mHandler.sendMessage(createLogicErrorMsg(json));
               }
          }
     }
}
