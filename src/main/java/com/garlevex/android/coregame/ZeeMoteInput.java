/*
 * Bridges a ZeeMote Bluetooth controller into the game's input layer. Init creates controller 1
 * and registers this object as its status, button and joystick listener. Joystick motion is also
 * routed through a JoystickToButtonAdapter, whose synthesized button events come back to the same
 * button callbacks. Button events become key codes for InputHandler.KeyDown and KeyUp, and
 * joystick motion becomes normalized axes for joystick 0. Connect and disconnect events toggle
 * InputHandler's connected state and the game's screen lock. AutoConnect relies on the context and
 * controller that Init stores, so Init must run first.
 */
package com.garlevex.android.coregame;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.zeemote.zc.AndroidApplicationStorage;
import com.zeemote.zc.Controller;
import com.zeemote.zc.IStorage;
import com.zeemote.zc.IStreamConnector;
import com.zeemote.zc.event.BatteryEvent;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.ControllerEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;
import com.zeemote.zc.event.JoystickEvent;
import com.zeemote.zc.ui.android.ControllerAndroidUi;
import com.zeemote.zc.util.JoystickToButtonAdapter;

import java.io.IOException;

public class ZeeMoteInput implements IStatusListener, IJoystickListener, IButtonListener {
	private static final int MENU_CONTROLLER = 1;
	String TAG = "ZeeMoteInput";
	private ControllerAndroidUi mControllerUi;
	private Controller mController;
	/**
	 * Turns joystick deflection into directional button events; Init feeds it joystick events and
	 * listens to its button output, so a stick push reaches buttonPressed as well as
	 * joystickMoved.
	 */
	private JoystickToButtonAdapter mJoystickButtonAdaptor = new JoystickToButtonAdapter();
	private Context mContext;
	private GameBase mGame;

	public void Init(Context context, GameBase game)
	{
		mGame = game;
		mContext = context;
	    // Controller number 1: the callbacks below act only on a controller whose id is 1, and
	    // AutoConnect asks storage for the last connector kept for 1.
	    mController = new Controller(1);
	    mController.addStatusListener(this);
	    mController.addButtonListener(this);
	    mController.addJoystickListener(this);
	    mController.addJoystickListener(mJoystickButtonAdaptor);
	    mJoystickButtonAdaptor.addButtonListener(this);

	    // This UI object is what Connect later uses to run the interactive connection process.
	    mControllerUi = new ControllerAndroidUi(context, mController);

	    // Initialization ends by trying to reconnect to the last used device without any user
	    // input.
	    AutoConnect();
	}

