/*
 * Checks TrafficUtils against the host's /sys/class/net counters and its text dump of TrafficStats
 * values. Each interface read is bracketed by direct reads of the same file, because the loopback
 * counters can only grow between them; an interface that does not exist reads as 0.
 */
package com.tm.traffic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class TrafficUtilsTest {

	private static long counter(String name) throws Exception {
		// trim drops the trailing newline before parsing.
		return Long.parseLong(new String(Files.readAllBytes(Paths.get("/sys/class/net/lo/statistics/" + name))).trim());
	}

	@Test
	public void readsInterfaceCountersAndZeroForMissingOnes() throws Exception {
		long rxBefore = counter("rx_bytes");
		long rx = TrafficUtils.getRxBytes("lo");
		assertTrue(rx >= rxBefore && rx <= counter("rx_bytes"));
		long txBefore = counter("tx_bytes");
		long tx = TrafficUtils.getTxBytes("lo");
		assertTrue(tx >= txBefore && tx <= counter("tx_bytes"));
		assertEquals(0L, TrafficUtils.getRxBytes("none0"));
		assertEquals(0L, TrafficUtils.getTxBytes("none0"));
	}

	@Test
	public void dumpHoldsTotalsMobileCountsAndProcLines() {
		ShadowTrafficStats.setTotalRxBytes(100);
		ShadowTrafficStats.setTotalTxBytes(200);
		ShadowTrafficStats.setMobileRxBytes(10);
		ShadowTrafficStats.setMobileTxBytes(20);
		StringBuilder sb = new StringBuilder();
		TrafficUtils.appendTrafficStats(sb);
		String out = sb.toString();
		// The dump opens with tcproc{, then sdkt{total rx#tx} and sdkm{mobile rx#tx}, then
		// sections lnp0, lnp1 and ln2, and closes with }}.
		assertTrue(out, out.startsWith("tcproc{sdkt{100#200}sdkm{10#20}lnp0{"));
		assertTrue(out, out.contains("}lnp1{"));
		// Interface lines put the counters first and the name last.
		assertTrue(out, out.matches("(?s).*}ln2\\{[0-9#]+#[^#{}]+}.*"));
		assertTrue(out, out.matches("(?s).*#lo}.*"));
		assertTrue(out, out.endsWith("}}"));
	}
}
