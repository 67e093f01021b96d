/*
 * Orders participant list items using the ComparablePItemFields snapshot held by each item.
 * updatePlistItems must run before sorting: it looks up each item's user in ConfMgr and copies
 * self, host, co-host, raise-hand and audio state into the snapshot. compare reads only that
 * snapshot, never ConfMgr. convertPlistItemsToString serialises the snapshots to JSON with Gson
 * and returns null for an empty list.
 */
package com.cyvonia.cam.android.avmeetsdk;

import com.google.gson.Gson;
import com.zipow.videobox.confapp.CmmAudioStatus;
import com.zipow.videobox.confapp.CmmConfStatus;
import com.zipow.videobox.confapp.CmmUser;
import com.zipow.videobox.confapp.ConfMgr;
import com.zipow.videobox.confapp.ConfUI;
import com.zipow.videobox.view.ComparablePItemFields;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

import us.zoom.androidlib.util.CollectionsUtil;

public class JSHPListItemComparator implements Comparator<JSHPListItem> {
    Collator mCollator;

    public JSHPListItemComparator(Locale locale) {
        mCollator = Collator.getInstance(locale);
        // PRIMARY strength ignores case and accent differences, so "anna" and "Anna" tie on name.
        mCollator.setStrength(Collator.PRIMARY);
    }

    /**
     * Copies current conference state into each item's comparable fields; a null conference status
     * leaves the self flag unchanged, and a user without audio leaves audio type and mute unchanged.
     */
    public static void updatePlistItems(ArrayList<JSHPListItem> list) {
        if (CollectionsUtil.isListEmpty(list)) {
            return;
        }
        ConfMgr confMgr = ConfMgr.getInstance();

        if (confMgr == null) {
            return;
        }
        CmmConfStatus confStatus = confMgr.getConfStatusObj();
        ConfUI confUI = ConfUI.getInstance();
        for (JSHPListItem item : list) {
            ComparablePItemFields comparablePItemFields = item.getComparablePItemFields();
            // An item whose user has left the conference gets a null user, which compare moves to
            // the end.
            comparablePItemFields.setUser(confMgr.getUserById(item.userId));

            if (confStatus != null) {
                comparablePItemFields.setMySelf(confStatus.isMyself(item.userId));
            }
            comparablePItemFields.setHost(confUI.isDisplayAsHost(item.userId));
            comparablePItemFields.setCoHost(confUI.isDisplayAsCohost(item.userId));
            comparablePItemFields.setScreenName(item.screenName);

            CmmUser user = comparablePItemFields.getUser();
            if (user != null) {
                // Raise-hand state and timestamp are read from the CmmUser here, not from the
                // item's own mRaiseHandTimestamp, which view-only users take from the Q&A buddy.
                comparablePItemFields.setRaiseHandState(user.getRaiseHandState());
                comparablePItemFields.setRaiseHandTimestamp(user.getRaiseHandTimestamp());
                CmmAudioStatus audioStatus = user.getAudioStatusObj();
                comparablePItemFields.setAudioStatus(audioStatus);
                if (audioStatus != null) {
                    comparablePItemFields.setAudioType(audioStatus.getAudiotype());
                    comparablePItemFields.setMuted(audioStatus.getIsMuted());
                }
            }
        }
    }

    public static String convertPlistItemsToString(ArrayList<JSHPListItem> list) {
        if (CollectionsUtil.isListEmpty(list)) {
            return null;
        }

        ArrayList<ComparablePItemFields> retList = new ArrayList<>();
        for (JSHPListItem item : list) {
            retList.add(item.getComparablePItemFields());
        }

        return new Gson().toJson(retList);
    }

    @Override
    public int compare(JSHPListItem lhs, JSHPListItem rhs) {
        ComparablePItemFields lfields = lhs.getComparablePItemFields();
        ComparablePItemFields rfields = rhs.getComparablePItemFields();

        if (lfields.getUser() == null && rfields.getUser() == null) {
            return 0;
        }

        if (lfields.getUser() == null) {
            return 1;
        }

        if (rfields.getUser() == null) {
            return -1;
        }

        if (lfields.isMySelf() && !rfields.isMySelf()) {
            return -1;
        }
        if (!lfields.isMySelf() && rfields.isMySelf()) {
            return 1;
        }

        if (lfields.isHost() && !rfields.isHost()) {
            return -1;
        }
        if (rfields.isHost() && !lfields.isHost()) {
            return 1;
        }

        if (lfields.isRaiseHandState() != rfields.isRaiseHandState()) {
            return lfields.isRaiseHandState() ? -1 : 1;
        }
        // raised hand earlier will get prior.
        if (lfields.isRaiseHandState() == true) {
            long timeCompare = lfields.getRaiseHandTimestamp() - rfields.getRaiseHandTimestamp();
            if (timeCompare > 0) {
                return 1;
            } else if (timeCompare < 0) {
                return -1;
            }
        }

        if (lfields.isCoHost() && !rfields.isCoHost()) {
            return -1;
        }
        if (rfields.isCoHost() && !lfields.isCoHost()) {
            return 1;
        }

        // Two items that both lack an audio status compare as equal, so their names are never
        // consulted.
        if (lfields.getAudioStatus() == null && rfields.getAudioStatus() == null) {
            return 0;
        } else if (lfields.getAudioStatus() == null) {
            return 1;
        } else if (rfields.getAudioStatus() == null) {
            return -1;
        }

        if (lfields.getAudioType() == 2 && rfields.getAudioType() != 2) {
            return 1;
        } else if (lfields.getAudioType() != 2 && rfields.getAudioType() == 2) {
            return -1;
        }

        if (!lfields.isMuted() && rfields.isMuted()) {
            return -1;
        }
        if (lfields.isMuted() && !rfields.isMuted()) {
            return 1;
        }

        return mCollator.compare(lfields.getScreenName(), rfields.getScreenName());
    }
}
