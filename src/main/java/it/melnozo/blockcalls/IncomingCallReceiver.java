package it.melnozo.blockcalls;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

/**
 * The enabled flag is static, so it is shared by every registered instance and starts as false.
 */
class IncomingCallReceiver extends BroadcastReceiver {

    // Status of the call block
    private static boolean enabled = false;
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


    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Rejecting the call only if the block is enabled and the phone is ringing
        if (!isEnabled() || !TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            // Early exit if the blocking is not enabled or no call is ringing
            return;
        }

        // Ending the call runs on the shared pool, so onReceive returns without waiting for it.
        AsyncExecutorUtil.getInstance().getExecutor().execute(() -> {

            // TelecomManager.endCall exists from API 28. Older releases reach the hidden
            // ITelephony through reflection.
            if (Build.VERSION.SDK_INT >= 28) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(
                    Context.TELECOM_SERVICE
                );
                telecomManager.endCall();
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE
                );
                try {
                    Method method = Class.forName(telephonyManager.getClass().getName())
                    .getDeclaredMethod("getITelephony");
                    method.setAccessible(true);
                    ITelephony telephonyService = (ITelephony) method.invoke(
                            telephonyManager
                    );
                    telephonyService.endCall();

                } catch (Exception e) {
                    // Reflection failures are only printed. The system-dialog close broadcast is
                    // still sent afterwards.
                    e.printStackTrace();
                }
            }

            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closeDialog);
        
        });
    }
}
