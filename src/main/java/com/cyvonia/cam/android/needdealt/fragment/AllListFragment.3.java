package com.cyvonia.cam.android.needdealt.fragment;

import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meetingroom.bean.MRAuditBean;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.needdealt.adapter.AllAdapter;
import com.cyvonia.cam.android.needdealt.bean.NeedDealtBean;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;
import java.util.ArrayList;
import java.util.Map;

/**
 * 所有待办
 */
public class AllListFragment extends AllTodoListFragment<NeedDealtBean> {
 private AllAdapter allAdapter;

 /**
  * Removes one phone entry from the group whose function matches. Every entry in that group must
  * be a PhoneNO, or the cast fails. The search stops at the first matching group and the first
  * matching id. The result is true only when the group itself was dropped from mList.
  */
 public boolean updatePhone(String id, int function) {
     needdelt: for (int i = 0; i < mList.size(); i++) {
         if (function == mList.get(i).getFunction()) {
             ArrayList list = mList.get(i).getFunctionList();
             // A group that is already empty is removed without checking id, and true is returned.
             if (list != null && list.size() == 0) {
                 mList.remove(i);
                 allAdapter.notifyDataSetChanged();
                 isNeedShowErrPage();
                 return true;
             }
             for (int j = 0; j < list.size(); j++) {
                 if (id.equals(((PhoneNO)list.get(j)).getId())) {
                     list.remove(j);
                     // The last entry just went, so the group is dropped and the page decides
                     // whether to show its empty or error view.
                     if (list != null && list.size() == 0) {
                         mList.remove(i);
                         allAdapter.notifyDataSetChanged();
                         isNeedShowErrPage();
                         return true;
                     }else{
                         allAdapter.notifyDataSetChanged();
                     }
                     break needdelt;
                 }
             }
             // Only the first group with this function is searched. An id that is not found leaves
             // everything as it is and returns false.
             break;
         }
     }
     return false;
 }

 // 根据函数 删除 项目记录
 public boolean updateProject(String id, int function) {
     needdelt: for (int i = 0; i < mList.size(); i++) {
         if (function == mList.get(i).getFunction()) {
             ArrayList list = mList.get(i).getFunctionList();
             if (list != null && list.size() == 0) {
                 mList.remove(i);
                 allAdapter.notifyDataSetChanged();
                 isNeedShowErrPage();
                 return true;
             }
             for (int j = 0; j < list.size(); j++) {
                 if (id.equals(((ProjectWork)list.get(j)).getId())) {
                     list.remove(j);
                     if (list != null && list.size() == 0) {
                         mList.remove(i);
                         allAdapter.notifyDataSetChanged();
                         isNeedShowErrPage();
                         return true;
                     }else{
                         allAdapter.notifyDataSetChanged();
                     }
                     break needdelt;
                 }
             }
             break;
         }
     }
     return false;
 }
 
 /**
  * Same rule as updatePhone for ProjectFillCheckBean entries. This variant never calls
  * isNeedShowErrPage when a group is removed.
  */
 public boolean updateProjFillcheck(String id, int function) {
     needdelt: for (int i = 0; i < mList.size(); i++) {
         if (function == mList.get(i).getFunction()) {
             ArrayList list = mList.get(i).getFunctionList();
             if (list != null && list.size() == 0) {
                 mList.remove(i);
                 allAdapter.notifyDataSetChanged();
                 return true;
             }
             for (int j = 0; j < list.size(); j++) {
                 if (id.equals(((ProjectFillCheckBean)list.get(j)).getId())) {
                     list.remove(j);
                     if (list != null && list.size() == 0) {
                         mList.remove(i);
                         allAdapter.notifyDataSetChanged();
                         return true;
                     }else{
                         allAdapter.notifyDataSetChanged();
                     }
                     break needdelt;
                 }
             }
             break;
         }
     }
     return false;
 }
 
