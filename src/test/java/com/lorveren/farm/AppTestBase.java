package com.lorveren.farm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/** Starts MainActivity as Android would and reaches it through the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity activity;
    protected MainActivity.Bridge page;
    protected ShadowActivity shadow;

    @Before
    public void startApp() {
        // FileProvider caches its paths statically, while each test gets a new data folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        PageShadow.scripts.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (MainActivity.Bridge) shadowOf(activity.webView).getJavascriptInterface("Farm");
        shadow = shadowOf(activity);
    }

    /** The script that calls the page's function name(type, data). */
    protected static String event(String name, String type, String data) {
        return "if (typeof window." + name + " === 'function') " + name + "(\"" + type + "\", \"" + data + "\");";
    }

    /** Runs the main looper until the page has received the script, for work done off the UI thread. */
    protected void await(String script) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (PageShadow.scripts.contains(script)) {
                return;
            }
            Thread.sleep(10);
        }
        fail("the page never received " + script + "; it got " + PageShadow.scripts);
    }
}
