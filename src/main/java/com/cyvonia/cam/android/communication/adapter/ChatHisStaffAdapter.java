/*
 * Binds a list of Staff records into contact rows with an optional alphabetical group header, an
 * avatar, and name and mobile text that can be highlighted for a search. The caller passes the
 * list and a Handler to the constructor, and can later replace the list, grouping flag, search
 * word and mode through setList, which triggers a redraw. getView reads the header letter from the
 * first character of each phonetic string and picks the avatar by its AvatarImage type. For
 * picture avatars it hands a PicInfo to the shared ImageWorker through setHeadImage. Tapping a row
 * posts a Message carrying its Staff to the Handler, and getPositionForSection maps a section
 * letter back to the first matching row.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

public class ChatHisStaffAdapter extends BaseAdapter
{
    private ArrayList<Staff> list;
    private Context mContext;    
    private boolean isShowGroup =true;
    private ImageWorker mImageWorker;
    private Handler handler;
    private String searchWord = "";
    /**
     * Search mode set by setList. Only the value 2 is tested, and it moves the highlight from the
     * name to the mobile number.
     */
    private int type = 0;
    
    public ChatHisStaffAdapter( Context context, ArrayList<Staff> list, Handler handler)
    {
        this.mContext = context;
        this.list = list;
        this.handler = handler;
        // Takes the application's avatar ImageWorker and configures it for thumbnails, with no
        // fade-in and with face18 shown while a picture loads.
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        mImageWorker.restore();
        mImageWorker.setImageFadeIn(false);
        if(null == mImageWorker){
            mImageWorker = ImageWorker.getInstance(context);
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.face18);
    }

    @Override
    public int getCount()
    {
        // The list must be non-null, because getView and getPositionForSection index it directly.
        return list.size();
    }

    @Override
    public Object getItem( int position )
    {
        return null;
    }

    @Override
    public long getItemId( int position )
    {
        return 0;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent )
    {
        View view;
        Holder holder = null;
        if (null == convertView)
        {
            view = View.inflate(mContext, R.layout.item_chathisstaff, null);
            holder = new Holder(view);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (Holder)view.getTag();
        }
        final Staff bean = list.get(position);                
        if(isShowGroup){
            // Subtracting 32 turns a lowercase ASCII letter into its uppercase form, e.g. 'm'
            // (109) becomes 'M' (77). The row before the first is treated as '#', so a header
            // appears whenever the letter changes from the previous row. Each phonetic must be
            // non-empty, or charAt throws.
            char before = position == 0 ? '#' : (char)(list.get(position-1).getPhonetic().charAt(0)-32);
            char now = (char)(bean.getPhonetic().charAt(0)-32);//大写字母
            if(before != now){
                // The bounds 64 and 91 bracket 'A' to 'Z', so only a real letter becomes the
                // header text. A non-letter first row gets '#', and later non-letter rows get no
                // header.
                if(now > 64 && now < 91){
                    char label = (char)(bean.getPhonetic().charAt(0)-32);
                    holder.groupTv.setText(label+"");
                    holder.groupTv.setVisibility(View.VISIBLE);
                }else if(position == 0){ //排在首位的不是字母
                    holder.groupTv.setText("#");
                    holder.groupTv.setVisibility(View.VISIBLE);
                }else{
                    holder.groupTv.setVisibility(View.GONE);
                }
            }else{
                holder.groupTv.setVisibility(View.GONE);
            }
        }else{
            holder.groupTv.setVisibility(View.GONE);
        }
        
        //头像
        holder.avatarImage.setTag(position);
        // The avatar text is the last two characters of the name; e.g. a five-character name keeps
        // its fourth and fifth characters. Names of two or fewer characters are used whole.
        String showName = bean.getName();
        if(showName.length() > 2){
            showName = showName.substring(showName.length()-2);
        }else{
            showName = bean.getName();
        }
        AvatarImage avatarImage = bean.getIconCustom();
        holder.avatarImage.setVisibility(View.VISIBLE);
        if (null != avatarImage)
        {
            // Type 0 shows the default head drawable, 1 draws the short name on a colored circle,
            // and 2 loads the uploaded picture. Other types, and a null AvatarImage, leave the
            // recycled view as it was.
            switch (avatarImage.getType())
            {
                case 0:                    
                    holder.avatarImage.setText("");
                    holder.avatarImage.setImageResource(R.drawable.chat_default_head);
                    break;
                case 1:
                    holder.avatarImage.setText(showName);
                    // The avatar name holds a 1-based index into osFaceImg, e.g. "3" selects
                    // osFaceImg[2]. The drawable is cleared so that a picture left on a recycled
                    // row does not cover the text circle.
                    holder.avatarImage.setFillColorResource(CAMApp.osFaceImg[Integer.parseInt(avatarImage.getName()) - 1]);
                    holder.avatarImage.setTextColor(Color.WHITE);
                    holder.avatarImage.setImageDrawable(null);
                    
                    break;
                case 2:
                    holder.avatarImage.setText("");
                    setHeadImage(holder.avatarImage, avatarImage, position, bean.getId());
                    break;

                default:
                    break;
            }
        }
        // With no search word, both fields are plain text. Type 2 highlights matches in the mobile
        // number. Otherwise the name is highlighted: by matching the search word when lightStart
        // and lightEnd are both 0, and by that preset character range when either is non-zero.
        if(TextUtils.isEmpty(searchWord)){
            holder.nameTv.setText(bean.getName());
            holder.phoneTv.setText(bean.getDefaultMobile());
        }else if(type == 2){
            holder.nameTv.setText(bean.getName());
            holder.phoneTv.setText(Utils.matcherSearchTitle((Color.parseColor("#06A7DE")),bean.getDefaultMobile(), searchWord, true, null,Color.parseColor("#777777")));

        }else{
            holder.phoneTv.setText(bean.getDefaultMobile());
            if (bean.lightStart == 0 && bean.lightEnd == 0){
                holder.nameTv.setText(Utils.matcherSearchTitle((Color.parseColor("#06A7DE")),bean.getName(), searchWord, true,null, Color.parseColor("#333333")));
            }else {
                holder.nameTv.setText(Utils.matcherSearchTitle4Phonetic((Color.parseColor("#06A7DE")),bean.getName(), bean.lightStart, bean.lightEnd));
            }
        }

        // A new listener is attached on each bind, so a recycled row posts its current Staff and
        // not the one it first showed.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Message msg =new Message();
                msg.obj =bean;
                handler.sendMessage(msg);
                
            }
        });
        return view;
    }
    private class Holder
    {
        private LinearLayout itemLayout;
        private TextView groupTv;
        private CircleTextImageView avatarImage;
        private TextView nameTv;
        private TextView phoneTv;

        public Holder(View view)
        {
            itemLayout = view.findViewById(R.id.itemLay);
            groupTv = view.findViewById(R.id.groupTv);
            nameTv = view.findViewById(R.id.nameTv);
            avatarImage = view.findViewById(R.id.avatarImg);
            phoneTv = view.findViewById(R.id.phoneTv);
        }
    }
    
    /**
     * Replaces all display state at once and redraws. An empty search word returns the rows to
     * plain text.
     */
    public void setList(ArrayList<Staff> list,boolean isShowGroup,String searchWord,int type){
        this.type =type;
        this.list = list;
        this.isShowGroup=isShowGroup;
        this.searchWord =searchWord;
        notifyDataSetChanged();
    }
    
    private void setHeadImage(CircleTextImageView view, AvatarImage avatarImage,
            int position, String staffId)
    {
        String picName = avatarImage.getName();
        Staff staff = list.get(position);
        view.setTextColor(Color.WHITE);
        String showName = "";
        if(staff.getName().length()>2){
            showName = staff.getName().substring(staff.getName().length()-2);
        }else{
            showName = staff.getName();
        }
        if (!StringUtil.isEmpty(picName))
        {
            
            // The upload time is the text between the first '_' and the first '.', or the end of
            // the name when there is no dot; e.g. "abc_1700.png" gives 1700.
            int acatarUnder = picName.indexOf(".");
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(picName);
            if (!StringUtil.isEmpty(avatarImage.getFileId()))
            {
                picInfo.setFileId(avatarImage.getFileId());
                // If the time part is not a number, the exception is swallowed, and the check
                // below sees whatever upload time the PicInfo already held.
                try
                {
                    if(acatarUnder==-1){
                        picInfo.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_") + 1,
                                picName.length())));
                    }else{
                        picInfo.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_") + 1,
                                acatarUnder)));  
                    }
                }
                catch (Exception e)
                {
                    
                }
                // A zero upload time shows the short name on the first osFaceImg color and returns
                // without loading a picture.
                if(0==picInfo.getUploadTime()){
                    view.setFillColorResource(CAMApp.osFaceImg[0]);
                    view.setText(showName);
                    view.setImageDrawable(null);
                    return;
                }else{
                    picInfo.setStaffID(staffId);
                    // Otherwise the picture is requested from the ImageWorker in its small size,
                    // with the row position and the staff id attached.
                    mImageWorker.loadImage(
                            position,
                            picInfo,
                            view,
                            null,
                            "small",
                            null,5);
                }
                
            }else{
                // A picture name without a file id falls back to the short name on the header6
                // color.
                view.setFillColorResource(R.color.header6);
                view.setText(showName);
                view.setImageDrawable(null);
            }
        }
        else
        {
            // Without any picture name, only the background and the short name are set.
            view.setBackgroundColor(CAMApp.osFaceImg[0]);
            view.setText(showName);
        }
    }
    

    /**
     * Returns the first row whose phonetic starts with the lowercase form of the section, or -1
     * when none does. For example, section 'B' (66) matches a phonetic starting with 'b' (98).
     */
    public int getPositionForSection(int section) {
    
        for (int i = 0; i < getCount(); i++) {
            // Any failure while reading a phonetic, such as a null or empty string, ends the
            // search with -1 at once instead of skipping that row.
            try {
                char firstChar = list.get(i).getPhonetic().charAt(0);
                if (firstChar-32 == (section)) {
                    return i;
                }
            }
            catch (Throwable e)
            {
                return -1;
            }
        }
    
        return -1;
    }
}
