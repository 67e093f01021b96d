/*
 * Shows one category of external to-do items, chosen by the "typeid" argument, as a paged list,
 * and lets the user act on the items one at a time or in batches. requestData posts the type id,
 * mHandler receives the page, and updataView installs it in ExternalTodoListAdapter. The adapter's
 * selection callback toggles items and rebuilds the host NeedDealtActivity's bottom button bar
 * from the actions that the selected items offer. A bar button's ExternalBatchListener collects
 * the selected items that offer its action and sends them to a direct submit task, a staff picker,
 * an input screen or a form-audit screen, depending on CAMApp.isNewEip, the action code and the
 * response length. Results come back through onActivityResult and several Handlers. Batch
 * submissions keep their pending ids in the shared CAMApp.batExternalDealtBeanMap and report when
 * it empties, while baffleHandler shows and hides a blocking overlay around requests.
 */
package com.cyvonia.cam.android.needdealt.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customform.activity.CustomFormAuditActivity;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.customform.task.DealWithFormTask;
import com.cyvonia.cam.android.needdealt.activity.AddSignActivity;
import com.cyvonia.cam.android.needdealt.activity.HandlerByCSActivity;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.activity.ResponseActivity;
import com.cyvonia.cam.android.needdealt.adapter.ExternalTodoListAdapter;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.task.AddSignTask;
import com.cyvonia.cam.android.needdealt.task.GetExternalTodoListTask;
import com.cyvonia.cam.android.needdealt.task.GetTodoStaffTask;
import com.cyvonia.cam.android.needdealt.task.HandleExternalTodoTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExternalTodoListFragment extends BasePageListFragment<ExternalDealtBean>
{
    /**
     * Created lazily in updataView on the first page that arrives while attached, then reused.
     * Many later paths dereference it, so they assume at least one page has loaded.
     */
    private ExternalTodoListAdapter externalTodoListAdapter;
    /**
     * Set once a view exists; refreshList will not request data before that, because updataView
     * needs the inherited list view.
     */
    private boolean       isPrepared;
    private String        typeid;
    private View          mView;
    private NeedDealtActivity needDealtActivity;
    private BlueDialog  formDialog;
    private CustAction    ccAction;
    /**
     * The single-item action context: the chosen bean, its numeric action code and its
     * require-response flag. These are filled by the default branch of ExternalBatchListener, then
     * read later by handler(), postHandler and onActivityResult, which run after a staff or input
     * screen returns.
     */
    private ExternalDealtBean    addSignBean;                     // 当前选中的
    /**
     * The batch list stashed by batSubmit before it opens a staff picker; onActivityResult reads
     * it back under the *_LLIST and CC_FRAGMENT_LIST request codes.
     */
    private ArrayList<ExternalDealtBean> addSignBeanList;
    private int           addSignAction;
    private boolean       addSignrequireResponse;
    /**
     * Selected beans that offer the last clicked action. It is rebuilt on every action click, and
     * removeById("") reads it to drop the processed items after a form-audit success.
     */
    private ArrayList<ExternalDealtBean> submitList;
    /**
     * Request codes that tell onActivityResult which flow a picker or input screen belongs to. The
     * *_ADAPTER codes hand staff codes to the adapter; the FRAGMENT codes act on addSignBean or on
     * addSignBeanList.
     */
    public static final int FORRESULT_ADDSIGN_ADAPTER = 1001;
    public static final int FORRESULT_ADDSIGN_FRAGMENT = 1002;
    public static final int FORRESULT_ADDSIGN_FRAGMENT_LLIST = 1003;
    public static final int FORRESULT_CC_FRAGMENT_LIST = 1005;
    public static final int FORRESULT_CC_FRAGMENT = 1004;
    public static final int FORRESULT_CC_ADAPTER = 1006;
    /**
     * Number of selected beans. setSelectExternal keeps it in step one toggle at a time, the
     * select-all button sets it to mList.size(), and cancel and clearSelect set it to 0. At 0 or
     * below, the batch bar is hidden.
     */
    private int selectCount;
    /**
     * Copied from the last matching action and forwarded to ResponseActivity or AddSignActivity as
     * "opinioncount" and "ableaduitopinion".
     */
    private int opinionCount;
    private boolean ableAduitopinion;
    /**
     * Public switch that makes refreshList reload even after the first load. Both onCreate and
     * every successful load reset it to false.
     */
    public boolean isNeedRefreshList = false;
    /**
     * Per-batch tallies for the summary toast. They are cleared at the start of each batch and
     * filled by submitHandler.
     */
    private ArrayList<String> succesIds = new ArrayList<String>();
    private ArrayList<String> failIds = new ArrayList<String>();
    /**
     * Action name of the running batch. It is used to find each bean's action again after a staff
     * picker returns, and as the prefix of the summary toast.
     */
    private String batActionStr;
    /**
     * -1 means no limit is known yet. The default branch of ExternalBatchListener leaves it at the
     * smallest positive response length among the matched actions, or at a non-positive value if
     * none is positive. A positive value sends the flow to an input screen.
     */
    private int responseLength = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A fresh instance starts without a forced reload; only a later explicit set makes
        // refreshList bypass its once-only guard.
        isNeedRefreshList = false;
    	// needDealtActivity stays null under any other host. The batch bar code dereferences it
    	// without checks, so this fragment expects NeedDealtActivity as its host.
    	if (getActivity() instanceof NeedDealtActivity)
        {
            needDealtActivity = (NeedDealtActivity) getActivity();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // getArguments() must be non-null and carry "typeid"; it is reread on every view creation,
        // so the type id follows the current arguments.
        typeid = getArguments().getString("typeid");
        // The view tree is kept across view re-creation, so the list and adapter state survive. A
        // kept view must be detached from its old parent first, because Android throws if a view
        // that already has a parent is added again.
        if (mView == null)
        {
            mView = initUI(inflater, container);
        }
        else 
        {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null)
            {
                parent.removeView(mView);
            }
        }
        // Marks the fragment ready for refreshList's lazy-load condition.
        isPrepared = true;
        return mView;
    }

    protected void requestData()
    {
    	// Inherited flag that blocks a second lazy load while this one is in flight; mHandler
    	// clears it on whatever result message arrives.
    	runRequest = true;
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.Todo));
        // The request body is a JSON object holding only the type id, sent as UTF-8 text in the
        // POST entity.
        JSONObject paramObj = new JSONObject();
        try
        {
            paramObj.put("typeid", typeid);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try
        {
            entity = new StringEntity(paramObj.toString(), "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        request.setEntity(entity);
        // A detached fragment sends nothing. Otherwise the task runs on the shared unlimited pool
        // and answers on mHandler, which runs on the main thread because it was created there.
        if (getActivity() != null)
        {
        	// 外部待办列表请求
            new GetExternalTodoListTask(getActivity(), mHandler, null, typeid)
                    .executeOnExecutor(
                            ThreadUtilUnlimited.getThreadPoolExecutor(),
                            new HttpJson(request));
        }
    }

    /**
     * Receives GetExternalTodoListTask results: what 0 carries the page list in obj and a
     * "hasmore" flag in the data bundle, 2 is an error with an optional String message, and 4 is a
     * failure with no message.
     */
    private Handler mHandler = new Handler(new Handler.Callback()
    {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg)
        {
        	// Any reply ends the in-flight request, so the next refreshList is allowed to issue
        	// one.
        	runRequest = false;
            switch (msg.what)
            {
                case 0:
                    hasLoadOnce = true;
                    isNeedRefreshList = false;
                    Bundle data = msg.getData();
                    ArrayList<ExternalDealtBean> mList = (ArrayList<ExternalDealtBean>) msg.obj;
                    // A missing flag counts as no more pages, which turns off pull-to-load.
                    boolean hasmore = data.getBoolean("hasmore", false);
                    updataView(mList, hasmore);
                    
                    // The host activity gets the same list object that updataView stores, so both
                    // see the same beans and selection flags.
                    if (getActivity() != null && getActivity() instanceof NeedDealtActivity) {
                    	((NeedDealtActivity)getActivity()).setFunctionList(typeid, mList);
                    }
                    break;
                // The page is replaced by the error view and the toast shows the server text only
                // when obj is a String and the fragment is still attached.
                case 2:
                	showErrorPage();
                    onFinishLoad();
                    String error = "";
					if (getActivity() != null && msg.obj != null && msg.obj instanceof String)
					{
						error = (String)msg.obj;
						com.cyvonia.cam.android.phone.util.T.showShort(getActivity(), error);
					}
                    break;
                case 4:
                    showErrorPage();
                    onFinishLoad();
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    

    /**
     * Entry point for loading the first page, guarded so a visible, prepared fragment loads only
     * once unless isNeedRefreshList forces a reload.
     */
    protected void refreshList(boolean isShowRefreshView)
    {   
    	// Example: on first display isPrepared and isVisible are true and runRequest and
    	// hasLoadOnce are false, so it loads; after mHandler sets hasLoadOnce it skips, unless
    	// isNeedRefreshList was set to true.
    	if((isPrepared && isVisible && !runRequest && !hasLoadOnce) || isNeedRefreshList == true)
    	{
	    	// Resetting the start index makes updataView replace the list instead of appending to
	    	// it.
	    	startIndex = 0;
	        if(isShowRefreshView)
	            showRefreshView();
	        
	        // Hides the host's bottom bars while reloading, because the selections behind them
	        // belong to the list being replaced.
	        if (needDealtActivity != null)
	        {
	        	needDealtActivity.bottomLay.setVisibility(View.GONE);
		   		needDealtActivity.setEBLayoutVisibility(View.GONE);
	        }
	        requestData();
	        
    	}
    }

    private void updataView(ArrayList<ExternalDealtBean> mList, boolean hasmore)
    {
        // The server's "hasmore" flag decides whether the list view offers loading the next page.
        mListView.setPullLoadEnable(hasmore);
        // Page 0 replaces the backing list. The adapter is built on first use, or else given the
        // new list, and is reattached to the list view.
        if (startIndex == 0)
        {
            this.mList = mList;
            if (externalTodoListAdapter == null)
            {
                // When detached, the method returns here, before the select callback is set and
                // the loading state is finished.
                if (getActivity() == null)
                {
                    return;
                }
                externalTodoListAdapter = new ExternalTodoListAdapter(getActivity(),
                        this.mList, mListView, new OnEmptyListListener(),
                        baffleHandler);
                // Gives the adapter a back-reference to this fragment.
                externalTodoListAdapter.eFragment = this;
                
            }
            else
            {
            	externalTodoListAdapter.setList(this.mList);
            }
            mListView.setAdapter(externalTodoListAdapter);
        }
        else
        {
            // Later pages append to the existing backing list, which the adapter already holds, so
            // a change notification is enough.
            this.mList.addAll(mList);
            if (externalTodoListAdapter == null)
            {
                if (getActivity() == null)
                {
                    return;
                }
                externalTodoListAdapter = new ExternalTodoListAdapter(getActivity(),
                        this.mList, mListView, new OnEmptyListListener(),
                        baffleHandler);
                externalTodoListAdapter.eFragment = this;
                mListView.setAdapter(externalTodoListAdapter);
            }
            else
            {
                externalTodoListAdapter.notifyDataSetChanged();
            }
        }
        // Re-registered on every page load. The adapter calls it with the id of the item the user
        // toggled; the callback flips that item's selection and rebuilds the host's button bar
        // from the selected items' actions.
        externalTodoListAdapter.setSelectCallBack(new ExternalTodoListAdapter.SelectCallBack()
        {
        	
        	@Override
            public void onListenSeleFiles(String id)
            {
                if(getActivity() instanceof NeedDealtActivity)
                {
                    setSelectExternal(id);
                    // With at least one item selected, the bar shows select-all (全选) and cancel
                    // (取消) plus the selected items' actions. With none selected, it is hidden.
                    if (selectCount > 0)
                    {
                    	needDealtActivity.setEBLayoutVisibility(View.VISIBLE);
                    	ArrayList<String> list = getSelectExternalActions();
                    	ArrayList<CustAction> newlists = getNewSelectExternalActions();
                    	list.add(0, "全选");
						list.add(0, "取消");
                        needDealtActivity.buttonsLayout.removeAllViews();
                        int w = 0;
                        // New-EIP mode builds buttons from the CustAction objects, deduplicated by
                        // id, so each button carries its action. The older mode builds them from
                        // names only and matches items by name later. The two labels added to list
                        // above are used only in the older mode.
                        if(CAMApp.isNewEip)
                    	{
                        	// Buttons share the bar width. With 1 action there are 3 buttons, so
                        	// each gets layoutW/3 (1080 → 360). With 0 actions, or 2 or more, each
                        	// gets layoutW/4 and the bar may need more than its width.
                        	if(newlists.size() + 2 < 4 && newlists.size() > 0)
                            {
                            	w = needDealtActivity.lp.layoutW / (newlists.size() + 2);
                            }
                            else
                            {
                            	w = (int) (needDealtActivity.lp.layoutW / 4);
                            }

                            // The two fixed buttons come first; their listeners carry a label and
                            // no action, which sends them to the select-all and cancel cases.
                            for (int i = 0; i < 2; i++)
                            {
                                String name = "";
                                if (i == 0)
                                {
                                    name = "全选";
                                }
                                else
                                {
                                    name = "取消";
                                }
                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.external_bottombtns_item, null);
                                TextView tv = (TextView) view.findViewById(R.id.tv);
                                tv.setText(name);
                                ViewGroup.LayoutParams params = tv.getLayoutParams();
                                params.width = w;
                                tv.setOnClickListener(new ExternalBatchListener(name, null));
                                needDealtActivity.buttonsLayout.addView(view);
                            }
                            // Action buttons pass an empty label plus the CustAction, so the
                            // default case matches selected items by action id.
                            for (int i = 0; i < newlists.size(); i++)
                            {
                            	CustAction action = newlists.get(i);
                            	View view = LayoutInflater.from(getActivity()).inflate(R.layout.external_bottombtns_item, null);
                                TextView tv = (TextView) view.findViewById(R.id.tv);
                                tv.setText(action.name);
                                ViewGroup.LayoutParams params = tv.getLayoutParams();
                                params.width = w;
                                tv.setOnClickListener(new ExternalBatchListener("", action));
                                needDealtActivity.buttonsLayout.addView(view);
                            }
                    	}
                    	else
                    	{
                    		// Here list already starts with the two fixed labels, so its size is
                    		// at least 2. With one action the size is 3 and each button is
                    		// layoutW/3; with 2 or more actions each button is layoutW/4.
                    		if(list.size() < 4 && list.size() > 0)
                            {
                            	w = needDealtActivity.lp.layoutW / list.size();
                            }
                            else
                            {
                            	w = (int) (needDealtActivity.lp.layoutW / 4);
                            }
                    		for (int i = 0; i < list.size(); i++)
                            {
                            	String str = list.get(i);
                            	// Empty action names get no button.
                            	if(!TextUtils.isEmpty(str))
                            	{
	                            	View view = LayoutInflater.from(getActivity()).inflate(R.layout.external_bottombtns_item, null);
	                                TextView tv = (TextView) view.findViewById(R.id.tv);
	                                tv.setText(str);
	                                ViewGroup.LayoutParams params = tv.getLayoutParams();
	                                params.width = w;
	                                tv.setOnClickListener(new ExternalBatchListener(str, null));
	                                needDealtActivity.buttonsLayout.addView(view);
                            	}
                            }
                    	}
                    }
                    else
                    {
                    	
                    	// Deselecting the last item hides the bar; setSelectExternal has already
                    	// switched the adapter out of batch mode.
                    	needDealtActivity.setEBLayoutVisibility(View.GONE);
                    }
                }
            }
        });

        // An empty result shows the error page, which also serves as the empty view.
        if (this.mList.size() == 0)
        {
            showErrorPage();
        }
        else
        {
            showListView();
        }
        onFinishLoad();
    }
    
    
    /**
     * Distinct action names across the selected items, in order of first appearance. Duplicates
     * are found by exact name match against the names already collected.
     */
    public ArrayList<String> getSelectExternalActions()
    {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < mList.size(); i++)
        {
            ExternalDealtBean bean = mList.get(i);
            if (bean.isSelect)
            {
                if (bean.actionList != null && bean.actionList.size() > 0)
                {
                    for (int j = 0; j < bean.actionList.size(); j++)
                    {
                        CustAction action = bean.actionList.get(j);
                        if (!list.contains(action.name))
                        {
                            list.add(action.name);
                        }
                    }
                }
            }
        }
        return list;
    }
    
    /**
     * Same as getSelectExternalActions, but it dedupes CustAction objects by id, matching whole
     * entries of the comma-joined id string.
     */
    public ArrayList<CustAction> getNewSelectExternalActions()
    {
        ArrayList<CustAction> list = new ArrayList<CustAction>();
        String actions = "";
        for (int i = 0; i < mList.size(); i++)
        {
            ExternalDealtBean bean = mList.get(i);
            if (bean.isSelect)
            {
                if (bean.actionList != null && bean.actionList.size() > 0)
                {
                    for (int j = 0; j < bean.actionList.size(); j++)
                    {
                        CustAction action = bean.actionList.get(j);
                        // Both sides are wrapped in commas, so a whole id is matched. With actions
                        // "12,3,", id 3 is found in ",12,3,", but id 2 is not, even though the
                        // digit 2 appears.
                        if (!("," + actions).contains("," + action.id + ","))
                        {
                            list.add(action);
                            actions += action.id + ",";
                        }
                    }
                }
            }
        }
        return list;
    }
    

    /**
     * Toggles only the first bean whose id equals the given one and updates selectCount and the
     * adapter's batch mode. id must be non-null because equals is called on it. An id that matches
     * no bean changes nothing.
     */
    public void setSelectExternal(String id)
    {
    	for (int i = 0; i < mList.size(); i++)
        {
            ExternalDealtBean bean = mList.get(i);
            if (id.equals(bean.id))
            {
            	if(bean.isSelect)
                {
            		bean.isSelect = false;
            		selectCount--;
                }
                else
                {
                	bean.isSelect = true;
                	selectCount++;
                }
            	// The count is checked after each toggle; reaching 0 hides the host's bar and
            	// leaves batch mode.
            	if(selectCount <= 0)
            	{
            		needDealtActivity.setEBLayoutVisibility(View.GONE);
            		externalTodoListAdapter.setBatch(false);
            	}
            	else
            	{
            		externalTodoListAdapter.setBatch(true);
            	}
            	externalTodoListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    
    /**
     * Click handler for one bottom-bar button. actionStr is 全选 (select all) or 取消 (cancel) for the
     * fixed buttons, an action name in the older mode, or "" with a CustAction in new-EIP mode.
     * The switch relies on actionStr being non-null, which every construction here gives.
     */
    private class ExternalBatchListener implements View.OnClickListener
    {
        private String actionStr;
        private CustAction action;

        public ExternalBatchListener(String actionStr, CustAction action)
        {
            this.actionStr = actionStr;
            this.action = action;
        }

        @Override
        public void onClick(View v)
        {
            switch (actionStr)
            {
                case "取消":
                    // Cancel clears every selection flag and the count and leaves batch mode.
                    selectCount = 0;
                    needDealtActivity.setEBLayoutVisibility(View.GONE);
                    externalTodoListAdapter.setBatch(false);
                    for (int i = 0; i < mList.size(); i++)
                    {
                        ExternalDealtBean bean = mList.get(i);
                        bean.isSelect = false;
                    }
                    externalTodoListAdapter.notifyDataSetChanged();
                    break;
                case "全选":
                    // Select-all marks every loaded bean selected, rebuilds the bar from the union
                    // of their actions, and then sets selectCount to the full list size.
                    for (int i = 0; i < mList.size(); i++)
                    {
                        ExternalDealtBean bean = mList.get(i);
                        bean.isSelect = true;
                    }
                    needDealtActivity.setEBLayoutVisibility(View.VISIBLE);
                    
                    ArrayList<String> list = getSelectExternalActions();
                    ArrayList<CustAction> newlists = getNewSelectExternalActions();
                    needDealtActivity.buttonsLayout.removeAllViews();
                    int w = 0;
                    if(CAMApp.isNewEip)
                	{
                    	// The same width rule as in the selection callback, except that the second
                    	// test here checks the name list rather than the action list.
                    	if(newlists.size() + 2 < 4 && list.size() > 0)
                        {
                        	w = needDealtActivity.lp.layoutW / (newlists.size() + 2);
                        }
                        else
                        {
                        	w = (int) (needDealtActivity.lp.layoutW / 4);
                        }

                        for (int i = 0; i < 2; i++)
                        {
                            String name = "";
                            if (i == 0)
                            {
                                name = "全选";
                            }
                            else
                            {
                                name = "取消";
                            }
                            View view = LayoutInflater.from(getActivity()).inflate(R.layout.external_bottombtns_item, null);
                            TextView tv = (TextView) view.findViewById(R.id.tv);
                            tv.setText(name);
                            ViewGroup.LayoutParams params = tv.getLayoutParams();
                            params.width = w;
                            tv.setOnClickListener(new ExternalBatchListener(name, null));
                            needDealtActivity.buttonsLayout.addView(view);
                        }
                        for (int i = 0; i < newlists.size(); i++)
                        {
                        	CustAction action = newlists.get(i);
                        	View view = LayoutInflater.from(getActivity()).inflate(R.layout.external_bottombtns_item, null);
                            TextView tv = (TextView) view.findViewById(R.id.tv);
                            tv.setText(action.name);
                            ViewGroup.LayoutParams params = tv.getLayoutParams();
                            params.width = w;
                            tv.setOnClickListener(new ExternalBatchListener("", action));
                            needDealtActivity.buttonsLayout.addView(view);
                        }
                	}
                	else
                	{
                		//分配好默认可以显示的操作列表
                		list.add(0, "全选");
						list.add(0, "取消");
                		// After the two labels are prepended, 1 action gives 3 buttons of
                		// layoutW/3 and 2 or more actions give layoutW/4 each.
                		if(list.size() < 4 && list.size() > 0)
                        {
                        	w = needDealtActivity.lp.layoutW / list.size();
                        }
                        else
                        {
                        	w = (int) (needDealtActivity.lp.layoutW / 4);
                        }
                		for (int i = 0; i < list.size(); i++)
                        {
                        	String str = list.get(i);
                        	if(!TextUtils.isEmpty(str))
                        	{
                            	View view = LayoutInflater.from(getActivity()).inflate(R.layout.external_bottombtns_item, null);
                                TextView tv = (TextView) view.findViewById(R.id.tv);
                                tv.setText(str);
                                ViewGroup.LayoutParams params = tv.getLayoutParams();
                                params.width = w;
                                tv.setOnClickListener(new ExternalBatchListener(str, action));
                                needDealtActivity.buttonsLayout.addView(view);
                        	}
                        }
                	}
                    
                    // Keeps the count consistent with the flags, so deselecting one item
                    // afterwards leaves size − 1.
                    selectCount = mList.size();
                    externalTodoListAdapter.setBatch(true);
                    externalTodoListAdapter.notifyDataSetChanged();
                    break;
                default:
                	// Any other button is an action. The selected beans offering it become a fresh
                	// submitList, and the response limit is recomputed from -1 for this click.
                	submitList = new ArrayList<ExternalDealtBean>();
                	responseLength = -1;
                	//找到所有选中的数据
                    for (int i = 0; i < mList.size(); i++)
                    {
                        ExternalDealtBean bean = mList.get(i);
                        if (bean.isSelect && bean.actionList != null && bean.actionList.size() > 0)
                        {
                            for (int j = 0; j < bean.actionList.size(); j++)
                            {
                            	
                            	// New-EIP matches by action id; the older mode matches by name and
                            	// also gathers the limits needed for the input screens.
                            	if(CAMApp.isNewEip)
                            	{
                            		if(action.id.equals(bean.actionList.get(j).id))
                            		{
                            			submitList.add(bean);
                            			break;
                            		}
                            	}
                            	else
                            	{
                            		if (actionStr.equals(bean.actionList.get(j).name))
                                    {
                                        submitList.add(bean);
                                        // Keeps the smallest positive limit. Example: limits 200,
                                        // 0, 100 → 200 is taken first, 0 is ignored because it is
                                        // not positive, and 100 replaces 200. If the first limit
                                        // is 0, the next positive one replaces it.
                                        if(responseLength <= 0 || (bean.actionList.get(j).responselength > 0 && responseLength > bean.actionList.get(j).responselength))
											responseLength = bean.actionList.get(j).responselength;
                                        // Each match overwrites these, so the last selected bean's
                                        // action sets the opinion values for the whole batch.
                                        opinionCount = bean.actionList.get(j).opinionCount;
                                        ableAduitopinion = bean.actionList.get(j).ableAduitOpinion;
                                        break;
                                    }
                            	}
                                
                            }
                        }
                    }
                    // If no selected bean offers the action, nothing happens.
                    if (submitList.size() > 0)
                    {
                    	if(CAMApp.isNewEip)
                    	{
                    	    newHandler(submitList, action);
                    	}
                    	else
                    	{
                    		// Several items go through batch handling; a single item goes through
                    		// the one-item flow below, which can ask for staff.
                    		if (submitList.size() > 1)
                            {
                                // Items whose matching action needs staff chosen per item cannot
                                // be batched. If all of them need it, the user is told the batch
                                // is not possible; if only some do, the user is asked whether to
                                // go on without them.
                                ArrayList<ExternalDealtBean> beans = hasCS(submitList, actionStr);
                                if (beans.size() > 0)
                                {
                                    if (beans.size() == submitList.size())
                                    {
                                        // 所选单据都需要选人，无法批量处理
                                        final CustomDialog mDialog = new CustomDialog(getActivity());
                                        mDialog.setTitle("提示");
                                        mDialog.setCancelable(true);
                                        mDialog.setMessage("所选的单据都不支持批量操作");
                                        mDialog.setPositiveButton("确定", new View.OnClickListener()
                                        {

                                            @Override
                                            public void onClick(View v)
                                            {
                                                mDialog.dismiss();
                                            }
                                        });
                                        mDialog.showDialog();

                                    }
                                    else
                                    {
                                        // 有些需要抄送,询问是否继续
                                        final CustomDialog mDialog = new CustomDialog(getActivity());
                                        mDialog.setTitle("提示");
                                        mDialog.setCancelable(true);
                                        mDialog.setMessage("所选单据中有不支持批量操作的单据，继续操作将会过滤掉");
                                        mDialog.setNegativeButton("取消", new View.OnClickListener()
                                        {

                                            @Override
                                            public void onClick(View v)
                                            {
                                                mDialog.dismiss();
                                            }

                                        });
                                        mDialog.setPositiveButton("继续", new View.OnClickListener()
                                        {

                                            @Override
                                            public void onClick(View v)
                                            {
                                                // On continue, batSubmit skips the beans whose
                                                // action needs staff only on its direct no-input
                                                // path; its staff-picker and input-screen paths
                                                // receive the whole list.
                                                batSubmit(actionStr, submitList, responseLength);
                                                mDialog.dismiss();
                                            }

                                        });
                                        mDialog.showDialog();
                                    }
                                }
                                else
                                {
                                    batSubmit(actionStr, submitList, responseLength);
                                }
                            }
                            else
                            {
                                // Single item: its action's code, flags and opinion settings are
                                // read by name. The defaults (code 0, response required, no staff
                                // request) apply only if no name matches.
                                ExternalDealtBean bean = submitList.get(0);
                                int action = 0;
                                boolean requireResponse = true;
                                boolean isrequeststaff = false;
                                for (int i = 0; i < bean.actionList.size(); i++)
                                {
                                    if (actionStr.equals(bean.actionList.get(i).name))
                                    {
                                        action = bean.actionList.get(i).action;
                                        requireResponse = bean.actionList.get(i).requireresponse;
                                        isrequeststaff = bean.actionList.get(i).isrequeststaff;
                                        opinionCount = bean.actionList.get(i).opinionCount;
                                        ableAduitopinion = bean.actionList.get(i).ableAduitOpinion;
                                        break;
                                    }
                                }
                                
                                // Stored in fields, because the next step may open another screen
                                // and return later through postHandler or onActivityResult.
                                addSignBean = bean;
                                addSignAction = action;
                                addSignrequireResponse = requireResponse;
                                
                                // When the action needs staff, the overlay is shown and the
                                // server's staff list is fetched; postHandler decides what comes
                                // next. Otherwise handler() dispatches on the action at once.
                                if (isrequeststaff)
                                {// 请求抄送人
                                    baffleHandler.sendEmptyMessage(0);
                                    new GetTodoStaffTask(getActivity(), postHandler, null).exe(bean.id);
                                }
                                else
                                {
                                    handler();
                                }
                            }
                    	}
                    }
                    break;
            }
        }
    }
    
    
    /**
     * New-EIP dispatch for the selected beans. The first bean supplies typeid (and formid when
     * there are several types), so mlist must not be empty. With exactly one type, that type's
     * number chooses the flow; with more than one, the form-audit screen always opens; with none,
     * nothing happens.
     */
    private void newHandler(ArrayList<ExternalDealtBean> mlist, CustAction action)
    {
    	ExternalDealtBean bean = mlist.get(0);
    	// action.types must be non-null here, since size() is called on it.
    	if(action.types.size() == 1)
		{
    		switch (action.types.get(0).type)
			{
				// Type 0 submits with no prompt: ids are grouped by typeid, and one
				// DealWithFormTask per group reports to eipAuditHandler, which also hides the
				// overlay shown here.
				case 0:
			    	baffleHandler.sendEmptyMessage(0);
					HashMap<String, JSONArray> webIdMap = getIdMap(mlist);
		            Iterator<String> iter = webIdMap.keySet().iterator();
		            while (iter.hasNext())
		            {
		                String key = iter.next();
		                JSONArray ids = webIdMap.get(key);
		                if (ids != null)
		                {
		                    new DealWithFormTask(getActivity(), eipAuditHandler, null)
		                            .query(ids, key, action.id, null, null);
		                }
		            }
					break;
				// Type 1 asks for confirmation first; showFormDialog then submits in the same way
				// as type 0.
				case 1:
					showFormDialog(mlist, action);
					break;
				// Types 2, 3 and 4 hand the action and the list to CustomFormAuditActivity. It is
				// started from the activity with request code 201, so its result goes to the
				// activity and not to this fragment's onActivityResult.
				case 2:
					Intent dialogIntent = new Intent();
					dialogIntent.putExtra("from", 3);
					dialogIntent.putExtra("function", 9797);
					dialogIntent.putExtra("typeid", bean.typeid);
					dialogIntent.putExtra("action", action);
					dialogIntent.putExtra("list", mlist);
					dialogIntent.setClass(getActivity(), CustomFormAuditActivity.class);
					getActivity().startActivityForResult(dialogIntent, 201);
					break;
				case 3:
					Intent dialogIntent1 = new Intent();
					dialogIntent1.putExtra("from", 3);
					dialogIntent1.putExtra("function", 9797);
					dialogIntent1.putExtra("typeid", bean.typeid);
					dialogIntent1.putExtra("list", mlist);
					dialogIntent1.putExtra("action", action);
					dialogIntent1.setClass(getActivity(), CustomFormAuditActivity.class);
					getActivity().startActivityForResult(dialogIntent1, 201);
					break;
				case 4:
					Intent dialogIntent2 = new Intent();
					dialogIntent2.putExtra("from", 3);
					dialogIntent2.putExtra("function", 9797);
					dialogIntent2.putExtra("typeid", bean.typeid);
					dialogIntent2.putExtra("list", mlist);
					dialogIntent2.putExtra("action", action);
					dialogIntent2.setClass(getActivity(), CustomFormAuditActivity.class);
					getActivity().startActivityForResult(dialogIntent2, 201);
					break;
				default:
					break;
			}
		}
		else if (action.types.size() > 1)
		{
			// Several types: the form-audit screen opens with the first bean's id added as
			// "formid".
			Intent dialogIntent1 = new Intent();
			dialogIntent1.putExtra("from", 3);
			dialogIntent1.putExtra("function", 9797);
			dialogIntent1.putExtra("formid", bean.id);
			dialogIntent1.putExtra("typeid", bean.typeid);
			dialogIntent1.putExtra("action", action);
			dialogIntent1.putExtra("list", mlist);
			dialogIntent1.setClass(getActivity(), CustomFormAuditActivity.class);
			getActivity().startActivityForResult(dialogIntent1, 201);
		}
    }
    

    /**
     * Groups bean ids by their typeid. Example: (A,t1), (B,t2), (C,t1) → {t1:[A,C], t2:[B]}. The
     * callers iterate a HashMap, so the order of requests across types is not fixed.
     */
    private HashMap<String, JSONArray> getIdMap(ArrayList<ExternalDealtBean> mList)
    {
        HashMap<String, JSONArray> webIdMap = new HashMap<String, JSONArray>();
        for (int i = 0; i < mList.size(); i++)
        {
            ExternalDealtBean bean = mList.get(i);
            String token = bean.typeid;
            JSONArray ids = webIdMap.get(token);
            if (ids == null)
            {
                ids = new JSONArray();
                ids.put(bean.id);
                webIdMap.put(token, ids);
            }
            else
            {
                ids.put(bean.id);
            }
        }
        return webIdMap;
    }

    /**
     * Confirmation dialog for type-1 actions. It can be dismissed by touching outside, but not
     * with the back key, and its message is the first type's message, or empty when there are no
     * types.
     */
    public void showFormDialog(final ArrayList<ExternalDealtBean> mlist, final CustAction action)
    {
    	formDialog = new BlueDialog(getActivity());
    	formDialog.setCanceledOnTouchOutside(true);
    	formDialog.setTitle("提示");
    	formDialog.setCancelable(false);
    	String msg ="";
    	// Without types the message stays empty.
    	if(action.types != null && action.types.size() > 0)
    		msg = action.types.get(0).message;
    	formDialog.setMessage(msg);
        // Labels are swapped against their slots: the positive slot shows dialog_negative and only
        // closes the dialog, while the negative slot shows dialog_positive and performs the
        // submit.
        formDialog.setPositiveButton(R.string.dialog_negative, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                formDialog.dismiss();
            }
        });
        // The confirming button shows the overlay and submits each typeid group, as type 0 does;
        // eipAuditHandler hides the overlay.
        formDialog.setNegativeButton(R.string.dialog_positive, new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
            	baffleHandler.sendEmptyMessage(0);
                HashMap<String, JSONArray> webIdMap = getIdMap(mlist);
                Iterator<String> iter = webIdMap.keySet().iterator();
                while (iter.hasNext())
                {
                    String key = iter.next();
                    JSONArray ids = webIdMap.get(key);
                    if (ids != null)
                    {
                        new DealWithFormTask(getActivity(), eipAuditHandler, null)
                                .query(ids, key, action.id, null, null);
                    }
                }
                formDialog.dismiss();
            }
        });
        formDialog.showDialog();
    }
    

    /**
     * Called by the adapter when its list becomes empty; it shows the same error or empty page as
     * an empty load.
     */
    private class OnEmptyListListener implements OnEmptyList
    {
        @Override
        public void onEmptyList()
        {
        	showErrorPage();
        }
    }


    /**
     * Handles GetTodoStaffTask's reply in the single-item flow. It first hides the overlay that
     * the listener showed before the request.
     */
    private Handler postHandler = new Handler(new Handler.Callback()
    {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg)
        {
            baffleHandler.sendEmptyMessage(1);
            switch (msg.what)
            {
                case 0:
                    ArrayList<Staff> list = (ArrayList<Staff>) msg.obj;
                    // A non-empty staff list opens HandlerByCSActivity with the stored single-item
                    // context and the staff. The result goes to the activity under
                    // FORRESULT_ADDSIGN_ADAPTER.
                    if (list != null && list.size() > 0)
                    {
                        Intent intent = new Intent(getActivity(), HandlerByCSActivity.class);
                        intent.putExtra("extra_max_content_num", responseLength);
                        intent.putExtra("typeid", addSignBean.typeid);
                        intent.putExtra("id", addSignBean.id);
                        intent.putExtra("title", addSignBean.title);
                        intent.putExtra("action", addSignAction);
                        intent.putExtra("requireresponse", addSignrequireResponse);
                        intent.putExtra("datas", list);
                        getActivity().startActivityForResult(intent, FORRESULT_ADDSIGN_ADAPTER);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                    else
                    {
						// No staff offered: the action continues as if none were required.
						handler();
                    }
                    break;
                // Any other what is an error; obj is cast to String and shown.
                default:
                    String error = (String) msg.obj;
                    com.cyvonia.cam.android.phone.util.T.showShort(getActivity(), error);
                    break;
            }
            return true;
        }
    });
    
    /**
     * Result of DealWithFormTask submissions in new-EIP mode. What 0 carries an Integer in obj,
     * and 101 carries a message String. The overlay is hidden after every message.
     */
    Handler eipAuditHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    // obj must be an Integer on what 0; acId 1 removes the submitted items
                    // locally, and any other value reloads the whole list from page 0.
                    int acId = (Integer) msg.obj;
                    if (acId == 1)
                    {
                        // An empty id makes removeById drop every bean in submitList, which is the
                        // list newHandler was given.
                        removeById("");
                    }
                    else
                    {
                        refresh();
                    }
                    externalTodoListAdapter.notifyDataSetChanged();
                    break;
                case 101:
                    com.cyvonia.cam.android.phone.util.T.show(getActivity(), (String) msg.obj);
                    break;
                default:
                    break;
            }
            // Runs after the switch, so the overlay is hidden for every message, including unknown
            // ones.
            baffleHandler.sendEmptyMessage(1);
        }
    };
    
    
    /**
     * Collects per-item results of a batch. Each reply carries its id in the data bundle: what 0
     * is success and 2 is failure. The batch counts as finished when the shared pending map
     * becomes empty.
     */
    private Handler submitHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    Bundle b = msg.getData();
                    String id = b.getString("id");
                    // The bean is fetched before its entry is removed, so the broadcast can
                    // include its typeid when it is known.
                    ExternalDealtBean bean = CAMApp.batExternalDealtBeanMap.get(id);
                    CAMApp.batExternalDealtBeanMap.remove(id);
                    // Example: 3 submitted, 2 succeed and 1 fails → when the last reply empties
                    // the map, the toast shows "<action>成功2条,<action>失败1条".
                    succesIds.add(id);
                    Intent sIntent = new Intent("upload_todo_list_filter");
                    sIntent.putExtra("function", 9797);
                    sIntent.putExtra("action", msg.arg1);
                    if(bean != null)
						sIntent.putExtra("typeid", bean.typeid);
                    sIntent.putExtra("id", id);
                    getActivity().sendBroadcast(sIntent);
                    // Every id is put in the map by a loop on the main thread before this handler
                    // can run, so the map cannot empty early while items are still being queued.
                    if (CAMApp.batExternalDealtBeanMap.isEmpty())
                    {
                        baffleHandler.sendEmptyMessage(1);
                        if (failIds.size() > 0)
                        {
                            com.cyvonia.cam.android.phone.util.T.showLong(getActivity(), batActionStr + "成功" + succesIds.size() + "条,"
                                    + batActionStr + "失败" + failIds.size() + "条");
                        }
                        else
                        {
                            com.cyvonia.cam.android.phone.util.T.showLong(getActivity(), batActionStr + "成功");
                        }
                        clearSelect();
                        needDealtActivity.setEBLayoutVisibility(View.GONE);
                    }
                    break;
                // A failure removes the id too, so a batch still finishes when some items fail.
                case 2:
                    b = msg.getData();
                    id = b.getString("id");
                    CAMApp.batExternalDealtBeanMap.remove(id);
                    failIds.add(id);
                    if (CAMApp.batExternalDealtBeanMap.isEmpty())
                    {
                        baffleHandler.sendEmptyMessage(1);
                        if (failIds.size() > 0)
                        {
                            com.cyvonia.cam.android.phone.util.T.showLong(getActivity(), batActionStr + "成功" + succesIds.size() + "条,"
                                    + batActionStr + "失败" + failIds.size() + "条");
                        }
                        else
                        {
                            com.cyvonia.cam.android.phone.util.T.showLong(getActivity(), batActionStr + "成功");
                        }
                        clearSelect();
                        needDealtActivity.setEBLayoutVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }

        }

    };
    
    /**
     * Shows the blocking overlay on 0 and hides it on 1. Each request path sends 0 before it
     * starts and relies on its result handler to send 1.
     */
    private Handler baffleHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 0)
            {
                showHideBaffle(true);
            }
            else if (msg.what == 1)
            {
                showHideBaffle(false);
            }
        }
    };


	/**
	 * 操作处理
	*/
	private void handler()
	{
		// Dispatches the stored single-item action. The cc code 6003 is checked first, so it
		// always opens the staff picker even when responseLength > 0. That picker starts from the
		// fragment, so its result comes back to this fragment's onActivityResult as
		// FORRESULT_CC_FRAGMENT.
		if (addSignAction == 6003)
        {// 抄送
            Intent intent = new Intent(getActivity(), SelectStaffActivity.class);
            startActivityForResult(intent, FORRESULT_CC_FRAGMENT);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
		else if (responseLength > 0)
        { // 输入内容，同意/驳回/加签
            // A positive limit needs typed input. Action 6002 uses AddSignActivity and anything
            // else uses ResponseActivity; both start from the host activity, so the host receives
            // the result.
            Intent intent = new Intent(getActivity(), ResponseActivity.class);
            if (addSignAction == 6002)
            {
                intent = new Intent(getActivity(), AddSignActivity.class);
            }
            intent.putExtra("extra_max_content_num", responseLength);
            intent.putExtra("typeid", addSignBean.typeid);
            intent.putExtra("id", addSignBean.id);
            intent.putExtra("action", addSignAction);
            intent.putExtra("requireresponse", addSignrequireResponse);
            intent.putExtra("opinioncount", opinionCount);
            intent.putExtra("ableaduitopinion", ableAduitopinion);
            
            // The limit passed is the one computed in the listener for this click.
            needDealtActivity.startActivityForResult(intent, FORRESULT_ADDSIGN_ADAPTER);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        else if (addSignAction == 6002)
        {// 加签
            // Add-sign (6002) with no input goes to the staff picker through the activity under
            // FORRESULT_ADDSIGN_FRAGMENT.
            Intent intent = new Intent(getActivity(), SelectStaffActivity.class);
            needDealtActivity.startActivityForResult(intent, FORRESULT_ADDSIGN_FRAGMENT);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        else
        {// 同意,驳回(不需输入内容)
            // Otherwise the action is sent directly; AgreeHandler hides the overlay and broadcasts
            // the outcome for this bean.
            baffleHandler.sendEmptyMessage(0);
            new HandleExternalTodoTask(getActivity(), new AgreeHandler(addSignBean, 9797),
                    null).exe(addSignBean.id, addSignAction, null, false);
        }
	}
	
	
    /**
     * Batch counterpart of handler(), keyed by action name. A cc action opens a picker for the
     * whole list. Otherwise a non-positive max_length either opens the add-sign picker or submits
     * each item at once, and a positive one opens an input screen for the whole list.
     */
    private void batSubmit(String selectActionStr, ArrayList<ExternalDealtBean> batExternalDealtBeans, int max_length)
    {
        // If any bean offers a cc action with this name, the whole batch takes the cc route;
        // onActivityResult then submits cc for the items whose action is 6003 and a plain action
        // for the rest.
        if (hasCC(batExternalDealtBeans, selectActionStr))
        {
            batActionStr = selectActionStr;
            Intent intent = new Intent(getActivity(), SelectStaffActivity.class);
            addSignBeanList = batExternalDealtBeans;
            startActivityForResult(intent, FORRESULT_CC_FRAGMENT_LIST);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        else
        {
            boolean hasaddSign = false;
            hasaddSign = hasAddSign(batExternalDealtBeans, selectActionStr);
            // The limit is the smallest positive one found across the batch, so one input screen
            // serves all items.
            if (max_length <= 0)
            { 
            	// 不需要输入
                batActionStr = selectActionStr;
                if (hasaddSign)
                { // 加签
                    Intent intent = new Intent(getActivity(), SelectStaffActivity.class);
                    addSignBeanList = batExternalDealtBeans;
                    startActivityForResult(intent, FORRESULT_ADDSIGN_FRAGMENT_LLIST);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                else
                { // 同意/驳回
                    // A new batch resets the tallies and the shared pending map before any task
                    // starts.
                    succesIds.clear();
                    failIds.clear();
                    CAMApp.batExternalDealtBeanMap.clear();
                    baffleHandler.sendEmptyMessage(0);

                    // The action code is looked up again for each bean, because beans with the
                    // same action name can carry different codes.
                    for (int i = 0; i < batExternalDealtBeans.size(); i++)
                    {
                        ExternalDealtBean bean = batExternalDealtBeans.get(i);
                        int action = 0;
                        boolean isrequeststaff = false;
                        for (int j = 0; j < bean.actionList.size(); j++)
                        {
                            if (selectActionStr.equals(bean.actionList.get(j).name))
                            {
                                action = bean.actionList.get(j).action;
                                isrequeststaff = bean.actionList.get(j).isrequeststaff;
                                break;
                            }
                        }
                        // 不支持抄送
                        if (!isrequeststaff)
                        {
                            // Only beans that are put in the map are awaited by submitHandler;
                            // beans whose action needs staff are neither sent nor counted.
                            CAMApp.batExternalDealtBeanMap.put(bean.id, bean);
                            new HandleExternalTodoTask(getActivity(), submitHandler, null).exe(bean.id, action,
                                    null, true);
                        }
                    }
                    
                }

            }
            else
            {
                // The input screen receives all the beans and the action name and returns its
                // result to the host activity.
                Intent intent = new Intent(getActivity(), ResponseActivity.class);
                if (hasaddSign)
                {
                    intent = new Intent(getActivity(), AddSignActivity.class);
                }
                intent.putExtra("extra_max_content_num", max_length);
                intent.putExtra("datas", batExternalDealtBeans);
                intent.putExtra("name", selectActionStr);
                intent.putExtra("opinioncount", opinionCount);
                intent.putExtra("ableaduitopinion", ableAduitopinion);
                intent.putExtra("back_text", "列表");
                needDealtActivity.startActivityForResult(intent, FORRESULT_ADDSIGN_ADAPTER);
            }
            
        }
    }
    
    
    /**
     * With an empty id, removes from mList every bean that is also in submitList. Otherwise it
     * removes the first bean with that id. The error page appears once the list becomes empty.
     */
    public void removeById(String id)
    {
    	// The empty-id form is used by eipAuditHandler after a successful form-audit submit.
    	if(StringUtil.isEmpty(id))
    	{
	    	if(submitList == null)
	    		return;
	    	for (int i = 0; i < submitList.size(); i++)
	        {
	    		ExternalDealtBean bean = submitList.get(i);
	    		for (int j = 0; j < mList.size(); j++)
	            {
	    			if(mList.get(j) != null)
	    			{
	    				String id1 = mList.get(j).id;
	    				if(bean.id.equals(id1))
		    			{
		    				// The break follows the removal at once, so shifting indexes never
		    				// skip a match; each submitList bean removes at most one entry.
		    				mList.remove(j);
		    				if (mList.size() == 0)
	                        {
		                        showErrorPage();
	                        }
		    				break;
		    			}
	    			}
	            }
	        }
    	}
    	else
    	{
        	// Null entries are skipped, and an id not found leaves the list as it is.
        	for (int i = 0; i < mList.size(); i++)
            {
        		if(mList.get(i) == null)
        		{
        			continue;
        		}
        		String id1 = mList.get(i).id;
        		if(id.equals(id1))
    			{
    				mList.remove(i);
    				if (mList.size() == 0)
                    {
                        showErrorPage();
                    }
    				break;
    			}
        		
            }
    	}
    	// The adapter is refreshed whichever branch ran, if one exists.
    	if(externalTodoListAdapter != null)
    		externalTodoListAdapter.notifyDataSetChanged();
    }
    
	/**
	 * Clears the staff-request flag on every action of the bean with this id. After that, a
	 * single-item click goes straight to handler() instead of fetching staff, and batch loops no
	 * longer skip this bean. An empty id does nothing.
	 */
	public void afterAddsignReqStaff(String id)
    {
		if(StringUtil.isEmpty(id))
			return;
		
		for (int i = 0; i < mList.size(); i++)
        {
    		if(mList.get(i) == null)
    			continue;
    		String id1 = mList.get(i).id;
    		if(id.equals(id1))
			{
    			if(mList.get(i).actionList != null && mList.get(i).actionList.size() > 0)
    			{
    				for (int j = 0; j < mList.get(i).actionList.size(); j++)
	                {
	    				// All of the bean's actions are cleared, not only the one just used.
	    				mList.get(i).actionList.get(j).isrequeststaff = false;
	                }
    			}
				break;
			}
    	}
    	
    	if(externalTodoListAdapter != null)
    		externalTodoListAdapter.notifyDataSetChanged();
    }
	
	/**
	 * Result handler for one-item submissions. The bean given at construction is cast back to
	 * ExternalDealtBean on success to build the broadcast.
	 */
	private class AgreeHandler extends Handler
	{
		Object bean;

		
		public AgreeHandler(Object obj, int from)
		{
			bean = obj;
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// The overlay is hidden for every result, before the switch.
			if(baffleHandler != null)
				baffleHandler.sendEmptyMessage(1);
			switch (msg.what)
			{
				// Success sends the "upload_todo_list_filter" broadcast with the bean's typeid and
				// id and the action from arg1, the same shape submitHandler uses for batch items.
				case 0:
					ExternalDealtBean bean1 = (ExternalDealtBean) bean;
					Intent sIntent = new Intent("upload_todo_list_filter");
					sIntent.putExtra("function", 9797);
					sIntent.putExtra("typeid", bean1.typeid);
					sIntent.putExtra("id", bean1.id);
					sIntent.putExtra("action", msg.arg1);
					getActivity().sendBroadcast(sIntent);
					break;
				// Toasts here use the application context, so they can show even if the fragment
				// has lost its activity; the broadcast above still needs getActivity().
				case 4:
					com.cyvonia.cam.android.phone.util.T.showShort(CAMApp.getInstance(), "操作取消");
					break;
				case 2:
					if(msg.obj != null && msg.obj instanceof String)
					{
						String error = (String)msg.obj;
						com.cyvonia.cam.android.phone.util.T.showShort(CAMApp.getInstance(), error);
					}
					break;
				default:
					break;
			}
		}
	}
	
	
    /**
     * Unlike refreshList, this reloads page 0 unconditionally, with no lazy-load guard.
     */
    public void refresh()
    {
    	startIndex = 0;
    	showRefreshView();
    	requestData();
    	
    }
    
    /**
     * Resets every selection flag and the count. It does nothing when the list is null or empty.
     */
    public void clearSelect()
    {
    	if (mList != null && mList.size() > 0)
        {
            for (int i = 0; i < mList.size(); i++)
            {
                ExternalDealtBean bean = mList.get(i);
                if (bean != null)
                {
                    bean.isSelect = false;
                }
            }
            selectCount = 0;
            if (externalTodoListAdapter != null)
            {
                externalTodoListAdapter.notifyDataSetChanged();
            }
        }
    }
    

    /**
     * True when any bean has an action with code 6002 and exactly this name. Each bean's
     * actionList must be non-null.
     */
    private boolean hasAddSign(ArrayList<ExternalDealtBean> beanList, String name)
    {
        for (ExternalDealtBean bean : beanList)
        {
            for (CustAction action : bean.actionList)
            {
                if (action.action == 6002 && action.name.equals(name))
                {
                    return true;
                }
            }
        }
        return false;
    }
    

    /**
     * True when any bean has an action with code 6003 and exactly this name; batSubmit checks this
     * before everything else.
     */
    private boolean hasCC(ArrayList<ExternalDealtBean> beanList, String name)
    {
        for (ExternalDealtBean bean : beanList)
        {
            for (CustAction action : bean.actionList)
            {
                if (action.action == 6003 && action.name.equals(name))
                {
                    return true;
                }
            }
        }
        return false;
    }
    

    /**
     * Returns the beans whose action with this name requires staff selection, each bean once
     * because of the break. Callers compare its size with the input size: all, some or none.
     */
    private ArrayList<ExternalDealtBean> hasCS(ArrayList<ExternalDealtBean> list, String name)
    {
        ArrayList<ExternalDealtBean> beanList = new ArrayList<ExternalDealtBean>();
        for (ExternalDealtBean bean : list)
        {
            for (CustAction action : bean.actionList)
            {
                if (action.isrequeststaff && action.name.equals(name))
                {
                    beanList.add(bean);
                    break;
                }
            }
        }
        return beanList;
    }

	/**
	 * Handles the picker and input screens started from this fragment, and any results the host
	 * passes on. Only RESULT_OK is handled; any other result code is ignored.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			ArrayList<Staff> list5 = null;
			ArrayList<String> ids = new ArrayList<String>();
			
			// Reads the chosen staff from "newList" and keeps their codes. A missing extra or
			// missing data throws inside the try and is caught, which leaves ids empty, so each
			// case below shows its please-choose toast.
			try
			{
				Intent mIntent = data;
				list5 = (ArrayList<Staff>) mIntent.getSerializableExtra("newList");
					
				for(int i = 0; i < list5.size(); i++)
				{
					Staff staff = list5.get(i);
					ids.add(staff.getCode());
				}
				
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		
			// Each code resumes the flow that opened the screen, using the fields saved before it
			// opened.
			switch (requestCode)
			{
				// The staff codes are passed on to the adapter's addSign.
				case FORRESULT_ADDSIGN_ADAPTER:
					if (ids.size() > 0)
					{
						if(externalTodoListAdapter != null)
							externalTodoListAdapter.addSign(ids);
					}
					else
					{
						com.cyvonia.cam.android.phone.util.T.showShort(getActivity(), "请选择加签人员");
					}
					break;
				// Single-item add-sign: it submits for addSignBean with the chosen staff, and
				// AgreeHandler reports the result.
				case FORRESULT_ADDSIGN_FRAGMENT:
					if (ids.size() > 0)
					{
						baffleHandler.sendEmptyMessage(0);
						new AddSignTask(getActivity(), new AgreeHandler(addSignBean, 9797), null)
								.submit(addSignBean.id, null, ids);
					}
					else
					{
						com.cyvonia.cam.android.phone.util.T.showShort(getActivity(), "请选择加签人员");
					}
					break;
				// Batch add-sign: like batSubmit's direct path, but it also needs the chosen
				// staff. Beans whose action needs staff per item are skipped; the others are put
				// in the pending map and answer to submitHandler.
				case FORRESULT_ADDSIGN_FRAGMENT_LLIST:
					if (ids.size() > 0)
					{
						succesIds.clear();
						failIds.clear();
						CAMApp.batExternalDealtBeanMap.clear();
						baffleHandler.sendEmptyMessage(0);
						for (int i = 0; i < addSignBeanList.size(); i++)
				        {
				            ExternalDealtBean bean = addSignBeanList.get(i);
				            int action = 0;
				            boolean isrequeststaff = false;
				            for (int k = 0; k < bean.actionList.size(); k++)
				            {
				                if (batActionStr.equals(bean.actionList.get(k).name))
				                {
				                    action = bean.actionList.get(k).action;
				                    isrequeststaff = bean.actionList.get(k).isrequeststaff;
				                    break;
				                }
				            }
				            // 不支持抄送
				            if (!isrequeststaff)
				            {
				            	CAMApp.batExternalDealtBeanMap.put(bean.id, bean);
				            	// Only beans whose action is 6002 get the add-sign call; other
				            	// beans in the batch get their plain action sent.
				            	if(action == 6002)
					            {
					                //跳转选人界面后，请求加签接口
					                new AddSignTask(getActivity(), submitHandler, null).submit(bean.id, null, ids);
					            }
					            else
					            { 
					            	new HandleExternalTodoTask(getActivity(), submitHandler, null).exe(bean.id, action, null, true);
					            }
					            
				            }
				            
				        }
						
					}
					else
					{
						com.cyvonia.cam.android.phone.util.T.showShort(getActivity(), "请选择加签人员");
					}
					break;
				// Single-item cc: the stored bean is sent to the chosen staff codes, and
				// AgreeHandler reports the result.
				case FORRESULT_CC_FRAGMENT:
					if (ids.size() > 0)
					{
						baffleHandler.sendEmptyMessage(0);
						new HandleExternalTodoTask(getActivity(), new AgreeHandler(addSignBean, 9797),
										null).cc(addSignBean.id, ids);
					}
					else
					{
						com.cyvonia.cam.android.phone.util.T.showShort(getActivity(), "请选择抄送人员");
					}
					break;
				// Batch cc: same structure as the add-sign batch, except that the special action
				// code is 6003 and the call is cc instead of the add-sign submit.
				case FORRESULT_CC_FRAGMENT_LIST:
					if (ids.size() > 0)
					{
						succesIds.clear();
						failIds.clear();
						CAMApp.batExternalDealtBeanMap.clear();
						baffleHandler.sendEmptyMessage(0);

						for (int i = 0; i < addSignBeanList.size(); i++)
						{
							ExternalDealtBean bean = addSignBeanList.get(i);
							int action = 0;
							boolean isrequeststaff = false;
							for (int k = 0; k < bean.actionList.size(); k++)
							{
								if (batActionStr.equals(bean.actionList.get(k).name))
								{
									action = bean.actionList.get(k).action;
									isrequeststaff = bean.actionList.get(k).isrequeststaff;
									break;
								}
							}

							if (!isrequeststaff)
							{
								// 不支持抄送
								CAMApp.batExternalDealtBeanMap.put(bean.id, bean);
								// Only beans whose action is 6003 get the cc call; others get
								// their plain action sent, so a mixed batch still completes
								// through submitHandler.
								if (action == 6003)
								{
									new HandleExternalTodoTask(getActivity(), submitHandler, null).cc(bean.id, ids);
								}
								else
								{
									new HandleExternalTodoTask(getActivity(), submitHandler, null).exe(bean.id, action, null, true);
								}
							}

						}
					}
					else
					{
						com.cyvonia.cam.android.phone.util.T.showShort(getActivity(), "请选择抄送人员");
					}
					break;
				// The staff codes are passed on to the adapter's cc.
				case FORRESULT_CC_ADAPTER:
					if (ids.size() > 0)
					{
						if(externalTodoListAdapter != null)
							externalTodoListAdapter.cc(ids);
					}
					else
					{
						com.cyvonia.cam.android.phone.util.T.showShort(getActivity(), "请选择抄送人员");
					}
					break;
				default:
					break;
			}
		}
		
	}
}
