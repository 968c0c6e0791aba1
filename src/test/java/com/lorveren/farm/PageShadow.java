/*
 * Extends Robolectric's WebView shadow to record every evaluated script, so tests can see scripts
 * from any thread and not only the last one.
 */
package com.lorveren.farm;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Robolectric's WebView, keeping every script that the app runs in it. */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
    /**
     * Copy-on-write because background work adds scripts while the test thread reads; being
     * static, it is cleared in AppTestBase before each test.
     */
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }
}
