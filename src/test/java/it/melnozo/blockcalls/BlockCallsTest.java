/*
 * Runs the BlockCalls Cordova plugin through CordovaHost under Robolectric. It checks the plugin's
 * answers, the permission flow for enabling, and how IncomingCallReceiver reacts to phone-state
 * broadcasts. An ended call shows up as an ACTION_CLOSE_SYSTEM_DIALOGS broadcast, counted on the
 * shadow application.
 */
package it.melnozo.blockcalls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import it.melnozo.CordovaHost;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class BlockCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CordovaHost host;

    @Before
    public void setUp() throws Exception {
        // The receiver's flag is static and would otherwise carry over between tests, so each test
        // starts with it on and sets it off itself where needed.
        IncomingCallReceiver.setIsEnabled(true);
        host = new CordovaHost();
    }

    private String answer(String action) {
        return host.exec("BlockCalls", action).getStrMessage();
    }

    private long closeDialogsSent() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(i.getAction())).count();
    }

    /** Sends a phone state and waits until the shared pool of three has run what it queued: all three threads meet here. */
    private void phoneState(String state) throws InterruptedException {
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
        // Idling the main looper delivers the broadcast, so the receiver's onReceive runs before
        // the pool is drained.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch threads = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            AsyncExecutorUtil.getInstance().getExecutor().execute(() -> {
                threads.countDown();
                try {
                    // The time bound keeps a worker from blocking forever if fewer than three
                    // threads ever start, and the assertion below then fails the test.
                    threads.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        assertTrue(threads.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void enableWithPermissionsAnswersTrue() {
        // With every required permission granted, enable succeeds at once without a permission
        // request.
        shadowOf(app).grantPermissions(BlockCalls.REQUIRED_PERMISSIONS);
        IncomingCallReceiver.setIsEnabled(false);
        assertEquals("true", answer("enable"));
        assertTrue(IncomingCallReceiver.isEnabled());
    }

    @Test
    public void enableWithoutPermissionsAsksForThemAndReportsDenialOrEnables() throws Exception {
        IncomingCallReceiver.setIsEnabled(false);
        assertEquals("false", answer("enable"));
        PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertArrayEquals(BlockCalls.REQUIRED_PERMISSIONS, request.requestedPermissions);
        // 0 is PERMISSION_GRANTED, so only the second requested permission is denied.
        host.cordova.onRequestPermissionResult(request.requestCode, request.requestedPermissions,
                new int[] {0, PackageManager.PERMISSION_DENIED, 0, 0});
        PluginResult denial = host.lastResult("enable");
        assertEquals(PluginResult.Status.ERROR.ordinal(), denial.getStatus());
        // The denial comes back as an error result under the same "enable" callback id.
        assertEquals("20", denial.getMessage());
        assertFalse(IncomingCallReceiver.isEnabled());

        // Permissions are still missing, so this enable asks again, and the new request's code is
        // read below.
        answer("enable");
        request = shadowOf(host.activity).getLastRequestedPermission();
        // A new int array is all zeros, which means every permission is granted.
        host.cordova.onRequestPermissionResult(request.requestCode, request.requestedPermissions, new int[4]);
        assertTrue(IncomingCallReceiver.isEnabled());
    }

    @Test
    public void disableAnswersFalseAndLeavesCallsAlone() throws Exception {
        // The flag was on from setUp, so disabling is what keeps the ringing call below from being
        // ended.
        assertEquals("false", answer("disable"));
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(0, closeDialogsSent());
    }

    @Test
    public void getStatusAnswersReceiverStatus() {
        assertEquals(IncomingCallReceiver.getStatus(), answer("getStatus"));
    }

    @Test
    public void incomingCallIsEndedWhileEnabled() throws Exception {
        shadowOf(app).grantPermissions(BlockCalls.REQUIRED_PERMISSIONS);
        answer("getStatus");
        answer("enable");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // A ringing call while enabled produces exactly one close-dialogs broadcast.
        assertEquals(1, closeDialogsSent());
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        // Going off-hook adds no further broadcast, so the count stays at one.
        assertEquals(1, closeDialogsSent());
    }
}
