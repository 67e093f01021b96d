/*
 * Binds a list of Staff records to phonebook rows and runs a multi-select mode whose selected
 * phone numbers live in the set returned by MemoryQueryManager.getSelectPhone(). Whether the
 * bottom bar is visible is what marks selection mode: getView draws rows from it, click handlers
 * branch on it, and clearing or cancelling hides it again. Tapping a row enters the mode or
 * toggles that row, while tapping the head image toggles it in the mode or dials the staff phone
 * outside it. setData must run before the list first asks getCount, since modelList starts null.
 */
package com.cyvonia.cam.android.phonebook.view.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phonebook.model.Staff;
import com.cyvonia.cam.android.phonebook.query.MemoryQueryManager;
import com.cyvonia.cam.android.phonebook.view.PhoneBottomLayout;

import java.util.ArrayList;
import java.util.Set;

public class StaffListAdapter extends BaseAdapter {

	/**
	 * Shared by every adapter in place of a null list, so getCount returns 0 and the loops run
	 * zero times.
	 */
	public static final ArrayList<Staff> NULL_LIST = new ArrayList<Staff>(0);

	private Context mContext;

	private ArrayList<Staff> modelList;
	
	private RelativeLayout mBottom;
	private PhoneBottomLayout mBottomTabs;
	
	/**
	 * Owner of the selected-phone set that this adapter adds to, removes from, clears and counts
	 * for the bottom bar.
	 */
	private MemoryQueryManager memoryManager;

	/**
	 * Three drawable resource ids for one row's check box, head image and background, filled in by
	 * decideItemState.
	 */
	class itemClickState {
		int checkboxIsSel;
		int headIsSel;
		int itemBgIsSel;
	}

	public StaffListAdapter(RelativeLayout bottom, PhoneBottomLayout botomTabs,
			Context context, MemoryQueryManager queryManager) {
		this.mContext = context;
		this.mBottom = bottom;
		this.mBottomTabs = botomTabs;
		this.memoryManager = queryManager;
		
		// The tabs are attached to the bottom container once here; afterwards only the container's
		// visibility changes.
		this.mBottom.addView(mBottomTabs);
	}

	/**
	 * A non-null list is kept by reference, so setSelected calls below change the caller's Staff
	 * objects.
	 */
	public void setData(ArrayList<Staff> list) {
		if(list == null) {
			modelList = NULL_LIST;
		} else {
			this.modelList = list;
		}
	}

	/**
	 * Two selected numbers, for example, give a visible bar showing 2; an empty set hides the bar
	 * and leaves the count untouched.
	 */
	public void refreshStaffSelectBottom() {
		if (memoryManager.getSelectPhone().size() > 0) {
			mBottom.setVisibility(View.VISIBLE);
			mBottomTabs.setMsgCount(memoryManager.getSelectPhone().size());
		} else {
			mBottom.setVisibility(View.GONE);
		}
	}
	
