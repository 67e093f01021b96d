/*
 * Shows a customer's contacts as list rows labelled by their 1-based position. The name and label
 * are coloured, and the name struck through, according to each contact's status. Tapping a row
 * opens AddcontactActivity with that contact and the modify flag set to false. Row height comes
 * from the app's proportion settings and is applied once, when a row is first inflated.
 */
package com.cyvonia.cam.android.customeraudit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customerinfo.activity.AddcontactActivity;
import com.cyvonia.cam.android.customerinfo.bean.CustomerContact;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter {

    private Context context;
    private CAMApp app;
    private ArrayList<CustomerContact> contactList = new ArrayList<CustomerContact>();

    /**
     * The list is stored by reference, so changes the caller makes show up after the next
     * notifyDataSetChanged.
     */
    public ContactAdapter(Context context, CAMApp app,
            ArrayList<CustomerContact> list) {
        this.context = context;
        this.app = app;
        this.contactList = list;
    }

    public int getCount() {
        return contactList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The contact is fetched before the recycling check because both branches bind it below.
        CustomerContact contact = contactList.get(position);
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context,
                    R.layout.list_item_addcustomer_addcontact, null);
            holder.item = (RelativeLayout) convertView
                    .findViewById(R.id.contact_item);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_delete = (TextView) convertView
                    .findViewById(R.id.tv_delete);
            holder.tv_count = (TextView) convertView
                    .findViewById(R.id.tv_count);
            holder.lineLayout = convertView.findViewById(R.id.lineLayout);
            holder.img_arrow = (ImageView) convertView
                    .findViewById(R.id.img_arrow);
            holder.item_file_divider = convertView
                    .findViewById(R.id.item_file_divider);
            // The height is set only on inflation; recycled rows keep the height they already
            // have.
            holder.item.getLayoutParams().height = app.getProportion().tableRowH;
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // These visibilities are fixed for this screen but are reset on every bind, since the
        // views come from a shared layout.
        holder.tv_delete.setVisibility(View.GONE);
        holder.item_file_divider.setVisibility(View.GONE);
        holder.lineLayout.setVisibility(View.VISIBLE);
        holder.tv_name.setText(contact.getName());
        // The label number is position plus one, so the first row is numbered 1.
        holder.tv_count.setText("联系人" + (position + 1));

        holder.item.setOnClickListener(new itemOnclick(contact));
        // Any nonzero status turns both texts red, and zero restores the dark default. Status 2
        // also strikes through the name: status 1 gives red text without a strike, status 2 gives
        // red text with a strike.
        if (contact.getContactstatus() != 0) {
            holder.tv_count.setTextColor(Color.RED);
            holder.tv_name.setTextColor(Color.RED);
        } else {
            holder.tv_count.setTextColor(Color.parseColor("#1c1c1c"));
            holder.tv_name.setTextColor(Color.parseColor("#1c1c1c"));
        }
        if (contact.getContactstatus() == 2) {
            holder.tv_name.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                    | Paint.ANTI_ALIAS_FLAG);
        } else {
            // Resetting to anti-alias only clears a strike-through left over from a recycled row
            // that showed a status-2 contact.
            holder.tv_name.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        }
        holder.img_arrow.setVisibility(View.VISIBLE);

        return convertView;
    }

    private class Holder {
        RelativeLayout item;
        TextView tv_name;
        TextView tv_delete;
        TextView tv_count;
        View lineLayout;
        ImageView img_arrow;
        View item_file_divider;
    }

    /**
     * Keeps the contact bound at bind time, so each row's tap opens its own contact.
     */
    class itemOnclick implements View.OnClickListener {

        CustomerContact contact;

        public itemOnclick(CustomerContact contact) {
            this.contact = contact;
        }

        @Override
        public void onClick(View v) {
            Intent cintent = new Intent(context, AddcontactActivity.class);
            cintent.putExtra("contact", contact);
            cintent.putExtra("extra_modify", false);
            cintent.putExtra("title", "联系人");
            // The activity is started without expecting a result, and the slide transition
            // requires context to be an Activity because of the cast.
            context.startActivity(cintent);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);

        }

    }
}
