/*
 * Lists home-screen cards of two kinds, each with its own layout chosen through getItemViewType
 * and getViewTypeCount: group headers (bean type 1) and function cards (any other type). A
 * function row shows a stick, remove or add icon depending on the bean's isUsing and isStick
 * flags. Tapping the icon or its layout flips the bean's using flag and posts a Message to the
 * Handler given at construction, with what set to TYPE_ISADD or TYPE_ISDELETE and obj set to the
 * bean. remove and insert change the same list the caller passed in and then notify the adapter.
 * The context must be a HomeDIYActivity.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.HomeDIYActivity;
import com.cyvonia.cam.android.phone.bean.FunctionCardBean;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

public class FunctionCardAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<FunctionCardBean> cardList = new ArrayList<FunctionCardBean>();
	private Handler mHandler;
	private HomeDIYActivity mActivity = null;
	/**
	 * TYPECOUNT must equal the number of values getItemViewType can return (CARD_FUCTION and
	 * CARD_GROUP). TYPE_ISADD and TYPE_ISDELETE are message codes for the Handler, not view types.
	 */
	public static final int TYPECOUNT = 2;
	public static final int TYPE_ISADD = 0;
	public static final int TYPE_ISDELETE = 1;
	public static final int CARD_FUCTION = 0;
	public static final int CARD_GROUP = 1;

	public FunctionCardAdapter(Context context, Handler handler, ArrayList<FunctionCardBean> cardList) {
		mContext = context;
		mHandler = handler;
		// The caller's list is kept by reference and replaces the initial empty list, so changes
		// made by the adapter are visible to the caller. A null list makes getCount throw.
		this.cardList = cardList;
		// If the context is not a HomeDIYActivity, this cast throws ClassCastException.
		mActivity = (HomeDIYActivity) mContext;
	}

	@Override
	public int getCount() {
		return cardList.size();
	}

	@Override
	public Object getItem(int position) {
		return cardList.get(position);
	}

	@Override
	public long getItemId(int position){
		/** 默认的传递的 item  id - 没有太大的作用 */
		return 0;
	}

	@Override
	public int getItemViewType(int position){
		// Only bean type 1 maps to CARD_GROUP (1). Types 0, 2 or any other value map to
		// CARD_FUCTION (0).
		if (cardList.get(position).getType()==1) {
			return CARD_GROUP;
		}else {
			return CARD_FUCTION;
		}
	}
	/** 在设计列表 时， 必须通知 Adapter  中的数据结果发生改变，否则列表会更新错位 */
	public void remove(int position){
	    cardList.remove(position);
	    notifyDataSetChanged();
	}
	/**
	 * Position may equal the list size to append at the end; any larger position makes
	 * ArrayList.add throw IndexOutOfBoundsException.
	 */
	public void insert(FunctionCardBean cardBean, int position){
		cardList.add(position, cardBean);
        notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both holders are created on every call, but only the one that matches the row's type is
		// filled or replaced from the tag.
		GroupViewHolder groupViewHolder=new GroupViewHolder();
		FunctionCardViewHolder functionCardViewHolder=new FunctionCardViewHolder();
		if(convertView == null){
			LayoutInflater mInflater = LayoutInflater.from(mContext);			
			if (getItemViewType(position)==CARD_GROUP) {
				// Inflating against the parent with attach set to false keeps the XML layout
				// params, so getLayoutParams is non-null and the height can be overridden.
				convertView = mInflater.inflate(R.layout.item_functioncard_group, parent,false);
				groupViewHolder.group_name=(TextView) convertView.findViewById(R.id.functioncard_groupname);
				convertView.getLayoutParams().height = DensityUtil.dip2px(mContext, 30);
				convertView.setTag(groupViewHolder);
			}else {
				convertView = mInflater.inflate(R.layout.item_functioncard_function, parent,false);
				functionCardViewHolder.action_icon=(ImageView) convertView.findViewById(R.id.click_remove);
				functionCardViewHolder.card_name=(TextView) convertView.findViewById(R.id.functioncard_cardname);
				functionCardViewHolder.card_stick=(TextView) convertView.findViewById(R.id.functioncard_isstick_text);
				functionCardViewHolder.moveLocation_icon=(ImageView) convertView.findViewById(R.id.functioncard_move_lay);
				functionCardViewHolder.action_lay=(RelativeLayout) convertView.findViewById(R.id.functioncard_icon_lay);
				functionCardViewHolder.move_lay=(RelativeLayout) convertView.findViewById(R.id.drag_handle);
				functionCardViewHolder.action_icon.getLayoutParams().height = DensityUtil.dip2px(mContext, 20);
				functionCardViewHolder.action_icon.getLayoutParams().width = DensityUtil.dip2px(mContext, 20);
				convertView.getLayoutParams().height = DensityUtil.dip2px(mContext, 50);
				convertView.setTag(functionCardViewHolder);
			}
		} else {
			// This cast relies on the recycled view being of the same type as the position, which
			// the list view ensures by pooling views per getItemViewType.
			if (getItemViewType(position)==CARD_GROUP) {
				groupViewHolder = (GroupViewHolder) convertView.getTag();
			}else {
				functionCardViewHolder = (FunctionCardViewHolder) convertView.getTag();
			}
		}
		//设置内容
		if (getItemViewType(position)==CARD_GROUP) {
			groupViewHolder.group_name.setText(cardList.get(position).getCardName());
		}else{
			// A card in use and stuck shows the stick icon and its label and hides the drag
			// handle. A card in use but not stuck shows the remove icon and the drag handle. A
			// card not in use shows the add icon and hides the move icon.
			if (cardList.get(position).isUsing()) {
				if (cardList.get(position).isStick()) {
					functionCardViewHolder.action_icon.setBackgroundResource(R.drawable.stick_icon);
					functionCardViewHolder.card_stick.setVisibility(View.VISIBLE);
					functionCardViewHolder.move_lay.setVisibility(View.GONE);
				}else{
					functionCardViewHolder.action_icon.setBackgroundResource(R.drawable.card_remove);
					functionCardViewHolder.card_stick.setVisibility(View.GONE);
					functionCardViewHolder.move_lay.setVisibility(View.VISIBLE);
				}
			}else{
				functionCardViewHolder.action_icon.setBackgroundResource(R.drawable.card_add);
				functionCardViewHolder.moveLocation_icon.setVisibility(View.GONE);
			}
			functionCardViewHolder.card_name.setText(cardList.get(position).getCardName());
			// The listeners are rebuilt with the current position on every bind, so after remove
			// or insert and the redraw, the position matches the row's new index.
			functionCardViewHolder.action_lay.setOnClickListener(new ActionClick(position));
			functionCardViewHolder.action_icon.setOnClickListener(new ActionClick(position));
		}
		return convertView;
	}

	private class ActionClick implements View.OnClickListener{
	    private int ippossion;
	    public ActionClick(int position){
	        ippossion = position;
	    }

	    @Override
		public void onClick(View v) {
	        Message message = new Message();
			// Stuck cards ignore taps, so they can never be removed.
			if (cardList.get(ippossion).isStick()) {
				return;
			}
			if(cardList.get(ippossion).isUsing()){
				// Removal is refused when three or fewer function cards are in use; group headers
				// and unused cards are not counted.
				if(countUsingCards() <= 3){
					T.showShort(mContext, "添加的功能不能少于三个");
				}else{	
					message.what = TYPE_ISDELETE;
					// The flag is changed on the bean before it is sent, so the handler receives
					// the updated bean; the adapter does not redraw here. For example, with 4
					// function cards in use a removal is sent, but with 3 only the toast appears.
					cardList.get(ippossion).setUsing(false);
					message.obj = cardList.get(ippossion);
					mHandler.sendMessage(message);
				}
			}else{
				message.what = TYPE_ISADD;
				cardList.get(ippossion).setUsing(true);
				message.obj = cardList.get(ippossion);
				mHandler.sendMessage(message);
				
			}
		}  
	}
	/**
	 * Counts cards that are not group headers and have isUsing true; stuck cards in use are
	 * included in the count.
	 */
	private int countUsingCards() {
		int count = 0;
		for (FunctionCardBean bean : cardList) {
			if (bean.getType() != 1 && bean.isUsing()) {
				count++;
			}
		}
		return count;
	}
	@Override
	public int getViewTypeCount() {
		return TYPECOUNT;
	}
	private class  FunctionCardViewHolder{
		private ImageView action_icon;
		private RelativeLayout action_lay;
		private ImageView moveLocation_icon;
		private RelativeLayout move_lay;
		private TextView card_name;
		private TextView card_stick;
	}
	private class  GroupViewHolder{
		private TextView group_name;
	}
}
