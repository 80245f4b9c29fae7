package com.ralderel.sonarmite;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * The console start: runs MainActivity under Robolectric, its host here, as a user would on a
 * phone, and plays the phone's part of the link. -Ddevices sets the phone's Bluetooth: bonded
 * devices as name=address, "off" for Bluetooth switched off, "none" for no adapter. Commands come
 * from standard input, one a line: a button's label presses that button, "select N" picks spinner
 * entry N, "sonar TEXT" has the sonar stand-in send TEXT; the end of input closes the activity.
 * The screen is printed after the start and after each command.
 */
@RunWith(RobolectricTestRunner.class)
public class Console {

	private MainActivity activity;
	private Sonar sonar;
	private boolean linked = false;
	private AlertDialog alert = null;
	private int tones = 0;

	@Test
	public void run() throws Exception {
		String devices = System.getProperty("devices", "").trim();
		if (devices.equals("none")) ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		else {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			shadowOf(adapter).setEnabled(!devices.equals("off"));
			Set<BluetoothDevice> bonded = new LinkedHashSet<>();
			for (String d : devices.split("\\s+")) {
				if (!d.contains("=")) continue;
				BluetoothDevice device = adapter.getRemoteDevice(d.substring(d.indexOf('=') + 1));
				shadowOf(device).setName(d.substring(0, d.indexOf('=')));
				bonded.add(device);
			}
			shadowOf(adapter).setBondedDevices(bonded);
			sonar = new Sonar();
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; settle()) {
			System.out.println("> " + line);
			if (line.startsWith("select ")) {
				((Spinner) activity.findViewById(R.id.spinner1)).setSelection(Integer.parseInt(line.substring(7).trim()));
			} else if (line.startsWith("sonar ")) {
				if (sonar != null) sonar.send(line.substring(6));
			} else {
				Button button = find(line.trim());
				if (button == null) System.out.println("no such button");
				else if (!button.isEnabled()) System.out.println("refused: " + line.trim() + " is disabled");
				else button.performClick();
			}
		}
		controller.pause().stop().destroy();
		settle();
	}

	/** The layout's views in order; a spinner's own children are left out. */
	private List<View> views(ViewGroup group, List<View> found) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			found.add(v);
			if (v instanceof ViewGroup && !(v instanceof Spinner)) views((ViewGroup) v, found);
		}
		return found;
	}

	private Button find(String label) {
		for (View v : views((ViewGroup) activity.findViewById(android.R.id.content), new ArrayList<>()))
			if (v instanceof Button && !(v instanceof CheckBox) && ((Button) v).getText().toString().equals(label)) return (Button) v;
		return null;
	}

	/** Lets the app's threads and messages run, sends the ACL broadcasts, then prints the screen. */
	private void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
			if (sonar != null && sonar.connected() != linked) {
				linked = !linked;
				activity.getApplicationContext().sendBroadcast(new Intent(linked ? BluetoothDevice.ACTION_ACL_CONNECTED : BluetoothDevice.ACTION_ACL_DISCONNECTED));
			}
		}
		if (activity.isDestroyed()) {
			System.out.println("closed; link " + (linked ? "up" : "down"));
			return;
		}
		print();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) System.out.println("menu: " + menu.getItem(i).getTitle());
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		if (latest != null && latest != alert && latest.isShowing()) {
			alert = latest;
			System.out.println("alert: " + shadowOf(latest).getMessage());
		}
		for (; tones < ShadowToneGenerator.getPlayedTones().size(); tones++) System.out.println("tone: " + ShadowToneGenerator.getPlayedTones().get(tones).type());
		StringBuilder hex = new StringBuilder();
		if (sonar != null) for (byte b : sonar.received()) hex.append(String.format(" %02x", b));
		System.out.println("sonar received:" + (hex.length() > 0 ? hex : " nothing"));
		System.out.println();
	}

	private void print() {
		for (View v : views((ViewGroup) activity.findViewById(android.R.id.content), new ArrayList<>())) {
			String name = v.getId() > 0 ? activity.getResources().getResourceEntryName(v.getId()) : "";
			if (v instanceof Spinner) {
				Spinner s = (Spinner) v;
				for (int j = 0; j < s.getCount(); j++) System.out.println(name + (j == s.getSelectedItemPosition() ? " *" : "  ") + j + " " + s.getItemAtPosition(j));
			} else if (v instanceof TextView) {
				TextView t = (TextView) v;
				String state = v instanceof CheckBox ? (((CheckBox) v).isChecked() ? " [x]" : " [ ]") : v instanceof Button ? (v.isEnabled() ? " (enabled)" : " (disabled)") : "";
				if (v.getId() == R.id.textView1) state = String.format(" colour #%06X", t.getCurrentTextColor() & 0xFFFFFF);
				System.out.println(name + ": " + t.getText().toString().trim().replace("\n", "\n    ") + state);
			}
		}
	}
}
