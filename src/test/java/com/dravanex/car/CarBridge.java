package com.dravanex.car;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dravanex.car.functionModule.webview.CarJavaScript;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The page's side of the JavaScript bridge: calls the interface that the fragment registers on
 * its WebView as "myjavascript", and reads the answers it loads back.
 */
public final class CarBridge {

    private CarBridge() {
    }

    public static CarJavaScript of(WebView web) {
        // The name must match the one the fragment registers; any other name gives null and the
        // first call then fails.
        return (CarJavaScript) shadowOf(web).getJavascriptInterface("myjavascript");
    }

    /** The page sends a command, as its script would. */
    public static void send(WebView web, String json) {
        // Answers are loaded back as calls to onAnswer, which lastAnswer looks for.
        of(web).sendEventFromHTML(json, "onAnswer");
        // Runs the work the bridge posted, so its effects are visible when send returns.
        ShadowLooper.idleMainLooper();
    }

    /** The page reports that it lacks (or has) the function the app called. */
    public static void pageLacks(WebView web, String function) {
        // "false" means the page lacks the function, "true" that it has it.
        of(web).cxyFunctionNoExisted(function, "false");
        ShadowLooper.idleMainLooper();
    }

    public static void pageHas(WebView web, String function) {
        of(web).cxyFunctionNoExisted(function, "true");
        ShadowLooper.idleMainLooper();
    }

    public static String lastLoaded(WebView web) {
        List<String> loaded = RecordingWebView.loaded(web);
        // Throws when nothing has been loaded yet.
        return loaded.get(loaded.size() - 1);
    }

    /** The last answer that the app loaded back into the page, or null. */
    public static String lastAnswer(WebView web) {
        List<String> loaded = RecordingWebView.loaded(web);
        // Searched from the newest load back, so the latest answer wins and loads that are not
        // answers are skipped.
        for (int i = loaded.size() - 1; i >= 0; i--) {
            if (loaded.get(i).startsWith("javascript:onAnswer(")) {
                return loaded.get(i);
            }
        }
        return null;
    }
}
