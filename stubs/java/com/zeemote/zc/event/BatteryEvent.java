// Stands in for the Zeemote controller SDK's BatteryEvent.
package com.zeemote.zc.event;

import com.zeemote.zc.Controller;

public class BatteryEvent extends ControllerEvent {
    public BatteryEvent(Controller controller) {
        super(controller);
    }
}
