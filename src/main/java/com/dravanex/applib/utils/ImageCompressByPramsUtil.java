/*
 * Runs image compression off the main thread as an AsyncTask. doInBackground asks the callback for
 * a file path and decodes that file. imageCompressPicture then turns the bitmap into JPEG bytes:
 * first at the requested quality, then downsampled to the width or height limit, then re-encoded
 * at falling quality until the bytes fit mMaxSize. onPostExecute hands the bytes, or null on any
 * failure, back to the same callback on the main thread. The volatile isRunning flag is cleared by
 * onCancelled and read on both threads, so a cancelled task neither starts compressing nor reports
 * a result.
 */
package com.dravanex.applib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageCompressByPramsUtil extends AsyncTask<Void, Void, byte[]> {

    public interface AsyncTaskInterface {
        String performAsyncTask();

        void asyncTaskFinishCallback(byte[] data);
    }

    private AsyncTaskInterface mAsyncInterface;
    /**
     * Written by onCancelled and read from the worker thread in doInBackground, hence volatile.
     */
    private volatile boolean isRunning = true;
    String mMessage = null;

    Context mContext;
    private String mQuality = "";
    private String mMaxWidth = "";
    private String mMaxHeight = "";
    /**
     * Byte limit for the output; 150 << 10 is 153600 bytes, though the constructor always replaces
     * it with maxSize.
     */
    private int mMaxSize = 150 << 10;

    /**
     * quality, maxWidth and maxHeight are numeric strings that are parsed as doubles and truncated
     * to int; an empty string means quality 100 or no size limit.
     */
    public ImageCompressByPramsUtil(Context context, String quality, String maxWidth, String maxHeight, AsyncTaskInterface asyncInterface, int maxSize) {
        mQuality = quality;
        mMaxHeight = maxHeight;
        mMaxWidth = maxWidth;
        mContext = context;
        mAsyncInterface = asyncInterface;
        mMaxSize = maxSize;
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        byte[] data = null;
        if (isRunning && mAsyncInterface != null) {
            // performAsyncTask runs on this worker thread and must return the path of the image
            // file to compress.
            data = imageCompress(mAsyncInterface.performAsyncTask());
        }
        return data;
    }

    private byte[] imageCompress(String filePath) {
        try {
            // decodeFile yields null for an unreadable path; the failure then surfaces inside
            // imageCompressPicture, which logs it and returns null.
            Bitmap bmp = BitmapFactory.decodeFile(filePath);
            byte[] data = imageCompressPicture(bmp);
            if (bmp != null) {
                bmp.recycle();
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        isRunning = false;
    }

    @Override
    protected void onPostExecute(byte[] result) {
        super.onPostExecute(result);

        // Skips the callback when the task was cancelled, so the receiver gets no result after
        // cancellation.
        if (isRunning && mAsyncInterface != null) {
            mAsyncInterface.asyncTaskFinishCallback(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    // 质量压缩法
    private byte[] imageCompressPicture(Bitmap bitmapOriginal) {
        ByteArrayOutputStream barrayImage = new ByteArrayOutputStream();
        byte[] returnData = null;
        Bitmap bitmap = null;
        try {
            // 判断图片是否需要压缩

            int num = 100;
            // A quality such as "85.7" becomes 85; only values from 0 to 100 are encoded here.
            if (!"".equals(mQuality)) {
                double quality = Double.parseDouble(mQuality);
                num = (int) quality;
                if (0 <= num && 100 >= num) {
                    barrayImage.reset();
                    bitmapOriginal.compress(Bitmap.CompressFormat.JPEG, num, barrayImage);// 100为不压缩
                }
            } else {
                barrayImage.reset();
                bitmapOriginal.compress(Bitmap.CompressFormat.JPEG, 100, barrayImage);// 100为不压缩
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(barrayImage.toByteArray());// 把压缩后的数据存放到ByteArrayInputStream中
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
            newOpts.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
            newOpts.inJustDecodeBounds = false;

            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            // 设置上传文件的最大高度
            // 设置上传文件的最大宽度
            int size = 1;
            if ("".equals(mMaxWidth)) {
                // Empty limits are stored back as "0", which the checks below treat as no limit.
                mMaxWidth = "0";
            }
            if ("".equals(mMaxHeight)) {
                mMaxHeight = "0";
            }

            double dh = Double.parseDouble(mMaxHeight);
            double dw = Double.parseDouble(mMaxWidth);

            int hh = (int) dh;
            int ww = (int) dw;

            // Only the longer side is compared with its limit, and a square image takes neither
            // branch and keeps size 1; for 4000x3000 with maxWidth 1000, size is 4000 / 1000 = 4.
            if (w > h && w > ww && ww != 0) {// 如果宽度大的话根据宽度固定大小缩放
                size = newOpts.outWidth / ww;
            } else if (w < h && h > hh && hh != 0) {// 如果高度高的话根据高度固定大小缩放
                size = newOpts.outHeight / hh;
            }
            if (size <= 0) {
                size = 1;
            }
            // The decoder skips pixels by this factor in each direction, so size 4 gives roughly a
            // quarter of the width and height.
            newOpts.inSampleSize = size;// 设置缩放比例
            // 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为
            // false
            isBm = new ByteArrayInputStream(barrayImage.toByteArray());
            bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
            // 压缩好比例大小后再进行质量压缩

            barrayImage.reset();
            // Encodes the downsampled bitmap at the requested quality num; if that already fits
            // mMaxSize the loop below does not run.
            bitmap.compress(Bitmap.CompressFormat.JPEG, num, barrayImage); // 这里bitmap编码有压缩之后的，按要求的质量
            int options = 100;

            // Each pass re-encodes the scaled bitmap, starting at quality 100 and dropping by 5,
            // until the output is no larger than mMaxSize; a 300 KiB image at 100 against a 150
            // KiB limit goes on to 95, then 90, and so on.
            while (barrayImage.toByteArray().length > mMaxSize) {
                barrayImage.reset();

                //压缩质量
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, barrayImage); // 这里压缩options%，把压缩后的数据存放到barrayImage中
                options = options - 5;
            }
            returnData = barrayImage.toByteArray();
        } catch (Exception e) {
            LogUtils.e("", e);
        } finally {
            // Recycles the caller's bitmap as well as the scaled one, so neither may be used after
            // this method returns.
            if (bitmapOriginal != null && !bitmapOriginal.isRecycled()) {
                bitmapOriginal.recycle();
            }
            try {
                barrayImage.flush();
                barrayImage.close();
            } catch (IOException e) {
                LogUtils.e("", e);
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return returnData;
    }

}
