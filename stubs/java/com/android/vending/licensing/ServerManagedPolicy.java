// Stands in for the Android Market licensing library's ServerManagedPolicy.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    /**
     * Arguments ignored; the library's keeps its state in preferences.
     */
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
