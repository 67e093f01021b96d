/*
 * Builds a horizontal bar of equally weighted, text-only tabs for a meeting detail screen and
 * turns each tap into a Handler message. The constructor stores the Handler and maps the tab type
 * codes to label resources. initTabs must then be called with a layout code (HAS_ALL_TAB,
 * HAS_ALL_TAB_WITHOUT_CHECK or ONLY_REPLY) to inflate and add the tabs. Each tab carries a Bundle
 * that its TabOnClickListener sends as the message's obj. setCheckTv changes the check tab and
 * hides the attend and non-attend tabs, but only the four-tab layout records those views, so it
 * has an effect only after initTabs(HAS_ALL_TAB).
 */
package com.cyvonia.cam.android.meeting.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;

public class MeetDetailBottomTabs extends LinearLayout{
	
	/**
	 * Tab type codes, written under the "type" key of each tab's Bundle; the receiving Handler
	 * reads them to tell which tab was tapped.
	 */
	public static final int ATTD_MEET = 0;
	public static final int NOATTD_MEET = 1;
	public static final int REPLY_MEET = 2;
	public static final int CHECK_MEET = 3;
	/** bottombar 有CHECK_MEET+ATTD_MEET+NOATTD_MEET+REPLY_MEET 4个选项 */
	public static final int HAS_ALL_TAB = 3;
	/** bottombar 有ATTD_MEET+NOATTD_MEET+REPLY_MEET 3个选项 */
	public static final int HAS_ALL_TAB_WITHOUT_CHECK = 4;
	/** bottombar 只有REPLY_MEET选项 */
	public static final int ONLY_REPLY = 1;
	
	/**
	 * Bound for the tab-building loops; initTabs lowers it to 3 for the layout without check-in.
	 * The array is sized from the initial 4, so every layout fits.
	 */
	private int tabSize = 4; //底部Tab的总数量
	private RelativeLayout[] tabs = new RelativeLayout[tabSize];
	private LayoutInflater inflater = null;
	private Handler mHandler;
	
	/**
	 * Label resource IDs indexed by type code, for example strings[REPLY_MEET] is the reply label;
	 * filled in the constructor.
	 */
	private final int[] strings = new int[4];
	
	/**
	 * Set only by initTabs(HAS_ALL_TAB) and null otherwise, so setCheckTv skips whichever of them
	 * are unset.
	 */
	private TextView checkTv = null;
	private RelativeLayout checkTab = null;
	private RelativeLayout attTab = null;
	private RelativeLayout noattTab = null;
	
	/**
	 * The Handler must be non-null, because every tab tap sends a message to it.
	 */
	public MeetDetailBottomTabs(Context context,Handler mhandler) {
		super(context);
		inflater = LayoutInflater.from(context);
		mHandler = mhandler;
	    strings[0] = R.string.attd_meet;
        strings[1] = R.string.noattd_meet;
        strings[2] = R.string.reply_meet;
        strings[3] = R.string.check_meet;
	}
	
