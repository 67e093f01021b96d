/*
 * Feeds an XListView of collected faces for auditing, drawing each row's thumbnail, staff name,
 * department and a right-hand selection panel, and keeps the chosen face ids in auditMap. A long
 * press on a status-2 face, or a tap on its right panel, enters editing, toggles that id and
 * reports both the status and the map to the CallBack. While editing, a tap on the row also
 * toggles the face; otherwise the tap reports the clicked face. Rows read the selection from
 * auditMap and the face status only when getView binds them. Thumbnails come from a shared
 * ImageWorker that the scroll listener locks during drag or fling, then limits to the visible rows
 * and unlocks once scrolling stops.
 */
package com.cyvonia.cam.android.phone.face.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 人脸采集审核面板adapter
 * 
 */
public class FaceAuditListAdapter2 extends BaseAdapter
{
	private ArrayList<CollectFace> list = null;
	private Context mContext = null;
	private CallBack callback = null;
	private LayoutProportion lp = null;
	/**
	 * The list this adapter drives. It receives the scroll listener, setList stops its refresh and
	 * load-more indicators, and loadImage reads its visible range.
	 */
	private XListView mListView = null;
	private ImageWorker mImageWorker = null;
	private HashMap<String, String> auditMap = null;
	private boolean isEditting = false;
	private Handler baffleHandler;
	private BasePageListFragment.OnEmptyList onEmptyListListener;
	public boolean isOnTotalModel;

	public FaceAuditListAdapter2(Context context, ArrayList<CollectFace> list,
			XListView listview,BasePageListFragment.OnEmptyList onEpListener,Handler handler, boolean isTotal)
	{
		this.mContext = context;
		this.list = list;
		lp = CAMApp.getInstance().getProportion();
		auditMap = new HashMap<String, String>();
		mImageWorker = CAMApp.getInstance().getFaceAuditImageWorkerObj();
		if(mImageWorker == null){
			mImageWorker = ImageWorker.getInstance(context);
		}
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.tx);
		
