/*
 * Binds a list of GHWokLog entries to ListView rows, filling each row with a date, an optional
 * avatar and staff name, four formatted figures, a remark, a location, a reject reason, a picture
 * grid, praise names and a nested comment list. getView reuses a Holder per row, and setView runs
 * a fixed chain of setters that ends by attaching click listeners. The public update methods find
 * an entry by log id, edit the shared mList in place and call notifyDataSetChanged so the list
 * redraws. A scroll listener locks both image workers while the list moves and unlocks them for
 * the visible range once it stops. Clicks are passed to the hosting GHMangerWorkLogActivity or
 * GHStaffWorkLogActivity, to GHCommentTask or GHDelCommentTask, or to other activities.
 */
package com.cyvonia.cam.android.ghworkLog.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.ghworkLog.activity.GHAddWorkLogActivity;
import com.cyvonia.cam.android.ghworkLog.activity.GHMangerWorkLogActivity;
import com.cyvonia.cam.android.ghworkLog.activity.GHStaffWorkLogActivity;
import com.cyvonia.cam.android.ghworkLog.bean.GHLogComment;
import com.cyvonia.cam.android.ghworkLog.bean.GHPraises;
import com.cyvonia.cam.android.ghworkLog.bean.GHWokLog;
import com.cyvonia.cam.android.ghworkLog.task.GHCommentTask;
import com.cyvonia.cam.android.ghworkLog.task.GHDelCommentTask;
import com.cyvonia.cam.android.ghworkLog.utils.GHUtils;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.newlog.activity.BodyMapActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.transfer.adapter.ListPicGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class GHManagerLogAdapter extends BaseAdapter {
	public final static String POSITION = "position";
	/**
	 * The caller's list itself, not a copy, so the update methods below change entries the caller
	 * also holds.
	 */
	private ArrayList<GHWokLog> mList;
	public static final String COMMENT_ID = "commentId";
	private Context mContext;
	private CAMApp app;
	private Handler mHandler;
	/**
	 * Staff by id for the current tenant, fetched once in the constructor; setHead falls back to
	 * the staff database when an id is missing here.
	 */
	private HashMap<String, Staff> staffMap;
	private ImageWorker mImageWorker;
	/**
	 * Written after layout with the height of whichever row's comment list was measured most
	 * recently, so it is not tied to one row.
	 */
	private int commentHeight;
	/**
	 * True selects the manager layout, where avatars appear for the first entry of each person;
	 * false hides the head and the name row.
	 */
	private boolean isManger;
	/**
	 * Read by the scroll listener's loadImage, which is only registered when this is non-null.
	 */
	private ListView listView;
	private ImageWorker mAvatarImageWorker;
	
	/**
	 * Prepares two image workers, one for log pictures and one for avatars, each with thumbnail
	 * mode and its own placeholder drawable, before any row is bound.
	 */
	public GHManagerLogAdapter(Context con, ArrayList<GHWokLog> list,
			Handler handler, ListView listView, boolean ismanger) {
		mContext = con;
		mList = list;
		this.listView = listView;
		isManger = ismanger;
		this.app = CAMApp.getInstance();
		mHandler = handler;
		mImageWorker = CAMApp.getInstance().getImageWorkerObj();
		// Falls back to ImageWorker.getInstance when the application has no shared picture worker.
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(mContext);
		}
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
		// 显示头像
		mAvatarImageWorker = ((CAMApp) mContext.getApplicationContext())
				.getAvatarImageWorkerObj();
		// The avatar worker follows the same fallback, and it gets the default head drawable as
		// its loading image rather than the empty photo.
		if (mAvatarImageWorker == null) {
			mAvatarImageWorker = ImageWorker.getInstance(mContext);
		}
		mAvatarImageWorker.restore();
		mAvatarImageWorker.setIsThumb(true);
		mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);

		// loadImage dereferences listView, so the scroll listener is attached only when a ListView
		// was supplied.
		if (listView!=null) {
			listView.setOnScrollListener(onScrollListener);
		}
		staffMap = CAMApp.getInstance().getStaffMap(CAMApp.tenant, false);
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so the ListView never calls getView for it.
		if(mList!=null&&mList.size()>0){
			return mList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for a null or empty list; otherwise the position must be in range,
		// because mList.get throws for positions outside it.
		if(mList!=null&&mList.size()>0){
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Holder holder=null;
		// A Holder is created once per inflated row and kept as its tag; recycled rows carry the
		// previous entry's view state, so each setter must set every view it controls for both
		// outcomes.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.gh_log_item, null);
			holder=new Holder(view);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		setView(holder, position);
		
		return view;
	}
	/**
	 * The order matters: setShowDate fixes visibility first, setContent resets the split labels
	 * before SetText runs, and setEvent replaces any listeners left over from a recycled row.
	 */
	private void setView(final Holder holder, int position) {
		final GHWokLog worklog = mList.get(position);
		/**设置是否显示员工头像*/
		setShowDate(worklog,holder,position);
		setContent(holder,worklog);
		setPics(holder, worklog, position);
		setPraises(holder, worklog);
		setComments(holder, worklog, position);
		setEvent(worklog, holder , position);
		
	}
	
	/**
	 * In manager mode only an entry flagged isFirstPersion gets an avatar; the others use
	 * INVISIBLE instead of GONE so their content stays aligned with the avatar column. In staff
	 * mode the head and name row are removed entirely.
	 */
	private void setShowDate(GHWokLog worklog, Holder holder, int position) {
		
		if (isManger) {
			if(worklog.isFirstPersion()){
				setHead(holder, position, worklog);
			}else {
				holder.head.setVisibility(View.INVISIBLE);
			}
		}else {
			holder.head.setVisibility(View.GONE);
			holder.nameLay.setVisibility(View.GONE);
		}
		/**是否显示日期*/
		if (worklog.isShowDate()) {
			holder.dateLay.setVisibility(View.VISIBLE);
		}else {
			holder.dateLay.setVisibility(View.GONE);
		}
		if (worklog.isShowLine()) {
			// The last row never shows its divider, even when isShowLine is true; with five
			// entries, position 4 hides it and positions 0 to 3 show it.
			if(position!=mList.size()-1){
				holder.dividerLine.setVisibility(View.VISIBLE);
			}else {
				holder.dividerLine.setVisibility(View.INVISIBLE);
			}
			
		}else {
			holder.dividerLine.setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * New listeners are made on each bind so they capture this row's current worklog and position,
	 * not those of the entry the view last displayed.
	 */
	private void setEvent(GHWokLog worklog, Holder holder , int position) {
		holder.commentBtn.setOnClickListener(new CommentOnclick(worklog, position,holder));
		holder.praiseBtn.setOnClickListener(new PraiseOnclick(worklog, position));
		holder.item.setOnClickListener(new ItemOnclick(worklog, position));
		holder.locationLay.setOnClickListener(new AddressOnclick(worklog));
	}

	/**
	 * The position is stored as the head's tag before any avatar load. The staff is looked up in
	 * staffMap first, then in the tenant's staff database, and a missing staff or staff id falls
	 * back to the default head image.
	 */
	private void setHead(final Holder holder, int position,final GHWokLog worklog) {
		holder.head.setVisibility(View.VISIBLE);
		holder.head.setTag(position);
		String staffid = worklog.getStaffId();
		 Staff staff = null;
		if (staffMap == null || StringUtil.isEmpty(staffid)) {
			loadAvatar(null, holder.head, position, null);
		} else {
			 staff = staffMap.get(staffid);
			// The database lookup runs only when a tenant is set, because the helper is keyed by
			// CAMApp.tenant.
			if (staff == null && !StringUtil.isEmpty(CAMApp.tenant)) {
				staff = app.getStaffInfoDbHelper(CAMApp.tenant).selectStaff(staffid);
			}
			if (staff != null) {
				loadAvatar(staff.getIconCustom(), holder.head, position, staff);
				holder.head.setOnClickListener(new FaceOnclick(staff));
			} else {
				loadAvatar(null, holder.head, position, staff);
			}
		}
	}

	/**
	 * Appends the comment to the first entry whose id equals logid, creating the list when it is
	 * null. An empty logid or an unknown id changes nothing and triggers no redraw.
	 */
	public void updateComment(String logid, GHLogComment comment) {
		for (int i = 0; i < mList.size(); i++) {
			if (!StringUtil.isEmpty(logid) && logid.equals(mList.get(i).getId())) {
				ArrayList<GHLogComment> comments = mList.get(i).getComments();
				if (comments == null) {
					comments = new ArrayList<GHLogComment>();
				}
				comments.add(comment);
				mList.get(i).setComments(comments);
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Removes the first comment whose id equals comid from the first matching log, then returns at
	 * once; the loop stops at that log even when no comment matched. Each comment must have a
	 * non-null id, since getId().equals is called on it.
	 */
	public void DelComment(String comid, String logid) {
		for (int i = 0; i < mList.size(); i++) {
			if (!StringUtil.isEmpty(logid) && logid.equals(mList.get(i).getId())) {
				ArrayList<GHLogComment> comments = mList.get(i).getComments();
				if (comments != null && comments.size() > 0) {
					for (int j = 0; j < comments.size(); j++) {
						GHLogComment comment = comments.get(j);
						if (comment.getId().equals(comid)) {
							comments.remove(comment); // 将删除的评论移除
							notifyDataSetChanged();
							return;
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Builds a praise from the signed-in staff with the server's praiseid and appends it. If the
	 * self staff is unknown the loop breaks without adding anything. No duplicate check is made
	 * here; PraiseOnclick uses GHUtils.isCanPut to choose between adding and deleting.
	 */
	public void updatePraise(String praiseid, String logid) {
		for (int i = 0; i < mList.size(); i++) {
			if (!StringUtil.isEmpty(logid) && logid.equals(mList.get(i).getId())) {
				ArrayList<GHPraises> praises = mList.get(i).getPraises();
				if (praises == null) {
					praises = new ArrayList<GHPraises>();
				}
				GHPraises praise = new GHPraises();
				Staff staff = app.getSelfStaff();
				if (staff == null) {
					break;
				}
				praise.setStaff(staff.getId());
				praise.setStaffName(staff.getName());
				praise.setLogId(logid);
				praise.setId(praiseid);
				praises.add(praise);
				mList.get(i).setPraises(praises);
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Removes the first praise whose staff id equals the signed-in staff id, found by comparing
	 * against app.getSelfId, and redraws only when one was removed.
	 */
	public void cancelPraise(String logid) {
		for (int i = 0; i < mList.size(); i++) {
			if (!StringUtil.isEmpty(logid) && logid.equals(mList.get(i).getId())) {
				ArrayList<GHPraises> praises = mList.get(i).getPraises();
				if (praises != null && praises.size() > 0) {
					for (int j = 0; j < praises.size(); j++) {
						GHPraises praise = praises.get(j);
						if (praise.getStaff().equals(app.getSelfId())) {
							praises.remove(praise);
							notifyDataSetChanged();
							return;
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Copies the edited log's fields into the existing entry instead of replacing it, so the
	 * object held in mList keeps its identity. Every entry's id must be non-null because
	 * getId().equals is called on each.
	 */
	public void updateLog(GHWokLog log) {
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			GHWokLog worklog = mList.get(i);
			if (worklog.getId().equals(log.getId())) {
				worklog.setId(log.getId());
				worklog.setStaffId(log.getStaffId());
				worklog.setDate(log.getDate());
				worklog.setZjl(log.getZjl());
				worklog.setTyxl(log.getTyxl());
				worklog.setYzsf(log.getYzsf());
				worklog.setKstxl(log.getKstxl());
				worklog.setContent(log.getContent());
				worklog.setAddress(log.getAddress());
				worklog.setLat(log.getLat());
				worklog.setLng(log.getLng());
				// Saving an edited log clears its rejected state and reason, so the reject label
				// and the reason line disappear on the next bind.
				worklog.setReject(false);
				worklog.setReason("");
				worklog.setPicList(log.getPicList());
				worklog.setPraises(log.getPraises());
				worklog.setComments(log.getComments());
				notifyDataSetChanged();
				break;
			}
		}
	}
	/**
	 * Marks the first entry whose id equals logId as rejected and stores the reason; setContent
	 * then shows the reject label and the reason line.
	 */
	public void updateByReject(String logId, String reason) {
		for (int i = 0; i < mList.size(); i++) {
			GHWokLog worklog = mList.get(i);
			if (worklog.getId().equals(logId)) {
				worklog.setReason(reason);
				worklog.setReject(true);
				notifyDataSetChanged();
				break;
			}
		}
	
	}

	/**
	 * Fills the date, the staff name, the four figures, the reject label, the remark, the location
	 * and the reject reason. Each optional line is hidden with GONE when its value is empty.
	 */
	private void setContent(Holder holder, GHWokLog worklog) {
		String formatStr = com.cyvonia.cam.android.phone.util.DatePeriodUtil.getFriendlyDate(worklog.getDate(), false);
		Staff staff = staffMap.get(worklog.getStaffId());
		holder.dateTv.setText(formatStr);
		if (staff!=null) {
			holder.staffNameTv.setText(staff.getName());
		}
		// Resets the split labels to their one-line layout on every bind; SetText may switch them
		// afterwards, and a recycled row could otherwise keep the previous row's arrangement.
		holder.zjlTv1.setVisibility(View.GONE);
		holder.tyxlTv.setVisibility(View.VISIBLE);
		holder.kstxlTv.setVisibility(View.VISIBLE);
		holder.yzsfTv1.setVisibility(View.GONE);
		// Concatenating with "" turns the value into a string before GHUtils formats it.
		holder.zjlTv.setText("值机量："+GHUtils.formatSum(""+worklog.getZjl())+"人");
		holder.tyxlTv.setText("托运行李："+GHUtils.formatSum(""+worklog.getTyxl())+"件");
		holder.yzsfTv.setText("逾重收费："+GHUtils.formatMoney(""+worklog.getYzsf())+"元");
		holder.kstxlTv.setText("卡手提行李："+GHUtils.formatSum(""+worklog.getKstxl())+"件");
		
		setLine(holder,worklog);
		
		// Managers see the reject state in stateTv1 and staff see it in stateTv0, matching the
		// Holder field notes.
		if (worklog.isReject()) {
			if (isManger) {
				holder.stateTv1.setText("已驳回");
			}else {
				holder.stateTv0.setText("已驳回");
			}
		}else {
			holder.stateTv0.setText("");
			holder.stateTv1.setText("");
		}
		if (!StringUtil.isEmpty(worklog.getContent())) {
			holder.remarkTv.setVisibility(View.VISIBLE);
			holder.remarkTv.setText("备注:"+worklog.getContent());
		}else {
			holder.remarkTv.setVisibility(View.GONE);
		}
		if (!StringUtil.isEmpty(worklog.getAddress())) {
			holder.locationLay.setVisibility(View.VISIBLE);
			holder.locationTv.setText(worklog.getAddress());
		}else {
			holder.locationLay.setVisibility(View.GONE);
		}
		
		if (!StringUtil.isEmpty(worklog.getReason())) {
			holder.rejectTv.setVisibility(View.VISIBLE);
			holder.rejectTv.setText("驳回原因："+worklog.getReason());
		}else {
			holder.rejectTv.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Each SetText is posted to its view's message queue so it runs after layout, when
	 * getLineCount reflects how the text actually wrapped.
	 */
	private void setLine(Holder holder,GHWokLog worklog) {
		holder.zjlTv.post(new SetText(holder, worklog,1));
		holder.tyxlTv.post(new SetText(holder, worklog,2));
		holder.yzsfTv.post(new SetText(holder, worklog,3));
		holder.kstxlTv.post(new SetText(holder, worklog,4));
	}

	/**
	 * Shows the grid only when the log has pictures, with a new ListPicGridAdapter on each bind. A
	 * click opens the viewer for finished uploads; the log's owner can also restart an unfinished
	 * upload.
	 */
	private void setPics(Holder holder, GHWokLog worklog, int position) {
		
		final ArrayList<PicInfo> picInfos = worklog.getPicList();
		if (picInfos != null && picInfos.size() > 0) {
			holder.picGrid.setVisibility(View.VISIBLE);
			// A ColorDrawable of color 0 is transparent, which removes the grid's visible press
			// highlight.
			holder.picGrid.setSelector(new ColorDrawable(0));
			ListPicGridAdapter adapter = new ListPicGridAdapter(position, picInfos, mContext, mImageWorker, 22);
			holder.picGrid.setAdapter(adapter);
			final String staffId = worklog.getStaffId();
			holder.picGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long arg3) {
					PicInfo pic = picInfos.get(index);
					// The owner is the staff whose id equals app.getSelfId; a null staffId takes
					// the non-owner branch.
					if (staffId != null
							&& staffId.equals(app.getSelfId())) {
						// An upload progress of exactly 100 counts as finished; any other value
						// means the picture is not yet on the server.
						if (pic.getUpload_progress() == 100) {
							Animation pushDown = AnimationUtils.loadAnimation(mContext,
									R.anim.grid_item_alpha_anim);
							view.startAnimation(pushDown);
							imageBrower(index, picInfos);
						} else {
							// The upload restarts only when the named upload service is not
							// running; otherwise a short message is shown and nothing is queued.
							if (!ServiceUtil.isServiceRunning(mContext,
									"com.cyvonia.cam.android.customervisit.service.UploadVisitImgService")) {
								ArrayList<PicInfo> list = new ArrayList<PicInfo>();
								list.add(pic);
								// The picture is tagged with the log id and self id before it is
								// handed to PhotoTransfer, so the upload is linked to this log.
								pic.setLog_id(worklog.getId());
								pic.setStaffID(app.getSelfId());
								PhotoTransfer photoTransfer = new PhotoTransfer(
										CAMApp.getInstance(),
										CAMApp.getInstance());
								photoTransfer.startUploadService(list, 22);
							} else {
								T.showShort(mContext,
										"努力上传中，请稍候...");
							}
						}
					} else {
						// Other viewers can open finished pictures only, and a click on an
						// unfinished one does nothing.
						if (pic.getUpload_progress() == 100) {
							Animation pushDown = AnimationUtils.loadAnimation(mContext,
									R.anim.grid_item_alpha_anim);
							view.startAnimation(pushDown);
							imageBrower(index, picInfos);
						}
					}
				}
			});
		} else {
			holder.picGrid.setVisibility(View.GONE);
		}
	
		
	}

	/**
	 * Shows the nested comment list with a fresh GHLogCommentAdapter and item click handler, or
	 * hides it when there are no comments.
	 */
	private void setComments(final Holder holder, final GHWokLog worklog, final int position) {
		final ArrayList<GHLogComment> comments = worklog.getComments();
		if (comments != null && comments.size() > 0) {
			holder.commentListView.setDividerHeight(0);
			holder.commentListView.setVisibility(View.VISIBLE);
			// getHeight is zero before layout, so the height is read in a posted runnable that
			// runs after the list is measured.
			holder.commentListView.post(new Runnable() {
				@Override
				public void run() {
					commentHeight = holder.commentListView.getHeight();
				}
			});
			GHLogCommentAdapter adapter = new GHLogCommentAdapter(mContext,
					comments, mHandler);
			holder.commentListView.setAdapter(adapter);
			holder.commentListView.setOnItemClickListener(new ComentItemClick(position, comments));
		} else {
			holder.commentListView.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Opens PhotoFilterActivity at the tapped index with the row's whole picture list and deletion
	 * turned off.
	 */
	private void imageBrower(int position, ArrayList<PicInfo> urls1) {
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", urls1);
		intent.putExtra("image_index", position);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 1);
		mContext.startActivity(intent);
	}

	/**
	 * GHUtils.isCanPut chooses the icon, and PraiseOnclick uses the same test to choose between
	 * add and delete, so the icon and the click's action stay in step.
	 */
	public void setPraises(Holder holder, GHWokLog worklog) {
		ArrayList<GHPraises> praises = worklog.getPraises();
		if (praises != null && praises.size() > 0) {
			if (GHUtils.isCanPut(praises, app.getSelfId())) {
				holder.praiseImg.setBackgroundResource(R.drawable.nozan);
			}else {
				holder.praiseImg.setBackgroundResource(R.drawable.zan);
			}
			holder.praiseStaffsLay.setVisibility(View.VISIBLE);
			holder.praiseStaffsTv.setText(getNameStringByArray(praises));
		} else {
			holder.praiseStaffsLay.setVisibility(View.GONE);
			holder.praiseImg.setBackgroundResource(R.drawable.nozan);
		}
		
	}
	
	/**
	 * Joins staff names with commas and strips the final comma, skipping null entries; ["A","B"]
	 * builds "A,B," and returns "A,B". An empty list returns "".
	 */
	public static String getNameStringByArray(ArrayList<GHPraises> mPraises) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < mPraises.size(); i++) {
			GHPraises praise = mPraises.get(i);
			if (mPraises.get(i) == null) {
				continue;
			}
			builder.append(praise.getStaffName());
			builder.append(",");
		}
		String names = builder.toString();
		if (!StringUtil.isEmpty(names) && names.endsWith(",")) {
			names = names.substring(0, names.length() - 1);
		}
		return names;
	}
	/**
	 * With no avatar it shows the default head and no text. Otherwise it keeps the staff name's
	 * last two characters, so "ABCD" becomes "CD", and the avatar type picks a colored circle with
	 * that text, a downloaded picture, or no change. The avatar is non-null only when staff is
	 * non-null, as setHead passes them.
	 */
	@SuppressLint("NewApi")
	private void loadAvatar(AvatarImage avatar, CircleTextImageView iv,
			final int position, Staff staff) {
		int type;
		String name = "";
		if (avatar != null) {
			if (staff.getName().length() > 2) {
				name = staff.getName().substring(staff.getName().length() - 2);
			} else {
				name = staff.getName();
			}
			type = avatar.getType();
			switch (type) {
			case 0:
				iv.setFillColorResource(CAMApp.osFaceImg[0]);
				iv.setText(name);
				iv.setTextColor(Color.WHITE);
				iv.setImageDrawable(null);
				break;
			// Type 1 stores a one-based index into CAMApp.osFaceImg as its name, so "3" selects
			// osFaceImg[2]; the name must parse as an integer within the array.
			case 1:
				iv.setText(name);
				String strId = avatar.getName();
				int id = Integer.valueOf(strId);
				iv.setFillColorResource(CAMApp.osFaceImg[id - 1]);
				iv.setImageDrawable(null);
				iv.setTextColor(Color.WHITE);
				break;
			case 2:
				setHeadImage(iv, avatar, position, staff.getId(), staff);
				break;
			default:
				break;
			}
		} else {
			iv.setText("");
			iv.setImageResource(R.drawable.chat_default_head);
		}
	}

	/**
	 * Parses the upload time from the picture name: the digits after the first "_" up to the first
	 * "." or the end. "abc_1700.jpg" gives 1700, and "1700.jpg" also gives 1700 because
	 * indexOf("_") returns -1 and the substring starts at 0.
	 */
	private void setHeadImage(CircleTextImageView iv, AvatarImage avatar,
			int position, String staffId, Staff staff) {
		String pictureName = avatar.getName();
		String name = "";
		if (staff.getName().length() > 2) {
			name = staff.getName().substring(staff.getName().length() - 2);
		} else {
			name = staff.getName();
		}
		if (!StringUtil.isEmpty(pictureName)) {
			int index = pictureName.indexOf(".");
			PicInfo pic = new PicInfo();
			pic.setPicName(pictureName);
			if (!StringUtil.isEmpty(avatar.getFileId())) {
				pic.setFileId(avatar.getFileId());
				// A name that does not parse leaves the PicInfo upload time unset and drops into
				// the text avatar branch below.
				try {
					if (index == -1) {
						long uploadTime = Long.parseLong(pictureName
								.substring(pictureName.indexOf("_") + 1,
										pictureName.length()));
						pic.setUploadTime(uploadTime);
					} else {
						long uploadTime = Long.parseLong(pictureName
								.substring(pictureName.indexOf("_") + 1, index));
						pic.setUploadTime(uploadTime);
					}
				} catch (Exception e) {
					
				}
				// An upload time of 0 shows the first osFaceImg color with the short name instead
				// of starting a download.
				if (pic.getUploadTime() == 0) {
					iv.setFillColorResource(CAMApp.osFaceImg[0]);
					iv.setText(name);
					iv.setImageDrawable(null);
					iv.setTextColor(Color.WHITE);
				} else {
					iv.setText("");
					pic.setStaffID(staffId);
					mAvatarImageWorker.loadImage(position, pic, iv, null,
							"small", new PhotoTransfer.DownloadPicCallBack() {
								@Override
								public void onPreExecute() {
								}

								@Override
								public void onPostExecute(int result) {
									// A result of 0 schedules a redraw 200 milliseconds later on
									// the main looper, so rows bound while the download ran pick
									// up the new image.
									if (result == 0) {
										Handler handler = new Handler(mContext
												.getMainLooper());
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												notifyDataSetChanged();
											}
										}, 200);
									}
								}
							}, 5);
				}

			} else {
				// Without a file id no download can start, so the header6 color circle with the
				// short name is shown.
				iv.setFillColorResource(R.color.header6);
				iv.setText(name);
				iv.setImageDrawable(null);
				iv.setTextColor(Color.WHITE);
			}
		} else {
			iv.setFillColorResource(R.color.header6);
			iv.setText(name);
			iv.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Both workers are locked while the user drags or flings and unlocked when scrolling stops, so
	 * image loads run only for rows that stay on screen.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_IDLE: // 滑动停止
				loadImage();
				break;
			case SCROLL_STATE_TOUCH_SCROLL: // 正在滚动
				mImageWorker.lock();
				mAvatarImageWorker.lock();
				break;
			case SCROLL_STATE_FLING: // 停手时，松开滑动，跳跃滑动
				mImageWorker.lock();
				mAvatarImageWorker.lock();
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		// Limits loading to the visible positions. getLastVisiblePosition can count header or
		// footer rows, so end is clamped to the last data row; with 10 entries and a last visible
		// position of 10, end becomes 9.
		public void loadImage() {
			int start = listView.getFirstVisiblePosition();
			int end = listView.getLastVisiblePosition();
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			mImageWorker.setLoadLimit(start, end);
			mImageWorker.unlock();
			mAvatarImageWorker.setLoadLimit(start, end);
			mAvatarImageWorker.unlock();
		}
	};

	/**
	 * Finds the matching log, then the picture whose name equals picName, and renames it to
	 * stringExtra with the new progress. An empty stringExtra leaves the picture unchanged, and
	 * the method returns after the first name match either way.
	 */
	public void updatePicPro(String logid, String picName,
			String stringExtra, int progress) {
		for (int i = 0; i < mList.size(); i++) {
			if (!StringUtil.isEmpty(logid) && logid.equals(mList.get(i).getId())) {
				ArrayList<PicInfo> picList = mList.get(i).getPicList();
				if (picList != null && picList.size() > 0) {
					for (int j = 0; j < picList.size(); j++) {
						if (!StringUtil.isEmpty(picName) && picName.equals(picList.get(j).getPicName())) {
							if (!StringUtil.isEmpty(stringExtra)) {
								picList.get(j).setPicName(stringExtra);
								picList.get(j).setUpload_progress(progress);
								notifyDataSetChanged();
							}
							return;
						}
					}
				}
				break;
			}
		}
		
	}
	/**
	 * Runs after layout. When any of the four labels wraps onto more than one line, the second
	 * figure of its pair moves into zjlTv1 or yzsfTv1 and the original label is hidden. Types 1
	 * and 2 act on the zjl and tyxl pair, and types 3 and 4 on the yzsf and kstxl pair.
	 */
	private class SetText implements Runnable{
		Holder holder;
		GHWokLog worklog;
		int type;
		public SetText(Holder holder,GHWokLog worklog,int type) {
			this.holder = holder;
			this.worklog = worklog;
			this.type=type;
		}
		@Override
		public void run() {
			switch (type) {
			case 1:
				if (holder.zjlTv.getLineCount()>1) {
					holder.zjlTv.setText("值机量："+GHUtils.formatSum(""+worklog.getZjl())+"人");
					holder.zjlTv1.setText("托运行李："+GHUtils.formatSum(""+worklog.getTyxl())+"件");
					holder.zjlTv1.setVisibility(View.VISIBLE);
					holder.tyxlTv.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (holder.tyxlTv.getLineCount()>1) {
					holder.zjlTv.setText("值机量："+GHUtils.formatSum(""+worklog.getZjl())+"人");
					holder.zjlTv1.setText("托运行李："+GHUtils.formatSum(""+worklog.getTyxl())+"件");
					holder.zjlTv1.setVisibility(View.VISIBLE);
					holder.tyxlTv.setVisibility(View.GONE);
				}
				break;
			case 3:
				if (holder.yzsfTv.getLineCount()>1) {
					holder.yzsfTv.setText("逾重收费："+GHUtils.formatMoney(""+worklog.getYzsf())+"元");
					holder.yzsfTv1.setText("卡手提行李："+GHUtils.formatSum(""+worklog.getKstxl())+"件");
					holder.yzsfTv1.setVisibility(View.VISIBLE);
					holder.kstxlTv.setVisibility(View.GONE);
				}
				break;
			case 4:
				if (holder.kstxlTv.getLineCount()>1) {
					holder.yzsfTv.setText("逾重收费："+GHUtils.formatMoney(""+worklog.getYzsf())+"元");
					holder.yzsfTv1.setText("卡手提行李："+GHUtils.formatSum(""+worklog.getKstxl())+"件");
					holder.yzsfTv1.setVisibility(View.VISIBLE);
					holder.kstxlTv.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Sends message 9700 to the host's handler first. GHUtils.isCanPut then chooses between a
	 * GHCommentTask of type 3 that adds a praise and a GHDelCommentTask that deletes the self
	 * praise found by GHUtils.getPraiseID.
	 */
	private class PraiseOnclick implements OnClickListener {
		private GHWokLog worklog;
		private int position;
		public PraiseOnclick(GHWokLog worklog, int position) {
			this.worklog = worklog;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			mHandler.sendEmptyMessage(9700);
			if (GHUtils.isCanPut(worklog.getPraises(), app.getSelfId())) {
				GHCommentTask task=new GHCommentTask(mContext, mHandler, null);
				task.setLogId(worklog.getId());
				task.setType(3);//设置为点赞
				task.commentOrPriase();
			}else {
				GHDelCommentTask task=new GHDelCommentTask(mContext, mHandler, null);
				task.setType(3);//设置为点赞
				task.setCommentId(GHUtils.getPraiseID(worklog.getPraises(), app.getSelfId()));
				task.setLogid(worklog.getId());
				task.del();
			}
			
		}
		
	}
	/**
	 * Opens GHAddWorkLogActivity with the log only for some logs. With CAMApp.isMR set, the owner
	 * can open only rejected logs, using request code 1, and anyone else can open any log with
	 * request code 2. Without it, only the owner's rejected logs open.
	 */
	private class ItemOnclick  implements OnClickListener {
		private GHWokLog worklog;
		private int position;
		public ItemOnclick(GHWokLog worklog, int position) {
			this.worklog = worklog;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("worklog", worklog);
			intent.setClass(mContext, GHAddWorkLogActivity.class);
			if (CAMApp.isMR) {
				// getStaffId must be non-null here, since equals is called on it.
				if (worklog.getStaffId().equals(app.getSelfId())) {
					if(worklog.isReject()){
						if (mContext instanceof GHMangerWorkLogActivity) {
							((GHMangerWorkLogActivity) mContext).startActivityForResult(intent, 1);
							((GHMangerWorkLogActivity) mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}else if (mContext instanceof GHStaffWorkLogActivity) {
							((GHStaffWorkLogActivity) mContext).startActivityForResult(intent, 1);
							((GHStaffWorkLogActivity) mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}
					}
				}else {
					// The activity starts only when the context is one of the two host activities,
					// because startActivityForResult and the transition need an activity.
					if (mContext instanceof GHMangerWorkLogActivity) {
						((GHMangerWorkLogActivity) mContext).startActivityForResult(intent, 2);
						((GHMangerWorkLogActivity) mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}else if (mContext instanceof GHStaffWorkLogActivity) {
						((GHStaffWorkLogActivity) mContext).startActivityForResult(intent, 2);
						((GHStaffWorkLogActivity) mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				}
			}else {
				if(worklog.isReject()&&worklog.getStaffId().equals(app.getSelfId())){
					if (mContext instanceof GHMangerWorkLogActivity) {
						((GHMangerWorkLogActivity) mContext).startActivityForResult(intent, 1);
						((GHMangerWorkLogActivity) mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}else if (mContext instanceof GHStaffWorkLogActivity) {
						((GHStaffWorkLogActivity) mContext).startActivityForResult(intent, 1);
						((GHStaffWorkLogActivity) mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				}
			}
		}
		
	}
	/**
	 * Asks the host activity to show its comment input for this log, passing the row's divider
	 * view along with the entry and position.
	 */
	private class CommentOnclick  implements OnClickListener {
		private GHWokLog worklog;
		private int position;
		private Holder holder;
		public CommentOnclick(GHWokLog worklog, int position, Holder holder) {
			this.worklog = worklog;
			this.position = position;
			this.holder = holder;
		}
		@Override
		public void onClick(View v) {
			if (mContext instanceof GHMangerWorkLogActivity) {
				((GHMangerWorkLogActivity) mContext).showEditText(worklog, position,holder.dividerLine);
			}else if (mContext instanceof GHStaffWorkLogActivity) {
				((GHStaffWorkLogActivity) mContext).showEditText(worklog, position,holder.dividerLine);
			}
		}
	}
	/**
	 * Opens BodyMapActivity with the log's coordinates and address and a fixed title string, using
	 * the slide transition of whichever host activity owns the list.
	 */
	private class AddressOnclick implements OnClickListener {
		GHWokLog worklog;
		public AddressOnclick(GHWokLog worklog) {
			this.worklog = worklog;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, BodyMapActivity.class);
			intent.putExtra("lat", worklog.getLat());
			intent.putExtra("lng", worklog.getLng());
			intent.putExtra("address", worklog.getAddress());
			intent.putExtra("staffname", "位置");
			if (mContext instanceof GHMangerWorkLogActivity) {
				((GHMangerWorkLogActivity) mContext).startActivity(intent);
				((GHMangerWorkLogActivity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}else if (mContext instanceof GHStaffWorkLogActivity) {
				((GHStaffWorkLogActivity) mContext).startActivity(intent);
				((GHStaffWorkLogActivity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
			
		}

	}
	/**
	 * Attached in setHead only when a staff record was found. It opens the staff's profile, and
	 * only from GHMangerWorkLogActivity; any other context gets just the animation.
	 */
	class FaceOnclick implements OnClickListener {
		Staff staff;
		public FaceOnclick(Staff staff) {
			this.staff = staff;
		}
		@Override
		public void onClick(View v) {
			Animation pushDown = AnimationUtils.loadAnimation(mContext,
					R.anim.grid_item_alpha_anim);
			v.startAnimation(pushDown);
			Intent intent = new Intent(mContext, ProfileEditingActivity.class);
			intent.putExtra("extra_staff_id", staff.getId());
			if (mContext instanceof GHMangerWorkLogActivity) {
				((GHMangerWorkLogActivity) mContext).startActivity(intent);
				((GHMangerWorkLogActivity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}
		
	}
	/**
	 * Keeps the comment list that was bound with the row, so commentPos indexes the same list the
	 * nested adapter displayed.
	 */
	private class ComentItemClick implements OnItemClickListener {
		private int position;
		private ArrayList<GHLogComment> comments;
		public ComentItemClick(int position,ArrayList<GHLogComment> comments) {
			this.position = position;
			this.comments = comments;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int commentPos,
				long id) {
			if (mContext instanceof GHMangerWorkLogActivity) {
				((GHMangerWorkLogActivity) mContext).showCommentDialog(comments.get(commentPos),view.findViewById(R.id.divider));
			}else if (mContext instanceof GHStaffWorkLogActivity) {
				((GHStaffWorkLogActivity) mContext).showCommentDialog(comments.get(commentPos),view.findViewById(R.id.divider));
			}
			
		}
		
	}
	/**
	 * Holds the row's views, found once when the row is inflated, so rebinding a recycled row
	 * needs no further findViewById calls.
	 */
	private class Holder {
		private CircleTextImageView head; 
		private TextView stateTv0; //当员工查看自己驳回的日志展示驳回状态
		private TextView stateTv1; //当管理查看员工日志已被驳回展示驳回状态
		private TextView dateTv; //日志时间
		private TextView staffNameTv; //当管理查看员工日志的姓名
		private TextView rejectTv; //被驳回的时候显示驳回的原因
		private TextView zjlTv; //值机量
		/**
		 * Shown in place of tyxlTv, holding the tyxl figure, when the zjl or tyxl label wraps; see
		 * SetText.
		 */
		private TextView zjlTv1; 
		private TextView tyxlTv; //托运行李
		private TextView yzsfTv; //逾重收费
		/**
		 * Shown in place of kstxlTv, holding the kstxl figure, when the yzsf or kstxl label wraps.
		 */
		private TextView yzsfTv1; 
		private TextView kstxlTv; //卡手提行李
		private TextView remarkTv; //备注
		private TextView locationTv; //位置
		private TextView praiseStaffsTv; //点赞的员工的姓名
		private LinearLayout locationLay;
		private RelativeLayout praiseBtn; //点赞按钮
		private RelativeLayout commentBtn;//评论按钮
		private RelativeLayout praiseStaffsLay;
		private NoScrollGrid picGrid; //现场图片
		private ImageView praiseImg;
		private RelativeLayout item;
		private RelativeLayout nameLay;
		private RelativeLayout dateLay;
		/**
		 * Also handed to the host activity by CommentOnclick when the comment input opens.
		 */
		private View dividerLine;
		private ForScrollListView commentListView; //评论列表
		public Holder(View view) {
			item = (RelativeLayout) view.findViewById(R.id.gh_itme_body);
			nameLay = (RelativeLayout) view.findViewById(R.id.gh_item_staff_name_lay);
			dateLay = (RelativeLayout) view.findViewById(R.id.gh_item_date);
			dateTv = (TextView) view.findViewById(R.id.gh_item_date_tv);
			stateTv0 = (TextView) view.findViewById(R.id.gh_item_state_tv0);
			stateTv1 = (TextView) view.findViewById(R.id.gh_item_state_tv1);
			staffNameTv = (TextView) view.findViewById(R.id.gh_item_staff_name);
			zjlTv = (TextView) view.findViewById(R.id.gh_item_zjl_tv);
			zjlTv1 = (TextView) view.findViewById(R.id.gh_item_zjl_tv0);
			tyxlTv = (TextView) view.findViewById(R.id.gh_item_tyxl_tv);
			yzsfTv = (TextView) view.findViewById(R.id.gh_item_yzsf_tv);
			yzsfTv1 = (TextView) view.findViewById(R.id.gh_item_yzsf_tv0);
			kstxlTv = (TextView) view.findViewById(R.id.gh_item_kstxl_tv);
			remarkTv = (TextView) view.findViewById(R.id.gh_item_remark_tv);
			locationTv = (TextView) view.findViewById(R.id.gh_item_location_tv);
			praiseStaffsTv = (TextView) view.findViewById(R.id.gh_item_tv_like_staffs);
			rejectTv = (TextView) view.findViewById(R.id.gh_item_reject_tv);
			picGrid = (NoScrollGrid) view.findViewById(R.id.gh_item_pic_grid);
			head = (CircleTextImageView) view.findViewById(R.id.gh_item_head);
			locationLay = (LinearLayout) view.findViewById(R.id.gh_item_location);
			praiseBtn = (RelativeLayout) view.findViewById(R.id.gh_item_rl_like);
			commentBtn = (RelativeLayout) view.findViewById(R.id.gh_item_rl_comment);
			praiseStaffsLay = (RelativeLayout) view.findViewById(R.id.gh_item_rl_praise_staffs);
			commentListView = (ForScrollListView) view.findViewById(R.id.gh_item_commentListview);
			dividerLine = (View) view.findViewById(R.id.gh_item_divider_line);
			praiseImg = (ImageView) view.findViewById(R.id.gh_item_img_like);
		}
		
	}
}
