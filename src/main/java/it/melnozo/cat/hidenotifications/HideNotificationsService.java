/*
 * Cancels each notification posted to this listener while a static flag is on, and records whether
 * Android has connected the listener as a status string. Both values are static, so callers can
 * read or set them without a reference to the bound service instance.
 */
package it.melnozo.cat.hidenotifications;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Android binds this listener once the user grants notification access. The enabled flag is
 * static and starts as false until enable is sent with access granted.
 */
public class HideNotificationsService extends NotificationListenerService {

    // Status of the notification hiding
    private static boolean enabled = false;
    /**
     * Stays "initial" until Android first connects the listener, and is not reset afterwards.
     */
    private static String status = "initial";

    public static void setIsEnabled(boolean val) {
        enabled = val;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static String getStatus(){
        return status;
    }

    @Override
    public void onListenerConnected() {
        status = "connected";
    }

    @Override
    public void onListenerDisconnected() {
        status = "disconnected";
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Hiding the notification only if enabled
        if (isEnabled()) {
            // The key identifies the posted notification, so exactly that one is removed; while
            // the flag is off, posts are left untouched.
            cancelNotification(sbn.getKey());
        }
    }
}
