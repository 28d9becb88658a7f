/*
 * Static helpers that tie the app's in-app web screen to H5 pages. They open that screen with a
 * URL, fill device and app values into URL placeholders, and answer JavaScript bridge commands.
 * Most bridge handlers read commandId, callback and command from the request map and build a JSON
 * reply with wrapH5ResponseParameters. The resulting "javascript:callback('json')" URL goes back
 * to the WebView, usually through loadRsp. Heavier work (image compression, camera image encoding,
 * image saving, splash download, payment) runs in async tasks that deliver the reply when done.
 */
package com.dravanex.car.functionModule.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.dravanex.applib.manager.ProgressDialogManager;
import com.dravanex.applib.utils.AppUtils;
import com.dravanex.applib.utils.DeviceUtils;
import com.dravanex.applib.utils.ImageCacheUtil;
import com.dravanex.applib.utils.ImageCompressByPramsUtil;
import com.dravanex.applib.utils.LogUtils;
import com.dravanex.applib.utils.StringUtil;
import com.dravanex.applib.utils.ToastUtil;
import com.dravanex.car.R;
import com.dravanex.car.common.MainApplication;
import com.dravanex.car.common.manager.SPManager;
import com.dravanex.car.functionModule.launch.view.MainActivity;
import com.dravanex.car.functionModule.pay.GetPayInfoTask;
import com.dravanex.car.network.netManager.BaseNetManager;
import com.dravanex.car.util.IntentUtils;
import com.dravanex.image.GetPicActivity;
import com.dravanex.network.HttpClientManager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.core.AsyncTask;

public class WebviewManager {
	private final static String TAG = "WebviewManager";

	/**
	 * Sentinel meaning no result is expected: enter uses plain startActivity for this value, and
	 * any other value requires the context to be an Activity.
	 */
	public static final int DEFAULT_REQUEST_CODE = -1;

	/**
	 * 进入浏览器页面activity
	 *
	 * @param context
	 *            acontext
	 * @param url
	 *            传入url地址
	 */
	public static void enter(Context context, String url) {
		enter(context, false, url, false, DEFAULT_REQUEST_CODE);
	}

	/**
	 * 进入浏览器页面activity
	 *
	 * @param context
	 *            acontext
	 * @param newtask
	 *            是否在另一个task中打开此Activity
	 * @param url
	 *            传入的url地址
	 * @param push
	 *            是否是推送消息
	 */
	public static void enter(Context context, boolean newtask, String url, boolean push) {
		enter(context, newtask, url, push, DEFAULT_REQUEST_CODE);
	}

	/**
	 * Delegates with clearTop false, so the request code is honoured.
	 */
	public static void enter(Context context, boolean newTask, String url, boolean isPush, int requestCode) {
		enter(context, newTask, url, isPush, false, requestCode);
	}

	/**
	 * 进入浏览器页面activity
	 *
	 * @param context
	 *            context
	 * @param newTask
	 *            是否在新的task打开
	 * @param url
	 *            url
	 * @param push
	 *            是否为push消息
	 * @param clearTop
	 *            是否需要在退出该页面后返回到首页
	 * @param requestCode
	 *            the result hanler code
	 */
	public static void enter(Context context, boolean newTask, String url, boolean push, boolean clearTop, int requestCode) {

		// The Intent is built before the URL check, so an empty URL simply drops it, including any
		// NEW_TASK flag set below.
		Intent intent = new Intent();
		if (newTask) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// A null or empty URL shows a short toast and opens nothing.
		if (TextUtils.isEmpty(url)) {
			ToastUtil.toastShort(context, R.string.system_busy);
			return;
		}
		intent.putExtra("url", url);
		// The isPush extra is added only for push launches; for other launches it is absent rather
		// than false.
		if (push) {
			intent.putExtra("isPush", push);
		}
		intent.setClass(context, CommonWebViewFragmentActivity.class);
		// Starts the home screen and the web screen as one stack with the web screen on top, so
		// leaving it lands on MainActivity; requestCode is ignored on this path.
		if (clearTop) {
			Intent homeIntent = new Intent(context, MainActivity.class);
			Intent[] intents = new Intent[] { homeIntent, intent };
			context.startActivities(intents);

		} else {
			// Any request code other than the sentinel casts context to Activity, so callers must
			// pass an Activity there.
			if (DEFAULT_REQUEST_CODE != requestCode) {
				((Activity) context).startActivityForResult(intent, requestCode);
			} else {
				context.startActivity(intent);
			}
		}

	}

