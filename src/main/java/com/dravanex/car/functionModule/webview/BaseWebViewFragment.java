/*
 * Hosts an embedded web page and links it to native code through a JavaScript bridge. On the first
 * onViewCreated, the fragment binds its views and prepares the title-bar popup. It then installs a
 * CarJavaScript bridge (or, below API 17, a prompt-based shim read in onJsPrompt), configures the
 * WebView settings and clients, and loads the URL. Page commands reach mCarJavaScriptCallback,
 * which switches on the "command" string to the title, back-text, share, scan, pay and
 * image-saving handlers; when the page lacks a probed function, mFunctionNoExistedCallback applies
 * a native default. Camera, file-chooser and scanner results return through onActivityResult to
 * whichever callback or request map is pending.
 */
package com.dravanex.car.functionModule.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravanex.applib.utils.AppUtils;
import com.dravanex.applib.utils.ImageCacheUtil;
import com.dravanex.applib.utils.LogUtils;
import com.dravanex.applib.utils.StringUtil;
import com.dravanex.car.R;
import com.dravanex.car.common.MainApplication;
import com.dravanex.car.functionModule.launch.view.SplashActivity;
import com.dravanex.car.widget.twodimension.zxing.CaptureActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用的Webview页面
 */
public class BaseWebViewFragment extends Fragment {
    /**
     * Shared image loader from the application. It is paused and resumed with the fragment in
     * handleOnPagePause and handleOnPageResume, and it is passed to the popup adapter for item
     * icons.
     */
    private FinalBitmap mFinalBitmap = MainApplication.getFinalBitmap();

    private static final String TAG = "BaseWebViewFragment";
    private String mUrl = "";
    private String mCarId = "";
    private String mCarNumber = "";
    /**
     * Written by createCameraIntent as DCIM/browser-photo/<millis>.jpg. The FILE_CHOOSER branch of
     * onActivityResult reads it when the result arrives with no intent.
     */
    private String mCameraFilePath = null;
    /**
     * createImageFile first sets this to a plain absolute path. onShowFileChooser then overwrites
     * it with a "file:" prefix so that Uri.parse in onActivityResult gives a file Uri.
     */
    private String mCameraPhotoPath;
    private Activity mContext = null;
    /**
     * Weak handle to this fragment, used by listeners and delayed runnables that may outlive it.
     * Every use checks get() for null before touching the fragment or its activity.
     */
    private WeakReference<BaseWebViewFragment> mFragmentReference = null;
    /**
     * 是否加载失败
     */
    private boolean isLoadErr = false;
    /**
     * 是否要跳转到订单详情界面
     */
    private boolean isGotoOrderDetail = false;
    /**
     * True while the current URL contains the BAN_APP_BACK marker. Set by
     * checkIfH5WantToBanAppBack, which also hides or shows ib_back to match.
     */
    private boolean isH5WantToBanBack = false;

    /**
     * When the WebView has no history left, handleGoBackDefault starts SplashActivity before
     * finishing if this flag is set.
     */
    private boolean isFromPush = false;
    private boolean isNeedHideTitleLayoutAfterEnter = false;
    /**
     * The getPreUrl prefix of the starting URL. onPageStarted compares each started page against
     * it to decide shouldFinish.
     */
    private String initUrl = "";
    /**
     * Set in onPageStarted when the page that just started has the same prefix as the start page.
     * handleGoBackDefault then finishes the activity instead of stepping back through history.
     */
    private boolean shouldFinish = false;
    /**
     * onReceivedTitle appends one title/URL pair each time a page reports a title.
     */
    private List<WebviewManager.TitleUrl> mListTitle = new ArrayList<>();
    private WebViewTitleListPopWindowAdapter mWebViewTitleListPopWindowAdapter = null;
    /**
     * Backing list shared with the popup adapter, so clearing or refilling it and then calling
     * notifyDataSetChanged updates the popup. Its size also decides what the right title button
     * does.
     */
    private List<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem> mWebviewTitleListPopWindowItems = null;
    private ListPopupWindow mListPopupWindow = null;
    /**
     * Handler bound to the looper of the thread that constructs the fragment. After a shake it
     * delays the report to the page by 2000 ms.
     */
    private Handler mHandler = new Handler();
    /*
     * 第一次执行 onViewCreated 回调
     */
    private boolean isFirstEnterOnViewCreated = true;

    /**
     * One listener shared by the title text, the back layout and the right title button; it tells
     * them apart by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // With exactly one item, the button calls that item's page function directly. With
            // several, it shows the popup. With an empty list, a click does nothing.
            if (id == R.id.ib_titleRight) {
                // 只有一个按钮时直接回调H5，多个按钮时弹出列表
                if (mWebviewTitleListPopWindowItems.size() == 1) {
                    WebviewManager.callH5Method(browser, mWebviewTitleListPopWindowItems.get(0).callbackMethodName);
                } else if (mWebviewTitleListPopWindowItems.size() > 1) {
                    mWebViewTitleListPopWindowAdapter.notifyDataSetChanged();
                    mListPopupWindow.show();
                }
            } else if (id == R.id.layout_back) {
                // Back does not navigate here. handleGoBack asks the page to handle cxyClickBack,
                // and the native default runs only if the page reports that function as missing.
                handleGoBack();
            } else if (id == R.id.tv_title) {
                // Title taps are forwarded to the page as cxyClickTitleText; native code takes no
                // action of its own.
                WebviewManager.callH5Method(browser, "cxyClickTitleText");
            }
        }
    };

    /**
     * Bundle keys read in onCreate. ARGUMENT_CAR_ID and ARGUMENT_CAR_NUMBER also serve as the keys
     * added to a getSymbol command map before it goes to WebviewManager.
     */
    public static final String ARGUMENT_KEY_URL = "url";
    public static final String ARGUMENT_KEY_IS_FROM_PUSH = "isFromPush";
    public static final String ARGUMENT_CAR_ID = "carId";
    public static final String ARGUMENT_CAR_NUMBER = "carNumber";
    public static final String ARGUMENT_KEY_IS_NEED_HIDE_TITLE_LAYOUT_AFTER_ENTER = "isNeedHideTitleLayoutAfterEnter";

