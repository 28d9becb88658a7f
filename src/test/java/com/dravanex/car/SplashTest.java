/*
 * Drives the launch screens under Robolectric: the splash's permission request, the welcome guide
 * that is shown only once, the crash handler's log file and the order of the statistics calls.
 * Permission answers are fed back through answerPermissions, and the main looper is advanced by
 * set amounts of time so that delayed steps run at known points. Statistics calls are read back as
 * log messages under the MobclickAgent tag.
 */
package com.dravanex.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.dravanex.car.common.manager.SPManager;
import com.dravanex.car.functionModule.launch.view.MainActivity;
import com.dravanex.car.functionModule.launch.view.SplashActivity;
import com.dravanex.car.functionModule.launch.view.WelcomeActivity;
import com.dravanex.car.util.crash.CrashHandler;
import com.dravanex.car.util.crash.CrashManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** A1, A3, A8, A9: the splash's permissions, the welcome guide, the crash log and the statistics. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Answers the splash's last permission request with the same result for every permission it
     * asked for, then delivers that answer straight to onRequestPermissionsResult with the
     * splash's own request code.
     */
    private static void answerPermissions(Activity splash, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // A grant is also recorded on the application, so later permission checks in the same
            // test agree with the answer given.
            shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void aDeniedPermissionToastsAndClosesTheSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        // At 100 ms the toast is already shown but the splash is not finishing; after a further
        // 500 ms it is. The close therefore comes between 100 and 600 ms after the denial.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals("很抱歉，缺少必要的权限，应用将退出", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theGuideStaysThreeSecondsThenItsStartButtonOpensTheMainScreenForGood() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        answerPermissions(splash, PackageManager.PERMISSION_GRANTED);
        // Three seconds of looper time let the splash's delayed step run before the next started
        // screen is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Activity welcome = AppHarness.startNext(splash);
        assertTrue(welcome instanceof WelcomeActivity);
        welcome.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Pressing start must also store the flag that marks the guide as played.
        assertTrue(SPManager.getAppSettingBoolean("function_scroller_played", false));

        // This second splash gets no permission answer: the grants recorded on the application
        // above still hold, and with the flag set it goes straight to the main screen.
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUncaughtExceptionIsLoggedThenPassedOn() throws Exception {
        // External storage is reported as mounted before the crash handler starts, so the log
        // folder can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final Throwable[] passedOn = new Throwable[1];
        // Installed before CrashManager.start, so the crash handler takes over as the default and
        // must pass the exception on to this recorder.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex);
        CrashManager.start();
        RuntimeException crash = new RuntimeException("boom in test");

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(crash, passedOn[0]);
        // The private log folder path is read by reflection, and the first file in it is taken as
        // this crash's log.
        String logFolder = ReflectionHelpers.getStaticField(CrashHandler.class, "CRASH_STORAGE_PATH");
        File[] logs = new File(logFolder).listFiles();
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("java.lang.RuntimeException: boom in test"));
        // The test method's name can only be in the log if the stack trace of the exception was
        // written.
        assertTrue(log.contains("anUncaughtExceptionIsLoggedThenPassedOn"));
    }

    @Test
    public void pageStartsAndEndsReachTheStatisticsInOrder() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause();

        List<String> calls = ShadowLog.getLogsForTag("MobclickAgent").stream()
                .map(log -> log.msg).collect(Collectors.toList());
        // The first page start anchors the check: the three entries after it must be the resume,
        // the page end and the pause, in that order.
        int start = calls.indexOf("onPageStart 启动页");
        // The first two calls are made before any page, as the statistics are set up.
        assertTrue(calls.toString(), calls.get(0).startsWith("openActivityDurationTrack false"));
        assertTrue(calls.toString(), calls.get(1).startsWith("start appKey="));
        assertEquals("onResume SplashActivity", calls.get(start + 1));
        assertEquals("onPageEnd 启动页", calls.get(start + 2));
        assertEquals("onPause SplashActivity", calls.get(start + 3));

        Robolectric.buildActivity(MainActivity.class).setup().pause();
        calls = ShadowLog.getLogsForTag("MobclickAgent").stream().map(log -> log.msg).collect(Collectors.toList());
        // indexOf gives -1 for a missing entry, which fails the first comparison; otherwise
        // MainActivity's resume must come after the splash's page start and before its own pause.
        assertTrue(calls.toString(), calls.indexOf("onResume MainActivity") > start
                && calls.indexOf("onResume MainActivity") < calls.indexOf("onPause MainActivity"));
    }
}
