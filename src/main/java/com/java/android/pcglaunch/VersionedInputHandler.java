package com.java.android.pcglaunch;

import android.view.MotionEvent;

// track motion/ gesture events
abstract class VersionedInputHandler {
    /**
     * Returns whether the event was handled.
     */
    abstract public boolean onTouchEvent(MotionEvent e);
}
