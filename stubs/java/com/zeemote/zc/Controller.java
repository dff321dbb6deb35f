// Stands in for the Zeemote controller SDK's Controller. The controller is a Bluetooth device
// that is not here: listeners are kept, and connect() fails as no controller is in reach.
package com.zeemote.zc;

import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Controller {
    private final int mId;
    final List<IStatusListener> mStatusListeners = new ArrayList<IStatusListener>();
    final List<IButtonListener> mButtonListeners = new ArrayList<IButtonListener>();
    final List<IJoystickListener> mJoystickListeners = new ArrayList<IJoystickListener>();

    public Controller(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void addStatusListener(IStatusListener listener) {
        mStatusListeners.add(listener);
    }

    public void addButtonListener(IButtonListener listener) {
        mButtonListeners.add(listener);
    }

    public void addJoystickListener(IJoystickListener listener) {
        mJoystickListeners.add(listener);
    }

    public void connect(IStreamConnector connector) throws IOException {
        throw new IOException("no controller in reach: " + connector.getName());
    }
}
