/*
 * Writes each uncaught exception's stack trace to a new text file in a fixed folder on external
 * storage. It then passes the exception to the handler that was the process default when this
 * instance was built, so normal crash handling still runs. Failures while writing are logged and
 * do not stop that hand-off.
 */
package com.dravanex.car.util.crash;

import android.os.Environment;

import com.dravanex.applib.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 捕捉异常并将日志写入文件
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Resolved once at class load from the external storage root.
     */
    private static String CRASH_STORAGE_PATH = Environment.getExternalStorageDirectory() + "/cxyMerchant/crash_log";

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        try {
            File log = createCrashLogFile();
            if (log != null && log.exists()) {
                writeLog(log, ex);
            }
        } catch (Exception e) {
            LogUtils.e("", e);
        }
        // Runs after the write attempt, whether or not it succeeded.
        mDefaultHandler.uncaughtException(thread, ex);
    }
    //将错误信息写入文件
    private void writeLog(File log, Throwable ex) {
        PrintStream ps = null;
        FileOutputStream fos = null;
        try {
            // Opening with FileOutputStream truncates, and the file was just created empty by
            // createCrashLogFile.
            fos = new FileOutputStream(log);
            ps = new PrintStream(fos);
            ex.printStackTrace(ps);
        } catch (Exception e) {
            LogUtils.e("", e);
        } finally {
            closeQuietly(ps);
            closeQuietly(fos);
        }
    }


    private void closeQuietly(OutputStream outs){
        try{
            if(outs!=null){
                outs.close();
            }
        }catch(IOException e){
            LogUtils.e("",e);
        }
    }

    /** 获指定名称的日志文件 */
    @SuppressWarnings("nls")
    public static File createCrashLogFile() throws IOException {
        // 判断是否已经挂载了 SD Card
        if (!isExternalStorageAvailable()) {
            // Null tells the caller that no log can be written because storage is not mounted.
            return null;
        }
        File path = new File(CRASH_STORAGE_PATH);
        if (!path.exists()) {
            path.mkdirs();
        }

        File logFile = new File(path, createCrashLogFileName());
        // Names use second-resolution timestamps, so two crashes within one second share a name
        // and the earlier file is deleted and recreated empty.
        if (logFile.exists()) {
            logFile.delete();
        }

        logFile.createNewFile();
        return logFile;
    }

    /** 判断外部存储器是否可用 */
    @SuppressWarnings("nls")
    public static boolean isExternalStorageAvailable() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }



    /** 格式化日志文件的名称 */
    @SuppressWarnings("nls")
    private static String createCrashLogFileName() {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return "CrashLog_" + time + ".txt";
    }
}
