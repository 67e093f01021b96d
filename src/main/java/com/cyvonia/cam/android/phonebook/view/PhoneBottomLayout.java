/*
 * Builds a horizontal strip of equal-width action tabs for the phonebook and turns each tab tap
 * into a Message posted to the handler given at construction. One of the initTabs variants must
 * run before the other methods, because they index into the tabs those methods fill. The
 * three-argument form creates cancel-selection, select-all and send-message tabs, while the
 * single-argument form creates only the send-message tab. Each tab's click listener holds a Bundle
 * whose "type" key carries SELECT_CANCEL, SELECT_ALL or SEND_MSG. The later setters restyle
 * existing tabs in place.
 */
package com.cyvonia.cam.android.phonebook.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;

//电话本底部布局
public class PhoneBottomLayout extends LinearLayout
{

    private int tabSize = 3;

    /**
     * Fixed at three slots; the single-tab initTabs fills only slot 0 and leaves the rest null.
     */
    private RelativeLayout[] tabs = new RelativeLayout[tabSize];

    private LayoutInflater inflater = null;

    private Handler mHandler;

    private boolean isSelectAll = true;

    /**
     * Values stored under the Bundle key "type" so the handler can tell which tab was tapped.
     */
    public static final int SEND_MSG = 2;

    public static final int SELECT_ALL = 3;

    public static final int SELECT_CANCEL = 4;

    /**
     * String resources picked by position: 2 is the send-message label, 3 is select all and 4 is
     * cancel selection; the tabs use only these three.
     */
    private final int[] strings = new int[]
    { R.string.phonebook_addgroup, R.string.phonebook_delete_member,
            R.string.phonebook_sendmsg, R.string.phonebook_select_all,
            R.string.phonebook_select_cancel };
    public final int ADD_MEMEBER_TO_GROUP = 0;

    public final int DELETE_MEMEBER_FROM_GROUP = 1;

    public PhoneBottomLayout(Context context, Handler handler)
    {
        super(context);
        inflater = LayoutInflater.from(context);
        mHandler = handler;
    }

    public void initTabs(int type, float rat)
    {
        // One LayoutParams instance is shared by every tab. Width FILL_PARENT with weight 1 and
        // height -2 (WRAP_CONTENT) splits the row evenly: three tabs on a 720px row get 240px
        // each.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, -2);
        layoutParams.weight = 1;
        for (int i = 0; i < tabSize; i++)
        {

            tabs[i] = (RelativeLayout) inflater.inflate(
                    R.layout.phonebook_bottom_widget, null);
            ImageView tabImageView = (ImageView) tabs[i]
                    .findViewById(R.id.phonebook_bottom_widget_image);
            TextView tabTextView = (TextView) tabs[i]
                    .findViewById(R.id.phonebook_bottom_widget_text);
            // Icon side scales from a 64px base, e.g. rat 1.5 gives 96x96.
            tabImageView.getLayoutParams().height = (int) (64 * rat);
            tabImageView.getLayoutParams().width = (int) (64 * rat);
            Bundle bd = new Bundle();
            // Tab order left to right is 0 cancel selection, 1 select all, 2 send message;
            // changeSelOrCancel and setMsgCount rely on these positions.
            switch (i){
                case 0:
                    tabImageView
                            .setBackgroundResource(R.drawable.phonebook_delete_group_memeberbtn);
                    tabTextView.setText(strings[4]);
                    bd.putInt("switch", 0);
                    bd.putInt("type", SELECT_CANCEL);
                    break;
                case 1:
                    tabImageView
                    .setBackgroundResource(R.drawable.phonebook_add_mygroupbtn);
                    tabTextView.setText(strings[3]);
                    bd.putInt("switch", 0);
                    bd.putInt("type", SELECT_ALL);
                    break;
                case 2:
                    tabImageView
                            .setBackgroundResource(R.drawable.phonebook_sendmsgbtn);
                    tabTextView.setText(strings[2]);
                    bd.putInt("switch", 0);
                    bd.putInt("type", SEND_MSG);
                    break;
            }
            tabs[i].setLayoutParams(layoutParams);
            tabs[i].setBackgroundResource(R.drawable.phonebook_bottom_tab_x);
            tabs[i].setOnClickListener(new TabOnClickListener(bd));
            addView(tabs[i]);
        }
    }

