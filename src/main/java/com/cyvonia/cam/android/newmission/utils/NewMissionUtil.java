/*
 * Resolves the instance value kept by HttpJson, turns one raw map from a mission list into a
 * MissionWork, and stores and reloads the mission settings as JSON text in the app-private file
 * mission_config. saveMissionConfig writes the text that getMissionConfig later reads back and
 * parses.
 */
package com.cyvonia.cam.android.newmission.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cyvonia.cam.android.newmission.bean.MissionConfig;
import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMissionUtil {
    private static final String FILE_NAME = "mission_config";

    /**
     * When HttpJson already has a value it is returned directly; otherwise the cookie saved in the
     * app properties is handed to HttpJson first and then getInst is asked again, even if no
     * cookie was stored.
     */
    public static String getinst() {
        String inst = "";
        if (HttpJson.hasInst()) {
            inst = HttpJson.getInst();
        } else {
            Properties properties = new PropertiesConfig().loadConfig(CAMApp
                    .getInstance());
            if (properties.containsKey("cookie")) {
                HttpJson.setCookie(properties.getProperty("cookie", ""));
            }
            inst = HttpJson.getInst();
        }
        return inst;
    }

    /**
     * Later keys win, so name overrides title and projectname overrides project when both are
     * present. state, myprogress and progress must hold Integer values and hour a String, or the
     * casts throw; when myprogress is absent, progress must be present, since unboxing null
     * throws.
     */
    public static MissionWork getMissionWork(HashMap<String, Object> item) {
        MissionWork mission = new MissionWork();
        mission.id = (String) item.get("id");
        if (item.get("title") != null) {
            mission.name = (String) item.get("title");
        }
        if (item.get("name") != null) {
            mission.name = (String) item.get("name");
        }
        if (item.get("state") != null) {
            mission.state = (int) item.get("state");
        }
        if (item.get("hour") != null) {
            mission.hour = Double.parseDouble((String) item.get("hour"));
        }
        if (item.get("project") != null) {
            mission.projectName = (String) item.get("project");
        }
        if (item.get("projectname") != null) {
            mission.projectName = (String) item.get("projectname");
        }
        if (item.get("projectid") != null) {
            mission.projectId = (String) item.get("projectid");
        }
        // Any type is accepted because it is turned into text first; text that does not parse is
        // ignored, leaving planHour as it was, and myrealhours below works the same way.
        if (item.get("mytimelength") != null) {
            String ptimelen = "" + item.get("mytimelength");
            try {
                mission.planHour = Double.parseDouble(ptimelen);
            } catch (Exception e) {
            }
        }
        if (item.get("myrealhours") != null) {
            String fillHour = "" + item.get("myrealhours");
            try {
                mission.fillHour = Double.parseDouble(fillHour);
            } catch (Exception e) {
            }
        }
        if (item.get("myprogress") != null) {
            mission.progress = (int) item.get("myprogress");
        } else {
            mission.progress = (int) item.get("progress");
        }
        mission.detail = (String) item.get("detail");
        return mission;
    }

    /**
     * Empty content returns early, so this call never clears an existing file; otherwise
     * MODE_PRIVATE replaces the previous contents.
     */
    public static void saveMissionConfig(Context context, String content) {
        if (StringUtil.isEmpty(content)) {
            return;
        }
        FileOutputStream out = null;
        BufferedWriter writer = null;
        try {
            out = context.openFileOutput("mission_config", Context.MODE_PRIVATE);
            writer = new BufferedWriter(new OutputStreamWriter(out));
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the file is missing or empty, because the IOException is only logged and
     * the text stays empty. Lines are joined without separators, which does not affect JSON.
     */
    public static MissionConfig getMissionConfig(Context context) {
        String content = "";
        FileInputStream in = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            in = context.openFileInput("mission_config");
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        content = sb.toString();
        MissionConfig config = null;
        // For text that is not valid JSON, the JSONObject constructor throws before any field is
        // set, so a config with its initial field values is returned instead of null.
        if (!TextUtils.isEmpty(content)) {
            config = new MissionConfig();
            try {
                JSONObject jsonObj = new JSONObject(content);
                // Each opt call falls back to false, an empty string or 0 for a missing key, so a
                // partial document still fills every field.
                config.isAddGroup = jsonObj.optBoolean("isaddgroup");
                config.isWriteHour = jsonObj.optBoolean("iswritehour");
                config.isSelectSub = jsonObj.optBoolean("isselectsub");
                config.missionName = jsonObj.optString("missionname");
                config.groupName = jsonObj.optString("groupname");
                config.subMissionName = jsonObj
                        .optString("submissionname");
                config.checkIn = jsonObj.optBoolean("checkin");
                config.checkOut = jsonObj.optBoolean("checkout");

                config.isModifyHours = jsonObj.optBoolean("ismodifyhours");
                config.isActivityRequired = jsonObj
                        .optBoolean("isactivitytyperequired");
                config.isSuper = jsonObj.optBoolean("issuper");
                config.mode = jsonObj.optInt("mode", 0);
                // The mode is also stored in the static CAMApp.missionMode, so each load changes
                // app-wide state.
                CAMApp.missionMode = jsonObj.optInt("mode", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return config;
    }
}
