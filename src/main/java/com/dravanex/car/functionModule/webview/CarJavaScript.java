/*
 * Bridges a WebView page to native code. The page calls sendEventFromHTML with a JSON string
 * holding command, commandId and data, plus the name of a JS callback, and the command picks a
 * handler. A few handlers act here: phone call, go home, close the page, open a new web page and
 * take a picture. Most only attach the callback name and pass the parsed map to the AsyncCallback
 * supplied by the host. The picture flow is asynchronous: GetPicActivity hands back a path later,
 * and the result reaches AsyncCallback with a ready reply under responseJsUrl.
 */
package com.dravanex.car.functionModule.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.dravanex.applib.utils.AppUtils;
import com.dravanex.applib.utils.CastUtil;
import com.dravanex.applib.utils.ImageCacheUtil;
import com.dravanex.applib.utils.LogUtils;
import com.dravanex.applib.utils.StringUtil;
import com.dravanex.car.functionModule.launch.view.MainActivity;
import com.dravanex.car.widget.umeng.UmengManager;
import com.dravanex.image.GetPicActivity;

import java.util.HashMap;
import java.util.Map;

public class CarJavaScript {

    private static final String TAG = "CarJavaScript";

    /**
     * 使用图库
     */
    public static final int FILE_CHOOSER = 3;
    /**
     * 调用相机
     */
    public static final int CAMERA = 1;
    public static final int ORDER = 2;
    public static final int LOLLIPOP_INPUT_FILE_REQUEST_CODE = 4;
    public static boolean isFunctionExisted = false;// 标记是否是自定义功能、原生不存在的功能：true 表示原生没有创建

    public static String functionName = "";// 记录请求的功能名字

    /**
     * Must be an Activity for the picture, close and go-home commands, which cast it; the other
     * commands only need a Context.
     */
    private Context mContext;

    /**
     * Receives the map for every forwarded command, and the receiver tells commands apart by the
     * map's command key; handlers call it without a null check.
     */
    private AsyncCallback mCallback;
    /**
     * Null when the two-argument constructor is used, in which case cxyFunctionNoExisted does
     * nothing.
     */
    private FunctionNoExistedCallback mFunctionNoExistedCallback;

    /**
     * Constant names only; sendEventFromHTML does not match incoming commands against these
     * values, only against HtmlSwapCommand.
     */
    public static class CustomizedFunctionName {
        public final static String CXY_SHAKE_AND_SHAKE = "cxyShakeAndShake";
        public final static String CXY_CLICK_BACK = "cxyClickBack";
        public final static String CXY_CLICK_TITLE_TEXT = "cxyClickTitleText";
        public final static String CXY_PAGE_PAUSE = "cxyPagePause";
        public final static String CXY_PAGE_RESUME = "cxyPageResume";
        public final static String CXY_CUSTOMIZE_TITLE_TEXT = "cxyCustomizeTitleText";
        public final static String CXY_CONTROL_TITLE_LAYOUT = "cxyControlTitleLayout";
        public final static String CXY_CUSTOMIZE_BACK_TEXT = "cxyCustomizeBackText";
        public final static String CXY_CUSTOMIZE_TOP_RIGHT_BUTTON = "cxyCustomizeTopRightButton";
    }

