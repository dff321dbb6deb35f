// Stands in for the Zeemote controller SDK's JoystickToButtonAdapter: the stick pushed past half
// its range becomes a d-pad button (game actions 1 up, 2 down, 3 left, 4 right), pressed when it
// crosses and released when it comes back.
package com.zeemote.zc.util;

import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.JoystickEvent;

import java.util.ArrayList;
import java.util.List;

public class JoystickToButtonAdapter implements IJoystickListener {
    private final List<IButtonListener> mListeners = new ArrayList<IButtonListener>();
    /** Held state of game actions 1 to 4 (index 0 unused). */
    private final boolean[] mHeld = new boolean[5];

    public void addButtonListener(IButtonListener listener) {
        mListeners.add(listener);
    }

    public void joystickMoved(JoystickEvent event) {
        int x = event.getScaledX(-100, 100);
        int y = event.getScaledY(-100, 100);
        update(event, 1, y < -50);
        update(event, 2, y > 50);
        update(event, 3, x < -50);
        update(event, 4, x > 50);
    }

    private void update(JoystickEvent event, int game_action, boolean held) {
        if (mHeld[game_action] == held) {
            return;
        }
        mHeld[game_action] = held;
        ButtonEvent button = new ButtonEvent(event.getController(), game_action, game_action);
        for (IButtonListener listener : mListeners) {
            if (held) {
                listener.buttonPressed(button);
            } else {
                listener.buttonReleased(button);
            }
        }
    }
}
