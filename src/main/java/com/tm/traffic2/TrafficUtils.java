/*
 * Reads the byte counters of a named network interface from its sysfs statistics files, and builds
 * a diagnostic text from Android TrafficStats totals plus each line of /proc/net/dev. The public
 * getters delegate to private readers, which read the file text through readFileText. Every
 * failure is passed to ErrorReporter, so callers get 0 or partial output instead of an exception.
 */
package com.tm.traffic2;

import com.tm.monitoring.ErrorReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public abstract class TrafficUtils
{
	public static long getRxBytes(String netIfName)
	{
		return readRxBytes(netIfName);
	}

	/**
	 * Lines are joined with the platform line separator, with none after the last line; on a read
	 * error the text gathered so far is returned, so callers may get an empty or partial string.
	 */
	private static String readFileText(File file)
	{
		BufferedReader reader = null;
		final StringBuilder builder = new StringBuilder();

		try {
			reader = new BufferedReader(new FileReader(file));
			boolean firstLine = true;
			for(String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (firstLine == false)
					builder.append(System.getProperty("line.separator"));
				else
					firstLine = false;
				builder.append(line);
			}
		}
		catch (Exception e) {
			ErrorReporter.report(e);
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (Exception e2) {
					ErrorReporter.report(e2);
				}
			}
		}

		return builder.toString();
	}

	/**
	 * Output is wrapped in tcproc{...}: sdkt holds total rx#tx, sdkm holds mobile rx#tx, and the
	 * first two /proc/net/dev lines go into lnp0 and lnp1 unchanged; a later line like "wlan0: 100
	 * 2 ..." at index 2 becomes ln2{100#2#...#wlan0}, its fields joined by # with the interface
	 * name last.
	 */
	public static void appendTrafficStats(StringBuilder buffer)
	{
		buffer.append("tcproc{");
		BufferedReader reader = null;
		String line = null;
		try {
			buffer.append("sdkt{" + android.net.TrafficStats.getTotalRxBytes() + "#" + android.net.TrafficStats.getTotalTxBytes() + "}");
			buffer.append("sdkm{" + android.net.TrafficStats.getMobileRxBytes() + "#" + android.net.TrafficStats.getMobileTxBytes() + "}");
			reader = new BufferedReader(new FileReader("/proc/net/dev"));
			for(int i = 0; (line = reader.readLine()) != null; ++i) {
				if (i < 2) {
					buffer.append("lnp" + i + "{" + line + "}");
				} else {
					int startIndex = line.indexOf(":");
					if (startIndex > 0) {
						String interfaceName = line.substring(0, startIndex).trim();
						buffer.append("ln" + i + "{" + line.substring(startIndex + 1).trim().replaceAll("\\s+", "#") + "#" + interfaceName + "}");
					} else {
						// A line with no colon, or with the colon at its very start, is kept
						// unchanged under lne.
						buffer.append("lne" + i + "{" + line + "}");
					}
				}
			}
		}
		catch (Exception e) {
			ErrorReporter.report(e);
			// line holds the last line read, so the failing line is recorded with the exception
			// text.
			if (line != null)
				buffer.append("exl{" + line + "}");
			buffer.append("exm{" + e.toString() + "}");
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (Exception e2) {
					ErrorReporter.report(e2);
				}
			}
		}
		// The closing brace is appended even after an exception, so the tcproc block stays
		// balanced.
		buffer.append("}");
	}

	public static long getTxBytes(String netIfName)
	{
		return readTxBytes(netIfName);
	}

	private static long readRxBytes(String networkInterface)
	{
		long bytesReceived = 0L;
		try {
			File file = new File("/sys/class/net/" + networkInterface + "/statistics/rx_bytes");
			if (file.exists()) {
				// Long.parseLong throws on an empty or partial read; the catch then leaves the
				// count at 0, which is also the result when the file is missing.
				bytesReceived = Long.parseLong(readFileText(file));
			}
		}
		catch (Exception e) {
			ErrorReporter.report(e);
		}
		return bytesReceived;
	}

	private static long readTxBytes(String networkInterface)
	{
		long bytesSent = 0L;
		try {
			File file = new File("/sys/class/net/" + networkInterface + "/statistics/tx_bytes");
			if (file.exists()) {
				bytesSent = Long.parseLong(readFileText(file));
			}
		}
		catch (Exception e) {
			ErrorReporter.report(e);
		}
		return bytesSent;
	}
}
