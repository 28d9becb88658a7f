/*
 * Drives the web screen's page commands from the page's side and checks what the app does. The
 * gateway is started and the app's static state is set before each test. Each test opens a fresh
 * web screen, sends command JSON through CarBridge, and checks the onAnswer load, a started
 * activity, a log line, a toast or a view change. Commands that hand work to another screen are
 * completed by the test itself: camera, crop, scanner and pay are built or given results here.
 * Answers that arrive from background work are polled through AppHarness.waitFor.
 */
package com.dravanex.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravanex.applib.utils.ImageCacheUtil;
import com.dravanex.car.functionModule.launch.view.MainActivity;
import com.dravanex.car.functionModule.launch.view.SplashActivity;
import com.dravanex.car.functionModule.pay.GetPayInfoTask;
import com.dravanex.car.functionModule.webview.CommonWebViewFragmentActivity;
import com.dravanex.car.widget.twodimension.zxing.CaptureActivity;
import com.dravanex.image.GetPicActivity;
import com.dravanex.network.base.CxyNetworkContext;
import com.dravanex.paymodule.view.PayActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** B1 to B17: the page's commands through the bridge that the fragment registers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class BridgeTest {

    /**
     * Stopped in tearDown after every test.
     */
    private HttpServer gateway;
    /**
     * Reassigned in pageCallbacksAndTheirDefaults when that test rebuilds the screen through a
     * controller.
     */
    private CommonWebViewFragmentActivity screen;
    private WebView web;

    /**
     * The system's media provider: for an app that targets below 30, Android scans the camera's
     * output file before the camera starts; this one answers with the file's own uri.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The file path passed as arg comes back as its file uri under EXTRA_STREAM, so the
            // scan result points at the very file the camera will write.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Nothing is stored, so queries get no cursor, inserts get no uri, and deletes and updates
         * report zero rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The provider is registered under the media authority before the screen opens, so the
        // scan call made before the camera starts finds it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        gateway = AppHarness.startGateway(AppHarness.GATEWAY_DATA);
        // The config check is given a built but not created Activity, only as a context.
        com.dravanex.car.common.ApplicationConfig.checkApplicationConfig(Robolectric.buildActivity(Activity.class).get());
        // A fixed device id is used, so requests to the gateway carry a known value.
        CxyNetworkContext.init(RuntimeEnvironment.getApplication(), "DEVICE-1");
        // Both static flags are set before each test, so tests that change them start from unpaid
        // and not working.
        PayActivity.setAnswerPaidForTest(false);
        GetPayInfoTask.isWorking = false;
        screen = WebScreenTest.openWebScreen(false);
        web = WebScreenTest.web(screen);
    }

    @After
    public void tearDown() {
        gateway.stop(0);
    }

    /**
     * The data text is inserted raw, so it must already be JSON; for example send("netstat", "{}")
     * sends {"command":"netstat","commandId":"7","data":{}} with onAnswer as the callback.
     */
    private void send(String command, String data) {
        CarBridge.send(web, "{\"command\":\"" + command + "\",\"commandId\":\"7\",\"data\":" + data + "}");
    }

    /**
     * Answers can come from background tasks, so this polls up to ten seconds for an onAnswer load
     * and fails with an AssertionError otherwise.
     */
    private String answer() {
        AppHarness.waitFor(() -> CarBridge.lastAnswer(web) != null);
        return CarBridge.lastAnswer(web);
    }

    /**
     * Parent directories are created first, because the app's output path may not exist yet; the
     * picture is a blank bitmap of the given size saved as JPEG at quality 90.
     */
    private static void writeJpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The camera app takes the picture into the file it was given. */
    private static void camera(Activity getPic, int resultCode) throws Exception {
        // The camera intent is the latest one started for a result; its EXTRA_OUTPUT uri gives the
        // file to fill. The result carries no data intent, so the picture can only be read from
        // that file.
        Intent capture = shadowOf(getPic).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(output.getPath()), 400, 300);
        shadowOf(getPic).receiveResult(capture, resultCode, null);
    }

    @Test
    public void pictureComesBackAsBase64Jpeg() throws Exception {
        // isNeedCompress "0" asks for the picture as taken.
        send("picture", "{\"isNeedCompress\":\"0\"}");
        GetPicActivity getPic = AppHarness.startNext(screen);
        camera(getPic, Activity.RESULT_OK);

        String answer = answer();
        // "/9j/" is the base64 form of the JPEG start marker, so the answer holds a real JPEG data
        // URL.
        assertTrue(answer, answer.startsWith("javascript:onAnswer('{") && answer.contains("data:image/jpeg;base64,/9j/"));
        assertTrue(getPic.isFinishing());
    }

    @Test
    public void pictureIsCroppedAndCompressedWhenAsked() throws Exception {
        send("picture", "{\"isNeedCompress\":\"1\",\"isNeedCrop\":\"1\",\"maxWidth\":\"100\",\"maxSize\":\"20\"}");
        GetPicActivity getPic = AppHarness.startNext(screen);
        camera(getPic, Activity.RESULT_OK);
        // After a successful camera result, asking for a crop makes the pick screen start the
        // system crop action. The test acts as the cropper by writing a 400 by 200 picture to the
        // crop's output uri.
        Intent crop = shadowOf(getPic).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(cropped.getPath()), 400, 200);
        shadowOf(getPic).receiveResult(crop, Activity.RESULT_OK, null);

        String answer = answer();
        assertTrue(answer.contains("data:image/jpeg;base64,"));
        // The base64 runs from just after "base64," (7 characters) up to the next double quote,
        // which closes the JSON string.
        String base64 = answer.substring(answer.indexOf("base64,") + 7, answer.indexOf('"', answer.indexOf("base64,")));
        // The 400-pixel-wide crop comes back 100 wide, matching maxWidth.
        assertEquals(100, ImageCacheUtil.base642Bitmap(base64).getWidth());
    }

    @Test
    public void aCancelledPictureClosesWithoutAnswer() throws Exception {
        send("picture", "{}");
        GetPicActivity getPic = AppHarness.startNext(screen);
        // The camera still writes the file, but a cancelled result makes the pick screen finish
        // without answering the page.
        camera(getPic, Activity.RESULT_CANCELED);
        assertTrue(getPic.isFinishing());
        assertNull(CarBridge.lastAnswer(web));
    }

    @Test
    public void jumpHomeAndClose() {
        // goHome starts the main screen and finishes the web screen.
        send("jump", "{\"target\":\"goHome\"}");
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        CommonWebViewFragmentActivity other = WebScreenTest.openWebScreen(false);
        // close needs neither commandId nor data.
        CarBridge.send(WebScreenTest.web(other), "{\"command\":\"close\"}");
        assertTrue(other.isFinishing());
    }

    @Test
    public void openNewBrowserWithURLOpensAWebScreenAndCountsTheEvent() {
        send("openNewBrowserWithURL", "{\"url\":\"http://127.0.0.1:18080/files/index.html\",\"umengId\":\"open_detail\"}");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonWebViewFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/files/index.html", next.getStringExtra("url"));
        // The umengId is counted as an event, which shows in the last log line under the
        // MobclickAgent tag.
        assertEquals("onEvent open_detail", ShadowLog.getLogsForTag("MobclickAgent").get(ShadowLog.getLogsForTag("MobclickAgent").size() - 1).msg);

        // getNextStartedActivity removes what it returns, so null here means the empty url started
        // nothing new.
        send("openNewBrowserWithURL", "{\"url\":\"\"}");
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void netstatAnswersTheNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network is set up, and the answer carries netstat "1" for it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        send("netstat", "{}");
        assertTrue(answer().contains("\"netstat\":\"1\""));
    }

    @Test
    public void shareOpensTheSharePanelWithThePagesContent() {
        send("share", "{\"url\":\"http://a.test/p\",\"title\":\"T1\",\"content\":\"C1\",\"icon\":\"http://a.test/i.png\"}");
        ShadowLooper.idleMainLooper();
        // Share log lines accumulate within the test, so the first command's line is at index 0
        // and the one-channel share's is at index 1.
        String shared = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        assertTrue(shared, shared.contains("url=http://a.test/p title=T1 content=C1 icon=http://a.test/i.png"));

        send("shareWithOneChanel", "{\"url\":\"http://a.test/q\"}");
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag("ShareAction").get(1).msg.contains("url=http://a.test/q"));
    }

    @Test
    public void getSymbolAnswersTheAskedValues() {
        // Only the keys sent are filled in: the empty version, channel and userid come back with
        // values, and city, which was not asked, is absent.
        send("getSymbol", "{\"version\":\"\",\"channel\":\"\",\"userid\":\"\"}");
        String answer = answer();
        assertTrue(answer, answer.contains("\"version\":\"1.0.0\"") && answer.contains("\"channel\":\"official\"")
                && answer.contains("\"userid\":\""));
        assertFalse(answer.contains("\"city\""));
    }

    @Test
    public void callDialsTheNumber() {
        send("call", "{\"phoneNumber\":\"10086\"}");
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:10086"), call.getData());
    }

    @Test
    public void titleTextTitleBarAndBackText() {
        // The three commands are sent before a single looper idle, and each one's view change is
        // then checked.
        send("customizeTitleText", "{\"titleText\":\"订单\"}");
        send("customizeBackText", "{\"backText\":\"返回\"}");
        send("controlTitleLayout", "{\"showStatus\":\"hide\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("订单", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("返回", ((TextView) screen.findViewById(R.id.tv_back)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_title).getVisibility());

        send("controlTitleLayout", "{\"showStatus\":\"show\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_title).getVisibility());
    }

    @Test
    public void oneTopRightItemCallsThePageBack() {
        // A list with one item shows the top-right button; clicking it loads a call to that item's
        // callbackMethodName.
        send("customizeTopRightButton", "{\"list\":[{\"text\":\"分享\",\"callbackMethodName\":\"onShareTap\"}]}");
        ShadowLooper.idleMainLooper();
        View button = screen.findViewById(R.id.ib_titleRight);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(CarBridge.lastLoaded(web).startsWith("javascript:try { onShareTap();"));
    }

    @Test
    public void severalTopRightItemsOrThePagesDefaultsOpenAList() {
        // When the page reports it lacks its top-right function, the fragment keeps its own
        // default items. With those, the button opens a popup list.
        CarBridge.pageLacks(web, "cxyCustomizeTopRightButton");
        View button = screen.findViewById(R.id.ib_titleRight);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ShadowLooper.idleMainLooper();

        // The popup's content view either contains the framework list id or is the ListView
        // itself, so both are tried.
        android.widget.ListView list = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
        if (list == null) {
            list = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        }
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the default item that closes the screen.
        list.performItemClick(null, 1, 1); // close
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openToExternalBrowserGoesToTheSystemBrowser() {
        // A resolver entry for this VIEW intent is registered, so the package manager finds a
        // browser for the url and the app starts it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.test/out"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(view, browser);

        send("openToExternalBrowser", "{\"url\":\"https://example.test/out\"}");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.test/out"), started.getData());
    }

    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The frame uses the NV21 size of width times height times 3/2 bytes; for 320 by 240 that
        // is 115200. Every byte starts at 255, so a frame without text is plain white.
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        if (text != null) {
            // The 200 by 200 QR matrix is copied into the luma plane at an offset of 20 pixels in
            // x and y, with dark modules as 0. It ends at row and column 220, which fits inside
            // 320 by 240.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    frame[(y + 20) * width + x + 20] = matrix.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return frame;
    }

    @Test
    public void scanTwoDimensionDecodesCameraFramesAndAnswersTheContent() throws Exception {
        send("scanTwoDimension", "{}");
        ShadowLooper.idleMainLooper();
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The scanner is built from the very intent the web screen started for a result, so its
        // result can be handed back.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to match the frames fed below, so their bytes are read with the
        // right width and height.
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);

        // A white frame decodes nothing, so the scanner stays open.
        shadowOf(camera).invokePreviewCallback(qrFrame(null, 320, 240));
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(qrFrame("https://example.test/qr", 320, 240));
        assertTrue(capture.isFinishing());

        // The scanner's result code and intent are delivered to the web screen, as the system
        // would after the scanner finishes.
        shadowOf(screen).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertTrue(answer().contains("\"dimensionContent\":\"https://example.test/qr\""));
    }

    @Test
    public void updateSplachImageIsShownOnTheNextSplash() {
        String url = "http://127.0.0.1:18080/files/splash.png";
        send("updateSplachImage", "{\"imageURL\":\"" + url + "\"}");
        // The download is polled through the image cache; a RuntimeException while the file is
        // still being written just means to keep waiting.
        AppHarness.waitFor(() -> {
            try {
                return ImageCacheUtil.getBitmapByUrl(url) != null;
            } catch (RuntimeException stillBeingWritten) {
                return false;
            }
        });

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ImageView body = splash.findViewById(R.id.iv_body);
        Bitmap shown = ((BitmapDrawable) body.getDrawable()).getBitmap();
        // Identity is compared, so the splash screen must show the very bitmap object the cache
        // holds for that url.
        assertTrue(shown == ImageCacheUtil.getBitmapByUrl(url));
    }

    /**
     * An error answer comes back directly; otherwise the pay screen is started, and startNext
     * creates it so it can answer. The recorded loads are cleared afterwards, so the next call
     * sees only its own answer.
     */
    private String payAnswer(String payInfo) {
        send("nativePay", "{\"payInfo\":\"" + payInfo + "\"}");
        AppHarness.waitFor(() -> CarBridge.lastAnswer(web) != null || shadowOf(screen).peekNextStartedActivity() != null);
        if (CarBridge.lastAnswer(web) == null) {
            AppHarness.startNext(screen);
        }
        String answer = answer();
        RecordingWebView.loaded(web).clear();
        return answer;
    }

    @Test
    public void nativePayGoesToThePayScreenWhichAnswersUnpaidUnlessATestSaysPaid() {
        assertTrue(payAnswer("ORDER-1001").contains("\"status\":-1") );
        // Null because payAnswer cleared the recorded loads after reading the answer.
        assertTrue(CarBridge.lastAnswer(web) == null);

        // The pay screen's answer is switched to paid, and the same order then answers status 0.
        PayActivity.setAnswerPaidForTest(true);
        assertTrue(payAnswer("ORDER-1001").contains("\"status\":0"));
    }

    @Test
    public void nativePayErrors() {
        // Each order id, including an empty one, is checked against the message text the app
        // answers for it.
        assertTrue(payAnswer("ORDER-1002").contains("网络不给力"));
        assertTrue(payAnswer("NO-SUCH").contains("订单不存在"));
        assertTrue(payAnswer("").contains("正在支付，请稍后"));
        // With a payment already marked as working, the command answers status -1 straight away.
        GetPayInfoTask.isWorking = true;
        String busy = payAnswer("ORDER-1001");
        assertTrue(busy.contains("\"status\":-1") && busy.contains("正在支付"));
    }

    @Test
    public void saveImageStoresTheBase64AndAnswersTheStatus() {
        // An 8 by 8 bitmap turned into base64 text by the app's own helper serves as the image.
        String png = ImageCacheUtil.bitmap2String(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        send("saveImage", "{\"imageName\":\"ticket\",\"imageBase64\":\"" + png + "\"}");
        assertTrue(answer().contains("\"status\":\"0\""));
        assertTrue(new File(ImageCacheUtil.getPath() + "/VehicleViolation/ticket.jpg").exists());

        // The loads are cleared, so the second answer cannot be mistaken for the first.
        RecordingWebView.loaded(web).clear();
        // An empty image name is answered with status "1".
        send("saveImage", "{\"imageName\":\"\",\"imageBase64\":\"" + png + "\"}");
        assertTrue(answer().contains("\"status\":\"1\""));
    }

    @Test
    public void saveToAlbumSavesABase64Image() {
        String png = ImageCacheUtil.bitmap2String(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The image is given as a data URL, with the base64 after its prefix.
        send("saveToAlbum", "{\"image\":\"data:image/png;base64," + png + "\"}");
        // The save finishes off the main thread, so the test waits for the toast text.
        AppHarness.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void saveToAlbumFetchesAnHttpImageThroughGlide() {
        send("saveToAlbum", "{\"image\":\"http://127.0.0.1:18080/files/splash.png\"}");
        AppHarness.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aShakeReachesAPageThatSupportsIt() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The accelerometer has to exist before the page reports shake support, because that
        // report is what makes the fragment register its listener.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        CarBridge.pageHas(web, "cxyShakeAndShake");
        // The registered listener must be the fragment's own mShakeListener, read by reflection.
        assertTrue(shadowSensors.hasListener(ReflectionHelpers.getField(
                com.dravanex.car.functionModule.webview.BaseWebViewFragment.getBaseWebViewFragmentInCurrentFragmentManager(
                        screen.getSupportFragmentManager()), "mShakeListener")));

        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // First a reading at rest, then after a real 100 ms sleep one with 40 on x; the sleep
        // spaces the two readings in wall-clock time.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 0}).build());
        Thread.sleep(100);
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{40, 0, 0}).build());
        // Two seconds of main-looper time let the fragment's delayed reply to the page run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // Any recorded load is accepted, not just the last one, since other loads may follow the
        // shake callback.
        assertTrue(CarBridge.lastLoaded(web), RecordingWebView.loaded(web).stream()
                .anyMatch(url -> url.startsWith("javascript:try { cxyShakeAndShake(true,true);")));
    }

    @Test
    public void pageCallbacksAndTheirDefaults() {
        // A second screen with the same intent is built through a controller, so the test can
        // pause it later.
        ActivityController<CommonWebViewFragmentActivity> controller =
                Robolectric.buildActivity(CommonWebViewFragmentActivity.class, screen.getIntent()).setup();
        ShadowLooper.idleMainLooper();
        screen = controller.get();
        web = WebScreenTest.web(screen);
        // A title tap is passed on to the page as cxyClickTitleText.
        screen.findViewById(R.id.tv_title).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(CarBridge.lastLoaded(web).startsWith("javascript:try { cxyClickTitleText();"));

        // Pausing the screen loads cxyPagePause into the page.
        controller.pause();
        ShadowLooper.idleMainLooper();
        assertTrue(CarBridge.lastLoaded(web).startsWith("javascript:try { cxyPagePause();"));

        ((TextView) screen.findViewById(R.id.tv_back)).setText("x");
        // When the page lacks the back-text function, the back text goes back to empty, replacing
        // the "x" set just before.
        CarBridge.pageLacks(web, "cxyCustomizeBackText");
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_back)).getText().toString());
        // When the page lacks the title-layout function, the title bar stays visible.
        CarBridge.pageLacks(web, "cxyControlTitleLayout");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_title).getVisibility());
    }
}
