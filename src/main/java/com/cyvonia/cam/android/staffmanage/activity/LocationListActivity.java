/*
 * Shows a checkable list of locations in two groups, shared and own, fetched by a POST request,
 * and returns the checked ones to the calling screen. onCreate reads the type, id, prior selection
 * and save flag from the Intent, builds the views, then starts GetLocationTask. The reply fills
 * sharedLocations, myLocations and the combined locations list, and the main-thread handler
 * pre-checks prior picks and puts checked items first in the adapter. A search box swaps the
 * adapter to a filtered list over locations and back again. Leaving returns the checked items
 * directly; when the save flag is set, ModifyLocation first posts their ids and modifHandler
 * returns them only after a successful reply.
 */
package com.cyvonia.cam.android.staffmanage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.staffmanage.adapter.LocationListAdapter;
import com.cyvonia.cam.android.staffmanage.bean.Location;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * locations, sharedLocations and myLocations hold the same Location objects, and the checked flag
 * lives on those objects, so Back and Save build their result by reading isChecked from these
 * lists.
 */
public class LocationListActivity extends BaseWatcherActivity
{
    /**
     * Every fetched item, own items first and then shared, as appended in GetLocationTask. The
     * search filter runs over this list, and both return paths read it while a keyword is typed.
     */
    ArrayList<Location> locations;

    /**
     * Latest filtered result from ChooseUtil, rebuilt on each non-empty keyword and shown in place
     * of the two groups.
     */
    ArrayList<Location> searchLocations;

    /**
     * Items passed in by the caller under selectLocations; may be null. Fetched items whose id
     * matches one of these start out checked.
     */
    ArrayList<Location> selectLocations;

    /**
     * Filled from sharelocationlist and handed to the adapter at construction, so it must stay the
     * same list object that the reply later fills.
     */
    private ArrayList<Location> sharedLocations;

    /**
     * Filled from mylocationlist; cleared with the other two lists before each reload.
     */
    private ArrayList<Location> myLocations;

    private RelativeLayout goBack;

    private ImageView search_img;

    private RelativeLayout locationSearchLay;

    private XListView locationListView;

    private EditText searchView;

    private LocationListAdapter locationAdapter;

    private ImageView addLocation;

    private TextView backText;

    /**
     * Mode from the type extra, default 0. It picks the title (1 to 4, else a generic label) and
     * whether the request asks for dept (0, 1, 3 or any other value) or staff (2, 4).
     */
    int type;

    /**
     * Sent unchanged as the id field of both the list request and the save request.
     */
    private String id;

    private RelativeLayout noDataLay;

    /**
     * Holds the progress cover; shown while a request runs and hidden when its reply is handled.
     */
    private RelativeLayout uploadData;

    private RelativeLayout baffleLayout;

    public static final String UPLOAD_LIST_FILTER = "upload_list_filter";

    private LayoutProportion proportion;

