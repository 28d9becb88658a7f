/*
 * Keeps decoded bitmaps in one process-wide LruCache and saves some of them as files in a folder
 * under external storage. It also loads images from files, resources, URLs and Base64, and resizes
 * or rounds them. Cache keys come in three forms: full file paths built from getPath plus a name,
 * resource ids as decimal strings, and raw URLs. A bitmap is found only by methods that use the
 * same key form. Each cached load checks the cache, drops a recycled entry, decodes from its
 * source and stores the result. Class initialization calls getPath for the IM folder constant, so
 * Config must already hold a context.
 */
package com.dravanex.applib.utils;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Base64;

import com.dravanex.applib.global.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * 图片缓存工具类
 */
@SuppressWarnings("deprecation")
public class ImageCacheUtil {

    private static final String TAG = "ImageCacheUtil";

    /**
     * 缓存文件夹（二级目录）
     */
    private static final String SECOND_FOLDER = "image_catch";

    /**
     * Volatile so that the double-checked creation in getLruCache publishes a fully built cache to
     * other threads. It is null until first use and again after clear.
     */
    private static volatile LruCache<String, Bitmap> mLruCache = null;

    /**
     * 获取缓存实例：
     *
     * @return mLruCache
     */
    public static LruCache<String, Bitmap> getLruCache() {
        // The first check runs without a lock, so calls after creation skip synchronization.
        if (mLruCache == null) {
            // Locks on the shared LruCache class object, so any other code that synchronizes on it
            // contends with this block.
            synchronized (LruCache.class) {
                // Checks again because another thread may have built the cache while this one
                // waited for the lock.
                if (mLruCache == null) {
                    // Uses one eighth of the VM heap; sizeOf counts each bitmap by its bytes.
                    int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
                    mLruCache = new LruCache<String, Bitmap>(maxMemory) {
                        @Override
                        protected int sizeOf(String key, Bitmap value) {
                            // A 100x100 ARGB_8888 bitmap counts as 40000 bytes of the capacity.
                            return value.getByteCount();
                        }
                    };
                }
            }
        }
        return mLruCache;
    }

    /**
     * 清空缓存：
     */
    public static void clear() {
        // Only drops the reference and does not evict or recycle entries. Bitmaps held elsewhere
        // stay alive, and the next getLruCache call builds a new empty cache.
        if (mLruCache != null) {
            mLruCache = null;
            // Only a hint to the VM that collection may be worthwhile now.
            System.gc();
        }
    }


    /**
     * Set on the first getPath call and reused on every later call.
     */
    private static String cachePath;

