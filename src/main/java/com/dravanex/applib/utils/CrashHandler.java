/*
 * Installs a process-wide handler for uncaught exceptions. For each crash it writes the stack
 * trace to a timestamped text file on external storage, then passes the exception on to the
 * handler that was the default before. Call start() once: the constructor captures the previous
 * default, and start() replaces it with this instance. createCrashLogFile chooses the directory
 * and file name, and writeLog fills the file.
 */
package com.dravanex.applib.utils;

import android.os.Environment;

import com.dravanex.applib.global.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 捕捉异常的处理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * This is the handler that was the default when this instance was built. Every crash is
     * forwarded to it after logging.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler() {
        // 获取默认的异常处理器
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void start() {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    /**
     * 异常捕捉后,操作
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Any failure while writing the log is caught here, so the crash still reaches the
        // previous handler below.
        try {
            // 写入本地日志
            File logFile = CrashHandler.createCrashLogFile();
            // createCrashLogFile returns null when external storage is not mounted; in that case
            // nothing is written.
            if (logFile != null && logFile.exists()) {
                writeLog(logFile, throwable);
            }
        } catch (Exception e) {
            LogUtils.e("", e);
        }
        // 交给原来的默认异常处理器处理
        mDefaultHandler.uncaughtException(thread, throwable);
    }

    private void writeLog(File logFile, Throwable throwable) {
        FileOutputStream fos = null;
        PrintStream ps = null;
        try {
            // Overwrites the file; createCrashLogFile already deleted and recreated it, so each
            // crash second gets one fresh file.
            fos = new FileOutputStream(logFile);
            ps = new PrintStream(fos);
            throwable.printStackTrace(ps);

        } catch (Exception e) {
            LogUtils.e("", e);
        } finally {
            // The PrintStream is closed first so its buffered text is flushed into fos. fos is
            // closed separately because the PrintStream may never have been created.
            closeQuietly(ps);
            closeQuietly(fos);
        }
    }

    private void closeQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                LogUtils.e("", e);
            }
        }
    }

    /**
     * Returns null when external storage is not mounted; the directory is the last segment of the
     * package name, e.g. "com.dravanex.app" gives "app/crash_log".
     */
    public static File createCrashLogFile() throws IOException {

        if (!isExternalStorageAvailable()) {
            return null;
        }
        String packageName = Config.getContext().getPackageName();
        // lastIndexOf returns -1 when there is no dot, so a package name without dots is used
        // whole.
        String appName = packageName.substring(packageName.lastIndexOf(".") + 1);

        File logfileDir = new File(Environment.getExternalStorageDirectory() + File.separator + appName +
            File.separator + "crash_log");
        if (!logfileDir.exists()) {
            // The result of mkdirs is not checked. If the directory still does not exist,
            // createNewFile throws IOException, which uncaughtException catches.
            logfileDir.mkdirs();
        }

        File logFile = new File(logfileDir, createCrashLogFileName());
        if (logFile.exists()) {
            logFile.delete();
        }
        logFile.createNewFile();

        return logFile;
    }

    public static boolean isExternalStorageAvailable() {
        // Only MEDIA_MOUNTED counts as available; storage mounted read-only returns false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    private static String createCrashLogFileName() {
        StringBuilder logFile = new StringBuilder();
        logFile.append("CrashLog_");
        // The name has one-second resolution in the default locale, giving
        // CrashLog_yyyyMMdd_HHmmss.txt. Two crashes in the same second share one file.
        logFile.append(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()));
        logFile.append(".txt");
        return logFile.toString();
    }
}
