/*
 * Exposes expense pages written for Weex to native Android navigation, results and host activity
 * helpers. Each method reads the activity hosting the calling Weex instance from
 * mWXSDKInstance.getContext() and casts it to the activity type its page lives in: BXListActivty,
 * BaoXiaoActivty, AccountBookActivty or BankAccountActivty. Most methods open the next screen with
 * startActivityForResult. Others hand a map back with setResult, optionally finishing the page, or
 * delegate to a host method that may keep the JSCallback for later. Only showLoad, hideLoad,
 * bxFormNextHandle and deleteBankAccount check the host type before casting.
 */
package com.cyvonia.cam.android.expensemanage.module;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.cyvonia.cam.android.customervisit.activity.SelectCustomerActivity;
import com.cyvonia.cam.android.expensemanage.activity.AccountBookActivty;
import com.cyvonia.cam.android.expensemanage.activity.BXListActivty;
import com.cyvonia.cam.android.expensemanage.activity.BankAccountActivty;
import com.cyvonia.cam.android.expensemanage.activity.BaoXiaoActivty;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.activity.SelectProjectActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.Serializable;
import java.util.Map;

/**
 * Registered with Weex as a module, so every public JSMethod here is callable by name from page
 * scripts. The instance keeps no fields of its own and relies on the host context for all state.
 */
public class BaoXiaoModule extends WXModule
{
    /**
     * Closes the list page. The page must be hosted in BXListActivty, or the cast throws
     * ClassCastException. The map and callback are not read.
     */
    @JSMethod(uiThread = true)
    public void goback( Map map, JSCallback callback )
    {
        BXListActivty activty = (BXListActivty)mWXSDKInstance.getContext();
        activty.finish();
    }
    
    @JSMethod(uiThread = true)
    public void auditListGoback( Map map, JSCallback callback )
    {
        BXListActivty activty = (BXListActivty)mWXSDKInstance.getContext();
        activty.finish();
    }
   
    /**
     * uiThread is false, so this runs off the UI thread, unlike the methods marked true. The
     * callback is passed to the host, which decides when and with what URL to answer the script.
     */
    @JSMethod(uiThread = false)
    public void getQueryUrl( JSCallback callback )
    {
        BXListActivty activty = (BXListActivty)mWXSDKInstance.getContext();
        activty.getBXUrl(callback);
    }
    
