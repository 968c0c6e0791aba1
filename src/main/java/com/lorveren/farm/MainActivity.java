/*
 * Hosts a local HTML page in a WebView and links it to device features. The page calls methods on
 * the bridge registered as window.Farm. Each method hands its job to ActionTask or
 * ActivityActionRunnable, on a new thread or on the UI thread. Results come back through
 * sendEventToWeb, which builds a script that calls a page function such as __kfmVoice or
 * __kfmPhoto with a type and a data string. The activity-result launchers are registered in
 * onCreate, and their callbacks feed voice and photo results into that same path.
 */
package com.lorveren.farm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import unnamed.ActionTask;
import unnamed.ActivityActionRunnable;
import unnamed.ViewInsets;

/** Shows the app's page in a WebView and runs the jobs that the page asks for through its bridge. */
public class MainActivity extends ComponentActivity {
    /**
     * Set in onCreate and null before it; the tests read it to check the loaded URL and the
     * scripts run in the page.
     */
    public WebView webView;
    /**
     * The file the camera is asked to fill; sendPhoto reads it and writes pending.b64 next to it,
     * and reports an error if it is null or empty when the result arrives.
     */
    public File pendingFile;
    /**
     * Its callback starts in-app recognition when the permission is granted and sends an
     * __kfmVoice error when it is refused; VoiceTest shows RECORD_AUDIO being asked for.
     */
    public ActivityResultLauncher<String> permissionLauncher;
    /**
     * Its callback reads the result as speech results (EXTRA_RESULTS), which VoiceTest uses for
     * the system voice activity fallback.
     */
    public ActivityResultLauncher<Intent> documentLauncher;
    /**
     * TakePicture writes to the Uri given at launch and reports only whether a photo was saved.
     */
    public ActivityResultLauncher<Uri> cameraLauncher;
    /**
     * Null until setInsets is called, and applyInsets sends nothing while it is.
     */
    private ViewInsets insets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launchers are registered before anything else because AndroidX accepts registration
        // only before the activity is started.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            if (granted) {
                startVoiceRecognition();
            } else {
                sendEventToWeb("__kfmVoice", "error", "no microphone permission");
            }
        });
        // A null data intent, as from a cancelled activity, becomes a null list, which sendVoice
        // reports as "nothing was heard".
        documentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> sendVoice(result.getData() == null ? null
                        : result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)));
        // The saved bytes are read from pendingFile, since this contract's result is only a
        // Boolean.
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), this::sendPhoto);

        webView = new WebView(this);
        // JavaScript must be on for the page to run and to reach the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        // An added interface takes effect on the next page load, so it must come before loadUrl
        // for window.Farm to exist.
        webView.addJavascriptInterface(new Bridge(), "Farm");
        setContentView(webView);
        webView.loadUrl("file:///android_asset/index.html");
        // Posting to the decor view defers the work until the view is attached; AppTest expects
        // the first script the page gets to be an __kfmInsets event.
        getWindow().getDecorView().post(new ActivityActionRunnable(this, 0));
    }

    /** Calls the page's function name(type, data), when the page has one, on the UI thread. */
    public void sendEventToWeb(String name, String type, String data) {
        // JSONObject.quote makes each string a quoted, escaped literal, so say "hi" plus a newline
        // becomes "say \"hi\"\n" and cannot break the script. The typeof guard makes the call do
        // nothing when the page has not defined the function.
        String script = "if (typeof window." + name + " === 'function') " + name + "(" + JSONObject.quote(type)
                + ", " + JSONObject.quote(data) + ");";
        // WebView must be used from the UI thread, and callers such as the bridge's background
        // work run off it.
        runOnUiThread(new ActionTask(this, script, 0));
    }

    public void setInsets(ViewInsets insets) {
        // A later call replaces the earlier insets.
        this.insets = insets;
    }

    /** Sends the insets to the page as "left,top,right,bottom" in CSS pixels. */
    public void applyInsets() {
        if (insets != null) {
            // For example, insets of 0, 24, 0 and 48 go out as the data "0,24,0,48".
            sendEventToWeb("__kfmInsets", "insets",
                    insets.left + "," + insets.top + "," + insets.right + "," + insets.bottom);
        }
    }

    /** Listens once, in-app, and sends the first text heard to the page. */
    public void startVoiceRecognition() {
        // Each call makes a new recognizer, and its listener destroys it on the first result or
        // error, so one call listens once.
        SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                recognizer.destroy();
                // sendVoice keeps only the first entry of the list.
                sendVoice(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
            }

            @Override
            public void onError(int error) {
                recognizer.destroy();
                // The error code is sent as its plain number.
                sendEventToWeb("__kfmVoice", "error", "speech recognition error " + error);
            }

            // These callbacks are required by the interface and do nothing, so partial results
            // never reach the page.
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        // The free-form model is meant for dictation-style speech.
        recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM));
    }

    /**
     * Both voice paths end here. A null or empty list becomes "nothing was heard"; otherwise only
     * the first text is sent, so ["feed the hens", "feed the hen"] sends "feed the hens".
     */
    private void sendVoice(ArrayList<String> texts) {
        if (texts == null || texts.isEmpty()) {
            sendEventToWeb("__kfmVoice", "error", "nothing was heard");
        } else {
            sendEventToWeb("__kfmVoice", "done", texts.get(0));
        }
    }

    /** Sends the photo to the page as base64 and keeps that text in camera/pending.b64. */
    private void sendPhoto(Boolean taken) {
        try {
            // A null or false result, a missing file or a zero-length file all count as no photo;
            // throwing sends them down the same error path as read failures.
            if (!Boolean.TRUE.equals(taken) || pendingFile == null || pendingFile.length() == 0) {
                throw new Exception("no photo was taken");
            }
            // NO_WRAP keeps the base64 on one line inside one JS string; the bytes 1, 2, 3 become
            // AQID.
            String b64 = Base64.encodeToString(Files.readAllBytes(pendingFile.toPath()), Base64.NO_WRAP);
            // This is written before the event, so a failed write skips "done" and reports the
            // error instead.
            try (FileOutputStream out = new FileOutputStream(new File(pendingFile.getParentFile(), "pending.b64"))) {
                out.write(b64.getBytes("US-ASCII"));
            }
            sendEventToWeb("__kfmPhoto", "done", b64);
        } catch (Exception e) {
            // Some exceptions carry no message, so toString is sent instead.
            String msg = e.getMessage();
            sendEventToWeb("__kfmPhoto", "error", msg == null ? e.toString() : msg);
        }
    }

    /** What the page calls, as window.Farm. */
    public final class Bridge {
        /**
         * Only annotated methods are callable from the page, and they run on a WebView background
         * thread, so each one hands its work to a new thread or to the UI thread.
         */
        @JavascriptInterface
        public void update(String url) {
            // This gets its own thread because it downloads; UpdateTest shows progress, ready and
            // error events on __kfmUpdate, followed by an install screen.
            new Thread(new ActionTask(MainActivity.this, url, 1)).start();
        }

        @JavascriptInterface
        public void voice(String prompt) {
            // Per VoiceTest, this asks for RECORD_AUDIO when a recognition service exists and
            // recognises in-app once that is granted. With no service it opens the system voice
            // activity, and an empty prompt shows "Say the note".
            runOnUiThread(new ActionTask(MainActivity.this, prompt, 2));
        }

        @JavascriptInterface
        public void settings(String key) {
            // Per AppTest, dnd opens the zen mode settings and an unknown key opens this app's
            // details screen.
            runOnUiThread(new ActionTask(MainActivity.this, key, 3));
        }

        @JavascriptInterface
        public void bgCheck() {
            // BgCheckTest expects an __kfmBg "done" event whose data is BgCheck's comma-separated
            // missing keys, or empty.
            new Thread(new ActivityActionRunnable(MainActivity.this, 2)).start();
        }

        @JavascriptInterface
        public void photo() {
            // PhotoTest shows this deleting a leftover camera/pending.b64 and starting a capture
            // into camera/chore.jpg through the file provider.
            runOnUiThread(new ActivityActionRunnable(MainActivity.this, 3));
        }

        @JavascriptInterface
        public void battery() {
            // AppTest expects exactly one activity: the battery optimisation settings.
            runOnUiThread(new ActivityActionRunnable(MainActivity.this, 4));
        }

        @JavascriptInterface
        public void insets() {
            // AppTest expects the same script the page received at start.
            runOnUiThread(new ActivityActionRunnable(MainActivity.this, 1));
        }
    }
}
