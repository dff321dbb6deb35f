// Stands in for the Zeemote controller SDK's ControllerEvent.
package com.zeemote.zc.event;

import com.zeemote.zc.Controller;

public class ControllerEvent {
    private final Controller mController;

    public ControllerEvent(Controller controller) {
        mController = controller;
    }

    public Controller getController() {
        return mController;
    }
}
