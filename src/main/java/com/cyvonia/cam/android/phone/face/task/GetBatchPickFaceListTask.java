/*
 * Parses the server reply for batch face picking, in which faces are grouped under projects, into
 * CollectFace objects and delivers them two ways. Every project in "facelist" is registered with
 * CAMApp through addProjectFace. Every member becomes a CollectFace carrying its project id and
 * name, plus pinyin spellings of the staff name for search. The full list goes to the context
 * through setCollectFaces when that context is a BatchPickFaceActivity. The Handler receives only
 * the members selected by the constructor's type, together with the server's "hasmore" flag.
 */
package com.cyvonia.cam.android.phone.face.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.activity.BatchPickFaceActivity;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.face.bean.ProjectFaces;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.projectstatistics.util.SearchUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取批量选人的异步任务
 */
public class GetBatchPickFaceListTask extends BaseAsyncTask {

    /**
     * Selects which members are posted to the Handler: 0 takes those whose state is non-zero, 1
     * takes those whose state is 0, and any other value posts an empty list.
     */
    private int type;

    public GetBatchPickFaceListTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks,
            int type) {
        super(context, handler, tasks);
        this.type = type;
    }

    @Override
    protected void onPostExecute(JSONObject jo) {
        // The base class handles the result first; a cancelled task then posts the bare message 4
        // and nothing else.
        super.onPostExecute(jo);

        if (isCancelled()) {
            if (mHandler != null)
                mHandler.sendEmptyMessage(4);
            return;
        }
        if (Helper.check(jo)) {
            ArrayList<CollectFace> collectFaceList = new ArrayList<CollectFace>();
            ArrayList<CollectFace> needFaceList = new ArrayList<CollectFace>();
            // Defaults to false when the reply has no "hasmore" field.
            boolean hasMore = jo.optBoolean("hasmore", false);
            JSONArray array = jo.optJSONArray("facelist");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject joTmp = array.optJSONObject(i);
                    if (joTmp == null) {
                        continue;
                    }

                    ProjectFaces face = new ProjectFaces();
                    face.projectid = joTmp.optString("projectid");
                    face.projectname = joTmp.optString("projectname");

                    // The project is registered before its members are checked, so projects with
                    // no members are still added.
                    CAMApp.getInstance().addProjectFace(face);
                    JSONArray projectMembers = joTmp
                           .optJSONArray("projectmembers");
                    // A null or empty member array adds nothing to either list for this project.
                    if (projectMembers == null || projectMembers.length() <= 0) {
                        continue;
                    }
                    for (int mi = 0; mi < projectMembers.length(); mi++) {
                        JSONObject jsonTmp = projectMembers.optJSONObject(mi);
                        CollectFace collectFace = new CollectFace();
                        collectFace.projectid = face.projectid;
                        collectFace.projectname = face.projectname;
                        collectFace.setFaceId(jsonTmp.optString("faceid"));
                        String staffName = jsonTmp.optString("staffname");
                        collectFace.setStaName(staffName);
                        collectFace.setDepName(jsonTmp.optString("deptname"));
                        collectFace.setStaffid(jsonTmp.optString("staffid"));
                        collectFace.setFileId(jsonTmp.optString("fileid"));
                        int state = jsonTmp.optInt("state");
                        collectFace.setStatus(state);

                        // The name is converted to pinyin once, and SearchUtil derives both the
                        // whole and the simple spelling from that single conversion.
                        String wholeSpell = PinYin.transform(staffName);
                        collectFace.setWholeSpell(SearchUtil
                                .getWholeSpell(wholeSpell));
                        collectFace.setSimpleSpell(SearchUtil
                                .getSimpleSpell(wholeSpell));
                        // Example: with type 0 and members in states 0 and 2, only the state-2
                        // member goes into needFaceList, flagged isFirstPick. With type 1, only
                        // the state-0 member is posted.
                        switch (type) {
                            case 0:
                                if (state != 0) {
                                    collectFace.isFirstPick = true;
                                    needFaceList.add(collectFace);
                                }
                                break;
                            case 1:
                                if (state == 0) {
                                    needFaceList.add(collectFace);
                                }
                                break;
                            default:
                                break;
                        }
                        // Every member is added to the full list whatever the type, so
                        // collectFaceList holds both members in the example above.
                        collectFaceList.add(collectFace);
                    }

                }
                // The activity receives the full list only when the reply has a "facelist" array;
                // otherwise setCollectFaces is not called.
                if (mContext != null
                        && mContext instanceof BatchPickFaceActivity) {
                    ((BatchPickFaceActivity) mContext)
                            .setCollectFaces(collectFaceList);
                }
            }
            // msg.what is 0 and msg.obj is the filtered list, while the Bundle carries the
            // server's hasmore value.
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = needFaceList;
                Bundle bundle = new Bundle();
                bundle.putBoolean("hasmore", hasMore);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        } else {
            // Replies that fail Helper.check become the base class's logic error message.
            if (mHandler != null)
                mHandler.sendMessage(createLogicErrorMsg(jo));
        }
    }
    /**
     * 构造一份数据
     */
    private ArrayList<CollectFace> buildCollectFaces() {
        ArrayList<CollectFace> list = new ArrayList<CollectFace>();
        ProjectFaces projectFace = new ProjectFaces();
        projectFace.projectname = "项目A";
        projectFace.projectid = "41E9E0F46FE3163A79CA16FB424B4247";
        CAMApp.getInstance().addProjectFace(projectFace);
        ProjectFaces projectFace2 = new ProjectFaces();
        projectFace2.projectname = "项目B";
        projectFace2.projectid = "41E9E0F46FE3163A79CA16FB424B4248";
        CAMApp.getInstance().addProjectFace(projectFace2);
        for (int i = 0; i < 20; i++) {
            CollectFace collectFace = new CollectFace();
            collectFace.setFaceId(projectFace.projectid);
            collectFace.setStaName("张三");
            collectFace.setDepName("研发中心");
            collectFace.setStaffid("47CC97F8A4BDFF4CF191B652A98F9C26");
            collectFace.setFileId("56A7711D80000941BC5385BDF8616E32");
            collectFace.setStatus(0);

            String wholeSpell = PinYin.transform("张三");
            collectFace.setWholeSpell(SearchUtil.getWholeSpell(wholeSpell));
            collectFace.setSimpleSpell(SearchUtil.getSimpleSpell(wholeSpell));

            list.add(collectFace);
        }
        if (mContext != null
                && mContext instanceof BatchPickFaceActivity) {
            ((BatchPickFaceActivity) mContext)
                   .setCollectFaces(list);
        }
        return list;
    }
}
