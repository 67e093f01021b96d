/*
 * Binds message and notification entities from a shared ListData to list rows, and turns row taps
 * into handler messages for the activity. mList is null until update runs and getCount reads it,
 * so update must be called before the list is attached; the activity does this in updateListView
 * before setAdapter. A tap on an unread row marks it read locally and tells the handler that a
 * server update is needed.
 */
package com.cyvonia.cam.android.phone.msgnotify;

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

import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.msgnotify.model.MsgOrNotifyEntity;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;

public class MsgNotifyListAdapter extends BaseAdapter {

	private ListData<MsgOrNotifyEntity> mList;
	private Context mContext;

	/**
	 * Entity type codes; they hold the same numbers the activity uses as filter values.
	 */
	public final static int ALL = 0;
	public final static int MESSAGE = 1;
	public final static int NOTIFY = 2;

	private Handler clickHandler;

	/**
	 * what codes sent to clickHandler: SET_HASREAD for a tap on a row that was unread,
	 * ONLY_2_DETAIL otherwise.
	 */
	public static final int HANDLER_MESSAGE_SET_HASREAD = 0;
	public static final int HANDLER_MESSAGE_ONLY_2_DETAIL = 1;

	public MsgNotifyListAdapter(Context context,
			Handler clickHandler) {
		this.mContext = context;

		this.clickHandler = clickHandler;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses a passed-in row and its Holder when one is given. Messages, and items without a
	 * title, show the sender as the title. The second line shows the content for messages and the
	 * sender for other types. A new listener is bound on every call so that it holds the current
	 * position.
	 */
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		Holder holder;
		if (converView == null) {
			converView = LayoutInflater.from(mContext).inflate(
					R.layout.msg_notify_list_item, null);

			holder = new Holder();

			holder.msgNotifyItem = (RelativeLayout) converView
					.findViewById(R.id.msg_notify_list_item);
			holder.msgOrNotifyIv = (ImageView) converView
					.findViewById(R.id.msg_notify_item_img);

			holder.titleTv = (TextView) converView
					.findViewById(R.id.msg_notify_item_title);
			holder.subTV = (TextView) converView
					.findViewById(R.id.msg_notify_item_substate);

			holder.rightTv = (TextView) converView
					.findViewById(R.id.msg_notify_item_datetime);

			converView.setTag(holder);
		} else {
			holder = (Holder) converView.getTag();
		}

		int type = Integer.valueOf(mList.get(position).getType());
		boolean hasRead = Boolean.valueOf(mList.get(position).isHasRead());

		holder.msgNotifyItem.setOnClickListener(new ItemOnClickListener(
				position));

			holder.msgOrNotifyIv
					.setBackgroundResource(decideMsgOrNotifyIv(type,
							hasRead));

		String title = mList.get(position).getTitle();
		if (type == MsgNotifyListAdapter.MESSAGE || title == null) {
			title = mList.get(position).getSender();
		}

		holder.titleTv.setText(cutStartSpace(title));

		String sub = null;
		if (type == MsgNotifyListAdapter.MESSAGE) {
			sub = mList.get(position).getContent();
		} else {
			sub = mList.get(position).getSender();
		}

		holder.subTV.setText(cutStartSpace(sub));

		holder.rightTv.setText(DatePeriodUtil.getFriendlyDate(mList.get(
				position).getCreateTime(), true));

		return converView;
	}

	public void update(ListData<MsgOrNotifyEntity> list) {
		this.mList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Strips leading U+3000 ideographic spaces, U+2000 en quads and ASCII spaces, e.g. U+3000
	 * followed by a space and then "Hi" gives "Hi"; a string made only of these becomes empty.
	 */
	private String cutStartSpace(String str) {
		int spaceCount = 0;
		for (int i = 0; i < str.length(); i++) {
			boolean flag = str.charAt(i) == '\u3000' || str.charAt(i) == '\u2000'
					|| str.charAt(i) == ' ';
			if (flag) {
				spaceCount++;
			} else {
				break;
			}
		}

		return str.substring(spaceCount);
	}

	private class ItemOnClickListener implements View.OnClickListener {
		private int position;

		public ItemOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Message message = new Message();

			// Marks the entity read in place and redraws before sending, so the row icon changes
			// at once.
			if (!mList.get(position).isHasRead()) {
				mList.get(position).setHasRead(true);
				notifyDataSetChanged();

				message.what = HANDLER_MESSAGE_SET_HASREAD;
			} else {
				message.what = HANDLER_MESSAGE_ONLY_2_DETAIL;
			}

			message.obj = mList.get(position);
			clickHandler.sendMessage(message);
		}
	}

	/**
	 * Picks the row icon from the type and read state; any type other than NOTIFY, including ALL,
	 * uses the message icons.
	 */
	private int decideMsgOrNotifyIv(int type, boolean hasRead) {
		switch (type) {
		case MESSAGE:
			return hasRead ? R.drawable.msg_hasread_item_image_x
					: R.drawable.msg_noread_item_image_x;

		case NOTIFY:
			return hasRead ? R.drawable.notify_hasread_item_image_x
					: R.drawable.notify_noread_item_image_x;

		default:
			return hasRead ? R.drawable.msg_hasread_item_image_x
					: R.drawable.msg_noread_item_image_x;
		}
	}

	class Holder {
		RelativeLayout msgNotifyItem;
		ImageView msgOrNotifyIv;

		TextView titleTv;
		TextView rightTv;
		TextView subTV;

	}
}
