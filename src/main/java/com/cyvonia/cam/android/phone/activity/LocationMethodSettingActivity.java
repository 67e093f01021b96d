/*
 * Lets the user pick the app's location method and applies the choice in four places at once. On
 * start, initView shows the check button of the method CAMApp currently holds. Tapping a row then
 * saves the code through LocationMethodHelper, rewrites loc_method inside the key_uplocation JSON
 * property, updates CAMApp's in-memory setting, refreshes the check buttons and sets the activity
 * result. The screen stays open after a choice; only the back row closes it. Method codes are the
 * ints 0, 2 and 3 held in the LOCATIONMETHOD_ fields.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.LocationMethodHelper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import org.json.JSONObject;

public class LocationMethodSettingActivity extends BaseWatcherActivity
{
	/**
	 * The same int is what LMH persists, what CAMApp holds, the loc_method value in the config
	 * JSON and the result code handed to the caller, so changing one value changes all four.
	 */
	private int LOCATIONMETHOD_BD = 0;
	private int LOCATIONMETHOD_TENCENT = 2;
	/**
	 * Public so other classes can compare against it; its row is hidden in initView, so this
	 * screen offers no tap that selects it.
	 */
	public static final int LOCATIONMETHOD_HUAWEI = 3;
	
	private RelativeLayout layout_bd, layout_tencent, layout_huawei, layout_goback;
	private Button btn_bd,btn_tencent,btn_huawei;
	private LocationMethodHelper LMH;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// LMH is created before initView so the row listeners built there can use it on click.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationsetting);
		LMH = new LocationMethodHelper(this);
		initView();
	}

	public void initView()
	{
		layout_bd = (RelativeLayout) findViewById(R.id.item_bd);		
		layout_tencent = (RelativeLayout) findViewById(R.id.item_tencent);		
		layout_huawei = (RelativeLayout) findViewById(R.id.item_huawei);	
		layout_goback = (RelativeLayout) findViewById(R.id.locationmethod_back_layout);
		
		ImageView goback = (ImageView) findViewById(R.id.gobacksetting);
		LayoutProportion proportion = CAMApp.getInstance()
				.getProportion();
		Helper.setHeightAndWidth(goback, proportion.title_backH,
				proportion.title_backW);
		
	    btn_bd = (Button) findViewById(R.id.radio_bd);
	    btn_tencent = (Button) findViewById(R.id.radio_tencent);	
	    btn_huawei = (Button) findViewById(R.id.radio_huawei);
		layout_huawei.setVisibility(View.GONE);
	    // Check marks are square, 22 dp converted to pixels for the device density, for example
	    // about 66 px at density 3.0.
	    int itemHeight = DensityUtil.dip2px(LocationMethodSettingActivity.this, 22);
	    Helper.setHeightAndWidth(btn_bd, itemHeight,itemHeight );
	    Helper.setHeightAndWidth(btn_tencent, itemHeight,itemHeight );
	    Helper.setHeightAndWidth(btn_huawei, itemHeight,itemHeight );
	    
	    // Only the current method's button is made visible here; the others keep their layout
	    // visibility, and a stored code other than 0, 2 or 3 changes nothing.
	    if (CAMApp.getLocationMethod() == LOCATIONMETHOD_BD)
	    {
	    	btn_bd.setVisibility(View.VISIBLE);
		}
	    else if (CAMApp.getLocationMethod() == LOCATIONMETHOD_TENCENT) 
	    {
	    	btn_tencent.setVisibility(View.VISIBLE);
		}
	    else if (CAMApp.getLocationMethod() == LOCATIONMETHOD_HUAWEI) 
	    {
	    	btn_huawei.setVisibility(View.VISIBLE);
		}
	    
		layout_goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
				LocationMethodSettingActivity.this.finish();
			}
		});
	    
	    // Each row gets its own listener instance; the shared class tells the rows apart by view
	    // id.
	    layout_bd.setOnClickListener(new setLocationListenter());
	    layout_tencent.setOnClickListener(new setLocationListenter());
	    layout_huawei.setOnClickListener(new setLocationListenter());
	}
	
	public class setLocationListenter implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_bd:
				// Order is persist, rewrite the upload config, update the in-memory setting, then
				// the UI, with the result set last so the caller gets it when this screen closes.
				LMH.save("locationmethod", LOCATIONMETHOD_BD);
				updateLocationConfig(LOCATIONMETHOD_BD);
				CAMApp.setLocationMethod(LOCATIONMETHOD_BD);
			    setButtonState(LOCATIONMETHOD_BD);
			    Intent intent1 = new Intent();
				Bundle bundle1 = new Bundle();
				// The caller receives the method both as the result code and as a name string in a
				// nested bundle under the extra "location".
				bundle1.putString("locationmethod", "baidu");
				intent1.putExtra("location", bundle1);
				setResult(LOCATIONMETHOD_BD, intent1);
				break;
			case R.id.item_tencent:
				LMH.save("locationmethod", LOCATIONMETHOD_TENCENT);
				updateLocationConfig(LOCATIONMETHOD_TENCENT);
				CAMApp.setLocationMethod(LOCATIONMETHOD_TENCENT);
				setButtonState(LOCATIONMETHOD_TENCENT);
				Intent intent2 = new Intent();
				Bundle bundle2 = new Bundle();
				bundle2.putString("locationmethod", "tencent");
				intent2.putExtra("location", bundle2);
				setResult(LOCATIONMETHOD_TENCENT, intent2);
				break;
			case R.id.item_huawei:
				LMH.save("locationmethod", LOCATIONMETHOD_HUAWEI);
				updateLocationConfig(LOCATIONMETHOD_HUAWEI);
				CAMApp.setLocationMethod(LOCATIONMETHOD_HUAWEI);
				setButtonState(LOCATIONMETHOD_HUAWEI);
				// This choice returns an Intent with no extras, so a caller can only read the
				// result code 3.
				Intent intent3 = new Intent();
				setResult(LOCATIONMETHOD_HUAWEI, intent3);
				break;

			default:
				break;
			}
		}
	}
	
    /**
     * Writes the method into the loc_method field of the JSON stored under key_uplocation and
     * keeps the other fields; for example {"loc_method":0} becomes {"loc_method":2} when 2 is
     * chosen.
     */
    private void updateLocationConfig(int method) {
        PropertiesConfig config = new PropertiesConfig();
        String conf_location = config.loadConfig(getApplicationContext()).getProperty("key_uplocation");
        // An absent or empty property is left as it is rather than created.
        if(!StringUtil.isEmpty(conf_location)) {
            try {
                JSONObject jsonObj = new JSONObject(conf_location);
                jsonObj.put("loc_method", method);
                config.saveProperty(getApplicationContext(), "key_uplocation", jsonObj.toString());
            } catch (Exception e) {
                // If the stored text does not parse as JSON, it is replaced by an empty string,
                // which later calls then skip.
                config.saveProperty(getApplicationContext(), "key_uplocation", "");
            }
        }
    }
    
    /**
     * Shows the button for the given code and hides the other two; a code other than 0, 2 or 3
     * leaves all three unchanged.
     */
    public void setButtonState(int state)
    {	
    	if (state == LOCATIONMETHOD_BD) 
    	{
    		btn_bd.setVisibility(View.VISIBLE);
    		btn_tencent.setVisibility(View.GONE);
    		btn_huawei.setVisibility(View.GONE);
		}
    	if (state == LOCATIONMETHOD_TENCENT) 
    	{
    		btn_bd.setVisibility(View.GONE);
    		btn_tencent.setVisibility(View.VISIBLE);
    		btn_huawei.setVisibility(View.GONE);
		}
    	if (state == LOCATIONMETHOD_HUAWEI) 
    	{
    		btn_bd.setVisibility(View.GONE);
    		btn_tencent.setVisibility(View.GONE);
    		btn_huawei.setVisibility(View.VISIBLE);
		}
    }
}
