/*
 * Shows the upgrade dialog, downloads the new package with a progress notification, and installs
 * it. The upgrade fields are static, filled by the upgrade check task and read here, and the
 * static isDownloading flag blocks a second download across all instances. checkUpgradeStatus
 * decides from the force flag whether to show showUpgradeDialog, whose confirm button calls
 * progressNotification. That method downloads on a new thread, updates the notification and button
 * text, and installs the file only after isSignedLikeInstalledApp confirms it matches the
 * installed package and signatures.
 */
package com.dravanex.car.functionModule.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravanex.applib.utils.AppUtils;
import com.dravanex.applib.utils.CastUtil;
import com.dravanex.applib.utils.DateUtil;
import com.dravanex.applib.utils.DeviceUtils;
import com.dravanex.applib.utils.DownLoadUtil;
import com.dravanex.applib.utils.ToastUtil;
import com.dravanex.car.R;
import com.dravanex.car.common.Constants;
import com.dravanex.car.common.MainApplication;
import com.dravanex.car.common.manager.SPManager;
import com.dravanex.car.util.IntentUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

public class UpGradeManager {

	// 更新状态
	public static final int RECOMMEND_UPGRADE = 0;
	/**
	 * Values the force flag parses to: "1" is forced, "0" recommended, and anything unparseable
	 * becomes NO_UPGRADE.
	 */
	public static final int FORCED_UPGRADE = 1;
	public static final int NO_UPGRADE = 2;

	/**
	 * One fixed id, so each progress update and the final install notice replace the same
	 * notification.
	 */
	private static final int NOTIFY_ID_UPDATE = 600730;

	/** 升级提醒有效时间，单位天 */
	private static final int UPGRADE_NOTIFY_IGNORE_VALIDITY = 3;

	// 升级更新标记
	public static String upgradeUrl = "";
	public static String upgradeTag = "";
	public static String forceUpgradeUrl = "";
	public static String upgradeContent = "";
	public static String upgradeImgUrl = "";


	private Activity mActivity = null;

	/**
	 * Per-instance guard; the check task builds a new manager each time, so it only stops repeats
	 * within one instance.
	 */
	public boolean upgradeDialogDisplayed = false;
	// 是否正在下载
	public static boolean isDownloading = false;

	Handler mHandler = new Handler();


	public UpGradeManager(Activity activity) {
		this.mActivity = activity;
	}

