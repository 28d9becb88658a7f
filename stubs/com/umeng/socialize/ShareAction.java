/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), a remote service not rebuilt here.
 * open() writes what it was given to share to the log under the tag "ShareAction"; no share is
 * ever reported as done.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.Arrays;

public class ShareAction {

    public static final String TAG = "ShareAction";

    private UMWeb media;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    /**
     * The listener is dropped, so none of its methods is ever called; the Umeng SDK reports share
     * results to it.
     */
    public ShareAction setCallback(UMShareListener listener) {
        return this;
    }

    public void open() {
        Log.i(TAG, "share " + media + " to " + Arrays.toString(displayList));
    }
}
