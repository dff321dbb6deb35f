// Stands in for the Zeemote controller SDK's ButtonEvent.
package com.zeemote.zc.event;

import com.zeemote.zc.Controller;

public class ButtonEvent extends ControllerEvent {
    private final int mButtonId;
    private final int mGameAction;

    public ButtonEvent(Controller controller, int button_id, int game_action) {
        super(controller);
        mButtonId = button_id;
        mGameAction = game_action;
    }

    public int getButtonID() {
        return mButtonId;
    }

    public int getButtonGameAction() {
        return mGameAction;
    }
}
