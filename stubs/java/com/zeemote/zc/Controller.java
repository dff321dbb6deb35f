// Stands in for the Zeemote controller SDK's Controller. The controller is a Bluetooth device
// that is not here: no events reach the listeners, and connect() fails as no controller is in reach.
package com.zeemote.zc;

import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;

import java.io.IOException;

public class Controller {
    private final int mId;

    public Controller(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void addStatusListener(IStatusListener listener) {
    }

    public void addButtonListener(IButtonListener listener) {
    }

    public void addJoystickListener(IJoystickListener listener) {
    }

    public void connect(IStreamConnector connector) throws IOException {
        throw new IOException("no controller in reach: " + connector.getName());
    }
}
