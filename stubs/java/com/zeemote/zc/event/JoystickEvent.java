// Stands in for the Zeemote controller SDK's JoystickEvent: raw axes run from -127 to 127.
package com.zeemote.zc.event;

import com.zeemote.zc.Controller;

public class JoystickEvent extends ControllerEvent {
    static final int RAW_MIN = -127;
    static final int RAW_MAX = 127;
    private final int mX;
    private final int mY;

    public JoystickEvent(Controller controller, int x, int y) {
        super(controller);
        mX = x;
        mY = y;
    }

    /** The raw value mapped linearly onto [min, max]. */
    static int scale(int raw, int min, int max) {
        return min + Math.round((float) (raw - RAW_MIN) * (max - min) / (RAW_MAX - RAW_MIN));
    }

    public int getScaledX(int min, int max) {
        return scale(mX, min, max);
    }

    public int getScaledY(int min, int max) {
        return scale(mY, min, max);
    }
}
