/*
 * Lists customer contacts in alphabetical sections for picking one. A row shows a letter header
 * when its phonetic initial differs from the previous row's, then the name, a phone number, the
 * owning customer's name and a round avatar drawn from the last two characters of the name.
 * Tapping a row returns the contact's customer id, id and name as the result of the hosting
 * SelectContactsActivity and closes it. With a list view given, scrolling is tracked: the resting
 * first position and offset go to a CallBack, and the top row's initial goes to a
 * FirstVisibleOnScroll. getPositionForSection maps an index letter back to a list position.
 */
package com.cyvonia.cam.android.customervisit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.FirstVisibleOnScroll;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.customerinfo.bean.CustomerContact;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.customervisit.activity.SelectContactsActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter
{
    private CallBack mCallBack = null;
    private Context mContext;
    private ArrayList<CustomerContact> mList;
    private CAMApp app;
    private LayoutProportion proportion;
    private CustomerInfoDbHelper dbHelper;
    private XListView mListView;
    private int stop_position;
    private int stop_top;
    private FirstVisibleOnScroll firstVisibleOnScroll;
    
    /**
     * Row sizes come from the app's LayoutProportion, and the scroll listener is attached only
     * when listView is not null.
     */
    public ContactAdapter(Context context, CAMApp app,
            ArrayList<CustomerContact> list, XListView listView)
    {
        this.mContext = context;
        this.app = app;
        proportion = app.getProportion();
        dbHelper = app.getCustomerDbHelper(CAMApp.getInstance().getTenant());
        this.mList = list;
        if(listView != null)
        {
            mListView = listView;
            mListView.setOnScrollListener(onScrollListener);
        }
    }
    
    public void setList(ArrayList<CustomerContact> list)
    {
        this.mList = list;
    }
    
    public void setStop_position(int stop_position)
    {
        this.stop_position = stop_position;
    }
    
    public void setStop_top(int stop_top)
    {
        this.stop_top = stop_top;
    }
    
    public void setCallBack(CallBack callBack)
    {
        this.mCallBack = callBack;
    }
    
    /**
     * A null or empty list both give 0 rows, so the list view never reads from mList.
     */
    @Override
    public int getCount()
    {
        int count = 0;
        if(mList != null && mList.size() > 0)
        {
            count = mList.size();
        }
        return count;
    }
    
    @Override
    public Object getItem(int position)
    {
        if(mList != null && mList.size() > 0)
        {
            return mList.get(position);
        }
        return null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        if(convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.contact_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder)convertView.getTag();
        }
        setView(position, holder);
        return convertView;
    }
    
    /**
     * Caches the row's views and, once per inflated row, makes the avatar a square of
     * proportion.face and sets the row height to proportion.itemH.
     */
    class Holder
    {
        private RelativeLayout letterLay;//首字母
        private TextView letterTv;
        private RelativeLayout item;//联系人
        private CircleTextImageView face;
        private TextView nameTv;
        private TextView phoneTv;
        private TextView customerName;
        
        public Holder(View view)
        {
            letterLay =(RelativeLayout)view.findViewById(R.id.rela_contact_letter);
            letterTv = (TextView)view.findViewById(R.id.tv_contact_letter);
            item = (RelativeLayout)view.findViewById(R.id.rela_contact_item);
            face = (CircleTextImageView)view.findViewById(R.id.iv_contact_face);
            nameTv = (TextView)view.findViewById(R.id.tv_contact_name);
            phoneTv = (TextView)view.findViewById(R.id.tv_contact_phone);
            customerName =(TextView) view.findViewById(R.id.tv_customer_name);
            face.getLayoutParams().height = proportion.face;
            face.getLayoutParams().width = proportion.face;
            item.getLayoutParams().height = proportion.itemH;
        }
    }

    /**
     * Assumes mContext is a SelectContactsActivity: it casts to that class to set the result and
     * to finish with the slide-right animation.
     */
    class ItemOnclick implements View.OnClickListener
    {
        CustomerContact contact;
        
        public ItemOnclick(CustomerContact contact)
        {
            this.contact = contact;
        }
        
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.putExtra("extra_custoner_id", contact.getCustomerid());
            intent.putExtra("extra_contact_id", contact.getId());
            intent.putExtra("extra_contacts_name", contact.getName());
            ((SelectContactsActivity)mContext).setResult(Activity.RESULT_OK, intent);
            ((SelectContactsActivity)mContext).finish();
            ((SelectContactsActivity)mContext).overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        
        
    }
    
    private void setView(int position, Holder holder)
    {
        CustomerContact contact = mList.get(position);
        char firstPinyin;
        // The initial is made upper case by subtracting 32 from its char code, which maps ASCII
        // a–z to A–Z, so "li" gives 'L'. A header shows when this initial differs from the
        // previous row's. The first row, or a row after one without phonetic, is compared against
        // '#'. For example, "li", "liu", "ma" show an L header on the first row, none on the
        // second and an M header on the third.
        if (contact.getPhonetic() != null){
            firstPinyin = position == 0 || mList.get(position - 1).getPhonetic() == null ? '#'
                    : (char)(mList.get(position - 1).getPhonetic().charAt(0) - 32);
            if (firstPinyin != (char)(contact.getPhonetic().charAt(0) - 32))
            { // 首字母
                char letter = (char)(contact.getPhonetic().charAt(0) - 32);
                // Only A to Z get their own header; any other initial gets a "#" header on the
                // first row and no header elsewhere.
                if (letter > 'A' - 1 && letter < 'Z' + 1)
                {
                    holder.letterTv.setText(String.valueOf(letter));
                    holder.letterLay.setVisibility(View.VISIBLE);
                }
                else if (position == 0)
                {
                    holder.letterTv.setText("#");
                    holder.letterLay.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.letterLay.setVisibility(View.GONE);
                }
            }
            else
            {
                holder.letterLay.setVisibility(View.GONE);
            }
        }else{
            holder.letterLay.setVisibility(View.GONE);
        }
        holder.nameTv.setText(contact.getName());
        String phone = contact.getPhone();
        // Uses the telephone field when phone is empty, so the row still shows a number.
        if (StringUtil.isEmpty(phone))
        {
            phone = contact.getTelephone();
            holder.phoneTv.setText(phone);
        }
        else
        {
            holder.phoneTv.setText(phone);
        }
        // The customer name line is hidden when the app's customer map has no name for this
        // contact's customer id.
        String customerName = (String) app.getCustomerMap().get(contact.getCustomerid());
        if(!StringUtil.isEmpty(customerName))
        {
            holder.customerName.setText(customerName);
            holder.customerName.setVisibility(View.VISIBLE);
        }else
        {
            holder.customerName.setVisibility(View.GONE);
        }
        setHeadImage(position, holder.face);
        // A new listener per bind ties the click to the contact now shown, not to the one a
        // recycled row held before.
        holder.item.setOnClickListener(new ItemOnclick(contact));
        

    }
    
    /**
     * Takes the last two characters of the name, or the whole name when it has two or fewer; for
     * example, "Wang Lei" gives "ei". It draws them as text on the header6 fill colour and clears
     * any image so that only the text shows.
     */
    private void setHeadImage(int position,CircleTextImageView faceImg){
        CustomerContact contact = mList.get(position);
        contact.getName();
        String phone = contact.getName();
        if (contact.getName().length() > 2){
            phone = contact.getName().substring(contact.getName().length() - 2);
        }else{
            phone = contact.getName();
        }
        if (!StringUtil.isEmpty(phone)){
            faceImg.setFillColorResource(R.color.header6);
            faceImg.setText(phone);
            faceImg.setImageDrawable(null);
        }
    }
    
    public interface CallBack
    {
        void onListenStopPosition(int position);
        
        void onListenStopTop(int top);
    }
    
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
    {
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            switch(scrollState)
            {
                // When scrolling stops, reports to the CallBack the adapter position of the first
                // visible row and the top of the first child view in pixels, or 0 when the list
                // has no children.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 空闲状态
                    CAMLog.v("respone checkitem", "SCROLL_STATE_IDLE");
                    loadImage();
                    if(mCallBack != null)
                    {
                        View v = mListView.getChildAt(0);
                        mCallBack.onListenStopPosition(mListView.getFirstVisiblePosition());
                        mCallBack.onListenStopTop(v == null ? 0 : v.getTop());
                    }
                    break;
            }
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount)
        {
            // Sends the upper-cased initial of the contact at the first visible index to the
            // listener. Any exception, such as from an index past the list or a contact without
            // phonetic, is swallowed and the update is skipped.
            if(firstVisibleOnScroll != null && mList != null)
            {
                try
                {
                    CustomerContact contact = mList.get(firstVisibleItem);
                    if(contact != null)
                    {
                        firstVisibleOnScroll.onScroll((char)(contact.getPhonetic().charAt(0) - 32));
                    }
                }
                catch (Throwable e)
                {
                }
                
            }
        }
        
        public void loadImage()
        {
        }
    };
    
    //设置首字母滚动监听
    public void setFirstVisibleOnScroll(FirstVisibleOnScroll call)
    {
        this.firstVisibleOnScroll = call;
    }
    
    /**
     * Walks the list in order and returns the first index whose upper-cased initial equals
     * section, plus one; with "li" at index 0, section 'L' gives 1. Returns -1 when nothing
     * matches, or when an entry before the match has no readable phonetic, because the exception
     * ends the search.
     */
    public int getPositionForSection(int section)
    {
        int m = 1;
        char pinyin;
        for(int i = 0; i < this.getCount(); i++)
        {
            try
            {
                pinyin = mList.get(i).getPhonetic().charAt(0);
            }
            catch (Throwable e1)
            {
                return -1;
            }
            if(pinyin - 32 == section)
            {
                return m;
            }
            m++;
        }
        return -1;
    }
}
