/*
 * Scrollable staff list that builds the adapter and its bottom tab bar, then turns scrolling and
 * index-bar touches into letter feedback and jumps. While scrolling it hides the combobox and
 * keyboard and shows the letter overlay; 1.5 s after scrolling stops or a letter is touched, a
 * posted Runnable hides the overlay again if the list is idle. onScroll reports the first
 * character of the first visible row to the listener, and the letter listener counts rows that
 * sort before the touched letter and jumps to that position, which lands on the letter's first row
 * only when mStaffs is sorted by first character. Bottom-bar messages send a message to the
 * selected numbers, select all or cancel through the adapter, which shares the MemoryQueryManager
 * selection set.
 */
package com.cyvonia.cam.android.phonebook.view.listview;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.subview.Combobox;
import com.cyvonia.cam.android.phone.util.DialogReflect;
import com.cyvonia.cam.android.phonebook.model.Staff;
import com.cyvonia.cam.android.phonebook.query.MemoryQueryManager;
import com.cyvonia.cam.android.phonebook.util.MsgUtil;
import com.cyvonia.cam.android.phonebook.util.PinYin;
import com.cyvonia.cam.android.phonebook.view.PhoneBottomLayout;
import com.cyvonia.cam.android.phonebook.view.RightCharacterIndexView;

import java.util.ArrayList;
import java.util.Set;

public class StaffListView extends ListView implements AbsListView.OnScrollListener {

	private Context mContext;

	private TextView txtOverlay;
	
	private EditText searchEditText;
	private Combobox mCombobox;
	private ImageView titleImageView;
	
	/**
	 * Last state from onScrollStateChanged; DisapearThread reads it so the overlay hides only
	 * while idle.
	 */
	private int scrollState;
	
	/**
	 * A single instance, so removeCallbacks can cancel a pending hide before a new one is posted.
	 */
	private DisapearThread disapearThread = new DisapearThread();

	private Handler handler = new Handler();

	/**
	 * Starts null, and equals(null) is false, so the first onScroll always notifies the listener.
	 */
	private String lastFirstCharacter;

	private ArrayList<Staff> mStaffs;

	private PhoneBottomLayout mBottomLayout;

	private StaffListAdapter adapter;

	private onScrollCharacterChangedListener mCharacterChangedListener;
	
	private WindowManager windowManager;
	
	private MemoryQueryManager memoryManager;

	public StaffListView(Context context, MemoryQueryManager memoryManager,
			ArrayList<Staff> staffs, onScrollCharacterChangedListener listener,
			RelativeLayout bottom, LayoutProportion proportion, EditText editText, Combobox combobox, ImageView imageView) {
		super(context);
		this.mContext = context;
		this.memoryManager = memoryManager;

		this.setDivider(getResources().getDrawable(
				R.drawable.shepi_divider));
		// A cache color hint of 0 is transparent and the fading edge is removed, so the list
		// background is unchanged while scrolling.
		this.setCacheColorHint(0);
		this.setFadingEdgeLength(0);

		this.mStaffs = staffs;
		this.mCharacterChangedListener = listener;
		this.searchEditText = editText;
		this.mCombobox = combobox;
		this.titleImageView = imageView;
		init4txtOverlay();
		
		// bottomSwitchHandler is a field initializer, which Java runs right after super(), so it
		// is already set here; the count starts from any phones already selected.
		mBottomLayout = new PhoneBottomLayout(mContext, bottomSwitchHandler);
        mBottomLayout.initTabs(3, proportion.rate);
        mBottomLayout.setMsgCount(memoryManager.getSelectPhone().size());
		// The adapter constructor adds mBottomLayout into bottom, so the tab layout must be built
		// first.
		adapter = new StaffListAdapter(bottom, mBottomLayout, mContext, memoryManager);

		adapter.setData(mStaffs);
		setAdapter(adapter);
	}

