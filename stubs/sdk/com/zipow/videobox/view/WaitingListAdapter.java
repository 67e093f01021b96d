/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: a list of participants, filtered by name.
 */
package com.zipow.videobox.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class WaitingListAdapter extends BaseAdapter {
    private final Context context;
    private final List<WaitingListItem> items = new ArrayList<>();
    private final List<WaitingListItem> shown = new ArrayList<>();
    private String filter;

    public WaitingListAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        items.clear();
        shown.clear();
    }

    public void addItem(WaitingListItem item) {
        items.add(item);
        if (matches(item)) {
            shown.add(item);
        }
    }

    public void updateItem(WaitingListItem item) {
        removeItem(item.userId);
        addItem(item);
    }

    public void updateItem(WaitingListItem item, String filter) {
        updateItem(item);
    }

    public void removeItem(long id) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).userId == id) {
                items.remove(i);
            }
        }
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).userId == id) {
                shown.remove(i);
            }
        }
    }

    public void filter(String filter) {
        this.filter = filter == null ? null : filter.toLowerCase(Locale.getDefault());
        shown.clear();
        for (WaitingListItem item : items) {
            if (matches(item)) {
                shown.add(item);
            }
        }
    }

    public void sort() {
        Comparator<WaitingListItem> byName = new Comparator<WaitingListItem>() {
            @Override
            public int compare(WaitingListItem a, WaitingListItem b) {
                return String.valueOf(a.screenName).compareTo(String.valueOf(b.screenName));
            }
        };
        Collections.sort(items, byName);
        Collections.sort(shown, byName);
    }

    private boolean matches(WaitingListItem item) {
        return filter == null || filter.isEmpty()
                || (item.screenName != null && item.screenName.toLowerCase(Locale.getDefault()).contains(filter));
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return shown.get(position).userId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return shown.get(position).getView(context, convertView);
    }
}
