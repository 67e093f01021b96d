/*
 * Reads the device's installed packages and reports them as AppInfo objects or as a JSON array,
 * marking each as a user app when it is not a system app or is an updated system app.
 * isInstallMock checks the app-wide map of package names against the device in four passes in
 * turn: paths under /data/app before Android O, the output of pm list packages -3, this app's own
 * data path, and the package manager's user apps. It returns a name for the first match, or an
 * empty string when no pass matches.
 */
package com.cyvonia.cam.android.phone.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.cyvonia.cam.android.phone.CAMApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallSoftInfo
{
	private final static String tag = "respone GetappinfoActivity";
	private AppInfo appInfo;
	private List<AppInfo> appInfos;
	private Context context;
	/**
	 * Overwritten by each isInstallMock call with the app-wide map of package names to the names
	 * returned on a match.
	 */
	private static HashMap<String, String> mockAppMap = new HashMap<String, String>();

	public InstallSoftInfo(Context context)
	{
		this.context = context;
	}

	/**
	 * 获取安装应用的信息，包括名称、包名、版本
	 * 
	 * @return
	 */
	public List<AppInfo> getAppInfo()
	{
		PackageManager pm = context.getPackageManager();// 包管理器
		// GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept.
		List<PackageInfo> packagesInfo =
				pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		appInfos = new ArrayList<AppInfo>();
		for (PackageInfo packageInfo : packagesInfo)
		{
			appInfo = new AppInfo();
			appInfo.setAppName(packageInfo.applicationInfo.loadLabel(pm)
					.toString());
			appInfo.setAppVersion(packageInfo.versionName);
			appInfo.setAppVerCode(packageInfo.versionCode);
			appInfo.setUserApp(filterApp(packageInfo.applicationInfo));
			appInfo.setPackageName(packageInfo.packageName);
			CAMLog.v(tag, appInfo.toString());
			appInfos.add(appInfo);
			appInfo = null;
		}
		return appInfos;
	}

	/**
	 * 获取安装应用的信息（名称、版本、包名等）的JSON数组
	 * 
	 * @return
	 */
	public JSONArray getAppInfoArray()
	{
		PackageManager pm = context.getPackageManager();// 包管理器
		List<PackageInfo> packagesInfo =
				pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		JSONArray jsonArray = new JSONArray();
		for (PackageInfo packageInfo : packagesInfo)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				jsonObject.put("name", packageInfo.applicationInfo.loadLabel(pm)
						.toString());
				jsonObject.put("version", packageInfo.versionName);
				jsonObject.put("versioncode", packageInfo.versionCode);
				jsonObject.put("userapp", filterApp(packageInfo.applicationInfo));
				jsonObject.put("package", packageInfo.packageName);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			// Appended outside the try, so a failed put still yields one, possibly partial, entry
			// per package.
			jsonArray.put(jsonObject);
		}
		return jsonArray;
	}

	/**
	 * @see 检测当前应用是否为用户应用
	 * 
	 * @param info
	 * @return
	 */
	private static boolean filterApp(ApplicationInfo info)
	{
		// An updated system app counts as a user app; otherwise only a clear FLAG_SYSTEM does.
		// E.g. a preinstalled app updated later carries both flags and returns true.
		if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
		{
			return true;
		}
		else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
		{
			return true;
		}
		return false;
	}
	
	
	public static String isInstallMock(Context mContext) {
		File fileTemp = mContext.getCacheDir();
		CAMLog.e("MockLocAppCheck", "当前应用缓存目录：" + fileTemp.getParent());

		// A null or empty map skips every pass and returns an empty string.
		mockAppMap = CAMApp.getInstance().getAppInfos();
		if (mockAppMap != null && mockAppMap.size() > 0) {
			Set<Map.Entry<String, String>> sets = mockAppMap.entrySet();
			// Direct path checks run only below API 26.
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				for (Map.Entry<String, String> entry : sets) {
					// Each package is tried as a directory and an .apk, plain and then with
					// suffixes -1 to -10; for key a.b that is /data/app/a.b/ and
					// /data/app/a.b.apk, then /data/app/a.b-1/ through /data/app/a.b-10.apk.
					String filePath = "/data/app/" + entry.getKey();
					File fileTemp1 = new File(filePath + File.separator);
					File fileTemp2 = new File(filePath + ".apk");
					if (fileTemp1.exists() || fileTemp2.exists()) {
						CAMLog.e("MockLocAppExist", "检测到模拟位置软件" + entry.getValue() + "，地址：" + filePath);
						return entry.getValue();
					} else {
						for (int i = 1; i < 11; i++) {
							String filePathNew = "/data/app/" + entry.getKey() + "-" + i;
							File fileTemp1New = new File(filePathNew + File.separator);
							File fileTemp2New = new File(filePathNew + ".apk");
							if (fileTemp1New.exists() || fileTemp2New.exists()) {
								CAMLog.e("MockLocAppExist", "检测到模拟位置软件" + entry.getValue() + "，地址：" + filePathNew);
								return entry.getValue();
							}
						}
					}
				}
			}

			// Never null, as errors yield an empty list; matching by substring also hits packages
			// whose names merely contain a key.
			ArrayList<String> installList = getInstallListByRuntime();
			if (installList != null) {
				for (Map.Entry<String, String> entry : sets) {
					for (String line : installList) {
						if (!TextUtils.isEmpty(line) && line.contains(entry.getKey())) {
							CAMLog.e("MockLocAppExist", "检测到模拟位置软件" + entry.getValue());
							return entry.getValue();
						}
					}
				}
			}
			
			// The cache dir's parent is this app's data path; a listed package name found inside
			// it is reported as a match.
			if (mContext.getCacheDir() != null) {
				String currentAppNormalPath = mContext.getCacheDir().getParent();
				for (Map.Entry<String, String> entry : sets) {
					if(currentAppNormalPath.contains(entry.getKey())) {
						CAMLog.e("MockLocAppExist", "检测到模拟位置软件" + entry.getValue()+"，存在分身");
						return entry.getValue();
					}
				}
			}

			// 已安装的用户应用中包含模拟位置软件则返回其名称
			PackageManager pm = mContext.getPackageManager();// 包管理器
			// Last pass: only user apps per filterApp count, and the label from the package
			// manager is returned instead of the map value.
			List<PackageInfo> packagesInfo =
					pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
			for (PackageInfo packageInfo : packagesInfo) {
				if (filterApp(packageInfo.applicationInfo)) {
					if (mockAppMap.containsKey(packageInfo.packageName)) {
						try {
							// A label that fails to load is skipped and the scan continues.
							return packageInfo.applicationInfo.loadLabel(pm)
									.toString();
						} catch (Throwable e) {
						}
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * 用shell命令获取第三方应用安装列表
	 */
	private static ArrayList<String> getInstallListByRuntime() {
		ArrayList<String> list = new ArrayList<String>();
		final String COMMAND = "pm list packages -3";
		try {
			// pm prints lines like package:<name>, which the contains check in isInstallMock
			// relies on.
			Process proc = Runtime.getRuntime().exec(COMMAND);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));
			String line = "";
			while ((line = reader.readLine()) != null) {
				CAMLog.e("runCommand, line=" + line);
				list.add(line);
			}
		} catch (IOException e) {
			// On an IOException the lines read so far are returned.
			CAMLog.e("runCommand,e=" + e);
		}

		return list;
	}
	
	private class MockApp{
		public MockApp(String name,String path){
			this.name = name;
			this.path = path;
		}
		public String name;
		public String path;
	}
	
}
