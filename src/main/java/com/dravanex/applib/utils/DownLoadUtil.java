/*
 * Downloads a URL with GET into a file in the external storage root, named after the URL's last
 * path segment. Progress is reported through a callback about every 500 KB. The download blocks
 * the calling thread and returns the file, or null after reporting failure through the callback.
 */
package com.dravanex.applib.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 文件下载工具
 */
public class DownLoadUtil {
    private static final String TAG = DownLoadUtil.class.getSimpleName();
    /**
     * Evaluated once, when the class is loaded.
     */
    private static final String UPDATE_PATH = Environment.getExternalStorageDirectory().getPath();

    public interface DownLoadCallback {
        /**
         * 下载进度回调；下载失败时 downLoadFileSize 为 -1
         */
        void callback(int fileSize, int downLoadFileSize);
    }

    /**
     * 获取File
     */
    public static File getFile(String urlStr, DownLoadCallback callBack) {
        File file = null;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(urlStr);
            // The name keeps any query string. For example, a URL ending in /a.apk?v=2 gives
            // "a.apk?v=2".
            String filename = getFilename(urlStr);
            file = new File(UPDATE_PATH, filename);
            File baseDir = new File(UPDATE_PATH).getCanonicalFile();
            File parentDir = file.getCanonicalFile().getParentFile();
            // The canonical parent must be the base directory itself. A name that resolves
            // elsewhere, such as "..", is rejected. So is an empty name from a URL ending in "/",
            // because the file is then the base directory and its parent differs.
            if (parentDir == null || !parentDir.equals(baseDir)) {
                throw new IOException("Invalid file name: " + filename);
            }
            if (file.exists()) {
                // Any earlier file of the same name is deleted before writing.
                file.delete();
            }
            //读取大文件
            fos = new FileOutputStream(file);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            // Only connecting is limited, to 5 seconds; reads use the connection's default
            // timeout.
            conn.setConnectTimeout(5 * 1000);

            LogUtils.d(TAG, "responseCode:" + conn.getResponseCode());
            // 获取到文件的大小
            int fileSize = conn.getContentLength();
            inputStream = conn.getInputStream();
            //读取缓冲区，数据每累计满 500KB 写入一次文件
            byte[] buffer = new byte[1024];
            int length = -1;
            int progress = 0;
            ByteArrayBuffer bab = new ByteArrayBuffer(1024 * 500);
            int download = 0;

            while ((length = inputStream.read(buffer)) != -1) {
                bab.append(buffer, 0, length);
                progress += length;
                // progress counts bytes buffered since the last write, while download is the
                // running total. With full 1024-byte reads, the first write happens after 500
                // reads, at 512000 bytes.
                if (progress >= 1024 * 500) {
                    fos.write(bab.toByteArray(), 0, progress);
                    download += progress;
                    //下载进度
                    callBack.callback(fileSize, download);
                    bab.clear();
                    progress = 0;
                }
            }
            // Any remainder under 500 KB is written and reported once, with the final total.
            if (progress > 0) {
                fos.write(bab.toByteArray(), 0, progress);
                callBack.callback(fileSize, download + progress);
            }
            fos.flush();
            // The streams are closed here and again in finally; closeQuietly handles the repeated
            // close.
            fos.close();
            inputStream.close();
        } catch (IOException e) {
            LogUtils.e("", e);
            // On failure the callback gets fileSize 100 and -1, and a partial file may remain.
            callBack.callback(100, -1);
            return null;
        } finally {
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(inputStream);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return file;
    }

    /**
     * 获取文件名
     */
    public static String getFilename(String filePath) {
        // When there is no "/", lastIndexOf returns -1, so the whole string is returned.
        return filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
    }
}
