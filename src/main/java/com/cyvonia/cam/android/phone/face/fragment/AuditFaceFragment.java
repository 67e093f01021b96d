/*
 * Loads the list of faces waiting for audit and lets the user approve or reject a selected batch.
 * requestData posts {"state":2} through FaceAuditListTask, whose reply reaches mHandler and then
 * updataView, which fills the adapter and registers the selection callback. The host must hand
 * over the bottom bar views through initBottomView before any selection appears, because the
 * callback and setBottomView write to them. Approving posts the selected ids with AuditHandler as
 * the reply handler, and the baffle covers the list until that reply arrives. Rejecting opens
 * RejectActvity, and tapping a face opens PhotoFilterActivity2 for a result.
 */
package com.cyvonia.cam.android.phone.face.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.activity.PhotoFilterActivity2;
import com.cyvonia.cam.android.phone.face.activity.RejectActvity;
import com.cyvonia.cam.android.phone.face.adapter.FaceAuditListAdapter2;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.face.http.FaceHttp;
import com.cyvonia.cam.android.phone.face.task.FaceAuditListTask;
import com.cyvonia.cam.android.phone.leave.http.RequestLeave;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditFaceFragment extends BasePageListFragment<CollectFace> {

	/**
	 * Receives FaceAuditListTask replies: what 0 carries the list in obj and "hasmore" in its
	 * data, what 2 carries a message string, and what 4 carries nothing. runRequest is cleared
	 * first so that refreshList can start another request.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			runRequest = false;
			switch (msg.what) {
			case 0:
				// Once a load has succeeded, refreshList no longer reloads just because the page
				// became visible again.
				hasLoadOnce = true;
				isNeedRefreshList = false;
				Bundle data = msg.getData();

				ArrayList<CollectFace> mList0 = (ArrayList<CollectFace>) msg.obj;
				boolean hasMore0 = data.getBoolean("hasmore", false);
				updataView(mList0, hasMore0);
				// Also hands the list to a NeedDealtActivity host under function 6, the same
				// number the approval broadcast uses.
				if(getActivity()!=null && (getActivity() instanceof NeedDealtActivity)){
					((NeedDealtActivity)getActivity()).setFunctionList(6,mList0);
				}
				break;
			case 4:

				showErrorPage();
				onFinishLoad();
				break;
			case 2:
				showErrorPage();
				onFinishLoad();
				if(getActivity() != null){
					if(msg != null && msg.obj != null){
						String msg0 = (String) msg.obj;
						com.cyvonia.cam.android.phone.util.T.showShort(getActivity(), msg0);
					}
				}
				
				break;
			default:
				break;
			}
			return true;
		}
	});

	private FaceAuditListAdapter2 adapter;	
	/**
	 * Read from the "type" argument; a value of 2 switches the adapter into its total model.
	 */
	private int type;
	public static final String EXTRA_FUNCTION = "function";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_MAX = "image_max"; 
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_MAXNUM = "image_max_num";
	public static final String EXTRA_IS_SELF_CAN_DEL = "is_self_can_del"; 
	private static final String STATE_POSITION = "STATE_POSITION";
	private View mView;
	private boolean isPrepared;// ViewPager的一个管理工具：判断Fragment中的初始化控件是否完成
	/** 是否需要刷新列表，默认false */
	public boolean isNeedRefreshList = false; 
	
	//底部导航条
	private LinearLayout bottomLay;
	private TextView btnTv0;
	private TextView btnTv1;
	private TextView btnTv2;	
	private TextView btnTv3;
	
	/**
	 * Baffle control shared with the adapter and the approve flow: what 0 shows the overlay, what
	 * 1 hides it, and any other value is ignored.
	 */
	private Handler baffleHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				boolean isShow = true;
				showHideBaffle(isShow);
			} else if (msg.what == 1) {
				boolean isShow = false;
				showHideBaffle(isShow);
			}
		}
	};

	

	/**
	 * Passed to startActivityForResult on the host activity, so the host's onActivityResult
	 * receives the result, not this fragment.
	 */
	private final int REQUEST_CODE_AUDIT = 33;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNeedRefreshList = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		type = getArguments().getInt("type", 0);
		// The view survives re-creation; it is detached from its old parent first, because a view
		// that still has a parent cannot be added to another.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = initUI(inflater, container);
		}
		// refreshList does nothing automatic until this flag is set.
		isPrepared = true;
		return mView;
	}

	@Override
	protected void requestData() {
		// Blocks refreshList from starting a second request until mHandler clears the flag.
		runRequest = true;
		RequestURL requsetUrl = CAMApp.getInstance().getRequestUrl();
		final HttpPost request = new HttpPost(
				requsetUrl.req(RequestURL.Path.FaceAuditList));
		JSONObject json = new JSONObject();
		try {
			json.put("state", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If the UTF-8 encoding step had failed, entity would be null here.
		request.setEntity(entity);
		if (getActivity() != null) {
			new FaceAuditListTask(getActivity(), mHandler, null, 2)
					.execute(new HttpJson(request));
		}

	}

	@Override
	protected void refreshList(boolean manual) {
		// Loads only when the view is ready, visible, idle and not yet loaded, unless
		// isNeedRefreshList forces a load regardless. Resetting startIndex to 0 makes updataView
		// replace the list instead of appending to it.
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce) || isNeedRefreshList) {
			startIndex = 0;
			if (manual) {
				showRefreshView();
			}
			requestData();
		}
	}

	/**
	 * When startIndex is 0 the new list replaces mList, otherwise it is appended. The adapter is
	 * created lazily, and without an activity the method returns before registering the callback
	 * or finishing the load.
	 */
	private void updataView(ArrayList<CollectFace> mList, boolean hasMore) {
		mListView.setPullLoadEnable(hasMore);
		if (startIndex == 0) {
			this.mList = mList;
			if (adapter == null) {
				if(getActivity()!=null){
					adapter = new FaceAuditListAdapter2(getActivity(),
							this.mList, mListView,
							new OnEmptyListListener(),baffleHandler, true);
				}else {
					return ;
				}
			} else {
				adapter.setList(this.mList);
			}
			mListView.setAdapter(adapter);
		} else {
			this.mList.addAll(mList);
			if (adapter == null) {
				if(getActivity()!=null){
					adapter = new FaceAuditListAdapter2(getActivity(), this.mList,
							mListView, new OnEmptyListListener(), baffleHandler,true);
					mListView.setAdapter(adapter);
				}else {
					return ;
				}
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		// The callback is registered again on every update, replacing the previous one.
		adapter.isOnTotalModel = (type == 2);
		adapter.setCallBack(new FaceAuditListAdapter2.CallBack() {
			@Override
			public void onListenPageStatus(boolean isOnTotal) {
			}

			@Override
			public void onListenClickedFace(CollectFace face, int position) {
				if(face!=null){
					jumpDetail(face, position);
				}
			}

			@Override
			public void onListenAuditMap(HashMap<String, String> auditMap) {
				// An empty selection hides the bar and leaves editing mode; any selected face
				// shows the bar with fresh labels and listeners.
				if (auditMap == null || auditMap.size() == 0) {
					bottomLay.setVisibility(View.GONE);
					adapter.setEditting(false);
				} else {
					setBottomView();
					bottomLay.setVisibility(View.VISIBLE);
				}
			}
		});

		if (this.mList.size() == 0) {
			showErrorPage();
		} else {
			showListView();
		}
		onFinishLoad();
	}

	/**
	 * Lets the host show the bar in audit mode directly.
	 */
	public void setBottomLayVisible() {
		setBottomView();
		bottomLay.setVisibility(View.VISIBLE);
	}
	

	public void initBottomView(LinearLayout bottomLay, TextView btnTv0, TextView btnTv1,
			TextView btnTv2, TextView btnTv3) {
		// These views belong to the host; setBottomView later overwrites their text and click
		// listeners.
		this.bottomLay = bottomLay;
		this.btnTv0 = btnTv0;
		this.btnTv1 = btnTv1;
		this.btnTv2 = btnTv2;
		this.btnTv3 = btnTv3;
	}
	
	/**
	 * Relabels the four shared buttons as cancel, select all, reject and approve, and rebinds
	 * their listeners each time the bar is shown.
	 */
	private void setBottomView() {
		btnTv0.setText("取消");
		btnTv1.setText("全选");
		btnTv2.setText("驳回");
		btnTv3.setText("通过");
		
		
		btnTv0.setVisibility(View.VISIBLE);
		btnTv1.setVisibility(View.VISIBLE);
		btnTv2.setVisibility(View.VISIBLE);
		btnTv3.setVisibility(View.VISIBLE);
		
		btnTv0.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  whenClearSelected();
			  }
		});
		btnTv1.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  whenSelectAll();
			  }
		});
		btnTv2.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  // Reject sends the selected ids and status 2 to RejectActvity; with nothing
				  // selected the click does nothing.
				  ArrayList<String> faceIds = getFaceIds2();
				  if(faceIds !=null && faceIds.size() > 0){
					  Intent intentReason = new Intent();
					  intentReason.putExtra("faceId", faceIds);
					  intentReason.putExtra("status", 2);
					  intentReason.setClass(getActivity(), RejectActvity.class);
					  getActivity().startActivity(intentReason);
					  getActivity().overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
				  }  
			  }
		});
		btnTv3.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
					// getFaceIds builds a new array on each call, so this check builds it twice.
					if (  getFaceIds() !=null && getFaceIds().length() > 0) {
						// 批量 通过
						whenAgree();
					}
			  }
		});
	}

	/*****
	 * 根据Id删除人员
	 * 
	 * @param faceId
	 */
	public void removeById(String faceId) {
		// Removes only the first entry whose id matches, and shows the error page if that empties
		// the list.
		if(StringUtil.isEmpty(faceId)){
			return ;
		}
		for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i)!=null){
				if (faceId.equals(mList.get(i).getFaceId())) {
					mList.remove(i);
					if (mList.size() == 0) {
						showErrorPage();
					}
					break;
				}
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void updateAuditState(String faceId, int type, String remark) {
		// Reads none of its parameters; it only shows the error page when an adapter exists and
		// the list is empty.
		if (adapter != null && mList != null
				&& mList.size() == 0) {
			showErrorPage();
		}
	}

	// 刷新
	public void refresh() {
		// Reloads at once, skipping the gating in refreshList and without showing the refresh
		// view.
		startIndex = 0;
		requestData();
	}

	private class OnEmptyListListener implements OnEmptyList {

		@Override
		public void onEmptyList() {
			showErrorPage();
		}
	}

	public void doQueryAuditLeaveById(Context context,Handler mAuditHandler,
			String leaveId){
		// Delegates to RequestLeave with the caller's handler, and skips the call when the context
		// is null.
		if (context != null) {
			RequestLeave.postLeaveAuditById(context, mAuditHandler, leaveId);
		}
	}
	
	private void whenSelectAll(){
		if (adapter != null) {
			adapter.oneKey();
		}
	}
	
	//点击取消时
	public void whenClearSelected(){
		if (adapter != null) {
			adapter.oneKeyClear();
		}
	}
	
	private void whenAgree(){
		// Approval posts action 0 with a null remark; the baffle shown here is hidden by
		// AuditHandler when the reply arrives.
		JSONArray faceIds = getFaceIds();
		if ( faceIds != null && faceIds.length() > 0) {
			FaceHttp.post(getActivity(), new AuditHandler(), faceIds , 0, null);
		
			baffleHandler.sendEmptyMessage(0);
		}
	}
	
	//弹出输入驳回原因对话框
	private void showReasonDialog() {
			// Builds a reason dialog whose confirm button posts the selection with action 1 and
			// the typed reason; the field height comes from the app's row proportion.
			final CustomDialog mDialog = new CustomDialog(getActivity());
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			RelativeLayout view = (RelativeLayout) inflater.inflate(
					R.layout.dialog_face_audit_reason, null);
			final EditText reason = (EditText) view
					.findViewById(R.id.face_audit_reason);
			reason.getLayoutParams().height = CAMApp.getInstance()
					.getProportion().tableRowH;
			mDialog.setTitle("驳回原因");
			mDialog.setView(view);
			mDialog.setCancelable(false);
			mDialog.setPositiveButton("驳回", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					String content = reason.getText().toString();
					JSONArray faceIds = getFaceIds();
					if (faceIds != null && faceIds.length() > 0) {
						FaceHttp.post(getActivity(), new AuditHandler(), faceIds,
								1, content);
					}
				}
			});
			mDialog.setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.showDialog();
		
	}
	//审批成功后，调用此方法
	public void removeByIds(ArrayList<String> ids) {
		
		// Removing an item shifts the later ones left, so i-- makes the same index be checked
		// again. Example: with [a,b,c] and ids [a,b], a is removed at i=0, i returns to 0, then b
		// is removed, and c remains.
		for (int i = 0; i < mList.size(); i++) {
			CollectFace temp0 = mList.get(i);
			if (temp0 != null) {
				for (int j = 0; j < ids.size(); j++) {
					String temp1 = ids.get(j);
					if (!StringUtil.isEmpty(temp1) && temp1.equals(temp0.getFaceId())) {
						mList.remove(i);
						i--;
						break;
					}
				}
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			// Clearing the audit map drops the selection, so callers must read the ids before
			// calling this.
			adapter.cleanAuditMap();
		}
	}
	/*******
	 * 获取点击通过或驳回时 facedJSONArray
	 * 
	 * @return
	 */
	private JSONArray getFaceIds() {
		 // Turns each non-empty key of the adapter's audit map into {"faceid":key}; without an
		 // adapter it returns an empty array.
		 JSONArray array = new JSONArray();
		if (adapter != null) {
			HashMap<String, String> map = adapter.getAuditMap();
			if (map != null) {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					String key = entry.getKey();
					if (!StringUtil.isEmpty(key)) {
						JSONObject json = new JSONObject();
						try {
							json.put("faceid", key);
							array.put(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return array;
	}
	//获取选中的id
	public ArrayList<String> getFaceIds2() {
		 // Same keys as getFaceIds, as plain strings for intents and broadcasts.
		 ArrayList<String> faceids = new ArrayList<String>();
		if (adapter != null) {
			HashMap<String, String> map = adapter.getAuditMap();
			if (map != null) {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					String key = entry.getKey();
					if (!StringUtil.isEmpty(key)) {
						faceids.add(key);
					}
				}
			}
		}
		return faceids;
	}

	private class AuditHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Hides the baffle first, whatever the outcome of the request.
			baffleHandler.sendEmptyMessage(1);
			if(msg!=null && msg.obj!=null){
				JSONObject obj = (JSONObject) msg.obj;
				if(obj!=null){
					if (Helper.check(obj)) {
						Context context = getActivity();
						if (context != null) {
							com.cyvonia.cam.android.phone.util.T.showLong(context, "审批成功");
						}
						//发送广播
						Intent intent = new Intent("upload_todo_list_filter");
						// The ids are read before removeByIds clears the audit map; in the reverse
						// order the broadcast would carry no ids.
						ArrayList<String> faceids = getFaceIds2();
						intent.putExtra("ids", faceids);
						intent.putExtra("function", 6);
						CAMApp.getInstance().sendBroadcast(intent);
						removeByIds(faceids);
					} else {
						// Shows the server's "explanation" when present, and a generic failure
						// toast otherwise.
						String errorMsg = obj.optString("explanation");
						if (!StringUtil.isEmpty(errorMsg)) {
							com.cyvonia.cam.android.phone.util.T.showLong(getActivity(), errorMsg);
						}else {
							com.cyvonia.cam.android.phone.util.T.showLong(getActivity(), "审批失败");
						}
					}
				}
			}
		}
	}

	// 跳转到PhotoFilterActivity2
	private void jumpDetail(CollectFace face, int position) {
		// Opens the viewer at the tapped position with the adapter's full list and picture URLs,
		// tagged with status 2, type 6 and function 14.
		Intent intent = new Intent();
		intent.putExtra("image_index", position);
		intent.putExtra("image_max_num", adapter.getPicList().size());
		intent.putExtra("object", face);
		if (adapter != null) {
			intent.putExtra("faceList", adapter.getList());
			intent.putExtra("image_urls", adapter.getPicList());
		}
		intent.putExtra("status", 2);
		intent.putExtra("type", 6);
		intent.setClass(getActivity(), PhotoFilterActivity2.class);
		intent.putExtra("function", 14);
		getActivity().startActivityForResult(intent, REQUEST_CODE_AUDIT);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
	
}
