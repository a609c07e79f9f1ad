/*
 * Saves incident tickets in two batches and checks what loading returns. The second save leaves
 * only its own two tickets ("b" is gone and "a" carries status 1), loading orders them by
 * timestamp (c at 200 before a at 300), every field survives the round trip, and
 * deleteIncidentTickets empties the table.
 */
package com.tm.quota;

import static org.junit.Assert.assertEquals;

import com.tm.monitoring.IncidentTicket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrafficDatabaseTest {

	/**
	 * Every field gets a value so the round trip can check each one.
	 */
	private static IncidentTicket ticket(String id, long time, int status) {
		IncidentTicket t = new IncidentTicket();
		t.setId(id);
		t.setTimestamp(time);
		t.setLatitude(51.5);
		t.setLongitude(-0.25);
		t.setCellId(1234);
		t.setStatus(status);
		t.setDescription("no signal");
		return t;
	}

	@Test
	public void ticketsAreReplacedLoadedInTimeOrderAndDeleted() {
		DataEnv.init();
		TrafficDatabase db = DataEnv.db();
		db.saveIncidentTickets(Arrays.asList(ticket("a", 300L, 0), ticket("b", 100L, 0)));
		db.saveIncidentTickets(Arrays.asList(ticket("a", 300L, 1), ticket("c", 200L, 0)));

		List loaded = new ArrayList();
		db.loadIncidentTickets(loaded);
		assertEquals(2, loaded.size());
		IncidentTicket first = (IncidentTicket) loaded.get(0);
		IncidentTicket second = (IncidentTicket) loaded.get(1);
		assertEquals("c", first.getId());
		assertEquals("a", second.getId());
		assertEquals(300L, second.getTimestamp());
		assertEquals(1, second.getStatus());
		assertEquals(51.5, second.getLatitude(), 0.0);
		assertEquals(-0.25, second.getLongitude(), 0.0);
		assertEquals(1234, second.getCellId());
		assertEquals("no signal", second.getDescription());

		db.deleteIncidentTickets();
		loaded.clear();
		db.loadIncidentTickets(loaded);
		assertEquals(0, loaded.size());
	}
}
