/*
 * Callback contract reporting whether a scan succeeded, plus its result string.
 */
package com.dravanex.image.twodimension.zxing;

public interface ScanCallback {
    void onScanned(boolean success, String data);
}
