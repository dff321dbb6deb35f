package com.garlevex.android.coregame;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;
import java.util.Vector;

/**
 * Finds nearby devices over Bluetooth discovery, probes each for the discovery service, and
 * carries one play connection whose incoming bytes are exposed to game code through ReadThread.
 */
public class BluetoothDiscovery {
	public interface BluetoothDiscoveryCallback
	{
		void OnBluetoothDeviceFound(BluetoothDevice device);
		void OnCompatibleBluetoothDeviceFound(BluetoothDevice device);
		void OnBluetoothDiscoveryCompleted();
	}
	BluetoothDiscoveryCallback mCallback;
	GameBase mGame;
	Context mContext;
	String mServiceName;
	UUID mServiceID;
	String mPlayServiceName;
	UUID mPlayServiceID;
	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	BroadcastReceiver mReceiver;

	AcceptThread mAcceptThread = null;
	AcceptPlayThread mAcceptPlayThread = null;
	ReadThread mReadThread = null;
	ValidateConnectionsThread mValidateThread = null;
	
	/**
	 * When true, the discovery socket only exchanges a "discover" marker and the device's
	 * Bluetooth address stands in for an IP; when false, IP addresses are swapped over the socket.
	 */
	boolean mDoFullNetworkPlay = true;	// bluetooth is both discover and setup network play

	BluetoothSocket mPlaySocket;
	
	class DeviceInfo
	{
		BluetoothDevice mDevice;
		String mIPAddress;
		boolean mValid = false;
	}
	/**
	 * Filled by the ACTION_FOUND receiver on the main thread and walked by
	 * ValidateConnectionsThread; Vector keeps single calls synchronized, but index-based walks are
	 * not atomic.
	 */
	Vector<DeviceInfo> mDevicesInfo = new Vector<DeviceInfo>();

	/**
	 * Returns the first entry whose Bluetooth address matches exactly (case-sensitive), or null
	 * when none matches or the list is empty.
	 */
	BluetoothDevice FindDiscoveredDevice(String mac_address)
	{
		Log.d("Bluetooth", "looking for " + mac_address);
		for(int i = 0; i < mDevicesInfo.size(); i++)
		{
			Log.d("Bluetooth", "compare vs " + mDevicesInfo.elementAt(i).mDevice.getAddress());
			if(mDevicesInfo.elementAt(i).mDevice.getAddress().equals(mac_address))
			{				
				return mDevicesInfo.elementAt(i).mDevice;
			}
		}
		return null;
	}
	BluetoothDiscovery(GameBase game,
					   String service_name,
					   UUID service_uid,
					   String play_service_name,
					   UUID play_service_uid,
					   BluetoothDiscoveryCallback callback)
	{
		mGame = game;
		mContext = game.mGameActivity;
		mServiceName = service_name;
		mServiceID = service_uid;
		mPlayServiceID = play_service_uid;
		mPlayServiceName = play_service_name;
		mCallback = callback;
	}
	
	// --- START OF SERVER CODE ---
	private class AcceptThread extends MiniSquadronThread {
	    private final BluetoothServerSocket mmServerSocket;
		
	    public AcceptThread() {
	    	// Use a temporary object that is later assigned to mmServerSocket,
	    	// because mmServerSocket is final
	    	BluetoothServerSocket tmp = null;
	    	try {
	    		// If listening fails the socket stays null, and run() then ends at once.
	    		tmp = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(mServiceName, mServiceID);
	    	} catch (IOException e) { Log.e(mServiceName,e.toString()); }
	    	mmServerSocket = tmp;
	    }
	 
