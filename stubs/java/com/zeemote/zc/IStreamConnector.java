// Stands in for the Zeemote controller SDK's IStreamConnector.
package com.zeemote.zc;

public interface IStreamConnector {
    String getName();
}