	Handler bottomSwitchHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = (Bundle) msg.obj;
			// msg.obj must be a Bundle; a missing "type" means 2. Type 2 with an empty set sends
			// nothing, and types other than 2, 3 and 4 are ignored.
			int type = bundle.getInt("type", 2);
			switch(type) {
			case 2:
				// 删除选择状态列表中的数据，设置选择状态监听.
				Set<String> phoneSet = adapter.getSelectSet();
				if (phoneSet.size() != 0) {
					MsgUtil.sendMsg(mContext, phoneSet, null, new ClearSelectListener());
				}
				break;
			case 3:
				adapter.setSelectAllOrCancel(true);
				break;
			case 4:
				adapter.setSelectAllOrCancel(false);
				break;
			}
		}
		
	};
	
	/**
	 * Handed to MsgUtil.sendMsg; its callback clears every selection flag and the set, and hides
	 * the bottom bar.
	 */
	private class ClearSelectListener implements MsgUtil.ClearSelectStatusListener {

		@Override
		public void onClearStatus() {
			adapter.clearSelectStateListAndMap();
		}
		
	}
	
	private void init4txtOverlay() {
		txtOverlay = (TextView) LayoutInflater.from(mContext)
				.inflate(R.layout.phonebook_popup_char, null);
		txtOverlay.setVisibility(View.INVISIBLE);

		setOnScrollListener(this);
	}

	private class DisapearThread implements Runnable {
		public void run() {
			// If scrolling restarted within the 1.5 s delay the overlay stays visible.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				txtOverlay.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// Each idle transition replaces any pending hide with one 1500 ms later; any other state
		// closes the combobox, restores the down arrow, hides the keyboard and shows the overlay.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			handler.removeCallbacks(disapearThread);
			handler.postDelayed(disapearThread, 1500);
		} else {
			if(mCombobox.getVisibility() == View.VISIBLE) {
				mCombobox.setVisibility(View.GONE);
				titleImageView.setImageResource(R.drawable.arrow_down);
			}
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			txtOverlay.setVisibility(View.VISIBLE);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Skips a null list and positions past its end, such as on an empty list.
		if (mStaffs == null || firstVisibleItem >= mStaffs.size()) {
			return;
		}
		// if the first character changed
		String newFirstItemSpellString = mStaffs.get(firstVisibleItem)
				.getPhonetic();
		String newFirstCharacter = PinYin.decideFirstCharacter(newFirstItemSpellString);
		// Also notifies at the top and when the last row is visible, so both ends report their
		// letter even when it has not changed.
		if ((!newFirstCharacter.equals(lastFirstCharacter)
				|| (firstVisibleItem == 0)
				|| (firstVisibleItem + visibleItemCount == totalItemCount))
				&& this.mCharacterChangedListener != null) {
			// notify the change listener
			this.mCharacterChangedListener
					.onScrollCharacterChanged(newFirstCharacter.toUpperCase());
		}
		lastFirstCharacter = newFirstCharacter;
	}

	public LetterListViewListener getLetterListViewListener() {
		return new LetterListViewListener();
	}

	public interface onScrollCharacterChangedListener {
		void onScrollCharacterChanged(String character);
	}

	private class LetterListViewListener implements
			RightCharacterIndexView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String touchString,
				String lastString) {
			txtOverlay.setVisibility(View.VISIBLE);
			txtOverlay.setText(touchString.toUpperCase());
			handler.removeCallbacks(disapearThread);
			handler.postDelayed(disapearThread, 1500);
			if (mStaffs == null) {
				return;
			}
			int num = 0;
			// For rows starting A, A, B, C, touching "C" counts 3 and jumps to position 3. When
			// lastString is "#", touching "#" counts every non-"#" row, and other letters leave
			// "#" rows out of the count.
			if (!lastString.equals("#")) {
				for (int i = 0; i < mStaffs.size(); i++) {
					String itemSpellString = mStaffs.get(i).getPhonetic();
					String firstCharacter = PinYin.decideFirstCharacter(itemSpellString);
					if (character2ASCII(firstCharacter.toUpperCase()) < character2ASCII(touchString
							.toUpperCase())) {
						num++;
					}
				}
			} else {
				for (int i = 0; i < mStaffs.size(); i++) {
					String itemSpellString = mStaffs.get(i).getPhonetic();
					String firstCharacter = PinYin.decideFirstCharacter(itemSpellString);
					if (touchString.equals("#")) {
						if (!firstCharacter.equals("#")) {
							num++;
						}
					} else {
						if (character2ASCII(firstCharacter.toUpperCase()) < character2ASCII(touchString
								.toUpperCase()) && !firstCharacter.equals("#")) {
							num++;
						}
					}
				}
			}
			// Puts row num at the top edge with no offset.
			setSelectionFromTop(num, 0);
		}

	}

	/**
	 * Joins the decimal codes of the characters and parses the result: "A" gives "65", so 65, and
	 * "AB" gives 6566, so single letters compare in alphabetical order.
	 */
	public static int character2ASCII(String s) {
		char[] temp = s.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (char c : temp) {
			sb.append((int) c);
		}
		String result = sb.toString();
		return Integer.parseInt(result);
	}

	/**
	 * The list is replaced both here, for the scroll and index lookups, and in the adapter, then
	 * redrawn.
	 */
	public void notifyNewData(ArrayList<Staff> data) {
		this.mStaffs = data;
		adapter.setData(data);
		adapter.notifyDataSetChanged();
	}

	public void clearData() {
		this.mStaffs = null;
		// Unlike notifyNewData, this does not call notifyDataSetChanged.
		adapter.setData(null);
	}

	public void refreshSelectStaffBottom() {
		adapter.refreshStaffSelectBottom();
	}

	public void clearSelectStateListAndMap() {
		adapter.clearSelectStateListAndMap();
	}
	
	public void onDestroy() {
	}

	/**
	 * Positive-button handler that sends the typed text to the given phones; an empty text shows a
	 * toast saying the message is empty.
	 */
	class MsgDialogPostiveListener implements DialogInterface.OnClickListener {

		private EditText msgText;
		private Set<String> phoneSet;

		private MsgDialogPostiveListener(EditText et, Set<String> phones) {
			super();
			this.msgText = et;
			this.phoneSet = phones;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			DialogReflect.keepDialog(dialog);
			String msg = msgText.getText().toString();
			if (msg != null && !msg.equals("")) {
				
				// Non-empty text cancels every staff selection through memoryManager, closes the
				// dialog via DialogReflect, then sends.
				memoryManager.setStaffsAllCancel();
				DialogReflect.distoryDialog(dialog);
				MsgUtil.sendMsg(mContext, phoneSet, msg, 2, true);
			} else {
				Toast.makeText(mContext, "发送内容为空",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