 /**
  * Same rule as updatePhone for ProjectCheckbean entries. isNeedShowErrPage is not called here
  * either.
  */
 public boolean updateProjCheckAffiram(String id, int function) {
     needdelt: for (int i = 0; i < mList.size(); i++) {
         if (function == mList.get(i).getFunction()) {
             ArrayList list = mList.get(i).getFunctionList();
             if (list != null && list.size() == 0) {
                 mList.remove(i);
                 allAdapter.notifyDataSetChanged();
                 return true;
             }
             for (int j = 0; j < list.size(); j++) {
                 if (id.equals(((ProjectCheckbean)list.get(j)).getId())) {
                     list.remove(j);
                     if (list != null && list.size() == 0) {
                         mList.remove(i);
                         allAdapter.notifyDataSetChanged();
                         return true;
                     }else{
                         allAdapter.notifyDataSetChanged();
                     }
                     break needdelt;
                 }
             }
             break;
         }
     }
     return false;
 }
 
 //加班确认统一处理
 public boolean updateOvertimrCheckAffiram(String id,int function){
 	needdelt: for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();
            if (list != null && list.size() == 0) {
                mList.remove(i);
                allAdapter.notifyDataSetChanged();
                return true;
            }
            for (int j = 0; j < list.size(); j++) {
                if (id.equals(((OvertimeCheckBean)list.get(j)).getId())) {
                    list.remove(j);
                    if (list != null && list.size() == 0) {
                        mList.remove(i);
                        allAdapter.notifyDataSetChanged();
                        return true;
                    }else{
                        allAdapter.notifyDataSetChanged();
                    }
                    break needdelt;
                }
            }
            break;
        }
    }
    return false;
 }

   /**
    * Batch removal for project-work entries. Only the first group whose function matches is
    * touched. The result is true only when that whole group leaves mList, so the caller can tell a
    * finished group from a shrunken one.
    */
   public boolean updateProjects(ArrayList<String> ids, int function) {
       boolean hasDeleteCompleted = false;
       needdelt: for (int i = 0; i < mList.size(); i++) {
           if (function == mList.get(i).getFunction()) {
               ArrayList list = mList.get(i).getFunctionList();
               ArrayList<ProjectWork> remap = new ArrayList<ProjectWork>();
               // Keeps the entries whose id is not in ids. For example, if the group holds 3
               // entries and ids names 2 of them, remap ends with 1, the group stays and false is
               // returned. If ids names all 3, the group is removed and true is returned.
               for (int j = 0; j < list.size(); j++) {
                   ProjectWork pw = (ProjectWork)list.get(j);
                   boolean has = false;
                   for (int k = 0; k < ids.size(); k++) {
                       if (ids.get(k).equals(pw.getId())) {
                           has = true;
                           break;
                       }
                   }
                   if (!has) {
                       remap.add(pw);
                   }
               }
               if (remap.size() <= 0) {
                   
                   mList.remove(i);
                   hasDeleteCompleted = true;
               }else{
                   // Refills the group's existing list instead of installing remap, so anything
                   // holding that list object sees the new contents.
                   list.clear();
                   list.addAll(remap);
               }
               allAdapter.notifyDataSetChanged();
               break needdelt;
           }
       }
       return hasDeleteCompleted;
   }
   
   /**
    * Batch removal like updateProjects, for ProjectFillCheckBean entries. When the group empties,
    * the empty-page check runs as well.
    */
   public boolean updateProjFillChecks(ArrayList<String> ids, int function) {
       boolean hasDeleteCompleted = false;
       needdelt: for (int i = 0; i < mList.size(); i++) {
           if (function == mList.get(i).getFunction()) {
               ArrayList list = mList.get(i).getFunctionList();
               ArrayList<ProjectFillCheckBean> remap = new ArrayList<ProjectFillCheckBean>();
               for (int j = 0; j < list.size(); j++) {
                   ProjectFillCheckBean pw = (ProjectFillCheckBean)list.get(j);
                   boolean has = false;
                   for (int k = 0; k < ids.size(); k++) {
                       if (ids.get(k).equals(pw.getId())) {
                           has = true;
                           break;
                       }
                   }
                   if (!has) {
                       remap.add(pw);
                   }
               }
               if (remap.size() <= 0) {
                   
                   mList.remove(i);
                   isNeedShowErrPage();
                   hasDeleteCompleted = true;
               }else{
                   list.clear();
                   list.addAll(remap);
               }
               // allAdapter may be null here, so the refresh is skipped in that case.
               if (allAdapter != null)
                   allAdapter.notifyDataSetChanged();
               break needdelt;
           }
       }
       return hasDeleteCompleted;
   }

   /**
    * Batch removal for ProjectCheckbean entries. It keeps the same
    * true-only-when-the-group-is-removed result.
    */
   public boolean updateProjCheckAffirams(ArrayList<String> ids, int function) {
       boolean hasDeleteCompleted = false;
       needdelt: for (int i = 0; i < mList.size(); i++) {
           if (function == mList.get(i).getFunction()) {
               ArrayList list = mList.get(i).getFunctionList();
               ArrayList<ProjectCheckbean> remap = new ArrayList<ProjectCheckbean>();
               for (int j = 0; j < list.size(); j++) {
                   ProjectCheckbean pw = (ProjectCheckbean)list.get(j);
                   boolean has = false;
                   for (int k = 0; k < ids.size(); k++) {
                       if (ids.get(k).equals(pw.getId())) {
                           has = true;
                           break;
                       }
                   }
                   if (!has) {
                       remap.add(pw);
                   }
               }
               if (remap.size() <= 0) {
                   
                   mList.remove(i);
                   hasDeleteCompleted = true;
                   isNeedShowErrPage();
               }else{
                   list.clear();
                   list.addAll(remap);
               }
               if (allAdapter != null)
                   allAdapter.notifyDataSetChanged();
               break needdelt;
           }
       }
       return hasDeleteCompleted;
   }
   
   /**
    * Batch removal for Patcheck entries, with the same rules as updateProjCheckAfirams.
    */
   public boolean updateCheckAudit(ArrayList<String> ids, int function) {
       boolean hasDeleteCompleted = false;
       needdelt: for (int i = 0; i < mList.size(); i++) {
           if (function == mList.get(i).getFunction()) {
               ArrayList list = mList.get(i).getFunctionList();
               ArrayList<Patcheck> remap = new ArrayList<Patcheck>();
               for (int j = 0; j < list.size(); j++) {
                   Patcheck pw = (Patcheck)list.get(j);
                   boolean has = false;
                   for (int k = 0; k < ids.size(); k++) {
                       if (ids.get(k).equals(pw.getId())) {
                           has = true;
                           break;
                       }
                   }
                   if (!has) {
                       remap.add(pw);
                   }
               }
               if (remap.size() <= 0) {
                   
                   mList.remove(i);
                   hasDeleteCompleted = true;
                   isNeedShowErrPage();
               }else{
                   list.clear();
                   list.addAll(remap);
               }
               if (allAdapter != null)
                   allAdapter.notifyDataSetChanged();
               break needdelt;
           }
       }
       return hasDeleteCompleted;
   }
   
 
 //加班统一处理
 public boolean updateOVertimeChecks(ArrayList<String> ids, int function){
     boolean hasDeleteCompleted = false;
     needdelt: for (int i = 0; i < mList.size(); i++) {
         if (function == mList.get(i).getFunction()) {
        	 ArrayList list = mList.get(i).getFunctionList();
 			ArrayList<OvertimeCheckBean> remap = new ArrayList<OvertimeCheckBean>();
 			for (int j = 0; j < list.size(); j++) {
 			    OvertimeCheckBean pw = (OvertimeCheckBean)list.get(j);
 			    boolean has = false;
 			    for (int k = 0; k < ids.size(); k++) {
 			        if (ids.get(k).equals(pw.getId())) {
 			            has = true;
 			            break;
 			        }
 			    }
 			    if (!has) {
 			        remap.add(pw);
 			    }
 			}
 			if (remap.size() <= 0) {
 	            mList.remove(i);
 	            hasDeleteCompleted = true;
	            isNeedShowErrPage();
 	        }
 	        list.clear();
 	        list.addAll(remap);
 	        if (allAdapter != null)
 	            allAdapter.notifyDataSetChanged();
 	        break needdelt;
         }
     }
     return hasDeleteCompleted;
 }
   
   /**
    * Batch removal for PhoneNO entries. The list is refilled after the check, as in
    * updateOVertimeChecks.
    */
   public boolean updatePhones(ArrayList<String> ids, int function) {
       boolean hasDeleteCompleted = false;
       needdelt: for (int i = 0; i < mList.size(); i++) {
           if (function == mList.get(i).getFunction()) {
               ArrayList list = mList.get(i).getFunctionList();
               ArrayList<PhoneNO> remap = new ArrayList<PhoneNO>();
               for (int j = 0; j < list.size(); j++) {
            	   PhoneNO pw = (PhoneNO)list.get(j);
                   boolean has = false;
                   for (int k = 0; k < ids.size(); k++) {
                       if (ids.get(k).equals(pw.getId())) {
                           has = true;
                           break;
                       }
                   }
                   if (!has) {
                       remap.add(pw);
                   }
               }
               if (remap.size() <= 0) {
                   
                   mList.remove(i);
                   hasDeleteCompleted = true;
                   isNeedShowErrPage();
               }
               list.clear();
               list.addAll(remap);
               if (allAdapter != null)
                   allAdapter.notifyDataSetChanged();
               break needdelt;
           }
       }
       return hasDeleteCompleted;
   }

