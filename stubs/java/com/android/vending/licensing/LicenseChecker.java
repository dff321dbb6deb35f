// Stands in for the Android Market licensing library's LicenseChecker: the licence server is not
// here, and this stand-in always refuses.
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /**
     * Key ignored; the library's rejects one it cannot decode.
     */
    public LicenseChecker(Context context, Policy policy, String encoded_public_key) {
    }

    /** The licence server's stand-in: every check is refused. */
    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow();
    }
}
