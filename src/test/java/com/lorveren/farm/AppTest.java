/*
 * Checks start-up and the simpler bridge calls under Robolectric, using the activity, bridge and
 * shadow that AppTestBase prepares before each test. It covers the loaded page and JavaScript
 * setting, the escaping in event scripts, the insets event sent at start and on request, and the
 * screens that settings and battery open.
 */
package com.lorveren.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class AppTest extends AppTestBase {
    @Test
    public void startsOnItsPageWithTheBridge() {
        assertEquals("file:///android_asset/index.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        activity.sendEventToWeb("__kfmBg", "done", "say \"hi\"\n");
        // The quote and newline come out escaped, so the data stays one JS string literal.
        assertEquals("if (typeof window.__kfmBg === 'function') __kfmBg(\"done\", \"say \\\"hi\\\"\\n\");",
                shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void sendsTheInsetsOnStartAndWhenThePageAsks() {
        // The first recorded script is the insets event posted from onCreate.
        String insets = PageShadow.scripts.get(0);
        assertTrue(insets, insets.contains("__kfmInsets(\"insets\", \""));
        page.insets();
        assertEquals(insets, shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void settingsOpensTheScreenForTheKeyOrTheAppDetails() {
        page.settings("dnd");
        // getNextStartedActivity takes intents in start order, so each call checks the next one.
        assertEquals("android.settings.ZEN_MODE_SETTINGS", shadow.getNextStartedActivity().getAction());
        page.settings("nothing");
        Intent details = shadow.getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:com.lorveren.farm", details.getDataString());
    }

    @Test
    public void batteryOpensTheBatteryOptimisationSettings() {
        page.battery();
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS",
                shadow.getNextStartedActivity().getAction());
        // Null here shows battery started only one activity.
        assertNull(shadow.getNextStartedActivity());
    }
}