    public void initTabs(float rat)
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, -2);
        layoutParams.weight = 1;
        ImageView tabImageView = null;
        TextView tabTextView = null;
        // The loop runs once, so only tabs[0] is filled, and its Bundle carries just "type" with
        // no "switch" key.
        for (int i = 0; i < 1; i++)
        {
            RelativeLayout tabRelativeLayout = (RelativeLayout) inflater
                    .inflate(R.layout.phonebook_bottom_widget, null);
            tabs[i] = tabRelativeLayout;
            tabImageView = (ImageView) tabs[i]
                    .findViewById(R.id.phonebook_bottom_widget_image);
            tabTextView = (TextView) tabs[i]
                    .findViewById(R.id.phonebook_bottom_widget_text);
            tabImageView.getLayoutParams().height = (int) (64 * rat);
            tabImageView.getLayoutParams().width = (int) (64 * rat);
            tabImageView.setBackgroundResource(R.drawable.phonebook_sendmsgbtn);
            tabTextView.setText(strings[2]);
            Bundle bd = new Bundle();
            bd.putInt("type", SEND_MSG);
            tabs[i].setBackgroundResource(R.drawable.phonebook_bottom_tab_x);
            tabs[i].setOnClickListener(new TabOnClickListener(bd));
            addView(tabs[i]);
        }
    }

    /**
     * Marks tab i as pressed and non-clickable and its partner 1 - i as normal and clickable, so i
     * must be 0 or 1; e.g. switchTab(0) disables tab 0 and re-enables tab 1.
     */
    public void switchTab(int i)
    {
        tabs[i].setBackgroundResource(R.drawable.phonebook_bottom_click_bg);
        tabs[1 - i].setBackgroundResource(R.drawable.phonebook_bottom_normal_bg);
        tabs[i].setClickable(false);
        tabs[1 - i].setClickable(true);
    }

    class TabOnClickListener implements OnClickListener
    {
        Bundle mbuBundle;

        public TabOnClickListener(Bundle bd)
        {
            mbuBundle = bd;
        }

        @Override
        public void onClick(View v)
        {
            // The handler receives the Bundle as msg.obj while what stays at its default 0, so
            // receivers must read "type" from the Bundle to tell the tabs apart.
            Message msg = new Message();
            mbuBundle.getInt("type");
            msg.obj = mbuBundle;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Both lookups resolve to the same tab. When isSel is true, index 1 gets the select-all icon
     * and label; when false, index 0 gets the cancel-selection icon and label.
     */
    private void changeSelOrCancel(boolean isSel)
    {
        ImageView tabImageView = (ImageView) tabs[isSel?1:0].findViewById(R.id.phonebook_bottom_widget_image);
        TextView tabTextView = (TextView) tabs[!isSel?0:1].findViewById(R.id.phonebook_bottom_widget_text);
        if (isSel)
        {
            tabImageView
                    .setBackgroundResource(R.drawable.phonebook_add_mygroupbtn);
            tabTextView.setText(strings[3]);

        }
        else
        {
            tabImageView
                    .setBackgroundResource(R.drawable.phonebook_delete_group_memeberbtn);
            tabTextView.setText(strings[4]);
        }
    }

    /**
     * Sets the flag and restyles tab 1 to select-all, which needs the three-tab layout.
     */
    public void setIsSelectAll(){
        isSelectAll = true;
        changeSelOrCancel(isSelectAll);
    }

    /**
     * Appends the count in parentheses to the send-message label, e.g. 3 yields the label followed
     * by "(3)", while 0 leaves the bare label; requires tabs[2] from the three-tab initTabs.
     */
    public void setMsgCount(int count){
        TextView tabTextView = (TextView) tabs[2].findViewById(R.id.phonebook_bottom_widget_text);
        tabTextView.setText(getResources().getText(strings[2]) + (count != 0 ? "(" + count + ")" : ""));
    }
    
}
