package com.tm.tethering;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tm.monitoring.ErrorReporter;
import com.tm.monitoring.TrafficStatsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Per-app traffic since boot: one Entry per uid of the installed apps, read once at construction.
 * A uid whose counters both read -1 (not available) is skipped.
 */
public final class Query {

	public static final int DOWNLOAD = 1;
	public static final int UPLOAD = 0;

	private final ArrayList<Entry> entries = new ArrayList<Entry>();
	private long totalDownload = 0L;
	private long totalUpload = 0L;

	public Query() {
		Context context = ErrorReporter.getContext();
		PackageManager pm = context.getPackageManager();
		// One key for the whole pass, so the counters are read from one snapshot.
		long key = System.currentTimeMillis();
		HashSet<Integer> uids = new HashSet<Integer>();
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		for (ApplicationInfo app : apps) {
			if (!uids.add(Integer.valueOf(app.uid))) {
				continue;
			}
			long rx = TrafficStatsHelper.getRxBytes(app.uid, key).longValue();
			long tx = TrafficStatsHelper.getTxBytes(app.uid, key).longValue();
			if (rx == -1L && tx == -1L) {
				continue;
			}
			Entry e = new Entry();
			// Shared uids are named like "android.uid.system:1000"; the reader cuts at ':'.
			e.name = pm.getNameForUid(app.uid);
			e.download = Math.max(rx, 0L);
			e.upload = Math.max(tx, 0L);
			totalDownload += e.download;
			totalUpload += e.upload;
			entries.add(e);
		}
	}

	/**
	 * @return the entries with traffic in the direction (DOWNLOAD or UPLOAD), largest first
	 */
	public ArrayList getEntries(final int dir) {
		ArrayList<Entry> result = new ArrayList<Entry>();
		for (Entry e : entries) {
			if ((dir == DOWNLOAD ? e.download : e.upload) > 0L) {
				result.add(e);
			}
		}
		Collections.sort(result, new Comparator<Entry>() {
			@Override
			public int compare(Entry a, Entry b) {
				return dir == DOWNLOAD ? Long.compare(b.download, a.download) : Long.compare(b.upload, a.upload);
			}
		});
		return result;
	}

	public long getTotalDownload() {
		return totalDownload;
	}

	public long getTotalUpload() {
		return totalUpload;
	}
}