    /**
     * 图片保存地址(获取文件夹路径)，如果不存在则自动创建
     */
    public static String getPath() {
        // On later calls the folder is recreated if it has been deleted, so callers can write into
        // it right away.
        if (cachePath != null) {
            File file = new File(cachePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            return cachePath;
        }

        String packageName = Config.getContext().getPackageName();
        // Takes the part after the last dot, so "com.example.app" gives "app". A name with no dot
        // is used whole, because lastIndexOf returns -1.
        String lastPackage = packageName.substring(packageName.lastIndexOf(".") + 1);
        String rootPath = Environment.getExternalStorageDirectory().getPath() + File.separator
                + lastPackage + File.separator;
        // The result has the form <external storage>/app/image_catch.
        cachePath = rootPath + SECOND_FOLDER;
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return cachePath;
    }

    /**
     * Fixed file names for use as the bitmapName argument of the name-based save and load methods,
     * which place them under getPath.
     */
    public static final String IMG_CACHE_KEY_HEAD_SET = "ImgCacheKey_HeadSet.jpg";
    public static final String IMG_CACHE_KEY_H5_PIC = "ImgCacheKey_H5Pic.jpg"; //h5页面TOP LOGO图片


    /**
     * Computed once during class initialization, so the IM folder path is fixed from then on.
     */
    private static final String IM_CACHE_PATH = getPath() + File.separator + "IM";

    /**
     * IM图片路径：
     * 不存在时立即创建
     */
    public static String getImPathDir() {
        File pic = new File(IM_CACHE_PATH);
        if (!pic.exists()) {
            // mkdir creates only the IM level, so it succeeds only while the parent folder from
            // getPath exists.
            pic.mkdir();
        }
        return IM_CACHE_PATH;
    }

    /**
     * 获取随机IM图片绝对路径：
     *
     */
    public static String getImRandomImagePath() {
        // Uniqueness rests on the current time in milliseconds, so two calls in the same
        // millisecond return the same path.
        return getImPathDir() + File.separator + "IM_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
    }


    /**
     * 通过图片名称——判断指定图片是否存在，，，
     *
     * @param bitmapName 图片名称
     * @return boolean
     */
    public static boolean isFileExist(String bitmapName) {
        // The name is relative to the cache folder, so this looks in the same place that
        // saveBitmap writes to.
        String filename = getPath() + File.separator + bitmapName;
        File file = new File(filename);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 把bitmap保存到缓存下
     *
     * @param bm
     * @param fileName 文件名称 (不包括路径)
     */
    public static File saveBitmap(Bitmap bm, String fileName) {
        // Writes into the cache folder. Any existing file with that name is deleted first, so the
        // result never mixes old and new bytes.
        File picture = new File(getPath(), fileName);
        FileOutputStream out = null;
        try {
            if (picture.exists()) {
                picture.delete();
            }
            picture.createNewFile();
            out = new FileOutputStream(picture);
            // With a null bitmap the file is still created empty and returned, not null.
            if (null != bm) {
                // PNG is lossless, and its quality argument of 100 is ignored.
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            // Closing inside the try makes a failed close count as an error and return null. The
            // finally closes the stream on the paths that threw earlier.
            out.flush();
            out.close();
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            picture = null;
        } finally {
            IOUtils.closeQuietly(out);
        }
        return picture;
    }

    /**
     * 把byte[]保存到缓存下
     *
     * @param data     bytes
     * @param fileName 文件名称 (不包括路径)
     * @return file
     */
    @Nullable
    public static File saveBitmapByteArray(byte[] data, String fileName) {
        // Null data or an empty name returns null without touching the disk.
        if (data == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        File picture = null;
        File newPic = new File(getPath(), fileName);
        FileOutputStream out = null;
        try {
            if (newPic.exists()) {
                newPic.delete();
            }
            newPic.createNewFile();
            out = new FileOutputStream(newPic);

            out.write(data);

            out.flush();
            out.close();
            // Assigned only after the write and close succeed, so any exception leaves the result
            // null.
            picture = newPic;
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        } finally {
            IOUtils.closeQuietly(out);
        }
        return picture;
    }

    /**
     * 把bitmap保存到缓存下
     *
     * @param bitmap bm
     * @param url    文件名称 (url)
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static boolean saveImageByUrl(Bitmap bitmap, String url) {
        String fileName = cutUrl(url);

        boolean success = false;
        File f = new File(getPath(), fileName);
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out = null;
        try {
            f.createNewFile();
            out = new FileOutputStream(f);
            if (null != bitmap) {
                // setHasAlpha runs only on API levels above HONEYCOMB_MR1, keeping the PNG's
                // transparency on those devices.
                if (AppUtils.getAndroidSDKVersion() > Build.VERSION_CODES.HONEYCOMB_MR1) {
                    bitmap.setHasAlpha(true);
                }
                // The return value follows the compress result. A null bitmap leaves an empty file
                // and returns false. An IOException is logged and also returns false, while other
                // exceptions reach the caller.
                success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.flush();
        } catch (IOException e) {
            LogUtils.e("", e);

        } finally {
            IOUtils.closeQuietly(out);
        }
        return success;
    }

    /**
     * 把bitmap保存到指定路径
     *
     * @param bm
     */
    @Nullable
    public static File saveBitmapByPath(Bitmap bm, String path) {
        // path is a full file path, not a folder. The returned File is that path, or null after
        // any exception.
        File dirFile = new File(path);
        File picture = dirFile;
        FileOutputStream out = null;
        try {
            if (dirFile.exists()) {
                dirFile.delete();
            }
            // For a bare name with no parent, getParentFile is null. The resulting exception is
            // caught and null is returned.
            if (!dirFile.getParentFile().exists()) {
                dirFile.getParentFile().mkdirs();
            }
            dirFile.createNewFile();
            out = new FileOutputStream(dirFile);
            if (null != bm) {
                // JPEG at quality 70 is lossy and drops the alpha channel, unlike the PNG writers
                // above.
                bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
            }
            out.flush();
            out.close();
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            picture = null;
        } finally {
            IOUtils.closeQuietly(out);
        }
        return picture;
    }

    /**
     * 通过url获取图片
     *
     * @param url
     */
    public static Bitmap getBitmapByUrl(String url) {
        Bitmap bmp;

        String fileName = cutUrl(url);
        // The key is the same full path that saveImageByUrl writes, so memory and disk share one
        // name.
        String bitmapName = getPath() + "/" + fileName;
        bmp = getLruCache().get(bitmapName);
        if (bmp != null) {
            if (!bmp.isRecycled()) {
                return bmp;
            } else {
                // A recycled bitmap cannot be drawn, so its entry is dropped and the file is
                // decoded again.
                getLruCache().remove(bitmapName);
            }
        }

        File file = new File(bitmapName);
        if (file.exists()) {
            Bitmap tempbmp = BitmapFactory.decodeFile(bitmapName);
            // Only a successful decode is cached. If the file is missing or cannot be decoded,
            // null is returned.
            if (null != tempbmp) {
                getLruCache().put(bitmapName, tempbmp);
            }
            bmp = tempbmp;
        }
        return bmp;
    }


    // lru#################################################
    public static File saveBitmapWithLru(Bitmap bitmap, String bitmapName) {
        Bitmap bmp;
        String filename = getPath() + File.separator + bitmapName;
        // Removes the old entry under the full-path key and only logs it; the old bitmap is not
        // recycled.
        bmp = getLruCache().remove(filename);
        LogUtils.d("--->", "getLruCache().remove:" + filename + ", target:" + bmp);

        // The cache holds the caller's own instance. If the caller recycles it, later loads find
        // it recycled and decode from disk. The cache is updated even if the following save fails.
        getLruCache().put(filename, bitmap);
        return saveBitmap(bitmap, bitmapName);
    }

    /**
     * 通过缓存获取图片（不占用内存）
     *
     * @param bitmapName (图片名称，不包括路径等)
     * @return Bitmap
     */

    public static Bitmap getBitmap(String bitmapName) {
        // Never reads or fills the cache, so each call decodes a new bitmap from the file.
        String filename = getPath() + File.separator + bitmapName;
        Bitmap bmp = null;
        File file = new File(filename);

        try {
            if (file.exists()) {
                bmp = BitmapFactory.decodeFile(filename);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "An Error occur when get bitmap for native", e);
        }
        return bmp;
    }

    /**
     * 通过图片名称获取图片（适用大量小图片）
     *
     * @param bitmapName
     * @return Bitmap
     */
    public static Bitmap getBitmapWithLru(String bitmapName) {
        Bitmap bmp;
        String filename = getPath() + File.separator + bitmapName;

        // Uses the same full-path key as saveBitmapWithLru, so a freshly saved bitmap is returned
        // without decoding.
        bmp = getLruCache().get(filename);
        if (bmp != null) {
            if (!bmp.isRecycled()) {
                return bmp;
            } else {
                getLruCache().remove(filename);
            }
        }

        File file = new File(filename);
        try {
            if (file.exists()) {
                Bitmap tempbmp = BitmapFactory.decodeFile(getPath() + File.separator + bitmapName);
                // If decodeFile returns null, LruCache.put throws NullPointerException. The catch
                // logs it and the method returns null.
                getLruCache().put(filename, tempbmp);
                bmp = tempbmp;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "An Error occur when get bitmap for native", e);
        }
        return bmp;
    }

    /**
     * 通过图片ID获取图片
     *
     * @param resId 要获取的资源id
     * @return 获取到的Bitmap
     */
    public static Bitmap getBitmapByIdWithLru(int resId) {
        Bitmap bmp;
        // All three resource loaders use the resource id in decimal as the key. Whichever of them
        // decodes an id first decides the bitmap that the others get for it.
        String filename = resId + "";

        bmp = getLruCache().get(filename);
        if (bmp != null) {
            if (!bmp.isRecycled()) {
                return bmp;
            } else {
                getLruCache().remove(filename);
            }
        }
        bmp = null;
        // An id of zero or below skips decoding and returns null.
        if (resId > 0) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel and drops alpha, half the memory of ARGB_8888.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            // These two deprecated flags are covered by the class-wide SuppressWarnings.
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            // openRawResource reads the stored bytes, so unlike decodeResource no screen-density
            // scaling is applied. A failed decode gives null, and put then throws
            // NullPointerException to the caller.
            InputStream stream = Config.getContext().getResources().openRawResource(resId);
            bmp = BitmapFactory.decodeStream(stream, null, opt);
            IOUtils.closeQuietly(stream);
            getLruCache().put(filename, bmp);
        }

        return bmp;
    }

    /**
     * 获取图片（通过缓存池获取）
     *
     * @param resId resource Id
     * @return bitmap
     */
    public static Bitmap decodeResourceWithLru(int resId) {
        String filename = resId + "";
        Bitmap bmp = getLruCache().get(filename);
        if (null != bmp) {
            if (!bmp.isRecycled()) {
                return bmp;
            } else {
                getLruCache().remove(filename);
            }
        }

        // decodeResource applies density scaling and the default ARGB_8888 config. A null decode
        // makes put throw NullPointerException.
        bmp = BitmapFactory.decodeResource(Config.getContext().getResources(), resId);
        getLruCache().put(filename, bmp);
        return bmp;
    }

    /**
     * 通过图片ID获取图片(按尺寸比例压缩)
     *
     * @param resId     资源ID
     * @param reqWidth  最小宽
     * @param reqHeight 最高
     * @param isMax     是否以最大尺寸
     * @return Bitmap 获取的图片
     */
    public static Bitmap getBitmapByIdWithLru(int resId, int reqWidth, int reqHeight, boolean isMax) {
        Bitmap bmp;
        String filename = resId + "";

        // On a cache hit the cached bitmap is returned whatever size it has, and the requested
        // size is ignored.
        bmp = getLruCache().get(filename);
        if (bmp != null) {
            if (!bmp.isRecycled()) {
                return bmp;
            } else {
                getLruCache().remove(filename);
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the width and height into options, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        Resources resources = Config.getContext().getResources();
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, isMax);
        // The flag must be cleared before the second decode, or that decode would also return no
        // pixels.
        options.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeResource(resources, resId, options);
        getLruCache().put(filename, bmp);

        return bmp;
    }

    /**
     * 通过图片ID获取图片(按尺寸比例压缩,最低尺寸)
     *
     * @param resId     资源ID
     * @param reqWidth  最小宽
     * @param reqHeight 最高
     * @return Bitmap 获取的图片
     */
    public static Bitmap getBitmapByIdWithLru(int resId, int reqWidth, int reqHeight) {
        // Passing false picks the smaller ratio, so the result stays at least about the requested
        // size in one dimension.
        return getBitmapByIdWithLru(resId, reqWidth, reqHeight, false);
    }

    /**
     * 通过图片路径获取图片
     *
     * @param bitmapName
     * @return bitmap
     */

    @Deprecated
    public static Bitmap getBitmapForPathWithLru(String bitmapName) {
        Bitmap bmp;
        // The key is the path exactly as given. The same absolute path string therefore shares an
        // entry with getBitmapByUrl.
        bmp = getLruCache().get(bitmapName);

        if (bmp != null) {
            if (!bmp.isRecycled()) {
                return bmp;
            } else {
                getLruCache().remove(bitmapName);
            }
        }

        File file = new File(bitmapName);
        try {
            if (file.exists()) {
                Bitmap tempbmp = BitmapFactory.decodeFile(bitmapName);
                // As in getBitmapWithLru, a failed decode makes put throw and the catch logs it.
                getLruCache().put(bitmapName, tempbmp);
                bmp = tempbmp;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "An Error occur when get bitmap for native", e);
        }

        return bmp;
    }

    /**
     * 获取指定路径的图片，没有获取到的返回null
     *
     * @param imgPath 图片路径
     * @return bitmap
     */
    @Nullable
    public static Bitmap getBitmapFromPath(@Nullable String imgPath) {
        Bitmap bitmap = null;
        try {
            File file = new File(StringUtil.nullToEmpty(imgPath));
            if (file.exists()) {
                // Decodes without caching. It returns null when the file is missing, cannot be
                // decoded or an exception is logged.
                bitmap = BitmapFactory.decodeFile(imgPath);
            }
        } catch (Exception e) {
            LogUtils.e("", e);
        }
        return bitmap;
    }


    /**
     * 根据图片路径获取base64编码的字符串
     *
     * @param imgPath 图片路径
     * @return base64
     */
    public static String getImgBase64StringFromPath(@Nullable String imgPath) {
        //将图片转化为二进制数组
        String base64 = null;
        InputStream inputStream = null;
        try {
            File file = new File(StringUtil.nullToEmpty(imgPath));
            if (file.exists()) {
                inputStream = new FileInputStream(file);
                // For a file stream, available() reports the bytes left, so the buffer is sized to
                // the file.
                byte[] bt = new byte[inputStream.available()];
                inputStream.read(bt);
                inputStream.close();
                // NO_WRAP produces one line with no line breaks.
                base64 = Base64.encodeToString(bt, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        // A missing file or an error gives an empty string instead of null.
        if (base64 == null) {
            base64 = "";
        }
        return base64;
    }

    /**
     * 根据设置的高度、宽度求出获取的缩放比例
     *
     * @param options   图片options
     * @param reqWidth  最小宽
     * @param reqHeight 最小高
     * @param isMax     是否选择最大(具体场景:1.ListView|GridView等适配器加载时是否为了占满,
     *                  2.对Bitmap进行宽高限制时按比例缩放按是否变长或宽大于限制)
     * @return 缩放比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, boolean isMax) {
        // Null options or a non-positive requested size returns 1, which means no subsampling.
        if (options == null || reqHeight <= 0 || reqWidth <= 0) {
            return 1;
        }

        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Subsampling is considered only when the image exceeds the request in at least one
        // dimension.
        if (height > reqHeight || width > reqWidth) {
            // For a 2000x1000 image and a 500x500 request, the ratios are 2 for height and 4 for
            // width. isMax picks 4 and decodes 500x250; otherwise 2 gives 1000x500.
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            // The decoder rounds the value down to a power of two, so 3 acts as 2. A ratio that
            // rounds to 0 is treated as 1.
            inSampleSize = isMax ? Math.max(heightRatio, widthRatio) : Math.min(heightRatio, widthRatio);
        }

        return inSampleSize;
    }

    /**
     * 图片放大
     *
     * @param bitmap 原始图片
     */
    public static Bitmap big(Bitmap bitmap) {
        // Scales both axes by 2.15, so 100x100 becomes 215x215 and uses about 4.6 times the
        // memory.
        float scaleWidth = 2.15f;
        float scaleHeight = 2.15f;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The filter flag makes scaling use bilinear filtering, which smooths the enlarged pixels.
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        LogUtils.e("jinke resizeBmp", "width=" + resizeBmp.getWidth() + "height" + resizeBmp.getHeight());
        return resizeBmp;
    }

    /**
     * 通过url获取bitmap对象
     * <p>
     * 该方法仅提供简单的获取bitmap方式
     *
     * @param imageUrl 资源URL
     * @return Bitmap
     */
    public static Bitmap getHttpBitmap(String imageUrl) {
        Bitmap bitmap;
        // This cache is keyed by the raw URL, separate from the file-path keys of getBitmapByUrl,
        // and nothing is written to disk.
        bitmap = getLruCache().get(imageUrl);
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                return bitmap;
            } else {
                getLruCache().remove(imageUrl);
            }
        }
        HttpURLConnection conn = null;
        try {
            URL url = new URL(imageUrl);
            // The request runs on the calling thread. On Android's main thread it throws
            // NetworkOnMainThreadException, which the catch logs.
            conn = (HttpURLConnection) url.openConnection();
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Halves each dimension, so an 800x600 image decodes as 400x300 with a quarter of the
            // memory.
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            // A null decode makes put throw NullPointerException, which is logged.
            getLruCache().put(imageUrl, bitmap);

        } catch (Exception e) {
            LogUtils.e("", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    public static String cutUrl(String url) {
        // With no slash, lastIndexOf is -1 and the whole string is returned. A null url throws
        // NullPointerException.
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    /**
     * 将Drawable转化为Bitmap
     *
     * @param drawable drawable
     * @return bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables without an intrinsic size report -1, and createBitmap then throws
        // IllegalArgumentException.
        int width = drawable.getIntrinsicWidth();   //取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        System.out.println("Drawable转Bitmap");
        // Keeps alpha with ARGB_8888 for drawables that are not opaque. Opaque ones use RGB_565 at
        // half the memory.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;      //取drawable的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);     //建立对应bitmap
        Canvas canvas = new Canvas(bitmap);         //建立对应bitmap的画布
        // The bounds must match the bitmap, or the drawable draws at its previous bounds instead
        // of filling the canvas.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      //把drawable内容画到画布中
        return bitmap;
    }


    /**
     * 对bitmap重设大小
     *
     * @param bitmap
     * @param bitmapSize
     * @return bitmap
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int bitmapSize) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Only the longer side is compared with the limit, and both axes share one scale, so the
        // aspect ratio is kept.
        int max = Math.max(bitmapWidth, bitmapHeight);

        // When the image already fits, the same instance is returned, so callers cannot assume
        // they hold a separate copy.
        Bitmap zoomBitmap = bitmap;

        if (max > bitmapSize) {
            Matrix matrix = new Matrix();
            // For 2048x1024 with a limit of 1024, the scale is 0.5 and the result is 1024x512.
            float scale = (float) bitmapSize / max;
            matrix.postScale(scale, scale);
            zoomBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        }

        return zoomBitmap;
    }


    /**
     * 获取圆角图片
     *
     * @param bitmap      图片
     * @param pixelRadius 圆角半径大小(dp)
     * @return bitmap
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixelRadius) {
        // The output is always ARGB_8888, so the cut-off corners can be transparent.
        Bitmap roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        boolean tagResult = true;
        try {
            Canvas canvas = new Canvas(roundCornerBitmap);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(new Rect(0, 0,
                    bitmap.getWidth(), bitmap.getHeight()));
            // The radius argument is converted with dip2px before drawing.
            float roundPx = DeviceUtils.dip2px(Config.getContext(), pixelRadius);
            paint.setAntiAlias(true);
            // Clears the canvas to fully transparent so that the pixels outside the rounded shape
            // stay transparent.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            // The black rounded rectangle acts as a mask; only its opaque area keeps the image.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // SRC_IN draws the source only where the mask is already painted, which cuts the
            // corners.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
        } catch (Exception e) {
            LogUtils.e(TAG, "截成圆角图片时出错", e);
            tagResult = false;
        }
        // If any step throws, the original bitmap is returned unchanged.
        return tagResult ? roundCornerBitmap : bitmap;
    }


    /**
     * 根据大小控制图片
     *
     * @param bitmap bitmap
     * @return bmp
     */
    public static Bitmap zoomBitmap(Bitmap bitmap) {
        // Caps the longer side at 1024 pixels.
        return zoomBitmap(bitmap, 1024);
    }


    /**
     * 删除缓存中的图片
     *
     * @param cacheKey 缓存key
     */
    public static void removeByCacheKey(String cacheKey) {
        // The key must use the same form it was stored under, such as a full path, resource id
        // string or URL.
        if (getLruCache() == null || TextUtils.isEmpty(cacheKey)) {
            return;
        }
        Bitmap bitmap = getLruCache().get(cacheKey);
        if (bitmap != null) {
            // Recycling happens before removal, so anyone still holding this bitmap can no longer
            // draw it.
            bitmap.recycle();
            getLruCache().remove(cacheKey);
        }
    }


    /**
     * bitmap转码成字符串，必须是在线程中进行操作
     *
     * @param bitmap
     * @return string
     */
    public static String bitmap2String(Bitmap bitmap) {
        StringBuffer buffer = new StringBuffer();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // PNG keeps every pixel, so the string can be large, and encoding it takes time.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            baos.flush();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // data.
            baos.close();
            byte[] bitmapByte = baos.toByteArray();

            buffer.append(Base64.encodeToString(bitmapByte, Base64.NO_WRAP));
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("string.." + buffer.length());
        return buffer.toString();
    }

    /**
     * 把base64 转为bitmap
     *
     * @param string
     * @return Bitmap
     */
    public static Bitmap base642Bitmap(String string) {
        // DEFAULT decoding also reads the NO_WRAP strings that bitmap2String makes. Malformed
        // input throws IllegalArgumentException, and bytes that are not an image give null.
        byte[] bitmapByte = Base64.decode(string, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);

        return bitmap;
    }


    /**
     * 清理旧的文件，清理图片存在的时间超过20天的
     */
    public static void clearOldFile() {
        String oldPath = getPath();
        // Only the picUtil subfolder of the cache folder is scanned; files directly in the cache
        // folder are left alone.
        String filesotherPath = "picUtil";
        File filePath = new File(oldPath, filesotherPath);
        // listFiles returns null when the folder is missing, so that case returns early.
        File[] files = filePath.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        long sysTime = System.currentTimeMillis();
        for (int i = 0; i < files.length; i++) {
            File tempFile = files[i];
            long lastTime = tempFile.lastModified();
            if (isOldDay(lastTime, sysTime)) {
                // Subfolders that still hold files cannot be deleted this way, so only files and
                // empty folders are removed.
                tempFile.delete();
            }
        }
    }

    private static boolean isOldDay(long fileTime, long sysTime) {
        // 时间转换
        long timeBu = Math.abs(sysTime - fileTime);
        long day = 0;

        if (0 < timeBu) {
            timeBu = timeBu / 1000;
        }
        if (0 < timeBu) {
            timeBu = timeBu / 60;
        }
        if (0 < timeBu) {
            timeBu = timeBu / 60;
        }
        // Hours become whole days by integer division. 509 hours gives 21 days, which is deleted,
        // while 503 hours gives 20, which is kept, so a file needs at least 21 full days.
        if (24 < timeBu) {
            timeBu = timeBu / 24;
            day = timeBu;
        }

        return day > 20;
    }
}
