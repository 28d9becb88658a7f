/*
 * Opens the app's web screen the way the app does, through WebviewManager.enter from a plain host
 * activity. The tests then drive the screen's key handling, its WebView clients, its download
 * listener and its chooser result by calling them directly. RecordingWebView, installed through
 * @Config, keeps every URL the WebView loads, so a test sees both the first page and the
 * javascript: calls the screen makes. The back key takes one of three paths: the page's own
 * handler, the WebView history, or closing the screen, and a screen opened for a push then starts
 * the app again.
 */
package com.dravanex.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dravanex.car.functionModule.launch.view.SplashActivity;
import com.dravanex.car.functionModule.webview.CommonWebViewFragmentActivity;
import com.dravanex.car.functionModule.webview.WebviewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A10 to A12: the web screen, its back key, load errors, other schemes, downloads and file input. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class WebScreenTest {

    /**
     * Loaded unchanged: the first URL the WebView receives must equal this string exactly, query
     * included.
     */
    static final String PAGE = "http://127.0.0.1:18080/files/index.html?from=test";

    /** Opens a page in its own screen through WebviewManager.enter, as the app does. */
    static CommonWebViewFragmentActivity openWebScreen(boolean push) {
        // The host is set up so it is resumed before it starts the web screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebviewManager.enter(host, false, PAGE, push);
        CommonWebViewFragmentActivity screen = AppHarness.startNext(host);
        // Runs posted main-thread work, so the page load has been issued before the screen is
        // returned.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static WebView web(Activity screen) {
        return screen.findViewById(R.id.wb_body);
    }

    private static void back(Activity screen) {
        // onKeyDown is called directly rather than dispatched, and the looper is idled so work the
        // screen posts has run.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void enterOpensThePageAndBackGoesToThePagesOwnHandler() {
        CommonWebViewFragmentActivity screen = openWebScreen(false);
        WebView web = web(screen);
        assertEquals(PAGE, RecordingWebView.loaded(web).get(0));

        back(screen);
        // With the page's handler present, back becomes a javascript: call to cxyClickBack inside
        // a try, and the screen stays open.
        assertTrue(CarBridge.lastLoaded(web).startsWith("javascript:try { cxyClickBack();"));
        CarBridge.pageHas(web, "cxyClickBack");
        assertFalse(screen.isFinishing());
        // other keys, such as the volume, go on to the system
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void withoutThePagesHandlerBackGoesBackInHistoryOrCloses() {
        CommonWebViewFragmentActivity screen = openWebScreen(false);
        WebView web = web(screen);
        // When the WebView can go back, back calls goBack once and the screen stays; once it
        // cannot, the same key closes the screen.
        shadowOf(web).setCanGoBack(true);
        back(screen);
        CarBridge.pageLacks(web, "cxyClickBack");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());

        shadowOf(web).setCanGoBack(false);
        back(screen);
        CarBridge.pageLacks(web, "cxyClickBack");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPageFromAPushRestartsTheAppWhenItCloses() {
        CommonWebViewFragmentActivity screen = openWebScreen(true);
        back(screen);
        CarBridge.pageLacks(web(screen), "cxyClickBack");

        // The restart is read from the application's shadow, not the screen's, because the splash
        // is expected to be started there.
        Intent restart = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loadAndSslErrorsShowTheErrorPageWhoseButtonReloads() {
        CommonWebViewFragmentActivity screen = openWebScreen(false);
        WebView web = web(screen);
        ViewGroup pageArea = screen.findViewById(R.id.common_web);

        // A load error adds the error view to the page area, so it holds two children; its button
        // removes the view again and reloads once.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no network", PAGE);
        assertEquals(2, pageArea.getChildCount());
        assertNotNull(pageArea.getChildAt(0).findViewById(R.id.btn_emptyAction));
        pageArea.getChildAt(0).findViewById(R.id.btn_emptyAction).performClick();
        assertEquals(1, pageArea.getChildCount());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        final boolean[] cancelled = new boolean[1];
        // Records cancel, so the test can see that the screen refuses the load after an SSL error
        // instead of going on.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, PAGE));
        assertTrue(cancelled[0]);
        // Two children again, because the button above removed the first error view.
        assertEquals(2, pageArea.getChildCount());
    }

    @Test
    public void otherSchemesAndDownloadsGoToTheSystem() {
        CommonWebViewFragmentActivity screen = openWebScreen(false);
        WebView web = web(screen);

        // An https URL returns false, leaving the WebView to load it; a tel: URL returns true and
        // is handed on as an ACTION_VIEW intent.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.test/next"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());

        // The download URL is passed to a started activity as its data.
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:18080/files/update.apk", "ua", "", "application/zip", 152);
        assertEquals(Uri.parse("http://127.0.0.1:18080/files/update.apk"), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void theFileChooserHandsThePickedFileToThePage() {
        CommonWebViewFragmentActivity screen = openWebScreen(false);
        WebView web = web(screen);
        final Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> picked[0] = value;

        // true means the screen has taken the callback; null chooser parameters must be accepted.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        Intent result = new Intent().setData(Uri.parse("content://media/external/images/1"));
        // The result is routed to the screen as the answer to the chooser it started, and the
        // picked Uri reaches the callback as a one-element array.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, result);
        assertEquals(Uri.parse("content://media/external/images/1"), picked[0][0]);
    }
}
