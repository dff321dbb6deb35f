package com.garlevex.android.coregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;

/**
 * Wi-Fi and Bluetooth multiplayer discovery. The test JVM runs in a network namespace of its own,
 * with 10.77.0.1 as its Wi-Fi address; multicast invites loop back to listeners in it.
 */
public class NetworkPlayTest extends GameTest {
	GameRenderer renderer;

	@Before
	public void startWithAnEmptyLog() throws Exception {
		startGame();
		renderer = game.mGLView.mRenderer;
		clearEngineLog();
	}

	@Test
	public void wifiPlay() throws Exception {
		InetAddress group = InetAddress.getByName("228.5.6.7");
		MulticastSocket listener = new MulticastSocket(6789);
		listener.joinGroup(group);
		listener.setSoTimeout(5000);
		renderer.BeginNetworkDiscovery();
		renderer.BeginNetworkDiscoveryBroadcast();
		DatagramPacket invite = new DatagramPacket(new byte[100], 100);
		listener.receive(invite);
		listener.close();
		assertEquals("Inviteterrainracegame.\u0006Player", new String(invite.getData(), 0, invite.getLength(), "UTF-8"));
		String log = awaitEngineLog("FinaliseAvailableNetworkConnections");
		assertTrue(log, log.contains("GameBase.ClearAvailableNetworkConnections\nGameBase.SetAvailableNetworkConnection Player 10.77.0.1 8765\n"
				+ "GameBase.FinaliseAvailableNetworkConnections\n"));

		MiniSquadronThread join = game.WifiDiscovery.JoinThread;
		MiniSquadronThread broadcast = game.WifiDiscovery.InviteThread;
		renderer.EndNetworkDiscovery();
		renderer.EndNetworkDiscoveryBroadcast();
		join.join(5000);
		broadcast.join(5000);
		assertTrue(join.GetIsComplete() && broadcast.GetIsComplete());
		assertNull(game.TheMultiCastLock);

		clearEngineLog();
		renderer.VerifyWifi();
		renderer.RefreshNetworkInformation();
		assertEquals("GameBase.SetPreferredNetworkIP 10.77.0.1\n", engineLog());
	}