	public void AutoConnect()
	{
	    //Autoconnect to the last used Zeemote device.
        //Discover the Bluetooth Adapter
        BluetoothAdapter bluetooth_adapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth_adapter == null || bluetooth_adapter.isEnabled()) {
            // Get the device database associated with the application
            IStorage zeemote_settings = AndroidApplicationStorage.getStorage(mContext);
            if (zeemote_settings != null) {
                Log.d(TAG, "Got zeemote settings");
                if (zeemote_settings.isAutoConnectEnabled()) {
                    // Returns null when no device has been stored for controller 1; the branch
                    // below only logs that case.
                    IStreamConnector connector = zeemote_settings.getLastStreamConnector(1);
                    if (connector != null) {
						// start a thread that will try to connect to the Controller
						// and handle any errors
						AutoConnectThread connect_thread = new AutoConnectThread(mController, connector);
						// Connecting runs on a separate thread, so AutoConnect returns at once;
						// any failure is only logged by that thread.
						connect_thread.start();
                    }
                    else
                    {
                    	Log.d(TAG, "No known last connector");
                    }
                }
            }
        }
	}

	/**
	 * Starts the library's interactive connection UI; it does nothing if Init has not created that
	 * UI yet.
	 */
	public void Connect()
	{
		if(mControllerUi != null)
			mControllerUi.startConnectionProcess();
	}
	/**
	 * Worker that makes one connection attempt to the given connector and logs the outcome; each
	 * of the three caught failures ends the thread after a log line.
	 */
	class AutoConnectThread extends Thread {
        Controller mControllerToConnectTo;
        IStreamConnector mConnector;
        AutoConnectThread(Controller controller, IStreamConnector connector) {
            mControllerToConnectTo = controller;
            AndroidApplicationStorage.getStorage(mContext);
            mConnector = connector;
        }
        public void run() {
            try {
                mControllerToConnectTo.connect(mConnector);
            } catch (SecurityException e1) {
                Log.d(TAG, "don't have permissions to connect to zeemote");
                return;
            } catch (IllegalStateException e2) {
                Log.d(TAG, "already connected to " + mConnector.getName());
                return;
            } catch (IOException e3) {
                Log.d(TAG, "IOException: Can't autoconnect to connect to zeemote " + mConnector.getName());
                return;
            }
            Log.d(TAG, "Autoconnect success!");
        }
    }

    //button down
	public void buttonPressed(ButtonEvent event) {
		int native_id;
		// Game actions 1 to 4 map to the Android D-pad key codes; any other action value gives 300
		// plus the button id, so button id 2 becomes key 302.
		switch(event.getButtonGameAction())
		{
		case 1:
			native_id = KeyEvent.KEYCODE_DPAD_UP;
			break;
		case 2:
			native_id = KeyEvent.KEYCODE_DPAD_DOWN;
			break;
		case 3:
			native_id = KeyEvent.KEYCODE_DPAD_LEFT;
			break;
		case 4:
			native_id = KeyEvent.KEYCODE_DPAD_RIGHT;
			break;
		default:
			native_id = 300 + event.getButtonID();
		}
		InputHandler.KeyDown(native_id);
	    Log.d(TAG, "Zeemote button press down" + native_id);
	}

	//button up
	public void buttonReleased(ButtonEvent event) {
		int native_id;

		// Same mapping as buttonPressed, so a press and its release reach InputHandler with the
		// same key code; both switches must be changed together.
		switch(event.getButtonGameAction())
		{
		case 1:
			native_id = KeyEvent.KEYCODE_DPAD_UP;
			break;
		case 2:
			native_id = KeyEvent.KEYCODE_DPAD_DOWN;
			break;
		case 3:
			native_id = KeyEvent.KEYCODE_DPAD_LEFT;
			break;
		case 4:
			native_id = KeyEvent.KEYCODE_DPAD_RIGHT;
			break;
		default:
			native_id = 300 + event.getButtonID();
		}
		InputHandler.KeyUp(native_id);
		Log.d(TAG, "Zeemote button press up" + native_id);
	}

	public void joystickMoved(JoystickEvent event) {
        int controller_id = event.getController().getId();
        switch( controller_id ) {
            case 1: {
        		// Scaled values in -100..100 are divided by 100 to give axes in -1..1, so a scaled
        		// X of 50 becomes 0.5.
        		InputHandler.JoystickEventMove(InputHandler.EAndroidJoystick_Joy0,event.getScaledX(-100, 100)/100.f,event.getScaledY(-100, 100)/100.f);
            	break;
            }
        } // switch
	}

	public void batteryUpdate(BatteryEvent event) {
	}

	public void connected(ControllerEvent event) {
		int controller_id = event.getController().getId();
		Log.d(TAG, "controller "+ controller_id+" connected");
        switch (controller_id) {
            case 1:
        		// Only controller 1 is mapped, to joystick 0; any other id only gets the log line
        		// and the screen lock change.
        		InputHandler.SetControllerConnected(InputHandler.EAndroidJoystick_Joy0);
                break;
        } // switch
        // The game's screen lock is enabled while a controller is connected and disabled again in
        // disconnected.
        mGame.EnableScreenLock();
	}

	public void disconnected(DisconnectEvent event) {
		int controller_id = event.getController().getId();
		Log.d(TAG, "controller disconnected");
        switch (controller_id) {
            case 1:
        		InputHandler.SetControllerDisconnected(InputHandler.EAndroidJoystick_Joy0);
                break;
        } // switch
        mGame.DisableScreenLock();
	}

}
