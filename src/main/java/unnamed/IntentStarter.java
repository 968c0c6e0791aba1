package unnamed;

import android.content.Intent;

import com.lorveren.farm.MainActivity;

/** Starts an intent from MainActivity; posted to the UI thread by work that runs off it. */
public final class IntentStarter implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Intent intent;

    public IntentStarter(MainActivity activity, Intent intent, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
