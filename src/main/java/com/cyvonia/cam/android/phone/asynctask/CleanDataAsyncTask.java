/*
 * Wipes locally cached account data and resets sync bookkeeping for whichever tenant and user the
 * CAMApp singleton reports when doInBackground runs. That method does everything in one pass. It
 * blanks the stored device code and the bound config on SD, and deletes cached database files
 * chosen by name suffix. It writes 0 into the stored version markers, clears the recent manager
 * department, and calls FileUtils.removeFilesInFolder on the shared_prefs folder. Finally it
 * rewrites several per-tenant and per-user properties and definition entries to fixed values.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Environment;
import android.os.Message;

import com.cyvonia.cam.android.customform.file.DefinitionFileHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.statistics.utils.StatisticsUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.BindConfigInSD;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;

import java.io.File;

public class CleanDataAsyncTask extends AsyncTask<Integer, Integer, Integer>
{
    /**
     * Used only for the property and definition-file writes; the folder paths come from the CAMApp
     * singleton instead.
     */
    private Context mContext;
    
    public CleanDataAsyncTask(Context context)
    {
        mContext = context;
    }
    
    @Override
    protected void onPostExecute(Integer result)
    {
        super.onPostExecute(result);
        Message msg = new Message();
        msg.obj = result;
    }
    @Override
    protected Integer doInBackground(Integer... params)
    {
        PropertiesConfig cfg = new PropertiesConfig();
        cfg.saveProperty(mContext, "devicecode_create", "");
        BindConfigInSD.clearBindConfigInSD();
        
        // With getDataDirectory() giving /data and a package name P, this resolves to
        // /data/data/P/databases/.
        String databasepath = Environment.getDataDirectory() + "/data/"
                + CAMApp.getInstance().getPackageName() + "/databases/";
        File databasefolder = new File(databasepath);
        // Nothing is deleted when the folder is absent or is a plain file, but every reset after
        // this block still runs.
        if (databasefolder.exists())
        {
            if (databasefolder.isDirectory())
            {
                File[] databaseFiles = databasefolder.listFiles();
                for (File f : databaseFiles)
                {
                    // Null entries and entries with an empty name are skipped before the suffix
                    // test.
                    if (f == null)
                        continue;
                    if (StringUtil.isEmpty(f.getName()))
                        continue;
                    // Matching is by suffix only. A prefixed name such as t1_staffinfo.db is
                    // deleted too, while a name ending otherwise, like staffinfo.db-journal,
                    // stays. Any database not named here survives the wipe.
                    if (f.getName().endsWith("deptinfo.db")
                            || f.getName().endsWith("groupinfo.db")
                            || f.getName().endsWith("groupmember.db")
                            || f.getName().endsWith("staffinfo.db")
                            || f.getName().endsWith("version.db")
                            || f.getName().endsWith("announcement.db")
                            || f.getName().endsWith("customer.db")
                            || f.getName()
                                    .endsWith("customercontact.db")
                            || f.getName().endsWith(
                                    "customervisit.db")
                            || f.getName().endsWith("related.db")
                            || f.getName().endsWith("visitcomment.db")
                            || f.getName().endsWith("meeting.db")
                            || f.getName().endsWith("meetmember.db")
                            || f.getName().endsWith("meetevent.db")
                            || f.getName().endsWith("meetreply.db")
                            || f.getName().endsWith("missioninfo.db")
                            || f.getName().endsWith("missionlog.db")
                            || f.getName().endsWith("mission.db")
                            || f.getName().endsWith("missionevent.db")
                            || f.getName().endsWith("project.db"))
                        f.delete();
                }
            }
        }
        
        // 保存时间
        CAMApp.getInstance()
                .getSpUtil(CAMApp.getInstance().getTenant())
                .setLastNotifyTime(0);
        
        CAMApp.getInstance().setAllParamsToDefaultValue();
        // Dept, group and staff versions are each written as 0 through the current tenant's
        // version database helper, looked up again for every call.
        CAMApp.getInstance()
                .getVersionDbHelper(CAMApp.getInstance().getTenant())
                .replaceDeptVersion(0);
        CAMApp.getInstance()
                .getVersionDbHelper(CAMApp.getInstance().getTenant())
                .replaceGroupVersion(0);
        CAMApp.getInstance()
                .getVersionDbHelper(CAMApp.getInstance().getTenant())
                .replaceStaffVersion(0);
        
        //客户回访模块的版本号
        CAMApp.getInstance().getSpCustomerVersionUtil(CAMApp.getInstance().getTenant())
                .setVersion(0);
        CAMApp.getInstance().getSpVisitVersionUtil(CAMApp.getInstance().getTenant())
                .setVersion(0);
        CAMApp.getInstance().getSpContactVersionUtil(CAMApp.getInstance().getTenant())
                .setVersion(0);
        CAMApp.getInstance().getSpRelatedVersionUtil(CAMApp.getInstance().getTenant())
                .setVersion(0);
        // 清空最近部门id
        StatisticsUtil.cleanMangerDept(null, CAMApp.getInstance(),
                CAMApp.getInstance().getSelfId());
        // 清空数据文件
        FileUtils.removeFilesInFolder(Environment.getDataDirectory() + "/data/"
                + CAMApp.getInstance().getPackageName() + "/shared_prefs/");
        // These three keys are scoped by both tenant and self id, so only the current user's
        // entries are blanked.
        PropertiesUtil.savePropertiesConfig(mContext,
                CAMApp.getInstance().getTenant(), CAMApp.getInstance().getSelfId(),
                "update_announce_all", "");
        PropertiesUtil.savePropertiesConfig(mContext,
                CAMApp.getInstance().getTenant(), CAMApp.getInstance().getSelfId(),
                "update_worklog_voice", "");
        PropertiesUtil.savePropertiesConfig(mContext,CAMApp.getInstance().getTenant(), 
                CAMApp.getInstance().getSelfId(), "staff_position","");
        // Definition entries are keyed by tenant plus a suffix, e.g. tenant t1 gives t1queryflag.
        // Both query flags become the string true and both function lists become empty.
        DefinitionFileHelper.save(mContext, "true", CAMApp.getInstance().getTenant()
                + "queryflag");
        DefinitionFileHelper.save(mContext, "", CAMApp.getInstance().getTenant()
                + "function_list");
        DefinitionFileHelper.save(mContext, "true", CAMApp.getInstance().getTenant()
                + "nvwa_queryflag");
        DefinitionFileHelper.save(mContext, "", CAMApp.getInstance().getTenant()
                + "nvwa_function_list");
        // The result is always 0; no step above reports failure through it.
        return 0;
    }
}
