/*
 * Wraps an output stream in a GZIPOutputStream whose constructor is picked by the SDK version
 * check in produce.
 */
package com.dravanex.applib.utils.zip;

import android.annotation.SuppressLint;
import android.os.Build;

import com.dravanex.applib.utils.AppUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GZIPOutputStreamFactory {
    OutputStream os;

    GZIPOutputStreamFactory(OutputStream os) {
        this.os = os;
    }

    @SuppressLint("NewApi")
    public GZIPOutputStream produce() throws IOException {
        // Both branches yield a stream without sync flush; the two-argument constructor is only
        // used from KITKAT on.
        return AppUtils.getAndroidSDKVersion() < Build.VERSION_CODES.KITKAT ?
                new GZIPOutputStream(os) : new GZIPOutputStream(os, false);
    }
}
