// Stands in for the Zeemote controller SDK's AndroidApplicationStorage: auto-connect is on and,
// as no controller was ever connected here, no last connector is known.
package com.zeemote.zc;

import android.content.Context;

public class AndroidApplicationStorage implements IStorage {
    public static IStorage getStorage(Context context) {
        return new AndroidApplicationStorage();
    }

    public boolean isAutoConnectEnabled() {
        return true;
    }

    public IStreamConnector getLastStreamConnector(int controller_id) {
        return null;
    }
}
