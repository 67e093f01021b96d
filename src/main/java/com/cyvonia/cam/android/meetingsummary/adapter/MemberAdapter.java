/*
 * Binds a list of Staff records to ListView rows, each showing an alphabetical section header, the
 * name, the department, an optional staff code and an avatar, and posts the tapped Staff to a
 * Handler. The constructor sets up an image worker and installs a scroll listener on the list.
 * getView inflates or reuses a row and passes it to initView, which fills the row and, for
 * uploaded avatars, calls setHeadImage to queue a download. While the list moves, the scroll
 * listener locks the worker; at idle it limits loading to the visible range and unlocks it. A
 * finished download schedules notifyDataSetChanged so rows redraw with the image.
 */
package com.cyvonia.cam.android.meetingsummary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.FirstVisibleOnScroll;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class MemberAdapter extends BaseAdapter {
    /**
     * Screen-derived sizes read once in the constructor: face sizes avatars, itemH sizes rows and
     * screenW caps the department width.
     */
    private LayoutProportion proportion;
    public static final String TAG = "respone ChooseStaffAdapter";
    private ListView mListView;
    /**
     * Held by reference and never copied, and every position used by the adapter indexes into it.
     * Each row compares its initial only with the previous row, so the letter headers group
     * correctly only if entries are sorted by phonetic.
     */
    private ArrayList<Staff> currStaffList = null;
    /**
     * Department lookup by dept id for the current tenant, fetched once in the constructor;
     * initView handles ids missing from it.
     */
    private HashMap<String, Dept> deptMap = null;
    /**
     * Optional, set through setFirstVisibleOnScroll; on every scroll event it receives the
     * uppercase initial of the top visible row.
     */
    private FirstVisibleOnScroll firstVisibleOnScroll;

    private Context context;

    private ImageWorker mImageWorker;

    /**
     * Receives a Message whose obj is the clicked Staff.
     */
    private Handler handler;

    public MemberAdapter(Context context, ArrayList<Staff> currStaffList, Handler handler, ListView listView) {
        this.context = context;
        proportion = CAMApp.getInstance().getProportion();
        this.handler = handler;
        this.currStaffList = currStaffList;

        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        // restore() runs after the null check, on the shared worker or on the fallback from
        // getInstance.
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        }
        mImageWorker.restore();

        // Thumbnails, no fade-in, and face18 shown while an image loads.
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
        String tenantName = CAMApp.getInstance().getTenant();
        deptMap = CAMApp.getInstance().getDeptMap(tenantName, false);
        mListView = listView;
        // Replaces any scroll listener already on the list, because image loading is gated by this
        // listener's lock and unlock calls.
        mListView.setOnScrollListener(onScrollListener);
    }

    @Override
    public int getCount() {

        // Throws if the list passed to the constructor was null.
        return currStaffList.size();
    }

    @Override
    public Object getItem(int arg0) {

        // Rows read currStaffList directly, so getItem returns null and getItemId returns 0 for
        // every position.
        return null;
    }

    @Override
    public long getItemId(int arg0) {

        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        StaffView staffView = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_staff, null);
            staffView = new StaffView();

            staffView.iv_face = (CircleTextImageView) view.findViewById(R.id.iv_staff_face);
            staffView.tv_name = (TextView) view.findViewById(R.id.tv_staff_name);
            staffView.tv_job_number = (TextView) view.findViewById(R.id.tv_job_number);
            staffView.tv_department = (TextView) view.findViewById(R.id.tv_staff_department);
            staffView.tv_letter = (TextView) view.findViewById(R.id.tv_staff_letter);
            staffView.rela_letter = (RelativeLayout) view.findViewById(R.id.rela_staff_letter);
            staffView.rela_item = (RelativeLayout) view.findViewById(R.id.rela_staff_item);
            staffView.checkedImg = (ImageView) view.findViewById(R.id.org_check_box);

            // Avatar and row sizes are applied only when a row is first inflated; a recycled row
            // already has them.
            staffView.iv_face.getLayoutParams().height = proportion.face;
            staffView.iv_face.getLayoutParams().width = proportion.face;
            staffView.rela_item.getLayoutParams().height = proportion.itemH;

            view.setTag(staffView);
        } else
            staffView = (StaffView) view.getTag();
        initView(position, staffView);
        return view;
    }

    public void initView(int position, StaffView staffView) {
        final Staff mstaff = currStaffList.get(position);
        char preLetter = 0;
        // Set on every bind, so a recycled avatar view carries the position it now shows.
        staffView.iv_face.setTag(position);
        // The first row compares against '#'; later rows compare against the previous row's
        // initial. For example, "li" followed by "liu" gives 'L' both times, so the header is
        // hidden, while "ma" gives 'M' and shows one.
        if (position == 0)
            preLetter = '#';
        else {
            Staff preFriend = currStaffList.get(position - 1);
            // Subtracting 32 turns an ASCII lowercase letter into uppercase, so phonetic strings
            // are expected in lowercase. An empty phonetic throws here.
            preLetter = (char) (preFriend.getPhonetic().charAt(0) - 32);
        }
        char currLetter = (char) (mstaff.getPhonetic().charAt(0) - 32);
        if (preLetter != currLetter) {
            currLetter = (char) (mstaff.getPhonetic().charAt(0) - 32);
            // Values 65 to 90 are 'A' to 'Z'.
            if (currLetter > 64 && currLetter < 91) {
                staffView.tv_letter.setText(String.valueOf(currLetter));
                staffView.rela_letter.setVisibility(View.VISIBLE);
            } else {
                // A non-letter initial gets a "#" header only on the first row; later rows with
                // one show no header.
                if (position == 0) {
                    staffView.tv_letter.setText("#");
                    staffView.rela_letter.setVisibility(View.VISIBLE);
                } else
                    staffView.rela_letter.setVisibility(View.GONE);
            }
        } else {
            staffView.rela_letter.setVisibility(View.GONE);
        }

        staffView.tv_name.setText(mstaff.getName());

        try {
            // For an unknown dept id, get returns null and getName throws; the catch then blanks
            // the department text.
            staffView.tv_department.setText(deptMap.get(mstaff.getDeptid()).getName());
        } catch (Exception e) {
            staffView.tv_department.setText("");
            e.printStackTrace();
        }
        String str = "";

        AvatarImage iconCustom = mstaff.getIconCustom();
        // Avatar text is the last two characters of the name, so "Anna" shows "na"; names of two
        // characters or fewer are used whole.
        if (mstaff.getName().length() > 2) {
            str = mstaff.getName().substring(mstaff.getName().length() - 2);
        } else {
            str = mstaff.getName();
        }

        // The staff code is shown only when it is non-empty and the app-wide flag is on.
        if (!StringUtil.isEmpty(mstaff.getCode()) && CAMApp.isStaffCodeEnable) {
            staffView.tv_job_number.setVisibility(View.VISIBLE);
            staffView.tv_job_number.setText(mstaff.getCode());
        } else
            staffView.tv_job_number.setVisibility(View.GONE);
        // Type 0 uses the first fill colour with text. Type 1 parses the icon name as a 1-based
        // index into osFaceImg, so "3" picks index 2 and a non-numeric name throws. Type 2 goes to
        // setHeadImage. With no iconCustom at all, the default head drawable is used.
        if (iconCustom != null) {
            switch (iconCustom.getType()) {
                case 0:
                    staffView.iv_face.setFillColorResource(CAMApp.osFaceImg[0]);
                    staffView.iv_face.setText(str);
                    staffView.iv_face.setImageDrawable(null);
                    break;
                case 1:
                    String iconid = iconCustom.getName();
                    staffView.iv_face.setText(str);
                    staffView.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer.valueOf(iconid) - 1]);
                    staffView.iv_face.setImageDrawable(null);
                    break;
                case 2:
                    setHeadImage(staffView.iv_face, iconCustom, position, mstaff.getId());
                    break;
                default:
                    break;
            }
        } else {
            staffView.iv_face.setImageResource(R.drawable.chat_default_head);
        }

        // With screenW 1080, maxW is 432; a department text measuring 500 px sets the view width
        // to 324.
        int maxW = (int) (proportion.screenW * 0.4);
        int deptW = (int) staffView.tv_department.getPaint()
                .measureText(staffView.tv_department.getText().toString());
        if (deptW > maxW) {
            staffView.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);
        }

        staffView.checkedImg.setVisibility(View.GONE);

        // A new listener is created on each bind and captures this row's Staff, so a recycled row
        // posts the item it now shows.
        staffView.rela_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.obj = mstaff;
                handler.sendMessage(msg);
            }
        });
    }

    static class StaffView {
        CircleTextImageView iv_face;
        String name;
        TextView tv_name;
        TextView tv_letter;
        RelativeLayout rela_letter;// 字母排序
        RelativeLayout rela_item;
        ImageView checkedImg;
        TextView tv_department;
        TextView tv_job_number;
    }

    /**
     * Chooses between a coloured text avatar and a downloaded image, using the avatar's file id
     * and an upload time parsed from its name.
     */
    private void setHeadImage(CircleTextImageView img, AvatarImage ava, final int position, final String key) {
        String avaName = ava.getName();
        String str = "";
        Staff staff = null;
        staff = (Staff) currStaffList.get(position);
        if (staff.getName().length() > 2) {
            str = staff.getName().substring(staff.getName().length() - 2);
        } else {
            str = staff.getName();
        }
        int pointPos;
        if (!StringUtil.isEmpty(avaName)) {
            // The upload time is read from the text after the first '_', up to the first '.' or
            // the end, so "x_12345.jpg" gives 12345. A parse failure is ignored and the check
            // below decides.
            pointPos = avaName.indexOf(".");
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(avaName);

            // Without a file id there is nothing to download, so the row gets a fixed colour with
            // text.
            if (StringUtil.isEmpty(ava.getFileId())) {
                img.setFillColorResource(R.color.header6);
                img.setText(str);
                img.setImageDrawable(null);
                return;
            }
            picInfo.setFileId(ava.getFileId());
            try {
                if (pointPos == -1) {
                    picInfo.setUploadTime(Long.valueOf(avaName.substring(avaName.indexOf("_") + 1, avaName.length())));
                } else {
                    picInfo.setUploadTime(Long.valueOf(avaName.substring(avaName.indexOf("_") + 1, pointPos)));
                }
            } catch (Exception e) {
            }

            // A zero upload time falls back to a text avatar.
            if (picInfo.getUploadTime() == 0) {
                img.setFillColorResource(CAMApp.osFaceImg[0]);
                img.setText(str);
                img.setImageDrawable(null);
            } else {
                // The text is cleared so that only the downloaded image shows.
                img.setText("");
                picInfo.setStaffID(staff.getId());
                mImageWorker.loadImage(position, picInfo, img, null, "small", new PhotoTransfer.DownloadPicCallBack() {

                    @Override
                    public void onPostExecute(int type) {
                        // Only type 0 triggers a redraw, which is posted 200 ms later on the main
                        // looper so notifyDataSetChanged runs on the UI thread.
                        if (type == 0) {
                            new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            }, 200);
                        }
                    }

                    @Override
                    public void onPreExecute() {
                    }
                }, 5);
            }
        } else {
            img.setBackgroundColor(CAMApp.osFaceImg[0]);
            img.setText(str);
            img.setImageDrawable(null);
        }
    }

    public void setFirstVisibleOnScroll(FirstVisibleOnScroll firstVisibleOnScroll) {
        this.firstVisibleOnScroll = firstVisibleOnScroll;
    }

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_FLING:
                    CAMLog.v("respone checkitem", "SCROLL_STATE_FLING");
                    // The worker stays locked during flings and touch scrolls, and only the idle
                    // state unlocks it.
                    mImageWorker.lock();
                    break;
                case SCROLL_STATE_IDLE:
                    CAMLog.v("respone checkitem", "SCROLL_STATE_IDLE");
                    loadImage();
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    CAMLog.v("respone checkitem", "SCROLL_STATE_TOUCH_SCROLL");
                    mImageWorker.lock();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            char c;
            // The index can be out of range and an empty phonetic throws, so errors are logged
            // instead of being raised from the scroll callback.
            if (firstVisibleOnScroll != null && currStaffList != null) {
                try {
                    Staff cur = currStaffList.get(firstVisibleItem);
                    if (cur != null) {
                        c = (char) (cur.getPhonetic().charAt(0) - 32);
                        firstVisibleOnScroll.onScroll(c);
                    }
                } catch (Throwable e) {
                    CAMLog.e("respone selectstaffactivity", "onscroll" + e.toString());
                }
            }
        }

        // With 10 items and a reported last visible position of 10, end is clamped to 9 so the
        // load limit stays within the list.
        public void loadImage() {
            int start = mListView.getFirstVisiblePosition();
            int end = mListView.getLastVisiblePosition();
            if (end >= getCount()) {
                end = getCount() - 1;
            }

            mImageWorker.setLoadLimit(start, end);
            mImageWorker.unlock();
        }
    };

    /**
     * Returns the first index whose uppercased initial equals section, plus one; for example,
     * section 66 ('B') matching "bai" at index 3 returns 4. Returns -1 when nothing matches or an
     * entry throws.
     */
    public int getPositionForSection(int section) {
        int position = -1;
        for (int i = 0; i < getCount(); i++) {
            char pinyin;
            try {
                pinyin = currStaffList.get(i).getPhonetic().charAt(0);
            } catch (Throwable e) {
                position = -1;
                break;
            }
            if (pinyin - 32 == section) {
                position = i + 1;
                break;
            }
        }
        return position;
    }

}
