package com.dravanex.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dravanex.gateway.GatewayStandIn;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

/**
 * What the host does for the app under Robolectric: the gateway stand-in at the address the app's
 * settings name, starting the screens the app asks for, and letting its loopers and tasks run.
 */
public final class AppHarness {

    /**
     * Relative to the working directory, like the config path below, so the tests must run from
     * the module root.
     */
    public static final File GATEWAY_DATA = new File("stubs/gateway");

    private AppHarness() {
    }

    /** The gateway address from the app's assets/config.properties. */
    public static URL gatewayUrl() throws IOException {
        // Only the port of this URL is used, by startGateway.
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/config.properties")) {
            config.load(in);
        }
        return new URL(config.getProperty("SERVER_URL"));
    }

    /** A copy of the gateway's data folder whose gateway.json is changed by edit. */
    public static File gatewayData(UnaryOperator<String> edit) throws IOException {
        // A fresh temporary folder on each call, so an edit never reaches the shared data in
        // GATEWAY_DATA.
        File dir = Files.createTempDirectory("gateway").toFile();
        Path files = new File(dir, "files").toPath();
        Files.createDirectories(files);
        // Only the top level of files/ is copied. listFiles gives null when that folder is
        // missing, so this loop then throws.
        for (File file : new File(GATEWAY_DATA, "files").listFiles()) {
            Files.copy(file.toPath(), files.resolve(file.getName()));
        }
        String json = new String(Files.readAllBytes(new File(GATEWAY_DATA, "gateway.json").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(dir, "gateway.json").toPath(), edit.apply(json).getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    public static HttpServer startGateway(File dataDir) throws IOException {
        return GatewayStandIn.start(gatewayUrl().getPort(), dataDir);
    }

    /** Runs the main looper (and with it the results of background tasks) until done, or fails after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        // A wall-clock deadline, checked only between steps, so one long step can run past 10 s.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Advances the looper by 20 ms of its clock. The real 20 ms sleep gives background
            // threads time to post their results.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the last step posted, so the caller sees the state that made done true.
        ShadowLooper.idleMainLooper();
    }

    /** Creates and resumes the screen that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        try {
            // The cast is unchecked; a caller expecting the wrong type fails with
            // ClassCastException at its own assignment.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the screen through create, start, resume and visible, as a system
            // launch would.
            T next = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return next;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
