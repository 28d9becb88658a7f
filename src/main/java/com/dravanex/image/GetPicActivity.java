/*
 * Takes a photo with the system camera, optionally crops it and compresses it, then passes the
 * file path to the caller's callback and finishes. The caller's options travel through a static
 * field that enter sets and onCreate takes once. Results come back through onActivityResult, where
 * the request code decides whether to crop next or to finish with the photo file or the crop file.
 * Cancelling any step finishes the activity without calling back.
 */
package com.dravanex.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.dravanex.applib.utils.IOUtils;
import com.dravanex.applib.utils.ImageCompressByPramsUtil;
import com.dravanex.applib.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用系统相机拍照，按需裁剪、按要求的宽高及大小压缩，把图片路径交给回调后关闭
 */
public class GetPicActivity extends Activity {

    private static final String TAG = "GetPicActivity";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_CROP = 2;

    /**
     * 等待下一个 GetPicActivity 取走的请求
     */
    private static DataHelper pendingDataHelper;

    private DataHelper dataHelper;
    private File photoFile;
    private File cropFile;

    public interface GetImageCallback {
        void onCall(String path);
    }

    public static class Builder {
        /**
         * 压缩后的最大大小，单位 KB
         */
        private int reqSize = 150;
        private boolean needCompress = false;
        private boolean needCrop = false;
        private int reqWidth = 0;
        private int reqHeight = 0;

        public Builder setReqSize(int reqSize) {
            this.reqSize = reqSize;
            return this;
        }

        public Builder setNeedCompress(boolean needCompress) {
            this.needCompress = needCompress;
            return this;
        }

        public Builder setNeedCrop(boolean needCrop) {
            this.needCrop = needCrop;
            return this;
        }

        public Builder setReqWidth(int reqWidth) {
            this.reqWidth = reqWidth;
            return this;
        }

        public Builder setReqHeight(int reqHeight) {
            this.reqHeight = reqHeight;
            return this;
        }
    }

    public static class DataHelper {
        public GetImageCallback getImageCallback;
        public Builder builder;
    }

    public static void enter(Activity activity, DataHelper dataHelper) {
        pendingDataHelper = dataHelper;
        activity.startActivity(new Intent(activity, GetPicActivity.class));
    }

    public static void enter(Activity activity, Builder builder) {
        DataHelper dataHelper = new DataHelper();
        dataHelper.builder = builder;
        enter(activity, dataHelper);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataHelper = pendingDataHelper;
        pendingDataHelper = null;
        // With no pending request, for example when the system recreates the activity, a default
        // Builder and no callback are used: the photo is taken, but no one receives the path.
        if (dataHelper == null) {
            dataHelper = new DataHelper();
        }
        if (dataHelper.builder == null) {
            dataHelper.builder = new Builder();
        }

        photoFile = newImageFile("photo");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT, the camera writes the full image to photoFile, so only that file is
        // used and the returned Intent's data is ignored.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Covers a cancelled camera or crop step; no callback is made.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        if (requestCode == REQUEST_CAMERA && dataHelper.builder.needCrop) {
            cropFile = newImageFile("crop");
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(photoFile), "image/*");
            intent.putExtra("crop", "true");
            // The crop output goes to cropFile, which the REQUEST_CROP branch then hands on.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
            startActivityForResult(intent, REQUEST_CROP);
        } else if (requestCode == REQUEST_CAMERA) {
            handlePicture(photoFile);
        } else if (requestCode == REQUEST_CROP) {
            handlePicture(cropFile);
        }
    }

    private void handlePicture(final File picture) {
        final Builder builder = dataHelper.builder;
        if (!builder.needCompress) {
            callbackAndFinish(picture.getAbsolutePath());
            return;
        }
        // The width and height limits are passed as decimal strings, so 0 becomes "0".
        // performAsyncTask supplies the source path, and asyncTaskFinishCallback receives the
        // compressed bytes.
        new ImageCompressByPramsUtil(this, "", String.valueOf(builder.reqWidth), String.valueOf(builder.reqHeight),
                new ImageCompressByPramsUtil.AsyncTaskInterface() {
                    @Override
                    public String performAsyncTask() {
                        return picture.getAbsolutePath();
                    }

                    @Override
                    public void asyncTaskFinishCallback(byte[] data) {
                        // A null result ends the activity without calling back.
                        if (data == null) {
                            finish();
                            return;
                        }
                        File compressed = newImageFile("compressed");
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(compressed);
                            out.write(data);
                        } catch (IOException e) {
                            LogUtils.e(TAG, e);
                            finish();
                            return;
                        } finally {
                            // Runs on both the successful write and the error path; the return in
                            // catch still closes the stream first.
                            IOUtils.closeQuietly(out);
                        }
                        callbackAndFinish(compressed.getAbsolutePath());
                    }
                }, builder.reqSize * 1024).execute();
    }

    private void callbackAndFinish(String path) {
        if (dataHelper.getImageCallback != null) {
            dataHelper.getImageCallback.onCall(path);
        }
        finish();
    }

    private File newImageFile(String prefix) {
        // Falls back to internal storage when external storage is unavailable. Each name is the
        // prefix, an underscore, the current milliseconds and .jpg.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
    }
}
