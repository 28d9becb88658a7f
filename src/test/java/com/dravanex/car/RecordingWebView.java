package com.dravanex.car;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The WebView's shadow that keeps every URL loaded into it, page and javascript: answers alike.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    /**
     * Filled in call order, so get(0) is the first page loaded and the last entry is the latest
     * javascript: call.
     */
    public final List<String> loadedUrls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadedUrls.add(url);
        super.loadUrl(url);
    }

    public static List<String> loaded(WebView webView) {
        return ((RecordingWebView) Shadow.extract(webView)).loadedUrls;
    }
}
