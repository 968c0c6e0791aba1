/*
 * Calls bgCheck on its background thread after setting notification and battery states through
 * Robolectric's shadows. It then waits with await for the __kfmBg event that lists the missing
 * keys.
 */
package com.lorveren.farm;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class BgCheckTest extends AppTestBase {
    private void states(boolean notifications, boolean ignoringBattery) {
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(notifications);
        // Exact alarms are always allowed here, so "exact" never appears and the expected keys
        // depend only on the two arguments.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(activity.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations("com.lorveren.farm", ignoringBattery);
    }

    @Test
    public void sendsNothingWhenEveryStateIsInPlace() throws Exception {
        states(true, true);
        page.bgCheck();
        await(event("__kfmBg", "done", ""));
    }

    @Test
    public void sendsTheKeysOfTheMissingStates() throws Exception {
        states(false, false);
        page.bgCheck();
        // The keys come in check order, with notif before battery.
        await(event("__kfmBg", "done", "notif,battery"));
    }
}
