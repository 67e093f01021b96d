/*
 * Answers per-device yes/no questions from Build values that are captured once, when the class
 * loads; useKKFileViewModel also uses the current tenant.
 */
package com.cyvonia.cam.android.utils;

import android.os.Build;

import com.cyvonia.cam.android.phone.CAMApp;

public class DiscernPhoneModelUtils {
    private static final String S6EDGE = "SM-G9250";
    private static final String MEIZU="Meizu";
    private static final String SAMSUNG="samsung";
    private static final String XIAOMI = "Xiaomi";
    private static String phoneBrand = Build.BRAND;
    private static String manufacturer = android.os.Build.MANUFACTURER;
    private static String phoneModel = android.os.Build.MODEL;
    private static int currentapiVersion = android.os.Build.VERSION.SDK_INT;

    /**
     * 判断当前机型是否属于指定机型（API 版本需大于 14）
     *
     * @return
     */
    public static boolean discernPhone() {
        // The FECO check returns before the API-level check, so it applies even on API 14 or
        // lower.
        if(CAMApp.isFECO()){
            return true;
        }
        boolean applyVideo = false;
        // The brand, manufacturer and S6EDGE checks are exact and case-sensitive; the substring
        // checks below lowercase the model, so "HUAWEI GRA-UL00" also matches.
        if (phoneBrand.equals(MEIZU) || phoneModel.equals(S6EDGE)) {
            applyVideo = true;
        } else if (manufacturer.equals(XIAOMI)) {
            applyVideo = true;
        }
        if ((phoneModel.toLowerCase().contains("oppo") && phoneModel.toLowerCase().contains("r9"))
                || (phoneModel.toLowerCase().contains("huawei") && phoneModel.toLowerCase().contains("gra-ul00"))
                || phoneModel.toLowerCase().contains("plk-tl01h") || phoneModel.toLowerCase().contains("eva-al00")
                || phoneModel.toLowerCase().contains("sm-g9350") || phoneModel.toLowerCase().contains("al00")) {
            applyVideo = true;
        }
        // This overrides every match made after the FECO check.
        if (currentapiVersion <= 14) {
            applyVideo = false;
        }
        return applyVideo;
    }

    public static boolean needCheckCon(){
        // Returns false only when the lowercased model contains both "mi" and "4lte", e.g. "MI
        // 4LTE"; every other model returns true.
        return !phoneModel.toLowerCase().contains("mi") || !phoneModel.toLowerCase().contains("4lte");
    }

    public static boolean useKKFileViewModel(){
        // The two tenant checks run before the model check, so the first tenant gets false even on
        // a listed model.
        if("683B6569A00000219516EFB740C93B37".equals(CAMApp.getInstance().getTenant())){
            return false;
        }
        if("64A22876A000002146BB934CE055C289".equals(CAMApp.getInstance().getTenant())){
            return true;
        }
        if(phoneModel.toLowerCase().contains("lem-al00") || phoneModel.toLowerCase().contains("icl-al10")){
            return true;
        }
        return false;
    }
}
