/*
 * Each screen is reached the way a user would reach it. The splash screen is built and idled, and
 * its permission request is granted through the shadow application and its result callback. The
 * welcome screen's start button is tapped. The main screen is then polled until its WebView has
 * loaded a URL or its empty view shows. Every visible screen is printed as an indented view tree.
 * Screens are created one after another with AppHarness.startNext, so each step depends on the
 * screen before it having started the next.
 */
package com.dravanex.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravanex.car.functionModule.launch.view.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Starts the gateway stand-in, then the app from its launcher under Robolectric, and prints what
 * each screen shows. Run with the README's start command; JUnit's runner is only Robolectric's
 * way in, and the test run does not pick this class up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AppStart {

    /**
     * Exits with 0 only when the one test passes; each failure's stack trace is printed first, so
     * a broken step shows in the console.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The gateway is up before the splash screen is built, so the app's first requests reach
        // it at the port from the app's config; the finally block stops it even when a step
        // throws.
        HttpServer gateway = AppHarness.startGateway(AppHarness.GATEWAY_DATA);
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // 200 ms of main-looper time lets the splash screen's posted work run far enough to
            // have asked for its permissions.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            print(splash);

            // This reads the request the splash screen made through the shadow activity, so it
            // depends on the splash screen having asked for permissions by this point.
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            System.out.println("asks for " + Arrays.toString(request.requestedPermissions) + ": the user taps allow");
            // The permissions are granted in the shadow application first, so later permission
            // checks also pass. Then the result is delivered with PERMISSION_GRANTED in each slot,
            // one per requested permission, as the system does after the user taps allow.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            // Three seconds of main-looper time let the splash screen's delayed move to the next
            // screen run.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

            Activity welcome = AppHarness.startNext(splash);
            print(welcome);
            View start = welcome.findViewById(R.id.btn_start);
            System.out.println("taps \"" + ((TextView) start).getText() + "\"");
            start.performClick();

            Activity main = AppHarness.startNext(welcome);
            WebView web = waitForPage(main);
            print(main);
            System.out.println("the web page loads " + RecordingWebView.loaded(web).get(0));
        } finally {
            gateway.stop(0);
        }
    }

    /**
     * Returns as soon as either the WebView has a loaded URL or the empty view is visible, so it
     * also returns when the page failed; in that case the WebView it hands back may have loaded
     * nothing.
     */
    private static WebView waitForPage(Activity main) {
        AppHarness.waitFor(() -> {
            WebView web = main.findViewById(R.id.wb_body);
            return (web != null && shadowOf(web).getLastLoadedUrl() != null)
                    || main.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE;
        });
        return main.findViewById(R.id.wb_body);
    }

    private static void print(Activity activity) {
        System.out.println();
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only the app's own resource ids are named: those whose top byte is 0x7f, for example
        // 0x7f0a0012 >>> 24 == 0x7f. getId() > 0 leaves out NO_ID (-1) and also leaves out
        // framework ids.
        if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        // Text is shown only when it is non-empty, so empty labels print as just their class and
        // id.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        // Children are printed recursively, two more spaces per level of depth.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