// 根据函数 删除 位置记录
 public boolean updateLoc(String id, int function) {
     needdelt: for (int i = 0; i < mList.size(); i++) {
         if (function == mList.get(i).getFunction()) {
             ArrayList list = mList.get(i).getFunctionList();
             if (list != null && list.size() == 0) {
                 mList.remove(i);
                 allAdapter.notifyDataSetChanged();
                 isNeedShowErrPage();
                 return true;
             }
             for (int j = 0; j < list.size(); j++) {
               if (id.equals((String)((Map)list.get(j)).get("locationid"))) {
                     list.remove(j);
                     // Dropping the last location removes the group, but the empty-page check is
                     // not run on this path.
                     if (list != null && list.size() == 0) {
                         mList.remove(i);
                         allAdapter.notifyDataSetChanged();
                         return true;
                     }else{
                         allAdapter.notifyDataSetChanged();
                     }
                     break needdelt;
                 }
             }
             break;
         }
     }
     return false;
 }
//根据函数 删除 WIFI记录
 public boolean updateWifiPick(String id, int function) {
     needdelt: for (int i = 0; i < mList.size(); i++) {
         if (function == mList.get(i).getFunction()) {
             ArrayList list = mList.get(i).getFunctionList();
             if (list != null && list.size() == 0) {
                 mList.remove(i);
                 allAdapter.notifyDataSetChanged();
                 return true;
             }
             for (int j = 0; j < list.size(); j++) {
                 if(id.equals((String)((Map)list.get(j)).get("id"))){
                     list.remove(j);
                     if (list != null && list.size() == 0) {
                         mList.remove(i);
                         allAdapter.notifyDataSetChanged();
                         isNeedShowErrPage();
                         return true;
                     }else{
                         allAdapter.notifyDataSetChanged();
                     }
                     break needdelt;
                 }
             }
             break;
         }
     }
     return false;
 }
 
 /**
  * 客户审核的
  */
