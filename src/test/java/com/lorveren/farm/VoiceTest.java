/*
 * Tests the voice bridge call's three paths. With no recognition service it falls back to the
 * system voice activity. With a service and RECORD_AUDIO granted it recognises in-app. With a
 * service but no permission it asks for the microphone. Each success sends the first heard text to
 * __kfmVoice.
 */
package com.lorveren.farm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

public class VoiceTest extends AppTestBase {
    /**
     * Registers a fake service for RecognitionService.SERVICE_INTERFACE, so the app finds in-app
     * speech recognition available.
     */
    private void installRecognizer() {
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "speech";
        service.serviceInfo.name = "speech.Recognizer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
    }

    @Test
    public void fallsBackToTheSystemVoiceActivity() {
        // With no recognizer installed, no service resolves, so the activity is used.
        page.voice("");
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
        // An empty prompt gives the activity this default text.
        assertEquals("Say the note", started.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("feed the hens", "feed the hen")));
        shadow.receiveResult(started.intent, Activity.RESULT_OK, heard);
        assertEquals(event("__kfmVoice", "done", "feed the hens"), shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void recognisesInAppWithThePermission() {
        installRecognizer();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        page.voice("");
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("water the goats")));
        // Delivers results straight to the newest recognizer's listener, as the service would.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals(event("__kfmVoice", "done", "water the goats"), shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void asksForTheMicrophoneFirst() {
        installRecognizer();
        // The permission is not granted here, so a call to voice must lead to a request for it.
        page.voice("");
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
                shadow.getLastRequestedPermission().requestedPermissions);
    }
}
