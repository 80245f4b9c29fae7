package com.ralderel.sonarmite;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in for the sonar, a device that is not rebuilt here. It sits behind the socket that the app
 * connects (Robolectric gives one socket for any device), sends each line it is given, ending in a
 * newline, and keeps the bytes it receives. Its thread, the one that writes to the app, ends when
 * the app closes the socket, and so the app's blocked read fails, as on a phone.
 */
public class Sonar extends Thread {

	private final BluetoothSocket socket;
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	public Sonar() throws IOException {
		socket = ShadowBluetoothDevice.newInstance("00:00:00:00:00:00").createRfcommSocketToServiceRecord(UUID.randomUUID());
		setDaemon(true);
		start();
	}

	public void send(String line) {
		lines.add(line + "\n");
	}

	/** The bytes received since the last call. */
	public synchronized byte[] received() {
		byte[] bytes = received.toByteArray();
		received.reset();
		return bytes;
	}

	public boolean connected() {
		return socket.isConnected();
	}

	@Override
	public void run() {
		OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
		InputStream fromApp = shadowOf(socket).getOutputStreamSink();
		try {
			while (!socket.isConnected()) sleep(10);
			while (socket.isConnected()) {
				String line = lines.poll(10, TimeUnit.MILLISECONDS);
				if (line != null) {
					toApp.write(line.getBytes());
					toApp.flush();
				}
				synchronized (this) {
					while (fromApp.available() > 0) received.write(fromApp.read());
				}
			}
		} catch (IOException | InterruptedException e) { }
	}
}
