package com.lorveren.farm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's start (see README): opens MainActivity under Robolectric, makes the page's bridge calls
 * given in -Dcalls ("name arg;name arg"), and prints what the page receives and what the app starts.
 * As the phone, it answers the camera with a few bytes, and the voice activity with -Dheard (else it
 * cancels).
 */
public class RunApp extends AppTestBase {
    private int seen;

    @Test
    public void run() throws Exception {
        settle();
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.isBlank()) {
                continue;
            }
            String[] parts = call.trim().split(" ", 2);
            System.out.println("> " + call.trim());
            for (Method m : MainActivity.Bridge.class.getMethods()) {
                if (m.getName().equals(parts[0])) {
                    m.invoke(page, m.getParameterCount() == 0 ? new Object[0] : new Object[] {parts.length > 1 ? parts[1] : ""});
                }
            }
            settle();
        }
    }

    /** Runs the main looper until nothing new has come for a second, printing what came. */
    private void settle() throws Exception {
        for (int quiet = 0; quiet < 100; quiet++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i; (i = shadow.getNextStartedActivity()) != null; quiet = 0) {
                Bundle extras = i.getExtras();
                System.out.println("started " + i.getAction() + " " + i.getDataString() + " " + i.getType() + " "
                        + (extras == null ? "" : extras.keySet().stream().map(k -> k + "=" + extras.get(k)).toList()));
            }
            for (ShadowActivity.IntentForResult r; (r = shadow.getNextStartedActivityForResult()) != null; quiet = 0) {
                answer(r.intent);
            }
            for (; seen < PageShadow.scripts.size(); seen++, quiet = 0) {
                System.out.println("page " + PageShadow.scripts.get(seen));
            }
            Thread.sleep(10);
        }
    }

    private void answer(Intent asked) throws Exception {
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream photo = activity.getContentResolver().openOutputStream(out)) {
                photo.write("photo".getBytes("US-ASCII"));
            }
            shadow.receiveResult(asked, Activity.RESULT_OK, null);
        } else if (RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(asked.getAction()) && System.getProperty("heard") != null) {
            shadow.receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(System.getProperty("heard")))));
        } else {
            shadow.receiveResult(asked, Activity.RESULT_CANCELED, null);
        }
    }
}
