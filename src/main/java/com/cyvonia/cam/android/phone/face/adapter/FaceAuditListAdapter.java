/*
 * Feeds a grid of collected faces for auditing, each row showing a thumbnail, staff name and
 * department, and keeps the selected face ids in auditMap. getView recycles rows through a Holder,
 * and setView redraws the selection state from auditMap on every bind. Each change this class
 * makes to the map is followed by notifyDataSetChanged so the rows catch up. Tapping a row whose
 * face has status 2 toggles its id and reports the page status and the map to the CallBack. oneKey
 * and selectAll add every face, and cleanAuditMap empties the map. Thumbnails come from a shared
 * ImageWorker that the constructor configures, and the scroll listener locks it while a list is
 * dragged or flung.
 */
package com.cyvonia.cam.android.phone.face.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 人脸采集审核面板gridadapter
 * 
 */
public class FaceAuditListAdapter extends BaseAdapter
{
	/**
	 * Faces backing the rows, indexed by position. getCount reads it without a check, so it must
	 * be set before the adapter is attached.
	 */
	private ArrayList<CollectFace> list = null;
	private Context mContext = null;
	private CallBack callback = null;
	private LayoutProportion lp = null;
	private ImageWorker mImageWorker = null;
	/**
	 * Selected face ids, each stored as both key and value. getAuditMap and the CallBack receive
	 * this same instance, not a copy.
	 */
	private HashMap<String, String> auditMap = null;
	private boolean isEditting = false;