public boolean updateCustomerAudit(String id, int function) {
	needdelt: for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();
            if (list != null && list.size() == 0) {
                mList.remove(i);
                allAdapter.notifyDataSetChanged();
                return true;
            }
            for (int j = 0; j < list.size(); j++) {
            	if (id.equals(((CustomerBean)list.get(j)).getAuditId())) {
                    list.remove(j);
                    if (list != null && list.size() == 0) {
                        mList.remove(i);
                        allAdapter.notifyDataSetChanged();
                        isNeedShowErrPage();
                        return true;
                    }else{
                        allAdapter.notifyDataSetChanged();
                    }
                    break needdelt;
                }
            }
            break;
        }
    }
      return false;
  }
/**
 * 会议室审核的
 */
public boolean updateMRAudit(String id, int function) {
	needdelt: for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();
            if (list != null && list.size() == 0) {
                mList.remove(i);
                allAdapter.notifyDataSetChanged();
                return true;
            }
            for (int j = 0; j < list.size(); j++) {
            	if (id.equals(((MRAuditBean)list.get(j)).getAuditid())) {
                    list.remove(j);
                    if (list != null && list.size() == 0) {
                        mList.remove(i);
                        allAdapter.notifyDataSetChanged();
                        isNeedShowErrPage();
                        return true;
                    }else{
                        allAdapter.notifyDataSetChanged();
                    }
                    break needdelt;
                }
            }
            break;
        }
    }
    return false;
}
/**
 * 会议
 */
