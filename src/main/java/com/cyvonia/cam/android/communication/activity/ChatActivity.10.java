package com.cyvonia.cam.android.communication.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.cyvonia.cam.android.communication.adapter.MessageAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.CompTaskQueueBean;
import com.cyvonia.cam.android.communication.bean.PhotoCompBean;
import com.cyvonia.cam.android.communication.exception.MsgRecordException;
import com.cyvonia.cam.android.communication.queue.CompTaskQueue;
import com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver;
import com.cyvonia.cam.android.communication.util.BitmapSerialUtil;
import com.cyvonia.cam.android.communication.util.CloneChatMessage;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.HomeWatcher;
import com.cyvonia.cam.android.communication.view.MsgListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.task.CompressTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import java.util.ArrayList;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseWatcherActivity implements View.OnTouchListener, View.OnClickListener,
        CommNotifyReceiver.EventHandler, HomeWatcher.OnHomePressedListener, MsgListView.IXListViewListener {
	
	/**信息聊天界面列表*/
	private MsgListView mMsgListView;
	/**信息聊天界面的适配器*/
	private MessageAdapter adapter;
	/**和谁发的信息*/
	private String mFromUser;
	/**群或者人的标志 1为人 2为群*/
	private int receiveType;
	private TextView notReadTv;
	private int noReadCount;
	private int msgOffset;
	private boolean isOnTheBottom;
	private int newMsgUserSize;
	private TextView otherShowMsgView;
	private Handler adapterHandler;
	private Handler saveMsg2DbHandler;
	private ArrayList<String> pathList;
	private ArrayList<ChatMessage> chatMsgList;
	private CompTaskQueue compTaskQueue;
	/**消息广播接收器*/
	private class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			@SuppressWarnings("unchecked")
			ArrayList<ChatMessage> list = (ArrayList<ChatMessage>) intent.getSerializableExtra("extra_msg_list");
			ArrayList<ChatMessage> reqMsgList = new ArrayList<ChatMessage>();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					ChatMessage msg = list.get(i);
					String from = msg.getUserId();
					// Only messages whose user id equals the open conversation are merged into
					// this screen's list; every other message goes to the else branch, which
					// updates read state or shows the banner for another conversation.
					if (!StringUtil.isEmpty(from) && from.equals(mFromUser)) {
					    try{    
						// The adapter is created lazily here, so a broadcast that arrives before
						// the list is set up still finds a list view and an adapter filled from
						// initMsgData.
						if (null == adapter) {
							if (null == mMsgListView) {
								mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
							}
							adapter = new MessageAdapter(ChatActivity.this, initMsgData(), mMsgListView);
							adapter.mFromUser = mFromUser;
							adapter.adapterHandler = adapterHandler;
							adapter.setReceiveType(receiveType);
						}
						String userName = null;
						if (msg.getReceiveType() == 1) {
						    if ("00000000000000000000000000000000".equals(from)) {
                                userName = "\u7cfb\u7edf\u7ba1\u7406\u5458";
                            } else {
                                userName = GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), from);
                            }
						} else {
							userName = GetUserUtil.getGroupName(CAMApp.getInstance().getTenant(), from);
						}
						if (!StringUtil.isEmpty(userName)) {
							msg.setUserName(userName);
						}
						if ("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(from)) {
						    msg.isFromMyPc = true;
                        }
						if (msg.getReceiveType() != 1) {
						    msg.setSenderName(GetUserUtil.getStaffName(
						            CAMApp.getInstance().getTenant(), msg.getSenderId()));
						}
						// A recall only flags the matching entry already in the list and stores
						// its recall time; it is not added again and is not queued for a read
						// request.
						if (msg.isRecall) {
						    for (int j = 0; j < adapter.getMessageList().size(); j++) {
                                ChatMessage chatMessage = adapter.getMessageList().get(j);
                                if (msg.getMsgId().equals(chatMessage.getMsgId())) {
                                    ChatMessage chatMessage2 = adapter.getMessageList().get(j);
                                    adapter.getMessageList().get(j).isRecall = msg.isRecall;
                                    adapter.getMessageList().get(j).recallTime = msg.recallTime;
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            // A return of -1 means the adapter did not add the message, so neither
                            // the unread badge nor msgOffset grows for it.
                            int upDateMsg = adapter.newUpDateMsg(msg);
                            if(upDateMsg != -1){
    							// The unread badge counts only while the user is scrolled away
    							// from the bottom; above 99 it shows "99+" and the real count
    							// keeps rising.
    							if (!isOnTheBottom) {
    								noReadCount ++;
    								if (noReadCount > 99) {
    									notReadTv.setText("99+");
    								} else {
    									notReadTv.setText(String.valueOf(noReadCount));
    								}
    								notReadTv.setVisibility(View.VISIBLE);
    							} 
    							// msgOffset counts messages added after the first load, one per
    							// accepted message, including ones the user already saw at the
    							// bottom.
    							msgOffset ++;
    						}
                        	reqMsgList.add(msg);                       
                        }
					    } catch (Throwable e) {
		                    e.printStackTrace();
		                }
					} else {
						// A read-state update from the fixed all-'A' id is skipped here; any other
						// update overwrites the three read fields of the matching list entry.
						if (msg.isUpdateReadState && !"AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(from)) { //已读状态更新
						    for (int j = 0; j < adapter.getMessageList().size(); j++) {
					            ChatMessage chatMessage = adapter.getMessageList().get(j);
					            if (msg.getMsgId().equals(chatMessage.getMsgId())) {
					                adapter.getMessageList().get(j).readState = msg.readState;
					                adapter.getMessageList().get(j).readStateStr = msg.readStateStr;
					                adapter.getMessageList().get(j).readReqState = msg.readReqState;
					                adapter.notifyDataSetChanged();
					                break;
					            }
	                        }
	                    } else {
							if (msg.getReceiveType() == 1) {
							    if ("00000000000000000000000000000000".equals(msg.getUserId())) {
	                                msg.setUserName("\u7cfb\u7edf\u7ba1\u7406\u5458");
	                            } else if ("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(msg.getUserId())) {
	                                msg.setUserName("\u6211\u7684\u7535\u8111");
	                                msg.isFromMyPc = true;
	                            } else {
	                                msg.setUserName(GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), msg.getUserId()));
	                            }
							} else {
								msg.setUserName(GetUserUtil.getGroupName(CAMApp.getInstance().getTenant(), msg.getGroupId()));
							    msg.setSenderName(GetUserUtil.getStaffName(
							            CAMApp.getInstance().getTenant(), msg.getSenderId()));
							}
							// Messages with a send time at or below this fixed threshold are
							// marked read (msg type 3 gets 2, others 1); later ones stay unread
							// (0). The comparison is on the raw send-time value as stored in the
							// message.
							if (msg.getSendTime() <= 2131822869L) {
							    if (msg.getMsgType() == 3) {
							        msg.setIsRead(2);
							    } else {
							        msg.setIsRead(1);
							    }
	                        } else {
	                            msg.setIsRead(0);
	                        }
						    // Type 3 messages for other conversations are handed to
						    // saveMsg2DbHandler with what 6. The sender id is the message sender
						    // for incoming messages (isCome 1) and the own id otherwise.
						    if (msg.getMsgType() == 3) {
	                            Message m = new Message();
	                            m.what = 6;
	                            Bundle data = new Bundle();
	                            data.putSerializable("chat_message", msg);
	                            data.putString("sender_id",
	                                    msg.getIsCome() == 1 ? msg.getSenderId() : CAMApp.getInstance().getSelfId());
	                            m.obj = data;
	                            saveMsg2DbHandler.sendMessage(m);
	                        }
	                    }
						// The banner for another conversation appears only for incoming messages
						// that are not type 5, not a recall and not a read-state update. A recall
						// or read update instead hides the banner when its tag matches the message
						// id.
						if (msg.getMsgType() != 5 && msg.getIsCome() != 0 && msg.getIsCome() != 2
								&& !msg.isRecall && !msg.isUpdateReadState) {
						    String senderName = GetUserUtil.getUserName(msg);
							String content = (StringUtil.isEmpty(senderName) ? "" : (senderName + "：")) + getMsgContent(msg);
							String fromUser = msg.getUserId();
							int rType = msg.getReceiveType();
							showOtherMsg(content, fromUser, senderName, rType, msg.getMsgId());
				            newMsgUserSize--;
						} else if ((msg.isRecall || msg.isUpdateReadState) && otherShowMsgView != null) {
						    String otherMsgId = (String) otherShowMsgView.getTag();
	                        if (!TextUtils.isEmpty(otherMsgId) && otherMsgId.equals(msg.getMsgId())) {
	                            otherShowMsgView.setVisibility(View.GONE);
	                        }
						}
					}
                    // This runs once per loop pass with the list built so far, so earlier entries
                    // are sent again on each later pass.
                    readReq(reqMsgList, 0);
				}
			}
		}
	}
	/**删除消息广播接收器*/
	private class DelMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("userid");
			int rt = intent.getIntExtra("type", 1);
			long createTime = intent.getLongExtra("createtime", 0L);
			if (!StringUtil.isEmpty(from) && from.equals(mFromUser) && rt == receiveType) {
				// The adapter finds a message by user id followed by create time. Without a
				// "createtime" extra, the key ends in 0.
				adapter.delMsg(from + createTime);
			}
		}
	}
	private class UpdateProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With no "pic_progress" extra, progress defaults to 100, which is treated as
			// complete.
			int progress = intent.getIntExtra("pic_progress", 100);
			String picPath = intent.getStringExtra("pic_msg_id");
			String msgId = intent.getStringExtra("msgid");
			String serverInfo = intent.getStringExtra("pic_msg_info");
			long createtime = intent.getLongExtra("createtime", 0);
			boolean isFail = intent.getBooleanExtra("pic_is_fail_resend", false);
			if (null != adapter) {
				adapter.updateMsgPicPro(msgId, picPath, progress, serverInfo, isFail, createtime);
			}
		}
	}
	/**
	 * Each picked photo becomes an outgoing type 2 message shown at once from its small preview
	 * bitmap. Compression and upload are queued so they run one photo at a time.
	 */
	private class PickPhotoReceiver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<PhotoCompBean> list = (ArrayList<PhotoCompBean>) intent.getSerializableExtra("extra_comp_photo_list");
			ArrayList<CompTaskQueueBean> chatList = new ArrayList<CompTaskQueueBean>();
			if (null != list) { //加入聊天List
				for (int i = 0; i < list.size(); i++) {
					Bitmap bmp = BitmapSerialUtil.deSerialBitmap(list.get(i)
							.getSmallPic());
					String originPath = list.get(i).getOriginPath();
					ChatMessage msg = new ChatMessage();
					// The message id is the MD5 of a random UUID, so each photo gets its own id
					// before it is uploaded.
					msg.setMsgId(MD5.encode(UUID.randomUUID().toString()));
					long createTime = CAMApp.getServerTime().getTime();
					msg.setSendTime(createTime);
					msg.setBitmap(BitmapSerialUtil.serialBitmap(bmp));
					msg.setUserId(mFromUser);
					if (receiveType == 1) {
					    msg.setUserName(GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), mFromUser));
					} else {
						msg.setUserName(GetUserUtil.getGroupName(CAMApp.getInstance().getTenant(), mFromUser));
					}
					// Only group chats (receiveType 2) also carry the group id. For a person chat,
					// user id alone names the peer.
					if (receiveType == 2) {
						msg.setGroupId(mFromUser);
					}
					msg.setReceiveType(receiveType);
					msg.setMsgType(2);
					msg.setIsCome(0);
					msg.setSelfSend(true);
					adapter.upDateMsg(msg);
					sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(), msg));
					mMsgListView.setSelection(adapter.getCount() - 1);
					msgOffset ++;
					String newName = list.get(i).getNewName();
					if (!StringUtil.isEmpty(newName)) {
						JSONObject obj = new JSONObject();
						try {
							obj.put("picname",
									FileUtils.getPicName(newName));
							// This content holds a single JSON object. When compression succeeds,
							// CompressHandler replaces it with a one-element JSON array.
							msg.setContent(obj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					CompTaskQueueBean queueBean = new CompTaskQueueBean(originPath, newName, msg);
					chatList.add(queueBean);
				}
				if (null == compTaskQueue) {
				    compTaskQueue = new CompTaskQueue();
				}
				// Only the first queued photo is compressed here. Each CompressHandler starts the
				// next one when it finishes, so compressions never overlap.
				compTaskQueue.offer(chatList);
				CompTaskQueueBean queueBean = compTaskQueue.poll();
				new CompressTask(new CompressHandler(queueBean.getChatMessage())
				                , false, 4)
				            .execute(queueBean.getOriginPath(), queueBean.getNewName());
			}
		}
	}
	
	
    /**
     * Handles the result for one photo's compression. Case 0 means success and msg.obj holds the
     * compressed file path; case 1 means the file could not be stored.
     */
    private class CompressHandler extends Handler{
	    
	    private ChatMessage chatMessage;
	    
	    public CompressHandler(ChatMessage chatMessage) {
            this.chatMessage = chatMessage;
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	        case 0:
	            JSONObject cObj = new JSONObject();
	            try {
	                cObj.put("picname", FileUtils.getPicName((String)msg.obj));
	                JSONArray jsonArray = new JSONArray();
	                jsonArray.put(cObj);
	                chatMessage.setContent(jsonArray.toString());
	                sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(), chatMessage));
                    try {
                        CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                                .saveMsg(mFromUser, chatMessage);
                    } catch (MsgRecordException e) {
                        e.printStackTrace();
                        T.showShort(ChatActivity.this, "消息数据被清除, 请重新发送");
                        CAMApp.getInstance().resetMsgRecordDbHelper();
                    }
                    CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
                                .saveRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(), chatMessage));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
	            // Successful paths and messages build up until the queue is empty. Then all of
	            // them go out in one upload call and are cleared.
	            pathList.add((String)msg.obj);
	            chatMsgList.add(chatMessage);
	            CompTaskQueueBean queueBean = compTaskQueue.poll();
	            if (null != queueBean) {
	                new CompressTask(new CompressHandler(queueBean.getChatMessage())
	                                , false, 4)
	                            .execute(queueBean.getOriginPath(), queueBean.getNewName());
	            } else {
	                PhotoTransfer upload = new PhotoTransfer(ChatActivity.this,
	                        CAMApp.getInstance());
	                // The whole batch is uploaded under the id of the last compressed message and
	                // the current server time.
	                upload.uploadImgList(pathList, chatMessage.getMsgId(),
	                        CAMApp.getServerTime().getTime(), chatMsgList);
                    pathList.clear();
                    chatMsgList.clear();
                    compTaskQueue.clear();
	            }
	            break;
	        case 1:
	            if (null != ChatActivity.this) {
	                // A failure clears the collected paths but leaves the queue and chatMsgList as
	                // they are, and it starts no further compression.
	                pathList.clear();
	                T.showShort(ChatActivity.this, "图片存储失败，请检查存储空间是否正常");
    			}
    			break;
	        default:
	            break;
            }
            super.handleMessage(msg);
        }
	}
	
	
}
