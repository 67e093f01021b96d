/*
 * Binds borrow records (BookBean) to ListView rows, and reuses row views through a holder kept in
 * each view's tag. getView fills in the name, address, an expired marker, the borrow and return
 * times, and starts a cover thumbnail load through an ImageWorker. updateList and setList both
 * swap the whole list reference and ask the view to redraw.
 */
package com.cyvonia.cam.android.fecolibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.cam.android.fecolibrary.bean.BookBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;

import java.util.ArrayList;

public class BorrowHistoryAdapter extends BaseAdapter
{
	private Context mContext = null;
	/**
	 * The constructor replaces this empty list with whatever it is given, and getCount reads its
	 * size, so callers must pass a non-null list.
	 */
	private ArrayList<BookBean> list = new ArrayList<BookBean>();

	public BorrowHistoryAdapter (Context context , ArrayList<BookBean> data)
	{
		mContext = context;
		list = data;
	}

	@Override public int getCount ()
	{
		return list.size ();
	}

	@Override public Object getItem (int position)
	{
		// getItem and getItemId return fixed values for every position, so callers needing a
		// record must read it from their own list.
		return null;
	}

	@Override public long getItemId (int position)
	{
		return 0;
	}

	@Override public View getView (   int position ,   View view ,   ViewGroup parent)
	{
		Holder holder;
		// With no recycled row, a new row is inflated and its holder is stored as the tag, so
		// recycled rows can skip the findViewById lookups.
		if(view == null) {
			view = View.inflate (mContext , R.layout.item_borrowhistory , null);
			holder =new  Holder (view);
			view.setTag(holder) ;
		}
		else
		{
		    holder = (Holder) view.getTag() ;
		}

		BookBean bean=list.get (position) ;

		holder.tv_address.setText (bean.getAddress ());
		holder.tv_name.setText (bean.getName ());

		// An expired value of 0 hides the marker and any other value shows it; INVISIBLE keeps the
		// marker's space, so the row layout stays the same either way.
		if(bean.getExpired () ==0) {
			holder.tv_expired.setVisibility (View.INVISIBLE);
		}else {
			holder.tv_expired.setVisibility (View.VISIBLE);
		}

		//未归还显示未归还
		if (bean.getState () ==1)
		{
			holder.tv_backTime.setText ("未归还");
		}else {
			// For any state other than 1, the return date is formatted with the same pattern as
			// the borrow date.
			holder.tv_backTime.setText (DateFormatUtil.BDLOCATION_TIME.format (bean.getReturndate ()));
		}

		holder.tv_borrowTime.setText (DateFormatUtil.BDLOCATION_TIME.format (bean.getBorrowdate ()));

		// The app-wide worker is used when there is one; otherwise one is obtained from
		// ImageWorker.getInstance.
		ImageWorker imageWorker = CAMApp.getInstance ().getImageWorkerObj ();
		if (imageWorker == null)
		{
			imageWorker = ImageWorker.getInstance (mContext);
		}
		// The worker object may be shared through CAMApp, so restore runs and the thumb, fade and
		// placeholder options are set again for every row before loading.
		imageWorker.restore ();
		imageWorker.setIsThumb (true);
		imageWorker.setImageFadeIn (false);
		imageWorker.setLoadingImage (R.drawable.default_book);

		imageWorker.loadImage4Url (bean.getImage () ,holder.img_book ,position) ;

		return view;
	}

	private class Holder{
		public TextView tv_name , tv_address ,tv_expired ,tv_borrowTime, tv_backTime ;
		public ImageView img_book ;
		public Holder(View view){
			tv_name = (TextView) view.findViewById (R.id.tv_name) ;
			tv_address = (TextView) view.findViewById (R.id.tv_address) ;
			tv_expired = (TextView) view.findViewById (R.id.tv_expired);
			tv_borrowTime = (TextView) view.findViewById (R.id.tv_borrowTime) ;
			tv_backTime = (TextView) view.findViewById (R.id.tv_backTime) ;
			img_book = (ImageView) view.findViewById (R.id.img_book) ;
		}

	}

	public void updateList (ArrayList<BookBean> list)
	{
		this.list = list;
		notifyDataSetChanged ();
	}
    /**
     * Does the same as updateList: it replaces the list reference and notifies the view.
     */
    public void setList (ArrayList<BookBean> list)
    {
        this.list = list;
        notifyDataSetChanged ();
    }
}
