/*
 * Runs one of four jobs for MainActivity, picked by the kind code fixed at construction:
 * evaluating script in the activity's web view, downloading and installing an update package,
 * starting voice input, or opening a settings screen. Progress, readiness and failures of the
 * update and voice jobs go back to the page through sendEventToWeb under the __kfmUpdate and
 * __kfmVoice names. The update job does blocking network and file work and passes only the final
 * install request to the UI thread through IntentStarter. The other jobs call activity methods
 * directly on whatever thread runs this task.
 */
package unnamed;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.lorveren.farm.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Work run for MainActivity, chosen by {@code kind}: run javascript in the web view, download
 * and install an update, start voice input, or open a system settings page.
 */
public final class ActionTask implements Runnable {

    /**
     * Any value outside 0 to 2, negatives included, reaches the settings branch.
     */
    public final int kind; // 0=js, 1=update, 2=speak, other=settings
    public final MainActivity activity;
    /**
     * Its meaning depends on kind: script text, a download URL, a voice prompt where empty means a
     * default prompt, or a settings key such as notif or chan:ID. The settings branch calls equals
     * on it, so it must not be null there.
     */
    public final String arg;

    public ActionTask(MainActivity activity, String arg, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.arg = arg;
    }

    @Override
    public void run() {
        final MainActivity activity = this.activity;
        final String arg = this.arg;
        switch (kind) {
            case 0:
                // js
                WebView w = activity.webView;
                if (w != null) {
                    // The null callback discards the script's result, and when there is no web
                    // view the script is dropped without any event.
                    w.evaluateJavascript(arg, null);
                }
                break;
            case 1:
                // update
                 {
                    try {
                        // Every download writes the same cache file, so a new download replaces an
                        // earlier one.
                        File dir = new File(activity.getCacheDir(), "update");
                        dir.mkdirs();
                        File file = new File(dir, "Kindred.apk");

                        URL url = new URL(arg);
                        HttpURLConnection c = (HttpURLConnection) url.openConnection();
                        c.setConnectTimeout(15000);
                        c.setReadTimeout(30000);

                        // Only a 200 response goes on; the thrown message reaches the catch below
                        // and is sent to the page as an error event.
                        int code = c.getResponseCode();
                        if (code != 200) {
                            c.disconnect();
                            throw new Exception("the website said " + code);
                        }
                        // This is -1 when the server sends no length; progress events are then
                        // skipped, but the download still completes.
                        long total = c.getContentLengthLong();

                        try (InputStream in = c.getInputStream();
                                FileOutputStream out = new FileOutputStream(file)) {
                            byte[] buf = new byte[65536];
                            long got = 0;
                            int lastPct = -1;
                            int n;
                            while ((n = in.read(buf)) >= 0) {
                                out.write(buf, 0, n);
                                got += n;
                                if (total > 0) {
                                    // Multiplying before dividing, in long arithmetic, avoids int
                                    // overflow on large files. For example, 3,276,800 of 6,553,600
                                    // bytes gives 50. An event goes out only when the whole
                                    // percent changes, not on every 64 KiB read.
                                    int pct = (int) (got * 100L / total);
                                    if (pct != lastPct) {
                                        lastPct = pct;
                                        activity.sendEventToWeb("__kfmUpdate", "progress", String.valueOf(pct));
                                    }
                                }
                            }
                        }

                        // The check runs after the try-with-resources has closed the output, so
                        // the whole file is on disk. A rejected file is deleted before the error
                        // is reported.
                        if (!isSignedUpdate(activity, file)) {
                            file.delete();
                            throw new Exception("the download is not an update of this app");
                        }

                        // The authority must match a FileProvider the app declares as
                        // packageName.fileprovider; otherwise getUriForFile throws, and the catch
                        // reports it.
                        Uri apk = FileProvider.getUriForFile(activity,
                                activity.getPackageName() + ".fileprovider", file);
                        Intent install = new Intent(Intent.ACTION_VIEW)
                                .setDataAndType(apk, "application/vnd.android.package-archive")
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The page is told ready before the install screen is requested on the UI
                        // thread.
                        activity.sendEventToWeb("__kfmUpdate", "ready", "");
                        activity.runOnUiThread(new IntentStarter(activity, install, 1));
                    } catch (Exception e) {
                        // Fall back to toString when the exception has no message.
                        String msg = e.getMessage();
                        if (msg == null) msg = e.toString();
                        activity.sendEventToWeb("__kfmUpdate", "error", msg);
                    }
                    break;
                }
            case 2:
                // Voice input.
                if (SpeechRecognizer.isRecognitionAvailable(activity)) {
                    // The phone has a speech recognizer. Use it in-app.
                    if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED) {
                        // Recognition runs in-app only once RECORD_AUDIO is granted; otherwise the
                        // permission request below is made instead.
                        activity.startVoiceRecognition();
                     } else {
                        // No permission yet: ask the system for it.
                        if (activity.permissionLauncher == null) Checks.require("micAsk");
                        activity.permissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
                    }
                } else {
                    // No speech recognizer at all. We fall back to the system voice activity.
                    try {
                        // This path is used only when no in-app recognizer exists. An empty arg
                        // gives the default prompt, and a single result is asked for.
                        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                                .putExtra(RecognizerIntent.EXTRA_PROMPT,
                                        arg.length() == 0 ? "Say the note" : arg)
                                .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                        if (activity.documentLauncher == null) Checks.require("speak");
                        activity.documentLauncher.launch(i);
                    } catch (ActivityNotFoundException e) {
                        // Caught before the general Exception because it is a subclass of it. Here
                        // it means no installed app handles the recognize-speech action.
                        activity.sendEventToWeb("__kfmVoice", "error",
                                "no voice typing app on this phone");
                    } catch (Exception e) {
                        String msg = e.getMessage();
                        if (msg == null) msg = e.toString();
                        activity.sendEventToWeb("__kfmVoice", "error", msg);
                    }
                }
                break;
            default:
                // settings page; falls back to the app details page
                 {
                    Uri p = Uri.parse("package:" + activity.getPackageName());
                    Intent spec = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", p);
                    Intent i;
                    // Each specific page is guarded by an API level because older systems lack
                    // that action. Unknown keys, or keys below the needed level, fall to the app
                    // details page. For example, chan:alerts on API 26 or later opens the settings
                    // for the channel alerts.
                    if (arg.equals("notif") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        i = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                .putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                    } else if (arg.startsWith("chan:") && arg.length() > 5 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The length check above rules out an empty channel id, and substring(5)
                        // removes the chan: prefix.
                        i = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                                .putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName())
                                .putExtra("android.provider.extra.CHANNEL_ID", arg.substring(5));
                    } else if (arg.equals("exact") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        i = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", p);
                    } else if (arg.equals("battery")) {
                        i = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", p);
                    } else if (arg.equals("dnd")) {
                        i = new Intent("android.settings.ZEN_MODE_SETTINGS");
                    } else if (arg.equals("sound")) {
                        i = new Intent("android.settings.SOUND_SETTINGS");
                    } else if (arg.equals("fsi") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        i = new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", p);
                    } else {
                        i = spec;
                    }
                    try {
                        // If the chosen page cannot open, the app details page is tried. If that
                        // also fails, the request is dropped without any event to the page.
                        activity.startActivity(i);
                    } catch (Exception e) {
                        try {
                            activity.startActivity(spec);
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                }
        }
    }

    /** True when the archive is this app's package, signed with the same certificates. */
    @SuppressWarnings("deprecation")
    private static boolean isSignedUpdate(MainActivity activity, File file) {
        PackageManager pm = activity.getPackageManager();
        // Reads the downloaded file as a package archive without installing it, asking for its
        // signing certificates.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        // Rejects files that cannot be parsed as a package and packages whose name differs from
        // this app's.
        if (archive == null || !activity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] mine = own.signatures;
            Signature[] theirs = archive.signatures;
            // Arrays.equals compares count and order, so the archive must carry exactly this app's
            // certificates in the same order. An empty or missing certificate list on either side
            // rejects the update.
            return mine != null && theirs != null && mine.length > 0 && Arrays.equals(mine, theirs);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