	// 判断升级状态
	public void checkUpgradeStatus() {
		// The dialog is only offered on Wi-Fi; on other networks upgradeDialogDisplayed stays
		// false, so a later call on this instance can still show it.
		if (mActivity == null || mActivity.isFinishing() || null == upgradeTag || upgradeDialogDisplayed) {
			return;
		} else if (DeviceUtils.getNetworkType() != DeviceUtils.NETTYPE_WIFI) { // 非wifi环境，不弹窗
			return;
		}
		int upType = CastUtil.cast(upgradeTag, NO_UPGRADE);
		switch (upType) {
		case RECOMMEND_UPGRADE:// 推荐更新
			upgradeDialogDisplayed = true;
			long cacheTime = CastUtil.cast(SPManager.getCacheTime("cache_time_upgrade"), 0L);
			long currentTime = Calendar.getInstance().getTimeInMillis();
			long distanceTime = DateUtil.getDayDistance(UPGRADE_NOTIFY_IGNORE_VALIDITY);
			// A recommended upgrade is shown again only when at least
			// UPGRADE_NOTIFY_IGNORE_VALIDITY days have passed since cancel stored
			// cache_time_upgrade; with no stored time it counts as 0, so the dialog shows.
			if ((currentTime - cacheTime) >= distanceTime) {
				// 稍作延迟后显示弹窗
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showUpgradeDialog();
					}
				},150);
			}
			break;
		case FORCED_UPGRADE:// 强制更新
			// A forced upgrade ignores the cancel cooldown and shows at once.
			upgradeDialogDisplayed = true;
			showUpgradeDialog();
			break;
		case NO_UPGRADE:
		default:
			break;
		}

	}

	// 显示升级弹窗
	public Dialog showUpgradeDialog() {
		// When forced, the cancel button is hidden, the dialog stays open after confirm, and Back
		// exits the app.
		boolean flag = "1".equals(upgradeTag);
		final Dialog dialog = new AlertDialog.Builder(mActivity).create();
		View view = LayoutInflater.from(mActivity).inflate(R.layout.view_alertdialog_update, null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		TextView tv_update_content = ((TextView) view.findViewById(R.id.tv_update_content));
		// Literal "//n" sequences in the release text become line breaks, and the text is prefixed
		// with the two_space string.
		tv_update_content.setText(MainApplication.getContext().getResources().getString(R.string.two_space) + (upgradeContent.contains("//n") ? upgradeContent.replace("//n", "\n") : upgradeContent));

		ImageView img_icon = (ImageView) view.findViewById(R.id.img_icon);
		final Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);

		MainApplication.getFinalBitmap().display(img_icon, upgradeImgUrl, null, null);
		if (flag) {
			view.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		}
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Stores the cancel time that checkUpgradeStatus compares with the three-day
				// window before offering a recommended upgrade again.
				SPManager.setCacheTime("cache_time_upgrade", "" + Calendar.getInstance().getTimeInMillis());
			}
		});

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Below Ice Cream Sandwich the URL is handed to a browser instead of being
				// downloaded in the app.
				if (AppUtils.getAndroidSDKVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeUrl));
					// 查看是否有可用的程序去处理这个Intent，以优雅的方式避免找不到应用程序启动而引起的崩溃问题
					boolean resolved = IntentUtils.isActivityIntentAvailable(mActivity, intent);
					if (resolved) {
						mActivity.startActivity(intent);
					} else {
						Toast.makeText(mActivity, "找不到浏览器", Toast.LENGTH_SHORT).show();
					}
				} else {
					// 显示通知
					if (isDownloading) {
						ToastUtil.toastShortInThread(mActivity, R.string.client_updating);
						return;
					} else {
						isDownloading = true;
						progressNotification(btn_confirm);
						// A recommended dialog closes once the download starts; a forced one stays
						// open so its confirm button can show progress and later trigger install.
						if ((!flag) && (null != dialog) && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}
			}

		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && "1".equals(upgradeTag)) {
					AppUtils.exit(mActivity);
				}
				// Returning false leaves the key event unconsumed.
				return false;
			}
		});

		// The width is set after show(), to the screen width minus DeviceUtils.dip2px of 60.
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = DeviceUtils.getScreenWidth(MainApplication.getContext()) - DeviceUtils.dip2px(MainApplication.getContext(), 60.0F);
		dialog.getWindow().setAttributes(params);
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * Runs the download on a new thread; UI updates go through runOnUiThread, and the notification
	 * is posted straight from that thread.
	 */
	public void progressNotification(final View noticeProgressView) {
		final NotificationManager mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		final NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(mActivity, Constants.APP_CHANNEL_ID);
		mNotifyBuilder.setContentTitle(AppUtils.getApplicationName(mActivity)).setContentText(mActivity.getString(R.string.loading)).setSmallIcon(R.drawable.ic_launcher);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 下载安装包
				File tFile = DownLoadUtil.getFile(upgradeUrl, new DownLoadUtil.DownLoadCallback() {
					@Override
					public void callback(int totalSize, int curSize) {
						// The pair (100, -1) is treated as a signal to stop, clearing
						// isDownloading without touching the notification.
						if (totalSize == 100 && curSize == -1) {
							isDownloading = false;
							return;
						} else {
							System.out.println("upgradeUrl = " + upgradeUrl);
							// Example: totalSize 2000 and curSize 500 give 0.25 * 100, so the text
							// reads 25%.
							String noticeText = "正在下载中" + (int) ((double) curSize / totalSize * 100d) + "%";
							mNotifyBuilder.setProgress(totalSize, curSize, false);
							// 发出通知
							mNotificationManager.notify(NOTIFY_ID_UPDATE, mNotifyBuilder.build());
							//下载完成
							if (totalSize <=  curSize){
								isDownloading = false;
								if(mActivity != null && !mActivity.isFinishing()) {
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											noticeProgressView.setEnabled(true);
										}
									});
								}
								noticeText = "点击安装";
							}
							if (noticeProgressView instanceof TextView && (mActivity != null && !mActivity.isFinishing())) {
								final String noticeTextFinal = noticeText;
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										((TextView) noticeProgressView).setText(noticeTextFinal);
									}
								});
							}
						}
					}
				});

				// Installation proceeds only for a downloaded file whose package name and
				// signatures match this app; otherwise a fail_to_download toast is shown.
				if (tFile != null && isSignedLikeInstalledApp(tFile)) {
					final Intent installIntent = AppUtils.getInstallIntent(mActivity, tFile);
					if (noticeProgressView != null) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								noticeProgressView.setEnabled(true);
								noticeProgressView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if (mActivity != null && !mActivity.isFinishing()) {
											mActivity.startActivity(installIntent);
										}
									}
								});
							}
						});
					}
					mNotifyBuilder.setContentText(mActivity.getString(R.string.can_install)).setProgress(0, 0, false);
					// FLAG_UPDATE_CURRENT with request code 0 lets a later download replace the
					// extras of the previous install intent.
					PendingIntent contentIntent = PendingIntent.getActivity(mActivity, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					mNotifyBuilder.setContentIntent(contentIntent);
					Notification notification = mNotifyBuilder.build();
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					mNotificationManager.notify(NOTIFY_ID_UPDATE, notification);
					// The installer is launched right away, and the button and notification also
					// allow a later install.
					AppUtils.installApk(tFile, mActivity);
				} else {
					ToastUtil.toastShortInThread(mActivity, mActivity.getString(R.string.fail_to_download));
				}
			}
		}).start();
	}

	/**
	 * 判断下载的安装包是否与当前应用包名一致且签名相同
	 */
	private boolean isSignedLikeInstalledApp(File apkFile) {
		// Signature arrays must be equal element by element in order; a missing archive, another
		// package name, missing signatures or a lookup failure all return false.
		PackageManager pm = mActivity.getPackageManager();
		String packageName = mActivity.getPackageName();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || !packageName.equals(archiveInfo.packageName) || archiveInfo.signatures == null) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			return installedInfo.signatures != null && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
