/*
 * Builds paths for an app-specific folder tree on external storage and provides helpers that
 * create those folders, read an asset as text, clear a directory's files and copy one file to
 * another path. All paths hang off one root: the external storage directory, then a folder named
 * from the package name, then a subfolder for images, HTML or text. The path getters only build
 * strings, while the create methods also make each missing level from the top down. One shared
 * lazily created instance holds the folder names, so changing a name field changes every path
 * built afterwards.
 */
package com.dravanex.applib.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.dravanex.applib.global.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();
    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile FileUtil instance;
    public String firstFolder = "";
    public String ImageFolder = "image_catch";
    public String HtmlFolder = "html_catch";
    public String TxtFolder = "txt_catch";

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from each creating one.
     */
    public static FileUtil getInstance() {
        if (instance == null) {
            synchronized (FileUtil.class) {
                if (instance == null) {
                    instance = new FileUtil();
                }
            }
        }
        return instance;
    }

    // Last segment of the package name, used as the app's root folder on external storage
    private String getFirstFolderName() {
        // Computed once and cached in the field, e.g. package "com.example.demo" gives "demo"; a
        // package name without a dot gives the whole name because lastIndexOf returns -1 and
        // substring starts at 0.
        if (TextUtils.isEmpty(this.firstFolder)) {
            String packageName = Config.getContext().getPackageName();
            this.firstFolder = packageName.substring(packageName.lastIndexOf(".") + 1);
        }
        return this.firstFolder;
    }

    private String getSdPath() {
        return Environment.getExternalStorageDirectory() + "/";
    }

    private String getAlbumPath() {
        // Builds a string only; no folder is created here, so callers that need the folder must
        // use one of the create methods.
        return getSdPath() + File.separator + getFirstFolderName() + File.separator;
    }

    public String getImagePath() {
        return getAlbumPath() + this.ImageFolder + File.separator;
    }

    public String getTxtPath() {
        return getAlbumPath() + this.TxtFolder + File.separator;
    }

    public String getHtmlPath() {
        return getAlbumPath() + this.HtmlFolder + File.separator;
    }

    /**
     * Each level is made with mkdir, which creates only the last path segment, so the album
     * folder, then the image folder, then "splash" must be created in this order; the mkdir
     * results are not checked.
     */
    public String getSplashImagePath() {
        String albumPath = getAlbumPath();
        String imagePath = getImagePath();
        File file = new File(albumPath);
        if (!file.exists()) {
            file.mkdir();
        }
        File file2 = new File(imagePath);
        if (!file2.exists()) {
            file2.mkdir();
        }
        File file3 = new File(imagePath + "splash/");
        if (!file3.exists()) {
            file3.mkdir();
        }
        return imagePath + "splash/";
    }

    /**
     * Same top-down creation as the splash path, but stopping at the HTML folder; the returned
     * path ends with a separator so a file name can be appended directly.
     */
    public String createHtmlFilePath() {
        String albumPath = getAlbumPath();
        String htmlPath = getHtmlPath();
        File file = new File(albumPath);
        if (!file.exists()) {
            file.mkdir();
        }
        File file2 = new File(htmlPath);
        if (!file2.exists()) {
            file2.mkdir();
        }
        return htmlPath;
    }

    /**
     * Creates the album and image folders in order and returns the image folder path with a
     * trailing separator.
     */
    public String createImageFilePath() {
        String albumPath = getAlbumPath();
        String imagePath = getImagePath();
        File file = new File(albumPath);
        if (!file.exists()) {
            file.mkdir();
        }
        File file2 = new File(imagePath);
        if (!file2.exists()) {
            file2.mkdir();
        }
        return imagePath;
    }

    /**
     * Creates the album and text folders in order and returns the text folder path with a trailing
     * separator.
     */
    public String createTxtFilePath() {
        String albumPath = getAlbumPath();
        String txtPath = getTxtPath();
        File file = new File(albumPath);
        if (!file.exists()) {
            file.mkdir();
        }
        File file2 = new File(txtPath);
        if (!file2.exists()) {
            file2.mkdir();
        }
        return txtPath;
    }

    // Reads an asset file as text; an empty charset name means the platform default
    public String readFromAssets(String fileName, String charsetName) {
        ByteArrayOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // Opens the named file from the app's bundled assets through the context held by
            // Config.
            inputStream = Config.getContext().getAssets().open(fileName);
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1, so assets of any size are fully
            // collected into the in-memory buffer.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            byte[] bytes = outputStream.toByteArray();
            // A null charset name is handled like an empty one and decodes with the platform
            // default.
            if (charsetName != null && charsetName.length() != 0) {
                return new String(bytes, charsetName);
            }
            return new String(bytes);
        } catch (IOException e) {
            LogUtils.e("",
                    "\u5728Assets\u6587\u4ef6\u4e0b\uff0c\u4e0d\u80fd\u6253\u5f00\u6587\u4ef6\u540d\u4e3a["
                    + fileName + "]\u7684\u6587\u4ef6", e);
            return "";
        } finally {
            // Both streams are closed separately so a failure closing one still lets the other be
            // closed.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    LogUtils.e("", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.e("", e);
                }
            }
        }
    }

    /**
     * Decodes with the platform default charset by passing a null charset name.
     */
    public String readFromAssets(String fileName) {
        return readFromAssets(fileName, null);
    }

    /**
     * Deletes only the direct children and keeps the directory itself; File.delete does not remove
     * a subdirectory that still holds entries, so such children stay.
     */
    public void deleteFilesByDirectory(File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            for (File file2 : file.listFiles()) {
                file2.delete();
            }
        }
    }

    /**
     * Returns true only after all bytes are copied; a missing source, a source that is not a
     * regular file, an existing destination with overwrite false, a parent folder that cannot be
     * made, or an IOException all give false.
     */
    public static boolean copyFile(String srcPath, String destPath, boolean overwrite) {
        File srcFile = new File(StringUtil.nullToEmpty(srcPath));
        if (!srcFile.exists()) {
            LogUtils.e(TAG, "\u6e90\u6587\u4ef6\uff1a" + srcPath + "\u4e0d\u5b58\u5728\uff01");
            return false;
        }
        if (!srcFile.isFile()) {
            LogUtils.e(TAG,
                    "\u590d\u5236\u6587\u4ef6\u5931\u8d25\uff0c\u6e90\u6587\u4ef6\uff1a" + srcPath
                    + "\u4e0d\u662f\u4e00\u4e2a\u6587\u4ef6\uff01");
            return false;
        }
        File destFile = new File(destPath);
        // With overwrite false, an existing destination is kept and nothing is copied.
        if (destFile.exists()) {
            if (overwrite) {
                // An existing destination is deleted before copying when overwrite is true.
                new File(destPath).delete();
            } else {
                return false;
            }
        } else if (!destFile.getParentFile().exists() && !destFile.getParentFile().mkdirs()) {
            return false;
        }
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(srcFile);
            outputStream = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            // An IOException during the copy gives false, and the streams are still closed in the
            // finally block.
            return false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
