/*
 * Backs a meeting text-record list with two row kinds. Rows whose record has a non-empty staffid
 * show speaker, time and text, and all other rows show a centred tip with name and content. In
 * edit mode each text row shows an EditText: a touch stores the row's tag in
 * selectedEditTextPosition, gaining focus attaches the shared TextWatcher, and typed text is
 * written into that record's modifyconent, which later getView calls prefer over content. Outside
 * edit mode a long press opens one lazily built popup, and tapping the popup copies the row's
 * content to the clipboard.
 */
package com.cyvonia.cam.android.videomeeting.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.videomeeting.bean.AVMeetRecord;

import java.util.ArrayList;

/**实时记录adapter
 */
public class AVMeetTextRecordAdapter  extends BaseAdapter{

	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount()-1,
	 * which is 1.
	 */
	private final static int IS_NORMAL = 0;
	private final static int IS_TIP = 1;
	
	/**
	 * Built once in the constructor and shared by every tip row; getView only rewrites its width
	 * before assigning it.
	 */
	private RelativeLayout.LayoutParams params = null;
	private ArrayList<AVMeetRecord> records;
	private Context mContext;
	private CallMsgDlgUtil dialogUtil;
	private String meetid;
	private ClipboardManager clipboard; 
	private PopupWindow mPopupWindow;
	private View popupWindow;
	private ImageView triangleDown;
	private ImageView triangleUp;
	/**
	 * These start as dp values and are replaced in the constructor by DensityUtil.dip2px results,
	 * so later they are compared with screen pixel coordinates.
	 */
	private int popHeight = 30;
	private int popWidth = 40;
	private ImageWorker mAvatarImageWorker;
	/**
	 * Read on every getView call, so rows switch between EditText and TextView only when the list
	 * binds them again.
	 */
	public  boolean isEditable;
	/**
	 * Index of the row whose EditText was last touched, or -1 when none. It is used to restore
	 * focus on recycled rows and to route typed text to a record.
	 */
	private int selectedEditTextPosition = -1;
	private View.OnTouchListener editOntouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 注意，此处必须使用getTag的方式才能准确找到当前的EditText，而不能直接用对象获取
			if (event.getAction() == MotionEvent.ACTION_UP) {
				EditText editText = (EditText) v;
				selectedEditTextPosition = (Integer) editText.getTag();
			}
			// Returning false leaves the touch unconsumed, so the EditText still handles it itself
			// (cursor, keyboard).
			return false;
		}
	};
	/**
	 * 编辑框获取焦点改变listener
	 */
	private View.OnFocusChangeListener editFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText = (EditText) v;
			// Only the focused EditText carries the watcher, so setText calls in getView on
			// unfocused recycled rows do not write into any record.
			if (hasFocus) {
				editText.addTextChangedListener(mTextWatcher);
			} else {
				editText.removeTextChangedListener(mTextWatcher);
			}
		}
	};
	/**
	 * 编辑文本监听
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Text goes to the record at the last touched position, not to the view that changed;
			// while the position is still -1, edits are not stored.
			if (selectedEditTextPosition != -1) {
				AVMeetRecord record = (AVMeetRecord) getItem(selectedEditTextPosition);
				record.modifyconent= s.toString();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private int navBarHeight;
	private LayoutInflater mInflater;
	private XListView mListView;
	
	public AVMeetTextRecordAdapter(Context context,
			ArrayList<AVMeetRecord> records, String meetid,
			XListView mListView) {
		super();
		this.records = records;
		mContext = context;
		this.meetid = meetid;
		this.mListView  = mListView;
		clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		params = getLayoutParams();
		popHeight = DensityUtil.dip2px(context, popHeight);
		popWidth  = DensityUtil.dip2px(context, popWidth);
		// Title bar height, subtracted together with the status bar height when deciding whether
		// the popup fits above a row.
		navBarHeight = CAMApp.getInstance().getProportion().titleH;
		mInflater = LayoutInflater.from(context);
		// The popup content is inflated once and reused for every long press; its
		// pop_transmit_body view is hidden, so only copying is offered.
		popupWindow = mInflater.inflate(R.layout.pop_copy,null);
		triangleDown = (ImageView) popupWindow.findViewById(R.id.pop_copy_bottom_triangle);
		triangleUp  = (ImageView) popupWindow.findViewById(R.id.pop_copy_top_triangle);
		TextView transmitTv = (TextView) popupWindow.findViewById(R.id.pop_transmit_body);
		transmitTv.setVisibility(View.GONE);
	}
	
	/**
	 * Keeps the given list reference itself and redraws, so later changes to that list show after
	 * the next refresh.
	 */
	public void setList(ArrayList<AVMeetRecord> records) {
		this.records = records;
		notifyDataSetChanged();
	}
	
	public ArrayList<AVMeetRecord> getRecords() {
		return records;
	}
	@Override
	public int getCount() {
		if (records != null && records.size() > 0) return records.size();
		else return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A null record, an empty staffid or an empty list all fall back to IS_TIP.
		if (records != null && records.size() > 0) {
			AVMeetRecord mItem = records.get(position);
			if (mItem != null) {
				if (!StringUtil.isEmpty(mItem.staffid)) return IS_NORMAL;
				else return IS_TIP;
			}
		}
		return IS_TIP;
	}
	
	@Override
	public Object getItem(int position) {
		if (records != null && records.size() > 0) return records.get(position);
		else return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Unlike getItem, this reads records directly, so records must not be null whenever the
		// list asks for a view.
		final AVMeetRecord mItem = records.get(position);
		final int type = this.getItemViewType(position);
		Holder holder = null;
		TipHolder tipHolder = null;
		// A fresh view gets its holder stored as the tag. A recycled view reuses that holder, and
		// the ListView only hands back a view inflated for the same type.
		if (view == null) {
			switch (type) {
			case IS_NORMAL:
				view = View.inflate(mContext, R.layout.item_avmeet_text_record, null);
				holder = new Holder(view);
				view.setTag(holder);
				break;

			case IS_TIP:
				view = View.inflate(mContext, R.layout.avmeet_record_tip, null);
				tipHolder = new TipHolder(view);
				view.setTag(tipHolder);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case IS_NORMAL:
				holder = (Holder) view.getTag();
				break;
			case IS_TIP:
				tipHolder = (TipHolder) view.getTag();
				break;
			default:
				break;
			}
		}
		
		switch (type) {
		case IS_NORMAL:
			// Position tags tell the touch listener which record a recycled EditText currently
			// shows. The keyed tag on R.id.itemLayout leaves the holder tag untouched.
			holder.msg.setTag(position);
			holder.showmsg.setTag(position);
			view.setTag(R.id.itemLayout,position);
			if(isEditable) {
				holder.showmsg.setVisibility(View.GONE);
				holder.msg.setVisibility(View.VISIBLE);
				holder.msg.setOnTouchListener(editOntouchListener);
				holder.msg.setOnFocusChangeListener(editFocusChangeListener);
				holder.msg.setBackgroundResource(R.drawable.btn_white_bg_n);
				// Only the last touched row asks for focus, so scrolling does not move focus to
				// whichever recycled EditText is bound first.
				if (selectedEditTextPosition != -1 && position == selectedEditTextPosition) {
					holder.msg.requestFocus();
				} else {
					holder.msg.clearFocus();
				}
				// Edited text in modifyconent wins over the original content in both modes.
				if(!StringUtil.isEmpty(mItem.modifyconent)) {
					holder.msg.setText(mItem.modifyconent);
				}else {
					holder.msg.setText(mItem.content);
				}
			}else {
				holder.showmsg.setVisibility(View.VISIBLE);
				holder.msg.setVisibility(View.GONE);
				// The copy popup is offered only from Honeycomb on, the same versions on which
				// CopyListner writes ClipData.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// The listener captures content at bind time; a recycled view gets a new
					// listener on each bind.
					holder.showmsg.setOnLongClickListener(new WordLongClickListener(mItem.content));
				}else {
					holder.showmsg.setOnLongClickListener(null);
				}
				holder.showmsg.setBackgroundResource(R.color.transparent);
				if(!StringUtil.isEmpty(mItem.modifyconent)) {
					holder.showmsg.setText(mItem.modifyconent);
				}else {
					holder.showmsg.setText(mItem.content);
				}
			}
			StringBuffer sb = new StringBuffer();
			String staffName = mItem.name;
			if(!StringUtil.isEmpty(staffName)){
				sb.append(staffName);
				sb.append("\u3000");
			}

			//时间
			sb.append(TimeUtil.getFriendlyChatTime(mItem.showtime, true));
			holder.time.setText(sb.toString());
			break;
		case IS_TIP:

			// Tip rows put name into msg and content into time; a hidden part counts as width 0.
			int timeTextWidth = 0;
			int msgTextWidth = 0;
			
			if (StringUtil.isEmpty(mItem.name)) {
				tipHolder.msg.setVisibility(View.GONE);
			}else {
				tipHolder.msg.setVisibility(View.VISIBLE);
				tipHolder.msg.setText(mItem.name);
				msgTextWidth = (int)tipHolder.msg.getPaint().measureText(mItem.name);
			}
			
			if (StringUtil.isEmpty(mItem.content)) {
				tipHolder.time.setVisibility(View.GONE);
			}else {
				tipHolder.time.setVisibility(View.VISIBLE);
				tipHolder.time.setText(mItem.content);
				timeTextWidth = (int)tipHolder.time.getPaint().measureText(mItem.content);
			}
			
			// Example: a screenW of 1080 gives a cap of 864 px. A widest text of 900 px fixes the
			// box at 864 so the text wraps, while 500 px leaves it at WRAP_CONTENT.
			int ww = msgTextWidth > timeTextWidth ? msgTextWidth : timeTextWidth;
			int width = (int) (CAMApp.getInstance().getProportion().screenW * 0.8);
			if (ww > width) {
				params.width = (int) (CAMApp.getInstance().getProportion().screenW * 0.8);
				tipHolder.contentLayout.setLayoutParams(params);
			}else {
				params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				tipHolder.contentLayout.setLayoutParams(params);
			}
			
			break;
		default:
			break;
		}
		return view;
	}

	/**
	 * Wrap-sized and horizontally centred, with 8 dp top and bottom margins.
	 */
	private RelativeLayout.LayoutParams getLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = DensityUtil.dip2px(mContext, 8);
		params.bottomMargin = DensityUtil.dip2px(mContext, 8);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		return params;
	}

	@SuppressLint("InflateParams")
	public void getPopupWindowInstance() {
        // Creates the PopupWindow on first use only; later long presses reuse the same window and
        // content view.
        if(null==mPopupWindow){
            int popupWidth=RelativeLayout.LayoutParams.WRAP_CONTENT;
            int popupHeight=RelativeLayout.LayoutParams.WRAP_CONTENT;
            mPopupWindow = new PopupWindow(popupWindow, popupWidth, popupHeight);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
        }
    }
	
	public void hideInput(){
	}
	
	/**
	 * Views of a normal row: time label, read-only text and editable text, with only one of the
	 * two text views visible at a time.
	 */
	private class Holder {
		public TextView time;
		public TextView showmsg;
		public EditText msg;
		public Holder (View view) {
			time = (TextView) view.findViewById(R.id.tv_time);
			showmsg = (TextView) view.findViewById(R.id.tv_content);
			msg = (EditText) view.findViewById(R.id.et_content);
			
		}
	}
	
	/**
	 * Tip row views: name goes into msg (meet_topic_tv) and content into time (meet_duration_tv).
	 */
	private class TipHolder {
		public TextView time;
		public TextView msg;
		public RelativeLayout contentLayout;
		public TipHolder (View view) {
			time = (TextView) view.findViewById(R.id.meet_duration_tv);
			msg = (TextView) view.findViewById(R.id.meet_topic_tv);
			contentLayout = (RelativeLayout) view.findViewById(R.id.tip_lay);
		}
	}
	
	private class WordLongClickListener implements View.OnLongClickListener {
		private String msgText;
		public WordLongClickListener(String msgText) {
			this.msgText =  msgText;
		}
		
		@Override
		public boolean onLongClick(View v) {
			// Dismisses a popup still showing from an earlier press before placing it again.
			if (null != mPopupWindow){
				mPopupWindow.dismiss();
			}
			int[] location = new int[2];    
	        v.getLocationOnScreen(location);    //获取在整个屏幕内的绝对坐标
	        int x = 0;
	        int y = 0;
	        int statusHeight = CAMApp.getInstance().getStatusHeight(); //获取状态栏的高
	        // Example: with location[1]=500, status bar 50, nav bar 100 and popHeight 90, there is
	        // 350 > 90 of room, so the popup goes above at y=410. With location[0]=20, width 600
	        // and popWidth 120, x=20+300-60=260, centring it on the row.
	        if (location[1] - statusHeight - navBarHeight > popHeight) {
	        	triangleDown.setVisibility(View.VISIBLE);
            	triangleUp.setVisibility(View.GONE);
            	x = location[0] + v.getWidth()/2 - popWidth/2;
	        	y = location[1] - popHeight;
            }else {
            	triangleDown.setVisibility(View.GONE);
            	triangleUp.setVisibility(View.VISIBLE);
            	x = location[0] + v.getWidth()/2 - popWidth/2;
            	y = location[1] + v.getHeight();
            }
	        getPopupWindowInstance();

	        // Gravity 0 treats x and y as offsets from the top left, the same origin that
	        // getLocationOnScreen uses.
	        mPopupWindow.showAtLocation(v, 0, x, y);
	        
			// Each long press replaces the click listener, so the popup copies the text of the row
			// pressed last.
			popupWindow.setOnClickListener(new CopyListner(msgText));
			// Returns false, so the long press is not reported as consumed.
			return false;
		}
	}
	
	private class CopyListner implements View.OnClickListener {

		private String content;
		public CopyListner(String content) {
			this.content = content;
		}
		
		@SuppressWarnings("deprecation")
		@SuppressLint({ "NewApi", "ShowToast" })
		@Override
		public void onClick(View view) {
			// Below Honeycomb a tap does nothing and the popup stays open.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				clipboard.setPrimaryClip(ClipData.newPlainText("videomeetrecord", this.content));
				if (null != mPopupWindow){
					mPopupWindow.dismiss();
				}
				// The toast appears only if the clipboard then reports a primary clip.
				if (clipboard.hasPrimaryClip()) {
					T.showShort(CAMApp.getInstance(), "复制成功");
				}
			}
		}
		
	}
	
}
