/*
 * Lists locations with a check mark each, in one of two modes. If setLocations gave a non-null
 * list, that list is shown flat and without headers. Otherwise the rows are mylocations followed
 * by sharedlocations, and the first row of each section shows a header tag. Tapping the check area
 * flips the checked flag on the backing Location and swaps the image. Tapping the row opens
 * LocationActivity for any location whose type is not 1.
 */
package com.cyvonia.cam.android.staffmanage.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.staffmanage.activity.LocationActivity;
import com.cyvonia.cam.android.staffmanage.activity.LocationListActivity;
import com.cyvonia.cam.android.staffmanage.bean.Location;

import java.util.ArrayList;

public class LocationListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Optional flat list. When it is non-null, it replaces the two-section layout in getCount,
     * getView and both click handlers.
     */
    private ArrayList<Location> locations;
    /**
     * First section. Its rows take positions 0 to size-1.
     */
    private ArrayList<Location> mylocations;
    /**
     * Second section. Its rows follow directly after the mylocations rows.
     */
    private ArrayList<Location> sharedlocations;

    public LocationListAdapter(Context context, ArrayList<Location> mylocations, ArrayList<Location> sharedlocations) {
        this.mContext = context;
        this.mylocations = mylocations;
        this.sharedlocations = sharedlocations;
    }

    /**
     * Does not refresh the list. Passing null returns the adapter to two-section mode.
     */
    public void setLocations(ArrayList<Location> locations) {
        this.locations = locations;
    }

    public void setMylocations(ArrayList<Location> mylocations) {
        this.mylocations = mylocations;
    }

    public void setSharedlocations(ArrayList<Location> sharedlocations) {
        this.sharedlocations = sharedlocations;
    }

    @Override
    public int getCount() {
        if (null != locations) {
            return locations.size() == 0 ? 0 : locations.size();
        } else {
            // Two-section count. For example, 2 mine and 3 shared give 5 rows. Both lists must be
            // non-null here.
            return mylocations.size() + sharedlocations.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LocationView holder;
        // Computed on each bind and captured by the listeners, so tap handling uses the sizes from
        // bind time. A null mylocations counts as 0.
        final int myLocSize = mylocations != null ? mylocations.size() : 0;
        if (null == convertView) {
            holder = new LocationView();
            // Inflated without a parent. The holder is built once per row view and kept in its
            // tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.location_list_item, null);
            holder.locationName = (TextView) convertView.findViewById(R.id.location_name);
            holder.groupName = (TextView) convertView.findViewById(R.id.location_group);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.location_item);
            holder.checked = (ImageView) convertView.findViewById(R.id.checked_status);
            holder.locationTag = (TextView) convertView.findViewById(R.id.location_text);
            holder.checkStatusLayout = (RelativeLayout) convertView.findViewById(R.id.checked_status_layout);
            convertView.setTag(holder);
        } else {
            holder = (LocationView) convertView.getTag();
        }

        if (null != locations) {
            // Flat mode has no section headers, so a recycled header row must hide its tag.
            holder.locationTag.setVisibility(View.GONE);
            holder.locationName.setText(locations.get(position).getName());
            holder.groupName.setText(locations.get(position).getGroupName());
            // The check image is decoded from resources on every bind, based on the Location's own
            // flag.
            if (locations.get(position).isChecked()) {
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.item_selected);
                holder.checked.setImageBitmap(bitmap);
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.item_unselect);
                holder.checked.setImageBitmap(bitmap);
            }

            notifyDataSetChanged();
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Location location = locations.get(position);

                    // Locations of type 1 don't open. Others open LocationActivity for result,
                    // with request code 0, the Location as the "location" extra, and a slide-left
                    // animation.
                    if (location.getType() != 1) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, LocationActivity.class);
                        intent.putExtra("location", location);
                        ((LocationListActivity) mContext).startActivityForResult(intent, 0);
                        ((LocationListActivity) mContext).overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                }
            });

        } else {
            // A row belongs to my section when its position is from 0 to myLocSize-1. Only
            // position 0 shows the header, so a recycled row must hide the tag on the other rows.
            if (position >= 0 && myLocSize > 0 && (position <= myLocSize - 1)) {
                if (position == 0) {
                    holder.locationTag.setVisibility(View.VISIBLE);
                    holder.locationTag.setText("我的位置");
                } else {
                    holder.locationTag.setVisibility(View.GONE);
                }
                holder.locationName.setText(mylocations.get(position).getName());
                holder.groupName.setText(mylocations.get(position).getGroupName());
                if (mylocations.get(position).isChecked()) {
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.item_selected);
                    holder.checked.setImageBitmap(bitmap);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.item_unselect);
                    holder.checked.setImageBitmap(bitmap);
                }

            } else if (position >= myLocSize) {
                // Turns the list position into an index in the shared list. With myLocSize 2,
                // position 2 maps to shared 0 and shows the header, and position 4 maps to shared
                // 2. With myLocSize 0, row 0 gets the shared header.
                int truePosition = position - myLocSize;
                if (position == myLocSize) {
                    holder.locationTag.setVisibility(View.VISIBLE);
                    holder.locationTag.setText("共享位置");
                } else {
                    holder.locationTag.setVisibility(View.GONE);
                }
                holder.locationName.setText(sharedlocations.get(truePosition).getName());
                holder.groupName.setText(sharedlocations.get(truePosition).getGroupName());
                if (sharedlocations.get(truePosition).isChecked()) {
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.item_selected);
                    holder.checked.setImageBitmap(bitmap);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.item_unselect);
                    holder.checked.setImageBitmap(bitmap);
                }
            }

        }
        // Flips the flag on the backing Location and sets the image at once. Because the state
        // lives in the Location objects, it survives recycling and rebinding.
        holder.checkStatusLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (null != locations) {
                    if (locations.get(position).isChecked()) {
                        locations.get(position).setChecked(false);
                        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.item_unselect);
                        holder.checked.setImageBitmap(bitmap);
                    } else {
                        locations.get(position).setChecked(true);
                        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.item_selected);
                        holder.checked.setImageBitmap(bitmap);
                    }
                } else {
                    // Splits positions the same way as getView. Any position outside my section
                    // goes to the shared list.
                    if (position >= 0 && myLocSize > 0 && (position <= myLocSize - 1)) {
                        if (mylocations.get(position).isChecked()) {
                            mylocations.get(position).setChecked(false);
                            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                    R.drawable.item_unselect);
                            holder.checked.setImageBitmap(bitmap);
                        } else {
                            mylocations.get(position).setChecked(true);
                            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                    R.drawable.item_selected);
                            holder.checked.setImageBitmap(bitmap);
                        }

                    } else {
                        int truePosition = position - myLocSize;
                        if (sharedlocations.get(truePosition).isChecked()) {
                            sharedlocations.get(truePosition).setChecked(false);
                            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                    R.drawable.item_unselect);
                            holder.checked.setImageBitmap(bitmap);
                        } else {
                            sharedlocations.get(truePosition).setChecked(true);
                            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                    R.drawable.item_selected);
                            holder.checked.setImageBitmap(bitmap);
                        }
                    }

                }
                // Rebinds the visible rows so every row shows the changed flag.
                notifyDataSetChanged();
            }
        });

        // Row tap in both modes. Resolves the Location with the same position split, and opens
        // details only when its type is not 1.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (locations != null) {
                    Location location = locations.get(position);
                    if (location.getType() != 1) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, LocationActivity.class);
                        intent.putExtra("location", location);
                        ((LocationListActivity) mContext).startActivityForResult(intent, 0);
                        ((LocationListActivity) mContext).overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                } else {
                    if (position >= 0 && myLocSize > 0 && (position <= myLocSize - 1)) {
                        Location location = mylocations.get(position);
                        if (location.getType() != 1) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, LocationActivity.class);
                            intent.putExtra("location", location);
                            ((LocationListActivity) mContext).startActivityForResult(intent, 0);
                            ((LocationListActivity) mContext).overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }
                    } else {
                        // Same offset as in getView. For example, myLocSize 3 and position 5 read
                        // shared index 2.
                        int truePosition = position - myLocSize;
                        Location location = sharedlocations.get(truePosition);

                        if (location.getType() != 1) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, LocationActivity.class);
                            intent.putExtra("location", location);
                            ((LocationListActivity) mContext).startActivityForResult(intent, 0);
                            ((LocationListActivity) mContext).overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }
                    }
                }
            }
        });
        return convertView;
    }

    class LocationView {
        // 圆点选中状态
        public ImageView checked;
        // 地点名称
        public TextView locationName;
        // 组织名称
        public TextView groupName;

        /**
         * Whole-row tap target, which opens the details screen.
         */
        public RelativeLayout itemLayout;
        /**
         * Section header, shown only on the first row of each section in two-section mode.
         */
        public TextView locationTag;
        /**
         * Tap area that toggles the check mark.
         */
        public RelativeLayout checkStatusLayout;
    }

}