    /**
     * Request code 1001 is the same code used by seleteProject, so the host's onActivityResult can
     * treat project picks from either path alike.
     */
    @JSMethod
    public void gotoProject()
    {
        BXListActivty activty = (BXListActivty)mWXSDKInstance.getContext();
        Intent intent = new Intent();
        intent.setClass(activty, SelectProjectActivity.class);
        activty.startActivityForResult(intent, 1001);
        // 设置切换动画，从右边进入，左边退出
        activty.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }
    @JSMethod
    public void gotoCustomer()
    {
        BXListActivty activty = (BXListActivty)mWXSDKInstance.getContext();
        Intent intent = new Intent();
        intent.setClass(activty, SelectCustomerActivity.class);
        activty.startActivityForResult(intent, 1002);
        // 设置切换动画，从右边进入，左边退出
        activty.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }
    /**
     * "type" must be present and hold an Integer, or the unboxing cast throws. It is forwarded
     * unchanged to the apply detail page, which loads BXApplyDetailView.js. Request code 2
     * identifies this launch when the result comes back to the list.
     */
    @JSMethod
    public void AddRefundApply(Map<String,Object> map)
    {
        BXListActivty activty = (BXListActivty)mWXSDKInstance.getContext();
        int type = (Integer)map.get("type");
        //跳转到报销申请详情页
        Intent intent = new Intent();
        intent.setClass(activty, BaoXiaoActivty.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory("com.moon.android.intent.category.WEEX");
        intent.putExtra("type", type);
        intent.putExtra("url", "file://assest/expensemanage/BXApplyDetailView.js");
        activty.startActivityForResult(intent, 2);
    }
    
    /**
     * The result is set only when the script sends an "action" key. The whole map is passed back
     * as a Serializable extra, so the list activity receives every key the script sent. Without
     * "action" the page finishes with no result set.
     */
    @JSMethod(uiThread = true)
    public void gobackFromBXApply( Map map , JSCallback callback )
    {
        BaoXiaoActivty activty = (BaoXiaoActivty)mWXSDKInstance.getContext();
        if( map.get("action") != null  )
        {
            Intent intent = new Intent();
            intent.putExtra("map",(Serializable) map);
            activty.setResult(BXListActivty.RESULT_OK,intent);
        }
        activty.finish();
    }
    
    @JSMethod(uiThread = true)
    public void gobackFromBXAuditDetail( Map map, JSCallback callback )
    {
        BaoXiaoActivty activty = (BaoXiaoActivty)mWXSDKInstance.getContext();
        activty.finish();
    }
    
    /**
     * The callback is stored on the host before the staff picker opens, so the host can answer the
     * script from onActivityResult under request code 1004.
     */
    @JSMethod
    public void selectStaff( Map < String, Object > para , JSCallback callback )
    {
        BaoXiaoActivty activty = (BaoXiaoActivty)mWXSDKInstance.getContext();
        activty.setCallback(callback);
        
        Intent intent = new Intent(activty, SelectStaffActivity.class);
        intent.putExtra("hasSelf", true);
        intent.putExtra("type", 1);
        // Extras "hasSelf" true and "type" 1 are read by SelectStaffActivity. selectCardHost sends
        // the same pair.
        activty.startActivityForResult(intent,
                1004);
        // 设置切换动画，从右边进入，左边退出
        activty.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }
    
    @JSMethod
    public void seleteProject( Map < String, Object > para, JSCallback callback /*JSCallback 目前还未使用*/)
    {
        // 查询选择项目
        BaoXiaoActivty activty = (BaoXiaoActivty)mWXSDKInstance.getContext();
        // Opening the picker depends on a global flag in CAMApp. When it is off, a toast is shown
        // and no activity is started, so the script gets no result.
        if ( CAMApp.isProjectWorkOpen )
        {
            Intent intent = new Intent();
            intent.setClass(activty, SelectProjectActivity.class);
            activty.startActivityForResult(intent,
                    1001);
            // 设置切换动画，从右边进入，左边退出
            activty.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
        else
        {
            T.show(activty, "未开通项目管理功能");
        }
    }
    
    @JSMethod
    public void selectCust( Map < String, Object > para , JSCallback callback /*JSCallback 目前还未使用*/)
    {
        BaoXiaoActivty activty = (BaoXiaoActivty)mWXSDKInstance.getContext();
        // Same gating as seleteProject, using the customer flag and request code 1002.
        if ( CAMApp.isCustomerOpen )
        {
            Intent intent = new Intent();
            intent.setClass(activty, SelectCustomerActivity.class);
            activty.startActivityForResult(intent,
                    1002);
            // 设置切换动画，从右边进入，左边退出
            activty.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
        else
        {
            T.show(activty, "未开通客户管理功能");
        }
    }

    @JSMethod
    public void clickOneDetail( Map < String, Object > para , JSCallback callback /*JSCallback 目前还未使用*/)
    {
        // These defaults are what the detail page receives when para is null: type -1, state -1,
        // fromBXApply false and no id.
        int type = -1;
        String id = null;
        int state = -1;
        boolean fromBXApply = false;
        if( para != null  )
        {
            // "item" must be a fastjson JSONObject holding an integer "type". "fromBXApply" and
            // "BXState" must be present when para is non-null, because both are unboxed directly.
            JSONObject map = (JSONObject)para.get("item");
            type = map.getInteger("type");
            id = map.getString("id");
            
            fromBXApply = ((Boolean) para.get("fromBXApply"))
                    .booleanValue();
            state = ((Integer) para.get("BXState"))
                    .intValue();
        }
        
        BaoXiaoActivty activty = (BaoXiaoActivty)mWXSDKInstance.getContext();
        Intent intent = new Intent();
        intent.setClass(activty, AccountBookActivty.class); 
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory("com.moon.android.intent.category.WEEX");
        intent.putExtra("fromBXApply",fromBXApply);
        intent.putExtra("BXState",state);
        intent.putExtra("page", 2);
        // The id extra is omitted rather than put as null.
        if( id != null )
        {
            intent.putExtra("id", id);
        }
        // The type picks the account-entry script. For example, type 3 loads newRepastAccount.js.
        // A type outside 0 to 5 matches no case, so no url extra is added.
        switch ( type )
        {
            case 0 :
                intent.putExtra("url", "file://assest/expensemanage/newOtherAccount.js");
                break;
            case 1 :
                intent.putExtra("url", "file://assest/expensemanage/newStayAccount.js");
                break;
            case 2 :
                intent.putExtra("url", "file://assest/expensemanage/newCommunicateAccount.js");
                break;
            case 3 :
                intent.putExtra("url", "file://assest/expensemanage/newRepastAccount.js");
                break;
            case 4 :
                intent.putExtra("url", "file://assest/expensemanage/newTrafficAccount.js");
                break;
            case 5 :
                intent.putExtra("url", "file://assest/expensemanage/newPurchaseAccount.js");
                break;
        }
        // Request code 110 is unique to this launch among the methods here, so the host can tell
        // detail edits apart in onActivityResult.
        activty.startActivityForResult(intent, 110);
    }
    
    /**
     * The full para map travels as "bxdetail" with page 3 to the account book list script. Request
     * code 1 is also used by goToBxDetail, goToBxAuditDetail and pushToSelectBanksList, but on
     * different host types.
     */
    @JSMethod
    public void pushToDetailAccoutListVC( Map < String, Object > para , JSCallback callback /*JSCallback 目前还未使用*/)
    {
        BaoXiaoActivty activty = (BaoXiaoActivty)mWXSDKInstance.getContext();
        Intent intent = new Intent();
        intent.setClass(activty, AccountBookActivty.class); 
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory("com.moon.android.intent.category.WEEX");
        intent.putExtra("bxdetail",(Serializable) para);
        intent.putExtra("page", 3);
        intent.putExtra("url", "file://assest/expensemanage/accountBookList.js");
        activty.startActivityForResult(intent, 1);
        activty.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }
    
    @JSMethod
    public void bxDetailVisitCcs( Map < String, Object > para , JSCallback callback /*JSCallback 目前还未使用*/)
    {
        BaoXiaoActivty activty = (BaoXiaoActivty)mWXSDKInstance.getContext();
        activty.gotoCSSList(para);
    }
    
    /**
     * BankAccountActivty is reused for several screens. The "page" extra is paired with a script
     * URL in each launch: 0 here for the list, 1 for add, 2 for bank selection, and 3 for viewing
     * an account with AddBankAccountView.js.
     */
    @JSMethod
    public void pushToBankAccountListVC( Map map, JSCallback callback )
    {
        BaoXiaoActivty activty = (BaoXiaoActivty)mWXSDKInstance.getContext();
        Intent intent = new Intent();
        intent.setClass(activty, BankAccountActivty.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("page", 0);
        intent.putExtra("map",(Serializable) map);
        intent.addCategory("com.moon.android.intent.category.WEEX");
        intent.putExtra("url", "file://assest/expensemanage/BankAccountList.js");
        activty.startActivityForResult(intent, 0);
        activty.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    /**
     * Sets the selected entry as the result but does not finish. The map reaches the caller only
     * when AccountBookActivty later finishes, for example through the page's own back handling.
     */
    @JSMethod
    public void selectDetailToBXApply( Map map , JSCallback callback /*JSCallback 目前还未使用*/)
    {
        AccountBookActivty activty = (AccountBookActivty)mWXSDKInstance.getContext();
        Intent intent = new Intent();
        intent.putExtra("map",(Serializable) map);
        activty.setResult(AccountBookActivty.RESULT_OK,intent);
    }
    
    /**
     * "id" must be a String or absent. A missing id puts a null String extra. The whole map is
     * also sent as "bxdetail" so the detail page can show fields without reloading them.
     */
    @JSMethod
    public void goToBxDetail( Map map , JSCallback callback )
    {
        BXListActivty activty = (BXListActivty)mWXSDKInstance.getContext();
        Intent intent = new Intent();
        intent.setClass(activty, BaoXiaoActivty.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("id", (String)map.get("id"));
        intent.putExtra("bxdetail",(Serializable) map);
        intent.addCategory("com.moon.android.intent.category.WEEX");
        intent.putExtra("url", "file://assest/expensemanage/BXApplyDetailView.js");
        activty.startActivityForResult(intent, 1);
        activty.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }
    
    /**
     * Differs from goToBxDetail only in the script, BXAuditDetailView.js, so both detail views
     * open in BaoXiaoActivty.
     */
    @JSMethod
    public void goToBxAuditDetail( Map map , JSCallback callback )
    {
        BXListActivty activty = (BXListActivty)mWXSDKInstance.getContext();
        Intent intent = new Intent();
        intent.setClass(activty, BaoXiaoActivty.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("id", (String)map.get("id"));
        intent.putExtra("bxdetail",(Serializable) map);
        intent.addCategory("com.moon.android.intent.category.WEEX");
        intent.putExtra("url", "file://assest/expensemanage/BXAuditDetailView.js");
        activty.startActivityForResult(intent, 1);
        activty.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    @JSMethod
    public void repealBX( Map map , JSCallback callback )
    {
        // 执行撤销操作
        BaoXiaoActivty activty = (BaoXiaoActivty)mWXSDKInstance.getContext();
        Intent intent = new Intent();
        // The extras carry the id and filter 0 back to the list. setResult does not close the
        // page, so the list sees them only after BaoXiaoActivty finishes.
        intent.putExtra("BXid", (String)map.get("BXid"));
        intent.putExtra("filter", 0);
        activty.setResult(BXListActivty.RESULT_OK,intent);
    }

    @JSMethod
    public void deleteBX( Map map , JSCallback callback )
    {
        // 执行删除操作
        BaoXiaoActivty activty = (BaoXiaoActivty)mWXSDKInstance.getContext();
        Intent intent = new Intent();
        // deleteBX sends the same extras as repealBX, so the receiving list cannot tell the two
        // actions apart from this intent alone.
        intent.putExtra("BXid", (String)map.get("BXid"));
        intent.putExtra("filter", 0);
        activty.setResult(BXListActivty.RESULT_OK,intent);
    }
    
    /**
     * Used by both the list and the other BankAccountActivty pages. Finishing without setResult
     * leaves the result at its default, which Android reports as RESULT_CANCELED.
     */
    @JSMethod
    public void gobackFromBankAccountDataList( Map ma, JSCallback callback )
    {
    	BankAccountActivty activty = (BankAccountActivty)mWXSDKInstance.getContext();
        activty.finish();
    }
    
    @JSMethod
    public void pushToAddBankAccountVC( Map map, JSCallback callback )
    {
    	BankAccountActivty activty = (BankAccountActivty)mWXSDKInstance.getContext();
        Intent intent = new Intent();
        // The add screen is a new BankAccountActivty launched from an existing one.
        // addBankAccountSuccess finishes it with RESULT_OK, which the parent receives under
        // request code 0.
        intent.setClass(activty, BankAccountActivty.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory("com.moon.android.intent.category.WEEX");
        intent.putExtra("page", 1);
        intent.putExtra("url", "file://assest/expensemanage/AddBankAccountView.js");
        activty.startActivityForResult(intent, 0);
        activty.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    @JSMethod
    public void selectCardHost( Map para, JSCallback callback /*JSCallback 目前还未使用*/)
    {
        // Unlike selectStaff, the callback is not stored, so the picked staff member reaches the
        // page only through the host's own onActivityResult handling of request code 1004.
        BankAccountActivty activty = (BankAccountActivty)mWXSDKInstance.getContext();
        Intent intent = new Intent(activty, SelectStaffActivity.class);
        intent.putExtra("hasSelf", true);
        intent.putExtra("type", 1);
        activty.startActivityForResult(intent,
                1004);
        // 设置切换动画，从右边进入，左边退出
        activty.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }
    
    @JSMethod
    public void pushToSelectBanksList(Map map, JSCallback callback)
    {
        BankAccountActivty activty = (BankAccountActivty)mWXSDKInstance.getContext();
        Intent intent = new Intent();
        intent.setClass(activty, BankAccountActivty.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory("com.moon.android.intent.category.WEEX");
        intent.putExtra("page", 2);
        intent.putExtra("url", "file://assest/expensemanage/SelectBankView.js");
        activty.startActivityForResult(intent, 1);
        activty.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }
    
    /**
     * The host answers the script through this callback once it has queried the bank list.
     */
    @JSMethod
    public void getBanksList( Map para, JSCallback callback )
    {
        BankAccountActivty activty = (BankAccountActivty)mWXSDKInstance.getContext();
        activty.queryBanks(callback);
    }
    
   
    /**
     * Records the chosen bank as the pending result without finishing. The selection page stays
     * open until something else finishes it.
     */
    @JSMethod
    public void theBankOfSelect( Map map , JSCallback callback /*JSCallback 目前还未使用*/)
    {
        BankAccountActivty activty = (BankAccountActivty)mWXSDKInstance.getContext();
        Intent intent = new Intent();
        intent.putExtra("map",(Serializable) map);
        activty.setResult(BankAccountActivty.RESULT_OK,intent);
    }

    @JSMethod
    public void addBankAccountSuccess( Map map , JSCallback callback /*JSCallback 目前还未使用*/)
    {
        // The result intent carries no extras, so the parent learns only that the add succeeded
        // and must reload any data itself.
        BankAccountActivty activty = (BankAccountActivty)mWXSDKInstance.getContext();
        Intent intent = new Intent();
        activty.setResult(BankAccountActivty.RESULT_OK,intent);
        activty.finish();
    }
    
    @JSMethod
    public void comfirmSelectBankAccount( Map map, JSCallback callback )
    {
        // Returns the map and closes in one step, so the parent list gets the chosen account as
        // the "map" extra immediately.
        BankAccountActivty activty = (BankAccountActivty)mWXSDKInstance.getContext();
        Intent intent = new Intent();
        intent.putExtra("map",(Serializable) map);
        activty.setResult(BankAccountActivty.RESULT_OK,intent);
        activty.finish();
    }
    
    @JSMethod
    public void gobackFromBankList( Map ma, JSCallback callback )
    {
    	BankAccountActivty activty = (BankAccountActivty)mWXSDKInstance.getContext();
        activty.finish();
    }
    
    @JSMethod
    public void gobackFromAddBankAccount( Map ma, JSCallback callback )
    {
    	BankAccountActivty activty = (BankAccountActivty)mWXSDKInstance.getContext();
        activty.finish();
    }

    /**
     * Opens the add screen in view mode: page 3 plus the tapped account's map, with the same
     * script as adding.
     */
    @JSMethod
    public void clickAccountListOneAccount( Map map, JSCallback callback )
    {
        BankAccountActivty activty = (BankAccountActivty)mWXSDKInstance.getContext();
        Intent intent = new Intent();
        intent.setClass(activty, BankAccountActivty.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory("com.moon.android.intent.category.WEEX");
        intent.putExtra("page", 3);
        intent.putExtra("map",(Serializable) map);
        intent.putExtra("url", "file://assest/expensemanage/AddBankAccountView.js");
        activty.startActivityForResult(intent, 0);
        activty.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }
    
    /**
     * The loading overlay is toggled on whichever of the three known hosts runs the page. Any
     * other host type is ignored silently, which avoids the ClassCastException a plain cast would
     * raise.
     */
    @JSMethod
    public void showLoad( Map map , JSCallback callback /*JSCallback 目前还未使用*/){
        //由caller显示加载框
        if(mWXSDKInstance.getContext() instanceof BXListActivty) {
            BXListActivty activty = (BXListActivty)mWXSDKInstance.getContext();
            activty.showBafferLay(true);
        } else if(mWXSDKInstance.getContext() instanceof BaoXiaoActivty) {
            BaoXiaoActivty activty = (BaoXiaoActivty)mWXSDKInstance.getContext();
            activty.showBafferLay(true);
        } else if(mWXSDKInstance.getContext() instanceof BankAccountActivty) {
            BankAccountActivty activty = (BankAccountActivty)mWXSDKInstance.getContext();
            activty.showBafferLay(true);
        }
    }

    /**
     * Mirrors showLoad with false. Scripts should pair each showLoad with a hideLoad, since the
     * overlay stays visible otherwise.
     */
    @JSMethod
    public void hideLoad( Map map , JSCallback callback /*JSCallback 目前还未使用*/)
    {
        //由caller关闭加载框
        if (mWXSDKInstance.getContext() instanceof BXListActivty)
        {
            BXListActivty activty = (BXListActivty) mWXSDKInstance.getContext();
            activty.showBafferLay(false);
        }
        else if (mWXSDKInstance.getContext() instanceof BaoXiaoActivty)
        {
            BaoXiaoActivty activty = (BaoXiaoActivty) mWXSDKInstance.getContext();
            activty.showBafferLay(false);
        }
        else if (mWXSDKInstance.getContext() instanceof BankAccountActivty)
        {
            BankAccountActivty activty = (BankAccountActivty) mWXSDKInstance.getContext();
            activty.showBafferLay(false);
        }
    }
    
    @JSMethod
    public void BXDetailSubmitSuccess( Map map, JSCallback callback )
    {
        // The id defaults to the empty string, so receivers always get a non-null "id" extra. A
        // non-String value would still fail the cast.
        String id = "";
        if(map.get("id") != null){
            id = (String)map.get("id");
        }
        Intent intent = new Intent("upload_todo_list_filter");
        intent.putExtra("id", id);
        // Sent as a global broadcast on the context rather than as an activity result, so any
        // receiver registered for this action hears it whichever activity hosts the page.
        mWXSDKInstance.getContext().sendBroadcast(intent);
    }
    
    @JSMethod
    public void deleteBankAccount( Map map, JSCallback callback )
    {
        // Nothing happens unless the host is BankAccountActivty and "deleteaccount" is present.
        // The JSONObject is put as a Serializable extra, which fastjson's JSONObject supports, and
        // no result is set.
        if( mWXSDKInstance.getContext() instanceof BankAccountActivty  )
        {
            JSONObject object = (JSONObject)map.get("deleteaccount");
            if( object != null )
            {
                BankAccountActivty activty = (BankAccountActivty)mWXSDKInstance.getContext();
                Intent intent = new Intent("alter_account_filter");
                intent.putExtra("action", 1); // 删除动作
                intent.putExtra("bankAccount", object);
                activty.sendBroadcast(intent);
            }
        }
    }
   
    @JSMethod
    public void selectCcsclick( Map map , JSCallback callback )
    {
        BaoXiaoActivty activty = (BaoXiaoActivty)mWXSDKInstance.getContext();
        // As with selectStaff, the callback is stored first so the host can reply after its CCS
        // selection flow finishes.
        activty.setCallback(callback);
        activty.selectCcs(map);
    }
    @JSMethod
    public void callUp( Map map , JSCallback callback )
    {
        // The "phone" value is passed as the name argument, in second position after id, as
        // showCallAndMsgDialog expects.
        String name = (String)map.get("phone");
        String id = (String)map.get("id");
      BaoXiaoActivty activty = (BaoXiaoActivty) mWXSDKInstance.getContext();
      activty.showCallAndMsgDialog(id,name);
    }
    
    @JSMethod
    public void bxFormNextHandle( Map map , JSCallback callback )
    {
        // The same form action is valid from both list and detail pages. Each host receives the
        // map and callback. Other hosts do nothing and the callback is never invoked.
        if( mWXSDKInstance.getContext() instanceof BXListActivty  )
        {
            BXListActivty activty = (BXListActivty)mWXSDKInstance.getContext();
            activty.goAuditView(map, callback);
        }
        else if( mWXSDKInstance.getContext() instanceof BaoXiaoActivty   )
        {
            BaoXiaoActivty activty = (BaoXiaoActivty)mWXSDKInstance.getContext();
            activty.goAuditView(map, callback);
        }
    }
    
    /**
     * Delegates with the callback so the host can reply to the script after handling the completed
     * operation.
     */
    @JSMethod
    public void bxApplyDetailOpreationSuccess( Map map, JSCallback callback )
    {
        BaoXiaoActivty activty = (BaoXiaoActivty)mWXSDKInstance.getContext();
        activty.actionSucess(map, callback);
    }
    
    /**
     * The host receives the callback directly and is responsible for invoking it with the chosen
     * auditor.
     */
    @JSMethod
    public void selectAuditor( Map map, JSCallback callback )
    {
        BaoXiaoActivty activty = (BaoXiaoActivty)mWXSDKInstance.getContext();
        activty.selectAuditor(map, callback);
        
    }
}