	/**
	 * The join side reads the name after "Invite", the product name and a '.' in the packet it
	 * received; a length past the packet's end, or no '.', leaves the default name, and a packet
	 * too short to be an invite is ignored, whatever an earlier packet left in the buffer.
	 */
	@Test
	public void inviteNameBounds() throws Exception {
		renderer.BeginNetworkDiscovery();
		MulticastSocket sender = new MulticastSocket();
		String[][] rounds = {{"Inviteterrainracegame.\u0003Ann"}, {"Inviteterrainracegame.\u03e8Bob"}, {"Inviteterrainracegame-\u0003Cy!"},
				{"Inviteterrainracegame.\u0014Sipho"}, {"Inviteterrain", "Inviteterrainracegame.\u0002Zo"}};
		String names = "";
		for (String[] round : rounds) {
			clearEngineLog();
			// sent again until heard: the join side may not be listening yet
			for (int i = 0; i < 40 && !engineLog().contains("SetAvailable"); i++) {
				for (String invite : round) {
					byte[] bytes = invite.getBytes("UTF-8");
					sender.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("228.5.6.7"), 6789));
				}
				Thread.sleep(100);
			}
			Set<String> heard = new LinkedHashSet<>();
			Matcher offer = Pattern.compile("SetAvailableNetworkConnection (.*) 10\\.77\\.0\\.1 8765\n").matcher(engineLog());
			while (offer.find())
				heard.add(offer.group(1));
			names += heard + "|";
		}
		renderer.EndNetworkDiscovery();
		sender.close();
		assertEquals("[Ann]|[Player]|[Player]|[Player]|[Zo]|", names);
	}

	/** A device is found by its exact address, as the engine names it. */
	@Test
	public void bluetoothDeviceLookup() {
		BluetoothDiscovery bluetooth = new BluetoothDiscovery(game, "discover", game.mAppUUID, "play", game.mBTPlayUUID, game);
		assertNull(bluetooth.FindDiscoveredDevice("00:11:22:33:44:55"));
		for (String address : new String[] {"00:11:22:33:44:55", "AA:BB:CC:DD:EE:FF"}) {
			BluetoothDiscovery.DeviceInfo info = bluetooth.new DeviceInfo();
			info.mDevice = ShadowBluetoothDevice.newInstance(address);
			bluetooth.mDevicesInfo.add(info);
		}
		assertSame(bluetooth.mDevicesInfo.get(1).mDevice, bluetooth.FindDiscoveredDevice("AA:BB:CC:DD:EE:FF"));
		assertNull(bluetooth.FindDiscoveredDevice("aa:bb:cc:dd:ee:ff"));
	}

	static BluetoothServerSocket serverSocket(Thread accept_thread) throws Exception {
		Field socket = accept_thread.getClass().getDeclaredField("mmServerSocket");
		socket.setAccessible(true);
		return (BluetoothServerSocket) socket.get(accept_thread);
	}

	/** An open server socket waits for a connection; a closed one fails at once. */
	static boolean open(BluetoothServerSocket socket) {
		try {
			socket.accept(1);
		} catch (IOException e) {
			return !"Socket closed".equals(e.getMessage());
		}
		return true;
	}

	@Test
	public void bluetoothPlay() throws Exception {
		game.mSettings.UseBlueToothDiscovery = true;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice rival = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(rival).setName("Rival");
		BluetoothDevice speaker = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF");
		shadowOf(speaker).setName("JBL Flip");
		// the host hands every device one socket; the first device's connect waits for the test
		BluetoothSocket probe = rival.createRfcommSocketToServiceRecord(game.mAppUUID);
		shadowOf(probe).blockConnect();

		// client: found devices are validated in turn; ending discovery while the first connects
		// lists that one to the engine and leaves the second unprobed
		renderer.BeginNetworkDiscovery();
		idle();
		for (BluetoothDevice found : new BluetoothDevice[] {rival, speaker})
			activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		Thread validate = game.mBlueTooth.mValidateThread;
		for (int i = 0; i < 250 && validate.getState() != Thread.State.WAITING; i++)
			Thread.sleep(20);
		renderer.EndNetworkDiscovery();
		ShadowBluetoothDevice.reset(); // a second device would get a fresh socket and connect
		shadowOf(probe).unblockConnect();
		validate.join(5000);
		String log = engineLog();
		assertTrue(log, log.endsWith("GameBase.ClearAvailableNetworkConnections\nGameBase.SetAvailableNetworkConnection Rival 00:11:22:33:44:55 8765\n"
				+ "GameBase.FinaliseAvailableNetworkConnections\n") && !log.contains("JBL Flip"));
		assertSame(rival, game.mBlueTooth.FindDiscoveredDevice("00:11:22:33:44:55"));
		// discovery that finishes twice without an end validates the list again
		renderer.BeginNetworkDiscovery();
		idle();
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, rival));
		for (int round = 0; round < 2; round++) {
			clearEngineLog();
			activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			idle();
			validate = game.mBlueTooth.mValidateThread;
			validate.join(5000);
			assertTrue(engineLog().endsWith("SetAvailableNetworkConnection Rival 00:11:22:33:44:55 8765\nGameBase.FinaliseAvailableNetworkConnections\n"));
		}
		renderer.EndNetworkDiscovery();

		// server: granting discoverability starts it again, in place of the first one
		renderer.BeginNetworkDiscoveryBroadcast();
		idle();
		BluetoothDiscovery bluetooth = game.mBlueTooth;
		BluetoothServerSocket first = serverSocket(bluetooth.mAcceptThread), first_play = serverSocket(bluetooth.mAcceptPlayThread);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 300, null);
		assertFalse(open(first) || open(first_play));

		// a play connection is accepted, then sends and receives
		MiniSquadronThread accept = bluetooth.mAcceptThread;
		MiniSquadronThread accept_play = bluetooth.mAcceptPlayThread;
		BluetoothSocket play = ((ShadowBluetoothServerSocket) shadowOf(serverSocket(accept_play))).deviceConnected(rival);
		for (int i = 0; i < 100 && bluetooth.mReadThread == null; i++)
			Thread.sleep(20);
		renderer.SendNetworkData("laps".getBytes(), 3);
		byte[] sent = new byte[3];
		shadowOf(play).getOutputStreamSink().read(sent);
		assertEquals("lap", new String(sent));
		assertEquals(0, shadowOf(play).getOutputStreamSink().available());
		shadowOf(play).getInputStreamFeeder().write("go".getBytes());
		byte[] received = new byte[16];
		int count = 0;
		for (int i = 0; i < 100 && count == 0; i++) {
			Thread.sleep(20);
			count = renderer.ReceiveNetworkData(received, 16);
		}
		assertEquals("go", new String(received, 0, count));
		// a second player's connection is not taken: the play accept thread ended with the first
		((ShadowBluetoothServerSocket) shadowOf(serverSocket(accept_play))).deviceConnected(speaker);
		accept_play.join(5000);
		assertFalse(accept_play.isAlive());
		assertSame(play, bluetooth.mPlaySocket);
		// an address never discovered leaves the connection open
		renderer.OpenNetworkConnection("66:77:88:99:AA:BB");
		assertSame(play, bluetooth.mPlaySocket);
		// the other player hangs up: the read thread ends, and the engine receives nothing
		Thread read = bluetooth.mReadThread;
		shadowOf(play).getInputStreamFeeder().close();
		read.join(5000);
		assertFalse(read.isAlive());
		assertEquals(0, renderer.ReceiveNetworkData(received, 16));
		// the connection drops: the thread that fed it is gone, and each read fails
		ShadowBluetoothDevice.reset(); // the host hands out one socket until reset
		renderer.OpenNetworkConnection("00:11:22:33:44:55");
		read = bluetooth.mReadThread;
		Thread feeder = new Thread(() -> {
			try {
				shadowOf(bluetooth.mPlaySocket).getInputStreamFeeder().write(1);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		feeder.start();
		feeder.join();
		read.join(5000);
		assertFalse(read.isAlive());
		// closing a connection stops its read thread; the host's close does not wake the read, a
		// last byte does
		ShadowBluetoothDevice.reset();
		renderer.OpenNetworkConnection("00:11:22:33:44:55");
		read = bluetooth.mReadThread;
		BluetoothSocket closed = bluetooth.mPlaySocket;
		renderer.CloseNetworkConnection();
		shadowOf(closed).getInputStreamFeeder().write(1);
		read.join(5000);
		assertFalse(read.isAlive());

		// ending the broadcast closes the server's sockets
		renderer.EndNetworkDiscoveryBroadcast();
		assertFalse(open(serverSocket(accept)) || open(serverSocket(accept_play)));
		assertTrue(accept.GetIsComplete() && accept_play.GetIsComplete());
		assertNull(bluetooth.mAcceptThread);
		assertNull(bluetooth.mReceiver);
	}
}
