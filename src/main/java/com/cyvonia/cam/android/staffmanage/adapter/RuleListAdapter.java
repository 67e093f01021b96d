/*
 * Lists rules by name and detail text, and hands the tapped one back as the result of a
 * RuleListActivity. setRules swaps the backing list. The standard view-holder pattern reuses row
 * views, and a fresh click listener is bound on each row for the position it shows.
 */
package com.cyvonia.cam.android.staffmanage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.staffmanage.activity.RuleListActivity;
import com.cyvonia.cam.android.staffmanage.bean.Rule;

import java.io.Serializable;
import java.util.List;

public class RuleListAdapter extends BaseAdapter {

    private List<Rule> rules;
    private Context context;

    public RuleListAdapter(List<Rule> rules, Context context) {
        this.rules = rules;
        this.context = context;
    }

    /**
     * Only replaces the reference. The caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setRules(List<Rule> rules) {
        this.rules = rules;
    }

    @Override
    public int getCount() {
        // rules must be non-null whenever the list is drawn.
        return rules.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position. The click handler reads the rules list directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        RuleView holder;
        // Inflates the row and looks up its views once. Recycled rows get their holder back from
        // the tag.
        if (null == convertView) {
            holder = new RuleView();
            convertView = LayoutInflater.from(context).inflate(R.layout.rule_item, null);
            holder.item = (LinearLayout) convertView.findViewById(R.id.item);
            holder.ruleName = (TextView) convertView.findViewById(R.id.rule_name);
            holder.ruleContent = (TextView) convertView.findViewById(R.id.rule_content);
            holder.checked_status = (ImageView) convertView.findViewById(R.id.checked_status);
            convertView.setTag(holder);
        } else {
            holder = (RuleView) convertView.getTag();
        }
        holder.ruleName.setText(rules.get(position).getName());
        holder.ruleContent.setText(rules.get(position).getDetail());
        // Replaced on each bind, so a recycled row returns its current rule. The context must be a
        // RuleListActivity: the Rule goes out as "select_rule" with RESULT_OK, and the activity
        // finishes.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("select_rule", (Serializable) rules.get(position));
                ((RuleListActivity) context).setResult(Activity.RESULT_OK, intent);
                ((RuleListActivity) context).finish();
            }
        });
        return convertView;
    }

    class RuleView {
        LinearLayout item;
        TextView ruleName;
        TextView ruleContent;
        ImageView checked_status;
    }
}
