/*
 * Handles plugin actions by switching a static flag on HideNotificationsService and answering each
 * call with a string result. Enabling needs notification listener access. Without it, the OS
 * settings screen opens and the flag stays unchanged, so enable must be sent again after the user
 * grants access. Every action, including unknown ones, gets an OK result.
 */
package it.melnozo.cat.hidenotifications;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class HideNotificationsPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equalsIgnoreCase("enable")) {
            // Check if we have a listener access permission for this app
            if (!checkNotificationListenerPermission()) {
                // Open the notification access settings of the OS
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                cordova.getActivity().startActivity(intent);
            } else {
                HideNotificationsService.setIsEnabled(true);
            }
        }
        if (action.equalsIgnoreCase("disable")) {
            HideNotificationsService.setIsEnabled(false);
        }

        // The reply is the flag as "true" or "false", except for getStatus, which returns the
        // service's status string instead.
        String retVal = "" + HideNotificationsService.isEnabled();
        if (action.equalsIgnoreCase("getStatus")) {
            retVal = HideNotificationsService.getStatus();
        }
        PluginResult res = new PluginResult(PluginResult.Status.OK, retVal);
        // Keeping the callback lets this JavaScript callback receive later results too.
        res.setKeepCallback(true);
        callbackContext.sendPluginResult(res);
        return true;
    }

    @TargetApi(3)
    private boolean checkNotificationListenerPermission() {
        ComponentName cn = new ComponentName(cordova.getContext(), HideNotificationsService.class);
        String listerners = Settings.Secure.getString(cordova.getActivity().getContentResolver(), "enabled_notification_listeners");
        // Access counts as granted when the flattened component name appears in the
        // enabled_notification_listeners secure setting. A null setting means no listener is
        // enabled.
        return listerners != null && listerners.contains(cn.flattenToString());
    }
}
