/*
 * Shows a meeting's participant list as a ListView, fed from the conference manager's user list
 * through JSHPListAdapter, and turns conference events into adapter changes. initView reads the
 * conference's silent-mode and waiting-list flags, fills the adapter once and wires item clicks.
 * The public event methods (onUserJoin, onUserLeave, onUserUpdate, the privilege handlers) then
 * add, update, remove or reload items, and each ends by re-sorting or notifying the adapter. The
 * search text in mFilter persists between calls and is passed to every add or update, so reloads
 * keep the current filter. Clicks open per-user action dialogs or a tip, and the dialog for a user
 * who leaves or changes is dismissed or refreshed.
 */
package com.cyvonia.cam.android.avmeetsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.zipow.videobox.confapp.CmmConfContext;
import com.zipow.videobox.confapp.CmmConfStatus;
import com.zipow.videobox.confapp.CmmUser;
import com.zipow.videobox.confapp.CmmUserList;
import com.zipow.videobox.confapp.CmmVideoStatus;
import com.zipow.videobox.confapp.ConfMgr;
import com.zipow.videobox.confapp.bo.BOMgr;
import com.zipow.videobox.fragment.PAttendeeListActionDialog;
import com.zipow.videobox.fragment.QAWebinarAttendeeListFragment;
import com.zipow.videobox.util.ConfLocalHelper;
import com.zipow.videobox.view.PAttendeeItem;

import java.util.Locale;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.util.StringUtil;
import us.zoom.androidlib.util.UIUtil;
import us.zoom.androidlib.widget.ZMTipLayer;

