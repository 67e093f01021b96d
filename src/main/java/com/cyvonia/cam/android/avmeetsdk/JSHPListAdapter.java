/*
 * Merges three groups of meeting users into one Android list: waiting-room rows held by a
 * WaitingListAdapter, panelist rows kept here as JSHPListItem objects, and view-only attendee rows
 * held by a PAttendeeListAdapter. Callers add, update, remove and filter users by CmmUser or user
 * id plus a lowercase search string, and each user is sent to a group by its silent-mode and
 * view-only flags. checkCount, run from getCount, lays out the rows in this order: on-hold label,
 * waiting rows, panelist label, optional search row, panelist rows, attendee label, attendee rows.
 * It stores the label positions in fields that getItem and getView read back, and getItem runs
 * getCount itself so those positions are current.
 */
package com.cyvonia.cam.android.avmeetsdk;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.videomeeting.util.VideoMeetUtil;
import com.zipow.videobox.confapp.CmmUser;
import com.zipow.videobox.confapp.CmmUserList;
import com.zipow.videobox.confapp.ConfMgr;
import com.zipow.videobox.view.PAttendeeItem;
import com.zipow.videobox.view.PAttendeeListAdapter;
import com.zipow.videobox.view.WaitingListAdapter;
import com.zipow.videobox.view.WaitingListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import net.grandcentrix.tray.AppPreferences;

import us.zoom.androidlib.util.StringUtil;

