// Stands in for the Zeemote controller SDK's IStorage.
package com.zeemote.zc;

public interface IStorage {
    boolean isAutoConnectEnabled();

    IStreamConnector getLastStreamConnector(int controller_id);
}