		@Override	// MiniSquadronThread
	    public void run() {
	    	BluetoothSocket socket = null;
	    	if (mmServerSocket == null)
	    		return;
	    	// Keep listening until an exception occurs or the thread is told to exit
	    	while (!GetShouldExit()) {
	    		try {
	    			// accept() blocks, so GetShouldExit() is only rechecked after a connection
	    			// arrives; closing the server socket (cancel) is what makes accept throw and
	    			// ends the loop.
	    			socket = mmServerSocket.accept();
	    		} catch (IOException e) {
	    			break;
	    		}
	    	// If a connection was accepted
	    		if (socket != null) {
		    		if(!mDoFullNetworkPlay)
		    		{
		    			try {
			                    // get ip from client
			                    InputStream in = socket.getInputStream();
			                    // read IP
			                    byte[] ipaddress_bytes = new byte[512];
			                    // read returns -1 at end of stream, which makes the length below
			                    // negative and throws from the String constructor.
			                    int ip_num_bytes = in.read(ipaddress_bytes);
			                    // get string version of IP
			                    String ip_address_string = new String(ipaddress_bytes, 1, ip_num_bytes-1);
			                } catch (IOException e) {
			                    Log.e(mServiceName, e.toString());               
			                }
		    			
		    			// send local ip to client
	                	try {
	                		OutputStream out = socket.getOutputStream();
	                		try {
	                			InetAddress local_ip_address = GetLocalIpAddress();
	                			// InetAddress.toString() gives "hostname/address" or "/address",
	                			// which is why the reader drops the leading byte.
	                			String local_ip_address_string = local_ip_address.toString();
	                			out.write(local_ip_address_string.getBytes());
	                		} catch (IOException e) { Log.e(mServiceName,e.toString()); }
	                		try {
	                			socket.close();
	                		} catch (IOException e) { Log.e("Bluetooth",e.toString()); }
	                	} catch (IOException e) { Log.e(mServiceName,e.toString()); }
		    		}
		    		
		    		// Every accepted discovery socket is closed here, so each probe is a one-shot
		    		// exchange.
		    		try {
	                    socket.close();
	                } catch (IOException e) { Log.e(mServiceName, e.toString());}	                
	    		}
	    	}
	    	try {
	    		mmServerSocket.close();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    }
	 
	    /** Will cancel the listening socket, and cause the thread to finish */
	    public void cancel() {
	    	try {
	    		if (mmServerSocket != null)
	    			mmServerSocket.close();
	        } catch (IOException e) { }
	    }
	}
	private class AcceptPlayThread extends MiniSquadronThread {
	    private final BluetoothServerSocket mmServerSocket;
		
	    public AcceptPlayThread() {
	    	// Use a temporary object that is later assigned to mmServerSocket,
	    	// because mmServerSocket is final
	    	BluetoothServerSocket tmp = null;
	    	try {
	    		tmp = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(mPlayServiceName, mPlayServiceID);
	    	} catch (IOException e) { Log.e(mServiceName,e.toString()); }
	    	mmServerSocket = tmp;
	    }
	 
