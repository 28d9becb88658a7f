/*
 * Checks for a newer app version: the installed version name is read and the server's upgrade map
 * is fetched on a background thread, then on the UI thread a newer fileVersion copies download
 * URL, force flag, release notes and image URL into UpGradeManager's static fields. A fresh
 * UpGradeManager then checks the upgrade status every time, so the dialog decision rests on those
 * static fields, which keep values from an earlier check when this one finds nothing newer.
 * currentVersion is written in doInBackground and read in onPostExecute, relying on AsyncTask
 * running them in that order.
 */
package com.dravanex.car.functionModule.upgrade;

import android.app.Activity;
import android.os.AsyncTask;

import com.dravanex.applib.utils.AppUtils;
import com.dravanex.applib.utils.CastUtil;
import com.dravanex.car.common.MainApplication;
import com.dravanex.car.network.netManager.AppNetManager;

import java.util.Map;

/**
 * 检查APP更新的异步请求任务
 */

public class CheckUpgradeAsyncTask extends AsyncTask<String, Integer, Map<String, String>> {

	private Activity mActivity;
	private String currentVersion;

	public CheckUpgradeAsyncTask(Activity activity) {
		super();
		this.mActivity = activity;
	}

	@Override
	protected Map<String, String> doInBackground(String... params) {
		currentVersion = AppUtils.getAppVersion(MainApplication.getContext());
		return AppNetManager.checkUpgrade();
	}

	@Override
	protected void onPostExecute(Map<String, String> result) {
		// A null result skips the copy but still runs the status check below.
		if (null != result) {
			String serverFileVersion=result.get("fileVersion");
			if (null!=serverFileVersion&& needUpgrade(serverFileVersion, currentVersion)) {//如果fileVersion>currentVersion
				UpGradeManager.upgradeUrl = result.get("downloadUrl");	//这个是下载地址
				UpGradeManager.upgradeTag = result.get("forceFlag"); //forceFlag:是否强制更新
				UpGradeManager.upgradeContent = result.get("release"); // 更新的具体内容
				UpGradeManager.upgradeImgUrl = result.get("updateImage");
			}
		}
		// 检查升级状态并按需弹窗
		UpGradeManager upGradeManager = new UpGradeManager(mActivity);
		upGradeManager.checkUpgradeStatus();
	}

	/**
	 * 判断是否需要更新
	 * 
	 * @param newVersionName 服务器上最新app版本号
	 * @param currentVersionName 当前安装的app版本号
	 */
	public static boolean needUpgrade(String newVersionName, String currentVersionName) {
		// Compares dot-separated parts in order, passing 0 as the fallback to CastUtil.cast; the
		// first differing part decides, so "3.1.1" vs "3.1.0" is true and "3.0.9" vs "3.1.0" is
		// false.
		boolean result = false;
		if (newVersionName == null) {
			return result;
		}
		String[] newVersion = newVersionName.split("\\.");
		String[] currentVersion = currentVersionName.split("\\.");
		if (currentVersion.length <= newVersion.length) {
			if (currentVersion.length == newVersion.length) { // 3.1.1 3.1.0
				for (int i = 0; i < currentVersion.length; i++) {
					if (CastUtil.cast(newVersion[i], 0) > CastUtil.cast(currentVersion[i], 0)) {
						result = true;
						break;
					}
					if (CastUtil.cast(newVersion[i], 0) < CastUtil.cast(currentVersion[i], 0)) {
						break;
					}
				}
			} else { // 3.1.1.1 3.1.0
				boolean smaller = false;
				for (int i = 0; i < currentVersion.length; i++) {
					if (CastUtil.cast(newVersion[i], 0) > CastUtil.cast(currentVersion[i], 0)) {
						result = true;
						break;
					}
					if (CastUtil.cast(newVersion[i], 0) < CastUtil.cast(currentVersion[i], 0)) {
						smaller = true;
						break;
					}
					if ((i == currentVersion.length - 1) && !smaller) {
						for (int j = currentVersion.length; j < newVersion.length; j++) {
							if (CastUtil.cast(newVersion[j], 0) > 0) {
								result = true;
								break;
							}
						}
					}
				}
			}
		} else {
			for (int i = 0; i < newVersion.length; i++) {
				if (CastUtil.cast(newVersion[i], 0) > CastUtil.cast(currentVersion[i], 0)) {
					result = true;
					break;
				}
				if (CastUtil.cast(newVersion[i], 0) < CastUtil.cast(currentVersion[i], 0)) {
					break;
				}
			}
		}
		return result;
	}
}