public boolean updateMeet(String id, int function) {
	needdelt: for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();
            if (list != null && list.size() == 0) {
                mList.remove(i);
                allAdapter.notifyDataSetChanged();
                isNeedShowErrPage();
                return true;
            }
            for (int j = 0; j < list.size(); j++) {
            	if (id.equals(((MeetingBean)list.get(j)).getId())) {
                    list.remove(j);
                    if (list != null && list.size() == 0) {
                        mList.remove(i);
                        allAdapter.notifyDataSetChanged();
                        isNeedShowErrPage();
                        return true;
                    }else{
                        allAdapter.notifyDataSetChanged();
                    }
                    break needdelt;
                }
            }
            break;
        }
    }
    return false;
}
/**
 * 将会议设为已读
 */
public void updateMeetRead(String id, int function) {
	for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();

            for (int j = 0; j < list.size(); j++) {
            	MeetingBean pw = (MeetingBean)list.get(j);
            	if (id.equals(pw.getId())) {
            		pw.setIsread(1);
                    allAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }
}

/**
 * Same removal rules for Mission entries. Both removal paths run the empty-page check.
 */
public boolean updateMission(String id, int function) {
	needdelt: for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();
            if (list != null && list.size() == 0) {
                mList.remove(i);
                allAdapter.notifyDataSetChanged();
                isNeedShowErrPage();
                return true;
            }
            for (int j = 0; j < list.size(); j++) {
            	if (id.equals(((Mission)list.get(j)).getId())) {
                    list.remove(j);
                    if (list != null && list.size() == 0) {
                        mList.remove(i);
                        allAdapter.notifyDataSetChanged();
                        isNeedShowErrPage();
                        return true;
                    }else{
                        allAdapter.notifyDataSetChanged();
                    }
                    break needdelt;
                }
            }
            break;
        }
    }
    return false;
}

/**更新待办中任务日志展示
 */
public void updateMissionLog(String id, int function) {
	for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();

            for (int j = 0; j < list.size(); j++) {
            	Mission pw = (Mission)list.get(j);
            	if (id.equals(pw.getId())) {
            		// The log is read from the tenant's mission log database on each match, so
            		// this runs on the calling thread.
            		MissionUtil.setLast2Log(pw, CAMApp.getInstance().getMissionLogDbHelper(CAMApp.getInstance().getTenant()).getLast2Log(id));
            		pw.setRead(true);
                    allAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }
}

/**
 * 将任务设为已读
 */
public void updateMissionRead(String id, int function) {
	for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();

            for (int j = 0; j < list.size(); j++) {
            	Mission pw = (Mission)list.get(j);
            	if (id.equals(pw.getId())) {
            		pw.setRead(true);
                    allAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }
}

/**
 * 用新的任务替换同一id的任务
 */
public void updateMissionPic(String id, int function,Mission mis) {
	for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();

            for (int j = 0; j < list.size(); j++) {
            	if (id.equals(((Mission)list.get(j)).getId())) {
            		list.remove(j);
            		list.add(j,mis);
                    allAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }
}

/**
 * Same removal rules for ChangeShift entries, with the empty-page check on both removal paths.
 */
public boolean updateChangeShift(String id, int function) {
	needdelt: for (int i = 0; i < mList.size(); i++) {
        if (function == mList.get(i).getFunction()) {
            ArrayList list = mList.get(i).getFunctionList();
            if (list != null && list.size() == 0) {
                mList.remove(i);
                allAdapter.notifyDataSetChanged();
                isNeedShowErrPage();
                return true;
            }
            for (int j = 0; j < list.size(); j++) {
            	if (id.equals(((ChangeShift)list.get(j)).getId())) {
                    list.remove(j);
                    if (list != null && list.size() == 0) {
                        mList.remove(i);
                        allAdapter.notifyDataSetChanged();
                        isNeedShowErrPage();
                        return true;
                    }else{
                        allAdapter.notifyDataSetChanged();
                    }
                    break needdelt;
                }
            }
            break;
        }
    }
    return false;
}

}