	@Override
	public int getCount() {
		return modelList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// Child views are looked up only for newly inflated rows; recycled rows reuse the Holder
		// stored as their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.phonebook_list_item, null);
			holder = new Holder();
			holder.item_bg = (RelativeLayout) convertView
					.findViewById(R.id.phone_book_item_bg);
			holder.iv_staffhead = (ImageView) convertView
					.findViewById(R.id.phone_book_head);
			holder.tv_staffName = (TextView) convertView
					.findViewById(R.id.phone_book_item_name);
			holder.tv_staffPhone = (TextView) convertView
					.findViewById(R.id.phone_book_item_sub_phonenum);
			holder.tv_staffDept = (TextView) convertView
					.findViewById(R.id.phone_book_item_dept);
			holder.iv_selected = (ImageView) convertView
					.findViewById(R.id.phone_book_item_selected);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Staff mStaffData = modelList.get(position);

		holder.tv_staffPhone.setText(mStaffData.getPhone());
		holder.tv_staffName.setText(mStaffData.getName());
		holder.tv_staffDept.setText(mStaffData.getDept().getName());

		// While the bar is visible each row's drawables follow its Staff selected flag; while
		// hidden every row gets the plain non-selection drawables.
		if (mBottom.getVisibility() == View.VISIBLE) {
			holder.iv_staffhead.setBackgroundResource(decideItemState(
					modelList.get(position).isSelected()).headIsSel);
			holder.iv_selected
					.setBackgroundResource(decideItemState(modelList.get(position)
							.isSelected()).checkboxIsSel);
			holder.item_bg
					.setBackgroundResource(decideItemState(modelList.get(position)
							.isSelected()).itemBgIsSel);
		} else {
			holder.iv_staffhead.setBackgroundResource(R.drawable.phonebook_item_head_x);
			holder.item_bg.setBackgroundResource(R.drawable.list_item_x);
			holder.iv_selected.setBackgroundResource(R.drawable.phonebook_unselect);
		}

		// Listeners are rebound on every call so the captured position matches the row a recycled
		// view now shows.
		holder.item_bg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag instanceof Holder) {
					if (mBottom.getVisibility() == View.VISIBLE) {
						changeItemSelectState(v, position);
					} else {
						// The first tap outside selection mode shows the bar, calls setIsSelectAll
						// on the tabs, then selects this row.
						mBottom.setVisibility(View.VISIBLE);
						mBottomTabs.setIsSelectAll();
						changeItemSelectState(v, position);
					}
				}
			}
		});

		holder.iv_staffhead.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// the head image sits three levels below the tagged item view
				View v = (View) arg0.getParent().getParent().getParent();
				Object tag = v.getTag();
				if (tag instanceof Holder) {
					if (mBottom.getVisibility() == View.VISIBLE) {
						changeItemSelectState(v, position);
					} else {
						// Outside selection mode a tap on the head image dials the staff phone; a
						// null number does nothing.
						String number = modelList.get(position).getPhone();
						if (number != null) {
							CellPhoneApplication.takeCall(mContext, number);
						}
					}
				}
			}
		});

		// Returning true consumes the long press, so it has no further effect on the row.
		holder.item_bg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		return convertView;
	}

	/**
	 * Updates the row's three drawables directly through the Holder tag of view, flips the Staff
	 * flag and adds or removes its phone in the shared set; because the set holds phone strings,
	 * two staff with the same number share one entry.
	 */
	private void changeItemSelectState(View view, int position) {
		Holder holder = (Holder) view.getTag();
		if (modelList.get(position).isSelected()) {
			holder.iv_selected.setBackgroundResource(R.drawable.phonebook_unselect);
			holder.iv_staffhead.setBackgroundResource(R.drawable.phonebook_head_unsel);
			holder.item_bg.setBackgroundResource(R.drawable.list_item_bg);
			modelList.get(position).setSelected(false);
			memoryManager.getSelectPhone().remove(modelList.get(position).getPhone());
		} else {
			holder.iv_selected.setBackgroundResource(R.drawable.phonebook_item_selected_image);
			holder.iv_staffhead.setBackgroundResource(R.drawable.phonebook_head_sel);
			holder.item_bg.setBackgroundResource(R.drawable.list_item_bg_pressed);
			modelList.get(position).setSelected(true);
			memoryManager.getSelectPhone().add(modelList.get(position).getPhone());
		}
		// Deselecting the last number resets every flag, hides the bar and redraws, which ends
		// selection mode.
		if (memoryManager.getSelectPhone().size() > 0) {
			mBottomTabs.setMsgCount(memoryManager.getSelectPhone().size());
		} else {
			clearSelectStateListAndMap();
		}
	}

	/**
	 * 
	 * @param isVisible
	 *            whether the item is selected.
	 */
	private itemClickState decideItemState(boolean isVisible) {
		// A new object per call; getView calls this three times per row and reads one field each
		// time.
		itemClickState mClickState = new itemClickState();
		if (isVisible) {
			mClickState.checkboxIsSel = R.drawable.phonebook_item_selected_image;
			mClickState.headIsSel = R.drawable.phonebook_head_sel;
			mClickState.itemBgIsSel = R.drawable.list_item_bg_pressed;
		} else {
			mClickState.checkboxIsSel = R.drawable.phonebook_unselect;
			mClickState.headIsSel = R.drawable.phonebook_head_unsel;
			mClickState.itemBgIsSel = R.drawable.list_item_bg;
		}
		return mClickState;
	}

	public Set<String> getSelectSet() {
		return memoryManager.getSelectPhone();
	}

	/**
	 * Clears every row flag and the whole phone set, hides the bar to leave selection mode, then
	 * redraws.
	 */
	public void clearSelectStateListAndMap() {
		for (int i = 0; i < modelList.size(); i++) {
			modelList.get(i).setSelected(false);
		}
		memoryManager.getSelectPhone().clear();
		mBottom.setVisibility(View.GONE);
		notifyDataSetChanged();
	}

	/**
	 * Select-all adds each row's phone and keeps numbers already in the set, so 5 rows with two
	 * sharing a number add 4 entries; cancel clears all flags and the whole set, zeroes the count
	 * and hides the bar.
	 */
	public void setSelectAllOrCancel(boolean isSelectAll) {
		for (int i = 0; i < modelList.size(); i++) {
			modelList.get(i).setSelected(isSelectAll);
			if (isSelectAll) {
				memoryManager.getSelectPhone().add(modelList.get(i).getPhone());
			}
		}

		if (!isSelectAll) {
			memoryManager.getSelectPhone().clear();
			mBottomTabs.setMsgCount(0);
			mBottom.setVisibility(View.GONE);
		} else {
			mBottomTabs.setMsgCount(memoryManager.getSelectPhone().size());
		}
		notifyDataSetChanged();
	}

	/**
	 * Cached child views of one row, stored as that row view's tag.
	 */
	class Holder {
		ImageView iv_selected;
		ImageView iv_staffhead;
		TextView tv_staffName;
		TextView tv_staffPhone;
		TextView tv_staffDept;
		RelativeLayout item_bg;
		String staffId;
	}
}