	public FaceAuditListAdapter(Context context, ArrayList<CollectFace> list)
	{
		this.mContext = context;
		this.list = list;
		lp = CAMApp.getInstance().getProportion();
		auditMap = new HashMap<String, String>();
		// Reuses the app-wide face-audit image worker when there is one, and otherwise falls back
		// to ImageWorker.getInstance.
		mImageWorker = CAMApp.getInstance().getFaceAuditImageWorkerObj();
		if(mImageWorker == null){
			mImageWorker = ImageWorker.getInstance(context);
		}
		// Puts the worker into thumbnail mode with no fade-in and tx as the placeholder, so rows
		// show the default head until their image arrives.
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.tx);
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
		// Rows are looked up by position in list, not through getItem or getItemId.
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
		// Only new rows inflate the layout and cache their child views in a Holder. Recycled rows
		// reuse the tag, so setView must reset every field it touches.
		if (convertView == null)
		{
			convertView = View.inflate(mContext,
					R.layout.item_face_audit, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_face_audit_icon);
			holder.who = (TextView) convertView.findViewById(R.id.item_face_audit_name);
			holder.NO = (TextView) convertView.findViewById(R.id.item_face_audit_NO);
			holder.dep = (TextView) convertView.findViewById(R.id.item_face_audit_dept);
			holder.itemSelected = (ImageView) convertView.findViewById(R.id.item_checked);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_face_audit_layout);
			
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
		// Makes the icon a square of lp.auditHeadWidth on every bind.
		holder.icon.getLayoutParams().height = lp.auditHeadWidth;
		holder.icon.getLayoutParams().width = lp.auditHeadWidth;
		final CollectFace face = list.get(position);
		if(face != null){
			if (auditMap != null) {
				// A row counts as selected when its id is in auditMap: it shows the check mark and
				// a dimmed icon. Other rows clear both, so a recycled row does not keep the
				// previous face's look.
				if (auditMap.get(face.getFaceId()) != null)// 是否处于选中状态
				{
					holder.itemSelected.setVisibility(View.VISIBLE);
					ColorMatrix cm = new ColorMatrix();
					// Multiplies red, green and blue by 0.6 and leaves alpha as it is, which
					// darkens the picture: a channel value of 200 becomes 120.
					float[] array = { 0.6f, 0, 0, 0, 0,
							0, 0.6f, 0, 0, 0,
							0, 0, 0.6f, 0, 0,
							0, 0, 0, 1, 0};
					cm.set(array);
					holder.icon.setColorFilter(new ColorMatrixColorFilter(cm));
				} else {
					holder.itemSelected.setVisibility(View.GONE);
					holder.icon.setColorFilter(null);
				}
			}
			face.getStatus();
			setFaceImage(holder.icon, face, position);
			holder.who.setText(face.getStaName());
			// An empty department clears the text, so a recycled row does not keep the
			// previous face's department.
			if(!StringUtil.isEmpty(face.getDepName())){
				holder.dep.setText(face.getDepName());
			} else {
				holder.dep.setText("");
			}
			
			// A new listener is made on each bind, capturing this row's position and holder.
			holder.layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Acts only when the parent of the tapped layout is the row view that getView
					// tagged with a Holder.
					Object object = ((View) v.getParent()).getTag();
					if (object instanceof Holder) {
						CollectFace collectFace = list.get(position);
						// Only faces with status 2 can be selected; taps on faces with any other
						// status do nothing.
						if(collectFace.getStatus() == 2)
						{
							isEditting = true;
							if (callback != null)
							{
								callback.onListenPageStatus(isEditting);
							}
							if (auditMap == null)
							{
								auditMap = new HashMap<String, String>();
							}
							if(collectFace != null)
							{
								String id = collectFace.getFaceId();
								// Toggles the face. An absent id is added and the icon dimmed; a
								// present id is removed and the look cleared. notifyDataSetChanged
								// then rebinds every visible row from the map.
								if(StringUtil.isEmpty(auditMap.get(id)))
								{
									ColorMatrix cm = new ColorMatrix();
									float[] array = { 0.6f, 0, 0, 0, 0,
											0, 0.6f, 0, 0, 0,
											0, 0, 0.6f, 0, 0,
											0, 0, 0, 1, 0};
									cm.set(array);
									holder.icon.setColorFilter(new ColorMatrixColorFilter(cm));
									
									
									holder.icon.setColorFilter(new ColorMatrixColorFilter(cm));
									holder.itemSelected.setVisibility(View.VISIBLE);
									auditMap.put(id, id);
								}else
								{
									holder.icon.setColorFilter(null);
									holder.itemSelected.setVisibility(View.GONE);
									auditMap.remove(id);
								}
								notifyDataSetChanged();
							}
							if(callback != null)
							{
								callback.onListenAuditMap(auditMap);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Adds the id of every non-null face, tells the CallBack, then refreshes. Unlike selectAll, it
	 * reads list without a null check.
	 */
	public void oneKey(){
		if (auditMap == null)
		{
			auditMap = new HashMap<String, String>();
		}
		for(int i=0; i<list.size(); i++){
			CollectFace face = list.get(i);
			if(face != null){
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
	 * A null argument is ignored and the current list is kept. The selection is not reset, so ids
	 * from the old list stay in auditMap.
	 */
	public void setList(ArrayList<CollectFace> l){
		if(l != null){
			list = null;
			list = l;
			notifyDataSetChanged();
		}
	}
	
	public ArrayList<CollectFace> getList(){
		return list;
	}
	
	/**
	 * Empties the map in place, so references obtained from getAuditMap also become empty. The
	 * CallBack is not told.
	 */
	public void cleanAuditMap(){
		if(auditMap != null){
			auditMap.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Makes the same selection as oneKey but does not notify the CallBack.
	 */
	public void selectAll(){
		if (auditMap == null)
		{
			auditMap = new HashMap<String, String>();
		}
		if(list != null){
			for(int i=0; i<list.size(); i++){
				CollectFace face = list.get(i);
				if(face != null){
					auditMap.put(face.getFaceId(), face.getFaceId());
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Builds upload descriptors, in list order, only for faces with a non-empty file id. Faces
	 * without one are skipped, so the result can be shorter than list.
	 */
	public ArrayList<PicInfo> getPicList(){
		ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
		if(list != null){
			for(int i=0; i<list.size(); i++){
				CollectFace face = list.get(i);
				if(face != null){
					PicInfo info = new PicInfo();
					String fileId = face.getFileId();
					if(!StringUtil.isEmpty(fileId))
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
		// When the face has a file id, asks the worker for the small thumbnail named by that id
		// plus .cam, keyed by pos. Otherwise it shows the tx placeholder right away.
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
		ImageView itemSelected = null;
	}
	
	public interface CallBack
	{
		void onListenAuditMap(HashMap<String, String> map);
		void onListenClickedFace(CollectFace face, int position);
		void onListenPageStatus(boolean b);
	}

	/**
	 * Locks the image worker for touch scroll (1) and fling (2). Idle (0) does nothing here.
	 */
	AbsListView.OnScrollListener onScrollListener =new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case 0:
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

	};
}
