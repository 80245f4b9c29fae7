/*
 * Single-screen controller for a Bluetooth sonar link. onCreate fills a spinner with paired
 * devices, or shows an ExitDialog when Bluetooth is missing, off or has no paired device.
 * onConnect starts a ConnectThread for the chosen device, and the button handlers send control
 * bytes through it. Messages numbered 999 reach a main-looper Handler, which shows the depth and
 * keeps a rolling text log. All state is static and shared by every instance of the activity.
 */
package com.ralderel.sonarmite;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Set;

public class MainActivity extends Activity {

	private static TextView display;
	private static Spinner paired;
	private static CheckBox box;
	private static Button formatButton, versionButton, connectButton, disconnectButton, resetButton, saveButton;
	private static Button svupButton,svdownButton;
	private static TextView  showdepth;

	/**
	 * Null when the device has no Bluetooth adapter; onCreate checks for this before using it.
	 */
	private static BluetoothAdapter blue = BluetoothAdapter.getDefaultAdapter();
	private static BluetoothDevice bluedevice;
	private static Handler mHandler;
	private static int MESSAGE_READ = 999;
	private static ConnectThread device = null;

	private static double depthnow = 0;
	/**
	 * Counts Format presses from 0 to 9. The depth readout is shown only while it is 0.
	 */
	private static int formatnow = 0;

	private static ExitDialog myexit = null;

	private static StringBuffer hold = new StringBuffer(2048);
	private static int maxlines = 10;
	private static int linesseen = 0;
	private static int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		display = findViewById(R.id.textView3);
		paired = findViewById(R.id.spinner1);
		box = findViewById(R.id.checkBox1);

		formatButton = findViewById(R.id.button1);
		versionButton = findViewById(R.id.button4);

		connectButton = findViewById(R.id.Button01);
		disconnectButton = findViewById(R.id.Button03);
		resetButton = findViewById(R.id.button2);
		
		showdepth = findViewById(R.id.textView1);
		
		saveButton = findViewById(R.id.button3);
		svupButton = findViewById(R.id.button5);
		svdownButton = findViewById(R.id.button6);

		// The receiver is static and updates the static checkbox, so it reacts to ACL connect and
		// disconnect events from any device while it is registered.
		getApplicationContext().registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
		getApplicationContext().registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));

		// Bound to the main looper so that messages posted from another thread are handled where
		// views may be changed. arg1 is the depth times 100, and a negative value means no depth;
		// arg2 is a count.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == MESSAGE_READ) {
					if(formatnow==0 ) {
						if(msg.arg1 >= 0) {
							// For example, an arg1 of 346 is shown as Depth 3.46 m.
							depthnow=msg.arg1/100.0;
							showdepth.setTextColor(getResources().getColor(R.color.green));
							showdepth.setText(String.format("Depth %5.2f m (%d)",depthnow,msg.arg2));
						}
					} else {
						showdepth.setText(R.string.depth_null);
						showdepth.setTextColor(getResources().getColor(R.color.white));
					}
					hold.append(msg.obj);
					linesseen++;
					// linesseen is never reset. Once more than maxlines messages have arrived,
					// each append removes text up to and including the first newline: with
					// maxlines at 10, the 11th message removes the oldest line. If hold has no
					// newline, index is -1 and delete(0,0) removes nothing.
					index=hold.indexOf("\n");
					if(linesseen>maxlines)hold.delete(0,index+1);
					display.setText(hold.toString());
					// Only the latest message counts. A line containing SYS enables the SV buttons
					// and gives the reset button its reset label, and onReset then sends 0x12
					// instead of 0x03.
					if(((String)msg.obj).indexOf("SYS",0) >= 0) {
						svupButton.setEnabled(true);
						svdownButton.setEnabled(true);
						resetButton.setText(R.string.but_reset);
					} else {
						svupButton.setEnabled(false);
						svdownButton.setEnabled(false);
						resetButton.setText(R.string.but_clear);
					}
				}
			}
		};

		if(blue != null) {
			if(blue.isEnabled()) {

				ArrayList<String> bluelist = new ArrayList<String>();
				bluelist.clear();
				// Position 0 is a placeholder, which onConnect treats as no selection.
				bluelist.add((getString(R.string.bt_paired_null)));
				Set<BluetoothDevice> pairedDevices = blue.getBondedDevices();
				// With no bonded devices, the spinner gets no adapter and the no-paired-device
				// dialog is shown instead.
				if (pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						// Each entry reads "name  ->address". onConnect takes everything after the
						// last '>' as the address.
						bluelist.add(device.getName()+"  ->"+device.getAddress());
					}
					ArrayAdapter<String> adapt = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,bluelist);
					paired.setAdapter(adapt);
					paired.setSelection(0);
				} else
					myexit = new ExitDialog(this,2);
			} else
				myexit = new ExitDialog(this,0);
		} else 
			myexit = new ExitDialog(this,1);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (device != null) device.cancel();
		getApplicationContext().unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	public void onConnect(View v) {
		int i = paired.getSelectedItemPosition();
		// If position 0 is selected, or nothing is, the checkbox is cleared and the
		// no-paired-device dialog is shown.
		if(i>0) {
			StringBuffer b = new StringBuffer(paired.getItemAtPosition(i).toString());
			String address = b.substring(b.lastIndexOf(">")+1);
			bluedevice = blue.getRemoteDevice(address);
			device = new ConnectThread(bluedevice,mHandler,15);
			device.start();
			disconnectButton.setEnabled(true);
			connectButton.setEnabled(false);
			versionButton.setEnabled(true);
			formatButton.setEnabled(true);
			resetButton.setEnabled(true);
			saveButton.setEnabled(true);
			// Resets the Format counter so that the depth readout shows again.
			formatnow = 0 ;
		} else {
			box.setChecked(false);
			myexit = new ExitDialog(this,2);
		} 
	}
	public void onDisconnect(View v) {
		// The guard means a second tap, when device is already null, does nothing.
		if (device != null) {
			device.cancel();
			device = null;
			disconnectButton.setEnabled(false);
			connectButton.setEnabled(true);
			versionButton.setEnabled(false);
			formatButton.setEnabled(false);
			resetButton.setEnabled(false);
			saveButton.setEnabled(false);
			svupButton.setEnabled(false);
			svdownButton.setEnabled(false);
		}
		
	}
	public void onFormat(View v) {
		// Relies on device having been set by onConnect, which is also where this button is
		// enabled. After ten presses the counter wraps from 9 back to 0.
		device.send((char)0x06);
		formatnow++;
		if(formatnow>9) formatnow=0;
	}
	public void onReset(View v) {
		device.send((char)0x16);
		if(svupButton.isEnabled()) {
			device.send((char)0x12);
		} else
			device.send((char)0x03);
		formatnow=0;
	}
	public void onVersion(View v) {
		device.send((char)0x16);
		device.send('?');
	}
	public void onSave(View v) {
		device.send((char)0x13);
	}
	public void onSVup(View v) {
		device.send((char)0x15);
	}
	public void onSVdown(View v) {
		device.send((char)0x04);
	}
	private static BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
				box.setChecked(true);
			else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
				box.setChecked(false);
		}
	};

}
