/*
 * Drives the HideNotifications plugin through CordovaHost, and HideNotificationsService directly,
 * under Robolectric. Enabling depends on whether the service's component is listed in the secure
 * setting enabled_notification_listeners. Without it the plugin answers false and opens the
 * listener settings screen. setUp clears the service's static flag so each test starts with hiding
 * off.
 */
package it.melnozo.cat.hidenotifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import it.melnozo.CordovaHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HideNotificationsPluginTest {
    private CordovaHost host;

    @Before
    public void setUp() throws Exception {
        HideNotificationsService.setIsEnabled(false);
        host = new CordovaHost();
    }

    private String answer(String action) {
        return host.exec("HideNotifications", action).getStrMessage();
    }

    @Test
    public void enableWithoutAccessOpensListenerSettings() {
        assertEquals("false", answer("enable"));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(host.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void enableWithAccessAnswersTrue() {
        // flattenToString gives the package/class form that the setting's entries use.
        String service = new ComponentName(host.activity, HideNotificationsService.class).flattenToString();
        // The colon-separated value puts another listener first, so enable succeeds only if the
        // service is found within a list rather than as the whole value.
        Settings.Secure.putString(host.activity.getContentResolver(), "enabled_notification_listeners",
                "other.app/other.app.Listener:" + service);
        assertEquals("true", answer("enable"));
    }

    @Test
    public void disableAnswersFalseAndGetStatusTheServiceStatus() {
        assertEquals("false", answer("disable"));
        // Connecting sets the service's static status, which getStatus then reports. The status
        // stays "connected" for later tests in the same process.
        Robolectric.setupService(HideNotificationsService.class).onListenerConnected();
        assertEquals("connected", answer("getStatus"));
    }

    @Test
    public void postedNotificationIsHiddenOnlyWhileEnabled() {
        HideNotificationsService service = Robolectric.setupService(HideNotificationsService.class);
        shadowOf(service).addActiveNotification("other.app", 1, new Notification());
        StatusBarNotification posted = service.getActiveNotifications()[0];
        // The flag is still off from setUp, so this post must leave the notification active.
        service.onNotificationPosted(posted);
        assertEquals(1, service.getActiveNotifications().length);
        HideNotificationsService.setIsEnabled(true);
        // Once the flag is on, the service cancels the notification by its key, which empties the
        // shadow's active list.
        service.onNotificationPosted(posted);
        assertEquals(0, service.getActiveNotifications().length);
    }
}
