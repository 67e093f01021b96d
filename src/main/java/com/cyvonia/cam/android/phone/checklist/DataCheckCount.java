package com.cyvonia.cam.android.phone.checklist;

import com.cyvonia.cam.android.phone.ListData;

import java.util.ArrayList;

/**
 * Holds one staff member's check-in and check-out counts, keyed by staff id. gather copies these
 * counts onto every DataSubordinate whose id matches.
 */
public class DataCheckCount {
    
    
    private String id;
    private int checkinCount;
    private int checkoutCount;
    
    /**
     * Package-private: instances are built by DoQueryCheckCount from the server response.
     */
    DataCheckCount(String id, int checkin, int checkout){
        this.id = id;
        this.checkinCount = checkin;
        this.checkoutCount = checkout;
    }

    public String getId() {
        return id;
    }

    public int getCheckinCount() {
        return checkinCount;
    }

    public int getCheckoutCount() {
        return checkoutCount;
    }

    /**
     * merge data
     */
    public static void gather(ListData<DataSubordinate> subordinates, ListData<DataCheckCount> checks){
        
        ArrayList<DataSubordinate> list = subordinates.getArrayList();
        int listSize = list.size();
        ArrayList<DataCheckCount> cList = checks.getArrayList();
        int cListSize = cList.size();
        // Compares every subordinate with every count, with no break. If the same id appears twice
        // in checks, the later entry wins; subordinates without a match keep their default counts.
        for(int i = 0; i < listSize; i++){
            DataSubordinate s = list.get(i);
            for(int j = 0; j < cListSize; j++){
                DataCheckCount c = cList.get(j);
                if(s.getId().equals(c.getId())){
                    s.setCheckGather(c.getCheckinCount(), c.getCheckoutCount());
                }
            }
        }
    }

}