    private RelativeLayout mainLayout;
    private ImageView deleteBtn;
    public final static String EXTRA_SHOWSAVE = "extra_showsave";
    /**
     * When true, the save button is shown and Back finishes without calling setResult, so the
     * caller gets RESULT_CANCELED and only a successful save returns a list.
     */
    private boolean isShowSave;
    private TextView saveTv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_layout);

        Intent intent = getIntent();
        myLocations = new ArrayList<Location>();
        sharedLocations = new ArrayList<Location>();
        locations = new ArrayList<Location>();
        proportion = CAMApp.getInstance().getProportion();
        // Without an Intent, type stays 0, id and selectLocations stay null, and isShowSave stays
        // false.
        if (intent != null)
        {
            type = intent.getIntExtra("type", 0);
            // Unchecked cast: the caller must put an ArrayList of Location under selectLocations.
            selectLocations = (ArrayList<Location>) intent
                    .getSerializableExtra("selectLocations");
            id = intent.getStringExtra("id");
            isShowSave = intent.getBooleanExtra(EXTRA_SHOWSAVE, false);
        }

        initView();
        getLocations();

        initSelect();

    }

    private void initSelect()
    {
        if (selectLocations != null)
        {
            for (int i = 0; i < locations.size(); i++)
            {
            }
        }
    }

    /**
     * Looks up every view, wires the listeners and builds the adapter. The listeners use
     * deleteBtn, locationAdapter and modifHandler, which all exist by the time any user event
     * fires.
     */
    private void initView()
    {
        goBack = (RelativeLayout) findViewById(R.id.goout_select_lay);
        ImageView select_back = (ImageView) findViewById(R.id.goout_select);
        Helper.setHeightAndWidth(select_back, proportion.title_backH,
                proportion.title_backW);
        // Back returns the checked items. With a search active, they are collected from the full
        // list, so checks outside the filter are kept. Without a search, shared items come before
        // own ones.
        goBack.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                searchView.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden using the clicked view's window token before leaving, so
                // it does not stay over the previous screen.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                ArrayList<Location> locationList = new ArrayList<Location>();
                // Example: own items A and B, shared item C, with A and C checked. With a keyword
                // typed the result is A, C (own first, read from locations); with an empty box it
                // is C, A.
                if (!searchView.getText().toString().equals(""))
                {
                    for (int i = 0; i < locations.size(); i++)
                    {
                        if (locations.get(i).isChecked())
                        {
                            locationList.add(locations.get(i));
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < sharedLocations.size(); i++)
                    {
                        if (sharedLocations.get(i).isChecked())
                        {
                            locationList.add(sharedLocations.get(i));
                        }
                    }

                    for (int i = 0; i < myLocations.size(); i++)
                    {
                        if (myLocations.get(i).isChecked())
                        {
                            locationList.add(myLocations.get(i));
                        }
                    }
                }

                bundle.putSerializable("locations", locationList);
                intent.putExtras(bundle);
                if (!isShowSave)
                {
                    setResult(RESULT_OK, intent);
                }
                finish();
                // Same slide-out animation as the one used after a successful save.
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        search_img = (ImageView) findViewById(R.id.iv_location_search_image);
        locationSearchLay = (RelativeLayout) findViewById(R.id.rela_location_search);
        // Bar height comes from proportion.searchH; the params object is changed in place and
        // takes effect at the next layout pass.
        ViewGroup.LayoutParams params = locationSearchLay.getLayoutParams();
        params.height = proportion.searchH;

        searchView = (EditText) findViewById(R.id.et_orga_search_text);

        // A tap anywhere on the search bar focuses the text field and toggles the keyboard, so a
        // second tap while it is open can hide it.
        locationSearchLay.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                searchView.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

        });

        backText = (TextView) findViewById(R.id.location_back_text);
        // Title chosen from type; values other than 1 to 4 fall back to a generic back label.
        if (type == 1)
        {
            backText.setText("添加部门");
        }
        else if (type == 2)
        {
            backText.setText("添加员工");
        }else if (type == 3){
            backText.setText("部门信息");
        }else if (type == 4){
            backText.setText("员工信息");
        }
        else
        {
            backText.setText("返回");
        }
        uploadData = (RelativeLayout) findViewById(R.id.upload_data);

        // The cover is inflated once with no parent and added to uploadData, so toggling
        // uploadData's visibility alone shows or hides the spinner.
        baffleLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.baffle_plate, null);
        ProgressBar pbar = (ProgressBar) baffleLayout
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(pbar);
        uploadData.addView(baffleLayout);
        uploadData.setVisibility(View.GONE);

        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // With focus, the icon moves to the left edge with a 10 px margin and the text
                // follows it. Without focus, the text is centred with the icon just to its left.
                if (hasFocus)
                {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.setMargins(10, 0, 0, 0);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    search_img.setLayoutParams(params);

                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params2.addRule(RelativeLayout.RIGHT_OF, R.id.iv_location_search_image);
                    params2.addRule(RelativeLayout.CENTER_VERTICAL);
                    searchView.setLayoutParams(params2);

                }
                else
                {

                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                    searchView.setLayoutParams(params1);

                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params2.addRule(RelativeLayout.LEFT_OF, R.id.et_orga_search_text);
                    search_img.setLayoutParams(params2);
                }
            }
        });
        searchView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs after every edit, including the clear done by deleteBtn. A non-empty
                // keyword filters the full locations list, so both groups are searched together.
                String keyWord = s.toString();
                if (keyWord != null && keyWord.length() != 0)
                {
                    deleteBtn.setVisibility(View.VISIBLE);
                    searchLocations = ChooseUtil.getSearchLocations(locations,
                            keyWord);
                    locationAdapter.setLocations(searchLocations);
                    locationAdapter.notifyDataSetChanged();
                }
                else
                {
                    deleteBtn.setVisibility(View.GONE);
                    if (locationAdapter != null)
                    {
                        // Dropping the filtered list and passing sharedLocations and myLocations
                        // restores reply order, so the checked-first order set by the handler is
                        // not kept after a search is cleared.
                        locationAdapter.setLocations(null);

                        locationAdapter.setSharedlocations(sharedLocations);
                        locationAdapter.setMylocations(myLocations);
                        locationAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        locationListView = (XListView) findViewById(R.id.location_list);
        // Built with the field lists while they are still empty; the handler later gives it
        // reordered lists of the same objects.
        locationAdapter = new LocationListAdapter(LocationListActivity.this,
                myLocations, sharedLocations);
        locationListView.setAdapter(locationAdapter);
        locationListView.setPullLoadEnable(false);// 是否可以上拉加载
        // Pull-to-refresh and load-more are both off, so the list shows exactly what the single
        // request returned.
        locationListView.setPullRefreshEnable(false);
        locationListView
                .setDivider(getResources().getDrawable(R.drawable.divider_bg));
        locationListView.setDividerHeight(1);

        addLocation = (ImageView) findViewById(R.id.add_location);
        addLocation.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(LocationListActivity.this, LocationActivity.class);
                // Opens LocationActivity for a result; a RESULT_OK return triggers a full reload
                // in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        deleteBtn = (ImageView) findViewById(R.id.iv_orga_search_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clearing the text fires afterTextChanged with an empty keyword, which hides this
                // button and restores the unfiltered groups.
                searchView.setText("");
            }
        });

        noDataLay = (RelativeLayout) findViewById(R.id.no_data_lay);
        // The no-data view starts hidden; the reply handling decides whether it replaces
        // mainLayout.
        noDataLay.setVisibility(View.GONE);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        saveTv = (TextView)findViewById(R.id.saveTv);
        if(isShowSave)
        {
            saveTv.setVisibility(View.VISIBLE);
            saveTv.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // The cover stays visible until modifHandler handles the save reply.
                    uploadData.setVisibility(View.VISIBLE);
                    ArrayList<Location> locationList = new ArrayList<Location>();
                    // Collects checked items from the full list while a filter is active, so
                    // checks outside the filter are kept; otherwise shared items then own items.
                    if (!searchView.getText().toString().equals(""))
                    {
                        for (int i = 0; i < locations.size(); i++)
                        {
                            if (locations.get(i).isChecked())
                            {
                                locationList.add(locations.get(i));
                            }
                        }
                    }
                    else
                    {
                        for (int i = 0; i < sharedLocations.size(); i++)
                        {
                            if (sharedLocations.get(i).isChecked())
                            {
                                locationList.add(sharedLocations.get(i));
                            }
                        }

                        for (int i = 0; i < myLocations.size(); i++)
                        {
                            if (myLocations.get(i).isChecked())
                            {
                                locationList.add(myLocations.get(i));
                            }
                        }
                    }
                    // modifHandler receives the outcome; on success it returns this same list to
                    // the caller.
                    new ModifyLocation(LocationListActivity.this, modifHandler, null).exe(id, locationList);
                }
            });
        }
        else
        {
            saveTv.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cover, maps type to the request kind and starts the fetch. The reply appends to
     * the three lists, so a reload must clear them first.
     */
    private void getLocations()
    {
        uploadData.setVisibility(View.VISIBLE);
        // This default covers type 0 and any value outside 1 to 4.
        String url = "dept";
        if (type == 1)
        {
            url = "dept";
        }
        else if (type == 2)
        {
            url = "staff";
        }
        else if (type == 3)
        {
            url = "dept";
        }
        else if (type == 4)
        {
            url = "staff";
        }
        new GetLocationTask(LocationListActivity.this, handler, null).exe(url,id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK reloads. The lists are cleared first because
        // GetLocationTask only appends; without the clear, every item would show twice.
        if (resultCode == RESULT_OK)
        {
            locations.clear();
            sharedLocations.clear();
            myLocations.clear();
            getLocations();
            locationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the id and request kind, parses the two arrays into the activity's lists and hands
     * them to the activity's main-looper handler, which it keeps in its own field.
     */
    class GetLocationTask extends BaseAsyncTask
    {
        private Handler handler;

        public GetLocationTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> uuidMap)
        {

            super(context, handler, uuidMap);
            this.handler = handler;
        }

        /**
         * The parameter named type is the request kind string (dept or staff), not the activity's
         * int type. The body is {"id":...,"type":...} in UTF-8; with a null id, JSONObject.put
         * drops that key, so only type is sent.
         */
        public void exe(String type, String id)
        {
            HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.GetLocationList));

            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("id", id);
                jsonObject.put("type", type);
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            CAMLog.d("GetLocationList", jsonObject.toString());
            StringEntity entity = null;
            try
            {
                entity = new StringEntity(jsonObject.toString(), "utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            httpPost.setEntity(entity);
            // Runs the HttpJson request on the pool from ThreadUtilUnlimited; the reply arrives in
            // onPostExecute.
            executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
                    new HttpJson(httpPost));
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            // A null result means the request got no JSON reply; the progress cover is hidden
            // in this case, and a toast is shown.
            if (result == null)
            {
                // network failure
                uploadData.setVisibility(View.GONE);
                handler.sendEmptyMessage(2);
                return;
            }
            try
            {
                // Helper.check decides success. getJSONArray throws if either key is absent, which
                // skips the rest of this block.
                if (Helper.check(result))
                {
                    JSONArray array = result.getJSONArray("sharelocationlist");
                    JSONArray jsonArray = result.getJSONArray("mylocationlist");
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject json = array.getJSONObject(i);
                        Location location = new Location();
                        location.setId(json.optString("id"));
                        location.setName(json.optString("name"));
                        // The opt getters fill defaults for absent fields: an empty string for
                        // text, NaN for doubles, and 0 for ints and longs.
                        location.setLng(json.optDouble("lng"));
                        location.setOrdinal(json.optLong("ordinal"));
                        location.setLat(json.optDouble("lat"));
                        location.setAccuracy(json.optDouble("accuracy"));
                        location.setGroupName(json.optString("groupname"));
                        location.setType(json.optInt("type"));
                        sharedLocations.add(location);
                    }

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject json = jsonArray.getJSONObject(i);
                        Location location = new Location();
                        // Own items are parsed like shared ones, except that ordinal is not read,
                        // so it is never set here.
                        location.setId(json.optString("id"));
                        location.setName(json.optString("name"));
                        location.setLng(json.optDouble("lng"));
                        location.setLat(json.optDouble("lat"));
                        location.setAccuracy(json.optDouble("accuracy"));
                        location.setGroupName(json.optString("groupname"));
                        location.setType(json.optInt("type"));
                        myLocations.add(location);
                    }
                    // Combined list for search, own items first, then shared. For example, two own
                    // and three shared items give own items at indices 0 and 1 and shared ones at
                    // 2 to 4.
                    locations.addAll(myLocations);
                    locations.addAll(sharedLocations);

                    // When both groups are empty, the no-data view replaces mainLayout.
                    if (myLocations.size() == 0 && sharedLocations.size() == 0)
                    {
                        noDataLay.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        noDataLay.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                    }
                    
                    // The lists go to the handler in a Bundle under mylocations and
                    // sharedlocations; case 1 reads them back with those keys.
                    Message msg = Message.obtain();
                    Bundle data = new Bundle();
                    data.putSerializable("mylocations", myLocations);
                    data.putSerializable("sharedlocations", sharedLocations);
                    msg.setData(data);
                    msg.what = 1;
                    handler.sendMessage(msg);
                    uploadData.setVisibility(View.GONE);
                }
                else
                {
                    // Return code 1004 shows the no-data view through message 101; other failure
                    // codes send no message.
                    if(result.optInt("retcode") == 1004){
                        handler.sendEmptyMessage(101);
                    }
                }
                
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bound to the main looper, so the list and view updates below run on the UI thread whichever
     * thread sends. Code 1 carries the fetched lists, 2 means the request failed, and 101 means no
     * data.
     */
    Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case 1:

                    Bundle data = msg.getData();
                    // Same unchecked casts; both lists were put there by GetLocationTask.
                    ArrayList<Location> tempMyLocations = (ArrayList<Location>) data
                            .getSerializable("mylocations");
                    ArrayList<Location> tempSharedLocations = (ArrayList<Location>) data
                            .getSerializable("sharedlocations");

                    // Checks each fetched item whose id equals the id of any caller-selected item.
                    // Every pair is compared, so the cost grows with the product of the two list
                    // sizes; each selected item's id must be non-null for equals to be called.
                    if (selectLocations != null
                            && selectLocations.size() != 0)
                    {
                        for (int i = 0; i < tempMyLocations.size(); i++)
                        {
                            for (int j = 0; j < selectLocations.size(); j++)
                            {
                                if (selectLocations.get(j).getId()
                                        .equals(tempMyLocations.get(i).getId()))
                                {
                                    tempMyLocations.get(i).setChecked(true);
                                }
                            }
                        }
                        for (int i = 0; i < tempSharedLocations.size(); i++)
                        {
                            for (int j = 0; j < selectLocations.size(); j++)
                            {
                                if (selectLocations.get(j).getId()
                                        .equals(tempSharedLocations.get(i).getId()))
                                {
                                    tempSharedLocations.get(i).setChecked(true);
                                }
                            }
                        }
                    }

                    // Stable partition of each group: checked items go first in their reply order,
                    // then the unchecked ones. Example: own items A, B, C with only C checked
                    // become C, A, B.
                    ArrayList<Location> checkedMyLocations = new ArrayList<Location>();
                    ArrayList<Location> uncheckedMyLocations = new ArrayList<Location>();
                    ArrayList<Location> locationMyList = new ArrayList<Location>();

                    ArrayList<Location> checkedSharedLocations = new ArrayList<Location>();
                    ArrayList<Location> uncheckedSharedLocations = new ArrayList<Location>();
                    ArrayList<Location> locationSharedList = new ArrayList<Location>();
                    
                    for (Location location2 : tempMyLocations)
                    {
                        if (location2.isChecked())
                        {
                            checkedMyLocations.add(location2);
                        }
                        else
                        {
                            uncheckedMyLocations.add(location2);
                        }
                    }
                    locationMyList.addAll(checkedMyLocations);
                    locationMyList.addAll(uncheckedMyLocations);
                    
                    for (Location location3 : tempSharedLocations)
                    {
                        if (location3.isChecked())
                        {
                            checkedSharedLocations.add(location3);
                        }
                        else
                        {
                            uncheckedSharedLocations.add(location3);
                        }
                    }
                    locationSharedList.addAll(checkedSharedLocations);
                    locationSharedList.addAll(uncheckedSharedLocations);
                    
                    // These new lists hold the same Location objects as myLocations and
                    // sharedLocations, so checks made in the list also show in the field lists
                    // read by Back and Save.
                    locationAdapter.setMylocations(locationMyList);
                    locationAdapter.setSharedlocations(locationSharedList);
                    locationAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(LocationListActivity.this, "网络连接不给力，请重试", 1)
                            .show();
                    break;
                case 101:
                    // Reached when the server answers with return code 1004.
                    noDataLay.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };
    
    /**
     * Saves the checked ids for the current id; on success it passes the same list back through
     * the handler given to the constructor.
     */
    private class ModifyLocation extends BaseAsyncTask
    {
        private ArrayList<Location> locations;
        
        public ModifyLocation(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> uuidMap)
        {
            super(context, handler, uuidMap);
        }
        
        public void exe(String id,
                ArrayList<Location> locations)
        {
            this.locations = locations;
            HttpPost httpPost = new HttpPost(CAMApp.getInstance()
                    .getRequestUrl().req(RequestURL.Path.ModifyLocation));
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("id", id);
                // A null or empty list leaves out locationidlist, so the body holds only id.
                // Example: ids 3 and 5 give {"id":"9","locationidlist":["3","5"]}.
                if (locations != null && locations.size() > 0)
                {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < locations.size(); i++)
                    {
                        jsonArray.put(locations.get(i).getId());
                    }
                    jsonObject.put("locationidlist", jsonArray);
                }
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            
            CAMLog.d("ModifyLocation", jsonObject.toString());
            StringEntity entity = null;
            try
            {
                entity = new StringEntity(jsonObject.toString(), "utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            
            httpPost.setEntity(entity);
            executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
                    new HttpJson(httpPost));
        }
        
        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            
            // A cancelled task reports code 4 instead of reading the reply.
            if (isCancelled())
            {
                if (mHandler != null)
                {
                    mHandler.sendEmptyMessage(4);
                }
                return;
            }
            
            // Success sends code 0 with the list stored in exe as obj; otherwise
            // createLogicErrorMsg builds the message from the reply.
            if (Helper.check(result))
            {
                if (mHandler != null)
                {
                    android.os.Message msg = new android.os.Message();
                    msg.obj = locations;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            }
            else
            {
                if (mHandler != null)
                {
                    mHandler.sendMessage(createLogicErrorMsg(result));
                }
            }
        }
    }
    
    /**
     * Built without a looper, so it uses the looper of the thread that creates the activity, which
     * for an activity is the main thread. The cover is hidden for every outcome.
     */
    private final Handler modifHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(@NonNull Message msg)
        {
            uploadData.setVisibility(View.GONE);
            // Code 0 returns the saved list under the locations key, the same key Back uses, then
            // closes. Any other code shows the text of msg.obj through T.showLong.
            if (msg.what == 0)
            {
                ArrayList<Location> selectLocations = (ArrayList<Location>) msg.obj;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("locations", selectLocations);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
            else
            {
                T.showLong(LocationListActivity.this,
                        msg.obj.toString());
            }
            return true;
        }
    });
}
