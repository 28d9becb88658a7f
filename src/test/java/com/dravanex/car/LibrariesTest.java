/*
 * Exercises the app's shared libraries under Robolectric the way calling code uses them. The areas
 * covered are typed preferences, text and number conversion, dates, IDs, reflection copying,
 * device and network queries, downloads, the event bus, files and images, compression, logging,
 * crash handling, dialogs and tip panels, custom widgets and input checks. Several libraries keep
 * static state that persists between calls, such as the stored device id, the event registry, the
 * image cache and the fast-click timer, so each test sets up what it relies on before asserting.
 * The download test serves files from a local gateway started through AppHarness, and asynchronous
 * results are awaited with AppHarness.waitFor.
 */
package com.dravanex.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravanex.applib.bean.MyEvent;
import com.dravanex.applib.bean.UpperCaseWatch;
import com.dravanex.applib.global.Config;
import com.dravanex.applib.manager.BaseSpManager;
import com.dravanex.applib.manager.ProgressDialogManager;
import com.dravanex.applib.manager.TipManager;
import com.dravanex.applib.utils.CastUtil;
import com.dravanex.applib.utils.CrashHandler;
import com.dravanex.applib.utils.DateUtil;
import com.dravanex.applib.utils.DeviceUtils;
import com.dravanex.applib.utils.DownLoadUtil;
import com.dravanex.applib.utils.EventUtil;
import com.dravanex.applib.utils.FileUtil;
import com.dravanex.applib.utils.IDGenerator;
import com.dravanex.applib.utils.ImageCacheUtil;
import com.dravanex.applib.utils.ImageCompressByPramsUtil;
import com.dravanex.applib.utils.LogUtils;
import com.dravanex.applib.utils.ModelUtil;
import com.dravanex.applib.utils.StringUtil;
import com.dravanex.applib.utils.zip.GZipUtils;
import com.dravanex.applib.widget.CXDialog;
import com.dravanex.applib.widget.EditTextCheckable;
import com.dravanex.applib.widget.MyGridView;
import com.dravanex.car.common.manager.SPManager;
import com.dravanex.car.util.CommonUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.Subscriber;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/** L1 to L9: the app's own libraries as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

    // L1
    @Test
    public void preferencesAreTypedByTheirDefault() {
        // Boolean, String, int and long values are each written and reported as stored, but a
        // double is expected to be refused with false, which is why the later read of "d" yields
        // its 2.5 default instead of 1.5.
        assertTrue(BaseSpManager.set("b", true));
        assertTrue(BaseSpManager.set("s", "text"));
        assertTrue(BaseSpManager.set("i", 3));
        assertTrue(BaseSpManager.set("l", 4L));
        assertFalse(BaseSpManager.set("d", 1.5d));
        // The default's type decides the returned type, so each read is compared against a boxed
        // value of the same class as its default.
        assertEquals(true, BaseSpManager.get("b", false));
        assertEquals("text", BaseSpManager.get("s", ""));
        assertEquals(3, BaseSpManager.get("i", 0));
        assertEquals(4L, BaseSpManager.get("l", 0L));
        assertEquals(2.5d, BaseSpManager.get("d", 2.5d));
        // Reading the text stored under "s" with an int default must throw ClassCastException
        // rather than convert, so a caller has to know what type it stored.
        try {
            BaseSpManager.get("s", 0);
            fail("a stored text read with a number default");
        } catch (ClassCastException expected) {
        }

        // The flag reads false at first because nothing in this test's fresh preferences has set
        // it yet.
        assertFalse(SPManager.getAppSettingBoolean("function_scroller_played", false));
        SPManager.setAppSettingBoolean("function_scroller_played", true);
        assertTrue(SPManager.getAppSettingBoolean("function_scroller_played", false));
        // An unset cache time reads as an empty string, not null, and a stored value comes back as
        // the same text.
        assertEquals("", SPManager.getCacheTime("cache_time_upgrade"));
        SPManager.setCacheTime("cache_time_upgrade", "1700000000000");
        assertEquals("1700000000000", SPManager.getCacheTime("cache_time_upgrade"));
    }

    // L2
    @Test
    public void castsFallBackOnBadText() {
        // cast parses the text into the default's type and falls back to the default on failure:
        // "1.5" is no int, so 7 comes back, yet it parses as the float 1.5, and null input also
        // yields the default.
        assertEquals(12, CastUtil.cast("12", 0));
        assertEquals(7, CastUtil.cast("1.5", 7));
        assertEquals(1.5f, CastUtil.cast("1.5", 0f), 0);
        assertEquals(2.0, CastUtil.cast("x", 2.0), 0);
        assertEquals(9L, CastUtil.cast(null, 9L));
        // castColor tries the first string, then the fallback string, and ends at black when
        // neither parses: "red-ish" fails, so the fallback gives green.
        assertEquals(Color.RED, CastUtil.castColor("#ff0000", "#000000"));
        assertEquals(Color.GREEN, CastUtil.castColor("red-ish", "#00ff00"));
        assertEquals(Color.BLACK, CastUtil.castColor("bad", "worse"));
    }

    @Test
    public void stringsAreMaskedAndFormatted() {
        // A 12-character value keeps its first and last four characters and stars the middle four,
        // while an 8-character value has nothing left between and comes back unchanged.
        assertEquals("1234****9012", StringUtil.forSecureDisp("123456789012"));
        assertEquals("12345678", StringUtil.forSecureDisp("12345678"));
        // An 11-digit phone number keeps three leading and four trailing digits around four stars,
        // and a 7-digit one is returned as it is.
        assertEquals("138****5678", StringUtil.forTelSecureDisp("13812345678"));
        assertEquals("1381234", StringUtil.forTelSecureDisp("1381234"));
        // A 7-character plate has its fourth and fifth characters starred, and a 5-character plate
        // is left alone.
        assertEquals("京A1**45", StringUtil.forLpSecureDisp("京A12345"));
        assertEquals("京A123", StringUtil.forLpSecureDisp("京A123"));
        // The display form inserts one space after the first two characters of the plate.
        assertEquals("京A 12345", StringUtil.getCarNumberForDisp("京A12345"));
        // The space in the input is dropped first, leaving ten digits, which are then grouped by
        // four with a short last group of two.
        assertEquals("1234 5678 90", StringUtil.divIn4("12345 67890"));
        // Below 1000 the distance stays in metres, and 4567 becomes 4.567 kilometres, shown with
        // two decimals as 4.57.
        assertEquals("999m", StringUtil.formatDistanceStr(999));
        assertEquals("4.57km", StringUtil.formatDistanceStr(4567));
        // 1234 fen give 12.34 yuan, while 1200 give "12" with no trailing ".00".
        assertEquals("12.34", StringUtil.moneyFen2YuanStr(1234));
        assertEquals("12", StringUtil.moneyFen2YuanStr(1200));
        // Only the digits survive, in their original order.
        assertEquals("2024", StringUtil.getDigit("a2b0c2d4"));
        // The literal text "null" counts as empty and becomes "".
        assertEquals("", StringUtil.nullToEmpty("null"));
        assertTrue(StringUtil.isExistEmptyString("a", "b", ""));
        assertFalse(StringUtil.isExistEmptyString("a", "b"));
    }

    @Test
    public void datesParseAndCountDays() throws Exception {
        // The reference formatter uses the default locale and time zone, like a parse done in the
        // same process, so the expected millis match whatever zone the test runs in.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        assertEquals(day.parse("2024-03-01").getTime(), DateUtil.getDateBySdf("yyyy-MM-dd", "2024-03-01"));
        // Unparsable text and an empty pattern both give 0 instead of throwing.
        assertEquals(0, DateUtil.getDateBySdf("yyyy-MM-dd", "not a date"));
        assertEquals(0, DateUtil.getDateBySdf("", "2024-03-01"));
        // The later date comes first: two days apart gives 2, and a null date gives -1.
        assertEquals(2, DateUtil.getIntervalDays(day.parse("2024-03-03"), day.parse("2024-03-01")));
        assertEquals(-1, DateUtil.getIntervalDays(null, new Date()));
        // getDayDistance returns n times 86,400,000 ms. For 30 days that is 2,592,000,000, which
        // exceeds the int maximum of 2,147,483,647, so the equality shows the product is carried
        // in a long.
        assertEquals(3L * 24 * 3600 * 1000, DateUtil.getDayDistance(3));
        assertEquals(30L * 24 * 3600 * 1000, DateUtil.getDayDistance(30));
        // Both strings are built from the current clock, and the label check turns them into the
        // today and yesterday words, while any older date gets the caller's fallback "x".
        String today = day.format(new Date());
        String yesterday = day.format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        assertEquals("今天", DateUtil.timeTranYesterdayOrToday(today, "x"));
        assertEquals("昨天", DateUtil.timeTranYesterdayOrToday(yesterday, "x"));
        assertEquals("x", DateUtil.timeTranYesterdayOrToday("2001-01-01", "x"));
        // FORMAT_SHORT1 is expected to write year, month and day separated by slashes.
        assertEquals("2024/03/01", DateUtil.format(day.parse("2024-03-01"), DateUtil.FORMAT_SHORT1));
        assertEquals(day.parse("2024-03-04"), DateUtil.getDate(day.parse("2024-03-01"), 3));
        // Unlike getDateBySdf, which returns 0 on failure, parseToTimeStamp signals failure with
        // null.
        assertNull(DateUtil.parseToTimeStamp("not a date", "yyyy-MM-dd"));

        // A moment one year back is not the current day and counts as more than a day old.
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        assertTrue(DateUtil.isCurrentDay(System.currentTimeMillis()));
        assertFalse(DateUtil.isCurrentDay(lastYear.getTimeInMillis()));
        assertTrue(DateUtil.isTimeOverOneDay(lastYear.getTimeInMillis()));
    }

    @Test
    public void idsHaveTheAskedLength() {
        // Each requested length gives an all-digit ID of exactly that length, including 10, which
        // is shorter than the current time in milliseconds.
        assertTrue(IDGenerator.getIDByCurrentTime(13).matches("\\d{13}"));
        assertTrue(IDGenerator.getIDByCurrentTime(18).matches("\\d{18}"));
        assertTrue(IDGenerator.getIDByCurrentTime(10).matches("\\d{10}"));
        // For 20 the expected shape is thirteen digits, two zeros, then five more digits.
        assertTrue(IDGenerator.getIDByCurrentTime(20).matches("\\d{13}00\\d{5}"));
        // Two 18-character IDs taken back to back must differ.
        assertNotEquals(IDGenerator.getIDByCurrentTime(18), IDGenerator.getIDByCurrentTime(18));
    }

    /**
     * Car mixes a String, a boxed Integer and a primitive int, so the copy test can show which
     * kinds of field are carried over.
     */
    public static class Car {
        private String number;
        private Integer seats;
        private int doors;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public Integer getSeats() {
            return seats;
        }

        public void setSeats(Integer seats) {
            this.seats = seats;
        }

        public int getDoors() {
            return doors;
        }

        public void setDoors(int doors) {
            this.doors = doors;
        }
    }

    @Test
    public void beanCopyTakesSetBoxedFieldsOnly() {
        // The source sets number and doors but leaves seats null, while the target has only seats
        // set.
        Car from = new Car();
        from.setNumber("京A12345");
        from.setDoors(4);
        Car to = new Car();
        to.setSeats(5);

        ModelUtil.copyValueToTargetModel(from, to);

        // The expected result is that number copies over, the target's 5 seats survive the null
        // seats in the source, and the primitive doors field stays 0 even though the source has 4.
        assertEquals("京A12345", to.getNumber());
        assertEquals(Integer.valueOf(5), to.getSeats());
        assertEquals(0, to.getDoors());
    }

    // L3
    @Test
    public void theDeviceIdIsKeptOrGeneratedWhenThePhoneHasNone() {
        // The first read takes the phone's id and stores it, so when the phone later reports
        // another id the stored one still wins.
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("864000000000001");
        assertEquals("864000000000001", DeviceUtils.getDeviceId());
        shadowOf(tm).setDeviceId("864000000000002");
        assertEquals("864000000000001", DeviceUtils.getDeviceId());

        // With the stored id cleared and the phone reporting a zero-filled id, a fresh id of "EMU"
        // plus twelve digits is expected, and it is stored so the next read repeats it.
        BaseSpManager.set(BaseSpManager.DEVICEID, "");
        shadowOf(tm).setDeviceId("000000000000000");
        String generated = DeviceUtils.getDeviceId();
        assertTrue(generated, generated.matches("EMU\\d{12}"));
        assertEquals(generated, DeviceUtils.getDeviceId());
    }

    @Test
    public void networkTypeAndDensity() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network maps to NETTYPE_WIFI, while no active network maps to
        // NETTYPE_NON and counts as closed.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(DeviceUtils.NETTYPE_WIFI, DeviceUtils.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(DeviceUtils.NETTYPE_NON, DeviceUtils.getNetworkType());
        assertFalse(DeviceUtils.isNetOpened());

        Context context = RuntimeEnvironment.getApplication();
        float density = context.getResources().getDisplayMetrics().density;
        // dip2px rounds to nearest by adding 0.5 before truncating. At a density of 2.625, 10 dp
        // gives 26.25 + 0.5 = 26.75, which truncates to 26.
        assertEquals((int) (10 * density + 0.5f), DeviceUtils.dip2px(context, 10));
        assertEquals(context.getResources().getDisplayMetrics().widthPixels, DeviceUtils.getScreenWidth(context));
    }

    // L4
    @Test
    public void downloadsReportProgressAndRefuseNamesOutsideTheFolder() throws Exception {
        // The gateway is stopped in finally so a failed assertion does not leave its port bound
        // for later tests.
        HttpServer gateway = AppHarness.startGateway(AppHarness.GATEWAY_DATA);
        try {
            // Each progress callback records a (total, done) pair, and the last pair's done equals
            // the file's size, which shows completion is reported.
            List<int[]> progress = new ArrayList<>();
            File file = DownLoadUtil.getFile("http://127.0.0.1:18080/files/update.apk",
                    (total, done) -> progress.add(new int[]{total, done}));
            long size = new File("stubs/gateway/files/update.apk").length();
            assertEquals(size, file.length());
            assertEquals((int) size, progress.get(progress.size() - 1)[1]);

            progress.clear();
            // A name of ".." would leave the download folder, so the download is refused with null
            // and the first callback reports done as -1.
            assertNull(DownLoadUtil.getFile("http://127.0.0.1:18080/files/..", (total, done) -> progress.add(new int[]{total, done})));
            assertEquals(-1, progress.get(0)[1]);
        } finally {
            gateway.stop(0);
        }
    }

    // L5
    public static class Listener {
        /**
         * got holds the delivered message objects in arrival order.
         */
        final List<Object> got = new ArrayList<>();

        /**
         * Only events whose tag matches reach this method, as the "other" event in the test shows.
         */
        @Subscriber(tag = "order_paid")
        public void onPaid(MyEvent event) {
            got.add(event.getMsgObj());
        }
    }

    @Test
    public void eventsGoByTagAndStickyOnesWaitUntilRemoved() {
        // Only A1 arrives: the "other" tag is not subscribed, and A2 is sent after unregistering.
        Listener listener = new Listener();
        EventUtil.registerEventManager(listener, false);
        EventUtil.sendEvent(new MyEvent("order_paid").setMsgObj("A1"), false);
        EventUtil.sendEvent(new MyEvent("other").setMsgObj("B1"), false);
        EventUtil.unRegisterEventManager(listener);
        EventUtil.sendEvent(new MyEvent("order_paid").setMsgObj("A2"), false);
        assertEquals(Collections.singletonList("A1"), listener.got);

        // A sticky event sent before anyone listens is delivered at once to a listener that
        // registers with sticky set to true.
        EventUtil.sendEvent(new MyEvent("order_paid").setMsgObj("S1"), true);
        Listener late = new Listener();
        EventUtil.registerEventManager(late, true);
        assertEquals(Collections.singletonList("S1"), late.got);
        EventUtil.unRegisterEventManager(late);

        // Removing the tag's sticky event means a later sticky registration receives nothing. Each
        // listener is unregistered so the shared bus keeps no listener into later steps.
        EventUtil.removeEvent(new MyEvent("order_paid"));
        Listener later = new Listener();
        EventUtil.registerEventManager(later, true);
        assertTrue(later.got.isEmpty());
        EventUtil.unRegisterEventManager(later);
    }

    // L6
    @Test
    public void filesAssetsAndCopies() throws Exception {
        // A present asset is read as text, and a missing one gives an empty string instead of an
        // exception.
        assertTrue(FileUtil.getInstance().readFromAssets("config.properties").contains("APP_NAME=dravanexcar"));
        assertEquals("", FileUtil.getInstance().readFromAssets("missing.properties"));

        File src = File.createTempFile("src", ".txt");
        Files.write(src.toPath(), "content".getBytes(StandardCharsets.UTF_8));
        File dest = new File(FileUtil.getInstance().createTxtFilePath(), "copy.txt");
        // The third argument allows overwriting. The copy succeeds, and a missing source gives
        // false.
        assertTrue(FileUtil.copyFile(src.getPath(), dest.getPath(), true));
        assertEquals("content", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
        assertFalse(FileUtil.copyFile(src.getPath() + ".none", dest.getPath(), true));

        // The source changes, but with overwrite off and the destination already present the copy
        // is refused and the old content stays.
        Files.write(src.toPath(), "newer".getBytes(StandardCharsets.UTF_8));
        assertFalse(FileUtil.copyFile(src.getPath(), dest.getPath(), false));
        assertEquals("content", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void bitmapsSaveLoadAndTravelAsBase64() {
        // A 12 by 8 bitmap is saved as a PNG under the cache path and decoded back, then stored
        // and fetched again under a URL.
        Bitmap bitmap = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        File saved = ImageCacheUtil.saveBitmapByPath(bitmap, ImageCacheUtil.getPath() + "/saved.png");
        assertTrue(saved.exists());
        assertNotNull(ImageCacheUtil.getBitmapFromPath(saved.getPath()));
        assertTrue(ImageCacheUtil.saveImageByUrl(bitmap, "http://127.0.0.1:18080/files/cached.png"));
        assertNotNull(ImageCacheUtil.getBitmapByUrl("http://127.0.0.1:18080/files/cached.png"));

        // The Base64 text must be non-empty and must decode back to a bitmap.
        String base64 = ImageCacheUtil.bitmap2String(bitmap);
        assertFalse(base64.isEmpty());
        assertNotNull(ImageCacheUtil.base642Bitmap(base64));

        // the cache counts bytes
        int cached = ImageCacheUtil.getLruCache().size();
        // An ARGB_8888 bitmap takes 4 bytes per pixel, so 12 × 8 × 4 = 384 is the expected growth
        // of the cache size.
        ImageCacheUtil.getLruCache().put("12x8", bitmap);
        assertEquals(cached + 12 * 8 * 4, ImageCacheUtil.getLruCache().size());
    }

    @Test
    public void compressionKeepsTheAskedQuality() throws Exception {
        // The random pixels, with seed 1 so runs repeat, compress poorly, which makes file size
        // follow JPEG quality. The 0xff000000 mask keeps every pixel opaque.
        int[] noise = new int[64 * 64];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        Bitmap bitmap = Bitmap.createBitmap(noise, 64, 64, Bitmap.Config.ARGB_8888);
        // The quality-100 file is the input, and the in-memory quality-10 encoding is the
        // yardstick for the result's size.
        File picture = File.createTempFile("noise", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ByteArrayOutputStream quality10 = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, quality10);

        // A one-element array lets the anonymous callback hand its bytes back to the test thread.
        final byte[][] result = new byte[1][];
        // The input path comes from performAsyncTask and the compressed bytes arrive in
        // asyncTaskFinishCallback, and the result is judged against the quality-10 encoding.
        new ImageCompressByPramsUtil(RuntimeEnvironment.getApplication(), "10", "", "",
                new ImageCompressByPramsUtil.AsyncTaskInterface() {
                    @Override
                    public String performAsyncTask() {
                        return picture.getPath();
                    }

                    @Override
                    public void asyncTaskFinishCallback(byte[] data) {
                        result[0] = data;
                    }
                }, 1 << 20).execute();
        // The compression runs asynchronously, so the test polls until the callback has stored its
        // bytes.
        AppHarness.waitFor(() -> result[0] != null);
        // about the size of a quality-10 picture, not a quality-100 copy of one
        assertTrue(result[0].length < quality10.size() * 3 / 2);
    }

    @Test
    public void gzipRoundTrip() throws Exception {
        // The repeated text compresses well. The packed bytes read as ISO-8859-1 must differ from
        // the input, so a pass-through would fail.
        byte[] data = "车车车 gzip gzip gzip".getBytes(StandardCharsets.UTF_8);
        byte[] packed = GZipUtils.compress(data);
        assertNotEquals(new String(data, StandardCharsets.UTF_8), new String(packed, StandardCharsets.ISO_8859_1));
        assertEquals(new String(data, StandardCharsets.UTF_8), new String(GZipUtils.decompress(packed), StandardCharsets.UTF_8));

        File folder = Files.createTempDirectory("x.gz.d").toFile();
        File file = new File(folder, "b.txt");
        Files.write(file.toPath(), data);
        // The file form writes b.txt.gz next to b.txt, and decompressing that file restores b.txt
        // with the original text.
        GZipUtils.compress(file);
        GZipUtils.decompress(new File(folder, "b.txt.gz"));
        assertEquals(new String(data, StandardCharsets.UTF_8), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Decompressing plain-text b.txt is refused with IllegalArgumentException, and its bytes
        // must stay unchanged.
        try {
            GZipUtils.decompress(file, false);
            fail();
        } catch (IllegalArgumentException refused) {
            assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        }
    }

    // L7
    @Test
    public void debugLoggingAndTheLogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With debug off the error call logs nothing, and with debug on the message appears under
        // its tag.
        syncDebug(app, false);
        LogUtils.e("L7", "quiet", null);
        assertTrue(ShadowLog.getLogsForTag("L7").isEmpty());

        syncDebug(app, true);
        LogUtils.e("L7", "loud", new IllegalStateException("x"));
        assertEquals("loud", ShadowLog.getLogsForTag("L7").get(0).msg);
        // The entry is written to a file in LogUtils.getPath, and the first file listed there must
        // contain it.
        LogUtils.writeLogToSDCard("written entry");
        File[] logs = new File(LogUtils.getPath()).listFiles();
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("written entry"));
    }

    /**
     * The flag and the application are handed to Config through the IConfigSync callback, which
     * the library calls to learn its debug mode and context.
     */
    private static void syncDebug(Application app, boolean debug) {
        Config.configSync(new Config.IConfigSync() {
            @Override
            public boolean syncDebugMode() {
                return debug;
            }

            @Override
            public Application syncApplicationContext() {
                return app;
            }
        });
    }

    @Test
    public void theLibraryCrashHandlerLogsThenPassesOn() throws Exception {
        final Throwable[] passedOn = new Throwable[1];
        // The test's handler is installed before CrashHandler.start so the crash handler finds it
        // as the one to pass errors to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex);
        // External storage is marked mounted so the handler's logging step has a place to write.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        CrashHandler.start();
        Error crash = new Error("library crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // The error thrown into the installed handler must end up at the test's earlier handler.
        assertEquals(crash, passedOn[0]);
    }

    // L8
    @Test
    public void progressDialogsShowAndClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // show returns a dialog already showing, and closePdIfExisted dismisses it.
        ProgressDialog dialog = ProgressDialogManager.show(activity, true);
        assertTrue(dialog.isShowing());
        ProgressDialogManager.closePdIfExisted(dialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tipPanelsAreShownReplacedAndHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        final boolean[] called = new boolean[1];

        // The second panel replaces the first, so the parent keeps one child. The empty title
        // hides the title view, and isBusy stays true while a panel is shown.
        TipManager.showExtraUI(activity, parent, 0, "标题", "", "重试", null);
        ViewGroup panel = TipManager.showExtraUI(activity, parent, 0, "", "消息", "知道了", () -> called[0] = true);
        assertEquals(1, parent.getChildCount());
        assertEquals(View.GONE, panel.findViewById(R.id.tv_extra_ui_title).getVisibility());
        assertEquals("消息", ((TextView) panel.findViewById(R.id.tv_extra_ui_msg)).getText().toString());
        assertTrue(TipManager.isBusy);

        // Tapping the panel's button removes the panel, runs the callback and clears isBusy.
        panel.findViewById(R.id.btn_extra_ui).performClick();
        assertEquals(0, parent.getChildCount());
        assertTrue(called[0]);
        assertFalse(TipManager.isBusy);

        // an overlay on a view in a row wraps the view; hiding it takes it out of the wrapper
        LinearLayout row = new LinearLayout(activity);
        // The field sits inside a row so the overlay has a wrapper to take it out of.
        TextView field = new TextView(activity);
        row.addView(field);
        parent.addView(row);
        View overlay = TipManager.showExtraUI(field, new TextView(activity));
        TipManager.hideExtraUI(activity);
        assertNull(overlay.getParent());
    }

    @Test
    public void cxDialogButtonsAndHiddenParts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] clicked = new String[1];
        // Only a message is set, so the title is hidden and both buttons keep their default
        // labels. A confirm tap reaches the listener and dismisses the dialog.
        CXDialog dialog = new CXDialog.CXDialogBuilder(activity).setMsg("正文")
                .setOnDialogClickListener(new CXDialog.OnDialogClickListener() {
                    @Override
                    public void onClickConfirm(View view) {
                        clicked[0] = "confirm";
                    }

                    @Override
                    public void onClickCancel(View view) {
                        clicked[0] = "cancel";
                    }
                }).build();
        dialog.show();

        assertEquals(View.GONE, dialog.findViewById(R.id.tv_title).getVisibility());
        assertEquals("确定", dialog.getBtnConfirm().getText().toString());
        assertEquals("取消", dialog.getBtnCancel().getText().toString());
        dialog.getBtnConfirm().performClick();
        assertEquals("confirm", clicked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkedFieldIconsClearAndLengthLimits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The layout gives a known width of 400, and with focus and text the clear icon appears as
        // the right compound drawable.
        EditTextCheckable field = new EditTextCheckable(activity);
        activity.setContentView(field);
        field.layout(0, 0, 400, 80);
        field.requestFocus();
        field.setText("abc");
        assertNotNull(field.getCompoundDrawables()[2]);
        // The touch lands one pixel inside the right padding, over the icon, and lifting there
        // clears the text.
        float onIcon = field.getWidth() - field.getPaddingRight() - 1;
        field.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, onIcon, 40, 0));
        assertEquals("", field.getText().toString());

        // A maximum of 5 cuts a 7-character text to its first five characters.
        field.setMaxLength(5);
        field.setText("1234567");
        assertEquals("12345", field.getText().toString());

        // In byte-length mode a Chinese character counts as more than one unit, so "ab中文" keeps
        // "ab中" under 5, and with a maximum of 1 even a single "中" is too long and is dropped.
        field.setByteLenControl(true, field);
        field.setText("ab中文");
        assertEquals("ab中", field.getText().toString());
        field.setMaxLength(1);
        field.setText("中");
        assertEquals("", field.getText().toString());

        // The empty-field check returns true and posts a toast with the given text, which appears
        // only after the main looper runs.
        field.setText("");
        assertTrue(field.checkIsEmpty("请输入"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("请输入", ShadowToast.getTextOfLatestToast());
        assertFalse(field.isValid("无效"));
    }

    @Test
    public void tappingTheHelpIconOfAnEmptyFieldShowsTheHelpImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attributes turn on the help icon and name its image, so tapping the icon of an empty
        // field opens an alert whose image view shows that drawable.
        EditTextCheckable field = new EditTextCheckable(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.showInfoHelp, "true")
                .addAttribute(R.attr.helpImage, "@drawable/img_welcome_activity_img1").build());
        activity.setContentView(field);
        field.layout(0, 0, 400, 80);

        float onIcon = field.getWidth() - field.getPaddingRight() - 1;
        field.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, onIcon, 40, 0));

        android.app.AlertDialog help = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(((android.widget.ImageView) help.findViewById(R.id.iv_help)).getDrawable());
    }

    @Test
    public void upperCaseInputAndAFullHeightGrid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText input = new EditText(activity);
        // The watcher upper-cases letters and drops the space, so "jing a12345" becomes
        // "JINGA12345".
        input.addTextChangedListener(new UpperCaseWatch(input));
        input.setText("jing a12345");
        assertEquals("JINGA12345", input.getText().toString());

        // Thirty single-column rows measured under an at-most limit of 100 must report more than
        // 100, so the grid sizes itself to all its rows instead of the limit.
        MyGridView grid = new MyGridView(activity);
        grid.setNumColumns(1);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            items.add("item " + i);
        }
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        assertTrue(grid.getMeasuredHeight() > 100);
    }

    // L9
    @Test
    public void inputChecks() {
        // Eleven digits starting with 1 pass, while a leading 2 or only ten digits fail.
        assertTrue(CommonUtils.isPhoneNumber("13800000000"));
        assertFalse(CommonUtils.isPhoneNumber("23800000000"));
        assertFalse(CommonUtils.isPhoneNumber("1380000000"));
        // A four-digit code with a trailing space is accepted, while 3 or 7 digits are refused.
        assertTrue(CommonUtils.isVerifyCodeValid("1234 "));
        assertFalse(CommonUtils.isVerifyCodeValid("123"));
        assertFalse(CommonUtils.isVerifyCodeValid("1234567"));
        // A password needs at least six characters.
        assertTrue(CommonUtils.isPasswordValid("abcdef"));
        assertFalse(CommonUtils.isPasswordValid("abcde"));
        // A name needs at least two Chinese characters, and Latin letters are refused.
        assertTrue(CommonUtils.isPersonNameZhValid("张三"));
        assertFalse(CommonUtils.isPersonNameZhValid("张"));
        assertFalse(CommonUtils.isPersonNameZhValid("Zhang"));
    }

    @Test
    public void idCardNumbersOf15And18Digits() {
        // The 18-character form accepts an upper or lower check character and ignores spaces.
        // Changing only the last character, or only some middle digits, makes it fail.
        assertTrue(CommonUtils.isIDCardNoValid("11010519491231002X"));
        assertTrue(CommonUtils.isIDCardNoValid("110105 19491231 002x"));
        assertFalse(CommonUtils.isIDCardNoValid("110105194912310021"));
        assertFalse(CommonUtils.isIDCardNoValid("110105194902300027"));
        // The 15-digit form passes as given but fails with a changed middle digit or a letter, and
        // a 13-digit string is refused.
        assertTrue(CommonUtils.isIDCardNoValid("110105491231002"));
        assertFalse(CommonUtils.isIDCardNoValid("110105491331002"));
        assertFalse(CommonUtils.isIDCardNoValid("11010549123100A"));
        assertFalse(CommonUtils.isIDCardNoValid("1101054912310"));
    }

    @Test
    public void fastClicksLanguageAndAppName() throws Exception {
        // The click timer is static and shared with earlier calls, so the test first waits 450 ms.
        // It then expects the first call after a gap to be false, an immediate second call to be
        // true, and the next call after another 450 ms to be false again.
        Thread.sleep(450);
        assertFalse(CommonUtils.isFastClick());
        assertTrue(CommonUtils.isFastClick());
        Thread.sleep(450);
        assertFalse(CommonUtils.isFastClick());

        Context context = RuntimeEnvironment.getApplication();
        // setLanguage changes the locale in the context's resource configuration, and the app name
        // is expected to come back as "dravanexcar".
        CommonUtils.setLanguage(context, Locale.ENGLISH);
        assertEquals(Locale.ENGLISH, context.getResources().getConfiguration().locale);
        assertEquals("dravanexcar", CommonUtils.getAppName());
    }
}