	    @Override	// MiniSquadronThread
	    public void run() {
	    	BluetoothSocket socket = null;
	    	if (mmServerSocket == null)
	    		return;
	    	// Keep listening until an exception occurs or the thread is told to exit
	    	while (!GetShouldExit()) {
	    		try {
	    			socket = mmServerSocket.accept();
	    		} catch (IOException e) {
	    			break;
	    		}
		    	// If a connection was accepted
	    		if (socket != null) {
	    			// Only the first accepted connection becomes the play socket; ExitThread ends
	    			// the loop once control returns to the while check.
	    			mPlaySocket = socket;
                    // stop accepting; a read thread listens for data and exposes it to game code
                    ExitThread();
                    mReadThread = new ReadThread();
                    mReadThread.start();	    		}
	    	}
	    	try {
	    		mmServerSocket.close();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    }
	 
	    /** Will cancel the listening socket, and cause the thread to finish */
	    public void cancel() {
	    	try {
	    		if (mmServerSocket != null)
	    			mmServerSocket.close();
	        } catch (IOException e) { }
	    }
	}
	public void StartServer()
	{
		// A server that runs already is stopped first, so its sockets are not left open.
		StopServer();
		// Clears the client validation thread reference so a later client run builds a fresh one.
		mValidateThread = null;

		mAcceptThread = new AcceptThread();
    	mAcceptThread.start();		

    	mAcceptPlayThread = new AcceptPlayThread();
    	mAcceptPlayThread.start();
	}
	/**
	 * Closing the server sockets (cancel) makes each thread's blocked accept() throw, which ends
	 * its loop.
	 */
	public void StopServer()
	{
		if(mAcceptThread != null)
		{
			mAcceptThread.SetComplete();
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		if(mAcceptPlayThread != null)
		{
			mAcceptPlayThread.SetComplete();
			mAcceptPlayThread.cancel();
			mAcceptPlayThread = null;
		}
	}
	// --- END OF SERVER CODE ---
	// --- START OF CLIENT CODE ---
	public void StartClient()
	{
		// cleanup
		mDevicesInfo.clear();
		
    	// Create a BroadcastReceiver for ACTION_FOUND
    	mReceiver = new BroadcastReceiver() {
    	    // ACTION_DISCOVERY_FINISHED starts validation, so device probing begins only after the
    	    // whole scan ends.
    	    public void onReceive(Context context, Intent intent) {
    	        String action = intent.getAction();
    	        // When discovery finds a device
    	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
    	            // Get the BluetoothDevice object from the Intent
    	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
    	            Log.d("Bluetooth device found ", device.getName() + " " + device.getAddress());
    	            
    	            // create new info cache entry for them
    	            DeviceInfo info = new DeviceInfo();
    	            info.mDevice = device;
    	            mDevicesInfo.add(info);
    	            // notify game code
    	            mCallback.OnBluetoothDeviceFound(device);
    	        }
    	        else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
    	        {
    	        	mBluetoothAdapter.cancelDiscovery();
    	        	ValidateConnections();	    	        		    	        	
    	        }
    	    }
    	};
    	// Register the BroadcastReceiver (unregistered in StopClient)
    	IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    	// One receiver is registered under two filters; a single unregisterReceiver in StopClient
    	// removes both.
    	mContext.registerReceiver(mReceiver, filter);
       	IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
       	mContext.registerReceiver(mReceiver, filter2);
       	
    	mBluetoothAdapter.startDiscovery();
	}
	public void StopClient()
	{
		// kill validation thread if running
		if(mValidateThread != null)
		{
			mValidateThread.ExitThread();
			mValidateThread = null;
		}
		
		// stop discovery if still running
		if(mBluetoothAdapter != null)
		{
			mBluetoothAdapter.cancelDiscovery();
		}
		
		// unregister receiver
		if(mReceiver != null)
		{
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * A thread can be started only once, so a fresh one is built unless the last one is still
	 * validating (it rereads the list's size each pass).
	 */
	void ValidateConnections()
	{
		if(mValidateThread == null || !mValidateThread.isAlive())
    	{
    		mValidateThread = new ValidateConnectionsThread();
    		mValidateThread.start();
    	}
	}
	private class ValidateConnectionsThread extends MiniSquadronThread
	{
		private int mDeviceIndex = 0;
		@Override	// MiniSquadronThread
		public void run() {
			// Size is reread each pass, so devices added while validating are still probed in
			// turn.
			while(!GetShouldExit() && mDeviceIndex < mDevicesInfo.size())
			{
				Log.d(mServiceName, "validate connection: " + mDevicesInfo.elementAt(mDeviceIndex).mDevice.getName());
				try
				{
					// connect and get ip address of server
					BluetoothSocket tmp_socket = mDevicesInfo.elementAt(mDeviceIndex).mDevice.createRfcommSocketToServiceRecord(mServiceID);  
					try
					{
				    	tmp_socket.connect();  
				    	// valid connection found!
				    	Log.d(mServiceName, "found valid connection: " + mDevicesInfo.elementAt(mDeviceIndex).mDevice.getName());
				    	// A device is marked valid as soon as connect succeeds, before any data is
				    	// exchanged.
				    	mDevicesInfo.elementAt(mDeviceIndex).mValid = true;
				    	
				    	if(!mDoFullNetworkPlay)
				    	{
				    		// get remote ip address
		                	// in
		                	InputStream in = tmp_socket.getInputStream();
		                	// read IP
		                	byte[] ipaddress_bytes = new byte[512];
		                	int ip_num_bytes = in.read(ipaddress_bytes);
		                	// get string version of IP
		                	mDevicesInfo.elementAt(mDeviceIndex).mIPAddress = new String(ipaddress_bytes, 1, ip_num_bytes-1);
				    	}
				    	else
				    	{
				    		// just get address
				    		mDevicesInfo.elementAt(mDeviceIndex).mIPAddress = mDevicesInfo.elementAt(mDeviceIndex).mDevice.getAddress();

				    		// send "discover"
				    		OutputStream out = tmp_socket.getOutputStream();
		                	String play_string = "discover";
		                	out.write(play_string.getBytes());
				    	}
				    	
				    	// notify game code
		    			mCallback.OnCompatibleBluetoothDeviceFound(mDevicesInfo.elementAt(mDeviceIndex).mDevice);
			    		Log.d(mServiceName, "got ip address for device: " + mDevicesInfo.elementAt(mDeviceIndex).mIPAddress);
					    
				    	// try to close socket
				    	try
				    	{
				    		tmp_socket.close();
				    	}
				    	catch (IOException e2) { Log.e(mServiceName,e2.toString()); }
					}
					catch (IOException connectException)
					{
				    	// Unable to connect; close the socket and get out
				    	try
				    	{
				    		tmp_socket.close();
				    	}
				    	catch (IOException closeException) { Log.e(mServiceName,closeException.toString()); }
				    } 
				}
				catch (IOException e)
				{
					Log.e(mServiceName,e.toString());
				}
			    // Advances even when creating or connecting the socket failed, so one bad device
			    // cannot stall the loop.
			    mDeviceIndex++;
			}
			// callback
			if(mCallback!=null)
			{
				// Reported after the loop ends, also when stopped early through ExitThread.
				mCallback.OnBluetoothDiscoveryCompleted();
			}
		}
	}

	// get local ip address
	public static InetAddress GetLocalIpAddress() {
      try {
          for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
              NetworkInterface intf = en.nextElement();
              for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                  InetAddress inetAddress = enumIpAddr.nextElement();
                   if (!inetAddress.isLoopbackAddress()) {
                      return inetAddress;
                  }
              }
          }
      } catch (SocketException e) {
          Log.w("Bluetooth", e.toString());
      }
      return null;
	}
	
	// --- END OF CLIENT CODE ---
	// gets any incoming data that has arrived so far on the socket
	private class ReadThread extends MiniSquadronThread
	{
		/**
		 * Double-buffered: the thread fills mReadBuffer while game code copies from mPublicBuffer,
		 * and the two are swapped under the lock after each read.
		 */
		private InputStream mInStream;  
		byte[] mReadBuffer = null;
		byte[] mPublicBuffer = null;
		byte[] mReadBuffer1 = new byte[4096];
		byte[] mReadBuffer2 = new byte[4096];
		int mBufferIndex = 0;
		int mPublicBufferSize = 0;

		public ReadThread() {            
	        try { mInStream = mPlaySocket.getInputStream(); }
	        catch (IOException e) { Log.e("Bluetooth",e.toString()); }
	        mReadBuffer = mReadBuffer1;
	        mPublicBuffer = mReadBuffer2;
	    }
		@Override	// MiniSquadronThread
        public void run() {
			while (!GetShouldExit()) {
				// Once the read buffer holds 4096 unread bytes, reading pauses and polls every 5
				// ms until game code drains it.
				if(mBufferIndex < mReadBuffer.length)
				{
					try {
						// read returns -1 at end of stream (the other side hung up), and an
						// IOException means the connection dropped or was closed; both end the thread.
						int size = mInStream.read(mReadBuffer, mBufferIndex, mReadBuffer.length - mBufferIndex);
						if (size < 0)
							break;
						Log.d("Bluetooth", "read" + size + " bytes");
	                    mBufferIndex += size;
	                    synchronized (this) {	                	
	                    	// update number of bytes read
	                        int trash_size = mPublicBufferSize;
	                    	mPublicBufferSize = mBufferIndex;
	                    	mBufferIndex = trash_size;
	                    	// swap read and public buffers
	                    	if(mReadBuffer == mReadBuffer1)
	                    	{
	                    		mReadBuffer = mReadBuffer2;
	                    		mPublicBuffer = mReadBuffer1;
	                    	}
	                    	else
	                    	{
	                    		mReadBuffer = mReadBuffer1;
	                    		mPublicBuffer = mReadBuffer2;
	                    	}	                            
	                    } 
	                } catch (IOException e) {
	                    Log.e("Bluetooth", e.toString());
	                    break;
	                }
				}
				else
				{
					try { sleep(5); }
					catch (InterruptedException e) { e.printStackTrace(); }
				}
            }		
        }
		
    	/**
    	 * max_size is ignored; the copy is capped by buffer.length and any excess is dropped while
    	 * the count resets to zero.
    	 */
    	public synchronized int ReceiveNetworkData(byte[] buffer, int max_size)
	    {
	    	int copy_size = Math.min(mPublicBufferSize, buffer.length);
	    	if(copy_size < mPublicBufferSize)
	    	{
	    		Log.w("Bluetooth", "read buffer is too small!");
	    	}
	    	System.arraycopy(mPublicBuffer, 0, buffer, 0, copy_size);
	    	mPublicBufferSize = 0;
	    	return copy_size;
	    }	    
    }	
    int ReceiveNetworkData(byte buffer[], int max_size)
    {
    	// Returns 0 while no play connection is open.
    	return mReadThread != null ? mReadThread.ReceiveNetworkData(buffer, max_size) : 0;
    }
	// SERVER/CLIENT CODE
    void SendNetworkData(byte[] buffer, int num_bytes)
    {
    	if(mPlaySocket != null)
    	{
    		try
    		{
    			OutputStream outStream = mPlaySocket.getOutputStream();  
    			// Writes the first num_bytes of the array.
    			outStream.write(buffer, 0, num_bytes); 
    		}
    		catch(IOException e)
    		{
    			Log.w("Bluetooth", "ReceiveNetworkData error");
    		}
    	}
    }

    void OpenNetworkConnection(BluetoothDevice device)
    {
    	// A device that was never discovered is only logged, and the open connection stays.
    	if(device == null)
    	{
    		Log.e("bluetooth", "device is null");
    		return;
    	}
    	
    	// The previous connection's socket is closed and its ReadThread stopped.
    	CloseNetworkConnection();
    	try
    	{
    		mPlaySocket = device.createRfcommSocketToServiceRecord(mPlayServiceID);  
	    	mPlaySocket.connect();  

	    	// send "play" to initiate connection
	    	OutputStream outStream = mPlaySocket.getOutputStream();  
	    	String play = "play";
	    	byte[] dataOut = play.getBytes();
	    	// The "play" bytes tell the accepting side that this is a play connection.
	    	outStream.write(dataOut);  

	    	// start read thread
	    	mReadThread = new ReadThread();
	    	mReadThread.start();
    	}
    	catch(IOException e)
    	{
    		mPlaySocket = null;
    		Log.e("Bluetooth", e.toString());
    	}   	
    }
    void CloseNetworkConnection()
    {
    	if(mReadThread != null)
    	{
    		mReadThread.ExitThread();
    		mReadThread = null;
    	}
    	if(mPlaySocket != null)
    	{
    		try
    		{
    			// On a failing close, mPlaySocket keeps its old value.
    			mPlaySocket.close();
    			mPlaySocket = null;
    		}
    		catch(IOException e)
    		{
    			Log.e("Bluetooth", e.toString());
    		}
    	}
    }
}
