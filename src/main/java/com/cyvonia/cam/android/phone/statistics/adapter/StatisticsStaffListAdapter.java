/*
 * Backs a staff list in a statistics screen, where each row shows an alphabet section header, the
 * staff member's name and department, an avatar and a checkbox. Tapping a row that is not marked
 * selected opens SingleStatistics for that staff member. getView reuses row views through a
 * StaffView holder, and initView binds each Staff to that holder, looking up department names in
 * the map given at construction. Avatars load through a shared ImageWorker: the scroll listener
 * locks it while the list moves, then on idle unlocks it with the visible range as its load limit
 * and reports the resting position to an optional CallBack. The section helpers turn a phonetic
 * first letter into an uppercase ASCII code and back.
 */
package com.cyvonia.cam.android.phone.statistics.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.group.view.GroupAndNavigationBar;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.util.FirstVisibleOnScroll;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.statistics.activity.SingleStatistics;
import com.cyvonia.cam.android.phone.statistics.activity.StatisticsActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.photo.util.ImageLoader;
import com.cyvonia.cam.android.utils.choosemember.db.ChooseDB;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 查看统计人员列表
 * 
 */
public class StatisticsStaffListAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<Staff> currStaffList = null;
    /**
     * Maps a department id to the text shown under the name; initView looks up each staff member's
     * dept id here on every bind.
     */
    private HashMap<String, String> deptMap = null;
    /**
     * Only the value 1 hides the checkbox in every row; any other value shows it. Rows pick up a
     * new value the next time they are bound.
     */
    private int selectType = 0;
    /**
     * Holds two dialog items built once in the constructor: index 0 is the call entry and index 1
     * the message entry, and the dialog's click handler relies on that order.
     */
    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
    private ImageWorker mImageWorker;
    private ChooseDB recentlyDB;
    private LayoutProportion proportion;
    private FirstVisibleOnScroll firstVisibleOnScroll;
    private XListView mListView;
    private String message;
    private GroupAndNavigationBar gnb;
    public static final String TAG = "respone ChooseStaffAdapter";
    /**
     * Optional listener; when it is null, the idle-scroll handler skips reporting the resting
     * position.
     */
    private CallBack mCallBack = null;

    /**
     * currDeptList is accepted but not stored. The department text comes only from deptMap, and
     * recentlyDB is opened for the tenant of the given CAMApp.
     */
    public StatisticsStaffListAdapter(Context context,
            ArrayList<Staff> currStaffList, ArrayList<Dept> currDeptList,
            CAMApp camApp, HashMap<String, String> deptMap, XListView mListView
            )
    {
        this.context = context;
        proportion = camApp.getProportion();
        this.deptMap = deptMap;
        recentlyDB = new ChooseDB(context, camApp.getTenant());
        initCallMsgDialogList();
        
        this.mListView = mListView;
        this.currStaffList = currStaffList;
        // Shares the app-wide avatar ImageWorker, then sets it to thumbnail mode, with no fade-in
        // and face18 as the placeholder while an image loads.
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        mImageWorker.restore();
        if (mImageWorker == null)
        {
            mImageWorker = ImageWorker.getInstance(context);
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
        // The scroll listener is attached only when a list is given. loadImage and the idle
        // handler read mListView directly, so they depend on it being set.
        if (mListView != null)
        {
            this.mListView = mListView;
            mListView.setOnScrollListener(onScrollListener);
           
        }
    }

    public void setCallBack(CallBack cb)
    {
        mCallBack = cb;
    }

    /**
     * initView reads this on each bind, so rows already on screen keep their old checkbox
     * visibility until the list is refreshed.
     */
    public void setSelectType(int selectType)
    {
        this.selectType = selectType;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * Receives the uppercase initial of the first visible row while scrolling, which keeps an
     * index bar in step with the list.
     */
    public void setFirstVisibleOnScroll(
            FirstVisibleOnScroll firstVisibleOnScroll)
    {
        this.firstVisibleOnScroll = firstVisibleOnScroll;
    }

    /**
     * listview滑动监听
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
    {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            switch (scrollState)
            {
                // While the list is flung or dragged, the worker is locked so it does not load
                // avatars for rows that are only passing by.
                case SCROLL_STATE_FLING:
                    CAMLog.v("respone checkitem", "SCROLL_STATE_FLING");
                    mImageWorker.lock();
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    CAMLog.v("respone checkitem", "SCROLL_STATE_TOUCH_SCROLL");
                    mImageWorker.lock();
                    break;
                // On idle, avatar loading resumes for the visible rows, and the resting position
                // and pixel offset are reported.
                case SCROLL_STATE_IDLE:
                    CAMLog.v("respone checkitem", "SCROLL_STATE_IDLE");
                    loadImage();

                    if (mCallBack != null)
                    {
                        // The top of the first child view is the scroll offset within that row;
                        // with no child views the offset is reported as 0.
                        View v = mListView.getChildAt(0);
                        int position = mListView.getFirstVisiblePosition();
                        int top = v == null ? 0 : v.getTop();
                        mCallBack.onListenStopPosition(position);
                        mCallBack.onListenStopTop(top);
                    }
                    break;
                default:
                    break;

            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount)
        {
            // firstVisibleItem is used directly as an index into currStaffList, so any position
            // outside the list throws and is caught and logged, as is an empty phonetic.
            if (firstVisibleOnScroll != null
                    && currStaffList != null)
            {
                try
                {
                    Staff staff = currStaffList.get(firstVisibleItem);
                    if (staff != null)
                    {
                        // Subtracting 32 turns a lowercase ASCII letter into its uppercase form,
                        // e.g. 'z' (122) becomes 'Z' (90). Unlike initView, no range check is made
                        // here.
                        char firstLetter = (char) (staff.getPhonetic()
                                .charAt(0) - 32);
                        firstVisibleOnScroll.onScroll(firstLetter);
                    }
                }
                catch (Throwable t)
                {
                    CAMLog.e("respone selectstaffactivity", "onscroll"
                            + t.toString());
                }
            }

        }

        // Gives the worker the first and last visible positions as its load limit, then unlocks it
        // so queued avatar loads inside that range can run.
        public void loadImage()
        {
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            int lastVisiblePosition = mListView.getLastVisiblePosition();
            // A last visible position at or past the adapter's count is clamped, e.g. with 10
            // staff a value of 11 becomes 9.
            if (lastVisiblePosition >= getCount())
            {
                lastVisiblePosition = getCount() - 1;
            }
            mImageWorker.setLoadLimit(firstVisiblePosition, lastVisiblePosition);
            mImageWorker.unlock();
        }
    };

    /**
     * The count is the size of currStaffList, so the list must be non-null whenever the ListView
     * asks for it.
     */
    @Override
    public int getCount()
    {
        return currStaffList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * Holder pattern: a new row is inflated and its child views are looked up once and kept in the
     * tag, and recycled rows reuse that holder. Every row is then re-bound in initView.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        StaffView staffView = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listview_staff, null);
            staffView = new StaffView();
            staffView.iv_face = (CircleTextImageView) convertView
                    .findViewById(R.id.iv_staff_face);
            staffView.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_staff_name);
            staffView.tv_department = (TextView) convertView
                    .findViewById(R.id.tv_staff_department);
            staffView.tv_letter = (TextView) convertView
                    .findViewById(R.id.tv_staff_letter);
            staffView.rela_letter = (RelativeLayout) convertView
                    .findViewById(R.id.rela_staff_letter);
            staffView.rela_item = (RelativeLayout) convertView
                    .findViewById(R.id.rela_staff_item);
            staffView.groupAndNavigation = (RelativeLayout) convertView
                    .findViewById(R.id.group_and_navigation);
            staffView.checkedImg = (ImageView) convertView
                    .findViewById(R.id.org_check_box);
            // Avatar size and row height come from the app's LayoutProportion, so they are fixed
            // once when the row is first created.
            staffView.iv_face.getLayoutParams().height = proportion.face;
            staffView.iv_face.getLayoutParams().width = proportion.face;
            staffView.rela_item.getLayoutParams().height = proportion.itemH;

            convertView.setTag(staffView);
        }
        else
        {
            staffView = (StaffView) convertView.getTag();
        }
        initView(position, staffView);
        return convertView;
    }

    /**
     * Binds every part of the row on each call, because a recycled row still carries the state of
     * the staff member it last showed.
     */
    public void initView(int position, StaffView staffView)
    {
        final Staff staff = currStaffList.get(position);
        staffView.iv_face.setTag(position);

        // The group and navigation bar is always hidden in this list.
        staffView.groupAndNavigation.setVisibility(View.GONE);

        if (staff.isFirstLetterVisible())
        {
            staffView.rela_letter.setVisibility(View.VISIBLE);

            // Subtracting 32 turns a lowercase phonetic initial into uppercase, e.g. "li" gives
            // 'L' (108 - 32 = 76).
            char first = (char) (staff.getPhonetic().charAt(0) - 32);// ascii码处理处理
            // Only 'A' to 'Z' lie strictly between '@' (64) and '[' (91). Any other initial is
            // shown as '#', e.g. "1x" gives '1' (49) - 32 = 17, which is shown as '#'.
            if (first > '@' && first < '[')
            {
                staffView.tv_letter.setText(String.valueOf(first));
            }
            else
            {
                staffView.tv_letter.setText("#");
            }
        }
        else
        {
            staffView.rela_letter.setVisibility(View.GONE);
        }

        staffView.tv_name.setText(staff.getName());
        staffView.tv_department.setText(deptMap.get(staff.getDeptid()));
        // 头像处理
        String name = staff.getName();
        // A text avatar shows at most the last two characters of the name, e.g. "ABCD" becomes
        // "CD".
        if (name.length() > 2)
        {
            name = name.substring(name.length() - 2);
        }
        AvatarImage avatarImage = staff.getIconCustom();
        if (avatarImage != null)
        {
            // Type 0 and any missing avatar use the default head. Type 1 draws the name on a
            // coloured circle, type 2 loads a picture, and other type values leave the avatar view
            // as it was.
            switch (avatarImage.getType())
            {
                case 0:// 默认
                    staffView.iv_face.setImageResource(R.drawable.chat_default_head);
                    break;
                case 1:// 文字头像

                    staffView.iv_face.setText(name);
                    // For a text avatar the avatar name holds a 1-based colour index, e.g. "3"
                    // selects osFaceImg[2]; a name that is not a number makes Integer.valueOf
                    // throw.
                    staffView.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer
                            .valueOf(avatarImage.getName()) - 1]);
                    staffView.iv_face.setImageDrawable(null);
                    break;
                case 2:// 图片头像
                    staffView.iv_face.setText("");
                    // 加载头像
                    setHeadImage(staffView.iv_face, avatarImage, position,
                            staff);
                    break;
            }
        }
        else
        {
            staffView.iv_face.setImageResource(R.drawable.chat_default_head);
        }

        // When the department text is wider than 40% of the screen, its view is set to 30% of the
        // screen width, e.g. on a 1080 px screen text wider than 432 px gets a 324 px view.
        int w = (int) (staffView.tv_department.getPaint()
                .measureText(staffView.tv_department.getText().toString()));
        if (w > (int) (proportion.screenW * 0.4))
        {
            staffView.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);
        }

        // The checked state is set first, and selected then overrides it. A selected staff member
        // always shows the checked box and gets no click handler, so tapping that row does
        // nothing.
        if (staff.isChecked())
        {
            staffView.checkedImg.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.list_checkbox_a));
        }
        else
        {
            staffView.checkedImg.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.list_checkbox_n));
        }
        if (staff.isSelected())
        {
            staffView.checkedImg.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.list_checkbox_a));
            staffView.rela_item.setOnClickListener(null);
        }
        else
        {
            staffView.rela_item.setOnClickListener(new CheckOnclick(context,staff));
        }
        if (selectType == 1)
        {
            staffView.checkedImg.setVisibility(View.GONE);
        }
        else
        {
            staffView.checkedImg.setVisibility(View.VISIBLE);
        }
        // A hidden staff member keeps its list position, but the row's item area is set to GONE.
        if (staff.isHide())
        {
            staffView.rela_item.setVisibility(View.GONE);
        }
        else
        {
            staffView.rela_item.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches one row's child views in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    static class StaffView
    {

        TextView tv_name, tv_department, tv_letter;
        CircleTextImageView iv_face;
        RelativeLayout rela_letter;
        RelativeLayout rela_item;
        String name;
        ImageView checkedImg;
        RelativeLayout groupAndNavigation;

    }

    /**
     * Opens the single-person statistics screen with the staff id, name as title, and back-button
     * text. It starts the screen only when the stored context is a StatisticsActivity; from any
     * other context a tap does nothing.
     */
    private class CheckOnclick implements View.OnClickListener
    {
        Staff staff;
        Context mContext;
        public CheckOnclick(Context context, Staff staff)
        {
            this.staff = staff;
            this.mContext = context;
        }

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.setClass(mContext, SingleStatistics.class);
            intent.putExtra("staffid",staff.getId());
            intent.putExtra("title",staff.getName());
            intent.putExtra("backText", "返回");
            if(mContext instanceof StatisticsActivity)
            {
                ((StatisticsActivity)mContext).startActivity(intent);
                ((StatisticsActivity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }

    }

    public ArrayList<Staff> getCurrStaffList()
    {
        return currStaffList;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for visible rows to
     * change.
     */
    public void setCurrStaffList(ArrayList<Staff> currStaffList)
    {
        this.currStaffList = currStaffList;
    }

    /**
     * Marks the first staff member of each run of equal lowercase pinyin initials. For initials a,
     * a, b, 1, c the flags come out true, false, true, false, true: a non-letter resets the run to
     * '#' without marking. Index 0 is always marked, and if anything throws, the flags set so far
     * remain.
     */
    private void isFirstLetterVisible(ArrayList<Staff> currNewRecentList)
    {
        if (currNewRecentList.size() > 0)
        {
            try
            {
                currNewRecentList.get(0).setFirstLetterVisible(true);
                char temp = '#';

                for (int i = 0; i < currNewRecentList.size(); i++)
                {
                    // 将首字母显示的设置为false
                    Staff staff = currNewRecentList.get(i);
                    if (i != 0)
                    {
                        staff.setFirstLetterVisible(false);
                    }
                    char first = PinYin.transform(staff.getName()).charAt(0);
                    if (first != temp)
                    {
                        if (first > '`' && first < '{')
                        {// 将首字母显示的设置为true
                            staff.setFirstLetterVisible(true);
                            temp = first;
                        }
                        else
                        {
                            temp = '#';
                        }
                    }
                }
            }
            catch (Throwable t)
            {
            }
        }
    }

    /**
     * Scans for the first staff member whose phonetic initial minus 32 equals sectionIndex and
     * returns that index plus one, e.g. 'A' (65) matching "an" at index 0 returns 1. It returns -1
     * when nothing matches, or as soon as an entry before the match has no phonetic initial.
     */
    public int getPositionForSection(int sectionIndex)
    {

        for (int i = 0; i < getCount(); i++)
        {
            char first;
            try
            {
                first = currStaffList.get(i).getPhonetic().charAt(0);
            }
            catch (Throwable t)
            {
                return -1;
            }
            if (first - 32 == sectionIndex)
            {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Returns the phonetic initial minus 32, so "bo" gives 66 ('B'); a bad position or an empty
     * phonetic gives 0.
     */
    public int getSectionForPosition(int position)
    {
        char first;
        try
        {
            first = currStaffList.get(position).getPhonetic().charAt(0);
        }
        catch (Throwable t)
        {
            return 0;
        }
        return first - 32;
    }

    /**
     * 加载图片并显示
     * 
     * @param imgView
     * @param avatarImage
     * @param position
     * @param staff
     */
    private void setHeadImage(CircleTextImageView imgView,
            AvatarImage avatarImage, final int position, Staff staff)
    {
        // Chooses the avatar for a picture-type entry. An empty file name gives a fixed
        // background, a missing file id or an unreadable upload time gives a text avatar, a cached
        // small image is loaded directly, and otherwise the ImageWorker downloads the image.
        String picName = avatarImage.getName();
        if (!StringUtil.isEmpty(picName))
        {
            // The upload time is taken from between the first '_' and the first '.', e.g.
            // "x_12345.jpg" gives 12345. With no '.', it runs to the end, and with no '_' it
            // starts at index 0.
            int end = picName.indexOf(".");
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(picName);
            String name = staff.getName();
            if (name.length() > 2)
            {
                name = name.substring(name.length() - 2);
            }

            if (!StringUtil.isEmpty(avatarImage.getFileId()))
            {
                picInfo.setFileId(avatarImage.getFileId());

                /** 设置上传时间 */
                try
                {
                    // A time that does not parse is ignored, leaving PicInfo's own upload time;
                    // the check below shows a text avatar when that value is 0.
                    if (end == -1)
                    {
                        picInfo.setUploadTime(Long.valueOf(picName.substring(
                                picName.indexOf("_") + 1, picName.length())));
                    }
                    else
                    {
                        picInfo.setUploadTime(Long.valueOf(picName.substring(
                                picName.indexOf("_") + 1, end)));
                    }
                }
                catch (Exception e)
                {

                }
                if (picInfo.getUploadTime() == 0)
                {
                    imgView.setFillColorResource(CAMApp.osFaceImg[0]);
                    imgView.setText(name);
                    imgView.setImageDrawable(null);
                }
                else
                {
                    imgView.setText("");
                    picInfo.setStaffID(staff.getId());
                    // The cached small copy lives in the avatar directory as "small_" followed by
                    // a name built from the PicInfo, which now includes the staff id.
                    String imagePath = FileUtils.getAvatarImagePathDir()
                            + "/small_"
                            + ImageUtils.getCamSuffixPicName(picInfo);
                    File file = new File(imagePath);
                    if (file.exists())
                    {
                        ImageLoader.getInstance().loadImage(imagePath, imgView);
                    }
                    else
                    {
                        mImageWorker.loadImage(position, picInfo, imgView,
                                null, "small",
                                new PhotoTransfer.DownloadPicCallBack()
                                {
                                    @Override
                                    public void onPreExecute()
                                    {
                                    }

                                    @Override
                                    public void onPostExecute(int status)
                                    {
                                        // Only status 0 triggers a redraw, 200 ms later on the
                                        // main thread, so that visible rows bind again and pick up
                                        // the new avatar. Other statuses change nothing.
                                        if (status == 0)
                                        {
                                            new Handler(context
                                                    .getMainLooper())
                                                    .postDelayed(
                                                            new Runnable()
                                                            {
                                                                public void run()
                                                                {
                                                                    notifyDataSetChanged();
                                                                }
                                                            },
                                                            200);
                                        }
                                    }
                                }, 5);
                    }
                }
            }
            else
            {
                // A picture entry without a file id falls back to the staff member's name on the
                // header6 colour.
                imgView.setFillColorResource(R.color.header6);
                imgView.setText(name);
                imgView.setImageDrawable(null);
            }
        }
        else
        {
            imgView.setBackgroundResource(CAMApp.osFaceImg[17]);
        }

    }

    /**
     * Receives where the list came to rest: the first visible position, then the top offset of its
     * view.
     */
    public interface CallBack
    {
        public void onListenStopPosition(int position);

        public void onListenStopTop(int top);
    }

    // 初始化"打电话"和"发短信" 的Dialog列表
    private void initCallMsgDialogList()
    {
        HashMap<String, Object> callItem = new HashMap<String, Object>();
        callItem.put("pic", R.drawable.commu_call);
        callItem.put("title", "打电话");

        HashMap<String, Object> msgItem = new HashMap<String, Object>();
        msgItem.put("pic", R.drawable.commu_msg);
        msgItem.put("title", "发短信");

        // The call item must be added first and the message item second, because the dialog's
        // click handler maps position 0 to calling and position 1 to messaging.
        callMsgList.add(callItem);
        callMsgList.add(msgItem);
    }

    /**
     * "打电话"和"发短信" Dialog
     * 
     * @param telPhone
     */
    private void showCallAndMsgDialog(final String telPhone,
            final Staff staff)
    {
        // No dialog appears for an empty number. Each choice dismisses the dialog before handing
        // the number to CellPhoneApplication.
        if (!StringUtil.isEmpty(telPhone))
        {
            final BlueDialog callMsgDialog = new BlueDialog(context);
            callMsgDialog.setCanceledOnTouchOutside(true);
            callMsgDialog.setTitle(staff.getName());
            callMsgDialog.setItems(callMsgList,
                    new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id)
                        {
                            switch (position)
                            {
                                case 0:
                                    callMsgDialog.dismiss();
                                    // 打电话
                                    CellPhoneApplication.takeCall(context,
                                            telPhone);
                                    break;

                                case 1:
                                    // 发短信
                                    callMsgDialog.dismiss();
                                    CellPhoneApplication.takeMessage(context,
                                            telPhone);
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
            callMsgDialog.showDialog();
        }
    }
}
