/*
 * Wraps android.util.Log so that every console call is skipped unless Config.isDebugMode() is
 * true. Calls without a tag fall back to the shared tag CXY_APP, and the single-argument forms
 * print "null" for a null message. Instead of logging to the console, dump (only in debug mode)
 * and writeLogToSDCard (whenever called) append text to a per-day file under external storage.
 * That file sits in a folder named from the last segment of the package name, inside a log
 * subfolder. These folder paths are fixed when the class loads, so Config must already hold a
 * context by then.
 */
package com.dravanex.applib.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dravanex.applib.global.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class LogUtils {

    /**
     * Read while the static paths below are built, so it must stay declared before ALBUM_PATH;
     * assigning it after the class loads no longer changes the paths.
     */
    public static String FirstFolder = "";//文件夹名
    public static String SecondFolder = "log";//文件夹名
    private static final String TAG_CXY = "CXY_APP";
    /**
     * Computed once during class initialization through getFirstFolderName, so Config.getContext()
     * must already return a context when this class is first used.
     */
    private static final String ALBUM_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + LogUtils.getFirstFolderName() + File.separator;
    private static final String Second_PATH = ALBUM_PATH + SecondFolder;

    public static void v(String msg) {
        if (Config.isDebugMode()) {
            if (msg == null) {
                Log.v(TAG_CXY, "null");
            } else {
                Log.v(TAG_CXY, msg);
            }
        }
    }

    public static void d(String msg) {

        if (Config.isDebugMode()) {
            if (msg == null) {
                Log.d(TAG_CXY, "null");
            } else {
                Log.d(TAG_CXY, msg);
            }
        }
    }

    public static void i(String msg) {

        if (Config.isDebugMode()) {
            if (msg == null) {
                Log.i(TAG_CXY, "null");
            } else {
                Log.i(TAG_CXY, msg);
            }
        }
    }

    public static void w(String msg) {

        if (Config.isDebugMode()) {
            if (msg == null) {
                Log.w(TAG_CXY, "null");
            } else {
                Log.w(TAG_CXY, msg);
            }
        }
    }

    public static void w(String msg, Throwable tr) {

        if (Config.isDebugMode()) {
            if (msg == null) {
                Log.w(TAG_CXY, "null", tr);
            } else {
                Log.w(TAG_CXY, msg, tr);
            }
        }
    }

    public static void e(String msg) {

        if (Config.isDebugMode()) {
            if (msg == null) {
                Log.e(TAG_CXY, "null");

            } else {
                Log.e(TAG_CXY, msg);
            }
        }
    }

    public static void dump(String tag, String msg) {
        if (Config.isDebugMode()) {
            writeLogToSDCard(tag + "========" + msg);
        }
    }

    /**
     * A non-empty msg is passed on as the tag of the three-argument e, with an empty message and
     * the stack trace; an empty msg uses the shared tag instead.
     */
    public static void e(String msg, Throwable tr) {
        if (Config.isDebugMode()) {
            if (TextUtils.isEmpty(msg)) {
                if (tr != null) {
                    LogUtils.e(TAG_CXY, "", tr);
                } else {
                    LogUtils.e(TAG_CXY, "Throwable is null", tr);
                }
            } else {
                if (tr != null) {
                    LogUtils.e(msg, "", tr);
                } else {
                    LogUtils.e(msg, "Throwable is null", tr);
                }
            }
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (Config.isDebugMode()) {

            // With an empty tag only the throwable's message is logged, under the shared tag, and
            // msg is dropped; the "" + prefix makes a null message print as "null".
            if (TextUtils.isEmpty(tag)) {
                if (tr != null) {
                    Log.e(TAG_CXY, "" + tr.getMessage());
                } else {
                    Log.e(TAG_CXY, "Throwable is null");
                }
            } else {
                if (tr != null) {
                    Log.e(tag, msg, tr);
                } else {
                    Log.e(tag, "Throwable is null");
                }
            }
        }
    }

    public static void printStackTrace(Throwable tr, String tag) {
        if (Config.isDebugMode()) {

            if (tag == null) {
                Log.e(TAG_CXY, "", tr);
            } else {
                Log.e(tag, "", tr);
            }
        }
    }

    public static void v(String tag, String msg) {
        if (Config.isDebugMode()) {
            if (tag == null) {
                Log.v(TAG_CXY, msg);
            } else {
                Log.v(tag, msg);
            }
        }
    }

    public static void d(String tag, String msg) {
        if (Config.isDebugMode()) {
            if (tag == null) {
                Log.d(TAG_CXY, msg);
            } else {
                Log.d(tag, msg);
            }
        }
    }

    public static void i(String tag, String msg) {
        if (Config.isDebugMode()) {
            if (tag == null) {
                Log.i(TAG_CXY, msg);
            } else {
                Log.i(tag, msg);
            }
        }
    }

    public static void w(String tag, String msg) {
        if (Config.isDebugMode()) {
            if (tag == null) {
                Log.w(TAG_CXY, msg);
            } else {
                Log.w(tag, msg);
            }
        }
    }

    /**
     * format is logged as plain text together with tr; nothing is formatted from it.
     */
    public static void w(String tag, Throwable tr, String format) {
        if (Config.isDebugMode()) {
            if (tag == null) {
                Log.w(TAG_CXY, format, tr);
            } else {
                Log.w(tag, format, tr);
            }
        }
    }

    public static void e(String tag, String msg) {
        if (Config.isDebugMode()) {

            if (tag == null) {
                Log.e(TAG_CXY, msg);
            } else {
                Log.e(tag, msg);
            }
        }
    }

    /**
     * 创建SD卡日志文件夹
     */

    public static void createFile() {
        // mkdir creates one level, so the package folder is made before the log folder inside it;
        // a failed mkdir is not reported.
        File destDir = new File(ALBUM_PATH);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        File secondDir = new File(Second_PATH);
        if (!secondDir.exists()) {
            secondDir.mkdir();
        }
    }

    public static String getPath() {
        // Ensures both folders exist before the path is handed out.
        createFile();
        return Second_PATH;
    }

    private static String getFirstFolderName() {
        if (TextUtils.isEmpty(FirstFolder)) {
            String packageName = Config.getContext().getPackageName();
            // Keeps the text after the last dot, so "a.b.demo" gives "demo"; a package name
            // without dots is used whole because lastIndexOf returns -1.
            int index = packageName.lastIndexOf(".");
            FirstFolder = packageName.substring(index + 1);
        }
        return FirstFolder;
    }

    /**
     * Unlike dump, this is not gated by debug mode; the file is named with the yyyy_MM_dd pattern,
     * so all entries of one day share a file.
     */
    public static void writeLogToSDCard(String data) {
        createFile();
        String filename = DateUtil.format(new Date(), "yyyy_MM_dd") + ".txt";
        String time = DateUtil.format(new Date(), "yyyy-MM-dd_HH:mm:ss");
        File file = new File(getPath(), filename);
        FileWriter fileWriter = null;
        try {
            // 如果文件不存在
            if (!file.exists()) {
                file.createNewFile();// 创建新文件
            }
            // The true flag opens the file in append mode, so earlier entries of the same day are
            // kept.
            fileWriter = new FileWriter(file, true);
            StringBuilder builder = new StringBuilder();
            // Each entry is framed by a timestamp header and a dashed footer line.
            builder.append("\n\r").append("----------" + time + "-----------\n").append(data + "\n").append("------------------------------------");
            fileWriter.write(builder.toString());
            fileWriter.close();
        } catch (Exception e) {
            LogUtils.e("", e);
        } finally {
            // Closes the writer when write throws too.
            IOUtils.closeQuietly(fileWriter);
        }
    }

}
