/*
 * Checks for a sensor with an enrolled finger, and starts listening for a finger on request.
 * Results reach the callback until the CancellationSignal is cancelled.
 */
package com.velneria.accountbook.util;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * Unlocking by fingerprint, where the device has a sensor and an enrolled finger.
 */
public final class FingerprintHelper {
    private FingerprintHelper() {
    }

    public static boolean isFingerprintAvailable(Context context) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public static void authenticate(Context context, FingerprintManagerCompat.AuthenticationCallback callback,
                                    CancellationSignal cancellationSignal) {
        // No crypto object and no flags are passed, so a match only reports success and unlocks no
        // key. Check isFingerprintAvailable before calling this.
        FingerprintManagerCompat.from(context).authenticate(null, 0, cancellationSignal, callback, null);
    }
}