	/**
	 * The Intent's "url" extra wins, and originalUrl is only the fallback when that extra is
	 * missing or empty; either way placeholders are then substituted.
	 */
	public static String getUrl(Activity activity, String originalUrl) {
		Intent intent = activity.getIntent();
		String url = intent.getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			url = originalUrl;
		}

		url = replaceUrl(url);
		return url;
	}

	/**
	 * 对URL中的特殊字符进行替换
	 *
	 * @param url
	 * @return
	 */
	public static String replaceUrl(String url) {
		String userId = DeviceUtils.getDeviceId();
		// Null or empty URLs are returned unchanged.
		if (!TextUtils.isEmpty(url)) {
			// userId
			if (url.contains("<userid>") && !TextUtils.isEmpty(userId)) {
				// Userid placeholders stay as they are when the device id is empty.
				url = url.replace("<userid>", userId);
			}
			if (url.contains("{userid}") && !TextUtils.isEmpty(userId)) {
				url = url.replace("{userid}", userId);
			}

			// lng
			if (url.contains("<lng>")) {
				// Longitude and latitude placeholders are filled with the literal text "null", the
				// same value getSymbol returns for lng and lat.
				url = url.replace("<lng>", "null");
			}
			if (url.contains("{lng}")) {
				url = url.replace("{lng}", "null");
			}

			// lat
			if (url.contains("<lat>")) {
				url = url.replace("<lat>", "null");
			}
			if (url.contains("{lat}")) {
				url = url.replace("{lat}", "null");
			}

			// App version
			if (url.contains("<version>")) {
				// The version is looked up only when a placeholder needs it.
				String appVersion = AppUtils.getAppVersion(MainApplication.getContext());
				url = url.replace("<version>", appVersion);
			}
			if (url.contains("{version}")) {
				String appVersion = AppUtils.getAppVersion(MainApplication.getContext());
				url = url.replace("{version}", appVersion);
			}

			// channel
			if (url.contains("<channel>")) {
				String channel = AppUtils.getChannel();
				url = url.replace("<channel>", channel);
			}
			if (url.contains("{channel}")) {
				String channel = AppUtils.getChannel();
				url = url.replace("{channel}", channel);
			}

			// phone, city and accountId placeholders are left unreplaced
		}
		return url;
	}

	/**
	 * 获取一个完整的URL去掉携带的参数
	 * 
	 * @param preUrl
	 *            preUrl
	 * @return String
	 */
	public static String getPreUrl(String preUrl) {
		String[] split_list = preUrl.split("\\?");
		if (split_list.length > 1) {
			return split_list[0];
		}
		return "";
	}

	public static String replaceUserAgent(Context context, String userAgent) {
		String appVersion = AppUtils.getAppVersion(context);

		// Formats the app name and version into a string resource and appends it, after one space,
		// to the WebView's existing agent.
		String replaceAgent = context.getString(R.string.webview_private_agent, BaseNetManager.APP_NAME_VALUE, appVersion);

		return userAgent + " " + replaceAgent;
	}

	public static void startApp(Context context, Class<?> activity) {

		// The application context is used, so NEW_TASK is required to start an activity from it.
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), activity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

	/**
	 * 进行图片压缩
	 * 
	 * @param context
	 *            context
	 * @param data
	 *            data
	 * @param asyncTaskInterface
	 *            压缩后回调
	 */
	public static void compressPicture(Context context, final Intent data, ImageCompressByPramsUtil.AsyncTaskInterface asyncTaskInterface) {
		// The context is cast, so it must be an Activity.
		final Activity activity = (Activity) context;
		// "resource" holds the H5 request as JSON; when it is absent or empty the method returns
		// and the callback is never invoked.
		final String params = data.getStringExtra("resource");

		if (TextUtils.isEmpty(params)) {
			return;
		}

		Gson gson = new Gson();
		// Gson reads a JSON object into a Map and numbers into Double, so a JSON quality of 80 is
		// passed on as the string "80.0".
		Map map = gson.fromJson(params, Map.class);
		Object objData = map.get("data");

		String maxWidth = "";
		String maxHeight = "";
		String quality = "";

		// A missing or empty "data" leaves quality, maxWidth and maxHeight as empty strings, which
		// go to the compressor as they are.
		if (null != objData && !"".equals(objData.toString())) {
			// If "data" is not a JSON object, the cast fails, the error is logged and the empty
			// defaults remain.
			try {
				Map mapData = (Map) objData;
				quality = mapData.get("quality") == null ? "" : mapData.get("quality").toString().trim();
				maxWidth = mapData.get("maxWidth") == null ? "" : mapData.get("maxWidth").toString().trim();
				maxHeight = mapData.get("maxHeight") == null ? "" : mapData.get("maxHeight").toString().trim();
			} catch (Exception e) {
				LogUtils.e("compressPicture", e);
			}
		}

		// 150 * 1024 = 153600, passed to the compressor as its size cap.
		int maxSize = 150 * 1024;

		/** 进行图片压缩 **/
		ImageCompressByPramsUtil mc = new ImageCompressByPramsUtil(activity, quality, maxWidth, maxHeight,
				asyncTaskInterface, maxSize);
		mc.execute();
	}

	/**
	 * 进行照相后处理
	 * 
	 * @param getPictureCallback
	 *            getPictureCallback
	 * @param data
	 *            data
	 * @param path
	 *            path
	 * @param browser
	 *            browser
	 */
	public static void handleCameraData(final String getPictureCallback, final String data, final String path,
			final WebView browser) {
		// data is the original H5 request JSON; when it is empty no reply is sent at all.
		if (TextUtils.isEmpty(data)) {
			return;
		}

		// Reading the image and Base64 encoding happen in doInBackground; the finished script is
		// loaded in onPostExecute.
		AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String commandId = "";
				String command = "";
				String rsp = "";
				try {
					Gson gson = new Gson();
					Map map = gson.fromJson(data, Map.class);
					commandId = map.get("commandId") == null ? "" : map.get("commandId").toString().trim();
					command = map.get("command") == null ? "" : map.get("command").toString().trim();

					// The picture is read from path through the LRU bitmap cache and then encoded
					// to a Base64 string.
					Bitmap bitmap = ImageCacheUtil.getBitmapForPathWithLru(path);
					String byte64Str = ImageCacheUtil.bitmap2String(bitmap);

					Map dataMap = new HashMap();
					// The data-URI prefix lets the page use the value directly as an image source.
					byte64Str = "data:image/jpeg;base64," + byte64Str;
					dataMap.put("dataBase64", byte64Str);

					rsp = WebviewManager.wrapH5ResponseParameters(getPictureCallback, commandId, command, 0, "", dataMap);
				} catch (Exception e) {
					LogUtils.e("", e);
				}
				return rsp;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				browser.loadUrl(result);
			};
		};
		asyncTask.execute();
	}

	public static void saveImage(final Activity activity, final Map requestMap, final WebView browser) {
		// The request map must contain a Map under "data". The request map itself becomes the
		// reply, so its callback, commandId and command are kept while status and data are
		// overwritten.
		Map data = (Map) requestMap.get("data");
		String imageName = StringUtil.nullToEmpty(data.get("imageName"));
		final String imageBase64 = StringUtil.nullToEmpty(data.get("imageBase64"));

		// A missing name or missing Base64 data answers at once with status "1", a fixed message
		// and empty data.
		if (TextUtils.isEmpty(imageName) || TextUtils.isEmpty(imageBase64)) {
			requestMap.put("status", "1");
			requestMap.put("message", "图片名称为空或者Base64数据为空");
			requestMap.put("data", "");
			browser.loadUrl(wrapH5ResponseParameters(requestMap));
			return;
		} else {
			android.os.AsyncTask<Void, Void, Boolean> asyncTask = new android.os.AsyncTask<Void, Void, Boolean>() {
				// Each task holds its own dialog, shown before the background work starts and
				// closed after the reply is sent.
				ProgressDialog progressDialog = null;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					if (null == progressDialog || !progressDialog.isShowing()) {
						progressDialog = ProgressDialogManager.show(activity, true);
					}
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					boolean result = false;
					Bitmap bitmap = ImageCacheUtil.base642Bitmap(imageBase64);
					if (null != bitmap) {
						// Images go into a VehicleViolation folder under the image cache path,
						// which is created on demand.
						String sdCardPath = ImageCacheUtil.getPath() + File.separator + "VehicleViolation";
						File sdCardFile = new File(sdCardPath);
						if (!sdCardFile.exists()) {
							sdCardFile.mkdirs();
						}
						String imagePath = sdCardPath + File.separator + imageName + ".jpg";
						// A name that resolves outside the folder is refused. For example,
						// imageName "../x" gives VehicleViolation/../x.jpg, whose canonical path
						// lies outside, so nothing is written and the reply is status "2".
						if (!isInsideFolder(sdCardFile, new File(imagePath))) {
							return false;
						}
						final File file = ImageCacheUtil.saveBitmapByPath(bitmap, imagePath);
						if (null != file && file.exists()) {
							// Success is reported only when the file exists and the activity is
							// still alive; the gallery notification must run on the UI thread,
							// hence runOnUiThread.
							if (null != activity && !activity.isFinishing()) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AppUtils.notifyAlbumChange(activity, file);
									}
								});
								result = true;
							}
						}
					}

					return result;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// Status strings here are "0" for saved and "2" for a failed decode, a refused
					// path, a failed write or a finished activity.
					requestMap.put("status", result ? "0" : "2");
					requestMap.put("data", "");

					browser.loadUrl(wrapH5ResponseParameters(requestMap));

					ProgressDialogManager.closePdIfExisted(progressDialog);
				};
			};
			asyncTask.execute();
		}
	}

	/**
	 * 封装返回H5结果参数
	 * 
	 * @param map
	 *            需要返回结果的参数
	 */
	public static String wrapH5ResponseParameters(@Nullable Map map) {
		// A null map yields "", which callers then load as is.
		if (map == null) {
			LogUtils.e(TAG, "JS-SDK<--wrapH5ResponseParameters(Map map):error null");
			return "";
		}
		Gson gson = new Gson();
		// The whole request map is serialized, callback included, so the reply echoes everything
		// the page sent.
		String rspToH5 = gson.toJson(map, Map.class);
		String returnValue = "javascript:" + map.get("callback") + "(\'" + rspToH5 + "\')";
		LogUtils.e(TAG, "JS-SDK<--" + returnValue);
		return returnValue;
	}

	/**
	 * 封装返回H5结果参数
	 *
	 * @param callback
	 *            JS传过来的callback函数名，用来执行哟
	 * @param commandId
	 *            响应ID
	 * @param command
	 *            命令
	 * @param status
	 *            错误码
	 * @param message
	 *            信息
	 * @param data
	 *            数据
	 * @return String
	 */
	public static String wrapH5ResponseParameters(String callback, String commandId, String command,
			int status, String message, Object data) {
		// The reply always has these five keys. status is numeric here, unlike the string statuses
		// saveImage writes, and callback is kept outside the JSON.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("commandId", commandId);
		map.put("command", command);
		map.put("status", status);
		map.put("message", message);
		map.put("data", data);

		Gson gson = new Gson();
		String rspToH5 = gson.toJson(map, Map.class);
		String returnValue = "javascript:" + callback + "(\'" + rspToH5 + "\')";
		LogUtils.e(TAG, "JS-SDK<--" + returnValue);
		return returnValue;
	}

	/**
	 * 在WebView线程中加载返回给H5的结果
	 * 
	 * @param url
	 *            要加载的javascript地址
	 * @param browser
	 *            browser
	 */
	public static void loadRsp(final String url, final WebView browser) {
		// WebView methods must run on its UI thread; posting lets handlers called from the
		// JavaScript bridge thread deliver replies.
		browser.post(new Runnable() {
			public void run() {
				browser.loadUrl(url);
			}
		});
	}

	/**
	 * 执行页面上的js方法，执行结果通过myjavascript.cxyFunctionNoExisted回报
	 * 
	 * @param browser
	 *            browser
	 * @param functionName
	 *            功能名称
	 * @param params
	 *            参数
	 */
	public static void callH5Method(final WebView browser, final String functionName, final String... params) {
		// A null browser or an empty function name does nothing.
		if (browser != null && !TextUtils.isEmpty(functionName)) {
			browser.post(new Runnable() {
				public void run() {
					// Builds "javascript:try { fn(a,b);
					// myjavascript.cxyFunctionNoExisted('fn','true');} catch (error)
					// {myjavascript.cxyFunctionNoExisted('fn','false')}", so the page reports
					// 'false' when fn is undefined or throws.
					StringBuffer sb = new StringBuffer();
					sb.append("javascript:try { ");
					sb.append(functionName + "(");
					// Parameters are inserted raw, so string arguments must already be quoted
					// JavaScript literals: params "'a'" and "1" give fn('a',1), and a null array
					// gives fn().
					if (params != null) {
						int length = params.length;
						for (int i = 0; i < length; i++) {
							if (i == length - 1) {
								sb.append(params[i]);
							} else {
								sb.append(params[i] + ",");
							}
						}
					}
					sb.append("); myjavascript.cxyFunctionNoExisted('" + functionName + "','true');");
					sb.append("}");

					sb.append(" catch (error) {");
					sb.append("myjavascript.cxyFunctionNoExisted('" + functionName + "','false')");
					sb.append("}");

					browser.loadUrl(sb.toString());
				}
			});

		}
	}

	public static void getNetWorkStatus(Map<String, Object> mapR, Context context, WebView browser) {
		// Missing commandId, callback or command become empty strings; the network type is
		// returned as its string form under "netstat".
		String commandId = mapR.get("commandId") == null ? "" : mapR.get("commandId").toString();
		String callback = mapR.get("callback") == null ? "" : mapR.get("callback").toString();
		String command = mapR.get("command") == null ? "" : mapR.get("command").toString();
		String netstat = String.valueOf(DeviceUtils.getNetworkType());
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("netstat", netstat);
		String rspToH5 = wrapH5ResponseParameters(callback, commandId, command, 0, "", dataMap);
		loadRsp(rspToH5, browser);
	}

	public static void startCamera(Fragment fragment) {
		// Opens the picture screen with default builder settings; its result is delivered to the
		// fragment's activity, not handled here.
		GetPicActivity.Builder builder = new GetPicActivity.Builder();
		GetPicActivity.enter(fragment.getActivity(), builder);
	}

	public static void handlePayResult(Context activity, WebView browser, Map<String, Object> requestMap, Map<String, Object> dataMap) {
		// dataMap is passed through unchanged as the reply data, always with status 0.
		String commandId = requestMap.get("commandId") == null ? "" : requestMap.get("commandId").toString();
		String callback = requestMap.get("callback") == null ? "" : requestMap.get("callback").toString();
		String command = requestMap.get("command") == null ? "" : requestMap.get("command").toString();
		String rspToH5 = wrapH5ResponseParameters(callback, commandId, command, 0, "", dataMap);
		loadRsp(rspToH5, browser);
	}

	public static String getTitleByUrl(List<TitleUrl> titleUrls, String url, boolean matchType) {
		boolean isMatchUrl = false;
		String title = "";
		// The first pass looks for an exact URL match in list order, and the first hit wins.
		for (TitleUrl tu : titleUrls) {
			String matchUrl = tu.getUrl();
			if (url.equals(matchUrl)) {
				title = tu.getTitle();
				isMatchUrl = true;
				break;
			}
		}

		if (!isMatchUrl && matchType) {
			for (TitleUrl tu : titleUrls) {
				String matchUrl = tu.getUrl();
				String preUrl = getPreUrl(matchUrl);
				String currentUrl = getPreUrl(url);
				if (!TextUtils.isEmpty(currentUrl) && currentUrl.equals(preUrl)) {
					title = tu.getTitle();
					break;
				}
			}
		}

		return title;
	}

	/**
	 * 返回H5所请求的设备及用户参数
	 * 
	 * @param mapR
	 *            mapR
	 * @param context
	 *            context
	 * @param browser
	 *            browser
	 */
	public static void getSymbol(Context context, WebView browser, Map<String, Object> mapR) {
		// Only the keys named in the request's "data" are answered; the values the page sent under
		// them are ignored.
		String commandId = mapR.get("commandId") == null ? "" : mapR.get("commandId").toString();
		String callback = mapR.get("callback") == null ? "" : mapR.get("callback").toString();
		String command = mapR.get("command") == null ? "" : mapR.get("command").toString();

		Map<String, Object> dataMap = new HashMap<String, Object>();

		Object objData = mapR.get("data");
		if (null != objData) {
			try {
				Map data = (Map) objData;
				if (data.containsKey("userid")) {
					dataMap.put("userid", DeviceUtils.getDeviceId());
				}
				if (data.containsKey("lng")) {
					// Longitude and latitude are always the text "null".
					dataMap.put("lng", "null");
				}

				if (data.containsKey("lat")) {
					dataMap.put("lat", "null");
				}
				if (data.containsKey("version")) {
					dataMap.put("version", AppUtils.getAppVersion(context));
				}
				if (data.containsKey("channel")) {
					dataMap.put("channel", AppUtils.getChannel());
				}
				// phone is not returned
				if (data.containsKey("city")) {
					// The city comes from the "location" preferences file opened in mode 0
					// (private), defaulting to "".
					String defaultCity = context.getSharedPreferences("location", 0).getString("city", "");
					dataMap.put("city", defaultCity);
				}
				if (data.containsKey("accountId")) {
					// accountId and token are always answered with empty strings.
					dataMap.put("accountId", "");
				}
				if (data.containsKey("token")) {
					dataMap.put("token", "");
				}

				if (data.containsKey("carId")) {
					// carId and carNumber are read from the top level of the request, not from
					// "data". A non-string value there throws, and the handler below then clears
					// the reply.
					String carId = mapR.containsKey("carId") ? (String) mapR.get("carId") : "";
					String carIdStr = StringUtil.nullToEmpty(carId);
					dataMap.put("carId", carIdStr);
				}
				if (data.containsKey("carNumber")) {
					String carNumber = mapR.containsKey("carNumber") ? (String) mapR.get("carNumber") : "";
					carNumber = StringUtil.nullToEmpty(carNumber);
					dataMap.put("carNumber", carNumber);
				}

			} catch (Exception e) {
				LogUtils.e(TAG, e);
				dataMap = new HashMap<String, Object>();
			}
		}

		String rspToH5 = wrapH5ResponseParameters(callback, commandId, command, 0, "",
				dataMap);

		loadRsp(rspToH5, browser);
	}

	/**
	 * 扫描二维码
	 * 
	 * @param context
	 *            activity
	 * @param browser
	 *            WebView
	 * @param mapR
	 *            custom params
	 * @param result
	 *            scan result
	 */
	public static void scanTwoDimension(Context context, WebView browser, Map<String, Object> mapR, String result) {
		String commandId = mapR.get("commandId") == null ? "" : mapR.get("commandId").toString();
		String callback = mapR.get("callback") == null ? "" : mapR.get("callback").toString();
		String command = mapR.get("command") == null ? "" : mapR.get("command").toString();
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// A null scan result is sent as an empty string.
		dataMap.put("dimensionContent", StringUtil.nullToEmpty(result));
		String rspToH5 = wrapH5ResponseParameters(callback, commandId, command, 0,
				"", dataMap);
		loadRsp(rspToH5, browser);
	}

	/**
	 * 调用系统浏览器
	 *
	 * @param context
	 *            context
	 * @param url
	 *            url
	 */
	public static void jumpToOutBrowser(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Starts the view only when some activity can handle it; otherwise nothing happens and no
		// error is shown.
		if (IntentUtils.isActivityIntentAvailable(context, intent)) {
			context.startActivity(intent);
		}
	}

	/**
	 * 设置闪屏显示背景图片
	 *
	 * @param browser
	 *            browser
	 * @param data
	 *            data
	 */
	public static void updateSplashImageUrl(WebView browser, Map data) {
		// The request must carry its parameters as a Map under "data"; without it the method
		// returns before anything is stored.
		Map mapData = (Map) data.get("data");
		final String commandId = StringUtil.nullToEmpty(data.get("commandId"));
		final String callBack = StringUtil.nullToEmpty(data.get("callback"));
		final String command = StringUtil.nullToEmpty(data.get("command"));

		if (mapData == null) {
			return;
		}

		// The stored URL is overwritten even when imageURL is empty, so an empty value replaces
		// the previous one.
		final String splashImageUrl = StringUtil.nullToEmpty(mapData.get("imageURL"));
		/* 保存图片地址到SP中 */
		SPManager.set("splash_image_url", splashImageUrl);

		if (!TextUtils.isEmpty(splashImageUrl)) {

			AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The download and decode run in the background; a null response skips saving,
					// and the decoded bitmap is cached under its URL.
					byte[] bitmapByte = HttpClientManager.httpGetResourceWithoutEncrypt(splashImageUrl);
					if (bitmapByte != null) {
						ImageCacheUtil.saveImageByUrl(BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length), splashImageUrl);
					}
					return null;
				}
			};

			asyncTask.execute();
		}
	}

	/**
	 * 原生支付
	 */
	public static void nativePay(final Activity activity, final WebView browser, final Map map) {
		// A finishing or missing activity, or a null map, returns without any reply to the page.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (map == null) {
			return;
		}
		String payInfo = "";
		// A "data" value that is not an object is logged and leaves payInfo empty.
		try {
			Map data = (Map) map.get("data");
			if (data != null) {
				payInfo = StringUtil.nullToEmpty(data.get("payInfo"));
			}
		} catch (Exception e) {
			LogUtils.e("",e);
		}

		// GetPayInfoTask.isWorking is shared static state that blocks a second concurrent payment.
		// A busy task and an empty payInfo both get the same failure reply with the same fixed
		// message.
		if (GetPayInfoTask.isWorking || TextUtils.isEmpty(payInfo)) {
			responseNativePay(browser, map, false, "正在支付，请稍后");
			return;
		}

		// The listener turns the task outcome into the page reply: success with an empty message,
		// or failure carrying the task's error message.
		GetPayInfoTask task = new GetPayInfoTask(activity, payInfo, new GetPayInfoTask.OnFinishListener() {
			@Override
			public void onSuccess() {
				responseNativePay(browser, map, true, "");
			}

			@Override
			public void onError(@NonNull String message) {
				responseNativePay(browser, map, false, message);
			}
		});
		task.execute();
	}

	/**
	 * response the native pay result
	 * 
	 * @param browser
	 *            the webview
	 * @param map
	 *            the data received from H5
	 * @param result
	 *            the result
	 * @param message
	 *            the descriptor
	 */
	public static void responseNativePay(WebView browser, Map map, boolean result, String message) {
		String commandId = StringUtil.nullToEmpty(map.get("commandId"));
		String callback = StringUtil.nullToEmpty(map.get("callback"));
		String command = StringUtil.nullToEmpty(map.get("command"));

		// Status 0 means paid and -1 failed; the data is always an empty map and a null message is
		// sent as "".
		int status = result ? 0 : -1;

		Map<String, Object> dataMap = new HashMap<>();

		String rspToH5 = wrapH5ResponseParameters(callback, commandId, command, status, StringUtil.nullToEmpty(message),
				dataMap);

		loadRsp(rspToH5, browser);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
	 * keeps a sibling such as VehicleViolation2/a.jpg from counting as inside VehicleViolation. An
	 * IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			LogUtils.e(TAG, e);
			return false;
		}
	}

	/**
	 * Title and URL pair searched by getTitleByUrl; both fields start as "", so unset entries
	 * return "" rather than null.
	 */
	public static class TitleUrl implements Serializable {
		private static final long serialVersionUID = -7128438444750919742L;
		String title = "";
		String url = "";

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}
	}

}
