/*
 * Tests the photo bridge call from end to end. It checks the capture request aimed at the file
 * provider, then a simulated camera result and the base64 event and pending.b64 file it yields. It
 * also checks the error a cancelled capture gives.
 */
package com.lorveren.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

public class PhotoTest extends AppTestBase {
    @Test
    public void sendsTheTakenPhotoAsBase64() throws Exception {
        File camera = new File(activity.getCacheDir(), "camera");
        camera.mkdirs();
        // A stale pending.b64 is planted to check that photo removes it before capturing.
        Files.write(new File(camera, "pending.b64").toPath(), new byte[] {'x'});
        page.photo();
        assertFalse(new File(camera, "pending.b64").exists());
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.lorveren.farm.fileprovider/camera/chore.jpg", out.toString());

        // Plays the camera by writing to the output file; the bytes 1, 2, 3 encode to AQID.
        Files.write(new File(camera, "chore.jpg").toPath(), new byte[] {1, 2, 3});
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(event("__kfmPhoto", "done", "AQID"), shadowOf(activity.webView).getLastEvaluatedJavascript());
        assertEquals("AQID", new String(Files.readAllBytes(new File(camera, "pending.b64").toPath()), "US-ASCII"));
    }

    @Test
    public void reportsACancelledCapture() {
        page.photo();
        // A cancelled result makes TakePicture report false, which sendPhoto turns into the "no
        // photo was taken" error.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(event("__kfmPhoto", "error", "no photo was taken"), shadowOf(activity.webView).getLastEvaluatedJavascript());
    }
}
