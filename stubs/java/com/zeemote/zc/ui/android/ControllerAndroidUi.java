// Stands in for the Zeemote controller SDK's connection UI. The SDK's device picker would list the
// controllers in reach; no controller is here, so it only logs that.
package com.zeemote.zc.ui.android;

import android.content.Context;
import android.util.Log;

import com.zeemote.zc.Controller;

public class ControllerAndroidUi {
    private final Controller mController;

    public ControllerAndroidUi(Context context, Controller controller) {
        mController = controller;
    }

    public void startConnectionProcess() {
        Log.i("ControllerAndroidUi", "no controller in reach for controller " + mController.getId());
    }
}