public class JSHPListView extends ListView
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "JSHPListView";

    /**
     * Message code for the batched active-audio refresh; the duration below is its delay in
     * milliseconds, as sendEmptyMessageDelayed expects.
     */
    private static final int MSG_UPDATE_ACTIVE_AUDIO = 1;
    private static final int DURATION_UPDATE_ACTIVE_AUDIO = 500;

    /**
     * Both flags stay false when there is no conference context. Otherwise initView reads them,
     * and loadAllItems ORs them into the privilege flag it passes for each user.
     */
    private boolean isEnableSileMode = false;
    private boolean isEnableWaitingList = false;

    private JSHPListAdapter mAdapter;

    /**
     * Bound to the looper of the thread that creates the view, so the delayed refresh runs on that
     * thread.
     */
    private ActiveAudioHandler mHandler = new ActiveAudioHandler(Looper.myLooper());

    /**
     * Search text after filter() has trimmed and lower-cased it; null until filter() is first
     * called. It is passed to every adapter add or update, so rows added later still match the
     * active search.
     */
    private String mFilter;

    public JSHPListView(Context context) {
        super(context);

        initView();
    }

    public JSHPListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public JSHPListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {

        mAdapter = new JSHPListAdapter(getContext(), this);

        setItemsCanFocus(true);

        // The layout editor has no conference to read, so ten sample rows stand in.
        if (isInEditMode()) {
            _editmode_loadAllItems(mAdapter);
        } else {
            final CmmConfContext confContext =
                    ConfMgr.getInstance().getConfContext();

            if (confContext != null) {

                // The footer button that opens the webinar attendee list is added only for a
                // connected webinar. It is added with isSelectable false, so it does not act as a
                // list item.
                if (ConfMgr.getInstance().isConfConnected() && confContext.isWebinar()) {
                    View viewFooter = View.inflate(getContext(), R.layout.zm_plist_foot_attendees, null);
                    viewFooter.findViewById(R.id.btnViewAttendee).setOnClickListener(this);
                    addFooterView(viewFooter, null, false);
                    mAdapter.setIsWebinar(true);
                }

                // These flags must be set before loadAllItems below, which combines them into its
                // privilege check.
                isEnableSileMode = confContext.isMeetingSupportSilentMode();
                isEnableWaitingList = confContext.supportPutUserinWaitingListUponEntryFeature();
                mAdapter.setEnableWaitingList(isEnableWaitingList);
            }

            loadAllItems(mAdapter);
        }

        setAdapter(mAdapter);
        setOnItemClickListener(this);
    }

    /**
     * Fills varied sample rows; for example i = 5 gives 0 unread messages (5 % 5), audio off (5 is
     * odd) and video on (5 % 4 = 1 < 2).
     */
    private void _editmode_loadAllItems(JSHPListAdapter adapter) {
        for (int i = 0; i < 10; ++i) {
            JSHPListItem item = new JSHPListItem();
            item.userId = i;
            item.screenName = "User " + i;
            item.unreadMessageCount = i % 5;
            item.audioOn = i % 2 == 0;
            item.videoOn = i % 4 < 2;
            adapter.addItem(item, null);
        }
    }

    /**
     * Skips MMR users. When we are in a breakout meeting, every other user is added; otherwise
     * users who are inside a breakout meeting are left out. With no user list the adapter is
     * untouched and no sort runs.
     */
    private void loadAllItems(JSHPListAdapter adapter) {
        CmmUserList userList = ConfMgr.getInstance().getUserList();
        if (userList != null) {
            BOMgr infoMgr = ConfMgr.getInstance().getBOMgr();
            boolean isInBOMeeting = infoMgr != null ? infoMgr.isInBOMeeting() : false;
            int count = userList.getUserCount();
            boolean isHostCoHostOrBOMode = ConfLocalHelper.isHostCoHostBOModerator();
            boolean checkPriveledge = isEnableSileMode || isEnableWaitingList;
            for (int i = 0; i < count; ++i) {
                CmmUser user = userList.getUserAt(i);
                if (user.isMMRUser()) {
                    continue;
                }

                if (isInBOMeeting || !user.isInBOMeeting()) {
                    adapter.addItem(user, mFilter, isHostCoHostOrBOMode, checkPriveledge);
                }
            }

            // Sorts once after all adds rather than after each add.
            adapter.sortAll();
        }
    }

    public void setInSearchProgress(boolean b) {
        mAdapter.setInSearchProgress(b);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Broadcasts the reload intent, then clears and rebuilds the adapter from the full conference
     * list with the current mFilter, and notifies once. This brings back rows that an earlier
     * in-place filter removed.
     */
    public void reloadAllItems() {
        CAMApp.getInstance().sendBroadcast(new Intent("intent_filter_reloadusers"));
        mAdapter.clear();
        loadAllItems(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Example: the old filter "an" and new text " Ann " become "ann". That is not equal to "an"
     * but contains it, so the adapter narrows in place. Going from "ann" to "an" or to "bob"
     * triggers a full reload instead.
     */
    public void filter(String newFilter) {
        if (newFilter == null)
            newFilter = "";

        newFilter = newFilter.trim().toLowerCase(Locale.getDefault());

        String oldFilter = mFilter;
        // mFilter takes the normalized text before the equality check, so an unchanged filter
        // still returns with mFilter up to date.
        mFilter = newFilter;
        if (oldFilter == null)
            oldFilter = "";

        if (oldFilter.equals(newFilter)) {
            return;
        }

        if (StringUtil.isEmptyOrNull(newFilter)) {
            reloadAllItems();
        } else {
            // Only a non-empty new filter that extends the old one is applied in place to the
            // existing items; any other change rebuilds the list from the conference.
            if (StringUtil.isEmptyOrNull(oldFilter)
                    || !newFilter.contains(oldFilter)) {
                reloadAllItems();
            } else {
                mAdapter.filter(newFilter);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Converts to an adapter index. Positions outside the adapter, such as the footer, are
        // ignored.
        position -= this.getHeaderViewsCount();
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }

        final CmmConfStatus confStatus = ConfMgr.getInstance()
                .getConfStatusObj();

        if (confStatus == null) {
            return;
        }

        Object item = mAdapter.getItem(position);
        if (item != null) {
            if (item instanceof JSHPListItem) {
                JSHPListItem plistItem = (JSHPListItem) item;

                CmmConfContext confContext = ConfMgr.getInstance()
                        .getConfContext();
                if (confContext == null) {
                    return;
                }

                // Checked in order: our own row opens the action dialog. A host, co-host or
                // breakout moderator gets the dialog for any user. H.323, pure call-in and
                // silent-mode users get nothing. Others get the dialog only when their camera can
                // be controlled and the meeting supports camera control.
                if (confStatus.isMyself(plistItem.userId)) {
                    showPListItemActionDialog(plistItem.userId);
                } else {
                    CmmUser user = ConfMgr.getInstance()
                            .getUserById(plistItem.userId);
                    if (user == null) {
                        return;
                    }

                    if (ConfLocalHelper.isHostCoHostBOModerator()) {
                        showPListItemActionDialog(plistItem.userId);
                    } else if (user.isH323User() || user.isPureCallInUser()
                            || user.inSilentMode()) {
                        // do nothing
                    } else if (canControlUserCamera(user)
                            && confContext.isMeetingSupportCameraControl()) {
                        showPListItemActionDialog(plistItem.userId);
                    } else if (!confContext.isChatOff() && !user.isHost()
                            && !user.isCoHost() && !user.isBOModerator()
                            && confStatus.getAttendeeChatPriviledge() == 3) {
                        return;
                    }
                }
            } else if (item instanceof PAttendeeItem) {
                PAttendeeItem attendeeItem = (PAttendeeItem) item;
                // Attendee rows act only when ConfLocalHelper allows an attendee action list. The
                // dialog receives the chat attendee item held by the row.
                if (!ConfLocalHelper.isNeedShowAttendeeActionList()) {
                    return;
                }
                ZMActivity zmActivity = (ZMActivity) getContext();
                if (zmActivity != null)
                    PAttendeeListActionDialog.show(zmActivity.getSupportFragmentManager(),
                            attendeeItem.getConfChatAttendeeItem());
            }
        }
    }

    /**
     * True only when a video status exists and the user is both sending and the video source, and
     * also supports camera switching or reports a FECC value above 0. Example: sending, source, no
     * switch support, FECC 2 gives true; the same with sending off gives false.
     */
    private boolean canControlUserCamera(CmmUser user) {
        boolean isUserSending = false;
        boolean supportCamControl = false;
        CmmVideoStatus videoStatus = user.getVideoStatusObj();
        if (videoStatus != null) {
            isUserSending = videoStatus.getIsSending();
            boolean bSource = videoStatus.getIsSource();
            int fecc = videoStatus.getCamFecc();
            supportCamControl = user.supportSwitchCam() || fecc > 0;
            supportCamControl &= isUserSending;
            supportCamControl &= bSource;
        }
        return supportCamControl;
    }

    /**
     * Requires the view's context to be a ZMActivity, because of the cast.
     */
    private void showPListItemActionDialog(long userId) {
        JSHPListItemActionDialog.show(((ZMActivity)getContext()).getSupportFragmentManager(), userId);
    }

    private void showChatUI(JSHPListItem item) {
        ConfLocalHelper.showChatUI(JSHPListFragment
                .getPListFragment(((ZMActivity) getContext())
                        .getSupportFragmentManager()), item.userId);
    }

    private void showWebinarAttendees() {
        Activity activity = (Activity) getContext();
        QAWebinarAttendeeListFragment.showAsActivity((ZMActivity) activity, 0);
    }

    public void updateAttendeeCount() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A failover user is only valid when breakout-room state of the user matches ours.
     */
    private boolean checkUserValid(CmmUser user) {
        // A null user is rejected and a non-failover user is accepted. A failover user is rejected
        // when there is no BOMgr to compare with.
        if (user != null) {
            boolean isFailterOverUser = user.isFailoverUser();
            BOMgr infoMgr = ConfMgr.getInstance().getBOMgr();
            boolean isUserBO = user.isInBOMeeting();
            if (isFailterOverUser && (infoMgr == null || infoMgr.isInBOMeeting() != isUserBO))
                return false;
            return true;
        }
        return false;
    }

    /**
     * Adds the user if valid, re-sorts only the section the user belongs to, then notifies.
     */
    public void onUserJoin(long userId, int userAction) {
        CmmUser user = ConfMgr.getInstance().getUserById(userId);
        if (checkUserValid(user)) {
            mAdapter.addItem(user, mFilter, ConfLocalHelper.isHostCoHostBOModerator(), isEnableSileMode);
            refreshOrder(user);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onUserLeave(long userId) {
        mAdapter.removeItem(userId, isEnableSileMode || isEnableWaitingList);
        // The user may already be gone from the conference. Then the lookup in refreshOrder finds
        // nobody, so no sort runs, but the adapter is still notified.
        refreshOrder(userId);
        FragmentManager manager = ((ZMActivity) getContext())
                .getSupportFragmentManager();
        if (manager != null) {
            // Closes both kinds of action dialog that might be open for the departed user.
            JSHPListItemActionDialog.dismissPListActionDialogForUserId(manager, userId);
            PAttendeeListActionDialog.dismissPAttendeeListActionDialogForUserId(manager, userId);
        }
    }

    public void onUserUpdate(int userAction, long userId, boolean isMyself) {
        switch (userAction) {
            case 1:
            // Rebuilds the whole list, then closes the dialogs. If userId is our own user, any
            // item action dialog is dismissed whichever user it shows; otherwise only the one for
            // userId. The attendee dialog for userId is refreshed whenever our own user exists.
            case 43: {
                reloadAllItems();
                FragmentManager manager = ((ZMActivity) getContext()).getSupportFragmentManager();
                if (manager != null) {
                    CmmUser user = ConfMgr.getInstance().getMyself();
                    if (user != null) {
                        CmmConfStatus status = ConfMgr.getInstance().getConfStatusObj();
                        if (status != null) {
                            if (status.isSameUser(user.getNodeId(), userId)) {
                                JSHPListItemActionDialog.dismissPListItemActionDialog(manager);
                            } else {
                                JSHPListItemActionDialog.dismissPListActionDialogForUserId(manager, userId);
                            }
                        }
                        PAttendeeListActionDialog.refreshAction(manager, userId);
                    }
                }
                break;
            }
            // these actions need no list update
            case 10:
            case 13:
            case 16:
            case 17:
            case 18:
            case 19:
            case 54:
                break;
            // active audio changes are batched into one delayed refresh
            case 12:
                // Removing the pending message first restarts the wait. Events at 0, 200 and 400
                // ms produce a single notify at 900 ms.
                mHandler.removeMessages(MSG_UPDATE_ACTIVE_AUDIO);
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_ACTIVE_AUDIO, DURATION_UPDATE_ACTIVE_AUDIO);
                break;
            default:
                // Every other action code is handled as a change to that one user.
                updateUser(userId, isMyself);
                break;
        }
    }

    public void onUserActionsButtonClicked(View buttonActions,
            JSHPListItem item) {
        ZMTipLayer tipLayer = (ZMTipLayer) ((ZMActivity) getContext())
                .findViewById(R.id.tipLayer);
        // When dismissAllTips reports true, this click only closes the open tips and opens no new
        // one.
        if (tipLayer.dismissAllTips()) {
            return;
        }

        Rect rc = getAbsoluteRect(buttonActions);
        JSHPListItemActionTip tip = new JSHPListItemActionTip(getContext(), item);

        // Picks the anchor by how close the button sits to the window bottom. Example: a decor
        // height of 2000 and a dip2px(120) result of 360 give a threshold of 1640, so a button
        // bottom of 1700 uses anchor 3 and one of 1500 uses anchor 1.
        if (rc.bottom > ((Activity) getContext()).getWindow().getDecorView()
                .getHeight() - UIUtil.dip2px(getContext(), 120)) {
            tip.setAnchor(buttonActions, 3);
        } else {
            tip.setAnchor(buttonActions, 1);
        }

        tip.show(tipLayer);
    }

    public void updateUser(long userId, boolean isMyself) {
        CmmUser user = ConfMgr.getInstance().getUserById(userId);
        if (user != null) {
            // An invalid user is not updated in the list, but the dialog refresh below still runs
            // for any user found.
            if (checkUserValid(user)) {
                mAdapter.updateItem(user, mFilter,
                        ConfLocalHelper.isHostCoHostBOModerator());
                // Our own row may change sort position, so refreshOrder re-sorts and notifies.
                // Other users only need a redraw.
                if (isMyself) {
                    refreshOrder(userId);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
            ZMActivity activity = (ZMActivity) getContext();
            if (activity != null) {
                FragmentManager manager = activity.getSupportFragmentManager();
                if (manager != null) {
                    // Users shown as attendees refresh the attendee dialog; all others refresh the
                    // item action dialog.
                    if (user.isViewOnlyUserCanTalk()) {
                        PAttendeeListActionDialog.refreshAction(manager, userId);
                    } else {
                        JSHPListItemActionDialog.refreshAction(manager, userId);
                    }
                }
            }
        }
    }

    /**
     * Sorts only the section the user belongs to. If the id is no longer found, it just notifies.
     */
    private void refreshOrder(long userId) {
        CmmUser user = ConfMgr.getInstance().getUserById(userId);
        if (user != null) {
            if (user.isViewOnlyUserCanTalk()) {
                mAdapter.sortAttendee();
            } else {
                mAdapter.sortPanelist();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void refreshOrder(CmmUser user) {
        if(user != null){
            if (user.isViewOnlyUserCanTalk()) {
                mAdapter.sortAttendee();
            } else {
                mAdapter.sortPanelist();
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns v's rectangle relative to this list. Example: a button at screen (100, 900) in a
     * list at (0, 200) gives (100, 700).
     */
    private Rect getAbsoluteRect(View v) {
        Rect rc = UIUtil.getAbsoluteRect(v);
        Rect rcList = UIUtil.getAbsoluteRect(this);
        rc.offset(-rcList.left, -rcList.top);
        return rc;
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;

        // The footer's view-attendees button is the only view wired to this listener.
        if (v.getId() == R.id.btnViewAttendee) {
            showWebinarAttendees();
        }
    }

    public void ccPrivilegeChange(long userId) {
        mAdapter.notifyDataSetChanged();
        FragmentManager manager = ((ZMActivity) getContext()).getSupportFragmentManager();
        if (manager != null) {
            JSHPListItemActionDialog.refreshAction(manager, userId);
        }
    }

    public void onTalkPrivilegeChange(long userId) {
        // A talk privilege change moves the user between sections, so the whole list is rebuilt
        // before the attendee dialog for the user is closed.
        reloadAllItems();
        FragmentManager manager = ((ZMActivity) getContext()).getSupportFragmentManager();
        if (manager != null) {
            PAttendeeListActionDialog.dismissPAttendeeListActionDialogForUserId(manager, userId);
        }
    }

    public void onConfAdmitAllSilentUsersStatusChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * An inner class so it can reach mAdapter. Only MSG_UPDATE_ACTIVE_AUDIO causes a redraw; other
     * codes are ignored.
     */
    class ActiveAudioHandler extends Handler {
        ActiveAudioHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_ACTIVE_AUDIO:
                    mAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    }
}
