/*
 * Drives MainActivity under Robolectric with a shadow Bluetooth adapter and a Sonar thread on the
 * far end of the socket, then checks views, alerts, tones and sent bytes. Tests install an adapter
 * through start(), link through connect(), and wait with until(), because lines come in on the
 * app's reader thread and reach the views only when the main looper is idled. close() destroys the
 * activity and joins any ConnectedThread after every test.
 */
package com.ralderel.sonarmite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.ToneGenerator;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Buttons expected to be disabled until a link is up and enabled while it is. Button03 is also
	 * the one that disconnects.
	 */
	private static final int[] COMMANDS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.Button03};
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Sonar sonar;
	/**
	 * The last dialog that assertAlert saw, so each check must find a newly shown one.
	 */
	private AlertDialog alert;

	/** The phone's default adapter, enabled or not, with these bonded devices. */
	private static BluetoothAdapter phone(boolean enabled, String... addresses) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(enabled);
		// Ordered set, so the devices keep the order given, which the spinner position asserts
		// rely on.
		Set<BluetoothDevice> bonded = new LinkedHashSet<>();
		for (String address : addresses) {
			BluetoothDevice device = adapter.getRemoteDevice(address);
			shadowOf(device).setName("Sonar");
			bonded.add(device);
		}
		shadowOf(adapter).setBondedDevices(bonded);
		return adapter;
	}

	/** MainActivity takes the adapter once, at class load, so each test hands it the current one. */
	private void start(BluetoothAdapter adapter) throws Exception {
		Field blue = MainActivity.class.getDeclaredField("blue");
		blue.setAccessible(true);
		// The field is static, so set takes no instance. Passing a null adapter is how the
		// no-Bluetooth case is built.
		blue.set(null, adapter);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private void connect() throws Exception {
		// Created first, so its thread is already waiting for the socket to connect when Connect
		// is clicked.
		sonar = new Sonar();
		start(phone(true, "00:11:22:33:44:55"));
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
		// Entry 0 is the placeholder, so selection 1 is the one bonded device. The echoed "ready"
		// then shows the read path works.
		click(R.id.Button01);
		say("ready");
	}

	private TextView view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return view(id).getText().toString();
	}

	private void click(int id) {
		view(id).performClick();
	}

	private void say(String line) throws InterruptedException {
		sonar.send(line);
		until(() -> text(R.id.textView3).endsWith(line + "\n"));
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		// Polls up to 300 times, 10 ms apart, about three seconds. It never fails on timeout; the
		// caller's asserts do that. Idling the main looper each round runs the Handler messages
		// the reader thread posted.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}

	private static boolean reading() {
		// The test holds no reference to the reader, so it is found among all live JVM threads.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof ConnectedThread);
	}

	@After
	public void close() throws InterruptedException {
		if (activity != null && !activity.isDestroyed()) controller.destroy();
		// Waits up to 5 s per reader, so no thread from one test is still posting into the next.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof ConnectedThread) t.join(5000);
	}

	private void assertAlert(String message, int tone) {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(alert, latest);
		alert = latest;
		assertEquals(message, shadowOf(latest).getMessage().toString());
		List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
		assertEquals(tone, tones.get(tones.size() - 1).type());
	}

	@Test
	public void mainScreenListsBondedDevicesWithOnlyConnectEnabled() throws Exception {
		start(phone(true, "00:11:22:33:44:55", "AA:BB:CC:DD:EE:FF"));
		assertEquals(activity.getString(R.string.depth_null), text(R.id.textView1));
		for (int id : COMMANDS) assertFalse(view(id).isEnabled());
		assertFalse(view(R.id.button5).isEnabled() || view(R.id.button6).isEnabled());
		assertTrue(view(R.id.Button01).isEnabled());
		Spinner paired = activity.findViewById(R.id.spinner1);
		// The placeholder plus the two bonded devices.
		assertEquals(3, paired.getCount());
		assertEquals(activity.getString(R.string.bt_paired_null), paired.getItemAtPosition(0));
		assertEquals("Sonar  ->AA:BB:CC:DD:EE:FF", paired.getItemAtPosition(2));
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.action_settings));
	}

	@Test
	public void alertsTellWhyNoDeviceCanBeChosen() throws Exception {
		start(phone(false, "00:11:22:33:44:55"));
		assertAlert("Bluetooth is disabled !", ToneGenerator.TONE_PROP_ACK);
		// Each start() builds a fresh activity and should show a new dialog, so every assertAlert
		// sees a different one.
		start(null);
		assertAlert("No Bluetooth device available !", ToneGenerator.TONE_PROP_BEEP2);
		start(phone(true));
		assertAlert("No Paired Device !", ToneGenerator.TONE_PROP_NACK);
		start(phone(true, "00:11:22:33:44:55"));
		CheckBox box = activity.findViewById(R.id.checkBox1);
		box.setChecked(true);
		// Pressing Connect with no device chosen gives an alert and clears the checkbox the test
		// ticked.
		click(R.id.Button01);
		assertAlert("No Paired Device !", ToneGenerator.TONE_PROP_NACK);
		assertFalse(box.isChecked());
	}

	@Test
	public void connectOpensTheLinkAndDisconnectClosesIt() throws Exception {
		connect();
		assertTrue(sonar.connected() && reading());
		assertTrue(text(R.id.textView3).endsWith("ready\n"));
		for (int id : COMMANDS) assertTrue(view(id).isEnabled());
		assertFalse(view(R.id.Button01).isEnabled());
		CheckBox box = activity.findViewById(R.id.checkBox1);
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		// Idling lets the broadcast receiver run before the checkbox is read.
		shadowOf(getMainLooper()).idle();
		assertTrue(box.isChecked());
		click(R.id.Button03);
		// The socket is already closed when the click returns, but the reader ends later, hence
		// the wait.
		assertFalse(sonar.connected());
		until(() -> !reading());
		assertFalse(reading());
		for (int id : COMMANDS) assertFalse(view(id).isEnabled());
		assertTrue(view(R.id.Button01).isEnabled());
		click(R.id.Button03);
		assertTrue(view(R.id.Button01).isEnabled());
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		shadowOf(getMainLooper()).idle();
		assertFalse(box.isChecked());
	}

	@Test
	public void closingTheActivityClosesTheLink() throws Exception {
		connect();
		controller.destroy();
		assertFalse(sonar.connected());
	}

	@Test
	public void sonarLinesShowAndSetTheDepthAndButtons() throws Exception {
		connect();
		// Eight space-separated fields, with the depth second: 12.34 shows as "Depth 12.34 m (1)",
		// where (1) is the count so far.
		say("x 12.34 a b c d e f");
		assertEquals("Depth 12.34 m (1)", text(R.id.textView1));
		assertEquals(activity.getColor(R.color.green), view(R.id.textView1).getCurrentTextColor());
		say("SYS ok");
		assertTrue(view(R.id.button5).isEnabled() && view(R.id.button6).isEnabled());
		assertEquals(activity.getString(R.string.but_reset), text(R.id.button2));
		// After button1, a depth line leaves depth_null in white, button5 and button6 turn off,
		// and button2 reads but_clear.
		click(R.id.button1);
		say("x 5.00 a b c d e f");
		assertEquals(activity.getString(R.string.depth_null), text(R.id.textView1));
		assertEquals(activity.getColor(R.color.white), view(R.id.textView1).getCurrentTextColor());
		assertFalse(view(R.id.button5).isEnabled() || view(R.id.button6).isEnabled());
		assertEquals(activity.getString(R.string.but_clear), text(R.id.button2));
	}

	@Test
	public void buttonsSendTheirCommandBytes() throws Exception {
		connect();
		for (int id : new int[] {R.id.button1, R.id.button2, R.id.button4, R.id.button3}) click(id);
		say("SYS");
		for (int id : new int[] {R.id.button2, R.id.button5, R.id.button6}) click(id);
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		// received() drains what has arrived, so bytes are gathered across polls until all ten are
		// in. The compare then checks their exact order.
		until(() -> {
			received.writeBytes(sonar.received());
			return received.size() >= 10;
		});
		assertArrayEquals(new byte[] {0x06, 0x16, 0x03, 0x16, '?', 0x13, 0x16, 0x12, 0x15, 0x04}, received.toByteArray());
	}

	@Test
	public void depthLinesNeedEightFieldsAndANumberUnderAHundred() throws Exception {
		connect();
		// 123.4 is not shown as a depth: 0.00 appears, yet the count reaches 1.
		say("x 123.4 a b c d e f");
		assertEquals("Depth  0.00 m (1)", text(R.id.textView1));
		// Not waited on, because this line never reaches the terminal. The next say() waits for a
		// later line, and lines are handled in order.
		sonar.send("x deep a b c d e f");
		say("x 1.5 a b");
		assertEquals("Depth  0.00 m (1)", text(R.id.textView1));
		assertFalse(text(R.id.textView3).contains("deep"));
		say("x 1.5 a b c d e f");
		assertEquals("Depth  1.50 m (2)", text(R.id.textView1));
	}

	@Test
	public void terminalKeepsTheLastTenLinesAndFormatWrapsAfterTen() throws Exception {
		connect();
		// With "ready" that makes 13 lines. Keeping ten drops ready, L1 and L2, so L3 leads.
		for (int i = 1; i <= 12; i++) say("L" + i);
		assertEquals(10, text(R.id.textView3).split("\n").length);
		assertTrue(text(R.id.textView3).startsWith("L3\n"));
		// Ten presses of button1 bring back the numeric depth display that a single press turns
		// off.
		for (int i = 0; i < 10; i++) click(R.id.button1);
		say("x 2.00 a b c d e f");
		assertEquals("Depth  2.00 m (1)", text(R.id.textView1));
	}
}
