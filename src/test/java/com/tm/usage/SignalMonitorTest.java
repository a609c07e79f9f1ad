/*
 * Checks that SignalMonitor, asked for stats under a registered listener id, samples signal
 * strength, proximity and light while it listens to the sensors. Once the wait is over it answers
 * with one message whose what is 2, with time-weighted sums as text. request registers a
 * main-looper Handler and asks for stats. finish moves that looper 10 s forward so the monitor's
 * delayed reply is delivered. details parses the comma list inside det{...}.
 */
package com.tm.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SignalStrength;

import com.tm.quota.DataEnv;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class SignalMonitorTest {

	/**
	 * Copies are kept because the looper recycles each Message once handleMessage returns.
	 */
	private final List<Message> replies = new ArrayList<Message>();

	private void request(SignalMonitor monitor) {
		Handler listener = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		};
		monitor.registerListener("id", listener);
		monitor.requestStats("id");
		// Running the due main-looper tasks lets the work posted by requestStats happen before the
		// test checks the sensor listener.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String finish() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, replies.size());
		assertEquals(2, replies.get(0).what);
		return replies.get(0).obj.toString();
	}

	private static long[] details(String reply) {
		// For "io{v{1}det{0,0,0,0,0,0,-9999}}" this gives "0,0,0,0,0,0,-9999".
		String det = reply.substring(reply.indexOf("det{") + 4, reply.lastIndexOf("}}"));
		String[] parts = det.split(",");
		long[] v = new long[parts.length];
		for (int i = 0; i < parts.length; i++) {
			v[i] = Long.parseLong(parts[i]);
		}
		return v;
	}

	@Test
	public void statsRequestReportsProximityLightAndSignal() throws Exception {
		Context ctx = DataEnv.init();
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager ssm = shadowOf(sm);
		Sensor prox = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(prox).setMaximumRange(5f);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		ssm.addSensor(prox);
		ssm.addSensor(light);

		SignalMonitor monitor = new SignalMonitor(ctx);
		request(monitor);
		assertTrue(ssm.hasListener(monitor, prox));

		// Signal -85 dBm, then light 40, then proximity 3, each held for a while.
		monitor.onSignalStrengthsChanged(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
				CellSignalStrengthGsmBuilder.newBuilder().setRssi(-85).build())).build());
		// Real sleeps let wall-clock time pass, so each value is held for a nonzero share of the
		// duration reported in v[5].
		Thread.sleep(30);
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] { 40f }).setTimestamp(1000000000L).build());
		Thread.sleep(30);
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(prox).setValues(new float[] { 3f }).setTimestamp(1000000000L).build());
		Thread.sleep(30);
		// Within 200 ms of the last proximity event: a sample is taken, the value is kept.
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(prox).setValues(new float[] { 0f }).setTimestamp(1100000000L).build());

		String reply = finish();
		assertTrue(reply, reply.startsWith("io{v{1}det{"));
		long[] v = details(reply);
		assertEquals(7, v.length);
		long duration = v[5];
		assertTrue(reply, duration >= 60);
		// Intervals on Wi-Fi, time-weighted proximity (5 = max range until the event), light, signal.
		assertEquals(3, v[0]);
		// Proximity counts as 5 before its first event and 3 after it, so the sum lies strictly
		// between 3 and 5 times the duration.
		assertTrue(reply, v[1] > 3 * duration && v[1] < 5 * duration);
		// Light reads less than 40 until its event, so its sum stays below 40 times the duration.
		assertTrue(reply, v[2] > 0 && v[2] < 40 * duration);
		// The signal stays at -85 the whole time, so its sum is exact.
		assertEquals(-85 * duration, v[3]);
		// v[6] carries the proximity sensor's maximum range.
		assertEquals(5, v[6]);
		// After answering, the monitor is no longer registered on any sensor.
		assertFalse(ssm.hasListener(monitor));
	}

	@Test
	public void requestWithoutSensorsOrSamplesStillAnswers() {
		Context ctx = DataEnv.init();
		SignalMonitor monitor = new SignalMonitor(ctx);
		request(monitor);
		monitor.onSignalStrengthsChanged(new SignalStrength());
		String reply = finish();
		// One sample gives zeros, and the missing proximity sensor reports -9999 as its range.
		assertEquals("io{v{1}det{0,0,0,0,0,0,-9999}}", reply);
	}
}