		// The scroll listener is attached only when a list view is passed in. setList and
		// loadImage call mListView, so they rely on it being set here.
		if(listview != null)
		{
			mListView = listview;
			mListView.setOnScrollListener(onScrollListener);
		}
	}

	public HashMap<String, String> getAuditMap()
	{
		return auditMap;
	}

	public void setEditting(boolean isEditting)
	{
		this.isEditting = isEditting;
	}

	public void setCallBack(CallBack callBack)
	{
		this.callback = callBack;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent)
	{
		Holder holder = null;
		if (convertView == null)
		{
			convertView = View.inflate(mContext, R.layout.item_face_audit_4_list, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_face_audit_icon);
			holder.who = (TextView) convertView.findViewById(R.id.item_face_audit_name);
			holder.NO = (TextView) convertView.findViewById(R.id.item_face_audit_NO);
			holder.dep = (TextView) convertView.findViewById(R.id.item_face_audit_dept);
			holder.select = (ImageView) convertView.findViewById(R.id.item_face_audit_select);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_face_audit_layout);
			holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.item_face_audit_right);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		setView(position, holder);
		
		return convertView;
	}

	private void setView(final int position, final Holder holder)
	{
		
		//轻点选中右侧宽度布局 RelativeLayout.LayoutParams
		ViewGroup.LayoutParams layoutParams = holder.rightLayout.getLayoutParams();
		// The right panel takes a fifth of lp.layoutW: a width of 1080 gives 216.
		double rightLayoutW = lp.layoutW;
		rightLayoutW = rightLayoutW * 0.2;
		layoutParams.width = (int) rightLayoutW;
		
		// Row height comes from lp.tableRowH_Reason, and the icon is a square of 80% of it: 150
		// gives a 120 icon.
		holder.layout.getLayoutParams().height = lp.tableRowH_Reason;
		holder.icon.getLayoutParams().height = (int) (lp.tableRowH_Reason * 0.8);
		holder.icon.getLayoutParams().width = (int) (lp.tableRowH_Reason * 0.8);
		final CollectFace face = list.get(position);
		if (face != null)
		{
			if (auditMap != null)
			{
				// Selected ids get the item_selected drawable and all others get item_unselect.
				if (auditMap.get(face.getFaceId()) != null)// 是否处于选中状态
				{
					holder.rightLayout.setVisibility(View.VISIBLE);
					holder.select.setBackgroundResource(R.drawable.item_selected);
				}
				else
				{
					holder.select.setBackgroundResource(R.drawable.item_unselect);
					holder.rightLayout.setVisibility(View.GONE);
				}
			}
			// The status overrides the panel visibility set above. Status 2 shows the right panel
			// and the selector, and any other status hides both, so only the drawable reflects the
			// selection.
			switch (face.getStatus()) {
				case 2:
					holder.rightLayout.setVisibility(View.VISIBLE);
					holder.select.setVisibility(View.VISIBLE);
					break;
				default:
					holder.rightLayout.setVisibility(View.GONE);
					holder.select.setVisibility(View.GONE);
					break;
			}
			
			setFaceImage(holder.icon, face, position);
			holder.who.setText(face.getStaName());
			if (!StringUtil.isEmpty(face.getDepName()))
			{
				holder.dep.setText(face.getDepName());
			}
			else
			{
				holder.dep.setText("");
			}
			
			// A long press on a status-2 face enters editing, toggles the face's id, rebinds the
			// rows and reports the map. Faces with other statuses are ignored.
			holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Looks two levels up for the Holder tag, whereas the tap handler checks the
					// direct parent.
					Object object = ((View) v.getParent().getParent()).getTag();
					if (object instanceof Holder) {
						CollectFace collectFace = list.get(position);
						if (collectFace.getStatus() == 2) {
							isEditting = true;
							if (callback != null) {
								callback.onListenPageStatus(isEditting);
							}
							if (auditMap == null) {
								auditMap = new HashMap<String, String>();
							}
							if (collectFace != null) {
								String id = collectFace.getFaceId();
								if (StringUtil.isEmpty(auditMap.get(id))) {
									auditMap.put(id, id);
								}else {
									auditMap.remove(id);
								}
								notifyDataSetChanged();
							}
							if (callback != null) {
								callback.onListenAuditMap(auditMap);
							}
						}
						
					}
					return false;
				}
			});
			
			holder.layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Object object = ((View) v.getParent()).getTag();
					if (object instanceof Holder)
					{
						// While editing, a tap toggles the selection and reports the map. No
						// notifyDataSetChanged follows, so the row's drawable changes only on its
						// next bind.
						if (isEditting)
						{
							CollectFace collectFace = list.get(position);
							if (callback != null)
							{
								callback.onListenPageStatus(true);
							}
							if (collectFace != null && auditMap != null)
							{
								String id = collectFace.getFaceId();
								if (StringUtil.isEmpty(auditMap.get(id)))
								{
									auditMap.put(id, id);
								}
								else
								{
									auditMap.remove(id);
								}
								
							}
							if (callback != null)
							{
								callback.onListenAuditMap(auditMap);
							}
						}
						else
						{
							// Outside editing, the tap just hands the face and its position to the
							// CallBack.
							CollectFace collectFace = list.get(position);
							if (callback != null)
							{
								callback.onListenClickedFace(collectFace, position);
							}
						}
					}
				}
			});
			// A tap on the right panel acts like the long press: a status-2 face enters editing
			// and toggles, and other faces are ignored.
			holder.rightLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	Object object = ((View) v.getParent().getParent()).getTag();
                	if (object instanceof Holder) {
						CollectFace collectFace = list.get(position);
						if (collectFace.getStatus() == 2) {
							isEditting = true;
							if (callback != null) {
								callback.onListenPageStatus(isEditting);
							}
							if (auditMap == null) {
								auditMap = new HashMap<String, String>();
							}
							if (collectFace != null) {
								String id = collectFace.getFaceId();
								if (StringUtil.isEmpty(auditMap.get(id))) {
									auditMap.put(id, id);
								}else {
									auditMap.remove(id);
								}
								notifyDataSetChanged();
							}
							if (callback != null) {
								callback.onListenAuditMap(auditMap);
							}
						}
						
					}
                }
            });
		}
	}
	
	/**
	 * Selects every non-null face, reports the map to the CallBack, then refreshes.
	 */
	public void oneKey()
	{
		if(auditMap == null)
		{
			auditMap = new HashMap<String, String>();
		}
		for (int i = 0; i < list.size(); i++)
		{
			CollectFace face = list.get(i);
			if (face != null)
			{
				String id = face.getFaceId();
				auditMap.put(id, id);
			}
		}
		if (callback != null)
		{
			callback.onListenAuditMap(auditMap);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the map with a new one instead of clearing it, so a map obtained earlier from
	 * getAuditMap keeps its ids. It also leaves editing mode. If auditMap was null it stays null,
	 * and the CallBack receives null.
	 */
	public void oneKeyClear(){
		if(auditMap != null){
			auditMap = new HashMap<String, String>();
		}
		if (callback != null)
		{
			callback.onListenAuditMap(auditMap);
		}
		isEditting = false;
		notifyDataSetChanged();
	}
	/**
	 * A null argument is ignored. After rebinding, the XListView refresh and load-more indicators
	 * are stopped, so they end once new data arrives.
	 */
	public void setList(ArrayList<CollectFace> l)
	{
		if (l != null)
		{
			list = null;
			list = l;
			notifyDataSetChanged();
			mListView.stopLoadMore();
			mListView.stopRefresh();
		}
	}
	
	public ArrayList<CollectFace> getList()
	{
		return list;
	}
	
	/**
	 * Clears in place; it neither leaves editing mode nor notifies the CallBack.
	 */
	public void cleanAuditMap()
	{
		if (auditMap != null)
		{
			auditMap.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Makes the same selection as oneKey but does not notify the CallBack.
	 */
	public void selectAll()
	{
		if (auditMap == null)
		{
			auditMap = new HashMap<String, String>();
		}
		if (list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				CollectFace face = list.get(i);
				if (face != null)
				{
					auditMap.put(face.getFaceId(), face.getFaceId());
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Collects descriptors only for faces with a non-empty file id, in list order, so the result
	 * can be shorter than list.
	 */
	public ArrayList<PicInfo> getPicList()
	{
		ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
		if (list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				CollectFace face = list.get(i);
				if (face != null)
				{
					PicInfo info = new PicInfo();
					String fileId = face.getFileId();
					if (!StringUtil.isEmpty(fileId))
					{
						info.setFileId(fileId);
						info.setPicName(PhotoTransfer.getCamSuffixPicName(fileId));
						picList.add(info);
					}
				}
			}
		}
		return picList;
	}

	private void setFaceImage(final ImageView imageView, final CollectFace face,
			final int pos)
	{
		// Loads the small thumbnail named by the file id plus .cam, keyed by pos; without a file
		// id it shows the tx placeholder.
		if(face != null && !StringUtil.isEmpty(face.getFileId()))
		{
			PicInfo info = new PicInfo();
			info.setFileId(face.getFileId());
			info.setPicName(face.getFileId() + ".cam");
			mImageWorker.loadImage(pos, info, imageView, null, "small", null,
					14);
		}
		else
		{
			imageView.setImageResource(R.drawable.tx);
		}
	}

	class Holder{
		ImageView icon = null;
		TextView NO = null;
		TextView who = null;
		TextView dep = null;
		RelativeLayout layout = null;
		ImageView select = null;
		RelativeLayout rightLayout = null;
	}
	
	public interface CallBack
	{
		void onListenAuditMap(HashMap<String, String> map);
		void onListenClickedFace(CollectFace face, int position);
		void onListenPageStatus(boolean b);
	}

	AbsListView.OnScrollListener onScrollListener =new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case 0:
				/*******
				 *	SCROLL_STATE_IDLE
				 * 滑动停止，设置加载范围并取消锁定
				 * **/
				loadImage();
				break;
			case 1:
				/*******
				 * SCROLL_STATE_TOUCH_SCROLL
				 * 当屏幕滚动且用户使用的触碰或手指还在屏幕上
				 * 手指拖动状态，锁定加载数据
				 *  *******/
				mImageWorker.lock();
				
				break;
			case 2:
				/********
				 * SCROLL_STATE_FLING
				 * 陀屏后至静止，锁定加载数据
				 **********/
				mImageWorker.lock();
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount){
		}

		// Called when scrolling stops. It limits the worker to the visible rows and then unlocks
		// it so those rows load.
		public void loadImage() {
			int start = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
	
	
			// Keeps end inside the data: with 10 items and a last visible position of 12, end
			// becomes 9.
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			mImageWorker.setLoadLimit(start, end);
	
			mImageWorker.unlock();
		}
	};
}
