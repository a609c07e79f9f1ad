/*
 * Feeds signal events to SignalMonitor while connectivity and telephony are faked, then checks the
 * per-cell histograms it prints and the modes it credits in the shared SignalHistory singleton.
 * resetHistory clears that singleton through reflection before and after each test.
 */
package com.tm.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.tm.monitoring.Battery;
import com.tm.monitoring.CoreTestSupport;
import com.tm.monitoring.ErrorReporter;
import com.tm.quota.DataEnv;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SignalMonitorTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = DataEnv.init();
		resetHistory();
	}

	@After
	public void tearDown() throws Exception {
		resetHistory();
	}

	/**
	 * Package-private and static so SignalHistoryTest can reset the same singleton.
	 */
	static void resetHistory() throws Exception {
		Field f = SignalHistory.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	static SignalStrength signal(CellSignalStrength css) {
		return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(css)).build();
	}

	/**
	 * LAC 5 and CID 1234 set here give the cell key "5|1234|-1" seen in the histograms and output
	 * below.
	 */
	private void network(int type, int subtype, String subtypeName, int phoneType) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
		// The subtype name is written through reflection because newInstance takes none.
		ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkType(phoneType);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(5, 1234);
		shadowOf(tm).setCellLocation(cell);
	}

	/** Two events 5 s apart: the second credits 5 s at its level to the serving cell. */
	private SignalMonitor sample(SignalStrength ss) {
		SignalMonitor monitor = new SignalMonitor();
		monitor.onSignalStrengthsChanged(ss);
		// Moving lastTime back 5000 ms makes the second event see 5 s elapsed.
		monitor.lastTime -= 5000L;
		monitor.onSignalStrengthsChanged(ss);
		return monitor;
	}

	@Test
	public void lteSamplesEndInTheCellHistogramAndArePrinted() {
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "LTE", TelephonyManager.NETWORK_TYPE_LTE);
		SignalMonitor monitor = sample(signal(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build()));

		StringBuilder sb = new StringBuilder();
		monitor.writeHistograms(sb);
		String out = sb.toString();
		assertTrue(out, out.startsWith("SIGNALHISTO{version{1.1}CellsMobile{Size{1}{{{5|1234|-1}{"));
		// The LTE level of −100 is printed as 100 with its 5 s.
		assertTrue(out, out.contains("}Size{1}{{100|5}}}}}CellsWifi{Size{0}{}}CellsOff{Size{0}{}}"));
		assertTrue(out, out.endsWith("CellsNew{Size{1}{{{5|1234|-1}{1}}}}}"));
		// The history gets the LTE level negated, under the LTE mode.
		SignalHistogram h = (SignalHistogram) SignalHistory.getInstance().newHistograms.get("mobile LTE");
		// The history stores the 5 s under the key −100.
		assertEquals(Integer.valueOf(5), h.strengthCounts.get(Integer.valueOf(-100)));

		// Written histograms are cleared, so a second write prints nothing.
		sb.setLength(0);
		monitor.writeHistograms(sb);
		assertEquals("", sb.toString());
	}

	@Test
	public void wifiAndUnknownSignalsGoToTheirModes() {
		// The active network is wifi while the phone reports UMTS.
		network(ConnectivityManager.TYPE_WIFI, 0, "", TelephonyManager.NETWORK_TYPE_UMTS);
		SignalMonitor monitor = sample(signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-85).build()));
		assertTrue(monitor.mobileHistograms.isEmpty());
		// The GSM reading of −85 is credited to the cell under the wifi histograms, and no mobile
		// histogram is made.
		assertEquals(Integer.valueOf(5), ((SignalHistogram) monitor.wifiHistograms.get("5|1234|-1")).strengthCounts.get(Integer.valueOf(-85)));
		assertTrue(SignalHistory.getInstance().newHistograms.containsKey("wifi GSM"));

		// An unknown signal (level 99) counts as off in the history.
		sample(new SignalStrength());
		assertTrue(SignalHistory.getInstance().newHistograms.containsKey("off"));
		assertFalse(SignalHistory.getInstance().newHistograms.containsKey("wifi LTE"));
	}

	private static WifiInfo wifi(int rssi) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setNetworkId(1);
		shadowOf(info).setRssi(rssi);
		return info;
	}

	@Test
	public void wifiBroadcastsUpdateTheSignalOnceACallbackIsSet() throws Exception {
		WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setConnectionInfo(wifi(-70));
		// Monitoring is started so Battery's wifi monitor exists and holds the first reading of
		// −70.
		ErrorReporter.getInstance().enableMonitoring();
		try {
			WifiSignalStrengthMeter meter = new WifiSignalStrengthMeter();
			shadowOf(wifiManager).setConnectionInfo(wifi(-50));
			meter.onReceive(ctx, new Intent(WifiManager.RSSI_CHANGED_ACTION));
			// Without a callback the broadcast leaves the stored reading at −70.
			assertEquals(-70, Battery.getWifiMonitor().getConnectionInfo().getRssi());
			// An empty callback is enough for the next broadcast to take the new −50 reading.
			WifiSignalStrengthMeter.setCallback(new WifiCallback() {
			});
			meter.onReceive(ctx, new Intent(WifiManager.RSSI_CHANGED_ACTION));
			assertEquals(-50, Battery.getWifiMonitor().getConnectionInfo().getRssi());
		} finally {
			// The callback is static, so it is cleared and the core restarted even when an
			// assertion fails, keeping it out of later tests.
			WifiSignalStrengthMeter.setCallback(null);
			CoreTestSupport.restart();
		}
	}
}
