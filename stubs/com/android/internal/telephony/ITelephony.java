// Declaration of the platform's hidden ITelephony interface, which the public SDK lacks.
// Only the member IncomingCallReceiver calls; on a device the platform's own class is loaded.
package com.android.internal.telephony;

/**
 * Does not extend IInterface or declare a Stub, unlike the platform's AIDL interface.
 */
public interface ITelephony {
    boolean endCall();
}
