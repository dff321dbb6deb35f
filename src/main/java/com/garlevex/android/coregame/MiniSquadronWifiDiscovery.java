/*
 * Finds local multiplayer games over multicast UDP. A hosting player starts an invite thread that,
 * about once a second, sends a message naming the product and player to a fixed group from the
 * device's private-network address. A joining player starts a join thread that listens on that
 * group and port and, for each invite for this product, replaces the list of available connections
 * with its sender. Each End method only sets its thread's exit flag, so the socket closes on the
 * thread's next loop check. The join thread holds the game's multicast lock from construction
 * until the end of its run.
 */
package com.garlevex.android.coregame;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

public class MiniSquadronWifiDiscovery {

  	// ---- Non-native code ----
  	
	NetworkJoinThread JoinThread = null;

	NetworkInviteThread InviteThread = null;

	
	GameBase mGame = null;
    
    
    MiniSquadronWifiDiscovery(GameBase game)
    {
    	mGame = game;
    }
	
	void BeginNetworkDiscovery()
	{
		this.JoinThread = new NetworkJoinThread(mGame);
		this.JoinThread.start();
	}
	
	void EndNetworkDiscovery()
	{
		if(this.JoinThread != null)
		{
			this.JoinThread.ExitThread();
		}
	}
	
	void BeginNetworkDiscoveryBroadcast()
	{
		this.InviteThread = new NetworkInviteThread(mGame);
		this.InviteThread.start();
	}
	
	void EndNetworkDiscoveryBroadcast()
	{
		if(this.InviteThread != null)
		{
			this.InviteThread.ExitThread();
		}
	}


	class NetworkInviteThread extends MiniSquadronThread
	{
		GameBase TheGame;
		
		NetworkInviteThread(GameBase game)
		{
			this.TheGame = game;
		}
		
		public void run()
		{
			try
			{
				
				// The invite socket is bound to this address so packets leave through that
				// interface; with no private address there is nothing to send on.
				InetAddress sock_address = GetLocalIpAddress();
				
				if(sock_address == null)
				{
					// ERROR:
					// supposed to be transmitting games available but no wifi currently connected.
					// they'll either have discovered the wrong game, or slowed down their wifi for
					// no reason, but let's just silently terminate.
					return;
				}
				
				String player_name = GameBase.GetPlayerName();
                
				String msg;
                // The message is "Invite", the product name, a '.', one char holding the name
                // length, then the name.
                msg = ("Invite" + TheGame.PRODUCT_NAME + "." + (char)player_name.length() + player_name);
				
				
				Log.d(GameBase.TAG,"sending invite msg " + msg);
				
				InetAddress group = InetAddress.getByName("228.5.6.7");
				
			    InetSocketAddress sock_addr = new InetSocketAddress(sock_address, 6789);
			    
			    MulticastSocket s = new MulticastSocket(sock_addr);
			    
			    s.setTimeToLive(1); // keep invites on the local network
				
				try
			    {
			    	s.joinGroup(group);
					
					DatagramPacket hi = new DatagramPacket(msg.getBytes(), msg.getBytes().length,
							group, 6789);
					
					// Sleeps about a second between sends, so an exit request can take that long
					// to be seen; an interrupt only cuts the sleep short.
					while (! this.GetShouldExit()) {
						s.send(hi);
					    try {
			    			sleep(970);
					    } catch (InterruptedException e) {
			    			e.printStackTrace();
					    }
					}
			    	

			    }
			    catch(IOException e)
			    {
			    	Log.e(GameBase.TAG,e.toString());
			    }
			    
			    
			    // Runs whether the loop ended normally or on an IOException, so the group is left
			    // and the socket is closed either way.
			    try { s.leaveGroup(group); } catch(IOException e) { Log.e(GameBase.TAG,e.toString()); }
			    
			    s.close();
			    
			}
			catch(IOException e0)
			{
				Log.e(GameBase.TAG,e0.toString());
			}
			this.SetComplete();
		}
		
	}
		
	/**
	 * Prefers a wildcard address, then the first address in list order that falls in the 192.168,
	 * 172.16–172.31 or 10 ranges; each address is tested against all three before the next.
	 * Loopback addresses are left out, and null is returned when nothing matches or the interfaces
	 * can't be listed.
	 */
	public static InetAddress GetLocalIpAddress() {
		
		try
		{
			Vector<InetAddress> valid_ips = new Vector<InetAddress>();
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					
					if (!inetAddress.isLoopbackAddress()) {
						valid_ips.add(inetAddress);
					}
				}
			}
			
