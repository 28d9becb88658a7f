/*
 * Drives the main screen activity under Robolectric against a local gateway started through
 * AppHarness. It checks entry-page loading with the app's user-agent mark, the error view and
 * retry, back and exit handling, the title menu while a web screen is open, scanning and file
 * picking after return, the notification channel, the upgrade dialog, version comparison and the
 * download. RecordingWebView is the WebView shadow, so tests can read which URLs a page loaded,
 * and CarBridge sends bridge commands to the page. setUp resets the static upgrade flags and puts
 * the device on Wi-Fi before each test, and tearDown stops whatever gateway the test started.
 */
package com.dravanex.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravanex.applib.utils.DownLoadUtil;
import com.dravanex.applib.widget.CXDialog;
import com.dravanex.car.common.ApplicationConfig;
import com.dravanex.car.common.Constants;
import com.dravanex.car.common.manager.SPManager;
import com.dravanex.car.functionModule.launch.view.MainActivity;
import com.dravanex.car.functionModule.upgrade.CheckUpgradeAsyncTask;
import com.dravanex.car.functionModule.upgrade.UpGradeManager;
import com.dravanex.car.functionModule.webview.CommonWebViewFragmentActivity;
import com.dravanex.car.widget.twodimension.zxing.CaptureActivity;
import com.dravanex.network.base.CxyNetworkContext;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A4 to A7: the main screen, its page, back and exit, the upgrade check and the notice channel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MainScreenTest {

    /**
     * This is the first URL the page is expected to load: the gateway's entry page with version
     * and channel parameters appended.
     */
    private static final String ENTRY = "http://127.0.0.1:18080/files/index.html?version=1.0.0&channel=official";

    /**
     * The gateway is set only when a test starts one, and stays null in tests that need the first
     * fetch to fail.
     */
    private HttpServer gateway;

    @Before
    public void setUp() throws Exception {
        // upgradeTag and isDownloading are static and would otherwise carry over between tests.
        // Wi-Fi is the default because the upgrade prompt appears only on Wi-Fi.
        ApplicationConfig.checkApplicationConfig(Robolectric.buildActivity(Activity.class).get());
        CxyNetworkContext.init(RuntimeEnvironment.getApplication(), "DEVICE-1");
        UpGradeManager.upgradeTag = "";
        UpGradeManager.isDownloading = false;
        onWifi(true);
    }

    @After
    public void tearDown() {
        if (gateway != null) {
            gateway.stop(0);
        }
    }

    /**
     * The gateway is kept in the field so tearDown can stop it.
     */
    private void startGateway(File data) throws Exception {
        gateway = AppHarness.startGateway(data);
    }

    private static void onWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of Wi-Fi or mobile type becomes the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static List<String> pageLoads(MainActivity main) {
        WebView web = main.findViewById(R.id.wb_body);
        // This returns an empty list until the web view exists, so polling lambdas can call it
        // from the very start.
        return web == null ? Collections.<String>emptyList() : RecordingWebView.loaded(web);
    }

    private static long loadsOf(MainActivity main, String url) {
        // It counts exact matches only, which lets the retry test show the entry page loaded once.
        return pageLoads(main).stream().filter(url::equals).count();
    }

    @Test
    public void theGatewaysEntryUrlIsLoadedWithTheAppMark() throws Exception {
        startGateway(AppHarness.GATEWAY_DATA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.waitFor(() -> !pageLoads(main).isEmpty());

        // The entry URL is loaded first, the user agent ends with the app mark and version, and
        // the centre progress bar is hidden after loading.
        assertEquals(ENTRY, pageLoads(main).get(0));
        WebView web = main.findViewById(R.id.wb_body);
        assertTrue(web.getSettings().getUserAgentString().endsWith(" dravanexcar/1.0.0"));
        // a secure page may show http images, but runs no http script
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        assertEquals(View.GONE, main.findViewById(R.id.pb_center).getVisibility());
    }

    @Test
    public void aFailedFetchShowsTheErrorViewAndARetryLoadsThePageOnce() throws Exception {
        // No gateway runs yet, so the first fetch fails and the error view shows. The gateway is
        // started before tapping retry.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View errorView = main.findViewById(R.id.view_empty);
        AppHarness.waitFor(() -> errorView.getVisibility() == View.VISIBLE);

        startGateway(AppHarness.GATEWAY_DATA);
        View retry = main.findViewById(R.id.btn_emptyAction);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        retry.performClick();
        retry.performClick(); // a double tap is ignored
        AppHarness.waitFor(() -> loadsOf(main, ENTRY) > 0);
        // Idling a further second gives any extra load a chance to appear before counting.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Exactly one load and one fragment show that the second tap did not start a second page.
        assertEquals(1, loadsOf(main, ENTRY));
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        assertEquals(View.GONE, errorView.getVisibility());
    }

    @Test
    public void aSettingListWithoutAnEntryShowsTheErrorView() throws Exception {
        // Renaming the entry model in the gateway's JSON leaves the setting list without an entry,
        // so the error view shows and nothing loads.
        startGateway(AppHarness.gatewayData(json -> json.replace("\"modelName\": \"entryUrl\"", "\"modelName\": \"homeUrl\"")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AppHarness.waitFor(() -> main.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
        assertTrue(pageLoads(main).isEmpty());
    }

    @Test
    public void backAsksToExitWithoutHistoryElseThePageGoesBack() throws Exception {
        startGateway(AppHarness.GATEWAY_DATA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.waitFor(() -> !pageLoads(main).isEmpty());
        WebView web = main.findViewById(R.id.wb_body);

        // With history present, the back key makes the page run a cxyClickBack script and the web
        // view go back exactly once, with no dialog.
        shadowOf(web).setCanGoBack(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHarness.waitFor(() -> pageLoads(main).get(pageLoads(main).size() - 1).contains("cxyClickBack();"));
        CarBridge.pageLacks(web, "cxyClickBack");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        // Without history, back opens the exit dialog. Cancel keeps the activity, and confirm on a
        // second back finishes it.
        shadowOf(web).setCanGoBack(false);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        CXDialog exit = (CXDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出App?", exit.getTvMsg().getText().toString());
        exit.getBtnCancel().performClick();
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((CXDialog) ShadowDialog.getLatestDialog()).getBtnConfirm().performClick();
        assertTrue(main.isFinishing());

        // Keys other than back return false, leaving them to default handling.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void whileAWebScreenIsOpenTheMainPagesMenuStaysItsOwn() throws Exception {
        startGateway(AppHarness.GATEWAY_DATA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.waitFor(() -> !pageLoads(main).isEmpty());
        WebView web = main.findViewById(R.id.wb_body);
        CarBridge.pageLacks(web, "cxyCustomizeTopRightButton");
        // The title's right button opens a popup, whose list is either the content view itself or
        // a child with the platform list id.
        main.findViewById(R.id.ib_titleRight).performClick();
        ShadowLooper.idleMainLooper();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = menu instanceof ListView ? (ListView) menu : (ListView) menu.findViewById(android.R.id.list);

        // While the new web screen is open, choosing the menu's close item finishes only the main
        // screen.
        CarBridge.send(web, "{\"command\":\"openNewBrowserWithURL\",\"data\":{\"url\":\"" + ENTRY + "\"}}");
        CommonWebViewFragmentActivity webScreen = AppHarness.startNext(main);
        list.performItemClick(null, 1, 1); // close
        assertTrue(main.isFinishing());
        assertFalse(webScreen.isFinishing());
    }

    @Test
    public void afterAWebScreenClosesTheMainPageGoesBackScansAndTakesFiles() throws Exception {
        startGateway(AppHarness.GATEWAY_DATA);
        // The controller is kept so the main screen can be paused and resumed around the web
        // screen's full lifecycle.
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        AppHarness.waitFor(() -> !pageLoads(main).isEmpty());
        WebView web = main.findViewById(R.id.wb_body);
        CarBridge.send(web, "{\"command\":\"openNewBrowserWithURL\",\"data\":{\"url\":\"" + ENTRY + "\"}}");
        mainScreen.pause();
        Robolectric.buildActivity(CommonWebViewFragmentActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().pause().stop().destroy();
        mainScreen.resume();

        // After return, back still runs the page script and goes back once.
        shadowOf(web).setCanGoBack(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHarness.waitFor(() -> CarBridge.lastLoaded(web).contains("cxyClickBack();"));
        CarBridge.pageLacks(web, "cxyClickBack");
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // The scan command starts the capture activity for a result.
        CarBridge.send(web, "{\"command\":\"scanTwoDimension\",\"commandId\":\"7\",\"data\":{}}");
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        final Uri[][] picked = new Uri[1][];
        // The chooser callback receives the picked URI as a one-element array once the chooser
        // returns RESULT_OK with data.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> picked[0] = value, null));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        assertEquals(Uri.parse("content://media/external/images/1"), picked[0][0]);
    }

    @Test
    public void theNotificationChannelIsMade() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the main screen registers the channel under the app's constant id and name.
        assertEquals(Constants.APP_CHANNEL_NAME, nm.getNotificationChannel(Constants.APP_CHANNEL_ID).getName());
    }

    private AlertDialog upgradeDialogFor(String fileVersion, String forceFlag) throws Exception {
        // The gateway's JSON is rewritten with the given version and force flag before the main
        // screen starts.
        startGateway(AppHarness.gatewayData(json -> json
                .replace("\"fileVersion\": \"1.0.0\"", "\"fileVersion\": \"" + fileVersion + "\"")
                .replace("\"forceFlag\": \"0\"", "\"forceFlag\": \"" + forceFlag + "\"")));
        Robolectric.buildActivity(MainActivity.class).setup();
        // The loop polls for up to 3 s, idling the looper 50 ms at a time and sleeping 20 ms so
        // background work can run, and returns null if no dialog appeared.
        long end = System.currentTimeMillis() + 3000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aNewerRecommendedVersionAsksOnWifiAndRestsThreeDaysAfterCancel() throws Exception {
        // The cache time is cleared so no rest period blocks the first prompt. A non-forced dialog
        // shows cancel, and cancelling stores a time.
        SPManager.setCacheTime("cache_time_upgrade", "");
        AlertDialog dialog = upgradeDialogFor("2.0.0", "0");
        assertNotNull(dialog);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(SPManager.getCacheTime("cache_time_upgrade").isEmpty());

        // The old gateway must stop to free the port for the new one. Dialogs are reset so only a
        // new dialog would count, and none is expected during the rest period.
        gateway.stop(0);
        ShadowAlertDialog.reset();
        assertNull(upgradeDialogFor("2.0.0", "0"));
    }

    @Test
    public void aForcedUpgradeHasNoCancel() throws Exception {
        AlertDialog dialog = upgradeDialogFor("2.0.0", "1");
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        TextView release = dialog.findViewById(R.id.tv_update_content);
        // The release notes get two ideographic spaces as an indent before the first line.
        assertEquals("\u3000\u3000修复已知问题\n提升稳定性", release.getText().toString());
    }

    @Test
    public void noDialogForTheSameVersionOrOffWifi() throws Exception {
        // The same version gives no dialog. After freeing the port and switching to mobile, even a
        // forced newer version gives none.
        assertNull(upgradeDialogFor("1.0.0", "1"));
        gateway.stop(0);
        onWifi(false);
        assertNull(upgradeDialogFor("2.0.0", "1"));
    }

    @Test
    public void versionsCompareByTheirParts() {
        // needUpgrade(remote, local) compares numbers part by part: 1.10 beats 1.9 because 10 > 9,
        // and 1.1 beats 1.0.9 at the second part. An extra trailing 1 counts as newer, an extra
        // trailing 0 as equal, and a null remote never asks for an upgrade.
        assertTrue(CheckUpgradeAsyncTask.needUpgrade("1.0.1", "1.0.0"));
        assertTrue(CheckUpgradeAsyncTask.needUpgrade("1.10", "1.9"));
        assertFalse(CheckUpgradeAsyncTask.needUpgrade("1.0.0", "1.0.0"));
        assertFalse(CheckUpgradeAsyncTask.needUpgrade("0.9.9", "1.0.0"));
        assertFalse(CheckUpgradeAsyncTask.needUpgrade("0.9.9.1", "1.0.0"));
        assertTrue(CheckUpgradeAsyncTask.needUpgrade("1.0.0.1", "1.0.0"));
        assertFalse(CheckUpgradeAsyncTask.needUpgrade("1.0.0.0", "1.0.0"));
        assertTrue(CheckUpgradeAsyncTask.needUpgrade("1.1", "1.0.9"));
        assertFalse(CheckUpgradeAsyncTask.needUpgrade(null, "1.0.0"));
    }

    @Test
    public void confirmDownloadsWithProgressAndLeavesAForeignPackageUninstalled() throws Exception {
        AlertDialog dialog = upgradeDialogFor("2.0.0", "1");
        // Confirming downloads the stub package to UPDATE_PATH and posts a notification, yet the
        // flow still ends with the failure toast and isDownloading cleared.
        dialog.findViewById(R.id.btn_confirm).performClick();
        AppHarness.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
        String downloads = ReflectionHelpers.getStaticField(DownLoadUtil.class, "UPDATE_PATH");
        assertTrue(new File(downloads, "update.apk").length() > 0);
        assertFalse(UpGradeManager.isDownloading);
    }

    @Test
    public void aFailedDownloadTellsTheUser() throws Exception {
        AlertDialog dialog = upgradeDialogFor("2.0.0", "1");
        // The static URL is replaced after the dialog appears, so confirming fetches a file the
        // gateway does not have.
        UpGradeManager.upgradeUrl = "http://127.0.0.1:18080/files/missing.apk";
        dialog.findViewById(R.id.btn_confirm).performClick();

        AppHarness.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UpGradeManager.isDownloading);
    }
}