    /**
     * Factory without car data. onCreate then reads null car id and number, which the getSymbol
     * branch turns into empty strings with nullToEmpty.
     */
    public static BaseWebViewFragment newInstance(String url, boolean isFromPush, boolean isNeedHideTitleLayoutAfterEnter) {
        BaseWebViewFragment fragment = new BaseWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_KEY_URL, url);
        bundle.putBoolean(ARGUMENT_KEY_IS_FROM_PUSH, isFromPush);
        bundle.putBoolean(ARGUMENT_KEY_IS_NEED_HIDE_TITLE_LAYOUT_AFTER_ENTER, isNeedHideTitleLayoutAfterEnter);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Factory that also stores car id and number. They are attached to every getSymbol request the
     * page sends.
     */
    public static BaseWebViewFragment newInstance(String stringCarId, String stringCarNumber,
                                                  String url, boolean isFromPush, boolean isNeedHideTitleLayoutAfterEnter) {
        BaseWebViewFragment fragment = new BaseWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_CAR_ID, stringCarId);
        bundle.putString(ARGUMENT_CAR_NUMBER, stringCarNumber);
        bundle.putString(ARGUMENT_KEY_URL, url);
        bundle.putBoolean(ARGUMENT_KEY_IS_FROM_PUSH, isFromPush);
        bundle.putBoolean(ARGUMENT_KEY_IS_NEED_HIDE_TITLE_LAYOUT_AFTER_ENTER, isNeedHideTitleLayoutAfterEnter);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Requires arguments to be set, as both newInstance factories do; getArguments() is
     * dereferenced without a null check. The activity is captured here for the fragment's later UI
     * and intent calls.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        mUrl = arguments.getString(ARGUMENT_KEY_URL);
        mCarId = arguments.getString(ARGUMENT_CAR_ID);
        mCarNumber = arguments.getString(ARGUMENT_CAR_NUMBER);
        isFromPush = arguments.getBoolean(ARGUMENT_KEY_IS_FROM_PUSH);
        isNeedHideTitleLayoutAfterEnter = arguments.getBoolean(ARGUMENT_KEY_IS_NEED_HIDE_TITLE_LAYOUT_AFTER_ENTER);
        mContext = getActivity();
        mFragmentReference = new WeakReference<>(this);
    }


    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is kept across view recreation, so the WebView and its loaded page
        // survive when the fragment's view is torn down and rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_common_webview, null);
        }

        // A reused root may still belong to its old container. It must be detached first, because
        // adding a view that already has a parent throws IllegalStateException.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Because rootView is reused, onViewCreated can run again for the same view; the
        // first-entry flag limits setup and the initial load to one run. The order matters:
        // findView binds the views initData uses, initData rewrites mUrl before the back check and
        // the load read it, and the bridge is installed before any page loads.
        if (isFirstEnterOnViewCreated) {
            isFirstEnterOnViewCreated = false;
            findView(view);
            initData();
            checkIfH5WantToBanAppBack(mUrl);
            initHtml5Interface();
            initWebview();
            reloadUrl(mUrl);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Does nothing when no WebView has been bound yet.
     */
    public void reloadUrl(String url) {
        if (browser != null) {
            browser.loadUrl(url);
        }
    }

    /**
     * Queues the runnable on the WebView's message queue. It is dropped silently when there is no
     * WebView.
     */
    public void postDelay(Runnable runnable, long time) {
        if (browser != null) {
            browser.postDelayed(runnable, time);
        }
    }

    private TextView tv_title, tvBack, tvTitleRight;
    private ImageButton ibTitleRight, ibBack;
    /**
     * Public and possibly supplied through setBrowser before onViewCreated. In that case findView
     * keeps the supplied instance instead of the layout's wb_body.
     */
    public WebView browser;
    private View viewTop, viewLoading, viewEmpty, titleLayout;
    private View backLayout;
    private LinearLayout ll_web;


    private void findView(View view) {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tvBack = (TextView) view.findViewById(R.id.tv_back);
        tvTitleRight = (TextView) view.findViewById(R.id.tv_titleRight);
        backLayout = view.findViewById(R.id.layout_back);
        viewLoading = view.findViewById(R.id.view_loading);
        viewEmpty = view.findViewById(R.id.view_empty);
        titleLayout = view.findViewById(R.id.layout_title);

        ibTitleRight = (ImageButton) view.findViewById(R.id.ib_titleRight);
        ibBack = (ImageButton) view.findViewById(R.id.ib_back);
        ll_web = (LinearLayout) view.findViewById(R.id.common_web);

        // Only fills browser when setBrowser has not already supplied one, so a WebView passed in
        // by setBaseWebViewFragmentToFragmentManager is kept.
        if (browser == null) {
            browser = (WebView) view.findViewById(R.id.wb_body);
        }

    }

    /**
     * Must be called before onViewCreated to take effect, since findView only looks up wb_body
     * when browser is null.
     */
    public void setBrowser(WebView browser) {
        this.browser = browser;
    }

    /**
     * Resets the back-navigation state, blanks the title and shows the title bar unless entry-time
     * hiding was requested.
     */
    private void initData() {
        initUrl = "";
        shouldFinish = false;

        tv_title.setText("");

        handleTitleLayoutOrNot(!isNeedHideTitleLayoutAfterEnter);

        // mUrl is rewritten before initUrl is taken, so the stored prefix matches the rewritten
        // form that the WebView actually loads and onPageStarted later sees.
        mUrl = WebviewManager.replaceUrl(mUrl);

        initUrl = WebviewManager.getPreUrl(mUrl);

        // The popup is modal and anchored under the right title button. Its adapter holds the same
        // list object as mWebviewTitleListPopWindowItems.
        mListPopupWindow = new ListPopupWindow(mContext);
        mWebviewTitleListPopWindowItems = new ArrayList<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem>();
        mWebViewTitleListPopWindowAdapter = new WebViewTitleListPopWindowAdapter(mWebviewTitleListPopWindowItems, mListPopupWindow, mFinalBitmap);
        mListPopupWindow.setAdapter(mWebViewTitleListPopWindowAdapter);
        mListPopupWindow.setAnchorView(ibTitleRight);
        mListPopupWindow.setBackgroundDrawable(MainApplication.getDrawableById(R.drawable.bg_shape_activity_common_webview_title_list_pop_window));
        mListPopupWindow.setModal(true);
        mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item clicks go through the weak reference and are ignored once the activity is
                // finishing.
                if (mFragmentReference == null
                        || mFragmentReference.get() == null
                        || mFragmentReference.get().getActivity().isFinishing()) {
                    return;
                }

                mFragmentReference.get().clickListPopWindowItem(position);
            }
        });
        tv_title.setOnClickListener(mOnClickListener);
        backLayout.setOnClickListener(mOnClickListener);
        ibTitleRight.setOnClickListener(mOnClickListener);
    }

    /**
     * 点击PopWindow的Item
     *
     * @param position
     */
    private void clickListPopWindowItem(int position) {
        // Early return also skips dismissing the popup, because the activity is already going
        // away.
        if (mContext.isFinishing()) {
            return;
        }

        // Reserved names map to native actions: close finishes the activity, fresh reloads the
        // page, and share takes no action here. Any other non-empty name is called back in the
        // page, while an empty name just closes the popup.
        String callbackMethodName = mWebviewTitleListPopWindowItems.get(position).callbackMethodName;

        if (WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem.DEFAULT_FUNCTION_NAME_CLOSE.equals(callbackMethodName)) { // 默认行为-关闭H5
            mContext.finish();
        } else if (WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem.DEFAULT_FUNCTION_NAME_FRESH.equals(callbackMethodName)) { // 默认行为-刷新H5
            if (browser != null) {
                browser.reload();
            }
        } else if (WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem.DEFAULT_FUNCTION_NAME_SHARE.equals(callbackMethodName)) { // 默认行为-分享H5

        } else if (!TextUtils.isEmpty(callbackMethodName)) { // 其他默认行为，直接返回callback到H5里
            WebviewManager.callH5Method(browser, callbackMethodName);
        }

        // Reached for every item once the activity is not finishing, including after finish() for
        // the close item.
        mListPopupWindow.dismiss();
    }

    /**
     * Called with the initial URL and again on every intercepted navigation, so ib_back visibility
     * follows the marker in whichever URL is current.
     */
    private void checkIfH5WantToBanAppBack(String url) {
        isH5WantToBanBack = url.contains(HtmlSwapCommand.BAN_APP_BACK);
        if (isH5WantToBanBack) {
            ibBack.setVisibility(View.GONE);
        } else {
            ibBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted to the WebView so the share panel is built on the UI thread, whatever thread the
     * bridge callback runs on. Missing url, title, content or icon fields become empty strings.
     * Any exception, such as a missing "data" map or a non-string value causing
     * ClassCastException, is caught, and no panel opens.
     */
    public void shareInActivityThread(final Map map, final boolean isShareAllChannels) {
        browser.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Map data = (Map) map.get("data");

                    String url = (String) data.get("url");
                    if (url == null) {
                        url = "";
                    }
                    String title = (String) data.get("title");
                    if (title == null) {
                        title = "";
                    }
                    String content = (String) data.get("content");
                    if (content == null) {
                        content = "";
                    }
                    String icon = (String) data.get("icon");
                    if (icon == null) {
                        icon = "";
                    }

                    // The icon string becomes the thumbnail of a web-link share; an empty icon
                    // still produces an image object.
                    UMImage image = new UMImage(getActivity(), icon);
                    UMWeb web = new UMWeb(url);
                    web.setTitle(title);//标题
                    web.setThumb(image);  //缩略图
                    web.setDescription(content);//描述


                    // Opens the share panel limited to the three targets listed; umShareListener
                    // receives the outcome.
                    new ShareAction(getActivity()).withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
                            .setCallback(umShareListener).open();

                } catch (Exception e) {

                }
            }

        });
    }

    /**
     * Enables JavaScript and builds the bridge with both callbacks. On API 17+ the object is
     * registered under JAVA_SCRIPT_NATIVE_NAME. On API 11–16 only searchBoxJavaBridge_ is removed,
     * and the page reaches native code through the shim from injectMyJavaScript and onJsPrompt.
     * Below API 11 nothing is registered.
     */
    private void initHtml5Interface() {
        browser.getSettings().setJavaScriptEnabled(true);
        mCarJavaScript = new CarJavaScript(mContext,
                mCarJavaScriptCallback, mFunctionNoExistedCallback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            browser.addJavascriptInterface(mCarJavaScript,
                    JAVA_SCRIPT_NATIVE_NAME);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            browser.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }


    /**
     * Starts a new HandlerThread per call so that file work and base64 decoding run off the UI
     * thread. The outer success flag only records whether that work was scheduled; failures inside
     * the runnable show their own error toast.
     */
    private void saveImage(final Map<String, Object> map) {

        boolean success;
        try {
            HandlerThread handlerThread = new HandlerThread("background");
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Target file is DCIM/<yyyyMMddHHmmss>.png in public external storage.
                        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                        String fileName = getCurTimeForFileName() + ".png";

                        final File file = new File(root, fileName);
                        Map data = (Map) map.get("data");
                        String info = (String) data.get("image");
                        // Remote images are loaded by Glide, which must start its into() call on
                        // the main thread, hence the hop to the main looper. The bitmap is written
                        // once it is ready.
                        if (info.startsWith("http")) {
                            final String finalInfo = info;
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(mContext).load(finalInfo).asBitmap().into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {

                                            if (mContext != null) {
                                                final File imageFile = ImageCacheUtil.saveBitmapByPath(resource, file.getAbsolutePath());
                                                if (imageFile != null && imageFile.exists()) {
                                                    AppUtils.notifyAlbumChange(getActivity(), imageFile);
                                                    Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(getActivity(), "保存错误", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            if (mContext != null) {
                                                Toast.makeText(getActivity(), "保存错误", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            // Strips at most one data-URL prefix, checked in this order.
                            // "data:image/jpeg;base64," must be tested before "image/jpeg;base64,"
                            // because the second is contained in the first and would leave "data:"
                            // in front. For example, "data:image/png;base64,AB.." matches only the
                            // third test.
                            if (info.contains("data:image/jpeg;base64,")) {
                                info = info.replace("data:image/jpeg;base64,", "");
                            } else if (info.contains("image/jpeg;base64,")) {
                                info = info.replace("image/jpeg;base64,", "");
                            } else if (info.contains("data:image/png;base64,")) {
                                info = info.replace("data:image/png;base64,", "");
                            }
                            final Bitmap bitmap = ImageCacheUtil.base642Bitmap(info);

                            // The saved file is reported to the gallery through notifyAlbumChange
                            // on the UI thread. Success requires a decoded bitmap and an existing
                            // output file.
                            final File imageFile = ImageCacheUtil.saveBitmapByPath(bitmap, file.getAbsolutePath());
                            if (bitmap != null && imageFile != null && imageFile.exists()) {
                                Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.notifyAlbumChange(getActivity(), imageFile);
                                    }
                                });
                            } else {
                                if (mContext != null) {
                                    Toast.makeText(getActivity(), "保存错误", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (mContext != null) {
                            Toast.makeText(getActivity(), "保存错误", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });
            // Reached as soon as the runnable is posted; the result of the save itself is not
            // known here.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            LogUtils.i("-->", "get:jsReq:" + map.toString());
        }
        if (!success) {
            if (mContext != null) {
                Toast.makeText(getActivity(), "保存错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Produces 14 digits with one-second resolution, so two saves in the same second produce the
     * same file name.
     */
    public static String getCurTimeForFileName() {
        SimpleDateFormat formatTime = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatTime.format(new Date());
    }

    /**
     * Takes "responseJsUrl" from the command map and has WebviewManager.loadRsp run it in the
     * WebView on the WebView's thread. A null map is ignored.
     */
    private void responseToJs(Map map) {
        if (map == null) {
            return;
        }
        final String responseJsUrl = (String) map.get("responseJsUrl");
        browser.post(new Runnable() {
            @Override
            public void run() {
                WebviewManager.loadRsp(responseJsUrl, browser);
            }
        });

    }

    /**
     * 把支付结果返回给H5
     */
    private void rspH5PayResult(String orderNo, String status, String payType,
                                Map<String, Object> map) {
        // Bundles order number, status and pay type under the keys the page expects, then passes
        // them with the original request map to handlePayResult.
        Map<String, Object> ret = new HashMap<String, Object>();
        ret.put("orderNo", orderNo);
        ret.put("tradeStatus", status);
        ret.put("pay_type", payType);
        handlePayResult(map, ret);
    }

    /**
     * A missing "titleText" counts as empty and leaves the current title unchanged. A "data" value
     * that is not a map, or a non-string title, throws ClassCastException, which is caught and
     * logged.
     */
    private void customizedTitleText(Map map) {
        Object objectMap = map.get("data");
        try {
            String titleText;
            Map<String, Object> mapData = (Map<String, Object>) objectMap;
            if (mapData.get("titleText") == null) {
                titleText = "";
            } else {
                titleText = (String) mapData.get("titleText");
            }

            if (!TextUtils.isEmpty(titleText) && tv_title != null) {
                final String sTitleText = titleText;
                // Posted to the title view because bridge callbacks need not run on the UI thread.
                tv_title.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_title.setText(sTitleText);
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.e("", e);
        }
    }

    /**
     * Only the exact value "show" shows the title bar. Any other value, including a missing one,
     * hides it.
     */
    private void controlTitleLayout(Map map) {
        Object objectMap = map.get("data");
        try {
            String showStatus;
            Map<String, Object> mapData = (Map<String, Object>) objectMap;
            if (mapData.get("showStatus") == null) {
                showStatus = "";
            } else {
                showStatus = (String) mapData.get("showStatus");
            }

            if (titleLayout != null) {
                final String sShowStatus = showStatus;
                titleLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("show".equals(sShowStatus)) {
                            handleTitleLayoutOrNot(true);
                        } else {
                            handleTitleLayoutOrNot(false);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.e("", e);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the page area takes over the space the title bar held.
     */
    public void handleTitleLayoutOrNot(boolean showOrNot) {
        if (showOrNot) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An empty or missing "url" is ignored. Otherwise the link is handed to
     * WebviewManager.jumpToOutBrowser on the UI thread.
     */
    private void openToExternalBrowser(Map map) {
        Object objectMap = map.get("data");
        try {
            String urlText;
            Map<String, Object> mapData = (Map<String, Object>) objectMap;
            if (mapData.get("url") == null) {
                urlText = "";
            } else {
                urlText = (String) mapData.get("url");
            }

            if (!TextUtils.isEmpty(urlText)) {
                final String sUrlText = urlText;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebviewManager.jumpToOutBrowser(mContext, sUrlText);
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.e("", e);
        }
    }

    /**
     * 打开二维码扫描页面，扫描结果在onActivityResult中返回给H5
     *
     * @param scanTwoDimensionMap
     */
    private void scanTwoDimension(final Map scanTwoDimensionMap) {
        // Keeps the request map so the scan result can be answered once the scanner returns.
        // Request code 100 is the value onActivityResult matches for that return.
        this.scanTwoDimensionMap = scanTwoDimensionMap;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent openCameraIntent = new Intent(mContext,
                        CaptureActivity.class);
                mFragmentReference.get().getActivity().startActivityForResult(openCameraIntent, 100);
            }
        });

    }

    /**
     * The "list" value is serialized back to JSON and parsed into typed popup items, because the
     * command map holds only generic parsed values. A missing "list" leaves the button as it is.
     */
    private void customizeTopRightButton(Map map) {
        Object objectMap = map.get("data");
        try {
            Map<String, Object> mapData = (Map<String, Object>) objectMap;
            Object list = mapData.get("list");
            if (list != null) {
                Gson gson = new Gson();
                String jsonList = gson.toJson(list);

                TypeToken<List<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem>> typeToken = new TypeToken<List<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem>>() {
                };
                final List<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem> items = gson.fromJson(jsonList, typeToken.getType());
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the list in place so the adapter, which shares the list, sees
                        // the change. One item shows that item's icon on the button, a non-empty
                        // list makes the button visible, and an empty list hides it.
                        if (items != null) {
                            mWebviewTitleListPopWindowItems.clear();
                            mWebviewTitleListPopWindowItems.addAll(items);
                            mWebViewTitleListPopWindowAdapter.notifyDataSetChanged();

                            if (mWebviewTitleListPopWindowItems.size() > 0) {
                                // 如果只存在一个按钮，则直接显示该按钮的图标
                                if (mWebviewTitleListPopWindowItems.size() == 1) {
                                    MainApplication.getFinalBitmap().display(ibTitleRight, StringUtil.nullToEmpty(mWebviewTitleListPopWindowItems.get(0).iconUrl));
                                }

                                ibTitleRight.setVisibility(View.VISIBLE);
                            } else {
                                ibTitleRight.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.e("", e);
        }
    }

    /**
     * A missing or empty "backText" leaves the back label unchanged; otherwise the label is set on
     * the UI thread.
     */
    private void customizeBackText(Map map) {
        Object objectMap = map.get("data");
        try {
            String backText;
            Map<String, Object> mapData = (Map<String, Object>) objectMap;
            if (mapData.get("backText") == null) {
                backText = "";
            } else {
                backText = (String) mapData.get("backText");
            }

            if (!TextUtils.isEmpty(backText)) {
                final String sBackText = backText;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvBack.setText(sBackText);
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.e("", e);
        }
    }

    /**
     * 处理支付结果
     *
     * @param params
     * @param ret
     */
    protected void handlePayResult(Map<String, Object> params,
                                 Map<String, Object> ret) {
        // Protected so subclasses can change pay-result handling. The default forwards activity,
        // WebView, request and result to WebviewManager.
        WebviewManager.handlePayResult(mContext, browser, params, ret);
    }

    /**
     * Entry point for every page command. A null command becomes "", which matches no branch, and
     * unknown commands are ignored. getNetstat and getPicture are compared untrimmed while the
     * later commands are trimmed, so " share " still matches share but " getNetstat " matches
     * nothing.
     */
    CarJavaScript.AsyncCallback mCarJavaScriptCallback = new CarJavaScript.AsyncCallback() {

        @Override
        public void callback(Map<String, Object> map) {
            String command = StringUtil.nullToEmpty(map
                    .get("command"));
            // Handlers that touch views post to the UI thread themselves; this dispatcher does not
            // switch threads.
            if (HtmlSwapCommand.getNetstat.equals(command)) { // 获取网络状态
                WebviewManager.getNetWorkStatus(map, mContext, browser);
            } else if (HtmlSwapCommand.getPicture.equals(command)) { // 获取本地图片
                responseToJs(map);
            } else if (HtmlSwapCommand.share.equals(command.trim())) { // 分享
                shareInActivityThread(map, true);
            } else if (HtmlSwapCommand.SHARE_WITH_ONE_CHANNEL.equals(command.trim())) {
                shareInActivityThread(map, false);
            } else if (HtmlSwapCommand.getSymbol.equals(command.trim())) { // 获取坐标
                // Adds this fragment's car id and number, blank when absent, to the request before
                // WebviewManager.getSymbol answers it.
                map.put(ARGUMENT_CAR_ID, StringUtil.nullToEmpty(mCarId));
                map.put(ARGUMENT_CAR_NUMBER, StringUtil.nullToEmpty(mCarNumber));
                WebviewManager.getSymbol(mContext, browser, map);
            } else if (HtmlSwapCommand.CUSTOMIZE_TITLE_TEXT.equals(command.trim())) { // 定制标题
                customizedTitleText(map);
            } else if (HtmlSwapCommand.CONTROL_TITLE_LAYOUT.equals(command.trim())) { // 控制标题
                controlTitleLayout(map);
            } else if (HtmlSwapCommand.OPEN_TO_EXTERNAL_BROWSER.equals(command.trim())) { // 跳转到手机浏览器
                openToExternalBrowser(map);
            } else if (HtmlSwapCommand.SCAN_TWO_DIMENSION.equals(command.trim())) { // 扫描二维码
                scanTwoDimension(map);
            } else if (HtmlSwapCommand.CUSTOMIZE_TOP_RIGHT_BUTTON.equals(command.trim())) { // 定制右上角有多个分享按钮
                customizeTopRightButton(map);
            } else if (HtmlSwapCommand.CUSTOMIZE_BACK_TEXT.equals(command.trim())) { // 定制返回按钮的文字
                customizeBackText(map);
            } else if (HtmlSwapCommand.UPDATE_SPLASH_IMAGE.equals(command.trim())) { // 更新闪屏图片
                WebviewManager.updateSplashImageUrl(browser, map);
            } else if (HtmlSwapCommand.NATIVE_PAY.equals(command.trim())) {
                // The pay request is kept in a field as well as passed on to
                // WebviewManager.nativePay.
                mNativePayMap = map;
                WebviewManager.nativePay(mContext, browser, mNativePayMap);
            } else if (HtmlSwapCommand.SAVE_IMAGE.equals(command.trim())) {
                // SAVE_IMAGE goes to WebviewManager, while SAVE_TO_ALBUM uses this fragment's own
                // saveImage.
                WebviewManager.saveImage(getActivity(), map, browser);
            } else if (HtmlSwapCommand.SAVE_TO_ALBUM.equals(command.trim())) {
                saveImage(map);
            }
        }

    };

    /**
     * Success and start are not acted on. An error shows a long toast with the throwable's
     * message, and a cancel shows its own toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

            Toast.makeText(getActivity(), "分享取消了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

    };


    private CarJavaScript mCarJavaScript = null;
    private Map mNativePayMap = null;
    private Map scanTwoDimensionMap = null;
    /**
     * H5里没有实现的方法会通过此回调通知native，由native执行默认处理。
     */
    private CarJavaScript.FunctionNoExistedCallback mFunctionNoExistedCallback = new CarJavaScript.FunctionNoExistedCallback() {

        // type names the page function that was probed; isSupport is "true" when the page provides
        // it. When it is supported, only cxyShakeAndShake needs native work. The remaining
        // branches are native defaults that run only when isSupport is not "true".
        @Override
        public void callback(String type, String isSupport) {

            // Ignored after the fragment is collected or its activity is finishing.
            if (mFragmentReference == null
                    || mFragmentReference.get() == null
                    || mFragmentReference.get().getActivity().isFinishing()) {
                return;
            }

            final Activity parentActivity = mFragmentReference.get().getActivity();

            if ("true".equals(isSupport)) {
                if ("cxyShakeAndShake".equals(type)) {    // 摇一摇是比较特殊功能的逻辑，单独处理，不放到下面处理
                    // Starts a shake listener only if none exists, so repeated support reports
                    // keep the running listener.
                    if (mShakeListener == null) {
                        mShakeListener = mFragmentReference.get().genShakeListener();
                        mFragmentReference.get().mShakeListener.start();
                    }
                }
            } else if ("cxyClickBack".equals(type)) { // 点击返回
                // No page handler for back, so the history-or-finish default runs on the UI
                // thread.
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleGoBackDefault();
                    }
                });
            } else if ("cxyCustomizeTitleText".equals(type)) { // 修改标题
                // Falls back to the document title. An empty title keeps the current text.
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String title = browser.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            tv_title.setText(title);
                        }
                    }
                });
            } else if ("cxyControlTitleLayout".equals(type)) { // 控制标题
                // Restores the title bar to the state requested when the fragment was created.
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isNeedHideTitleLayoutAfterEnter) {
                            handleTitleLayoutOrNot(false);
                        } else {
                            handleTitleLayoutOrNot(true);
                        }
                    }
                });
            } else if ("cxyShakeAndShake".equals(type)) { // 摇一摇
                // The page does not support shaking, so any running listener is stopped and
                // dropped.
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        if (mShakeListener != null) {
                            mShakeListener.stop();
                            mShakeListener = null;
                        }
                    }
                });
            } else if ("cxyCustomizeTopRightButton".equals(type)) {
                // Shows the right button with the default popup items from getDefaultItems.
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ibTitleRight.setVisibility(View.VISIBLE);

                        mWebviewTitleListPopWindowItems.clear();
                        mWebviewTitleListPopWindowItems.addAll(WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem.getDefaultItems());
                        mWebViewTitleListPopWindowAdapter.notifyDataSetChanged();
                    }
                });
            } else if ("cxyCustomizeBackText".equals(type)) { // 改变返回按钮的文字
                // Without a page value, the back label is cleared.
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvBack.setText("");
                    }
                });
            }
        }
    };

    /**
     * 默认的返回处理：能后退且不需要结束时后退，否则结束页面
     */
    private void handleGoBackDefault() {
        // Three outcomes. With history left and neither the order-detail nor the start-page flag
        // set, it steps back and stays. With history but a flag set, it finishes. With no history,
        // it finishes and, for push entries, first starts SplashActivity. For example, after
        // returning to the start page, shouldFinish is true, so back finishes even though history
        // remains.
        boolean isFinish = true;
        if (browser.canGoBack()) {
            if (!isGotoOrderDetail && !shouldFinish) {
                browser.goBack();
                isFinish = false;
            }
        } else if (isFromPush) {
            WebviewManager.startApp(mContext, SplashActivity.class);
        }

        if (isFinish) {
            Activity parentActivity = getActivity();
            if (!parentActivity.isFinishing()) { // 如果不是正在结束，则finish自己，否者不用管
                parentActivity.finish();
            }
        }
    }


    /**
     * 监听器实例
     */
    private ShakeListener mShakeListener = null;

    /**
     * Settings come first; the download listener, chrome client and page client are then attached.
     */
    private void initWebview() {
        initWebViewSettings();
        setAndInitDownLoadListenerToWebView();
        setAndInitWebChromeClientToWebView();
        setAndInitWebViewClientToWebView();
    }

    /**
     * Every download is handed to an ACTION_VIEW intent for its URL instead of being fetched
     * inside the WebView.
     */
    private void setAndInitDownLoadListenerToWebView() {
        browser.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    private void setAndInitWebViewClientToWebView() {
        browser.setWebViewClient(new WebViewClient() {

            // The shim is injected again on resource loads, history updates, page finish, title
            // and progress. This makes it exist as early as possible on old WebViews. The
            // undefined check inside the script makes repeats harmless, and on API 17+ the call
            // does nothing.
            @Override
            public void onLoadResource(WebView view, String url) {
                injectMyJavaScript(view);
                super.onLoadResource(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                                               boolean isReload) {
                injectMyJavaScript(view);
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            // Hides the loading and empty views, shows the page and then runs the page-finish
            // hooks.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                viewLoading.setVisibility(View.GONE);
                viewEmpty.setVisibility(View.GONE);
                browser.setVisibility(View.VISIBLE);
                injectMyJavaScript(view);

                handleLoadPageFinish(view);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // 回到初始页面时，点返回直接结束页面

                if (!TextUtils.isEmpty(initUrl) && !TextUtils.isEmpty(url)) {
                    // When the prefix of the started URL equals initUrl, back will finish rather
                    // than go back. Any other prefix clears the flag. An empty initUrl or URL
                    // leaves the flag unchanged.
                    String preUrl = WebviewManager.getPreUrl(url);
                    if (initUrl.equals(preUrl)) {
                        shouldFinish = true;
                    } else {
                        shouldFinish = false;
                    }
                }
            }

            // Replaces the page with the shared error view in addition to the default handling.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                LogUtils.e(TAG, description);
                showErrorPage();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Every intercepted navigation updates the order-detail flag and back-button
            // visibility.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    isGotoOrderDetail = url
                            .contains(HtmlSwapCommand.EVENT_ORDER_DETAIL);
                    checkIfH5WantToBanAppBack(url);
                }
                // http and https stay inside the WebView through the default handling.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // Other schemes, such as tel: or app links, are sent to ACTION_VIEW. A failure
                // such as no matching activity is only logged.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtils.e(TAG,
                            "Try To Override Url: Unknown Url Scheme. Target Url:\n"
                                    + url, e);
                }
                // Returning true stops the WebView from trying to load non-web schemes itself,
                // whether or not the intent started.
                return true;
            }

            // The load is cancelled rather than continued, the error page is shown, and the
            // primary error code is logged.
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                handler.cancel();
                showErrorPage();
                LogUtils.d(TAG, "错误值：" + error.getPrimaryError());
            }

        });
    }

    private void setAndInitWebChromeClientToWebView() {
        browser.setWebChromeClient(new WebChromeClient() {

            // Each title received is recorded with the URL current at that moment.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                String currentUrl = view.getUrl();
                WebviewManager.TitleUrl titleUrl = new WebviewManager.TitleUrl();
                titleUrl.setTitle(title);
                titleUrl.setUrl(currentUrl);
                mListTitle.add(titleUrl);
                injectMyJavaScript(view);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants geolocation to the origin without asking. The final false means the grant
                // is not remembered.
                callback.invoke(origin, true, false);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports 0–100 while Activity.setProgress expects 0–10000, so 45 becomes
                // 4500.
                mContext.setProgress(newProgress * 100);
                injectMyJavaScript(view);
                super.onProgressChanged(view, newProgress);
            }


            // The openFileChooser overloads carry no @Override because they are not public
            // WebChromeClient methods; older platform WebViews call them by name. Each stores its
            // callback for the FILE_CHOOSER branch of onActivityResult.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mContext.startActivityForResult(Intent.createChooser(i,
                        "File Chooser"), CarJavaScript.FILE_CHOOSER);

            }

            // Unlike the other two overloads, this one opens the chooser for any file type.
            public void openFileChooser(ValueCallback uploadMsg,
                                        String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                mContext.startActivityForResult(
                        Intent.createChooser(i, "File Browser"), CarJavaScript.FILE_CHOOSER);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mContext.startActivityForResult(Intent.createChooser(i,
                        "File Chooser"), CarJavaScript.FILE_CHOOSER);
            }


            // Lollipop+ file input. It offers a chooser of gallery images plus, when possible, a
            // camera capture; the answer arrives in the LOLLIPOP_INPUT_FILE_REQUEST_CODE branch of
            // onActivityResult.
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Double check that we don't have any existing callbacks
                if (mFilePathCallback != null) {
                    // A still-pending callback is answered with null before being replaced, so the
                    // earlier input request is completed.
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                Intent takePictureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera option is offered only when some app can handle image capture and an
                // output file exists.
                if (takePictureIntent.resolveActivity(mContext
                        .getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        // createImageFile has just set mCameraPhotoPath, so this extra carries the
                        // plain path without the "file:" prefix.
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (Exception ex) {
                        // Error occurred while creating the File
                        LogUtils.e("WebViewSetting",
                                "Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // Prefixed so that Uri.parse later yields a file Uri pointing at the
                        // captured photo.
                        mCameraPhotoPath = "file:"
                                + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        // Reached when createImageFile threw, leaving no file, so only the gallery
                        // option is offered.
                        takePictureIntent = null;
                    }
                }

                // The main chooser target is any openable image; the camera intent, if present,
                // becomes an extra initial option.
                Intent contentSelectionIntent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT,
                        contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                mContext.startActivityForResult(chooserIntent, CarJavaScript.LOLLIPOP_INPUT_FILE_REQUEST_CODE);

                // Returning true tells the WebView this client will deliver the result through
                // filePathCallback.
                return true;
            }

            // Builds a chooser whose main target is any openable file, with camera, camcorder and
            // sound recorder as extra options.
            private Intent createDefaultOpenableIntent() {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                Intent chooser = createChooserIntent(createCameraIntent(),
                        createCamcorderIntent(), createSoundRecorderIntent());
                chooser.putExtra(Intent.EXTRA_INTENT, i);
                return chooser;
            }

            private Intent createChooserIntent(Intent... intents) {
                Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        intents);
                chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
                return chooser;
            }

            // Creates DCIM/browser-photo if needed and points the capture at a timestamped jpg.
            // That path is kept in mCameraFilePath so onActivityResult can find the photo.
            private Intent createCameraIntent() {
                Intent cameraIntent = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                final File externalDataDir = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                System.out.println("externalDataDir:" + externalDataDir + "");

                final File cameraDataDir = new File(
                        externalDataDir.getAbsolutePath() + File.separator
                                + "browser-photo");
                cameraDataDir.mkdirs();
                mCameraFilePath = cameraDataDir.getAbsolutePath()
                        + File.separator + System.currentTimeMillis() + ".jpg";

                System.out.println("mcamerafilepath:" + mCameraFilePath + "");

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(mCameraFilePath)));
                return cameraIntent;
            }

            private Intent createCamcorderIntent() {
                return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            }

            private Intent createSoundRecorderIntent() {
                return new Intent(
                        MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            }

            // Below API 17 the prompt dialog is the bridge channel. The message is JSON with
            // "data" and "callback" strings, either of which becomes null when missing, and is
            // forwarded to sendEventFromHTML on a new thread. Confirming at once suppresses the
            // dialog and returns control to the page without waiting. On API 17+ the default
            // prompt handling applies.
            @Override
            public boolean onJsPrompt(WebView view, String url,
                                      final String message, String defaultValue, JsPromptResult result) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    HandlerThread handlerThread = new HandlerThread("MyJavaScript");
                    handlerThread.start();
                    Handler handler = new Handler(handlerThread.getLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                String data = jsonObject.optString("data", null);
                                String callback = jsonObject.optString("callback", null);
                                mCarJavaScript
                                        .sendEventFromHTML(data, callback);
                            } catch (JSONException e) {
                                // Messages that are not valid JSON are logged and dropped.
                                LogUtils.e(TAG, e);
                            }
                        }
                    });
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue,
                        result);
            }

        });
    }

    @SuppressLint("SdCardPath")
    private File createImageFile() {
        // Always the same tmp.png in the external storage root, so each capture reuses and
        // overwrites one file. A failed creation is only printed, and the file object is still
        // returned.
        File imageFile = new File(Environment.getExternalStorageDirectory()
                + "/", "tmp.png");
        mCameraPhotoPath = imageFile.getAbsolutePath();
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageFile;
    }

    /**
     * Single-Uri callback from the openFileChooser overloads. It is answered and cleared in the
     * FILE_CHOOSER branch of onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Array callback from onShowFileChooser. It is answered and cleared in the Lollipop branch of
     * onActivityResult, so each request is completed once.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * 构造摇一摇监听器
     */
    private ShakeListener genShakeListener() {
        // The listener holds this fragment and hands it back on each shake.
        return new ShakeListener<>(this, new ShakeListener.OnShakeListener<BaseWebViewFragment>() {

            @Override
            public void onShake(final BaseWebViewFragment fragment, final boolean isShakeSuccess) {
                // Shakes arriving after the activity is gone or finishing are ignored.
                if (fragment == null
                        || fragment.getActivity() == null
                        || fragment.getActivity().isFinishing()) {
                    return;
                }

                // Listening stops while the sound plays, so one shake cannot fire repeatedly
                // during the 2000 ms wait.
                fragment.startShakeMusic();
                fragment.mShakeListener.stop();
                fragment.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // By the time the delay ends the fragment or activity may be gone. In that
                        // case listening stays stopped and the page is not called.
                        if (mFragmentReference == null || mFragmentReference.get() == null) {
                            return;
                        }

                        if (mFragmentReference.get().getActivity() == null
                                || mFragmentReference.get().getActivity().isFinishing()) {
                            if (mFragmentReference.get().mShakeListener != null) {
                                mFragmentReference.get().mShakeListener.stop();
                            }
                            return;
                        }
                        // Reports the shake to the page as cxyShakeAndShake("true", success) and
                        // then resumes listening.
                        String strIsShakeSuccess = isShakeSuccess ? "true" : "false";
                        WebviewManager.callH5Method(mFragmentReference.get().browser, "cxyShakeAndShake", "true", strIsShakeSuccess);
                        mFragmentReference.get().mShakeListener.start();
                    }
                }, 2000);
            }
        });
    }

    /**
     * 摇一摇的时候播放提示音
     */
    private void startShakeMusic() {
        // Created from the application context. create returns null on failure, in which case no
        // sound plays; a started player releases itself when playback completes.
        MediaPlayer mediaPlayer = MediaPlayer.create(MainApplication.getContext(), R.raw.shake_music);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        }
    }

    private void initWebViewSettings() {
        WebSettings webSettings = browser.getSettings();
        // On Lollipop+ mixed content is set to compatibility mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //https页面里只允许http的图片等被动内容，不允许http脚本
            browser.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Overview mode with a wide viewport lets pages size themselves to the screen;
        // geolocation, DOM storage, file access, app cache and databases are enabled for the page.
        webSettings.setLoadWithOverviewMode(true); //自适应屏幕大小
        webSettings.setUseWideViewPort(true); //让网页支持视图窗口控制
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // The default user agent is passed through WebviewManager.replaceUserAgent before being
        // set back.
        String userAgent = browser.getSettings().getUserAgentString();
        userAgent = WebviewManager.replaceUserAgent(mContext, userAgent);
        browser.getSettings().setUserAgentString(userAgent);
    }

    /**
     * 加载错误情况显示viewTop
     */
    protected void showErrorPage() {
        // Needs the WebView's parent to be a LinearLayout; if it has no parent, nothing is shown.
        LinearLayout linearLayout = (LinearLayout) browser.getParent();
        if (linearLayout == null) {
            return;
        }
        initErrorPage();
        isLoadErr = true;
        // The error view gets the same width and height parameters as the container itself.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(linearLayout
                .getLayoutParams().width, linearLayout.getLayoutParams().height);
        // Detaching any earlier parent first lets repeated errors reinsert the same view without
        // an IllegalStateException.
        if (viewTop.getParent() != null) {
            ((ViewGroup) viewTop.getParent()).removeView(viewTop);
        }
        // Inserted at index 0, ahead of the WebView. hideErrorPage relies on that position.
        linearLayout.addView(viewTop, 0, params);
    }

    /**
     * 初始化错误页面，只创建一次
     */
    protected void initErrorPage() {
        // The error view is inflated once and reused. Its own title bar follows the entry-time
        // hide flag.
        if (viewTop == null) {
            viewTop = View.inflate(mContext, R.layout.vg_webview_empty_view,
                    null);
            if (isNeedHideTitleLayoutAfterEnter) {
                viewTop.findViewById(R.id.layout_title).setVisibility(View.GONE);
            }

            ImageButton ibBack = ((ImageButton) viewTop.findViewById(R.id.ib_back));
            ibBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The error page's back button clears the container, unwinds all history and
                    // then finishes the activity.
                    clearPage();

                    // Steps back one entry at a time until no history remains.
                    while (browser.canGoBack()) {
                        browser.goBack();
                    }

                    mContext.finish();
                }
            });

            TextView tvEmpty = (TextView) viewTop
                    .findViewById(R.id.tv_emptyText1);
            Button btnAction = (Button) viewTop
                    .findViewById(R.id.btn_emptyAction);
            ImageView ivEmpty = (ImageView) viewTop
                    .findViewById(R.id.iv_emptyIcon);

            tvEmpty.setText(MainApplication.getStringById(R.string.net_error));
            btnAction.setText(MainApplication
                    .getStringById(R.string.vg_common_empty_view_refresh));
            ivEmpty.setImageResource(R.drawable.img_iv_vg_common_empty_view_net_work_error);

            tvEmpty.setVisibility(View.VISIBLE);
            btnAction.setVisibility(View.VISIBLE);

            // 添加刷新按钮点击事件
            btnAction.setOnClickListener(new View.OnClickListener() {
                // Refresh removes the error view, shows the loading view and hides the WebView
                // before reloading. onPageFinished restores the WebView.
                @Override
                public void onClick(View v) {
                    hideErrorPage();
                    isLoadErr = false;
                    viewLoading.setVisibility(View.VISIBLE);
                    browser.setVisibility(View.GONE);
                    browser.reload();
                }
            });

        }
    }

    /**
     * 移除viewTop
     */
    protected void hideErrorPage() {
        // Removes index 0 only when the container has more than one child, which is the case after
        // showErrorPage inserted the error view ahead of the WebView.
        LinearLayout linearLayout = (LinearLayout) browser.getParent();
        if (linearLayout != null && linearLayout.getChildCount() > 1) {
            linearLayout.removeViewAt(0);
        }
    }

    /**
     * 清空布局
     */
    protected void clearPage() {
        // removeAllViewsInLayout drops every child, the WebView included, without requesting a new
        // layout pass.
        LinearLayout linearLayout = (LinearLayout) browser.getParent();
        if (linearLayout != null) {
            linearLayout.removeAllViewsInLayout();
        }
    }

    /**
     * Always returns false; the actual back action is left to the page or to the cxyClickBack
     * default.
     */
    public boolean handleGoBack() {
        WebviewManager.callH5Method(browser,
                "cxyClickBack");
        return false;
    }

    /**
     * After each page load, every customization hook is called in the page. Any function the page
     * lacks comes back through mFunctionNoExistedCallback and gets the native default.
     */
    private void handleLoadPageFinish(WebView webView) {
        WebviewManager
                .callH5Method(browser, "cxyCustomizeTitleText");
        WebviewManager
                .callH5Method(browser, "cxyControlTitleLayout");
        WebviewManager
                .callH5Method(browser, "cxyCustomizeTopRightButton");
        WebviewManager
                .callH5Method(browser, "cxyCustomizeBackText");
        // The "false", "true" arguments mark this call as the load-time probe. Shake reports use
        // "true" plus the success flag instead.
        WebviewManager.callH5Method(browser, "cxyShakeAndShake", "false", "true");

        injectMyJavaScript(webView);
    }

    /**
     * Defines window.myjavascript.sendEventFromHTML, which packs its two arguments into a JSON
     * prompt; onJsPrompt then intercepts the prompt. The undefined check keeps an existing object,
     * and on API 17+ nothing is injected.
     */
    public void injectMyJavaScript(WebView view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {//小于4.2的安卓手机才注入的js代码
            view.loadUrl("javascript:if(window.myjavascript == undefined){window.myjavascript={sendEventFromHTML:function(arg0,arg1){prompt('{\"data\":' + arg0 + ',\"callback\":' + arg1 + '}')}}};");
        }
    }

    /**
     * Same name the shim defines, so page code calls window.myjavascript.sendEventFromHTML on
     * every API level.
     */
    private static final String JAVA_SCRIPT_NATIVE_NAME = "myjavascript";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results arriving after the fragment is collected or its activity is finishing are
        // ignored, and any pending callback is left unanswered.
        Activity parentActivity = (mFragmentReference != null
                && mFragmentReference.get() != null) ? mFragmentReference.get().getActivity() : null;
        if (parentActivity == null || parentActivity.isFinishing()) {
            return;
        }

        // Pre-Lollipop chooser result. The picked Uri is used when the result is OK.
        if (requestCode == CarJavaScript.FILE_CHOOSER) {
            if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();

            // An OK result with no intent is treated as a camera capture. The file at
            // mCameraFilePath is used if it exists, and the media scanner is told about it.
            if (result == null && intent == null
                    && resultCode == Activity.RESULT_OK) {
                File cameraFile = new File(mCameraFilePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    mContext.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            // Answered even with null on cancel, then cleared so the next chooser can start.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == CarJavaScript.LOLLIPOP_INPUT_FILE_REQUEST_CODE) {
            // Without a pending callback there is nothing to answer.
            if (mFilePathCallback == null) {
                return;
            }
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // An OK result without data means the camera was used, so the stored "file:" photo
                // path is returned. Otherwise the picked data string is returned, and a cancel
                // returns null.
                if (intent == null || TextUtils.isEmpty(intent.getDataString())) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // Always answered, then cleared, so the WebView can open another chooser.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else if (requestCode == 100) { // 从二维码扫描返回
            // The scanner's text is read from the "result" extra and answered against the stored
            // scan request.
            if (intent != null && intent.getExtras() != null) {
                String url = intent.getExtras().getString("result");
                handleBackFromScanTwoDimension(url);
            }
        }
    }

    /**
     * Only answers when a scan request map was stored by scanTwoDimension.
     */
    private void handleBackFromScanTwoDimension(String url) {
        if (scanTwoDimensionMap != null) {
            WebviewManager.scanTwoDimension(mContext, browser, scanTwoDimensionMap, url);
        }
    }

    @Nullable
    public static BaseWebViewFragment getBaseWebViewFragmentInCurrentFragmentManager(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return null;
        }
        // Looks up the fragment by the simple class-name tag used when adding it. It returns null
        // when the tag is absent or belongs to another fragment type.
        Fragment fragment = fragmentManager.findFragmentByTag(BaseWebViewFragment.class.getSimpleName());

        if ((fragment instanceof BaseWebViewFragment)) {
            return (BaseWebViewFragment) fragment;
        }

        return null;
    }

    /**
     * Adds a fresh fragment without reusing a WebView.
     */
    @NonNull
    public static BaseWebViewFragment setBaseWebViewFragmentToFragmentManager(FragmentManager fragmentManager, String url,
                                                                              boolean isFromPush, boolean isNeedHideTitleLayoutAfterEnter) {
        return setBaseWebViewFragmentToFragmentManager(fragmentManager, null, url, isFromPush, isNeedHideTitleLayoutAfterEnter);
    }

    @NonNull
    public static BaseWebViewFragment setBaseWebViewFragmentToFragmentManager(FragmentManager fragmentManager, WebView oldWebView, String url,
                                                                              boolean isFromPush, boolean isNeedHideTitleLayoutAfterEnter) {
        // add rather than replace keeps any fragment already in the container.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        BaseWebViewFragment newBaseWebViewFragment = BaseWebViewFragment
                .newInstance(url, isFromPush, isNeedHideTitleLayoutAfterEnter);
        // A non-null oldWebView is reused by the new fragment in place of the layout's WebView. A
        // null one leaves the layout's own.
        newBaseWebViewFragment.setBrowser(oldWebView);
        transaction.add(R.id.layout_fragmentContainer,
                newBaseWebViewFragment, BaseWebViewFragment.class.getSimpleName());
        transaction.show(newBaseWebViewFragment);
        // commitAllowingStateLoss allows the commit after the activity saved its state; the
        // addition may then be lost if that state is restored.
        transaction.commitAllowingStateLoss();
        return newBaseWebViewFragment;

    }

    @Override
    public void onResume() {
        super.onResume();
        handleOnPageResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        handleOnPagePause();
    }

    /**
     * Shake listening runs only while the fragment is resumed, and the page is told through
     * cxyPageResume.
     */
    private void handleOnPageResume() {
        mFinalBitmap.onResume();
        if (mShakeListener != null) {
            mShakeListener.start();
        }

        WebviewManager.callH5Method(browser, "cxyPageResume");
    }

    /**
     * Stops shake listening and pauses image loading, then tells the page through cxyPagePause.
     */
    private void handleOnPagePause() {
        mFinalBitmap.onPause();
        if (mShakeListener != null) {
            mShakeListener.stop();
        }

        WebviewManager.callH5Method(browser, "cxyPagePause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The container is emptied and the WebView destroyed only if a WebView was ever bound.
        if (browser != null) {
            ll_web.removeAllViews();
            browser.removeAllViews();
            browser.destroy();
        }
    }
}
