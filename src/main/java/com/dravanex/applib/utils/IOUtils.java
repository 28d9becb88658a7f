/*
 * Closes a Closeable without throwing: null is skipped, and an IOException from close is only
 * logged.
 */
package com.dravanex.applib.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流的关闭
 */
public class IOUtils {

    /**
     * 关闭流，null 与关闭时的异常都被忽略
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LogUtils.e("IOUtils", e);
        }
    }
}
