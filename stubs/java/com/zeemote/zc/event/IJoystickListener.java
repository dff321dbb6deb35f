// Stands in for the Zeemote controller SDK's IJoystickListener.
package com.zeemote.zc.event;

public interface IJoystickListener {
    void joystickMoved(JoystickEvent event);
}
