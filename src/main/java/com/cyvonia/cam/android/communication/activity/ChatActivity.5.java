package com.cyvonia.cam.android.communication.activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyvonia.cam.android.communication.adapter.MessageAdapter;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.RichTextImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.exception.MsgRecordException;
import com.cyvonia.cam.android.communication.http.RequestChat;
import com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.communication.task.LiteCompressTask;
import com.cyvonia.cam.android.communication.util.CloneChatMessage;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.HomeWatcher;
import com.cyvonia.cam.android.communication.view.MsgListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseWatcherActivity implements View.OnTouchListener, View.OnClickListener,
        CommNotifyReceiver.EventHandler, HomeWatcher.OnHomePressedListener, MsgListView.IXListViewListener
{
    private Staff sendtoStaff;
    private MessageAdapter adapter;

    private File mCurrentPhotoFile;
    private ChatMessage tramitMessage;
    private String tramitSendId;
    private String tramitStaffId;
    private String tramitGroupId;
    private String tramitGroupName;
    private int receiveType;
    private RelativeLayout baffleLayout;
    private TextView mTitle;    
    private EditText msgEt;
    private String mFromUser;

    private Handler compressFinishHandler;

    private ArrayList<String> pathList;
    private ArrayList<ChatMessage> chatMsgList;
    private int msgOffset;
    private Handler InteractionShareHandler;
    
    private Handler hideSendProHandler;

    private int filedIdCount;
    private ArrayList<String> fileIds;

    private Handler transmitHandler4His;

    private Handler hideTransmitProHandler;
    private Intent updateGroupListIntent;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        case 0:
        { // 位置分享
            if (data != null)
            {
                String address = data.getStringExtra("address");
                int accuracy = data.getIntExtra("accuracy", 0);
                double lat = data.getDoubleExtra("lat", 0);
                double lng = data.getDoubleExtra("lng", 0);
                ChatLocation location = new ChatLocation(lat, lng, accuracy, address);

                ChatMessage message = new ChatMessage();
                message.setMsgId(MD5.encode(UUID.randomUUID().toString()));
                message.setSendTime(CAMApp.getServerTime().getTime());
                message.setUserId(mFromUser);
                // The display name comes from a staff lookup for receive type 1 and a group lookup
                // otherwise. Only group messages carry a group id.
                if (receiveType == 1)
                {
                    message.setUserName(GetUserUtil.getStaffName(CAMApp.getInstance()
                            .getTenant(), mFromUser));
                }
                else
                {
                    message.setUserName(GetUserUtil.getGroupName(CAMApp.getInstance()
                            .getTenant(), mFromUser));
                }
                if (receiveType == 2)
                {
                    message.setGroupId(mFromUser);
                }
                message.setMsgType(4);
                message.setIsCome(0);
                message.setReceiveType(receiveType);
                message.setLocation(location);
                message.setContent(location.toString());
                message.setSelfSend(true);
                // The message is shown, the list is scrolled, and the recent entry is broadcast
                // before the database save and the network post. The bubble appears even if those
                // later steps fail.
                adapter.upDateMsg(message);
                moveToLast();
                sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance()
                        .getTenant(), message));
                msgEt.setText("");
                try
                {
                    CAMApp.getInstance()
                            .getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                            .saveMsg(mFromUser, message);
                }
                catch (MsgRecordException e)
                {
                    e.printStackTrace();
                    T.showShort(this, "消息数据被清除, 请重新发送");
                    CAMApp.getInstance().resetMsgRecordDbHelper();
                }
                CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
                        .saveRecent(
                                CloneChatMessage.cloneChatMessage4Recent(CAMApp
                                        .getInstance().getTenant(), message));

                // msgOffset counts messages added locally, presumably so that paging history does
                // not load this message a second time.
                msgOffset++;

                // The server payload carries only lat, lng and address. The accuracy value stays
                // in the local ChatLocation.
                JSONObject object = new JSONObject();
                try
                {
                    object.put("lat", lat);
                    object.put("lng", lng);
                    object.put("address", address);

                    RequestChat.post(this, null, receiveType,
                            4, mFromUser, object, message,
                            hideSendProHandler);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    T.showShort(this, "位置信息有误，请重新发送");
                }

            }
            break;
        }
        case 1: // 拍照
            // A cancelled camera leaves mCurrentPhotoFile without a usable image, so nothing is
            // compressed. compressFinishHandler receives the compressed result.
            if (resultCode != RESULT_OK)
            {
                return;
            }
            if (mCurrentPhotoFile != null)
            {
                String path = mCurrentPhotoFile.getPath();
                new LiteCompressTask(compressFinishHandler).execute(path);
            }
            break;
            
        case 2: // 发送文件
            if (null != data)
            {
                ArrayList<FileBean> fileList =
                        (ArrayList<FileBean>) data.getSerializableExtra("extra_file_list");
                if (null != fileList)
                {
                    for (int i = 0; i < fileList.size(); i++)
                    {
                        // The outgoing bubble is shown before any upload or post, so each file
                        // appears at once in selection order.
                        ChatMessage fileMessage = showSelfFileTypeMsg(fileList.get(i));
                        final FileBean f = fileList.get(i);
                        // Files with no ossid, or one starting with TEMP_, are not yet known to
                        // storage. Their MD5 is computed first, and GetMD5Handler continues the
                        // send. Files with a real ossid are posted directly as type 5.
                        final String ossId = fileList.get(i).getOssid();
                        if (StringUtil.isEmpty(ossId) || ossId.startsWith("TEMP_"))
                        {
                            new GetFileMD5Task(fileList.get(i), new GetMD5Handler(
                                    fileList.get(i), fileMessage)).execute(0);
                        }
                        else
                        {
                            JSONObject object = new JSONObject();
                            try
                            {
                                object.put("ossid", ossId);
                                object.put("filename", f.getName());
                                object.put("size", f.getSize());
                                RequestChat.post(ChatActivity.this, null,
                                        fileMessage.getReceiveType(),
                                        5, fileMessage.getUserId(),
                                        object, fileMessage, new TransmitHandler(
                                                fileMessage.getMsgId(), f));
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                T.showShort(CAMApp.getInstance(), "文件信息有误，请重新选择文件发送");
                                CAMApp.getInstance()
                                        .getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                                        .updateFileMsgSendFail(fileMessage.getUserId(),
                                                fileMessage.getMsgId(),
                                                fileMessage.getReceiveType(), f.toString());
                                CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
                                        .updateFileStatus(f.getId(), f.getStatus());
                            }
                        }
                    }
                }
            }
            break;
            
        case 3: // 群组详情返回
            if (resultCode == RESULT_OK)
            {
                // The group detail result type decides the action: 2 closes this chat. 4 renames
                // the group and broadcasts the new name. 1 means the user left the group.
                int actionType = data.getIntExtra("type", 0);
                switch (actionType)
                {
                case 2:
                    finish();
                    break;
                case 4:
                    String name = data.getStringExtra("name");
                    String groupId = data.getStringExtra("group_id");
                    // An empty new name is ignored, so the title and the group list keep the old
                    // name.
                    if (!StringUtil.isEmpty(name))
                    {
                        mTitle.setText(name);
                        updateGroupListIntent.putExtra("type", 4);
                        updateGroupListIntent.putExtra("group_id", groupId);
                        updateGroupListIntent.putExtra("name", name);
                        sendBroadcast(updateGroupListIntent);
                    }
                    break;
                case 1:
                    // Leaving a group removes it from the in-memory map, the group database and
                    // the recent list. The group list is told by broadcast before this chat
                    // closes.
                    String groupId4Exit = data.getStringExtra("group_id");
                    CAMApp.getInstance().getGroupMap(CAMApp.getInstance().getTenant(), false)
                            .remove(groupId4Exit);
                    CAMApp.getInstance().getGroupInfoDbHelper(CAMApp.getInstance().getTenant())
                            .delGroup(groupId4Exit);
                    CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
                            .delRecent(groupId4Exit);

                    updateGroupListIntent.putExtra("type", 1);
                    updateGroupListIntent.putExtra("group_id", groupId4Exit);
                    sendBroadcast(updateGroupListIntent);
                    finish();
                    break;
                default:
                    break;
                }
            }

            break;
        case 5:
            // 转发分享结果
            if (data != null)
            {
                final String title = data.getStringExtra("title");
                String description = data.getStringExtra("description");
                String shareurl = data.getStringExtra("shareurl");
                String shareimg = data.getStringExtra("shareimg");
                // The share is posted to the user id returned by the share screen. The local
                // bubble is built for mFromUser.
                final String userid = data.getStringExtra("userid");
                final ChatMessage shareInfo = showSelfInteractionTypeMsg(mFromUser, title, description, shareurl, shareimg);
                JSONObject object = new JSONObject();
                try
                {
                    object.put("title", title);
                    object.put("desc", description);
                    object.put("link", shareurl);
                    object.put("imgUrl", shareimg);
                    RequestChat.post(this, null, shareInfo.getReceiveType(),
                            8, userid, object, shareInfo,
                            InteractionShareHandler);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    T.showShort(this, "互动信息有误，请重新发送");
                    CAMApp.getInstance().resetMsgRecordDbHelper();
                }
            }

            break;
       
        
        case 10:
            if (data!=null)
            {
                // All four forward targets are reset first, so values left over from an earlier
                // forward cannot leak in. A staff extra wins over a group extra, and a missing
                // group extra leaves receiveType at 1.
                tramitGroupId=null;
                tramitGroupName=null;
                tramitStaffId = null;
                tramitSendId = null;
                
                if (data.hasExtra("staff"))
                {
                    sendtoStaff=(Staff)data.getSerializableExtra("staff");
                    tramitStaffId=sendtoStaff.getId();
                }
                else
                {
                    tramitGroupId=data.getStringExtra("group");
                    tramitGroupName=data.getStringExtra("group_name");
                }
                
                // tramitSendId is the group id when a group was chosen, otherwise the staff id.
                // receiveType follows the same test: 1 means a person, 2 means a group.
                if (tramitGroupId==null)
                {
                    tramitSendId=tramitStaffId;
                }
                else
                {
                    tramitSendId=tramitGroupId;
                }
                
                if(tramitGroupId==null)
                {
                    receiveType = 1;
                }
                else
                {
                    receiveType = 2;
                }
                // The forward branch is chosen by the adapter's transmit type: 0 text, 1 file, 2
                // picture, 3 rich text, 4 location, 6 interaction, 7 history. Any other value does
                // nothing.
                switch (adapter.getTransmitType())
                {
                // 文字
                case 0:
                    
                    if (adapter.getTextTransmit() != null)
                    {
                        String content = adapter.getTextTransmit();
                        adapter.setTextTransmit(null);
                        
                        ChatMessage message = new ChatMessage();
                        message.setMsgId(MD5
                                .encode(UUID.randomUUID().toString()));
                        message.setSendTime(CAMApp.getServerTime()
                                .getTime());
                        message.setUserId(tramitSendId);
                        if (receiveType == 1)
                        {
                            message.setUserName(GetUserUtil.getStaffName(
                                    CAMApp.getInstance().getTenant(),
                                    tramitSendId));
                        }
                        else
                        {
                            message.setUserName(GetUserUtil.getGroupName(
                                    CAMApp.getInstance().getTenant(),
                                    tramitSendId));
                        }
                        // For a group target, the message's group id is set to mFromUser, the
                        // current chat, while the recent entry below gets tramitSendId. Both
                        // values are kept as they stand here.
                        if (receiveType == 2)
                        {
                            message.setGroupId(mFromUser);
                        }
                        message.setReceiveType(receiveType);
                        message.setContent(content);
                        message.setMsgType(1);
                        message.setIsCome(0);
                        message.setSelfSend(true);
                        
                        moveToLast();
                        ChatMessage msgRecent = CloneChatMessage
                                .cloneChatMessage4Recent(
                                        CAMApp.getInstance().getTenant(),
                                        message);
                        // The recent-list copy is given the target group id, so the conversation
                        // list entry is filed under the chat the message went to.
                        if (receiveType == 2)
                        {
                            msgRecent.setGroupId(tramitSendId);
                        }
                        
                        sendRecent(msgRecent);
                        
                        try
                        {
                            CAMApp.getInstance()
                                    .getMsgRecordDbHelper(
                                            CAMApp.getInstance().getTenant())
                                    .saveMsg(tramitSendId, message);
                        }
                        catch (MsgRecordException e)
                        {
                            e.printStackTrace();
                        }
                        
                        CAMApp.getInstance()
                                .getMsgRecentDbHelper(
                                        CAMApp.getInstance().getTenant())
                                .saveRecent(message);
                        
                        JSONObject object = new JSONObject();
                        try
                        {
                            object.put("text", content);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        
                        RequestChat.post(this, null, receiveType,
                                1, tramitSendId,
                                object, message, hideTransmitProHandler);


                        // After forwarding, a new ChatActivity is opened on the target chat.
                        // back_type 1 is passed to it, and the title comes from a staff or group
                        // name lookup by receive type. One fixed id gets a fixed administrator
                        // label instead of a lookup.
                        Intent intent = null;
                        intent = new Intent(ChatActivity.this,
                                ChatActivity.class);
                        intent.putExtra("back_type", 1);
                        intent.putExtra("user", tramitSendId);
                        intent.putExtra("receive_type", receiveType);
                        intent.putExtra("user_name", receiveType == 1 ? ("00000000000000000000000000000000"
                                .equals(tramitSendId) ? "系统管理员"
                                : GetUserUtil.getStaffName(CAMApp.getInstance()
                                        .getTenant(), tramitSendId))
                                : GetUserUtil.getGroupName(CAMApp.getInstance()
                                        .getTenant(), tramitSendId));
                        ChatActivity.this.startActivity(intent);
                        ChatActivity.this.overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                    }
                    
                    break;
                // 文件
                case 1:
                    
                    if (adapter.getFileTransmit() != null)
                    {
                        tramitMessage = transmitSelfFileTypeMsg(adapter
                                .getFileTransmit(), tramitSendId);
                        // The ossid getter's return value is discarded here. The file is resent
                        // through getNewOssidIdByFileId using its file id, and tramitMessage keeps
                        // the message that the asynchronous result will complete.
                        adapter.getFileTransmit().getOssid();
                        getNewOssidIdByFileId(adapter.getFileTransmit()
                                .getId());
                    }
                    
                    break;
                
                // 图片
                case 2:
                    
                    if (adapter.getPicTransmint() != null)
                    {
                        
                        switch (adapter.getStatusTransmit())
                        {
                        case 0:
                        case 2:
                            
                            adapter.getPicTransmint()
                                    .getFileId();
                            
                            ChatMessage message = new ChatMessage();
                            message.setMsgId(MD5.encode(UUID.randomUUID()
                                    .toString()));
                            
                            String oldPath = FileUtils
                                    .getWaitUpImagePathDir(FileUtils.waitChatImageDir)
                                    + File.separator
                                    + PhotoTransfer
                                            .getCamSuffixPicName(adapter
                                                    .getPicTransmint()
                                                    .getPicName());
                            // The forwarded picture gets a new random name, so the original chat's
                            // cached file and thumbnail stay untouched. The upload and the cache
                            // key both use the new name.
                            String newName = MD5.encode(UUID.randomUUID()
                                    .toString());
                            String newPath = FileUtils
                                    .getWaitUpImagePathDir(FileUtils.waitChatImageDir)
                                    + File.separator
                                    + PhotoTransfer
                                            .getCamSuffixPicName(newName);
                            File oldDir = new File(oldPath);
                            File newDir = new File(newPath);
                            copyfile(oldDir, newDir, true);
                            
                            String oldSmallPath = FileUtils
                                    .getWaitUpImagePathDir(FileUtils.waitChatImageDir)
                                    + File.separator
                                    + "small_"
                                    + PhotoTransfer
                                            .getCamSuffixPicName(adapter
                                                    .getPicTransmint()
                                                    .getPicName());
                            String newSmallPath = FileUtils
                                    .getWaitUpImagePathDir(FileUtils.waitChatImageDir)
                                    + File.separator
                                    + "small_"
                                    + PhotoTransfer
                                            .getCamSuffixPicName(newName);
                            File oldSmallDir = new File(oldSmallPath);
                            File newSmallDir = new File(newSmallPath);
                            copyfile(oldSmallDir, newSmallDir, true);
                            
                            // The thumbnail is decoded from the copied small_ file and put into
                            // the ImageWorker cache under the key for the new name. This lets the
                            // target chat show it without decoding it again.
                            Bitmap bitMap = ImageUtils.tryGetBitmap(
                                    newSmallPath, -1, 1000000);
                            message.setSendTime(CAMApp.getServerTime()
                                    .getTime());
                            message.setUserId(tramitSendId);
                            
                            String cacheKey = ImageWorker
                                    .getInstance(ChatActivity.this)
                                    .generateCacheKey(
                                            "small",
                                            FileUtils.getPicName(newSmallPath),
                                            4);
                            ImageWorker.getInstance(ChatActivity.this)
                                    .putBitmap(cacheKey, bitMap);
                            
                            if (receiveType == 1)
                            {
                                message.setUserName(GetUserUtil.getStaffName(
                                        CAMApp.getInstance().getTenant(),
                                        tramitSendId));
                            }
                            else
                            {
                                message.setUserName(GetUserUtil.getGroupName(
                                        CAMApp.getInstance().getTenant(),
                                        tramitSendId));
                            }
                            if (receiveType == 2)
                            {
                                message.setGroupId(mFromUser);
                            }
                            message.setReceiveType(receiveType);
                            message.setMsgType(2);
                            message.setIsCome(0);
                            message.setSelfSend(true);
                            JSONObject object = new JSONObject();
                            try
                            {
                                object.put("picname", FileUtils.getPicName(newPath));
                                JSONArray array = new JSONArray();
                                array.put(object);
                                message.setContent(array.toString());
                            }
                            catch (JSONException e1)
                            {
                                e1.printStackTrace();
                            }
                            
                            ChatMessage msgRecent = CloneChatMessage
                                    .cloneChatMessage4Recent(
                                            CAMApp.getInstance().getTenant(),
                                            message);
                            
                            sendRecent(msgRecent);
                            // 保存到数据库中
                            try
                            {
                                CAMApp.getInstance()
                                        .getMsgRecordDbHelper(
                                                CAMApp.getInstance()
                                                        .getTenant())
                                        .saveMsg(tramitSendId, message);
                            }
                            catch (MsgRecordException e)
                            {
                                e.printStackTrace();
                                T.showShort(this,
                                        "消息数据被清除, 请重新发送");
                                CAMApp.getInstance().resetMsgRecordDbHelper();
                            }
                            
                            CAMApp.getInstance()
                                    .getMsgRecentDbHelper(
                                            CAMApp.getInstance().getTenant())
                                    .saveRecent(CloneChatMessage
                                            .cloneChatMessage4Recent(
                                                    CAMApp.getInstance().getTenant(),
                                                    message));
                            
                            // pathList and chatMsgList are filled for a single upload and cleared
                            // right after the call returns. Anything that keeps these list
                            // references past the call would see them empty.
                            pathList = new ArrayList<String>();
                            pathList.add(newName);
                            chatMsgList = new ArrayList<ChatMessage>();
                            chatMsgList.add(message);
                            new PhotoTransfer(this, CAMApp.getInstance())
                                    .uploadImgList(pathList,
                                            message.getMsgId(), CAMApp
                                                    .getServerTime()
                                                    .getTime(), chatMsgList);
                            pathList.clear();
                            chatMsgList.clear();
                            
                            // Clearing the picture and content selection on the adapter stops a
                            // later result from forwarding the same picture again.
                            adapter.setPicTransmint(null);
                            adapter.setContentTransmint(null);
                            
                            // Unlike the text and location forwards, this picture branch passes no
                            // back_type and sets no slide animation.
                            Intent intent = null;
                            intent = new Intent(ChatActivity.this,
                                    ChatActivity.class);
                            
                            intent.putExtra("user", tramitSendId);
                            intent.putExtra("receive_type", receiveType);
                            intent.putExtra("user_name", receiveType == 1 ? ("00000000000000000000000000000000"
                                    .equals(tramitSendId) ? "系统管理员"
                                    : GetUserUtil.getStaffName(CAMApp
                                            .getInstance().getTenant(),
                                            tramitSendId))
                                    : GetUserUtil.getGroupName(CAMApp
                                            .getInstance().getTenant(),
                                            tramitSendId));
                            ChatActivity.this.startActivity(intent);
                            
                            break;
                        // Status 1 goes through getFileIdByFileId instead of copying local files.
                        // Statuses 0 and 2 copy the cached image and its small_ thumbnail to a
                        // fresh random name and upload that copy.
                        case 1:
                            adapter.getPicTransmint()
                                    .getOssid();
                            getFileIdByFileId(adapter.getPicTransmint()
                                    .getFileId());
                            break;
                        default:
                            break;
                        }
                    }
                    
                    break;
                
                // 富文本
                case 3:
                    // filedIdCount and fileIds are reset before the lookups start. Each
                    // getFileIdByFileIdRichText call works on this shared list, so a second
                    // rich-text forward started before the first finishes would share the same
                    // fields. An empty image list starts no lookups at all.
                    filedIdCount = adapter.getImagesTransmit().size();
                    fileIds = new ArrayList<String>();
                    for (int i = 0; i < filedIdCount; i++)
                    {
                        String fileId = ((RichTextImage) adapter.getImagesTransmit()
                                .get(i)).fileid;
                        // 获取富文本内图片的 fileId
                        getFileIdByFileIdRichText(fileId);
                    }
                    break;
                
                // 位置分享
                case 4:
                    String address = adapter.getAddressTransmit();
                    int accuracy = (int) adapter.getAccuracyTransmit();
                    double lat = adapter.getLatTransmit();
                    double lng = adapter.getLngTransmit();
                    ChatLocation location = new ChatLocation(lat, lng, accuracy,
                        address);
                    
                    ChatMessage message = new ChatMessage();
                    message.setMsgId(MD5.encode(UUID.randomUUID().toString()));
                    message.setSendTime(CAMApp.getServerTime().getTime());
                    message.setUserId(tramitSendId);
                    if (receiveType == 1)
                    {
                        message.setUserName(GetUserUtil.getStaffName(CAMApp.getInstance()
                                .getTenant(), tramitSendId));
                    }
                    else
                    {
                        message.setUserName(GetUserUtil.getGroupName(CAMApp.getInstance()
                                .getTenant(), tramitSendId));
                    }
                    message.setMsgType(4);
                    message.setIsCome(0);
                    message.setReceiveType(receiveType);
                    message.setLocation(location);
                    message.setContent(location.toString());
                    message.setSelfSend(true);
                    
                    moveToLast();
                    sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance()
                            .getTenant(), message));
                    try
                    {
                        CAMApp.getInstance()
                                .getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                                .saveMsg(tramitSendId, message);
                    }
                    catch (MsgRecordException e)
                    {
                        e.printStackTrace();
                        T.showShort(this, "消息数据被清除, 请重新发送");
                        CAMApp.getInstance().resetMsgRecordDbHelper();
                    }
                    CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
                            .saveRecent(
                                    CloneChatMessage.cloneChatMessage4Recent(CAMApp
                                            .getInstance().getTenant(), message));

                    msgOffset++;
                    
                    JSONObject object = new JSONObject();
                    try
                    {
                        object.put("lat", lat);
                        object.put("lng", lng);
                        object.put("address", address);
                        
                        RequestChat.post(this, null, receiveType,
                                4, tramitSendId, object, message,
                                hideTransmitProHandler);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        T.showShort(this, "位置信息有误，请重新发送");
                    }
                 
                    Intent intent = new Intent(ChatActivity.this, ChatActivity.class);
                    intent.putExtra("back_type", 1);
                    intent.putExtra("user", tramitSendId);
                    intent.putExtra("receive_type", receiveType);
                    intent.putExtra("user_name", receiveType == 1 ? ("00000000000000000000000000000000"
                            .equals(tramitSendId) ? "系统管理员"
                            : GetUserUtil.getStaffName(CAMApp.getInstance()
                                    .getTenant(), tramitSendId))
                            : GetUserUtil.getGroupName(CAMApp.getInstance()
                                    .getTenant(), tramitSendId));
                    ChatActivity.this.startActivity(intent);
                    ChatActivity.this.overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                
                    break;
                
                case 6:// 互动消息
                    String title = adapter.getTitleTransmit();
                    String description = adapter.getExplainTransmit();
                    String shareurl = adapter.getLinkTransmit();
                     String shareimg = adapter.getImageUrlTransmit();
                     
                     // The interaction share reuses the case 5 flow, but the target is
                     // tramitSendId.
                     final String userid = tramitSendId;
                     final ChatMessage shareInfo = showSelfInteractionTypeMsg(userid, title, description, shareurl, shareimg);
                     
                     // This reuses the object variable declared in the location case of the same
                     // switch, so both branches share one local.
                     object = new JSONObject();
                     try
                     {
                         object.put("title", title);
                         object.put("desc", description);
                         object.put("link", shareurl);
                         object.put("imgUrl", shareimg);
                         RequestChat.post(this, null, shareInfo.getReceiveType(),
                                 8, userid, object, shareInfo,
                                 InteractionShareHandler);
                     }
                     catch (JSONException e)
                     {
                         e.printStackTrace();
                         T.showShort(this, "互动信息有误，请重新发送");
                         CAMApp.getInstance().resetMsgRecordDbHelper();
                     }
                    Intent intent2 = new Intent(ChatActivity.this, ChatActivity.class);
                    intent2.putExtra("back_type", 1);
                    intent2.putExtra("user", tramitSendId);
                    intent2.putExtra("receive_type", receiveType);
                    intent2.putExtra("user_name", receiveType == 1 ? ("00000000000000000000000000000000"
                            .equals(tramitSendId) ? "系统管理员"
                            : GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(),
                                    tramitSendId)) : GetUserUtil.getGroupName(CAMApp
                            .getInstance().getTenant(), tramitSendId));
                    ChatActivity.this.startActivity(intent2);
                    ChatActivity.this
                            .overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                
                case 7:// 历史消息
                    String historyMsgId = adapter.hisMsgId4Transmint;

                    // The history id and content are read and then cleared on the adapter, so a
                    // repeated result with nothing selected sends nothing. An empty id skips the
                    // whole branch.
                    if (!TextUtils.isEmpty(historyMsgId))
                    {
                        String content2 = adapter.getContentTransmint();
                        
                        adapter.setContentTransmint(null);
                        adapter.hisMsgId4Transmint = null;
                        
                        // A forwarded history message reuses the original message id instead of
                        // minting a new one. The local record and the forward request therefore
                        // refer to the same id.
                        ChatMessage message1 = new ChatMessage();
                        message1.setMsgId(historyMsgId);
                        message1.setSendTime(CAMApp.getServerTime().getTime());
                        message1.setUserId(tramitSendId);
                        if (receiveType == 1)
                        {
                            message1.setUserName(GetUserUtil.getStaffName(
                                    CAMApp.getInstance().getTenant(), tramitSendId));
                        }
                        else
                        {
                            message1.setUserName(GetUserUtil.getGroupName(
                                    CAMApp.getInstance().getTenant(), tramitSendId));
                        }
                        if (receiveType == 2)
                        {
                            message1.setGroupId(mFromUser);
                        }
                        message1.setReceiveType(receiveType);
                        message1.setContent(content2);
                        message1.setMsgType(1);
                        message1.setIsCome(0);
                        message1.setSelfSend(true);
                        
                        moveToLast();
                        ChatMessage msgRecent = CloneChatMessage.cloneChatMessage4Recent(
                                CAMApp.getInstance().getTenant(), message1);
                        
                        sendRecent(msgRecent);
                        
                        try
                        {
                            CAMApp.getInstance()
                                    .getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                                    .saveMsg(tramitSendId, message1);
                        }
                        catch (MsgRecordException e)
                        {
                            e.printStackTrace();
                        }
                        
                        CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
                                .saveRecent(message1);
                        
                        ArrayList<ChatMessage> m = new ArrayList<ChatMessage>();
                        ChatMessage msg1 = new ChatMessage();
                        msg1.setReceiveType(receiveType);
                        msg1.setUserId(tramitSendId);
                        m.add(msg1);
                        
                        ArrayList<ChatMessage> m1 = new ArrayList<ChatMessage>();
                        ChatMessage msg2 = new ChatMessage();
                        msg2.setMsgId(historyMsgId);
                        m1.add(msg2);
                        
                        // The baffle layout blocks the screen while the forward request runs.
                        // transmitHandler4His receives the result.
                        Helper.waitingOn(baffleLayout);
                        RequestChat.post4Transmit(ChatActivity.this, m, transmitHandler4His, m1,
                                false, null);
                    }
                    
                    break;
                
                default:
                    break;
                }
            }
            
            break;
        
        // Any result with request code 11 leaves multi-select mode, whatever its result code or
        // data.
        case 11:
            exitMulti();
            break;
            
        
        default:
            break;
        }
        // The super call runs after every branch, including the ones that finish the activity.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
