/*
 * Dialog that lets the user pick one of three navigation apps and launches route guidance in it.
 * The constructor checks which of the three packages are installed and hides the buttons for
 * missing ones; if none is installed, show() displays a toast instead of the dialog. A button
 * press only posts CHOOSE_BAIDU, CHOOSE_GAODE or CHOOSE_TENCENT to the handler given at
 * construction and then dismisses the dialog. goNav is a separate call that takes one of those
 * values and opens that app's route URI.
 */
package com.cyvonia.cam.android.customerinfo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.T;

public class ChooseMapDialog extends Dialog implements View.OnClickListener {

    /**
     * Package names checked through isApplicationInstall.
     */
    public static final String MAP_BAIDU = "com.baidu.BaiduMap";
    public static final String MAP_GAODE = "com.autonavi.minimap";
    public static final String MAP_TENCENT = "com.tencent.map";

    /**
     * The values the handler receives as the message what, and the values goNav accepts as its map
     * argument.
     */
    public static final int CHOOSE_BAIDU = 0;
    public static final int CHOOSE_GAODE = 1;
    public static final int CHOOSE_TENCENT = 2;

    private LinearLayout body = null;
    private Context mContext;
    private Button btn_baidu;
    private Button btn_gaode;
    private Button btn_tencent;

    private Handler chooseHandler;
    
    /**
     * Decided once in the constructor, so an app installed afterwards is not seen by this
     * instance.
     */
    private boolean hasMap = true;
    
    public ChooseMapDialog(Context context, int theme, Handler chooseHandler) {
        super(context, theme);
        setCanceledOnTouchOutside(true);

        this.chooseHandler = chooseHandler;
        body = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.choose_map, null);
        this.mContext = context;
        initBtns();
        // Installation is judged by whether the package manager knows the package.
        boolean isBaiduInstall = isApplicationInstall(MAP_BAIDU);
        boolean isGaoDeInstall = isApplicationInstall(MAP_GAODE);
        boolean isTencentInstall = isApplicationInstall(MAP_TENCENT);
        // With no app installed the buttons stay visible, but the dialog is never shown.
        if (!isBaiduInstall && !isGaoDeInstall && !isTencentInstall) {
            hasMap  = false;
            
        } else {
            if(!isBaiduInstall){
                btn_baidu.setVisibility(View.GONE);
            }
            if(!isGaoDeInstall){
                btn_gaode.setVisibility(View.GONE);
            }
            if(!isTencentInstall){
                btn_tencent.setVisibility(View.GONE);
            }
            
        }

        super.setContentView(body);
    }
    
    @Override
    public void show() {
        if(hasMap){
            super.show();
        }
        else {
            T.showShort(mContext, "无导航软件，无法进行导航");
        }
    }
    

    private void initBtns() {
        btn_baidu = (Button) body.findViewById(R.id.btn_baidu);
        btn_gaode = (Button) body.findViewById(R.id.btn_gaode);
        btn_tencent = (Button) body.findViewById(R.id.btn_tencent);
        Button btn_cancel = (Button)body.findViewById(R.id.choose_cancel);
        
        btn_baidu.setOnClickListener(this);
        btn_gaode.setOnClickListener(this);
        btn_tencent.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Each app button sends its choice before dismissing, so the handler gets one message per
        // pick; cancel sends nothing.
        switch (v.getId()) {
        case R.id.btn_baidu:
            chooseHandler.sendEmptyMessage(CHOOSE_BAIDU);
            dismiss();            
            break;
        case R.id.btn_gaode:
            chooseHandler.sendEmptyMessage(CHOOSE_GAODE);
            dismiss();
            break;
        case R.id.btn_tencent:
            chooseHandler.sendEmptyMessage(CHOOSE_TENCENT);
            dismiss();
            break;
        case R.id.choose_cancel:
            dismiss();
            break;
        default:
            break;
        }
    }

    public void goNav(int map, double destLat, double destLng, String destName) {
        // A null or empty name is replaced by a default label, so every URI carries a destination
        // name.
        if(TextUtils.isEmpty(destName)){
            destName = "目的地";
        }

        switch (map) {
        case CHOOSE_BAIDU:
            Intent intent1 = new Intent();
            // destName is encoded before it is concatenated into the URI with the coordinates.
            intent1.setData(Uri
                    .parse("baidumap://map/direction?destination=latlng:"
                            + destLat + "," + destLng + "|name:" + Uri.encode(destName)));
            mContext.startActivity(intent1);
            
            break;
        case CHOOSE_GAODE:
            // The source coordinates are left empty, and the destination comes from destLat,
            // destLng and the encoded name. The other query values are passed as written.
            Intent intent2 = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("androidamap://route?sourceApplication=appName&slat=&slon=&sname=我的位置&dlat="
                            + destLat + "&dlon=" + destLng + "&dname="+Uri.encode(destName)+"&dev=0&t=2"));
            mContext.startActivity(intent2);

            break;
        case CHOOSE_TENCENT:
            Intent intent3 = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("qqmap://map/routeplan?type=drive&from=&fromcoord=&to="+Uri.encode(destName)+"&tocoord="+destLat+","+destLng+"&policy=0&referer=appName"));
            mContext.startActivity(intent3);
            break;
        // Any other map value does nothing.
        default:
            break;
        }
    }

    /**
     * uri is a package name, looked up through the package manager.
     */
    public boolean isApplicationInstall(String uri) {
        try {
            // Flag 0 asks for no extra package details; only whether the lookup throws matters.
            mContext.getPackageManager().getPackageInfo(uri, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
