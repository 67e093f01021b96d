/*
 * Shows customers in swipeable rows for CustomerListActivity and lets a row's delete layout remove
 * the customer on the server and locally. The swipe base class gets rows from generateView and
 * binds them through fillValues, which sets name and address and attaches a deleteOnclick to the
 * row's delete layout. A click raises the activity's baffle and posts the customer id to the
 * delete endpoint through a DelTask. DelTask's onPostExecute then updates customerList, the
 * customer database and the activity, and hides the baffle. The constructor casts its context to
 * CustomerListActivity, so the adapter only works inside that activity.
 */
package com.cyvonia.cam.android.customerinfo.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyvonia.cam.android.customerinfo.activity.CustomerListActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class CustomerAdapter extends BaseCustomerSwipeAdapter {

    private Context context;
    private ArrayList<CustomerBean> customerList = new ArrayList<CustomerBean>();
    private CustomerListActivity mActivity;

    private LayoutProportion proportion;
    private CustomerInfoDbHelper dbHelper;
    private RequestURL res;
    
    private CAMApp app;

    public CustomerAdapter(Context context, CAMApp app,
            ArrayList<CustomerBean> customerList) {
        this.customerList = customerList;
        this.context = context;
        this.mActivity = (CustomerListActivity) context;
        this.app = app;
        proportion = app.getProportion();
        dbHelper = app.getCustomerDbHelper(app.getTenant());
        res = app.getRequestUrl();
    }

    /**
     * Returns the live list rather than a copy, so removals made by DelTask are visible through
     * it.
     */
    public ArrayList<CustomerBean> getCurreList() {
        return customerList;
    }

    /**
     * Replaces the list reference used by getCount, fillValues and DelTask; no refresh is
     * triggered here.
     */
    public void setCurreList(ArrayList<CustomerBean> customerList) {
        this.customerList = customerList;
    }

    public int getCount() {
        return customerList.size();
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
                R.layout.list_item_customer, null);
        return view;
    }

    @Override
    public void fillValues(final int position,final Holder holder) {
        CustomerBean customer = customerList.get(position);
        holder.tv_name.setText(customer.getName());
        if (customer.getAddress() != null&&!customer.getAddress().equals("")) {
            holder.tv_address.setText(customer.getAddress());
        } else {
            holder.tv_address.setText("暂无地址");
        }
        // Rows are bound with swiping disabled; hasAuthority is not consulted here.
        holder.swipeLayout.setSwipeEnabled(false);
        holder.delLay.setOnClickListener(new deleteOnclick(customer));
        

    }

    /**
     * Listener tied to one CustomerBean, so the request targets the customer the row showed when
     * fillValues last ran.
     */
    class deleteOnclick implements View.OnClickListener {

        CustomerBean customerBean;

        public deleteOnclick(CustomerBean customerBean) {
            this.customerBean = customerBean;
        }

        @Override
        public void onClick(View v) {
            // The baffle is raised before the request goes out; DelTask.onPostExecute hides it
            // again both when cancelled and after handling the response.
            mActivity.baffleVisible();
            DelTask task = new DelTask(context, null, null, customerBean);
            HttpPost req = new HttpPost(res.req(RequestURL.Path.DelCustomer));
            JSONObject json = new JSONObject();
            try {
                // The body is a JSON object holding only the customer id under "id", sent as a
                // UTF-8 string entity to the DelCustomer path.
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
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks,CustomerBean customerBean) {
            super(context, handler, tasks);
            this.customerBean = customerBean;
        }

        /**
         * On cancel only the baffle is hidden. When Helper.check accepts the response, the bean is
         * removed from customerList by equals, its record is deleted from the tenant's customer
         * database, and notifyDate passes it to the activity. Otherwise the explanation field is
         * shown in a Toast, falling back to message when explanation is missing or empty; a
         * duration of 1 equals Toast.LENGTH_LONG.
         */
        @Override
        protected void onPostExecute(JSONObject objJson) {
            super.onPostExecute(objJson);
            if (this.isCancelled()) {
                mActivity.baffleHide();
                return;
            }
            if (Helper.check(objJson)) {
                customerList.remove(customerBean);
                dbHelper.delCustomer(customerBean.getCustomerid());
                mActivity.notifyDate(customerBean);
                
            }else{
                String info = objJson.optString("explanation", "");
    
                if(info.equals("")){
                    info = objJson.optString("message","");
                }
                Toast.makeText(context, info, 1).show();
            }
            // Reached after success and failure alike, so the activity hears about every finished,
            // uncancelled attempt before the baffle is hidden.
            mActivity.delCustomer(customerBean);
            mActivity.baffleHide();
        }

    }

    
    /**
     * Returns true whenever CAMApp.isMR is set. Otherwise the first allocation whose id equals the
     * current user's id decides: true if that person is a director, false if not. No match,
     * including an empty allocation list, gives false.
     */
    public boolean hasAuthority(CustomerBean customer) {
        if (CAMApp.isMR) {
            return true;
        } else {
            ArrayList<StaffBaseInfo> per = customer.getAllocations();
            for (int i = 0; i < per.size(); i++) {
                StaffBaseInfo person = per.get(i);
                if (person.getId().equals(app.getSelfId())) {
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
        // Scans in list order and returns one past the index of the first customer whose phonetic
        // first char, minus 32, equals sectionIndex. For example, with "wang" at index 3, 'w' is
        // 119 and 119 - 32 = 87, which matches sectionIndex 87 ('W') and returns 4. A null or
        // empty phonetic throws inside the try, and the Throwable catch ends the scan with -1. No
        // match also gives -1.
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
     * Tells the swipe base class which view id inside each row is the SwipeLayout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.cutomer_list_item_swipe;
    }

}