    public CarJavaScript(Context context, AsyncCallback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    public CarJavaScript(Context context, AsyncCallback callback, FunctionNoExistedCallback functionNoExistedCallback) {
        this.mContext = context;
        this.mCallback = callback;
        this.mFunctionNoExistedCallback = functionNoExistedCallback;
    }

    /**
     * 与js交互回调对象
     */
    public interface AsyncCallback {
        /**
         * Gets either the map Gson parsed from the page, often with a callback key added, or a
         * fresh map built by uploadPicture or getNetWorkStatus; parsed values keep Gson's types,
         * so JSON numbers arrive as Double.
         */
        void callback(Map<String, Object> data);
    }

    public interface FunctionNoExistedCallback {
        /**
         * Gets the requested function name and the reply JS exactly as the page passed them.
         */
        void callback(String functionName, String responseJSUrl);
    }

    /**
     * WebView calls bridge methods on its own background thread, not the UI thread, so every
     * handler and callback reached from here starts on that thread. A missing command or commandId
     * becomes "", and a command that matches no constant is ignored.
     */
    @JavascriptInterface
    public void sendEventFromHTML(final String methodWithParams, final String callback) {
        LogUtils.e(TAG, "JS-SDK-->" + methodWithParams);
        Map data = new Gson().fromJson(methodWithParams, Map.class);
        Object cmdObject = data.get("command");
        Object commandIdObject = data.get("commandId");
        String commandId = "";
        String command = "";
        if (cmdObject != null) {
            command = cmdObject.toString();
        }
        if (commandIdObject != null) {
            commandId = commandIdObject.toString();
        }
        // Each branch trims the incoming command but compares it exactly, so surrounding spaces
        // are tolerated but case and spelling must match the constant.
        if (HtmlSwapCommand.getPicture.equals(command.trim())) {
            startCamera(data, methodWithParams, callback);
        } else if (HtmlSwapCommand.jumpView.equals(command.trim())) {
            jump2Other(data);
        } else if (HtmlSwapCommand.closeHtml.equals(command.trim())) {
            closeHtml();
        } else if (HtmlSwapCommand.OPEN_NEW_BROWSER_WITH_URL.equals(command.trim())) {
            openNewBrowserWithURL(data);
        } else if (HtmlSwapCommand.uploadPicture.equals(command.trim())) {
            uploadPicture(data, callback, commandId, command);
        } else if (HtmlSwapCommand.getNetstat.equals(command.trim())) {
            getNetWorkStatus(commandId, command, callback);
        } else if (HtmlSwapCommand.gateway.equals(command.trim())) {
            // 获取地址
            gateway(data, callback);
        } else if (HtmlSwapCommand.payOrder.equals(command.trim())) {
            payH5Order(data, callback);
        } else if (HtmlSwapCommand.share.equals(command.trim())) {
            share(data, callback);
        } else if (HtmlSwapCommand.SHARE_WITH_ONE_CHANNEL.equals(command.trim())) {
            shareWithOneChannel(data,callback);
        } else if (HtmlSwapCommand.login.equals(command.trim())) {
            login(data, callback);
        } else if (HtmlSwapCommand.getCars.equals(command.trim())) {
            getCars(data, callback);
        } else if (HtmlSwapCommand.getSymbol.equals(command.trim())) {
            getSymbol(data, callback);
        } else if (HtmlSwapCommand.OPEN_SETTING_BUSINESS.equals(command.trim())) {// OPEN_SETTING_BUSINESS 调用原生设置模块
            openSettingBusiness(data, callback);
        } else if (HtmlSwapCommand.CALL.equals(command.trim())) {
            call(data);
        } else if (HtmlSwapCommand.CUSTOMIZE_TITLE_TEXT.equals(command.trim())) {// 自定义页面标题
            customizedTitleText(data);
        } else if (HtmlSwapCommand.CONTROL_TITLE_LAYOUT.equals(command.trim())) {// 控制自定义标题是否隐藏与显示
            controlTitleLayout(data);
        } else if (HtmlSwapCommand.OPEN_TO_EXTERNAL_BROWSER.equals(command.trim())) {//用浏览器打开
            openToExternalBrowser(data);
        } else if (HtmlSwapCommand.SCAN_TWO_DIMENSION.equals(command.trim())) {//扫描二维码
            scanTwoDimension(data, callback);
        } else if (HtmlSwapCommand.CUSTOMIZE_TOP_RIGHT_BUTTON.equals(command.trim())) {//自定义右上角按钮
            customizeTopRightButton(data, callback);
        } else if (HtmlSwapCommand.CUSTOMIZE_BACK_TEXT.equals(command.trim())) {//自定义返回按钮文字
            customizeBackText(data);
        } else if (HtmlSwapCommand.GET_CAR_VIOLATIONS_BY_CAR_NUMBER.equals(command.trim())) {//根据车牌号获取违章信息
            callbackToWebView(data, callback);
        } else if (HtmlSwapCommand.OPEN_ALIBC_GOODS_DTL.equals(command.trim())) {//打开商品详情页
            openALIBCGoodsDtl(data);
        }else if (HtmlSwapCommand.UPDATE_SPLASH_IMAGE.equals(command.trim())){//更换启动图
            // Unlike the other branches, commandId and command are written back as their toString
            // forms, so a numeric commandId 7 from JSON is stored as "7.0".
            data.put("callback",callback);
            data.put("command",command);
            data.put("commandId",commandId);
            updateSplashImageUrl(data);
        } else if (HtmlSwapCommand.NATIVE_PAY.equals(command.trim())) {//原生支付
            nativePay(data, callback);
        } else if (HtmlSwapCommand.SAVE_IMAGE.equals(command.trim())) {
            // saveImage and saveToAlbum share one handler; the receiver can tell them apart by the
            // command key still in the map.
            saveImage(data, callback);
        } else if (HtmlSwapCommand.SAVE_TO_ALBUM.equals(command.trim())) {
            saveImage(data, callback);
        }
    }

    /**
     * This and the forwarders below only add the JS callback name, for commands that reply, and
     * hand the parsed map on to mCallback unchanged otherwise.
     */
    private void saveImage(Map data, String callback){
        data.put("callback", callback);
        mCallback.callback(data);
    }

    private void updateSplashImageUrl(Map data){
        mCallback.callback(data);
    }

    private void openALIBCGoodsDtl(Map data) {
        mCallback.callback(data);
    }

    private void callbackToWebView(Map data, String callback) {
        data.put("callback",callback);
        mCallback.callback(data);
    }

    private void customizeBackText(Map data) {
        mCallback.callback(data);
    }

    private void customizeTopRightButton(Map data, String callback) {
        data.put("callback", callback);
        mCallback.callback(data);
    }

    private void scanTwoDimension(Map data, String callback) {
        data.put("callback", callback);
        mCallback.callback(data);
    }

    private void openToExternalBrowser(Map data) {
        mCallback.callback(data);
    }

    private void controlTitleLayout(Map data) {
        mCallback.callback(data);
    }

    private void customizedTitleText(Map data) {
        mCallback.callback(data);
    }

    private void startAppCustomerService(Map data) {
        mCallback.callback(data);
    }

    private void call(Map data) {
        // Reads data.phoneNumber and passes "" to callPhone when it is absent; the nested data
        // object must be present.
        Map map = (Map) data.get("data");
        String phoneNumber = "";
        phoneNumber = (map.get("phoneNumber") == null ? "" : (String) map.get("phoneNumber"));
        AppUtils.callPhone(mContext, phoneNumber);
    }

    private void openSettingBusiness(Map data, String callback) {
        data.put("callback", callback);
        mCallback.callback(data);
    }

    private void getSymbol(Map data, String callback) {
        data.put("callback", callback);
        mCallback.callback(data);
    }

    private void payH5Order(Map data, String callback) {
        data.put("callback", callback);
        mCallback.callback(data);
    }

    private void getCars(Map data, String callback) {
        data.put("callback", callback);
        mCallback.callback(data);
    }

    private void login(Map data, String callback) {
        data.put("callback", callback);
        mCallback.callback(data);
    }

    private void share(Map data, String callback) {
        data.put("callback", callback);
        mCallback.callback(data);
    }

    private void shareWithOneChannel(Map data, String callback) {
        data.put("callback", callback);
        mCallback.callback(data);
    }

    private void gateway(Map data, String callback) {
        data.put("callback", callback);
        mCallback.callback(data);
    }

    private void nativePay(Map data, String callback) {
        data.put("callback", callback);
        mCallback.callback(data);
    }

    private void uploadPicture(Map data, String callback, String commandId, String command) {
        // Builds a fresh reply map, so only commandId, command, callback, pictureId and
        // pictureData reach mCallback. A missing or non-map data field, or any exception, leaves
        // out the picture keys, but mCallback is still called at the end.
        Map<String, Object> results = new HashMap<>();
        results.put("commandId", commandId);
        results.put("command", command);
        results.put("callback", callback);
        Object dataObject = data.get("data");
        if (dataObject != null) {
            try {
                Map dataMap = (Map) dataObject;
                String pictureId = "";
                String picData = "";
                // The id is stringified, so a numeric id 12 arrives as "12.0".
                pictureId = (dataMap.get("id") == null ? "" : dataMap.get("id").toString());
                // 上传图片，去掉base64数据前缀
                if (dataMap.get("dataBase64") != null) {
                    picData = dataMap.get("dataBase64").toString();
                    if (picData.contains("data:image/jpeg;base64,")) {
                        // Joining every piece after the first drops the prefix and anything before
                        // it: "data:image/jpeg;base64,QUJD" splits into "" and "QUJD", giving
                        // "QUJD". If the prefix ends the string, split drops the trailing empty
                        // piece, the length is 1, and picData keeps the prefix.
                        String[] split = picData.split("data:image/jpeg;base64,");
                        if (split.length > 1) {
                            picData = "";
                            for (int i = 1; i < split.length; i++) {
                                picData += split[i];
                            }
                        }
                    }
                }
                results.put("pictureId", pictureId);
                results.put("pictureData", picData);
            } catch (Exception e) {
                LogUtils.e("CarJavaScript_uploadPicture", e);
            }
        }
        mCallback.callback(results);
    }

    private void getNetWorkStatus(String commandId, String command, String callback) {
        // The reply carries only the ids and the callback name; no network state is read here.
        Map<String, Object> results = new HashMap<>();
        results.put("commandId", commandId);
        results.put("command", command);
        results.put("callback", callback);
        mCallback.callback(results);
    }

    private void uploadData(Map cmdMap) {
        Object object = cmdMap.get("data");
        String json = "";
        json = (object == null ? "" : cmdMap.get("data").toString());
        if (!TextUtils.isEmpty(json)) {

        }
    }

    /**
     * 点击触发
     *
     * @param cmdMap
     */
    private void jump2Other(Map cmdMap) {
        String jumpActStr = "";
        Object object = cmdMap.get("data");
        if (object != null) {
            try {
                Map data = (Map) object;
                jumpActStr = (String) data.get("target");
                // Only the goHome target is acted on. Other targets do nothing, and a non-map data
                // or non-string target throws and is only logged.
                if (HtmlSwapCommand.jump2Home.equals(jumpActStr)) {// 跳转到首页
                    startMain();
                }
            } catch (Exception e) {
                LogUtils.e("CarJavaScript_jump", e);
            }
        }
    }

    private void startMain() {
        Intent main = new Intent(mContext, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task before MainActivity starts,
        // and the finish call below also ends this Activity.
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(main);
        ((Activity) mContext).finish();
    }

    /**
     * 开启相机拍照
     *
     * @param cmdMap
     */
    private void startCamera(Map cmdMap, final String methodWithParams, final String callback) {
        // Requires data to be a JSON object; the picker is not opened otherwise.
        Map data = (Map) cmdMap.get("data");
        String maxWidthStr = StringUtil.nullToEmpty(data.get("maxWidth"));
        String maxHeightStr = StringUtil.nullToEmpty(data.get("maxHeight"));
        String maxSizeStr = StringUtil.nullToEmpty(data.get("maxSize"));
        String isNeedCrop = StringUtil.nullToEmpty(data.get("isNeedCrop"));
        String isNeedCompress = StringUtil.nullToEmpty(data.get("isNeedCompress"));
        // CastUtil.cast gets 0.0 as its fallback and the result is truncated to int, so a missing
        // maxWidth or maxHeight becomes 0.
        int width = (int) CastUtil.cast(maxWidthStr, 0.0);
        int height = (int) CastUtil.cast(maxHeightStr, 0.0);
        int maxSize = (int) CastUtil.cast(maxSizeStr, 0.0);
        // Sizes under 10 fall back to 150: a missing maxSize gives 0 and then 150, 8 also gives
        // 150, and 200 stays 200.
        if (maxSize < 10) {
            maxSize = 150;
        }
        // A JSON number 1 reaches here as Gson's Double, which reads "1.0", so both "1" and "1.0"
        // turn a flag on; any other value leaves it off.
        boolean needCrop = ("1".equals(isNeedCrop) || "1.0".equals(isNeedCrop));
        boolean needCompress = ("1".equals(isNeedCompress) || "1.0".equals(isNeedCompress));
        GetPicActivity.Builder builder = new GetPicActivity.Builder();
        builder.setReqSize(maxSize).setNeedCompress(needCompress).setNeedCrop(needCrop).setReqHeight(height).setReqWidth(width);
        GetPicActivity.GetImageCallback imgCallback = new GetPicActivity.GetImageCallback() {
            @Override
            public void onCall(String path) {
                // Runs later, when GetPicActivity returns the image path, so the ids are read from
                // the captured map at that time.
                String commandId = StringUtil.nullToEmpty(cmdMap.get("commandId"));// 系统标识，对应web 端领取结果标识
                String command = StringUtil.nullToEmpty(cmdMap.get("command"));//来自html 指令,对应h5端指令标识
                String dataBase64 = ImageCacheUtil.getImgBase64StringFromPath(path);
                // 返回数据
                Map dataMap = new HashMap();
                // The jpeg data-URL prefix that uploadPicture strips from incoming data is added
                // to outgoing data.
                dataMap.put("dataBase64", "data:image/jpeg;base64," + dataBase64);
                // 调用js 返回数据
                String jsFunction = WebviewManager.wrapH5ResponseParameters(callback, commandId, command, 0, "", dataMap);
                // The reply JS is built here with 0 and "" as its fixed arguments, and the
                // original command map carries it to mCallback instead of a new map.
                cmdMap.put("responseJsUrl", jsFunction);
                mCallback.callback(cmdMap);
            }
        };

        GetPicActivity.DataHelper dataHelper = new GetPicActivity.DataHelper();
        dataHelper.getImageCallback = imgCallback;
        dataHelper.builder = builder;
        // The picker is entered from the host Activity, which is why mContext must be one for this
        // command.
        GetPicActivity.enter((Activity) mContext, dataHelper);
    }

    private void closeHtml() {
        ((Activity) mContext).finish();
    }

    /**
     * Public, unlike the other handlers. It does nothing when url is empty or absent, and records
     * the umengId event only when that id is also set.
     */
    public void openNewBrowserWithURL(Map cmdMap) {
        Map data = (Map) cmdMap.get("data");
        String url = ""; // 要打开的Url地址
        String umengId = ""; // 友盟事件id
        url = (data.get("url") == null ? "" : (String) data.get("url"));
        umengId = (data.get("umengId") == null ? "" : (String) data.get("umengId"));
        if (!TextUtils.isEmpty(url)) {
            // 友盟统计
            if (!TextUtils.isEmpty(umengId)) {
                UmengManager.addUmengEvent(umengId);
            }
            WebviewManager.enter(mContext, url);
        }
    }

    /**
     * A second bridge entry that skips command parsing and forwards both strings only when the
     * three-argument constructor supplied a handler.
     */
    @JavascriptInterface
    public void cxyFunctionNoExisted(final String functionName, final String responseJSUrl) {
        if (this.mFunctionNoExistedCallback != null) {
            this.mFunctionNoExistedCallback.callback(functionName, responseJSUrl);
        }
    }
}
