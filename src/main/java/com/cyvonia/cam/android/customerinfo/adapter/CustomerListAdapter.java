/*
 * Lists customers for CustomerManageActivity in swipeable rows. Each row shows name, address,
 * customer type, progress status and the responsible director, opens a detail screen when tapped
 * and can delete the customer. The constructor builds two lookup tables, typeList with codes 0 to
 * 3 and statusList with codes 0 to 5; each is a list of maps holding a title and a numeric code
 * under the key "valure", and fillValues turns a customer's type and state codes into labels by
 * scanning them. Deletion runs from deleteOnclick through a DelTask whose onPostExecute edits
 * customerList, the local database and the activity. The context must be a CustomerManageActivity:
 * it is cast to one in the constructor and again when the detail screen is started.
 */
package com.cyvonia.cam.android.customerinfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyvonia.cam.android.customeraudit.activity.CACustomerDetailActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerDetailActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerManageActivity;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.bean.StaffBaseInfo;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class CustomerListAdapter extends BaseCustomerSwipeAdapter {

    private Context context;
    private ArrayList<CustomerBean> customerList = new ArrayList<CustomerBean>();
    private CustomerManageActivity mActivity;

    /**
     * Lookup table for customer type codes, filled once by initType during construction.
     */
    private List<Map<String, Object>> typeList = null;

    private List<Map<String, Object>> statusList = null;

    /**
     * map0 to map5 hold the status entries and map6 to map9 hold the type entries; each maps
     * "title" to a label and "valure" to its Integer code.
     */
    private HashMap<String, Object> map0;
    private HashMap<String, Object> map1;
    private HashMap<String, Object> map2;
    private HashMap<String, Object> map3;
    private HashMap<String, Object> map4;
    private HashMap<String, Object> map5;
    private HashMap<String, Object> map6;
    private HashMap<String, Object> map7;
    private HashMap<String, Object> map8;
    private HashMap<String, Object> map9;

    private LayoutProportion proportion;
    private CustomerInfoDbHelper dbHelper;
    private RequestURL res;

    /**
     * Passed unchanged to the detail activity as the "type" extra.
     */
    private int type;

    public CustomerListAdapter(Context context,
            ArrayList<CustomerBean> customerList, int type) {
        this.customerList = customerList;
        this.context = context;
        this.type = type;

        map0 = new HashMap<String, Object>();
        map1 = new HashMap<String, Object>();
        map2 = new HashMap<String, Object>();
        map3 = new HashMap<String, Object>();
        map4 = new HashMap<String, Object>();
        map5 = new HashMap<String, Object>();
        map6 = new HashMap<String, Object>();
        map7 = new HashMap<String, Object>();
        map8 = new HashMap<String, Object>();
        map9 = new HashMap<String, Object>();

        mActivity = (CustomerManageActivity) context;
        typeList = new ArrayList<Map<String, Object>>();
        statusList = new ArrayList<Map<String, Object>>();
        // Both tables must be filled before any row is bound, because fillValues reads them for
        // every row.
        initType();
        initStatus();
        // Proportion, database helper and request URLs come from the CAMApp singleton, and the
        // database helper is chosen for the current tenant.
        proportion = CAMApp.getInstance().getProportion();
        dbHelper = CAMApp.getInstance().getCustomerDbHelper(
                CAMApp.getInstance().getTenant());
        res = CAMApp.getInstance().getRequestUrl();
    }

    /**
     * Type codes are 0 潜在客户, 1 现有客户, 2 流失客户 and 3 其他. The list order matches the codes, but
     * lookups compare the stored codes, not list positions.
     */
    private void initType() {
        // 潜在客户
        map6.put("title", "潜在客户");
        map6.put("valure", 0);
        // 现有客户
        map7.put("title", "现有客户");
        map7.put("valure", 1);
        // 流失客户
        map8.put("title", "流失客户");
        map8.put("valure", 2);
        // 其他
        map9.put("title", "其他");
        map9.put("valure", 3);

        typeList.add(map6);
        typeList.add(map7);
        typeList.add(map8);
        typeList.add(map9);
    }

    public ArrayList<CustomerBean> getCurreList() {
        return customerList;
    }

    /**
     * Swaps the list reference without refreshing. Row click listeners already attached look up
     * their captured position in whichever list is current when clicked.
     */
    public void setCurreList(ArrayList<CustomerBean> customerList) {
        this.customerList = customerList;
    }

    /**
     * A null list counts as zero rows instead of throwing.
     */
    public int getCount() {
        if (customerList == null || customerList.size() == 0) {
            return 0;
        } else {
            return customerList.size();
        }
    }

    public Object getItem(int position) {
        return customerList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.list_customer_item, null);
        return view;
    }

    @Override
    public void fillValues(final int pos, final Holder holder) {
        CustomerBean customer = customerList.get(pos);
        holder.tv_name.setText(customer.getName());
        if (customer.getAddress() != null && !customer.getAddress().equals("")) {
            holder.tv_address.setText("地址：" + customer.getAddress());
        } else {
            holder.tv_address.setText("暂无地址");
        }
        // Scans every type entry and keeps the title of the last one whose code equals
        // customer.getType(): type 2 gives 流失客户, and an unknown code leaves the label empty.
        int typeValuer = 0;
        String typeName = "";
        for (int i = 0; i < typeList.size(); i++) {
            typeValuer = (Integer) typeList.get(i).get("valure");
            if (customer.getType() == typeValuer) {
                typeName = (String) typeList.get(i).get("title");
            }
        }
        if (typeName == null || typeName.equals("")) {
            typeName = "";
        }
        holder.tv_type.setText(typeName);
        typeName = "";
        // The same scan over status codes: state 4 shows 状态：签约成交, while an unknown state shows
        // only the 状态： prefix.
        for (int i = 0; i < statusList.size(); i++) {
            typeValuer = (Integer) statusList.get(i).get("valure");
            if (customer.getState() == typeValuer) {
                typeName = (String) statusList.get(i).get("title");
            }
        }
        holder.tv_status.setText("状态：" + typeName);
        // Swiping is enabled only when hasAuthority returns true for this customer.
        holder.swipeLayout.setSwipeEnabled(hasAuthority(customer));
        
        holder.delLay.setOnClickListener(new deleteOnclick(customer));
        // Walks all allocations and keeps the name of the last director found. With no director
        // the label is the 负责人： prefix alone.
        int manager=0;
        String manager_name=null;
        while(manager<customer.getAllocations().size()){
          if(customer.getAllocations().get(manager).isDirector()){
              manager_name=customer.getAllocations().get(manager).getName();
          }
          manager++;
        }
        if(manager_name!=null){
            holder.tv_manager.setText("负责人："+manager_name);
        }else{
            holder.tv_manager.setText("负责人：");
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Reads customerList at click time using the captured position, and casts the bean
                // to Serializable so it can be passed as an extra.
                intent.putExtra("customer", (Serializable) customerList.get(pos));
                intent.putExtra("basktext", "客户管理");
                // If either the customer-audit or the customer-apply flag is set, the row opens
                // CACustomerDetailActivity with an extra "back" label; otherwise it opens
                // CustomerDetailActivity.
                if (CAMApp.isCustomerAuditOpen||CAMApp.isCustomerApplyOpen) {
                    intent.setClass(context, CACustomerDetailActivity.class);
                    intent.putExtra("back", "客户管理");
                } else {
                    intent.setClass(context, CustomerDetailActivity.class);
                }
                // The result comes back to CustomerManageActivity's onActivityResult under request
                // code 4097.
                intent.putExtra("type", type);
                ((CustomerManageActivity) context).startActivityForResult(
                        intent,
                        4097);
            }
        });
    }

    /**
     * Status codes 0 to 5 in order: 初步沟通, 见面拜访, 确定意向, 商务洽谈, 签约成交, 其他.
     */
    private void initStatus() {
        map0.put("title", "初步沟通");
        map0.put("valure", 0);
        map1.put("title", "见面拜访");
        map1.put("valure", 1);
        map2.put("title", "确定意向");
        map2.put("valure", 2);
        map3.put("title", "商务洽谈");
        map3.put("valure", 3);
        map4.put("title", "签约成交");
        map4.put("valure", 4);
        map5.put("title", "其他");
        map5.put("valure", 5);
        statusList.add(map0);
        statusList.add(map1);
        statusList.add(map2);
        statusList.add(map3);
        statusList.add(map4);
        statusList.add(map5);
    }

    /**
     * Per-row listener holding the bean bound when fillValues ran; unlike the row click, it does
     * not look the customer up again by position.
     */
    class deleteOnclick implements View.OnClickListener {

        CustomerBean customerBean;

        public deleteOnclick(CustomerBean customerBean) {
            this.customerBean = customerBean;
        }

        @Override
        public void onClick(View v) {
            DelTask task = new DelTask(context, null, null, customerBean);
            HttpPost req = new HttpPost(res.req(RequestURL.Path.DelCustomer));
            JSONObject json = new JSONObject();
            try {
                // Posts a JSON body holding only the customer id under "id", as UTF-8, to the
                // DelCustomer path. Any exception while building the request is printed and no
                // task is started.
                json.put("id", customerBean.getCustomerid());
                StringEntity entity = new StringEntity(json.toString(), "utf-8");
                req.setEntity(entity);
                task.execute(new HttpJson(req));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    class DelTask extends BaseAsyncTask {
        CustomerBean customerBean;

        public DelTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks,
                CustomerBean customerBean) {
            super(context, handler, tasks);
            this.customerBean = customerBean;
        }

        @Override
        protected void onPostExecute(JSONObject objJson) {
            // A cancelled task returns early, before delCustomer, so the activity is told nothing.
            super.onPostExecute(objJson);
            if (this.isCancelled()) {
                return;
            }
            // On success the bean is removed from customerList by equals before
            // notifyDataSetChanged, so the redraw already has one row fewer. closeAllExcept(null)
            // is called between those two steps. Only after that is the record deleted from the
            // tenant's database and the bean passed to the activity through notifyDate.
            if (Helper.check(objJson)) {
                
                customerList.remove(customerBean);
                closeAllExcept(null);
                notifyDataSetChanged();
                dbHelper.delCustomer(customerBean.getCustomerid());
                mActivity.notifyDate(customerBean);
            }else{
                // On failure the explanation field is shown, falling back to message when
                // explanation is absent or empty; a Toast duration of 1 equals Toast.LENGTH_LONG.
                String info = objJson.optString("explanation", "");
                if(info.equals("")){
                    info = objJson.optString("message","");
                }
                Toast.makeText(context, info, 1).show();
            }
            // Reached after success and failure alike, so the activity is notified of every
            // finished, uncancelled attempt.
            mActivity.delCustomer(customerBean);
        }

    }

    
    /**
     * The same rule as in CustomerAdapter: CAMApp.isMR grants access outright. Otherwise only the
     * first allocation whose id matches CAMApp's self id counts, and it must be a director. A user
     * absent from the allocations, or an empty allocation list, gets false.
     */
    public boolean hasAuthority(CustomerBean customer) {
        if (CAMApp.isMR) {
            return true;
        } else {
            ArrayList<StaffBaseInfo> per = customer.getAllocations();
            for (int i = 0; i < per.size(); i++) {
                StaffBaseInfo person = per.get(i);
                if (person.getId().equals(CAMApp.getInstance().getSelfId())) {
                    if (person.isDirector()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            return false;
        }
    }

    // 根据内容获取章节开头第一条信息
    public int getPositionForSection(int sectionIndex) {
        // Returns one past the index of the first customer whose phonetic first char, minus 32,
        // equals sectionIndex. With sectionIndex 65 ('A') and "an" at index 0, 'a' is 97 and 97 -
        // 32 = 65, so the result is 1. A null or empty phonetic throws, and the Throwable catch
        // turns that into an immediate -1, as does finding no match.
        for (int i = 0; i < getCount(); i++) {
            char firstChar;
            try {
                firstChar = customerList.get(i).getPhonetic().charAt(0);
            } catch (Throwable th) {
                return -1;
            }
            if (firstChar - 32 == sectionIndex) {// 得到章节第一条在列表中的位置
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Gives the swipe base class the id of the SwipeLayout inside each row.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.cutomer_list_item_swipe;
    }

}
