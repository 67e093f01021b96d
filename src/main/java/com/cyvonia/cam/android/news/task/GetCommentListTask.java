/*
 * Fetches one page of comments for a news item and delivers them to a Handler. exe saves the news
 * id, posts a JSON body with orderby, a page size of 20 and an offset, and runs the request on the
 * thread-pool executor. onPostExecute turns each list entry into a CommentBean with its avatar and
 * ReplyBean replies, stamping both with the saved news id. It then sends a what 0 message holding
 * the list and a hasmore flag, or an error message from createLogicErrorMsg.
 */
package com.cyvonia.cam.android.news.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.news.bean.CommentBean;
import com.cyvonia.cam.android.news.bean.ReplyBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取评论列表
 * 
 */
public class GetCommentListTask extends BaseAsyncTask {
    /** 按时间顺序取 */
    public static final int ORDERBY_TIME = 1;
    /** 按热评取 */
    public static final int ORDERBY_HOT = 0;
    /**
     * Held from exe until onPostExecute, because the response entries are not read for a news id.
     */
    private String newsid;

    public GetCommentListTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
    }

    /**
     * 
     * @param newsid 新闻id
     * @param orderby 1按时间顺序取，0按热评取
     * @param offset 查询起始下标
     */
    public void exe(String newsid, int orderby, int offset) {
        // Must be saved before the request starts, since onPostExecute stamps every comment and
        // reply with it.
        this.newsid = newsid;
        JSONObject body = new JSONObject();
        StringEntity stringEntity = null;
        try {
            body.put("newsid", newsid);
            body.put("orderby", orderby);
            // Pages are 20 comments; offset is the index to start from, e.g. 20 for the second
            // page.
            body.put("limit", 20);
            body.put("offset", offset);
            CAMLog.d("NewsComments", body.toString());
            // The body is sent as UTF-8; if building it throws, the stack trace is printed and exe
            // goes on to build and send the request.
            stringEntity = new StringEntity(body.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.NewsComments));
        request.setEntity(stringEntity);
        HttpJson json = new HttpJson(request);
        // Runs the single HttpJson request on the thread-pool executor; its JSON result comes back
        // through onPostExecute.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[] {
            json
        });
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // The base class handles the result first; a cancelled task then returns here without
        // sending anything to the handler.
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }

        // Only a result accepted by Helper.check is parsed; anything else becomes an error
        // message.
        if (Helper.check(result)) {
            JSONArray jsonArray = result.optJSONArray("list");
            ArrayList<CommentBean> list = new ArrayList<CommentBean>();
            // A missing or empty list still sends a success message holding an empty list.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (obj != null) {
                        CommentBean commentItem = new CommentBean();
                        commentItem.newsid = newsid;
                        // Missing keys read as empty strings, 0 or false under org.json's opt
                        // methods, so each field has a value.
                        commentItem.commentid = obj.optString("commentid");
                        commentItem.staffid = obj.optString("staffid");
                        commentItem.staffname = obj.optString("staffname");
                        commentItem.dept = obj.optString("dept");
                        commentItem.time = obj.optLong("time");
                        commentItem.content = obj.optString("content");
                        commentItem.haslike = obj.optBoolean("haslike");
                        commentItem.likecount = obj.optInt("likecount");
                        // replycount is taken from the response as given and is not derived from
                        // the size of replylist.
                        commentItem.replycount = obj.optInt("replycount");

                        // The avatar is set only when the entry has an avatar object; otherwise it
                        // stays null.
                        JSONObject avatarObj = obj.optJSONObject("avatar");
                        if (avatarObj != null) {
                            AvatarImage avatar = new AvatarImage();
                            avatar.setName(avatarObj.optString("name"));
                            avatar.setType(avatarObj.optInt("type"));
                            avatar.setFileId(avatarObj.optString("fileid"));
                            commentItem.avatar = avatar;
                        }

                        JSONArray jsonArray2 = obj.optJSONArray("replylist");
                        // replylist is assigned only when the array exists and has elements, so it
                        // stays null rather than empty.
                        if (jsonArray2 != null && jsonArray2.length() > 0) {
                            ArrayList<ReplyBean> dateList = new ArrayList<ReplyBean>();
                            for (int h = 0; h < jsonArray2.length(); h++) {
                                JSONObject childObj = jsonArray2.optJSONObject(h);
                                // Non-object elements in the reply array are skipped.
                                if (childObj != null) {
                                    ReplyBean par = new ReplyBean();
                                    par.newsid = newsid;
                                    par.commentid = childObj.optString("commentid");
                                    par.staffid = childObj.optString("staffid");
                                    par.staffname = childObj.optString("staffname");
                                    par.replystaff = childObj.optString("replystaff");
                                    par.replystaffname = childObj.optString("replystaffname");
                                    par.replycomment = childObj.optString("replycomment");
                                    par.content = childObj.optString("content");
                                    par.haslike = childObj.optBoolean("haslike");
                                    par.likecount = childObj.optInt("likecount");
                                    par.dept = childObj.optString("dept");
                                    par.time = childObj.optLong("time");

                                    JSONObject replyAvatarObj = childObj.optJSONObject("avatar");
                                    if (replyAvatarObj != null) {
                                        AvatarImage avatar = new AvatarImage();
                                        avatar.setName(replyAvatarObj.optString("name"));
                                        avatar.setType(replyAvatarObj.optInt("type"));
                                        avatar.setFileId(replyAvatarObj.optString("fileid"));
                                        par.avatar = avatar;
                                    }

                                    dateList.add(par);
                                }
                            }
                            commentItem.replylist = dateList;
                        }

                        list.add(commentItem);
                    }
                }
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = list;
                Bundle bundle = new Bundle();
                // hasmore reads as false when the key is absent, which stops further paging.
                bundle.putBoolean("hasmore", result.optBoolean("hasmore"));
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

        } else {
            // On failure the handler gets whatever message createLogicErrorMsg builds from the
            // result.
            mHandler.sendMessage(createLogicErrorMsg(result));
        }

    }

}
