package com.cyvonia.cam.android.meeting.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customerinfo.commom.CustomerContant;
import com.cyvonia.cam.android.meeting.adapter.MeetFileAdapter;
import com.cyvonia.cam.android.meeting.adapter.ServiceAdapter;
import com.cyvonia.cam.android.meeting.bean.MeetingCheck;
import com.cyvonia.cam.android.meeting.task.GetMeetMsgListTask;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meeting.util.MeetPhotoUtil;
import com.cyvonia.cam.android.meeting.view.MeetSummaryBody;
import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.bean.RepeatBean;
import com.cyvonia.cam.android.meetingroom.util.MRUtil;
import com.cyvonia.cam.android.news.bean.CommentBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.register.activity.AddStaffActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class NewMeetingDetailActivity extends BaseWatcherActivity {
    private RelativeLayout meetRoomClearLay, checkClearLay,applyLay;
    private ArrayList<Integer> remindtime;
    private Handler meetMsgHandler;
    private RepeatBean repeatBean;
    public long remindspaceTime;
    public int remindspaceMinute;
    private int remindType;
    private MRBookBean meetingBean;
    private CAMApp app;
    private Staff hostStaff;
    private TextView attdsTv, ccsTv, remindTv;
    private TextView checkTv, cancelTv;
    private InstantAutoComplete edt_loc;
    private LinearLayout msgLay;
    private ArrayList<CommentBean> msgList;
    private boolean isRefresh;
    private MeetSummaryBody summaryDetailBody;
    public RelativeLayout baffleLayout;
    private ImageView img_apply;
    private TextView tv_apply,tv_host,tv_meetRoom,tv_loc;
    private ForScrollListView fileListView, serviceListView;
    private MeetFileAdapter adapter;
    private MeetPhotoUtil photoUtil;
    private ServiceAdapter serviceAdapter;
    private ArrayList<Staff> ccsChoiced;
    private ArrayList<Staff> attdsChoiced;
    private ArrayList<Staff> externalList;
    private MeetingCheck meetCheck;
    private String roomId, roomName;
    private long startTime;

    private boolean serviceprice, servicecount;
    private ArrayList<CompensatesBean> paidservices;

    private ArrayList<FileBean> fileList;
    private HashMap<String, FileBean> seleFiles;

    private class ShowProfileListener implements View.OnClickListener {
        private Staff s;

        public ShowProfileListener(Staff mstaff) {
            s = mstaff;
        }

        @Override
        public void onClick(View v) {
            // Opening another person's profile requires the phonebook to be open; one's own
            // profile always opens.
            if(s==null){
                return;
            }
            String staffid=s.getId();
            if(!StringUtil.isEmpty(staffid)){
                if (!staffid.equals(CAMApp.selfId)
                        && !CAMApp.isPhonebookOpen) {
                    return;
                }
                Intent intent = new Intent(NewMeetingDetailActivity.this,
                        ProfileEditingActivity.class);
                intent.putExtra("extra_staff_id", staffid);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

        }
    }



    /**
     * Sets up the cancelled-meeting view: reject handling, a delete action in place of cancel, and
     * the convener row shown only when someone else convened.
     */
    private void initCancel(MRBookBean mMeetingBean) {
        initReject(mMeetingBean);
        cancel2Del(mMeetingBean);
        if (!mMeetingBean.convener.equals(app.getSelfId())) {
            applyLay.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(mMeetingBean.convenername)) {
                tv_apply.setText(mMeetingBean.convenername);
            }
            // The convener is looked up in the tenant's staff map; if unknown, the row stays
            // visible but its arrow is hidden and it is not clickable.
            Staff mStaff = (Staff) app.getStaffMap(app.getTenant(), false)
                    .get(mMeetingBean.convener);
            if (mStaff != null) {
                applyLay.setOnClickListener(new ShowProfileListener(mStaff));
            } else {
                img_apply.setVisibility(View.GONE);
            }
        }
        msgLay.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the cancel button into a delete button bound to this booking.
     */
    private void cancel2Del(MRBookBean mMeetingBean) {

        cancelTv.setVisibility(View.VISIBLE);
        cancelTv.setText(getResources().getString(R.string.delete));
        cancelTv.setOnClickListener(new DeleteListener(mMeetingBean));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1013) {
                // contact picked from the address book: read its number and name
                ContentResolver reContentResolverol = getContentResolver();
                // The contact URI's encoded path is assumed to carry a six-character prefix before
                // the numeric id; substring(6) keeps only the digits, so a differently shaped URI
                // makes parseLong throw.
                long cid = Long.parseLong(data.getData().getEncodedPath()
                        .toString().substring(6));
                String string = "";
                String name = "";
                Cursor phonecCursor = reContentResolverol
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                CustomerContant.PHONES_PROJECTION, "_id=" + cid,
                                null, null
);
                if (phonecCursor != null) {
                    // If the query returns several rows, each one overwrites name and number, so
                    // the last row wins.
                    while (phonecCursor.moveToNext()) {
                        String strPhoneNumber = phonecCursor.getString(0);
                        name = AddStaffActivity.replaceBlank(phonecCursor.getString(1));
                        // drop the country prefix
                        if (strPhoneNumber.startsWith("+86")) {
                            strPhoneNumber = strPhoneNumber.substring(3);
                        }
                        string = AddStaffActivity.replaceBlank(strPhoneNumber);
                    }
                    phonecCursor.close();
                }

                // Dashes are stripped after the loop so the duplicate checks below compare bare
                // digit strings against the stored mobiles.
                string = string.replaceAll("-", "");


                // Both a name and a number are required; an empty result here usually means the
                // query returned nothing, so the user is pointed at the contacts permission.
                if(!TextUtils.isEmpty(string)&&!TextUtils.isEmpty(name)){
                    Staff st = new Staff();
                    st.setName(name);
                    st.setDefaultMobile(string);
                    boolean isExist = false;
                    // A picked contact counts as a duplicate if its number matches any attendee,
                    // any cc or any external guest; the three lists are checked in that order and
                    // the search stops at the first hit.
                    for (int j = 0; j < attdsChoiced.size(); j++) {
                        if (string.equals(attdsChoiced.get(j)
                                .getDefaultMobile())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        for (int j = 0; j < ccsChoiced.size(); j++) {
                            if (string.equals(ccsChoiced.get(j)
                                    .getDefaultMobile())) {
                                isExist = true;
                                break;
                            }
                        }
                    }
                    if (!isExist) {
                        for (int j = 0; j < externalList.size(); j++) {
                            if (string.equals(externalList.get(j)
                                    .getDefaultMobile())) {
                                isExist = true;
                                break;
                            }
                        }
                    }
                    if(isExist){
                        T.showShort(this,"有重复人员，已去重");
                    }else{
                        externalList.add(st);
                        updateInviteList(true);
                    }
                }else{
                    T.showShort(this,"未获取数据，请查看是否禁用通讯录权限");
                }


            } else {
                switch (requestCode) {
                    case 1001:
                        MRBookBean mrBean = (MRBookBean) data
                                .getSerializableExtra("meetingroom");
                        roomId = mrBean.getRoomid();
                        roomName = mrBean.getRoomName();
                        tv_meetRoom.setText(roomName);
                        if (!StringUtil.isEmpty(mrBean.getLocation())) {
                            tv_loc.setText(mrBean.getLocation());
                            edt_loc.setText(mrBean.getLocation());
                        }
                        meetRoomClearLay.setVisibility(View.VISIBLE);
                        calMRFees(true);
                        break;
                    case 1002:
                        attdsChoiced = (ArrayList<Staff>) data
                                .getSerializableExtra("newList");
                        if (attdsChoiced != null && attdsChoiced.size() > 0) {
                            attdsTv.setText(GetAttdsCCsUtil
                                    .getNameStringByArray(attdsChoiced));
                            // changeMembers is called with the edited list first and the other
                            // list second.
                            changeMembers(attdsChoiced, ccsChoiced);
                        } else {
                            attdsTv.setText("");
                            // With no attendees left the cc text and external de-duplication are
                            // skipped entirely.
                            break;
                        }
                        if (ccsChoiced != null && ccsChoiced.size() > 0) {
                            ccsTv.setText(GetAttdsCCsUtil.getNameStringByArray(ccsChoiced));
                        } else {
                            ccsTv.setText("");
                        }
                        if(externalList.size()>0) {
                            boolean isRepeat = false;
                            // For each attendee only the first external guest with the same mobile
                            // is removed, then the inner loop breaks, so an index is never reused
                            // after removal.
                            for (int i = 0; i < attdsChoiced.size(); i++) {
                                for (int j = 0; j < externalList.size(); j++) {
                                    // getDefaultMobile() is called on the external entry, and
                                    // every external entry added in this class has a non-empty
                                    // mobile, so that side is not null here.
                                    if (externalList.get(j).getDefaultMobile().equals(attdsChoiced.get(i).getDefaultMobile())) {
                                        externalList.remove(j);
                                        isRepeat = true;
                                        break;
                                    }
                                }
                            }
                            if (isRepeat) {
                                T.showShort(this, "有重复人员，已去重");
                                updateInviteList(true);
                            }
                        }
                        break;
                    case 1003:
                        ccsChoiced = (ArrayList<Staff>) data
                                .getSerializableExtra("newList");
                        if (ccsChoiced != null && ccsChoiced.size() > 0) {
                            ccsTv.setText(GetAttdsCCsUtil.getNameStringByArray(ccsChoiced));
                            changeMembers(ccsChoiced, attdsChoiced);
                        } else {
                            ccsTv.setText("");
                            // Mirror of the attendee case: with no ccs left nothing else is
                            // refreshed.
                            break;
                        }
                        if (attdsChoiced != null && attdsChoiced.size() > 0) {
                            attdsTv.setText(GetAttdsCCsUtil
                                    .getNameStringByArray(attdsChoiced));
                        } else {
                            attdsTv.setText("");
                        }
                        if(externalList.size()>0) {
                            boolean isRepeat = false;
                            // Same de-duplication as for attendees, but keyed on the cc list.
                            for (int i = 0; i < ccsChoiced.size(); i++) {
                                for (int j = 0; j < externalList.size(); j++) {
                                    if (externalList.get(j).getDefaultMobile().equals(ccsChoiced.get(i).getDefaultMobile())) {
                                        externalList.remove(j);
                                        isRepeat = true;
                                        break;
                                    }
                                }
                            }
                            if (isRepeat) {
                                T.showShort(this, "有重复人员，已去重");
                                updateInviteList(true);
                            }
                        }
                        break;
                    case 1004:
                        hostStaff = (Staff) data.getSerializableExtra("staff");
                        meetingBean.presenter = hostStaff;
                        tv_host.setText(hostStaff.getName());
                        break;
                    case 1005:
                        int remind = data.getIntExtra("extra_remind_type",
                                9700);
                        remindtime = (ArrayList<Integer>) data
                                .getSerializableExtra("method");
                        switch (remind) {
                            case 9700:
                                // remind a number of minutes before the start
                                int interval = data.getIntExtra("extra_remind_advance_value", -1);
                                // -1 means no advance value was chosen, which clears the reminder
                                // and its method list.
                                if (interval == -1) {
                                    remindType = -1;
                                    remindtime = new ArrayList<Integer>();
                                } else {
                                    // interval is in minutes; 15 minutes gives 15 * 60000 = 900000
                                    // ms before startTime. The product is computed in int before
                                    // subtraction from the long.
                                    long t = startTime - (interval * 60000);
                                    if (t < System.currentTimeMillis()) {
                                        T.showLong(CAMApp.getInstance(), "提醒时间不能早于当前时间");
                                        // Returning here leaves remindType, remindspaceMinute and
                                        // the reminder text unchanged, though remindtime has
                                        // already been replaced.
                                        return;
                                    } else {
                                        remindType = 0;
                                    }
                                }
                                remindspaceMinute = interval;
                                break;
                            case 9800:
                                // remind at a fixed time
                                long time = data.getLongExtra("extra_remind_time_value", 0l);
                                // A fixed reminder time must fall between now and the meeting
                                // start; either failure returns without touching the reminder
                                // state.
                                if (time > startTime) {
                                    T.showLong(CAMApp.getInstance(), "提醒时间不能晚于会议开始时间");
                                    return;
                                }
                                if (time < System.currentTimeMillis()) {
                                    T.showLong(CAMApp.getInstance(), "提醒时间不能早于当前时间");
                                    return;
                                }
                                remindType = 1;
                                remindspaceTime = time;
                                break;
                            default:
                                remindType = -1;
                                break;
                        }
                        remindTv.setText(GetAttdsCCsUtil.getRemindTimeString(
                                remindType, remindspaceTime, remindspaceMinute,
                                remindtime));
                        break;
                    case 1006:
                        meetCheck = (MeetingCheck) data.getSerializableExtra("extra_check");
                        if (meetCheck != null
                                && !StringUtil.isEmpty(meetCheck.getLocName())) {
                            checkTv.setText(meetCheck.getLocName());
                            checkClearLay.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1007:
                        Staff sLister = (Staff) data.getSerializableExtra("staff");
                        summaryDetailBody.setAtStaff(sLister);
                        break;
                    case 1008: {
                        isRefresh = true;
                        int visibleCount = 20;
                        // Re-fetch at least 20 messages, or one more than currently loaded so a
                        // newly posted message is included; with 25 loaded the request asks for
                        // 26.
                        if (msgList.size() > 20) {
                            visibleCount = msgList.size() + 1;
                        }
                        new GetMeetMsgListTask(
                                this,
                                meetMsgHandler, null)
                                .exe(meetingBean.getBookid(), 0,
                                        visibleCount);
                    }
                    break;
                    case 1009:
                        HashMap<String, Object> reSulthashMap = (HashMap<String, Object>) data
                                .getSerializableExtra("map");
                        repeatBean = MRUtil.swichRepeat(reSulthashMap);
                        // The repeat-rule screen returns only mode and interval, so the end
                        // settings of the existing rule are carried over.
                        if (meetingBean.repeattype != null) {
                            repeatBean.endType = meetingBean.repeattype.endType;
                            repeatBean.count = meetingBean.repeattype.count;
                            repeatBean.date = meetingBean.repeattype.date;
                        }
                        meetingBean.repeattype = repeatBean;
                        setRepeatText();
                        setRepeatfinshText();
                        break;
                    case 1010:
                        repeatBean = (RepeatBean) data
                                .getSerializableExtra("repeatbean");
                        // The repeat-end screen returns only end settings, so mode, interval and
                        // weekday/month choices are carried over from the existing rule.
                        if (meetingBean.repeattype != null) {
                            repeatBean.mode = meetingBean.repeattype.mode;
                            repeatBean.space = meetingBean.repeattype.space;
                            repeatBean.everyWeek = meetingBean.repeattype.everyWeek;
                            repeatBean.everyMonth = meetingBean.repeattype.everyMonth;
                        }
                        meetingBean.repeattype = repeatBean;
                        setRepeatfinshText();
                        break;
                    case 1011: {
                        ArrayList<CompensatesBean> costs = (ArrayList<CompensatesBean>) data
                                .getSerializableExtra("compensates");
                        // An empty or missing list leaves the current services and list view
                        // untouched.
                        if (costs == null || costs.size() <= 0) {
                            break;
                        }
                        ArrayList<CompensatesBean> arrayscosts = MRUtil.getShowCosts(costs);
                        double totl = 0;
                        for (int i = 0; i < arrayscosts.size(); i++) {
                            // The total is the sum of price times count over the rows returned by
                            // getShowCosts, not over the raw list.
                            totl += arrayscosts.get(i).price * arrayscosts.get(i).count;
                        }
                        if (serviceprice) {
                            // extra row holding the total price
                            CompensatesBean compensatesBean = new CompensatesBean();
                            compensatesBean.name = "服务设施合计";
                            compensatesBean.price = totl;
                            compensatesBean.count = 0;
                            // The total row has count 0 and is appended last; downstream code
                            // relying on the last row being the total depends on this order.
                            arrayscosts.add(compensatesBean);
                            meetingBean.paidservices = arrayscosts;
                            paidservices = arrayscosts;
                            // A size of 1 means only the total row exists, so the list is hidden
                            // just as an empty list is in the branch without prices.
                            if (arrayscosts.size() == 1) {
                                serviceListView.setVisibility(View.GONE);
                            } else {
                                serviceListView.setVisibility(View.VISIBLE);
                                serviceAdapter.setList(arrayscosts, servicecount,
                                        serviceprice);
                            }
                        } else {
                            meetingBean.paidservices = arrayscosts;
                            paidservices = arrayscosts;
                            if (arrayscosts.size() == 0) {
                                serviceListView.setVisibility(View.GONE);
                            } else {
                                serviceListView.setVisibility(View.VISIBLE);
                                serviceAdapter.setList(arrayscosts, servicecount, serviceprice);
                            }
                        }
                    }
                    break;
                    case 9797:
                        getPermission(false);
                        break;
                    case 1024:
                        if (data != null) {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                String picname = bundle.getString("picname");
                                // A picture name is forwarded only when it is the empty string;
                                // any other value, including null, falls through to the empty
                                // message.
                                if (picname != null && picname.equals("")) {
                                    Message message = new Message();
                                    message.obj = picname;
                                    message.what = 1024;
                                    photoUtil.getNotifyChangePhoto().sendMessage(
                                            message);
                                } else {
                                    photoUtil
                                            .getNotifyChangePhoto()
                                            .sendEmptyMessage(
                                                    1024);
                                }
                            } else
                                photoUtil.getNotifyChangePhoto().sendEmptyMessage(
                                        1024);
                        } else {
                            photoUtil.getNotifyChangePhoto().sendEmptyMessage(
                                    1024);
                        }
                        break;
                    case 1025:
                        ArrayList<String> tmppiclist = (ArrayList<String>) data
                                .getSerializableExtra("piclist");
                        Message message = new Message();
                        message.what = 1025;
                        message.obj = tmppiclist;
                        photoUtil.getNotifyChangePhoto().sendMessage(message);
                        break;
                    case 1026:
                        if (data != null) {
                            Uri uri = data.getData();
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor actualimagecursor = getContentResolver().query(
                                    uri, proj, null, null, null);
                            if (actualimagecursor != null) {
                                int actual_image_column_index = actualimagecursor
                                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                // Only the first row of the cursor is read, and the cursor is not
                                // closed here.
                                actualimagecursor.moveToFirst();
                                String img_path = actualimagecursor
                                        .getString(actual_image_column_index);
                                Message msg = new Message();
                                // Both the gallery pick and the multi-photo pick report through
                                // message 1028; the payload is a single path for one and a list of
                                // paths for the other.
                                msg.what = 1028;
                                msg.obj = img_path;
                                photoUtil.getNotifyChangePhoto().sendMessage(msg);
                            } else {
                                Toast.makeText(this, "存储卡中未找到该图片", Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    case 1027:
                        if (data != null) {
                            // The baffle layer is shown before the photos are handed off; hiding
                            // it is left to whatever handles message 1028.
                            baffleLayout.setVisibility(View.VISIBLE);
                            ArrayList<String> paths = data
                                    .getStringArrayListExtra(PhotoActivity.PATHS);
                            Message msg = new Message();
                            msg.what = 1028;
                            msg.obj = paths;
                            photoUtil.getNotifyChangePhoto().sendMessage(msg);
                        } else {
                            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    default:
                        break;
                }
            }
        }else{
            // These branches run only when resultCode is not RESULT_OK.
            if(requestCode==1027 || requestCode==1026){
                Toast.makeText(this,"获取照片失败",Toast.LENGTH_SHORT).show();
            }else if(requestCode==1012){
                if(data!=null){
                    ArrayList<FileBean> tmpList=(ArrayList<FileBean>) data.getSerializableExtra("extra_file_list");
                    ArrayList<FileBean> reFiles=new ArrayList<>();
                    if(tmpList!=null&&tmpList.size()>0){
                        for(int i=0;i<tmpList.size();i++){
                            FileBean fileBean=tmpList.get(i);
                            // The cap of 5 counts files already attached, so once the list is full
                            // the rest of the selection is dropped with one warning.
                            if(fileList.size()>=5) {
                                T.showLong(this,"最多只能上传5个附件");
                                break;
                            }
                            fileBean.setStaffId(app.getSelfId());
                            // Files without an id get a random one, hashed so ids share one
                            // format; the id is later used as the key in seleFiles.
                            if(fileBean.getId()==null||fileBean.getId().equals("")){
                                fileBean.setId(MD5.encode(UUID.randomUUID().toString()));
                            }
                            fileBean.setAdd(true);
                            fileList.add(fileBean);
                        }
                    }
                    // The adapter is refreshed even when nothing was added.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    private void initListView(int type) {
        // A fresh list replaces any earlier one, so the adapter and fileList always refer to the
        // same instance.
        fileList=new ArrayList<>();
        adapter=new MeetFileAdapter(this,fileList,type);
        fileListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        fileListView.setDividerHeight(0);

    }
    private void initListMap(){
        // seleFiles must already be non-null; it is cleared and then replaced, and files sharing
        // an id keep only the last one.
        seleFiles.clear();
        seleFiles=new HashMap<>();
        for(int i=0;i<fileList.size();i++){
            seleFiles.put(fileList.get(i).getId(),fileList.get(i));
        }
    }

}
