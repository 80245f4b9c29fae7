/*
 * Owns one RFCOMM socket from creation to close: run() blocks in connect(), and only after that
 * succeeds does send() have a ConnectedThread to write through. If socket creation failed,
 * mmSocket stays null and run() returns at once.
 */
package com.ralderel.sonarmite;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.util.UUID;

/**
 * Connects to the device's serial port on this thread, then hands the socket to a new
 * ConnectedThread, which reads it. cancel() closes the socket, which ends the reading.
 */
public class ConnectThread extends Thread {

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothSocket mmSocket;
	private Handler mHandler;
	private int maxlines;
	/**
	 * Written by run() on this thread and read by send() on the caller's thread, hence volatile;
	 * it stays null if connect() fails.
	 */
	private volatile ConnectedThread connected = null;

	public ConnectThread(BluetoothDevice device, Handler mhand, int maxline) {
		mHandler = mhand;
		maxlines = maxline;
		try {
			mmSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		} catch (IOException e) { }
	}

	public void run() {
		if (mmSocket == null) return;
		try {
			mmSocket.connect();
		} catch (IOException e) {
			cancel();
			return;
		}
		connected = new ConnectedThread(mmSocket, mHandler, maxlines);
		connected.start();
	}

	public void cancel() {
		try {
			if (mmSocket != null) mmSocket.close();
		} catch (IOException e) { }
	}

	public void send(char c) {
		// The cast keeps only the char's low byte. Before a link is up, the byte is dropped
		// without error.
		if (connected != null) connected.write(new byte[] {(byte) c});
	}
}
