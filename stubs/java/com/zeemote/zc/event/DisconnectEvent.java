// Stands in for the Zeemote controller SDK's DisconnectEvent.
package com.zeemote.zc.event;

import com.zeemote.zc.Controller;

public class DisconnectEvent extends ControllerEvent {
    public DisconnectEvent(Controller controller) {
        super(controller);
    }
}