public class JSHPListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Panelist rows only; waiting and attendee rows live in the two delegate adapters.
	 */
	private ArrayList<JSHPListItem> mPListItems = new ArrayList<JSHPListItem>();	
	private JSHPListView mPListView;
	private boolean isWebinar = false;
	private boolean isInSearchProgress = false;
	private WaitingListAdapter mWaitingAdapter;
	private PAttendeeListAdapter mPAttendeeListAdapter;
	/**
	 * Flat row indexes of the synthetic label and search rows, -1 when hidden; each checkCount
	 * rewrites all four.
	 */
	private int mOnHoldLabelPos = -1;
	private int mPListLabelPos = -1;
	private int mPListSeachPos = -1;
	private int mAttendeeLabelPos = -1;
	private boolean isEnableWaitingList;

	/**
	 * Tenant staff map used with invitesStr to resolve a user's screen name to a Staff when a
	 * JSHPListItem is built.
	 */
	private HashMap<String, Staff> staffHashMap;
	private String invitesStr;
	private ImageWorker mImageWorker;
	
	public JSHPListAdapter(Context context, JSHPListView listView) {
		mContext = context;
		mPListView = listView;
		mWaitingAdapter = new WaitingListAdapter(mContext);
		mPAttendeeListAdapter=new PAttendeeListAdapter(mContext);
		
		staffHashMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
		// Read once here with an empty default, so later changes to the "key_invites" preference
		// are not seen by this adapter.
		invitesStr = new AppPreferences(mContext).getString("key_invites", "");
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		// Uses the shared avatar worker if CAMApp has one, otherwise falls back to
		// ImageWorker.getInstance; either way it is then set to thumbnails, no fade-in and the
		// face18 placeholder.
		if(mImageWorker!=null){
			mImageWorker.restore();
		}
		if(mImageWorker==null){
			mImageWorker = ImageWorker.getInstance(mContext);;
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
	}
	
	/**
	 * Empties all three groups; the label positions are recomputed on the next getCount.
	 */
	public void clear(){
		mPListItems.clear();
		mWaitingAdapter.clear();
		mPAttendeeListAdapter.clear();
	}
	
	public void setEnableWaitingList(boolean enable){
		isEnableWaitingList = enable;
	}
	 
	public void setIsWebinar(boolean isWebinarParam) {
		isWebinar = isWebinarParam;
	}
	
	/**
	 * add new user to the list
	 */
	public void addItem(CmmUser user,String sLowerInputName,boolean isAllowWaitingRoom,boolean isWebinar) {
		if (user == null) {
			return;
		}
		
		// The parameter isWebinar shadows the field here. In a webinar with waiting room, silent
		// users go to waiting, other users who are not view-only go to panelists, and the rest go
		// to attendees. Otherwise view-only users go to attendees and everyone else to panelists,
		// where updateItem drops silent users.
		if(isAllowWaitingRoom && isWebinar){
			if(user.inSilentMode()){
				addItem(new WaitingListItem(user),sLowerInputName);	
			}else if(!user.isViewOnlyUserCanTalk()){
				addItem(new JSHPListItem(user,VideoMeetUtil.getStaffByName(invitesStr, mContext, user.getScreenName(), staffHashMap),mContext,mImageWorker),sLowerInputName);
			}else{
				addItem(new PAttendeeItem(user),sLowerInputName);
			}
		}else{
			if(user.isViewOnlyUserCanTalk()){
				addItem(new PAttendeeItem(user),sLowerInputName);
			}else{
				addItem(new JSHPListItem(user,VideoMeetUtil.getStaffByName(invitesStr, mContext, user.getScreenName(), staffHashMap),mContext,mImageWorker),sLowerInputName);
			}
		}
	}
	
	private void addItem(WaitingListItem item,String sLowerInputName)
	{
		mWaitingAdapter.addItem(item,sLowerInputName);
	}
	
	/**
	 * Goes through updateItem, so a user already listed has its row replaced instead of a
	 * duplicate being appended.
	 */
	public void addItem(JSHPListItem item,String sLowerInputName)
	{
		updateItem(item,sLowerInputName);
	}
	
	public void addItem(PAttendeeItem item, String sLowerInputName)
	{	
		updateItem(item,sLowerInputName);
	}

	public void updateItem(CmmUser user,String sLowerInputName,boolean isAllowWaitingRoom) {
		if (user == null) {  
			return;
		}
		
		// With the waiting room allowed, the user is also offered to the waiting adapter, and
		// then, as below, to the attendee or panelist group.
		if(isAllowWaitingRoom){
			updateItem(new WaitingListItem(user),sLowerInputName);
		}

		if(user.isViewOnlyUserCanTalk()){
			updateItem(new PAttendeeItem(user),sLowerInputName);
		}else{
			updateItem(new JSHPListItem(user,VideoMeetUtil.getStaffByName(invitesStr, mContext, user.getScreenName(), staffHashMap),mContext,mImageWorker),sLowerInputName);
		}		
	}

	private void updateItem(PAttendeeItem item, String sLowerInputName) {
		mPAttendeeListAdapter.updateItem(item, sLowerInputName);		
	}
	
	private void updateItem(WaitingListItem item, String sLowerInputName) {
		mWaitingAdapter.updateItem(item, sLowerInputName);		
	}
	
	private void updateItem(JSHPListItem item,String sLowerInputName) {
		// fill in field
		ConfMgr confMgr = ConfMgr.getInstance();
		// get user from user list
		long userId = item.userId;
		// Re-reads the live user by id, so users who have left the conference or are view-only
		// never enter the panelist list.
		CmmUser user = confMgr.getUserById(userId);
		if (user == null) {
			return;
		} else if (user.isViewOnlyUserCanTalk()) {
			return;
		}

		item.setWebinar(isWebinar);

		int pos = -1;
		pos = findPListItem(userId);
		// An existing row is replaced if it still passes the filter and the user is not silent,
		// and removed otherwise; for example, a user renamed so the name no longer contains "ann"
		// disappears while "ann" is the filter.
		if (pos >= 0) {
			if (isPListItemAcceptedByFilter(item,sLowerInputName) && !user.inSilentMode()) {
				mPListItems.set(pos, item);
			} else {
				mPListItems.remove(pos);
			}
		} else {
			// A new row is appended only when it would also survive the check above.
			if (isPListItemAcceptedByFilter(item,sLowerInputName) && !user.inSilentMode()) {
				mPListItems.add(item);
			}
		}
	}
	
	private boolean isPListItemAcceptedByFilter(
			JSHPListItem item, String sLowerInputName) {
		// An empty or null filter accepts every item; otherwise the filter is not lowercased here,
		// so callers must pass it lowercase already.
		if (!StringUtil.isEmptyOrNull(sLowerInputName)) {
			String displayName = item.screenName;
			if (displayName == null) {
				displayName = "";
			}
			// Lowercases with the default locale; a null name becomes "", which no non-empty
			// filter matches.
			String lowerName = displayName.toLowerCase(Locale.getDefault());
			return lowerName.contains(sLowerInputName);
		}
		return true;
	}

	/**
	 * Linear scan returning the first index whose userId matches, or -1.
	 */
	public int findPListItem(long userId) {
		int nCount = mPListItems.size(); 

		for (int i = 0; i < nCount; i++) {
			if (userId == mPListItems.get(i).userId)
				return i;
		}
		
		return -1;
	}
	
	public void removeItem(long userId, boolean isAllowWaitingRoom) {
		ConfMgr confMgr = ConfMgr.getInstance();
		CmmUserList userList = confMgr.getUserList();
		if(userList == null)
			return;
		
		// Only users found in the left-user list are removed; if lookup fails, no group is
		// changed.
		CmmUser user = userList.getLeftUserById(userId);
		
		if(user== null)
			return;
		
		if(user.isViewOnlyUserCanTalk())
		{
			mPAttendeeListAdapter.removeItem(userId);
		}
		// Silent users with the waiting room allowed are removed from the waiting group only;
		// everyone else is looked up in the panelist list.
		if(isAllowWaitingRoom&&user.inSilentMode()){
			mWaitingAdapter.removeItem(userId);
		}else{
			int pos = -1;
			pos = findPListItem(userId);
			
			if (pos >= 0) {
				removePListItemAt(pos);
			}
		}

	}

	private void removePListItemAt(int pos) {
		// Makes an out-of-range index a no-op instead of throwing.
		if (pos < 0 || pos >= mPListItems.size()) {
			//skip
		} else {
		
			mPListItems.remove(pos);
			
		}
	}
	
	public void filter(String lowerInputName) {
		// An empty filter returns without changes, so rows removed by an earlier filter reappear
		// only when they are added again.
		if (StringUtil.isEmptyOrNull(lowerInputName))
			return;

		// Walks backwards so removing index i does not shift the indexes still to be checked.
		for(int i = mPListItems.size()-1; i>=0; i--)
		{
			String displayName = mPListItems.get(i).screenName;
			if (displayName == null) {
				displayName = "";
			}
			String lowerName = displayName.toLowerCase(Locale.getDefault());
			if(!lowerName.contains(lowerInputName))
				mPListItems.remove(i);
		}

		mWaitingAdapter.filter(lowerInputName);
		
		// The attendee group is narrowed only in webinars.
		if(isWebinar)
			mPAttendeeListAdapter.filter(lowerInputName);
	}
	
	public void setInSearchProgress(boolean isInSearchProgress){
		this.isInSearchProgress = isInSearchProgress;
	}
	
	@Override
	public int getCount() {
		return checkCount();
	}

	/**
	 * Example: 2 waiting, not a webinar, 8 panelists, no search in progress, 0 attendees gives
	 * on-hold label 0, waiting 1-2, panelist label 3, search row 4, panelists 5-12, no attendee
	 * label, count 13.
	 */
	private int checkCount() {
		int plistcnt = mPListItems.size();
		
		int iWaitingcnt = mWaitingAdapter.getCount();
		
		int iAttendeecnt=mPAttendeeListAdapter.getCount();
		
		int iIndex=0;
		
		if(iWaitingcnt>0)	mOnHoldLabelPos=iIndex++;
		else				mOnHoldLabelPos=-1;
		
		
		iIndex+=iWaitingcnt;
		
		if(isWebinar||iWaitingcnt>0){			
			mPListLabelPos=iIndex++;
		}
		else 			    		mPListLabelPos=-1;
		
		// The search row is shown only for more than seven panelists while no search is in
		// progress.
		if(!isInSearchProgress&&plistcnt>7){
			mPListSeachPos=iIndex++;
		}else{
			mPListSeachPos=-1;
		}
		
		iIndex+=plistcnt;
		
		if( isWebinar || iAttendeecnt>0 ){			
			mAttendeeLabelPos=iIndex++;
		}
		else{			    		mAttendeeLabelPos=-1;
		}
		
		iIndex+=iAttendeecnt;
		
		return iIndex;
	}
	
	@Override
	public Object getItem(int position) {
		int count = getCount();
		if (position < 0 || position >= count)
			return null;

		// Label and search rows return their own position as a boxed Integer, which getView and
		// getItemId recognise by type.
		if (position == mOnHoldLabelPos || position == mPListLabelPos || position == mPListSeachPos||position==mAttendeeLabelPos) 
		{
			return position;
		}
		
		int requestedPosition = position;
		int plistcnt = mPListItems.size();
		int iWaitingcnt=mWaitingAdapter.getCount();
		int iAttendeecnt=mPAttendeeListAdapter.getCount();

		// Strips each preceding section's size and label rows in turn; with the example layout,
		// position 6 becomes 5, then 3 after the waiting rows, then 1 after the panelist label and
		// search row, giving the second panelist.
		if(mOnHoldLabelPos>=0)
			position--;
		
		if(iWaitingcnt>0&&position<iWaitingcnt)
			return mWaitingAdapter.getItem(position);
		
		position-=iWaitingcnt;
		
		if(mPListLabelPos>=0) position--;
		if(mPListSeachPos>=0) position--;
		
		if(position<plistcnt)
			return mPListItems.get(position); 
		
		position-=plistcnt;
		
		if(mAttendeeLabelPos>=0)
			position--;
		
		if(position<iAttendeecnt)
			return mPAttendeeListAdapter.getItem(position);
		
		// Reached only if the offsets disagree with the counts; the position is returned like a
		// label row.
		return requestedPosition;
	}

	@Override
	public long getItemId(int position) {
		// Label rows come back as Integer, match no branch, and get id 0.
		Object item = getItem(position);
		if (item != null) {
			if (item instanceof JSHPListItem) {
				return ((JSHPListItem) item).userId;
			} else if(item instanceof WaitingListItem){
				return ((WaitingListItem) item).userId;
			}else if (item instanceof PAttendeeItem) {
				return ((PAttendeeItem) item).nodeID;
			}
		}

		return 0;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		View view = null;
		if (item != null) {
			// Real rows draw themselves; label rows fall through to the position checks, and an
			// out-of-range position yields a null view.
			if (item instanceof JSHPListItem) {
				view = ((JSHPListItem) item).getView(mPListView,
						mContext, convertView);
			} else if(item instanceof WaitingListItem){
				view =  ((WaitingListItem) item).getView(mContext, convertView);
			}else if (item instanceof PAttendeeItem) {
				view = ((PAttendeeItem) item).getView(
						mContext, convertView);
			} else if (position == mOnHoldLabelPos) {
				view = getOnHoldLabelView(mContext, convertView, parent);
			} else if (position == mPListLabelPos) {
				view = getPlistLabelView(mContext, convertView, parent);
			} else if (position == mAttendeeLabelPos) {
				view = getPAttendeeListLabelView(mContext, convertView, parent);
			} else if (position == mPListSeachPos) {
				view = getSearchDummyView(mContext, convertView, parent);
			}
		}
		return view;
	}
	
	/**
	 * on hold label view
	 * @param context
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View getOnHoldLabelView(Context context, View convertView,
									ViewGroup parent) {
		// A recycled view is reused only if its tag shows it was built as this same label kind;
		// otherwise a new label view is inflated and tagged.
		if (convertView == null || !"onHoldLabel".equals(convertView.getTag())) {
			convertView = View.inflate(context, R.layout.zm_plist_cate_label,
					null);
			convertView.setTag("onHoldLabel");
		}

		String textLable;
		// The wording depends on whether the waiting list is enabled; the count is the waiting
		// group's current size.
		if(isEnableWaitingList){
			textLable = context.getResources().getString(R.string.zm_lbl_people_in_waiting, mWaitingAdapter.getCount());
		}else{
			textLable =  context.getResources().getString(R.string.zm_lbl_people_on_hold, mWaitingAdapter.getCount());
		}
		
		((TextView) convertView).setText(textLable);
		return convertView;
	}
	
	private View getPlistLabelView(Context context, View convertView,
			ViewGroup parent) {
		if (convertView == null || !"plistLabelView".equals(convertView.getTag())) {
			convertView = View.inflate(context, R.layout.zm_plist_cate_label,
					null);
			convertView.setTag("plistLabelView");
		}

		String textLable ="";
		// The count is the panelist rows currently shown, so it reflects any active filter.
		if (isWebinar) {
			textLable = context.getResources().getString(R.string.zm_lbl_participants_in_meeting, mPListItems.size());
		} else{
			textLable = context.getResources().getString(R.string.zm_lbl_participants_in_waiting, mPListItems.size());
		}
		((TextView) convertView).setText(textLable);
		return convertView;
	}
	
	private View getPAttendeeListLabelView(Context context,
			View convertView, ViewGroup parent) {
		if (convertView == null
				|| !"pAttendeeListLabelView".equals(convertView.getTag())) {
			convertView = View.inflate(context, R.layout.zm_plist_cate_label,
					null);
			convertView.setTag("pAttendeeListLabelView");
		}
		
		String textLable = "";
		// The number comes from ConfMgr's view-only user count, not from the filtered attendee
		// rows; outside a webinar the label text stays empty.
		if (isWebinar) {
			textLable = context.getResources().getString(
					R.string.zm_webinar_txt_attendees,
					ConfMgr.getInstance().getViewOnlyUserCount());
		}

		((TextView) convertView).setText(textLable);
		return convertView;
	}
	
	private View getSearchDummyView(Context context,
									View convertView, ViewGroup parent) {
		if (convertView == null
				|| !"searchDummyView".equals(convertView.getTag())) {
			// Only the placeholder layout is inflated; no data is bound to the search row here.
			convertView = View.inflate(context,
					R.layout.zm_plist_search_dummy, null);
			convertView.setTag("searchDummyView");
		}
		return convertView;
	}

	
	/**
	 * Sorts the panelist rows and then the attendee rows; waiting rows keep their order.
	 */
	public void sortAll() {
		sortPanelist();
		sortAttendee();
	}

	/**
	 *  sort panelist items
	 */
	public void sortPanelist() {
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT ||
				Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1||
				Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1||
				Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			// on KitKat, 4.2 and 4.0 the items are updated before sorting
			JSHPListItemComparator.updatePlistItems(mPListItems);
			Collections.sort(mPListItems, new JSHPListItemComparator(Locale.getDefault()));
		}else{
			// The comparator gets the default locale, so name ordering follows the device
			// language.
			Collections.sort(mPListItems, new JSHPListItemComparator(Locale.getDefault()));
		}
	}

	public void sortAttendee() {
		mPAttendeeListAdapter.sort();
	}

}
