// Stands in for the Zeemote controller SDK's IStatusListener.
package com.zeemote.zc.event;

public interface IStatusListener {
    void batteryUpdate(BatteryEvent event);

    void connected(ControllerEvent event);

    void disconnected(DisconnectEvent event);
}
