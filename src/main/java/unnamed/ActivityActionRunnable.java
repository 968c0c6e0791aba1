/*
 * Runs one of several tasks on MainActivity, chosen by the integer code given at construction:
 * refreshing window insets, running a background check, starting a camera capture into a cache
 * file, or opening a settings screen. The background check and the camera task catch any exception
 * and report it to the web side through sendEventToWeb. For that report they use the exception
 * message, or toString when the message is null.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import com.lorveren.farm.BgCheck;
import com.lorveren.farm.MainActivity;

import java.io.File;

public final class ActivityActionRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public ActivityActionRunnable(MainActivity parent, int id) {
        this.action = id;
        this.activity = parent;
    }

    @Override
    public final void run() {
        // Codes 0 to 3 select a task. Any other value, negatives included, falls through to the
        // settings screen.
        switch (this.action) {
            case 0: {
                // Code 0 recomputes insets from the decor view, stores them and then applies them.
                // Code 1 only reapplies whatever insets are already stored.
                final View decorView = this.activity.getWindow().getDecorView();
                this.activity.setInsets(ViewInsets.rootInsets(decorView));
                this.activity.applyInsets();
                return;
            }
            case 1:
                this.activity.applyInsets();
                return;
            case 2:
                try {
                    final Context app = this.activity.getApplicationContext();
                    // The check result is converted with String.valueOf and sent under the "done"
                    // event, while failures go out under "error".
                    this.activity.sendEventToWeb("__kfmBg", "done", String.valueOf(BgCheck.Companion.checkFarm(app, true)));
                } catch (final Exception ex) {
                    String message = ex.getMessage();
                    if (message == null) {
                        message = ex.toString();
                    }
                    activity.sendEventToWeb("__kfmBg", "error", message);
                }
                return;
            case 3:
                try {
                    final File dir = new File(this.activity.getCacheDir(), "camera");
                    dir.mkdirs();
                    final File out = new File(dir, "chore.jpg");
                    // The previous photo and the pending.b64 file are deleted before capture, so
                    // neither is left over from an earlier run. pendingFile is recorded before the
                    // launch.
                    out.delete();
                    new File(dir, "pending.b64").delete();
                    this.activity.pendingFile = out;
                    final ActivityResultLauncher<Uri> cameraLauncher = this.activity.cameraLauncher;
                    if (cameraLauncher == null) {
                        Checks.throwUninitialized("takePic");
                        throw null;
                    }
                    // The authority is the package name plus ".fileprovider". getUriForFile throws
                    // if no matching provider exists, and that exception is reported through the
                    // error event.
                    final Uri uri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".fileprovider", out);
                    cameraLauncher.launch(uri);
                } catch (final Exception ex) {
                    String message2 = ex.getMessage();
                    if (message2 == null) {
                        message2 = ex.toString();
                    }
                    this.activity.sendEventToWeb("__kfmPhoto", "error", message2);
                }
                return;
            default:
                try {
                    // If the battery-optimization screen cannot be started, the app's details
                    // screen is tried instead. An exception from that second attempt is dropped.
                    this.activity.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                } catch (final Exception ex) {
                    try {
                        final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.parse("package:" + this.activity.getPackageName()));
                        this.activity.startActivity(intent);
                    } catch (final Exception ex2) {
                    }
                }
                return;
        }
    }
}
