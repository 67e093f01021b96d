package com.cyvonia.cam.android.needdealt.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.bean.NeedDealtBean;
import com.cyvonia.cam.android.needdealt.utils.JSONUtils;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:任务列表异步请求
 */
public class GetNeedDealtListTask extends BaseAsyncTask {

    /**
     * Context, handler and the shared task map go straight to BaseAsyncTask; this class defines no
     * request method of its own and only handles the result.
     */
    public GetNeedDealtListTask(Context context, Handler handler,
                                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> curTasks) {
        super(context, handler, curTasks);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // The base class handling runs before the cancellation check, so it happens for cancelled
        // tasks too.
        super.onPostExecute(result);
        // A cancelled task still notifies the handler, with an empty what 4 and no data, and skips
        // all parsing.
        if (isCancelled()) {// 动作取消,如activity销毁，不再返回结果
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }

        if (Helper.check(result)) {
            List<NeedDealtBean> list = new ArrayList<NeedDealtBean>();
            JSONArray dataArr = result.optJSONArray("todos");
            if (dataArr != null) {
                JSONObject item = null;
                for (int i = 0; i < dataArr.length(); i++) {
                    NeedDealtBean needDealtBean = new NeedDealtBean();
                    try {
                        // If get throws JSONException, the catch below skips this entry before it
                        // is added, so the list can end up shorter than the array.
                        item = (JSONObject) dataArr.get(i);
                        // 9797 is only the fallback for an entry with no "function" key; such
                        // entries are routed to the same external parser as function 19.
                        int function = item.optInt("function", 9797);
                        String typeId = item.optString("typeid", "");
                        String typeName = item.optString("typename", "");
                        needDealtBean.setFunction(function);
                        needDealtBean.setTypeId(typeId);
                        needDealtBean.setTypename(typeName);
                        JSONArray contentArray = item.optJSONArray("contents");
                        // Without a non-empty "contents" array the bean is still added to the
                        // list, but setFunctionList is never called for it.
                        if (contentArray != null && contentArray.length() > 0) {
                            // Untyped list: its items come from whichever parser the function
                            // number selects, so code reading the bean needs that number to know
                            // what the items are.
                            ArrayList functionList = new ArrayList();
                            if (function == 9797) {
                                functionList.addAll(JSONUtils.getExternalDealtBeanList(contentArray,typeId,typeName));
                            } else {
                                switch (function) {
                                    // Leave is the one case where the parser receives the whole
                                    // item rather than contentArray.
                                    case 2:{
                                        //请假
                                        functionList.addAll(JSONUtils.getLeave(item));
                                    }
                                        break;
                                    case 1:
                                        functionList.addAll(JSONUtils.getCheckin(contentArray));
                                        ArrayList<Map<String, Object>> attTypes = JSONUtils.getAuditType(item);
                                        // Besides storing the audit types on the bean, function 1
                                        // also pushes them to the hosting activity when the
                                        // context is a NeedDealtActivity; any other context gets
                                        // them only through the bean.
                                        if(mContext != null && mContext instanceof NeedDealtActivity) {
                                            ((NeedDealtActivity)mContext).setAttTypeList(attTypes);
                                        }
                                        needDealtBean.setAuditTypeList(attTypes);
                                        break;
                                    case 3://加班
                                        functionList.addAll(JSONUtils.getOverTime(contentArray));
                                        break;
                                    case 7:{
                                        //费用申请
                                        functionList.addAll(JSONUtils.getApply(contentArray));
                                    }
                                        break;
                                    case 9: {
                                        //项目签到
                                        functionList.addAll(JSONUtils.getProject(contentArray));
                                    }
                                        break;
                                    case 6: {
                                        //现场签到
                                        functionList.addAll(JSONUtils.getFace(contentArray));
                                    }
                                        break;
                                    // Function numbers matched neither here nor above, for example
                                    // 11, leave functionList empty, yet it is still set on the
                                    // bean and the bean is still listed.
                                    default:
                                        //出差/埋点/员工签到/地点审核
                                        if (function == 4) {
                                            functionList.addAll(JSONUtils.getBusiness(contentArray));
                                        } else if (function == 5) {
                                            functionList.addAll(JSONUtils.getPatcheck(contentArray));
                                        } else if (function == 8) {
                                            functionList.addAll(JSONUtils.getPhoneAudit(contentArray));
                                        } else if (function == 10) {
                                            functionList.addAll(JSONUtils.getLocation(contentArray));
                                        } else if (function == 24) {//报销
                                            functionList.addAll(JSONUtils.getBaoXiaoList(contentArray));
                                        } else if (function == 25) {//轮换班
                                            functionList.addAll(JSONUtils.getRuleChangeList(contentArray));
                                        } else if (function == 26) {//nvwa待办
                                            functionList.addAll(JSONUtils.getNvwaTodoList(contentArray));
                                        } else if (function == 27) {//考勤问答
                                            functionList.addAll(JSONUtils.getAttChatList(contentArray));
                                        }
                                        //补提签到
                                        else if (function == 17) {
                                            functionList.addAll(JSONUtils.getPatchClock(contentArray));
                                        } else if (function == 14) {//WiFi审核
                                            functionList.addAll(JSONUtils.getWiFiPick(contentArray));
                                            //项目填报
                                        } else if (function == 15) {
                                            functionList.addAll(JSONUtils.getProjectFillCheck(contentArray));
                                        } else if (function == 16) {
                                            functionList.addAll(JSONUtils.getProjectCheck(contentArray));
                                            //换班
                                        } else if (function == 18) {
                                            functionList.addAll(JSONUtils.getChangeShift(contentArray));
                                            //物料审批
                                        } else if (function == 20) {
                                            functionList.addAll(JSONUtils.getMRAudit(contentArray));
                                            //加班再确认
                                        } else if (function == 21) {
                                            functionList.addAll(JSONUtils.getOvertimCheck(contentArray));
                                        } else if (function == 22) {
                                            functionList.addAll(JSONUtils.getCustomerAudit(contentArray));
                                            //外部人员待办
                                        } else if (function == 19) {
                                            functionList.addAll(JSONUtils.getExternalDealtBeanList(contentArray,typeId,typeName));
                                        }

                                        break;
                                }
                            }
                            needDealtBean.setFunctionList(functionList);
                        }
                        // Reached for every entry whose parsing did not throw, including entries
                        // with no contents or an unmatched function.
                        list.add(needDealtBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // what 0 carries the parsed list in obj; if the handler is null, nothing is sent at
            // all.
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                // The content of the error message comes entirely from createLogicErrorMsg in the
                // base class.
                mHandler.sendMessage(createLogicErrorMsg(result));
            }
        }
    }

}
