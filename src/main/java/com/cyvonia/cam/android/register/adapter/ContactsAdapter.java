/*
 * Binds an ArrayList of Contacts to swipeable rows, each a SlideView wrapping an inflated item
 * layout that has a delete area. getView reuses recycled SlideViews through the Holder kept in
 * their tag. It wires each delete area to a DelOnclick that removes that contact from the shared
 * list and asks the hosting AddStaffActivity to reset its adapter. SlideListener remembers the
 * last row slid open and shrinks it when another row slides, so at most one row stays open.
 */
package com.cyvonia.cam.android.register.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.register.activity.AddStaffActivity;
import com.cyvonia.cam.android.register.bean.Contacts;
import com.cyvonia.cam.android.register.view.SlideView;

import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Contacts> contactsList;
    private LayoutProportion proportion;
    private SlideView mLastSlideViewWithStatusOn;
    private AddStaffActivity mActivity;
    private boolean addressBook;

    public ContactsAdapter(Context context, CAMApp app,
            ArrayList<Contacts> contactsList) {
        this.context = context;
        // The context must be an AddStaffActivity; any other Context makes this cast throw
        // ClassCastException at construction.
        this.mActivity = (AddStaffActivity) context;
        this.proportion = app.getProportion();
        this.contactsList = contactsList;
    }

    class DelOnclick implements View.OnClickListener {
        Contacts contacts;

        public DelOnclick(Contacts contacts) {
            this.contacts = contacts;
        }

        @Override
        public void onClick(View v) {
            // ArrayList.remove(Object) drops the first element equal to this contact; the list
            // view is refreshed only through the activity's resetAdapter call.
            contactsList.remove(contacts);
            mActivity.resetAdapter();

        }

    }

    class SlideListener implements SlideView.OnSlideListener {

        @Override
        public void onSlide(View view, int status) {

            // Any other row still recorded as open is shrunk first; sliding the recorded row
            // itself leaves it alone.
            if (mLastSlideViewWithStatusOn != null
                    && mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
            }

            // status 2: the item has been slid open
            if (status == 2) {
                mLastSlideViewWithStatusOn = (SlideView) view;
            }
        }

    }

    class Holder {
        RelativeLayout item;
        TextView name;
        TextView number;
        View firstLine;
        public ViewGroup deleteHolder;

        Holder(View view) {
            item = (RelativeLayout) view.findViewById(R.id.item_body);
            name = (TextView) view.findViewById(R.id.contacts_name);
            number = (TextView) view.findViewById(R.id.contacts_number);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
            firstLine = (View) view.findViewById(R.id.contacts_first_line);
            // Each newly inflated row gets its fixed height from the app's layout proportion;
            // recycled rows keep the height set here.
            item.getLayoutParams().height = proportion.itemH;
        }
    }

    @Override
    public int getCount() {
        if (contactsList != null && contactsList.size() > 0) {
            return contactsList.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        if (contactsList != null ) {
            return contactsList.get(position);
        } else {
            return null;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    
    
    public void notifyData(){
        
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SlideView slideView = (SlideView) convertView;
        Holder holder;
        // A null convertView means no recycled row, so the SlideView, its Holder and its listener
        // are built once and the Holder is stored in the tag for reuse.
        if (slideView == null) {
            inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.register_contact_item,
                    null);
            slideView = new SlideView(context);
            slideView.setContentView(itemView);
            holder = new Holder(slideView);
            slideView.setOnSlideListener(new SlideListener());
            slideView.setTag(holder);
        } else {
            holder = (Holder) slideView.getTag();
        }

        Contacts contacts = contactsList.get(position);
        // The contact remembers the view now showing it, and reset runs on every bind, new or
        // recycled, before this contact's data is shown.
        contacts.slideView = slideView;
        contacts.slideView.reset();
        holder.name.setText(contacts.getName());
        holder.number.setText(contacts.getNumber());
        // A new listener per bind ties the delete area to the contact at this position, not to the
        // one a recycled view showed before.
        holder.deleteHolder.setOnClickListener(new DelOnclick(contacts));

        // The separator is set both ways because a recycled view that once showed row 0 would
        // otherwise keep it visible.
        if (position == 0) {
            holder.firstLine.setVisibility(View.VISIBLE);
        } else {
            holder.firstLine.setVisibility(View.GONE);
        }
        return slideView;
    }

}
