/*
 * Checks the launch path with every permission already granted. The splash screen must then ask
 * nothing and go straight on: after three seconds of main-looper time its next started screen is
 * the welcome guide. By that time it has also set up the network context with the application and
 * a non-empty device id.
 */
package com.dravanex.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.dravanex.car.functionModule.launch.view.SplashActivity;
import com.dravanex.car.functionModule.launch.view.WelcomeActivity;
import com.dravanex.network.base.CxyNetworkContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherWithPermissionsGrantedReachesTheWelcomeGuide() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting all four permissions beforehand means the splash screen's check passes and no
        // permission dialog blocks the flow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The move to the next screen is delayed, so the looper is run for three seconds before
        // the started intent is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app, CxyNetworkContext.getExternalApplicationContext());
        assertFalse(CxyNetworkContext.getDeviceId().isEmpty());
    }
}
