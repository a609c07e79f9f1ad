/*
 * Checks that TetheringTrafficTest's subject, TetheringTraffic, picks the tethered interface named
 * by its reflected manager, labels it by the active connection and reports byte deltas from that
 * interface's counters. The test swaps its own Manager into a private field, sends traffic over
 * loopback so the "lo" counters move, and calls detectInterface again and again. Each call both
 * re-detects the interface and updates the deltas against the previous reading, so the order of
 * calls and traffic decides every expected value.
 */
package com.tm.tethering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tm.quota.DataEnv;
import com.tm.quota.ReflectiveHandle;
import com.tm.settings.prefs.CallPreferences;
import com.tm.traffic2.TrafficUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TetheringTrafficTest {

	/** Stands in for the manager, whose real lookup blocks under the host. */
	public static class Manager {
		/**
		 * "none0" is listed first, yet the test expects "lo" to be the interface picked and
		 * stored.
		 */
		String[] ifaces = { "none0", "lo" };

		public String[] getTetheredIfaces() {
			return ifaces;
		}
	}

	/** Sends 100,000 bytes over the loopback interface. */
	private static void loopbackTraffic() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket out = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
				Socket in = server.accept()) {
			OutputStream os = out.getOutputStream();
			os.write(new byte[100000]);
			os.flush();
			InputStream is = in.getInputStream();
			int read = 0;
			byte[] buf = new byte[8192];
			while (read < 100000) {
				// The loop keeps reading because one read may return fewer bytes than were sent.
				read += is.read(buf);
			}
		}
	}

	@Test
	public void reportedInterfaceIsTrackedWithItsDeltas() throws Exception {
		Context ctx = DataEnv.init();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// With no active network the interface is expected to get UID_REFLECTION rather than a
		// connection-based uid.
		shadowOf(cm).setActiveNetworkInfo(null);
		TetheringTraffic traffic = new TetheringTraffic();
		Manager manager = new Manager();
		// Replacing the private field makes detectInterface read the tethered names from this
		// Manager through the handle.
		ReflectionHelpers.setField(traffic, "reflectedManager", new ReflectiveHandle(manager, Manager.class));

		// The first read only sets the baseline, so the delta is 0.
		traffic.detectInterface();
		assertEquals(traffic.UID_REFLECTION, traffic.getInterfaceUid());
		assertEquals(0L, traffic.getDeltaRx());
		assertEquals("lo", CallPreferences.getTetheringInterfaces());

		loopbackTraffic();
		traffic.detectInterface();
		// Loopback bytes count on lo both as received and as sent, so each delta grows by at least
		// the 100,000 payload bytes.
		assertTrue(traffic.getDeltaRx() >= 100000L);
		assertTrue(traffic.getDeltaTx() >= 100000L);

		// With a connection that is not mobile, an interface outside the known groups counts as Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(connected);
		traffic.detectInterface();
		assertEquals(traffic.UID_WIFI, traffic.getInterfaceUid());
		assertTrue(traffic.getDeltaRx() >= 100000L);

		// No tethered interface: none, and the deltas reset.
		manager.ifaces = new String[0];
		traffic.detectInterface();
		assertEquals(traffic.UID_NONE, traffic.getInterfaceUid());
		assertEquals(0L, traffic.getDeltaRx());
		assertEquals(0L, traffic.getDeltaTx());
		assertEquals("lo", traffic.getKnownInterfaces());

		// Back and forth to another interface: each first read after a switch starts from 0, and
		// "lo" is then measured against its own baseline.
		String other = null;
		// other ends as the last listed interface name that is not lo.
		for (String name : new File("/sys/class/net").list()) {
			other = name.equals("lo") ? other : name;
		}
		for (String iface : new String[] { "lo", other, other, "lo" }) {
			manager.ifaces = new String[] { iface };
			traffic.detectInterface();
			assertEquals(0L, traffic.getDeltaRx());
			assertEquals(0L, traffic.getDeltaTx());
		}
		// before is read ahead of the baseline read, so the measured delta cannot exceed the
		// counter growth since then.
		long before = TrafficUtils.getRxBytes("lo");
		traffic.detectInterface();
		loopbackTraffic();
		traffic.detectInterface();
		assertTrue(traffic.getDeltaRx() >= 100000L);
		assertTrue(traffic.getDeltaRx() <= TrafficUtils.getRxBytes("lo") - before);
	}
}