			for(int i = 0; i < valid_ips.size(); ++i)
			{
				if(valid_ips.elementAt(i).isAnyLocalAddress())
				{
					Log.d("WIFI", "isAnyLocalAddress found " + valid_ips.elementAt(i).toString());
			    	return (valid_ips.elementAt(i));
				}
			}
			for(int i = 0; i < valid_ips.size(); ++i)
			{
				byte[] parts = valid_ips.elementAt(i).getAddress();
				// toString begins with '/' when there is no host name, so characters 1 to 7 are
				// the start of the dotted address.
				if(valid_ips.elementAt(i).toString().substring(1,8).equals("192.168"))
				{
					Log.d("WIFI", "192.168 check found " + valid_ips.elementAt(i).toString());
					return (valid_ips.elementAt(i));
				}
				if(parts[0] == (byte)172 && parts[1] >= (byte)16 && parts[1] < (byte)32)
				{
					Log.d("WIFI", "172 check found " + valid_ips.elementAt(i).toString());
					return (valid_ips.elementAt(i));
				}
				if(valid_ips.elementAt(i).toString().substring(1,4).equals("10."))
				{
					Log.d("WIFI", "10 check found " + valid_ips.elementAt(i).toString());
					return (valid_ips.elementAt(i));
				}
			}
		}
		catch (SocketException ex) {
			Log.w(GameBase.TAG, ex.toString());
		}
		
		return null;
	}
	
	
	class NetworkJoinThread extends MiniSquadronThread
	{
		GameBase TheGame;
		
		NetworkJoinThread(GameBase game)
		{
			this.TheGame = game;
			// Acquired here and released only at the end of run, so a constructed thread must be
			// started for the lock to be freed.
			TheGame.GetMulticastLock();
		}
		
		public void run()
		{
			
			try
			{
			    
			    InetAddress group = InetAddress.getByName("228.5.6.7");
			    
			    MulticastSocket s = new MulticastSocket(6789);
			    
			    try
			    {
								
				    s.joinGroup(group);
				    try
				    {
				    	
				    	byte[] buf = new byte[1000];
				    	DatagramPacket recv = new DatagramPacket(buf,buf.length);
			    
				    	String invite_string = "Invite" + TheGame.PRODUCT_NAME;
				    	
				    	while(this.GetShouldExit() == false)
				    	{
				    		// The 100 ms timeout lets the loop recheck the exit flag. Each timeout
				    		// raises a SocketTimeoutException, which the catch below logs before
				    		// looping.
				    		s.setSoTimeout(100);
				    		try
				    		{
				    			s.receive(recv);
				    			// Only the bytes received are decoded, not what an earlier, longer
				    			// packet left in the buffer.
				    			String received_message = new String(recv.getData(), 0, recv.getLength());
				    			if(received_message.length() >= 18 && received_message.startsWith(invite_string))
				    			{
				    				
				    			Log.d(GameBase.TAG,"received game Invite from " + recv.getAddress().toString());
				    			
				    			String challenger_name = "Player";
				    			
				    			// The char after the product must be '.', and the one after that
				    			// gives the name length. For a 3-char name, name_end is the prefix
				    			// length plus 5 and must not exceed the message length; otherwise
				    			// the default "Player" stays.
				    			if(received_message.length() > invite_string.length() + 1 && received_message.charAt(invite_string.length()) == '.')
				    			{
				    				int name_length = received_message.charAt(invite_string.length()+1);
				    				int name_end = invite_string.length() + 2 + name_length;
				    				if(name_end <= received_message.length())
				    				{
				    					challenger_name = received_message.substring(invite_string.length()+2, name_end);
				    				}
				    			}
				    			
				    			// The list is cleared each time, so it holds only the most recent
				    			// invite; substring(1) drops the leading '/' of the address
				    			// string.
				    			GameBase.ClearAvailableNetworkConnections();
				    			GameBase.SetAvailableNetworkConnection(challenger_name, recv.getAddress().toString().substring(1), 8765);
				    			GameBase.FinaliseAvailableNetworkConnections();
				    			}
				    			
				    		}
				    		catch(IOException e)
				    		{
				    			Log.e(GameBase.TAG,e.toString());
				    		}
				    		
				    	}
				    			
				    }
				    catch(IOException e00)
				    {
				    	Log.e(GameBase.TAG,e00.toString());
				    }
				    
			    }
			    catch(IOException e0)
			    {
			    	Log.e(GameBase.TAG,e0.toString());
			    }
			    
			    try { s.leaveGroup(group); } catch(IOException e) { Log.e(GameBase.TAG,e.toString()); }
			    
			    s.close();
			    
			}
			catch(IOException e0)
			{
				Log.e(GameBase.TAG,e0.toString());
			}
			
			// Released after the socket is closed, whether the loop ended normally or on an error.
			TheGame.ReleaseMulticastLock();
			
			SetComplete();
		}
		
	}
	
}