	/**
	 * Marks check-in as done: it replaces the check tab's label with a fixed string, colours it
	 * with the disabled title colour and swaps in the normal tab background. It then sets the
	 * attend and non-attend tabs to GONE so the remaining tabs share their space. The check tab
	 * keeps its click listener.
	 */
	public void setCheckTv(){
		if(checkTv!=null){
			checkTv.setText("已签到");
			checkTv.setTextColor(getContext().getResources().getColor(R.color.item_title_disable));
			checkTab.setBackgroundResource(R.drawable.profile_bottom_tab_normal);
		}
		if(attTab!=null){
			attTab.setVisibility(View.GONE);
		}
		if(noattTab!=null){
			noattTab.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Any code other than the three layout codes adds nothing. Each call appends new tab views
	 * without removing earlier ones.
	 */
	public void initTabs(int havetab){
	    if(havetab == HAS_ALL_TAB_WITHOUT_CHECK){
	        tabSize = 3;
	    }
		// Shared by every tab; with weight 1 the bar width is split evenly, so four tabs each get
		// a quarter.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		if(havetab == HAS_ALL_TAB){//全部
		    for(int i = 0;i < tabSize;i++){
	            // Inflated without a parent, which is why the layout params are set explicitly
	            // further down.
	            tabs[i]=(RelativeLayout) inflater.inflate(R.layout.profile_bottom_widget, null);
	            ImageView img=(ImageView) tabs[i].findViewById(R.id.profile_bottom_widget_image);
	            // The icon is hidden and the text's left margin is zeroed, so each tab shows only
	            // its label; the image backgrounds set in the switch stay invisible.
	            img.setVisibility(View.GONE);
	            TextView txt=(TextView)tabs[i].findViewById(R.id.profile_bottom_widget_text);		
	            LinearLayout.LayoutParams inparams = (LinearLayout.LayoutParams) txt.getLayoutParams();
	            inparams.leftMargin = 0;
	            txt.setLayoutParams(inparams);
	            txt.setTextColor(getResources().getColor(R.color.commu_skin));
	            Bundle item0 = new Bundle();
	            // The display order is check, attend, non-attend, reply, so the index differs from
	            // the type code and the label is looked up by type; for example i = 0 uses
	            // strings[3] and CHECK_MEET.
	            switch(i){
	              case 0:
	                 img.setBackgroundResource(R.drawable.phonebook_sendmsgbtn);
	                 txt.setText(strings[3]);
	                 item0.putInt("switch", 0);
	                 item0.putInt("type", CHECK_MEET);
	                 checkTv = txt;
	                 break;
	              case 1:
	                 img.setBackgroundResource(R.drawable.phonebook_delete_group_memeberbtn);
	                 txt.setText(strings[0]);
	                 item0.putInt("switch", 0);
	                 item0.putInt("type", ATTD_MEET);
	                 break;
	              case 2:
	                  img.setBackgroundResource(R.drawable.phonebook_add_mygroupbtn);
	                  txt.setText(strings[1]);
	                  item0.putInt("switch", 0);
	                  item0.putInt("type", NOATTD_MEET);
	                  break;
	              case 3:
	                  img.setBackgroundResource(R.drawable.phonebook_sendmsgbtn);
	                  txt.setText(strings[2]);
	                  item0.putInt("switch", 0);
	                  item0.putInt("type", REPLY_MEET);
	                 break;
	            }	        
	            tabs[i].setLayoutParams(params);
	            tabs[i].setBackgroundResource(R.drawable.profile_bottom_tab_x);	        
	            tabs[i].setOnClickListener(new TabOnClickListener(item0));
	            // Keeps the first three tabs for setCheckTv, which restyles or hides them later.
	            if(i==0){
	            	checkTab = tabs[i];
	            }else if(i==1){
	            	attTab = tabs[i];
	            }else if(i==2){
	            	noattTab = tabs[i];
	            }
	            addView(tabs[i]);
	        }
		}else if(havetab == HAS_ALL_TAB_WITHOUT_CHECK){//无签到
	        // Same construction without the check tab, so the index i equals the type code: 0
	        // attend, 1 non-attend, 2 reply.
	        for(int i = 0; i < tabSize; i++){
	            tabs[i]=(RelativeLayout) inflater.inflate(R.layout.profile_bottom_widget, null);
	            ImageView img=(ImageView) tabs[i].findViewById(R.id.profile_bottom_widget_image);
	            img.setVisibility(View.GONE);
	            TextView txt=(TextView)tabs[i].findViewById(R.id.profile_bottom_widget_text);       
	            LinearLayout.LayoutParams inparams = (LinearLayout.LayoutParams) txt.getLayoutParams();
	            inparams.leftMargin = 0;
	            txt.setLayoutParams(inparams);
	            txt.setTextColor(getResources().getColor(R.color.commu_skin));
	            Bundle item0 = new Bundle();
	            switch(i){
	              case 0:
	                 img.setBackgroundResource(R.drawable.phonebook_delete_group_memeberbtn);
	                 txt.setText(strings[0]);
	                 item0.putInt("switch", 0);
	                 item0.putInt("type", ATTD_MEET);
	                 break;
	              case 1:
	                 img.setBackgroundResource(R.drawable.phonebook_add_mygroupbtn);
	                 txt.setText(strings[1]);
	                 item0.putInt("switch", 0);
	                 item0.putInt("type", NOATTD_MEET);
	                 break;
	              case 2:
	                  img.setBackgroundResource(R.drawable.phonebook_sendmsgbtn);
	                  txt.setText(strings[2]);
	                  item0.putInt("switch", 0);
	                  item0.putInt("type", REPLY_MEET);
	                  break;
	            }           
	            tabs[i].setLayoutParams(params);
	            tabs[i].setBackgroundResource(R.drawable.profile_bottom_tab_x);         
	            tabs[i].setOnClickListener(new TabOnClickListener(item0));
	            addView(tabs[i]);
	        }
        }else if(havetab == ONLY_REPLY){
            // Builds a single reply tab that takes the whole width.
            for(int i = 0; i < 1; i++){
                tabs[i]=(RelativeLayout) inflater.inflate(R.layout.profile_bottom_widget, null);
                ImageView img=(ImageView) tabs[i].findViewById(R.id.profile_bottom_widget_image);
                img.setVisibility(View.GONE);
                TextView txt=(TextView)tabs[i].findViewById(R.id.profile_bottom_widget_text);       
                LinearLayout.LayoutParams inparams = (LinearLayout.LayoutParams) txt.getLayoutParams();
                inparams.leftMargin = 0;
                txt.setLayoutParams(inparams);
                txt.setTextColor(getResources().getColor(R.color.commu_skin));
                Bundle item0 = new Bundle();
                switch(i){
                  case 0:
	                 img.setBackgroundResource(R.drawable.phonebook_sendmsgbtn);
	                 txt.setText(strings[2]);
	                 item0.putInt("switch", 0);
	                 item0.putInt("type", REPLY_MEET);
	                 break;
                }           
                tabs[i].setLayoutParams(params);
                tabs[i].setBackgroundResource(R.drawable.profile_bottom_tab_x);         
                tabs[i].setOnClickListener(new TabOnClickListener(item0));
                addView(tabs[i]);
            }
        }
	}
	
	/**
	 * Each tab gets its own listener that holds the Bundle built for it.
	 */
	class TabOnClickListener implements OnClickListener{
		Bundle mbuBundle ;
		public TabOnClickListener(Bundle data){
			mbuBundle = data;
		}
		@Override
		public void onClick(View arg0) {
			// The message sets no what code, so the receiver identifies the tab only through the
			// Bundle in obj: its "type" key, with "switch" always 0.
			Message msg = new Message();
			int type = mbuBundle.getInt("type");
			msg.obj = mbuBundle;
			mHandler.sendMessage(msg);
		}
	}
}
