package com.lorveren.farm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * Checks the states that the app's background work needs. Each one missing is named by the key
 * that opens its settings screen (see ActionTask).
 */
public final class BgCheck {
    public static final BgCheck Companion = new BgCheck();

    private BgCheck() {
    }

    /** The missing keys of notif, exact and battery, comma-separated; empty when none is. */
    public String checkFarm(Context context, boolean flag) {
        StringBuilder missing = new StringBuilder();
        if (!context.getSystemService(NotificationManager.class).areNotificationsEnabled()) {
            missing.append(",notif");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !context.getSystemService(AlarmManager.class).canScheduleExactAlarms()) {
            missing.append(",exact");
        }
        if (!context.getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(context.getPackageName())) {
            missing.append(",battery");
        }
        return missing.length() == 0 ? "" : missing.substring(1);
    }
}
